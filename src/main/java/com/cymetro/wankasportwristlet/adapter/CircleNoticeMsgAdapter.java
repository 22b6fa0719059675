/*
 * Lists circle system notices as item_circle_notice_msg rows, each with a fixed title, the notice
 * text and an action button. The constructor copies the given notices, and setData replaces them
 * and notifies the list. The button is shown only for notices not sent by the current user whose
 * isSuccess is not 2. Tapping it hands that notice to the listener set through
 * setOnAdapterBtnClickListener.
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
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;

import java.util.ArrayList;

// 圈子_系统消息
public class CircleNoticeMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ChatMsgEntity> systemNotice = new ArrayList<ChatMsgEntity>();
	Context mContext;

	public CircleNoticeMsgAdapter(Context context,
			ArrayList<ChatMsgEntity> friendArrayList) {
		inflater = LayoutInflater.from(context);

		systemNotice.addAll(friendArrayList);
		mContext = context;
	}

	public void setData(ArrayList<ChatMsgEntity> friendArrayList) {
		systemNotice.clear();
		systemNotice.addAll(friendArrayList);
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

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_circle_notice_msg,
					null);
			holder = new ViewHolder();
			holder.touxiangImageView = (ImageView) convertView
					.findViewById(R.id.circle_touxiang_imageView);
			holder.circleName = (TextView) convertView
					.findViewById(R.id.circle_name_tv);
			holder.notice_time = (TextView) convertView
					.findViewById(R.id.notice_time);
			holder.signature = (TextView) convertView
					.findViewById(R.id.circle_kouhao_text);
			holder.tv_operation_type = (TextView) convertView
					.findViewById(R.id.tv_operation_type);
			holder.btn = (TextView) convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChatMsgEntity notice = systemNotice.get(position);
		// The title, button label and hidden operation-type text are the same for every row; only
		// the message changes with the notice.
		holder.circleName.setText(mContext.getString(R.string.wanka_329));
		holder.signature.setText(notice.getMsg());
		holder.btn.setText(mContext.getString(R.string.wanka_215));
		holder.tv_operation_type.setVisibility(View.GONE);
		// 判断按钮是否显示
		if (!App.getUserId_2().equals(notice.getFrom())&&notice.getIsSuccess()!=2) {
			// Example: a notice from another user with isSuccess 0 shows the button, while one
			// with isSuccess 2, or one sent by the current user, hides it.
			holder.btn.setVisibility(View.VISIBLE);
		}else {
			holder.btn.setVisibility(View.GONE);
		}
			

		// The listener is set again on every bind, so a recycled button reports the notice of its
		// current row and not the one it was first built for.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is looked up at click time, so a listener set after rows were drawn
				// still receives clicks.
				if (mOnAdapterBtnClickListener != null) {
					mOnAdapterBtnClickListener.onBtnClick(notice);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView touxiangImageView;
		TextView circleName;
		TextView notice_time;

		TextView signature;
		TextView tv_operation_type;
		TextView btn;
	}

	OnAdapterBtnClickListener mOnAdapterBtnClickListener;

	public void setOnAdapterBtnClickListener(
			OnAdapterBtnClickListener onAdapterBtnClickListener) {

		mOnAdapterBtnClickListener = onAdapterBtnClickListener;
	}
}
