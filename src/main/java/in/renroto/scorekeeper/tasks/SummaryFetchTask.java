package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.service.FetchPlayerJob;
import in.renroto.scorekeeper.ui.MatchListFragment;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one match's summary, stores its players and the summary locally, and reports the outcome
 * to the listener through the PROGRESS_* codes. execute() must get at least one Integer, because
 * params[0] is read once the download completes.
 */
public class SummaryFetchTask extends AsyncTask<Integer, Integer, Void> {
	// background task to fetch match summary from Renroto server
	// take match as input, and if needed, update progress 
	
	private RenrotoDataSource dataSource;
	private RenrotoApplication mApplication;
	private Match selectedMatch;
	
	private static final String TAG = "renroto";
	/**
	 * These codes are published from the background work and handled in onProgressUpdate; on
	 * failure the same value is passed to onFailFetchSummary as the reason.
	 */
	public static final int PROGRESS_NOT_CONNECTED = 1;
	public static final int PROGRESS_NOT_LOGGED_IN = 2;
	public static final int PROGRESS_FAILED_TO_FETCH = 3;
	public static final int PROGRESS_SUCCESS = 4;
	
	private SummaryFetchListener mListener;

	public interface SummaryFetchListener {
		public void onStartFetchSummary();
		public void onDoneFetchSummary(long matchId, int matchType);
		public void onFailFetchSummary(int reason);
	}

	public SummaryFetchTask(Context context, Match match, SummaryFetchListener listener) {
		mListener = listener;
		dataSource = new RenrotoDataSource(context);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		mApplication = (RenrotoApplication) ((Activity)context).getApplication();
		selectedMatch = match;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (mListener != null) {
			mListener.onStartFetchSummary();
		}
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		final int matchType = selectedMatch.getMatchType();
		final long matchId = selectedMatch.getId();
		
		// a summary already saved locally is used as-is, without asking the server
		if (dataSource.hasSavedMatchSummaryForMatch(matchType, matchId)) {
			publishProgress(PROGRESS_SUCCESS);
			return null;
		}

		
		if (!mApplication.isNetConnected()) {
			publishProgress(PROGRESS_NOT_CONNECTED);
			return null;
		}
		String authToken = mApplication.getRenrotoAuthToken();

		// A null token and an empty token both count as not logged in.
		if (authToken == null || authToken.equals("")) {
			Log.w(TAG, "authToken is null, will not proceed to fetch Matches from server");
			publishProgress(PROGRESS_NOT_LOGGED_IN);
			return null;
		}
		
		// Success and failure are reported from these callbacks through publishProgress, so
		// onProgressUpdate handles them on the UI thread.
		DownloadJsonJob.DownloadListenerInterface mSummaryFetchListener = new DownloadJsonJob.DownloadListenerInterface() {
		
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "MatchList: SummaryFetchTask: mSummaryFetchListener: exception: " + e );
				e.printStackTrace();
				
				publishProgress(PROGRESS_FAILED_TO_FETCH);
			}
			
			@Override
			public void onDownloadComplete(JSONObject result) {
				Log.d(TAG, "MatchList: SummaryFetchTask: mSummaryFetchListener: onDownloadComplete!" + result.optString("status", "invalid"));
				try {
					int status = result.getInt("status");

					// Only -1 marks a failed request; any other status is parsed as a summary. A
					// missing status key throws and is reported as a failure.
					if (status == -1) {
						// there was some problem with the request
						Log.e(TAG, "MatchList: SummaryFetchTask: mSummaryFetchListener: onDownloadComplete: Problem with result, status=" + status);
						publishProgress(PROGRESS_FAILED_TO_FETCH);
					}
					else {
						// parse out the json and store it
						parseJsonSummary(params[0], result);
					}
				}
				catch (JSONException e) {
					Log.e(TAG, "MatchList: SummaryFetchTask: mSummaryFetchListener: onDownloadComplete: JSONException getting status");
					e.printStackTrace();					
					publishProgress(PROGRESS_FAILED_TO_FETCH);
				}
			}
		};
		
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>(3);
		paramsList.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		paramsList.add(new BasicNameValuePair("match_server_id", "" + selectedMatch.getServerId()));

		// match type 0 is a one-day match; anything else uses the test match summary URL
		DownloadJsonJob job = new DownloadJsonJob("POST",
				(selectedMatch.getMatchType() == 0) ?
						Constants.URL_GET_MATCH_SUMMARY : Constants.URL_GET_TEST_MATCH_SUMMARY,
				paramsList, mSummaryFetchListener, MatchListFragment.class.getSimpleName() + "-SummaryFetchTask");
		
		// The return value carries nothing; the outcome comes only from the listener above.
		job.start();		
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Once cancelled, no toast is shown and no listener callback is made.
		if (isCancelled()) {
			return;
		}
		
		// Codes other than the four PROGRESS_* values are ignored.
		switch(progress[0]) {
			case PROGRESS_NOT_CONNECTED:
				Log.d(TAG, "MatchList: SummaryFetchTask: PROGRESS_NOT_CONNECTED");
				mApplication.showToast(R.string.Toast_NoInternet);
				if (mListener != null) {
					mListener.onFailFetchSummary(PROGRESS_NOT_CONNECTED);
				}
				break;
			case PROGRESS_NOT_LOGGED_IN:
				Log.d(TAG, "MatchList: SummaryFetchTask: PROGRESS_NOT_LOGGED_IN");
				mApplication.showToast(String.format(mApplication.getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn), "renroto"));
				if (mListener != null) {
					mListener.onFailFetchSummary(PROGRESS_NOT_LOGGED_IN);
				}
				break;
			case PROGRESS_FAILED_TO_FETCH:
				if (mListener != null) {
					mListener.onFailFetchSummary(PROGRESS_FAILED_TO_FETCH);
				}
				break;
			case PROGRESS_SUCCESS:
				Log.d(TAG, "MatchList: SummaryFetchTask: PROGRESS_SUCCESS");
				if (mListener != null) {
					mListener.onDoneFetchSummary(selectedMatch.getId(), selectedMatch.getMatchType());
				}
				break;				
		}
	}

	/**
	 * Parses the json we got from the server, saves the players in the database
	 * and then persists the built match summary
	 * @param matchType the first value the task was executed with
	 * @param summaryJObj the json returned by the server
	 */
	void parseJsonSummary(int matchType, JSONObject summaryJObj) {
		// Bowlers and supporters of both innings are saved before any batsman, so
		// setBowlerAndSupporterIds can find the dismissing players by server_id in the local
		// database. Any missing required key throws JSONException and ends with
		// PROGRESS_FAILED_TO_FETCH. Players inserted before that point stay in the database.
		int playerCounter;
		try {
			JSONObject summaryJson = summaryJObj.getJSONObject("match_summary");
			ArrayList<Player> playerList;
			
			// save them to Summary object first
			Summary summary;
			Summary.Builder summaryBuilder = new Summary.Builder();
			
			// add the ids
			summaryBuilder.setMatchId(selectedMatch.getId());
			summaryBuilder.setMatchType(selectedMatch.getMatchType());
			summaryBuilder.setMatchServerId(summaryJson.getLong("match_server_id"));
			
			// innings1 = bat first; innings2 = chase
			JSONObject innings1 = summaryJson.getJSONObject("innings1");
			JSONObject innings2 = summaryJson.getJSONObject("innings2");
			
			// innings 1: first extract everything from bowling_team.players
			JSONObject o = innings1.getJSONObject("bowling_team");
			JSONArray a = o.getJSONArray("players");
			playerList = new ArrayList<Player>();
			for (playerCounter = 0; playerCounter < a.length(); playerCounter++) {
				JSONObject player = a.getJSONObject(playerCounter);
				// hope others are always present - TODO: should check that too
				Player p = new Player(player.getString("first_name"),
						player.getString("last_name"));
				p.setServerId(player.getLong("server_id"));
				p.setEmail(player.getString("email"));
				p.setPhoneNumber(player.getString("phone_number"));
				p.setFBId(player.getLong("fb_id"));

				// set bowling-specific stuff
				float overs = (float) player.getDouble("overs");
				// Overs arrive as overs.balls, e.g. 4.3 gives 4 complete overs and 3 balls.
				int completeOvers = (int) overs;
				int balls = Math.round(10 * (overs - completeOvers));
				p.setOversThrown(completeOvers);
				p.setBallsThrown(balls);
				// dots_thrown is optional and defaults to 0; every other bowling field here is
				// required.
				p.setDotsThrown(player.optInt("dots_thrown", 0));
				p.setMaidens(player.getInt("maidens"));
				p.setRunsGiven(player.getInt("runs"));
				p.setExtrasGiven(player.getInt("extras"));
				p.setWides(player.getInt("wides"));
				p.setNos(player.getInt("nos"));
				p.setWickets(player.getInt("wickets"));
				
				// A cancel returns without publishing any progress, so the listener gets no result
				// for this fetch.
				if (isCancelled()) {
					return;
				}
				// save the player info here itself
				long playerId = dataSource.addPlayer(p);
				// The summary lists hold players carrying the local row id returned by addPlayer.
				p.setId(playerId);					
				playerList.add(p);
			}
			summaryBuilder.setInnings1BowlersList(playerList);
			
			// supporters are in supporters array
			JSONArray a2 = o.optJSONArray("supporters");
			// Supporters are optional. They are only saved to the database, not added to the
			// summary, so that dismissals can be resolved to local ids.
			if (a2 != null) {
				for (playerCounter = 0; playerCounter < a2.length(); playerCounter++) {
					JSONObject player = a2.getJSONObject(playerCounter);
					// hope others are always present - TODO: should check that too
					Player p = new Player(player.getString("first_name"),
							player.getString("last_name"));
					p.setServerId(player.getLong("server_id"));
					p.setEmail(player.getString("email"));
					p.setPhoneNumber(player.getString("phone_number"));
					p.setFBId(player.getLong("fb_id"));
					
					if (isCancelled()) {
						return;
					}
	
					// save the player info here itself
					long playerId = dataSource.addPlayer(p);
					p.setId(playerId);					
				}
			}
			

			// get bowlers & supporters for team 2 now

			// bowling team here
			o = innings2.getJSONObject("bowling_team");
			a = o.getJSONArray("players");
			playerList = new ArrayList<Player>();
			for (playerCounter = 0; playerCounter < a.length(); playerCounter++) {
				JSONObject player = a.getJSONObject(playerCounter);
				// hope others are always present - TODO: should check that too
				Player p = new Player(player.getString("first_name"),
						player.getString("last_name"));
				p.setServerId(player.getLong("server_id"));
				p.setEmail(player.getString("email"));
				p.setPhoneNumber(player.getString("phone_number"));
				p.setFBId(player.getLong("fb_id"));

				// set bowling-specific stuff
				float overs = (float) player.getDouble("overs");
				int completeOvers = (int) overs;
				int balls = Math.round(10 * (overs - completeOvers));
				p.setOversThrown(completeOvers);
				p.setBallsThrown(balls);
				p.setDotsThrown(player.optInt("dots_thrown", 0));
				p.setMaidens(player.getInt("maidens"));
				p.setRunsGiven(player.getInt("runs"));
				p.setExtrasGiven(player.getInt("extras"));
				p.setWides(player.getInt("wides"));
				p.setNos(player.getInt("nos"));
				p.setWickets(player.getInt("wickets"));
				
				if (isCancelled()) {
					return;
				}
	
				// save the player info here itself
				long playerId = dataSource.addPlayer(p);
				p.setId(playerId);					
				playerList.add(p);
			}
			summaryBuilder.setInnings2BowlersList(playerList);

			// supporters are in supporters array
			a2 = o.optJSONArray("supporters");
			if (a2 != null) {
				for (playerCounter = 0; playerCounter < a2.length(); playerCounter++) {
					JSONObject player = a2.getJSONObject(playerCounter);
					// hope others are always present - TODO: should check that too
					Player p = new Player(player.getString("first_name"),
							player.getString("last_name"));
					p.setServerId(player.getLong("server_id"));
					p.setEmail(player.getString("email"));
					p.setPhoneNumber(player.getString("phone_number"));
					p.setFBId(player.getLong("fb_id"));
					
					if (isCancelled()) {
						return;
					}

					// save the player info here itself
					long playerId = dataSource.addPlayer(p);
					p.setId(playerId);					
				}
			}
			
			// extract details about the batsmen for team 1
			a = innings1.getJSONObject("batting_team").getJSONArray("players");
			playerList = new ArrayList<Player>();
			for (playerCounter = 0; playerCounter < a.length(); playerCounter++) {
				JSONObject player = a.getJSONObject(playerCounter);

				// hope others are always present - TODO: should check that too
					Player p = new Player(player.getString("first_name"),
							player.getString("last_name"));
					p.setServerId(player.getLong("server_id"));
					p.setEmail(player.getString("email"));
					p.setPhoneNumber(player.getString("phone_number"));
					p.setFBId(player.getLong("fb_id"));
					
					p.setRunsTaken(player.getInt("runs_taken"));
					p.setNoOfBallsFaced(player.getInt("balls_faced"));
					p.setDotBalls(player.getInt("dots"));
					p.setFours(player.getInt("fours"));
					p.setSixs(player.getInt("sixs"));
					
					// getting out details here
					int outHowId = player.optInt("Status", -1);
					// A missing "Status" key means the batsman is not out. Below, -1 stands for an
					// absent server id.
					if (outHowId != -1) { // meaning stuff is there!							
						p.setIsOut(true);
						p.setOutHow(OutHow.fromInt(outHowId));
						p.setOutBowlerServerId(player.optLong("out_by_bowler", -1));
						p.setOutSupporterServerId(player.optLong("out_supporter", -1));
						p.setOutSupporter2ServerId(player.optLong("out_supporter_2", -1));

						// This must run before addPlayer so the resolved local ids of the bowler
						// and supporters are stored with the batsman.
						setBowlerAndSupporterIds(p);
					}

					if (isCancelled()) {
						return;
					}

					// save the player info here itself
					long playerId = dataSource.addPlayer(p);
					p.setId(playerId);					

					playerList.add(p);
			}
			summaryBuilder.setInnings1BatsmenList(playerList);

			// extract details about the batsmen
			a = innings2.getJSONObject("batting_team").getJSONArray("players");
			playerList = new ArrayList<Player>();
			for (playerCounter = 0; playerCounter < a.length(); playerCounter++) {
				JSONObject player = a.getJSONObject(playerCounter);

				// hope others are always present - TODO: should check that too
					Player p = new Player(player.getString("first_name"),
							player.getString("last_name"));
					p.setServerId(player.getLong("server_id"));
					p.setEmail(player.getString("email"));
					p.setPhoneNumber(player.getString("phone_number"));
					p.setFBId(player.getLong("fb_id"));
					
					p.setRunsTaken(player.getInt("runs_taken"));
					p.setNoOfBallsFaced(player.getInt("balls_faced"));
					p.setDotBalls(player.getInt("dots"));
					p.setFours(player.getInt("fours"));
					p.setSixs(player.getInt("sixs"));
					
					// getting out details here
					int outHowId = player.optInt("Status", -1);
					if (outHowId != -1) { // meaning stuff is there!							
						p.setIsOut(true);
						p.setOutHow(OutHow.fromInt(outHowId));
						p.setOutBowlerServerId(player.optLong("out_by_bowler", -1));
						p.setOutSupporterServerId(player.optLong("out_supporter", -1));
						p.setOutSupporter2ServerId(player.optLong("out_supporter_2", -1));

						setBowlerAndSupporterIds(p);
					}

					if (isCancelled()) {
						return;
					}

					// save the player info here itself
					long playerId = dataSource.addPlayer(p);
					p.setId(playerId);					
					playerList.add(p);
			}
			summaryBuilder.setInnings2BatsmenList(playerList);
			
			// optInt gives 0 for any missing extras key.
			summaryBuilder.setInnings1Extras(innings1.optInt("wides"),
					innings1.optInt("nos"),
					innings1.optInt("byes"),
					innings1.optInt("legbyes"));
			summaryBuilder.setInnings2Extras(innings2.optInt("wides"),
					innings2.optInt("nos"),
					innings2.optInt("byes"),
					innings2.optInt("legbyes"));

			// This is the last cancel check; after it the summary is persisted and success is
			// reported.
			if (isCancelled()) {
				return;
			}
			summary = summaryBuilder.build();
			dataSource.persistMatchSummary(selectedMatch.getMatchType(), summary, true);
			publishProgress(PROGRESS_SUCCESS);
		} catch (JSONException e) {
			Log.e(TAG, "MatchList: parseSummaryJson: JSONException: ", e);
			publishProgress(PROGRESS_FAILED_TO_FETCH);
		}
	}

	/**
	 * Looks up the local ids of the out bowler and out supporters by their server ids,
	 * fetching missing supporters from the server
	 */
	private void setBowlerAndSupporterIds(Player p) {
		// fetch out bowler presence from db
		List<Player> list = dataSource.getPlayersWithSelection("server_id=" + p.getOutBowlerServerId(), null);
		// Only the first player found for a server id is used. If none is found, the out bowler's
		// local id is left unset and the bowler is not fetched from the server.
		if (list.size() > 0) {
			// so we have this guy in the db - set this into the player data structure
			p.setOutBowlerId( list.get(0).getId() );
		}

		// now fetch the supporters
		if (p.getOutHow().requiresSupporterPlayer() && (p.getOutSupporterServerId() != -1)) {
			// get the supporter player details
			list = dataSource.getPlayersWithSelection("server_id=" + p.getOutSupporterServerId(), null);
			// When the supporter is not found locally, FetchPlayerJob fetches it from the server
			// on this thread. If that returns null, the local id stays unset and the summary is
			// still saved.
			if (list == null || list.size() == 0) {
				// didn't find out supporter on local database (we're assuming out bowler *is* there)
				// try to get it from the server -- this could be a blocking operation...so be careful!
				
				Log.d(TAG, "MatchList: attempting to fetch out supporter of " + p + "(" + p.getOutHow() + "), serverid=" + p.getOutSupporterServerId());
				
				Player additionalPlayer = new FetchPlayerJob(mApplication, p.getOutSupporterServerId()).start();
				if (additionalPlayer == null) {
					Log.e(TAG, "MatchList: fetching summary: failed to get out supporter of " + p + "(" + p.getOutHow() + ")");
				}
				else p.setOutSupporterId(additionalPlayer.getId());
			}
			else p.setOutSupporterId(list.get(0).getId());

			// This check sits inside the first-supporter branch, so a second supporter is resolved
			// only when the dismissal requires a first supporter and its server id is set.
			if (p.getOutHow().canHaveOutSupporter2() && (p.getOutSupporter2ServerId() != -1)) {
				// get the 2ndsupporter player details
				list = dataSource.getPlayersWithSelection("server_id=" + p.getOutSupporter2ServerId(), null);
				if (list == null || list.size() == 0) {
					// didn't find out supporter on local database (we're assuming out bowler *is* there)
					// try to get it from the server -- this could be a blocking operation...so be careful!
					
					Log.d(TAG, "MatchList: attempting to fetch out supporter2 of " + p + "(" + p.getOutHow() + "), serverid=" + p.getOutSupporter2ServerId());
					
					Player additionalPlayer = new FetchPlayerJob(mApplication, p.getOutSupporter2ServerId()).start();
					if (additionalPlayer == null) {
						Log.e(TAG, "MatchList: fetching summary: failed to get out supporter of " + p + "(" + p.getOutHow() + ")");
					}
					else p.setOutSupporter2Id(additionalPlayer.getId());
				}
				else p.setOutSupporter2Id(list.get(0).getId());
			}
		}
	}
	
}
