/*
 * Feeds a grid of selectable entries, each bound as either a Circle or a UserInfo, showing a name,
 * an avatar and a checked or unchecked marker. Rows are inflated once per recycled view, cached in
 * a ViewHolder, and rebound from the list on every getView call. The list is either copied (first
 * constructor, setDatas) or shared with the caller (the other constructors). An optional flag caps
 * the visible count at three so only the first entries show.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.CircleImageView;

import java.util.ArrayList;

public class CreateMovementGrudViewAdapter extends BaseAdapter {
	/**
	 * getView binds elements by their runtime type, Circle or UserInfo, not by this declared
	 * element type.
	 */
	private ArrayList<ActivityForCircle> datas = new ArrayList<ActivityForCircle>();
	private LayoutInflater inflater;
	private boolean isShowthred = false;	//为true时最多显示3项
	/**
	 * Copies the given elements, so later changes to the caller's list do not reach the grid until
	 * setDatas is called.
	 */
	public CreateMovementGrudViewAdapter(Context context ,ArrayList datas) {
		inflater = LayoutInflater.from(context);
		this.datas.addAll(datas);
	}
	/**
	 * Keeps the caller's list itself, so edits made to it elsewhere show up after
	 * notifyDataSetChanged.
	 */
	public CreateMovementGrudViewAdapter(Context context ,ArrayList datas ,boolean isshow) {
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		isShowthred = isshow;
	}
	public CreateMovementGrudViewAdapter(LayoutInflater inflater ,ArrayList datas ){
		this.inflater = inflater;
		this.datas = datas;
	}
	public CreateMovementGrudViewAdapter(LayoutInflater inflater ,ArrayList datas ,boolean isshow){
		this.inflater = inflater;
		this.datas = datas;
		isShowthred = isshow;
	}
	public void setDatas(ArrayList datas){
		Log.d("liu", "datas="+datas.size());
		// Skipping the copy when the argument is the held list matters: clear() on it would empty
		// the source too, and addAll would then add nothing.
		if(this.datas != datas){
			this.datas.clear();
			this.datas.addAll(datas);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the full size unless the cap flag is on and there are three or more items; e.g. 5
	 * items give 3 with the flag and 5 without, while 2 items give 2 either way.
	 */
	public int getCount() {
		int count = 3;
		if(datas.size()<3){
			count = datas.size();
		}else if(!isShowthred){
			count = datas.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_create_movement_gridview,null);
			holder = new ViewHolder();
			holder.add_circle_check_imageView = (ImageView) convertView.findViewById(R.id.add_circle_check_imageView);
			holder.add_head_imageView = (CircleImageView) convertView.findViewById(R.id.add_circle_head_imageView);
			holder.add_circle_name_textView = (TextView) convertView.findViewById(R.id.add_circle_name_textView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object data = datas.get(position);
		// Picks the binding by runtime type. The marker uses create_circle_type2 when the entry's
		// havacheck flag is set and create_circle_type1 otherwise, and it is set on every bind
		// because views are recycled.
		if(data instanceof Circle){
			Circle circle = (Circle) data;
			holder.add_circle_name_textView.setText(circle.getGroupName());
			if(circle.isHavacheck()){
				holder.add_circle_check_imageView.setBackgroundResource(R.drawable.create_circle_type2);
			}else{
				holder.add_circle_check_imageView.setBackgroundResource(R.drawable.create_circle_type1);
			}
			UILUtil.displayGroupIco(circle.getGroupIcon(),holder.add_head_imageView);
		}else if(data instanceof UserInfo){
			UserInfo userInfo = (UserInfo) data;
			holder.add_circle_name_textView.setText(userInfo.getNick());
			if(userInfo.isHavacheck()){
				holder.add_circle_check_imageView.setBackgroundResource(R.drawable.create_circle_type2);
			}else{
				holder.add_circle_check_imageView.setBackgroundResource(R.drawable.create_circle_type1);
			}
			UILUtil.displayUserIco(userInfo.getHeadpath(),holder.add_head_imageView);
		}
		

		return convertView;
	}

	static class ViewHolder {
		ImageView add_circle_check_imageView;
		CircleImageView add_head_imageView;
		TextView add_circle_name_textView;
	}

}
