// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection): converts between points and screen
// pixels for the map's current status (Web Mercator, 256 dp tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Computes plain Web Mercator pixels itself, whereas the real SDK asks its native map engine.
 */
public final class Projection {
    private final LatLng target;
    private final double scale;
    private final int width, height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = target;
        this.scale = 256 * density * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round((worldX(p.longitude) - worldX(target.longitude)) * scale + width / 2.0),
                (int) Math.round((worldY(p.latitude) - worldY(target.latitude)) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double x = worldX(target.longitude) + (p.x - width / 2.0) / scale;
        double y = worldY(target.latitude) + (p.y - height / 2.0) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }
}
