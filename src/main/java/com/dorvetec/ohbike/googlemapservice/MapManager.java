/*
 * Thin layer over a GoogleMapClientService fetched once in the constructor: nearly every method
 * forwards to it, so map drawing, search and location work all happen in the service. The host
 * forwards its lifecycle here. onStart connects the client. onResume starts location updates and
 * onStop stops them and disconnects, but both do so only while coarse and fine location permission
 * are granted. nowLocation is a copy of the service's location, refreshed only by
 * initMapLocationData, relocmyposition and onResume.
 */
package com.dorvetec.ohbike.googlemapservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;

import org.json.JSONArray;

public class MapManager
{
    private Context mContext;
    private GoogleMapClientService googleMapClientService;

    /**
     * Read after calls to initMapLocationData, relocmyposition or onResume. Between those calls it
     * can lag behind the service's own nowLocation.
     */
    public MapLatLng nowLocation;

    public MapManager(Context context,Bundle savedInstanceState)
    {
        mContext = context;
        googleMapClientService = GoogleMapClientService.getInstance(mContext);
    }


    public void setWebviewDelegate(MainSceneWebviewDelegate _mainSceneWebviewDelegate)
    {
        // The delegate is stored on the service itself, not kept in this manager.
        googleMapClientService.webviewDelegate = _mainSceneWebviewDelegate;
    }

    public void initMapLocationData(){
        // Init runs first so the next line copies the location it produces.
        googleMapClientService.initMapLocationData();
        nowLocation = googleMapClientService.nowLocation;
    }
    public void setLocationToH5(){
    }
    public void getPOIListFromWords(String words){
        // An empty query is dropped without reaching the service. A null query throws, because
        // equals is called on it.
        if (!words.equals(""))
            googleMapClientService.getPOIListFromWords(words);
    }
    public static void mapStart(final Context context){
    }

    public void onStart()
    {
        if(googleMapClientService != null)
            googleMapClientService.connect();

    }

    public void onStop()
    {
        // Both permissions must be granted. If either is missing, updates are neither stopped nor
        // the client disconnected.
        if(googleMapClientService != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Updates are stopped while the client is still connected, then the connection is
            // closed.
            googleMapClientService.stopUpdateLocation();
            googleMapClientService.disconnect();

        }
    }

    public void removeAllBikeList(){
        googleMapClientService.removeAllBikeList();

    }
    public void zoomShowBikeRack(){
        googleMapClientService.zoomShowBikeRack();
    }

    public void setReportLocation(){
        googleMapClientService.setReportLocation();
    }

    /**
     * 空实现，暂不生效
     */
    public void updateGeofenceAndBikeList()
   {

    }

    public void setMapViewVisibility(FrameLayout frameLayout, int visible){
        googleMapClientService.setMapViewVisibility(frameLayout,visible);
    }

    public boolean isLocationEnable(){
        return googleMapClientService.isLocationEnable();
    }
    public void setsearchlocationfinaldata(String locationInformation){
        // The argument is passed to the service as a place ID, which it uses to look up location
        // details.
        googleMapClientService.getLocationDetailInfoWithPlaceID(locationInformation);
    }

    public void setSearchLocation(){
        googleMapClientService.setSearchLocation();
    }

    public void refreshbikelist(){
        googleMapClientService.refreshbikelist();
    }

    public void relocmyposition()
    {
        // Runs only when the service has a location (isLocation). It re-sends the service's
        // current location through mylocationHaveChanged, then copies it here.
        if(googleMapClientService != null && googleMapClientService.isLocation == true)
        {
            googleMapClientService.mylocationHaveChanged(googleMapClientService.nowLocation);
            nowLocation = googleMapClientService.nowLocation;
        }
    }

    public void onResume()
     {

        // Same permission check as onStop, so starting and stopping updates are gated alike.
        if (googleMapClientService != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMapClientService.startLocationUpdates(false);
            nowLocation = googleMapClientService.nowLocation;
        }
    }

    public void addBike(String bikeList){
        googleMapClientService.addBike(bikeList);
    }

    public void addBack(String bikeList)
    {
        googleMapClientService.addBack(bikeList);
    }

    public void addPolyLine(String point){
        googleMapClientService.addPolyLine(point);
    }
    public void drawNomalGeo(JSONArray jso,int type){
        googleMapClientService.drawNomalGeo(jso,type);
    }
    public void getNowPhoneLocation(){
        googleMapClientService.getNowPhoneLocation();
    }

    public void serviceLocation(){
        if (googleMapClientService != null)
            googleMapClientService.serviceLocation();
    }
}
