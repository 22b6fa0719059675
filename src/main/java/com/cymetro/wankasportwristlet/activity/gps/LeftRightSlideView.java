/*
 * Slide-to-choose control: ViewDragHelper captures only the middle thumb, clamps it horizontally,
 * and on release fires onLeft or onRight and settles the thumb. The origin, travel limit and
 * maximum scale are measured once in the first onLayout and shared by every drag callback, so a
 * layout must finish before dragging. computeScroll drives the settle animation.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;

public class LeftRightSlideView extends RelativeLayout {
	private TextView mLeftView;
	private ImageView mSlideView;
	private TextView mRightView;
	private ViewDragHelper mDragHelper;
	private int orginLeft;
	private int orginTop;
	private int maxDeltaX;
	private float maxScale;
	private Handler mHandler = new Handler();
	/**
	 * Logs only; setCallback may replace it or set null, and each call checks for null.
	 */
	private LeftRightCallback mCallback = new LeftRightCallback(){
		@Override
		public void onRight() {
			L.p("右边>>>>>完成");
		}
		@Override
		public void onLeft() {
			L.p("左边>>>xxx");
		}
	};
	private ImageView mLineView;

	public LeftRightSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LeftRightSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftRightSlideView(Context context) {
		super(context);
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.left_right_slide_view, this);
		mLeftView = (TextView) findViewById(R.id.lrsv_left);
		mSlideView = (ImageView) findViewById(R.id.lrsv_slider);
		mRightView = (TextView) findViewById(R.id.lrsv_right);
		mLineView = (ImageView) findViewById(R.id.lrsv_line);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			private boolean shouldBlockCallback = false;

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mSlideView;
			}

			// Keeps the thumb within maxDeltaX of its origin.
			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				//两边都可以拖动
				return Math.min(Math.max((orginLeft - maxDeltaX),left),(orginLeft+maxDeltaX));
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return getWidth()/2;
			}

			// Scale grows from 1 at the origin to maxScale at full travel. Past overlapDeltaX the
			// label being approached lights and the thumb fades. With width 600, label 100 and
			// thumb 50: maxDeltaX 250, maxScale 2, overlapDeltaX 175. At deltaX 200 the scale is
			// 1.8 and alpha 2/3.
			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				int deltaX = Math.abs(left-orginLeft);
				float movePercent = 1.0F*deltaX/maxDeltaX;
				/*未超过最大位移的处理(缩放)*/
				float scale = ((maxScale-1) * movePercent) + 1;
				mSlideView.setScaleX(scale);
				mSlideView.setScaleY(scale);
				/*判断点亮文字*/
				int overlapDeltaX = maxDeltaX - (mRightView.getWidth() + mSlideView.getWidth())/2;
				float overlapPercent = 1.0F*(deltaX-overlapDeltaX)/(maxDeltaX-overlapDeltaX);
				if(left>orginLeft) mRightView.setSelected(overlapPercent>0);
				else mLeftView.setSelected(overlapPercent>0);
				/*过度效果*/
				if(overlapPercent>0) mSlideView.setAlpha(1-overlapPercent);
				else mSlideView.setAlpha(1);
			}

			// A grab while a label is lit blocks the callback on that release, so it is not fired
			// twice.
			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				//按住了取消callback
				mHandler.removeCallbacksAndMessages(null);
				shouldBlockCallback = mLeftView.isSelected() || mRightView.isSelected();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				if(!shouldBlockCallback) {
					if (mRightView.isSelected()) {
						//右边完成返回
						if (mCallback != null) mCallback.onRight();
					} else if (mLeftView.isSelected()) {
						//左边也是完成
						if(mCallback != null) mCallback.onLeft();
					}
				}

				// A lit left label sends the thumb to the far left; one second later it returns to
				// the origin at full size and fades in.
				boolean reDraw;
				if(mLeftView.isSelected()){
					reDraw = mDragHelper.settleCapturedViewAt(orginLeft-maxDeltaX, orginTop);
				}else{
					reDraw = mDragHelper.settleCapturedViewAt(orginLeft, orginTop);
				}
				
				if(mLeftView.isSelected()){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSlideView.layout(orginLeft, orginTop, orginLeft+mSlideView.getWidth(), orginTop+mSlideView.getHeight());
							mLeftView.setSelected(false);
							mSlideView.setScaleX(1);
							mSlideView.setScaleY(1);
							ObjectAnimator.ofFloat(mSlideView,"alpha", 0, 1).start();
						}
					},1000);
				}
				if(reDraw) ViewCompat.postInvalidateOnAnimation(LeftRightSlideView.this);
			}
		});
	}

	public void setCallback(LeftRightCallback c){
		mCallback = c;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	/**
	 * Returns true even if the helper throws, so the rest of the gesture keeps arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			mDragHelper.processTouchEvent(event);
		}catch(Exception ignore){}
		return true;
	}

	/**
	 * Later layout passes skip super.onLayout, so they do not move the dragged thumb back.
	 */
	private boolean shouldLayoutFlag = true;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(shouldLayoutFlag){
			super.onLayout(changed, l, t, r, b);
			orginLeft = mSlideView.getLeft();
			orginTop = mSlideView.getTop();
			// The thumb may travel half the width left over beside the right label. At full travel
			// it is scaled to that label's width.
			maxDeltaX = (getWidth()-mRightView.getWidth())/2;
			maxScale = 1.0F * mRightView.getWidth()/mSlideView.getWidth();

			shouldLayoutFlag = false;
		}
	}

	@Override
	public void computeScroll() {
		if(mDragHelper.continueSettling(true)){
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Only the left label's background selector and text change between the two states.
	 */
	public void setSportState(){
		mLeftView.setBackgroundResource(R.drawable.lrsv_left_pause_select_selector);
		mLeftView.setText(getContext().getString(R.string.wanka_82));
	}

	public void setPauseState(){
		mLeftView.setBackgroundResource(R.drawable.lrsv_left_continue_select_selector);
		mLeftView.setText(getContext().getString(R.string.wanka_276));
	}

	public interface LeftRightCallback {
		void onRight();
		void onLeft();
	}
}
