/*
 * Shows the matches of one chosen month and opens a match when it is tapped, with all loading done
 * by async tasks that report back through the three listener interfaces. Each resume opens the
 * host's data source and starts a month reload. Its result rebuilds the month spinner in
 * updateMonthSpinner, which then starts a match reload for the selected month, and that result
 * fills the list adapter. Tapping a finished match runs a summary fetch that opens
 * OngoingMatchTabs when it succeeds; other tapped matches show a dialog or open that screen
 * directly. The month and match loads are cancelled in onPause, and the summary fetch in
 * onDestroyView.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MatchListAdapter;
import in.renroto.scorekeeper.adapters.MatchMonthsAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.interfaces.ContainerActivityUtil;
import in.renroto.scorekeeper.tasks.ReloadMatchListTask;
import in.renroto.scorekeeper.tasks.ReloadMonthsTask;
import in.renroto.scorekeeper.tasks.SummaryFetchTask;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

public class OtherMatchListFragment extends Fragment implements ReloadMonthsTask.ReloadMonthsListener, ReloadMatchListTask.ReloadMatchesListener, SummaryFetchTask.SummaryFetchListener
{
	private static final String TAG = "renroto";
	private FragmentActivity mActivity;
	private Spinner monthSelectionSpinner;
	/**
	 * Counts onItemSelected calls since the spinner adapter was last replaced. updateMonthSpinner
	 * resets it to 0, so the first event after each rebuild is skipped, because updateMonthSpinner
	 * has already started that month's load itself.
	 */
	private int monthSpinnerClickCount = 0;
	private ListView mListView;
	private MatchListAdapter mMatchListAdapter;
	private ProgressBar mLoadingProgressBar;
	private Button mSearchButton;
	/**
	 * A new dialog is created for each summary fetch. It is dismissed on success or failure of the
	 * fetch and in onDestroyView.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Only the latest task of each kind is kept. Code that starts a new match or summary task
	 * cancels the one held before it.
	 */
	private ReloadMonthsTask reloadMonthsTask;
	private ReloadMatchListTask reloadMatchesTask;
	private RenrotoDataSource dataSource;
	private SummaryFetchTask summaryFetchTask;
	

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a FragmentActivity. onResume also casts it to ContainerActivityUtil and
		// EntryPage, so the host has to be all three.
		this.mActivity = (FragmentActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.other_matchlist, container, false);
		
		mListView = (ListView)mView.findViewById(R.id.othermatchlist_list);
		mListView.setEmptyView(mView.findViewById(R.id.othermatchlist_emptylistLatoTextView));
		mMatchListAdapter = new MatchListAdapter(mActivity, 1);
		mListView.setAdapter(mMatchListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				Match m = mMatchListAdapter.getItem(pos);
				
				// Matches whose server id is -1 do nothing when tapped.
				if(m.getServerId() == -1)
					return;
				
				if(m.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER)
				{
					// Cancelling the earlier fetch stops an older tap from opening a screen after
					// a newer tap.
					if(summaryFetchTask != null)
						summaryFetchTask.cancel(true);
					summaryFetchTask = new SummaryFetchTask(getActivity(), m, OtherMatchListFragment.this);
					Utils.executeAsyncTask(summaryFetchTask, new Integer[]{pos});
				}
				else if(m.getMatchStatus() == MatchStatus.MATCHSTATUS_UNPLAYED)	// Match hasn't started.
				{
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
					alertBuilder.setTitle(R.string.OtherMatchList_Dialog_Title_MatchNotStarted);
					alertBuilder.setMessage(R.string.OtherMatchList_Dialog_Message_MatchNotStarted);
					alertBuilder.setPositiveButton(android.R.string.ok, null);
					alertBuilder.show();
				}
				else
				{
					// Matches that are neither over nor unplayed open straight away with their
					// local id. A finished match instead opens with the id that the summary fetch
					// returns.
					Intent ongoingIntent = new Intent(getActivity(), OngoingMatchTabs.class);
					ongoingIntent.putExtra("matchType", m.getMatchType());
					ongoingIntent.putExtra("matchId", m.getId());
					startActivity(ongoingIntent);
				}
			}
		});
		
		monthSelectionSpinner = (Spinner)mView.findViewById(R.id.othermatchlist_monthselection_spinner);
		monthSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				Log.d(TAG, "OtherMatchListFragment: onItemSelected: pos = "+pos);
				monthSpinnerClickCount++;
				if(monthSpinnerClickCount <= 1)	// On creation, the Spinner selects the very 1st element; ignore that 1st event.
					return;
				
				// An entry equal to " - " never triggers a load; null is skipped too.
				String newMonth = (String) monthSelectionSpinner.getSelectedItem();
				Log.d(TAG, "MatchList: monthSelectionSpinner: onItemSelected(): "+newMonth);
				if(newMonth != null && !newMonth.equals(" - "))
				{
					if(reloadMatchesTask != null)
						reloadMatchesTask.cancel(true);
					// The task is given the spinner itself, not the month string.
					reloadMatchesTask = new ReloadMatchListTask(getActivity(), true, monthSelectionSpinner, OtherMatchListFragment.this);
					Utils.executeAsyncTask(reloadMatchesTask, (Void[])null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		// "Search another Date/Team".
		mSearchButton = (Button)mView.findViewById(R.id.othermatchlist_searchbutton);
		mSearchButton.setOnClickListener(mClickListener);
				
		
		mLoadingProgressBar = (ProgressBar)mView.findViewById(R.id.othermatchlist_loading_progressbar);
		return mView;
	}	
	
	/**
	 * Reacts only to clicks from the search button's id; clicks from any other view are ignored.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.othermatchlist_searchbutton)
			{
				Intent findMatchIntent = new Intent(mActivity, FindMatchesActivity.class);
				startActivity(findMatchIntent);
			}
		}
	};
	
	/**
	 * Cancels a pending match reload and then reloads the months. The match list reload follows
	 * from updateMonthSpinner once the months arrive.
	 */
	private void refresh()
	{
		if(reloadMatchesTask != null)
			reloadMatchesTask.cancel(true);
		reloadMonthsTask = new ReloadMonthsTask(getActivity(), true, this);
		Utils.executeAsyncTask(reloadMonthsTask, (Void[]) null);
	}
	
	@Override
	public void onResume()
	{
		Log.d(TAG, "MatchList: onResume(): Entrypage last state: "+((ContainerActivityUtil) mActivity).getLastState());
		super.onResume();
		// The data source is taken from the host and opened only on the first resume; later
		// resumes reuse it.
		if(dataSource == null)
		{
			dataSource = ((EntryPage)mActivity).mDataSource;
			dataSource.open();
		}
		// Runs on every resume, so coming back from another screen reloads both the months and the
		// matches.
		refresh();
	}
	
	@Override
	public void onPause()
	{
		// The summary fetch is left running here; it is cancelled only in onDestroyView.
		if(reloadMonthsTask != null)
		{
			reloadMonthsTask.cancel(true);
		}
		if(reloadMatchesTask != null)
		{
			reloadMatchesTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// Stop the summary fetch so its callback does not start a screen from a fragment that is gone.
		if(summaryFetchTask != null)
			summaryFetchTask.cancel(true);
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onStartLoadMonths()
	{
		mLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancelLoadMonths()
	{
		mLoadingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDoneLoadMonthsLocal(List<String> result)
	{
		updateMonthSpinner(result);
	}
	
	@Override
	public void onDoneLoadMonths(List<String> result)
	{
		mLoadingProgressBar.setVisibility(View.GONE);
		updateMonthSpinner(result);
	}

	@Override
	public void onFailLoadMonths()
	{
		//TODO: Show the failed message.
		mLoadingProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Shared by the local and the final month callbacks; synchronized on the fragment. An empty
	 * list changes nothing and starts no match load. Otherwise the spinner is rebuilt and set to
	 * entry 0, and matches for that entry are loaded. If a local list and then a final list
	 * arrive, the spinner is rebuilt twice and the second match load cancels the first.
	 */
	private synchronized void updateMonthSpinner(List<String> result)
	{
		if(result.size() == 0)
			return;
		monthSpinnerClickCount = 0;
		MatchMonthsAdapter spinnerAdapter = new MatchMonthsAdapter(mActivity, R.layout.spinner_item, R.id.spinner_item_LatoTextView, result);
		monthSelectionSpinner.setAdapter(spinnerAdapter);
		monthSelectionSpinner.setSelection(0);
		monthSelectionSpinner.requestLayout();
		
		if(reloadMatchesTask != null)
			reloadMatchesTask.cancel(true);
		reloadMatchesTask = new ReloadMatchListTask(getActivity(), true, monthSelectionSpinner, this);
		Utils.executeAsyncTask(reloadMatchesTask, (Void[])null);
	}

	@Override
	public void onStartLoadMatches()
	{
		mLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancelLoadMatches()
	{
		mLoadingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDoneLoadMatches(List<Match> result)
	{
		mLoadingProgressBar.setVisibility(View.GONE);
		mMatchListAdapter.setMatchList(result);
	}
	
	@Override
	public void onFailLoadMatches(List<Match> result)
	{
		Log.d("renroto", "OtherMatchListFragment: onFailLoadMatches");
		//TODO: Should show that the load was unsuccessful.
		mLoadingProgressBar.setVisibility(View.GONE);
		mMatchListAdapter.setMatchList(result);
	}

	@Override
	public void onStartFetchSummary()
	{
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(getString(R.string.Matchlist_ProgressDialog_Message_FetchingMatchSummary));
		mProgressDialog.setCancelable(true);
		// Cancelling the dialog, by back press for example, cancels the running summary fetch.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface arg0)
			{
				summaryFetchTask.cancel(true);
			}
		});
		mProgressDialog.show();
	}

	@Override
	public void onDoneFetchSummary(long matchDetailsId, int MatchType)
	{
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		
		Intent ongoingIntent = new Intent(mActivity, OngoingMatchTabs.class);
		ongoingIntent.putExtra("matchType", MatchType);
		ongoingIntent.putExtra("matchId", matchDetailsId);
		startActivity(ongoingIntent);
	}

	@Override
	public void onFailFetchSummary(int failReason)
	{
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		
		// Only reasons 2 and 3 show a dialog; any other value just closes the progress dialog.
		switch(failReason)
		{
		case 2:	// user not logged in
			Utils.showAskForLoginDialog(getActivity());
			break;
		case 3:	// failed to fetch summary
			Utils.showFailedToFetchMatchSummaryDialog(getActivity());
		}
	}
}
