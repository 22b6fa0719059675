package com.cymetro.wankasportwristlet.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding. Truncating to decimals is UnitHelper.roundDown, random ranges are
 * BaseGetImageFragment.randomRange.
 */
public class MathUtil {

    public static int round(float value) {
        return Math.round(value);
    }

    /** Rounded half up to scale decimals, e.g. round(1.25, 1) gives 1.3. */
    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
