/*
 * Turns a recorded list of track points into map overlays through an IMapWrapper, so the same
 * drawing code serves either map implementation. draw clears the map and splits the points
 * wherever the route value changes. It hands each piece to drawList, which draws a single point as
 * a dot and longer pieces as lines colored by speed. getColor maps speed to green, blue or red
 * using per-sport thresholds. Every overlay the wrapper returns is kept in mOverlayList, which is
 * emptied at the start of each draw.
 */
package com.cymetro.wankasportwristlet.activity.gps.map;

import android.graphics.Color;

import com.cymetro.wankasportwristlet.activity.gps.PointData;
import com.cymetro.wankasportwristlet.util.MapUtil;
import com.cymetro.wankasportwristlet.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapDrawHelper {

    public static final int PX_LINE = 6;
    public static final int PX_LINE_BG = PX_LINE * 2;
    public static final int COLOR_GREEN = Color.parseColor("#ff22c064");
    public static final int COLOR_YELLOW = Color.parseColor("#fffff100");
    public static final int COLOR_RED = Color.parseColor("#ffff0000");
    public static final int COLOR_BLUE = Color.parseColor("#ff51cdff");
    public static final int COLOR_WHITE = Color.parseColor("#ffffffff");
    public static final int COLOR_GRAY = Color.parseColor("#ffd5d5d5");
    public static final int PX_START_END_DOT = Util.dp2px(5.0F);
    public static final int PX_LINE_DOT = Util.dp2px(5.0F);
    /**
     * Two ascending speed thresholds per sport type key (2, 1 and 3); getColor relies on each
     * array having one entry fewer than colors.
     */
    private static Map<Integer, Double[]> speedRange = new HashMap<>();
    static {
        Double[] speedRangeGoling = new Double[] { 1.5, 3.0 };
        speedRange.put(2, speedRangeGoling);

        Double[] speedRangeRunning = new Double[] { 4.0, 8.0 };
        speedRange.put(1, speedRangeRunning);

        Double[] speedRangeBicycle = new Double[] { 5.0, 10.0 };
        speedRange.put(3, speedRangeBicycle);
    }


    private static int[] colors = new int[]{
            COLOR_GREEN,
            COLOR_BLUE,
            COLOR_RED
    };

    /**
     * Returns the color of the first threshold the speed does not exceed, or the last color when
     * it exceeds them all. For type 1 (4.0, 8.0), speed 3.5 gives green, 5.0 gives blue, and 9.0
     * leaves the loop with i = 2 and gives red. The type must be a key of speedRange.
     */
    public static int getColor(double speed, int type) {
        Double[] speedList = speedRange.get(type);
        int i;
        for (i = 0; i < speedList.length; i++) {
            if (speed <= speedList[i]) {
                return colors[i];
            }
        }
        return colors[i];
    }

    private IMapWrapper mMapWrapper;

    public MapDrawHelper(IMapWrapper mapWrapper) {
        mMapWrapper = mapWrapper;
    }

    //所有点全部画在地图上
    public void draw(List<PointData> list, int sportType) {
        mMapWrapper.clear();
        mOverlayList.clear();

        // One point is shown only as an end dot; two or more are split into runs of equal route
        // value and then get start and end dots.
        switch (list.size()) {
            case 0:
                break;
            case 1:
                drawDot(list.get(0), IMapWrapper.DotType.END);
                break;
            default:
                int start = 0;
                int end;
                // Example: routes 1, 1, 2 draw indices 0..1 inside the loop; after the loop, end
                // equals the list size, so the last run (index 2 alone) is drawn as a middle dot.
                for (end = 1; end < list.size(); end++) {
                    if (list.get(end).getRoute() != list.get(end - 1).getRoute()) {
                        //画线
                        drawList(list.subList(start, end), sportType);
                        start = end;
                    }
                }
                //画线
                drawList(list.subList(start, end), sportType);

                //画起点终点
                drawDot(list.get(0), IMapWrapper.DotType.START);
                drawDot(list.get(list.size() - 1), IMapWrapper.DotType.END);
        }

    }

    /**
     * Holds every overlay object returned by the wrapper for the current drawing; draw empties it
     * together with the map.
     */
    private List<Object> mOverlayList = new ArrayList<>();

    private void drawList(List<PointData> list, int sportType) {
        switch (list.size()) {
            case 0:
                break;
            case 1:
                drawDot(list.get(0), IMapWrapper.DotType.MIDDLE);
                break;
            default:
                //画线
                drawColorLine(list, sportType);
        }
    }

    private void drawColorLine(List<PointData> list, int sportType) {
        if (list == null || list.size() < 2) {
            // Guard only: drawList calls this with two or more points.
            throw new RuntimeException("list长度必须>=2，list = " + (list == null ? list : list.size()));
        }
        List<PointData> partLL = new ArrayList<>();//同一颜色的一段点
        partLL.add(list.get(0));
        PointData lastLatLng = list.get(0);
        int lastColor = getColor(list.get(0).getSpeed(), sportType);
        for (int i = 1; i < list.size(); i++) {
            PointData point = list.get(i);
            int color = getColor(point.getSpeed(), sportType);
            // On a color change the finished run is drawn and the next run restarts from the
            // previous point, so the two lines meet and each segment takes the color of its later
            // point. Colors green, green, blue draw p0–p1 green and p1–p2 blue. Colors blue,
            // green, green give a one-point first run that drawLine skips and a green line p0–p2.
            if (color != lastColor) {
                drawLine(partLL, lastColor);
                partLL.clear();
                partLL.add(lastLatLng);
            }
            partLL.add(point);
            lastColor = color;
            lastLatLng = point;
        }
        drawLine(partLL, lastColor);
    }

    private void drawLine(List<PointData> pointList, int color) {
        // Runs of fewer than two points are skipped, since a line needs two; runs over 10000
        // points first go through MapUtil.limitPointsLessThan10000.
        if (pointList.size() >= 2) {
            if (pointList.size() > 10000) {
                MapUtil.limitPointsLessThan10000(pointList);
            }
            mOverlayList.addAll(mMapWrapper.drawLine(color, pointList));
        }
    }

    private void drawDot(PointData point, IMapWrapper.DotType type) {
        mOverlayList.addAll(mMapWrapper.drawDot(point, type));
    }
}
