package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * Calls a function of the page: function('a1','a2',...), each argument a quoted, escaped string.
 * Calls come from many threads; the script always runs on the UI thread.
 */
public class IdolTvWebViewCallJsManager {

    public static void CallJavascript(Context context, final XWalkView view, String function, String[] args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(JSONObject.quote(args[i] == null ? "" : args[i]));
        }
        script.append(')');
        final String js = script.toString();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(js, null);
            }
        };
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(run);
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
