/*
 * Hosts a tabbed pair of graph fragments for one match and acts as their data source, answering
 * the same data-provider interface that its activity implements. On resume it copies the match and
 * up to four innings over lists from the activity. Only if a started innings still lacks its list
 * does it run a background task to load them. The task's callbacks are forwarded to the activity
 * when it listens for graph loading. When the task finishes, the new lists are stored and each
 * registered child fragment is notified.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.interfaces.GraphsDataProvider;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;
import in.renroto.scorekeeper.tasks.FetchOversOfMatchTask;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

/**
 * This class is a host for the set of graphs for Graph Activities. 
 * The data it receives is provided to the child fragments as well.
 *
 */
public class GraphsHostFragment extends Fragment implements GraphsDataProvider, FetchOversOfMatchTask.FetchOversOfMatchTaskListener, NestedFragmentAttachListener {
	
	/**
	 * Callbacks the hosting activity may implement to follow the background loading of overs; each
	 * one is called only when the activity implements this interface.
	 */
	public interface GraphLoadListener {
		void onStartGraphLoad();

		void onCancelledGraphLoad();

		void onDoneGraphLoad();
		
		void onFailedGraphLoad();
	}

	/**
	 * Values stored under the "type" argument key; onAttachNestedFragment matches them to route
	 * each attached child to its field.
	 */
	public static final int GRAPH_TYPE_RUNS_LINE = 0;
	public static final int GRAPH_TYPE_RUNS_BAR = 1;
	public static final int GRAPH_TYPE_EXTRAS = 2;
	private static final String TAG = "renroto";
	
	private FragmentTabHost mTabHost;
	
	/**
	 * Static, so every instance of this fragment shares one set of argument bundles; onCreateView
	 * writes the same type value into each on every call.
	 */
	private static final Bundle runsLineGraphBundle = new Bundle();
	private static final Bundle runsBarGraphBundle = new Bundle();
	private static final Bundle extrasGraphBundle = new Bundle();
	
	private Match mCurrentMatch;
	/**
	 * Over lists per innings, null until copied from the activity or delivered by the fetch task;
	 * in onResume a null list marks that innings as missing.
	 */
	private List<Over> mInnings1Overs;
	private List<Over> mInnings2Overs;
	private List<Over> mInnings3Overs;
	private List<Over> mInnings4Overs;
	/**
	 * Set by onAttachNestedFragment; any field still null is skipped when loading finishes.
	 */
	private GraphViewerFragment mRunsGraphFragment;
	private GraphViewerFragment mWicketsGraphFragment;
	private GraphViewerFragment mExtrasGraphFragment;
	
	private FetchOversOfMatchTask fetchOversTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.graphs_fragment_activity, null, false);
		
		//Tabs
		mTabHost = (FragmentTabHost)rootView.findViewById(R.id.graphsfragment_tabhost);
        // setup must come before addTab, since the tab host needs the child fragment manager and
        // the container id to place the tab fragments.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.graphsfragment_realtabcontent);
        runsLineGraphBundle.putInt("type", GRAPH_TYPE_RUNS_LINE);
        runsBarGraphBundle.putInt("type", GRAPH_TYPE_RUNS_BAR);
        extrasGraphBundle.putInt("type", GRAPH_TYPE_EXTRAS);
        
        // Both tabs show GraphViewerFragment and differ only in the type bundle passed as their
        // arguments.
        mTabHost.addTab(mTabHost.newTabSpec("Tab1").setIndicator(Utils.getTabIndicator(getActivity(), R.string.GraphsFragmentActivity_RunsLineGraph_label)), GraphViewerFragment.class, runsLineGraphBundle);
        mTabHost.addTab(mTabHost.newTabSpec("Tab2").setIndicator(Utils.getTabIndicator(getActivity(), R.string.GraphsFragmentActivity_RunsBarGraph_label)), GraphViewerFragment.class, runsBarGraphBundle);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Takes the match as soon as the fragment attaches, so getCurrentMatch has a value before
		// onResume runs.
		mCurrentMatch = ((GraphsDataProvider)getActivity()).getCurrentMatch();
		super.onAttach(activity);
	}
	
	@Override
	public boolean isUpToDate() {
		return false;
	}

	@Override
	public void onResume() {
		// Pull the latest match and lists from the activity first, so the checks below start a
		// fetch only when the activity itself lacks them.
		refreshData();
		if (mCurrentMatch != null) {
			MatchStatus status = mCurrentMatch.getMatchStatus();
			int matchType = mCurrentMatch.getMatchType();
			// Fetch the overs only if those of a started innings are missing
			boolean isRefreshNeeded = true;
			// For type 0 only the innings 1 and 2 lists are checked; other types are checked for
			// up to four. For example, a non-zero type in MATCHSTATUS_INNINGS_3 with innings 1 and
			// 2 loaded but innings 3 null leaves isRefreshNeeded true and starts the task.
			if(matchType == 0) {
				switch (status) {
				case MATCHSTATUS_INNINGS_1:
				case MATCHSTATUS_INNINGS_1_COMPLETE:
					if(mInnings1Overs != null) {
						isRefreshNeeded = false;
					}
					break;
				case MATCHSTATUS_INNINGS_2:
				case MATCHSTATUS_OVER:
					if(mInnings1Overs != null && mInnings2Overs != null) {
						isRefreshNeeded = false;
					}
					break;
				// Any other status needs no fetch.
				default:
					isRefreshNeeded = false;
					break;
				}
			} else {
				switch (status) {
				case MATCHSTATUS_INNINGS_1:
				case MATCHSTATUS_INNINGS_1_COMPLETE:
					if(mInnings1Overs != null) {
						isRefreshNeeded = false;
					}
					break;
				case MATCHSTATUS_INNINGS_2:
				case MATCHSTATUS_INNINGS_2_COMPLETE:
					if(mInnings1Overs != null && mInnings2Overs != null) {
						isRefreshNeeded = false;
					}
					break;
				case MATCHSTATUS_OVER:
				case MATCHSTATUS_INNINGS_4:
					if(mInnings1Overs != null && mInnings2Overs != null && mInnings3Overs != null && mInnings4Overs != null) {
						isRefreshNeeded = false;
					}
					break;
				case MATCHSTATUS_INNINGS_3:
				case MATCHSTATUS_INNINGS_3_COMPLETE:
					if(mInnings1Overs != null && mInnings2Overs != null && mInnings3Overs != null) {
						isRefreshNeeded = false;
					}
					break;
				default:
					isRefreshNeeded = false;
					break;
				}
			}
			if(isRefreshNeeded) {
				// This fragment is the task's listener, so results arrive in the FetchRunGraphData
				// callbacks below; the task is kept in a field so onStop can cancel it.
				fetchOversTask = new FetchOversOfMatchTask(getActivity(), mCurrentMatch.getMatchType(), mCurrentMatch.getId(), this);
				Utils.executeAsyncTask(fetchOversTask, new Void[0]);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Only a running task is cancelled. A pending or finished task is left alone. After a
		// cancel the lists stay null, so the next onResume runs the same checks and can fetch
		// again.
		if (fetchOversTask != null && (fetchOversTask.getStatus() == AsyncTask.Status.RUNNING)) {
			fetchOversTask.cancel(true);
		}
		super.onStop();
	}

	public void refreshData() {
		// If the activity is not a provider, the earlier values are kept.
		if(getActivity() instanceof GraphsDataProvider) {
			GraphsDataProvider graphsDataProvider = (GraphsDataProvider)getActivity();
			mCurrentMatch = graphsDataProvider.getCurrentMatch();
			mInnings1Overs = graphsDataProvider.getInnings1Overs();
			mInnings2Overs = graphsDataProvider.getInnings2Overs();
			mInnings3Overs = graphsDataProvider.getInnings3Overs();
			mInnings4Overs = graphsDataProvider.getInnings4Overs();
		}

	}
	
	@Override
	public Match getCurrentMatch() {
		return mCurrentMatch;
	}

	@Override
	public List<Over> getInnings1Overs() {
		return mInnings1Overs;
	}

	@Override
	public List<Over> getInnings2Overs() {
		return mInnings2Overs;
	}

	@Override
	public List<Over> getInnings3Overs() {
		return mInnings3Overs;
	}
	
	@Override
	public List<Over> getInnings4Overs() {
		return mInnings4Overs;
	}

	@Override
	public void onStartFetchRunGraphData() {
		if(getActivity() instanceof GraphLoadListener) {
			((GraphLoadListener)getActivity()).onStartGraphLoad();
		}
	}

	@Override
	public void onCancelledFetchRunGraphData() {
		if(getActivity() instanceof GraphLoadListener) {
			((GraphLoadListener)getActivity()).onCancelledGraphLoad();
		}
	}

	@Override
	public void onDoneFetchRunGraphData(List<Over> innings1Overs,
			List<Over> innings2Overs, List<Over> innings3Overs, List<Over> innings4Overs) {
		if(getActivity() instanceof GraphLoadListener) {
			((GraphLoadListener)getActivity()).onDoneGraphLoad();
		}
		
		// Stored before the children are notified, so a child reading the getters during
		// notification sees the new lists.
		this.mInnings1Overs = innings1Overs;
		this.mInnings2Overs = innings2Overs;
		this.mInnings3Overs = innings3Overs;
		this.mInnings4Overs = innings4Overs;
		notifyOversLoaded();
	}

	private void notifyOversLoaded() {
		Log.d(TAG, "GraphsHostFragment: notifyOversLoaded: runsfragment=" + mRunsGraphFragment +"innnings1overs = " + mInnings1Overs);
		if(mRunsGraphFragment != null) {
			mRunsGraphFragment.onDoneGraphLoad();
		}
		if(mWicketsGraphFragment != null) {
			mWicketsGraphFragment.onDoneGraphLoad();
		}
		if(mExtrasGraphFragment != null) {
			mExtrasGraphFragment.onDoneGraphLoad();
		}
	}

	@Override
	public void onAttachNestedFragment(Fragment childFragment) {
		// Children are told apart only by their "type" argument; a child with any other type is
		// not stored and gets no load notification.
		Bundle args = childFragment.getArguments();
		int type = args.getInt("type");
		if(type == GRAPH_TYPE_RUNS_LINE) {
			mRunsGraphFragment = (GraphViewerFragment)childFragment;
		} else if(type == GRAPH_TYPE_RUNS_BAR) {
			mWicketsGraphFragment = (GraphViewerFragment)childFragment;
		}
	}

}
