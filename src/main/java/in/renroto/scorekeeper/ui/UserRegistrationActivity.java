/*
 * Registers a new account from a name, email and password form, or hands off to the Facebook or
 * Google+ log-in screens, then moves on to the entry page or back to the caller. onCreate first
 * settles the stored version and upgrade flags, and may jump straight to EntryPage for a user who
 * is already logged in. The submit button runs validateForm, which fills the shared string fields,
 * and then starts RegistrationTask. That task posts the registration and then a log-in on a
 * background thread. Both the task's success dialog and a RESULT_OK from a log-in screen lead to
 * onLoggedIn, which decides where to go next.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends Activity {
    private static final String TAG = "renroto";
    private Button submitButton;
    private EditText fullnameEditText;
    private EditText emailEditText, passwordEditText,
            confirmPasswordEditText;
    private LatoTextView fullnameError, emailError, passwordError,
            confirmPasswordError;
    private LinearLayout facebookRegisterLayout;
    private String fullnameString, emailString, passwordString,
            confirmPasswordString;
    /**
     * _ctx is the activity itself; anonymous listeners and dialogs use it as their Context,
     * because inside them a plain this refers to the listener.
     */
    private Context _ctx = this;
    private ImageButton facebookReadThisButton;
    private Button googlePlusButton;
    private ProgressDialog progDialog;
    private RegistrationTask mRegistrationTask;
    /**
     * Counts the runs of the start-up scroll runnable in onCreate; the runnable stops reposting
     * itself after its ninth run.
     */
    private int mScrollRepeat = 0;
    private RenrotoApplication mApplication;
    /**
     * True when onCreate found the upgrade marker; it is passed on to FacebookLoginActivity as an
     * intent extra.
     */
    private boolean isFirstLoginAfterDbUpgrade;
    /**
     * Read from the intent extra, default true; onLoggedIn opens EntryPage only when it is set,
     * and otherwise just finishes.
     */
    private boolean redirectToMatchList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        mApplication = (RenrotoApplication) getApplication();

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        // If appVersion is not yet saved, default value, fetch the version from
        // package manager and save it in appVersion
        int appVersion = settings.getInt("app_version", -1);
        if (appVersion == -1) {
            try {
                // commit() writes synchronously, so the value is stored before the rest of
                // onCreate runs; a NameNotFoundException only logs and leaves the key unset, so
                // the next launch tries again.
                settings.edit()
                        .putInt("app_version",
                                getPackageManager().getPackageInfo(
                                        getPackageName(), 0).versionCode)
                        .commit();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG,
                        "UserRegistrationActivity: onCreate: NameNotFoundException: ",
                        e);
            }
        }

        // A saved "oldVersionNumber" marks the first launch after a database upgrade. Both
        // sessions are logged out and both version keys are removed, so this runs once per
        // upgrade. It also skips the already-logged-in shortcut below. Opening the database first
        // runs the upgrade, which saves that key.
        mApplication.getDataManager().getWritableDatabase();
        this.isFirstLoginAfterDbUpgrade = settings.getInt("oldVersionNumber",
                -1) != -1;
        if (isFirstLoginAfterDbUpgrade) {
            mApplication.logoutRenroto();
            mApplication.logoutFB();
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("oldVersionNumber");
            editor.remove("newVersionNumber");
            editor.commit();
        } else if (!getIntent().getBooleanExtra("forceRelogin", false)
                && settings.getBoolean("loggedIn", false)) {
            // Reached only when no upgrade was found. An intent with forceRelogin true keeps the
            // form shown even for a logged-in user; otherwise EntryPage opens, this activity
            // finishes, and the return skips the view setup below.
            startActivity(new Intent(_ctx, EntryPage.class));
            finish();
            return;
        }
        redirectToMatchList = getIntent().getBooleanExtra(
                "redirectToMatchList", true);
        submitButton = (Button) findViewById(R.id.register_submit_button);
        ((TextView) findViewById(R.id.register_header_app_name))
                .setText("renroto");
        facebookRegisterLayout = (LinearLayout) findViewById(R.id.register_facebook_register_layout);
        // Facebook log-in needs the network, so without it only a dialog shows. With a connection,
        // FacebookLoginActivity starts with request code 1, and onActivityResult treats a non-OK
        // result for that code as a failure that needs a dialog.
        facebookRegisterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mApplication.isNetConnected()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(_ctx);
                    dialog.setMessage(R.string.login_dialogMsg_no_internet);
                    dialog.setPositiveButton(android.R.string.ok, null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(_ctx,
                            FacebookLoginActivity.class);
                    intent.putExtra("isFirstLoginAfterDbUpgrade",
                            isFirstLoginAfterDbUpgrade);
                    startActivityForResult(intent, 1);
                }
            }
        });

       
        googlePlusButton = (Button) findViewById(R.id.register_googlepluslogin_Button);
        // Google+ log-in starts without a network check; its request code lets onActivityResult
        // close a cancelled or failed attempt without a dialog.
        googlePlusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserRegistrationActivity.this,
                        GooglePlusLoginActivity.class);
                startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_GOOLGEPLUS_LOGIN);
			
			}
		});
        
        
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validateForm returns true when any field failed, so the request only goes out
                // when it returns false; the call also refreshes fullnameString, emailString and
                // passwordString, which are used here.
                if (!validateForm()) {
                    // Splits the name at the first run of whitespace into at most two parts: "Ann
                    // Marie Lee" gives "Ann" and "Marie Lee", while "Ann" alone gives one part and
                    // is sent below with an empty last name.
                    String[] name = fullnameString.split("\\s+", 2);
                    if (!mApplication.isNetConnected()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                _ctx);
                        dialog.setMessage(R.string.register_dialogMsg_no_internet);
                        dialog.setPositiveButton(android.R.string.ok, null);
                        dialog.show();
                    } else {
                        // The task is kept in mRegistrationTask so the progress dialog's cancel
                        // listener and onBackPressed can cancel it; the array order email,
                        // password, first name, last name is the order doInBackground reads its
                        // params in.
                        mRegistrationTask = new RegistrationTask();

                        Utils.executeAsyncTask(mRegistrationTask, new String[] {
                                emailString, passwordString, name[0],
                                name.length > 1 ? name[1] : "" });
                    }
                }
            }
        });
        final Handler timerHandler = new Handler();
        final ScrollView scrollview = (ScrollView) findViewById(R.id.register_scrollviewscroll);
        // Nudges the form down after one second. The runnable scrolls 10 pixels and reposts itself
        // every 10 ms while mScrollRepeat, read before it is incremented, is not 8. It runs with
        // counts 0 through 8, so it scrolls nine times, 90 pixels in all, on the UI thread that
        // created timerHandler.
        scrollview.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollBy(0, 10);
                if (mScrollRepeat++ != 8)
                    timerHandler.postDelayed(this, 10);
            }
        }, 1000);
    }

    /**
     * Reads all four fields into the string fields, shows or hides an error label under each, and
     * returns true if any check failed. Every check runs even after an earlier one fails, so all
     * errors show at once.
     */
    private boolean validateForm() {
        fullnameEditText = (EditText) findViewById(R.id.register_fullname_edittext);
        emailEditText = (EditText) findViewById(R.id.register_email_edittext);
        passwordEditText = (EditText) findViewById(R.id.register_password_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.register_confirm_password_edittext);

        fullnameError = (LatoTextView) findViewById(R.id.register_fullname_error);
        emailError = (LatoTextView) findViewById(R.id.register_email_error);
        passwordError = (LatoTextView) findViewById(R.id.register_password_error);
        confirmPasswordError = (LatoTextView) findViewById(R.id.register_confirm_password_error);

        boolean error = false;

        fullnameString = fullnameEditText.getText().toString();
        emailString = emailEditText.getText().toString();
        passwordString = passwordEditText.getText().toString();
        confirmPasswordString = confirmPasswordEditText.getText().toString();

        // A name must be non-empty and contain no digit, so "Ann2" fails with the username error
        // label.
        if (!TextUtils.isEmpty(fullnameString)) {
            if (fullnameString.matches(".*\\d.*")) {
                fullnameError
                        .setText(R.string.register_username_validate_error_label);
                fullnameError.setVisibility(TextView.VISIBLE);
                error = true;
            } else {
                fullnameError.setVisibility(TextView.GONE);
            }
        } else {
            fullnameError.setVisibility(TextView.VISIBLE);
            error = true;
        }
        // The email must be non-empty and match Android's Patterns.EMAIL_ADDRESS; the blank case
        // and the malformed case show different messages.
        if (!TextUtils.isEmpty(emailString)) {
            emailError.setVisibility(TextView.GONE);
            if (Patterns.EMAIL_ADDRESS.matcher(emailString)
                    .matches()) {
                emailError.setVisibility(TextView.GONE);
            } else {
                emailError
                        .setText(R.string.register_email_validate_error_label);
                emailError.setVisibility(TextView.VISIBLE);
                error = true;
            }
        } else {
            emailError.setText(R.string.register_blank_error_label);
            emailError.setVisibility(TextView.VISIBLE);
            error = true;
        }

        // The password needs at least 5 characters: "abcd" fails with the length message formatted
        // with 5. The confirm field is compared only once the length passes, so a short password
        // never shows the mismatch label.
        if (!TextUtils.isEmpty(passwordString)) {
            passwordError.setVisibility(TextView.GONE);
            if (passwordString.length() >= 5) {
                if (confirmPasswordString.equals(passwordString)) {
                    passwordError.setVisibility(TextView.GONE);
                    confirmPasswordError.setVisibility(TextView.GONE);
                } else {
                    confirmPasswordError
                            .setText(R.string.register_confirm_password_validate_error_label);
                    confirmPasswordError.setVisibility(TextView.VISIBLE);
                    error = true;
                }
            } else {
                passwordError.setText(String.format(
                        getString(R.string.register_password_validate_error_label),
                        5));
                passwordError.setVisibility(TextView.VISIBLE);
                error = true;
            }
        } else {
            passwordError.setText(R.string.register_blank_error_label);
            passwordError.setVisibility(TextView.VISIBLE);
            error = true;
        }
        // true means invalid; the submit listener goes on only when this is false.
        return error;
    }

    /**
     * Called after any successful log-in or registration. With redirectToMatchList set, it calls
     * updateOrphanedMatchScorers on a new RenrotoDataSource and opens EntryPage with CLEAR_TASK
     * and NEW_TASK, so EntryPage becomes the only activity in a fresh task. Otherwise it just
     * finishes, and the caller receives whatever result was set.
     */
    public void onLoggedIn() {
        if (redirectToMatchList) {
            RenrotoDataSource db = new RenrotoDataSource(_ctx);
            db.updateOrphanedMatchScorers();
            Intent intent = new Intent(_ctx, EntryPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        // RESULT_OK from either log-in screen counts as logged in, whatever the request code. A
        // non-OK Google+ result is closed quietly, while any other non-OK result, such as one for
        // Facebook's request code 1, shows the Facebook failure dialog.
        if (resultCode == Activity.RESULT_OK) {
            onLoggedIn();
        } else if(requestCode ==Constants.REQUESTCODE_ACTIVITY_GOOLGEPLUS_LOGIN){
        	// Google+ login cancelled or failed: no dialog
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(_ctx);
            dialog.setTitle(R.string.login_dialogMsg_loginFailed_title);
            dialog.setMessage(R.string.RenrotoLoginActivity_Dialog_Message_FBLoginFailed);
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.show();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---------METHODS-FOR-USING-AsyncTask--------------

    private class RegistrationTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds the text shown on failure, not a resource id. It starts as the generic
         * unknown-error string and is replaced by the server's reason only in the "-7" case, so
         * download and JSON errors show the generic text.
         */
        String errorMsgId = getResources().getString(
                R.string.login_dialogMsg_unknown_error);
        /**
         * Starts as success and is changed only by the listeners: "-4" on a download error, "-2" on
         * unparseable JSON, "-7" when the server status is not "1".
         */
        String status = "1";

        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built here because onPreExecute runs on the UI thread. Cancelling the dialog calls
            // cancel(true) on the task, and AsyncTask then skips onPostExecute, so no result
            // dialog appears.
            progDialog = new ProgressDialog(_ctx);
            progDialog.setMessage(getResources().getString(
                    R.string.login_registerButton_label));
            progDialog.setTitle(getResources().getString(
                    R.string.login_dialogMsg_loggin_in_Title));
            progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mRegistrationTask.cancel(true);
                }
            });
            progDialog.show();
        }

        /**
         * Keeps the token, names, e-mail and self player that the log-in answer gives, as the
         * Facebook and Google log-ins do. A refused log-in shows the server's reason.
         */
        DownloadJsonJob.DownloadListenerInterface loginListener = new DownloadJsonJob.DownloadListenerInterface() {

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "UserRegistrationActivity: loginListener: exception: ", e);
                status = "-4";
            }

            @Override
            public void onDownloadComplete(JSONObject result) {
                try {
                    // Any status that does not trim to "1" stops here with the server's reason,
                    // before anything is stored locally.
                    if (!result.getString("status").trim().equals("1")) {
                        status = "-7";
                        errorMsgId = result.getString("reason");
                        return;
                    }
                    String firstName = result.getString("first_name");
                    String secondName = result.getString("last_name");
                    String email = result.getString("email_address");
                    long serverId = result.getLong("server_id");
                    // Stores the user first: addNewUser returns the local user id, which becomes
                    // the current user and is passed to createSelfPlayer as the owner of the self
                    // player, so these calls must stay in this order.
                    RenrotoDataSource datasource = new RenrotoDataSource(_ctx);
                    long userId = datasource.addNewUser(serverId, email);
                    mApplication.setCurrentUserId(userId);
                    datasource.createSelfPlayer(firstName, secondName, email, serverId, -1L, userId, "");
                    mApplication.setLoggedIn(firstName, 1);
                    mApplication.setUserFirstName(firstName);
                    mApplication.setUserSecondName(secondName);
                    mApplication.setUserEmail(email);
                    mApplication.setRenrotoAuthToken(result.getString("auth_token"));
                } catch (JSONException e) {
                    Log.e(TAG, "UserRegistrationActivity: loginListener: JSONException", e);
                    status = "-2";
                }
            }
        };

        // The code to be executed in a background thread.
        @Override
        protected String doInBackground(String... params) {
            // Sets the shared status from the registration answer. Any status that does not trim
            // to "1" becomes "-7" and takes the server's reason, so the code after the request
            // only checks for "1".
            DownloadJsonJob.DownloadListenerInterface allDataListener = new DownloadJsonJob.DownloadListenerInterface() {

                @Override
                public void onError(Exception e) {
                    Log.e(TAG,
                            "UserRegistrationActivity: allDataListener: exception: ",
                            e);
                    status = "-4";
                }

                @Override
                public void onDownloadComplete(JSONObject result) {
                    try {
                        status = result.getString("status");
                        Log.d(TAG,
                                "UserRegistrationActivity: allDataListener: onDownloadComplete"
                                        + " status: " + status);
                        if (!status.trim().equals("1")) {
                            Log.e(TAG,
                                    "UserRegistrationActivity: allDataListener: onDownloadComplete:"
                                            + " Problem with result, status="
                                            + status);
                            status = "-7";
                            errorMsgId = result.getString("reason");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG,
                                "UserRegistrationActivity: allDataListener: onDownloadComplete:"
                                        + " JSONException", e);
                        status = "-2";
                    }
                }
            };
            // The registration fields are username (the email), password, first_name and
            // last_name, read from params in the order the submit listener passed them.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", params[0]));
            nameValuePairs.add(new BasicNameValuePair("password", params[1]));
            nameValuePairs.add(new BasicNameValuePair("first_name", params[2]));
            nameValuePairs.add(new BasicNameValuePair("last_name", params[3]));
            // start() runs the request on this task's thread and returns once the listener has
            // set status. onPostExecute reads only the status and error message fields.
            new DownloadJsonJob("POST",
                    Constants.URL_REGISTERATION, nameValuePairs,
                    allDataListener, UserRegistrationActivity.class
                            .getSimpleName()).start();
            // The log-in listener writes the same status field, so a failed log-in right after a
            // successful registration still ends in the failure dialog.
            if (status.equals("1")) {
                // The new account logs in at once with the same e-mail and password.
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(Constants.POSTPARAM_USERNAME, params[0]));
                nameValuePairs.add(new BasicNameValuePair(Constants.POSTPARAM_PASSWORD, params[1]));
                new DownloadJsonJob("POST", Constants.URL_LOGIN, nameValuePairs,
                        loginListener, UserRegistrationActivity.class
                                .getSimpleName()).start();
            }
            return null;
        }

        // Method to execute after doInBackground() has executed.
        // Executes in main thread.
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the progress dialog before either result dialog is shown.
            if (progDialog != null)
                progDialog.dismiss();

            if (status.equals("1")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(_ctx);
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.register_dialogMsg_success_msg);
                dialog.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // The reply intent carries the entered email under "email".
                                // setResult must come before onLoggedIn, because its finish()
                                // delivers the result to a caller that used
                                // startActivityForResult.
                                Intent intent = new Intent();
                                intent.putExtra("email", emailString);
                                setResult(Activity.RESULT_OK, intent);
                                onLoggedIn();
                            }
                        });
                // Not cancelable, so only OK can close it. OK returns the entered email to the
                // caller with RESULT_OK and goes on as a log-in does.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // Shows the server's reason for "-7", or the generic unknown-error text otherwise;
                // the form stays open, so the user can correct it and submit again.
                AlertDialog.Builder dialog = new AlertDialog.Builder(_ctx);
                dialog.setTitle(R.string.register_dialogMsg_registerFailed_title);
                dialog.setMessage(errorMsgId);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any registration still running, which also skips its result dialog, then sets
        // RESULT_OK for the caller before the activity finishes.
        if (mRegistrationTask != null)
            mRegistrationTask.cancel(true);
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    // ----------END-METHODS-FOR-USING-AsyncTask------------

}
