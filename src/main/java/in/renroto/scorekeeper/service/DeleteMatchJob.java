/*
 * Deletes one match: on the server and then in the local database when the match has a server id,
 * or only locally when it has none. start checks connectivity and, for server matches, the auth
 * token. It then either posts a delete request, whose listener records the outcome in result and
 * removes the local copy on success, or deletes locally at once. The delete type chooses between
 * removing the match with all its data and only detaching it from its tournament, and it is also
 * sent to the server.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.DownloadJsonJob.DownloadListenerInterface;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMatchJob {

	private static final String TAG = "renroto";
	
	/**
	 * Sent as delete_type and used to pick the local removal: 2 removes the match and its data, 1
	 * only its tournament link.
	 */
	public static final int TYPE_DELETE_MATCH_AND_ALL_DATA = 2;
	public static final int TYPE_REMOVE_MATCH_FROM_TOURNAMENT = 1;
	
	private Match mMatch;
	private RenrotoApplication mApplication;
	private String mAuthToken;
	private Context mContext;
	private int mDeleteType;
	
	/**
	 * c must be a Service or an Activity whose application is a RenrotoApplication; any other
	 * Context fails the cast.
	 */
	public DeleteMatchJob(Context c, Match m, int deleteType) {
		mContext = c;
		mMatch = m;
		mDeleteType = deleteType;
		if(c instanceof Service)
			mApplication = (RenrotoApplication) ((Service) c).getApplication();
		else
			mApplication = (RenrotoApplication) ((Activity) c).getApplication();
	}

	/*
	 * = 1 means the match was deleted from the device.
	 * -ve number means failure, 
	 * = -1 means network unavailable, user not logged in or server reported a problem
	 * = -2 means response appears incorrect
	 * = -4 means request error (catch all)
	 */
	private int result = -1;
	
	/**
	 * Returns -1 at once when offline or, for a server match, when there is no auth token;
	 * otherwise it returns result as set by then by deleteMatchFromDb or the download listener.
	 */
	public synchronized int start() {
		Log.d(TAG, "DeleteMatchJob: start(): " + mMatch);
		if(!mApplication.isNetConnected()) {
			Log.e(TAG, "DeleteMatchJob: start() not connected to net. Return");
			return -1;
		}
		
		if(mMatch.getServerId() != -1) {					// =-1 means this match is not on the server
			// don't do server delete if user not logged in
			mAuthToken = mApplication.getRenrotoAuthToken();
			if(mAuthToken == null || mAuthToken.equals("")) {
				Log.e(TAG, "DeleteMatchJob: start(): authToken is null, will not proceed to sync overs in match " + mMatch.getId() + " to server");
				return -1;
			}
			
			deleteMatchFromServer();
		}
		else
			deleteMatchFromDb();
		
		return result;
	}

	private void deleteMatchFromServer() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
		nvps.add(new BasicNameValuePair("auth_token", mAuthToken));
		nvps.add(new BasicNameValuePair("match_server_id", "" + mMatch.getServerId()));
		nvps.add(new BasicNameValuePair("match_type", "" + mMatch.getMatchType()));
		nvps.add(new BasicNameValuePair("delete_type", "" + mDeleteType));
		// tour_id is sent only when the match has a tournament server id other than -1.
		if(mMatch.getTournamentServerId() != -1)
			nvps.add(new BasicNameValuePair("tour_id", "" + mMatch.getTournamentServerId()));
		
		Log.d(TAG, "DeleteMatchJob: start(): delete: request delete match serverId: " + mMatch.getServerId());
		new DownloadJsonJob("POST", Constants.URL_POST_DELETE_MATCH, nvps, deleteMatchJobListener, DeleteMatchJob.class.getSimpleName()).start();
	}
	
	private void deleteMatchFromDb() {
		RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
		if(mDeleteType == TYPE_DELETE_MATCH_AND_ALL_DATA)
			dataSource.removeMatch(mMatch.getId());
		else if(mDeleteType == TYPE_REMOVE_MATCH_FROM_TOURNAMENT) {
			dataSource.removeMatchFromTournament(mMatch.getId());
		}
		result = 1;
	}
	
	private DownloadListenerInterface deleteMatchJobListener = new DownloadListenerInterface() {
		
		@Override
		public void onError(Exception e) {
			Log.e(TAG, "DeleteMatchJob: start(): deleteMatchJobListener: exception: ", e);
			e.printStackTrace();
			result = -4;
		}
		
		@Override
		public void onDownloadComplete(JSONObject object) {
			try {
				int status = object.getInt("status");
				// A status of -1 leaves the local match in place; any other status deletes it
				// locally.
				if(status == -1) {									// server responded, problem in user data
					Log.e(TAG, "DeleteMatchJob: start(): deleteMatchJobListener: onDownloadComplete: Problem with result, status=" 
							+ status);
					result = -1;
					return;
				}

				deleteMatchFromDb();
				
			} catch (JSONException e) {
				// Reached when the response lacks an integer status.
				Log.e(TAG, "DeleteMatchJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
				result = -2;
			} 
			
		}
	};
}
