/*
 * A GridView that, while expandable (the default), measures itself tall enough to show all of its
 * rows instead of scrolling within the height it is given.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    private boolean isExpandable;

    public ExpandableHeightGridView(Context context) {
        this(context, null);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isExpandable = true;
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpandable) {
            // MEASURED_SIZE_MASK is the largest size a spec can carry, so AT_MOST with it lets the
            // grid report its full content height.
            int height = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure, since no new layout is requested here.
     */
    public void setExpandable(boolean isExpandable) {
        this.isExpandable = isExpandable;
    }

}
