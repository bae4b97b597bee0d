// Stand-in for the tracking SDK: an entity's position.
package com.baidu.trace;

public class TraceLocation {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
