/*
 * Shows one day's wristband activity: start and end times, steps, distance, calories, percent of
 * the step goal, active time, and an animated line chart. onCreate reads the date and an optional
 * ADaySportData from the intent, and loads the record from SportDBManager when none was passed.
 * onResume then fills the text views and draws the chart. For today's record, a broadcast receiver
 * feeds data-change messages to processHandler, which reloads the current day and redraws. The
 * share button saves a snapshot of the scroll view to a file and then either shares it directly or
 * uploads it first; the upload reply arrives in the handler built by createHandler.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.analysis.AnalysisActivity;
import com.cymetro.wankasportwristlet.activity.analysis.UnitHelper;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.LineChartView;
import com.cymetro.wankasportwristlet.view.RequestDisallowInterceptAbsoluteLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONObject;

public class TodaySportActivity extends RegisterXmppServiceActivity {

	private TextView tv_today_sport_begintime,tv_today_sport_endtime, tv_today_sport_distance
	, tv_today_sport_steps, tv_today_sport_consume, tv_today_sport_percent,
	tv_today_sport_time_hour, tv_today_sport_time_minute,tv_today_light_sleep_length_hour_unit;
	/**
	 * Builds both the chart view for the day's data and the overlay view placed above it.
	 */
	private LineChartView lineChartView = new LineChartView();
	private RequestDisallowInterceptAbsoluteLayout al_sport_data_histogram;
	/**
	 * Created once on the first draw and kept across redraws; only sportView is replaced.
	 */
	private View pointView;
	private String date;
	private ADaySportData sportData;
	private ViewGroup mScrollView;
	private ShareDialog shareDialog;
	private ImageView ib_left_ico;
	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Path of the snapshot file written by onRightImageBtnClick, used by both the direct-share
	 * path and the upload path.
	 */
	private String sharePrctureString;
	/**
	 * The chart currently in the layout; it is removed before a new one is added, so repeated
	 * redraws do not stack charts.
	 */
	View sportView;
	Handler processHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Messages are matched by the hash code of the action name, so the sender must use the
			// same value. The data is reloaded before drawing and filling, so both use the fresh
			// record.
			if(msg.what == "ACTION_SPORT_DATA_CHANGED".hashCode()){
				getNewData();
				drawView();
				fillInfo();
			}	
		}
	};
	private SimpleProgressDialog shareMyDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_today_sport_layout);
		shareMyDialog=new SimpleProgressDialog(this, false, getString(R.string.wanka_138), null);
		needShowLoading = false;
		showRightImageButton();
		setRightImageBtnBg(R.drawable.ico_share);
		date = getIntent().getStringExtra("date");
		
		sportData = (ADaySportData) getIntent().getSerializableExtra("SportData");
		// The title reads as today only when the "yyyy-MM-dd" date string equals today's date;
		// otherwise the raw date is shown.
		if(TimeUtil.date2String(new Date(), "yyyy-MM-dd").equals(date)){
			setTitle(getResources().getString(R.string.jinriyundong));
		}else{
		setTitle(date);
		}
		if (sportData == null && date != null) {
			// The database key is three bytes: the year as an offset from 2000 (2015 becomes 15),
			// the month shifted up by one from what string2ymd returns, and the day.
			int[] ymd = TimeUtil.string2ymd(date, "yyyy-MM-dd");
			sportData = SportDBManager.getADaySportData((byte) (ymd[0] - 2000),
					(byte) (ymd[1] + 1), (byte) ymd[2]);
		}
		findView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only for today's record, and onPause unregisters under the
		// same test, so registrations and unregistrations stay paired.
		if(sportData != null && sportData.isToday()){
			register();
		}
		fillInfo();
		drawView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(sportData != null && sportData.isToday()){
			unregisterReceiver(myBroadcastReceiver);
		}
	}
	private void drawView() {

		// The half-second delay lets layout give the chart container its real size; read earlier,
		// its width and height can still be zero.
		new Handler().postDelayed(new Runnable() {
			// 延时0.5秒初始化界面
			public void run() {
				int height = al_sport_data_histogram.getHeight();
				int width = al_sport_data_histogram.getWidth();
				if(sportView!=null){
					al_sport_data_histogram.removeView(sportView);
				}
				// The chart fills the lower 70% of the container, offset down by the other 30%.
				// For a 400 px tall container, the chart is 280 px tall and starts at y = 120.
				sportView = lineChartView.getView(TodaySportActivity.this,sportData,0, (int)(height*0.7),width);
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,AbsoluteLayout.LayoutParams.FILL_PARENT,0,(int)(height*0.3));
				al_sport_data_histogram.addView(sportView,layoutParams);
				
				
				fromDownToUp(sportView);
				
				// The overlay is added once, at the container's full height from its top-left
				// corner.
				if(pointView == null){
					pointView = lineChartView.initLater(getBaseContext(), al_sport_data_histogram);
					AbsoluteLayout.LayoutParams layoutParams2 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,al_sport_data_histogram.getHeight(),0,0);
					al_sport_data_histogram.addView(pointView,layoutParams2);
				}
		}
		}, 500);
	}
	



	private void fillInfo() {

		tv_today_sport_begintime.setText(TimeRender.addZero(sportData.getStartHour())  +":"+TimeRender.addZero(sportData.getStartMin()));
		tv_today_sport_endtime.setText(TimeRender.addZero(sportData.getEndHour()) +":"+TimeRender.addZero(sportData.getEndMin()));
		
		tv_today_sport_steps.setText(""+sportData.getTotalSteps());
		
		// In mile mode the metre total is converted and cut to an int before formatting.
		if(App.isMile()){
			tv_today_sport_distance.setText(UnitHelper.toDistanceForDev((int)UnitHelper.mile(sportData.getTotalDistance())));
		}else{
			tv_today_sport_distance.setText(UnitHelper.toDistanceForDev(sportData.getTotalDistance()));
		}
		tv_today_sport_consume.setText(UnitHelper.toCalorieForDev(sportData.getTotalCalories()));
		// Integer percentage of the step goal: 4500 steps against a goal of 10000 gives 45. It is
		// not capped, so passing the goal shows more than 100.
		tv_today_sport_percent.setText(""+sportData.getTotalSteps()*100/App.getInstance().getUserInfo().getSport_goal());
		setTime(tv_today_sport_time_hour, tv_today_light_sleep_length_hour_unit,tv_today_sport_time_minute, sportData.getTotalTime());
	}
	/**
	 * lenth is in seconds. 3725 gives hour 1, minute 2 and a visible unit; 150 gives minute 2; 45
	 * rounds up to "1"; 0 shows "0". The label beside the number switches between two strings to
	 * match.
	 */
	private void setTime(TextView hourV,TextView unitV, TextView minuteV, int lenth) {
		
		if (lenth >= 3600) {
			unitV.setVisibility(View.VISIBLE);
			hourV.setText("" + lenth / 60 / 60);
			minuteV.setText("" + lenth / 60 % 60);
			((TextView) findViewById(R.id.yundongFenzhong)).setText(getString(R.string.wanka_43));
		} else {
			unitV.setVisibility(View.GONE);
			if (lenth > 60)
				minuteV.setText("" + lenth / 60);
			else if (lenth > 0)
				minuteV.setText("1");
			else
				minuteV.setText("0");
			((TextView) findViewById(R.id.yundongFenzhong)).setText(getString(R.string.wanka_39));
		}
	}

	private void findView() {
		
		tv_today_sport_begintime = (TextView) findViewById(R.id.tv_today_sport_begintime);
		tv_today_sport_endtime = (TextView) findViewById(R.id.tv_today_sport_endtime);
		tv_today_sport_distance = (TextView) findViewById(R.id.tv_today_sport_distance);
		tv_today_sport_time_hour = (TextView) findViewById(R.id.tv_today_sport_time_hour);
		tv_today_sport_time_minute = (TextView) findViewById(R.id.tv_today_sport_time_minute);
		tv_today_light_sleep_length_hour_unit = (TextView) findViewById(R.id.tv_today_light_sleep_length_hour_unit);
		tv_today_sport_steps = (TextView) findViewById(R.id.tv_today_sport_steps);
		tv_today_sport_consume = (TextView) findViewById(R.id.tv_today_sport_consume);
		tv_today_sport_percent = (TextView) findViewById(R.id.tv_today_sport_percent);
		
		mScrollView = (ViewGroup) FindView.byId(this, R.id.scroll_layout);
		al_sport_data_histogram = (RequestDisallowInterceptAbsoluteLayout)FindView.byId(this, R.id.al_sport_data_histogram);
		// Gives the chart layout the scroll container it coordinates touch handling with.
		al_sport_data_histogram.setInterceptView(mScrollView);
		
		ib_left_ico = (ImageView) findViewById(R.id.ib_left_ico);
		ib_left_ico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodaySportActivity.this, AnalysisActivity.class);
				intent.putExtra("isShowDevOrGps", true);
				intent.putExtra("sportOrSleepFlag", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
				// Finishing here means going back from the analysis screen does not return to this
				// page.
				finish();
			}
		});
		TextView settingoal=(TextView) findViewById(R.id.settingoal);
		// Goal setting is offered only when viewing today. INVISIBLE keeps the link's space in the
		// layout.
		if(TimeUtil.date2String(new Date(),"yyyy-MM-dd").equals(date)){
			settingoal.setVisibility(View.VISIBLE);
		}else{
			settingoal.setVisibility(View.INVISIBLE);
		}
		settingoal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TodaySportActivity.this,GoalSettingActivity.class).putExtra("type","dev");
				TodaySportActivity.this.startActivity(intent);
			}
		});
		if(App.isMile()){
		TextView t=(TextView)  findViewById(R.id.danwei);
		t.setText(getResources().getString(R.string.mile));
		}
	}
	/**
	 * 
	 * @方法功能描述：view出场方式
	 */
	private void fromDownToUp(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself, so the slide runs only on the first draw. Returning
				// false skips that frame, so the view is not seen at its final spot before the
				// animation starts.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				// Starts one view-height below the final position and moves up to it over 800 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, view.getHeight(), 0);
				translateAnimation.setDuration(800);
				view.startAnimation(translateAnimation);
				return false;
			}
		});
	}
	/**
	 * Handles clicks by view id. The sleep switch opens TodaySleepActivity for the same date and
	 * closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_sleep: {
			Intent intent = new Intent(this, TodaySleepActivity.class);
			intent.putExtra("date", date);
			startActivity(intent);
			overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
			finish();
		}
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling finishes this screen, the main screen is started
		// explicitly.
		startActivity(new Intent(this, MainActivity.class));
	}
	@Override
	protected void onRightImageBtnClick() {
		if (!ShareDialog.isSDExist()) {
			Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
		} else {
			// The scroll view's drawing cache is copied onto a white RGB_565 bitmap; that format
			// has no alpha, so transparent areas come out white rather than black.
			mScrollView.setDrawingCacheEnabled(true);
			Bitmap bm = mScrollView.getDrawingCache();
			Bitmap clipBm = Bitmap.createBitmap(bm.getWidth(),
					bm.getHeight(), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(clipBm);
			c.drawRGB(255, 255, 255);
			c.drawBitmap(bm, 0,0, new Paint());
			mScrollView.setDrawingCacheEnabled(false);
			sharePrctureString = GetImageUtil.bitmap2File(clipBm);
			mScrollView.setDrawingCacheEnabled(false);
			// The dialog and its listener are built once and reused on later share taps.
			if(shareDialog==null){
				shareDialog = new ShareDialog(this);
				shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
					public void onClicker() {
						// Direct share uses the local picture with an empty link; otherwise the
						// picture is uploaded and sharing continues when the reply reaches the
						// handler.
						if(App.isDirectShare()){
							shareDialog.cancel();
							String textString = getString(R.string.wanka_273,sportData.getTotalSteps(),UnitHelper.toDistanceForDev(sportData.getTotalDistance()),UnitHelper.toCalorieForDev(sportData.getTotalCalories()));
							shareDialog.shareResult(textString, "",sharePrctureString);
						}else{
							uploadSharePhoto();
						}

					}

				});
			}
			shareDialog.show();
			System.gc();
		}
	}

	private void getNewData() {
		// Today's date bytes, passed in the same year, month, day order that onCreate uses for the
		// database lookup.
		byte[] date_bytes = OtherUtils.curDayInfo();
		sportData = SportDBManager.getADaySportData(date_bytes[0], date_bytes[1], date_bytes[2]);
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SPORT_DATA_CHANGED");
		myBroadcastReceiver = new MyBroadcastReceiver(processHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	public void uploadSharePhoto(){
		
			// The progress dialog is shown before the request. The handler acts only while it is
			// showing, and the catch block dismisses it on failure.
			JSONObject object = new JSONObject();
			shareMyDialog.show();
			
			try {
				object.put("type", 1);
				object.put("suffix", ".jpg");
				object.put("nickname", App.getInstance().getUserInfo().getNick());
				object.put("username", App.getUserId_2());
				object.put("date", 1);
				
				// minutes of activity, at least 1
				int time = sportData.getTotalTime() / 60;
				if(time < 1){
					time = 1;
				}
				object.put("min",time);
				
				// Metres to kilometres with two decimals: 3456 m becomes "3.46".
				object.put("distance", String.format("%.2f", sportData.getTotalDistance()/1000.0));
				
				Bitmap bitmap = BitmapFactory.decodeFile(sharePrctureString);
				
				// The reply is picked up by the handler from createHandler, which matches the hash
				// code of this same request name.
				new BaseTitleActivity.HttpRequestAsyncTask().execute(object.toString(), BaiduMapUtil.BitmapToBytes(bitmap),
						"uploadSharePhotoByte");
				
				// The bitmap is released once its bytes have been handed to the task.
				bitmap.recycle();
			} catch (Exception e) {
			    e.printStackTrace();
			    shareMyDialog.dismiss();
			    Toast.makeText(TodaySportActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * Reads the whole file into a buffer sized to the file's length and returns it as Base64 text.
	 */
	public String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int)file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
	@Override
	protected Handler createHandler() {
		return new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == "uploadSharePhotoByte".hashCode()){
					// Replies that arrive after the progress dialog is gone are ignored.
					if(shareMyDialog!=null && shareMyDialog.isShowing()){
						shareMyDialog.dismiss();
						Log.d("liu", "msg.tostring="+msg.toString());
						// A null reply or "500" shows the timeout toast; "time_out" just closes
						// the dialog; any other reply containing "http:" is taken as the picture
						// link and shared; any other text shows the timeout toast.
						if(msg.obj != null && !msg.obj.toString().equals("500")){
							if(!msg.obj.toString().equals("time_out")){
								if(msg.obj.toString().indexOf("http:") == -1){
									Toast.makeText(TodaySportActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
								}else{
									shareDialog.cancel();
									Log.i("liu", msg.toString());
									String textString = getString(R.string.wanka_273,sportData.getTotalSteps(),UnitHelper.toDistanceForDev(sportData.getTotalDistance()),UnitHelper.toCalorieForDev(sportData.getTotalCalories()));
									shareDialog.shareResult(textString, msg.obj.toString(),sharePrctureString);
								}
							}
						}else{
							Toast.makeText(TodaySportActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
		};
	}
}
