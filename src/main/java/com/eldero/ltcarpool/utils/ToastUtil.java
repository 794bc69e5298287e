/*
 * Shows short toasts from the application context. Two methods put a freshly built, padded
 * white-text TextView into one reused custom-view toast at a small random offset from screen
 * center. showToast reuses a plain text toast, so repeated messages replace each other.
 */
package com.eldero.ltcarpool.utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.ltcarpool.application.LtApplication;

import java.util.Random;

/**
 * Toast工具类
 */
public class ToastUtil {

    /**
     * viewToast is shared by showRandomToast and showGradToast, so a toast from either method
     * replaces the other's view. textToast keeps the default view for showToast.
     */
    private static Toast viewToast,textToast;

    public static void showRandomToast(String msg) {
        Random r = new Random();
        // nextInt(50) gives 0 to 49, so the toast lands up to 49 px right of and below center. For
        // example, x=12 and y=40 shift it 12 px right and 40 px down.
        int x = r.nextInt(50), y = r.nextInt(50);
        if (viewToast == null) {
            // The message passed to makeText only matters at first creation, because the custom
            // view set below replaces what is displayed.
            viewToast = Toast.makeText(LtApplication.getContext(), msg,
                    Toast.LENGTH_SHORT);
        }
        viewToast.setGravity(Gravity.CENTER, x, y);
        TextView textView = new TextView(LtApplication.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        // Converts 15 dp to pixels for the current density, for example 30 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, LtApplication.getContext().getResources()
                        .getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        // The background comes from ColorUtil.randomColor, so consecutive toasts may differ in
        // color.
        textView.setBackgroundColor(ColorUtil.randomColor());
        viewToast.setView(textView);
        viewToast.show();
    }

    public static void showGradToast(String msg) {
        Random r = new Random();
        int x = r.nextInt(50), y = r.nextInt(50);
        if (viewToast == null) {
            viewToast = Toast.makeText(LtApplication.getContext(), msg,
                    Toast.LENGTH_SHORT);
        }
        viewToast.setGravity(Gravity.CENTER, x, y);
        TextView textView = new TextView(LtApplication.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, LtApplication.getContext().getResources()
                        .getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        // Same layout as showRandomToast, but with one fixed background color instead of a random
        // one.
        textView.setBackgroundColor(0xff666666);
        viewToast.setView(textView);
        viewToast.show();
    }
    
    /**
     * Duration stays LENGTH_SHORT from the first makeText; later calls change only the text.
     */
    public static void showToast(String msg) {
        if (textToast == null) {
            textToast = Toast.makeText(LtApplication.getContext(), msg,
                    Toast.LENGTH_SHORT);
        } else {
            // Reusing one instance updates the text of a toast already on screen instead of
            // stacking a new one. setText works because textToast keeps the view from makeText.
            textToast.setText(msg);
        }
        textToast.show();
    }
}
