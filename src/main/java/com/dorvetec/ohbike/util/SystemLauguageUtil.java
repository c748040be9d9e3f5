package com.dorvetec.ohbike.util;

import android.content.Context;

/**
 * The phone's language, as the page's languageName takes it.
 */
public class SystemLauguageUtil {
    public static String getCurrentLauguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
