// Stand-in for Google sign-in's GoogleSignIn: reads the stand-in sign-in screen's result and keeps
// the last signed-in account in memory (signOut and StandInSignInActivity.reset clear it).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Succeeds, and remembers the account, only for a result carrying one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data != null ? data.getStringExtra(StandInSignInActivity.EXTRA_ID) : null;
        if (id == null) {
            return Tasks.forException(new Exception("Sign-in result carries no account"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(StandInSignInActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL));
        setLastSignedInAccount(account);
        return Tasks.forResult(account);
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }
}
