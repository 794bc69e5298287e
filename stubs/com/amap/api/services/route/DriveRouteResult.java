// Stand-in for AMap search's DriveRouteResult: driving routes and the taxi fare estimate (never
// given here: RouteSearch has no route server).
package com.amap.api.services.route;

import java.util.List;

public abstract class DriveRouteResult {
    public abstract List<DrivePath> getPaths();

    public abstract float getTaxiCost();
}
