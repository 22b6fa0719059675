/*
 * Feeds a ListView of users from a list of UserInfo, one item_friend_list row per entry, with a
 * selection circle whose selected state follows each user's isHavacheck flag. The constructor
 * copies the given list, while setData adopts the caller's list as the backing list and tells the
 * view to redraw. getView reuses recycled rows through a ViewHolder kept in the view tag. An entry
 * whose user id is null is drawn as a fixed placeholder row instead of a user.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserInfo> list = new ArrayList<UserInfo>();
	Context mContext;

	public AddFriendsAdapter(Context context,
			List<UserInfo> userInforArrayList) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		// A null list at construction leaves the adapter empty rather than failing; entries are
		// copied, so later changes to the caller's list are not seen here.
		if(userInforArrayList!=null){
		list.addAll(userInforArrayList);}
	}

	public void setData(List<UserInfo> userInforArrayList) {
		// The caller's list itself becomes the backing list, so edits made to it later show up
		// after the next notifyDataSetChanged.
		list = userInforArrayList;
		notifyDataSetChanged();
		
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_friend_list, null);
			holder = new ViewHolder();
			holder.touxiangImageView = (ImageView) convertView
					.findViewById(R.id.user_touxiang_imageView);
			holder.sexImageView = (ImageView) convertView
					.findViewById(R.id.sex_imageView);
			holder.rankImageView = (ImageView) convertView
					.findViewById(R.id.rank_imageView);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			
			holder.time = (TextView) convertView
					.findViewById(R.id.time_textView);
			
			holder.signature = (TextView) convertView
					.findViewById(R.id.signature_textView);
			holder.iv_circle_select = (ImageView) convertView
					.findViewById(R.id.iv_circle_select);
			holder.iv_red_to = (ImageView) convertView
					.findViewById(R.id.iv_red_to);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserInfo entity = list.get(position);
		// Reset on every bind because rows are recycled: the selection circle is always shown and
		// the red marker always hidden.
		holder.iv_circle_select.setVisibility(View.VISIBLE);
		holder.iv_red_to.setVisibility(View.GONE);
		// A null user id marks the placeholder entry: fixed string and icon, empty texts, hidden
		// sex and rank icons, and never selected.
		if (entity.getUser_id()==null) {
			holder.nickName.setText(mContext.getString(R.string.wanka_103));
			holder.signature.setText("");
			holder.touxiangImageView.setImageResource(R.drawable.circle_new_friends_icon);
			holder.sexImageView.setVisibility(View.GONE);
			holder.rankImageView.setVisibility(View.GONE);
			holder.time.setText("");
			holder.iv_circle_select.setSelected(false);

		} else {
			holder.nickName.setText(entity.getNick());
			// The time field is filled with the user's birth date.
			holder.time.setText(entity.getBirthDate());
			holder.sexImageView.setVisibility(View.VISIBLE);
			holder.rankImageView.setVisibility(View.VISIBLE);
			holder.signature.setText(entity.getSignature());
			UILUtil.displayUserIco(entity.getHeadpath(),
					holder.touxiangImageView);
			holder.iv_circle_select.setSelected(entity.isHavacheck());
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView touxiangImageView;
		ImageView sexImageView;
		ImageView rankImageView;
		TextView nickName;
		TextView time;
		TextView signature;
		ImageView iv_circle_select;
		ImageView iv_red_to;
	}

}
