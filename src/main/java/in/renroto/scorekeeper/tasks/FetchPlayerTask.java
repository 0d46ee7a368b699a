/*
 * Looks up one player by server id on a background thread, first in the local store through
 * RenrotoDataSource and, only when no row matches, through a FetchPlayerJob. The found player is
 * kept in mPlayer, and a progress code is published that onProgressUpdate turns into a done or
 * failed listener call on the UI thread. With a null listener every callback does nothing.
 */
package in.renroto.scorekeeper.tasks;

import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.service.FetchPlayerJob;

import java.util.List;

public class FetchPlayerTask extends
		AsyncTask<Void, Integer, Void> {
	
	/**
	 * Progress codes passed from doInBackground to onProgressUpdate; only equality is tested, so
	 * they just need to differ.
	 */
	private static final int PROGRESS_SUCCESS = 1;
	private static final int PROGRESS_FAILED = -1;
	
	private FetchPlayerListener mListener;
	private long mPlayerServerId;
	private RenrotoApplication mApplication;
	
	/**
	 * Set on the worker thread before publishProgress and read in onProgressUpdate, so the done
	 * callback gets the player the code refers to.
	 */
	private Player mPlayer;
	
	public FetchPlayerTask(RenrotoApplication application, long playerId, FetchPlayerListener listener) {
		mApplication = application;
		mPlayerServerId = playerId;
		mListener = listener;
	}
	
	public interface FetchPlayerListener {
		public void onStartFetchPlayer();
		public void onCancelFetchPlayer();
		public void onDoneFetchPlayer(Player player);
		public void onFailedFetchPlayer();
	}

	@Override
	protected void onPreExecute() {
		if(mListener != null)
			mListener.onStartFetchPlayer();
	}
	
	@Override
	protected void onCancelled() {
		if(mListener != null)
			mListener.onCancelFetchPlayer();
	}

	@Override
	protected Void doInBackground(Void... params) {
		RenrotoDataSource dataSource = new RenrotoDataSource(mApplication);
		// The id is a long, so the clause is numeric, e.g. server id 42 gives server_id=42.
		String selection = "server_id=" + mPlayerServerId;
		List<Player> players = dataSource.getPlayersWithSelection(selection, null);
		if(players != null && players.size() > 0) {
			// If several rows share the server id, only the first returned is used.
			mPlayer = players.get(0);
			publishProgress(PROGRESS_SUCCESS);
		} else {
			// Reached on a null or empty local result; a null from the job is the only failure
			// signal.
			FetchPlayerJob fetchPlayerJob = new FetchPlayerJob(mApplication, mPlayerServerId);
			mPlayer = fetchPlayerJob.start();
			if(mPlayer == null)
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
				mListener.onFailedFetchPlayer();
			break;
		case PROGRESS_SUCCESS:
			if(mListener != null)
				mListener.onDoneFetchPlayer(mPlayer);
			break;
		}
	}
}
