package com.dorvetec.ohbike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.ohbike.dorvetec.R;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xwalk.core.XWalkView;

import java.util.List;

/**
 * Starts the app as Android does (the launcher's intent to SplashActivity, then the main screen it
 * opens) and plays the page: bridge calls in, the scripts the native side ran read back.
 */
public class AppRunner {

    public static ActivityController<SplashActivity> startSplash() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** The splash fills the app's data; the main screen it opens after 2 s is started at once. */
    public static WXEntryActivity startMainScreen() {
        return startMainScreen(new Intent());
    }

    public static WXEntryActivity startMainScreen(Intent intent) {
        SplashActivity splash = startSplash().get();
        intent.setClass(splash, WXEntryActivity.class);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static XWalkView webView(WXEntryActivity activity) {
        return (XWalkView) activity.findViewById(R.id.main_webview);
    }

    /** Every script the native side ran in the page, oldest first. */
    public static List<String> scripts(WXEntryActivity activity) {
        idle();
        return webView(activity).getEvaluatedScripts();
    }

    /** Runs the main looper until count scripts hold text or seconds pass; those scripts. */
    public static List<String> waitFor(WXEntryActivity activity, String text, int count, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            List<String> found = new java.util.ArrayList<String>();
            for (String script : scripts(activity)) {
                if (script.contains(text)) found.add(script);
            }
            if (found.size() >= count || System.currentTimeMillis() > end) return found;
            Thread.sleep(50);
        }
    }

    /** The Bluetooth log (remark) of the count-th log upload the page was asked to sign. */
    public static String logSent(WXEntryActivity activity, int count, int seconds) throws Exception {
        String script = waitFor(activity, "uploadLogSignature", count, seconds).get(count - 1);
        JSONArray args = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
        return new org.json.JSONObject(args.getString(1)).getString("remark");
    }

    /** callSystemFunction as the page calls it: the arguments as a base64 JSON array. */
    public static void callSystem(WXEntryActivity activity, String name, Object... args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        activity.callSystemFunction(name, Base64.encodeToString(array.toString().getBytes(), Base64.NO_WRAP));
        idle();
    }
}
