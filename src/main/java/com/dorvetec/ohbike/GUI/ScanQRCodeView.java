/*
 * Puts a camera preview surface into a given FrameLayout and hands its frames to a QR decoder.
 * initView builds the SurfaceView once, inserts it at the stored child index and opens the camera.
 * onPause, onDestroy and both removeView forms release the camera, while onResume reopens it only
 * if a surface still exists. The scanned flag is cleared only by initView, so each initView call
 * lets the callback fire for one decoded frame, and a new scan needs another initView call.
 */
package com.dorvetec.ohbike.GUI;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The back camera's preview, put into the layout beneath the transparent page. Preview frames are
 * decoded as QR codes; the first code read goes once to callback.
 */
public class ScanQRCodeView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Assign before frames arrive; if it is null, a decoded code still sets scanned and the text
     * is dropped.
     */
    public IScanQRCodeResultCallback callback;
    private final Context mContext;
    private final FrameLayout layout;
    /**
     * Child position passed to addView, which sets where the surface draws among the layout's
     * children.
     */
    private final int index;
    private SurfaceView surfaceView;
    private Camera camera;
    private boolean scanned;

    public ScanQRCodeView(Context context, FrameLayout layout, int index) {
        this.mContext = context;
        this.layout = layout;
        this.index = index;
    }

    public void initView() {
        // Cleared first so a repeat call rearms scanning even when the surface and camera already
        // exist.
        scanned = false;
        if (surfaceView == null) {
            surfaceView = new SurfaceView(mContext);
            surfaceView.getHolder().addCallback(this);
            layout.addView(surfaceView, index, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        openCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        // Camera.open returns null on a device with no back camera, which the next check handles.
        camera = Camera.open();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frames reach onPreviewFrame only after this registration.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview and release so that no frame arrives for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** "torch" turns the flash on, "off" turns it off. */
    public void changeTorchStatus(String flashMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }

    public void onPause() {
        releaseCamera();
    }

    public void onResume() {
        // Only a surface made by initView can host the preview; after removeView nothing reopens
        // until initView runs again.
        if (surfaceView != null) {
            openCamera();
        }
    }

    public void removeView() {
        if (surfaceView != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            surfaceView = null;
        }
        releaseCamera();
    }

    public void removeView(FrameLayout frameLayout) {
        if (surfaceView != null) {
            frameLayout.removeView(surfaceView);
            surfaceView = null;
        }
        releaseCamera();
    }

    public void onDestroy() {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned || data == null) {
            return;
        }
        // The whole preview is the decode area; for example, a 640x480 preview gives a 640 by 480
        // luminance crop starting at 0,0.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before the callback, so frames that keep arriving during it return at the first
            // check.
            scanned = true;
            if (callback != null) {
                callback.OnScanResultCallbak(result.getText());
            }
        } catch (Exception e) {
            // no code in this frame
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera may be opened before the surface exists, so the holder is bound again once it
        // is created.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
