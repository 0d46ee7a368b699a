/*
 * Runs a SaveOverlayDataJob off the UI thread and reports the outcome to an optional listener:
 * start before the job, cancel when the task is cancelled, and done or failed afterwards. The
 * outcome is decided by whether the job's start() returned 1.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.ScoreKeeper;

public class SyncOverlayDataTask extends AsyncTask<Void, Integer, Void> {
	
	private ScoreKeeper mScoreKeeper;
	private Context mContext;
	private SyncOverlayDataListener mListener;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
	 */
	private volatile boolean mSaved;

	public interface SyncOverlayDataListener {
		void onStartSyncOverlayData();
		void onCancelSyncOverlayData();
		void onDoneSyncOverlayData();
		void onFailedSyncOverlayData();
	}
	
	public SyncOverlayDataTask(Context context, ScoreKeeper sk, SyncOverlayDataListener listener) {
		mContext = context;
		mScoreKeeper = sk;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onStartSyncOverlayData();
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelSyncOverlayData();
		}
	}

	@Override
	protected Void doInBackground(Void... inputs) {
		SaveOverlayDataJob j = new SaveOverlayDataJob(mContext, mScoreKeeper);
		int result = j.start();

		// 1 means the overlay data was saved successfully
		mSaved = (result == 1);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// With no listener the outcome is simply dropped.
		if (mListener == null) {
			return;
		}
		if (mSaved) {
			// Reported on the UI thread once the job has finished.
			mListener.onDoneSyncOverlayData();
		}
		else {
			mListener.onFailedSyncOverlayData();
		}
	}
}
