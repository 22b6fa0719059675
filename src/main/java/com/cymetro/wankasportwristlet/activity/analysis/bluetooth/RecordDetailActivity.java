/*
 * Shows one day of scale records as a bar chart, with a grid giving every measurement type for the
 * selected bar, starting at the date and type passed in the Intent. LoadDataAsyncTask reads the
 * day's RecordWeight rows into a BarData keyed by "HH:mm" and hands it to the chart and the grid.
 * Chart callbacks change the selected bar, and grid clicks change the type the chart plots. The
 * share button stacks a screenshot of the chart area above the grid and can upload it; the upload
 * reply and the refresh broadcast both come back through the handler from createHandler.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.BarData;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordAnalysisActivity.RecordType;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RecordDetailActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,RecordDetailChartView.DataCallback,View.OnClickListener{
	
	/**
	 * Upper bound of each type's normal range, scaled by 1000 to an int, in the same order as the
	 * 0–7 codes that initRecordType maps; each BarData is built with these bounds.
	 */
	public static int[] minMaxYn={
		(int)(BodyHealthInfo.getWeightNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getCalorieNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getSkeletonNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getFatNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getWetNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getMuscleNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getEntrailsFatNormalInfo()[1]*1000),
		(int)(BodyHealthInfo.getBmiNormalInfo()[1]*1000)
	};
	private ReflshDataReceiver mReceiver;
	private RecordMonthCountDao mDao;
	private RecordDayCountDao dDao;
	private RecordWeightDao wDao;
	private boolean isFirstLoadDataFlag = true;
	private Date mDate;
	private RecordType curentRecordType;
	private BarData mBarData;
	private RecordDetailChartView mChart;
	private ImageView show;
	private SeeMoreDialog moreDialog;
	private GridView gv;
	private GridViewAdapter mAdapter;
	private List<RecordType> records;
	private TextView recordName;
	private TextView recordMore;
	private TextView recordUnit;
	private String detail;//获取的详情信息
	private String info;//体征状态,偏低，偏高，正常
	private String rUnit;//单位
	private Resources rs;
	private ShareDialog shareDialog;
	private String shareImgPath;
	/**
	 * Index of the bar chosen in the chart; the grid and the status text both read that bar's
	 * values.
	 */
	private int selectPosition = 0;
	private SimpleProgressDialog shareMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		this.needShowLoading=false;
		shareMyDialog=new SimpleProgressDialog(RecordDetailActivity.this, false, getString(R.string.wanka_138), null);
		getIntentData();
		initClass();
		initResources();
		initRcords();
		initView();
	}
	
	private boolean isLoadData=false;
	@Override
	protected void onStart() {
		// Loads only once per instance because isLoadData is set after the first query; later
		// reloads come only through the refresh broadcast.
		if(!isLoadData)
			new LoadDataAsyncTask().executeLocal();
		super.onStart();
	}
	
	private void initResources() {
		rUnit = rs.getString(R.string.record_unit);
	}

	private void initView() {
		setTitle();
		showRightImageButton();
		setRightImageBtnBg(R.drawable.ico_share);
		FindView.byId(this, R.id.record_title).setBackgroundColor(getResources().getColor(R.color.red_scale));		
		moreDialog=new SeeMoreDialog(this);
		recordName = FindView.byId(this, R.id.record_N);
		recordUnit = FindView.byId(this, R.id.record_unit);
		recordMore = FindView.byId(this, R.id.record_more);
		mChart=FindView.byId(this, R.id.record_bar_chart);
		mChart.setxLabelColorStateList(this.getResources().getColorStateList(R.color.record_xlable_selector));
		mChart.setDataCallback(this);
		recordMore.setOnClickListener(this);
		gv = FindView.byId(this,R.id.record_gv);
		mAdapter=new GridViewAdapter(mBarData);
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(this);
		//默认设置日数据
		switchDayWeekMonth(mBarData);
	}
	
	/**
	 * Gives the chart the full day's data with the day bar width, then refreshes the status text
	 * for the current selection.
	 */
	private void switchDayWeekMonth(BarData d){
		mChart.setN(curentRecordType.ordinal());
		mChart.setNewData(d,RecordBarDataHolder.WIDTH_DAY);
		setRecordInfo();
	}

	/**
	 * Keeps the loaded data and only changes which series the chart draws, by type ordinal, then
	 * updates the title and status text.
	 */
	public void switchRecordType(RecordType re) {
		curentRecordType = re;
		setTitle();
		mChart.setN(curentRecordType.ordinal());
		mChart.notifyDataSetChanged();
		setRecordInfo();
	}

	/**
	 * With no data temp stays 0 and the text reads as low. Otherwise the selected bar's scaled
	 * value is divided by 1000 and classified; 0 is low, 1 normal and 2 high. For example 62500
	 * becomes 62.5 before it is classified.
	 */
	private void setRecordInfo() {
		int type = curentRecordType.ordinal();
		String unit = RecordUtils.getUnitText(curentRecordType.unit);
		int temp=0;
		if(mBarData.size()>0){
			temp = mBarData.getYn(selectPosition, curentRecordType.ordinal());
			temp = BodyHealthInfo.getBodyHealthInfo(type, temp/1000.0);
		}
		if (temp == 0) {//偏低	
			info = getResources().getString(R.string.record_lower);
		} else if (temp == 1) {//正常
			info = getResources().getString(R.string.record_normal);
		} else if(temp == 2){//偏高
			info = getResources().getString(R.string.record_high);
		}
		// info is a format string with one slot that takes the localized type name.
		recordName.setText(String.format(info, getResources().getString(curentRecordType.name)));
		
		recordUnit.setText(String.format(rUnit, unit));
	}

	private void setTitle() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(mDate);
		// The date string is joined to the detail pattern before formatting, so only the pattern's
		// slot receives the type name.
		setTitle(String.format(dateString + detail, rs.getString(curentRecordType.name)));
	}

	private void initRcords() {
		records = new ArrayList<RecordAnalysisActivity.RecordType>();
		for (RecordType r : RecordType.values()) {
			records.add(r);
		}
	}

	/**
	 * Sets up the shared DAO and BarData, then registers the refresh receiver, which onDestroy
	 * unregisters.
	 */
	private void initClass() {
		mBarData=new BarData(minMaxYn);
		wDao=new RecordWeightDao();
		long end=mDate.getTime();
		long start=end+86400000L;
		wDao.RecordsInTime(end, start);			
		rs = getResources();
		detail=rs.getString(R.string.record_detail);
		mReceiver=new ReflshDataReceiver(mHandler);		
		IntentFilter filter=new IntentFilter();
		filter.addAction("reflsh_detail_data_action");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(mReceiver,filter);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mDate = (Date) intent.getSerializableExtra("time");
		int rType = intent.getIntExtra("recordType", 0);
		initRecordType(rType);
	}

	/**
	 * Only codes 0 to 7 are mapped; any other value leaves curentRecordType null.
	 */
	private void initRecordType(int rType) {
		if (rType == 0) {
			curentRecordType = RecordType.TYPE_WEIGHT_RECORD;
		} else if (rType == 1) {
			curentRecordType = RecordType.TYPE_CALORIE_RECORD;
		} else if (rType == 2) {
			curentRecordType = RecordType.TYPE_SKELETON_RECORD;
		} else if (rType == 3) {
			curentRecordType = RecordType.TYPE_FAT_RECORD;	
		} else if (rType == 4) {
			curentRecordType = RecordType.TYPE_WET_RECORD;
		} else if (rType == 5) {
			curentRecordType = RecordType.TYPE_MUSCLE_RECORD;
		} else if (rType == 6) {
			curentRecordType = RecordType.TYPE_ENTRAILS_FAT_RECORD;
		} else if (rType == 7) {
			curentRecordType = RecordType.TYPE_BMI_RECORD;
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_more:
			moreDialog.show();
			break;
	
		default:
			break;
		}
	}
	@Override
	protected void onRightImageBtnClick() {
		// The screenshot is written to a file, so without storage the share flow stops here with a
		// toast.
		if(!ShareDialog.isSDExist()){
			Toast.makeText(this, R.string.not_sd_card,	Toast.LENGTH_SHORT).show();	
		}else{
		super.onRightImageBtnClick();
		if(shareDialog==null){
			shareDialog=new ShareDialog(this);
		}
		// Drawing caches must be enabled before getDrawingCache returns the bitmaps of the chart
		// area and the grid.
		ViewGroup llA = (ViewGroup) findViewById(R.id.my_rel);
		ViewGroup llB = (ViewGroup) findViewById(R.id.record_gv);
		llA.setDrawingCacheEnabled(true);
		llB.setDrawingCacheEnabled(true);
		Bitmap BA = llA.getDrawingCache();
		Bitmap BB = llB.getDrawingCache();
		// The canvas is as wide as the chart area and as tall as both views together. It is filled
		// white first, and the grid is drawn just below the chart area's height.
		Bitmap clipBm = Bitmap.createBitmap(BA.getWidth(), BA.getHeight() + BB.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(clipBm);
		Paint paint = new Paint();
		canvas.drawRGB(0xff, 0xff, 0xff);
		canvas.drawBitmap(BA, 0, 0, paint);
		canvas.drawBitmap(BB, 0, BA.getHeight(), paint);
		shareImgPath=GetImageUtil.bitmap2File(clipBm);
		// Caching is switched off again once the composed bitmap has been saved to shareImgPath.
		llA.setDrawingCacheEnabled(false);
		llB.setDrawingCacheEnabled(false);
		System.gc();
		// The listener is set again on every press, so the share button uploads the image that was
		// just captured.
		shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
			
			@Override
			public void onClicker() {
				uploadSharePhoto();
			}
		});
		shareDialog.show();
		}
	}
	

	private void share() {
		if(shareDialog==null){
			shareDialog=new ShareDialog(this);
			shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
				
				@Override
				public void onClicker() {
					moreDialog.show();
				}
			});
			
		}
		shareDialog.show();
	}

	@Override
	public void onItemClick(int position) {
		onItemSelected(position);
	}

	/**
	 * Called from the chart when a bar is picked. It redraws the grid so every circle shows that
	 * bar, then updates the status text.
	 */
	@Override
	public void onItemSelected(int position) {
		this.selectPosition = position;
		mAdapter.notifyDataSetChanged();
		setRecordInfo();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each case picks the same type that the grid item holds; a type not listed keeps the
		// weight default.
		RecordType rt=RecordType.TYPE_WEIGHT_RECORD;
		switch ((RecordType)mAdapter.getItem(position)) {
		case TYPE_BMI_RECORD:
			rt = RecordType.TYPE_BMI_RECORD;
			break;
		case TYPE_CALORIE_RECORD:
			rt = RecordType.TYPE_CALORIE_RECORD;
			break;
		case TYPE_ENTRAILS_FAT_RECORD:
			rt = RecordType.TYPE_ENTRAILS_FAT_RECORD;
			break;
		case TYPE_WEIGHT_RECORD:
			rt = RecordType.TYPE_WEIGHT_RECORD;
			break;
		case TYPE_SKELETON_RECORD:
			rt = RecordType.TYPE_SKELETON_RECORD;
			break;
		case TYPE_MUSCLE_RECORD:
			rt = RecordType.TYPE_MUSCLE_RECORD;
			break;
		case TYPE_WET_RECORD:
			rt = RecordType.TYPE_WET_RECORD;
			break;
		case TYPE_FAT_RECORD:
			rt = RecordType.TYPE_FAT_RECORD;
			break;
		}
		switchRecordType(rt);
	}
	/**
	 * Builds a fresh BarData off the UI thread and only swaps it into mBarData, the adapter and
	 * the chart in onPostExecute, so views never see a half-filled set.
	 */
	private class LoadDataAsyncTask extends MyAsyncTask<Void, Void, Void>{		
		private BarData bd;
		@Override
		protected void onPreExecute() {
			bd=new BarData(minMaxYn);
			showLoading();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The query covers 86,400,000 ms, that is 24 hours, starting at mDate.
			long end=mDate.getTime();
			long start=end+86400000L;			
			List<RecordWeight> list=wDao.RecordsInTime(end, start);			
			for(RecordWeight r:list){
				//设置barData的key，其key为时间
				String t=TimeUtil.long2String(r.getTime(), "HH:mm");
				bd.add(t, r.getBarData());
			}
			isLoadData=true;
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The selected position is not reset, so after a reload it points to the same index in
			// the new data.
			dismisLoading();
			mBarData=bd;
			mAdapter.setBarData(bd);
			switchDayWeekMonth(bd);
		}
	}
	@Override
	protected void onDestroy() {
		if(mReceiver!=null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	/**
	 * One cell for every RecordType. Each cell shows that type's value at selectPosition, so a
	 * change to the selection or to the data needs notifyDataSetChanged.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private BarData barData;
		public GridViewAdapter(BarData barData) {
			this.barData=barData;
		}
		public void setBarData(BarData barData) {
			this.barData = barData;
		}
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHoler holer;
			if(convertView==null){
				holer=new ViewHoler();
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_records, null);
				holer.tv=(TextView)convertView.findViewById(R.id.record_name);
				holer.circle=(RecordCircle)convertView.findViewById(R.id.record_circle);
				holer.value=(TextView)convertView.findViewById(R.id.record_value);
				convertView.setTag(holer);
			}else{
				holer=(ViewHoler)convertView.getTag();
			}
			String drawName = getResources().getString(
					records.get(position).name);
			int type = records.get(position).ordinal();
			int unit=records.get(position).unit;
			holer.tv.setText(drawName);
			double temp=0;
			// With no data the value stays 0.0, which is still classified and drawn.
			if(barData.size()>0){
				temp = barData.getYn(selectPosition, type)/1000.0;
			}
			int level = BodyHealthInfo.getBodyHealthInfo(type, temp);
			// Unit code 0 goes through WeightUnit.getNum1 before display; the other units show the
			// raw value.
			holer.value.setText(RecordUtils.getDrawText((unit==0? WeightUnit.getNum1(temp):temp), 1, RecordUtils.getUnitText(unit)));
			holer.circle.updateView(type,temp, level);
			return convertView;
		}

		final class ViewHoler {
			public TextView tv;
			public RecordCircle circle;
			public TextView value;
		}

	}
	/** 上传分享照片 */
	public void uploadSharePhoto() {
		// Direct share skips the upload and passes an empty URL together with the local image.
		if(App.isDirectShare()){
			shareDialog.shareResult(getString(R.string.wanka_350),"",shareImgPath);
			shareDialog.cancel();
		}else{
		JSONObject json = new JSONObject();
		shareMyDialog.show();
		try {
			json.put("type", 6);
			json.put("suffix", ".jpg");
			json.put("nickname", App.getInstance().getUserInfo().getNick());
			json.put("username", App.getUserId_2());
			Bitmap b = BitmapFactory.decodeFile(shareImgPath);
			// The request is tagged "uploadSharePhotoByte"; its reply comes back to the handler
			// under that tag's hashCode. The bitmap is recycled once its bytes have been handed
			// over.
			new HttpRequestAsyncTask().execute(json.toString(), BaiduMapUtil.BitmapToBytes(b), "uploadSharePhotoByte");
			b.recycle();
			} catch (Exception e) {
			e.printStackTrace();
			shareMyDialog.dismiss();
			Toast.makeText(RecordDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@SuppressLint("HandlerLeak")
	@Override
	protected Handler createHandler() {
		// Handles two kinds of message: 1 is the refresh broadcast and reloads the data, and the
		// upload tag's hashCode carries the server reply in msg.obj.
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1){
					new LoadDataAsyncTask().executeLocal();
				}
				if(msg.what == "uploadSharePhotoByte".hashCode()){
					// A reply is ignored unless the progress dialog is still open.
					if((null==shareMyDialog)||(!shareMyDialog.isShowing())) return;
					shareMyDialog.dismiss();
					// A null or "500" reply, or one that lacks "http:", shows the time-out toast.
					// "time_out" returns quietly. Any other reply is used as the share link.
					if(null==msg.obj||msg.obj.toString().equals("500")){
						Toast.makeText(RecordDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
						return;
					}else if(msg.obj.toString().equals("time_out")){
						return;
					}else if(msg.obj.toString().indexOf("http:") == -1){
						Toast.makeText(RecordDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
						return;
					}
					shareDialog.cancel();
					Log.i("liu", msg.toString());
					shareDialog.shareResult(getString(R.string.wanka_350),msg.obj.toString(),shareImgPath);
				}
				super.handleMessage(msg);
			};
		};
	};
	
	/**重新加载数据的广播*/
	private class ReflshDataReceiver extends BroadcastReceiver{
		private Handler mHander;
		public ReflshDataReceiver(Handler mHandler) {
			this.mHander=mHandler;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action posts message 1, so the reload runs on the handler's thread
			// and not inside onReceive.
			if(intent.getAction().equals("reflsh_detail_data_action")){
				Log.i("yejianlin", "刷新详情数据");
				Message msg=new Message();
				msg.what=1;
				mHander.sendMessage(msg);
			}
		}
		
	}
}
