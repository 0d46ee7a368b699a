package in.renroto.scorekeeper.service;

import android.text.TextUtils;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.DownloadJsonJob.DownloadListenerInterface;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPlayerJob {

	private static final String TAG = "renroto";
	private long mServerId = -1;
	private RenrotoApplication mApplication;
	private Player player;
	
	public FetchPlayerJob(RenrotoApplication c, long serverId) {
		mApplication = c;
		mServerId = serverId;
	}

	/*
	 * get the player and add to local database, then return it back to the user.
	 */
	public Player start() {
		Log.d(TAG, "FetchPlayerJob: start()");
		// -1 marks a player that has no server copy, so there is nothing to fetch.
		if(mServerId == -1) {
			Log.e(TAG, "FetchPlayerJob: start() asked to fetch player with serverId -1. Return");
			return null;
		}
		
		// The cheap local checks run before any request is built, and each failure returns null.
		if(!mApplication.isNetConnected()) {
			Log.e(TAG, "FetchPlayerJob: start() not connected to net. Return");
			return null;
		}

		// if user not logged in to renroto, then we should not do anything
		if(TextUtils.isEmpty(mApplication.getRenrotoAuthToken())) {
			Log.e(TAG, "FetchPlayerJob: start(): authtoken is empty, return");
			return null;
		}
		
		DownloadListenerInterface fetchPlayerListener = new DownloadListenerInterface() {
			
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "FetchPlayerJob: start(): fetchPlayerListener: exception: ", e);
			}
			
			@Override
			public void onDownloadComplete(JSONObject object) {
				Log.d(TAG, "FetchPlayerJob: start(): fetchPlayerListener: onDownloadComplete(): " + object.optString("status", "invalid"));
				try {
					int status = object.getInt("status");
					if(status == -1) {									// server responded, problem with the request
						Log.e(TAG, "FetchPlayerJob: start(): fetchPlayerListener: onDownloadComplete: Problem with result, status=" 
								+ status);
						return;
					}
					// add the fetched player to the local database
					parseJson(object);
					
				} catch (JSONException e) {
					Log.e(TAG, "FetchPlayerJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
				}
			}
		};
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
		nvps.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		nvps.add(new BasicNameValuePair("server_id", "" + mServerId));
		new DownloadJsonJob("POST", Constants.URL_GET_PLAYER, nvps, fetchPlayerListener, FetchPlayerJob.class.getSimpleName()).start();
		
		// Holds the player set by parseJson if that has already run, otherwise null.
		return player;
	}
	
	/*
	 * Reads the first entry of the "players" array and stores it in the local database.
	 */
	private void parseJson(JSONObject object) {
		try {
			// Only the first entry is used; an empty array throws JSONException, so player stays
			// null.
			JSONObject jsonPlayer = object.getJSONArray("players").getJSONObject(0);
			
			// player is assigned before the remaining fields are read; optional fields that are
			// absent are skipped, but if a required one is missing it stays set but has no local id.
			player = new Player(jsonPlayer.getString("first_name"), jsonPlayer.getString("second_name"));
			player.setServerId(jsonPlayer.getLong("server_id"));
			if(!jsonPlayer.isNull("email")) player.setEmail(jsonPlayer.getString("email"));
			if(!jsonPlayer.isNull("phone_number")) player.setPhoneNumber(jsonPlayer.getString("phone_number"));
			if(!jsonPlayer.isNull("fb_id")) player.setFBId(jsonPlayer.getLong("fb_id"));
			
			RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);
			// The local row id returned by addPlayer becomes the player's id, separate from the
			// server id.
			player.setId(dataSource.addPlayer(player));
			
			Log.d(TAG, "FetchPlayerJob: parseJson: added Player: " + player + ", id=" + player.getId());
			
		} catch (JSONException e) {
			Log.e(TAG, "FetchPlayerJob: JSONException when parsing returned player:", e);
			
		}
	}
	
}
