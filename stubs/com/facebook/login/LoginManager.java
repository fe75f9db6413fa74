// Stand-in for the Facebook SDK's LoginManager (plain stand-in for Facebook sign-in, no real sign-in): opens
// the stand-in login screen (com.facebook.FacebookActivity) for a result and, from that result, sets the
// current AccessToken and Profile; logOut clears them.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code of the login screen (the SDK's offset for login). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(LOGIN_REQUEST_CODE, callback);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (token == null) {
            callback.onError(new FacebookException("Login failed: no access token"));
            return true;
        }
        ArrayList<String> permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                permissions == null ? new ArrayList<String>() : permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(accessToken.getUserId(), data.getStringExtra(FacebookActivity.EXTRA_NAME)));
        callback.onSuccess(new LoginResult());
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
