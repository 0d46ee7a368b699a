package in.renroto.scorekeeper.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.DLRule;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.interfaces.DLDataProvider;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

/**
 * This class represents the Fragment implementing the Chart-view for Possible Targets
 * for the current ongoing match based on Duckworth-Lewis method implementation. This is
 * based on the {@link DLRule} objects provided by the hosting activity (or the database),
 * and the current match-state passed in the fragment arguments.
 *
 */
public class DLPossibleTargetsFragment extends Fragment {
	
	/**
	 * Builds the table once, from the match arguments and the rules. Interruptions are not taken
	 * into account.
	 */
	private static final String TAG = "renroto";
	private Match mMatch = null;
	private TableLayout mTable;
	private List<DLRule> mDLRules;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dl_possible_targets_fragment, container, false);
	
		mTable = (TableLayout) v.findViewById(R.id.dl_possibleTargetsFragment_table);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		
		if (args != null) {
			mMatch = args.getParcelable("match");
		}
		
		// Some sanity checks
		if ( (args == null) || (mMatch == null) ||
				!(mMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE || mMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_2)) {
			Log.e(TAG, "DLPossibleTargetsFragment: args null, or match from args null, or "
					+ "incorrect match status for D/L. Return");
			getActivity().finish();
			return;
		}
		
		if (getActivity() instanceof DLDataProvider) {
			mDLRules = ((DLDataProvider)getActivity()).getDLRules();
		} else {
			// Fetch from database
			RenrotoDataSource dataSource = new RenrotoDataSource(getActivity());
			mDLRules = dataSource.getDLRules();
		}
		
		
		int maxOvers = mMatch.getNoOfOvers();
		int currentInnings = mMatch.getCurrentInnings();
		int currentWickets = mMatch.getWickets(currentInnings);
		float currentOvers;
		
		TableRow row;
		TextView tv;
		int color1 = Color.rgb(100, 100, 100), color2 = Color.rgb(50, 50, 50);
		
		// Get the overs remaining so far
		currentOvers = Utils.subtractOvers(maxOvers, mMatch.getCompleteOvers(currentInnings));
		float team1InitialCapacity = Utils.getDLRuleForOver(mDLRules, maxOvers).getResourceRemainingForWicketsLost(0);
		// Add a row for each possible interruption.
		Log.d(TAG, "DLPossibleTarget: team1InitialCapacity: " + team1InitialCapacity);
		// One row for each whole number of overs lost, from 0 up to all the unplayed overs,
		// inclusive.
		for (int overs=0; overs <= (maxOvers-mMatch.getCompleteOvers(currentInnings)); overs++) {
			int actualTarget;
			row = new TableRow(getActivity());
			row.setBackgroundColor((overs % 2 == 0) ? color1 : color2);
			Log.d(TAG, "DLPossibleTarget: oversLost: " + overs);
			// Put in the Scenario:
			tv = new TextView(getActivity());
			tv.setText(Utils.getOnePointDecimalFormat().format(overs));
			row.addView(tv);
			// Put in the revised overs for the team (DL assumes: They bat till their possible overs have become 0)
			float revisedOvers = Utils.subtractOvers(maxOvers, overs);
			Log.d(TAG, "----: revisedOvers: " + revisedOvers);
			tv = new TextView(getActivity());
			tv.setText(Utils.getOnePointDecimalFormat().format(revisedOvers));
			row.addView(tv);
			// Put in the remaining overs at this scenario
			float revisedRemaining = Utils.subtractOvers(revisedOvers, mMatch.getCompleteOvers(currentInnings));
			Log.d(TAG, "----: oversRemaining: " + revisedRemaining);
			tv = new TextView(getActivity());
			tv.setText(Utils.getOnePointDecimalFormat().format(revisedRemaining));
			row.addView(tv);
			
			// Each row starts again from the full capacity with no wickets lost.
			float team2TotalOversCapacity = Utils.getDLRuleForOver(mDLRules, maxOvers).getResourceRemainingForWicketsLost(0);
			Log.d(TAG, "----: team2Cap at start(" + maxOvers + "): " + team2TotalOversCapacity);
			// now adjust this with what would have been remaining and what will be the remaining
			
			float team2CapacityBeforeInterruption = Utils.getDLRuleForOver(mDLRules, currentOvers)
															.getResourceRemainingForWicketsLost(currentWickets);
			Log.d(TAG, "----: team2Cap for remainingOversB4Revision(" + currentOvers + "): " +
					team2CapacityBeforeInterruption);
			float team2CapacityAfterInterruption = Utils.getDLRuleForOver(mDLRules, revisedRemaining)
															.getResourceRemainingForWicketsLost(currentWickets);
			Log.d(TAG, "----: team2Cap at new remaining(" + revisedRemaining + "): " + team2CapacityAfterInterruption);
			// Takes off the resource lost by cutting the remaining overs at the current wicket
			// count.
			team2TotalOversCapacity -= (team2CapacityBeforeInterruption - team2CapacityAfterInterruption);
			Log.d(TAG, "----: team2Cap finally: " + team2TotalOversCapacity);
			
			Log.d(TAG, "----: doing the math: " + mMatch.getFirstInningsScore() + "*" + team2TotalOversCapacity + " / " + team1InitialCapacity);
			// The target is par + 1. For example, floor(250 × 80 / 100) + 1 gives 201.
			actualTarget = (int) (Math.floor(mMatch.getFirstInningsScore() * team2TotalOversCapacity /
											team1InitialCapacity) + 1);
			
			Log.d(TAG, "----: team2Capacity (" + mMatch.getWickets(currentInnings) + " W): " + team2TotalOversCapacity);
			Log.d(TAG, "----: targetScore: " + actualTarget);
			
			tv = new TextView(getActivity());
			tv.setText(""+actualTarget);
			row.addView(tv);
			
			mTable.addView(row);
		}
	}
	
}
