/*
 * Robolectric tests of startup. They cover the splash loading a user cached in shared preferences
 * and opening the main screen after its delay, and a splash reached by bringing the task to the
 * front. They also cover the main screen loading its page with the JavaScript bridge and handling
 * keys.
 */
package com.dorvetec.ohbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.subdata.UserData;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.ohbike.dorvetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashLoadsTheCachedUserAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes these keys synchronously, so the splash reads them into GameData.userData
        // when it starts.
        app.getSharedPreferences(app.getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE).edit()
                .putInt("userId", 42).putString("nickName", "Ann")
                .putString("userEmailAddressOrPhoneNumber", "ann@example.com").commit();

        SplashActivity splash = AppRunner.startSplash().get();

        assertEquals(42, GameData.userData.userId);
        assertEquals("Ann", GameData.userData.GetUserNickName());
        assertEquals("1.0.0", ShadowToast.getTextOfLatestToast());
        // Nothing is started before the delay; the 2.5-second sleep outlasts the two-second
        // splash.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        Thread.sleep(2500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashBroughtToTheFrontJustCloses() {
        // Gives GameData a user object first, so assertSame can show that the brought-to-front
        // splash finishes without replacing it.
        GameData.Init();
        UserData running = GameData.userData;
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, front).setup().get();

        assertTrue(splash.isFinishing());
        assertSame(running, GameData.userData);
    }

    @Test
    public void mainScreenLoadsThePageInThePhonesLanguageWithTheBridgeAndTakesTheBackKeyOnly() {
        WXEntryActivity activity = AppRunner.startMainScreen();

        ShadowWebView web = shadowOf(AppRunner.webView(activity));
        // languageName comes from the test device's locale, which here gives en.
        assertEquals("file:///android_asset/www/index.html?languageName=en", web.getLastLoadedUrl());
        assertSame(activity, web.getJavascriptInterface("indexPlugin"));
        // The back key is consumed and forwarded to the page as clickBackButton. Other keys, such
        // as volume up, are not consumed and return false.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("callH5Function(\"clickBackButton\")", AppRunner.lastCall(activity, "clickBackButton"));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
