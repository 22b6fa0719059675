/*
 * A weight dial inflated from round_view, combining a BiaoPan dial, an animated NumberTextView for
 * the value, a unit label and two toe images. setViewData sends one weight to both the dial and
 * the number, animated or not. It also sets a listener so the toe fades stop when the number
 * animation ends. startAnim and stopAnim start and cancel endless fades on the toe images.
 */
package com.cymetro.wankasportwristlet.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.WeightUnit;

public class RoundView extends FrameLayout {

	BiaoPan iv_dial_bg;
	ImageView iv_indicator;
	ImageView iv_left_toe;
	ImageView iv_right_toe;
	NumberTextView mNumberTextView;
	private final TextView mTvUnit;

	Context mContext;

	/**
	 * Default rotation time in ms; getRotateAnim takes its own duration argument, which shadows
	 * this field.
	 */
	int animtime = 2000;

	/**
	 * Weight that maps to a full 360° turn in getDistance.
	 */
	int maxWeight = 360;
	Animation anim1;
	Animation anim2;
	Animation anim3;

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.round_view,
				this, true);
		mNumberTextView = (NumberTextView) view.findViewById(R.id.tv_weight);
		iv_indicator = (ImageView) view.findViewById(R.id.iv_indicator);
		iv_dial_bg = (BiaoPan) view.findViewById(R.id.iv_dial_bg);
		iv_left_toe = (ImageView) view.findViewById(R.id.iv_left_toe);
		iv_right_toe = (ImageView) view.findViewById(R.id.iv_right_toe);
		mTvUnit = (TextView) view.findViewById(R.id.tv_unit);

		mTvUnit.setText(WeightUnit.getUnitStr());
		// The unit text and the dial maximum are read from WeightUnit once, at construction.
		iv_dial_bg.setMax((int) WeightUnit.getNum(190.0, 0));
	}

	public void setViewData(float weight, boolean isAnim) {
		// 动画结束停止播放
		mNumberTextView.setAnimatorListener(new NumberTextView.SimpleAnimatorListener() {
			public void onAnimationEnd(Animator animation) {
				stopAnim();
			}
		});

		if (isAnim) {
			iv_dial_bg.setNewduo(weight);
			mNumberTextView.animFloat(weight);
		} else {
			iv_dial_bg.setNewduoNoAinm(weight);
			mNumberTextView.animFloat(weight, 0L);
		}
	}

	/**
	 * 开始播放两个脚动画
	 */
	public void startAnim() {

		// Each toe gets its own animation so both can be cancelled in stopAnim; the instances are
		// created once and reused on later calls.
		if (anim1 == null)
			anim1 = getAlphaAnim();
		iv_left_toe.setAnimation(anim1);

		if (anim2 == null)
			anim2 = getAlphaAnim();
		iv_right_toe.setAnimation(anim2);

	}

	/**
	 * 停止播放动画
	 */
	public void stopAnim() {

		if (anim1 != null)
			anim1.cancel();

		if (anim2 != null)
			anim2.cancel();

	}

	/**
	 * alpha渐变动画 1-0.1
	 * 
	 * @return
	 */
	private Animation getAlphaAnim() {

		Animation mAnimation = new AlphaAnimation(1, 0.1f);
		mAnimation.setDuration(500);
		// A repeat count of -1 is Animation.INFINITE, so the 500 ms fade from full to 10% opacity
		// repeats until stopAnim cancels it.
		mAnimation.setRepeatCount(-1);

		return mAnimation;

	}

	/**
	 * 获取旋转动画 从0-？°
	 * 
	 * @param toDegrees
	 * @param animtime
	 * @return
	 */
	private Animation getRotateAnim(float toDegrees, int animtime) {

		// The negative end angle turns the view counter-clockwise about its centre; toDegrees 90
		// ends a quarter-turn counter-clockwise.
		Animation mAnimation = new RotateAnimation(0, -toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		mAnimation.setDuration(animtime);
		mAnimation.setRepeatCount(0);// 不重复
		mAnimation.setFillEnabled(true);
		mAnimation.setFillAfter(true);// 如果不添加setFillEnabled和setFillAfter这两句，动画结束后会还原到初始状态。
		return mAnimation;

	}

	/**
	 * 得到改变度数
	 * 
	 * @param weight
	 * @return
	 */
	private float getDistance(double weight) {

		// With maxWeight 360, one unit of weight is one degree, so 90 gives 90 and 45.5 gives
		// 45.5.
		return (float) (weight / maxWeight * 360);

	}

}
