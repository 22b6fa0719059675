// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.DotOptions): a filled circle of a radius in
// pixels.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws itself on the view's Canvas as a filled circle, whereas the real SDK renders overlays in
 * its own map engine.
 */
public final class DotOptions extends OverlayOptions {
    private LatLng center;
    private int color = 0xff000000;
    private int radius = 5;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        Point p = projection.toScreenLocation(center);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(p.x, p.y, radius, paint);
    }
}
