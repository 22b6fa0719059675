/*
 * Shows a list of Circle groups, one item_circle row each with name, member count, slogan, group
 * icon and an unread marker. Both the constructor and setData clear the backing list, sort the
 * incoming list and copy it in, so rows always appear in Circle's natural order; setData also
 * tells the list to redraw.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;
import java.util.Collections;

//圈子列表
public class CircleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Circle> myCricle = new ArrayList<Circle>();

	public CircleAdapter(LayoutInflater inflater,
			ArrayList<Circle> cricleList) {
		this.inflater = inflater;
		myCricle.clear();
		// Sorts the caller's list in place by Circle's own compareTo before copying it, so the
		// caller sees the new order too.
		Collections.sort(cricleList);//排序
		myCricle.addAll(cricleList);
	}

	public void setData(ArrayList<Circle> cricleList) {
		myCricle.clear();
		Collections.sort(cricleList);//排序
		myCricle.addAll(cricleList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myCricle.size();
	}

	@Override
	public Object getItem(int position) {
		return myCricle.get(position);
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
			holder.touxiangImageView = (ImageView) convertView
					.findViewById(R.id.circle_touxiang_imageView);
			holder.circleName = (TextView) convertView
					.findViewById(R.id.circle_name_tv);
			holder.peopleNumber = (TextView) convertView
					.findViewById(R.id.people_number);
			holder.signature = (TextView) convertView
					.findViewById(R.id.circle_kouhao_text);
			holder.iv_noread = (ImageView) convertView
					.findViewById(R.id.iv_noread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Circle entity = myCricle.get(position);
		holder.circleName.setText(entity.getGroupName());
		// The member count is followed directly by the wanka_201 string, with no separator added
		// here.
		holder.peopleNumber.setText(entity.getUserCount()+ parent.getContext().getString(R.string.wanka_201));
		holder.signature.setText(entity.getGroupSlogan());
		UILUtil.displayGroupIco(entity.getGroupIcon(),
				holder.touxiangImageView);
		// Any positive unread count shows the marker; zero or a negative count hides it. Both
		// branches are needed because recycled rows keep their last visibility.
		if (entity.getNoReadNum()>0) {
			holder.iv_noread.setVisibility(View.VISIBLE);
		}else {
			holder.iv_noread.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {

		ImageView touxiangImageView;
		TextView circleName;
		TextView peopleNumber;
		TextView signature;
		ImageView iv_noread;
	}

}
