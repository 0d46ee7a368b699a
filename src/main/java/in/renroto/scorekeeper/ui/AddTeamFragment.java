/*
 * Lets the user build a team from players added in several ways, then checks it, saves it to the
 * local database and can sync it to the server. The roster is the adapter's selectedPlayersList.
 * onCreateView points it at the parent tab fragment's addedPlayersForAddTeam, so both share one
 * list across tab switches. Every add path inserts at index 0 and refreshes the adapter. Saving
 * runs through a chain of dialogs: the player-count and duplicate-name checks, a details dialog,
 * the insert, then a sync prompt that starts SyncNewTeamTask. onAttach must run before
 * onCreateView, because it sets mActivity and mParent, which onCreateView reads.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.PlayerListAdapter;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.interfaces.DataSourceProvider;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;
import in.renroto.scorekeeper.service.SyncTeamJob;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddTeamFragment extends Fragment implements AddPlayerFragment.AddPlayerListener,PlayerListAdapter.PlayerListChangeListener{

	public static final int MODE_NEW=3;
	private FragmentActivity mActivity;
	private static final String TAG = "renroto";
	private RenrotoApplication mApplication;
	private Button createPlayerButton;
	private Button addExistingButton;
	private Button saveTeamButton;
	private EditText teamNameEditText;
	private ListView mSelectedPlayersListView;
	/**
	 * Holds the team roster in its public selectedPlayersList. That list is read when saving and
	 * changed by every add and remove path in this fragment.
	 */
	PlayerListAdapter mPlayerListAdapter;
	private MixpanelAPI mMixPanel;
	private RenrotoDataSource dataSource;
	/**
	 * Set in onAttach by casting getParentFragment(). When there is no parent fragment it is null,
	 * and every instanceof check on it then fails, so the parent-related steps are skipped.
	 */
	private NewMatchTeamTabsFragment	mParent;
	private Button addSelfToTeamButton;

	/**
	 * One listener is shared by the four buttons and dispatches on the clicked view's id. Unknown
	 * ids fall through to the empty default.
	 */
	private View.OnClickListener mButtonClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View clickedView) {
			switch (clickedView.getId()) {
			case R.id.addteam_add_existing_player_button:
				Intent intent=new Intent(mActivity,AddExistingPlayerToTeam.class);
				// Started on the activity rather than the fragment, so the result arrives in the
				// host activity's onActivityResult. This fragment's
				// REQUESTCODE_ADD_EXISTING_PLAYER branch handles the returned list.
				mActivity.startActivityForResult(intent,Constants.REQUESTCODE_ADD_EXISTING_PLAYER);
				break;
			case R.id.addteam_create_new_player_button:
				((NewMatchTeamTabsFragment)getParentFragment()).switchToTab(2);
				break;
				
			case R.id.addteam_addself_to_team_button:
				Player selfPlayer = Utils.getSelfPlayer(mActivity);
				// Relies on Player equality, so the self player appears in the roster at most once
				// and always at the top.
				if(!mPlayerListAdapter.selectedPlayersList.contains(selfPlayer)){
					mPlayerListAdapter.selectedPlayersList.add(0,selfPlayer);
				}
				mPlayerListAdapter.notifyDataSetChanged();
				// Stays hidden until onSelfPlayerRemoved shows the button again.
				addSelfToTeamButton.setVisibility(View.GONE);
				break;
			case R.id.addteam_save:
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before any check, so it closes even when the save stops
				// early.
				imm.hideSoftInputFromWindow(teamNameEditText.getWindowToken(), 0);
				// At least two players are needed. With one selected, the alert shows the message
				// with 2 put into its format string and the save stops.
				if(mPlayerListAdapter.selectedPlayersList.size()<2){
					AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
					b.setMessage(String.format(getResources().getString(R.string.addteam_Toastmsg_select_min_players),2));
					b.setPositiveButton(android.R.string.ok, null);
					b.setCancelable(false);
					b.show();

					return;
				}
				// Cleared before the check, so a field flagged on an earlier attempt goes back to
				// normal once a name is typed.
				Utils.markEditTextNormal(teamNameEditText, mActivity);
				// Single quotes are doubled in the query below so the name can sit inside the
				// quoted SQL literal. For example, O'Neil becomes O''Neil.
				final String teamName = teamNameEditText.getText().toString();
				// Only the exact empty string is rejected here.
				if(teamName.equals("")){
					Utils.markEditTextAsRequired(teamNameEditText, mActivity);
					return;
				}
				// The duplicate search covers only teams owned by the current self player's server
				// id. A null or empty result means there is no clash.
				List<Team> teamsWithSelection = dataSource.getTeamsWithSelection("name='"+teamName.replaceAll("'", "''")+"' and owner_serverId="+Utils.getSelfPlayer(mActivity).getServerId(), null);
				if(teamsWithSelection!=null && teamsWithSelection.size()>0){
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setTitle(R.string.Alert);
					b.setMessage(R.string.AddTeam_Dialog_Message_TeamWithNameAlreadyExists);
					b.setPositiveButton(android.R.string.ok, null);
					b.show();
					return;
				}
				// Second stage. The dialog's own ok button, not a builder button, does the saving.
				// That keeps the dialog open when a field fails validation.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

			    final View saveDialogContentsView = mActivity.getLayoutInflater().inflate(R.layout.save_team_dialog_contents, null);
			    builder.setView(saveDialogContentsView);
			    EditText locationEditText = (EditText) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_Location_editText);
			    // Prefilled from the location stored on the application object; the user can still
			    // edit it.
			    locationEditText.setText(mApplication.getUserLocation());

			    final Spinner countrySpinner = (Spinner) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_Country_spinner);
	    		final Spinner stateSpinner = (Spinner) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_State_spinner);
	    		// Countries come from the data source, and the spinner starts on one default
	    		// entry.
	    		final List<String> countryArray = dataSource.getCountriesList();
	    		countrySpinner.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.spinner_item, R.id.spinner_item_LatoTextView, countryArray));
	    		countrySpinner.setSelection(countryArray.indexOf("India"));
	    		// Each country change gives the state spinner a fresh adapter from getStatesArray.
	    		// The spinner also fires this once for its initial selection, which is how the
	    		// state list first gets filled.
	    		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    			
	    			@Override
	    			public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
	   
	    				List<String> statesArray = dataSource.getStatesArray((String) countrySpinner.getSelectedItem());
	    				stateSpinner.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.spinner_item, R.id.spinner_item_LatoTextView, statesArray));
	    				if(((String)countrySpinner.getSelectedItem()).equals("India"))
	    					stateSpinner.setSelection(statesArray.indexOf("Karnataka"));
	    			}
	    			
	    			@Override
	    			public void onNothingSelected(AdapterView<?> parentView) {
	    			}
	    		});
			    builder.setTitle(R.string.saveteamdialogContents_DialogTitle);
			    // Created before the ok handler runs, so the handler can dismiss it through this
			    // final reference.
			    final AlertDialog dialog = builder.create();

			    Button ok_button = (Button) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_ok_Button);
			    ok_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View okView) {
						// Home ground and then location are checked in order. The first empty
						// field is flagged and the handler returns with the dialog still open.
						EditText homegroundEditText = (EditText) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_HomeGround_editText);
						Utils.markEditTextNormal(homegroundEditText, mActivity);
						String homeground = homegroundEditText.getText().toString();
						if(homeground.equals("")){
							Utils.markEditTextAsRequired(homegroundEditText, mActivity);
							return;
						}
						EditText locationEditText = (EditText) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_Location_editText);
						Utils.markEditTextNormal(locationEditText, mActivity);
						String location = locationEditText.getText().toString();
						if(location.equals("")){
							Utils.markEditTextAsRequired(locationEditText, mActivity);
							return;
						}
						Spinner teamTypeSpinner = (Spinner) saveDialogContentsView.findViewById(R.id.saveteamdialogContents_TypeOfTeam_Spinner);
						// The team type is taken from the spinner as is, with no empty check.
						String typeOfTeam = (String) teamTypeSpinner.getSelectedItem();
						
						// The builder combines the dialog fields with the outer team name and the
						// shared roster list, and sets the sync-dirty flag to 1.
						Team.Builder teamBuilder = new Team.Builder();
						teamBuilder.setTeamName(teamName)
										.setOwnerServerId(Utils.getSelfPlayer(mActivity).getServerId())
										.setHomeGround(homeground)
										.setLocation(location)
										.setTypeOfTeam(typeOfTeam)
										.setState((String) stateSpinner.getSelectedItem())
										.setCountry((String) countrySpinner.getSelectedItem())
										.addPlayers(mPlayerListAdapter.selectedPlayersList)
										.setSyncDirty(1);
						teamBuilder.setIsHomeTeam(true);
						final Team newTeam = teamBuilder.build();
						
						//Save the new team to db...
						dataSource.open();
						// addTeam returns the new row id, and -1 is treated as failure below. The
						// id is stored on newTeam so that a later sync or rename carries the saved
						// row's id.
						long team_id = dataSource.addTeam(newTeam, 0, 1);
						newTeam.setId(team_id);
						// Dismissed on both outcomes, so the error or success dialog replaces it.
						dialog.dismiss();
						if(team_id==-1){
							AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
							b.setMessage(R.string.addteam_addingfailed);
							b.setPositiveButton(android.R.string.ok, null);
							b.setCancelable(false);
							b.show();
						}else{
							//everything is saved, so reset all fields and refresh the list adapter...
							MixPanelUtils.trackCreatedNewTeamOnDevice(mMixPanel);
							// Resets the form for another team. Both the parent's list and the
							// adapter's list are cleared, which covers the case where the adapter
							// was never given the parent's list.
							teamNameEditText.setText("");
							if(mParent instanceof NewMatchTeamTabsFragment){
								NewMatchTeamTabsFragment p = (NewMatchTeamTabsFragment) mParent;
								p.addedPlayersForAddTeam.clear();
							}
							mPlayerListAdapter.selectedPlayersList.clear();
							// The roster is now empty, so the add-self button becomes available
							// again.
							addSelfToTeamButton.setVisibility(View.VISIBLE);
							mPlayerListAdapter.notifyDataSetChanged();
							AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
							b.setTitle(R.string.AddTeam_Dialog_Title_TeamAddSuccess);
							// When connected, the user is offered a sync with a second
							// confirmation; otherwise a plain success dialog is shown. Every path
							// that does not start a sync calls notifyTeamCreated(0) right away.
							// After a sync, the parent is notified only from the success dialog in
							// showSyncStatusDialog.
							if(mApplication.isNetConnected()){
								b.setMessage(String.format(getString(R.string.AddTeam_Dialog_Message_TeamAddSuccess_doYouWantToSync),getString(R.string.app_name)));
								b.setPositiveButton(R.string.AddTeam_Dialog_PositiveButton_SyncNow,new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										//show confirm dialog
										AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
										b.setMessage(R.string.AddTeam_ConfirmSyncDialog_Message);
										b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												if(mParent instanceof AddTeamListener){
													//inform the parent fragment of the new team
													mParent.notifyTeamCreated(0);
												}
											}
										});
										b.setPositiveButton(R.string.AddTeam_ConfirmSyncDialog_PositiveButton, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												//Start new task to sync...
												Utils.executeAsyncTask(new SyncNewTeamTask(), new Team[]{newTeam});
											}
										});
										b.show();
									}
								});
								b.setNegativeButton(R.string.AddTeam_Dialog_NegativeButton_DontSync, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										if(mParent instanceof AddTeamListener){
											//inform the parent fragment of the new team
											mParent.notifyTeamCreated(0);
										}
									}
								});
							}else{
								b.setMessage(R.string.AddTeam_Dialog_Message_TeamAddSuccess);
								b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										if(mParent instanceof AddTeamListener){
											//inform the parent fragment of the new team
											mParent.notifyTeamCreated(0);
										}
									}
								});
							}
							// Not cancelable, so the user has to leave through one of the dialog's
							// buttons.
							b.setCancelable(false);
							b.show();
						}

						
					}
				});

			    dialog.show();
				break;
				default:
					break;
			}
		}
	};


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast assumes the host is a FragmentActivity, which the support Fragment API requires
		// anyway.
		mActivity=(FragmentActivity) activity;
		// The cast throws if the parent fragment is some other type; a null parent is allowed.
		mParent = (NewMatchTeamTabsFragment) getParentFragment();
		if(mParent instanceof NestedFragmentAttachListener)
			mParent.onAttachNestedFragment(this);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.addteam, container,false);
		// A Mixpanel instance is fetched each time the view is created and is used for the
		// screen-view and team-created events.
		mMixPanel = MixpanelAPI.getInstance(mActivity, "YOUR_MIXPANEL_TOKEN");

		mApplication=(RenrotoApplication)mActivity.getApplication();

		teamNameEditText=(EditText) view.findViewById(R.id.addteam_TeamName_editText);
		mSelectedPlayersListView=(ListView) view.findViewById(R.id.addteam_selectedPlayers_listview);
		mSelectedPlayersListView.setEmptyView(view.findViewById(R.id.addteam_emptylistLatoTextView));
		mPlayerListAdapter=new PlayerListAdapter(mActivity,this);
		
		if(mParent instanceof NewMatchTeamTabsFragment){
			// Shares the parent's list rather than copying it. Players picked earlier survive this
			// fragment's view being recreated on a tab switch.
			mPlayerListAdapter.selectedPlayersList = mParent.addedPlayersForAddTeam;
		}
		
		mSelectedPlayersListView.setAdapter(mPlayerListAdapter);
		// A transparent cache color hint lets the list background show while scrolling.
		mSelectedPlayersListView.setCacheColorHint(0);
		
		saveTeamButton=(Button) view.findViewById(R.id.addteam_save);
		addSelfToTeamButton=(Button) view.findViewById(R.id.addteam_addself_to_team_button);

		createPlayerButton=(Button) view.findViewById(R.id.addteam_create_new_player_button);
		addExistingButton=(Button) view.findViewById(R.id.addteam_add_existing_player_button);
		
		addExistingButton.setText(String.format(getString(R.string.addteam_AddExistingPlayer_textviewLabel),"renroto"));
		// The add-self button is hidden when the user is not logged in or is already on the
		// roster. Its click listener is attached only in the other case.
		if(!mApplication.isLoggedIn() || mPlayerListAdapter.selectedPlayersList.contains(Utils.getSelfPlayer(mActivity))){
			addSelfToTeamButton.setVisibility(View.GONE);
		}else{
			addSelfToTeamButton.setOnClickListener(mButtonClickListener);
		}
		MixPanelUtils.trackViewedAddTeamScreen(mMixPanel);

		// The data source is taken from the activity first, then the parent fragment, and a new
		// instance is created only when neither provides one.
		if(mActivity instanceof DataSourceProvider){
			dataSource = ((DataSourceProvider) mActivity).getDataSource();
		}else if(mParent instanceof DataSourceProvider){
			dataSource = ((DataSourceProvider) mParent).getDataSource();
		}else{
			dataSource = new RenrotoDataSource(mActivity);
		}
		saveTeamButton.setOnClickListener(mButtonClickListener);
		createPlayerButton.setOnClickListener(mButtonClickListener);
		addExistingButton.setOnClickListener(mButtonClickListener);
		return view;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){

		case Constants.REQUESTCODE_ADD_EXISTING_PLAYER://Add existing player
			switch(resultCode){
			case Activity.RESULT_OK:
				// Each returned player not yet in the roster is inserted at index 0. For example,
				// returned [A, B] added to roster [C] gives [B, A, C].
				ArrayList<Player> selectedPlayersList=data.getParcelableArrayListExtra("playersList");
				for(Player p:selectedPlayersList){
					if(!mPlayerListAdapter.selectedPlayersList.contains(p)){
						mPlayerListAdapter.selectedPlayersList.add(0,p);
					}
				}
				mPlayerListAdapter.notifyDataSetChanged();
				break;
			}

			break;
		case Constants.REQUESTCODE_ACTIVITY_ADD_NEW_PLAYER:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A return type of 0 carries a single player and 1 carries a list. Any other value
				// is ignored.
				int returnType=data.getIntExtra("addPlayerReturnType", 0);
				if(returnType==0){
					Player p = data.getParcelableExtra("player");
					mPlayerListAdapter.selectedPlayersList.add(0,p);
					mPlayerListAdapter.notifyDataSetChanged();
				}else if(returnType==1){
					ArrayList<Player> selectedPlayersList=data.getParcelableArrayListExtra("playersList");
					for(Player p:selectedPlayersList){
						if(!mPlayerListAdapter.selectedPlayersList.contains(p)){
							mPlayerListAdapter.selectedPlayersList.add(0,p);
							mPlayerListAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any toast the application is showing, so it does not linger over the next
		// screen.
		mApplication.cancelToast();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void notifySinglePlayerCreated(Player newlyCreated) {
		if(!mPlayerListAdapter.selectedPlayersList.contains(newlyCreated)){
			mPlayerListAdapter.selectedPlayersList.add(0,newlyCreated);
			mPlayerListAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void notifyMultiplePlayersCreated(List<Player> newlyCreated) {
		// Goes through notifySinglePlayerCreated for each player, so duplicates are skipped and
		// every insert refreshes the adapter.
		for (Player p : newlyCreated) {
			notifySinglePlayerCreated(p);
		}
	}

	/**
	 * Runs SyncTeamJob off the main thread. doInBackground reports its outcome as a progress code,
	 * and onProgressUpdate turns that code into a dialog on the main thread. onPostExecute only
	 * closes the progress dialog.
	 */
	class SyncNewTeamTask extends AsyncTask<Team, Integer, Void>{

		/**
		 * Saved in doInBackground so that onProgressUpdate can hand the team to the rename dialog.
		 */
		Team team;

		final int PROGRESS_NOT_LOGGED_IN=1;
		final int PROGRESS_NOT_CONNECTED=2;
		final int PROGRESS_TEAM_SYNC_FAILED=3;
		final int PROGRESS_TEAM_SYNC_COMPLETE=4;
		final int PROGRESS_TEAM_SYNC_FAILED_TEAM_EXISTS_WITH_SAME_NAME=5;

		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline, no progress dialog is created and mProgressDialog stays null. That is
			// why onPostExecute and onCancelled check for null before dismissing.
			if(!mApplication.isNetConnected()){
				showNoInternetDialog();
				return;
			}
			mProgressDialog=new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.AddTeam_ProgressDialog_Message_Syncing));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling the progress dialog cancels the task and also finishes the host
					// activity.
					cancel(true);
					mActivity.finish();
				}
			});
			mProgressDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Team... params) {
			// Stops before any work if the task was cancelled before it started.
			if(isCancelled())
				return null;
			String renrotoAuthToken=mApplication.getRenrotoAuthToken();
			if(renrotoAuthToken==null || renrotoAuthToken.equals("")){
				//authToken is missing, the user has to log in first
				Log.w(TAG,"AddTeam: authToken is null, will not proceed to fetch Away teams from server");
				publishProgress(PROGRESS_NOT_LOGGED_IN);
				return null;
			}
			// The connection is checked again, since it may have dropped after onPreExecute ran.
			if(!mApplication.isNetConnected()){
				Log.w(TAG, "AddTeam: not connected to internet, will not fetch");
				publishProgress(PROGRESS_NOT_CONNECTED);
				return null;
			}
			
			team=params[0];
			
			SyncTeamJob syncJob = new SyncTeamJob(team, renrotoAuthToken, mActivity);
			int retval = syncJob.start();
			// A negative result means failure; zero or above counts as success.
			if(retval<0){
				// -7: a team with the same name already exists on the server
				if(retval == -7)
					publishProgress(PROGRESS_TEAM_SYNC_FAILED_TEAM_EXISTS_WITH_SAME_NAME);
				else
					publishProgress(PROGRESS_TEAM_SYNC_FAILED);
			}else{
				publishProgress(PROGRESS_TEAM_SYNC_COMPLETE);
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			// Ignores updates that arrive after cancellation, so no dialog pops up over a closed
			// screen.
			if(isCancelled())
				return;
			switch (values[0]) {
			case PROGRESS_NOT_LOGGED_IN:
				Log.d(TAG, "AddTeam: SyncNewTeamTask: PROGRESS_NOT_LOGGED_IN");
				showAskForLoginDialog();
				break;
			case PROGRESS_NOT_CONNECTED:
				Log.w(TAG, "AddTeam: SyncNewTeamTask: PROGRESS_NOT_CONNECTED");
				showNoInternetDialog();
				break;
			case PROGRESS_TEAM_SYNC_FAILED:
				// Passes false for closeActivityOnOk, so on success the OK button notifies the
				// parent instead of finishing the activity.
				showSyncStatusDialog(0, false);
				break;
			case PROGRESS_TEAM_SYNC_COMPLETE:
				showSyncStatusDialog(1, false);
				break;
			case PROGRESS_TEAM_SYNC_FAILED_TEAM_EXISTS_WITH_SAME_NAME:
				showTeamAlreadyExistsDialog(team);
				break;
			default:
				break;
			}
		}

		
	}
	
	private void showNoInternetDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setTitle(R.string.AddTeam_Dialog_Title_NoInternet);
		b.setMessage(R.string.AddTeam_Dialog_Message_NoInternet);
		b.setPositiveButton(android.R.string.ok, null);
		b.show();
	}


	private void showAskForLoginDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setTitle(String.format(getString(R.string.Dialog_Title_NotLoggedInToRenroto),"renroto"));
		b.setMessage(String.format(getString(R.string.Dialog_Message_NotLoggedInToRenroto_DyuWantTo),"renroto"));
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Opens registration with a forced re-login, and without redirecting to the match
				// list afterwards.
				Intent intent=new Intent(mActivity,UserRegistrationActivity.class);
				intent.putExtra("forceRelogin", true);
				intent.putExtra("redirectToMatchList",false);
				startActivity(intent);
			}
		});
		b.setNegativeButton(android.R.string.cancel, null);
		b.show();
	}
	
	// SyncStatus: 1 means the sync succeeded, anything else means it failed
	private void showSyncStatusDialog(final int SyncStatus,final boolean closeActivityOnOk) {

		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		if(SyncStatus==1){
			b.setTitle(R.string.AddTeam_Dialog_Title_SyncTeamSuccess);
			b.setMessage(R.string.AddTeam_Dialog_Message_SyncTeamSuccess);
		}else{
			b.setTitle(R.string.AddTeam_Dialog_Title_SyncTeamFailed);
			b.setMessage(R.string.AddTeam_Dialog_Message_SyncTeamFailed);
		}
		// Only a success result acts on OK; a failure result just closes the dialog.
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (SyncStatus == 1) {
					if (closeActivityOnOk) {
						mActivity.finish();
					}else{
						if(mParent instanceof AddTeamListener){
							//inform the parent fragment of the new team
							mParent.notifyTeamCreated(0);
						}
					}
				}
			}
		});
		b.show();
	}

	
	private void showTeamAlreadyExistsDialog(final Team teamToBeRenamed){
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.Alert);
		b.setMessage(String.format(getString(R.string.AddTeamFragment_Dialog_Message_TeamWithNameAlreadyExists),getString(R.string.app_name)));
		b.setPositiveButton(R.string.AddTeamFragment_Dialog_Button_RenameTeam, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Opens the team editor with name editing enabled, so the user can rename the team
				// that clashed on the server. The editor's result goes to the host activity.
				Intent intent = new Intent(getActivity(),ViewEditTeam.class);
				Utils.getSelfPlayer(getActivity());
				intent.putExtra("team", teamToBeRenamed);
				intent.putExtra("enableEditName", true);
				getActivity().startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM);
			}
		});
		b.setNegativeButton(android.R.string.cancel, null);
		b.show();
	}

	@Override
	public void onSelfPlayerRemoved() {
		// Called when the self player is taken off the roster, so the user can add them back.
		addSelfToTeamButton.setVisibility(View.VISIBLE);
	}


	@Override
	public void notifyAddPlayerDone() {
	}


	@Override
	public void onPlayerRemoved(Player playerRemoved) {
		if(mParent instanceof NewMatchTeamTabsFragment){
			NewMatchTeamTabsFragment p = (NewMatchTeamTabsFragment) mParent;
			// Keeps the parent's list in step with the adapter. The removal does nothing if the
			// player is already gone, which can happen when both refer to the same list.
			p.addedPlayersForAddTeam.remove(playerRemoved);
		}
		
	}


	/**
	 * Every call to notifyTeamCreated in this fragment is guarded by an instanceof check against
	 * this interface and passes 0 as the mode.
	 */
	public interface AddTeamListener{
		public void notifyTeamCreated(int mode);
	}


}
