/*
 * Lays out a stack of children whose vertical positions all follow one shared fraction, mPercent,
 * so dragging one panel moves the rest in step. onMeasure measures the children and then stores a
 * start top and an end top for each named child in percentMap. layoutChildren turns the fraction
 * into each child's top, and also sets three alpha values from extra map entries keyed by integer
 * constants. ViewDragHelper lets any child be dragged vertically; each move turns the dragged
 * child's top back into a fraction, repositions the other children and informs the Callback. On
 * release the panel settles to its start or end, advanced frame by frame through computeScroll.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.MathUtil;
import com.cymetro.wankasportwristlet.util.StartEndPercent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ScalesMainLayout extends ViewGroup {

    /**
     * Shared drag fraction used by layout. It is updated only after the callback has run and the
     * other children have moved.
     */
    private float mPercent = 0F;
    private Callback mCallback;

    private View mBgView;
    private View mDialView;
    private View mHeadView;
    private View mBarView;
    private View mBrokenLineView;
    private View mMyXxxLayout;
    private View mIvHead;
    private View mTvName;
    private View mTvWeight;

    private GestureDetector mGestureDetector;
    private ViewDragHelper mDragHelper;

    /**
     * Keys are either child views, for their top positions, or the boxed KEY_* integers, for alpha
     * curves; lookups with any other key return null.
     */
    private Map<Object, StartEndPercent> percentMap = new HashMap<Object, StartEndPercent>();
    public static final int KEY_DIAL_ALPHA = 1;
    public static final int KEY_NAME_ALPHA = 2;
    public static final int KEY_WEIGHT_ALPHA = 3;


    public ScalesMainLayout(Context context) {
        super(context);
        init();
    }

    public ScalesMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScalesMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Claims the scroll only when it is more vertical than horizontal, which
                // onInterceptTouchEvent needs before taking the touch from a child.
                return Math.abs(distanceY) > Math.abs(distanceX);
            }
        });
        // The detector sees every event; a finger held still before a drag must still scroll.
        mGestureDetector.setIsLongpressEnabled(false);


        // A sensitivity of 2.0 halves the helper's touch slop, so a drag is recognised after a
        // shorter move.
        mDragHelper = ViewDragHelper.create(this, 2.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Every child can be grabbed, so each child needs an entry in percentMap or the
                // callbacks below fail.
                return true;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A non-zero vertical range lets the helper capture vertical drags even over
                // clickable children.
                return getMeasuredHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy){
                StartEndPercent startEndPercent = percentMap.get(child);
                // Sorting the two bounds with the proposed top and taking the middle value clamps
                // top between them, whichever bound is larger. With bounds 700 and 400 and a top
                // of 900, the sorted array is 400, 700, 900, and 700 is returned. The second bound
                // is read at 1.1 rather than 1.
                int[] arr = new int[]{MathUtil.round(startEndPercent.getValue(0)), top, MathUtil.round(startEndPercent.getValue(1.1F))};
                Arrays.sort(arr);
                return arr[1];
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                StartEndPercent startEndPercent = percentMap.get(changedView);
                // The helper has already moved the dragged view, so its top is turned back into
                // the fraction that every other child follows.
                float p = startEndPercent.getPercent(top);

                if (mCallback != null) {
                    mCallback.onPercentChange(p);
                }

                // The dragged view is skipped so the position the helper gave it is not
                // overwritten.
                layoutChildren(changedView, p);
                mPercent = p;

            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel){
                StartEndPercent startEndPercent = percentMap.get(releasedChild);
                float p = startEndPercent.getPercent(releasedChild.getTop());

                boolean openFlag;
                // Velocity is in pixels per second. A fling faster than 800 upward opens and one
                // faster than 800 downward closes; otherwise a fraction above 0.5 opens.
                if(yvel < -800){
                    openFlag = true;
                }else if(yvel > 800){
                    openFlag = false;
                }else {
                    if(p > 0.5){
                        openFlag = true;
                    }else {
                        openFlag = false;
                    }
                }

                if(openFlag){
                    mDragHelper.settleCapturedViewAt(0, MathUtil.round(startEndPercent.getEnd()));

                }else {
                    mDragHelper.settleCapturedViewAt(0,  MathUtil.round(startEndPercent.getStart()));
                }

                // Starts the frame loop; computeScroll keeps settling until the helper reports it
                // is done.
                ViewCompat.postInvalidateOnAnimation(ScalesMainLayout.this);
            }
        });


    }

    @Override
    protected void onFinishInflate() {
        mBgView = findViewById(R.id.view_bg);
        mDialView = findViewById(R.id.layout_dial);
        mHeadView = findViewById(R.id.layout_head);
        mBarView = findViewById(R.id.mScaleView);
        mBrokenLineView = findViewById(R.id.mLineAddView);
        mMyXxxLayout = findViewById(R.id.layout_my_xxx);
        mIvHead = findViewById(R.id.civ_user);
        mTvName = findViewById(R.id.tv_username);
        mTvWeight = findViewById(R.id.tv_weight_small);

        // Every direct child gets a default entry first, so a child without explicit bounds still
        // has one when it is dragged or laid out.
        for (int i = 0; i < getChildCount(); i++) {
            percentMap.put(getChildAt(i), new StartEndPercent());
        }

        //默认动画百分比
        percentMap.put(KEY_DIAL_ALPHA, new StartEndPercent(1.0f, 0));
        // The name alpha, like the dial's, is built with 1 then 0, while the weight text's is
        // built with 0 then 1, so the weight text runs opposite to the other two.
        percentMap.put(KEY_NAME_ALPHA, new StartEndPercent(1.0f, 0));
        percentMap.put(KEY_WEIGHT_ALPHA, new StartEndPercent(0, 1.0f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's own size comes first because the child limits and the stored bounds are
        // computed from getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureAllChild(widthMeasureSpec, heightMeasureSpec);
        // Bounds are built from the children's measured heights, so they must follow
        // measureAllChild; they are recomputed on every measure pass.
        setAllChildPosition();
    }

    /**
     * For a 1000 px layout with a 300 px bar, a 300 px line chart and a 200 px head, the bar goes
     * from 700 to 400 and the line chart from 1000, just below the bottom edge, to 700. The head
     * goes from 500 to 100, which centres it in the 400 px left above the bar.
     */
    private void setAllChildPosition() {
        //bg
        percentMap.get(mBgView).setStartEnd(
                getMeasuredHeight() - mBarView.getMeasuredHeight() - mHeadView.getMeasuredHeight() + mIvHead.getMeasuredHeight() / 2 - mBgView.getMeasuredHeight()
                , getMeasuredHeight() - mBarView.getMeasuredHeight() - mBrokenLineView.getMeasuredHeight() - mBgView.getMeasuredHeight());
        //My_xxx
        percentMap.get(mMyXxxLayout).setStartEnd(
                getMeasuredHeight() - mBarView.getMeasuredHeight() - mHeadView.getMeasuredHeight() + mIvHead.getMeasuredHeight() / 2 - mMyXxxLayout.getMeasuredHeight()
                , (getMeasuredHeight() - mBarView.getMeasuredHeight() - mBrokenLineView.getMeasuredHeight() - mHeadView.getMeasuredHeight()) / 2 + (mIvHead.getMeasuredHeight() - mMyXxxLayout.getMeasuredHeight()) / 2);
        //dial
        percentMap.get(mDialView).setStartEnd(
                (getMeasuredHeight() - mBarView.getMeasuredHeight() - mHeadView.getMeasuredHeight() + mIvHead.getMeasuredHeight() / 2 - mDialView.getMeasuredHeight()) / 2 - dp2px(6)
                , (getMeasuredHeight() - mBarView.getMeasuredHeight() - mBrokenLineView.getMeasuredHeight() - mHeadView.getMeasuredHeight()) / 2 - (dp2px(100) - mIvHead.getMeasuredHeight() / 2));
        //head
        percentMap.get(mHeadView).setStartEnd(
                getMeasuredHeight() - mBarView.getMeasuredHeight() - mHeadView.getMeasuredHeight()
                , (getMeasuredHeight() - mBarView.getMeasuredHeight() - mBrokenLineView.getMeasuredHeight() - mHeadView.getMeasuredHeight()) / 2
        );
        //bar
        percentMap.get(mBarView).setStartEnd(getMeasuredHeight() - mBarView.getMeasuredHeight(), getMeasuredHeight() - mBarView.getMeasuredHeight() - mBrokenLineView.getMeasuredHeight());
        //brokenline
        percentMap.get(mBrokenLineView).setStartEnd(getMeasuredHeight(), getMeasuredHeight() - mBrokenLineView.getMeasuredHeight());
    }


    /**
     * mBgView、mDialView、mHeadView、mMyXxxLayout使用自己的方式测量
     */
    private void measureAllChild(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mBgView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mDialView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mHeadView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mMyXxxLayout, widthMeasureSpec, heightMeasureSpec);
        //bar and broken line charts share the same height
        int childHeight = (getMeasuredHeight() - mHeadView.getMeasuredHeight()) / 2 - dp2px(5);

        // AT_MOST lets each chart be smaller than the limit, and its real measured height then
        // drives the bounds.
        mBarView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST)
                , MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));

        mBrokenLineView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST)
                , MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Passing null skips no child, so every child and alpha is placed from the stored
        // fraction, including on a relayout during a drag.
        layoutChildren(null, mPercent);
    }

    private void layoutChildren(View curView, float percent) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != curView) {
                layoutChild(child, MathUtil.round(percentMap.get(child).getValue(percent)));
            }
        }
        // The three alphas follow the same fraction as the positions, and the KEY_* entries they
        // read are always added in onFinishInflate.
        mDialView.setAlpha(percentMap.get(KEY_DIAL_ALPHA).getValue(percent));
        mTvName.setAlpha(percentMap.get(KEY_NAME_ALPHA).getValue(percent));
        mTvWeight.setAlpha(percentMap.get(KEY_WEIGHT_ALPHA).getValue(percent));
    }

    private void layoutChild(View child, int top) {
        // Every child is placed flush left at its measured size; only the top varies.
        child.layout(0, top, child.getMeasuredWidth(), child.getMeasuredHeight() + top);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        boolean b = false;
        try {
            // An exception from the helper is printed and treated as no intercept.
            b = mDragHelper.shouldInterceptTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The gesture detector sees every event, so its scroll distances stay accurate. Both must
        // agree before the touch is taken from the children.
        boolean g = mGestureDetector.onTouchEvent(ev);
        return b && g;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        try {
            mDragHelper.processTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning true keeps this view receiving the rest of the gesture, so the drag can
        // continue.
        return true;
    }


    @Override
    public void computeScroll() {
        // Each frame advances the settle animation and schedules another frame until the animation
        // ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(ScalesMainLayout.this);
        }
    }

    /**
     * Rounds the density-scaled value, so 5 dp at a density of 2 gives 10 px.
     */
    private int dp2px(float v) {
        return MathUtil.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }



    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Last fraction reached by a drag or settle; layout reads it but does not change it.
     */
    public float getPercent() {
        return mPercent;
    }

    public interface Callback{
        void onPercentChange(float percent);
    }
}
