package com.eldero.ltcarpool.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.eldero.ltcarpool.application.LtApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers that take Context and Resources from LtApplication.getContext().
 */
public class CommonUtils {

    /** Runs r on the main thread: inline when already there, otherwise posted to the main looper. */
    public static void runOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static int Dp2Px(int dp) {
        float density = LtApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float getDimension(int resId) {
        return LtApplication.getContext().getResources().getDimension(resId);
    }

    public static int getColor(int resId) {
        return LtApplication.getContext().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return LtApplication.getContext().getResources().getString(resId);
    }

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's cache directory, on external storage when it is mounted. */
    public static File getDiskCacheDir() {
        Context context = LtApplication.getContext();
        File dir = isExitsSdcard() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Chinese 18-digit resident ID: province code, real birth date (not in the future) and the
     * ISO 7064 MOD 11-2 check character (0-9 or X).
     */
    public static boolean IDCardValidate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        String provinces = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
                + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
        if (!provinces.contains("," + id.substring(0, 2) + ",")) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum = (sum + (id.charAt(i) - '0')) * 2 % 11;
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
