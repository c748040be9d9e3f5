/*
 * Runs Twitter authorization for an activity, which must implement TwitterLoginCallback, and
 * passes the session or the exception to it.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in: the result goes to the activity's TwitterLoginCallback.
 */
public class TwitterLoginManager {
    private final Activity activity;
    /**
     * Created with the manager, so each TwitterLoginManager uses its own auth client.
     */
    private final TwitterAuthClient authClient = new TwitterAuthClient();

    public TwitterLoginManager(Activity activity) {
        this.activity = activity;
    }

    public void logIn() {
        // The cast comes before authorize, so an activity without the interface fails at once
        // rather than when the result arrives.
        final TwitterLoginCallback callback = (TwitterLoginCallback) activity;
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                callback.onTwitterSuccess(result);
            }

            @Override
            public void failure(TwitterException exception) {
                callback.onTwitterFailed(exception);
            }
        });
    }
}
