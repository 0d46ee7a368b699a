/*
 * Saves, adds or removes the players marked as playing for one team in one match, on a background
 * thread. onPreExecute tells the listener work has begun, and doInBackground calls the one
 * RenrotoDataSource method that the operation code selects. onPostExecute then hands back the team
 * id, the same player list and the operation. A null listener skips both notifications.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Player;

import java.util.List;

public class ModifyPlayingPlayerInTeamTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * The operation code picks the data source call; REFRESH saves the given list through
	 * savePlayingPlayers.
	 */
	public static final int OPERATION_REFRESH = 0;
	public static final int OPERATION_REMOVE_PLAYER = 1;
	public static final int OPERATION_ADD_PLAYER = 2;
	
	public interface ModifyPlayingPlayerInTeamListener {
		void onStartModifyPlayers();
		void onFailedModifyPlayers();
		void onDoneModifyPlayers(long teamId, List<Player> players, int operation);
	}
	
	private int mMatchType, mOperation;
	private long mMatchId, mTeamId;
	private List<Player> mPlayers;
	private Context mContext;
	private ModifyPlayingPlayerInTeamListener mListener;
	
	public ModifyPlayingPlayerInTeamTask(int matchType, long matchId, long teamId,
			List<Player> players, int operation,
			Context context, ModifyPlayingPlayerInTeamListener listener) {
		mMatchType = matchType;
		mMatchId = matchId;
		mTeamId = teamId;
		mPlayers = players;
		mOperation = operation;
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		
		if (mListener != null) {
			mListener.onStartModifyPlayers();
		}
		
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
		// Only 0 and 2 are matched explicitly; every other code, 1 included, falls through to
		// removePlayingPlayers.
		if (mOperation == OPERATION_REFRESH) {
			dataSource.savePlayingPlayers(mMatchType, mMatchId, mTeamId, mPlayers);
		} else if (mOperation == OPERATION_ADD_PLAYER) {
			dataSource.addPlayingPlayers(mMatchType, mMatchId, mTeamId, mPlayers);
		} else { 
			dataSource.removePlayingPlayers(mMatchType, mMatchId, mTeamId, mPlayers);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if (mListener != null) {
			// The listener receives the same player list that was passed in, together with the
			// operation it was given.
			mListener.onDoneModifyPlayers(mTeamId, mPlayers, mOperation);
		}
		
		super.onPostExecute(result);
	}
}
