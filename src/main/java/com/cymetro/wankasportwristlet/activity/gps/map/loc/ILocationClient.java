/*
 * Defines the location-client contract shared by the system, Baidu and Google implementations.
 * ALocationClient holds the listener and the one-shot flag; subclasses set the flag in
 * requestOnceLocation and clear it on the first fix. callback attaches the satellite count and GPS
 * flag to each Location before passing it on.
 */
package com.cymetro.wankasportwristlet.activity.gps.map.loc;

import android.location.Location;
import android.os.Bundle;

public interface ILocationClient {
    enum ProviderType {
        SYSTEM, BAIDU, GOOGLE
    }

    //定位变化listener
    interface MyLocationChangeListener {
        /** 定位发送变化时呼叫 */
        void onMyLocationChange(Location location);
    }

    //设置定位更新回调listener
    void setOnMyLocationChangeListener(MyLocationChangeListener listener);

    void start();

    void stop();

    //请求只获取一次定位信息，获取后定位自动停止，吧mOnceFlag设置成true即可
    void requestOnceLocation();

    //计算两定位的距离
    double distance(Location l1, Location l2);

    abstract class ALocationClient implements ILocationClient{
        protected MyLocationChangeListener mMyLocationChangeListener;
        protected boolean mOnceFlag = false;

        public ALocationClient(MyLocationChangeListener myLocationChangeListener) {
            setOnMyLocationChangeListener(myLocationChangeListener);
        }

        @Override
        public void setOnMyLocationChangeListener(MyLocationChangeListener listener) {
            mMyLocationChangeListener = listener;
        }

        /**
         * With no listener nothing happens, and the extras are not set either. Otherwise the
         * Bundle holding "gpsNum" and "isGps" replaces any extras the Location already had.
         */
        protected void callback(Location location, int gpsNum, boolean isGps) {
            if (mMyLocationChangeListener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("gpsNum", gpsNum);
                bundle.putBoolean("isGps", isGps);
                location.setExtras(bundle);
                mMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public double distance(Location l1, Location l2) {
            // Straight-line distance in meters from Location.distanceTo; the Baidu client
            // overrides it.
            return l1.distanceTo(l2);
        }
    }

}
