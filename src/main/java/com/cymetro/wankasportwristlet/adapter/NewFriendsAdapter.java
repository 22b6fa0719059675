/*
 * Lists new-friend entries and chooses each row's look from the entry's relationStatus. Statuses 1
 * and 2 show a status label and hide the accept button. Status 3 shows the button and hands the
 * entry to an OnAdapterBtnClickListener when pressed. The adapter keeps its own copy of the
 * entries, filled by the constructor and replaced by setData.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;

public class NewFriendsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Used to look up the status label strings.
     */
    Context mContext;
    private ArrayList<UserInfo> friendArrayList = new ArrayList<UserInfo>();
    /**
     * Optional; button presses are dropped while it is null.
     */
    OnAdapterBtnClickListener mOnAdapterBtnClickListener;

    public NewFriendsAdapter(Context context, ArrayList<UserInfo> friendArrayList) {
        inflater = LayoutInflater.from(context);
        this.friendArrayList.addAll(friendArrayList);
        mContext = context;
    }

    public void setData(ArrayList<UserInfo> friendArrayList) {
        this.friendArrayList.clear();
        this.friendArrayList.addAll(friendArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friendArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_friends, null);
            holder = new ViewHolder();
            holder.touxiangImageView = (ImageView) convertView.findViewById(R.id.user_touxiang_imageView);
            holder.nickName = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.sure = (ImageButton) convertView.findViewById(R.id.ib_sure);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfo entity = friendArrayList.get(position);
        // Status 1 shows wanka_331 and names the row as "name(phone)" from the contact name and
        // phone, or by the phone alone when no contact name is set.
        if (entity.getRelationStatus() == 1) {
            holder.sure.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mContext.getString(R.string.wanka_331));
            holder.nickName.setText(TextUtils.isEmpty(entity.getContactsName()) ? entity.getPhone() :
                    String.format("%s(%s)", entity.getContactsName(), entity.getPhone()));
        } else if (entity.getRelationStatus() == 2) {
            // Status 2 shows wanka_106 and falls back to the user_id when the nickname is empty.
            holder.sure.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mContext.getString(R.string.wanka_106));
            holder.nickName.setText(TextUtils.isEmpty(entity.getNick()) ? entity.getUser_id() : entity.getNick());

        } else if (entity.getRelationStatus() == 3) {
            // Status 3 shows the button instead of a label. The listener is set on each bind so it
            // carries this row's entity rather than one from a recycled row.
            holder.sure.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.nickName.setText(entity.getNick());
            holder.sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAdapterBtnClickListener != null) {
                        mOnAdapterBtnClickListener.onBtnClick(entity);
                    }
                }
            });
        }
        // 头像
        UILUtil.displayUserIco(entity.getHeadpath(), holder.touxiangImageView);
        return convertView;
    }

    /**
     * Replaces any earlier listener; passing null makes presses ignored.
     */
    public void setOnAdapterBtnClickListener(OnAdapterBtnClickListener mOnAdapterBtnClickListener) {
        this.mOnAdapterBtnClickListener = mOnAdapterBtnClickListener;
    }

    /**
     * Holds the row's child views as the row tag, so lookups run only on inflation.
     */
    class ViewHolder {
        ImageView touxiangImageView;
        TextView nickName;
        TextView status;
        ImageButton sure;
    }
}
