/*
 * Lists live matches loaded by a background task and lets the user open or share each one. A
 * refresh runs when the view is created and on each tap of the refresh button, replacing any
 * earlier task. The task's callbacks show the spinner, fill the list from a local load and again
 * from the final load, and hide the spinner on completion, failure or cancel. Tapping a row opens
 * its scoreboard page in LiveMatchWebViewActivity. The share path builds a dialog that splits the
 * device's plain-text share targets into a preferred list and the rest.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MatchListAdapter;
import in.renroto.scorekeeper.adapters.ShareAppsAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.tasks.LoadLiveMatchesTask;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveMatchesFragment extends Fragment implements LoadLiveMatchesTask.LoadLiveMatchesListener {

	private static final String TAG = "renroto";
	/**
	 * Set in onAttach and used as the context for the adapter and the toast.
	 */
	private FragmentActivity mActivity;
	
	private View mContentView;
	private ListView matchListView;
	private Button refreshButton;
	private ProgressBar mLoadingProgressBar;
	
	
	private MatchListAdapter mMatchListAdapter;
	
	private LoadLiveMatchesTask reloadMatchesTask;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mContentView = inflater.inflate(R.layout.live_match_list, container, false);
		matchListView = (ListView) mContentView.findViewById(R.id.matchlist_list);
		matchListView.setEmptyView(mContentView.findViewById(R.id.matchlist_emptylistLatoTextView));
		mMatchListAdapter = new MatchListAdapter(mActivity, 2);
		matchListView.setAdapter(mMatchListAdapter);
		
		refreshButton = (Button) mContentView.findViewById(R.id.livematchlist_Refresh_Button);
		mLoadingProgressBar = (ProgressBar) mContentView.findViewById(R.id.matchlist_loading_progressbar);
		initClickListeners();
		
		// Loading starts as soon as the view exists, and the callbacks use the progress bar and
		// adapter, so both must be set up before this call.
		refresh();
		
		return mContentView;
	}

	private void initClickListeners() {
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivity, "Refresh...", Toast.LENGTH_SHORT).show();
				refresh();
			}
		});

		matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id of the clicked row view decides the action: the share id opens the share
				// dialog, and any other id opens the scoreboard.
				if(view.getId() == R.id.matchlist_row_share) {
					handleLiveMatchListRowShare(mMatchListAdapter.getItem(position));
				} else {
					Intent i = new Intent(getActivity(), LiveMatchWebViewActivity.class);
					// The match's server id fills the scoreboard URL format, and
					// LiveMatchWebViewActivity reads the result from the "url" extra.
					i.putExtra("url", String.format(Constants.URL_FORMAT_MATCH_SCOREBOARD, mMatchListAdapter.getItem(position).getServerId()));
					startActivity(i);
				}
			}
		});
	}

	private void handleLiveMatchListRowShare(final Match match) {
		String shareData = Utils.getMatchStatsForShare(getActivity(), match, false, false, true);
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareData);
		// Every activity that can receive plain text through ACTION_SEND.
		List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

		final List<ResolveInfo> preferredAppsRIList = new ArrayList<ResolveInfo>();
        // A plain reference, not a copy: removals through the iterator below shrink the queried
        // list in place, and whatever is left becomes the second dialog list.
        final List<ResolveInfo> remainingAppsRIList = resolveInfoList;

        final Iterator<ResolveInfo> ri_iterator = remainingAppsRIList.iterator();
        while (ri_iterator.hasNext()){
            ResolveInfo ri = ri_iterator.next();
            if (ri != null) {
                // Entries matching a fixed set of package or activity names move to the preferred
                // list. Three other activity names are dropped from both lists, and null entries
                // are left where they are.
                if ("com.facebook.katana".equals(ri.activityInfo.packageName) 
                		|| "com.facebook.lite".equals(ri.activityInfo.packageName)
                		|| "com.twitter.android.composer.ComposerActivity".equals(ri.activityInfo.name)
                		|| "com.whatsapp".equals(ri.activityInfo.packageName)
                		|| "com.android.email".equals(ri.activityInfo.packageName)
                		|| "com.google.android.gm".equals(ri.activityInfo.packageName)
                		) {
                    preferredAppsRIList.add(ri);
                    ri_iterator.remove();
                } else if ("com.twitter.android.DMActivity".equals(ri.activityInfo.name)){
                	ri_iterator.remove();
                } else if("com.tencent.mm.ui.tools.AddFavoriteUI".equals(ri.activityInfo.name)) {
                	ri_iterator.remove();
                } else if("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(ri.activityInfo.name)) {
                	ri_iterator.remove();
                }
            }
        }
        
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.share_apps_dialog_view, null);
        
        ListView preferredAppsListView = (ListView)layout.findViewById(R.id.shareappsdialog_preferred_apps_lv);
        preferredAppsListView.setAdapter(new ShareAppsAdapter(getActivity(), preferredAppsRIList));
        
        ListView remainingAppsListView = (ListView)layout.findViewById(R.id.shareappsdialog_remaining_apps_lv);
        remainingAppsListView.setAdapter(new ShareAppsAdapter(getActivity(), remainingAppsRIList));
        
        // The title feature is requested before the dialog is shown, and the custom view is set
        // with zero spacing on all sides.
        final AlertDialog shareDialog = alert.create();
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setView(layout, 0, 0, 0, 0);
        preferredAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				   
				// Facebook apps get the scoreboard link instead of the text
				if("com.facebook.katana".equals(preferredAppsRIList.get(position).activityInfo.packageName) 
						|| "com.facebook.lite".equals(preferredAppsRIList.get(position).activityInfo.packageName)) {
					// With a server id of -1 no link is built and an error dialog naming the app
					// is shown instead; either way the share dialog is then dismissed.
					if (match.getServerId() != -1L) {
						// Match type 0 uses the regular scoreboard format and any other type uses
						// the test format. The intent targets only the tapped activity and carries
						// the link instead of the stats text.
						String scoreboardUrl = String.format(match.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD, match.getServerId());
						Intent sendIntent = new Intent();
						sendIntent.setComponent(new ComponentName(preferredAppsRIList.get(position).activityInfo.packageName,
								   preferredAppsRIList.get(position).activityInfo.name));
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, scoreboardUrl);
						LiveMatchesFragment.this.startActivity(sendIntent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(String.format(getString(R.string.match_list_row_share_error_message), getString(R.string.app_name)))
						       .setCancelable(false)
						       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						               dialog.dismiss();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}
					shareDialog.dismiss();

				} else {
					   // The one shareIntent is reused: each tap replaces its component with the
					   // tapped target, and it still carries the stats text built above.
					   shareIntent.setComponent(new ComponentName(preferredAppsRIList.get(position).activityInfo.packageName,
							   			preferredAppsRIList.get(position).activityInfo.name));
					   shareIntent.setAction(Intent.ACTION_SEND);
					   startActivity(shareIntent);
					   shareDialog.dismiss();
				}
			}
        });
        
        remainingAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				   // Same as the general branch of the preferred list, without the link special
				   // case.
				   shareIntent.setComponent(new ComponentName(remainingAppsRIList.get(position).activityInfo.packageName,
						   			remainingAppsRIList.get(position).activityInfo.name));
				   shareIntent.setAction(Intent.ACTION_SEND);
				   startActivity(shareIntent);
				   shareDialog.dismiss();
			}
        });
        
        shareDialog.show();
	}

	private void refresh() {
		// Any previous task is cancelled before a new one replaces it, so only the latest task is
		// tracked.
		if(reloadMatchesTask != null) {
			reloadMatchesTask.cancel(true);
		}
		reloadMatchesTask = new LoadLiveMatchesTask(getActivity(), this);
		Utils.executeAsyncTask(reloadMatchesTask, new Void[0]);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStartLoadLiveMatches() {
		mLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDoneLocalLoadLiveMatches(List<Match> matches) {
		// The local result fills the list early but leaves the spinner visible until the final
		// load, a failure or a cancel hides it.
		refreshMatchList(matches);
	}

	@Override
	public void onDoneLoadLiveMatches(List<Match> matches) {
		mLoadingProgressBar.setVisibility(View.GONE);
		refreshMatchList(matches);
	}

	@Override
	public void onFailedLoadLiveMatches() {
		mLoadingProgressBar.setVisibility(View.GONE);
	}

	private void refreshMatchList(List<Match> matches) {
		// The adapter holds the shown list; when it is empty, the list view shows the empty view
		// set in onCreateView.
		mMatchListAdapter.setMatchList(matches);
	}
	
	@Override
	public void onCancelledLoadLiveMatches() {
		mLoadingProgressBar.setVisibility(View.GONE);
	}
}
