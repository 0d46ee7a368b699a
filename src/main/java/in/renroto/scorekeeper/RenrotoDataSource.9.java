package in.renroto.scorekeeper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.utils.DBConstants;
import java.util.ArrayList;
import java.util.List;

/**
 * Every public method checks that db is open first and otherwise logs and returns null, 0, -1 or
 * nothing, without touching the database.
 */
public class RenrotoDataSource implements DBConstants {
	private SQLiteDatabase db;

	/**
	 * Copies the columns of a test_matches row into the given builder.
	 */
	private void fillAllTestMatchDetails(Cursor cursor, TestMatch.Builder tm_builder) {
		// Indices are positions in the test_matches column order, because the query passes a null
		// projection. Adding or reordering columns shifts every index after the change. The
		// batting team server ids sit at 59 and 60, after the tail columns, not next to their
		// round.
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
	 * Returns null when the database is closed or no row has this id.
	 */
	public TestMatch getTestMatchWithId(long testMatchId) {
		if (db.isOpen() == false) {
			Log.e("renroto", "RenrotoDataSource: getTestMatchWithId() db is not open, return -1");
			return null;
		}

		Cursor cursor = db.query("test_matches", null, "_id=?", new String[] {"" + testMatchId}, null, null, null);
		// The body returns on its first pass, so only the first row is used. The cursor is closed
		// on both paths.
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

	public void updateTestMatchProgress(TestMatch match) {
		if (db.isOpen() == false) {
			Log.e("renroto", "RenrotoDataSource: updateTestMatchProgress() db is not open, return");
			return;
		}

		ContentValues values = new ContentValues(51);
		values.put("server_id", match.getServerId());
		values.put("ground", match.getGroundName());
		values.put("status", MatchStatus.toInt(match.getMatchStatus()));
		// When a team is null its column is left out of the update and keeps its stored value.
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
		// The four innings complete reasons are dereferenced here, so each must be non-null or the
		// update never runs.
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

		// Matches by _id only. If no row has that id, nothing is written and the logged count is
		// 0.
		Log.d("renroto", "RenrotoDataSource: updateTestMatchInDb(): update status: "
				+ db.update("test_matches", values, "_id=" + match.getId(), null));
	}
	
    /**
     * Returns 0 when the database is closed.
     */
    public int getRuns(int matchType, long matchId, int innings, BallType balltype, SparseIntArray rules) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getWides() db is not open, return");
            return 0;
        }

        String query;
        // matchType 0 reads the balls table and any other value reads test_balls. Only numbers are
        // joined into the SQL text.
        switch (balltype) {
            case BALLTYPE_NOBALL:
                // No-ball extras are a count of deliveries, one per row: plain no-balls plus
                // no-ball byes and no-ball leg byes, with the runs recorded on those balls
                // ignored. For example, 3 no-balls and 2 no-ball byes give 5.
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
            case BALLTYPE_WIDE:
                // Each wide adds its total_runs less (penalty - 1). The penalty comes from the
                // match rules and defaults to 1 when the rule is absent, which leaves total_runs
                // unchanged. For example, with a penalty of 2, a wide with total_runs 3 adds 2.
                query = "select sum(total_runs - (" + 
                        rules.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1) + 
                        "-1)) from " + (matchType == 0 ? "balls" : "test_balls") + " where " + 
                        "type=" + BallType.BALLTYPE_WIDE.getInt() + " and " + 
                        "match_id=" + matchId + " and innings=" + innings;
                break;
            case BALLTYPE_BYE:
                // Plain byes add their whole total_runs. No-ball byes add total_runs - 1, leaving
                // out the no-ball run that the no-ball branch already counts. For example, a
                // no-ball bye with total_runs 3 adds 2.
                query = "select sum(CASE WHEN type=" +
                        BallType.BALLTYPE_BYE.getInt() + " THEN total_runs ELSE " +
                        "total_runs-1 END) as runs from " + (matchType == 0 ? "balls" : "test_balls") +
                        " where type in (" + BallType.BALLTYPE_BYE.getInt() + "," +
                        BallType.BALLTYPE_NOBALL_BYE.getInt() + ") and match_id=" +
                        matchId + " and innings=" + innings;
                break;
            case BALLTYPE_LEGBYE:
                // Same split as byes: plain leg byes add total_runs, and no-ball leg byes add
                // total_runs - 1.
                query = "select sum(CASE WHEN type=" +
                        BallType.BALLTYPE_LEGBYE.getInt() + " THEN total_runs ELSE " +
                        "total_runs-1 END) as runs from " + (matchType == 0 ? "balls" : "test_balls") +
                        " where type in (" + BallType.BALLTYPE_LEGBYE.getInt() + "," +
                        BallType.BALLTYPE_NOBALL_LEGBYE.getInt() + ") and match_id=" +
                        matchId + " and innings=" + innings;
                break;
            default:
                // Any other type sums total_runs over rows of exactly that type only.
                query = "select sum(total_runs) as runs from " + 
                (matchType == 0 ? "balls" : "test_balls") + " where type" +
                "=" + balltype.getInt() + " and match_id=" + matchId + " and " +
                "innings=" + innings;
        }
        Cursor cursor = db.rawQuery(query, null);
        int runs = 0;
        // A sum always returns one row, even when no ball matches, and the sum is then NULL.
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
        // Only the first matching row's value is read. The caller cannot tell a stored 0 from no
        // row.
        if (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        
        return ret;
    }
    
    /**
     * Brings the stored extras for every innings of this match up to date. Innings 1 and 2 keep
     * any nonzero stored value. Innings 3 and 4 are rebuilt from the balls for match type 1.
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
        // Innings 3 and 4 exist only for match type 1. They are always recomputed from the balls,
        // and stored values for them are never consulted.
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
     * Writes 8 rows for innings 1 and 2, and 16 in all for match type 1. Each call inserts the row
     * or updates it in place.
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
     * Returns null when the database is closed, and an empty list when no player of the team
     * appears in a local match.
     */
    public List<Player> getNonRemovablePlayers(Team team) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: persistExtras() db is not open, return");
            return null;
        }
        
        List<Player> nonRemovablePlayers = new ArrayList<Player>();
        
        List<Long> matchIds = getLocalMatchIdsWithTeam(team.getId());
        
        Log.d("renroto", "CDS: getNonRemovablePlayers(" + team.getTeamName() + "): matchIds: " + matchIds);
        
        // Players come out in the team's own list order.
        for (Player player : team.getPlayersList()) {
            if (isPlayerPartOfLocalMatch(matchIds, player.getId()) == true) {
                nonRemovablePlayers.add(player);
            }
        }
        
        return nonRemovablePlayers;
    }
}
