// Stand-in for AMap search's PoiItem: a point of interest. None is ever given here (the Geocoder
// hand-on finds no POIs); the app only reads its province.
package com.amap.api.services.core;

public abstract class PoiItem {
    public abstract String getProvinceName();
}
