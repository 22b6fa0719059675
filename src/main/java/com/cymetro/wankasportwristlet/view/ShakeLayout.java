/*
 * A seekbar panel for picking a vibration count between a configured minimum and maximum. The
 * SeekBar works in a zero-based range, so every read and write of the count is shifted by the
 * minimum. The label is rewritten on each progress change, and the callback gets the shifted count
 * when the user lets go. Call setConfig before the other methods; until then the minimum is 0 and
 * the bar keeps its inflated maximum.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.SpanUtil;

public class ShakeLayout extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	private SeekBar mSeekBar;
	private TextView mTvCurrTimes;
	private TextView mTvTotalTimes;
	private int mMinTimes;
	private int mMaxTimes;
	private int mDefaultTimes;
	private ProgressCallback mCallback;
	public ShakeLayout(Context context) {
		super(context);
		init();
	}

	public ShakeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShakeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.shake_layout, this);
		mSeekBar = FindView.byId(this, R.id.shake_seekbar);
		mTvCurrTimes = FindView.byId(this, R.id.shake_tv_curr_times);
		mTvTotalTimes = FindView.byId(this, R.id.shake_tv_total_time);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * 配置参数
	 * @param minTimes 最小
	 * @param maxTimes 最大
	 * @param defaultTimes 默认
	 * @param currTimes 当前次数
     */
	public void setConfig(int minTimes, int maxTimes, int defaultTimes, int currTimes) {
		mMinTimes = minTimes;
		mMaxTimes = maxTimes;
		mDefaultTimes = defaultTimes;

		// Example: min 1, max 10 and current 4 give a bar max of 9 and progress 3, which
		// getProgress reads back as 4.
		mSeekBar.setMax(mMaxTimes - mMinTimes);
		mTvTotalTimes.setText(SpanUtil.getSpanned(R.string.shake_total_times, mMaxTimes));
		// This label shows the minimum until the setProgress call below moves the bar; that fires
		// onProgressChanged, which rewrites the label with the real count, but only if the bar's
		// position actually changes.
		mTvCurrTimes.setText(SpanUtil.getSpanned(R.string.shake_curr_times, mMinTimes, mDefaultTimes));
		mSeekBar.setProgress(currTimes - minTimes);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mTvCurrTimes.setText(SpanUtil.getSpanned(R.string.shake_curr_times, mMinTimes + progress, mDefaultTimes));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mCallback != null) {
			mCallback.onStopTrackingTouch(seekBar, getProgress());
		}
	}

	/**
	 * 获取当前震动次数
	 * @return int
     */
	public int getProgress() {
		return mSeekBar.getProgress() + mMinTimes;
	}

	/**
	 * 设置当前震动次数
	 * @param curr curr
     */
	public void setProgress(int curr) {
		// SeekBar clamps progress to 0..max, but the label below shows curr as passed.
		mSeekBar.setProgress(curr - mMinTimes);
		mTvCurrTimes.setText(SpanUtil.getSpanned(R.string.shake_curr_times, curr, mDefaultTimes));
	}

	public void setShow(boolean show) {
		setVisibility(show ? VISIBLE : GONE );
	}

	public void setCallback(ProgressCallback callback) {
		this.mCallback = callback;
	}

	public interface ProgressCallback {
		void onStopTrackingTouch(SeekBar seekBar, int currTime);
	}
}
