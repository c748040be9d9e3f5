/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This is told when the map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
