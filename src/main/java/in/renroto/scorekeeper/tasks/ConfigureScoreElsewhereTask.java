/*
 * Assigns a second scorer to a match on the server, or revokes it, as a background AsyncTask, and
 * reports the outcome to a listener. A null scorer selects revoke. Otherwise the task first pushes
 * the match's unsynced overs, then stores the player locally and on the server if needed. Both
 * paths end in a POST whose JSON reply updates the local match. Each step's outcome is sent as one
 * progress code through publishProgress, and onProgressUpdate maps it to the listener's done or
 * failed callback.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.service.SyncAllOversJob;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureScoreElsewhereTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * Values for mType. Assign is the default; the constructor switches to revoke only when it
	 * receives a null scorer.
	 */
	private static final int TYPE_ASSIGN_SECONDARY_PLAYER = 2;
	private static final int TYPE_REVOKE_SECONDARY_PLAYER = 1;
	
	public static final String TAG = "renroto";
	
	/**
	 * Progress codes: 1 means success, and each negative code marks the step that stopped the
	 * task. The negative code is passed unchanged to onFailedConfigureSecondaryScorer.
	 */
	public static final int PROGRESS_SUCCESS = 1;
	public static final int PROGRESS_FAILED_TEAM_WITH_NAME_EXISTS = -1;
	public static final int PROGRESS_FAILED_SYNC_OVERS_FAILED = -2;
	public static final int PROGRESS_FAILED_SYNC_PLAYER_FAILED = -3;
	public static final int PROGRESS_FAILED_EXCEPTION = -4;
	public static final int PROGRESS_FAILED_REJECTED = -5;
	public static final int PROGRESS_FAILED_NEW_PLAYER_EXISTS = -6;
	
	
	private Context mContext;
	private Match mMatch;
	private Player mSecondaryScorer;
	private int mType = 2; // default;
	private ConfigureSecondaryScorerListener mListener;
	private RenrotoApplication mApplication;
	private String mAuthToken;
	private String mPassword;
	private RenrotoDataSource mDataSource;
	/**
	 * Decides only whether a SavePlayerJob result of 2 stops the task.
	 */
	private boolean newlyCreatedPlayer;
	
	public ConfigureScoreElsewhereTask(Context mContext, Match match, Player mSecondaryScorer, boolean newlyCreated, String password, ConfigureSecondaryScorerListener mListener) {
		this.mContext = mContext;
		// The context must be an Activity, otherwise this cast throws ClassCastException; the auth
		// token is read once here and reused for every request.
		this.mApplication = (RenrotoApplication)((Activity)mContext).getApplication();
		this.mAuthToken = mApplication.getRenrotoAuthToken();
		this.mMatch = match;
		this.mSecondaryScorer = mSecondaryScorer;
		this.mPassword = password;
		this.newlyCreatedPlayer = newlyCreated;
		if (mSecondaryScorer == null) mType = TYPE_REVOKE_SECONDARY_PLAYER;
		this.mListener = mListener;
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) mListener.onCancelledConfigureSecondaryScorer();
	}
	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.onStartConfigureSecondaryScorer();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		if (mType == TYPE_ASSIGN_SECONDARY_PLAYER) {
			Log.d(TAG, "ConfigureScoreElsewhereTask: mType = TYPE_ASSIGN_SECONDARY_PLAYER");
			// A dirty flag of 1 makes the match's overs go to the server first; any negative sync
			// result ends the task before the scorer request is sent.
			if (mMatch.getSyncDirty() == 1) { // need to sync all overs data to server first
				int result = new SyncAllOversJob(mMatch.getId(), -1, mMatch.getMatchType(), mContext).start();
				
				if (result <= -1) {
					// Only -8 gets its own code (-1); every other negative sync result is reported
					// as PROGRESS_FAILED_SYNC_OVERS_FAILED (-2).
					if (result == -8) { // a team with the same name already exists
						Log.e(TAG, "ConfigureScoreElsewhereTask: start(): syncAllOversJob failed due existing team with same name. Will not continue");
						publishProgress(PROGRESS_FAILED_TEAM_WITH_NAME_EXISTS);
						return null;
					}
					Log.e(TAG, "ConfigureScoreElsewhereTask: start(): attempting syncing match and overs in match " 
								+ mMatch.getId() + "(server: " + mMatch.getServerId() + ", , but failed, " + "result: " + result + ". Will not proceed to sync match summary.");
					publishProgress(PROGRESS_FAILED_SYNC_OVERS_FAILED);
					return null;
				}
			}
			// An id of -1 means the player has no local row yet, so it is inserted and given the
			// row id returned by addPlayer.
			if (mSecondaryScorer.getId() == -1) {
				if (mDataSource == null) mDataSource = new RenrotoDataSource(mContext);
				long newPlayerId = mDataSource.addPlayer(mSecondaryScorer);
				mSecondaryScorer.setId(newPlayerId);
			}
			// A server id of -1 means the player is not on the server yet, so the password is sent
			// along to create it there.
			if (mSecondaryScorer.getServerId() == -1) {
				int result = new SavePlayerJob(mContext, mAuthToken, mSecondaryScorer, mPassword).start();
				if (result <= -1) {
					Log.e(TAG, "ConfigureScoreElseWhereTask: start(): failed to save secondary scorer to server, will not continue to try scoreElseWhere further");
					publishProgress(PROGRESS_FAILED_SYNC_PLAYER_FAILED);
					return null;
				} else if (result == 2 && newlyCreatedPlayer) {
					Log.e(TAG, "ConfigureScoreElseWhereTask: start(): newlyCreatedPlayer is already existing, proceed only after warning user.");
					publishProgress(PROGRESS_FAILED_NEW_PLAYER_EXISTS);
					return null;
				}
			}
		} else { // TYPE_REVOKE_SECONDARY_PLAYER
			Log.d(TAG, "ConfigureScoreElsewhereTask: mType = TYPE_REVOKE_SECONDARY_PLAYER, deleting all overs and balls of this match");
		}
		// Both the assign and revoke paths reach this request; revoke skips every sync step above.
		saveSecondaryScorer();
		return null;
	}
	
	/**
	 * Posts the match and player server ids; the listener turns the JSON status into a progress
	 * code and, on success, updates the match row locally.
	 */
	private void saveSecondaryScorer() {
		DownloadJsonJob.DownloadListenerInterface saveSecondaryScorerListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "ConfigureScoreElsewhereTask: saveSecondaryScorerListener: exception: ", e);
				publishProgress(PROGRESS_FAILED_EXCEPTION);
			}

			@Override
			public void onDownloadComplete(JSONObject json) {
				// optString with a default keeps this log line from throwing when status is
				// missing; the real read below uses getInt.
				Log.d(TAG, "ConfigureScoreElsewhereTask: saveSecondaryScorerListener: onDownloadComplete(): " + json.optString("status", "invalid"));
				try {
					int result = json.getInt("status");
					// Only a status of exactly -1 counts as rejection; any other integer status is
					// treated as success.
					if (result == -1) { // rejected by server, so print error and return
						Log.e(TAG, "ConfigureScoreElsewhereTask: saveSecondaryScorerListener: onDownloadComplete: Problem with result, status=" + result);
						publishProgress(PROGRESS_FAILED_REJECTED);
						return;
					}
					
					// succeeded, so update the match locally
					
					if (mType == TYPE_REVOKE_SECONDARY_PLAYER) mMatch.setSecondaryScorerServerId(-1);
					else mMatch.setSecondaryScorerServerId(mSecondaryScorer.getServerId());
					// After success the match is marked as not started locally and saved, and the
					// application's matchListDownloaded flag is cleared.
					mMatch.setIsStartedLocally(false);
					RenrotoDataSource mDataSource = new RenrotoDataSource(mContext);
					mDataSource.updateMatchProgress(mMatch);
					mApplication.matchListDownloaded = false;
					
					publishProgress(PROGRESS_SUCCESS);
				} catch (JSONException je) {
					Log.e(TAG, "ConfigureScoreElsewhereTask: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", je);
					publishProgress(PROGRESS_FAILED_EXCEPTION);
					return;
				}
			}
			
		};

		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		urlParams.add(new BasicNameValuePair("auth_token", this.mAuthToken));
		urlParams.add(new BasicNameValuePair("match_server_id", ""+this.mMatch.getServerId()));
		// On revoke mSecondaryScorer is null, so -1 is sent as the player server id.
		urlParams.add(new BasicNameValuePair("player_server_id", ""+(mSecondaryScorer != null? mSecondaryScorer.getServerId() : -1)));
		
		new DownloadJsonJob("POST", Constants.URL_SAVE_SECONDARY_SCORER, urlParams, saveSecondaryScorerListener, ConfigureScoreElsewhereTask.class.getSimpleName()).start();
	}
	
	@Override
	protected void onProgressUpdate(Integer... result) {
		// Runs on the UI thread; any value outside 1 and -1..-6 is ignored without a callback.
		switch (result[0]) {
			case 1 :
				if (mListener != null) mListener.onDoneConfigureSecondaryScorer();
				break;
			case -1 :
			case -2 :
			case -3 :
			case -4 :
			case -5 :			
			case -6 :
				if (mListener != null) mListener.onFailedConfigureSecondaryScorer(result[0]);
				break;
		}
	}
	
	
	/**
	 * onFailedConfigureSecondaryScorer receives one of the negative PROGRESS_FAILED_* codes.
	 */
	public interface ConfigureSecondaryScorerListener {
		void onStartConfigureSecondaryScorer();
		void onCancelledConfigureSecondaryScorer();
		void onDoneConfigureSecondaryScorer();
		void onFailedConfigureSecondaryScorer(int result);
	}
}
