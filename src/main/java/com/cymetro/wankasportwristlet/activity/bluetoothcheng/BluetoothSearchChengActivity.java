/*
 * Lists scale devices reported by the shared BleManager device proxy, connects to the one the user
 * taps, and closes once binding succeeds. onCreate fetches or creates the proxy and registers
 * bleDeviceListener, whose bleDeviceFound fills the LeDeviceListAdapter. onResume registers
 * mReceiver and starts a 30-second scan, and onPause unregisters the receiver. Scans also restart
 * on pull-to-refresh and when Bluetooth turns on while the screen is shown. After a tap the
 * progress dialog stays up until the device-info broadcast arrives, which either sends a check
 * code or opens the verification screen; the bind-success broadcast saves the address and
 * finishes.
 */
package com.cymetro.wankasportwristlet.activity.bluetoothcheng;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy.BleDeviceListener;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceScanner;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceScanner.BleDeviceScannerCallback;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.Send_cheng_checkcode;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.view.MyProgressDialog;
import com.cymetro.wankasportwristlet.view.RefreshableListView;
import com.cymetro.wankasportwristlet.view.RefreshableListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Set;

/**
 * Scans for nearby BLE scale devices and connects to the one the user picks.
 */
@SuppressLint("NewApi")
public class BluetoothSearchChengActivity extends BaseTitleActivity {
	public static final int CONNECT_FOR_NOMAL = 0;

	public static final int CONNECT_FOR_OTA = 1;

	public static final String CONNECT_TYPE = "CONNECT_TYPE";

	/**
	 * Request code for the system enable-Bluetooth prompt; onActivityResult does not check it.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private static final String TAG = "BluetoothSearchChengActivity";

	private BleDeviceProxy deviceProxy = null;

	private LeDeviceListAdapter mLeDeviceListAdapter;

	/**
	 * True between onResume and onPause; lets the STATE_ON broadcast start a scan only while the
	 * screen is shown.
	 */
	private boolean visible = false;

	Handler handler = new Handler();

	private void logd(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_search_cheng);
		setTitle(getString(R.string.banding_xiaojiaoya));
		findMyView();
		// Created on the main thread, so every runnable posted to it updates the list and refresh
		// view on the UI thread.
		mHandler = new Handler();
		deviceProxy = BleManager.getInstance().Cheng_getDeviceProxy();
		// When BleManager has no proxy yet, it is initialised with this activity and the proxy is
		// fetched again; later code assumes deviceProxy is non-null.
		if (deviceProxy == null) {
			BleManager.getInstance().Cheng_init(this, null);
			deviceProxy = BleManager.getInstance().Cheng_getDeviceProxy();
		}
		deviceProxy.registerDeviceListener(bleDeviceListener);
		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			logd("系统不支持蓝牙4.0");
			Toast.makeText(this, R.string.BluetoothSearchActivity_bleIsNotSupported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			myprogressdialog = new MyProgressDialog(this);
			mLeDeviceListAdapter = new LeDeviceListAdapter();
			// If Bluetooth is off the user is prompted; scanning then starts from onResume or from
			// the STATE_ON broadcast once Bluetooth is on.
			if (!deviceProxy.isBleEnabled()) {

				requestOpenBle();
			}
			lv_bluetooth_device_list.setAdapter(mLeDeviceListAdapter);
			lv_bluetooth_device_list
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Bluetooth may have been switched off since the list was filled, so
							// the tap is refused with a toast instead of connecting.
							if (deviceProxy.isBleEnabled()) {
								BluetoothDevice device = mLeDeviceListAdapter
										.getDevice(arg2);
								connectDev(device);
							} else {
								Toast.makeText(BluetoothSearchChengActivity.this, getString(R.string.wanka_266),
										Toast.LENGTH_SHORT).show();
							}

						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("ACTION_GATT_CHENG_DEV_INFO");
		intentFilter.addAction("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
		intentFilter.addAction("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS");
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// activity is in the foreground.
		registerReceiver(mReceiver, intentFilter);
		deviceProxy.registerDeviceListener(bleDeviceListener);
		visible = true;
		// No new scan starts while a connection is in progress, so coming back to the screen
		// during a connect does not disturb it. The list is emptied first so that only devices
		// seen in this scan appear.
		if (!deviceProxy.isConnectIng() && deviceProxy.isBleEnabled()) {
			Log.d("liu", deviceProxy.getConnState() + "=lianjiezhuangt");
			mLeDeviceListAdapter.clear();
			mLeDeviceListAdapter.notifyDataSetChanged();
			scan(true);

		}

	}

	private void requestOpenBle() {
		// 如果原本没有打开，请求打开蓝牙
		if (!deviceProxy.isBleEnabled()) {
			logd("当前蓝牙未打开，请求打开蓝牙");
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	public void connectDev(BluetoothDevice dev) {
		if (dev != null) {

			// Scanning stops before connecting, and scan(false) also drops the pending 30-second
			// stop.
			scan(false);
            deviceProxy.InitContinusConnectTime();
			deviceProxy.connect(dev.getAddress());

			// The dialog is dismissed by the device-info broadcast or in onDestroy.
			myprogressdialog.show();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
		if (myprogressdialog != null && myprogressdialog.isShowing()) {
			myprogressdialog.dismiss();
		}
		scan(false);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ming", "requestCode = " + requestCode + " resultCode = " + resultCode);
		// Any activity this screen launched returns here, whether the enable-Bluetooth prompt or
		// the verification screen, and a result code of 1002 from either one closes this screen
		// too.
		if (resultCode == 1002) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Log.d("liu","onBackPressed");
		// Back releases the listener, stops scanning and resets the proxy before super finishes
		// the activity.
		deviceProxy.unRegisterDeviceListener(bleDeviceListener);
		scan(false);
		deviceProxy.reset();
		super.onBackPressed();
	}

	RefreshableListView lv_bluetooth_device_list;

	MyProgressDialog myprogressdialog;

	private void findMyView() {
		lv_bluetooth_device_list = (RefreshableListView) findViewById(R.id.lv_bluetooth_device_list);
		lv_bluetooth_device_list
				.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh(RefreshableListView listView) {
						logd("开始刷新");
						if (!deviceProxy.isBleEnabled()) {
							Log.d("liu","deviceProxy.isBleEnabled()==false");
							// With Bluetooth off, the refresh indicator closes at once and the
							// user is asked to enable it; no scan starts.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									lv_bluetooth_device_list
											.completeRefreshing();

								}
							});
							requestOpenBle();
						} else {
							// Resets the proxy and empties the list; the indicator closes after
							// 1000 ms while the scan itself runs for up to 30 s.
							deviceProxy.reset();
							mLeDeviceListAdapter.clear();
							mLeDeviceListAdapter.notifyDataSetChanged();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									lv_bluetooth_device_list
											.completeRefreshing();

								}
							}, 1000);
							scan(true);
						}

					}
				});

	}

	 private synchronized void scan(boolean scan) {
	 if (scan) {
		 deviceProxy.startScan();
		 // Dropping the pending stop before posting a new one gives each start a full 30000 ms
		 // from the latest call, e.g. a refresh 20 s into a scan moves the stop to 50 s after the
		 // first start.
		 mHandler.removeCallbacks(stopScanRunnable);
		// Stops scanning after a pre-defined scan period.
		mHandler.postDelayed(stopScanRunnable, 30000);
	 } else {
		mHandler.removeCallbacks(stopScanRunnable);
		deviceProxy.stopScan();
	 }
	
	 }

	private Runnable stopScanRunnable = new Runnable() {

		@Override
		public void run() {
			deviceProxy.stopScan();
		}
	};

	private BleDeviceScannerCallback bleDeviceScannerCallback = new BleDeviceScannerCallback() {

		@Override
		public void bleDeviceScannerDidScaneDevice(BleDeviceScanner scanner,
				final BluetoothDevice device, double rssi) {
			if (mLeDeviceListAdapter.canAddDevice(device)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLeDeviceListAdapter.addDevice(device);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	};

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Every adapter method is synchronized on the adapter, so additions and the list view's
		 * reads do not interleave.
		 */
		private ArrayList<BluetoothDevice> mLeDevices;

		private LayoutInflater mInflator;
		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = BluetoothSearchChengActivity.this.getLayoutInflater();
		}
		/**
		 * Duplicates are skipped using BluetoothDevice equality; returns whether the device was
		 * added.
		 */
		public synchronized boolean addDevice(BluetoothDevice device) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
				return true;
			}
			return false;
		}

		public synchronized boolean canAddDevice(BluetoothDevice device) {
			return !mLeDevices.contains(device);
		}

		/**
		 * Adds every device in the set without the duplicate check that the single-device overload
		 * makes.
		 */
		public synchronized void addDevice(Set<BluetoothDevice> deviceSet) {
			mLeDevices.addAll(deviceSet);
		}

		public synchronized BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}
		public synchronized void clear() {
			mLeDevices.clear();
		}

		@Override
		public synchronized int getCount() {
			return mLeDevices.size();
		}

		@Override
		public synchronized Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public synchronized long getItemId(int i) {
			// The position doubles as the id, so ids change when the list is cleared and refilled.
			return i;
		}

		@Override
		public synchronized View getView(int i, View view, ViewGroup viewGroup) {
			// Rows are recycled: a new row is inflated, and its text views cached in a ViewHolder
			// tag, only when no old view is passed in.
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.device_address);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			BluetoothDevice device = mLeDevices.get(i);
			final String deviceName = device.getName();
			// A null or empty name shows as Unknown device; the address is shown in every case.
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText("Unknown device");
			viewHolder.deviceAddress.setText(device.getAddress());

			return view;
		}
	}

	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
	}

	// Handles Bluetooth state changes, scale device info and binding results.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing state extra is treated as STATE_OFF.
				final int curState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				logd("蓝牙状态变化，state == " + curState);
				if (curState == BluetoothAdapter.STATE_TURNING_ON) {
					logd("蓝牙正在打开");
				} else if (curState == BluetoothAdapter.STATE_TURNING_OFF) {
					logd("蓝牙正在关闭");
					// Stops the scan while the adapter is going down, which also cancels the timed
					// stop.
					scan(false);
				} else if (curState == BluetoothAdapter.STATE_OFF) {
					logd("蓝牙成功关闭");
				} else if (curState == BluetoothAdapter.STATE_ON) {
					// Posted to the main-thread handler because it touches the adapter; the list
					// is cleared and a scan started only while the screen is visible.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							logd("蓝牙成功打开");
							if (visible) {
								mLeDeviceListAdapter.clear();
								mLeDeviceListAdapter.notifyDataSetChanged();
								scan(true);
							}
						}

					});
				}
			} else if (action.equals("ACTION_GATT_CHENG_DEV_INFO")) {
				// Unregistering stops bleDeviceFound from adding devices once the connected scale
				// has reported its info.
				deviceProxy.unRegisterDeviceListener(bleDeviceListener);
				if (myprogressdialog != null && myprogressdialog.isShowing()) {
					myprogressdialog.dismiss();
				}

				String user_id = intent.getStringExtra("user_id");
				// The extra is compared as a string with the current family id, and
				// FamilyManager.getFamily() must be non-null here. A match sends the check code
				// directly; anything else, including a missing extra, opens
				// VerificationCodeChengActivity for a result.
				if(user_id!=null
						&&user_id.equals(FamilyManager.getFamily().getFamilyId().toString())){
					int isvis=0;
					int type=2;
					// No current member, or a visitor, gives type 0 and isvis 1; otherwise type 2
					// and isvis 0. The family id is passed as a string, with "0" as the last
					// argument.
					if(MemberManager.getCurMember()==null||MemberManager.getCurMember()
							.isVisitor()){
						isvis=1;
						type=0;
					}
					BleManager.getInstance().getSendHelper().send_Cheng_Code(new Send_cheng_checkcode(type,isvis,
							FamilyManager.getFamily().getFamilyId()+"","0"));
				}else{
					Intent sIntent = new Intent(BluetoothSearchChengActivity.this,
							VerificationCodeChengActivity.class);
					BluetoothSearchChengActivity.this.startActivityForResult(
							sIntent, 0);
				}

			} else if (action
					.equals("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS")) {
				// The same index 3 picks both the proxy instance and the slot for the saved
				// address. The address is saved only when that proxy holds a device, but the
				// activity finishes either way.
				BluetoothDevice device1= BleDeviceProxy.getInstance(3).getDevice();
				if(device1!=null){
					SharedPreferenceUtils.getInstance().setBlueToothAddress(3,device1.getAddress());
				}
				finish();
			}

		}

	};
	private BleDeviceListener bleDeviceListener = new BleDeviceListener() {

		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy,
				boolean writeSuccess) {

		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy,
				byte[] notifyData) {
		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy,
				BluetoothDevice device) {
			// The only listener callback with a body; addDevice skips devices already listed, so a
			// device reported twice appears once.
			mLeDeviceListAdapter.addDevice(device);
			mLeDeviceListAdapter.notifyDataSetChanged();
		}

	};
}
