// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): an overlay that a BaiduMap holds.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
