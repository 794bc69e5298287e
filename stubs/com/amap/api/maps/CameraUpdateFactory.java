// Stand-in for AMap's CameraUpdateFactory: makes camera moves (here a move is just the position
// to move to).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }
}
