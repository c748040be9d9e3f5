/*
 * Shows an alert dialog on the UI thread of the Activity stored in the static mContext. It has one
 * positive button, plus a negative button when a cancel listener is given. Callers set mContext
 * first, and it must be an Activity because it is cast to one.
 */
package com.dorvetec.ohbike.httppro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 处理弹窗的提示消息
 */

public class HttpErrorHandleInfo
{
    /**
     * Static, so one Activity serves every caller. It is cast to Activity, so any other Context
     * would throw ClassCastException.
     */
    public static Context mContext;
    public static void ShowAlertDialog(final String content, final String OkLabel,
                                          final DialogInterface.OnClickListener okFunc,
                                          final String cancelLabel, final DialogInterface.OnClickListener cancelFunc)
    {

        // With no context set, the call does nothing and shows no dialog.
        if(mContext != null)
        {
            ((Activity)mContext).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Thrown inside the posted Runnable, so it surfaces on the UI thread
                            // rather than in the caller of ShowAlertDialog.
                            if(okFunc == null)
                            {
                                throw new Error("alert dialog can not init without ok Func");
                            }

                            // A null cancel listener selects the single-button dialog, and
                            // cancelLabel is then ignored.
                            if(cancelFunc == null)
                            {
                                //没有cancel提示
                                new AlertDialog.Builder(mContext)
                                        .setMessage(content)
                                        .setPositiveButton(OkLabel, okFunc)
                                        .show();
                            }
                            else
                            {
                                //有cancel提示
                                new AlertDialog.Builder(mContext)
                                        .setMessage(content)
                                        .setPositiveButton(OkLabel, okFunc)
                                        .setNegativeButton(cancelLabel, cancelFunc)
                                        .show();
                            }
                        }
                    });
        }
    }

}
