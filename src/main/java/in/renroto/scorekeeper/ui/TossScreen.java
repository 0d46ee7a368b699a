/*
 * Runs the toss screen for one stored match: an overs match when the intent's matchType is 0,
 * otherwise a test match. onCreate loads the match and then does one of three things: it forwards
 * straight to OngoingMatchTabs, it starts FetchTeamTask for a team that has no players, or it
 * calls proceed(). Each team fetch reports back through onProgressUpdate on the UI thread, so team
 * A's result leads to team B's fetch and then to proceed(). proceed() handles two cases: a match
 * already under way elsewhere has its full state downloaded into per-match SharedPreferences, and
 * any other match gets its toss buttons and Go button wired up to save the toss. The dataSource
 * field is open from onCreate or onResume until onPause, which closes it and sets it to null;
 * background code reads null as "paused".
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.tasks.FetchAllMatchDataFromServerTask;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.ApiResponseUtils;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener of FetchAllMatchDataFromServerTask, so that task's start, done, fail
 * and cancel callbacks arrive here.
 */
public class TossScreen extends FragmentActivity
		implements FetchAllMatchDataFromServerTask.FetchAllMatchDataFromServerListener {
	public static final String TAG = "renroto";

	/**
	 * Shared by the UI methods and FetchTeamTask.doInBackground. It is non-null only between
	 * onCreate or onResume and onPause, so a null value is used as the sign that the activity is
	 * paused.
	 */
	private RenrotoDataSource dataSource;
	/**
	 * Local id from the "matchId" extra, or -1 when the extra is missing; it is passed on
	 * unchanged to OngoingMatchTabs.
	 */
	private long currentMatchId = -1;
	private Match currentMatch;

	/**
	 * Taken from the "matchType" extra, defaulting to 0. Zero loads a Match with an overs wheel;
	 * any other value loads a TestMatch, which later code casts back when saving.
	 */
	private int matchType;

	/**
	 * Created on the first onStartFetchAllMatchDataFromServer and reused after that; the done,
	 * fail and cancel callbacks dismiss it and expect it to exist.
	 */
	ProgressDialog fetchAllDataProgress;
	private Button goButton;
	private WheelView overCountWheel;

	private RenrotoApplication mApplication;

	/**
	 * Tell a FetchTeamTask which side to load, and are handed back to onFetchTeamComplete and
	 * onFetchTeamFailed to pick the follow-up step and the team name.
	 */
	public static final int FETCH_TEAM_A = 1;
	public static final int FETCH_TEAM_B = 2;

	private LatoTextView matchDateLatoTextView;
	private Button teamASelectedButton;
	private Button teamBSelectedButton;
	private Button choseToBatButton;
	private Button choseToBowlButton;

	/**
	 * These defaults stand until a toss button is tapped, and the Go button saves whatever values
	 * are current.
	 */
	private int tossWonBy = 1; // 1 = teamA, 2 = teamB
	private int tossWinTeamChoseTo = 1; // 1 = bat, 2 = bowl

	/**
	 * Kept so that showAlertDialog never stacks a second dialog while one is still visible.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Shown by the Go button while the worker thread saves the toss, and dismissed from that
	 * thread.
	 */
	private ProgressDialog mDataPrepareProgressDialog;

	/** Mix panel */
	private MixpanelAPI mMixPanel;

	/**
	 * Set when the full-match download finishes while the activity is paused; onResume then saves
	 * the match and opens the ongoing screen.
	 */
	private boolean mLaunchOngoingOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toss_screen);

		/** Analytics handle */
		mMixPanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
		MixPanelUtils.trackViewedTossScreen(mMixPanel);

		/** Renroto appication */
		mApplication = (RenrotoApplication) getApplication();

		/* Database */
		dataSource = new RenrotoDataSource(this);
		// Closed in onPause. onResume only reopens when onPause has set the field to null, so the
		// first resume after onCreate keeps this instance.
		dataSource.open();

		/* Intent */
		Intent intent = getIntent();
		currentMatchId = intent.getLongExtra("matchId", -1);

		matchType = intent.getIntExtra("matchType", 0);

		/* Match object and its fields */
		if (matchType == 0) {
			// getMatchWithId or getTestMatchWithId returns null when nothing is found for the id,
			// and that case is handled just below.
			currentMatch = dataSource.getMatchWithId(currentMatchId);
		} else {
			currentMatch = dataSource.getTestMatchWithId(currentMatchId);
		}
		
		/* check if currentMatch is null */
		if (currentMatch == null) {
			Log.e(TAG, "TossScreen: onCreate(): currentMatch is null, exiting");
			
			// Finishing inside onCreate goes straight to onDestroy without onResume or onPause, so
			// the source is closed here.
			dataSource.close();
			finish();
			return;
		}

		/* If the match has already started / is already locally started, just launch the
		 * matchscreen for it */
		if ((currentMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_UNPLAYED &&
				currentMatch.getIsStartedLocally()) ||
			(currentMatch.getIsStartedLocally() &&
					currentMatch.getTossWonBy() != 0 && 
					currentMatch.getTossWinTeamChoseTo() != 0)) {

			// The first clause covers a match that is not unplayed and was started on this device.
			// The second covers a locally started match whose toss winner and choice are both
			// already non-zero. Either way the toss step is skipped.
			launchOngoingScreenAndFinish();
			return;
		}

		Log.d(TAG, "Tossscreen: getTeamA: " + currentMatch.getTeamA() + ", getTeamB: " + currentMatch.getTeamB());

		Team teamA = currentMatch.getTeamA();

		if (teamA == null ||
				teamA.getPlayersList().size() == 0) {
			Log.d(TAG, "Fetch team A");
			// Team A has no team object or no players, so it is fetched. Its completion handler
			// deals with team B, and the team B checks below require A to have players, so they do
			// nothing in this case.
			Utils.executeAsyncTask(new FetchTeamTask(FETCH_TEAM_A));
		} else if (teamA != null && teamA.getPlayersList().size() <= 1) {
			// Exactly one player. The dialog's only button finishes the activity, and returning
			// here leaves the rest of the screen unset.
			showAlertDialog(getString(R.string.TossScreen_Dialog_Title_NotEnoughPlayers),
					String.format(getString(R.string.TossScreen_Dialog_Message_NotEnoughPlayers),
							teamA.getTeamName()));
			return;
		}

		Team teamB = currentMatch.getTeamB();

		// B is only checked here once A has players; when A is being fetched, B is reached through
		// onFetchTeamComplete instead.
		if (currentMatch.getTeamA() != null &&
				teamA.getPlayersList().size() != 0 &&
				(teamB == null ||
				teamB.getPlayersList().size() == 0)) {
			Log.d(TAG, "Fetch team B");

			Utils.executeAsyncTask(new FetchTeamTask(FETCH_TEAM_B));
		} else if (currentMatch.getTeamA() != null &&
				teamA.getPlayersList().size() != 0 &&
				teamB != null &&
				teamB.getPlayersList().size() <= 1) {
			// Team B has exactly one player; this gets the same dialog and exit as the team A
			// case.
			showAlertDialog(
					getString(R.string.TossScreen_Dialog_Title_NotEnoughPlayers),
					String.format(getString(R.string.TossScreen_Dialog_Message_NotEnoughPlayers),
							teamB.getTeamName()));
			return;
		}

		/* set up wheels */
		overCountWheel = (WheelView) findViewById(R.id.tossscreen_overcountWheel);
		// The wheel holds 1 to 100 overs, so an item's index is the overs minus one. For example,
		// a 20-over match selects index 19, and the Go button adds the 1 back.
		if (matchType == 0) {
			/* set up the 'noOfOvers' wheel */
			NumericWheelAdapter overAdapter = new NumericWheelAdapter(this, 1, 100);
			overCountWheel.setViewAdapter(overAdapter);
			overCountWheel.setCurrentItem(currentMatch.getNoOfOvers() - 1);
			overCountWheel.setVisibleItems(3);
		} else {
			/* for test matches, remove the overCountWheel */
			overCountWheel.setVisibility(View.GONE);
			findViewById(R.id.tossscreen_overcountWheel_label).setVisibility(View.GONE);
		}

		teamASelectedButton = (Button)findViewById(R.id.tossscreen_wonBy_teamA_button);
		teamBSelectedButton = (Button)findViewById(R.id.tossscreen_wonBy_teamB_button);

		matchDateLatoTextView = (LatoTextView)findViewById(R.id.tossscreen_matchdate_LatoTextView);
		// The date label is built from the short month name, the day of the month, and an
		// apostrophe followed by the year's last two characters.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentMatch.getStartTime());

		String date = "";
		DateFormatSymbols dfs = new DateFormatSymbols();
		/* month name first */
		date += dfs.getShortMonths()[cal.get(Calendar.MONTH)];
		/* then day of month */
		date += " " + cal.get(Calendar.DAY_OF_MONTH);
		/* then year of century */
		date += " '" + (cal.get(Calendar.YEAR) + "").substring(2);

		matchDateLatoTextView.setText(date);

		goButton = (Button)findViewById(R.id.tossscreen_goButton);

		/* proceed only if both teams already have players */
		if (teamA == null || teamA.getPlayersList().size() == 0 ||
				teamB == null || teamB.getPlayersList().size() == 0) {
			// If a fetch was started above, proceed() is reached later from onFetchTeamComplete
			// rather than here.
			return;
		}

		proceed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Null only after an onPause, so this reopens the source when returning from the
		// background.
		if (dataSource == null) {
			dataSource = new RenrotoDataSource(this);
			dataSource.open();

			// Finishes the work that onDoneFetchAllMatchDataFromServer deferred while paused: it
			// saves the started flag, then opens the ongoing screen.
			if (mLaunchOngoingOnResume) {
				mLaunchOngoingOnResume = false;
				if (currentMatch.getMatchType() == 0) {
					dataSource.updateMatchProgress(currentMatch);
				} else {
					dataSource.updateTestMatchProgress((TestMatch) currentMatch);
				}
				launchOngoingScreenAndFinish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Setting the field to null tells FetchTeamTask and the full-match callback that the
		// activity is no longer in the foreground.
		dataSource.close();
		dataSource = null;
	}

	private void launchOngoingScreenAndFinish() {
		// The match type and id are all OngoingMatchTabs receives. Finishing afterwards keeps the
		// toss screen out of the back stack.
		Intent intent = new Intent(this, OngoingMatchTabs.class);
		intent.putExtra("matchType", currentMatch.getMatchType());
		intent.putExtra("matchId", currentMatchId);

		startActivity(intent);

		finish();
	}

	/**
	 * Runs on the UI thread from onProgressUpdate. Team A's completion fetches team B if B has no
	 * players and otherwise continues to proceed(); team B's completion continues to proceed().
	 */
	void onFetchTeamComplete(int currentlyFetching) {
		switch (currentlyFetching) {
			case FETCH_TEAM_A:
				/* now fetch team B */
				Team teamB = currentMatch.getTeamB();
				if (teamB == null ||
						teamB.getPlayersList().size() == 0) {
					// B is only fetched if it has no team object or no players; otherwise A's
					// completion goes straight on to proceed().
					Utils.executeAsyncTask(new FetchTeamTask(FETCH_TEAM_B));
				} else {
					proceed();
				}

				break;

			case FETCH_TEAM_B:
				/* show next screen */
				proceed();
				break;
		}
	}

	/**
	 * Builds the dialog text from the failure reason and the side that was being fetched. In the
	 * fetch-failed strings, "renroto" fills the name placeholder.
	 */
	void onFetchTeamFailed(int reason, int currentlyFetching) {
		String dialogTitle = null;
		String dialogMessage = null;

		String teamName = "";

		switch (currentlyFetching) {
			case FETCH_TEAM_A:
				teamName = currentMatch.getTeamAName();
				break;

			case FETCH_TEAM_B:
				teamName = currentMatch.getTeamBName();
				break;
		}

		// A reason other than the two handled codes leaves both title and message null.
		switch (reason) {
			case FetchTeamTask.PROGRESS_TEAM_FETCH_FAILED:
				dialogTitle = String.format(getString(R.string.TossScreen_Dialog_Title_FetchFailed), "renroto", teamName);
				dialogMessage = String.format(getString(R.string.TossScreen_Dialog_Message_FetchFailedMessage), "renroto");
				break;

			case FetchTeamTask.PROGRESS_NOT_ENOUGH_PLAYERS:
				dialogTitle = getString(R.string.TossScreen_Dialog_Title_NotEnoughPlayers);
				dialogMessage = String.format(getString(R.string.TossScreen_Dialog_Message_NotEnoughPlayers), teamName);
				break;
		}

		showAlertDialog(dialogTitle, dialogMessage);
	}

	/**
	 * Shows an alert dialog with the given title and message
	 *
	 * @param dialogTitle
	 * @param dialogMessage
	 */
	private void showAlertDialog(String dialogTitle, String dialogMessage) {
		// If a dialog is already showing, the new title and message are dropped, so only the first
		// failure report is seen.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogTitle);
			builder.setMessage(dialogMessage);
			// Not cancelable, so the OK button is the only way out, and it finishes the activity.
			builder.setCancelable(false);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}

	/**
	 * Expects both teams to have players. It is called from onCreate or from the last completed
	 * team fetch.
	 */
	private void proceed() {
		/* if the match has progressed but was not started locally, download all match data,
		 * set preference values and launch OngoingMatchTabs */
		if (currentMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_UNPLAYED &&
			!currentMatch.getIsStartedLocally()) {
			Log.d(TAG, "TossScreen: match is not unplayed, and not started locally: fetch " +
					"all match data");
			// This activity is both context and listener. proceed() returns here, and the ongoing
			// screen is opened later from onDoneFetchAllMatchDataFromServer.
			Utils.executeAsyncTask(new FetchAllMatchDataFromServerTask(this, currentMatch, this));
			return;
		}

		/* set the team names */
		teamASelectedButton.setText(currentMatch.getTeamA().getTeamName());
		teamASelectedButton.setOnClickListener(radioSelectListener);
		teamBSelectedButton.setText(currentMatch.getTeamB().getTeamName());
		teamBSelectedButton.setOnClickListener(radioSelectListener);

		/* set up choseTo buttons */
		choseToBatButton = (Button)findViewById(R.id.tossscreen_choseTo_bat_button);
		choseToBatButton.setOnClickListener(radioSelectListener);
		choseToBowlButton = (Button)findViewById(R.id.tossscreen_choseTo_bowl_button);
		choseToBowlButton.setOnClickListener(radioSelectListener);

		/* Go button */
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// create a new dialog while we do stuff
				mDataPrepareProgressDialog = new ProgressDialog(TossScreen.this);
				// Cancelable, so back dismisses only the dialog; the worker thread still saves the
				// toss and opens the next screen.
				mDataPrepareProgressDialog.setCancelable(true);
				mDataPrepareProgressDialog.setTitle(R.string.MatchStart_ProgressDialog_Title);
				mDataPrepareProgressDialog.setMessage(getResources().getString(
						R.string.MatchStart_ProgressDialog_Message));
				mDataPrepareProgressDialog.setIndeterminate(true);
				mDataPrepareProgressDialog.show();

				// now run a new thread
				new Thread() {
					@Override
					public void run() {
						// The thread opens its own data source, separate from the field that
						// onPause closes and sets to null.
						RenrotoDataSource threadDataSource = new RenrotoDataSource(TossScreen.this);
						threadDataSource.open();
						currentMatch.setTossWonBy(tossWonBy);
						currentMatch.setTossWinTeamChoseTo(tossWinTeamChoseTo);
						if (matchType == 0) {
							// The +1 undoes the wheel's zero-based index. Test matches skip this
							// step because their wheel is hidden.
							currentMatch.setNoOfOvers(overCountWheel.getCurrentItem() + 1);
							currentMatch.setMetaDataChanged(true);
							threadDataSource.updateMatchProgress(currentMatch);
						} else {
							/* team A bats first when it won the toss and chose to bat, or lost it
							 * and the other side chose to bowl; else team B bats first. */
							((TestMatch) currentMatch).setRound1BattingTeamId((tossWonBy == 1) == (tossWinTeamChoseTo == 1) ? currentMatch.getTeamA().getId() : currentMatch.getTeamB().getId());

							// For example, team B winning the toss and choosing to bowl gives
							// false == false, which is true, so team A's id was stored as the
							// first-innings batting side.
							threadDataSource.updateTestMatchProgress((TestMatch) currentMatch);
						}
						threadDataSource.close();

						mDataPrepareProgressDialog.dismiss();

						/* move to screen */
						Intent intent = new Intent(TossScreen.this, OngoingMatchTabs.class);
						intent.putExtra("matchType", currentMatch.getMatchType());
						intent.putExtra("matchId", currentMatchId);
						startActivity(intent);

						finish();
					}
				}.start();
			}
		});

		/* set up the select playing players button */
		final Button button = (Button) findViewById(R.id.tossscreen_selectPlayingPlayers_button);
		// Adds a SelectPlayingPlayersFragment with the match as a Parcelable argument, then hides
		// the button so the fragment can only be added once.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setup arguments
				Bundle args = new Bundle();
				// add the current match
				args.putParcelable("match", currentMatch);

				// create an instance
				SelectPlayingPlayersFragment dlgFrag = new SelectPlayingPlayersFragment();
				// set the arguments
				dlgFrag.setArguments(args);
				// add the fragment
				getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.tossscreen_playingplayers_fragment_container, dlgFrag)
					.commit();
				// remove this button
				v.setVisibility(View.GONE);
			}
		});

		// if playing players are already set, open the selection right away
		if (dataSource.isPlayingPlayersSet(currentMatch.getMatchType(), currentMatch.getId())) {
			// When playing players are already stored for this match type and id, the click runs
			// at once, so the fragment opens without a tap.
			final View view = button;
			view.performClick();
		}
	}

	/**
	 * Shared by all four toss buttons. The view id decides which field changes: 1 means team A or
	 * bat, and 2 means team B or bowl.
	 */
	private View.OnClickListener radioSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
				/* team won by */
				case R.id.tossscreen_wonBy_teamA_button:
					setTossWinTeam(1);
					break;

				case R.id.tossscreen_wonBy_teamB_button:
					setTossWinTeam(2);
					break;

				/* chose to bat / bowl */
				case R.id.tossscreen_choseTo_bat_button:
					setChoseTo(1);
					break;

				case R.id.tossscreen_choseTo_bowl_button:
					setChoseTo(2);
					break;
			}
		}
	};

	/**
	 * Sets the tossWon by to the passed value.
	 * 1 = TeamA, 2 = TeamB
	 *
	 * @param newTossWonByValue
	 */
	private synchronized void setTossWinTeam(int newTossWonByValue) {
		// Tapping the already selected side does nothing. Values other than 1 or 2 fall through
		// the switch and also change nothing.
		if (tossWonBy == newTossWonByValue) {
			return;
		}

		switch (newTossWonByValue) {
			case 1:
				// Active and normal backgrounds are swapped between the pair, so exactly one
				// button of the pair shows as selected.
				teamASelectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_active));
				teamBSelectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_normal));
				tossWonBy = 1;
				break;

			case 2:
				teamBSelectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_active));
				teamASelectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_normal));
				tossWonBy = 2;
				break;
		}
	}

	/**
	 * Sets the chose to bat / bowl etc value to the passed value
	 * 1 = chose to bat, 2 = chose to bowl
	 *
	 * @param newChoseToValue
	 */
	private synchronized void setChoseTo(int newChoseToValue) {
		// Same rule as setTossWinTeam: a repeated value returns early, and only 1 or 2 change the
		// stored choice and backgrounds.
		if (tossWinTeamChoseTo == newChoseToValue) {
			return;
		}

		switch (newChoseToValue) {
			case 1:
				choseToBatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_active));
				choseToBowlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_normal));
				tossWinTeamChoseTo = 1;
				break;

			case 2:
				choseToBowlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_active));
				choseToBatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toss_radio_normal));
				tossWinTeamChoseTo = 2;
				break;
		}
	}

	@Override
	public void onStartFetchAllMatchDataFromServer() {
		// Built once, then shown again on any later start.
		if (fetchAllDataProgress == null) {
			fetchAllDataProgress = new ProgressDialog(this);
			fetchAllDataProgress.setMessage(getString(R.string.TossScreen_FetchAllDataTask_Progress_Message));
		}

		fetchAllDataProgress.show();
	}

	@Override
	public void onDoneFetchAllMatchDataFromServer(long batsman1Id, long batsman2Id,
			long bowlerId, long outBatsmanId, long outSupporterId, long outSupporter2Id,
			int outHowInt, long curOverId, int runsInOver) {

		fetchAllDataProgress.dismiss();
		Log.d(TAG, "TossScreen: FetchAllMatchData: onDoneFetch: ");
		Log.d(TAG, "---- batsman1Id: " + batsman1Id);
		Log.d(TAG, "---- batsman2Id: " + batsman2Id);
		Log.d(TAG, "---- bowlerId: " + bowlerId);
		Log.d(TAG, "---- outBatsmanId: " + outBatsmanId);
		Log.d(TAG, "---- outSupporterId: " + outSupporterId);
		Log.d(TAG, "---- outSupporter2Id: " + outSupporter2Id);
		Log.d(TAG, "---- outHowInt: " + outHowInt);
		Log.d(TAG, "---- curOverId: " + curOverId);
		Log.d(TAG, "---- runsInOver: " + runsInOver);

		/* set the preference values */
	 	String matchPreferenceFileName = Utils.getPreferenceFileName(currentMatch);
		// Each value from the server is stored under its own key in this match's private
		// preferences file, with "valid" set to true and the striker number fixed at 1.
		SharedPreferences matchPreferences = getSharedPreferences(matchPreferenceFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = matchPreferences.edit();

		preferencesEditor.putBoolean("valid", true);

		preferencesEditor.putLong("batsman1_id", batsman1Id);
		preferencesEditor.putLong("batsman2_id", batsman2Id);
		preferencesEditor.putLong("bowler_id", bowlerId);
		preferencesEditor.putLong("outBatsman_id", outBatsmanId);
		preferencesEditor.putLong("outSupporter_id", outSupporterId);
		preferencesEditor.putLong("outSupporter2_id", outSupporter2Id);
		preferencesEditor.putInt("outHow", outHowInt);
		preferencesEditor.putInt("striker_number", 1);

		preferencesEditor.putLong("current_over_id", curOverId);
		preferencesEditor.putInt("runs_in_over", runsInOver);

		// An outBatsmanId of -1 means no batsman is out; any other id sets the flag to show the
		// next-batsman dialog.
		if (outBatsmanId != -1) {
			/* player is out, show new batsman dialog */
			preferencesEditor.putBoolean("showNextBatsmanDialog", true);
		}

		// This flag is set on every successful download, whatever the other values are.
		preferencesEditor.putBoolean("showOverOverDialog", true);

		// commit writes synchronously, so the preferences are stored before the match is marked
		// started and the next screen opens.
		preferencesEditor.commit();

		currentMatch.setIsStartedLocally(true);
		// After onPause the started flag is saved and the ongoing screen opened from onResume.
		if (dataSource == null) {
			// Paused: the save and launch are left for onResume, which checks this flag.
			mLaunchOngoingOnResume = true;
			return;
		}

		// Saving the started flag means that the next time this screen opens for the match,
		// onCreate forwards straight to the ongoing screen.
		if (currentMatch.getMatchType() == 0) {
			dataSource.updateMatchProgress(currentMatch);
		} else {
			dataSource.updateTestMatchProgress((TestMatch) currentMatch);
		}

		launchOngoingScreenAndFinish();
	}

	@Override
	public void onFailFetchAllMatchDataFromServer() {
		fetchAllDataProgress.dismiss();

		// Unlike showAlertDialog, this builder stays cancelable, so back dismisses the dialog and
		// leaves the activity open; only OK finishes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(getString(R.string.TossScreen_FetchAllDataTask_Dialog_Failed_Title), "renroto"));
		builder.setMessage(String.format(getString(R.string.TossScreen_FetchAllDataTask_Dialog_Failed_Message), "renroto"));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TossScreen.this.finish();
			}
		});
		builder.show();
	}

	@Override
	public void onCancelledFetchAllMatchDataFromServer() {
		// Cancelling only removes the progress dialog; the screen stays as it was.
		fetchAllDataProgress.dismiss();
	}

	/**
	 * Loads one side's team. A team already stored locally is read from the database; otherwise it
	 * is requested through DownloadJsonJob, whose listener parses the reply. Every outcome is
	 * published as a progress code and handled on the UI thread in onProgressUpdate.
	 */
	class FetchTeamTask extends AsyncTask<Void, Integer, Void> {

		ProgressDialog mProgressDialog;

		/**
		 * Holds FETCH_TEAM_A or FETCH_TEAM_B once the constructor runs.
		 */
		int currentlyFetching = -1;

		public FetchTeamTask(int actionType) {
			currentlyFetching = actionType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(TossScreen.this);
			mProgressDialog.setTitle(R.string.TossScreen_FetchTask_Progress_Title);
			mProgressDialog.setMessage(String.format(getString(R.string.TossScreen_FetchTask_Progress_Message),
					(currentlyFetching == FETCH_TEAM_A ?
							currentMatch.getTeamAName() :
							currentMatch.getTeamBName())));
			mProgressDialog.setCancelable(true);
			// Cancelling the progress dialog cancels the task and finishes the whole activity.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					TossScreen.this.finish();
				}
			});

			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}

		// progress values
		static final int PROGRESS_TEAM_FETCH_FAILED = 1;
		/**
		 * Progress codes: 1 means the download or parse failed, 2 means the team has fewer than
		 * two players, and 3 means the team was set on the match and saved.
		 */
		static final int PROGRESS_NOT_ENOUGH_PLAYERS = 2;
		static final int PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE = 3;

		@Override
		protected Void doInBackground(Void... params) {
			/* if this async task has been cancelled, return */
			if (isCancelled()) {
				return null;
			}

			/* if the app has been exited, return;*/
			if (dataSource == null) {
				// The activity is paused, so nothing is read or written.
				return null;
			}

			/*
			 * if team has already been fetched, just load it from db.
			 * This is in case match is being resumed.
			 */
			long teamServerId = currentlyFetching == FETCH_TEAM_A ? currentMatch.getTeamAServerId() : currentMatch.getTeamBServerId();
			// The team is looked up by the side's server id. A stored team with players is reused
			// with no network request.
			Team team = dataSource.getTeamWithServerId(teamServerId);
			if (team != null &&
					team.getPlayersList().size() != 0) {
				/* team is saved in db! instead of simply getTeamFromDb,
				 * we need to call setTeam*() to properly set this team
				 * as either A or B */
				if (currentlyFetching == FETCH_TEAM_A) {
					currentMatch.setTeamA(team);
				} else {
					currentMatch.setTeamB(team);
				}

				if (currentMatch.getMatchType() == 0) {
					// Saving the match here stores its link to the team that was just set.
					dataSource.updateMatchProgress(currentMatch);
				} else {
					dataSource.updateTestMatchProgress((TestMatch) currentMatch);
				}

				/* progress update */
				publishProgress(PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE);

				/* we're done here */
				return null;
			}

			/* Download listener that's set on this DownloadJsonJob */
			DownloadJsonJob.DownloadListenerInterface mTeamDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {
				// Any download error is reported as a fetch failure.
				@Override
				public void onError(Exception exception) {
					Log.e(TAG, "TossScreen: FetchAllTeamDataTask: mTeamDownloadListener: "
							+ "exception: ", exception);

					publishProgress(PROGRESS_TEAM_FETCH_FAILED);
				}

				@Override
				public void onDownloadComplete(JSONObject json) {
					try {
						// A status of -1 marks a failed request; any other value is treated as
						// success. A missing "status" key throws and is also reported as a
						// failure.
						int status = json.getInt("status");
						Log.d(TAG, "TossScreen: FetchAllTeamDataTask: mTeamDownloadListener: "
								+ "onDownloadComplete!"
								+ " status: " + status);

						if (status == -1) {
							Log.e(TAG, "TossScreen: FetchAllTeamDataTask: mTeamDownloadListener: "
									+ "onDownloadComplete:"
									+ " Problem with result, status=" + status);

							publishProgress(PROGRESS_TEAM_FETCH_FAILED);
						} else {
							/* request was successful, and json contains the team data */
							parseAndUpdateTeamInCurrentMatch(currentlyFetching, json);
						}
					} catch (JSONException e) {
						Log.e(TAG, "TossScreen: FetchAllTeamDataTask: mTeamDownloadListener: "
								+ "onDownloadComplete: JSONException", e);

						publishProgress(PROGRESS_TEAM_FETCH_FAILED);
					}
				}
			};

			// Capacity 2 matches the two parameters added: the auth token and the team's server
			// id.
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(2);
			/* auth token */
			urlParameters.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
			/* team id */
			urlParameters.add(new BasicNameValuePair("team_server_id",
					currentlyFetching == FETCH_TEAM_A ?
							(currentMatch.getTeamAServerId() + "") :
							(currentMatch.getTeamBServerId() + "")));

			DownloadJsonJob job = new DownloadJsonJob("POST",
					Constants.URL_GET_ALL_TEAM_DATA, urlParameters, mTeamDownloadListener,
					TossScreen.class.getSimpleName());
			// doInBackground returns right after the job starts; the result arrives later through
			// the listener above.
			job.start();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			/* if activity has been destroyed, return */
			if (isCancelled()) {
				// Progress published after cancellation is ignored, for example after the progress
				// dialog's cancel has finished the activity.
				return;
			}

			// Codes 1 and 2 lead to an error dialog; code 3 moves the chain on through
			// onFetchTeamComplete.
			switch (progress[0]) {
				case PROGRESS_NOT_ENOUGH_PLAYERS:
					onFetchTeamFailed(PROGRESS_NOT_ENOUGH_PLAYERS, currentlyFetching);
					break;

				case PROGRESS_TEAM_FETCH_FAILED:
					Log.w(TAG, "TossScreen: FetchAllTeamDataTask: PROGRESS_TEAM_FETCH_FAILED: "
							+ currentlyFetching);
					onFetchTeamFailed(PROGRESS_TEAM_FETCH_FAILED, currentlyFetching);
					break;

				case PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE:
					Log.d(TAG, "TossScreen: FetchAllTeamDataTask: PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE: "
							+ currentlyFetching);
					onFetchTeamComplete(currentlyFetching);
					break;
			}
		}

		/**
		 * Parses the JSON, updates team data in db and sets the team as team A or B
		 * of the current match. Also saves the team's officials.
		 *
		 * @param teamAOrB
		 * @param json
		 */
		void parseAndUpdateTeamInCurrentMatch(int teamAOrB, JSONObject json) {
			// Any required key missing from the JSON throws JSONException, which is reported below
			// as a fetch failure.
			try {
				/* TEAM Object. We first use its builder to set the players etc., and then set other details */
				Team.Builder builder = new Team.Builder();

				/* parsing players */
				List<Player> players = new ArrayList<Player>();

				JSONArray playersArray = json.getJSONArray("players");
				int teamSize = playersArray.length();

				// For example, a reply with one player publishes code 2, so the not-enough-players
				// dialog shows and OK finishes the activity.
				if (teamSize < 2) {
					publishProgress(PROGRESS_NOT_ENOUGH_PLAYERS);
					return;
				}

				Log.d(TAG, "parsing matches, teamsize is: " + teamSize);
				for (int i = 0; i < teamSize; ++i) {
					/* if task was cancelled, return */
					if (isCancelled()) {
						// Cancelling part-way through returns without publishing anything or
						// saving players.
						return;
					}

					JSONObject playerJson = playersArray.getJSONObject(i);
					// Names, ids, contact details and stats are required fields read with get*, so
					// a missing field fails the whole fetch.
					Player tmpPlayer = new Player(playerJson.getString("first_name"),
							playerJson.getString("last_name"));
					tmpPlayer.setServerId(playerJson.getLong("server_id"));
					tmpPlayer.setFBId(playerJson.getLong("fb_id"));
					tmpPlayer.setEmail(playerJson.getString("email"));
					tmpPlayer.setPhoneNumber(playerJson.getString("phone_number"));
					tmpPlayer.setNoOfMatches(playerJson.getInt("matches"));
					tmpPlayer.setRunsTaken(playerJson.getInt("runs_taken"));
					tmpPlayer.setWickets(playerJson.getInt("wickets"));
					// Players come from the server, so they are marked not dirty. isSelf is 1 only
					// when the player's server id equals the current self player's server id.
					tmpPlayer.setSyncDirty(0);
					tmpPlayer.setUserId(Utils.getCurrentUserId(TossScreen.this));
					tmpPlayer.setIsSelf(Utils.getSelfPlayer(TossScreen.this).getServerId() == tmpPlayer.getServerId() ?
							1 :
							0);

					players.add(tmpPlayer);
				}

				builder.addPlayers(players);


				/* assign all easy values */
				JSONObject teamJson = json.getJSONObject("team");

				// Server ids and name are required; short name, location, state and country use
				// optString, which gives an empty string when absent.
				builder
					.setServerId(teamJson.getLong("server_id"))
					.setOwnerServerId(teamJson.getLong("owner_server_id"))
					.setCaptainServerId(teamJson.getLong("captain_server_id"))
					.setTeamName(teamJson.getString("name"))
					.setShortName(teamJson.optString("short_name"))
					.setLocation(teamJson.optString("location"))
					.setState(teamJson.optString("state"))
					.setCountry(teamJson.optString("country"));

				/* save in db, and set as either teamA or team B */
				if (dataSource == null) {
					// Paused while parsing: nothing is saved and no progress is published.
					return;
				}

				dataSource.open();

				/* mark as not dirty, since this data comes from the server */
				builder.setSyncDirty(0);
				// updateTeam returns the local row id, which links the officials and is used to
				// reload the team.
				long addedTeamId = dataSource.updateTeam(builder.build());
				builder.setId(addedTeamId);

				/* insert the officials for this team in db */
				JSONObject allTeamOfficials = json.getJSONObject("officials");
				// Officials are saved against the local team id just returned.
				saveOfficials(addedTeamId, allTeamOfficials);

				/* retrieve team from db, and assign it to current match */
				Team team = dataSource.getTeamWithId(addedTeamId);
				if (teamAOrB == FETCH_TEAM_A) {
					currentMatch.setTeamA(team);
				} else {
					currentMatch.setTeamB(team);
				}

				/* save match */
				if (currentMatch.getMatchType() == 0) {
					// Persists the match's link to the new team before the completion code is
					// published.
					dataSource.updateMatchProgress(currentMatch);
				} else {
					dataSource.updateTestMatchProgress((TestMatch) currentMatch);
				}

				/* progress update */
				publishProgress(PROGRESS_TEAM_FETCH_AND_UPDATE_COMPLETE);

			} catch (JSONException e) {
				Log.e(TAG, "TossScreen: FetchAllTeamDataTask: "
						+ "JSONException when parsing retrieved team: ", e);

				publishProgress(PROGRESS_TEAM_FETCH_FAILED);
			}
		}
	}

	/**
	 * Saves the officials for the passed team to
	 * database.
	 *
	 * @param teamId
	 * @param allTeamOfficials
	 */
	private void saveOfficials(long teamId, JSONObject allTeamOfficials) {
		/* remove all official of this team in db */
		dataSource.removeAllOfficials(Entity.ENTITY_TEAM, teamId);

		/* iterate through allTeamOfficials */
		Iterator<String> allOfficialDesignationIterator = allTeamOfficials.keys();

		// Each key is a numeric designation id mapping to an array of people. All existing
		// officials of the team were removed first, so the stored set ends up matching the reply.
		while (allOfficialDesignationIterator.hasNext()) {
			/* key is the designationId */
			String designationId = allOfficialDesignationIterator.next();

			// A JSONException abandons only the rest of the current designation; other keys are
			// still processed.
			try {
				/* get json array of all people for the key designation */
				JSONArray officialsForDesignation = allTeamOfficials.getJSONArray(designationId);
				for (int i = 0; i < officialsForDesignation.length(); ++i) {

					/* create the official */
					JSONObject officialJson = officialsForDesignation.getJSONObject(i);
					Player player = ApiResponseUtils.getPlayerFromJson(officialJson);
					// isSelf is 1 only when this official's server id equals the current self
					// player's server id.
					player.setIsSelf(player.getServerId() == Utils.getSelfPlayer(mApplication).getServerId() ?
							1 :
							0);
					player.setUserId(Utils.getCurrentUserId(mApplication));

					/* store player in db, and save official */
					long playerId = dataSource.addPlayer(player);

					// The new local player id is what the official row refers to.
					player.setId(playerId);

					/* save system official */
					dataSource.saveNewOfficial(Entity.ENTITY_TEAM, teamId,
							Designation.from(Integer.parseInt(designationId)), player.getId());
					Log.d(TAG, "TossScreen: saveOfficials: saved new official for team "
							+ teamId + ": " + player);
				}
			} catch (JSONException e) {
				Log.e(TAG, "TossScreen: saveOfficials: JSONException: ", e);
			}
		}
	}
}
