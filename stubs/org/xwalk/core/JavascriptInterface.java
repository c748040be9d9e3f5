/*
 * Stand-in for Crosswalk's @JavascriptInterface (org.xwalk.core): marks the methods of an object
 * handed to addJavascriptInterface that the page may call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
