// Stand-in for AMap search's BusRouteResult: answer of a bus route search (never given here; the app
// only names the type).
package com.amap.api.services.route;

public class BusRouteResult {
}
