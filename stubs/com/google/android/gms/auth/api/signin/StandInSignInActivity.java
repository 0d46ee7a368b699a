// Stand-in for Google's sign-in screen: a plain screen built in code with "Sign in as test user"
// (RESULT_OK with the local test account) and "Cancel" (RESULT_CANCELED). Needs a manifest entry.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInSignInActivity extends Activity {

    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.signin.REQUEST_EMAIL";
    static final String EXTRA_ID = "com.google.android.gms.signin.ID";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.signin.DISPLAY_NAME";
    static final String EXTRA_EMAIL = "com.google.android.gms.signin.EMAIL";

    private static final String DEFAULT_ID = "100000000000000000001";
    private static final String DEFAULT_NAME = "Test User";
    private static final String DEFAULT_EMAIL = "test.user@example.com";

    /**
     * Unlike the real Google sign-in screen, which hands back an account the user picks from the
     * device, "Sign in as test user" here always returns these locally held values, so whatever
     * setTestAccount last stored. Nothing is fetched from Google.
     */
    private static String testId = DEFAULT_ID;
    private static String testName = DEFAULT_NAME;
    private static String testEmail = DEFAULT_EMAIL;

    /** The account "Sign in as test user" gives. */
    public static synchronized void setTestAccount(String id, String displayName, String email) {
        testId = id;
        testName = displayName;
        testEmail = email;
    }

    /** Back to the default test account, with nobody signed in. */
    public static synchronized void reset() {
        setTestAccount(DEFAULT_ID, DEFAULT_NAME, DEFAULT_EMAIL);
        GoogleSignIn.setLastSignedInAccount(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean requestEmail = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView message = new TextView(this);
        synchronized (StandInSignInActivity.class) {
            message.setText("Google (local test account)\n" + testName + " <" + testEmail + ">");
        }
        layout.addView(message);

        Button signIn = new Button(this);
        signIn.setText("Sign in as test user");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                synchronized (StandInSignInActivity.class) {
                    result.putExtra(EXTRA_ID, testId);
                    result.putExtra(EXTRA_DISPLAY_NAME, testName);
                    if (requestEmail) {
                        result.putExtra(EXTRA_EMAIL, testEmail);
                    }
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(signIn);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }
}
