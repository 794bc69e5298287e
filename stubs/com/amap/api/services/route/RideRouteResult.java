// Stand-in for AMap search's RideRouteResult: answer of a ride route search (never given here; the app
// only names the type).
package com.amap.api.services.route;

public class RideRouteResult {
}
