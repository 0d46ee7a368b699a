/*
 * Tells the server which team bats in the third innings of a match, identified by server ids, and
 * on success marks that as saved in the local database. start() first gets the RenrotoApplication
 * from the context. It returns -1 when the network is down, when the match server id is -1, or
 * when no auth token is stored. Otherwise it posts the token and both server ids through
 * DownloadJsonJob, with a listener that writes 1, -1, -2 or -4 into the shared result field, which
 * start() then returns.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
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

public class SaveThirdBattingTeamInfoJob {

	private static final String TAG = "renroto";
	private long mMatchServerId;
	private long mThirdBattingTeamServerId;
	private Context mContext;
	private RenrotoApplication mApplication;
	/**
	 * Written by the listener and returned by start(); it stays 1 unless a callback changes it.
	 */
	int result = 1;
	
	public SaveThirdBattingTeamInfoJob(long matchServerId, long teamServerId, Context context) {
		mMatchServerId = matchServerId;
		mThirdBattingTeamServerId = teamServerId;
		mContext = context;
	}
	
	/**
	 * The context is a Service, or an Activity when a hand-over syncs the match.
	 */
	public synchronized int start(){
		//check for Internet connectivity
		if( mContext instanceof Service )
			mApplication = (RenrotoApplication) ((Service)mContext).getApplication();
		else mApplication = (RenrotoApplication) ((Activity)mContext).getApplication();
		// Each failed precondition returns -1 before anything is sent. The casts above throw
		// ClassCastException if the context is neither a Service nor an Activity.
		if( !mApplication.isNetConnected() ) {
			Log.e(TAG, "SaveThirdBattingTeamInfoJob: start() not connected to net. Return");
			return -1;
		}
		// check that the match has a server id
		if( mMatchServerId == -1 ) {
			Log.e(TAG, "SaveThirdBattingTeamInfoJob: start() matchserver Id is -1. Cannot proceed to save thirdbattingteam. Return");
			return -1;
		}
		
		// get AuthToken for syncing...
		String authToken = mApplication.getRenrotoAuthToken();
		// An empty token is rejected the same as a null one.
		if( authToken == null || authToken.equals("") ) {			
			Log.e(TAG, "SaveThirdBattingTeamInfoJob: start(): authToken is null, will not proceed to save thirdBattingTeam testmatch (serverid= "+mMatchServerId+") to server");
			return -1;
		}
		
		DownloadJsonJob.DownloadListenerInterface saveThirdBattingTeamListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SaveThirdBattingTeamInfoJob: start(): saveThirdBattingTeamListener: exception: ", e);
				// Errors reported by DownloadJsonJob become -4, separate from the server's -1 and
				// a bad response's -2.
				result = -4;
			}

			@Override
			public void onDownloadComplete(JSONObject jsonObj) {
				Log.d(TAG, "SaveThirdBattingTeamInfoJob: start(): saveThirdBattingTeamListener: onDownloadComplete(): " + jsonObj.optString("status","invalid"));
				try {
					// Any numeric status other than -1 counts as saved. A missing or non-numeric
					// status throws into the -2 branch.
					int status = jsonObj.getInt("status");
					if( status == -1 ) {
						// server response indicates problem at server side...
						Log.e(TAG, "SaveThirdBattingTeamInfoJob: start(): saveThirdBattingTeamListener: onDownloadComplete: Problem with result, status="+status);
						result = -1;
						return;
					}
					else {						
						// mark 3rdBattingTeamInfo as saved
						RenrotoDataSource ds = new RenrotoDataSource(mContext);
						// The saved flag is keyed by the match server id, not a local id.
						ds.updateThirdInningsBattingTeamSaved(mMatchServerId, true);
					}
				} catch (JSONException e) {
					Log.e(TAG,"SaveThirdBattingTeamInfoJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
					result = -2;
					return;
				}
				result = 1;
				return;
			}
		};

		// Three parameters: token, match server id and team server id, each sent as a string.
		List<NameValuePair> postParamsThirdBattingTeamData = new ArrayList<NameValuePair>(3);
		postParamsThirdBattingTeamData.add(new BasicNameValuePair("auth_token", authToken));
		postParamsThirdBattingTeamData.add(new BasicNameValuePair("match_server_id", ""+mMatchServerId));
		postParamsThirdBattingTeamData.add(new BasicNameValuePair("team_server_id", ""+mThirdBattingTeamServerId));
		
		DownloadJsonJob thirdBattingTeamSaveJob = new DownloadJsonJob("POST", Constants.URL_POST_SAVE_THIRD_BATTING_TEAM_INFO, postParamsThirdBattingTeamData, saveThirdBattingTeamListener, SaveThirdBattingTeamInfoJob.class.getSimpleName());
		thirdBattingTeamSaveJob.start();
		// Runs right after the request is started, whatever its outcome.
		mApplication.cancelToast();
		
		// Returns result as it stands here, 1 unless a listener callback has already overwritten
		// it.
		return result;
	}
}
