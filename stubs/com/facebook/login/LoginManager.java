// Stand-in for the Facebook SDK's LoginManager: opens the stand-in login screen for result
// (StandInLoginActivity.REQUEST_CODE); the caller forwards the result to its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Use CallbackManager.Factory.create()");
        }
        callbackManager.setLoginCallback(callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager != null) {
            callbackManager.setLoginCallback(null);
        }
    }

    /**
     * Nothing checks that these are read permissions. The SDK throws if a publish permission is
     * among them.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(
                StandInLoginActivity.newIntent(fragment.getActivity(), permissions),
                StandInLoginActivity.REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(StandInLoginActivity.newIntent(activity, permissions),
                StandInLoginActivity.REQUEST_CODE);
    }

    /** Forgets the current token; the permissions granted stay with the test user. */
    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
