/*
 * Lists the user's matches for one month at a time and opens the right screen for a tapped match.
 * refresh starts a months load, and its results go to updateMonthSpinner, which refills the
 * spinner and starts a match load for the selected month; those results fill the adapter. A tap
 * opens the toss screen or the ongoing-match tabs, or first fetches a summary. A long press opens
 * a dialog to edit an innings summary or delete the match, and a successful delete reloads the
 * months. Each task field holds the latest task of its kind and is cancelled before it is
 * replaced.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MatchListAdapter;
import in.renroto.scorekeeper.adapters.MatchMonthsAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.service.DeleteMatchJob;
import in.renroto.scorekeeper.tasks.DeleteMatchTask;
import in.renroto.scorekeeper.tasks.ReloadMatchListTask;
import in.renroto.scorekeeper.tasks.ReloadMonthsTask;
import in.renroto.scorekeeper.tasks.SummaryFetchTask;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * EntryPage's middle page: the user's own matches, month by month, from the device and, when
 * logged in, from the server. The followed matches sit below them (OtherMatchListFragment, in
 * the layout). A long press on a match offers to correct an innings summary or to delete it.
 */
public class MatchListFragment extends Fragment implements ReloadMonthsTask.ReloadMonthsListener, ReloadMatchListTask.ReloadMatchesListener, SummaryFetchTask.SummaryFetchListener, DeleteMatchTask.DeleteMatchDataListener
{
	private static final String TAG = "renroto";
	private FragmentActivity mActivity;
	private RenrotoApplication mApplication;
	private Spinner monthSelectionSpinner;
	/**
	 * Counts spinner selection events since the adapter was last set. updateMonthSpinner resets
	 * it, so the automatic first selection after a refill does not start a second match load.
	 */
	private int monthSpinnerClickCount = 0;
	private ListView mListView;
	private MatchListAdapter mMatchListAdapter;
	private ProgressBar mLoadingProgressBar;
	/**
	 * Exists only while a summary fetch runs. It is dismissed when the fetch succeeds or fails,
	 * and in onDestroyView.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Only the most recent task of each kind is kept, so cancelling the field stops the one whose
	 * result would otherwise land.
	 */
	private ReloadMonthsTask reloadMonthsTask;
	private ReloadMatchListTask reloadMatchesTask;
	private SummaryFetchTask summaryFetchTask;
	

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a FragmentActivity whose application is a RenrotoApplication, otherwise
		// these casts throw ClassCastException.
		this.mActivity = (FragmentActivity)activity;
		this.mApplication = (RenrotoApplication)activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.matchlist, container, false);
		
		mListView = (ListView)mView.findViewById(R.id.matchlist_list);
		// The ListView shows this view in place of the rows while the adapter has no matches.
		mListView.setEmptyView(mView.findViewById(R.id.matchlist_emptylistLatoTextView));
		mMatchListAdapter = new MatchListAdapter(mActivity, MatchListAdapter.MATCH_LIST_TYPE_NORMAL);
		mListView.setAdapter(mMatchListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				// Routing examples: INNINGS_1_COMPLETE and not started locally goes to the toss
				// screen; OVER and not started locally fetches the summary; OVER and started
				// locally, or any running match started locally, opens the ongoing tabs.
				Match m = mMatchListAdapter.getItem(pos);
				
				// A match that hasn't started goes to the toss first; one running that was not started
				// on this device goes there too, where its data is fetched from the server.
				if(m.getMatchStatus() == MatchStatus.MATCHSTATUS_UNPLAYED
						|| (m.getMatchStatus() != MatchStatus.MATCHSTATUS_OVER && !m.getIsStartedLocally()))
				{
					Intent tossIntent = new Intent(mActivity, TossScreen.class);
					tossIntent.putExtra("matchType", m.getMatchType());
					tossIntent.putExtra("matchId", m.getId());
					startActivity(tossIntent);
				}
				else if(m.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER && !m.getIsStartedLocally())
				{
					// A finished match scored elsewhere needs its summary on the device first.
					if(summaryFetchTask != null)
						summaryFetchTask.cancel(true);
					summaryFetchTask = new SummaryFetchTask(mActivity, m, MatchListFragment.this);
					// The match type is the task's parameter. On success, onDoneFetchSummary opens
					// the ongoing tabs with the id and type it is given.
					Utils.executeAsyncTask(summaryFetchTask, new Integer[]{m.getMatchType()});
				}
				else
				{
					Intent ongoingIntent = new Intent(mActivity, OngoingMatchTabs.class);
					ongoingIntent.putExtra("matchType", m.getMatchType());
					ongoingIntent.putExtra("matchId", m.getId());
					startActivity(ongoingIntent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
			{
				showMatchOptionsDialog(mMatchListAdapter.getItem(pos));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
		monthSelectionSpinner = (Spinner)mView.findViewById(R.id.matchlist_monthselection_spinner);
		monthSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				monthSpinnerClickCount++;
				if(monthSpinnerClickCount <= 1)	// On creation, the Spinner selects the very 1st element; ignore that 1st event.
					return;
				
				// MONTHSPINNER_NO_ITEMS is the placeholder entry for no months, so selecting it
				// loads nothing.
				String newMonth = (String) monthSelectionSpinner.getSelectedItem();
				Log.d(TAG, "MatchList: monthSelectionSpinner: onItemSelected(): "+newMonth);
				if(newMonth != null && !newMonth.equals(ReloadMonthsTask.MONTHSPINNER_NO_ITEMS))
				{
					if(reloadMatchesTask != null)
						reloadMatchesTask.cancel(true);
					// The task gets the spinner itself rather than the month string.
					reloadMatchesTask = new ReloadMatchListTask(mActivity, false, monthSelectionSpinner, MatchListFragment.this);
					Utils.executeAsyncTask(reloadMatchesTask, (Void[])null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		mLoadingProgressBar = (ProgressBar)mView.findViewById(R.id.matchlist_loading_progressbar);
		refresh();
		return mView;
	}
	
	/**
	 * Once the toss is known and no innings is being scored ball by ball, offers a hand-made
	 * summary for the innings just completed and the next one (only the last one of a finished
	 * match), and deletion of a limited-overs match.
	 */
	private void showMatchOptionsDialog(final Match m)
	{
		final List<String> options = new ArrayList<String>();
		// Type 0 has two innings and any other type four. toInnings starts at -1, so the loop
		// below adds nothing unless a status case sets a range.
		int lastInnings = (m.getMatchType() == 0 ? 2 : 4), fromInnings = 0, toInnings = -1;
		switch(m.getMatchStatus())
		{
		case MATCHSTATUS_UNPLAYED:			fromInnings = 1; toInnings = 1; break;
		case MATCHSTATUS_INNINGS_1_COMPLETE:	fromInnings = 1; toInnings = 2; break;
		case MATCHSTATUS_INNINGS_2_COMPLETE:	fromInnings = 2; toInnings = 3; break;
		case MATCHSTATUS_INNINGS_3_COMPLETE:	fromInnings = 3; toInnings = 4; break;
		case MATCHSTATUS_OVER:				fromInnings = lastInnings; toInnings = lastInnings; break;
		default:
			break;
		}
		// With no first-innings batting team set, the edit range is emptied while delete can still
		// be offered.
		if(m.getFirstInningsBattingTeam() == null)
			toInnings = -1;
		// Dialog item index maps to innings firstOption + which. For type 1 at INNINGS_2_COMPLETE
		// the range is 2..3, giving two edit items, and which 1 edits innings 3.
		final int firstOption = fromInnings;
		for(int innings = fromInnings; innings <= toInnings; innings++)
			options.add(getString(R.string.MatchList_Option_Formatted_EditSummary, innings));
		// Edit items come first, so editOptions is also the index of the delete item when one is
		// added.
		final int editOptions = options.size();
		// DeleteMatchJob removes rows of the limited-overs tables only.
		if(m.getMatchType() == 0)
			options.add(getString(R.string.delete));
		// For example, a type 1 match with no batting team set has no items, and no dialog is
		// shown.
		if(options.size() == 0)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(m.getTeamAName() + " vs " + m.getTeamBName());
		builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// For type 0 OVER the options are edit innings 2 at index 0 and delete at index 1,
				// so any which at or past editOptions means delete.
				if(which < editOptions)
				{
					Intent editIntent = new Intent(mActivity, EditSummaryActivity.class);
					// The whole Match is passed as an extra, which compiles only because Match is
					// Parcelable or Serializable.
					editIntent.putExtra("match", m);
					editIntent.putExtra("inningsNumber", firstOption + which);
					startActivity(editIntent);
				}
				else
					showConfirmDeleteDialog(m);
			}
		});
		builder.show();
	}
	
	private void showConfirmDeleteDialog(final Match m)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.MatchList_Dialog_Message_ConfirmDeleteMatch);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The outcome returns through onSuccessDeleteMatch or onFailDeleteMatch.
				Utils.executeAsyncTask(new DeleteMatchTask(mActivity, m, DeleteMatchJob.TYPE_DELETE_MATCH_AND_ALL_DATA, MatchListFragment.this), (Void[])null);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
	
	/**
	 * Only months are reloaded here; the match list follows from updateMonthSpinner once months
	 * arrive.
	 */
	private void refresh()
	{
		// The match load is cancelled too, so a list for the old months cannot replace the one
		// started after the new months arrive.
		if(reloadMatchesTask != null)
			reloadMatchesTask.cancel(true);
		if(reloadMonthsTask != null)
			reloadMonthsTask.cancel(true);
		reloadMonthsTask = new ReloadMonthsTask(mActivity, false, this);
		Utils.executeAsyncTask(reloadMonthsTask, (Void[]) null);
	}
	
	public void notifyMatchCreated()
	{
		refresh();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before refreshing, so one request causes one reload.
		if(mApplication.needToRefreshMatchList())
		{
			mApplication.setNeedToRefreshMatchList(false);
			refresh();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Stop the loads and the summary fetch so their callbacks do not update views that are gone.
		if(reloadMonthsTask != null)
			reloadMonthsTask.cancel(true);
		if(reloadMatchesTask != null)
			reloadMatchesTask.cancel(true);
		if(summaryFetchTask != null)
			summaryFetchTask.cancel(true);
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onStartLoadMonths()
	{
		// The bar is hidden only by the final, cancelled or failed months callback, not by the
		// local one.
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
		// The local result fills the spinner early, while the final load keeps the bar visible.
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
		mLoadingProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Called for both the local and the final month result, so it may run twice for one refresh.
	 */
	private synchronized void updateMonthSpinner(List<String> result)
	{
		// An empty result leaves the current spinner and list unchanged.
		if(result.size() == 0)
			return;
		// The count is reset so that the selection event from the new adapter is skipped, and the
		// load is started explicitly below.
		monthSpinnerClickCount = 0;
		MatchMonthsAdapter spinnerAdapter = new MatchMonthsAdapter(mActivity, R.layout.spinner_item, R.id.spinner_item_LatoTextView, result);
		monthSelectionSpinner.setAdapter(spinnerAdapter);
		monthSelectionSpinner.setSelection(0);
		monthSelectionSpinner.requestLayout();
		
		// On the second call of one refresh, this cancels the match load started from the local
		// months.
		if(reloadMatchesTask != null)
			reloadMatchesTask.cancel(true);
		reloadMatchesTask = new ReloadMatchListTask(mActivity, false, monthSelectionSpinner, this);
		Utils.executeAsyncTask(reloadMatchesTask, (Void[])null);
	}

	@Override
	public void onStartLoadMatches()
	{
		// Shares the bar with the months load, so whichever finishes last leaves its own
		// visibility.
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
		// Replaces the shown list with the result for the selected month.
		mMatchListAdapter.setMatchList(result);
	}
	
	@Override
	public void onFailLoadMatches(List<Match> result)
	{
		mLoadingProgressBar.setVisibility(View.GONE);
		// Offline or logged out, the matches on the device are still listed.
		mMatchListAdapter.setMatchList(result);
	}

	@Override
	public void onStartFetchSummary()
	{
		// A new dialog is made for each fetch. Cancelling it cancels summaryFetchTask, which was
		// assigned before the task was executed.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(getString(R.string.Matchlist_ProgressDialog_Message_FetchingMatchSummary));
		mProgressDialog.setCancelable(true);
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
		// The dialog is closed before the ongoing screen is started.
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
		// Reasons other than 2 and 3 only close the dialog and show nothing.
		switch(failReason)
		{
		case 2:	// user not logged in
			Utils.showAskForLoginDialog(mActivity);
			break;
		case 3:	// failed to fetch summary
			Utils.showFailedToFetchMatchSummaryDialog(mActivity);
		}
	}

	@Override
	public void onSuccessDeleteMatch(Match match)
	{
		// The match is removed at once so the list shows the deletion before the reload completes.
		mMatchListAdapter.removeMatch(match);
		// The month may now be empty, so the months are loaded again.
		refresh();
	}

	@Override
	public void onFailDeleteMatch()
	{
		// Only a toast is shown; the list keeps the match.
		mApplication.showToast(R.string.MatchList_Toast_DeleteMatchFailed);
	}
}
