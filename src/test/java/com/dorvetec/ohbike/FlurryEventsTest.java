/*
 * Opens the main screen with a stored user id and a set device id, sends two joinPage events
 * through the pushFlurryPoint bridge call, and polls Flurry's streaming files until a single
 * pattern finds both events in order. The first event should carry the user id; the second, sent
 * after the user id is cleared, should carry the device id.
 */
package com.dorvetec.ohbike;

import static com.dorvetec.ohbike.PageBridgeTest.b64;
import static com.dorvetec.ohbike.AppRunner.*;
import static org.junit.Assert.*;

import android.provider.Settings;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.staticinfo.NowShowPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.*;
import java.util.regex.Pattern;

/** Flurry events. Flurry records (JSON frames, texts in base64) under the first app of its class loader: a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.flurry.android")
public class FlurryEventsTest {

    @Test
    public void pushFlurryPoint() throws Exception {
        PageBridgeTest.user().edit().putInt("userId", 4242).commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        var a = startMainScreen();
        callSystem(a, "pushFlurryPoint", "joinPage", b64("{\"page\":\"profile\"}"));
        // Joining the profile page also sets the current page id to 2.
        assertEquals(2, NowShowPage.nowPageId);
        // With no user id, the next event must report the device id dev-7 instead.
        GameData.userData.userId = 0;
        callSystem(a, "pushFlurryPoint", "joinPage", b64("{\"page\":\"payPageV2\"}"));

        // Flurry writes names and values in base64, so the pattern matches the encoded event name
        // and the encoded page key within the same JSON object.
        String event = "\"fl.event.name\":\"" + b64("joinPage") + "\"[^}]*\"" + b64("page") + "\":\"";
        Pattern recorded = Pattern.compile("\"fl.apikey\":\"OHBIKEFLURRYKEY0000\".*\"fl.demo.userid\":\"4242\".*" + event
                + b64("profile") + "\".*\"fl.demo.userid\":\"dev-7\".*" + event + b64("payPageV2") + "\"", Pattern.DOTALL);
        StringBuilder frames = new StringBuilder();
        // Polls up to 200 times 100 ms, rebuilding the text from scratch each round, since the
        // files can be rewritten or moved; ISO-8859-1 maps each byte to one char, so binary parts
        // cannot break the match.
        for (int i = 0; i < 200 && !recorded.matcher(frames).find(); i++) {
            Thread.sleep(100);
            frames.setLength(0);
            try {
                for (Object p : Files.walk(Paths.get(a.getFilesDir() + "/.fstreaming")).filter(Files::isRegularFile).sorted().toArray()) {
                    frames.append(new String(Files.readAllBytes((Path) p), "ISO-8859-1"));
                }
            } catch (Exception notYetOrMoved) {
            }
        }
        assertTrue(recorded.matcher(frames).find());
    }
}
