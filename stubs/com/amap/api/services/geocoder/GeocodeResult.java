// Stand-in for AMap search's GeocodeResult: the answer of an address-to-point search (never given
// here; the app only names the type).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
