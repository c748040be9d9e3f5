/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This tells what part of the world the view shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final VisibleRegion region;

    Projection(VisibleRegion region) {
        this.region = region;
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
