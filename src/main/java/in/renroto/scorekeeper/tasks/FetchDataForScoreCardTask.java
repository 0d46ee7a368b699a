/*
 * Loads the batting and bowling lists of each innings of a match on a worker thread, then builds a
 * scorecard from rows of text views inside a given view group on the UI thread. A finished match
 * reads its lists from a stored summary, while any other match queries them innings by innings,
 * and innings 3 and 4 are loaded only when the match type is 1. doInBackground fills the list
 * fields and publishes one progress value. onProgressUpdate then reads those fields in
 * setScoresOnView and tells the listener it is done. The listener also hears a start callback in
 * onPreExecute, before any loading begins.
 */
package in.renroto.scorekeeper.tasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The progress type is Integer so that onProgressUpdate, which runs on the UI thread, can build
 * the views. onPostExecute is not overridden, so nothing happens after the background work
 * returns.
 */
public class FetchDataForScoreCardTask extends AsyncTask<Void, Integer, Void> {
    private final static String TAG = "renroto";
    /**
     * The only value ever published; onProgressUpdate does nothing for any other first value.
     */
    private final static int PROGRESS_DONE = 1;

    private Match mCurrentMatch;
    private Context mContext;
    /**
     * Written on the worker thread in doInBackground and read on the UI thread in setScoresOnView.
     * Innings 3 and 4 stay null unless the match type is 1, and setScoresOnView skips any list
     * that is null.
     */
    private List<Player> innings1BatsmenList,innings2BatsmenList,innings3BatsmenList,innings4BatsmenList;
    private List<Player> innings1BowlersList,innings2BowlersList,
            innings3BowlersList,innings4BowlersList;
    
    /* Final variables for use in the Layout creation */
    private final static LinearLayout.LayoutParams batsmanNameAndOutHowParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
    /**
     * Width 0 with weights lets a row split its width by weight: a bowler row has weights
     * 2+1+1+1+1+1 = 7, so the name gets 2/7 of the width. A batsman row has name 2, how-out 2 and
     * four stats of 1, so the name gets 2/8. These static params are shared by every row of every
     * task.
     */
    private final static LinearLayout.LayoutParams bowlerNameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
    private final static LinearLayout.LayoutParams statParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    /**
     * Used only when adding bowling blocks to the scorecard view; batting blocks and spacers are
     * added with that view's default params.
     */
    private final static FrameLayout.LayoutParams tableParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    /**
     * Applied to each row added to a vertical LinearLayout; TableLayout.LayoutParams extends
     * LinearLayout.LayoutParams, so the parent accepts it.
     */
    private final static TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    
    private FetchDataForScoreCardListener mListener;
    /**
     * Views are only appended here, never removed, so running the task twice against the same
     * container shows the scorecard twice.
     */
    private ViewGroup mScorecardView;
    
    /**
     * Only stores references; nothing is read from the data source until the task is executed.
     */
    public FetchDataForScoreCardTask(Context context, Match match, FetchDataForScoreCardListener listener, ViewGroup scorecardView) {
        mContext = context;
        mCurrentMatch = match;
        mListener = listener;
        mScorecardView = scorecardView;
    }
    
    @Override
    protected void onPreExecute() {
        // The listener is optional; with null the task still builds the scorecard.
        if (mListener != null) {
            mListener.onStartGenerateScorecard();
        }
        super.onPreExecute();
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        // Each run creates its own data source on the worker thread; setScoresOnView creates
        // another one on the UI thread.
        RenrotoDataSource ds = new RenrotoDataSource(mContext);

        // A finished match takes every list from one summary looked up by match type and id,
        // instead of one query per innings and role.
        if (mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
          Summary summary = ds.getMatchSummary(mCurrentMatch.getMatchType(), mCurrentMatch.getId());
          
          innings1BatsmenList = summary.getInnings1BatsmenList();
          innings1BowlersList = summary.getInnings1BowlersList();
          innings2BatsmenList = summary.getInnings2BatsmenList();
          innings2BowlersList = summary.getInnings2BowlersList();
          // Only match type 1 reads innings 3 and 4; for other types those fields keep whatever
          // they held before, which is null on a new task.
          if (mCurrentMatch.getMatchType() == 1) {
            innings3BatsmenList = summary.getInnings3BatsmenList();
            innings4BatsmenList = summary.getInnings4BatsmenList();
            
            innings3BowlersList = summary.getInnings3BowlersList();
            innings4BowlersList = summary.getInnings4BowlersList();
          }
        } else {
          // The second argument is the innings number, 1 to 4, for both batsmen and bowlers.
          innings1BatsmenList = ds.getBatsmenListForMatch(mCurrentMatch, 1);
          innings2BatsmenList = ds.getBatsmenListForMatch(mCurrentMatch, 2);
          
          innings1BowlersList = ds.getBowlersListForMatch(mCurrentMatch, 1);
          innings2BowlersList = ds.getBowlersListForMatch(mCurrentMatch, 2);
          
          if (mCurrentMatch.getMatchType() == 1) {
            innings3BatsmenList = ds.getBatsmenListForMatch(mCurrentMatch, 3);
            innings4BatsmenList = ds.getBatsmenListForMatch(mCurrentMatch, 4);
            
            innings3BowlersList = ds.getBowlersListForMatch(mCurrentMatch, 3);
            innings4BowlersList = ds.getBowlersListForMatch(mCurrentMatch, 4);
          }          
        }

        Log.d(TAG, "GenerateScoreCardTask innings1Batsmen=" + innings1BatsmenList);
        Log.d(TAG, "GenerateScoreCardTask innings1Bowlers=" + innings1BowlersList);
        Log.d(TAG, "GenerateScoreCardTask innings2Batsmen=" + innings2BatsmenList);
        Log.d(TAG, "GenerateScoreCardTask innings2Bowlers=" + innings2BowlersList);
        Log.d(TAG, "GenerateScoreCardTask innings3Batsmen=" + innings3BatsmenList);
        Log.d(TAG, "GenerateScoreCardTask innings3Bowlers=" + innings3BowlersList);
        Log.d(TAG, "GenerateScoreCardTask innings4Batsmen=" + innings4BatsmenList);
        Log.d(TAG, "GenerateScoreCardTask innings4Bowlers=" + innings4BowlersList);
        
        // Hands over to onProgressUpdate on the UI thread, where views may be touched; the lists
        // must be fully assigned before this call because setScoresOnView reads them there.
        publishProgress(PROGRESS_DONE);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Building the views and the done callback happen in that order, so the listener sees a
        // scorecard that is already filled in.
        if (values[0] == PROGRESS_DONE) {
            setScoresOnView();
            if (mListener != null) {
                mListener.onDoneGenerateScorecard();
            }
        }
    }

    /**
     * Adds blocks in a fixed order: innings 1 batting and bowling, a blank spacer, innings 2 if
     * the status has reached it, spacers and innings 3 and 4 for match type 1, a final spacer and
     * a footer line.
     */
    private void setScoresOnView() {
        // We need a dictionary because some of the players could have appeared in both the
        // innings and players in innings can be out to players in a different innings
        Map<Long,Player> players = new HashMap<Long, Player>(10);
        // A later put with the same id replaces the earlier entry, so the last list holding a
        // player wins. The order is batsmen 1, batsmen 2, bowlers 1, bowlers 2, then innings 3 and
        // 4, so a player who batted in innings 1 and bowled in innings 2 maps to the innings 2
        // bowling object. The initial capacity of 10 grows as needed.
        if (innings1BatsmenList != null) {
            for (Player player : innings1BatsmenList) {
                players.put(player.getId(), player);
            }
        }
        if (innings2BatsmenList != null) {
            for (Player player : innings2BatsmenList) {
                players.put(player.getId(), player);
            }
        }
        if (innings1BowlersList != null) {
            for (Player player : innings1BowlersList) {
                players.put(player.getId(), player);
            }
        }
        if (innings2BowlersList != null) {
            for (Player player : innings2BowlersList) {
                players.put(player.getId(), player);
            }            
        }
        // Innings 3 and 4 only feed the map for match type 1, the same condition under which they
        // were loaded.
        if (mCurrentMatch.getMatchType() == 1) {
            if (innings3BatsmenList != null) {
                for (Player player : innings3BatsmenList) {
                    players.put(player.getId(), player);
                }
            }
            if (innings4BatsmenList != null) {
                for (Player player : innings4BatsmenList) {
                    players.put(player.getId(), player);
                }            
            }
            if (innings3BowlersList != null) {
                for (Player player : innings3BowlersList) {
                    players.put(player.getId(), player);
                }            
            }
            if (innings4BowlersList != null) {
                for (Player player : innings4BowlersList) {
                    players.put(player.getId(), player);
                }            
            }
        }
        
        // Passed to addBatsmenRows so that a dismissal naming a player absent from the map can
        // still be resolved.
        RenrotoDataSource ds = new RenrotoDataSource(mContext);
        // Innings 1 is shown for every status as long as its list exists.
        if (innings1BatsmenList != null) {
            LinearLayout l = new LinearLayout(mContext);
            l.setOrientation(LinearLayout.VERTICAL);
            addBatsmenRows(1,l,innings1BatsmenList, players, ds);
            mScorecardView.addView(l);
        }
        
        if (innings1BowlersList != null) {
            LinearLayout l = new LinearLayout(mContext);
            l.setOrientation(LinearLayout.VERTICAL);
            addBowlersRows(l, innings1BowlersList);
            mScorecardView.addView(l, tableParam);
        }
        MatchStatus matchStatus = mCurrentMatch.getMatchStatus();
        // An empty text view acts as a vertical spacer between innings; -1 means no text
        // appearance is applied.
        TextView tv = createTextView("", -1, Gravity.LEFT);
        mScorecardView.addView(tv);

        // Innings 2 lists are loaded for every status but shown only once the status has reached
        // innings 2 or a later stage, including a finished match.
        if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || 
                matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE ||
                matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3 ||
                matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE ||
                matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4 ||
                matchStatus == MatchStatus.MATCHSTATUS_OVER) {
            if (innings2BatsmenList != null) {
                LinearLayout l = new LinearLayout(mContext);
                l.setOrientation(LinearLayout.VERTICAL);
                addBatsmenRows(2,l,innings2BatsmenList, players, ds);
                mScorecardView.addView(l);
            }

            if (innings2BowlersList != null) {
                LinearLayout l = new LinearLayout(mContext);
                l.setOrientation(LinearLayout.VERTICAL);
                addBowlersRows(l, innings2BowlersList);
                mScorecardView.addView(l, tableParam);
            }
        }
        // For match type 1 both spacers are added even when innings 3 or 4 has not been reached
        // yet.
        if (mCurrentMatch.getMatchType() == 1) {
            tv = createTextView("", -1, Gravity.LEFT);
            mScorecardView.addView(tv);
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3 || 
                    matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE ||
                    matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4 ||
                    matchStatus == MatchStatus.MATCHSTATUS_OVER) {
                if (innings3BatsmenList != null) {
                    LinearLayout l = new LinearLayout(mContext);
                    l.setOrientation(LinearLayout.VERTICAL);
                    addBatsmenRows(3,l,innings3BatsmenList, players, ds);
                    mScorecardView.addView(l);
                }

                if (innings3BowlersList != null) {
                    LinearLayout l = new LinearLayout(mContext);
                    l.setOrientation(LinearLayout.VERTICAL);
                    addBowlersRows(l, innings3BowlersList);
                    mScorecardView.addView(l, tableParam);
                }
            }
            
            tv = createTextView("", -1, Gravity.LEFT);
            mScorecardView.addView(tv);

            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4 || 
                    matchStatus == MatchStatus.MATCHSTATUS_OVER) {
                if (innings4BatsmenList != null) {
                    LinearLayout l = new LinearLayout(mContext);
                    l.setOrientation(LinearLayout.VERTICAL);
                    addBatsmenRows(4,l,innings4BatsmenList, players, ds);
                    mScorecardView.addView(l);
                }

                if (innings4BowlersList != null) {
                    LinearLayout l = new LinearLayout(mContext);
                    l.setOrientation(LinearLayout.VERTICAL);
                    addBowlersRows(l, innings4BowlersList);
                    mScorecardView.addView(l, tableParam);
                }
            }
        }
        
        tv = createTextView("", -1, Gravity.LEFT);
        mScorecardView.addView(tv);
        
        // The footer string resource is used as a format with two arguments: this literal and the
        // website URL resource.
        String renroto = "renroto";
        tv = createTextView(String.format(mContext.getString(R.string.score_card_image_bottom_lable), 
                renroto, mContext.getString(R.string.website_url)), -1, Gravity.CENTER);

        mScorecardView.addView(tv);
    }

    /**
     * The text size and black colour are set after the appearance, so they override any size or
     * colour the style gives. getDimension already returns pixels, hence COMPLEX_UNIT_PX rather
     * than a scaled unit.
     */
    private TextView createTextView(String text, int textAppearance, int gravity) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        if (textAppearance != -1) {
            tv.setTextAppearance(mContext, textAppearance);
        }
        tv.setGravity(gravity);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.facebook_share_score_card_layout_textSize));
        return tv;
    }
    
    /*
     * This call doesn't reuse textviews and hence could lead to performance issues
     */
    private void addBowlersRows(ViewGroup layout, List<Player> bowlersList) {
        // The header row is the only bowling row drawn with the background.
        setTextOnBowlerRowAndAdd(layout, "Bowling", "O", "M", "R", "W", "Eco", true);
        for (Player bowler : bowlersList) {
            // Overs show as whole overs, a dot, then ballsThrown modulo 6, so the part after the
            // dot is always 0 to 5. For example, oversThrown 3 and ballsThrown 22 give "3.4".
            // Economy goes through the shared decimal format from Utils.
            setTextOnBowlerRowAndAdd(layout, bowler.getPlayerName(),
                    bowler.getOversThrown() + "." + bowler.getBallsThrown()%6,
                    bowler.getMaidens() + "", 
                    bowler.getRunsGiven()+"", 
                    bowler.getWickets() + "",
                    Utils.getDecimalFormat().format(bowler.getEconomy()) + "",
                    false);
        }
    }
    
    /**
     * Builds one six-column row: the bold name with weight 2 and five right-aligned stats with
     * weight 1, then appends it to the given layout.
     */
    private void setTextOnBowlerRowAndAdd(ViewGroup layout, String name, String overs, 
            String maidens, String runs, String wickets, String economy, boolean background) {
        LinearLayout row = new LinearLayout(mContext);
        row.addView(createTextView(name,R.style.BoldText,Gravity.LEFT), bowlerNameParams);
        row.addView(createTextView(overs,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(maidens,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(runs,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(wickets,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(economy,-1,Gravity.RIGHT), statParam);
        
        // Only the header row passes true, which marks it with the drawable background.
        if (background) {
            row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_darkgreen));
        }
        layout.addView(row, rowParams);
    }

    /**
     * Writes a header naming the batting team of the given innings, one row per batsman, then rows
     * for extras, a dash separator and the total. The players map is changed here: any player
     * fetched from the data source is added, so later innings reuse it without another query.
     */
    private void addBatsmenRows(int innings, ViewGroup vg, List<Player> batsmenList, 
            Map<Long,Player> players, RenrotoDataSource ds) {
        setTextOnBatsmanRowAndAdd(vg,  mCurrentMatch.getBattingTeamName(innings)
                + " innings", "", "R", "B", "4s","6s", true);
        
        for (Player p: batsmenList) {
            // Stays "not out" when getIsOut is false, and the dismissal lookups below are skipped
            // entirely.
            String howOut = "not out";
            if (p.getIsOut()) {
                // The bowler is resolved from the map first and loaded from the data source only
                // when it is absent there.
                long playerId = p.getOutBowlerId();
                Player outBowler = players.get(playerId);
                if (outBowler == null) {
                    // If we are here, we did not have this bowler as a batter/bowler in any innings
                    // Maybe he was a fielding-only sub.
                    outBowler = ds.getPlayerWithId(playerId);
                    // till the end of it, its valid to put the bowler in the dictionary.
                    players.put(playerId, outBowler);
                }
                
                Player outSupporter = null;
                playerId = p.getOutSupporterId();
                // An id of -1 means there is no supporter, so outSupporter stays null when passed
                // to getOutHowSummary.
                if (playerId != -1) {
                    outSupporter = players.get(playerId);
                    if (outSupporter == null) {
                        // If we are here, we did not have this fielded as a batter/bowler in any innings
                        // Maybe he was a fielding-only sub.
                        outSupporter = ds.getPlayerWithId(playerId);
                        // till the end of it, its valid to put the fielder in the dictionary.
                        players.put(playerId, outSupporter);
                    }
                }
                
                Player outSupporter2 = null;
                playerId = p.getOutSupporter2Id();
                if (playerId != -1) {
                    outSupporter2 = players.get(playerId);
                    // Same fallback as for the first supporter: load by id and cache it in the map
                    // for the rest of the scorecard.
                    if (outSupporter2 == null) {
                        outSupporter2 = ds.getPlayerWithId(playerId);
                        players.put(playerId, outSupporter2);
                    }
                }

                // The dismissal text is built from the batsman and up to three resolved players,
                // where either supporter may be null.
                howOut = Utils.getOutHowSummary(p, outBowler, outSupporter, outSupporter2);
            }
            setTextOnBatsmanRowAndAdd(vg,p.getPlayerName(), howOut, 
                    p.getRunsTaken() + "", p.getNoOfballsFaced() + "",
                    p.getFours() + "",p.getSixs() + "", false);
        }
        // In these summary rows the how-out column carries the label and the runs column the
        // number; the other columns are left empty.
        setTextOnBatsmanRowAndAdd(vg, "", "Extras", mCurrentMatch.getExtras(innings)+"", "", "", "", false);
        setTextOnBatsmanRowAndAdd(vg,"", "", "---", "", "","", false);
        setTextOnBatsmanRowAndAdd(vg,"","Total", mCurrentMatch.getScore(innings)+"", "", "", "", false);
    }
    
    /**
     * Builds one batting row with two weight-2 text columns, name and how-out, followed by four
     * weight-1 right-aligned stats.
     */
    private void setTextOnBatsmanRowAndAdd(ViewGroup layout, String name, String howOut, 
            String runs, String balls, String fours, String sixes, boolean background) {
        LinearLayout row = new LinearLayout(mContext);
        row.addView(createTextView(name,R.style.BoldText,Gravity.LEFT), batsmanNameAndOutHowParams);
        row.addView(createTextView(howOut,-1,Gravity.LEFT), batsmanNameAndOutHowParams);
        row.addView(createTextView(runs,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(balls,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(fours,-1,Gravity.RIGHT), statParam);
        row.addView(createTextView(sixes,-1,Gravity.RIGHT), statParam);
        
        if (background) {
            row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_darkgreen));
        }
        layout.addView(row, rowParams);
    }

    /**
     * Callbacks run on the UI thread: start from onPreExecute before loading, done from
     * onProgressUpdate after every view has been added.
     */
    public interface FetchDataForScoreCardListener {

        public void onStartGenerateScorecard();

        public void onDoneGenerateScorecard();

        public void onFailedGenerateScorecard();
        
    }
}
