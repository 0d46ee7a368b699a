/*
 * Shows a list of players, each row with its name and a remove button, backed by the public
 * selectedPlayersList that callers fill directly. Pressing a row's remove button finds the player
 * through the row position stored in the button's tag and asks for confirmation in a dialog. On OK
 * the player is removed, the list is redrawn and the listener is told. If the app reports a
 * logged-in user and the removed player equals the self player, onSelfPlayerRemoved is called
 * before onPlayerRemoved.
 */
package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends BaseAdapter {
	/**
	 * Callers change this list directly, and the list view only learns of such changes through
	 * notifyDataSetChanged.
	 */
	public List<Player> selectedPlayersList = new ArrayList<Player>();
	private Context mContext;
	private LayoutInflater mInflater;
	private PlayerListChangeListener mListener;
	public static interface PlayerListChangeListener {
		public void onPlayerRemoved(Player player);
		public void onSelfPlayerRemoved();
	}

	public PlayerListAdapter(Context context, PlayerListChangeListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListener = listener;
	}

	public int getCount() {
		return selectedPlayersList.size();
	}

	public Player getItem(int position) {
		return selectedPlayersList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Player player = selectedPlayersList.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.vieweditteam_player_row, null);
		}

		((TextView)view.findViewById(R.id.vieweditteamPlayerRow_playerName)).setText(player.getPlayerName());

		Button removeButton = (Button) view.findViewById(R.id.vieweditteamPlayerRow_removePlayerButton);
		removeButton.setVisibility(View.VISIBLE);
		removeButton.setOnClickListener(mRemoveButtonClickListener);
		// The tag is reset on every bind because a recycled row can show a different position, and
		// the one shared listener reads it to know which row was pressed.
		removeButton.setTag(position);
		return view;
	}
	
	private View.OnClickListener mRemoveButtonClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The player is taken when the button is pressed and kept as a final, so the OK
			// handler removes that player and not whatever sits at the position later.
			final Player mActivityPlayer = selectedPlayersList.get(((Integer)v.getTag()));
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.vieweditteam_ConfirmDialog_Title);
			builder.setMessage(String.format(mContext.getString(R.string.addteam_RemovePlayerConfirmDialog_Message), mActivityPlayer.getPlayerName()));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				// Runs only on OK, and mContext must be an Activity whose application is
				// RenrotoApplication, since both are cast.
				public void onClick(DialogInterface dialog, int which) {
					// check if we are removing self Player
					if (((RenrotoApplication)(((Activity)mContext).getApplication())).isLoggedIn()) {
						Player self = Utils.getSelfPlayer(mContext);
						if (mActivityPlayer.equals(self) && mListener != null) {
							mListener.onSelfPlayerRemoved();
						}
					}

					// Removal goes by equals, so the first entry equal to the player is removed.
					selectedPlayersList.remove(mActivityPlayer);
					notifyDataSetChanged();
					// The listener is called after the list has changed, so it sees the list
					// without the player.
					if (mListener != null)
						mListener.onPlayerRemoved(mActivityPlayer);
				}
			});
			builder.show();
		}
	};
	
}
