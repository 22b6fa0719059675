/*
 * Lists the weekday names from the week string array, showing a choice icon next to each day whose
 * flag in weeksChoosed is true. The flags array is held by reference, so the array from
 * getWeeksChoosed and the one passed in stay the same object. A row shows a change only when the
 * list redraws it.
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
import com.cymetro.wankasportwristlet.util.ResUtils;

public class WeekdayChooseAdapter extends BaseAdapter{
	String[] week;
    /**
     * Defaults to seven false flags, one per weekday.
     */
    private boolean[] weeksChoosed = new boolean[]{false,false,false,false,false,false,false};
    Context context;
    public WeekdayChooseAdapter(Context context,boolean[] weeksChoosed){
        week = ResUtils.getStringArrayResoures(R.array.week,context);
        this.context = context;
        // A null array or one with fewer than 7 entries is ignored and the all-false default is
        // kept. Otherwise the caller's array itself is used.
        if(weeksChoosed!=null&&weeksChoosed.length>=7){
            this.weeksChoosed = weeksChoosed;
        }
    }
	@Override
	public int getCount() {
		// The count comes from the string array, and getView indexes weeksChoosed with the same
		// position. The flags must therefore have at least as many entries as there are names.
		return week.length;
	}

	@Override
	public Object getItem(int position) {
		return week[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_my_clock_item, null);
            holder = new ViewHolder();
            holder.tv_weekday = (TextView)convertView.findViewById(R.id.tv_weekday);
            holder.iv_choose_icon =(ImageView)convertView.findViewById(R.id.iv_choose_icon);
            convertView.setTag(holder);
		}else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.tv_weekday.setText(week[position]);
        // Both visibilities are set because a recycled row may still show the icon from another
        // day.
        if(weeksChoosed[position]){
            holder.iv_choose_icon.setVisibility(View.VISIBLE);
        }else{
            holder.iv_choose_icon.setVisibility(View.GONE);
        }

		return convertView;
	}
    public class ViewHolder
    {
        TextView tv_weekday;
        ImageView iv_choose_icon;
    }

    public boolean[] getWeeksChoosed() {
        return weeksChoosed;
    }

    /**
     * Unlike the constructor, this does no length or null check, so the array must cover every
     * position getView is asked for.
     */
    public void setWeeksChoosed(boolean[] weeksChoosed) {
        this.weeksChoosed = weeksChoosed;
    }
}
