// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMapOptions). The plain map draws no zoom
// controls, so only the start status is kept.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }
}
