/*
 * Shows the players of two teams in one multiple-choice list, with team A's players first and then
 * team B's. Each row is a platform CheckedTextView styled with the application's Lato typeface,
 * black text and a size taken from resources. Items are identified by each player's id, so the
 * list can report selections as player ids.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;

import java.util.ArrayList;
import java.util.List;

public class MatchPlayerListAdapter extends BaseAdapter {
	private List<Player> players = new ArrayList<Player>();
	private RenrotoApplication mApplication;
	private LayoutInflater mInflater;
	final float textSize;
	
	/**
	 * The order is fixed here: with 11 players per side, positions 0 to 10 are team A, positions
	 * 11 to 21 are team B, and position 11 is B's first player.
	 */
	public MatchPlayerListAdapter(Context context, List<Player> teamAPlayers, List<Player> teamBPlayers) {
		//Add players of team A
		for (Player player : teamAPlayers) {
			players.add(player);
		}
		//Add players of team B
		for (Player player : teamBPlayers) {
			players.add(player);
		}
		
		// The application context must be a RenrotoApplication, or the cast throws; it supplies
		// the Lato typeface.
		mApplication = (RenrotoApplication) context.getApplicationContext();
		
		// getDimension returns pixels, so the size is later applied with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		textSize = context.getResources().getDimension(R.dimen.fb_list_item_textSize);
		
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the player's own id rather than the position, so checked ids map straight to
		// players.
		return players.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Player player = (Player)getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
		}
		view = convertView;
		CheckedTextView checkedTextViewItem = (CheckedTextView)view.findViewById(android.R.id.text1);
		// The row height is set in raw pixels, not density-independent units.
		checkedTextViewItem.setHeight(80);
		checkedTextViewItem.setText(player.getPlayerName());
		checkedTextViewItem.setTypeface(mApplication.getLatoTypeFace());
		checkedTextViewItem.setTextColor(Color.BLACK);
		checkedTextViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(players.contains(player)) {
			checkedTextViewItem.setChecked(true);
		} else {
			checkedTextViewItem.setChecked(false);
		}
		return convertView;	
	}
	
	
}
