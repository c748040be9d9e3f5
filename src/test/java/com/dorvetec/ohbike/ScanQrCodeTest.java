/*
 * Robolectric tests of QR scanning on the main screen. Each test starts the screen through
 * AppRunner and drives the native side with callSystem, as the page would. It then checks dialogs,
 * started intents, the children of root_layout, the shadow camera and the scripts run in the web
 * view. Helpers read the preview's camera by reflection, report page changes through
 * pushFlurryPoint and feed built preview frames. Camera tests grant CAMERA first, because
 * scanQrCodeReady otherwise requests it with code 1005.
 */
package com.dorvetec.ohbike;

import static com.dorvetec.ohbike.AppRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.hardware.*;
import android.location.LocationManager;
import android.util.Base64;
import android.view.*;
import android.widget.FrameLayout;

import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ohbike.dorvetec.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The QR scan with the camera view under the page, the torch and the light sensor. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {
    /**
     * Used both as the permission names handed to onRequestPermissionsResult and for granting the
     * permission.
     */
    static final String[] CAMERA = {android.Manifest.permission.CAMERA};
    WXEntryActivity activity;
    FrameLayout layout;

    @Before
    public void start() {
        activity = startMainScreen();
        layout = activity.findViewById(R.id.root_layout);
    }

    Camera camera() {
        // Both field names are read by reflection, so renaming them in the activity fails at run
        // time, not at compile time. After a scan closes the preview, this gives null, as the
        // third test checks.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "scanQRCodeView"), "camera");
    }

    void page(String event, String page) {
        // Flag 2 is Base64.NO_WRAP, so the payload has no line break. For example, page "index" is
        // sent as the JSON {"p":"index"}.
        callSystem(activity, "pushFlurryPoint", event, Base64.encodeToString(("{\"p\":\"" + page + "\"}").getBytes(), 2));
    }

    static CharSequence dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void scanNeedsLocationThenBluetooth() throws Exception {
        callSystem(activity, "setNativeLanguage", "e30=");
        shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // With location off, the check stops at this dialog before Bluetooth is looked at.
        callSystem(activity, "needcheckbluetoothbeforescan");
        assertEquals("Please allow location in Settings", dialog());
        shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        callSystem(activity, "needcheckbluetoothbeforescan");
        // With Bluetooth off, the system is asked to switch it on instead of the scan starting.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        callSystem(activity, "needcheckbluetoothbeforescan");
        assertEquals(1, waitFor(activity, "callH5Function(\"beginToScan\")", 2, 0).size());
    }

    @Test
    public void readyAsksForTheCameraThenPutsThePreviewUnderThePageUntilClosed() {
        callSystem(activity, "scanQrCodeReady");
        // Child 0 of root_layout is hidden while the scanner is pending and shown again after
        // scanQrCodeClose.
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility());
        assertEquals(1005, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1005, CAMERA, new int[]{-1});
        Dialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow the camera in Settings", dialog());
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(1005, CAMERA, new int[]{0});
        // The SurfaceView at index 1 sits under the web view at index 2, so the page draws over
        // the preview.
        assertTrue(layout.getChildAt(1) instanceof SurfaceView && layout.getChildAt(2) == webView(activity));
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing() && scripts(activity).contains("callH5Function(\"cameraAdded\")"));

        callSystem(activity, "scanQrCodeClose");
        // Closing removes the surface, leaving two children, and releases the camera.
        assertTrue(layout.getChildCount() == 2 && shadowOf(camera).isReleased());
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
        assertTrue(scripts(activity).contains("callH5Function(\"cameraRemoved\")"));

        // A granted runtime permission is not enough: with the camera app-op set to IGNORED,
        // scanQrCodeReady refuses again. assertNotSame proves that a new dialog was shown.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode("android:camera",
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        callSystem(activity, "scanQrCodeReady");
        assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please allow the camera in Settings", dialog());
    }

    void show(String text) throws Exception {
        Camera.Size size = camera().getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes. For 640x480
        // that is 307200 + 153600 = 460800. Only the luma part is filled; chroma stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Row-major order: i % width is x and i / width is y. Dark modules become 0 and light ones
        // 255.
        for (int i = 0; i < size.width * size.height; i++) frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        shadowOf(camera()).invokePreviewCallback(frame);
        // Lets work queued by the preview callback run before the asserts.
        idle();
    }

    @Test
    public void aCodeInAFrameOpensTheBikeOnTheMainPageOrFillsTheReport() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        page("joinPage", "index");
        callSystem(activity, "scanQrCodeReady");
        show("OHB-1");
        // On the index page, a decoded code goes to showOpenAction, and the preview is torn down.
        assertTrue(scripts(activity).contains("showOpenAction(\"OHB-1\")"));
        assertTrue(layout.getChildCount() == 2 && camera() == null);
        page("joinPage", "reportBikePoint");
        // The type passed to getBikeId comes back with the scanned code in setBikeId.
        callSystem(activity, "getBikeId", "repair");
        callSystem(activity, "scanQrCodeReady");
        show("OHB-2");
        assertTrue(scripts(activity).contains("callH5Function(\"setBikeId\",\"OHB-2\",\"repair\")"));
    }

    @Test
    public void torchFollowsTheButtonsAndTheDarkUnlessTheUserClosedIt() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        // A light reading of 2 is what this test uses as dark.
        SensorEvent dark = SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{2}).build();
        callSystem(activity, "scanQrCodeReady");
        // Closing before the page is joined does not stop the dark from turning the torch on.
        callSystem(activity, "closeFlashLight");
        page("joinPage", "scanQrCode");
        sensors.sendSensorEventToListeners(dark);
        String torch = camera().getParameters().getFlashMode();
        // Once the user has closed the torch on the page, the dark no longer turns it on. Only
        // openFlashLight does.
        callSystem(activity, "closeFlashLight");
        sensors.sendSensorEventToListeners(dark);
        torch += camera().getParameters().getFlashMode();
        callSystem(activity, "openFlashLight");
        assertEquals("torchofftorch", torch + camera().getParameters().getFlashMode());
        String button = "";
        for (String script : scripts(activity)) {
            // The character three from the end of each button script is its type digit. The four
            // updates are expected to alternate between 0 and 1.
            if (script.contains("setFlashLightButtonType")) button += script.charAt(script.length() - 3);
        }
        assertEquals("0101", button);
        page("leavePage", "scanQrCode");
        // Leaving the scan page unregisters the light sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
