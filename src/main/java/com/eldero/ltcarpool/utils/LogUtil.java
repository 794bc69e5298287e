package com.eldero.ltcarpool.utils;

import android.util.Log;

public class LogUtil {

    /** Like Log.e, but a null message is logged as "null" instead of throwing. */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
