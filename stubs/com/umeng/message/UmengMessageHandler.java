/*
 * Stand-in for the Umeng push service's message handler (com.umeng.message): the app's handler
 * is handed each message the PushAgent stand-in delivers.
 */
package com.umeng.message;

import android.content.Context;

public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage message) {
    }
}
