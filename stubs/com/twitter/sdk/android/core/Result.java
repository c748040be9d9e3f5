/*
 * Stand-in for the Twitter sign-in SDK (com.twitter.sdk.android.core), which no registry serves: a
 * plain sign-in service that answers only what a test's own call sets. This is a call's result.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
