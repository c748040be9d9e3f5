package com.dorvetec.ohbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bikeserver.BikeServer;

/**
 * The app's start in Robolectric, its host here (the README's start command): the launcher opens
 * SplashActivity, the two-second splash passes, and the screen it opens is shown with the page it
 * loaded. The bike server's replacement runs on loopback and the app is pointed at it through its
 * own switch (changeToTestServer). The page calls indexready() once loaded; here the start plays
 * that call, then prints every call the native side made into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BikeServer server = BikeServer.start();
        // A phone has an Android id (the app's device key); Robolectric's has none until given one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4f2c9a1b7e3d5a60");
        SplashActivity splash = AppRunner.startSplash().get();
        System.out.println("screen: " + splash.getClass().getSimpleName());
        Thread.sleep(2500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        WXEntryActivity main = (WXEntryActivity) screen;
        AppRunner.idle();
        System.out.println("page loaded: " + shadowOf(AppRunner.webView(main)).getLastLoadedUrl());
        AppRunner.pointAt(main, server);
        System.out.println("server: " + DeviceData.networkAdressEnv.SAAS_VERSION_URL);
        main.indexready();
        for (String script : AppRunner.scripts(main)) {
            System.out.println("call into the page: " + script);
        }
        server.stop();
    }
}
