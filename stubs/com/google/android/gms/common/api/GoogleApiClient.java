// Stand-in for Google Play services base (com.google.android.gms.common.api.GoogleApiClient): connects
// at once (asynchronously, on the main thread) and, on disconnect, drops the platform location
// listeners that FusedLocationApi registered through it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            // The API is ignored, while the Play services Builder records each added API for
            // connect() to connect.
            return this;
        }

        public GoogleApiClient build() {
            // The failure listener is dropped, so onConnectionFailed is never called, unlike Play
            // services, which reports a failed connection to it.
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> mListeners = new ArrayList<>();
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() in between cancels the connection.
                if (mConnecting) {
                    mConnecting = false;
                    mConnected = true;
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : mListeners) {
            lm.removeUpdates(l);
        }
        mListeners.clear();
    }

    /** Keeps a platform listener so that disconnect() removes it. */
    public void addLocationListener(LocationListener listener) {
        mListeners.add(listener);
    }
}
