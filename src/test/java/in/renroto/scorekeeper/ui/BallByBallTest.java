/*
 * Robolectric tests that score matches in BallByBall hosted by OngoingMatchTabs. They click
 * run-calculator buttons, answer the dialogs that follow, then check the status bar, the stats
 * views, the ScoreKeeper state and the rows stored through RenrotoDataSource. Each test adds two
 * three-player teams and a two-over match, then calls start. Every click or dialog answer is
 * followed by settle, so the store threads finish and what they post runs before the next step.
 * Helpers act on the latest AlertDialog, so each one must follow the step that opened the dialog
 * it expects.
 */
package in.renroto.scorekeeper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.OutTypeAdapter;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.ui.views.BatsmanStatsView;
import in.renroto.scorekeeper.ui.views.BowlerCurrentOverView;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;
import kankan.wheel.widget.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scoring in the ball-by-ball tab of a match started as TossScreen starts it. */
@RunWith(RobolectricTestRunner.class)
public class BallByBallTest {

	/**
	 * Built on the Robolectric application, the same context the activities are started on; it
	 * adds the matches and reads back the stored results.
	 */
	private final RenrotoDataSource ds = new RenrotoDataSource(RuntimeEnvironment.getApplication());
	private ActivityController<OngoingMatchTabs> hostController;
	private ActivityController<BallByBall> tabController;
	private OngoingMatchTabs host;
	private BallByBall tab;

	/**
	 * Adds a team of players P1 to P3 and returns it as read back by the id addTeam gives, so its
	 * players carry stored ids that later assertions compare.
	 */
	private Team team(String name) {
		Team t = new Team.Builder().setTeamName(name).build();
		for (int i = 1; i <= 3; i++) t.addPlayer(new Player(name, "P" + i));
		return ds.getTeamWithId(ds.addTeam(t));
	}

	/** Lions (team A) win the toss and bat; three players a side, so two wickets end an innings. */
	private long addMatch(int matchType) {
		Team lions = team("Lions"), tigers = team("Tigers");
		// Type 0 builds a limited-overs Match; any other type builds a TestMatch whose first round
		// is batted by Lions.
		Match.Builder b = matchType == 0 ? new Match.Builder() : new TestMatch.Builder().setRound1BattingTeamId(lions.getId());
		Match m = b.setTeamA(lions).setTeamB(tigers).setGroundName("Oval").setNoOfOvers(2)
				.setStartTime(1700000000000L).setMatchStatus(MatchStatus.MATCHSTATUS_UNPLAYED)
				.setTossWin(Match.TOSSWIN_TEAM_A).setTossWinTeamChoseTo(Match.CHOSETO_BAT).build();
		return matchType == 0 ? ds.addMatch(m) : ds.addTestMatch((TestMatch) m, 0);
	}

	/** OngoingMatchTabs as TossScreen starts it, with BallByBall as its first tab. */
	private void start(long matchId, int matchType) throws Exception {
		// setup() takes the host through create, start and resume with the matchId and matchType
		// extras.
		hostController = Robolectric.buildActivity(OngoingMatchTabs.class, new Intent(RuntimeEnvironment.getApplication(),
				OngoingMatchTabs.class).putExtra("matchId", matchId).putExtra("matchType", matchType)).setup();
		host = hostController.get();
		// The tab is built apart from the host and given it as parent before setup, so that during
		// its own setup it finds the host as a tab inside OngoingMatchTabs would.
		tabController = Robolectric.buildActivity(BallByBall.class, new Intent(host, BallByBall.class));
		shadowOf(tabController.get()).setParent(host);
		tab = tabController.setup().get();
		settle();
	}

	/** Runs the main looper until the ScoreKeeper's store threads are done. */
	private static void settle() throws Exception {
		// This gives up after 500 rounds of 10 ms, about five seconds, and returns without failing
		// if threads are still running.
		for (int i = 0; i < 500; i++) {
			boolean busy = false;
			// Any live thread whose class name starts with ScoreKeeper$, a nested or anonymous
			// class of ScoreKeeper, counts as busy.
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= t.isAlive() && t.getClass().getName().startsWith("in.renroto.scorekeeper.ScoreKeeper$");
			// idled after the check, so what a finished thread posted is handled too
			shadowOf(Looper.getMainLooper()).idle();
			if (!busy) return;
			Thread.sleep(10);
		}
	}

	private void click(int id) throws Exception {
		tab.findViewById(id).performClick();
		settle();
	}

	/**
	 * One delivery: the given buttons, then OK submits it.
	 */
	private void ball(int... ids) throws Exception {
		for (int id : ids) click(id);
		click(R.id.runcalc_ok_button);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok() throws Exception {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static void pick(int item) throws Exception {
		shadowOf(dialog()).clickOnItem(item);
		settle();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Drags a wheel in the open dialog down its list, one item at a time. */
	private static void spin(int wheelId, int items) {
		WheelView wheel = (WheelView) dialog().findViewById(wheelId);
		for (int i = 0; i < items; i++) {
			// Each DOWN at y 300 and UP at y 100 is one 200-pixel drag, which the test counts as
			// one item.
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
		}
	}

	/** Checks the out box and takes the dialog's first dismissal, bowled. */
	private void out() throws Exception {
		click(R.id.runcalc_out_checkbox);
		ok();
	}

	private void openers(String battingTeam) throws Exception {
		// Checks whose innings the dialog opens and accepts its preset openers and bowler.
		assertEquals(battingTeam + " bat: openers and bowler", shadowOf(dialog()).getTitle().toString());
		ok();
	}

	/**
	 * The status bar is in the host's layout, not the tab's.
	 */
	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	@Test
	public void limitedOversMatchScoredToItsResult() throws Exception {
		long id = addMatch(0);
		start(id, 0);
		openers("Lions");
		ball(R.id.runcalc_1_button);
		ball(R.id.runcalc_4_button);
		// a no ball with two runs through the extras wheels
		click(R.id.runcalc_extras_button);
		((WheelView) dialog().findViewById(R.id.extrasdialog_balltype_wheel)).setCurrentItem(1);
		((WheelView) dialog().findViewById(R.id.extrasdialog_runs_wheel)).setCurrentItem(2);
		ok();
		// The runs wheel at item 2 is entered as two singles after the no ball.
		assertEquals("no+1+1", ((EditText) tab.findViewById(R.id.runcalc_score_editText)).getText().toString());
		click(R.id.runcalc_ok_button);
		ball(R.id.runcalc_wideball_button);
		// 1 + 4 + the no ball's 3 + the wide's 1 = 9.
		assertEquals("9", text(R.id.ongoingmatchTabs_statusBar_currTeamScore_TotalRuns));
		BatsmanStatsView second = (BatsmanStatsView) tab.findViewById(R.id.ballbyball_batsman2_statsview);
		// P2 took the single's strike: the 4 plus the no ball's 2 runs make 6 in two balls. The
		// wide is not a ball faced.
		assertEquals(6, second.getRuns());
		assertEquals(2, second.getBalls());
		assertEquals(1, second.getFours());

		// Lions P2 is bowled; Lions P3 comes in from the new batsman list, which ends with New Player
		out();
		click(R.id.runcalc_ok_button);
		// Lions P3 is the only batsman left, so the list holds them and New Player.
		assertEquals(2, dialog().getListView().getCount());
		assertEquals("New Player", dialog().getListView().getItemAtPosition(1).toString());
		pick(1);
		assertEquals(ViewEditTeam.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// back from the team editor, the tab reloads and asks again
		tabController.pause();
		hostController.pause().resume();
		tabController.resume();
		settle();
		pick(0);
		assertEquals("Lions P3", host.mScoreKeeper.striker.getPlayerName());
		ball(R.id.runcalc_0_button);
		ball(R.id.runcalc_0_button);
		// Legal balls so far are 1, 4, the wicket, 0, 0 and 2. That is six, so the over ends. The
		// 2 keeps P3 on strike, and the change of ends gives P1 the strike.
		ball(R.id.runcalc_2_button);
		// the over is complete: the bowler of the next over is chosen from the others
		assertEquals(2, dialog().getListView().getCount());
		pick(1);
		assertEquals("Tigers P3", host.mScoreKeeper.bowler.getPlayerName());
		assertEquals("Lions P1", host.mScoreKeeper.striker.getPlayerName());
		assertEquals("1", text(R.id.ongoingmatchTabs_statusBar_currTeamScore_curOver));

		// the last wicket ends the innings after the prompt
		out();
		click(R.id.runcalc_ok_button);
		assertEquals(tab.getString(R.string.ballbyball_dialogMessage_InningsComplete), message());
		ok();
		openers("Tigers");
		ball(R.id.runcalc_6_button);
		ball(R.id.runcalc_6_button);
		assertEquals(tab.getString(R.string.BallbyBall_dialogMessage_MatchOver), shadowOf(dialog()).getTitle().toString());
		// Robolectric's TabHost keeps its tabs apart from the widget, which on a phone holds one
		// indicator per tab
		for (int i = 0; i < 3; i++) host.getTabWidget().addView(new android.view.View(host));
		ok();
		assertEquals(2, host.getTabHost().getCurrentTab());

		Match stored = ds.getMatchWithId(id);
		assertEquals(MatchStatus.MATCHSTATUS_OVER, stored.getMatchStatus());
		assertEquals(MatchResult.MATCHRESULT_TEAM_B_WIN, stored.getMatchResult());
		// Lions finish on 9 + 0 + 0 + 2 = 11 for 2. Tigers pass it with two sixes, 12, so team B
		// wins.
		assertEquals(11, stored.getFirstInningsScore());
		assertEquals(2, stored.getFirstInningsWickets());
		assertEquals(12, stored.getSecondInningsScore());
	}

	@Test
	public void testMatchThroughAFollowOn() throws Exception {
		long id = addMatch(1);
		start(id, 1);
		// Coming back from match settings reloads the test match itself.
		host.onActivityResult(Constants.REQUESTCODE_ACTIVITY_MATCH_SETTINGS, Activity.RESULT_OK, new Intent());
		assertEquals(id, host.getCurrentMatch().getId());
		openers("Lions");
		ball(R.id.runcalc_4_button);
		// the non-striker is run out by the second fielder in the list
		click(R.id.runcalc_out_checkbox);
		// Spinning by RUNOUT's index in outTypes moves the out-type wheel from the first type to
		// run out.
		spin(R.id.ballbyball_outdialog_outhow_wheel, OutTypeAdapter.outTypes.indexOf(OutHow.RUNOUT));
		// The runner radio puts the out on the non-striker, P2.
		dialog().findViewById(R.id.ballbyball_outdialog_runner_radio).performClick();
		spin(R.id.ballbyball_outdialog_fielder_wheel, 1);
		ok();
		// In each innings a bowled leaves one batsman, picked from the list. A second bowled then
		// ends it, and the innings-complete prompt is accepted. Innings 1 starts by submitting the
		// run-out ball already entered, so it has no bowled before the pick.
		for (int innings = 1; innings <= 3; innings++) {
			if (innings > 1) out();
			click(R.id.runcalc_ok_button);
			pick(0);
			out();
			click(R.id.runcalc_ok_button);
			ok();
			if (innings == 1) openers("Tigers");
			if (innings == 2) {
				// After the second innings the next-batting choice lists Tigers batting again as
				// its second item; picking it enforces the follow-on.
				assertEquals("Tigers (follow-on)", dialog().getListView().getItemAtPosition(1).toString());
				pick(1);
				openers("Tigers");
			}
		}
		assertEquals(tab.getString(R.string.BallbyBall_dialogMessage_MatchOver), shadowOf(dialog()).getTitle().toString());
		TestMatch stored = ds.getTestMatchWithId(id);
		assertEquals(MatchStatus.MATCHSTATUS_OVER, stored.getMatchStatus());
		// Lions' 4 beats Tigers' 0 over two innings, so team A wins without batting again.
		assertEquals(MatchResult.MATCHRESULT_TEAM_A_WIN, stored.getMatchResult());
		assertEquals(stored.getTeamB().getId(), stored.getRound2BattingTeamId());
		assertEquals(4, stored.getFirstInningsScore());
		assertEquals(2, stored.getThirdInningsWickets());
		// Reads the record of team A's second player, P2, who was run out.
		Player runOut = ds.getBatsmanInfoForMatch(1, id, 1, stored.getTeamA().getPlayersList().get(1).getId());
		assertEquals(OutHow.RUNOUT, runOut.getOutHow());
		// One step of the fielder wheel picks team B's second player.
		assertEquals(stored.getTeamB().getPlayersList().get(1).getId(), runOut.getOutSupporterId());
	}

	@Test
	public void impossibleBallsAreRefused() throws Exception {
		start(addMatch(0), 0);
		openers("Lions");
		// Each row is an impossible pair of buttons, and the same index in errors is the message
		// it must raise.
		int[][] balls = { { R.id.runcalc_lebbye_button, R.id.runcalc_bye_button },
				{ R.id.runcalc_6_button, R.id.runcalc_4_button },
				{ R.id.runcalc_wideball_button, R.id.runcalc_bye_button } };
		int[] errors = { R.string.BallbyBall_dialogMessage_legbye_cannot_have_bye,
				R.string.BallbyBall_dialogMessage_CannotHaveMoreThanOneBoundaryInaBall,
				R.string.BallbyBall_dialogMessage_Wide_ball_and_legbyeOrBye_not_possible };
		for (int i = 0; i < balls.length; i++) {
			for (int id : balls[i]) click(id);
			assertEquals(tab.getString(R.string.BallbyBall_dialogTitle_invalid), shadowOf(dialog()).getTitle().toString());
			assertEquals(tab.getString(errors[i]), message());
			// A long click on backspace clears the entry, so the next pair starts empty.
			tab.findViewById(R.id.runcalc_backspace_button).performLongClick();
		}
		// runs and then a bowled: the out is refused and the box unchecked
		click(R.id.runcalc_2_button);
		out();
		assertEquals(String.format(tab.getString(R.string.BallbyBall_dialogMessage_CannotHaveRunsInCatchBowledLbwStumped), "Bowled"), message());
		assertFalse(((CheckBox) tab.findViewById(R.id.runcalc_out_checkbox)).isChecked());
		assertEquals("2", ((EditText) tab.findViewById(R.id.runcalc_score_editText)).getText().toString());
	}

	@Test
	public void undoTakesBackTheLastBall() throws Exception {
		long id = addMatch(0);
		start(id, 0);
		openers("Lions");
		// The per-match preference file gets the wagon wheel turned on, so a scoring ball opens
		// the wagonWheel fragment.
		RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getPreferenceFileName(0, id), 0).edit()
				.putString("wagonWheelState", tab.getString(R.string.matchsettings_dialog_enabled_lable)).commit();
		ball(R.id.runcalc_4_button);
		assertNotNull(tab.getSupportFragmentManager().findFragmentByTag("wagonWheel"));
		ball(R.id.runcalc_1_button);
		assertEquals("5", text(R.id.ongoingmatchTabs_statusBar_currTeamScore_TotalRuns));
		assertEquals("Lions P2", host.mScoreKeeper.striker.getPlayerName());

		// Undo removes the single. The total goes back to 4, the stored first innings too, and
		// strike returns to P1.
		click(R.id.runcalc_undo_button);
		assertEquals("4", text(R.id.ongoingmatchTabs_statusBar_currTeamScore_TotalRuns));
		assertEquals(4, ds.getMatchWithId(id).getFirstInningsScore());
		assertEquals("Lions P1", host.mScoreKeeper.striker.getPlayerName());
		assertEquals(4, ((BatsmanStatsView) tab.findViewById(R.id.ballbyball_batsman1_statsview)).getRuns());
		// The bowler's current over keeps only the 4.
		assertEquals("(4);", ((BowlerCurrentOverView) tab.findViewById(R.id.ballbyball_bowler_view)).getflattenedBallsForPrefs());

		// opened again, the match goes on from the ScoreKeeper state kept in its preferences
		start(id, 0);
		assertEquals("Lions P1", host.mScoreKeeper.striker.getPlayerName());
		assertEquals(4, ((BatsmanStatsView) tab.findViewById(R.id.ballbyball_batsman1_statsview)).getRuns());
		assertEquals("(4);", ((BowlerCurrentOverView) tab.findViewById(R.id.ballbyball_bowler_view)).getflattenedBallsForPrefs());
		ball(R.id.runcalc_2_button);
		assertEquals(6, ds.getMatchWithId(id).getFirstInningsScore());
	}
}
