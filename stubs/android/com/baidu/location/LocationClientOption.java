// Stand-in for the position device: its options (only the scan span changes anything).
package com.baidu.location;

// Fixes are always GPS fixes as the device gives them (WGS84, no address).
public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy}

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    // Milliseconds between fixes.
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
