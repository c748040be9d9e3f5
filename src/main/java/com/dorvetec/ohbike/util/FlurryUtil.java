/*
 * Logs a Flurry event. It first tags the user with userId when that is non-zero, otherwise with
 * the device key, and passes parameters only when a map is given.
 */
package com.dorvetec.ohbike.util;

import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.data.GameData;

import java.util.Map;

public class FlurryUtil {
    public static void setLogEvent(String eventName, Map hashMap){
        if (GameData.userData.userId != 0){
            FlurryAgent.setUserId(String.valueOf(GameData.userData.userId));
        }else {
            FlurryAgent.setUserId(String.valueOf(GameData.deviceData.deviceKey));
        }
        if (hashMap != null){
            FlurryAgent.logEvent(eventName, hashMap);
        }else {
            FlurryAgent.logEvent(eventName);
        }
    }
}
