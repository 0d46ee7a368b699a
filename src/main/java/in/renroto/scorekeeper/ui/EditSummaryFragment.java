/*
 * Lets the user correct the scorecard of one innings of a match and save it as both match totals
 * and a stored summary. onActivityCreated reads the match and innings number, fills the totals,
 * then loads the stored Summary or builds one from ball data on a worker thread. It then adds one
 * row per batsman and bowler on the UI thread and enables OK. Add and edit dialogs change these
 * rows, and each row's tag holds the Player it shows, so the two containers are the working state
 * that gets saved. OK runs confirmation, then reason, then an optional winner dialog, ending in
 * persistMatchAndSummary. A local team-update broadcast rebuilds the spinners of a dialog that is
 * waiting to be re-shown.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.CustomSpinnerAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Range;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Expects arguments with a Parcelable "match" and an int "inningsNumber". Dialogs are cached in
 * fields and rebuilt only after they are cleared, so the fragment keeps UI state between clicks
 * and across pause and resume.
 */
public class EditSummaryFragment extends Fragment {

	private static final String TAG = "renroto";

	/**
	 * Unparcelled from the arguments. persistMatchAndSummary overwrites its score, wickets, overs,
	 * balls, extras and status for mInnings before it is written back through updateMatchProgress.
	 */
	private Match mMatch;
	/**
	 * One-based innings number. The switch statements handle 1 and 2 for match type 0 and 1 to 4
	 * for type 1; any other value leaves the match status unchanged on save.
	 */
	private int mInnings;
	/**
	 * The whole squads for this innings. They feed the dialog spinners, and
	 * getBowlingTeamPlayerWithId searches mBowlingPlayers to turn stored bowler and fielder ids
	 * back into players.
	 */
	private List<Player> mBattingPlayers, mBowlingPlayers;

	/**
	 * Assigned on the worker thread in onActivityCreated and read afterwards on the UI thread.
	 * persistMatchAndSummary changes only the extras and player lists of mInnings, so the other
	 * innings it holds are saved back unchanged.
	 */
	private Summary mSummary;

	/**
	 * Innings totals and extras split by type. Each is read back with Integer.parseInt when
	 * saving, and a blank field counts as 0.
	 */
	private EditText mRunsET, mWicketsET, mOversET, mBallsET, mExtrasET,
			mWidesET, mNosET, mByesET, mLegbyesET;
	/**
	 * Each child is an inflated row whose tag is the Player it displays. persistMatchAndSummary
	 * saves these tags in child order, and the dialogs read them to leave already-listed players
	 * out of their spinners.
	 */
	private ViewGroup mBatsmenContainer, mBowlersContainer;
	private Button mAddBatsmanButton, mAddBowlerButton, mOKButton,
			mCancelButton;

	// Dummy containers so that LayoutParams are set properly in the views
	// being inflated from XML.
	private LinearLayout dummyLinearLayout;
	private FrameLayout dummyFrameLayout;

	/**
	 * A null field means the next show call builds a fresh dialog for the player passed in. A
	 * non-null field means the cached dialog, with the player captured when it was built, is shown
	 * again.
	 */
	private AlertDialog batsmanEditDialog, bowlerEditDialog;
	/**
	 * Set in onPause from isShowing and cleared in onResume after re-showing. They are therefore
	 * true only while the fragment is paused, which is the window in which mTeamUpdateReceiver
	 * rebuilds spinners.
	 */
	private boolean shouldShowBatsmanEditDialog = false,
			shouldShowBowlerEditDialog = false;

	/**
	 * Registered in onResume and removed in onDestroy. When a team of this match is reported
	 * changed, it reloads that team and rebuilds the player spinners of whichever dialog is
	 * waiting to be re-shown, so a newly created player can be picked.
	 */
	private BroadcastReceiver mTeamUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 when the intent carries no "teamId" extra.
			long teamId = intent.getLongExtra("teamId", -1);
			Log.d(TAG, "EditSummaryFragment: mTeamUpdateReceiver: teamId: "
					+ teamId);

			// The batting team is checked first, so only the batting branch runs when both team
			// ids equal teamId.
			if (mMatch.getBattingTeam().getId() == teamId) {
				RenrotoDataSource ds = new RenrotoDataSource(getActivity());
				// updateFrom writes the reloaded team into the object the match already holds, so
				// mMatch keeps the same Team instance while its player list is refreshed.
				mMatch.getBattingTeam().updateFrom(ds.getTeamWithId(teamId));
				mBattingPlayers = mMatch.getBattingTeam().getPlayersList();
				if (shouldShowBatsmanEditDialog && batsmanEditDialog != null) {
					// Every player already shown in a batsman row is removed from the choices, and
					// the new list is wrapped with None first and New Player last.
					List<Player> players = new ArrayList<Player>(
							mBattingPlayers);
					for (int i = 0; i < mBatsmenContainer.getChildCount(); i++) {
						Player p = (Player) mBatsmenContainer.getChildAt(i)
								.getTag();
						players.remove(p);
					}
					// Keeping None at position 0 and New Player last matches the layout built in
					// showBatsmanEditDialog, so the spinner listeners' checks of position 0 and
					// count - 1 still hold after the adapter is swapped.
					players.add(0, BallByBall.NONE_PLAYER_ITEM);
					players.add(BallByBall.NEW_PLAYER_ITEM);

					Spinner batsmanSpinner = (Spinner) batsmanEditDialog
							.findViewById(R.id.editsummary_addbatsman_batsmen_spinner);
					CustomSpinnerAdapter<Player> spinnerArrayAdapter = new CustomSpinnerAdapter<Player>(
							getActivity(), R.layout.spinner_item,
							R.id.spinner_item_LatoTextView, players, true, 2);
					batsmanSpinner.setAdapter(spinnerArrayAdapter);
				}
			} else if (mMatch.getBowlingTeam().getId() == teamId) {
				RenrotoDataSource ds = new RenrotoDataSource(getActivity());
				mMatch.getBowlingTeam().updateFrom(ds.getTeamWithId(teamId));
				// Unlike the batting branch, the bowling list is taken from the innings-specific
				// getter getBowlingTeam(mInnings).
				mBowlingPlayers = mMatch.getBowlingTeam(mInnings)
						.getPlayersList();
				// A pending batsman dialog has bowler, fielder 1 and fielder 2 spinners drawn from
				// the bowling team. All three get the same list, and it is not filtered by the
				// bowler rows.
				if (shouldShowBatsmanEditDialog && batsmanEditDialog != null) {
					List<Player> players = new ArrayList<Player>(
							mBowlingPlayers);
					players.add(0, BallByBall.NONE_PLAYER_ITEM);
					players.add(BallByBall.NEW_PLAYER_ITEM);

					Spinner bowlersSpinner = (Spinner) batsmanEditDialog
							.findViewById(R.id.editsummary_addbatsman_bowlers_spinner);
					CustomSpinnerAdapter<Player> spinnerArrayAdapter = new CustomSpinnerAdapter<Player>(
							getActivity(), R.layout.spinner_item,
							R.id.spinner_item_LatoTextView, players, true, 2);
					bowlersSpinner.setAdapter(spinnerArrayAdapter);

					Spinner fielder1Spinner = (Spinner) batsmanEditDialog
							.findViewById(R.id.editsummary_addbatsman_fielder1_spinner);
					spinnerArrayAdapter = new CustomSpinnerAdapter<Player>(
							getActivity(), R.layout.spinner_item,
							R.id.spinner_item_LatoTextView, players, true, 2);
					fielder1Spinner.setAdapter(spinnerArrayAdapter);

					Spinner fielder2Spinner = (Spinner) batsmanEditDialog
							.findViewById(R.id.editsummary_addbatsman_fielder2_spinner);
					spinnerArrayAdapter = new CustomSpinnerAdapter<Player>(
							getActivity(), R.layout.spinner_item,
							R.id.spinner_item_LatoTextView, players, true, 2);
					fielder2Spinner.setAdapter(spinnerArrayAdapter);
				} else if (shouldShowBowlerEditDialog
						&& bowlerEditDialog != null) {
					List<Player> players = new ArrayList<Player>(
							mBowlingPlayers);
					for (int i = 0; i < mBowlersContainer.getChildCount(); i++) {
						Player p = (Player) mBowlersContainer.getChildAt(i)
								.getTag();
						players.remove(p);
					}
					players.add(0, BallByBall.NONE_PLAYER_ITEM);
					players.add(BallByBall.NEW_PLAYER_ITEM);

					Spinner playerSpinner = (Spinner) bowlerEditDialog
							.findViewById(R.id.editsummary_addbowler_bowler_spinner);
					CustomSpinnerAdapter<Player> spinnerArrayAdapter = new CustomSpinnerAdapter<Player>(
							getActivity(), R.layout.spinner_item,
							R.id.spinner_item_LatoTextView, players, true, 2);
					playerSpinner.setAdapter(spinnerArrayAdapter);
				}
			}
		}
	};
	/**
	 * Only broadcasts sent through LocalBroadcastManager with this exact action string reach
	 * mTeamUpdateReceiver.
	 */
	private IntentFilter mTeamUpdatedIntentFilter = new IntentFilter(
			"action.teamUpdated");

	/**
	 * The row that carries the Player tag is the edit button's grandparent in
	 * edit_summary_batsman_row, so that layout's nesting must stay as it is for this cast to find
	 * the player.
	 */
	private View.OnClickListener mBatsmanEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Player p = (Player) ((View) v.getParent().getParent()).getTag();
			showBatsmanEditDialog(p);
		}
	};
	/**
	 * In edit_summary_bowler_row the edit button sits directly inside the tagged row, so one
	 * getParent is enough.
	 */
	private View.OnClickListener mBowlerEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Player p = (Player) ((View) v.getParent()).getTag();
			showBowlerEditDialog(p);
		}
	};

	/**
	 * Filled lazily on the worker thread and used only when no stored summary exists. A list is
	 * fetched again only while its field is null, for example when the data source returned null.
	 */
	private List<Player> innings1Batsmen, innings1Bowlers, innings2Batsmen,
			innings2Bowlers, innings3Batsmen, innings3Bowlers, innings4Batsmen,
			innings4Bowlers;

	/**
	 * Only binds views and creates the dummy parents. Reading the arguments and filling the data
	 * waits for onActivityCreated, when getView() is available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.edit_summary_fragment,
				container, false);

		mRunsET = (EditText) fragmentView.findViewById(R.id.editsummary_runs_et);
		mWicketsET = (EditText) fragmentView
				.findViewById(R.id.editsummary_wickets_et);
		mOversET = (EditText) fragmentView.findViewById(R.id.editsummary_overs_et);
		mBallsET = (EditText) fragmentView.findViewById(R.id.editsummary_balls_et);
		mExtrasET = (EditText) fragmentView
				.findViewById(R.id.editsummary_extras_et);
		mWidesET = (EditText) fragmentView.findViewById(R.id.editsummary_wides_et);
		mNosET = (EditText) fragmentView.findViewById(R.id.editsummary_nos_et);
		mByesET = (EditText) fragmentView.findViewById(R.id.editsummary_byes_et);
		mLegbyesET = (EditText) fragmentView
				.findViewById(R.id.editsummary_legbyes_et);

		mBatsmenContainer = (ViewGroup) fragmentView
				.findViewById(R.id.editsummary_batsmen_container);
		mBowlersContainer = (ViewGroup) fragmentView
				.findViewById(R.id.editsummary_bowlers_container);

		mAddBatsmanButton = (Button) fragmentView
				.findViewById(R.id.editsummary_add_batsman_button);
		mAddBowlerButton = (Button) fragmentView
				.findViewById(R.id.editsummary_add_bowler_button);

		mOKButton = (Button) fragmentView.findViewById(R.id.editsummary_ok_button);

		mCancelButton = (Button) fragmentView
				.findViewById(R.id.editsummary_cancel_button);

		// These parents must exist before any row or dialog layout is inflated, because every
		// inflate call in this class passes one of them as the parent.
		dummyLinearLayout = new LinearLayout(getActivity());
		dummyFrameLayout = new FrameLayout(getActivity());

		return fragmentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// With no match the activity is finished and the method returns before any button listener
		// is set, so none of the later code runs.
		mMatch = args.getParcelable("match");
		if (mMatch == null) {
			Log.e(TAG, "EditSummaryFragment: onAttach: Match in arguments empty, finish");
			getActivity().finish();
			return;
		}

		mInnings = args.getInt("inningsNumber");

		((TextView) getView().findViewById(R.id.editsummary_title_ltv))
				.setText("Innings " + mInnings + ": "
						+ mMatch.getBattingTeamName(mInnings));

		mBattingPlayers = mMatch.getBattingTeam(mInnings).getPlayersList();
		mBowlingPlayers = mMatch.getBowlingTeam(mInnings).getPlayersList();

		RenrotoDataSource dataSource = new RenrotoDataSource(getActivity());
		// Runs before any button listener is set, so it comes before every dialog, and the dialogs
		// use mMatch.getBattingTeamPlayingPlayers() and getBowlingTeamPlayingPlayers() to split
		// their lists.
		Utils.loadMatchPlayingPlayers(mMatch, dataSource, false);

		mRunsET.setText("" + mMatch.getScore(mInnings));
		mWicketsET.setText("" + mMatch.getWickets(mInnings));
		// Overs are shown as two fields. For example, 12 complete overs plus 3 balls fill mOversET
		// with 12 and mBallsET with 3, and saving stores them separately through setCompleteOvers
		// and setCompleteBalls.
		mOversET.setText("" + mMatch.getCompleteOvers(mInnings));
		mBallsET.setText("" + mMatch.getCompleteBallsInLastOver(mInnings));
		mExtrasET.setText("" + mMatch.getExtras(mInnings));

		final Activity activity = getActivity();
		// Database reads run off the UI thread. The results reach the views only through
		// activity.runOnUiThread, and a local data source is created here for this thread.
		new Thread() {
			@Override
			public void run() {
				RenrotoDataSource dataSource = new RenrotoDataSource(activity);

				// A stored summary takes priority. Only when getMatchSummary returns null are
				// per-innings player lists and extras rebuilt from the match's ball data.
				mSummary = dataSource.getMatchSummary(mMatch.getMatchType(),
						mMatch.getId());
				if (mSummary == null) {
					// removeAll(Collections.singleton(null)) strips every null element the data
					// source may have put in the list. A null list is kept as null and passed to
					// the builder as it is.
					if (innings1Batsmen == null) {
						innings1Batsmen = dataSource.getBatsmenListForMatch(
								mMatch, 1);
						if (innings1Batsmen != null) {
							innings1Batsmen.removeAll(Collections
									.singleton(null));
						}
					}

					if (innings1Bowlers == null) {
						innings1Bowlers = dataSource.getBowlersListForMatch(
								mMatch, 1);
						if (innings1Bowlers != null) {
							innings1Bowlers.removeAll(Collections
									.singleton(null));
						}
					}

					if (innings2Batsmen == null) {
						innings2Batsmen = dataSource.getBatsmenListForMatch(
								mMatch, 2);
						if (innings2Batsmen != null) {
							innings2Batsmen.removeAll(Collections
									.singleton(null));
						}
					}

					if (innings2Bowlers == null) {
						innings2Bowlers = dataSource.getBowlersListForMatch(
								mMatch, 2);
						if (innings2Bowlers != null) {
							innings2Bowlers.removeAll(Collections
									.singleton(null));
						}
					}

					// Innings 1 and 2 are set for every match type. Extras for each innings are
					// four run totals from getRuns, passed in the order wide, no-ball, bye,
					// leg-bye.
					Summary.Builder builder = new Summary.Builder();
					builder.setMatchType(mMatch.getMatchType())
							.setMatchId(mMatch.getId())
							.setMatchServerId(mMatch.getServerId())
							.setBatsmenList(1, innings1Batsmen)
							.setBowlersList(1, innings1Bowlers)
							.setBatsmenList(2, innings2Batsmen)
							.setBowlersList(2, innings2Bowlers)
							.setExtras(
									1,
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 1,
											BallType.BALLTYPE_WIDE,
											mMatch.getRules()),
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 1,
											BallType.BALLTYPE_NOBALL,
											mMatch.getRules()),
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 1,
											BallType.BALLTYPE_BYE,
											mMatch.getRules()),
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 1,
											BallType.BALLTYPE_LEGBYE,
											mMatch.getRules()))
							.setExtras(
									2,
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 2,
											BallType.BALLTYPE_WIDE,
											mMatch.getRules()),
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 2,
											BallType.BALLTYPE_NOBALL,
											mMatch.getRules()),
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 2,
											BallType.BALLTYPE_BYE,
											mMatch.getRules()),
									dataSource.getRuns(mMatch.getMatchType(),
											mMatch.getId(), 2,
											BallType.BALLTYPE_LEGBYE,
											mMatch.getRules()));
					// Match type 1 has four innings, so only then are the lists for innings 3 and
					// 4 fetched and added to the builder.
					if (mMatch.getMatchType() == 1) {
						if (innings3Batsmen == null) {
							innings3Batsmen = dataSource
									.getBatsmenListForMatch(mMatch, 3);
							if (innings3Batsmen != null) {
								innings3Batsmen.removeAll(Collections
										.singleton(null));
							}
						}

						if (innings3Bowlers == null) {
							innings3Bowlers = dataSource
									.getBowlersListForMatch(mMatch, 3);
							if (innings3Bowlers != null) {
								innings3Bowlers.removeAll(Collections
										.singleton(null));
							}
						}

						if (innings4Batsmen == null) {
							innings4Batsmen = dataSource
									.getBatsmenListForMatch(mMatch, 4);
							if (innings4Batsmen != null) {
								innings4Batsmen.removeAll(Collections
										.singleton(null));
							}
						}

						if (innings4Bowlers == null) {
							innings4Bowlers = dataSource
									.getBowlersListForMatch(mMatch, 4);
							if (innings4Bowlers != null) {
								innings4Bowlers.removeAll(Collections
										.singleton(null));
							}
						}

						builder.setInnings3BatsmenList(innings3Batsmen)
								.setInnings3BowlersList(innings3Bowlers)
								.setInnings4BatsmenList(innings4Batsmen)
								.setInnings4BowlersList(innings4Bowlers);
					}

					mSummary = builder.build();
				}
				// The UI update is dropped if the fragment has lost its activity while the worker
				// ran. Otherwise rows are appended, so they appear in stored order.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						mWidesET.setText(""
								+ mSummary.getExtra(BallType.BALLTYPE_WIDE,
										mInnings));
						mNosET.setText(""
								+ mSummary.getExtra(BallType.BALLTYPE_NOBALL,
										mInnings));
						mByesET.setText(""
								+ mSummary.getExtra(BallType.BALLTYPE_BYE,
										mInnings));
						mLegbyesET
								.setText(""
										+ mSummary.getExtra(
												BallType.BALLTYPE_LEGBYE,
												mInnings));

						// Each stored player becomes one row through addToBatsmen or addToBowlers.
						// From here on the containers, not mSummary, hold the lists that are
						// saved.
						List<Player> battingPlayers = mSummary
								.getBatsmenList(mInnings);
						List<Player> bowlingPlayers = mSummary
								.getBowlersList(mInnings);

						for (int i = 0; i < battingPlayers.size(); i++) {
							addToBatsmen(battingPlayers.get(i));
						}

						for (int i = 0; i < bowlingPlayers.size(); i++) {
							addToBowlers(bowlingPlayers.get(i));
						}
						// OK is enabled here, after mSummary is set and the rows exist, because
						// persistMatchAndSummary writes into mSummary.
						mOKButton.setEnabled(true);
					}
				});
			}
		}.start();

		// Passing NONE_PLAYER_ITEM puts the dialog in add mode, with no Delete button, and its OK
		// appends a new row instead of updating one.
		mAddBatsmanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBatsmanEditDialog(BallByBall.NONE_PLAYER_ITEM);
			}
		});

		mAddBowlerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBowlerEditDialog(BallByBall.NONE_PLAYER_ITEM);
			}
		});

		// Saving takes up to three dialogs: confirmation, end-of-innings reason, and for a final
		// innings not ended as drawn, a winner choice. Each one reaches persistMatchAndSummary
		// only through its positive button.
		mOKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.Dialog_Title_HeadsUp);
				builder.setMessage(R.string.OngoingMatch_Dialog_Message_ConfirmEndInnings);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								AlertDialog.Builder reasonAlertBuilder = new AlertDialog.Builder(
										getActivity());
								reasonAlertBuilder
										.setTitle(R.string.OngoingMatch_Dialog_Message_SelectEndInningsReason);

								View reasonSelectionLayout = getActivity()
										.getLayoutInflater()
										.inflate(
												R.layout.endinnings_reason_dialog,
												dummyFrameLayout, false);
								final Spinner reasonSpinner = (Spinner) reasonSelectionLayout
										.findViewById(R.id.endinnings_reason_spinner);
								List<InningsCompleteReason> inningsCompleteReasons = new ArrayList<InningsCompleteReason>(
										3);
                                inningsCompleteReasons.add(InningsCompleteReason.REASON_INNINGS_DECLARED);
                                inningsCompleteReasons.add(InningsCompleteReason.REASON_TIME_OUT);
                                inningsCompleteReasons.add(InningsCompleteReason.REASON_ALL_OUT);
                                inningsCompleteReasons.add(InningsCompleteReason.REASON_OTHERS);
								// The final innings is innings 2 for match type 0 and innings 4
								// for type 1. Only there is "match drawn" added as a fifth reason.
								if ((mMatch.getMatchType() == 0 && mInnings == 2)
										|| (mMatch.getMatchType() == 1 && mInnings == 4)) {
									inningsCompleteReasons
											.add(InningsCompleteReason.REASON_MATCH_DRAWN);
								}
								ArrayAdapter<InningsCompleteReason> spinnerArrayAdapter = new ArrayAdapter<InningsCompleteReason>(
										getActivity(),
										R.layout.spinner_item,
										R.id.spinner_item_LatoTextView,
										inningsCompleteReasons);
								reasonSpinner.setAdapter(spinnerArrayAdapter);
								reasonAlertBuilder
										.setView(reasonSelectionLayout);
								reasonAlertBuilder.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												InningsCompleteReason reason = (InningsCompleteReason) reasonSpinner
														.getSelectedItem();
												// Same final-innings test as above. Drawn is saved
												// as MATCHRESULT_DRAW, other reasons go on to the
												// winner dialog, and a non-final innings saves
												// MATCHRESULT_UNKNOWN.
												if ((mMatch.getMatchType() == 0 && mInnings == 2)
														|| (mMatch.getMatchType() == 1 && mInnings == 4)) {
													if (reason == InningsCompleteReason.REASON_MATCH_DRAWN) {
														persistMatchAndSummary(
																reason,
																MatchResult.MATCHRESULT_DRAW);
													} else {
														showSelectWinningTeamDialog(reason);
													}
												} else {
													persistMatchAndSummary(
															reason,
															MatchResult.MATCHRESULT_UNKNOWN);
												}
											}
										});
								reasonAlertBuilder.setNegativeButton(
										android.R.string.cancel, null);
								reasonAlertBuilder.show();
							}
						});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		});

		// Back navigation leaves without writing anything. Edits to rows and fields exist only in
		// this fragment until OK completes.
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Records which edit dialog was showing when the fragment paused, for example when a spinner's
	 * New Player item starts the team editor, so onResume can show it again.
	 */
	@Override
	public void onPause() {
		if (batsmanEditDialog != null && batsmanEditDialog.isShowing()) {
			shouldShowBatsmanEditDialog = true;
		} else {
			shouldShowBatsmanEditDialog = false;
		}
		if (bowlerEditDialog != null && bowlerEditDialog.isShowing()) {
			shouldShowBowlerEditDialog = true;
		} else {
			shouldShowBowlerEditDialog = false;
		}
		super.onPause();
	}

	/**
	 * The receiver is registered on every resume. Each flagged dialog is re-shown once and its
	 * flag is cleared, which closes the window in which mTeamUpdateReceiver rebuilds its spinners.
	 */
	@Override
	public void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mTeamUpdateReceiver, mTeamUpdatedIntentFilter);
		if (shouldShowBatsmanEditDialog && batsmanEditDialog != null) {
			batsmanEditDialog.show();
			shouldShowBatsmanEditDialog = false;
		}
		if (shouldShowBowlerEditDialog && bowlerEditDialog != null) {
			bowlerEditDialog.show();
			shouldShowBowlerEditDialog = false;
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mTeamUpdateReceiver);
		super.onDestroy();
	}

	/**
	 * Writes the edited totals, status, extras and player rows into mMatch and mSummary, then
	 * saves both. reason only reaches the match for type 0, and result only in the final innings.
	 */
	private void persistMatchAndSummary(InningsCompleteReason reason,
			MatchResult result) {

		// Tells the application that the match list needs refreshing. The step is skipped when the
		// fragment has no activity.
		if (getActivity() != null) {
			((RenrotoApplication) getActivity().getApplication())
					.setNeedToRefreshMatchList(true);
		}

		// Each total is parsed on its own, and a blank field is stored as 0. For example, an empty
		// wickets field with 145 runs saves score 145 and 0 wickets.
		int runsTemp = 0;
		String runsStr = mRunsET.getText().toString();
		if (!(TextUtils.isEmpty(runsStr))) {
			runsTemp = Integer.parseInt(runsStr);
		}
		mMatch.setScore(mInnings, runsTemp);

		int wicketsTemp = 0;
		String wicketsStr = mWicketsET.getText().toString();
		if (!(TextUtils.isEmpty(wicketsStr))) {
			wicketsTemp = Integer.parseInt(wicketsStr);
		}
		mMatch.setWickets(mInnings, wicketsTemp);

		int oversTemp = 0;
		String oversStr = mOversET.getText().toString();
		if (!(TextUtils.isEmpty(oversStr))) {
			oversTemp = Integer.parseInt(oversStr);
		}
		mMatch.setCompleteOvers(mInnings, oversTemp);

		int ballsTemp = 0;
		String ballsStr = mBallsET.getText().toString();
		if (!(TextUtils.isEmpty(ballsStr))) {
			ballsTemp = Integer.parseInt(ballsStr);
		}
		mMatch.setCompleteBalls(mInnings, ballsTemp);

		int extrasTemp = 0;
		String extrasStr = mExtrasET.getText().toString();
		if (!(TextUtils.isEmpty(extrasStr))) {
			extrasTemp = Integer.parseInt(extrasStr);
		}
		mMatch.setExtras(mInnings, extrasTemp);

		// Match type 0 has two innings. Finishing innings 1 also marks the match as started on
		// this device and records the self player's server id as primary scorer; finishing innings
		// 2 marks the match over.
		if (mMatch.getMatchType() == 0) {

			switch (mInnings) {
			case 1:
				mMatch.setIsStartedLocally(true);
				mMatch.setPrimaryScorerServerId(Utils.getSelfPlayer(
						getActivity()).getServerId());
				mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
				mMatch.setInnings1CompleteReason(reason);
				break;
			case 2:
				mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_OVER);
				mMatch.setInnings2CompleteReason(reason);
				mMatch.setMatchResult(result);
				break;
			}
		} else {
			// Every non-zero match type follows the four-innings statuses, and only the last
			// innings stores a result.
			switch (mInnings) {
			case 1:
				mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
				break;
			case 2:
				mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE);
				break;
			case 3:
				mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE);
				break;
			case 4:
				mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_OVER);
				mMatch.setMatchResult(result);
				break;
			}
		}

		// Rebuilds the batsmen list from the row tags in display order, so a row added or edited
		// in a dialog is saved exactly as it is shown.
		int count = mBatsmenContainer.getChildCount();
		List<Player> players = null;
		if (count > 0) {
			players = new ArrayList<Player>(count);
			for (int i = 0; i < count; i++) {
				players.add((Player) mBatsmenContainer.getChildAt(i).getTag());
			}
		}
		// An empty container is saved as a one-item list holding NONE_PLAYER_ITEM rather than an
		// empty list. The bowler list below follows the same rule.
		if (players == null) {
			players = new ArrayList<Player>(1);
			players.add(BallByBall.NONE_PLAYER_ITEM);
		}
		List<Player> batsmenList = players;

		players = null;
		count = mBowlersContainer.getChildCount();
		if (count > 0) {
			players = new ArrayList<Player>(count);
			for (int i = 0; i < count; i++) {
				players.add((Player) mBowlersContainer.getChildAt(i).getTag());
			}
		}
		if (players == null) {
			players = new ArrayList<Player>(1);
			players.add(BallByBall.NONE_PLAYER_ITEM);
		}
		List<Player> bowlersList = players;

		// Extra types are parsed like the totals, with blank as 0. They are stored only in the
		// summary, separately from the overall extras total saved on the match.
		int wides = 0, nos = 0, byes = 0, legbyes = 0;
		String extraText = mWidesET.getText().toString();
		if (!TextUtils.isEmpty(extraText)) {
			wides = Integer.parseInt(extraText);
		}
		extraText = mNosET.getText().toString();
		if (!TextUtils.isEmpty(extraText)) {
			nos = Integer.parseInt(extraText);
		}
		extraText = mByesET.getText().toString();
		if (!TextUtils.isEmpty(extraText)) {
			byes = Integer.parseInt(extraText);
		}
		extraText = mLegbyesET.getText().toString();
		if (!TextUtils.isEmpty(extraText)) {
			legbyes = Integer.parseInt(extraText);
		}

		mSummary.setExtras(mInnings, wides, nos, byes, legbyes);

		// Only the lists of mInnings are replaced. The summary's lists for other innings stay as
		// they were loaded or built.
		if (mInnings == 1) {
			if (batsmenList != null) {
				mSummary.setInnings1BatsmenList(batsmenList);
			}
			if (bowlersList != null) {
				mSummary.setInnings1BowlersList(bowlersList);
			}
		} else if (mInnings == 2) {
			if (batsmenList != null) {
				mSummary.setInnings2BatsmenList(batsmenList);
			}
			if (bowlersList != null) {
				mSummary.setInnings2BowlersList(bowlersList);
			}
		} else if (mInnings == 3) {
			if (batsmenList != null) {
				mSummary.setInnings3BatsmenList(batsmenList);
			}
			if (bowlersList != null) {
				mSummary.setInnings3BowlersList(bowlersList);
			}
		} else if (mInnings == 4) {
			if (batsmenList != null) {
				mSummary.setInnings4BatsmenList(batsmenList);
			}
			if (bowlersList != null) {
				mSummary.setInnings4BowlersList(bowlersList);
			}
		}

		// Persist Match and Summary
		RenrotoDataSource dataSource = new RenrotoDataSource(getActivity());
		// The match is written first. The summary is then deleted and persisted again, so the
		// stored copy is replaced as a whole; reversing the last two calls would delete the
		// summary just written.
		dataSource.updateMatchProgress(mMatch);
		dataSource.deleteMatchSummary(mMatch.getMatchType(), mMatch.getId());
		dataSource.persistMatchSummary(mMatch.getMatchType(), mSummary, true);

		// The neutral OK button finishes the activity after the save.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.done);
		builder.setMessage(R.string.editsummary_Dialog_MatchSummarySaved_message);

		builder.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
		// After a non-final innings the user can also start the next one, which opens TossScreen
		// for this match before finishing.
		if ((mMatch.getMatchType() == 0 && mInnings != 2)
				|| (mMatch.getMatchType() == 1 && mInnings != 4)) {
			builder.setPositiveButton(R.string.editsummary_StartNextInnings_Button_label,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							relaunchToMatchOpening();
							getActivity().finish();
						}
					});
		} else if ((mMatch.getMatchType() == 1 && mInnings != 4)) {
			builder.setPositiveButton(R.string.BallbyBall_dialogButton_InningsCompleted_viewSummary,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							relaunchToMatchOpening();
							getActivity().finish();
						}
					});
		}

		builder.show();

	}

	/**
	 * TossScreen gets the match type and id as extras, not the Match object.
	 */
	private void relaunchToMatchOpening() {
		Intent intent = new Intent(getActivity(), TossScreen.class);
		intent.putExtra("matchType", mMatch.getMatchType());
		intent.putExtra("matchId", mMatch.getId());
		startActivity(intent);
	}

	/**
	 * Shows team A and team B in a spinner and turns the choice into a result before saving with
	 * the given reason.
	 */
	private void showSelectWinningTeamDialog(final InningsCompleteReason reason) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Ongoingmatch_SelectWinningTeamDialog_Title);
		LinearLayout container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.VERTICAL);
		final Spinner teamSelectSpinner = new Spinner(getActivity());
		List<Team> teamsList = new ArrayList<Team>(
				Arrays.asList(mMatch.getTeamA(), mMatch.getTeamB()));
		ArrayAdapter<Team> spinnerArrayAdapter = new ArrayAdapter<Team>(
				getActivity(), R.layout.spinner_item,
				R.id.spinner_item_LatoTextView, teamsList);
		teamSelectSpinner.setAdapter(spinnerArrayAdapter);
		container.addView(teamSelectSpinner);
		builder.setView(container);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MatchResult result = MatchResult.MATCHRESULT_UNKNOWN;

						Team winTeam = (Team) teamSelectSpinner
								.getSelectedItem();
						// Compared by reference: the spinner holds the very objects returned by
						// getTeamA and getTeamB, so any choice other than team A is stored as a
						// team B win.
						if (winTeam == mMatch.getTeamA()) {
							result = MatchResult.MATCHRESULT_TEAM_A_WIN;
						} else {
							result = MatchResult.MATCHRESULT_TEAM_B_WIN;
						}

						persistMatchAndSummary(reason, result);
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	/**
	 * Builds the dialog only when none is cached. A cached dialog is shown again with the player
	 * and spinners it was built with, and the player argument is ignored.
	 */
	private void showBatsmanEditDialog(final Player player) {
		if (batsmanEditDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.editsummary_add_batsman_label);
			final View contentView = getActivity()
					.getLayoutInflater()
					.inflate(R.layout.edit_summary_add_batsman_dialog,
							dummyFrameLayout, false);
			final Spinner batsmanSpinner = (Spinner) contentView
					.findViewById(R.id.editsummary_addbatsman_batsmen_spinner);
			final Spinner outHowSpinner = (Spinner) contentView
					.findViewById(R.id.editsummary_addbatsman_outhow_spinner);
			final Spinner bowlersSpinner = (Spinner) contentView
					.findViewById(R.id.editsummary_addbatsman_bowlers_spinner);
			final Spinner fielder1Spinner = (Spinner) contentView
					.findViewById(R.id.editsummary_addbatsman_fielder1_spinner);
			final Spinner fielder2Spinner = (Spinner) contentView
					.findViewById(R.id.editsummary_addbatsman_fielder2_spinner);

			final ViewGroup outHowContainer = (ViewGroup) contentView
					.findViewById(R.id.editsummary_addbatsman_howout_container);
			final ViewGroup bowlersContainer = (ViewGroup) contentView
					.findViewById(R.id.editsummary_addbatsman_bowler_container);
			final ViewGroup fielder1Container = (ViewGroup) contentView
					.findViewById(R.id.editsummary_addbatsman_fielder1_container);
			final ViewGroup fielder2Container = (ViewGroup) contentView
					.findViewById(R.id.editsummary_addbatsman_fielder2_container);
			final ViewGroup statsContainer = (ViewGroup) contentView
					.findViewById(R.id.editsummary_addbatsman_stats_container);

			final View batsmanErrorView = contentView
					.findViewById(R.id.editsummary_addbatsman_batsman_select_error);
			final View bowlerErrorView = contentView
					.findViewById(R.id.editsummary_addbatsman_bowler_select_error);
			final View fielderErrorView = contentView
					.findViewById(R.id.editsummary_addbatsman_fielder_select_error);

			EditText runsET = (EditText) contentView
					.findViewById(R.id.editsummary_addbatsman_runs_et);
			EditText ballsET = (EditText) contentView
					.findViewById(R.id.editsummary_addbatsman_balls_et);
			EditText dotsET = (EditText) contentView
					.findViewById(R.id.editsummary_addbatsman_dots_et);
			EditText foursET = (EditText) contentView
					.findViewById(R.id.editsummary_addbatsman_4s_et);
			EditText sixesET = (EditText) contentView
					.findViewById(R.id.editsummary_addbatsman_6s_et);

			// The fields start with the player's current stats. In add mode they show whatever
			// stats NONE_PLAYER_ITEM holds.
			runsET.setText("" + player.getRunsTaken());
			ballsET.setText("" + player.getNoOfballsFaced());
			dotsET.setText("" + player.getDotBalls());
			foursET.setText("" + player.getFours());
			sixesET.setText("" + player.getSixs());

			/* Batsmen spinner data */

			List<Player> list, ta, tb;
			// ta holds the playing players and tb the rest of the squad. When the playing list is
			// as long as the whole squad, ta is left empty so nothing is highlighted. Example: a
			// squad of 15 with 11 playing and 3 of them already in rows gives ta 8 and tb 4.
			if (mMatch.getBattingTeamPlayingPlayers().size() == mMatch
					.getBattingTeam().getPlayersList()
					.size()) {
				ta = new ArrayList<Player>();
			} else {
				ta = new ArrayList<Player>(mMatch.getBattingTeamPlayingPlayers());
			}
			tb = new ArrayList<Player>(mBattingPlayers);

			for (int i = 0; i < mBatsmenContainer.getChildCount(); i++) {
				Player p = (Player) mBatsmenContainer.getChildAt(i).getTag();
				// The player being edited is compared by identity and kept in both lists, so it
				// stays selectable for its own row.
				if (p != player) {
					tb.remove(p);
					ta.remove(p);
				}
			}
			// Removing ta from tb means each player appears once, in the highlighted group when
			// playing. The final list is None, sorted ta, sorted tb, then New Player.
			tb.removeAll(ta);

			Utils.sortPlayersAlphabetically(ta);
			Utils.sortPlayersAlphabetically(tb);
			list = new ArrayList<Player>();
			list.addAll(ta);
			list.addAll(tb);

			list.add(0, BallByBall.NONE_PLAYER_ITEM);
			list.add(BallByBall.NEW_PLAYER_ITEM);

			CustomSpinnerAdapter<Player> spinnerAdapter = new CustomSpinnerAdapter<Player>(
					getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, list, true, 2);
			// Position 0 is None, so the playing group starts at 1. With ta of size 8 the range is
			// built as Range(1, 8).
			if (ta.size() > 0) {
				spinnerAdapter.setHighlightRange(new Range(1, ta.size()),
						R.color.orange);// values adjusted for menuitems
			}
			batsmanSpinner.setAdapter(spinnerAdapter);
			batsmanSpinner.setSelection(list.indexOf(player));
			batsmanSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
												   View arg1, int arg2, long arg3) {
							// The out-how section is shown only once a real batsman is chosen.
							Player newBatsman = (Player) arg0.getSelectedItem();
							if (newBatsman != BallByBall.NONE_PLAYER_ITEM) {
								outHowContainer.setVisibility(View.VISIBLE);
							} else {
								outHowContainer.setVisibility(View.GONE);
							}
							// The last position is always NEW_PLAYER_ITEM. Picking it opens the
							// team editor for the batting team and resets the spinner to None, so
							// New Player is never kept as a choice.
							if ((arg2 == arg0.getAdapter().getCount() - 1)) {
								launchEditTeamActivity(mMatch.getBattingTeam());
								batsmanSpinner.setSelection(0);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			/* Out how spinner data */
			final List<OutHow> outHows = OutHow.getOutHows();
			CustomSpinnerAdapter<OutHow> outHowAdapter = new CustomSpinnerAdapter<OutHow>(
					getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, outHows, false, -1);

			outHowSpinner.setAdapter(outHowAdapter);
			// Preselects the player's recorded way of being out.
			outHowSpinner.setSelection(outHows.indexOf(player.getOutHow()));
			outHowSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
												   View arg1, int arg2, long arg3) {
							// Shows only the inputs this dismissal uses: a bowler for bowler
							// wickets, fielder 1 when a supporter is required, fielder 2 when a
							// second supporter is allowed. Stats are hidden for DID_NOT_BAT and
							// TIME_OUT.
							OutHow outHow = outHows.get(arg2);
							if (outHow.isBowlerWicket()) {
								bowlersContainer.setVisibility(View.VISIBLE);
							} else {
								bowlersContainer.setVisibility(View.GONE);
							}
							if (outHow.requiresSupporterPlayer()) {
								fielder1Container.setVisibility(View.VISIBLE);
							} else {
								fielder1Container.setVisibility(View.GONE);
							}
							if (outHow.canHaveOutSupporter2()) {
								fielder2Container.setVisibility(View.VISIBLE);
							} else {
								fielder2Container.setVisibility(View.GONE);
							}
							if (outHow == OutHow.DID_NOT_BAT
									|| outHow == OutHow.TIME_OUT) {
								statsContainer.setVisibility(View.GONE);
							} else {
								statsContainer.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			/* Bowlers spinner data */
			list = new ArrayList<Player>();

			// Same ta/tb split as for batsmen, but from the bowling team and without removing
			// anyone, since rows of this dialog list batsmen.
			if (mMatch.getBowlingTeamPlayingPlayers().size() == mMatch
					.getBowlingTeam().getPlayersList()
					.size()) {
				ta = new ArrayList<Player>();
			} else {
				ta = new ArrayList<Player>(mMatch.getBowlingTeamPlayingPlayers());
			}
			tb = new ArrayList<Player>(mBowlingPlayers);

			tb.removeAll(ta);

			Utils.sortPlayersAlphabetically(ta);
			Utils.sortPlayersAlphabetically(tb);
			list.addAll(ta);
			list.addAll(tb);

			list.add(0, BallByBall.NONE_PLAYER_ITEM);
			list.add(BallByBall.NEW_PLAYER_ITEM);

			CustomSpinnerAdapter<Player> spinnerAdapter2 = new CustomSpinnerAdapter<Player>(
					getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, list, true, 2);
			if (ta.size() > 0) {
				spinnerAdapter2.setHighlightRange(new Range(1, ta.size()),
						R.color.orange);// values adjusted for menuitems
			}
			bowlersSpinner.setAdapter(spinnerAdapter2);
			// The bowler is found by the stored out-bowler id among mBowlingPlayers and then
			// located in the list by indexOf.
			bowlersSpinner.setSelection(list.indexOf(getBowlingTeamPlayerWithId(player
					.getOutBowlerId())));
			bowlersSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
												   View arg1, int arg2, long arg3) {
							if ((arg2 == arg0.getAdapter().getCount() - 1)) {
								launchEditTeamActivity(mMatch.getBowlingTeam());
								bowlersSpinner.setSelection(0);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			/* Supporter 1 spinner data */
			CustomSpinnerAdapter<Player> spinnerAdapter3 = new CustomSpinnerAdapter<Player>(
					getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, list, true, 2);
			if (ta.size() > 0) {
				spinnerAdapter3.setHighlightRange(new Range(1, ta.size()),
						R.color.orange);// values adjusted for menuitems
			}
			// Both fielder spinners use adapters over the same list instance as the bowler
			// spinner, so all three offer the same choices and highlight.
			fielder1Spinner.setAdapter(spinnerAdapter3);
			fielder1Spinner.setSelection(list
					.indexOf(getBowlingTeamPlayerWithId(player
							.getOutSupporterId())));
			fielder1Spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
												   View arg1, int arg2, long arg3) {
							if ((arg2 == arg0.getAdapter().getCount() - 1)) {
								launchEditTeamActivity(mMatch.getBowlingTeam());
								fielder1Spinner.setSelection(0);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			/* Supporter 2 spinner data */
			CustomSpinnerAdapter<Player> spinnerAdapter4 = new CustomSpinnerAdapter<Player>(
					getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, list, true, 2);
			if (ta.size() > 0) {
				spinnerAdapter4.setHighlightRange(new Range(1, ta.size()),
						R.color.orange);// values adjusted for menuitems
			}
			fielder2Spinner.setAdapter(spinnerAdapter4);
			fielder2Spinner.setSelection(list
					.indexOf(getBowlingTeamPlayerWithId(player
							.getOutSupporter2Id())));
			fielder2Spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
												   View arg1, int arg2, long arg3) {
							if ((arg2 == arg0.getAdapter().getCount() - 1)) {
								launchEditTeamActivity(mMatch.getBowlingTeam());
								fielder2Spinner.setSelection(0);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			builder.setView(contentView);

			// A null listener here leaves the button in place. The real handler is attached in
			// onShow, so failed validation does not close the dialog, as AlertDialog's own button
			// handling would.
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the cache makes the next edit or add build a dialog for the
							// right player.
							batsmanEditDialog = null;
						}
					});
			// Delete is offered only in edit mode. It removes the first row whose tag equals the
			// player.
			if (player != BallByBall.NONE_PLAYER_ITEM) {
				builder.setNeutralButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								for (int i = 0; i < mBatsmenContainer
										.getChildCount(); i++) {
									if (mBatsmenContainer.getChildAt(i)
											.getTag().equals(player)) {
										mBatsmenContainer.removeViewAt(i);
										break;
									}
								}
								batsmanEditDialog = null;
							}
						});
			}

			// With cancelling turned off, the dialog closes only through its buttons, and each of
			// them clears batsmanEditDialog, so a stale cached dialog is not reused.
			builder.setCancelable(false);
			batsmanEditDialog = builder.create();
			batsmanEditDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// getButton is called in onShow because the button view does not exist until
					// the dialog is shown.
					Button b = batsmanEditDialog
							.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Player batsman = (Player) batsmanSpinner
									.getSelectedItem();
							Player bowler = (Player) bowlersSpinner
									.getSelectedItem();
							Player fielder1 = (Player) fielder1Spinner
									.getSelectedItem();

							// Each check sets its own error view, and checks for hidden sections
							// clear theirs. The save below goes ahead only when all three error
							// views are gone.
							if (batsman == BallByBall.NONE_PLAYER_ITEM) {
								batsmanErrorView.setVisibility(View.VISIBLE);
							} else {
								batsmanErrorView.setVisibility(View.GONE);
							}

							OutHow outHow = (OutHow) outHowSpinner
									.getSelectedItem();
							if (outHow.isBowlerWicket()) {
								if (bowler == BallByBall.NONE_PLAYER_ITEM) {
									bowlerErrorView.setVisibility(View.VISIBLE);
								} else {
									bowlerErrorView.setVisibility(View.GONE);
								}
							} else {
								if (bowlerErrorView.getVisibility() == View.VISIBLE) {
									bowlerErrorView.setVisibility(View.GONE);
								}
							}

							if (outHow.requiresSupporterPlayer()) {
								if (fielder1 == BallByBall.NONE_PLAYER_ITEM) {
									fielderErrorView.setVisibility(View.VISIBLE);
								} else {
									fielderErrorView.setVisibility(View.GONE);
								}
							} else {
								if (fielderErrorView.getVisibility() == View.VISIBLE) {
									fielderErrorView.setVisibility(View.GONE);
								}
							}

							if (batsmanErrorView.getVisibility() == View.VISIBLE
									|| bowlerErrorView.getVisibility() == View.VISIBLE
									|| fielderErrorView.getVisibility() == View.VISIBLE) {
								// do nothing...
							} else {
								// A new Player built from the selected one receives the typed
								// stats, and it replaces the old tag. For example, runs "34" and a
								// blank balls field give 34 runs and 0 balls.
								Player updatedPlayer = new Player(batsman);

								int temp = 0;
								String str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbatsman_runs_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setRunsTaken(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbatsman_balls_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setNoOfBallsFaced(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbatsman_dots_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setDotBalls(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbatsman_4s_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setFours(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbatsman_6s_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setSixs(temp);

								// For any dismissal other than NOT_OUT, the bowler and fielder ids
								// are set only for the roles this OutHow uses, matching the
								// sections shown by the out-how listener.
								if (outHow != OutHow.NOT_OUT) {
									// update out info
									updatedPlayer.setIsOut(true);
									updatedPlayer.setOutHow(outHow);
									if (outHow.isBowlerWicket()) {
										updatedPlayer.setOutBowlerId(bowler
												.getId());
										updatedPlayer
												.setOutBowlerServerId(bowler
														.getServerId());
									}
									if (outHow.requiresSupporterPlayer()) {
										updatedPlayer.setOutSupporterId(fielder1
												.getId());
										updatedPlayer.setOutSupporterServerId(fielder1
												.getServerId());
										if (outHow.canHaveOutSupporter2()) {
											Player fielder2 = (Player) fielder2Spinner
													.getSelectedItem();
											updatedPlayer
													.setOutSupporter2Id(fielder2
															.getId());
											updatedPlayer
													.setOutSupporter2ServerId(fielder2
															.getServerId());
										}
									}
								} else {
									// clear out info
									updatedPlayer.setIsOut(false);
								}

								// Add to batsman container or update if edited
								// player
								if (player != BallByBall.NONE_PLAYER_ITEM) {
									// Edit mode rewrites the matching row in place, keeping its
									// position; updateBatsmanStatsOnView also replaces its tag
									// with updatedPlayer.
									for (int i = 0; i < mBatsmenContainer
											.getChildCount(); i++) {
										if (mBatsmenContainer.getChildAt(i)
												.getTag().equals(player)) {
											updateBatsmanStatsOnView(
													(ViewGroup) mBatsmenContainer
															.getChildAt(i),
													updatedPlayer);
											break;
										}
									}
								} else {
									// Add mode appends the row at the end of the container.
									addToBatsmen(updatedPlayer);
								}

								// Dismiss dialog
								batsmanEditDialog.dismiss();
								batsmanEditDialog = null;
							}
						}
					});
				}
			});
		}

		batsmanEditDialog.show();
	}

	/**
	 * A new row is filled and tagged before it is added, so the container never holds an untagged
	 * row.
	 */
	private void addToBatsmen(Player player) {
		View v = getNewBatsmanView();

		updateBatsmanStatsOnView((ViewGroup) v, player);

		mBatsmenContainer.addView(v);
	}

	/**
	 * Inflated against a dummy LinearLayout without attaching, so the row keeps the layout params
	 * from its XML. Its edit button shares mBatsmanEditClickListener, which finds the player
	 * through the row tag.
	 */
	private View getNewBatsmanView() {
		ViewGroup v = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.edit_summary_batsman_row, dummyLinearLayout, false);
		v.findViewById(R.id.batsman_edit).setOnClickListener(
				mBatsmanEditClickListener);
		return v;
	}

	/**
	 * The out-how text is built from the player plus the bowler and fielders resolved by id in
	 * mBowlingPlayers. The tag is set last because saving and editing both read it.
	 */
	private void updateBatsmanStatsOnView(ViewGroup v, Player player) {
		((LatoTextView) v.findViewById(R.id.batsman_name)).setText(player
				.getPlayerName());
		((LatoTextView) v.findViewById(R.id.batsman_runs)).setText(""
				+ player.getRunsTaken());
		((LatoTextView) v.findViewById(R.id.batsman_balls)).setText(""
				+ player.getNoOfballsFaced());
		((LatoTextView) v.findViewById(R.id.batsman_dots)).setText(""
				+ player.getDotBalls());
		((LatoTextView) v.findViewById(R.id.batsman_4s)).setText(""
				+ player.getFours());
		((LatoTextView) v.findViewById(R.id.batsman_6s)).setText(""
				+ player.getSixs());
		((LatoTextView) v.findViewById(R.id.batsman_outhow_ltv))
				.setText(Utils.getOutHowSummary(player,
						getBowlingTeamPlayerWithId(player.getOutBowlerId()),
						getBowlingTeamPlayerWithId(player.getOutSupporterId()),
						getBowlingTeamPlayerWithId(player.getOutSupporter2Id())));

		v.setTag(player);
	}

	/**
	 * Caches its dialog the same way as showBatsmanEditDialog: a cached dialog is shown again with
	 * the player it was built for.
	 */
	private void showBowlerEditDialog(final Player player) {
		if (bowlerEditDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.editsummary_add_bowler_label);
			final View contentView = getActivity()
					.getLayoutInflater()
					.inflate(R.layout.edit_summary_add_bowler_dialog,
							dummyFrameLayout, false);
			final Spinner playerSpinner = (Spinner) contentView
					.findViewById(R.id.editsummary_addbowler_bowler_spinner);

			final View bowlerSelectErrorView = contentView
					.findViewById(R.id.editsummary_addbowler_bowler_select_error);
			final View oversErrorView = contentView
					.findViewById(R.id.editsummary_addbowler_overs_error);

			EditText oversET = (EditText) contentView
					.findViewById(R.id.editsummary_addbowler_overs_et);
			EditText maidensET = (EditText) contentView
					.findViewById(R.id.editsummary_addbowler_maidens_et);
			EditText runsET = (EditText) contentView
					.findViewById(R.id.editsummary_addbowler_runs_et);
			EditText wicketsET = (EditText) contentView
					.findViewById(R.id.editsummary_addbowler_wickets_et);
			EditText widesET = (EditText) contentView
					.findViewById(R.id.editsummary_addbowler_wides_et);
			EditText nosET = (EditText) contentView
					.findViewById(R.id.editsummary_addbowler_nos_et);

			/* Player spinner data */
			List<Player> list = new ArrayList<Player>();

			List<Player> ta, tb;

			if (mMatch.getBowlingTeamPlayingPlayers().size() == mMatch
					.getBowlingTeam().getPlayersList()
					.size()) {
				ta = new ArrayList<Player>();
			} else {
				ta = new ArrayList<Player>(mMatch.getBowlingTeamPlayingPlayers());
			}
			tb = new ArrayList<Player>(mBowlingPlayers);

			// Players already in bowler rows are left out, except the one being edited, so a
			// bowler cannot be listed twice.
			for (int i = 0; i < mBowlersContainer.getChildCount(); i++) {
				Player p = (Player) mBowlersContainer.getChildAt(i).getTag();
				if (p != player) {
					tb.remove(p);
					ta.remove(p);
				}
			}
			tb.removeAll(ta);

			Utils.sortPlayersAlphabetically(ta);
			Utils.sortPlayersAlphabetically(tb);
			list.addAll(ta);
			list.addAll(tb);

			// Add 'None' at the beginning and 'New Player' as last option
			list.add(0, BallByBall.NONE_PLAYER_ITEM);
			list.add(BallByBall.NEW_PLAYER_ITEM);

			CustomSpinnerAdapter<Player> spinnerAdapter3 = new CustomSpinnerAdapter<Player>(
					getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, list, true, 2);
			if (ta.size() > 0) {
				spinnerAdapter3.setHighlightRange(new Range(1, ta.size()),
						R.color.orange);// values adjusted for menuitems
			}
			// Apply the adapter to the spinner
			playerSpinner.setAdapter(spinnerAdapter3);
			// Add mode passes NONE_PLAYER_ITEM, which sits at index 0.
			playerSpinner.setSelection(list.indexOf(player));

			playerSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
												   View arg1, int arg2, long arg3) {
							// Picking the last item, New Player, opens the team editor for the
							// bowling team and resets the choice to None.
							if ((arg2 == arg0.getAdapter().getCount() - 1)) {
								launchEditTeamActivity(mMatch.getBowlingTeam());
								playerSpinner.setSelection(0);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			builder.setView(contentView);

			builder.setPositiveButton(android.R.string.ok, null);

			// Overs are shown as overs and balls joined by a dot; for example, 4 overs and 2 balls
			// show as "4.2". The OK handler splits this text back apart.
			oversET.setText(player.getOversThrown() + "."
					+ player.getBallsThrown());
			maidensET.setText("" + player.getMaidens());
			runsET.setText("" + player.getRunsGiven());
			wicketsET.setText("" + player.getWickets());
			widesET.setText("" + player.getWides());
			nosET.setText("" + player.getNos());

			if (player != BallByBall.NONE_PLAYER_ITEM) {
				builder.setNeutralButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								for (int i = 0; i < mBowlersContainer
										.getChildCount(); i++) {
									if (mBowlersContainer.getChildAt(i)
											.getTag().equals(player)) {
										mBowlersContainer.removeViewAt(i);
										break;
									}
								}
								bowlerEditDialog = null;
							}
						});
			}
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							bowlerEditDialog = null;
						}
					});

			builder.setCancelable(false);
			bowlerEditDialog = builder.create();
			bowlerEditDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Button b = bowlerEditDialog
							.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Player bowler = (Player) playerSpinner
									.getSelectedItem();
							if (bowler == BallByBall.NONE_PLAYER_ITEM) {
								bowlerSelectErrorView.setVisibility(View.VISIBLE);
							} else {
								bowlerSelectErrorView.setVisibility(View.GONE);
							}

							// A blank field is read as "0.0". The text is split on dots into overs
							// and balls, and balls default to "0". "3.5" gives 3 overs and 5
							// balls, while "3.10" and "3.7" show the overs error.
							int validOvers = 0, validBalls = 0;
							String oversStr = ((EditText) contentView
									.findViewById(R.id.editsummary_addbowler_overs_et))
									.getText().toString();
							String validStr = "0.0";
							if (!(TextUtils.isEmpty(oversStr))) {
								validStr = oversStr;
							}
							StringTokenizer st = new StringTokenizer(validStr,
									".");
							validOvers = Integer.parseInt(st.nextToken());

							String validBallsStr = "0";
							if (st.hasMoreTokens()) {
								validBallsStr = st.nextToken();
							}
							validBalls = Integer.parseInt(validBallsStr);
							if (validBallsStr.length() > 1 || validBalls > 6) {
								oversErrorView.setVisibility(View.VISIBLE);
							} else {
								oversErrorView.setVisibility(View.GONE);
							}

							// Either visible error keeps the dialog open with nothing saved.
							if (bowlerSelectErrorView.getVisibility() == View.VISIBLE
									|| oversErrorView.getVisibility() == View.VISIBLE) {
								// do nothing...
							} else {
								// The new Player holds the parsed overs and balls plus the other
								// fields, each read with blank as 0.
								Player updatedPlayer = new Player(bowler);

								updatedPlayer.setOversThrown(validOvers);
								updatedPlayer.setBallsThrown(validBalls);

								int temp = 0;
								String str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbowler_maidens_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setMaidens(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbowler_runs_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setRunsGiven(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbowler_wickets_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setWickets(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbowler_wides_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setWides(temp);

								temp = 0;
								str = ((EditText) contentView
										.findViewById(R.id.editsummary_addbowler_nos_et))
										.getText().toString();
								if (!(TextUtils.isEmpty(str))) {
									temp = Integer.parseInt(str);
								}
								updatedPlayer.setNos(temp);

								// Edit mode updates the matching row in place and re-tags it; add
								// mode appends a new row.
								if (player != BallByBall.NONE_PLAYER_ITEM) {
									for (int i = 0; i < mBowlersContainer
											.getChildCount(); i++) {
										if (mBowlersContainer.getChildAt(i)
												.getTag().equals(player)) {
											updateBowlerStatsOnView(
													(ViewGroup) mBowlersContainer
															.getChildAt(i),
													updatedPlayer);
											break;
										}
									}
								} else {
									addToBowlers(updatedPlayer);
								}

								bowlerEditDialog.dismiss();
								bowlerEditDialog = null;
							}
						}
					});
				}
			});
		}
		bowlerEditDialog.show();
	}

	/**
	 * Fills and tags the row before adding it, just as addToBatsmen does.
	 */
	private void addToBowlers(Player player) {
		View v = getNewBowlerView();

		updateBowlerStatsOnView((ViewGroup) v, player);

		mBowlersContainer.addView(v);
	}

	/**
	 * Inflated against the dummy LinearLayout, like batsman rows. The edit button is a direct
	 * child of the row, which mBowlerEditClickListener relies on.
	 */
	private View getNewBowlerView() {
		ViewGroup v = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.edit_summary_bowler_row, dummyLinearLayout, false);
		v.findViewById(R.id.bowler_edit).setOnClickListener(
				mBowlerEditClickListener);
		return v;
	}

	/**
	 * Wides and no-balls share one cell; for example, 2 wides and 1 no-ball show as "2/1". The tag
	 * is set last for saving and editing.
	 */
	private void updateBowlerStatsOnView(ViewGroup v, Player player) {
		((LatoTextView) v.findViewById(R.id.bowler_name)).setText(player
				.getPlayerName());
		((LatoTextView) v.findViewById(R.id.bowler_overs))
				.setText(player.getOversThrown() + "." + player.getBallsThrown());
		((LatoTextView) v.findViewById(R.id.bowler_maiden)).setText(""
				+ player.getMaidens());
		((LatoTextView) v.findViewById(R.id.bowler_runs)).setText(""
				+ player.getRunsGiven());
		((LatoTextView) v.findViewById(R.id.bowler_wicket)).setText(""
				+ player.getWickets());
		((LatoTextView) v.findViewById(R.id.bowler_wides_nos)).setText(player
				.getWides() + "/" + player.getNos());

		v.setTag(player);
	}

	/**
	 * Linear search by local id. It returns null when no player in mBowlingPlayers has that id,
	 * for example when no bowler or fielder was recorded.
	 */
	private Player getBowlingTeamPlayerWithId(long id) {
		for (int i = 0; i < mBowlingPlayers.size(); i++) {
			if (mBowlingPlayers.get(i).getId() == id) {
				return mBowlingPlayers.get(i);
			}
		}

		return null;
	}

	/**
	 * Opens the team editor for the given team. If a teamUpdated broadcast for that team arrives
	 * while the dialog waits to be re-shown, mTeamUpdateReceiver refreshes its spinners.
	 */
	private void launchEditTeamActivity(Team team) {
		Intent editTeamIntent = new Intent(getActivity(), ViewEditTeam.class);
		@SuppressWarnings("unused")
		Player selfPlayer = Utils.getSelfPlayer(getActivity());
		editTeamIntent.putExtra("team", team);
		startActivityForResult(editTeamIntent, Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM);
	}
}
