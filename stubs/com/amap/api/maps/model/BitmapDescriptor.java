// Stand-in for AMap's BitmapDescriptor: names a marker icon (a drawable resource or a hue).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
