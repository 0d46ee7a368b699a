/*
 * Brings one match up to date on the server. It first makes sure the match exists there, then
 * sends any pending toss, third-batting-team, meta and officials changes, and finally pushes each
 * dirty over in turn. Each step is another job's start(), and a return of -1 or lower ends the run
 * with -1, or with -8 for the new-match step. The match is reloaded from RenrotoDataSource after
 * steps that change its stored state. A run that gets through all dirty overs ends by recording
 * the result through Utils.markMatchForSyncFail.
 */
package in.renroto.scorekeeper.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.SyncSetting;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAllOversJob {

	private static final String TAG = "renroto";
	private long mMatchId;
	private long mMatchServerId;
	private Context mContext;
	private RenrotoApplication mApplication;
	private int mMatchType;
	/**
	 * Never changed in this class, so every success path returns 1.
	 */
	int result = 1;
	
	public SyncAllOversJob(long matchId, long matchServerId, int matchType, Context context) {
		mMatchId = matchId;
		mMatchServerId = matchServerId;
		mContext = context;
		mMatchType = matchType;
	}
	
	public synchronized int start(){
		
		if( mContext instanceof Service )
			mApplication = (RenrotoApplication) ((Service)mContext).getApplication();
		else mApplication = (RenrotoApplication) ((Activity)mContext).getApplication();
		//check for Internet connectivity
		
		if( !mApplication.isNetConnected() ) {
			// Returns -1 when offline, when no local match id was given, or when no auth token is
			// stored.
			Log.e(TAG, "SyncAllOversJob: start() not connected to net. Return");
			return -1;
		}
		// check that a match id was given
		if( mMatchId == -1 ) {
			Log.e(TAG, "SyncAllOversJob: start() matchId from intent data is -1. Cannot proceed to sync. Return");
			return -1;
		}
		
		// get AuthToken for syncing...
		String authToken = mApplication.getRenrotoAuthToken();
		if( authToken == null || authToken.equals("") ) {			
			Log.e(TAG, "SyncAllOversJob: start(): authToken is null, will not proceed to sync overs in match "+mMatchId+" to server");
			return -1;
		}
		
		// Match type 0 loads an ordinary match, any other type a TestMatch, which the
		// third-batting-team step later casts to.
		RenrotoDataSource ds = new RenrotoDataSource(mContext);
		ds.open();
		Match match = null;
		if( mMatchType == 0 )
			match = ds.getMatchWithId(mMatchId);
		else 
			match = ds.getTestMatchWithId(mMatchId);
		// Mock matches are reported as synced (1) without contacting the server.
		if( match.getIsMock() == 1 ){
			Log.d(TAG, "SyncAllOversJob: start(): not syncing mock match. Return");
			return 1;
		}
		
		// before syncing, make sure match is on server so a matchserverId is present to proper attach the overs.
		int matchSyncResult = new SyncNewMatchJob(match, authToken, mContext, false).start();
		// -8 from SyncNewMatchJob is passed up unchanged, so callers can tell a team-name clash
		// apart; every other failure collapses to -1.
		if( matchSyncResult <= -1 ) {
			if( matchSyncResult == -8 )
			{
				Log.e(TAG, "SyncAllOversJob: start(): failed to sync team coz already exists with same name. Will not proceed to sync overs");
				return -8;			
			}
			Log.e(TAG, "SyncAllOversJob: start(): attempted Syncing new Match to server, but failed. Will not continue to sync overs.");
			return -1;
		}
		// Syncing new Match was successful, reload the match to get its server id
		if( mMatchType == 0 )
			match = ds.getMatchWithId(mMatchId);
		else match = ds.getTestMatchWithId(mMatchId);
		// Read from the reloaded match, since a successful SyncNewMatchJob can store a server id
		// that the earlier copy lacks.
		mMatchServerId = match.getServerId();
		if( mMatchServerId == -1L ) {
			// this fatal scenario should never arise
			Log.e(TAG, "SyncAllOversJob: start(): after syncing new match, new match server id is again -1. Cannot proceed to sync overs.");
			return -1;
		}
				
		Log.d(TAG,"SyncAllOversJob: start(): attempted syncing new match to server, result is: "+matchSyncResult+", new match server id: "+mMatchServerId+". Proceeding to sync overs.");

		if( match == null ) {
			if( mMatchType == 0 )
				match = ds.getMatchWithId(mMatchId);
			else match = ds.getTestMatchWithId(mMatchId);
		}
		mMatchServerId = match.getServerId();
		
		// before syncing overs, send tossInfo data
		if( match.getTossWonBy() != 0 && !match.isTossInfoSynced()) {
			// toss info was not synced earlier
			
			SaveTossInfoJob tossSaveJob = new SaveTossInfoJob(mMatchType, mMatchServerId, (
					match.getTossWonBy()==1?match.getTeamA():match.getTeamB()).getServerId(), match.getTossWinTeamChoseTo(), mContext);
			// tossWonBy 1 picks team A's server id and any other nonzero value picks team B's. 0
			// means no toss is recorded, and the step is skipped.
			int tossInfoSaveResult = tossSaveJob.start();
			if( tossInfoSaveResult <= -1 ) {
				Log.e(TAG, "SyncAllOversJob: start(): failed to send toss info to server, will not continue sync overs.");
				return -1;
			}
			// Reloaded so later steps see any toss-saved state written by SaveTossInfoJob.
			if( mMatchType == 0 ) {
				match = ds.getMatchWithId(mMatchId);
			} 
			else {
				match = ds.getTestMatchWithId(mMatchId);
			}
		}
		
		// before syncing overs, send Match third BattingTeamInfo
		if( mMatchType == 1 && match.getCurrentInnings() >= 3 && !((TestMatch)match).isThirdBattingTeamSynced() ) {
			// thirdBaattingTeamData not yet synced
			SaveThirdBattingTeamInfoJob thirdBattingTeamSaveJob = new SaveThirdBattingTeamInfoJob(mMatchServerId,((TestMatch)match).getRound2BattingTeam().getServerId(), mContext);
			// Runs only for type 1 matches in innings 3 or later whose third batting team is not
			// yet synced; the team sent is the round-two batting team.
			int thirdBattingTeamSaveResult = thirdBattingTeamSaveJob.start();
			if( thirdBattingTeamSaveResult <= -1 ) {
				Log.e(TAG, "SyncAllOversJob: start: failed to sync thirdBattingTeam info to server, will not continue sync overs");
				return -1;
			}			
		}

		// before syncing overs, send match meta changes
		if( match.hasMetaDataChanged() ) {
			SaveMatchMetaChangesJob matchMetaJob = new SaveMatchMetaChangesJob(mContext, authToken, match);
			// Meta and officials changes are sent after toss and third-team info and before any
			// over, and each one stops the run on failure.
			int metaJobStatus = matchMetaJob.start();
			if(metaJobStatus <= -1) {
				Log.e(TAG, "SyncAllOversJob: start(): failed to update match meta changes on server, will not continue sync overs.");
				return -1;
			}
		}

		// before syncing overs, send Match Officials Data
		if( match.hasMatchOfficialsChanged() ) {
			SyncMatchOfficialsJob matchOffJob = new SyncMatchOfficialsJob(mContext, authToken, match);
			int offJobStatus = matchOffJob.start();
			if(offJobStatus <= -1) {
				Log.e(TAG, "SyncAllOversJob: start(): failed to update Match Officials data on server, will not continue sync overs.");
				return -1;
			}
		}		
		
		// Read from the match's own preferences file, defaulting to SYNC_EVERY_OVER. Together with
		// match type and status, it decides which over ids count as dirty.
		SyncSetting syncPref = SyncSetting.fromInt(mContext.getSharedPreferences(Utils
				.getPreferenceFileName(match), Context.MODE_PRIVATE).getInt("syncSetting", SyncSetting.SYNC_EVERY_OVER.toInt()));
		long[] dirtyOversIds = ds.getDirtyOversIdsForMatch(mMatchId, match.getMatchType(), match.getMatchStatus(), syncPref);
		ds.close();
		// A null id array means there is nothing to send. It returns 1 without reaching the
		// completion marking at the end.
		if( dirtyOversIds == null ) {
			Log.d(TAG, "SyncAllOversJob: dirtyOverIds is null, return");
			return result;
		}
		Log.d(TAG, "SyncAllOversJob: no of overs to be synced: "+dirtyOversIds.length);
		for( long id : dirtyOversIds )
		{
			Log.d(TAG, "---- " + id);
		}
		
		SparseIntArray matchRules = ds.getMatchRules(match.getMatchType(), match.getId());

		// Push overs to be synced, one by one to server
		for( Long dirtyOverId : dirtyOversIds ) {
			//... sync each over to server
			SyncOverJob oversyncjob = new SyncOverJob(dirtyOverId, match, authToken, mContext, matchRules);
			// Overs go out in the order returned. The first failure ends the run and the remaining
			// overs are not attempted.
			int oversyncresult = oversyncjob.start();
			if( oversyncresult <= -1 )
			{
				Log.e(TAG,"SyncAllOversJob: failed to sync over: "+dirtyOverId+", will not try remaining." );
				
				// -9 records a sync failure with that code on the match. -11 posts the match
				// server id, innings and over index to a trigger URL through TickleURLJob. Every
				// failure then returns -1.
				if( oversyncresult == -9 )
					// mark the match as failed to sync
					Utils.markMatchForSyncFail(mContext, match, -9, false);
				else if( oversyncresult == -11 ) {
					// prepare a ticklerURL Job
					JSONObject postObj = new JSONObject();
					try {
						postObj.put("match_server_id", match.getServerId());
						postObj.put("innings", oversyncjob.getInnings());
						postObj.put("index", oversyncjob.getMatchOverIndex());
						TickleURLJob tickleJob = new TickleURLJob(Constants.URL_TRIGGER_DUPLICATE_SAVE_REQUEST_MAIL, postObj, mContext);
						tickleJob.start();
					} catch (JSONException e) {
						// A JSON error here only skips the trigger request; the method still
						// returns -1.
						Log.e(TAG,"SyncAllOversJob: SYNC_FAIL_DUPLICATE_REQUEST: JSONException when trying to trigger mail: ",e);		
					}
					
				}
				
				return -1;
			}
		}
		
		// all dirty overs synced... so mark this match's sync as complete
		Utils.markMatchForSyncFail(mContext, match, -1, true);

		return result;
	}
}
