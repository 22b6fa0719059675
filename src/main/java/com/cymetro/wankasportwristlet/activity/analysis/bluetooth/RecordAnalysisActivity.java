/*
 * Shows a bar chart of body measurement records aggregated per day or per month, a grid with one
 * cell per RecordType, and a status line for the selected bar and type. Two BarDataHolder
 * instances, one for days and one for months, supply the bars; currHolder points at one of them,
 * and its selected position drives both the grid values and the status text. Data loading starts
 * only from messages sent by NetStateReceiver to the handler. Online, non-visitor members first
 * fetch server records, store them in the local database and then rebuild the day and month counts
 * in a background task, while any other case rebuilds from local data only. The share button
 * combines the chart area and the grid into one image and either shares it directly or uploads it
 * first.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.BaseActivity.HttpRequestEntity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.common.util.PhonetInfoUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.BarDataHolder;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.TouchHelper;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 显示按日或按月统计的数据。根据从上一个activity传递来的RecordType和ShowType。
 * </pre>
 */
public class RecordAnalysisActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener, RecordBarChartView.DataCallback, View.OnClickListener {
	/**
	 * These values are read from the "ShowType" extra, set as the drawable level of mIvShowType,
	 * and passed to the chart as its display mode.
	 */
	public static final int SHOW_TYPE_DAY = 0;
	public static final int SHOW_TYPE_MONTH = 1;
	private ImageView mIvShowType;
	private GridView mGridView;
	private GridViewAdapter mGridViewAdapter;
	private RecordBarChartView mChart;
	private TextView recordName, recordUnit;
	private TextView recordMore;
	private SeeMoreDialog moreDialog;
	/**
	 * Both DAOs are used only inside LoadDataAsyncTask.generate, off the UI thread.
	 */
	private RecordDayCountDao dDao = new RecordDayCountDao();
	private RecordMonthCountDao mDao = new RecordMonthCountDao();
	private TouchHelper mTouchHelper;
	private ShareDialog shareDialog;
	private String shareImgPath;
	private SimpleProgressDialog shareMyDialog;
	private ImageButton switchLeft, switchRight;

	// 记录当前显示的是哪一种记录类型。
	private RecordType curentRecordType;

	private BarDataHolder dayHolder;// 数据准备类。
	private BarDataHolder monthHolder;// 数据准备类。

	/**
	 * This always holds either dayHolder or monthHolder, never a separate instance, so the
	 * instanceof checks on its time helper tell which mode is active.
	 */
	private BarDataHolder currHolder;// 当前的holder。在创建的时候就会被初始化。因为已经存在day和month了。

	private boolean isFirstLoadDataFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_analysis);
		
		needShowLoading = false;
		
		shareMyDialog = new SimpleProgressDialog(this, false,
				getString(R.string.wanka_138), null);
		this.dayHolder = new DayRecordBarDataHolder();
		this.monthHolder = new MonthRecordBarDataHolder();

		// The extra is used as an index into RecordType.values(), so it must be a valid ordinal.
		// Without extras the screen opens on weight in day mode.
		int recordTypeOrdinal = getIntent().getIntExtra("RecordType",
				RecordType.TYPE_WEIGHT_RECORD.ordinal());
		int showTypeOrdinal = getIntent().getIntExtra("ShowType",
				SHOW_TYPE_DAY);

		this.curentRecordType = RecordType.values()[recordTypeOrdinal];
		this.currHolder = showTypeOrdinal == SHOW_TYPE_DAY ? this.dayHolder
				: this.monthHolder;

		// init must run after both holders and currHolder are set, because switchDayMonth reads
		// currHolder's current date range.
		init();
	}

	/**
	 * The receiver gets mHandler, so connectivity changes become messages 1 (online) or 0
	 * (offline) that start the data load.
	 */
	private void register() {
		netStateReceiver = new NetStateReceiver(mHandler);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, mFilter);
	}

	private void init() {
		register();

		setTitle();

		showRightImageButton();
		setRightImageBtnBg(R.drawable.ico_share);
		FindView.byId(this, R.id.record_title).setBackgroundColor(
				getResources().getColor(R.color.red_scale));
		mIvShowType = (ImageView) FindView.byId(this, R.id.record_show_type);
		mGridView = (GridView) FindView.byId(this, R.id.record_gv);

		moreDialog = new SeeMoreDialog(this);

		recordName = (TextView) FindView.byId(this, R.id.record_N);
		recordUnit = (TextView) FindView.byId(this, R.id.record_unit);
		mChart = (RecordBarChartView) FindView.byId(this, R.id.record_bar_chart);
		recordMore = (TextView) FindView.byId(this, R.id.record_more);
		switchLeft = (ImageButton) FindView.byId(this, R.id.record_left_ico);
		switchRight = (ImageButton) FindView.byId(this, R.id.record_right_ico);

		mChart.setxLabelColorStateList(this.getResources().getColorStateList(
				R.color.record_xlable_selector));

		mChart.setDataCallback(this);

		mGridViewAdapter = new GridViewAdapter();
		mGridView.setAdapter(mGridViewAdapter);

		// On the first call the old and new holder are the same, so the position is worked out
		// from this holder's own range.
		switchDayMonth(this.currHolder);

		mGridView.setOnItemClickListener(this);
		recordMore.setOnClickListener(this);
	}

	private void setTitle() {
		this.setTitle(this.getResources().getString(this.curentRecordType.name));
	}

	private String info;

	private void setRecordInfo() {
		String unit = RecordUtils.getUnitText(curentRecordType.unit);
		// Bar values are stored in thousandths and divided by 1000.0 here, so a stored 65300
		// becomes 65.3 before it is classified.
		int nValue = BodyHealthInfo.getBodyHealthInfo(curentRecordType.ordinal(),currHolder.getBarData().getYn(currHolder.getPosition(), curentRecordType.ordinal()) / 1000.0);
		// Health level codes 0, 1 and 2 choose the lower, normal and high format strings. Any
		// other code leaves info with the text from the previous call.
		if (nValue == 0)
			info = this.getResources().getString(R.string.record_lower);
		else if (nValue == 1)
			info = this.getResources().getString(R.string.record_normal);
		else if (nValue == 2)
			info = this.getResources().getString(R.string.record_high);
		// The chosen string is a format pattern that receives the record type's display name.
		recordName.setText(String.format(info,
				this.getResources().getString(this.curentRecordType.name)));
		recordUnit.setText(String.format(this.getResources().getString(R.string.record_unit), unit));
	}

	@Override
	public void onClick(View v) {
		// The arrows only switch modes: left goes from day to month, right from month to day. Any
		// other combination does nothing.
		switch (v.getId()) {
		case R.id.record_left_ico:
			if (currHolder.getTimeHelper() instanceof RecordDayTimeHelper) {
				switchDayMonth(monthHolder);
			}
			break;

		case R.id.record_right_ico:
			if (currHolder.getTimeHelper() instanceof RecordMonthTimeHelper) {
				switchDayMonth(dayHolder);
			}
			break;

		case R.id.record_more:
			moreDialog.show();
			break;
		}
	}

	@Override
	protected void onRightImageBtnClick() {
		if (!ShareDialog.isSDExist()) {
			Toast.makeText(RecordAnalysisActivity.this, R.string.not_sd_card,
					Toast.LENGTH_SHORT).show();
		} else {
			super.onRightImageBtnClick();
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
			}
			// The share image is the my_rel view with the grid drawn below it. It takes its width
			// from my_rel, uses RGB_565 and is filled white first, so transparent areas become
			// white.
			ViewGroup llA = (ViewGroup) findViewById(R.id.my_rel);
			ViewGroup llB = (ViewGroup) findViewById(R.id.record_gv);

			llA.setDrawingCacheEnabled(true);
			llB.setDrawingCacheEnabled(true);

			Bitmap BA = llA.getDrawingCache();
			Bitmap BB = llB.getDrawingCache();
			Bitmap clipBm = Bitmap.createBitmap(BA.getWidth(),
					BA.getHeight() + BB.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(clipBm);
			Paint paint = new Paint();
			canvas.drawRGB(255, 255, 255);
			canvas.drawBitmap(BA, 0, 0, paint);
			canvas.drawBitmap(BB, 0, BA.getHeight(), paint);
			shareImgPath = GetImageUtil.bitmap2File(clipBm);

			// The drawing caches are turned off once the image has been written to a file, so the
			// cached bitmaps are no longer kept.
			llA.setDrawingCacheEnabled(false);
			llB.setDrawingCacheEnabled(false);

			System.gc();
			shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
				@Override
				public void onClicker() {
					uploadSharePhoto();
				}
			});
			shareDialog.show();

		}
	}

	/**
	 * 进入记录详情界面。
	 */
	private void gotoAnalysisDetailActivity() {
		// The detail screen receives the type ordinal and the start date of the current bar's
		// range.
		Intent intent = new Intent(this, RecordDetailActivity.class);
		intent.putExtra("recordType",
				this.curentRecordType.ordinal());
		intent.putExtra("time",
				currHolder.getCurrShowDateRange()[0]);
		startActivity(intent);
	}

	private void switchDayMonth(BarDataHolder holder) {
		// The old range has to be read before currHolder is replaced, so the new holder can find
		// its bar for the same dates. For example, clicking a month bar opens day mode at a
		// position inside that month.
		Date[] oldDateRange = this.currHolder.getCurrShowDateRange(); // 保存前一个的日期范围
		int i = (holder.getTimeHelper() instanceof RecordDayTimeHelper) ? SHOW_TYPE_DAY : SHOW_TYPE_MONTH;
		this.currHolder = holder;
		mIvShowType.getBackground().setLevel(i);
		// Each holder provides its own arrow drawable levels, which show which direction can still
		// be switched.
		switchLeft.getBackground().setLevel(holder.getLeftIco());
		switchRight.getBackground().setLevel(holder.getRightIco());

		mChart.setN(curentRecordType.ordinal());
		int position = holder.getPosition(oldDateRange[0], oldDateRange[1]);
		mChart.setNewData(holder.getBarData(), holder.getBarWidth(), position, i);
	}

	public void switchRecordType(RecordType recordType) {
		this.curentRecordType = recordType;
		this.setTitle();
		this.mChart.setN(this.curentRecordType.ordinal());
		this.mChart.notifyDataSetChanged();
		setRecordInfo();
	}

	/**
	 * Ordinal order matters. It is the grid position, the series index given to the chart, getYn
	 * and BodyHealthInfo, and the value sent in intents. Unit 0 values go through
	 * WeightUnit.getNum1 in the grid, and every unit code is turned into text by
	 * RecordUtils.getUnitText.
	 */
	public static enum RecordType {
		TYPE_WEIGHT_RECORD(R.string.weight, 0),
		TYPE_CALORIE_RECORD(R.string.kcal, 2),
		TYPE_SKELETON_RECORD(R.string.skeleton, 0),
		TYPE_FAT_RECORD(R.string.fat, 1), 
		TYPE_WET_RECORD(R.string.wet, 1),
		TYPE_MUSCLE_RECORD(R.string.muscle, 1), 
		TYPE_ENTRAILS_FAT_RECORD(R.string.entrails_fat, 1), 
		TYPE_BMI_RECORD(R.string.bmi, 3);

		public int name, unit;

		private RecordType(int nameResId, int unit) {
			this.name = nameResId;
			this.unit = unit;
		}
	}

	/**
	 * 这个方法控制gridView的监听。主要是要控制折线图也跟着gridView中选中的变化。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has exactly RecordType.values().length cells, so the cell position is the type
		// ordinal.
		switchRecordType(RecordType.values()[position]);
	}

	/**
	 * 选中折线条后，更新gridView和左边N、右边Unit的显示。
	 */
	@Override
	public void onItemSelected(int position) {
		L.p("选中：" + position);
		// The position is stored in the holder first, because the grid refresh and setRecordInfo
		// both read values at currHolder.getPosition().
		currHolder.setPosition(position);
		mGridViewAdapter.notifyDataSetChanged();
		setRecordInfo();
	}

	/**
	 * <pre>
	 * month切换到day。
	 * day点击最后几条时进入详情界面。
	 * </pre>
	 * 
	 * @param position
	 */
	@Override
	public void onItemClick(int position) {
		L.p("点击：" + position);
		onItemSelected(position);
		// When a month bar is clicked it is selected first, then day mode opens on the days of
		// that month.
		if (currHolder.getTimeHelper() instanceof RecordMonthTimeHelper) {
			switchDayMonth(this.dayHolder);
		} else if (currHolder.getTimeHelper() instanceof RecordDayTimeHelper) {
			// With 30 day bars, clicks on positions 27, 28 and 29 open the detail screen.
			if (position >= currHolder.getBarData().size() - 3) {// 点击的是最后三条的时候，要去查看详情
				gotoAnalysisDetailActivity();
			}
		}
	}

	/**
	 * Each cell shows one record type's value at the bar currently selected in currHolder, so
	 * selecting a bar triggers notifyDataSetChanged.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return RecordType.values().length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_records, null);
				h = new ViewHolder(convertView);
			} else {
				// Recycled views carry their ViewHolder as a tag, which the ViewHolder constructor
				// sets.
				h = (ViewHolder) convertView.getTag();
			}

			String drawName = getResources().getString(
					RecordType.values()[position].name);
			int flag = RecordType.values()[position].ordinal();
			int unit = RecordType.values()[position].unit;
			h.tv.setText(drawName);
			double drawValue = (currHolder.getBarData().getYn(
					currHolder.getPosition(), flag) / 1000.0);
			int nValue = BodyHealthInfo.getBodyHealthInfo(flag, drawValue);
			// Only unit 0 (weight-type) values are converted through WeightUnit.getNum1. Other
			// values are shown as stored, with one decimal place passed to getDrawText.
			h.value.setText(RecordUtils.getDrawText(
					(unit == 0) ? WeightUnit.getNum1(drawValue) : drawValue, 1,
					RecordUtils.getUnitText(unit)));
			/******************* 处理显示圈数N *************************/
			h.circle.updateView(flag, drawValue, nValue);
			return convertView;
		}

		final class ViewHolder {
			public TextView tv, value;
			public RecordCircle circle;

			ViewHolder(View convertView) {
				tv = (TextView) convertView.findViewById(R.id.record_name);
				circle = (RecordCircle) convertView
						.findViewById(R.id.record_circle);
				value = (TextView) convertView.findViewById(R.id.record_value);
				convertView.setTag(this);
			}
		}
	}

	/**
	 * Parameter 1 means server records are waiting in mBodyFats and must be inserted first.
	 * Parameter 0 means only local data is rebuilt. Any other value leaves both lists null.
	 */
	private class LoadDataAsyncTask extends
			MyAsyncTask<Integer, Void, Void> {
		private List<RecordDayCount> mRecordDayCounts;
		private List<RecordMonthCount> mRecordMonthCounts;

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int netState = params[0];
			if (netState == 1) {
					boolean isDetailChange = false;
					// The refresh broadcast is sent only if at least one insertBodyFat call
					// returned true.
					for (BodyFat bf : mBodyFats) {
						if (BodyFatManager.insertBodyFat(bf)) {
							isDetailChange = true;
						}
					}
					generate();

					if (isDetailChange) {
						sendBroadcast(new Intent()
						.setAction("reflsh_detail_data_action")
						.addCategory(Intent.CATEGORY_DEFAULT));
					}
			} else if (netState == 0) {
				generate();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The results are handed to the holders on the UI thread, then the current mode is
			// redrawn at the same date range.
			dayHolder.setDaySummaryList(this.mRecordDayCounts);
			monthHolder.setDaySummaryList(this.mRecordMonthCounts);

			switchDayMonth(currHolder);
			dismisLoading();
		}
		
		/**
		 * The counts are generated before the day and month lists are read from the DAOs.
		 */
		private void generate() {
			dDao.generateCount();
			mDao.generateMonthCount();
			
			this.mRecordDayCounts = dDao.generateDayData();
			this.mRecordMonthCounts = mDao.generateMonthData();
		}
	}

	/**
	 * Each flag lets one message through for each receiver instance: one online load and one
	 * offline load at most, however many connectivity broadcasts arrive.
	 */
	private static class NetStateReceiver extends BroadcastReceiver {

		private Handler mHandler;

		public NetStateReceiver(Handler handler) {
			this.mHandler = handler;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction()))
				if (PhonetInfoUtil.isNetworkAvailable(context)) {
					if (!isLoadDate1) {
						mHandler.obtainMessage(1).sendToTarget();
						isLoadDate1 = true;
					}
				} else {
					if (!isLoadDate2) {
						mHandler.obtainMessage(0).sendToTarget();
						isLoadDate2 = true;
					}
				}
		}

		private boolean isLoadDate1 = false;
		private boolean isLoadDate2 = false;
	}

	ArrayList<BodyFat> mBodyFats = new ArrayList<BodyFat>();
	
	@Override
	protected Handler createHandler() {
		return new Handler() {
			// This counts retries of the detail request after a "time_out" reply.
			int loadCount = 0;

			public void handleMessage(Message msg) {
				// Replies are matched by the hashCode of the request name that is also passed as
				// the last argument to HttpRequestAsyncTask.execute.
				if (msg.what == "uploadSharePhotoByte".hashCode()) {
					if (shareMyDialog != null && shareMyDialog.isShowing()) {
						shareMyDialog.dismiss();
						// A null reply or "500" shows a timeout toast, "time_out" shows nothing,
						// and any other reply without "http:" shows a timeout toast. Only a reply
						// containing a URL is shared.
						if (msg.obj == null
								|| msg.obj.toString().equals(String.valueOf(500))) {
							Toast.makeText(RecordAnalysisActivity.this,
									R.string.time_out, Toast.LENGTH_SHORT).show();
						} else if (msg.obj.toString().equals("time_out")) {

						} else if (msg.obj.toString().indexOf("http:") == -1) {
							Toast.makeText(RecordAnalysisActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
						} else {
							shareDialog.cancel();
							shareDialog.shareResult(getString(R.string.wanka_350), msg.obj.toString(), shareImgPath);
						}
					}
				}

				if (msg.what == "getHealthDayDetail".hashCode()) {
					try {
						// A reply that is not a JSON array, such as "time_out", ends up in the
						// catch block. A "time_out" reply is retried while loadCount is 0 or 1.
						// After two retries, or on any other parse error, only local data is
						// loaded.
						mBodyFats.addAll(parseJsonToBodyFatList(new JSONArray(msg.obj.toString())));
						new LoadDataAsyncTask().executeLocal(1);
					} catch (JSONException e) {
						e.printStackTrace();
						if (msg.obj.toString().equals("time_out") && loadCount < 2) {
							hessianDetailData();
							loadCount++;
						} else {
							new LoadDataAsyncTask().executeLocal(0);
						}
					}
				} else if (msg.what == 1) {
					// Visitor members never query the server, even when online.
					if (MemberManager.getCurMember().isVisitor()) {
						new LoadDataAsyncTask().executeLocal(0);
					} else {
						hessianDetailData();
					}
				} else if (msg.what == 0) {
					new LoadDataAsyncTask().executeLocal(0);
				}
				super.handleMessage(msg);
			}
		};
	}

	private NetStateReceiver netStateReceiver;

	/**
	 * 向服务器请求健康日详情数据
	 */
	private MyAsyncTask<Object, Integer, HttpRequestEntity> hessianDetailData() {
		Member curMember = MemberManager.getCurMember();
		final JSONObject obj = new JSONObject();
		try {
			obj.put("username", App.getUserId_2());
			obj.put("user_type", curMember.getType());
			obj.put("user_id", curMember.getMemberId());
			obj.put("start_day", "1970-01-01");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			obj.put("end_day", sdf.format(new Date(System.currentTimeMillis() + 86400000L)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new HttpRequestAsyncTask().execute(obj.toString(), "getHealthDayDetail");
	}

	/**
	 * Elements are converted in order. A non-object element makes getJSONObject throw, and the
	 * whole parse is abandoned.
	 */
	public static List<BodyFat> parseJsonToBodyFatList(JSONArray dataArray) throws JSONException {
		List<BodyFat> bodyFats = new ArrayList<BodyFat>();
		JSONObject obj;
		for (int i = 0; i < dataArray.length(); i++) {
			obj = dataArray.getJSONObject(i);
			bodyFats.add(generateBodyFat(obj));
		}

		return bodyFats;
	}

	/**
	 * Server keys map to different field names: bones to skeleton, visceral_fat to entrails_fat,
	 * owner to user_id. If any key is missing, the catch stops filling at that field and the
	 * partly filled object is still returned.
	 */
	public static BodyFat generateBodyFat(JSONObject obj) {
		BodyFat bf = new BodyFat();
		try {
			bf.bmi = obj.getDouble("bmi");
			bf.calorie = obj.getDouble("calorie");
			bf.fat = obj.getDouble("fat");
			// Records from the server are marked as already uploaded.
			bf.flag = 0;
			bf.time = TimeUtil.string2Long(obj.getString("gen_timestamp"),"yyyy-MM-dd HH:mm:ss.SSS");
			bf.is_upload = 1;
			bf.muscle = obj.getDouble("muscle");
			bf.skeleton = obj.getDouble("bones");
			bf.weight = obj.getDouble("weight");
			bf.wet = obj.getDouble("wet");
			bf.entrails_fat = obj.getDouble("visceral_fat");
			bf.user_id = obj.getInt("owner");
			bf.user_type = obj.getInt("owner_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bf;
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only if register created it.
		if (netStateReceiver != null) {
			unregisterReceiver(netStateReceiver);
		}
		super.onDestroy();
	}

	public void uploadSharePhoto() {
		// In direct-share mode the local image is shared with an empty URL and nothing is
		// uploaded.
		if (App.isDirectShare()) {
			shareDialog.cancel();
			shareDialog.shareResult(getString(R.string.wanka_350), "",
					shareImgPath);
		} else {
			JSONObject object = new JSONObject();
			shareMyDialog.show();
			try {
				object.put("type", 6);
				object.put("suffix", ".jpg");
				object.put("nickname", App.getInstance().getUserInfo().getNick());
				object.put("username", App.getUserId_2());
				// The image file is read back and sent as bytes together with the JSON header. The
				// reply reaches the handler under "uploadSharePhotoByte", which closes
				// shareMyDialog.
				Bitmap bitmap = BitmapFactory.decodeFile(shareImgPath);
				new HttpRequestAsyncTask().execute(object.toString(),
						BaiduMapUtil.BitmapToBytes(bitmap),
						"uploadSharePhotoByte");
				// The bitmap is recycled only after BitmapToBytes has produced the bytes that
				// execute receives.
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				shareMyDialog.dismiss();
			}
		}
	}
}
