/*
 * Shows one team's innings scorecard inside the match summary tabs: a digit-by-digit scorebar and
 * a sectioned list of partnerships, batsmen and bowlers. onCreateView picks the batting team from
 * the "which" argument, and reconfigure decides whether that innings has begun. startFetch then
 * loads batsmen, bowlers and extras in the background, from the shared Summary when one exists and
 * from the database otherwise, and starts a partnerships load; the scorebar is drawn straight
 * away. For matches scored on this device, the fragment listens to the parent's ScoreKeeper and
 * applies each ball through updateScore, refetching everything on restoration, undo, innings start
 * or match completion. The innings number mInnings, chosen by selectInnings, drives every query
 * and display.
 */
package in.renroto.scorekeeper.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.adapters.BatsmenListAdapter;
import in.renroto.scorekeeper.adapters.BowlersListAdapter;
import in.renroto.scorekeeper.adapters.CustomSpinnerAdapter;
import in.renroto.scorekeeper.adapters.PartnershipsListAdapter;
import in.renroto.scorekeeper.adapters.SeparatedListAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Partnership;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;
import in.renroto.scorekeeper.tasks.FetchAllMatchDataFromServerJob;
import in.renroto.scorekeeper.tasks.FetchPartnershipsTask;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the ScoreKeeper's update listener for live balls and as the callback target of
 * FetchPartnershipsTask.
 */
public class SummaryInningsFragment extends Fragment implements ScoreKeeper.UpdateListener,FetchPartnershipsTask.FetchPartnershipsListener{
	/**
	 * Each scorebar value is split into one view per digit: the suffix 1 is the units digit, 2 the
	 * tens and 3 the hundreds; Runrate2/Runrate1 hold the whole part and Runrate_1/Runrate_2 the
	 * two decimals.
	 */
	private TextView scorebarScore1, scorebarScore2, scorebarScore3, scorebarWicket1, scorebarWicket2, scorebarOver1, scorebarOver2, scorebarOver3, scorebarSubOver, scorebarRunrate1, scorebarRunrate2, scorebarRunrate_1,
			scorebarRunrate_2;
	/**
	 * Ids passed to the list adapters to mark the current bowler and striker; -1 is stored when no
	 * current player applies.
	 */
	private long curBowlerId, strikerId;
	private ListView summaryListView;
	private SeparatedListAdapter summaryListAdapter;
	private BatsmenListAdapter batsmenAdapter;
	private BowlersListAdapter bowlersAdapter;
	private PartnershipsListAdapter partnershipsAdapter;
	/**
	 * Set once the finished over has been credited to a bowler, so that a following bowler change
	 * does not credit the same over again; reset to false whenever the bowlers list is reloaded.
	 */
	private boolean isBowlerOversIncremented = false;
	private List<Player> inningsBatsmen, inningsBowlers;
	private OngoingMatchTabs mSuperParent;
	private RenrotoDataSource dataSource;
	private ScoreKeeper mScoreKeeper;
	private Match currentMatch;
	private Team concernedTeam;
	private Spinner roundsSpinner;
	/**
	 * mInnings is 1 to 4 and selects the innings for every query; whichTeam is 1 or 2 and comes
	 * from the fragment arguments.
	 */
	private int mInnings, mPenaltyForWides, mPenaltyForNos, whichTeam;
	private FetchBatsmenAndBowlersTask fetchTask = null;
	/**
	 * spinnerAutoSelected swallows the selection callback the Spinner fires after its adapter is
	 * attached, so that only real user picks trigger a refetch.
	 */
	private boolean allowInit = false, spinnerAutoSelected = true;
	/**
	 * When non-null, batsmen, bowlers and extras are read from this Summary instead of the
	 * database.
	 */
	Summary thisMatchSummary;
	private final static String TAG = "renroto";
	private FetchPartnershipsTask fetchPartnershipsTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hosting activity must be a SummaryFragmentActivity whose parent is OngoingMatchTabs;
		// any other host fails these casts with a ClassCastException.
		mSuperParent = (OngoingMatchTabs) ((SummaryFragmentActivity) getActivity()).getParent();
		currentMatch = ((SummaryFragmentActivity) getActivity()).currentMatch;
		// A missing "which" argument falls back to team 1, which is the first-innings batting
		// team.
		whichTeam = getArguments().getInt("which", 1);
		concernedTeam = (whichTeam == 1) ? currentMatch.getFirstInningsBattingTeam() : currentMatch.getSecondInningsBattingTeam();
		this.dataSource = mSuperParent.dataSource;
		thisMatchSummary = mSuperParent.matchSummary;
		// Wide and no-ball penalties fall back to 1 run when the match rules do not set them; they
		// feed both the wide count per ball and the extras section.
		mPenaltyForWides = currentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
		mPenaltyForNos = currentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);

		// Followed matches get no ScoreKeeper, so mScoreKeeper stays null and live updates are
		// never applied to them.
		if (!currentMatch.getIsFollow()) {
			mScoreKeeper = mSuperParent.mScoreKeeper;

			// The Scorekeeper may not have been restored yet; restore it before listening for updates.
			if (mScoreKeeper.restorationComplete == false) mSuperParent.restoreScorekeeper();

			mScoreKeeper.registerUpdateListener(this);
		}

		// Returns either the full innings layout or a plain message view, depending on whether
		// this innings may be shown yet.
		return reconfigure(container);
	}

	/**
	 * Unregistering here keeps a destroyed view from receiving ball updates and touching views
	 * that no longer exist.
	 */
	@Override
	public void onDestroyView() {
		// onCreateView registers again when the view comes back.
		if (mScoreKeeper != null) mScoreKeeper.unregisterUpdateListener(this);
		super.onDestroyView();
	}

	// called for initial config
	private View reconfigure(ViewGroup container) {
		// Set if innings has started or not
		if (currentMatch.getMatchType() == 0) {
			// Match type 0 only knows innings 1 and 2: during innings 1 only the first-innings
			// team's tab is filled, and from innings 2 onwards both tabs are.
			switch (currentMatch.getMatchStatus()) {
			case MATCHSTATUS_INNINGS_1_COMPLETE:
			case MATCHSTATUS_INNINGS_1:
				if (concernedTeam == currentMatch.getFirstInningsBattingTeam()) allowInit = true;
				break;
			case MATCHSTATUS_INNINGS_2:
			case MATCHSTATUS_OVER:
				allowInit = true;
				break;
			default:
				allowInit = false;
				break;
			}
		} else {
			// In a type 1 match the second team's tab opens once innings 2 starts, and every later
			// status keeps both tabs open.
			switch (currentMatch.getMatchStatus()) {
			case MATCHSTATUS_INNINGS_1_COMPLETE:
			case MATCHSTATUS_INNINGS_1:
				if (concernedTeam == currentMatch.getFirstInningsBattingTeam()) allowInit = true;
				else allowInit = false;
				break;
			case MATCHSTATUS_INNINGS_2_COMPLETE:
			case MATCHSTATUS_INNINGS_3_COMPLETE:
			case MATCHSTATUS_INNINGS_3:
			case MATCHSTATUS_INNINGS_4:
			case MATCHSTATUS_INNINGS_2:
			case MATCHSTATUS_OVER:
				allowInit = true;
				break;
			default:
				allowInit = false;
				break;
			}
		}
		// With no started innings the tab shows only this text: no list, no scorebar views and no
		// fetch are set up.
		if (!allowInit) {
			TextView noInningsText = new TextView(getActivity());
			noInningsText.setText(R.string.InningsTab_InningsNotStarted_message);
			noInningsText.setTextSize(22);
			return noInningsText;
		}

		// The views must be looked up before startFetch, because showInningsStuff writes to the
		// scorebar fields synchronously.
		View mainView = getActivity().getLayoutInflater().inflate(R.layout.innings_tab, container, false);
		findViewsAndSetup(mainView);
		startFetch();
		return mainView;
	}

	private void findViewsAndSetup(View mainView) {

		scorebarScore1 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_score1);
		scorebarScore2 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_score2);
		scorebarScore3 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_score3);
		scorebarWicket1 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_wicket1);
		scorebarWicket2 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_wicket2);
		scorebarOver1 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_over1);
		scorebarOver2 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_over2);
		scorebarOver3 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_over3);
		scorebarSubOver = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_subover);
		scorebarRunrate1 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_runrate1);
		scorebarRunrate2 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_runrate2);
		scorebarRunrate_1 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_runrate_minus1);
		scorebarRunrate_2 = (TextView) mainView.findViewById(R.id.scorebarsingleinnings_runrate_minus2);

		// If test match, set up the spinner
		if (currentMatch.getMatchType() == 1) {

			roundsSpinner = (Spinner) mainView.findViewById(R.id.inningstab_inningsSpinner);
			// The first entry is always the team's first innings; a second entry is added only
			// once this team has started batting again.
			List<String> roundsList = new ArrayList<String>(2);
			roundsList.add(getActivity().getString(R.string.overbyover_innings1_title));

			switch (currentMatch.getMatchStatus()) {
			case MATCHSTATUS_INNINGS_3:
			case MATCHSTATUS_INNINGS_3_COMPLETE:
				// In innings 3 only the team batting third has a second innings to offer.
				if (((TestMatch) currentMatch).getThirdInningsBattingTeam() == concernedTeam) roundsList.add(getActivity().getString(R.string.overbyover_innings2_title));
				break;
			case MATCHSTATUS_INNINGS_4:
			case MATCHSTATUS_OVER:
				// By innings 4 or match end both teams have a second innings, so both tabs get the
				// entry.
				roundsList.add(getActivity().getString(R.string.overbyover_innings2_title));
				break;
			}

			roundsSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.spinner_item, R.id.spinner_item_LatoTextView, roundsList, false,
					2));
			spinnerAutoSelected = true;
			roundsSpinner.setVisibility(View.VISIBLE);

			roundsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Example: attaching the adapter fires onItemSelected for position 0, which
					// only clears the flag; a later user pick of position 1 recomputes mInnings
					// and refetches.
					if (spinnerAutoSelected) {
						spinnerAutoSelected = false;
					} else {
						selectInnings();
						startFetch();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		// determine which innings tab it is
		selectInnings();
		// Sections are added in the order partnerships, batsmen, bowlers, with ids 1, 2 and 3.
		summaryListAdapter = new SeparatedListAdapter(getActivity());
		summaryListView = (ListView) mainView.findViewById(R.id.inningstab_summarylistview);

		partnershipsAdapter = new PartnershipsListAdapter(getActivity());
		summaryListAdapter.addSection(getString(R.string.InningsTab_Partnership_header_label), 1, partnershipsAdapter);

		// On first creation inningsBatsmen and inningsBowlers are still null; the fetch task later
		// hands the loaded lists to these adapters.
		batsmenAdapter = new BatsmenListAdapter(getActivity(), inningsBatsmen, strikerId);
		String battingTeamName;
		Team battingTeam = currentMatch.getBattingTeam(mInnings);
		// When no Team object exists for the innings, the header falls back to the stored team
		// name.
		if (battingTeam == null) {
			battingTeamName = currentMatch.getBattingTeamName(mInnings);
		} else {
			battingTeamName = battingTeam.getTeamName();
		}
		summaryListAdapter.addSection(battingTeamName, 2, batsmenAdapter);

		bowlersAdapter = new BowlersListAdapter(getActivity(), inningsBowlers, curBowlerId);
		String bowlingTeamName;
		Team bowlingTeam = currentMatch.getBowlingTeam(mInnings);
		if (bowlingTeam == null) {
			bowlingTeamName = currentMatch.getBowlingTeamName(mInnings);
		} else {
			bowlingTeamName = bowlingTeam.getTeamName();
		}
		summaryListAdapter.addSection(bowlingTeamName, 3, bowlersAdapter);

		summaryListView.setAdapter(summaryListAdapter);
	}

	/**
	 * Maps whichTeam and the selected spinner entry to an innings number; statuses not listed in a
	 * switch leave mInnings unchanged. Example: whichTeam 2 in a type 1 match at
	 * MATCHSTATUS_INNINGS_4 with spinner position 1, where this team did not bat third, gives
	 * innings 4.
	 */
	private void selectInnings() {
		// from which team, identify the innings #
		switch (whichTeam) {
		case 1:
			// Type 0 matches map the team number straight to the innings number.
			if (currentMatch.getMatchType() == 0) {
				mInnings = 1;
			} else {
				switch (currentMatch.getMatchStatus()) {
				case MATCHSTATUS_INNINGS_1:
				case MATCHSTATUS_INNINGS_1_COMPLETE:
				case MATCHSTATUS_INNINGS_2:
				case MATCHSTATUS_INNINGS_2_COMPLETE:
					mInnings = 1;
					break;
				case MATCHSTATUS_INNINGS_3:
				case MATCHSTATUS_INNINGS_3_COMPLETE:
					if (concernedTeam == ((TestMatch) currentMatch).getThirdInningsBattingTeam()) {
						if (roundsSpinner.getSelectedItemPosition() == 0) {
							mInnings = 1;
						} else {
							mInnings = 3;
						}
					} else {
						mInnings = 1;
					}
					break;
				case MATCHSTATUS_INNINGS_4:
				case MATCHSTATUS_OVER:
					if (roundsSpinner.getSelectedItemPosition() == 0) mInnings = 1;
					else if (concernedTeam == ((TestMatch) currentMatch).getThirdInningsBattingTeam()) mInnings = 3;
					else
						mInnings = 4;
					break;
				}
			}
			break;
		case 2:
			if (currentMatch.getMatchType() == 0) {
				mInnings = 2;
			} else {
				switch (currentMatch.getMatchStatus()) {
				case MATCHSTATUS_INNINGS_1:
				case MATCHSTATUS_INNINGS_1_COMPLETE:
				case MATCHSTATUS_INNINGS_2:
				case MATCHSTATUS_INNINGS_2_COMPLETE:
					mInnings = 2;
					break;
				case MATCHSTATUS_INNINGS_3:
				case MATCHSTATUS_INNINGS_3_COMPLETE:
					if (concernedTeam == ((TestMatch) currentMatch).getThirdInningsBattingTeam()) {
						if (roundsSpinner.getSelectedItemPosition() == 0) {
							mInnings = 2;
						} else {
							mInnings = 3;
						}
					} else {
						mInnings = 2;
					}
					break;
				case MATCHSTATUS_INNINGS_4:
				case MATCHSTATUS_OVER:
					if (roundsSpinner.getSelectedItemPosition() == 0) mInnings = 2;
					else if (concernedTeam == ((TestMatch) currentMatch).getThirdInningsBattingTeam()) mInnings = 3;
					else
						mInnings = 4;
					break;
				}
			}
			break;
		}
	}

	/**
	 * A running batsmen-and-bowlers task is cancelled before a new one starts; its progress
	 * handler checks isCancelled, so stale results do not overwrite the newer lists.
	 */
	private void startFetch() {
		startPartnershipsFetch();
		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			fetchTask.cancel(true);
		}
		fetchTask = new FetchBatsmenAndBowlersTask();
		Utils.executeAsyncTask(fetchTask, new Void[0]);

		// The scorebar is drawn immediately from currentMatch and does not wait for the background
		// load.
		showInningsStuff();
	}

	private void startPartnershipsFetch() {
		// Partnerships are loaded only for matches started on this device; otherwise the
		// partnerships section keeps whatever it already holds.
		if (currentMatch.getIsStartedLocally()) {
			if (fetchPartnershipsTask != null && fetchPartnershipsTask.getStatus() == AsyncTask.Status.RUNNING) {
				fetchPartnershipsTask.cancel(true);
			}
			fetchPartnershipsTask = new FetchPartnershipsTask(getActivity(), currentMatch, mInnings, this);
			Utils.executeAsyncTask(fetchPartnershipsTask, new Void[0]);
		}
	}

	/**
	 * Fills the scorebar digit by digit from currentMatch for mInnings and computes the run rate
	 * from the completed balls.
	 */
	private void showInningsStuff() {

		int score = currentMatch.getScore(mInnings);

		// Example: a score of 123 shows 3, 2 and 1 in the units, tens and hundreds views.
		if (score >= 0) {
			scorebarScore1.setText("" + (score % 10));
			score = (int) score / 10;
			scorebarScore2.setText("" + (score % 10));
			score = score / 10;
			scorebarScore3.setText("" + (score % 10));
		} else {
			score = (-1) * score;
			scorebarScore1.setText("" + (score % 10));
			score = (int) score / 10;
			scorebarScore2.setText("" + (score % 10));
			score = score / 10;
			scorebarScore3.setText("-");
		}

		// Wickets use two digits, so 10 shows 0 in the first view and 1 in the second.
		int wicketsFallen = currentMatch.getWickets(mInnings);
		scorebarWicket1.setText("" + (wicketsFallen % 10));
		wicketsFallen = (int) wicketsFallen / 10;
		scorebarWicket2.setText("" + (wicketsFallen % 10));

		int over = currentMatch.getCompleteOvers(mInnings);
		int subOvers = currentMatch.getCompleteBallsInLastOver(mInnings);

		// Example: 12 complete overs and 3 balls show "2.", "1" and a sub-over of 3.
		scorebarOver1.setText((over % 10) + ".");
		over = (int) over / 10;
		scorebarOver2.setText("" + (over % 10));
		// The hundreds digit of the overs is shown only from 99 overs upward; below that its view
		// is removed from the layout.
		if (currentMatch.getCompleteOvers(mInnings) < 99) scorebarOver3.setVisibility(View.GONE);
		else {
			scorebarOver3.setVisibility(View.VISIBLE);
			over = over / 10;
			scorebarOver3.setText("" + (over % 10));
		}

		scorebarSubOver.setText("" + subOvers);

		// Total legal balls, for example 12 overs and 3 balls give 75.
		int total_subOvers = currentMatch.getCompleteOvers(mInnings) * 6 + subOvers;
		float runRate = 0;
		// Zero balls or a negative score leave the run rate at 0, which avoids dividing by zero.
		if (total_subOvers != 0 && currentMatch.getScore(mInnings) >= 0) {
			runRate = 6 * (float) ((float) currentMatch.getScore(mInnings) / (float) total_subOvers);
		}
		String runsPerOver = "00.00";
		// Example: 100 runs from 75 balls gives 6 * 100 / 75 = 8.0, padded to "08.0" so that index
		// 0 is the tens digit, index 1 the units digit and index 3 the first decimal.
		if (runRate < 10) runsPerOver = "0" + runRate;
		else if (runRate > 0) runsPerOver = "" + runRate;

		scorebarRunrate2.setText("" + runsPerOver.charAt(0));
		scorebarRunrate1.setText(runsPerOver.charAt(1) + ".");
		scorebarRunrate_1.setText("" + runsPerOver.charAt(3));
		// "08.0" has only four characters, so the second decimal is padded with '0', showing
		// 08.00.
		char char2 = (runsPerOver.length() < 5) ? '0' : runsPerOver.charAt(4);
		scorebarRunrate_2.setText("" + char2);

	}

	/**
	 * Applies one ScoreKeeper event batch: structural events trigger a full refetch, bowler
	 * changes adjust the bowlers list, and any other batch is treated as a single delivery and
	 * applied incrementally to every section.
	 */
	@Override
	public void updateScore(List<ScoreKeepingEvents> interestingEvents) {

		// Filters out followed matches and tabs whose innings is not the one being scored.
		if (!isInterestedInUpdates()) return;

		// Restoration, undo, innings starts and match completion cannot be applied as one ball, so
		// everything is reloaded.
		if (interestingEvents.contains(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER) || interestingEvents.contains(ScoreKeepingEvents.EVENT_UNDO)
				|| interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS1_STARTED) || interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS2_STARTED)
				|| interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS3_STARTED) || interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS4_STARTED)
				|| interestingEvents.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE)) {
			startFetch();
			if (interestingEvents.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE)) {
				Log.d(TAG, "SummaryInningsFragment: " + mInnings + ":  updateScore: INTERESTING_EVENT_MATCH_COMPLETE, updating SummaryTab for building summary");
				// The fetch above runs asynchronously, so the parent receives the lists this
				// fragment held before that reload finishes.
				switch (mInnings) {
				case 1:
					mSuperParent.setInnings1BatsmenList(inningsBatsmen);
					mSuperParent.setInnings1BowlersList(inningsBowlers);
					break;
				case 2:
					mSuperParent.setInnings2BatsmenList(inningsBatsmen);
					mSuperParent.setInnings2BowlersList(inningsBowlers);
					break;
				case 3:
					mSuperParent.setInnings3BatsmenList(inningsBatsmen);
					mSuperParent.setInnings3BowlersList(inningsBowlers);
					break;
				case 4:
					mSuperParent.setInnings4BatsmenList(inningsBatsmen);
					mSuperParent.setInnings4BowlersList(inningsBowlers);
					break;
				}
			}
		} else if (interestingEvents.contains(ScoreKeepingEvents.EVENT_NEW_BOWLER) || interestingEvents.contains(ScoreKeepingEvents.EVENT_BOWLER_CHANGED)) {
			// A replaced bowler is removed first so that the list reflects the change before the
			// new bowler is added.
			if (interestingEvents.contains(ScoreKeepingEvents.EVENT_BOWLER_CHANGED)) bowlersAdapter.removeIfRequired(mScoreKeeper.oldBowler);
			// Count the finished over for the previous bowler if not done yet, reusing updateBowlerStats with 1 for over complete
			if (!isBowlerOversIncremented) {
				bowlersAdapter.updateBowlerStats(1, 0, 0, 0, 0, 0, 0);
				isBowlerOversIncremented = true;
			}
			// The new bowler is added after the previous bowler's over has been counted.
			bowlersAdapter.addBowler(mScoreKeeper.bowler);
			summaryListAdapter.notifyDataSetChanged();
		} else {

			// Batsman runs for all ball types
			batsmenAdapter.updateStrikerScore(mScoreKeeper.getBatsmanRuns(), mScoreKeeper.getBallType(), mScoreKeeper.hasStrikerHitFour() ? 1 : 0,
					mScoreKeeper.hasStrikerHitSix() ? 1 : 0, mScoreKeeper.hasWicket());
			// Update Batsman mode of dismissal
			if (mScoreKeeper.hasWicket()) batsmenAdapter.updateBatsmanOut(mScoreKeeper.getOutBatsman(), mScoreKeeper.getOutHow(), mScoreKeeper.bowler,
					mScoreKeeper.getOutSupporter(), mScoreKeeper.getOutSupporter2());
			// Over count gets incremented only for complete overs
			if (mScoreKeeper.isOverComplete()) isBowlerOversIncremented = true;

			// Update bowler stats. We'll need to know if valid delivery, over complete, wicket and is bowler wicket, extra runs
			int wides = 0, nos = 0;
			switch (mScoreKeeper.getBallType()) {
			case BALLTYPE_NOBALL:
			case BALLTYPE_NOBALL_BYE:
			case BALLTYPE_NOBALL_LEGBYE:
				nos = 1;
				break;
			case BALLTYPE_WIDE:
				// Example: with a 1-run wide penalty a 1-run wide counts 1 - 0 = 1; with a 2-run
				// penalty a total of 2 counts 2 - 1 = 1. A total of 0 or less counts 0.
				wides = (mScoreKeeper.getTotalRunsInBall() <= 0) ? 0 : mScoreKeeper.getTotalRunsInBall() - (mPenaltyForWides - 1);
				break;
			}
			// The arguments are, in order: over complete, legal delivery, runs in the over, runs
			// charged to the bowler for this ball, bowler's wicket, wides and no-balls.
			bowlersAdapter.updateBowlerStats(mScoreKeeper.isOverComplete() ? 1 : 0, mScoreKeeper.isValidBallForBowler() ? 1 : 0, mScoreKeeper.getRunsInOver(),
					mScoreKeeper.getRunsFromBowlerInBall(), (mScoreKeeper.hasWicket() && mScoreKeeper.getOutHow().isBowlerWicket()) ? 1 : 0, wides, nos);

			// Update partnership
			partnershipsAdapter.updateScore(mScoreKeeper.isValidBallForBowler(), mScoreKeeper.getTotalRunsInBall());

			// Set summary table extras
			summaryListAdapter.updateExtras(currentMatch.getExtras(currentMatch.getCurrentInnings()), mScoreKeeper.getBallType(),
					mScoreKeeper.getTotalRunsInBall() - mScoreKeeper.getBatsmanRuns());

			// New batsman
			if (interestingEvents.contains(ScoreKeepingEvents.EVENT_BATMSAN_CHANGED) || interestingEvents.contains(ScoreKeepingEvents.EVENT_NEW_BATSMAN)) {
				// A batsman change ends a partnership, so partnerships are reloaded for locally
				// started matches.
				startPartnershipsFetch();
				if (interestingEvents.contains(ScoreKeepingEvents.EVENT_BATMSAN_CHANGED)) batsmenAdapter.removePlayer(mScoreKeeper.oldBatsman);
				// Fresh Player objects carry only the name and id of the striker and runner; both
				// are added to the list.
				Player batsman = new Player(mScoreKeeper.striker.getFirstName(), mScoreKeeper.striker.getSecondName());
				batsman.setId(mScoreKeeper.striker.getId());
				batsmenAdapter.addBatsman(batsman);
				batsman = new Player(mScoreKeeper.runner.getFirstName(), mScoreKeeper.runner.getSecondName());
				batsman.setId(mScoreKeeper.runner.getId());
				batsmenAdapter.addBatsman(batsman);
			}
			// The striker highlight moves only when both batsmen are set.
			if (mScoreKeeper.striker != null && mScoreKeeper.runner != null) batsmenAdapter.setStriker(mScoreKeeper.striker.getId());
			
			// Views are refreshed after every section has changed, and the scorebar is redrawn
			// from the updated match.
			summaryListAdapter.notifyDataSetChanged();
			summaryListView.invalidateViews();
			showInningsStuff();
		}
	}

	/**
	 * Accepts updates only while the match status belongs to this tab's innings. Example: a tab
	 * showing innings 1 ignores balls once the status is MATCHSTATUS_INNINGS_2, so finished
	 * innings stay frozen.
	 */
	private boolean isInterestedInUpdates() {
		if (currentMatch.getIsFollow()) return false; // Dont care if follow match

		MatchStatus currentMatchStatus = currentMatch.getMatchStatus();
		switch (mInnings) {
		case 1:
			return (currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 || currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
		case 2:
			// In type 0 matches innings 2 is the last one, so MATCHSTATUS_OVER still counts for
			// it.
			if (currentMatch.getMatchType() == 0) {
				return (currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || currentMatchStatus == MatchStatus.MATCHSTATUS_OVER);
			} else {
				return (currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE);
			}
		case 3:
			return (currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_3 || currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE);
		case 4:
			return (currentMatchStatus == MatchStatus.MATCHSTATUS_INNINGS_4 || currentMatchStatus == MatchStatus.MATCHSTATUS_OVER);
		default:
			return false;
		}
	}

	/**
	 * Loads batsmen, bowlers and extras for mInnings off the main thread, showing a progress
	 * dialog; the loaded values are handed to the adapters on the UI thread through the progress
	 * codes below.
	 */
	private class FetchBatsmenAndBowlersTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Progress codes published from doInBackground and handled in onProgressUpdate, which lets
		 * each section fill in as soon as its data is ready.
		 */
		final int PROGRESS_FAILED = -1;
		final int PROCESSED_BATSMEN = 1;
		final int PROCESSED_BOWLERS = 2;
		final int PROCESSED_EXTRAS = 3;
		final int PROGRESS_FETCHING_FROM_SERVER = 4;

		/**
		 * Written on the background thread and read in onProgressUpdate once the matching code has
		 * been published.
		 */
		int wides, nos, byes, legbyes;
		List<Player> tempBatsmen, tempBowlers;

		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(getActivity());
			mProgress.setMessage(getActivity().getString(R.string.loading));
			// Dismissing the dialog with back cancels the whole task, interrupting the background
			// thread.
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgress.show();
			super.onPreExecute();
		}

		/**
		 * Both cancellation overloads dismiss the dialog; the one-argument form exists only on
		 * newer API levels, hence the lint suppression.
		 */
		@Override
		protected void onCancelled() {
			if (mProgress != null) mProgress.dismiss();
			super.onCancelled();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(Void v) {
			if (mProgress != null) mProgress.dismiss();
			super.onCancelled(v);
		}

		@Override
		protected void onPostExecute(Void v) {
			if (mProgress != null) mProgress.dismiss();
			super.onPostExecute(v);
		}

		/**
		 * Each stage checks or triggers cancellation and returns early, so the later stages are
		 * skipped once loading has failed.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) return null;

			// Open DB in background thread.
			dataSource.open();

			// If we are following and there is no summary, check if the data exists in the database. If not sync it first
			if (currentMatch.getIsFollow() && thisMatchSummary == null && !dataSource.hasOverDataForMatch(currentMatch.getMatchType(), currentMatch.getId(), mInnings)) {
				publishProgress(PROGRESS_FETCHING_FROM_SERVER);
				int result = new FetchAllMatchDataFromServerJob(getActivity(), currentMatch).start();
				// A negative job result shows a failure toast and stops the task before any list
				// is read.
				if (result <= -1) {
					Log.d(TAG, "SummaryInningsFragment: FetchAllMatchDataFromServerJob: " + mInnings + ": result is " + result);
					publishProgress(PROGRESS_FAILED);
					cancel(true);
					return null;
				}
			}

			// The Summary list is copied so that removing nulls and later prepending a row do not
			// change the shared Summary.
			if (thisMatchSummary != null) {
				tempBatsmen = new ArrayList<Player>(thisMatchSummary.getBatsmenList(mInnings));
				if (tempBatsmen != null) {
					tempBatsmen.removeAll(Collections.singleton(null));
					if (tempBatsmen.size() > 0) publishProgress(PROCESSED_BATSMEN);
				}
			} else {
				tempBatsmen = dataSource.getBatsmenListForMatch(currentMatch, mInnings);
				if (tempBatsmen != null) {
					tempBatsmen.removeAll(Collections.singleton(null));
					if (tempBatsmen.size() > 0) publishProgress(PROCESSED_BATSMEN);
					else {
						// An empty list here means the db has probably been closed by someone else
						Log.e(TAG, "SummaryInningsFragment: " + mInnings + ":  tempBatsmen is size<1. DB was probably closed by someone else. Attempting reconfigure.");
						cancel(true);
						return null;
					}
				}
			}

			if (isCancelled()) return null;

			if (thisMatchSummary != null) {
				tempBowlers = new ArrayList<Player>(thisMatchSummary.getBowlersList(mInnings));
				if (tempBowlers != null) {
					tempBowlers.removeAll(Collections.singleton(null));
					if (tempBowlers.size() > 0) publishProgress(PROCESSED_BOWLERS);
				}
			} else {
				tempBowlers = dataSource.getBowlersListForMatch(currentMatch, mInnings);
				if (tempBowlers != null) {
					tempBowlers.removeAll(Collections.singleton(null));
					if (tempBowlers.size() > 0) publishProgress(PROCESSED_BOWLERS);
					else {
						// An empty list here means the db has probably been closed by someone else
						Log.e(TAG, "SummaryInningsFragment: " + mInnings + ":  tempBowlers is size<1. DB was probably closed by someone else. Attempting reconfigure.");
						cancel(true);
						return null;
					}
				}
			}

			// Extras come either from the Summary or from database run totals per ball type
			// computed with the match rules.
			if (thisMatchSummary != null) {
				wides = thisMatchSummary.getExtra(BallType.BALLTYPE_WIDE, mInnings);
				nos = thisMatchSummary.getExtra(BallType.BALLTYPE_NOBALL, mInnings);
				byes = thisMatchSummary.getExtra(BallType.BALLTYPE_BYE, mInnings);
				legbyes = thisMatchSummary.getExtra(BallType.BALLTYPE_LEGBYE, mInnings);
			} else {
				wides = dataSource.getRuns(currentMatch.getMatchType(), currentMatch.getId(), mInnings, BallType.BALLTYPE_WIDE, currentMatch.getRules());
				nos = dataSource.getRuns(currentMatch.getMatchType(), currentMatch.getId(), mInnings, BallType.BALLTYPE_NOBALL, currentMatch.getRules());
				byes = dataSource.getRuns(currentMatch.getMatchType(), currentMatch.getId(), mInnings, BallType.BALLTYPE_BYE, currentMatch.getRules());
				legbyes = dataSource.getRuns(currentMatch.getMatchType(), currentMatch.getId(), mInnings, BallType.BALLTYPE_LEGBYE, currentMatch.getRules());
			}
			publishProgress(PROCESSED_EXTRAS);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread, so adapters and views may be updated here.
			switch (progress[0]) {
			case PROGRESS_FAILED:
				Toast.makeText(getActivity(), String.format(getString(R.string.SummaryInningsFragment_Toast_FetchingFromServerFailed), "renroto"), Toast.LENGTH_LONG)
						.show();
				break;
			case PROCESSED_BATSMEN:
				if (isCancelled()) return;
				// A Player named "Batsman" is placed at index 0, ahead of the loaded batsmen.
				inningsBatsmen = tempBatsmen;
				inningsBatsmen.add(0, new Player("Batsman", ""));
				// The striker is marked only on the innings being played, and only for locally
				// scored matches without a Summary; otherwise -1 is used.
				if (currentMatch.getCurrentInnings() == mInnings && inningsBatsmen.size() > 0) {
					if (!currentMatch.getIsFollow() && thisMatchSummary == null) strikerId = (mScoreKeeper.striker != null) ? mScoreKeeper.striker.getId() : -1;
					else
						strikerId = -1;
				}
				batsmenAdapter.setBatsmenList(inningsBatsmen, strikerId);
				summaryListAdapter.notifyDataSetChanged();
				break;
			case PROCESSED_BOWLERS:
				if (isCancelled()) return;
				inningsBowlers = tempBowlers;
				inningsBowlers.add(0, new Player("Bowler", ""));
				// As with batsmen, the current bowler is marked only on the live innings of a
				// locally scored match.
				if (currentMatch.getCurrentInnings() == mInnings && inningsBowlers.size() > 0) {
					if (!currentMatch.getIsFollow() && thisMatchSummary == null) curBowlerId = mScoreKeeper.bowler.getId();
					else
						curBowlerId = -1;
				}
				bowlersAdapter.setBowlersList(inningsBowlers, curBowlerId);
				summaryListAdapter.notifyDataSetChanged();
				isBowlerOversIncremented = false; // we're re-inited, so reset this
				break;
			case PROCESSED_EXTRAS:
				// Penalties are set before the extras so that the extras section uses the match's
				// own penalty runs.
				summaryListAdapter.setPenaltyRunsForWideAndNoBall(mPenaltyForNos, mPenaltyForWides);
				summaryListAdapter.setExtras(currentMatch.getExtras(mInnings), wides, nos, byes, legbyes);
				summaryListAdapter.notifyDataSetChanged();
				break;
			case PROGRESS_FETCHING_FROM_SERVER:
				// Replaces the loading text while the server download runs.
				if (mProgress != null) mProgress.setMessage(String.format(getString(R.string.SummaryInningsFragment_Progress_FetchingFromServer), "renroto"));
				break;
			}
		}

	}

	/**
	 * Start and cancel of the partnerships load need no handling here.
	 */
	@Override
	public void onStartLoadPartnerships() {
		// Dont really care
	}

	@Override
	public void onCancelledLoadPartnerships() {
		// Dont really care
	}

	/**
	 * Puts the loaded partnerships into their section and refreshes the whole sectioned list.
	 */
	@Override
	public void onDoneLoadPartnerships(List<Partnership> partnerships) {
		partnershipsAdapter.setPartnerships(partnerships);
		summaryListAdapter.notifyDataSetChanged();		
	}

}
