/*
 * Holds event codes for lock and Bluetooth connection steps, plus two logging helpers. e writes to
 * Logcat only while isDebug is true. addServerLog builds one comma-separated line in the shared
 * StringBuffer sb. The line starts with a header of an order placeholder, user id, account,
 * Android release, app version, brand, model and bike QR code, and each passed object is appended
 * after it. Once an order id exists, the id replaces the placeholder a single time.
 */
package com.dorvetec.ohbike.util;

import android.os.Build;
import android.util.Log;

import com.dorvetec.ohbike.data.GameData;

public class LogUtil {

    /**
     * The codes run from 10000 to 10023 and then from 10025 to 10039, listed out of order. No
     * constant here takes 10024, and no value repeats, so a new code needs a value not already
     * listed.
     */
    public static final int OPEN_LOCK = 10000;
    public static final int SCANING = 10001;
    public static final int SCAN_DEVICE = 10002;
    public static final int CONNECT = 10003;
    public static final int DEVICE_CONNECTED = 10004;
    public static final int DEVICE_CONNECTED_GATT_ERROR = 10005;
    public static final int DEVICE_CONNECTED_GATT_ERROR_RETRY = 10006;
    public static final int DEVICE_DISCOVER_SERVICES = 10007;
    public static final int DEVICE_DISCONNECTED = 10008;
    public static final int DEVICE_DISCONNECTED_RETRY = 10009;
    public static final int ON_SERVICES_DISCOVERED = 10010;
    public static final int SERVICE_IS_ERROR = 10011;
    public static final int SERVICE_IS_ERROR_RETRY = 10012;
    public static final int SERVICE_DISCONNECTED = 10013;
    public static final int SERVICE_DISCONNECTED_RETRY = 10014;
    public static final int GET_TOKEN = 10015;
    public static final int GET_POWER = 10016;
    public static final int GET_LOCK_STATUS = 10017;
    public static final int OPEN_LOCK_STASUS_IS_CLOSE = 10018;
    public static final int OPEN_LOCK_STASUS_IS_OPEN = 10019;
    public static final int CLOSE_LOCK_STASUS_IS_CLOSE = 10020;
    public static final int CLOSE_LOCK_STASUS_IS_OPEN = 10021;
    public static final int CONNECTING_LOCK_REPLY_SUCCESSFUL = 10022;
    public static final int CONNECTING_LOCK_REPLY_FAILED = 10023;
    public static final int CONNECT_FAILED_ERRORCODE_IS_133 =10038 ;
    public static final int CONNECT_FAILED_ERRORCODE_IS_UNKNOW =10039 ;
    /** 发现特征值 */
    public static final int CHARACTERISTIC_IS_ERROR = 10036 ;
    public static final int CHARACTERISTIC_IS_ERROR_RETRY = 10037 ;
    public static final int RETRYING_CONNECT = 10025;
    public static final int OPEN_LOCK_FAILED = 10026;
    public static final int CONNECT_TIME_OUT = 10027;
    public static final int FAST_SCAN = 10028;
    public static final int CLOSE_LOCK = 10029;
    public static final int CREATE_ORDER = 10030;
    public static final int OPEN_LOCK_SUCCESSFUL = 10031;
    public static final int USER_CANCEL = 10032;
    public static final int CLOSE_LOCK_FAILED = 10033;
    public static final int USER_FORGET_CLOSE_LOCK = 10034;
    public static final int CLOSE_LOCK_SUCEFFUL = 10035;
    /**
     * This defaults to false, so e prints nothing unless some code turns it on.
     */
    public static boolean isDebug = false;
    /**
     * It stays null until the first addServerLog call, which builds the header. isReplace is never
     * reset here, so a rebuilt buffer would keep its "-1" placeholder.
     */
    public static StringBuffer sb = null;
    public static boolean isReplace = false;
    public static void e(String tag,String msg){
        if (isDebug){
            Log.e(tag,msg);
        }
    }

    public static void addServerLog(Object o){
        if (sb == null){
            sb = new StringBuffer();
            // Spaces become hyphens, so a model such as "A B" is logged as "A-B".
            String deviceModel = Build.MODEL.replace(" ","-");
            sb.append("-1,").append(GameData.userData.userId).append("," + GameData.userData.userEmailAddressOrPhoneNumber)
                    .append(",Android:" + Build.VERSION.RELEASE).append("," + GameData.deviceData.appVersionName)
                    .append("," + Build.BRAND).append("," + deviceModel)
                    .append("," + GameData.userData.bikeQRCode);
        }
        // orderId must not be null, and the empty string means there is no order yet.
        if (!GameData.userData.orderId.equals("")){
            // replace(0,2,…) works because the header always starts with the two characters "-1".
            // For example, order id "8812" turns "-1,5,…" into "8812,5,…".
            if (!isReplace){
                isReplace = true;
                // Replace the leading "-1" placeholder with the order id
                sb.replace(0,2,GameData.userData.orderId);
                e("frgrger",GameData.userData.orderId);
            }

        }
        // Each entry is preceded by a comma, and a null argument is appended as the text "null"
        // through string concatenation.
        sb.append("," + o);
    }
}
