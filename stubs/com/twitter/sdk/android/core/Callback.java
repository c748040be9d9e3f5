/*
 * Stand-in for the Twitter sign-in SDK (com.twitter.sdk.android.core), which no registry serves: a
 * plain sign-in service that answers only what a test's own call sets. This is a call's callback.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
