package in.renroto.scorekeeper;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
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

/**
 * Wraps the writable database from the application's DBManager. Every public method checks
 * db.isOpen() first and returns -1 (or null) when it is closed. Throughout, -1 also means "no
 * local id" or "no server id".
 */
public class RenrotoDataSource implements DBConstants {

	private final static String TAG = "renroto";
	private static final int UPDATE_MATCHING_LOCAL_ID = 2;
	private static final int UPDATE_MATCHING_SERVER_ID = 1;
	private SQLiteDatabase db;

	private DBManager mDBManager;
	private Context mContext;

	/**
	 * The DBManager is reached through RenrotoApplication, whether the context is an Activity, a
	 * Service or the application itself.
	 */
	public RenrotoDataSource(Context context) {
		mContext = context;

		if (mContext instanceof Activity) {
			mDBManager = ((RenrotoApplication) ((Activity) mContext)
					.getApplication()).getDataManager();
		} else if (mContext instanceof Service) {
			mDBManager = ((RenrotoApplication) ((Service) mContext)
					.getApplication()).getDataManager();
		} else if (mContext instanceof RenrotoApplication) {
			mDBManager = ((RenrotoApplication) mContext).getDataManager();
		}
		db = mDBManager.getWritableDatabase();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	/**
	 * Always marks the transaction successful before ending it, so everything done since
	 * beginTransaction() is committed. Nothing here rolls back.
	 */
	public void endTransactionSuccesfully() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The selection is raw SQL with no bound arguments. Returns the number of rows deleted.
	 */
	public int delete(String table, String selection) {
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: delete() db is not open, return -1");
			return -1;
		}
		return db.delete(table, selection, null);
	}

	public long addMatch(Match match) {
		return addMatch(match, 0);
	}

	/**
	 * Synchronized so two callers cannot both pass the server-id duplicate check and insert the
	 * same match twice. Missing teams are stored first, then the match row, then its match_user
	 * row.
	 */
	public synchronized long addMatch(Match match, int isMock) {
		long id = -1;

		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: addMatch() db is not open, return -1");
			return id;
		}

		int syncDirty = match.getSyncDirty();
		long serverId = match.getServerId();
		// A server id of -1 means the match was never synced, so there is no duplicate lookup.
		if (serverId != -1) {
			id = getIdOfFirstEntry("matches", "server_id="
					+ serverId, null);
		}

		// Returns -1 even though the match exists, the same value as a closed database. Callers
		// needing the row id use getIdOfExistingMatch().
		if (id != -1) {
			Log.e(TAG, "Match with same serverId already exists, not adding. return -1");
			long uid = Utils.getCurrentUserId(mContext);
			long exists = getIdOfFirstEntry("match_user", "match_id"
					+ "=" + id + " and " + "type" + "="
					+ 0 + " and " + "uid" + "=" + uid, null);

			// The link is inserted only when it is missing, so repeated calls never add duplicate
			// match_user rows.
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
		if (match.getTeamA() != null) {
			teamAId = match.getTeamA().getId();
			// A team object with id -1 was never stored. addTeam() either inserts it or returns
			// the row that already has its server id.
			if (teamAId == -1) {
				// Locally still does not have teamA
				teamAId = addTeam(match.getTeamA());
			}
		} else {
			// Team A not available locally
			if (match.getTeamAServerId() != -1) {
				// Only the server id is known. An existing local team is reused; otherwise a
				// minimal team is built from the match's name, captain and owner fields. It gets
				// syncDirty 0 because it came from the server.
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
					// The new id is written back so the caller's match refers to the stored team.
					teamA.setId(teamAId);
					match.setTeamA(teamA);
				}
			}
		}
		// Stays -1 when there is neither a team object nor a team server id.
		values.put("teamA", teamAId);

		if (match.getTeamBServerId() != -1) {
			values.put("teamB_serverId", match.getTeamBServerId());
		}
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
		// Booleans are stored as 1/0 integers.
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
		// Both innings reasons must be non-null, because toInt() is called on them directly.
		values.put("innings1CompleteReason",
				match.getInnings1CompleteReason().toInt());
		values.put("innings2CompleteReason",
				match.getInnings2CompleteReason().toInt());
		values.put("tour_round", match.getTournamentRound());

		// teams added, now add match
		id = db.insert("matches", null, values);

		// Cleared so that no match columns leak into the match_user insert.
		values.clear();
		// make an entry in match_user
		values.put("match_id", id);
		values.put("type", 0);
		values.put("isFollowing", match.getIsFollow());
		// Mock rows are linked to uid 0 instead of the current user. Teams and players follow the
		// same rule.
		values.put("uid", isMock == 1 ? 0L
				: Utils.getCurrentUserId(mContext));
		db.insert("match_user", null, values);

		return id;
	}

	/**
	 * Type 0 is looked up in matches and any other type in test_matches. Returns the first row
	 * with the same server id, or null.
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
	 * Defaults to a non-mock team, with 2 stored in the priority column.
	 */
	public long addTeam(Team team) {
		return addTeam(team, 0, 2);
	}

	/**
	 * When the server id is already stored, returns the existing id without inserting. The only
	 * change then is setting isHomeTeam to 1 for a home team; it is never cleared here.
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
			// The team_players rows are written in one transaction. addPlayer() calls inside it
			// run in the same transaction.
			db.beginTransaction();
			values = new ContentValues(2);
			// The loop runs to getNoOfPlayers(), not to the list size, so that count must not
			// exceed the list length or get(i) throws.
			for (i = 0; i < team.getNoOfPlayers(); i++) {
				Player p = list.get(i);
				long playerId = p.getId();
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

		// Lookup order is the local _id, then the server id, then a fresh insert. Returns the
		// local row id.
		if (!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: updateTeam() db is not open, return -1");
			return -1;
		}

		// When matching by _id, the row's server_id is overwritten with the team's value, even
		// when that value is -1.
		if (team.getId() != -1) {
			Log.d(TAG, "RenrotoDataSource: updateTeam(): _id matches, updating team...");
			updateTeamInternal(team, UPDATE_MATCHING_LOCAL_ID);
			return team.getId();
		}

		if (team.getServerId() != -1) {
			// Finding id of the team stored locally
			long id = getIdOfFirstEntry("teams", "server_id" + "="
					+ team.getServerId(), null);
			if (id != -1) {
				Log.d(TAG, "RenrotoDataSource: updateTeam(): serverId matches, updating team...");
				// The id must be set before the update, because team_players rows are rebuilt
				// under t.getId().
				team.setId(id);
				updateTeamInternal(team, UPDATE_MATCHING_SERVER_ID);
			} else {
				Log.d(TAG, "RenrotoDataSource: updateTeam(): team with serverId does not exist, calling addTeam()");
				id = addTeam(team);
			}
			return id;
		}

		Log.w(TAG, "RenrotoDataSource: updateTeam() called for team not locally saved. Calling addTeam() on it");
		return addTeam(team);
	}

	/**
	 * Replaces the team's player links and then updates the teams row. Returns the number of rows
	 * updated, or -1. isHomeTeam, isAwayTeam, priority and user are not changed here.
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
			this.db.beginTransaction();
			ContentValues values1 = new ContentValues(2);
			for (i = 0; i < list.size(); i++) {
				Player p = list.get(i);
				// Null entries in the list are skipped rather than linked.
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
		// server_id is written only in local-id mode. In server-id mode it is the column the
		// update matches on.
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
	 * Rebuilds the team without the player and saves it through updateTeam(), which recreates all
	 * team_players rows. The team id must exist, since the loaded team is used directly.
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
	
	public long createSelfPlayer(String first, String second, String email,
			long serverId, long fbId, String googleId) {
		long userId = Utils.getCurrentUserId(mContext);
		return createSelfPlayer(first, second, email, serverId, fbId, userId, googleId);
	}
	
	/**
	 * Looks up an existing player by email first. A null email is looked up as ''. The first match
	 * is updated and marked as self; otherwise a new player is added.
	 */
	public long createSelfPlayer(String first, String second, String email, 
			long serverId, long fbId, long userId, String googleId) {
		
		if(!db.isOpen()) {
			Log.e(TAG, "RenrotoDataSource: createSelfPlayer() db is not open," +
					" return ");
			return -1;
		}

		// sqlEscapeString quotes the email, so it is embedded as a string literal.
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
	 * Returns the first isSelf=1 player for uid. Otherwise it creates one from stored preferences,
	 * falling back to the name "Self Player".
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
			// The second name is read only when a first name exists, and both are needed to use
			// them.
			if (firstName != null) {
				secondName = sp.getString("user_secondname", null);
			}
			// Defaults to "@". Being non-empty, it makes addPlayer() look for an existing player
			// with that same email.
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
	
	public long addPlayer(Player player) {
		return addPlayer(player, 0, 2);
	}

	/**
	 * Duplicates are checked in a fixed order: server id, Facebook id, Google id, then email. The
	 * first hit overwrites the stored row with this player's data, sets the player's id and
	 * returns it, so later keys are never checked.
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
		// No phone value is written when it is null or the literal text "null" or "-1".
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
		// The owner is 0 for mock players, otherwise the player's own user id, falling back to the
		// current user when that is -1.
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

}
