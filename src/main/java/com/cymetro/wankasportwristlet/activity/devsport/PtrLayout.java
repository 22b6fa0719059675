/*
 * A FrameLayout that lets its content child be dragged down to reveal a header above it, used as
 * pull-to-refresh with extra resting positions. ViewDragHelper moves the content with damping, and
 * each move maps its top, between the settle Y and mContentMaxY, onto a scale that picks the State
 * and fades the message and state rows. Releasing in RELEASE_TO_LOAD reports onRefreshStart
 * through PtrCallback. Callers then use showLoading, showTopMsg, showZero and showComplete to set
 * the FixedType, which decides where the content rests (0 or the header height) and which header
 * row shows.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.StartEndPercent;
import com.cymetro.wankasportwristlet.util.TouchHelper;

public class PtrLayout extends FrameLayout implements View.OnClickListener {
	private ViewDragHelper mDragHelper;
	private ViewGroup mTopLayout;
	private ViewGroup mTopMsgLayout;
	private ViewGroup mContentLayout;
	private ViewGroup mStateLayout;
	private TextView mTvState;
	private TextView mTvTopMsg;
	private ImageView mIcoState;
	private ProgressBar mProgress;
	private int mTopSettleY;
	/**
	 * Slides the content to the resting Y of the current FixedType, with computeScroll driving
	 * each frame. When no movement is needed, no position callbacks will fire, so the alphas are
	 * reset to scale 0 here directly.
	 */
	private Runnable mContentSettleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mDragHelper.smoothSlideViewTo(mContentLayout, 0, getContentSettleY())) {
				ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
			} else {
				changeLayoutAlpha(0);
			}
		}
	};
	private StartEndPercent mStateSES = new StartEndPercent();
	private StartEndPercent mMsgSES = new StartEndPercent();
	private PtrCallback mCallback;
	private TouchHelper mTouchHelper;
	/**
	 * Divisor applied to finger movement: with 2, the content moves half as far as the finger.
	 * mDragRemainder carries the lost fractions from one move to the next.
	 */
	private float damp = 2;
	private float mDragRemainder;
	/**
	 * Drag depth that counts as scale 1, recomputed in every onLayout as 1.6 times the header
	 * height.
	 */
	private int mContentMaxY;
	/**
	 * 当前状态
	 */
	private State mState = State.FIXED;
	/**
	 * 所停留的层次
	 */
	private FixedType mFixedType = FixedType.ZERO;
	/**
	 * 当{@linkplain FixedType#TOPING 张紧}时,的头部消息
	 */
	private int topMsgStrId = R.string.ptr_dev_unbind;
	/**
	 * 当正在加载时, 是否显示加载{@linkplain ProgressBar 进度}
	 */
	private boolean showProgressFlag;
	/**
	 * 当正在加载时, 加载的消息
	 */
	private int loadingStrId = R.string.ptr_connecting;
	/**
	 * 当{@linkplain FixedType#TOPING 张紧}时,是否显示错误叉叉
	 */
	private boolean showTopMsgIcoX;
	/**
	 * 当正在加载时, 状态的ICO图标显示
	 */
	private int showLoadingIcoId;
	/**
	 * 当{@linkplain State#COMPLETE 加载完成}时, 状态的消息
	 */
	private int showComleteStrId;
	/**
	 * 当{@linkplain State#COMPLETE 加载完成}时, 是否显示进度(加载"转圈")
	 */
	private boolean showComleteProgressFlag;
	/**
	 * Posts the delayed slide-back after showComplete; clearing it cancels any earlier pending
	 * slide-back.
	 */
	private Handler mHandler = new Handler();
	/**
	 * {@linkplain State#PULL_DOWN_TO_REFRESH 下拉刷新}时, 默认的状态的信息
	 */
	private int pullToRefreshStrIdDefault = R.string.ptr_empty;
	/**
	 * {@linkplain State#RELEASE_TO_LOAD 释放加载}时, 默认的状态的信息
	 */
	private int releaseToLoadStrIdDefault = R.string.ptr_empty;
	/**
	 * Only the first layout pass places the content at its resting Y; later passes keep wherever
	 * it currently is.
	 */
	private boolean isFirstLayoutFlag = true;

	public PtrLayout(Context context) {
		super(context);
		init();
	}

	public PtrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PtrLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Clicks on the message and state rows reach the callback only while the layout is at rest,
	 * not mid-drag or while showing completion.
	 */
	@Override
	public void onClick(View v) {
		L.p("点击", v);
		if (mCallback != null && mState == State.FIXED) {
			mCallback.onClick(v);
		}
	}

	/**
	 * If a completion message is still shown while the fixed type is not ZERO, this restores that
	 * type's row and state before settling the content.
	 */
	public void recoverShowState() {
		if (mState == State.COMPLETE && mFixedType != FixedType.ZERO) {
			onPtrFixed(true);
		}
		mContentSettleRunnable.run();
	}

	/**
	 * ZERO hides the header entirely; LOADING and TOPING rest with the whole header visible.
	 */
	private int getContentSettleY() {
		int result = 0;
		switch (mFixedType) {
			case ZERO:
				result = 0;
				break;
			case LOADING:
				result = mTopLayout.getMeasuredHeight();
				break;
			case TOPING:
				result = mTopLayout.getMeasuredHeight();
				break;
		}
		return result;
	}

	/**
	 * Chooses the start/end pairs that changeLayoutAlpha feeds the drag scale into for the state
	 * row and the message row. TOPING is the only type whose pairs differ from the other two.
	 */
	private void setFixedType(FixedType fixedType) {
		this.mFixedType = fixedType;
		switch (mFixedType) {
			case ZERO:
				mStateSES.setStartEnd(1, 1);
				mMsgSES.setStartEnd(0, 0);
				break;
			case LOADING:
				mStateSES.setStartEnd(1, 1);
				mMsgSES.setStartEnd(0, 0);
				break;
			case TOPING:
				mStateSES.setStartEnd(0, 1);
				mMsgSES.setStartEnd(1, 0);
				break;
		}
	}

	/**
	 * 转成{@link State#FIXED}状态
	 */
	private void onPtrFixed(boolean mustChange) {
		// Without mustChange, a repeat call while already FIXED is skipped. ZERO updates no text.
		if (!mustChange && mState == State.FIXED) return;
		mState = State.FIXED;
		switch (mFixedType) {
			case LOADING:
				changeStateLayout(loadingStrId, showProgressFlag, false, showLoadingIcoId);
				break;
			case TOPING:
				changeTopMsgLayout(topMsgStrId, showTopMsgIcoX);
				break;
		}
	}

	/**
	 * Re-measures the header at most the current width with an UNSPECIFIED height spec (spec value
	 * 0), so getContentSettleY sees the new height.
	 */
	private void changeTopMsgLayout(int strId, boolean showX) {
		mTvTopMsg.setText(SpanUtil.getSpanned(strId));
		mTvTopMsg.setCompoundDrawablesWithIntrinsicBounds(showX ? R.drawable.ptr_dev_error_ico : R.drawable.ptr_dev_warn_ico, 0, 0, 0);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		mStateLayout.setPadding(0, padding, 0, padding);
		mTopMsgLayout.setPadding(0, padding, 0, padding);
		mTopLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0);
	}

	/**
	 * needGreen selects the completion look used by showComplete: green background, white text and
	 * 5 dp padding instead of 14 dp.
	 */
	public void changeStateLayout(int strId, boolean showProgress, boolean needGreen, int icoId) {
		mTvState.setText(SpanUtil.getSpanned(strId));
		mProgress.setVisibility(showProgress ? VISIBLE : GONE);
		// An icon id of 0 or less hides the icon.
		if (icoId > 0) {
			mIcoState.setVisibility(VISIBLE);
			mIcoState.setImageResource(icoId);
		} else {
			mIcoState.setVisibility(GONE);
		}
		mStateLayout.setBackgroundColor(getResources().getColor(needGreen ? R.color.green : android.R.color.transparent));
		mTvState.setTextColor(getResources().getColor(needGreen ? R.color.white : R.color.gray_92));
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, needGreen ? 5 : 14, getResources().getDisplayMetrics());
		mStateLayout.setPadding(0, padding, 0, padding);
		mTopMsgLayout.setPadding(0, padding, 0, padding);
		mTopLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0);
	}

	/**
	 * Skipped while already in this state, resting in LOADING, or showing completion. The callback
	 * returns true when it has set the row itself; otherwise the default text is shown. With no
	 * callback, the row is left unchanged.
	 */
	private void onPtrPullDownToRefresh() {
		if (mState == State.PULL_DOWN_TO_REFRESH || (mState == State.FIXED && mFixedType == FixedType.LOADING) || mState == State.COMPLETE)
			return;
		mState = State.PULL_DOWN_TO_REFRESH;
		if (mCallback != null && !mCallback.onPtrPullDownToRefresh(this))
			changeStateLayout(pullToRefreshStrIdDefault, false, false, 0);
	}

	private void onPtrReleaseToLoad() {
		if (mState == State.RELEASE_TO_LOAD || (mState == State.FIXED && mFixedType == FixedType.LOADING) || mState == State.COMPLETE)
			return;
		mState = State.RELEASE_TO_LOAD;
		if (mCallback != null && !mCallback.onPtrReleaseToLoad(this))
			changeStateLayout(releaseToLoadStrIdDefault, false, false, 0);
	}

	/**
	 * Sets the state to FIXED without changing the FixedType and notifies the callback. The guard
	 * stops repeat notifications while already resting in LOADING.
	 */
	private void onPtrLoading() {
		if (mState == State.FIXED && mFixedType == FixedType.LOADING) return;
		mState = State.FIXED;
		if (mCallback != null) mCallback.onRefreshStart(this);
	}

	/**
	 * Sets LOADING only for the moment the settle runs, so the content slides to the header
	 * height. smoothSlideViewTo fixes its target at call time, so switching to ZERO right after
	 * does not redirect that slide. After 1500 ms, the delayed runnable then slides the content up
	 * to 0. This is skipped while a finger is dragging.
	 */
	public void showComplete(int strId, boolean showProgress) {
		if (mState == State.COMPLETE) return;
		mState = State.COMPLETE;
		L.p("显示, 完成");
		showComleteStrId = strId;
		showComleteProgressFlag = showProgress;
		changeStateLayout(strId, showProgress, true, 0);
		setFixedType(FixedType.LOADING);
		if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
			mContentSettleRunnable.run();
		}
		setFixedType(FixedType.ZERO);
		changeLayoutAlpha(0);
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
					if (mDragHelper.smoothSlideViewTo(mContentLayout, 0, getContentSettleY())) {
						ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
					} else {
						onPtrFixed(true);
						mContentSettleRunnable.run();
					}
				}
			}
		}, 1500);
	}

	/**
	 * Stores the message and switches to TOPING. It takes effect immediately only at rest;
	 * otherwise the stored values are shown the next time onPtrFixed runs.
	 */
	public void showTopMsg(int strId, boolean showX) {
		L.p("显示, 错误");
		topMsgStrId = strId;
		showTopMsgIcoX = showX;
		setFixedType(FixedType.TOPING);
		if (mState == State.FIXED) {
			onPtrFixed(true);
			mContentSettleRunnable.run();
		}
	}

	public void showLoading(int strId, boolean showProgress, int icoId) {
		loadingStrId = strId;
		showProgressFlag = showProgress;
		showLoadingIcoId = icoId;
		setFixedType(FixedType.LOADING);
		if (mState == State.FIXED) {
			onPtrFixed(true);
			mContentSettleRunnable.run();
		}
	}

	public void showZero() {
		L.p("显示，Zero");
		setFixedType(FixedType.ZERO);
		if (mState == State.FIXED) {
			onPtrFixed(true);
			mContentSettleRunnable.run();
		}
	}

	private void init() {
		// In the layout editor, start in LOADING so the header is visible in preview.
		if (isInEditMode()) mFixedType = FixedType.LOADING;
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mContentLayout;
			}

			// Since top - dy is the current top, only the damped step is applied. For example, dy
			// 5 gives 2.5: the content moves 2 and 0.5 carries over, so the next dy 5 gives 3.0
			// and it moves 3. The top never goes above 0.
			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				int newTop = top;
				if (child == mContentLayout) {
					float newDy = dy / damp + mDragRemainder;
					int step = (int) newDy;
					mDragRemainder = newDy - step;
					newTop = (top - dy) + step;
					newTop = Math.max(0, newTop);// 至少要为0
				}
				return newTop;
			}

			// A positive range is what lets ViewDragHelper start vertical drags over clickable
			// children; the value itself is not used for clamping here.
			@Override
			public int getViewVerticalDragRange(View child) {
				return 1;
			}

			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				mDragRemainder = 0;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				if (changedView == mContentLayout) {
					int contentY = top;
					// With a 100 px header, mContentMaxY is 160. Resting at ZERO (settle 0), a top
					// of 80 gives 0.5 (pull down) and 160 gives 1 (release to load). Resting at
					// LOADING (settle 100), a top of 130 gives 0.5.
					float scale = (contentY - getContentSettleY()) * 1.0f / (mContentMaxY - getContentSettleY());
					changeLayoutAlpha(scale);
					if (scale <= 0) {
						onPtrFixed(false);
					} else if (scale < 1) {
						onPtrPullDownToRefresh();
					} else {
						onPtrReleaseToLoad();
					}
					// Moves the header by the same dy so it stays attached above the content.
					layoutChild(mTopLayout, mTopLayout.getTop() + dy);// 头部跟随内容一起移动
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				if (releasedChild == mContentLayout) {
					// Loading is triggered before settling, so the settle target reflects whatever
					// FixedType the callback sets synchronously.
					if (mState == State.RELEASE_TO_LOAD) onPtrLoading();
					if (mDragHelper.settleCapturedViewAt(0, getContentSettleY()))
						ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
				}
			}
		});
		// On finger up, parents may intercept again after onTouchEvent blocked them during moves.
		mTouchHelper = new TouchHelper(new TouchHelper.TouchCallback() {
			@Override
			public boolean onDown(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onUp(MotionEvent ev, float x, float y) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
	}

	/**
	 * A row whose alpha reaches 0 is also set GONE, so it stops receiving clicks.
	 */
	private void changeLayoutAlpha(float scale) {
		float topAlpha = mMsgSES.getValue(scale);
		float stateAlpha = mStateSES.getValue(scale);
		mTopMsgLayout.setAlpha(topAlpha);
		mStateLayout.setAlpha(stateAlpha);
		mTopMsgLayout.setVisibility(topAlpha == 0 ? GONE : VISIBLE);
		mStateLayout.setVisibility(stateAlpha == 0 ? GONE : VISIBLE);
	}

	@Override
	public void computeScroll() {
		// Advances any settle or slide animation started through the drag helper, one frame per
		// call.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		mTopLayout = (ViewGroup) findViewById(R.id.ptr_top_layout);
		mContentLayout = (ViewGroup) findViewById(R.id.ptr_content_layout);
		mTopMsgLayout = (ViewGroup) findViewById(R.id.ptr_msg_layout);
		mStateLayout = (ViewGroup) findViewById(R.id.ptr_state_layout);
		mTvTopMsg = (TextView) findViewById(R.id.ptr_tv_msg);
		mTvState = (TextView) findViewById(R.id.ptr_tv_state);
		mIcoState = (ImageView) findViewById(R.id.ptr_iv_state);
		mProgress = (ProgressBar) findViewById(R.id.ptr_progress);
		mTopLayout.setClickable(true);
		mContentLayout.setClickable(true);
		mTopMsgLayout.setOnClickListener(this);
		mStateLayout.setOnClickListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Content placement is the first layout's resting Y, or the current top after that, so a
		// relayout mid-drag or mid-animation does not snap it. The header is always placed
		// directly above the content.
		mContentMaxY = (int) (mTopLayout.getMeasuredHeight() * 1.6f);
		int contentY;
		if (isFirstLayoutFlag) {
			isFirstLayoutFlag = false;
			mState = State.FIXED;
			setFixedType(mFixedType);
			changeLayoutAlpha(0);
			contentY = getContentSettleY();
		} else {
			contentY = mContentLayout.getTop();
		}
		int topY = contentY - mTopLayout.getMeasuredHeight();
		layoutChild(mContentLayout, contentY);
		layoutChild(mTopLayout, topY);
	}

	private void layoutChild(View v, int top) {
		v.layout(0, top, v.getMeasuredWidth(), top + v.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mTouchHelper.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any exception from the helper is dropped, and the event is then not intercepted.
		boolean intercept = false;
		try {
			intercept = mDragHelper.shouldInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			mDragHelper.processTouchEvent(event);
		} catch (Exception e) {
		}
		// During a move, ancestors are blocked from taking the gesture; returning true keeps this
		// view receiving the whole stream.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);// 屏蔽上层对事件的处理
		}
		return true;
	}

	public void setPtrCallback(PtrCallback callback) {
		this.mCallback = callback;
	}

	enum State {
		INIT, FIXED, PULL_DOWN_TO_REFRESH, RELEASE_TO_LOAD, COMPLETE
	}

	enum FixedType {
		ZERO, LOADING, TOPING
	}

	/**
	 * The two boolean methods return true when they have updated the state row themselves; false
	 * lets the layout show its default text.
	 */
	public interface PtrCallback {
		void onRefreshStart(PtrLayout target);

		void onClick(View target);

		boolean onPtrPullDownToRefresh(PtrLayout target);

		boolean onPtrReleaseToLoad(PtrLayout target);
	}
}
