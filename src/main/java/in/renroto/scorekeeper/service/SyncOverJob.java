/*
 * Pushes one locally stored over of a match to the server and applies the server's reply to the
 * local database. The constructor loads the over through RenrotoDataSource and reads the match's
 * sync setting from its match-specific preferences. start then picks a create, update or delete
 * request from the over's sync flag and server id, and posts it with DownloadJsonJob. All three
 * requests share syncOverListener, which maps server errors to negative codes or passes a
 * successful reply to parseJsonAndUpdateOver, where server ids are stored, dirty flags cleared and
 * a local broadcast sent. The shared result field carries the outcome back out of start.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.OverInfo;
import in.renroto.scorekeeper.enums.SyncSetting;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOverJob {
    private static final String TAG = "renroto";
    /**
     * Read once in the constructor. It stays null when the over could not be loaded, because the
     * constructor returns before reaching that assignment.
     */
    private SyncSetting mSyncSetting;
    private RenrotoApplication mApplication;
    private String mAuthToken;
    private Match mMatch;
    /**
     * Snapshot of the over taken at construction. Its sync flag and sync flag timestamp are used
     * later, even if the database row has changed since.
     */
    private OverInfo mOverInfo;
    private Context mContext;
    /**
     * Outcome code that start returns. 1 means success or nothing to do. -1 means no network, a
     * failed precondition, or a server error with no recognised reason. -2 means a JSON problem,
     * -4 a failed request, -9 a server reason mentioning auth, and -11 one mentioning Duplicate.
     * It starts at -1, so a sync flag that matches no case leaves it there on a first call.
     */
    private int result = -1;
    private RenrotoDataSource dataSource;

    /**
     * Loads the over snapshot that every later step works from; inningsArray is handed straight to
     * getOverInfo. If the over is gone, construction still completes but mOverInfo is null, which
     * start later reports as -1.
     */
    public SyncOverJob(long overId, Match match, String authToken, Context context, SparseIntArray inningsArray) {
        this.mAuthToken = authToken;
        this.mContext = context;
        this.mMatch = match;

        // The context must be a Service or an Activity whose application is RenrotoApplication.
        // Anything else throws ClassCastException.
        if(mContext instanceof Service) {
            mApplication = (RenrotoApplication) (((Service) mContext).getApplication());
        }
        else {
            mApplication = (RenrotoApplication) (((Activity) mContext).getApplication());
        }

        // A new data source for each job; every database read and write in this class goes through
        // it.
        dataSource = new RenrotoDataSource(mContext);
        mOverInfo = dataSource.getOverInfo(mMatch.getId(), mMatch.getMatchType(), overId, inningsArray);
        if(mOverInfo == null) {
            Log.e(TAG, "SyncOverJob: construct: retrieved overInfo is null, the over was deleted. return");
            return;
        }

        /**
         * Check if sync setting of the match is sync every over or every ball.
         */
        SharedPreferences prefs = mContext.getSharedPreferences(Utils.getPreferenceFileName(mOverInfo.getMatchType(), mMatch.getId()), Context.MODE_PRIVATE); //Match-specific preference
        // Falls back to SYNC_EVERY_OVER when the match preference file has no syncSetting entry.
        // The setting decides whether empty overs are deleted and whether update requests carry
        // the sync parameter.
        mSyncSetting = SyncSetting.fromInt(prefs.getInt("syncSetting", SyncSetting.SYNC_EVERY_OVER.toInt()));
    }

    /**
     * The checks run in order: network, then a loaded over, then dirty state. A clean over returns
     * 1 without any request. Being synchronized, calls on one instance never overlap. The returned
     * code is whatever result holds once the chosen branch returns, set by the early exits here,
     * by the branch methods or by syncOverListener.
     */
    public synchronized int start() {
        Log.d(TAG, "SyncOverJob: start(): " + mOverInfo);
        if(!mApplication.isNetConnected()) {
            Log.e(TAG, "SyncOverJob: start() not connected to net. Return");
            return -1;
        }

        if(mOverInfo == null) {
            Log.e(TAG, "SyncOverJob: start() mOverInfo is null, cannot proceed");
            return -1;
        }

        if(!mOverInfo.isDirty()) {
            Log.e(TAG, "SyncOverJob: start() requested over with id=" + mOverInfo.getId() + " is not dirty, will not sync");
            return 1;
        }

        Log.d(TAG, "SyncOverJob: start: match isTossInfoSynced: " + mMatch.isTossInfoSynced());
        // Flag 1 is create, 2 is update and 3 is delete. Create and update both branch on server
        // id: an over that already has one (not -1) is sent as an update, otherwise as a new over.
        // Only the create flag first requires the match's toss info to be synced.
        switch(mOverInfo.getSyncFlag()) {
            case 1: //create
                if(!mMatch.isTossInfoSynced()) {
                    Log.d(TAG, "SyncOverJob: start: SYNC_FLAG_CREATE or UPDATE: toss info is not saved, will have to sync toss first and try again. Aborting");
                    return -1;
                }

                if(mOverInfo.getServerId() != -1) {
                    startSyncUpdateOver();
                }
                else {
                    startSyncNewOver();
                }
                break;
            case 2: //update
                if(mOverInfo.getServerId() != -1) {
                    startSyncUpdateOver();
                }
                else {
                    startSyncNewOver();
                }
                break;
            case 3: //delete
                if(mOverInfo.getServerId() != -1) {
                    startSyncDeleteOver();
                }
                else {
                    // An over that never received a server id has nothing to remove remotely, so
                    // only the local row is deleted and the job succeeds without a request.
                    deleteOverInDb();
                    result = 1;
                }
                break;
            default:
                Log.w(TAG, "SyncOverJob: start(): called with invalid sync flag: " + mOverInfo.getSyncFlag());
                break;
        }

        return result;
    }

    /**
     * Posts the whole over as JSON with the auth token. The reply reaches syncOverListener, whose
     * parse step stores the server id returned for the new over.
     */
    private void startSyncNewOver() {
        if(mOverInfo.getNoOfBalls() == 0) {
            Log.e(TAG, "SyncOverJob: startSyncNewOver: no of balls in over is 0, not syncing");
            if (mSyncSetting != SyncSetting.SYNC_EVERY_BALL) {
                //Since over will not be synced or a server ID will not be received against it, it
                //should be deleted. If we don't, it'll stay in db and keep being retrieved at each
                //call to sync match
                //Do not do it if there may be next balls coming for the over (i.e. sync setting is sync every ball
                Log.d(TAG, "---- deleting over: " + mOverInfo.getId());
                dataSource.delete((mOverInfo.getMatchType() == 0 ? "overs" : "test_overs"), "_id=" + mOverInfo.getId());
            }
            // An empty over always ends with result 1 so the caller treats it as handled, whether
            // or not the row was deleted.
            result = 1;
            return;
        }

        JSONObject json = getOverJsonObject();

        List<NameValuePair> keyValuePairs = new ArrayList<>(2);
        BasicNameValuePair basicNameValuePairAuthToken = new BasicNameValuePair("auth_token", mAuthToken);
        BasicNameValuePair basicNameValuePairMatchId = new BasicNameValuePair("json", json.toString());
        keyValuePairs.add(basicNameValuePairAuthToken);
        keyValuePairs.add(basicNameValuePairMatchId);

        Log.d(TAG, "SyncOverJob: start(): sending json object: " + json.toString());
        // Match type 0 uses the overs table and the regular endpoints; any other type uses
        // test_overs and the test endpoints. The same split is used throughout this class.
        if(mOverInfo.getMatchType() == 0) {
            new DownloadJsonJob("POST", Constants.URL_POST_SAVE_OVER, keyValuePairs, syncOverListener, SyncOverJob.class.getSimpleName()).start();
        }
        else {
            new DownloadJsonJob("POST", Constants.URL_POST_SAVE_TEST_OVER, keyValuePairs, syncOverListener, SyncOverJob.class.getSimpleName()).start();
        }
    }

    /**
     * Applies the same empty-over rule as creation, then posts the over's JSON to the update
     * endpoint with the over's server id.
     */
    private void startSyncUpdateOver() {
        if(mOverInfo.getNoOfBalls() == 0) {
            Log.e(TAG, "SyncOverJob: startSyncUpdateOver: no of balls in over is 0, not syncing");
            if (mSyncSetting != SyncSetting.SYNC_EVERY_BALL) {
                //Since over will not be synced or a server ID will not be received against it, it
                //should be deleted. If we don't, it'll stay in db and keep being retrieved at each
                //call to sync match
                //Do not do it if there may be next balls coming for the over (i.e. sync setting is sync every ball
                Log.d(TAG, "---- deleting over: " + mOverInfo.getId());
                dataSource.delete((mOverInfo.getMatchType() == 0 ? "overs" : "test_overs"), "_id=" + mOverInfo.getId());
            }
            result = 1;
            return;
        }

        // A complete over with no dirty balls has nothing new to send. An incomplete over is still
        // posted even with zero dirty balls.
        if(mOverInfo.getIsComplete() && mOverInfo.getNoOfDirtyBalls() == 0) {
            Log.e(TAG, "SyncOverJob: startSyncUpdateOver: over is complete and no of DIRTY balls in over is 0, not syncing");
            result = 1;
            return;
        }

        JSONObject json = getOverJsonObject();
        List<NameValuePair> keyValuePairs = new ArrayList<>(2);
        BasicNameValuePair basicNameValuePairAuthToken = new BasicNameValuePair("auth_token", mAuthToken);
        BasicNameValuePair basicNameValuePairServerId = new BasicNameValuePair("server_id", "" + mOverInfo.getServerId());
        // Built up front, but added to the request only under the condition below.
        BasicNameValuePair basicNameValuePairSyncSetting = new BasicNameValuePair("sync", "" + SyncSetting.SYNC_EVERY_BALL.toInt());
        BasicNameValuePair basicNameValuePairJson = new BasicNameValuePair("json", json.toString());

        keyValuePairs.add(basicNameValuePairAuthToken);
        keyValuePairs.add(basicNameValuePairServerId);

        //Send the sync setting as sync every ball only when just some of the balls of the over are dirty
        //and the match syncs every ball
        if(mOverInfo.getNoOfDirtyBalls() != mOverInfo.getNoOfBalls()
                && mSyncSetting == SyncSetting.SYNC_EVERY_BALL) {
            keyValuePairs.add(basicNameValuePairSyncSetting);
        }

        keyValuePairs.add(basicNameValuePairJson);

        Log.d(TAG, "SyncOverJob: start(): update: sending json object: " + json.toString());
        if(mOverInfo.getMatchType() == 0) {
            new DownloadJsonJob("POST", Constants.URL_POST_UPDATE_OVER, keyValuePairs, syncOverListener, SyncOverJob.class.getSimpleName()).start();
        }
        else {
            new DownloadJsonJob("POST", Constants.URL_POST_UPDATE_TEST_OVER, keyValuePairs, syncOverListener, SyncOverJob.class.getSimpleName()).start();
        }
    }

    /**
     * Sends only ids, not the over's JSON: the match's server id, the over's server id and the
     * auth token. Also reached from parseJsonAndUpdateOver when a just-created over no longer
     * exists locally.
     */
    private void startSyncDeleteOver() {
        List<NameValuePair> keyValuePairs = new ArrayList<>(2);
        BasicNameValuePair basicNameValuePairAuthToken = new BasicNameValuePair("auth_token", mAuthToken);

        BasicNameValuePair basicNameValuePairMatchServerId = new BasicNameValuePair("match_server_id", "" + mOverInfo.getMatchServerId());
        BasicNameValuePair basicNameValuePairServerId = new BasicNameValuePair("server_id", "" + mOverInfo.getServerId());
        keyValuePairs.add(basicNameValuePairAuthToken);
        keyValuePairs.add(basicNameValuePairMatchServerId);
        keyValuePairs.add(basicNameValuePairServerId);

        Log.d(TAG, "SyncOverJob: start(): delete: request delete over serverId: " + mOverInfo.getServerId());
        if(mOverInfo.getMatchType() == 0) {
            new DownloadJsonJob("POST", Constants.URL_POST_DELETE_OVER, keyValuePairs, syncOverListener, SyncOverJob.class.getSimpleName()).start();
        }
        else {
            new DownloadJsonJob("POST", Constants.URL_POST_DELETE_TEST_OVER, keyValuePairs, syncOverListener, SyncOverJob.class.getSimpleName()).start();
        }
    }

    private DownloadJsonJob.DownloadListenerInterface syncOverListener = new DownloadJsonJob.DownloadListenerInterface() {
        @Override
        public void onError(Exception ex) {
            Log.e(TAG, "SyncOverJob: start(): syncOverListener: exception: ", ex);
            ex.printStackTrace();
            // -4 marks a failed request, which keeps it distinct from -1, used for a reply whose
            // status is -1.
            result = -4;
        }

        @Override
        public void onDownloadComplete(JSONObject json) {
            int status;
            try {
                // A missing or non-integer status throws JSONException and yields -2. Only -1
                // counts as failure; any other status goes on to parsing.
                status = json.getInt("status");
                if(status == -1) { //error
                    Log.e(TAG, "SyncOverJob: start(): syncOverListener: onDownloadComplete: Problem with result, status=" + status);
                    String reason = json.optString("reason", "");
                    if(!TextUtils.isEmpty(reason)) {
                        // Reasons are matched by case-sensitive substring, auth before Duplicate.
                        // An empty or unrecognised reason falls through to -1.
                        if(reason.contains("auth")) {
                            //Logged out
                            //Return error code
                            result = -9;
                            return;
                        }
                        else if(reason.contains("Duplicate")) {
                            result = -11;
                            return;
                        }
                    }
                    result = -1;
                    return;
                }
                parseJsonAndUpdateOver(json);
            } catch (JSONException e) {
                Log.e(TAG, "SyncOverJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", e);
                result = -2;
            }
        }
    };

    /**
     * Builds the payload for both create and update. On a JSONException, filling stops at the
     * failing key, result is set to -2, and the object built so far is returned.
     */
    private JSONObject getOverJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("match_server_id", mOverInfo.getMatchServerId());
            json.put("match_data", getMatchDataJsonObject());
            json.put("innings", mOverInfo.getInningsNumber());
            json.put("bowlingTeam_id", mOverInfo.getBowlingTeamServerId());
            json.put("battingTeam_id", mOverInfo.getBattingTeamServerId());
            json.put("isMulti", mOverInfo.getIsMultiBowler() ? 1 : 0);
            // A multi-bowler over sends its bowler server ids as an array; for example, ids 12 and
            // 40 become [12,40]. If that array is null or empty, the key is omitted entirely. A
            // single-bowler over sends one id.
            if(mOverInfo.getIsMultiBowler()) {
                long[] bowlerServerIds;
                bowlerServerIds = mOverInfo.getBowlerServerIds();
                if(bowlerServerIds != null && bowlerServerIds.length > 0) {
                    List<Long> bowlerServerIdList = new ArrayList<>(bowlerServerIds.length);
                    for (int i = 0; i < bowlerServerIds.length; i++) {
                        bowlerServerIdList.add(bowlerServerIds[i]);
                    }

                    json.put("bowler_server_id", new JSONArray(bowlerServerIdList));
                }
            }
            else {
                json.put("bowler_server_id", mOverInfo.getBowlerServerId());
            }
            json.put("balls", mOverInfo.getBallsJsonArray());
            json.put("size", mOverInfo.getNoOfBalls());
            json.put("runs", mOverInfo.getRuns());
            json.put("bowler_runs", mOverInfo.getBowlerRuns());
            json.put("extras", mOverInfo.getExtras());
            json.put("wides", mOverInfo.getWides());
            json.put("nos", mOverInfo.getNos());
            json.put("dots", mOverInfo.getDotsThrown());
            json.put("wickets", mOverInfo.getBowlerWickets());
            json.put("other_wickets", mOverInfo.getOthersWickets());
            // The complete key carries the valid-ball count, not a boolean. The over's
            // completeness itself is not sent.
            json.put("complete", mOverInfo.getValidBalls());
            json.put("maiden", mOverInfo.isMaiden() ? 1 : 0);
            json.put("index", mOverInfo.getMatchOverIndex());
        } catch (JSONException e) {
            Log.d(TAG, "SyncOverJob: JSONException when creating post object: ", e);
            e.printStackTrace();
            result = -2;
        }

        return json;
    }

    /**
     * Applies a successful reply according to the sync flag in the snapshot. Create and update
     * store ids and mark the over and its balls synced; delete removes the local row. Both paths
     * end with result 1 unless they return early.
     */
    private void parseJsonAndUpdateOver(JSONObject json) {
        if((mOverInfo.getSyncFlag() == 1
                || mOverInfo.getSyncFlag() == 2)) {
            try {
                // Read for updates too, so any create or update reply without server_id ends in
                // -2.
                long serverId = json.getLong("server_id");
                //Store the received server ID for a newly created over
                if(mOverInfo.getServerId() == -1) {
                    long rows = dataSource.updateOverServerId(mOverInfo.getMatchType(), mOverInfo.getId(), serverId);
                    if(rows < 1) { //the over no longer exists locally, so delete it on the server too
                        Log.d(TAG, "SYNCOVERJOB: SYNC_FLAG_CREATE: NO SUCH OVER IN LOCAL: (" + mOverInfo.getId() + ") DELETE ON SERVER!!");
                        // Set before the call because startSyncDeleteOver sends getServerId as
                        // server_id.
                        mOverInfo.setServerId(serverId);
                        startSyncDeleteOver();
                        return;
                    }
                }

                /*
                Mark the over as synced only if its sync flag timestamp in db is not newer than the one
                retrieved for this sync, i.e. the over was not changed again meanwhile.
                 */
                JSONObject ballServerIdJson = json.getJSONObject("ball_server_ids");
                // ball_server_ids has already been required above, so a reply missing it fails
                // with -2 before any dirty flag is cleared. The snapshot's timestamp was read at
                // construction; if the row was flagged again since, its stored timestamp is larger
                // and the over stays dirty. For example, snapshot 1000 against stored 1000 clears
                // the flag, while stored 1200 keeps it.
                long overSyncFlagTimestamp = dataSource.getOverSyncFlagTimestamp(mOverInfo.getMatchType(), mOverInfo.getId());
                if(mOverInfo.getSyncFlagTimestamp() >= overSyncFlagTimestamp) {
                    dataSource.markSyncDirty(mOverInfo.getMatchType() == 0 ? "overs" : "test_overs", mOverInfo.getId(), 0);
                }

                //update the balls in sqlite with the new server IDs
                Map<Long, Long> ballIdMap = new HashMap<>(); //local id, server id
                // Keys are local ball ids as strings, and values are their server ids. A reply of
                // {"17": 905} maps local ball 17 to server ball 905; an empty object gives an
                // empty map.
                Iterator<String> keys = ballServerIdJson.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    long ballId = ballServerIdJson.getLong(key); //ball id is the server id sent by json
                    ballIdMap.put(Long.parseLong(key), ballId);
                }

                // Ball ids are written even when the over itself stayed dirty above.
                dataSource.updateBallsSynced(mOverInfo.getMatchType(), mOverInfo.getId(), ballIdMap);

                //Broadcast over sync
                Intent intent= new Intent();
                // Receivers registered with LocalBroadcastManager for action.overSynced get the
                // match id, innings number, local over id and a syncFlag of 0.
                intent.setAction("action.overSynced");
                intent.putExtra("matchId", mMatch.getId());
                intent.putExtra("inningsNumber", mOverInfo.getInningsNumber());
                intent.putExtra("overId", mOverInfo.getId());
                intent.putExtra("syncFlag", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            catch(JSONException jsonEx) {
                // Parse failures here are logged and reported as malformed JSON.
                Log.e(TAG, "SyncOverJob: parseJsonAndUpdateOver: JSONException getting over serverId: ", jsonEx);
                result = -2;
                return;
            }
        }
        else if(mOverInfo.getSyncFlag() == 3) {
            // A successful delete reply is not read beyond its status; the local row is simply
            // removed.
            deleteOverInDb();
        }

        result = 1;
    }

    /**
     * A toss winner of 1 maps to team A's server id, and any other value to team B's. A choice of
     * 1 sends bat, and any other value sends bowl. On a JSONException, result is set to -2 and the
     * fields filled so far are returned.
     */
    private JSONObject getMatchDataJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("toss_won_by_team_id", (mMatch.getTossWonBy() == 1 ? mMatch.getTeamA().getServerId() : mMatch.getTeamB().getServerId()));
            json.put("elected_to", (mMatch.getTossWinTeamChoseTo() == 1 ? "bat" : "bowl"));
            json.put("tournament_id", mMatch.getTournamentServerId());
            json.put("tour_round", mMatch.getTournamentRound());
        } catch (JSONException e) {
            Log.d(TAG, "SyncOverJob: JSONException when creating post object: ", e);
            e.printStackTrace();
            result = -2;
        }

        return json;
    }

    /**
     * Used both for a delete-flagged over that never reached the server and after the server
     * confirms a delete.
     */
    private void deleteOverInDb() {
        //Delete by local id: an over that never reached the server has server id -1, like every other unsynced over
        dataSource.delete((mOverInfo.getMatchType() == 0 ? "overs" : "test_overs"), "_id=" + mOverInfo.getId());
    }

    /**
     * This getter and the next read the loaded snapshot, so they depend on the constructor having
     * found the over.
     */
    public int getInnings() {
        return mOverInfo.getInningsNumber();
    }

    public int getMatchOverIndex() {
        return mOverInfo.getMatchOverIndex();
    }
}
