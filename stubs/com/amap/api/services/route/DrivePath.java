// Stand-in for AMap search's DrivePath: one driving route and its length in metres (never given
// here: RouteSearch has no route server).
package com.amap.api.services.route;

public abstract class DrivePath {
    public abstract float getDistance();
}
