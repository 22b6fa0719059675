/*
 * Contract through which a BLE wrapper reports each stage of a device session: scan results,
 * connection changes, discovered services and characteristics, read values, notifications, write
 * outcomes and signal strength. Every method but uiDeviceFound carries the BluetoothGatt and
 * BluetoothDevice concerned, so an implementation can tell which connection an event belongs to.
 */
package com.cymetro.wankasportwristlet.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * BleWrapper 的回调，BleWrapper 通过自己的 Handler 线程依次调用，不在 Android 的 GATT 回调中直接调用
 */
public interface BleWrapperUiCallbacks {

	/**
	 * Comes from scanning, before any GATT connection exists, so only the device, its RSSI and the
	 * raw advertisement bytes are passed.
	 */
	public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

	public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

	public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, List<BluetoothGattCharacteristic> chars);

	public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

	/**
	 * One read result is offered as text, as an integer and as raw bytes, plus a timestamp string,
	 * so callers need not decode it themselves.
	 */
	public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue,
			byte[] rawValue, String timestamp);

	public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

	public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

	public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

	public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
