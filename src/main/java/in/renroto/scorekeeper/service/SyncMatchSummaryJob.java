/*
 * Uploads the final summary of one finished match to the server: toss, result, team totals, and
 * per-innings batting and bowling cards. start() first runs SyncAllOversJob, then reloads the
 * match to pick up its server id. It builds one JSON object, using getInningsObject with
 * fillBatsmanDetails and fillBowlerDetails for each innings card, and posts it with
 * DownloadJsonJob. The post's listener writes the shared result field and, on success, updates the
 * local match row. start() returns that field after the post call. mMatchType 0 selects the
 * limited overs loads, keys and endpoint; 1 selects the test match ones with four innings.
 */
package in.renroto.scorekeeper.service;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMatchSummaryJob {
    private static final String TAG = "renroto";
    
    private long mMatchId = -1;
    /**
     * 0 loads currentMatch with getMatchWithId; any other value loads it with getTestMatchWithId,
     * and the else branch of the JSON building casts it to TestMatch.
     */
    private int mMatchType;
    private Context mContext;
    private String mAuthToken;
    
    private RenrotoApplication mApplication;
    private RenrotoDataSource mDataSource;
    private Match currentMatch;
    
    /**
     * Written only by the upload listener (-4 on error, -1 on status -1, -2 on an unreadable
     * response, 1 on success) and returned at the end of start(); it keeps the int default 0
     * unless the listener has written it.
     */
    private int result;
    
    public SyncMatchSummaryJob(long matchId, int matchType, String authToken, Context serviceContext) {
        mMatchId = matchId;
        mMatchType = matchType;
        mContext = serviceContext;
        mAuthToken = authToken;
        
        // The context must be a Service, because it is cast to reach RenrotoApplication for the
        // net check; any other Context throws ClassCastException here.
        mApplication = (RenrotoApplication) ((Service)mContext).getApplication();
        mDataSource = new RenrotoDataSource(mContext);
    }
    
    /**
     * Returns 1 on success, and also when a mock or under-2-over match is skipped. Returns -1 for
     * no net, no id, a failed overs sync, a missing server id or an unfinished match. Returns -8
     * when the overs sync reports an existing team name, -6 when there is no summary and -2 when
     * building the JSON fails. Otherwise it returns the listener's result.
     */
    public synchronized int start() {
        Log.d(TAG, "SyncMatchSummaryJob: start()");
        
        if (!mApplication.isNetConnected()) {
            Log.e(TAG, "SyncMatchSummaryJob: start() not connected to net. Return");
            return -1;
        }
        
        if (mMatchId == -1) {
            Log.e(TAG, "SyncMatchSummaryIntentService: start(): mMatchId is -1, returning");
            return -1;
        }
        
        // Opened before every read below; the listener opens it again before its own update.
        mDataSource.open();
        
        // load the match from the db
        currentMatch = (mMatchType == 0 ? mDataSource.getMatchWithId(mMatchId) : mDataSource.getTestMatchWithId(mMatchId));
        
        // mock matches are not synced
        if (currentMatch.getIsMock() == 1) {
            Log.e(TAG, "SyncMatchSummaryJob: start(): not syncing mock match. Return");
            return 1;
        }

        // limited overs matches with fewer than 2 overs are not synced
        if (mMatchType == 0 && currentMatch.getNoOfOvers() < 2) {
            Log.d(TAG, "SyncMatchSummaryJob: start(): noOfOvers < 2, not syncing. Return");
            return 1;
        }
        
        // sync the match and its overs first
        SyncAllOversJob syncAllOversJob = new SyncAllOversJob(mMatchId, -1, mMatchType, mContext);
        int syncResult = syncAllOversJob.start();

        // -8 is passed up unchanged so SyncMatchSummaryIntentService can record it in the sync
        // fail prefs; every other negative result becomes -1.
        if (syncResult <= -1) {
            if (syncResult == -8) {
                Log.e(TAG, "SyncMatchSummaryJobj: start(): syncAllOversJob failed due existing team with same name. Will not continue");
                return -8;
            } else {
                Log.e(TAG, "SyncMatchSummaryJob: start(): attempting syncing match and overs in match " + mMatchId + ", but failed, result: "+syncResult+". Will not proceed to sync match summary.");
                return -1;
            }
        } else {
            // retrieve match from db again to ensure we have the match server id
            currentMatch = (mMatchType == 0 ? mDataSource.getMatchWithId(mMatchId) : mDataSource.getTestMatchWithId(mMatchId));
            // The payload is keyed on match_server_id, so a match still at -1 after the overs sync
            // cannot be posted.
            if (currentMatch.getServerId() == -1) {
                Log.e(TAG, "SyncMatchSummaryJob: start(): attempted syncing match and overs in match " + mMatchId + ", but match server id is still -1. Cannot proceed.");
                return -1;
            } 
        }
        
        // the summary is only synced for finished matches
        if (currentMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_OVER) {
            Log.w(TAG, "SyncMatchSummaryJob: start(): attempting syncing match summary for an unfinished match. Return. ");
            return -1;
        }
        
        // create json object
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("match_server_id", currentMatch.getServerId());
            jobj.put("match_status", currentMatch.getMatchStatus().toInt());
            // getTossWonBy() == 1 sends team A's server id; any other value sends team B's.
            // Likewise, getTossWinTeamChoseTo() == 1 gives "bat" and anything else gives "bowl".
            jobj.put("toss_won_by_team_id", (currentMatch.getTossWonBy() == 1 ? currentMatch.getTeamA().getServerId() : currentMatch.getTeamB().getServerId()));
            jobj.put("elected_to", (currentMatch.getTossWinTeamChoseTo() == 1 ? "bat" : "bowl"));
            
            if (mMatchType == 0) {
                jobj.put("team_a_final_score", currentMatch.getTeamAScore());
                jobj.put("team_b_final_score", currentMatch.getTeamBScore());
                // Overs are sent as a "completed.balls" string: 19 completed overs with 4 balls of
                // the last over gives "19.4".
                jobj.put("team_a_overs_played", currentMatch.getTeamAOversPlayed() + "." + currentMatch.getTeamAPlayedBallsInLastOver());
                jobj.put("team_b_overs_played", currentMatch.getTeamBOversPlayed() + "." + currentMatch.getTeamBPlayedBallsInLastOver());
                jobj.put("team_a_wickets_down", currentMatch.getTeamAWicketsDown());
                jobj.put("team_b_wickets_down", currentMatch.getTeamBWicketsDown());
                jobj.put("team_a_extras", currentMatch.getTeamAExtrasScored());
                jobj.put("team_b_extras", currentMatch.getTeamBExtrasScored());
            } else {
                // A test match sends each team's first and second innings under the _1_ and _2_
                // keys. The id of the team that batted third shows the order the innings were
                // played in.
                jobj.put("teamBattedThird_id", ((TestMatch)currentMatch).getThirdInningsBattingTeam().getServerId());
                jobj.put("team_a_1_score", ((TestMatch)currentMatch).getTeamAScore(1));
                jobj.put("team_a_1_overs", ((TestMatch)currentMatch).getTeamAOversPlayed(1));
                jobj.put("team_a_1_wickets", ((TestMatch)currentMatch).getTeamAWicketsDown(1));
                jobj.put("team_a_1_extras", ((TestMatch)currentMatch).getTeamAExtrasScored(1));

                jobj.put("team_b_1_score", ((TestMatch)currentMatch).getTeamBScore(1));
                jobj.put("team_b_1_overs", ((TestMatch)currentMatch).getTeamBOversPlayed(1));
                jobj.put("team_b_1_wickets", ((TestMatch)currentMatch).getTeamBWicketsDown(1));
                jobj.put("team_b_1_extras", ((TestMatch)currentMatch).getTeamBExtrasScored(1));

                jobj.put("team_a_2_score", ((TestMatch)currentMatch).getTeamAScore(2));
                jobj.put("team_a_2_overs", ((TestMatch)currentMatch).getTeamAOversPlayed(2));
                jobj.put("team_a_2_wickets", ((TestMatch)currentMatch).getTeamAWicketsDown(2));
                jobj.put("team_a_2_extras", ((TestMatch)currentMatch).getTeamAExtrasScored(2));

                jobj.put("team_b_2_score", ((TestMatch)currentMatch).getTeamBScore(2));
                jobj.put("team_b_2_overs", ((TestMatch)currentMatch).getTeamBOversPlayed(2));
                jobj.put("team_b_2_wickets", ((TestMatch)currentMatch).getTeamBWicketsDown(2));
                jobj.put("team_b_2_extras", ((TestMatch)currentMatch).getTeamBExtrasScored(2));
            }
            
            MatchResult matchResult = currentMatch.getMatchResult();
            // Draw, unknown and cancelled results send the string "-1". A team A win sends team
            // A's server id, and any other result sends team B's.
            jobj.put("match_won_by_team_id", (matchResult == MatchResult.MATCHRESULT_DRAW || matchResult == MatchResult.MATCHRESULT_UNKNOWN || matchResult == MatchResult.MATCHRESULT_CANCELLED ? "-1" 
                    : (matchResult == MatchResult.MATCHRESULT_TEAM_A_WIN ? currentMatch.getTeamA().getServerId() : currentMatch.getTeamB().getServerId())));
            
            // "yes" when the result is a draw or the second innings ended as REASON_MATCH_DRAWN;
            // otherwise "no".
            jobj.put("tied", (matchResult == MatchResult.MATCHRESULT_DRAW || currentMatch.getInnings2CompleteReason() == InningsCompleteReason.REASON_MATCH_DRAWN ? "yes" : "no"));
            
            Summary summary = mDataSource.getMatchSummary(currentMatch.getMatchType(), currentMatch.getId());
            // Returns -6 before anything is posted, although the overs sync above has already run.
            if (summary == null) {
                return -6;
            } else {
                // fill details for innings 1 & 2 from summary
                jobj.put("innings1", getInningsObject(1, summary));
                // Every match sends innings 1 and 2; only mMatchType 1 adds innings 3 and 4.
                jobj.put("innings2", getInningsObject(2, summary));
                
                // if test, put 3 & 4
                if (mMatchType == 1) {
                    jobj.put("innings3", getInningsObject(3, summary));
                    jobj.put("innings4", getInningsObject(4, summary));
                }
            }
            
            // save tournament info
            jobj.put("tournament_id", currentMatch.getTournamentServerId());
            // Sent for every match, whatever values the match holds for tournament id and round.
            jobj.put("tour_round", currentMatch.getTournamentRound());
            
        } catch (JSONException e) {
            Log.e(TAG, "SyncMatchSummaryJob: start(): JSONException when creating summary object: ", e);
            return -2;
        }
        
        // Runs when DownloadJsonJob reports back and passes its outcome to start() only through
        // the result field.
        DownloadJsonJob.DownloadListenerInterface mSaveMatchSummaryListener = new DownloadJsonJob.DownloadListenerInterface() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "SyncMatchSummaryJob: start(): mSaveMatchSummaryListener: exception: ", e);
                e.printStackTrace();
                result = -4;
            }

            @Override
            public void onDownloadComplete(JSONObject jobj) {
                try {
                    int status = jobj.getInt("status");
                    if (status == -1) {
                        Log.e(TAG, "SyncMatchSummaryJob: start(): mSaveMatchSummaryListener: onDownloadComplete: Problem with result, status=" + status);
                        result = -1;
                    } else {
                        result = 1;
                        
                        // update result
                        mDataSource.open();
                        // Stores the match server id on the local row, with 0 as the last
                        // argument, only after the server has accepted the summary.
                        mDataSource.updateMatchSync(currentMatch.getMatchType(), mMatchId, currentMatch.getServerId(), 0);
                    }
                } catch (JSONException jse) {
                    Log.e(TAG, "SyncMatchSummaryJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return");
                    result = -2;
                }
            }
        };
        
        // post the summary to the server
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("auth_token", mAuthToken));
        nameValuePairs.add(new BasicNameValuePair("json", jobj.toString()));
        
        // Both branches post the same two fields and use the same listener; only the endpoint
        // differs by match type.
        if (mMatchType == 0) {
            DownloadJsonJob job = new DownloadJsonJob("POST", Constants.URL_POST_SAVE_MATCH_SUMMARY, nameValuePairs, mSaveMatchSummaryListener, SyncMatchSummaryJob.class.getSimpleName());
            job.start();    
        } else {
            DownloadJsonJob job = new DownloadJsonJob("POST", Constants.URL_POST_SAVE_TEST_MATCH_SUMMARY, nameValuePairs, mSaveMatchSummaryListener, SyncMatchSummaryJob.class.getSimpleName());
            job.start();
        }
        
        // Holds whatever the listener stored by the time job.start() returned, or 0 if it stored
        // nothing.
        return result;
    }
    
    /**
     * Builds one innings card: the extras by ball type, the batting team with every playing
     * player, and the bowling team with the players listed as bowlers. inningsNumber picks the
     * summary lists and the batting and bowling teams for that innings.
     */
    private JSONObject getInningsObject(int inningsNumber, Summary summary) throws JSONException {
        JSONObject inningsObject = new JSONObject();
        
        inningsObject.put("wides", summary.getExtra(BallType.BALLTYPE_WIDE, inningsNumber));
        inningsObject.put("nos", summary.getExtra(BallType.BALLTYPE_NOBALL, inningsNumber));
        inningsObject.put("byes", summary.getExtra(BallType.BALLTYPE_BYE, inningsNumber));
        inningsObject.put("legbyes", summary.getExtra(BallType.BALLTYPE_LEGBYE, inningsNumber));
        
        // Playing players of the team batting in this innings; copied into a list so that batsmen
        // can be struck off as they are written.
        long[] playingPlayerIds = mDataSource.getPlayingPlayerIds(mMatchType, mMatchId, currentMatch.getBattingTeam(inningsNumber).getId());
        List<Long> playingPlayersList = null;
        if (playingPlayerIds != null) {
            playingPlayersList = new ArrayList<Long>(playingPlayerIds.length);
            for (int i = 0; i < playingPlayerIds.length; i++) {
                playingPlayersList.add(playingPlayerIds[i]);
            }
        }
        
        JSONArray batting = new JSONArray();

        List<Player> batsmen = summary.getBatsmenList(inningsNumber);
        if (batsmen != null) {
            // Null entries are removed in place from the list the summary returned, so the loop
            // below never sees a null player.
            batsmen.removeAll(Collections.singleton(null));
            
            if (batsmen.size() > 0) {
                for (Player p : batsmen) {
                    if (playingPlayersList != null) {
                        // The Long cast makes this remove the matching id value rather than an
                        // entry at an index.
                        playingPlayersList.remove((Long)p.getId());
                    }
                    
                    JSONObject batsman = new JSONObject();
                    fillBatsmanDetails(batsman, p);
                    batting.put(batsman);
                }
            }
        }
        
        // now put all the players from playing players list that were not found in batsmen queue 
        if (playingPlayersList != null && playingPlayersList.size() > 0) {
            // What remains are playing players absent from the batting list. Each gets zeroed
            // stats and DID_NOT_BAT, so with 11 playing and 7 batsmen the card holds 7 batting
            // entries plus 4 did-not-bat entries.
            for (long pid : playingPlayersList) {
                Player p = mDataSource.getPlayerWithId(pid);
                
                // this player did not bat, so any stats he has are not for this innings
                p.resetStats();
                
                // ensure out how is did not bat
                p.setOutHow(OutHow.DID_NOT_BAT);
                
                JSONObject batsman = new JSONObject();
                fillBatsmanDetails(batsman, p);
                batting.put(batsman);
            }
        }
        
        JSONObject innings1BattingObject = new JSONObject();
        Team battingTeam = currentMatch.getBattingTeam(inningsNumber);
        innings1BattingObject.put("server_id", battingTeam.getServerId());
        innings1BattingObject.put("team_name", battingTeam.getTeamName());
        // Counts every entry written, did-not-bat players included: 11 in the example above.
        innings1BattingObject.put("size", batting.length());
        innings1BattingObject.put("players", batting);
        inningsObject.put("batting_team", innings1BattingObject);
        
        JSONArray bowling = new JSONArray();
        List<Player> bowlers = summary.getBowlersList(inningsNumber);
        if (bowlers != null) {
            // Unlike batting, no fill-in happens here: only players in the summary's bowlers list
            // appear, and size counts just them.
            bowlers.removeAll(Collections.singleton(null));
            if (bowlers.size() > 0) {
                for (Player p : bowlers) {
                    JSONObject bowler = new JSONObject();
                    fillBowlerDetails(bowler, p);
                    bowling.put(bowler);
                }
            }
        }
        
        JSONObject innings1BowlingObject = new JSONObject();
        Team bowlingTeam = currentMatch.getBowlingTeam(inningsNumber); 
        innings1BowlingObject.put("server_id", bowlingTeam.getServerId());
        innings1BowlingObject.put("team_name", bowlingTeam.getTeamName());
        innings1BowlingObject.put("size", bowling.length());
        innings1BowlingObject.put("players", bowling);
        inningsObject.put("bowling_team", innings1BowlingObject);
        
        return inningsObject;
    }
    
    /**
     * Dismissal details are sent as server ids of the bowler and up to two supporting fielders,
     * and Status uses OutHow.toServerString.
     */
    private void fillBatsmanDetails(JSONObject batsman, Player p) throws JSONException {
        batsman.put("server_id", p.getServerId());
        batsman.put("fb_id", p.getFBId());
        batsman.put("name", p.getPlayerName());
        batsman.put("email", p.getEmail());
        batsman.put("phone_number", p.getPhoneNumber());
        batsman.put("runs_taken", p.getRunsTaken());
        batsman.put("balls_faced", p.getNoOfballsFaced());
        batsman.put("dots", p.getDotBalls());
        batsman.put("fours", p.getFours());
        batsman.put("sixs", p.getSixs());
        batsman.put("SR", p.getStrikeRate());
        batsman.put("Status", OutHow.toServerString(p.getOutHow()));
        batsman.put("out_by_bowler", p.getOutBowlerServerId());
        batsman.put("out_supporter", p.getOutSupporterServerId());
        batsman.put("out_supporter_2", p.getOutSupporter2ServerId());
    }
    
    private void fillBowlerDetails(JSONObject bowler, Player p) throws JSONException {
        bowler.put("server_id", p.getServerId());
        bowler.put("fb_id", p.getFBId());
        bowler.put("name", p.getPlayerName());
        bowler.put("email", p.getEmail());
        bowler.put("phone_number", p.getPhoneNumber());
        // The remainder of ballsThrown modulo 6 gives the balls in the unfinished over: 3 overs
        // thrown with ballsThrown 22 gives 22 % 6 = 4, so "3.4".
        bowler.put("overs", p.getOversThrown() + "." + (p.getBallsThrown() % 6));
        bowler.put("dots_thrown", p.getDotsThrown());
        bowler.put("maidens", p.getMaidens());
        bowler.put("runs", p.getRunsGiven());
        bowler.put("extras", p.getExtrasGiven());
        bowler.put("wides", p.getWides());
        bowler.put("nos", p.getNos());
        bowler.put("wickets", p.getWickets());
        bowler.put("eco", p.getEconomy());
    }
}
