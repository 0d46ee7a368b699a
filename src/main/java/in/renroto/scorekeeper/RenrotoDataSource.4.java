package in.renroto.scorekeeper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.util.SparseIntArray;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.OverInfo;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.enums.SyncSetting;
import in.renroto.scorekeeper.utils.DBConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenrotoDataSource implements DBConstants {
	private DBManager mDBManager;
	private SQLiteDatabase db;

	/**
	 * Builds the WHERE clause on syncDirty and innings from the match status, so overs are
	 * returned in the order innings, then syncDirty highest first, then matchOverIndex. Returns
	 * null if the db is closed or the status is not handled, and an empty array if nothing
	 * matches.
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
		// complete_condition closes the inner bracket itself. With SYNC_EVERY_OVER this gives "
		// AND ( (syncDirty=3) OR (syncDirty in (1,2) AND complete=1) )", and otherwise " AND (
		// (syncDirty=3) OR (syncDirty in (1,2)) )".
		String dirty_condition = " AND ( (syncDirty=3)  OR (syncDirty in (1,2)" + complete_condition + " )";
		
		// Stays empty for MATCHSTATUS_OVER, so every over of the match is selected.
		String matchStatus_condition = "";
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
		
		// matchId is a long, so joining it straight into the SQL text keeps the statement numeric.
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
			if (matchType == 0) {
				match = getMatchWithId(matchId);
			}else{
				match =	getTestMatchWithId(matchId);
			}
			OverInfo.Builder builder = new OverInfo.Builder();
			long bowlingTeamServerId, battingTeamServerId;
			// team_id on an over row holds the bowling team (see persistNewOver), so whichever
			// side matches it bowls and the other side bats.
			if (match.getTeamA().getId() == cursor.getLong(1)){
				bowlingTeamServerId = match.getTeamA().getServerId();
				battingTeamServerId = match.getTeamB().getServerId();
			}else{
				battingTeamServerId = match.getTeamA().getServerId();
				bowlingTeamServerId = match.getTeamB().getServerId();
			}
			// An over is a maiden only with a single bowler, at least 6 valid balls and zero
			// bowler_runs. Example: 6 valid balls with 1 bowler run is not a maiden.
			boolean multipleBowler = (cursor.getInt(7) == 1 ? true: false);
			boolean maiden;
			if (multipleBowler == true || cursor.getInt(5) < 6 || cursor.getInt(10) != 0){
				maiden = false;
			}else{
				maiden = true;
			}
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
			// Fills the balls JSON and the per-ball totals (runs, extras, wides, nos, dots,
			// wickets), so these come from the balls table and not from the over row.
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
		// The left join keeps balls that have no balls_meta row. The cursor indices used below
		// follow the order of this projection.
		qb.setTables(table + " left join " + balls_meta_table + " on " + table + "._id=" + balls_meta_table + "._id");

		SQLiteDatabase menuDB = mDBManager.getReadableDatabase();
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

		// With a single bowler this holds one JSON object per ball. With multiple bowlers it holds
		// one array per run of consecutive balls by the same bowler, in step with bowlerserverids.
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
				numOfDirtyBalls+=cursor.getInt(15);
				validBalls+=cursor.getInt(16);
				totalruns+=cursor.getInt(7);

				BallType balltype = BallType.fromInt(cursor.getInt(0)/*ball_type*/);
				json.put("type", balltype.getInt());
				// On a no-ball bye or leg bye the bowler is charged only the no-ball penalty (rule
				// value, default 1), not the byes that were run.
				if (balltype == BallType.BALLTYPE_NOBALL_BYE || balltype == BallType.BALLTYPE_NOBALL_LEGBYE){
					bowler_runs+= matchConfig.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1) ;	
				}else{
					bowler_runs += (balltype.isRunsForBowler() ? cursor.getInt(7) : 0);	// total runs is index 7
				}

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
								// Only the penalty beyond one run is taken off. Example: with a
								// wide penalty of 2, a wide with total_runs 3 adds 3-(2-1)=2 to
								// wides.
								wides+= (cursor.getInt(7)-(matchConfig.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1)-1));
							}
						}

					}
				}

				// Any unmarked ball with zero total runs counts as a dot, whatever its type.
				if (cursor.getInt(7) == 0) dots++;

				if (cursor.getInt(8)==1){
					OutHow out_how = OutHow.fromInt(cursor.getInt(10));
					if (out_how.isBowlerWicket()){
						bowler_wickets++;
					}else{
						// A wicket that is not credited to the bowler counts in other_wickets,
						// except retirements.
						if (out_how != OutHow.RETIRED_HURT && out_how != OutHow.RETIRED_OUT){ // retirements are not counted as wickets
							other_wickets++;
						}
					}
				}
				json.put("striker_server_id", getServerIdOfPlayerWithId(cursor.getInt(1)));
				json.put("runner_server_id", getServerIdOfPlayerWithId(cursor.getInt(2)));
				json.put("batsman_runs", (cursor.getInt(3)));
				json.put("batsman_six", (cursor.getInt(4)));
				json.put("batsman_four", (cursor.getInt(5)));
				json.put("bowler_extras", (cursor.getInt(6)));
				json.put("total_runs", (cursor.getInt(7)));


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

				if (multipleBowlers){
					long localbowlerid = cursor.getInt(13);
					// Balls come in _id order, so a bowler who comes back after another bowler
					// starts a new group and gets a second entry in bowlerserverids.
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
				// The last group is only stored here, since the loop flushes a group only when the
				// bowler changes.
				if (currentbowlerarray != null && currentbowlerarray.length()>0){
					bowlerserverids.add(getServerIdOfPlayerWithId(currentBowlerId));
					jsonArray.put(currentbowlerarray);
				}
			}
			cursor.close();

		}
		catch (JSONException jsonException){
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
		
		// -1 means there is no previous over. Otherwise the previous over is finalised (complete,
		// maiden, wides, nos, dots) before the new row is inserted.
		if (previous_over_id != -1){	// then new over is being added to a match, so mark the last over as complete...
			updateOverCompleteAndMaiden(matchType, previous_over_id, matchConfig);
		}

		ContentValues contentvalues = new ContentValues(7);	// 7 columns to insert

		contentvalues.put("match_id", match_id);
		contentvalues.put("team_id", teamId);		// Team id is the bowling team id
		contentvalues.put("bowler_id", bowlerId);

		contentvalues.put("innings", innings);

		contentvalues.put("matchOverIndex", matchOverIndex);
		// A new over starts dirty, so the next sync picks it up.
		contentvalues.put("syncDirty", 1);	
		contentvalues.put("syncFlagTimestamp", System.currentTimeMillis());

		// db.insert returns -1 on failure, the same value returned when the db is closed.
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
		// complete is set no matter how many balls the over has.
		db.update(OVER_TABLE, contentvalues, "_id=" + id, null);
		contentvalues.clear();
		// this is for maiden: the over has bowler_runs=0
		contentvalues.put("maiden", 1);
		// maiden relies on the bowler_runs already stored on the over row, so that total must be
		// up to date first.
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
	 * Returns the number of rows updated, or -1 if the db is closed.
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
	 * The map keys are used as local ball _id values. The transaction applies all ball updates and
	 * the over update together: if anything throws, endTransaction is reached without
	 * setTransactionSuccessful and everything rolls back.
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
		// The over is set back to syncDirty=1 only while some of its balls are still unsynced.
		// When all of them are synced, the over row is left unchanged.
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
}
