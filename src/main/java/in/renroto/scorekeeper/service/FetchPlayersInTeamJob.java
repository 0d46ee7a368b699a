/*
 * Downloads a team's players from the server, stores each one in the local database and rebuilds
 * the team's player list from them. The constructor opens a data source and builds the job's own
 * Team. start posts the request and returns that Team, and the download listener fills it through
 * parseAndUpdateTeamInCurrentMatch. A download error, a status of -1 or a parse failure sets the
 * held team to null.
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
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPlayersInTeamJob {

	private static final String TAG = "renroto";
	
	private Team mTeam;
	private RenrotoDataSource mDataSource;
	private Context mContext;
	
	final int PROGRESS_TEAM_FETCH_FAILED = 1;
	final int PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE = 2;
	
	/**
	 * Input: the team whose players we need to fetch
	 * pre: the team's server id should be valid
	 * 
	 */
	public FetchPlayersInTeamJob(Context c, Team team) {
		mContext = c;
		mDataSource = new RenrotoDataSource(c);
		// Opened once here and used for every addPlayer call during parsing.
		mDataSource.open();
		
		mTeam = new Team(team);
	}
	
	/**
	 * @return the team being filled with fetched players, or null if the team
	 * has no server id
	 */
	public Team start() {
		// Returns null before any request when the team has no server id (-1).
		if(mDataSource == null || mTeam.getServerId() == -1)
			return null;
		
		DownloadListenerInterface mTeamDownloadListener = new DownloadListenerInterface() {
			
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "FetchPlayersInTeamJob: mTeamDownloadListener: exception: ", e);
				mTeam = null;
			}
			

			@Override
			public void onDownloadComplete(JSONObject object) {
				try {
					int status = object.getInt("status");
					Log.d(TAG, "FetchPlayersInTeamJob: mTeamDownloadListener: onDownloadComplete! status: " + status);
					// Status -1 drops the team; any other status goes on to parsing.
					if(status == -1) { // server responded
						Log.e(TAG, "FetchPlayersInTeamJob: mTeamDownloadListener: onDownloadComplete: Problem with result, status=" 
								+ status);
						mTeam = null;
						return;
					}
					parseAndUpdateTeamInCurrentMatch(object);
					
				} catch (JSONException e) {
					Log.e(TAG, "FetchPlayersInTeamJob: mTeamDownloadListener: onDownloadComplete: JSONException", e);
					mTeam = null;
				}
			}
		};
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
		
		Activity activity = null;
		RenrotoApplication application = null;
		
		// The auth token comes from the RenrotoApplication of an Activity or Service context, so
		// mContext must be one of these two.
		if(mContext instanceof Activity) {
			activity = (Activity) mContext;
			application = (RenrotoApplication) activity.getApplication();
		}
		else if(mContext instanceof Service) {
			application = (RenrotoApplication) ((Service) mContext).getApplication();
		}
		
		nvps.add(new BasicNameValuePair("auth_token", application.getRenrotoAuthToken()));
		nvps.add(new BasicNameValuePair("team_server_id", "" + mTeam.getServerId()));
		
		Log.d(TAG, "FetchPlayersInTeamJob: fetching player in team: " + mTeam);
		new DownloadJsonJob("POST", Constants.URL_GET_ALL_TEAM_DATA, nvps, mTeamDownloadListener, FetchPlayersInTeamJob.class.getSimpleName()).start();
		
		return mTeam;
	}
	
	/*
	 * Replaces the team's players with the ones in the "players" array of the
	 * server response and stores each of them in the local database.
	 */
	void parseAndUpdateTeamInCurrentMatch(JSONObject object)  {
		// Cleared before parsing, so the team ends with exactly the server's players; a response
		// with 11 entries leaves 11 players.
		mTeam.clearPlayersList();
		
		try {
			JSONArray playersArr = object.getJSONArray("players");
			int teamSize = playersArr.length();
			Log.d(TAG, "parseAndUpdateTeamInCurrentMatch, teamsize is: " + teamSize);
			
			for (int i = 0; i < teamSize; i++) {
				JSONObject jsonPlayer = playersArr.getJSONObject(i);
				Player player = new Player(jsonPlayer.getString("first_name"),
											jsonPlayer.getString("last_name"));
				// Every field below is required: a missing or unconvertible key throws
				// JSONException, which nulls the team, but players added to the database in
				// earlier iterations stay stored.
				player.setServerId(jsonPlayer.getLong("server_id"));
				player.setFBId(jsonPlayer.getLong("fb_id"));
				player.setEmail(jsonPlayer.getString("email"));
				player.setPhoneNumber(jsonPlayer.getString("phone_number"));
				player.setNoOfMatches(jsonPlayer.getInt("matches"));
				player.setRunsTaken(jsonPlayer.getInt("runs_taken"));
				player.setWickets(jsonPlayer.getInt("wickets"));
				player.setUserId(Utils.getCurrentUserId(mContext));
				// isSelf is 1 only when this player's server id equals the self player's, for
				// example both 42; otherwise it is 0.
				player.setIsSelf(Utils.getSelfPlayer(mContext).getServerId() == player.getServerId() ? 1 : 0);
				player.setId(mDataSource.addPlayer(player));
				mTeam.addPlayer(player);
			}
			
			// Marked not dirty only after every player has been parsed and stored.
			mTeam.setSyncDirty(0);
			
		} catch (JSONException e) {
			Log.e(TAG, "FetchPlayersInTeamJob: JSONException when parsing retrieved team: ", e);
			mTeam = null;
		}
	}
}
