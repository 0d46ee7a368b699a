/*
 * Lets the user create a player, either by typing a name with an email or phone number, or by
 * picking someone from Facebook, and reports each new player to an AddPlayerListener. onCreateView
 * finds the listener and a data source, then wires every button. The save handler checks the
 * fields in a fixed order, refuses an email or phone number already held by a stored player,
 * writes the player through dataSource.addPlayer and calls notifySinglePlayerCreated. The Facebook
 * button opens a login screen, asks for extra permission, or starts the picker, and results return
 * through onActivityResult and facebookCallback. The typed text and the open or closed state of
 * the form are saved to a BundleSaver host in onStop and put back in onCreateView.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.interfaces.BundleSaver;
import in.renroto.scorekeeper.interfaces.DataSourceProvider;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.FacebookUtils;
import in.renroto.scorekeeper.utils.MixPanelUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class AddPlayerFragment extends Fragment{
	private static final String TAG = "renroto";
	
	public static final int RETURNTYPE_SINGLE_PLAYER = 0;
	public static final int RETURNTYPE_PLAYER_LIST = 1;

	/******** Constants for FB integration *********/
	private static final List<String> FB_REQ_PERMISSIONS = Arrays.asList("user_friends");
	private static final int CLICKED_FB_ANY_USER = 1;
	/**
	 * Records which button started a Facebook login, so the same action can be repeated once login
	 * succeeds. It is set on each click of searchFBAllButton, and CLICKED_FB_ANY_USER is its only
	 * value in this class.
	 */
	private int whichButtonClickedForFbLogin;
	
	/**
	 * Tracks whether the manual-entry container is visible. It is saved in onStop, restored in
	 * restoreState and reset to false when the success dialog's OK is pressed.
	 */
	private boolean wasAddViewShowing = false;
	
	private Button addByEmailContainerExpanderButton;
	private EditText firstNameET, secondNameET, emailET, phoneET;
	private Button searchFBAllButton;
	private Button saveByEmailButton;
	private View addByEmailContainer;
	
	private FragmentActivity mActivity;
	private RenrotoApplication mApplication;
	private MixpanelAPI mMixpanel;
	private AddPlayerListener mListener;
	private RenrotoDataSource dataSource;
	private CallbackManager mCallbackManager;
	
	/**
	 * Callbacks to the host. notifySinglePlayerCreated runs for each player stored here or picked
	 * from Facebook. notifyAddPlayerDone runs only when the user closes the success dialog with
	 * OK.
	 */
	public interface AddPlayerListener {
		public void notifySinglePlayerCreated(Player createdPlayer);
		public void notifyMultiplePlayersCreated(List<Player> createdPlayers);
		public void notifyAddPlayerDone();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be a FragmentActivity; any other Activity throws
		// ClassCastException here.
		mActivity = (FragmentActivity)activity;
		//let the parent fragment know about this nested fragment, if it wants to be told
		if (getParentFragment() instanceof NestedFragmentAttachListener)
			((NestedFragmentAttachListener)getParentFragment()).onAttachNestedFragment(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_player, container, false);
		mMixpanel = MixpanelAPI.getInstance(mActivity, "YOUR_MIXPANEL_TOKEN");
		MixPanelUtils.trackViewedAddPlayerScreen(mMixpanel);
		
		mApplication = (RenrotoApplication) mActivity.getApplication();
		
		// The hosting activity wins over the parent fragment. If neither implements the listener,
		// creating the view throws, so the fragment cannot be shown without one.
		if (mActivity instanceof AddPlayerListener)
			mListener = (AddPlayerListener)mActivity;
		else if (getParentFragment() instanceof AddPlayerListener)
			mListener = (AddPlayerListener)getParentFragment();
		else
			throw new ClassCastException("Either parent Fragment or hosting Activity of AddPlayer needs to implement AddPlayerListener interface");
		
		// The data source is looked up in order: the activity, then the listener, and only then a
		// new RenrotoDataSource. The save handler calls open() on it before each insert.
		if (mActivity instanceof DataSourceProvider)
			dataSource = ((DataSourceProvider)mActivity).getDataSource();
		else if (mListener instanceof DataSourceProvider)
			dataSource = ((DataSourceProvider)mListener).getDataSource();
		else
			dataSource = new RenrotoDataSource(mActivity);
		
		addByEmailContainer = view.findViewById(R.id.addplayer_withNameAndId_container);
		addByEmailContainerExpanderButton	= (Button) view.findViewById(R.id.addplayer_by_email_button);
		// Toggles the manual-entry form and keeps wasAddViewShowing in step with it, so onStop
		// saves the state the user last chose.
		addByEmailContainerExpanderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(addByEmailContainer.getVisibility() == View.VISIBLE) {
					wasAddViewShowing = false;
					addByEmailContainer.setVisibility(View.GONE);
				} else {
					wasAddViewShowing = true;
					addByEmailContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		
		firstNameET = (EditText)view.findViewById(R.id.addPlayerDialogContents_PlayerFirstName_editText);
		secondNameET = (EditText)view.findViewById(R.id.addPlayerDialogContents_PlayerSecondName_editText);
		emailET = (EditText)view.findViewById(R.id.addPlayerDialogContents_PlayerMailId_editText);
		phoneET = (EditText)view.findViewById(R.id.addPlayerDialogContents_phoneNo_editText);
		saveByEmailButton = (Button)view.findViewById(R.id.addplayer_savePlayerByEmail_button);
		CheckBox dontHaveEitherCheckbox = (CheckBox)view.findViewById(R.id.addPlayerDialogContents_dontHaveEither_checkbox);
		// When checked, email and phone are disabled. The save handler then ignores their text and
		// uses a generated email and an empty phone.
		dontHaveEitherCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				emailET.setEnabled(!isChecked);
				phoneET.setEnabled(!isChecked);
			}
		});
		
		// Tapping the whole row flips the checkbox, so the label is tappable as well as the box
		// itself.
		view.findViewById(R.id.addPlayerDialogContents_dontHaveEither_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dontHaveEitherCheckbox.setChecked(!dontHaveEitherCheckbox.isChecked());
			}
		});
		
		
		saveByEmailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String firstName = firstNameET.getText().toString();
				String secondName = secondNameET.getText().toString();
				String email = emailET.getText().toString();
				String phone = phoneET.getText().toString();
				
				//Anything at all is fine ... just test for non-empty for now
				Utils.markEditTextNormal(firstNameET, mActivity);
				if (firstName == null || firstName.equals("")) {
					Utils.markEditTextAsRequired(firstNameET, mActivity);
					return;
				}
				
				//Ditto
				Utils.markEditTextNormal(secondNameET, mActivity);
				if (secondName == null || secondName.equals("")) {
					Utils.markEditTextAsRequired(secondNameET, mActivity);
					return;
				}
				
				Utils.markEditTextNormal(emailET, mActivity);
				Utils.markEditTextNormal(phoneET, mActivity);
				// Contact rules when the checkbox is off. Both empty: a dialog appears and both
				// fields are marked. Only a phone: it must pass isPhoneNoValid. An email: it must
				// pass isEmailValid, and a phone, if also given, must pass too.
				if (!dontHaveEitherCheckbox.isChecked()) {
					
					if (email == null || email.equals("")) {
						if (phone == null || phone.equals("")) {
							AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
							alert.setTitle(R.string.AddPlayer_Dialog_Title_RequiredFields);
							alert.setMessage(R.string.AddPlayer_Dialog_Message_RequiredFields);
							alert.setPositiveButton(android.R.string.ok, null);
							alert.show();
							Utils.markEditTextAsRequired(emailET, mActivity);
							Utils.markEditTextAsRequired(phoneET, mActivity);
							return;
						} else {
							boolean valid = Utils.isPhoneNoValid(phone);
							if (!valid) {
								Utils.markEditTextAsInvalid(phoneET, R.string.AddPlayer_invalidPhone, mActivity);
								emailET.setHint(R.string.AddPlayer_hint_Email);
								//Show dialog
								showPhoneNoInvalidDialog();
								return;
							}
						}
					} else {
						boolean valid = Utils.isEmailValid(email);
						if (!valid) {
							Utils.markEditTextAsInvalid(emailET, R.string.AddPlayer_invalidEmail, mActivity);
							AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
							alert.setTitle(R.string.AddPlayer_Dialog_Title_InvalidEmail);
							alert.setMessage(R.string.AddPlayer_Dialog_Message_InvalidEmail);
							alert.setPositiveButton(android.R.string.ok, null);
							alert.show();
							return;
						}
						// Once the email is valid, the phone is optional but is still checked when
						// present.
						if (phone != null && !phone.equals("")) {
							valid = Utils.isPhoneNoValid(phone);
							if (!valid) {
								Utils.markEditTextAsInvalid(phoneET, R.string.AddPlayer_invalidPhone, mActivity);
								//Show dialog
								showPhoneNoInvalidDialog();
								return;
							}
						}
					}
				} else {
					// The generated email still goes through the duplicate check below, so a clash
					// with a stored player blocks creation just as a typed email would.
					email = Utils.getDefaultPlayerEmail(firstName, secondName);
					phone = "";
				}
				
				//We also need to check whether or not this email id and phone number are usable
				//Usable = Shouldn't be present in any player in the database
				//If it is, tell the user. Don't allow the creation of the player
				
				
				if(email != null && !email.equals("")) {
					// The lookup is an exact match with a bound argument. Only the first match's
					// name goes into the dialog, and any match stops creation.
					List<Player> emailValidatePlayer = dataSource.getPlayersWithSelection("email=?", new String[]{email});
					if (emailValidatePlayer != null && emailValidatePlayer.size() > 0) {
						//There exists a player with the same email. Cannot create
						AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
						alert.setTitle(R.string.AddPlayer_Dialog_Title_InvalidEmail);
						alert.setMessage(String.format(getString(R.string.AddPlayer_Dialog_Message_formatted_PlayerWithSameEmailAlreadyExists), 
								emailValidatePlayer.get(0).getPlayerName()));
						alert.setPositiveButton(android.R.string.ok, null);
						alert.show();
						return;
					}
				}
				// The phone is checked only when it is non-empty, so with the checkbox ticked
				// (phone set to "") this check is skipped.
				if(phone != null && !phone.equals("")) {
					List<Player> phoneValidatePlayer = dataSource.getPlayersWithSelection("phone=?", new String[]{phone});
					if (phoneValidatePlayer != null && phoneValidatePlayer.size() > 0) {
						//There exists a player with the same phone number. Cannot create
						AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
						alert.setTitle(R.string.AddPlayer_Dialog_Title_InvalidPhone);
						alert.setMessage(String.format(getString(R.string.AddPlayer_Dialog_Message_formatted_PlayerWithSamePhoneAlreadyExists), 
								phoneValidatePlayer.get(0).getPlayerName()));
						alert.setPositiveButton(android.R.string.ok, null);
						alert.show();
						return;
					}
				}
				Player p = new Player(firstName, secondName);
				p.setEmail(email);
				p.setPhoneNumber(phone);
				// The source is opened right before the insert. For a provider-supplied source,
				// opening is left to this call as well.
				dataSource.open();
				long newPlayerId = dataSource.addPlayer(p, 0, 1);
				p.setId(newPlayerId);
				// The code treats -1 as a failed insert. Then nothing more happens: the form keeps
				// its text and no dialog or callback runs.
				if(newPlayerId != -1) {
					MixPanelUtils.trackAddedPlayerByEmail(mMixpanel);
					// Clears every field, restores its hint and focuses the first name, so the
					// next player can be typed at once if the user picks Add More.
					emailET.setText(null);
					emailET.setHint(R.string.AddPlayer_hint_Email);
					firstNameET.setText(null);
					firstNameET.setHint(R.string.AddPlayer_hint_FirstName);
					firstNameET.requestFocus();
					secondNameET.setText(null);
					secondNameET.setHint(R.string.AddPlayer_hint_LastName);
					phoneET.setText(null);
					phoneET.setHint(R.string.AddPlayer_hint_Phone);
					showAddPlayerDoneDialog();
					
					// The listener is told right away; it does not wait for the user to answer the
					// dialog shown above.
					mListener.notifySinglePlayerCreated(p);
				}
			}
		});
		
		searchFBAllButton = (Button)view.findViewById(R.id.addplayer_searchForAnyUser_Button);
		searchFBAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				whichButtonClickedForFbLogin = CLICKED_FB_ANY_USER;
				// Three paths. With no access token, a login dialog appears. With a token that has
				// user_friends, the picker starts. With a token lacking it, the user is asked and
				// a permission request is sent through LoginManager.
				if (TextUtils.isEmpty(mApplication.getFBAccessToken())) {
					//show dialog for login
					showFbLoginDialog();
				} else {
					//check for permission
					if (FacebookUtils.sessionHasNecessaryPerms(FB_REQ_PERMISSIONS)) {
						Intent i = new Intent(getActivity(), AddAnyUserFromFb.class);
						// Started on the activity, not the fragment, so the result goes to the
						// activity's onActivityResult. This fragment's matching case runs only if
						// the host passes that result on.
						mActivity.startActivityForResult(i, Constants.REQUESTCODE_ACTIVITY_SEARCH_FB_ANY_USER);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setMessage(String.format(getString(R.string.fb_need_perms_alert_text), "renroto"));
						alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The callback manager is created and the callback registered
								// before the request. The login is started with this fragment, so
								// its result lands in this fragment's onActivityResult, which
								// hands it to mCallbackManager.
								mCallbackManager = CallbackManager.Factory.create();
								LoginManager.getInstance().registerCallback(mCallbackManager, facebookCallback);
								LoginManager.getInstance().logInWithReadPermissions(AddPlayerFragment.this, FB_REQ_PERMISSIONS);
							}
						});
						alert.setNegativeButton(android.R.string.cancel, null);
						alert.show();
					}
				}
			}
		});
		
		//Get Bundle, if any
		if (mActivity instanceof BundleSaver) {
			// The key is the class's simple name, the same one onStop uses when saving.
			restoreState(((BundleSaver)mActivity).getBundle(AddPlayerFragment.class.getSimpleName()));
		}
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard using the first-name field's window token, which works for
		// whichever field of this form has focus.
		mApplication.cancelToast();
		if (firstNameET != null) {
			((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(firstNameET.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook SDK gets every result first, so a permission-request result reaches
		// facebookCallback before the request-code switch below runs.
		if (mCallbackManager != null)
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.REQUESTCODE_ACTIVITY_SEARCH_FB_ANY_USER:
			//player picked from Facebook
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the player as a Parcelable under "player". Here it is only
				// forwarded to the listener, followed by the success dialog.
				Player newlyAddedPlayer = data.getParcelableExtra("player");
				mListener.notifySinglePlayerCreated(newlyAddedPlayer);
				showAddPlayerDoneDialog();
			}
			break;
			
		case Constants.REQUESTCODE_ACTIVITY_FBLOGIN:
			//Facebook login
			if (resultCode == Activity.RESULT_OK) {
				//login successful
				if (whichButtonClickedForFbLogin == CLICKED_FB_ANY_USER) {
					// After a successful login, clicking the button again repeats its flow, now
					// with a token, which leads on to the permission check or the picker.
					searchFBAllButton.performClick();
				}
			} else {
				// Any result other than OK, including the user backing out, shows the login-failed
				// dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle(R.string.login_dialogMsg_loginFailed_title);
				alert.setMessage(R.string.RenrotoLoginActivity_Dialog_Message_FBLoginFailed);
				alert.setPositiveButton(android.R.string.ok, null);
				alert.show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStop() {
		//Store current state in a bundle
		if (mActivity instanceof BundleSaver) {
			// These keys must match the ones read in restoreState.
			Bundle b = new Bundle();
			b.putBoolean("wasShowing", wasAddViewShowing);
			b.putString("firstName", firstNameET.getText().toString());
			b.putString("secondName", secondNameET.getText().toString());
			b.putString("email", emailET.getText().toString());
			b.putString("phone", phoneET.getText().toString());
			
			((BundleSaver)mActivity).saveBundle(AddPlayerFragment.class.getSimpleName(), b);
		}
		super.onStop();
	}
	
	/**
	 * Only success matters here: it repeats the button click, so a newly granted permission leads
	 * straight to the picker. Cancel and error are ignored silently.
	 */
	private FacebookCallback facebookCallback = new FacebookCallback() {

		@Override
		public void onCancel() {
			//do nothing. No need to dilly-dally
		}

		@Override
		public void onError(FacebookException error) {
			//do nothing. No need to dilly-dally
		}

		@Override
		public void onSuccess(Object obj) {
			//request successful
			if (whichButtonClickedForFbLogin == CLICKED_FB_ANY_USER) {
				searchFBAllButton.performClick();
			}
		}
	};
	
	/**
	 * The bundle is null when nothing was saved. A false "wasShowing" leaves the container as the
	 * layout inflated it, and a true one makes it visible.
	 */
	private void restoreState(Bundle b) {
		if (b == null)
			return;
		wasAddViewShowing = b.getBoolean("wasShowing");
		if (wasAddViewShowing)
			addByEmailContainer.setVisibility(View.VISIBLE);
		firstNameET.setText(b.getString("firstName"));
		secondNameET.setText(b.getString("secondName"));
		emailET.setText(b.getString("email"));
		phoneET.setText(b.getString("phone"));
	}
	
	/**
	 * The dialog has no cancel button. Login runs in FacebookLoginActivity, and its result comes
	 * back under REQUESTCODE_ACTIVITY_FBLOGIN.
	 */
	private void showFbLoginDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
		alert.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
		alert.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(mActivity, FacebookLoginActivity.class);
				getActivity().startActivityForResult(i, Constants.REQUESTCODE_ACTIVITY_FBLOGIN);
			}
		});
		alert.show();
	}
	
	private void showPhoneNoInvalidDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(R.string.AddPlayer_Dialog_Title_InvalidPhone);
		alert.setMessage(R.string.AddPlayer_Dialog_Message_InvalidPhone);
		alert.setPositiveButton(android.R.string.ok, null);
		alert.show();
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must choose. OK collapses the form and calls
	 * notifyAddPlayerDone; Add More leaves the cleared form open for the next player.
	 */
	private void showAddPlayerDoneDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setMessage(R.string.addplayer_addingsuccess);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wasAddViewShowing = false;
				addByEmailContainer.setVisibility(View.GONE);
				mListener.notifyAddPlayerDone();
			}
		});
		alert.setNegativeButton(R.string.AddPlayer_AddMore_Label, null);
		alert.setCancelable(false);
		alert.show();
	}
	
}
