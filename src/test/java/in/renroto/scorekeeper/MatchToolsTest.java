/*
 * Drives the in-match tools of a scored match end to end under Robolectric. Each test builds a
 * match through ScoredMatch and bowls balls. It then opens a tool activity from the tabs or the
 * menu and checks both the tool's displayed text and the match's stored totals. An activity
 * started for a result is built from the captured intent and clicked through. Its result code is
 * then handed back with receiveResult, so the caller's handler runs only after the tool has
 * finished. Checks on views that update after main-looper work poll with await, and the private
 * helpers turn list rows and chart series into strings for comparison.
 */
package in.renroto.scorekeeper;

import static in.renroto.scorekeeper.ScoredMatch.await;
import static in.renroto.scorekeeper.ScoredMatch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.Window;
import android.widget.ListView;
import android.os.Looper;
import in.renroto.scorekeeper.ui.AddEditDLInterruptionsActivity;
import in.renroto.scorekeeper.ui.DLViewFragmentActivity;
import in.renroto.scorekeeper.ui.EditBallActivity;
import in.renroto.scorekeeper.ui.TossScreen;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.ui.FBSharePager;
import in.renroto.scorekeeper.service.PostPicFBIntentService;
import android.Manifest;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.io.OutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import android.os.Environment;
import in.renroto.scorekeeper.utils.Constants;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import java.net.HttpURLConnection;
import java.net.URL;
import android.app.Activity;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import in.renroto.scorekeeper.ui.views.WagonWheelView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import in.renroto.scorekeeper.ui.AddExistingPlayerToTeam;
import in.renroto.scorekeeper.ui.MatchOfficialsSettingsActivity;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.ui.MatchRulesSettingsActivity;
import in.renroto.scorekeeper.ui.MatchSettingsActivity;
import android.view.View;
import android.view.ViewGroup;
import kankan.wheel.widget.WheelView;
import in.renroto.scorekeeper.ui.OverByOverFragmentActivity;
import in.renroto.scorekeeper.ui.SummaryFragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The match tools of OngoingMatchTabs on a match scored through its ScoreKeeper. */
@RunWith(RobolectricTestRunner.class)
public class MatchToolsTest {

	/** J15: the over shows its balls; a ball edited to a six recomputes the totals; a reset drops the balls after one; removing a wicket rewinds the match to that ball. */
	@Test
	public void overByOverEditAndResetBall() throws Exception {
		// Runs 1, 4 and 2 make the 7 that the over-by-over tab must show; the activity is the one
		// at tab index 1.
		final ScoredMatch m = new ScoredMatch(2).start().ball("1").ball("4").ball("2");
		final OverByOverFragmentActivity obo = m.tab(1, OverByOverFragmentActivity.class);
		// await retries the check instead of asserting once, so the test passes as soon as the
		// label reaches 7 after pending work runs.
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("7"));
		// Cells are joined with " | ": the three ball labels, then the bowler's row with his three
		// balls.
		assertTrue(ScoredMatch.texts(obo.findViewById(R.id.overbyoverInnings_table)).contains("0.1 | 0.2 | 0.3 | T1 Tigers | 1 | 4 | 2 |"));

		// ballCell finds the cell showing "4"; clicking it makes the tabs activity start the ball
		// editor for a result, which the next line captures.
		ScoredMatch.ballCell(obo.getWindow().getDecorView(), "4").performClick();
		Intent edit = shadowOf(m.tabs).getNextStartedActivityForResult().intent;
		// The editor is built from that captured intent, so it loads the clicked ball and shows
		// its runs in brackets.
		EditBallActivity editor = Robolectric.buildActivity(EditBallActivity.class, edit).setup().get();
		assertEquals("(4)", text(editor, R.id.runcalc_score_editText));
		// Backspace removes the existing 4 so that pressing 6 leaves a six as the entry.
		editor.findViewById(R.id.runcalc_backspace_button).performClick();
		editor.findViewById(R.id.runcalc_6_button).performClick();
		editor.findViewById(R.id.runcalc_ok_button).performClick();
		// OK must finish the editor, otherwise there is no result to hand back.
		assertTrue(editor.isFinishing());
		// Handing the editor's result code to the tabs activity is what makes it recompute: 1 + 6
		// + 2 = 9.
		shadowOf(m.tabs).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("9"));
		// The stored match holds the new first-innings total as well as the label.
		assertEquals(9, m.match.getFirstInningsScore());

		// A long click on the edited six opens its context menu, and the reset item is then chosen
		// directly through onMenuItemSelected.
		ScoredMatch.ballCell(obo.getWindow().getDecorView(), "6").performLongClick();
		obo.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.overbyover_contextmenu_resetMatch));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Resetting at the six keeps the balls up to and including it, so the total is 1 + 6 = 7
		// once the dialog is confirmed.
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("7"));
		assertEquals(7, m.match.getFirstInningsScore());
		// overBallCount is read from the keeper itself, so the reset must rewind the live scoring
		// state as well as the stored total.
		assertEquals(2, m.keeper.overBallCount);

		// Taking the wicket off a ball rewinds the match to that ball (ResetMatchTask) and saves it as a dot.
		m.bowled(m.batting(2)).ball("2");
		// The wicket ball adds nothing and the 2 that follows brings 7 up to 9.
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("9"));
		// "0 W" is the cell text of a dot ball that took a wicket.
		ScoredMatch.ballCell(obo.getWindow().getDecorView(), "0 W").performClick();
		edit = shadowOf(m.tabs).getNextStartedActivityForResult().intent;
		editor = Robolectric.buildActivity(EditBallActivity.class, edit).setup().get();
		assertEquals("(0 W)", text(editor, R.id.runcalc_score_editText));
		((android.widget.CheckBox) editor.findViewById(R.id.runcalc_out_checkbox)).setChecked(false);
		// With the out box cleared, 0 is entered so the ball is saved as a plain dot.
		editor.findViewById(R.id.runcalc_0_button).performClick();
		editor.findViewById(R.id.runcalc_ok_button).performClick();
		// Taking a wicket off asks for confirmation; click idles the main looper so the confirmed
		// work runs.
		click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The lambda needs an effectively final copy because editor is reassigned in this test.
		final EditBallActivity edited = editor;
		// Because the rewind runs as a task, finishing is awaited rather than checked once.
		await(() -> edited.isFinishing());
		shadowOf(m.tabs).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		// The rewind drops the 2 bowled after the wicket ball, so the total goes back to 1 + 6 + 0
		// = 7.
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("7"));
		// The third ball of the over now reads 0, and the batsmen's rows follow; the trailing " |
		// " comes from texts joining every cell.
		assertTrue(ScoredMatch.texts(obo.findViewById(R.id.overbyoverInnings_table)).endsWith("0.3 | T1 Tigers | 1 | 6 | 0 | L1 Lions | 1 | - | - | L2 Lions | - | 6 | 0 | "));
		assertEquals(0, m.match.getFirstInningsWickets());
		// Three complete balls remain: the 1, the six and the dot.
		assertEquals(3, m.match.getFirstInningsCompleteBalls());

		// An innings tab whose view is gone takes no updates until it is shown again.
		android.support.v4.app.Fragment first = obo.getSupportFragmentManager().findFragmentByTag("Tab1");
		// This inner tab host switches between the innings views; selecting tab 1 takes the first
		// view away.
		FragmentTabHost innings = (FragmentTabHost) obo.findViewById(R.id.overbyovertabs_tabhost);
		innings.setCurrentTab(1);
		// Idling lets the first fragment's view be torn down before the listener list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A fragment without a view must no longer be among the keeper's update listeners.
		assertFalse(m.keeper.mUpdateListeners.contains(first));
		innings.setCurrentTab(0);
		// Back on tab 0 the fragment registers again, and one more run reaches it as 7 + 1 = 8.
		m.ball("1");
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("8"));
		assertTrue(m.keeper.mUpdateListeners.contains(first));
	}

	/** J16: a ball's shot direction and commentary, entered from the ball's editor, are saved with the ball and shown again. */
	@Test
	public void wagonWheelAndCommentaryOfABall() throws Exception {
		// 1 + 4 makes 5, shown before the editor is opened on the boundary.
		ScoredMatch m = new ScoredMatch(2).start().ball("1").ball("4");
		final OverByOverFragmentActivity obo = m.tab(1, OverByOverFragmentActivity.class);
		await(() -> text(obo, R.id.overbyoverinnings_runs).equals("5"));
		ScoredMatch.ballCell(obo.getWindow().getDecorView(), "4").performClick();
		Intent edit = shadowOf(m.tabs).getNextStartedActivityForResult().intent;

		// wagonWheel builds the editor, opens its wheel dialog and lays it out at a fixed size.
		View wheel = wagonWheel(edit);
		// The view is drawn once before it is touched, matching the on-screen order of drawing
		// before input.
		wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
		// The touch lands 20 pixels right of centre at centre height, which is why the saved X is
		// checked to be positive and the saved Y to be near 0.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2 + 20, wheel.getHeight() / 2, 0));
		View dialog = wheel.getRootView();
		// The default commentary is built from the ball: over 0.2, bowler, batsman and runs.
		dialog.findViewById(R.id.wagon_wheel_enter_default_commentary).performClick();
		assertEquals("0.2 T1 Tigers to L2 Lions, 4 runs. ", text(dialog, R.id.wagon_wheel_commentary_edittext));
		float x = ((WagonWheelView) wheel).getSaveX();
		assertTrue(x > 0);
		// OK saves the direction and the commentary with the ball.
		dialog.findViewById(R.id.wagon_wheel_ok).performClick();

		// A fresh editor built from the same intent must reload the saved values, which shows they
		// were stored with the ball and not only held by the first dialog.
		WagonWheelView again = wagonWheel(edit);
		assertEquals("0.2 T1 Tigers to L2 Lions, 4 runs. ", text(again.getRootView(), R.id.wagon_wheel_commentary_edittext));
		assertEquals(x, again.getSaveX(), 0.0001f);
		// Y is compared with 0 within a tolerance because the touch was made at centre height.
		assertEquals(0f, again.getSaveY(), 0.01f);

		// Restarting another match from its settings keeps this ball's commentary.
		ScoredMatch other = new ScoredMatch(2, "Eagles", "Hawks").start().ball("1");
		// A second match with other team names is restarted by returning a settings result that
		// carries restartMatch.
		other.menu(R.id.ongoingmatch_menuoptions_matchSettings_container);
		Intent settings = shadowOf(other.tabs).getNextStartedActivityForResult().intent;
		shadowOf(other.tabs).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("restartMatch", true));
		// After the other match restarts, this match's ball still has its commentary.
		assertEquals("0.2 T1 Tigers to L2 Lions, 4 runs. ", text(wagonWheel(edit).getRootView(), R.id.wagon_wheel_commentary_edittext));
	}

	/** Opens the ball's editor and its wagon wheel, laid out on the screen. */
	private static WagonWheelView wagonWheel(Intent edit) {
		// Each call builds a new editor, so the dialog shows only what is stored for the ball.
		EditBallActivity editor = Robolectric.buildActivity(EditBallActivity.class, edit).setup().get();
		editor.findViewById(R.id.runcalc_wagon_wheel_button).performClick();
		// The dialog fragment is committed on the main looper, and idling makes it findable by its
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment shown = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("fragmentDialog");
		View root = shown.getDialog().getWindow().getDecorView();
		// Measuring and laying out at 480 by 800 gives the wheel a real size; without this its
		// width and height would be 0.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return (WagonWheelView) root.findViewById(R.id.wagon_wheel);
	}

	/** J17: each innings' scorecard with partnerships, batting and bowling figures and extras. */
	@Test
	public void scorecardsOfBothInnings() throws Exception {
		ScoredMatch m = new ScoredMatch(1).start();
		// First innings: 1, a wide, 4, a wicket, 2, 0 and 1, which is 9 runs for one wicket.
		m.ball("1").ball("wd").ball("4").bowled(m.batting(2)).ball("2").ball("0").ball("1");
		// Second innings: 6 and 1, which is 7 runs in two balls, the partnership checked below.
		m.secondInnings().ball("6").ball("1");
		SummaryFragmentActivity summary = m.tab(2, SummaryFragmentActivity.class);
		// The card is read only once both the partnership row and the bowling header are present.
		await(() -> rows(summary).contains("Tigers and") && rows(summary).contains("Bowler"));
		assertTrue(rows(summary).contains("T1 Tigers and T2 Tigers, 7 in 2 balls (0.1 to 0.2)"));

		((FragmentTabHost) summary.findViewById(R.id.summarytabs_tabhost)).setCurrentTab(0);
		// Tab 0 holds the first innings; waiting for its partnership and bowler rows confirms that
		// the switch happened.
		await(() -> rows(summary).contains("L3 Lions and") && rows(summary).contains("T1 Tigers | 1.0"));
		// The second-innings fragment, now out of view, must have left the update listeners.
		assertFalse(m.keeper.mUpdateListeners.contains(summary.getSupportFragmentManager().findFragmentByTag("SummaryInningsFragment2")));
		String card = rows(summary);
		// The wide counts toward the first partnership's 6, while the three balls are the 1, the 4
		// and the wicket ball.
		assertTrue(card, card.contains("L1 Lions and L2 Lions, 6 in 3 balls (0.1 to 0.3)"));
		assertTrue(card, card.contains("L3 Lions and L1 Lions, 3 in 3 balls (0.4 to 1.0)"));
		assertTrue(card, card.contains("Lions | 1 (w=1, n=0, b=0, lb=0)"));
		// L2 Lions made 4 off 2 balls, so the strike rate is 4 / 2 x 100 = 200, bowled by T1
		// Tigers.
		assertTrue(card, card.contains("L2 Lions | 4 | 2 | 0 | 1 | 0 | 200 |  | (b T1 Tigers)"));
		assertTrue(card, card.contains("T1 Tigers | 1.0 | 0 | 1 | 9 | 9 |  | 1/0"));
		assertEquals("9", text(summary, R.id.scorebarsingleinnings_score1));

		// The chase passes 9: reopened, the finished match shows its result, then offers a Facebook post.
		m.ball("4");
		// After reopening, the summary is the activity at tab index 1.
		SummaryFragmentActivity done = m.reopen().tab(1, SummaryFragmentActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog result = null;
		// Among the shown dialogs, the last one that holds the one-line summary view is taken as
		// the result dialog.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (shown.findViewById(R.id.condensedsummarydialog_onelinesummary_textview) != null) result = (AlertDialog) shown;
		}
		// The Tigers lost no wicket, hence the win by 10 wickets, and 6 + 1 + 4 = 11 in three
		// balls.
		assertTrue(ScoredMatch.texts(result.getWindow().getDecorView()).contains("Tigers won by 10 wickets | Lions: 9/1 in 1.0 overs | Tigers: 11/0 in 0.3 overs"));
		// Accepting the result and then the follow-up prompt leads on to the share pager.
		click(result, AlertDialog.BUTTON_POSITIVE);
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(FBSharePager.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	/** J18: the run graphs of both innings, computed from the overs: running totals as lines, runs per over as bars. */
	@Test
	public void runGraphs() throws Exception {
		ScoredMatch m = new ScoredMatch(2).start().over("1", 1);
		// Six twos make the second over worth 12, so the running total goes from 6 to 18.
		for (int i = 0; i < 6; i++) m.ball("2");
		// The chase scores 4 + 1 = 5 in its first over.
		m.secondInnings().ball("4").ball("1");
		final SummaryFragmentActivity summary = m.tab(2, SummaryFragmentActivity.class);
		((FragmentTabHost) summary.findViewById(R.id.summarytabs_tabhost)).setCurrentTab(2);
		// Tab 2 holds the graphs, and the line chart plots the running total at the end of each
		// over.
		await(() -> series(summary, 0).contains("(2.0,18.0)") && series(summary, 1).contains("(1.0,5.0)"));
		assertEquals("Innings 1 (Lions) (1.0,6.0) (2.0,18.0)", series(summary, 0));
		assertEquals("Innings 2 (Tigers) (1.0,5.0)", series(summary, 1));

		((FragmentTabHost) summary.findViewById(R.id.graphsfragment_tabhost)).setCurrentTab(1);
		// Graph tab 1 shows bars, so the second point becomes 12, the runs of that over alone.
		await(() -> chart(summary.getWindow().getDecorView()).isBarChart());
		assertEquals("Innings 1 (Lions) (1.0,6.0) (2.0,12.0)", series(summary, 0));
	}

	/**
	 * Writes one series as its title followed by its (x,y) points; it returns empty when there is
	 * no chart yet or the index is out of range, so await keeps polling.
	 */
	private static String series(Activity activity, int index) {
		GraphicalView chart = chart(activity.getWindow().getDecorView());
		if (chart == null || chart.getDataset().getSeriesCount() <= index) return "";
		XYSeries series = chart.getDataset().getSeriesAt(index);
		StringBuilder points = new StringBuilder(series.getTitle());
		for (int i = 0; i < series.getItemCount(); i++) points.append(" (" + series.getX(i) + "," + series.getY(i) + ")");
		return points.toString();
	}

	/**
	 * Depth-first search for the first GraphicalView; the loop ends at once for a view that is not
	 * a ViewGroup.
	 */
	private static GraphicalView chart(View v) {
		if (v instanceof GraphicalView) return (GraphicalView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GraphicalView found = chart(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** J19: "View D/L" in the second innings: targets and par scores from the DL table, recomputed after an interruption. */
	@Test
	public void duckworthLewisTargetsParScoresAndInterruptions() throws Exception {
		ScoredMatch m = new ScoredMatch(2).start().over("1", 1);
		for (int i = 0; i < 6; i++) m.ball("2");
		// The chase is for 18 runs after one ball that scored 1.
		m.secondInnings().ball("1");
		// View D/L starts a plain activity, not one for a result.
		m.menu(R.id.ongoingmatch_menuoptions_viewDL_container);
		Intent dl = shadowOf(m.tabs).getNextStartedActivity();
		DLViewFragmentActivity view = Robolectric.buildActivity(DLViewFragmentActivity.class, dl).setup().get();
		// Laid out so that the tables and list rows can be read.
		ScoredMatch.layout(view);
		// 18 runs in 2 overs; the DL table gives 7.2% of resources for 2 overs and 3.6% for 1.
		String targets = ScoredMatch.texts(view.findViewById(R.id.dl_possibleTargetsFragment_table));
		// Only the start of the targets table is checked; later rows are not.
		assertTrue(targets, targets.startsWith("0 | 2 | 2 | 19 | 1 | 1 | 1 | 10 | 2 | 0 | 0 | 1 |"));
		ListView pars = (ListView) view.findViewById(R.id.dl_overparscores_listview);
		// The over-1 row holds ten pars, for 0 through 9 wickets down, and the over-2 row starts
		// with 18.
		assertTrue(rows(pars), rows(pars).contains("\n1 | 9 | 9 | 9 | 9 | 9 | 9 | 9 | 9 | 9 | 11 | \n2 | 18 |"));
		assertEquals("0 Interruptions set", text(view, R.id.dlchartspager_interruptions_status_tv));

		// The interruption editor is started for a result; its result code is handed back once an
		// interruption has been added.
		view.findViewById(R.id.dlchartspager_modifyInterruption_button).performClick();
		Intent edit = shadowOf(view).getNextStartedActivityForResult().intent;
		AddEditDLInterruptionsActivity editor = Robolectric.buildActivity(AddEditDLInterruptionsActivity.class, edit).setup().get();
		editor.findViewById(R.id.editdlinterruption_add_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The third text field gets 0.2 overs lost, and the other fields keep their defaults of
		// 0.0 overs and 0 down.
		ScoredMatch.fields(dialog.getWindow().getDecorView()).get(2).setText("0.2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the list refresh after the dialog closes.
		shadowOf(Looper.getMainLooper()).idle();
		ListView added = (ListView) editor.findViewById(R.id.editdlinterruption_interruptions_listview);
		assertEquals("At 0.0 overs, 0 down: 0.2 overs lost | ", ScoredMatch.texts(row(added, 0)));
		// Handing back the editor's result makes the D/L view reload the interruptions and
		// recompute the pars.
		shadowOf(view).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		assertEquals("1 Interruptions set", text(view, R.id.dlchartspager_interruptions_status_tv));
		// Two balls lost before the chase leave 1.4 overs (6.0% of resources); a stop after 1 over
		// with 9 wickets down takes the 1.9% of the last 0.4 overs: par 18 x 4.1 / 7.2 = 10.
		assertTrue(rows(pars), rows(pars).endsWith("\n1 | 9 | 9 | 9 | 9 | 9 | 9 | 9 | 9 | 9 | 10 | \n"));
	}

	/** J20: match settings (info, overs, sync, wagon wheel, overlay), a rule that makes a wide worth 2, an umpire picked from the players; the toss is locked once a ball is bowled, and a toss change restarts the match. */
	@Test
	public void matchSettingsRulesAndOfficials() throws Exception {
		TestServer.use(RuntimeEnvironment.getApplication());
		ScoredMatch m = new ScoredMatch(2).start();
		m.menu(R.id.ongoingmatch_menuoptions_matchSettings_container);
		Intent open = shadowOf(m.tabs).getNextStartedActivityForResult().intent;
		MatchSettingsActivity settings = Robolectric.buildActivity(MatchSettingsActivity.class, open).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.matchsettingsactivity_settings_list);

		// Rows come straight from the adapter; row 0 is the match info, which names the match
		// after both teams.
		row(rows, 0).performClick();
		assertEquals("Name: Lions vs. Tigers", ScoredMatch.text(latestDialog().getWindow().getDecorView(), R.id.matchinfo_name));

		row(rows, 1).performClick();
		AlertDialog dialog = latestDialog();
		((WheelView) dialog.findViewById(R.id.ongoingmatch_changeOverDialog_overcountWheel)).setCurrentItem(4);
		// Wheel item 4 gives 5 overs because the items start at one over.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ScoredMatch.texts(row(rows, 1)).contains("5 overs per side"));

		row(rows, 3).performClick();
		dialog = latestDialog();
		// Checking item 0 selects a sync after every ball.
		dialog.getListView().setItemChecked(0, true);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sync settings | Sync Every Ball | ", ScoredMatch.texts(row(rows, 3)));

		row(rows, 6).performClick();
		dialog = latestDialog();
		// Item 0 turns on the wagon wheel.
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Wagon wheel | Enabled | ", ScoredMatch.texts(row(rows, 6)));

		row(rows, 7).performClick();
		dialog = latestDialog();
		// The overlay is given a name in its first field and then enabled with item 0.
		ScoredMatch.fields(dialog.getWindow().getDecorView()).get(0).setText("Studio 1");
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Overlay sync settings | Enabled | ", ScoredMatch.texts(row(rows, 7)));

		row(rows, 4).performClick();
		Intent rulesIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		MatchRulesSettingsActivity rules = Robolectric.buildActivity(MatchRulesSettingsActivity.class, rulesIntent).setup().get();
		// The rules list is the first child of the content view's first child.
		ListView ruleList = (ListView) ((ViewGroup) ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Row 2 is the wide penalty, and item 1 in its dialog sets the penalty to 2.
		ruleList.performItemClick(row(ruleList, 2), 2, 0);
		dialog = latestDialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Penalty for Wide (2)", ScoredMatch.texts(row(ruleList, 2)).replace(" | ", ""));
		// OK with no row chosen leaves the number of batsmen as it was.
		String batsmen = ScoredMatch.texts(row(ruleList, 0));
		ruleList.performItemClick(row(ruleList, 0), 0, 0);
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(batsmen, ScoredMatch.texts(row(ruleList, 0)));
		// The rules result goes back to settings before the officials screen opens.
		shadowOf(settings).receiveResult(rulesIntent, shadowOf(rules).getResultCode(), null);

		row(rows, 5).performClick();
		Intent officialsIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		MatchOfficialsSettingsActivity officials = Robolectric.buildActivity(MatchOfficialsSettingsActivity.class, officialsIntent).setup().get();
		ListView designations = (ListView) ((ViewGroup) ((ViewGroup) officials.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The umpire's row is found by its tag, not by a fixed position.
		int umpire = 0;
		while (row(designations, umpire).getTag() != Designation.UMPIRE) umpire++;
		designations.performItemClick(row(designations, umpire), umpire, 0);
		// After the designation dialog is confirmed, a second dialog asks for the person.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog add = latestDialog();
		add.findViewById(R.id.selectOrCreatePlayer_PlayerSelect_ET).performClick();
		Intent pick = shadowOf(officials).getNextStartedActivityForResult().intent;
		AddExistingPlayerToTeam picker = Robolectric.buildActivity(AddExistingPlayerToTeam.class, pick).setup().get();
		final ListView players = (ListView) picker.findViewById(R.id.addteam_list);
		// The player list fills after setup, so the test waits for at least one row.
		await(() -> players.getAdapter().getCount() > 0);
		// Checking row 0 picks T4 Tigers, as the umpire row shows afterwards.
		players.setItemChecked(0, true);
		picker.findViewById(R.id.bottombar_save).performClick();
		// The picker's result intent carries the chosen player back to the officials screen.
		shadowOf(officials).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		click(add, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Umpire | T4 Tigers | ", ScoredMatch.texts(row(designations, umpire)));
		shadowOf(settings).receiveResult(officialsIntent, shadowOf(officials).getResultCode(), null);

		// The tabs activity receives the settings result here, and only after this does the wide
		// rule affect scoring.
		shadowOf(m.tabs).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		m.ball("wd");
		// Under the changed rule a wide now scores 2.
		assertEquals(2, m.match.getFirstInningsScore());

		m.menu(R.id.ongoingmatch_menuoptions_matchSettings_container);
		settings = Robolectric.buildActivity(MatchSettingsActivity.class, shadowOf(m.tabs).getNextStartedActivityForResult().intent).setup().get();
		rows = (ListView) settings.findViewById(R.id.matchsettingsactivity_settings_list);
		row(rows, 2).performClick();
		// With a ball bowled, the toss row shows only the message that the toss cannot change now.
		assertTrue(ScoredMatch.texts(latestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.matchsettings_Dialog_TossInfo_CannotChangeTossInfoNow)));

		// With the ball undone the toss can change, and the match restarts from the toss screen.
		m.keeper.undo();
		// Settings are reopened after the undo, when no ball stands in the innings.
		m.menu(R.id.ongoingmatch_menuoptions_matchSettings_container);
		open = shadowOf(m.tabs).getNextStartedActivityForResult().intent;
		settings = Robolectric.buildActivity(MatchSettingsActivity.class, open).setup().get();
		rows = (ListView) settings.findViewById(R.id.matchsettingsactivity_settings_list);
		row(rows, 2).performClick();
		dialog = latestDialog();
		((android.widget.RadioButton) dialog.findViewById(R.id.changetossinfo_tossWonBy_teamB_radio)).setChecked(true);
		// Team B wins the toss, and with bat first kept the Tigers bat.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ScoredMatch.texts(row(rows, 2)).contains("Won by Tigers, chose to Bat first"));
		shadowOf(m.tabs).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// The toss change restarts the match: the tabs activity opens the toss screen and
		// finishes, the match is unplayed again and team B holds the toss.
		assertEquals(TossScreen.class.getName(), shadowOf(m.tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.tabs.isFinishing());
		assertEquals(MatchStatus.MATCHSTATUS_UNPLAYED, m.match.getMatchStatus());
		assertEquals(Match.TOSSWIN_TEAM_B, m.match.getTossWonBy());
	}

	/** J27: the score shared as text through the app picker, and "view stats online" opening the match's scoreboard on the server set in the preferences. */
	@Test
	public void shareScoreAndViewStatsOnline() throws Exception {
		ScoredMatch.logInWithFacebook();
		// sync gives the match the server id that the links below end with.
		ScoredMatch m = new ScoredMatch(2).start().over("1", 1).sync();
		// The server base is read from the preferences, so the expected links follow whichever
		// server is set there.
		String base = PreferenceManager.getDefaultSharedPreferences(m.tabs).getString(Constants.PREFS_SERVER, null);
		// A share target is registered so that the picker lists it as the preferred app.
		ComponentName whatsapp = ScoredMatch.installShareApp("com.whatsapp", "com.whatsapp.ContactPicker");

		m.menu(R.id.ongoingmatch_menuoptions_share_container);
		ListView apps = (ListView) latestDialog().findViewById(R.id.shareappsdialog_preferred_apps_lv);
		// Row 0 is the registered app, and the started intent goes straight to its component.
		apps.performItemClick(row(apps, 0), 0, 0);
		Intent sent = shadowOf(m.tabs).getNextStartedActivity();
		assertEquals(whatsapp, sent.getComponent());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Lions vs Tigers @ Oval"));
		assertTrue(text, text.contains("Lions scored 6 runs in 1.0 overs losing 0 wickets"));
		// The live link in the shared text ends with the match's server id.
		assertTrue(text, text.contains("Follow Live: " + base + "scoreboard/display_scoreboard/" + m.match.getServerId()));

		m.menu(R.id.ongoingmatch_menuoptions_viewstatsonline_container);
		Intent view = shadowOf(m.tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(base + "scoreboard/display_scoreboard/" + m.match.getServerId(), view.getDataString());
		// The link is fetched over HTTP to show that the server has the match.
		HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		assertEquals(200, page.getResponseCode());
		// Using \A as the delimiter reads the whole body as one token.
		assertTrue(new java.util.Scanner(page.getInputStream()).useDelimiter("\\A").next().contains("Lions"));
	}

	/** J28: the score card picture and a camera photo posted to Facebook from the Share menu, the photos uploaded to the match's album on the server. */
	@Test
	public void postScoreCardPictureToFacebook() throws Exception {
		ScoredMatch.logInWithFacebook();
		// A match between other teams, bowled for an over and synced, gets its own server id and
		// album.
		ScoredMatch m = new ScoredMatch(2, "Eagles", "Hawks").start().over("4", 1).sync();
		// Writing the score card picture requires the storage permission and a mounted external
		// store.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScoredMatch.installShareApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");

		m.menu(R.id.ongoingmatch_menuoptions_share_container);
		ListView apps = (ListView) latestDialog().findViewById(R.id.shareappsdialog_preferred_apps_lv);
		apps.performItemClick(row(apps, 0), 0, 0);
		// peekNextStartedActivity leaves intents in place, so polling does not consume them before
		// the pager's intent appears.
		await(() -> {
			Intent next = shadowOf(m.tabs).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(FBSharePager.class.getName());
		});
		Intent pagerIntent = shadowOf(m.tabs).getNextStartedActivity();
		// The pager receives the path of a nonempty picture file written during sharing.
		assertTrue(new File(pagerIntent.getStringExtra("photoPath")).length() > 0);
		FBSharePager pager = Robolectric.buildActivity(FBSharePager.class, pagerIntent).setup().get();
		ScoredMatch.layout(pager);

		// Picking an image offers a list of sources, and row 1 starts the camera for a result.
		pager.findViewById(R.id.selectmultipics_pickeImageIV).performClick();
		ListView sources = (ListView) ((ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		sources.performItemClick(row(sources, 1), 1, 0);
		ShadowActivity.IntentForResult camera = shadowOf(pager).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is given an address from the app's file provider, whose authority is the
		// package name plus ".provider".
		assertEquals(pager.getPackageName() + ".provider", output.getAuthority());
		// The camera app writes the photo where the provider's external_files root maps the address.
		File taken = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", ""));
		// A 40 by 30 JPEG is written at that address as the photo the camera took.
		try (OutputStream photo = new java.io.FileOutputStream(taken)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// RESULT_OK arrives with no data, so the pager has to read the photo from the address it
		// handed out.
		shadowOf(pager).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ScoredMatch.fields(pager.getWindow().getDecorView()).get(0).setText("Great start by the Eagles");

		ViewGroup picked = (ViewGroup) pager.findViewById(R.id.selectmultipics_pickedImagesContainer);
		ArrayList<String> photos = new ArrayList<String>();
		// The last child of the picked container is skipped; every other child carries its file
		// path as its tag.
		for (int i = 0; i < picked.getChildCount() - 1; i++) photos.add((String) picked.getChildAt(i).getTag());
		// The score card picture comes first, followed by the camera photo.
		assertEquals(java.util.Arrays.asList(pagerIntent.getStringExtra("photoPath"), taken.getAbsolutePath()), photos);

		// Share asks for the publish permission through the stand-in log-in screen, then posts.
		pager.findViewById(R.id.fbsharepager_Share_button).performClick();
		// The first Share asks to confirm the request for publish permission.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult asked = shadowOf(pager).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(com.facebook.login.StandInLoginActivity.class, asked.intent).setup().get();
		((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// The log-in layout's second child grants the permission, and its result goes back to the
		// pager.
		shadowOf(pager).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// With permission granted, a second Share starts the posting service.
		pager.findViewById(R.id.fbsharepager_Share_button).performClick();
		// A real startService parcels the intent at once; here its list is the one the pager clears after starting the post.
		Intent post = ScoredMatch.started(PostPicFBIntentService.class).putStringArrayListExtra("photosList", photos);
		// The service is run directly with the intent, carrying a copy of the photo list.
		ScoredMatch.run(PostPicFBIntentService.class, post);
		// Posting runs off the test thread, so the test waits for one post per photo.
		await(() -> com.facebook.StandInGraph.get().getPosts().size() == 2);
		for (int i = 0; i < 2; i++) {
			com.facebook.StandInGraph.Post posted = com.facebook.StandInGraph.get().getPosts().get(i);
			assertEquals("photo", posted.kind);
			assertEquals(com.facebook.StandInGraph.get().getUserId(), posted.targetId);
			// Each post carries the typed message followed by a newline.
			assertEquals("Great start by the Eagles\n", posted.message);
			assertEquals(photos.get(i), posted.photoPath);
		}
		// The album address is the server base, the match's server id and 1.
		HttpURLConnection album = (HttpURLConnection) new URL(PreferenceManager.getDefaultSharedPreferences(pager)
				.getString(Constants.PREFS_SERVER, null) + "album/" + m.match.getServerId() + "/1").openConnection();
		assertEquals(200, album.getResponseCode());
		// The photo at that album address has exactly as many bytes as the camera file.
		assertEquals(taken.length(), album.getInputStream().readAllBytes().length);
	}

	/** The rules the tools rest on: a DL par score from the table, and a no-ball penalty changing a ball's runs and the strike. */
	@Test
	public void dlParScoreAndNoBallPenaltyRule() throws Exception {
		// 250 in 50 overs; the chase stops for good at 20 overs. For 30 overs left the table gives
		// 75.1%, 71.8% and 67.3% with 0, 1 and 2 wickets lost: pars 250 x 24.9% = 62, 70 and 81.
		Match chase = new Match.Builder().setTeamAName("Lions").setTeamBName("Tigers").setNoOfOvers(50)
				.setTossWin(Match.TOSSWIN_TEAM_A).setTossWinTeamChoseTo(Match.CHOSETO_BAT)
				.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2).setFirstInningsScore(250).build();
		// The match is passed in as an extra, so the par table needs no scored balls.
		DLViewFragmentActivity view = Robolectric.buildActivity(DLViewFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DLViewFragmentActivity.class).putExtra("match", chase)).setup().get();
		ScoredMatch.layout(view);
		ListView pars = (ListView) view.findViewById(R.id.dl_overparscores_listview);
		// Row positions run one ahead of the over numbers, so row 21 holds over 20.
		assertTrue(ScoredMatch.texts(row(pars, 21)).startsWith("20 | 62 | 70 | 81 | "));

		ScoredMatch m = new ScoredMatch(2).start();
		// The no-ball penalty is set to 2 directly in the match's rules.
		m.match.getRules().put(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 2);
		Player striker = m.keeper.striker;
		// A no-ball with 1 run scores 2 + 1 = 3, and the odd run changes the strike.
		m.ball("no", "1");
		assertEquals(3, m.match.getFirstInningsScore());
		assertTrue(m.keeper.striker != striker);
		// A wide with 2 runs adds 1 + 2 = 3, making 6; the two runs keep the strike, so the first
		// striker stays off strike.
		m.ball("wd", "2");
		assertEquals(6, m.match.getFirstInningsScore());
		assertTrue(m.keeper.striker != striker);
	}

	/**
	 * Builds a fresh view from the adapter with no recycled view, so rows that are not on screen
	 * can be read as well.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Idles the main looper first so that a dialog posted by the last click is already shown.
	 */
	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click so the button's work, and any dialog it posts, runs before the next
	 * step.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the innings summary list shown on the current summary tab.
	 */
	private static String rows(SummaryFragmentActivity summary) {
		return rows((ListView) summary.findViewById(R.id.inningstab_summarylistview));
	}

	/**
	 * Puts each row on its own line, so a check can span rows, as the par checks do with "\n".
	 */
	private static String rows(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(ScoredMatch.texts(list.getAdapter().getView(i, null, list))).append('\n');
		return all.toString();
	}
}
