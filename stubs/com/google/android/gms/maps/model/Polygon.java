/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This is an area drawn on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon {
    private final List<LatLng> points;
    private final List<Polygon> owner;

    public Polygon(List<LatLng> points, List<Polygon> owner) {
        this.points = points;
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
