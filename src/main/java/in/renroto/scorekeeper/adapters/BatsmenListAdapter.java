/*
 * Backs a batting scorecard list: it holds Player objects, draws the first entry as a column title
 * row and each later entry as a batsman's runs, balls, dots, boundaries, strike rate and
 * dismissal. Callers change the players in place through updateStrikerScore, updateBatsmanOut,
 * addBatsman and removePlayer, and these call notifyDataSetChanged so the list redraws. strikerId
 * decides both who gets the strike star and who is credited with runs. bowlingTeamPlayerMap caches
 * bowling-side players, filled by updateBatsmanOut or by data source lookups in getView, so a
 * dismissal summary can name the bowler and fielders.
 */
package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatsmenListAdapter extends BaseAdapter{
    private Context context;
    int curBatsmanColor;
    int outBatsmanColor;
    /**
     * -1 until set; compared against Player ids both to place the star in getView and to pick the
     * player credited in updateStrikerScore.
     */
    private long strikerId=-1;
    private List<Player> batsmenList;

    private LayoutInflater mInflator;
    private RenrotoDataSource mDataSource;
    /**
     * Keyed by player id; 10 is only the initial capacity. Entries are added by updateBatsmanOut
     * and by cache misses in getView, and nothing here removes them.
     */
    private Map<Long, Player> bowlingTeamPlayerMap;

    public BatsmenListAdapter(Context context, List<Player> batsmenList, long strikerId) {
        super();
        this.context = context;
        this.batsmenList = batsmenList;
        this.strikerId = strikerId;
        curBatsmanColor = this.context.getResources().getColor(R.color.batsmenlistadapter_currentbatsmen_color);
        outBatsmanColor = this.context.getResources().getColor(R.color.batsmenlistadapter_outbatsmen_color);
        mInflator = ((Activity)this.context).getLayoutInflater();
        bowlingTeamPlayerMap = new HashMap<Long, Player>(10);
        // getView queries this only for dismissal players not already found in
        // bowlingTeamPlayerMap.
        mDataSource = new RenrotoDataSource(context);
    }

    /**
     * Replaces the list reference, so later in-place updates apply to the new list object the
     * caller passed.
     */
    public void setBatsmenList(List<Player> batsmenList, long strikerId) {
        this.batsmenList = batsmenList;
        this.strikerId = strikerId;
        notifyDataSetChanged();
    }

    public void setStriker(long newStrikerId) {
        strikerId = newStrikerId;

        notifyDataSetChanged();
    }

    /**
     * Credits one delivery to the player whose id equals strikerId; if none matches, nothing
     * changes and no redraw is requested. Runs and boundary counts are added as given, e.g.
     * noOfRuns 4 with curBnry4s 1 adds 4 runs and one four.
     */
    public void updateStrikerScore(int noOfRuns, BallType ballType, int curBnry4s, int curBnry6s, boolean isXtra) {
        for (int i = 0; i < batsmenList.size(); i++) {
            Player curPlayer = batsmenList.get(i);

            if (curPlayer.getId() == strikerId) {
                curPlayer.addRunsTaken(noOfRuns);
                // A ball counts as faced only when the ball type reports it is valid for the
                // batsman.
                curPlayer.setNoOfBallsFaced(curPlayer.getNoOfballsFaced() + (ballType.isValidForBatsman() ? 1 : 0));
                // A dot ball needs all three: not an extra, a dot-capable ball type and zero runs,
                // so a 0-run extra adds no dot.
                curPlayer.setDotBalls(curPlayer.getDotBalls() + (!isXtra && ballType.isDotBallType() && noOfRuns == 0 ? 1 : 0));
                curPlayer.setFours(curPlayer.getFours() + curBnry4s);
                curPlayer.setSixs(curPlayer.getSixs() + curBnry6s);

                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Marks the first batsman with a matching id as out and, for dismissals credited to the
     * bowling side, stores the bowler and up to two fielders by local and server id.
     */
    public void updateBatsmanOut(Player batsmanOut, OutHow outHow, Player bowler, Player supporter, Player supporter2) {
        for (Player batsman : batsmenList) {
            if (batsman.getId() != batsmanOut.getId()) {
                continue;
            }

            batsman.setIsOut(true);
            batsman.setOutHow(outHow);

            // For other dismissal kinds the bowler and supporter arguments are never read; for
            // these kinds bowler must be non-null.
            if (outHow.isBowlingTeamWicket()) {
            	long bowlerId = bowler.getId();
                bowlingTeamPlayerMap.put(bowlerId, bowler);
                batsman.setOutBowlerId(bowlerId);
                batsman.setOutBowlerServerId(bowler.getServerId());
                
                // -1 stands for no supporter, the same value getView checks before resolving
                // supporter ids.
                long supporterId = (supporter != null ? supporter.getId() : -1); 
                if (supporterId != -1) {
                    bowlingTeamPlayerMap.put(supporterId, supporter);
                    batsman.setOutSupporterId(supporterId);
                    batsman.setOutSupporterServerId(supporter.getServerId());
                }

                supporterId = (supporter2 != null ? supporter2.getId() : -1);
                if (supporterId != -1) {
                    bowlingTeamPlayerMap.put(supporterId, supporter2);
                    batsman.setOutSupporter2Id(supporterId);
                    batsman.setOutSupporter2ServerId(supporter2.getServerId());
                }
            }
            notifyDataSetChanged();
            return;
        }
    }

    /**
     * Uses the list's equals-based contains to choose between reviving an existing entry and
     * appending; a revived player keeps his stats and is only reset to not out. After a revive the
     * second contains check is still true, so nothing is appended.
     */
    public void addBatsman(Player newBatsman) {
    	//Player is already in the list, so reset his out state instead of adding
    	if (batsmenList.contains(newBatsman)) {
    		for (Player curPlayer:batsmenList) {
    			if (newBatsman.getId() == curPlayer.getId()) {
    				curPlayer.setIsOut(false);
    		        curPlayer.setOutHow(OutHow.NOT_OUT);
    		        notifyDataSetChanged();
    				break;
    			}
    		}
    	}
        
        if (!batsmenList.contains(newBatsman)) {
            batsmenList.add(newBatsman);
            notifyDataSetChanged();
        }
    }

    /**
     * Requests a redraw even when the player was not in the list; the result tells whether
     * anything was removed.
     */
    public boolean removePlayer(Player playerToRemove) {
        boolean result = batsmenList.remove(playerToRemove);
        notifyDataSetChanged();
        return result;
    }

    /**
     * The count, item and id methods return 0, null and -1 respectively when no list has been set.
     */
    @Override
    public int getCount() {
        return (batsmenList != null ? batsmenList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (batsmenList != null ? batsmenList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are player ids, not positions.
        return (batsmenList != null ? batsmenList.get(position).getId() : -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Player curBatsman = batsmenList.get(position);
        if (curBatsman == null) {
            return null;
        }

        //Reuse view if possible
        ViewHolder listViewHolder = null;
        // Views are recycled, so the holder is built only on first inflation and its id stays that
        // of the player the view was first built for.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.summary_batsman_row, null);
            listViewHolder = new ViewHolder(convertView, curBatsman.getId());
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        //If it's 0th position show the Title row. If not, show the batsman data
        if (position == 0) {
        	// Entry 0 of the list is drawn as titles, so that player's own figures are not shown;
        	// every field is set because a recycled view may carry a batsman's text and colours.
        	listViewHolder.batsmanName.setText("Batsman");
        	listViewHolder.batsmanName.setTextColor(curBatsmanColor);
        	listViewHolder.batsmanIsStrike.setText("");
            listViewHolder.batsmanRuns.setText("R");
            listViewHolder.batsmanBalls.setText("B");
            listViewHolder.batsmanDots.setText("dots");
            listViewHolder.batsman4s.setText("4s");
            listViewHolder.batsman6s.setText("6s");
            listViewHolder.batsmanSR.setText("SR");
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_darkgreen));
            listViewHolder.batsmanOutHow.setText(null);
        } else {
        	
            // Cleared for non-strikers since a recycled view may still hold a star.
            if (curBatsman.getId() == strikerId) {
                listViewHolder.batsmanIsStrike.setText("*");
            }else {
                listViewHolder.batsmanIsStrike.setText("");
            }
            
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_lightgreen));
            
            listViewHolder.batsmanName.setText(curBatsman.getPlayerName());
            listViewHolder.batsmanRuns.setText(curBatsman.getRunsTaken()+"");
            listViewHolder.batsmanBalls.setText(curBatsman.getNoOfballsFaced()+"");
            listViewHolder.batsmanDots.setText(curBatsman.getDotBalls()+"");
            listViewHolder.batsman4s.setText(curBatsman.getFours()+"");
            listViewHolder.batsman6s.setText(curBatsman.getSixs()+"");
            // Strike rate shows up to two decimals without trailing zeros, e.g. 133.3333 becomes
            // 133.33 and 50.0 becomes 50.
            listViewHolder.batsmanSR.setText(new DecimalFormat("###.##").format(curBatsman.getStrikeRate())+"");
            
            //Summary of how he got out, resolving the bowling team players involved
            if (curBatsman.getIsOut()) {
                // The bowler is looked up in the cache first; on a miss the data source result is
                // cached so later redraws skip the query.
                long outBowlerId = curBatsman.getOutBowlerId();
                Player bowler = bowlingTeamPlayerMap.get(outBowlerId);
                if (bowler == null) {
                    bowler = mDataSource.getPlayerWithId(outBowlerId);
                    bowlingTeamPlayerMap.put(outBowlerId, bowler);
                }

                // Supporters are resolved only when their id is not the -1 value, so a dismissal
                // with no fielder passes null to the summary.
                long outSupporterId = curBatsman.getOutSupporterId();
                Player supporter = null;
                if (outSupporterId != -1) {
                    supporter = bowlingTeamPlayerMap.get(outSupporterId);
                    if (supporter == null) {
                        supporter = mDataSource.getPlayerWithId(outSupporterId);
                        bowlingTeamPlayerMap.put(outSupporterId, supporter);
                    }
                }

                long outSupporter2Id = curBatsman.getOutSupporter2Id();
                Player supporter2 = null;
                if (outSupporter2Id != -1) {
                    supporter2 = bowlingTeamPlayerMap.get(outSupporter2Id);
                    if (supporter2 == null) {
                        supporter2 = mDataSource.getPlayerWithId(outSupporter2Id);
                        bowlingTeamPlayerMap.put(outSupporter2Id, supporter2);
                    }
                }
                
                listViewHolder.batsmanOutHow.setText(Utils.getOutHowSummary(curBatsman, bowler, supporter, supporter2));
                listViewHolder.batsmanOutHow.setTextColor(outBatsmanColor);
                // Out batsmen get the out colour on both name and summary.
                listViewHolder.batsmanName.setTextColor(outBatsmanColor);
            } else {
            	// Not-out rows clear the summary and restore the current colour, undoing a
            	// recycled out row's styling.
            	listViewHolder.batsmanOutHow.setText(null);
            	listViewHolder.batsmanName.setTextColor(curBatsmanColor);  
            }
        }
        return convertView;
    }

    /**
     * Caches the row's text views so findViewById runs once per inflated view rather than on every
     * getView.
     */
    static class ViewHolder {
        //Batsman row
    	LatoTextView batsmanName;
    	LatoTextView  batsmanRuns;
    	LatoTextView  batsmanBalls;
    	LatoTextView  batsmanDots;
    	LatoTextView  batsman4s;
    	LatoTextView  batsman6s;
    	LatoTextView  batsmanSR;
    	LatoTextView batsmanIsStrike;

    	//Summary of how the batsman got out.
    	LatoTextView batsmanOutHow;
    	
    	long id;

        public ViewHolder(View cellView, long id) {
        	this.id = id;
        	batsmanName = (LatoTextView) cellView.findViewById(R.id.batsman_name);
        	batsmanRuns = (LatoTextView) cellView.findViewById(R.id.batsman_runs);
        	batsmanBalls = (LatoTextView) cellView.findViewById(R.id.batsman_balls);
        	batsmanDots = (LatoTextView) cellView.findViewById(R.id.batsman_dots);
        	batsman4s = (LatoTextView) cellView.findViewById(R.id.batsman_4s);
        	batsman6s = (LatoTextView) cellView.findViewById(R.id.batsman_6s);
        	batsmanSR = (LatoTextView) cellView.findViewById(R.id.batsman_sr);
        	batsmanIsStrike = (LatoTextView) cellView.findViewById(R.id.batsman_isStriker);
        	batsmanOutHow = (LatoTextView) cellView.findViewById(R.id.batsman_outhow_ltv);
        }
    }
}
