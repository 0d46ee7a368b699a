/*
 * Downloads all overs and balls of one match from the server and saves them locally. It also works
 * out where scoring stands: the current batsmen, the bowler, the last wicket, the last over's id
 * and its runs. start() sends one POST whose listener either parses the reply or stores an error
 * code in result, and then returns that code. Parsing first creates any missing local teams, then
 * saves each over with its balls in order. processNewBall keeps the state from the final ball in
 * the public fields that the caller reads afterwards.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAllMatchDataFromServerJob {
	
	private static final String TAG = "renroto";

	private Context mContext;
	private Match mMatch;
	/**
	 * Starts at 1 and is overwritten by the callbacks: -4 on a download error, -7 on a status
	 * other than 1, -2 on malformed JSON, 1 after a full parse.
	 */
	private int result = 1;
	
	// returns to caller activity to be able to display info of this match accurately
	public long batsman1Id=-1,batsman2Id=-1,bowlerId=-1;
	/**
	 * All default to -1, which means no player; they are set only by the last ball of the last
	 * over.
	 */
	public long outBatsmanId=-1,outSupporterId=-1,outSupporter2Id=-1;
	/**
	 * Stays NOT_OUT unless that final ball is a wicket.
	 */
	public int outHowInt=OutHow.NOT_OUT.getInt();
	public long curOverId; // returned to caller
	public int runsInOver; // returned to caller
	
	public FetchAllMatchDataFromServerJob(Context context, Match match) {
		this.mContext = context;
		this.mMatch = match;
	}

	// should not be in UI thread
	public int start() {

		// The callbacks store outcomes in the shared result field rather than returning them;
		// start() returns whatever result holds once DownloadJsonJob.start() returns.
		DownloadJsonJob.DownloadListenerInterface allDataListener = new DownloadJsonJob.DownloadListenerInterface() {
			
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "FetchAllMatchDataFromServerTask: allDataListener: exception: ", e);
				result = -4;
			}
			
			@Override
			public void onDownloadComplete(JSONObject json) {
				try {
					int status = json.getInt("status");
					Log.d(TAG, "FetchAllMatchDataFromServerTask: allDataListener: onDownloadComplete status: " + status);
					if (status != 1) {
						Log.e(TAG, "FetchAllMatchDataFromServerTask: allDataListener: onDownloadComplete: Problem with result, status=" + status);
						result = -7;
						return;
					} else { // SHOULD BE SUCCESS
						parseAndSaveAllMatchData(json);
					}
				} catch (JSONException je) {
					Log.e(TAG, "FetchAllMatchDataFromServerTask: allDataListener: onDownloadComplete: JSONException", je);
					result = -2;
					return;
				}
			}
		};

		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		RenrotoApplication mApplication = (RenrotoApplication) ( (Activity) mContext).getApplication();
		urlParams.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		urlParams.add(new BasicNameValuePair("match_server_id", ""+this.mMatch.getServerId()));
		// Match type 0 uses the regular match URL; any other type uses the test match URL.
		new DownloadJsonJob("POST", mMatch.getMatchType() == 0? Constants.URL_GET_ALL_MATCH_DATA : Constants.URL_GET_ALL_TEST_MATCH_DATA, urlParams, allDataListener, FetchAllMatchDataFromServerTask.class.getSimpleName()).start();

		return result;
	}
	
	private void parseAndSaveAllMatchData(JSONObject overData) {
		// One player map is shared by every getPlayerSomehow and fromJson call in this parse.
		HashMap<Long, Player> playersMap = new HashMap<Long, Player>();
		RenrotoDataSource mDataSource = new RenrotoDataSource(this.mContext);
		// create the teams locally if they are missing
		if (mMatch.getTeamA() == null) {
			// Builds the team from server details kept on the match and inserts it, so the batting
			// and bowling team ids used for every over below are local ids.
			Team teamA = new Team.Builder().setTeamName(mMatch.getTeamAName()).setCaptainServerId(mMatch.getTeamACaptainServerId()).setOwnerServerId(mMatch.getTeamAOwnerServerId()).setServerId(mMatch.getTeamAServerId()).build();
			long teamAId = mDataSource.addTeam(teamA);
			teamA.setId(teamAId);
			mMatch.setTeamA(teamA);
		}
		if (mMatch.getTeamB() == null) {
			Team teamB = new Team.Builder().setTeamName(mMatch.getTeamBName()).setCaptainServerId(mMatch.getTeamBCaptainServerId()).setOwnerServerId(mMatch.getTeamBOwnerServerId()).setServerId(mMatch.getTeamBServerId()).build();
			long teamBId = mDataSource.addTeam(teamB);
			teamB.setId(teamBId);
			mMatch.setTeamB(teamB);
		}
		
		try {
			JSONArray overDataArray = overData.getJSONArray("overs");
			Log.d(TAG, "FetchAllMatchDataFromServerTask: parse(): oversCount = "+overDataArray.length());			

			Over.Builder builder;
            Over newOver;
            int i, j, k;
            for (i=0; i < overDataArray.length(); i++) {
            	JSONObject curOverObj = overDataArray.getJSONObject(i);
            	builder = new Over.Builder();
            	builder.setMatchId(mMatch.getId());
            	builder.setServerId(curOverObj.getLong("server_id"));
				int innings = curOverObj.getInt("innings");
				builder.setInnings(innings);
				builder.setBattingTeamId(mMatch.getBattingTeam(innings).getId());
				builder.setBowlingTeamId(mMatch.getBowlingTeam(innings).getId());
				// With isMulti equal to 1, bowler_server_id is an array and balls is an array of
				// spells; spell j belongs to bowlers.get(j).
				boolean isMulti = curOverObj.optInt("isMulti",0) == 1 ? true : false;
				List<Player> bowlers = new ArrayList<Player>();
				if (isMulti) {
					JSONArray bowlerIds = curOverObj.getJSONArray("bowler_server_id");
					for (int m=0;m<bowlerIds.length();m++) {
						bowlers.add(Ball.getPlayerSomehow(bowlerIds.getLong(m), curOverObj, playersMap, mDataSource));
					}
				} else {
					bowlers.add(Ball.getPlayerSomehow(curOverObj.getLong("bowler_server_id"), curOverObj, playersMap, mDataSource));
				}
				// The over row records its first bowler; bowlerId is overwritten again after the
				// over is saved.
				bowlerId = bowlers.get(0).getId();
            	builder.setBowlerId(bowlerId);
            	builder.setRuns(curOverObj.getInt("runs"));
            	builder.setBowlerRuns(curOverObj.getInt("bowler_runs"));
            	builder.setExtras(curOverObj.getInt("extras"));
            	builder.setWides(curOverObj.optInt("wides",0));
            	builder.setNos(curOverObj.getInt("nos"));
            	builder.setDots(curOverObj.optInt("dots",0));
            	builder.setNoOfWicketsByBowler(curOverObj.getInt("wickets"));
            	builder.setNoOfWicketsByOthers(curOverObj.getInt("other_wickets"));
            	builder.setIsMaiden(curOverObj.getInt("maiden") == 1 ? true : false); 
            	builder.setNoOfValidBalls(curOverObj.getInt("complete"));
            	builder.setMatchOverIndex(curOverObj.optInt("index"));
            	JSONArray ballsData = curOverObj.getJSONArray("balls");
            	ArrayList<Ball> curBalls = new ArrayList<Ball>(ballsData.length());
            	// Reset for each over, so after the loop it holds only the last over's runs; for
            	// example, balls worth 1, 0 and 4 leave 5.
            	runsInOver = 0;
            	// An over with no balls keeps an empty list and leaves the batsman and wicket
            	// fields unchanged.
            	if (ballsData.length() > 0) {
	            	if (isMulti) {
            			for (j=0;j<ballsData.length();j++) {
	            			JSONArray ballsSpell = ballsData.getJSONArray(j);
	            			for (k=0;k<ballsSpell.length();k++) {
	            				processNewBall(Ball.fromJson(ballsSpell.getJSONObject(k), bowlers.get(j).getId(), mDataSource, playersMap), i, overDataArray.length(), k, ballsSpell.length(), curBalls);
	            			}
	            		}
	            	} else {
	            		for(j=0;j<ballsData.length();j++) {
	            			processNewBall(Ball.fromJson(ballsData.getJSONObject(j), bowlerId, mDataSource, playersMap), i, overDataArray.length(), j, ballsData.length(), curBalls);
	            		}
	            	}
            	}
            	builder.setBallsList(curBalls);
            	newOver = builder.build();
            	newOver.setBowlers(bowlers);
            	// The flag passed is whether the over has six or more valid balls; curOverId ends
            	// as the id of the last over saved, or stays 0 if there are no overs.
            	curOverId = mDataSource.saveEntireOver(mMatch.getMatchType(), newOver, newOver.getValidBalls() >= 6);
            	// After the loop this leaves the last bowler of the final over as the current
            	// bowler.
            	bowlerId = bowlers.get(bowlers.size()-1).getId();
            }

            // Saved through the method that matches the match type, so a non-zero type must be a
            // TestMatch for the cast.
            mMatch.setTossInfoSynced(true);
            if (mMatch.getMatchType() == 0) mDataSource.updateMatchProgress(mMatch);
            else mDataSource.updateTestMatchProgress((TestMatch)mMatch);
            result = 1;
		} catch (JSONException je) {
			Log.e(TAG, "FetchAllMatchDataFromServerTask: parseAndSaveAllMatchData(): JSONExcpetion", je);
			result = -2;
		}
	}

	// the last ball of the last over decides the current batsmen and wicket state
	private void processNewBall(Ball b, int i, int oversLength, int k, int ballsLength, List<Ball> curBalls) {
		// Every ball adds to the over total and the list, whichever over it belongs to.
		runsInOver += b.BALLS_TOTAL_RUNS;
		curBalls.add(b);
		// In a multi-bowler final over this fires at the end of each spell, so the last spell's
		// final ball wins because it is processed last.
		if (i == oversLength-1 && k == ballsLength-1) {
			batsman1Id = b.BALLS_STRIKER_ID;
			batsman2Id = b.BALLS_RUNNER_ID;
			if (b.BALLS_IS_WICKET == 1) {
				outBatsmanId = b.BALLS_WICKET_OF;
				outHowInt = b.BALLS_WICKET_HOW;
				// The dismissed batsman's slot is set to -1; for example, with striker 7, runner 9
				// and wicket of 7, this gives batsman1Id -1 and batsman2Id 9.
				if (batsman1Id == outBatsmanId) {
					batsman1Id = -1; // nullify striker
				} else if (batsman2Id == outBatsmanId) {
					batsman2Id = -1;
				}
				// Supporter ids are kept only for dismissal kinds that OutHow says need a
				// supporter; otherwise both are reset to -1.
				if (OutHow.fromInt(outHowInt).requiresSupporterPlayer()) {
					outSupporterId = b.BALLS_WICKET_SUPPORTER_PLAYER;
					outSupporter2Id = b.BALLS_WICKET_SUPPORTER_PLAYER_2;
				} else {
					outSupporterId = -1;
					outSupporter2Id = -1;
				}
			} else { // no new wicket
				outBatsmanId = -1;
				outHowInt = OutHow.NOT_OUT.getInt();
			}
		}
	}
}
