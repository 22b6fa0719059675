/*
 * An AbsoluteLayout that, at the start of each touch gesture, tells the ViewGroup set through
 * setInterceptView not to intercept touches. It then dispatches the event normally, so its own
 * children receive the rest of the gesture.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class RequestDisallowInterceptAbsoluteLayout extends AbsoluteLayout {

    public RequestDisallowInterceptAbsoluteLayout(Context context) {
        super(context);
    }

    public RequestDisallowInterceptAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestDisallowInterceptAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    private ViewGroup mInterceptView = null;

    public void setInterceptView(ViewGroup viewGroup) {
        this.mInterceptView = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Requested on each ACTION_DOWN because a ViewGroup clears this flag when a new gesture
        // begins, and the request also passes up to that group's parents; with no view set, events
        // pass through unchanged.
        if (action == MotionEvent.ACTION_DOWN) {
            if(mInterceptView != null) {
                mInterceptView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
