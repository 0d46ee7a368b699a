package in.renroto.scorekeeper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Partnership;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.utils.DBConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenrotoDataSource implements DBConstants {

	private DBManager mDBManager;
	private SQLiteDatabase db;
	
	public Ball getBallById(int tableType, long ballId) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getBallById() db is not open, return null");
			return null;
		}
		Ball ball = null;
				
		// Fields are read by column position, so the balls table must keep this column order.
		// Index 24 holds the second wicket supporter, which is why it is read out of sequence.
		// Returns null when no row has this id.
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
			// Each ball is loaded with its own query by id, so an over of n balls costs n+1
			// queries. An over with no balls gives an empty list, not null.
			ballsOfOver.add(getBallById(tableType, ballId));
		}
		cursor.close();
		return ballsOfOver;
	}
	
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
		if (!ignoreMockBalls) {
			qb.append(" AND isMock!=0");
		}
		Cursor cursor = db.rawQuery(qb.toString(), null);
		cursor.moveToFirst();
		totalBalls = cursor.getInt(0);
		cursor.close();
		
		return totalBalls;
	}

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
		// This query uses the DBManager's readable database rather than the db field. The subquery
		// picks the highest _id, so "last played" assumes ids grow in the order balls are
		// recorded. With considerMarked false, marked rows are skipped.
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
		// Whether this row is second to last depends on the order the rows come back in, because
		// no ORDER BY is given. The over must have at least two matching rows, otherwise null is
		// returned.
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
			// The cursor starts on row 0 and moves rowCount-2 times. For example, 5 rows means 3
			// moves, which ends on position 3.
			for (int i=0; i<rowCount-2; i++) {
				cursor.moveToNext();
			}
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		return ball;
	}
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
			// Position rowCount-2 is the second to last row of the match in the order returned,
			// e.g. position 7 of 9 rows.
			cursor.moveToPosition(rowCount-2);
			ball = new Ball();
			fillAllBallDetails(cursor, ball);
		}
		cursor.close();
		return ball;
	}
	public Ball getPreviousBallFrom(int tableType, long matchID, long ballID, int stepsBefore) {
		String table = "" + ((tableType == 0)? "balls" : "test_balls"); 
		String meta_table = "" + ((tableType == 0)? "balls_meta" : "test_balls_meta");
		
		String query = "select * from " + table + " left join " + meta_table + " on " + table+"._id="+meta_table+"._id where match_id=" + matchID +" and _id<"+ballID;
		Cursor cursor = db.rawQuery(query, null);
		Ball ball = null;
		if(cursor.getCount()>stepsBefore) {
				// The move is relative to the end of the earlier balls. With 10 earlier balls,
				// stepsBefore 1 lands on position 9 (the ball just before ballID) and stepsBefore
				// 3 lands on position 7. The check above keeps the position no higher than count-1
				// only while stepsBefore is at least 1.
				cursor.moveToPosition(cursor.getCount()-stepsBefore);
				ball = new Ball();
				fillAllBallDetails(cursor, ball);
			}
		cursor.close();
		return ball;
	}
	/**
	 * The cursor must sit on a row of the balls table left joined with its meta table. The balls
	 * columns come first, so indices 29 to 31 fall in the meta part. With no meta row those
	 * columns are null, and getInt reads them as 0.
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
		ball.BALLS_META_WAGON_X =  cursor.getInt(29);
 		ball.BALLS_META_WAGON_Y = cursor.getInt(30);
 		ball.BALLS_META_COMMENTARY = cursor.getString(31);
	}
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
	 * This is for a row of the meta table alone: _id, ball id, wagon x and y, commentary, review,
	 * in that order.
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

		// The meta row shares the ball's _id, which is the key the joins above use, so both
		// deletes use the same id. The two deletes do not run in a transaction.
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
		
		// Only the teams table is changed. Rows whose isMock is NULL are also left unchanged,
		// since NULL != 1 is not true in SQL.
		db.update ("teams", values, "isMock!=1", null);
	}
	
	public List<String> getCountriesList() {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getCountriesArray() db is not open, return");
			return null;
		}
		List<String> allCountriesList;
		
		// The first argument, true, makes the query DISTINCT, so each country appears once, in
		// ascending order.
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
	
	public long addTournament(Tournament tournament) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: addTournament() db is not open, return -1");
			return -1l;
		}
		
		// A server id of -1 marks a tournament that has no server copy. Only tournaments with a
		// server id are checked for duplicates, and -1 from the lookup counts as no match.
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
		
		// The caller gets -1 for a closed db, a duplicate, or a failed insert alike, since
		// db.insert also returns -1 on error.
		long tournamentId = db.insert("tournaments", null, tournamentValues);
		
		return tournamentId;
	}
	
	public List<Tournament> getTournamentsWithSelection(String selection, String[] selectionArgs) {
		if (!db.isOpen()) {
			Log.e("renroto", "RenrotoDataSource: getTournamentsWithSelection() db is not open, return -1");
			return null;
		}
		
		List<Tournament> tournaments = new ArrayList<Tournament>();
		
		// A null selection returns every tournament. Columns are read by position: id, server id,
		// name, rounds.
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
	 * Builds partnerships by walking one innings' balls in the order the query returns them. For
	 * example, pairs (A,B), (B,A), (A,C) give two partnerships, A-B and A-C.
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
				
				// Striker and runner swap whenever strike rotates, so the pair matches in either
				// order.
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
				
				// Players are cached by id so each batsman is loaded from the db only once per
				// call.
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
				// Start and end are both set to the valid-ball count at the moment the pair first
				// appears.
				partnershipBuilder.setStartBall(ballCountSinceStart);
				partnershipBuilder.setEndBall(ballCountSinceStart);
				
				latestPartnership = partnershipBuilder.build();
				partnerships.add(latestPartnership);
			}
			
		}
		cursor.close();
		
		return partnerships;
	}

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
	
	public void resetMatchToBall(Match match, int matchType,
			 Ball ball, boolean resetLiveMatchInfoTable) {
		// Resets to the given ball by passing on its over id and its own id.
		resetMatchToBall(match, matchType, ball.BALLS_OVER_ID, 
							ball.BALLS_ID, resetLiveMatchInfoTable);
	}
	
}
