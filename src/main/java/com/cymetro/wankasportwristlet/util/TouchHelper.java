/*
 * Forwards touch events to a TouchCallback. Down goes to onDown, while up and cancel both go to
 * onUp with the event's coordinates, and the callback's return value becomes the consumption
 * result. isTouching reports whether a down has been seen without a later up or cancel.
 * SimpleTouchCallback consumes nothing.
 */
package com.cymetro.wankasportwristlet.util;

import android.view.MotionEvent;

/**
 * 文件描述：事件分发辅助类
 */
public class TouchHelper {

    private TouchCallback mCallback;
    //是否正在触摸
    private boolean isTouching = false;

    public TouchHelper(TouchCallback callback){
        mCallback = callback;
    }

    public boolean onTouchEvent(MotionEvent ev){
        boolean result = false;
        // The masked action strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // fall to default and return false.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                return mCallback.onDown(ev);
            // Cancel is reported as an up, so callbacks cannot tell a cancelled gesture from a
            // release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouching = false;
                return mCallback.onUp(ev, ev.getX(), ev.getY());
            default:
        }
        return result;
    }

    public boolean isTouching() {
        return isTouching;
    }

    public interface TouchCallback{
        /**
         * 触摸屏幕
         * @param ev
         * @return true 表示事件已被消费 否则没有被消费
         */
        boolean onDown(MotionEvent ev);

        /**
         * 松开
         * @param ev
         * @param x
         * @param y
         * @return true 表示事件已被消费 否则没有被消费
         */
        boolean onUp(MotionEvent ev, float x, float y);
    }

    public static class SimpleTouchCallback implements TouchCallback{

        @Override
        public boolean onUp(MotionEvent ev, float x, float y) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            return false;
        }
    }
}
