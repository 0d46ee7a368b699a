/*
 * Runs on the IntentService worker thread when started and reads the FB access token from the
 * application; when the token is null or empty it logs and returns without checking permissions.
 */
package in.renroto.scorekeeper.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;

import org.apache.http.util.TextUtils;

public class FBPermissionCheckIntentService extends IntentService {
	private static final String TAG = "renroto";
	
	public FBPermissionCheckIntentService() {
		super(FBPermissionCheckIntentService.class.getSimpleName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String fbAccessToken = ((RenrotoApplication) getApplication()).getFBAccessToken();
		if(TextUtils.isEmpty(fbAccessToken)) {
			Log.d(TAG, "FBPermissionCheckIntentService: session not open, will not proceed to check perms");
			return;
		}
	}
}
