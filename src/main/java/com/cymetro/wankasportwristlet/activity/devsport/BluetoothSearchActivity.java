/*
 * Lists nearby BLE wristbands and connects to the one the user taps. On create it takes the shared
 * device proxy from BleManager, registers a listener for found and connected devices and, when the
 * system supports BLE, a receiver for adapter state changes. Scans run through scan(), which arms
 * a 30-second stop on mHandler; found devices go into LeDeviceListAdapter without duplicates, and
 * a tap stops scanning and starts the connection. On a successful connection the activity either
 * finishes with result 4098 after 8 s (OTA mode) or opens the verification screen, whose result
 * 1002 closes this activity too.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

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
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceScanner;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.view.MyProgressDialog;
import com.cymetro.wankasportwristlet.view.RefreshableListView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Scans for BLE wristbands, lists them and connects to the one the user picks.
 */

@SuppressLint("NewApi")
public class BluetoothSearchActivity extends BaseTitleActivity {
	/**
	 * Values for the CONNECT_TYPE intent extra; only CONNECT_FOR_OTA changes what happens after a
	 * successful connection.
	 */
	public static final	int CONNECT_FOR_NOMAL = 0;
	public static final int CONNECT_FOR_OTA = 1;
	public static final String CONNECT_TYPE = "CONNECT_TYPE";
	
	private static final String TAG = "BluetoothSearchActivity";
	/**
	 * Request code for the system enable-Bluetooth prompt; onActivityResult checks only the result
	 * code, so this prompt's result triggers nothing here.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
		
	RefreshableListView lv_bluetooth_device_list;
	private LeDeviceListAdapter mLeDeviceListAdapter;

	MyProgressDialog myprogressdialog;	
	
	private BleDeviceProxy deviceProxy = null;
	
	/**
	 * True between onResume and onPause; the STATE_ON broadcast restarts a scan only while this is
	 * true, otherwise onResume starts it later.
	 */
	private boolean visible = false;
	
	private int connectType = CONNECT_FOR_NOMAL;

	/**
	 * The receiver is registered only on the BLE-supported path, so onDestroy needs this flag to
	 * know whether unregistering is valid.
	 */
	private boolean receiverRegistered = false;
	
	private void logd(String log) {
		Log.d(TAG, log);
	}
	
	/**
	 * Separate from mHandler and used only for the delayed OTA finish, so scan() clearing
	 * stopScanRunnable never touches it.
	 */
	Handler handler = new Handler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bluetooth_search);
		
		setTitle(getString(R.string.wanka_265));
		findMyView();
		
		// Missing extra means a normal connection.
		connectType = getIntent().getIntExtra(CONNECT_TYPE, CONNECT_FOR_NOMAL);  //获取连接类型
		
		mHandler = new Handler();
				
		// Registered before the BLE feature check, so onDestroy can unregister it on every path.
		deviceProxy = BleManager.getInstance().Wrist_getDeviceProxy();  //注册监听器
		deviceProxy.registerDeviceListener(bleDeviceListener);
		
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {  //判断系统是否支持4.0，不支持就finish
			logd("系统不支持蓝牙4.0");
			Toast.makeText(this, R.string.BluetoothSearchActivity_bleIsNotSupported,
					Toast.LENGTH_SHORT).show();
			// Finishing here skips all the setup below, including the adapter and receiver.
			finish();
		} else {
			
			myprogressdialog = new MyProgressDialog(this);
			
			mLeDeviceListAdapter = new LeDeviceListAdapter();  //实例化适配器
						
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 如果蓝牙打开没打开，广播要接受蓝牙打开动作或者已经打开，告诉自己
			registerReceiver(mReceiver, intentFilter);
			receiverRegistered = true;
			
			// If Bluetooth is off, scanning is not started here; it starts once the STATE_ON
			// broadcast arrives while the activity is visible.
			if (!deviceProxy.isBleEnabled()) {
				requestOpenBle();
			}
			lv_bluetooth_device_list.setAdapter(mLeDeviceListAdapter);
			lv_bluetooth_device_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int arg2, long arg3) {
							
							// A tap while Bluetooth is off only shows a toast, since connecting
							// would need the adapter on.
							if (deviceProxy.isBleEnabled()) {
								final BluetoothDevice device = mLeDeviceListAdapter
										.getDevice(arg2);
								connectDev(device);
							} else {								
								Toast.makeText(BluetoothSearchActivity.this,getString(R.string.wanka_266),Toast.LENGTH_SHORT).show();
							}
						}
					});
			if (deviceProxy.isBleEnabled()) {
				logd("蓝牙打开，直接开始搜索" );
				// No scan is started while the proxy is already connecting.
				if (!deviceProxy.isConnectIng() && deviceProxy.isBleEnabled()) {
					scan(true);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Re-registered on each resume because deviceConnectOk and onBackPressed unregister it,
		// e.g. when returning from the verification screen.
		deviceProxy.registerDeviceListener(bleDeviceListener);
		visible = true;
		if (!deviceProxy.isConnectIng() && deviceProxy.isBleEnabled()) {
			// Results from any earlier scan are dropped so the list shows only devices seen in
			// this fresh 30-second scan.
			mLeDeviceListAdapter.clear();
			mLeDeviceListAdapter.notifyDataSetChanged();
			scan(true);
		}
	}

	/**
	 * 请求打开蓝牙 *
	 */
	private void requestOpenBle() {
		if (!deviceProxy.isBleEnabled()) {
			logd("当前蓝牙未打开，请求打开蓝牙");
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	/**
	 * 连接蓝牙设备
	 * 
	 * @param device
	 */
	public void connectDev(BluetoothDevice device) {
		if (device != null) {
			// Stops scanning and cancels the pending timeout before connecting.
			scan(false); // 停止搜索
			deviceProxy.InitContinusConnectTime();
			deviceProxy.connect(device.getAddress());
			// Stays shown until deviceConnectOk dismisses it in normal mode, or until onDestroy.
			myprogressdialog.show();
		}
	}

	/**
	 * Caches the two text views of a row in the row's tag so reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(mReceiver);
			receiverRegistered = false;
		}
		deviceProxy.unRegisterDeviceListener(bleDeviceListener);
		if (myprogressdialog != null && myprogressdialog.isShowing()) {
			myprogressdialog.dismiss();
		}
		// Stops any running scan and removes the pending stop so it cannot fire after the activity
		// is gone.
		scan(false);
	}

	/**
	 * Holds the found devices in arrival order; every method is synchronized on the adapter, so
	 * list reads and writes never interleave.
	 */
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = BluetoothSearchActivity.this.getLayoutInflater();
		}

		/**
		 * Returns true when the device was new, false when an equal device is already listed, so
		 * repeated advertisements never add a second row.
		 */
		public synchronized boolean addDevice(BluetoothDevice device) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
				return true;
			} else {
				return false;
			}
		}
		
		public  synchronized boolean  canAddDevice(BluetoothDevice device) {
			return !mLeDevices.contains(device);
		}

		public synchronized void addDevice(Set<BluetoothDevice> devs) {
			mLeDevices.addAll(devs);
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
			// The id is just the list position.
			return i;
		}

		@Override
		public synchronized View getView(int i, View view, ViewGroup viewGroup) {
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
			// A null or empty name shows the fallback text, and the address is always shown.
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText("Unknown device");
			viewHolder.deviceAddress.setText(device.getAddress());

			return view;
		}
	}

	// 蓝牙状态监听
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 广播——》打开蓝牙被作用
				// Defaults to STATE_OFF when the extra is absent, which only logs.
				int curState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF); // 获取当前蓝牙的状态
				logd("蓝牙状态变化，state == " + curState);
				if (curState == BluetoothAdapter.STATE_TURNING_ON) {
					logd("蓝牙正在打开");
				} else if (curState == BluetoothAdapter.STATE_TURNING_OFF) {
					logd("蓝牙正在关闭");
					// The scan is stopped as soon as Bluetooth starts turning off.
					scan(false);
				} else if (curState == BluetoothAdapter.STATE_OFF) {
					logd("蓝牙成功关闭");
				} else if (curState == BluetoothAdapter.STATE_ON) { // 状态为打开完成以后
										
					// Posted to mHandler so the list and scan are touched on the handler's thread;
					// a hidden activity skips the scan and leaves it to onResume.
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
			}
		}
	};
	
	private BleDeviceProxy.BleDeviceListener bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {
		
		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {
			// nothing to do
			
		}
		
		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy, boolean success) {
			// nothing to do
		}
		
		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy, BluetoothDevice device) {
			
			// In this build variant only devices whose name contains the filter string, ignoring
			// case, are listed; unnamed devices are dropped.
			if (App.isTcl()) {
				final String filter = "Alcatel";
				String name = device.getName();
				if (name ==null || !name.toUpperCase().contains(filter.toUpperCase())) {
					return;
				}
			}
			
			mLeDeviceListAdapter.addDevice(device); // add
			mLeDeviceListAdapter.notifyDataSetChanged(); // 刷新
		}
		
		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
			// nothing to do
		}
		
		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {    //当连接后取消监听器就不在接受搜索返回的设备了
			// Unregistered first so late scan results stop filling the list once a device is
			// connected.
			deviceProxy.unRegisterDeviceListener(bleDeviceListener);
			if (connectType == CONNECT_FOR_OTA) {
				// OTA mode waits 8000 ms, marks proxy instance 1 as updating, returns result code
				// 4098 and finishes; the progress dialog stays up until onDestroy dismisses it.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						BleDeviceProxy.getInstance(1).setUpatingOTA(true);
						setResult(4098);
						finish();						
					}
				}, 8000); // 8s 后
			} else {
				if (myprogressdialog.isShowing()) {
					myprogressdialog.dismiss();
				}
				
				// In normal mode the verification screen follows; if it returns result code 1002,
				// onActivityResult finishes this activity as well.
				Intent intent = new Intent(BluetoothSearchActivity.this, VerificationCodeActivity.class);
				startActivityForResult(intent, 0);
			}
		}
		
		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
			// nothing to do
			
		}
		
		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy, byte[] data) {
			// nothing to do
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ming", "requestCode = " + requestCode + " resultCode = " + resultCode);
		if (resultCode == 1002) {
			finish();
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Detaches the listener, stops scanning with its timeout, and resets the proxy before the
		// default back handling finishes the activity.
		deviceProxy.unRegisterDeviceListener(bleDeviceListener);
		scan(false);
		deviceProxy.reset();
		super.onBackPressed();
	}

	
	private void findMyView() {
		lv_bluetooth_device_list = (RefreshableListView) findViewById(R.id.lv_bluetooth_device_list);
		lv_bluetooth_device_list.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshableListView listView) {
				logd("开始刷新");
				// With Bluetooth off the pull-to-refresh indicator is closed at once and the user
				// is asked to enable Bluetooth.
				if (!deviceProxy.isBleEnabled()) {
					mHandler.post(new Runnable() {						
						@Override
						public void run() {
							lv_bluetooth_device_list.completeRefreshing();
						}
					});					
					requestOpenBle();
				} else {
					// Resets the proxy and empties the list, keeps the refresh indicator for 1 s,
					// then starts a new 30-second scan.
					deviceProxy.reset();
					mLeDeviceListAdapter.clear();
					mLeDeviceListAdapter.notifyDataSetChanged();
					mHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							lv_bluetooth_device_list.completeRefreshing();
						}
					}, 1000);
								
					scan(true);
				}
			}
		});
	}

	
	private BleDeviceScanner.BleDeviceScannerCallback bleDeviceScannerCallback = new BleDeviceScanner.BleDeviceScannerCallback() {
		
		@Override
		public void bleDeviceScannerDidScaneDevice(BleDeviceScanner scanner,  final BluetoothDevice device, double rssi) {
			if (mLeDeviceListAdapter.canAddDevice(device)) {   //先判断一下不然不是新的设置就不需要处理
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mLeDeviceListAdapter.addDevice(device); // add
						mLeDeviceListAdapter.notifyDataSetChanged(); // 刷新
					}
				});
			}
		}
	};
	
	
	/**
	 * Starting removes any pending stop before posting a new one, so the timeout counts from the
	 * latest start: a start at 0 s and another at 20 s stop scanning at 50 s.
	 */
	private synchronized void scan(boolean scanBle) {
		if (scanBle) {                                        // 开始扫描蓝牙
			deviceProxy.startScan();
			mHandler.removeCallbacks(stopScanRunnable);
			mHandler.postDelayed(stopScanRunnable, 30000);
		} else {
			 mHandler.removeCallbacks(stopScanRunnable);
			// 停止扫描蓝牙
			deviceProxy.stopScan();
		}
	}
	

	/**
	 * Only stops the proxy's scan; the devices already listed stay.
	 */
	private Runnable stopScanRunnable = new Runnable() { // 超过扫描指定时间
		@Override
		public void run() {
			deviceProxy.stopScan();
		}
	};
}
