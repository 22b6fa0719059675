/*
 * Shows one finished sport session, taken from the Intent extra "data": its summary figures, time
 * range, speed and goal progress, and its GPS track drawn on a map fragment. drawAndZoom runs from
 * fillView and again from the map-loaded callback, and a flag keeps the track to a single draw
 * once the map is ready. The share button snapshots the map, writes the image to a file on a
 * background task, and then opens a ShareDialog whose button uploads that image with the session
 * figures. The upload reply comes back as a Handler message keyed by the hash code of
 * "uploadSharePhotoByte". When the reply holds an http link, it is turned into the share text.
 */
package com.cymetro.wankasportwristlet.activity.history;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Overlay;
import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UserpointIQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.activity.analysis.UnitHelper;
import com.cymetro.wankasportwristlet.activity.gps.PointData;
import com.cymetro.wankasportwristlet.activity.gps.map.IMapWrapper;
import com.cymetro.wankasportwristlet.activity.gps.map.MapDrawHelper;
import com.cymetro.wankasportwristlet.activity.gps.map.MapFragment;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;

public class HistoryGpsDetailActivity extends BaseTitleFragmentActivity
		implements IMapWrapper.MapLoadedCallback {

	private MapFragment mMapFragment;
	private IMapWrapper mMapWrapper;
	private SportSections mSportSections;
	private List<PointData> allLL;
	private Overlay lineOverlay;
	private MapDrawHelper mMapDrawHelper;
	private ViewGroup mMapLayout;

	// 分享
	private SimpleProgressDialog jiepingMyDialog, shareMyDialog;
	private String shareImgPath;
	private ShareDialog shareDialog;
	/**
	 * The share fields are copied in fillView, so the upload and the share text use the same
	 * figures that are shown on screen.
	 */
	private int shareTimeSecond = 0;
	private double shareCalorieK = 0.0;
	private int shareDistance = 0;

	/**
	 * Set the first time the track is drawn, so the two calls to drawAndZoom draw it only once.
	 */
	private boolean mDrawAndZoomed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_gps_detail);

		shareMyDialog = new SimpleProgressDialog(this, false,
				getString(R.string.wanka_138), null);
		jiepingMyDialog = new SimpleProgressDialog(this, false,
				getString(R.string.wanka_286), null);
		mSportSections = (SportSections) getIntent().getSerializableExtra(
				"data");
		// init must run before fillView, because fillView ends with drawAndZoom, which uses
		// mMapWrapper and mMapDrawHelper.
		init();
		fillView();

		needShowLoading = false;
	}

	private void init() {
		setTitle(getString(R.string.wanka_287));
		setRightImageBtnBg(R.drawable.ico_share);
		showRightImageButton();
		mMapFragment = (MapFragment) (getSupportFragmentManager()
				.findFragmentById(R.id.map_fragment));
		mMapWrapper = mMapFragment.getMapWrapper();
		mMapDrawHelper = new MapDrawHelper(mMapWrapper);
		// Registering here lets onMapLoadedCallback draw the track if the map was not yet loaded
		// when fillView ran.
		mMapWrapper.setOnMapLoadedCallback(this);
		mMapLayout = (ViewGroup) FindView.byId(this, R.id.map_layout);
	}

	private void fillView() {

		// Throughout the class getData1 is treated as metres and getData2 as seconds. Calorie is
		// divided by 1000 for display, so 2500 becomes 2.5.
		int distance = mSportSections.getData1();
		double calorieK = mSportSections.getCalorie() / 1000.0;
		int timeS = mSportSections.getData2();

		shareTimeSecond = timeS;
		shareCalorieK = calorieK;
		shareDistance = distance;

		// 日期，几月几日
		int[] ymd = TimeUtil.string2ymd(mSportSections.getEndTime(),
				"yyyy-MM-dd HH:mm:ss");

		// 顶部运动数据
		if (App.isMile()) {
			((TextView) findViewById(R.id.data_bar_distance)).setText(SpanUtil
					.getSpanned(
							R.string.distance_nocolor_mile,
							UnitHelper.mile(distance / 1000.0)));
		} else {
			((TextView) findViewById(R.id.data_bar_distance)).setText(SpanUtil
					.getSpanned(R.string.distance_nocolor_m, distance));
		}
		((TextView) findViewById(R.id.data_bar_calorie)).setText(SpanUtil
				.getSpanned(R.string.calorie_nocolor_kk, calorieK));
		((TextView) findViewById(R.id.data_bar_time)).setText(SpanUtil
				.getSpanned(R.string.time_nocolor_m,
						SpanUtil.getTimeHtmlRel(timeS, 0, null, -2, null)));

		// 时间
		((TextView) findViewById(R.id.tv_time)).setText(SpanUtil.getSpanned(
				R.string.history_time, ymd[1] + 1, ymd[2]));
		((TextView) findViewById(R.id.tv_time_range)).setText(SpanUtil
				.getSpanned(R.string.history_time_range, TimeUtil.string2String(mSportSections.getStartTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"), TimeUtil.string2String(mSportSections.getEndTime(),"yyyy-MM-dd HH:mm:ss","HH:mm")));

		// 标准运动数据
		String data3 = mSportSections.getData3();
		L.p(data3, ">>>>>>>>>>>");
		// Without a stored goal, 4000 (in the same unit as distance) is used, which shows as 4.0
		// after the division by 1000.0 below.
		int goal = 4000;
		if (!TextUtils.isEmpty(data3)) {
			goal = Integer.valueOf(data3);
		}

		int[] hms = TimeUtil.s2hms(timeS);
		if (App.isMile()) {
			((TextView) findViewById(R.id.data_distance)).setText(SpanUtil
					.getSpanned(
							R.string.gps_detail_distance_mile,
							UnitHelper.mile(distance / 1000.0)));
		} else {
			((TextView) findViewById(R.id.data_distance)).setText(SpanUtil
					.getSpanned(R.string.gps_detail_distance, distance / 1000.0));
		}

		((TextView) findViewById(R.id.data_time)).setText(SpanUtil.getSpanned(
				R.string.gps_detail_time, hms[0], hms[1], hms[2]));
		((TextView) findViewById(R.id.data_calorie)).setText(SpanUtil
				.getSpanned(R.string.gps_detail_calorie, calorieK));
		if (App.isMile()) {
			// Metres per second times 3.6 gives per-hour speed; for example 3000 m in 1200 s gives
			// 2.5 × 3.6 = 9.0. The cap also turns the Infinity from a zero time with a positive
			// distance into 360.
			double speed = UnitHelper.mile(distance) / timeS * 3.6d;
			if (speed >= 360d) {
				speed = 360d;
			}
			((TextView) findViewById(R.id.data_speed)).setText(SpanUtil
					.getSpanned(R.string.gps_detail_speed_mile_h, speed));
		} else {
			double speed = ((double) distance) / timeS * 3.6d;
			if (speed >= 360d) {
				speed = 360d;
			}
			((TextView) findViewById(R.id.data_speed)).setText(SpanUtil
					.getSpanned(R.string.gps_detail_speed_km_h, speed));
		}
		((TextView) findViewById(R.id.data_goal)).setText(SpanUtil.getSpanned(
				R.string.gps_detail_goal, goal / 1000.0));

		((TextView) findViewById(R.id.data_goal_complete)).setText(SpanUtil
				.getSpanned(
						R.string.gps_detail_goal_complete,
						(distance * 100 / goal) > 100 ? 100 : (distance * 100 / goal)));

		// 超额完成运动目标时，每天首次发送积分奖励请求
		int distanceTimes100 = distance * 100;
		try {
			// Uses the same integer percentage as the completion text; for example 4100 × 100 /
			// 4000 = 102 qualifies. Exactly meeting the goal gives 100, so no request is sent.
			if (distanceTimes100 / goal > 100) {
				Intent intent = getIntent();
				// Because && short-circuits, the preference check runs only when the Intent asked
				// for the reward command.
				if (intent.getBooleanExtra("IsNeedToSendPointsRewardCmd",
						false)
						&& SharedPreferenceUtils.getInstance()
								.IsFirstTimeFinishGpsSportGoalInToday()) {
					// 发送协议，完成运动目标，获得积分
					XMPPIQUtils.getInstance().sendIQPacket(
							new UserpointIQ("goalFinish"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Covers the case where the map had already loaded before this activity registered its
		// callback.
		drawAndZoom();

	}

	private void drawAndZoom() {
		// Draws only once the map reports it is loaded; the flag is set before drawing, so a
		// second caller returns at once.
		if (mMapWrapper.isLoaded() && !mDrawAndZoomed) {
			mDrawAndZoomed = true;

			// The track points are read from the local table by the session's sport id and kept in
			// allLL.
			allLL = GpsPointManager.getAllPointDataById(mSportSections
					.getSportId());
			mMapDrawHelper.draw(allLL, mSportSections.getType());
			mMapWrapper.zoom(allLL, true);
		}
	}

	@Override
	protected void onRightImageBtnClick() {
		// start is used only to log how long the snapshot took.
		final long start = System.currentTimeMillis();
		jiepingMyDialog.show();
		mMapWrapper.snapshot(new IMapWrapper.SnapshotCallback() {
			@Override
			public void onSnapshotReady(final Bitmap bitmap) {
				L.p("\u767e\u5ea6\u5730\u56fe\u622a\u5c4f\u8017\u65f6\uff1a", TimeUtil.deltaTime(start));
				new MyAsyncTask<Void, Void, Void>() {
					long start2;

					@Override
					protected void onPreExecute() {
						start2 = System.currentTimeMillis();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// The file is written off the UI thread. The bitmap is then recycled, so
						// only shareImgPath carries the image on to uploadSharePhoto.
						shareImgPath = GetImageUtil
								.bitmap2File(bitmap);
						bitmap.recycle();
						System.gc();
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						// The dialog is built once and reused, so later shares keep the same
						// button listener.
						if (shareDialog == null) {
							shareDialog = new ShareDialog(
									HistoryGpsDetailActivity.this);
							shareDialog
									.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
										@Override
										public void onClicker() {
											uploadSharePhoto();
										}
									});
						}
						// The snapshot progress dialog is closed before the share dialog opens, so
						// the two are never shown together.
						jiepingMyDialog.dismiss();
						shareDialog.show();
						L.p("\u56fe\u7247\u5b58\u6210\u6587\u4ef6\u8017\u65f6\uff1a", TimeUtil.deltaTime(start2));
					}
				}.executeLocal();
			}
		});
	}

	public void uploadSharePhoto() {

		final JSONObject param = new JSONObject();
		shareMyDialog.show();

		try {
			param.put("type", 1);
			param.put("suffix", ".jpg");
			param.put("nickname", App.getInstance().getUserInfo().getNick());
			param.put("username", App.getUserId_2());
			param.put("date", 1);
			// Whole minutes with a floor of 1; for example 45 s gives 0 and is raised to 1, while
			// 150 s gives 2.
			int sec = shareTimeSecond / 60;
			if (sec < 1) {
				sec = 1;
			}
			param.put("min", sec);
			// Metres are sent as kilometres with two decimals; for example 4123 becomes 4.12.
			param.put("distance", String.format("%.2f", shareDistance / 1000.0));

			Bitmap bitmap = BitmapFactory.decodeFile(shareImgPath);
			// BitmapToBytes is evaluated as an argument before execute is called, so the bitmap is
			// recycled only after it has been converted.
			new HttpRequestAsyncTask().execute(param.toString(),
					BaiduMapUtil.BitmapToBytes(bitmap),
					"uploadSharePhotoByte");
			bitmap.recycle();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the request closes the progress dialog here, since
			// nothing else in this method closes it.
			shareMyDialog.dismiss();
		}

	}

	/**
	 * Reads the file with one read call into a buffer sized to the file length, then encodes it
	 * with Base64.DEFAULT, which wraps lines.
	 */
	public String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A message is handled only if its what is the hash code of the same name given to
				// HttpRequestAsyncTask, and only while the upload dialog is still showing.
				// Dismissing the dialog straight away means a repeated message is ignored.
				if (msg.what == "uploadSharePhotoByte".hashCode()
						&& shareMyDialog != null && shareMyDialog.isShowing()) {

					shareMyDialog.dismiss();

					// A null reply or "500" shows the time-out toast. "time_out" shows nothing. A
					// reply containing "http:" is shared, and any other text shows the toast.
					if (msg.obj != null && !msg.obj.toString().equals("500")) {
							if (!msg.obj.toString().equals("time_out")) {
								if (msg.obj.toString().indexOf("http:") != -1) {
									shareDialog.cancel();
									Log.i("ShareLog", msg + "");
									String weiboMsg, sportstr;
									int lenth = shareTimeSecond;
									// For example 3725 s gives 3725/3600 = 1 hour and 3725/60 % 60
									// = 2 minutes, and 150 s gives 2 minutes. Anything under 60 s
									// is shown through wanka_261 with the value 1.
									if (lenth >= 3600) {
										sportstr = lenth / 60
												/ 60
												+ getString(R.string.wanka_38)
												+ lenth / 60 % 60
												+ getString(R.string.wanka_39);
									} else if (lenth >= 60) {
										sportstr = lenth / 60
												+ getString(R.string.wanka_39);

									} else {
										sportstr = getString(
												R.string.wanka_261, 1);
									}

									String sportType;
									// Types 1 and 3 have their own labels; 2 and any other value
									// share the same label.
									switch (mSportSections.getType()) {
									case 1:
										sportType = getString(R.string.wanka_289);
										break;
									case 2:
										sportType = getString(R.string.wanka_288);
										break;
									case 3:
										sportType = getString(R.string.wanka_290);
										break;
									default:
										sportType = getString(R.string.wanka_288);
										break;
									}

									// The message uses the same two-decimal kilometre figure as
									// the upload, plus the duration text and the calorie value to
									// one decimal.
									weiboMsg = getString(
											R.string.wanka_291,
											sportType,
											String.format("%.2f", shareDistance / 1000.0),
											sportstr,
											String.format("%.1f", shareCalorieK));
									// The returned link and the saved image file are handed to the
									// share dialog together with the message.
									shareDialog
											.shareResult(
													weiboMsg,
													msg.obj
															.toString(),
													shareImgPath);
								} else {
									Toast.makeText(
											HistoryGpsDetailActivity.this,
											R.string.time_out,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(HistoryGpsDetailActivity.this,
									R.string.time_out, Toast.LENGTH_SHORT)
									.show();
						}
				}
			}

		};
	}

	@Override
	public void onMapLoadedCallback() {
		// Runs the draw that fillView skipped when the map was not yet loaded.
		drawAndZoom();
	}
}
