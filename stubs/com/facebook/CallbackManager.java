// Stand-in for the Facebook SDK's CallbackManager (plain stand-in for Facebook sign-in): hands the login
// screen's result to the callbacks registered through LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {
    private final Map<Integer, FacebookCallback<com.facebook.login.LoginResult>> callbacks = new HashMap<>();

    public void registerLoginCallback(int requestCode, FacebookCallback<com.facebook.login.LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<com.facebook.login.LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) return false;
        return LoginManager.getInstance().onActivityResult(resultCode, data, callback);
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
