/*
 * Uploads a locally stored new match to the server. start() locks per match id, skips cases that
 * should not sync, reloads the match from RenrotoDataSource and makes sure both teams, including
 * their players, are synced through SyncTeamJob before it POSTs the match fields. The response
 * listener records failures in the result field, and parseJsonAndUpdateMatch stores the returned
 * server id, broadcasts it and starts a follow-up notify request on a new thread.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncNewMatchJob {

	private static final String TAG = "renroto";
	private Match mMatch;
	private String mAuthToken;
	private Context mContext;
	/**
	 * Written only by the save listener: -1 for a status of -1, -2 for an error or an unreadable
	 * reply. It otherwise keeps its default 0.
	 */
	private int result;
	private boolean mUpdateSyncDirty;
	private RenrotoApplication mApplication;

	/**
	 * The context must be a Service or an Activity, because the application object is fetched
	 * through one of those two casts.
	 */
	public SyncNewMatchJob(Match match, String authToken, Context context, boolean updateSyncDirty) {
		mMatch = match;
		mContext = context;
		mAuthToken = authToken;
		if (mContext instanceof Service) {
			mApplication = (RenrotoApplication) ((Service) mContext).getApplication();
		} else {
			mApplication = (RenrotoApplication) ((Activity) mContext).getApplication();
		}
		mUpdateSyncDirty = updateSyncDirty;
	}

	public int start() {
		// Locking on the interned string, for example "SyncNewMatchJob_42" for match id 42, makes
		// jobs for the same match run one at a time across instances, while jobs for different
		// matches do not wait on each other.
		synchronized (("SyncNewMatchJob_" + mMatch.getId()).intern()) {
			Log.d(TAG, "SyncNewMatchJob: start(): " + mMatch + ", serverId: " + mMatch.getServerId());
			// Returns -1 when offline, and 1 (skipped) for a mock match or a type 0 match with
			// fewer than two overs.
			if (!(mApplication.isNetConnected())) {
				Log.e(TAG, "SyncNewMatchJob: start() not connected to net. Return");
				return -1;
			} else if (mMatch.getIsMock() == 1) {
				Log.d(TAG, "SyncNewMatchJob: start(): match is mock, will not sync to server");
				return 1;
			} else if (mMatch.getMatchType() == 0 && mMatch.getNoOfOvers() < 2) {
				Log.d(TAG, "SyncNewMatchJob: start(): noOfOvers < 2, will not sync to server");
				return 1;
			}

			RenrotoDataSource datasource = new RenrotoDataSource(mContext);

			// Reloads the stored match so the upload uses its stored teams and fields. Type 0
			// reads through getMatchWithId, any other type through getTestMatchWithId.
			if (mMatch.getMatchType() == 0) {
				mMatch = datasource.getMatchWithId(mMatch.getId());
			} else {
				mMatch = datasource.getTestMatchWithId(mMatch.getId());
			}

			Team teamA = mMatch.getTeamA();
			Team teamB = mMatch.getTeamB();

			if (teamA == null || teamB == null) {
				Log.e(TAG, "SyncNewMatchJob: teamA or teamB is null, cannot proceed to sync match");
				return -1;
			} else if (teamA.getIsMock() == 1 || teamB.getIsMock() == 1) {
				Log.d(TAG, "SyncNewMatchJob: start(): teamA ismock: " + teamA.getIsMock() + ", teamB isMock: "
						+ teamB.getIsMock() + ". Will not New match to server.");
				return 1;
			} else {
				// verify players are synced to server for team A
				verifyPlayerSyncAndAssertTeamDirty(teamA, datasource);

				// verify players are synced to server for team B
				verifyPlayerSyncAndAssertTeamDirty(teamB, datasource);

				// The player checks above run first because an unsynced player sets the team's
				// syncDirty to 1, which makes this check resend that team. Teams are synced before
				// the match because the request needs both team server ids. A team result of -7 is
				// passed up as -8 and any other negative result as -1, and in both cases the match
				// is not sent.
				if (teamA.getServerId() == -1 || teamA.getSyncDirty() == 1) {
					SyncTeamJob syncTeamJob = new SyncTeamJob(teamA, mAuthToken, mContext);
					int teamSyncResult = syncTeamJob.start();
					Log.d(TAG, "SyncNewMatchJob: start(): result of SynTeamJob: " + teamSyncResult);

					if (teamSyncResult >= 0) {
						Log.d(TAG, "SyncNewMatchJob: start(): TeamA ServerId=" + teamA.getServerId());
					} else {
						if (teamSyncResult == -7) {
							return -8;
						}
						return -1;
					}

				}
				if (teamB.getServerId() == -1 || teamB.getSyncDirty() == 1) {
					SyncTeamJob syncTeamJob = new SyncTeamJob(teamB, mAuthToken, mContext);
					int teamSyncResult = syncTeamJob.start();
					Log.d(TAG, "SyncNewMatchJob: start(): result of SynTeamJob: " + teamSyncResult);

					if (teamSyncResult >= 0) {
						Log.d(TAG, "SyncNewMatchJob: start(): TeamB ServerId=" + teamB.getServerId());
					} else {
						if (teamSyncResult == -7) {
							return -8;
						}
						return -1;
					}
				}
				// With both teams synced, the match's key in syncFailMatches, built as type_id
				// such as "0_42", is cleared.
				SharedPreferences prefs = mContext.getSharedPreferences("syncFailMatches", 0);
				prefs.edit().remove(mMatch.getMatchType()+"_"+mMatch.getId()).commit();

				// Comes after the team sync, so teams are still brought up to date even when the
				// match already has a server id.
				if (mMatch.getServerId() != -1) {
					Log.d(TAG, "SyncNewMatchJob: start(): match serverid is not -1, already synced: " + mMatch
							+ ". Return");
					return 1;
				}
				
				DownloadJsonJob.DownloadListenerInterface mSaveMatchListener = new DownloadJsonJob.DownloadListenerInterface() {
					@Override
					public void onError(Exception e) {
						Log.e(TAG, "SyncNewMatchJob: start(): mSaveMatchListener: exception: ", e);
						e.printStackTrace();
						result = -2;
					}

					@Override
					public void onDownloadComplete(JSONObject rootJSONObj) {
						Log.d(TAG,
								"SyncNewMatchJob: start(): mSaveMatchListener: onDownloadComplete(): "
										+ rootJSONObj.optString("status", "invalid"));
						try {
							int status = rootJSONObj.getInt("status");
							// Any status other than -1 counts as accepted, and result is left as
							// it was.
							if (status != -1) {
								parseJsonAndUpdateMatch(rootJSONObj);
							} else {
								Log.e(TAG, "SyncNewMatchJob: start(): mSaveMatchListener: onDownloadComplete: " +
										"Problem with result, status=" + status);
								result = -1;
							}
						} catch (JSONException e) {
							Log.e(TAG,
									"SyncNewMatchJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return",
									e);
							result = -2;
						}
					}

				};


				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>(8);
				nvp.add(new BasicNameValuePair("auth_token", mAuthToken));

				nvp.add(new BasicNameValuePair("teamAserver_id", teamA.getServerId() + ""));
				nvp.add(new BasicNameValuePair("teamBserver_id", teamB.getServerId() + ""));
				nvp.add(new BasicNameValuePair("venue", mMatch.getGroundName()));
				nvp.add(new BasicNameValuePair("city", mMatch.getLocationCity()));
				nvp.add(new BasicNameValuePair("state", mMatch.getLocationState()));
				nvp.add(new BasicNameValuePair("country", mMatch.getLocationCountry()));
				// The millisecond start time is formatted as month/day/year with 24-hour time in
				// the device's default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				Date date = new Date(mMatch.getStartTime());
				nvp.add(new BasicNameValuePair("time", formatter.format(date)));
				// Only limited-overs matches send an overs count and post to the new-match URL;
				// other types use the test-match URL.
				if (mMatch.getMatchType() == 0) {
					nvp.add(new BasicNameValuePair("overs", mMatch.getNoOfOvers() + ""));
				}
				nvp.add(new BasicNameValuePair("tournament_id", mMatch.getTournamentServerId() + ""));
				nvp.add(new BasicNameValuePair("tour_round", mMatch.getTournamentRound() + ""));

				if (mMatch.getMatchType() == 0) {
					DownloadJsonJob downloadJsonJob = new DownloadJsonJob("POST",
							Constants.URL_POST_SAVE_NEW_MATCH, nvp, mSaveMatchListener,
							SyncNewMatchJob.class.getSimpleName());
					downloadJsonJob.start();
				} else {
					DownloadJsonJob downloadJsonJob = new DownloadJsonJob("POST",
							Constants.URL_POST_SAVE_NEW_TEST_MATCH, nvp, mSaveMatchListener,
							SyncNewMatchJob.class.getSimpleName());
					downloadJsonJob.start();
				}

			}
			// The returned value is whatever the listener has written to result by this point, so
			// it reflects the server reply only if DownloadJsonJob.start() delivers the callback
			// before returning.
			mApplication.cancelToast();
			return result;
		}
	}

	/**
	 * Stops at the first player with server id -1 and then marks the team dirty both in memory and
	 * in the local store. An empty player list leaves the team unchanged.
	 */
	private void verifyPlayerSyncAndAssertTeamDirty(Team team, RenrotoDataSource datasource) {
		boolean dirtyPlayer = false;
		List<Player> players = team.getPlayersList();
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).getServerId() == -1) {
				dirtyPlayer = true;
				break;
			}
		}
		if (dirtyPlayer) {
			Log.d(TAG, "SyncNewMatchJob: verifyPlayerSyncAndAssertTeamDirty: marking team: " + team
					+ " as DIRTY_YES in db because of unsynced player");
			team.setSyncDirty(1);
			datasource.updateTeam(team);
		}
	}

	/**
	 * A server_id of -1 leaves the local row unchanged and sends no broadcast. The notify thread
	 * below starts only after a valid server_id was stored, never after a JSONException.
	 */
	private void parseJsonAndUpdateMatch(JSONObject rootJSONObj) {
		try {

			// A reply without a server_id key throws here and is caught below, so nothing is
			// stored and result stays unchanged.
			long serverId = rootJSONObj.getLong("server_id");
			if (serverId != -1) {
				RenrotoDataSource datasource = new RenrotoDataSource(mContext);
				datasource.open();
				// The stored syncDirty is 0 when the caller asked to update it and 1 otherwise.
				// The in-memory match is cleared to 0 only in the first case.
				long status = datasource.updateMatchSync(mMatch.getMatchType(), mMatch.getId(), serverId,
						mUpdateSyncDirty ? 0 : 1);
				datasource.close();
				Log.d(TAG, "SyncNewMatchIntentService: parseJsonAndUpdateMatch(): updateMatchSync status: " + status);

				mMatch.setServerId(serverId);
				if (mUpdateSyncDirty) {
					mMatch.setSyncDirty(0);
				}

				Intent intent = new Intent("action.matchServerIdUpdated");
				intent.putExtra("matchId", mMatch.getId());
				intent.putExtra("matchServerId", mMatch.getServerId());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

				//trigger notify match created on server side
				new Thread() {
					// Runs on its own thread, so this callback returns without waiting for the
					// notify request.
					public void run() {
						triggerNotifyMatchCreationOnServer();
					};
				}.start();
			}
		} catch (JSONException e) {
			Log.e(TAG, "SyncNewMatchIntentService: parseJsonAndUpdateMatch(): "
					+ "JSONException when parsing result of sync: ", e);
			e.printStackTrace();
		}
	}

	// once successful, server will mail users about the new match details
	private void triggerNotifyMatchCreationOnServer() {
		// Both callbacks are empty, so the outcome of the notify request is ignored.
		DownloadJsonJob.DownloadListenerInterface mSendMatchCreatedMailListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
			}

			@Override
			public void onDownloadComplete(JSONObject rootJSONObj) {
			}
		};
		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
		nvp.add(new BasicNameValuePair("auth_token", mAuthToken));
		nvp.add(new BasicNameValuePair("match_server_id", mMatch.getServerId() + ""));

		// For match types other than 0 the method sends nothing.
		if (mMatch.getMatchType() == 0) {
			DownloadJsonJob downloadJsonJob = new DownloadJsonJob("POST",
					Constants.URL_TRIGGER_MAIL_MATCH_CREATED, nvp, mSendMatchCreatedMailListener,
					SyncNewMatchIntentService.class.getSimpleName());
			downloadJsonJob.start();
		}
	}

}
