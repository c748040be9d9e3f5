/*
 * Stand-in for the Twitter sign-in SDK (com.twitter.sdk.android.core), which no registry serves: a
 * plain sign-in service that answers only what a test's own call sets. authorize keeps the caller's callback
 * until a test answers it with complete or fail; nothing answers it otherwise.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
    }

    public static void complete(TwitterSession session) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        callback.success(new Result<TwitterSession>(session));
    }

    public static void fail(String message) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        callback.failure(new TwitterException(message));
    }
}
