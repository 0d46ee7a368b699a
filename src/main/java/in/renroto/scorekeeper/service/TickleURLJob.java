/*
 * Posts a JSON string, together with the app's auth token, to a given URL through DownloadJsonJob
 * and reports an int status. The constructors store the URL and payload and get the application
 * object from the context. start() checks connectivity and the token before posting. Its listener
 * only records errors and ignores any response body.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.DownloadJsonJob;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TickleURLJob {

	private Context mContext;
	private String mUrl;
	private String mJsonObj;
	private int result;
	private RenrotoApplication mApplication;
	private String mAuthToken;
	
	private static final String TAG = "renroto";

	/**
	 * Keeps only the string form of the JSONObject, so both constructors leave the job in the same
	 * state.
	 */
	public TickleURLJob(String url, JSONObject jsonObj, Context context) {
		mUrl = url;
		mJsonObj = jsonObj.toString();
		mContext = context;
		// The context is a Service, or an Activity when a hand-over syncs the match.
		if (mContext instanceof Service)
			mApplication = (RenrotoApplication) ((Service) mContext).getApplication();
		else mApplication = (RenrotoApplication) ((Activity) mContext).getApplication();
	}

	/**
	 * Takes an already serialized payload, as TriggerPlayerAddedMailsIntentService passes it. The
	 * context must be a Service or an Activity, or the cast below throws ClassCastException.
	 */
	public TickleURLJob(String url, String jsonObj, Context context) {
		mUrl = url;
		mJsonObj = jsonObj;
		mContext = context;
		if (mContext instanceof Service)
			mApplication = (RenrotoApplication) ((Service) mContext).getApplication();
		else mApplication = (RenrotoApplication) ((Activity) mContext).getApplication();
	}

	/**
	 * Returns -1 without posting when the device is offline or the token is null or empty.
	 * Otherwise it returns whatever result holds once DownloadJsonJob.start() returns: -4 if
	 * onError has run by then, else the field's default 0.
	 */
	public synchronized int start() {
		Log.d(TAG, "TickleURLJob: start()");

		if (!mApplication.isNetConnected()) {
			Log.e(TAG, "TickleURLJob: start() not connected to net. Return");
			return -1;
		}
		
		mAuthToken = mApplication.getRenrotoAuthToken();
		
		// Both checks run before the listener and params are built, so a missing token costs no
		// request.
		if(mAuthToken == null || mAuthToken.equals("")) {
			Log.e(TAG, "TickleURLJob: start() authtoken is null or empty. Return");
			return -1;
		}

		DownloadJsonJob.DownloadListenerInterface mTriggerPlayerAddedMailListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "TickleURLJob: start(): mTriggerPlayerAddedMailListener: exception: ", e);
				result = -4;
			}

			@Override
			public void onDownloadComplete(JSONObject jobj) {
				Log.d(TAG, "TickleURLJob: start(): mTriggerPlayerAddedMailListener: onDownloadComplete()");
			}
		};
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("auth_token", mAuthToken));
		params.add(new BasicNameValuePair("json", mJsonObj));
		DownloadJsonJob mDownloadJsonJob = new DownloadJsonJob("POST", mUrl, params, mTriggerPlayerAddedMailListener, TickleURLJob.class.getSimpleName());
		mDownloadJsonJob.start();
		
		return result;
	}
}
