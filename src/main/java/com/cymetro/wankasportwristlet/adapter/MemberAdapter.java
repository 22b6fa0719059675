/*
 * Shows one head picture per UserInfo in a list of members, loading each through UILUtil from the
 * user's head path; setData replaces the list and redraws.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;

/**
 * One head icon per user, for a horizontal row of members.
 */
public class MemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<UserInfo> list;

	/**
	 * Keeps the caller's list itself, as setData does.
	 */
	public MemberAdapter(Context context, ArrayList<UserInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setData(ArrayList<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no heads.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its picture is changed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_member_head, parent, false);
		}
		// The picture is requested on every bind, so a reused row gets the current user's head
		// instead of the last one it showed.
		UILUtil.displayUserIco(list.get(position).getHeadpath(),
				(ImageView) convertView.findViewById(R.id.user_touxiang_imageView));
		return convertView;
	}
}
