/*
 * Reads and writes string and boolean values in one private preferences file named config, through
 * static calls that need no setup beyond the application context.
 */
package com.eldero.ltcarpool.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.ltcarpool.application.LtApplication;

/**
 * The one app-wide SharedPreferences file, opened through LtApplication.getContext().
 */
public class SharedpreUtil {

    /**
     * Looks the file up on every call; the framework caches the instance per name, so repeated
     * lookups are cheap.
     */
    private static SharedPreferences sp() {
        return LtApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and disk in the background, so a getString right after sees
        // the new value.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
