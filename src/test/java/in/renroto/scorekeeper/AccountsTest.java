/*
 * Robolectric tests drive UserRegistrationActivity through e-mail registration, Facebook and
 * Google log-in, and forced log-out. Results are checked in the default shared preferences, in the
 * local self player and in the state of the ScoreServer that TestServer.use installs. Each log-in
 * follows the same order. The launcher's button records an intent, the test builds the log-in
 * activity from it, and that activity's sign-in screen is built with one of its buttons pressed.
 * Its result goes back to the log-in activity, and the log-in activity's result then goes back to
 * the launcher. Helpers wait by idling the main looper and sleeping in bounded loops until a
 * dialog, a finish or an ended session shows up. A session counts as live when posting its token
 * to the home-teams URL returns status 1.
 */
package in.renroto.scorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.StandInGraph;
import com.facebook.login.StandInLoginActivity;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.ui.EntryPage;
import in.renroto.scorekeeper.ui.FacebookLoginActivity;
import in.renroto.scorekeeper.ui.GooglePlusLoginActivity;
import in.renroto.scorekeeper.service.LogoutIntentService;
import in.renroto.scorekeeper.ui.UserRegistrationActivity;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;
import java.io.File;
import java.util.Arrays;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import server.ScoreServer;

/** Accounts: register with e-mail, Facebook and Google log-in, forced log-out (J2-J5). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private RenrotoApplication app;
	private SharedPreferences prefs;
	private ScoreServer server;
	/**
	 * These are the button ids of the two log-in ways. logIn only compares against FACEBOOK, so
	 * any other id is handled as the Google way.
	 */
	private static final int FACEBOOK = R.id.register_facebook_register_layout, GOOGLE = R.id.register_googlepluslogin_Button;

	/**
	 * Each test gets the application, points it at the test server, and resets the static state of
	 * StandInGraph and StandInSignInActivity. A user, account or offline flag set by one test
	 * therefore does not carry into the next.
	 */
	@Before
	public void setUp() throws Exception {
		app = (RenrotoApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		server = TestServer.use(app);
		StandInGraph.get().reset();
		StandInSignInActivity.reset();
	}

	/**
	 * Three submissions cover blank fields, bad formats and a mismatched confirmation. No dialog
	 * may appear, and the server must never have received the address.
	 */
	@Test
	public void formChecksShowErrorsAndSendNothing() {
		UserRegistrationActivity a = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
		submit(a, "", "", "", "");
		assertError(a, R.id.register_fullname_error, a.getString(R.string.register_blank_error_label));
		assertError(a, R.id.register_email_error, a.getString(R.string.register_blank_error_label));
		assertError(a, R.id.register_password_error, a.getString(R.string.register_blank_error_label));
		// 'Ann 2 Lee' has a digit and 'ann@' has nothing after the @. These fail the format checks
		// instead of the blank check.
		submit(a, "Ann 2 Lee", "ann@", "abc", "abc");
		assertError(a, R.id.register_fullname_error, a.getString(R.string.register_username_validate_error_label));
		assertError(a, R.id.register_email_error, a.getString(R.string.register_email_validate_error_label));
		// The password message is filled in with 5, and the three-character 'abc' triggers it.
		assertError(a, R.id.register_password_error, String.format(a.getString(R.string.register_password_validate_error_label), 5));
		submit(a, "Ann Lee", "ann.form@example.com", "secret1", "secret2");
		assertError(a, R.id.register_confirm_password_error, a.getString(R.string.register_confirm_password_validate_error_label));
		// The last submission has a valid name, so its error goes back to GONE. Errors are
		// recomputed on every submit, not only added.
		assertEquals(View.GONE, a.findViewById(R.id.register_fullname_error).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(server.state().toString().contains("ann.form@example.com"));
	}

	@Test
	public void registerWithEmailLogsInThenSameAddressIsRefused() throws Exception {
		UserRegistrationActivity a = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
		// A blank e-mail alone blocks the submit, before any progress or alert dialog.
		submit(a, "Ann Mary Lee", "", "secret1", "secret1");
		assertError(a, R.id.register_email_error, a.getString(R.string.register_blank_error_label));
		assertNull(ShadowDialog.getLatestDialog());
		submit(a, "Ann Mary Lee", "ann.lee@example.com", "secret1", "secret1");
		// Passing null still skips progress dialogs, so this returns the first alert shown after
		// the server answers.
		AlertDialog done = awaitDialog(null);
		assertEquals(a.getString(R.string.register_dialogMsg_success_msg), shadowOf(done).getMessage().toString());
		done.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The click posts work to the main looper. Idling runs it before the finish and the next
		// activity are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(EntryPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.getBoolean("loggedIn", false));
		assertTrue(sessionLive(prefs.getString("renroto_authToken", "")));
		// The full name 'Ann Mary Lee' is split at its first space: 'Ann' becomes the first name,
		// and 'Mary Lee' the second name locally and last_name on the server.
		Player self = new RenrotoDataSource(app).getSelfPlayer(app.getCurrentUserId());
		assertEquals("Mary Lee", self.getSecondName());
		assertTrue(server.state().toString().contains("\"last_name\":\"Mary Lee\""));

		// forceRelogin reopens the registration screen while the first account is still logged in.
		UserRegistrationActivity again = Robolectric.buildActivity(UserRegistrationActivity.class, new Intent().putExtra("forceRelogin", true)).setup().get();
		submit(again, "Ann Lee", "ann.lee@example.com", "other12", "other12");
		// Passing the success dialog makes awaitDialog wait for a newer alert, not return the old
		// one again.
		AlertDialog refused = awaitDialog(done);
		assertEquals("This e-mail address is already registered", shadowOf(refused).getMessage().toString());
		// On refusal the screen stays open so the user can try again.
		assertFalse(again.isFinishing());
	}

	@Test
	public void facebookLogInOpensEntryPageAndCancelShowsFailure() throws Exception {
		UserRegistrationActivity launcher = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
		// Button 1 cancels. The Facebook activity ends with RESULT_CANCELED, and the launcher
		// starts nothing but shows the failure message.
		Activity fb = logIn(launcher, FACEBOOK, 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fb).getResultCode());
		assertNull(returnResult(launcher, fb));
		assertEquals(launcher.getString(R.string.RenrotoLoginActivity_Dialog_Message_FBLoginFailed),
				shadowOf(awaitDialog(null)).getMessage().toString());

		// Once StandInGraph has a user, button 0 completes the log-in. The 15-digit id string ends
		// up as the player's long FB id, 100000000000077.
		StandInGraph.get().setUser("100000000000077", "Fay", "Bell", "fay.bell@example.com");
		fb = logIn(launcher, FACEBOOK, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		assertTrue(prefs.getBoolean("loggedIn", false));
		assertTrue(prefs.getBoolean("isFbLoggedIn", false));
		assertFalse(prefs.getString("renroto_authToken", "").isEmpty());
		Player self = new RenrotoDataSource(app).getSelfPlayer(app.getCurrentUserId());
		assertEquals("fay.bell@example.com", self.getEmail());
		assertEquals(100000000000077L, self.getFBId());
		assertTrue(self.getServerId() > 0);
		assertEquals(EntryPage.class.getName(), returnResult(launcher, fb).getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void googleSignInOpensEntryPageAndCancelShowsNothing() throws Exception {
		UserRegistrationActivity launcher = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
		Activity google = logIn(launcher, GOOGLE, 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
		// Cancel is silent. The latest dialog must be the very same object after the result is
		// handed back, which is why == is used.
		Dialog before = ShadowDialog.getLatestDialog();
		assertNull(returnResult(launcher, google));
		assertTrue(before == ShadowDialog.getLatestDialog());

		StandInSignInActivity.setTestAccount("200000000000000000077", "Gil Ray", "gil.ray@example.com");
		google = logIn(launcher, GOOGLE, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
		assertTrue(prefs.getBoolean("loggedIn", false));
		assertTrue(prefs.getBoolean("isGoogleLoggedIn", false));
		// The two defaults differ ('' and '-'), so this passes only if both tokens are stored and
		// equal, not because both are missing.
		assertEquals(prefs.getString("google_authToken", ""), prefs.getString("renroto_authToken", "-"));
		Player self = new RenrotoDataSource(app).getSelfPlayer(app.getCurrentUserId());
		assertEquals("gil.ray@example.com", self.getEmail());
		// The Google account id reaches the server as google_uid.
		assertTrue(server.state().toString().contains("\"google_uid\":\"200000000000000000077\""));
		assertEquals(EntryPage.class.getName(), returnResult(launcher, google).getComponent().getClassName());
	}

	@Test
	public void upgradeAndFailedFacebookLogInLogOut() throws Exception {
		// Log in first so there is a session and token for the upgrade to end.
		logIn(Robolectric.buildActivity(UserRegistrationActivity.class).setup().get(), GOOGLE, 0);
		String token = prefs.getString("renroto_authToken", "");
		// Dropping a column and lowering the stored version by one makes the database look older.
		// Closing the manager makes the next launch reopen it, and the test expects that launch to
		// log the user out.
		SQLiteDatabase db = app.getDataManager().getWritableDatabase();
		db.execSQL("ALTER TABLE overs DROP COLUMN dots");
		db.setVersion(DBManager.DATABASE_VERSION - 1);
		app.getDataManager().close();
		UserRegistrationActivity launcher = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
		// After the forced log-out the launcher stays open to offer log-in again.
		assertFalse(launcher.isFinishing());
		assertLoggedOut(token);
		// oldVersionNumber is read with default -1 and must not be stored after the launch.
		assertEquals(-1, prefs.getInt("oldVersionNumber", -1));

		logIn(launcher, FACEBOOK, 0);
		token = prefs.getString("renroto_authToken", "");
		launcher = Robolectric.buildActivity(UserRegistrationActivity.class, new Intent().putExtra("forceRelogin", true)).setup().get();
		// With the graph offline, the sign-in screen still returns OK but the Facebook log-in
		// fails. That failure must also log out the Facebook account signed in just before.
		StandInGraph.get().setOffline(true);
		Activity fb = logIn(launcher, FACEBOOK, 0);
		returnResult(launcher, fb);
		assertEquals(launcher.getString(R.string.RenrotoLoginActivity_Dialog_Message_FBLoginFailed),
				shadowOf(awaitDialog(null)).getMessage().toString());
		assertLoggedOut(token);
	}

	@Test
	public void askForLoginComesBackToTheScreenThatAsked() {
		// loggedIn is already true. The registration screen still stays open, because it was
		// reached from the ask-for-login dialog.
		prefs.edit().putBoolean("loggedIn", true).commit();
		Activity screen = Robolectric.setupActivity(Activity.class);
		Utils.showAskForLoginDialog(screen);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserRegistrationActivity.class.getName(), intent.getComponent().getClassName());
		UserRegistrationActivity launcher = Robolectric.buildActivity(UserRegistrationActivity.class, intent).setup().get();
		assertFalse(launcher.isFinishing());
		launcher.findViewById(R.id.register_googlepluslogin_Button).performClick();
		// The Google activity's result is handed back as RESULT_OK without running that activity.
		// The launcher then finishes and opens nothing, so the user returns to the screen that
		// asked instead of EntryPage.
		shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void upgradeRenamesOneDigitMatchPreferences() throws Exception {
		// '3' is a one-digit preferences name and '12' has two digits. Only '3' must be moved to
		// '0_3' and marked valid.
		app.getSharedPreferences("3", Context.MODE_PRIVATE).edit().putString("team", "Lions").putInt("overs", 20).commit();
		app.getSharedPreferences("12", Context.MODE_PRIVATE).edit().putInt("overs", 6).commit();
		// 9 is stored as the previous app version. After the broadcast it must equal the build's
		// VERSION_CODE.
		prefs.edit().putInt("app_version", 9).commit();
		// The package-replaced broadcast is limited to this package, and idling the looper
		// delivers it to the receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences moved = app.getSharedPreferences("0_3", Context.MODE_PRIVATE);
		assertEquals("Lions", moved.getString("team", null));
		assertEquals(20, moved.getInt("overs", 0));
		assertTrue(moved.getBoolean("valid", false));
		// Existence is checked on disk: 3.xml must be gone and 12.xml must remain.
		File dir = new File(app.getApplicationInfo().dataDir, "shared_prefs");
		assertFalse(new File(dir, "3.xml").exists());
		assertTrue(new File(dir, "12.xml").exists());
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
		assertEquals(BuildConfig.VERSION_NAME, info.versionName);
		assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("app_version", -1));
	}

	/** Tokens and "loggedIn" are cleared, and the LogoutIntentService the app started ends the session on the server. */
	private void assertLoggedOut(String token) throws Exception {
		// The true default makes a missing key fail, so loggedIn must actually be stored as false.
		assertFalse(prefs.getBoolean("loggedIn", true));
		assertEquals("", prefs.getString("renroto_authToken", ""));
		assertEquals("", prefs.getString("google_authToken", ""));
		// Robolectric does not run started services on its own. Each queued intent is taken and
		// run by hand, and every one must be a LogoutIntentService.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(LogoutIntentService.class.getName(), i.getComponent().getClassName());
			Robolectric.buildService(LogoutIntentService.class, i).create().startCommand(0, 1);
		}
		// Polls up to 250 times at 20 ms, about 5 seconds, for the server to report the session
		// ended.
		for (int i = 0; i < 250 && sessionLive(token); i++) Thread.sleep(20);
		assertFalse(sessionLive(token));
	}

	/**
	 * Posts the token to the home-teams URL and treats status 1 as a live session. onError leaves
	 * the answer false.
	 */
	private static boolean sessionLive(String token) {
		final boolean[] live = new boolean[1];
		new DownloadJsonJob("POST", Constants.URL_GET_HOME_TEAMS, Arrays.<NameValuePair>asList(new BasicNameValuePair("auth_token", token)),
				new DownloadJsonJob.DownloadListenerInterface() {
					public void onDownloadComplete(JSONObject result) {
						live[0] = result.optInt("status") == 1;
					}

					public void onError(Exception e) {
					}
				}, "test").start();
		// live[0] is read straight after start(). The result counts only if the listener has
		// already run; otherwise false is returned.
		return live[0];
	}

	/** Opens a log-in way from the launcher and presses the stand-in's button 0 (log in) or 1 (cancel). */
	private Activity logIn(Activity launcher, int way, int button) throws Exception {
		launcher.findViewById(way).performClick();
		// The click only records the intent, and the test builds the log-in activity from it.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Activity login = way == FACEBOOK ? Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup().get()
				: Robolectric.buildActivity(GooglePlusLoginActivity.class, intent).setup().get();
		// Button 0 logs in and button 1 cancels on either sign-in screen.
		pressStandIn(login, way == FACEBOOK ? StandInLoginActivity.class : StandInSignInActivity.class, button);
		return login;
	}

	/** Runs the sign-in screen the activity started, presses its button and hands the result back. */
	private void pressStandIn(Activity caller, Class<? extends Activity> screen, int button) throws Exception {
		// The sign-in screen is started for result, which also queues it as a plain started
		// activity. That copy is drained so a later getNextStartedActivity on the caller does not
		// return it.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		Activity standIn = Robolectric.buildActivity(screen, asked.intent).setup().get();
		// The buttons of the sign-in screen's root layout start at child 1, so button 0 is child 1
		// and button 1 is child 2.
		ViewGroup layout = (ViewGroup) ((ViewGroup) standIn.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(1 + button).performClick();
		shadowOf(caller).receiveResult(asked.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
		// Up to 500 rounds of 20 ms, about 10 seconds, for the log-in activity to finish after it
		// handles the result.
		for (int i = 0; i < 500 && !caller.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(caller.isFinishing());
	}

	/** Hands a finished log-in activity's result to the launcher; returns the activity the launcher opens. */
	private Intent returnResult(Activity launcher, Activity login) {
		// Takes the launcher's pending request so its onActivityResult gets the log-in activity's
		// code and data.
		ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the launcher started nothing, as after a cancelled log-in.
		return shadowOf(launcher).getNextStartedActivity();
	}

	/**
	 * All four fields are set, blanks included, so each call replaces whatever the previous submit
	 * left. Posted UI work is run before returning.
	 */
	private static void submit(Activity a, String name, String email, String password, String confirm) {
		((EditText) a.findViewById(R.id.register_fullname_edittext)).setText(name);
		((EditText) a.findViewById(R.id.register_email_edittext)).setText(email);
		((EditText) a.findViewById(R.id.register_password_edittext)).setText(password);
		((EditText) a.findViewById(R.id.register_confirm_password_edittext)).setText(confirm);
		a.findViewById(R.id.register_submit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An error counts only when its view is VISIBLE and shows exactly the expected text.
	 */
	private static void assertError(Activity a, int id, String text) {
		TextView error = (TextView) a.findViewById(id);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(text, error.getText().toString());
	}

	/** Waits for an alert dialog other than a progress dialog or the one given. */
	static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
		// Waits up to 500 rounds of 20 ms. ProgressDialog extends AlertDialog, so it is excluded
		// explicitly, and isShowing skips dismissed dialogs.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d != previous && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog");
	}
}
