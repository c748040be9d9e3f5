/*
 * Application subclass that starts Flurry analytics and installs a Umeng push message handler in
 * onCreate. The handler posts each push to the main thread and reads the static pushCallback only
 * there.
 */
package com.dorvetec.ohbike.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.flurry.android.FlurryAgent;
import com.ohbike.dorvetec.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.umeng.message.UmengMessageHandler;

/**
 * The app itself: starts analytics and the push handling when the app starts. A support-ticket
 * reply (a push carrying a ticket id) goes to pushCallback.onPushToTicketPage, any other push with a
 * custom payload to onPushCustomSuccess.
 */
public class SDKUtils extends Application {
    /**
     * Set from outside; while it is null, arriving messages are dropped, not queued.
     */
    public static PushCallback pushCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
        // Made once here so that every push is handled on the main looper, where callbacks can
        // touch the UI.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, final UMessage message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pushCallback == null) {
                            return;
                        }
                        // A ticket id takes priority, so such a push never reaches
                        // onPushCustomSuccess, even with a custom payload.
                        String ticketId = message.extra.get("ticket_id");
                        if (ticketId != null) {
                            String tags = message.extra.get("tags");
                            // tags is a comma list, e.g. "a,b" gives {"a","b"}; a missing tags key
                            // gives an empty array.
                            pushCallback.onPushToTicketPage(ticketId, tags == null ? new String[0] : tags.split(","));
                        } else if (message.custom != null && !message.custom.isEmpty()) {
                            pushCallback.onPushCustomSuccess(message.custom);
                        }
                    }
                });
            }
        });
    }
}
