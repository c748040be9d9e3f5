package com.dorvetec.ohbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bikeserver.BikeServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    private BikeServer server;
    private WXEntryActivity activity;

    @Before
    public void start() throws Exception {
        server = BikeServer.start();
        activity = AppRunner.startMainScreen();
        DeviceData.networkAdressEnv.PRE_VERSION_URL = server.baseUrl();
        AppRunner.callSystem(activity, "changeToTestServer");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchWordGoesThroughThePageSignatureToTheServerAndBack() throws Exception {
        activity.locationsearchwithword("civic");
        String ask = AppRunner.lastCall(activity, "createSignature");
        JSONArray args = new JSONArray("[" + ask.substring(ask.indexOf('(') + 1, ask.length() - 1) + "]");
        assertEquals("createMapquestPoiSigntrue", args.getString(2));
        JSONObject request = new JSONObject(args.getString(1));
        assertEquals("civic", request.getString("q"));

        AppRunner.sign(activity, request.toString(), "createMapquestPoiSigntrue");
        AppRunner.waitFor(() -> AppRunner.lastCall(activity, "setlocationsearchresult") != null);

        String result = AppRunner.lastCall(activity, "setlocationsearchresult");
        JSONArray places = new JSONArray(new JSONArray("[" + result.substring(result.indexOf('(') + 1, result.length() - 1) + "]").getString(0));
        assertEquals(2, places.length());
        assertEquals("Civic Centre", places.getJSONObject(0).getString("title"));
        assertEquals("114.0579,22.5431", places.getJSONObject(0).getString("location"));
    }

    @Test
    public void anEmptyWordSendsNothing() {
        activity.locationsearchwithword("");
        assertNull(AppRunner.lastCall(activity, "createSignature"));
    }
}
