/*
 * Holds per-device state used across the app: screen measurements, identity strings, the Bluetooth
 * battery level, a language map and an order status. The constructor starts that status as
 * standby, and checkNowOrderIsStandBy tests it. The static networkAdressEnv is shared by every
 * instance, and HttpManager reads its request URLs from it.
 */
package com.dorvetec.ohbike.data.subdata;

import android.support.v4.util.ArrayMap;

import com.dorvetec.ohbike.data.NetworkAdressEnv;

public class DeviceData
{
    /**
     * Static, so one value serves all instances. HttpManager dereferences it on each request, so a
     * request made while it is null throws NullPointerException.
     */
    public static NetworkAdressEnv networkAdressEnv;
    public static int ORDER_STATUS_RIDING = 0;
    public static int ORDER_STATUS_STANDBY = 1;
    /**
     * 用户点击屏幕的位置的高度
     */
    public float userClickY;

    /**
     * 设备的key
     */
    public String deviceKey="";

    /**
     * 1.0.0
     */
    public String appVersionName="";

    /**
     * Android Pad
     */
    public String deviceModel="";

    public float deviceWebHeightRate = 0.0f;

    public float deviceWebWidthRate = 0.0f;

    /**
     * 顶部bar的高度
     */
    public float topBarHeight = 0.0f;

    /**
     * 蓝牙设备返回的电量使用率
     */
    public int bleDeviceBattery = 0;

    /**
     * 0为骑车中，1为待客中
     */
    public int orderStatus;

    public ArrayMap<String,String> langungeMap = new ArrayMap<>();

    public DeviceData()
    {
        orderStatus = ORDER_STATUS_STANDBY;
    }

    /**
     * 检查手机是否是待客中的状态。
     */
    public boolean checkNowOrderIsStandBy()
    {
        // Returns true only for ORDER_STATUS_STANDBY (1). Riding (0) or any other value gives
        // false.
        if(orderStatus == ORDER_STATUS_STANDBY)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
