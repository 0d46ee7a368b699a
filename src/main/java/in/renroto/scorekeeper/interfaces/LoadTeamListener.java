/*
 * Callback through which a team loader reports progress, delivers local teams as a list and server
 * teams one at a time, and reports a failure with one of the ERROR_ codes below.
 */
package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.classes.Team;

import java.util.List;

public interface LoadTeamListener {

	public static final int ERROR_CANCELLED = 0;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_NOT_LOGGED_IN = 2;
	public static final int ERROR_NO_INTERNET = 3;
	
	public void startProgress();
	public void stopProgress();
	public void showNewTeamCount(int count);
	public void loadLocalComplete(List<Team> localPlayers);
	public void addOneTeam(Team team);
	public void clearList();
	public void loadServerComplete();
	public void setMoreToLoad(boolean moreToLoad);
	public void loadFailed(int reason);
	public int getListViewHeight();
}
