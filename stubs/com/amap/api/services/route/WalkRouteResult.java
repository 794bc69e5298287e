// Stand-in for AMap search's WalkRouteResult: answer of a walk route search (never given here; the app
// only names the type).
package com.amap.api.services.route;

public class WalkRouteResult {
}
