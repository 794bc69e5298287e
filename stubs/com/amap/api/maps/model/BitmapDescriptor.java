// Stand-in for AMap's BitmapDescriptor: a marker icon (nothing is drawn, so nothing is kept).
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
