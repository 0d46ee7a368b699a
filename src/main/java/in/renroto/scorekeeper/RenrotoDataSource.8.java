package in.renroto.scorekeeper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.DBConstants;
import in.renroto.scorekeeper.utils.Utils;

/**
 * Matches of type 0 use the balls, balls_meta and overs tables. Any other type uses the test_
 * prefixed tables.
 */
public class RenrotoDataSource implements DBConstants {

	private SQLiteDatabase db;
	private Context mContext;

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

		db.delete((matchType == 0 ? "balls_meta" : "test_balls_meta"), "_id>" + ballId, null);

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

		// This is read after the deletes in the same transaction, so its balls are only those up
		// to and including ballId.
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
			for (Ball b : o.getBalls()) {
				// The starting bowler comes from the first ball even when that ball is a dummy,
				// because the dummy check only skips it afterwards.
				if (currentBowlerId == -1) {
					currentBowlerId = b.BALLS_BOWLERID;
				}

				if (b.BALLS_IS_DUMMY == 1) {
					continue;
				}

				// Any change of bowler within the over sets multiBowler. Nothing sets it back to
				// 0.
				if (b.BALLS_BOWLERID != currentBowlerId) {
					currentBowlerId = b.BALLS_BOWLERID;
					oversBowledByMultipleBowlers = 1;
				}

				// Balls not valid for the bowler count as nos or wides by their type. Any other
				// invalid type adds to neither.
				if (b.BALLS_VALID_FOR_BOWLER == 1) {
					validBalls++;
				} else {
					if (b.BALLS_TYPE == BallType.BALLTYPE_NOBALL.getInt()) {
						nos++;
					} else if (b.BALLS_TYPE == BallType.BALLTYPE_WIDE.getInt()) {
						// Part of the wide penalty is taken off before counting wides. With a
						// penalty of 2, a wide worth 3 total runs adds 2. With a penalty of 1, it
						// adds all 3.
						wides += (b.BALLS_TOTAL_RUNS
								- (m.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1) - 1));
					}
				}

				totalRuns += b.BALLS_TOTAL_RUNS;
				// Dots count every non-dummy ball with no total runs, whether or not it was valid
				// for the bowler.
				if (b.BALLS_TOTAL_RUNS == 0)
					dots++;
				bowlerRuns += b.getBowlerRuns();
				BallType bt = BallType.fromInt(b.BALLS_TYPE);
				int tempExtras = 0;
				if (bt.isExtraRunsType()) {
					// A no-ball adds only its penalty to extras, so with a penalty of 1 a no-ball
					// worth 5 total runs adds 1. Every other extra-run type adds its whole total.
					tempExtras = (bt == BallType.BALLTYPE_NOBALL
							? m.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1)
							: b.BALLS_TOTAL_RUNS);
				}
				extras += tempExtras;

				// Wickets not credited to the bowler, including those not taken by the bowling
				// team, all go to otherWickets. The innings total later adds both counts.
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
			cv.put("maiden", (validBalls >= 6 && totalRuns == 0 ? 1 : 0)); // Make sure to NOT put a 1 in case of "< 6" balls
			cv.put("bowler_runs", bowlerRuns);
			cv.put("extras", extras);
			cv.put("wides", wides);
			cv.put("nos", nos);
			cv.put("dots", dots);
			cv.put("bowler_wickets", bowlerWickets);
			cv.put("other_wickets", otherWickets);
			cv.put("valid_balls", validBalls);
			cv.put("multiBowler", oversBowledByMultipleBowlers);
			// Six valid balls complete the over. recalculateMatchStats counts complete overs and
			// reads valid_balls only from incomplete ones.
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

		recalculateMatchStats(m, innings);
		// This replaces the INNINGS_1 status that recalculateMatchStats just set. It applies only
		// to a type 0 match whose first innings has reached its over limit.
		if (m.getMatchType() == 0 && m.getCompleteOvers(innings) == m.getNoOfOvers() && innings == 1) {
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
		}

		// The status and stats on m change either way, but they are written only here.
		if (updateProgress) {
			if (m.getMatchType() == 0) {
				updateMatchProgress(m);
			} else {
				updateTestMatchProgress((TestMatch) m);
			}
			db.setTransactionSuccessful();
		}

		// Unless setTransactionSuccessful ran, ending the transaction rolls back every delete and
		// update above. A call with updateProgress false therefore leaves the db unchanged, while
		// m still holds stats recalculated from the reset state.
		db.endTransaction();
	}

	/**
	 * Recalculates the stats of the given innings on the passed match from the overs in the db that
	 * are not flagged as deleted. Does not write the progress into the db.
	 */
	public void recalculateMatchStats(Match m, int innings) {
		// Innings 3 and 4 cast m to TestMatch, so m must be one there. An innings outside 1 to 4
		// leaves m unchanged.
		int matchType = m.getMatchType();
		Cursor c = db.query((matchType == 0 ? "overs" : "test_overs"),
				new String[] { "runs", "extras", "bowler_wickets",
						"other_wickets", "valid_balls", "complete",
						"wides", "nos", "dots" },
				"match_id=" + m.getId() + " AND innings=" + innings + " AND syncDirty!=3",
				null, null, null, "_id asc");

		if (innings == 1) {
			// Recalculating the first innings clears the stats of every innings.
			m.resetAllStats();
			m.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1);
			while (c.moveToNext()) {
				m.addToFirstInningsScore(c.getInt(0));
				// Innings wickets are the sum of bowler and other wickets of each over.
				m.setFirstInningsWickets(m.getFirstInningsWickets() + c.getInt(2) + c.getInt(3));
				m.addToFirstInningsExtras(c.getInt(1));

				if (c.getInt(5) == 1) {
					m.incrementFirstInningsCompleteOvers();
				} else {
					// The ball count is replaced, not added to. With overs read in _id order, the
					// last incomplete over decides it; the same holds for every innings below.
					m.setFirstInningsCompleteBalls(c.getInt(4));
				}
			}
			Log.d("renroto", "CDS: recalculateMatchStatus: resetting innings1:");
			Log.d("renroto", "----Score: " + m.getFirstInningsScore());
			Log.d("renroto", "----Wickets: " + m.getFirstInningsWickets());
			Log.d("renroto", "----Extras: " + m.getFirstInningsExtras());
			Log.d("renroto", "----Overs: " + m.getFirstInningsCompleteOvers() + "." + m.getFirstInningsCompleteBalls());
		} else if (innings == 2) {
			// Redoing the second innings of a test match clears the third and fourth, which follow
			// it.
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
			m.addToSecondInningsExtras(getRuns(matchType, m.getId(), 3, BallType.BALLTYPE_BYE, m.getRules())
					+ getRuns(matchType, m.getId(), 3, BallType.BALLTYPE_LEGBYE, m.getRules()));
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
			m.addToSecondInningsExtras(getRuns(matchType, m.getId(), 4, BallType.BALLTYPE_BYE, m.getRules())
					+ getRuns(matchType, m.getId(), 4, BallType.BALLTYPE_LEGBYE, m.getRules()));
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
	 * Inserts a test match and its match_user row and returns the new row id. It returns -1 when
	 * the db is closed, or when a match with the same server id, or the same start time and
	 * ground, already exists. Teams without a local id are looked up by server id or added first.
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

		// This check runs whether or not a server id is set. The start time is bound as its
		// decimal string.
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
			// A team object with no local id is inserted, and its new id is used.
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
		// teamA stays -1 when neither a team object nor a server id is given; the same holds for
		// teamB.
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
		// Type 1 marks a test match, as matchType 1 does elsewhere in this class.
		cm.put("type", 1);
		cm.put("isFollowing", tm.getIsFollow());
		// Mock matches are linked to uid 0 instead of the current user.
		cm.put("uid", isMock == 1 ? 0L : Utils.getCurrentUserId(mContext));
		db.insert("match_user", null, cm);

		return matchId;
	}

}
