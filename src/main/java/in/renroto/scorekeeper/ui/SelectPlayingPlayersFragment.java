/*
 * Lets the user choose which players of a match's two teams are playing, shown per team as
 * removable name rows followed by a modify button. On creation it reads the match from the
 * arguments and loads each team's stored playing list; an empty list defaults to the whole squad
 * and is saved. Row remove buttons and the multi-choice dialog each start a
 * ModifyPlayingPlayerInTeamTask, and the task's done callback redraws or trims the rows through
 * refreshPlayersView. The two in-memory playing lists and the two containers are shared by every
 * path and are kept in step with the rows shown.
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.tasks.ModifyPlayingPlayerInTeamTask;
import in.renroto.scorekeeper.ui.views.RemovableTextView;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectPlayingPlayersFragment extends Fragment implements ModifyPlayingPlayerInTeamTask.ModifyPlayingPlayerInTeamListener {
	/**
	 * Most recent task started for each team, kept so onDestroyView can cancel it; starting a new
	 * task replaces the reference without cancelling the earlier one.
	 */
	private ModifyPlayingPlayerInTeamTask teamAUpdateTask, teamBUpdateTask;
	
	private static final String TAG = "renroto";
	private Match mMatch;
	private Team mTeamA, mTeamB;
	private ViewGroup mTeamAPlayersContainer, mTeamBPlayersContainer;
	/**
	 * Current playing players per team; the add and remove branches of refreshPlayersView edit
	 * them in place, while the dialog's OK button swaps in a new list.
	 */
	private List<Player> mTeamAPlayingPlayers, mTeamBPlayingPlayers;
	
	private View.OnClickListener mTeamAPlayerRemoveButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "SelectPlayingPlayers: mTeamAPlayerRemove onClick");
			List<Player> removablePlayer = new ArrayList<Player>(1);
			// The remove control sits inside a row whose tag is its Player, the same tag the
			// removal loop in refreshPlayersView reads back.
			Player p = (Player) ((View) v.getParent()).getTag();
			removablePlayer.add(p);
			// Wrapped in a one-element list because the removal task and the refresh both work on
			// lists.
			removePlayingPlayerFromTeam(mTeamA, removablePlayer);
		}
	};

	private View.OnClickListener mTeamBPlayerRemoveButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "SelectPlayingPlayers: mTeamBPlayerRemove onClick");
			List<Player> removablePlayer = new ArrayList<Player>(1);
			Player p = (Player) ((View) v.getParent()).getTag();
			removablePlayer.add(p);
			removePlayingPlayerFromTeam(mTeamB, removablePlayer);
		}
	};

	private View.OnClickListener mModifyPlayingPlayersTeamAButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the live playing list; the dialog works on a copy, so cancelling it leaves
			// this list unchanged.
			showModifyPlayingPlayersDialog(mTeamA, mTeamA.getPlayersList(), mTeamAPlayingPlayers);
		}
	};

	private View.OnClickListener mModifyPlayingPlayersTeamBButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showModifyPlayingPlayersDialog(mTeamB, mTeamB.getPlayersList(), mTeamBPlayingPlayers);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.playing_players_fragment, container, false);

		Bundle b = getArguments();
		mMatch = (b == null ? null : (Match) b.getParcelable("match"));
		if (mMatch == null) {
			Log.e(TAG, "SelectPlayingPlayersFragment: no match in arguments");
			// Without a match there is nothing to show, so no view is returned and no task is
			// started.
			return null;
		}
		
		mTeamA = mMatch.getTeamA();
		mTeamB = mMatch.getTeamB();

		RenrotoDataSource ds = new RenrotoDataSource(getActivity());

		mTeamAPlayingPlayers = ds.getPlayingPlayers(mMatch.getMatchType(), mMatch.getId(), mTeamA.getId());
		mTeamBPlayingPlayers = ds.getPlayingPlayers(mMatch.getMatchType(), mMatch.getId(), mTeamB.getId());

		Log.d(TAG, "SelectPlayingPlayers: oncreate: playing players team A: " + mTeamAPlayingPlayers + ", team B: " + mTeamBPlayingPlayers);

		// operation 0 replaces the whole playing list, 1 removes players, 2 adds players
		mTeamAPlayersContainer = (ViewGroup) v.findViewById(R.id.playingplayers_team_a_players_container);
		((TextView) v.findViewById(R.id.playingplayers_team_a_name)).setText(mTeamA.getTeamName());
		// No stored selection yet: default to the whole squad in memory and persist it with a
		// replace task; the rows are drawn only when that task reports back through
		// onDoneModifyPlayers.
		if (mTeamAPlayingPlayers.size() == 0) {
			mTeamAPlayingPlayers = new ArrayList<Player>(mTeamA.getPlayersList());
			teamAUpdateTask = new ModifyPlayingPlayerInTeamTask(mMatch.getMatchType(), mMatch.getId(), mTeamA.getId(), mTeamA.getPlayersList(), 0, getActivity(), this);
			Utils.executeAsyncTask(teamAUpdateTask);
		} else {
			// A stored selection exists, so its rows are drawn at once with nothing saved.
			refreshPlayersView(mTeamA.getId(), mTeamAPlayingPlayers, 0);
		}

		mTeamBPlayersContainer = (ViewGroup) v.findViewById(R.id.playingplayers_team_b_players_container);
		((TextView) v.findViewById(R.id.playingplayers_team_b_name)).setText(mTeamB.getTeamName());
		if (mTeamBPlayingPlayers.size() == 0) {
			mTeamBPlayingPlayers = new ArrayList<Player>(mTeamB.getPlayersList());
			teamBUpdateTask = new ModifyPlayingPlayerInTeamTask(mMatch.getMatchType(), mMatch.getId(), mTeamB.getId(), mTeamB.getPlayersList(), 0, getActivity(), this);
			Utils.executeAsyncTask(teamBUpdateTask);
		} else {
			refreshPlayersView(mTeamB.getId(), mTeamBPlayingPlayers, 0);
		}

		return v;
	}
	
	@Override
	public void onDestroyView() {
		if (teamAUpdateTask != null) {
			// Passing false asks for cancellation without interrupting a task that is already
			// running.
			teamAUpdateTask.cancel(false);
		}
		if (teamBUpdateTask != null) {
			teamBUpdateTask.cancel(false);
		}
		super.onDestroyView();
	}
	
	private void removePlayingPlayerFromTeam(Team team, List<Player> playerIdsToRemove) {
		// Operation 1 removes the given players; the rows and the in-memory list change only when
		// the task calls back.
		ModifyPlayingPlayerInTeamTask task = new ModifyPlayingPlayerInTeamTask(mMatch.getMatchType(), mMatch.getId(), team.getId(), playerIdsToRemove, 1, getActivity(), this);
		if (team == mTeamA) {
			teamAUpdateTask = task;
		} else {
			teamBUpdateTask = task;
		}
		Utils.executeAsyncTask(task);
	}

	private void refreshPlayersView(long teamId, List<Player> players, int operation) {
		Log.d(TAG, "SelectPlayingPlayers: refresh: players: " + players + ", team: " + teamId + ", operation: " + operation);
		// Any id other than team A's is handled as team B.
		if (teamId == mTeamA.getId()) {
			if (operation == 0) {
				// Rebuilds every row from the given list and adds the modify button last; this
				// branch does not change the playing lists, which their callers set themselves.
				mTeamAPlayersContainer.removeAllViews();
				for (int i = 0; i < players.size(); i++) {
					final RemovableTextView tv = new RemovableTextView(getActivity());
					tv.setText(players.get(i).getPlayerName(), players.get(i));
					tv.setRemoveListener(mTeamAPlayerRemoveButtonListener);
					mTeamAPlayersContainer.addView(tv, RemovableTextView.WRAP_CONTENT_PARAMS);
				}
				mTeamAPlayersContainer.addView(getModifyPlayingPlayersButton(mTeamA.getId()), RemovableTextView.WRAP_CONTENT_PARAMS);
			} else if (operation == 2) {
				// Index of the modify button plus one, so insertionIndex - 1 places each new row
				// just before the button; e.g. three rows plus the button give 4, and each new row
				// goes in at index 3, pushing the button right.
				int insertionIndex = mTeamAPlayersContainer.getChildCount();
				for (int i = 0; i < players.size(); i++) {
					Player p = players.get(i);
					// Keeps the list free of duplicates when a player is already playing.
					if (!mTeamAPlayingPlayers.contains(p)) {
						mTeamAPlayingPlayers.add(p);
					}
					final RemovableTextView tv = new RemovableTextView(getActivity());
					tv.setText(p.getPlayerName(), p);
					tv.setRemoveListener(mTeamAPlayerRemoveButtonListener);
					mTeamAPlayersContainer.addView(tv, insertionIndex - 1, RemovableTextView.WRAP_CONTENT_PARAMS);
				}
			} else {
				// the last child is the modify button, so it is skipped
				for (int i = 0, childCount = mTeamAPlayersContainer.getChildCount()-1; i < childCount; i++) {
					// The loop bound excludes the button, whose tag is a team id rather than a
					// Player.
					Player p = (Player) mTeamAPlayersContainer.getChildAt(i).getTag();
					if (players.contains(p)) {
						mTeamAPlayingPlayers.remove(p);
						mTeamAPlayersContainer.removeViewAt(i);
						// removeViewAt shifts later rows left, so the index and bound step back;
						// e.g. rows [P1, P2] with P1 removed at index 0 leave P2 at index 0, which
						// the next pass then checks.
						i--;
						childCount--;
					}
				}
			}
		} else {
			// Same steps as team A's branch, applied to team B's container, list and remove
			// listener.
			if (operation == 0) {
				mTeamBPlayersContainer.removeAllViews();
				for (int i = 0; i < players.size(); i++) {
					final RemovableTextView tv = new RemovableTextView(getActivity());
					tv.setText(players.get(i).getPlayerName(), players.get(i));
					tv.setRemoveListener(mTeamBPlayerRemoveButtonListener);
					mTeamBPlayersContainer.addView(tv, RemovableTextView.WRAP_CONTENT_PARAMS);
				}
				mTeamBPlayersContainer.addView(getModifyPlayingPlayersButton(mTeamB.getId()), RemovableTextView.WRAP_CONTENT_PARAMS);
			} else if (operation == 2) {
				int insertionIndex = mTeamBPlayersContainer.getChildCount();
				for (int i = 0; i < players.size(); i++) {
					Player p = players.get(i);
					if (!mTeamBPlayingPlayers.contains(p)) {
						mTeamBPlayingPlayers.add(p);
					}
					final RemovableTextView tv = new RemovableTextView(getActivity());
					tv.setText(p.getPlayerName(), p);
					tv.setRemoveListener(mTeamBPlayerRemoveButtonListener);
					mTeamBPlayersContainer.addView(tv, insertionIndex - 1, RemovableTextView.WRAP_CONTENT_PARAMS);
				}
			} else {
				// The bound again stops before the trailing modify button.
				for (int i = 0, childCount = mTeamBPlayersContainer.getChildCount()-1; i < childCount; i++) {
					Player p = (Player) mTeamBPlayersContainer.getChildAt(i).getTag();
					if (players.contains(p)) {
						mTeamBPlayingPlayers.remove(p);
						mTeamBPlayersContainer.removeViewAt(i);
						i--;
						childCount--;
					}
				}
			}
		}
	}
	
	private View getModifyPlayingPlayersButton(long teamId) {
		Button modifyButton = new Button(getActivity());
		// Tagged with the team id, unlike the rows, which carry a Player.
		modifyButton.setTag(teamId);
		modifyButton.setText(R.string.playingplayers_ModifyPlayingPlayers_button_label);
		modifyButton.setBackgroundResource(R.drawable.modify_playing_players_bg);
		if (teamId == mTeamA.getId()) {
			modifyButton.setOnClickListener(mModifyPlayingPlayersTeamAButtonListener);
		} else {
			modifyButton.setOnClickListener(mModifyPlayingPlayersTeamBButtonListener);
		}
		return modifyButton;
	}
	
	private void showModifyPlayingPlayersDialog(final Team team, final List<Player> allPlayers, final List<Player> selectedPlayers) {
		Log.d(TAG, "showMOdifyPlayingPlayersDialog: team: " + team);
		Log.d(TAG, "---- allPlayers: " + allPlayers);
		Log.d(TAG, "---- selected: " + selectedPlayers);
		
		// Working copy that collects the ticks; the caller's list is replaced by it only when OK
		// is pressed.
		final List<Player> finalSelectedPlayers = new ArrayList<Player>(selectedPlayers);
		String[] playerNames = new String[allPlayers.size()];
		boolean[] checkedPlayers = new boolean[allPlayers.size()];
		for (int i = 0; i < allPlayers.size(); i++) {
			Player p = allPlayers.get(i); 
			playerNames[i] = p.getPlayerName();
			// Pre-ticks a squad member when the current selection contains it, matched through
			// Player's equality.
			if (finalSelectedPlayers.contains(p)) {
				checkedPlayers[i] = true;
			} else {
				checkedPlayers[i] = false;
			}
		}
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(String.format(getString(R.string.ongoingmatch_selectAllPlayingPlayersDialog_formatted_Title), team.getTeamName()));
		
		b.setMultiChoiceItems(playerNames, checkedPlayers, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				Player p = allPlayers.get(which);
				if (isChecked) {
					// Guards against adding the same player twice if a tick is toggled repeatedly.
					if (!finalSelectedPlayers.contains(p)) {
						finalSelectedPlayers.add(p);
					}
				} else {
					// List removal is a no-op when the player was not selected.
					finalSelectedPlayers.remove(p);
				}
			}
		});

		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Operation 0 replaces the team's stored selection with the ticked players; the
				// rows are redrawn when the task calls back, but the in-memory list is swapped
				// right away below.
				ModifyPlayingPlayerInTeamTask task = new ModifyPlayingPlayerInTeamTask(mMatch.getMatchType(), mMatch.getId(), team.getId(), finalSelectedPlayers, 0, getActivity(), SelectPlayingPlayersFragment.this);
				if (team == mTeamA) {
					teamAUpdateTask = task;
				} else {
					teamBUpdateTask = task;
				}
				Utils.executeAsyncTask(task);
				if (team == mTeamA) {
					mTeamAPlayingPlayers = finalSelectedPlayers;
				} else {
					mTeamBPlayingPlayers = finalSelectedPlayers;
				}
			}
		});
		
		// A null listener means Cancel just dismisses the dialog, discarding the working copy.
		b.setNegativeButton(android.R.string.cancel, null);
		
		b.show();
	}

	@Override
	public void onDoneModifyPlayers(long teamId, List<Player> changedPlayers, int operation) {
		// Every task reports the team id and operation it was created with, so the refresh picks
		// the matching container and branch.
		refreshPlayersView(teamId, changedPlayers, operation);
	}

	@Override
	public void onFailedModifyPlayers() {
	}

	@Override
	public void onStartModifyPlayers() {
	}
}
