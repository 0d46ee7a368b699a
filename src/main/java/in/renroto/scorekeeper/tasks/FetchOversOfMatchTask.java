/*
 * Loads the stored overs of one match from the local database in the background, innings by
 * innings, and hands all four lists to a listener once done. Innings 3 and 4 are read only for
 * match type 1, so for other types those two lists arrive as null.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Over;

import java.util.List;

public class FetchOversOfMatchTask extends AsyncTask<Void, Void, Void> {

	public interface FetchOversOfMatchTaskListener {
		public void onStartFetchRunGraphData();
		public void onCancelledFetchRunGraphData();
		public void onDoneFetchRunGraphData(List<Over> innings1Overs, List<Over> innings2Overs, 
				List<Over> innings3Overs, List<Over> innings4Overs);
	}
	
	private Context mContext;
	private FetchOversOfMatchTaskListener mListener;
	private long mMatchId;
	private int mMatchType;

	private List<Over> mInnings1Overs, mInnings2Overs, mInnings3Overs, mInnings4Overs;
	
	public FetchOversOfMatchTask(Context context, int matchType, long matchId, FetchOversOfMatchTaskListener listener) {
		this.mContext = context;
		this.mMatchId = matchId;
		this.mMatchType = matchType;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// The listener is used without a null check here and in the other callbacks, so one must
		// always be given.
		mListener.onStartFetchRunGraphData();
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled() {
		mListener.onCancelledFetchRunGraphData();
		super.onCancelled();
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
		dataSource.open();

		// Each innings is queried separately by its number, from 1 to 4.
		mInnings1Overs = dataSource.getOversOfMatch(mMatchType, mMatchId, 1);
		mInnings2Overs = dataSource.getOversOfMatch(mMatchType, mMatchId, 2);
		// test matches have third and fourth innings
		if (mMatchType == 1) {
			mInnings3Overs = dataSource.getOversOfMatch(mMatchType, mMatchId, 3);
			mInnings4Overs = dataSource.getOversOfMatch(mMatchType, mMatchId, 4);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onDoneFetchRunGraphData(mInnings1Overs, mInnings2Overs, mInnings3Overs, mInnings4Overs);
		super.onPostExecute(result);
	}

}
