/*
 * Builds a list of par scores for the side batting second, with one row per whole over from the
 * overs already completed up to its revised total, and one column per wicket count from those
 * already fallen up to nine. The match comes from the fragment arguments. The D/L rules and the
 * interruption list come from a hosting DLDataProvider, which this fragment registers with. Each
 * interruption change runs reconfigure, which adds one hypothetical interruption per over and
 * wicket pair, computes the revised resource and scales the first-innings score by it. The adapter
 * then renders the resulting OverParScore rows through ViewHolder tags.
 */
package in.renroto.scorekeeper.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.DLInterruption;
import in.renroto.scorekeeper.classes.DLRule;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.interfaces.DLChangeListener;
import in.renroto.scorekeeper.interfaces.DLDataProvider;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DLOverParScoresFragment extends Fragment implements DLChangeListener {
	private static final String TAG = "renroto";
	private static final boolean DL_DEBUG = false;
	
	/**
	 * The overs column gets weight 2 and each wicket column weight 1, so the overs column is twice
	 * as wide and the header and body columns line up.
	 */
	private LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
			overItemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
	
	private OverParScoresAdapter mAdapter;
	
	private ListView mListView;

	private Match mMatch = null;
	private List<DLRule> mDLRules;
	private List<DLInterruption> mInterruptions;

	/**
	 * Sets the first wicket column shown: the header, every row, the ViewHolder and OverParScore
	 * all fill only indices from this value up to 9.
	 */
	private int mWicketsFell = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dl_oversparscores_fragment, container, false);
		
		mListView = (ListView) v.findViewById(R.id.dl_overparscores_listview);
		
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
			// D/L charts only make sense once the first innings is complete or while the second is
			// in progress, so any other state closes the host activity.
			Log.e(TAG, "DLPossibleTargetsFragment: args null, or match from args null, or "
					+ "incorrect match status for D/L. Return");
			getActivity().finish();
			return;
		}
		
		// Must be set before any row is built, because getNewOverParScoreRow creates columns from
		// this wicket count onwards.
		mWicketsFell = mMatch.getWickets(mMatch.getCurrentInnings());
		
		mListView = (ListView) getView().findViewById(R.id.dl_overparscores_listview);
		
		TextView emptyTV = new TextView(getActivity());
		
		mListView.setEmptyView(emptyTV);

		// The header uses the same row builder as the list items, so its labels sit over the
		// matching par-score columns.
		ViewGroup v = getNewOverParScoreRow();
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.whichOverView.setText("Overs");
		for (int w=mWicketsFell; w<10; w++) {
			holder.wicketsViews[w].setText(""+w+"w");
		}
		v.setBackgroundColor(Color.argb(255, 0, 0, 0));
		mListView.addHeaderView(v);
		// The adapter must exist before registering, because the provider calls
		// onChangeDLInterruptions, and so reconfigure, during registration.
		mAdapter = new OverParScoresAdapter();
		mListView.setAdapter(mAdapter);
		
		if (getActivity() instanceof DLDataProvider) {
			mDLRules = ((DLDataProvider)getActivity()).getDLRules();
			((DLDataProvider)getActivity()).registerDLChangeListener(this);
		} else {
			// Fetch from database
			RenrotoDataSource dataSource = new RenrotoDataSource(getActivity());
			mDLRules = dataSource.getDLRules();
		}
	}

	/**
	 * Recomputes every row from mMatch, mDLRules and mInterruptions and pushes the result to the
	 * adapter, so all three must be set before it runs.
	 */
	private void reconfigure() {
		Log.d(TAG, "DLOverParScores: reconfigure");
		
		int currentInnings = mMatch.getCurrentInnings();
		int team1Score = mMatch.getFirstInningsScore();
		
		/* This is assuming that team2 played out all overs. */
		float team1TotalResourceLeft = Utils.getDLRuleForOver(mDLRules, mMatch.getNoOfOvers())
											.getResourceRemainingForWicketsLost(0);
		
		/* First get how many total overs have been lost. */
		int maxOvers = mMatch.getNoOfOvers();
		// The second side's allotment is the full length minus all overs lost. For example, 50
		// overs with 4.0 lost gives 46 overs, and with 20 completed the loop below yields rows for
		// overs 20 to 46.
		float totalOversLost = getTotalOversLost(mInterruptions);
		
		float team2TotalOvers = Utils.subtractOvers(maxOvers, totalOversLost);
		float team2OvCompleted = mMatch.getCompleteOvers(currentInnings);
		float team2OversRemaining = Utils.subtractOvers(team2TotalOvers, team2OvCompleted);
		int numOvers = (int) team2OversRemaining;
		List<OverParScore> scores = new ArrayList<OverParScore>(numOvers);
		
		float teamRevisedOverCapacity = 0f;
		
		for (int iOvers = (int) team2OvCompleted; iOvers<=(int)team2TotalOvers; iOvers++) {
			// for each over possible, carry out the calculation
			// that is, find how the par target reduces if a wicket had
			// fallen at that over
			OverParScore score = new OverParScore();
			score.setWhichOver(iOvers);
			// Holds the existing interruptions plus one hypothetical entry; the initial capacity
			// is only a sizing hint.
			List<DLInterruption> newInterruptions = new ArrayList<DLInterruption>(2);
			
			/* The amount of overs remaining before the interruption is basically
			 * 		teamRevisedOvers - completedOvers
			 * Alternatively put, it is also
			 * 		teamTotalOvers - currentOver
			 * - but, since the current over can be a decimal, it can be of two forms - ov.balls
			 * and ov.ball. The second representation is decimally correct, BUT the first one is what
			 * is used in all cricket conventions. Therefore, it makes sense to use the completed
			 * overs.
			 */
			float remainingOvers = Utils.subtractOvers(team2TotalOvers, iOvers);
			for (int w=mWicketsFell; w<10; w++) {
				// Cleared and refilled for each wicket count, so only one hypothetical
				// interruption is ever added to the real ones.
				newInterruptions.clear();
				newInterruptions.addAll(mInterruptions);
				
				// Built from the over, the wicket count and the overs left from that over to the
				// revised total.
				DLInterruption oneWicketFelt = new DLInterruption(iOvers, w, remainingOvers);
				newInterruptions.add(oneWicketFelt);
				
				teamRevisedOverCapacity = getRevisedTeamCapacity(mDLRules, maxOvers, newInterruptions);
				
				// Stored at index w, which matches the wicket column that getView later reads.
				score.setTargetScoreFor(w, getParScore(team1Score, team1TotalResourceLeft, teamRevisedOverCapacity));
			}
			
			scores.add(score);
		}
		
		// The list reference is replaced, so the adapter needs the notify call to redraw.
		mAdapter.setItems(scores);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds overs written as overs.balls. Whole parts are summed, the decimal digit is counted as
	 * balls, and every 6 balls carry into one over. For example, 2.4 and 1.3 give 3 whole overs
	 * and 7 balls, which becomes 4.1.
	 */
	private float getTotalOversLost(List<DLInterruption> interruptions) {
		float retVal = 0;
		float fractionalOvers = 0.0f;
		for (int i=0; i<interruptions.size(); i++) {
			DLInterruption i1 = interruptions.get(i);
			retVal += (int)(i1.getOversLost());
			fractionalOvers += ((float)(i1.getOversLost()-(int)i1.getOversLost()))*10;
		}
		
		// carry every 6 balls over into whole overs
		if (fractionalOvers >= 6) {
			retVal += (int) (fractionalOvers / 6);
			fractionalOvers = fractionalOvers % 6;
		}
		
		return retVal + fractionalOvers/10;
	}
	
	/**
	 * Scales the first-innings runs by the ratio of resources and rounds down. For example, 250
	 * runs with resources of 100 and 80 gives a par of 200.
	 */
	private int getParScore(int team1TotalRun, float team1TotalResource, float team2Resource) {
		return (int)Math.floor(team1TotalRun * team2Resource / team1TotalResource);
	}

	/**
	 * Starts from the full resource for maxOvers with no wickets lost, then subtracts each
	 * interruption's loss in list order, so the order of interruptions affects the result.
	 */
	private float getRevisedTeamCapacity(List<DLRule> rules, float maxOvers, List<DLInterruption> interruptions) {
		float retVal;
		retVal = Utils.getDLRuleForOver(rules, maxOvers).getResourceRemainingForWicketsLost(0);
		DLInterruption dlInt;
		float tempOvers = maxOvers;
		for (int i=0 ; i<interruptions.size(); i++) {
			dlInt = interruptions.get(i);
			// Interruption format: N ov M w
			float oversBeforeRevision = Utils.subtractOvers(tempOvers, dlInt.getOversPlayed());
			float percentNew, percentOver;
			int wicketsAfter = dlInt.getWicketsLost();
			// Resource left when play stopped: the overs still to come and the wickets already
			// down at that point.
			percentOver = Utils.getDLRuleForOver(rules, oversBeforeRevision).getResourceRemainingForWicketsLost(wicketsAfter);
			percentNew = Utils.getDLRuleForOver(rules, Utils.subtractOvers(oversBeforeRevision, dlInt.getOversLost()))
										.getResourceRemainingForWicketsLost(wicketsAfter);
			// The loss is the difference between the resource before and after cutting the lost
			// overs. For example, with 30 overs left, 2 wickets down and 10 overs lost, R(30,2)
			// minus R(20,2) is removed.
			retVal -= (percentOver-percentNew);
			
			// Later interruptions are measured against the already shortened innings.
			tempOvers = Utils.subtractOvers(tempOvers, dlInt.getOversLost());
		}
		
		return retVal;
	}

	/**
	 * The provider calls this once on registration and again whenever the interruptions are
	 * re-read, and each call rebuilds the whole list.
	 */
	@Override
	public void onChangeDLInterruptions(List<DLInterruption> newInterruptions) {
		this.mInterruptions = newInterruptions;
		reconfigure();
	}
	
	/**
	 *  This method creates a new row of view containing {@link TextView}
	 *  for "Overs" and for each wicket from the already fallen ones up to 9,
	 *  and sets a ViewHolder object as a tag to the entire row.
	 *  
	 */
	private ViewGroup getNewOverParScoreRow() {
		// Only wicket columns from mWicketsFell up to 9 are created, so rows built before and
		// after a change to that field would not match.
		LinearLayout retVal = new LinearLayout(getActivity());
		
		TextView tv = new TextView(getActivity());
		
		retVal.addView(tv, overItemParams);
		
		ViewHolder holder = new ViewHolder();
		holder.setOversView(tv);
		
		for (int w=mWicketsFell; w<10; w++) {
			tv = new TextView(getActivity());
			retVal.addView(tv, itemParams);
			holder.setWicketsParScoreView(w, tv);
		}
		
		retVal.setTag(holder);
		
		return retVal;
	}
	
	/**
	 * The array is sized for all ten wicket counts and indexed by wicket count, so the entries
	 * below mWicketsFell stay null.
	 */
	private class ViewHolder {
		TextView whichOverView, wicketsViews[];
		public ViewHolder() {
			wicketsViews = new TextView[10];
		}
		
		public void setOversView(TextView tv) {
			whichOverView = tv;
		}
		public void setWicketsParScoreView(int which, TextView tv) {
			wicketsViews[which] = tv;
		}
	}

	/**
	 * One list row: the over number plus a par score per wicket count, indexed the same way as
	 * ViewHolder.
	 */
	private class OverParScore {
		int whichOver = 0;
		int parScoresForWicket[] = null;
		public OverParScore() {
			parScoresForWicket = new int[10];
		}
		
		public void setWhichOver(int which) {
			whichOver = which;
		}
		
		public void setTargetScoreFor(int whichWicket, int score) {
			parScoresForWicket[whichWicket] = score;
		}
		
		public int getParScoreForWicket(int w) {
			return parScoresForWicket[w];
		}
		
		/**
		 * A readable dump for logging that covers only the displayed wicket range.
		 */
		@Override
		public String toString() {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("OverParScore for " + whichOver + "ov: [");
			for (int w=mWicketsFell; w<10; w++) {
				sBuilder.append("w"+w+": "+parScoresForWicket[w]+" | ");
			}
			
			return sBuilder.append("]").toString();
		}
	}

	/**
	 * Backs the list with OverParScore rows and reuses recycled row views through their ViewHolder
	 * tags.
	 */
	private class OverParScoresAdapter extends BaseAdapter {
		List<OverParScore> mItems = new ArrayList<OverParScore>();
		
		int color1, color2;
		
		public OverParScoresAdapter() {
			color1 = Color.argb(50, 255, 0, 0);
			color2 = Color.rgb(50, 50, 50);
		}
		
		/**
		 * Does not redraw by itself; the caller follows it with notifyDataSetChanged.
		 */
		public void setItems(List<OverParScore> newItems) {
			this.mItems = newItems;
		}
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int index) {
			return mItems.get(index);
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View retView = convertView;
			
			// Recycled rows already carry a ViewHolder tag and the same column set, so only their
			// texts and colour are reset.
			if (retView == null) {
				retView = getNewOverParScoreRow();
			}
			
			ViewHolder holder = (ViewHolder) retView.getTag();
			
			OverParScore item = mItems.get(index);
			holder.whichOverView.setText(""+item.whichOver);
			
			for (int w=mWicketsFell; w<10; w++) {
				holder.wicketsViews[w].setText(""+item.getParScoreForWicket(w));
			}
			
			// Even rows get a translucent red and odd rows dark grey, so neighbouring rows are
			// easy to tell apart.
			if ( index % 2 == 0) {
				retView.setBackgroundColor(color1);
			} else {
				retView.setBackgroundColor(color2);
			}
			
			return retView;
		}

	}
	
}
