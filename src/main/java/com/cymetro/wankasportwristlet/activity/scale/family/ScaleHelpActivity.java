/*
 * Shows a fixed list of scale help questions and answers. onCreate builds Info title and content
 * pairs from string resources in display order and passes them to HelpAdapter, which shows each
 * pair in an item_scale_help row, reusing recycled rows through a ViewHolder kept as the view's
 * tag.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;

import java.util.ArrayList;
import java.util.List;

public class ScaleHelpActivity extends BaseTitleActivity {
	ListView listview;
	/**
	 * Filled once in onCreate; the order of the add calls is the order shown on screen.
	 */
	List<Info> list = new ArrayList<Info>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scale_help);
		setTitle(getString(R.string.scales_help));
		// Each entry pairs a question string with the matching answer string that has the
		// "_content" suffix.
		list.add(new Info(getString(R.string.shebeipingmuweihebuliang), getString(R.string.shebeipingmuweihebuliang_content)));
		list.add(new Info(getString(R.string.dianchinengyongduojiu), getString(R.string.dianchinengyongduojiu_content)));
		list.add(new Info(getString(R.string.weismwodeshoujilanyaheshebeilianbushang), getString(R.string.weismwodeshoujilanyaheshebeilianbushang_content)));
		list.add(new Info(getString(R.string.weismchengzhongguochengzhongzhonglianghuishanshuo), getString(R.string.weismchengzhongguochengzhongzhonglianghuishanshuo_content)));
		list.add(new Info(getString(R.string.weiheyaoguangjiaoceshi), getString(R.string.weiheyaoguangjiaoceshi_content)));
		list.add(new Info(getString(R.string.weismrenchengzhongshiyitiandeshujuhuibuyiyang), getString(R.string.weismrenchengzhongshiyitiandeshujuhuibuyiyang_content)));
		list.add(new Info(getString(R.string.weismfangzaibutongdedimianshangchengzhonghuibuyiyang), getString(R.string.weismfangzaibutongdedimianshangchengzhonghuibuyiyang_content)));
		list.add(new Info(getString(R.string.dianliutongguorentihuibuhuiyouweixian), getString(R.string.dianliutongguorentihuibuhuiyouweixian_content)));
		list.add(new Info(getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_18), getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_content_18)));
		list.add(new Info(getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai), getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_content)));
		list.add(new Info(getString(R.string.shifoushiheyufushiyong), getString(R.string.shifoushiheyufushiyong_content)));
		list.add(new Info(getString(R.string.yitaichengheduotaishoujihuozhepingbanlianjie), getString(R.string.yitaichengheduotaishoujihuozhepingbanlianjie_content)));
		list.add(new Info(getString(R.string.shiyongshizhuyishixiang), getString(R.string.shiyongshizhuyishixiang_content)));
		listview = (ListView) findViewById(R.id.listview);
		// The adapter copies this list, so later changes to it don't reach the list view.
		listview.setAdapter(new HelpAdapter(this, list));
	}

	public class HelpAdapter extends BaseAdapter {
		/**
		 * Starts empty so a null list passed to the constructor yields zero rows instead of a null
		 * reference.
		 */
		private List<Info> list = new ArrayList<>();
		private LayoutInflater inflater;
		Context mContext;

		public HelpAdapter(Context context, List<Info> list) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			if (list != null) {
				// Copies the items rather than keeping the caller's list.
				this.list.addAll(list);
			}
		}

		public void setData(List<Info> list) {
			// Unlike the constructor, this keeps the given list itself, so later changes by the
			// caller show up on the next redraw.
			this.list = list;
			notifyDataSetChanged();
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
			// Rows have no ids of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// saved in its tag gives the text views without another lookup.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_scale_help, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both fields are set on every call, so a recycled row never shows the previous item's
			// text.
			Info entity = (Info) list.get(position);
			holder.tv_title.setText(entity.title);
			holder.tv_content.setText(entity.content);

			return convertView;
		}

		class ViewHolder {
			TextView tv_title, tv_content;
		}
	}

	/**
	 * Plain holder for one help entry: a question title and its answer content.
	 */
	class Info {
		String title;
		String content;

		public Info(String title, String content) {
			this.title = title;
			this.content = content;
		}
	}
}
