/*
 * Shows a scrollable bar chart of one measurement series: a Gallery whose adapter builds one bar
 * per data point from mData and the series index n, under a band (normView) and a label (normText)
 * that give the normal range for that series. Bar heights and the band both scale against
 * maxBarHeight, which onMeasure computes. For that reason the band is laid out again from
 * onSizeChanged and whenever the data or the series changes. Gallery selections and clicks both
 * pass through a one-second debounce before the DataCallback receives the chosen position. Callers
 * supply data with setNewData, or with setData followed by notifyDataSetChanged, and pick the
 * series and its range with setN.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.BarData;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.util.WeightUnit;

public class RecordDetailChartView extends RelativeLayout implements
        AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener {
	private GestureDetector mGesture;
	private Gallery mGallery;
	private View mWhiteBar;
	private BarData mData;
	private DataCallback mCallback;
	private View normView;
	private TextView normText;
	
	private boolean isRes = false;
	/**
	 * Receives the chosen position once the delay in postSelect has run out.
	 */
	public interface DataCallback {
		public void onItemSelected(int pos);
		public void onItemClick(int pos);
	}

	/**
	 * Bar width in pixels, written into each bar's layout params; a change only affects bar views
	 * built after it.
	 */
	private int barWidth = 50;
	/**
	 * Position last selected or clicked; select() reads it when the delayed runnable fires.
	 */
	private int mSelectedPosition;
	/**
	 * Pixel height that the series maximum maps to; it is set in onMeasure and is 0 until then.
	 */
	private int maxBarHeight;
	public RecordDetailChartView(Context context) {
		super(context);
		mData = new BarData();
		init();
	}

	public RecordDetailChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mData = new BarData();
		init();
	}

	public RecordDetailChartView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mData = new BarData();
		init();
	}
	
	public void setDataCallback(DataCallback c) {
		mCallback = c;
	}
	
	private GalleryAdapter mAdapter;

	/**
	 * Inflates the layout into this view and hooks up the Gallery. The band and its label start
	 * invisible and appear only once updateNormalView runs with non-empty data. With fling
	 * callbacks off, onItemSelected fires when a fling settles rather than for each item passed.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.recordbarchartview_layout, this);
		mGallery = (Gallery) findViewById(R.id.record_gallery);
		mWhiteBar = findViewById(R.id.record_white_bar);

		mAdapter = new GalleryAdapter();
		mGallery.setAdapter(mAdapter);
		mGallery.setCallbackDuringFling(false);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		normText = (TextView)findViewById(R.id.record_norm_value);
		normView = findViewById(R.id.record_norm);
		normText.setVisibility(View.INVISIBLE);
		normView.setVisibility(View.INVISIBLE);
	}
	/**
	 * Builds every bar afresh from mData for series n; getItem and getItemId carry no data.
	 */
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_gallery_chart_view, null);

			View yBar = view.findViewById(R.id.y_bar);
			TextView xLabel = (TextView) view.findViewById(R.id.x_label);
			if (xLabelColorStateList != null) {
				xLabel.setTextColor(xLabelColorStateList);
			}

			String xVal = mData.getX(position);
			int yVal = mData.getYn(position, n);
			ViewGroup.LayoutParams params = yBar.getLayoutParams();
			// The value is divided by the series maximum and multiplied by maxBarHeight, so the
			// largest value fills maxBarHeight.
			params.height = (int) (yVal / mData.getMaxYn(n)
					* maxBarHeight);
			params.width = barWidth;
			xLabel.setText(xVal);
			return view;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		L.life(position);
		Log.i("myhehe","onItemSelected");
		mSelectedPosition = position;
		postSelect();
	}

	private void select() {
		if (mCallback != null) {
			mCallback.onItemSelected(mSelectedPosition);
		}
	}

	/**
	 * Each call drops the pending runnable and schedules a new one 1000 ms out. Changes at 0 ms,
	 * 400 ms and 900 ms therefore deliver only the last position, at 1900 ms.
	 */
	private void postSelect() {
		removeCallbacks(onItemSelectedRunnable);
		postDelayed(onItemSelectedRunnable, 1000);
	}

	private Runnable onItemSelectedRunnable = new Runnable() {
		@Override
		public void run() {
			select();
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Recomputed on every measure pass. Before the first pass maxBarHeight is still 0, so a
		// band set up earlier is laid out again when the view gets its size.
		maxBarHeight = getMeasuredHeight() - mWhiteBar.getMeasuredHeight()
				- getPaddingTop() - getPaddingBottom() - Util.dp2px(35);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The band's pixel size depends on maxBarHeight, which is known once the view has been
		// measured.
		updateNormalView();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void setBarWidth(int w) {
		barWidth = w;
	}

	/**
	 * Replaces the data without refreshing anything; call notifyDataSetChanged or updateNormalView
	 * afterwards.
	 */
	public void setData(BarData data) {
		mData = data;
	}

	/**
	 * Series index; it picks the values read from BarData and also the label and units of the
	 * band.
	 */
	private int n = 0;
	/**
	 * The range must be loaded before updateNormalView uses it, hence this order.
	 */
	public void setN(int n) {
		this.n = n;
		updateNormalValue(BodyHealthInfo.getBodyHealthInfo(n));
		updateNormalView();
	}
	private double minNorm;
	private double maxNorm;
	/**
	 * Expects at least two entries: index 0 is the lower bound and index 1 the upper bound.
	 */
	private void updateNormalValue(double[] body) {
		minNorm = body[0];
		maxNorm = body[1];
	}
	/**
	 * Refreshes the band and the bars, then selects the last entry so the newest point is shown.
	 */
	public void setNewData(BarData data, int barWidth) {
		mData = data;
		this.barWidth = barWidth;
		updateNormalView();
		mAdapter.notifyDataSetChanged();
		mGallery.setSelection(data.size() - 1);
	}
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		mGallery.setSelection(mData.size() - 1);
	}
	/**
	 * Does nothing while mData is empty, so the band keeps its previous state, which is hidden at
	 * first.
	 */
	public void updateNormalView() {
		if(mData.size() > 0) {
			RelativeLayout.LayoutParams lp = (LayoutParams) normView.getLayoutParams();
			// Each bound is multiplied by 1000, divided by the series maximum and scaled to
			// pixels. Example: min 18.5, max 24, series maximum 40000 and maxBarHeight 300 give
			// bottomMargin 138 and height 180 − 138 = 42.
			lp.bottomMargin = (int) ((minNorm * 1000.0) / (mData.getMaxYn(n))*maxBarHeight);
			
			lp.height = (int)((maxNorm * 1000.0)
					/ (mData.getMaxYn(n) )*maxBarHeight) 
					- (int)((minNorm * 1000.0)/ (mData.getMaxYn(n))*maxBarHeight);
			// Clamps the band so its top never goes past maxBarHeight.
			if(lp.bottomMargin + lp.height >= maxBarHeight ) {
				lp.height = maxBarHeight - lp.bottomMargin;
			}
			normView.setLayoutParams(lp);
			Resources rs = getResources();
			StringBuffer buffer = new StringBuffer(rs.getString(R.string.standard));
			// For series 0 and 2 the bounds go through WeightUnit.getNum1 and carry the weight
			// unit string. Every series shows its bounds with at most one decimal place.
			String minText = RecordUtils.getDrawText(n == 0 || n == 2 ? (WeightUnit.getNum1(minNorm)) : (minNorm), 1, "");
			String maxText = RecordUtils.getDrawText(n == 0 || n == 2 ? (WeightUnit.getNum1(maxNorm)) : (maxNorm), 1, "");
			// A series index outside 0 to 7 leaves only the standard prefix in the label.
			if(n == 0) {
				buffer.append(rs.getString(R.string.weight) + "  ");
				buffer.append(minText + WeightUnit.getUnitStr() + "-" + maxText + WeightUnit.getUnitStr());
			}else if(n == 2) {
				buffer.append(rs.getString(R.string.skeleton) + "  ");
				buffer.append(minText + WeightUnit.getUnitStr() + "-" + maxText + WeightUnit.getUnitStr());
			}else if(n == 7) {
				buffer.append(rs.getString(R.string.bmi) + "  ");
				buffer.append(minText + "-" + maxText);
			}else if(n == 1) {
				buffer.append(rs.getString(R.string.kcal) + "  ");
				buffer.append(minText + "kcal-" + maxText + "kcal");
			}else if(n == 6) {
				buffer.append(rs.getString(R.string.entrails_fat) + "  ");
				buffer.append(minText + "%-" + maxText + "%");
			}else if(n == 3) {
				buffer.append(rs.getString(R.string.fat) + "  ");
				buffer.append(minText + "%-" + maxText + "%");
			}else if(n == 4) {
				buffer.append(rs.getString(R.string.wet) + "  ");
				buffer.append(minText + "%-" + maxText + "%");
			}else if(n == 5) {
				buffer.append(rs.getString(R.string.muscle) + "  ");
				buffer.append(minText + "%-" + maxText + "%");
			}
			normText.setText(buffer.toString());
			
			normText.setVisibility(View.VISIBLE);
			normView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * When set, this is applied to every x label built afterwards; null keeps the layout's color.
	 */
	private ColorStateList xLabelColorStateList;

	public void setxLabelColorStateList(ColorStateList xLabelColorStateList) {
		this.xLabelColorStateList = xLabelColorStateList;
	}

	/**
	 * Clicks share the selection debounce, so a click also reaches the callback through
	 * onItemSelected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("myhehe","onItemClick");
		mSelectedPosition = position;
		postSelect();
	}

	

}
