// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): an image for the map. The
// code passes only null (the default my-location dot).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private BitmapDescriptor() {
    }
}
