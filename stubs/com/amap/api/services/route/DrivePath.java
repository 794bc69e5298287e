// Stand-in for AMap search's DrivePath: one driving route and its length in metres.
package com.amap.api.services.route;

public class DrivePath {
    private final float distance;

    public DrivePath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
