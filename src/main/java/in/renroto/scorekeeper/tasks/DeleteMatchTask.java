/*
 * Deletes a match in the background through DeleteMatchJob and reports success or failure to a
 * listener on the UI thread by way of publishProgress.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.service.DeleteMatchJob;

public class DeleteMatchTask extends AsyncTask<Void, Integer, Void> {
	private static final String TAG="renroto";
	private static final int PROGRESS_SUCCESS = 1;
	private static final int PROGRESS_FAILED = 2;
	private Context mContext;
	private Match mMatch;
	/**
	 * Passed unchanged to DeleteMatchJob.
	 */
	private int mDeleteType;
	private DeleteMatchDataListener mListener;
	
	public DeleteMatchTask(Context mContext, Match match, int deleteType, DeleteMatchDataListener mListener){
		this.mContext = mContext;
		this.mMatch = match;
		this.mDeleteType = deleteType;
		this.mListener = mListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... result) {
		switch(result[0]){
		case PROGRESS_SUCCESS:
			if (mListener!= null) mListener.onSuccessDeleteMatch(mMatch);
			break;
		case PROGRESS_FAILED:
			if (mListener != null) mListener.onFailDeleteMatch();
			break;
		}
		super.onProgressUpdate(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		int result = new DeleteMatchJob(mContext, mMatch, mDeleteType).start();

		// Any negative job result counts as failure; zero or positive counts as success, which
		// returns the same Match to the listener.
		if (result <= -1) {
			Log.d(TAG,"DeleteMatchTask: result is "+result);
			publishProgress(PROGRESS_FAILED);
		} else publishProgress(PROGRESS_SUCCESS);	
		
		return null;
	}
	
	public interface DeleteMatchDataListener{
		public void onSuccessDeleteMatch(Match match);
		public void onFailDeleteMatch();
	}
}
