package com.cymetro.wankasportwristlet.util;

/**
 * Maps a percent to a value between start and end and back: 0 is start, 1 is end, and percents
 * outside 0..1 go past them.
 */
public class StartEndPercent {
    private float start;
    private float end;

    public StartEndPercent() {
    }

    public StartEndPercent(float start, float end) {
        setStartEnd(start, end);
    }

    public void setStartEnd(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public float getValue(float percent) {
        return start + (end - start) * percent;
    }

    public float getPercent(float value) {
        return (value - start) / (end - start);
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }
}
