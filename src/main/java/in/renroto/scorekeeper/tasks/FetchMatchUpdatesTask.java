/*
 * Fetches the live state of one followed match from the server and turns it into a LiveScoreData
 * for a listener. doInBackground checks for cancellation, a known server id and a network
 * connection, then starts a DownloadJsonJob POST whose callback parses the reply. doInBackground
 * returns right after starting the job, so results reach the UI only through publishProgress codes
 * that onProgressUpdate turns into listener calls. Parsing fills the match, last over and player
 * fields, and stores or updates the match in the local database on the way. The static fromJson
 * and getOversAndBallsFromDouble helpers build a match from server JSON without touching the
 * database.
 */
package in.renroto.scorekeeper.tasks;

import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.LiveScoreData;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No params are taken, progress carries one of the two status codes below, and there is no result
 * because doInBackground always returns null.
 */
public class FetchMatchUpdatesTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = "renroto";
	
	/**
	 * Every call to these methods is guarded by a null check on the listener, so the task can also
	 * run without one.
	 */
	public interface FetchMatchUpdatesListener {
		public void onStartFetchMatchUpdates();
		public void onCancelledFetchMatchUpdates();
		public void onDoneFetchMatchUpdates(LiveScoreData data);
		public void onFailedFetchMatchUpdates();
	}

	private RenrotoApplication mApplication;
	/**
	 * -1 means no server id, and doInBackground then reports failure without sending any request.
	 */
	private long mMatchServerId;
	/**
	 * Set by parseAndUpdateCurrentMatch only when the match JSON parses. After that its id is the
	 * local database id, not the server id.
	 */
	private Match mMatch;
	/**
	 * These fields are filled during parsing and read in onProgressUpdate. A part missing from the
	 * response leaves its field null.
	 */
	private Over mLastOver;
	private Player mStrikerPlayer, mRunnerPlayer, mBowlerPlayer, mLastBatsman;

	/**
	 * onProgressUpdate acts only on these two codes and ignores any other value.
	 */
	private static final int PROGRESS_FAILED = -1; 
	private static final int PROGRESS_SUCCESS = 1; 

	private FetchMatchUpdatesListener mListener;
	/**
	 * Holds the simple class name of the listener, or of this task when there is no listener. It
	 * is used in log messages and passed to DownloadJsonJob.
	 */
	private String callerClass;
	
	public FetchMatchUpdatesTask(long matchServerId, RenrotoApplication application, FetchMatchUpdatesListener listener) {
		this.mApplication = application;
		this.mMatchServerId = matchServerId;
		this.mListener = listener;
		if (this.mListener != null) {
			callerClass = this.mListener.getClass().getSimpleName();
		} else
			callerClass = FetchMatchUpdatesTask.class.getSimpleName();
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onStartFetchMatchUpdates();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (mListener != null)
			mListener.onCancelledFetchMatchUpdates();
		super.onCancelled();
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		// Each of these three early exits reports failure as progress rather than as a result,
		// because onPostExecute is not overridden.
		if (isCancelled()) {
			publishProgress(PROGRESS_FAILED);
			return null;
		}

		if (mMatchServerId == -1) {
			publishProgress(PROGRESS_FAILED);
			return null;
		}

		if (!mApplication.isNetConnected()) {
			publishProgress(PROGRESS_FAILED);
			return null;
		}

		// download match info from server
		DownloadJsonJob.DownloadListenerInterface mMatchDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {

			// Any download error becomes a failure code, and the exception is only logged.
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "FetchMatchTask: mMatchDownloadListener: exception: ", e);
				publishProgress(PROGRESS_FAILED);
			}

			@Override
			public void onDownloadComplete(JSONObject matchJson) {
				try {
					// The reply must carry status 1. Any other status, or a missing status field
					// (which throws here), counts as failure.
					int status = matchJson.getInt("status");
					Log.d(TAG, "FetchMatchTask: mMatchDownloadListener: onDownloadComplete! status: " + status);

					if (status != 1) {
						Log.e(TAG, "FetchMatchTask: mMatchDownloadListener: onDownloadComplete: Problem with result, status="
								+ status);
						publishProgress(PROGRESS_FAILED);
					} else {
						// parseMatchUpdates publishes its own success or failure, so this branch
						// returns without publishing.
						parseMatchUpdates(matchJson);
						return;
					}
				} catch (JSONException e) {
					Log.e(TAG, "FetchMatchTask: mMatchDownloadListener: onDownloadComplete: JSONException", e);
					publishProgress(PROGRESS_FAILED);
				}
			}

		};

		// Two POST fields are sent: the app's auth token and the match server id as a decimal
		// string.
		List<NameValuePair> params_list = new ArrayList<NameValuePair>(2);
		params_list.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		params_list.add(new BasicNameValuePair("match_server_id", "" + mMatchServerId));
		DownloadJsonJob matchDownloader = new DownloadJsonJob("POST", Constants.URL_GET_MATCH_UPDATES, params_list, mMatchDownloadListener,
				callerClass);
		// doInBackground returns as soon as start() returns, and the listener above delivers the
		// outcome.
		matchDownloader.start();

		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// Only the first value is read, since every publishProgress call here passes a single
		// code.
		int progress = values[0];

		if (progress == PROGRESS_FAILED) {

			if (mListener != null) {
				mListener.onFailedFetchMatchUpdates();
			}

		} else if (progress == PROGRESS_SUCCESS) {
			if (mListener != null) {
				// The result is built from the fields as parsing left them, so any part absent
				// from the response arrives as null.
				LiveScoreData data = new LiveScoreData.Builder()
						.setMatch(mMatch)
						.setLastOver(mLastOver)
						.setBowler(mBowlerPlayer)
						.setStriker(mStrikerPlayer)
						.setRunner(mRunnerPlayer)
						.setLastBatsman(mLastBatsman)
						.build();
				mListener.onDoneFetchMatchUpdates(data);	
			}

		}

		super.onProgressUpdate(values);
	}

	/**
	 * populate match, last over, and live players.
	 * @param json
	 */
	private void parseMatchUpdates(JSONObject json) {
		// Order matters here. The match is parsed and stored first because the last over takes its
		// local id and innings teams from mMatch. A JSONException from any required field aborts
		// the rest and reports failure.
		try {
			RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);	
			// All data sits under the "json" key of the reply, and if that key is absent the whole
			// update fails.
			JSONObject jsonRoot = json.getJSONObject("json");

			// first parse match, since the last over needs its id and teams
			JSONObject matchObject = jsonRoot.optJSONObject("match");
			if (matchObject != null) {
				// Keeping the old reference is how a failed match parse is detected, because
				// parseAndUpdateCurrentMatch returns nothing.
				Match previousMatch = mMatch;
				parseAndUpdateCurrentMatch(matchObject);
				// mMatch is replaced only when the match parsed; a failure has already been reported.
				if (mMatch == previousMatch)
					return;
			}

			// then parse last over
			JSONObject lastOverObject = jsonRoot.optJSONObject("last_over");
			if (lastOverObject != null) {
				Over.Builder overBuilder = new Over.Builder();
				
				// In multi mode bowler_server_id is read as an array and balls as an array of
				// arrays. Otherwise bowler_server_id is a single value and balls is a flat array.
				boolean isMulti = lastOverObject.optBoolean("isMulti", false);
				
				// parse the bowlers
				List<Player> bowlers = new ArrayList<Player>();
				
				HashMap<Long, Player> multiPlayers = new HashMap<Long, Player>();
				
				if (isMulti) {
					// multi-player
					JSONArray bowlersArray = lastOverObject.getJSONArray("bowler_server_id");
					// One bowler is looked up per array element, in array order, and the ball loop
					// below indexes bowlers by the same position.
					for (int i = 0; i < bowlersArray.length(); i++)
						bowlers.add(Ball.getPlayerSomehow(-1, lastOverObject, multiPlayers, dataSource));
				} else {
					// single-player
					bowlers.add(Ball.getPlayerSomehow(lastOverObject.getLong("bowler_server_id"), lastOverObject, null, dataSource));
				}
				
				// The current bowler is the last in the list, while the over records the first.
				// With three bowlers, mBowlerPlayer is bowlers[2] and the over's bowler id comes
				// from bowlers[0]; with one bowler they are the same player.
				mBowlerPlayer = bowlers.get(bowlers.size() - 1);
				overBuilder.setBowlerId(bowlers.get(0).getId());
				
				// mMatch must already be set here, and it holds the local id assigned in
				// parseAndUpdateCurrentMatch.
				overBuilder.setMatchId(mMatch.getId())
				.setServerId(lastOverObject.getLong("server_id"));
				// The batting and bowling team ids are taken from the match for this innings
				// number. A match parsed from the server holds no Team objects, so -1 stands for a
				// team not known here.
				int innings = lastOverObject.getInt("innings");
				Team battingTeam = mMatch.getBattingTeam(innings), bowlingTeam = mMatch.getBowlingTeam(innings);
				// Every figure in this chain is read with getInt, so a missing key fails the whole
				// update. maiden is an integer flag where only 1 counts, and complete becomes the
				// count of valid balls.
				overBuilder.setInnings(innings)
				.setBattingTeamId(battingTeam != null ? battingTeam.getId() : -1)
				.setBowlingTeamId(bowlingTeam != null ? bowlingTeam.getId() : -1)

				.setRuns(lastOverObject.getInt("runs"))
				.setBowlerRuns(lastOverObject.getInt("bowler_runs"))
				.setExtras(lastOverObject.getInt("extras"))
				.setWides(lastOverObject.getInt("wides"))
				.setNos(lastOverObject.getInt("nos"))
				.setDots(lastOverObject.getInt("dots"))
				
				.setNoOfWicketsByBowler(lastOverObject.getInt("wickets"))
				.setNoOfWicketsByOthers(lastOverObject.getInt("other_wickets"))
				
				.setIsMaiden(lastOverObject.getInt("maiden") == 1)
				.setNoOfValidBalls(lastOverObject.getInt("complete"));
				
				// balls is required even when empty, and an empty array leaves ballsList empty.
				JSONArray ballsJsonArray = lastOverObject.getJSONArray("balls");
				List<Ball> ballsList = new ArrayList<Ball>(ballsJsonArray.length());
				if (ballsJsonArray.length() > 0) {
					if (isMulti) {
						for (int i = 0; i < ballsJsonArray.length(); i++) {
							// The i-th inner array holds the balls of bowlers[i], so there must be
							// no more inner arrays than bowler entries.
							JSONArray array = ballsJsonArray.getJSONArray(i);
							for (int j = 0; j < array.length(); j++) {
								Ball b = Ball.fromJson(array.getJSONObject(j), bowlers.get(i).getId(), dataSource, multiPlayers);
								ballsList.add(b);
							}
						}
					} else {
						for (int i = 0; i < ballsJsonArray.length(); i++) {
							// In single mode every ball is tied to the one current bowler.
							Ball b = Ball.fromJson(ballsJsonArray.getJSONObject(i), mBowlerPlayer.getId(), dataSource, multiPlayers);
							ballsList.add(b);
						}
					}
				}
				overBuilder.setBallsList(ballsList);
				mLastOver = overBuilder.build();
				// The full bowler list is set on the built over, because the builder here receives
				// only the first bowler's id.
				mLastOver.setBowlers(bowlers);
			}


			// Each player part is optional. When a part is present but its player is not in the
			// local database, getPlayerInfoFromJson returns null and that null is stored.
			JSONObject strikerJson = jsonRoot.optJSONObject("striker_data");
			if (strikerJson != null)
				mStrikerPlayer = getPlayerInfoFromJson(dataSource, strikerJson);
			
			JSONObject runnerJson = jsonRoot.optJSONObject("runner_data");
			if (runnerJson != null)
				mRunnerPlayer = getPlayerInfoFromJson(dataSource, runnerJson);
			
			JSONObject lastBatsmanJson = jsonRoot.optJSONObject("last_batsman");
			if (lastBatsmanJson != null)
				mLastBatsman = getPlayerInfoFromJson(dataSource, lastBatsmanJson);
			
			// Success is published only here, once every part of the response has been parsed.
			publishProgress(PROGRESS_SUCCESS);
		} catch (JSONException e) {
			Log.e(TAG, "FetchMatchUpdatesTask: JSONException parsing update data", e);
			publishProgress(PROGRESS_FAILED);
		}
	}

	/**
	 * Looks up a local player by the server_id in the JSON, using -1 when it is missing, and
	 * overwrites that player's batting figures with the live values. It returns null when no local
	 * row matches and takes the first row when several match.
	 */
	private Player getPlayerInfoFromJson(RenrotoDataSource dataSource, JSONObject playerJson) {
		String selection = "server_id=" + playerJson.optLong("server_id", -1);
		List<Player> retrievedPlayers = dataSource.getPlayersWithSelection(selection, null);
		Player p = null;
		if (retrievedPlayers != null && retrievedPlayers.size() > 0) {
			
			p = retrievedPlayers.get(0);
			// Stats are cleared first so that figures absent from the JSON end up as 0, the optInt
			// default, instead of keeping stored values.
			p.resetStats();
			
			p.setNoOfBallsFaced(playerJson.optInt("balls_faced"));
			p.setRunsTaken(playerJson.optInt("runs_taken"));
			p.setFours(playerJson.optInt("fours"));
			p.setSixs(playerJson.optInt("sixs"));
			
			// out_how defaults to -1. Only values in OutHow's exported set mark the player out,
			// and any other code leaves him not out.
			OutHow howOut = OutHow.fromInt(playerJson.optInt("out_how", -1));
			if (OutHow.getExportedOutHows().contains(howOut)) {
				// he's out!
				p.setIsOut(true);
				p.setOutHow(howOut);
				// The server id is always stored, but the matching local id is set only when that
				// player exists locally.
				long outBowlerServerId = playerJson.optLong("bowler_id", -1);
				p.setOutBowlerServerId(outBowlerServerId);
				
				Player outBowler = dataSource.getPlayerWithServerId(outBowlerServerId);
				if (outBowler != null)
					p.setOutBowlerId(outBowler.getId());
				
				// Supporter ids are read only for dismissal kinds that need them, with a missing
				// id read as 0. A second supporter is read only for kinds that allow one.
				if (howOut.requiresSupporterPlayer()) {
					long supporterServerId = playerJson.optLong("out_supporter_server_id");
					p.setOutSupporterServerId(supporterServerId);
					
					Player outSupporter = dataSource.getPlayerWithServerId(supporterServerId);
					if (outSupporter != null)
						p.setOutSupporterId(outSupporter.getId());
					
					if (howOut.canHaveOutSupporter2()) {
						supporterServerId = playerJson.optLong("out_supporter_2_server_id");
						p.setOutSupporter2ServerId(supporterServerId);
						
						outSupporter = dataSource.getPlayerWithServerId(supporterServerId);
						if (outSupporter != null)
							p.setOutSupporter2Id(outSupporter.getId());
					}
				}
				
			}

		}
		return p;
	}

	/**
	 * get the latest match info, and compare with our database to update info if it's different
	 * (i.e. if we're a viewer and the primary scorer updated a ball, and we want to see that on our
	 * own scorecard, so we just update our copy).
	 * 
	 * @param matchObject
	 */
	private void parseAndUpdateCurrentMatch(JSONObject matchObject) {
		// On success the match is marked followed and stamped with the current time. On failure
		// mMatch keeps its old value, which is how parseMatchUpdates stops after the failure has
		// been published.
		try {
			mMatch = fromJson(matchObject, FetchMatchUpdatesTask.class.getSimpleName()).setIsFollow(true).setLastUpdated(System.currentTimeMillis()).build();
		} catch (JSONException e) {
			Log.e(TAG, "FetchMatchTask: " + callerClass + ": JSONException parsing match:", e);
			publishProgress(PROGRESS_FAILED);
			return;
		} catch (ParseException e) {
			Log.e(TAG, "FetchMatchTask: " + callerClass + ": ParseException parsing match:", e);
			publishProgress(PROGRESS_FAILED);
			return;
		}

		RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);

		// now we check if this match already exists in our database
		long existingMatchId = dataSource.getIdOfExistingMatch(mMatch);
		Log.d(TAG, "FetchMatchTask: " + callerClass + ": parseAndUpdateCurrentMatch(): id of existing match: " + existingMatchId);
		
		// -1 means no stored copy matches. Otherwise the server copy takes the local id so that
		// later writes and the last over refer to the stored row.
		if (existingMatchId != -1) {
			// yes, this exists in our database
			mMatch.setId(existingMatchId);
			
			// The match is linked to the current user only when that link is missing, so repeated
			// fetches add no duplicate link.
			if (!dataSource.doesUserHaveThisMatch(existingMatchId, mMatch.getMatchType(), mMatch.getIsFollow())) {
				dataSource.addMatchToUser(existingMatchId, mMatch.getMatchType(), mMatch.getIsFollow(), Utils.getCurrentUserId(mApplication));
			}
			
			// check if this match was started locally or not (if not, then we were following this we will overwrite)
			Match thisMatchFromDB = dataSource.getMatchWithId(existingMatchId);
			// A match scored on this device keeps its local progress and gets only its scorer
			// server ids refreshed. A match only followed here is overwritten with the server's
			// progress.
			if (!thisMatchFromDB.getIsStartedLocally()) {
				Log.d(TAG, "FetchMatchTask: " + callerClass + ": parseAndUpdateCurrentMatch(): about to updateMatchProgress()");
				dataSource.updateMatchProgress(mMatch);
			} else {
				dataSource.updatePrimaryAndSecondaryScorerServerIds(mMatch.getMatchType(), existingMatchId, mMatch.getPrimaryScorerServerId(), mMatch.getSecondaryScorerServerId());
			}
		} else {
			// this does not exist in our database, so we add it
			Log.d(TAG, "FetchMatchTask: " + callerClass + ": adding new match");
			// A new match is inserted, and the returned row id becomes mMatch's id.
			long matchId = dataSource.addMatch(mMatch);
			mMatch.setId(matchId);
		}
	}

	/**
	 * Builds a match builder from server JSON. match_type 0 gives a plain Match builder and any
	 * other value gives a TestMatch builder, but the extra innings are read only for type 1. Keys
	 * read with get are required, and keys read with opt fall back to defaults.
	 */
	public static Match.Builder fromJson(JSONObject matchObject, String callerName) throws JSONException, ParseException {
		Match.Builder matchBuilder;
		// time is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone, and text in any
		// other format throws ParseException.
		try {
			int typeOfMatch = matchObject.getInt("match_type");
			if (typeOfMatch == 0)
				matchBuilder = new Match.Builder();
			else
				matchBuilder = new TestMatch.Builder();

			// server id and time
			matchBuilder.setServerid(matchObject.getLong("server_id"))
			.setStartTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(matchObject.getString("time")).getTime())

			// team a and b
			.setTeamAServerId(matchObject.getLong("teamAserver_id"))
			.setTeamAOwnerServerId(matchObject.getLong("teamA_owner_server_id"))
			.setTeamACaptainServerId(matchObject.getLong("teamA_captain_server_id"))
			.setTeamAName(matchObject.getString("teamA"))
			.setTeamBServerId(matchObject.getLong("teamBserver_id"))
			.setTeamBOwnerServerId(matchObject.getLong("teamB_owner_server_id"))
			.setTeamBCaptainServerId(matchObject.getLong("teamB_captain_server_id"))
			.setTeamBName(matchObject.getString("teamB"))

			// tournament info
			.setTournamentOrganizerServerId(matchObject.getLong("tournament_organizer_server_id"))
			.setTournamentServerId(matchObject.optLong("tournament_id"))
			.setTournamentRound(matchObject.optInt("tour_round", 1))

			// ground, toss info, and match result
			.setGroundName(matchObject.getString("ground"))
			.setTossWin(matchObject.getInt("tossWonBy"))
			.setTossWinTeamChoseTo(matchObject.getInt("choseTo"))
			.setMatchWonBy(matchObject.getInt("wonby"))
			.setMatchStatus(MatchStatus.fromInt(matchObject.getInt("status")))

			// primary and secondary scorer info
			.setPrimaryScorerServerId(matchObject.optLong("primaryScorerServerId", -1))
			.setSecondaryScorerServerId(matchObject.optLong("secondaryScorerServerId", -1));

			try {
				// result is optional. A missing or non-integer value is only logged and leaves the
				// result unset instead of failing the match.
				int result = matchObject.getInt("result");
				matchBuilder.setMatchResult(MatchResult.fromInt(result));
			} catch (JSONException e) {
				Log.d(TAG, "MatchList: parseAndUpdateCurrentMatch(): jsonexception when getting matchresult");                        
			}

			// 1st innings, 2nd innings stats
			matchBuilder.setFirstInningsScore(matchObject.getInt("score_firstinnings"))
			.setFirstInningsWickets(matchObject.getInt("wicketsFell_firstinnings"))
			.setSecondInningsScore(matchObject.optInt("score_secondinnings"))
			.setSecondInningsWickets(matchObject.getInt("wicketsFell_secondinnings"))
			.setFirstInningsExtras(matchObject.getInt("extras_firstinnings"))
			.setSecondInningsExtras(matchObject.getInt("extras_secondinnings"))

			.setNoOfOvers(matchObject.optInt("overs"));

			// Completed overs arrive as a decimal such as 12.3, meaning 12 overs and 3 balls, and
			// the helper splits that into the two counts.
			int[] oversAndBalls = getOversAndBallsFromDouble((float) matchObject.getDouble("oversComplete_firstinnings"));
			matchBuilder.setFirstInningsCompleteOvers(oversAndBalls[0]);
			matchBuilder.setFirstInningsCompleteBalls(oversAndBalls[1]);

			oversAndBalls = getOversAndBallsFromDouble((float) matchObject.getDouble("oversComplete_secondinnings"));
			matchBuilder.setSecondInningsCompleteOvers(oversAndBalls[0]);
			matchBuilder.setSecondInningsCompleteBalls(oversAndBalls[1]);

			if (typeOfMatch == 1) {
				((TestMatch.Builder) matchBuilder).setRound1BattingTeamServerId(matchObject.optLong("round1BattingTeamId", -1))
				.setRound2BattingTeamServerId(matchObject.optLong("round2BattingTeamId", -1))
				.setThirdInningsScore(matchObject.getInt("score_thirdinnings"))
				.setThirdInningsWickets(matchObject.getInt("wicketsFell_thirdinnings"))
				.setThirdInningsExtras(matchObject.getInt("extras_thirdinnings"))
				.setFourthInningsScore(matchObject.optInt("score_fourthinnings"))
				.setFourthInningsWickets(matchObject.getInt("wicketsFell_fourthinnings"))
				.setFourthInningsExtras(matchObject.getInt("extras_fourthinnings"));

				oversAndBalls = getOversAndBallsFromDouble((float) matchObject.getDouble("oversComplete_thirdinnings"));
				((TestMatch.Builder) matchBuilder).setThirdInningsCompleteOvers(oversAndBalls[0]);
				((TestMatch.Builder) matchBuilder).setThirdInningsCompleteBalls(oversAndBalls[1]);

				oversAndBalls = getOversAndBallsFromDouble((float) matchObject.getDouble("oversComplete_fourthinnings"));
				((TestMatch.Builder) matchBuilder).setFourthInningsCompleteOvers(oversAndBalls[0]);
				((TestMatch.Builder) matchBuilder).setFourthInningsCompleteBalls(oversAndBalls[1]);
			}

			matchBuilder.setSyncDirty(0);

			return matchBuilder;

		} catch (JSONException e) {
			// Any missing or malformed required key is rethrown as this one JSONException naming
			// the caller, without the key that failed.
			throw new JSONException("FetchMatchTask: " + callerName + ": failed to parse a match object");
		} catch (ParseException e) {
			throw e;
		}
	}

	/**
	 * Splits an overs value at its decimal point: 4.5 gives [4, 5] and 12.0 gives [12, 0]. The
	 * digits after the point are read as a whole number, so the text produced by Float.toString
	 * decides the result.
	 */
	public static int[] getOversAndBallsFromDouble(float oversDouble) {
		String oversString;
		// Zero or negative input is replaced by "0.0", which gives [0, 0] and keeps a minus sign
		// away from parseInt.
		if (oversDouble <= 0)
			oversString = "0.0";
		else
			oversString = Float.toString(oversDouble);

		StringTokenizer strtok = new StringTokenizer(oversString, ".");
		int[] oversAndBalls = new int[2];
		if (strtok.hasMoreTokens()) {
			oversAndBalls[0] = Integer.parseInt(strtok.nextToken());
			if (strtok.hasMoreTokens())
				oversAndBalls[1] = Integer.parseInt(strtok.nextToken());
			else
				oversAndBalls[1] = 0;
		} else {
			oversAndBalls[1] = 0;
			oversAndBalls[0] = 0;
		}
		return oversAndBalls;
	}
	
}
