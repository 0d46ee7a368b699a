// Stand-in for Facebook's login screen: a plain screen built in code with "Log in as test user"
// (RESULT_OK, carrying the permissions asked) and "Cancel" (RESULT_CANCELED). Needs a manifest entry.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class StandInLoginActivity extends Activity {

    /** The request code every stand-in login is started with. */
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";

    static Intent newIntent(Context context, Collection<String> permissions) {
        ArrayList<String> asked = new ArrayList<String>();
        if (permissions != null) {
            asked.addAll(permissions);
        }
        return new Intent(context, StandInLoginActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView message = new TextView(this);
        message.setText("Facebook (local test user)\nPermissions asked: "
                + (asked != null ? asked : "[]"));
        layout.addView(message);

        Button logIn = new Button(this);
        logIn.setText("Log in as test user");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Every permission asked for is sent back as granted. The real login screen lets
                // the user decline some of them.
                result.putStringArrayListExtra(EXTRA_PERMISSIONS,
                        asked != null ? asked : new ArrayList<String>());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(logIn);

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
