/*
 * Logs a user out by posting the auth token from the "renrotoAuthToken" intent extra to the logout
 * URL through DownloadJsonJob. onHandleIntent runs on the IntentService worker thread, one intent
 * at a time, and a null or empty token stops it before any request is built. The listener only
 * logs the reply: a status of -1 or an unparsable reply is logged as an error, and nothing is
 * stored or returned either way.
 */
package in.renroto.scorekeeper.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent service to logout a renroto user, by posting its auth token to the
 * logout endpoint of the server
 * 
 * 
 */
public class LogoutIntentService extends IntentService {
	private static final String TAG = "renroto";
	/**
	 * Overwritten by each intent and read only within onHandleIntent.
	 */
	private String mAuthToken;

	public LogoutIntentService() {
		super(LogoutIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mAuthToken = intent.getStringExtra("renrotoAuthToken");

		// Both a missing extra and an empty string are rejected here.
		if (mAuthToken == null || mAuthToken.equals("")) {
			Log.e(TAG,
					"LogoutIntentService: onHandleIntent(): authToken is null,"
							+ " will not proceed to logout renroto");
			return;
		} else {
			DownloadJsonJob.DownloadListenerInterface mLogoutListener = new DownloadJsonJob.DownloadListenerInterface() {

				@Override
				public void onError(Exception ex) {
					Log.e(TAG, "LogoutIntentService: onHandleIntent(): mLogoutListener:"
							+ " exception: ", ex);
				}

				@Override
				public void onDownloadComplete(JSONObject result) {
					Log.d(TAG, "LogoutIntentService: onHandleIntent(): mLogoutListener:"
							+ " onDownloadComplete(): "
							+ result.optString("status", "invalid"));
					try {
						// Only -1 counts as a failure; any other integer status is accepted with
						// no further action.
						int status = result.getInt("status");
						if (status == -1) {
							Log.e(TAG, "LogoutIntentService: onHandleIntent():"
									+ " mLogoutListener: onDownloadComplete: Problem with result"
									+ ", status=" + status);
							return;
						}
					} catch (JSONException e) {
						Log.e(TAG, "LogoutIntentService: onHandleIntent():"
								+ " onDownloadComplete():"
								+ " JSONException: unexpected response from server."
								+ " Return",
								e);
						return;
					}

				}

			};

			List<NameValuePair> keyVals = new ArrayList<NameValuePair>(8);
			// The token is the only form field the logout request carries.
			keyVals.add(new BasicNameValuePair("auth_token", mAuthToken));

			DownloadJsonJob logOutJob = new DownloadJsonJob("POST",
					Constants.URL_LOGOUT, keyVals, mLogoutListener,
					LogoutIntentService.class.getSimpleName());

			// The outcome shows up only in the listener's log lines; onHandleIntent does not check
			// it after start().
			logOutJob.start();

		}

	}

}
