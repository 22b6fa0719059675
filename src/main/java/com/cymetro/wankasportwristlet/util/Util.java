package com.cymetro.wankasportwristlet.util;

import android.app.Activity;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;

import com.cymetro.wankasportwristlet.App;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Sizes and rounding; dp and sp are converted with the app's display metrics.
 */
public class Util {

    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getInstance().getResources().getDisplayMetrics()));
    }

    public static int sp2px(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.getInstance().getResources().getDisplayMetrics()));
    }

    /** Height of the status bar, in px. */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A hint shown smaller than the text typed in its field. */
    public static CharSequence setHintSize(String hint) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new RelativeSizeSpan(0.8f), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Rounded half up to a whole number. */
    public static int round0(double value) {
        return (int) Math.round(value);
    }

    /** Rounded half up to one decimal. */
    public static double round1(double value) {
        return new BigDecimal(Double.toString(value)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
