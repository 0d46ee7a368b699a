/*
 * Lets the user view and edit the officials of one match, grouped by designation. The match comes
 * from the "matchType" and "matchId" intent extras. The main list shows each designation with its
 * officials. Tapping a row opens a dialog that lists those officials with delete buttons and has
 * an Add New button. Adding an official either takes a player picked in AddExistingPlayerToTeam,
 * returned through onActivityResult, or creates a new player in the database. Both adapters share
 * the per-designation lists in mOfficialsMap and change them in place. Every add or delete writes
 * the match's officials-changed flag and sets RESULT_OK for the caller.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MatchOfficialsSettingsActivity extends Activity {
	private static final String TAG = "renroto";

	private ListView mListView;

	private RenrotoDataSource mDataSource;

	/**
	 * One-day or test match loaded in onCreate. Its type decides which entity the officials are
	 * stored under.
	 */
	private Match mMatch;

	/**
	 * Adapter for the main list. Its notifyDataSetChanged is called after each add or delete so
	 * the joined names are redrawn.
	 */
	private MatchOfficialsAdapter mMatchOfficialsAdapter;
	
	//temporary variables for help in add new official
	private EditText continueElseWherePlayerET;
	/**
	 * Player that will be saved by the add dialog's Add button, either picked or newly created. A
	 * null value makes Add do nothing.
	 */
	private Player continueElseWherePlayer;

	/**
	 * Officials for each designation, read from the database. The dialogs add to and remove from
	 * these same lists.
	 */
	Map<Designation,  ArrayList<Player>> mOfficialsMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		mListView = new ListView(MatchOfficialsSettingsActivity.this);

		//Get the relevant data...
		int currentMatchType = getIntent().getIntExtra("matchType", 0);
		// A missing match id reads as -1, and the activity then closes at once without showing
		// anything.
		long currentMatchId = getIntent().getLongExtra("matchId", -1);

		if(currentMatchId == -1) {
			//there is nothing to load... so quit from here itself
			finish();
			return;
		}

		mDataSource = new RenrotoDataSource(this);

		// Match type 0 loads a one-day match, and any other type loads a test match.
		mMatch = (currentMatchType == 0)?(mDataSource.getMatchWithId(currentMatchId)):(mDataSource.getTestMatchWithId(currentMatchId));

		mOfficialsMap = mDataSource.getOfficials(((mMatch.getMatchType()==0)?(Entity.ENTITY_MATCH):(Entity.ENTITY_TEST_MATCH)),  mMatch.getId());

		mMatchOfficialsAdapter = new MatchOfficialsAdapter(this, mOfficialsMap); 

		mListView.setAdapter(mMatchOfficialsAdapter);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		// The row's tag is the Designation that MatchOfficialsAdapter.getView set on it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View selectedListItem,
					int position, long row)
			{
				Designation clicked = (Designation) selectedListItem.getTag();
				showViewEditOfficalsDialog(clicked);
			}
		});

		// The list has zero height and weight 6, while the back button has weight 0, so the list
		// takes all the space the button leaves.
		mainLayout.addView(mListView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 0, 6));

		Button backButton = new Button(MatchOfficialsSettingsActivity.this);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View backButtonView) {
				finish();
			}
		});

		mainLayout.addView(backButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0));

		setContentView(mainLayout);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful player pick is handled. A cancelled pick leaves the earlier selection
		// as it was.
		if(requestCode == Constants.REQUESTCODE_ADD_EXISTING_PLAYER && resultCode == RESULT_OK) {
			//player has been selected for being a match official....
			if(continueElseWherePlayerET != null) {
				//replace the TV in the dialog with the player name obtained
				ArrayList<Player> playerList = data.getParcelableArrayListExtra("playersList"); 
				if(playerList != null && playerList.size() > 0) {
					continueElseWherePlayer = playerList.get(0);
					// A player marked as mock is rejected and the selection is cleared, so
					// pressing Add afterwards does nothing.
					if(continueElseWherePlayer.getIsMock() == 1) {
						//an invalid selection must not be added as an official
						continueElseWherePlayer = null;
						//show alert that selecting this player is invalid
						AlertDialog.Builder invalidPlayerAlert = new AlertDialog.Builder(this);
						invalidPlayerAlert.setTitle(R.string.Alert);
						invalidPlayerAlert.setMessage(R.string.MatchOfficialsSettings_Dialog_Message_InvalidPlayerSelectedForOfficial);
						invalidPlayerAlert.setPositiveButton(android.R.string.ok, null);
						invalidPlayerAlert.show();
						return;
					}
					continueElseWherePlayerET.setText(((Player)playerList.get(0)).getPlayerName());
				}
			}
		}
	}

	private void showViewEditOfficalsDialog(final Designation officialType) {
		AlertDialog.Builder viewedit = new AlertDialog.Builder(MatchOfficialsSettingsActivity.this);
		viewedit.setTitle(officialType.getName());

		ListView listView = new ListView(MatchOfficialsSettingsActivity.this);
		// The adapter gets the map's own list, so a delete also updates the main list once the
		// callback calls notifyDataSetChanged.
		listView.setAdapter(new OfficialsListAdapter(this, mMatch.getId(), officialType, mOfficialsMap.get(officialType), 
				new View.OnClickListener() {
					public void onClick(View deleteButtonPressed) {
						persistMatchOfficialsChangedMetaFlag();
						mMatchOfficialsAdapter.notifyDataSetChanged();
					}
				}
				));

		TextView emptyView = new TextView(MatchOfficialsSettingsActivity.this);
		emptyView.setText(R.string.MatchOfficialsSettings_OfficialsListView_EmptyText);
		listView.setEmptyView(emptyView);

		viewedit.setView(listView);

		// Add New opens a separate dialog, which closes this one.
		viewedit.setPositiveButton(R.string.add_new, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showAddNewOfficialDialog(officialType);
			}
		});
		viewedit.setNegativeButton(R.string.done, null);
		viewedit.show();
	}

	private void showAddNewOfficialDialog(final Designation officialType) {
		//forget any player selected for a previous dialog
		continueElseWherePlayer = null;

		AlertDialog.Builder addnewOfficialDialog = new AlertDialog.Builder(MatchOfficialsSettingsActivity.this);
		addnewOfficialDialog.setTitle(String.format(getString(R.string.MatchOfficialsSettings_Dialog_Title_formatted_AddNewOfficial), officialType.getName()));

		//Also, this dialog is in two parts, one is for selecting an existing player
		//other is for creating new player
		//only one of them can be active at a time
		
		final View contentView = getLayoutInflater().inflate(R.layout.select_or_create_player_dialog, null);
		final View createPlayerStuffContainer = contentView.findViewById(R.id.selectOrCreatePlayer_CreateNew_container);
		final CheckBox createPlayerCB = (CheckBox) contentView.findViewById(R.id.selectOrCreatePlayer_CreateNew_CB);
		// Ticking the box shows the fields for a new player and disables the picker, so only one
		// way of choosing a player is active.
		createPlayerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				createPlayerStuffContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				continueElseWherePlayerET.setEnabled(!isChecked);
			}
		});
		
		addnewOfficialDialog.setView(contentView);
		
		//and of course, we want to use the data gotten from the EditText field of the player select ET view
		continueElseWherePlayerET = (EditText) contentView.findViewById(R.id.selectOrCreatePlayer_PlayerSelect_ET);
		// Tapping the field opens the player picker with mode 1. The result comes back in
		// onActivityResult.
		continueElseWherePlayerET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewclicked) {
				//show a screen to select the player
				Intent selectPlayers = new Intent(MatchOfficialsSettingsActivity.this, AddExistingPlayerToTeam.class);
				selectPlayers.putExtra("mode", 1);
				startActivityForResult(selectPlayers, Constants.REQUESTCODE_ADD_EXISTING_PLAYER);
			}
		});

		addnewOfficialDialog.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//Add this person
				if(createPlayerCB.isChecked()) {
					//we have to add the player to our database as well, then use that added player's record's id
					String playerFirstName = ((EditText)contentView.findViewById(R.id.selectOrCreatePlayer_PlayerFirstName_editText)).getText().toString();
					String playerSecondName = ((EditText)contentView.findViewById(R.id.selectOrCreatePlayer_PlayerSecondName_editText)).getText().toString();
					String playerMailId = ((EditText)contentView.findViewById(R.id.selectOrCreatePlayer_PlayerMailId_editText)).getText().toString();
					// A new player needs both a first and a second name. If either is empty, the
					// dialog closes without saving.
					if(TextUtils.isEmpty(playerFirstName) || TextUtils.isEmpty(playerSecondName)) {
						//return as is, don't do anything
						return;
					}
					continueElseWherePlayer = new Player(playerFirstName, playerSecondName);
					//Generate an email id if they haven't entered one 
					continueElseWherePlayer.setEmail( (TextUtils.isEmpty(playerMailId))?(Utils.getDefaultPlayerEmail(playerFirstName, playerSecondName)):( playerMailId ));

					// The new player's database id is needed before it can be linked to the match
					// as an official.
					long playerId = mDataSource.addPlayer(continueElseWherePlayer);
					
					continueElseWherePlayer.setId(playerId);
				}
				else {
					//user has neither created a player nor selected an existing one - so simply return and don't do anything...
					if(continueElseWherePlayer == null) {
						return;
					}
				}
				
				//continueElsewherePlayer is the player we want to add as an official
				mDataSource.saveNewOfficial(mMatch.getMatchType() == 0 ? Entity.ENTITY_MATCH : Entity.ENTITY_TEST_MATCH, mMatch.getId(), officialType, continueElseWherePlayer.getId());
				
				persistMatchOfficialsChangedMetaFlag();
				// The designation is always a key of the map, because the main list's rows come
				// from its keys. Adding to the shared list shows the new name in the main list.
				mOfficialsMap.get(officialType).add(continueElseWherePlayer);
				mMatchOfficialsAdapter.notifyDataSetChanged();
			}
		});
		addnewOfficialDialog.setNegativeButton(android.R.string.cancel, null);
		addnewOfficialDialog.show();
	}

	/**
	 * Update the metaflag that signals that officials for this match have been changed and
	 * also tells the parent list view that they need to be refereshed
	 */
	private void persistMatchOfficialsChangedMetaFlag() {
		// Sets the officials-changed bit on the match, then writes all of the match's meta flags
		// to the database.
		mMatch.setMatchOfficialsChanged(true);

		mDataSource.updateMatchMetaFlags(mMatch.getMatchType(), mMatch.getId(), mMatch.getMetaFlags());

		// RESULT_OK lets the caller know that officials changed and its list needs refreshing.
		setResult(RESULT_OK);
	}

	/**
	 * One row per designation: the name in the first line and that designation's officials,
	 * comma-joined, in the second.
	 */
	private static class MatchOfficialsAdapter extends BaseAdapter {
		private Map<Designation,  ArrayList<Player>> officialsMap; 
		private List<Designation> designationsList;
		private Context mContext;

		public MatchOfficialsAdapter(Context context, Map<Designation,  ArrayList<Player>> officialsMap) {
			this.officialsMap = officialsMap;

			// Designations are copied once, in the map's key order. Keys added to the map later
			// would not get a row.
			designationsList = new ArrayList<Designation>(officialsMap.size());
			for(Designation designation : officialsMap.keySet()) {
				designationsList.add(designation);
			}

			mContext = context;
		}

		public int getCount() {
			return designationsList.size();
		}

		public Object getItem(int pos) {
			return designationsList.get(pos);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
			}

			Designation currentDesignation = designationsList.get(pos);

			// The tag carries the designation to the list's item click listener.
			convertView.setTag(currentDesignation);

			TextView tv1 = (TextView) convertView.findViewById(android.R.id.text1);
			tv1.setText(currentDesignation.getName());

			StringBuilder players = new StringBuilder();
			int howmanyofficials = officialsMap.get(currentDesignation).size();
			// Joins names with ", " and adds no separator after the last name. For example, two
			// officials give "A, B", and an empty list gives an empty line.
			for(int i = 0 ; i < howmanyofficials; i++) {
				players.append(officialsMap.get(currentDesignation).get(i).getPlayerName());
				if(i < howmanyofficials - 1) {
					players.append(", "); 
				}
			}

			TextView tv2 = (TextView) convertView.findViewById(android.R.id.text2);
			tv2.setText(players.toString());

			return convertView;
		}

	}

	/**
	 * Lists the officials of one designation, each with a delete button that removes it from the
	 * database and from the shared list.
	 */
	private static class OfficialsListAdapter extends BaseAdapter {

		/**
		 * Shared by every row: the name takes four fifths of the width and the delete button one
		 * fifth.
		 */
		private static LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
		private static LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		private View.OnClickListener deleteClickListener;

		private List<Player> officials;

		private Context context;

		private Designation designation;

		private long matchId;

		private RenrotoDataSource dataSource;

		public OfficialsListAdapter(Context context, long matchId, Designation designation, List<Player> officials, final View.OnClickListener deleteListener) {
			this.context = context;
			this.matchId = matchId;
			this.designation = designation;
			this.officials = officials; 

			dataSource = new RenrotoDataSource(context);

			//create the delete click listener for this list
			deleteClickListener = new View.OnClickListener() {
				// The button's parent is the row, and its tag holds the row's Player. The cast of
				// the context assumes this adapter was created by MatchOfficialsSettingsActivity.
				public void onClick(View viewPressed) {
					Player delPlayer = (Player) ((ViewGroup) viewPressed.getParent()).getTag();
					dataSource.removeOfficial((((MatchOfficialsSettingsActivity) OfficialsListAdapter.this.context).mMatch.getMatchType() == 0) ? Entity.ENTITY_MATCH : Entity.ENTITY_TEST_MATCH, OfficialsListAdapter.this.matchId, OfficialsListAdapter.this.designation, delPlayer.getId());
					// Removing from the list that belongs to the shared map keeps the main list in
					// step. The outer callback then saves the flag and redraws it.
					OfficialsListAdapter.this.officials.remove(delPlayer);
					notifyDataSetChanged();

					deleteListener.onClick(viewPressed);
				}
			};

		}

		public int getCount() {
			return officials.size();
		}

		public Object getItem(int position) {
			return officials.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built only once and is reused by later calls. The name TextView is always
			// child 0, which the code below relies on.
			if(convertView == null) {
				convertView = new LinearLayout(context);
				TextView playerName = new TextView(context);
				((LinearLayout) convertView).addView(playerName, nameParams);
				ImageButton deleteLocation = new ImageButton(context);
				deleteLocation.setImageResource(android.R.drawable.ic_menu_delete);
				deleteLocation.setOnClickListener(deleteClickListener);
				((LinearLayout) convertView).addView(deleteLocation, buttonsParams);
			}

			Player thisOfficial = officials.get(position);

			//set tag, text
			convertView.setTag(thisOfficial);
			TextView ourTV = (TextView) ((ViewGroup)convertView).getChildAt(0);
			ourTV.setText(thisOfficial.getPlayerName());

			return convertView;
		}
	}
}
