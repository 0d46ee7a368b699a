/*
 * Exercises the My matches list on the entry page under Robolectric, against a test server whose
 * base URL setUp keeps for post(). Matches are seeded straight into the device database through
 * addMatch, and in the first test also on the server through form posts. The EntryPage is then
 * built, and its list and month spinner are polled with waitFor until the expected rows appear,
 * because loading finishes asynchronously. Taps go through ScoredMatch.touch, followed by draining
 * the main looper. Started activities and shown dialogs are read back from Robolectric's shadows.
 */
package in.renroto.scorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.ui.EditSummaryActivity;
import in.renroto.scorekeeper.ui.EntryPage;
import in.renroto.scorekeeper.ui.FindMatchesActivity;
import in.renroto.scorekeeper.ui.OngoingMatchTabs;
import in.renroto.scorekeeper.ui.TossScreen;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My matches: listed by month, opened, deleted, and an innings summary entered by hand. */
@RunWith(RobolectricTestRunner.class)
public class MatchListTest {
	/**
	 * Application context, set anew in setUp before every test.
	 */
	private Context app;
	/**
	 * Data source shared by addMatch and by the assertions that read rows back from the device
	 * database.
	 */
	private RenrotoDataSource db;
	/**
	 * Server root that post() extends with "api/" and the endpoint path.
	 */
	private String baseUrl;

	@Before
	public void setUp() throws Exception {
		// The app is cast to RenrotoApplication on the next line, so the test runs with that
		// application class.
		app = RuntimeEnvironment.getApplication();
		((RenrotoApplication) app).setDemoShown(true);
		// TestServer.use receives the application, and the server's base URL is kept for post().
		baseUrl = TestServer.use(app).getBaseUrl();
		// Built after TestServer.use, so it opens the database of the application configured
		// there.
		db = new RenrotoDataSource(app);
	}

	@Test
	public void matchesOfTwoMonthsFromDeviceAndServerAreListedAndOpened() throws Exception {
		// Logged in: a match created on the server in February, two on the device in January.
		String email = "me" + System.nanoTime() + "@example.com";
		// Registration comes first because the login on the next line needs an existing account,
		// and its auth_token authorises every later post.
		post("app_controller/app_new_user_registration", "username", email, "password", "secret", "first_name", "Me");
		String token = post("app_controller/app_login", "email_address", email, "password", "secret").getString("auth_token");
		// The two server_id values returned here name team A and team B in the saveNewMatch post
		// below.
		String a = post("app_data_insert/saveNewTeam", "auth_token", token, "name", "Hawks").getString("server_id");
		String b = post("app_data_insert/saveNewTeam", "auth_token", token, "name", "Owls").getString("server_id");
		post("app_data_insert/saveNewMatch", "auth_token", token, "teamAserver_id", a, "teamBserver_id", b,
				"time", "02/10/2026 18:00", "overs", "20");
		// Storing the token under renroto_authToken in the default preferences is what makes the
		// entry page treat the device as logged in and load server matches.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("renroto_authToken", token).commit();
		// Its local id is kept so it can be checked against the matchId extra that the toss intent
		// carries.
		long unplayed = addMatch("Lions", "Tigers", 2026, Calendar.JANUARY, MatchStatus.MATCHSTATUS_UNPLAYED, false);
		// Passing true gives the match toss data, a first innings of 120 and a team A win, but no
		// saved summary, so opening it has to fetch one.
		addMatch("Bears", "Wolves", 2026, Calendar.JANUARY, MatchStatus.MATCHSTATUS_OVER, true);

		EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.matchlist_list);
		final Spinner months = (Spinner) page.findViewById(R.id.matchlist_monthselection_spinner);
		// Two spinner entries show that the February server match and the January device matches
		// are grouped into two months. Two rows means the first, selected month is January.
		waitFor(() -> months.getCount() == 2 && list.getCount() == 2);
		// Row 0 is the unplayed January match, as the matchId check below confirms.
		click(list, 0);
		Intent toss = next(page);
		assertEquals(TossScreen.class.getName(), toss.getComponent().getClassName());
		assertEquals(unplayed, toss.getLongExtra("matchId", -1));
		// matchType 0 is what the list sends for a match scored on this device.
		assertEquals(0, toss.getIntExtra("matchType", -1));
		// A finished match scored elsewhere has no summary on the device or on the server.
		click(list, 1);
		// The fetch fails asynchronously, so the test polls until the latest dialog carries the
		// failure title.
		waitFor(() -> page.getString(R.string.MatchList_Dialog_Title_FetchMatchSummaryFailed)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// A failed fetch must not open any screen.
		assertNull(shadowOf(page).getNextStartedActivity());

		// Index 1 is February, the month that holds only the match created on the server.
		months.setSelection(1);
		waitFor(() -> list.getCount() == 1 && "Hawks".equals(match(list, 0).getTeamAName()));
		click(list, 0);
		// The server match has been given a local row, and the started intent carries that local
		// id, not the server id.
		assertEquals(match(list, 0).getId(), next(page).getLongExtra("matchId", -1));

		// Followed matches sit below, with the way to find matches.
		page.findViewById(R.id.othermatchlist_searchbutton).performClick();
		// The search button sits under followed matches and opens the find-matches screen.
		assertEquals(FindMatchesActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void matchIsDeletedFromTheListAndDevice() throws Exception {
		// The row order here fixes positions: row 0 is the device-only match, and row 1 is the
		// synced one.
		long local = addMatch("Lions", "Tigers", 2026, Calendar.MARCH, MatchStatus.MATCHSTATUS_UNPLAYED, false);
		long synced = addMatch("Bears", "Wolves", 2026, Calendar.MARCH, MatchStatus.MATCHSTATUS_UNPLAYED, false);
		// Marks the second match as synced with the server, so deleting it needs a logged-in
		// session.
		db.updateMatchSync(0, synced, 77, 0);
		EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.matchlist_list);
		// Both matches are in March, so the default month shows both rows.
		waitFor(() -> list.getCount() == 2);

		// Not logged in, a match on the server cannot be deleted.
		longClickAndChoose(list, 1, "Delete");
		// The positive button confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no auth token, the server delete fails and a toast reports it, while the row stays.
		waitFor(() -> page.getString(R.string.MatchList_Toast_DeleteMatchFailed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getCount());

		// Deleting the device-only match needs no server, so it succeeds without a login.
		longClickAndChoose(list, 0, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals(synced, match(list, 0).getId());
		// The row must be gone from the database too, not just from the adapter.
		assertNull(db.getMatchWithId(local));

		// A match created on the first page shows up at once.
		addMatch("Hawks", "Owls", 2026, Calendar.MARCH, MatchStatus.MATCHSTATUS_UNPLAYED, false);
		// The page is not told of a row written straight into the database until this call, which
		// makes it reload.
		page.notifyMatchCreated();
		waitFor(() -> list.getCount() == 2);
	}

	@Test
	public void summaryOfAFinishedMatchIsCorrectedByHandAndShown() throws Exception {
		// The id is used later to read the saved summary back from the database.
		long id = addMatch("Lions", "Tigers", 2026, Calendar.APRIL, MatchStatus.MATCHSTATUS_OVER, true);
		// The controller is kept so the entry page can later be paused and resumed, which reloads
		// its list.
		ActivityController<EntryPage> entry = Robolectric.buildActivity(EntryPage.class).setup();
		EntryPage page = entry.get();
		final ListView list = (ListView) page.findViewById(R.id.matchlist_list);
		waitFor(() -> list.getCount() == 1);

		// The option label is formatted with innings number 2, so this edits the second innings
		// summary.
		longClickAndChoose(list, 0, page.getString(R.string.MatchList_Option_Formatted_EditSummary, 2));
		// The same intent is reused at the end to open the editor a second time.
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(EditSummaryActivity.class.getName(), edit.getComponent().getClassName());
		EditSummaryActivity editor = Robolectric.buildActivity(EditSummaryActivity.class, edit).setup().get();
		// The OK button is enabled only once the editor has loaded the match, so edits made
		// earlier could be lost.
		waitFor(() -> editor.findViewById(R.id.editsummary_ok_button).isEnabled());
		((EditText) editor.findViewById(R.id.editsummary_runs_et)).setText("87");
		((EditText) editor.findViewById(R.id.editsummary_wickets_et)).setText("3");

		// Without a batsman chosen the dialog stays open and says so.
		editor.findViewById(R.id.editsummary_add_batsman_button).performClick();
		// Drains the main looper so the add-batsman dialog is actually shown before it is read.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing OK with no batsman chosen keeps the dialog open and shows the select error, as
		// asserted next.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.editsummary_addbatsman_batsman_select_error).getVisibility());
		((Spinner) dialog.findViewById(R.id.editsummary_addbatsman_batsmen_spinner)).setSelection(1);
		((EditText) dialog.findViewById(R.id.editsummary_addbatsman_runs_et)).setText("52");
		// Index 1 turned out to be Tigers1, as the saved player's name below shows. With a batsman
		// and 52 runs set, OK now closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		editor.findViewById(R.id.editsummary_ok_button).performClick();
		// Saving runs through three dialogs in this order: confirm, reason and winner. Each one
		// needs the looper drained before the next is shown.
		for (int i = 0; i < 3; i++) {	// confirm, reason, winner
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
		assertEquals(editor.getString(R.string.editsummary_Dialog_MatchSummarySaved_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Back on My matches the list is reloaded with the new score, and the summary is kept.
		entry.pause().resume();
		waitFor(() -> match(list, 0).getSecondInningsScore() == 87);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows team B's summary as runs/wickets, here 87 runs and 3 wickets from the
		// editor.
		assertEquals("87/3", ((TextView) row.findViewById(R.id.matchlist_row_TeamBRunSummary_LatoTextView)).getText().toString());
		// Innings 2's batsmen list holds the single batsman added in the dialog.
		Player batsman = db.getMatchSummary(0, id).getBatsmenList(2).get(0);
		// team() names players with the team name plus an index, and the team's first letter as
		// the last name, so this reads "Tigers1 T".
		assertEquals("Tigers1 T", batsman.getPlayerName());
		assertEquals(52, batsman.getRunsTaken());
		// A fresh editor built from the same intent loads the saved summary from the database.
		EditSummaryActivity again = Robolectric.buildActivity(EditSummaryActivity.class, edit).setup().get();
		final ViewGroup batsmen = (ViewGroup) again.findViewById(R.id.editsummary_batsmen_container);
		waitFor(() -> batsmen.getChildCount() == 1);
		assertEquals("52", ((TextView) batsmen.findViewById(R.id.batsman_runs)).getText().toString());
		// Editing through the row's button updates the shown runs at once. No save step runs
		// between the edit and the assertion.
		batsmen.findViewById(R.id.batsman_edit).performClick();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editsummary_addbatsman_runs_et)).setText("56");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("56", ((TextView) batsmen.findViewById(R.id.batsman_runs)).getText().toString());
		// With its summary now on the device, the finished match opens straight away.
		click(list, 0);
		assertEquals(OngoingMatchTabs.class.getName(), next(page).getComponent().getClassName());
	}

	/**
	 * Adds a match on the 15th of the given month at 10:00 with 20 overs and returns its local id.
	 * With toss true, team A wins the toss, chooses to bat, scores 120 and wins. Otherwise those
	 * fields are zero or unknown.
	 */
	private long addMatch(String a, String b, int year, int month, MatchStatus status, boolean toss) {
		Calendar time = Calendar.getInstance();
		time.set(year, month, 15, 10, 0);
		Match m = new Match.Builder().setTeamA(team(a)).setTeamB(team(b)).setStartTime(time.getTimeInMillis())
				.setGroundName("Park").setNoOfOvers(20).setMatchStatus(status).setTossWin(toss ? Match.TOSSWIN_TEAM_A : 0)
				.setTossWinTeamChoseTo(toss ? Match.CHOSETO_BAT : 0).setFirstInningsScore(toss ? 120 : 0)
				.setMatchResult(toss ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_UNKNOWN).build();
		return db.addMatch(m);
	}

	/**
	 * Builds a team of three players. For "Tigers" they are Tigers1, Tigers2 and Tigers3, each
	 * with last name "T".
	 */
	private static Team team(String name) {
		List<Player> players = new ArrayList<Player>();
		for (int i = 1; i <= 3; i++) players.add(new Player(name + i, name.substring(0, 1)));
		return new Team.Builder().setTeamName(name).addPlayers(players).build();
	}

	private static Match match(ListView list, int pos) {
		// The list's adapter holds Match objects, so a row's item can be cast and checked
		// directly.
		return (Match) list.getAdapter().getItem(pos);
	}

	private static void click(ListView list, int pos) {
		// false asks ScoredMatch.touch for a plain tap. Idling then runs the click handlers posted
		// to the main looper.
		ScoredMatch.touch(list, pos, false);
		idle();
	}

	private static Intent next(EntryPage page) throws Exception {
		// A one-element array lets the lambda store the intent it polls, because a lambda cannot
		// assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void longClickAndChoose(ListView list, int pos, String option) {
		// true asks for a long press, which opens the options dialog that is searched below.
		ScoredMatch.touch(list, pos, true);
		idle();
		ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < options.getCount(); i++) {
			// The match is on the full item text, so a label formatted with a number must be
			// passed exactly as the dialog shows it.
			if (option.equals(options.getItemAtPosition(i))) {
				options.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		// Fails the test when the dialog has no item with that label.
		throw new AssertionError("no option " + option);
	}

	/**
	 * Posts name/value pairs as a form body and returns the parsed JSON reply. Names go in
	 * unchanged and values are URL-encoded, so ("email_address", "a@b", "password", "x") sends
	 * "email_address=a%40b&password=x". The fields must come in pairs. Any reply whose status is
	 * not 1 fails the test, with the whole reply as the message.
	 */
	private JSONObject post(String path, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "api/" + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals(answer.toString(), 1, answer.getInt("status"));
		return answer;
	}

	private static void idle() {
		// Runs every task already queued on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks once, then up to 300 times idles the looper, sleeps 20 ms and checks again. That
	 * bounds the wait at about 6 seconds of sleeping, after which a false condition fails the
	 * test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean met = condition.call();
		for (int i = 0; i < 300 && !met; i++) {
			idle();
			Thread.sleep(20);
			met = condition.call();
		}
		assertTrue(met);
	}
}
