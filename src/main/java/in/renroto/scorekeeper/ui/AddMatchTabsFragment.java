package in.renroto.scorekeeper.ui;

import android.support.v4.app.Fragment;

/**
 * The Add match tab of NewMatchTeamTabsFragment.
 */
public class AddMatchTabsFragment extends Fragment {

	public interface AddMatchListener {
		public void notifyMatchCreated();
	}

	public void notifyTeamCreated(int teamType) {
	}
}
