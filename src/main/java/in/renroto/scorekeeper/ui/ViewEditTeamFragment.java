package in.renroto.scorekeeper.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Shows a team's players and lets the user edit the team.
 */
public class ViewEditTeamFragment extends Fragment {

	public boolean editMode_hasChanged = false;
	public Intent resultIntent;
}
