/*
 * Supplies the pinned-header list with one section per day and one row per activity record of that
 * day. It reads a day list and a map from each day to its records, both owned and filled by the
 * activity, so counts and rows reflect whatever those collections hold when the list asks. Rows
 * reuse a view holder stored as the row's tag. Sleep rows (type 5) show a duration and a quality
 * label, while other rows show distance and calories with icons.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.view.pinnedheader.SectionedBaseAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnalysisDetailAdapter extends SectionedBaseAdapter {

    private List<Date> dateList;
    private Map<Date, List<SportSections>> sectionMap;
    private int sleepTime;

    public AnalysisDetailAdapter(List<Date> dateList, Map<Date, List<SportSections>> sectionMap) {
        this.dateList = dateList;
        this.sectionMap = sectionMap;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return dateList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Requires an entry in sectionMap for every day in dateList, which the activity's loader
        // provides.
        return sectionMap.get(dateList.get(section)).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_gps, null);
            // The holder constructor stores itself as the view's tag, which the getTag call below
            // reads back for both new and recycled rows.
            new GpsViewHolder(convertView);
        }
        GpsViewHolder h = (GpsViewHolder) convertView.getTag();
        SportSections item = sectionMap.get(dateList.get(section)).get(position);
        // The start and end strings are parsed to dates and reformatted to hours and minutes only.
        String startTime = TimeUtil.date2String(TimeUtil.string2Date(item.getStartTime()), "HH:mm");
        String endTime = TimeUtil.date2String(TimeUtil.string2Date(item.getEndTime()), "HH:mm");
        h.startTime.setText(startTime);
        h.endTime.setText(endTime);
        h.type.setImageResource(getTypeIco(item.getType()));
        // Sleep rows reuse the distance and calorie views for duration and quality and clear their
        // icons, which the other branch sets. Because rows are recycled, both branches set both
        // texts and both drawables.
        if (item.getType() == 5) {
            //设备睡眠的数据不同于其它类型，是睡眠时长和睡眠质量
            h.distance.setText(SpanUtil.getSpanned(R.string.analysis_detail_sleep_time, SpanUtil.getTimeHtmlRel(item.getData1(), 0, "black", -2, null)));
            h.calorie.setText(SpanUtil.getSpanned(R.string.analysis_detail_sleep_quality, getSleepQuality(parent.getContext(), item.getData1())));
            h.distance.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            h.calorie.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            //其它的运动类型都是显示距离和卡路里
            int distance = item.getData1();
            // The stored calorie value is divided by 1000 for display, as is the distance in the
            // metric branch; a distance of 5230 shows as 5.23.
            double calorieK = item.getCalorie() / 1000.0;
            // The mile setting picks the converted distance string; otherwise the raw distance
            // divided by 1000 is shown.
            if (App.isMile()) {
                h.distance.setText(SpanUtil.getSpanned(R.string.history_gps_distance_mile, UnitHelper.getDefault().toDistance(distance, false)));

            } else {
                h.distance.setText(SpanUtil.getSpanned(R.string.history_gps_distance, distance / 1000d));

            }
            h.calorie.setText(SpanUtil.getSpanned(R.string.history_gps_calorie, calorieK));
            h.distance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_distance, 0, 0, 0);
            h.calorie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_calorie, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Compares the duration with eight hours counted as 28800 seconds. A ratio of at least 0.8
     * gives the first label, at least 0.6 the second, and anything lower the third; 21600 (six
     * hours) gives 0.75 and so the middle label.
     */
    private String getSleepQuality(Context mContext, int sleepTime) {
        float sleepQuality = sleepTime / (8 * 3600F);
        if (sleepQuality >= 0.8) {
            return mContext.getString(R.string.wanka_189);
        } else if (sleepQuality >= 0.6) {
            return mContext.getString(R.string.wanka_190);
        }
        return mContext.getString(R.string.wanka_191);
    }

    /**
     * Maps the record type to its icon resource and returns 0 for any type outside 1 to 5.
     */
    private int getTypeIco(int type) {
        int res = 0;
        switch (type) {
            case 1:
                res = R.drawable.analysis_run_ico;
                break;
            case 2:
                res = R.drawable.analysis_walk_ico;
                break;
            case 3:
                res = R.drawable.analysis_cycle_ico;
                break;
            case 4:
                res = R.drawable.analysis_dev_ico;
                break;
            case 5:
                res = R.drawable.analysis_deep_sleep_ico;
        }
        return res;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_gps_list_header,
                    null);
        }
        TextView tvTime = FindView.byId(convertView, R.id.tv_time);
        // The header shows the section's day formatted through a template string taken from
        // resources.
        tvTime.setText(BarDataTimeHelper.toDayStr(dateList.get(section), App.getInstance().getResources().getString(R.string.list_head_date_temlate), false));
        Spannable span = (Spannable) tvTime.getText();
        // A six-character text containing 月 gets the 20sp size on characters 0–1 and 3–4, leaving
        // the character between them and the last one at normal size. Any other text is enlarged
        // as a whole.
        if (span.toString().contains("月") && span.length() == 6) {
            span.setSpan(new AbsoluteSizeSpan(Util.sp2px(20)), 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(Util.sp2px(20)), 3, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span.setSpan(new AbsoluteSizeSpan(Util.sp2px(20)), 0, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return convertView;
    }

    /**
     * Holds the five views of a row, so they are looked up once per inflated view.
     */
    class GpsViewHolder {
        TextView startTime;
        TextView endTime;
        TextView distance;
        TextView calorie;
        ImageView type;

        GpsViewHolder(View v) {
            startTime = FindView.byId(v, R.id.tv_start_time);
            endTime = FindView.byId(v, R.id.tv_end_time);
            distance = FindView.byId(v, R.id.tv_distance);
            calorie = FindView.byId(v, R.id.tv_calorie);
            type = FindView.byId(v, R.id.iv_type);
            v.setTag(this);
        }
    }
}
