package com.dorvetec.ohbike.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorvetec.ohbike.httppro.callback.PeimissioDialogCallback;

/**
 * Permission checks and the dialog that sends the user to the app's settings.
 */
public class PerimissUtil {
    public static PeimissioDialogCallback peimissioDialogCallback;
    private static AlertDialog dialog;

    /**
     * Shows message with a Cancel and a Settings button; Settings opens the app's details page.
     * isCamera tells the camera dialog from the location one: cancelling the location dialog while
     * location is still refused asks again through peimissioDialogCallback.
     */
    public static void showDialog(final Activity activity, String message, String cancel, String settings, final boolean isCamera) {
        hideDialog();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog = null;
                        if (!isCamera && peimissioDialogCallback != null
                                && !selfPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            peimissioDialogCallback.onPeimissioDialogCallback();
                        }
                    }
                })
                .setPositiveButton(settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog = null;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    public static void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** The app-op mode of op for this app: 0 allowed, 1 refused. */
    public static int checkOp(Context context, int op, String opString) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(opString, context.getApplicationInfo().uid, context.getPackageName());
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Takes a photo at once when the camera is allowed, else asks for it (request 1000). */
    public static void requestCameraPermission(Activity activity) {
        if (selfPermissionGranted(activity, Manifest.permission.CAMERA)) {
            SystemUploadImageUtil.getImageFromCamera(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }
    }
}
