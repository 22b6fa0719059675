/*
 * Backs a circle text chat list in which each message from chat_recode_item is drawn as either the
 * user's own bubble or another member's bubble. getView picks the side from from_type, marks own
 * messages that failed to send, and reports taps on that mark to the OnAdapterBtnClickListener
 * with ONCLICK_KIND_SEND_FAILURE. A time label appears only when a message is at least a minute
 * apart from the one before it, so the result depends on list order. The constructor copies the
 * given messages, and setData replaces them and notifies the list.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.CircleImageView;

import java.util.ArrayList;

/**
 * 圈子 文字 聊天会话记录对话适配器类
 * 
 */
public class ConversationAdapter extends BaseAdapter {

	/**
	 * Passed as the first argument to onBtnClick when the failed-send mark is tapped.
	 */
	public static final String ONCLICK_KIND_SEND_FAILURE = "iv_send_failure";
	private LayoutInflater inflater;
	private ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();

	public ConversationAdapter(Context context,
			ArrayList<ChatMsgEntity> messages) {
		inflater = LayoutInflater.from(context);
		this.messages.addAll(messages);
	}

	public void setData(ArrayList<ChatMsgEntity> friendArrayList) {
		messages.clear();
		messages.addAll(friendArrayList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.chat_recode_item, null);
			holder = new ViewHolder(view);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ChatMsgEntity entity = messages.get(position);
		// 信息分为收和发
		if (entity.getFrom_type() == 0) {
			holder.myLinearLayout.setVisibility(View.VISIBLE);
			holder.otherLinearLayout.setVisibility(View.GONE);
			holder.myContent.setText(entity.getMsg());
			// An isSuccess of 0 means sending failed and shows the mark; any other value hides it.
			int isSuccess = entity.getIsSuccess();
			if (isSuccess == 0) {// 信息发送失败
				holder.iv_send_failure.setVisibility(View.VISIBLE);
			} else {
				holder.iv_send_failure.setVisibility(View.GONE);
			}
			holder.iv_send_failure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnAdapterBtnClickListener != null) {
						mOnAdapterBtnClickListener.onBtnClick(
								ONCLICK_KIND_SEND_FAILURE, entity);
					}
				}
			});

			// Own messages always use the current user's avatar from the App, not a field of the
			// message.
			String my = App.getInstance().getUserInfo().getHeadpath();
			UILUtil.displayUserIco(my, holder.myImageBtn);
		} else if (entity.getFrom_type() == 1) {
			holder.myLinearLayout.setVisibility(View.GONE);
			holder.otherLinearLayout.setVisibility(View.VISIBLE);
			holder.otherContent.setText(entity.getMsg());
			// The from field is split on commas, and only an exact two-part value gives a name:
			// "12,Amy" shows Amy, while "12" or "1,2,3" leave the name empty.
			String[] re = entity.getFrom().split(",");
			if (re.length == 2) {
				holder.tv_othername.setText(re[1]);
			} else {
				holder.tv_othername.setText("");
			}
			String icon = entity.getIcon();
			UILUtil.displayUserIco(icon, holder.otherImageBtn);
		}

		// 消息时间间隔大于一分钟 显示时间
		long current = 0;
		// The first message is compared with 0, so its time shows unless its timestamp is under a
		// minute. Each later message is compared with the one before it.
		if (position > 0) {
			current = messages.get(position - 1).getDate_long();
		}
		long dateLong = entity.getDate_long();
		long time = Math.abs(dateLong - current);
		// Example: a previous message at 1,000,000 ms and this one at 1,030,000 ms differ by
		// 30,000, which is under 60,000, so the label is hidden; at 1,090,000 it shows the
		// relative time.
		if (time < 60 * 1000) {
			holder.tv_messeage_time.setVisibility(View.GONE);
		} else {
			holder.tv_messeage_time.setVisibility(View.VISIBLE);
			holder.tv_messeage_time.setText(TimeUtil
					.getRelativeTimeString(dateLong));
		}

		return view;
	}

	/**
	 * 利用ViewHolder可以提高ListView的效率，其原理是取得ListView的子项的View之后，
	 * 利用setTag、getTag保存每个list item里的不同的component， 从而避免每次都要通过findViewById采获得View。
	 * 
	 * */
	class ViewHolder {
		LinearLayout otherLinearLayout;
		CircleImageView otherImageBtn;
		TextView otherContent;
		TextView tv_othername;

		LinearLayout myLinearLayout;
		CircleImageView myImageBtn;
		TextView myContent;
		ImageView iv_send_failure;

		TextView tv_messeage_time;

		public ViewHolder(View v) {
			otherLinearLayout = (LinearLayout) v
					.findViewById(R.id.formclient_chat_in);
			otherImageBtn = (CircleImageView) v.findViewById(R.id.ib_others_head);
			otherContent = (TextView) v
					.findViewById(R.id.formclient_row_msg_in);
			myLinearLayout = (LinearLayout) v
					.findViewById(R.id.formclient_chat_out);
			myImageBtn = (CircleImageView) v.findViewById(R.id.ib_my_head);
			myContent = (TextView) v.findViewById(R.id.formclient_row_msg_out);
			iv_send_failure = (ImageView) v.findViewById(R.id.iv_send_failure);
			tv_othername = (TextView) v.findViewById(R.id.tv_othername);
			tv_messeage_time = (TextView) v.findViewById(R.id.tv_messeage_time);
			// Storing the holder as the view's tag is what lets getView recover it from a recycled
			// view.
			v.setTag(this);
		}
	}

	OnAdapterBtnClickListener mOnAdapterBtnClickListener;

	public void setOnAdapterBtnClickListener(
			OnAdapterBtnClickListener onAdapterBtnClickListener) {

		mOnAdapterBtnClickListener = onAdapterBtnClickListener;
	}

}
