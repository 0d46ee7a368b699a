/*
 * Fetches one team's full data from the server, writes the team, its officials and its players to
 * the local database, and reports the outcome to a FetchTeamListener. doInBackground checks login,
 * arguments and connectivity, then starts a DownloadJsonJob and returns at once, so parsing
 * happens later in that job's callback through parseAndUpdateTeamInCurrentMatch and saveOfficials.
 * Every outcome reaches the listener through publishProgress and onProgressUpdate, as a progress
 * code plus, on failure, a negative reason code. The caller's token is passed back unchanged in
 * each listener callback.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAllTeamDataTask extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "renroto";

	/**
	 * Progress codes sent as the first value of publishProgress and switched on in
	 * onProgressUpdate.
	 */
	final int PROGRESS_TEAM_FETCH_FAILED = 1, PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE = 2;
	/**
	 * Negative failure reasons, sent as the second progress value and handed to onFailFetchTeam.
	 */
	public static final int FETCH_FAIL_REASON_NO_INTERNET = -1, FETCH_FAIL_REASON_GENERAL_FAILURE = -2,
			FETCH_FAIL_REASON_NOT_LOGGED_IN = -3;

	private RenrotoApplication mApplication;
	private RenrotoDataSource mDataSource;
	private Team mTeam;

	/**
	 * Filled by the first constructor; with the second constructor the team server id is copied
	 * from the Team in doInBackground.
	 */
	private long mTeamServerId, mTeamCaptainServerId, mTeamOwnerServerId;
	private String mTeamName;
	private Object mToken;
	private FetchTeamListener mListener;

	/**
	 * Used when no local Team object exists yet, so one is built from these values after download;
	 * context must be an Activity because of the cast, and the data source is opened here.
	 */
	public FetchAllTeamDataTask(Context context, long teamServerId, String teamName, long captainSid, long ownerSid,
			FetchTeamListener listener, Object token) {
		super();

		mListener = listener;
		mDataSource = new RenrotoDataSource(context);
		mDataSource.open();
		mApplication = (RenrotoApplication) ((Activity) context).getApplication();
		mTeamServerId = teamServerId;
		mTeamName = teamName;
		mTeamCaptainServerId = captainSid;
		mTeamOwnerServerId = ownerSid;
		mToken = token;
	}

	/**
	 * Used when a Team object already exists; its server id and local id drive the fetch and the
	 * database update.
	 */
	public FetchAllTeamDataTask(Context context, Team team, FetchTeamListener listener, Object token) {
		super();

		mListener = listener;
		mDataSource = new RenrotoDataSource(context);
		mDataSource.open();
		mApplication = (RenrotoApplication) ((Activity) context).getApplication();
		mTeam = team;
		mToken = token;
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelFetchTeam(mToken);
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onStartFetchTeam(mToken);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Checked first, so a missing login is reported ahead of the other failure reasons.
		if (TextUtils.isEmpty(mApplication.getRenrotoAuthToken())) {
			publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_NOT_LOGGED_IN);
			return null;
		}

		// Needs either a Team or a non-negative server id; for example, a null team with server id
		// -1 fails here.
		if (isCancelled() || mDataSource == null || (mTeam == null && mTeamServerId < 0)) {
			publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_GENERAL_FAILURE);
			return null;
		}

		if (mTeam != null) {
			mTeamServerId = mTeam.getServerId();
		}

		// Here the data source is closed before returning the no-internet reason.
		if (!mApplication.isNetConnected()) {
			publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_NO_INTERNET);
			mDataSource.close();
			return null;
		}

		DownloadJsonJob.DownloadListenerInterface mDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {
			@Override
			public void onDownloadComplete(JSONObject jObj) {
				try {
					int status = jObj.getInt("status");
					Log.d(TAG, "FetchAllTeamDataTask: mTeamDownloadListener: onDownloadComplete! status: " + status);

					// A status of -1 marks a failed request; any other value is treated as success
					// and parsed.
					if (status == -1) {
						Log.e(TAG, "FetchAllTeamDataTask: mTeamDownloadListener: onDownloadComplete: Problem with result, status=" + status);
						publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_GENERAL_FAILURE);
					} else {
						parseAndUpdateTeamInCurrentMatch(jObj);
					}
				} catch (JSONException e) {
					Log.e(TAG, "FetchAllTeamDataTask: mTeamDownloadListener: onDownloadComplete: JSONException", e);
					publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_GENERAL_FAILURE);
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "FetchAllTeamDataTask: mTeamDownloadListener: exception: ", e);
				publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_GENERAL_FAILURE);
			}
		};

		// POST body carries the auth token and the team server id as a decimal string.
		List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
		params1.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		params1.add(new BasicNameValuePair("team_server_id", "" + mTeamServerId));

		// The last argument is the listener's simple class name.
		new DownloadJsonJob("POST", Constants.URL_GET_ALL_TEAM_DATA, params1, mDownloadListener, mListener.getClass().getSimpleName()).start();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer[] values) {
		if (isCancelled()) {
			return;
		}

		// values[0] is the progress code and, for failures, values[1] is the reason.
		switch (values[0]) {
			case PROGRESS_TEAM_FETCH_FAILED:
				Log.d(TAG, "FetchAllTeamDataTask: PROGRESS_TEAM_FETCH_FAILED: " + values[1]);
				if (mListener != null) {
					mListener.onFailFetchTeam(values[1], mToken);
				}
				break;
			case PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE:
				Log.d(TAG, "FetchAllTeamDataTask: PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE");
				if (mListener != null) {
					mListener.onDoneFetchTeam(mTeam, mToken);
				}
				break;
			default:
				break;
		}
	}

	void parseAndUpdateTeamInCurrentMatch(JSONObject jObj) {
		if (isCancelled()) {
			return;
		}

		// Builds a placeholder from the constructor values; updateFrom below then overwrites it
		// with server fields.
		if (mTeam == null) { // We will not have its Id
			Team.Builder b = new Team.Builder();
			b.setTeamName(mTeamName).setServerId(mTeamServerId).setCaptainServerId(mTeamCaptainServerId).setOwnerServerId(mTeamOwnerServerId);
			mTeam = b.build();
		}

		try {
			JSONObject jTeam = jObj.getJSONObject("team");
			Team.Builder b = new Team.Builder();
			b.setServerId(jTeam.getLong("server_id")).setOwnerServerId(jTeam.getLong("owner_server_id"))
					.setCaptainServerId(jTeam.getLong("captain_server_id")).setTeamName(jTeam.getString("name"))
					.setShortName(jTeam.optString("short_name")).setLocation(jTeam.optString("location"))
					.setState(jTeam.optString("state")).setCountry(jTeam.optString("country")).setIsHomeTeam(true).setSyncDirty(0);
			Team temp = b.build();

			// A local id of -1 means the team was not yet stored, so the id returned by updateTeam
			// is adopted.
			mTeam.updateFrom(temp);
			long localId = mDataSource.updateTeam(mTeam);
			if (mTeam.getId() == -1) {
				mTeam.setId(localId);
			}
			// Officials are keyed by the local team id, so this must follow the id assignment
			// above.
			saveOfficials(mTeam.getId(), jObj.getJSONObject("officials"));

			JSONArray jsonTeam = jObj.getJSONArray("players");
			int fetchedTeamSize = jsonTeam.length();
			Log.d(TAG, "parsing fetched team, teamsize is: " + fetchedTeamSize);

			// The player list is cleared only when the response has players; an empty array leaves
			// the in-memory list as it was.
			if (fetchedTeamSize > 0) {
				mTeam.clearPlayersList();
			}
			for (int j = 0; j < fetchedTeamSize; j++) {
				Player p = ApiResponseUtils.getPlayerFromJson(jsonTeam.getJSONObject(j));
				// Marked 1 when this player's server id equals the signed-in user's player server
				// id, otherwise 0.
				p.setIsSelf(p.getServerId() == Utils.getSelfPlayer(mApplication).getServerId() ? 1 : 0);
				p.setUserId(Utils.getCurrentUserId(mApplication));
				p.setId(mDataSource.addPlayer(p));
				mTeam.addPlayer(p);
			}
			// Second save stores the rebuilt player list with the sync flag cleared.
			mTeam.setSyncDirty(0);
			long id = mDataSource.updateTeam(mTeam);
			if (mTeam.getId() == -1) {
				mTeam.setId(id);
			}
			publishProgress(PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE);
		} catch (JSONException e) {
			Log.e(TAG, "FetchAllTeamDataTask: JSONException when parsing retrieved team: ", e);
			publishProgress(PROGRESS_TEAM_FETCH_FAILED, FETCH_FAIL_REASON_GENERAL_FAILURE);
		}
	}

	/**
	 * Replaces the team's officials: all are removed, then each key of jOfficials is read as a
	 * designation number and every player in its array is added and linked to the team under that
	 * designation.
	 */
	private void saveOfficials(long teamId, JSONObject jOfficials) {
		// First remove all officials for this team
		mDataSource.removeAllOfficials(Entity.ENTITY_TEAM, teamId);

		// Now iterate, convert and save
		@SuppressWarnings("unchecked")
		Iterator<String> designations = jOfficials.keys();
		while (designations.hasNext()) {
			String designationString = designations.next();
			// A JSONException skips only the rest of this designation; later keys are still
			// processed.
			try {
				JSONArray offats = jOfficials.getJSONArray(designationString);
				for (int j = 0; j < offats.length(); j++) {
					Player p = ApiResponseUtils.getPlayerFromJson(offats.getJSONObject(j));
					p.setIsSelf(p.getServerId() == Utils.getSelfPlayer(mApplication).getServerId() ? 1 : 0);
					p.setUserId(Utils.getCurrentUserId(mApplication));
					p.setId(mDataSource.addPlayer(p));
					mDataSource.saveNewOfficial(Entity.ENTITY_TEAM, teamId, Designation.from(Integer.parseInt(designationString)), p.getId());
					Log.d(TAG, "FetchAllTeamDataTask: saveOfficials: saved new official for team " + teamId + ": " + p);
				}
			} catch (JSONException e) {
				Log.e(TAG, "FetchAllTeamDataTask: saveOfficials: JSONException: ", e);
			}
		}
	}

	/**
	 * Callbacks run from onPreExecute, onProgressUpdate and onCancelled, each receiving the token
	 * given to the constructor.
	 */
	public interface FetchTeamListener {
		public void onStartFetchTeam(Object token);

		public void onDoneFetchTeam(Team team, Object token);

		public void onCancelFetchTeam(Object token);

		public void onFailFetchTeam(int reason, Object token);
	}
}
