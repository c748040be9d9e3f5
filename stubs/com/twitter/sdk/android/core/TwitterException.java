/*
 * Stand-in for the Twitter sign-in SDK (com.twitter.sdk.android.core), which no registry serves: a
 * plain sign-in service that answers only what a test's own call sets. This is a failed call.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
