/*
 * Runs one new-match upload for each queued intent on the IntentService worker thread. It takes
 * the Match parcel under the "match" extra and drops the request when offline, when the match is
 * null or mock, when its server id is not -1, or when no auth token is stored. Otherwise it hands
 * the match to SyncNewMatchJob and records a -8 outcome through Utils.markMatchForSyncFail.
 */
package in.renroto.scorekeeper.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.utils.Utils;

public class SyncNewMatchIntentService extends IntentService {
	private static final String TAG = "renroto";
	private Match newMatch = null;
	private String mAuthToken;
	private RenrotoApplication mApplication;

	public SyncNewMatchIntentService() {
		super(SyncNewMatchIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d(TAG, "SyncNewMatchIntentService: onHandleIntent");
		
		mApplication = (RenrotoApplication) getApplication();
		if (!(mApplication.isNetConnected())) {
			Log.e(TAG, "SyncNewMatchIntentService: onHandleIntent() not connected to net. Return");
			return;
		}
		newMatch = intent.getParcelableExtra("match");

		// Only a non-mock match whose server id is still -1 goes on; each other case just logs and
		// returns.
		if (newMatch == null) {
			Log.e(TAG, "SyncNewMatchIntentService: onHandleIntent(): newMatch recieved is null. Exit.");
			return;
		} else if (newMatch.getIsMock() == 1) {
			Log.e(TAG, "SyncNewMatchIntentService: onHandleIntent(): Not syncing mock match");
			return;
		} else if (newMatch.getServerId() != -1) {
			Log.e(TAG, "SyncNewMatchIntentService: onHandleIntent(): newMatch serverId is not -1 :" + newMatch.getServerId()
					+ ", nothing to do. Exit.");
			return;
		}
		mApplication = (RenrotoApplication) getApplication();
		mAuthToken = mApplication.getRenrotoAuthToken();
		if (mAuthToken == null || mAuthToken.equals("")) {
			Log.e(TAG, "SyncNewMatchIntentService: onHandleIntent(): authToken is null, will not proceed to sync team to server");
			return;
		}

		// Defaults to true when the extra is absent, in which case the job stores the match with
		// syncDirty 0 once the server returns an id; false stores 1.
		boolean updateMatchSync = intent.getBooleanExtra("updateMatchSync", true);
		SyncNewMatchJob syncNewMatchJob = new SyncNewMatchJob(newMatch, mAuthToken, this, updateMatchSync);
		int result = syncNewMatchJob.start();
		// SyncNewMatchJob returns -8 only when a SyncTeamJob for either team returned -7; other
		// results are only logged.
		if (result == -8) {
			Utils.markMatchForSyncFail(this, newMatch, result, false);
			Log.e(TAG, "SyncNewMatchIntentService: failed to sync team coz already exists with same name. Added to prefs");
		}
		Log.d(TAG, "SyncNewMatchIntentService: result of SyncNewMatchJob: " + result);

	}
}
