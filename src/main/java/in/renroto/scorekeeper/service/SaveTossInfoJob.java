/*
 * Sends a match's toss outcome to the server: the winning team's server id and its choice to bat
 * or bowl. On acceptance it marks the toss as saved locally and broadcasts action.tossSaved.
 * start() gets the RenrotoApplication and returns -1 when offline, when the match server id is -1,
 * or when no auth token exists. Otherwise it wraps the toss fields in a JSON string posted beside
 * the token. Match type 0 posts to the toss endpoint and any other type to the test-match one. The
 * shared result field, set by the listener, is what start() returns.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveTossInfoJob {

	private static final String TAG = "renroto";
	/**
	 * Type 0 selects the toss endpoint; every other value selects the test-match endpoint. The
	 * value is also passed to updateTossInfoSaved.
	 */
	private int mMatchType;
	private long mMatchServerId;
	private long mTossWinTeamServerId;
	/**
	 * 1 means the team elected to bat; any other value is sent as bowl.
	 */
	private int mTossWinTeamChoseTo;
	private Context mContext;
	private RenrotoApplication mApplication;
	/**
	 * Shared with the listener; it starts at 1 and is returned by start().
	 */
	int result = 1;
	
	public SaveTossInfoJob(int matchType, long matchServerId, long teamServerId, int tossChoice, Context context) {
		mMatchServerId = matchServerId;
		mMatchType = matchType;
		mTossWinTeamServerId = teamServerId;
		mTossWinTeamChoseTo = tossChoice;
		mContext = context;
	}
	
	public synchronized int start(){
	
		if( mContext instanceof Service )
			mApplication = (RenrotoApplication) ((Service)mContext).getApplication();
		else mApplication = (RenrotoApplication) ((Activity)mContext).getApplication();
		//check for Internet connectivity
		
		if( !mApplication.isNetConnected() ) {
			Log.e(TAG, "SaveTossInfoJob: start() not connected to net. Return");
			return -1;
		}
		// check that the match has a server id
		if( mMatchServerId == -1 ) {
			Log.e(TAG, "SaveTossInfoJob: start() matchserver Id from intent data is -1. Cannot proceed to save toss. Return");
			return -1;
		}
		
		// get AuthToken for syncing...
		String authToken = mApplication.getRenrotoAuthToken();
		// An empty token is rejected the same as a null one.
		if( authToken == null || authToken.equals("") ) {			
			Log.e(TAG, "SaveTossInfoJob: start(): authToken is null, will not proceed to sync overs in match (serverid= "+mMatchServerId+") to server");
			return -1;
		}
		
		DownloadJsonJob.DownloadListenerInterface saveTossListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SaveTossInfoJob: start(): saveTossListener: exception: ", e);
				// Failures reported by DownloadJsonJob become -4.
				result = -4;
			}

			@Override
			public void onDownloadComplete(JSONObject jsonObj) {
				Log.d(TAG, "SaveTossInfoJob: start(): saveTossListener: onDownloadComplete(): " + jsonObj.optString("status","invalid"));
				try {
					int status = jsonObj.getInt("status");
					// A numeric status has three outcomes. -1 is a server failure. 2 returns
					// success without touching the database or broadcasting. Anything else marks
					// the toss saved and notifies receivers. A missing or non-numeric status
					// throws into the -2 branch.
					if( status == -1 ) {
						// server response indicates problem at server side...
						Log.e(TAG, "SaveTossInfoJob: start(): saveTossListener: onDownloadComplete: Problem with result, status="+status);
						result = -1;
						return;
					}
					else if(status == 2) {
						result = 1;
						return;
					}
					else {
						// mark toss as saved
						RenrotoDataSource ds = new RenrotoDataSource(mContext);
						// The saved flag is keyed by match type and match server id.
						ds.updateTossInfoSaved(mMatchType, mMatchServerId, true);
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("action.tossSaved");
						broadcastIntent.putExtra("matchServerId", mMatchServerId);
						// Sent through LocalBroadcastManager, so only receivers registered in this
						// app for action.tossSaved get it, with the match server id as a long
						// extra.
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
					}
				} catch (JSONException e) {
					Log.e(TAG,"SaveTossInfoJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return");
					e.printStackTrace();
					result = -2;
					return;
				}
				result = 1;
				return;
			}
		};

		JSONObject postData = new JSONObject();
		try {
			postData.put("match_server_id", mMatchServerId);
			postData.put("toss_won_by_team_id",mTossWinTeamServerId);
			// match_status is sent as the string "0", not as a number.
			postData.put("match_status", "0");

			// For example, tossChoice 1 yields "bat", while 0 or 2 both yield "bowl".
			if(mTossWinTeamChoseTo == 1){
				postData.put("elected_to", "bat");
			}
			else{
				postData.put("elected_to", "bowl");
			}
		} catch (JSONException e) {
			Log.d(TAG, "SaveTossInfoJob: JSONException when creating post object: ", e);
			e.printStackTrace();
			// If the body cannot be built, -2 is returned before any request is made.
			result = -2;
			return result;
		}
		List<NameValuePair> postTossData = new ArrayList<NameValuePair>(2);
		postTossData.add(new BasicNameValuePair("auth_token", authToken));
		// The toss fields travel as one JSON string under the json key, next to the plain
		// auth_token parameter.
		postTossData.add(new BasicNameValuePair("json", postData.toString()));
		
		Log.d(TAG, "SaveTossInfoJob: start(): sending json object: "+ postData.toString());
		// Type 0 goes to the toss URL; every other type goes to the test-match toss URL, with the
		// same body and listener.
		if( mMatchType == 0 ) {
			DownloadJsonJob tossSaveJob = new DownloadJsonJob("POST", Constants.URL_POST_SAVE_TOSS_INFO, postTossData, saveTossListener, SaveTossInfoJob.class.getSimpleName());
			tossSaveJob.start();
		}
		else {
			DownloadJsonJob tossSaveJob = new DownloadJsonJob("POST", Constants.URL_POST_SAVE_TESTMATCH_TOSS_INFO, postTossData, saveTossListener, SaveTossInfoJob.class.getSimpleName());
			tossSaveJob.start();
		}
		// Runs right after the request is started, whatever its outcome.
		mApplication.cancelToast();
		
		return result;
	}
}
