/*
 * Fetches one tournament by its server id with an authenticated POST, turns the JSON reply into a
 * Tournament and stores it in the local database. start() checks three preconditions in turn (a
 * server id is set, the network is up, an auth token exists) and returns null as soon as one
 * fails. Otherwise it hands a listener to DownloadJsonJob, and that listener passes any reply
 * whose status is not -1 to parseJson. parseJson is the only place that sets mTournament, which
 * start() returns after job.start(), so null covers both a failed precondition and a reply that
 * was not parsed by then.
 */
package in.renroto.scorekeeper.service;

import android.text.TextUtils;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot job to fetch tournament details from server
 * 
 */
public class FetchTournamentJob {

	private static final String TAG = "renroto";

	private RenrotoApplication mApplication;

	/**
	 * -1 means no server id was given, and start() refuses to fetch while it holds this value.
	 */
	private long mServerId = -1;

	/**
	 * Assigned only in parseJson, so it stays null when the reply is missing, has status -1 or
	 * lacks a required key.
	 */
	private Tournament mTournament;

	public FetchTournamentJob(RenrotoApplication app, long serverId) {
		mApplication = app;
		mServerId = serverId;
	}

	/**
	 * Start the job and return Tournament object
	 * 
	 * @return the fetched Tournament, or null
	 */
	public Tournament start() {
		Log.d(TAG, "FetchTournamentJob: start()");

		if (mServerId == -1) {
			Log.e(TAG,
					"FetchTournamentJob: start() asked to fetch tournament with serverId -1. Return");
			return null;
		}

		if (!mApplication.isNetConnected()) {
			Log.e(TAG, "FetchTournamentJob: start() not connected to net. Return");
			return null;
		}

		if (TextUtils.isEmpty(mApplication.getRenrotoAuthToken())) {
			Log.e(TAG, "FetchTournamentJob: start(): authtoken is empty, return");
			return null;
		}

		// A missing or non-integer "status" throws JSONException, which is logged and leaves
		// mTournament unset, just like an explicit status of -1.
		DownloadJsonJob.DownloadListenerInterface fetchTournamentListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception ex) {
				Log.e(TAG, "FetchTournamentJob: start(): fetchTournamentListener: exception: ", ex);
			}

			@Override
			public void onDownloadComplete(JSONObject result) {
				Log.d(TAG, "FetchTournamentJob: start(): fetchTournamentListener: onDownloadComplete(): "
						+ result.optString("status", "invalid"));
				try {
					int status = result.getInt("status");
					if (status == -1) {
						Log.e(TAG, "FetchTournamentJob: start(): fetchTournamentListener: onDownloadComplete: Problem with result, status="
								+ status);
						return;
					}

					parseJson(result);
					return;
				} catch (JSONException e) {
					Log.e(TAG, "FetchTournamentJob: start(): onDownloadComplete():"
							+ " JSONException: unexpected response from server. Return", e);
					return;
				}

			}

		};

		// Capacity 2 matches the two form fields sent below.
		List<NameValuePair> keyVals = new ArrayList<NameValuePair>(2);
		keyVals.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		// The id goes as a decimal string, for example 42 becomes "42".
		keyVals.add(new BasicNameValuePair("server_id", "" + mServerId));

		DownloadJsonJob job = new DownloadJsonJob("POST", Constants.URL_GET_TOURNAMENT, keyVals,
				fetchTournamentListener, FetchTournamentJob.class.getSimpleName());

		job.start();
		// Returns the field as it stands once job.start() returns; it is null unless the listener
		// has already run parseJson.
		return mTournament;
	}

	/**
	 * Parse JSON response, keep the tournament and add it to the DB
	 * 
	 * @param fullResult
	 *            complete JSON result from the server
	 */
	private void parseJson(JSONObject fullResult) {
		try {
			// All four keys are required, so a missing one throws before build(), mTournament is
			// not assigned and nothing is written to the database.
			JSONObject mainObj = fullResult.getJSONObject("tournament");
			Tournament.Builder builder = new Tournament.Builder();
			builder.setName(mainObj.getString("name")).setServerId(mainObj.getLong("server_id"))
					.setOwnerServerId(mainObj.getLong("owner_id"))
					.setRounds(mainObj.getInt("rounds"));

			mTournament = builder.build();

			// also add to DB
			RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);
			// The row id returned by the insert becomes the Tournament's local id, so the object
			// then carries both the server id and the local id.
			long newId = dataSource.addTournament(mTournament);
			mTournament.setId(newId);
			Log.d(TAG, "FetchTournamentJob: parseJson: added Tournament: " + mTournament
					+ ", id=" + mTournament.getId());

		} catch (JSONException e) {
			Log.e(TAG, "FetchTournamentJob: JSONException when parsing returned tournament:", e);
			return;
		}

	}

}
