/*
 * Latitude and longitude pair passed between the map code and the page.
 */
package com.dorvetec.ohbike.data;

public class MapLatLng {
    public double latitude;
    public double longitude;

    public MapLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
