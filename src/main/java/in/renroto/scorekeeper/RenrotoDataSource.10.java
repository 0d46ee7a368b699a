package in.renroto.scorekeeper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.DLRule;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.DBConstants;
import in.renroto.scorekeeper.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenrotoDataSource implements DBConstants {

	private Context mContext;
	private SQLiteDatabase db;
	
	/**
	 * Ids of matches started on this device where the team is either side, taken from both match
	 * tables. The union drops any id that appears in both tables.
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
	 * True if any limited-overs ball in the given matches has the player as striker, runner or
	 * bowler. An empty list returns early, because it would otherwise build an empty "in ()"
	 * clause. Example: ids [4, 7, 9] become "4, 7, 9".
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
	
	public long saveEntireOver(int matchType, Over over) {
		return saveEntireOver(matchType, over, true);
	}
	
	/**
	 * Saves the over and all its balls, matching an existing row by server_id, and returns the
	 * over's local row id, or -1 if the database is closed. A server_id of -1 never matches, so
	 * unsynced overs are always inserted as new rows.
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
		// Rows written here are stored as not dirty and stamped with the current time.
		vals.put("syncDirty", 0);
		vals.put("matchOverIndex", over.getMatchOverIndex());
		vals.put("syncFlagTimestamp", System.currentTimeMillis());
		// multiBowler is only written when there is more than one bowler. On an update the column
		// is absent from vals, so it keeps whatever value it had before.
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
				// Adopts the local _id of the stored row so the balls below point to it.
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
		
		// The over's old balls are removed and then rewritten from over.getBalls(), so the stored
		// balls always match the in-memory list. Nothing is merged.
		if (isExistingOver) {
			db.delete(ballTable, "over_id=" + over.getId(), null);
		}
		
		ContentValues ballVals = new ContentValues(23);
		for (Ball ball : over.getBalls()) {
			// ballVals is reused across balls, so it must be cleared. Otherwise wicket and
			// supporter keys set for an earlier ball would be written into later balls that have
			// none.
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
				// Supporter players are stored only for dismissal kinds that need them. For other
				// kinds these columns keep their defaults.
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
	 * match_server_id is the server id, not the local _id. The flags are read, one bit is changed
	 * and the rest are written back, so other flags survive. If no match has this server id, the
	 * method only logs.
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
	 * Same read-modify-write as the toss flag, but only on test_matches, and matchId here is the
	 * server id.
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
	 * Replaces the whole flag set of the row with this local _id, so any bits not in metaFlags are
	 * cleared.
	 */
	public void updateMatchMetaFlags(int matchType, long matchId, int metaFlags) {
		
		ContentValues vals = new ContentValues(2);
		vals.put("metaFlags", metaFlags);
		vals.put("lastUpdated", System.currentTimeMillis());

		String table = matchType == 0 ? "matches" : "test_matches";

		db.update(table, vals, "_id=" + matchId, null);
	}
	
	/**
	 * Looks for a row for the current user. A following entry and a non-following entry for the
	 * same match are separate rows.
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
	 * Inserts without checking for an existing row. Returns the new row id, or -1 if the database
	 * is closed.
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
	 * Returns the number of rows updated, or -1 if the database is closed.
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
	 * The delete runs before the null/empty check. A null or empty list therefore clears this
	 * team's playing players and still returns false.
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
	 * Appends players without deleting existing rows. Nothing here stops the same player from
	 * being added twice.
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
	 * Builds the id list as "3, 5" for players 3 and 5. Returns true only when at least one row
	 * was deleted.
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
	 * Returns null rather than an empty array when there are no rows or the database is closed, so
	 * callers must check for null.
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
	
	public List<Player> getPlayingPlayers(int matchType, long matchId, long teamId) {
		
		List<Player> players = new ArrayList<Player>();
		long[] playingPlayerIds = getPlayingPlayerIds(matchType, matchId, teamId);
		
		// The null result is turned into an empty list, so callers of this method never see null.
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
	 * True as soon as any team has playing players stored for this match.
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
	 * Returns null if the database is closed. matchType decides both the table and whether Match
	 * or TestMatch objects are built.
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
	
	public void removeAllLiveMatches() {
		
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: removeAllLiveMatches() db is not open, return -1");
			return;
		}

		db.delete("matches", "isFollow=1", null);
		db.delete("test_matches", "isFollow=1", null);
	}
	
	
	/**
	 * Gives the current user's server id to every non-mock, locally started match with no primary
	 * scorer. Nothing is written until that user has a server id.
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
	 * Maps rule key to value from columns 3 and 4. This relies on key and value being the fourth
	 * and fifth columns of match_rules. A match with no rules gives an empty map.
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
	 * One row per (type, match_id, key): an existing row is updated, otherwise a new one is
	 * inserted.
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
	 * count() always returns exactly one row, so moveToFirst needs no check. The count is 0 when
	 * there are no such dismissals.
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
	 * Returns 0 when no over has this id.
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
	
	public List<DLRule> getDLRules() {
		
		List<DLRule> dlRules = new ArrayList<DLRule>(301);
		
		// Rows are sorted by overs remaining so the list is in ascending order. Column 0 holds
		// overs remaining, and columns 1 to 10 hold resources for 0 to 9 wickets lost.
		Cursor cursor = db.query("dl_table", null, null, null, null, null, "overs_remaining asc");
		
		while (cursor.moveToNext()) {
			DLRule.Builder builder = new DLRule.Builder();
			
			builder.setOversRemaining(cursor.getFloat(0));
			for (int i = 1; i <= 10; i++) {
				// Cursor column i holds the value for i - 1 wickets lost.
				builder.setResourceLeftForWicketsLost(i - 1, cursor.getFloat(i));
			}
			
			dlRules.add(builder.build());
		}
		
		cursor.close();
		
		return dlRules;
	}
	
	/**
	 * The map starts with an empty list for every match designation, so those keys are present
	 * even when no official is stored.
	 */
	public Map<Designation, ArrayList<Player>> getOfficials(Entity type, long entityId) {

		Map<Designation, ArrayList<Player>> officials = new HashMap<Designation, ArrayList<Player>>();
		for (Designation desig : Designation.getDesignations(Entity.ENTITY_MATCH)) {
			officials.put(desig, new ArrayList<Player>());
		}
		
		// This is an inner join, so officials whose player_id has no row in players are left out.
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
	
	public void saveNewOfficial(Entity type, long entityId, Designation desig, long playerId) {
		ContentValues vals = new ContentValues(4);
		vals.put("entity_type", type.getId());
		vals.put("entity_id", entityId);
		vals.put("designation_type", desig.getId());
		vals.put("player_id", playerId);

		db.insert("officials", null, vals);
	}

	public void removeOfficial(Entity type, long entityId, Designation desig, long playerId) {
		db.delete("officials", 
				"entity_type=" + type.getId()
				+ " and entity_id=" + entityId 
				+ " and designation_type=" + desig.getId()
				+ " and player_id=" + playerId, 
				null);
	}
	
	public void removeAllOfficials(Entity type, long entityId) {
		db.delete("officials", 
				"entity_type=" + type.getId()
				+ " and entity_id=" + entityId, 
				null);
	}
	
	/**
	 * Deletes the limited-overs match with this local _id, along with the rows in other tables
	 * that carry its match_id.
	 */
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
	 * Only unlinks the match by setting tournament_serverId to -1; the match row itself is kept.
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

	public void close() {
	}

	public void open() throws SQLException {
	}
}
