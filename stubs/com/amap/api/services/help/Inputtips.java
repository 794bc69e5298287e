// Stand-in for AMap search's Inputtips: hands the keyword on to android.location.Geocoder
// getFromLocationName (off the main thread) and answers on the main looper: 1000 with one tip per
// address (name = feature name or address line 0, address line 0, sub-locality as district,
// point), else an error code.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        new Thread(() -> {
            List<Tip> tips = new ArrayList<Tip>();
            int code = AMapException.CODE_AMAP_SUCCESS;
            try {
                List<Address> list = new Geocoder(context).getFromLocationName(query.getKeyword(), 10);
                if (list != null) {
                    for (Address a : list) {
                        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        String name = a.getFeatureName() != null ? a.getFeatureName() : line;
                        LatLonPoint point = a.hasLatitude() && a.hasLongitude()
                                ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null;
                        tips.add(new Tip(name, line, a.getSubLocality(), point));
                    }
                }
            } catch (Exception e) {
                code = AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR;
            }
            final int rCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onGetInputtips(tips, rCode);
                }
            });
        }).start();
    }
}
