package in.renroto.scorekeeper.ui;

import android.support.v4.app.Fragment;

/**
 * EntryPage's middle page: the user's own matches, month by month.
 */
public class MatchListFragment extends Fragment {

	public void notifyMatchCreated() {
	}
}
