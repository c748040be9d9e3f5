/*
 * Listens to the light sensor and, on each dark reading while the user has not switched the torch
 * off, turns the scan view's torch on and tells the page. register starts the readings and
 * unRegister stops them; a phone without a light sensor never gets any.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;

/**
 * Watches the light sensor while the QR scan page shows: in the dark it turns the torch on,
 * unless the user turned it off.
 */
public class SensorEventUtils implements SensorEventListener {
    /** Below this many lux the scan needs the torch. */
    private static final float DARK_LUX = 10f;

    /**
     * Set from outside when the user turns the torch off; while it is true, darkness never
     * switches the torch back on.
     */
    public boolean isUserCloseLigint = false;
    private final SensorManager sensorManager;
    private final MainSceneWebviewDelegate delegate;
    private final ScanQRCodeView scanQRCodeView;

    public SensorEventUtils(Activity activity, MainSceneWebviewDelegate delegate, ScanQRCodeView scanQRCodeView) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.delegate = delegate;
        this.scanQRCodeView = scanQRCodeView;
    }

    public void register() {
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            // Every reading below 10 lux repeats both torch calls, so they run again on each dark
            // update.
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegister() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the ambient light in lux; e.g. 4 lux turns the torch on, 10 lux does not.
        if (event.values[0] < DARK_LUX && !isUserCloseLigint) {
            scanQRCodeView.changeTorchStatus("torch");
            delegate.changePageTorchStatus(1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
