/*
 * Shows one list of teams, home or away as chosen by the fragment arguments, and lets the user
 * filter it, search it and pick a team. The list comes back from a bundle the activity saved on
 * the last stop; otherwise it starts empty. On resume a load task refills it and reports back
 * through callbacks such as startProgress, loadLocalComplete, loadServerComplete and loadFailed.
 * The search button runs SearchTeamsTask: home searches only query the local database, while away
 * searches also post the query to the server, store each result locally and add it to the list.
 * Every step reports to a TeamsFragmentListener, taken from the parent fragment or the activity,
 * which also keeps the per-type "loaded" flag that onResume reads to decide whether to reload from
 * the server.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.TeamListAdapter;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.interfaces.BundleSaver;
import in.renroto.scorekeeper.interfaces.DataSourceProvider;
import in.renroto.scorekeeper.interfaces.LoadTeamListener;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;
import in.renroto.scorekeeper.tasks.LoadTeamsTask;
import in.renroto.scorekeeper.tasks.RefreshAwayTeamsTask;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and displays Home or Away teams 
 */
public class TeamsFragment extends Fragment implements AddTeamFragment.AddTeamListener, LoadTeamListener, 
	TeamListAdapter.TeamSelectListener, RefreshAwayTeamsTask.RefreshAwayTeamsListener {
    /**
     * Tag used for every log line written by this fragment and its search task.
     */
    private static final String TAG = "renroto";
	/**
	 * Argument key read in onAttach; its value should be TYPE_HOME_TEAMS or TYPE_AWAY_TEAMS, and a
	 * missing value falls back to home.
	 */
	public static final String TEAMS_TYPE = "teamsType";
	public static final int TYPE_HOME_TEAMS = 1;
	public static final int TYPE_AWAY_TEAMS = 2;
	
	/**
	 * Passed to every listener callback so one listener can serve both lists, and appended to the
	 * saved-bundle key.
	 */
	private int mType;	// 1 -> Home, 2 -> Away
	
	/**
	 * Re-read on every resume; the search task checks it before it searches the server.
	 */
	private String mAuthToken; 
	private TeamListAdapter mTeamListAdapter;
    /**
     * May stay null when neither the parent fragment nor the activity implements the interface, so
     * every use is null-checked.
     */
    private TeamsFragmentListener mListener;
    private MixpanelAPI mMixPanel;
    private RenrotoApplication mApplication;
    /**
     * Kept so showToast can cancel the message still showing before it shows the next one.
     */
    private Toast mToast;
    
    private EditText searchEditText;
    private Button searchButton;
    private Button clearSearchButton;
    private ListView teamListView;
    
    private RenrotoDataSource dataSource;
	/**
	 * Holds the task from the latest refresh call; onStop and notifyTeamCreated cancel it.
	 */
	private AsyncTask<Integer, Integer, Void> reloadTeamsTask;
	/**
	 * The search started by the button; a new search cancels the previous one first.
	 */
	private SearchTeamsTask searchTask;
 
    /**
     * Set by the search task and cleared by startProgress; the clear button reloads the list only
     * when a search replaced it.
     */
    private boolean wasSearching = false;
	/**
	 * Set when the login dialog is shown; while it stays true, onResume clicks the search button
	 * again, so the search is retried after the user returns from registration.
	 */
	private boolean attemptedSearchWithoutLogin = false;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // The parent fragment is checked before the activity, so a nested fragment reports to its
        // parent.
        if (getParentFragment() != null && getParentFragment() instanceof TeamsFragmentListener) { 
            mListener = (TeamsFragmentListener) getParentFragment(); 
        } else if (getActivity() instanceof TeamsFragmentListener) {
        	mListener = (TeamsFragmentListener) getActivity();
        } else {
        	mListener = null;
        }
        
        // Lets a parent fragment that tracks its children learn about this one.
        if (getParentFragment() instanceof NestedFragmentAttachListener) {
        	((NestedFragmentAttachListener)getParentFragment()).onAttachNestedFragment(this);
        }
        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this line throws.
        mType = getArguments().getInt(TEAMS_TYPE, TYPE_HOME_TEAMS);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;	
		// Stays true unless a saved list is restored below, in which case no empty list is set.
		boolean loadEmptyList = true;

		view = inflater.inflate(R.layout.select_away_team_tab, container, false);		
		// Used only to track search clicks.
		mMixPanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
		mApplication = (RenrotoApplication) getActivity().getApplication();
		
        // The data source is taken from the activity first, then the parent fragment; only when
        // neither provides one does the fragment create its own.
        if (getActivity() instanceof DataSourceProvider) {
        	this.dataSource = ((DataSourceProvider)getActivity()).getDataSource();
        } else if(getParentFragment() instanceof DataSourceProvider) {
        	this.dataSource = ((DataSourceProvider)getParentFragment()).getDataSource();
        } else {
            this.dataSource = new RenrotoDataSource(getActivity());
        }
        
		teamListView = (ListView)view.findViewById(R.id.selectawayteam_list);
		teamListView.setEmptyView(view.findViewById(R.id.selectawayteam_emptylistLatoTextView));
		teamListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A tap passes the adapter's team at that position, together with mType, to the listener.
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mListener != null) {
					mListener.onSelectTeam(mType, (Team)mTeamListAdapter.getItem(position));
				}
			}
		});

        mTeamListAdapter = new TeamListAdapter(getActivity(), this);
        teamListView.setAdapter(mTeamListAdapter);
        teamListView.setCacheColorHint(Color.TRANSPARENT);
        Bundle savedBundle;
		// The key ends with the type, e.g. "TeamsFragment1" for home and "TeamsFragment2" for
		// away, so the two lists never overwrite each other's saved state.
		if (getActivity() instanceof BundleSaver &&
			(savedBundle=((BundleSaver)getActivity()).getBundle(TeamsFragment.class.getSimpleName()+mType)) != null) {
			ArrayList<Team> teamList = savedBundle.getParcelableArrayList("team_list");
	        mTeamListAdapter.setTeamList(teamList);
			loadEmptyList = false;
		}
		// The adapter always gets a non-null list here, which onStop relies on before it saves.
		if (loadEmptyList) mTeamListAdapter.setTeamList(new ArrayList<Team>());
        
        searchEditText = (EditText)view.findViewById(R.id.selectawayteam_SearchBox_edittext);
        // Each keystroke only filters the loaded list through the adapter; the server is queried
        // only from the search button.
        searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null) return;
				mTeamListAdapter.setSearchText(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        searchButton = (Button)view.findViewById(R.id.selectawayteam_search_GoButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login is checked before the query length, so a logged-out user sees the dialog
				// even for a short query.
				if (!mApplication.isLoggedIn()) {
					showAskForLoginDialog();
					return;
				}
				final String searchQuery = searchEditText.getText().toString();
				// Queries under three characters, empty ones included, are rejected; "ab" shows
				// the toast and marks the box as required, while "abc" starts a search.
				if (searchQuery.equals("") || searchQuery.length() < 3) {
					showToast(R.string.SelectAwayteamTab_Toast_MinCharsForSearch);
					Utils.markEditTextAsRequired(searchEditText, getActivity());
				} else {
					Utils.markEditTextNormal(searchEditText, getActivity());
					final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					MixPanelUtils.trackSearchedForTeams(mMixPanel);
					// Cancelling the old search makes its later progress updates be ignored, so
					// only the latest query changes the list.
					if (searchTask != null) searchTask.cancel(true);
					searchTask = new SearchTeamsTask(mType);
					// The query becomes params[0] in doInBackground.
					Utils.executeAsyncTask(searchTask, new String[]{searchQuery});
				}
			}
		});
        clearSearchButton = (Button)view.findViewById(R.id.selectawayteam_search_clearButton);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEditText.setText("");
				// Only a list replaced by a search needs rebuilding: it is cleared, marked not
				// loaded, and reloaded from the local store only.
				if (wasSearching) {
					mTeamListAdapter.clear();
					if (mListener != null) mListener.setIsTeamsLoaded(mType, false);
	        		refresh(false, false);
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Fetched again on each resume, so a login finished in the registration screen is seen by
		// the next search.
		mAuthToken = mApplication.getRenrotoAuthToken();

		// A search left pending by the login dialog is replayed instead of a normal refresh.
		if (attemptedSearchWithoutLogin) {
			searchButton.performClick();
		} else {
			// Asks the server only when the listener reports this type as not loaded yet; without
			// a listener the list is refreshed from local data only.
			refresh((mListener != null) && !mListener.getIsTeamsLoaded(mType), false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides any toast and the keyboard so neither outlives the visible screen.
		mApplication.cancelToast();
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	
	@Override
	public void onStop() {			
		Bundle teamBundle;
		if (this.getActivity() instanceof BundleSaver) {
			if (mTeamListAdapter.getTeamList() == null) return;  // Haven't been initialized too well.
			teamBundle = new Bundle();
			// The team list is copied into a new ArrayList because putParcelableArrayList takes an
			// ArrayList.
			teamBundle.putParcelableArrayList("team_list", new ArrayList<Team>(mTeamListAdapter.getTeamList()));
			((BundleSaver)this.getActivity()).saveBundle(TeamsFragment.class.getSimpleName()+mType, teamBundle);
		}
		
		// Only a running task is cancelled and dropped; a finished one is left as it is.
		if (reloadTeamsTask != null && (reloadTeamsTask.getStatus() == AsyncTask.Status.RUNNING)) {
			reloadTeamsTask.cancel(true);
			reloadTeamsTask = null;
		}
		super.onStop();
	}

    /**
     * If the user is not logged in, then
     * show a dialog with options of
     * either logging in (and preserving the
     * actions intended to be performed once login completes)
     * or cancelling.
     */
	private void showAskForLoginDialog() {
		// Set before the dialog opens, so returning from the login screen through onResume retries
		// the search.
		attemptedSearchWithoutLogin = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(String.format(getString(R.string.Dialog_Title_NotLoggedInToRenroto), "renroto"));
		builder.setMessage(String.format(getString(R.string.Dialog_Message_NotLoggedInToRenroto_DyuWantTo), "renroto"));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK opens the registration screen with a forced re-login; the pending flag stays
				// set for the retry.
				Intent intent = new Intent(getActivity(), UserRegistrationActivity.class);
				intent.putExtra("forceRelogin", true);
				intent.putExtra("redirectToMatchList", false);
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops the pending search so the next resume does a normal refresh.
				attemptedSearchWithoutLogin = false;
			}
		});
		builder.show();
	}
    
	private void showToast(String message) {
		if (mToast != null) mToast.cancel();
		mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT); 
		mToast.show();
	}
	private void showToast(int resid_message) {
		// Callbacks from background tasks can arrive after the fragment is detached; the message
		// is skipped then instead of resolving a string with no activity.
		if (getActivity() == null) return;
		showToast(getActivity().getString(resid_message));
	}
	
	@Override
	public void notifyTeamCreated(int newTeamId) {
		// A newly created team triggers a local-only reload, after any pending reload is
		// cancelled.
		if (reloadTeamsTask != null) reloadTeamsTask.cancel(true);
		refresh(false, false, 1);
	}
	
	@Override
	public void clearList() {		
		mTeamListAdapter.clear();
	}
	
	@Override
	public void startProgress() {
		// A normal load replaces any search result, so the clear button no longer needs to reload.
		wasSearching = false;
		if (mListener != null) mListener.onStartLoadTeams(mType);
	}

	@Override
	public void loadFailed(int failureType) {
		// Codes 1 (download failed), 2 (not logged in) and 3 (no internet) each show a toast,
		// while 0 fails silently and also ends the progress indicator. All four mark the type not
		// loaded, so the next resume tries the server again; any other code is ignored.
		switch(failureType) {
		case 1:
			if (mListener != null) {
				mListener.setIsTeamsLoaded(mType, false);
			}
			showToast(R.string.SelectAwayteamTab_Toast_DownloadTeamsFailed);
			break;
		case 3:
			if (mListener != null) {
				mListener.setIsTeamsLoaded(mType, false);
			}
			showToast(R.string.Toast_NoInternet);
			break;
		case 2:
			if (mListener != null) {
				mListener.setIsTeamsLoaded(mType, false);
			}
			showToast(String.format(getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn), "renroto"));
			break;
		case 0:
			if (mListener != null) {
				mListener.setIsTeamsLoaded(mType, false);
				mListener.onStopLoadTeams(mType);
			}
			break;
		}
	}

	@Override
	public void onStartRefreshAwayTeams() {
	}

	@Override
	public void onDoneRefreshAwayTeams(List<Team> teams) {
		// The away refresh delivers the whole list at once, so it is handled as a local load
		// followed by a server completion, which marks the list loaded and shows the toast.
		loadLocalComplete(teams);
		loadServerComplete();
	}
	
	@Override
	public void onFailedRefreshAwayTeams(int failureType) {
		loadFailed(failureType);
	}
	
	@Override
	public void addOneTeam(Team team) {
		mTeamListAdapter.add(team);
	}

	@Override
	public void onCancelledRefreshAwayTeams() {
	}
	
	@Override
	public void setMoreToLoad(boolean moreToLoadAvailable) {
		// Not yet implemented
	}
	
	@Override
	public void loadLocalComplete(List<Team> teams) {	
		// Replaces the whole list rather than merging into it.
		mTeamListAdapter.setTeamList(teams);
	}
	
	@Override
	public void loadServerComplete() {
		// Marks this type loaded, so later resumes refresh from local data only.
		if (mListener != null) mListener.setIsTeamsLoaded(mType, true);
		showToast(R.string.SelectAwayteamTab_Toast_LoadComplete);
	}
	
	@Override
	public void showNewTeamCount(int count) {
		if (getActivity() == null) return;
		// A zero count has its own message; otherwise the count is formatted into the text, e.g. 3
		// new teams.
		if (count == 0) {
			showToast(R.string.addteam_no_new_teams_added);
		} else {
			showToast(String.format(getString(R.string.addteam_Toast_count_of_new_teams_added), count));
		}
	}

	@Override
	public void stopProgress() {
		if (mListener != null) mListener.onStopLoadTeams(mType);
	}

	public void resetList() {
		// May be called before onCreateView has created the adapter.
		if (null != mTeamListAdapter) {
			mTeamListAdapter.reset();
		}
	}

	@Override
	public int getListViewHeight() {
		// Depends on onCreateView having run, since teamListView is set there.
		return teamListView.getHeight();
	}

	/**
	 * Reloads the team list: home teams through a LoadTeamsTask,
	 * away teams through a RefreshAwayTeamsTask.
	 */
	public <T> void refresh(boolean fromServer, boolean clearList, T... params) {   
		// Home teams load through LoadTeamsTask, which gets the current list and the clearList
		// flag. Away teams go through RefreshAwayTeamsTask, which takes neither. Both report back
		// to this fragment through its listener methods.
		if (this.mType == TYPE_HOME_TEAMS) {
			reloadTeamsTask = new LoadTeamsTask(getActivity(), this.mType,
					mTeamListAdapter.getTeamList(), fromServer, clearList, this);
		} else {    // mType == TYPE_AWAY_TEAMS
			reloadTeamsTask = new RefreshAwayTeamsTask(getActivity(), fromServer, this);
		}
		// Neither task takes execute parameters, so an empty array is passed.
		Utils.executeAsyncTask(reloadTeamsTask, new Integer[]{});
	}

	/**
	 * Runs one search. The background steps never touch views: each outcome is posted as one of
	 * the PROGRESS codes below, and onProgressUpdate applies it on the UI thread.
	 */
	class SearchTeamsTask extends AsyncTask<String, Integer, Void> {
	    final int PROGRESS_CLEAR_TEAMLIST = 0;
	    final int PROGRESS_SEARCH_FAILED = 1;
	    final int PROGRESS_NO_RESULTS = 2;
	    final int PROGRESS_SEARCH_LOCAL_COMPLETE = 3;
	    final int PROGRESS_SEARCH_COMPLETE = 4;
	    final int PROGRESS_NOT_LOGGED_IN = 5;
	    final int PROGRESS_NOT_CONNECTED = 6;
		ProgressDialog mProgressDialog;
		List<Team> tempTeams;
		/**
		 * Chooses whether the local query is limited to home teams and whether the server is
		 * searched as well.
		 */
		private int searchType = TYPE_HOME_TEAMS;	// 1 for home team, 2 for away team
	    
		public SearchTeamsTask(int searchType) {
			this.searchType = searchType;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cancelable progress dialog stays up until onPostExecute, which runs once
			// doInBackground returns.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			String selection;
			// Set first, so the clear button reloads the list even if the search stops early.
			wasSearching = true;
			// Clears the list and disables the search box; only the final codes (complete, failed,
			// no results, not logged in, not connected) enable it again.
			publishProgress(PROGRESS_CLEAR_TEAMLIST);
			
			/** First, search local databases */
			if (dataSource == null || this.isCancelled()) return null;
			dataSource.open();
			// Quotes are doubled so the query stays inside the SQL string literal
			selection = "name like '%"+params[0].replace("'", "''")+"%'" ;
			// For a home search of abc the selection becomes name like '%abc%' and isHomeTeam=1;
			// away searches match any local team by name.
			if (searchType == TYPE_HOME_TEAMS) {
				selection += " and isHomeTeam=1";
			} 
			tempTeams = dataSource.getTeamsWithSelection(selection, null);
			// A null result leaves the list empty as cleared above.
			if (tempTeams != null) publishProgress(PROGRESS_SEARCH_LOCAL_COMPLETE);

			// Home searches end after the local query, and the complete code enables the search
			// box again.
			if(searchType == TYPE_HOME_TEAMS) {
				publishProgress(PROGRESS_SEARCH_COMPLETE);
				return null;
			}

			/** Else (for away teams..), search server too. */
			
			if (!mApplication.isNetConnected()) {
				Log.w(TAG, "TeamsFragment: type: "+mType+": search: Not connected to net, will not search on server");
				publishProgress(PROGRESS_NOT_CONNECTED);
				return null;
			}
			// An empty token is treated the same as no login; the replay flag is left set here.
			if (mAuthToken == null || mAuthToken.equals("")) {
				Log.w(TAG, "authToken is null, will not proceed to search Away on server");
				publishProgress(PROGRESS_NOT_LOGGED_IN);
				return null;
			}

			DownloadJsonJob.DownloadListenerInterface mSearchDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {
				@Override
				public void onError(Exception e) {
					Log.e(TAG, "TeamsFragment: type: "+mType+": SearchTeamsTask: mSearchDownloadListener: exception: ", e);
					publishProgress(PROGRESS_SEARCH_FAILED);
					e.printStackTrace();
				}
				@Override
				public void onDownloadComplete(JSONObject json) {
					Log.d(TAG, "TeamsFragment: type: "+mType+": SearchTeamsTask: mSearchDownloadListener: onDownloadComplete! "+json.optString("status", "invalid"));
					try {
						int status = json.getInt("status");
						
						// A status of -1 counts as no results; any other status has its team array
						// parsed.
						if (status == -1) {
							Log.e(TAG, "TeamsFragment: type: "+mType+": SearchTeamsTask: mSearchDownloadListener: onDownloadComplete: Problem with result, status="+status);
							publishProgress(PROGRESS_NO_RESULTS);
						} else {
							parseSearchJsonAndUpdateList(json);
						}
					} catch (JSONException e) {
						Log.e(TAG, "TeamsFragment: type: "+mType+": SearchTeamsTask: mSearchDownloadListener: onDownloadComplete: JSONException", e);
						// A reply with no readable status also counts as no results.
						publishProgress(PROGRESS_NO_RESULTS); // assume no results.
					}

				}
				
			};
			String searchquery_encoded = null;
			try {
				// The query is URL-encoded as UTF-8, which every Java runtime supports, before it
				// is posted.
				searchquery_encoded = URLEncoder.encode(params[0], "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "TeamsFragment: type: "+mType+": SearchTeamTask UnsupportedEncodingException " +
						"when trying to encode query string. Cancel search and return", e);
				publishProgress(PROGRESS_SEARCH_FAILED);
				return null;
			}
			
			List<NameValuePair> mSearchParams = new ArrayList<NameValuePair>(2);
			mSearchParams.add(new BasicNameValuePair("auth_token", mAuthToken));
			mSearchParams.add(new BasicNameValuePair("key", searchquery_encoded));
			// Posts the token and encoded query; replies come back through the listener above.
			new DownloadJsonJob("POST", Constants.URL_SEARCH_TEAMS, mSearchParams,
					mSearchDownloadListener, TeamsFragment.class.getSimpleName()).start();
			
			// Returns without waiting for the server reply, which the listener handles.
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) mProgressDialog.dismiss();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Updates from a cancelled search are dropped, so a superseded query cannot clear or
			// overwrite the list.
			if (this.isCancelled()) return;
			switch(progress[0]) {
			case PROGRESS_CLEAR_TEAMLIST:
				mTeamListAdapter.clear();
				if (mListener != null) mListener.setIsTeamsLoaded(mType, false);
				searchEditText.setEnabled(false);
				break;
			case PROGRESS_SEARCH_LOCAL_COMPLETE:
				mTeamListAdapter.setTeamList(tempTeams);
				break;
			case PROGRESS_SEARCH_COMPLETE:
				if (mListener != null) mListener.setIsTeamsLoaded(mType, true);
				Log.d(TAG, "TeamsFragment: type: "+mType+": SearchTeamsTask: PROGRESS_LOAD_COMPLETE");
				showToast(R.string.SelectAwayteamTab_Toast_Search_Complete);
				searchEditText.setEnabled(true);
				// A finished search also clears the pending-login flag, so onResume does not run
				// it again.
				attemptedSearchWithoutLogin = false;
				break;
			case PROGRESS_SEARCH_FAILED:
				if (mListener != null) mListener.setIsTeamsLoaded(mType, false);
				showToast(R.string.SelectAwayteamTab_Toast_Search_Failed);
				searchEditText.setEnabled(true);
				attemptedSearchWithoutLogin = false;
				break;
			case PROGRESS_NO_RESULTS:
				showToast(R.string.SelectAwayteamTab_Toast_Search_NoResults);
				searchEditText.requestFocus();
				searchEditText.setEnabled(true);
				attemptedSearchWithoutLogin = false;
				break;
			case PROGRESS_NOT_LOGGED_IN:
				// Unlike the result codes above, not-logged-in and not-connected leave the
				// pending-login flag as it is.
				if (mListener != null) mListener.setIsTeamsLoaded(mType, false);
				showToast(String.format(getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn), "renroto"));
				searchEditText.setEnabled(true);
				break;
			case PROGRESS_NOT_CONNECTED:
				if (mListener != null) mListener.setIsTeamsLoaded(mType, false);
				showToast(R.string.Toast_NoInternet);
				searchEditText.setEnabled(true);
				break;
			}
		}
		/**
		 * For each row, builds a Team, flags it home or away by mType, inserts it into the local
		 * database and records the new id, then adds it to the list on the UI thread. server_id,
		 * owner_server_id, captain_server_id and name are required; a missing one throws
		 * JSONException and ends the whole parse as failed. The other fields use optString, which
		 * gives an empty string when absent.
		 */
		void parseSearchJsonAndUpdateList(JSONObject json) {
			try {
				JSONArray teams = json.getJSONArray("teams");
				JSONObject row;
				for (int i=0; i<teams.length(); i++) {
					// Checked for each row, so a cancelled search stops inserting partway through.
					if (this.isCancelled()) return;
					row = teams.getJSONObject(i);
					Team.Builder thisTeamBuilder = new Team.Builder();
					thisTeamBuilder
							.setServerId(row.getLong("server_id"))
							.setOwnerServerId(row.getLong("owner_server_id"))
							.setCaptainServerId(row.getLong("captain_server_id"))
							.setTeamName(row.getString("name"))
							.setShortName(row.optString("short_name"))
							.setLocation(row.optString("location"))
							.setState(row.optString("state"))
							.setCountry(row.optString("country"))
							.setSyncDirty(0);
					if (mType == TYPE_HOME_TEAMS) {
						thisTeamBuilder.setIsHomeTeam(true);
					} else {
						thisTeamBuilder.setIsAwayTeam(true);
					}

					final Team thisTeam = thisTeamBuilder.build();
					if (this.isCancelled() || dataSource == null) return;
					dataSource.open();
					// The row id returned by the insert becomes the team's local id.
					long insertId = dataSource.addTeam(thisTeam);
					thisTeam.setId(insertId);
					
					final Activity activity = getActivity();
					// Once detached, the loop stops; teams already inserted stay in the database.
					if (activity == null) return;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Matching is done by server id, so a team already shown from the
							// local search is not listed twice.
							boolean weDontHaveItStill = true;
							for (Team thisTeam2 : mTeamListAdapter.getTeamList()) {
								if (thisTeam2.getServerId() == thisTeam.getServerId()) weDontHaveItStill = false;
							}
								
							if (weDontHaveItStill) mTeamListAdapter.add(thisTeam);
						}
					});
				}
				// Sent after every row has been handled, enabling the search box again and marking
				// the list loaded.
				publishProgress(PROGRESS_SEARCH_COMPLETE);
			} catch (JSONException e) {
				Log.e(TAG, "TeamsFragment: type: "+mType+": SearchTeamsTask: JSONException when parsing searchresults: ", e);
				e.printStackTrace();
				publishProgress(PROGRESS_SEARCH_FAILED);
			}
		}
	}

	@Override
	public void onTeamSelected(Team team) {
		if (mListener != null) {
			mListener.onSelectTeam(mType, team);
		}
	}

    /**
     * Implemented by the parent fragment or activity, which keeps the loaded flag for each type
     * and reacts to progress and selection.
     */
    public interface TeamsFragmentListener {
    	/**
    	 * Set the flag to mark whether Home/or Away teams structures are loaded
    	 * @param type
    	 * @param isLoadComplete
    	 */
    	void setIsTeamsLoaded(int type, boolean isLoadComplete);
    	/**
    	 * get the flag (loaded or not-loaded) of the Teams structure
    	 * @param type
    	 * @return
    	 */
    	boolean getIsTeamsLoaded(int type);
    	/**
    	 * Called in pairs around loads: startProgress and loadFailed code 0 or stopProgress, each
    	 * with the list type.
    	 */
    	void onStartLoadTeams(int type);
        void onStopLoadTeams(int type);
        void onSelectTeam(int type, final Team selectedTeam);
    }
}
