/*
 * Holds x labels and several parallel series of integer y values for the bar chart, one list per
 * series. Each series has a maximum that is computed lazily and never drops below a configured
 * floor. Each add appends one label plus one value to every series.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    List<String> xVals = new ArrayList<>();
    List<List<Integer>> yVals = new ArrayList<>();
    int[] maxYns;
    int[] minMaxYns;

    /**
     * Takes one argument per series; each value is the lowest maximum that series will report.
     */
    public BarData(int... minMaxYn) {
        int yAmount = minMaxYn.length;
        maxYns = new int[yAmount];
        minMaxYns = new int[yAmount];
        for (int i = 0; i < yAmount; i++) {
            yVals.add(new ArrayList<Integer>());
            // -1 marks the maximum as not yet computed.
            maxYns[i] = -1;
            minMaxYns[i] = minMaxYn[i];
        }
    }

    public void add(String x, int... ys) {
        xVals.add(x);
        // Each add must supply exactly one value per series, otherwise it throws.
        if (ys.length != yVals.size()) {
            throw new RuntimeException("设置的y值个数应该和添加的y值个数一致：yVals.size = " + yVals.size() + " 不等于：ys.lenght = " + ys.length);
        }
        for (int i = 0; i < ys.length; i++) {
            yVals.get(i).add(ys[i]);
        }
    }

    public int size() {
        return xVals.size();
    }

    public String getX(int index) {
        return xVals.get(index);
    }

    public int getYn(int index, int n) {
        return yVals.get(n).get(index);
    }

    /**
     * Computed on first call and cached. With a floor of 100, values 40 and 80 give 100, while
     * values 40 and 250 give 250.
     */
    public float getMaxYn(int n) {
        if (maxYns[n] == -1) {
            maxYns[n] = minMaxYns[n];
            for (int y : yVals.get(n)) {
                maxYns[n] = y > maxYns[n] ? y : maxYns[n];
            }
        }
        return maxYns[n];
    }

    /**
     * Returns -1 when no x label equals dateStr.
     */
    public int getPositon(String dateStr) {
        return xVals.indexOf(dateStr);
    }
}
