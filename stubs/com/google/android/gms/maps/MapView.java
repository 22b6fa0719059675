// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): a plain view that holds
// one GoogleMap and draws it (lines, markers, my location) on its Canvas; no tiles are fetched.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MapView extends View {
    private final GoogleMap mMap;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        mMap = new GoogleMap(this, options == null ? null : options.getCamera());
    }

    /**
     * The map is handed over asynchronously, on the main thread, as the real view does.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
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
