/*
 * Drives the body-fat scale screen: it shows the current member's weight and today's records,
 * tracks the connection state of the bound scale, and turns incoming readings into chart
 * refreshes, member-choice dialogs or health advice. A reading arrives as a broadcast and goes to
 * setWindowView or to the member chooser. It is stored through BodyFatManager, and a debounced
 * postRefreshAllChartForCurMember then redraws everything from today's stored records. The field
 * ble_status is written by changePtrLayoutState, onResume and the receiver, and it is read by the
 * state-label click handler, onRefresh and onTuchRefresh. init must run before register and
 * onResume, because it assigns mPtrLayout, mHandler and deviceProxy.
 */
package com.cymetro.wankasportwristlet.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordAnalysisActivity;
import com.cymetro.wankasportwristlet.activity.bluetoothcheng.BluetoothSearchChengActivity;
import com.cymetro.wankasportwristlet.activity.bluetoothcheng.VerificationCodeChengActivity;
import com.cymetro.wankasportwristlet.activity.scale.claim.ClaimDataActivity;
import com.cymetro.wankasportwristlet.activity.scale.claim.MemberChooseDialogFragment;
import com.cymetro.wankasportwristlet.activity.scale.family.MemberListActivity;
import com.cymetro.wankasportwristlet.activity.scale.family.ModifyMemberInfoActivity;
import com.cymetro.wankasportwristlet.activity.scale.family.NotShoesDialogFragment;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.upload.UploadService;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.LogUtils;
import com.cymetro.wankasportwristlet.util.PauseHandler;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.util.WeightUnit;
import com.cymetro.wankasportwristlet.view.BrokenLineChartView;
import com.cymetro.wankasportwristlet.view.CircleImageView;
import com.cymetro.wankasportwristlet.view.RoundView;
import com.cymetro.wankasportwristlet.view.ScaleView;
import com.cymetro.wankasportwristlet.view.SwipeRefreshLayout;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicScaleActivity extends BaseTitleActivity implements
		View.OnClickListener, MemberChooseDialogFragment.onMemberSelect,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnTuchRefreshListener {
	/**
	 * The what code for a queued member-choice dialog; the PauseHandler buffers it while the
	 * screen is paused and shows it after resume.
	 */
	public static final int SHOW_DIALOG_MEMBER_LIST = 10086100;
	private final static int DIALOG_LOGIN = 1000;
	private final static int DIALOG_ADVICE_ON_HEALTH = 1001;

	private TextView mTitle;
	CircleImageView civ_user; // 头像
	private TextView mTvWeight;
	TextView tv_undistribute;

	TextView tv_username; // 用户名
	RoundView mRoundView;
	BrokenLineChartView mBrokenLineChartView;
	ScaleView mScaleView;
	Button btn_weight_hint;
	TextView tv_ble_status;
	TextView tv_state;
	TextView tv_connect_ok;
	ImageView iv_ble_connect_icon;
	Animation animBLE;
	SwipeRefreshLayout mPtrLayout;
	private View mBleStateLayout;
	private ScalesMainLayout mScalesMainLayout;
	ShareDialog shareDialog;
	String shareImgPath;
	private SimpleProgressDialog shareMyDialog;
	private long lastSendEnableGsDataTransTime;

	
	/**
	 * 传递数值的key
	 */
	public static final String INTENT_LOGIN = "intent_send_data";
	/**
	 * Used as the request code and as the extra value when the login screen is started; a result
	 * code equal to this value makes onActivityResult finish this screen.
	 */
	public static final int INTENT_LOGIN_FLAG = 0x03;
	/**
	 * Request code for the claim-data screen; an OK result with it uploads data and redraws the
	 * charts.
	 */
	public static final int INTENT_LOGIN_FLAG_RESURT = 1002;
	/**
	 * 传递给的acitivity判断使用那个接口有用
	 */
	public static final String INTENT_USER_FLAG = "intent_user_flag";

	/**
	 * Created in init and used only to delay and merge chart refreshes posted by
	 * postRefreshAllChartForCurMember.
	 */
	private Handler mHandler;

	


	@Override
	protected void onPause() {
		// Stopping the spinner here keeps it from showing on return; pausing mPauseHandler makes
		// member-choice messages wait in its buffer until onResume.
		super.onPause();
		mPtrLayout.setRefreshing(false);
		mPauseHandler.onPause();
	}

	@Override
	public void setTitle(String title) {
		// Writes to mTitle, which init assigns just before its own setTitle call; calling this
		// before init would dereference a null field.
		mTitle.setText(title);
	}

	/**
	 * Messages for which storeMessage returns true are kept while paused and handed to
	 * processMessage after resume.
	 */
	private PauseHandler mPauseHandler = new PauseHandler() {
		@Override
		protected boolean storeMessage(android.os.Message message) {
			boolean result = true;
			switch (message.what) {
			// Removes every buffered message with the same what, so that only the message being
			// stored survives. Example: three readings that need a member choice while paused give
			// one dialog, for the last reading.
			case SHOW_DIALOG_MEMBER_LIST:
				// 只保留最新的一条成员选择消息
				for (int i = 0; i < messageQueueBuffer.size(); i++) {
					if (messageQueueBuffer.get(i).what == message.what) {
						messageQueueBuffer.remove(i);
						i--;
					}
				}
				break;

			default:
				break;
			}
			return result;
		};

		@Override
		protected void processMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MEMBER_LIST:
				MemberChooseDialogFragment.show(
						ElectronicScaleActivity.this.getFragmentManager(),
						(BodyFat) msg.obj);
				// Clearing the app-wide pending reading once its dialog is shown stops onCreate
				// from queueing it again on the next launch.
				App.getInstance().setLastNoMathBodyFat(null);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_scale);
		needShowLoading = false;
		shareMyDialog = new SimpleProgressDialog(this, false,
				getString(R.string.wanka_138), null);
		init();

		// If the user is not logged in, the login screen opens; when it returns with result code
		// INTENT_LOGIN_FLAG, this screen finishes.
		if (!App.isLogin()) {
			Intent it = new Intent(this, LoginAcitivty.class);
			it.putExtra(ElectronicScaleActivity.INTENT_LOGIN,
					ElectronicScaleActivity.INTENT_LOGIN_FLAG);
			startActivityForResult(it, ElectronicScaleActivity.INTENT_LOGIN_FLAG);
		}

		// A reading left without a member is queued through the PauseHandler, so its dialog
		// appears only after onResume has resumed the handler.
		if (App.getInstance().getLastNoMathBodyFat() != null) {
			mPauseHandler.obtainMessage(SHOW_DIALOG_MEMBER_LIST,
					App.getInstance().getLastNoMathBodyFat()).sendToTarget();
		}

		refreshCurMember();
		register();
	}

	/**
	 * The priority of 1000 matters only for ordered broadcasts: there, this receiver runs before
	 * lower-priority ones, and the abortBroadcast call in onReceive keeps those from getting the
	 * reading.
	 */
	private void register() {
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO");
		intentToReceiveFilter.addAction("ACTION_FAMILY_CHANGE");
		intentToReceiveFilter.addAction("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
		intentToReceiveFilter.addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
		intentToReceiveFilter.addAction(Constants.ACTION_FINISH_ELECTRONIC_SCALE_ACTIVITY);
		intentToReceiveFilter
				.addAction("ACTION_GATT_BODYFATINFO_NOTIFY_UI");
		intentToReceiveFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentToReceiveFilter.addAction("ACTION_CHENG_DIF_HOME_RECON_PAIR");
		intentToReceiveFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentToReceiveFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentToReceiveFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentToReceiveFilter.setPriority(1000);
		registerReceiver(mReceiver, intentToReceiveFilter);
	}

	@Override
	protected void onDestroy() {
		// Undoes register and the listener registration done in init and onResume; the receiver
		// must be unregistered exactly once for each registerReceiver call.
		super.onDestroy();
		unregisterReceiver(mReceiver);
		deviceProxy.unRegisterDeviceListener(bleDeviceListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_LOGIN_FLAG_RESURT:
				// Reached only from the claim-data screen; newly claimed records may belong to the
				// current member, so the charts are redrawn.
				UploadService.uploadData(10);
				postRefreshAllChartForCurMember();
				break;
			default:
				break;
			}
		}

		// Checked separately from the RESULT_OK branch and for any request code.
		if (resultCode == INTENT_LOGIN_FLAG) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Opens the verification screen whenever an address is stored under key 3 and the
		// preferences flag asks for a code, so it can reopen on every resume until the flag is
		// cleared.
		if (!SharedPreferenceUtils.getInstance().getBlueToothAddress(3).equals("") && SharedPreferenceUtils.getInstance().getHaveChengCode()){
			Intent sIntent = new Intent(this, VerificationCodeChengActivity.class); 
			startActivity(sIntent);
		}
		
		refreshUnclaimedNum(BodyFatManager.queryUnclaimedNum());
		// The listener is registered again here, so it listens again on every resume.
		deviceProxy.registerDeviceListener(bleDeviceListener);

		// 刷新设备连接状态
		if (deviceProxy.isConnectOk()){
			// Already connected: the connected icon is shown and ble_status goes straight to 5,
			// with no connect-ok animation.
			stopAnimBLE();
			tv_ble_status.setVisibility(View.VISIBLE);
			setConnectIcon(true);
			ble_status = 5;
		}else{
			mPtrLayout.CotOnTuch();
			//延迟300毫秒再刷新连接状态
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					changePtrLayoutState();
				}
			}, 300);
		}
		// Runs on every resume, so old unclaimed records are purged even when the date-change
		// broadcast was missed.
		removeUnclaimDatabeforeAweek(); // 删除当前时间前7天的所有未领取数据
		mPauseHandler.onResume();
	}

	private void init() {
		//设置标题
		mTitle = (TextView) findViewById(R.id.tv_title_me);
		setTitle(getResources().getString(R.string.tizhicheng));
		setTitleBgColor(getResources().getColor(R.color.red_scale));

		//设置分享
		showRightImageButton();
		setRightImageBtnBg(R.drawable.ico_share);

		mBleStateLayout = findViewById(R.id.layout_ble_state);
		
		mScalesMainLayout = (ScalesMainLayout) findViewById(R.id.layout_content_1);
		mTvWeight = (TextView) findViewById(R.id.tv_weight_small);
		// Fades the connection-state bar as the main layout scrolls. Example: percent 0.25 gives
		// alpha 0.75; at percent 1 the alpha is 0 and the bar is removed from the layout with
		// GONE.
		mScalesMainLayout.setCallback(new ScalesMainLayout.Callback() {
			
			@Override
			public void onPercentChange(float percent) {
				float alpha = 1 - percent;
				mBleStateLayout.setAlpha(alpha);
				mBleStateLayout.setVisibility(alpha == 0f ? View.GONE : View.VISIBLE);
			}
		});
		
		tv_undistribute = (TextView) findViewById(R.id.tv_undistribute);
		civ_user = (CircleImageView) findViewById(R.id.civ_user);
		tv_username = (TextView) findViewById(R.id.tv_username);
		mRoundView = (RoundView) findViewById(R.id.mRoundView);
		mBrokenLineChartView = (BrokenLineChartView) findViewById(R.id.mLineAddView);
		tv_ble_status = (TextView) findViewById(R.id.tv_ble_status);
		tv_state = (TextView) findViewById(R.id.tv_state);
		iv_ble_connect_icon = (ImageView) findViewById(R.id.iv_ble_connect_icon);
		tv_connect_ok = (TextView) findViewById(R.id.tv_connect_ok);
		btn_weight_hint = (Button) findViewById(R.id.btn_weight_hint);
		mScaleView = (ScaleView) findViewById(R.id.mScaleView);

		findViewById(R.id.btn_switch_user).setOnClickListener(this);
		findViewById(R.id.btn_history_data).setOnClickListener(this);
		civ_user.setOnClickListener(this);

		// Starts the weight hint at 0 until a fresh reading replaces it in setWindowView.
		btn_weight_hint.setText(getString(R.string.wanka_338, 0d));

		tv_ble_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundBLE();
			}
		});

		tv_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on the last state set by changePtrLayoutState: 1 asks the system to turn
				// Bluetooth on, 2 starts binding, 3 resets and reconnects to the stored address;
				// 0, 4 and 5 do nothing.
				switch (ble_status) {
				case 1: // 手机蓝牙没打开
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 0x2711);
					break;
				case 2: // 硬件蓝牙没绑定
					boundBLE();
					break;
				case 3:
					// reset comes before InitContinusConnectTime and connect, so each manual retry
					// starts a new connection attempt; onRefresh uses the same three calls.
					BleDeviceProxy.getInstance(3).reset();
					// 重连
					BleDeviceProxy.getInstance(3).InitContinusConnectTime();
					BleDeviceProxy.getInstance(3).connect(SharedPreferenceUtils.getInstance()
							.getBlueToothAddress(3));
					break;
				default:
					break;
				}
			}
		});
		mHandler = new Handler();
		// Wires up the shared BLE manager and takes the scale proxy from it; deviceProxy must be
		// set here before onResume uses it.
		BleManager.getInstance().Wrist_init(this, bleDeviceListener);
		deviceProxy = BleManager.getInstance().Cheng_getDeviceProxy();
		deviceProxy.registerDeviceListener(bleDeviceListener);

		mPtrLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		mPtrLayout.setOnRefreshListener(this);
		mPtrLayout.setOnTuchRefreshListener(this);
	}
	
	@Override
	public void onRefresh() {
		Log.d("scale", "onRefresh");
		//先判断当前状态不能刷新：
		if (!ServiceUtil.hasBLE()){//当前设备不支持BLE
			mPtrLayout.setRefreshing(false);
		}else{
			if (!BleDeviceProxy.getInstance(3).isBleEnabled()){//蓝牙未开启
				mPtrLayout.setRefreshing(false);
			}else{
				if (!hasBindBle()){//设备未绑定
					mPtrLayout.setRefreshing(false);
				}else{//已经绑定
					// Both the proxy and ble_status must report connected; a connect-ok broadcast
					// not yet handled leaves ble_status below 5 and leads to a reconnect.
					if (BleDeviceProxy.getInstance(3).isConnectOk() && ble_status == 5){//已经连接正常
						//距上次记录超过1分钟时更新记录时间
						if (System.currentTimeMillis() - lastSendEnableGsDataTransTime >= 60 * 1000){
							lastSendEnableGsDataTransTime = System.currentTimeMillis();
						}
						shouldHideTopMsgWhenConnectOk = false; //允许在连接正常的时候不会自动隐藏提示数据
						mPtrLayout.setRefreshing(false);
					}else{//判断连接
						// A state of 4 means changePtrLayoutState last saw the proxy connecting,
						// so this branch counts that as connecting too.
						if (!BleDeviceProxy.getInstance(3).isConnectIng() && ble_status != 4){//不在连接中
							BleDeviceProxy.getInstance(3).reset();
							//重新连接
							BleDeviceProxy.getInstance(3).InitContinusConnectTime();
							BleDeviceProxy.getInstance(3).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(3));
							mPtrLayout.setRefreshing(false);
						}else{//正在连接
							// While connecting, the attempt is restarted but the spinner keeps
							// running; changePtrLayoutState or onBlueConnOK stops it later.
							BleDeviceProxy.getInstance(3).reset();
							//重新连接
							BleDeviceProxy.getInstance(3).InitContinusConnectTime();
							BleDeviceProxy.getInstance(3).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(3));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Static so that other screens can call it. The user-info address is cleared only when nothing
	 * is stored under key 1. The stored address under key 3 is always cleared and the proxy reset.
	 */
	public static void unbindBle(){
		if (TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(1))) {
			App.getInstance().getUserInfo().setBlue_address("");
		}
		SharedPreferenceUtils.getInstance().setBlueToothAddress(3,"");
		Dev_Info_Struct en = null;
		// Keeps the last entry whose model is "SCALE", so with duplicates only that one entry is
		// removed.
		for (Dev_Info_Struct entity : App.getInstance().getUpgradeInfoEntity().getDevEntities()){
			if ("SCALE".equals(entity.getDevModel())){
				en = entity;
			}
		}
		App.getInstance().getUpgradeInfoEntity().getDevEntities().remove(en);
		BleDeviceProxy.getInstance(3).reset();
	}

	private void boundBLE() {
		// Binding needs Bluetooth on; with it off, only a toast is shown and the search screen
		// does not open.
		if (!hasBindBle()) {//未绑定，进入配对界面
			if (!BleDeviceProxy.getInstance(3).isBleEnabled()){
				Toast.makeText(ElectronicScaleActivity.this,
						getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
			}else{
				BleDeviceProxy.getInstance(3).reset();
				Intent intent = new Intent(this, BluetoothSearchChengActivity.class);
				this.startActivity(intent);
			}
		} else { // 解除绑定
			DialogUtil.builderSimpleDialog(this,
					getString(R.string.wanka_131),
					getString(R.string.wanka_340),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Only a BUTTON_NEGATIVE click unbinds; the other button leaves the
							// binding in place.
							case DialogInterface.BUTTON_NEGATIVE:
								unbindBle();
								break;
							default:
								break;
							}
						}
					}, new String[]{getString(R.string.wanka_70),
					getString(R.string.wanka_16)}).show();
		}
	}

	/**
	 * 删除当前时间前7天的所有未领取数据
	 */
	private void removeUnclaimDatabeforeAweek() {
		// 删除当前时间前7天的所有未领取数据
		Calendar c = Calendar.getInstance();
		// Goes back six days and sets the time of day to 00:00:00. Example: run on the 10th at
		// 15:20, the cutoff is the 4th at 00:00:00, so the 4th through the 10th (seven calendar
		// days) remain.
		c.add(Calendar.DAY_OF_MONTH, -6);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Log.d("rd65", c.toString());
		BodyFatManager.deleteUnclaimedBodyFatBeforeTime(c.getTimeInMillis());
		// The badge count is read again after the delete so it matches what is left.
		refreshUnclaimedNum(BodyFatManager.queryUnclaimedNum()); // 刷新未领取数据
	}

	/**
	 * 点击标题进入领取数据界面
	 */
	@Override
	protected void onTitleClick() {
		// Uses a request code so that onActivityResult can redraw the charts after claiming.
		startActivityForResult(
				new Intent(ElectronicScaleActivity.this, ClaimDataActivity.class), INTENT_LOGIN_FLAG_RESURT);
	}

	/**
	 * 刷新当前成员设置
	 */
	private void refreshCurMember() {
		// Any exception, such as a missing current member, is only logged, so the screen still
		// opens with stale views.
		try {
			final Member curMember = MemberManager.getCurMember(); // 未绑定的成员或者当前成员
			tv_username.setText(curMember.getNickName());
			UILUtil.displayUserIcoForScales(curMember.getHeadIco(), civ_user);

			refreshUnclaimedNum(BodyFatManager.queryUnclaimedNum()); // 刷新未领取数据
			
			postRefreshAllChartForCurMember();//刷新图表

			// History is fetched once per member: after a successful fetch the flag is cleared and
			// saved, and later calls skip the request. A failed fetch leaves the flag set, so it
			// is tried again on the next refresh.
			if (!curMember.isVisitor() && curMember.getNeedObtainHistoryData()) {
				HessianThreadHelper.run(new HessianThreadHelper.Callback() {
					@Override
					public String method() throws JSONException {
						JSONObject obj = new JSONObject();
						obj.put("username", App.getUserId_2());
						obj.put("user_type", curMember.getType());
						obj.put("user_id", curMember.getMemberId());
						// Requests from today's date to the date 86,400,000 ms (one day) later.
						// Example: on day D, start_day is D and end_day is D+1.
						obj.put("start_day", TimeUtil.getNowString("yyyy-MM-dd"));
						obj.put("end_day", TimeUtil.long2String(System.currentTimeMillis()+86400000L, "yyyy-MM-dd"));
						return HessianUtil.getUService().getHealthDayDetail(obj
								.toString());
					}

					@Override
					public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
						// Each parsed record is inserted locally before the flag is cleared, so
						// the chart refresh that follows reads the new rows.
						List<BodyFat> list = RecordAnalysisActivity.parseJsonToBodyFatList(new JSONArray(result));
						for (BodyFat bodyFat : list) {
							BodyFatManager.insertBodyFat(bodyFat);
						}
						curMember.setNeedObtainHistoryData(false);
						MemberManager.save(curMember);
						postRefreshAllChartForCurMember();//刷新图表
					}

					@Override
					public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
						return false;
					}
				});
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	/**
	 * 发送信息刷新全部图表为当前成员
	 */
	private void postRefreshAllChartForCurMember(){
		//延迟刷新界面
		mHandler.removeMessages(0x75BCD15);
		// Message.obtain with a Runnable sets the message's callback, and setting what afterwards
		// is what lets removeMessages find and drop it.
		Message msg = Message.obtain(mHandler, new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				refreshAllChartForCurMember();//刷新图表
				L.p("刷新全部图表耗时："+TimeUtil.deltaTime(start));
			}
		});
		msg.what = 0x75BCD15;
		mHandler.sendMessageDelayed(msg,100);
	}
	
	/**
	 * Passed as the animate flag to the weight ring, the line chart and the scale view on every
	 * redraw.
	 */
	private boolean needAnimation = true;
	/**
	 * 刷新全部图表为当前成员
	 */
	private void refreshAllChartForCurMember(){
		Member curMember = MemberManager.getCurMember(); // 未绑定的成员或者当前成员
		int type = curMember.getType();
		int id = curMember.getMemberId();
		
		List<BodyFat> bodyFatList = refreshBrokenLineForMember(type, id,needAnimation); //刷新折线图
		if (bodyFatList.size()>0){
			BodyFat bodyFat = bodyFatList.get(bodyFatList.size()-1);
			// WeightUnit converts the stored weight to the user's unit first, so the ring and the
			// text show the same converted number.
			float weight = (float) WeightUnit.getNum1(bodyFat.getWeight());
			mRoundView.setViewData(weight,needAnimation); // 刷新体重
			mTvWeight.setText(SpanUtil.getSpanned(R.string.weight_and_kg, weight, WeightUnit.getUnitStr()));
			mScaleView.setScaleData(bodyFat,needAnimation); // 刷新体脂秤

		}else{
			mRoundView.setViewData(0f,needAnimation); // 刷新体重
			mTvWeight.setText(SpanUtil.getSpanned(R.string.weight_and_kg, 0f, WeightUnit.getUnitStr()));
			mScaleView.setScaleData(null,needAnimation); // 刷新体脂秤
		}
		needAnimation = true;
	}

	BleDeviceProxy deviceProxy = null;

	/**
	 * 设置数据（管理那些数据要进行更新或者不更新）
	 */
	private void setWindowView(BodyFat bf) {
		Member curMember = MemberManager.getCurMember(); // 未绑定的成员或者当前成员
		// 数据是否属于当前图表中的数据
		boolean isBelongCurMember = curMember.getType() == bf.getUser_type()
				&& curMember.getMemberId() == bf.getUser_id();
		
		// 当前时间与更新记录的时间两分钟之内表示有用
		if (Math.abs(bf.getTime() - System.currentTimeMillis()) < 2 * 60 * 1000) {
			if (!isBelongCurMember) { // 改变当前图表为更新图表
				// No refresh is posted on this path when the member is switched.
				MemberManager.setCurMember(bf.getUser_type(), bf.getUser_id(),
						true);
			} else { // 如果当前图表就是更新图表，则只刷新图表即可
				postRefreshAllChartForCurMember();//异步刷新图表
			}

			btn_weight_hint.setText(getString(R.string.wanka_338,Util.round1(bf.weight)));
			// 体脂和卡路里有效时显示建议，否则提示未赤脚测量
			if (bf.getFat() != 0 && bf.getFat() != 6553.5
					&& bf.getFat() != 65535 && bf.getCalorie() != 0
					&& bf.getCalorie() != 6553.5 && bf.getCalorie() != 65535){
				HealthSuggestDialogFragment.show(getFragmentManager(), bf);
			} else {
				NotShoesDialogFragment.show(getFragmentManager());
			}
		} else {
			if (isBelongCurMember) {
				postRefreshAllChartForCurMember();//异步刷新图表
			}
		}
	}

	/**
	 * @param isAnim 是否有动画
	 * @return 查询到的当天体脂数据
	 */
	private List<BodyFat> refreshBrokenLineForMember(int type, int id,boolean isAnim) {
		long start = System.currentTimeMillis();
		List<BodyFat> bfListData = BodyFatManager.queryBodyFatTodayByMember(type, id);
		L.p("查询历史体脂信息耗时：",TimeUtil.deltaTime(start));
		LogUtils.e(bfListData);
		mBrokenLineChartView.setListData(bfListData, isAnim);
		return bfListData;
	}

	@Override
	protected void onRightImageBtnClick() {
		// Without an SD card no image can be written, so sharing stops before the super call and
		// the dialog.
		if (!ShareDialog.isSDExist()) {
			Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		super.onRightImageBtnClick();
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
		}
		ViewGroup layout_content = (ViewGroup) this
				.findViewById(R.id.layout_content_1);
		// The content layout's drawing cache is turned on only to grab a bitmap of the visible
		// screen; the file is written from that bitmap before the cache is turned off.
		layout_content.setDrawingCacheEnabled(true);
		Bitmap bitmap = layout_content.getDrawingCache();
		shareImgPath = GetImageUtil.bitmap2File(bitmap);
		layout_content.setDrawingCacheEnabled(false);
		System.gc();

		// The listener is set again on each click, so the upload always uses the shareImgPath from
		// this latest capture.
		shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
			@Override
			public void onClicker() {
				uploadSharePhoto();
			}
		});
		shareDialog.show();
	}

	/**
	 * 判断是否已绑定体脂秤
	 */
	private boolean hasBindBle() {
		// An empty or missing address under key 3 means no scale is bound; the click handlers,
		// onRefresh, onTuchRefresh and changePtrLayoutState all rely on this check.
		String blueAddress = SharedPreferenceUtils.getInstance()
				.getBlueToothAddress(3);
		return !TextUtils.isEmpty(blueAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_me:
		case R.id.tv_undistribute:
			onTitleClick();
			break;
		case R.id.civ_user:
			// Both member screens open with the same zoom-in transition; the history screen uses
			// the default.
			Intent it3 = new Intent(ElectronicScaleActivity.this,
					MemberListActivity.class);
			this.startActivity(it3);
			this.overridePendingTransition(R.anim.zoom_in, R.anim.no_anim);
			break;
		case R.id.btn_switch_user:
			Intent intent = new Intent(this, ModifyMemberInfoActivity.class); // 修改成员
			startActivity(intent);
			this.overridePendingTransition(R.anim.zoom_in, R.anim.no_anim);
			break;
		case R.id.btn_history_data:
			Intent intent2 = new Intent(this, RecordAnalysisActivity.class); // 历史记录
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Works through the checks in a fixed order (BLE hardware, Bluetooth on, bound, connected,
	 * connecting), and the first one that fails sets ble_status. The views are hidden first so
	 * that only the chosen branch shows them. When the proxy is connected, no branch matches and
	 * ble_status keeps its previous value.
	 */
	private void changePtrLayoutState() {
		
		mPtrLayout.CotOnTuch();
		tv_connect_ok.setVisibility(View.GONE);
		tv_state.setVisibility(View.GONE);

		if (!ServiceUtil.hasBLE()) {// 设备没有BLE模块
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText(Html.fromHtml(getString(R.string.ptr_api_less)));
			ble_status = 0;
			tv_ble_status.setVisibility(View.GONE);
			stopAnimBLE();
		} else {
			if (!BleDeviceProxy.getInstance(3).isBleEnabled()) {// 手机没打开蓝牙

				tv_state.setVisibility(View.VISIBLE);
				tv_state.setText(Html
						.fromHtml(getString(R.string.ptr_ble_close)));
				ble_status = 1;
				tv_ble_status.setVisibility(View.GONE);
				stopAnimBLE();
			} else {
				if (!hasBindBle()) {// 手机蓝牙打开了，但配对未绑定
					tv_ble_status.setVisibility(View.GONE);

					// 未绑定提示"点击搜索设备"
					tv_state.setVisibility(View.VISIBLE);
					tv_state.setText(Html
							.fromHtml(getString(R.string.ptr_dev_unbind)));
					ble_status = 2;
					stopAnimBLE();
				} else {
					if (!BleDeviceProxy.getInstance(3).isConnectOk()) { // 未连接或者正在连接
                        if  (BleDeviceProxy.getInstance(3).isConnectIng()) {// 正在连接

							// Up to five connecting attempts show the spinner (state 4); from the
							// sixth on the screen shows the disconnected icon (state 3) while
							// still connecting. Example: getConnectingTimes of 6 gives state 3.
							if (BleDeviceProxy.getInstance(3).getConnectingTimes() <= 5) {// 低于5次
								tv_ble_status.setVisibility(View.VISIBLE);
								tv_state.setText(Html
										.fromHtml(getString(R.string.ptr_connecting)));
								ble_status = 4;
								onBlueConning();
							} else {// 连接5次之后
								tv_ble_status.setVisibility(View.VISIBLE);
								ble_status = 3;
								tv_state.setText(Html
										.fromHtml(getString(R.string.ptr_connecting))); //显示"连接中..."
								onBlueDisConn();
							}
						} else {// 正常异常断开
							tv_state.setText(Html
									.fromHtml(getString(R.string.ptr_connect_fail)));
							ble_status = 3;
							tv_ble_status.setVisibility(View.VISIBLE);
							onBlueDisConn();
						}

					}
				}
			}
		}

		LogUtils.e("ble_status="+ble_status);
	}

	/**
	 * States written by this class: 0 no BLE support, 1 Bluetooth off, 2 no bound scale, 3 connect
	 * failed or too many retries, 4 connecting, 5 connected.
	 */
	int ble_status = 0;

	private void startAnimBLE() {
		mPtrLayout.setRefreshing(true);
	}

	/**
	 * Stopping the spinner also hides the connect icon view; setConnectIcon shows the status on
	 * tv_ble_status instead.
	 */
	private void stopAnimBLE() {
		mPtrLayout.setRefreshing(false);
		iv_ble_connect_icon.setVisibility(View.GONE);
	}

	final int animTime = 500;
	boolean bool = true;

	private AnimationSet getAnimSet(float toDegrees, int animtime) {
		AnimationSet animSet = new AnimationSet(true);
		Animation anim = new RotateAnimation(0f, toDegrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(animtime);
		anim.setRepeatCount(0);// 设置循环,0为一次
		animSet.addAnimation(anim);

		anim = new TranslateAnimation(0, 0, -50, 0);
		anim.setDuration(animtime);
		anim.setRepeatCount(0);// 设置循环,0为一次
		animSet.addAnimation(anim);

		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		animSet.setFillBefore(false);

		return animSet;
	}

	/**
	 * Stretches the view horizontally from 30% to full width around its centre over 300 ms and
	 * plays once; it is used for the connect-ok text.
	 */
	private Animation getScaleAnim() {
		Animation anim = new ScaleAnimation(0.3f, 1.0f, 1.0f, 1.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(3 * 100);
		anim.setRepeatCount(0);// 设置循环,0为一次

		return anim;
	}

	/**
	 * Only the disconnect and connecting callbacks update the UI; the connected state reaches this
	 * screen through the connect-success broadcast handled in mReceiver.
	 */
	private BleDeviceProxy.BleDeviceListener bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {

		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy, boolean result) {

		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy, byte[] bytes) {
			LogUtils.e("didRecvDataFromDevice");
		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
			LogUtils.e("deviceDisconnected");
			changePtrLayoutState();
		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
			LogUtils.e("deviceConnecting");
			changePtrLayoutState();
		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {
			LogUtils.e("deviceConnectOk");
		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy, BluetoothDevice device) {
			LogUtils.e("bleDeviceFound");
		}
	};

	/**
	 * setBounds is required because setCompoundDrawables, unlike
	 * setCompoundDrawablesWithIntrinsicBounds, draws with the drawable's current bounds. The round
	 * view animation runs only while the icon shows connected.
	 */
	private void setConnectIcon(boolean isConnect) {
		tv_ble_status.setVisibility(View.VISIBLE);
		if (isConnect) {
			mRoundView.startAnim();
			Drawable img = getResources().getDrawable(R.drawable.scale_connect_icon);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
			tv_ble_status.setCompoundDrawables(null, null, img, null);
			tv_ble_status.setText(getString(R.string.wanka_337));
		} else {
			mRoundView.stopAnim();
			Drawable img = getResources().getDrawable(R.drawable.connect_error);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
			tv_ble_status.setCompoundDrawables(null, null, img, null);
			tv_ble_status.setText(getString(R.string.wanka_339));
		}
	}

	@Override
	public void onMemberSelect(long time, double weight, Member fmember) {
		// The selected weight is put on the member before it is saved locally or sent, so both
		// carry the measured value.
		fmember.setWeight((float) weight);

		// Only member id, type, weight and time are filled in; every other body-fat field is 0.
		BodyFat bodyFat = new BodyFat(0, 0, 0, fmember.getMemberId(),
				fmember.getType(), weight, 0, 0, 0, 0, 0, 0, 0, time, 0, 0);

		BodyFatManager.insertBodyFat(bodyFat); // 保存记录数据到本地
		UploadService.uploadData(10);
		UploadService.uploadDataToQQ(10,bodyFat);

		// Visitors are only saved locally. Other members are sent to the server, and the member
		// and family records it returns replace the local ones.
		if(fmember.isVisitor()){
			MemberManager.save(fmember);
		}else{
			try {
				showLoading();
				final JSONObject obj = new JSONObject();
				JSONObject memberObj = fmember.getJSONObject();
				obj.put("user_detail", memberObj);
				obj.put("username", App.getUserId_2());
				obj.put("family_id", fmember.getFamilyId());
				HessianThreadHelper.run(new HessianThreadHelper.Callback() {
	                @Override
	                public String method() throws JSONException {
	                    Log.d("scale_sync", "我们上传服务器的:" + obj.toString());
	                    return HessianUtil.getUService().modifyUserInFamily(obj.toString(), null);
	                }

	                @Override
	                public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
	                    JSONObject rootObj = new JSONObject(result);
	                    Family family = new Family(rootObj.getJSONObject("family_info"));
	                    Member member = null;
	                    // Type 0 is rebuilt as a Wanka member and type 1 as a Normal member, both
	                    // under the family id the server returned.
	                    if (fmember.getType() == 0) { // 0:设备用户
	                        member = new Member.Wanka(rootObj.getJSONObject("user_info"), family.getFamilyId().intValue());
	                    } else if (fmember.getType() == 1) {
	                        member = new Member.Normal(rootObj.getJSONObject("user_info"), family.getFamilyId().intValue());
	                    }
	                    Log.d("scale_sync", "服务器发给我们的：" + result);
	                    MemberManager.save(member);
	                    FamilyManager.save(family);
	                    
	                    dismisLoading();
	                }
	
	                @Override
	                public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
	                	dismisLoading();
	                	Toast.makeText(ElectronicScaleActivity.this, R.string.yun_updata_faily, Toast.LENGTH_SHORT).show();
	                    return false;
	                }
	            });
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		// setCurMember returning false leads to a direct chart refresh; on a true return no
		// refresh is posted from here.
		if (!MemberManager.setCurMember(fmember.getType(), fmember.getMemberId()
				, true)){//改变当前图表为体重图表，如果用户未变才会执行刷新图表
			postRefreshAllChartForCurMember();//刷新图表
		}
	}

	private void refreshUnclaimedNum(int num) {
		// Zero or a negative count hides the badge and resets its text to "0".
		if (num > 0) {
			tv_undistribute.setVisibility(View.VISIBLE);
			tv_undistribute.setText(num + "");
		} else {
			tv_undistribute.setVisibility(View.GONE);
			tv_undistribute.setText("0");
		}
	}

	// 接收体脂信息
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i("action=" + action);

			// Any date change purges old unclaimed records, as the existing note says, without
			// comparing against a stored date.
			if (Intent.ACTION_DATE_CHANGED.equals(action)) { // 只要设备时间一改变，便执行释放。不要和app保存时间对比。
				removeUnclaimDatabeforeAweek();
			} else if ("ACTION_GATT_BODYFATINFO_NOTIFY_UI"
					.equals(action)) {// 手机蓝牙获取的体脂数据
				abortBroadcast();// 放弃广播
				L.p("接收到体脂数据");
				BodyFat bodyFat = (BodyFat) intent
						.getSerializableExtra("bodyFat");
				// The reading's flag picks the handling: 0 is a live reading for setWindowView, 1
				// only updates the unclaimed badge, 2 queues the member chooser, 10 redraws only
				// if the reading belongs to the current member; other flags are ignored.
				switch (bodyFat.getFlag()) {
				case 0:
					setWindowView(bodyFat);// 设置体脂数据并显示
					break;

				case 1:
					refreshUnclaimedNum(BodyFatManager.queryUnclaimedNum());
					break;
					
				case 2:
					// Goes through the PauseHandler so that the dialog is not shown while the
					// screen is paused, and only the newest queued reading produces a dialog.
					mPauseHandler.obtainMessage(SHOW_DIALOG_MEMBER_LIST, bodyFat).sendToTarget();
					break;
				case 10:
					Member curMember = MemberManager.getCurMember();
					if (bodyFat.getUser_id() == curMember.getMemberId() && bodyFat.getUser_type() == curMember.getType()){
						postRefreshAllChartForCurMember();
					}
					break;
				default:
					break;
				}
			} else if ("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO".equals(action)) {
				// 不做处理
			} else if ("ACTION_FAMILY_CHANGE".equals(action)) {
				refreshCurMember();
			} else if ("ACTION_CHENG_INTENT_BLUECONNSUCCESS"
					.equals(action)) {
				tv_state.setVisibility(View.GONE);
				// The guard plays the connect-ok animation only on a change into state 5; repeated
				// success broadcasts do nothing.
				if (ble_status != 5) {
					ble_status = 5;
					onBlueConnOK();
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				changePtrLayoutState();
			} else if ("ACTION_CHENG_DIF_HOME_RECON_PAIR".equals(action)){//收到Cheng发来的不同家庭，需要二次配对的广播
				startActivity(new Intent(ElectronicScaleActivity.this,VerificationCodeChengActivity.class));
			}else if (Constants.ACTION_FINISH_ELECTRONIC_SCALE_ACTIVITY.equals(action)){
				finish();
			}else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)){
				refreshCurMember();
			}
		}
	};

	private void onBlueDisConn() {
		stopAnimBLE();
		tv_ble_status.setVisibility(View.VISIBLE);
		setConnectIcon(false);
	}

	private void onBlueConning() {
		startAnimBLE();
		tv_ble_status.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the connect-ok text at once, then after 3 s swaps it for the connected icon.
	 */
	private void onBlueConnOK() {
		tv_connect_ok.setVisibility(View.VISIBLE);
		tv_connect_ok.startAnimation(getScaleAnim());
		tv_ble_status.setVisibility(View.GONE);
		// 3秒后隐藏连接成功提示并显示连接图标
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_connect_ok.setVisibility(View.GONE);
				tv_ble_status.setVisibility(View.VISIBLE);
				setConnectIcon(true);
			}
		}, 3000);
		stopAnimBLE();
	}

	@Override
	public void onTuchRefresh(boolean isup) {
		// The status label shows only once the finger is up and a bound scale is reachable over
		// enabled BLE and not connecting (state 4); in every other case it is hidden.
		if (!isup || !ServiceUtil.hasBLE() || !BleDeviceProxy.getInstance(3).isBleEnabled() || !hasBindBle() || ble_status == 4){
			tv_ble_status.setVisibility(View.GONE);
		}else{
			tv_ble_status.setVisibility(View.VISIBLE);
		}
	}
	
	boolean shouldHideTopMsgWhenConnectOk = true;
	
	/** 处理分享图片上传的结果 */
	@SuppressLint("HandlerLeak")
	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == "uploadSharePhotoByte".hashCode()) {
					if (shareMyDialog!=null && shareMyDialog.isShowing()){
						shareMyDialog.dismiss();
						// Outcomes: null or "500" shows a timeout toast, "time_out" only closes
						// the dialog, text without "http:" shows a timeout toast, and text
						// containing "http:" is passed to the share dialog as the shared link.
						if (msg.obj != null && !msg.obj.toString().equals("500")) {
							if (msg.obj.toString().equals("time_out")) {
								
							} else {
								if (msg.obj.toString().indexOf("http:") == -1) {
									Toast.makeText(ElectronicScaleActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
								} else {
									shareDialog.cancel();
									Log.i("scale", msg.toString());
									shareDialog.shareResult(getString(R.string.wanka_350),
											msg.obj.toString(), shareImgPath);
								}
							}
						} else {
							Toast.makeText(ElectronicScaleActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
	}

	public void uploadSharePhoto() {
		// Direct sharing shares the saved image with an empty link and skips the upload and its
		// progress dialog.
		if (App.isDirectShare()) {
			shareDialog.shareResult(getString(R.string.wanka_350), "",
					shareImgPath);
			shareDialog.cancel();
		} 
		else 
		{
			JSONObject object = new JSONObject();
			shareMyDialog.show();
			try {
				object.put("type", 6);
				object.put("suffix", ".jpg");
				object.put("nickname", App.getInstance().getUserInfo().getNick());
				object.put("username", App.getUserId_2());

				// The saved screenshot is decoded again and turned into bytes; the bitmap is
				// recycled right after the task has been handed those bytes. Any failure closes
				// the progress dialog so that it does not stay on screen.
				Bitmap bitmap= BitmapFactory.decodeFile(shareImgPath);
				new BaseTitleActivity.HttpRequestAsyncTask().execute(object.toString(),BaiduMapUtil.BitmapToBytes(bitmap),"uploadSharePhotoByte");
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				shareMyDialog.dismiss();
			}	

		}

	}

}
