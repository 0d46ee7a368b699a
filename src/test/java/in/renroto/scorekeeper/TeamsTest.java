/*
 * Drives the player and team screens end to end under Robolectric, against a test server and a
 * Facebook graph held by StandInGraph. Covered are players added by hand or from a friend search,
 * teams built, edited, synced, listed and searched, and duplicates refused. setUp points the
 * application at the server and resets the graph; four of the six tests then log in through
 * FacebookLoginActivity. A screen's result is passed back with receiveResult to the activity that
 * started it. Background work is waited for by idling the main looper, and outcomes are checked in
 * the local data source and the server's JSON state.
 */
package in.renroto.scorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.StandInGraph;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.service.TriggerPlayerAddedMailsIntentService;
import in.renroto.scorekeeper.ui.AddAnyUserFromFb;
import in.renroto.scorekeeper.ui.AddExistingPlayerToTeam;
import in.renroto.scorekeeper.ui.AddPlayerActivity;
import in.renroto.scorekeeper.ui.EntryPage;
import in.renroto.scorekeeper.ui.FacebookLoginActivity;
import in.renroto.scorekeeper.ui.TeamsActivity;
import in.renroto.scorekeeper.ui.TeamsFragment;
import in.renroto.scorekeeper.ui.ViewEditTeam;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Players and teams (J6-J9): add players, create, edit, list and search teams. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {
	private RenrotoApplication app;
	/**
	 * Kept from setUp so tests can read the server's state, such as its teams and mails lists.
	 */
	private server.ScoreServer server;

	@Before
	public void setUp() throws Exception {
		app = (RenrotoApplication) RuntimeEnvironment.getApplication();
		server = TestServer.use(app);
		// The graph is reached through a static get(), so it is reset here before each test sets
		// its own user and friends.
		StandInGraph.get().reset();
	}

	@Test
	public void playerAddedByHand() {
		// Tab 2 is the add-player form; after the save the success dialog is confirmed, and the
		// player is looked up by email.
		EntryPage page = createNewTab(2);
		page.findViewById(R.id.addplayer_by_email_button).performClick();
		fillPlayer(page, "Anil", "Kumble", "anil@example.com", "9876543210");
		assertEquals(page.getString(R.string.addplayer_addingsuccess), message(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);

		// get(0) throws if no row has that email, which fails the test as surely as a wrong phone.
		Player saved = new RenrotoDataSource(app).getPlayersWithSelection("email=?", new String[] {"anil@example.com"}).get(0);
		assertEquals("9876543210", saved.getPhoneNumber());
		// The add-team tab now lists the new player.
		assertEquals(1, ((ListView) page.findViewById(R.id.addteam_selectedPlayers_listview)).getAdapter().getCount());
	}

	@Test
	public void playerAddedFromFacebookFriendSearch() throws Exception {
		StandInGraph.get().addFriend("200000000000002", "Ravi", "Shastri");
		// The logged-in user holds only the email permission, so the friend search must first ask
		// for more.
		StandInGraph.get().logIn(Arrays.asList("email"));
		EntryPage page = createNewTab(2);
		page.findViewById(R.id.addplayer_searchForAnyUser_Button).performClick();
		// The friends permission is asked for first, through the stand-in login screen.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent login = shadowOf(page).getNextStartedActivity();
		// The login intent itself goes back as the result data, so the page gets the request's own
		// extras.
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, login);
		idle();
		Intent search = shadowOf(page).getNextStartedActivity();
		assertEquals(AddAnyUserFromFb.class.getName(), search.getComponent().getClassName());

		AddAnyUserFromFb fb = Robolectric.buildActivity(AddAnyUserFromFb.class, search).setup().get();
		((EditText) fb.findViewById(R.id.addanyuserfromfb_SearchBox_edittext)).setText("Ravi");
		fb.findViewById(R.id.addanyuserfromfb_search_GoButton).performClick();
		final ListView list = (ListView) fb.findViewById(R.id.addanyuserfromfb_list);
		// The search runs in the background; this waits until the list holds exactly one result.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Without layout the ListView makes no child rows and getChildAt(0) would be null.
		ScoredMatch.layout(fb);
		// A row bound again, as a recycled row is, still shows the name beside the picture.
		View row = list.getAdapter().getView(0, list.getChildAt(0), list);
		TextView shown = (TextView) row.findViewById(R.id.fbqueryresultlistrow_name);
		assertEquals("Ravi Shastri", shown.getText().toString());
		assertTrue(shown.isShown());
		// A null view with position 0 and id 0 is enough to run the list's item click listener.
		list.performItemClick(null, 0, 0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Built separately, the search screen's result isn't delivered to the page, so it is
		// handed over by hand.
		shadowOf(page).receiveResult(search, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		idle();

		assertEquals(page.getString(R.string.addplayer_addingsuccess), message(dialog()));
		Player friend = new RenrotoDataSource(app).getPlayersWithSelection("fbId=?", new String[] {"200000000000002"}).get(0);
		assertEquals("Ravi Shastri", friend.getPlayerName());
	}

	/**
	 * Logs in, registers a second user straight on the server, then builds a team of the user and
	 * that server-found player, saves it with a ground and location, syncs it, and checks the
	 * local ids, the server copy and the added-player mail.
	 */
	@Test
	public void teamCreatedWithPlayersFromServerSearchAndSynced() throws Exception {
		logIn();
		register("dilip.v@example.com", "Dilip", "Vengsarkar");
		EntryPage page = createNewTab(1);
		page.findViewById(R.id.addteam_addself_to_team_button).performClick();
		page.findViewById(R.id.addteam_add_existing_player_button).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		AddExistingPlayerToTeam picker = Robolectric.buildActivity(AddExistingPlayerToTeam.class, pick).setup().get();
		final ListView found = (ListView) picker.findViewById(R.id.addteam_list);
		// The server search starts only once the local list has loaded; the next wait needs
		// exactly the one searched-for player.
		waitFor(() -> found.getAdapter().getCount() > 0); // the players on this device
		((EditText) picker.findViewById(R.id.addteam_SearchBox_edittext)).setText("Vengsarkar");
		picker.findViewById(R.id.addteam_search_GoButton).performClick();
		waitFor(() -> found.getAdapter().getCount() == 1 && ((Player) found.getAdapter().getItem(0)).getPlayerName().equals("Dilip Vengsarkar"));
		// Row 0 is checked, so saving returns that player as the picker's result.
		found.setItemChecked(0, true);
		picker.findViewById(R.id.bottombar_save).performClick();
		shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();

		((EditText) page.findViewById(R.id.addteam_TeamName_editText)).setText("Chennai Kings");
		page.findViewById(R.id.addteam_save).performClick();
		// Saving opens a form dialog asking for the home ground and location.
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.saveteamdialogContents_HomeGround_editText)).setText("Chepauk");
		((EditText) form.findViewById(R.id.saveteamdialogContents_Location_editText)).setText("Chennai");
		form.findViewById(R.id.saveteamdialogContents_ok_Button).performClick();
		idle();
		click(dialog(), DialogInterface.BUTTON_POSITIVE); // Sync now
		click(dialog(), DialogInterface.BUTTON_POSITIVE); // confirm
		waitForDialog(page.getString(R.string.AddTeam_Dialog_Message_SyncTeamSuccess));

		Team team = new RenrotoDataSource(app).getTeamsWithSelection("name=?", new String[] {"Chennai Kings"}).get(0);
		// The name lookup gives only the id; the team is read again by id and its player list
		// checked below.
		team = new RenrotoDataSource(app).getTeamWithId(team.getId());
		// -1 marks an id the server has not yet given.
		assertNotEquals(-1, team.getServerId());
		for (Player p : team.getPlayersList()) assertNotEquals(-1, p.getServerId());
		JSONObject onServer = serverTeam(team.getServerId());
		// Two players: the logged-in user and the registered one.
		assertEquals(2, onServer.getJSONArray("players").length());
		assertEquals("Chepauk", onServer.getString("homeGround"));

		Intent mails = shadowOf(app).getNextStartedService();
		assertEquals(TriggerPlayerAddedMailsIntentService.class.getName(), mails.getComponent().getClassName());
		// create then startCommand with flags 0 and start id 1 runs the service's work as one
		// start would.
		Robolectric.buildService(TriggerPlayerAddedMailsIntentService.class, mails).create().startCommand(0, 1);
		// Polls until the server's mails list mentions the address of the player added to the
		// team.
		waitFor(() -> server.state().optJSONArray("mails").toString().contains("dilip.v@example.com"));
	}

	/**
	 * A two-player team is edited on ViewEditTeam, renamed and saved, which syncs it and
	 * broadcasts its id. It is then reopened twice: a removal dropped by leaving without saving,
	 * then a removal saved.
	 */
	@Test
	public void teamEditedRenamedAndSynced() throws Exception {
		logIn();
		Team team = localTeam("Pune Panthers", new Player("Kiran", "More"), new Player("Chetan", "Sharma"));
		// A one-element array lets the anonymous receiver write the id the broadcast carries.
		final long[] updated = {-1};
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updated[0] = intent.getLongExtra("teamId", -1);
			}
		}, new IntentFilter("action.teamUpdated"));

		Intent open = new Intent(app, ViewEditTeam.class).putExtra("team", team).putExtra("enableEditName", true);
		ViewEditTeam screen = Robolectric.buildActivity(ViewEditTeam.class, open).setup().get();
		ListView players = (ListView) screen.findViewById(R.id.vieweditteam_players_listview);
		assertEquals(2, players.getAdapter().getCount());
		screen.findViewById(R.id.vieweditteam_addExistingPlayer_button).performClick();
		// Only the request code of the picker start is checked; the picker itself is not opened.
		assertEquals(0, shadowOf(screen).getNextStartedActivityForResult().requestCode);

		// A new player, made on the add-player screen (request code 1).
		screen.findViewById(R.id.vieweditteam_addNewPlayer_button).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1, add.requestCode);
		// AddPlayerActivity uses the same field ids as the EntryPage form, so fillPlayer works on
		// both.
		AddPlayerActivity adder = Robolectric.buildActivity(AddPlayerActivity.class, add.intent).setup().get();
		fillPlayer(adder, "Sunil", "Gavaskar", "sunny@example.com", "");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(screen).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
		idle();
		// Three rows: the two first players and the one just made.
		assertEquals(3, players.getAdapter().getCount());

		// Chetan Sharma is taken out.
		players.getAdapter().getView(2, null, players).findViewById(R.id.vieweditteamPlayerRow_removePlayerButton).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, players.getAdapter().getCount());

		EditText name = (EditText) screen.findViewById(R.id.vieweditteam_TeamName_editText);
		name.setText("Pune Warriors");
		screen.findViewById(R.id.vieweditteam_save_button).performClick();
		waitForDialog(screen.getString(R.string.AddTeam_Dialog_Message_SyncTeamSuccess));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The receiver saw action.teamUpdated with this team's local id.
		assertEquals(team.getId(), updated[0]);
		Team saved = new RenrotoDataSource(app).getTeamWithId(team.getId());
		assertEquals("Pune Warriors", saved.getTeamName());
		// The new player is listed first and the removed one is gone.
		assertEquals("[Sunil Gavaskar, Kiran More]", names(saved.getPlayersList()));
		JSONObject onServer = serverTeam(saved.getServerId());
		assertEquals("Pune Warriors", onServer.getString("name"));
		assertEquals(2, onServer.getJSONArray("players").length());

		// Edited again, the synced team sends only the change: Kiran More leaves.
		screen = Robolectric.buildActivity(ViewEditTeam.class, new Intent(app, ViewEditTeam.class).putExtra("team", saved)).setup().get();
		players = (ListView) screen.findViewById(R.id.vieweditteam_players_listview);
		players.getAdapter().getView(1, null, players).findViewById(R.id.vieweditteamPlayerRow_removePlayerButton).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Left without saving, Kiran More stays.
		screen.onBackPressed();
		// The positive button of the dialog back raises confirms leaving; the data source is then
		// read to show nothing was written.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		saved = new RenrotoDataSource(app).getTeamWithId(team.getId());
		assertEquals("[Sunil Gavaskar, Kiran More]", names(saved.getPlayersList()));
		screen = Robolectric.buildActivity(ViewEditTeam.class, new Intent(app, ViewEditTeam.class).putExtra("team", saved)).setup().get();
		players = (ListView) screen.findViewById(R.id.vieweditteam_players_listview);
		players.getAdapter().getView(1, null, players).findViewById(R.id.vieweditteamPlayerRow_removePlayerButton).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		screen.findViewById(R.id.vieweditteam_save_button).performClick();
		waitForDialog(screen.getString(R.string.AddTeam_Dialog_Message_SyncTeamSuccess));
		// The server copy now holds one player.
		assertEquals(1, serverTeam(saved.getServerId()).getJSONArray("players").length());
	}

	/**
	 * Teams posted to the server under this user's token appear in the home-teams list; a
	 * TeamsActivity with no extras refreshes known teams, finds one by a server search, and
	 * returns it picked.
	 */
	@Test
	public void teamsListedFromServerRefreshedAndSearched() throws Exception {
		logIn();
		// Two teams this user made on another device.
		for (String name : new String[] {"Bangalore Blasters", "Chennai Chargers"}) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The logged-in user's token makes the server record these teams as this user's.
			params.add(new BasicNameValuePair("auth_token", app.getRenrotoAuthToken()));
			params.add(new BasicNameValuePair("name", name));
			// post does not wait; the list waits below cover the two saves finishing.
			post(Constants.URL_POST_SAVE_NEW_TEAM, params);
		}

		TeamsActivity home = Robolectric.buildActivity(TeamsActivity.class,
				new Intent(app, TeamsActivity.class).putExtra(TeamsFragment.TEAMS_TYPE, TeamsFragment.TYPE_HOME_TEAMS)).setup().get();
		final ListView homeList = (ListView) home.findViewById(R.id.selectawayteam_list);
		waitFor(() -> listed(homeList, "Bangalore Blasters") && listed(homeList, "Chennai Chargers"));
		assertEquals(2, homeList.getAdapter().getCount());

		// Started as FindMatchesFragment starts it: known teams refreshed, then a server search.
		TeamsActivity away = Robolectric.buildActivity(TeamsActivity.class).setup().get();
		final ListView awayList = (ListView) away.findViewById(R.id.selectawayteam_list);
		waitFor(() -> listed(awayList, "Bangalore Blasters"));
		((EditText) away.findViewById(R.id.selectawayteam_SearchBox_edittext)).setText("Blasters");
		away.findViewById(R.id.selectawayteam_search_GoButton).performClick();
		// The search is known to be done when its completion toast is the latest.
		waitFor(() -> away.getString(R.string.SelectAwayteamTab_Toast_Search_Complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, awayList.getAdapter().getCount());
		View row = awayList.getAdapter().getView(0, null, awayList);
		// Tapping the row's radio container picks the team and finishes the screen with it as the
		// result.
		row.findViewById(R.id.selecthometeam_teamRow_radioContainer).performClick();
		assertTrue(away.isFinishing());
		Team picked = shadowOf(away).getResultIntent().getParcelableExtra("team");
		assertEquals("Bangalore Blasters", picked.getTeamName());
		// The picked team carries the id the server gave it.
		assertNotEquals(-1, picked.getServerId());
	}

	/**
	 * Checks refusals: missing fields, a bad email, an email or phone already held by another
	 * player, a team name already used. A player who batted in a local match also can't be removed
	 * from his team.
	 */
	@Test
	public void duplicatePlayersAndTeamNamesRefusedAndPlayersOfLocalMatchesKept() throws Exception {
		logIn();
		EntryPage page = createNewTab(2);
		page.findViewById(R.id.addplayer_by_email_button).performClick();
		fillPlayer(page, "Anil", "Kumble", "", "");
		assertEquals(page.getString(R.string.AddPlayer_Dialog_Message_RequiredFields), message(dialog()));
		fillPlayer(page, "Anil", "Kumble", "anil@example", "");
		assertEquals(page.getString(R.string.AddPlayer_Dialog_Message_InvalidEmail), message(dialog()));
		fillPlayer(page, "Anil", "Kumble", "anil@example.com", "9876543210");
		// The negative button keeps the form open for another player.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE); // add more
		fillPlayer(page, "Javagal", "Srinath", "anil@example.com", "");
		assertEquals(String.format(page.getString(R.string.AddPlayer_Dialog_Message_formatted_PlayerWithSameEmailAlreadyExists), "Anil Kumble"), message(dialog()));
		fillPlayer(page, "Javagal", "Srinath", "", "9876543210");
		assertEquals(String.format(page.getString(R.string.AddPlayer_Dialog_Message_formatted_PlayerWithSamePhoneAlreadyExists), "Anil Kumble"), message(dialog()));
		// The refused player was never stored under either clash.
		assertEquals(0, new RenrotoDataSource(app).getPlayersWithSelection("first_name=?", new String[] {"Javagal"}).size());

		// A team of the same name and owner already on this device.
		Player anil = new RenrotoDataSource(app).getPlayersWithSelection("email=?", new String[] {"anil@example.com"}).get(0);
		Player venkat = new Player("Venkatesh", "Prasad");
		Team team = localTeam("Mysore Lancers", anil, venkat);
		openTab(page, 1);
		page.findViewById(R.id.addteam_addself_to_team_button).performClick();
		((EditText) page.findViewById(R.id.addteam_TeamName_editText)).setText("Mysore Lancers");
		page.findViewById(R.id.addteam_save).performClick();
		assertEquals(page.getString(R.string.AddTeam_Dialog_Message_TeamWithNameAlreadyExists), message(dialog()));

		// Anil has batted in a match on this device, so he stays in the team.
		android.database.sqlite.SQLiteDatabase db = app.getDataManager().getWritableDatabase();
		db.execSQL("insert into matches(teamA, ground, started_locally) values (?, 'Mysore', 1)", new Object[] {team.getId()});
		db.execSQL("insert into balls(match_id, striker_id) values ((select max(_id) from matches), ?)", new Object[] {anil.getId()});
		ViewEditTeam screen = Robolectric.buildActivity(ViewEditTeam.class, new Intent(app, ViewEditTeam.class).putExtra("team", team)).setup().get();
		ListView players = (ListView) screen.findViewById(R.id.vieweditteam_players_listview);
		// Rows are removed from index 1 down to 0, so the first removal doesn't move the second
		// row's index.
		for (int i = 1; i >= 0; i--) {
			players.getAdapter().getView(i, null, players).findViewById(R.id.vieweditteamPlayerRow_removePlayerButton).performClick();
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
		}
		// The latest dialog is the refusal of the second removal; the other removal went through.
		assertEquals(String.format(screen.getString(R.string.vieweditteam_Dialog_Message_formatted_PlayerCannotBeRemoved), "Anil Kumble"), message(dialog()));
		screen.findViewById(R.id.vieweditteam_save_button).performClick();
		waitForDialog(screen.getString(R.string.AddTeam_Dialog_Message_SyncTeamSuccess));
		assertEquals("[Anil Kumble]", names(new RenrotoDataSource(app).getTeamWithId(team.getId()).getPlayersList()));
		// The screen's list drops the removed player too, leaving one row.
		assertEquals(1, players.getAdapter().getCount());
	}

	/** Logs the stand-in Facebook test user in through the app's own login screen and server. */
	private void logIn() throws Exception {
		// The test user is set on the graph first, so the login the app starts returns that user.
		StandInGraph.get().setUser("100000000000501", "Rahul", "Dravid", "rahul.d@example.com");
		FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
		Intent standIn = shadowOf(login).getNextStartedActivity();
		// The started login intent goes back as its own result, as if the user had approved.
		shadowOf(login).receiveResult(standIn, Activity.RESULT_OK, standIn);
		// Finishing signals the app's server login is over; the result code then shows it
		// succeeded.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/**
	 * Makes a server account with a fixed password by posting the registration form.
	 */
	private void register(String email, String first, String last) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", email));
		params.add(new BasicNameValuePair("password", "secret1"));
		params.add(new BasicNameValuePair("first_name", first));
		params.add(new BasicNameValuePair("last_name", last));
		post(Constants.URL_REGISTERATION, params);
	}

	/**
	 * The job is started and not awaited; callers rely on later list or server-state polls to see
	 * it done.
	 */
	private static void post(String url, List<NameValuePair> params) {
		new DownloadJsonJob("POST", url, params, new DownloadJsonJob.DownloadListenerInterface() {
			@Override
			public void onDownloadComplete(JSONObject result) {
			}

			@Override
			public void onError(Exception e) {
				throw new AssertionError(e);
			}
		}, "TeamsTest").start();
	}

	/**
	 * The self player's server id is the owner, and the team is marked a home team.
	 */
	private Team localTeam(String name, Player... players) {
		Team team = new Team.Builder().setTeamName(name).setOwnerServerId(Utils.getSelfPlayer(app).getServerId())
				.setHomeGround("Ground").setLocation("City").setIsHomeTeam(true).addPlayers(new ArrayList<Player>(Arrays.asList(players))).build();
		team.setId(new RenrotoDataSource(app).addTeam(team, 0, 1));
		// The team is read back by id, so the caller gets it as stored with the ids the data
		// source gave.
		return new RenrotoDataSource(app).getTeamWithId(team.getId());
	}

	/**
	 * Linear search of the server's teams by server_id; an absent team fails the test.
	 */
	private JSONObject serverTeam(long serverId) throws Exception {
		JSONArray teams = server.state().getJSONArray("teams");
		for (int i = 0; i < teams.length(); i++)
			if (teams.getJSONObject(i).getLong("server_id") == serverId) return teams.getJSONObject(i);
		throw new AssertionError("no team " + serverId);
	}

	/** EntryPage on its Create new page, with the given tab (1 add team, 2 add player) open. */
	private static EntryPage createNewTab(int tab) {
		// Page 0 of the pager is Create new; idling lets its fragments attach before the tab
		// switch.
		EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
		((ViewPager) page.findViewById(R.id.entrypage_viewpager)).setCurrentItem(0);
		idle();
		openTab(page, tab);
		return page;
	}

	private static void openTab(EntryPage page, int tab) {
		((FragmentTabHost) page.findViewById(R.id.newmatchorteamtabs_tabhost)).setCurrentTab(tab);
		idle();
	}

	/**
	 * Fills the four add-player fields and saves; a blank string leaves that field empty for the
	 * validation checks.
	 */
	private static void fillPlayer(Activity screen, String first, String second, String email, String phone) {
		((EditText) screen.findViewById(R.id.addPlayerDialogContents_PlayerFirstName_editText)).setText(first);
		((EditText) screen.findViewById(R.id.addPlayerDialogContents_PlayerSecondName_editText)).setText(second);
		((EditText) screen.findViewById(R.id.addPlayerDialogContents_PlayerMailId_editText)).setText(email);
		((EditText) screen.findViewById(R.id.addPlayerDialogContents_phoneNo_editText)).setText(phone);
		screen.findViewById(R.id.addplayer_savePlayerByEmail_button).performClick();
		idle();
	}

	/**
	 * Each adapter item is cast to Team, so the list must hold only teams.
	 */
	private static boolean listed(ListView list, String teamName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Team) list.getAdapter().getItem(i)).getTeamName().equals(teamName)) return true;
		return false;
	}

	/**
	 * List.toString gives the bracketed, comma-joined form the assertions compare against, for
	 * example [A B, C D].
	 */
	private static String names(List<Player> players) {
		List<String> names = new ArrayList<String>();
		for (Player p : players) names.add(p.getPlayerName());
		return names.toString();
	}

	private static AlertDialog dialog() {
		// Latest alert dialog shown anywhere; if no new one opened, an older one is returned.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click runs what the click posted, such as the next dialog.
		idle();
	}

	private static void waitForDialog(final String text) throws Exception {
		// A dialog still showing is required, so an earlier dismissed one with the same text
		// doesn't pass.
		waitFor(() -> dialog() != null && dialog().isShowing() && text.equals(message(dialog())));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Up to 1000 rounds of an idle and a 10 ms sleep, at least about 10 seconds; the condition is
	 * checked once more by assertTrue.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
