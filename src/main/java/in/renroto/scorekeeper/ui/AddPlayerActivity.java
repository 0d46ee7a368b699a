/*
 * Hosts the add-player fragment and gathers the players it reports through the listener callbacks
 * into one list, ignoring duplicates. The list survives activity recreation through the
 * saved-instance bundle. When the fragment signals it is done, or back is pressed after at least
 * one player was added, the list is returned to the caller as an OK result and the activity
 * finishes.
 */
package in.renroto.scorekeeper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;

import java.util.ArrayList;
import java.util.List;

public class AddPlayerActivity extends FragmentActivity implements AddPlayerFragment.AddPlayerListener {
	
	AddPlayerFragment mAddPlayerFragment;
	/**
	 * Holds players gathered across fragment callbacks; it is restored after recreation.
	 */
	List<Player> addedPlayers = new ArrayList<Player>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_container);

		// On first creation the fragment is added. After recreation the fragment manager has
		// already restored it, so it is only looked up, since adding it again would stack a second
		// copy.
		if (savedInstanceState == null) {
			mAddPlayerFragment = new AddPlayerFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.simplefragmentcontainer_container,
					mAddPlayerFragment).commit();
		} else {
			mAddPlayerFragment = (AddPlayerFragment) getSupportFragmentManager().findFragmentById(
					R.id.simplefragmentcontainer_container);
			ArrayList<Player> savedPlayers = savedInstanceState.getParcelableArrayList("playersList");
			if (savedPlayers != null)
				addedPlayers = savedPlayers;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because the list is always an ArrayList, whether newly created or
		// restored from the bundle.
		outState.putParcelableArrayList("playersList", (ArrayList<Player>) addedPlayers);
	}
	
	@Override
	public void onBackPressed() {
		// If players were added, back returns them as an OK result instead of cancelling.
		if (addedPlayers.size() > 0)
			notifyAddPlayerDone();
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("renroto", "AddPlayerActivity: onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts its Facebook screens from this activity.
		mAddPlayerFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void notifySinglePlayerCreated(Player newPlayer) {
		// The check uses Player.equals, so a player reported twice is kept once.
		if (! addedPlayers.contains(newPlayer))
			addedPlayers.add(newPlayer);
	}

	@Override
	public void notifyMultiplePlayersCreated(List<Player> newPlayers) {
		for (Player player : newPlayers)
			notifySinglePlayerCreated(player);
	}

	@Override
	public void notifyAddPlayerDone() {
		Intent addPlayerIntent = new Intent();
		addPlayerIntent.putExtra("addPlayerReturnType", 1);
		addPlayerIntent.putParcelableArrayListExtra("playersList", (ArrayList<Player>) addedPlayers);
		setResult(RESULT_OK, addPlayerIntent);
		finish();
	}
}
