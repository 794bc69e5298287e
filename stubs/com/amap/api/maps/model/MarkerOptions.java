// Stand-in for AMap's MarkerOptions: a marker to add (AMap keeps these as its markers); nothing is
// drawn, so position and icon are not kept.
package com.amap.api.maps.model;

public class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
