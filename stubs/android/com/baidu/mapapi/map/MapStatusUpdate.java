// Stand-in for the map renderer: a change of the map's centre or zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    void applyTo(BaiduMap map) {
        if (target != null) map.target = target;
        if (zoom != null) map.zoom = zoom;
    }
}
