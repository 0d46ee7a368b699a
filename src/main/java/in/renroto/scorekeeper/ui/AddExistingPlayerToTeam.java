/*
 * Shows a list of stored players and lets the user pick one or several, returning them under
 * "playersList" with RESULT_OK, or RESULT_CANCELED on back. Each onResume opens the local data
 * source and starts ReloadPlayersListTask, which fills the list from the local database and, when
 * asked, requests more players from the server and stores them. The search button runs
 * SearchPlayersTask, which empties the list, matches the key against local names, then posts it to
 * the server search and appends each result. Both tasks send integer progress codes to
 * onProgressUpdate on the UI thread. Download callbacks either publish a code or post adapter
 * changes with runOnUiThread. State shared across all of this includes dataSource (opened in
 * onResume, closed and nulled in onPause, so the tasks check for null), the auth token, last_id
 * and wasSearching.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MultiPlayerSelectionListAdapter;
import in.renroto.scorekeeper.classes.Player;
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

public class AddExistingPlayerToTeam extends Activity {
	private static final String TAG = "renroto";
	//
	private RenrotoApplication mApplication;
	private MixpanelAPI mMixPanel;
	/*
	 * Data source to get players
	 */
	private RenrotoDataSource dataSource;
	/*
	 * UI Elements
	 */
	private Button backButton, saveTeamButton;
	private EditText searchEditText;
	private Button searchButton, clearSearchButton;
	private ListView playerListView;
	/**
	 * Both running tasks are kept so that a new search, the clear button or the back button can
	 * cancel them.
	 */
	private ReloadPlayersListTask reloadPlayersTask;
	private SearchPlayersTask searchTask;
	/*
	 * Data structures, initialised when needed
	 */
	private MultiPlayerSelectionListAdapter mPlayerListAdapter;
	/**
	 * Read again on every onResume, so a login completed in the registration screen is seen on
	 * return; null or empty makes both tasks stop before contacting the server and prompt for
	 * login.
	 */
	private String mAuthToken;
	/**
	 * Reset to -1 whenever the list is emptied by clear or a new search; each reload parse
	 * overwrites it with the server id of the latest player.
	 */
	private long last_id = -1;
	/**
	 * Set true by SearchPlayersTask and false by ReloadPlayersListTask; the clear button only
	 * reloads when the list currently holds search results.
	 */
	private boolean wasSearching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addteam_select_renroto_player);
		mMixPanel = MixpanelAPI.getInstance(this,
				"YOUR_MIXPANEL_TOKEN");
		MixPanelUtils.trackViewedAddExistingPlayerScreen(mMixPanel);
		mApplication = (RenrotoApplication) getApplication();
		/*
		 * Get current mode of player selection
		 */
		int mode = getIntent().getIntExtra("mode", ListView.CHOICE_MODE_MULTIPLE);
		/*
		 * Initialise List
		 */
		playerListView = (ListView) findViewById(R.id.addteam_list);
		playerListView.setEmptyView(findViewById(R.id.addteam_emptylistLatoTextView));
		// Choice mode comes from the "mode" extra, defaulting to multiple choice; the save button
		// reads the checked positions this mode records.
		playerListView.setChoiceMode(mode);
		mPlayerListAdapter = new MultiPlayerSelectionListAdapter(this);
		playerListView.setAdapter(mPlayerListAdapter);
		// A zero (transparent) cache colour hint lets the layout background show through the list
		// while it scrolls.
		playerListView.setCacheColorHint(0);
		/*
		 * Initialise search text
		 */
		searchEditText = (EditText) findViewById(R.id.addteam_SearchBox_edittext);
		searchButton = (Button) findViewById(R.id.addteam_search_GoButton);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key is trimmed before the length check, so " ab " counts as 2 characters and
				// is rejected, while "abc" is searched.
				String key = searchEditText.getText().toString().trim();
				if (key.equals("") || key.length() < 3) {
					mApplication.showToast(R.string.SelectAwayteamTab_Toast_MinCharsForSearch);
					Utils.markEditTextAsRequired(searchEditText, AddExistingPlayerToTeam.this);
					return;
				}

				Utils.markEditTextNormal(searchEditText, AddExistingPlayerToTeam.this);
				MixPanelUtils.trackSearchedForExistingPlayer(mMixPanel);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				/*
				 * Cancel existing search
				 */
				if (searchTask != null) {
					searchTask.cancel(true);
				}

				searchTask = new SearchPlayersTask();
				Utils.executeAsyncTask(searchTask, key);

			}
		});
		clearSearchButton = (Button) findViewById(R.id.addteam_search_clearButton);
		clearSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				// The search disables the box when it starts, and a cancelled task never reaches
				// the codes that re-enable it, so the box is re-enabled here.
				if (searchTask != null) {
					searchTask.cancel(true);
					searchEditText.setEnabled(true);
				}
				if (wasSearching == true) {
					/*
					 * Only reload players when a search replaced the list.
					 */
					mPlayerListAdapter.setPlayersList(null);
					last_id = -1;
					// The argument 1 makes the reload read the local database only, without a
					// server request.
					reloadPlayersTask = new ReloadPlayersListTask();
					Utils.executeAsyncTask(reloadPlayersTask, 1);
				}
			}
		});
		backButton = (Button) findViewById(R.id.bottombar_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both tasks are cancelled so their progress updates stop before the activity
				// finishes.
				if (reloadPlayersTask != null) {
					reloadPlayersTask.cancel(true);
				}
				if (searchTask != null) {
					searchTask.cancel(true);
				}

				setResult(RESULT_CANCELED);
				finish();
			}
		});
		saveTeamButton = (Button) findViewById(R.id.bottombar_save);
		saveTeamButton.setText(android.R.string.ok);
		saveTeamButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the ListView's checked positions into the adapter before its selected
				// players are read for the result.
				setSelectedPlayersFromList();
				Intent result = new Intent();
				result.putParcelableArrayListExtra("playersList",
				(ArrayList<? extends Parcelable>) mPlayerListAdapter.getSelectedPlayers());
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	private void setSelectedPlayersFromList() {
		mPlayerListAdapter.setSelectedPlayersFromList(playerListView.getCheckedItemPositions());
	}

	@Override
	public void onBackPressed() {
		// Sets the cancelled result explicitly before the default back handling finishes the
		// activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mApplication.cancelToast();
		// The tasks may still be running after this; they check for a null dataSource before
		// touching the database, and onResume opens a fresh one.
		dataSource.close();
		dataSource = null;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (dataSource == null) {
			dataSource = new RenrotoDataSource(this);
			dataSource.open();
		}

		mAuthToken = mApplication.getRenrotoAuthToken();
		// Every resume starts a new local reload, so the list also refreshes after returning from
		// the login screen.
		reloadPlayersTask = new ReloadPlayersListTask();
		Utils.executeAsyncTask(reloadPlayersTask, 1);
	}

	/*
	 * Invoked when user needs to be asked if they'd like to log in to Renroto
	 */
	private void showAskForLoginDialog() {
		// OK opens the registration screen with forceRelogin true and redirectToMatchList false;
		// Cancel only dismisses the dialog.
		AlertDialog.Builder loginOrNotDialog = new AlertDialog.Builder(this);
		loginOrNotDialog.setTitle(String.format(
		getString(R.string.Dialog_Title_NotLoggedInToRenroto), "renroto"));
		loginOrNotDialog.setMessage(String.format(
		getString(R.string.Dialog_Message_NotLoggedInToRenroto_DyuWantTo),
		"renroto"));
		loginOrNotDialog.setPositiveButton(android.R.string.ok,
		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent loginRenroto = new Intent(AddExistingPlayerToTeam.this,
				UserRegistrationActivity.class);
				loginRenroto.putExtra("forceRelogin", true);
				loginRenroto.putExtra("redirectToMatchList", false);
				startActivity(loginRenroto);
			}
		});
		loginOrNotDialog.setNegativeButton(android.R.string.cancel, null);
		loginOrNotDialog.show();
	}

	/**
	 * Loads players for the list: local rows first, then, unless the argument is 1, a server batch
	 * that skips players already stored. Each server player is saved locally and appended to the
	 * adapter.
	 */
	class ReloadPlayersListTask extends AsyncTask<Integer, Integer, Void> {
		/**
		 * Cancelable, but no cancel listener is attached, so dismissing the dialog does not stop
		 * the task.
		 */
		ProgressDialog mProgressDialog;
		/*
		 * Progresses
		 */
		final int PROGRESS_CLEAR_PLAYERSLIST = 1;
		final int PROGRESS_LOAD_LOCAL_COMPLETE = 2;
		final int PROGRESS_LOAD_COMPLETE = 4;
		final int PROGRESS_RETRIEVE_FAILED = 5;
		final int PROGRESS_NOT_LOGGED_IN = 6;
		final int PROGRESS_NOT_CONNECTED = 7;
		/*
		 * Filled in the background, shown on progress update
		 */
		List<Player> tempPlayerList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(AddExistingPlayerToTeam.this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Integer... fetchRemote) {
			// Marks the list as holding the normal player list, so a later clear does not reload
			// it again.
			wasSearching = false;
			// dataSource is null once onPause has run; the task then reports a load failure
			// instead of reading the database.
			if (isCancelled() || dataSource == null) {
				publishProgress(PROGRESS_RETRIEVE_FAILED);
				return null;
			}
			/*
			 * Always load first from local DB.
			 */
			tempPlayerList = dataSource.getPlayerList();

			// An empty or null local result publishes nothing, so the adapter keeps what it
			// already shows.
			if (tempPlayerList != null && tempPlayerList.size() > 0) {
				publishProgress(PROGRESS_LOAD_LOCAL_COMPLETE);
			}
			/*
			 * Check if the local data is enough, or if it needs to be
			 * refreshed from the server.
			 */
			if (fetchRemote[0] == 1) {
				/*
				 * Don't need to get any updates from server
				 */
				return null;
			}

			if (mAuthToken == null || mAuthToken.equals("")) {
				Log.w(TAG,
				"authToken is null, will not proceed to search Away on server");
				publishProgress(PROGRESS_NOT_LOGGED_IN);
				return null;
			}

			if (!mApplication.isNetConnected()) {
				Log.w(TAG,
				"AddExistingPlayersToTeam: no internet connection, will not fetch.");
				publishProgress(PROGRESS_NOT_CONNECTED);
				return null;
			}
			/*
			 * Attempt to actually retrieve the players from the server
			 */
			DownloadJsonJob.DownloadListenerInterface mPlayersDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {

				@Override
				public void onError(Exception ex) {
					Log.e(TAG,
					"AddExistingPlayerToTeam: ReloadPlayersListTask: mPlayersDownloadListener: exception: "
					+ ex);
					publishProgress(PROGRESS_RETRIEVE_FAILED);
					ex.printStackTrace();
				}

				@Override
				public void onDownloadComplete(JSONObject result) {
					Log.d(
					TAG,
					"AddExistingPlayerToTeam: ReloadPlayersListTask: mPlayersDownloadListener: onDownloadComplete! "
					+ result.optString("status", "invalid"));
					int status;
					try {
						status = result.getInt("status");
						if (status == -1) {
							Log.e(TAG,
									"AddExistingPlayerToTeam: ReloadPlayersListTask: mPlayersDownloadListener: onDownloadComplete: Problem with result, status="
											+ status);
							publishProgress(PROGRESS_RETRIEVE_FAILED);
						} else {
							parseJsonAndUpdateList(result);
						}
					} catch (JSONException e) {
						Log.e(
						TAG,
						"AddExistingPlayerToTeam: ReloadPlayersListTask: mPlayersDownloadListener: JSONException parsing results");
						e.printStackTrace();
						publishProgress(PROGRESS_RETRIEVE_FAILED);
					}
				}
			};
			/*
			 * Don't reload players already present locally.
			 */
			String excludeIds = dataSource.getPlayersExcludeIds();
			if (excludeIds == null) {
				return null;
			}
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
			postParams.add(new BasicNameValuePair("auth_token",
			mApplication.getRenrotoAuthToken()));
			postParams.add(new BasicNameValuePair("exclude_ids", excludeIds));
			// Asks the server for a batch of ten players.
			postParams.add(new BasicNameValuePair("required_size", "10"));
			DownloadJsonJob mPlayersDownloadJob = new DownloadJsonJob("POST",
			Constants.URL_GET_LIST_OF_PLAYERS_BATCH_2, postParams,
			mPlayersDownloadListener, AddExistingPlayerToTeam.class.getSimpleName());
			mPlayersDownloadJob.start();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// After cancel(true) no code changes the UI, so a stale task cannot replace a newer
			// list or show toasts.
			if (isCancelled()) {
				return;
			}

			switch (progress[0]) {
			case PROGRESS_CLEAR_PLAYERSLIST:
				mPlayerListAdapter.setPlayersList(null);
				break;
			case PROGRESS_LOAD_LOCAL_COMPLETE:
				Log
				.d(TAG,
						"AddExistingPlayerToTeam: ReloadPlayersListTaks: PROGRESS_LOAD_LOCAL_COMPLETE");
				// Replaces the adapter contents with the local rows read in the background.
				mPlayerListAdapter.setPlayersList(tempPlayerList);
				mPlayerListAdapter.notifyDataSetChanged();

				break;
			case PROGRESS_LOAD_COMPLETE:
				Log.d(TAG,
						"AddExistingPlayerToTeam: ReloadPlayersListTaks: PROGRESS_LOAD_COMPLETE");
				break;
			case PROGRESS_RETRIEVE_FAILED:
				mApplication.showToast(R.string.SelectAwayteamTab_Toast_LoadFailed);
				break;
			case PROGRESS_NOT_LOGGED_IN:
				mApplication
						.showToast(String
								.format(
										getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn),
										"renroto"));
				// Besides the toast, offers to open the login screen.
				showAskForLoginDialog();
				break;
			case PROGRESS_NOT_CONNECTED:
				mApplication.showToast(R.string.Toast_NoInternet);
				break;
			default:
				break;
			}
		}

		/**
		 * A "size" of zero or less returns quietly with no progress code. Reading "remaining"
		 * makes a response without it throw, so it ends as the load-failed toast. Any missing
		 * player field also aborts the rest of the batch.
		 */
		void parseJsonAndUpdateList(JSONObject json) {
			try {
				final int size = json.getInt("size");
				if (size <= 0) {
					return;
				}
				json.getInt("remaining");

				JSONArray jsonPlayers = json.getJSONArray("players");
				for (int index = 0; index < jsonPlayers.length(); index++) {
					// Stops mid-batch on cancel or pause; players already saved stay in the
					// database and in the list.
					if (isCancelled() || dataSource == null) {
						return;
					}
					JSONObject jsonPlayer = jsonPlayers.getJSONObject(index);
					final Player thisPlayer = new Player(jsonPlayer
							.getString("first_name"), jsonPlayer
							.getString("last_name"));

					// Overwritten for each player, so after the loop it holds the server id of the
					// last one parsed.
					last_id = jsonPlayer.getLong("server_id");
					thisPlayer.setServerId(last_id);
					thisPlayer.setFBId(jsonPlayer.getLong("fb_id"));
					thisPlayer.setEmail(jsonPlayer.getString("email"));
					thisPlayer.setPhoneNumber(jsonPlayer
							.getString("phone_number"));
					thisPlayer.setNoOfMatches(jsonPlayer.getInt("matches"));
					thisPlayer.setRunsTaken(jsonPlayer.getInt("runs_taken"));
					thisPlayer.setWickets(jsonPlayer.getInt("wickets"));
					thisPlayer.setSyncDirty(0);

					// The id returned by the data source becomes the player's local id.
					thisPlayer.setId(dataSource.addPlayer(thisPlayer));
					// The signed-in user's own player is still saved locally but is never added to
					// the list.
					if (thisPlayer.equals(Utils.getSelfPlayer(AddExistingPlayerToTeam.this))) {
						/*
						 * Don't display the logged in player.
						 */
						continue;
					}

					// The adapter is changed only through runOnUiThread, since this code runs from
					// the download callback rather than on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mPlayerListAdapter.addPlayer(thisPlayer);
						}
					});

				}
				publishProgress(PROGRESS_LOAD_COMPLETE);
			} catch (JSONException e) {
				Log.e(
				TAG,
				"AddExistingPlayerToTeam: ReloadPlayersListTask: parseJsonAndUpdateList: JSONException when parsing retrieved months: ",
				e);
				publishProgress(PROGRESS_RETRIEVE_FAILED);
			}
		}
	}

	/**
	 * Searches by name: it empties the list, shows local matches, then posts the key to the server
	 * and appends each returned player after saving it locally. The search box stays disabled
	 * until a final code (complete, failed, no results, not logged in, no connection) re-enables
	 * it.
	 */
	class SearchPlayersTask extends AsyncTask<String, Integer, Void> {
		/**
		 * Cancelable, but without a cancel listener, so dismissing it leaves the search running.
		 */
		ProgressDialog mProgressDialog;
		/*
		 * Progresses
		 */
		final int PROGRESS_CLEAR_TEAMLIST = 0;
		final int PROGRESS_SEARCH_FAILED = 1;
		final int PROGRESS_NO_RESULTS = 2;
		final int PROGRESS_SEARCH_LOCAL_COMPLETE = 3;
		final int PROGRESS_SEARCH_COMPLETE = 4;
		final int PROGRESS_NOT_LOGGED_IN = 5;
		final int PROGRESS_NOT_CONNECTED = 6;
		/*
		 * Filled in the background, shown on progress update
		 */
		List<Player> tempPlayers;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(AddExistingPlayerToTeam.this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(String... keys) {
			// The flag is set and the clear code published first, so the list empties and the box
			// disables before any result arrives.
			wasSearching = true;
			publishProgress(PROGRESS_CLEAR_TEAMLIST);
			if (dataSource == null || isCancelled()) {
				return null;
			}
			/*
			 * First get local. Use different method from the regular player list method.
			 */
			String localSearchKey = "first_name || second_name like '%"
					+ keys[0].replaceAll("'", "''") + "%'";
			Log.d(TAG, "AddExistingPlayerToRenroto: Search local: key match string: " + localSearchKey);
			tempPlayers = dataSource.getPlayersWithSelection(localSearchKey, null);
			// A null result leaves the cleared list empty; any non-null result, even an empty one,
			// replaces the list.
			if (tempPlayers != null) {
				publishProgress(PROGRESS_SEARCH_LOCAL_COMPLETE);
			}
			/*
			 * Before proceeding make sure we're logged in
			 */
			if (mAuthToken == null || mAuthToken.equals("")) {
				Log.w(TAG,
				"authToken is null, will not proceed to search Away on server");
				publishProgress(PROGRESS_NOT_LOGGED_IN);
				return null;
			}
			/*
			 * Make sure we're connected
			 */
			if (!mApplication.isNetConnected()) {
				Log.w(TAG,
				"AddExistingPlayerToTeam: no internet connection. WIll not search on server");
				publishProgress(PROGRESS_NOT_CONNECTED);
				return null;
			}
			/*
			 * Attempt to actually retrieve the players from the server
			 */
			DownloadJsonJob.DownloadListenerInterface mSearchDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {

				@Override
				public void onError(Exception ex) {
					Log.e(
					TAG,
					"AddExistingPlayerToTeam: SearchPlayersTask: mSearchDownloadListener: exception: "
					+ ex);
					publishProgress(PROGRESS_SEARCH_FAILED);
					ex.printStackTrace();
				}

				@Override
				public void onDownloadComplete(JSONObject result) {
					Log.d(
					TAG,
					"AddExistingPlayerToTeam: SearchPlayersTask: mSearchDownloadListener: onDownloadComplete! "
					+ result.optString("status", "invalid"));
					int status;
					try {
						status = result.getInt("status");
						// Status -1 or an unreadable status shows the no-results toast rather than
						// a failure.
						if (status == -1) {
							Log.e(TAG,
									"AddExistingPlayerToTeam: SearchPlayersTask: mSearchDownloadListener: onDownloadComplete: Problem with result, status="
											+ status);
							publishProgress(PROGRESS_NO_RESULTS);
						} else {
							parseSearchJsonAndUpdateList(result);

						}

					} catch (JSONException e) {
						Log
						.e(
								TAG,
								"AddExistingPlayerToTeam: SearchPlayersTask: mSearchDownloadListener: JSONException parsing results");
						e.printStackTrace();
						publishProgress(PROGRESS_NO_RESULTS);
					}
				}
			};
			/*
			 * Encode string
			 */
			String queryString;
			try {
				// The key is URL-encoded as UTF-8 before posting; a space becomes "+".
				queryString = URLEncoder.encode(keys[0], "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(
				TAG,
				"AddExistingPlayerToTeam: SearchPlayersTask UnsupportedEncodingException when trying to encode query string. Cancel search and return");
				e.printStackTrace();
				publishProgress(PROGRESS_SEARCH_FAILED);
				return null;
			}
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			postParams.add(new BasicNameValuePair("auth_token",
					mApplication.getRenrotoAuthToken()));
			postParams.add(new BasicNameValuePair("key", queryString));
			DownloadJsonJob mSearchDownloadJob = new DownloadJsonJob("POST",
					Constants.URL_SEARCH_PLAYERS, postParams,
					mSearchDownloadListener, AddExistingPlayerToTeam.class.getSimpleName());
			mSearchDownloadJob.start();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (isCancelled()) {
				return;
			}

			switch (progress[0]) {
			case PROGRESS_CLEAR_TEAMLIST:
				// last_id is reset and the box disabled for the length of the search.
				mPlayerListAdapter.setPlayersList(null);
				last_id = -1;
				searchEditText.setEnabled(false);
				break;
			case PROGRESS_SEARCH_LOCAL_COMPLETE:
				mPlayerListAdapter.setPlayersList(tempPlayers);
				mPlayerListAdapter.notifyDataSetChanged();
				break;
			case PROGRESS_SEARCH_COMPLETE:
				Log.d(TAG, "AddExistingPlayerToTeam: SearchPlayersTask: PROGRESS_LOAD_COMPLETE");
				mApplication.showToast(R.string.SelectAwayteamTab_Toast_Search_Complete);
				// Re-enables the box once every server result has been processed.
				searchEditText.setEnabled(true);

				break;
			case PROGRESS_SEARCH_FAILED:
				mApplication.showToast(R.string.SelectAwayteamTab_Toast_Search_Failed);
				searchEditText.setEnabled(true);
				break;
			case PROGRESS_NO_RESULTS:
				mApplication.showToast(R.string.SelectAwayteamTab_Toast_Search_NoResults);
				// Focus returns to the box so the user can edit the key straight away.
				searchEditText.requestFocus();
				searchEditText.setEnabled(true);
				break;
			case PROGRESS_NOT_LOGGED_IN:
				mApplication
						.showToast(String
								.format(
										getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn),
										"renroto"));
				searchEditText.setEnabled(true);
				showAskForLoginDialog();
				break;
			case PROGRESS_NOT_CONNECTED:
				mApplication.showToast(R.string.Toast_NoInternet);
				searchEditText.setEnabled(true);
				break;
			default:
				break;
			}
		}

		/**
		 * A missing "players" array fails the whole search, while a bad entry is only logged and
		 * skipped, so the rest are still added. Unlike the reload, the signed-in player is not
		 * filtered out here.
		 */
		void parseSearchJsonAndUpdateList(JSONObject json) {
			try {
				JSONArray jsonPlayers = json.getJSONArray("players");
				JSONObject jsonsingle = null;
				for (int i = 0; i < jsonPlayers.length(); i++) {
					if (isCancelled()) {
						return;
					}
					try {
						jsonsingle = jsonPlayers.getJSONObject(i);
						final Player thisPlayer = new Player(jsonsingle
								.getString("first_name"), jsonsingle
								.getString("last_name"));
					thisPlayer.setServerId(jsonsingle.getLong("server_id"));
					thisPlayer.setFBId(jsonsingle.getLong("fb_id"));
					thisPlayer.setEmail(jsonsingle.getString("email"));
					thisPlayer.setPhoneNumber(jsonsingle
							.getString("phone_number"));
					thisPlayer.setNoOfMatches(jsonsingle.getInt("matches"));
					thisPlayer.setRunsTaken(jsonsingle.getInt("runs_taken"));
					thisPlayer.setWickets(jsonsingle.getInt("wickets"));
					thisPlayer.setSyncDirty(0);

					// If the activity paused mid-parse, the box is re-enabled on the UI thread and
					// parsing stops without the completion toast.
					if (dataSource == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchEditText.setEnabled(true);
							}
						});
						return;
					}
					// Saved through the three-argument overload; the returned value becomes the
					// player's local id before the player is shown.
					thisPlayer.setId(dataSource.addPlayer(thisPlayer, 0, 1));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mPlayerListAdapter.addPlayer(thisPlayer);
						}
					});

					} catch (JSONException ex) {
						Log.e(
								TAG,
								"AddExistingPlayerToTeam: SearchPlayersTask: JSONException when parsing one player: "
										+ jsonsingle, ex);
					}

				}
				publishProgress(PROGRESS_SEARCH_COMPLETE);

			} catch (JSONException e) {
				Log.e(
				TAG,
				"AddExistingPlayerToTeam: SearchPlayersTask: JSONException when parsing searchresults: ",
				e);
				publishProgress(PROGRESS_SEARCH_FAILED);
			}
		}
	}

}
