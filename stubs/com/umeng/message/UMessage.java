/*
 * Stand-in for the Umeng push service's message (com.umeng.message): its custom payload and its
 * extra key/value fields.
 */
package com.umeng.message;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();
}
