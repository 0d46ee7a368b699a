package in.renroto.scorekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.ui.OngoingMatchTabs;
import in.renroto.scorekeeper.utils.Utils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** A limited-overs match made through the data source, opened in OngoingMatchTabs and scored through its ScoreKeeper. */
public final class ScoredMatch {
	public final OngoingMatchTabs tabs;
	public final ScoreKeeper keeper;
	public final Match match;

	/** Team A (Lions) bats first; team B (Tigers) bowls. */
	public ScoredMatch(int overs) {
		this(overs, "Lions", "Tigers");
	}

	/** Team A bats first. The server keeps team names once synced, so each synced match takes its own. */
	public ScoredMatch(int overs, String teamA, String teamB) {
		this(create(overs, teamA, teamB));
	}

	/** Opens the stored match in OngoingMatchTabs, as the match list does. */
	private ScoredMatch(long id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OngoingMatchTabs.class)
				.putExtra("matchId", id).putExtra("matchType", 0);
		tabs = Robolectric.buildActivity(OngoingMatchTabs.class, i).setup().get();
		keeper = tabs.mScoreKeeper;
		match = tabs.mCurrentMatch;
	}

	/** The same match opened again. */
	public ScoredMatch reopen() {
		return new ScoredMatch(match.getId());
	}

	private static long create(int overs, String teamA, String teamB) {
		RenrotoDataSource ds = new RenrotoDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		Utils.getSelfPlayer(RuntimeEnvironment.getApplication());
		Team a = team(ds, teamA), b = team(ds, teamB);
		Match m = new Match.Builder().setTeamA(a).setTeamB(b).setNoOfOvers(overs).setGroundName("Oval")
				.setStartTime(System.currentTimeMillis()).setMatchStatus(MatchStatus.MATCHSTATUS_UNPLAYED)
				.setTossWin(Match.TOSSWIN_TEAM_A).setTossWinTeamChoseTo(Match.CHOSETO_BAT).build();
		return ds.addMatch(m);
	}

	private static Team team(RenrotoDataSource ds, String name) {
		List<Player> players = new ArrayList<Player>();
		for (int i = 1; i <= 4; i++) {
			players.add(new Player(name.substring(0, 1) + i, name));
		}
		Team t = new Team.Builder().setTeamName(name).build();
		t.setPlayersList(players);
		t.setId(ds.addTeam(t));
		return t;
	}

	public Player batting(int i) {
		return match.getBattingTeam().getPlayersList().get(i);
	}

	public Player bowling(int i) {
		return match.getBowlingTeam().getPlayersList().get(i);
	}

	/** Opens the innings with the first two batsmen and the first bowler. */
	public ScoredMatch start() throws Exception {
		final long lastOver = keeper.mCurOverId;
		keeper.startNewInnings(batting(0), batting(1), bowling(0));
		// The innings' first over is written in the background; the match's prefs are saved last.
		await(() -> keeper.mCurOverId != lastOver && prefs().getLong("current_over_id", -1) == keeper.mCurOverId);
		return settle();
	}

	private android.content.SharedPreferences prefs() {
		return tabs.getSharedPreferences(Utils.getPreferenceFileName(match), 0);
	}

	/** One ball: its elements pushed, then summarized, as the scoring keypad does. */
	public ScoredMatch ball(String... elements) {
		for (String e : elements) {
			keeper.push(e);
		}
		keeper.summarize();
		return settle();
	}

	/** Six balls of the given runs, then the next bowler takes the following over. */
	public ScoredMatch over(String runs, int nextBowler) {
		for (int i = 0; i < 6; i++) ball(runs);
		keeper.setNewBowlerAndStriker(bowling(nextBowler), true);
		return settle();
	}

	/** Opens the match menu and taps one of its items. */
	public void menu(int item) {
		tabs.findViewById(in.renroto.scorekeeper.R.id.ongoingmatchTabs_menu_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The striker is bowled; the next batsman comes in on strike. */
	public ScoredMatch bowled(Player next) throws Exception {
		keeper.setOutBatsman(keeper.striker, in.renroto.scorekeeper.enums.OutHow.BOWLED, keeper.bowler, null);
		keeper.summarize();
		settle();
		keeper.setNewBatsmanAndStrike(next, true);
		final long id = next.getId();
		await(() -> prefs().getLong("batsman1_id", -1) == id || prefs().getLong("batsman2_id", -1) == id);
		return settle();
	}

	/** Closes the first innings when its overs are done and opens the second. */
	public ScoredMatch secondInnings() throws Exception {
		keeper.endInnings(in.renroto.scorekeeper.enums.InningsCompleteReason.REASON_OVER_COMPLETE, null);
		settle();
		return start();
	}

	/** Logs in with Facebook through the app's login screen and the stand-in's test user; the server gives the token. */
	public static void logInWithFacebook() throws Exception {
		in.renroto.scorekeeper.TestServer.use(RuntimeEnvironment.getApplication());
		com.facebook.StandInGraph.get().reset();
		final RenrotoApplication app = (RenrotoApplication) RuntimeEnvironment.getApplication();
		Activity fb = Robolectric.buildActivity(in.renroto.scorekeeper.ui.FacebookLoginActivity.class).setup().get();
		Intent login = shadowOf(fb).getNextStartedActivityForResult().intent;
		shadowOf(fb).receiveResult(login, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				com.facebook.login.StandInLoginActivity.EXTRA_PERMISSIONS, new ArrayList<String>(java.util.Arrays.asList("email"))));
		await(() -> !app.getRenrotoAuthToken().isEmpty());
	}

	/** Lets the tabs' sync timer fire and runs the sync service it starts. */
	public ScoredMatch sync() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(26));
		run(in.renroto.scorekeeper.service.SyncMatchSummaryIntentService.class);
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** The next start of this service among those the app made. */
	public static Intent started(Class<? extends android.app.IntentService> type) {
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(type.getName()));
		return started;
	}

	/** Runs the work of the next start of an IntentService, as its worker thread would. */
	public static void run(Class<? extends android.app.IntentService> type) throws Exception {
		run(type, started(type));
	}

	public static void run(Class<? extends android.app.IntentService> type, Intent started) throws Exception {
		android.app.IntentService service = Robolectric.buildService(type, started).create().get();
		java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Exception[] failure = new Exception[1];
		Thread worker = new Thread(() -> {
			try {
				handle.invoke(service, started);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		worker.start();
		// The main looper goes on while the worker waits, for what the work hands to it.
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(10);
		}
		if (failure[0] != null) throw failure[0];
	}

	/** Shows a tab of OngoingMatchTabs: starts the activity its tab names as a child of the tabs, as the tab host does. */
	public <T extends Activity> T tab(int index, Class<T> type) {
		tabs.getTabHost().setCurrentTab(index);
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(type, content);
		shadowOf(c.get()).setParent(tabs);
		shadowOf(tabs).setCurrentActivity(c.get());
		return c.setup().get();
	}

	/** Idles the main looper until the condition holds, while background work runs. */
	public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The first ball cell of the over-by-over table showing this text (ball cells carry the ball id as tag). */
	public static View ballCell(View v, String text) {
		if (v instanceof TextView && v.getTag() instanceof Long && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = ballCell(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The editable fields of a view tree, in order. */
	public static List<android.widget.EditText> fields(View v) {
		List<android.widget.EditText> found = new ArrayList<android.widget.EditText>();
		if (v instanceof android.widget.EditText) found.add((android.widget.EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(fields(((ViewGroup) v).getChildAt(i)));
		return found;
	}

	/** The texts a view shows, joined by " | ". */
	public static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " | ";
		StringBuilder r = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r.append(texts(((ViewGroup) v).getChildAt(i)));
		return r.toString();
	}

	/** Lays the screen out on a phone-sized window, so pagers and lists make their pages and rows. */
	public static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs an app that takes shared text, as the share apps dialog lists it, and returns its activity. */
	public static ComponentName installShareApp(String packageName, String activityName) throws IntentFilter.MalformedMimeTypeException {
		ComponentName app = new ComponentName(packageName, activityName);
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.setApplicationIcon(packageName, new ColorDrawable());
		packages.addActivityIfNotPresent(app);
		IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		sendText.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(app, sendText);
		return app;
	}

	/** Touches a list row as a finger does, on the laid-out screen: a tap, or a press held until it is a long press. */
	public static void touch(ListView list, int pos, boolean hold) {
		touch(list, pos, View.NO_ID, hold);
	}

	/** As above, on the middle of the row's view with this id, or of the whole row for NO_ID. */
	public static void touch(ListView list, int pos, int id, boolean hold) {
		list.setSelection(pos);
		layout((Activity) list.getContext());
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		View target = id == View.NO_ID ? row : row.findViewById(id);
		Rect area = new Rect();
		target.getDrawingRect(area);
		list.offsetDescendantRectToMyCoords(target, area);
		float x = area.exactCenterX(), y = area.exactCenterY();
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50 : 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public ScoredMatch settle() {
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (keeper.dbUpdatePending && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}
}
