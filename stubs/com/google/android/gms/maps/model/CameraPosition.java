/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This is where the camera looks.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
