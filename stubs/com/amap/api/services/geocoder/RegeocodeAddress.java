// Stand-in for AMap search's RegeocodeAddress: the address found for a point (no neighbourhood
// and no POIs: Geocoder gives neither).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    String formatAddress = "";
    String building;
    final List<AoiItem> aois = new ArrayList<AoiItem>();
    final List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getBuilding() {
        return building;
    }

    public String getNeighborhood() {
        return null;
    }

    public List<AoiItem> getAois() {
        return aois;
    }

    public List<PoiItem> getPois() {
        return new ArrayList<PoiItem>();
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
