/*
 * Home screen that shows three tab fragments in a ViewPager (create new, my matches in the middle,
 * live matches) and acts as their container. Fragments reach shared state through the interfaces
 * it implements: a data source opened in onResume and closed in onStop, the previous lifecycle
 * state, and a per-fragment Bundle store keyed by ID. Activity results are passed on to every tab.
 * When a match is created, the match list is notified and the pager moves to it.
 */
package in.renroto.scorekeeper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.enums.ActivityState;
import in.renroto.scorekeeper.interfaces.BundleSaver;
import in.renroto.scorekeeper.interfaces.ContainerActivityUtil;
import in.renroto.scorekeeper.interfaces.DataSourceProvider;

import java.util.HashMap;

public class EntryPage extends FragmentActivity implements
		ContainerActivityUtil, DataSourceProvider, BundleSaver,
		AddMatchTabsFragment.AddMatchListener {

	private static final String TAG = "renroto";

	public static final int PAGE_CREATE_NEW = 0;
	/**
	 * CENTER_PAGE and PAGE_MY_MATCHES share index 1, so the pager opens on the my matches tab;
	 * both must match the order of the adapter's array.
	 */
	public static final int CENTER_PAGE = 1;
	public static final int PAGE_MY_MATCHES = 1;
	public static final int PAGE_OTHER_MATCHES = 2;

	RenrotoDataSource mDataSource;

	/** Keeps track of the last state that the activity reported */
	private ActivityState mLastState;

	/** Keeps track of the current state that the activity reported */
	private ActivityState mCurState;

	/** Used to manage displaying fragments on tabs in the viewpager */
	private EntryPageFragmentAdapter mFragmentAdapter;

	/** Used to manage displaying the 3 tabs */
	private ViewPager mViewPager;

	/** Used to save instance state of each fragment in the local hash map */
	private HashMap<String, Bundle> mSavedBundles = new HashMap<String, Bundle>();

	private MatchListFragment mMatchListFragment;

	/** Runs the delayed demo launch; pending tasks are removed when the activity is destroyed */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrypage);
		final RenrotoApplication app = (RenrotoApplication) getApplication();
		mViewPager = (ViewPager) this.findViewById(R.id.entrypage_viewpager);
		mFragmentAdapter = new EntryPageFragmentAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(CENTER_PAGE);
		// Each lifecycle callback copies the current state into mLastState before setting a new
		// one, so getLastState reports the state before the latest change. For example, it returns
		// PAUSED in onResume after the user comes back from another screen.
		mLastState = ActivityState.NONEXISTANT;
		mCurState = ActivityState.CREATED;

		//Show the demo once, during the first few launches
		if (app.getAppLaunchCount()<4 && !app.isDemoShown()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					app.setDemoShown(true);
					startActivity(new Intent(EntryPage.this, DemoActivity.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}, 3000);
		}

	}

	@Override
	protected void onResume() {
		mLastState = mCurState;
		mCurState = ActivityState.RESUMED;
		// onStop closes and nulls the data source, so a new one is opened on every return;
		// getDataSource yields null between onStop and the next onResume.
		if (this.mDataSource == null)
			this.mDataSource = new RenrotoDataSource(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mLastState = mCurState;
		mCurState = ActivityState.PAUSED;
		super.onPause();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Captures the list fragment whenever the system attaches it, including a restored
		// instance, so notifyMatchCreated reaches the fragment that is actually shown.
		if (fragment instanceof MatchListFragment) {
			mMatchListFragment = (MatchListFragment) fragment;
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// Back from a side tab returns to the centre tab; only from the centre does it leave the
		// activity.
		if (mViewPager.getCurrentItem() != 1) {
			mViewPager.setCurrentItem(1);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every tab receives every result, so each fragment has to check the requestCode itself.
		for (int i = 0; i < mFragmentAdapter.mFragments.length; i++) {
			mFragmentAdapter.mFragments[i].onActivityResult(requestCode,
					resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Close DB sources while stopping the class
	 */
	@Override
	protected void onStop() {
		if (mDataSource != null) {
			mDataSource.close();
			mDataSource = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Keeps the tab fragments in an array indexed by page. The constructor creates fresh
	 * instances, and instantiateItem then swaps in whatever the FragmentManager really uses.
	 */
	private class EntryPageFragmentAdapter extends FragmentPagerAdapter {
		Fragment[] mFragments = new Fragment[3];
		String createNewLabel, myMatchesLabel, otherMatchesLabel;

		public EntryPageFragmentAdapter(FragmentManager fm) {
			super(fm);
			mFragments[1] = new MatchListFragment();
			mFragments[0] = new NewMatchTeamTabsFragment();
			mFragments[2] = new LiveMatchesFragment();
			createNewLabel = getResources().getString(R.string.entrypage_CreateNew_label);
			myMatchesLabel = getResources().getString(R.string.entrypage_MyMatches_label);
			otherMatchesLabel = getResources().getString(R.string.entrypage_LiveMatches_label);
		}

		public int getCount() {
			return mFragments.length;
		}

		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After re-creation the FragmentManager returns the saved fragment without calling
			// getItem, so storing it here keeps mFragments pointing at live instances for
			// onActivityResult.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			mFragments[position] = f;
			return f;
		}

		public CharSequence getPageTitle(int position) {
			switch(position){
			case 0:
				return createNewLabel;
			case 1:
				return myMatchesLabel;
			case 2:
				return otherMatchesLabel;
			// Reached only for positions other than 0 to 2, which getCount never produces.
			default: return "XXX";
			}
		}
	}

	/**
	 * Switch viewpager to a particular page
	 */
	public void switchToPage(int pageNumber) {
		mViewPager.setCurrentItem(pageNumber);
	}

	@Override
	public void finishActivity() {
		this.finish();
	}

	@Override
	public ActivityState getLastState() {
		return mLastState;
	}

	@Override
	public RenrotoDataSource getDataSource() {
		return mDataSource;
	}

	@Override
	public void saveBundle(String fragmentID, Bundle b) {
		mSavedBundles.put(fragmentID, b);
	}

	@Override
	public Bundle getBundle(String fragmentID) {
		return mSavedBundles.get(fragmentID);
	}

	@Override
	public void notifyMatchCreated() {
		// If the list fragment is not attached yet, only the page switch happens.
		if (mMatchListFragment != null)
			mMatchListFragment.notifyMatchCreated();
		switchToPage(PAGE_MY_MATCHES);
	}
}
