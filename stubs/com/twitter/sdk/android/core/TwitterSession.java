/*
 * Stand-in for the Twitter sign-in SDK (com.twitter.sdk.android.core), which no registry serves: a
 * plain sign-in service that answers only what a test's own call sets. This is a signed-in user.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
