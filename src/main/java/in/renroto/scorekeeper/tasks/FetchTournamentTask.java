/*
 * Resolves one tournament by server id off the UI thread: the local database is queried first, and
 * a FetchTournamentJob is started only when nothing is stored. The result lands in mTournament,
 * and a success or failure code is published; onProgressUpdate then calls the matching listener
 * method on the UI thread. Start and cancel are forwarded from onPreExecute and onCancelled, and
 * every listener call is skipped when the listener is null.
 */
package in.renroto.scorekeeper.tasks;

import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.service.FetchTournamentJob;

import java.util.List;

public class FetchTournamentTask extends AsyncTask<Void, Integer, Void> {
	
	private static final int PROGRESS_SUCCESS = 1;
	private static final int PROGRESS_FAILED = -1;
	
	private RenrotoApplication mApplication;
	private long mTournamentServerId;
	private FetchTournamentListener mListener;
	
	/**
	 * Shared between doInBackground, which fills it before publishing success, and
	 * onProgressUpdate, which hands it to the listener.
	 */
	private Tournament mTournament;
	
	public FetchTournamentTask(RenrotoApplication application, long tournamentServerId, 
			FetchTournamentListener listener) {
		mApplication = application;
		mTournamentServerId = tournamentServerId;
		mListener = listener;
	}
	
	public interface FetchTournamentListener {
		public void onStartFetchTournament();
		public void onCancelFetchTournament();
		public void onDoneFetchTournament(Tournament tournament);
		public void onFailedFetchTornament();
	}

	@Override
	protected void onPreExecute() {
		if(mListener != null)
			mListener.onStartFetchTournament();
	}
	
	@Override
	protected void onCancelled() {
		if(mListener != null)
			mListener.onCancelFetchTournament();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);
		// Builds a numeric clause from the long id, e.g. 7 gives server_id=7.
		String selection = "server_id=" + mTournamentServerId;
		List<Tournament> tournaments = dataSource.getTournamentsWithSelection(selection, null);
		if(tournaments != null && tournaments.size() > 0) {
			// Only the first matching row is used when duplicates exist.
			mTournament = tournaments.get(0);
			publishProgress(PROGRESS_SUCCESS);
		} else {
			// The job runs only after a null or empty local result; returning null is treated as
			// failure.
			FetchTournamentJob fetchTournamentJob = new FetchTournamentJob(mApplication, mTournamentServerId);
			mTournament = fetchTournamentJob.start();
			if(mTournament == null)
				publishProgress(PROGRESS_FAILED);
			else
				publishProgress(PROGRESS_SUCCESS);
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		switch(values[0]) {
		case PROGRESS_FAILED:
			if(mListener != null)
				mListener.onFailedFetchTornament();
			break;
		case PROGRESS_SUCCESS:
			if(mListener != null)
				mListener.onDoneFetchTournament(mTournament);
			break;
		}
	}

}
