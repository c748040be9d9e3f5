/*
 * Robolectric tests that drive the main screen through the bridge methods its web page calls, then
 * check the scripts the activity sent back to the page. Each expected script is built with call()
 * and each sent script is parsed by calls() into the same name[args] text, so each check is a
 * plain string comparison. The saved user fields are seeded and read straight from the
 * "ohbike_user_info" preferences. Before each test the default time zone is set to a half-hour
 * offset, and after each test it is put back.
 */
package com.dorvetec.ohbike;

import static com.dorvetec.ohbike.AppRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.util.Base64;
import android.view.*;

import com.dorvetec.ohbike.activity.GuideDialog;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** Page ready, sign-in and logout, the order id, guide and score box, system actions and the keyboard, from the page's calls into the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    /**
     * Captured once when the class loads, so zoneBack() can restore the zone that other tests in
     * the same JVM expect.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void halfHourZone() {
        // The minutes of this offset appear in the zone text "GMT+05:30" that userInfo() expects.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30 all year, short name "IST"
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(ZONE);
    }

    static SharedPreferences user() {
        // Mode 0 is Context.MODE_PRIVATE. The tests seed the signed-in user here and read back
        // what sign-in and logout leave in this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ohbike_user_info", 0);
    }

    static String b64(String s) {
        // NO_WRAP keeps the encoded text on one line with no trailing newline. The bytes come from
        // the platform default charset.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /** The page's calls as it parses them: name[args]. */
    static List<String> calls(WXEntryActivity a) throws Exception {
        // A script is either callH5Function(name, args...) or name(args). In the first form the
        // name is the first JSON argument. For example, callH5Function("enableApp","O-5") becomes
        // enableApp["O-5"].
        List<String> out = new ArrayList<>();
        for (String s : scripts(a)) {
            int p = s.indexOf('(');
            // The text between the first '(' and the last character is parsed as a JSON array.
            // This assumes every script ends with ')' and that no name contains '('.
            JSONArray args = new JSONArray("[" + s.substring(p + 1, s.length() - 1) + "]");
            out.add((s.startsWith("callH5Function(") ? args.remove(0) : s.substring(0, p)) + args.toString());
        }
        return out;
    }

    static String call(String name, String... args) {
        // JSONArray.toString gives the same quoting and escaping that calls() produces, so the two
        // strings can be compared directly. With no args the result is name[].
        return name + new JSONArray(List.of(args));
    }

    static String userInfo(String token, String nick, String type, String order, String id, String mail) {
        // Only the token, nickname, login type, order id, user id and email vary. The other values
        // are what the app sends under Robolectric, with the zone set by halfHourZone().
        return call("initUserInfo", token, nick, "", "1.0.0", "robolectric", type, "en", order, "1", "GMT+05:30", "OhBike 1.0.0", id, mail, "");
    }

    /** Data and text of the next activity started with this action. */
    static String started(String action) {
        Intent i;
        // Skips earlier starts, such as the splash starting the main screen, until one has this
        // action. If none does, getNextStartedActivity returns null and getAction throws, which
        // fails the test.
        while (!action.equals((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getAction())) { }
        // Java concatenation writes a null data string as "null". A share with no data and text
        // "Ride\nr.example" therefore reads "nullRide\nr.example".
        return i.getDataString() + (i.hasExtra(Intent.EXTRA_TEXT) ? i.getStringExtra(Intent.EXTRA_TEXT) : "");
    }

    static boolean touch(WXEntryActivity a, float y) {
        // Action 0 is ACTION_DOWN at x 100. The result is whatever the web view's dispatch returns
        // for a press at that height.
        return webView(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 100, y, 0));
    }

    @Test
    public void indexready() throws Exception {
        // The seeded user makes indexready() report these values to the page.
        user().edit().putInt("userId", 42).putString("userToken", "tk").putString("nickName", "Ann")
                .putString("userEmailAddressOrPhoneNumber", "a@r.example").putString("orderId", "77").commit();
        // The text holds an apostrophe, escaped quotes, a backslash and a newline.
        // showExchangePanel must carry it escaped well enough that calls() parses it back to the
        // identical string.
        String custom = "{\"a\":\"it's \\\"5\\\" \\\\ off\"}\n";
        var a = startMainScreen(new Intent().putExtra("custom", custom));
        a.indexready();
        // containsAll checks that these calls were sent, in any order, among any others.
        assertTrue(calls(a).containsAll(List.of(call("getNativeLanguage"), userInfo("tk", "Ann", "1", "77", "42", "a@r.example"),
                call("updateTokenKeyToServer", PushAgent.getInstance(a).getRegistrationId(), "42", "2"),
                call("getAkAndUkFromH5"), call("showExchangePanel", custom))));
    }

    @Test
    public void signInAndLogout() throws Exception {
        var a = startMainScreen();
        a.redicttologinpage();
        a.userdatacallback("tk9", "Bo", "b@r.example", "1", "9", "1", "");
        // After the callback the token and id are saved and the current page id is 1.
        assertEquals("tk9 9 1", user().getString("userToken", "") + " " + user().getInt("userId", 0) + " " + NowShowPage.nowPageId);
        assertTrue(calls(a).containsAll(List.of(userInfo("tk9", "Bo", "1", "", "9", "b@r.example"), call("getAkAndUkFromH5"))));
        // The push alias of type OHBIKE_USER is set to the new user id.
        assertEquals("9", PushAgent.getInstance(a).getAlias("OHBIKE_USER"));
        callSystem(a, "setAkAndUkToNative", "ak1", "uk1");
        // The ak/uk pair the page sends becomes the support push identifier, as a JSON object.
        assertEquals("{\"ak\":\"ak1\",\"uk\":\"uk1\"}", ZendeskConfig.INSTANCE.getPushIdentifier());
        a.logoutcompelete();
        // Logout empties the whole preferences file, not just the token.
        assertTrue(user().getAll().isEmpty());
        assertNull(PushAgent.getInstance(a).getAlias("OHBIKE_USER"));
        assertNull(ZendeskConfig.INSTANCE.getPushIdentifier());
    }

    @Test
    public void setOrderIdAndResume() throws Exception {
        // The splash runs first. The main screen is then built on its own controller so the test
        // can pause and resume it.
        startSplash();
        var screen = Robolectric.buildActivity(WXEntryActivity.class).setup();
        var a = screen.get();
        callSystem(a, "setOrderId", "");
        // An empty order id must not make the activity ask the page for a log signature.
        assertFalse(calls(a).toString().contains("uploadLogSignature"));
        callSystem(a, "setOrderId", "O-5");
        // Once an order id is set, a pause and resume sends exactly three scripts: the log
        // signature request, then payPalPageBack, then enableApp with the id.
        screen.pause().resume();
        var c = calls(a);
        assertTrue(c.get(c.size() - 3).matches("createSignature\\[.*\"uploadLogSignature\"]"));
        assertEquals(List.of(call("payPalPageBack"), call("enableApp", "O-5")), c.subList(c.size() - 2, c.size()));
    }

    @Test
    public void guideOnceTutorialAndScoreBox() throws Exception {
        // The first start shows the guide. Closing it must dismiss it.
        startMainScreen();
        var guide = (GuideDialog) ShadowDialog.getLatestDialog();
        guide.findViewById(com.ohbike.dorvetec.R.id.guide_close).performClick();
        assertFalse(guide.isShowing());
        var a = startMainScreen();
        // The second start adds no dialog, so the guide is shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        callSystem(a, "openTutorial");
        // openTutorial shows the guide again even though it was seen before.
        assertTrue(((GuideDialog) ShadowDialog.getLatestDialog()).isShowing());
        callSystem(a, "showGiveMarksBox");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work of the click before the started activity and the page call are
        // checked.
        idle();
        // The positive answer in the score box opens the store page for this package.
        assertEquals("market://details?id=com.ohbike.dorvetec", started(Intent.ACTION_VIEW));
        assertTrue(calls(a).contains(call("userGiveMarksCompleted")));
    }

    @Test
    public void systemActions() {
        var a = startMainScreen();
        callSystem(a, "shareToSNS", "Ride", "r.example");
        // The share carries no data, so started() prefixes "null". The text is the title and link
        // joined by a newline.
        assertEquals("nullRide\nr.example", started(Intent.ACTION_SEND));
        webView(a).shouldInterceptLoadRequest("https://r.example/n?_target=_blank");
        // A link that asks for _target=_blank is handed to an outside view activity with its full
        // address.
        assertEquals("https://r.example/n?_target=_blank", started(Intent.ACTION_VIEW));
        // 470 px screen, page 667 high: top bar 64 -> 45 px, bottom from 390 px, page y 300..340 -> 211..240 px
        a.topbarheight("667", "64", "375");
        // Per the note above, the node spans page y 300 to 340, so it is 40 high starting at 300.
        a.initHtmlNodes("btn|100|300|50|40");
        // Touches at 40 (top bar), 395 (bottom area) and 220 (inside the node) return true. The
        // touch at 200 falls in none of them and returns false.
        assertEquals("[true, false, true, true]", Arrays.toString(new boolean[]{touch(a, 40), touch(a, 200), touch(a, 395), touch(a, 220)}));
    }

    @Test
    public void keyboardOnInputPages() {
        var a = startMainScreen();
        // The first child of the content frame is the view that the keyboard handling resizes and
        // scrolls.
        var main = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        a.redicttomainpage();
        // This touch at y 300 is the point the login page must keep visible.
        touch(a, 300);
        keyboard(a, main, 270);
        // On the main page a 270-high frame only shrinks the view and does not scroll it.
        assertEquals("270 0", main.getHeight() + " " + main.getScrollY());
        a.redicttologinpage();
        keyboard(a, main, 270);
        // On the login page the view scrolls so the touched y sits 100 px above the frame bottom.
        // With touch 300 and frame 270 that is 300 - 170 = 130.
        assertEquals(300 - (270 - 100), main.getScrollY());
        keyboard(a, main, 470);
        // When the frame grows back to 470, the view height follows.
        assertEquals(470, main.getHeight());
    }

    /** Robolectric's visible frame is the display: its height stands for the frame above the keyboard. */
    static void keyboard(WXEntryActivity a, View main, int height) {
        shadowOf(a.getWindowManager().getDefaultDisplay()).setHeight(height);
        // The layout pass and idle() let the activity see the new frame before the caller asserts.
        main.requestLayout();
        idle();
    }
}
