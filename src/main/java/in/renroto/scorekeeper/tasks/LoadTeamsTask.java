/*
 * Loads the team list for the home (type 1) or away picker and reports every step to a
 * LoadTeamListener. doInBackground reads the stored teams first and, for type 1 only, then
 * requests new teams from the server with a POST. Every result travels as a publishProgress code,
 * and onProgressUpdate turns each code into one listener call. The download callback parses the
 * response, stores each team and its officials through RenrotoDataSource, and appends stored teams
 * to addedTeams. The listener then receives each of those teams by its index.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.interfaces.LoadTeamListener;
import in.renroto.scorekeeper.utils.ApiResponseUtils;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTeamsTask extends AsyncTask<Integer, Integer, Void> {

	private static final String TAG = "renroto";

	RenrotoDataSource mDataSource;
	RenrotoApplication mApplication;
	private boolean mLoadFromServer, mForceFetch;
	private int mType; // 1 - home team, 2 - away team

	/**
	 * The list passed to the constructor is replaced by the stored list in doInBackground, and
	 * that list is the one loadLocalComplete receives.
	 */
	List<Team> tempList, orgList;
	/**
	 * The download callback appends to this list and onProgressUpdate reads it by index. It is
	 * only ever appended to, so an index published right after an add stays valid.
	 */
	List<Team> addedTeams = Collections.synchronizedList(new ArrayList<Team>());

	Context mContext;
	LoadTeamListener mListener;

	/**
	 * These are the first publishProgress value. The three failure codes become loadFailed(1), (2)
	 * and (3); cancellation reports loadFailed(0) separately.
	 */
	final int PROGRESS_CLEAR_TEAMLIST = 1;
	final int PROGRESS_LOAD_SERVER_COMPLETE = 2;
	final int PROGRESS_LOAD_LOCAL_COMPLETE = 3;
	final int PROGRESS_RETRIEVE_FAILED = 4;
	final int PROGRESS_NOT_LOGGED_IN = 5;
	final int PROGRESS_NOT_CONNECTED = 6;
	final int PROGRESS_ADD_ONE_TEAM = 7;
	final int PROGRESS_SHOW_NEW_TEAM_COUNT = 8;

	/**
	 * Counts only teams that addTeam actually stored (row id not -1); PROGRESS_SHOW_NEW_TEAM_COUNT
	 * passes it to showNewTeamCount.
	 */
	int newTeamCount = 0;

	public LoadTeamsTask(Context ctx, int type, List<Team> team,
			boolean loadFromServer, boolean forceFetch, LoadTeamListener listener) {

		// The application, and the class name handed to DownloadJsonJob, are both taken from the
		// Activity, so any other context fails here with a RuntimeException.
		if (!(ctx instanceof Activity)) {
			throw new RuntimeException(
					"Context passed to LoadTeamsTask should be an activity, got: "
							+ ctx);
		}
		mApplication = (RenrotoApplication) ((Activity) ctx)
				.getApplicationContext();
		mContext = ctx;
		tempList = team;
		mListener = listener;
		mDataSource = new RenrotoDataSource(mContext);
		mType = type;
		// Server loading is only possible for type 1; for any other type, loadFromServer is
		// ignored and the task only loads local teams.
		mLoadFromServer = (mType == 1 && loadFromServer);
		mForceFetch = forceFetch;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.startProgress();
	}

	@Override
	protected void onCancelled() {
		// Cancellation is reported as loadFailed(0), separate from the 1 to 3 codes that
		// onProgressUpdate sends.
		mListener.loadFailed(0);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// On the server path this runs as soon as doInBackground returns, which is right after
		// downloadJson.start() returns, not after the parsed teams arrive.
		mListener.stopProgress();
	}

	@Override
	protected Void doInBackground(Integer... params) {

		mDataSource.open();
		// Type 1 reads stored list 1 and any other type reads list 3. Null entries are removed so
		// the listener never receives them.
		tempList = mDataSource.getTeamList(mType == 1 ? 1 : 3);
		tempList.removeAll(Collections.singleton(null));

		// An empty local list publishes nothing, so loadLocalComplete is not called at all in that
		// case.
		if (!tempList.isEmpty()) {
			publishProgress(PROGRESS_LOAD_LOCAL_COMPLETE);
		}

		// The no-server path still sends the server-complete code, so the listener gets the same
		// completion call it gets after a parsed download.
		if (!mLoadFromServer) {
			publishProgress(PROGRESS_LOAD_SERVER_COMPLETE);
			return null;
		}

		// else: Fetch from server

		if (!mApplication.isNetConnected()) {
			publishProgress(PROGRESS_NOT_CONNECTED);
			return null;
		}

		final String authToken = mApplication.getRenrotoAuthToken();

		// A null or empty token sends no request and becomes loadFailed(2) through
		// PROGRESS_NOT_LOGGED_IN.
		if (null == authToken || authToken.equals("")) {
			publishProgress(PROGRESS_NOT_LOGGED_IN);
			return null;
		}

		DownloadJsonJob.DownloadListenerInterface mTeamsDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG,
						"LoadTeamsTask: mTeamsDownloadListener: exception: ",
						e);
				publishProgress(PROGRESS_RETRIEVE_FAILED);
			}

			@Override
			public void onDownloadComplete(JSONObject result) {
				try {
					// A status of -1 marks a failed response; any other value goes to a parser. A
					// missing "status" key throws and is reported as PROGRESS_RETRIEVE_FAILED.
					int status = result.getInt("status");
					if (status == -1) {
						Log.e(TAG,
								"LoadTeamsTask: mTeamsDownloadListener: onDownloadComplete: Problem with result, status="
										+ status);
						publishProgress(PROGRESS_RETRIEVE_FAILED);
						return;
					}
					if (mType == 1) {
						parseHomeTeamsJsonAndUpdateList(result);
					} else {
						parseAwayTeamsJsonAndUpdateList(result);
					}
				} catch (JSONException e) {
					Log.e(TAG,
							"LoadTeamsTask: mTeamsDownloadListener: onDownloadComplete: JSONException",
							e);
					publishProgress(PROGRESS_RETRIEVE_FAILED);
				}
			}
		};

		String excludeIds = "";
		// Unless forceFetch is set, the data source supplies the ids to exclude. A null result
		// ends the task without any progress code, so the listener only gets stopProgress. With
		// forceFetch, exclude_ids is sent as an empty string.
		if (!mForceFetch) {
			mDataSource.open();
			excludeIds = mDataSource.getTeamsExcludeIds(mType);
			if (null == excludeIds) {
				return null;
			}
		}

		List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
		postParams
				.add(new BasicNameValuePair("auth_token", authToken));
		String url;
		if (mType == 2) {
			postParams.add(new BasicNameValuePair(
					"required_size", "10"));
			url = Constants.URL_GET_LIST_OF_TEAMS_BATCH_2;
		} else {
			url = Constants.URL_GET_HOME_TEAMS;
		}
		postParams.add(new BasicNameValuePair("exclude_ids",
				excludeIds));
		DownloadJsonJob downloadJson = new DownloadJsonJob("POST", url,
				postParams, mTeamsDownloadListener, ((Activity) mContext)
						.getClass().getSimpleName());
		// doInBackground returns right after this call; all later parsing and progress codes come
		// from the listener callbacks above.
		downloadJson.start();

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer[] values) {

		// Once the task is cancelled, every code is dropped, failures included.
		if (isCancelled()) {
			return;
		}

		switch (values[0]) {
		case PROGRESS_ADD_ONE_TEAM:
			// The parser publishes this code with the added team's place in addedTeams.
			mListener.addOneTeam(addedTeams.get(values[1]));
			break;

		case PROGRESS_CLEAR_TEAMLIST:
			mListener.clearList();
			break;

		case PROGRESS_LOAD_SERVER_COMPLETE:
			mListener.loadServerComplete();
			break;
		case PROGRESS_LOAD_LOCAL_COMPLETE:
			mListener.loadLocalComplete(tempList);
			break;
		case PROGRESS_RETRIEVE_FAILED:
			mListener.loadFailed(1); // load failed
			break;
		case PROGRESS_NOT_LOGGED_IN:
			mListener.loadFailed(2); // not logged in
			break;
		case PROGRESS_NOT_CONNECTED:
			mListener.loadFailed(3); // no connectivity
			break;
		case PROGRESS_SHOW_NEW_TEAM_COUNT:
			mListener.showNewTeamCount(newTeamCount);
			break;
		}
	}

	/**
	 * A missing or zero "size" stores nothing, but still publishes server-complete and the count,
	 * so showNewTeamCount receives 0 on a first empty response.
	 */
	private void parseHomeTeamsJsonAndUpdateList(JSONObject result) {

		try {
			int size = result.optInt("size", 0);
			if (size == 0) {
				Log.d(TAG, "LoadTeamsTask: parseHomeTeamsJson: size 0");
			} else {
				JSONArray jsonArray = result.getJSONArray("teams");
				// Cancellation is checked before parsing and again before storing each team.
				// Returning here skips both completion codes.
				for(int i = 0; i < jsonArray.length(); i++) {
					if (isCancelled()) {
						return;
					}
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Team.Builder builder = new Team.Builder();
					
					// server_id, owner_server_id, captain_server_id and name are required. A
					// missing one throws, aborts the remaining teams and reports
					// PROGRESS_RETRIEVE_FAILED, while teams stored earlier stay stored. The
					// optString fields become "" when absent.
					builder.setServerId(jsonObject.getLong("server_id"))
						.setOwnerServerId(jsonObject.getLong("owner_server_id"))
						.setCaptainServerId(jsonObject.getLong("captain_server_id"))
						.setTeamName(jsonObject.getString("name"))
						.setShortName(jsonObject.optString("short_name"))
						.setLocation(jsonObject.optString("location"))
						.setState(jsonObject.optString("state"))
						.setCountry(jsonObject.optString("country"))
						.setIsHomeTeam(true).setSyncDirty(0);
					
					Team team = builder.build();
					
					if (isCancelled() || mDataSource == null) {
						return;
					}
					mDataSource.open();
					long addedRowId = mDataSource.addTeam(team);
					// The id is set even when it is -1. A -1 row is treated as not added: no
					// officials are saved, it is not counted and it is not shown.
					team.setId(addedRowId);

					if (addedRowId != -1) {
						// Every stored team must carry an "officials" object. If it is missing,
						// the exception ends the whole parse after the team row was already
						// written.
						saveOfficials(addedRowId,
								jsonObject.getJSONObject("officials"));
					}

					if (addedRowId != -1) {
						newTeamCount++;
						addedTeams.add(team);
						// The published index is the team's place in addedTeams; for example, the
						// third team stored in this run is sent as index 2.
						publishProgress(PROGRESS_ADD_ONE_TEAM, addedTeams.size() - 1);
					}
				}
			}
			// The server-complete code is sent before the count, so the listener finishes the list
			// before showing how many teams are new.
			publishProgress(PROGRESS_LOAD_SERVER_COMPLETE);
			publishProgress(PROGRESS_SHOW_NEW_TEAM_COUNT);

		} catch (JSONException e) {
			Log.e("renroto",
					"SelectHomeTeamTab: ReloadHomeTeamListTask: JSONException when parsing retrieved matches: ",
					e);
			e.printStackTrace();
			publishProgress(PROGRESS_RETRIEVE_FAILED);
		}
	}

	void parseAwayTeamsJsonAndUpdateList(JSONObject result) {

		try {
			// Unlike the home parser, "size" is required here. A size of zero or less returns
			// without any progress code, so the listener gets neither completion nor failure.
			int size = result.getInt("size");
			if (size <= 0) {
				Log.e(TAG,
						"LoadTeamsTask: parseJsonAndUpdateList(): retrieved batch size is "
								+ size + ", return!");
				return;
			}

			// A "remaining" of 0 tells the listener directly, not through publishProgress, that no
			// further batch exists. A missing "remaining" key throws and is reported as a failed
			// retrieval.
			if (result.getInt("remaining") == 0) {
				mListener.setMoreToLoad(false);
			}

			JSONArray jsonArray = result.getJSONArray("teams");
			for(int i = 0; i < jsonArray.length(); i++) {
				if (isCancelled()) {
					return;
				}
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Team.Builder builder = new Team.Builder();
				
				builder.setServerId(jsonObject.getLong("server_id"))
					.setOwnerServerId(jsonObject.getLong("owner_server_id"))
					.setCaptainServerId(jsonObject.getLong("captain_server_id"))
					.setTeamName(jsonObject.getString("name"))
					.setShortName(jsonObject.optString("short_name"))
					.setLocation(jsonObject.optString("location"))
					.setState(jsonObject.optString("state"))
					.setCountry(jsonObject.optString("country"))
					.setIsAwayTeam(true).setSyncDirty(0);
				
				Team team = builder.build();
				if (isCancelled() || mDataSource == null) {
					return;
				}
				mDataSource.open();
				long addedRowId = mDataSource.addTeam(team);
				team.setId(addedRowId);

				if (addedRowId != -1) {
					saveOfficials(addedRowId,
							jsonObject.getJSONObject("officials"));
				}

				if (addedRowId != -1) {
					newTeamCount++;
					addedTeams.add(team);
					publishProgress(PROGRESS_ADD_ONE_TEAM, addedTeams.size() - 1);
				}
			}
			publishProgress(PROGRESS_LOAD_SERVER_COMPLETE);
			publishProgress(PROGRESS_SHOW_NEW_TEAM_COUNT);

		} catch (JSONException e) {
			Log.e(TAG,
					"LoadTeamsTask: JSONException when parsing retrieved teams: ",
					e);
			publishProgress(PROGRESS_RETRIEVE_FAILED);
		}
	}

	private void saveOfficials(long teamId, JSONObject officials) {

		/* first remove all officials for this entity */
		mDataSource.removeAllOfficials(Entity.ENTITY_TEAM, teamId);

		// Each key is a designation code written as a decimal string and parsed with
		// Integer.parseInt for Designation.from. Its value is an array of player objects.
		Iterator<String> keys = officials.keys();
		while (keys.hasNext()) {
			String designation = keys.next();
			Log.d(TAG, "LoadTeamsTask: saveOfficials: designation: "
					+ designation);
			// A JSONException ends only the current designation: it is logged and the loop moves
			// to the next key, and players already saved stay saved.
			try {
				JSONArray designatePlayers = officials
						.getJSONArray(designation);
				for (int i = 0; i < designatePlayers.length(); i++) {
					Player player = ApiResponseUtils
							.getPlayerFromJson(designatePlayers.getJSONObject(i));
					// isSelf is 1 only when the player's server id equals that of the self player
					// from Utils, otherwise 0.
					player.setIsSelf( (player.getServerId() == Utils
							.getSelfPlayer(mContext).getServerId()) ? 1 : 0);
					player.setUserId(Utils.getCurrentUserId(mContext));
					// The row id returned by addPlayer becomes the player's id, and that id links
					// the official record to the team.
					long playerId = mDataSource.addPlayer(player);
					
					player.setId(playerId);

					mDataSource.saveNewOfficial(Entity.ENTITY_TEAM, teamId,
							Designation.from(Integer.parseInt(designation)),
							player.getId());
					
					Log.d(TAG,
							"LoadTeamsTask: saveOfficials: saved new official for team "
									+ teamId + ": " + player);
				}
			} catch (JSONException e) {
				Log.e(TAG, "LoadTeamsTask: saveOfficials: JSONException: ", e);
			}
		}
	}
}
