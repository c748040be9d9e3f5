/*
 * Wraps a MapView and the platform LocationManager behind a static instance that is rebuilt
 * whenever a new context asks for it. The constructor attaches the map at index 0 and requests the
 * GoogleMap asynchronously, so addBike and the other drawing methods expect onMapReady to have
 * run. Positions reach nowLocation through onLocationChanged or newestLocation; the first one
 * moves the camera and calls refreshbikelist. refreshbikelist asks webviewDelegate for signed
 * requests, and the page's replies come back through addBike, addBack and addPolyLine. The caller
 * must assign webviewDelegate.
 */
package com.dorvetec.ohbike.googlemapservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.MapLatLngBouds;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ohbike.dorvetec.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map beneath the page and the phone's location (Android's LocationManager): bikes, racks,
 * fences, the searched place and its route. One instance at a time; LocationService reaches it
 * with a null context.
 */
public class GoogleMapClientService implements OnMapReadyCallback, LocationListener {
    /**
     * Street-level zoom used whenever the camera jumps to the phone's location.
     */
    private static final float MY_LOCATION_ZOOM = 16f;
    /**
     * Minimum time between updates passed to requestLocationUpdates, 10,000 ms; the minimum
     * distance passed with it is 0.
     */
    private static final long LOCATION_INTERVAL = 10 * 1000;
    /**
     * getInstance replaces it for each new context, so an older instance keeps its own MapView but
     * is no longer reachable here.
     */
    private static GoogleMapClientService instance;

    public MainSceneWebviewDelegate webviewDelegate;
    /**
     * Last known phone position; it is null until a first fix arrives.
     */
    public MapLatLng nowLocation;
    /**
     * Once true it stays true; onLocationChanged uses its false state to move the camera for the
     * first fix only.
     */
    public boolean isLocation = false;

    private final Context mContext;
    private final MapView mapView;
    private final LocationManager locationManager;
    private GoogleMap googleMap;
    /**
     * Markers now on the map, kept so that each new list can remove the previous markers before
     * adding its own.
     */
    private final List<Marker> bikeMarkers = new ArrayList<>();
    private final List<Marker> rackMarkers = new ArrayList<>();
    private Marker searchMarker;
    private Polyline routeLine;
    /**
     * Makes refreshbikelist ask for the fence signature only once per instance, on the first call
     * that passes its guards.
     */
    private boolean isGeofenceAsked = false;

    private GoogleMapClientService(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mapView = new MapView(context);
        HttpManager.isAddGeofence = false;
        // onMapReady runs later on the main thread; until then googleMap is null.
        mapView.getMapAsync(this);
        // Only an Activity has views; with another Context the map stays detached until
        // setMapViewVisibility adds it.
        if (context instanceof Activity) {
            FrameLayout root = ((Activity) context).findViewById(R.id.root_layout);
            if (root != null) {
                root.addView(mapView, 0);
            }
        }
    }

    /** The instance for this context, made anew for a new screen; a null context gives the current one. */
    public static synchronized GoogleMapClientService getInstance(Context context) {
        // The same activity gets the existing instance and a different activity builds a new one;
        // null never builds and returns whatever exists, possibly null.
        if (context != null && (instance == null || instance.mContext != context)) {
            instance = new GoogleMapClientService(context);
        }
        return instance;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Bike markers carry their JSON as tag and it is handed to the page; rack and search
        // markers have no tag, so a tap on them does nothing.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTag() != null && webviewDelegate != null) {
                    webviewDelegate.showTipsBikeInformation(marker.getTag().toString());
                }
                // Returning true consumes the tap, so the map neither centers on the marker nor
                // opens its info window.
                return true;
            }
        });
        // A tap on empty map closes the bike details that the page shows.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (webviewDelegate != null) {
                    webviewDelegate.hideTipsBikeInformation();
                }
            }
        });
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /** Asks for location (request 1008) when it isn't granted, else starts locating. */
    public void connect() {
        // Both fine and coarse location must be held; if either is missing, both are requested and
        // locating does not start in this call.
        if (!PerimissUtil.selfPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                || !PerimissUtil.selfPermissionGranted(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The cast requires mContext to be an Activity; the answer arrives in its permission
            // result with request code 1008.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1008);
        } else {
            initMapLocationData();
        }
    }

    public void disconnect() {
        stopUpdateLocation();
    }

    public void initMapLocationData() {
        startLocationUpdates(true);
    }

    /** Starts updates from each provider that is on; moveCamera moves the map to a known location. */
    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates(boolean moveCamera) {
        // Each enabled provider delivers to onLocationChanged; with both providers off, no updates
        // come.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, 0, this);
            }
        }
        // The cached fix gives a position at once, before any update arrives.
        Location last = newestLocation();
        if (last != null) {
            setNowLocation(last);
            if (moveCamera) {
                mylocationHaveChanged(nowLocation);
            }
        }
    }

    public void stopUpdateLocation() {
        locationManager.removeUpdates(this);
    }

    public boolean isLocationEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressWarnings("MissingPermission")
    private Location newestLocation() {
        Location newest = null;
        // Takes the fix with the latest timestamp across enabled providers; for example, GPS at
        // time 1000 and network at 1500 gives the network fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void setNowLocation(Location location) {
        nowLocation = new MapLatLng(location.getLatitude(), location.getLongitude());
        isLocation = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Read before setNowLocation sets isLocation, so only a fix arriving while isLocation is
        // still false moves the camera; later fixes only update nowLocation.
        boolean first = !isLocation;
        setNowLocation(location);
        if (first) {
            mylocationHaveChanged(nowLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Moves the camera to the location and refreshes the bikes around it. */
    public void mylocationHaveChanged(MapLatLng location) {
        if (googleMap == null || location == null) {
            return;
        }
        // moveCamera is instant, so the bike request that follows uses the new center and visible
        // region.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(location), MY_LOCATION_ZOOM));
        refreshbikelist();
    }

    public void getNowPhoneLocation() {
        if (nowLocation != null) {
            webviewDelegate.setNowPhoneLocation(nowLocation, NetworkAdressEnv.NOW_MAP_LOCATION_TYPE);
        }
    }

    /** Called every 10 s during a ride: listens again (a stopped main screen stops listening), sends the newest location to the page. */
    public void serviceLocation() {
        // Passing false leaves the rider's map view in place while listening resumes.
        startLocationUpdates(false);
        Location last = newestLocation();
        if (last != null) {
            setNowLocation(last);
            getNowPhoneLocation();
        }
    }

    /** Asks the page to sign the requests for the bikes (and racks at rack zoom) in view. */
    public void refreshbikelist() {
        if (googleMap == null || webviewDelegate == null) {
            return;
        }
        CameraPosition camera = googleMap.getCameraPosition();
        LatLngBounds visible = googleMap.getProjection().getVisibleRegion().latLngBounds;
        MapLatLngBouds bounds = new MapLatLngBouds(toMapLatLng(visible.southwest), toMapLatLng(visible.northeast));
        float[] distance = new float[1];
        // The radius is the distance in meters from the camera center to the visible northeast
        // corner; a view about 1 km by 1 km gives roughly 707 m, half its diagonal.
        Location.distanceBetween(camera.target.latitude, camera.target.longitude,
                visible.northeast.latitude, visible.northeast.longitude, distance);
        // Bikes are requested only when GameData.deviceData.checkNowOrderIsStandBy() returns true,
        // which needs GameData.Init to have run; racks and fences are handled either way.
        if (GameData.deviceData.checkNowOrderIsStandBy()) {
            webviewDelegate.getBikeListSignature(camera.target.latitude, camera.target.longitude, (int) distance[0],
                    NetworkAdressEnv.NOW_MAP_LOCATION_TYPE, bounds, camera.zoom);
        }
        // At or above the rack zoom, the page is asked for racks and shows its rack tips; below
        // it, rack markers are cleared and the tips hidden.
        if (camera.zoom >= NetworkAdressEnv.ShowBikeBackRackMinZoomLevel) {
            webviewDelegate.getBikeBackRackList(bounds, camera.zoom);
            webviewDelegate.changeBackRackTipsStatus(true);
        } else {
            removeMarkers(rackMarkers);
            webviewDelegate.changeBackRackTipsStatus(false);
        }
        if (!isGeofenceAsked) {
            isGeofenceAsked = true;
            webviewDelegate.getGeofenceSignature();
        }
    }

    /**
     * The server's bike list, {"data":[{"id","lat","lng","outside","parkingType","discount","isBike"}]}:
     * one marker a bike, in place of the old ones. A tap on one shows its details.
     */
    public void addBike(String bikeList) {
        try {
            // Parsing happens before the old markers are removed, so a reply without data leaves
            // the current markers in place.
            JSONArray bikes = new JSONObject(bikeList).getJSONArray("data");
            removeMarkers(bikeMarkers);
            for (int i = 0; i < bikes.length(); i++) {
                JSONObject bike = bikes.getJSONObject(i);
                // Each bike needs lat and lng; if one is missing the loop stops and the markers
                // added so far stay on the map.
                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(bike.getDouble("lat"), bike.getDouble("lng"))));
                // The whole bike object becomes the tag that onMarkerClick sends to the page.
                marker.setTag(bike.toString());
                bikeMarkers.add(marker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The server's racks, {"data":[{"id","name","lat","lng"}]}, in place of the old ones. */
    public void addBack(String rackList) {
        try {
            JSONArray racks = new JSONObject(rackList).getJSONArray("data");
            removeMarkers(rackMarkers);
            for (int i = 0; i < racks.length(); i++) {
                JSONObject rack = racks.getJSONObject(i);
                // Rack markers carry a title but no tag, so onMarkerClick passes them over.
                rackMarkers.add(googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(rack.getDouble("lat"), rack.getDouble("lng")))
                        .title(rack.optString("name"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeAllBikeList() {
        removeMarkers(bikeMarkers);
    }

    private void removeMarkers(List<Marker> markers) {
        for (Marker marker : markers) {
            marker.remove();
        }
        // Cleared after removal so that the list matches what is on the map.
        markers.clear();
    }

    /** Zooms to rack level around the phone. */
    public void zoomShowBikeRack() {
        if (googleMap != null && nowLocation != null) {
            // Zooming exactly to the threshold lets a later refreshbikelist fetch racks, since its
            // test is >=.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(nowLocation),
                    NetworkAdressEnv.ShowBikeBackRackMinZoomLevel));
        }
    }

    /** One polygon a fence; each fence is {"name","points":[[lat,lng],...]}. */
    public void drawNomalGeo(JSONArray fences, int type) {
        // Polygons are added here and never removed, so each call draws on top of the fences drawn
        // before.
        try {
            for (int i = 0; i < fences.length(); i++) {
                JSONArray points = fences.getJSONObject(i).getJSONArray("points");
                PolygonOptions polygon = new PolygonOptions();
                for (int j = 0; j < points.length(); j++) {
                    // Each point is a two-element array read as latitude, then longitude.
                    polygon.add(new LatLng(points.getJSONArray(j).getDouble(0), points.getJSONArray(j).getDouble(1)));
                }
                googleMap.addPolygon(polygon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getPOIListFromWords(String words) {
        webviewDelegate.getPoiDataSignature(words);
    }

    /** The place the user chose ({"title","address","location":"lon,lat"}): a marker and the route to it. */
    public void getLocationDetailInfoWithPlaceID(String locationInformation) {
        try {
            // The location string puts longitude first; for example, "121.5,25.0" gives latitude
            // 25.0 and longitude 121.5.
            String[] lonLat = new JSONObject(locationInformation).getString("location").split(",");
            MapLatLng destination = new MapLatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
            // Only one search marker exists at a time; the previous one is removed first.
            if (searchMarker != null) {
                searchMarker.remove();
            }
            searchMarker = googleMap.addMarker(new MarkerOptions().position(toLatLng(destination)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(toLatLng(destination)));
            // Without a known phone position, only the marker is placed and no route is requested.
            if (nowLocation != null) {
                webviewDelegate.getRouteDateSignature(MainSceneWebviewDelegate.MAP_TYPE_MAPQUEST, nowLocation, destination);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The server's route, {"data":[[lat,lng],...]}, in place of the old one. */
    public void addPolyLine(String route) {
        try {
            JSONArray points = new JSONObject(route).getJSONArray("data");
            PolylineOptions line = new PolylineOptions();
            for (int i = 0; i < points.length(); i++) {
                line.add(new LatLng(points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1)));
            }
            // The old line is removed only after the new points parse, so a malformed reply keeps
            // the previous route.
            if (routeLine != null) {
                routeLine.remove();
            }
            routeLine = googleMap.addPolyline(line);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSearchLocation() {
        if (nowLocation != null) {
            // Sent as "lat,lng", the reverse of the order read in
            // getLocationDetailInfoWithPlaceID.
            webviewDelegate.setSearchLocation(nowLocation.latitude + "," + nowLocation.longitude);
        }
    }

    public void setReportLocation() {
        if (nowLocation != null) {
            webviewDelegate.setReportLocation(nowLocation.latitude + "," + nowLocation.longitude);
        }
    }

    /** Shows or hides the map beneath the page. */
    public void setMapViewVisibility(FrameLayout frameLayout, int visibility) {
        // The map is attached on first use when the constructor attached nothing; at index 0 it
        // draws beneath the other children.
        if (mapView.getParent() == null) {
            frameLayout.addView(mapView, 0);
        }
        // Any value other than VISIBLE, including INVISIBLE, becomes GONE.
        mapView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private static LatLng toLatLng(MapLatLng location) {
        return new LatLng(location.latitude, location.longitude);
    }

    private static MapLatLng toMapLatLng(LatLng location) {
        return new MapLatLng(location.latitude, location.longitude);
    }
}
