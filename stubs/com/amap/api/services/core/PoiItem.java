// Stand-in for AMap search's PoiItem: a point of interest (only its province is read).
package com.amap.api.services.core;

public class PoiItem {
    private final String provinceName;

    public PoiItem(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
