// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): keeps the status, overlays and
// my-location data set on it and draws them plainly into its MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView mView;
    private final List<Overlay> mOverlays = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapStatus mStatus;
    /** Bounds asked for before the view had a size; fitted once it has one. */
    private LatLngBounds mPendingBounds;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfig =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);

    BaiduMap(MapView view, MapStatus status) {
        mView = view;
        mStatus = status != null ? status : new MapStatus.Builder().build();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(mStatus.target, mStatus.zoom,
                mView.getResources().getDisplayMetrics().density, mView.getWidth(), mView.getHeight());
    }

    public void setMapStatus(MapStatusUpdate update) {
        mPendingBounds = null;
        if (update.bounds != null) {
            if (mView.getWidth() == 0 || mView.getHeight() == 0) {
                mPendingBounds = update.bounds;
            } else {
                fit(update.bounds);
            }
        } else {
            mStatus = new MapStatus(update.target != null ? update.target : mStatus.target,
                    Float.isNaN(update.zoom) ? mStatus.zoom : clampZoom(update.zoom));
        }
        mView.invalidate();
    }

    /** Moves at once: the plain map has no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void onSizeChanged() {
        if (mPendingBounds != null) {
            setMapStatus(MapStatusUpdateFactory.newLatLngBounds(mPendingBounds));
        }
    }

    private void fit(LatLngBounds b) {
        double dx = Projection.worldX(b.northeast.longitude) - Projection.worldX(b.southwest.longitude);
        double dy = Projection.worldY(b.southwest.latitude) - Projection.worldY(b.northeast.latitude);
        double tile = 256 * mView.getResources().getDisplayMetrics().density;
        double scale = Math.min(dx > 0 ? mView.getWidth() / tile / dx : Double.MAX_VALUE,
                dy > 0 ? mView.getHeight() / tile / dy : Double.MAX_VALUE);
        mStatus = new MapStatus(b.getCenter(), clampZoom((float) (Math.log(scale) / Math.log(2))));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        mOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    /** Removes the overlays; the my-location dot stays. */
    public void clear() {
        mOverlays.clear();
        mView.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        mMyLocationConfig = config;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        if (data != null && mMyLocationConfig.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(data.latitude, data.longitude), mStatus.zoom));
        }
        mView.invalidate();
    }

    /** The plain map has nothing to fetch: it counts as loaded once its view is attached. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()),
                Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xf5, 0xf3, 0xf0));
        Projection projection = getProjection();
        List<Overlay> overlays = new ArrayList<>(mOverlays);
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.options.zIndex - b.options.zIndex;
            }
        });
        for (Overlay overlay : overlays) {
            overlay.options.draw(canvas, projection, mPaint);
        }
        // Only a fixed-size dot is drawn, with accuracy and direction ignored, while the Baidu
        // SDK's layer also shows an accuracy circle and, with enableDirection, a direction arrow.
        if (mMyLocationEnabled && mMyLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(mMyLocationData.latitude, mMyLocationData.longitude));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 14, mPaint);
            mPaint.setColor(Color.rgb(0x2b, 0x7b, 0xf3));
            canvas.drawCircle(p.x, p.y, 10, mPaint);
        }
    }
}
