package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ScoreEditor;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;
import in.renroto.scorekeeper.tasks.ResetMatchTask;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * Window for editing a ball's score
 */
public class EditBallActivity extends FragmentActivity implements ScoreKeeper.UpdateListener,
		ScoreKeeper.ErrorListener, ResetMatchTask.ResetMatchListener {
	private static final String TAG = "renroto";
	private ScoreEditor mScoreEditor;

	/**
	 * Reset reasons only select the message shown in the confirmation dialog.
	 */
	private static final int MATCH_RESET_REASON_NEW_OUT = 0;
	private static final int MATCH_RESET_REASON_OUT_BATSMAN_CHANGED = 1;
	private static final int MATCH_RESET_REASON_OUT_REMOVED = 2;
	private static final int MATCH_RESET_REASON_RETIRE_HURT_CHANGED = 3;

	private Match currentMatch;
	private ScoreEditor tempScoreEditor;

	private Button mSwapButton;
	private CheckBox mOutCheckBox;
	private EditText mScoreEditText;

	private TextView mReviewTextView;

	private Ball mBall;
	private Ball mBallMetaDetails;

	private Player striker, runner, bowler;

	private int whichOver, whichBall;
	private int whichInnings;

	private LatoTextView strikerTv, runnerTv;
	private LatoTextView ballSummaryTv;
	private LatoTextView whichBallTv;

	private long ballId;
	private RenrotoDataSource mDataSource;
	private ProgressDialog resetProgressDialog;
	private boolean changed = false;

	private SparseIntArray mMatchRules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_ball_dialog);
		// Get ball ID from caller intent
		mDataSource = new RenrotoDataSource(this);

		// Innings 3 and 4 cast the match to TestMatch. The intent for those innings has to carry a
		// TestMatch.
		currentMatch = getIntent().getParcelableExtra("match");
		ballId = getIntent().getLongExtra("ballId", -1);
		mBall = currentMatch == null ? null : mDataSource.getBallById(currentMatch.getMatchType(), ballId);

		if (currentMatch == null || mBall == null) {
			Log.e(TAG, "EditBallActivity: got currentMatch: " + currentMatch + ", ball: " + mBall
					+ ". Cannot continue, Finish!");
			super.onCreate(savedInstanceState);
			finish();
			return;
		}

		Utils.loadMatchPlayingPlayers(currentMatch, mDataSource, true);
		reloadMatchRules();

		// When the over, ball or innings extra is missing, it defaults to -1. No innings branch
		// matches -1, so no totals are adjusted.
		whichOver = getIntent().getIntExtra("whichOver", -1);
		whichBall = getIntent().getIntExtra("whichBall", -1);
		whichInnings = getIntent().getIntExtra("whichInnings", -1);

		// create ScoreEditor and restore state
		mScoreEditor = new ScoreEditor(this, currentMatch, mBall, whichInnings);
		mScoreEditor.registerUpdateListener(this);
		mScoreEditor.setErrorListener(this);

		/*
		 * For ScoreEditor let's rely on ball's IDs for all players.
		 */
		striker = mDataSource.getPlayerWithId(mBall.BALLS_STRIKER_ID);
		mScoreEditor.striker = striker;
		runner = mDataSource.getPlayerWithId(mBall.BALLS_RUNNER_ID);
		mScoreEditor.runner = runner;
		mScoreEditor.batsman1 = striker;
		mScoreEditor.batsman2 = runner;

		bowler = mDataSource.getPlayerWithId(mBall.BALLS_BOWLERID);
		mScoreEditor.bowler = bowler;

		/*
		 * before we continue with the existing ball info, we need to substract the
		 * current ball's contribution from the Match before we can continue with
		 * ScoreEditor. we need to update Match with new ball later on.
		 */
		if (whichInnings == 1) {
			// While the editor is open the match totals exclude this ball, so a score of 120 that
			// includes a 4 off this ball reads 116. The same ball is added back in
			// reflectBallAndScoreKeeperInfoInMatch, so both steps must stay paired.
			currentMatch.addToFirstInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS);
			currentMatch.addToFirstInningsScore(-mBall.BALLS_TOTAL_RUNS);
			currentMatch.setFirstInningsWickets(currentMatch.getFirstInningsWickets()
					- (mBall.hasWicket() ? 1 : 0));
		} else if (whichInnings == 2) {
			currentMatch.addToSecondInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS);
			currentMatch.addToSecondInningsScore(-mBall.BALLS_TOTAL_RUNS);
			currentMatch.setSecondInningsWickets(currentMatch.getSecondInningsWickets()
					- (mBall.hasWicket() ? 1 : 0));
		} else if (whichInnings == 3) {
			((TestMatch) currentMatch).addToThirdInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS);
			((TestMatch) currentMatch).addToThirdInningsScore(-mBall.BALLS_TOTAL_RUNS);
			((TestMatch) currentMatch).setThirdInningsWickets(((TestMatch) currentMatch).getThirdInningsWickets()
					- (mBall.hasWicket() ? 1 : 0));
		} else if (whichInnings == 4) {
			((TestMatch) currentMatch).addToFourthInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS);
			((TestMatch) currentMatch).addToFourthInningsScore(-mBall.BALLS_TOTAL_RUNS);
			((TestMatch) currentMatch)
					.setFourthInningsWickets(((TestMatch) currentMatch).getFourthInningsWickets()
							- (mBall.hasWicket() ? 1 : 0));
		}

		/*
		 * A ball valid for the bowler was already counted in the "completed" balls,
		 * hence this is the time to substract it from current.
		 */
		if (mBall.BALLS_VALID_FOR_BOWLER == 1)
			setDecrementedCompleteOvers(whichInnings);

		// debug
		currentMatch.dump();

		findViewsAndSetup();

		// Restoring the ball's state should run after the views exist, since a restoration event
		// writes into mScoreEditText.
		mScoreEditor.restoreStateFromBall(mBall);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rules are loaded onto the match so penalties such as the wide penalty in updateBallInfoToDB
	 * can be read from it.
	 */
	private void reloadMatchRules() {
		mMatchRules = mDataSource.getMatchRules(currentMatch.getMatchType(), currentMatch.getId());
		currentMatch.setRules(mMatchRules);
	}

	private void findViewsAndSetup() {
		mBallMetaDetails = mDataSource.getBallMetaDeatils(currentMatch.getMatchType(), ballId);

		mScoreEditText = (EditText) findViewById(R.id.runcalc_score_editText);
		mOutCheckBox = (CheckBox) findViewById(R.id.runcalc_out_checkbox);
		mReviewTextView = (TextView) findViewById(R.id.editball_review_button_text);

		SparseIntArray rules = mDataSource.getMatchRules(currentMatch.getMatchType(), currentMatch
				.getId());

		// A rule missing from the match defaults to a penalty of 1 run.
		int penaltyForNo = rules.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		int penaltyForWide = rules.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);

		if (mBallMetaDetails != null) {
			if (mBallMetaDetails.BALLS_META_REVIEW == 0) {
				mReviewTextView.setText(R.string.video_punching_control_mark_for_review_text);
			} else if (mBallMetaDetails.BALLS_META_REVIEW == 1) {
				mReviewTextView.setText(R.string.video_punching_control_unmark_for_review_text);
			}
		} else {
			mReviewTextView.setText(R.string.video_punching_control_mark_for_review_text);
		}

		mSwapButton = (Button) findViewById(R.id.editball_swapStrikerRunner_button);
		mSwapButton.setOnClickListener(mRunEditButtonsListener);

		strikerTv = (LatoTextView) findViewById(R.id.editballdialog_StrikerName_ltv);
		strikerTv.setText(striker.getPlayerName());

		runnerTv = (LatoTextView) findViewById(R.id.editballdialog_RunnerName_ltv);
		runnerTv.setText(runner.getPlayerName());

		ballSummaryTv = (LatoTextView) findViewById(R.id.editballdialog_CurrentBallSummary_ltv);
		ballSummaryTv.setText(mBall.getDisplayString(penaltyForNo, penaltyForWide));

		whichBallTv = (LatoTextView) findViewById(R.id.editballdialog_WhichBall_ltv);
		whichBallTv.setText(String.format(getString(
				R.string.EditBall_formatted_WhichBallString_WhichOverString_WhichInningsString),
				Utils.getVerbalStringForNumber(whichBall),
				Utils.getVerbalStringForNumber(whichOver),
				Utils.getVerbalStringForNumber(whichInnings)));

		// setup OnClick listeners
		findViewById(R.id.editball_review_button).setOnClickListener(mRunEditButtonsListener);

		findViewById(R.id.runcalc_0_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_1_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_2_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_3_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_4_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_6_button).setOnClickListener(mRunEditButtonsListener);

		findViewById(R.id.runcalc_noball_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_wideball_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_bye_button).setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_lebbye_button).setOnClickListener(mRunEditButtonsListener);

		Button backspaceButton = (Button) findViewById(R.id.runcalc_backspace_button);
		backspaceButton.setOnClickListener(mRunEditButtonsListener);
		backspaceButton.setOnLongClickListener(mOnLongClickListener);

		findViewById(R.id.runcalc_ok_button).setOnClickListener(mRunEditButtonsListener);

		findViewById(R.id.runcalc_extras_button).setOnClickListener(mRunEditButtonsListener);

		// hide Undo and penalty; show wagon wheel instead

		Button penaltyButton = ((Button) findViewById(R.id.runcalc_penalty_button));
		penaltyButton.setVisibility(View.GONE);
		penaltyButton.setOnClickListener(mRunEditButtonsListener);
		Button wagonWheelButton = ((Button) findViewById(R.id.runcalc_wagon_wheel_button));
		wagonWheelButton.setVisibility(View.VISIBLE);
		wagonWheelButton.setOnClickListener(mRunEditButtonsListener);
		findViewById(R.id.runcalc_undo_button).setVisibility(View.GONE);

		// The box is checked before the listener is attached, so showing an existing wicket
		// neither marks the ball as changed nor opens the out dialog.
		if (mBall.hasWicket()) {
			mOutCheckBox.setChecked(true);
		}

		// Checking the box opens the out selection. Unchecking clears the out from the editor, and
		// any change marks the ball as edited.
		mOutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changed = true;
				if (isChecked) {
					BallByBall.showOutSelectionDialog(EditBallActivity.this, currentMatch,
							mScoreEditor, mScoreEditText, buttonView, false);
				} else {
					mScoreEditor.clearOut();
					mScoreEditText.setText(mScoreEditor.toString());
				}
			}
		});

	}

	private void showWagonWheel(Ball ball) {
		FragmentManager fm = getSupportFragmentManager();
		WagonWheelDialog wagonWheelDialog = WagonWheelDialog.newInstance(currentMatch, ballId,
				true, whichOver, whichBall);
		wagonWheelDialog.show(fm, "fragmentDialog");
	}

	final private View.OnClickListener mRunEditButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/*
			 * we do not intend to do any modification to ball, do not mark as
			 * changed.
			 */
			if (v.getId() != R.id.runcalc_ok_button && v.getId() != R.id.runcalc_wagon_wheel_button) {
				changed = true;
			}
			switch (v.getId()) {

				case R.id.editball_review_button :
					// With meta details present, the review flag toggles between 0 and 1 and is
					// stored against the ball's over. Without them a new review row flagged 1 is
					// inserted.
					if (mBallMetaDetails != null) {
						// Mark for review
						if (mBallMetaDetails.BALLS_META_REVIEW == 0) {
							mReviewTextView
									.setText(R.string.video_punching_control_unmark_for_review_text);
							mBallMetaDetails.BALLS_META_REVIEW = 1;
						}
						// Unmark for review
						else if (mBallMetaDetails.BALLS_META_REVIEW == 1) {
							mReviewTextView
									.setText(R.string.video_punching_control_mark_for_review_text);
							mBallMetaDetails.BALLS_META_REVIEW = 0;
						}
						mDataSource.insertOrUpdateBallReviewInfo(currentMatch.getMatchType(),
								ballId, mBallMetaDetails.BALLS_META_REVIEW,
								mBall.BALLS_OVER_ID, 2);
					} else {
						mDataSource.insertOrUpdateBallReviewInfo(currentMatch.getMatchType(),
								ballId, 1, -1, -1);
						mBallMetaDetails = mDataSource.getBallMetaDeatils(
								currentMatch.getMatchType(), ballId);
						mReviewTextView
								.setText(R.string.video_punching_control_unmark_for_review_text);
					}
					break;

				case R.id.runcalc_0_button :
					mScoreEditor.push("0");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_1_button :
					mScoreEditor.push("1");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_2_button :
					mScoreEditor.push("2");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_3_button :
					mScoreEditor.push("3");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_4_button :
					mScoreEditor.push("4");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_6_button :
					mScoreEditor.push("6");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_extras_button :
					Utils.showExtrasDialog(EditBallActivity.this, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									AlertDialog alertDialog = (AlertDialog) arg0;
									WheelView extrasTypesWheel = (WheelView) alertDialog
											.findViewById(R.id.extrasdialog_balltype_wheel);
									WheelView commonBoundariesWheel = (WheelView) alertDialog
											.findViewById(R.id.extrasdialog_boundaries_wheel);
									WheelView runsWheel = (WheelView) alertDialog
											.findViewById(R.id.extrasdialog_runs_wheel);

									// Item 0 on the type and boundary wheels pushes nothing. The
									// runs wheel pushes that many singles. For example, type 2,
									// boundary 0 and runs 3 push "wd" followed by three "1".
									switch (extrasTypesWheel.getCurrentItem()) {
										case 1 :
											mScoreEditor.push("no");
											break;

										case 2 :
											mScoreEditor.push("wd");
											break;

										case 3 :
											mScoreEditor.push("lb");
											break;

										case 4 :
											mScoreEditor.push("b");
											break;

										default :
											break;
									}

									switch (commonBoundariesWheel.getCurrentItem()) {
										case 1 :
											mScoreEditor.push("4");
											break;

										case 2 :
											mScoreEditor.push("6");
											break;

										default :
											break;
									}

									for (int i = 0; i < runsWheel.getCurrentItem(); i++) {
										mScoreEditor.push("1");
									}
									mScoreEditText.setText(mScoreEditor.toString());
								}
							});
					break;

				case R.id.runcalc_backspace_button :
					mScoreEditor.pop(false);
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_wideball_button :
					mScoreEditor.push("wd");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_noball_button :
					mScoreEditor.push("no");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_bye_button :
					mScoreEditor.push("b");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_lebbye_button :
					mScoreEditor.push("lb");
					mScoreEditText.setText(mScoreEditor.toString());
					break;

				case R.id.runcalc_penalty_button :
					Utils.showPenaltyDialog(EditBallActivity.this, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog alertDialog = (AlertDialog) dialog;
							WheelView penaltyWheel = (WheelView) alertDialog
									.findViewById(R.id.penaltydialog_penalty_wheel);

							// Index 7 gives -3 and index 12 gives 2.
							int index = penaltyWheel.getCurrentItem();
							// wheel index 10 stands for zero penalty
							int penalty = index - 10;

							mScoreEditor.givePenalty(penalty);
							mScoreEditText.setText(null);
						}
					});
					break;

				case R.id.runcalc_wagon_wheel_button :
					Ball b = mDataSource.getBallMetaDeatils(currentMatch.getMatchType(), ballId);
					showWagonWheel(b);
					break;

				case R.id.editball_swapStrikerRunner_button :
					AlertDialog.Builder builder = new AlertDialog.Builder(EditBallActivity.this);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Player temp = striker;
							// Only the local striker and runner change here. The ball row receives
							// them when it is saved in updateBallInfoToDB.
							striker = runner;
							runner = temp;

							// The dismissal type is read from the stored ball. For a striker-bound
							// type the out follows the new striker after the swap.
							if (mScoreEditor.hasWicketRaw()) {
								OutHow how = OutHow.fromInt(mBall.BALLS_WICKET_HOW);
								if (OutHow.getStrikerFixedOutHows().contains(how)) {
									mScoreEditor.changeOutBatsman(striker);
								}
							}

							strikerTv.setText(striker.getPlayerName());
							runnerTv.setText(runner.getPlayerName());
						}
					});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setMessage(R.string.EditBall_Dialog_Message_ConfirmSwapStriker);

					builder.show();
					break;

				// Unchanged input closes without writing. Changed input that is empty does
				// nothing.
				case R.id.runcalc_ok_button :
					if (!changed) {
						finish();
					} else {
						if (!mScoreEditor.isEmpty()) {
							mScoreEditor.summarize();
							mScoreEditText.setText("");
						}
					}
					break;

				default :
					break;
			}
		}
	};

	@Override
	public void updateScore(List<ScoreKeepingEvents> events) {
		Log.d(TAG, "EditBallActivity: updateScore()");

		/*
		 * In case if we restored snapshot, we just update the TextView and do
		 * nothing else.
		 */
		if (events.contains(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER)) {
			mScoreEditText.setText(mScoreEditor.getBallText());
			return;
		}

		// Any change in whether this ball is a wicket, or in who is out, needs the match rebuilt
		// through ResetMatchTask. Each branch returns so the plain DB update below does not run.
		// The update runs later in onDoneResetMatch.
		if (mScoreEditor.hasWicket()) {
			if (mBall.BALLS_IS_WICKET != 1) {
				// not wicket previously, wicket now, must reset match.
				showConfirmMatchResetDialog(MATCH_RESET_REASON_NEW_OUT);
				return;
			} else {
				/*
				 * The wicket is on the same ball id, but the out batsman may have
				 * changed. For such case, we have to reason based on batsman id
				 * (_WICKET_OF).
				 */
				if (mScoreEditor.getOutBatsman().getId() != mBall.BALLS_WICKET_OF) {
					showConfirmMatchResetDialog(MATCH_RESET_REASON_OUT_BATSMAN_CHANGED);
					return;
				} else if (mBall.BALLS_IS_WICKET == 1
						&& mBall.BALLS_WICKET_HOW == OutHow.RETIRED_HURT.getInt()) {
					/*
					 * this is the case when retired hurt both are same and the out
					 * batsman(striker) is same but we need to update the battingorder pos.
					 * #changed this ball need not be saved we need to rebuildMatch so we
					 * show the reset dialog.
					 */

					showConfirmMatchResetDialog(MATCH_RESET_REASON_RETIRE_HURT_CHANGED);
					return;
				} else if (OutHow.getStrikerFixedOutHows().contains(OutHow.fromInt(mBall.BALLS_WICKET_HOW))
						&& mBall.BALLS_STRIKER_ID != striker.getId()) {
					// striker-bound dismissal, but striker was swapped
					showConfirmMatchResetDialog(MATCH_RESET_REASON_OUT_BATSMAN_CHANGED);
					return;
				}
			}
		} else if (mBall.BALLS_IS_WICKET == 1) {
			showConfirmMatchResetDialog(MATCH_RESET_REASON_OUT_REMOVED);
			return;
		}

		updateBallInfoToDB(mScoreEditor, false);
	}

	private void updateBallInfoToDB(ScoreEditor bbb, boolean afterReset) {
		long isUpdated = 0;

		// The ball is taken off its over before the ball row and over totals are rewritten, so the
		// over is not counted twice.
		mDataSource.updateOverRemoveBall(currentMatch, mBall);
		isUpdated = mDataSource.updateBallInfo(currentMatch.getMatchType(), mBall.BALLS_ID,
				currentMatch.getBattingTeam().getId(), currentMatch.getBowlingTeam().getId(),
				striker.getId(), runner.getId(), bbb);

		BallType bt = bbb.getBallType();

		// Extras sent to the over are total runs minus batsman runs, and only for extra-run ball
		// types. Retired hurt and retired out do not count as wickets for the over. Wide runs
		// subtract the wide penalty beyond 1: with penalty 1 a wide of 3 sends 3, and with penalty
		// 2 it sends 2.
		mDataSource.updateOverInfo(currentMatch.getMatchType(), mBall.BALLS_OVER_ID,
				bbb.isValidBallForBowler(), bbb.getTotalRunsInBall(),
				bbb.getRunsFromBowlerInBall(), bt.isExtraRunsType() ? bbb.getTotalRunsInBall()
						- bbb.getBatsmanRuns() : 0, (bbb.hasWicket()
						&& (bbb.getOutHow() != OutHow.RETIRED_HURT && bbb.getOutHow() != OutHow.RETIRED_OUT) ? 1
						: 0), (bbb.hasWicket() && bbb.getOutHow().isBowlerWicket()), bt == BallType.BALLTYPE_WIDE ? bbb
						.getTotalRunsInBall()
						- (currentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(),
								1) - 1)
						: 0, bt == BallType.BALLTYPE_NOBALL ? 1 : 0, false, 2);

		/*
		 * If this is NOT happening after Match reset, we have updated only this
		 * ball in DB but not in memory. So we should do the same. Note how in
		 * case of Reset, we have fresh Match data from DB and not manipulated
		 * by this activity Hence calling updateFrom() is not necesary in such
		 * case.
		 */
		if (!afterReset) {
			Match tempMatch;
			// The current in-memory totals were lowered in onCreate. Reloading them first means
			// the old ball is removed exactly once below. After a reset the match already comes
			// fresh from the reset task, so this reload is skipped.
			if (currentMatch.getMatchType() == 0) {
				tempMatch = mDataSource.getMatchWithId(currentMatch.getId());
			} else {
				tempMatch = mDataSource.getTestMatchWithId(currentMatch.getId());
			}
			currentMatch.updateFrom(tempMatch);
		}
		reflectBallAndScoreKeeperInfoInMatch(bbb);

		if (currentMatch.getMatchType() == 0) {
			mDataSource.updateMatchProgress(currentMatch);
		} else {
			mDataSource.updateTestMatchProgress((TestMatch) currentMatch);
		}

		// After a reset, the flag is passed on so the saved editor state reflects the rebuilt
		// match.
		mScoreEditor.saveStateToPrefs(afterReset);

		currentMatch.dump();

		// detect if update succeeded
		if (isUpdated > 0) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void reflectBallAndScoreKeeperInfoInMatch(ScoreEditor bbb) {
		if (whichInnings == 1) {
			// The old ball is subtracted again because the match was just reloaded from stored
			// progress, which still holds it. For a score of 120 whose old ball was 4 and whose
			// new ball is 6, the result is 120 - 4 + 6 = 122. A retired hurt dismissal adds no
			// wicket.
			currentMatch.addToFirstInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS + bbb.getTotalRuns());
			currentMatch.addToFirstInningsScore(-mBall.BALLS_TOTAL_RUNS + bbb.getTotalRunsInBall());
			currentMatch.setFirstInningsWickets(currentMatch.getFirstInningsWickets()
					- (mBall.hasWicket() ? 1 : 0)
					+ (bbb.hasWicket() && bbb.getOutHow() != OutHow.RETIRED_HURT ? 1 : 0));

			/*
			 * Earlier for valid over calculation balls was added, but this
			 * addition would be of new ball and this may happen under other
			 * ball. Hence, adjust accordingly.
			 */
			if (whichOver - 1 == currentMatch.getFirstInningsCompleteOvers()) {
				currentMatch.setFirstInningsCompleteBalls(currentMatch.getFirstInningsCompleteBalls()
						- mBall.BALLS_VALID_FOR_BOWLER
						+ (bbb.isValidBallForBowler() ? 1 : 0));
			}

		} else if (whichInnings == 2) {
			currentMatch.addToSecondInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS
					+ bbb.getTotalRuns());
			currentMatch.addToSecondInningsScore(-mBall.BALLS_TOTAL_RUNS
					+ bbb.getTotalRunsInBall());
			currentMatch.setSecondInningsWickets(currentMatch.getSecondInningsWickets()
					- (mBall.hasWicket() ? 1 : 0)
					+ (bbb.hasWicket() && bbb.getOutHow() != OutHow.RETIRED_HURT ? 1 : 0));

			/*
			 * Earlier for valid over calculation balls was added, but this
			 * addition would be of new ball and this may happen under other
			 * ball. Hence, adjust accordingly.
			 */
			if (whichOver - 1 == currentMatch.getSecondInningsCompleteOvers()) {
				currentMatch.setSecondInningsCompleteBalls(currentMatch
						.getSecondInningsCompleteBalls()
						- mBall.BALLS_VALID_FOR_BOWLER
						+ (bbb.isValidBallForBowler() ? 1 : 0));
			}

		} else if (whichInnings == 3) {
			((TestMatch) currentMatch).addToThirdInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS
					+ bbb.getTotalRuns());
			((TestMatch) currentMatch).addToThirdInningsScore(-mBall.BALLS_TOTAL_RUNS
					+ bbb.getTotalRunsInBall());
			((TestMatch) currentMatch).setThirdInningsWickets(((TestMatch) currentMatch)
					.getThirdInningsWickets()
					- (mBall.hasWicket() ? 1 : 0)
					+ (bbb.hasWicket() && bbb.getOutHow() != OutHow.RETIRED_HURT ? 1 : 0));

			/*
			 * Earlier for valid over calculation balls was added, but this
			 * addition would be of new ball and this may happen under other
			 * ball. Hence, adjust accordingly.
			 */
			if (whichOver - 1 == ((TestMatch) currentMatch).getThirdInningsCompleteOvers()) {
				((TestMatch) currentMatch)
						.setThirdInningsCompleteBalls(((TestMatch) currentMatch)
								.getThirdInningsCompleteBalls()
								- mBall.BALLS_VALID_FOR_BOWLER
								+ (bbb.isValidBallForBowler() ? 1 : 0));
			}

		} else if (whichInnings == 4) {
			((TestMatch) currentMatch).addToFourthInningsExtras(-mBall.BALLS_BOWLER_EXTRA_RUNS
					+ bbb.getTotalRuns());
			((TestMatch) currentMatch).addToFourthInningsScore(-mBall.BALLS_TOTAL_RUNS
					+ bbb.getTotalRunsInBall());
			((TestMatch) currentMatch).setFourthInningsWickets(((TestMatch) currentMatch)
					.getFourthInningsWickets()
					- (mBall.hasWicket() ? 1 : 0)
					+ (bbb.hasWicket() && bbb.getOutHow() != OutHow.RETIRED_HURT ? 1 : 0));

			/*
			 * Earlier for valid over calculation balls was added, but this
			 * addition would be of new ball and this may happen under other
			 * ball. Hence, adjust accordingly.
			 */
			if (whichOver - 1 == ((TestMatch) currentMatch).getFourthInningsCompleteOvers()) {
				((TestMatch) currentMatch)
						.setFourthInningsCompleteBalls(((TestMatch) currentMatch)
								.getFourthInningsCompleteBalls()
								- mBall.BALLS_VALID_FOR_BOWLER
								+ (bbb.isValidBallForBowler() ? 1 : 0));
			}
		}
	}

	private void showConfirmMatchResetDialog(int reason) {
		Log.d(TAG, "EditBallActivity: showConfirmMatchResetDialog reason=" + reason);

		// copy temp object of ScoreEditor for late consumptions (using in
		// threads, etc.)
		tempScoreEditor = new ScoreEditor(mScoreEditor);
		tempScoreEditor.setIsSummarized(true);

		Log.d(TAG, "EditBallActivity: showConfirmDialog: dumping temp ScoreEditor");
		tempScoreEditor.dumpState();

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.Dialog_Title_HeadsUp);

		String reasonText = "";

		switch (reason) {
			case MATCH_RESET_REASON_NEW_OUT :
				reasonText = getString(R.string.EditBall_MatchResetReason_NewOut);
				break;

			case MATCH_RESET_REASON_OUT_BATSMAN_CHANGED :
				reasonText = getString(R.string.EditBall_MatchResetReason_ChangeOut);
				break;

			case MATCH_RESET_REASON_OUT_REMOVED :
				reasonText = getString(R.string.EditBall_MatchResetReason_RemoveOut);
				break;

			case MATCH_RESET_REASON_RETIRE_HURT_CHANGED :
				reasonText = getString(R.string.EditBall_MatchResetReason_ChangedRetiredHurt);
				break;
		}
		ab.setMessage(String.format(getString(R.string.EditBall_formatted_HeadsUpMessage),
				reasonText));

		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The reset runs only after confirmation. Cancel leaves the edit unsaved and the
				// window open.
				Utils.executeAsyncTask(new ResetMatchTask(EditBallActivity.this, currentMatch,
						whichInnings, mBall, EditBallActivity.this), new Void[0]);
			}

		});

		ab.setNegativeButton(android.R.string.cancel, null);
		ab.show();
	}

	final private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean consumed = false;

			switch (v.getId()) {
				case R.id.runcalc_backspace_button :
					/*
					 * we clear everything currently typed, otherwise undo does
					 * not clear runs (rather restores snapshot to one before
					 * modification. That's what undo does; sure. Similarly,
					 * uncheck too.
					 */
					mScoreEditor.clear();
					mScoreEditor.clearOut();
					uncheckOut();
					mScoreEditText.setText("");
					// Returning true consumes the long press, so the plain backspace click does
					// not also pop an entry.
					consumed = true;
					break;
			}
			return consumed;
		}
	};

	/**
	 * Uncheck OUT checkbox, if it is checked
	 */
	@Override
	public void uncheckOut() {
		if (mOutCheckBox.isChecked()) {
			mOutCheckBox.setChecked(false);
		}
	}

	// Decrement the current completed over variables to reflect the reduced
	// overs. This will be called only if this ball was valid for the bowler.
	private void setDecrementedCompleteOvers(int innings) {
		// This runs only when the ball was valid for the bowler. With 0 balls in the current over,
		// the ball belongs to the last completed over. For example, 10 overs and 0 balls, where
		// that over holds 6 valid balls, becomes 9 overs and 5 balls.
		if (innings == 1) {
			/*
			 * no balls in over, means this ball was first ball of current over.
			 * 
			 * Decrement overs and get correct number of balls from over table
			 */
			if (currentMatch.getFirstInningsCompleteBalls() == 0) {
				currentMatch.decrementFirstInningsOvers();

				Over lastOver = mDataSource.getOver(currentMatch.getMatchType(),
						mBall.BALLS_OVER_ID);
				if (lastOver != null) {
					/*
					 * balls count will be last ball - 1 because we removed the
					 * ball from over
					 */
					currentMatch.setFirstInningsCompleteBalls(lastOver.getValidBalls() - 1);
				}
			} else {
				currentMatch.decrementFirstInningsBall();
			}
		} else if (innings == 2) {
			/*
			 * no balls in over, means this ball was first ball of current over.
			 * 
			 * Decrement overs and get correct number of balls from over table
			 */
			if (currentMatch.getSecondInningsCompleteBalls() == 0) {
				currentMatch.decrementSecondInningsOvers();

				Over lastOver = mDataSource.getOver(currentMatch.getMatchType(),
						mBall.BALLS_OVER_ID);
				if (lastOver != null) {
					/*
					 * balls count will be last ball - 1 because we removed the
					 * ball from over
					 */
					currentMatch.setSecondInningsCompleteBalls(lastOver.getValidBalls() - 1);
				}
			} else {
				currentMatch.decrementSecondInningsBall();
			}
		} else if (innings == 3) {
			/*
			 * no balls in over, means this ball was first ball of current over.
			 * 
			 * Decrement overs and get correct number of balls from over table
			 */
			if (((TestMatch) currentMatch).getThirdInningsCompleteBalls() == 0) {
				((TestMatch) currentMatch).decrementThirdInningsOvers();

				Over lastOver = mDataSource.getOver(currentMatch.getMatchType(),
						mBall.BALLS_OVER_ID);
				if (lastOver != null) {
					/*
					 * balls count will be last ball - 1 because we removed the
					 * ball from over
					 */
					((TestMatch) currentMatch).setThirdInningsCompleteBalls(lastOver.getValidBalls() - 1);
				}
			} else {
				((TestMatch) currentMatch).decrementThirdInningsBall();
			}
		} else if (innings == 4) {
			/*
			 * no balls in over, means this ball was first ball of current over.
			 * 
			 * Decrement overs and get correct number of balls from over table
			 */
			if (((TestMatch) currentMatch).getFourthInningsCompleteBalls() == 0) {
				((TestMatch) currentMatch).decrementFourthInningsOvers();

				Over lastOver = mDataSource.getOver(currentMatch.getMatchType(),
						mBall.BALLS_OVER_ID);
				if (lastOver != null) {
					/*
					 * Balls count will be last ball - 1 because we removed the
					 * ball from over
					 */
					((TestMatch) currentMatch).setFourthInningsCompleteBalls(lastOver.getValidBalls() - 1);
				}
			} else {
				((TestMatch) currentMatch).decrementFourthInningsBall();
			}
		}
	}

	@Override
	public void onError(int errorCode) {
		Utils.showInvalidBallEntryAlertDialog(this, errorCode, null);
	}

	@Override
	public void onErrorFormatted(int errorCode, String formatArg) {
		Utils.showInvalidBallEntryAlertDialog(this, errorCode, formatArg);
	}

	@Override
	public void onStartResetMatch() {
		resetProgressDialog = new ProgressDialog(this);
		resetProgressDialog.setMessage(getString(R.string.resetting));
		resetProgressDialog.show();
	}

	@Override
	public void onCancelledResetMatch() {
		if (resetProgressDialog != null) {
			resetProgressDialog.cancel();
		}
	}

	@Override
	public void onDoneResetMatch() {
		Log.d(TAG, "EditBallActivity: onDoneResetMatch");
		// This saves the copy taken before the reset. Passing true skips the reload from the DB,
		// because the reset already rebuilt the match.
		updateBallInfoToDB(tempScoreEditor, true);
		if (resetProgressDialog != null) {
			resetProgressDialog.dismiss();
		}
	}

	@Override
	public void onUndoCrossOverBoundary() {
		// ignore
	}
}
