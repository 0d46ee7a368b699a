/*
 * Runs Google sign-in, posts the account's id, display name and email to the server, then stores
 * the returned tokens, creates a local user and self player, and finishes with RESULT_OK or
 * RESULT_CANCELED. onCreate builds the sign-in client and launches the sign-in screen. Both
 * onStart, using the last signed-in account, and onActivityResult feed handleSignInResult, where
 * mLoginPosted lets only the first account be posted. The request runs from a new thread, and its
 * listener either records the login or routes to onLoggedInFailure, which signs out of Google and
 * cancels.
 */
package in.renroto.scorekeeper.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusLoginActivity extends FragmentActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code used to invoke sign in user interactions.
	 */
	private static final int RC_SIGN_IN = 34;

	private static final String TAG = "renroto";
	/**
	 * These indexes are assigned in handleSignInResult and read by the download listener in
	 * passToRenroto, so they must match the order in which params are added.
	 */
	private int INDEX_GOOGLE_ID;
	private int INDEX_FIRST_NAME;
	private int INDEX_EMAIL;

	private RenrotoApplication mApplication;
	
	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * Comes from the launching intent's extra and defaults to false; when true, createSelfPlayer
	 * also calls updateUserOfMatchesTeamsPlayers with the new local user id.
	 */
	private boolean isFirstLoginAfterDbUpgrade;

	/**
	 * Set on the first non-null account and never cleared, so an account arriving from both
	 * onStart and onActivityResult is posted once.
	 */
	private boolean mLoginPosted;

	private ProgressDialog mProgressDialog;
	private MixpanelAPI mMixPanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (RenrotoApplication) getApplication();
		mMixPanel = MixpanelAPI
				.getInstance(this, "YOUR_MIXPANEL_TOKEN");
		
		isFirstLoginAfterDbUpgrade = getIntent().getBooleanExtra(
				"isFirstLoginAfterDbUpgrade", false);
		
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		// Runs on every onCreate, so a recreated activity shows the sign-in screen again.
		signIn();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // When no account is signed in this is null, and handleSignInResult hides the dialog that
        // signIn just showed and signs out.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        handleSignInResult(account);
    }

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		Log.d(TAG, "GooglePlusLoginActivity: onActivityResult: requestCode: " + requestCode);
		super.onActivityResult(requestCode, responseCode, intent);

        // No result is set on this path, so the caller gets Android's default RESULT_CANCELED.
        if (responseCode == RESULT_CANCELED) {
			hideProgressDialog();
			finish();
			return;
		}

		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			// A failed task signs out, cancels and finishes through onLoggedInFailure.
			if (!task.isSuccessful()) {
				onLoggedInFailure();
				return;
			}
			GoogleSignInAccount result = task.getResult();
			handleSignInResult(result);
		}
	}

	private void handleSignInResult(GoogleSignInAccount account) {

		try {
            if(account != null) {
                if (mLoginPosted) {
                    return;
                }
                mLoginPosted = true;
                // The dialog may still be showing from signIn, so it is only shown again if it is
                // absent or hidden.
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    showProgressDialog();
                }

                // The add order fixes the indexes: id at 0, first_name at 1, email at 2. The
                // download listener reads the values back through these indexes.
                List<NameValuePair> params = new ArrayList<NameValuePair>(3);
                String userId = account.getId();
                String firstName = account.getDisplayName();
                String email = account.getEmail();
                params.add(new BasicNameValuePair("id", userId));
                INDEX_GOOGLE_ID = 0;
                params.add(new BasicNameValuePair("first_name", firstName));
                INDEX_FIRST_NAME = 1;
                params.add(new BasicNameValuePair("email", email));
                INDEX_EMAIL = 2;
                passToRenroto(params);
            } else {
                Log.d(TAG, "GooglePlusLoginActivity: handleSignInResult: account is null");
                hideProgressDialog();
                signOut();
            }
		} catch (Exception e) {
			Log.w(TAG, "GooglePlusLoginActivity: signInResult:failed ", e);
			hideProgressDialog();
            signOut();
		}
		
	}

	/**
	 * Starts the Google sign in flow
	 */
	private void signIn() {
        showProgressDialog();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed:" + result);
	}

	private void showProgressDialog() {
		// The dialog is built once and reused by later show and hide calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setIndeterminate(true);
		}

		mProgressDialog.show();
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void passToRenroto(final List<NameValuePair> params) {

		// The job is started from a separate thread. The listener closes over params, which must
		// keep the order set in handleSignInResult.
		new Thread() {
			public void run() {

				DownloadJsonJob.DownloadListenerInterface downloadListener = new DownloadJsonJob.DownloadListenerInterface() {

					@Override
					public void onDownloadComplete(JSONObject response) {
						try {
							// optString does not throw; a missing auth_token only fails later, at
							// the getString call passed to onLoggedInSuccess.
							mApplication.setGoogleAuthToken(response
									.optString("auth_token"));
							int userStatus = response.getInt("user_status");

							// For status 1 the player gets the Google email. For any other status,
							// for example 0, the player gets the server's email_address instead.
							if (userStatus == 1) {
								createSelfPlayer(
										params.get(INDEX_FIRST_NAME).getValue(),
										params.get(INDEX_EMAIL).getValue(),
										response.getLong("server_id"),
										params.get(INDEX_GOOGLE_ID).getValue());
							} else {
								createSelfPlayer(
										params.get(INDEX_FIRST_NAME).getValue(),
										response.getString("email_address"),
										response.getLong("server_id"),
										params.get(INDEX_GOOGLE_ID).getValue());
							}

							// The Google email is stored here even when the player was created
							// with the server's address. Because getString runs after
							// createSelfPlayer, a missing auth_token fails the login after the
							// local user already exists.
							onLoggedInSuccess(
									params.get(INDEX_FIRST_NAME).getValue(),
									params.get(INDEX_EMAIL).getValue(),
									response.getString("auth_token"));

						} catch (JSONException e) {
							// A missing or non-numeric user_status or server_id, or a missing
							// email_address or auth_token, ends here.
							Log.e(TAG, "GooglePlusLoginActivity: passToRenroto: JSONException when getting authToken from response. Login failure");
							e.printStackTrace();
							onLoggedInFailure();
						}
					}

					@Override
					public void onError(Exception e) {
						Log.e(TAG, "GooglePlusLoginActivity: passToRenroto(): uploading to renroto encountered exception: ", e);
						onLoggedInFailure();
					}
				};

				DownloadJsonJob downloadJsonJob = new DownloadJsonJob("POST",
						Constants.URL_POST_GOOGLE_LOGIN_DETAILS, params, downloadListener,
						GooglePlusLoginActivity.class.getSimpleName());
				downloadJsonJob.start();
			}
		}.start();

	}

	private void onLoggedInSuccess(String firstName, String email, String authToken) {
		hideProgressDialog();

		// A user already logged in to Renroto keeps the existing name, email and token. Only the
		// analytics event and the result below apply.
		if(!mApplication.isRenrotoLoggedIn) {
			mApplication.setLoggedIn(firstName, 4);
			mApplication.setUserFirstName(firstName);
			mApplication.setUserSecondName("");
			mApplication.setUserEmail(email);
			mApplication.setRenrotoAuthToken(authToken);
		}

		MixPanelUtils.trackLoggedInWithGoogle(mMixPanel);

		setResult(RESULT_OK);
		finish();
	}

	private void createSelfPlayer(String playerName, String email, long serverId, String googleId) {
		RenrotoDataSource datasource = new RenrotoDataSource(this);
		// The returned local id becomes the current user id, and the self player is created under
		// it.
		long userId = datasource.addNewUser(serverId, email);
		
		if (isFirstLoginAfterDbUpgrade) {
			datasource.updateUserOfMatchesTeamsPlayers(userId);
		}
		
		// An already logged-in user keeps the current user id, yet the new user row and player are
		// still created.
		if (!mApplication.isRenrotoLoggedIn) {
			mApplication.setCurrentUserId(userId);
		}
		
		datasource.createSelfPlayer(playerName, "", email, serverId, -1L, userId, googleId);
	}

	private void onLoggedInFailure() {
		// The new Throwable is logged only to record the stack that reached this failure.
		Log.d(TAG, "GooglePlusLoginActivity: onLoggedInFailure: ", new Throwable());
		hideProgressDialog();
        signOut();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void signOut() {
		// Sign-out completes asynchronously and its outcome is only logged, so the activity may
		// finish before it ends.
		mGoogleSignInClient.signOut()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d(TAG, "GooglePlusLoginActivity: signOut complete");
					}
				});
	}
}
