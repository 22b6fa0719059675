/*
 * Adapts two parallel lists, day timestamps and a list of claim items for each day, to a sectioned
 * pinned-header list with one header per day and one row per reading. The lists are held by
 * reference, so the owner changes them and then calls notifyDataSetChanged. A selecting flag
 * switches each row between a choose icon and a checkbox that shows the item's checked state.
 * ClaimItem holds one reading's time and weight plus the member type/id pairs recorded at that
 * timestamp, and the view holders cache child views in each row's tag.
 */
package com.cymetro.wankasportwristlet.activity.scale.claim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.WeightUnit;
import com.cymetro.wankasportwristlet.view.pinnedheader.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

class ClaimDataAdapter extends SectionedBaseAdapter {
    /**
     * Section i's header timestamp. This list must be the same size as mItemListList.
     */
    List<Long> mSectionList;
    List<List<ClaimItem>> mItemListList;
    private boolean mSelecting = false;

    /**
     * The given lists are stored without copying, so later changes by the owner show up after
     * notifyDataSetChanged.
     */
    public ClaimDataAdapter(List<Long> list, List<List<ClaimItem>> data) {
        mSectionList = list;
        mItemListList = data;
    }

    @Override
    public Object getItem(int section, int position) {
        // No item object is exposed; callers read rows from the lists directly by section and
        // position.
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mSectionList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Assumes the section index is below mItemListList's size, which holds while both lists
        // have equal length.
        return mItemListList.get(section).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ClaimItemViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claim_data_item, parent, false);
            holder = new ClaimItemViewHolder(convertView);
        } else {
            // A recycled row already carries its holder, which the holder's constructor stored in
            // the tag.
            holder = (ClaimItemViewHolder) convertView.getTag();
        }
        ClaimItem item = mItemListList.get(section).get(position);
        // Only the hour and minute are shown here because the section header carries the date.
        holder.tvTime.setText(TimeUtil.long2String(item.getTime(), "HH:mm"));
        holder.tvWeight.setText(WeightUnit.getNumStr1(item.getWeight()));
        holder.tvUnit.setText(WeightUnit.getUnitStr());
        // The checkbox state is bound only while selecting. setSelecting rebinds all visible rows,
        // so a stale state on a recycled row is overwritten before the checkbox becomes visible.
        holder.ivChoose.setVisibility(mSelecting ? View.GONE : View.VISIBLE);
        holder.cbCheck.setVisibility(mSelecting ? View.VISIBLE : View.GONE);
        if (mSelecting) {
            holder.cbCheck.setChecked(item.isChecked());
        }
        return convertView;
    }

    public boolean isSelecting() {
        return mSelecting;
    }

    public void setSelecting(boolean selecting) {
        mSelecting = selecting;
        // Rebinding makes the visible rows switch between icon and checkbox at once.
        notifyDataSetChanged();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        final ClaimSectionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claim_data_section, parent, false);
            holder = new ClaimSectionViewHolder(convertView);

        } else {
            holder = (ClaimSectionViewHolder) convertView.getTag();
        }
        // The header date pattern comes from a string resource and is applied to the section's
        // timestamp.
        holder.tvTime.setText(TimeUtil.long2String(mSectionList.get(section), parent.getContext().getString(R.string.date_format)));

        return convertView;
    }

    static class ClaimSectionViewHolder {
        private final TextView tvTime;

        ClaimSectionViewHolder(View itemView) {
            super();
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            // Storing the holder in the tag lets a recycled view get its cached children back
            // without another lookup.
            itemView.setTag(this);
        }
    }

    static class ClaimItemViewHolder {
        private final TextView tvTime;
        private final TextView tvWeight;
        private final TextView tvUnit;
        private final ImageView ivChoose;
        private final CheckBox cbCheck;

        ClaimItemViewHolder(View itemView) {
            super();
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvWeight = (TextView) itemView.findViewById(R.id.tv_weight);
            tvUnit = (TextView) itemView.findViewById(R.id.tv_unit);
            ivChoose = (ImageView) itemView.findViewById(R.id.add_imageView);
            cbCheck = (CheckBox) itemView.findViewById(R.id.agree_agerrment_chb);
            itemView.setTag(this);
        }
    }

    static class ClaimItem {
        /**
         * Gets one pair per record sharing this item's timestamp, added through addTypeId.
         */
        List<MemberTypeId> typeIdList = new ArrayList<MemberTypeId>();
        private long time;
        private double weight;
        /**
         * Defaults to false, so items rebuilt by a reload start unchecked.
         */
        private boolean checked;

        ClaimItem(long time, double weight) {
            this.time = time;
            this.weight = weight;
        }

        /**
         * Returns this, so the constructor and the first pair can be chained in one expression.
         */
        ClaimItem addTypeId(int type, int id) {
            typeIdList.add(new MemberTypeId(type, id));
            return this;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            return "ClaimItem{" +
                    "time=" + time +
                    ", weight=" + weight +
                    ", typeIdList=" + typeIdList +
                    ", checked=" + checked +
                    '}';
        }
    }

    /**
     * A member type and id pair read from a record; toString makes it readable in logged lists.
     */
    static class MemberTypeId {
        int type;
        int id;

        MemberTypeId(int type, int id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public String toString() {
            return "MemberTypeId{" +
                    "type=" + type +
                    ", id=" + id +
                    '}';
        }
    }
}
