/*
 * Pushes a match's edited overs count to the server and, once the server accepts it, clears meta
 * flag 16 on the stored match. start() builds the POST parameters and hands them, with a listener,
 * to DownloadJsonJob. It then returns the shared result field, which the listener overwrites with
 * 1, -1, -2 or -4.
 */
package in.renroto.scorekeeper.service;

import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveMatchMetaChangesJob {

	private static final String TAG = "renroto";
	private Match mMatch;
	private Context mContext;
	private String mAuthToken;
	/**
	 * Shared between start() and the listener callbacks. It starts at 1, so a job that never
	 * posts, or whose callback has not run yet, reports success.
	 */
	int result = 1;
	
	public SaveMatchMetaChangesJob(Context context, String authToken, Match match) {
		mContext = context;
		mAuthToken = authToken;
		mMatch = match;
	}
	public synchronized int start(){
			
		// need to send edited match metaData changes to server.
		DownloadJsonJob.DownloadListenerInterface saveMetaListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SaveMatchMetaChangesJob: start(): saveMetaListener: exception: ", e);
				// Failures reported by DownloadJsonJob map to -4, kept apart from the server-side
				// -1 and the malformed-response -2.
				result = -4;
			}

			@Override
			public void onDownloadComplete(JSONObject jsonObj) {
				Log.d(TAG, "SaveMatchMetaChangesJob: start(): saveMetaListener: onDownloadComplete(): " + jsonObj.optString("status","invalid"));
				try {
					// getInt throws when status is missing or not numeric, which lands in the -2
					// branch. Any number other than -1 counts as accepted.
					int status = jsonObj.getInt("status");
					if( status == -1 ) {
						// server response indicates problem at server side...
						Log.e(TAG, "SaveMatchMetaChangesJob: start(): saveMetaListener: onDownloadComplete: Problem with result, status="+status);
						result = -1;
						return;
					}
					else {
						// reset META_CHANGE flag
						int newMetaFlags = Match.unsetMetaFlag(mMatch.getMetaFlags(), 16);
						
						//mark match as reset
						RenrotoDataSource ds = new RenrotoDataSource(mContext);
						// Only the stored row, looked up by match type and local id, gets the new
						// flags; mMatch itself is not changed here.
						ds.updateMatchMetaFlags(mMatch.getMatchType(), mMatch.getId(), newMetaFlags);
					}
				} catch (JSONException e) {
					Log.e(TAG,"SaveMatchMetaChangesJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
					result = -2;
					return;
				}
				result = 1;
				return;
			}
		};

		// Sized for the three parameters a type 0 match sends.
		List<NameValuePair> metaPostParams = new ArrayList<NameValuePair>(3);
		metaPostParams.add(new BasicNameValuePair("auth_token", mAuthToken));
		metaPostParams.add(new BasicNameValuePair("match_server_id", ""+mMatch.getServerId()));
		// meta changes are only sent for ODI matches
		if( mMatch.getMatchType() == 0 ) {
			// Only match type 0 is posted. For any other type no request is made and start()
			// returns result as it stands, 1 on a fresh job.
			metaPostParams.add(new BasicNameValuePair("overs", ""+mMatch.getNoOfOvers()));
			new DownloadJsonJob("POST", Constants.URL_POST_UPDATE_MATCH_META, metaPostParams, saveMetaListener, SaveMatchMetaChangesJob.class.getSimpleName()).start();
		}
		
		return result;
	}
}
