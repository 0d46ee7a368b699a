/*
 * Runs inside OngoingMatchTabs, read through getParent, and shows a match's overs in two
 * OverByOverInnings tabs, one per batting team. onCreate finishes at once when the parent has no
 * current match; otherwise it builds the tabs and initTabSelection picks the tab of the team
 * batting in the current innings. Static helpers build the table cells and over labels and look up
 * balls inside an over. The four innings setters and setUpToDate store overs data and pass it on
 * to the parent.
 */
package in.renroto.scorekeeper.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.interfaces.GraphsDataReceiver;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

public class OverByOverFragmentActivity extends FragmentActivity implements GraphsDataReceiver
{
	public static final String EMPTY_BALL_STRING = "-";
	private static final String TAG = "renroto";
	
	private FragmentTabHost mTabHost;
	OngoingMatchTabs mParent;
	Match currentMatch = null;
	SharedPreferences matchPrefs;
	
	/**
	 * Set only through the GraphsDataReceiver setters below, each of which also forwards the value
	 * to the parent.
	 */
	private List<Over> innings1Overs;
	private List<Over> innings2Overs;
	private List<Over> innings3Overs;
	private List<Over> innings4Overs;
	private boolean oversDataUpToDate;
	
	/**
	 * These LayoutParams objects are shared by every cell the static helpers create, so changing
	 * one changes all of those cells.
	 */
	public static final TableLayout.LayoutParams sTableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	public static final TableRow.LayoutParams sPlayerNameParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
	public static final TableRow.LayoutParams sRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
	private static final ViewGroup.LayoutParams sOverItemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overbyovertabs_fragmentactivity);
		
		// The cast requires this activity to be hosted by OngoingMatchTabs.
		mParent = (OngoingMatchTabs)getParent();
		currentMatch = mParent.mCurrentMatch;
		
		if(currentMatch == null)
		{
			Log.e(TAG, "OngoingMatchTabs: onCreate(): currentMatch is null, finish n return...");
			finish();	// no point proceeding.
			return;
		}
		
		// Each match gets its own preference file, opened in mode 0 (private).
		matchPrefs = getSharedPreferences(Utils.getPreferenceFileName(currentMatch), 0);
		
		mTabHost = (FragmentTabHost)findViewById(R.id.overbyovertabs_tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.overbyovertabs_realtabcontent);
		
		Bundle firstInfo = new Bundle();
		// "which" tells each OverByOverInnings fragment whether it is tab 1 or tab 2.
		firstInfo.putInt("which", 1);
		
		Bundle secondInfo = new Bundle();
		secondInfo.putInt("which", 2);
		
		// There are only two tabs, even for matches with four innings. Tab 0 is the first-innings
		// batting team and tab 1 the second-innings team.
		mTabHost.addTab(mTabHost.newTabSpec("Tab1").setIndicator(Utils.getSubTabIndicator(this, currentMatch.getFirstInningsBattingTeamName())), OverByOverInnings.class, firstInfo);
		mTabHost.addTab(mTabHost.newTabSpec("Tab2").setIndicator(Utils.getSubTabIndicator(this, currentMatch.getSecondInningsBattingTeamName())), OverByOverInnings.class, secondInfo);
		
		initTabSelection();
	}
	
	private void initTabSelection()
	{
		// Any match type other than 0 is cast to TestMatch below. A status not listed in a switch
		// leaves the current tab unchanged.
		if(currentMatch.getMatchType() == 0)
		{
			switch(currentMatch.getMatchStatus())
			{
			case MATCHSTATUS_INNINGS_1:
			case MATCHSTATUS_INNINGS_1_COMPLETE:
			case MATCHSTATUS_UNPLAYED:
				mTabHost.setCurrentTab(0);
				break;
			case MATCHSTATUS_INNINGS_2:
			case MATCHSTATUS_OVER:
				mTabHost.setCurrentTab(1);
				break;
			}
		}
		else
		{
			switch(currentMatch.getMatchStatus())
			{
			case MATCHSTATUS_INNINGS_1:
			case MATCHSTATUS_INNINGS_1_COMPLETE:
			case MATCHSTATUS_UNPLAYED:
				mTabHost.setCurrentTab(0);
				break;
			case MATCHSTATUS_INNINGS_2:
			case MATCHSTATUS_INNINGS_2_COMPLETE:
				mTabHost.setCurrentTab(1);
				break;
			case MATCHSTATUS_INNINGS_3:
			case MATCHSTATUS_INNINGS_3_COMPLETE:
				// The tab follows the team, not the innings number. If the first-innings team bats
				// third, tab 0 is shown; if the other team bats third, as after a follow-on, tab 1
				// is shown.
				if(((TestMatch)currentMatch).getFirstInningsBattingTeam() == ((TestMatch)currentMatch).getThirdInningsBattingTeam())
				{
					mTabHost.setCurrentTab(0);
				}
				else
				{
					mTabHost.setCurrentTab(1);
				}
				break;
			case MATCHSTATUS_INNINGS_4:
			case MATCHSTATUS_OVER:
				// If the second-innings team also bats fourth, its tab 1 is shown; otherwise tab
				// 0.
				if(((TestMatch)currentMatch).getSecondInningsBattingTeam() == ((TestMatch)currentMatch).getFourthInningsBattingTeam())
				{
					mTabHost.setCurrentTab(1);
				}
				else
				{
					mTabHost.setCurrentTab(0);
				}
				break;
			}
		}
	}
	
	protected int getCurrentTab()
	{
		return mTabHost.getCurrentTab();
	}
	
	public static TextView getNewBallCellTV(Context cntx, String text)
	{
		TextView cellTV = new TextView(cntx);
		cellTV.setLayoutParams(sRowParams);
		cellTV.setGravity(Gravity.CENTER);
		cellTV.setBackgroundResource(R.drawable.over_cell_bg_selector);
		cellTV.setTextColor(Color.BLACK);
		cellTV.setText(text);
		return cellTV;
	}
		
	public static TextView getNewPlayerNameCellTV(Context cntx, String pname)
	{
		TextView cellTV = new TextView(cntx);
		cellTV.setLayoutParams(sPlayerNameParams);
		
		cellTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		cellTV.setPadding(10, 3, 10, 5);
		
		cellTV.setBackgroundResource(R.drawable.over_cell_bg);
		cellTV.setTextColor(Color.BLACK);
		
		cellTV.setText(pname);
		return cellTV;
	}
	
	public static TextView getOverItemView(Context context, int overNum, View.OnClickListener overClickListener)
	{
		TextView overTV = new TextView(context);
		overTV.setLayoutParams(sOverItemParams);
		overTV.setPadding(10, 10, 10, 10);
		overTV.setBackgroundResource(R.drawable.over_item_selector);
		// The tag holds the zero-based over number, while the label is one-based: overNum 0 is
		// shown as "Over 1".
		overTV.setTag(overNum);
		overTV.setOnClickListener(overClickListener);
		overTV.setTextColor(Color.BLACK);
		overTV.setText("Over "+(overNum+1));
		return overTV;
	}
	
	public static TextView getValidBallTV(Context cntx, int overNum, int ballNum)
	{
		TextView cellTV = new TextView(cntx);
		cellTV.setLayoutParams(sRowParams);
		
		cellTV.setGravity(Gravity.CENTER);
		cellTV.setBackgroundResource(R.drawable.over_cell_bg);
		cellTV.setTextColor(Color.BLACK);
		// Both numbers are shown as given: overNum 3 and ballNum 2 give "3.2".
		cellTV.setText(""+overNum+"."+ballNum);
		return cellTV;
	}
	
	/**
	 * Returns the target ball's 1-based position, counting only balls before it whose dummy flag
	 * is not 1. For example, [normal, dummy, target] gives 2. Returns -1 when no ball has that id.
	 */
	public static int findBallNumberInOver(long ballId, List<Ball> balls)
	{
		int count = 1;
		for(Ball b : balls)
		{
			if(b.BALLS_ID == ballId)
				return count;
			else if(b.BALLS_IS_DUMMY != 1)
				count++;
		}
		return -1;	// Ball not present...
	}

	/**
	 * Returns the first ball whose id matches, or null when none does.
	 */
	public static Ball findBallInOverBalls(List<Ball> balls, long ballId)
	{
		for(Ball b : balls)
		{
			if(b.BALLS_ID == ballId)
				return b;
		}
		return null;
	}
	
	/**
	 * super is not called, so nothing is saved, fragment state included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}
	
	@Override
	public void onBackPressed()
	{
		// Back does not close this screen; it switches the parent to its tab at index 1.
		mParent.switchToTab(1);
	}

	@Override
	public void setInnings1Overs(List<Over> innings1Overs)
	{
		this.innings1Overs = innings1Overs;
		// When mParent is null, instanceof is false and the value is only stored.
		if (mParent instanceof GraphsDataReceiver)
		{
			mParent.setInnings1Overs(this.innings1Overs);
		}
	}

	@Override
	public void setInnings2Overs(List<Over> innings2Overs)
	{
		this.innings2Overs = innings2Overs;
		if (mParent instanceof GraphsDataReceiver)
		{
			mParent.setInnings2Overs(this.innings2Overs);
		}
	}

	@Override
	public void setInnings3Overs(List<Over> innings3Overs)
	{
		this.innings3Overs = innings3Overs;
		if (mParent instanceof GraphsDataReceiver)
		{
			mParent.setInnings3Overs(this.innings3Overs);
		}
	}

	@Override
	public void setInnings4Overs(List<Over> innings4Overs)
	{
		this.innings4Overs = innings4Overs;
		if (mParent instanceof GraphsDataReceiver)
		{
			mParent.setInnings4Overs(this.innings4Overs);
		}
	}

	@Override
	public void setUpToDate(boolean upToDate)
	{
		this.oversDataUpToDate = upToDate;
		if (mParent instanceof GraphsDataReceiver)
		{
			mParent.setUpToDate(this.oversDataUpToDate);
		}
	}
}
