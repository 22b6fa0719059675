/*
 * Shows phone contacts, one row each, in two kinds decided by whether the contact carries a user
 * id. The button text follows the kind, but a click of either kind goes to the one
 * OnBtnClickListener with that row's UserInfo, leaving it to the listener to invite or add.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;

import java.util.ArrayList;

/**
 * Phone contacts: one without a user id gets an invite button, one the server knows as a user
 * gets an add button. Both hand the row's contact to the OnBtnClickListener.
 */
public class InviteFriendsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<UserInfo> list;
	private OnBtnClickListener mOnBtnClickListener;

	public interface OnBtnClickListener {
		void OnClick(UserInfo entity);
	}

	/**
	 * Keeps the caller's list itself, as setData does.
	 */
	public InviteFriendsAdapter(Context context, ArrayList<UserInfo> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.list = list;
	}

	public void setData(ArrayList<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnBtnClickListener(OnBtnClickListener listener) {
		mOnBtnClickListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// Recycled rows are reused as they are; their views are looked up again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_invite_friends, parent, false);
		}
		final UserInfo entity = list.get(position);
		// Any non-empty user id counts as a registered user; for such a user the nick, when
		// present, replaces the phone on the second line.
		boolean isUser = !TextUtils.isEmpty(entity.getUser_id());
		((TextView) convertView.findViewById(R.id.user_name_tv)).setText(
				TextUtils.isEmpty(entity.getContactsName()) ? entity.getPhone() : entity.getContactsName());
		((TextView) convertView.findViewById(R.id.tv_phone)).setText(
				isUser && !TextUtils.isEmpty(entity.getNick()) ? entity.getNick() : entity.getPhone());
		Button btn = (Button) convertView.findViewById(R.id.btn_invite);
		btn.setText(mContext.getString(isUser ? R.string.to_add : R.string.invite_contact));
		// A new listener is set on every bind, so a recycled button always reports the contact now
		// in its row, not the one it first showed.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after the rows are drawn still
				// receives the clicks.
				if (mOnBtnClickListener != null) {
					mOnBtnClickListener.OnClick(entity);
				}
			}
		});
		return convertView;
	}
}
