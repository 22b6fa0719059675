/*
 * Supplies the rows of a list of system notices, keeping its own copy of the messages, sorted by
 * their natural order, and binding each to a recycled row view through a ViewHolder kept as the
 * view's tag. Each row shows a title, the content text, a relative time, and, depending on the
 * notice, an action button, a text with the operation result, or neither. Clicking the button
 * hands that row's notice to the listener given to setOnAdapterBtnClickListener. Clicks are
 * ignored while no listener is set. setData replaces all rows and redraws the list.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.SystemNoticeMessage;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;

public class SystemNoticeMsgAdapter extends BaseAdapter {
    /**
     * References are copied into this separate list, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private ArrayList<SystemNoticeMessage> systemNotice = new ArrayList<SystemNoticeMessage>();
    private LayoutInflater inflater;
    OnAdapterBtnClickListener mOnAdapterBtnClickListener;

    public SystemNoticeMsgAdapter(Context context,
                                  ArrayList<SystemNoticeMessage> friendArrayList) {
        inflater = LayoutInflater.from(context);
        // Collections.sort reorders the caller's list in place before it is copied, so the caller
        // sees the sorted order too.
        Collections.sort(friendArrayList);
        this.systemNotice.addAll(friendArrayList);
    }

    public void setData(ArrayList<SystemNoticeMessage> friendArrayList) {
        // Clearing first keeps rows from an earlier data set from being left behind.
        // notifyDataSetChanged then makes the list redraw.
        this.systemNotice.clear();
        Collections.sort(friendArrayList);
        this.systemNotice.addAll(friendArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return systemNotice.size();
    }

    @Override
    public Object getItem(int position) {
        return systemNotice.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row view is inflated and its child views looked up only once. Recycled rows get their
        // cached holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_notice_msg, null);
            holder = new ViewHolder();
            holder.touxiangImageView = (ImageView) convertView
                    .findViewById(R.id.circle_touxiang_imageView);
            holder.circleName = (TextView) convertView
                    .findViewById(R.id.circle_name_tv);
            holder.notice_time = (TextView) convertView
                    .findViewById(R.id.notice_time);
            holder.signature = (TextView) convertView
                    .findViewById(R.id.circle_kouhao_text);
            holder.btn = (TextView) convertView.findViewById(R.id.btn);
            holder.tv_operation_type = (TextView) convertView.findViewById(R.id.tv_operation_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SystemNoticeMessage notice = systemNotice.get(position);

        holder.circleName.setText(notice.getDisPlayTitle());

        if (notice.isNeedOperation()) {
            holder.btn.setVisibility(View.VISIBLE);
        } else {
            holder.btn.setVisibility(View.GONE);
        }

        // This block settles the final visibility of both views. With no operation needed, both
        // are hidden. With an operation needed and a non-empty spare text, the result text
        // replaces the button. Otherwise only the button shows. Both views are set in every branch
        // because a recycled row keeps the visibility it had for an earlier notice.
        if (notice.isNeedOperation()) {
            if(notice.getSpare() != null && ! "".equals(notice.getSpare())){
                holder.btn.setVisibility(View.GONE);
                holder.tv_operation_type.setVisibility(View.VISIBLE);
                holder.tv_operation_type.setText(notice.getSpare());
            }else{
                holder.btn.setVisibility(View.VISIBLE);
                holder.tv_operation_type.setVisibility(View.GONE);
            }

        } else {
            holder.btn.setVisibility(View.GONE);
            holder.tv_operation_type.setVisibility(View.GONE);
        }
        if (notice.getContentDisplay().contains(App.getInstance().getString(R.string.the_match_string))) {

            // The trimmed content loses its first 8 and last 2 characters and gets the kicked-out
            // text in front. For example, a trimmed length of 20 keeps characters 8 to 17. The
            // trimmed length must be at least 10, or substring throws.
            int length = notice.getContentDisplay().trim().length();
            String contentDisplay = App.getInstance().getString(R.string.kicked_ouf_of) + " " + notice.getContentDisplay().trim().substring(8, length - 2);
            holder.signature.setText(contentDisplay);
        } else {
            holder.signature.setText(notice.getContentDisplay());
        }



        // The stored creation time string is parsed to a long before it is turned into relative
        // text.
        holder.notice_time.setText(TimeUtil.getRelativeTimeString(TimeUtil.string2Long(notice.getCreateTime())));
        // A new listener is attached on every bind so that a recycled row reports its current
        // notice, not the one it showed before.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAdapterBtnClickListener != null) {
                    mOnAdapterBtnClickListener.onBtnClick(notice);
                }
            }
        });

        return convertView;
    }


    public void setOnAdapterBtnClickListener(OnAdapterBtnClickListener mOnAdapterBtnClickListener) {
        this.mOnAdapterBtnClickListener = mOnAdapterBtnClickListener;
    }

    static class ViewHolder {
        ImageView touxiangImageView;
        TextView circleName;
        TextView signature;//签名   公告内容
        TextView notice_time;//时间
        TextView btn;//接受、拒绝按钮
        TextView tv_operation_type;//操作结果
    }
}
