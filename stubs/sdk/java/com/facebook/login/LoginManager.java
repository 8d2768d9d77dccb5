// Stand-in for the Facebook SDK's LoginManager: no Facebook servers or app here. A login asks the host for an
// account: startActivityForResult(new Intent(LOGIN_ACTION) with the string-array extra EXTRA_PERMISSIONS,
// REQUEST_CODE). The host answers through the activity's onActivityResult (which the app forwards to its
// CallbackManager): RESULT_OK with the string extras EXTRA_ID "id", EXTRA_FIRST_NAME "first_name",
// EXTRA_LAST_NAME "last_name", EXTRA_EMAIL "email" -> onSuccess, and that account becomes the current token and
// profile; RESULT_CANCELED -> onCancel; RESULT_OK without an "id" -> onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public final class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_EMAIL = "email";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[permissions.size()]));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ID) != null) {
                    // This token records no granted permissions, unlike the SDK's token, which
                    // lists those the user allowed.
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ID),
                            data.getStringExtra(EXTRA_FIRST_NAME), data.getStringExtra(EXTRA_LAST_NAME),
                            data.getStringExtra(EXTRA_EMAIL));
                    AccessToken.setCurrentAccessToken(token);
                    // The profile is current at once, before onSuccess; the SDK fetches it only
                    // after login, so there it may still be null.
                    Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_ID),
                            data.getStringExtra(EXTRA_FIRST_NAME), data.getStringExtra(EXTRA_LAST_NAME)));
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onError(new FacebookException("Login answered without an account"));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
