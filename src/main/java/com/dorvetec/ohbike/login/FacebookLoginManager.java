/*
 * Starts Facebook sign-in for one activity and routes the result back through a CallbackManager.
 * beginLogin registers the callback, so it must run before the activity forwards onActivityResult
 * to setOnActivityResult. The SDK is initialized in the constructor only if it was not initialized
 * already.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook sign-in. The SDK's app id is the facebook_app_id string, named in the manifest.
 */
public class FacebookLoginManager {
    public boolean isLogin = false;
    private final Activity activity;
    private final CallbackManager callbackManager;

    public FacebookLoginManager(Activity activity) {
        this.activity = activity;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
    }

    public void beginLogin(FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        // Set when the flow starts, before any result arrives; this class does not clear it on
        // success or failure.
        isLogin = true;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
