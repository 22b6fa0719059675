// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): what BaiduMap.addOverlay takes;
// each kind draws itself plainly.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class OverlayOptions {
    int zIndex;

    abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
