/*
 * Robolectric tests cover creating a match from EntryPage's Add match tab, then its toss and
 * start. Three home teams are stored before each test. Sam Both is one player row on both Tigers
 * and Bears, while Lions share nobody. Teams are picked from the tab's single list, and each test
 * checks the stored match, the sync service intent and the toss or ongoing-match screen. Waits go
 * through waitFor, which idles the main looper and polls a condition.
 */
package in.renroto.scorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.service.SyncNewMatchIntentService;
import in.renroto.scorekeeper.ui.EntryPage;
import in.renroto.scorekeeper.ui.NewMatchTeamTabsFragment;
import in.renroto.scorekeeper.ui.OngoingMatchTabs;
import in.renroto.scorekeeper.ui.SearchTournamentsActivity;
import in.renroto.scorekeeper.ui.TossScreen;
import java.util.Arrays;
import java.util.concurrent.Callable;
import kankan.wheel.widget.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Creating a match in EntryPage > Create new > Add match, then its toss and start. */
@RunWith(RobolectricTestRunner.class)
public class AddMatchTest {
	private RenrotoDataSource ds;
	/**
	 * These are the local ids of the three teams, compared with the team ids a created match
	 * stores.
	 */
	private long lionsId, tigersId, bearsId;
	private EntryPage page;

	@Before
	public void teams() throws Exception {
		TestServer.use(RuntimeEnvironment.getApplication());
		ds = new RenrotoDataSource(RuntimeEnvironment.getApplication());
		Player shared = new Player("Sam", "Both");
		// Sam is stored once and his new id is set on the object, so Tigers and Bears both refer
		// to the same player row. That shared row is what the overlap check reports.
		shared.setId(ds.addPlayer(shared));
		lionsId = addTeam("Lions", new Player("Leo", "One"), new Player("Leo", "Two"), new Player("Leo", "Three"));
		tigersId = addTeam("Tigers", new Player("Tim", "One"), new Player("Tim", "Two"), shared);
		bearsId = addTeam("Bears", new Player("Ben", "One"), shared);
	}

	private long addTeam(String name, Player... players) {
		// The ground is the team name plus ' Oval', so Lions get 'Lions Oval', the ground the
		// match form is expected to prefill.
		Team.Builder b = new Team.Builder().setTeamName(name).setHomeGround(name + " Oval")
				.setState("Karnataka").setCountry("India").addPlayers(Arrays.asList(players));
		b.setIsHomeTeam(true);
		return ds.addTeam(b.build());
	}

	/** Opens the Add match tab and picks the two teams from its home and away lists. */
	private void openAddMatchAndPick(String home, String away) throws Exception {
		page = Robolectric.buildActivity(EntryPage.class).setup().get();
		((ViewPager) page.findViewById(R.id.entrypage_viewpager)).setCurrentItem(0);
		idle();
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			// the away list shows stored teams once the lists count as downloaded
			if (f instanceof NewMatchTeamTabsFragment) ((NewMatchTeamTabsFragment) f).awayTeamListDownloaded = true;
		}
		// A null name skips that pick and leaves the side empty.
		if (home != null) pickTeam(home);
		if (away != null) pickTeam(away); // picking the home team moved on to the away list
	}

	private void pickTeam(final String name) throws Exception {
		// A one-element array lets the anonymous Callable record the found position.
		final int[] pos = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both sides are picked from this same list id. If names repeat, the last matching
				// position wins.
				ListView list = (ListView) page.findViewById(R.id.selectawayteam_list);
				for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
					if (((Team) list.getAdapter().getItem(i)).getTeamName().equals(name)) pos[0] = i;
				}
				return pos[0] != -1;
			}
		});
		ListView list = (ListView) page.findViewById(R.id.selectawayteam_list);
		// performItemClick needs a view, and a fresh one from the adapter is enough to fire the
		// item listener.
		list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], 0);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 400 rounds of 25 ms, about 10 seconds. The closing assert evaluates the
		// condition once more, so a timeout fails the test.
		for (int i = 0; i < 400 && !done.call(); i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	private void click(int id) {
		page.findViewById(id).performClick();
		idle();
	}

	/** J10: a limited-overs match with ground, overs and a tournament is stored, synced and tossed. */
	@Test
	public void createsLimitedOversMatch() throws Exception {
		// Server id 77 is what the match must carry as its tournament id once this tournament is
		// picked.
		ds.addTournament(new Tournament.Builder().setServerId(77).setName("Summer Cup").setRounds(1).build());
		openAddMatchAndPick("Lions", "Tigers");
		assertEquals("Lions vs Tigers", ((TextView) page.findViewById(R.id.addmatch_selectedTeams_LatoTextView)).getText().toString());
		assertEquals("Lions Oval", ((EditText) page.findViewById(R.id.addmatch_ground_editText)).getText().toString());
		WheelView overs = (WheelView) page.findViewById(R.id.addmatch_overcountWheel);
		assertEquals(4, overs.getCurrentItem()); // the preferred 5 overs
		// Wheel index 19 is 20 overs, one more than the index, just as index 4 is 5 overs.
		overs.setCurrentItem(19);

		click(R.id.addmatch_searchTournament_button);
		Intent search = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchTournamentsActivity.class.getName(), search.getComponent().getClassName());
		final Activity tournaments = Robolectric.buildActivity(SearchTournamentsActivity.class, search).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly the one stored tournament must be listed before it is tapped.
				return ((ListView) tournaments.findViewById(R.id.searchtournaments_list)).getAdapter().getCount() == 1;
			}
		});
		ListView list = (ListView) tournaments.findViewById(R.id.searchtournaments_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertTrue(tournaments.isFinishing());
		assertEquals("Summer Cup", ((EditText) page.findViewById(R.id.addmatch_tournament_editText)).getText().toString());

		// Create starts the sync service with the match and opens the toss screen. matchType 0 is
		// this limited-overs match; the Test match test expects 1.
		click(R.id.addmatch_create_button);
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncNewMatchIntentService.class.getName(), sync.getComponent().getClassName());
		Intent toss = shadowOf(page).getNextStartedActivity();
		assertEquals(TossScreen.class.getName(), toss.getComponent().getClassName());
		assertEquals(0, toss.getIntExtra("matchType", -1));
		Match match = ds.getMatchWithId(toss.getLongExtra("matchId", -1));
		// The match parcelled into the sync intent has the same id as the stored one.
		assertEquals(match.getId(), ((Match) sync.getParcelableExtra("match")).getId());
		assertEquals(lionsId, match.getTeamA().getId());
		assertEquals(tigersId, match.getTeamB().getId());
		assertEquals("Lions Oval", match.getGroundName());
		assertEquals(20, match.getNoOfOvers());
		assertEquals(77, match.getTournamentServerId());
		// EntryPage moves to My matches
		assertEquals(EntryPage.PAGE_MY_MATCHES, ((ViewPager) page.findViewById(R.id.entrypage_viewpager)).getCurrentItem());
	}

	/** J11: a Test match is created, the away side wins the toss and bowls, playing players are set, the match starts. */
	@Test
	public void tossesAndStartsTestMatch() throws Exception {
		openAddMatchAndPick("Lions", "Tigers");
		click(R.id.addmatch_test_radioButton);
		// Choosing Test hides the overs wheel, so no over count applies.
		assertEquals(View.GONE, page.findViewById(R.id.addmatch_overcountWheel).getVisibility());
		click(R.id.addmatch_create_button);
		Intent tossIntent = shadowOf(page).getNextStartedActivity();
		assertEquals(1, tossIntent.getIntExtra("matchType", -1));

		final TossScreen toss = Robolectric.buildActivity(TossScreen.class, tossIntent).setup().get();
		assertEquals("Tigers", ((TextView) toss.findViewById(R.id.tossscreen_wonBy_teamB_button)).getText().toString());
		// Tigers, team B, win the toss and bowl, so Lions bat first. That is why the round 1
		// batting team and first innings team are lionsId.
		toss.findViewById(R.id.tossscreen_wonBy_teamB_button).performClick();
		toss.findViewById(R.id.tossscreen_choseTo_bowl_button).performClick();
		toss.findViewById(R.id.tossscreen_selectPlayingPlayers_button).performClick();
		final long matchId = tossIntent.getLongExtra("matchId", -1);
		// Setting the playing players finishes asynchronously, so the test polls the database for
		// match type 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ds.isPlayingPlayersSet(1, matchId);
			}
		});
		toss.findViewById(R.id.tossscreen_goButton).performClick();
		// Go may start OngoingMatchTabs after background work. The test peeks until an activity is
		// queued without removing it from the queue.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(toss).peekNextStartedActivity() != null;
			}
		});
		Intent ongoing = shadowOf(toss).getNextStartedActivity();
		assertEquals(OngoingMatchTabs.class.getName(), ongoing.getComponent().getClassName());
		assertEquals(matchId, ongoing.getLongExtra("matchId", -1));
		assertEquals(1, ongoing.getIntExtra("matchType", -1));
		TestMatch match = ds.getTestMatchWithId(matchId);
		assertEquals(Match.TOSSWIN_TEAM_B, match.getTossWonBy());
		assertEquals(Match.CHOSETO_BOWL, match.getTossWinTeamChoseTo());
		assertEquals(lionsId, match.getRound1BattingTeamId());
		assertEquals(lionsId, match.getFirstInningsBattingTeam().getId());
		// All three Lions players are stored as playing.
		assertEquals(3, ds.getPlayingPlayers(1, matchId, lionsId).size());
	}

	/** A match needs two different teams with no player in common. */
	@Test
	public void refusesMissingSameOrOverlappingTeams() throws Exception {
		// With no team picked, create must refuse with the select-both-teams message.
		openAddMatchAndPick(null, null);
		click(R.id.addmatch_create_button);
		assertDialog(R.string.addmatch_Dialog_Message_SelectBothTeams);

		// Picking Lions as home moves on to the away list, so picking Lions again fills both sides
		// with the same team.
		pickTeam("Lions");
		pickTeam("Lions");
		click(R.id.addmatch_create_button);
		assertDialog(R.string.addmatch_Dialog_Message_SameTeam);

		((TabHost) page.findViewById(R.id.addmatch_tabhost)).setCurrentTab(0); // back to the home list
		// Bears and Tigers share Sam Both, and the message names him as first and last name.
		pickTeam("Bears");
		pickTeam("Tigers");
		click(R.id.addmatch_create_button);
		assertEquals(String.format(page.getString(R.string.addmatch_Dialog_Message_formatted_CommonPlayers), "Sam Both"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// None of the refused attempts opened the toss screen or started a sync.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private void assertDialog(int messageId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(page.getString(messageId), shadowOf(dialog).getMessage().toString());
		// The dialog is closed so the next attempt on the same page starts without it.
		dialog.dismiss();
	}
}
