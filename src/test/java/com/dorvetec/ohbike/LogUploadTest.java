/*
 * Starts the app against a local BikeServer and fills the static Bluetooth log buffer with an
 * order id and a phone number. It then checks that uploadLogSignature asks the page to sign an
 * admin_oplog_needlogin request whose remark is the buffer, and that the signed request reaches
 * the server's logger. The buffer is cleared and the replace flag reset whether or not the upload
 * succeeds.
 */
package com.dorvetec.ohbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bikeserver.BikeServer;

/** The Bluetooth log buffer, signed by the page, to logger/ (as the lock's callbacks send it). */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private BikeServer server;
    private WXEntryActivity activity;

    @Before
    public void start() throws Exception {
        server = BikeServer.start();
        activity = AppRunner.startMainScreenOn(server);
        // Clears any earlier buffer, so the line added below starts with the order id ORD7.
        LogUtil.sb = null;
        GameData.userData.orderId = "ORD7";
        GameData.userData.userEmailAddressOrPhoneNumber = "+852 5555 0101";
        // Adding the open-lock entry sets the replace flag that the tests later expect to be
        // cleared.
        LogUtil.addServerLog(LogUtil.OPEN_LOCK);
        assertTrue(LogUtil.isReplace);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theBufferGoesSignedToTheLoggerAndIsCleared() throws Exception {
        String buffer = LogUtil.sb.toString();
        activity.webviewDelegate.uploadLogSignature();
        JSONObject asked = AppRunner.signAsked(activity, "uploadLogSignature");
        assertEquals("admin_oplog_needlogin", asked.getString("t"));
        assertTrue(buffer.startsWith("ORD7,") && buffer.equals(asked.getString("remark")));

        // Once the upload has run, the buffer is gone and the flag is reset.
        AppRunner.waitFor(() -> LogUtil.sb == null);
        assertFalse(LogUtil.isReplace);
        assertEquals("admin_oplog_needlogin", server.logs().get(0).get("t"));
        assertEquals(buffer, server.logs().get(0).get("remark"));
        // A signature answered once the buffer is gone sends nothing.
        AppRunner.sign(activity, asked.toString(), "uploadLogSignature");
        // The second signature finds no buffer, so the server still holds only one log.
        assertEquals(1, server.logs().size());
    }

    @Test
    public void aFailedUploadClearsTheBufferTooAndWithoutOneNothingIsAsked() throws Exception {
        activity.webviewDelegate.uploadLogSignature();
        // With the server stopped, the upload fails, yet the buffer is still cleared.
        server.stop();
        AppRunner.signAsked(activity, "uploadLogSignature");
        AppRunner.waitFor(() -> LogUtil.sb == null);
        assertFalse(LogUtil.isReplace);

        activity.webviewDelegate.uploadLogSignature();
        AppRunner.idle();
        // With no buffer, a second call asks for no signature, so only the first createSignature
        // call exists.
        assertEquals(1, AppRunner.scripts(activity).stream().filter(s -> s.contains("createSignature")).count());
    }
}
