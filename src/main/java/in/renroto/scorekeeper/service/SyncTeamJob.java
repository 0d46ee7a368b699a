package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes one local team to the server. A team without a server id is created there, and then all
 * its players are posted. A team that has one is compared with the server copy, and only the
 * removed and added players are posted.
 */
public class SyncTeamJob {
	
	private static final String TAG = "renroto";
	
	private Team mTeam;
	private Context mContext;
	private String mAuthToken;
	private int result;
	private RenrotoApplication mApplication;
	
	private static final int MODE_NEW_TEAM = 1;
	private static final int MODE_UPDATE_TEAM = 2;
	private int mMode;
	
	private boolean syncNewPlayersComplete = false;
	private boolean syncRemovedPlayersComplete = false;
	private boolean markTeamSyncDirty = false;
	
	public SyncTeamJob(Team teamToSync, String authToken, Context context) {
		mTeam = teamToSync;
		mContext = context;
		mAuthToken = authToken;
		
		// The application is taken only from a Service or Activity context. For any other context
		// mApplication stays null, and start() cannot check the network.
		if(mContext instanceof Service) {
			mApplication = (RenrotoApplication) ((Service)mContext).getApplication();
		} else if(mContext instanceof Activity) {
			mApplication = (RenrotoApplication) ((Activity)mContext).getApplication();
		}
		
	}

	/**
	 * Returns whatever code the listeners have written to result by the time control gets back
	 * here. The field starts at 0 if nothing has written it yet.
	 */
	public synchronized int /**
	 * Returns:
	 * 
	 * 1 - success (and team is synced to server) or team is mock<br>
	 * -1 - network is down, fetching the team from server failed, or server returned status -1 for players<br>
	 * -2 - JSON error<br>
	 * -4 - got some error from server<br>
	 * -6 - synced but failed to write the updated team into the local db<br>
	 * -7 - server returned status -1 when saving the new team<br>
	 */
	start() {
		Log.d(TAG, "SyncTeamJob: start()");
		
		// Mock teams report success without touching the network or the database.
		if (mTeam.getIsMock() == 1) {
			Log.e(TAG, "SyncOverJob: start() team is mock. Will not sync to server");
			return 1;
		}
		
		if(!mApplication.isNetConnected()) {
			Log.e(TAG, "SyncOverJob: start() not connected to net. Return");
			return -1;
		}
		
		long id = mTeam.getServerId();
		// A server id of -1 marks a team the server has never seen.
		if (id == -1L) {
			// new team
			Log.e(TAG, "SyncTeamJob: start(): started in MODE_NEW_TEAM");
			mMode = MODE_NEW_TEAM;
			
			DownloadJsonJob.DownloadListenerInterface mSaveTeamListener = new DownloadJsonJob.DownloadListenerInterface() {
				
				@Override
				public void onError(Exception e) {
					Log.e(TAG, "SyncTeamJob: start(): mSaveTeamListener: exception: ", e);
					e.printStackTrace();
					result = -4;
				}
				
				@Override
				public void onDownloadComplete(JSONObject jobj) {
					Log.d(TAG, "SyncTeamJob: start(): mSaveTeamListener: onDownloadComplete(): " + jobj.optString("status", "invalid"));
					
					// handle new team
					// update local db with id of team in server
					int status;
					try {
						//handle some error status code and take correct action
						status = jobj.getInt("status");
						// Status -1 from the team save is reported as -7, to keep it apart from
						// the -1 used for a missing network.
						if(status == -1) {
							Log.e(TAG, "SyncTeamJob: start(): mSaveTeamListener: onDownloadComplete: Problem with result, status=" + status);
							result = -7;
							return;
						}
						
						parseJsonAndUpdateTeam(jobj);
						
					} catch (JSONException e) {
						Log.e(TAG, "SyncTeamJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return");
						result = -2;
						return;
					}
					
				}
			};

			List<NameValuePair> params = new ArrayList<NameValuePair>(8);
			params.add(new BasicNameValuePair("auth_token", mAuthToken));
			params.add(new BasicNameValuePair("name", mTeam.getTeamName()));
			params.add(new BasicNameValuePair("homeGround", mTeam.getHomeGround()));
			params.add(new BasicNameValuePair("location", mTeam.getLocation()));
			params.add(new BasicNameValuePair("typeOfTeam", mTeam.getTypeOfTeam()));
			params.add(new BasicNameValuePair("state", mTeam.getState()));
			params.add(new BasicNameValuePair("country", mTeam.getCountry()));

			DownloadJsonJob mDownloadJsonJob = new DownloadJsonJob("POST", Constants.URL_POST_SAVE_NEW_TEAM, params, mSaveTeamListener, SyncTeamJob.class.getSimpleName());
			mDownloadJsonJob.start();
			
		} else {
			// team already has server team id. Check if players in either list,
			// not present in other - update server for those players.
			
			mMode = MODE_UPDATE_TEAM;
			Log.d(TAG, "SyncTeamJob: start(): started in MODE_UPDATE_TEAM");
			
			FetchPlayersInTeamJob mFetchPlayersInTeamJob = new FetchPlayersInTeamJob(mContext, mTeam);
			Team originalTeam = mFetchPlayersInTeamJob.start(); // blocking, returns the team
			if(originalTeam == null) {
				Log.d(TAG, "SyncTeamJob: tried fetching team: " + mTeam + " from server, failed. Cannot proceed to sync to server.");
				result = -1;
				return result;
			}
			
			// Removed players are handled before added ones. When nothing was added, the
			// checkAndUpdateDb() call below then already sees the removal flag. A side with
			// nothing to send marks itself complete at once.
			List<Player> removedPlayers = Team.getRemovedPlayers(mTeam, originalTeam);
			if(removedPlayers.size() > 0) {
				markTeamSyncDirty = true;
				syncRemovedPlayersToServer(removedPlayers);
			} else {
				syncRemovedPlayersComplete = true;
			}
			
			List<Player> addedPlayers = Team.getAddedPlayers(mTeam, originalTeam);
			if(addedPlayers.size() > 0) {
				markTeamSyncDirty = true;
				syncAddedPlayersToServer(addedPlayers);
			} else {
				syncNewPlayersComplete = true;
				// This call does nothing while the removal post has not completed.
				checkAndUpdateDb();
			}
			
			// Any posted player change that did not fully sync flags the team row as needing sync.
			// The row is keyed by the fetched team's id.
			if(markTeamSyncDirty && result != 1) {
				RenrotoDataSource src = new RenrotoDataSource(mContext);
				src.open();
				src.markSyncDirty("teams", originalTeam.getId(), 1);
				src.close();
			}
		}
		
		return result;
	}

	/**
	 * Stores the new server id and the owner locally, then posts every player as added. A
	 * server_id of -1 leaves both the team and result unchanged.
	 */
	private void parseJsonAndUpdateTeam(JSONObject jObj) {
		Log.e(TAG, "SyncTeamJob: parseJsonAndUpdateTeam()");
		
		try {
			long server_id = jObj.getLong("server_id");
			
			if (server_id != -1) {
				RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
				dataSource.open();

				// everything is fine. Update local db with server_id of this team
				mTeam.setServerId(server_id);
				mTeam.setOwnerServerId(Utils.getSelfPlayer(mContext).getServerId());
				
				// if there are no players in this team, mark sync complete = true.
				if(mTeam.getPlayersList().size() == 0) {
					// With no players there is nothing left to post, so the team already counts as
					// fully synced.
					mTeam.setSyncDirty(0);
				}
				
				long retVal = dataSource.updateTeam(mTeam);
				dataSource.close();

				// A return of -1 means the local write failed, and the players are then not
				// posted. A new team has nothing to remove, so only the additions remain.
				if (retVal != -1) {
					syncRemovedPlayersComplete = true;
					syncAddedPlayersToServer(mTeam.getPlayersList());
				}
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "SyncTeamJob: parseJsonAndUpdateTeam(): JSONException when parsing result of sync: " + e);
			e.printStackTrace();
			result = -2;
		}
	}
	
	private void syncRemovedPlayersToServer(List<Player> removedPlayers) {
		Log.e(TAG, "SyncTeamJob: syncRemovedPlayersToServer()");
		
		DownloadJsonJob.DownloadListenerInterface mRemovePlayersListener = new DownloadJsonJob.DownloadListenerInterface() {
			
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SyncTeamJob: syncRemovedPlayersToServer(): mRemovePlayersListener: exception: " + e);
				e.printStackTrace();
				result = -4;
			}
			
			@Override
			public void onDownloadComplete(JSONObject jobj) {
				Log.d(TAG, "SyncTeamJob: syncRemovedPlayersToServer(): mRemovePlayersListener: onDownloadComplete(): " + jobj.optString("status", "invalid"));
				
				int status;
				try {
					//handle some error status code and take correct action
					status = jobj.getInt("status");
					if(status == -1) {
						Log.e(TAG, "SyncTeamJob: syncRemovedPlayersToServer(): mRemovePlayersListener: onDownloadComplete: Problem with result, status=" + status);
						result = -1;
						return;
					}
						
					parseJsonAndUpdateRemovedPlayers(jobj);
				} catch (JSONException e) {
					Log.e(TAG, "SyncTeamJob: syncAddedPlayersToServer(): JSONException when parsing status.");
					e.printStackTrace();
					result = -2;
				}
			}
		};

		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray players = new JSONArray();
			// Players the server never knew (server id -1) are left out of the array, but "size"
			// below still counts them. For example, 3 removed players with 1 unsynced give size 3
			// and 2 array entries.
			for(Player p: removedPlayers) {
				long playerServerId = p.getServerId();
				if(playerServerId == -1L) // if player is not yet synced, just skip him
					continue;
				
				JSONObject j = new JSONObject();
				j.put("server_id", playerServerId);
				players.put(j);
			}
			
			jsonObject.put("server_id", mTeam.getServerId());
			jsonObject.put("size", removedPlayers.size());
			jsonObject.put("players", players);
		} catch (JSONException e) {
			Log.e(TAG, "SyncTeamJob: syncRemovedPlayersToServer(): JSONException: " + e);
			e.printStackTrace();
			result = -2;
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("auth_token", mAuthToken));
		params.add(new BasicNameValuePair("json", jsonObject.toString()));
		
		Log.d(TAG, "SyncTeamJob: syncRemovedPlayersToServer(): posting jsonObject: " + jsonObject.toString());

		DownloadJsonJob mDownloadJsonJob = new DownloadJsonJob("POST", Constants.URL_POST_REMOVE_PLAYERS_FROM_TEAM, params, mRemovePlayersListener, SyncTeamJob.class.getSimpleName());
		mDownloadJsonJob.start();

	}

	/**
	 * Posts the given players as members of the team. Status -1 maps to -1, a bad response to -2
	 * and a transport error to -4.
	 */
	private void syncAddedPlayersToServer(final List<Player> newPlayers) {
		Log.e(TAG, "SyncTeamJob: syncAddedPlayersToServer()");
		
		DownloadJsonJob.DownloadListenerInterface mSavePlayersListener = new DownloadJsonJob.DownloadListenerInterface() {
			
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SyncTeamJob: syncAddedPlayersToServer(): mSavePlayersListener: exception: " + e);
				e.printStackTrace();
				result = -4;
			}
			
			@Override
			public void onDownloadComplete(JSONObject jobj) {
				Log.d(TAG, "SyncTeamJob: syncAddedPlayersToServer(): mSavePlayersListener: onDownloadComplete(): " + jobj.optString("status", "invalid"));
				
				int status;
				try {
					status = jobj.getInt("status");
					//handle some error status code and take correct action
					if(status == -1) {
						Log.e(TAG, "SyncTeamJob: syncAddedPlayersToServer(): mSavePlayersListener: onDownloadComplete: Problem with result, status=" + status);
						result = -1;
						return;
					}
					
					// Ids are stored before the mail trigger. A response lacking "json" therefore
					// sets -2 after the local writes and checkAndUpdateDb() have already run.
					parseJsonAndUpdateAddedPlayers(jobj, newPlayers);
					
					// send the response json obj to server to trigger emails being sent
					Intent i = new Intent(mApplication, TriggerPlayerAddedMailsIntentService.class);
					i.putExtra("json", jobj.getJSONObject("json").toString());
					mApplication.startService(i);
					
				} catch (JSONException e) {
					Log.e(TAG, "SyncTeamJob: syncAddedPlayersToServer(): JSONException when parsing status.");
					e.printStackTrace();
					result = -2;
				}
			}
		};

		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray players = new JSONArray();
			for(Player p: newPlayers) {
				JSONObject j = new JSONObject();
				long serverId = p.getServerId();
				
				j.put("server_id", serverId);
				// Type 1 marks a player with no server id; name and contact fields go with it.
				// Type 0 sends only server_id and fb_id.
				j.put("type", (serverId == -1 ? 1 : 0));
				
				j.put("fb_id", p.getFBId());
				if(serverId == -1) { // some non fb user
					j.put("first_name", p.getFirstName());
					j.put("second_name", p.getSecondName());
					j.put("last_name", p.getSecondName());
					j.put("email", p.getEmail());
					j.put("phone_number", p.getPhoneNumber());
				}
				players.put(j);
			}
			
			jsonObject.put("server_id", mTeam.getServerId());
			jsonObject.put("size", newPlayers.size());
			jsonObject.put("players", players);
		} catch (JSONException e) {
			Log.e(TAG, "SyncTeamJob: syncAddedPlayersToServer(): JSONException: " + e);
			e.printStackTrace();
			result = -2;
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("auth_token", mAuthToken));
		params.add(new BasicNameValuePair("json", jsonObject.toString()));
		
		Log.d(TAG, "SyncTeamJob: syncAddedPlayersToServer(): posting jsonObject: " + jsonObject.toString());

		DownloadJsonJob mDownloadJsonJob = new DownloadJsonJob("POST", Constants.URL_POST_ADD_PLAYERS_TO_TEAM, params, mSavePlayersListener, SyncTeamJob.class.getSimpleName());
		mDownloadJsonJob.start();

	}
	
	private void parseJsonAndUpdateRemovedPlayers(JSONObject jobj) {
		Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateRemovedPlayers(): response jobj is: " + jobj.toString());
		
		// for removed players nothing else for now to do
		syncRemovedPlayersComplete = true;
		checkAndUpdateDb();
	}

	/**
	 * Assigns returned server ids to players by position: the i-th id goes to the i-th player
	 * sent. The server must return no more ids than players were sent, or get(i) throws.
	 */
	private void parseJsonAndUpdateAddedPlayers(JSONObject jObj, List<Player> newPlayers) {
		Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateAddedPlayers(): response jobj is: " + jObj.toString());
		
		String serverIds = null;
		try {
			serverIds = jObj.getString("server_ids");
		} catch (JSONException e) {
			Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateAddedPlayers(): JSONException when parsing player server ids. Fail.");
			e.printStackTrace();
			result = -2;
			return;
		}
		
		// server ids of the added players, in the order the players were sent
		serverIds = serverIds.replaceAll("[\\[\\]\"]","");
		Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateAddedPlayers(): after removing brackets: " + serverIds);
		StringTokenizer st = new StringTokenizer(serverIds, ",");
		
		int numberOfServerIds = st.countTokens();
		Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateAddedPlayers(): no of serverids returned: " + numberOfServerIds);
		Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateAddedPlayers(): no of players in team: " + newPlayers.size());
		
		RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
		dataSource.open();
		
		for(int i = 0; i < numberOfServerIds; i++) {
			int serverId = Integer.parseInt(st.nextToken().toString());
			Player p = newPlayers.get(i);
			
			// Players that already had a server id keep it; only entries still at -1 are written
			// back.
			if(p.getServerId() == -1L) {
				// need to update, cos server_id is default
				Log.d(TAG, "SyncTeamJob: parseJsonAndUpdateAddedPlayers(): updating player in db: " + p);
				p.setServerId(serverId);
				dataSource.updatePlayerById(p);
			}
		}
		
		dataSource.close();
		
		syncNewPlayersComplete = true;
		checkAndUpdateDb();
	}

	/**
	 * Each completed branch calls this method. Only the call that finds both flags set writes the
	 * team with syncDirty 0. It sets result to 1, or to -6 if the write failed. It works the same
	 * in both modes.
	 */
	private void checkAndUpdateDb() {
		Log.d(TAG, "SyncTeamJob: checkAndUpdateDb(): syncNewPlayersComplete:" + syncNewPlayersComplete + 
				", syncRemovedPlayersComplete:" + syncRemovedPlayersComplete);
		
		if(mMode == MODE_NEW_TEAM || mMode == MODE_UPDATE_TEAM) {
			if (!syncNewPlayersComplete
					|| !syncRemovedPlayersComplete) {
				return;
			}
			
			Log.d(TAG, "SyncTeamJob: actually updating team...");
			Log.d(TAG, "SyncTeamJob: checkAndUpdateDb(): updating team: " + mTeam.getTeamName() + ", players: " + mTeam.getPlayersList());
			
			// got the updated team. so update local db.
			RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
			dataSource.open();
			
			// since all the players (add and/or remove were successfully sync'd) we can mark sync dirty as 0
			mTeam.setSyncDirty(0);
			
			long retVal = dataSource.updateTeam(mTeam);
			dataSource.close();
			
			if(retVal == -1) {
				result = -6;
			} else  {
				result = 1;
			}
		}
	}
}
