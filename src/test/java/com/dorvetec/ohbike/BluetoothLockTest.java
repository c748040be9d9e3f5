/*
 * Drives the main screen's bridge calls for unlocking a bike and for checking the lock at the end
 * of a ride, against the simulated Bluetooth LE lock in LockStandIn. Each test then checks the
 * page scripts the app emits, the adapter's scan callbacks, the GATT connections made to the lock,
 * and the Bluetooth log lines sent. start() resets the static log state, opens the main screen,
 * turns the adapter on and builds a lock whose key and password match what call() sends. The
 * lock's replies run off the main thread and are posted to the main looper, so assertions wait
 * through waitFor or logSent rather than reading results at once.
 */
package com.dorvetec.ohbike;

import static com.dorvetec.ohbike.AppRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.location.LocationManager;
import android.os.Build;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Unlock and the end-of-ride lock check with the lock stand-in; the Bluetooth log buffer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLockTest {
    /**
     * END is the prefix of the page call that reports the lock check; the tests append the lock
     * state ("0" open, "1" closed) and the battery level.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01", END = "callH5Function(\"forcedEndOfOrder\",";
    /**
     * The exact script expected each time a connection to the lock completes: the lock's mac, its
     * battery 80 (LockStandIn's default) and "1".
     */
    static final String DONE = "callH5Function(\"connectBluetoothDeviceComplete\",\"" + MAC + "\",\"80\",\"1\")";
    WXEntryActivity activity;
    LockStandIn lock;
    /**
     * The lock looks up its device on this same default adapter and delivers advertisements to the
     * scan callbacks registered on it.
     */
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void start() {
        // LogUtil's buffer and flag are static, so without this reset one test's log would leak
        // into the next.
        LogUtil.sb = null;
        LogUtil.isReplace = false;
        activity = startMainScreen();
        shadowOf(adapter).setEnabled(true);
        // The key and password match the JSON built by call(), so the lock can decrypt requests
        // and "123456" opens it, while "000000" is refused.
        lock = new LockStandIn(MAC, "0123456789abcdef", "123456");
    }

    void call(String name, String pwd) {
        // "QR42" reappears in every sent log line, just before the 10000 field.
        callSystem(activity, name, "{\"mac\":\"" + MAC + "\",\"key\":\"0123456789abcdef\",\"pwd\":\"" + pwd + "\"}", "", "QR42");
    }

    @Test
    public void unlockScansRetriesAFailedDiscoveryConnectsAgainAfterADropUnlocksAndLogsARefusal() throws Exception {
        // The first service discovery reports GATT_FAILURE, so the app must discover again before
        // it can finish connecting.
        lock.failedDiscoveries = 1;
        call("searchBluetoothDevice", "123456");
        // A single LE scan callback means the search started a scan and has not connected yet.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        lock.advertise();
        waitFor(activity, DONE, 1, 6);
        // The retried discovery leaves the codes 10013 and 10014 side by side in the log buffer.
        assertTrue(LogUtil.sb.toString().contains(",10013,10014,"));
        // A disconnection on the second GATT the lock has seen must make the app connect again, so
        // DONE appears a second time.
        shadowOf(shadowOf(lock.device).getBluetoothGatts().get(1)).notifyDisconnection(MAC);
        assertEquals(2, waitFor(activity, DONE, 2, 6).size());
        // Counts the bike list requests made so far, so the next assertion can require exactly one
        // more after the order is created.
        int bikes = waitFor(activity, "getBikeListSignature", 0, 0).size();
        callSystem(activity, "createOrderComplete");
        assertEquals(bikes + 1, waitFor(activity, "getBikeListSignature", bikes + 1, 3).size());
        assertTrue(scripts(activity).contains("callH5Function(\"openBluetoothDevice\",\"" + MAC + "\",\"80\")"));
        // The lock answered the unlock request with the right password, so its closed flag turned
        // false.
        assertFalse(lock.closed);

        lock.closed = true; // a known lock connects at once
        // The wrong password makes the lock reply 1 and stay closed, which leads to the "Unlock
        // failed" toast and a sent log.
        call("searchBluetoothDevice", "000000");
        assertEquals(3, waitFor(activity, DONE, 3, 3).size());
        callSystem(activity, "createOrderComplete");
        // The fields every sent log line carries after the order id: user id, email or phone,
        // Android release, app version 1.0.0, brand, model with spaces turned to dashes, the QR
        // code and 10000. The order id is "-1" until setOrderId sets one.
        String log = logSent(activity, 1, 3), head = "," + GameData.userData.userId + "," + GameData.userData.userEmailAddressOrPhoneNumber
                + ",Android:" + Build.VERSION.RELEASE + ",1.0.0," + Build.BRAND + "," + Build.MODEL.replace(" ", "-") + ",QR42,10000,";
        assertEquals("Unlock failed", ShadowToast.getTextOfLatestToast());
        assertTrue(log, log.startsWith("-1" + head) && log.endsWith(",10030,10023"));
        callSystem(activity, "setOrderId", "O77");
        assertTrue(logSent(activity, 2, 3).startsWith("O77" + head));
    }

    @Test
    public void noLockIn20sOffersRetryOrCancelAndMissingServicesBringANewConnection() throws Exception {
        lock.servicesReady = false;
        call("searchBluetoothDevice", "123456");
        // Without the fee7 service the app never reaches the lock; the first sent log ends with
        // code 10026, and the dialog asks the user to retry or cancel.
        assertTrue(logSent(activity, 1, 25).endsWith(",QR42,10000,10026"));
        assertEquals("The bike could not be found nearby", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Right after the retry the app has not yet made a new connection.
        assertEquals(1, shadowOf(lock.device).getBluetoothGatts().size());
        logSent(activity, 2, 25);
        // By the time the second log is sent, the retry has opened a second GATT connection to the
        // lock.
        assertEquals(2, shadowOf(lock.device).getBluetoothGatts().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling sends a third log that adds code 10032 and tells the page the unlock failed.
        assertTrue(logSent(activity, 3, 1).endsWith(",10026,10032"));
        assertTrue(scripts(activity).contains("callH5Function(\"unlockChangeToFail\")"));
    }

    @Test
    public void lockCheckAsksForLocationThenReportsAnOpenOrAClosedLockWithTheLog() throws Exception {
        callSystem(activity, "setOrderStatus", 0);
        callSystem(activity, "setNativeLanguage", "e30=");
        LocationManager location = activity.getSystemService(LocationManager.class);
        // With location off, the check shows the location dialog instead of scanning.
        shadowOf(location).setLocationEnabled(false);
        call("checkBluetoothDevice", "123456");
        assertEquals("Please allow location in Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(location).setLocationEnabled(true);
        lock.closed = false;
        call("checkBluetoothDevice", "123456");
        lock.advertise();
        // The lock is open, so the check reports "0" with battery 80 and sends a log ending in
        // 10021,10034.
        assertEquals(END + "\"0\",\"80\")", waitFor(activity, END, 1, 3).get(0));
        assertTrue(logSent(activity, 1, 1).endsWith(",10021,10034"));
        lock.closed = true;
        // Reconnecting to the lock it already knows repeats the check, which now reports "1" and
        // logs 10020,10035.
        callSystem(activity, "reconnectBlueTooth");
        assertEquals(END + "\"1\",\"80\")", waitFor(activity, END, 2, 3).get(1));
        assertTrue(logSent(activity, 2, 1).endsWith(",10020,10035"));
    }

    @Test
    public void bluetoothTurnedOnConnectsAndAClosedLockWaitsForTheParkingBeacon() throws Exception {
        callSystem(activity, "setOrderStatus", 0);
        shadowOf(adapter).setEnabled(false);
        call("checkBluetoothDevice", "123456");
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        // With Bluetooth off, the check asks the system to enable it using request code 1009;
        // action and code are compared as one string.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE + 1009, enable.intent.getAction() + enable.requestCode);
        // ibeacon_open is "false" in the app's resources
        ReflectionHelpers.setField(ReflectionHelpers.getField(activity, "bluetoothAdapter"), "isIBeaconOpen", true);
        shadowOf(adapter).setEnabled(true);
        // The OK result resumes the check; the loop then polls up to 200 times 20 ms until the app
        // has opened a GATT connection to the lock.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        lock.advertise();
        for (int i = 0; i < 200 && shadowOf(lock.device).getBluetoothGatts().isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        // With the lock closed and beacon mode on, nothing is reported yet, because the app waits
        // for the parking beacon.
        assertEquals(0, waitFor(activity, END, 1, 0).size());
        BluetoothDevice beacon = adapter.getRemoteDevice("11:22:33:44:55:66"), other = adapter.getRemoteDevice("11:22:33:44:55:77");
        shadowOf(beacon).setName("BC01");
        // An advertisement from a device named BC01 counts as the parking beacon and ends the
        // order with the closed state.
        LockStandIn.advertise(beacon, new byte[31]);
        assertEquals(END + "\"1\",\"80\")", waitFor(activity, END, 1, 1).get(0));

        activity.callSystemFunction("reconnectBlueTooth", "W10="); // the beacon seen first
        LockStandIn.advertise(beacon, new byte[31]);
        assertEquals(2, waitFor(activity, END, 2, 2).size());

        callSystem(activity, "reconnectBlueTooth"); // other devices only
        LockStandIn.advertise(other, new byte[31]);
        // Another device's advertisement only makes the app warn and show beacon tips; no third
        // END is emitted.
        assertEquals(1, waitFor(activity, "warnBikeBeacon", 1, 7).size());
        assertEquals(1, waitFor(activity, "showTipsBeacon", 1, 0).size());
        assertEquals(2, waitFor(activity, END, 3, 0).size());
        callSystem(activity, "clickEndOrderButton");
        LockStandIn.advertise(other, new byte[31]);
        // After the end-order button is pressed, an advertisement from the other device does end
        // the order.
        assertEquals(3, waitFor(activity, END, 3, 1).size());
        callSystem(activity, "setOrderStatus", 1);
    }

    @Test
    public void noLockIn20sWhileRidingShowsTheAlertAndSendsTheLog() throws Exception {
        callSystem(activity, "setOrderStatus", 0);
        callSystem(activity, "reconnectBlueTooth"); // before any lock is known: nothing to reconnect
        call("checkBluetoothDevice", "123456");
        // No lock is found, so the app sends a log ending 10029,10033 and asks the page to show
        // its Bluetooth alert.
        assertTrue(logSent(activity, 1, 25).endsWith(",10029,10033"));
        assertTrue(scripts(activity).contains("callH5Function(\"showAlertByBlueTooth\")"));
    }
}
