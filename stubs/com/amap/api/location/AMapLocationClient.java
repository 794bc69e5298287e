// Stand-in for AMap's AMapLocationClient, standing in for the device: after startLocation() it
// reads, on the main looper, the last known fix of android's LocationManager (GPS, else NETWORK),
// looks up the address words with android.location.Geocoder off the main thread, and delivers an
// AMapLocation on the main looper. No fix, no delivery. Repeats every interval ms unless
// onceLocation; stopLocation()/onDestroy() stop it.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean running;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        running = true;
        main.removeCallbacks(tick);
        main.post(tick);
    }

    public void stopLocation() {
        running = false;
        main.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!running) {
            return;
        }
        Location fix = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (fix == null) {
            next();
            return;
        }
        final AMapLocation loc = new AMapLocation(fix);
        new Thread(() -> {
            fillAddress(loc);
            main.post(() -> {
                AMapLocationListener l = listener;
                if (running && l != null) {
                    l.onLocationChanged(loc);
                }
                next();
            });
        }).start();
    }

    private void next() {
        main.removeCallbacks(tick);
        if (running && !option.onceLocation) {
            main.postDelayed(tick, option.interval);
        }
    }

    private void fillAddress(AMapLocation loc) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            loc.city = text(a.getLocality());
            loc.district = text(a.getSubLocality());
            loc.street = text(a.getThoroughfare());
            loc.aoiName = text(a.getFeatureName());
            loc.poiName = loc.aoiName;
            loc.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
        } catch (Exception e) {
            // no geocoder answer: the fix goes out without address words
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
