/*
 * Shows a horizontally scrolling bar chart of one body metric, with a shaded band marking its
 * normal range and a text line stating that range, and reports selected and tapped bars to a
 * DataCallback. The inner adapter builds one bar per BarData entry, scaling each value against the
 * metric's maximum and the height found in onMeasure; updateNormalView scales the range bounds the
 * same way. setN picks the metric and its range, and setNewData swaps in data and a selection.
 * dispatchTouchEvent, the gesture listener and the gallery's selection listener share isFling to
 * decide whether a selection is reported at once or only after scrolling settles.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.cymetro.wankasportwristlet.util.MathUtil;
import com.cymetro.wankasportwristlet.util.WeightUnit;

public class RecordBarChartView extends RelativeLayout implements
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private Gallery mGallery;
    private TextView normText;
    private View normView;
    private View mWhiteBar;
    private GalleryAdapter mAdapter;
    /**
     * Bar width in pixels, given to each bar in getView; setBarWidth and setNewData replace it.
     */
    private int barWidth = 50;
    /**
     * With 0, only the last three bars get the white_80percent background and the others keep the
     * layout's; any other value gives every bar that background.
     */
    private int showType = 0;
    private int maxBarHeight;
    private ColorStateList xLabelColorStateList;
    private GestureDetector mGesture;
    /**
     * True when the last touch event completed a fling, or after setNewData moved the selection;
     * while it is true, selection changes from the gallery go through the delayed postSelect, and
     * select() clears it.
     */
    private boolean isFling = false;
    private MySimpleOnGestureListener mMySimpleOnGestureListener;
    private int mSelectedPosition = -1;
    private DataCallback mCallback;

    private Runnable mCallbackItemClickRunnable = new Runnable() {

        @Override
        public void run() {

            click();

        }

    };

    public RecordBarChartView(Context context) {
        super(context);
        init();
    }

    public RecordBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setDataCallback(DataCallback c) {
        mCallback = c;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.recordbarchartview_layout, this);
        mGallery = (Gallery) findViewById(R.id.record_gallery);
        normText = (TextView) findViewById(R.id.record_norm_value);
        normView = findViewById(R.id.record_norm);
        mWhiteBar = findViewById(R.id.record_white_bar);

        mAdapter = new GalleryAdapter();
        mGallery.setAdapter(mAdapter);
        // Lets the gallery report selection changes while it is still flinging; postSelect then
        // keeps pushing the callback back until the fling settles.
        mGallery.setCallbackDuringFling(true);
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnItemClickListener(this);

        mMySimpleOnGestureListener = new MySimpleOnGestureListener();
        // The detector only tells whether an event completed a fling and whether the pointer
        // moved; its result never stops an event, since dispatchTouchEvent always continues to the
        // normal dispatch.
        mGesture = new GestureDetector(getContext(),
                mMySimpleOnGestureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Leaves 35dp under the bars, on top of the white bar and the padding. Before the first
        // measure pass this is 0, so bars made before it come out with zero height; the band is
        // laid out again when the view gets its size.
        maxBarHeight = getMeasuredHeight() - mWhiteBar.getMeasuredHeight()
                - getPaddingTop() - getPaddingBottom() - dp2px(35);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateNormalView();
    }

    /**
     * Converts dp to pixels with the display density and rounds; at density 2, 35 dp gives 70 px.
     */
    private int dp2px(float dp) {
        return MathUtil.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private int mClickPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A tap also moves the selection, so a later setNewData with this position reports
        // onItemSelected directly.
        mSelectedPosition = position;
        mClickPosition = position;
        postClick();
    }

    private void click() {
        if (mCallback != null)
            mCallback.onItemClick(mClickPosition);
    }

    /**
     * Cancels a pending click callback before posting a new one, so taps less than 500 ms apart
     * give a single onItemClick carrying the last tapped position.
     */
    private void postClick() {
        removeCallbacks(mCallbackItemClickRunnable);
        postDelayed(mCallbackItemClickRunnable, 500);
    }

    /**
     * 每个Bar的宽度 in px
     */
    public void setBarWidth(int w) {
        barWidth = w;
    }

    private BarData mData = new BarData();

    public void setData(BarData data) {
        // Only stores the data; bars and norm band keep showing the old data until
        // notifyDataSetChanged or updateNormalView runs.
        mData = data;
    }

    private int metricType = 0; // 0:体重 1:卡路里 2:骨骼 3:fat 4:wet 5:muscle 6:entrails_fat 7:bmi

    public void setN(int metricType) {
        this.metricType = metricType;
        // The first two entries of BodyHealthInfo's array are read as lower and upper bound.
        updateNormalValue(BodyHealthInfo.getBodyHealthInfo(metricType));
        updateNormalView();
    }

    private void updateNormalValue(double[] body) {
        this.minNorm = body[0];
        this.maxNorm = body[1];
    }

    public void setNewData(BarData data, int barWidth, int position, int flag) {
        this.showType = flag;
        mData = data;
        this.barWidth = barWidth;

        mAdapter.notifyDataSetChanged();
        updateNormalView();

        mGallery.setSelection(position);
        // When position equals the last selected one the callback is made here at once; otherwise
        // isFling is set so the onItemSelected the gallery reports for the new position goes
        // through the delayed postSelect.
        if (mCallback != null && position == mSelectedPosition) {
            mCallback.onItemSelected(position);
        } else {
            isFling = true;
        }

        mSelectedPosition = position;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private Runnable onItemSelectedRunnable = new Runnable() {

        @Override
        public void run() {
            select();
        }
    };

    /**
     * 正常值范围的下限和上限
     * 取值 : 体重 kg 卡路里 kcal 骨骼 fat wet muscle entrails_fat bmi
     */
    private double minNorm;
    private double maxNorm;

    public void updateNormalView() {
        if (mData.size() > 0) {
        	
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normView
                    .getLayoutParams();
            // Range bounds are in the metric's own units while bar values are scaled by 1000,
            // hence the factor. With maxNorm 70, minNorm 50, getMaxYn returning 100000 and
            // maxBarHeight 400, top is 280 and bottom 200, so the band sits 200 px up and is 80 px
            // tall.
            int top = (int) (maxNorm * 1000.0 / mData
                    .getMaxYn(metricType) * maxBarHeight);
            int bottom = (int) (minNorm * 1000.0 / mData
                    .getMaxYn(metricType) * maxBarHeight);
            // Clamping keeps the band inside the bar area when a bound lies above the chart's
            // maximum or below zero.
            top = Math.min(Math.max(0, top), maxBarHeight);
            bottom = Math.min(Math.max(0, bottom), maxBarHeight);
            params.bottomMargin=bottom;
            params.height = top - bottom;

            normView.setLayoutParams(params);

            Resources rs = getResources();
            StringBuffer buffer = new StringBuffer(rs.getString(R.string.standard));

            String minText, maxText;

            // Weight and skeleton pass through WeightUnit.getNum1 and carry WeightUnit's unit
            // string, so they follow the chosen weight unit; the other metrics show their stored
            // value.
            minText = (metricType==0||metricType==2) ? RecordUtils.getDrawText(WeightUnit.getNum1(minNorm), 1, ""):RecordUtils.getDrawText(minNorm, 1, "");
            maxText = (metricType==0||metricType==2) ? RecordUtils.getDrawText(WeightUnit.getNum1(maxNorm), 1, ""):RecordUtils.getDrawText(maxNorm, 1, "");
            
            /* 体重*/
            if (metricType == 0) {
                buffer.append(rs.getString(R.string.weight)+"  ");
                buffer.append(minText
                        + WeightUnit.getUnitStr() + "-" + maxText + WeightUnit.getUnitStr());
                        /* 骨骼*/
            } else if (metricType == 2) {
                buffer.append(rs.getString(R.string.skeleton)+"  ");
                buffer.append(minText
                        + WeightUnit.getUnitStr() + "-" + maxText + WeightUnit.getUnitStr());
                } else if (metricType == 7) {
                	buffer.append(rs.getString(R.string.bmi)+"  ");
                	buffer.append(minText+"-"+maxText);
            } else if (metricType == 1) {
            	buffer.append(rs.getString(R.string.kcal)+"  ");
                buffer.append(minText + "kcal-" + maxText + "kcal");
            } else if (metricType == 6) {
            	buffer.append(rs.getString(R.string.entrails_fat)+"  ");
                buffer.append(minText + "%-" + maxText + "%");
            } else if (metricType == 3) {
            	buffer.append(rs.getString(R.string.fat)+"  ");
                buffer.append(minText + "%-" + maxText + "%");
            } else if (metricType == 4) {
            	buffer.append(rs.getString(R.string.wet)+"  ");
                buffer.append(minText + "%-" + maxText + "%");
            } else if (metricType == 5) {
            	buffer.append(rs.getString(R.string.muscle)+"  ");
                buffer.append(minText + "%-" + maxText + "%");
            }
            // For a type outside 0 to 7 no branch matches and only the standard label is shown.
            normText.setText(buffer.toString());
            normText.setVisibility(View.VISIBLE);
            normView.setVisibility(View.VISIBLE);
        }
    }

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

            if (showType == 0) {
                // With ten entries, for example, positions 7, 8 and 9 are highlighted.
                if (position >= mData.size() - 3) {
                    int color = getResources().getColor(
                            R.color.white_80percent);
                    yBar.setBackgroundColor(color);
                }
            } else {
                int color = getResources().getColor(R.color.white_80percent);
                yBar.setBackgroundColor(color);
            }

            String xVal = mData.getX(position);
            int yVal = mData.getYn(position, metricType);

            ViewGroup.LayoutParams params = yBar.getLayoutParams();
            // Each bar's height is its value's share of the metric's maximum times maxBarHeight,
            // so the largest entry fills the full height.
            params.height = (int) (yVal / mData
                    .getMaxYn(metricType) * maxBarHeight);
            params.width = barWidth;

            xLabel.setText(xVal);
            return view;
        }

    }

    public interface DataCallback {

        public void onItemSelected(int index);

        public void onItemClick(int index);
    }

    public void setxLabelColorStateList(ColorStateList xLabelColorStateList) {
        this.xLabelColorStateList = xLabelColorStateList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // During a drag isFling is false, so the position is only recorded and reported when the
        // finger lifts; after a fling each position the gallery passes re-posts the delayed
        // callback.
        mSelectedPosition = position;
        L.p(">>"+position);
        if (isFling) {
            postSelect();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Asks the parent not to intercept this gesture, so horizontal swipes stay with the
            // gallery.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The listener's onFling returns true while its onDown and onScroll return false, so
        // isFling is true only for an event the detector reports as a fling.
        isFling = mGesture.onTouchEvent(ev);
        // After a drag ends, a fling waits for the gallery to settle before reporting, while a
        // slow release reports the current position at once; a tap without movement is left to
        // onItemClick.
        if (mMySimpleOnGestureListener.hasMove()
                && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev
                        .getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            // 松手后是否要回调
            if (isFling) {
                postSelect();
            } else {
                select();
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    private void select() {
        isFling = false;
        if (mCallback != null) {
            mCallback.onItemSelected(mSelectedPosition);
        }
    }

    private void postSelect() {
        // Removing first means only the last posted selection fires, 500 ms after the final
        // change.
        removeCallbacks(onItemSelectedRunnable);
        postDelayed(onItemSelectedRunnable, 500);
    }

    /**
     * Tracks whether the pointer moved since the last down event: onDown resets the flag and
     * onScroll sets it.
     */
    private static class MySimpleOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        private boolean hasMove;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            hasMove = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            hasMove = true;
            return false;
        }

        public boolean hasMove() {
            return hasMove;
        }

    }

}
