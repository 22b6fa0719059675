/*
 * Runs a GPS workout as a foreground service. It holds a partial wake lock, starts a location
 * client and an accelerometer wrapper, and runs an HhMmSs timer. Each fix passes through
 * onMyLocationChange and processReceiveLocation, which filter it, add to distance and calories,
 * store accepted points in memory and the database, and forward them to a registered GpsCallback.
 * A bound client drives the session through pause, restart and stop, and each pause starts a new
 * route segment.
 */
package com.cymetro.wankasportwristlet.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.PointRemindActivity;
import com.cymetro.wankasportwristlet.activity.gps.HhMmSs;
import com.cymetro.wankasportwristlet.activity.gps.PointData;
import com.cymetro.wankasportwristlet.activity.gps.map.MapFactory;
import com.cymetro.wankasportwristlet.activity.gps.map.loc.ILocationClient;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;
import com.cymetro.wankasportwristlet.util.CalorieUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.MapUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台运动服务
 */
public class GpsSportService extends Service implements ILocationClient.MyLocationChangeListener {

	private static final int NOTIFY_ID = 123;

	/**
	 * Set in onCreate and cleared in onDestroy; startService checks it so a second start request
	 * is not sent while the service is alive.
	 */
	public static boolean isRunning = false;

	

	private ILocationClient mLocationClient;// GPS客户端

	private GpsCallback mLocCallBack;// 接收到新的点的回调

	public class MyBinder extends Binder {
		public GpsSportService getService() {
			return GpsSportService.this;
		}
	}

	/**
	 * 关闭服务
	 * */
	public static void stopService() {
		App.getInstance().stopService(
				new Intent(App.getInstance(), GpsSportService.class));
	}

	public static void startService(int sportType) {
		if (!isRunning) {
			Intent i = new Intent(App.getInstance(), GpsSportService.class);
			i.putExtra("sportType", sportType);
			App.getInstance().startService(i);
		}
	}

	private long startTime;// 开始时间

	/**
	 * Posted 10 s after creation and cancelled when the first fix is accepted, so the broadcast
	 * goes out only while a signal is still being searched for.
	 */
	private Runnable sendBroadcastToContinueRunnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("gps_continue_sport"));
		}
	};

	private boolean showPointRemindActivityFlag = true;

	private long lastTime;// 记录上次活动的时间

	private String sportId;
	private int sportType;

	private double distance;// 总距离
	private double calorie;// 卡路里

	private List<PointData> pointList = new ArrayList<PointData>();

	private Location lastestBDLoc;
	private Location lastValidBDLoc;
	private boolean isPaused = true;

	private Handler mHandler = new Handler();

	private HhMmSs hhmmss;

	private int route = 0;

	private PowerManager.WakeLock lock;

	private AccSensorWrapper mAccSensorWrapper;

	@Override
	public void onCreate() {
		isRunning =true;
		L.life();
		super.onCreate();

		PowerManager mPower = (PowerManager) getSystemService(Context.POWER_SERVICE);
		lock = mPower.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getResources()
				.getString(R.string.GSP_location));
		// Not reference-counted, so the single release in onDestroy frees the lock.
		lock.setReferenceCounted(false);
		lock.acquire();

		isPaused = false;
		mAccSensorWrapper = new AccSensorWrapper(this);
		mLocationClient = MapFactory.createLocationClient(this, this);
		mLocationClient.start();

		showNotify(getResources().getString(R.string.search_gps), null);

		hhmmss = new HhMmSs(mHandler);
		internalStart();

		mHandler.postDelayed(sendBroadcastToContinueRunnable, 10000);
	}

	private void internalStart() {
		hhmmss.start();
		startTime=System.currentTimeMillis();
		// The session id is the user id followed by the start time in milliseconds.
		sportId = App.getUserId_2() + startTime;
	}

	private boolean isSearchingFlag = true;// 第一个点

	public boolean isSearchingGpsSignal() {
		return isSearchingFlag;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.life();
		// A null intent gets sport type 1, the same default used when the extra is missing.
		if (intent == null) {
			sportType = 1;
			L.wGps(">>>>>", "服务可能被系统杀了");
		} else
			sportType = intent.getIntExtra("sportType", 1);
		// START_REDELIVER_INTENT asks the system to restart the service with the last intent if it
		// is killed.
		return START_REDELIVER_INTENT;
	}

	@SuppressLint("NewApi")
	private void showNotify(String title, String ticker) {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				NOTIFY_ID, i, PendingIntent.FLAG_CANCEL_CURRENT);

		android.app.Notification notification = new android.app.Notification.Builder(
				this).setSmallIcon(R.drawable.ce_linkicon)
				.setTicker(ticker)
				// 弹出
				.setContentTitle(title)
				.setContentIntent(pendingIntent)
				.build();

		// Calling startForeground again with the same id replaces the notification text; pause,
		// restart and the first accepted fix rely on this.
		startForeground(NOTIFY_ID, notification);
	}

	@Override		
	public IBinder onBind(Intent arg0) {
		return new MyBinder();
	}

	@Override
	public void onDestroy() {
		isRunning=false;
		isPaused = true;
		L.life();
		super.onDestroy();
		mLocationClient.stop();

		lock.release();
		hhmmss.pause();
		mHandler.removeCallbacks(sendBroadcastToContinueRunnable);
		mAccSensorWrapper.close();
		DbHelper.closeDb();
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void restart() {
		isPaused = false;
		hhmmss.start();
		showNotify(getResources().getString(R.string.sporting),
				getResources().getString(R.string.resume));
	}

	public void pause(){
		isPaused = true;
		hhmmss.pause();
		route++;
		// Clearing the last valid fix makes the first point after resuming skip the distance and
		// calorie step, so ground covered while paused is not counted.
		lastValidBDLoc = null;
		showNotify(getResources().getString(R.string.in_the_pause),
				getResources().getString(R.string.paused));
	}
	
	public void stop() {
		isPaused = true;
		stopSelf();
	}

	public String getSportId() {
		return sportId;
	}

	/**
	 * 到这里的locL不一定是要绘制在地图上的
	 */
	@Override
	public void onMyLocationChange(Location locL) {
		lastestBDLoc = locL;
		L.wGps(MapUtil.Loc2String(locL), "静止："
				+ mAccSensorWrapper.isMotionless());
		// Null fixes and fixes at exactly (0, 0) are only logged and do not trigger the
		// invalid-location callback.
		if (locL == null)
			L.wGps("L == null");
		else if ((float) locL.getLatitude() == 0 && (float) locL.getLongitude() == 0) //有些点不合格
			L.wGps("0,0点");
		else{
			boolean processResult=processReceiveLocation(locL);
			if(!processResult && mLocCallBack!=null){
				mLocCallBack.onReceiveInvalidLocation(locL);
			}
		}
	}

	/**
	 * Returns true when the fix is accepted. The checks run in this order: paused, first fix with
	 * accuracy worse than 1000 m, same coordinates as the last accepted fix, not marked as GPS,
	 * accuracy worse than 75 m; later, the motionless check can also reject it.
	 */
	private boolean processReceiveLocation(Location locL){
		if (isPaused()) {
			L.wGps("已暂停");
			return false;
		}

		if (isSearchingGpsSignal() && locL.getAccuracy() > 1000) {
			// 第一个点如果超过1000精度抛弃
			L.wGps("第一个点，精度大于1000");
			return false;
		}

		if (lastValidBDLoc != null) {
			if (locL.getLatitude() == lastValidBDLoc.getLatitude()
					&& locL.getLongitude() == lastValidBDLoc.getLongitude()) {
				// 处理返回同一个点的情况
				L.wGps("相同的点");
				return false;
			}
		}

		// A missing isGps extra counts as GPS because the default is true.
		if (!locL.getExtras().getBoolean("isGps", true)) {
			// 如果不是GPS定位，则丢弃
			L.wGps("不是GPS定位");
			return false;
		}

		// 精确度大于75的过滤掉
		if (locL.getAccuracy() > 75) {
			L.wGps("经度不够");
			return false;
		}
		
		// The first accepted fix ends the searching state, cancels the pending broadcast and
		// updates the notification.
		if (isSearchingGpsSignal()) {
			isSearchingFlag = false;
			mHandler.removeCallbacks(sendBroadcastToContinueRunnable);
			showNotify(getResources().getString(R.string.sporting),
					getResources().getString(R.string.start_campaign));
		}

		// For the first fix of a segment, the speed reported by the location is kept.
		double v = locL.getSpeed();
		if (lastValidBDLoc != null) {
			// 根据两点距离和时间差自行计算速度
			double d = mLocationClient.distance(lastValidBDLoc, locL);
			// Counts whole seconds since the last accepted fix, truncated: 1900 ms gives 1 and 900
			// ms gives 0, which yields speed 0. For example, 20 m over 4 s gives 5 m/s.
			long dt = (System.currentTimeMillis() - lastTime) / 1000;

			v = dt == 0 ? 0 : d / dt;

			// 速度单位将默认为米每秒

			if (v < 10 && mAccSensorWrapper.isMotionless()) // *****速度小于10并且手机不动（剔除点）
			{
				L.wGps("速度小于10且手机没动"+v);
				return false;
			}
			distance += d;
			judgeShowPointRemindActivity(distance);

			// For example, 5 m/s becomes 18 km/h.
			calorie += CalorieUtil.getCalorie(v * 3.6 /* 转换成km/h */, dt,
					sportType);
		}

		pointList.add(new PointData(locL.getLatitude(), locL.getLongitude(),
				locL.getAccuracy(), v, route));
		GpsPointManager.saveDBLoc(sportId, route, locL, v);

		MapUtil.limitPointsLessThan10000(pointList);

		if (mLocCallBack != null)
			mLocCallBack.onReceiveLocation(locL);

		// Updated only for accepted fixes, so dt always spans back to the last accepted point.
		lastValidBDLoc = locL;
		lastTime = System.currentTimeMillis();

		verifySpeed();
		
		return true;
	}
	
	/**
	 * Opens the goal screen at most once per service instance; the flag is cleared the first time
	 * dis reaches the goal stored in SharedPreferenceUtils.
	 */
	private void judgeShowPointRemindActivity(double dis) {
		if (showPointRemindActivityFlag
				&& dis >= SharedPreferenceUtils.getInstance().getGpsGoal()) {
			showPointRemindActivityFlag = false;
			startActivity(new Intent(this, PointRemindActivity.class)
					.putExtra("contextStrResId", R.string.gps_goal_complete)
					.putExtra("iconResId", R.drawable.medal_bright)
					.putExtra("okStrResId", R.string.points_remind_ok)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Averages the speeds of the last MAX_SPEED_SIZE points and only logs the result; with fewer
	 * points it returns at once.
	 */
	public void verifySpeed() {
		if (pointList == null || pointList.size() < MAX_SPEED_SIZE)
			return;

		double v = 0;
		// With 7 points, this walks indices 6 down to 2.
		for (int i = pointList.size() - 1; i >= pointList.size()
				- MAX_SPEED_SIZE; i--) {
			PointData pd = pointList.get(i);
			v += pd.getSpeed();
		}
		v = v / MAX_SPEED_SIZE;

		L.wSpeed("当前的速度是：" + v);
	}

	private static final int MAX_SPEED_SIZE = 5;

	public int getSportType() {
		return sportType;
	}

	public List<PointData> getPointList() {
		return pointList;
	}

	public long getStartTimeLong() {
		return startTime;
	}

	public double getCalorie() {
		return calorie;
	}

	public double getDistance() {
		return distance;
	}

	public void setLocationListener(GpsCallback c) {
		mLocCallBack = c;
	}

	public void setTimeCallback(HhMmSs.TimeCallback t) {
		hhmmss.setCallback(t);
	}

	public Location getLastestBDLoc() {
		return lastestBDLoc;
	}




	/**
	 * onReceiveLocation gets accepted fixes after they are stored; onReceiveInvalidLocation gets
	 * fixes that are non-null and not (0, 0) but were rejected.
	 */
	public interface GpsCallback {
		public void onReceiveInvalidLocation(Location l);
		public void onReceiveLocation(Location l);
	}

}
