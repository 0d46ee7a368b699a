/*
 * Records a cricket match one delivery at a time and turns each delivery into score, player and
 * over updates. Input arrives as string tokens through push and setOutBatsman, which check each
 * token against those already held for the ball and keep running tallies. summarize applies the
 * ball to the Match, moves strike and advances the over. It then persists the ball on a background
 * thread and notifies listeners, which clears the ball. Innings starts and ends, batsman and
 * bowler changes and undo adjust the shared player references and counters, save them to the
 * match's SharedPreferences and broadcast a sync intent, while restoreStateFromPrefs rebuilds that
 * state from the same keys.
 */
package in.renroto.scorekeeper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ScoreKeeper {

	protected static final String TAG = "renroto";

	/**
	 * Tokens that push accepts for a ball. Each is stored as-is in mElements, and the run tokens
	 * are parsed with Integer.parseInt.
	 */
	public static final String THREE = "3";
	public static final String FOUR = "4";
	public static final String FIVE = "5";
	public static final String SIX = "6";
	public static final String ZERO = "0";
	public static final String ONE = "1";
	/**
	 * Pushed only by setOutBatsman and the retire methods, after they assign outHow, so push can
	 * read outHow whenever WICKET is present.
	 */
	public static final String WICKET = "W";
	public static final String TWO = "2";
	public static final String LEGBYE = "lb";
	public static final String NOBALL = "no";
	public static final String WIDEBALL = "wd";
	public static final String BYE = "b";

	/**
	 * Holds the replaced bowler only while changeBowler notifies listeners, then is reset to null.
	 */
	public Player oldBowler;
	/**
	 * Bowler of the previous over, kept by setNewBowlerAndStriker; restore and startNewInnings set
	 * it to the current bowler.
	 */
	public Player prevBowler;
	public Player bowler;

	/**
	 * Holds the replaced batsman only while updateBatsmanChange writes and notifies, then is reset
	 * to null.
	 */
	public Player oldBatsman;
	/**
	 * The two batsmen at the crease. summarize sets the dismissed one to null, and
	 * setNewBatsmanAndStrike fills the empty slot.
	 */
	public Player batsman1;
	public Player batsman2;
	/**
	 * striker and runner are compared with batsman1 and batsman2 by reference, so they must hold
	 * those same objects for swaps and dismissals to work.
	 */
	public Player striker;
	public Player runner;
	/**
	 * Striker before the last strike change, recorded by swapStriker and summarize.
	 */
	public Player prevStriker;
	/**
	 * Batting-team players not yet out. summarize removes each dismissed batsman except a
	 * retired-hurt one, and reconfigureRemainingPlayers rebuilds the list from the data source.
	 */
	public List<Player> remainingBatsmenList;
	public List<Player> bowlersList;

	/**
	 * -1 means no timestamp. summarize's thread resets the start value to -1 after each persisted
	 * ball.
	 */
	private long videoPunchingStartTimeStamp = -1;
	private long videoPunchingEndTimeStamp = -1;
	/**
	 * A non-zero value is stored against the next persisted ball, then reset to 0 by summarize's
	 * thread.
	 */
	private int videoPunchingReview = 0;

	/**
	 * Run-carrying tokens; ZERO is handled separately and is never counted here.
	 */
	protected final static ArrayList<String> runElements = new ArrayList<String>(Arrays.asList(ONE, TWO, THREE, FOUR,
			FIVE, SIX));

	/**
	 * Tokens of the ball being entered, in push order. Extras and ZERO are kept unique, while run
	 * tokens other than 4 and 6 may repeat and add up.
	 */
	protected ArrayList<String> mElements;
	/**
	 * Runs credited to the striker for this ball. Run tokens add to it only on a plain or no-ball
	 * delivery, and a later wide, bye or leg bye token subtracts runs already added.
	 */
	protected int strikerScore;
	/**
	 * strikerFour and strikerSix mark a boundary credited to the batsman. hasAnyFour and hasAnySix
	 * mark any accepted boundary token, including a bye or leg-bye four.
	 */
	protected boolean strikerSix;
	protected boolean strikerFour;
	protected boolean hasAnyFour;
	protected boolean hasAnySix;
	/**
	 * Whether the ball counts as faced by the striker (not for a plain wide) and as a legal
	 * delivery for the bowler (not for wides, no-balls, penalties, retirements or a time out).
	 */
	protected boolean isValidBallForStriker;
	protected boolean isValidBallForBowler;
	/**
	 * Set by summarize when this ball was the sixth legal ball of the over.
	 */
	protected boolean isOverComplete;
	
	/**
	 * Extras charged to the bowler: no-ball and wide penalties plus runs on a wide. getTotalRuns
	 * reports this value.
	 */
	protected int bowlerExtraRuns;
	/**
	 * Runs of this ball attributed to the bowler on a no-ball or wide. getRunsFromBowlerInBall
	 * uses it when positive and otherwise falls back to strikerScore.
	 */
	protected int totalRuns;
	/**
	 * Wide runs accumulated for this ball by the wide token and by run tokens entered on a wide.
	 */
	protected int extraWides;
	/**
	 * Penalty runs set by givePenalty. A non-zero value lets summarize run on an empty ball and
	 * stops it swapping strike.
	 */
	protected int penalty;
	/**
	 * Total runs the batting team gets from this ball, penalties included. summarize adds it to
	 * the innings score.
	 */
	protected int battingTeamScore;

	protected StringBuilder ballTextBuilder;

	/**
	 * Notified in registration order by notifyUpdate; registerUpdateListener skips duplicates.
	 */
	protected List<UpdateListener> mUpdateListeners;
	/**
	 * Optional; every error path checks it for null before reporting.
	 */
	protected ErrorListener mListener;
	protected Context mContext;
	/**
	 * Created lazily by openDataSource. closeDataSource sets it to null, so later calls need
	 * openDataSource first.
	 */
	protected RenrotoDataSource mDataSource;

	/**
	 * Dismissal entered for the current ball. These four fields are set together by setOutBatsman
	 * or the retire methods and cleared together by clear and clearOut.
	 */
	protected Player outBatsman = null;
	protected Player outSupporter = null;
	protected Player outSupporter2 = null;
	protected OutHow outHow = null;

	/**
	 * Shared Match that summarize and the innings methods change on the caller's thread and that
	 * the background threads read while persisting.
	 */
	public Match mCurrentMatch;
	/**
	 * True while a background write started by summarize or endInnings is running.
	 */
	public boolean dbUpdatePending;
	/**
	 * While false, notifyUpdate keeps the ball state instead of clearing it; restoreStateFromPrefs
	 * holds it false during its own notification.
	 */
	public boolean restorationComplete = false;

	/**
	 * Counters for the current innings: runs and legal balls in the current over, complete overs
	 * and wickets. summarize advances them, while restore and undo reload them.
	 */
	public int runsInOver = 0;
	public int overBallCount = 0;
	public int overCount = 0;
	public int wicketCount = 0;
	/**
	 * Data-source id of the over being bowled, -1 before one exists; persistNewOverInfo replaces
	 * it.
	 */
	public long mCurOverId = -1;
	
	/**
	 * Getters report the ball only while this is true. notifyUpdate sets it around listener
	 * callbacks, and summarize sets it on the copy it hands to the persisting thread.
	 */
	protected boolean isSummarized = false;

	/**
	 * Starts with an empty ball and an open data source. Players stay null until startNewInnings
	 * or restoreStateFromPrefs sets them.
	 */
	public ScoreKeeper(Context context, Match match) {
		mElements = new ArrayList<String>();
		strikerScore = 0;
		strikerSix = false;
		strikerFour = false;
		hasAnyFour = false;
		hasAnySix = false;
		isValidBallForStriker = false;
		isValidBallForBowler = true;
		isOverComplete = false;
		
		extraWides = 0;
		bowlerExtraRuns = 0;
		totalRuns = 0;
		penalty = 0;
		battingTeamScore = 0;

		
		ballTextBuilder = new StringBuilder();

		mContext = context;
		mCurrentMatch = match;

		openDataSource();
		mUpdateListeners = new ArrayList<ScoreKeeper.UpdateListener>();
	}
	
	/**
	 * Copy used for background persistence. It copies the token list and tallies and builds new
	 * Player objects from bowler, runner and striker. The match, context, data source, listener
	 * list, batsman1, batsman2 and the review value are left at their defaults.
	 */
	public ScoreKeeper(ScoreKeeper other) {
		mElements = new ArrayList<String>(other.mElements);
		strikerScore = other.strikerScore;
		strikerSix = other.strikerSix;
		strikerFour = other.strikerFour;
		hasAnyFour = other.hasAnyFour;
		hasAnySix = other.hasAnySix;
		isValidBallForStriker = other.isValidBallForStriker;
		isValidBallForBowler = other.isValidBallForBowler;
		isOverComplete = other.isOverComplete;
		
		extraWides = other.extraWides;
		bowlerExtraRuns = other.bowlerExtraRuns;
		totalRuns = other.totalRuns;
		penalty = other.penalty;
		battingTeamScore = other.battingTeamScore;
		
		ballTextBuilder = new StringBuilder(other.ballTextBuilder);
		
		outBatsman = other.outBatsman;
		outSupporter = other.outSupporter;
		outSupporter2 = other.outSupporter2;
		outHow = other.outHow;
		
		bowler = new Player(other.bowler);
		runner = new Player(other.runner);
		striker = new Player(other.striker);
		
		runsInOver = other.runsInOver;
		overBallCount = other.overBallCount;
		overCount = other.overCount;
		wicketCount = other.wicketCount;
		
		videoPunchingStartTimeStamp = other.getVideoPunchingStartTimeStamp();
		videoPunchingEndTimeStamp = other.getVideoPunchingEndTimeStamp();
	}

	/**
	 * Restores with only EVENT_RESTORATION_OF_SCOREKEEPER in the event list.
	 */
	public boolean restoreStateFromPrefs(SharedPreferences prefs) {
		return restoreStateFromPrefs(prefs, null);
	}
	
	/**
	 * Restores players, wicket and over state from the match's SharedPreferences.
	 */
	public boolean restoreStateFromPrefs(SharedPreferences prefs, List<ScoreKeepingEvents> events) {
		// Missing keys default to -1, which is passed to getPlayerWithId unchanged.
		long batsman1Id = prefs.getLong("batsman1_id", -1);
		long batsman2Id = prefs.getLong("batsman2_id", -1);
		long bowlerId = prefs.getLong("bowler_id", -1);
		long outBatsmanId = prefs.getLong("outBatsman_id", -1);

		// Reopens the data source before any player lookups.
		mDataSource.open();

		batsman1 = mDataSource.getPlayerWithId(batsman1Id);
		batsman2 = mDataSource.getPlayerWithId(batsman2Id);
		bowler = mDataSource.getPlayerWithId(bowlerId);
		// After a restore, the previous bowler is taken to be the current one.
		prevBowler = bowler;

		// The out batsman is matched by id to one of the restored batsmen, so it shares their
		// identity for summarize's == checks. An id matching neither leaves no pending dismissal.
		outBatsman = (outBatsmanId == batsman1Id ? batsman1 : (outBatsmanId == batsman2Id ? batsman2 : null));
		if (outBatsman != null) {
			outHow = OutHow.fromInt(prefs.getInt("outHow", -1));
			outSupporter = mDataSource.getPlayerWithId(prefs.getLong("outSupporter_id", -1));
			outSupporter2 = mDataSource.getPlayerWithId(prefs.getLong("outSupporter2_id", -1));
		}

		// Defaults to 1. Any value other than 1 or 2 leaves striker and runner unchanged.
		switch (prefs.getInt("striker_number", 1)) {
		case 1:
			striker = batsman1;
			runner = batsman2;
			break;

		case 2:
			striker = batsman2;
			runner = batsman1;
			break;
		}

		prevStriker = striker;
		// Remaining batsmen come from the data source, not from the prefs.
		reconfigureRemainingPlayers();
		
		// Over, ball and wicket counts come from the Match for its current status; only the over
		// id and the over's runs come from prefs.
		initOversBallsWicketsCount();
		mCurOverId = prefs.getLong("current_over_id", -1);
		runsInOver = prefs.getInt("runs_in_over", 0);
		// Held false while listeners are notified, so notifyUpdate does not clear the restored
		// dismissal. It is set back to true after broadcasting.
		restorationComplete = false;
		// A caller's list is extended in place, so onEdittedBall's list also carries the
		// restoration event.
		if (events == null) {
			events = new ArrayList<ScoreKeepingEvents>(1);
		}
		events.add(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER);
		
		notifyUpdate(events);
		broadcastSyncReady(events);
		restorationComplete = true;

		return true;
	}

	/**
	 * Writes player ids, the pending dismissal, strike and over counters to the match's preference
	 * file. restoreStateFromPrefs reads the same keys, and both the caller's thread and the
	 * background threads call this.
	 */
	public void saveStateToPrefs() {
		SharedPreferences prefs = mContext.getSharedPreferences(Utils.getPreferenceFileName(mCurrentMatch), 0);
		SharedPreferences.Editor editor = prefs.edit();

		// marks the file as holding a scorekeeper state, which OngoingMatchTabs needs to restore it
		editor.putBoolean("valid", true);
		// A missing batsman is stored as -1.
		editor.putLong("batsman1_id", batsman1 != null ? batsman1.getId() : -1);
		editor.putLong("batsman2_id", batsman2 != null ? batsman2.getId() : -1);

		// With no dismissal the keys are removed, so a restore does not bring one back. Supporter
		// ids are written only when present.
		if (outBatsman != null) {
			editor.putLong("outBatsman_id", outBatsman.getId());
			editor.putInt("outHow", outHow.getInt());
			if (outSupporter != null) {
				editor.putLong("outSupporter_id", outSupporter.getId());
			}

			if (outSupporter2 != null) {
				editor.putLong("outSupporter2_id", outSupporter2.getId());
			}
		} else {
			editor.remove("outBatsman_id");
			editor.remove("outHow");
			editor.remove("outSupporter_id");
			editor.remove("outSupporter2_id");
		}

		// Anything other than batsman1 on strike, including a null striker, is saved as 2.
		editor.putInt("striker_number", striker == batsman1 ? 1 : 2);

		// overballcount, current_over and wickets are written, but restoreStateFromPrefs
		// recomputes these from the Match.
		editor.putInt("overballcount", overBallCount);
		editor.putInt("current_over", overCount);
		editor.putInt("runs_in_over", runsInOver);
		editor.putInt("wickets", wicketCount);
		editor.putLong("current_over_id", mCurOverId);

		// Requires a non-null bowler.
		editor.putLong("bowler_id", bowler.getId());

		// commit writes synchronously, which keeps the stored state in step when this runs on a
		// background thread.
		editor.commit();
	}

	/**
	 * Resets the ball and over counters and copies the opening players, with batsman1 on strike.
	 * It moves the match status one innings forward, persists a new over and an opening dummy ball
	 * on a background thread, then notifies the matching innings-start event.
	 */
	public void startNewInnings(Player newBatsman1, Player newBatsman2, Player newBowler) {
		clear();
		overBallCount = 0;
		overCount = 0;
		runsInOver = 0;

		batsman1 = new Player(newBatsman1);
		batsman2 = new Player(newBatsman2);
		bowler = new Player(newBowler);
		prevBowler = bowler;

		striker = batsman1;
		runner = batsman2;
		prevStriker = striker;

		// UNPLAYED becomes innings 1 and records local start and the self player's server id as
		// primary scorer. Each *_COMPLETE status moves to the next innings, and any other status
		// is left unchanged.
		MatchStatus status = mCurrentMatch.getMatchStatus();
		if (status == MatchStatus.MATCHSTATUS_UNPLAYED) {
			mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1);
			mCurrentMatch.setIsStartedLocally(true);
			mCurrentMatch.setPrimaryScorerServerId(Utils.getSelfPlayer(mContext).getServerId());
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
			mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2);
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE) {
			mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3);
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE) {
			mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_4);
		}
		
		// Set before notifying, so notifyUpdate clears the ball afterwards.
		restorationComplete = true;
		// Every batting-team player counts as remaining at the start of an innings.
		remainingBatsmenList = new ArrayList<Player>(mCurrentMatch.getBattingTeam().getPlayersList());
		// The copy is taken now, so the thread writes the opening players even if this scorekeeper
		// changes first.
		final ScoreKeeper tempScorekeeper = new ScoreKeeper(this);
		
		// Ids are read on the caller's thread and captured as finals for the thread.
		final long bowlingTeamId = mCurrentMatch.getBowlingTeam().getId();
		final long battingTeamId = mCurrentMatch.getBattingTeam().getId();
		final long matchId = mCurrentMatch.getId();
		final long strikerId = striker.getId(), runnerId = runner.getId();
		// Order matters: match progress, then the new over, which sets mCurOverId, then the dummy
		// ball in that over, then the prefs that store the new over id.
		new Thread() {
			@Override
			public void run() {
				mDataSource.open();
				if (mCurrentMatch.getMatchType() == 0) {
					mDataSource.updateMatchProgress(mCurrentMatch);
				} else {
					mDataSource.updateTestMatchProgress((TestMatch)mCurrentMatch);
				}
				persistNewOverInfo(false);
				mDataSource.persistDummyBallInfo(mCurrentMatch.getMatchType(), matchId, mCurrentMatch.getCurrentInnings(), mCurOverId, battingTeamId, bowlingTeamId, 
						strikerId, runnerId, tempScorekeeper);
				saveStateToPrefs();
			}

		}.start();
		// wicketCount is zeroed only here; the other two repeat the reset above.
		overBallCount = 0;
		overCount = 0;
		wicketCount = 0;
		// Status is re-read after the change above. Any status other than innings 1 to 3,
		// including one that was left unchanged, reports EVENT_INNINGS4_STARTED.
		status = mCurrentMatch.getMatchStatus();
		final List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(1);
		if (status == MatchStatus.MATCHSTATUS_INNINGS_1) {
			interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS1_STARTED);
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2) {
			interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS2_STARTED);
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3) {
			interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS3_STARTED);
		} else {
			interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS4_STARTED);
		}
		notifyUpdate(interestingEvents);
		broadcastSyncReady(interestingEvents);
	}
	
	/**
	 * Moves the match status to the end of the current innings and sets the result where that
	 * innings ends the match, then saves progress on a background thread. For a status that is not
	 * a running innings it changes nothing, persists nothing and notifies no one.
	 */
	public void endInnings(InningsCompleteReason reason, MatchResult result) {
		final List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>();
		MatchStatus status = mCurrentMatch.getMatchStatus();
		boolean dbUpdate = true;
		// Type 0 has two innings and uses Match progress; type 1 has four and is cast to
		// TestMatch.
		switch (mCurrentMatch.getMatchType()) {
		case 0:
			switch (status) {
			case MATCHSTATUS_INNINGS_1:
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
				mCurrentMatch.setInnings1CompleteReason(reason);
				interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE);
				break;
			// In type 0 the second innings ends the match, with the result given by the caller.
			case MATCHSTATUS_INNINGS_2:
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_OVER);
				mCurrentMatch.setMatchResult(result);
				mCurrentMatch.setInnings2CompleteReason(reason);
				interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
				break;
			default:
				dbUpdate = false;
			}
			break;

		case 1:
			switch (status) {
			case MATCHSTATUS_INNINGS_1:
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
				mCurrentMatch.setInnings1CompleteReason(reason);
				interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE);
				break;
			case MATCHSTATUS_INNINGS_2:
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE);
				mCurrentMatch.setInnings2CompleteReason(reason);
				interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE);
				break;
			case MATCHSTATUS_INNINGS_3:
				// the match ends here if the team batting in the third innings is still behind
				if (((TestMatch)mCurrentMatch).getBattingTeam(2) == ((TestMatch)mCurrentMatch).getBattingTeam(3)) {
					Log.d(TAG, "Scorekeeper: endinnings: teamB has played innings2 and 3");
					// Example: team B scores 150 and 120 against team A's 300. Since 270 < 300,
					// the bowling side, team A, wins without a fourth innings.
					if (mCurrentMatch.getScore(2) + mCurrentMatch.getScore(3) < mCurrentMatch.getScore(1)) {
						Log.d(TAG, "Scorekeeper: endinnings: teamB innings 2 and 3 scores < teamA innings 1 score. TeamA won!");
						mCurrentMatch.setMatchResult(mCurrentMatch.getBowlingTeam() == mCurrentMatch.getTeamA() ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_TEAM_B_WIN);
						interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
					} else {
						Log.d(TAG, "Scorekeeper: endinnings: teamB has some lead, simply mark innings3 complete...");
						mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE);
						interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE);
					}
				} else {
					// Here the side that batted first also bats third. If its two innings stay
					// below the other side's single innings, for example 100 + 120 < 250, the
					// bowling side wins.
					if (mCurrentMatch.getScore(1) + mCurrentMatch.getScore(3) < mCurrentMatch.getScore(2)) {
						Log.d(TAG, "Scorekeeper: endinnings: innings3 ended, but teamA has no lead. TeamB won!");
						mCurrentMatch.setMatchResult(mCurrentMatch.getBowlingTeam() == mCurrentMatch.getTeamB() ? MatchResult.MATCHRESULT_TEAM_B_WIN : MatchResult.MATCHRESULT_TEAM_A_WIN);
						interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
					} else {
						Log.d(TAG, "Scorekeeper: endinnings: innings3 ended, teamA has some lead");
						mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE);
						interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE);
					}
				}
				((TestMatch)mCurrentMatch).setInnings3CompleteReason(reason);
				break;
				
			// A fourth innings ended through this call is recorded as a draw; the status is not
			// changed here.
			case MATCHSTATUS_INNINGS_4:
				mCurrentMatch.setMatchResult(MatchResult.MATCHRESULT_DRAW);
				interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
				((TestMatch)mCurrentMatch).setInnings4CompleteReason(reason);
				break;
				
			default:
				dbUpdate = false;
			}
			break;
			
		default:
			dbUpdate = false;
			break;
		}

		if (dbUpdate) {
			dbUpdatePending = true;
			new Thread() {
				@Override
				public void run() {
					mDataSource.open();
					
					// The over's completion and maiden flag are written only when overBallCount
					// has reached 6.
					if (overBallCount >= 6) {
						mDataSource.updateOverCompleteAndMaiden(mCurrentMatch.getMatchType(), mCurOverId, mCurrentMatch.getRules());
					}

					if (mCurrentMatch.getMatchType() == 0) {
						mDataSource.updateMatchProgress(mCurrentMatch);
					} else {
						mDataSource.updateTestMatchProgress((TestMatch)mCurrentMatch);
					}

					// Cleared before the sync broadcast, once both writes are done.
					dbUpdatePending = false;
					broadcastSyncReady(interestingEvents);
				}
			}.start();
			// Listeners are notified at once on this thread, possibly before the thread has
			// written anything.
			notifyUpdate(interestingEvents);
		}
	}

	/**
	 * Fills whichever batsman slot summarize emptied, trying batsman1 first, and sets strike by
	 * isNewPlayerStriker. If neither slot is empty the players stay as they are, but the dismissal
	 * is still cleared and a dummy ball is persisted.
	 */
	public void setNewBatsmanAndStrike(Player newBatsman, boolean isNewPlayerStriker) {
		Log.d(TAG, "ScoreKeeper: setNewBatsmanAndStrike(): newBatsman: " + newBatsman + ", isNewPlayerStriker: " + isNewPlayerStriker);
		if (batsman1 == null) {
			batsman1 = new Player(newBatsman);
			if (isNewPlayerStriker) {
				striker = batsman1;
				runner = batsman2;
			} else {
				striker = batsman2;
				runner = batsman1;
			}
		} else if (batsman2 == null) {
			batsman2 = new Player(newBatsman);
			if (isNewPlayerStriker) {
				striker = batsman2;
				runner = batsman1;
			} else {
				striker = batsman1;
				runner = batsman2;
			}
		}

		// Only the dismissal is reset here; the ball's tokens and tallies are kept.
		outBatsman = null;
		outSupporter = null;
		outSupporter2 = null;
		outHow = null;
		
		final Thread thread;
		final ScoreKeeper tempScorekeeper = new ScoreKeeper(this);
		final long bowlingTeamId = mCurrentMatch.getBowlingTeam().getId();
		final long battingTeamId = mCurrentMatch.getBattingTeam().getId();
		final long matchId = mCurrentMatch.getId();
		final long strikerId = striker.getId(), runnerId = runner.getId();
		final List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_NEW_BATSMAN));
		// The thread writes a dummy ball recording the new pair, then the prefs, then broadcasts.
		// Listeners are told first, on this thread.
		thread = new Thread() {
			@Override
			public void run() {
				mDataSource.open();
				mDataSource.persistDummyBallInfo(mCurrentMatch.getMatchType(), matchId, mCurrentMatch.getCurrentInnings(), mCurOverId, battingTeamId, bowlingTeamId, 
						strikerId, runnerId, tempScorekeeper);
				saveStateToPrefs();
				broadcastSyncReady(interestingEvents);
			}

		};
		thread.start();
		
		notifyUpdate(interestingEvents);
	}

	/**
	 * Starts a new over: runsInOver resets, the old bowler becomes prevBowler, and a copy of
	 * newBowler with reset stats takes over. The new over is persisted on this thread, following
	 * on from the current over id.
	 */
	public void setNewBowlerAndStriker(Player newBowler, boolean changeStriker) {
		runsInOver = 0;
		prevBowler = bowler;
		bowler = new Player(newBowler);
		bowler.resetStats();

		if (changeStriker) {
			// swapStriker saves prefs and notifies EVENT_STRIKE_CHANGED by itself, before the
			// new-bowler event.
			swapStriker();
		}

		persistNewOverInfo(true);
		// Saved after persistNewOverInfo, so the new over id is stored.
		saveStateToPrefs();
		List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_NEW_BOWLER));
		notifyUpdate(interestingEvents);
		broadcastSyncReady(interestingEvents);
	}

	/**
	 * Replaces batsman 1 or 2 with a copy of newBatsman, moves the striker or runner role to the
	 * copy, and rewrites the change in the data source on this thread. prevBatsman must be 1 or 2,
	 * since oldBatsman is dereferenced below.
	 */
	public void updateBatsmanChange(int prevBatsman, Player newBatsman) {
		Player newBatsmanCopy = new Player(newBatsman);
		if (prevBatsman == 1) {
			if (striker == batsman1) {
				striker = newBatsmanCopy;
			} else if (runner == batsman1) {
				runner = newBatsmanCopy;
			}
			oldBatsman = batsman1;
			batsman1 = newBatsmanCopy;
		} else if (prevBatsman == 2) {
			if (striker == batsman2) {
				striker = newBatsmanCopy;
			} else if (runner == batsman2) {
				runner = newBatsmanCopy;
			}
			oldBatsman = batsman2;
			batsman2 = newBatsmanCopy;
		}

		Log.d(TAG, "Scorekeeper: updateBatsmanChange(): which:" + prevBatsman + ", oldBatsman: " + oldBatsman + ", newBatsman: " + newBatsmanCopy);
		mDataSource.updateBatsmanChange(mCurrentMatch.getMatchType(), mCurrentMatch.getId(), oldBatsman.getId(), newBatsmanCopy.getId());
		List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_BATMSAN_CHANGED));
		notifyUpdate(interestingEvents);
		// oldBatsman is only meaningful to listeners during the notification above.
		oldBatsman = null;
		saveStateToPrefs();
		broadcastSyncReady(interestingEvents);
	}

	/**
	 * Swaps the bowler mid-over. If the data source counts at most one ball in the current over,
	 * the over is reassigned to the new bowler; otherwise it is marked as bowled by more than one
	 * bowler.
	 */
	public void changeBowler(Player newBowler) {
		oldBowler = bowler;
		bowler = new Player(newBowler);
		if (mDataSource.getBallCountInOver(mCurrentMatch.getMatchType(), mCurOverId, false, true) <= 1) {
			mDataSource.updateBowlerChange(mCurrentMatch.getMatchType(), mCurOverId, newBowler.getId());
		} else {
			mDataSource.markMultiBowlerOver(mCurrentMatch.getMatchType(), mCurOverId, 1);
		}
		List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_BOWLER_CHANGED));
		notifyUpdate(interestingEvents);
		oldBowler = null;
		saveStateToPrefs();
		broadcastSyncReady(interestingEvents);
	}
	
	/**
	 * Flips striker and runner between batsman1 and batsman2. If the striker is neither, for
	 * example null after a wicket, nothing flips, but prefs are still saved and listeners
	 * notified.
	 */
	public void swapStriker() {
		prevStriker = striker;

		if (striker == batsman1) {
			striker = batsman2;
			runner = batsman1;
		} else if (striker == batsman2) {
			striker = batsman1;
			runner = batsman2;
		}
		saveStateToPrefs();
		List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_STRIKE_CHANGED));
		notifyUpdate(interestingEvents);
		broadcastSyncReady(interestingEvents);
	}

	/**
	 * Checks one token against those already in the ball and, if it is accepted, appends it and
	 * updates the tallies. A rejected token is reported through the error listener when one exists
	 * and leaves every field untouched; a repeated ZERO or extra is dropped silently.
	 */
	public synchronized void push(String element) {
		// after a wicket that is not credited to the bowling team, nothing else can be added
		if (mElements.contains(WICKET) && !outHow.isBowlingTeamWicket()) {
			if (mListener != null) {
				mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_formatted_NoOtherInputPossibleInBatsmanSelfWicket,
						outHow.getDisplayName());
			}
			return;
		}

		// A no-ball may join a wicket only when the wicket is a run out.
		if (element.equals(NOBALL)) {
			if (mElements.contains(NOBALL)) {
				return;
			} else if (mElements.contains(WICKET) && outHow != OutHow.RUNOUT) {
				if (mListener != null) {
					mListener.onErrorFormatted(R.string.ballbyball_dialogmessage_formatted_Noball_and_wicket_possible_only_for_runout,
							outHow.getDisplayName());
				}
				return;
			}
		} else if (element.equals(WIDEBALL)) {
			if (mElements.contains(LEGBYE) || mElements.contains(BYE)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_Wide_ball_and_legbyeOrBye_not_possible);
				}
				return;
			} else if (mElements.contains(WICKET) && outHow != OutHow.STUMPED && outHow != OutHow.RUNOUT) {
				if (mListener != null) {
					mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_formatted_Wide_cannot_be_wicket_unless_StumpedRunout,
							outHow.getDisplayName());
				}
				return;
			} else if (mElements.contains(WIDEBALL)) {
				return;
			}
		} else if (element.equals(LEGBYE)) {
			if (mElements.contains(BYE)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_legbye_cannot_have_bye);
				}
				return;
			} else if (mElements.contains(WIDEBALL)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_Wide_ball_and_legbyeOrBye_not_possible);
				}
				return;
			} else if (mElements.contains(SIX)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_LegByeAndBye_Cannot_Have_Six);
				}
				return;
			} else if (mElements.contains(WICKET)) {
				if (outHow != OutHow.RUNOUT) {
					if (mListener != null) {
						mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_Formatted_ByeOrLegbye_and_wicket_possible_only_for_runout,
								outHow.getDisplayName());
					}
					return;
				}
			} else if (mElements.contains(LEGBYE)) {
				return;
			}
		} else if (element.equals(BYE)) {
			if (mElements.contains(LEGBYE)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_legbye_cannot_have_bye);
				}
				return;
			} else if (mElements.contains(WIDEBALL)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_Wide_ball_and_legbyeOrBye_not_possible);
				}
				return;
			} else if (mElements.contains(SIX)) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_LegByeAndBye_Cannot_Have_Six);
				}
				return;
			} else if (mElements.contains(WICKET)) {
				if (outHow != OutHow.RUNOUT) {
					if (mListener != null) {
						mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_Formatted_ByeOrLegbye_and_wicket_possible_only_for_runout,
								outHow.getDisplayName());
					}
					return;
				}
			} else if (mElements.contains(BYE)) {
				return;
			}
		} else if (element.equals(ZERO)) {
			if (mElements.contains(ZERO)) {
				return;
			}
		} else if (runElements.contains(element)) {
			// The cap applies to the ball's total so far, penalties included. After a no-ball (1
			// run by default) and runs 5, 5 and 5 the total is 16, so another 5 would make 21 and
			// is rejected.
			if (battingTeamScore + Integer.parseInt(element) > 20) {
				if (mListener != null) {
					mListener.onError(R.string.BallbyBall_dialogMessage_CannotHaveMoreThan20RunsInABall);
				}
				return;
			} else if (mElements.contains(WICKET) && !outHow.isWicketWithRuns()) {
				if (mListener != null) {
					mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_CannotHaveRunsInCatchBowledLbwStumped,
							outHow.getDisplayName());
				}
				return;
			} else if (element.equals(SIX)) {
				if (mElements.contains(SIX) || mElements.contains(FOUR)) {
					if (mListener != null) {
						mListener.onError(R.string.BallbyBall_dialogMessage_CannotHaveMoreThanOneBoundaryInaBall);
					}
					return;
				} else if (mElements.contains(WICKET)) {
					if (mListener != null) {
						mListener.onError(R.string.BallbyBall_dialogMessage_Wicket_cannot_have_sixer);
					}
					return;
				} else if (mElements.contains(BYE) || mElements.contains(LEGBYE)) {
					if (mListener != null) {
						mListener.onError(R.string.BallbyBall_dialogMessage_LegByeAndBye_Cannot_Have_Six);
					}
					return;
				} else {
					hasAnySix = true;
				}
			}

			// Reached after the six branch as well; FOUR and SIX are distinct tokens, so at most
			// one of the two checks acts.
			if (element.equals(FOUR)) {
				if (mElements.contains(FOUR) || mElements.contains(SIX)) {
					if (mListener != null) {
						mListener.onError(R.string.BallbyBall_dialogMessage_CannotHaveMoreThanOneBoundaryInaBall);
					}
					return;
				} else {
					hasAnyFour = true;
				}
			}

		}

		// From here the token is accepted, and the tallies below depend on which tokens were
		// pushed before it.
		mElements.add(element);

		// Each penalty defaults to 1 run when the match rules do not set it.
		int no_penalty = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		int wide_penalty = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
		// When a no-ball and a wide are both entered, only the first one pushed adds its penalty,
		// because each penalty is skipped if the other extra is already present.
		if (element.equals(NOBALL) && !mElements.contains(WIDEBALL)) {
			bowlerExtraRuns += no_penalty;
			totalRuns += no_penalty;
			battingTeamScore += no_penalty;
		}

		if (element.equals(WIDEBALL) && !mElements.contains(NOBALL)) {
			bowlerExtraRuns += wide_penalty;
			totalRuns += wide_penalty;
			battingTeamScore += wide_penalty;
		}

		// Runs entered before the extra are re-attributed here, being removed from or kept for the
		// striker.
		if (element.equals(WIDEBALL) || element.equals(NOBALL)) {
			isValidBallForBowler = false;

			Iterator<String> iter = mElements.iterator();
			int extraRuns = 0;
			while (iter.hasNext()) {
				String next = iter.next();
				if (runElements.contains(next)) {
					extraRuns += Integer.parseInt(next);
				}
			}

			if (element.equals(WIDEBALL)) {
				if (!mElements.contains(NOBALL)) {
					// Example with wide penalty 1 after runs of 2: extraWides grows by 1 + 2 = 3,
					// the bowler and totalRuns gain the 2, and the striker loses the 2 credited
					// earlier. With penalty 3 the first term is 2.
					extraWides += (wide_penalty > 1 ? (wide_penalty - 1) : 1) + extraRuns;
					bowlerExtraRuns += extraRuns;
					totalRuns += extraRuns;
					strikerScore -= extraRuns;
					isValidBallForStriker = false;
				} else {
					// A wide added to an existing no-ball still counts as faced.
					isValidBallForStriker = true;
				}
			} else if (element.equals(NOBALL)) {
				isValidBallForStriker = true;
				if (mElements.contains(WIDEBALL)) {
					// nothing
				} else {
					// With no wide, runs entered earlier join totalRuns, and any wide runs move to
					// the striker.
					totalRuns += extraRuns;
					strikerScore += extraWides;
					extraWides = 0;
				}
			}
		} else if (element.equals(BYE) || element.equals(LEGBYE)) {
			if (mElements.contains(NOBALL)) {
				isValidBallForBowler = false;
			}
			isValidBallForStriker = true;
			if (!mElements.contains(FOUR) && !mElements.contains(SIX)) {
				battingTeamScore++; // 1 run is added immediately for a bye or legbye
				if (mElements.contains(NOBALL)) {
					totalRuns++;
				}
			}

			// Runs already credited to the striker are taken back, because byes and leg byes are
			// not batsman runs.
			Iterator<String> iter = mElements.iterator();
			while (iter.hasNext()) {
				String next = iter.next();
				if (runElements.contains(next)) {
					strikerScore -= Integer.parseInt(next);
				}
			}
		} else if (runElements.contains(element) || element.equals(ZERO)) {
			int runs = Integer.parseInt(element);
			int scoreBefore = battingTeamScore;
			battingTeamScore += runs;
			BallType type = getBallType();
			// On any no-ball type, the runs also go to totalRuns for the bowler.
			if (type == BallType.BALLTYPE_NOBALL || type == BallType.BALLTYPE_NOBALL_BYE || type == BallType.BALLTYPE_NOBALL_LEGBYE) {
				totalRuns += runs;
			}
			// Runs on a wide are extras charged to the bowler, and the striker is not credited.
			if (type == BallType.BALLTYPE_WIDE) {
				if (!mElements.contains(NOBALL)) {
					isValidBallForStriker = false;
				} else {
					isValidBallForStriker = true;
				}
				extraWides += runs;
				bowlerExtraRuns += runs;
				totalRuns += runs;
			} else {
				isValidBallForStriker = true;
				if (type == BallType.BALLTYPE_BYE || type == BallType.BALLTYPE_LEGBYE || type == BallType.BALLTYPE_NOBALL_BYE
						|| type == BallType.BALLTYPE_NOBALL_LEGBYE) {
					if (element.equals(FOUR) || element.equals(SIX)) {
						// offsets the "1" added early on, so a boundary adds 4 directly, not 5
						battingTeamScore -= 1;
						if (type == BallType.BALLTYPE_NOBALL_BYE || type == BallType.BALLTYPE_NOBALL_LEGBYE) {
							bowlerExtraRuns -= 1;
							totalRuns -= 1;
						}
					}
				} else {
					strikerScore += runs;
					if (element.equals(SIX)) {
						strikerSix = true;
					} else if (element.equals(FOUR)) {
						strikerFour = true;
					}
				}

			}
			// The first run or dot token adds the whole ball total to runsInOver, and later ones
			// add only their increase. Example: no-ball (1) then 2 adds 3, and a later 1 adds just
			// 1.
			int runElementCount = 0;
			for (String next : mElements) {
				if (runElements.contains(next) || next.equals(ZERO)) {
					runElementCount++;
				}
			}
			runsInOver += runElementCount > 1 ? battingTeamScore - scoreBefore : battingTeamScore;
		}

		Log.d(TAG, "Added one item: " + element);
	}

	/**
	 * Clears the whole ball, including any dismissal.
	 */
	public void pop() {
		pop(true);
	}

	/**
	 * Clears the current ball, including any wicket set on it.
	 */
	public synchronized void pop(boolean clearOut) {

		clear();
		clearOut();
		// Lets the UI reset its out selection.
		if (mListener != null) {
			mListener.uncheckOut();
		}
	}

	/**
	 * Applies the entered ball to the match. It adds the ball's runs and extras to the current
	 * innings, settles a win the ball decides, records a wicket and the next prompt, advances the
	 * legal-ball and over counts and moves strike. It then persists everything from a copy on a
	 * background thread and notifies listeners, which clears the ball.
	 */
	public synchronized void summarize() {
		if (striker == null || runner == null || bowler == null) {
			throw new RuntimeException("ScoreKeeper: striker, runner or bowler is null. Scorekeeper might not have been initialized/updated properly.");
		}
		// An empty ball with no penalty and no dismissal does nothing.
		if (isEmpty() && penalty == 0 && outBatsman == null) {
			return;
		}
		final List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>();
		MatchStatus status = mCurrentMatch.getMatchStatus();
		// Nothing is applied once the match is over.
		if (status == MatchStatus.MATCHSTATUS_OVER) {
			return;
		}
		
		// The copy is flagged summarized, so its getters return real values when the thread passes
		// it to updateOverInfo and persistBallInfo.
		final ScoreKeeper tempScoreKeeper = new ScoreKeeper(this);
		tempScoreKeeper.isSummarized = true;
		final long bowlingTeamId = mCurrentMatch.getBowlingTeam().getId();
		final long battingTeamId = mCurrentMatch.getBattingTeam().getId();
		final long matchId = mCurrentMatch.getId();
		final long strikerId = striker.getId(), runnerId = runner.getId();
		
		boolean isMatchDecided = false;
		boolean isOverStatsUpdated = false, isStatusUpdated = false;
		
		// The first ball after UNPLAYED or a *_COMPLETE status moves the match into the next
		// innings and flags that a new over must be persisted.
		if (status == MatchStatus.MATCHSTATUS_INNINGS_1 || status == MatchStatus.MATCHSTATUS_UNPLAYED) {
			if (status == MatchStatus.MATCHSTATUS_UNPLAYED) {
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1);
				isStatusUpdated = true;
			}
			mCurrentMatch.addToFirstInningsScore(battingTeamScore);
			// Extras are the ball total minus the striker's runs, counted only for extra ball
			// types. Example: a no-ball hit for 4 with penalty 1 gives 5 - 4 = 1 extra.
			mCurrentMatch.addToFirstInningsExtras(getBallType().isExtraRunsType()?(battingTeamScore - strikerScore):0);
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE || status == MatchStatus.MATCHSTATUS_INNINGS_2) {
			mCurrentMatch.addToSecondInningsExtras(getBallType().isExtraRunsType()?(battingTeamScore - strikerScore):0);
			if (status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2);
				isStatusUpdated = true;
			}
			
			// Passing the first-innings score wins a type 0 match for the batting side at once.
			// Type 1 judges the chase in the fourth innings instead.
			if (mCurrentMatch.addToSecondInningsScore(battingTeamScore) > mCurrentMatch.getFirstInningsScore()) {
				if (mCurrentMatch.getMatchType() == 0) {
					interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
					mCurrentMatch.setMatchResult(mCurrentMatch.getBattingTeam().equals(mCurrentMatch.getTeamA()) ? MatchResult.MATCHRESULT_TEAM_A_WIN
							: MatchResult.MATCHRESULT_TEAM_B_WIN);
				}
			}
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE || status == MatchStatus.MATCHSTATUS_INNINGS_3) {
			if (status == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE) {
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3);
				isStatusUpdated = true;
			}
			((TestMatch)mCurrentMatch).addToThirdInningsExtras(getBallType().isExtraRunsType()?(battingTeamScore - strikerScore):0);
			((TestMatch)mCurrentMatch).addToThirdInningsScore(battingTeamScore);
		} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE || status == MatchStatus.MATCHSTATUS_INNINGS_4) {
			if (status == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE) {
				mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_4);
				isStatusUpdated = true;
			}
			((TestMatch)mCurrentMatch).addToFourthInningsExtras(getBallType().isExtraRunsType()?(battingTeamScore - strikerScore):0);
			
			((TestMatch)mCurrentMatch).addToFourthInningsScore(battingTeamScore);
			// battingTeamInn4Runs sums the batting side's two innings and bowlingTeamInn1Score the
			// other side's two. Example: 200 + 180 = 380 against 250 + 120 = 370 is a win for the
			// batting side.
			int battingTeamInn4Runs, bowlingTeamInn1Score;
			if (mCurrentMatch.getBattingTeam() == mCurrentMatch.getTeamA()) {
				battingTeamInn4Runs = ((TestMatch)mCurrentMatch).getTeamAScore(1) + ((TestMatch)mCurrentMatch).getTeamAScore(2);
				bowlingTeamInn1Score = ((TestMatch)mCurrentMatch).getTeamBScore(1) + ((TestMatch)mCurrentMatch).getTeamBScore(2);
			} else {
				battingTeamInn4Runs = ((TestMatch)mCurrentMatch).getTeamBScore(1) + ((TestMatch)mCurrentMatch).getTeamBScore(2);
				bowlingTeamInn1Score = ((TestMatch)mCurrentMatch).getTeamAScore(1) + ((TestMatch)mCurrentMatch).getTeamAScore(2);
			}
			if (battingTeamInn4Runs > bowlingTeamInn1Score) {
				interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
				mCurrentMatch.setMatchResult(mCurrentMatch.getBattingTeam().equals(mCurrentMatch.getTeamA()) ? MatchResult.MATCHRESULT_TEAM_A_WIN
						: MatchResult.MATCHRESULT_TEAM_B_WIN);
				((TestMatch)mCurrentMatch).setInnings4CompleteReason(InningsCompleteReason.REASON_GAINED_LEAD);
				isMatchDecided = true;
				Log.d(TAG, "ScoreKeeper: Compared runs, marking match result: " + mCurrentMatch.getMatchResult());
			}
		}

		// The dismissed slot is emptied by identity. striker and runner still point at the player
		// until setNewBatsmanAndStrike runs.
		if (outBatsman != null) {
			Log.d(TAG, "outBatsman: " + outBatsman);
			Log.d(TAG, "----batsman1: " + batsman1);
			Log.d(TAG, "----batsman2: " + batsman2);
			Log.d(TAG, "----striker: " + striker);
			Log.d(TAG, "----runner: " + runner);
			Log.d(TAG, "----prevStriker: " + prevStriker);
			
			if (outBatsman == batsman1) {
				batsman1 = null;
			} else if (outBatsman == batsman2) {
				batsman2 = null;
			}

			Log.d(TAG, "After setting out, ");
			Log.d(TAG, "----batsman1: " + batsman1);
			Log.d(TAG, "----batsman2: " + batsman2);
			Log.d(TAG, "----striker: " + striker);
			Log.d(TAG, "----runner: " + runner);
			Log.d(TAG, "----prevStriker: " + prevStriker);
			
			// Retired hurt neither counts as a wicket nor leaves remainingBatsmenList.
			if (outHow == OutHow.RETIRED_HURT) {
				interestingEvents.add(ScoreKeepingEvents.EVENT_BATSMAN_RETIRED);
			} else {
				// Retired out leaves the list and raises EVENT_WICKET, but does not add to
				// wicketCount or the innings wicket fall.
				if(outHow != OutHow.RETIRED_OUT){
					++wicketCount;					
				}
				
				if (!remainingBatsmenList.remove(outBatsman)) {
					Log.e(TAG, "ScoreKeeper: finalize(): removing out batsman from remainingBatsmenList failed!");
				}
				interestingEvents.add(ScoreKeepingEvents.EVENT_WICKET);
				
				if (outHow != OutHow.RETIRED_OUT) {
					if (status == MatchStatus.MATCHSTATUS_INNINGS_1) {
						mCurrentMatch.incrementFirstInningsWicketFall();
					} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2) {
						mCurrentMatch.incrementSecondInningsWicketFall();
					} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3) {
						((TestMatch)mCurrentMatch).incrementThirdInningsWicketFall();
					} else if (status == MatchStatus.MATCHSTATUS_INNINGS_4) {
						 ((TestMatch)mCurrentMatch).incrementFourthInningsWicketFall();
					}
				}
				
				// The current retired-out batsman is passed as 1, since it is not yet in
				// wicketCount or in the stored retired-out count.
				boolean innCompWicketsCheck = isAllOut(outHow == OutHow.RETIRED_OUT ? 1 : 0);
				if (innCompWicketsCheck) {
					// Only *_PROMPT events are raised here; the match status is not changed.
					if (status == MatchStatus.MATCHSTATUS_INNINGS_1) {
						interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE_PROMPT);
					} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2) {
						if (!isMatchDecided) {
							mCurrentMatch.setInnings2CompleteReason(InningsCompleteReason.REASON_ALL_OUT);
							if (mCurrentMatch.getMatchType() == 0) {
								interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE_PROMPT);
							} else {
								interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE_PROMPT);
							}
							Log.d(TAG, "ScoreKeeper: Compared wickets, marking match result: " + mCurrentMatch.getMatchResult());
						}
					} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3) {
						// Same lead test as in endInnings, but it only raises prompts. An innings
						// reason is set only when team B, batting again, leads.
						if (((TestMatch)mCurrentMatch).getBattingTeam(2) == ((TestMatch)mCurrentMatch).getBattingTeam(3)) {
							Log.d(TAG, "Scorekeeper: summarize: teamB has played innings2 and 3");
							if (mCurrentMatch.getScore(2) + mCurrentMatch.getScore(3) < mCurrentMatch.getScore(1)) {
								Log.d(TAG, "Scorekeeper: summarize: teamB innings 2 and 3 scores < teamA innings 1 score. TeamA won!");
								interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE_PROMPT);
							} else {
								Log.d(TAG, "Scorekeeper: summarize: teamB has some lead, simply mark innings3 complete...");
								((TestMatch)mCurrentMatch).setInnings3CompleteReason(InningsCompleteReason.REASON_ALL_OUT);
								interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE_PROMPT);
							}
						} else {
							if (mCurrentMatch.getScore(1) + mCurrentMatch.getScore(3) < mCurrentMatch.getScore(2)) {
								Log.d(TAG, "Scorekeeper: summarize: innings3 ended, but teamA has no lead. TeamB won!");
								interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE_PROMPT);
							} else {
								Log.d(TAG, "Scorekeeper: summarize: innings3 ended, teamA has some lead");
								interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE_PROMPT);
							}
						}
					} else if (status == MatchStatus.MATCHSTATUS_INNINGS_4) {
						interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE_PROMPT);
					}
				}
			}
		}

		// a ball that counts for the bowler advances the over
		if (isValidBallForBowler) {
			++overBallCount;
			if (status == MatchStatus.MATCHSTATUS_INNINGS_1) {
				mCurrentMatch.incrementFirstInningsBall();
			} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2) {
				mCurrentMatch.incrementSecondInningsBall();
			} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3) {
				((TestMatch)mCurrentMatch).incrementThirdInningsBall();
			} else if (status == MatchStatus.MATCHSTATUS_INNINGS_4) {
				((TestMatch)mCurrentMatch).incrementFourthInningsBall();
			}
			
			// The sixth legal ball closes the over: overBallCount wraps to 0 and overCount
			// advances. Wides and no-balls never reach this block, so an over with two wides spans
			// eight deliveries.
			if (overBallCount >= 6) {
				isOverComplete = true;
				overBallCount = 0;
				++overCount;
				interestingEvents.add(ScoreKeepingEvents.EVENT_OVER_COMPLETE);

				if (status == MatchStatus.MATCHSTATUS_INNINGS_1) {
					mCurrentMatch.incrementFirstInningsCompleteOvers();
				} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2) {
					mCurrentMatch.incrementSecondInningsCompleteOvers();
				} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3) {
					((TestMatch)mCurrentMatch).incrementThirdInningsCompleteOvers();
				} else if (status == MatchStatus.MATCHSTATUS_INNINGS_4) {
					((TestMatch)mCurrentMatch).incrementFourthInningsCompleteOvers();
				}
				// A type 0 innings ends when overCount equals the configured number of overs,
				// judged on the innings totals after this ball.
				if (mCurrentMatch.getMatchType() == 0) {
					if (overCount == mCurrentMatch.getNoOfOvers()) {
						if (status == MatchStatus.MATCHSTATUS_INNINGS_1) {
							mCurrentMatch.setInnings1CompleteReason(InningsCompleteReason.REASON_OVER_COMPLETE);
							interestingEvents.add(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE_PROMPT);
						} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2) {
							if (!isMatchDecided) {
								mCurrentMatch.setInnings2CompleteReason(InningsCompleteReason.REASON_OVER_COMPLETE);
								int score1 = mCurrentMatch.getSecondInningsScore();
								int score2 = mCurrentMatch.getFirstInningsScore();
								// Example: 150 against 150 is a draw, and 140 against 150 is a win
								// for the bowling side.
								if (score1 == score2) {
									mCurrentMatch.setMatchResult(MatchResult.MATCHRESULT_DRAW);
								} else if (score1 < score2) {
									// score1 > score2 is handled when the second innings score is added above
									mCurrentMatch.setMatchResult(mCurrentMatch.getBowlingTeam().equals(mCurrentMatch.getTeamA()) ? MatchResult.MATCHRESULT_TEAM_A_WIN
											: MatchResult.MATCHRESULT_TEAM_B_WIN);
								}

								interestingEvents.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
								Log.d(TAG, "ScoreKeeper: Compared overs, marking match result: " + mCurrentMatch.getMatchResult());
							}
						}
						// Tells the thread to close this over in the data source.
						isOverStatsUpdated = true;
					}
				}
			}
		}

		// the runs go to whoever was on strike before the batsmen change ends
		striker.addRunsTaken(strikerScore);
		prevStriker = striker;

		// swap batsmen if the runs without no-ball/wide penalty are odd; not for penalties
		int noPenaltyRuns = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		int widePenaltyRuns = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
		// Example with no-ball penalty 1: a no-ball plus 1 run totals 2, giving pure runs of 1 and
		// a strike change. A plain wide with penalty 1 gives 0 and no change. The end-of-over swap
		// is left to setNewBowlerAndStriker.
		int pureRuns;
		if (mElements.contains(NOBALL)) {
			pureRuns = battingTeamScore - noPenaltyRuns;
		} else if (mElements.contains(WIDEBALL)) {
			pureRuns = battingTeamScore - widePenaltyRuns;
		} else {
			pureRuns = battingTeamScore;
		}
		if (penalty == 0 && pureRuns % 2 == 1) {
			if (striker == batsman1) {
				striker = batsman2;
				runner = batsman1;
			} else if (striker == batsman2) {
				striker = batsman1;
				runner = batsman2;
			}
		}

		// Flags the match for the next sync.
		mCurrentMatch.setSyncDirty(1);

		dbUpdatePending = true;
		final boolean updateOverStats = isOverStatsUpdated, updateStatus = isStatusUpdated;
		// One transaction: close the over if due, open a new over on a status change, write match
		// progress, update the over totals, then store the ball.
		new Thread() {
			@Override
			public void run() {
				openDataSource();
				mDataSource.beginTransaction();

				if (updateOverStats) {
					mDataSource.updateOverCompleteAndMaiden(mCurrentMatch.getMatchType(), mCurOverId, mCurrentMatch.getRules());
				}

				if (updateStatus) {
					// Passes the current over id on as the previous over only when an over was
					// closed above.
					persistNewOverInfo(updateOverStats);
				}

				if (mCurrentMatch.getMatchType() == 0) {
					mDataSource.updateMatchProgress(mCurrentMatch);
				} else {
					mDataSource.updateTestMatchProgress((TestMatch)mCurrentMatch);
				}
				BallType type = tempScoreKeeper.getBallType();

				// Every value comes from the copy, because notifyUpdate below may clear this ball
				// before the thread runs. The extras argument is the no-ball penalty for a plain
				// no-ball and the whole ball total for other extra types. The wicket flag excludes
				// retirements, and the wide argument drops penalty runs beyond the first.
				mDataSource.updateOverInfo(mCurrentMatch.getMatchType(), mCurOverId, tempScoreKeeper.isValidBallForBowler, tempScoreKeeper.getTotalRunsInBall(),
						tempScoreKeeper.getRunsFromBowlerInBall(), type.isExtraRunsType() ? ((type == BallType.BALLTYPE_NOBALL) ? noPenaltyRuns : tempScoreKeeper.battingTeamScore) : 0, 
						tempScoreKeeper.hasWicket() && tempScoreKeeper.outHow != OutHow.RETIRED_HURT && tempScoreKeeper.outHow != OutHow.RETIRED_OUT ? 1 : 0, tempScoreKeeper.hasWicket()
						&& tempScoreKeeper.outHow.isBowlerWicket(), type == BallType.BALLTYPE_WIDE? tempScoreKeeper.getTotalRunsInBall()-(mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1)-1):0, type == BallType.BALLTYPE_NOBALL || type == BallType.BALLTYPE_NOBALL_BYE || type == BallType.BALLTYPE_NOBALL_LEGBYE ? 1 : 0, false, 1);

				long ballId = mDataSource.persistBallInfo(mCurrentMatch.getMatchType(), matchId, mCurrentMatch.getCurrentInnings(), mCurOverId, battingTeamId, bowlingTeamId,
						strikerId, runnerId, tempScoreKeeper);
				
				// A pending review value is stored against the new ball id and then reset, so it
				// applies to one ball only.
				if(getVideoPunchingReview() != 0){
					mDataSource.insertOrUpdateBallReviewInfo(mCurrentMatch.getMatchType(), ballId, getVideoPunchingReview(), -1, -1);
					setVideoPunchingReview(0);
				}
				if(getVideoPunchingStartTimeStamp() != -1){
					setVideoPunchingStartTimeStamp(-1);
				}
				mDataSource.endTransactionSuccesfully();

				// Prefs are saved after the commit, so the stored state matches the written data.
				saveStateToPrefs();
				dbUpdatePending = false;
				broadcastSyncReady(interestingEvents);
			}

		}.start();

		// Listeners run on this thread while the write may still be in progress; dbUpdatePending
		// stays true until it ends.
		notifyUpdate(interestingEvents);
	}

	
	/**
	 * Sends a local broadcast with action action.startSync, whose interestingEvents extra lists
	 * each event's int value in order. Background threads call this as well as the caller's
	 * thread.
	 */
	protected void broadcastSyncReady(List<ScoreKeepingEvents> events) {
		Intent i = new Intent("action.startSync");
		ArrayList<Integer> interestingEventInts = new ArrayList<Integer>(events.size());
		for (ScoreKeepingEvents event : events) {
			interestingEventInts.add(event.getInt());
		}
		
		i.putIntegerArrayListExtra("interestingEvents", interestingEventInts);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
	}
	
	/**
	 * Rewinds the match to the last played ball, trying the first lookup flag and then the other;
	 * with no ball at all it returns without changes. It then loads that ball's players, over and
	 * counters, saves them and has onEdittedBall reload the match and notify.
	 */
	public synchronized void undo() {
		Log.d(TAG, "Scorekeeper: undo");
		Ball ball = mDataSource.getLastLastPlayedBallInMatch(mCurrentMatch.getMatchType(), mCurrentMatch.getId(), false);
		if (ball == null) {
			ball = mDataSource.getLastLastPlayedBallInMatch(mCurrentMatch.getMatchType(), mCurrentMatch.getId(), true);
			if (ball == null) {
				return;
			}
		}

		int currentInnings = mCurrentMatch.getCurrentInnings();
		// resetMatchToBall changes mCurrentMatch, so the innings read before it reveals a crossed
		// innings boundary.
		mDataSource.resetMatchToBall(mCurrentMatch, ball.BALLS_INNINGS, ball, true);

		if (currentInnings != mCurrentMatch.getCurrentInnings()) {
			//innings boundary crossed
			Log.d(TAG, "Scorekeeper: undo: crossed an innings boundary");
		} else {
			// Inside one innings, a different over id while balls are in the current over tells
			// the listener that undo moved into an earlier over.
			if (overBallCount != 0 && mCurOverId != ball.BALLS_OVER_ID) {
				//over boundary crossed
				Log.d(TAG, "Scorekeeper: crosed over boundary");
				if (mListener != null) {
					mListener.onUndoCrossOverBoundary();
				}
			}
		}

		int noPenaltyRuns = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		int widePenaltyRuns = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);

		// Parity is taken from the ball currently held in mElements and battingTeamScore; with an
		// empty ball both are zero and there is no swap.
		int pureRuns;
		if (mElements.contains(NOBALL)) {
			pureRuns = battingTeamScore - noPenaltyRuns;
		} else if (mElements.contains(WIDEBALL)) {
			pureRuns = battingTeamScore - widePenaltyRuns;
		} else {
			pureRuns = battingTeamScore;
		}
		boolean swap = pureRuns % 2 == 1;

		// the batsman dismissed on that ball is left empty
		batsman1 = (ball.BALLS_WICKET_OF == ball.BALLS_STRIKER_ID) ? null
				: mDataSource.getPlayerWithId(ball.BALLS_STRIKER_ID);
		batsman2 = (ball.BALLS_WICKET_OF == ball.BALLS_RUNNER_ID) ? null
				: mDataSource.getPlayerWithId(ball.BALLS_RUNNER_ID);

		if (swap) {
			striker = batsman2;
			runner = batsman1;
		} else {
			striker = batsman1;
			runner = batsman2;

		}

		// Counters come from the rewound Match for its current innings, and the over runs from the
		// stored over.
		bowler = mDataSource.getPlayerWithId(ball.BALLS_BOWLERID);

		int inn = mCurrentMatch.getCurrentInnings();
		overCount = mCurrentMatch.getCompleteOvers(inn);
		overBallCount = mCurrentMatch.getCompleteBallsInLastOver(inn);
		wicketCount = mCurrentMatch.getWickets(inn);
		runsInOver = mDataSource.getOver(mCurrentMatch.getMatchType(), ball.BALLS_OVER_ID).getRuns();
		mCurOverId = ball.BALLS_OVER_ID;

		// Saved before onEdittedBall, which restores from these prefs.
		saveStateToPrefs();

		onEdittedBall();
	}

	/**
	 * Saves prefs straight after recording the dismissal.
	 */
	public void setOutBatsman(Player player, OutHow howOut, Player supporter, Player supporter2) {
		setOutBatsman(player, howOut, supporter, supporter2, true);
	}

	/**
	 * Checks a dismissal against the ball's tokens and, if accepted, records it and pushes WICKET.
	 * Retirements skip every check and are summarized at once by their own methods. Each rejection
	 * is reported through the error listener, and most also ask it to uncheck the out control.
	 */
	public void setOutBatsman(Player player, OutHow howOut, Player supporter, Player supporter2, boolean saveNow) {
		if (howOut == OutHow.RETIRED_HURT) {
			retireBatsmanHurt(player);
			return;
		} else if (howOut == OutHow.RETIRED_OUT) {
			retireBatsmanOut(player);
			return;
		}
		if (mElements.contains(WICKET)) {
			if (mListener != null) {
				mListener.onError(R.string.BallbyBall_dialogMessage_AlreadyHaveAnOut);
				mListener.uncheckOut();
			}
			return;
		}

		// A dismissal not credited to the bowling team must be the only input on the ball.
		if (!howOut.isBowlingTeamWicket() && !isEmpty()) {
			if (mListener != null) {
				mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_formatted_NoOtherInputPossibleInBatsmanSelfWicket,
						howOut.getDisplayName());
			}
			return;
		}

		// Only a run out may carry runs. ZERO is not in runElements, so a dot ball is allowed.
		if (howOut != OutHow.RUNOUT) {
			//check for run
			for (String element : runElements) {
				if (mElements.contains(element)) {
					if (mListener != null) {
						mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_CannotHaveRunsInCatchBowledLbwStumped,
								howOut.getDisplayName());
						mListener.uncheckOut();
					}
					return;
				}
			}
		}

		if (mElements.contains(WIDEBALL)) {
			if (howOut != OutHow.STUMPED && howOut != OutHow.RUNOUT) {
				// on a wide, the wicket can only be stumped or a runout
				if (mListener != null) {
					mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_formatted_Wide_cannot_be_wicket_unless_StumpedRunout,
							howOut.getDisplayName());
					mListener.uncheckOut();
				}
				return;
			}
		}

		if (mElements.contains(SIX)) {
			if (mListener != null) {
				mListener.onError(R.string.BallbyBall_dialogMessage_Wicket_cannot_have_sixer);
				mListener.uncheckOut();
			}
			return;
		}

		if (mElements.contains(LEGBYE) || mElements.contains(BYE)) {
			if (howOut != OutHow.RUNOUT) {
				if (mListener != null) {
					mListener.onErrorFormatted(R.string.BallbyBall_dialogMessage_Formatted_ByeOrLegbye_and_wicket_possible_only_for_runout,
							howOut.getDisplayName());
					mListener.uncheckOut();
				}
				return;
			}
		}

		if (mElements.contains(NOBALL)) {
			if (howOut != OutHow.RUNOUT) {
				if (mListener != null) {
					mListener.onErrorFormatted(R.string.ballbyball_dialogmessage_formatted_Noball_and_wicket_possible_only_for_runout,
							howOut.getDisplayName());
					mListener.uncheckOut();
				}
				return;
			}
		}

		// a plain wide does not count as a ball faced
		if (mElements.contains(WIDEBALL) && !mElements.contains(NOBALL)) {
			//nothing to do
		} else {
			isValidBallForStriker = true;
		}

		// A time out counts as a delivery for neither the striker nor the bowler.
		if (howOut == OutHow.TIME_OUT) {
			isValidBallForBowler = false;
			isValidBallForStriker = false;
		}

		outBatsman = player;
		outHow = howOut;
		outSupporter = supporter;
		outSupporter2 = supporter2;

		// push then sees WICKET with outHow already set, which its own wicket checks rely on.
		push(WICKET);
		if (saveNow) {
			saveStateToPrefs();
		}
		Log.d(TAG, "ScoreKeeper: outBatsman: " + outBatsman + " outHow: " + outHow + " outSupporter: " + outSupporter + " outSupporter2: " + outSupporter2);
	}

	/**
	 * Records a retirement as a ball of its own: the current tokens are discarded, the ball counts
	 * for neither player, and summarize runs straight away. player must be batsman1 or batsman2 by
	 * identity, since outBatsman is dereferenced in the log line.
	 */
	public void retireBatsmanHurt(Player player) {
		clear();
		ballTextBuilder.delete(0, ballTextBuilder.length());

		isValidBallForStriker = false;
		isValidBallForBowler = false;

		if (batsman1 == player) {
			outBatsman = batsman1;
		} else if (batsman2 == player) {
			outBatsman = batsman2;
		}

		outHow = OutHow.RETIRED_HURT;
		push(WICKET);
		saveStateToPrefs();

		Log.d(TAG, "ScoreKeeper: retireBatsmanHurt: retiring: " + outBatsman.getPlayerName());
		summarize();
	}
	
	/**
	 * Same as retireBatsmanHurt but with RETIRED_OUT, which summarize treats as leaving the
	 * batting order without adding a wicket. If player matches neither batsman, no dismissal is
	 * applied.
	 */
	public void retireBatsmanOut(Player player) {
		clear();
		ballTextBuilder.delete(0, ballTextBuilder.length());

		isValidBallForStriker = false;
		isValidBallForBowler = false;

		if (batsman1 == player) {
			outBatsman = batsman1;
		} else if (batsman2 == player) {
			outBatsman = batsman2;
		}

		outHow = OutHow.RETIRED_OUT;
		push(WICKET);
		saveStateToPrefs();

		Log.d(TAG, "ScoreKeeper: retireBatsmanOut: retiring: " + outBatsman);
		summarize();
	}

	/**
	 * Records penalty runs as a ball of their own. There are no tokens and the ball is legal for
	 * no one; the runs go only to the batting total, and strike is kept. With 0 runs summarize
	 * returns without applying anything.
	 */
	public void givePenalty(int runsExtra) {
		clear();
		Log.d(TAG, "Scorekeeper: givePenalty(" + runsExtra + ")");

		isValidBallForStriker = false;
		isValidBallForBowler = false;
		battingTeamScore = runsExtra;
		penalty = runsExtra;
		ballTextBuilder.delete(0, ballTextBuilder.length());

		summarize();
	}

	/**
	 * Reloads the match from the data source into the shared Match object, then restores players
	 * and counters from prefs with EVENT_EDITTED ahead of the restoration event. The same event
	 * list is broadcast a second time here.
	 */
	public void onEdittedBall() {
		openDataSource();
		
		Match newMatch = mCurrentMatch.getMatchType() == 0 ? mDataSource.getMatchWithId(mCurrentMatch.getId()) : mDataSource.getTestMatchWithId(mCurrentMatch.getId());
		mCurrentMatch.updateFrom(newMatch);

		List<ScoreKeepingEvents> interestingEvents = new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_EDITTED));
		restoreStateFromPrefs(mContext.getSharedPreferences(Utils.getPreferenceFileName(mCurrentMatch), 0), interestingEvents);
		broadcastSyncReady(interestingEvents);
	}

	// Creates a list of players remaining to bat
	public void reconfigureRemainingPlayers() {
		remainingBatsmenList = new ArrayList<Player>(mCurrentMatch.getBattingTeam().getPlayersList());
		// List.remove matches by equals, so data-source players must equal the team's players to
		// be removed.
		List<Player> outBatsmen = mDataSource.getOutBatsmenForMatch(mCurrentMatch);

		for (Player out : outBatsmen) {
			remainingBatsmenList.remove(out);
		}
	}

	/**
	 * Loads the counters for the innings the status points at: a *_COMPLETE status reads the
	 * innings just finished and UNPLAYED reads innings 1. For type 0, any status past innings 1
	 * complete reads innings 2.
	 */
	protected void initOversBallsWicketsCount() {
		MatchStatus status = mCurrentMatch.getMatchStatus();
		if (mCurrentMatch.getMatchType() == 0) {
			if (status == MatchStatus.MATCHSTATUS_UNPLAYED || status == MatchStatus.MATCHSTATUS_INNINGS_1
					|| status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
				wicketCount = mCurrentMatch.getFirstInningsWickets();
				overCount = mCurrentMatch.getFirstInningsCompleteOvers();
				overBallCount = mCurrentMatch.getFirstInningsCompleteBalls();
			} else {
				wicketCount = mCurrentMatch.getSecondInningsWickets();
				overCount = mCurrentMatch.getSecondInningsCompleteOvers();
				overBallCount = mCurrentMatch.getSecondInningsCompleteBalls();
			}			
		} else {
			if (status == MatchStatus.MATCHSTATUS_UNPLAYED || status == MatchStatus.MATCHSTATUS_INNINGS_1
					|| status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
				wicketCount = mCurrentMatch.getFirstInningsWickets();
				overCount = mCurrentMatch.getFirstInningsCompleteOvers();
				overBallCount = mCurrentMatch.getFirstInningsCompleteBalls();
			} else if (status == MatchStatus.MATCHSTATUS_INNINGS_2 || status == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE) {
				wicketCount = mCurrentMatch.getSecondInningsWickets();
				overCount = mCurrentMatch.getSecondInningsCompleteOvers();
				overBallCount = mCurrentMatch.getSecondInningsCompleteBalls();
			} else if (status == MatchStatus.MATCHSTATUS_INNINGS_3 || status == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE) {
				wicketCount = ((TestMatch)mCurrentMatch).getThirdInningsWickets();
				overCount = ((TestMatch)mCurrentMatch).getThirdInningsCompleteOvers();
				overBallCount = ((TestMatch)mCurrentMatch).getThirdInningsCompleteBalls();
			} else {
				wicketCount = ((TestMatch)mCurrentMatch).getFourthInningsWickets();
				overCount = ((TestMatch)mCurrentMatch).getFourthInningsCompleteOvers();
				overBallCount = ((TestMatch)mCurrentMatch).getFourthInningsCompleteBalls();
			}
		}
	}
	
	/**
	 * Creates the over for the next over number, complete overs + 1, with the current bowler and
	 * makes it current. usePrevOver passes the present over id, and -1 is passed otherwise.
	 * Example: after 3 complete overs it creates over 4.
	 */
	protected void persistNewOverInfo(boolean usePrevOver) {
		mCurOverId = mDataSource.persistNewOver(mCurrentMatch.getMatchType(), usePrevOver ? mCurOverId : -1, mCurrentMatch.getId(), mCurrentMatch.getCurrentInnings(),
				mCurrentMatch.getBowlingTeam().getId(), bowler.getId(),
				mCurrentMatch.getCompleteOvers(mCurrentMatch.getCurrentInnings()) + 1, mCurrentMatch.getRules());
	}

	/**
	 * Listeners are called with isSummarized set, so getters used inside updateScore return the
	 * ball's values. Once restoration is complete, the ball and any pending dismissal are cleared
	 * afterwards. It is synchronized on the scorekeeper, like push, pop, summarize and undo.
	 */
	protected synchronized void notifyUpdate(List<ScoreKeepingEvents> interestingEvents) {
		Log.d(TAG, "Scorekeeper: notifying: events: " + interestingEvents);

		isSummarized = true;
		for (UpdateListener listener : mUpdateListeners) {
			listener.updateScore(interestingEvents);
		}
		isSummarized = false;
		if (restorationComplete) {
			clear();
		}
	}

	/**
	 * Removes all items from the scorekeeper, resets penalty
	 * 
	 */
	public void clear() {
		mElements.clear();
		strikerScore = 0;
		strikerSix = false;
		strikerFour = false;
		hasAnyFour = false;
		hasAnySix = false;
		isValidBallForStriker = false;
		// A ball starts as legal for the bowler until an extra, penalty or retirement says
		// otherwise.
		isValidBallForBowler = true;
		isOverComplete = false;
		
		bowlerExtraRuns = 0;
		totalRuns = 0;
		extraWides = 0;
		battingTeamScore = 0;
		penalty = 0;
		ballTextBuilder.delete(0, ballTextBuilder.length());
		
		// The dismissal fields are cleared too, which is why restoreStateFromPrefs keeps
		// restorationComplete false while it notifies.
		outBatsman = null;
		outSupporter = null;
		outSupporter2 = null;
		outHow = null;
	}

	public boolean isEmpty() {
		return mElements.isEmpty();
	}

	/**
	 * The getters below report the ball only while isSummarized is set. Otherwise they return
	 * zero, false, null or NOT_OUT, and isValidBallForBowler returns true.
	 */
	public int getBatsmanRuns() {
		if(isSummarized) {
			return strikerScore;
		}
		return 0;
	}
	
	public boolean hasStrikerHitFour() {
		if(isSummarized) {
			return strikerFour;
			
		}
		return false;
	}
	
	public boolean hasStrikerHitSix() {
		if(isSummarized) {
			return strikerSix;
		}
		return false;
	}
	
	public boolean isValidBallForBatsman() {
		if(isSummarized) {
			return isValidBallForStriker;
		}
		return false;
		
	}
	
	/**
	 * An empty summarized ball, such as a penalty, never counts for the bowler.
	 */
	public boolean isValidBallForBowler() {
		if(isSummarized) {
			if (mElements.isEmpty()) {
				return false;
			}
			return isValidBallForBowler;
		}
		return true;
	}
	
	public boolean isOverComplete() {
		if(isSummarized) {
			return isOverComplete;
		}
		return false;
	}
	
	/**
	 * Returns bowlerExtraRuns, the extras charged to the bowler; the ball total comes from
	 * getTotalRunsInBall.
	 */
	public int getTotalRuns() {
		if(isSummarized) {
			return bowlerExtraRuns;
		}
		return 0;
	}
	
	public int getPenalty() {
		if(isSummarized) {
			return penalty;
		}
		return 0;
	}
	
	public int getTotalRunsInBall() {
		if(isSummarized) {
			return battingTeamScore;
		}
		
		return 0;
	}
	
	/**
	 * Example: a bye or leg bye costs the bowler 0 and a no-ball with a bye costs 1. A no-ball hit
	 * for 4 with penalty 1 costs totalRuns = 5, and a plain 3 costs the striker's 3.
	 */
	public int getRunsFromBowlerInBall() {
		if(isSummarized) {
			BallType type = getBallType();
			if (type == BallType.BALLTYPE_BYE || type == BallType.BALLTYPE_LEGBYE) {
				return 0;
			} else if (type == BallType.BALLTYPE_NOBALL_BYE || type == BallType.BALLTYPE_NOBALL_LEGBYE) {
				return 1;
			}
			
			if(totalRuns >0) {
				return totalRuns;
			} else {
				return strikerScore;
			}
		}
		
		return 0;
	}
	
	public int getRunsInOver() {
		if(isSummarized) {
			return runsInOver;
		}
		
		return 0;
	}
	
	public boolean hasAnyFour() {
		if(isSummarized) {
			return hasAnyFour;
		}
		return false;
	}
	
	public boolean hasAnySix() {
		if(isSummarized) {
			return hasAnySix;
		}
		return false;
	}
	
	public Player getOutBatsman() {
		if(isSummarized) {
			return outBatsman;
		}
		return null;
	}
	
	/**
	 * Returns NOT_OUT when no batsman is out, even if outHow is set.
	 */
	public OutHow getOutHow() {
		if(isSummarized) {
			if(outBatsman != null) {
				return outHow;
			}
			return OutHow.NOT_OUT;
		}
		return OutHow.NOT_OUT;
	}
	
	public Player getOutSupporter() {
		if(isSummarized) {
			if(outBatsman != null) {
				return outSupporter;
			}
			return null;
		}
		return null;
	}
	
	public Player getOutSupporter2() {
		if(isSummarized) {
			if(outBatsman != null) {
				return outSupporter2;
			}
			return null;
		}
		return null;
	}
	

	public boolean hasWicket() {
		if(isSummarized) {
			return outBatsman != null;
		}
		return false;
	}
	
	/**
	 * Unlike hasWicket, ignores isSummarized, so it works while the ball is still being entered.
	 */
	public boolean hasWicketRaw() {
		
		return outBatsman != null;
	}

	/**
	 * Drops the dismissal and the WICKET token but keeps the other tokens and tallies.
	 */
	public void clearOut() {
		outBatsman = null;
		outSupporter = null;
		outSupporter2 = null;
		outHow = null;
		mElements.remove(WICKET);
	}
	
	/**
	 * Classifies by precedence: a no-ball with a bye or leg bye first, then bye, leg bye, no-ball,
	 * wide, else valid; an empty ball is INVALID. Example: a wide with a no-ball is classed as
	 * NOBALL.
	 */
	public BallType getBallType() {

		if (mElements.isEmpty()) {
			return BallType.BALLTYPE_INVALID;
		}

		if (mElements.contains(NOBALL) && mElements.contains(BYE)) {
			return BallType.BALLTYPE_NOBALL_BYE;
		} else if (mElements.contains(NOBALL) && mElements.contains(LEGBYE)) {
			return BallType.BALLTYPE_NOBALL_LEGBYE;
		} else if (mElements.contains(BYE)) {
			return BallType.BALLTYPE_BYE;
		} else if (mElements.contains(LEGBYE)) {
			return BallType.BALLTYPE_LEGBYE;
		} else if (mElements.contains(NOBALL)) {
			return BallType.BALLTYPE_NOBALL;
		} else if (mElements.contains(WIDEBALL)) {
			return BallType.BALLTYPE_WIDE;
		} else {
			return BallType.BALLTYPE_VALID;
		}
	}
	
	public int getBallTypeForDB() {
		return BallType.getInt(getBallType());
	}

	/**
	 * Builds the short label: (.) for a lone dot, the total for a valid ball, or the type's format
	 * filled with runs net of penalty, then W for a wicket. Retirements replace the whole text
	 * with RH or RO. The total and wicket come from the summarized getters, so outside a
	 * notification the total reads 0 and W is not shown.
	 */
	public String getBallText() {
		if (isEmpty()) {
			return "";
		}

		if (mElements.size() == 1 && mElements.contains(ZERO)) {
			return "(.)";
		}

		StringBuilder builder = new StringBuilder();

		builder.append("(");
		BallType type = getBallType();

		if (type.equals(BallType.BALLTYPE_VALID)) {
			builder.append(getTotalRunsInBall());
		} else {
			int no_penalty = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
			int wide_penalty = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
			int ballText;

			if (type == BallType.BALLTYPE_NOBALL || type == BallType.BALLTYPE_NOBALL_BYE || type == BallType.BALLTYPE_NOBALL_LEGBYE) {
				ballText = getTotalRunsInBall() - no_penalty;
			} else if (type == BallType.BALLTYPE_WIDE) {
				// Example with wide penalty 2: a wide plus 1 run totals 3 and shows 3 - 1 = 2.
				ballText = getTotalRunsInBall() - (wide_penalty - 1);
			} else {
				ballText = getTotalRunsInBall();
			}
			builder.append(String.format(type.getShortString(), ballText));
		}

		
		if (hasWicket()) {
			if (getOutHow() == OutHow.RETIRED_HURT) {
				return "RH";
			}
            else if (getOutHow() == OutHow.RETIRED_OUT) {
                return "RO";
            }
			else {
				builder.append(" " + WICKET);
			}
		}

		builder.append(")");
		return builder.toString();
	}

	

	public long getCurrentOverId() {
		return mCurOverId;
	}

	/**
	 * All out is reached when wickets, stored retired-outs and the given count reach one less than
	 * the smaller of the batting team's size and the batsmen rule (default 11). Example: 11
	 * players and the rule at 11 give 10.
	 */
	public boolean isAllOut(int retiredOutBatsmenCount) {
		
		int maxOuts = Math.min(
				mCurrentMatch.getBattingTeam(mCurrentMatch.getCurrentInnings()).getPlayersList().size()-1,
				mCurrentMatch.getRules().get(MatchRule.MATCHRULE_NUM_BATSMEN.toInt(), 11) - 1);
		
		int retiredOutCount = mDataSource.getOutCount(mCurrentMatch.getMatchType(), mCurrentMatch.getId(), mCurrentMatch.getCurrentInnings(), OutHow.RETIRED_OUT);
		if (wicketCount + retiredOutCount + retiredOutBatsmenCount >= maxOuts) {
			return true;
		}
		return false;
	}
	
	
	
	public void setErrorListener(ErrorListener listener) {
		mListener = listener;
	}

	/**
	 * Receives validation errors as string resource ids, with the dismissal's display name for the
	 * formatted ones. uncheckOut resets the out selection, and onUndoCrossOverBoundary reports
	 * that undo moved into an earlier over.
	 */
	public interface ErrorListener {
		public void onError(int rID);

		public void onErrorFormatted(int rID, String extra1);

		public void uncheckOut();

		public void onUndoCrossOverBoundary();
	}

	/**
	 * Called by notifyUpdate on the thread of the scorekeeper method that raised the events; the
	 * ball getters are valid only during this call.
	 */
	public interface UpdateListener {
		public void updateScore(List<ScoreKeepingEvents> interestingEvents);
	}

	public void registerUpdateListener(UpdateListener listener) {
		if (!mUpdateListeners.contains(listener)) {
			mUpdateListeners.add(listener);
		}
	}

	public void unregisterUpdateListener(UpdateListener listener) {
		mUpdateListeners.remove(listener);
	}

	/**
	 * Creates the data source once and opens it on every call.
	 */
	public void openDataSource() {
		if (mDataSource == null) {
			mDataSource = new RenrotoDataSource(mContext);
		}
		mDataSource.open();
	}

	/**
	 * After this, methods that use mDataSource need openDataSource first.
	 */
	public void closeDataSource() {
		if (mDataSource != null) {
			mDataSource.close();
		}
		mDataSource = null;
	}

	/**
	 * Writes the ball tallies and player references to the debug log.
	 */
	public void dumpState() {
		Log.d(TAG, "Score State: ");
		Log.d(TAG, "----battingTeamScore: " + battingTeamScore);
		Log.d(TAG, "----strikerScore: " + strikerScore);
		Log.d(TAG, "----bowlerExtraRuns: " + bowlerExtraRuns);
		Log.d(TAG, "----totalRuns: " + totalRuns);
		Log.d(TAG, "----extraWides: " + extraWides);
		Log.d(TAG, "----mElements: " + mElements);

		Log.d(TAG, "Players State:");
		Log.d(TAG, "----bowler: " + bowler);
		Log.d(TAG, "----batsman1: " + batsman1);
		Log.d(TAG, "----batsman2: " + batsman2);
		Log.d(TAG, "----striker: " + striker);
		Log.d(TAG, "----runner: " + runner);
		Log.d(TAG, "----prevStriker: " + prevStriker);

		Log.d(TAG, "----outBatsman: " + outBatsman);
		Log.d(TAG, "----outHow: " + outHow);
		Log.d(TAG, "----outSupporter: " + outSupporter);
		Log.d(TAG, "----outSupporter2: " + outSupporter2);
	}

	/**
	 * Joins the tokens with +, for example no+4.
	 */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < mElements.size(); i++) {
			if (i != 0) {
				b.append("+");
			}
			b.append(mElements.get(i));
		}

		return b.toString();
	}

	/**
	 * The start value is reset to -1 by summarize's thread after each persisted ball; the end
	 * value is only copied into copies of this scorekeeper.
	 */
	public long getVideoPunchingStartTimeStamp() {
		return videoPunchingStartTimeStamp;
	}

	public void setVideoPunchingStartTimeStamp(long videoPunchingStartTimeStamp) {
		this.videoPunchingStartTimeStamp = videoPunchingStartTimeStamp;
	}

	public long getVideoPunchingEndTimeStamp() {
		return videoPunchingEndTimeStamp;
	}

	public void setVideoPunchingEndTimeStamp(long videoPunchingEndTimeStamp) {
		this.videoPunchingEndTimeStamp = videoPunchingEndTimeStamp;
	}

	public int getVideoPunchingReview() {
		return videoPunchingReview;
	}

	public void setVideoPunchingReview(int videoPunchingReview) {
		this.videoPunchingReview = videoPunchingReview;
	}
}
