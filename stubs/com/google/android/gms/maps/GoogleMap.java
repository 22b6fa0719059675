// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): keeps the camera,
// polylines, markers and my-location fix set on it and draws them plainly (Web Mercator, no tiles)
// into its MapView.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.SparseArray;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final SparseArray<Bitmap> mIcons = new SparseArray<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = MIN_ZOOM;
    /** Bounds asked for before the view had a size; fitted once it has one. */
    private CameraUpdate mPendingBounds;

    private boolean mMyLocationEnabled;
    private LocationSource mLocationSource;
    private boolean mSourceActive;
    private Location mMyLocation;
    private OnMyLocationChangeListener mMyLocationChangeListener;

    private final LocationSource.OnLocationChangedListener mSourceListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                    if (mMyLocationChangeListener != null) {
                        mMyLocationChangeListener.onMyLocationChange(location);
                    }
                    mView.invalidate();
                }
            };

    GoogleMap(MapView view, CameraPosition camera) {
        mView = view;
        if (camera != null) {
            mTarget = camera.target;
            mZoom = camera.zoom;
        }
    }

    /**
     * Tilt and bearing always read 0 here, since the plain map never tilts or turns.
     */
    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom, 0, 0);
    }

    /**
     * Fixed here; Google Maps gives a maximum that depends on the map type and the place shown.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        mPendingBounds = null;
        if (update.bounds != null) {
            // Before layout, a bounds move waits here for onSizeChanged, where Google Maps throws
            // IllegalStateException instead.
            if (mView.getWidth() == 0 || mView.getHeight() == 0) {
                mPendingBounds = update;
            } else {
                fit(update.bounds, update.padding);
            }
        } else {
            if (update.target != null) {
                mTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
            }
        }
        mView.invalidate();
    }

    /** Moves at once: the plain map has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void onSizeChanged() {
        if (mPendingBounds != null) {
            moveCamera(mPendingBounds);
        }
    }

    private void fit(LatLngBounds b, int padding) {
        mTarget = b.getCenter();
        double dx = worldX(b.northeast.longitude) - worldX(b.southwest.longitude);
        double dy = worldY(b.southwest.latitude) - worldY(b.northeast.latitude);
        double w = Math.max(1, mView.getWidth() - 2 * padding) / tileSize();
        double h = Math.max(1, mView.getHeight() - 2 * padding) / tileSize();
        double scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
        mZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        mPolylines.add(line);
        mView.invalidate();
        return line;
    }

    public Marker addMarker(MarkerOptions options) {
        // A marker with no position is kept here and skipped when drawn; Google Maps' addMarker
        // rejects it.
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    /** Removes the lines and markers; the my-location dot stays. */
    public void clear() {
        mPolylines.clear();
        mMarkers.clear();
        mView.invalidate();
    }

    /**
     * Google Maps has no such getter; here the live list that draw() reads is returned.
     */
    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Nothing checks location permission here, and no dot appears without a LocationSource; Google
     * Maps checks the permission and falls back to its own provider.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateSource();
        mView.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        if (mSourceActive) {
            mLocationSource.deactivate();
            mSourceActive = false;
        }
        mLocationSource = source;
        updateSource();
    }

    private void updateSource() {
        if (mLocationSource == null) {
            return;
        }
        if (mMyLocationEnabled && !mSourceActive) {
            mSourceActive = true;
            mLocationSource.activate(mSourceListener);
        } else if (!mMyLocationEnabled && mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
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

    /**
     * Here the callback runs on the calling thread before snapshot returns; Google Maps calls it
     * later.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()),
                Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xec, 0xe9, 0xe1));
        List<Polyline> lines = new ArrayList<>(mPolylines);
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex());
            }
        });
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : lines) {
            PolylineOptions o = line.getOptions();
            Path path = new Path();
            for (int i = 0; i < o.getPoints().size(); i++) {
                LatLng p = o.getPoints().get(i);
                if (i == 0) {
                    path.moveTo(screenX(p), screenY(p));
                } else {
                    path.lineTo(screenX(p), screenY(p));
                }
            }
            mPaint.setColor(o.getColor());
            mPaint.setStrokeWidth(o.getWidth());
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (Marker marker : mMarkers) {
            MarkerOptions o = marker.getOptions();
            if (o.getPosition() == null) {
                continue;
            }
            Bitmap icon = o.getIcon() == null ? null : icon(o.getIcon().getResourceId());
            float x = screenX(o.getPosition()), y = screenY(o.getPosition());
            if (icon != null) {
                canvas.drawBitmap(icon, x - o.getAnchorU() * icon.getWidth(),
                        y - o.getAnchorV() * icon.getHeight(), mPaint);
            } else {
                mPaint.setColor(Color.RED);
                // A marker with no icon is a plain red dot here, not Google Maps' default pin.
                canvas.drawCircle(x, y, 12, mPaint);
            }
        }
        if (mMyLocationEnabled && mMyLocation != null) {
            LatLng p = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(screenX(p), screenY(p), 14, mPaint);
            mPaint.setColor(Color.rgb(0x42, 0x85, 0xf4));
            canvas.drawCircle(screenX(p), screenY(p), 10, mPaint);
        }
    }

    private Bitmap icon(int resId) {
        Bitmap b = mIcons.get(resId);
        if (b == null) {
            b = BitmapFactory.decodeResource(mView.getResources(), resId);
            mIcons.put(resId, b);
        }
        return b;
    }

    private double tileSize() {
        return 256 * mView.getResources().getDisplayMetrics().density;
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private float screenX(LatLng p) {
        double scale = tileSize() * Math.pow(2, mZoom);
        return (float) ((worldX(p.longitude) - worldX(mTarget.longitude)) * scale + mView.getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        double scale = tileSize() * Math.pow(2, mZoom);
        return (float) ((worldY(p.latitude) - worldY(mTarget.latitude)) * scale + mView.getHeight() / 2.0);
    }
}
