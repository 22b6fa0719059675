/*
 * Runs Bluetooth Low Energy scans through BluetoothAdapter's startLeScan and remembers what they
 * find. The shared instance must be initialized with a Context before startScan does anything;
 * each scan result records the device once, stores its latest signal strength by MAC address, then
 * notifies the optional listener. State is guarded by the instance lock, and getters hand out
 * copies.
 */
package com.cymetro.wankasportwristlet.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备扫描类
 */
@SuppressLint("NewApi")
public class BleDeviceScanner {

    private final static String TAG = "BleDeviceScanner";


    private BleDeviceScannerCallback callback;

    // 蓝牙管理(服务)
    private BluetoothManager mBluetoothManager = null;
    // 蓝牙适配器
    private BluetoothAdapter mBluetoothAdapter = null;
    private Context context;
    private List<BluetoothDevice> scanedDeviceList =
            new ArrayList<BluetoothDevice>();
    private Map<String, Double> rssiMap = new HashMap<String, Double>();
    private boolean inited = false;
    private boolean isScanning = false;

    private static BleDeviceScanner instance = null;

    /**
     * The static synchronized lock covers both the null check and the construction, so only one
     * instance is ever made.
     */
    public synchronized static BleDeviceScanner getInstance() {
        if (instance == null) {
            instance = new BleDeviceScanner();
        }
        return instance;
    }


    /**
     * Stops any running scan and forgets all found devices and RSSI values, but keeps the adapter
     * and the inited flag, so startScan works again without another initialize.
     */
    public synchronized void reset() {
        if (inited) {
            logd("reset,isScanning==" + isScanning);
            if (isScanning) {
                stopScan();
            }
            isScanning = false;
            scanedDeviceList.clear();
            rssiMap.clear();
        }
    }


    /**
     * Returns true at once when already inited; otherwise fails on a null Context, a missing
     * Bluetooth service or no adapter, leaving inited false so a later call can retry.
     */
    public synchronized boolean initialize(Context cntx) {
        if (inited) {
            return inited;
        } else if (cntx == null) {
            return false;
        } else {

            context = cntx;
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    return false;
                }
            }

            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
            //Checks if Bluetooth is supported on the device
            if (mBluetoothAdapter == null) {
                return false;
            }
            inited = true;
            return inited;
        }
    }


    /**
     * Returns false when not inited or Bluetooth is off, true without restarting if a scan already
     * runs, and otherwise startLeScan's result; any exception is reported as false.
     */
    public synchronized boolean startScan() {

        if (!inited) {
            return false;
        }

        if (isScanning) {
            logd("startScan 当前已经正在扫描");
            return true;
        }

        try {

            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    return false;
                }
            } else {
                return false;
            }

            isScanning = mBluetoothAdapter.startLeScan(mDeviceFoundCallback);

            logd("startScan,开始扫描" + (isScanning ? "成功" : "失败"));

        } catch (Exception e) {
            e.printStackTrace();
            isScanning = false;
        }
        return isScanning;
    }


    /**
     * isScanning is cleared only after stopLeScan returns normally, so if it throws the scanner
     * still reports a scan in progress.
     */
    public synchronized void stopScan() {

        if (inited) {
            if (!isScanning) {
                logd("stopScan 当前已经停止扫描");
            } else {
                try {
                    mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
                    isScanning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    // Scanning
    private BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // The device list keeps only the first sighting, while the RSSI map is overwritten on
            // every result, so it holds the latest strength per address.
            logd("BleDeviceScanner , 扫描得到设备:" + device.getName() + ":" + device.getAddress() + " rssi:" + rssi);

            addScanedDevice(device);
            putRssi(device.getAddress(), rssi);

            if (callback != null) {
                callback.bleDeviceScannerDidScaneDevice(BleDeviceScanner.this, device, rssi);
            }
        }
    };


    public interface BleDeviceScannerCallback {
        public void bleDeviceScannerDidScaneDevice(BleDeviceScanner scanner, BluetoothDevice device, double rssi);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BleDeviceScannerCallback getCallback() {
        return callback;
    }

    public void setCallback(BleDeviceScannerCallback callback) {
        this.callback = callback;
    }

    public boolean isScanning() {
        return isScanning;
    }

    public synchronized List<BluetoothDevice> getScanedDeviceList() {
        return new ArrayList<BluetoothDevice>(scanedDeviceList);
    }

    private synchronized void addScanedDevice(BluetoothDevice device) {

        // contains uses BluetoothDevice equality, which compares addresses, so repeat sightings
        // add nothing.
        if (!scanedDeviceList.contains(device)) {
            scanedDeviceList.add(device);
        }

    }

    private synchronized void putRssi(String mac, double rssi) {
        rssiMap.put(mac, rssi);

    }

    /**
     * Replaces the contents rather than the list object, so a null argument simply empties it.
     */
    public synchronized void setScanedDeviceList(List<BluetoothDevice> scanedDeviceList) {

        this.scanedDeviceList.clear();
        if (scanedDeviceList != null) {
            this.scanedDeviceList.addAll(scanedDeviceList);
        }
    }

    public synchronized Map<String, Double> getRssiMap() {
        return new HashMap<String, Double>(rssiMap);
    }

    public synchronized void setRssiMap(Map<String, Double> rssiMap) {

        this.rssiMap.clear();
        if (rssiMap != null) {
            this.rssiMap.putAll(rssiMap);
        }
    }

    /**
     * Both helpers log at error level, so debug messages appear as errors.
     */
    private void logd(String msg) {
        Log.e(TAG, msg);
    }

    private void loge(String msg) {
        Log.e(TAG, msg);
    }

}
