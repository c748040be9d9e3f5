/*
 * Stand-in for Crosswalk's XWalkUIClient (org.xwalk.core): the UI client the app hands its
 * XWalkView; the plain WebView stand-in needs nothing of it.
 */
package org.xwalk.core;

public class XWalkUIClient {
    protected final XWalkView view;

    public XWalkUIClient(XWalkView view) {
        this.view = view;
    }
}
