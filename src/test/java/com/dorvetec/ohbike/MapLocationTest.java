/*
 * Runs the main screen against a local BikeServer, Robolectric's location manager shadow and the
 * map held by GoogleMapClientService. Each feature is followed from a bridge call, through the
 * createSignature script the page is asked to answer, to the server request, the markers, polygons
 * and polylines on the map, and the scripts sent back to the page. locate grants the location
 * permission and then reports a position through moveTo. request and signLast find the last
 * request with a given tag and sign it; asked counts such requests, and markers counts bike or
 * rack markers.
 */
package com.dorvetec.ohbike;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.googlemapservice.GoogleMapClientService;
import com.dorvetec.ohbike.service.LocationService;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ohbike.dorvetec.R;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import bikeserver.BikeServer;

/** Location, bikes and racks, fences, route and ride tracking: from the bridge to the map and the page. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {
    private BikeServer server;
    private WXEntryActivity activity;
    private ShadowLocationManager locations;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        server = BikeServer.start();
        activity = AppRunner.startMainScreen();
        // Points the app at the local server; the fences test later switches to a "down/" path to
        // make requests fail.
        useServer(server.baseUrl());
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Fetches the map the main screen has already set up; after the activity is recreated it
        // must be fetched again.
        map = GoogleMapClientService.getInstance(null).getMap();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void useServer(String url) {
        DeviceData.networkAdressEnv.PRE_VERSION_URL = url;
        AppRunner.callSystem(activity, "changeToTestServer");
    }

    /** The user allows location (request 1008) and the phone reports where it is. */
    private void locate(double lat, double lng) {
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The app must have asked for location with request code 1008 before a grant is delivered;
        // both results are 0, which is PERMISSION_GRANTED.
        assertEquals(1008, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(1008, asked.requestedPermissions, new int[]{0, 0});
        moveTo(lat, lng);
    }

    private void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        locations.simulateLocation(location);
        // Runs the main looper so the app's location listener handles the new position.
        AppRunner.idle();
    }

    /** The arguments of the last call of the page function name. */
    private JSONArray args(String name) throws Exception {
        return AppRunner.args(AppRunner.lastCall(activity, name));
    }

    /** How many times the page was asked to sign the request tagged tag. */
    private int asked(String tag) {
        int count = 0;
        for (String script : AppRunner.scripts(activity)) {
            // Counts createSignature calls whose last argument is the tag.
            count += script.startsWith("callH5Function(\"createSignature\"") && script.endsWith("\"" + tag + "\")") ? 1 : 0;
        }
        return count;
    }

    /** The last request tagged tag that the page was asked to sign. */
    private JSONObject request(String tag) throws Exception {
        String call = null;
        for (String script : AppRunner.scripts(activity)) {
            // Keeps the last matching script; the request JSON is its second argument.
            call = script.endsWith("\"" + tag + "\")") ? script : call;
        }
        return new JSONObject(AppRunner.args(call).getString(1));
    }

    private void signLast(String tag) throws Exception {
        AppRunner.sign(activity, request(tag).toString(), tag);
    }

    private int markers(boolean bikes) {
        int count = 0;
        for (Marker marker : map.getMarkers()) {
            // Bike markers carry a tag and rack markers do not, so the tag decides which kind is
            // counted.
            count += (marker.getTag() != null) == bikes ? 1 : 0;
        }
        return count;
    }

    @Test
    public void locationAskedThenLocatedRelocatedAndDialogWhenOff() throws Exception {
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.root_layout)).getChildAt(0) instanceof MapView);
        activity.getNowPhoneLocation();
        // Before permission is granted, no position is sent to the page.
        assertNull(AppRunner.lastCall(activity, "setNowPhoneLocation"));

        locate(22.5431, 114.0579);
        assertEquals(22.5431, map.getCameraPosition().target.latitude, 1e-9);
        activity.getNowPhoneLocation();
        // The page receives latitude, longitude and "1" as strings.
        assertEquals("[\"22.5431\",\"114.0579\",\"1\"]", args("setNowPhoneLocation").toString());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.6, 114.2), 12));
        activity.relocmyposition();
        // Relocating brings the camera back to the phone's position at zoom 16, away from the
        // moved view.
        assertEquals(114.0579, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppRunner.callSystem(activity, "setNativeLanguage", Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP));
        AppRunner.callSystem(activity, "needcheckbluetoothbeforescan");
        // With both providers off, the scan check shows the location text and never tells the page
        // to start scanning.
        assertEquals(activity.getString(R.string.android_location_permissions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(AppRunner.lastCall(activity, "beginToScan"));
    }

    @Test
    public void bikesInViewRacksFromZoom15AndNoBikesInARide() throws Exception {
        locate(22.5431, 114.0579);
        activity.refreshbikelist();
        JSONObject request = request("getBikeListSignature");
        // The bike request carries the current zoom 16 from locating.
        assertEquals("16.0", request.getString("zoom"));
        signLast("getBikeListSignature");
        AppRunner.waitFor(() -> markers(true) == 3);
        signLast("getBikeBackRackList");
        AppRunner.waitFor(() -> markers(false) == 1);
        // The three bikes come first, so the fourth marker is the rack.
        assertEquals("Civic Centre rack", map.getMarkers().get(3).getTitle());
        assertTrue(AppRunner.lastCall(activity, "showTipsBike") != null);

        map.tapMarker(map.getMarkers().get(1));
        // Tapping the second bike marker sends that bike's data with id 100002.
        assertEquals("100002", new JSONObject(args("showTipsBikeInformation").getString(1)).getString("id"));
        map.tapMap(new LatLng(22.54, 114.05));
        assertTrue(AppRunner.lastCall(activity, "hideTipsBikeInformation") != null);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.5431, 114.0579), 14));
        int racksAsked = asked("getBikeBackRackList");
        activity.refreshbikelist();
        // At zoom 14 no rack list is asked, existing rack markers are removed and the bike tips
        // are hidden.
        assertEquals(racksAsked, asked("getBikeBackRackList"));
        assertEquals(0, markers(false));
        assertTrue(AppRunner.lastCall(activity, "hideTipsBike").endsWith("\"hideTipsBike\")"));

        AppRunner.callSystem(activity, "setOrderStatus", 0);
        // Order status 0 clears the bike markers, and refreshing asks for no bike list.
        assertEquals(0, markers(true));
        int bikesAsked = asked("getBikeListSignature");
        activity.refreshbikelist();
        assertEquals(bikesAsked, asked("getBikeListSignature"));
    }

    @Test
    public void fencesRetried3sAfterAFailureDrawnOnceAndAgainOnTheMainScreenMadeAgain() throws Exception {
        locate(22.5431, 114.0579);
        activity.refreshbikelist();
        assertEquals(1, asked("getGeofenceSignature"));

        useServer(server.baseUrl() + "down/");
        int sent = server.headers().size();
        signLast("getGeofenceSignature");
        AppRunner.waitFor(() -> server.headers().size() == sent + 1);
        Thread.sleep(300);
        // The request to the "down/" path reaches the server once, and this idle processes its
        // failure.
        AppRunner.idle(); // the failure
        Thread.sleep(300);
        // No retry happens within the next 300 ms, and no fence is drawn.
        assertEquals(sent + 1, server.headers().size());
        assertEquals(0, map.getPolygons().size());
        useServer(server.baseUrl());
        // Advancing the main looper 3 seconds triggers the retry, now to the working server, which
        // draws two fences, the first with 4 points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRunner.waitFor(() -> map.getPolygons().size() == 2);
        assertEquals(4, map.getPolygons().get(0).getPoints().size());

        int now = server.headers().size();
        signLast("getGeofenceSignature");
        Thread.sleep(300);
        // Signing again sends no request and keeps the two polygons, so fences are fetched once
        // per map.
        assertEquals(now, server.headers().size());
        assertEquals(2, map.getPolygons().size());

        activity.recreate(); // as on a rotation: a new main screen with a new map
        AppRunner.idle();
        activity = (WXEntryActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(WXEntryActivity.class::isInstance).findFirst().get();
        // The recreated main screen has a new map, which must get the fences again.
        map = GoogleMapClientService.getInstance(null).getMap();
        signLast("getGeofenceSignature");
        AppRunner.waitFor(() -> map.getPolygons().size() == 2);
    }

    @Test
    public void routeToTheChosenPlaceAndPhoneLocationForSearchAndReport() throws Exception {
        locate(22.5431, 114.0579);
        // The place's location is given as longitude then latitude.
        activity.setsearchlocationfinaldata("{\"title\":\"Central Library\",\"location\":\"114.0563,22.5451\"}");
        JSONObject request = request("createMapquestRouteSigntrue");
        // The request gives both ends as latitude then longitude, and the camera moves to the
        // destination.
        assertEquals("22.5431,114.0579", request.getString("from"));
        assertEquals("22.5451,114.0563", request.getString("to"));
        assertEquals(22.5451, map.getCameraPosition().target.latitude, 1e-9);
        signLast("createMapquestRouteSigntrue");
        AppRunner.waitFor(() -> map.getPolylines().size() == 1);
        LatLng corner = map.getPolylines().get(0).getPoints().get(1);
        assertEquals(22.5451, corner.latitude, 1e-9);
        // The route's second point joins the destination's latitude with the start's longitude.
        assertEquals(114.0579, corner.longitude, 1e-9);

        activity.redicttosearchpage();
        assertEquals("22.5431,114.0579", args("setSearchLocation").getString(0));
        AppRunner.callSystem(activity, "IntoReportPagePlus");
        // The search and report pages both receive the phone's position.
        assertEquals("22.5431,114.0579", args("setReportLocation").getString(1));
    }

    @Test
    public void rideRunsTheServiceSendingLocationEvery10sAndStandbyStopsIt() throws Exception {
        locate(22.5431, 114.0579);
        AppRunner.callSystem(activity, "setOrderStatus", 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Order status 0 starts LocationService.
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
        // The service runs in the foreground on notification channel "2", named LocationService.
        assertEquals("2", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("LocationService", notifications.getNotificationChannel("2").getName());

        moveTo(22.5440, 114.0590);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds later the page gets the new position, with trailing zeros dropped (22.5440
        // becomes "22.544").
        assertEquals("[\"22.544\",\"114.059\",\"1\"]", args("setNowPhoneLocation").toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity); // screen off: no listener
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        moveTo(22.5450, 114.0600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds after the screen-off, a GPS request is registered again and the newer
        // position reaches the page.
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals("[\"22.545\",\"114.06\",\"1\"]", args("setNowPhoneLocation").toString());

        int bikesAsked = asked("getBikeListSignature");
        AppRunner.callSystem(activity, "setOrderStatus", 1);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
        // Status 1 stops the service and asks for the bike list once more.
        assertEquals(bikesAsked + 1, asked("getBikeListSignature"));
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        moveTo(22.5460, 114.0610);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the service is destroyed, a later position no longer reaches the page.
        assertEquals("[\"22.545\",\"114.06\",\"1\"]", args("setNowPhoneLocation").toString());
    }
}
