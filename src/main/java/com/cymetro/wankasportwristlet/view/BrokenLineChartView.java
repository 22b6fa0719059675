/*
 * Shows a horizontally scrolling bar chart of BodyFat readings, with one RecyclerView item per
 * reading. Each item has a pillar whose height is proportional to the weight and a LineView
 * linking it to its neighbours. setListData stores the list, finds the scale maximum and refreshes
 * the adapter, while onMeasure supplies the available height. The adapter measures one item once
 * to learn how much height the parts other than the pillar take, then sizes each pillar in the
 * space left. Each item also shows the reading's time, its weight and an icon comparing it with
 * the previous reading.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.util.ArrayList;
import java.util.List;

public class BrokenLineChartView extends RelativeLayout {
    /**
     * Floor for the scale maximum: readings of 100 or less are scaled against 100.
     */
    private static final float MIN_MAX_WEIGHT = 100;
    private int mMaxHeight = 0;
    private double mMaxWeight = MIN_MAX_WEIGHT;
    /**
     * Height of an item with its pillar at zero, measured once from the first holder created;
     * mDeltaHeight is half the pillar head's height and is passed to each LineView.
     */
    private int mOtherHeight = 0;
    private int mDeltaHeight;
    private List<BodyFat> mData = new ArrayList<>();
    private boolean mIsAnim;
    private RecyclerView mRecycleView;
    private BrokenLineAdapter mAdapter;

    public BrokenLineChartView(Context context) {
        super(context);
        init();

    }

    public BrokenLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrokenLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.weight_line_view, this);
        mRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new BrokenLineAdapter();
        mRecycleView.setAdapter(mAdapter);
    }

    public void setListData(List<BodyFat> listData, boolean isAnim) {
        if (listData != null) {
            mIsAnim = isAnim;
            // The caller's list is kept by reference, not copied.
            mData = listData;
            // The maximum restarts at 100 on each call, so a new list of lighter readings shrinks
            // the scale again.
            mMaxWeight = MIN_MAX_WEIGHT;
            for (BodyFat bodyFat : mData) {
                if (bodyFat.getWeight() > mMaxWeight) {
                    mMaxWeight = bodyFat.getWeight();
                }
            }

            mAdapter.notifyDataSetChanged();
            if (mData.size() > 0) {
                // Scrolls to the last item in the list.
                mRecycleView.smoothScrollToPosition(mData.size() - 1);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content height inside the padding, which is the full range the tallest item may use.
        mMaxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    class BrokenLineAdapter extends RecyclerView.Adapter<BrokenLineHolder> {

        @Override
        public BrokenLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_view_item, parent, false);
            BrokenLineHolder holder = new BrokenLineHolder(view);
            if (mOtherHeight == 0) {
                ViewGroup.LayoutParams params = holder.tvPillar.getLayoutParams();
                // The pillar is set to zero height and the item is measured with 0 specs, which
                // mean UNSPECIFIED with size 0, so the result covers only the fixed parts.
                params.height = 0;
                view.measure(0, 0);
                mOtherHeight = view.getMeasuredHeight();
                mDeltaHeight = holder.ivPillarHead.getMeasuredHeight() / 2;
            }
            return holder;
        }



        @Override
        public void onBindViewHolder(BrokenLineHolder h, int position) {
            BodyFat item = mData.get(position);
            // Pillar height is weight / max × free height. With mMaxHeight 400, mOtherHeight 100,
            // a max of 100 and a weight of 60, it is 0.6 × 300 = 180 px.
            int thisHeight = Util.round0(item.getWeight() / mMaxWeight * (mMaxHeight - mOtherHeight));
            // -1 marks a missing neighbour for the first and last items.
            int preHeight = -1;
            int nextHeight = -1;
            BodyFat preItem = null;
            if (position > 0) {
                preItem = mData.get(position - 1);
                preHeight = Util.round0(preItem.getWeight() / mMaxWeight * (mMaxHeight - mOtherHeight));
            }
            if (position < (mData.size() - 1)) {
                BodyFat nextItem = mData.get(position + 1);
                nextHeight = Util.round0(nextItem.getWeight() / mMaxWeight * (mMaxHeight - mOtherHeight));
            }
            String timeStr = TimeUtil.long2String(item.getTime(), "HH:mm");
            h.tvScaleTime.setText(timeStr);
            h.tvWeight.setText(WeightUnit.getNumStr1(item.getWeight()));
            h.tvTime.setText(timeStr);
            int icoResId = R.drawable.level_icon;
            // The level icon is used for the first item and when the weight is unchanged;
            // otherwise the down icon shows if the previous reading was heavier, and the up icon
            // if it was lighter.
            if (preItem != null && preItem.getWeight() != item.getWeight()) {
                if (preItem.getWeight() > item.getWeight()) {
                    icoResId = R.drawable.down_icon;
                } else {
                    icoResId = R.drawable.up_icon;
                }
            }
            h.ivLift.setImageResource(icoResId);

            ViewGroup.LayoutParams params = h.tvPillar.getLayoutParams();
            params.height = thisHeight;
            h.cvLine.setHeight(preHeight, thisHeight, nextHeight, mDeltaHeight);

            // The entry animation is set on every bind while mIsAnim is true, including items
            // recycled during scrolling.
            if (mIsAnim) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.translate_bottom_weight);
                h.animLayout.setAnimation(anim);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Holds the views of one item, looked up once when the holder is created.
     */
    static class BrokenLineHolder extends RecyclerView.ViewHolder {
        TextView tvPillar;
        TextView tvScaleTime, tvWeight, tvTime;
        ImageView ivLift, ivPillarHead;
        ViewGroup animLayout;
        private final LineView cvLine;

        public BrokenLineHolder(View view) {
            super(view);
            tvScaleTime = (TextView) view.findViewById(R.id.tv_scale_time);
            tvPillar = (TextView) view.findViewById(R.id.tv_pillar);
            tvWeight = (TextView) view.findViewById(R.id.tv_weight);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            ivLift = (ImageView) view.findViewById(R.id.iv_lift);
            ivPillarHead = (ImageView) view.findViewById(R.id.iv_pillar_head);
            animLayout = (ViewGroup) view.findViewById(R.id.layout_anim);
            cvLine = (LineView) view.findViewById(R.id.line_view);
        }


    }
}
