package in.renroto.scorekeeper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.DBConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenrotoDataSource implements DBConstants{

	private SQLiteDatabase db;

		
	/**
	 * Every row is inserted inside one transaction, and persistExtras joins it when saveExtras is
	 * set. The rows commit only when the code reaches setTransactionSuccessful. A matchType of 0
	 * writes to "summary"; any other value writes to "test_summary".
	 */
	public void persistMatchSummary(int matchType, Summary summary, boolean saveExtras) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: persistMatchSummary() db is not open, return");
			return;
		}
		db.beginTransaction();
		
		Log.d("renroto", "CDS: persistMatchSummary: innings1BatsmenList: "+summary.getInnings1BatsmenList());
		// One ContentValues is reused for every row. It is cleared before each player so that keys
		// from the previous row are not carried over. For example, a dismissed batsman's out_by
		// keys would otherwise end up on the next not-out batsman's row.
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
		
		// Innings 3 and 4 are written only for matchType 1. Inside this block the table is
		// therefore always "test_summary".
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
	 * This fills a batsman row, marked with batsman_or_bowler = 1. The dismissal columns are put
	 * only when the batsman is not NOT_OUT. Otherwise they keep whatever the table supplies for a
	 * missing column.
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
	 * This fills a bowler row, marked with batsman_or_bowler = 2. It writes no dismissal columns.
	 * "dots" is the same column that batsman rows use.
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
	 * This returns null when the db is closed or when no summary rows exist for the match. Summary
	 * rows are written by persistMatchSummary.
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
		// Columns are read by position, so the table's column order must not change. Here 2 is
		// match_server_id, 3 is innings, 4 is batsman_or_bowler, 5 is player_id and 6 is
		// player_server_id. The match server id is set from every row, so the last row read wins.
		while(cr.moveToNext()) {
			builder.setMatchServerId(cr.getLong(2));
			long playerId = cr.getLong(5);
			// Rows with player_id -1 are skipped and never reach any list.
			if(playerId == -1) continue;
			Player player = getPlayerWithId(playerId);
			Player playerForSummary = new Player(player);
			playerForSummary.setId(playerId);
			long playerServerId = cr.getLong(6);
			// A stored server id of -1 falls back to the server id of the current player record.
			if(playerServerId == -1) playerServerId = player.getServerId();
			playerForSummary.setServerId(playerServerId);
			int innings = cr.getInt(3);
			// Only innings 1 to 4 are kept; rows for any other innings are dropped. Within an
			// innings, any batsman_or_bowler value other than 1 is treated as a bowler.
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
		// Innings 3 and 4 lists and extras are set only for matchType 1, matching what
		// persistMatchSummary writes.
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
	
	public void deleteMatchSummary(int matchType, long matchId) {
		db.delete(matchType == 0 ? "summary" : "test_summary", 
				"match_id=" + matchId, null);
	}

	/**
	 * This uses positional summary columns: 8 runs, 9 balls, 10 fours, 11 sixes, 13 is_out, 14
	 * outHow, 15 to 18 bowler and supporter ids, 28 dots, 29 and 30 second supporter. Dismissal
	 * details are read only when is_out is 1.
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
			// A server id of -1 is resolved through the player record. It stays -1 when no player
			// is found for that id.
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
	 * This uses positional summary columns: 19 overs, 20 balls, 21 maidens, 22 runs, 23 extras, 24
	 * wickets, 26 wides, 27 nos, 28 dots.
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
	
	public boolean hasSavedMatchSummaryForMatch(int matchType, long matchId) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: hasSavedMatchSummaryForMatch() db is not open, return");
			return false;
		}
		// The result is true as soon as one row exists for the match.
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
		// Overs with syncDirty 3 are left out, both here and in getLastOver.
		Cursor cr = db.query(matchType == 0 ? "overs" : "test_overs",
				null, 
				"match_id=" + matchId + " AND innings=" + innings + " AND syncDirty!=3",
				null, null, null, "_id asc");
		int totalRuns = 0;
		int wicketsTillNow = 0;
		while(cr.moveToNext()) {
			Over.Builder builder = new Over.Builder();
			fillAllOverDetails(cr, builder);
			Over over = builder.build();
			// The running totals include every over already read. For example, overs of 7, 4 and
			// 10 runs get runsTillNow values of 7, 11 and 21. Wickets count both bowler and other
			// dismissals.
			totalRuns += over.getRuns();
			over.setRunsTillNow(totalRuns);
			wicketsTillNow += over.getNoOfWicketsByBowler() + over.getNoOfWicketsByOthers();
			over.setWicketsTillNow(wicketsTillNow);
			List<Ball> balls = getBallsOfOver(matchType, (int) over.getId());
			over.setBalls(balls);
			// Bowler and batsman ids are kept unique, in order of first appearance in the over's
			// balls. Both striker and runner ids are counted as batsmen.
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
	 * Over columns are read by position: 0 id, 1 match, 2 innings, 3 bowling team, 4 bowler, 5 to
	 * 7 runs, 8 and 9 wickets, 10 valid balls, 11 complete, 12 maiden, 14 syncDirty, 15 server id,
	 * 17 match over index, 19 to 21 wides, nos and dots.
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
	
	public Over getOver(int matchType, long overId) {
		return getOver(matchType, overId, true, true);
	}
	
	/**
	 * includePlayerStats has effect only when includeBalls is true. This returns null when the db
	 * is closed or no over has this id.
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
			// The cursor is closed once the row is copied, before the ball and player queries run.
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
						Player striker = playerStatsMap.get(b.BALLS_STRIKER_ID);
						if(striker == null) {
							striker = getPlayerWithId(b.BALLS_STRIKER_ID);
							// Stats are reset on the first sight of each player, so the figures
							// cover only this over.
							striker.resetStats();
							playerStatsMap.put(b.BALLS_STRIKER_ID, striker);
						}
						striker.addRunsTaken(b.BALLS_BATSMAN_RUNS);
						// A ball counts as a four or as a six, never both.
						if(b.BALLS_BATSMAN_FOUR == 1) {
							striker.incrementFours();
						} else if (b.BALLS_BATSMAN_SIX == 1){
							striker.incrementSixs();
						}
						if(b.BALLS_VALID_FOR_BATSMAN == 1) {
							striker.incrementBallsFaced();
						}
						// The runner is put in the map even without a run, so the runner also
						// appears in the batsmen list.
						Player runner = playerStatsMap.get(b.BALLS_RUNNER_ID);
						if(runner == null) {
							runner = getPlayerWithId(b.BALLS_RUNNER_ID);
							runner.resetStats();
							playerStatsMap.put(b.BALLS_RUNNER_ID, runner);
						}
						
						if(b.BALLS_IS_WICKET == 1) {
							// The dismissed player is the striker when wicket_of matches the
							// striker id; otherwise it is the runner.
							Player player = b.BALLS_WICKET_OF == b.BALLS_STRIKER_ID ? striker : runner;
							player.setIsOut(true);
							player.setOutHow(OutHow.fromInt(b.BALLS_WICKET_HOW));
							// Bowler and supporter ids are recorded only for wickets credited to
							// the bowling team.
							if(player.getOutHow().isBowlingTeamWicket()) {
								player.setOutBowlerId(b.BALLS_BOWLERID);
								player.setOutSupporterId(b.BALLS_WICKET_SUPPORTER_PLAYER);
								player.setOutSupporter2Id(b.BALLS_WICKET_SUPPORTER_PLAYER_2);
							}
						}
					}
					// The batsmen come from HashMap values, so their order is not that of the
					// balls.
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

	public Over getLastOver(int matchType, long matchId, int innings) {
		if(!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getLastOver(): db is not open, return null");
			return null;
		}
		// The "group by match_id" gives no row at all when no over matches. In that case id stays
		// -1 and the method returns null.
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

}
