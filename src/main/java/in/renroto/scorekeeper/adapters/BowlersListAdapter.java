/*
 * Backs a bowling scorecard list, drawing the first entry as a title row and later entries as each
 * bowler's overs, maidens, runs, wickets, economy and wides/no-balls. curBowlerId decides who gets
 * the star and who receives the figures passed to updateBowlerStats. addBowler makes the given
 * player current, and removeIfRequired drops a bowler who delivered no balls. Methods that change
 * data call notifyDataSetChanged so the list redraws.
 */
package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.ui.views.LatoTextView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class BowlersListAdapter extends BaseAdapter{
    private Context context;
    /**
     * -1 until set; matched against Player ids.
     */
    private long curBowlerId = -1;
    private List<Player> bowlersList;
    private LayoutInflater mInflater;

    public BowlersListAdapter(Context context, List<Player> bowlersList, long curBowlerId) {
        super();
        this.context = context;
        this.bowlersList = bowlersList;
        this.curBowlerId = curBowlerId;
        mInflater = ((Activity)this.context).getLayoutInflater();
    }

    public void setBowlersList(List<Player> newBowlersList, long curBowlerId) {
        bowlersList = newBowlersList;
        this.curBowlerId = curBowlerId;

        notifyDataSetChanged();
    }

    /**
     * The given bowler becomes current even when already listed; the result tells only whether he
     * was appended, and a redraw is requested either way.
     */
    public boolean addBowler(Player newBowler) {
        boolean bowlerAdded = false;
        if (!bowlersList.contains(newBowler)) {
            bowlersList.add(newBowler);
            bowlerAdded = true;
        }
        curBowlerId = newBowler.getId();
        notifyDataSetChanged();
        return bowlerAdded;
    }

    /**
     * Removes only the first equal entry, and only if it has 0 overs and 0 balls; a bowler who
     * delivered even one ball stays and false is returned.
     */
    public boolean removeIfRequired(Player bowDidntBowled) {
        for (Iterator<Player> it = bowlersList.iterator(); it.hasNext();) {
            Player bowlerInList = it.next();
            if (bowlerInList.equals(bowDidntBowled)) {
                if (bowlerInList.getOversThrown() == 0 && bowlerInList.getBallsThrown() == 0) {
                    it.remove();
                    notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies one update to the current bowler only; if no id matches, nothing changes and no
     * redraw is requested.
     */
    public void updateBowlerStats(int curBownlBalls, int curBownyBalls, int curBownlMaidens, int curBownlRuns, int curBownlWkts, int curBownlWides, int curBownlNos) {
        for (Player curBowler : bowlersList) {
            if (curBowler.getId() != curBowlerId) {
                continue;
            }

            // Balls within the current over: a sum of 6 or more, e.g. 4 stored plus 2 new,
            // completes an over and resets the count to 0; otherwise the sum is stored, e.g. 2
            // plus 1 gives 3.
            int totalBallsThrown = curBowler.getBallsThrown() + curBownyBalls;
            if (totalBallsThrown >= 6) {
                curBowler.setOversThrown(curBowler.getOversThrown() + 1);
                curBowler.setBallsThrown(0);

                // A maiden is added only when an over completes and curBownlMaidens is 0.
                if (curBownlMaidens == 0) {
                    curBowler.setMaidens(curBowler.getMaidens() + 1);
                }
            } else {
                curBowler.setBallsThrown(totalBallsThrown);
            }
            // Runs, wickets, wides and no-balls are added as passed whether or not the over
            // completed.
            curBowler.setRunsGiven(curBowler.getRunsGiven() + curBownlRuns);
            curBowler.setWickets(curBowler.getWickets() + curBownlWkts);
            curBowler.setWides(curBowler.getWides() + curBownlWides);
            curBowler.setNos(curBowler.getNos() + curBownlNos);

            notifyDataSetChanged();
            return;
        }
    }

    @Override
    public int getCount() {
        return (bowlersList != null ? bowlersList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (bowlersList != null ? bowlersList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return (bowlersList != null ? bowlersList.get(position).getId() : -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Player curBowler = bowlersList.get(position);

        ViewHolder listViewHolder = null;
        // Holder is created on first inflation only; recycled views reuse it through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.summary_bowler_row, null);
            listViewHolder = new ViewHolder(convertView, curBowler.getId());

            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        //If it's the current bowler show the star
        if (curBowlerId == curBowler.getId()) {
            listViewHolder.bowlerIsCurrent.setText("*");
        } else {
            listViewHolder.bowlerIsCurrent.setText("");
        }

        // Entry 0 is drawn as titles, so its player's figures are not shown; both branches set the
        // background because views are recycled.
        if (position == 0) {
            listViewHolder.bowlerName.setText("Bowler");
            listViewHolder.bowlerOvers.setText("O");
            listViewHolder.bowlerMaidens.setText("M");
            listViewHolder.bowlerRuns.setText("R");
            listViewHolder.bowlerWickets.setText("W");
            listViewHolder.bowlerEco.setText("Eco");
            listViewHolder.widesNos.setText("w/n");
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_darkgreen));
        } else {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_lightgreen));
            
            listViewHolder.bowlerName.setText(curBowler.getPlayerName());
            // Overs in overs.balls form, e.g. 3 overs and 4 balls shows 3.4; balls are taken
            // modulo 6.
            listViewHolder.bowlerOvers.setText(curBowler.getOversThrown()+"."+(curBowler.getBallsThrown()%6));
            listViewHolder.bowlerMaidens.setText(curBowler.getMaidens()+"");
            listViewHolder.bowlerRuns.setText(curBowler.getRunsGiven()+"");
            listViewHolder.bowlerWickets.setText(curBowler.getWickets()+"");
            // Economy shows up to two decimals without trailing zeros, e.g. 6.0 shows 6.
            listViewHolder.bowlerEco.setText(new DecimalFormat("###.##").format(curBowler.getEconomy())+"");
            listViewHolder.widesNos.setText(curBowler.getWides()+"/"+curBowler.getNos());
        }

        return convertView;
    }

    /**
     * Holds the row's text views, looked up once per inflated view.
     */
    static class ViewHolder {
        //Bowler row
        LatoTextView bowlerName;
        LatoTextView bowlerOvers;
        LatoTextView bowlerMaidens;
        LatoTextView bowlerWickets;
        LatoTextView bowlerRuns;
        LatoTextView bowlerEco;

        LatoTextView bowlerIsCurrent;
        
        LatoTextView widesNos;

        long id;

        public ViewHolder(View cellView, long id) {
            this.id = id;
            bowlerName = (LatoTextView) cellView.findViewById(R.id.bowler_name);
            bowlerOvers = (LatoTextView) cellView.findViewById(R.id.bowler_overs);
            bowlerMaidens = (LatoTextView) cellView.findViewById(R.id.bowler_maiden);
            bowlerWickets = (LatoTextView) cellView.findViewById(R.id.bowler_wicket);
            bowlerRuns = (LatoTextView) cellView.findViewById(R.id.bowler_runs);
            bowlerEco = (LatoTextView) cellView.findViewById(R.id.bowler_eco);
            bowlerIsCurrent = (LatoTextView) cellView.findViewById(R.id.bowler_isCurrent);
            
            widesNos = (LatoTextView) cellView.findViewById(R.id.bowler_wides_nos);
        }
    }
}
