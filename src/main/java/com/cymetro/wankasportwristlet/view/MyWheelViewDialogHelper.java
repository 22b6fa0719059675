/*
 * Builds bottom-anchored pickers for a reminder schedule and a user profile, and writes each
 * confirmed choice into the TextView passed in. The schedule pickers (inactive duration, start
 * time, end time) share the startHour/startMin/endHour/endmin and totalMin fields, so a choice in
 * one dialog moves the limits checked by the next. Pickers built on StringPickerHelper also tell
 * the owning fragment to show its save button. The self-built wheel dialogs instead inflate
 * layouts with the inflater and read timeList, which only the two-argument constructor creates, so
 * the no-argument constructor suits only the static helper and the getters and setters.
 */
package com.cymetro.wankasportwristlet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.UserSpaceRemindFragment;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.StringPickerHelper;
import com.cymetro.wankasportwristlet.util.ResUtils;
import com.cymetro.wankasportwristlet.util.Ts;
import com.solok.datetime.ArrayWheelAdapter;
import com.solok.datetime.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyWheelViewDialogHelper {
    private String provinceName = "";
    private String cityName = "";
    private String countryName;
    private Context context;
    LayoutInflater inflater;
    private List<String> typeList, timeList;
    /**
     * Each field here is changed by a confirmed dialog and read back through its getter, so the
     * fields hold the last accepted schedule until a setter overwrites them.
     */
    private int totalMin = 0;// 未运动时长
    private int startHour = 0;// 开始时间小时
    private int startMin = 0;//开始时间分钟
    private int endHour = 0;// 结束时间小时
    private int endmin = 0;//结束时间分钟
    /**
     * Bounds of the height (cm) and weight (kg) wheels; getListTZ_or_SG recognises a wheel by
     * passing exactly maxHeight or maxWeight.
     */
    private int maxHeight = 250;
    private int minHeight = 100;
    private int maxWeight = 200;
    private int minWeight = 20;
    public boolean addressState = false;
    String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
    String[] months_little = {"4", "6", "9", "11"};
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);
    private int pageSize;
    private int pageNum;
    /**
     * Receives showSaveBtn(true) after every accepted StringPickerHelper choice; it stays null
     * with the no-argument constructor.
     */
    private UserSpaceRemindFragment mFragment;

    public MyWheelViewDialogHelper(Context context, UserSpaceRemindFragment mFragment) {
        this.context = context;
        this.mFragment = mFragment;
        inflater = LayoutInflater.from(this.context);
        init();
    }

    public MyWheelViewDialogHelper() {
        super();
    }

    /**
     * Fills timeList with eight labels for 15 to 120 minutes in 15-minute steps, so index i always
     * stands for (i + 1) * 15 minutes.
     */
    private void init() {
        typeList = new ArrayList<String>();
        timeList = new ArrayList<String>();
        for (int i = 15; i <= 120; i += 15) {
            String temp = "";
            // Under an hour the label is minutes only, whole hours are hours only, and the rest
            // are hours plus minutes; for example 45 gives "45" and the minute string, 60 gives
            // "1" and the hour string, and 75 gives "1", the hour string, "15" and the minute
            // string.
            if (i < 60) {
                temp = i
                        + ResUtils.getString(context,
                        R.string.today_sport_data_fenZhong);
            } else if (i % 60 == 0) {
                temp = (i / 60)
                        + ResUtils.getString(context,
                        R.string.today_sport_data_xiaoShi);
            } else if (i > 60) {
                temp = (i / 60)
                        + ResUtils.getString(context,
                        R.string.today_sport_data_xiaoShi) + (i % 60)
                        + ResUtils.getString(context,
                        R.string.today_sport_data_fenZhong);
            }
            timeList.add(temp);
        }
    }


    /**
     * 选择未运动时长，必要时顺延结束时间
     */
    public void showUnSportTimeDialog(FragmentActivity activity, final TextView textView, final TextView endTextView) {
        StringPickerHelper.showOneTimePicker(activity, textView.getText().toString(), new StringPickerHelper.GetOneTime() {
            @Override
            public boolean onGetOneTime(String string, int min) {
                textView.setText(string);
                // The new duration is added to the stored start, and the end is pushed later only
                // if it would fall inside the inactive period; for example start 08:00 (480) plus
                // 90 gives 570, which is past an end of 09:00 (540), so the end becomes 09:30.
                int allTime = startHour * 60 + startMin + min;
                if (allTime > endHour * 60 + endmin) {
                    endHour = allTime / 60;
                    endmin = allTime % 60;
                    endTextView.setText(TimeRender.addZero(endHour) + ":" + TimeRender.addZero(endmin));

                }
                mFragment.showSaveBtn(true);
                return true;
            }
        });

    }

    /**
     * Older wheel version of the duration picker: it saves the duration in totalMin, changes no
     * time fields and does not notify the fragment.
     */
    public void showUnSportTimeDialog(final TextView height) {
        final Dialog timeDialog = new Dialog(context, R.style.dialog_with_alpha);
        View view = inflater.inflate(R.layout.dialog_height, null);
        Button button = (Button) view.findViewById(R.id.btn_choose_finish);
        final WheelView WheelView_Type = (WheelView) view
                .findViewById(R.id.WheelView_height);
        WheelView_Type.setLabel("");
        // Non-cyclic, unlike the wheels set up by initWheelView, so the list stops at 15 and 120
        // minutes instead of wrapping.
        WheelView_Type.setCyclic(false);
        WheelView_Type
                .setTEXT_SIZE((int) context.getResources().getDimension(
                        R.dimen.common_measure_35dp));
        WheelView_Type.setAdapter(new ArrayWheelAdapter<String>(timeList));
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Turns the wheel index back into minutes with the same rule used to build
                // timeList; index 3 gives 60.
                totalMin = (WheelView_Type.getCurrentItem() + 1) * 15;
                String time = (String) WheelView_Type.getAdapter().getItem(
                        WheelView_Type.getCurrentItem());
                height.setText(time);
                timeDialog.dismiss();
            }
        });
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.setContentView(view);
        timeDialog.getWindow().setGravity(Gravity.BOTTOM);
        timeDialog.show();
    }


    /**
     * 对结束时间进行设置
     */
    public void showEndClockDialog(FragmentActivity activity, final TextView time, final int total, String oldString, final int conflictMin) {
        StringPickerHelper.showTimePicker(activity, oldString, new StringPickerHelper.GetTime() {
            @Override
            public boolean onGetTime(String string, int hour, int min, int allTime) {
                // total is the start in minutes since midnight. The end must come after it by at
                // least conflictMin; with total 480 and conflictMin 60, a pick of 520 is rejected
                // and 540 is accepted. A rejected pick stores nothing.
                if (allTime <= total) {
                    Ts.t(R.string.MyWheelViewDialog_jiesushijian);
                    return false;
                } else if (allTime - total < conflictMin) {
                    Ts.t(R.string.space_remind_timepanduan);
                    return false;
                }
                endHour = hour;
                endmin = min;
                time.setText(string);
                mFragment.showSaveBtn(true);
                return true;
            }
        });
    }

    public void showEndClockDialog(final TextView time, final int total) {
        final Dialog clockDialog = new Dialog(context, R.style.dialog_with_alpha);
        View view = inflater.inflate(R.layout.dialog_clock, null);
        Button button = (Button) view.findViewById(R.id.btn_choose_finish);
        final WheelView WheelView_hour = (WheelView) view
                .findViewById(R.id.WheelView_hour);
        final WheelView WheelView_minute = (WheelView) view
                .findViewById(R.id.WheelView_minute);
        // getList(23) and getList(59) start at "00", so a wheel index equals the hour or minute it
        // shows.
        WheelView_hour.setAdapter(new ArrayWheelAdapter<String>(getList(23)));
        WheelView_minute
                .setAdapter(new ArrayWheelAdapter<String>(getList(59)));
        initWheelView(WheelView_hour, "");
        initWheelView(WheelView_minute, "");
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int hour = WheelView_hour.getCurrentItem();// 小时
                int min = WheelView_minute.getCurrentItem();// 分钟
                // Only requires the end to be after the start in minutes since midnight; unlike
                // the StringPickerHelper version, no minimum gap is checked and the fragment is
                // not notified.
                if (hour * 60 + min <= total) {
                    Toast.makeText(
                            context,
                            ResUtils.getString(context,
                                    R.string.MyWheelViewDialog_jiesushijian),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                endHour = hour;
                endmin = min;
                time.setText(TimeRender.addZero(hour) + ":"
                        + TimeRender.addZero(min));
                clockDialog.dismiss();
            }
        });
        clockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clockDialog.setContentView(view);
        clockDialog.getWindow().setGravity(Gravity.BOTTOM);
        clockDialog.show();
    }

    /**
     * 对开始时间进行设置
     */
    public void showStarClockDialog(FragmentActivity activity, final TextView textView, final int total, String oldStartStr, final int conflictMin) {
        StringPickerHelper.showTimePicker(activity, oldStartStr, new StringPickerHelper.GetTime() {
            @Override
            public boolean onGetTime(String string, int hour, int min, int allTime) {
                // Mirror of the end-time check: the start must come before the end (total) by at
                // least conflictMin, or nothing is stored.
                if (allTime >= total) {
                    Ts.t(R.string.MyWheelViewDialog_kaishishijian);
                    return false;
                } else if (total - allTime < conflictMin) {
                    Ts.t(R.string.space_remind_timepanduan);
                    return false;
                }
                startHour = hour;
                startMin = min;
                textView.setText(string);
                mFragment.showSaveBtn(true);
                return true;
            }
        });
    }

    public void showClockDialog(final TextView time, final int total) {
        final Dialog clockDialog = new Dialog(context, R.style.dialog_with_alpha);
        View view = inflater.inflate(R.layout.dialog_clock, null);
        Button button = (Button) view.findViewById(R.id.btn_choose_finish);
        final WheelView WheelView_hour = (WheelView) view
                .findViewById(R.id.WheelView_hour);// 小时
        final WheelView WheelView_minute = (WheelView) view
                .findViewById(R.id.WheelView_minute);// 分钟
        WheelView_hour.setAdapter(new ArrayWheelAdapter<String>(getList(23)));
        WheelView_minute
                .setAdapter(new ArrayWheelAdapter<String>(getList(59)));
        initWheelView(WheelView_hour, "");
        initWheelView(WheelView_minute, "");
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int hour = WheelView_hour.getCurrentItem();// 小时
                int min = WheelView_minute.getCurrentItem();// 分钟
                // Rejects any start at or after total, the end in minutes since midnight.
                if (hour * 60 + min >= total) {
                    Toast.makeText(
                            context,
                            ResUtils.getString(context,
                                    R.string.MyWheelViewDialog_kaishishijian),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                startHour = hour;
                startMin = min;
                time.setText(TimeRender.addZero(hour) + ":"
                        + TimeRender.addZero(min));
                clockDialog.dismiss();
            }
        });
        clockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clockDialog.setContentView(view);
        clockDialog.getWindow().setGravity(Gravity.BOTTOM);
        clockDialog.show();
    }

    /**
     * Builds the labels for a wheel ending at size: 100..250 (151 entries) when size is maxHeight,
     * 20..200 when size is maxWeight, and otherwise 0..size. The label at index i is therefore
     * begin + i.
     */
    private List<String> getListTZ_or_SG(int size) {
        List<String> lis = new ArrayList<String>();
        int begin = 0;
        if (size == maxHeight) {
            begin = minHeight;
        } else if (maxWeight == size) {
            begin = minWeight;
        }
        for (int i = begin; i <= size; i++) {
            String str = "";
            // Zero-padding only affects values below 10, which occur only when begin is 0.
            if (i < 10) {
                str = str + "0";
                str = str + i;
            } else {
                str = str + i;
            }
            lis.add(str);
        }
        return lis;
    }

    /**
     * Returns size + 1 labels from "00" to the value of size, two digits for values under 10.
     */
    private List<String> getList(int size) {
        List<String> lis = new ArrayList<String>();
        for (int i = 0; i <= size; i++) {
            String str = "";
            if (i < 10) {
                str = str + "0";
                str = str + i;
            } else {
                str = str + i;
            }
            lis.add(str);
        }
        return lis;
    }

    /**
     * Same list with "00" taken off, so index i shows i + 1.
     */
    private List<String> getListNoZero(int size) {
        List<String> lis = getList(size);
        lis.remove(0);
        return lis;
    }

    public void showHeightDialog(final TextView height) {
        final Dialog heightDialog = new Dialog(context, R.style.dialog_with_alpha);
        View view = inflater.inflate(R.layout.dialog_height, null);
        Button button = (Button) view.findViewById(R.id.btn_choose_finish);
        final WheelView WheelView_height = (WheelView) view
                .findViewById(R.id.WheelView_height);
        WheelView_height.setAdapter(new ArrayWheelAdapter<String>(
                getListTZ_or_SG(maxHeight)));
        initWheelView(WheelView_height, "cm");
        String textHeight = height.getText().toString();
        // Item index is the height minus minHeight. An empty field opens on 170 cm (index 70); any
        // other text must parse as an integer from 100 to 250 for the index to land on the wheel.
        if (TextUtils.isEmpty(textHeight)) {
            WheelView_height.setCurrentItem(170 - minHeight);
        } else {
            WheelView_height.setCurrentItem(Integer.parseInt(textHeight)
                    - minHeight);
        }
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Adds minHeight back, so index 70 saves "170".
                String str = (WheelView_height.getCurrentItem() + minHeight)
                        + "";
                height.setText(str);
                heightDialog.dismiss();
            }
        });
        heightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        heightDialog.setContentView(view);
        heightDialog.getWindow().setGravity(Gravity.BOTTOM);
        heightDialog.show();
    }

    /**
     * Reuses the height layout and its wheel id; only the list, label and offset change.
     */
    public void showWeightDialog(final TextView weight) {
        View view = inflater.inflate(R.layout.dialog_height, null);
        final Dialog weightDialog = new Dialog(context, R.style.dialog_with_alpha);
        Button button = (Button) view.findViewById(R.id.btn_choose_finish);
        final WheelView WheelView_weight = (WheelView) view
                .findViewById(R.id.WheelView_height);
        WheelView_weight.setAdapter(new ArrayWheelAdapter<String>(
                getListTZ_or_SG(maxWeight)));
        initWheelView(WheelView_weight, "kg");
        String textWeight = weight.getText().toString();
        // Offset by minWeight: an empty field opens on 50 kg (index 30), and the saved text is
        // index + 20.
        if (TextUtils.isEmpty(textWeight)) {
            WheelView_weight.setCurrentItem(50 - minWeight);
        } else {
            WheelView_weight.setCurrentItem(Integer.parseInt(textWeight)
                    - minWeight);
        }
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String str = (WheelView_weight.getCurrentItem() + minWeight)
                        + "";
                weight.setText(str);
                weightDialog.dismiss();
            }
        });
        weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        weightDialog.setContentView(view);
        weightDialog.getWindow().setGravity(Gravity.BOTTOM);
        weightDialog.show();
    }

    /**
     * Shared setup for the clock, height and weight wheels: wrap-around scrolling, a unit label
     * (empty for clock wheels) and one text size from the dimension resource.
     */
    private void initWheelView(WheelView wheelView, String strLabel) {
        wheelView.setCyclic(true);
        wheelView.setLabel(strLabel);
        wheelView.setTEXT_SIZE((int) context.getResources().getDimension(
                R.dimen.common_measure_35dp));
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getTotalMin() {
        return totalMin;
    }

    public void setTotalMin(int totalMin) {
        this.totalMin = totalMin;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndmin() {
        return endmin;
    }

    public void setEndmin(int endmin) {
        this.endmin = endmin;
    }

    /**
     * Converts a label from timeList back to minutes; if several entries match, the last one wins,
     * and text not in the list gives 0.
     */
    public int getUnSportMin(String str) {
        int result = 0;
        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).equals(str)) {
                result = (i + 1) * 15;
            }
        }
        return result;
    }

    /**
     * Returns 0 for text not in the list, the same value as the first entry (15 minutes), so
     * callers cannot tell a miss from that entry.
     */
    public int getUnSportIndex(String str) {
        int result = 0;
        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).equals(str)) {
                result = i;
            }
        }
        return result;
    }

    /**
     * 此方法用于对String类型数组资源的获取
     */
    public static String[] getStringArrayResoures(int arrayId, Context cxt) {
        String[] ss = cxt.getResources().getStringArray(arrayId);
        return ss;
    }


}
