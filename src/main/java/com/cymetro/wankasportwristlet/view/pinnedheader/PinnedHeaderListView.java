package com.cymetro.wankasportwristlet.view.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the top section pinned at the top
 * edge; the next header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    private SectionedBaseAdapter mAdapter;
    private View mPinnedHeader;
    private int mPinnedSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mPinnedHeader = null;
        mPinnedSection = -1;
        super.setAdapter(adapter);
    }

    /**
     * Adapter position of a list row, or -1 for header/footer views and positions past the end.
     */
    private int toAdapterPosition(int rawPosition) {
        int position = rawPosition - getHeaderViewsCount();
        return mAdapter == null || position < 0 || position >= mAdapter.getCount() ? -1 : position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = toAdapterPosition(getFirstVisiblePosition());
        if (first < 0 || getChildCount() == 0) {
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        if (section < 0) {
            return;
        }
        // A fresh header view each time the section changes; the adapter may reuse the old one.
        mPinnedHeader = mAdapter.getSectionHeaderView(section, section == mPinnedSection ? mPinnedHeader : null, this);
        mPinnedSection = section;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mPinnedHeader.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int headerHeight = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, headerHeight);

        // The next section's header row pushes the pinned one up once it reaches it.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = toAdapterPosition(getFirstVisiblePosition() + i);
            if (position >= 0 && mAdapter.isSectionHeader(position)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, width, headerHeight);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Click listener that tells section headers from items and gives an item's section and its
     * index in that section. Clicks on header/footer views of the list are not passed on.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            if (!(adapterView instanceof PinnedHeaderListView)) {
                return;
            }
            PinnedHeaderListView list = (PinnedHeaderListView) adapterView;
            int position = list.toAdapterPosition(rawPosition);
            if (position < 0) {
                return;
            }
            SectionedBaseAdapter adapter = list.mAdapter;
            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
