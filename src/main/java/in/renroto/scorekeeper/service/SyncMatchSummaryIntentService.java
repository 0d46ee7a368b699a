/*
 * Runs one match summary sync on the IntentService worker thread, for the match whose id and type
 * arrive as intent extras. It checks the net connection, the match id and the auth token in turn,
 * and any failed check ends the work with only a log line. It then runs SyncMatchSummaryJob in
 * this thread and records two of its failure codes in the sync fail prefs.
 */
package in.renroto.scorekeeper.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.utils.Utils;

public class SyncMatchSummaryIntentService extends IntentService {
    private static final String TAG = "renroto";
    
    private long mMatchId = -1;
    private String mAuthToken;
    
    private RenrotoApplication mApplication;
    
    public SyncMatchSummaryIntentService() {
        super(SyncMatchSummaryIntentService.class.getSimpleName());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to 0, which SyncMatchSummaryJob treats as a limited overs match; any other
        // value loads a test match there.
        int matchType = intent.getIntExtra("matchType", 0);
        
        mApplication = (RenrotoApplication) getApplication();
        if (!mApplication.isNetConnected()) {
            Log.e(TAG, "SyncMatchSummaryIntentService: onHandleIntent(): Not connected to net. Exit.");
            return;
        }
        
        /* intent must have the match id as extras for the receiver to know what match to sync */
        mMatchId = intent.getLongExtra("matchId", -1);
        // -1 is the default passed to getLongExtra, so an intent without a "matchId" extra stops
        // here.
        if (mMatchId == -1) {
            Log.e(TAG, "SyncMatchSummaryIntentService: onHandleIntent(): mMatchId from intent data is -1. Exit.");
            return;
        }
        
        mAuthToken = mApplication.getRenrotoAuthToken();
        // An empty token is treated the same as a missing one.
        if (mAuthToken == null || mAuthToken.equals("")) {
            Log.e(TAG, "SyncMatchSummaryIntentService: onHandleIntent(): authToken is null, will not proceed to sync team to server");
            return;
        }
        
        // Passing this service matters: the job casts its context to Service to reach the
        // application.
        SyncMatchSummaryJob syncMatchSummaryJob = new SyncMatchSummaryJob(mMatchId, matchType, mAuthToken, this);
        
        int result = syncMatchSummaryJob.start();
        
        /* for these failures, remember the match in the sync fail prefs */
        if (result == -8) {
            // Only -8 and -10 are recorded, each with the loaded match and the code itself as the
            // fail reason; every other result, success included, is only logged below.
            RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);
            int failReason = result;
            Match mFailedMatch = dataSource.getMatchWithId(mMatchId);
            Utils.markMatchForSyncFail(this, mFailedMatch, failReason, false);
            
            Log.e(TAG, "SyncMatchSummaryIntentService: SyncMatchSummary failed due to SYNC_TEAM_FAIL_TEAM_WITH_NAME_EXISTS. Saved to match fail prefs");
        } else if (result == -10) {
            RenrotoDataSource dataSource = new RenrotoDataSource(this);
            int failReason = result;
            Match mFailedMatch = dataSource.getMatchWithId(mMatchId);
            Utils.markMatchForSyncFail(this, mFailedMatch, failReason, false);
            
            Log.e(TAG, "SyncMatchSummaryIntentService: SyncMatchSummary failed due to SYNC_FAIL_PLAYING_PLAYERS_INCOMPLETE. Saved to match fail prefs");
        }
        
        Log.d(TAG, "SyncMatchSummaryIntentService: onHandleIntent(): result of SyncMatchSummaryJob: " + result);
    }
}
