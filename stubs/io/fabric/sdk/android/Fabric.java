/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-report SDK's loader, which no registry
 * serves: with(context, kits) keeps the kits started; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
    }

    /** A feature started through Fabric. */
    public static abstract class Kit {
    }
}
