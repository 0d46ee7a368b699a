/*
 * Runs on the IntentService worker thread. It reads the "json" string extra, which SyncTeamJob
 * fills from an add-players response, posts it to the player-added mail trigger URL through
 * TickleURLJob and logs the returned status.
 */
package in.renroto.scorekeeper.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.utils.Constants;

public class TriggerPlayerAddedMailsIntentService extends IntentService {

	private String mJsonObj;
	
	private static final String TAG = "renroto";
	
	public TriggerPlayerAddedMailsIntentService() {
		super(TriggerPlayerAddedMailsIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "TriggerPlayerAddedMailsIntentService: onHandleIntent");
		
		mJsonObj = intent.getStringExtra("json");
		// A missing extra ends the work without any request.
		if(mJsonObj == null) {
			Log.e(TAG, "TriggerPlayerAddedMailsIntentService: onHandleIntent(): json object from intent data is null. Exit.");
			return;
		}
		
		// Passing this service as the context satisfies TickleURLJob's need for a Service or an
		// Activity.
		int result = new TickleURLJob(Constants.URL_TRIGGER_MAIL_PLAYER_ADDED_TO_TEAM, mJsonObj, this).start();
		Log.d(TAG, "TriggerPlayerAddedMailsIntentService: onHandleIntent(): result of TriggerPlayerAddedToTeamMailJob: " + result);
	}
}
