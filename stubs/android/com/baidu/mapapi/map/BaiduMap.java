// Stand-in for the map renderer's map: keeps the state the app sets (type, status, my location).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    // Map status: the centre and the zoom level.
    LatLng target;
    float zoom;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMapStatus(MapStatusUpdate update) {
        update.applyTo(this);
    }

    // Nothing is drawn, so the move is applied at once.
    public void animateMapStatus(MapStatusUpdate update) {
        update.applyTo(this);
    }
}
