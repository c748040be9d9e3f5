/*
 * Methods that a sign-in screen implements: TwitterLoginManager calls the first two, and
 * GoogleLoginManager calls the last two.
 */
package com.dorvetec.ohbike.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * The screen that answers the social sign-ins.
 */
public interface TwitterLoginCallback {
    void onTwitterSuccess(Result<TwitterSession> result);

    void onTwitterFailed(TwitterException exception);

    void onGoogleLoginSuccess(GoogleSignInAccount result);

    void onGoogleLoginFailed();
}
