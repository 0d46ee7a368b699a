/*
 * Checks how the app starts under Robolectric with native graphics. The launcher intent resolved
 * from the manifest must reach UserRegistrationActivity and its sign-up controls. A user already
 * marked logged in is passed on to EntryPage, and after a delay to DemoActivity. Before each test
 * the application is handed to the test server, and screenshot saves a 480 by 800 PNG of a screen
 * and prints its visible texts.
 */
package in.renroto.scorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;
import in.renroto.scorekeeper.ui.DemoActivity;
import in.renroto.scorekeeper.ui.EntryPage;
import in.renroto.scorekeeper.ui.UserRegistrationActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The app starts from the launcher the manifest names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void pointAppAtTestServer() throws Exception {
		// TestServer.use gets the application before any activity is built, so each screen starts
		// with it already in place.
		TestServer.use(RuntimeEnvironment.getApplication());
	}

	/** Starts the launcher activity as a phone would, saves a screenshot and prints its texts. */
	@Test
	public void launcherShowsRegistrationForm() throws Exception {
		// setPackage keeps the query to this app's activities, so a launcher from another package
		// can't match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolution reads the manifest Robolectric loaded; if nothing matches, get(0) throws
		// instead of failing the assertion.
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(UserRegistrationActivity.class.getName(), launchers.get(0).activityInfo.name);
		// The launcher action and category stay on the intent, so the activity gets what a home
		// screen would send.
		main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(UserRegistrationActivity.class, main).setup().get();

		assertNotNull(activity.findViewById(R.id.register_email_edittext));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.register_facebook_register_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.register_googlepluslogin_Button).getVisibility());
		// The -1 default lets any stored value, 0 included, show that setup wrote the version into
		// the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getInt("app_version", -1) != -1);
		screenshot(activity, "launcher");
	}

	@Test
	public void loggedInUserGoesStraightToEntryPage() throws Exception {
		// commit writes synchronously, so the flag is stored before the launcher's onCreate reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("loggedIn", true).commit();
		Activity launcher = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(EntryPage.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		EntryPage entryPage = Robolectric.buildActivity(EntryPage.class, next).setup().get();
		ViewPager pager = (ViewPager) entryPage.findViewById(R.id.entrypage_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Of the three pages the middle one, My matches, is shown first.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(entryPage.getString(R.string.entrypage_CreateNew_label), pager.getAdapter().getPageTitle(0));
		assertEquals(entryPage.getString(R.string.entrypage_MyMatches_label), pager.getAdapter().getPageTitle(1));
		assertEquals(entryPage.getString(R.string.entrypage_LiveMatches_label), pager.getAdapter().getPageTitle(2));
		screenshot(entryPage, "entrypage");

		// Moves the main looper's clock on 3 seconds so delayed tasks EntryPage posted run, the
		// DemoActivity start among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent demo = shadowOf(entryPage).getNextStartedActivity();
		assertEquals(DemoActivity.class.getName(), demo.getComponent().getClassName());
		Activity demoActivity = Robolectric.buildActivity(DemoActivity.class, demo).setup().get();
		demoActivity.findViewById(R.id.demoactivity_ok_button).performClick();
		assertTrue(demoActivity.isFinishing());
	}

	/**
	 * Measures and lays out the decor view exactly at 480 by 800 first, since an unattached view
	 * has no size to draw.
	 */
	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// try-with-resources closes the file even if compress throws; the quality value has no
		// effect on PNG.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + name + " (target/screens/" + name + ".png):" + texts);
	}

	/**
	 * Depth-first walk that skips a view and its whole subtree when not VISIBLE; an empty TextView
	 * reports its hint, so blank fields still show.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) texts.append("\n  ").append(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
