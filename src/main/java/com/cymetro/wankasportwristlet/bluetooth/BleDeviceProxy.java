/*
 * Wraps one BLE device link (kind 1, the wristband, or kind 3) for upper layers: connecting,
 * reconnecting, scanning and writing go through a BleWrapper, whose callbacks return through
 * bleWrapperUiCallbacks and become connState changes and BleDeviceListener events posted on this
 * object's Handler. A self-rescheduling connectCheckRunnable, started by init, drives
 * auto-reconnect. It reconnects the wrapper's current device, or after three connect timeouts
 * rescans for it first. Its retry interval grows with the number of consecutive attempts. The link
 * counts as connected only after service discovery yields write characteristics, which are then
 * used by index: 0 for OTA data, the last for ACKs, and the ones between in rotation for commands.
 * init must run before other calls, since it creates the wrapper and registers the Bluetooth state
 * receiver.
 */
package com.cymetro.wankasportwristlet.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.ota.BlueTeethChatUtils;
import com.cymetro.wankasportwristlet.bluetooth.ota.TestSendBytesQueue;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 代理设备--供上层调用
 */
@SuppressLint("NewApi")
public class BleDeviceProxy {

	private static final String TAG = "BleDeviceProxy";
	private static final boolean OUT = App.getDefaultPref().getBoolean("mylog_log", true);
	private BleWrapper bleWrapper = null;
	private Context context;

	/**
	 * Values of connState; it starts as DISCONNECT, and CONNECTED is set only from
	 * uiAvailableServices once write characteristics exist.
	 */
	public final static int DEV_CONSTATE_CONNECTED = 1;
	public final static int DEV_CONSTATE_DISCONNECT = 2;
	public final static int DEV_CONSTATE_CONNECTING = 3;

	// ================BLE连接/重连机制相关============//
	/** 决定超时时间的连接重连前连续连接次数编码 */
	private final int[] preqMaxTimesCode = new int[] { 30, 10, 5, Integer.MAX_VALUE, };
	/** 控制每次自主连接频率的编码 */
	private final int[] connectFreqCode = new int[] { 1000 * 2, 1000 * 10, 60 * 1000, 5 * 60 * 1000 };

	/** 连续重新连接次数 */
	private int iContinusConnectTimes = 0;
	/** 用户期望自动重连 */
	private boolean needAutoReconnect = false;

	/** 使连接连续次数清0，重新开始计数 */
	public void InitContinusConnectTime() {
		if (iContinusConnectTimes > preqMaxTimesCode[0]) {
		}
		// Resetting the count puts GetConnectFreq back on its 2 s step. When a device is bound,
		// the check loop is removed and re-posted so the new interval applies at once instead of
		// after the old, possibly 5 minute, delay.
		iContinusConnectTimes = 0;
		if (isBoundOk()) {
			handler.removeCallbacks(connectCheckRunnable);
			handler.postDelayed(connectCheckRunnable, GetConnectFreq());
		}
	}

	/** 使连接连续次数+1 */
	private void AutoAddContinusConnectTime() {

		iContinusConnectTimes++;
	}

	/**
	 * 根据最近连续重连次数，计算连接频率
	 */
	private int GetConnectFreq() {
		// While connected the check loop only polls every 5 minutes; the attempt count matters
		// only when not connected.
		if (!isConnectOk()) {
		} else {
			return connectFreqCode[3];
		}
		// preqMaxTimesCode holds band widths, summed into thresholds 30, 40, 45, then unbounded
		// (iSum is long so adding Integer.MAX_VALUE cannot overflow). Example: 35 attempts exceed
		// 30 but not 40, so index 1 gives 10 s; 1 to 30 gives 2 s, 41 to 45 gives 60 s, and more
		// gives 5 minutes.
		int freqIndex = 0;
		long iSum = 0;
		for (int i = 0; i < preqMaxTimesCode.length; i++) {
			iSum += preqMaxTimesCode[i];
			if (iContinusConnectTimes <= iSum) {
				freqIndex = i;
				break;
			}
			if (i == preqMaxTimesCode.length - 1)
				freqIndex = i;
		}
		if (freqIndex > connectFreqCode.length - 1)
			freqIndex = connectFreqCode.length - 1;
		return connectFreqCode[freqIndex];
	}

	// ====================BLE连接/重连机制相关------END=============//

	private int dev_kind = 1;

	/**
	 * whatProxy selects the device kind; getInstance maps 1 and 3 to the two proxies held by
	 * BleManager.
	 */
	public BleDeviceProxy(int whatProxy) {

		dev_kind = whatProxy;
	}

	public boolean isUpatingOTA() {

		return isUpatingOTA;
	}

	public void setUpatingOTA(boolean isUpatingOTA) {
		// Entering OTA drops any queued transfers for this kind in BleManager before the flag
		// changes.
		if (isUpatingOTA) {
			BleManager.getInstance().clearTransQueue(dev_kind);
		}
		// Only kinds 1 and 3 store the flag. Starting OTA on one resets the other proxy, dropping
		// its link and auto-reconnect. Ending OTA on a bound device schedules, 2 s later, a
		// reconnect of the other device. That proxy's own reset also calls setUpatingOTA(false) on
		// it.
		if (dev_kind == 1) {
			this.isUpatingOTA = isUpatingOTA;
			if (isUpatingOTA && getInstance(3) != null) {
				getInstance(3).reset();
			} else {
				if ((!isUpatingOTA) && getInstance(3) != null && isBoundOk()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The reconnect runs only if the other proxy is still disconnected and
							// has a saved address; its attempt count is zeroed so the check loop
							// retries at the fast rate.
							if (getInstance(3).isDisconnect() && (!SharedPreferenceUtils.getInstance().getBlueToothAddress(3).equals(""))) {
								getInstance(3).reset();
								getInstance(3).InitContinusConnectTime();
								getInstance(3).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(3));

							}

						}
					}, 1000 * 2);
				}
			}

		} else if (dev_kind == 3) {
			this.isUpatingOTA = isUpatingOTA;
			if (isUpatingOTA && getInstance(1) != null) {
				getInstance(1).reset();
			} else {
				if ((!isUpatingOTA) && getInstance(1) != null && isBoundOk()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getInstance(1).isDisconnect() && (!SharedPreferenceUtils.getInstance().getBlueToothAddress(1).equals(""))) {
								getInstance(1).reset();
								getInstance(1).InitContinusConnectTime();
								getInstance(1).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
							}

						}
					}, 1000 * 2);
				}
			}
		}
	}

	/**
	 * Any value other than 1 or 3 falls back to the wristband proxy.
	 */
	public static BleDeviceProxy getInstance(int whatProxy) {
		return (whatProxy == 1) ? BleManager.getInstance().Wrist_getDeviceProxy() : (whatProxy == 3) ? BleManager.getInstance().Cheng_getDeviceProxy() : BleManager.getInstance().Wrist_getDeviceProxy();
	}

	private boolean isUpatingOTA = false;
	private boolean reseted = false;
	/** 连续几次连接超时后，需要重新扫描，再重新连接 */
	private boolean needScan = false;

	/**
	 * Counts CONNECTING transitions; at 5 or more, checkForReconnect stops scan mode. It is zeroed
	 * on connect success, init, reset and Bluetooth turning off.
	 */
	private int connectingTimes = 0;
	private int scanningTimes = 0;

	// ***********************DeviceListener************************//
	public static interface BleDeviceListener {

		/** 通知业务层设备已经连接成功 */
		public void deviceConnectOk(BleDeviceProxy gattWrapper);

		public void deviceConnecting(BleDeviceProxy gattWrapper);

		public void deviceDisconnected(BleDeviceProxy gattWrapper);

		public void writeDataToDeviceFinish(BleDeviceProxy gattWrapper, boolean success);

		public void writeDataToDeviceTimeout(BleDeviceProxy gattWrapper);

		public void didRecvDataFromDevice(BleDeviceProxy gattWrapper, byte[] data);

		public void bleDeviceFound(BleDeviceProxy bleDeviceProxy, BluetoothDevice device);
	}

	/**
	 * Message codes for the handler below; BLUECONSUCCES is sent on connect success but triggers
	 * nothing.
	 */
	public static final int BLUECONSUCCES = 0x111;
	public static final int BLUEDISCON = 0x112;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object; all runnables, timeouts and listener callbacks in this class run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case BLUECONSUCCES:

				break;
			case BLUEDISCON:
				// A disconnect is announced by a kind-specific broadcast so other components can
				// react without holding a listener.
				if (dev_kind == 1) {
					Intent failesIntent = new Intent("ACTION_INTENT_BLUECONNFAILES");
					App.getInstance().sendBroadcast(failesIntent);
				} else if (dev_kind == 3) {
					Intent failesIntent1 = new Intent("ACTION_INTENT_CHENG_BLUECONNFAILES");
					App.getInstance().sendBroadcast(failesIntent1);
					Log.d("liu", "ACTION_INTENT_CHENG_BLUECONNFAILES");
				}

				break;

			}
		}

	};

	/**
	 * Listeners are added without duplicates and notified only through the doCallback_ methods.
	 */
	private List<BleDeviceListener> bleDeviceListeners = new ArrayList<BleDeviceProxy.BleDeviceListener>();

	public synchronized void registerDeviceListener(BleDeviceListener listener) {
		Log.d("liu", "proxy=" + dev_kind);
		if (!bleDeviceListeners.contains(listener)) {
			bleDeviceListeners.add(listener);
		}
	}

	public synchronized void unRegisterDeviceListener(BleDeviceListener listener) {
		bleDeviceListeners.remove(listener);
	}

	// ***********************DeviceListener------end************************//
	private BluetoothManager bluetoothManager;
	public BluetoothGatt bluetoothGatt;
	private BluetoothAdapter bluetoothAdapter;
	/** 是否已初始化 */
	private boolean inited = false;
	/** 连接状态 */
	private int connState = DEV_CONSTATE_DISCONNECT;
	/**
	 * Write characteristics in discovery order; index 0 is used for OTA data, the last for ACKs,
	 * and indexes 1 to size-2 rotate for commands.
	 */
	private List<BluetoothGattCharacteristic> writeCharas = new ArrayList<BluetoothGattCharacteristic>();
	/** 上一次连接成功的时间 */
	private long lastConnectOkTimeStamp = -1;
	/** 保存上一次写的特征字的字序号 */
	public int curWriteCharasIndex = 1;
	/**
	 * Consecutive connect timeouts; three of them switch the next check to a rescan.
	 */
	private int timeoutTimes = 0;
	/**
	 * Connect timeout starts at 10 s and grows by 2 s per timeout up to 20 s, then wraps back to
	 * 10 s.
	 */
	private static final int CONNECT_TIMEOUT_MS_INIT = 10 * 1000;
	private static final int CONNECT_TIMEOUT_MS_MAX = 20 * 1000;

	private static final int CONNECT_TIMEOUT_MS_INC = 2 * 1000;
	private static final int AUTO_CONNECT_FREQ = 2 * 1000;
	private static final int SCAN_TIMEOUT_MS = 20 * 1000;
	/** 连接超时时间 */
	private int connectTimeoutMs = CONNECT_TIMEOUT_MS_INIT;
	/**
	 * Fires when a connect, or the service discovery after it, has not reached CONNECTED in time.
	 * Example: timeouts of 10, 12 and 14 s in a row set needScan, and the next wait becomes 16 s.
	 */
	private Runnable connectTimeoutRunnable = new Runnable() {
		@Override
		public void run() {

			timeoutTimes++;
			logd("连续连接超时次数：timeoutTimes" + timeoutTimes);
			if (timeoutTimes >= 3) {
				logd("连接超时次数为3，需要扫描");
				needScan = true;
				timeoutTimes = 0;
			}
			// 累加超时时间，超过上限后恢复初始值
			connectTimeoutMs += CONNECT_TIMEOUT_MS_INC;
			if (connectTimeoutMs > CONNECT_TIMEOUT_MS_MAX) {
				connectTimeoutMs = CONNECT_TIMEOUT_MS_INIT;
			}
			logd("连接超时,connectTimeoutMs = " + connectTimeoutMs);
			setConnState(DEV_CONSTATE_DISCONNECT);
		}
	};

	/**
	 * Returns true at once if already initialised; returns false without BLE support or without a
	 * manager or adapter, and can then be retried.
	 */
	@SuppressWarnings("deprecation")
	public boolean init(final Context context) {
		if (inited) {
			return inited;
		}
		if (!ServiceUtil.hasBLE()) {
			return false;
		}
		this.context = context;
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				logd("无法初始化  BluetoothManager");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			logd("无法初始化  bluetoothAdapter");
			return false;
		}
		// The receiver lets Bluetooth turning on or off and the app returning to the foreground
		// reset or tear down the reconnect state.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("ACTION_APP_DID_ENTER_FORGROUND");
		intentFilter.addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
		context.registerReceiver(mReceiver, intentFilter);
		inited = true;
		setConnectingTimes(0);
		// The wrapper is created here, so connect, reset, scan and write must not be called before
		// init succeeds.
		bleWrapper = new BleWrapper(context, bleWrapperUiCallbacks);
		bleWrapper.initialize();
		// Starts the periodic check loop immediately; from then on it reposts itself.
		handler.post(connectCheckRunnable);
		return inited;
	}

	private Runnable testWriteSuccessRunnable = new Runnable() {

		@Override
		public void run() {

			doCallback_writeDataFinish(true);

		}
	};

	/**
	 * Reschedules itself after each check; other code removes and re-posts it to change timing,
	 * which keeps only one pending copy.
	 */
	private Runnable connectCheckRunnable = new Runnable() {
		@Override
		public void run() {
			checkForReconnect();
			handler.postDelayed(connectCheckRunnable, GetConnectFreq());
		}
	};

	/**
	 * Ends a rescan that found nothing within 20 s; clearing needScan sends the next check back to
	 * plain reconnects.
	 */
	private Runnable scanTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			logd("扫描超时了....");
			if (bleWrapper.isScaning()) {
				bleWrapper.stopScanning();
			}
			needScan = false;
			setConnState(DEV_CONSTATE_DISCONNECT);
		}
	};

	/**
	 * Rejects a null or empty address. Otherwise the state becomes CONNECTING, which counts toward
	 * the limit of 5, and the timeout is re-armed with the current connectTimeoutMs.
	 */
	public boolean connect(String mac) {
		logd("connect 开始-----mac:" + mac);
		if (mac == null || mac.length() == 0) {
			logd("connect 要连接的mac地址为空,无法连接");
			return false;
		}
		setConnState(DEV_CONSTATE_CONNECTING);
		handler.removeCallbacks(connectTimeoutRunnable);
		handler.postDelayed(connectTimeoutRunnable, connectTimeoutMs);
		logd("connect,连接成功发起");
		// Any previous GATT link is torn down before the new connect, so only one connection
		// exists per proxy.
		bleWrapper.diconnect();
		bleWrapper.close();
		bleWrapper.connect(mac);
		// Marking auto-reconnect lets the check loop retry this address if the link drops.
		needAutoReconnect = true;
		return true;
	}

	/**
	 * Does nothing on devices without BLE. Otherwise it disables auto-reconnect, stops scanning
	 * and its timeout, closes the link, leaves OTA mode and zeroes the counters. Listeners are
	 * told of the disconnect once from disconnect and again from the final setConnState.
	 */
	public void reset() {
		if (ServiceUtil.hasBLE()) {
			logd("调用reset()");
			needAutoReconnect = false;
			stopScan();
			disconnect(false);
			bleWrapper.close();
			setUpatingOTA(false);
			if (dev_kind == 1) {

				// For the wristband, cached battery info is cleared and a broadcast asks listeners
				// to refresh it.
				App.battery_Info_Struct = null;
				context.sendBroadcast(new Intent("ACTION_INTENT_GET_BATTERY_INFO"));
			}
			setConnectingTimes(0);
			setConnState(DEV_CONSTATE_DISCONNECT);
			scanningTimes = 0;

		}
	}

	private void checkForReconnect() {
		if (!isBleEnabled()) {
			logd("checkForReconnect 蓝牙未打开");
			return;
		}
		// Five or more connecting attempts since the last success cancel scan mode, so the loop
		// falls back to reconnecting by address.
		if (connectingTimes >= 5) {
			logd("连续扫描次数达到五次");
			needScan = false;
		}
		// Scan mode needs a bound device; a rescan is skipped while one is already running.
		if (needScan && isBoundOk()) {
			logd("需要扫描，开始检查扫描");
			if (bleWrapper.isScaning()) {
				logd("正在扫描。。。");
			} else {
				AutoAddContinusConnectTime();
				checkForReScan();
			}
		} else {
			// Reconnect targets the wrapper's last device, not the saved address, and needs it to
			// be idle (not connected, connecting or scanning) with auto-reconnect enabled.
			BluetoothDevice device = getDevice();
			if (device == null) {
				logd("当前device == null，不需要重连");
			} else {
				String mac = device.getAddress();
				logd("blewrapper中的mac：" + mac);
				if (StringUtils.isEmpty(mac)) {
					return;
				}
				if (isConnectOk()) {
					logd("当前已经成功连接，不需要重连");
				} else if (isConnectIng()) {
					logd("正在连接，不需要重连");
				} else if (bleWrapper.isScaning()) {
					logd("当前正在扫描,不需要重连");
				} else if (!isNeedAutoReconnect()) {
					logd("isNeedAutoReconnect == false");
				} else {
					AutoAddContinusConnectTime();
					logd("开始重连 connect:" + mac);
					connect(mac);
				}
			}

		}
	}

	/**
	 * Only runs when not connected: closes the link, marks CONNECTING, starts a scan and arms its
	 * 20 s timeout; uiDeviceFound reconnects on an address match.
	 */
	private void checkForReScan() {
		if (bleWrapper.isScaning()) {
			bleWrapper.stopScanning();
		}
		if (!isConnectOk()) {
			bleWrapper.diconnect();
			bleWrapper.close();
			setConnState(DEV_CONSTATE_CONNECTING);
			scanningTimes++;
			bleWrapper.startScanning();
			handler.removeCallbacks(scanTimeoutRunnable);
			handler.postDelayed(scanTimeoutRunnable, SCAN_TIMEOUT_MS);
		}

	}

	public void startScan() {
		bleWrapper.startScanning();
	}

	/**
	 * Removing the scan timeout first keeps it from later forcing DISCONNECT after a deliberate
	 * stop.
	 */
	public void stopScan() {

		handler.removeCallbacks(scanTimeoutRunnable);
		bleWrapper.stopScanning();
	}

	/**
	 * With no write characteristics the index is -1, so the write is refused by the range check.
	 */
	public boolean write_ack(byte[] data) {
		logd("向设备写ACK包");
		return write(data, writeCharas.size() - 1);
	}

	/**
	 * Rotates within 1 to size-2, leaving 0 and the ACK slot out. Example with 4 characteristics:
	 * the index goes 1 to 2 (write 2), then 2 to 3, which reaches size-1 and resets to 1 (write
	 * 1). With 2 characteristics the reset lands on 1, the ACK slot.
	 */
	public boolean write(byte[] data) {
		logd("向设备写普通命令包");
		curWriteCharasIndex++;
		if (curWriteCharasIndex >= writeCharas.size() - 1) {
			curWriteCharasIndex = 1;
		}
		return write(data, curWriteCharasIndex);
	}

	private Runnable writeTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			doCallback_writeDataTimeout();
		}
	};

	private boolean write(byte[] data, int charaIndex) {
		boolean result = false;
		handler.removeCallbacks(writeTimeoutRunnable);
		// The write timeout is 2 s (20 s / 10). It is armed before any check; a write to a
		// characteristic out of range ends only by it. A write refused as not connected, a
		// completed or failed write, or a disconnect cancels it.
		handler.postDelayed(writeTimeoutRunnable, SCAN_TIMEOUT_MS / 10);
		if (isConnectOk()) {
			if (charaIndex >= 0 && charaIndex < writeCharas.size()) {
			} else {
				logd("写特征字序号不在范围内:" + charaIndex);
				return result;
			}

			// The value is set on the characteristic and also passed to the wrapper; a false from
			// setValue is logged but the write still goes ahead.
			BluetoothGattCharacteristic chara = writeCharas.get(charaIndex);

			if (!chara.setValue(data)) {
				logd("chara.setValue(data) return false");
			}
			bleWrapper.writeDataToCharacteristic(chara, data);

			result = true;
		} else {
			logd("蓝牙未连接，不允许写数据");
			handler.removeCallbacks(writeTimeoutRunnable);
			doCallback_writeDataFinish(false);
		}
		return result;
	}

	/**
	 * isOTAHead is not read; every call writes to characteristic 0.
	 */
	public void write(byte[] bytes, boolean isOTAHead) {
		write(bytes, 0);
	}

	public void read() {
	}

	/**
	 * False until init has obtained an adapter.
	 */
	public synchronized boolean isBleEnabled() {
		if (bluetoothAdapter == null) {
			return false;
		}
		return bluetoothAdapter.isEnabled();
	}

	public synchronized int getConnState() {
		return connState;
	}

	public boolean isConnectOk() {
		return getConnState() == DEV_CONSTATE_CONNECTED;
	}

	public boolean isConnectIng() {
		return getConnState() == DEV_CONSTATE_CONNECTING;
	}

	public boolean isDisconnect() {
		return getConnState() == DEV_CONSTATE_DISCONNECT;
	}

	/**
	 * On CONNECTED all retry counters and the connect timeout are cleared, the success time is
	 * stamped, and the check loop is re-posted at the 5 minute connected interval.
	 */
	public synchronized void setConnState(int connState) {

		this.connState = connState;
		if (connState == DEV_CONSTATE_CONNECTED) {
			setConnectingTimes(0);
			timeoutTimes = 0;
			needScan = false;
			handler.removeCallbacks(connectTimeoutRunnable);
			lastConnectOkTimeStamp = System.currentTimeMillis();
			InitContinusConnectTime();
			scanningTimes = 0;
			handler.removeCallbacks(connectCheckRunnable);
			handler.postDelayed(connectCheckRunnable, GetConnectFreq());
		}
		// Each CONNECTING state, from connect or from a rescan, counts toward the limit of 5
		// checked in checkForReconnect.
		if (connState == DEV_CONSTATE_CONNECTING) {
			connectingTimes++;
		} else if (connState == DEV_CONSTATE_DISCONNECT) {
			handler.removeCallbacks(writeTimeoutRunnable);
		}
		// Listener callbacks are posted, so they run after this method returns and see whatever
		// state is current then.
		if (isConnectOk()) {
			doCallback_devConnectOk();
		}
		if (isDisconnect()) {
			doCallback_devDisConnected();
		}
		if (isConnectIng()) {
			doCallback_devConnnectIng();
		}

	}

	/**
	 * Returns the wrapper's last device, which checkForReconnect and uiDeviceFound use as the
	 * reconnect target.
	 */
	public synchronized BluetoothDevice getDevice() {
		return bleWrapper.getDevice();
	}

	private void logd(String s) {
	}

	/**
	 * 关闭蓝牙连接
	 * 
	 * @param needAutoReConnect
	 *            是否需要自动重连
	 */
	public void disconnect(boolean needAutoReConnect) {
		// The flag decides whether the check loop later reconnects on its own.
		this.needAutoReconnect = needAutoReConnect;
		bleWrapper.diconnect();
		setConnState(DEV_CONSTATE_DISCONNECT);
	}

	public void disconnect() {
		disconnect(false);
	}

	/**
	 * Wrapper callbacks may arrive off the handler thread; most hand their work to the handler
	 * before touching state.
	 */
	private BleWrapperUiCallbacks bleWrapperUiCallbacks = new BleWrapperUiCallbacks() {

		@Override
		public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
		}

		@Override
		public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, final BluetoothGattCharacteristic ch, String description) {
			// A failed write cancels the write timeout and reports failure to listeners.
			handler.removeCallbacks(writeTimeoutRunnable);
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			doCallback_writeDataFinish(false);
		}

		@Override
		public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
			// During OTA a success advances the OTA byte queue instead of notifying listeners.
			handler.removeCallbacks(writeTimeoutRunnable);
			Log.e("rd65", "写数据成功 isUpatingOTA()" + isUpatingOTA());
			if (isUpatingOTA()) {
				TestSendBytesQueue.getInstance().next();
			} else {
				// Outside OTA, the callback thread waits 120 ms before posting the success
				// callback.
				try {
					Thread.sleep(120);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						doCallback_writeDataFinish(true);

					}
				});
			}

		}

		@Override
		public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue,
				final byte[] rawValue, String timestamp) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// During OTA, incoming values go to the OTA handler unfiltered; otherwise only
					// non-empty values reach listeners.
					if (isUpatingOTA()) {
						BlueTeethChatUtils.getInstance().checkOta(rawValue);

					} else {
						if (rawValue != null && rawValue.length > 0) {
							doCallback_didRecvData(rawValue);
						}
					}

				}
			});

		}

		@Override
		public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

		}

		@Override
		public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

		}

		@Override
		public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, List<BluetoothGattCharacteristic> chars) {

		}

		@Override
		public void uiDeviceFound(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			logd("uiDeviceFound ---- " + device.getAddress());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("liu", "handler");
					// When bound, a scan result is used only to find the wrapper's current device
					// again and reconnect to it; when unbound, every result is passed to listeners
					// for discovery.
					if (isBoundOk()) {
						BluetoothDevice curDevice = getDevice();
						if (curDevice == null) {
							logd("扫描设备回调,curDevice == null");
							needScan = false;
							stopScan();
						} else if (curDevice.getAddress().equals(device.getAddress())) {
							logd("扫描到了当前设备,开始连接");
							needScan = false;
							stopScan();
							connect(device.getAddress());
						}

					} else {
						doCallback_deviceFound(device);
					}

				}
			});

		}

		@Override
		public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					logd("---uiDeviceDisconnected---");
					try {
						// After disconnect, OTA mode and battery info are cleared, and the check
						// loop is re-armed at the disconnected interval.
						setConnState(DEV_CONSTATE_DISCONNECT);
						handler.sendEmptyMessage(BLUEDISCON);
						setUpatingOTA(false);
						App.battery_Info_Struct = null;
						setConnState(DEV_CONSTATE_DISCONNECT);

						// 启动重连检查
						handler.removeCallbacks(connectCheckRunnable);
						handler.postDelayed(connectCheckRunnable, GetConnectFreq());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

		}

		@Override
		public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
			logd("----uiDeviceConnected---");

			// The GATT link is up but not yet CONNECTED; re-arming the timeout gives service
			// discovery a full window.
			handler.removeCallbacks(connectTimeoutRunnable);
			handler.postDelayed(connectTimeoutRunnable, connectTimeoutMs);

		}

		@SuppressWarnings("deprecation")
		@Override
		public void uiAvailableServices(final BluetoothGatt gatt, BluetoothDevice device, final List<BluetoothGattService> services) {
			logd("发现 服务成功");
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Reads the services from the gatt object; the link counts as connected only
					// if at least one write characteristic was found, otherwise the connect
					// timeout ends the attempt.
					getRWCharacteristic(gatt.getServices());

					if (writeCharas.size() > 0) {
						handler.removeCallbacks(connectTimeoutRunnable);
						handler.removeCallbacks(scanTimeoutRunnable);
						handler.sendEmptyMessage(BLUECONSUCCES);
						setConnState(DEV_CONSTATE_CONNECTED);
					}
				}
			});
		}
	};

	/**
	 * 筛选读写特征字
	 */
	private void getRWCharacteristic(List<BluetoothGattService> gattServices) {
		logd("准备获取服务读写特征");
		// The list is rebuilt on every discovery, so indexes refer only to the current connection.
		writeCharas.clear();
		if (gattServices == null) {
			logd("搜索到的GattServices为空");
			return;
		} else {
			int nWriteCha = 0;
			int nReadCha = 0;
			for (BluetoothGattService gattService : gattServices) {
				// Only the wristband and scale service UUIDs are searched, compared as upper-cased
				// strings.
				if (gattService.getUuid().toString().toUpperCase().equals(UUIDUtils.PedoServiceUUIDForWrist().toString().toUpperCase())
						|| gattService.getUuid().toString().toUpperCase().equals(UUIDUtils.PedoServiceUUIDForScale().toString().toUpperCase())) {
					// 从当前Service获得特征字
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						// Only characteristics whose properties are exactly NOTIFY become
						// notification channels; any other combination, even NOTIFY with other
						// bits, is taken as a write channel.
						if (gattCharacteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
							nReadCha++;// 读通道
							bleWrapper.setNotificationForCharacteristic(gattCharacteristic, true);
						} else if (!writeCharas.contains(gattCharacteristic)) {
							nWriteCha++;
							writeCharas.add(gattCharacteristic);
						}
						
					}
				}
			}
			logd("获取服务读写特征完毕，总共有" + nReadCha + "个读特征，" + nWriteCha + "个写特征");
		}
	}

	public synchronized boolean isNeedAutoReconnect() {
		return needAutoReconnect;
	}

	public synchronized void setNeedAutoReconnect(boolean needAutoReconnect) {
		this.needAutoReconnect = needAutoReconnect;
	}

	// 回调方法肯定需要放在UI线程中执行
	private void doCallback_devConnectOk() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Iterating over a copy lets a listener register or unregister during its callback
				// without breaking the loop.
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.deviceConnectOk(BleDeviceProxy.this);
				}
			}
		});

	}

	// 回调方法肯定需要放在UI线程中执行
	private void doCallback_devDisConnected() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.deviceDisconnected(BleDeviceProxy.this);
				}
			}
		});

	}

	private void doCallback_devConnnectIng() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.deviceConnecting(BleDeviceProxy.this);
				}
			}
		});

	}

	private void doCallback_didRecvData(final byte[] data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.didRecvDataFromDevice(BleDeviceProxy.this, data);
				}
			}
		});

	}

	private void doCallback_writeDataFinish(final boolean success) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.writeDataToDeviceFinish(BleDeviceProxy.this, success);
				}
			}
		});

	}

	private void doCallback_writeDataTimeout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.writeDataToDeviceTimeout(BleDeviceProxy.this);
				}
			}
		});
	}

	private void doCallback_deviceFound(final BluetoothDevice device) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BleDeviceListener listener : new ArrayList<BleDeviceListener>(bleDeviceListeners)) {
					listener.bleDeviceFound(BleDeviceProxy.this, device);
				}
			}
		});
	}

	public int getConnectingTimes() {
		return connectingTimes;
	}

	public void setConnectingTimes(int connectingTimes) {
		this.connectingTimes = connectingTimes;
	}

	/**
	 * 判断设备是否绑定
	 */
	private synchronized boolean isBoundOk() {
		// A device counts as bound when a non-empty address is saved for this kind.
		String blueAddress = SharedPreferenceUtils.getInstance().getBlueToothAddress(dev_kind);

		return (blueAddress != null && blueAddress.length() > 0);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int curState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				switch (curState) {
				case BluetoothAdapter.STATE_ON:
					// Bluetooth coming back on resets the attempt count, so the check loop retries
					// at the 2 s rate.
					InitContinusConnectTime();
					break;
				case BluetoothAdapter.STATE_OFF:
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					// 蓝牙正在关闭，断开连接并在之后重新扫描
					needScan = true;
					bleWrapper.diconnect();
					bleWrapper.close();
					setConnState(DEV_CONSTATE_DISCONNECT);
					handler.sendEmptyMessage(BLUEDISCON);
					logd("BleDeviceProxy---蓝牙成功关闭---");
					setUpatingOTA(false);
					App.battery_Info_Struct = null;
					context.sendBroadcast(new Intent("ACTION_INTENT_GET_BATTERY_INFO"));
					// Counters restart so that, after Bluetooth returns, the pending rescan is not
					// cut short by the limit of 5.
					setConnectingTimes(0);
					scanningTimes = 0;
					break;
				}
			}
			if (action.equals("ACTION_APP_DID_ENTER_FORGROUND")) {
				// Returning to the foreground resets the attempt count for fast retries.
				InitContinusConnectTime();
			}
		}
	};

	public int getDev_kind() {
		return dev_kind;
	}

	public void setDev_kind(int dev_kind) {
		this.dev_kind = dev_kind;
	}

	/**
	 * Holds -1 until the first successful connection.
	 */
	public long getLastConnectOkTimeStamp() {
		return lastConnectOkTimeStamp;
	}

	public void setLastConnectOkTimeStamp(long lastConnectOkTimeStamp) {
		this.lastConnectOkTimeStamp = lastConnectOkTimeStamp;
	}

}
