/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This is a point on the map.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
