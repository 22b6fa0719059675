// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption). The platform GPS
// provider behind this stand-in gives WGS84 points at one accuracy, so only the scan span is used.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setCoorType(String coorType) {
    }
}
