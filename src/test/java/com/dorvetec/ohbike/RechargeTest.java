/*
 * A single test of the recharge. The channel and amount go to the page for a signature, and the
 * signed charge reaches a local BikeServer, which records it. The page is then told the recharge
 * completed. Finally a joinPayapalPage call opens the given payment address in an outside view
 * activity. The server is stopped in a finally block even when an assertion fails.
 */
package com.dorvetec.ohbike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bikeserver.BikeServer;

/** The recharge, signed by the page, charged at payment/; the payment page in the browser. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeIsChargedAndToldThenThePaymentPageOpens() throws Exception {
        BikeServer server = BikeServer.start();
        try {
            WXEntryActivity activity = AppRunner.startMainScreenOn(server);
            // Both the channel and the amount arrive from the page as strings.
            activity.userrecharge("paypal", "20");
            AppRunner.signAsked(activity, "recharge");
            AppRunner.waitFor(() -> AppRunner.lastCall(activity, "userRechargeCompleted") != null);
            // The server records the amount as the number 20, with id 1 and type "normal".
            assertEquals("{\"id\":1,\"channel\":\"paypal\",\"amount\":20,\"type\":\"normal\"}", server.charges().get(0).toString());

            AppRunner.callSystem(activity, "joinPayapalPage", "https://pay.example/checkout?id=1");
            Intent browser = shadowOf(activity).getNextStartedActivity();
            // The payment page is opened as a plain view intent with the address unchanged.
            assertEquals(Intent.ACTION_VIEW + " https://pay.example/checkout?id=1", browser.getAction() + " " + browser.getDataString());
        } finally {
            server.stop();
        }
    }
}
