package com.cymetro.wankasportwristlet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;

import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;

/**
 * The phone and the network that the app starts in, set up before App.onCreate runs: a phone with
 * Bluetooth LE switched on and its storage mounted, and the server setting (the preference that
 * DebugActivity edits) pointed at the stand-in servers on this machine.
 */
public class StartApp extends App {

    @Override
    public void onCreate() {
        ShadowSystemServices.reset();
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Hessian finds its serializers through the context class loader: the app's own, as on a phone.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            String server = StandIns.start();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.pref_key_custom_service), server).commit();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("the stand-in servers did not start", e);
        }
        super.onCreate();
    }
}
