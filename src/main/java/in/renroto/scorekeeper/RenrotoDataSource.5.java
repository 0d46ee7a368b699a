package in.renroto.scorekeeper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.DBConstants;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds batting and bowling scorecard figures from the ball and over tables. Every method returns
 * null when the database is not open.
 */
public class RenrotoDataSource implements DBConstants {
	private SQLiteDatabase db;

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
		Cursor cursor = db.rawQuery(query, null);

		// An aggregate query always returns one row, even when the batsman has faced no balls.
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
		cursor = db.query(table, new String[] { "wicket_how",
				"bowler_id", "wicket_supporter_player", "wicket_supporter_player_2" },
				"wicket_of" + "=" + batsmanId + " AND "
						+ "match_id" + "=" + matchId + " AND "
						+ "innings" + "=" + currentInnings, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			boolean isOut = true;
			OutHow outHow = OutHow.fromInt(cursor.getInt(0));
			if (outHow == OutHow.RETIRED_HURT) {
				// Scan the later wicket rows for a dismissal other than retired hurt. The cursor
				// stays on the row found, so the bowler and supporter columns read below come from
				// that row, not from the first one.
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
					// Only the last row returned decides whether a retired-hurt batsman counts as
					// out: he is out only if that ball was a wicket.
					cursorTemp.moveToLast();
					boolean lastBallWicket = cursorTemp.getInt(0) == 1;
					cursorTemp.close();
					if (lastBallWicket) {
						batsman.setIsOut(true);
						batsman.setOutHow(OutHow.RETIRED_HURT);
					}
				}
			}

			// isOut is false only when every wicket row is retired hurt. Those rows were handled
			// above, and a retired-hurt dismissal gets no bowler details.
			if (isOut) {
				batsman.setIsOut(true);
				batsman.setOutHow(outHow);
				// Bowler and supporter ids are filled only for dismissals credited to the bowling
				// team. For other dismissals they keep the Player defaults.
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

	public long[] getCurrentBatsmenIds(int matchType, long matchId) {
		if (!db.isOpen()) {
			Log.e("renroto",
					"RenrotoDataSource: getCurrentBatsmenIds() db is not open, return");
			return null;
		}

		// -1 marks a position for which no ball row was found.
		long[] retArray = { -1, -1 };

		// The ball with the highest _id in the match is taken as the latest one.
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

		// HashSet iteration order is not defined, so the returned list has no fixed order.
		for (Long id : outBatsmenIds) {
			Player batsman = getBatsmanInfoForMatch(match.getMatchType(), matchId, match.getCurrentInnings(),
					id);
			retList.add(batsman);
		}
		return retList;
	}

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
			// Overs flagged multiBowler are rebuilt ball by ball from the ball table, because the
			// over row holds one bowler_id only.
			boolean isMultiBowler = (cursor.getInt(7) == 1);
			if (isMultiBowler) {
				String ballQuery = "select * from "
						+ ((match.getMatchType() == 0) ? "balls" : "test_balls") + " where "
						+ "over_id" + "=" + cursor.getInt(8);
				Cursor ballCursor = db.rawQuery(ballQuery, null);
				while (ballCursor.moveToNext()) {
					// Rows whose fourth column is 1 contribute nothing.
					if (ballCursor.getInt(3) == 1)
						continue;
					long bowlerId = ballCursor.getLong(8);
					boolean alreadyPresent = false;
					int i = 0;
					for (Player bowler : bowlers) {
						i++;
						if (bowler.getId() == bowlerId) {
							alreadyPresent = true;
							break;
						}
					}
					if (alreadyPresent) {
						// i is incremented before the id test and the loop breaks on a match, so i
						// - 1 is the index of the matching bowler.
						Player bowler = bowlers.get(i - 1);
						int ballsThrown = bowler.getBallsThrown()
								+ ballCursor.getInt(6);
						if (ballsThrown >= 6) {
							bowler.setOversThrown(bowler.getOversThrown() + 1);
							// Carry whole overs out of the ball count. For example, 4 balls held
							// plus 3 more gives 7, which becomes one more over and 1 ball.
							bowler.setBallsThrown(ballsThrown % 6);
						} else
							bowler.setBallsThrown(ballsThrown);

						bowler.setDotsThrown(bowler.getDotsThrown()
								+ (ballCursor.getInt(16) == 0 ? 1 : 0));

						BallType type = BallType.fromInt(ballCursor
								.getInt(4));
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
							// A bowler id with no player record makes the whole list null rather
							// than partial.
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
					// A completed over adds exactly one over and ignores valid_balls. Only partial
					// overs add their balls to the carried count.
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
					// A new bowler's first over counts as one full over when it is flagged
					// complete or has 6 or more valid balls. In that case the ball count is reset
					// to 0, so 6 valid balls give 1 over and 0 balls.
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
		// With no balls, the player is returned with its stats reset and none of the setters below
		// applied.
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
				// A change of over_id closes the previous over only when it reached 6 valid balls.
				// Otherwise the partial balls carry on into the next over, so 4 + 2 balls across
				// two overs make one over. This relies on the over_id ordering of the query.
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
				// A dot is counted for any ball type whose column 16 value is 0.
				if (ballCursor.getInt(16) == 0) {
					++dots;
				}
				BallType ballType = BallType.fromInt(
						ballCursor.getInt(4));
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
					// No-ball byes and leg byes charge the bowler one run. The byes themselves are
					// not added.
					++runs; // do not add byes to runs of bowler
				}
				// Every ball's column 16 value counts toward the over's runs, byes included, so a
				// maiden needs zero in that column for the whole over.
				mOverRuns += ballRuns;

				OutHow outHow = OutHow.fromInt(ballCursor
						.getInt(19));
				if (outHow.isBowlerWicket())
					++wickets;
			}
			// The last over is not closed by an over_id change, so it is checked here after the
			// loop.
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
}
