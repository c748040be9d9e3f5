/*
 * Holds one GoogleSignInClient for the app, built from the first context passed in, and runs
 * sign-in through an activity result. googleBeginLogin stores the activity as the listener and
 * launches the sign-in screen. The activity must then pass its result to getSignedInAccountResult,
 * which turns it into a success or failure call.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.ohbike.dorvetec.R;

/**
 * Google sign-in, one instance for the app. The ID token is asked for the web client id.
 */
public class GoogleLoginManager {
    public static final int REQUEST_GOOGLE_SIGN_IN = 9001;
    private static GoogleLoginManager googleLoginManager;
    private final GoogleSignInClient client;
    private TwitterLoginCallback callback;

    private GoogleLoginManager(Context context) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_web_client_id))
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(context, options);
    }

    public static synchronized GoogleLoginManager getGoogleLoginManager(Context context) {
        // Later contexts are ignored; the client keeps the options built from the first call's
        // context.
        if (googleLoginManager == null) {
            googleLoginManager = new GoogleLoginManager(context);
        }
        return googleLoginManager;
    }

    /** The activity answers the result through its TwitterLoginCallback methods. */
    public void googleBeginLogin(Activity activity) {
        // The cast throws ClassCastException unless the activity implements TwitterLoginCallback.
        callback = (TwitterLoginCallback) activity;
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    public void getSignedInAccountResult(int requestCode, Intent data) {
        // Results with another request code, or arriving before any login began, are ignored.
        if (requestCode != REQUEST_GOOGLE_SIGN_IN || callback == null) {
            return;
        }
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, which becomes
            // onGoogleLoginFailed.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            callback.onGoogleLoginSuccess(account);
        } catch (ApiException e) {
            callback.onGoogleLoginFailed();
        }
    }

    public void googleLogOut(Context context) {
        client.signOut();
    }
}
