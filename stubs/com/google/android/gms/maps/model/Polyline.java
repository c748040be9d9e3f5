/*
 * Stand-in for the Google map renderer (com.google.android.gms.maps), which draws only through
 * Google Play services, absent here: a plain renderer that keeps what is drawn on it. This is a line drawn on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final List<LatLng> points;
    private final List<Polyline> owner;

    public Polyline(List<LatLng> points, List<Polyline> owner) {
        this.points = points;
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
