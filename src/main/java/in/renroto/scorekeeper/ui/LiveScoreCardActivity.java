/*
 * Shows a live scorecard for the match held by the parent OngoingMatchTabs activity, with one
 * summary card and one card per innings. The parent owns the shared Match and LiveScoreData, and
 * this activity reads them from its fields. The activity registers with the parent in onResume and
 * unregisters in onPause. Between those calls the parent calls notifyUpdateLiveScores, which runs
 * reloadLiveData; that method redraws the summary and rebuilds every innings card. Only the card
 * for the current innings shows live details such as bowler, batsmen and the balls of the last
 * over.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.LiveScoreData;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Utils;

import java.text.SimpleDateFormat;

public class LiveScoreCardActivity extends Activity implements OngoingMatchTabs.LiveScoresListener {

	/**
	 * Log tag shared by the log calls in this activity.
	 */
	private static final String TAG = "renroto";
	
	/**
	 * Placeholder text shown wherever a live value such as the bowler, last over or last batsman
	 * is missing.
	 */
	private static final String EMPTY_DATA = " - ";
	
	/**
	 * Match being shown. onCreate copies it from the parent, and it is replaced by the live data's
	 * match whenever live data exists.
	 */
	private Match currentMatch;
	
	/**
	 * Latest live data copied from the parent. A null value means none has loaded yet, and the
	 * current innings card then hides its live section.
	 */
	private LiveScoreData mLiveData;
	
	/**
	 * Container that reloadLiveData empties and setupAndAddCard refills with innings cards.
	 */
	private ViewGroup mCardsContainer;
	
	/**
	 * Pattern uses a 12-hour clock with an AM/PM marker, for example 05-03-2014 07:45 PM.
	 */
	private SimpleDateFormat mLastUpdatedFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

	/**
	 * Host activity that owns the shared match and live data and sends the update notifications.
	 */
	private OngoingMatchTabs mParent;
	
	/**
	 * The cast on getParent requires this activity to be hosted inside an OngoingMatchTabs.
	 * onCreate does not render anything; the cards appear only when the parent sends its first
	 * update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.livescorecard_activity);
		
		mParent = (OngoingMatchTabs) getParent();
		
		this.currentMatch = mParent.mCurrentMatch;
		
		mCardsContainer = (ViewGroup) findViewById(R.id.livescorecardactivity_cardsContainer);
		
        super.onCreate(savedInstanceState);
        
	}
	
	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause means only a visible activity gets
		// updates.
		Log.d(TAG, "LiveSocreCardActivity: onResume");
		
		//Register this with the parent for notifications of live scores
		mParent.registerLiveScoreComponent(this);
		
		//Get existing live data from parent
		mLiveData = mParent.mLiveData;
		
		// When there is no data yet, the reload is started, and the cards are drawn later through
		// notifyUpdateLiveScores. When data is already cached, only the match is refreshed and
		// nothing is redrawn here.
		if(mLiveData == null) {
			//No data available in parent, ask it to reload the live scores
			mParent.initiateReloadLiveData();
		} else {
			currentMatch = mLiveData.getMatch();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "LiveSocreCardActivity: onPause");
		mParent.unregisterLiveScoreComponent(this);
		super.onPause();
	}
	
	private void reloadLiveData() {
		
		// Takes a fresh copy of the parent's data, so both the match and the live data follow the
		// latest reload.
		mLiveData = mParent.mLiveData;
		if(mLiveData != null) {
			currentMatch = mLiveData.getMatch();
		}
		
		reloadMatchSummaryView();
		
		// Cards are rebuilt from scratch on every update rather than updated in place.
		mCardsContainer.removeAllViews();
		
		// The cases fall through on purpose, so innings 3 adds cards 3, 2 and 1 in that order and
		// the newest innings sits at the top. A value outside 1 to 4 adds no cards.
		switch(currentMatch.getCurrentInnings()) {
		case 4:
			setupAndAddCard(4);
		case 3:
			setupAndAddCard(3);
		case 2:
			setupAndAddCard(2);
		case 1:
			setupAndAddCard(1);
		default:
			break;
		}
	}
	
	/**
	 * Populates the match summary card
	 */
	private void reloadMatchSummaryView() {
		// The summary card is a fixed part of the layout and is filled in place, not inflated.
		ViewGroup matchSummaryCard = (ViewGroup) findViewById(R.id.livescorecardactivity_matchSummary_card);
		TextView matchTitle = (TextView) matchSummaryCard.findViewById(R.id.scorecard_matchtitle);
		TextView matchGround = (TextView) matchSummaryCard.findViewById(R.id.scorecard_GroundName);
		TextView matchDate = (TextView) matchSummaryCard.findViewById(R.id.scorecard_matchdate);
		TextView matchType = (TextView) matchSummaryCard.findViewById(R.id.scorecard_matchType);
		TextView matchLengthOvers = (TextView) matchSummaryCard.findViewById(R.id.scorecard_maxOvers);
		TextView matchSummaryText = (TextView) matchSummaryCard.findViewById(R.id.scorecard_matchsummary);

		matchTitle.setText(currentMatch.getTeamAName() + " vs " + currentMatch.getTeamBName());
		matchGround.setText("@ " + currentMatch.getGroundName());
		matchDate.setText((new SimpleDateFormat("dd-MM-yyyy hh:mm a")).format(currentMatch.getStartTime()));
		// Match type 0 is a one-day match and any other value is a test match. Only one-day
		// matches show an overs limit.
		matchType.setText((currentMatch.getMatchType() == 0)?(", One Day Match "):(", Test Match "));
		if(currentMatch.getMatchType() == 0) {
			matchLengthOvers.setText(", " + currentMatch.getNoOfOvers() + " overs");
		}
		// A finished match shows a one-line result, and any other status shows the status text
		// itself.
		if(currentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
			matchSummaryText.setText(Utils.getOneLineSummary(currentMatch, this, true));
		}
		else {
			matchSummaryText.setText(currentMatch.getMatchStatus().toExactString());
		}
	}
	
	/**
	 * Set up a innings card for the given inning and add it to the list of card
	 * @param innings
	 */
	private void setupAndAddCard(int innings) {
		
		// Each call inflates one card and appends it, so the order of the calls decides the order
		// of the cards.
		Log.d(TAG, "LiveScoreCardActivity: setupAndAddCard: innings " + innings + ": liveData="+mLiveData);
		
		//first of all, let's hunt around for views
		View cardView = getLayoutInflater().inflate(R.layout.livescorecard_innings_card, mCardsContainer, false);
		
		LatoTextView teamNameTv = (LatoTextView) cardView.findViewById(R.id.livescorecard_innings_teamName_LTV);

		//first, let's just set up non-live-data stuff like scores
		teamNameTv.setText(currentMatch.getBattingTeamName(innings));

		//initialise the refresh button...
		ImageButton refreshButton = (ImageButton) cardView.findViewById(R.id.livescorecardInnings_refresh_button);
		// A single listener instance is shared by the refresh button on every card.
		refreshButton.setOnClickListener(mRefreshButtonListener);

		//do the same thing with the below
		LatoTextView scoreTv = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_runsAndWicket_ltv);
		LatoTextView oversTv2 = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_overs_ltv);
		scoreTv.setText(currentMatch.getScore(innings) + "/" + currentMatch.getWickets(innings));
		// Shows complete overs, then the balls of the unfinished over. For example, 12 overs and 3
		// balls gives "in 12.3 overs".
		oversTv2.setText("in " + currentMatch.getCompleteOvers(innings) + "." + currentMatch.getCompleteBallsInLastOver(innings) + " overs");

		//all this is rendered immediately since our data came from the database only...
		cardView.findViewById(R.id.livescorecardInnings_loadingWait_container).setVisibility(View.GONE);

		//populate last updated time
		LatoTextView lastUpdatedTv = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_lastUpdated_LTV);
		// The last-updated time comes from the match record, not from the live data.
		lastUpdatedTv.setText(mLastUpdatedFormat.format(currentMatch.getLastUpdated()));

		//is this the current innings??? if YES, then do stuff with the livedata
		if(innings == currentMatch.getCurrentInnings()) {

			// A card that is not the current innings always hides the live section, so this branch
			// is the only place live details are shown.
			if(mLiveData == null) {
				//no live data is available yet, hide the live-data region of the card
				cardView.findViewById(R.id.livescorecardInnings_livedata_container).setVisibility(View.GONE);
			}
			else {

				//live data available, populate all controls in there...
				cardView.findViewById(R.id.livescorecardInnings_livedata_container).setVisibility(View.VISIBLE);
				
				//get references to all the TVs
				TextView bowlerNameTv = (TextView) cardView.findViewById(R.id.livescorecardInnings_bowlerName_LTV);
				LatoTextView lastOverBallsTv = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_lastOverBalls_LTV);
				TextView strikerNameTv = (TextView) cardView.findViewById(R.id.livescorecardInnings_strikerName_LTV);
				LatoTextView strikerStatsTv = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_strikerStats_LTV);
				TextView runnerNameTv = (TextView) cardView.findViewById(R.id.livescorecardInnings_runnerName_LTV);
				LatoTextView runnerStatsTv = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_runnerStats_LTV);
				TextView lastBatsmanNameTv = (TextView) cardView.findViewById(R.id.livescorecardInnings_lastBatsmanName_LTV);
				LatoTextView lastBatsmanStatsTv = (LatoTextView) cardView.findViewById(R.id.livescorecardInnings_lastBatsmanStats_LTV);
				
				//set non-dependant populations of stats
				bowlerNameTv.setText((mLiveData.getBowlerPlayer() != null)? (mLiveData.getBowlerPlayer().getPlayerName()) : EMPTY_DATA);
				
				//set up the previous over balls TV
				if(mLiveData.getLastOver() != null) {
					// The balls of the last over are joined with ", ". Each ball's text depends on
					// this match's penalty runs for no-balls and wides.
					StringBuilder balls = new StringBuilder();
					RenrotoDataSource cds = new RenrotoDataSource(LiveScoreCardActivity.this);
					SparseIntArray matchRule = cds.getMatchRules(currentMatch.getMatchType(), currentMatch.getId());
					// If the match has no stored rule, the penalty for a no-ball or a wide
					// defaults to 1 run.
					int penForNo = matchRule.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
					int penForWide = matchRule.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
						
					for(int i = 0; i < mLiveData.getLastOver().getBalls().size(); i++) {
						if(i > 0) {
							balls.append(", ");
						}
						balls.append(((Ball) mLiveData.getLastOver().getBalls().get(i)).getDisplayString(penForNo, penForWide));
					}
					lastOverBallsTv.setText(balls.toString());
				}else {
					lastOverBallsTv.setText(EMPTY_DATA);
				}
				
				//set up the batsmen section...
				if(mLiveData.getStrikerPlayer() != null) {
					// An asterisk marks the batsman on strike. When there is no striker or no
					// runner, the freshly inflated views keep their layout text.
					strikerNameTv.setText(mLiveData.getStrikerPlayer().getPlayerName() + "*");
					strikerStatsTv.setText(getBatsmanText(mLiveData.getStrikerPlayer()));
				}
				if(mLiveData.getRunnerPlayer() != null) {
					runnerNameTv.setText(mLiveData.getRunnerPlayer().getPlayerName());
					runnerStatsTv.setText(getBatsmanText(mLiveData.getRunnerPlayer()));
				}
				if(mLiveData.getLastBatsman() != null) {
					lastBatsmanNameTv.setText(mLiveData.getLastBatsman().getPlayerName());
					lastBatsmanStatsTv.setText(getBatsmanText(mLiveData.getLastBatsman()));
				}else {
					lastBatsmanNameTv.setText(EMPTY_DATA);
				}
					
			}

		}else {

			//we don't need the live data container...
			cardView.findViewById(R.id.livescorecardInnings_livedata_container).setVisibility(View.GONE);

		}

		mCardsContainer.addView(cardView);
	}

	/**
	 * Formats batsman data into a string, with a second line describing the dismissal if the batsman is out
	 * @return
	 */
	private String getBatsmanText(Player playerObj) {
		// A null player gives the placeholder rather than a stats line.
		if(playerObj == null) return EMPTY_DATA;

		StringBuilder batsmanTextSB = new StringBuilder();
		// Builds a line such as "34r 20b 4x4 1x6 (SR: ...)", using the shared decimal format for
		// the strike rate.
		batsmanTextSB.append(playerObj.getRunsTaken() + "r " + playerObj.getNoOfballsFaced() + "b " + playerObj.getFours() + "x4 " + playerObj.getSixs() + "x6 (SR: " + 
				Utils.getDecimalFormat().format(playerObj.getStrikeRate()) + ")");
		//are they out???
		if(playerObj.getIsOut()) {
			// The dismissal line needs the bowler and up to two fielders, read from the database.
			// A fielder id of -1 means there is no such fielder.
			RenrotoDataSource cds = new RenrotoDataSource(LiveScoreCardActivity.this);
			Player bowler = cds.getPlayerWithId(playerObj.getOutBowlerId());
			Player supporter = ((playerObj.getOutSupporterId() == -1)?(null):(cds.getPlayerWithId(playerObj.getOutSupporterId())));
			Player supporter2 = ((playerObj.getOutSupporter2Id() == -1)?(null):(cds.getPlayerWithId(playerObj.getOutSupporter2Id())));

			String outHowStr = Utils.getOutHowSummary(playerObj, bowler, supporter, supporter2);

			batsmanTextSB.append("\n" + outHowStr);
		}
		return batsmanTextSB.toString();
	}
	/**
	 * A refresh only asks the parent to reload. The new data comes back through
	 * notifyUpdateLiveScores.
	 */
	private View.OnClickListener mRefreshButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			mParent.initiateReloadLiveData();
		}
	};

	/**
	 * Called by the parent after it reloads live data, while this activity is registered.
	 */
	@Override
	public void notifyUpdateLiveScores() {
		Log.d(TAG, "LiveScorecardActivity: notifyUpdateLiveScores");
		reloadLiveData();
	}
	
}
