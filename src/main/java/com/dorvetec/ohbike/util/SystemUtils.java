package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomTag;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.ohbike.dorvetec.R;

import java.math.BigDecimal;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SystemUtils {

    /** The height the page fills: the whole screen of the full-screen activity. */
    public static int getContentHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static void openBrowserWithUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void callPhone(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openEmail(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /** A "true"/"false" switch kept as a string resource. */
    public static boolean readConfig(Context context, int resId) {
        return Boolean.parseBoolean(context.getString(resId));
    }

    /** v1 / v2 rounded half up to scale decimals. */
    public static float div(long v1, int v2, int scale) {
        return new BigDecimal(v1).divide(new BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Asks for a rating; rating opens the app's store page and tells the page. */
    public static void showScoreDialog(final Activity activity, final MainSceneWebviewDelegate delegate) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.give_marks)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBrowserWithUrl(activity, "market://details?id=" + activity.getPackageName());
                        delegate.userGiveMarksCompleted();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Tells of a reply to a support ticket; opening it shows the ticket's page. */
    public static void showToTicketPageDialog(final Activity activity, final String ticketId, String[] tags) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ticket_replied)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZendeskCustomTag.showTicketPage(activity, ticketId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** AES-128 in ECB mode without padding; the data must be a multiple of 16 bytes. */
    public static byte[] Encrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /** The reverse of Encrypt, or null when the data or the key can't be used. */
    public static byte[] Decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
