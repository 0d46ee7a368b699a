package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.PlayerListAdapter;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.service.SyncTeamJob;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a team's players and lets the user edit the team: add existing or new players, remove
 * players who have not played a match on this device, and rename it when the caller allows.
 * Save stores the team, tells the match screens through "action.teamUpdated", syncs it to the
 * server when logged in and returns it to the caller as "team".
 */
public class ViewEditTeamFragment extends Fragment implements PlayerListAdapter.PlayerListChangeListener {

	public boolean editMode_hasChanged = false;
	public Intent resultIntent;

	private FragmentActivity mActivity;
	private RenrotoApplication mApplication;
	private RenrotoDataSource dataSource;
	private MixpanelAPI mMixPanel;
	private Team mTeam;
	private List<Player> mNonRemovablePlayers;
	private EditText teamNameEditText;
	private PlayerListAdapter mPlayerListAdapter;

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			// Children are started from the activity, whose onActivityResult hands the result
			// here unchanged.
			switch (clickedView.getId()) {
			case R.id.vieweditteam_addExistingPlayer_button:
				mActivity.startActivityForResult(new Intent(mActivity, AddExistingPlayerToTeam.class), Constants.REQUESTCODE_ADD_EXISTING_PLAYER);
				break;
			case R.id.vieweditteam_addNewPlayer_button:
				mActivity.startActivityForResult(new Intent(mActivity, AddPlayerActivity.class), Constants.REQUESTCODE_ACTIVITY_ADD_NEW_PLAYER);
				break;
			case R.id.vieweditteam_save_button:
				saveTeam();
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vieweditteam, container, false);
		mApplication = (RenrotoApplication) mActivity.getApplication();
		mMixPanel = MixpanelAPI.getInstance(mActivity, "YOUR_MIXPANEL_TOKEN");
		dataSource = new RenrotoDataSource(mActivity);

		mTeam = getArguments().getParcelable("team");
		// Teams from the team lists carry no players, so the stored team is read with them.
		Team storedTeam = dataSource.getTeamWithId(mTeam.getId());
		if (storedTeam != null)
			mTeam = storedTeam;
		mNonRemovablePlayers = dataSource.getNonRemovablePlayers(mTeam);
		resultIntent = new Intent();
		resultIntent.putExtra("team", mTeam);

		teamNameEditText = (EditText) view.findViewById(R.id.vieweditteam_TeamName_editText);
		teamNameEditText.setText(mTeam.getTeamName());
		teamNameEditText.setEnabled(getArguments().getBoolean("enableEditName", false));
		teamNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editMode_hasChanged = true;
			}
		});

		ListView playersListView = (ListView) view.findViewById(R.id.vieweditteam_players_listview);
		playersListView.setEmptyView(view.findViewById(R.id.vieweditteam_emptylist_textView));
		mPlayerListAdapter = new PlayerListAdapter(mActivity, this);
		// The adapter edits the team's own list, so the team always holds what is shown.
		mPlayerListAdapter.selectedPlayersList = mTeam.getPlayersList();
		playersListView.setAdapter(mPlayerListAdapter);
		playersListView.setCacheColorHint(0);

		view.findViewById(R.id.vieweditteam_addExistingPlayer_button).setOnClickListener(mButtonClickListener);
		view.findViewById(R.id.vieweditteam_addNewPlayer_button).setOnClickListener(mButtonClickListener);
		view.findViewById(R.id.vieweditteam_save_button).setOnClickListener(mButtonClickListener);
		MixPanelUtils.trackViewedViewOrEditTeamScreen(mMixPanel);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0: AddExistingPlayerToTeam, 1: AddPlayerActivity; both return "playersList".
		if ((requestCode != Constants.REQUESTCODE_ADD_EXISTING_PLAYER && requestCode != Constants.REQUESTCODE_ACTIVITY_ADD_NEW_PLAYER) || resultCode != Activity.RESULT_OK)
			return;
		ArrayList<Player> players = data.getParcelableArrayListExtra("playersList");
		for (Player p : players) {
			if (!mPlayerListAdapter.selectedPlayersList.contains(p)) {
				mPlayerListAdapter.selectedPlayersList.add(0, p);
				editMode_hasChanged = true;
			}
		}
		mPlayerListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayerRemoved(Player player) {
		if (mNonRemovablePlayers != null && mNonRemovablePlayers.contains(player)) {
			// Matches on this device refer to the player, so the player goes back in.
			mPlayerListAdapter.selectedPlayersList.add(0, player);
			mPlayerListAdapter.notifyDataSetChanged();
			AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
			b.setTitle(R.string.Alert);
			b.setMessage(String.format(getString(R.string.vieweditteam_Dialog_Message_formatted_PlayerCannotBeRemoved), player.getPlayerName()));
			b.setPositiveButton(android.R.string.ok, null);
			b.show();
			return;
		}
		// The adapter has taken the player out of the team's list; saveTeam writes it.
		editMode_hasChanged = true;
	}

	@Override
	public void onSelfPlayerRemoved() {
	}

	private void saveTeam() {
		if (teamNameEditText.isEnabled()) {
			Utils.markEditTextNormal(teamNameEditText, mActivity);
			String teamName = teamNameEditText.getText().toString();
			if (teamName.equals("")) {
				Utils.markEditTextAsRequired(teamNameEditText, mActivity);
				return;
			}
			mTeam.setTeamName(teamName);
		}
		mTeam.setSyncDirty(1);
		dataSource.updateTeam(mTeam);
		editMode_hasChanged = false;
		MixPanelUtils.trackEdittedTeam(mMixPanel);
		Intent teamUpdated = new Intent("action.teamUpdated");
		teamUpdated.putExtra("teamId", mTeam.getId());
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(teamUpdated);

		// Without a login or a connection the team stays marked for a later sync.
		if (TextUtils.isEmpty(mApplication.getRenrotoAuthToken()) || !mApplication.isNetConnected())
			finishWithResult();
		else
			Utils.executeAsyncTask(new SyncTeamTask());
	}

	private void finishWithResult() {
		resultIntent.putExtra("team", mTeam);
		mActivity.setResult(Activity.RESULT_OK, resultIntent);
		mActivity.finish();
	}

	/**
	 * Runs SyncTeamJob off the UI thread and shows its outcome.
	 */
	class SyncTeamTask extends AsyncTask<Void, Void, Integer> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.AddTeam_ProgressDialog_Message_Syncing));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return new SyncTeamJob(mTeam, mApplication.getRenrotoAuthToken(), mActivity).start();
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
			AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
			if (result == -7) {
				// The server has a team of this name: the user renames it and saves again.
				teamNameEditText.setEnabled(true);
				b.setTitle(R.string.Alert);
				b.setMessage(String.format(getString(R.string.AddTeamFragment_Dialog_Message_TeamWithNameAlreadyExists), getString(R.string.app_name)));
				b.setPositiveButton(android.R.string.ok, null);
			} else {
				if (result < 0) {
					b.setTitle(R.string.AddTeam_Dialog_Title_SyncTeamFailed);
					b.setMessage(R.string.AddTeam_Dialog_Message_SyncTeamFailed);
				} else {
					b.setTitle(R.string.AddTeam_Dialog_Title_SyncTeamSuccess);
					b.setMessage(R.string.AddTeam_Dialog_Message_SyncTeamSuccess);
				}
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithResult();
					}
				});
			}
			b.setCancelable(false);
			b.show();
		}
	}
}
