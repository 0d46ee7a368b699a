// Stand-in for the Facebook SDK's CallbackManager: turns the stand-in login screen's result into
// the current AccessToken and a call to the registered FacebookCallback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.StandInLoginActivity;

import java.util.ArrayList;

public final class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Used by LoginManager.registerCallback / unregisterCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Handles the login request code only; returns false for any other. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != StandInLoginActivity.REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = loginCallback;
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        ArrayList<String> permissions = data != null
                ? data.getStringArrayListExtra(StandInLoginActivity.EXTRA_PERMISSIONS) : null;
        if (permissions == null || StandInGraph.get().isOffline()) {
            if (callback != null) {
                callback.onError(new FacebookException(permissions == null
                        ? "Login result carries no permissions" : "No connection"));
            }
            return true;
        }
        AccessToken token = StandInGraph.get().logIn(permissions);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
