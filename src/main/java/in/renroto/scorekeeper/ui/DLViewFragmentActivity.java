/*
 * Hosts a two-page pager of D/L charts for the match passed in the intent, shows a summary of both
 * innings, and serves as the DLDataProvider for its fragments. The rules are loaded once from the
 * database. The interruptions are read from the match's own shared-preferences file and are
 * re-read whenever the edit activity returns RESULT_OK. Each read is pushed to all registered
 * listeners, and a listener that registers later gets the current list right away.
 */
package in.renroto.scorekeeper.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.DLInterruption;
import in.renroto.scorekeeper.classes.DLRule;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.interfaces.DLChangeListener;
import in.renroto.scorekeeper.interfaces.DLDataProvider;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DLViewFragmentActivity extends FragmentActivity implements DLDataProvider {
	private static final String TAG = "renroto";
	
	private ViewPager mViewPager;
	private DLFragmentsAdapter mAdapter;
	
	private Match mMatch;
	private List<DLRule> dlRules;
	private List<DLInterruption> dlInterruptions;

	private List<DLChangeListener> mListeners;
	
	private Button modifyInterruptionsButton;
	
	private SharedPreferences mPrefs;
	
	public DLViewFragmentActivity() {
		super();
		// Created in the constructor so the list exists before any fragment can register.
		mListeners = new ArrayList<DLChangeListener>(2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dl_charts_pager);
		
		mViewPager = (ViewPager) findViewById(R.id.dlchartspager_viewpager);
		
		mAdapter = new DLFragmentsAdapter(getSupportFragmentManager());
		// The adapter builds its fragment arguments from the intent itself, so it is set up before
		// the match null check.
		mViewPager.setAdapter(mAdapter);
		
		mMatch = getIntent().getParcelableExtra("match");
		
		if (mMatch == null) {
			Log.e(TAG, "DLViewFragmentActivity: called with null Match: finish");
			finish();
			return ;
		}
		// The preferences file is chosen per match, and fetchInterruptions reads from it, so this
		// must come before that call.
		mPrefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch), MODE_PRIVATE);
		
		String team1Name = mMatch.getFirstInningsBattingTeamName();
		String team2Name = mMatch.getSecondInningsBattingTeamName();
		
		TextView tv = (TextView) findViewById(R.id.dlchartspager_matchName);
		tv.setText(team1Name + " vs. " + team2Name);
		tv = (TextView) findViewById(R.id.dlchartspager_maxOvers);
		tv.setText(mMatch.getNoOfOvers() + " overs");

		tv = (TextView) findViewById(R.id.dlchartspager_teamAName);
		tv.setText(team1Name);
		tv = (TextView) findViewById(R.id.dlchartspager_teamARuns);
		tv.setText(": " + mMatch.getFirstInningsScore());
		tv = (TextView) findViewById(R.id.dlchartspager_teamAWickets);
		tv.setText("" + mMatch.getFirstInningsWickets());
		tv = (TextView) findViewById(R.id.dlchartspager_teamAOvers);
		// The overs are shown in overs.balls notation, built from the completed overs and the
		// balls.
		tv.setText(", " + mMatch.getFirstInningsCompleteOvers()
				+ "." + mMatch.getFirstInningsCompleteBalls() + "ov");
		
		tv = (TextView) findViewById(R.id.dlchartspager_teamBName);
		tv.setText(team2Name);
		tv = (TextView) findViewById(R.id.dlchartspager_teamBRuns);
		tv.setText(": " + mMatch.getSecondInningsScore());
		tv = (TextView) findViewById(R.id.dlchartspager_teamBWickets);
		tv.setText("" + mMatch.getSecondInningsWickets());
		tv = (TextView) findViewById(R.id.dlchartspager_teamBOvers);
		tv.setText(", " + mMatch.getSecondInningsCompleteOvers() 
				+ "." + mMatch.getSecondInningsCompleteBalls() + "ov");
		
		modifyInterruptionsButton = (Button) findViewById(R.id.dlchartspager_modifyInterruption_button);
		modifyInterruptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchEditInterruptionsActivity();
			}
		});
		
		// Fetch from database
		RenrotoDataSource dataSource = new RenrotoDataSource(this);
		dlRules = dataSource.getDLRules();
		// Fetch previously set interruptions
		fetchInterruptions();
	}
	
	/**
	 * Replaces the interruption list, updates the count label and notifies every listener already
	 * registered.
	 */
	private void fetchInterruptions() {
		 dlInterruptions = Utils.getDLInterruptionsFromPrefs(mPrefs);
		 ((TextView)findViewById(R.id.dlchartspager_interruptions_status_tv))
		 	.setText(dlInterruptions.size() + " Interruptions set");
		 
		 notifyDLChanged();
	}
	
	@Override
	public List<DLRule> getDLRules() {
		return dlRules;
	}

	@Override
	public List<DLInterruption> getDLInterruptions() {
		return dlInterruptions;
	}

	@Override
	public void registerDLChangeListener(DLChangeListener newListener) {
		// The membership check stops a listener from being added twice and from getting a second
		// initial callback.
		if (!mListeners.contains(newListener)) {
			mListeners.add(newListener);
			
			// Runs synchronously inside registration, so the caller must be ready to recompute at
			// that moment.
			newListener.onChangeDLInterruptions(dlInterruptions);
		}
	}
	
	private void notifyDLChanged() {
		for (int i=0; i<mListeners.size(); i++) {
			mListeners.get(i).onChangeDLInterruptions(dlInterruptions);
		}
	}
	
	private void launchEditInterruptionsActivity() {
		Intent intent = new Intent(this, AddEditDLInterruptionsActivity.class);
		intent.putExtra("match", mMatch);
		startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_EDIT_DL_INTERRUPTIONS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or any other request code leaves the current interruptions unchanged.
		if (requestCode == Constants.REQUESTCODE_ACTIVITY_EDIT_DL_INTERRUPTIONS && resultCode == RESULT_OK) {
			fetchInterruptions();
		}
	}

	/**
	 * Builds both fragments once with a shared argument bundle. Page 0 is the possible-targets
	 * chart and page 1 the over-by-over par scores, each with its label from resources.
	 */
	private class DLFragmentsAdapter extends FragmentPagerAdapter {
		Fragment mFragments[] = new Fragment[2];
		String possibleTargetsLabel, overParScoresLabel;
		
		public DLFragmentsAdapter(FragmentManager fm) {
			super(fm);
			
			// Bundle the args (the Match object), and make new Fragments
			Bundle args = new Bundle();
			args.putParcelable("match", getIntent().getParcelableExtra("match"));
			
			Fragment currentFragment;
			
			currentFragment = new DLPossibleTargetsFragment();
			currentFragment.setArguments(args);
			
			mFragments[0] = currentFragment;
			
			possibleTargetsLabel = getResources().getString(R.string.dlcharts_possibletargets_label);
			
			currentFragment = new DLOverParScoresFragment();
			currentFragment.setArguments(args);
			mFragments[1] = currentFragment;
			
			overParScoresLabel = getResources().getString(R.string.dlcharts_overparscores_label);
			
		}
		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public Fragment getItem(int which) {
			// Returns the pre-built instances rather than creating new fragments on each request.
			return mFragments[which];
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			
			switch (position) {
			case 0:
				return possibleTargetsLabel;
			case 1:
				return overParScoresLabel;
			}
			return "XXX";
		}
	}
}
