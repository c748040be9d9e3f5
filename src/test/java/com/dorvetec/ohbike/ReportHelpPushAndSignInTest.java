/*
 * Tests of the problem report and its photo, the help centre, push messages and Facebook, Google
 * and Twitter sign-in. Before each test user 42, with an email and order O-5, is saved, camera and
 * internet are granted, and the report page is joined. photo() plays the camera and the signature
 * exchange, and submit() sends a report as base64 JSON. The support SDK's provider store collects
 * the tickets and attachments. js() builds the exact callH5Function text and tail() returns the
 * last scripts, so each page-call check is an exact string match.
 */
package com.dorvetec.ohbike;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.WebDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.ohbike.dorvetec.R;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ProviderStore;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.ViewRequestActivity;
import com.zendesk.sdk.support.SupportActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Problem report with its photo, help, push messages and social sign-in; user 42 is signed in. */
@RunWith(RobolectricTestRunner.class)
public class ReportHelpPushAndSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tickets and attachments the app creates are read back from this store.
     */
    private final ProviderStore desk = ZendeskConfig.INSTANCE.provider();
    private WXEntryActivity main;

    @Before
    public void start() throws Exception {
        AppRunner.forgetFileProviderRoots();
        // With these granted, the camera starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        app.getSharedPreferences(app.getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE).edit()
                .putInt("userId", 42).putString("userEmailAddressOrPhoneNumber", "ann@example.com")
                .putString("orderId", "O-5").commit();
        main = AppRunner.startMainScreen();
        // Joining the report page first lets the photo and report calls run from that page.
        AppRunner.callSystem(main, "joinReportPage");
    }

    /** The page asks for a photo, the camera answers (having written one if so), the page signs. */
    private String photo(boolean written) throws Exception {
        // Asks for a photo for the "bikeReport" slot. The camera start that follows is read on the
        // next line.
        AppRunner.callSystem(main, "getUploadImageUrl", "bikeReport");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = new File(main.getCacheDir(), // file_paths.xml: photos/ of the cache dir
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // With no file written the upload has nothing to send, and it fails.
        if (written) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // Once the camera answers, the activity asks the page to sign {"t":"upload"} under the
        // name uploadNormalImage.
        assertEquals(js("createSignature", "{\"t\":\"upload\"}", "uploadNormalImage"), tail(1).get(0));
        // The page's answer is base64 JSON that adds the signature s1.
        AppRunner.callSystem(main, "setSignature", b64("{\"t\":\"upload\",\"sign\":\"s1\"}"), "uploadNormalImage");
        // Returns the local path, which the page gets back and then lists in urlList.
        return file.getPath();
    }

    @Test
    public void photoIsUploadedAndItsPathGivenToThePage() throws Exception {
        String path = photo(true);

        // After a good upload the page gets the local path and the slot name, then the loading bar
        // is turned off.
        assertEquals(asList(js("setUploadImageUrl", path, "bikeReport"), js("setLoadingBarType", "0")), tail(2));
    }

    @Test
    public void reportsBecomeTicketsWithTheScaledPhotoTagsAndText() throws Exception {
        submit("reportBikeIssueSubmit", "\"urlList\":[\"" + photo(true) + "\"],\"bikeId\":\"B-7\",\"regionName\":\"Paris\","
                + "\"remark\":\"flat tyre\",\"errorListNumber\":[11,5]");

        CreateRequest ticket = lastTicket();
        // As asserted, numbers 11 and 5 become the tags tires and chain, in list order, followed
        // by the region lowercased with a region_ prefix.
        assertEquals(asList("tires", "chain", "region_paris"), ticket.getTags());
        // The attached photo is scaled from 1600 to 800 wide.
        assertEquals(800, BitmapFactory.decodeFile(desk.getAttachment(ticket.getAttachments().get(0)).getPath()).getWidth());
        assertEquals(js("reportBikeIssueComplete"), tail(1).get(0));

        submit("ReportIssueByTypeSubmit", "\"urlList\":[],\"type\":\"lock\",\"errorList\":[\"stuck\",\"bent\"],"
                + "\"id\":\"B-9\",\"regionName\":\"Rome\",\"remark\":\"\",\"errorListNumber\":[3]");

        // The description is built from labelled lines. An empty remark leaves the Description
        // line empty.
        assertTrue(lastTicket().getDescription().startsWith("Type:lock\nReportContent:stuck,bent\nDescription:\nBikeId:B-9"));
        // The loading bar is turned off before the page is told which report type completed.
        assertEquals(asList(js("setLoadingBarType", "0"), js("ReportIssueByTypeComplete", "lock")), tail(2));
    }

    @Test
    public void failuresAreToldAndStopTheLoadingBar() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: no picture, no bitmap
        photo(false);
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertEquals(js("setLoadingBarType", "0"), tail(1).get(0));

        // The listed photo was never uploaded, so the ticket cannot be built.
        submit("reportBikeIssueSubmit", "\"urlList\":[\"/never/uploaded.jpg\"],\"bikeId\":\"B-7\","
                + "\"regionName\":\"Paris\",\"remark\":\"\",\"errorListNumber\":[]");

        assertEquals("Could not send the report", ShadowToast.getTextOfLatestToast());
        assertEquals(js("setLoadingBarType", "0"), tail(1).get(0));

        // This report lacks the fields that submit() adds, and it fails with the upload toast.
        AppRunner.callSystem(main, "ReportIssueByTypeSubmit", b64("{\"urlList\":[],\"type\":\"lock\"}"));
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertEquals(js("setLoadingBarType", "0"), tail(1).get(0));
    }

    @Test
    public void helpCentreWithTheUsersFieldsAndIdentityThenContactForm() {
        AppRunner.callSystem(main, "clickReportButton");

        // The default in this check is true, so the extra must be set explicitly to false.
        assertFalse(started(SupportActivity.class).getBooleanExtra(SupportActivity.EXTRA_CATEGORIES_COLLAPSED, true));
        List<CustomField> fields = ZendeskConfig.INSTANCE.getCustomFields();
        // Field 0 carries the saved order id and field 5 the user id.
        assertEquals(asList("O-5", "42"), asList(fields.get(0).getValue(), fields.get(5).getValue()));
        AnonymousIdentity identity = (AnonymousIdentity) ZendeskConfig.INSTANCE.getIdentity();
        // The anonymous identity uses the user id as its name, plus the saved email.
        assertEquals(asList("42", "ann@example.com"), asList(identity.getName(), identity.getEmail()));

        AppRunner.callSystem(main, "submitIssueContent");
        assertNotNull(started(ContactZendeskActivity.class));
    }

    @Test
    public void pushRegistersAndDeliversAndLogoutDropsTheAliasAndSignIns() throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        main.indexready();

        // indexready registers the push token with the server through the page, and also sets the
        // alias.
        assertTrue(AppRunner.scripts(main).contains(js("updateTokenKeyToServer", agent.getRegistrationId(), "42", "2")));
        assertEquals("42", agent.getAlias("OHBIKE_USER"));

        UMessage message = new UMessage();
        message.custom = "coupon-5";
        // A message with a custom payload opens the exchange panel with that exact text.
        agent.deliver(message);
        assertEquals(js("showExchangePanel", "coupon-5"), tail(1).get(0));

        message = new UMessage();
        message.extra.put("ticket_id", "77");
        agent.deliver(message);
        // The alert is posted, so idle() runs it before the button is clicked.
        AppRunner.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // Confirming the alert opens that support request by its ticket id.
        assertEquals("77", started(ViewRequestActivity.class).getStringExtra("requestId"));

        FacebookSdk.sdkInitialize(app); // signed in with Facebook and Google earlier
        AccessToken.setCurrentAccessToken(new AccessToken("FB-TOKEN", "000000000000000", "1", null, null, null, null, null, null));
        Storage google = Storage.getInstance(main);
        google.saveDefaultGoogleSignInAccount(account(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Logout drops the push alias, the Facebook token and the saved Google account.
        main.logoutcompelete();
        assertNull(agent.getAlias("OHBIKE_USER"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(google.getSavedDefaultGoogleSignInAccount());
    }

    @Test
    public void facebookCancelledThenSignedInOnItsWebPage() throws Exception {
        // A cancelled Facebook sign-in only hides the login loading bar on the page.
        shadowOf(main).receiveResult(signIn("facebooklogin"), Activity.RESULT_CANCELED, null);
        assertEquals(js("hideLoginLoadingBar"), tail(1).get(0));

        Intent login = signIn("facebooklogin");
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, login);
        // The calling activity is set so that FacebookActivity's result belongs to the main
        // screen.
        shadowOf(facebook.get()).setCallingActivity(main.getComponentName());
        facebook.setup(); // no Facebook app here: the SDK signs in on its web page, in a dialog
        // WebDialog keeps its web view in a private field, so reflection reaches it.
        Field web = WebDialog.class.getDeclaredField("webView");
        web.setAccessible(true);
        WebView page = (WebView) web.get(ShadowDialog.getLatestDialog());
        // Plays the page's redirect on success: an access token, an expiry, and a signed request
        // whose payload carries the user id.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=FB-TOKEN"
                + "&expires_in=3600&signed_request=sig." + b64("{\"user_id\":\"1001\"}"));
        AppRunner.idle();
        // FacebookActivity's own result code and intent are handed back to the main screen.
        shadowOf(main).receiveResult(login, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());

        assertEquals(js("setFacebookToken", "FB-TOKEN"), tail(1).get(0));
    }

    @Test
    public void googleWithoutThenWithAnAccount() throws Exception {
        // Starts now fail unless an activity resolves, which proves the Google sign-in screen is
        // declared.
        shadowOf(app).checkActivities(true);
        Intent login = signIn("googlelogin");
        assertTrue(login.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(js("hideLoginLoadingBar"), tail(1).get(0));

        // A successful answer carries the account under the googleSignInAccount extra.
        shadowOf(main).receiveResult(signIn("googlelogin"), Activity.RESULT_OK, // as SignInHubActivity answers
                new Intent().putExtra("googleSignInAccount", account()));

        // The account's ID token is what the page receives.
        assertEquals(js("setGoogleToken", "G-ID-TOKEN"), tail(1).get(0));
    }

    @Test
    public void twitterAnswersReachTheScreen() {
        AppRunner.startSplash();
        // The Screen subclass stands in for the main screen so the Twitter answers can be read.
        Screen screen = Robolectric.buildActivity(Screen.class, new Intent()).setup().get();

        TwitterSession session = new TwitterSession(7, "ann");
        AppRunner.callSystem(screen, "twitterlogin");
        TwitterAuthClient.complete(session);
        // The session given to the client reaches the success callback as the same object.
        assertSame(session, screen.answer);
        AppRunner.callSystem(screen, "twitterlogin");
        TwitterAuthClient.fail("denied");
        // A failure reaches the failure callback as a TwitterException.
        assertTrue(screen.answer instanceof TwitterException);
    }

    /** The main screen, keeping the Twitter answers its own (empty) callbacks drop. */
    public static class Screen extends WXEntryActivity {
        /**
         * Holds the last Twitter answer: a session on success, an exception on failure.
         */
        Object answer;

        @Override
        public void onTwitterSuccess(Result<TwitterSession> result) {
            answer = result.data;
        }

        @Override
        public void onTwitterFailed(TwitterException exception) {
            answer = exception;
        }
    }

    /** The SDK's public factory fromJson (named zaa in 16.0.1): an account with an ID token. */
    private static GoogleSignInAccount account() throws Exception {
        // The JSON needs only the ID token, an expiry time and empty granted scopes. The token is
        // what setGoogleToken must carry.
        return GoogleSignInAccount.zaa("{\"tokenId\":\"G-ID-TOKEN\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}");
    }

    private Intent signIn(String name) {
        AppRunner.callSystem(main, name);
        // The bridge call starts a sign-in screen for result. Its intent is returned so the test
        // can answer it.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** As the page sends it: one base64 string (the code decodes the array's text). */
    private void submit(String name, String fields) {
        // Every report gets a plate number, first name and last name appended before the text is
        // encoded.
        AppRunner.callSystem(main, name, b64("{" + fields + ",\"plateNo\":\"P-1\",\"firstName\":\"A\",\"lastName\":\"L\"}"));
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private CreateRequest lastTicket() {
        // Reads the newest ticket. This throws if no ticket was created.
        return desk.getRequests().get(desk.getRequests().size() - 1);
    }

    /** The next start of that screen; the splash's start of the main screen may come first. */
    private Intent started(Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !new ComponentName(app, screen).equals(intent.getComponent()));
        return intent;
    }

    private static String js(String... args) {
        StringBuilder call = new StringBuilder();
        for (String arg : args) {
            // The first argument is the function name. JSONObject.quote quotes and escapes each
            // argument, so js("setLoadingBarType","0") gives
            // callH5Function("setLoadingBarType","0").
            call.append(call.length() == 0 ? "callH5Function(" : ",").append(JSONObject.quote(arg));
        }
        return call.append(')').toString();
    }

    private List<String> tail(int n) {
        List<String> all = AppRunner.scripts(main);
        // Returns the last n scripts in order, and throws if fewer than n were sent.
        return all.subList(all.size() - n, all.size());
    }
}
