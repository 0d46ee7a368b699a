/*
 * Builds the screen for picking which players of a match to share with on Facebook: a connect
 * button above a multiple-choice list of players. onCreateView reads the Match from the hosting
 * activity's intent and fills the adapter. The button's listener offers a Facebook login when no
 * access token is stored. The host later calls getSelectedPlayers to read the checked rows.
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MultiPlayerSelectionListAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FBShareSelectPlayersFragment extends Fragment {

	private static final String TAG = "renroto";
	private MultiPlayerSelectionListAdapter mAdapter;
	/**
	 * Kept so the click listener can read the stored Facebook access token.
	 */
	private RenrotoApplication mApplication;
	private ListView mListView;
	private RenrotoDataSource mDataSource;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mApplication = (RenrotoApplication) getActivity().getApplication();
		
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		
		ImageButton addFromFB = new ImageButton(getActivity());			
        addFromFB.setBackgroundDrawable(null);
		addFromFB.setImageResource(R.drawable.connect_with_facebook);
		addFromFB.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addFromFB.setOnClickListener(mAddFromFbListener);
		layout.addView(addFromFB);
		
		mListView = new ListView(getActivity());
		mAdapter = new MultiPlayerSelectionListAdapter(getActivity());

		// Precondition: the starting intent must carry the match as the parcelable extra "match",
		// because it is dereferenced on the next line.
		Match match = (Match) getActivity().getIntent().getParcelableExtra("match");
		// Players are offered only for matches started on this device; any other match gets an
		// empty list. Team A's linked players come first, then team B's. For example, three A
		// players (one with FBId -1) and two linked B players give a list of four rows: the two
		// linked A players, then the two B players.
		if(match.getIsStartedLocally()) {
		    // only players linked to a facebook account can be shared with
		    ArrayList<Player> playersList = new ArrayList<Player>();
		    List<Player> teamAPlayersList = match.getTeamA().getPlayersList();
		    for (int i = 0; i < teamAPlayersList.size(); i++) {
		        if(teamAPlayersList.get(i).getFBId() != -1) {
		            playersList.add(teamAPlayersList.get(i));
		        }
		    }
		    List<Player> teamBPlayersList = match.getTeamB().getPlayersList();
		    for (int i = 0; i < teamBPlayersList.size(); i++) {
                if(teamBPlayersList.get(i).getFBId() != -1) {
                    playersList.add(teamBPlayersList.get(i));
                }
            }
		    mAdapter.setPlayersList(playersList);
		} else {
		    mAdapter.setPlayersList(new ArrayList<Player>());
		}
		mListView.setAdapter(mAdapter);
		// A cache color hint of 0 turns off the list's solid scrolling-cache color, so the list
		// draws over its parent's background while scrolling.
		mListView.setCacheColorHint(0);
		// Multiple choice makes the ListView track the checked rows itself, and getSelectedPlayers
		// reads them back from there.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(mAdapter);
		
		layout.addView(mListView, layoutParams);
		
		return layout;
	}

	/**
	 * Acts only when the stored token is empty; otherwise a tap does nothing.
	 */
	private View.OnClickListener mAddFromFbListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mApplication.getFBAccessToken().equals("")) {
	            // user not logged in with facebook

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
                dialogBuilder.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
                dialogBuilder.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), FacebookLoginActivity.class);
                        // Started through the activity rather than the fragment, so the login
                        // result arrives at the hosting activity's onActivityResult.
                        getActivity().startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_FBLOGIN);
                    }
                });

                dialogBuilder.show();
            }
		}
	};

	/**
	 * Returns null if onCreateView has not run yet. Otherwise it first copies the ListView's
	 * checked positions into the adapter, so the returned players match the rows checked at the
	 * time of the call.
	 */
	public List<Player> getSelectedPlayers() {
	    if(mAdapter==null) {
	        return null;
	    } else {
	        mAdapter.setSelectedPlayersFromList(mListView.getCheckedItemPositions());
	        return mAdapter.getSelectedPlayers();
	    }
	}
}
