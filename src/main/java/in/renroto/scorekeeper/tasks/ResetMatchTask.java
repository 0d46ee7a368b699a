/*
 * Rewinds a match to a given ball of an innings on a background thread through
 * RenrotoDataSource.resetMatchToBall, and brackets the work with ResetMatchListener calls on the
 * UI thread. onStartResetMatch is called before the work starts. onDoneResetMatch follows on
 * success, and onCancelledResetMatch replaces it when the task is cancelled.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;

public class ResetMatchTask extends AsyncTask<Void, Integer, Void>{

	private Context mContext;
	private Match mCurrentMatch;
	private int mInnings;
	private Ball mBall;
	
	public interface ResetMatchListener {
		public void onStartResetMatch();
		
		public void onDoneResetMatch();
		
		public void onCancelledResetMatch();
	}
	
	private ResetMatchListener mListner;

	public ResetMatchTask(Context context, Match currentMatch, int innings, Ball ball, ResetMatchListener listener) {
		mContext = context;
		mCurrentMatch = currentMatch;
		mBall = ball;
		mInnings = innings;
		mListner = listener;
	}
	
	@Override
	protected void onPreExecute() {
		if (mListner != null ) {
			mListner.onStartResetMatch();
		}
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled() {
		if (mListner != null ) {
			mListner.onCancelledResetMatch();
		}
		super.onCancelled();
	}


	@Override
	protected Void doInBackground(Void... params) {
		// A fresh data source is built on the worker thread for each run; the final true is passed
		// through to resetMatchToBall unchanged.
		RenrotoDataSource datasource = new RenrotoDataSource(mContext);
		datasource.resetMatchToBall(mCurrentMatch, mInnings, mBall, true);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (mListner != null ) {
			mListner.onDoneResetMatch();
		}
		super.onPostExecute(result);
	}

}
