/*
 * Keeps every piece of scoring data in one SQLite database reached through the application's
 * DBManager: matches and test matches, teams, players, overs, balls and their meta rows,
 * summaries, extras, rules and officials. Limited-overs and test data sit in parallel tables,
 * picked by a type or mode argument where 0 means matches, overs and balls and most other values
 * the test_ tables. During play persistNewOver and persistBallInfo add rows, updateOverInfo keeps
 * over totals current, and resetMatchToBall cuts a match back to a ball and rebuilds the innings
 * through recalculateMatchStats. Sync state lives in syncDirty columns that getDirtyMatches,
 * getDirtyOversIdsForMatch and getOverInfo read and that updateMatchSync and updateBallsSynced
 * clear.
 */
package in.renroto.scorekeeper;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.utils.DBConstants;
import in.renroto.scorekeeper.utils.Utils;
import java.util.List;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import in.renroto.scorekeeper.enums.OutHow;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.SparseIntArray;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.OverInfo;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.SyncSetting;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.HashSet;
import java.util.Set;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Summary;
import java.util.HashMap;
import in.renroto.scorekeeper.classes.Partnership;
import in.renroto.scorekeeper.classes.Tournament;
import android.database.SQLException;
import in.renroto.scorekeeper.classes.DLRule;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;

public class RenrotoDataSource implements DBConstants {

	private final static String TAG = "renroto";
	/**
	 * Modes for updateTeamInternal. LOCAL_ID finds the row by _id and also overwrites its
	 * server_id from the object; SERVER_ID finds it by server_id and leaves that column alone.
	 */
	private static final int UPDATE_MATCHING_LOCAL_ID = 2;
	private static final int UPDATE_MATCHING_SERVER_ID = 1;
	/**
	 * The writable database taken once in the constructor; almost every method reads and writes
	 * through it, while a few ball readers query mDBManager.getReadableDatabase() instead.
	 */
	private SQLiteDatabase db;

	private DBManager mDBManager;
	/**
	 * Used to resolve the current user id through Utils and to reach the default shared
	 * preferences in getSelfPlayer.
	 */
	private Context mContext;

	/**
	 * The DBManager is reached through RenrotoApplication, whether the context is an Activity, a
	 * Service or the application itself.
	 */
	public RenrotoDataSource(Context context) {
		mContext = context;

		// Each branch casts its application to RenrotoApplication, so the application class must
		// be that type; a context of any other kind leaves mDBManager unset.
		if (mContext instanceof Activity) {
			mDBManager = ((RenrotoApplication) ((Activity) mContext)
					.getApplication()).getDataManager();
		} else if (mContext instanceof Service) {
			mDBManager = ((RenrotoApplication) ((Service) mContext)
					.getApplication()).getDataManager();
		} else if (mContext instanceof RenrotoApplication) {
			mDBManager = ((RenrotoApplication) mContext).getDataManager();
		}
		// The same handle serves this object for its whole life; close and open at the end of the
		// class do nothing to it.
		db = mDBManager.getWritableDatabase();
	}

	/**
	 * Starts a transaction on the shared handle. Pair each call with exactly one
	 * endTransactionSuccesfully, because Android nests these transactions and commits only when
	 * the outermost one ends.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	/**
	 * Marks the transaction successful and ends it in one call; no public method here ends a
	 * transaction as failed.
	 */
	public void endTransactionSuccesfully() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The selection is raw SQL and takes no arguments; a null selection removes every row of the
	 * table. Returns the number of rows deleted, or -1 when the handle is closed.
	 */
	public int delete(String table, String selection) {
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: delete() db is not open, return -1");
			return -1;
		}
		return db.delete(table, selection, null);
	}

	/**
	 * Stores a real (non-mock) match under the same rules as the two-argument form.
	 */
	public long addMatch(Match match) {
		return addMatch(match, 0);
	}

	/**
	 * Inserts a limited-overs match and links it to a user through match_user. A match whose
	 * server id is already stored is not inserted again: the existing row only gains a link for
	 * the current user when it has none, and -1 comes back. Teams are resolved or created first so
	 * the row can hold their local ids. Synchronized so two threads on this object cannot both
	 * pass the server-id check and insert the same match.
	 */
	public synchronized long addMatch(Match match, int isMock) {
		long id = -1;

		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: addMatch() db is not open, return -1");
			return id;
		}

		int syncDirty = match.getSyncDirty();
		long serverId = match.getServerId();
		// A server id of -1 marks a match that has not reached the server, so only uploaded
		// matches are checked for duplicates.
		if (serverId != -1) {
			id = getIdOfFirstEntry("matches", "server_id="
					+ serverId, null);
		}

		if (id != -1) {
			Log.e(TAG, "Match with same serverId already exists, not adding. return -1");
			long uid = Utils.getCurrentUserId(mContext);
			long exists = getIdOfFirstEntry("match_user", "match_id"
					+ "=" + id + " and " + "type" + "="
					+ 0 + " and " + "uid" + "=" + uid, null);

			// exists holds the _id of this user's type-0 link row to the match, or -1 when there
			// is none yet.
			if (exists == -1) {
				// This user doesn't have a relation to this match
				ContentValues values = new ContentValues(3);
				values.put("match_id", id);
				values.put("type", 0);
				values.put("uid", uid);
				db.insert("match_user", null, values);
				Log.d(TAG,
						"CDS: addMatch(): added entry in "
								+ "match_user");
			}
			return -1;
		}

		long teamAId = -1, teamBId = -1;
		ContentValues values = new ContentValues(47);

		if (match.getTeamAServerId() != -1) {
			values.put("teamA_serverId", match.getTeamAServerId());
		}
		// Team A is resolved in three ways: an object with a local id is used as is; an object
		// without one is stored through addTeam, which returns the existing row for a known server
		// id; with no object but a server id, the stored team with that id is used or a bare team
		// (name, ids, syncDirty 0) is created. With neither, teamAId stays -1.
		if (match.getTeamA() != null) {
			teamAId = match.getTeamA().getId();
			if (teamAId == -1) {
				// Locally still does not have teamA
				teamAId = addTeam(match.getTeamA());
			}
		} else {
			// Team A not available locally
			if (match.getTeamAServerId() != -1) {
				Team existingTeamA = getTeamWithServerId(match.getTeamAServerId());
				if (existingTeamA != null) {
					// Already existing teamA on device
					teamAId = existingTeamA.getId();
				} else {
					// New team being added
					Team teamA = new Team.Builder()
							.setTeamName(match.getTeamAName())
							.setServerId(match.getTeamAServerId())
							.setCaptainServerId(match.getTeamACaptainServerId())
							.setOwnerServerId(match.getTeamAOwnerServerId())
							.setSyncDirty(0).build();
					teamAId = addTeam(teamA);
					// The new team and its id are written back so the caller's Match refers to the
					// stored row.
					teamA.setId(teamAId);
					match.setTeamA(teamA);
				}
			}
		}
		values.put("teamA", teamAId);

		if (match.getTeamBServerId() != -1) {
			values.put("teamB_serverId", match.getTeamBServerId());
		}
		// Team B follows the same three cases as team A.
		if (match.getTeamB() != null) {
			teamBId = match.getTeamB().getId();
			if (teamBId == -1) {
				// Locally still does not have teamB
				teamBId = addTeam(match.getTeamB());
			}
		} else {
			// Team B not available locally
			if (match.getTeamBServerId() != -1) {
				Team existingTeamB = getTeamWithServerId(match.getTeamBServerId());
				if (existingTeamB != null) {
					// Already existing teamB on device
					teamBId = existingTeamB.getId();
				} else {
					// New team being added
					Team teamB = new Team.Builder()
							.setTeamName(match.getTeamBName())
							.setServerId(match.getTeamBServerId())
							.setCaptainServerId(match.getTeamBCaptainServerId())
							.setOwnerServerId(match.getTeamBOwnerServerId())
							.setSyncDirty(0).build();
					teamBId = addTeam(teamB);
					teamB.setId(teamBId);
					match.setTeamB(teamB);
				}
			}
		}

		values.put("teamB", teamBId);
		// server_id may be -1 for a match created on the device; updateMatchSync fills it after
		// upload.
		values.put("server_id", serverId);
		values.put("ground", match.getGroundName());
		values.put("time", match.getStartTime());
		values.put("overs", match.getNoOfOvers());
		values.put("teamAName", match.getTeamAName());

		values.put("teamA_serverId", match.getTeamAServerId());
		values.put("teamA_owner_serverId",
				match.getTeamAOwnerServerId());
		values.put("teamA_captain_serverId",
				match.getTeamACaptainServerId());

		values.put("teamBName", match.getTeamBName());
		values.put("teamB_serverId", match.getTeamBServerId());
		values.put("teamB_owner_serverId",
				match.getTeamBOwnerServerId());
		values.put("teamB_captain_serverId",
				match.getTeamBCaptainServerId());

		values.put("tournamentOrganizer_serverId",
				match.getTournamentOrganizerServerId());

		values.put("tossWonBy", match.getTossWonBy());
		values.put("choseTo", match.getTossWinTeamChoseTo());
		values.put("wonby", match.getMatchWonBy());
		values.put("status", MatchStatus.toInt(match.getMatchStatus()));
		values.put("result", MatchResult.toInt(match.getMatchResult()));
		values.put("score_firstinnings", match.getFirstInningsScore());
		values.put("score_secondinnings", match.getSecondInningsScore());
		values.put("wickets_firstinnings", match.getFirstInningsWickets());
		values.put("wickets_secondinnings", match.getSecondInningsWickets());
		values.put("overscomplete_firstinnings",
				match.getFirstInningsCompleteOvers());
		values.put("overscomplete_secondinnings",
				match.getSecondInningsCompleteOvers());
		values.put("ballscomplete_firstinnings",
				match.getFirstInningsCompleteBalls());
		values.put("ballscomplete_secondinnings",
				match.getSecondInningsCompleteBalls());

		values.put("extras_firstinnings", match.getFirstInningsExtras());
		values.put("extras_secondinnings", match.getSecondInningsExtras());
		values.put("syncDirty", syncDirty);
		values.put("isMock", isMock);
		// Boolean fields are stored as 1 or 0, which the isFollow filters elsewhere compare
		// against.
		values.put("started_locally", match.getIsStartedLocally() ? 1 : 0);
		values.put("isFollow", match.getIsFollow() ? 1 : 0);
		values.put("tournament_serverId", match.getTournamentServerId());
		values.put("loc_location", match.getLocationCity());
		values.put("loc_state", match.getLocationState());
		values.put("loc_country", match.getLocationCountry());
		values.put("metaFlags", match.getMetaFlags());
		values.put("primaryScorerServerId", match.getPrimaryScorerServerId());
		values.put("secondaryScorerServerId", match.getSecondaryScorerServerId());

		values.put("lastUpdated", match.getLastUpdated());
		// Both completion reasons must be non-null, since toInt is called on them directly.
		values.put("innings1CompleteReason",
				match.getInnings1CompleteReason().toInt());
		values.put("innings2CompleteReason",
				match.getInnings2CompleteReason().toInt());
		values.put("tour_round", match.getTournamentRound());

		// teams added, now add match
		id = db.insert("matches", null, values);

		values.clear();
		// make an entry in match_user
		values.put("match_id", id);
		values.put("type", 0);
		// The Boolean is stored as 1 or 0, matching the isFollowing=1 and isFollowing=0 filters
		// used when listing matches.
		values.put("isFollowing", match.getIsFollow());
		values.put("uid", isMock == 1 ? 0L
				: Utils.getCurrentUserId(mContext));
		db.insert("match_user", null, values);

		return id;
	}

	/**
	 * Finds the stored row with the same server id as match, in test_matches when its type is not
	 * 0, and builds a Match from it through fillAllMatchDetails. Only the first row is read; null
	 * when none exists or the handle is closed.
	 */
	public Match getExistingMatch(Match match) {
		Cursor c;
		Match m = null;
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: getExistingMatch() db is not open, return null");
			return m;
		}
		String table = "matches";
		if (match.getMatchType() != 0) {
			table = "test_matches";
		}
		c = db.query(table, null, "server_id" + "="
				+ match.getServerId(), null, null, null, null);
		if (c.moveToFirst()) {
			Match.Builder builder = new Match.Builder();
			fillAllMatchDetails(c, builder);
			m = builder.build();
		}
		c.close();
		return m;
	}
	
	/**
	 * Local _id of the stored match carrying this match's server id, or -1 when there is none; the
	 * table follows the match type as in getExistingMatch.
	 */
	public long getIdOfExistingMatch(Match match) {
		long id = -1;
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: getIdOfExistingMatch() db is not open, return -1");
			return id;
		}
		String table = "matches";
		if (match.getMatchType() != 0) {
			table = "test_matches";
		}
		id = getIdOfFirstEntry(table, "server_id" + "=" + match.getServerId(), null);
		return id;
	}

	/**
	 * Stores a real team with priority 2; getTeamList sorts by priority ascending, so lower values
	 * are listed first.
	 */
	public long addTeam(Team team) {
		return addTeam(team, 0, 2);
	}

	/**
	 * Inserts a team and its player links, or returns the id of the team already stored with the
	 * same server id. In that case the only change made is setting isHomeTeam to 1 when the passed
	 * team is a home team; name and players stay as stored. possession lands in the priority
	 * column, and the owning user is 0 for mock teams, otherwise the current user.
	 */
	public synchronized long addTeam(Team team, int isMock, int possession) {
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: addTeam() db is not open, return -1");
			return -1;
		}
		long id = -1, server_id;

		int syncDirty = team.getSyncDirty();
		server_id = team.getServerId();
		if (server_id != -1) {
			String selection = "server_id" + "=?";
			String[] selArgs = { "" + team.getServerId() };
			id = getIdOfFirstEntry("teams", selection, selArgs);
		}

		if (id != -1) {
			Log.e(TAG,
					"RenrotoDataSource: addTeam: team with same server id already exists; not adding - "
							+ team.getTeamName());
			if (team.isHomeTeam()) {
				Log.e(TAG,
						"---- but setting as Home team: "
								+ team.getTeamName());
				// Setting this team as the home team
				ContentValues values = new ContentValues(1);
				values.put("isHomeTeam", 1);
				db.update("teams", values, "_id" + "=" + id, null);
			}
			return id;

		}

		ContentValues values = new ContentValues(15);
		values.put("name", team.getTeamName());
		values.put("short_name", team.getShortName());
		values.put("server_id", team.getServerId());
		values.put("owner_serverId", team.getOwnerServerId());
		values.put("captain_serverId", team.getCaptainServerId());
		values.put("homeGround", team.getHomeGround());
		values.put("location", team.getLocation());
		values.put("typeOfTeam", team.getTypeOfTeam());
		values.put("state", team.getState());
		values.put("country", team.getCountry());
		values.put("isHomeTeam", team.isHomeTeam() ? 1 : 0);
		values.put("isAwayTeam", team.isAwayTeam() ? 1 : 0);
		values.put("syncDirty", syncDirty);
		values.put("isMock", isMock);
		values.put("user", isMock == 1 ? 0L
				: Utils.getCurrentUserId(mContext));
		values.put("priority", possession);

		id = db.insert("teams", null, values);

		List<Player> list = team.getPlayersList();
		if (list != null && list.size() != 0) {
			int i = 0;
			// The link inserts, and any addPlayer calls for players without a local id, run in one
			// transaction committed after the loop.
			db.beginTransaction();
			values = new ContentValues(2);
			// The bound is team.getNoOfPlayers(), so the list must hold at least that many
			// players; entries beyond it are not linked.
			for (i = 0; i < team.getNoOfPlayers(); i++) {
				Player p = list.get(i);
				long playerId = p.getId();
				// addPlayer may return the id of a stored row matched by server, Facebook or
				// Google id or email, so that row is linked instead of a new copy.
				if (playerId == -1) {
					// player does not exist
					playerId = addPlayer(p);
				}

				values.put("team_id", id);
				values.put("player_id", playerId);
				db.insert("team_players", null, values);
				values.clear();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return id;
	}

	/**
	 * This assumes that the Team object that is being sent has either _id or
	 * server_id
	 */
	public long updateTeam(Team team) {

		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: updateTeam() db is not open, return -1");
			return -1;
		}

		// A local id takes priority: the row is matched by _id and its server_id is overwritten
		// with the object's value.
		if (team.getId() != -1) {
			Log.d(TAG, "RenrotoDataSource: updateTeam(): _id matches, updating team...");
			updateTeamInternal(team, UPDATE_MATCHING_LOCAL_ID);
			return team.getId();
		}

		// Without a local id the server id locates the row; the found _id is written into the team
		// before updateTeamInternal, which needs it to rebuild team_players. An unknown server id
		// falls through to addTeam.
		if (team.getServerId() != -1) {
			// Finding id of the team stored locally
			long id = getIdOfFirstEntry("teams", "server_id" + "="
					+ team.getServerId(), null);
			if (id != -1) {
				Log.d(TAG, "RenrotoDataSource: updateTeam(): serverId matches, updating team...");
				team.setId(id);
				updateTeamInternal(team, UPDATE_MATCHING_SERVER_ID);
			} else {
				Log.d(TAG, "RenrotoDataSource: updateTeam(): team with serverId does not exist, calling addTeam()");
				id = addTeam(team);
			}
			return id;
		}

		// A team with neither id has never been stored, so it is inserted.
		Log.w(TAG, "RenrotoDataSource: updateTeam() called for team not locally saved. Calling addTeam() on it");
		return addTeam(team);
	}

	/**
	 * Rewrites a stored team: deletes every team_players link for t.getId(), inserts one per
	 * non-null player (adding unknown players first), then updates name, ids, ground, location,
	 * type, state, country, syncDirty and isMock. isHomeTeam, isAwayTeam, user and priority are
	 * not touched. t must carry its local id in both modes, since the links are keyed by it.
	 * Returns rows updated, or -1 when the handle is closed.
	 */
	private long updateTeamInternal(Team t, int updateMode) {

		if (!this.db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: updateTeamInternal() db is not open, return -1");
			return -1;
		}

		ContentValues values = new ContentValues(11);
		values.put("name", t.getTeamName());
		values.put("short_name", t.getShortName());

		// Delete all existing team_players entries and recreate them
		this.db.delete("team_players", "team_id" + "=" + t.getId(), null);

		List<Player> list = t.getPlayersList();
		if (list != null && list.size() > 0) {
			int i = 0;
			// The old links were deleted before this transaction opens, so that delete is not part
			// of it.
			this.db.beginTransaction();
			ContentValues values1 = new ContentValues(2);
			for (i = 0; i < list.size(); i++) {
				Player p = list.get(i);
				// Unlike addTeam, null entries in the list are skipped rather than read.
				if (p != null) {
					// it is a valid player, process
					long playerId = p.getId();
					if (playerId == -1) {
						playerId = addPlayer(p);
					}

					values1.put("team_id", t.getId());
					values1.put("player_id", playerId);
					this.db.insert("team_players", null, values1);
					values1.clear();
				}
			}
			this.db.setTransactionSuccessful();
			this.db.endTransaction();
		}
		// Only LOCAL_ID mode writes server_id; in SERVER_ID mode that column is the match key and
		// stays as stored.
		if (updateMode == UPDATE_MATCHING_LOCAL_ID) {
			values.put("server_id", t.getServerId());
		}
		values.put("owner_serverId", t.getOwnerServerId());
		values.put("captain_serverId", t.getCaptainServerId());
		values.put("homeGround", t.getHomeGround());
		values.put("location", t.getLocation());
		values.put("typeOfTeam", t.getTypeOfTeam());
		values.put("state", t.getState());
		values.put("country", t.getCountry());
		values.put("syncDirty", t.getSyncDirty());
		values.put("isMock", t.getIsMock());

		return this.db.update("teams", values,
				updateMode == UPDATE_MATCHING_LOCAL_ID ?
						"_id" + "=" + t.getId() : "server_id" + "=" + t.getServerId(),
						null);
	}

	/**
	 * Loads the team with its players, trims the list with Team.trimPlayerList, drops entries
	 * whose id equals playerId and saves through updateTeam, which rebuilds every team_players
	 * link. Returns updateTeam's result.
	 */
	public long removePlayerFromTeam(long teamId, long playerId) {
		if(!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: removePlayerFromTeam() db is not open," +
					" return -1");
			return -1;
		}
		Team team = getTeamWithId(teamId);
		List<Player> playerList = team.getPlayersList();
		Team.trimPlayerList(playerList);
		for(int i = 0; i < playerList.size(); i++) {
			if (playerList.get(i).getId() == playerId) {
				playerList.remove(i);
			}
		}
		team.setPlayersList(playerList);
		return updateTeam(team);
	}
	
	/**
	 * Takes the signed-in user's id from Utils as the owner of the self player.
	 */
	public long createSelfPlayer(String first, String second, String email,
			long serverId, long fbId, String googleId) {
		long userId = Utils.getCurrentUserId(mContext);
		return createSelfPlayer(first, second, email, serverId, fbId, userId, googleId);
	}
	
	/**
	 * Marks one player as the signed-in user. Lookup is by email escaped with
	 * DatabaseUtils.sqlEscapeString; a null email is matched as the empty string. A found player
	 * (the first in priority, then newest-id order) has names, server, Facebook and Google ids,
	 * isSelf 1 and user overwritten through updatePlayerById and keeps its id. Otherwise a new
	 * player goes through addPlayer, which can still merge it with a row sharing its server,
	 * Facebook or Google id.
	 */
	public long createSelfPlayer(String first, String second, String email, 
			long serverId, long fbId, long userId, String googleId) {
		
		if(!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: createSelfPlayer() db is not open," +
					" return ");
			return -1;
		}

		List<Player> playerList = getPlayersWithSelection("email" + "="
				+ DatabaseUtils.sqlEscapeString(email == null ? "" : email), null);

		if (playerList != null && playerList.size() > 0) {
			// This player already exists, simply update
			Player player = playerList.get(0);
			player.setFirstName(first);
			player.setSecondName(second);
			player.setServerId(serverId);
			player.setFBId(fbId);
			player.setGoogleId(googleId);
			player.setIsSelf(1);
			player.setUserId(userId);
			updatePlayerById(player);
			return player.getId();
		} else {
			// This player does not exist, so create
			Player player = new Player(first, second);
			player.setEmail(email);
			player.setIsSelf(1);
			player.setServerId(serverId);
			player.setFBId(fbId);
			player.setGoogleId(googleId);
			player.setUserId(userId);
			return addPlayer(player);
		}
	}
	
	/**
	 * Returns the first isSelf player owned by uid. When there is none, one is created and stored:
	 * from the user_firstname, user_secondname and user_email preferences when both names are
	 * present, otherwise named Self Player. The email preference defaults to "@".
	 */
	public Player getSelfPlayer(long uid) {
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: getSelfPlayer() db is not open," +
					" return ");
			return null;
		}
		List<Player> list = getPlayersWithSelection("isSelf" + "=1 AND " +
				"user" + "=" + uid, null);
		Player player;
		if (list != null && list.size() > 0) {
			player = list.get(0);
		} else {
			// Creating a new Player
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			String firstName = null, secondName = null;
			firstName = sp.getString("user_firstname", null);
			// The second name is read only when a first name exists, so a missing first name
			// always leads to the generic player.
			if (firstName != null) {
				secondName = sp.getString("user_secondname", null);
			}
			String email = sp.getString("user_email", "@");
			if (firstName != null && secondName != null) {
				player = new Player(firstName, secondName);
				player.setEmail(email);
				player.setIsSelf(1);
				long id = addPlayer(player);
				player.setId(id);
				return player;
			}
			// None of the data was available. create generic data
			player = new Player("Self", "Player");
			player.setEmail(email);
			player.setIsSelf(1);
			long id = addPlayer(player);
			player.setId(id);
		}
		return player;
	}
	
	/**
	 * Stores a real player with priority 2, the same default used for teams.
	 */
	public long addPlayer(Player player) {
		return addPlayer(player, 0, 2);
	}

	/**
	 * Adds a player unless a stored row already matches. Checks run in order: server_id, fbId,
	 * googleId, then email; the first hit wins, its id is written into player, the row is
	 * overwritten from player through updatePlayerById and that id returned. Example: serverId -1,
	 * fbId 55 and a known email: if some row has fbId 55 it is reused and email is never checked.
	 * Only when every check misses is a new row inserted, returning its rowid. Synchronized
	 * against concurrent inserts through this object.
	 */
	public synchronized long addPlayer(Player player, int isMock, int possession) {
		Log.d(TAG, "CDS: addPlayer: " + player);
		if(!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: addPlayer() db is not open," +
					" return -1");
			return -1;
		}
		long playerId = -1;
		// See if player being added locally has a server Id
		if(player.getServerId() != -1) {
			playerId = getIdOfFirstEntry("players", ("server_id" + "=" +
					player.getServerId()), null);
			if(playerId != -1) {
				// Player with same server id was already found, so return the same id
				Log.w(TAG, "RenrotoDataSource: addPlayer: player with same server id " +
						"already exists. Updating and returning id of existing player");
				player.setId(playerId);
				updatePlayerById(player);
				return playerId;
			}
		}
		// See if player with same fbId already exists
		if(player.getFBId() != -1) {
			playerId = getIdOfFirstEntry("players", ("fbId" + "=" +
					player.getFBId()), null);
			if(playerId != -1) {
				// Player with same fb id was already found, so return the same id
				Log.w(TAG, "RenrotoDataSource: addPlayer: player with same FB id " +
						"already exists. Updating and returning id of existing player");
				player.setId(playerId);
				updatePlayerById(player);
				return playerId;
			}
		}
		// See if player with same googleId already exists
		if(!player.getGoogleId().equals("")) {
			playerId = getIdOfFirstEntry("players", "googleId" + "=?",
					new String[] { player.getGoogleId() });
			if(playerId != -1) {
				// Player with same google id was already found, so return the same id
				Log.w(TAG, "RenrotoDataSource: addPlayer: player with same FB id " +
						"already exists. Updating and returning id of existing player");
				player.setId(playerId);
				updatePlayerById(player);
				return playerId;
			}
		}
		// See if player with same email already exists
		if(player.getEmail() != null && !player.getEmail().equals("")){
			playerId = getIdOfFirstEntry("players", ("email" + "=?"),
					new String[] { player.getEmail() });
			if(playerId != -1) {
				// Player with same email id was already found, so return the same id
				Log.w(TAG, "RenrotoDataSource: addPlayer: player with same email id " +
						"already exists. Updating and returning id of existing player");
				player.setId(playerId);
				updatePlayerById(player);
				return playerId;
			}
		}

		// If control is here, assume that no duplicate player exists, so add new
		ContentValues values = new ContentValues(16);
		values.put("first_name", player.getFirstName());
		values.put("second_name", player.getSecondName());
		values.put("server_id", player.getServerId());
		values.put("email", player.getEmail());
		String phNum = player.getPhoneNumber();
		// A phone of null, the text "null" or "-1" is left out of the insert altogether.
		if (phNum != null && !phNum.equals("null") && !phNum.equals("-1")) {
			values.put("phone", player.getPhoneNumber());
		}
		values.put("fbId", player.getFBId());
		values.put("matches", player.getNoOfMatches());
		values.put("runs_taken", player.getRunsTaken());
		values.put("wickets", player.getWickets());
		values.put("catches", player.getCatches());
		values.put("throws", player.getNoOfThrows());
		values.put("syncDirty", player.getSyncDirty());
		values.put("isMock", isMock);
		values.put("isSelf", player.getIsSelf());
		// Owner: 0 for mock players, the current user when the player carries no user (-1),
		// otherwise the player's own user id.
		long uid;
		if(isMock == 1) uid = 0L;
		else if(player.getUserId() == -1) {
			uid = Utils.getCurrentUserId(mContext);
		} else { 
			uid = player.getUserId();
		}
		values.put("user", uid);
		values.put("priority", possession);
		values.put("googleId", player.getGoogleId());
		playerId = db.insert("players", null, values);
		return playerId;
	}
    /**
     * Overwrites every listed column of the row whose _id is player.getId() with the object's
     * values, including user, isMock, isSelf and syncDirty, and the phone even when it is null.
     * priority is not touched. Returns the number of rows changed, 0 when no row has that id, or
     * -1 when the handle is closed.
     */
    public long updatePlayerById(Player player) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: updatePlayerById() db is not open, return -1");
            return -1;
        }

        ContentValues values = new ContentValues(15);
        values.put("first_name", player.getFirstName());
        values.put("second_name", player.getSecondName());
        values.put("server_id", player.getServerId());
        values.put("email", player.getEmail());
        values.put("phone", player.getPhoneNumber());
        values.put("fbId", player.getFBId());
        values.put("matches", player.getNoOfMatches());
        values.put("runs_taken", player.getRunsTaken());
        values.put("wickets", player.getWickets());
        values.put("catches", player.getCatches());
        values.put("throws", player.getNoOfThrows());

        values.put("syncDirty", player.getSyncDirty());
        values.put("isMock", player.getIsMock());
        values.put("isSelf", player.getIsSelf());
        values.put("user", player.getUserId());
        values.put("googleId", player.getGoogleId());

        long rowsAffected = db.update("players", values, "_id=" + player.getId(), null);
        return rowsAffected;
    }

    /**
     * Users are keyed by email. A known email keeps its row and id and only has server_id
     * replaced; an unknown one gets a new row with both values. Returns the user's local id, or -1
     * when the handle is closed or the insert fails.
     */
    public long addNewUser(long serverId, String email) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: addUser() db is not open, return -1");
            return -1;
        }
        Cursor c = db.query("users", new String[] { "_id" }, "email=?", new String[] { email }, null, null, null);
        if (c.moveToFirst()) {
            // email exists!!
            Log.d("renroto", "CDS: addNewUser(): user with same email already exists, updating server id, and return existing id");

            long existingRow = c.getLong(0);
            c.close();

            ContentValues values = new ContentValues(1);
            values.put("server_id", serverId);
            db.update("users", values, "_id=" + existingRow, null);
            return existingRow;
        } else {
            c.close();
        }

        ContentValues values = new ContentValues(2);
        values.put("server_id", serverId);
        values.put("email", email);

        long id = db.insert("users", null, values);

        // the first user row takes ownership of all non-mock players and teams
        if (id == 1) {
            // The same ContentValues is reused holding only user=1, so every non-mock player and
            // team row is reassigned whatever user it had.
            values.clear();
            values.put("user", 1);
            db.update("players", values, "isMock=0", null);
            db.update("teams", values, "isMock=0", null);
        }
        return id;
    }

    /**
     * column is a full WHERE clause, either with ? placeholders filled from values or with
     * literals and null values. Returns the _id of the first row the query yields; without ORDER
     * BY SQLite does not fix which row that is when several match. -1 when nothing matches or the
     * handle is closed.
     */
    public long getIdOfFirstEntry(String tableName, String column, String[] values) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getIdOfFirstEntry() db is not open, return -1");
            return -1;
        }
        Cursor c = db.query(tableName, new String[]{"_id"}, column, values, null, null, null);
        long value = -1;
        if (c.moveToFirst()) {
            value = c.getLong(0);
        }
        c.close();
        return value;
    }

    /**
     * Lists matches of one type linked in match_user to the current user or to uid 0 with the
     * requested isFollowing value, oldest start first. When both fromTime and toTime are given the
     * start time must lie in that inclusive range; -1 in either disables the filter. distinct
     * removes repeats from a match with several link rows. Each match also gets its rules from
     * match_rules.
     */
    public List<Match> getMatchList(int matchType, boolean showFollow, long fromTime, long toTime) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchList() db is not open, return -1");
            return null;
        }

        List<Match> matches = new ArrayList<>();

        String table = "matches";
        if (matchType != 0) {
            table = "test_matches";
        }

        String constraint = null;
        if (fromTime != -1 && toTime != -1) {
            constraint = table + ".time>=" + fromTime + " AND " +
                    table + ".time<=" + toTime;
        }

        // select only the matches linked to the current user or to user 0
        String select = "select distinct " + table + ".* from " + table + ", match_user" +
                " where " + table + "._id=match_user.match_id and " +
                "match_user.uid in" +
                " (" + Utils.getCurrentUserId(mContext) + ", 0) and match_user.isFollowing=" +
                (showFollow ? 1 : 0) + (constraint != null ? " and " + constraint : "") +
                " order by " + table + ".time asc ";

        Cursor c = db.rawQuery(select, null);

        // The two tables have different column layouts, so each type has its own fill method and
        // builder.
        if (matchType == 0) {
            while (c.moveToNext()) {
                Match.Builder builder = new Match.Builder();
                fillAllMatchDetails(c, builder);

                Match match = builder.build();

                match.setRules(getMatchRules(match.getMatchType(), match.getId()));
                matches.add(match);
            }
        } else {
            while (c.moveToNext()) {
                TestMatch.Builder builder = new TestMatch.Builder();
                fillAllTestMatchDetails(c, builder);

                Match match = builder.build();
                match.setRules(getMatchRules(match.getMatchType(), match.getId()));
                matches.add(match);
            }
        }


        c.close();

        return matches;
    }

    // table: matches/test_matches
    private void fillAllMatchDetails(Cursor c, Match.Builder builder) {
        // Reads the row by position, so it depends on the exact column order of matches: _id 0,
        // server_id 1, time 2, team A id, name, server, owner and captain ids 3 to 7, the same for
        // team B 8 to 12, organizer 13, ground 14, overs 15, toss 16 and 17, status 18, results
        // and innings totals up to 33, then the remaining fields to 45. Both teams are loaded with
        // getTeamWithId, players included, so each match costs several more queries; a missing
        // team becomes null.
        builder.setId(c.getInt(0))
                .setServerid(c.getLong(1))
                .setStartTime(c.getLong(2))
                .setGroundName(c.getString(14))
                .setTeamA(getTeamWithId(c.getLong(3)))
                .setTeamAName(c.getString(4))
                .setTeamAServerId(c.getLong(5))
                .setTeamAOwnerServerId(c.getLong(6))
                .setTeamACaptainServerId(c.getLong(7))
                .setTeamB(getTeamWithId(c.getLong(8)))
                .setTeamBName(c.getString(9))
                .setTeamBServerId(c.getLong(10))
                .setTeamBOwnerServerId(c.getLong(11))
                .setTeamBCaptainServerId(c.getLong(12))
                .setTournamentOrganizerServerId(c.getLong(13))
                .setMatchStatus(MatchStatus.fromInt(c.getInt(18)))
                .setNoOfOvers(c.getInt(15))
                .setTossWin(c.getInt(16))
                .setTossWinTeamChoseTo(c.getInt(17))
                .setMatchWonBy(c.getInt(19))
                .setMatchResult(MatchResult.fromInt(c.getInt(20)))
                .setFirstInningsScore(c.getInt(21))
                .setSecondInningsScore(c.getInt(22))
                .setFirstInningsWickets(c.getInt(23))
                .setSecondInningsWickets(c.getInt(24))
                .setFirstInningsCompleteOvers(c.getInt(25))
                .setSecondInningsCompleteOvers(c.getInt(26))
                .setFirstInningsCompleteBalls(c.getInt(32))
                .setSecondInningsCompleteBalls(c.getInt(33))
                .setFirstInningsExtras(c.getInt(27))
                .setSecondInningsExtras(c.getInt(28))
                .setSyncDirty(c.getInt(30))
                .setIsMock(c.getInt(29))
                .setStartedLocally(c.getInt(31) == 1)
                .setIsFollow(c.getInt(34) == 1)
                .setTournamentServerId(c.getLong(35))
                .setLocation(c.getString(36))
                .setLocationState(c.getString(37))
                .setLocationCountry(c.getString(38))
                .setMetaFlags(c.getInt(39))
                .setPrimaryScorerServerId(c.getLong(40))
                .setSecondaryScorerServerId(c.getLong(41))
                .setLastUpdated(c.getLong(42))
                .setInnings1CompleteReason(InningsCompleteReason.fromInt(c.getInt(43)))
                .setInnings2CompleteReason(InningsCompleteReason.fromInt(c.getInt(44)))
                .setTournamentRound(c.getInt(45));
    }

    /**
     * Sets only the isFollow column of the match row; the isFollowing value in match_user, which
     * getMatchList filters on, is left unchanged.
     */
    public void markMatchAsFollow(int matchType, long id, boolean follow) {
        ContentValues values = new ContentValues(1);
        values.put("isFollow", follow ? 1 : 0);

        String matchTable = "matches";

        if (matchType != 0) {
            matchTable = "test_matches";
        }
        db.update(matchTable, values, "_id=" + id, null);
    }

    /**
     * typeOrder 1 lists home teams owned by the current user or user 0, 2 lists away teams of any
     * owner, any other value every team. Sorted by priority, then by name ignoring case; each team
     * is then loaded in full, players included, through getTeamWithId.
     */
    public List<Team> getTeamList(int typeOrder) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamList() db is not open, return -1");
            return null;
        }
        String constraints = null;

        if (typeOrder == 1) {
            constraints = "isHomeTeam=1 AND user in " + "(" +
                    Utils.getCurrentUserId(mContext) + ", 0)";
        } else if (typeOrder == 2) {
            constraints = "isAwayTeam=1";
        }

        List<Team> teams = new ArrayList<>();

        Cursor c = db.query("teams", new String[] {"_id"}, constraints, null, null,
                null, "priority ASC, name COLLATE NOCASE" +
                        " ASC ");

        if (c.moveToFirst()) {
            do {
                Team team = getTeamWithId(c.getLong(0));
                teams.add(team);
            } while (c.moveToNext());
        }
        c.close();
        return teams;
    }

    /**
     * selection goes straight into the WHERE clause. Rows are ordered by priority ascending, then
     * newest _id first, so index 0 is the lowest priority value and, among equals, the newest row,
     * which createSelfPlayer and getSelfPlayer take. Each player is re-read in full through
     * getPlayerWithId. An empty list means no match; null means the handle is closed.
     */
    public List<Player> getPlayersWithSelection(String selection, String[] selectionArgs) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayerList() db is not open, return null");
            return null;
        }

        List<Player> players = new ArrayList<>();

        Cursor c = db.query("players", new String[] {"_id"}, selection, selectionArgs,
                null, null, "priority asc, _id desc");
        if (c.moveToFirst()) {
            do {
                Player p = getPlayerWithId(c.getLong(0));
                players.add(p);
            } while (c.moveToNext());
        }
        c.close();
        return players;
    }

    /**
     * Returns -1 when no player has that id, so ball JSON built from ids such as an absent wicket
     * supporter (-1) carries -1 as the server id.
     */
    public long getServerIdOfPlayerWithId(long playerId) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getServerIdofPlayerWithId() db is not open, return -1");
            return -1;
        }

        Cursor c = db.query("players", new String[] { "server_id" }, "_id=" + playerId,
                null, null, null, null);
        long serverId = -1;
        if (c.moveToFirst()) {
            serverId = c.getLong(0);
        }
        c.close();

        return serverId;
    }

    /**
     * Comma-separated server ids of the current user's non-mock, non-followed matches of this
     * type. The builder starts as "-1" so an empty result still gives a usable list, and is
     * cleared on the first row: no rows gives "-1", rows with server ids 12 and 40 give "12,40".
     * Matches not yet uploaded contribute -1 entries.
     */
    public String getMatchesExcludeIds(int matchType) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchesExcludeIds() db is not open, return null");
            return null;
        }
        StringBuilder idStringBuilder = new StringBuilder("-1");

        String table = "matches";
        if (matchType != 0) {
            table = "test_matches";
        }

        String select = "select server_id from " + table + ", match_user" +
                " where match_user.type=" + matchType +
                " AND " + table + "._id=match_user.match_id" +
                " AND " + table + ".isMock=0" +
                " AND match_user.uid=" + Utils.getCurrentUserId(mContext) +
                " AND " + table + ".isFollow=0";

        Cursor c = db.rawQuery(select, null);

        if (c.moveToFirst()) {
            idStringBuilder.delete(0, idStringBuilder.length());
            idStringBuilder.append(c.getLong(c.getColumnIndex("server_id")));
            while (c.moveToNext()) {
                idStringBuilder.append("," + c.getLong(c.getColumnIndex("server_id")));
            }
        }
        c.close();

        return idStringBuilder.toString();
    }

    /**
     * Same shape as getMatchesExcludeIds for the current user's non-mock teams; teamType 1 keeps
     * only home teams.
     */
    public String getTeamsExcludeIds(int teamType) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamsExcludeIds() db is not open, return null");
            return null;
        }
        StringBuilder idStringBuilder = new StringBuilder("-1");

        Cursor c = db.query("teams", new String[] { "server_id" }, "isMock=0" +
                        " AND user=" + Utils.getCurrentUserId(mContext) + (teamType == 1 ? " and " +
                        "isHomeTeam=1" : ""),
                null, null, null, null);

        if (c.moveToFirst()) {
            idStringBuilder.delete(0, idStringBuilder.length());
            idStringBuilder.append(c.getLong(0));
            while (c.moveToNext()) {
                idStringBuilder.append("," + c.getLong(0));
            }
        }
        c.close();

        return idStringBuilder.toString();
    }

    /**
     * Server ids of every non-mock player, whoever owns it. The first row is appended even when it
     * is -1, later -1 values are skipped, and the final replace strips a leading "-1,". Example:
     * -1, 7, -1, 9 builds "-1,7,9" and returns "7,9"; a single -1 row or no rows returns "-1".
     */
    public String getPlayersExcludeIds() {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayersExcludeIds() db is not open, return null");
            return null;
        }
        StringBuilder idStringBuilder = new StringBuilder("-1");

        Cursor c = db.query("players", new String[] { "server_id" }, "isMock=0",
                null, null, null, null);
        if (c.moveToFirst()) {
            idStringBuilder.delete(0, idStringBuilder.length());
            idStringBuilder.append(c.getLong(0));
            while (c.moveToNext()) {
                long id = c.getLong(0);
                if (id != -1) {
                    idStringBuilder.append("," + c.getLong(0));
                }
            }
        }
        c.close();

        return idStringBuilder.toString().replace("-1,", "");
    }

    /**
     * Every stored player, in the priority and newest-first order of getPlayersWithSelection.
     */
    public List<Player> getPlayerList() {
        return getPlayersWithSelection(null, null);
    }

    /**
     * Both team lookups share getTeamWhichMatches and return the team with its players, or null.
     */
    public Team getTeamWithServerId(long serverId) {
        return getTeamWhichMatches("server_id", serverId);
    }


    public Team getTeamWithId(long teamId) {
        return getTeamWhichMatches("_id", teamId);
    }

    /**
     * column is concatenated into the clause, so it must be a real column name, while id is bound
     * as an argument. Only the first matching row is used. Players come from team_players, each
     * loaded by getPlayerWithId, so a link to a deleted player adds null to the list.
     */
    private Team getTeamWhichMatches(String column, long id) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamWhichMatches() db is not open, return null");
            return null;
        }

        Cursor c = db.query("teams", null, column + "=?", new String[] {"" +id}, null, null, null);
        Team team = null;
        if (c.moveToFirst()) {
            // fill all details of the team
            Team.Builder builder = new Team.Builder();
            fillAllTeamDetails(c, builder);

            // get details on the players

            Cursor c1 = db.query("team_players", new String[] {"player_id"}, "team_id" +
                    "=" + c.getLong(0), null, null, null, null);
            List<Player> playerList = new ArrayList<>();
            while (c1.moveToNext()) {
                Player player = getPlayerWithId(c1.getLong(0));
                playerList.add(player);
            }
            c1.close();
            // add players to team
            builder.addPlayers(playerList);
            // build the team
            team = builder.build();
        }

        c.close();

        return team;
    }

    /**
     * Maps a teams row by position: _id 0, server_id 1, owner 2, captain 3, name 4, homeGround 5,
     * location 6, typeOfTeam 7, state 8, country 9, isHomeTeam 10, isAwayTeam 11, isMock 12,
     * syncDirty 13 and short_name 16. Any nonzero flag counts as true. Players are not read here.
     */
    private void fillAllTeamDetails(Cursor c, Team.Builder builder) {
        builder.setId(c.getInt(0))
                .setServerId(c.getLong(1))
                .setOwnerServerId(c.getLong(2))
                .setCaptainServerId(c.getLong(3))
                .setTeamName(c.getString(4))
                .setShortName(c.getString(16))
                .setHomeGround(c.getString(5))
                .setLocation(c.getString(6))
                .setState(c.getString(8))
                .setCountry(c.getString(9))
                .setTypeOfTeam(c.getString(7))
                .setIsHomeTeam(c.getInt(10) == 0 ? false : true)
                .setIsAwayTeam(c.getInt(11) == 0 ? false :true)
                .setSyncDirty(c.getInt(13))
                .setIsMock(c.getInt(12));
    }

    /**
     * Builds teams from their rows only; unlike getTeamList and getTeamWithId the players are not
     * loaded. selection and selectionArgs go to the query as given.
     */
    public List<Team> getTeamsWithSelection(String selection, String[] selectionArgs) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamsWithSelection() db is not open, return -1");
            return null;
        }

        List<Team> teams = new ArrayList<>();

        Cursor c = db.query("teams", null, selection, selectionArgs, null, null, null);
        while (c.moveToNext()) {
            Team.Builder builder = new Team.Builder();
            fillAllTeamDetails(c, builder);
            teams.add(builder.build());
        }

        c.close();

        return teams;
    }

    /**
     * Returns the full player with this _id, or null when none exists; an IllegalStateException
     * raised while reading the cursor is logged and also leaves null.
     */
    public Player getPlayerWithId(long id) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithId() db is not open, return -1");
            return null;
        }

        Player player = null;
        Cursor c = null;

        try {
            c = db.query("players", null, "_id=?", new String[]{""+id}, null, null, null);
            if (c.moveToFirst()) {
                player = fillAllPlayerDetails(c);
            }
        } catch (IllegalStateException e) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithId(): caught IllegalStateException: ", e);
        }

        c.close();

        return player;
    }

    /**
     * As getPlayerWithId but matched on server_id; when several rows share it, the first one the
     * query yields is used.
     */
    public Player getPlayerWithServerId(long serverId) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithServerId() db is not open, return -1");
            return null;
        }

        Player player = null;
        Cursor c = null;
        try {
            c = db.query("players", null, "server_id=?", new String[]{""+serverId}, null, null, null);
            if (c.moveToFirst()) {
                player = fillAllPlayerDetails(c);
            }
        } catch (IllegalStateException e) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithServerId(): caught IllegalStateException: ", e);
        }

        c.close();

        return player;
    }

    /**
     * Maps a players row by position: _id 0, server_id 1, first and second name 2 and 3, fbId 4,
     * email 5, phone 6, matches 7, runs 8, wickets 9, catches 10, throws 11, isMock 12, isSelf 13,
     * syncDirty 14, user 15. googleId is not read. getOfficials also calls it on players.* joined
     * with officials; the player columns come first there, so the positions still match.
     */
    private Player fillAllPlayerDetails(Cursor c) {
        Player player = new Player(c.getString(2), c.getString(3));
        player.setId(c.getLong(0));
        player.setServerId(c.getLong(1));
        player.setEmail(c.getString(5));
        player.setPhoneNumber(c.getString(6));
        player.setFBId(c.getLong(4));
        player.setCatches(c.getInt(10));
        player.setNoOfMatches(c.getInt(7));
        player.setNoOfThrows(c.getInt(11));
        player.setRunsTaken(c.getInt(8));
        player.setWickets(c.getInt(9));
        player.setSyncDirty(c.getInt(14));
        player.setIsMock(c.getInt(12));
        player.setIsSelf(c.getInt(13));
        player.setUserId(c.getLong(15));
        return player;
    }

    /**
     * Reads only the limited-overs table; rules are not attached, unlike getMatchList. null when
     * missing or the handle is closed.
     */
    public Match getMatchWithId(long matchId) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchWithId() db is not open, return -1");
            return null;
        }

        Cursor c = db.query("matches", null, "_id=?", new String[] {""+matchId}, null, null, null);
        Match retMatch = null;

        if (c.moveToFirst()) {
            Match.Builder builder = new Match.Builder();

            fillAllMatchDetails(c, builder);

            retMatch = builder.build();
        }
        c.close();

        return retMatch;
    }

    /**
     * Distinct month labels of the user's matches of both types, newest first, for one isFollowing
     * value; links to uid 0 count too. Each label is the default locale's short month name, a
     * space, an apostrophe and the last two digits of the year. UNION removes repeated times, and
     * the contains check removes repeated labels while keeping the first, most recent position.
     */
    public List<String> getMatchMonths(boolean isFollow) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchMonths() db is not open, return -1");
            return null;
        }

        List<String> monthList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        String[] monthStrings = (new DateFormatSymbols()).getShortMonths();
        try {
            Cursor c = db.rawQuery("select matches.time from matches, match_user" +
                    " where matches._id=match_user.match_id" +
                    " and match_user.type=0 and " +
                    "match_user.uid in (0," + Utils.getCurrentUserId(mContext) + ") and " +
                    "isFollowing=" + (isFollow ? 1 : 0) + " union " +
                    " select test_matches.time from test_matches, match_user where " +
                    "test_matches._id=match_user.match_id" +
                    " and match_user.type=1" +
                    " and match_user.uid in (0," + Utils.getCurrentUserId(mContext) +
                    ") and isFollowing=" + (isFollow ? 1 : 0) + " ORDER BY time desc", null);

            while (c.moveToNext()) {
                calendar.setTimeInMillis(c.getLong(0));
                // Months and years are taken in the device's default time zone, which
                // Calendar.getInstance() uses.
                String month = monthStrings[calendar.get(Calendar.MONTH)] + " '" + (calendar.get(Calendar.YEAR) + "").substring(2);
                if (!monthList.contains(month))
                    monthList.add(month);
            }
            c.close();
        } catch (IllegalStateException e) {
            Log.e("renroto", "RenrotoDataSource: getMatchMonths(): caught IllegalStateException: ", e);
            e.printStackTrace();
        }

        return monthList;
    }

    /**
     * Records the result of an upload: the server id and new sync state go on the row, and
     * lastUpdated is stamped with the current time. Returns rows changed, or -1 when the handle is
     * closed.
     */
    public long updateMatchSync(int matchType, long matchId, long serverId, int syncDirty) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: updateMatchSync() db is not open, return");
            return -1;
        }

        ContentValues values = new ContentValues(3);
        values.put("server_id", serverId);
        values.put("syncDirty", syncDirty);
        values.put("lastUpdated", System.currentTimeMillis());

        long ret = db.update(matchType == 0 ? "matches" : "test_matches", values,
                "_id=" + matchId, null);

        return ret;
    }

	/**
	 * Writes the whole in-memory limited-overs match back to its row by _id. Team ids are written
	 * only when the team objects exist, so a null team keeps the stored id. lastUpdated is set to
	 * now, whereas updateTestMatchProgress copies the match's own value.
	 */
	public void updateMatchProgress(Match match) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateMatchProgress() db is not open, return");
			return;
		}
		ContentValues values = new ContentValues(36);
		values.put("server_id", match.getServerId());
		values.put("ground", match.getGroundName());
		values.put("overs", match.getNoOfOvers());
		values.put("status", MatchStatus.toInt(match.getMatchStatus()));
		if (match.getTeamA() != null)
			values.put("teamA", match.getTeamA().getId());
		values.put("teamAName", match.getTeamAName());
		if (match.getTeamB() != null)
			values.put("teamB", match.getTeamB().getId());
		values.put("teamBName", match.getTeamBName());
		values.put("time", match.getStartTime());
		values.put("tossWonBy", match.getTossWonBy());
		values.put("choseTo", match.getTossWinTeamChoseTo());
		values.put("wonby", match.getMatchWonBy());
		values.put("result", MatchResult.toInt(match.getMatchResult()));
		values.put("score_firstinnings", match.getFirstInningsScore());
		values.put("score_secondinnings", match.getSecondInningsScore());
		values.put("wickets_firstinnings", match.getFirstInningsWickets());
		values.put("wickets_secondinnings", match.getSecondInningsWickets());
		values.put("overscomplete_firstinnings", match.getFirstInningsCompleteOvers());
		values.put("overscomplete_secondinnings", match.getSecondInningsCompleteOvers());
		values.put("ballscomplete_firstinnings", match.getFirstInningsCompleteBalls());
		values.put("ballscomplete_secondinnings", match.getSecondInningsCompleteBalls());
		values.put("extras_firstinnings", match.getFirstInningsExtras());
		values.put("extras_secondinnings", match.getSecondInningsExtras());
		values.put("syncDirty", match.getSyncDirty());
		values.put("isMock", match.getIsMock());
		values.put("started_locally", match.getIsStartedLocally() ? 1 : 0);
		values.put("isFollow", match.getIsFollow() ? 1 : 0);
		values.put("tournament_serverId", match.getTournamentServerId());
		values.put("tour_round", match.getTournamentRound());
		values.put("loc_location", match.getLocationCity());
		values.put("loc_state", match.getLocationState());
		values.put("loc_country", match.getLocationCountry());
		values.put("metaFlags", match.getMetaFlags());
		values.put("primaryScorerServerId", match.getPrimaryScorerServerId());
		values.put("secondaryScorerServerId", match.getSecondaryScorerServerId());
		values.put("lastUpdated", System.currentTimeMillis());
		values.put("innings1CompleteReason", match.getInnings1CompleteReason().toInt());
		values.put("innings2CompleteReason", match.getInnings2CompleteReason().toInt());
		db.update("matches", values, "_id=" + match.getId(), null);
	}

	/**
	 * Stores reason as is in syncDirty on the row with this _id; table and id are placed into the
	 * statement text. Returns rows changed, or -1 when closed.
	 */
	public long markSyncDirty(String table, long id, int reason) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: markSyncDirty() db is not open, return -1");
			return -1;
		}
		ContentValues values = new ContentValues(1);
		values.put("syncDirty", reason);
		return db.update(table, values, "_id=" + id, null);
	}

	/**
	 * A dummy ball is stored with syncDirty 0 and marked 1. Marked balls are left out of the
	 * upload JSON built by setBallsJsonAndBowlersListForOver and out of the last-ball lookups
	 * called with considerMarked false.
	 */
	public long persistDummyBallInfo(int mode, long matchId, int innings, long overId, long battingTeamId, 
			long bowlingTeamId, long strikerId, long runnerId, ScoreKeeper scorekeeper) {
		return persistBallInfo(mode, matchId, innings, overId, battingTeamId, bowlingTeamId, strikerId, runnerId, scorekeeper, 0, 1);
	}
	
	/**
	 * A real ball is stored dirty (syncDirty 1) and unmarked, so it counts among the over's dirty
	 * balls until updateBallsSynced clears it.
	 */
	public long persistBallInfo(int mode, long matchId, int innings, long overId, long battingTeamId,
			long bowlingTeamId, long strikerId, long runnerId, ScoreKeeper scorekeeper) {
		return persistBallInfo(mode, matchId, innings, overId, battingTeamId, bowlingTeamId, strikerId, runnerId, scorekeeper, 1, 0);
	}

	/**
	 * Inserts one ball from the ScoreKeeper's current state into balls (mode 0) or test_balls. The
	 * validity, four and six columns are only put when true, otherwise they are left out of the
	 * insert. bowler_extra_runs takes getTotalRuns and total_runs takes getTotalRunsInBall. The
	 * start timestamp is the video punching start, the end timestamp the moment of insert, both
	 * formatted by Utils.getDateTimeString. Returns the new row id, or -1.
	 */
	public long persistBallInfo(int mode, long matchId, int innings, long overId, long battingTeamId,
			long bowlingTeamId, long strikerId, long runnerId, ScoreKeeper scorekeeper, int syncDirty, int marked) {

		// ball entry in the db
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: persistBallInfo() db is not open, return");
			return -1;
		}
		ContentValues values = new ContentValues(24);
		values.put("marked", marked);
		values.put("over_id", overId);
		values.put("match_id", matchId);
		int ballType = scorekeeper.getBallTypeForDB();
		values.put("type", ballType);
		if (scorekeeper.isValidBallForBatsman())
			values.put("valid_for_batsman", 1);
		
		if (scorekeeper.isValidBallForBowler())
			values.put("valid_for_bowler", 1);
		
		values.put("bowlingteam_id", bowlingTeamId);
		values.put("bowler_id", scorekeeper.bowler.getId());
		values.put("battingteam_id", battingTeamId);
		values.put("striker_id", strikerId);
		values.put("runner_id", runnerId);
		values.put("batsman_runs", scorekeeper.getBatsmanRuns());
		if (scorekeeper.hasStrikerHitFour())
			values.put("batsman_four", 1);
		if (scorekeeper.hasStrikerHitSix())
			values.put("batsman_six", 1);
		values.put("bowler_extra_runs", scorekeeper.getTotalRuns());
		values.put("total_runs", scorekeeper.getTotalRunsInBall());
		
		// A wicket needs getOutBatsman and getOutHow set; supporters are stored only for
		// dismissals credited to the bowling team, and as -1 when there is none.
		if (scorekeeper.hasWicket()) {
			values.put("is_wicket", 1);
			values.put("wicket_of", scorekeeper.getOutBatsman().getId());
			values.put("wicket_how", OutHow.getInt(scorekeeper.getOutHow()));
			if (scorekeeper.getOutHow().isBowlingTeamWicket()) {
				// For catches, run out we add supporters. For ex: fielder(by), bowler, runouter
				Player supporter = scorekeeper.getOutSupporter();
				values.put("wicket_supporter_player", supporter == null ? -1 : supporter.getId());
				supporter = scorekeeper.getOutSupporter2();
				values.put("wicket_supporter_player_2", supporter == null ? -1 : supporter.getId());
			}
		}
		
		values.put("syncDirty", syncDirty);
		values.put("innings", innings);
		values.put("ball_started_timestamp", Utils.getDateTimeString(
				scorekeeper.getVideoPunchingStartTimeStamp()));
		values.put("ball_ended_timestamp", Utils.getDateTimeString(
				System.currentTimeMillis()));

		long id;
		if (mode == 0) {
			id = db.insert("balls", null, values);
		} else {
			id = db.insert("test_balls", null, values);
		}
		return id;
	}
	
	/**
	 * Rewrites a stored ball after an edit. Every flag is written as 1 or 0, and without a wicket
	 * the wicket columns are reset to -1 and NOT_OUT, so no stale dismissal survives the edit.
	 * syncDirty is always set to 1 and the end timestamp taken from the video punching end.
	 * over_id, match_id, innings, marked and the start timestamp stay as stored. Returns rows
	 * changed.
	 */
	public long updateBallInfo(int mode, long ballId, long battingTeamId, long bowlingTeamId, long strikerId, long runnerId, 
			ScoreKeeper scorekeeper) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBallInfo() db is not open, return");
			return -1;
		}
		int ballType = scorekeeper.getBallTypeForDB();
		ContentValues values = new ContentValues(22);
		values.put("type", ballType);
		if(scorekeeper.isValidBallForBatsman())
			values.put("valid_for_batsman", 1);
		else
			values.put("valid_for_batsman", 0);
		
		if(scorekeeper.isValidBallForBowler())
			values.put("valid_for_bowler", 1);
		else
			values.put("valid_for_bowler", 0);
		
		values.put("bowlingteam_id", bowlingTeamId);
		values.put("bowler_id", scorekeeper.bowler.getId());
		values.put("battingteam_id", battingTeamId);
		values.put("striker_id", strikerId);
		values.put("runner_id", runnerId);
		values.put("batsman_runs", scorekeeper.getBatsmanRuns());
		if(scorekeeper.hasStrikerHitFour())
			values.put("batsman_four", 1);
		else
			values.put("batsman_four", 0);
		
		if(scorekeeper.hasStrikerHitSix())
			values.put("batsman_six", 1);
		else
			values.put("batsman_six", 0);
		
		values.put("bowler_extra_runs", scorekeeper.getTotalRuns());
		values.put("total_runs", scorekeeper.getTotalRunsInBall());
		if(scorekeeper.hasWicket()) {
			values.put("is_wicket", 1);
			values.put("wicket_of", scorekeeper.getOutBatsman().getId());
			values.put("wicket_how", OutHow.getInt(scorekeeper.getOutHow()));
			if (scorekeeper.getOutHow().isBowlingTeamWicket()) {
				// For catches, run out we add supporters. For ex: fielder(by), bowler, runouter
				Player supporter = scorekeeper.getOutSupporter();
				values.put("wicket_supporter_player", supporter == null ? -1 : supporter.getId());
				supporter = scorekeeper.getOutSupporter2();
				values.put("wicket_supporter_player_2", supporter == null ? -1 : supporter.getId());
			} else {
				values.put("wicket_supporter_player",-1);
				values.put("wicket_supporter_player_2",-1);
			}
		}
		else
		{
			values.put("is_wicket", 0);
			values.put("wicket_of", -1);
			values.put("wicket_how", OutHow.getInt(OutHow.NOT_OUT));
			values.put("wicket_supporter_player",-1);
			values.put("wicket_supporter_player_2",-1);
		}
		
		values.put("syncDirty", 1);
		values.put("ball_ended_timestamp", Utils.getDateTimeString(
				scorekeeper.getVideoPunchingEndTimeStamp()));
		if (mode == 0) {
			return db.update("balls", values, "_id=" + ballId, null);
		} else {
			return db.update("test_balls", values, "_id=" + ballId, null);
		}
	}

	/**
	 * Sets the end timestamp and the dirty flag of one ball through a compiled statement. Returns
	 * true when a row changed, false when no ball has this id or the handle is closed.
	 */
	public boolean updateBallInfoForEndedTimeStamp(int mode, long ballId, long endTimeStamp){
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBallInfo() db is not open, return");
			return false;
		}
		SQLiteStatement stmt = null;
		if (mode == 0) {
			String query = "UPDATE balls SET syncDirty = '1' ,ball_ended_timestamp= '" +
					Utils.getDateTimeString(endTimeStamp)+"' WHERE "+"_id"+"="+ballId;
					stmt = db.compileStatement(query);
		} else {
			String query = "UPDATE test_balls SET syncDirty = '1' ,ball_ended_timestamp= '" +
					Utils.getDateTimeString(endTimeStamp)+"' WHERE "+"_id"+"="+ballId;
					stmt = db.compileStatement(query);
		}

		int rows = stmt.executeUpdateDelete();
		stmt.close();
		if (rows > 0) {
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * balls_meta rows share their _id with the ball they describe. When one exists it is
	 * overwritten with position and commentary (review stays as stored), the ball is set dirty and
	 * its over gets syncDirtyFlag and a fresh syncFlagTimestamp so the edit is sent again. When
	 * none exists the meta row is only inserted; ball and over flags stay as they are.
	 */
	public void insertOrUpdateBallWagonWheelInfo(int mode, long ballId, float wagonX, float wagonY, String commentary, long overId
			, int syncDirtyFlag) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: insertOrUpdateBallWagonWheelInfo() db is not open, return");
			return;
		}
		ContentValues cv = new ContentValues(4);
		cv.put("wagonX", wagonX);
		cv.put("wagonY", wagonY);
		cv.put("commentary", commentary);
		cv.put("_id", ballId);
		Cursor cur = null;
		if (mode == 0) {
			cur = db.rawQuery("Select * from balls_meta where _id=" + ballId, null);	
		} else {
			cur = db.rawQuery("Select * from test_balls_meta where _id=" + ballId, null);
		}
		if (cur.moveToFirst()) {
			if (mode == 0) {
				db.update("balls_meta", cv, "_id=" + ballId, null);
			} else {
				db.update("test_balls_meta", cv, "_id=" + ballId, null);
			}
			
			Log.e("renroto", "RenrotoDataSource: insertOrUpdateBallWagonWheelInfo(): Update ball and over info");
			if (mode == 0) {
				db.execSQL("update balls set syncDirty=1 where _id=" + ballId);
			} else {
				db.execSQL("update test_balls set syncDirty=1 where _id=" + ballId);
			}
			// Update dirty flag for Overs also
			long syncFlagTimestamp = System.currentTimeMillis();
			String sql = "update " + 
					(mode == 0 ? "overs" : "test_overs") + " set " + "syncDirty" + 
					"=" + syncDirtyFlag + ", " + "syncFlagTimestamp" + "=" + syncFlagTimestamp +
					" where " + "_id" + "=" + overId;
			db.execSQL(sql);
		} else {
			if (mode == 0) {
				db.insert("balls_meta", null, cv);
			} else {
				db.insert("test_balls_meta", null, cv);
			}
		}
		cur.close();
	}
	
	/**
	 * Stores the review value of a ball in its meta row, creating the row with just _id and review
	 * when it is missing. For an existing row the ball and over are marked dirty exactly as in
	 * insertOrUpdateBallWagonWheelInfo; a newly created row changes no flags.
	 */
	public void insertOrUpdateBallReviewInfo(int mode, long ballId, int review, long overId
			, int syncDirtyFlag) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: insertOrUpdateBallReviewInfo() db is not open, return");
			return;
		}
		Cursor cur = null;
		if (mode == 0) {
			cur = db.rawQuery("Select * from balls_meta where _id=" + ballId, null);	
		} else {
			cur = db.rawQuery("Select * from test_balls_meta where _id=" + ballId, null);
		}
		if (!cur.moveToFirst()) {
			ContentValues cv = new ContentValues(2);
			cv.put("_id", ballId);
			cv.put("review", review);
			if (mode == 0) {
				db.insert("balls_meta", null, cv);
			} else {
				db.insert("test_balls_meta", null, cv);
			}
		} else {
			// Keep the existing wagon wheel and commentary values
			ContentValues cv = new ContentValues(5);
			cv.put("_id", ballId);
			// Positions 2, 3 and 4 of a meta row are wagonX, wagonY and commentary, the layout
			// fillAllBallMetaDetails also reads.
			cv.put("wagonX", cur.getFloat(2));
			cv.put("wagonY", cur.getFloat(3));
			cv.put("commentary", cur.getString(4));
			cv.put("review", review);
			if (mode == 0) {
				db.update("balls_meta", cv, "_id=" + ballId, null);
			} else {
				db.update("test_balls_meta", cv, "_id=" + ballId, null);
			}			
			
			if (mode == 0) {
				db.execSQL("update balls set syncDirty=1 where _id=" + ballId);
			} else {
				db.execSQL("update test_balls set syncDirty=1 where _id=" + ballId);
			}
			// Update dirty flag for Overs also
			long syncFlagTimestamp = System.currentTimeMillis();
			String sql = "update " + 
					(mode == 0 ? "overs" : "test_overs") + " set " + "syncDirty" + 
					"=" + syncDirtyFlag + ", " + "syncFlagTimestamp" + "=" + syncFlagTimestamp +
					" where " + "_id" + "=" + overId;
			db.execSQL(sql);
		}
		cur.close();
	}
	
	
	/**
	 * Puts a replacement batsman into the earliest ball of the match (smallest _id) on which
	 * outBatsmanId was striker or runner. Example: if that ball is 40 with striker 7 and the out
	 * batsman is 7, ball 40 gets the new striker; had 7 been the runner, runner_id would change
	 * instead. Only that one ball is edited and no sync flag is touched.
	 */
	public void updateBatsmanChange(int mode, long matchId, long outBatsmanId, long newBatsmanId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBatsmanChange() db is not open, return");
			return;
		}
		
		// First ball of the match on which the out batsman was striker or runner
		String ballsTable = mode == 0 ? "balls" : "test_balls";
		String query = "select " + "_id" + ", " + "striker_id" + " FROM " +
				ballsTable + 
				" WHERE " + "_id" + "=(select MIN("+ "_id" +") as id " +
				" FROM " + ballsTable + " WHERE " + "match_id" + "=" + matchId +
				" AND  (" + "striker_id" + "=" + outBatsmanId + " OR " + "runner_id" + "=" + outBatsmanId + "))";
		Cursor cur = db.rawQuery(query, null);
		
		if (cur.moveToFirst()) {
			long ballId = cur.getLong(0);
			long batsmanId = cur.getLong(1);
			
			// Replace out player with new player
			ContentValues cv = new ContentValues(1);
			
			// If the out player was striker, new striker should change
			if (batsmanId == outBatsmanId) {
				cv.put("striker_id", newBatsmanId);
			} else {
				cv.put("runner_id", newBatsmanId);
			}
			db.update(mode == 0 ? "balls" : "test_balls", cv, "_id=" + ballId, null);	
			cur.close();
		} else {
			Log.e("renroto", "CDS: updateBatsmanChange(): ball not found to updateBatsmanChange");
			cur.close();
		}
	}
	
	/**
	 * Reassigns the bowler of an over and of every ball in it; sync flags and timestamps are not
	 * changed.
	 */
	public void updateBowlerChange(int mode, long overId, long bowlerId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBowlerChange() db is not open, return null");
			return;
		}
		ContentValues cv = new ContentValues(1);
		cv.put("bowler_id", bowlerId);
		db.update(mode == 0 ? "overs" : "test_overs", cv, "_id=" + overId, null);
		cv.clear();
		cv.put("bowler_id", bowlerId);
		db.update(mode == 0 ? "balls" : "test_balls", cv, "over_id=" + overId, null);
	}

	/**
	 * multiBowler 1 makes getOverInfo and getBowlersListForMatch split the over's balls by bowler
	 * instead of crediting the whole over to one bowler.
	 */
	public void markMultiBowlerOver(int mode, long overId, int multiBowler) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBowlerChange() db is not open, return null");
			return;
		}
		ContentValues cv = new ContentValues(1);
		cv.put("multiBowler", multiBowler);
		db.update(mode == 0 ? "overs" : "test_overs", cv, "_id=" + overId, null);
	}
	
	/**
	 * Matches that need upload: syncDirty exactly 1, not mock and not followed, from both tables,
	 * limited-overs first. Rules are not attached. null when the handle is closed.
	 */
	public List<Match> getDirtyMatches() {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getDirtyMatches() db is not open, return null");
			return null;
		}
		List<Match> matchList = new ArrayList<Match>();
		Cursor cur = db.query("matches", null, 
				"syncDirty" + "=1" + " AND " + 
				"isMock" + "=0 AND " + 
				"isFollow" + "=0", 
				null, null, null, null);
		
		while (cur.moveToNext()) {
			Match.Builder matchBuilder = new Match.Builder();
			fillAllMatchDetails(cur, matchBuilder);
			matchList.add(matchBuilder.build());
		}
		cur.close();
		
		cur = db.query("test_matches", null, 
				"syncDirty" + "=1" + " AND " + 
				"isMock" + "=0 AND " + 
				"isFollow" + "=0", 
				null, null, null, null);
		
		while (cur.moveToNext()) {
			TestMatch.Builder matchBuilder = new TestMatch.Builder();
			fillAllTestMatchDetails(cur, matchBuilder);
			matchList.add(matchBuilder.build());
		}
		cur.close();
		return matchList;
	}

	/**
	 * Picks the over ids to upload for a match. Over syncDirty values, as set in this class, are 0
	 * synced, 1 new, 2 changed and 3 removed. With SYNC_EVERY_OVER a new or changed over of the
	 * innings in play is sent only once complete, while removed overs are always sent. Returns an
	 * empty array when nothing qualifies and null for a status without a branch.
	 */
	public long[] getDirtyOversIdsForMatch(long matchId, int matchType, MatchStatus matchStatus, SyncSetting syncSetting) {
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: getDirtyOversForMatch() db is not open, return null");
			return null;
		}
		String tables = (matchType == 0) ? "overs" : "test_overs";
		
		// with SYNC_EVERY_OVER only complete overs are taken
		String complete_condition = (syncSetting == SyncSetting.SYNC_EVERY_OVER) ? 
				" AND complete=1)" : ")";
		// With SYNC_EVERY_OVER the clause reads AND ( (syncDirty=3) OR (syncDirty in (1,2) AND
		// complete=1) ), so an incomplete new over is held back; with any other setting the
		// complete test is dropped and every dirty over qualifies.
		String dirty_condition = " AND ( (syncDirty=3)  OR (syncDirty in (1,2)" + complete_condition + " )";
		
		String matchStatus_condition = "";
		// Limited-overs: innings 1 overs qualify by the rule above while innings 1 is in play, by
		// any nonzero syncDirty once it is complete, and during innings 2 both apply, each to its
		// own innings; removed overs always qualify. MATCHSTATUS_OVER adds no condition, so every
		// over of the match is returned, synced ones included.
		if( matchType == 0){
			if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1){ 
				// all overs in dirty_condition and innings 1
				matchStatus_condition = " AND ( (innings=1" + dirty_condition + ") or syncDirty=3)";
			}else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE){
				// dirty flag > 0 overs in inngings 1
				matchStatus_condition = " AND ( (innings=1 AND syncDirty>0) or syncDirty=3)";
				
			}else if(matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2){
				// inngings1 dirty > 0 +  innings 2 dirty_condition appropiate
				matchStatus_condition = " AND ( ((innings=1 AND syncDirty>0) OR (innings=2" + dirty_condition
						+ ")) OR syncDirty=3)";
			}
			else if (matchStatus == MatchStatus.MATCHSTATUS_OVER){
				// all overs of the match
				// nothing to be added to matchstatus_condition string
			}
			else{ // invalid status
				Log.e("renroto", "CDS: getDirtyOverIdsForMatch: called with matchstatus: " + matchStatus + ", invalid. Return");
				return null;
			}
		}
		else{ // test match
				// Test matches run through four innings; a status without a branch is logged and
				// returns null.
				if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1){ 
					// all overs in dirty_condition and innings 1
					matchStatus_condition = " AND ( (innings=1" + dirty_condition + ") OR 1)";
				}else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE){
					// dirty flag > 0 overs in inngings 1
					matchStatus_condition = " AND ( (innings=1 AND syncDirty>0) OR 1)";
					
				}else if(matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2){
					// inngings1 dirty > 0 +  innings 2 dirty_condition appropiate
					matchStatus_condition = " AND ( \t( (innings=1 AND syncDirty>0) OR (innings=2" + dirty_condition
							+ ") ) OR 1)";
				}
				else if(matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE){
					// inngings1 dirty > 0 +  innings 2 dirty > 0
					matchStatus_condition = " AND ( (innings in (1, 2) AND syncDirty>0) OR 1)";
				}
				else if(matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3){
					// inngings1 + innings 2 dirties > 0 +  innings 3 dirties
					matchStatus_condition = " AND ( ((innings in (1, 2)  AND syncDirty>0)\t\t OR (innings=3"
							+ dirty_condition + ") ) OR 1)";
				}
				else if(matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE){
					// inngings1 dirty > 0 +  innings 2 dirty > 0 + innings 3 dirty >0
					matchStatus_condition = " AND ( (innings in (1, 2, 3) AND syncDirty>0) OR 1)";
				}
				else if(matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4){
					// inngings1dirty +  innings 2 dirty + innings 3dirty + innings 4dirty
					matchStatus_condition = " AND ( ( ( (innings in (1, 2, 3) AND syncDirty>0) OR (innings=4"
							+ dirty_condition + ")) ) OR 1)";
				}
				else if (matchStatus == MatchStatus.MATCHSTATUS_OVER){
					// all overs of the match
					// nothing to be added to matchstatus_condition string
				}
				else{ // invalid status
					Log.e("renroto", "CDS: getDirtyOverIdsForMatch: called with matchstatus: " + matchStatus + ", invalid. Return");
					return null;
				}
		}
		
		// Order: innings, then syncDirty descending so removed overs come before changed and new
		// ones, then position within the match.
		String querystring = "select _id from " + tables + 
				" where match_id=" + matchId +
				matchStatus_condition +
				" order by innings asc, syncDirty desc, matchOverIndex asc"; 

		Cursor c = db.rawQuery(querystring, null);
		if (c.getCount() == 0){
			Log.d("renroto", "CDS: getDirtyOverIdsForMatch: no dirty over ids to return");
			c.close();
			return new long[0];
		}
		long ids[] = new long[c.getCount()];
		
		int i=0;
		while(c.moveToNext()){
			ids[i] = c.getLong(0);	// 0th index is _id
			i++;
		}
		c.close();
		return ids;
	}

	/** Returns the overinfo object for given matchid and overid
	 * 
	 * @param matchId
	 * @param matchType
	 * @param overId
	 * @param matchConfig
	 * @return OverInfo object, otherwise null
	 * 
	 */
	public OverInfo getOverInfo(long matchId, int matchType, long overId, SparseIntArray matchConfig){
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: getOverInfo() db is not open, return null");
			return null;
		}
		String table = (matchType == 0) ? "overs" : "test_overs";
		String[] columns = {"innings", "team_id", "bowler_id", "syncDirty", "complete", "valid_balls",
				"server_id", "multiBowler", "matchOverIndex", "syncFlagTimestamp", "bowler_runs"};
		String whereClause = "_id=" + overId;
		Cursor cursor = db.query(table, columns, whereClause, null, null, null, "_id asc ");
		if (cursor.moveToNext()){
			OverInfo overInfo;
			Match match;
			// The match type decides which table the match is read from; the match must exist and
			// hold both teams, since their server ids are read below.
			if (matchType == 0) {
				match = getMatchWithId(matchId);
			}else{
				match =	getTestMatchWithId(matchId);
			}
			OverInfo.Builder builder = new OverInfo.Builder();
			long bowlingTeamServerId, battingTeamServerId;
			// An over's team_id is the bowling team, so when it equals team A, A bowls and B bats;
			// otherwise the roles swap.
			if (match.getTeamA().getId() == cursor.getLong(1)){
				bowlingTeamServerId = match.getTeamA().getServerId();
				battingTeamServerId = match.getTeamB().getServerId();
			}else{
				battingTeamServerId = match.getTeamA().getServerId();
				bowlingTeamServerId = match.getTeamB().getServerId();
			}
			boolean multipleBowler = (cursor.getInt(7) == 1 ? true: false);
			boolean maiden;
			// An over counts as a maiden only with a single bowler, at least six valid balls and
			// zero bowler runs. Example: six valid balls, bowler_runs 0 and multiBowler 0 give a
			// maiden; the same over with a wide conceding a run does not.
			if (multipleBowler == true || cursor.getInt(5) < 6 || cursor.getInt(10) != 0){
				maiden = false;
			}else{
				maiden = true;
			}
			// The over's bowler must exist as a player, since its server id is read directly from
			// the result of getPlayerWithId.
			builder
			.setId(overId)
			.setMatchServerId(match.getServerId())
			.setBowlingTeamServerId(bowlingTeamServerId)
			.setBattingTeamServerId(battingTeamServerId)
			.setBowlerServerId(getPlayerWithId(cursor.getLong(2)).getServerId())
			.setInningsNumber(cursor.getInt(0))
			.setComplete(cursor.getInt(4))
			.setSyncFlag(cursor.getInt(3))
			.setMaiden(maiden)
			.setServerId(cursor.getInt(6))
			.setMatchType(matchType)
			.setIsMultipleBowler(multipleBowler)
			.setMatchOverIndex(cursor.getInt(8))
			.setSyncFlagTimestamp(cursor.getLong(9));
			// Fills the JSON ball array, the derived totals and, for multi-bowler overs, the
			// bowler server ids into the same builder.
			setBallsJsonAndBowlersListForOver(matchType,overId, multipleBowler, builder, matchConfig);

			overInfo = builder.build();
			cursor.close();
			return overInfo;
		}
		else{
			Log.d("renroto", "getOverInfo(): returning null " );
			cursor.close();
			return null;
		}	
	}

	/** builds the balls Json array based on the cursor
	 *@param  matchType match type
	 * @param overid
	 * @param multipleBowlers
	 * @param builder builder
	 * @param matchConfig matchConfig
	 */
	public void setBallsJsonAndBowlersListForOver(long matchType,long overid, boolean multipleBowlers,
			OverInfo.Builder builder, SparseIntArray matchConfig){
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: getJsonBallArrayForOver() db is not open, return null");
			return ;
		}
		String table = ""+((matchType == 0) ? "balls" : "test_balls");
		String balls_meta_table = ""+((matchType == 0) ? "balls_meta" : "test_balls_meta");

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The left join keeps balls without a meta row; their meta columns read as null, which
		// getFloat and getInt turn into 0 and getString into null, so such balls carry no wagon
		// position or commentary and review 0.
		qb.setTables(table + " left join " + balls_meta_table + " on " + table + "._id=" + balls_meta_table + "._id");

		SQLiteDatabase menuDB = mDBManager.getReadableDatabase();
		// marked=0 drops dummy balls from the upload, and _id order keeps the balls in the order
		// they were stored.
		Cursor cursor = qb.query(menuDB, new String[] {
				"type", "striker_id", "runner_id", "batsman_runs", "batsman_six",
				"batsman_four",
				"bowler_extra_runs", "total_runs", "is_wicket", "wicket_of", 
				"wicket_how", "wicket_supporter_player", "wicket_supporter_player_2",
				"bowler_id", table + "._id", "syncDirty", "valid_for_bowler",
				"ball_started_timestamp", "ball_ended_timestamp",
				"wagonX", "wagonY", 
				"commentary", "review"
		}, 
		"over_id=" + overid + " AND marked=0", null, null, null, table + "._id asc ");

		JSONArray jsonArray = new JSONArray();	// this is for all balls if single bowler 
		List<Long> bowlerserverids = new ArrayList<Long>(); // in case multiple bowlers

		long currentBowlerId = -1;
		JSONArray currentbowlerarray = null;

		int numOfDirtyBalls=0, validBalls=0, totalruns=0, bowler_runs=0, extras=0, wides=0, nos=0, dots=0,
				bowler_wickets=0, other_wickets=0;
		try{
			while (cursor.moveToNext()){
				JSONObject json = new JSONObject();
				json.put("local_id", cursor.getInt(14));
				// numOfDirtyBalls adds each ball's syncDirty value and validBalls its
				// valid_for_bowler flag; totalruns adds index 7, the ball's total runs.
				numOfDirtyBalls+=cursor.getInt(15);
				validBalls+=cursor.getInt(16);
				totalruns+=cursor.getInt(7);

				BallType balltype = BallType.fromInt(cursor.getInt(0)/*ball_type*/);
				json.put("type", balltype.getInt());
				// No-ball byes and leg byes charge the bowler only the no-ball penalty (rule
				// default 1); other types add their total runs when the type counts for the
				// bowler.
				if (balltype == BallType.BALLTYPE_NOBALL_BYE || balltype == BallType.BALLTYPE_NOBALL_LEGBYE){
					bowler_runs+= matchConfig.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1) ;	
				}else{
					bowler_runs += (balltype.isRunsForBowler() ? cursor.getInt(7) : 0);	// total runs is index 7
				}

				// Extras: a plain no ball counts just the penalty; a no-ball bye or leg bye its
				// total runs; any other extra type its total runs, and for wides the wides tally
				// drops the part of the penalty above one. Example with wide penalty 2: a wide of
				// total 3 adds 3 to extras and 3 - (2 - 1) = 2 to wides.
				if (balltype.isExtraRunsType()){
					if (balltype == BallType.BALLTYPE_NOBALL){
						extras += matchConfig.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
						nos++;
					}else{
						if (balltype == BallType.BALLTYPE_NOBALL_BYE || balltype == BallType.BALLTYPE_NOBALL_LEGBYE){
							extras += cursor.getInt(7);
							nos++;
						}else{
							extras+=cursor.getInt(7);		// valid extras
							if (balltype == BallType.BALLTYPE_WIDE){ 
								wides+= (cursor.getInt(7)-(matchConfig.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1)-1));
							}
						}

					}
				}

				// Any ball with no runs at all, a wicket ball included, counts as a dot.
				if (cursor.getInt(7) == 0) dots++;

				// Bowler wickets and other wickets are counted separately; retired hurt and
				// retired out count in neither.
				if (cursor.getInt(8)==1){
					OutHow out_how = OutHow.fromInt(cursor.getInt(10));
					if (out_how.isBowlerWicket()){
						bowler_wickets++;
					}else{
						if (out_how != OutHow.RETIRED_HURT && out_how != OutHow.RETIRED_OUT){ // retirements are not counted as wickets
							other_wickets++;
						}
					}
				}
				// Players are sent by server id; an id with no stored player becomes -1.
				json.put("striker_server_id", getServerIdOfPlayerWithId(cursor.getInt(1)));
				json.put("runner_server_id", getServerIdOfPlayerWithId(cursor.getInt(2)));
				json.put("batsman_runs", (cursor.getInt(3)));
				json.put("batsman_six", (cursor.getInt(4)));
				json.put("batsman_four", (cursor.getInt(5)));
				json.put("bowler_extras", (cursor.getInt(6)));
				json.put("total_runs", (cursor.getInt(7)));


				// A wagon-wheel position is sent only when both coordinates are nonzero.
				if (cursor.getFloat(19) != 0 && cursor.getFloat(20) != 0){
					json.put("wagonX", cursor.getFloat(19));
					json.put("wagonY", cursor.getFloat(20));
				}
				
				if (cursor.getString(21) != null){
					json.put("commentary", cursor.getString(21));
				}
				json.put("review", cursor.getInt(22));

				json.put("is_wicket", cursor.getInt(8));
				json.put("out_how", cursor.getInt(10));
				json.put("wicket_of_server_id", getServerIdOfPlayerWithId(cursor.getInt(9)));
				json.put("out_supporter_server_id", getServerIdOfPlayerWithId(cursor.getInt(11)));
				json.put("out_supporter_2_server_id", getServerIdOfPlayerWithId(cursor.getInt(12)));

				json.put("started", cursor.getString(17));
				json.put("ended", cursor.getString(18));

				// With several bowlers the balls are grouped into runs of consecutive balls by one
				// bowler: each change of bowler closes the current group and records that bowler's
				// server id. Example: bowlers A, A, B, A give [[a1, a2], [b1], [a3]] with ids [A,
				// B, A], so a returning bowler appears twice.
				if (multipleBowlers){
					long localbowlerid = cursor.getInt(13);
					if (localbowlerid != currentBowlerId){
						if (currentBowlerId != -1 && currentbowlerarray!= null){	// bowler has changed, store the previous bowler's balls
							bowlerserverids.add(getServerIdOfPlayerWithId(currentBowlerId));
							jsonArray.put(currentbowlerarray);
						}
						currentbowlerarray = new JSONArray();
						currentBowlerId = localbowlerid;
					}
					currentbowlerarray.put(json);
				}else{
					jsonArray.put(json);	
				}
			}

			/* the current bowler array is not written down anywhere here. so the last iteration is not
			 * observed 
			 */
			if (multipleBowlers){ // catering for the missing observation in above loop.
				if (currentbowlerarray != null && currentbowlerarray.length()>0){
					bowlerserverids.add(getServerIdOfPlayerWithId(currentBowlerId));
					jsonArray.put(currentbowlerarray);
				}
			}
			cursor.close();

		}
		catch (JSONException jsonException){
			// On a JSON error the counts gathered so far are still set on the builder below.
			Log.e("renroto", "CDS: getJsonBallArrayForOver: JsonException: ", jsonException);
			jsonException.printStackTrace();
			cursor.close();
		}
		builder.setBallsJsonArray(jsonArray);
		builder.setNoOfDirtyBalls(numOfDirtyBalls);
		builder.setValidBalls(validBalls);
		builder.setRuns(totalruns);
		builder.setBowlerRuns(bowler_runs);
		builder.setExtras(extras);
		builder.setWides(wides); builder.setNos(nos);
		builder.setDotsThrown(dots);
		builder.setWicketsBowler(bowler_wickets);
		builder.setWicketsOthers(other_wickets);
		// Bowler server ids are set only for multi-bowler overs; getOverInfo sets the single
		// bowler itself.
		if (multipleBowlers) {
			long[] temptemp = new long[bowlerserverids.size()];
			for (int i =0; i < bowlerserverids.size();i++){
				temptemp[i] = bowlerserverids.get(i);
			}
			builder.setBowlerServerIds(temptemp);
		}
	}

	/** add row to overs table
	 * @param matchType
	 * @param previous_over_id
	 * @param match_id
	 * @param innings
	 * @param teamId
	 * @param bowlerId
	 * @param matchOverIndex
	 * @param matchConfig
	 * @return id of the new over
	 */
	public long persistNewOver(int matchType,long previous_over_id, long match_id, int innings,long teamId, long bowlerId,
			int matchOverIndex, SparseIntArray matchConfig){
		// add row, return over_id
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: persistNewOver() db is not open, return");
			return -1; 
		}
		
		if (previous_over_id != -1){	// then new over is being added to a match, so mark the last over as complete...
			updateOverCompleteAndMaiden(matchType, previous_over_id, matchConfig);
		}

		// Only the identifying columns, the dirty flag 1 and a fresh timestamp are put; the
		// running totals are not set here and are raised by updateOverInfo as balls are recorded.
		ContentValues contentvalues = new ContentValues(7);	// 7 columns to insert

		contentvalues.put("match_id", match_id);
		contentvalues.put("team_id", teamId);		// Team id is the bowling team id
		contentvalues.put("bowler_id", bowlerId);

		contentvalues.put("innings", innings);

		contentvalues.put("matchOverIndex", matchOverIndex);
		contentvalues.put("syncDirty", 1);	
		contentvalues.put("syncFlagTimestamp", System.currentTimeMillis());

		long row_id = db.insert(  matchType == 0 ? "overs" : "test_overs", null,
				contentvalues);

		return row_id;	
	}

	/** Update the overs totals and complete flag.
	 * It uses ONLY score runs from balls table.
	 * 
	 * @param matchType
	 * @param id
	 * @param matchConfig
	 */
	public void updateOverCompleteAndMaiden(int matchType, long id, SparseIntArray matchConfig){
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: updateOverCompleteAndMaiden() db is not open, return");
			return;
		}
		String OVER_TABLE = (matchType == 0) ? "overs" : "test_overs";
		String BALLS_TABLE = (matchType == 0) ? "balls" : "test_balls";

		ContentValues contentvalues = new ContentValues(1);

		// this is for complete
		contentvalues.put("complete", 1);
		// The over is marked complete whatever its ball count.
		db.update(OVER_TABLE, contentvalues, "_id=" + id, null);
		contentvalues.clear();
		// this is for maiden: the over has bowler_runs=0
		contentvalues.put("maiden", 1);
		// Maiden looks only at the stored bowler_runs, not at how many balls were bowled.
		db.update(OVER_TABLE, contentvalues, "_id=" + id + " AND bowler_runs=0", null); 

		// update wides, nos, and dots.
		String rawupdate = "update " + OVER_TABLE + " set wides=(select sum(total_runs - (" + matchConfig.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(),1)
				+ "-1)) from " + BALLS_TABLE + " where over_id=" + id + " and type=" + BallType.BALLTYPE_WIDE.getInt()
				+ "), nos=(select count(_id) from " + BALLS_TABLE + " where over_id=" + id + " and type in (" 
				+ BallType.BALLTYPE_NOBALL.getInt() + "," 
				+ BallType.BALLTYPE_NOBALL_BYE.getInt() + "," 
				+ BallType.BALLTYPE_NOBALL_LEGBYE.getInt()  
				+ ") ), dots=(select count(_id) from " 
				+ BALLS_TABLE + " where over_id=" + id +
				" and total_runs =0 and marked!=1) "
				+ "where _id=" + id;

		// wides, nos and dots are recomputed from the over's balls rather than incremented: wides
		// sums each wide's total runs less (wide penalty - 1), nos counts plain no balls and
		// no-ball byes and leg byes, dots counts unmarked balls with no runs. Example with penalty
		// 1: wides of totals 1 and 3 give wides 4.
		db.execSQL(rawupdate);
	}

	/** update over info
	 * 
	 * @param matchType
	 * @param overId
	 * @param validForBowler
	 * @param runs
	 * @param bowlerRuns
	 * @param extras
	 * @param wickets
	 * @param bowlerWicket
	 * @param wides
	 * @param nos
	 * @param removing
	 * @param syncDirty either localonly or full
	 */
	public void updateOverInfo(int matchType, long overId, boolean validForBowler, int runs, int bowlerRuns,
			int extras, int wickets, boolean bowlerWicket, int wides, int nos, boolean removing,
			int syncDirty){
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: updateOverInfo() db is not open, return");
			return;
		}
		long syncTimeStamp = System.currentTimeMillis();
		String OVER_TABLE = (matchType == 0) ? "overs" : "test_overs";
		String validBallsString = "";
		// removing only decides whether valid_balls goes down or up; every other total is added
		// exactly as passed.
		if (removing == true){
			if (validForBowler == true){
				validBallsString = "valid_balls=(valid_balls-1), " ;
			}
		}else{
			if (validForBowler == true){
				validBallsString = "valid_balls=(valid_balls+1), " ;
			}
		}
		// runs
		String updateRawString = "update " + OVER_TABLE + " set " + 
				validBallsString	 
				+ "runs=(runs+" +  runs + ")"
				+ ", bowler_runs=(bowler_runs+" + bowlerRuns + ")"
				+ ", extras=(extras+" + extras + ")"
				+ ", wides=(wides+" + wides + ")"
				+ ", nos=(nos+" + nos + ")"
				+ ", dots=(dots+" + (runs==0? 1:0) + ")"
				+ ", " + (bowlerWicket? "bowler_wickets=(bowler_wickets+" + wickets + ")"
						: "other_wickets=(other_wickets+" + wickets + ")")
						+ ", "
						+ "syncDirty=" + syncDirty 
						+ ", syncFlagTimestamp=" + syncTimeStamp
						+ " where _id=" + overId;
		// A ball with zero runs always adds one dot, whether removing or not. Wickets go to
		// bowler_wickets or other_wickets depending on bowlerWicket, and syncDirty and
		// syncFlagTimestamp are replaced, not added. Example: runs 4, bowlerRuns 4 and
		// validForBowler true on an over at 2 valid balls and 7 runs leave it at 3 valid balls and
		// 11 runs.
		db.execSQL(updateRawString);
	}

	/** update over totals when a ball is removed
	 * 
	 * @param match
	 * @param ball
	 */
	public void updateOverRemoveBall(Match match, Ball ball){
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: updateOverRemoveBall() db is not open, return");
			return;
		}
		long syncTimeStamp = System.currentTimeMillis();

		int widePenalty = match.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(),1);
		int noPenalty = match.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(),1);

		String OVER_TABLE = (match.getMatchType() == 0) ? "overs" : "test_overs";
		// Subtracts one ball's share from its over, each clause added only when it applies.
		// Example with wide penalty 2, a wide of total 3 and batsman runs 0: extras fall by 3,
		// wides by 3 - (2 - 1) = 2, runs by 3 and bowler_runs by the ball's own getBowlerRuns. nos
		// falls only for a plain no ball, valid_balls only for a ball valid for the bowler. The
		// over is marked syncDirty 2 with a fresh timestamp.
		String updateRawString = "update " + OVER_TABLE + " set "
				+ "bowler_runs=bowler_runs-" + ball.getBowlerRuns()

				+ (BallType.fromInt(ball.BALLS_TYPE).isExtraRunsType()? ", extras=extras-"
						+ (ball.BALLS_TOTAL_RUNS - ball.BALLS_BATSMAN_RUNS) : "")

				+ (BallType.fromInt(ball.BALLS_TYPE) == BallType.BALLTYPE_WIDE ? 
						", wides=wides-(" 
						+ ball.BALLS_TOTAL_RUNS + " - (" + widePenalty + "-1))" : "")

						+ (BallType.fromInt(ball.BALLS_TYPE) == BallType.BALLTYPE_NOBALL ? 
								", nos=nos-1" : "")

								+ (ball.BALLS_TOTAL_RUNS == 0 ? ", dots=dots-1" : "")
								+ (ball.BALLS_TOTAL_RUNS > 0 ? ", runs=runs-" + ball.BALLS_TOTAL_RUNS : "")

								+ ", syncDirty=" + 2 
								+ ", syncFlagTimestamp=" + syncTimeStamp
								+ (ball.BALLS_VALID_FOR_BOWLER == 1 ? 
										", valid_balls=valid_balls-1" : "")
										+ (ball.isWicketForBowler() ? 
												", bowler_wickets=bowler_wickets-1" : "")
												+ (ball.hasWicket() && !ball.isWicketForBowler() ? 
														", other_wickets=other_wickets-1" : "")								
														+ " where _id=" + ball.BALLS_OVER_ID;
		db.execSQL(updateRawString);

	}

	/**
	 * Stores the server id returned for an uploaded over; returns rows changed, or -1 when closed.
	 */
	public int updateOverServerId(int matchType, long overId, long overServerId){
		if (!db.isOpen()){
			Log.e("renroto", "RenrotoDataSource: updateOverServerId() db is not open, return");
			return -1;
		}
		ContentValues contentvalues = new ContentValues(1);
		contentvalues.put("server_id", overServerId);
		String table = matchType == 0 ? "overs" : "test_overs";
		return db.update(table, contentvalues, "_id=" + overId , null);

	}

	/**
	 * The keys of idMap are compared with local ball _id values; the map values are not read. Each
	 * ball is set syncDirty 0, then the over is reset to syncDirty 1 with a new timestamp only
	 * while it still has unsynced balls. Example: six balls with four keys give counts 4 and 6, so
	 * the over stays dirty; with all six the counts match and the over row is left untouched.
	 * Everything runs in one transaction.
	 */
	public void updateBallsSynced(int matchType, long overId, Map<Long, Long> idMap){
		db.beginTransaction();
		String ballstable = matchType == 0 ? "balls" : "test_balls";
		String overstable = matchType == 0 ? "overs" : "test_overs";

		String querystring;
		ContentValues cv = new ContentValues(1);
		for(Long ballToBeUpdatedServerId : idMap.keySet()){
			cv.clear();

			cv.put("syncDirty", 0);
			querystring = "update " + ballstable + " set syncDirty=0"
					+ " where _id=" + ballToBeUpdatedServerId;
			db.execSQL(querystring);
		}
		// finally, update the overs table: the over stays dirty while not all of its balls are synced
		long overflagtimestamp = System.currentTimeMillis();
		querystring = "update " + overstable + " set syncDirty=1"
				+ ", syncFlagTimestamp=" + overflagtimestamp
				+ " where _id=" + overId + // first part is the number of synced balls, second part is the total
				" and  " 
				+ "(" + "select count(_id) from " + ballstable + " where over_id=" + overId + " and " + 
				"syncDirty=0" 
				+ ")" 
				+ "!= "
				+ "(" + "select count(_id) from " + ballstable + " where over_id=" + overId + ")"; 
		db.execSQL(querystring);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Builds a new Player holding the batsman's name, ids and innings figures. Runs, balls, fours
	 * and sixes come from balls where he was striker and the ball counted for the batsman; dots
	 * are valid deliveries with no batsman runs and no wicket. null when the player does not
	 * exist.
	 */
	public Player getBatsmanInfoForMatch(int matchType, long matchId,
			int currentInnings, long batsmanId) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getBatsmanInfoForMatch() db is not open, return");
			return null;
		}

		Player batsmanDetails = getPlayerWithId(batsmanId);
		if (batsmanDetails == null) {
			Log.e("renroto",
					"RenrotoDataSource: getBatsmanInfoForMatch(): player with id "
							+ batsmanId + " does not exist, returning null");
			return null;
		}
		Player batsman = new Player(batsmanDetails.getFirstName(),
				batsmanDetails.getSecondName());
		batsman.setId(batsmanId);
		batsman.setServerId(batsmanDetails.getServerId());

		String query = "select " + " sum(" + "batsman_runs"
				+ ") as total_runs, " + " count(" + "_id"
				+ ") as total_balls, " + " count(" + " case when " + "type" + "=" + BallType.BALLTYPE_VALID.getInt()
				+ " and " + "batsman_runs" + "=0 and "
				+ "is_wicket" + "!=1 then 1 else NULL end) as total_dots, "
				+ " sum(" + "batsman_four"
				+ ") as total_fours, " + " sum("
				+ "batsman_six" + ") as total_sixes" + " from "
				+ ((matchType == 0) ? "balls" : "test_balls")
				+ " where " + "match_id" + "=" + matchId
				+ " AND " + "innings" + "=" + currentInnings + " AND "
				+ "striker_id" + "=" + batsmanId + " AND "
				+ "valid_for_batsman" + "=" + 1;
		// The aggregate always yields one row; with no balls its sums are null, read as 0.
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			batsman.setRunsTaken(cursor.getInt(0));
			batsman.setNoOfBallsFaced(cursor.getInt(1));
			batsman.setDotBalls(cursor.getInt(2));
			batsman.setFours(cursor.getInt(3));
			batsman.setSixs(cursor.getInt(4));
		}
		cursor.close();

		// now check whether batsman is out or not and if yes then how and who
		// was the dismissal
		String table = (matchType == 0) ? "balls" : "test_balls";
		// The dismissal comes from the first ball of the innings whose wicket_of is this batsman.
		cursor = db.query(table, new String[] { "wicket_how",
				"bowler_id", "wicket_supporter_player", "wicket_supporter_player_2" },
				"wicket_of" + "=" + batsmanId + " AND "
						+ "match_id" + "=" + matchId + " AND "
						+ "innings" + "=" + currentInnings, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			boolean isOut = true;
			OutHow outHow = OutHow.fromInt(cursor.getInt(0));
			// A retired-hurt entry alone does not make him out: later entries are scanned for
			// another kind of dismissal, which then counts. Example: retired hurt, then back and
			// caught later gives out caught.
			if (outHow == OutHow.RETIRED_HURT) {
				while (cursor.moveToNext()) {
					outHow = OutHow.fromInt(cursor.getInt(0));
					if (outHow != OutHow.RETIRED_HURT)
						break;
				}
				if (outHow == OutHow.RETIRED_HURT) {
					// only retired hurt entries: counted as out only if the
					// batsman's last ball was a wicket
					isOut = false;
					Cursor cursorTemp = db.query(table, new String[] { "is_wicket" },
							"match_id" + "=" + matchId
							+ " AND " + "innings" + "=" + currentInnings
							+ " AND (" + "striker_id" + "=" + batsmanId
							+ " OR " + "runner_id" + "=" + batsmanId
							+ ")", null, null, null, null);
					cursorTemp.moveToLast();
					boolean lastBallWicket = cursorTemp.getInt(0) == 1;
					cursorTemp.close();
					if (lastBallWicket) {
						batsman.setIsOut(true);
						batsman.setOutHow(OutHow.RETIRED_HURT);
					}
				}
			}

			if (isOut) {
				batsman.setIsOut(true);
				batsman.setOutHow(outHow);
				// Bowler and supporter details are kept only for dismissals credited to the
				// bowling team; the bowler must exist, while a missing supporter gives server id
				// 0.
				if (outHow.isBowlingTeamWicket()) {
					long outBowlerId = cursor.getLong(1);
					long outSupporterId = cursor.getLong(2);
					Player outSupporter = getPlayerWithId(outSupporterId);
					long outSupporter2Id = cursor.getLong(3);
					Player outSupporter2 = getPlayerWithId(outSupporter2Id);
					batsman.setOutBowlerId(outBowlerId);
					batsman.setOutBowlerServerId(getPlayerWithId(
							cursor.getLong(1)).getServerId());
					batsman.setOutSupporterId(outSupporterId);
					batsman.setOutSupporterServerId(
							outSupporter != null ? outSupporter.getServerId() : 0);
					batsman.setOutSupporter2Id(outSupporter2Id);
					batsman.setOutSupporter2ServerId(
							outSupporter2 != null ? outSupporter2.getServerId() : 0);
				}
			}
		} else { // no wicket entry for this batsman
			batsman.setIsOut(false);
			batsman.setOutBowlerServerId(0);
			batsman.setOutSupporterServerId(0);
			batsman.setOutSupporter2ServerId(0);
			batsman.setOutHow(OutHow.NOT_OUT);
		}
		cursor.close();

		return batsman;
	}

	/**
	 * Striker and runner of the ball with the highest _id in the match. With no balls MAX gives
	 * null, read as 0, and since SQLite assigns rowids from 1 no row is found, so both entries
	 * stay -1.
	 */
	public long[] getCurrentBatsmenIds(int matchType, long matchId) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getCurrentBatsmenIds() db is not open, return");
			return null;
		}

		long[] retArray = { -1, -1 };

		String query = "select MAX(" + "_id" + ") as max FROM " + ((matchType == 0) ? "balls" : "test_balls")
				+ " WHERE " + "match_id" + "=?";
		Cursor cursor = db.rawQuery(query, new String[] { "" + matchId });
		long maxBallId = -1;
		if (cursor.moveToFirst()) {
			maxBallId = cursor.getLong(0);
		}
		cursor.close();
		cursor = db.query(((matchType == 0) ? "balls" : "test_balls"), new String[] {
				"striker_id", "runner_id" },
				"_id" + "=" + maxBallId, null, null, null, null);
		if (cursor.moveToFirst()) {
			retArray[0] = cursor.getLong(0);
			retArray[1] = cursor.getLong(1);
		}
		cursor.close();
		return retArray;
	}

	/**
	 * Batting order comes from getBatsmenIdsForMatch, and each entry is then filled through
	 * getBatsmanInfoForMatch for that innings.
	 */
	public List<Player> getBatsmenListForMatch(Match match, int innings) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getBatsmenListForMatch() db is not open, return");
			return null;
		}

		List<Player> retList = new ArrayList<Player>();
		List<Long> batsmenIds = getBatsmenIdsForMatch(match, innings);
		for (Long batsmanId : batsmenIds)
			retList.add(getBatsmanInfoForMatch(match.getMatchType(), match.getId(), innings,
					batsmanId));
		return retList;
	}

	/**
	 * Batsmen dismissed in the match's current innings, as striker or runner, leaving out retired
	 * hurt. A HashSet merges repeats, so the returned order is not fixed.
	 */
	public List<Player> getOutBatsmenForMatch(Match match) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getOutBatsmenForMatch() db is not open, return null");
			return null;
		}

		List<Player> retList = new ArrayList<Player>();
		Set<Long> outBatsmenIds = new HashSet<Long>();
		long matchId = match.getId();
		String table = (match.getMatchType() == 0) ? "balls" : "test_balls";
		// get out batsmen
		String query = "SELECT " + "striker_id" + " AS "
				+ "_id"
				+ " FROM " + table + " WHERE "
				+ "match_id" + "=? AND " + "innings" + "=? AND "
				+ "striker_id" + "=" + "wicket_of" + " AND "
				+ "wicket_how" + "!="
				+ OutHow.getInt(OutHow.RETIRED_HURT)

				+ " UNION SELECT " + "runner_id" + " AS "
				+ "_id" + " FROM "
				+ table + " WHERE "
				+ "match_id" + "=? AND "
				+ "innings" + "=? AND "
				+ "runner_id" + "=" + "wicket_of" + " AND "
				+ "wicket_how" + "!="
				+ OutHow.getInt(OutHow.RETIRED_HURT);

		Cursor cursor = db.rawQuery(query, new String[] { "" + matchId,
				"" + match.getCurrentInnings(), "" + matchId,
				"" + match.getCurrentInnings() });
		while (cursor.moveToNext()) {
			outBatsmenIds.add(cursor.getLong(0));
		}
		cursor.close();

		for (Long id : outBatsmenIds) {
			Player batsman = getBatsmanInfoForMatch(match.getMatchType(), matchId, match.getCurrentInnings(),
					id);
			retList.add(batsman);
		}
		return retList;
	}

	/**
	 * One bowler id per over of the innings, in over order, leaving out removed overs (syncDirty
	 * 3); repeats are kept, so A, B, A stays A, B, A.
	 */
	public List<Long> getBowlerIdsForMatch(Match match, int innings) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getBowlerIdsForMatch() db is not open, return");
			return null;
		}

		List<Long> bowlerIds = new ArrayList<Long>();
		Cursor cursor = db.query(((match.getMatchType() == 0) ? "overs"
				: "test_overs"), new String[] { "bowler_id" },
				"match_id" + "=? and " + "innings"
						+ "=? and syncDirty!=" + 3, new String[] {
						"" + match.getId(), "" + innings }, null, null, "_id" + " ASC ");
		while (cursor.moveToNext()) {
			bowlerIds.add(cursor.getLong(0));
		}
		cursor.close();
		return bowlerIds;
	}

	/**
	 * Builds one Player per bowler of the innings with overs, balls, runs, extras, wides, no
	 * balls, dots, wickets and maidens. Single-bowler overs add the over row's stored totals;
	 * multi-bowler overs are read ball by ball. Removed overs are skipped. Returns null when a
	 * bowler is not a stored player.
	 */
	public List<Player> getBowlersListForMatch(Match match, int innings) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getBowlersListForMatch() db is not open, return");
			return null;
		}

		List<Player> bowlers = new ArrayList<Player>();
		Cursor cursor = db.query(match.getMatchType() == 0 ? "overs" : "test_overs", new String[] {
				"bowler_id", "valid_balls", "bowler_runs",
				"extras", "bowler_wickets",
				"complete", "maiden", "multiBowler", "_id",
				"wides", "nos", "dots" },
				"match_id" + "=? and " + "innings"
						+ "=? and syncDirty!=" + 3, new String[] {
						"" + match.getId(), "" + innings }, null, null, "_id" + " ASC ");
		while (cursor.moveToNext()) {
			// Ball rows are read by position: a ball whose column 3 is 1 is skipped, then 4 type,
			// 6 valid for bowler, 8 bowler, 12 batsman runs, 15 bowler extra runs, 16 total runs
			// and 19 dismissal kind.
			boolean isMultiBowler = (cursor.getInt(7) == 1);
			if (isMultiBowler) {
				String ballQuery = "select * from "
						+ ((match.getMatchType() == 0) ? "balls" : "test_balls") + " where "
						+ "over_id" + "=" + cursor.getInt(8);
				Cursor ballCursor = db.rawQuery(ballQuery, null);
				while (ballCursor.moveToNext()) {
					if (ballCursor.getInt(3) == 1)
						continue;
					long bowlerId = ballCursor.getLong(8);
					boolean alreadyPresent = false;
					int i = 0;
					// i counts the entries passed, so after the break bowlers.get(i - 1) is the
					// matching bowler.
					for (Player bowler : bowlers) {
						i++;
						if (bowler.getId() == bowlerId) {
							alreadyPresent = true;
							break;
						}
					}
					if (alreadyPresent) {
						Player bowler = bowlers.get(i - 1);
						int ballsThrown = bowler.getBallsThrown()
								+ ballCursor.getInt(6);
						// Balls carry into overs: 4 stored balls plus 3 gives 7, so one more over
						// and 1 ball.
						if (ballsThrown >= 6) {
							bowler.setOversThrown(bowler.getOversThrown() + 1);
							bowler.setBallsThrown(ballsThrown % 6);
						} else
							bowler.setBallsThrown(ballsThrown);

						bowler.setDotsThrown(bowler.getDotsThrown()
								+ (ballCursor.getInt(16) == 0 ? 1 : 0));

						BallType type = BallType.fromInt(ballCursor
								.getInt(4));
						// Runs charged per type: valid balls add batsman runs, plain no balls and
						// wides bowler extra runs, no-ball byes and leg byes total runs less one,
						// and byes and leg byes nothing.
						if (type == BallType.BALLTYPE_LEGBYE
								|| type == BallType.BALLTYPE_BYE){
							// ignore
						}
						else if (type == BallType.BALLTYPE_VALID)
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(12));
						else if (type == BallType.BALLTYPE_NOBALL) {
							bowler.setNos(bowler.getNos() + 1);
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(15));
						} else if (type == BallType.BALLTYPE_WIDE) {
							bowler.setWides(bowler.getWides()
									+ ballCursor.getInt(16));
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(15));
						} else if (type == BallType.BALLTYPE_NOBALL_BYE
								|| type == BallType.BALLTYPE_NOBALL_LEGBYE) {
							bowler.setNos(bowler.getNos() + 1);
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(16) - 1);
						}
						bowler.setExtrasGiven(bowler.getExtrasGiven()
								+ ballCursor.getInt(15));
						OutHow outHow = OutHow.fromInt(ballCursor
								.getInt(19));
						if (outHow.isBowlerWicket())
							bowler.setWickets(bowler.getWickets() + 1);

					} else { // new bowler, fill all the details of bowler.
						Player bowlerDetails = getPlayerWithId(bowlerId);
						if (bowlerDetails == null) {
							Log.e("renroto",
									"RenrotoDataSource: getBowlersListForMatch: null pointer exception when getting player with id "
											+ bowlerId + ", return null");
							ballCursor.close();
							cursor.close();
							return null;
						}
						Player bowler = new Player(bowlerDetails.getFirstName(),
								bowlerDetails.getSecondName());
						bowler.setId(bowlerId);
						bowler.setServerId(bowlerDetails.getServerId());
						bowler.setOversThrown(0);

						bowler.setBallsThrown(ballCursor.getInt(6));
						bowler.setDotsThrown(ballCursor.getInt(16) == 0 ? 1 : 0);
						BallType type = BallType.fromInt(ballCursor
								.getInt(4));
						if (type == BallType.BALLTYPE_LEGBYE
								|| type == BallType.BALLTYPE_BYE)
							;
						else if (type == BallType.BALLTYPE_VALID)
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(12));
						else if (type == BallType.BALLTYPE_NOBALL) {
							bowler.setNos(bowler.getNos() + 1);
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(15));
						} else if (type == BallType.BALLTYPE_WIDE) {
							bowler.setWides(bowler.getWides()
									+ ballCursor.getInt(16));
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(15));
						} else if (type == BallType.BALLTYPE_NOBALL_BYE
								|| type == BallType.BALLTYPE_NOBALL_LEGBYE) {
							bowler.setNos(bowler.getNos() + 1);
							bowler.setRunsGiven(bowler.getRunsGiven()
									+ ballCursor.getInt(16) - 1);
						}
						bowler.setExtrasGiven(bowler.getExtrasGiven()
								+ ballCursor.getInt(15));
						OutHow outHow = OutHow.fromInt(ballCursor
								.getInt(19));
						if (outHow.isBowlerWicket())
							bowler.setWickets(bowler.getWickets() + 1);

						bowlers.add(bowler);
					}
				}
				ballCursor.close();
			} else { // single bowler per over
				long bowlerId = cursor.getLong(0);
				boolean alreadyPresent = false;
				int i = 0;
				for (Player bowler : bowlers) {
					i++;
					if (bowler.getId() == bowlerId) {
						alreadyPresent = true;
						break;
					}
				}
				if (alreadyPresent) { // if same bowler completing his over, we
					// already have
					// his record in bowlers ArrayList
					Player bowler = bowlers.get(i - 1);
					// A complete over adds a whole over and leaves the ball count alone; a partial
					// one carries its valid balls into the count.
					if (cursor.getInt(5) == 1)
						// over completed
						bowler.setOversThrown(bowler.getOversThrown() + 1);
					else {
						// over partially completed
						int ballsThrown = bowler.getBallsThrown()
								+ cursor.getInt(1);
						if (ballsThrown >= 6) {
							bowler.setOversThrown(bowler.getOversThrown() + 1);
							bowler.setBallsThrown(ballsThrown % 6);
						} else {
							bowler.setBallsThrown(ballsThrown);
						}
					}
					bowler.setDotsThrown(bowler.getDotsThrown()
							+ cursor.getInt(11));
					bowler.setRunsGiven(bowler.getRunsGiven()
							+ cursor.getInt(2));
					bowler.setExtrasGiven(bowler.getExtrasGiven()
							+ cursor.getInt(3));
					bowler.setWides(bowler.getWides() + cursor.getInt(9));
					bowler.setNos(bowler.getNos() + cursor.getInt(10));
					bowler.setWickets(bowler.getWickets() + cursor.getInt(4));
					bowler.setMaidens(bowler.getMaidens() + cursor.getInt(6));
				} else { // new bowler, fill all the details of bowler.
					Player bowlerDetails = getPlayerWithId(bowlerId);
					if (bowlerDetails == null) {
						Log.e("renroto",
								"RenrotoDataSource: getBowlersListForMatch: null pointer exception when getting player with id "
										+ bowlerId + ", return null");
						cursor.close();
						return null;
					}
					Player bowler = new Player(bowlerDetails.getFirstName(),
							bowlerDetails.getSecondName());
					bowler.setId(bowlerId);
					bowler.setServerId(bowlerDetails.getServerId());

					int ballsThrown = cursor.getInt(1);
					// A bowler's first over counts as one whole over when complete or holding six
					// or more valid balls, and his balls are then set to 0; a partial first over
					// keeps its valid balls.
					bowler.setOversThrown(cursor.getInt(5) == 1
							|| ballsThrown >= 6 ? 1 : 0); // if complete its
															// value is 1, else 0
					if (bowler.getOversThrown() == 1)
						ballsThrown = 0;
					bowler.setBallsThrown(ballsThrown);
					bowler.setDotsThrown(cursor.getInt(11));
					bowler.setRunsGiven(cursor.getInt(2));
					bowler.setExtrasGiven(cursor.getInt(3));
					bowler.setWides(cursor.getInt(9));
					bowler.setNos(cursor.getInt(10));
					bowler.setWickets(cursor.getInt(4));
					bowler.setMaidens(cursor.getInt(6));
					bowlers.add(bowler);
				}
			}
		}
		cursor.close();
		return bowlers;
	}

	/**
	 * Recomputes one bowler's figures for an innings from his balls in over and _id order. An over
	 * is counted when the next over starts, or the balls end, with at least six valid balls; it is
	 * a maiden when none of its balls gave runs, extras included. An over with fewer than six
	 * valid balls does not reset the counters, so they run on into the next over. The bowler must
	 * exist, since resetStats is called on the result.
	 */
	public Player getBowlerInfoForMatch(int matchType, long bowlerId, long matchId, int innings) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getBowlerInfoForMatch() db is not open, return");
			return null;
		}
		Player player = getPlayerWithId(bowlerId);
		player.resetStats();

		String ballQuery = "select * from "
				+ ((matchType == 0) ? "balls" : "test_balls") + " where " + "match_id" + "="
				+ matchId + " and " + "innings" + "=" + innings + " and "
				+ "bowler_id" + "=" + bowlerId + " order by "
				+ "over_id" + " asc, " + "_id" + " asc";
		Cursor ballCursor = db.rawQuery(ballQuery, null);
		if (ballCursor.getCount() > 0) {
			int oversThrown = 0;
			int validBalls = 0;
			int maidens = 0;
			int over = -1;
			int mOverRuns = 0;
			int dots = 0;
			int runs = 0; // runs given, including extras
			int extras = 0;
			int wickets = 0;
			int nos = 0;
			int wides = 0;
			while (ballCursor.moveToNext()) {
				// Example: a six-ball over with no runs, then three valid balls for 5 runs: the
				// second over's first ball counts 1 over and 1 maiden, and the end leaves 1 over
				// and 3 balls.
				if (ballCursor.getInt(1) != over) {
					if (validBalls >= 6) {
						++oversThrown;
						if (mOverRuns == 0)
							++maidens;
						validBalls = 0;
						mOverRuns = 0;
					}
					over = ballCursor.getInt(1);
				}
				int ballRuns = ballCursor.getInt(16);
				if (ballCursor.getInt(16) == 0) {
					++dots;
				}
				BallType ballType = BallType.fromInt(
						ballCursor.getInt(4));
				// Valid balls and wides add their total runs; wides also count fully as wides and
				// extras. No balls add one no ball and one extra, plain ones their total runs,
				// no-ball byes and leg byes only the one run. Byes and leg byes add nothing.
				if (ballType == BallType.BALLTYPE_VALID) {
					++validBalls;
					runs += ballRuns;
				} else if (ballType == BallType.BALLTYPE_WIDE) {
					wides += ballRuns;
					extras += ballRuns;
					runs += ballRuns;
				} else if (ballType == BallType.BALLTYPE_NOBALL) {
					++nos;
					++extras;
					runs += ballRuns;
				} else if (ballType == BallType.BALLTYPE_NOBALL_BYE
						|| ballType == BallType.BALLTYPE_NOBALL_LEGBYE) {
					++nos;
					++extras;
					++runs; // do not add byes to runs of bowler
				}
				mOverRuns += ballRuns;

				OutHow outHow = OutHow.fromInt(ballCursor
						.getInt(19));
				if (outHow.isBowlerWicket())
					++wickets;
			}
			if (validBalls >= 6) { // over completed
				++oversThrown;
				if (mOverRuns == 0)
					++maidens;
				validBalls = 0;
			}
			player.setId(bowlerId);
			player.setOversThrown(oversThrown);
			player.setBallsThrown(validBalls);
			player.setRunsGiven(runs);
			player.setExtrasGiven(extras);
			player.setWickets(wickets);
			player.setMaidens(maidens);
			player.setWides(wides);
			player.setNos(nos);
			player.setDotsThrown(dots);
		}
		ballCursor.close();

		return player;
	}

	/**
	 * Writes a match's summary rows in one transaction: a row per batsman (batsman_or_bowler 1)
	 * and per bowler (2) for innings 1 and 2, and for 3 and 4 when matchType is 1. Rows are only
	 * inserted, so saving twice leaves two sets until deleteMatchSummary clears them. With
	 * saveExtras the extras are written through persistExtras in the same transaction.
	 */
	public void persistMatchSummary(int matchType, Summary summary, boolean saveExtras) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: persistMatchSummary() db is not open, return");
			return;
		}
		db.beginTransaction();
		
		Log.d("renroto", "CDS: persistMatchSummary: innings1BatsmenList: "+summary.getInnings1BatsmenList());
		ContentValues values = new ContentValues(18);
		for(Player p : summary.getInnings1BatsmenList()) {
			values.clear();
			populateSummaryBatsmenCV(summary.getMatchId(), summary.getMatchServerId(), 1,
												values, p);
			db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
		}
		
		Log.d("renroto", "CDS: persistMatchSummary: innings1BowlersList: "+summary.getInnings1BowlersList());
		for(Player p : summary.getInnings1BowlersList()) {
			values.clear();
			populateSummaryBowlerCV(summary.getMatchId(), summary.getMatchServerId(), 1,
												values, p);
			db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
		}
		
		Log.d("renroto", "CDS: persistMatchSummary: innings2BatsmenList: "+summary.getInnings2BatsmenList());
		for(Player p : summary.getInnings2BatsmenList()) {
			values.clear();
			populateSummaryBatsmenCV(summary.getMatchId(),  summary.getMatchServerId(), 2,
												values, p);
			db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
		}
		
		Log.d("renroto", "CDS: persistMatchSummary: innings2BowlersList: "+summary.getInnings2BowlersList());
		for(Player p : summary.getInnings2BowlersList()) {
			values.clear();
			populateSummaryBowlerCV(summary.getMatchId(), summary.getMatchServerId(), 2,
												values, p);
			db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
		}
		
		if(matchType == 1) {
			Log.d("renroto", "CDS: persistMatchSummary: innings3BatsmenList: "+summary.getInnings3BatsmenList());
			for(Player p : summary.getInnings3BatsmenList()) {
				values.clear();
				populateSummaryBatsmenCV(summary.getMatchId(), summary.getMatchServerId(), 3,
													values, p);
				db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
			}
			
			Log.d("renroto", "CDS: persistMatchSummary: innings3BowlersList: "+summary.getInnings3BowlersList());
			for(Player p : summary.getInnings3BowlersList()) {
				values.clear();
				populateSummaryBowlerCV(summary.getMatchId(), summary.getMatchServerId(), 3,
													values, p);
				db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
			}
			
			Log.d("renroto", "CDS: persistMatchSummary: innings4BatsmenList: "+summary.getInnings4BatsmenList());
			for(Player p : summary.getInnings4BatsmenList()) {
				values.clear();
				populateSummaryBatsmenCV(summary.getMatchId(), summary.getMatchServerId(), 4,
													values, p);
				db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
			}
			
			Log.d("renroto", "CDS: persistMatchSummary: innings4BowlersList: "+summary.getInnings4BowlersList());
			for(Player p : summary.getInnings4BowlersList()) {
				values.clear();
				populateSummaryBowlerCV(summary.getMatchId(), summary.getMatchServerId(), 4, values, p);
				db.insert(matchType == 0 ? "summary" : "test_summary", null, values);
			}
		}
	
		if(saveExtras)
			persistExtras(summary);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Dismissal columns are filled only when the batsman is not NOT_OUT; otherwise they are left
	 * out of the insert.
	 */
	private void populateSummaryBatsmenCV(long matchId, long matchServerId,
			int inningsNum, ContentValues values, Player p) {
		values.put("match_id", matchId);
		values.put("match_server_id", matchServerId);
		values.put("innings", inningsNum);
		values.put("batsman_or_bowler", 1);
		values.put("player_id", p.getId());
		values.put("player_server_id", p.getServerId());
		values.put("name", p.getPlayerName());
		values.put("runs_taken", p.getRunsTaken());
		values.put("balls_faced", p.getNoOfballsFaced());
		values.put("dots", p.getDotBalls());
		values.put("fours", p.getFours());
		values.put("sixs", p.getSixs());
		values.put("sr", p.getStrikeRate());
		values.put("is_out", p.getIsOut() ? 1 : 0);
		values.put("outHow", OutHow.getInt(p.getOutHow()));
		if(p.getOutHow() != OutHow.NOT_OUT) {
			values.put("out_by", p.getOutBowlerId());
			values.put("out_by_server_id", p.getOutBowlerServerId());
			values.put("out_supporter", p.getOutSupporterId());
			values.put("out_supporter_server_id", p.getOutSupporterServerId());
			values.put("out_supporter_2", p.getOutSupporter2Id());
			values.put("out_supporter_2_server_id", p.getOutSupporter2ServerId());
		}
	}
	
	/**
	 * Bowler figures for one summary row, marked batsman_or_bowler 2; economy comes from
	 * Player.getEconomy.
	 */
	private void populateSummaryBowlerCV(long matchId, long matchServerId, int inningsNum,
			ContentValues values, Player p) {
		values.put("match_id", matchId);
		values.put("match_server_id", matchServerId);
		values.put("innings", inningsNum);
		values.put("batsman_or_bowler", 2);
		values.put("player_id", p.getId());
		values.put("player_server_id", p.getServerId());
		values.put("name", p.getPlayerName());
		values.put("overs_thrown", p.getOversThrown());
		values.put("balls_thrown", p.getBallsThrown());
		values.put("dots", p.getDotsThrown());
		values.put("maidnens", p.getMaidens());
		values.put("runs_given", p.getRunsGiven());
		values.put("extras_given", p.getExtrasGiven());
		values.put("wides", p.getWides());
		values.put("nos", p.getNos());
		values.put("wickets_taken", p.getWickets());
		values.put("eco", p.getEconomy());
	}
	
	/**
	 * Rebuilds a Summary from stored rows, or returns null when none are stored. Read by position:
	 * 2 match server id, 3 innings, 4 role (1 batsman), 5 player id, 6 player server id. Rows with
	 * player id -1 are skipped; each player must exist, and a stored server id of -1 falls back to
	 * the player's current one. Figures go on a new Player built from the stored one. Extras come
	 * from match_extras as stored, not recomputed.
	 */
	public Summary getMatchSummary(int matchType, long matchId) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getMatchSummaryForMatch() db is not open, return");
			return null;
		}
		if(!hasSavedMatchSummaryForMatch(matchType, matchId)) {
			return null;
		}
		Cursor cr = db.query(matchType == 0 ?  "summary" : "test_summary", null,
				"match_id=" + matchId, null, null, null, null);
		Summary.Builder builder = new Summary.Builder();
		builder.setMatchId(matchId).setMatchType(matchType);
		List<Player> innings1Batsmen = new ArrayList<Player>();
		List<Player> innings1Bowlers = new ArrayList<Player>();
		List<Player> innings2Batsmen = new ArrayList<Player>();
		List<Player> innings2Bowlers = new ArrayList<Player>();
		List<Player> innings3Batsmen = new ArrayList<Player>();
		List<Player> innings3Bowlers = new ArrayList<Player>();
		List<Player> innings4Batsmen = new ArrayList<Player>();
		List<Player> innings4Bowlers = new ArrayList<Player>();
		while(cr.moveToNext()) {
			builder.setMatchServerId(cr.getLong(2));
			long playerId = cr.getLong(5);
			if(playerId == -1) continue;
			Player player = getPlayerWithId(playerId);
			Player playerForSummary = new Player(player);
			playerForSummary.setId(playerId);
			long playerServerId = cr.getLong(6);
			if(playerServerId == -1) playerServerId = player.getServerId();
			playerForSummary.setServerId(playerServerId);
			int innings = cr.getInt(3);
			if(innings == 1) {
				if(cr.getInt(4) == 1) {
					fillBatsmanPlayerDetailsForSummary(playerForSummary, cr);
					innings1Batsmen.add(playerForSummary);
				} else {
					fillBowlerPlayerDetailsForSummary(playerForSummary, cr);
					innings1Bowlers.add(playerForSummary);
				}
			} else if(innings == 2) {
				if(cr.getInt(4) == 1) {
					fillBatsmanPlayerDetailsForSummary(playerForSummary, cr);
					innings2Batsmen.add(playerForSummary);
				} else {
					fillBowlerPlayerDetailsForSummary(playerForSummary, cr);
					innings2Bowlers.add(playerForSummary);
				} 
			} else if(innings == 3) {
				if(cr.getInt(4) == 1) {
					fillBatsmanPlayerDetailsForSummary(playerForSummary, cr);
					innings3Batsmen.add(playerForSummary);
				} else {
					fillBowlerPlayerDetailsForSummary(playerForSummary, cr);
					innings3Bowlers.add(playerForSummary);
				} 
			} else if(innings == 4) {
				if(cr.getInt(4) == 1) {
					fillBatsmanPlayerDetailsForSummary(playerForSummary, cr);
					innings4Batsmen.add(playerForSummary);
				} else {
					fillBowlerPlayerDetailsForSummary(playerForSummary, cr);
					innings4Bowlers.add(playerForSummary);
				} 
			}
		}
		cr.close();
		builder.setInnings1BatsmenList(innings1Batsmen);
		builder.setInnings1BowlersList(innings1Bowlers);
		builder.setInnings2BatsmenList(innings2Batsmen);
		builder.setInnings2BowlersList(innings2Bowlers);
		// Innings 3 and 4 lists are set only for test matches.
		if(matchType == 1) {
			builder.setInnings3BatsmenList(innings3Batsmen);
			builder.setInnings3BowlersList(innings3Bowlers);
			builder.setInnings4BatsmenList(innings4Batsmen);
			builder.setInnings4BowlersList(innings4Bowlers);
		}
		builder.setInnings1Extras(getMatchExtra(matchId, 1, BallType.BALLTYPE_WIDE),
				getMatchExtra(matchId, 1, BallType.BALLTYPE_NOBALL),
				getMatchExtra(matchId, 1, BallType.BALLTYPE_BYE),
				getMatchExtra(matchId, 1, BallType.BALLTYPE_LEGBYE));
		builder.setInnings2Extras(getMatchExtra(matchId, 2, BallType.BALLTYPE_WIDE),
				getMatchExtra(matchId, 2, BallType.BALLTYPE_NOBALL),
				getMatchExtra(matchId, 2, BallType.BALLTYPE_BYE),
				getMatchExtra(matchId, 2, BallType.BALLTYPE_LEGBYE));
		if(matchType == 1) {
			builder.setInnings3Extras(getMatchExtra(matchId, 3, BallType.BALLTYPE_WIDE),
					getMatchExtra(matchId, 3, BallType.BALLTYPE_NOBALL),
					getMatchExtra(matchId, 3, BallType.BALLTYPE_BYE),
					getMatchExtra(matchId, 3, BallType.BALLTYPE_LEGBYE));
			builder.setInnings4Extras(getMatchExtra(matchId, 4, BallType.BALLTYPE_WIDE),
					getMatchExtra(matchId, 4, BallType.BALLTYPE_NOBALL),
					getMatchExtra(matchId, 4, BallType.BALLTYPE_BYE),
					getMatchExtra(matchId, 4, BallType.BALLTYPE_LEGBYE));
		}
		
		Log.d("renroto", "CDS: getMatchSummary: innings1Batsmen="+innings1Batsmen);
		Log.d("renroto", "CDS: getMatchSummary: innings1Bowlers="+innings1Bowlers);
		Log.d("renroto", "CDS: getMatchSummary: innings2Batsmen="+innings2Batsmen);
		Log.d("renroto", "CDS: getMatchSummary: innings2Bowlers="+innings2Bowlers);
		Log.d("renroto", "CDS: getMatchSummary: innings3Batsmen="+innings3Batsmen);
		Log.d("renroto", "CDS: getMatchSummary: innings3Bowlers="+innings3Bowlers);
		Log.d("renroto", "CDS: getMatchSummary: innings4Batsmen="+innings4Batsmen);
		Log.d("renroto", "CDS: getMatchSummary: innings4Bowlers="+innings4Bowlers);
		return builder.build();
	}
	
	/**
	 * Removes every summary row of the match, so a later persistMatchSummary starts from no rows.
	 */
	public void deleteMatchSummary(int matchType, long matchId) {
		db.delete(matchType == 0 ? "summary" : "test_summary", 
				"match_id=" + matchId, null);
	}

	/**
	 * Summary row by position: runs 8, balls 9, fours 10, sixes 11, is_out 13, dismissal kind 14,
	 * bowler 15 and 16, first supporter 17 and 18, dots 28, second supporter 29 and 30. Dismissal
	 * fields are read only when out; a stored server id of -1 is replaced by the player's current
	 * server id when that player exists.
	 */
	private void fillBatsmanPlayerDetailsForSummary(Player p, Cursor cr) {
		p.setRunsTaken(cr.getInt(8));
		p.setNoOfBallsFaced(cr.getInt(9));
		p.setDotBalls(cr.getInt(28));
		p.setFours(cr.getInt(10));
		p.setSixs(cr.getInt(11));
		boolean isOut = cr.getInt(13) == 1;
		p.setIsOut(isOut);
		if(isOut) {
			p.setOutHow(OutHow.fromInt(cr.getInt(14)));
			long bowlerId = cr.getInt(15);
			p.setOutBowlerId(bowlerId);
			long bowlerServerId = cr.getInt(16);
			if(bowlerServerId == -1) {
				Player bowler = getPlayerWithId(bowlerId);
				if(bowler != null)
					bowlerServerId = bowler.getServerId();
			}
			p.setOutBowlerServerId(bowlerServerId);
			long supporterId = cr.getInt(17);
			p.setOutSupporterId(supporterId);
			long supporterServerId = cr.getInt(18);
			if(supporterServerId == -1) {
				Player supporter = getPlayerWithId(supporterId);
				if(supporter != null)
					supporterServerId = supporter.getServerId();
			}
			p.setOutSupporterServerId(supporterServerId);
			long supporter2Id = cr.getInt(29);
			p.setOutSupporter2Id(supporter2Id);
			long supporter2ServerId = cr.getInt(30);
			if(supporter2ServerId == -1) {
				Player supporter2 = getPlayerWithId(supporter2Id);
				if(supporter2 != null)
					supporter2ServerId = supporter2.getServerId();
			}
			p.setOutSupporter2ServerId(supporter2ServerId);
		}
	}

	/**
	 * Bowler figures by position: overs 19, balls 20, maidens 21, runs 22, extras 23, wickets 24,
	 * wides 26, no balls 27, dots 28.
	 */
	private void fillBowlerPlayerDetailsForSummary(Player p, Cursor cr) {
		p.setOversThrown(cr.getInt(19));
		p.setBallsThrown(cr.getInt(20));
		p.setMaidens(cr.getInt(21));
		p.setRunsGiven(cr.getInt(22));
		p.setExtrasGiven(cr.getInt(23));
		p.setWides(cr.getInt(26));
		p.setNos(cr.getInt(27));
		p.setWickets(cr.getInt(24));
		p.setDotsThrown(cr.getInt(28));
	}
	
	/**
	 * True when any summary row is stored for the match; getMatchSummary uses it to return null
	 * early.
	 */
	public boolean hasSavedMatchSummaryForMatch(int matchType, long matchId) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: hasSavedMatchSummaryForMatch() db is not open, return");
			return false;
		}
		Cursor cr = db.query(matchType == 0 ? 
									"summary" : 
									"test_summary", 
							new String[] {"_id"}, 
							"match_id=" + matchId, 
							null, null, null, null);
		boolean saved = cr.moveToFirst();
		cr.close();
		return saved;
	}
	
	/**
	 * True when at least one over row, of any sync state, exists for the innings.
	 */
	public boolean hasOverDataForMatch(int matchType, long matchId, int innings) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: hasOverDataForMatch() db is not open, return");
			return false;
		}
		Cursor cr = db.query(matchType == 0 ? "overs" : "test_overs", 
				new String[] {"_id"},
				"match_id=" + matchId + " AND innings=" + innings, null, null, null, null);
		boolean saved = cr.moveToFirst();
		cr.close();
		return saved;
	}

	/* overs come in ascending id order; running totals of runs and wickets are set on each over */
	public List<Over> getOversOfMatch(int matchType, long matchId, int innings) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getOversOfMatch() db is not open, return null");
			return null;
		}
		List<Over> oversList = new ArrayList<Over>();
		Cursor cr = db.query(matchType == 0 ? "overs" : "test_overs",
				null, 
				"match_id=" + matchId + " AND innings=" + innings + " AND syncDirty!=3",
				null, null, null, "_id asc");
		// Example: overs of 5, 8 and 0 runs get runs-till-now 5, 13 and 13. Removed overs
		// (syncDirty 3) are skipped, so they neither appear nor add to the totals.
		int totalRuns = 0;
		int wicketsTillNow = 0;
		while(cr.moveToNext()) {
			Over.Builder builder = new Over.Builder();
			fillAllOverDetails(cr, builder);
			Over over = builder.build();
			totalRuns += over.getRuns();
			over.setRunsTillNow(totalRuns);
			wicketsTillNow += over.getNoOfWicketsByBowler() + over.getNoOfWicketsByOthers();
			over.setWicketsTillNow(wicketsTillNow);
			List<Ball> balls = getBallsOfOver(matchType, (int) over.getId());
			over.setBalls(balls);
			// Bowlers and batsmen of the over are listed once each in order of first appearance,
			// striker before runner, and each is loaded as a stored player.
			List<Long> bowlerIds = new ArrayList<Long>();
			List<Long> batsmenIds = new ArrayList<Long>(6);
			for(Ball b : balls) {
				if(!bowlerIds.contains(b.BALLS_BOWLERID)) {
					bowlerIds.add(b.BALLS_BOWLERID);
				}
				if(!batsmenIds.contains(b.BALLS_STRIKER_ID))
					batsmenIds.add(b.BALLS_STRIKER_ID);
				if(!batsmenIds.contains(b.BALLS_RUNNER_ID))
					batsmenIds.add(b.BALLS_RUNNER_ID);
			}
			
			List<Player> batsmen = new ArrayList<Player>();
			for(Long id : batsmenIds) 
				batsmen.add(getPlayerWithId(id));
			
			over.setBatsmen(batsmen);
			List<Player> bowlers = new ArrayList<Player>();
			for(Long id : bowlerIds) 
				bowlers.add(getPlayerWithId(id));
			over.setBowlers(bowlers);
			over.setBowler(getPlayerWithId(over.getBowlerId()));
			oversList.add(over);
		}
		cr.close();
		return oversList;
	}
	
	
	/**
	 * Maps an overs row by position: _id 0, match 1, innings 2, bowling team 3, bowler 4, runs 5,
	 * bowler runs 6, extras 7, bowler wickets 8, other wickets 9, valid balls 10, complete 11,
	 * maiden 12, syncDirty 14, server id 15, match over index 17, wides 19, no balls 20, dots 21.
	 */
	private void fillAllOverDetails(Cursor cr, Over.Builder builder) {
		builder.setId(cr.getLong(0))
		.setMatchId(cr.getLong(1))
		.setInnings(cr.getInt(2))
		.setBowlingTeamId(cr.getLong(3))
		.setBowlerId(cr.getLong(4))
		.setRuns(cr.getInt(5))
		.setBowlerRuns(cr.getInt(6))
		.setExtras(cr.getInt(7))
		.setWides(cr.getInt(19))
		.setNos(cr.getInt(20))
		.setDots(cr.getInt(21))
		.setIsMaiden(cr.getInt(12) == 1 ? true : false)
		.setIsComplete(cr.getInt(11) == 1 ? true : false)
		.setNoOfValidBalls(cr.getInt(10))
		.setNoOfWicketsByOthers(cr.getInt(9))
		.setNoOfWicketsByBowler(cr.getInt(8))
		.setServerId(cr.getInt(15))
		.setMatchOverIndex(cr.getInt(17))
		.setSyncDirty(cr.getInt(14));
	}
	
	/**
	 * Loads the over with its balls and the per-batsman figures for it.
	 */
	public Over getOver(int matchType, long overId) {
		return getOver(matchType, overId, true, true);
	}
	
	/**
	 * Reads one over; includeBalls adds its balls, and includePlayerStats also builds per-batsman
	 * figures for this over and the list of its bowlers. null when the over does not exist or the
	 * handle is closed.
	 */
	public Over getOver(int matchType, long overId, boolean includeBalls, boolean includePlayerStats) {
		Over over = null;
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getOver(int): db is not open, return null");
			return null;
		}
		Cursor cr = db.query(matchType == 0 ? "overs" : "test_overs", 
				null, "_id=" + overId, null, null, null, null);
		if(cr.moveToNext()) {
			Over.Builder builder = new Over.Builder();
			fillAllOverDetails(cr, builder);
			cr.close();
			over = builder.build();
			if(includeBalls) {
				List<Long> bowlerIds = new ArrayList<Long>();
				Map<Long, Player> playerStatsMap = new HashMap<Long, Player>();
				List<Ball> balls = getBallsOfOver(matchType, (int) over.getId());
				over.setBalls(balls);
				if(includePlayerStats) {
					for(Ball b : balls) {
						if(!bowlerIds.contains(b.BALLS_BOWLERID)) {
							bowlerIds.add(b.BALLS_BOWLERID);
						}
						// Each batsman is loaded once, reset to zero and kept in the map, so
						// figures add up across the over; the player must exist. A ball flagged
						// both four and six counts only as a four.
						Player striker = playerStatsMap.get(b.BALLS_STRIKER_ID);
						if(striker == null) {
							striker = getPlayerWithId(b.BALLS_STRIKER_ID);
							striker.resetStats();
							playerStatsMap.put(b.BALLS_STRIKER_ID, striker);
						}
						striker.addRunsTaken(b.BALLS_BATSMAN_RUNS);
						if(b.BALLS_BATSMAN_FOUR == 1) {
							striker.incrementFours();
						} else if (b.BALLS_BATSMAN_SIX == 1){
							striker.incrementSixs();
						}
						if(b.BALLS_VALID_FOR_BATSMAN == 1) {
							striker.incrementBallsFaced();
						}
						Player runner = playerStatsMap.get(b.BALLS_RUNNER_ID);
						if(runner == null) {
							runner = getPlayerWithId(b.BALLS_RUNNER_ID);
							runner.resetStats();
							playerStatsMap.put(b.BALLS_RUNNER_ID, runner);
						}
						
						// The dismissal goes to the striker when wicket_of names him, otherwise to
						// the runner.
						if(b.BALLS_IS_WICKET == 1) {
							Player player = b.BALLS_WICKET_OF == b.BALLS_STRIKER_ID ? striker : runner;
							player.setIsOut(true);
							player.setOutHow(OutHow.fromInt(b.BALLS_WICKET_HOW));
							if(player.getOutHow().isBowlingTeamWicket()) {
								player.setOutBowlerId(b.BALLS_BOWLERID);
								player.setOutSupporterId(b.BALLS_WICKET_SUPPORTER_PLAYER);
								player.setOutSupporter2Id(b.BALLS_WICKET_SUPPORTER_PLAYER_2);
							}
						}
					}
					// Batsmen come from the HashMap's values, so their order is not fixed.
					List<Player> playerStats = new ArrayList<Player>(playerStatsMap.values());
					over.setBatsmen(playerStats);
					List<Player> bowlers = new ArrayList<Player>();
					for(Long id : bowlerIds)
						bowlers.add(getPlayerWithId(id));
					over.setBowlers(bowlers);
					over.setBowler(getPlayerWithId(over.getBowlerId()));
				}
			}
		} else {
			cr.close();
		}
		return over;
	}

	/**
	 * Returns the non-removed over of the innings with the highest _id, loaded in full. group by
	 * match_id makes the query return no row at all when no over matches; without it MAX would
	 * yield one null row, read as id 0.
	 */
	public Over getLastOver(int matchType, long matchId, int innings) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLastOver(): db is not open, return null");
			return null;
		}
		Cursor cr = db.rawQuery("select max(_id) as _id from " + 
				(matchType == 0 ? "overs" : "test_overs")
				+ " where match_id="+ matchId + " AND innings=" + innings + 
				" AND syncDirty!=3 group by match_id", null);
		long id = -1;
		if(cr.moveToFirst()) {
			id = cr.getLong(0);
		}
		cr.close();
		if(id != -1) {
			return getOver(matchType, id);
		}
		return null;
	}

	/**
	 * Maps a balls row by position: _id 0, over 1, match 2, dummy flag 3, type 4, valid for
	 * batsman 5 and bowler 6, bowling team 7, bowler 8, batting team 9, striker 10, runner 11,
	 * batsman runs 12, four 13, six 14, bowler extra runs 15, total runs 16, wicket 17, wicket of
	 * 18, how 19, supporter 20, mock 21, syncDirty 22, innings 23, second supporter 24. Meta data
	 * is not read.
	 */
	public Ball getBallById(int tableType, long ballId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getBallById() db is not open, return null");
			return null;
		}
		Ball ball = null;
				
		Cursor cursor = db.query( tableType == 0? "balls" : "test_balls", null,
				"_id=" + ballId, // a. selection
				null,            // b. selection args
				null,            // c. group by
				null,            // d. having
				null);           // e. order by
		if ( cursor.moveToNext()) {
			ball = new Ball();
			ball.BALLS_ID = cursor.getLong(0);
			ball.BALLS_OVER_ID = cursor.getLong(1);
			ball.BALLS_MATCH_ID = cursor.getLong(2);
			ball.BALLS_IS_DUMMY = cursor.getInt(3);
			ball.BALLS_TYPE = cursor.getInt(4);
			ball.BALLS_VALID_FOR_BATSMAN = cursor.getInt(5);
			ball.BALLS_VALID_FOR_BOWLER = cursor.getInt(6);
			ball.BALLS_BOWLINGTEAM_ID = cursor.getLong(7);
			ball.BALLS_BOWLERID = cursor.getLong(8);
			ball.BALLS_BATTINGTEAM_ID = cursor.getLong(9);
			ball.BALLS_STRIKER_ID = cursor.getLong(10);
			ball.BALLS_RUNNER_ID = cursor.getLong(11);
			ball.BALLS_BATSMAN_RUNS = cursor.getInt(12);
			ball.BALLS_BATSMAN_FOUR = cursor.getInt(13);
			ball.BALLS_BATSMAN_SIX = cursor.getInt(14);
			ball.BALLS_BOWLER_EXTRA_RUNS = cursor.getInt(15);
			ball.BALLS_TOTAL_RUNS = cursor.getInt(16);
			ball.BALLS_IS_WICKET = cursor.getInt(17);
			ball.BALLS_WICKET_OF = cursor.getLong(18);
			ball.BALLS_WICKET_HOW = cursor.getInt(19);
			ball.BALLS_WICKET_SUPPORTER_PLAYER = cursor.getLong(20);
			ball.BALLS_WICKET_SUPPORTER_PLAYER_2 = cursor.getLong(24);
			ball.BALLS_IS_MOCK = cursor.getInt(21);
			ball.BALLS_SYNC_DIRTY = cursor.getInt(22);
			ball.BALLS_INNINGS = cursor.getInt(23);
		}
		cursor.close();
		return ball;
	}
	
	/**
	 * Balls of the over in _id order, each read by its own getBallById query; marked balls are
	 * included.
	 */
	public List<Ball> getBallsOfOver(int tableType, long overId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getBallsOfOver() db is not open, return null");
			return null;
		}
		List<Ball> ballsOfOver = new ArrayList<Ball>();
		
		Cursor cursor = db.query( tableType == 0? "balls" : "test_balls",
				new String[] {"_id"},
				"over_id = " + overId,    // a. selection
				null,                     // b. selection args
				null,                     // c. group by
				null,                     // d. having
				"_id asc"                 // e. order by
				);           
		while ( cursor.moveToNext()) {
			long ballId = cursor.getLong(0);
			ballsOfOver.add(getBallById(tableType, ballId));
		}
		cursor.close();
		return ballsOfOver;
	}
	
	/**
	 * Counts the over's balls, optionally only those valid for the bowler and only non-mock ones.
	 * COUNT always returns a row, so an empty over gives 0.
	 */
	public int getBallCountInOver(int tableType, long overId, boolean countOnlyValidBalls, boolean ignoreMockBalls) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getBallCountInOver() db is not open, return 0");
			return 0;
		}
		
		String table = (tableType == 0)? "balls" : "test_balls";
		int totalBalls = 0;
		StringBuilder qb = new StringBuilder();
		qb.append("select count(_id) from " + table + " where over_id=" + overId);
		if (countOnlyValidBalls) {
			qb.append(" AND valid_for_bowler=1");
		}
		if (ignoreMockBalls) {
			qb.append(" AND isMock=0");
		}
		Cursor cursor = db.rawQuery(qb.toString(), null);
		cursor.moveToFirst();
		totalBalls = cursor.getInt(0);
		cursor.close();
		
		return totalBalls;
	}

	/**
	 * select * puts the balls columns first and the meta columns after them, the layout
	 * fillAllBallDetails reads; a ball without a meta row gets null meta values. null when the
	 * match has no balls.
	 */
	public Ball getFirstBallInMatch(int tableType, long matchId) {
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		String query = "select * from " + table + " left join " + meta_table + " on " + table+"._id="+meta_table+"._id where match_id=" + matchId + " order by _id limit 1";
		Cursor cursor = db.rawQuery(query, null);
				
		Ball ball = null;
		if (cursor.moveToFirst()) {
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		return ball;
	}
	/**
	 * Ball with the highest _id in the over, joined with its meta row; with considerMarked false
	 * marked balls are ignored. null when there is none.
	 */
	public Ball getLastPlayedBallInOver(int tableType, long overId, boolean considerMarked) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLastPlayedBallInOver() db is not open, return null");
			return null;
		}
		Ball ball = null;
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables( table + 
				" left  join " + meta_table +" on "+
				table+"._id="+meta_table+"._id");
		Cursor cursor = queryBuilder.query(
						mDBManager.getReadableDatabase(), 
						null,// column names
						table+"."+
						"_id" 
						+ "=(SELECT MAX(_id) FROM " + table + " WHERE " +
						"over_id=" + overId + (considerMarked?")":" AND marked=0)") , // selection
						null,  // selection args
						null,  // group by
						null,  // having
						null); // order by
		
		if (cursor.moveToFirst()) {
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		
		return ball;
	}
	/**
	 * Needs at least two rows; the cursor is stepped rowCount - 2 times from the first row.
	 * Example: 5 balls end on position 3, the fourth row.
	 */
	public Ball getLastLastPlayedBallInOver(int tableType, long overId, boolean considerMarked) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLastPlayedBallInOver() db is not open, return null");
			return null;
		}
		Ball ball = null;
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables( table + 
				" left join " + meta_table +" on "+
				table+"._id="+meta_table+"._id");
		Cursor cursor = queryBuilder.query(
						mDBManager.getReadableDatabase(), 
						null,// column names
						"over_id=" + overId + (considerMarked?"":" AND marked=0") , // selection
						null,  // selection args
						null,  // group by
						null,  // having
						null); // order by
		int rowCount = cursor.getCount();
		if (rowCount >= 2) {
			// move to the second-to-last ball
			cursor.moveToFirst();
			for (int i=0; i<rowCount-2; i++) {
				cursor.moveToNext();
			}
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		return ball;
	}
	/**
	 * As getLastPlayedBallInOver, across the whole match.
	 */
	public Ball getLastPlayedBallInMatch(int tableType, long matchId, boolean considerMarked) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLastPlayedBallInMatch() db is not open, return null");
			return null;
		}
		Ball ball = null;
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables( table + 
				" left join " + meta_table +" on "+
				table+"._id="+meta_table+"._id");
		
		Cursor cursor = queryBuilder.query(
						mDBManager.getReadableDatabase(), 
						null, // column names
						table+"._id=(SELECT MAX(_id) " +
											"FROM " + table + " WHERE " +
											"match_id=" + matchId + (considerMarked?")":" AND marked=0)") , 
						null,  // selection args
						null,  // group by
						null,  // having
						null); // order by
				
		if (cursor.moveToFirst()) {
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		
		return ball;
	}
	/**
	 * The row at position rowCount - 2 among the match's balls; null with fewer than two.
	 */
	public Ball getLastLastPlayedBallInMatch(int tableType, long matchId, boolean considerMarked) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLastLastPlayedBallInMatch() db is not open, return null");
			return null;
		}
		Ball ball = null;
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables( table + 
				" left join " + meta_table +" on "+
				table+"._id="+meta_table+"._id");
		
		Cursor cursor = queryBuilder.query(
						mDBManager.getReadableDatabase(), 
						null,// column names
						"match_id=" + matchId + (considerMarked?"":" AND marked=0"), // selection
						null,  // selection args
						null,  // group by
						null,  // having
						null); // order by
		int rowCount = cursor.getCount();
		if (rowCount >= 2) {
			cursor.moveToPosition(rowCount-2);
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		return ball;
	}
	/**
	 * Reads the match's balls with _id below ballID and positions the cursor at count -
	 * stepsBefore. Example: 10 earlier balls and stepsBefore 2 give position 8. Needs more rows
	 * than stepsBefore, else null.
	 */
	public Ball getPreviousBallFrom(int tableType, long matchID, long ballID, int stepsBefore) {
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		String query = "select * from " + table + " left join " + meta_table + " on " + table+"._id="+meta_table+"._id where match_id=" + matchID +" and _id<"+ballID;
		Cursor cursor = db.rawQuery(query, null);
		Ball ball = null;
		if(cursor.getCount()>stepsBefore) {
				cursor.moveToPosition(cursor.getCount()-stepsBefore);
				ball = new Ball();
				fillAllBallDetails(cursor, ball);
			}
		cursor.close();
		return ball;
	}
	/**
	 * Same positions as getBallById for the ball part; balls occupy 27 columns, so the joined meta
	 * row starts at 27 and its wagonX, wagonY and commentary sit at 29, 30 and 31. Changing either
	 * table's column count shifts these.
	 */
	private void fillAllBallDetails(Cursor cursor, Ball ball) {
		ball.BALLS_ID = cursor.getLong(0);
		ball.BALLS_OVER_ID = cursor.getLong(1);
		ball.BALLS_MATCH_ID = cursor.getLong(2);
		ball.BALLS_INNINGS = cursor.getInt(23);
		ball.BALLS_IS_DUMMY = cursor.getInt(3);
		ball.BALLS_TYPE = cursor.getInt(4);
		ball.BALLS_VALID_FOR_BATSMAN = cursor.getInt(5);
		ball.BALLS_VALID_FOR_BOWLER = cursor.getInt(6);
		ball.BALLS_BOWLINGTEAM_ID = cursor.getLong(7);
		ball.BALLS_BOWLERID = cursor.getLong(8);
		ball.BALLS_BATTINGTEAM_ID = cursor.getLong(9);
		ball.BALLS_STRIKER_ID = cursor.getLong(10);
		ball.BALLS_RUNNER_ID = cursor.getLong(11);
		ball.BALLS_BATSMAN_RUNS = cursor.getInt(12);
		ball.BALLS_BATSMAN_FOUR = cursor.getInt(13);
		ball.BALLS_BATSMAN_SIX = cursor.getInt(14);
		ball.BALLS_BOWLER_EXTRA_RUNS = cursor.getInt(15);
		ball.BALLS_TOTAL_RUNS = cursor.getInt(16);
		ball.BALLS_IS_WICKET = cursor.getInt(17);
		ball.BALLS_WICKET_OF = cursor.getLong(18);
		ball.BALLS_WICKET_HOW = cursor.getInt(19);
		ball.BALLS_WICKET_SUPPORTER_PLAYER = cursor.getLong(20);
		ball.BALLS_WICKET_SUPPORTER_PLAYER_2 = cursor.getLong(24);
		ball.BALLS_IS_MOCK = cursor.getInt(21);
		ball.BALLS_SYNC_DIRTY = cursor.getInt(22);
		
		// meta data
		ball.BALLS_META_WAGON_X =  cursor.getFloat(29);
 		ball.BALLS_META_WAGON_Y = cursor.getFloat(30);
 		ball.BALLS_META_COMMENTARY = cursor.getString(31);
	}
	/**
	 * Reads a meta row alone by _id; null when the ball has none.
	 */
	public Ball getBallMetaDeatils(int tableType, long ballId) {
		String table = "" +((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		Ball ball = null;
		
		String query = "select * from " + table + " where _id=" + ballId;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			ball = new Ball();
			fillAllBallMetaDetails(cursor,ball);
		}
		cursor.close();
		return ball;
		
		
	}
	/**
	 * Meta row positions: 0 _id, 1 ball id, 2 wagonX, 3 wagonY, 4 commentary, 5 review.
	 */
	private void fillAllBallMetaDetails(Cursor cursor, Ball ball) {
		ball.BALLS_META_ID = cursor.getInt(0);
		ball.BALLS_META_BALL_ID = cursor.getInt(1);
		ball.BALLS_META_WAGON_X = cursor.getFloat(2);
		ball.BALLS_META_WAGON_Y = cursor.getFloat(3);
		ball.BALLS_META_COMMENTARY = cursor.getString(4);
		ball.BALLS_META_REVIEW = cursor.getInt(5);
	}
	/**
	 * Delete the ball that has the passed ball Id
	 * @param ballId
	 */
	public void deleteBallWithId(int tableType, long ballId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: deleteBallWithId() db is not open, return null");
			return;
		}
		
		String balls_table = (tableType == 0)? "balls" : "test_balls"; 
		String meta_balls_table = (tableType == 0)? "balls_meta" : "test_balls_meta";

		// Removes the ball and its meta row; the over's totals are not adjusted here, which
		// updateOverRemoveBall does.
		db.delete(balls_table, "_id = " + ballId, null);
		db.delete(meta_balls_table, "_id = " + ballId, null);
	}
	
	/**
	 * Set the given user on all teams that are not mock teams.
	 * @param userId
	 */
	public void updateUserOfMatchesTeamsPlayers(long userId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateUserOfMatchesTeamsPlayers() db is not open, return");
			return;
		}
		
		ContentValues values = new ContentValues(1);
		values.put("user", userId);
		
		// Only teams are reassigned; matches and players keep their user.
		db.update ("teams", values, "isMock!=1", null);
	}
	
	/**
	 * Distinct country names sorted ascending; the list capacity is only a size hint.
	 */
	public List<String> getCountriesList() {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getCountriesArray() db is not open, return");
			return null;
		}
		List<String> allCountriesList;
		
		Cursor cursor = db.query(true, "country_states", 
								new String[]{"country"}, 
								null, // selection
								null, // selection args
								null, // group by
								null, // having
								"country ASC ", // order by
								null); // limit
		int countryCount = cursor.getCount();
		
		allCountriesList = new ArrayList<String>(countryCount);
		while (cursor.moveToNext()) {
			allCountriesList.add(cursor.getString(0));
		}
		cursor.close();
		return allCountriesList;
	}

	/**
	 * States of one country in table order; String.valueOf turns a null country into the text
	 * "null".
	 */
	public List<String> getStatesArray(String country) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getStatesArray() db is not open, return");
			return null;
		}
		
		List<String> allStatesList;
		
		Cursor cursor = db.query("country_states", 
				new String[]{"state"}, 
				"country=?", 
				new String[]{String.valueOf(country)}, null, null, null);
		
		int stateCount = cursor.getCount();
		allStatesList = new ArrayList<String>(stateCount);
		while (cursor.moveToNext()) {
			allStatesList.add(cursor.getString(0));
		}
		cursor.close();

		return allStatesList;
	}
	
	/**
	 * Inserts a tournament unless one with the same server id exists, in which case -1 comes back,
	 * the same value as a failed insert or a closed handle.
	 */
	public long addTournament(Tournament tournament) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: addTournament() db is not open, return -1");
			return -1l;
		}
		
		if (tournament.getServerId() != -1 
				&& getIdOfFirstEntry("tournaments", 
					"server_id=?", 
					new String[]{""+tournament.getServerId()}) != -1) {
			Log.e("renroto", "RenrotoDataSource: addTournament: tournament with same server id already exists; not adding - "+tournament.getName());
			return -1;
		}
		
		ContentValues tournamentValues = new ContentValues(3);
		tournamentValues.put("server_id", tournament.getServerId());
		tournamentValues.put("name", tournament.getName());
		tournamentValues.put("rounds", tournament.getRounds());
		
		long tournamentId = db.insert("tournaments", null, tournamentValues);
		
		return tournamentId;
	}
	
	/**
	 * Maps tournament rows by position: _id 0, server id 1, name 2, rounds 3.
	 */
	public List<Tournament> getTournamentsWithSelection(String selection, String[] selectionArgs) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getTournamentsWithSelection() db is not open, return -1");
			return null;
		}
		
		List<Tournament> tournaments = new ArrayList<Tournament>();
		
		Cursor cursor = db.query("tournaments", 
				 null,          // columns
                 selection,     // selection
                 selectionArgs, // selection args
                 null,          // group by
                 null,          // having
                 null);         // order by
		
		while(cursor.moveToNext()) {
			Tournament.Builder tournamentBuilder = new Tournament.Builder();
			tournamentBuilder
				.setId(cursor.getInt(0))
				.setServerId(cursor.getLong(1))
				.setName(cursor.getString(2))
				.setRounds(cursor.getInt(3));
			tournaments.add(tournamentBuilder.build());
		}
		cursor.close();
		
		return tournaments;
	}

	/**
	 * Splits the innings' balls into partnerships in cursor order. A ball belongs to the latest
	 * partnership when its striker and runner are that pair in either order; any other pair opens
	 * a new one starting at the number of valid balls counted so far. Example: pairs (1,2), (2,1),
	 * (1,3) give two partnerships. Players are cached by id so each is loaded once.
	 */
	public List<Partnership> getPartnerships(Match match, int innings) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getPartnerships() db is not open, return -1");
			return null;
		}
		
		Partnership latestPartnership = null;
		List<Partnership> partnerships = new ArrayList<Partnership>();
		Map<Long, Player> batsmanIdtoPlayerMap = new HashMap<Long, Player>(); 
		
		Cursor cursor = db.query(match.getMatchType() == 0 ? "balls" : "test_balls",
				new String[]{
					"total_runs", 
					"valid_for_bowler",
					"striker_id",
					"runner_id"
				}, 
				"match_id=" + match.getId() + " and innings=" + innings, 
				null, null, null, null);
		
		int ballCountSinceStart = 0;
		boolean newPartnership = true;
		while (cursor.moveToNext()) {
			int totalRunsCurrentBall = cursor.getInt(0);
			boolean validBall = (cursor.getInt(1) == 1)?true:false;
			long strikerId = cursor.getLong(2);
			long runnerId = cursor.getLong(3);

			if (null != latestPartnership) {
				long latestPartnershipStrikerId = latestPartnership.getPlayer1().getId();
				long latestPartnershipRunnerId = latestPartnership.getPlayer2().getId();
				
				if ((strikerId == latestPartnershipStrikerId) && (runnerId == latestPartnershipRunnerId) ||
				    (strikerId == latestPartnershipRunnerId) && (runnerId == latestPartnershipStrikerId) ) {
					// this ball comes in the latest partnership context
					if (validBall) {
						latestPartnership.incrementBall();	
						ballCountSinceStart++;
					}
					latestPartnership.incrementRuns(totalRunsCurrentBall);
					newPartnership = false;
				} else {
					newPartnership = true;
				}
			}
			
			if (newPartnership) {
				Partnership.Builder partnershipBuilder = new Partnership.Builder();
				
				Player player = batsmanIdtoPlayerMap.get(strikerId);
				if ( null == player) {
					player = getPlayerWithId (strikerId);
					batsmanIdtoPlayerMap.put(strikerId, player);
				}
				partnershipBuilder.setPlayer1(player); 
				
				player = batsmanIdtoPlayerMap.get(runnerId);
				if(null == player) {
					player = getPlayerWithId (runnerId);
					batsmanIdtoPlayerMap.put(runnerId, player);
				}
				partnershipBuilder.setPlayer2(player);
				partnershipBuilder.setStartBall(ballCountSinceStart);
				partnershipBuilder.setEndBall(ballCountSinceStart);
				
				latestPartnership = partnershipBuilder.build();
				partnerships.add(latestPartnership);
			}
			
		}
		cursor.close();
		
		return partnerships;
	}

	/**
	 * Batsmen of the innings in order of first appearance, ordered by over and taking each ball's
	 * striker before its runner. Example: a first ball with striker 4 and runner 5 gives [4, 5]; a
	 * later new batsman 8 makes it [4, 5, 8].
	 */
	public List<Long> getBatsmenIdsForMatch(Match match, int innings) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getBatsmenIdsForMatch() db is not open, return");
			return null;
		}
		
		long matchId = match.getId();
		List<Long> batsmenIds = new ArrayList<Long>();
		
		Cursor cursor = db.query(match.getMatchType() == 0 ? "balls" : "test_balls",
				new String[] {"striker_id", "runner_id"}, 
				"match_id=? and innings=?", 
				new String[] {""+matchId, ""+innings}, 
				null, null, "over_id ASC ");
		
		while (cursor.moveToNext()) {
			long batsmanId = cursor.getLong(0);
			if (!batsmenIds.contains(batsmanId)) {
				batsmenIds.add(batsmanId);
			}
			batsmanId = cursor.getLong(1);
			if (!batsmenIds.contains(batsmanId)) {
				batsmenIds.add(batsmanId);
			}
		}
		cursor.close();
		
		return batsmenIds;
	}
	
	/**
	 * Delegates to the five-argument form, passing its second argument through as that form's
	 * innings, with the ball's over id and _id.
	 */
	public void resetMatchToBall(Match match, int matchType,
			 Ball ball, boolean resetLiveMatchInfoTable) {
		resetMatchToBall(match, matchType, ball.BALLS_OVER_ID, 
							ball.BALLS_ID, resetLiveMatchInfoTable);
	}

	/**
	 * Removes all balls after the given ball and all overs after the given over, recalculates the
	 * stats of the given over and of the given innings. Opens its own transaction; it is only marked
	 * successful when updateProgress is true.
	 */
	public void resetMatchToBall(Match m, int innings, long overId, long ballId, boolean updateProgress) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: resetMatchToBall() db is not open, returning WITHOUT CHANGE");
			return;
		}

		db.beginTransaction();

		int matchType = m.getMatchType();

		// the specified ball is retained
		db.delete((matchType == 0 ? "balls" : "test_balls"),
				"match_id=" + m.getId() + " AND _id>" + ballId, null);

		// Meta rows above the ball are removed only when their ball no longer exists.
		db.delete((matchType == 0 ? "balls_meta" : "test_balls_meta"), "_id>" + ballId
				+ " AND _id NOT IN (SELECT _id FROM " + (matchType == 0 ? "balls" : "test_balls") + ")", null);

		// flag all overs after the specified over as deleted (syncDirty 3)
		ContentValues cv = new ContentValues(13);
		cv.put("syncDirty", 3);
		cv.put("syncFlagTimestamp", System.currentTimeMillis());
		db.update((matchType == 0 ? "overs" : "test_overs"), cv,
				"match_id=" + m.getId() + " AND _id>" + overId, null);

		// overs that never reached the server can be removed right away
		db.delete((matchType == 0 ? "overs" : "test_overs"),
				"match_id=" + m.getId() + " AND syncDirty=3 AND server_id=-1",
				null);

		// Only the over row and its balls are needed here, so player statistics are skipped.
		Over o = getOver(matchType, overId, true, false);

		// recalculate the stats of the specified over from its remaining balls
		if (o != null) {
			int bowlerRuns = 0;
			int totalRuns = 0;
			int extras = 0;
			int wides = 0;
			int nos = 0;
			int dots = 0;
			int bowlerWickets = 0;
			int otherWickets = 0;
			int validBalls = 0;
			int oversBowledByMultipleBowlers = 0;
			long currentBowlerId = -1;
			// Example with wide penalty 1: balls of 1 and 0 runs valid for the bowler plus a wide
			// of 2 not valid for him give 2 valid balls, runs 3, wides 2 and 1 dot; with fewer
			// than six valid balls the over is incomplete and not a maiden.
			for (Ball b : o.getBalls()) {
				// The first ball fixes the starting bowler even when it is a dummy; dummy balls
				// add nothing else.
				if (currentBowlerId == -1) {
					currentBowlerId = b.BALLS_BOWLERID;
				}

				if (b.BALLS_IS_DUMMY == 1) {
					continue;
				}

				if (b.BALLS_BOWLERID != currentBowlerId) {
					currentBowlerId = b.BALLS_BOWLERID;
					oversBowledByMultipleBowlers = 1;
				}

				if (b.BALLS_VALID_FOR_BOWLER == 1) {
					validBalls++;
				} else {
					if (b.BALLS_TYPE == BallType.BALLTYPE_NOBALL.getInt()) {
						nos++;
					} else if (b.BALLS_TYPE == BallType.BALLTYPE_WIDE.getInt()) {
						wides += (b.BALLS_TOTAL_RUNS
								- (m.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1) - 1));
					}
				}

				totalRuns += b.BALLS_TOTAL_RUNS;
				if (b.BALLS_TOTAL_RUNS == 0)
					dots++;
				bowlerRuns += b.getBowlerRuns();
				BallType bt = BallType.fromInt(b.BALLS_TYPE);
				int tempExtras = 0;
				// A plain no ball adds only the no-ball penalty to extras; other extra types add
				// all their runs.
				if (bt.isExtraRunsType()) {
					tempExtras = (bt == BallType.BALLTYPE_NOBALL
							? m.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1)
							: b.BALLS_TOTAL_RUNS);
				}
				extras += tempExtras;

				// Dismissals not credited to the bowling team still count as other wickets here.
				if (b.BALLS_IS_WICKET == 1) {
					OutHow oh = OutHow.fromInt(b.BALLS_WICKET_HOW);
					if (oh.isBowlingTeamWicket()) {
						if (oh.isBowlerWicket()) {
							bowlerWickets++;
						} else {
							otherWickets++;
						}
					} else {
						otherWickets++;
					}
				}
			}
			cv.clear();
			cv.put("runs", totalRuns);
			cv.put("maiden", (validBalls >= 6 && bowlerRuns == 0 ? 1 : 0)); // Make sure to NOT put a 1 in case of "< 6" balls
			cv.put("bowler_runs", bowlerRuns);
			cv.put("extras", extras);
			cv.put("wides", wides);
			cv.put("nos", nos);
			cv.put("dots", dots);
			cv.put("bowler_wickets", bowlerWickets);
			cv.put("other_wickets", otherWickets);
			cv.put("valid_balls", validBalls);
			cv.put("multiBowler", oversBowledByMultipleBowlers);
			if (validBalls >= 6) {
				cv.put("complete", 1);
			} else {
				cv.put("complete", 0);
			}
			// an over not newly added locally is flagged to be updated (syncDirty 2)
			if (o.getSyncDirty() != 1) {
				cv.put("syncDirty", 2);
			}
			cv.put("syncFlagTimestamp", System.currentTimeMillis());

			db.update((matchType == 0 ? "overs" : "test_overs"), cv, "_id=" + overId, null);
		}

		// The innings totals are rebuilt on m from the over rows as changed above.
		recalculateMatchStats(m, innings);
		// A limited-overs first innings whose complete overs reach the match's overs is given
		// innings-1-complete status.
		if (m.getMatchType() == 0 && m.getCompleteOvers(innings) == m.getNoOfOvers() && innings == 1) {
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
		}

		// With updateProgress false the transaction ends without success, so the deletes and over
		// updates above are rolled back and only the changes on m remain.
		if (updateProgress) {
			if (m.getMatchType() == 0) {
				updateMatchProgress(m);
			} else {
				updateTestMatchProgress((TestMatch) m);
			}
			db.setTransactionSuccessful();
		}

		db.endTransaction();
	}

	/**
	 * Recalculates the stats of the given innings on the passed match from the overs in the db that
	 * are not flagged as deleted. Does not write the progress into the db.
	 */
	public void recalculateMatchStats(Match m, int innings) {
		int matchType = m.getMatchType();
		Cursor c = db.query((matchType == 0 ? "overs" : "test_overs"),
				new String[] { "runs", "extras", "bowler_wickets",
						"other_wickets", "valid_balls", "complete",
						"wides", "nos", "dots" },
				"match_id=" + m.getId() + " AND innings=" + innings + " AND syncDirty!=3",
				null, null, null, "_id asc");

		// Innings 1 resets every stat of the match first; innings 2 resets its own and, for tests,
		// the later innings; 3 and 4 reset themselves and what follows. Each branch also sets the
		// status to that innings in play.
		if (innings == 1) {
			m.resetAllStats();
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1);
			while (c.moveToNext()) {
				m.addToFirstInningsScore(c.getInt(0));
				m.setFirstInningsWickets(m.getFirstInningsWickets() + c.getInt(2) + c.getInt(3));
				m.addToFirstInningsExtras(c.getInt(1));

				// Complete overs are counted; an incomplete over's valid balls become the ball
				// count, the last such over winning. Example: two complete overs then one of 4
				// valid balls give 2.4 overs. Wickets add bowler and other wickets.
				if (c.getInt(5) == 1) {
					m.incrementFirstInningsCompleteOvers();
				} else {
					m.setFirstInningsCompleteBalls(c.getInt(4));
				}
			}
			Log.d("renroto", "CDS: recalculateMatchStatus: resetting innings1:");
			Log.d("renroto", "----Score: " + m.getFirstInningsScore());
			Log.d("renroto", "----Wickets: " + m.getFirstInningsWickets());
			Log.d("renroto", "----Extras: " + m.getFirstInningsExtras());
			Log.d("renroto", "----Overs: " + m.getFirstInningsCompleteOvers() + "." + m.getFirstInningsCompleteBalls());
		} else if (innings == 2) {
			if (m.getMatchType() == 1) {
				((TestMatch) m).resetFourthInningsStats();
				((TestMatch) m).resetThirdInningsStats();
			}
			m.resetSecondInningsStats();
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2);
			while (c.moveToNext()) {
				m.addToSecondInningsScore(c.getInt(0));
				m.setSecondInningsWickets(m.getSecondInningsWickets() + c.getInt(2) + c.getInt(3));
				m.addToSecondInningsExtras(c.getInt(1));

				if (c.getInt(5) == 1) {
					m.incrementSecondInningsCompleteOvers();
				} else {
					m.setSecondInningsCompleteBalls(c.getInt(4));
				}
			}
			Log.d("renroto", "CDS: recalculateMatchStatus: resetting innings2:");
			Log.d("renroto", "----Score: " + m.getSecondInningsScore());
			Log.d("renroto", "----Wickets: " + m.getSecondInningsWickets());
			Log.d("renroto", "----Extras: " + m.getSecondInningsExtras());
			Log.d("renroto",
					"----Overs: " + m.getSecondInningsCompleteOvers() + "." + m.getSecondInningsCompleteBalls());
		} else if (innings == 3) {
			((TestMatch) m).resetFourthInningsStats();
			((TestMatch) m).resetThirdInningsStats();
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3);
			while (c.moveToNext()) {
				((TestMatch) m).addToThirdInningsScore(c.getInt(0));
				((TestMatch) m).setThirdInningsWickets(((TestMatch) m).getThirdInningsWickets() + c.getInt(2)
						+ c.getInt(3));
				((TestMatch) m).addToThirdInningsExtras(c.getInt(1));

				if (c.getInt(5) == 1) {
					((TestMatch) m).incrementThirdInningsCompleteOvers();
				} else {
					((TestMatch) m).setThirdInningsCompleteBalls(c.getInt(4));
				}
			}
			Log.d("renroto", "CDS: recalculateMatchStatus: resetting innings2:");
			Log.d("renroto", "----Score: " + ((TestMatch) m).getThirdInningsScore());
			Log.d("renroto", "----Wickets: " + ((TestMatch) m).getThirdInningsWickets());
			Log.d("renroto", "----Extras: " + ((TestMatch) m).getThirdInningsExtras());
			Log.d("renroto", "----Overs: " + ((TestMatch) m).getThirdInningsCompleteOvers() + "."
					+ ((TestMatch) m).getThirdInningsCompleteBalls());
		} else if (innings == 4) {
			((TestMatch) m).resetFourthInningsStats();
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_4);
			while (c.moveToNext()) {
				((TestMatch) m).addToFourthInningsScore(c.getInt(0));
				((TestMatch) m).setFourthInningsWickets(((TestMatch) m).getFourthInningsWickets() + c.getInt(2)
						+ c.getInt(3));
				((TestMatch) m).addToFourthInningsExtras(c.getInt(1));

				if (c.getInt(5) == 1) {
					((TestMatch) m).incrementFourthInningsCompleteOvers();
				} else {
					((TestMatch) m).setFourthInningsCompleteBalls(c.getInt(4));
				}
			}
			Log.d("renroto", "CDS: recalculateMatchStatus: resetting innings2:");
			Log.d("renroto", "----Score: " + ((TestMatch) m).getFourthInningsScore());
			Log.d("renroto", "----Wickets: " + ((TestMatch) m).getFourthInningsWickets());
			Log.d("renroto", "----Extras: " + ((TestMatch) m).getFourthInningsExtras());
			Log.d("renroto", "----Overs: " + ((TestMatch) m).getFourthInningsCompleteOvers() + "."
					+ ((TestMatch) m).getFourthInningsCompleteBalls());
		}
		c.close();
	}

	/**
	 * Inserts a test match and its match_user link (type 1). It refuses, returning -1, a match
	 * whose server id is stored or one with the same start time and ground, which also catches
	 * matches never uploaded. Teams are resolved as in addMatch, but teams created here are not
	 * written back to tm.
	 */
	public synchronized long addTestMatch(TestMatch tm, int isMock) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: addTestMatch() db is not open, return -1");
			return -1;
		}

		long firstEntryId = -1;
		long mserverId = tm.getServerId();

		// check if match with same serverId already exists
		if (mserverId != -1) {
			firstEntryId = getIdOfFirstEntry("test_matches", "server_id=" + mserverId,
					null);
			if (firstEntryId != -1) {
				Log.e("renroto", "Test Match with same serverId already exists, not adding. return -1");
				return -1;
			}
		}

		// check if match with same matchTime-ground combination already exists
		long mStartTime = tm.getStartTime();
		String mGroundName = tm.getGroundName();

		// The ground is bound as an argument, so it must not be null.
		firstEntryId = getIdOfFirstEntry("test_matches",
				"time=? and ground=?", new String[] {
						"" + mStartTime, mGroundName });

		if (firstEntryId != -1) {
			Log.e("renroto", "Test Match with same matchTime-ground combination already exists, not adding. return -1");
			return -1;
		}

		ContentValues cm = new ContentValues(64);

		long teamAId = -1;
		if (tm.getTeamAServerId() != -1) {
			cm.put("teamA_serverId", tm.getTeamAServerId());
		}
		Team teamA = tm.getTeamA();
		if (teamA != null) {
			teamAId = teamA.getId();
			if (teamAId == -1) {
				teamAId = addTeam(teamA);
			}
		} else if (tm.getTeamAServerId() != -1) {
			// use the local team with this serverId, or add one
			Team a = getTeamWithServerId(tm.getTeamAServerId());
			if (a != null) {
				teamAId = a.getId();
			} else {
				teamAId = addTeam(new Team.Builder().setTeamName(tm.getTeamAName()).setServerId(tm.getTeamAServerId())
						.setCaptainServerId(tm.getTeamACaptainServerId()).setOwnerServerId(tm.getTeamAOwnerServerId())
						.build());
			}
		}
		cm.put("teamA", teamAId);
		if (tm.getTeamBServerId() != -1) {
			cm.put("teamB_serverId", tm.getTeamBServerId());
		}
		long teamBId = -1;
		Team teamB = tm.getTeamB();
		if (teamB != null) {
			teamBId = teamB.getId();
			if (teamBId == -1) {
				teamBId = addTeam(teamB);
			}
			cm.put("teamB", teamBId);
		} else if (tm.getTeamBServerId() != -1) {
			// use the local team with this serverId, or add one
			Team a = getTeamWithServerId(tm.getTeamBServerId());
			if (a != null) {
				teamBId = a.getId();
			} else {
				teamBId = addTeam(new Team.Builder().setTeamName(tm.getTeamBName()).setServerId(tm.getTeamBServerId())
						.setCaptainServerId(tm.getTeamBCaptainServerId()).setOwnerServerId(tm.getTeamBOwnerServerId())
						.build());
			}
		}
		cm.put("teamB", teamBId);

		cm.put("server_id", mserverId);

		cm.put("ground", mGroundName);
		cm.put("time", mStartTime);
		cm.put("teamAName", tm.getTeamAName());
		cm.put("teamA_serverId", tm.getTeamAServerId());
		cm.put("teamA_owner_serverId", tm.getTeamAOwnerServerId());
		cm.put("teamA_captain_serverId", tm.getTeamACaptainServerId());
		cm.put("teamBName", tm.getTeamBName());
		cm.put("teamB_serverId", tm.getTeamBServerId());
		cm.put("teamB_owner_serverId", tm.getTeamBOwnerServerId());
		cm.put("teamB_captain_serverId", tm.getTeamBCaptainServerId());
		cm.put("tournamentOrganizer_serverId", tm.getTournamentOrganizerServerId());
		cm.put("tossWonBy", tm.getTossWonBy());
		cm.put("choseTo", tm.getTossWinTeamChoseTo());
		cm.put("wonby", tm.getMatchWonBy());
		cm.put("status", MatchStatus.toInt(tm.getMatchStatus()));
		cm.put("result", MatchResult.toInt(tm.getMatchResult()));
		cm.put("round1BattingTeamId", tm.getRound1BattingTeamId());
		cm.put("round1BattingTeamServerId", tm.getRound1BattingTeamServerId());
		cm.put("score_firstinnings", tm.getFirstInningsScore());
		cm.put("wickets_firstinnings", tm.getFirstInningsWickets());
		cm.put("overscomplete_firstinnings", tm.getFirstInningsCompleteOvers());
		cm.put("ballscomplete_firstinnings", tm.getFirstInningsCompleteBalls());
		cm.put("extras_firstinnings", tm.getFirstInningsExtras());
		cm.put("innings1CompleteReason", tm.getInnings1CompleteReason().toInt());
		cm.put("score_secondinnings", tm.getSecondInningsScore());
		cm.put("wickets_secondinnings", tm.getSecondInningsWickets());
		cm.put("overscomplete_secondinnings", tm.getSecondInningsCompleteOvers());
		cm.put("ballscomplete_secondinnings", tm.getSecondInningsCompleteBalls());
		cm.put("extras_secondinnings", tm.getSecondInningsExtras());
		cm.put("innings2CompleteReason", tm.getInnings2CompleteReason().toInt());
		cm.put("round2BattingTeamId", tm.getRound2BattingTeamId());
		cm.put("round2BattingTeamServerId", tm.getRound2BattingTeamServerId());
		cm.put("score_thirdinnings", tm.getThirdInningsScore());
		cm.put("wickets_thirdinnings", tm.getThirdInningsWickets());
		cm.put("overscomplete_thirdinnings", tm.getThirdInningsCompleteOvers());
		cm.put("ballscomplete_thirdinnings", tm.getThirdInningsCompleteBalls());
		cm.put("extras_thirdinnings", tm.getThirdInningsExtras());
		cm.put("innings3CompleteReason", tm.getInnings3CompleteReason().toInt());
		cm.put("score_fourthinnings", tm.getFourthInningsScore());
		cm.put("wickets_fourthinnings", tm.getFourthInningsWickets());
		cm.put("overscomplete_fourthinnings", tm.getFourthInningsCompleteOvers());
		cm.put("ballscomplete_fourthinnings", tm.getFourthInningsCompleteBalls());
		cm.put("extras_fourthinnings", tm.getFourthInningsExtras());
		cm.put("innings4CompleteReason", tm.getInnings4CompleteReason().toInt());
		cm.put("syncDirty", tm.getSyncDirty());
		cm.put("isMock", isMock);
		cm.put("started_locally", (tm.getIsStartedLocally() ? 1 : 0));
		cm.put("isFollow", (tm.getIsFollow() ? 1 : 0));
		cm.put("tournament_serverId", tm.getTournamentServerId());

		cm.put("loc_location", tm.getLocationCity());
		cm.put("loc_state", tm.getLocationState());
		cm.put("loc_country", tm.getLocationCountry());

		cm.put("metaFlags", tm.getMetaFlags());

		cm.put("primaryScorerServerId", tm.getPrimaryScorerServerId());
		cm.put("secondaryScorerServerId", tm.getSecondaryScorerServerId());
		cm.put("lastUpdated", tm.getLastUpdated());
		cm.put("round1BattingTeamServerId", tm.getRound1BattingTeamServerId());
		cm.put("round2BattingTeamServerId", tm.getRound2BattingTeamServerId());

		long matchId = db.insert("test_matches", null, cm);

		// entry in the match-user junction table
		cm.clear();
		cm.put("match_id", matchId);
		cm.put("type", 1);
		cm.put("isFollowing", tm.getIsFollow());
		cm.put("uid", isMock == 1 ? 0L : Utils.getCurrentUserId(mContext));
		db.insert("match_user", null, cm);

		return matchId;
	}

	/**
	 * Copies the columns of a test_matches row into the given builder.
	 */
	private void fillAllTestMatchDetails(Cursor cursor, TestMatch.Builder tm_builder) {
		// test_matches has no overs column, so from the toss on each position is one below
		// fillAllMatchDetails (toss 15 and 16, status 17), and the two rounds of innings occupy 20
		// to 41 before the flags and completion reasons.
		tm_builder.setId(cursor.getInt(0)).setServerid(cursor.getLong(1)).setStartTime(cursor.getLong(2))
				.setGroundName(cursor.getString(14)).setTeamA(getTeamWithId(cursor.getLong(3)))
				.setTeamAName(cursor.getString(4)).setTeamAServerId(cursor.getLong(5))
				.setTeamAOwnerServerId(cursor.getLong(6)).setTeamACaptainServerId(cursor.getLong(7))
				.setTeamB(getTeamWithId(cursor.getLong(8))).setTeamBName(cursor.getString(9))
				.setTeamBServerId(cursor.getLong(10)).setTeamBOwnerServerId(cursor.getLong(11))
				.setTeamBCaptainServerId(cursor.getLong(12)).setTournamentOrganizerServerId(cursor.getLong(13))
				.setMatchStatus(MatchStatus.fromInt(cursor.getInt(17))).setTossWin(cursor.getInt(15))
				.setTossWinTeamChoseTo(cursor.getInt(16)).setMatchWonBy(cursor.getInt(18))
				.setMatchResult(MatchResult.fromInt(cursor.getInt(19))).setIsFollow(cursor.getInt(49) == 1)
				.setTournamentServerId(cursor.getLong(50)).setLocation(cursor.getString(51))
				.setLocationState(cursor.getString(52)).setLocationCountry(cursor.getString(53))
				.setMetaFlags(cursor.getInt(54)).setPrimaryScorerServerId(cursor.getLong(55))
				.setSecondaryScorerServerId(cursor.getInt(56)).setLastUpdated(cursor.getLong(57))
				.setTournamentRound(cursor.getInt(58));

		// first round (innings 1 and 2)
		tm_builder.setRound1BattingTeamId(cursor.getLong(20)).setRound1BattingTeamServerId(cursor.getLong(59))
				.setFirstInningsScore(cursor.getInt(21)).setFirstInningsWickets(cursor.getInt(22))
				.setFirstInningsCompleteOvers(cursor.getInt(23)).setFirstInningsCompleteBalls(cursor.getInt(24))
				.setFirstInningsExtras(cursor.getInt(25)).setSecondInningsScore(cursor.getInt(26))
				.setSecondInningsWickets(cursor.getInt(27)).setSecondInningsCompleteOvers(cursor.getInt(28))
				.setSecondInningsCompleteBalls(cursor.getInt(29)).setSecondInningsExtras(cursor.getInt(30));

		// second round (innings 3 and 4)
		tm_builder.setRound2BattingTeamId(cursor.getLong(31)).setRound2BattingTeamServerId(cursor.getLong(60))
				.setThirdInningsScore(cursor.getInt(32)).setThirdInningsWickets(cursor.getInt(33))
				.setThirdInningsCompleteOvers(cursor.getInt(34)).setThirdInningsCompleteBalls(cursor.getInt(35))
				.setThirdInningsExtras(cursor.getInt(36)).setFourthInningsScore(cursor.getInt(37))
				.setFourthInningsWickets(cursor.getInt(38)).setFourthInningsCompleteOvers(cursor.getInt(39))
				.setFourthInningsCompleteBalls(cursor.getInt(40)).setFourthInningsExtras(cursor.getInt(41))
				.setSyncDirty(cursor.getInt(43)).setIsMock(cursor.getInt(42)).setStartedLocally(cursor.getInt(44) == 1);

		tm_builder.setInnings1CompleteReason(InningsCompleteReason.fromInt(cursor.getInt(45)))
				.setInnings2CompleteReason(InningsCompleteReason.fromInt(cursor.getInt(46)));
		tm_builder.setInnings3CompleteReason(InningsCompleteReason.fromInt(cursor.getInt(47)))
				.setInnings4CompleteReason(InningsCompleteReason.fromInt(cursor.getInt(48)));
	}

	/**
	 * Builds the TestMatch for this _id from its row, or returns null; the loop returns on its
	 * first pass. Rules are not attached.
	 */
	public TestMatch getTestMatchWithId(long testMatchId) {
		if (db.isOpen() == false) {
			Log.e("renroto", "RenrotoDataSource: getTestMatchWithId() db is not open, return -1");
			return null;
		}

		Cursor cursor = db.query("test_matches", null, "_id=?", new String[] {"" + testMatchId}, null, null, null);
		while (cursor.moveToFirst()) {
			TestMatch.Builder tm_builder = new TestMatch.Builder();
			fillAllTestMatchDetails(cursor, tm_builder);
			TestMatch match = tm_builder.build();
			cursor.close();
			return match;
		}

		cursor.close();
		return null;
	}

	/**
	 * Writes the in-memory test match back by _id, all four innings included. lastUpdated comes
	 * from the match rather than the clock, and tournament fields are not written. The number of
	 * rows updated is only logged.
	 */
	public void updateTestMatchProgress(TestMatch match) {
		if (db.isOpen() == false) {
			Log.e("renroto", "RenrotoDataSource: updateTestMatchProgress() db is not open, return");
			return;
		}

		ContentValues values = new ContentValues(51);
		values.put("server_id", match.getServerId());
		values.put("ground", match.getGroundName());
		values.put("status", MatchStatus.toInt(match.getMatchStatus()));
		if (match.getTeamA() != null) {
			values.put("teamA", match.getTeamA().getId());
		}
		values.put("teamAName", match.getTeamAName());
		if (match.getTeamB() != null) {
			values.put("teamB", match.getTeamB().getId());
		}
		values.put("teamBName", match.getTeamBName());
		values.put("time", match.getStartTime());
		values.put("tossWonBy", match.getTossWonBy());
		values.put("choseTo", match.getTossWinTeamChoseTo());
		values.put("wonby", match.getMatchWonBy());
		values.put("result", MatchResult.toInt(match.getMatchResult()));

		values.put("round1BattingTeamId", match.getRound1BattingTeamId());
		values.put("round1BattingTeamServerId", match.getRound1BattingTeamServerId());
		values.put("score_firstinnings", match.getFirstInningsScore());
		values.put("wickets_firstinnings", match.getFirstInningsWickets());
		values.put("overscomplete_firstinnings", match.getFirstInningsCompleteOvers());
		values.put("ballscomplete_firstinnings", match.getFirstInningsCompleteBalls());
		values.put("extras_firstinnings", match.getFirstInningsExtras());
		values.put("innings1CompleteReason", match.getInnings1CompleteReason().toInt());
		values.put("score_secondinnings", match.getSecondInningsScore());
		values.put("wickets_secondinnings", match.getSecondInningsWickets());
		values.put("overscomplete_secondinnings", match.getSecondInningsCompleteOvers());
		values.put("ballscomplete_secondinnings", match.getSecondInningsCompleteBalls());
		values.put("extras_secondinnings", match.getSecondInningsExtras());
		values.put("innings2CompleteReason", match.getInnings2CompleteReason().toInt());

		values.put("round2BattingTeamId", match.getRound2BattingTeamId());
		values.put("round2BattingTeamServerId", match.getRound2BattingTeamServerId());
		values.put("score_thirdinnings", match.getThirdInningsScore());
		values.put("wickets_thirdinnings", match.getThirdInningsWickets());
		values.put("overscomplete_thirdinnings", match.getThirdInningsCompleteOvers());
		values.put("ballscomplete_thirdinnings", match.getThirdInningsCompleteBalls());
		values.put("extras_thirdinnings", match.getThirdInningsExtras());
		values.put("innings3CompleteReason", match.getInnings3CompleteReason().toInt());
		values.put("score_fourthinnings", match.getFourthInningsScore());
		values.put("wickets_fourthinnings", match.getFourthInningsWickets());
		values.put("overscomplete_fourthinnings", match.getFourthInningsCompleteOvers());
		values.put("ballscomplete_fourthinnings", match.getFourthInningsCompleteBalls());
		values.put("extras_fourthinnings", match.getFourthInningsExtras());
		values.put("innings4CompleteReason", match.getInnings4CompleteReason().toInt());

		values.put("syncDirty", match.getSyncDirty());
		values.put("isMock", match.getIsMock());
		values.put("started_locally", match.getIsStartedLocally() ? 1 : 0);
		values.put("isFollow", match.getIsFollow() ? 1 : 0);
		values.put("loc_location", match.getLocationCity());
		values.put("loc_state", match.getLocationState());
		values.put("loc_country", match.getLocationCountry());
		values.put("metaFlags", match.getMetaFlags());
		values.put("primaryScorerServerId", match.getPrimaryScorerServerId());
		values.put("secondaryScorerServerId", match.getSecondaryScorerServerId());
		values.put("lastUpdated", match.getLastUpdated());

		Log.d("renroto", "RenrotoDataSource: updateTestMatchInDb(): update status: "
				+ db.update("test_matches", values, "_id=" + match.getId(), null));
	}
	
    /**
     * Sums one kind of extra for an innings from the ball rows, using the match rules for the wide
     * penalty. A sum over no rows is null, read as 0.
     */
    public int getRuns(int matchType, long matchId, int innings, BallType balltype, SparseIntArray rules) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getWides() db is not open, return");
            return 0;
        }

        String query;
        switch (balltype) {
            // No balls count one per delivery: plain no balls plus no-ball byes and leg byes,
            // whatever their runs. Example: 2 plain no balls and 1 no-ball bye give 3.
            case BALLTYPE_NOBALL:
                query = "select sum(runs) from " +
                        "(select count(_id) as runs from " + 
                        (matchType == 0 ? "balls" : "test_balls") + " where " + 
                        "type=" + BallType.BALLTYPE_NOBALL.getInt() + " and " + 
                        "match_id=" + matchId + " and innings=" + innings + " " +
                        "union all " +
                        "select count(_id) as runs from " + 
                        (matchType == 0 ? "balls" : "test_balls") + " where (" + 
                        "type=" + BallType.BALLTYPE_NOBALL_BYE.getInt() + " or " + 
                        "type=" + BallType.BALLTYPE_NOBALL_LEGBYE.getInt() + ") and " +
                        "match_id=" + matchId + " and innings=" + innings +
                        ")";
                break;
            // Wides sum each wide's total less (penalty - 1). Example with penalty 2: wides of 2
            // and 4 give 1 + 3 = 4.
            case BALLTYPE_WIDE:
                query = "select sum(total_runs - (" + 
                        rules.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1) + 
                        "-1)) from " + (matchType == 0 ? "balls" : "test_balls") + " where " + 
                        "type=" + BallType.BALLTYPE_WIDE.getInt() + " and " + 
                        "match_id=" + matchId + " and innings=" + innings;
                break;
            // Byes count full runs for byes and runs less the one no-ball run for no-ball byes.
            // Example: a bye of 2 and a no-ball bye of total 3 give 2 + 2 = 4.
            case BALLTYPE_BYE:
                query = "select sum(CASE WHEN type=" +
                        BallType.BALLTYPE_BYE.getInt() + " THEN total_runs ELSE " +
                        "total_runs-1 END) as runs from " + (matchType == 0 ? "balls" : "test_balls") +
                        " where type in (" + BallType.BALLTYPE_BYE.getInt() + "," +
                        BallType.BALLTYPE_NOBALL_BYE.getInt() + ") and match_id=" +
                        matchId + " and innings=" + innings;
                break;
            // Leg byes follow the same rule with the leg-bye types.
            case BALLTYPE_LEGBYE:
                query = "select sum(CASE WHEN type=" +
                        BallType.BALLTYPE_LEGBYE.getInt() + " THEN total_runs ELSE " +
                        "total_runs-1 END) as runs from " + (matchType == 0 ? "balls" : "test_balls") +
                        " where type in (" + BallType.BALLTYPE_LEGBYE.getInt() + "," +
                        BallType.BALLTYPE_NOBALL_LEGBYE.getInt() + ") and match_id=" +
                        matchId + " and innings=" + innings;
                break;
            // Any other type sums its total runs.
            default:
                query = "select sum(total_runs) as runs from " + 
                (matchType == 0 ? "balls" : "test_balls") + " where type" +
                "=" + balltype.getInt() + " and match_id=" + matchId + " and " +
                "innings=" + innings;
        }
        Cursor cursor = db.rawQuery(query, null);
        int runs = 0;
        if (cursor.moveToNext()) {
            runs = cursor.getInt(0);
        }
        cursor.close();
        return runs;
    }
    
    /**
     * Inserts or updates the Extra value (Balltype = balltype) for that match id and innings into match_extras
     * @return Number of rows affected on update, otherwise returns rowid on insert, or -1 if failed.
     */
    public long insertOrUpdateMatchExtra(long matchId, int innings, BallType balltype, int value) {
        if (db.isOpen() == false) {
            Log.e("renroto", "RenrotoDataSource: insertMatchExtra() db is not open, return");
            return -1;
        }
        
        long ret = -1;
        
        // get the ID of first entry matching match/innings/balltype
        long id = getIdOfFirstEntry("match_extras", 
                "match_id=" + matchId + " and innings=" + innings 
                + " and type=" + balltype.getInt(), null);
        
        // Rows are keyed by match, innings and extra type; an update changes only value.
        ContentValues values = new ContentValues(4);
        values.put("value", value);
        
        if (id == -1) {
            // if id == -1, then insert a new row
            values.put("match_id", matchId);
            values.put("innings", innings);
            values.put("type", balltype.getInt());
            ret = db.insert("match_extras", null, values);
        } else {
            // else, update the rows matching match/innings/balltype
            ret = db.update("match_extras", values, "match_id=" + matchId + " and " +
                    "innings=" + innings + " and type=" + balltype.getInt(), null);
        }
        
        return ret;
    }
    
    /**
     * Gets the value set for Extras type for this match's innings from match_extras.
     * @return The stored value of the Extras, or 0 if none is stored
     */
    public int getMatchExtra(long matchId, int innings, BallType balltype) {
        if (db.isOpen() == false) {
            Log.e("renroto", "RenrotoDataSource: getMatchExtra() db is not open, return");
            return 0;
        }
        
        int ret = 0;
        Cursor cursor = db.query("match_extras", new String[] {"value"}, "match_id=" + matchId + " and " +
                "innings=" + innings + " and type=" + balltype.getInt(),
                null, null, null, null);
        if (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        
        return ret;
    }
    
    /**
     * Fills a summary with each extra of each innings and stores it in match_extras. For innings 1
     * and 2 a stored nonzero value is kept and a zero or missing one recomputed from balls with
     * getRuns; innings 3 and 4 of a test are always recomputed. Example: stored wides 5 stay 5
     * even if the balls now give 7, while a stored 0 is replaced by the balls' figure.
     */
    public void persistExtras(Match match) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: persistExtras() db is not open, return");
            return;
        }

        Summary.Builder builder = new Summary.Builder();
        builder.setMatchId(match.getId()).setMatchType(match.getMatchType());
        
        // get the current extras values (saved)
        int innings1WideExtraInDb = getMatchExtra(match.getId(), 1, BallType.BALLTYPE_WIDE);
        int innings1NoBallExtraInDb = getMatchExtra(match.getId(), 1, BallType.BALLTYPE_NOBALL);
        int innings1ByeExtraInDb = getMatchExtra(match.getId(), 1, BallType.BALLTYPE_BYE);
        int innings1LegBExtraInDb = getMatchExtra(match.getId(), 1, BallType.BALLTYPE_LEGBYE);
        
        int innings2WideExtraInDb = getMatchExtra(match.getId(), 2, BallType.BALLTYPE_WIDE);
        int innings2NoBallExtraInDb = getMatchExtra(match.getId(), 2, BallType.BALLTYPE_NOBALL);
        int innings2ByeExtraInDb = getMatchExtra(match.getId(), 2, BallType.BALLTYPE_BYE);
        int innings2LegBExtraInDb = getMatchExtra(match.getId(), 2, BallType.BALLTYPE_LEGBYE);
        
        // if saved value is 0, compute the value from the recorded balls
        int innings1WideExtra = (innings1WideExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 1, BallType.BALLTYPE_WIDE, match.getRules()) : innings1WideExtraInDb; 
        int innings1NoBallExtra = (innings1NoBallExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 1, BallType.BALLTYPE_NOBALL, match.getRules()) : innings1NoBallExtraInDb; 
        int innings1ByeExtra = (innings1ByeExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 1, BallType.BALLTYPE_BYE, match.getRules()) : innings1ByeExtraInDb; 
        int innings1LegBExtra = (innings1LegBExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 1, BallType.BALLTYPE_LEGBYE, match.getRules()) : innings1LegBExtraInDb;
        int innings2WideExtra = (innings2WideExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 2, BallType.BALLTYPE_WIDE, match.getRules()) : innings2WideExtraInDb; 
        int innings2NoBallExtra = (innings2NoBallExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 2, BallType.BALLTYPE_NOBALL, match.getRules()) : innings2NoBallExtraInDb; 
        int innings2ByeExtra = (innings2ByeExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 2, BallType.BALLTYPE_BYE, match.getRules()) : innings2ByeExtraInDb; 
        int innings2LegBExtra = (innings2LegBExtraInDb == 0) ? getRuns(match.getMatchType(), match.getId(), 2, BallType.BALLTYPE_LEGBYE, match.getRules()) : innings2LegBExtraInDb;
        
        // put these values into builder and persist
        builder.setInnings1Extras(innings1WideExtra, innings1NoBallExtra, innings1ByeExtra, innings1LegBExtra);
        builder.setInnings2Extras(innings2WideExtra, innings2NoBallExtra, innings2ByeExtra, innings2LegBExtra);
        if (match.getMatchType() == 1) {
            // calculate the innings3/4 extras from the recorded balls also
            builder.setInnings3Extras(getRuns(match.getMatchType(), match.getId(), 3, BallType.BALLTYPE_WIDE, match.getRules()),
                    getRuns(match.getMatchType(), match.getId(), 3, BallType.BALLTYPE_NOBALL, match.getRules()),
                    getRuns(match.getMatchType(), match.getId(), 3, BallType.BALLTYPE_BYE, match.getRules()),
                    getRuns(match.getMatchType(), match.getId(), 3, BallType.BALLTYPE_LEGBYE, match.getRules()));
            builder.setInnings4Extras(getRuns(match.getMatchType(), match.getId(), 4, BallType.BALLTYPE_WIDE, match.getRules()),
                    getRuns(match.getMatchType(), match.getId(), 4, BallType.BALLTYPE_NOBALL, match.getRules()),
                    getRuns(match.getMatchType(), match.getId(), 4, BallType.BALLTYPE_BYE, match.getRules()),
                    getRuns(match.getMatchType(), match.getId(), 4, BallType.BALLTYPE_LEGBYE, match.getRules()));
        }

        persistExtras(builder.build());
    }

    /**
     * Writes four extras per innings, for innings 1 and 2 and, for match type 1, also 3 and 4,
     * through insertOrUpdateMatchExtra.
     */
    private void persistExtras(Summary summary) {
        insertOrUpdateMatchExtra(summary.getMatchId(), 1, BallType.BALLTYPE_WIDE, 
                summary.getExtra(BallType.BALLTYPE_WIDE, 1));
        insertOrUpdateMatchExtra(summary.getMatchId(), 1, BallType.BALLTYPE_NOBALL, 
                summary.getExtra(BallType.BALLTYPE_NOBALL, 1));
        insertOrUpdateMatchExtra(summary.getMatchId(), 1, BallType.BALLTYPE_BYE, 
                summary.getExtra(BallType.BALLTYPE_BYE, 1));
        insertOrUpdateMatchExtra(summary.getMatchId(), 1, BallType.BALLTYPE_LEGBYE, 
                summary.getExtra(BallType.BALLTYPE_LEGBYE, 1));
        insertOrUpdateMatchExtra(summary.getMatchId(), 2, BallType.BALLTYPE_WIDE, 
                summary.getExtra(BallType.BALLTYPE_WIDE, 2));
        insertOrUpdateMatchExtra(summary.getMatchId(), 2, BallType.BALLTYPE_NOBALL, 
                summary.getExtra(BallType.BALLTYPE_NOBALL, 2));
        insertOrUpdateMatchExtra(summary.getMatchId(), 2, BallType.BALLTYPE_BYE, 
                summary.getExtra(BallType.BALLTYPE_BYE, 2));
        insertOrUpdateMatchExtra(summary.getMatchId(), 2, BallType.BALLTYPE_LEGBYE, 
                summary.getExtra(BallType.BALLTYPE_LEGBYE, 2));
        if (summary.getMatchType() == 1) {
            insertOrUpdateMatchExtra(summary.getMatchId(), 3, BallType.BALLTYPE_WIDE, 
                    summary.getExtra(BallType.BALLTYPE_WIDE, 3));
            insertOrUpdateMatchExtra(summary.getMatchId(), 3, BallType.BALLTYPE_NOBALL, 
                    summary.getExtra(BallType.BALLTYPE_NOBALL, 3));
            insertOrUpdateMatchExtra(summary.getMatchId(), 3, BallType.BALLTYPE_BYE, 
                    summary.getExtra(BallType.BALLTYPE_BYE, 3));
            insertOrUpdateMatchExtra(summary.getMatchId(), 3, BallType.BALLTYPE_LEGBYE, 
                    summary.getExtra(BallType.BALLTYPE_LEGBYE, 3));
            insertOrUpdateMatchExtra(summary.getMatchId(), 4, BallType.BALLTYPE_WIDE, 
                    summary.getExtra(BallType.BALLTYPE_WIDE, 4));
            insertOrUpdateMatchExtra(summary.getMatchId(), 4, BallType.BALLTYPE_NOBALL, 
                    summary.getExtra(BallType.BALLTYPE_NOBALL, 4));
            insertOrUpdateMatchExtra(summary.getMatchId(), 4, BallType.BALLTYPE_BYE, 
                    summary.getExtra(BallType.BALLTYPE_BYE, 4));
            insertOrUpdateMatchExtra(summary.getMatchId(), 4, BallType.BALLTYPE_LEGBYE, 
                    summary.getExtra(BallType.BALLTYPE_LEGBYE, 4));
        }
    }

    /**
     * Players of the team found as striker, runner or bowler on some ball of a locally started
     * match that involves the team.
     */
    public List<Player> getNonRemovablePlayers(Team team) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: persistExtras() db is not open, return");
            return null;
        }
        
        List<Player> nonRemovablePlayers = new ArrayList<Player>();
        
        List<Long> matchIds = getLocalMatchIdsWithTeam(team.getId());
        
        Log.d("renroto", "CDS: getNonRemovablePlayers(" + team.getTeamName() + "): matchIds: " + matchIds);
        
        for (Player player : team.getPlayersList()) {
            if (isPlayerPartOfLocalMatch(matchIds, player.getId()) == true) {
                nonRemovablePlayers.add(player);
            }
        }
        
        return nonRemovablePlayers;
    }

	/**
	 * Local ids of locally started matches of either type in which the team plays; UNION merges
	 * equal ids from the two tables.
	 */
	private List<Long> getLocalMatchIdsWithTeam(long teamId) {
		
		List<Long> matchIds = new ArrayList<Long>();
		
		String query = "select _id from matches"
						+ " where started_locally=1"
						+ " AND (teamA=" + teamId + " OR teamB=" + teamId + ")"
						+ " union "
						+ "select _id AS _id from test_matches"
						+ " where started_locally=1"
						+ " AND (teamA=" + teamId + " OR teamB=" + teamId + ")";
		
		Cursor cursor = db.rawQuery(query, null);
		
		while (cursor.moveToNext()) {
			matchIds.add(cursor.getLong(0));
		}
		cursor.close();
		
		return matchIds;
	}

	/**
	 * Builds the ids into an IN list, e.g. [3, 8] becomes "3, 8", and looks in the balls table for
	 * any ball of those matches where the player was striker, runner or bowler. An empty list
	 * returns false without a query.
	 */
	private boolean isPlayerPartOfLocalMatch(List<Long> localMatchIds, long playerId) {
		
		if (localMatchIds.isEmpty()) {
			return false;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(localMatchIds.get(0));
		
		for (int i = 1; i < localMatchIds.size(); i++) {
			sb.append(", " + localMatchIds.get(i));
		}
		
		boolean found = false;
		Cursor cursor = db.query("balls", 
				new String[] { "_id" },
				"match_id in (" + sb.toString() + ")"
				+ " AND (striker_id=" + playerId
				+ " OR runner_id=" + playerId
				+ " OR bowler_id=" + playerId + ")",
				null,
				null,
				null,
				null);
		
		if (cursor.moveToNext()) {
			found = true;
		}
		cursor.close();
		return found;
	}
	
	/**
	 * Saves a downloaded over as complete.
	 */
	public long saveEntireOver(int matchType, Over over) {
		return saveEntireOver(matchType, over, true);
	}
	
	/**
	 * Stores an over and its balls as already synced (syncDirty 0). An over whose server id is
	 * stored is updated in place and its balls deleted and rewritten; any other is inserted. Ball
	 * validity flags come from the ball type, not from stored values, and supporter ids are kept
	 * only for dismissals that need a supporter. Returns the over's local id.
	 */
	public long saveEntireOver(int matchType, Over over, boolean complete) {

		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: saveEntireOver() db is not open, return");
			return -1;
		}
		
		ContentValues vals = new ContentValues(19);
		vals.put("match_id", over.getMatch_id());
		vals.put("innings", over.getInnings());
		vals.put("team_id", over.getBowlingTeamId());
		vals.put("bowler_id", over.getBowlerId());
		vals.put("runs", over.getRuns());
		vals.put("bowler_runs", over.getBowlerRuns());
		vals.put("extras", over.getExtras());
		vals.put("wides", over.getWides());
		vals.put("nos", over.getNos());
		vals.put("dots", over.getDots());
		vals.put("bowler_wickets", over.getNoOfWicketsByBowler());
		vals.put("other_wickets", over.getNoOfWicketsByOthers());
		vals.put("valid_balls", over.getValidBalls());
		vals.put("complete", complete ? 1 : 0);
		vals.put("maiden", over.isMaiden() ? 1 : 0);
		vals.put("server_id", over.getServerId());
		vals.put("syncDirty", 0);
		vals.put("matchOverIndex", over.getMatchOverIndex());
		vals.put("syncFlagTimestamp", System.currentTimeMillis());
		// multiBowler is put only with more than one bowler, so updating an existing over never
		// clears a stored 1.
		if (over.getBowlers() != null && over.getBowlers().size() > 1) {
			vals.put("multiBowler", 1);
		}

		String overTable;
		
		// match type 0 uses the limited-overs tables, any other type the test tables
		if (matchType == 0) {
			overTable = "overs";
		}
		else {
			overTable = "test_overs";
		}
		
		boolean isExistingOver = false;
				
		if (over.getServerId() != -1) {
			Cursor cursor = db.query(overTable, 
					new String[] { "_id" }, 
					"server_id=" + over.getServerId(), 
					null, 
					null, 
					null, 
					null);
			if (cursor.moveToNext()) {
				over.setId(cursor.getInt(0));
				isExistingOver = true;
			}
			cursor.close();
		}

		if (isExistingOver) {
			Log.d("renroto", "CDS: saveEntireOver: updating existing over");
			db.update(overTable, vals, "server_id=" + over.getServerId(), null);
		}
		else {
			over.setId(db.insert(overTable, null, vals));
		}
		
		//save balls
		String ballTable;
		if (matchType == 0) {
			ballTable = "balls";
		}
		else {
			ballTable = "test_balls";
		}
		
		if (isExistingOver) {
			db.delete(ballTable, "over_id=" + over.getId(), null);
		}
		
		ContentValues ballVals = new ContentValues(23);
		for (Ball ball : over.getBalls()) {
			ballVals.clear();
			ballVals.put("over_id", over.getId());
			ballVals.put("match_id", over.getMatch_id());
			ballVals.put("marked", 0);
			ballVals.put("type", ball.BALLS_TYPE);
			BallType ballType = BallType.fromInt(ball.BALLS_TYPE);
			ballVals.put("valid_for_batsman", ballType.isValidForBatsman() ? 1 : 0);
			ballVals.put("valid_for_bowler", ballType.isValidForBowler() ? 1 : 0);
			ballVals.put("bowlingteam_id", over.getBowlingTeamId());
			ballVals.put("bowler_id", ball.BALLS_BOWLERID);
			ballVals.put("battingteam_id", over.getBattingTeamId());
			ballVals.put("striker_id", ball.BALLS_STRIKER_ID);
			ballVals.put("runner_id", ball.BALLS_RUNNER_ID);
			ballVals.put("batsman_runs", ball.BALLS_BATSMAN_RUNS);
			ballVals.put("batsman_four", ball.BALLS_BATSMAN_FOUR);
			ballVals.put("batsman_six", ball.BALLS_BATSMAN_SIX);
			ballVals.put("bowler_extra_runs", ball.BALLS_BOWLER_EXTRA_RUNS);
			ballVals.put("total_runs", ball.BALLS_TOTAL_RUNS);
			if (ball.BALLS_IS_WICKET == 1) {
				ballVals.put("is_wicket", 1);
				ballVals.put("wicket_of", ball.BALLS_WICKET_OF);
				ballVals.put("wicket_how", ball.BALLS_WICKET_HOW);
				if (OutHow.fromInt(ball.BALLS_WICKET_HOW).requiresSupporterPlayer()) {
					ballVals.put("wicket_supporter_player", ball.BALLS_WICKET_SUPPORTER_PLAYER);
					ballVals.put("wicket_supporter_player_2", ball.BALLS_WICKET_SUPPORTER_PLAYER_2);
				}
			}
			ballVals.put("syncDirty", 0);
			ballVals.put("innings", over.getInnings());
			db.insert(ballTable, null, ballVals);
		}

		return over.getId();
	}
	
	
	/**
	 * Finds the match by server id, sets or clears meta flag 1 through the Match helpers and
	 * writes it back with a fresh lastUpdated. A missing match is only logged.
	 */
	public void updateTossInfoSaved(int matchType, long match_server_id, boolean tossInfoSaved) {
		String table = matchType == 0 ? "matches" : "test_matches";
		Cursor cursor = db.query(table,
				new String[] { "metaFlags" },
				"server_id=" + match_server_id,
				null,
				null,
				null,
				null);
		
		if (cursor.moveToNext()) {
			int metaFlags = cursor.getInt(0);
			
			// meta flag 1: toss info saved
			if (tossInfoSaved) {
				metaFlags = Match.setMetaFlag(metaFlags, 1);
			}
			else {
				metaFlags = Match.unsetMetaFlag(metaFlags, 1);
			}
			
			ContentValues vals = new ContentValues();
			vals.put("metaFlags", metaFlags);
			vals.put("lastUpdated", System.currentTimeMillis());
			
			db.update(table, vals, 
					"server_id=" + match_server_id,
					null);
			cursor.close();
		}
		else {
			cursor.close();
			Log.e("renroto", "CDS: updateTossInfoSaved: match not found with serverId = " + match_server_id);
		}
	}
	
	/**
	 * Same read-modify-write as updateTossInfoSaved on test_matches; matchId is compared with
	 * server_id, so it must be the test match's server id.
	 */
	public void updateThirdInningsBattingTeamSaved(long matchId, boolean teamSaved) {
		
		// meta flag 256: third innings batting team saved
		int flag = 256;

		Cursor cursor = db.query("test_matches",
				new String[] { "metaFlags" },
				"server_id=" + matchId,
				null,
				null,
				null,
				null);
		
		if (cursor.moveToNext()) {
			int metaFlags = cursor.getInt(0);
			
			if (teamSaved) {
				metaFlags = Match.setMetaFlag(metaFlags, flag);
			}
			else {
				metaFlags = Match.unsetMetaFlag(metaFlags, flag);
			}
			
			ContentValues vals = new ContentValues();
			vals.put("metaFlags", metaFlags);
			vals.put("lastUpdated", System.currentTimeMillis());
			
			db.update("test_matches",
					vals,
					"server_id=" + matchId,
					null);
			cursor.close();
		}
		else {
			cursor.close();
			Log.e("renroto", "CDS: updateTossInfoSaved: testmatch not found with serverId = " + matchId);
		}
	}
	
	/**
	 * Replaces every meta flag of the row with this local _id and stamps lastUpdated.
	 */
	public void updateMatchMetaFlags(int matchType, long matchId, int metaFlags) {
		
		ContentValues vals = new ContentValues(2);
		vals.put("metaFlags", metaFlags);
		vals.put("lastUpdated", System.currentTimeMillis());

		String table = matchType == 0 ? "matches" : "test_matches";

		db.update(table, vals, "_id=" + matchId, null);
	}
	
	/**
	 * True when a match_user link exists for the current user with this match, type and following
	 * value.
	 */
	public boolean doesUserHaveThisMatch(long matchId, int matchType, boolean isFollowing) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: doesUserHaveThisMatch() db is not open, return");
			return false;
		}

		long uid = Utils.getCurrentUserId(mContext);
		boolean found = false;
		
		Cursor cursor = db.query("match_user",
				new String[] { "_id" },
				"match_id=" + matchId
				+ " AND uid=" + uid 
				+ " AND type=" + matchType
				+ " AND isFollowing=" + (isFollowing ? "1" : "0"),
				null,
				null,
				null,
				null);
		
		if (cursor.moveToNext()) {
			found = true;
		}
		cursor.close();
		return found;
	}
	
	/**
	 * Inserts a link without checking for an existing one; repeated calls add repeated rows, which
	 * the distinct in getMatchList hides.
	 */
	public long addMatchToUser(long matchId, int matchType, boolean isFollowing, long uid) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: doesUserHaveThisMatch() db is not open, return");
			return -1;
		}

		ContentValues vals = new ContentValues(4);
		vals.put("match_id", matchId);
		vals.put("uid", uid);
		vals.put("type", matchType);
		vals.put("isFollowing", isFollowing ? 1 : 0);
		
		return db.insert("match_user", null, vals);
	}
	
	/**
	 * Sets both scorer server ids and stamps lastUpdated; returns rows changed, or -1 when closed.
	 */
	public int updatePrimaryAndSecondaryScorerServerIds(int matchType, long matchId, long primaryScorerId, long secondaryScorerId) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updatePrimaryAndSecondaryScorerServerIds() db is not open, return");
			return -1;
		}
		
		ContentValues vals = new ContentValues(3);
		vals.put("primaryScorerServerId", primaryScorerId);
		vals.put("secondaryScorerServerId", secondaryScorerId);
		vals.put("lastUpdated", System.currentTimeMillis());

		String table = matchType == 0 ? "matches" : "test_matches";

		return db.update(table, vals, "_id=" + matchId, null);
	}
	
	/**
	 * Replaces the playing players of one team in a match. The old rows are deleted before the
	 * list is checked, so a null or empty list clears the selection and returns false.
	 */
	public boolean savePlayingPlayers(int matchType, long matchId, long teamId, List<Player> playingPlayers) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: savePlayingPlayers() db is not open, return");
			return false;
		}
		
		//first delete existing playing players for this combination
		db.delete("match_players", 
				"type=" + matchType + " and "
				+ "match_id=" + matchId + " and "
				+ "team_id=" + teamId, 
				null);
		
		if (playingPlayers == null || playingPlayers.size() == 0) {
			Log.w("renroto", "CDS: savePlayingPlayers: playingPlayers list is null or empty, return");
			return false;
		}
		
		ContentValues vals = new ContentValues(4);
		for (Player player : playingPlayers) {
			vals.clear();
			vals.put("type", matchType);
			vals.put("match_id", matchId);
			vals.put("team_id", teamId);
			vals.put("player_id", player.getId());
			db.insert("match_players", null, vals);
		}
		
		return true;
	}
	
	/**
	 * Appends players without removing or checking existing rows, so a player added twice is
	 * stored twice.
	 */
	public boolean addPlayingPlayers(int matchType, long matchId, long teamId, List<Player> playingPlayers) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: savePlayingPlayers() db is not open, return");
			return false;
		}

		if (playingPlayers == null || playingPlayers.size() == 0) {
			Log.w("renroto", "CDS: savePlayingPlayers: playingPlayers list is null or empty, return");
			return false;
		}
		
		ContentValues vals = new ContentValues(4);
		for (Player player : playingPlayers) {
			vals.clear();
			vals.put("type", matchType);
			vals.put("match_id", matchId);
			vals.put("team_id", teamId);
			vals.put("player_id", player.getId());
			db.insert("match_players", null, vals);
		}
		
		return true;
	}
	
	/**
	 * Deletes the listed players' rows through an IN list such as "4, 9, 12"; true when at least
	 * one row was removed.
	 */
	public boolean removePlayingPlayers(int matchType, 
			long matchId, 
			long teamId, 
			List<Player> players) {
		
		Log.d("renroto", "CDS: removePlayingPlayer: players: " + players);
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: removePlayingPlayers() db is not open, return");
			return false;
		}
		
		if (players == null || players.size() == 0) {
			Log.w("renroto", "CDS: removePlayingPlayers: playingPlayers list is null or empty, return");
			return false;
		}
		
		StringBuilder sb = new StringBuilder();		
		int playersCount = players.size();
		for (int i = 0; i < playersCount; i++) {
			sb.append(players.get(i).getId());
			if (i != (playersCount - 1)) {
				sb.append(", ");
			}
		}
		
		long num = db.delete("match_players", 
				"type=" + matchType + " and "
				+ "match_id=" + matchId + " and "
				+ "team_id=" + teamId + " and "
				+ "player_id in (" + sb.toString() + ")", 
				null);
		
		return num > 0;
	}
	
	
	/**
	 * Returns null rather than an empty array when the team has no playing players stored.
	 */
	public long[] getPlayingPlayerIds(int matchType, long matchId, long teamId) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getPlayingPlayerIds() db is not open, return");
			return null;
		}
		
		Cursor cursor = db.query("match_players", 
				new String[] { "player_id" }, 
				"type=" + matchType 
				+ " AND match_id=" + matchId 
				+ " AND team_id=" + teamId,
				null,
				null,
				null,
				null);
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		
		long[] playerIds = new long[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			playerIds[i] = cursor.getLong(0);
		}
		
		cursor.close();
		
		return playerIds;
	}
	
	/**
	 * Maps stored ids to players: an empty list when none are stored, and null entries for ids
	 * with no player.
	 */
	public List<Player> getPlayingPlayers(int matchType, long matchId, long teamId) {
		
		List<Player> players = new ArrayList<Player>();
		long[] playingPlayerIds = getPlayingPlayerIds(matchType, matchId, teamId);
		
		if (playingPlayerIds == null) {
			return players;
		}
		
		for (long id : playingPlayerIds) {
			Player player = getPlayerWithId(id);
			players.add(player);
		}
		
		return players;
	}
	
	
	/**
	 * True when any team has playing players stored for this match.
	 */
	public boolean isPlayingPlayersSet(int matchType, long matchId) {
		
		boolean isPlayingPlayersSet = false;
		Cursor cursor = db.query("match_players",
				null,
				"type=" + matchType 
				+ " and match_id=" + matchId,
				null,
				null,
				null,
				null);
		
		if (cursor.moveToNext()) {
			isPlayingPlayersSet = true;
		}
		cursor.close();
		
		return isPlayingPlayersSet;
	}
		
	
	/**
	 * Followed matches are read by the isFollow column of the match rows, not through match_user,
	 * so no user filter applies; rules are not attached.
	 */
	public List<Match> getLiveMatches(int matchType) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLiveMatches() db is not open, return -1");
			return null;
		}

		List<Match> matches = new ArrayList<Match>();
		
		String table = matchType == 0 ? "matches" : "test_matches";
		
		Cursor cursor = db.query(table,
				null, 
				"isFollow=1",
				null, null, null, null);

		if (matchType == 0) {
			while (cursor.moveToNext()) {
				Match.Builder builder = new Match.Builder();
				fillAllMatchDetails(cursor, builder);
				matches.add(builder.build());
			}
		} else {
			while (cursor.moveToNext()) {
				TestMatch.Builder builder = new TestMatch.Builder();
				fillAllTestMatchDetails(cursor, builder);
				matches.add(builder.build());
			}
		}
		
		cursor.close();
		
		return matches;
	}
	
	/**
	 * Removes only the followed match rows; their links, overs and balls are left in place.
	 */
	public void removeAllLiveMatches() {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: removeAllLiveMatches() db is not open, return -1");
			return;
		}

		db.delete("matches", "isFollow=1", null);
		db.delete("test_matches", "isFollow=1", null);
	}
	
	
	/**
	 * Gives locally started, non-mock matches of both types that have no primary scorer (-1) the
	 * self player's server id; nothing happens while that player has no server id.
	 */
	public void updateOrphanedMatchScorers() {
		Player self = Utils.getSelfPlayer(mContext);
		if (self.getServerId() == -1) {
			//do not update if self does not have a serverId
			return;
		}
		
		ContentValues vals = new ContentValues(1);
		
		//ODI matches
		vals.put("primaryScorerServerId", self.getServerId());
		db.update("matches", 
				vals, 
				"isMock=0"
				+ " AND started_locally=1"
				+ " AND primaryScorerServerId=-1",
				null);
		
		//Test matches
		db.update("test_matches", 
				vals, 
				"isMock=0"
				+ " AND started_locally=1"
				+ " AND primaryScorerServerId=-1",
				null);
	}
	
	/**
	 * Reads a match's rules as key (position 3) to value (position 4); a later row with the same
	 * key overwrites an earlier one. Readers in this class take missing keys as a default, 1 for
	 * the wide and no-ball penalties.
	 */
	public SparseIntArray getMatchRules(int matchType, long matchId) {
		
		SparseIntArray rules = new SparseIntArray();
		
		Cursor cursor = db.query("match_rules", 
				null, 
				"type=" + matchType
				+ " AND match_id=" + matchId, 
				null, 
				null, 
				null, 
				null);
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				rules.put(cursor.getInt(3), cursor.getInt(4));
			}
		}
		
		cursor.close();
		
		return rules;
	}
	
	/**
	 * Updates the rule row for this match and key when one exists, otherwise inserts it, so each
	 * key is stored once.
	 */
	public void persistMatchRule(int matchType, long matchId, MatchRule key, int value) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: persistMatchRule() db is not open, return -1");
			return;
		}
		
		ContentValues vals = new ContentValues(4);
		vals.put("type", matchType);
		vals.put("match_id", matchId);
		vals.put("key", key.toInt());
		vals.put("value", value);
		
		//check if an update is needed
		Cursor cursor = db.query("match_rules", 
				new String[] { "_id" }, 
				"type=" + matchType
				+ " AND match_id=" + matchId
				+ " AND key=" + key.toInt(), 
				null, 
				null, 
				null, 
				null);
		if (cursor.moveToNext()) {
			//update existing rule
			db.update("match_rules", vals, "_id=" + cursor.getInt(0), null);
		}
		else {
			db.insert("match_rules", null, vals);
		}
		cursor.close();
	}
	
	/**
	 * Counts balls of the innings whose dismissal kind equals outHow; COUNT always returns a row.
	 */
	public int getOutCount(int matchType, long matchId, int innings, OutHow outHow) {
		String table = matchType == 0 ? "balls" : "test_balls";
		String query = "select count(_id) from " + table 
				+ " where match_id=" + matchId
				+ " and innings=" + innings
				+ " and wicket_how=" + outHow.getInt();
		
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int outs = cursor.getInt(0);
		cursor.close();
		return outs;
	}
	
	/**
	 * Returns 0 when the over does not exist.
	 */
	public long getOverSyncFlagTimestamp(int matchType, long overId) {
		Cursor cursor = db.query(matchType == 0 ? "overs" : "test_overs",
				new String[] { "syncFlagTimestamp" },
				"_id=" + overId, 
				null, 
				null, 
				null, 
				null);
		
		long timestamp = 0l;
		
		if (cursor.moveToFirst()) {
			timestamp = cursor.getLong(0);
		}
		
		cursor.close();
		
		return timestamp;
	}
	
	/**
	 * Reads the DL table in ascending overs remaining: position 0 is overs remaining, positions 1
	 * to 10 the resource left with 0 to 9 wickets lost. The capacity 301 is only a size hint.
	 */
	public List<DLRule> getDLRules() {
		
		List<DLRule> dlRules = new ArrayList<DLRule>(301);
		
		Cursor cursor = db.query("dl_table", null, null, null, null, null, "overs_remaining asc");
		
		while (cursor.moveToNext()) {
			DLRule.Builder builder = new DLRule.Builder();
			
			builder.setOversRemaining(cursor.getFloat(0));
			for (int i = 1; i <= 10; i++) {
				builder.setResourceLeftForWicketsLost(i - 1, cursor.getFloat(i));
			}
			
			dlRules.add(builder.build());
		}
		
		cursor.close();
		
		return dlRules;
	}
	
	/**
	 * Groups an entity's officials by designation. The map is first filled with an empty list for
	 * each designation of ENTITY_MATCH. The join puts players.* first, so fillAllPlayerDetails
	 * reads the player part by position, while the designation is found by column name.
	 */
	public Map<Designation, ArrayList<Player>> getOfficials(Entity type, long entityId) {

		Map<Designation, ArrayList<Player>> officials = new HashMap<Designation, ArrayList<Player>>();
		for (Designation desig : Designation.getDesignations(Entity.ENTITY_MATCH)) {
			officials.put(desig, new ArrayList<Player>());
		}
		
		Cursor cursor = db.rawQuery("select players.*, officials.* from players"
				+ " join officials"
				+ " on officials.entity_type=" + type.getId()
				+ " and officials.entity_id=" + entityId
				+ " and players._id=officials.player_id", null);
		
		int desigIdx = cursor.getColumnIndex("designation_type");
		
		while (cursor.moveToNext()) {
			Designation desig = Designation.from(cursor.getInt(desigIdx));
			Player p = fillAllPlayerDetails(cursor);
			officials.get(desig).add(p);
		}
		cursor.close();

		return officials;
	}
	
	/**
	 * Officials of one designation for an entity, each built from the player part of the join.
	 */
	public List<Player> getOfficialsWithDesignation(Entity type, Designation desig, long entityId) {
		
		List<Player> officials = new ArrayList<Player>();
		
		Cursor cursor = db.rawQuery("select players.*, officials.* from players"
				+ " join officials"
				+ " on officials.entity_type=" + type.getId()
				+ " and officials.designation_type=" + desig.getId()
				+ " and officials.entity_id=" + entityId
				+ " and players._id=officials.player_id", null);

		cursor.getColumnIndex("designation_type");
		
		while (cursor.moveToNext()) {
			Player p = fillAllPlayerDetails(cursor);
			officials.add(p);
		}
		cursor.close();
		
		return officials;
	}
	
	/**
	 * Adds one official row; the same row can be added more than once.
	 */
	public void saveNewOfficial(Entity type, long entityId, Designation desig, long playerId) {
		ContentValues vals = new ContentValues(4);
		vals.put("entity_type", type.getId());
		vals.put("entity_id", entityId);
		vals.put("designation_type", desig.getId());
		vals.put("player_id", playerId);

		db.insert("officials", null, vals);
	}

	/**
	 * Removes the official rows matching that entity, designation and player.
	 */
	public void removeOfficial(Entity type, long entityId, Designation desig, long playerId) {
		db.delete("officials", 
				"entity_type=" + type.getId()
				+ " and entity_id=" + entityId 
				+ " and designation_type=" + desig.getId()
				+ " and player_id=" + playerId, 
				null);
	}
	
	/**
	 * Removes every official of the entity, whatever the designation.
	 */
	public void removeAllOfficials(Entity type, long entityId) {
		db.delete("officials", 
				"entity_type=" + type.getId()
				+ " and entity_id=" + entityId, 
				null);
	}
	
	public void removeMatch(long matchId) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: removeMatch() db is not open, return -1");
			return;
		}
		
		//delete all balls under this match
		db.delete("balls", "match_id=" + matchId, null);
		
		//delete all match extras under this match
		db.delete("match_extras", "match_id=" + matchId, null);
		
		//delete all playing players for this match
		db.delete("match_players", "match_id=" + matchId, null);
		
		//delete all match rules for this match
		db.delete("match_rules", "match_id=" + matchId, null);
		
		//delete rows from the match-user table where this match is involved
		db.delete("match_user", "match_id=" + matchId, null);
		
		//delete the match
		db.delete("matches", "_id=" + matchId, null);
		
		//delete all overs in this match
		db.delete("overs", "match_id=" + matchId, null);
		
		//delete the match summary
		db.delete("summary", "match_id=" + matchId, null);
		
		//delete officials
		db.delete("officials", 
				"entity_type=" + Entity.ENTITY_MATCH.getId() 
				+ " and entity_id=" + matchId, 
				null);
	}
	
	/**
	 * Detaches a limited-overs match from its tournament by setting tournament_serverId to -1.
	 */
	public void removeMatchFromTournament(long matchId) {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: removeMatchFromTournament() db is not open, return -1");
			return;
		}
		
		ContentValues vals = new ContentValues(1);
		vals.put("tournament_serverId", -1);
		db.update("matches", vals, "_id=" + matchId, null);		
	}

	/**
	 * The database belongs to DBManager, so close and open leave it as it is.
	 */
	public void close() {
	}

	public void open() throws SQLException {
	}
}
