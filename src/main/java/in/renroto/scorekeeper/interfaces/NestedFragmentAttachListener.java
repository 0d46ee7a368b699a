package in.renroto.scorekeeper.interfaces;

import android.support.v4.app.Fragment;

/*
 * Lets a container fragment tell the container activity about a nested
 * fragment (e.g. inside a ViewPager) once it is attached, so the activity
 * can update what it shows for it.
 */
public interface NestedFragmentAttachListener {

	/**
	 * nestedFrag is the child fragment itself, not the container fragment that reports it.
	 */
	public void onAttachNestedFragment(Fragment nestedFrag);
}
