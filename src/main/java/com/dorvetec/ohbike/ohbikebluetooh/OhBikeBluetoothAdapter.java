/*
 * Drives one Bluetooth LE session with a bike lock. It finds the lock either by scanning
 * advertisements for a matching MAC or by connecting straight to an address it has seen before,
 * then discovers the lock service and enables notifications on the read characteristic. After that
 * it steps through token, power and lock-status requests, whose decrypted replies are routed in
 * onCharacteristicChanged, and reports results through callback.OnBlueToothOperationCallback. When
 * isCheckLockStates is set, the lock check can be paired with a second scan for a beacon named
 * "BC01". Recovery uses a 20 s overall timeout, a 10 s connect watchdog thread, a 3 s delayed
 * reconnect and a 5 s beacon-tip timer, all sharing plain boolean flags across GATT, timer, pool
 * and UI threads.
 */
package com.dorvetec.ohbike.ohbikebluetooh;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.ohbikebluetooh.protocol.BluetoothProtocolManager;
import com.dorvetec.ohbike.ohbikebluetooh.staticinfo.BluetoothProtocolIdList;
import com.dorvetec.ohbike.staticinfo.Delegate.IBluetoothOperationCallback;
import com.dorvetec.ohbike.util.BytesConvertUtil;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.ohbike.util.ThreadPoolUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.ohbike.dorvetec.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The Context passed in must be an Activity, and for the dialog, log-upload and beacon-tip paths
 * it must be a WXEntryActivity, because many methods cast it without checking.
 */
public class OhBikeBluetoothAdapter {
    /**
     * Sent as the "openLockFailure" value of the Flurry "openLock" event when
     * checkBlueToothPermission finds no adapter.
     */
    public final static String USER_DEVICE_NOT_SUPPORT_BLUETOOTH = "USER_DEVICE_NOT_SUPPORT_BLUETOOTH";

    public static final String KEY = "YOUR_KEY";
    /**
     * 请求打开蓝牙的返回码
     */
    public static final int REQUEST_OPEN_BT_CODE = 8888;

    /************************* 单车协议 **********************/
    // 共有128位，16字节。
    public final static UUID bltServerUUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic inside bltServerUUID whose notifications carry the lock's encrypted replies;
     * onCharacteristicChanged decrypts the first 16 bytes of each one.
     */
    public final static UUID readDataUUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it on readCharacteristic makes the lock push replies, and
     * completing that write triggers onDescriptorWrite.
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic handed to protocolManager.initData; the protocol manager writes its requests
     * through it.
     */
    public final static UUID writeDataUUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");

    private final static int FINISH_ORDER_TIME_OUT = 20000;

    /**
     * Milliseconds that scanLeDevice and fastScanLeDevice allow before their timeout task gives up
     * on finding or connecting to the lock.
     */
    private final static int CONNECT_TIME_OUT = 20000;

    /**
     * Milliseconds the unConnectRetry watchdog sleeps before it treats the GATT connection as
     * stalled and reconnects.
     */
    private final static int CONNECT_GATT_TIME_OUT = 10000;

    private Thread unConnectRetryThread;
    private Timer connectOOTTimer;
    private TimerTask connectOOTTimerTask;
    private BluetoothProtocolManager protocolManager;
    /**
     * Set when a scanned advertisement is accepted in connectLockDevice, so later advertisements
     * from the same lock cannot start a second connection. It is cleared by connect, openLockReply
     * and both timeout tasks.
     */
    private boolean isOpenLock = false;
    /**
     * Target lock address, compared against hex-encoded scanned MACs and reused by every retry
     * path. It starts as "" so the equals calls never see null.
     */
    public String openLockMacAddress = "";
    /**
     * Counts delayed reconnects made by close(). It is reset to 0 when services are discovered or
     * a timeout fires.
     */
    public int count = 0;
    private boolean isRetryConnecting = false;//防止多线程快速进入重新连接页面，在重新连接时，只连接一次。
    private boolean isGetLockStatus = false;//支持先扫描到锁再扫描到ibeacon的情况
    /**
     * True while an unConnectRetry watchdog thread is running or has run without being reset; it
     * stops unConnectRetry from starting another.
     */
    private boolean isRunUnConnectTimer = false;
    private boolean isConnectedGatt = false;//防止重连超时。
    /**
     * Public mode switch. True means a lock-state check (ending a ride, with the beacon logic);
     * false means the unlock flow. It selects the timeout behaviour and how lock-status replies
     * are reported.
     */
    public Boolean isCheckLockStates = false;
    private Context mContext;
    /**
     * MACs seen in lock advertisements. Entries are not removed in this class, so once a MAC is
     * here, connect() for it takes the direct fastScanLeDevice path instead of scanning.
     */
    private Hashtable<String, Boolean> scanDeviceList;
    /**********************
     * 蓝牙ibeacon search and flurry time
     **************************************
     */
    public long time;
    /**
     * True once a matching device was accepted or its GATT connected; connectLockDevice refuses
     * new matches while it is set.
     */
    private boolean alreadyGetDevice = false;
    /**
     * Read once from config in the constructor. Beacon scanning and closeLockWithBeacon are used
     * only when this is true.
     */
    private boolean isIBeaconOpen = false;
    /**
     * Public flag. When it is true together with isGetLockStatus, the next beacon-scan result
     * finishes the check at once through unfindBeaconAndEndOrder. clearSearchIBeaconTimer resets
     * it.
     */
    public boolean isEndOrder = false;
    /**
     * Set when the "BC01" beacon has been seen before the lock status arrived, so
     * closeLockWithBeacon can report straight away.
     */
    public boolean isSearchIBeacon = false;
    /**
     * Keeps at most one 5 s beacon-tip timer pending; cleared in clearSearchIBeaconTimer.
     */
    private boolean isRunTimer = false;

    /************************* 蓝牙相关 **********************/
    private final BluetoothManager bluetoothManager;
    /**
     * Null when the device has no Bluetooth adapter. The constructor only shows a dialog in that
     * case, and most methods dereference this field directly.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The current connection. It is assigned on the UI thread from connectGatt and set to null by
     * disconnect(). discoverServices compares the callback's gatt with it to detect stale
     * connections.
     */
    BluetoothGatt mBluetoothGatt;
    BluetoothGattCharacteristic readCharacteristic;
    /**
     * Receives results as (code, flag) pairs. Most paths call it without a null check, so it must
     * be set before connect().
     */
    public IBluetoothOperationCallback callback;
    private Timer retryConnectOOTTimer;//标记重新连接
    private TimerTask retryConnectOOTTimerTask;//标记重新连接

    /**
     * 连接断开或者连接service资源disconver时进行异步重新连接
     */
    private void close() {
        // With no open connection there is nothing to retry, so no reconnect is scheduled.
        if (mBluetoothGatt != null) {
            disconnect();  //断开连接,重新连接
            alreadyGetDevice = false;//关闭后为false
            // Holds retryConnect off while this reconnect is pending; the task clears it after
            // calling connect.
            isRetryConnecting = true;//重新连接后为true
            retryConnectOOTTimer = new Timer();
            retryConnectOOTTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // connect() re-resolves the path: the address is now in scanDeviceList or
                    // equals openLockMacAddress, so it goes through fastScanLeDevice.
                    connect(openLockMacAddress);
                    isRetryConnecting = false;
                    count++;
                    LogUtil.e("TAG11", "重新扫描");
                    LogUtil.addServerLog(LogUtil.RETRYING_CONNECT);
                }
            };
            // Each call creates a fresh Timer; clearRetryTimer cancels only the most recently
            // stored one.
            retryConnectOOTTimer.schedule(retryConnectOOTTimerTask, RETRY_CONNECT_DELAYED);
        }
    }

    private final static int RETRY_CONNECT_DELAYED = 3000;

    private Timer scanIBeaconTimer;
    private TimerTask scanIBeaconTimerTask;

    /**
     * Cancels a pending delayed reconnect. The fields are left set, and cancelling an
     * already-cancelled Timer or TimerTask has no effect, so repeated calls do no harm.
     */
    private void clearRetryTimer() {
        if (retryConnectOOTTimer != null) {
            retryConnectOOTTimer.cancel();
        }
        if (retryConnectOOTTimerTask != null) {
            retryConnectOOTTimerTask.cancel();
        }
    }

    /**
     * Bound to the Looper of the thread that builds this adapter, so construction must happen on a
     * thread with a Looper, such as the UI thread.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself first, so it polls on the handler thread until isGetLockStatus turns
            // true. The removeCallbacks below then cancels that repost, and
            // clearSearchIBeaconTimer also removes it.
            handler.post(this);
            if (isGetLockStatus) {
                ((WXEntryActivity) mContext).webviewDelegate.warnBikeBeacon();
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * GATT events arrive on a Bluetooth binder thread, not the UI thread, so the shared flags they
     * touch are also written from timers and the UI.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connection is only the first step; services must be discovered before the lock
                // characteristics can be used.
                discoverServices(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.e("TAG11", "DISCONNECTED==" + status + "==gatt" + gatt);
                LogUtil.addServerLog(LogUtil.DEVICE_DISCONNECTED);
                // Status 133 gets its own server-log entry; every other disconnect status is
                // logged as unknown. Both cases then retry the same way.
                if (status == 133) {
                    LogUtil.addServerLog(LogUtil.CONNECT_FAILED_ERRORCODE_IS_133);
                } else {
                    LogUtil.addServerLog(LogUtil.CONNECT_FAILED_ERRORCODE_IS_UNKNOW);
                }
                LogUtil.addServerLog(LogUtil.DEVICE_DISCONNECTED_RETRY);
                // Schedules a 3 s delayed reconnect unless one is already pending.
                retryConnect();//断开后重新连接
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.e("TAG11", "onServicesDiscovered==" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Successful discovery moves on to locating the lock service and enabling
                // notifications.
                writeDataToDevice(gatt);
            } else {
                LogUtil.e("TAG11", "onServicesDiscovered==STATE_DISCONNECTED");
                LogUtil.addServerLog(LogUtil.SERVICE_DISCONNECTED);
                LogUtil.addServerLog(LogUtil.SERVICE_DISCONNECTED_RETRY);
                retryConnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.e("TAG11", "onDescriptorWrite");
            if (callback != null) {
                LogUtil.addServerLog(LogUtil.GET_TOKEN);
                protocolManager.getToken(mBluetoothGatt);//设置特征码成功后写入指令
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.e("TAG11", "onCharacteristicRead: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.e("TAG11", "onCharacteristicChanged");
            LogUtil.e("TAG11", gatt + "==" + mBluetoothGatt);
            int replyId = -1;
            byte[] values = characteristic.getValue();
            // Replies shorter than 16 bytes are dropped. Longer ones are cut to their first 16
            // bytes, one block, before decryption.
            if (values == null || values.length < 16)
                return;
            byte[] encrypted = new byte[16];
            System.arraycopy(values, 0, encrypted, 0, 16);
            // Decrypted with the bytes of the stored bleKey; a null or non-16-byte result ends
            // handling silently.
            byte[] mingwen = SystemUtils.Decrypt(encrypted, GameData.bluetoothLocalData.bleKey.getBytes());
            if (mingwen == null || mingwen.length != 16)
                return;
            replyId = BluetoothProtocolIdList.sGetReplyIdFromData(mingwen);//得到返回协议类型
            LogUtil.e("TAG11", "replyId==" + replyId);
            // The replies form a chain. 1538 parses the token and asks for power, 514 stores the
            // battery and asks for lock status, and 1295 and 1282 are final and handled below. Any
            // other id is ignored.
            switch (replyId) {
                case 1538:
                    GameData.bluetoothLocalData.parseTokenFromData(mingwen);
                    LogUtil.addServerLog(LogUtil.GET_POWER);
                    protocolManager.getPower(gatt, GameData.bluetoothLocalData.token);
                    break;
                case 514:
                    // Byte 3 of the plaintext holds the battery value; it is stored as a signed
                    // byte widened to int.
                    GameData.deviceData.bleDeviceBattery = mingwen[3];
                    LogUtil.addServerLog(LogUtil.GET_LOCK_STATUS);
                    protocolManager.getLockStatus(gatt, GameData.bluetoothLocalData.token);
                    break;
                case 1295:
                    getLockStatus(mingwen);
                    break;
                case 1282:
                    openLockReply(mingwen, replyId);
                    break;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.w("TAG", "onCharacteristicWrite: " + status);
        }
    };

    public OhBikeBluetoothAdapter(Context context) {
        mContext = context;
        // getAdapter() returns null on hardware without Bluetooth; that case is only announced
        // here and not guarded later.
        bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        scanDeviceList = new Hashtable<String, Boolean>();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            // 设备不支持BLE功能
            HttpErrorHandleInfo.ShowAlertDialog(mContext.getString(R.string.device_dont_support_ble), mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, "", null);
        }
        protocolManager = new BluetoothProtocolManager();//协议配置
        // Beacon checking for ending a ride is enabled only by this config flag.
        if (SystemUtils.readConfig(mContext, R.string.ibeacon_open))
            isIBeaconOpen = true;
    }

    /**
     * 通过反射刷新gatt缓存
     *
     * @param gatt
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean result = false;
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    result = (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true only when an adapter exists and is enabled. If Bluetooth is off it starts the
     * system enable prompt with the given request code and returns false, and the Activity
     * receives the answer in onActivityResult.
     */
    public boolean checkBlueToothPermission(int request) {
        boolean result = false;
        // 确保设备上蓝牙功能是否能正常用
        if (mBluetoothAdapter == null) {
            HttpErrorHandleInfo.ShowAlertDialog(mContext.getString(R.string.device_dont_support_ble), mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, "", null);
            HashMap<String, String> flurryMap = new HashMap<String, String>();
            flurryMap.put("openLockFailure", USER_DEVICE_NOT_SUPPORT_BLUETOOTH);
            FlurryUtil.setLogEvent("openLock", flurryMap);
        } else if (!mBluetoothAdapter.isEnabled()) {
            // 如果蓝牙没有打开,则请求打开的蓝牙服务
            turnOnBluetooth(request);
        } else result = true;
        return result;
    }

    public void disconnect() {
        // Only the lock scan is stopped here; the beacon scan keeps running until a
        // beacon-specific path stops it.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (mBluetoothGatt != null) {
            LogUtil.e("TAG11", "disconnect: " + mBluetoothGatt);
            // Refreshes the service cache before close() so the next connection rediscovers the
            // lock's services instead of reusing stale entries.
            refreshDeviceCache(mBluetoothGatt);
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        Log.e("wwww", mBluetoothGatt + "");
    }

    /**
     * 请求打开蓝牙
     */
    private void turnOnBluetooth(int requestCode) {
        // Needs mContext to be an Activity, because startActivityForResult is only available
        // there.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) mContext).startActivityForResult(enableBtIntent, requestCode);
    }

    /************************* 连接单车 **********************/

    /**
     * 发送开锁指令
     */
    public void beginUnlock() {
        // Needs the token parsed from reply 1538 and a live mBluetoothGatt. The lock's answer
        // comes back as reply 1282 and is handled by openLockReply.
        protocolManager.openBLELock(mBluetoothGatt, GameData.bluetoothLocalData.token, GameData.bluetoothLocalData.blePwd.getBytes());
    }

    /**
     * 开始连接单车蓝牙
     */
    public void connect(final String macAddress) {
        // Resets per-session flags first, so results left from a previous session cannot satisfy
        // this one.
        alreadyGetDevice = false;
        isSearchIBeacon = false;
        isGetLockStatus = false;
        isOpenLock = false;
        // Tears down any earlier GATT, so only one connection is ever held in mBluetoothGatt.
        disconnect();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        time = System.currentTimeMillis();//时间打点
        // Starts the beacon scan only in lock-check mode with beacons enabled.
        setIBeaconScanCallback();//开启Ibeacon扫描
        // Example: on the first connect("A") openLockMacAddress is "" and "A" is not in the list,
        // so it scans. Once a scan has recorded "A", later calls, including retries, connect to it
        // directly.
        if (openLockMacAddress.equals(macAddress) || scanDeviceList.containsKey(macAddress)) {//重新连接单车和二次连接同一辆单车
            openLockMacAddress = macAddress;
            fastScanLeDevice();
        } else {//首次连接
            openLockMacAddress = macAddress;
            scanLeDevice();
        }
    }

    /****************************** 定时断开关闭search **************************************/

    public void scanLeDevice() {
        // A timeout is scheduled only when connectOOTTimerTask is null. connect() does not call
        // clearTimer, so an earlier pending task keeps running on the Timer it was scheduled on.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // The Timer is created lazily and reused. clearTimer cancels it and sets it to null,
        // because a cancelled Timer cannot schedule again.
        if (connectOOTTimer == null) connectOOTTimer = new Timer();
        if (isCheckLockStates) {
            if (connectOOTTimerTask == null) {
                // Timeout for lock-check mode: it resets every flag, stops the beacon scan and
                // timers, and reports code 65021 with flag 0 to the callback.
                connectOOTTimerTask = new TimerTask() {
                    @Override
                    public void run() {//执行任务，关闭扫描和重连任务，用refresh方法刷新蓝牙连接后，关闭gatt
                        disconnect();
                        isOpenLock = false;
                        count = 0;
                        mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
                        clearRetryTimer();
                        clearTimer();
                        isSearchIBeacon = false;
                        isGetLockStatus = false;
                        isRunUnConnectTimer = false;
                        isRetryConnecting = false;
                        cancelUnConnectRetryThread();
                        clearSearchIBeaconTimer();
                        FlurryAgent.logEvent("flurryScanBikeTimeOut");
                        callback.OnBlueToothOperationCallback(65021, 0);
                    }
                };
                connectOOTTimer.schedule(connectOOTTimerTask, CONNECT_TIME_OUT);
            }
        } else {
            if (connectOOTTimerTask == null) {
                // Timeout for unlock mode: it shows a dialog whose retry button calls connect
                // again and whose cancel button reports 65535 with flag 0. It then resets the
                // retry state and uploads logs.
                connectOOTTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        disconnect();
                        isOpenLock = false;
                        HttpErrorHandleInfo.ShowAlertDialog(mContext.getString(R.string.can_not_find_bikes), mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect(openLockMacAddress);
                            }
                        }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.OnBlueToothOperationCallback(65535, 0);
                                disconnect();
                            }
                        });
                        LogUtil.addServerLog(LogUtil.OPEN_LOCK_FAILED);
                        ((WXEntryActivity) mContext).webviewDelegate.uploadLogSignature();//客户端上传日志
                        count = 0;
                        isRunUnConnectTimer = false;
                        isRetryConnecting = false;
                        cancelUnConnectRetryThread();
                        clearRetryTimer();
                        clearTimer();
                        FlurryAgent.logEvent("flurryScanBikeTimeOut");
                    }
                };
                connectOOTTimer.schedule(connectOOTTimerTask, CONNECT_TIME_OUT);
            }
        }
    }

    /**
     * 扫描锁设备回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs for every advertisement while the lock scan is active; filtering happens in
            // scanLockDevice.
            scanLockDevice(device, scanRecord);
        }
    };

    /**
     * 回调获取到是否有ibeacon设备
     */

    private BluetoothAdapter.LeScanCallback mIBeanconScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs for every advertisement while the beacon scan is active; scanIBeaconDevice
            // ignores results outside lock-check mode.
            scanIBeaconDevice(device, rssi, scanRecord);
        }
    };

    /**
     * 得到LOCK状态
     */
    private void getLockStatus(byte[] mingwen) {
        // Byte 3 of the plaintext is the lock status; only 0 versus non-zero is distinguished
        // below.
        int code = mingwen[3];
        if (isCheckLockStates) {//查询lock状态
            LogUtil.e("TAG11", isSearchIBeacon+"");
            // With beacons enabled, the report may wait until the beacon has been seen; see
            // closeLockWithBeacon.
            if (isIBeaconOpen) {//IBeacon打开状态
                closeLockWithBeacon(code);
            } else {//IBeacon关闭状态
                if (code == 0x00) {
                    LogUtil.addServerLog(LogUtil.CLOSE_LOCK_STASUS_IS_OPEN);
                } else {
                    LogUtil.addServerLog(LogUtil.CLOSE_LOCK_STASUS_IS_CLOSE);
                }
                // In lock-check mode the status goes out with flag 1, and the session is then
                // ended.
                callback.OnBlueToothOperationCallback(code, 1);
                clearTimer();
                disconnect();
            }
        } else {
            // In unlock mode the status is reported with flag 0 first. Only status 0 ends the
            // session; otherwise the connection stays open, which leaves it available for
            // beginUnlock.
            callback.OnBlueToothOperationCallback(code, 0);
            if (code == 0) {
                LogUtil.addServerLog(LogUtil.OPEN_LOCK_STASUS_IS_OPEN);
                clearTimer();
                disconnect();
            } else {
                LogUtil.addServerLog(LogUtil.OPEN_LOCK_STASUS_IS_CLOSE);
            }
        }
    }

    /**
     * Handles reply 1282. It stops the timeout and the connection before reporting, so a late
     * timeout cannot also fire for this session.
     */
    private void openLockReply(byte[] mingwen, int replyId) {
        clearTimer();
        disconnect();
        isOpenLock = false;
        int code = mingwen[3];
        LogUtil.e("TAG11", "code==" + code);
        // Status 0 is reported to the callback with the reply id as the code. Any other status
        // shows a toast, uploads logs and records a Flurry failure instead of calling the
        // callback.
        if (code == 0) {
            if (callback != null) {
                LogUtil.addServerLog(LogUtil.CONNECTING_LOCK_REPLY_SUCCESSFUL);
                callback.OnBlueToothOperationCallback(replyId, code);
                LogUtil.e("TAG11", "Open Lock Successful,Lock status is " + code);
            }
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.unlock_failed), Toast.LENGTH_SHORT).show();
                }
            });
            LogUtil.addServerLog(LogUtil.CONNECTING_LOCK_REPLY_FAILED);
            LogUtil.e("TAG11", "Open Lock Failed,Lock status is " + code);
            ((WXEntryActivity) mContext).webviewDelegate.uploadLogSignature();
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
            map.put("flurryBluetoothOpenLockSuccess", false);
            FlurryUtil.setLogEvent("openLock", map);
        }
    }

    private void discoverServices(BluetoothGatt gatt) {
        LogUtil.e("TAG11", "connected");
        LogUtil.addServerLog(LogUtil.DEVICE_CONNECTED);//连接上蓝牙
        // A connection event from a gatt other than the current one comes from an earlier,
        // replaced attempt. It is closed and the current address is connected again.
        if (gatt != mBluetoothGatt) {
            LogUtil.e("TAG11", "释放");
            LogUtil.addServerLog(LogUtil.DEVICE_CONNECTED_GATT_ERROR);//释放其他gatt
            gatt.close();
            LogUtil.addServerLog(LogUtil.DEVICE_CONNECTED_GATT_ERROR_RETRY);//释放其他gatt完成
            connect(openLockMacAddress);
        } else {
            // Marks the device as found and cancels any pending delayed reconnect, since this
            // connection has succeeded.
            alreadyGetDevice = true;
            isRetryConnecting = false;
            clearRetryTimer();
            LogUtil.addServerLog(LogUtil.DEVICE_DISCOVER_SERVICES);
            gatt.discoverServices();
        }
    }

    private void writeDataToDevice(BluetoothGatt gatt) {
        isConnectedGatt = true;
        count = 0;
        isRunUnConnectTimer = false;
        // Interrupting the watchdog wakes its sleep with InterruptedException, so it cannot
        // reconnect over a connection that has already reached service discovery.
        cancelUnConnectRetryThread();
        clearRetryTimer();
        LogUtil.addServerLog(LogUtil.ON_SERVICES_DISCOVERED);
        // A missing lock service, or a missing read characteristic inside it, is treated like a
        // failed connection and goes through retryConnect.
        BluetoothGattService writeService = gatt.getService(bltServerUUID);
        if (writeService != null) {
            readCharacteristic = writeService.getCharacteristic(readDataUUID);
            if (readCharacteristic == null) {
                LogUtil.addServerLog(LogUtil.CHARACTERISTIC_IS_ERROR);
                retryConnect();
                LogUtil.addServerLog(LogUtil.CHARACTERISTIC_IS_ERROR_RETRY);
                LogUtil.e("TAG11", "Characteristic==异常");
                return;
            }
            protocolManager.initData(writeService.getCharacteristic(writeDataUUID));
            // Notifications are enabled both locally and on the lock, by writing the descriptor;
            // the descriptor write completing leads to the token request in onDescriptorWrite.
            gatt.setCharacteristicNotification(readCharacteristic, true);
            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            LogUtil.e("TAG11", "设置特征码");
        } else {
            LogUtil.addServerLog(LogUtil.SERVICE_IS_ERROR);
            retryConnect();
            LogUtil.addServerLog(LogUtil.SERVICE_IS_ERROR_RETRY);
            LogUtil.e("TAG11", "onServicesDiscovered==异常");
        }
    }

    private void closeLockWithBeacon(int lockStatus) {
        // The beacon was already seen, so the lock status is reported at once with flag 1, and the
        // beacon scan, timers and connection are all shut down.
        if (isSearchIBeacon) {
            mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
            callback.OnBlueToothOperationCallback(lockStatus, 1);
            clearTimer();
            clearSearchIBeaconTimer();//关闭计时器
            disconnect();//关闭连接
            isSearchIBeacon = false;
            isGetLockStatus = false;
            LogUtil.e("TAG11", "回调时已经扫到beacon");
        } else {
            // Status 0 is reported without waiting for the beacon. Any other status sets
            // isGetLockStatus, and reporting moves to scanIBeaconDevice or unfindBeaconAndEndOrder
            // once a beacon result arrives.
            if (lockStatus == 0) {//锁已经关上
                mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
                callback.OnBlueToothOperationCallback(lockStatus, 1);
                clearTimer();
                clearSearchIBeaconTimer();//关闭计时器
                disconnect();//关闭连接
                isSearchIBeacon = false;
                isGetLockStatus = false;
            } else {//设置标记等ibeacon扫到后才回调
                isSearchIBeacon = false;
                isGetLockStatus = true;
                LogUtil.e("TAG11", "还没扫描到ibeacon 设置标记等ibeacon扫到后才回调");
            }
        }
    }

    /***************************** 连接失败重新扫描连接 **************************************/

    /**
     * 连接失败时关闭gatt并延时重新连接
     */

    private void retryConnect() {
        // Skips the retry while close() has a delayed reconnect pending, so bursts of failure
        // callbacks lead to a single reconnect.
        if (!isRetryConnecting)
            close();
    }

    private void cancelUnConnectRetryThread() {
        // Resets the connected marker for the next attempt and stops any running watchdog.
        isConnectedGatt = false;
        if (unConnectRetryThread != null) {
            unConnectRetryThread.interrupt();
            unConnectRetryThread = null;
        }
    }

    /**
     * 连接超时后重新连接
     */

    public void unConnectRetry() {
        // Only one watchdog at a time. The flag is set inside the new thread, and it stays true
        // after a reconnect, so the unConnectRetry call inside that reconnect does not start
        // another watchdog.
        if (!isRunUnConnectTimer) {
            unConnectRetryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    isRunUnConnectTimer = true;
                    try {
                        long time1 = System.currentTimeMillis();
                        Thread.sleep(CONNECT_GATT_TIME_OUT);
                        // A connection that reached service discovery interrupts this thread. An
                        // interrupt during the sleep is caught below, and one arriving just after
                        // it is caught by this check.
                        if (isConnectedGatt || Thread.currentThread().isInterrupted())
                            return;
                        long time2 = System.currentTimeMillis();
                        long elapsed = time2 - time1;
                        LogUtil.e("TAG11", "unConnectRetry重连==" + elapsed);
                        LogUtil.addServerLog(LogUtil.CONNECT_TIME_OUT);
                        // Tears down the stalled attempt and starts over through connect(), which
                        // picks the direct or scanning path again.
                        disconnect();
                        connect(openLockMacAddress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.e("TAG11", "unConnectRetry异常");
                    }
                }
            });
            unConnectRetryThread.start();
        }
    }

    /**
     * 直接通过mac地址连接单车
     */
    public void fastScanLeDevice() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getRemoteDevice needs a valid Bluetooth address string and throws
                // IllegalArgumentException otherwise; the connection itself is started on the UI
                // thread.
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(openLockMacAddress);
                // autoConnect false asks for a direct, immediate connection attempt instead of
                // waiting in the background for the device.
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                LogUtil.e("TAG11", "newnew==: " + mBluetoothGatt);
                LogUtil.addServerLog(LogUtil.FAST_SCAN);
            }
        });
        // The direct path has no scan to confirm the device, so the 10 s watchdog reconnects if
        // GATT does not reach service discovery.
        unConnectRetry();
        LogUtil.e("TAG11", "fastScanLeDevice");
        if (connectOOTTimer == null) connectOOTTimer = new Timer();
        if (isCheckLockStates) {
            if (connectOOTTimerTask == null) {
                // Same lock-check timeout as in scanLeDevice: a full reset, then code 65021 with
                // flag 0.
                connectOOTTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        disconnect();
                        isOpenLock = false;
                        count = 0;
                        mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
                        clearRetryTimer();
                        isSearchIBeacon = false;
                        isGetLockStatus = false;
                        isRunUnConnectTimer = false;
                        isRetryConnecting = false;
                        cancelUnConnectRetryThread();
                        clearSearchIBeaconTimer();
                        clearTimer();
                        FlurryAgent.logEvent("flurryScanBikeTimeOut");
                        callback.OnBlueToothOperationCallback(65021, 0);
                    }
                };
                connectOOTTimer.schedule(connectOOTTimerTask, CONNECT_TIME_OUT);
            }
        } else {
            if (connectOOTTimerTask == null) {
                // Unlock-mode timeout: unlike the scan version, this one resets all retry state
                // and timers before showing the retry/cancel dialog.
                connectOOTTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        isOpenLock = false;
                        count = 0;
                        isRunUnConnectTimer = false;
                        isRetryConnecting = false;
                        cancelUnConnectRetryThread();
                        clearRetryTimer();
                        disconnect();
                        clearTimer();
                        HttpErrorHandleInfo.ShowAlertDialog(mContext.getString(R.string.can_not_find_bikes), mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect(openLockMacAddress);
                            }
                        }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.OnBlueToothOperationCallback(65535, 0);
                                disconnect();
                            }
                        });
                        LogUtil.addServerLog(LogUtil.OPEN_LOCK_FAILED);
                        FlurryAgent.logEvent("flurryScanBikeTimeOut");
                        ((WXEntryActivity) mContext).webviewDelegate.uploadLogSignature();//客户端上传日志
                    }
                };
                connectOOTTimer.schedule(connectOOTTimerTask, CONNECT_TIME_OUT);
            }
        }
    }

    /**
     * Cancels and sets both fields to null, so the next scanLeDevice or fastScanLeDevice creates a
     * fresh Timer and schedules a new timeout.
     */
    public void clearTimer() {
        if (connectOOTTimer != null) {
            connectOOTTimer.cancel();
            connectOOTTimer = null;
        }
        if (connectOOTTimerTask != null) {
            connectOOTTimerTask.cancel();
            connectOOTTimerTask = null;
        }
    }

    /**
     * Counts how often each string occurs. For example, ["a","b","a"] gives {a=2, b=1}, and an
     * empty list gives an empty map.
     */
    private ArrayMap distanceCount(List<String> distancelist) {
        ArrayMap< String,Integer> map = new ArrayMap<String, Integer>();
        for (int i = 0; i < distancelist.size(); i++) {
            if (!map.containsKey(distancelist.get(i))) {
                map.put(distancelist.get(i), 1);
            } else {
                map.put(distancelist.get(i), map.get(distancelist.get(i)) + 1);
            }
        }
        return map;
    }

    private void scanLockDevice(BluetoothDevice device, byte[] scanRecord) {
        LogUtil.e("TAG11", "扫描===" + device.getName() + "===" + scanRecord);
        LogUtil.addServerLog(LogUtil.SCANING);
        //先判断是否是单车锁设备
        if (scanRecord != null && scanRecord.length >= 13 && scanRecord[5] == 0x01 && scanRecord[6] == 0x02) {
            //获取扫描的设备的mac地址
            byte[] mac = new byte[6];
            // Reached only for records at least 13 bytes long whose bytes 5 and 6 are 0x01 and
            // 0x02. Bytes 7 to 12 are then read as the lock's MAC and hex-encoded.
            System.arraycopy(scanRecord, 7, mac, 0, 6);
            final String scanMac = BytesConvertUtil.toHex(mac);
            //存储设备是否扫描
            if (!scanDeviceList.containsKey(scanMac)) {
                scanDeviceList.put(scanMac, true);//存储
                LogUtil.e("TAG11", "扫描");
                connectLockDevice(device, scanMac);
            }
        }
    }

    private void connectLockDevice(final BluetoothDevice device, final String scanMac) {
        ThreadPoolUtils.addThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("TAG11", "连接" + alreadyGetDevice + "==" + isOpenLock + "==" + openLockMacAddress + "==" + scanMac);
                // Connects only when the scanned MAC matches the target and no device has been
                // accepted yet.
                if (openLockMacAddress.equals(scanMac) && !alreadyGetDevice && !isOpenLock) {//第一次扫描连接
                    LogUtil.addServerLog(LogUtil.SCAN_DEVICE);
                    // The flags are set before the scan is stopped, so advertisements already
                    // queued on other pool threads fail the check above.
                    alreadyGetDevice = true;
                    isOpenLock = true;//设置标记为已连接状态
                    mBluetoothAdapter.stopLeScan(mLeScanCallback); // 停止扫描
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.scan_finished), Toast.LENGTH_SHORT).show();
                            // connectGatt runs on the UI thread; mBluetoothGatt is assigned there,
                            // and the GATT callbacks compare against it later.
                            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                            LogUtil.addServerLog(LogUtil.CONNECT);
                            LogUtil.e("TAG11", "newnew: " + mBluetoothGatt);
                            LogUtil.e("TAG11", "正在连接");
                        }
                    });
                    // Starts the 10 s watchdog once the connection attempt is queued.
                    unConnectRetry();//启动连接超时重连
                    flurryOpenLockAndEndOrderTime();//统计扫描耗时
                }
            }
        });
    }

    private void scanIBeaconDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (isCheckLockStates) {//关锁
            // Outside lock-check mode beacon results are ignored. When the lock status has arrived
            // and the order is ending, the check finishes at once.
            if (unfindBeaconAndEndOrder()) return;
        } else return;
        // Only a device named "BC01" counts as the parking beacon. Any other device starts the 5 s
        // tip timer, at most once while isRunTimer stays set.
        if (device.getName() == null || !device.getName().equals("BC01")) {//不是ibeacon设备时延时提示用户
            if (!isRunTimer) {
                isRunTimer = true;
                scanIBeaconTimer = new Timer();
                scanIBeaconTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((WXEntryActivity) mContext).webviewDelegate.showTipsBeacon("Please stop in the legal parking space");
                                if (isGetLockStatus) {
                                    ((WXEntryActivity) mContext).webviewDelegate.warnBikeBeacon();
                                } else {
                                    // If the lock status is not in yet, the polling runnable waits
                                    // for it and then shows the warning.
                                    handler.post(runnable);
                                }
                            }
                        });
                    }
                };
                scanIBeaconTimer.schedule(scanIBeaconTimerTask, 5000);
            }
        } else {
            // Only the first beacon sighting is handled; later results are ignored while
            // isSearchIBeacon is set.
            if (!isSearchIBeacon) {
                isSearchIBeacon = true;
                ((WXEntryActivity) mContext).webviewDelegate.hideTipsBeacon();
                // The lock status came first and is waiting, so the check completes now with code
                // 1 and flag 1.
                if (isGetLockStatus) {//已先获取锁状态，直接回调
                    mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
                    isGetLockStatus = false;
                    isSearchIBeacon = false;
                    clearSearchIBeaconTimer();//关闭启动
                    callback.OnBlueToothOperationCallback(1, 1);
                    LogUtil.e("TAG11", "先扫到锁在回调");
                } else {
                    // The beacon came first; the flag stays set so that closeLockWithBeacon
                    // reports the lock status without waiting.
                    mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
                    isSearchIBeacon = true;
                    clearSearchIBeaconTimer();//关闭启动
                    LogUtil.e("TAG11", "先扫到beacon");
                }
                Log.e("Ibea", isSearchIBeacon + "");
            }
        }
    }

    /**
     * 已获取锁状态且结束订单时直接回调并停止ibeacon扫描
     *
     * @return
     */

    private boolean unfindBeaconAndEndOrder() {
        // Needs both a stored lock status and a set isEndOrder; it then reports code 1 with flag 1
        // and stops beacon scanning.
        if (isGetLockStatus && isEndOrder) {
            callback.OnBlueToothOperationCallback(1, 1);
            mBluetoothAdapter.stopLeScan(mIBeanconScanCallback);
            isGetLockStatus = false;
            isSearchIBeacon = false;
            clearSearchIBeaconTimer();//关闭启动
            ((WXEntryActivity) mContext).webviewDelegate.hideTipsBeacon();
            return true;
        }
        return false;
    }


    /**
     * 注册ibaecon扫描回调
     */
    private void setIBeaconScanCallback() {
        // Beacon scanning runs only in lock-check mode with beacons enabled in config.
        if (isIBeaconOpen && isCheckLockStates) {
            mBluetoothAdapter.startLeScan(mIBeanconScanCallback);
        }
    }

    /**
     * 清理掉开启ibeacon timer
     */
    private void clearSearchIBeaconTimer() {
        ((WXEntryActivity) mContext).webviewDelegate.hideTipsBeacon();
        // Cancels the tip timer and sets it to null, so a later non-beacon result can schedule a
        // new one once isRunTimer is cleared below.
        if (scanIBeaconTimer != null) {
            scanIBeaconTimer.cancel();
            scanIBeaconTimer = null;
        }
        if (scanIBeaconTimerTask != null) {
            scanIBeaconTimerTask.cancel();
            scanIBeaconTimerTask = null;
        }
        // Stops the polling runnable so that no beacon warning appears after the check has ended.
        handler.removeCallbacks(runnable);
        // Both flags are reset here, so a later session starts with no end-order request and with
        // the tip timer allowed again.
        isEndOrder = false;
        isRunTimer = false;
    }

    /**
     * 方便统计从扫描到开门到关门的时间
     */
    private void flurryOpenLockAndEndOrderTime() {
        // Elapsed milliseconds since connect() go to SystemUtils.div with 1000 and 2, and the
        // result is logged with an "s" suffix. The event key depends on the mode.
        if (isCheckLockStates) {
            long time1 = System.currentTimeMillis();
            long endOrderTime = time1 - time;
            float seconds = SystemUtils.div(endOrderTime, 1000, 2);
            HashMap<String, String> flurryMapOpen = new HashMap<String, String>();
            flurryMapOpen.put("flurryEndOrderScanBikeTime", seconds + "s");
            FlurryUtil.setLogEvent("openLock", flurryMapOpen);
        } else {
            long time1 = System.currentTimeMillis();
            long openLockScan = time1 - time;
            float seconds = SystemUtils.div(openLockScan
                    , 1000, 2);
            HashMap<String, String> flurryMapOpen = new HashMap<String, String>();
            flurryMapOpen.put("flurryOpenLockScanBikeTime", seconds + "s");
            FlurryUtil.setLogEvent("openLock", flurryMapOpen);
        }
    }
}
