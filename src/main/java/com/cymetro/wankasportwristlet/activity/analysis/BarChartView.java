/*
 * Shows a horizontally scrolling bar chart built on a Gallery, with one bar and x label per
 * BarData entry, drawing one chosen series. Touches are fed through a GestureDetector to tell a
 * fling or tap apart from a drag. After a fling or tap the selection reaches DataCallback after a
 * 100 ms delay, and after a drag it is reported at once on release. Callers supply data with
 * setNewData, or with setData followed by notifyDataSetChanged, and receive selected and clicked
 * positions through the callback.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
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
import com.cymetro.wankasportwristlet.util.L;

public class BarChartView extends RelativeLayout implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Width in pixels applied to each bar's layout params.
     */
    private int barWidth = 50;
    private Gallery mGallery;
    private GestureDetector mGesture;
    private boolean isFlingOrSignTap;
    private View mWhiteBar;
    private ViewGroup interceptViewGroup;

    /**
     * Posted by postSelect so the callback hears the position only after the gallery has had time
     * to settle.
     */
    private Runnable onItemSelectedRunnable = new Runnable() {
        @Override
        public void run() {
            select();
        }
    };
    /**
     * Stays -1 until the gallery reports a selection or setNewData sets one.
     */
    private int mSelectedPosition = -1;
    private BarData mData = new BarData();

    private int seriesIndex = 0;//第n条柱状统计图表
    private DataCallback mCallback;
    private GalleryAdapter mAdapter;
    /**
     * Pixel height of a bar whose value equals the series maximum; recomputed on every measure
     * pass.
     */
    private int maxBarHeight;
    private ColorStateList xLabelColorStateList;

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setDataCallback(DataCallback c) {
        mCallback = c;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.barchartview_layout, this);
        mGallery = (Gallery) findViewById(R.id.gallery);
        mWhiteBar = findViewById(R.id.white_bar);
        mAdapter = new GalleryAdapter();
        mGallery.setAdapter(mAdapter);
        // Makes onItemSelected fire while the gallery is still flinging, so each passing position
        // can re-arm the delayed report.
        mGallery.setCallbackDuringFling(true);
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnItemClickListener(this);
        // Only fling and single tap report the event as handled; scroll does not, so
        // isFlingOrSignTap is true only on events that complete a fling or a tap.
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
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
            // A fresh row is inflated on every call, so each bar's layout params are set from
            // scratch.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_chart_view, null);
            View yBar = view.findViewById(R.id.y_bar);
            TextView xLabel = (TextView) view.findViewById(R.id.x_label);
            if (xLabelColorStateList != null) {
                xLabel.setTextColor(xLabelColorStateList);
            }
            String xVal = mData.getX(position);
            int yVal = mData.getYn(position, seriesIndex);

            ViewGroup.LayoutParams params = yBar.getLayoutParams();
            // Scales the value against the series maximum. A value of 300 with a maximum of 600
            // and maxBarHeight 200 gives 100 px; getMaxYn returns a float, so the division does
            // not truncate to zero.
            params.height = (int) ((yVal / mData.getMaxYn(seriesIndex)) * maxBarHeight);
            params.width = barWidth;

            xLabel.setText(xVal);
            return view;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        L.life(position);
        mSelectedPosition = position;
        // During a fling each new selection reposts the delayed report, so only the last one
        // within 100 ms reaches the callback.
        if (isFlingOrSignTap)
            postSelect();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops the given parent, such as a scrolling container, from taking over the gesture once
        // a touch begins.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && interceptViewGroup != null)
            interceptViewGroup.requestDisallowInterceptTouchEvent(true);
        // Updated on every event, so the value read at release belongs to the release event
        // itself.
        isFlingOrSignTap = mGesture.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            //抛动或单击时延迟选中，否则立即选中
            if (isFlingOrSignTap) {
                postSelect();
            } else {
                select();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void select() {
        if (mCallback != null)
            mCallback.onItemSelected(mSelectedPosition);
    }

    private void postSelect() {
        // Removing any pending runnable first means repeated calls push back a single report
        // instead of queueing several.
        removeCallbacks(onItemSelectedRunnable);
        postDelayed(onItemSelectedRunnable, 100);
    }

    public void setInterceptViewGroup(ViewGroup v) {
        interceptViewGroup = v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The space left for bars after the white bar and the vertical padding are taken from the
        // measured height.
        maxBarHeight = getMeasuredHeight() - mWhiteBar.getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        L.p("点击", position);
        // mCallback must be set before the user can click a bar.
        mCallback.onItemClick(position);
    }

    public void setBarWidth(int w) {
        this.barWidth = w;
    }

    public interface DataCallback {
        public void onItemSelected(int selectedPosition);

        public void onItemClick(int position);
    }

    /**
     * Does not refresh the gallery, so notifyDataSetChanged has to follow.
     */
    public void setData(BarData data) {
        mData = data;
    }

    public void setN(int n) {
        seriesIndex = n;
    }

    /**
     * Replaces the data and bar width, refreshes, then selects position without animation. When
     * the position is unchanged the callback is invoked directly, because selecting the same
     * position again produces no new selection event.
     */
    public void setNewData(BarData data, int barWidth, int position) {
        mData = data;
        this.barWidth = barWidth;
        mAdapter.notifyDataSetChanged();
        if (mCallback != null && mSelectedPosition == position) {
            mCallback.onItemSelected(position);
        }
        mSelectedPosition = position;
        mGallery.setSelection(mSelectedPosition, false);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void setxLabelColorStateList(ColorStateList xLabelColorStateList) {
        this.xLabelColorStateList = xLabelColorStateList;
    }
}
