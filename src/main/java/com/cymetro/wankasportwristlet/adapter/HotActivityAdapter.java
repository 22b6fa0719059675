/*
 * Shows hot activities as rows with a title, member count, content text, unread dot and icon,
 * ordered by ActivityForCircle's natural ordering. The adapter holds its own list, filled by the
 * constructor and replaced by setData. Both sort the caller's list in place before copying it.
 * getView reuses recycled rows through a tagged ViewHolder.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;
import java.util.Collections;

public class HotActivityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ActivityForCircle> hotActivitydata = new ArrayList<ActivityForCircle>();

    public HotActivityAdapter(LayoutInflater inflater, ArrayList<ActivityForCircle> hotActivitydata) {
        this.inflater = inflater;
        // Sorting mutates the argument list. The adapter keeps a copy, so later changes to that
        // argument are not seen until setData.
        Collections.sort(hotActivitydata);
        this.hotActivitydata.addAll(hotActivitydata);
    }

    public void setData(ArrayList<ActivityForCircle> hotActivitydata) {
        this.hotActivitydata.clear();
        Collections.sort(hotActivitydata);
        this.hotActivitydata.addAll(hotActivitydata);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotActivitydata.size();
    }

    @Override
    public Object getItem(int position) {
        return hotActivitydata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle, null);

            holder = new ViewHolder();
            holder.touxiangImageView = (ImageView) convertView.findViewById(R.id.circle_touxiang_imageView);
            holder.circleName = (TextView) convertView.findViewById(R.id.circle_name_tv);
            holder.peopleNumber = (TextView) convertView.findViewById(R.id.people_number);
            holder.signature = (TextView) convertView.findViewById(R.id.circle_kouhao_text);
            holder.iv_noread = (ImageView) convertView.findViewById(R.id.iv_noread);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityForCircle ac = hotActivitydata.get(position);
        holder.circleName.setText(ac.getTitle());
        // The member count is concatenated with the wanka_201 string; no separator is added here.
        holder.peopleNumber.setText(ac.getUserCount() + parent.getContext().getString(R.string.wanka_201));
        holder.signature.setText(ac.getContent());
        // Both branches are needed because a recycled row may still show the dot from an earlier
        // activity.
        if (ac.getUnreadNum() > 0) {
            holder.iv_noread.setVisibility(View.VISIBLE);
        } else {
            holder.iv_noread.setVisibility(View.GONE);
        }
        UILUtil.displayGroupIco(ac.getIcon(), holder.touxiangImageView);

        return convertView;
    }

    /**
     * Caches the row's child views as the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView touxiangImageView;
        TextView circleName;
        TextView peopleNumber;
        TextView signature;
        ImageView iv_noread;
    }

}
