/*
 * Splash screen that stops push and, on each resume, either asks for missing location,
 * storage-write and phone-state permissions on Android M and later or goes straight to startup.
 * Startup runs on a worker thread that waits out the rest of a two-second window, counted from the
 * latest onResume, then opens MainActivity and finishes. If any requested permission is refused, a
 * popup offers the app's settings page or finishing this screen. The started flag keeps the resume
 * that follows the permission dialog or popup from asking or starting twice.
 */
package com.eldero.ltcarpool.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.PopupUtil;

import java.util.ArrayList;

/**
 * 类    名：LogoActivity
 * 描    述：引导页
 */
public class LogoActivity extends Activity {
    private ImageView logo_image;
    /**
     * Minimum time, in milliseconds, that the splash stays up before MainActivity opens.
     */
    private static final int sleepTime = 2000;
    /**
     * Set on every onResume before the started check, so coming back from the settings page
     * restarts the two-second window.
     */
    private long start;
    /**
     * Set once startup goes on (MainActivity is on its way) or the settings prompt shows, so the
     * resume that follows asks and starts nothing again; the prompt's settings button clears it.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        logo_image = (ImageView) findViewById(R.id.logo_image);
        logo_image.setBackgroundResource(R.drawable.welcome);
        // Stopped here on every launch; LoginActivity.setJpush resumes push after a login.
        JPushInterface.stopPush(LtApplication.getContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush's lifecycle hook, paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
        start = System.currentTimeMillis();
        if (started) {
            return;
        }
        // Before M, permissions are granted at install time, so startup begins without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPersimmions();
        } else {
            initView();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Only the missing permissions are requested. If all are already granted, startup
            // begins without a dialog. The result handler does not compare the 0x7f request code.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7f);
            } else {
                initView();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single refusal is enough to show the prompt; startup needs every result granted. An
        // empty results array skips the loop and goes straight to initView.
        for (int i = 0, len = grantResults.length; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showLog();
                return;
            }
        }
        initView();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showLog() {
        // Set before the popup shows, so resumes while it is open neither ask again nor start.
        started = true;
        View update = View.inflate(LtApplication.getContext(), R.layout.popup_update, null);
        TextView update_des = (TextView) update.findViewById(R.id.update_des);
        TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
        TextView update_no = (TextView) update.findViewById(R.id.update_no);
        update_des.setText(CommonUtils.getString(R.string.update_quanxian));
        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                // Cleared so that the resume after returning from the settings page checks the
                // permissions again.
                started = false;
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(it);
            }
        });
        update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                finish();
            }
        });
        PopupUtil.showViewEvery(update, logo_image, Gravity.CENTER, false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void openMain() {
        Intent intent = new Intent(LogoActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initView() {
        // Set before the thread starts, so a resume during the wait cannot start a second thread.
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVersion();
                // Example: if 300 ms passed since the last onResume, time = 2000 - 300 = 1700 and
                // the thread sleeps 1700 ms. If more than 2000 ms passed, it does not sleep.
                long costTime = System.currentTimeMillis() - start;
                long time = sleepTime - costTime;
                if (time > 0) {
                    try {
                        Thread.sleep(sleepTime - costTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Called on the worker thread after the wait.
                openMain();
            }
        }).start();

    }

    /**
     * 方法描述：获取版本信息
     */
    private void getVersion() {
        // Runs on the startup thread, so the time this lookup takes counts toward the two-second
        // window.
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
