package in.renroto.scorekeeper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.DBConstants;
import in.renroto.scorekeeper.utils.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method first checks that db is open and, if not, logs and returns early (-1, false, null
 * or nothing). A mode of 0 selects the balls, balls_meta and overs tables; any other mode selects
 * the test_ tables of the same name.
 */
public class RenrotoDataSource implements DBConstants {
	
	private SQLiteDatabase db;
	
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
		// When a team is null its id column is left out, so the update keeps whatever id the row
		// already has.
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
		// This is stamped with the current time on every progress write, whatever the match
		// reports.
		values.put("lastUpdated", System.currentTimeMillis());
		// Neither innings complete reason may be null, because toInt() is called on both without a
		// check.
		values.put("innings1CompleteReason", match.getInnings1CompleteReason().toInt());
		values.put("innings2CompleteReason", match.getInnings2CompleteReason().toInt());
		db.update("matches", values, "_id=" + match.getId(), null);
	}

	/**
	 * Returns the number of rows updated, or -1 when db is closed. The table name is the caller's
	 * and goes straight into the update.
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

	public long persistDummyBallInfo(int mode, long matchId, int innings, long overId, long battingTeamId, 
			long bowlingTeamId, long strikerId, long runnerId, ScoreKeeper scorekeeper) {
		// A dummy ball is stored as marked=1 and syncDirty=0, the reverse of a normal ball.
		return persistBallInfo(mode, matchId, innings, overId, battingTeamId, bowlingTeamId, strikerId, runnerId, scorekeeper, 0, 1);
	}
	
	public long persistBallInfo(int mode, long matchId, int innings, long overId, long battingTeamId,
			long bowlingTeamId, long strikerId, long runnerId, ScoreKeeper scorekeeper) {
		return persistBallInfo(mode, matchId, innings, overId, battingTeamId, bowlingTeamId, strikerId, runnerId, scorekeeper, 1, 0);
	}

	/**
	 * Returns the new row id, or -1 when db is closed or the insert fails.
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
		// The flag columns here are written only when true; on a fresh insert an omitted column
		// takes the table default.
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
		
		if (scorekeeper.hasWicket()) {
			values.put("is_wicket", 1);
			values.put("wicket_of", scorekeeper.getOutBatsman().getId());
			values.put("wicket_how", OutHow.getInt(scorekeeper.getOutHow()));
			if (scorekeeper.getOutHow().isBowlingTeamWicket()) {
				// For catches, run out we add supporters. For ex: fielder(by), bowler, runouter
				Player supporter = scorekeeper.getOutSupporter();
				// A missing supporter is stored as -1, not NULL.
				values.put("wicket_supporter_player", supporter == null ? -1 : supporter.getId());
				supporter = scorekeeper.getOutSupporter2();
				values.put("wicket_supporter_player_2", supporter == null ? -1 : supporter.getId());
			}
		}
		
		values.put("syncDirty", syncDirty);
		values.put("innings", innings);
		// The start time comes from the video punching start; the end is the moment of saving.
		values.put("ball_started_timestamp", Utils.getDateTimeString(
				scorekeeper.getVideoPunchingStartTimeStamp()));
		values.put("ball_ended_timestamp", Utils.getDateTimeString(
				System.currentTimeMillis()));

		long id;
		// Only mode 0 goes to balls; every other mode value goes to test_balls.
		if (mode == 0) {
			id = db.insert("balls", null, values);
		} else {
			id = db.insert("test_balls", null, values);
		}
		return id;
	}
	
	/**
	 * Unlike the insert, every flag and wicket column is written with an explicit 0 or -1. An
	 * update only touches the columns it is given, so leaving one out would keep the old value
	 * when a ball is rescored, for example a stale is_wicket=1.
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
		
		// An edited ball is always marked dirty, whatever it was before.
		values.put("syncDirty", 1);
		// On an edit the end time is the video punching end, not the current time.
		values.put("ball_ended_timestamp", Utils.getDateTimeString(
				scorekeeper.getVideoPunchingEndTimeStamp()));
		if (mode == 0) {
			return db.update("balls", values, "_id=" + ballId, null);
		} else {
			return db.update("test_balls", values, "_id=" + ballId, null);
		}
	}

	public boolean updateBallInfoForEndedTimeStamp(int mode, long ballId, long endTimeStamp){
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBallInfo() db is not open, return");
			return false;
		}
		Cursor cur = null;
		if (mode == 0) {
			// The end timestamp is formatted and quoted into the SQL text, and the row is marked
			// dirty along with it.
			String query = "UPDATE balls SET syncDirty = '1' ,ball_ended_timestamp= '" +
					Utils.getDateTimeString(endTimeStamp)+"' WHERE "+"_id"+"="+ballId;
					cur = db.rawQuery(query,null);
		} else {
			String query = "UPDATE test_balls SET syncDirty = '1' ,ball_ended_timestamp= '" +
					Utils.getDateTimeString(endTimeStamp)+"' WHERE "+"_id"+"="+ballId;
					cur = db.rawQuery(query,null);
		}

		if (cur.moveToFirst()) {
			return true;
		}
		else{
			return false;
		}
	}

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
		// The meta row shares its _id with the ball it belongs to, one row per ball.
		cv.put("_id", ballId);
		Cursor cur = null;
		if (mode == 0) {
			cur = db.rawQuery("Select * from balls_meta where _id=" + ballId, null);	
		} else {
			cur = db.rawQuery("Select * from test_balls_meta where _id=" + ballId, null);
		}
		// Only when a meta row already exists are the ball and its over marked dirty. A first
		// insert leaves both flags as they were.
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
			// The over gets the caller's dirty flag together with the time it was set.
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
		// A new meta row carries only the review. The wagon wheel and commentary columns are left
		// to their defaults.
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
			// The columns are read by position from "select *". This relies on wagonX, wagonY and
			// commentary being columns 2, 3 and 4 of the meta table.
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
	
	
	public void updateBatsmanChange(int mode, long matchId, long outBatsmanId, long newBatsmanId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBatsmanChange() db is not open, return");
			return;
		}
		
		// First ball of the match on which the out batsman was striker or runner
		String ballsTable = mode == 0 ? "balls" : "test_balls";
		// The smallest _id among the match's balls on which the out batsman was striker or runner.
		// Only that one ball is rewritten; later balls are left alone.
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
			// Nothing is written when the out batsman has no ball in this match.
			Log.e("renroto", "CDS: updateBatsmanChange(): ball not found to updateBatsmanChange");
		}
	}
	
	public void updateBowlerChange(int mode, long overId, long bowlerId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: updateBowlerChange() db is not open, return null");
			return;
		}
		ContentValues cv = new ContentValues(1);
		cv.put("bowler_id", bowlerId);
		// The over row and every ball of that over get the same bowler, so the two stay
		// consistent.
		db.update(mode == 0 ? "overs" : "test_overs", cv, "_id=" + overId, null);
		cv.clear();
		cv.put("bowler_id", bowlerId);
		db.update(mode == 0 ? "balls" : "test_balls", cv, "over_id=" + overId, null);
	}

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
	 * Returns null when db is closed. Otherwise it returns one list holding the dirty limited
	 * matches first, then the dirty test matches. Mock and followed matches are never included.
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
}
