// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshListView):
// a ListView with a header row and a footer row that open up to show a pull and a refresh.
// The header row counts in the list's positions, so item clicks come one position on.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView mHeader;
    private TextView mFooter;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        listView.addHeaderView(wrap(mHeader), null, false);
        listView.addFooterView(wrap(mFooter), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer row is the last one; the item before it is the last item
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
        return listView;
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    /**
     * A list row sizes itself to its content, so the indicator sits in a frame that shrinks to
     * nothing while the indicator is gone.
     */
    private static FrameLayout wrap(TextView indicator) {
        FrameLayout frame = new FrameLayout(indicator.getContext());
        frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        return frame;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        return lv.getChildCount() == 0
                || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int last = lv.getChildCount() - 1;
        return last < 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    @Override
    protected void showPull(boolean fromStart, int distance, State state) {
        TextView indicator = fromStart ? mHeader : mFooter;
        // A plain TextView with fixed English text stands in for the library's loading layout.
        // That layout also shows an icon and takes its labels from string resources.
        indicator.setText(state == State.REFRESHING ? "Loading..."
                : state == State.RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
        // The pull opens by growing this row inside the list. The library instead scrolls its own
        // frame, so that a loading layout outside the list comes into view.
        indicator.getLayoutParams().height = distance;
        indicator.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
        indicator.requestLayout();
        if (!fromStart && distance > 0) {
            getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
}
