/*
 * Builds a JSON snapshot of the scorer's current match and POSTs it to the overlay save URL, with
 * the match's server id appended to the path. start() first sets up a listener that turns the
 * server reply into a result code. It then gathers the match details, the tournament, both team
 * rosters and, for each team, batting, bowling and fall-of-wicket stats from the local database
 * and from the ScoreKeeper's striker, runner and bowler. Players in the stats are named by their
 * 1-based position in their team's player list, the same numbering used for the roster keys under
 * "teams".
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.service.FetchTournamentJob;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** This class saves the current Match data in JSON format to the renroto server as an overlay.
 * It sends the match details, the teams with their players, and the batting, bowling and
 * fall of wicket stats of both teams.
 */
public class SaveOverlayDataJob {
	private static final String TAG = "renroto";

	private Context mContext;
	private ScoreKeeper mScoreKeeper;
	/**
	 * Holds the outcome code: -1 at first or when the server status is -1, -2 when the reply has
	 * no readable integer status, -4 on a transport error, and 1 otherwise. Only the listener
	 * changes it.
	 */
	private int result = -1;
	
	public SaveOverlayDataJob(Context context, ScoreKeeper scorekeeper){
		mContext = context;
		mScoreKeeper = scorekeeper;
	}
	
	/**
	 * Returns whatever result holds when job.start() returns, so the listener's code only comes
	 * back if it has run by then. Otherwise the initial -1 is returned.
	 */
	public int start(){
		DownloadJsonJob.DownloadListenerInterface saveOverlayDataJobListener = new DownloadJsonJob.DownloadListenerInterface(){
			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SaveOverlayDataJob: start(): saveOverlayDataJobListener: exception: ", e);
				// A -4 keeps network failures apart from the server-side -1 and the parse failure
				// -2.
				result = -4;
			}
			@Override
			public void onDownloadComplete(JSONObject json) {
				Log.d(TAG, "SaveOverlayDataJob: start(): saveOverlayDataJobListener: onDownloadComplete(): " + json.optString("status", "invalid"));
				try {
					// getInt throws when "status" is missing or not numeric, which routes to the
					// -2 branch below.
					int status = json.getInt("status");
					if (status == -1){
						Log.e(TAG, "SaveOverlayDataJob: start(): saveOverlayDataJobListener: onDownloadComplete: Problem with result, status=" + status);
						result = -1;
						return;
					}else{
						result = 1;
					}

				} catch (JSONException e) {
					Log.e(TAG, "SaveOverlayDataJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
					result = -2;
					return;
				}
			}
		};
		Match match = mScoreKeeper.mCurrentMatch;
		// The list stays empty because the payload goes in the JSON body set just before
		// job.start(), not in form parameters.
		List<NameValuePair>params = new ArrayList<NameValuePair>(1);
		DownloadJsonJob job = new DownloadJsonJob("POST", Constants.URL_OVERLAY_SAVE + "/" +
				match.getServerId(), 
				params, saveOverlayDataJobListener, SaveOverlayDataJob.class.getSimpleName());
		// Input for this POST
		
		RenrotoDataSource db = new RenrotoDataSource(mContext);
		
		JSONObject json = new JSONObject();
		try {
			// Match related details
			json.put("id", match.getServerId());
			
			// The streaming device name is optional, and the key is left out entirely when the
			// preference is unset or empty.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String streamingDeviceName = sharedPrefs.getString("overlayStreamingDeviceName", null);
			if(!TextUtils.isEmpty(streamingDeviceName)){
				json.put("streaming_device_name", streamingDeviceName);
			}
			
			json.put("overs", match.getNoOfOvers());
			json.put("date_time", Utils.getDateTimeString(match.getStartTime()));

			json.put("toss_won_by", match.getTossWonBy());
			
			// A choice of 1 gives "bat" and any other value gives "bowl". For example, 2 gives
			// "bowl".
			String electedTo = match.getTossWinTeamChoseTo() == 1 ? "bat" : "bowl";
			json.put("elected_to", electedTo );

			
			json.put("match_status", match.getMatchStatus().toInt());
			
			// Results outside the five listed cases, such as a match still in progress, are sent
			// as an empty string.
			String matchResult ="";
			switch(match.getMatchResult()){
				case MATCHRESULT_TEAM_A_WIN:
				case MATCHRESULT_TEAM_B_WIN:
					matchResult = "completed";
					break;
				case MATCHRESULT_DRAW: 
					matchResult = "drawn";
					break;
				case MATCHRESULT_TIED:
					matchResult = "tied";
					break;
				case MATCHRESULT_CANCELLED:
					matchResult = "abandoned";
					break;
				default:
					break;
			}
			json.put("match_result", matchResult );
			json.put("won_by", match.getMatchWonBy());

			JSONObject tournament = getTournamentJsonObject(match, db);
			json.put("tournament", tournament);
			// The name is always present, because getTournamentJsonObject puts an empty string
			// when no tournament is found.
			json.put("tournament_name", tournament.getString("name"));
			json.put("venue_address", match.getGroundName());
			// Team related details
			JSONObject teams = new JSONObject();
			teams.put("1", getTeamJsonObject(match.getTeamA()));
			teams.put("2", getTeamJsonObject(match.getTeamB()));
			json.put("teams", teams);
			
			/**
			 * get the batsmen and the overs bowled in each innings of the match.
			 */
			int battingTeamNo = match.getFirstInningsBattingTeam() == match.getTeamA() ? 1:2;
			// The batting team number is 1 if team A batted first, otherwise 2. For example, if
			// team B batted first it is 2, so team A's batsmen come from innings 2 and team B's
			// from innings 1.
			List<Player> team1Batsmen = db.getBatsmenListForMatch(match, battingTeamNo);
			// Each team's bowling overs use the innings number opposite to its batting one. Team
			// A's fall of wickets is therefore read from team B's bowling list, which holds the
			// overs bowled at team A.
			List<Over> team1Bowling = db.getOversOfMatch(0, match.getId(), battingTeamNo==1 ? 2 : 1);
			List<Player> team2Batsmen = db.getBatsmenListForMatch(match, battingTeamNo==1 ? 2 : 1);
			List<Over> team2Bowling = db.getOversOfMatch(0, match.getId(), battingTeamNo);

			// Stats related details
			JSONObject stats = new JSONObject();
			
			// Team1
			JSONObject team1 = new JSONObject();
			team1.put("batting", getTeamBattingStatsObject(match, match.getTeamA(), match.getTeamB(), team1Batsmen, db));
			// The ScoreKeeper's bowler is passed for both teams, but getTeamBowlingStatsObject
			// uses it only for the team currently bowling.
			team1.put("bowling", getTeamBowlingStatsObject(match, match.getTeamA(), mScoreKeeper.bowler, team1Bowling, db));
			team1.put("fow", getTeamFowStatsArray(team2Bowling, match.getTeamA().getPlayersList()));
			stats.put("1", team1);
			
			// Team2
			JSONObject team2 = new JSONObject();
			team2.put("batting", getTeamBattingStatsObject(match, match.getTeamB(), match.getTeamA(), team2Batsmen, db));
			team2.put("bowling", getTeamBowlingStatsObject(match, match.getTeamB(), mScoreKeeper.bowler, team2Bowling, db));
			team2.put("fow", getTeamFowStatsArray(team1Bowling, match.getTeamB().getPlayersList()));
			stats.put("2", team2);

			json.put("stats", stats);
			
		} catch (JSONException e) {
            Log.e(TAG, "start: JSONException creating the JSON object: ", e);
        }
		String jsonString = json.toString();
		Log.d(TAG, "start: json: " + jsonString);
		job.setJsonBody(jsonString);
		// The JSON body must be set before start(), because the job is started right after.
		job.start();
		
		return result;
	}
	
	/**
	 * A server id of -1 means no tournament, which gives an empty name. Otherwise the local
	 * database is checked first, and only on a miss is the tournament fetched with
	 * FetchTournamentJob.
	 */
	private JSONObject getTournamentJsonObject(Match match, RenrotoDataSource db) throws JSONException{
		Tournament t = null;
		long tournament_server_id = match.getTournamentServerId();
		if (tournament_server_id != -1L){
			// get the tournament name from local database
			List<Tournament> tournaments = db.getTournamentsWithSelection("server_id="+tournament_server_id, null);
			if (tournaments != null && tournaments.size() > 0){
				t = tournaments.get(0);
			}else{
				// The cast requires mContext to be an Activity whenever the tournament is not
				// stored locally.
				t = new FetchTournamentJob((RenrotoApplication)((Activity)mContext).getApplication(), tournament_server_id).start(); // synchronous mode
			}
		}
		JSONObject tournament = new JSONObject();
		tournament.put("id", match.getTournamentServerId());
		tournament.put("name", t!=null ? t.getName() : "");
		return tournament;
	}
	
	private JSONObject getTeamJsonObject(Team team) throws JSONException{
		JSONObject teamJson = new JSONObject();
		teamJson.put("name", team.getTeamName());
		teamJson.put("short_name", team.getShortName() + "");
		teamJson.put("id", team.getServerId());
		
		//putting in players of team
		JSONObject players = new JSONObject();
		// Roster keys are 1-based indexes into the player list, so "1" is the first listed player.
		// Every stats position refers to these keys.
		for(int i=0; i<team.getPlayersList().size(); i++){
			players.put( (i+1)+"", getPlayerJsonObject((Player)team.getPlayersList().get(i)));
		}
		teamJson.put("players", players);
		return teamJson;
	}
	private JSONObject getPlayerJsonObject(Player player) throws JSONException{
		JSONObject p = new JSONObject();
		p.put("id", player.getServerId());
		p.put("first_name", player.getFirstName());
		p.put("last_name", player.getSecondName());
		return p;
	}
	
	private JSONObject getTeamBattingStatsObject(Match match, Team team, Team opposition, List<Player> players, RenrotoDataSource db) throws JSONException{
		JSONObject json = new JSONObject();
		// 1 if this team batted in the first innings, else 2. It selects which innings the extras
		// are summed for.
		int battingTeamNo = match.getFirstInningsBattingTeam() == team ? 1 : 2;
		
		if(match.getTeamA() == team){
			json.put("runs", match.getTeamAScore());
			json.put("wickets", match.getTeamAWicketsDown());
			json.put("overs", match.getTeamAOversPlayed());
			json.put("balls", match.getTeamAPlayedBallsInLastOver());
		}else{
			json.put("runs", match.getTeamBScore());
			json.put("wickets", match.getTeamBWicketsDown());
			json.put("overs", match.getTeamBOversPlayed());
			json.put("balls", match.getTeamBPlayedBallsInLastOver());
		}
		
		json.put("nos", db.getRuns(match.getMatchType(), match.getId(), battingTeamNo, BallType.BALLTYPE_NOBALL, match.getRules()));
		json.put("wides", db.getRuns(match.getMatchType(), match.getId(), battingTeamNo, BallType.BALLTYPE_WIDE, match.getRules()));
		json.put("byes", db.getRuns(match.getMatchType(), match.getId(), battingTeamNo, BallType.BALLTYPE_BYE, match.getRules()));
		json.put("legbyes", db.getRuns(match.getMatchType(), match.getId(), battingTeamNo, BallType.BALLTYPE_LEGBYE, match.getRules()));
		
		int currentStriker = -1;
		int currentRunner = -1;
		if(match.getBattingTeam() == team){
			// The striker and runner positions are 1-based roster indexes, set only when this team
			// is batting now. A player missing from the roster yields 0, because indexOf returns
			// -1.
			currentStriker = mScoreKeeper.striker != null ? team.getPlayersList().indexOf(mScoreKeeper.striker) + 1 : -1;
			currentRunner = mScoreKeeper.runner != null ? team.getPlayersList().indexOf(mScoreKeeper.runner) + 1 : -1;
		}
		json.put("striker", currentStriker);
		json.put("runner", currentRunner);

		JSONObject playerStats = new JSONObject();
		for(int i=0; i<players.size(); i++){
            JSONObject p = new JSONObject();
			// "position" is the batting order within the list from the database. The object's key
			// below is the roster position instead.
			p.put("position", (i+1));
			p.put("runs", players.get(i).getRunsTaken());
			p.put("balls", players.get(i).getNoOfballsFaced());
			p.put("dots", players.get(i).getDotBalls());
			p.put("4s", players.get(i).getFours());
			p.put("6s", players.get(i).getSixs());
			p.put("is_out", players.get(i).getIsOut());
			p.put("out_how", players.get(i).getOutHow().getInt());
			int bowlerPos= -1;
			int returnerPos = -1;
			int keeperPos = -1;
			
			// The dismissal players are looked up in the opposition roster by id. Each one left
			// unmatched, or every one for a not-out batsman, stays at -1.
			if(players.get(i).getIsOut()){
				List<Player> playerList = opposition.getPlayersList();
				for(int j=0; j < playerList.size(); j++){
					if(playerList.get(j).getId() == players.get(i).getOutBowlerId()){
						bowlerPos = j+1;
					}
					if(playerList.get(j).getId() == players.get(i).getOutSupporterId()){
						returnerPos = j+1;
					}
					if(playerList.get(j).getId() == players.get(i).getOutSupporter2Id()){
						keeperPos = j+1;
					}
				}
			}
			
			p.put("out_bowler", bowlerPos);
			p.put("out_supporter_1", returnerPos);
			p.put("out_supporter_2", keeperPos);
			playerStats.put((team.getPlayersList().indexOf(players.get(i)) +1) + "", p);
		}
		json.put("player_stats", playerStats);
		
		return json;
	}
	
	private JSONObject getTeamBowlingStatsObject(Match match, Team team, Player currentBowler, List<Over> overs, RenrotoDataSource db) throws JSONException{
		JSONObject json = new JSONObject();
		int currentBowlerPos = -1;
		//get the bowling team for the current innings
		Team bowlingTeam = null;
		// Before the second innings, the team that bowls first is the one bowling now. For
		// example, toss won by 1 with choice 2 (bowl) makes team A bowl first. From the second
		// innings on the roles swap. Toss values other than 1 or 2 leave bowlingTeam null.
		if((match.getMatchStatus() == MatchStatus.MATCHSTATUS_UNPLAYED || match.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1 || 
				match.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE)){
			bowlingTeam = (match.getTossWonBy() == 1 && match.getTossWinTeamChoseTo() == 2 ) || (match.getTossWonBy() == 2 && match.getTossWinTeamChoseTo() == 1)
					? match.getTeamA() : null;
			bowlingTeam = (match.getTossWonBy() == 2 && match.getTossWinTeamChoseTo() == 2 ) || (match.getTossWonBy() == 1 && match.getTossWinTeamChoseTo() == 1)
					? match.getTeamB() : bowlingTeam;
		}else{   
			bowlingTeam = (match.getTossWonBy() == 1 && match.getTossWinTeamChoseTo() == 2 ) || (match.getTossWonBy() == 2 && match.getTossWinTeamChoseTo() == 1)
					? match.getTeamB() : null;
			bowlingTeam = (match.getTossWonBy() == 2 && match.getTossWinTeamChoseTo() == 2 ) || (match.getTossWonBy() == 1 && match.getTossWinTeamChoseTo() == 1)
					? match.getTeamA() : bowlingTeam;
		}
		List<Ball>currentOverBalls = null;
		List<Ball>lastOverBalls = null;
		if (bowlingTeam == team){
			currentBowlerPos = team.getPlayersList().indexOf(currentBowler) + 1;
			// The last over in the list is taken as the current over and the one before it as the
			// previous over. Both stay null unless this team is bowling now.
			Over currentOver = overs.size() > 0 ? overs.get(overs.size()-1) : null;
			if(currentOver!=null){
				currentOverBalls = currentOver.getBalls();
				//get the last over(previous) balls as well here
				Over lastOver = overs.size() > 1 ? overs.get(overs.size()-2) : null;
				if (lastOver != null){
					lastOverBalls = lastOver.getBalls();
				}
			}
		}
		json.put("bowler", currentBowlerPos);
		//putting the current over balls
		
		JSONArray currentOverArr = new JSONArray();
		if (currentOverBalls != null && currentOverBalls.size() > 0){
			for (Iterator<Ball> ballIterator = currentOverBalls.iterator(); ballIterator.hasNext();){
				Ball b = ballIterator.next();
				// Dummy balls are dropped from the over's own ball list through the iterator, not
				// only skipped in the output.
				if(b.BALLS_IS_DUMMY == 1){  // if the ball is a dummy ball, i.e which removes one strike at the end of over, dont show here.
					ballIterator.remove();
					continue;
				}
				currentOverArr.put(getBallJsonObj(b));
			}
		}
		json.put("current_over", currentOverArr);

		//putting the last over balls
		JSONArray lastOverArr = new JSONArray();
		if (lastOverBalls != null && lastOverBalls.size() > 0){
			for (Iterator<Ball> ballIterator = lastOverBalls.iterator(); ballIterator.hasNext();){
				Ball b = ballIterator.next();
				if(b.BALLS_IS_DUMMY == 1){  // if the ball is a dummy ball, i.e which removes one strike at the end of over, dont show here.
					ballIterator.remove();
					continue;
				}
				lastOverArr.put(getBallJsonObj(b));
			}
		}
		json.put("last_over", lastOverArr);
		
		JSONObject playerStats = new JSONObject();
		// putting in bowler stats
		int bowlingTeamNo = match.getFirstInningsBowlingTeam() == team ? 1 : 2;
		List<Player> bowlers = db.getBowlersListForMatch(match, bowlingTeamNo);
		for(int i=0; i<bowlers.size(); i++){
            JSONObject p = new JSONObject();
			p.put("position", (i+1));
			p.put("overs", bowlers.get(i).getOversThrown());
			p.put("balls", bowlers.get(i).getBallsThrown());
			p.put("maidens", bowlers.get(i).getMaidens());
			p.put("runs", bowlers.get(i).getRunsGiven());
			p.put("wickets", bowlers.get(i).getWickets());
			p.put("wides", bowlers.get(i).getWides());
			p.put("nos", bowlers.get(i).getNos());
			// Bowler stats are keyed by roster position, so a bowler not found in the team gives
			// the key "0".
			playerStats.put((team.getPlayersList().indexOf((Player)bowlers.get(i)) +1)+"", p);
		}
		json.put("player_stats", playerStats);
		return json;
	}

	private JSONObject getBallJsonObj(Ball b) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("type", b.BALLS_TYPE);
		json.put("runs", b.BALLS_TOTAL_RUNS);
		// The 0/1 flags on the ball are sent as JSON booleans.
		json.put("is_four", b.BALLS_BATSMAN_FOUR == 1 ? true : false);
		json.put("is_six", b.BALLS_BATSMAN_SIX == 1 ? true : false);
		json.put("is_wicket", b.BALLS_IS_WICKET == 1 ? true : false);
		return json;
	}
	
	/**
	 * totalRuns accumulates across all overs, while ball counts valid deliveries within the
	 * current over and resets each over. For example, a wicket on the third valid ball of the
	 * second over with 14 runs so far gives runs 14, over 1 (zero-based) and ball 3.
	 */
	private JSONArray getTeamFowStatsArray(List<Over> opponentBowling, List<Player> players ) throws JSONException{
		JSONArray json = new JSONArray();
		int totalRuns = 0;
		for(int i=0; i<opponentBowling.size(); i++){
			int ball = 0;
			for(int j=0; j < opponentBowling.get(i).getBalls().size(); j++){
				Ball b = (Ball) opponentBowling.get(i).getBalls().get(j);
				if(b.BALLS_IS_DUMMY == 1){
					continue;
				}
				totalRuns += b.BALLS_TOTAL_RUNS;
				ball += b.BALLS_VALID_FOR_BOWLER== 1 ? 1 : 0;
				if(b.hasWicket()){
					JSONObject wicket = new JSONObject();
					int batsman = -1;
					for(int k = 0; k < players.size(); k++){
						// batsman stays -1 when the dismissed player's id is not in the given
						// list.
						if(players.get(k).getId() == b.BALLS_WICKET_OF){
							batsman = k+1;
						}
					}
					wicket.put("batsman", batsman );
					wicket.put("runs", totalRuns);
					wicket.put("over", i);
					wicket.put("ball", ball);
					json.put(wicket);
				}
			}
		}
		
		return json;
	}
}
