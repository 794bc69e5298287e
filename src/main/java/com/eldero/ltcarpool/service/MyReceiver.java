package com.eldero.ltcarpool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.utils.CommonUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush broadcast receiver. An opened notification starts MainActivity with the push's extras
 * JSON as "pushMain"; a received message or notification calls the registered listener's
 * onreceive() on the main thread.
 */
public class MyReceiver extends BroadcastReceiver {

    public interface onReceiverListener {
        void onreceive();
    }

    /** One slot: the screen in front registers itself and removes itself in onDestroy. */
    private static volatile onReceiverListener listener;

    public static void setonReceiverListener(onReceiverListener l) {
        listener = l;
    }

    public static void removeonReceiverListener() {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            main.putExtra("pushMain", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            context.startActivity(main);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            CommonUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onReceiverListener l = listener;
                    if (l != null) {
                        l.onreceive();
                    }
                }
            });
        }
    }
}
