/*
 * Runs the scoring screen as a child activity of OngoingMatchTabs, sharing the host's match,
 * ScoreKeeper and data source. Key presses push ball elements into the ScoreKeeper, and OK calls
 * summarize; the ScoreKeeper then calls updateScore with a list of events, which updates the
 * batsman and bowler views, keeps two pending-dialog flags in the match's shared preferences and
 * opens the next dialog. Dialog choices call back into the ScoreKeeper, which reports again
 * through updateScore, so each step of an innings passes through that method. A local broadcast
 * after a stored ball brings up the wagon wheel dialog when that setting is on.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.adapters.OutTypeAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;
import in.renroto.scorekeeper.ui.views.BatsmanStatsView;
import in.renroto.scorekeeper.ui.views.BowlerCurrentOverView;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The ball-by-ball tab of OngoingMatchTabs, where a match is scored. The keypad builds the ball in
 * the host's ScoreKeeper and OK records it. The ScoreKeeper's events bring up the dialogs for the
 * openers, a new batsman, a new bowler, the end of an innings and the result.
 */
public class BallByBall extends FragmentActivity implements ScoreKeeper.UpdateListener,
		ScoreKeeper.ErrorListener {

	/**
	 * List items compared by identity. None keeps the id -1 that stored summaries read as "no
	 * player"; New Player has an id of its own, since Player.equals compares ids.
	 */
	public static final Player NONE_PLAYER_ITEM = new Player("None", "");
	/**
	 * Always added as the last item of the batsman list and recognised by reference when picked.
	 */
	public static final Player NEW_PLAYER_ITEM = new Player("New", "Player");
	static {
		NEW_PLAYER_ITEM.setId(-3);
	}

	/**
	 * Events that do not come from a recorded ball. Any other notification is a ball summarized.
	 */
	private static final List<ScoreKeepingEvents> NOT_BALL_EVENTS = Arrays.asList(
			ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE, ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE,
			ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE, ScoreKeepingEvents.EVENT_INNINGS1_STARTED,
			ScoreKeepingEvents.EVENT_INNINGS2_STARTED, ScoreKeepingEvents.EVENT_INNINGS3_STARTED,
			ScoreKeepingEvents.EVENT_INNINGS4_STARTED, ScoreKeepingEvents.EVENT_EDITTED,
			ScoreKeepingEvents.EVENT_NEW_BATSMAN, ScoreKeepingEvents.EVENT_NEW_BOWLER,
			ScoreKeepingEvents.EVENT_STRIKE_CHANGED, ScoreKeepingEvents.EVENT_BATMSAN_CHANGED,
			ScoreKeepingEvents.EVENT_BOWLER_CHANGED, ScoreKeepingEvents.EVENT_UNDO);

	/**
	 * The host tab activity; its fields mCurrentMatch, mScoreKeeper, dataSource and
	 * ballbyballLoaded are read and written directly.
	 */
	private OngoingMatchTabs mParent;
	private Match currentMatch;
	private ScoreKeeper mScoreKeeper;
	/**
	 * A per-match file holding the showNextBatsmanDialog and showOverOverDialog flags and the
	 * wagon wheel setting, so pending dialogs survive leaving the screen.
	 */
	private SharedPreferences matchPrefs;

	private EditText mScoreEditText;
	private CheckBox mOutCheckBox;
	private BatsmanStatsView mBatsman1View, mBatsman2View;
	private BowlerCurrentOverView mBowlerView;
	/**
	 * The one dialog that showDialog tracks; a new one dismisses it, and onDestroy closes it.
	 */
	private Dialog mDialog;
	/**
	 * True only while undo() runs, so a restoration reported during that call is known to come
	 * from an undo.
	 */
	private boolean undoing = false;
	/**
	 * Set by updateScore after a recorded ball when the setting is on; consumed by the first
	 * stored-ball broadcast that finds no database write pending.
	 */
	private boolean wagonWheelDue = false;

	private interface PlayerChoice {
		void onPlayerChosen(Player player);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ballbyball);

		// getParent is the host activity of this embedded tab, so this class works only inside
		// OngoingMatchTabs.
		mParent = (OngoingMatchTabs) getParent();
		currentMatch = mParent.mCurrentMatch;
		mScoreKeeper = mParent.mScoreKeeper;
		// Without a match or ScoreKeeper there is nothing to score; the activity closes before any
		// listener or receiver is set up.
		if (currentMatch == null || mScoreKeeper == null) {
			finish();
			return;
		}
		// The file name comes from the match, so each match keeps its own flags.
		matchPrefs = getSharedPreferences(Utils.getPreferenceFileName(currentMatch), MODE_PRIVATE);

		mScoreEditText = (EditText) findViewById(R.id.runcalc_score_editText);
		mOutCheckBox = (CheckBox) findViewById(R.id.runcalc_out_checkbox);
		mBatsman1View = (BatsmanStatsView) findViewById(R.id.ballbyball_batsman1_statsview);
		mBatsman2View = (BatsmanStatsView) findViewById(R.id.ballbyball_batsman2_statsview);
		mBowlerView = (BowlerCurrentOverView) findViewById(R.id.ballbyball_bowler_view);

		int[] buttons = { R.id.runcalc_0_button, R.id.runcalc_1_button, R.id.runcalc_2_button,
				R.id.runcalc_3_button, R.id.runcalc_4_button, R.id.runcalc_6_button,
				R.id.runcalc_noball_button, R.id.runcalc_wideball_button, R.id.runcalc_bye_button,
				R.id.runcalc_lebbye_button, R.id.runcalc_backspace_button, R.id.runcalc_ok_button,
				R.id.runcalc_extras_button, R.id.runcalc_penalty_button, R.id.runcalc_undo_button,
				R.id.ballbyball_swapStrike_button, R.id.ballbyball_batsman1_statsview,
				R.id.ballbyball_batsman2_statsview, R.id.ballbyball_bowler_view };
		// Every key, plus the two batsman views and the bowler view, goes to one listener keyed on
		// view id.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(mRunButtonsListener);
		}
		// A long press on backspace clears the whole ball, out included.
		findViewById(R.id.runcalc_backspace_button).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mScoreKeeper.clear();
				uncheckOut();
				mScoreEditText.setText("");
				// Returning true consumes the long press, so the one-step pop of a normal click
				// does not also run.
				return true;
			}
		});

		mOutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking opens the out dialog with saveNow true; unchecking, including when
				// uncheckOut does it, clears the out and redraws the ball text.
				if (isChecked) {
					showOutSelectionDialog(BallByBall.this, currentMatch, mScoreKeeper, mScoreEditText,
							buttonView, true);
				} else {
					mScoreKeeper.clearOut();
					mScoreEditText.setText(mScoreKeeper.toString());
				}
			}
		});

		// Listeners are set last, after every view exists, since events redraw these views.
		mScoreKeeper.registerUpdateListener(this);
		mScoreKeeper.setErrorListener(this);
		// The ScoreKeeper sends this action once it has stored a ball.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBallStoredReceiver,
				new IntentFilter("action.startSync"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The host clears the flag when it pauses, so the tab reloads after a stay elsewhere, for
		// example in the team editor reached from the new batsman list.
		if (currentMatch != null && !mParent.ballbyballLoaded) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		// A showing dialog is dismissed first, since its window cannot outlive the activity.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
		if (mScoreKeeper != null) {
			mScoreKeeper.unregisterUpdateListener(this);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBallStoredReceiver);
		}
	}

	/**
	 * The wagon wheel is entered against the last stored ball, so its dialog waits for the
	 * ScoreKeeper to finish storing the ball; the ScoreKeeper then sends "action.startSync".
	 */
	private BroadcastReceiver mBallStoredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives while a write is still pending leaves the flag set, so a
			// later broadcast shows the dialog.
			if (wagonWheelDue && !mScoreKeeper.dbUpdatePending) {
				wagonWheelDue = false;
				WagonWheelDialog.newInstance(currentMatch, currentMatch.getMatchType(),
						mScoreKeeper.getCurrentOverId(), true, mScoreKeeper.overCount,
						mScoreKeeper.overBallCount).show(getSupportFragmentManager(), "wagonWheel");
			}
		}
	};

	/**
	 * The host closes the ScoreKeeper's data source when it pauses, so it is opened again here. An
	 * unplayed match has nothing to restore and goes to the openers dialog.
	 */
	private void loadData() {
		// Set first, so the next resume does nothing until the host clears the flag again.
		mParent.ballbyballLoaded = true;
		mScoreKeeper.openDataSource();
		if (currentMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_UNPLAYED
				&& !mScoreKeeper.restorationComplete) {
			// The restoration event that follows fills the views.
			mParent.restoreScorekeeper();
			return;
		}
		// An already restored ScoreKeeper is kept, and only its remaining players are set up
		// again; an unplayed match skips both steps.
		if (mScoreKeeper.restorationComplete) {
			mScoreKeeper.reconfigureRemainingPlayers();
		}
		onRestored();
	}

	private void onRestored() {
		// Clearing the tags makes showBatsman read both batsmen's figures from the database again.
		mBatsman1View.setTag(null);
		mBatsman2View.setTag(null);
		mBowlerView.reset();
		// The bowler view is rebuilt from the stored balls of the current over.
		mBowlerView.fillFromDb(currentMatch, mScoreKeeper.getCurrentOverId());
		refreshPlayerViews();
		mScoreEditText.setText(mScoreKeeper.toString());
		// The out box stays checked only when the ball in progress already holds a wicket.
		if (!mScoreKeeper.hasWicketRaw()) {
			uncheckOut();
		}
		showPendingDialogs();
	}

	final private View.OnClickListener mRunButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.runcalc_0_button :
					push(ScoreKeeper.ZERO);
					break;
				case R.id.runcalc_1_button :
					push(ScoreKeeper.ONE);
					break;
				case R.id.runcalc_2_button :
					push(ScoreKeeper.TWO);
					break;
				case R.id.runcalc_3_button :
					push(ScoreKeeper.THREE);
					break;
				case R.id.runcalc_4_button :
					push(ScoreKeeper.FOUR);
					break;
				case R.id.runcalc_6_button :
					push(ScoreKeeper.SIX);
					break;
				case R.id.runcalc_noball_button :
					push(ScoreKeeper.NOBALL);
					break;
				case R.id.runcalc_wideball_button :
					push(ScoreKeeper.WIDEBALL);
					break;
				case R.id.runcalc_bye_button :
					push(ScoreKeeper.BYE);
					break;
				case R.id.runcalc_lebbye_button :
					push(ScoreKeeper.LEGBYE);
					break;
				case R.id.runcalc_backspace_button :
					mScoreKeeper.pop(false);
					mScoreEditText.setText(mScoreKeeper.toString());
					break;
				case R.id.runcalc_ok_button :
					// Nothing can be recorded before the openers are chosen or after the match.
					if (mScoreKeeper.striker != null && !mScoreKeeper.isEmpty()) {
						mScoreKeeper.summarize();
					}
					break;
				case R.id.runcalc_extras_button :
					Utils.showExtrasDialog(BallByBall.this, mExtrasListener);
					break;
				case R.id.runcalc_penalty_button :
					// No penalty can be given before the openers are chosen.
					if (mScoreKeeper.striker == null) {
						break;
					}
					Utils.showPenaltyDialog(BallByBall.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WheelView penaltyWheel = (WheelView) ((AlertDialog) dialog)
									.findViewById(R.id.penaltydialog_penalty_wheel);
							// wheel index 10 stands for zero penalty
							mScoreKeeper.givePenalty(penaltyWheel.getCurrentItem() - 10);
							// Item 15 gives a penalty of 5 and item 7 one of -3; the entry field
							// is then emptied.
							mScoreEditText.setText(null);
						}
					});
					break;
				case R.id.runcalc_undo_button :
					// undoing is cleared straight after, so only events fired inside undo() see
					// it.
					undoing = true;
					mScoreKeeper.undo();
					undoing = false;
					break;
				case R.id.ballbyball_swapStrike_button :
					// Swapping needs both slots filled, so it does nothing while a new batsman is
					// awaited.
					if (mScoreKeeper.batsman1 != null && mScoreKeeper.batsman2 != null) {
						mScoreKeeper.swapStriker();
					}
					break;
				case R.id.ballbyball_batsman1_statsview :
					// Tapping a batsman view offers a replacement for that slot, numbered 1 or 2.
					showChangeBatsmanDialog(1, mScoreKeeper.batsman1);
					break;
				case R.id.ballbyball_batsman2_statsview :
					showChangeBatsmanDialog(2, mScoreKeeper.batsman2);
					break;
				case R.id.ballbyball_bowler_view :
					showChangeBowlerDialog();
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Item 0 on the type and boundary wheels pushes nothing; the runs wheel pushes that many
	 * singles.
	 */
	final private DialogInterface.OnClickListener mExtrasListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			// Each array is indexed by its wheel's position; type item 2 with boundary item 0 and
			// runs item 3 pushes WIDEBALL, then ONE three times.
			String[] types = { null, ScoreKeeper.NOBALL, ScoreKeeper.WIDEBALL, ScoreKeeper.LEGBYE,
					ScoreKeeper.BYE };
			String[] boundaries = { null, ScoreKeeper.FOUR, ScoreKeeper.SIX };
			String type = types[((WheelView) alertDialog.findViewById(R.id.extrasdialog_balltype_wheel))
					.getCurrentItem()];
			String boundary = boundaries[((WheelView) alertDialog
					.findViewById(R.id.extrasdialog_boundaries_wheel)).getCurrentItem()];
			if (type != null) {
				mScoreKeeper.push(type);
			}
			if (boundary != null) {
				mScoreKeeper.push(boundary);
			}
			int runs = ((WheelView) alertDialog.findViewById(R.id.extrasdialog_runs_wheel)).getCurrentItem();
			for (int i = 0; i < runs; i++) {
				mScoreKeeper.push(ScoreKeeper.ONE);
			}
			mScoreEditText.setText(mScoreKeeper.toString());
		}
	};

	private void push(String element) {
		mScoreKeeper.push(element);
		mScoreEditText.setText(mScoreKeeper.toString());
	}

	/**
	 * Ball values are read here, while the ScoreKeeper still reports the ball just summarized; it
	 * clears the ball after its listeners return.
	 */
	@Override
	public void updateScore(List<ScoreKeepingEvents> events) {
		// A restoration redraws everything from the ScoreKeeper and skips the per-ball steps
		// below.
		if (events.contains(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER)) {
			// After an undo the dialogs due are those of the ball it went back to.
			if (undoing) {
				// The flags are recomputed from the restored state: an empty batsman slot wants a
				// batsman, and a position at the first ball of any over after the first wants a
				// bowler.
				Utils.applySharedPreferencesEdit(matchPrefs.edit()
						.putBoolean("showNextBatsmanDialog",
								mScoreKeeper.batsman1 == null || mScoreKeeper.batsman2 == null)
						.putBoolean("showOverOverDialog",
								mScoreKeeper.overBallCount == 0 && mScoreKeeper.overCount > 0));
			}
			onRestored();
			return;
		}

		// A ball counts only if no listed non-ball event is present and the ScoreKeeper still
		// holds something, keypad entries or a non-zero penalty, so a penalty given with an empty
		// keypad also counts.
		boolean ballRecorded = Collections.disjoint(events, NOT_BALL_EVENTS)
				&& (mScoreKeeper.getPenalty() != 0 || !mScoreKeeper.isEmpty());
		if (ballRecorded) {
			// prevStriker is the batsman who faced this ball; he is looked up by id, since strike
			// may already have changed.
			BatsmanStatsView facedView = viewShowing(mScoreKeeper.prevStriker);
			if (facedView != null) {
				facedView.updateBatsmanStats(mScoreKeeper.getBatsmanRuns(),
						mScoreKeeper.isValidBallForBatsman() ? 1 : 0,
						mScoreKeeper.hasStrikerHitFour() ? 1 : 0, mScoreKeeper.hasStrikerHitSix() ? 1 : 0);
			}
			// A ball with no text adds nothing to the over display.
			if (mScoreKeeper.getBallText().length() > 0) {
				mBowlerView.addBall(mScoreKeeper.getBallText());
			}
		}

		// Later puts override earlier ones in this editor: a new batsman clears the wicket flag,
		// and an innings start clears both flags.
		SharedPreferences.Editor editor = matchPrefs.edit();
		if (events.contains(ScoreKeepingEvents.EVENT_WICKET)
				|| events.contains(ScoreKeepingEvents.EVENT_BATSMAN_RETIRED)) {
			editor.putBoolean("showNextBatsmanDialog", true);
		}
		if (events.contains(ScoreKeepingEvents.EVENT_OVER_COMPLETE)) {
			editor.putBoolean("showOverOverDialog", true);
		}
		if (events.contains(ScoreKeepingEvents.EVENT_NEW_BATSMAN)) {
			editor.putBoolean("showNextBatsmanDialog", false);
		}
		if (events.contains(ScoreKeepingEvents.EVENT_NEW_BOWLER)) {
			editor.putBoolean("showOverOverDialog", false);
			// A new bowler starts an empty over in the bowler view.
			mBowlerView.reset();
		}
		if (events.contains(ScoreKeepingEvents.EVENT_INNINGS1_STARTED)
				|| events.contains(ScoreKeepingEvents.EVENT_INNINGS2_STARTED)
				|| events.contains(ScoreKeepingEvents.EVENT_INNINGS3_STARTED)
				|| events.contains(ScoreKeepingEvents.EVENT_INNINGS4_STARTED)) {
			editor.putBoolean("showNextBatsmanDialog", false).putBoolean("showOverOverDialog", false);
			// a side batting again starts its figures afresh
			mBatsman1View.setTag(null);
			mBatsman2View.setTag(null);
			mBowlerView.reset();
		}
		Utils.applySharedPreferencesEdit(editor);
		refreshPlayerViews();

		if (events.contains(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE_PROMPT)
				|| events.contains(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE_PROMPT)
				|| events.contains(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE_PROMPT)
				|| events.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE_PROMPT)) {
			// A limited-overs innings that used up its overs ends for that reason; any other prompt
			// comes from the last wicket.
			InningsCompleteReason reason = currentMatch.getMatchType() == 0
					&& events.contains(ScoreKeepingEvents.EVENT_OVER_COMPLETE)
					&& mScoreKeeper.overCount == currentMatch.getNoOfOvers() ? InningsCompleteReason.REASON_OVER_COMPLETE
					: InningsCompleteReason.REASON_ALL_OUT;
			// In a 20-over match, type 0 with OVER_COMPLETE and overCount 20 gives
			// REASON_OVER_COMPLETE; a match of any other type always gives REASON_ALL_OUT.
			showEndInningsPrompt(reason,
					events.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE_PROMPT));
		} else if (events.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE)) {
			// The ScoreKeeper decides the result; the match is marked over here, so no further ball
			// is taken and the host shows it as finished.
			currentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_OVER);
			// Type 0 is stored as a plain Match; any other type is cast to TestMatch.
			if (currentMatch.getMatchType() == 0) {
				mParent.dataSource.updateMatchProgress(currentMatch);
			} else {
				mParent.dataSource.updateTestMatchProgress((TestMatch) currentMatch);
			}
			showMatchOverDialog();
		} else {
			showPendingDialogs();
		}

		// Assigned on every update, so a wagon wheel still due is dropped when another update
		// arrives before the stored-ball broadcast.
		wagonWheelDue = ballRecorded
				&& matchPrefs.getString("wagonWheelState", "null").contains(
						getString(R.string.matchsettings_dialog_enabled_lable));

		// the ScoreKeeper clears the ball once this returns
		uncheckOut();
		mScoreEditText.setText("");
	}

	/**
	 * Each view shows one batsman slot. A slot emptied by a wicket keeps showing the out batsman
	 * until the new one comes in, whose figures are read from the stored balls.
	 */
	private void refreshPlayerViews() {
		showBatsman(mBatsman1View, mScoreKeeper.batsman1);
		showBatsman(mBatsman2View, mScoreKeeper.batsman2);
		mBowlerView.setBowlerName(mScoreKeeper.bowler != null ? mScoreKeeper.bowler.getPlayerName() : "");
	}

	private void showBatsman(BatsmanStatsView view, Player batsman) {
		if (batsman == null) {
			// Only the striker mark is removed; the tag and the shown figures stay.
			view.markAsStriker(false);
			return;
		}
		Player shown = (Player) view.getTag();
		// Figures are read from the database, for the current innings, only when the slot's player
		// changes by id; otherwise the view keeps the counts added ball by ball.
		if (shown == null || shown.getId() != batsman.getId()) {
			Player stats = mParent.dataSource.getBatsmanInfoForMatch(currentMatch.getMatchType(),
					currentMatch.getId(), currentMatch.getCurrentInnings(), batsman.getId());
			view.setBatsmanStats(batsman.getPlayerName(), stats.getRunsTaken(),
					stats.getNoOfballsFaced(), stats.getFours(), stats.getSixs());
			view.setTag(batsman);
		}
		// The striker mark compares by reference with the ScoreKeeper's striker.
		view.markAsStriker(batsman == mScoreKeeper.striker);
	}

	private BatsmanStatsView viewShowing(Player player) {
		for (BatsmanStatsView view : new BatsmanStatsView[] { mBatsman1View, mBatsman2View }) {
			// Matches by id; a null player or untagged views give no match, and then null is
			// returned.
			if (player != null && view.getTag() != null
					&& ((Player) view.getTag()).getId() == player.getId()) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Shows whatever the match waits for: the next innings, a batsman for an empty slot or after
	 * a wicket, or the bowler of a new over.
	 */
	private void showPendingDialogs() {
		// Innings boundaries come first: an unplayed match or a finished first or third innings
		// needs openers, and after the second innings a Test match first picks who bats third.
		switch (currentMatch.getMatchStatus()) {
			case MATCHSTATUS_OVER :
				return;
			case MATCHSTATUS_UNPLAYED :
			case MATCHSTATUS_INNINGS_1_COMPLETE :
			case MATCHSTATUS_INNINGS_3_COMPLETE :
				showStartInningsDialog();
				return;
			case MATCHSTATUS_INNINGS_2_COMPLETE :
				showThirdBattingTeamDialog();
				return;
			default :
				break;
		}
		// A batsman is asked for before a bowler; if that choice is reported as EVENT_NEW_BATSMAN,
		// the updateScore that follows calls this method again and reaches the bowler check.
		if (matchPrefs.getBoolean("showNextBatsmanDialog", false) || mScoreKeeper.batsman1 == null
				|| mScoreKeeper.batsman2 == null) {
			showNewBatsmanDialog();
		} else if (matchPrefs.getBoolean("showOverOverDialog", false) && mScoreKeeper.overBallCount == 0) {
			// The bowler dialog opens only at the first ball of an over.
			showNewBowlerDialog();
		}
	}

	private void showDialog(AlertDialog.Builder builder) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = builder.show();
	}

	private List<Player> playingPlayers(Team team) {
		// Team A is matched by reference; every other team gets team B's playing players.
		return team == currentMatch.getTeamA() ? currentMatch.getTeamAPlayingPlayers() : currentMatch
				.getTeamBPlayingPlayers();
	}

	private int nextInnings() {
		// Maps a completed innings to the next one, for example INNINGS_2_COMPLETE to 3; unplayed
		// and any other status give 1.
		switch (currentMatch.getMatchStatus()) {
			case MATCHSTATUS_INNINGS_1_COMPLETE :
				return 2;
			case MATCHSTATUS_INNINGS_2_COMPLETE :
				return 3;
			case MATCHSTATUS_INNINGS_3_COMPLETE :
				return 4;
			default :
				return 1;
		}
	}

	private void showStartInningsDialog() {
		int innings = nextInnings();
		Team battingTeam = currentMatch.getBattingTeam(innings);
		List<Player> batsmen = playingPlayers(battingTeam);
		View v = getLayoutInflater().inflate(R.layout.ballbyball_startinnings_dialog, null);
		final Spinner batsman1Spinner = (Spinner) v.findViewById(R.id.ballbyball_startinnings_batsman1_spinner);
		final Spinner batsman2Spinner = (Spinner) v.findViewById(R.id.ballbyball_startinnings_batsman2_spinner);
		final Spinner bowlerSpinner = (Spinner) v.findViewById(R.id.ballbyball_startinnings_bowler_spinner);
		batsman1Spinner.setAdapter(new ArrayAdapter<Player>(this, R.layout.spinner_item,
				R.id.spinner_item_LatoTextView, batsmen));
		batsman2Spinner.setAdapter(new ArrayAdapter<Player>(this, R.layout.spinner_item,
				R.id.spinner_item_LatoTextView, batsmen));
		// The second opener starts on the second player, so the default pair differs.
		batsman2Spinner.setSelection(1);
		bowlerSpinner.setAdapter(new ArrayAdapter<Player>(this, R.layout.spinner_item,
				R.id.spinner_item_LatoTextView, playingPlayers(currentMatch.getBowlingTeam(innings))));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(getString(R.string.ballbyball_startInnings_formatted_title),
				battingTeam.getTeamName()));
		builder.setView(v);
		// Not cancelable, so scoring cannot go on without openers.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Openers are compared by reference; picking the same player twice shows the toast
				// and opens the dialog again instead of starting the innings.
				if (batsman1Spinner.getSelectedItem() == batsman2Spinner.getSelectedItem()) {
					Toast.makeText(BallByBall.this, R.string.ballbyball_toast_sameOpeners,
							Toast.LENGTH_SHORT).show();
					showStartInningsDialog();
					return;
				}
				mScoreKeeper.startNewInnings((Player) batsman1Spinner.getSelectedItem(),
						(Player) batsman2Spinner.getSelectedItem(), (Player) bowlerSpinner.getSelectedItem());
			}
		});
		showDialog(builder);
	}

	/**
	 * In a Test match the third innings is batted by the side that batted first, or again by the
	 * side that batted second when it follows on. The choice is stored with the match, and the
	 * sync sends it to the server.
	 */
	private void showThirdBattingTeamDialog() {
		final TestMatch match = (TestMatch) currentMatch;
		final Team[] teams = { match.getFirstInningsBattingTeam(), match.getSecondInningsBattingTeam() };
		// Item 0 names the first-innings side and item 1 the second-innings side with the
		// follow-on wording; the clicked index picks from teams.
		String[] names = { teams[0].getTeamName(),
				String.format(getString(R.string.ballbyball_formatted_followOn), teams[1].getTeamName()) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ballbyball_thirdInnings_title);
		builder.setCancelable(false);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				match.setRound2BattingTeamId(teams[which].getId());
				// Saved with the match before the openers dialog opens for innings 3.
				mParent.dataSource.updateTestMatchProgress(match);
				showStartInningsDialog();
			}
		});
		showDialog(builder);
	}

	private void showPlayerDialog(int titleResId, final List<Player> players, boolean cancelable,
			final PlayerChoice choice) {
		String[] names = new String[players.size()];
		// Names and players share indexes, so the clicked position picks the player.
		for (int i = 0; i < names.length; i++) {
			names[i] = players.get(i).getPlayerName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleResId);
		builder.setCancelable(cancelable);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Player player = players.get(which);
				// A new player is added to the batting side in the team editor. The list is shown
				// again, with the new player, when this tab comes back.
				if (player == NEW_PLAYER_ITEM) {
					Intent i = new Intent(BallByBall.this, ViewEditTeam.class);
					i.putExtra("team", currentMatch.getBattingTeam());
					i.putExtra("teamViewMode", ViewEditTeam.MODE_EDIT);
					startActivityForResult(i, Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM);
					return;
				}
				choice.onPlayerChosen(player);
			}
		});
		showDialog(builder);
	}

	private List<Player> batsmenToCome() {
		// Copied, so the removals and the New Player item never touch the ScoreKeeper's list;
		// remove matches by id through Player.equals.
		List<Player> players = new ArrayList<Player>(mScoreKeeper.remainingBatsmenList);
		players.remove(mScoreKeeper.batsman1);
		players.remove(mScoreKeeper.batsman2);
		players.add(NEW_PLAYER_ITEM);
		return players;
	}

	private void showNewBatsmanDialog() {
		showPlayerDialog(R.string.ballbyball_newBatsman_title, batsmenToCome(), false, new PlayerChoice() {
			@Override
			public void onPlayerChosen(Player player) {
				// The new batsman takes strike when the one out was on strike.
				boolean onStrike = mScoreKeeper.striker != mScoreKeeper.batsman1
						&& mScoreKeeper.striker != mScoreKeeper.batsman2;
				// If the ScoreKeeper's striker still refers to the dismissed player, who is in
				// neither slot, onStrike is true; when the non-striker is out, the striker is
				// still in a slot and onStrike is false.
				mScoreKeeper.setNewBatsmanAndStrike(player, onStrike);
			}
		});
	}

	private void showNewBowlerDialog() {
		List<Player> bowlers = new ArrayList<Player>(playingPlayers(currentMatch.getBowlingTeam()));
		// The last over's bowler is left out, so he cannot be picked for the next over here.
		bowlers.remove(mScoreKeeper.bowler);
		showPlayerDialog(R.string.ballbyball_newBowler_title, bowlers, false, new PlayerChoice() {
			@Override
			public void onPlayerChosen(Player player) {
				// the batsmen change ends with the new over
				mScoreKeeper.setNewBowlerAndStriker(player, true);
			}
		});
	}

	private void showChangeBatsmanDialog(final int which, Player batsman) {
		// No change is offered for an empty slot; the new batsman dialog fills it.
		if (batsman == null) {
			return;
		}
		showPlayerDialog(R.string.ballbyball_changeBatsman_title, batsmenToCome(), true, new PlayerChoice() {
			@Override
			public void onPlayerChosen(Player player) {
				mScoreKeeper.updateBatsmanChange(which, player);
			}
		});
	}

	private void showChangeBowlerDialog() {
		if (mScoreKeeper.bowler == null) {
			return;
		}
		List<Player> bowlers = new ArrayList<Player>(playingPlayers(currentMatch.getBowlingTeam()));
		// The current bowler is left out of the list for a mid-over change.
		bowlers.remove(mScoreKeeper.bowler);
		showPlayerDialog(R.string.ballbyball_changeBowler_title, bowlers, true, new PlayerChoice() {
			@Override
			public void onPlayerChosen(Player player) {
				mScoreKeeper.changeBowler(player);
			}
		});
	}

	/**
	 * Cancel leaves the innings open, so the last ball can still be undone; the innings can then
	 * be ended from the match menu.
	 */
	private void showEndInningsPrompt(final InningsCompleteReason reason, boolean matchComplete) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Dialog_Title_HeadsUp);
		builder.setMessage(matchComplete ? R.string.ballbyball_dialogMessage_MatchComplete
				: R.string.ballbyball_dialogMessage_InningsComplete);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result for the ended innings is worked out from the match and the reason
				// before endInnings gets it.
				mScoreKeeper.endInnings(reason, Utils.getMatchResultForEndInnings(currentMatch, reason));
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shows again what the match still waits for, such as the next batsman.
				showPendingDialogs();
			}
		});
		showDialog(builder);
	}

	private void showMatchOverDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.BallbyBall_dialogMessage_MatchOver);
		builder.setMessage(Utils.getOneLineSummary(currentMatch, this, true));
		// Not cancelable; its one button moves the host to the summary tab.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.BallbyBall_dialogButton_InningsCompleted_viewSummary,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mParent.switchToTab(Constants.TAB_SUMMARY);
					}
				});
		showDialog(builder);
	}

	/**
	 * The out dialog: how out, which batsman (only run outs and retirements can fall at the
	 * runner's end) and the fielders the dismissal needs. OK sets the out on the ScoreKeeper;
	 * cancelling unchecks the out box.
	 */
	public static void showOutSelectionDialog(final Activity activity, final Match match,
			final ScoreKeeper scoreKeeper, final EditText editText,
			final CompoundButton outCheckBox, final boolean saveNow) {
		View v = activity.getLayoutInflater().inflate(R.layout.ballbyball_out_dialog, null);
		final WheelView outHowWheel = (WheelView) v.findViewById(R.id.ballbyball_outdialog_outhow_wheel);
		final RadioButton strikerRadio = (RadioButton) v.findViewById(R.id.ballbyball_outdialog_striker_radio);
		final RadioButton runnerRadio = (RadioButton) v.findViewById(R.id.ballbyball_outdialog_runner_radio);
		final View fielderContainer = v.findViewById(R.id.ballbyball_outdialog_fielder_container);
		final View fielder2Container = v.findViewById(R.id.ballbyball_outdialog_fielder2_container);
		final WheelView fielderWheel = (WheelView) v.findViewById(R.id.ballbyball_outdialog_fielder_wheel);
		final WheelView fielder2Wheel = (WheelView) v.findViewById(R.id.ballbyball_outdialog_fielder2_wheel);
		// Fielders come from the bowling team's getPlayersList, not from the playing players used
		// elsewhere; both fielder picks index into this list.
		final List<Player> fielders = match.getBowlingTeam().getPlayersList();

		outHowWheel.setViewAdapter(new OutTypeAdapter(activity));
		outHowWheel.setVisibleItems(3);
		fielderWheel.setVisibleItems(3);
		fielder2Wheel.setVisibleItems(3);
		// Striker and runner must both be set before this dialog opens.
		strikerRadio.setText(scoreKeeper.striker.getPlayerName());
		runnerRadio.setText(scoreKeeper.runner.getPlayerName());
		// the second fielder is optional: item 0 is "None"
		String[] fielder2Names = new String[fielders.size() + 1];
		fielder2Names[0] = NONE_PLAYER_ITEM.getPlayerName();
		for (int i = 0; i < fielders.size(); i++) {
			fielder2Names[i + 1] = fielders.get(i).getPlayerName();
		}
		// Because of the leading None, fielder2 wheel item 3 maps to fielders.get(2), and item 0
		// to no second fielder.
		fielder2Wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, fielder2Names));

		OnWheelScrollListener outHowChanged = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Sets the dialog up for the chosen out type: the fielder list, which fielder rows
				// show, and whether the runner can be the one out.
				OutHow outHow = OutTypeAdapter.outTypes.get(outHowWheel.getCurrentItem());
				Utils.updatePlayerWheelView(activity, match, fielderWheel, outHow.getInt());
				fielderContainer.setVisibility(outHow.requiresSupporterPlayer() ? View.VISIBLE : View.GONE);
				fielder2Container.setVisibility(outHow.canHaveOutSupporter2() ? View.VISIBLE : View.GONE);
				boolean strikerOnly = OutHow.getStrikerFixedOutHows().contains(outHow);
				runnerRadio.setEnabled(!strikerOnly);
				if (strikerOnly) {
					strikerRadio.setChecked(true);
				}
			}
		};
		outHowWheel.addScrollingListener(outHowChanged);
		// Run once by hand, so the dialog opens set up for the wheel's starting out type.
		outHowChanged.onScrollingFinished(outHowWheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.ballbyball_outDialog_title);
		builder.setView(v);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OutHow outHow = OutTypeAdapter.outTypes.get(outHowWheel.getCurrentItem());
				// A runner pick is ignored for striker-only out types, even if that radio was left
				// checked.
				Player outBatsman = runnerRadio.isChecked()
						&& !OutHow.getStrikerFixedOutHows().contains(outHow) ? scoreKeeper.runner
						: scoreKeeper.striker;
				// The first fielder is read only when the out type needs one.
				Player supporter = outHow.requiresSupporterPlayer() ? fielders.get(fielderWheel
						.getCurrentItem()) : null;
				Player supporter2 = outHow.canHaveOutSupporter2() && fielder2Wheel.getCurrentItem() > 0 ? fielders
						.get(fielder2Wheel.getCurrentItem() - 1) : null;
				scoreKeeper.setOutBatsman(outBatsman, outHow, supporter, supporter2, saveNow);
				editText.setText(scoreKeeper.toString());
				// a refused out leaves the box unchecked
				if (!scoreKeeper.hasWicketRaw()) {
					outCheckBox.setChecked(false);
				}
			}
		});
		// The cancel button and a back press or outside tap both uncheck the box, so a dismissed
		// dialog leaves it unchecked.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				outCheckBox.setChecked(false);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				outCheckBox.setChecked(false);
			}
		});
		builder.show();
	}

	/**
	 * Uncheck OUT checkbox, if it is checked
	 */
	@Override
	public void uncheckOut() {
		// Checks first, so the box's listener, which clears the out on the ScoreKeeper, runs only
		// on a real change.
		if (mOutCheckBox.isChecked()) {
			mOutCheckBox.setChecked(false);
		}
	}

	@Override
	public void onError(int errorCode) {
		// The code is passed on with no format argument; the formatted variant below supplies one.
		Utils.showInvalidBallEntryAlertDialog(this, errorCode, null);
	}

	@Override
	public void onErrorFormatted(int errorCode, String formatArg) {
		Utils.showInvalidBallEntryAlertDialog(this, errorCode, formatArg);
	}

	@Override
	public void onUndoCrossOverBoundary() {
		// the restoration that ends the undo refills the over from the stored balls
	}
}
