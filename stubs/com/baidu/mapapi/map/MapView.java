// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain view that holds one BaiduMap
// and draws its overlays and my-location dot on its Canvas; no tiles are fetched.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class MapView extends View {
    private final BaiduMap mMap;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        mMap = new BaiduMap(this, options == null ? null : options.mapStatus);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.onSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }
}
