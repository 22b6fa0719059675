package com.cymetro.wankasportwristlet.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * The air between the app and one stand-in BLE peer, over Robolectric's Bluetooth shadows: the peer's device
 * (address, name) offers a GATT service with one NOTIFY-only characteristic (peer to phone) and four writable
 * ones (OTA heads, two command channels, acks: the order BleDeviceProxy expects). A connectGatt to the peer
 * connects while the peer is in range; each write reaches the peer's WriteHandler with the characteristic's
 * uuid; notify(bytes) reaches the app through its gatt callback's onCharacteristicChanged, posted to the
 * main looper as a radio would deliver it (so idle the main looper to let the app see it).
 */
public class BleAir {

    /** What the peer does with a write from the phone. */
    public interface WriteHandler {
        void onWrite(UUID characteristic, byte[] value);
    }

    public static final UUID NOTIFY = uuid("0000eb00");
    /** The write channels in discovery order: [0] OTA heads, [1], [2] commands, [3] acks. */
    public static final UUID[] WRITES = {uuid("0000ec00"), uuid("0000ec01"), uuid("0000ec02"), uuid("0000ec03")};
    private static final UUID CCCD = uuid("00002902");

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final WriteHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean inRange = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private int connects;

    /** Puts a peer on the air; the app finds it by scanning (advertise) or connects to it by address. */
    public static BleAir attach(String address, String name, UUID serviceUuid, WriteHandler handler) {
        return new BleAir(address, name, serviceUuid, handler);
    }

    private BleAir(String address, String name, UUID serviceUuid, WriteHandler handler) {
        this.handler = handler;
        device = adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = deviceShadow(device);
        shadowDevice.setName(name);
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        for (UUID write : WRITES) {
            service.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                connected(newGatt);
            }
        });
    }

    private static UUID uuid(String head) {
        return UUID.fromString(head + "-0000-1000-8000-00805f9b34fb");
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private synchronized void connected(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = gattShadow(newGatt);
        final BluetoothGattCallback original = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay(original));
        shadowGatt.addDiscoverableService(service);
        gatt = newGatt;
        appCallback = original;
        if (inRange) {
            connects++;
            shadowGatt.notifyConnection(device.getAddress());
        }
    }

    /** The peer's advertisement reaches every LE scan that the app runs. */
    @SuppressWarnings("deprecation")
    public void advertise() {
        if (!inRange) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The peer sends a notification to the phone (delivered when the main looper runs). */
    public void notifyPhone(final byte[] value) {
        final BluetoothGatt target;
        final BluetoothGattCallback callback;
        synchronized (this) {
            target = gatt;
            callback = appCallback;
        }
        if (target == null || !isConnected()) {
            return;
        }
        final byte[] copy = value.clone();
        main.post(new Runnable() {
            @Override
            public void run() {
                notifyCharacteristic.setValue(copy);
                callback.onCharacteristicChanged(target, notifyCharacteristic, copy);
            }
        });
    }

    /** The peer goes out of range (the link drops) or comes back (connects succeed again). */
    public synchronized void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && gatt != null && gattShadow(gatt).isConnected()) {
            gattShadow(gatt).notifyDisconnection(device.getAddress());
        }
    }

    public synchronized boolean isConnected() {
        return gatt != null && inRange && gattShadow(gatt).isConnected() && !gattShadow(gatt).isClosed();
    }

    /** How many links the app has made to the peer. */
    public synchronized int connects() {
        return connects;
    }

    public BluetoothDevice device() {
        return device;
    }

    private static ShadowBluetoothGatt gattShadow(BluetoothGatt gatt) {
        return Shadow.extract(gatt);
    }

    private static ShadowBluetoothDevice deviceShadow(BluetoothDevice device) {
        return Shadow.extract(device);
    }

    /** Passes the gatt's callbacks to the app, and first hands each write to the peer. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            if (isConnected()) {
                handler.onWrite(ch.getUuid(), value);
            }
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            app.onCharacteristicChanged(g, ch);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            app.onCharacteristicChanged(g, ch, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
