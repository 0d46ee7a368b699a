/*
 * Reads the partnerships of one innings of a match from the local database in the background and
 * passes the list to an optional listener on the UI thread.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Partnership;

import java.util.List;

public class FetchPartnershipsTask extends AsyncTask<Void, Integer, Void> {

	public interface FetchPartnershipsListener {
		public void onStartLoadPartnerships();
		public void onCancelledLoadPartnerships();
		public void onDoneLoadPartnerships(List<Partnership> pnsps);
	}

	private Context mContext;
	private Match mCurrentMatch;
	private FetchPartnershipsListener mListner;
	/**
	 * Written in doInBackground and read only in onPostExecute, which AsyncTask runs after the
	 * background step has finished.
	 */
	private List<Partnership> partnerships;
	private int mInnings;

	/**
	 * innings selects which innings' partnerships are loaded, and the match object is handed whole
	 * to the data source.
	 */
	public FetchPartnershipsTask(Context context, Match match, int innings, FetchPartnershipsListener listener) {
		this.mContext = context;
		this.mCurrentMatch = match;
		this.mListner = listener;
		this.mInnings = innings;
	}

	@Override
	protected void onPreExecute() {
		if (mListner != null)
			mListner.onStartLoadPartnerships();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		// A cancelled task reports only through this callback, because AsyncTask skips
		// onPostExecute for a cancelled task, so onDoneLoadPartnerships is not called then.
		if (mListner != null)
			mListner.onCancelledLoadPartnerships();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// fetch the partnerships of this innings from the database
		RenrotoDataSource mDataSource = new RenrotoDataSource(mContext);
		partnerships = mDataSource.getPartnerships(mCurrentMatch, mInnings);

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		// return results back
		if (mListner != null)
			mListner.onDoneLoadPartnerships(partnerships);

		super.onPostExecute(result);
	}

}
