/*
 * Runs a Facebook login, fetches the user's profile, registers it with the Renroto server and
 * stores the resulting user locally. onAttach starts the login and registers
 * loginResultFacebookCallback with a CallbackManager, which receives the result through
 * onActivityResult. On success, a Graph "me" request collects name, id and email into an ordered
 * list of name-value pairs, and passToRenroto posts that list to the server. The server reply
 * decides which names go into the local self player; onLoggedInSuccess then saves the login on the
 * application object and finishes the activity with RESULT_OK. Error paths go through
 * onLoggedInFailure, which clears the Facebook login and finishes with RESULT_CANCELED.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.MixPanelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginFragment extends Fragment {

    /**
     * Read permissions requested at login; the Graph request below asks for email, which needs the
     * email permission.
     */
    public static List<String> FB_INIT_PERMISSIONS = Arrays.asList("email", "user_location");
    private static final String TAG = "renroto";
    private RenrotoApplication mApplication;
    private ProgressDialog progDialog;
    private CallbackManager callbackManager;
    /**
     * Positions of each field in the list built in getUserDetails. They are set as the entries are
     * added and read back in passToRenroto's listener.
     */
    private int INDEX_USER_NAME;
    private int INDEX_FB_ID;
    private int INDEX_FIRST_NAME;
    private int INDEX_SECOND_NAME;
    private int INDEX_EMAIL;
    private int INDEX_LOCATION;
    private MixpanelAPI mMixPanel;
    /**
     * Read from the launching intent. When true, createSelfPlayer calls
     * updateUserOfMatchesTeamsPlayers with the new user id.
     */
    private boolean isFirstLoginAfterDbUpgrade;

    @Override
    public void onAttach(Context context) {
        mApplication = (RenrotoApplication) getActivity().getApplication();
        mMixPanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");
        isFirstLoginAfterDbUpgrade = getActivity().getIntent().getBooleanExtra("isFirstLoginAfterDbUpgrade", false);

        // The login is started before the callback is registered. This works because the result
        // only arrives later, through onActivityResult, which forwards it to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, FB_INIT_PERMISSIONS);
        callbackManager = CallbackManager.Factory.create();
        handleResult(callbackManager, loginResultFacebookCallback);

        super.onAttach(context);
    }

    /**
     * Registers the callback on the shared LoginManager; it is unregistered on success, on failure
     * and in onDestroy.
     */
    private static void handleResult(CallbackManager callbackManager, FacebookCallback<LoginResult> loginResultFacebookCallback) {
        LoginManager.getInstance().registerCallback(callbackManager, loginResultFacebookCallback);
    }

    FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A non-cancellable progress dialog covers the profile fetch and the server upload.
            // dismissProgDialog closes it on success, on failure, or when the fragment is
            // destroyed.
            progDialog = new ProgressDialog(getActivity());
            progDialog.setMessage(getResources().getString(R.string.login_dialogMsg_retrieve_fb_info));
            progDialog.setTitle(getResources().getString(R.string.login_dialogMsg_loggin_in_Title));
            progDialog.setCancelable(false);
            progDialog.show();
            getUserDetails(loginResult);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException exception) {
            onLoggedInFailure();
        }
    };

    protected void getUserDetails(LoginResult loginResult) {
        // The callback receives the user as a JSON object; a response error sends the flow to
        // onLoggedInFailure.
        GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                Log.d(TAG, "FacebookLoginFragment: onCompleted: user: " + user);
                Log.d(TAG, "FacebookLoginFragment: onCompleted: response: " + response);
                if (response.getError() == null) {
                    // Six entries are added in a fixed order, and the INDEX_ fields record each
                    // position; for example, the id lands at index 1 and the email at index 4.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
                    String username;
                    String fbid;
                    String fname;
                    String lname;
                    String email;

                    try {
                        // If any of these fields is missing, such as email, getString throws and
                        // the catch below ends the login as a failure.
                        username = user.getString("name");
                        fbid = user.getString("id");
                        fname = user.getString("first_name");
                        lname = user.getString("last_name");
                        email = user.getString("email");
                        Log.d(TAG, "FacebookLoginFragment: onComplete: ");
                        Log.d(TAG, "---- username: " + username);
                        Log.d(TAG, "---- fname: " + fname);
                        Log.d(TAG, "---- lname: " + lname);
                        Log.d(TAG, "---- email: " + email);

                        nameValuePairs.add(new BasicNameValuePair("name", username));
                        INDEX_USER_NAME = 0;
                        nameValuePairs.add(new BasicNameValuePair("id", fbid));
                        INDEX_FB_ID = 1;
                        nameValuePairs.add(new BasicNameValuePair("first_name", fname));
                        INDEX_FIRST_NAME = 2;
                        nameValuePairs.add(new BasicNameValuePair("last_name", lname));
                        INDEX_SECOND_NAME = 3;
                        nameValuePairs.add(new BasicNameValuePair("email", email));
                        INDEX_EMAIL = 4;
                        // Location is always sent empty, since it is not among the requested
                        // fields.
                        nameValuePairs.add(new BasicNameValuePair("location", ""));
                        INDEX_LOCATION = 5;
                        passToRenroto(nameValuePairs);
                    } catch(JSONException e) {
                        Log.e(TAG, "onCompleted: JSONException: " + e.toString());
                        onLoggedInFailure();
                    }
                } else {
                    onLoggedInFailure();
                }
            }
        });
        Bundle bundle = new Bundle();
        // Limits the response to the fields read above.
        bundle.putString("fields", "id,email,name,first_name,last_name");
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }

    private void passToRenroto(final List<NameValuePair> nameValuePairs) {
        // The thread only creates and starts a DownloadJsonJob, which POSTs the pairs to the
        // server and reports to the listener.
        final Thread passFBTokenThread = new Thread() {
            @Override
            public void run() {
                DownloadJsonJob.DownloadListenerInterface listener = new DownloadJsonJob.DownloadListenerInterface() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "FacebookLoginFragment: passToRenroto(): uploading to renroto encountered exception: ", e);
                        onLoggedInFailure();
                    }

                    @Override
                    public void onDownloadComplete(JSONObject jsonResponse) {
                        try {
                            // If the screen closed while the request was running, nothing is saved
                            // and the login counts as failed.
                            if(getActivity() == null || getActivity().isFinishing()) {
                                onLoggedInFailure();
                                return;
                            }
                            // With a user_status of 1, the local player takes its names and email
                            // from Facebook; any other status uses the first_name, last_name and
                            // email_address the server returns. Both branches pass the server's
                            // server_id and the Facebook id parsed to a long.
                            if(jsonResponse.getInt("user_status")==1) {
                                //send fname, lname, email, server_id returned, fb_id
                                createSelfPlayer(nameValuePairs.get(INDEX_FIRST_NAME).getValue(),
                                        nameValuePairs.get(INDEX_SECOND_NAME).getValue(),
                                        nameValuePairs.get(INDEX_EMAIL).getValue(),
                                        jsonResponse.getLong("server_id"),
                                        Long.parseLong(nameValuePairs.get(INDEX_FB_ID).getValue()));
                            } else {
                                createSelfPlayer(jsonResponse.getString("first_name"),
                                        jsonResponse.getString("last_name"),
                                        jsonResponse.getString("email_address"),
                                        jsonResponse.getLong("server_id"),
                                        Long.parseLong(nameValuePairs.get(INDEX_FB_ID).getValue()));
                            }
                            // The application's stored profile uses the Facebook values whichever
                            // branch ran. The list has six entries here, so location is the empty
                            // string. A missing auth_token throws after the player has already
                            // been created, and the login is then reported as failed.
                            onLoggedInSuccess(nameValuePairs.get(INDEX_USER_NAME).getValue(),
                                    nameValuePairs.get(INDEX_FIRST_NAME).getValue(),
                                    nameValuePairs.get(INDEX_SECOND_NAME).getValue(),
                                    nameValuePairs.get(INDEX_EMAIL).getValue(),
                                    nameValuePairs.size() > 5 ? nameValuePairs.get(INDEX_LOCATION).getValue() : null,
                                    jsonResponse.getString("auth_token"));
                        } catch(JSONException e) {
                            Log.e(TAG, "FacebookLoginFragment: passToRenroto: JSONException when getting authToken from response. Login failure");
                            e.printStackTrace();
                            onLoggedInFailure();
                        }
                    }
                };
                DownloadJsonJob passFBToketJob = new DownloadJsonJob("POST",
                        Constants.URL_POST_FB_LOGIN_DETAILS,
                        nameValuePairs,
                        listener,
                        FacebookLoginFragment.class.getSimpleName());
                passFBToketJob.start();
            }
        };
        passFBTokenThread.start();
    }

    /**
     * Profile fields are saved only when no Renroto login exists yet, so an already logged-in user
     * keeps their data. The Mixpanel event and the finish still happen either way.
     */
    private void onLoggedInSuccess(String username, String firstName, String secondName, String email, String location, String authToken) {
        dismissProgDialog();
        if(!mApplication.isRenrotoLoggedIn) {
            // login source 2: facebook
            mApplication.setLoggedIn(username, 2);
            mApplication.setUserFirstName(firstName);
            mApplication.setUserSecondName(secondName);
            mApplication.setUserEmail(email);
            mApplication.setUserLocation(location);
            mApplication.setRenrotoAuthToken(authToken);
        }
        MixPanelUtils.trackLoggedInWithFacebook(mMixPanel);
        // getActivity is null once the fragment is detached; in that case the callback stays
        // registered until onDestroy.
        if(getActivity()!=null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void onLoggedInFailure() {
        // The new Throwable only puts a stack trace in the log, to show which path led here.
        Log.d(TAG, "FacebookLoginFragment: onLoggedInFailure: ", new Throwable());
        dismissProgDialog();
        // Clears the application's Facebook login state before the screen closes.
        mApplication.logoutFB();
        if(getActivity()!=null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    private void dismissProgDialog() {
        if(progDialog!=null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * Returns without saving when the activity is gone. Otherwise it adds a user row for the
     * server id and email, and makes that row's id the current user only if no Renroto login
     * exists. It then stores the self player linked to that user with both the server and Facebook
     * ids.
     */
    private void createSelfPlayer(String fname, String lname, String email,  long serverId, long fbId) {
        if(getActivity()==null || getActivity().isFinishing()) {
            return;
        }
        long userId;
        RenrotoDataSource dataSource = new RenrotoDataSource(getActivity());
        userId = dataSource.addNewUser(serverId, email);
        if(isFirstLoginAfterDbUpgrade) {
            dataSource.updateUserOfMatchesTeamsPlayers(userId);
        }
        if(!mApplication.isRenrotoLoggedIn) {
            mApplication.setCurrentUserId(userId);
        }
        dataSource.createSelfPlayer(fname, lname, email, serverId, fbId, userId, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "FacebookLoginFragment: onActivityResult");
        // The Facebook SDK needs this forwarding to deliver the login result to the registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity, and unregistering stops
        // callbacks from reaching a destroyed fragment.
        dismissProgDialog();
        super.onDestroy();
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }
}
