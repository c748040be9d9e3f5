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
        return new org.json.JSONObject(args(script).getString(1)).getString("remark");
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

    /** Runs the main looper until condition holds (answers of the HTTP client arrive on it), 10 s at most. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The last script that called the page function name through callH5Function, or null. */
    public static String lastCall(WXEntryActivity activity, String name) {
        String found = null;
        for (String script : scripts(activity)) {
            if (script.startsWith("callH5Function(\"" + name + "\"") || script.startsWith(name + "(")) {
                found = script;
            }
        }
        return found;
    }

    /** The page's answer to createSignature: the JSON it was asked to sign, signed, under its tag. */
    public static void sign(WXEntryActivity activity, String json, String tag) {
        callSystem(activity, "setSignature", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP), tag);
    }

    /** The main screen pointed at server through the app's own switch (changeToTestServer). */
    public static WXEntryActivity startMainScreenOn(bikeserver.BikeServer server) {
        WXEntryActivity activity = startMainScreen();
        pointAt(activity, server);
        return activity;
    }

    /** Points the running app at server through its own switch (changeToTestServer). */
    public static void pointAt(WXEntryActivity activity, bikeserver.BikeServer server) {
        com.dorvetec.ohbike.data.subdata.DeviceData.networkAdressEnv.PRE_VERSION_URL = server.baseUrl();
        callSystem(activity, "changeToTestServer");
    }

    /** The arguments of a script the native side ran in the page, e.g. of lastCall. */
    public static JSONArray args(String script) throws org.json.JSONException {
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
    }

    /** Plays the page signing the last JSON it was asked to sign, which must be under tag; returns that JSON. */
    public static org.json.JSONObject signAsked(WXEntryActivity activity, String tag) throws org.json.JSONException {
        JSONArray ask = args(lastCall(activity, "createSignature"));
        if (!tag.equals(ask.getString(2))) {
            throw new AssertionError("asked to sign " + ask.getString(2));
        }
        sign(activity, ask.getString(1), tag);
        return new org.json.JSONObject(ask.getString(1));
    }

    /** FileProvider caches its roots statically, but each test has new directories: forget them. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
