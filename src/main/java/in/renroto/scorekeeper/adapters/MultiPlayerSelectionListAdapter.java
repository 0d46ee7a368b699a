/*
 * Shows a changeable list of players as multiple-choice rows and tracks which of them are
 * selected. The caller first supplies the list with setPlayersList and may then add players
 * without duplicates. After the ListView's checked positions change, setSelectedPlayersFromList
 * turns those positions into Player objects, which getSelectedPlayers returns. Each row's tick is
 * drawn from the selected list, not from the ListView's own state.
 */
package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.classes.Player;

import java.util.ArrayList;
import java.util.List;

public class MultiPlayerSelectionListAdapter extends BaseAdapter {
	private List<Player> mPlayersList;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Player> mSelectedPlayersList;
	private Typeface latoTypeFace;
	
	/**
	 * The context must be an Activity whose application is a RenrotoApplication, or the casts
	 * throw.
	 */
	public MultiPlayerSelectionListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSelectedPlayersList = new ArrayList<Player>();
		latoTypeFace = ((RenrotoApplication)((Activity)mContext).getApplication()).getLatoTypeFace();
	}
	
	public void setPlayersList(List<Player> playersList) {
		// Keeps the caller's list itself, so later addPlayer calls also change that list.
		// setPlayersList must run before any addPlayer call, or contains throws on a null list.
		mPlayersList = playersList;
		notifyDataSetChanged();
	}
	
	public boolean addPlayer(Player player) {
		return addPlayer(player, -1);
	}
	
	/**
	 * Returns false and changes nothing if an equal player is already listed. A negative position
	 * appends, and any other position inserts at that index.
	 */
	public boolean addPlayer(Player player, int position) {
		if (!mPlayersList.contains(player)) {
			if (position >= 0) {
				mPlayersList.add(position, player);
			} else {
				mPlayersList.add(player);
			}
			notifyDataSetChanged();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each player is inserted at the same index, so a batch ends up reversed. For example, adding
	 * [a, b, c] at position 0 gives c, b, a at the front. A negative position appends them in
	 * order, and duplicates are skipped silently.
	 */
	public void addPlayers(List<Player> players, int position) {
		for (Player player : players) {
			addPlayer(player, position);
		}
	}
	
	public List<Player> getSelectedPlayers(){
		// Returns the internal list itself; it is cleared and refilled in place by
		// setSelectedPlayersFromList.
		return mSelectedPlayersList;
	}

	@Override
	public int getCount() { 
		if(mPlayersList == null) {
			return 0;
		} else {
			return mPlayersList.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Player getItem(int position) {
		return mPlayersList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        Player player = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
            		android.R.layout.simple_list_item_multiple_choice,
                    null);
        }
                
        view = convertView;
        CheckedTextView checkedTextViewItem = (CheckedTextView) view.findViewById(android.R.id.text1);
        String playerServerId = "";
        // A server id of -1 means there is no suffix; otherwise the name reads like "Name (42)".
        if (player.getServerId() != -1) {
        	playerServerId = " (" + player.getServerId() + ")";
        }
        checkedTextViewItem.setText(player.getPlayerName() + playerServerId);
        checkedTextViewItem.setTypeface(latoTypeFace);
        checkedTextViewItem.setTextColor(Color.BLACK);
        // The tick comes from the selected list, so a row shows as checked only after
        // setSelectedPlayersFromList has recorded that player.
        checkedTextViewItem.setChecked(mSelectedPlayersList.contains(player));
        
		return convertView;
	}
	
	/**
	 * Maps the checked positions to the players at those indexes in the current list. It must be
	 * called before any insert shifts positions, or it picks the wrong players. Positions missing
	 * from the array read as false.
	 */
	public void setSelectedPlayersFromList(SparseBooleanArray selectedPlayersArray) {
		mSelectedPlayersList.clear();
		if(mPlayersList == null){
			return;
		}
		for (int i = 0 ; i < mPlayersList.size() ; i++) {
			if(selectedPlayersArray.get(i)) {
				mSelectedPlayersList.add(mPlayersList.get(i));
			}
		}
	}

}
