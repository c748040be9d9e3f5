/*
 * Stand-in for the bike's Bluetooth LE lock (a device outside the app) on Robolectric's Bluetooth
 * shadows: it advertises its scan record (bytes 5-6 = 01 02, 7-12 its MAC), offers service fee7
 * with notify characteristic 36f6 (descriptor 2902) and write characteristic 36f5, decrypts each
 * request with its key and answers the encrypted reply through the GATT callback, off the main
 * thread as a phone's Bluetooth stack does (the main looper waits for it). It holds its battery,
 * lock state and password, refuses a wrong password or token, and fails the first
 * failedDiscoveries service discoveries.
 */
package com.dorvetec.ohbike;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.os.Handler;
import android.os.Looper;

import com.dorvetec.ohbike.util.SystemUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.*;
import java.util.concurrent.CompletableFuture;

class LockStandIn {
    final BluetoothDevice device;
    final byte[] key, token = new byte[4];
    final String password;
    int battery = 80, failedDiscoveries;
    boolean closed = true, servicesReady = true;
    private BluetoothGattCharacteristic notify;

    LockStandIn(String mac, String key, String password) {
        this.key = key.getBytes();
        this.password = password;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    void advertise() {
        byte[] record = new byte[31];
        record[5] = 1;
        record[6] = 2;
        String[] mac = device.getAddress().split(":");
        for (int i = 0; i < 6; i++) record[7 + i] = (byte) Integer.parseInt(mac[i], 16);
        advertise(device, record);
    }

    /** An advertisement of any device, heard by every scan running. */
    static void advertise(BluetoothDevice from, byte[] record) {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(from, -60, record);
        }
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, failedDiscoveries-- > 0 ? BluetoothGatt.GATT_FAILURE : status); }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] reply = answer(SystemUtils.Decrypt(c.getValue(), key));
                if (reply != null) post(() -> CompletableFuture.runAsync(() -> {
                    notify.setValue(SystemUtils.Encrypt(reply, key));
                    app.onCharacteristicChanged(g, notify, notify.getValue());
                }).join());
            }
        });
        notify = new BluetoothGattCharacteristic(uuid("36f6"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), 0));
        if (servicesReady) {
            BluetoothGattService service = new BluetoothGattService(uuid("fee7"), 0);
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("36f5"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
        }
        new Random().nextBytes(token);
        post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private byte[] answer(byte[] request) {
        if (request == null || !Arrays.equals(notify.getDescriptor(uuid("2902")).getValue(), new byte[]{1, 0})) return null;
        int id = (request[0] & 0xFF) << 8 | request[1] & 0xFF, length = request[2];
        byte[] reply = Arrays.copyOf(new byte[]{request[0], (byte) (request[1] + 1), 1}, 16);
        if (id == 0x0601) {
            reply[2] = 4;
            System.arraycopy(token, 0, reply, 3, 4);
        } else if (!Arrays.equals(token, Arrays.copyOfRange(request, 3 + length, 7 + length))) {
            return null;
        } else if (id == 0x0201) {
            reply[3] = (byte) battery;
        } else if (id == 0x050E) {
            reply[3] = (byte) (closed ? 1 : 0);
        } else if (id == 0x0501) {
            boolean right = password.equals(new String(request, 3, length));
            closed = closed && !right;
            reply[3] = (byte) (right ? 0 : 1);
        } else {
            return null;
        }
        return reply;
    }

    private static void post(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }
}
