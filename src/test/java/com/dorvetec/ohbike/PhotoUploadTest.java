/*
 * Tests of the avatar and certification-photo uploads against a local BikeServer. A test triggers
 * the picker, and answer() plays the camera or album by writing a 1600x1200 JPEG and returning a
 * result. AppRunner.signAsked then answers the page's signature request so that the upload is
 * sent, and waitFor() polls until the expected script or toast appears. Each test gets a fresh
 * server, stopped in stop(). Stopping it partway through makes the next request fail.
 */
package com.dorvetec.ohbike;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import bikeserver.BikeServer;

/** The avatar and the certification photo: the picture, signed by the page, posted to account/. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    private BikeServer server;
    private WXEntryActivity activity;

    @Before
    public void start() throws Exception {
        server = BikeServer.start();
        // The device id set here is expected back as the sk header.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        activity = AppRunner.startMainScreenOn(server);
        AppRunner.forgetFileProviderRoots();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Plays the camera or album: a 1600x1200 JPEG at path, then the answer to request. */
    private IntentForResult answer(int request, String path, Intent result) throws IOException {
        // Checks that the next start-for-result has the expected request code: 3 for the camera, 4
        // for the album.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The picture is written before the result is delivered, so the activity finds a file
            // at the path.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera passes a null result, because its picture is at the EXTRA_OUTPUT address. The
        // album passes the picked file's URI as data.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
        // Runs the result handling before the caller goes on to the signature step.
        AppRunner.idle();
        return asked;
    }

    /** The camera writes to the app's file behind the FileProvider address it was given. */
    private void shoot() throws IOException {
        Uri out = answer(3, SystemUploadImageUtil.mImagePath, null).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must get a content address from this app's FileProvider, not a file path.
        assertEquals(activity.getPackageName() + ".fileprovider", out.getAuthority());
    }

    private void signIn() {
        // Signs in user 42 with token tok-1. The token comes back as the uk header.
        activity.userdatacallback("tok-1", "Ann", "ann@example.com", "1", "42", "1", "HK");
    }

    @Test
    public void cameraAvatarUploadedScaledWithProgressAndHeaders() throws Exception {
        signIn();
        activity.redicttoprofilepage();
        activity.changeAvatarFromCamara();
        // The camera first asks for its permission, with request code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Grant result 0 is PERMISSION_GRANTED. The answer is delivered by hand, as the system
        // would.
        activity.onRequestPermissionsResult(1000, new String[]{CAMERA}, new int[]{0});
        shoot();
        AppRunner.signAsked(activity, "uploadAvatarImage");

        // Hiding the progress dialog marks the end of the upload, so the checks after it can read
        // the finished state.
        AppRunner.waitFor(() -> AppRunner.lastCall(activity, "hideDialogWithLabel") != null);
        assertNotNull(AppRunner.lastCall(activity, "userChangeAvatarCompleted"));
        // The progress label has the form "NN%...".
        assertTrue(AppRunner.args(AppRunner.lastCall(activity, "setDialogWithLabel")).getString(1).matches("\\d+%\\.\\.\\."));
        // The server stores the first upload as 1.jpg.
        byte[] posted = server.files().get("1.jpg");
        // The 1600-wide picture arrives 800 wide, so it is halved before posting.
        assertEquals(800, BitmapFactory.decodeByteArray(posted, 0, posted.length).getWidth());
        Map<String, String> sent = server.headers().get(0);
        // The headers carry the user token, the device id, the app version and the device model.
        assertEquals("tok-1|dev-9|1.0.0|" + GameData.deviceData.deviceModel,
                sent.get("uk") + "|" + sent.get("sk") + "|" + sent.get("ver") + "|" + sent.get("model"));
    }

    @Test
    public void albumAvatarAfterTheStoragePermission() throws Exception {
        signIn();
        activity.changeAvatarFromPhoto();
        // The album asks for the storage permission with request code 1001.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        String picked = activity.getCacheDir() + "/album.jpg";
        IntentForResult pick = answer(4, picked, new Intent().setData(Uri.parse("file://" + picked)));
        // The picker was asked for images from external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        AppRunner.signAsked(activity, "uploadAvatarImage");
        AppRunner.waitFor(() -> AppRunner.lastCall(activity, "userChangeAvatarCompleted") != null);
    }

    @Test
    public void avatarRefusedToastsTheServersMessageAndAFailedRequestUploadFailed() throws Exception {
        // The camera is granted up front, so no permission prompt interrupts the loop.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.redicttoprofilepage();
        // Signed out, the server refuses the upload; then, stopped, the request fails.
        for (String toast : new String[]{"Upload failed:not signed in", "Upload failed"}) {
            activity.changeAvatarFromCamara();
            shoot();
            AppRunner.signAsked(activity, "uploadAvatarImage");
            // On the first pass the server's refusal text is toasted after the "Upload failed:"
            // prefix. On the second pass, with the server stopped, only "Upload failed" is
            // toasted.
            AppRunner.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            server.stop();
        }
        // Neither failure tells the page that the avatar changed.
        assertNull(AppRunner.lastCall(activity, "userChangeAvatarCompleted"));
    }

    @Test
    public void certificationPhotoOnPage7ItsAddressToThePageOrAToast() throws Exception {
        signIn();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        AppRunner.callSystem(activity, "joinCampusCertificationPage");
        // The image type "idCard" is sent back with the address, so the page can tell which
        // picture it is.
        AppRunner.callSystem(activity, "getUploadCertificationImageUrl", "idCard");
        shoot();
        AppRunner.signAsked(activity, "uploadCertificationNormalImage");
        AppRunner.waitFor(() -> AppRunner.lastCall(activity, "setUploadCertificationImageUrl") != null);
        JSONArray shown = AppRunner.args(AppRunner.lastCall(activity, "setUploadCertificationImageUrl"));
        // The address given to the page is the server's stored file, not the local path.
        assertEquals(server.baseUrl() + "files/1.jpg", shown.getString(1));
        assertEquals("idCard", shown.getString(2));
        // The loading bar is off again after a success.
        assertEquals("0", loadingBar());

        server.stop();
        AppRunner.callSystem(activity, "getUploadCertificationImageUrl", "idCard");
        shoot();
        AppRunner.signAsked(activity, "uploadCertificationNormalImage");
        // The bar is on while the failing request is in flight, and off once the failure is
        // toasted.
        assertEquals("1", loadingBar());
        AppRunner.waitFor(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", loadingBar());
    }

    private String loadingBar() throws Exception {
        // Reads index 1, which in these scripts holds the first value after the function name. For
        // setUploadCertificationImageUrl, index 1 is the address and index 2 the type.
        return AppRunner.args(AppRunner.lastCall(activity, "setLoadingBarType")).getString(1);
    }
}
