// Stand-in for the tracking SDK: the geofence listener type that c.a names (no geofence is used).
package com.baidu.trace;

public interface OnGeoFenceListener {
}
