/*
 * Runs end-to-end flows between the app and an in-process ScoreServer under Robolectric. Each test
 * logs in through the app's sign-in screen, creates matches directly in the database, and scores
 * balls through the ScoreKeeper of an OngoingMatchTabs screen. It then forces the sync service to
 * run and checks the server's JSON state. newDevice wipes the local database, the default
 * preferences and the cached self player, so a second user can act on the same server within one
 * test. waitFor drains the main looper between polls, because database and network work completes
 * off the test thread.
 */
package in.renroto.scorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.SyncSetting;
import in.renroto.scorekeeper.service.SyncMatchSummaryIntentService;
import in.renroto.scorekeeper.tasks.SummaryFetchTask;
import in.renroto.scorekeeper.ui.AddExistingPlayerToTeam;
import in.renroto.scorekeeper.ui.EntryPage;
import in.renroto.scorekeeper.ui.FindMatchesActivity;
import in.renroto.scorekeeper.ui.GooglePlusLoginActivity;
import in.renroto.scorekeeper.ui.LiveMatchWebViewActivity;
import in.renroto.scorekeeper.ui.LiveMatchesFragment;
import in.renroto.scorekeeper.ui.LiveScoreCardActivity;
import in.renroto.scorekeeper.ui.OngoingMatchTabs;
import in.renroto.scorekeeper.ui.OverByOverFragmentActivity;
import in.renroto.scorekeeper.ui.SearchTournamentsActivity;
import in.renroto.scorekeeper.ui.TossScreen;
import in.renroto.scorekeeper.utils.Utils;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import server.ScoreServer;

/** Matches and the server: sync, find and follow, live page, hand-over, overlay (J22-J26). */
@RunWith(RobolectricTestRunner.class)
public class MatchServerTest {
	/**
	 * The application, replaced before each test by start().
	 */
	Application app;
	/**
	 * The server returned by TestServer.use, whose state() JSON the assertions read.
	 */
	ScoreServer server;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The support library's LocalBroadcastManager outlives each test's application; a fresh one forgets earlier tests' screens.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
		server = TestServer.use(app);
		// Utils caches the self player in a static field, so a player from an earlier test would
		// otherwise survive.
		forgetSelfPlayer();
	}

	/** J22: a scored match reaches the server with toss, officials and overs (an undone over deleted, a grown one updated), then its summary. */
	@Test
	public void scoredMatchIsSynced() throws Exception {
		// Logs in before the match is made, so sync has a scorer to send it as.
		logIn("g-scorer-22", "Sam Scorer", "sam22@example.com");
		long id = newMatch("Lions22", "Tigers22");
		RenrotoDataSource ds = new RenrotoDataSource(app);
		// The source is opened explicitly because the official and the player are written through
		// it.
		ds.open();
		Player umpire = new Player("Ump", "Ire");
		umpire.setEmail("ump22@example.com");
		// addPlayer returns the new player's local id, which is then stored as the match's umpire.
		ds.saveNewOfficial(Entity.ENTITY_MATCH, id, Designation.UMPIRE, ds.addPlayer(umpire));
		Match m = ds.getMatchWithId(id);
		// The officials-changed flag is stored in the meta flags, so it is written back here to
		// make sync send the umpire.
		m.setMatchOfficialsChanged(true);
		ds.updateMatchMetaFlags(0, id, m.getMetaFlags());
		OngoingMatchTabs tabs = openMatch(id);
		ScoreKeeper sk = tabs.mScoreKeeper;
		// The bowling side is kept so later overs can pick its second player as bowler.
		Team bowl = startInnings(tabs);
		// Six singles complete the first over of six balls.
		balls(sk, "1", 6);
		sk.setNewBowlerAndStriker(bowl.getPlayerAtPosition(1), true);
		// Embeds the over-by-over tab inside the match screen so its sync icon can be used.
		Activity overByOver = tab(tabs, OverByOverFragmentActivity.class);
		runSync();
		// The over must be selected before its sync icon reports that over's state.
		clickText(overByOver, "Over 1");
		overByOver.findViewById(R.id.overbyoverinnings_syncstatus_imageview).performClick();
		assertEquals(String.format(app.getString(R.string.overbyover_Toast_ThisOverSynced), app.getString(R.string.app_name)),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		long serverId = ds.getMatchWithId(id).getServerId();
		JSONObject row = serverMatch(serverId).getJSONObject("row");
		// 2 is the over count set in newMatch.
		assertEquals(2, row.getInt("overs"));
		assertEquals("bat", row.getString("elected_to"));
		// The server lists the one umpire added above under the officials key "6".
		assertEquals(1, row.getJSONObject("officials").getJSONArray("6").length());
		JSONArray overs = oversOf(serverId);
		assertEquals(1, overs.length());
		assertEquals(6, overs.getJSONObject(0).getJSONObject("data").getJSONArray("balls").length());
		// The local over stores the server id that the server assigned to it.
		assertEquals(overs.getJSONObject(0).getLong("server_id"), ds.getOversOfMatch(0, id, 1).get(0).getServerId());

		// With every-ball sync, each ball below schedules a sync of its own.
		app.getSharedPreferences(Utils.getPreferenceFileName(tabs.mCurrentMatch), 0).edit()
				.putInt("syncSetting", SyncSetting.SYNC_EVERY_BALL.toInt()).commit();
		balls(sk, "2", 1);
		runSync();
		// A single ball in the new over is enough for the server to hold a second over.
		assertEquals(2, oversOf(serverId).length());
		sk.undo();
		runSync();
		// Undoing the only ball of the second over empties it, and sync removes it from the
		// server.
		assertEquals(1, oversOf(serverId).length());
		sk.setNewBowlerAndStriker(bowl.getPlayerAtPosition(1), false);
		balls(sk, "1", 1);
		runSync();
		// The re-created second over gets a new server id, which is kept so the later update can
		// be matched to it.
		long secondOver = find(oversOf(serverId), "index", 2).getLong("server_id");

		// Together with the earlier ball, these five make six, so the second over is complete and
		// the first innings ends at 12.
		balls(sk, "1", 5);
		sk.endInnings(InningsCompleteReason.REASON_OVER_COMPLETE, MatchResult.MATCHRESULT_UNKNOWN);
		startInnings(tabs);
		// Three sixes make 18, which passes the 12 set in the first innings.
		balls(sk, "6", 3);
		sk.endInnings(InningsCompleteReason.REASON_GAINED_LEAD, tabs.mCurrentMatch.getMatchResult());
		// Sync must only run after the ScoreKeeper has written the end of the match to the
		// database.
		waitFor(() -> !sk.dbUpdatePending);
		runSync();
		JSONObject done = serverMatch(serverId);
		assertEquals(4, done.getInt("status"));
		assertEquals(2, done.getInt("wonby"));
		assertEquals(18, done.getInt("score_secondinnings"));
		assertEquals(3, oversOf(serverId).length());
		// The second over is updated in place under the same server id and now holds all six
		// balls.
		assertEquals(6, find(oversOf(serverId), "server_id", secondOver).getJSONObject("data").getJSONArray("balls").length());
		// A zero syncDirty means the app considers the match fully synced.
		assertEquals(0, ds.getMatchWithId(id).getSyncDirty());
	}

	/** J23: another user finds the finished match on the server by tournament, player and area, follows it and watches it. */
	@Test
	public void findAndFollowMatch() throws Exception {
		logIn("g-scorer-23", "Sue Scorer", "sue23@example.com");
		// Scored to the end under the tournament with server id 2, which the search below finds as
		// "Monsoon Cup".
		long serverId = scoreMatch(newMatch("Hawks23", "Eagles23", 2), true);
		// The fan uses a clean device, so the match is known only from the server.
		newDevice();
		logIn("g-fan-23", "Fay Fan", "fay23@example.com");

		Activity find = Robolectric.buildActivity(FindMatchesActivity.class).setup().get();
		((EditText) find.findViewById(R.id.findmatchesfragment_tournament)).setText("Monsoon");
		find.findViewById(R.id.findmatchesfragment_searchTournament_imagebutton).performClick();
		// The tournament picker is started for a result. Its result is handed back with
		// receiveResult, because activities built separately in Robolectric do not return results
		// to each other.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(find).getNextStartedActivityForResult();
		Activity tournaments = Robolectric.buildActivity(SearchTournamentsActivity.class, pick.intent).setup().get();
		tournaments.findViewById(R.id.searchtournaments_search_GoButton).performClick();
		ListView list = tournaments.findViewById(R.id.searchtournaments_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		shadowOf(find).receiveResult(pick.intent, shadowOf(tournaments).getResultCode(), shadowOf(tournaments).getResultIntent());
		assertEquals("Monsoon Cup", ((EditText) find.findViewById(R.id.findmatchesfragment_tournament)).getText().toString());
		find.findViewById(R.id.findmatchesfragment_searchPlayers_imagebutton).performClick();
		pick = shadowOf(find).getNextStartedActivityForResult();
		Activity players = Robolectric.buildActivity(AddExistingPlayerToTeam.class, pick.intent).setup().get();
		((EditText) players.findViewById(R.id.addteam_SearchBox_edittext)).setText("Hawks23P2");
		players.findViewById(R.id.addteam_search_GoButton).performClick();
		ListView playerList = players.findViewById(R.id.addteam_list);
		waitFor(() -> playerList.getAdapter().getCount() == 1
				&& ((Player) playerList.getAdapter().getItem(0)).getPlayerName().startsWith("Hawks23P2"));
		shadowOf(playerList).performItemClick(0);
		players.findViewById(R.id.bottombar_save).performClick();
		shadowOf(find).receiveResult(pick.intent, shadowOf(players).getResultCode(), shadowOf(players).getResultIntent());
		assertTrue(((EditText) find.findViewById(R.id.findmatchesfragment_players)).getText().toString().contains("Hawks23P2"));
		((EditText) find.findViewById(R.id.findmatchesfragment_area)).setText("Pune");
		find.findViewById(R.id.findmatchesfragment_searchbutton).performClick();
		ListView found = find.findViewById(R.id.findmatchesfragment_matchlist);
		waitFor(() -> found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		// Tapping the found match asks for confirmation, and accepting it follows the match and
		// closes the search screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find.isFinishing());

		RenrotoDataSource ds = new RenrotoDataSource(app);
		// A Match built with only a server id is enough to find the local copy that following
		// created.
		Match followed = ds.getMatchWithId(ds.getIdOfExistingMatch(new Match.Builder().setServerid(serverId).build()));
		assertTrue(followed.getIsFollow());
		org.robolectric.android.controller.ActivityController<OngoingMatchTabs> watching = Robolectric.buildActivity(OngoingMatchTabs.class,
				new Intent(app, OngoingMatchTabs.class).putExtra("matchId", followed.getId()).putExtra("matchType", 0)).setup();
		OngoingMatchTabs tabs = watching.get();
		Activity live = tab(tabs, LiveScoreCardActivity.class);
		// 18/0 and 12/0 are the two innings totals that scoreMatch produces when it finishes the
		// match.
		waitFor(() -> text(live).contains("18/0"));
		assertTrue(text(live).contains("12/0"));

		long[] shown = {-1};
		// The listener records the match id only on success, so the wait below fails if the fetch
		// fails.
		Utils.executeAsyncTask(new SummaryFetchTask(tabs, followed, new SummaryFetchTask.SummaryFetchListener() {
			public void onStartFetchSummary() {
			}

			public void onDoneFetchSummary(long matchId, int matchType) {
				shown[0] = matchId;
			}

			public void onFailFetchSummary(int reason) {
			}
		}), new Integer[] {0});
		waitFor(() -> shown[0] == followed.getId());
		assertTrue(ds.hasSavedMatchSummaryForMatch(0, followed.getId()));
		// Tears the screen down so its work stops before the next test.
		watching.pause().stop().destroy();
	}

	/** J24: anyone's live page lists the match in progress and opens its scoreboard page from the server. */
	@Test
	public void livePageShowsMatchInProgress() throws Exception {
		logIn("g-scorer-24", "Raj Scorer", "raj24@example.com");
		// Only the first over is scored, so the match is still in progress with 6/0.
		long serverId = scoreMatch(newMatch("Kings24", "Queens24"), false);
		// After newDevice nobody is logged in, so the live list must come from the server alone.
		newDevice();

		EntryPage entry = Robolectric.buildActivity(EntryPage.class).setup().get();
		((android.support.v4.view.ViewPager) entry.findViewById(R.id.entrypage_viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		LiveMatchesFragment live = null;
		for (android.support.v4.app.Fragment f : entry.getSupportFragmentManager().getFragments())
			if (f instanceof LiveMatchesFragment) live = (LiveMatchesFragment) f;
		ListView list = live.getView().findViewById(R.id.matchlist_list);
		// The row is found by server id rather than by position, since the live list may hold
		// other matches.
		waitFor(() -> position(list, serverId) >= 0);
		int row = position(list, serverId);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent web = shadowOf(entry).getNextStartedActivity();
		String url = server.getBaseUrl() + "scoreboard/display_scoreboard/" + serverId;
		assertEquals(url, web.getStringExtra("url"));
		Activity page = Robolectric.buildActivity(LiveMatchWebViewActivity.class, web).setup().get();
		// The web view is the first child of the first child of the activity's content view.
		android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// Reads the scoreboard page straight from the server to check what the web view loads.
		String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("Kings24 vs Queens24") && html.contains("Innings 1: 6/0"));

		// A finger on the row's Share word opens the share apps dialog, and the chosen app gets the match's text.
		ComponentName whatsapp = ScoredMatch.installShareApp("com.whatsapp", "com.whatsapp.ContactPicker");
		// Touches the row's share view rather than the row itself, which opens the share apps
		// dialog.
		ScoredMatch.touch(list, row, R.id.matchlist_row_share, false);
		ListView apps = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareappsdialog_preferred_apps_lv);
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		Intent sent = shadowOf(entry).getNextStartedActivity();
		assertEquals(whatsapp, sent.getComponent());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Kings24 vs Queens24") && text.contains("Kings24 scored 6 runs in 1.0 overs losing 0 wickets"));
	}

	static int position(ListView list, long serverId) {
		// Scans the adapter in order and returns the first row with that server id, or -1 when
		// none has it.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Match) list.getAdapter().getItem(i)).getServerId() == serverId) return i;
		return -1;
	}

	/** J25: the scorer hands the match to a new scorer, who logs in on another phone and scores on from the server's overs. */
	@Test
	public void handOverScoringToAnotherDevice() throws Exception {
		logIn("g-scorer-25", "Ann Scorer", "ann25@example.com");
		long id = newMatch("Bulls25", "Bears25");
		OngoingMatchTabs tabs = openMatch(id);
		// Scores the first over on the scorer's device and syncs it, so the server holds the
		// match.
		long serverId = scoreMatch(tabs, false);
		tabs.findViewById(R.id.ongoingmatchTabs_menu_button).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ongoingmatch_menuoptions_continueScoringElsewhere_container).performClick();
		android.app.AlertDialog d = null;
		// Several dialogs may be showing, so the hand-over dialog is picked out by its checkbox.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (shown.findViewById(R.id.continueScoringElseWhere_CreateNew_CB) != null) d = (android.app.AlertDialog) shown;
		((android.widget.CheckBox) d.findViewById(R.id.continueScoringElseWhere_CreateNew_CB)).setChecked(true);
		((EditText) d.findViewById(R.id.continueScoringElseWhere_PlayerFirstName_editText)).setText("Ben");
		((EditText) d.findViewById(R.id.continueScoringElseWhere_PlayerSecondName_editText)).setText("Next");
		((EditText) d.findViewById(R.id.continueScoringElseWhere_PlayerMailId_editText)).setText("ben25@example.com");
		((EditText) d.findViewById(R.id.continueScoringElseWhere_password_editText)).setText("secret25");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// newMatch stores -1 as the secondary scorer, so a different value shows that the server
		// has recorded the hand-over.
		waitFor(() -> serverMatch(serverId).getLong("secondaryScorerServerId") != -1);
		long ben = serverMatch(serverId).getLong("secondaryScorerServerId");
		assertEquals(ben, new RenrotoDataSource(app).getMatchWithId(id).getSecondaryScorerServerId());

		newDevice();
		logIn("g-ben-25", "Ben Next", "ben25@example.com");
		// The new scorer's login yields the same server player that the hand-over created.
		assertEquals(ben, Utils.getSelfPlayer(app).getServerId());
		// My matches lists the match "In Progress"; a tap sends it to the toss screen, which fetches it.
		((RenrotoApplication) app).setDemoShown(true);
		EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.matchlist_list);
		// The handed-over match is the only one in the list on this empty device.
		waitFor(() -> list.getCount() == 1);
		ScoredMatch.touch(list, 0, false);
		Intent toss = shadowOf(page).getNextStartedActivity();
		assertEquals(TossScreen.class.getName(), toss.getComponent().getClassName());
		RenrotoDataSource ds = new RenrotoDataSource(app);
		long local = toss.getLongExtra("matchId", -1);
		// The toss intent carries the id of a new local row that points at the server match.
		assertEquals(serverId, ds.getMatchWithId(local).getServerId());
		Activity screen = Robolectric.buildActivity(TossScreen.class, toss).setup().get();
		// The toss screen fetches the match from the server and then moves on to the scoring
		// screen.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OngoingMatchTabs.class.getName(), next.getComponent().getClassName());
		// The fetched first over keeps the server id that the first device's sync gave it.
		assertEquals(find(oversOf(serverId), "index", 1).getLong("server_id"), ds.getOversOfMatch(0, local, 1).get(0).getServerId());
		OngoingMatchTabs resumed = Robolectric.buildActivity(OngoingMatchTabs.class, next).setup().get();
		assertEquals(6, resumed.mCurrentMatch.getFirstInningsScore());
		// Rebuilds the ScoreKeeper's state from the fetched overs, so scoring continues from 6
		// runs.
		resumed.restoreScorekeeper();
		balls(resumed.mScoreKeeper, "4", 1);
		// 6 runs fetched plus a four makes 10.
		assertEquals(10, resumed.mCurrentMatch.getFirstInningsScore());
		app.getSharedPreferences(Utils.getPreferenceFileName(resumed.mCurrentMatch), 0).edit()
				.putInt("syncSetting", SyncSetting.SYNC_EVERY_BALL.toInt()).commit();
		balls(resumed.mScoreKeeper, "1", 1);
		runSync();
		// One more single makes 11, and every-ball sync sends it to the server.
		assertEquals(11, serverMatch(serverId).getInt("score_firstinnings"));
	}

	/** J26: with the overlay setting on, each ball sends the scoreboard to the overlay server, which keeps the last one. */
	@Test
	public void overlayGetsEveryBall() throws Exception {
		logIn("g-scorer-26", "Olu Scorer", "olu26@example.com");
		// The match is created under the tournament with server id 4, whose name the overlay
		// reports.
		OngoingMatchTabs tabs = openMatch(newMatch("Rams26", "Goats26", 4));
		long serverId = scoreMatch(tabs, false);
		// The overlay setting stores the enabled label text itself, so the value must be read from
		// the same resource.
		tabs.getSharedPreferences(Utils.getPreferenceFileName(tabs.mCurrentMatch), 0).edit()
				.putString("overlaySyncState", tabs.getString(R.string.matchsettings_dialog_enabled_lable)).commit();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("overlayStreamingDeviceName", "Cam 1").commit();
		// The four takes the total from 6 to 10, which is the figure the overlay must show.
		balls(tabs.mScoreKeeper, "4", 1);
		// Polls until the overlay for this match exists and reports 10 runs, because the send is
		// asynchronous.
		waitFor(() -> server.state().getJSONObject("overlays").optJSONObject("" + serverId) != null
				&& server.state().getJSONObject("overlays").getJSONObject("" + serverId).toString().contains("\"runs\":10"));
		JSONObject overlay = server.state().getJSONObject("overlays").getJSONObject("" + serverId);
		assertEquals("Cam 1", overlay.getString("streaming_device_name"));
		assertEquals("Weekend Warriors Trophy", overlay.getString("tournament_name"));
		assertEquals("Rams26", overlay.getJSONObject("teams").getJSONObject("1").getString("name"));
	}

	/** Sync rules: an over the server already has asks for a duplicate-save mail; a refused token marks the match not synced. */
	@Test
	public void duplicateOverAndRefusedToken() throws Exception {
		logIn("g-scorer-27", "Dee Scorer", "dee27@example.com");
		long id = newMatch("Foxes27", "Wolves27");
		// overs never changed at the toss: nothing but the overs is sent, so the overs meet the refusal
		new RenrotoDataSource(app).updateMatchMetaFlags(0, id, 0);
		OngoingMatchTabs tabs = openMatch(id);
		long serverId = scoreMatch(tabs, false);
		String key = Utils.getPreferenceFileName(tabs.mCurrentMatch);
		app.getSharedPreferences(key, 0).edit().putInt("syncSetting", SyncSetting.SYNC_EVERY_BALL.toInt()).commit();

		// the reply to the first over was lost: the app still holds it as new
		((RenrotoApplication) app).getDataManager().getWritableDatabase().execSQL(
				"UPDATE overs SET server_id=-1, syncDirty=1 WHERE match_id=? AND innings=1 AND server_id!=-1", new Object[] {id});
		balls(tabs.mScoreKeeper, "1", 1);
		runSync();
		// The server answers the repeated over with a duplicate-save mail naming the match's
		// server id.
		assertTrue(server.state().getJSONArray("mails").toString().contains("Duplicate over for match " + serverId));
		assertEquals(1, oversOf(serverId).length());

		// Logging in as a different user swaps in a token that the server refuses for this match.
		logIn("g-other-27", "Ole Other", "ole27@example.com");
		balls(tabs.mScoreKeeper, "1", 1);
		runSync();
		// The refusal is recorded in the syncFailMatches preferences, under the match's preference
		// file name.
		assertEquals(-9, app.getSharedPreferences("syncFailMatches", 0).getInt(key, 0));
		assertEquals(1, oversOf(serverId).length());
	}

	// ---- helpers: the app's own login, a match made as the create screens store it, scoring, sync ----

	void logIn(String googleId, String name, String email) throws Exception {
		// Resetting first clears any account left by an earlier login in the same test.
		StandInSignInActivity.reset();
		StandInSignInActivity.setTestAccount(googleId, name, email);
		Activity login = Robolectric.buildActivity(GooglePlusLoginActivity.class).setup().get();
		// The login screen starts sign-in for a result. The plain started activity on the next
		// line is taken off the queue.
		Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).getNextStartedActivity();
		Activity google = Robolectric.buildActivity(StandInSignInActivity.class, signIn).setup().get();
		clickText(google, "Sign in as test user");
		// The sign-in result is handed back by hand, because activities built separately do not
		// exchange results.
		shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, shadowOf(google).getResultIntent());
		waitFor(() -> login.isFinishing());
		// A positive server id shows that the login reached the server.
		assertTrue(Utils.getSelfPlayer(app).getServerId() > 0);
	}

	static void clickText(Activity a, String text) {
		// Clicks the first view whose text matches. If no view has that text, get(0) throws and
		// the test fails.
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	long newMatch(String a, String b) {
		// -1 is passed as the tournament server id when no tournament is given.
		return newMatch(a, b, -1);
	}

	long newMatch(String a, String b, long tournament) {
		// Each team and player is given three players, nameP1 to nameP3, all with last name
		// "Last".
		RenrotoDataSource ds = new RenrotoDataSource(app);
		ds.open();
		Team[] teams = new Team[2];
		for (int t = 0; t < 2; t++) {
			String name = t == 0 ? a : b;
			teams[t] = new Team.Builder().setTeamName(name).setLocation("Pune").setSyncDirty(1).build();
			for (int i = 1; i <= 3; i++) teams[t].addPlayer(new Player(name + "P" + i, "Last"));
			// The team is saved and read back, so the match references teams that carry their
			// database ids.
			teams[t] = ds.getTeamWithId(ds.addTeam(teams[t]));
		}
		// Two overs, a toss already set, -1 scorer ids and metaDataChanged true make sync send the
		// match's details with its first overs.
		Match m = new Match.Builder().setTeamA(teams[0]).setTeamB(teams[1]).setGroundName("Oval").setLocation("Pune")
				.setStartTime(System.currentTimeMillis()).setNoOfOvers(2).setMatchStatus(MatchStatus.MATCHSTATUS_UNPLAYED)
				.setTossWin(1).setTossWinTeamChoseTo(1).setStartedLocally(true).setSyncDirty(1).setTournamentServerId(tournament)
				.setPrimaryScorerServerId(-1).setSecondaryScorerServerId(-1).setMetaDataChanged(true).build();
		long id = ds.addMatch(m);
		// The source is closed once the match is written. Screens open their own sources.
		ds.close();
		return id;
	}

	Match local(OngoingMatchTabs tabs) {
		// Reads the match back from the database, because sync writes the server id there rather
		// than into the screen's in-memory match.
		return tabs.dataSource.getMatchWithId(tabs.mCurrentMatch.getId());
	}

	long scoreMatch(long matchId, boolean finish) throws Exception {
		// Opens the match screen first, then scores and syncs through it.
		return scoreMatch(openMatch(matchId), finish);
	}

	/** Scores the first over (and with finish the rest of a two-over match the chasers win) and lets the app sync it; returns the match's server id. */
	long scoreMatch(OngoingMatchTabs tabs, boolean finish) throws Exception {
		ScoreKeeper sk = tabs.mScoreKeeper;
		Team bowl = startInnings(tabs);
		// The first over is six singles, so the bowler must be changed on the next line before any
		// later ball.
		balls(sk, "1", 6);
		sk.setNewBowlerAndStriker(bowl.getPlayerAtPosition(1), true);
		if (finish) {
			// A second over of singles makes 12. Three sixes in the second innings then make 18
			// and win the chase.
			balls(sk, "1", 6);
			sk.endInnings(InningsCompleteReason.REASON_OVER_COMPLETE, MatchResult.MATCHRESULT_UNKNOWN);
			startInnings(tabs);
			balls(sk, "6", 3);
			sk.endInnings(InningsCompleteReason.REASON_GAINED_LEAD, tabs.mCurrentMatch.getMatchResult());
			waitFor(() -> !sk.dbUpdatePending);
		}
		runSync();
		return local(tabs).getServerId();
	}

	/** A new process has no self player cached from an earlier one. */
	static void forgetSelfPlayer() throws Exception {
		// Clears Utils' static self field by reflection, so the next lookup reads the current
		// login.
		java.lang.reflect.Field self = Utils.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
	}

	/** The same app on another phone: a new process, an empty database, no one logged in. */
	void newDevice() throws Exception {
		forgetSelfPlayer();
		((RenrotoApplication) app).getDataManager().close();
		app.deleteDatabase("renroto.db");
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		// The server is configured again after the preferences are cleared.
		TestServer.use(app);
	}

	static String text(Activity a) {
		// Walks the view tree breadth first and collects the text of every TextView, one per line.
		StringBuilder b = new StringBuilder();
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
		views.add(a.getWindow().getDecorView());
		while (!views.isEmpty()) {
			android.view.View v = views.poll();
			if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
			if (v instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		return b.toString();
	}

	/** Starts one of the match screen's tabs inside it, as its tab host does on a phone. */
	static <T extends Activity> T tab(OngoingMatchTabs tabs, Class<T> type) {
		// The parent is set before setup, so the tab can reach the match screen while it is being
		// created.
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, new Intent(tabs, type));
		shadowOf(c.get()).setParent(tabs);
		return c.setup().get();
	}

	OngoingMatchTabs openMatch(long matchId) {
		// matchType 0 opens the match as one scored on this device.
		Intent i = new Intent(app, OngoingMatchTabs.class).putExtra("matchId", matchId).putExtra("matchType", 0);
		return Robolectric.buildActivity(OngoingMatchTabs.class, i).setup().get();
	}

	/** Opens the next innings with the first two batsmen and the first bowler, as the scorer picks them; returns the bowling side. */
	static Team startInnings(OngoingMatchTabs tabs) throws Exception {
		ScoreKeeper sk = tabs.mScoreKeeper;
		Team bat = tabs.mCurrentMatch.getBattingTeam(), bowl = tabs.mCurrentMatch.getBowlingTeam();
		android.content.SharedPreferences prefs = tabs.getSharedPreferences(Utils.getPreferenceFileName(tabs.mCurrentMatch), 0);
		// The current over id is read first, so the wait below can tell when the new innings has
		// created its first over.
		long before = prefs.getLong("current_over_id", -1);
		sk.startNewInnings(bat.getPlayerAtPosition(0), bat.getPlayerAtPosition(1), bowl.getPlayerAtPosition(0));
		waitFor(() -> prefs.getLong("current_over_id", -1) != before);
		return bowl;
	}

	void balls(ScoreKeeper sk, String what, int n) throws Exception {
		// Each ball is pushed and summarised, then the test waits for its database write.
		// balls(sk, "1", 6), for example, adds six singles.
		for (int i = 0; i < n; i++) {
			sk.push(what);
			sk.summarize();
			waitFor(() -> !sk.dbUpdatePending);
		}
	}

	/** Lets the screen's sync timer fire and runs the service it starts, as the system would. */
	void runSync() throws Exception {
		// The sleep lets background work finish. Advancing the looper's clock 30 seconds fires the
		// screen's sync timer.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Intent service;
		// Other services may have been started first, so they are skipped until the sync service's
		// intent is found.
		do service = shadowOf(app).getNextStartedService();
		while (!service.getComponent().getClassName().equals(SyncMatchSummaryIntentService.class.getName()));
		runService(SyncMatchSummaryIntentService.class, service);
	}

	/** Runs an IntentService as the system does, on its own worker thread, until it stops itself. */
	static void runService(Class<? extends android.app.Service> type, Intent intent) throws Exception {
		// Creating the service and delivering one start command runs its work on the service's
		// worker thread.
		android.app.Service svc = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		// The service stops itself when its work is done, and main-thread callbacks are then
		// drained.
		waitFor(() -> shadowOf(svc).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
	}

	JSONObject serverMatch(long id) throws Exception {
		// Returns the server's match with that server id, or null if the server has none.
		return find(server.state().getJSONArray("matches"), "server_id", id);
	}

	JSONArray oversOf(long matchId) throws Exception {
		// Collects the server's overs whose match field equals the given server id, in the
		// server's order.
		JSONArray out = new JSONArray(), overs = server.state().getJSONArray("overs");
		for (int i = 0; i < overs.length(); i++) if (overs.getJSONObject(i).getLong("match") == matchId) out.put(overs.get(i));
		return out;
	}

	static JSONObject find(JSONArray a, String key, long value) throws Exception {
		// Returns the first object whose field equals the value, or null when none does.
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getLong(key) == value) return a.getJSONObject(i);
		return null;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 400 times, idling the looper and sleeping 50 ms each round, which is about
		// 20 seconds. The final check fails with "timed out".
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.call());
	}
}
