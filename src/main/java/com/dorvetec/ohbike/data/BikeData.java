/*
 * Data holder for one bike on the map: its location, parking type (NORMAL_PARKING or NO_PARKING,
 * default normal), discount and two flags.
 */
package com.dorvetec.ohbike.data;

public class BikeData {

	public int outside = 0;
	public boolean isBike = true;

	public MapLatLng location;

	public static int NORMAL_PARKING = 0;
	public static int NO_PARKING = 1;
	public int parkingType = NORMAL_PARKING;

	public static final int NOMAL_BIKE_DISCOUNT = 1;
	public double discount;


}
