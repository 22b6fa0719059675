/*
 * Wraps one GATT connection at a time, plus LE scanning. Callers run initialize, then
 * startScanning or connect, and use characteristics once the callbacks report services. Every
 * platform callback is reposted to a single HandlerThread, so BleWrapperUiCallbacks receives them
 * one at a time in arrival order. The public methods are synchronized on the wrapper, so the gatt
 * and scan state they share changes for one caller at a time.
 */
package com.cymetro.wankasportwristlet.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 封装 Android 的 BLE 调用：扫描、连接、读写特征字。
 * GATT 回调不在原线程中直接转给 BleWrapperUiCallbacks，而是依次投递到自己的 Handler 线程
 * (OTA 的发送队列在写的线程里等待写成功的回调)。
 */
@SuppressLint("NewApi")
public class BleWrapper {

	private static final String TAG = "BleWrapper";
	/** Client Characteristic Configuration 描述符 */
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private BleWrapperUiCallbacks uiCallback;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/** 最近一次连接的设备，断开后仍保留 */
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	/**
	 * True only while a scan that the adapter accepted is running.
	 */
	private boolean scaning = false;
	private Handler callbackHandler;

	public BleWrapper(Context context, BleWrapperUiCallbacks uiCallback) {
		this.context = context;
		this.uiCallback = uiCallback;
		// The thread is started here and not quit, so callbacks can be posted for the life of the
		// wrapper.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		callbackHandler = new Handler(thread.getLooper());
	}

	public boolean initialize() {
		// The manager is looked up once, but the adapter is read again on every call. Returns
		// false when Bluetooth is not available; until it returns true, scanning does nothing and
		// connect returns false.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		return bluetoothAdapter != null;
	}

	@SuppressWarnings("deprecation")
	public synchronized void startScanning() {
		if (bluetoothAdapter == null) {
			return;
		}
		// Keeps the adapter's answer, so a scan that failed to start is not later stopped.
		scaning = bluetoothAdapter.startLeScan(leScanCallback);
	}

	@SuppressWarnings("deprecation")
	public synchronized void stopScanning() {
		if (bluetoothAdapter != null && scaning) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
		scaning = false;
	}

	public synchronized boolean isScaning() {
		return scaning;
	}

	public synchronized boolean connect(String mac) {
		// A null or badly formed address is rejected before any connection attempt.
		if (bluetoothAdapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			return false;
		}
		device = bluetoothAdapter.getRemoteDevice(mac);
		// The false autoConnect flag asks for a direct connection. The result arrives later
		// through onConnectionStateChange, so true only means the attempt started.
		gatt = device.connectGatt(context, false, gattCallback);
		return gatt != null;
	}

	public synchronized BluetoothDevice getDevice() {
		return device;
	}

	public synchronized void diconnect() {
		// Only asks the link to drop; the gatt object stays until close, and the loss is reported
		// through uiDeviceDisconnected.
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public synchronized void close() {
		if (gatt != null) {
			gatt.close();
			// After close, writes and notification changes return without doing anything until the
			// next connect.
			gatt = null;
		}
	}

	@SuppressWarnings("deprecation")
	public synchronized void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] data) {
		if (gatt == null || ch == null) {
			return;
		}
		ch.setValue(data);
		// Only the queuing of the write is checked here; its outcome comes later as
		// uiSuccessfulWrite or uiFailedWrite.
		if (!gatt.writeCharacteristic(ch)) {
			Log.e(TAG, "writeCharacteristic failed " + ch.getUuid());
		}
	}

	@SuppressWarnings("deprecation")
	public synchronized void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
		if (gatt == null || ch == null) {
			return;
		}
		// Enabling locally only routes notifications to this client; the descriptor write tells
		// the device itself to send them. Without the descriptor, only the local switch changes.
		gatt.setCharacteristicNotification(ch, enabled);
		BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD_UUID);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice foundDevice, final int rssi, final byte[] scanRecord) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					uiCallback.uiDeviceFound(foundDevice, rssi, scanRecord);
				}
			});
		}
	};

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, int newState) {
			// Only the connected and disconnected states are passed on; intermediate states are
			// dropped.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						uiCallback.uiDeviceConnected(g, g.getDevice());
						// Discovery starts after the connected callback has run on the handler
						// thread, so services are announced after the connection.
						g.discoverServices();
					}
				});
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						uiCallback.uiDeviceDisconnected(g, g.getDevice());
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					// The full service list goes out first, then one call per service with its
					// characteristics.
					uiCallback.uiAvailableServices(g, g.getDevice(), g.getServices());
					for (BluetoothGattService service : g.getServices()) {
						uiCallback.uiCharacteristicForService(g, g.getDevice(), service, service.getCharacteristics());
					}
				}
			});
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				postNewValue(g, ch, ch.getValue(), false);
			}
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			// Both changed-value overloads forward the same way, so whichever one the platform
			// calls, the value reaches the callbacks.
			postNewValue(g, ch, ch.getValue(), true);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
			postNewValue(g, ch, value, true);
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final int status) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					// Any status other than success is reported as a failed write, with the status
					// in the message.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						uiCallback.uiSuccessfulWrite(g, g.getDevice(), ch.getService(), ch, "write ok");
					} else {
						uiCallback.uiFailedWrite(g, g.getDevice(), ch.getService(), ch, "write failed, status " + status);
					}
				}
			});
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					uiCallback.uiNewRssiAvailable(g, g.getDevice(), rssi);
				}
			});
		}
	};

	/** 复制收到的值后再投递，特征字的值可能被下一次通知覆盖 */
	@SuppressWarnings("deprecation")
	private void postNewValue(final BluetoothGatt g, final BluetoothGattCharacteristic ch, byte[] value, final boolean notification) {
		final byte[] rawValue = (value == null) ? new byte[0] : value.clone();
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				String strValue = new String(rawValue);
				// The first byte is read as unsigned: 0xC8 gives 200 rather than -56, and an empty
				// value gives 0.
				int intValue = rawValue.length > 0 ? (rawValue[0] & 0xFF) : 0;
				// The time is taken when the handler runs, not when the value arrived. A new
				// formatter is made each time, so none is shared between threads.
				String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
				uiCallback.uiNewValueForCharacteristic(g, g.getDevice(), ch.getService(), ch, strValue, intValue, rawValue, timestamp);
				if (notification) {
					uiCallback.uiGotNotification(g, g.getDevice(), ch.getService(), ch);
				}
			}
		});
	}
}
