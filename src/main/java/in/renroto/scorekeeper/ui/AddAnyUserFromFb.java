/*
 * Activity that searches Facebook users by name and returns the one the user picks to its caller.
 * The search button checks the input, resets the paging state and the list, cancels any running
 * SearchPlayersTask and starts a new one. That task either sends a Graph API /search request or
 * follows the stored next-page link. Both run asynchronously, and their callbacks feed
 * parseSearchJsonAndUpdateList, which fills the task's queryResults. onProgressUpdate then moves
 * those results into the list adapter. Tapping a result asks for confirmation, saves a Player to
 * the local database, and finishes with RESULT_OK and the player in the "player" extra.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.SearchResultListAdapter;
import in.renroto.scorekeeper.classes.FBQueryResult;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAnyUserFromFb extends Activity {

    private ListView playerListView;
    private EditText searchEditText;
    private Button searchButton;
    private Button clearSearchButton;
    private SearchResultListAdapter mSearchResultListAdapter;
    private static final String TAG = "renroto";
    /**
     * The running search task, kept so a new search can cancel it.
     */
    private SearchPlayersTask searchTask;
    /**
     * Next-page URL from the last parsed response. It is shared with SearchPlayersTask and decides
     * whether a task fetches a page or starts a new search.
     */
    private String nextLink = null;
    private RenrotoApplication mApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_any_player_from_fb);
        mApplication = (RenrotoApplication)getApplication();
        playerListView = (ListView) findViewById(R.id.addanyuserfromfb_list);
        playerListView.setEmptyView(findViewById(
                R.id.addanyuserfromfb_emptylistLatoTextView));
        playerListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                final FBQueryResult result = (FBQueryResult)mSearchResultListAdapter.getItem(position);
                AlertDialog.Builder b = new AlertDialog.Builder(AddAnyUserFromFb.this);
                b.setTitle(R.string.confirm);
                b.setMessage(String.format(getString(R.string.AddAnyUser_Dialog_Message_formatted_ConfirmAddPlayer),
                        result.getFullName()));
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The Player is built from the Facebook name parts and uid, then saved,
                        // and the database id is set on it before it is returned.
                        Player player = new Player(result.getFirstName(), result.getSecondName());
                        player.setFBId(result.getUid());

                        //save the player in our DB
                        RenrotoDataSource dbHelper = new RenrotoDataSource(AddAnyUserFromFb.this);

                        long _id = dbHelper.addPlayer(player);
                        player.setId(_id);

                        Intent intent = new Intent();
                        intent.putExtra("player", player);
                        // The caller reads the chosen Player from the "player" extra.
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, null);
                b.show();
            }
        });
        mSearchResultListAdapter = new SearchResultListAdapter(this);
        playerListView.setAdapter(mSearchResultListAdapter);
        playerListView.setCacheColorHint(0);
        searchEditText = (EditText)findViewById(R.id.addanyuserfromfb_SearchBox_edittext);
        searchButton = (Button)findViewById(R.id.addanyuserfromfb_search_GoButton);
        searchButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String key = searchEditText.getText().toString();
                // Inputs shorter than three characters are rejected; for example "ab" is refused
                // and "abc" starts a search.
                if(key.equals("") || key.length() < 3) {
                    mApplication.showToast(R.string.SelectAwayteamTab_Toast_MinCharsForSearch);
                    Utils.markEditTextAsRequired(searchEditText, AddAnyUserFromFb.this);
                    return;
                }
                else{
                    Utils.markEditTextNormal(searchEditText, AddAnyUserFromFb.this);
                }
                //hide the keyboard

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                        0);
                // Clearing nextLink before starting makes the new task run a fresh Graph search
                // instead of following an old page link.
                nextLink = null;
                mSearchResultListAdapter.clear();
                // The old task is cancelled so that its late callbacks are dropped in
                // onProgressUpdate and cannot add stale results.
                if(searchTask != null) searchTask.cancel(true);
                searchTask = new SearchPlayersTask();
                Utils.executeAsyncTask(searchTask, key);
            }

        });

        clearSearchButton = (Button)findViewById(R.id.addanyuserfromfb_search_clearButton);
        clearSearchButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Clearing also drops the page link, so the next task starts a new search.
                searchEditText.setText("");
                nextLink = null;
                mSearchResultListAdapter.clear();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // Tells the caller that no player was chosen.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pending toast and the soft keyboard are dismissed when the screen loses focus.
        mApplication.cancelToast();
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Async task to search Facebook users, or fetch the next page of results */

    class SearchPlayersTask extends AsyncTask<String, Integer, Void > {
        /**
         * Progress codes published from the download and Graph callbacks, and also from
         * doInBackground when a page fetch cannot start.
         */
        final int PROGRESS_SEARCH_FAILED = 1;

        final int PROGRESS_SEARCH_COMPLETE = 2;
        private ProgressDialog mProgressDialog;
        /**
         * Holds every result parsed by this task; each completion adds the whole list to the
         * adapter.
         */
        private List<FBQueryResult> queryResults = new ArrayList<FBQueryResult>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed from onProgressUpdate once a complete or failed code
            // arrives.
            mProgressDialog = new ProgressDialog(AddAnyUserFromFb.this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
        protected Void doInBackground(String... params) {
            // With a stored page link, the next page is fetched with the app's auth token instead
            // of the Facebook SDK.
            if(nextLink != null){
                Log.d(TAG, "AddAnyUserFromFb: nextLink not null, fetching...");
                //fetch with nextLink
                if(TextUtils.isEmpty(mApplication.getRenrotoAuthToken())) {
                    Log.w(TAG, "AddAnyUserFromFB: authToken is null, will not proceed to search Away on server");
                    publishProgress(PROGRESS_SEARCH_FAILED);
                    return null;
                }
                if(!mApplication.isNetConnected()){
                    Log.w(TAG, "AddAnyUserFromFB: AddExistingPlayersToTeam: no internet connection, will not fetch.");
                    publishProgress(PROGRESS_SEARCH_FAILED);
                    return null;
                }

                // Callbacks run after doInBackground has returned; they report back only through
                // publishProgress and parseSearchJsonAndUpdateList.
                DownloadJsonJob.DownloadListenerInterface mPlayersDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {
                    @Override
                    public void onError(Exception exception) {
                        Log.e(TAG, "AddAnyUserFromFB: ReloadPlayersListTask: mPlayersDownloadListener: exception: ", exception);
                        publishProgress(PROGRESS_SEARCH_FAILED);
                        exception.printStackTrace();
                    }

                    @Override
                    public void onDownloadComplete(final JSONObject responseJson) {
                        Log.d(TAG, "AddAnyUserFromFB: ReloadPlayersListTask: mPlayersDownloadListener: onDownloadComplete! ");
                        parseSearchJsonAndUpdateList(responseJson);
                    }
                };

                // The job runs on its own thread, so doInBackground returns at once and the
                // results arrive later through the listener.
                new DownloadJsonJob("GET", nextLink, null, mPlayersDownloadListener, AddExistingPlayerToTeam.class.getSimpleName()).start();

                return null;

            }

            // params[0] is read only on the new-search path; the page path ignores it.
            String key = params[0];

            Log.d(TAG, "AddAnyUserFromFb: starting new search with key = " + key);

            Bundle bundle = new Bundle();
            // The key is wrapped in double quotes, so "abc" is sent as "\"abc\"".
            bundle.putString("q", "\"" + key + "\"");
            bundle.putString("type", "user");
            bundle.putString("fields", "name,first_name,last_name,id,picture");


            // Uses the current Facebook access token; a request error publishes failure instead of
            // parsing the response.
            GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                    "/search", new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                parseSearchJsonAndUpdateList(response.getJSONObject());
                            } else {
                                Log.e(TAG, "AddAnyUserFromFb: onCompleted: " + response.getError().getException());
                                publishProgress(PROGRESS_SEARCH_FAILED);
                            }
                        }
                    });

            request.setParameters(bundle);
            // The Graph request runs asynchronously, so this task finishes before the response
            // arrives.
            request.executeAsync();

            return null;
        }

        @Override

        protected void onProgressUpdate(Integer... values) {
            // Updates from a cancelled task are ignored, so a replaced search neither shows its
            // results nor closes the newer task's dialog.
            if (this.isCancelled()) return;

            switch (values[0]) {
                case PROGRESS_SEARCH_COMPLETE:
                    Log.d(TAG, "AddExistingPlayerToTeam: SearchPlayersTask: PROGRESS_LOAD_COMPLETE");
                    mApplication.showToast(R.string.SelectAwayteamTab_Toast_Search_Complete);
                    // Results are appended, not replaced, and duplicates are already filtered by
                    // id against the adapter's cache.
                    if (queryResults.size() > 0)
                        mSearchResultListAdapter.addAll(queryResults);
                    if(mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case PROGRESS_SEARCH_FAILED:
                    mApplication.showToast(R.string.SelectAwayteamTab_Toast_Search_Failed);
                    if(mProgressDialog != null) mProgressDialog.dismiss();
                    break;
            }
        }

        /**
         * Called both from the Graph search callback and from the next page download
         *
         * @param returnData the search response JSON
         */

        void parseSearchJsonAndUpdateList(JSONObject returnData) {
            try {
                // The response must contain a "data" array; a missing array throws JSONException
                // and is reported as failure.
                JSONArray jArray = returnData.getJSONArray("data");
                // Empty data ends paging and counts as a completed search that adds nothing.
                if (jArray.length() == 0) {
                    Log.e(TAG, "AddPlayer: FQL query returned empty data");
                    nextLink = null;
                    publishProgress(PROGRESS_SEARCH_COMPLETE);
                    return;
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject friend = jArray.getJSONObject(i);
                    long id = friend.getLong("id");
                    // Users already in the adapter are skipped, so a page that overlaps earlier
                    // results adds each id only once.
                    if (!mSearchResultListAdapter.isInCache(id)) {
                        FBQueryResult result = new FBQueryResult();
                        result.setFirstName(friend.getString("first_name"));
                        result.setSecondName(friend.getString("last_name"));
                        result.setFullName(friend.getString("name"));
                        result.setUid(id);
                        // Each entry needs first_name, last_name, name and picture.data.url; any
                        // missing field aborts the whole parse as a failure.
                        result.setPicUrlString(friend.getJSONObject("picture").getJSONObject("data").getString("url"));
                        queryResults.add(result);
                    }
                }
                JSONObject paging = returnData.optJSONObject("paging");
                // A missing paging object or "next" key sets nextLink to null, which marks the
                // last page.
                nextLink = paging != null ? paging.optString("next", null) : null;
                Log.d(TAG, "AddAnyUserFromFB: parseSearchJson: nextLink = " + nextLink);
                publishProgress(PROGRESS_SEARCH_COMPLETE);
            } catch (JSONException e) {
                Log.e(TAG, "AddPlayer: fbquery: JSONException when parsing searchresults: ", e);
                publishProgress(PROGRESS_SEARCH_FAILED);
            }
        }
    }

}
