// Stand-in for AMap search's GeocodeSearch: hands the reverse lookup on to android.location.Geocoder
// (off the main thread) and answers on the main looper: 1000 with what it gives (address line 0 as
// formatAddress, premises as building, feature name as AOI, thoroughfare as road), else an error code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(() -> {
            RegeocodeAddress address = null;
            try {
                LatLonPoint p = query.getPoint();
                List<Address> list = new Geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    address = toRegeocodeAddress(list.get(0));
                }
            } catch (Exception e) {
                // no answer: error code below
            }
            final RegeocodeResult result = address == null ? null : new RegeocodeResult(address);
            // Any failure, whether an empty Geocoder list or a thrown exception, answers 1900 with
            // a null result in this stub, whereas AMap reports a network failure under its own
            // codes, such as 1804.
            final int code = address == null ? AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR : AMapException.CODE_AMAP_SUCCESS;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            });
        }).start();
    }

    private static RegeocodeAddress toRegeocodeAddress(Address a) {
        RegeocodeAddress r = new RegeocodeAddress();
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            r.formatAddress = a.getAddressLine(0);
        }
        r.building = a.getPremises();
        if (a.getFeatureName() != null) {
            r.aois.add(new AoiItem(a.getFeatureName()));
        }
        if (a.getThoroughfare() != null) {
            r.roads.add(new RegeocodeRoad(a.getThoroughfare()));
        }
        return r;
    }
}
