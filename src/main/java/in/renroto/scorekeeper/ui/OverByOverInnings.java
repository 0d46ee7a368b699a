/*
 * Shows one batting team's innings over by over and keeps it current while the match is scored.
 * reconfigure checks match type and status to decide whether the innings has begun. If it has, it
 * builds the layout, picks an innings number through selectInnings and starts a background
 * FetchOversTask, which hands the loaded overs to onFetchComplete on the UI thread. showOver draws
 * the selected over as a table with one column per ball. While the match is scored locally, the
 * shared ScoreKeeper calls updateScore, which re-reads the last over off the UI thread and swaps
 * it into mOvers on the UI thread. mOvers, curOver and mInnings are shared by the drawing code,
 * the click listeners, the sync receiver and the reset and edit paths.
 */
package in.renroto.scorekeeper.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.adapters.CustomSpinnerAdapter;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;
import in.renroto.scorekeeper.interfaces.GraphsDataReceiver;
import in.renroto.scorekeeper.tasks.FetchAllMatchDataFromServerJob;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives scoring events through ScoreKeeper.UpdateListener, but it registers as a listener only
 * for matches that are not followed.
 */
public class OverByOverInnings extends Fragment implements ScoreKeeper.UpdateListener {

	private static final String TAG = "renroto";

	private Match currentMatch;
	/**
	 * 1 selects the first-innings batting team and any other value the second; read from the
	 * "which" argument, which defaults to 1.
	 */
	private int whichTeam;
	/**
	 * Innings number from 1 to 4 used for every data-source read and broadcast match; set only by
	 * selectInnings.
	 */
	private int mInnings;

	/**
	 * Stays null for followed matches, because onCreateView takes it from the parent only when the
	 * match is not followed.
	 */
	private ScoreKeeper mScoreKeeper;
	private RenrotoDataSource dataSource;

	private OngoingMatchTabs mSuperParent;
	private TableLayout mTableLayout;
	private ViewGroup mOversListContainer;
	/**
	 * Null until the first fetch delivers; later fetches clear and refill the same list object
	 * instead of replacing it.
	 */
	private List<Over> mOvers;
	private Team concernedTeam;

	/**
	 * True once reconfigure has judged that this team's innings exists; onResume scrolls only when
	 * it is set.
	 */
	private boolean allowInit = false;

	/**
	 * Index into mOvers of the over on screen; it is also the Integer tag of that over's item in
	 * the overs list.
	 */
	private int curOver;
	private View curOverView;
	private ImageView syncStatusIV;

	private TextView runsTV, extrasTV, wicketsTV, runsTillNowTV;
	private Spinner roundsSpinner;
	/**
	 * Swallows the one selection event that setting the spinner adapter fires, so only user
	 * choices trigger a refetch.
	 */
	private boolean spinnerAutoSelected = true;

	/**
	 * The Long ball id of the long-pressed ball cell, read later when the reset dialog is
	 * confirmed.
	 */
	private Object contextMenuCurrentViewTag;

	private Handler mHandler;

	/**
	 * Remembers an over-complete event until an update carrying a new-bowler event arrives, which
	 * may come in a later updateScore call.
	 */
	private boolean receivedOverCompleteEvent = false;
	/**
	 * True only when a fetch created mOvers, which tells onFetchComplete to hand the overs to a
	 * GraphsDataReceiver activity.
	 */
	private boolean propogateOvers = false;
	
	/**
	 * The most recent fetch; startFetch and onStop cancel it so a stale fetch does not overwrite
	 * newer overs.
	 */
	private FetchOversTask fetchTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity is embedded in an OngoingMatchTabs, which supplies the shared data
		// source and ScoreKeeper.
		mSuperParent = (OngoingMatchTabs) ((OverByOverFragmentActivity) this
				.getActivity()).getParent();
		this.currentMatch = (((OverByOverFragmentActivity) this.getActivity()).currentMatch);
		this.dataSource = mSuperParent.dataSource;
		this.whichTeam = this.getArguments().getInt("which", 1);

		// Example: "which" = 2 gives the second-innings batting team, and reconfigure later
		// compares this team by identity.
		this.concernedTeam = (this.whichTeam == 1) ? this.currentMatch
				.getFirstInningsBattingTeam() : this.currentMatch
				.getSecondInningsBattingTeam();

		mHandler = new Handler();

		// Followed matches get no ScoreKeeper, and isInterestedInUpdates also rejects them.
		if (!this.currentMatch.getIsFollow()) {
			this.mScoreKeeper = mSuperParent.mScoreKeeper;
			this.mScoreKeeper.registerUpdateListener(this);
		}

		// Either a placeholder text view or the full layout with a fetch already started.
		View retView = reconfigure();
		return retView;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-centres the selected over and shows the newest ball column when the tab becomes
        // visible again.
        if (this.allowInit) {
            this.scrollToView(R.id.overbyoverInnings_oversList_horizontalSV, curOverView);
            this.scrollToEnd(R.id.overbyoverinnings_tablecontainer_hsv);
        }
        
        // Registered once: the receiver stays while the tab is hidden, so overs synced meanwhile show.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mOverSyncReceiver);
        // Because the unregister call runs just before this, repeated onResume calls never leave a
        // second registration.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mOverSyncReceiver, mOverSyncIntentFilter);
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers again when the view comes back.
        if (this.mScoreKeeper != null) {
            this.mScoreKeeper.unregisterUpdateListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onResume, which is kept across onPause.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mOverSyncReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // A cancelled task dismisses its progress dialog, and onFetchComplete returns early for
        // it, so nothing is drawn after stop.
        if (this.fetchTask != null) {
            this.fetchTask.cancel(true);
        }
        super.onStop();
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Finished matches get no context menu, just as their edit hints are hidden in
		// reconfigure.
		if (this.currentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER)
			return;
		super.onCreateContextMenu(menu, v, menuInfo);
		// Context menus are registered only on ball cells, whose tag is the Long ball id set in
		// showOver.
		this.contextMenuCurrentViewTag = v.getTag();
		this.getActivity().getMenuInflater()
				.inflate(R.menu.overbyover_contextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.overbyover_contextmenu_resetMatch:
			// The dialog is built on the tab activity; its OK handler reads the stored tag when it
			// runs, so it resets to the last long-pressed ball.
			AlertDialog.Builder resetConfirm = new AlertDialog.Builder(mSuperParent);
			resetConfirm.setTitle(R.string.Dialog_Title_HeadsUp);
			resetConfirm.setMessage(R.string.Dialog_Message_ConfirmMatchReset);
			resetConfirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The ball is loaded by id from the data source rather than taken from mOvers.
					Ball curBall = OverByOverInnings.this.dataSource.getBallById(OverByOverInnings.this.currentMatch.getMatchType(), (Long) OverByOverInnings.this.contextMenuCurrentViewTag);
			        OverByOverInnings.this.resetMatchToBall(curBall);
				}
				
			});
			resetConfirm.setNegativeButton(android.R.string.cancel, null);
			resetConfirm.show();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private View reconfigure() {
		int matchType = this.currentMatch.getMatchType();
		MatchStatus matchStatus = this.currentMatch.getMatchStatus();

		// Match type 0 has two innings. In the first-innings states, only the first-innings
		// batting team's tab is marked to initialise.
		if (matchType == 0) {
			switch (matchStatus) {
			case MATCHSTATUS_INNINGS_1:
			case MATCHSTATUS_INNINGS_1_COMPLETE:
				if (this.concernedTeam == this.currentMatch
						.getFirstInningsBattingTeam())
					this.allowInit = true;
				break;
			case MATCHSTATUS_INNINGS_2:
			case MATCHSTATUS_OVER:
				this.allowInit = true;
				break;
			default:
				this.allowInit = false;
				break;
			}
		} else {
			// Other match types are treated as TestMatch with up to four innings. From INNINGS_2
			// onwards, either team's tab initialises.
			switch (matchStatus) {
			case MATCHSTATUS_INNINGS_1:
			case MATCHSTATUS_INNINGS_1_COMPLETE:
				if (this.concernedTeam == this.currentMatch
						.getFirstInningsBattingTeam()) {
					this.allowInit = true;
				} else {
					this.allowInit = false;
				}
				break;
			case MATCHSTATUS_INNINGS_2:
			case MATCHSTATUS_INNINGS_2_COMPLETE:
			case MATCHSTATUS_INNINGS_3:
			case MATCHSTATUS_INNINGS_3_COMPLETE:
			case MATCHSTATUS_INNINGS_4:
			case MATCHSTATUS_OVER:
				this.allowInit = true;
				break;
			default:
				this.allowInit = false;
				break;
			}
		}

		// With no layout built and no fetch started, mOvers stays null, so the sync receiver
		// returns early.
		if (!this.allowInit) {
			TextView noInitTV = new TextView(getActivity());
			noInitTV.setText(R.string.InningsTab_InningsNotStarted_message);
			noInitTV.setTextSize(22);
			return noInitTV;
		}

		// Inflated without a parent; the fragment framework attaches the returned view.
		View retView = this.getActivity().getLayoutInflater()
				.inflate(R.layout.overbyover_innings, null, false);
		mOversListContainer = (ViewGroup) retView
				.findViewById(R.id.overbyoverInnings_overslistcontainer);
		mTableLayout = (TableLayout) retView
				.findViewById(R.id.overbyoverInnings_table);
		runsTV = (TextView) retView.findViewById(R.id.overbyoverinnings_runs);
		extrasTV = (TextView) retView
				.findViewById(R.id.overbyoverinnings_extras);
		wicketsTV = (TextView) retView
				.findViewById(R.id.overbyoverinnings_wickets);
		runsTillNowTV = (TextView) retView
				.findViewById(R.id.overbyoverinnings_runsTillNow_ltv);
		syncStatusIV = (ImageView) retView
				.findViewById(R.id.overbyoverinnings_syncstatus_imageview);
		
		syncStatusIV.setOnClickListener(this.mSyncStatusClickListener);

		// Only match type 1 shows the spinner, which lists this team's first innings and, once it
		// exists, its second.
		if (matchType == 1) {
			this.roundsSpinner = (Spinner) retView
					.findViewById(R.id.overbyoverinnings_inningsSpinner);

			List<String> roundsList = new ArrayList<String>(2);
			roundsList.add(getActivity().getString(
					R.string.overbyover_innings1_title));
			// Example: in INNINGS_3, a second entry appears only when this team bats third; from
			// INNINGS_4 or OVER, both teams get two entries.
			switch (matchStatus) {
			case MATCHSTATUS_INNINGS_3:
			case MATCHSTATUS_INNINGS_3_COMPLETE:
				if (((TestMatch) this.currentMatch)
						.getThirdInningsBattingTeam() == this.concernedTeam)
					roundsList.add(getActivity().getString(
							R.string.overbyover_innings2_title));
				break;
			case MATCHSTATUS_OVER:
			case MATCHSTATUS_INNINGS_4:
				roundsList.add(getActivity().getString(
						R.string.overbyover_innings2_title));
				break;
			}

			this.roundsSpinner.setAdapter(new CustomSpinnerAdapter(this
					.getActivity(), R.layout.spinner_item,
					R.id.spinner_item_LatoTextView, roundsList, false, 0));
			// Set again before the listener is attached, because the adapter's initial selection
			// reaches the listener later and must be skipped.
			spinnerAutoSelected = true;
			this.roundsSpinner.setVisibility(View.VISIBLE);

			this.roundsSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// the first selection is fired by setting the adapter, not by the user
							if (spinnerAutoSelected) {
								spinnerAutoSelected = false;
							} else {
								// A user choice recomputes mInnings from the new spinner position,
								// then reloads the overs.
								selectInnings();
								startFetch();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
		}
		
		// A finished match allows neither ball edits nor resets, so the hints for them are hidden.
		if (this.currentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
			retView.findViewById(R.id.overbyoverinnings_editball_hint).setVisibility(View.GONE);
			retView.findViewById(R.id.overbyoverinnings_longpress_hint).setVisibility(View.GONE);
		}
		
		// Order matters: mInnings must be set before startFetch passes it to the task.
		selectInnings();
		this.startFetch();

		return retView;
	}
    
    /**
     * Turns whichTeam, match status and, for type 1, the spinner position into an absolute innings
     * number. A status or whichTeam value not listed leaves mInnings unchanged.
     */
    private void selectInnings() {
    	switch (this.whichTeam) {
            case 1:{
            	// For match type 0, the team index is the innings number, and the spinner, which
            	// does not exist there, is never read.
            	if (this.currentMatch.getMatchType() == 0) {
            		this.mInnings = 1;
            		break;
            	}
                MatchStatus matchStatus = this.currentMatch.getMatchStatus();
                switch (matchStatus) {
                    case MATCHSTATUS_INNINGS_1:
                    case MATCHSTATUS_INNINGS_1_COMPLETE:
                    case MATCHSTATUS_INNINGS_2:
                    case MATCHSTATUS_INNINGS_2_COMPLETE:
                    {
                        this.mInnings = 1;
                        break;
                    }
                    case MATCHSTATUS_INNINGS_3:
                    case MATCHSTATUS_INNINGS_3_COMPLETE:
                    {
                        // Example: in INNINGS_3, when this first-innings team also bats third,
                        // spinner position 1 gives innings 3 and position 0 gives innings 1.
                        if (this.concernedTeam == ((TestMatch) this.currentMatch).getThirdInningsBattingTeam()) {
                            if (this.roundsSpinner.getSelectedItemPosition() == 0)
                                this.mInnings = 1;
                            else
                                this.mInnings = 3;
                        } else {
                            this.mInnings = 1;
                        }
                        break;
                    }
                    case MATCHSTATUS_OVER:
                    case MATCHSTATUS_INNINGS_4:
                    {
                        // Example: in INNINGS_4 with position 1, the third-innings batting team
                        // gets 3 and the other team gets 4.
                        if (this.roundsSpinner.getSelectedItemPosition() == 0) {
                            this.mInnings = 1;
                        } else {
                            if (this.concernedTeam == ((TestMatch) this.currentMatch).getThirdInningsBattingTeam())
                                this.mInnings = 3;
                            else
                                this.mInnings = 4;
                        }
                        break;
                    }
                }
                break;
            }
            case 2:{
            	if (this.currentMatch.getMatchType() == 0) {
            		this.mInnings = 2;
            		break;
            	}
                MatchStatus matchStatus = this.currentMatch.getMatchStatus();
                switch (matchStatus) {
                    case MATCHSTATUS_INNINGS_1:
                    case MATCHSTATUS_INNINGS_1_COMPLETE:
                    case MATCHSTATUS_INNINGS_2:
                    case MATCHSTATUS_INNINGS_2_COMPLETE:
                    {
                        this.mInnings = 2;
                        break;
                    }
                    case MATCHSTATUS_INNINGS_3:
                    case MATCHSTATUS_INNINGS_3_COMPLETE:
                    {
                        // For the second-innings team, position 0 means innings 2 and position 1
                        // means innings 3 when it bats third.
                        if (this.concernedTeam == ((TestMatch) this.currentMatch).getThirdInningsBattingTeam()) {
                            if (this.roundsSpinner.getSelectedItemPosition() == 0)
                                this.mInnings = 2;
                            else
                                this.mInnings = 3;
                        } else {
                            this.mInnings = 2;
                        }
                        break;
                    }
                    case MATCHSTATUS_OVER:
                    case MATCHSTATUS_INNINGS_4:
                    {
                        if (this.roundsSpinner.getSelectedItemPosition() == 0) {
                            this.mInnings = 2;
                        } else {
                            if (this.concernedTeam == ((TestMatch) this.currentMatch).getThirdInningsBattingTeam())
                                this.mInnings = 3;
                            else
                                this.mInnings = 4;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

	/**
	 * Cancels any running fetch first so only the newest task replaces mOvers. The match id is
	 * narrowed to int to fit the Integer params.
	 */
	private void startFetch() {
	    if (this.fetchTask != null) {
	        this.fetchTask.cancel(true);
	    }
	    this.fetchTask = new FetchOversTask();
		Utils.executeAsyncTask(this.fetchTask, (int) this.currentMatch.getId(), this.mInnings);
	}
	
	private void onFetchComplete() {
	    // Drawing is skipped for a task that was cancelled.
	    if (this.fetchTask != null && this.fetchTask.isCancelled())
	        return;
		mOversListContainer.removeAllViews();
		if (mOvers.size() > 0) {
			// Creates one item per over, indexed from 0; showOver and the item click listener look
			// the items up by that Integer index.
			for (int i = 0; i < mOvers.size(); i++) {
				mOversListContainer.addView(OverByOverFragmentActivity
						.getOverItemView(this.getActivity(), i,
								mOverItemClickListener));
			}
			// Opens on the latest over. An empty list clears the overs strip and leaves the table
			// as it was.
			showOver(mOvers.size() - 1);
		}
		
		// Only the fetch that created mOvers hands the list to the graphs receiver; later fetches
		// refill that list in place.
		if (propogateOvers && this.getActivity() instanceof GraphsDataReceiver) {
		    GraphsDataReceiver grdr = (GraphsDataReceiver) this.getActivity();
		    switch (mInnings) {
		    case 1:
		        grdr.setInnings1Overs(mOvers);
		        grdr.setUpToDate(true);
		        break;
		    case 2:
                grdr.setInnings2Overs(mOvers);
                grdr.setUpToDate(true);
                break;
		    case 3:
                grdr.setInnings3Overs(mOvers);
                grdr.setUpToDate(true);
                break;
		    case 4:
                grdr.setInnings4Overs(mOvers);
                grdr.setUpToDate(true);
                break;
		    }
		}
	}

	/**
	 * Draws over numberToShow in the table and marks its item as selected. The index must lie
	 * within mOvers.
	 */
	private void showOver(int numberToShow) {
		this.curOver = numberToShow;
		if (curOverView != null) {
			curOverView.setSelected(false);
		}
		// The int is boxed to an Integer and matched with equals against the item tags set in
		// onFetchComplete.
		curOverView = mOversListContainer.findViewWithTag(this.curOver);
		if (curOverView == null) {
		    Log.e(TAG, "OverByOverInnings: showOver: could not findViewWithTag: " + this.curOver);
		    return;
		}
		
		// Penalty runs for no-balls and wides default to 1 when the match has no such rule; they
		// feed each ball's display text.
		SparseIntArray matchRulesHash = dataSource.getMatchRules(currentMatch.getMatchType(), currentMatch.getId());
		int penaltyForNo = matchRulesHash.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		int penaltyForWide = matchRulesHash.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
		
		curOverView.setSelected(true);
		mTableLayout.removeAllViews();
		Over curOver = mOvers.get(numberToShow);

		this.runsTV.setText("" + curOver.getRuns());
		this.extrasTV.setText("" + curOver.getExtras());
		this.wicketsTV.setText(""
				+ (curOver.getNoOfWicketsByBowler() + curOver
						.getNoOfWicketsByOthers()));
		// Running totals at the end of this over, for example "As of this over: 45/2".
		this.runsTillNowTV.setText("As of this over: "
				+ curOver.getRunsTillNow() + "/" + curOver.getWicketsTillNow());
		// Any nonzero sync flag shows the problem icon.
		this.syncStatusIV
				.setImageResource(curOver.getSyncDirty() != 0 ? R.drawable.sync_status_problem
						: R.drawable.sync_status_ok);

		// The header row starts with an invisible blank name cell so that its ball columns line up
		// under the ball cells of the named rows below.
		TableRow playersRow = new TableRow(this.getActivity());
		TextView tv = OverByOverFragmentActivity.getNewPlayerNameCellTV(
				getActivity(), "");
		tv.setVisibility(View.INVISIBLE);
		playersRow.addView(tv, OverByOverFragmentActivity.sPlayerNameParams);
		List<Player> bowlers = curOver.getBowlers();
		List<TableRow> bowlerRows = new ArrayList<TableRow>();
		for (Player thisBowler : bowlers) {
			TableRow thisRow = new TableRow(this.getActivity());
			thisRow.setBackgroundResource(R.drawable.transparent_darkgreen);
			thisRow.addView(OverByOverFragmentActivity
					.getNewPlayerNameCellTV(getActivity(), thisBowler
							.getPlayerName()),
					OverByOverFragmentActivity.sPlayerNameParams);
			bowlerRows.add(thisRow);
		}

		List<Player> batsmen = curOver.getBatsmen();
		List<TableRow> batsmanRows = new ArrayList<TableRow>();
		for (int j = 0; j < batsmen.size(); j++) {
			TableRow thisRow = new TableRow(this.getActivity());
			thisRow.addView(OverByOverFragmentActivity
					.getNewPlayerNameCellTV(getActivity(), batsmen.get(j)
							.getPlayerName()),
					OverByOverFragmentActivity.sPlayerNameParams);
			batsmanRows.add(thisRow);
		}

		// Each non-dummy ball adds exactly one cell to the header row, every bowler row and every
		// batsman row, keeping all columns aligned.
		List<Ball> balls = curOver.getBalls();
		TextView ballCellTV;
		TextView validBallCellTV;
		int validBallCount = 0;
		for (Ball ball : balls) {
			// Dummy balls get no column at all.
			if (ball.BALLS_IS_DUMMY == 1)
				continue;

			// Only balls valid for the bowler get a number. Example: wide, dot, single gives
			// header cells blank, 1, 2.
			if (ball.BALLS_VALID_FOR_BOWLER == 1) {
				validBallCount++;
				validBallCellTV = OverByOverFragmentActivity
						.getValidBallTV(getActivity(), numberToShow,
								validBallCount);
				playersRow.addView(validBallCellTV,
						OverByOverFragmentActivity.sRowParams);
			} else {
				validBallCellTV = OverByOverFragmentActivity.getNewBallCellTV(
						getActivity(), "");
				playersRow.addView(validBallCellTV,
						OverByOverFragmentActivity.sPlayerNameParams);
			}

			ballCellTV = OverByOverFragmentActivity.getNewBallCellTV(
					getActivity(), ball.getDisplayString(penaltyForNo, penaltyForWide));
			// The Long ball id lets the click listener and the context menu find this ball again.
			ballCellTV.setTag(Long.valueOf(ball.BALLS_ID));
			ballCellTV.setOnClickListener(mBallClickListener);
			if (!this.currentMatch.getIsFollow())
				registerForContextMenu(ballCellTV);

			// The ball's own cell goes in its bowler's row and the other bowlers get "-". If no
			// bowler id matches, the cell is not placed.
			for (int j = 0; j < bowlers.size(); j++) {
				Player thisBowler = bowlers.get(j);
				if (ball.BALLS_BOWLERID == thisBowler.getId()) {

					bowlerRows.get(j).addView(ballCellTV,
							OverByOverFragmentActivity.sRowParams);
				} else {
					bowlerRows.get(j).addView(
							OverByOverFragmentActivity.getNewBallCellTV(
									getActivity(), "-"),
							OverByOverFragmentActivity.sRowParams);
				}
			}
			// The striker's row shows the striker's text for this ball, and the non-striker shows
			// "W" when that batsman is the one out. Batsmen not at the crease get a blank, and a
			// non-striker who is not out gets "-".
			for (int j = 0; j < batsmen.size(); j++) {
				Player thisBatsman = batsmen.get(j);

				if (thisBatsman.getId() == ball.BALLS_STRIKER_ID) {

					TextView batsmanTV = OverByOverFragmentActivity
							.getNewBallCellTV(
									getActivity(),
									Utils.getBatsmanString(ball,
											thisBatsman.getId()));
					batsmanRows.get(j).addView(batsmanTV,
							OverByOverFragmentActivity.sRowParams);

				} else if (thisBatsman.getId() == ball.BALLS_RUNNER_ID
						&& thisBatsman.getId() == ball.BALLS_WICKET_OF) {
					batsmanRows
							.get(j)
							.addView(
									OverByOverFragmentActivity
											.getNewBallCellTV(getActivity(), "W"),
									OverByOverFragmentActivity.sRowParams);
				} else if (thisBatsman.getId() != ball.BALLS_STRIKER_ID
						&& thisBatsman.getId() != ball.BALLS_RUNNER_ID) {
					if (thisBatsman.getId() != ball.BALLS_STRIKER_ID
							&& thisBatsman.getId() != ball.BALLS_RUNNER_ID) {
						batsmanRows
								.get(j)
								.addView(
										OverByOverFragmentActivity
												.getNewBallCellTV(
														getActivity(), ""),
										OverByOverFragmentActivity.sRowParams);
					}
				} else {
					batsmanRows
							.get(j)
							.addView(
									OverByOverFragmentActivity
											.getNewBallCellTV(getActivity(),
													"-"),
									OverByOverFragmentActivity.sRowParams);
				}
			}
		}

		// Row order is the header, then bowlers, then batsmen, each in the order the over lists
		// them.
		mTableLayout.addView(playersRow,
				OverByOverFragmentActivity.sTableLayoutParams);
		for (TableRow tr : bowlerRows) {
			mTableLayout.addView(tr,
					OverByOverFragmentActivity.sTableLayoutParams);
		}
		for (TableRow tr : batsmanRows) {
			mTableLayout.addView(tr,
					OverByOverFragmentActivity.sTableLayoutParams);
		}

		// Shows the latest ball column.
		this.scrollToEnd(R.id.overbyoverinnings_tablecontainer_hsv);

	}

	/**
	 * Posted with a 100 ms delay so the new rows are laid out before scrolling. The view is
	 * checked when the call is made, not when it runs.
	 */
	private void scrollToEnd(final int id) {
		if (this.getView() == null)
			return;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((HorizontalScrollView) OverByOverInnings.this.getView()
						.findViewById(id)).fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	/**
	 * Scrolls the strip so the item's left edge meets the scroll view's left edge. Example: item
	 * at screen x 500, scroll view at x 20 and scrollX 100 gives scrollTo(580, 0).
	 */
	private void scrollToView(final int scrollViewId,
			final View scrollToView) {
		if (scrollToView == null) {
			return;
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    int loc[] = new int[2];
			    scrollToView.getLocationOnScreen(loc);
			    HorizontalScrollView scrollView = (HorizontalScrollView) OverByOverInnings.this.getView().findViewById(scrollViewId);
			    int svLoc[] = new int[2];
			    scrollView.getLocationOnScreen(svLoc);
			    scrollView.scrollTo(scrollView.getScrollX() + loc[0] - svLoc[0], 0);
			}
			
		}, 100);
	}
	
    /**
     * Truncates the stored innings at toBall, then rebuilds the ScoreKeeper's crease, bowler and
     * counts so that scoring resumes from that point.
     */
    private void resetMatchToBall(Ball toBall) {
        this.dataSource.resetMatchToBall(this.currentMatch, this.mInnings, toBall, true);
        // A batsman dismissed on toBall leaves an empty slot, which sets showNextBatsmanDialog
        // below.
        this.mScoreKeeper.batsman1 = (toBall.BALLS_WICKET_OF == toBall.BALLS_STRIKER_ID) ? null : dataSource.getPlayerWithId(toBall.BALLS_STRIKER_ID);
        this.mScoreKeeper.batsman2 = (toBall.BALLS_WICKET_OF == toBall.BALLS_RUNNER_ID) ? null : dataSource.getPlayerWithId(toBall.BALLS_RUNNER_ID);
        this.mScoreKeeper.striker = this.mScoreKeeper.batsman1;
        this.mScoreKeeper.runner = this.mScoreKeeper.batsman2;
        this.mScoreKeeper.bowler = dataSource.getPlayerWithId(toBall.BALLS_BOWLERID);
        // Counts are read after the data-source reset, for the match's current innings.
        this.mScoreKeeper.overCount = this.currentMatch.getCompleteOvers(this.currentMatch.getCurrentInnings());
        this.mScoreKeeper.overBallCount = this.currentMatch.getCompleteBallsInLastOver(this.currentMatch.getCurrentInnings());
        this.mScoreKeeper.wicketCount = this.currentMatch.getWickets(this.currentMatch.getCurrentInnings());
        this.mScoreKeeper.runsInOver = this.dataSource.getOver(this.currentMatch.getMatchType(), toBall.BALLS_OVER_ID).getRuns();
        this.mScoreKeeper.mCurOverId = toBall.BALLS_OVER_ID;
        SharedPreferences prefs = this.getActivity().getSharedPreferences(Utils.getPreferenceFileName(this.currentMatch), 0);
        boolean showNextBatsmanDialog = this.mScoreKeeper.batsman1 == null || this.mScoreKeeper.batsman2 == null;
        // When no balls of the last over are complete, an over-over dialog is due before scoring
        // goes on.
        boolean showOverOverDialog = this.mScoreKeeper.overBallCount == 0;
        Utils.applySharedPreferencesEdit(prefs.edit().putBoolean("showNextBatsmanDialog", showNextBatsmanDialog).putBoolean("showOverOverDialog", showOverOverDialog));
        // The ScoreKeeper state and the dialog flags are saved before onEdittedBall notifies the
        // rest of the scoring screens.
        this.mScoreKeeper.saveStateToPrefs();
        this.mScoreKeeper.onEdittedBall();
    }

    private void showResetToRetireDialog(final int innings, final Ball ofBall) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
        alertDialog.setTitle(R.string.overbyover_dialog_title_ResetMatchForRetiredHurt);
        alertDialog.setMessage(R.string.overbyover_dialog_message_ResetMatchForRetiredHurt);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A retired batsman cannot be edited in place. The match is reset to the ball
                // getPreviousBallFrom returns, falling back to the match's first ball, and nothing
                // happens if neither exists.
                Ball toBall = OverByOverInnings.this.dataSource.getPreviousBallFrom(OverByOverInnings.this.currentMatch.getMatchType(), OverByOverInnings.this.currentMatch.getId(), ofBall.BALLS_ID, 1);
                if (toBall == null) {
                	toBall = OverByOverInnings.this.dataSource.getFirstBallInMatch(OverByOverInnings.this.currentMatch.getMatchType(), OverByOverInnings.this.currentMatch.getId());
                	if (toBall == null) {
                	    return;
                	}
                }
                OverByOverInnings.this.resetMatchToBall(toBall);
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.show();
    }

	private View.OnClickListener mOverItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Item tags are Integer indexes into mOvers.
			showOver((Integer) v.getTag());
		}
	};
	
	private View.OnClickListener mSyncStatusClickListener = new View.OnClickListener() {

	    @Override
		public void onClick(View v) {
	        // Reports the sync state of the over on screen.
	        boolean isSynced = mOvers.get(curOver).getSyncDirty() == 0;
	        FragmentActivity activity = OverByOverInnings.this.getActivity();
	        String toast = isSynced ? OverByOverInnings.this.getString(R.string.overbyover_Toast_ThisOverSynced) : OverByOverInnings.this.getString(R.string.overbyover_Toast_ThisOverNotSynced);
	        Toast.makeText(activity, String.format(toast, OverByOverInnings.this.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
		}
	};
	
	
    /**
     * Receives sync results for single overs, even while the tab is hidden.
     */
    private IntentFilter mOverSyncIntentFilter = new IntentFilter("action.overSynced");
	private BroadcastReceiver mOverSyncReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		    if (mOvers == null) {
		        return;
		    }
		    
            long matchId = intent.getLongExtra("matchId", -1);
            int innings = intent.getIntExtra("inningsNumber", 1);
            // Ignores broadcasts for other matches or for another innings of this match; a missing
            // innings extra counts as 1.
            if (matchId != currentMatch.getId() || innings != mInnings) {
                return;
            }
            
		    long overId = intent.getLongExtra("overId", -1);
		    int syncFlag = intent.getIntExtra("syncFlag", 0);
		    // Only the model's flag changes here; the icon shows it the next time showOver draws
		    // an over.
		    for (int i = 0; i < mOvers.size(); i++) {
		        Over o = mOvers.get(i);
		        if (o.getId() == overId) {
		            o.setSyncDirty(syncFlag);
                    break;
		        }
		    }
		}
	};
	
	private View.OnClickListener mBallClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Balls can be edited only in matches scored on this device that are not finished.
			if (!OverByOverInnings.this.currentMatch.getIsStartedLocally() || OverByOverInnings.this.currentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER)
				return;
			long ballId = (Long) v.getTag();
			Ball ball = OverByOverFragmentActivity.findBallInOverBalls(OverByOverInnings.this.mOvers.get(OverByOverInnings.this.curOver).getBalls(), ballId);
			// Retired-hurt and retired-out wickets go to the reset dialog instead of the edit
			// screen.
			if (ball.BALLS_IS_WICKET == 1) {
			    OutHow howOut = OutHow.fromInt(ball.BALLS_WICKET_HOW);
			    if (howOut == OutHow.RETIRED_HURT || howOut == OutHow.RETIRED_OUT) {
			        OverByOverInnings.this.showResetToRetireDialog(OverByOverInnings.this.curOver, ball);
			        return;
			    }
			}
			
			Intent intent = new Intent(OverByOverInnings.this.getActivity(), EditBallActivity.class);
			intent.putExtra("match", OverByOverInnings.this.mSuperParent.mCurrentMatch);
			intent.putExtra("ballId", ballId);
			// Over and ball numbers are passed 1-based, so curOver 0 is sent as over 1.
			intent.putExtra("whichOver", OverByOverInnings.this.curOver + 1);
			intent.putExtra("whichBall", OverByOverFragmentActivity.findBallNumberInOver(ballId, OverByOverInnings.this.mOvers.get(OverByOverInnings.this.curOver).getBalls()));
			intent.putExtra("whichInnings", OverByOverInnings.this.mInnings);
			// Started from the tab activity, so the edit result goes to it under
			// REQUESTCODE_EDIT_BALL.
			OverByOverInnings.this.mSuperParent.startActivityForResult(intent, Constants.REQUESTCODE_EDIT_BALL);
		}
	};
	
	/**
	 * Loads the overs of one innings: params[0] is the match id and params[1] the innings. Results
	 * reach the UI thread through publishProgress codes, not through onPostExecute.
	 */
	private class FetchOversTask extends AsyncTask<Integer, Integer, Void> {

	    /**
	     * The progress codes -1, 1 and 4 are distinct, so onProgressUpdate can tell them apart.
	     */
	    private static final int FETCH_FAILED = -1;
	    private static final int FETCH_COMPLETE = 1;

        private final int PROGRESS_FETCHING_FROM_SERVER = 4; 
        
        private ProgressDialog mProgress;
        private List<Over> mFetchedOvers;
	    
        @Override
        protected void onPreExecute() {
            // Dismissing the dialog by back cancels the task; every completion path dismisses the
            // dialog.
            this.mProgress = new ProgressDialog(OverByOverInnings.this.getActivity());
            this.mProgress.setMessage(OverByOverInnings.this.getActivity().getString(R.string.loading));
            this.mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    FetchOversTask.this.cancel(true);
                }
            });
            this.mProgress.show();
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            if (this.mProgress != null) {
                this.mProgress.dismiss();
            }
            super.onPostExecute(result);
        }
        
        @Override
        protected void onCancelled() {
            if (this.mProgress != null) {
                this.mProgress.dismiss();
            }
            super.onCancelled();
        }
        
        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(Void result) {
            if (this.mProgress != null) {
                this.mProgress.dismiss();
            }
            super.onCancelled(result);
        }
        
        @Override
        protected Void doInBackground(Integer... params) {
            int matchId = params[0];
            
            OverByOverInnings.this.dataSource.open();
            // A followed match with no local over data for this innings first downloads the whole
            // match. A result of -1 or lower reports failure and ends the task without reading
            // overs.
            if (OverByOverInnings.this.currentMatch.getIsFollow() && !OverByOverInnings.this.dataSource.hasOverDataForMatch(OverByOverInnings.this.currentMatch.getMatchType(), OverByOverInnings.this.currentMatch.getId(), OverByOverInnings.this.mInnings)) {
                this.publishProgress(PROGRESS_FETCHING_FROM_SERVER);
                int result = new FetchAllMatchDataFromServerJob(OverByOverInnings.this.getActivity(), OverByOverInnings.this.currentMatch).start();
                if (result <= -1) {
                    Log.d(TAG, "SummaryInningsFragment: FetchAllMatchDataFromServerJob: " + OverByOverInnings.this.mInnings + ": result is " + result);
                    this.publishProgress(FETCH_FAILED);
                    cancel(true);
                    return null;
                }
            }
            
            // Reads the innings passed in params, not the current mInnings.
            List<Over> overs = OverByOverInnings.this.dataSource.getOversOfMatch(OverByOverInnings.this.currentMatch.getMatchType(), matchId, params[1]);
            this.mFetchedOvers = overs;
            // Delivered through onProgressUpdate so that mOvers is updated and onFetchComplete
            // runs on the UI thread.
            this.publishProgress(FETCH_COMPLETE);
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... params) {
            int progress = params[0];
            switch (progress) {
                case PROGRESS_FETCHING_FROM_SERVER:
                    if (this.mProgress != null) {
                        this.mProgress.setMessage(String.format(OverByOverInnings.this.getString(R.string.SummaryInningsFragment_Progress_FetchingFromServer), "renroto"));
                    }
                    break;
                case FETCH_COMPLETE:
                    // The first delivery adopts the fetched list. Later ones copy into the
                    // existing list, so references to it that are held elsewhere stay valid.
                    if (OverByOverInnings.this.mOvers == null) {
                        OverByOverInnings.this.propogateOvers = true;
                        OverByOverInnings.this.mOvers = this.mFetchedOvers;
                    } else {
                        OverByOverInnings.this.propogateOvers = false;
                        OverByOverInnings.this.mOvers.clear();
                        OverByOverInnings.this.mOvers.addAll(this.mFetchedOvers);
                    }
                    OverByOverInnings.this.onFetchComplete();
                    break;
                case FETCH_FAILED:
                    Toast.makeText(OverByOverInnings.this.getActivity(), String.format(OverByOverInnings.this.getString(R.string.SummaryInningsFragment_Toast_FetchingFromServerFailed), "renroto"), Toast.LENGTH_LONG).show();
                    break;
            }
        }
	}

	@Override
	public void updateScore(final List<ScoreKeepingEvents> list) {
		if (!isInterestedInUpdates())
			return;

		if (list.contains(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER)) {
			this.startFetch();
			return;
		}

		// Nothing to refresh before the first fetch or for an innings with no overs.
		if (mOvers == null || mOvers.size() == 0)
			return;

		if (list.contains(ScoreKeepingEvents.EVENT_OVER_COMPLETE)) {
			this.receivedOverCompleteEvent = true;
		}

		// The position is captured now; the UI runnable replaces the over at this index.
		final int lastOverPos = mOvers.size() - 1;
		final Over lastOver = mOvers.get(lastOverPos);

		new Thread() {
			@Override
			public void run() {
				// Polls every 100 ms until the ScoreKeeper has finished writing, so the re-read
				// over includes the latest ball.
				while (mScoreKeeper.dbUpdatePending) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG,
								"OverbyOverInnings: updateScore: thread sleep was interrupted while waiting for dbUpdatePending",
								e);
					}
				}
				// Reloads the last over by id, off the UI thread.
				final Over o = dataSource.getOver(
						currentMatch.getMatchType(), lastOver
								.getId());
				if (o != null) {
					
					// The next over is read here; mOvers itself is changed only on the UI thread.
					final Over nextOver = list.contains(ScoreKeepingEvents.EVENT_NEW_BOWLER) ? dataSource
							.getLastOver(currentMatch.getMatchType(), currentMatch.getId(), mInnings) : null;

					// The fragment may have left its activity while this thread waited.
					final Activity activity = getActivity();
					if (activity == null) return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mOvers.remove(lastOverPos);
							mOvers.add(lastOverPos, o);

							// A new over is appended only after an over-complete event and a
							// new-bowler event have both arrived, in the same call or in separate
							// ones.
							if (receivedOverCompleteEvent) {
							    if (list.contains(ScoreKeepingEvents.EVENT_NEW_BOWLER)) {
							        receivedOverCompleteEvent = false;
							        if (nextOver != null) {
							            mOvers.add(nextOver);
							        }
							    }
							}
						    int newOverPos = mOvers.size() - 1;
						    
						    // Example: 5 overs, lastOverPos 4; after the append, newOverPos 5 gets
						    // a new item unless an item tagged 5 already exists.
						    if (newOverPos > lastOverPos && mOversListContainer.findViewWithTag(newOverPos) == null) {
						        mOversListContainer.addView(OverByOverFragmentActivity
                                        .getOverItemView(getActivity(), newOverPos,
                                                mOverItemClickListener));
						    }
							
							showOver(mOvers.size() - 1);
						}
					});
				}
			}
		}.start();

	}

	/**
	 * True only while the match is not followed and its status is in, or just after, innings
	 * mInnings. Example: for match type 0, innings 2 stays interested in OVER so the final ball is
	 * shown.
	 */
	private boolean isInterestedInUpdates() {
		if (this.currentMatch.getIsFollow())
			return false;
		MatchStatus matchStatus = this.currentMatch.getMatchStatus();
		switch (this.mInnings) {
		case 1:
			return (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
		case 2:
			if (this.currentMatch.getMatchType() == 0)
				return (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || matchStatus == MatchStatus.MATCHSTATUS_OVER);
			else
				return (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE);
		case 3:
			return (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3 || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE);
		case 4:
			// The fourth innings stays interested once the match is OVER, for the same reason.
			return (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4 || matchStatus == MatchStatus.MATCHSTATUS_OVER);
		}
		return false;
	}

}
