/*
 * Lists friends sorted by UserInfo's natural order and mixes two row kinds: an entry row for
 * new-friend requests and a normal friend row. An element whose user_id is null is drawn as the
 * entry row, whose unread dot depends on the pending count from UserRelationDao. Every other
 * element shows nickname, last login day, gender, grade icon, signature and avatar. setData
 * replaces the whole list, sorting it first, then refreshes.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.BarDataTimeHelper;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.IntegralRulesUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Private copy of the friends, refilled by setData; the caller's list is not held.
     */
    private List<UserInfo> friendArrayList = new ArrayList<UserInfo>();

    private boolean haveNewFriend;

    public FriendListAdapter(LayoutInflater inflater, List<UserInfo> friendArrayList, boolean haveNewFriend) {
        this.inflater = inflater;
        this.haveNewFriend = haveNewFriend;
        // Collections.sort reorders the caller's list in place before it is copied, so the caller
        // sees the new order too.
        Collections.sort(friendArrayList);
        this.friendArrayList.addAll(friendArrayList);
    }

    public void setData(List<UserInfo> friendArrayList) {
        this.friendArrayList.clear();
        Collections.sort(friendArrayList);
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the element with no user_id, drawn as the new-friend entry; type 1 marks a
        // real friend.
        return friendArrayList.get(position).getUser_id() == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 0 ? getNewFriendView(convertView, parent) : getNormalView(position,
                convertView);
    }

    private View getNormalView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friend_list, null);
            holder = new ViewHolder(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo entity = friendArrayList.get(position);
        // Starts empty on each bind, so a missing or unparsable login time leaves no date from a
        // previously bound friend.
        String timeStr = "";
        if (!TextUtils.isEmpty(entity.getLoginTime())) {
            try {
                // The login time is parsed with a millisecond pattern and reformatted as
                // month/day; any exception is logged with the raw value and leaves the text empty.
                timeStr = BarDataTimeHelper.toDayStr(TimeUtil.string2Date(entity.getLoginTime(),
                        "yyyy-MM-dd HH:mm:ss.SSS"), "MM/dd", false);
            } catch (Exception e) {
                L.wBug("获取登录好友的登录时间时异常", entity.getLoginTime(), e.getMessage());
            }
        }
        holder.nickName.setText(entity.getNick());
        holder.sexImageView.setVisibility(View.VISIBLE);
        // Reset before the gender check because a recycled row may still be selected; only gender
        // 1 selects the icon.
        holder.sexImageView.setSelected(false);
        holder.time.setText(timeStr);
        // 性别
        if (entity.getGender() == 1) {
            holder.sexImageView.setSelected(true);
        }
        // 等级
        holder.rankImageView.setVisibility(View.GONE);

        holder.rankImageView.setVisibility(View.VISIBLE);
        // The grade icon is looked up from the friend's points.
        final int rankResId = IntegralRulesUtil.GetGradeDrawableResource(entity.getPoints());
        holder.rankImageView.setImageResource(rankResId);
        holder.signature.setText(entity.getSignature());
        // 头像
        UILUtil.displayUserIco(entity.getHeadpath(), holder.touxiangImageView);

        return convertView;
    }

    private View getNewFriendView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_friend_list_new_friend, null);
        }

        // Queried on each bind rather than cached, so the dot follows the pending-request count
        // whenever the list refreshes.
        FindView.byId(convertView, R.id.iv_noread).setVisibility(UserRelationDao.getNewFriendsNum() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

}
