// Stand-in for AMap search's RegeocodeRoad: a nearby road and its direction.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;
    private final String direction;

    public RegeocodeRoad(String name, String direction) {
        this.name = name;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }
}
