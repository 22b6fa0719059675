/*
 * A TextView whose text is a number shown through a DecimalFormat ("0.0" unless replaced), with
 * getFloat and setFloat as the bridge between text and value. animFloat drives the "Float"
 * property through ObjectAnimator, which reaches getFloat and setFloat by reflection, so renaming
 * either breaks the animation. An optional listener set beforehand is attached to each new
 * animation.
 */
package com.cymetro.wankasportwristlet.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 可以让数字动态运动的TextView
 */
public class NumberTextView extends TextView {
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");
    private ObjectAnimator mAnimator;
    private Animator.AnimatorListener mAnimatorListener;

    public NumberTextView(Context context) {
        super(context);
        init();
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Reformats whatever text the superclass constructor set, so "3" from a layout is shown as
        // "3.0".
        setFloat(getFloat());
    }

    public float getFloat() {
        Number number = 0;
        // Text the format cannot parse, such as an empty string, leaves the value at 0.
        try {
            number = mDecimalFormat.parse(getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return number.floatValue();
    }

    public void setFloat(float number) {
        setText(mDecimalFormat.format(number));
    }

    public void animFloat(float number) {
        animFloat(number, -1);
    }

    public void animFloat(float number, long duration) {
        // Listeners are removed before cancelling so the shared listener gets no cancel or end
        // event from the animation being replaced.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }

        // With a single target value, ObjectAnimator starts from the current getFloat value.
        mAnimator = ObjectAnimator.ofFloat(this, "Float", number);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        if (null != mAnimatorListener) {
            mAnimator.addListener(mAnimatorListener);
        }

        // A negative duration means automatic: 40 ms per unit of change, kept between 500 and 2000
        // ms. Going from 0 to 30 takes 1200 ms, 0 to 5 is raised to 500 ms, and 0 to 100 is capped
        // at 2000 ms.
        if (duration < 0) {
            duration = (long) (Math.abs(number - getFloat()) * 40);
            duration = Math.min(Math.max(500, duration), 2000);
        }
        mAnimator.setDuration(duration).start();
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    /**
     * Affects later parsing and formatting only; the text already shown is not reformatted.
     */
    public void setDecimalFormat(DecimalFormat decimalFormat) {
        mDecimalFormat = decimalFormat;
    }

    /**
     * Empty implementation of every Animator.AnimatorListener callback, so a subclass overrides
     * just the events it needs.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
