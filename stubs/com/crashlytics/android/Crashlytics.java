/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that no registry
 * serves: a kit that Fabric.with starts and that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
