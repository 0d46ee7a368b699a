package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** On calling the .start() method you can save a player for the app user and get a status back.
 * Once it successfully saves a new player, it gets the unique server id from the server, sets it
 * into the Player object, and updates the replica of the player in the local database.
 *
 */
public class SavePlayerJob {
	
	private static final String TAG = "renroto";
	String mAuthToken;
	private Context mContext;
	private Player mPlayer;
	private String mPassword;
	/**
	 * Outcome code set by the listener: 1 new player saved, 2 player already exists, -1 server
	 * status -1, -2 unparseable response, -4 request error. Stays -1 if the listener has not run
	 * when start() returns.
	 */
	private int result = -1;

	/**
	 * 
	 * @param context
	 * @param authToken : authToken for the authenticated user
	 * @param player : Player details
	 * @param password : password for the player account, if null, no password is sent
	 */
	public SavePlayerJob(Context context, String authToken, Player player, String password){
		mAuthToken  = authToken;
		mContext = context;
		mPlayer = player;
		mPassword = password;
	}
	
	public int start(){
		DownloadJsonJob.DownloadListenerInterface saveNewPlayerJobListener = new DownloadJsonJob.DownloadListenerInterface(){
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SavePlayerJob: start(): saveNewPlayerJob: exception: ", e);
				result = -4;
			}
			@Override
			public void onDownloadComplete(JSONObject json) {
				Log.d(TAG, "SavePlayerJob: start(): saveNewPlayerJob: onDownloadComplete(): " + json.optString("status", "invalid"));
				try {
					int status = json.getInt("status");
					if (status == -1){
						Log.e(TAG, "SavePlayerJob: start(): saveNewPlayerJob: onDownloadComplete: Problem with result, status=" + status);
						result = -1;
						return;
					}else{
						// A missing "existing" or "server_id" key throws, giving -2, and the local
						// database is not updated.
						if (json.getInt("existing") == 1){
							result = 2;
						}else{
							// Only a newly created player gets its server id set. An existing one
							// is written back with its id unchanged.
							mPlayer.setServerId(json.getLong("server_id"));
							result = 1;
						}
						
						// update the server_id in the database
						RenrotoDataSource db = new RenrotoDataSource(mContext);
						db.updatePlayerById(mPlayer);
					}

				} catch (JSONException e) {
					Log.e(TAG, "SavePlayerJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
					result = -2;
					return;
				}
			}
		};
		List<NameValuePair>params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth_token", mAuthToken));
		params.add(new BasicNameValuePair("first_name", mPlayer.getFirstName()));
		params.add(new BasicNameValuePair("last_name", mPlayer.getSecondName()));
		params.add(new BasicNameValuePair("email", mPlayer.getEmail()));
		params.add(new BasicNameValuePair("phone_number", mPlayer.getPhoneNumber()));
		params.add(new BasicNameValuePair("fb_id", ""+mPlayer.getFBId()));
		
		// A null password leaves the parameter out entirely.
		if (mPassword != null){
			params.add(new BasicNameValuePair("password", ""+mPassword));
		}

		new DownloadJsonJob("POST", Constants.URL_SAVE_NEW_PLAYER, 
				params, saveNewPlayerJobListener, SavePlayerJob.class.getSimpleName()).start();
		return result;
	}
}
