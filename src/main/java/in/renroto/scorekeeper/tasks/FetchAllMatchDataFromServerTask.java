/*
 * Re-downloads a match's scoring data in the background. It wipes the local overs and balls of the
 * match, runs FetchAllMatchDataFromServerJob, and hands the job's computed state to a listener on
 * the UI thread, or reports failure.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Match;

public class FetchAllMatchDataFromServerTask extends AsyncTask<Void, Integer, Void> {
	
	private static final String TAG = "renroto";

	private static final int PROGRESS_SUCCESS = 1;
	private static final int PROGRESS_FAILED = 2;
	private Context mContext;
	private Match mMatch;
	private FetchAllMatchDataFromServerListener mListener;
	
	/**
	 * Created in doInBackground before any progress is published, so onProgressUpdate can read its
	 * public fields.
	 */
	private FetchAllMatchDataFromServerJob mJob;
	public FetchAllMatchDataFromServerTask(Context context, Match match, FetchAllMatchDataFromServerListener listener) {
		this.mContext = context;
		this.mMatch = match;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.onStartFetchAllMatchDataFromServer();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... result) {
		switch (result[0]) {
		case PROGRESS_SUCCESS:
			// Passes on the state the job derived from the last ball of the last over.
			if (mListener != null) mListener.onDoneFetchAllMatchDataFromServer(mJob.batsman1Id, mJob.batsman2Id,mJob.bowlerId, mJob.outBatsmanId,mJob.outSupporterId,mJob.outSupporter2Id, mJob.outHowInt, mJob.curOverId, mJob.runsInOver);
			break;
		case PROGRESS_FAILED:
			if (mListener != null) mListener.onFailFetchAllMatchDataFromServer();
			break;
		}
		super.onProgressUpdate(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		RenrotoDataSource mDataSource = new RenrotoDataSource(this.mContext);
		// delete all overs and balls of this match
		mDataSource.delete(mMatch.getMatchType() == 0? "overs":"test_overs", "match_id="+mMatch.getId());
		mDataSource.delete(mMatch.getMatchType() == 0? "balls":"test_balls", "match_id="+mMatch.getId());
		
		// now download all data
		mJob = new FetchAllMatchDataFromServerJob(mContext, mMatch);
		int result = mJob.start();
		// Every negative job code (-2, -4 or -7) becomes the single PROGRESS_FAILED value, so the
		// listener is not told which step failed.
		if (result  <= -1) {
			Log.d(TAG,"FetchAllMatchDataFromServerTask: result is "+result);
			publishProgress(PROGRESS_FAILED);
		} else publishProgress(PROGRESS_SUCCESS);
		return null;
	}
	
	@Override
	protected void onCancelled() {
		if (mListener != null) mListener.onCancelledFetchAllMatchDataFromServer();
		super.onCancelled();
	}
	
	public interface FetchAllMatchDataFromServerListener{
		void onStartFetchAllMatchDataFromServer();
		void onCancelledFetchAllMatchDataFromServer();
		// returned to caller activity to be able to display info of this match accurately
		// when we complete all match data sync from server
		void onDoneFetchAllMatchDataFromServer(long batsman1Id, long batsman2Id, long bowlerId, long outBatsmanId, long outSupporterId, long outSupporter2Id, int outHowInt, long curOverId, int runsInOver);
		void onFailFetchAllMatchDataFromServer();
	}
}
