/*
 * A rectangle of map area, given by its southwest and northeast corners.
 */
package com.dorvetec.ohbike.data;

public class MapLatLngBouds {
    public MapLatLng southwest;
    public MapLatLng northeast;

    public MapLatLngBouds(MapLatLng southwest, MapLatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
