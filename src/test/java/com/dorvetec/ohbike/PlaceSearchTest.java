/*
 * Tests of the place search. A search word makes the activity ask the page to sign a MapQuest POI
 * request, the signed request goes to a local BikeServer, and the places it returns are handed to
 * the page through setlocationsearchresult. An empty word sends nothing at all. Each test starts
 * its own server and stops it afterwards.
 */
package com.dorvetec.ohbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        activity = AppRunner.startMainScreenOn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchWordGoesThroughThePageSignatureToTheServerAndBack() throws Exception {
        activity.locationsearchwithword("civic");
        // signAsked returns the request the page was asked to sign. Its q field carries the word
        // as typed.
        JSONObject request = AppRunner.signAsked(activity, "createMapquestPoiSigntrue");
        assertEquals("civic", request.getString("q"));

        // Waits until the server's answer has come back to the page.
        AppRunner.waitFor(() -> AppRunner.lastCall(activity, "setlocationsearchresult") != null);

        // The result reaches the page as one JSON array held as text, so it is parsed a second
        // time.
        JSONArray places = new JSONArray(AppRunner.args(AppRunner.lastCall(activity, "setlocationsearchresult")).getString(0));
        assertEquals(2, places.length());
        assertEquals("Civic Centre", places.getJSONObject(0).getString("title"));
        // Each place keeps the server's title, and its location is one comma-joined string.
        assertEquals("114.0579,22.5431", places.getJSONObject(0).getString("location"));
    }

    @Test
    public void anEmptyWordSendsNothing() {
        activity.locationsearchwithword("");
        // With an empty word no signature is requested, so no request can follow.
        assertNull(AppRunner.lastCall(activity, "createSignature"));
    }
}
