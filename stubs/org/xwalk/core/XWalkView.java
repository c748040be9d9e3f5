/*
 * Stand-in for Crosswalk's XWalkView (org.xwalk.core), a web runtime that no registry serves.
 * It is a plain android.webkit.WebView: load(url, content) loads the URL, every script the app
 * runs goes to evaluateJavascript and is kept in order so that a test can read each call, and
 * the resource client is asked about each request the page makes.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XWalkView extends WebView {
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    private XWalkResourceClient resourceClient;
    private XWalkUIClient uiClient;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptLoadRequest(request.getUrl().toString());
            }
        });
    }

    public void load(String url, String content) {
        if (content != null) {
            loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        } else {
            loadUrl(url);
        }
    }

    /** Asks the resource client about one request, as the runtime does for each load. */
    public WebResourceResponse shouldInterceptLoadRequest(String url) {
        return resourceClient == null ? null : resourceClient.shouldInterceptLoadRequest(this, url);
    }

    @Override
    public void evaluateJavascript(String script, android.webkit.ValueCallback<String> resultCallback) {
        scripts.add(script);
        super.evaluateJavascript(script, resultCallback);
    }

    /** Every script run in this view so far, oldest first. */
    public List<String> getEvaluatedScripts() {
        synchronized (scripts) {
            return new ArrayList<String>(scripts);
        }
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    /** Crosswalk draws on a surface that can sit above its window; a WebView draws in it. */
    public void setZOrderOnTop(boolean onTop) {
    }
}
