/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This is a camera move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
