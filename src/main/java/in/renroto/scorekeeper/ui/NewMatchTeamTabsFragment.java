/*
 * Hosts three nested tabs (add match, add team, add player) in a FragmentTabHost and passes events
 * between them and the host activity. Each child registers itself through onAttachNestedFragment,
 * and those references are how results and creation notices reach it; calls aimed at a child that
 * has not registered are skipped. The public download flags are cleared here when a team is
 * created or edited, so the team lists are loaded again. addedPlayersForAddTeam gathers the
 * players created in the add-player tab.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewMatchTeamTabsFragment extends Fragment implements
		AddMatchTabsFragment.AddMatchListener, AddTeamFragment.AddTeamListener,
		AddPlayerFragment.AddPlayerListener, NestedFragmentAttachListener {

	private FragmentTabHost mTabHost;
	private FragmentActivity mActivity;

	public List<Player> addedPlayersForAddTeam = new ArrayList<Player>();

	public boolean loadLocallySavedPlayersComplete = false;
	public boolean homeTeamListDownloaded = false;
	public boolean awayTeamListDownloaded = false;

	private static final String TAG = "renroto";
	public static final int CREATE_TEAM_HOMETEAM = 0;
	public static final int CREATE_TEAM_AWAYTEAM = 1;

	private AddMatchTabsFragment mAddMatchFragment;
	private AddTeamFragment mAddTeamFragment;
	private AddPlayerFragment mAddPlayerFragment;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast needs a FragmentActivity host; any other activity throws ClassCastException
		// here.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_matchorteam_tabs, container,
				false);
		mTabHost = (FragmentTabHost) v
				.findViewById(R.id.newmatchorteamtabs_tabhost);
		// Using the child fragment manager nests the tab fragments inside this one, with their
		// views placed in the realtabcontent container.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.newmatchorteamtabs_realtabcontent);

		// Order of adding sets the indexes switchToTab uses: 0 add match, 1 add team, 2 add
		// player.
		mTabHost.addTab(
				mTabHost.newTabSpec("Tab1").setIndicator(
						Utils.getTabIndicator(mActivity,
								R.string.NewMatchTeamTabs_AddMatch_label)),
				AddMatchTabsFragment.class, null);

		mTabHost.addTab(
				mTabHost.newTabSpec("Tab2").setIndicator(
						Utils.getTabIndicator(mActivity,
								R.string.NewMatchTeamTabs_AddTeam_label)),
				AddTeamFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("Tab3").setIndicator(
						Utils.getTabIndicator(mActivity,
								R.string.NewMatchTeamTabs_AddPlayer_label)),
				AddPlayerFragment.class, null);

		return v;
	}

	/**
	 * Every result goes to each registered child, whatever its request code; each child decides
	 * whether it applies.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM) {
			// clear teamListDownloaded so the team lists are reloaded
			homeTeamListDownloaded = false;
			awayTeamListDownloaded = false;

		}
		// Pass the onActivityResult results to the nested fragments
		if (mAddTeamFragment != null)
			mAddTeamFragment.onActivityResult(requestCode, resultCode, data);
		if (mAddMatchFragment != null)
			mAddMatchFragment.onActivityResult(requestCode, resultCode, data);
		if (mAddPlayerFragment != null)
			mAddPlayerFragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onCreateView must have run first, otherwise mTabHost is null.
	 */
	public void switchToTab(int tabNumber) {
		mTabHost.setCurrentTab(tabNumber);
	}

	/**
	 * 
	 *                                             BEGIN callback from inner fragments
	 * 
	 */
	public void notifyMatchCreated() {
		// pass the event to the Activity
		if (mActivity instanceof AddMatchTabsFragment.AddMatchListener) {
			((AddMatchTabsFragment.AddMatchListener) mActivity).notifyMatchCreated();
		}
	}

	/**
	 * teamType is CREATE_TEAM_HOMETEAM or CREATE_TEAM_AWAYTEAM, and only the matching flag is
	 * cleared; any other value clears neither flag but still switches tabs and forwards.
	 */
	public void notifyTeamCreated(int teamType) {
		switchToTab(0); // switch to the add match tab

		// Forcing list to be refershed by Adapters
		if (teamType == CREATE_TEAM_HOMETEAM) {
			homeTeamListDownloaded = false;
		} else if (teamType == CREATE_TEAM_AWAYTEAM) {
			awayTeamListDownloaded = false;
		}
		if (mAddMatchFragment != null) {
			mAddMatchFragment.notifyTeamCreated(teamType);
		}
	}

	public void notifySinglePlayerCreated(Player p) {
		// contains relies on Player.equals to keep duplicates out of the list, yet the add-team
		// child is told in every case.
		if (!addedPlayersForAddTeam.contains(p)) {
			addedPlayersForAddTeam.add(p);
		}

		if (mAddTeamFragment != null) {
			mAddTeamFragment.notifySinglePlayerCreated(p);
		}
	}

	/**
	 * Each player goes through the single-player path, so the same duplicate check applies to each
	 * one.
	 */
	public void notifyMultiplePlayersCreated(List<Player> players) {
		for (Player p : players) {
			notifySinglePlayerCreated(p);
		}

	}

	public void notifyAddPlayerDone() {
		// Index 1 is the add-team tab.
		switchToTab(1);
	}
	
	/**
	 * Keeps the latest instance of each child type; other fragment types are ignored.
	 */
	public void onAttachNestedFragment(Fragment fragment) {
		if (fragment instanceof AddMatchTabsFragment) {
			mAddMatchFragment = (AddMatchTabsFragment)fragment;
		} else if (fragment instanceof AddTeamFragment) {
			mAddTeamFragment = (AddTeamFragment)fragment;
		} else if (fragment instanceof AddPlayerFragment) {
			mAddPlayerFragment = (AddPlayerFragment)fragment;
		}
	}
	
	

	/**
	 * 
	 *                                             END callback from inner fragments
	 * 
	 */
}
