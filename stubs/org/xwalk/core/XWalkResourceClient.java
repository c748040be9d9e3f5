/*
 * Stand-in for Crosswalk's XWalkResourceClient (org.xwalk.core): asked for each request the page
 * loads; answering null lets the request go on as usual.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {
    protected final XWalkView view;

    public XWalkResourceClient(XWalkView view) {
        this.view = view;
    }

    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }
}
