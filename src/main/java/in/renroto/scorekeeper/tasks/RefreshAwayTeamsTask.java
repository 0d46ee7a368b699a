/*
 * Refreshes the list of away teams for a listener, either straight from the local database or by
 * asking the server and storing its reply locally. doInBackground reads the stored teams, then
 * either reports them at once or sends their server ids with the auth token. The download listener
 * parses the reply, inserts each team and its officials through the shared data source, and
 * reports the outcome with publishProgress. onProgressUpdate maps each progress code onto one
 * listener callback, and the mTeams field carries the result list between the background work and
 * that callback.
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

public class RefreshAwayTeamsTask extends AsyncTask<Integer, Integer, Void> {

	private static final String TAG = "renroto";
	/**
	 * Progress codes passed through publishProgress; onProgressUpdate turns the three failure
	 * codes into listener reasons 1, 2 and 3.
	 */
	final int PROGRESS_LOAD_COMPLETE = 1;
	final int PROGRESS_RETRIEVE_FAILED = 2;
	final int PROGRESS_NOT_LOGGED_IN = 3;
	final int PROGRESS_NOT_CONNECTED = 4;
	private RefreshAwayTeamsListener mListener;
	private Context mContext;
	/**
	 * Result list for onDoneRefreshAwayTeams: the stored teams in the local case, replaced by a
	 * new list once a server reply is parsed.
	 */
	private List<Team> mTeams;
	private RenrotoApplication mApplication;
	private boolean mLoadFromServer;
	private RenrotoDataSource mDataSource;
	
	public RefreshAwayTeamsTask(Context context, boolean loadFromServer,
			RefreshAwayTeamsListener listener) {

		// Only an Activity is accepted, since its application context is cast to
		// RenrotoApplication and its class name later tags the download job; any other Context
		// fails fast with a RuntimeException.
		if (!(context instanceof Activity)) {
			throw new RuntimeException(
					"Context passed to RefreshAwayTeamsTask should be an activity, got: "
							+ context);
		} else {
			this.mApplication = (RenrotoApplication) ((Activity) context)
					.getApplicationContext();
			this.mContext = context;
			this.mListener = listener;
			this.mLoadFromServer = loadFromServer;
			this.mDataSource = new RenrotoDataSource(mContext);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onStartRefreshAwayTeams();
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelledRefreshAwayTeams();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Integer... teamTypes) {

		// The stored teams are read in both branches: they are the result in the local case and
		// the source of server ids otherwise.
		mDataSource.open();
		List<Team> existingTeams = mDataSource
				.getTeamList(3);

		if (!mLoadFromServer) {
			mTeams = existingTeams;
			publishProgress(PROGRESS_LOAD_COMPLETE);
		} else {

			// check internet connection
			if (!mApplication.isNetConnected()) {
				publishProgress(PROGRESS_NOT_CONNECTED);
				return null;
			}
			// get auth token
			String authToken = mApplication.getRenrotoAuthToken();

			// A null or empty token counts as logged out, so no request is sent.
			if (authToken == null || authToken.equals("")) {
				publishProgress(PROGRESS_NOT_LOGGED_IN);
			} else {

				// remove any null objects
				existingTeams.removeAll(Collections.singleton(null));

				// extract server ids out of existing teams
				StringBuilder existingTeamServerIds = new StringBuilder();
				int countExistingTeamsWithoutServerId = 0;
				// Builds a comma separated list of server ids, skipping teams whose id is -1;
				// stored ids 5, -1 and 9 yield "5,9", and a comma is added only once the builder
				// is non-empty, so none leads.
				for (int i = 0; i < existingTeams.size(); i++) {

					if (existingTeams.get(i).getServerId() == -1) {
						// exclude it from the list
						countExistingTeamsWithoutServerId++;
					} else {
						if (existingTeamServerIds.length() > 0) {
							existingTeamServerIds.append(",");
						}

						existingTeamServerIds.append(existingTeams.get(i)
								.getServerId());

					}
				}

				// download away teams
				DownloadJsonJob.DownloadListenerInterface mTeamsDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {

					@Override
					public void onError(Exception e) {
						Log.e(TAG,
								"RefreshAwayTeamsTask: mTeamsDownloadListener: exception: ",
								e);
						publishProgress(PROGRESS_RETRIEVE_FAILED);
					}

					@Override
					public void onDownloadComplete(JSONObject result) {
						try {
							int status = result.getInt("status");

							// A status of -1 marks a failed reply; any other status is treated as
							// success and the body is parsed.
							if (status == -1) {
								Log.e(TAG,
										"RefreshAwayTeamsTask: mTeamsDownloadListener: onDownloadComplete: Problem with result, status="
												+ status);
								publishProgress(PROGRESS_RETRIEVE_FAILED);
							} else {
								// everything went fine
								parseAwayTeamsJsonAndUpdateList(result);
							}
						} catch (JSONException e) {
							Log.e(TAG,
									"RefreshAwayTeamsTask: mTeamsDownloadListener: onDownloadComplete: JSONException",
									e);
							publishProgress(PROGRESS_RETRIEVE_FAILED);
						}

					}

				};

				List<NameValuePair> params = new ArrayList<NameValuePair>(2);
				params.add(new BasicNameValuePair("auth_token",
						authToken));
				params.add(new BasicNameValuePair("ids",
						existingTeamServerIds.toString()));

				// The outcome reaches the listener only through the callbacks above, not through
				// this method's return value.
				new DownloadJsonJob("POST",
						Constants.URL_GET_TEAMS_WITH_IDS, params,
						mTeamsDownloadListener, ((Activity) mContext)
								.getClass().getSimpleName()).start();
			}
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer[] progress) {
		// Runs on the UI thread; after cancellation late progress is dropped, so the listener
		// hears only onCancelledRefreshAwayTeams.
		if (isCancelled()) {
			return;
		}

		switch (progress[0]) {
		case PROGRESS_LOAD_COMPLETE:
			mListener.onDoneRefreshAwayTeams(mTeams);
			break;
		case PROGRESS_RETRIEVE_FAILED:
			mListener.onFailedRefreshAwayTeams(1);
			break;
		case PROGRESS_NOT_LOGGED_IN:
			mListener.onFailedRefreshAwayTeams(2);
			break;
		case PROGRESS_NOT_CONNECTED:
			mListener.onFailedRefreshAwayTeams(3);
			break;
		default:
			break;
		}
	}

	/*
	 * Expected json format: { "status": 1, "teams": [{ "server_id":1,
	 * "name":"Blue Tigers", "short_name":"BTI", "location":"Bangalore",
	 * "state":"Karnataka", "country":"India", "captain_server_id":1,
	 * "owner_server_id":1 ...... }, ........{}.......] }
	 */
	void parseAwayTeamsJsonAndUpdateList(JSONObject jsonObject) {

		try {
			// A missing teams array throws JSONException and reports retrieve failed, leaving
			// mTeams as it was.
			JSONArray teamsArr = jsonObject.getJSONArray("teams");
			mTeams = new ArrayList<Team>(teamsArr.length());

			for (int i = 0; i < teamsArr.length(); i++) {

				// Cancellation returns without publishing, so no done or failed callback follows;
				// teams already inserted stay stored.
				if (isCancelled()) {
					return;
				}

				JSONObject item = teamsArr.getJSONObject(i);
				Team.Builder builder = new Team.Builder();
				// server_id, owner_server_id, captain_server_id, name and short_name are required
				// and a missing one aborts the whole parse with retrieve failed, while location,
				// state and country use optString and fall back to an empty string.
				builder.setServerId(item.getLong("server_id"))
						.setOwnerServerId(item.getLong("owner_server_id"))
						.setCaptainServerId(item.getLong("captain_server_id"))
						.setTeamName(item.getString("name"))
						.setShortName(item.getString("short_name"))
						.setLocation(item.optString("location"))
						.setState(item.optString("state"))
						.setCountry(item.optString("country"))
						.setIsAwayTeam(true)
						.setSyncDirty(0);

				Team team = builder.build();

				if (isCancelled()) {
					return;
				}

				if (mDataSource == null) {
					// we have closed the adapter
					return;
				}
				mDataSource.open();
				long id = mDataSource.addTeam(team);
				team.setId(id);
				mTeams.add(team);

				// save the officials, if any
				JSONObject officials = item.getJSONObject("officials");
				if (id != -1)
					saveOfficials(id, officials);
			}// end teams for loop

			publishProgress(PROGRESS_LOAD_COMPLETE);

		} catch (JSONException e) {
			Log.e(TAG,
					"RefreshAwayTeamsTask: JSONException when parsing retrieved teams: ",
					e);
			publishProgress(PROGRESS_RETRIEVE_FAILED);
		}
	}

	/**
	 * Existing official links are removed first so a repeated refresh does not duplicate them.
	 * Each key is a designation number as text mapping to an array of players; each player is
	 * inserted, marked as self when its server id equals the self player's, given the current user
	 * id, and linked to the team under that designation. A JSONException in one designation is
	 * logged and the other keys still run.
	 */
	private void saveOfficials(long teamId, JSONObject officials) {

		// erase existing
		mDataSource.removeAllOfficials(Entity.ENTITY_TEAM, teamId);

		// save received
		Iterator<String> designationsIt = officials.keys();
		while (designationsIt.hasNext()) {
			String designation = designationsIt.next();

			Log.d(TAG, "RefreshAwayTeamsTask: saveOfficials: designation: "
					+ designation);
			try {
				JSONArray officialsJson = officials.getJSONArray(designation);

				for (int iOfficial = 0; iOfficial < officialsJson.length(); iOfficial++) {

					JSONObject officialJson = officialsJson
							.getJSONObject(iOfficial);

					// create player and add
					Player dummyOfficial = ApiResponseUtils
							.getPlayerFromJson(officialJson);

					dummyOfficial
							.setIsSelf(dummyOfficial.getServerId() == Utils
									.getSelfPlayer(mContext).getServerId() ? 1
									: 0);
					dummyOfficial.setUserId(Utils.getCurrentUserId(mContext));
					long dummyOfficialId = mDataSource
							.addPlayer(dummyOfficial);
					dummyOfficial.setId(dummyOfficialId);
					mDataSource
							.saveNewOfficial(
									Entity.ENTITY_TEAM,
									teamId,
									Designation.from(Integer
											.parseInt(designation)),
									dummyOfficial.getId());

					Log.d(TAG,
							"RefreshAwayTeamsTask: saveOfficials: saved new official for team "
									+ teamId + ": " + dummyOfficial);

				}

			} catch (JSONException e) {
				Log.e(TAG, "RefreshAwayTeamsTask: saveOfficials: JSONException: ", e);
			}

		}
	}

	/**
	 * onStartRefreshAwayTeams is called first; the failure reason is 1 for a failed or unreadable
	 * download, 2 for no auth token and 3 for no network.
	 */
	public static interface RefreshAwayTeamsListener {

		public void onStartRefreshAwayTeams();

		public void onCancelledRefreshAwayTeams();

		public void onDoneRefreshAwayTeams(List<Team> teams);

		public void onFailedRefreshAwayTeams(int reason);
	}

}
