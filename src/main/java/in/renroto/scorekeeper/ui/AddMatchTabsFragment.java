/*
 * Collects a new match's teams and settings and turns them into a stored match. Two nested
 * TeamsFragment lists report their attachment, loading and team choices back through the listener
 * callbacks, which fill mHomeTeam and mAwayTeam. One click listener serves every button: it edits
 * the start time, the tournament and the overs wheel's visibility, and it starts creation.
 * Tournament choices arrive by local broadcast from a search activity. createMatch checks the pair
 * of teams, builds a Match or TestMatch, writes it through the data source, links it to the
 * current user, starts SyncNewMatchIntentService, resets the team and tournament choices and opens
 * TossScreen.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.interfaces.DataSourceProvider;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;
import in.renroto.scorekeeper.service.SyncNewMatchIntentService;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * The Add match tab of NewMatchTeamTabsFragment. Home and away teams are picked from two nested
 * TeamsFragment tabs; the form below them holds the match type, ground, location, date and time,
 * overs and an optional tournament. A created match is stored, sent to the server in the
 * background, and its toss screen is opened.
 */
public class AddMatchTabsFragment extends Fragment implements
		TeamsFragment.TeamsFragmentListener, NestedFragmentAttachListener {

	/**
	 * Set in onAttach; it is the context for the dialogs, intents, broadcast registration and
	 * service start below.
	 */
	private FragmentActivity mActivity;
	/**
	 * The enclosing fragment; it keeps the loaded flags of both team lists and does the tab
	 * switching used below.
	 */
	private NewMatchTeamTabsFragment mParent;
	private RenrotoApplication mApplication;
	/**
	 * Shared with the activity when it is a DataSourceProvider, otherwise created here; stays null
	 * until onCreateView runs.
	 */
	private RenrotoDataSource dataSource;
	private MixpanelAPI mMixPanel;

	private FragmentTabHost mTabHost;
	/**
	 * Filled by onAttachNestedFragment as each tab's list attaches; null until then.
	 */
	private TeamsFragment mHomeTeamsFragment;
	private TeamsFragment mAwayTeamsFragment;
	private View loadingProgressBar;
	private LatoTextView selectedTeamsTextView;
	private RadioButton testMatchRadioButton;
	private EditText groundEditText;
	private EditText locationEditText;
	private Button dateButton;
	private Button timeButton;
	private WheelView overCountWheel;
	private EditText tournamentEditText;

	/**
	 * The chosen teams; both must be set and differ by id before createMatch goes on, and both are
	 * cleared after a match is made.
	 */
	private Team mHomeTeam;
	private Team mAwayTeam;
	/**
	 * Set by the broadcast receiver and cleared by the clear button or after a match is created;
	 * only its server id reaches the match.
	 */
	private Tournament mTournament;
	/**
	 * Starts at the moment the fragment is built; the date picker changes only the day and the
	 * time picker only the hour and minute, so each keeps the other's part.
	 */
	private Calendar mStartTime = Calendar.getInstance();

	public interface AddMatchListener {
		public void notifyMatchCreated();
	}

	/**
	 * SearchTournamentsFragment reports the chosen tournament only through this local broadcast.
	 * It is registered for the fragment's whole life, since the search screen covers this one
	 * while the choice is made.
	 */
	private BroadcastReceiver mTournamentSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra sets mTournament to null, dropping an earlier choice.
			mTournament = intent.getParcelableExtra(Constants.INTENTDATA_TOURNAMENTS_TOURNAMENT);
			// The field exists only after onCreateView; if the broadcast comes earlier,
			// onCreateView shows the name from mTournament.
			if (tournamentEditText != null && mTournament != null) {
				tournamentEditText.setText(mTournament.getName());
			}
		}
	};

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			switch (clickedView.getId()) {
			case R.id.addmatch_createNewTeam_button:
				mParent.switchToTab(Constants.TAB_NEW_TEAM);
				break;
			case R.id.addmatch_date_button:
				// The picker opens on the current start date; its month is zero-based like
				// Calendar's, so it is stored as given, and set(year, month, day) leaves the hour
				// and minute untouched.
				new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						mStartTime.set(year, month, day);
						showStartTime();
					}
				}, mStartTime.get(Calendar.YEAR), mStartTime.get(Calendar.MONTH),
						mStartTime.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.addmatch_time_button:
				// Follows the device's 12 or 24 hour setting; seconds and the date stay as they
				// were.
				new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						mStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mStartTime.set(Calendar.MINUTE, minute);
						showStartTime();
					}
				}, mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE),
						DateFormat.is24HourFormat(mActivity)).show();
				break;
			case R.id.addmatch_searchTournament_button:
				Intent intent = new Intent(mActivity, SearchTournamentsActivity.class);
				// Started without a result; the choice comes back only as a
				// BROADCAST_TOURNAMENT_SELECTED broadcast. An empty field sends no search key.
				String searchKey = tournamentEditText.getText().toString();
				if (!searchKey.equals("")) {
					intent.putExtra(Constants.INTENTDATA_TOURNAMENTS_SEARCHKEY, searchKey);
				}
				mActivity.startActivity(intent);
				break;
			case R.id.addmatch_clearTournament_button:
				// With no tournament, createMatch sets no tournament server id.
				mTournament = null;
				tournamentEditText.setText(null);
				break;
			case R.id.addmatch_test_radioButton:
			case R.id.addmatch_limitedOvers_radioButton:
				// Test matches have no over limit.
				int oversVisibility = testMatchRadioButton.isChecked() ? View.GONE : View.VISIBLE;
				overCountWheel.setVisibility(oversVisibility);
				// The label hides and shows with the wheel; both radio buttons lead here, and the
				// state read is the one after the click.
				getView().findViewById(R.id.addmatch_overcountWheel_label).setVisibility(oversVisibility);
				break;
			case R.id.addmatch_create_button:
				createMatch();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast fails.
		mActivity = (FragmentActivity) activity;
		// This fragment must sit inside a NewMatchTeamTabsFragment; with no parent the value is
		// null and the instanceof test below skips the notice.
		mParent = (NewMatchTeamTabsFragment) getParentFragment();
		if (mParent instanceof NestedFragmentAttachListener)
			mParent.onAttachNestedFragment(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already set mActivity by now; the receiver stays registered until
		// onDestroy, including any time this fragment's view is torn down.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mTournamentSelectedReceiver,
				new IntentFilter(Constants.BROADCAST_TOURNAMENT_SELECTED));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addmatch, container, false);
		mMixPanel = MixpanelAPI.getInstance(mActivity, "YOUR_MIXPANEL_TOKEN");
		mApplication = (RenrotoApplication) mActivity.getApplication();
		MixPanelUtils.trackViewedAddMatchScreen(mMixPanel);

		// The team lists live in this fragment's child fragment manager and report themselves
		// through onAttachNestedFragment.
		mTabHost = (FragmentTabHost) view.findViewById(R.id.addmatch_tabhost);
		// Tab order matters: the home list is tab 0 and the away list tab 1, which onSelectTeam
		// relies on when it moves on to the away list.
		mTabHost.setup(mActivity, getChildFragmentManager(), R.id.addmatch_realtabcontent);
		Bundle homeArgs = new Bundle();
		// The TEAMS_TYPE argument is how onAttachNestedFragment and the loaded-flag callbacks tell
		// the two lists apart.
		homeArgs.putInt(TeamsFragment.TEAMS_TYPE, TeamsFragment.TYPE_HOME_TEAMS);
		mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator(
				Utils.getTabIndicator(mActivity, R.string.addmatch_homeTeams_tabLabel)),
				TeamsFragment.class, homeArgs);
		Bundle awayArgs = new Bundle();
		awayArgs.putInt(TeamsFragment.TEAMS_TYPE, TeamsFragment.TYPE_AWAY_TEAMS);
		mTabHost.addTab(mTabHost.newTabSpec("Away").setIndicator(
				Utils.getTabIndicator(mActivity, R.string.addmatch_awayTeams_tabLabel)),
				TeamsFragment.class, awayArgs);

		loadingProgressBar = view.findViewById(R.id.addmatch_loading_progressbar);
		selectedTeamsTextView = (LatoTextView) view.findViewById(R.id.addmatch_selectedTeams_LatoTextView);
		testMatchRadioButton = (RadioButton) view.findViewById(R.id.addmatch_test_radioButton);
		groundEditText = (EditText) view.findViewById(R.id.addmatch_ground_editText);
		locationEditText = (EditText) view.findViewById(R.id.addmatch_location_editText);
		locationEditText.setText(mApplication.getUserLocation());
		dateButton = (Button) view.findViewById(R.id.addmatch_date_button);
		timeButton = (Button) view.findViewById(R.id.addmatch_time_button);
		tournamentEditText = (EditText) view.findViewById(R.id.addmatch_tournament_editText);
		// Shows a tournament that was picked while the view did not exist, or that was kept when
		// the view is rebuilt.
		if (mTournament != null) tournamentEditText.setText(mTournament.getName());

		overCountWheel = (WheelView) view.findViewById(R.id.addmatch_overcountWheel);
		// Item indexes run from 0 for one over to 99 for a hundred, so the index is overs minus
		// one; a preferred 20 selects item 19, and createMatch adds the one back.
		overCountWheel.setViewAdapter(new NumericWheelAdapter(mActivity, 1, 100));
		overCountWheel.setCurrentItem(mApplication.getPreferredOvers() - 1);
		overCountWheel.setVisibleItems(3);

		if (mActivity instanceof DataSourceProvider) {
			// Uses the activity's data source when it offers one; otherwise this fragment makes
			// its own.
			dataSource = ((DataSourceProvider) mActivity).getDataSource();
		} else {
			dataSource = new RenrotoDataSource(mActivity);
		}

		int[] buttonIds = { R.id.addmatch_createNewTeam_button, R.id.addmatch_date_button,
				R.id.addmatch_time_button, R.id.addmatch_searchTournament_button,
				R.id.addmatch_clearTournament_button, R.id.addmatch_limitedOvers_radioButton,
				R.id.addmatch_test_radioButton, R.id.addmatch_create_button };
		// One listener serves every button here and tells them apart by view id.
		for (int id : buttonIds) {
			view.findViewById(id).setOnClickListener(mButtonClickListener);
		}
		// Fills the labels from the fields, which survive a rebuilt view, so earlier team choices
		// and the start time reappear.
		showSelectedTeams();
		showStartTime();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any toast the application is showing is cancelled when this screen pauses.
		mApplication.cancelToast();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mTournamentSelectedReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A team may have been edited (ViewEditTeam): take the chosen teams again from the
		// database, so the match gets their current players.
		if (requestCode == Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM && dataSource != null) {
			// Opened before the two lookups; the result code is not checked, so a cancelled edit
			// also reloads the teams.
			dataSource.open();
			// Only teams already chosen are reloaded, by id, and replaced with the fresh objects.
			if (mHomeTeam != null) mHomeTeam = dataSource.getTeamWithId(mHomeTeam.getId());
			if (mAwayTeam != null) mAwayTeam = dataSource.getTeamWithId(mAwayTeam.getId());
			showSelectedTeams();
		}
	}

	/**
	 * Called by the parent after a team was created in the Add team tab.
	 * teamType is NewMatchTeamTabsFragment.CREATE_TEAM_HOMETEAM or CREATE_TEAM_AWAYTEAM.
	 */
	public void notifyTeamCreated(int teamType) {
		// Any teamType other than CREATE_TEAM_AWAYTEAM goes to the home list.
		TeamsFragment teamsFragment = (teamType == NewMatchTeamTabsFragment.CREATE_TEAM_AWAYTEAM) ?
				mAwayTeamsFragment : mHomeTeamsFragment;
		// A list whose tab has not attached yet is still null and gets no notice.
		if (teamsFragment != null) {
			teamsFragment.notifyTeamCreated(teamType);
		}
	}

	private void showSelectedTeams() {
		// Called from onActivityResult and from callbacks that may run before the view exists.
		if (selectedTeamsTextView == null) return;
		String notSelected = getString(R.string.addmatch_teamNotSelected);
		// The format takes the home name first and the away name second; a side not yet chosen
		// shows the not-selected text.
		selectedTeamsTextView.setText(String.format(getString(R.string.addmatch_formatted_selectedTeams),
				mHomeTeam == null ? notSelected : mHomeTeam.getTeamName(),
				mAwayTeam == null ? notSelected : mAwayTeam.getTeamName()));
	}

	private void showStartTime() {
		// Dates and times follow the device's locale and its 12 or 24 hour setting; the buttons
		// must already have been found in onCreateView.
		dateButton.setText(DateFormat.getDateFormat(mActivity).format(mStartTime.getTime()));
		timeButton.setText(DateFormat.getTimeFormat(mActivity).format(mStartTime.getTime()));
	}

	private void showAlertDialog(String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setTitle(R.string.Alert);
		b.setMessage(message);
		b.setPositiveButton(android.R.string.ok, null);
		b.show();
	}

	/**
	 * Checks the teams, stores the match for this user, starts its sync, tells the parent and opens
	 * the toss screen.
	 */
	private void createMatch() {
		// The checks run in order and each stops at its first alert: both teams chosen, then
		// different ids, then no player in both squads.
		if (mHomeTeam == null || mAwayTeam == null) {
			showAlertDialog(getString(R.string.addmatch_Dialog_Message_SelectBothTeams));
			return;
		}
		// Teams are compared by id, so two copies of one team are caught.
		if (mHomeTeam.getId() == mAwayTeam.getId()) {
			showAlertDialog(getString(R.string.addmatch_Dialog_Message_SameTeam));
			return;
		}
		List<Player> commonPlayers = Team.getCommonPlayers(mHomeTeam, mAwayTeam);
		if (commonPlayers.size() > 0) {
			// All shared players appear in one alert, joined by a comma and a space through each
			// Player's toString.
			showAlertDialog(String.format(getString(R.string.addmatch_Dialog_Message_formatted_CommonPlayers),
					TextUtils.join(", ", commonPlayers)));
			return;
		}

		boolean isTestMatch = testMatchRadioButton.isChecked();
		// TestMatch.Builder is used as a Match.Builder, so the same setter chain serves both
		// kinds.
		Match.Builder builder = isTestMatch ? new TestMatch.Builder() : new Match.Builder();
		// State and country are taken from the home team, not from the typed location; the start
		// time is stored in milliseconds.
		builder.setTeamA(mHomeTeam)
				.setTeamAServerId(mHomeTeam.getServerId())
				.setTeamAOwnerServerId(mHomeTeam.getOwnerServerId())
				.setTeamACaptainServerId(mHomeTeam.getCaptainServerId())
				.setTeamB(mAwayTeam)
				.setTeamBServerId(mAwayTeam.getServerId())
				.setTeamBOwnerServerId(mAwayTeam.getOwnerServerId())
				.setTeamBCaptainServerId(mAwayTeam.getCaptainServerId())
				.setGroundName(groundEditText.getText().toString())
				.setLocation(locationEditText.getText().toString())
				.setLocationState(mHomeTeam.getState())
				.setLocationCountry(mHomeTeam.getCountry())
				.setStartTime(mStartTime.getTimeInMillis())
				.setMatchStatus(MatchStatus.MATCHSTATUS_UNPLAYED);
		if (!isTestMatch) {
			// Only limited-overs matches get an over count; wheel item 19 becomes 20 overs.
			builder.setNoOfOvers(overCountWheel.getCurrentItem() + 1);
		}
		if (mTournament != null) {
			builder.setTournamentServerId(mTournament.getServerId());
		}
		Match match = builder.build();

		dataSource.open();
		// The cast holds because isTestMatch chose the TestMatch builder above.
		long matchId = isTestMatch ? dataSource.addTestMatch((TestMatch) match, 0) : dataSource.addMatch(match, 0);
		// -1 is the failure value; nothing else is done then, and the form keeps its entries.
		if (matchId == -1) {
			showAlertDialog(getString(R.string.addmatch_Dialog_Message_AddingFailed));
			return;
		}
		// The local id is set before the match is linked to the user and before the sync intent,
		// which carries this match object.
		match.setId(matchId);
		// Linking is skipped when the user already has the match, so no duplicate link is added.
		if (!dataSource.doesUserHaveThisMatch(matchId, match.getMatchType(), false)) {
			dataSource.addMatchToUser(matchId, match.getMatchType(), false, Utils.getCurrentUserId(mActivity));
		}
		MixPanelUtils.trackCreatedNewMatchOnDevice(mMixPanel);

		Intent syncIntent = new Intent(mActivity, SyncNewMatchIntentService.class);
		// The match travels as an intent extra, so it must be Parcelable or Serializable.
		syncIntent.putExtra("match", match);
		mActivity.startService(syncIntent);

		// The form is cleared for the next match.
		mHomeTeam = null;
		mAwayTeam = null;
		mTournament = null;
		tournamentEditText.setText(null);
		// Ground, location, start time and over count are kept for the next match; the
		// selected-teams label goes back to not-selected.
		showSelectedTeams();

		// The parent is told only when it implements AddMatchListener.
		if (mParent instanceof AddMatchListener) {
			mParent.notifyMatchCreated();
		}

		Intent tossIntent = new Intent(mActivity, TossScreen.class);
		// TossScreen gets only the local id and the match type, not the match object.
		tossIntent.putExtra("matchId", matchId);
		tossIntent.putExtra("matchType", match.getMatchType());
		mActivity.startActivity(tossIntent);
	}

	/**
	 * 
	 *                                             BEGIN callbacks from the nested team lists
	 * 
	 */
	public void onAttachNestedFragment(Fragment fragment) {
		// Only TeamsFragment children are kept; the TEAMS_TYPE argument set in onCreateView
		// decides the slot, and any value other than away counts as home.
		if (fragment instanceof TeamsFragment) {
			if (fragment.getArguments().getInt(TeamsFragment.TEAMS_TYPE) == TeamsFragment.TYPE_AWAY_TEAMS) {
				mAwayTeamsFragment = (TeamsFragment) fragment;
			} else {
				mHomeTeamsFragment = (TeamsFragment) fragment;
			}
		}
	}

	// The loaded flags are kept by the parent, which clears them when a team is created or edited.
	@Override
	public void setIsTeamsLoaded(int type, boolean isLoadComplete) {
		if (type == TeamsFragment.TYPE_AWAY_TEAMS) {
			mParent.awayTeamListDownloaded = isLoadComplete;
		} else {
			mParent.homeTeamListDownloaded = isLoadComplete;
		}
	}

	@Override
	public boolean getIsTeamsLoaded(int type) {
		return type == TeamsFragment.TYPE_AWAY_TEAMS ? mParent.awayTeamListDownloaded : mParent.homeTeamListDownloaded;
	}

	@Override
	public void onStartLoadTeams(int type) {
		// One bar serves both lists and the type is ignored, so whichever list reports last
		// decides whether it shows; before the view exists the call does nothing.
		if (loadingProgressBar != null) loadingProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopLoadTeams(int type) {
		if (loadingProgressBar != null) loadingProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Choosing a home team fills an empty ground with its home ground and moves on to the away
	 * list.
	 */
	@Override
	public void onSelectTeam(int type, final Team selectedTeam) {
		if (type == TeamsFragment.TYPE_AWAY_TEAMS) {
			mAwayTeam = selectedTeam;
		} else {
			mHomeTeam = selectedTeam;
			// An empty ground field takes the home team's ground; a typed ground, or a team
			// without one, leaves the field as it is.
			if (groundEditText.getText().toString().equals("") && selectedTeam.getHomeGround() != null) {
				groundEditText.setText(selectedTeam.getHomeGround());
			}
			// Tab 1 is the away list, added second in onCreateView; choosing an away team leaves
			// the tabs as they are.
			mTabHost.setCurrentTab(1);
		}
		showSelectedTeams();
	}

	/**
	 * 
	 *                                             END callbacks from the nested team lists
	 * 
	 */
}
