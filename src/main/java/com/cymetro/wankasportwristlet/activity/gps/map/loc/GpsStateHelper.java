/*
 * Tracks how many GPS satellites are visible and how many are used in the current fix, by
 * listening to GpsStatus events from the system LocationManager. start registers the listener and
 * resets the counts. Satellite-status events recompute the counts at most once per second, and the
 * getters return the last computed values. computeUsedGpsCount gives the same used count as a
 * one-off static query.
 */
package com.cymetro.wankasportwristlet.activity.gps.map.loc;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Iterator;

public class GpsStateHelper implements GpsStatus.Listener {

    /**
     * Time of the last recount in milliseconds; start does not reset it.
     */
    private long lastTime = 0;
    private int mUsedCount = 0;
    private int mTotalCount = 0;
    private final LocationManager mMg;

    public GpsStateHelper(Context context) {
        mMg = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        mMg.addGpsStatusListener(this);
        mUsedCount = 0;
        mTotalCount = 0;
    }

    public void stop() {
        mMg.removeGpsStatusListener(this);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                computeGpsCount();
                break;
        }
    }

    private void computeGpsCount() {
        // Events less than 1000 ms after the last recount are dropped, so the counts can lag by up
        // to a second.
        if (System.currentTimeMillis() - lastTime < 1000) {//1s处理一次
            return;
        }
        lastTime = System.currentTimeMillis();
        // Passing null makes getGpsStatus allocate a new GpsStatus on each call.
        GpsStatus gpsStatus = mMg.getGpsStatus(null);
        Iterator<GpsSatellite> satellites = gpsStatus
                .getSatellites().iterator();
        int usedCount = 0;
        int totalCount = 0;
        while (satellites.hasNext()) {
            GpsSatellite gpsSatellite = satellites.next();
            totalCount++;
            //判断卫星有没有被使用
            if (gpsSatellite.usedInFix()) {
                usedCount++;
            }
        }
        mUsedCount = usedCount;
        mTotalCount = totalCount;
    }


    public int getUsedCount() {
        return mUsedCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Counts used satellites at once, without throttling or registering a listener;
     * SystemLocationClient calls it once per fix.
     */
    public static int computeUsedGpsCount(LocationManager mg) {
        GpsStatus gpsStatus = mg.getGpsStatus(null);
        Iterator<GpsSatellite> satellites = gpsStatus
                .getSatellites().iterator();
        int usedCount = 0;
        while (satellites.hasNext()) {
            GpsSatellite gpsSatellite = satellites.next();
            //判断卫星有没有被使用
            if (gpsSatellite.usedInFix()) {
                usedCount++;
            }
        }
        return usedCount;
    }
}
