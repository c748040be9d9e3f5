package com.dorvetec.ohbike.data;

import com.dorvetec.ohbike.data.subdata.BluetoothLocalData;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.data.subdata.UserData;

/**
 * The app's global data. Null until Init(), which the splash screen calls.
 */
public class GameData {
    public static UserData userData;
    public static DeviceData deviceData;
    public static BluetoothLocalData bluetoothLocalData;

    public static void Init() {
        userData = new UserData();
        deviceData = new DeviceData();
        bluetoothLocalData = new BluetoothLocalData();
    }
}
