/*
 * Lets the user pick an alarm's hour, minute and repeat days, then returns them to the caller.
 * onCreate reads two intent extras: the list of existing clocks, and an optional clock to edit. It
 * then sets up the two number pickers and a weekday list whose adapter wraps the pending selection
 * array. Tapping weekdays toggles that pending array, and confirming copies it into the committed
 * array and hides the day panel. The finish button acts only while that panel is hidden: it
 * rejects a copy of an existing clock, or returns the values with result code 1.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.StringPickerHelper;
import com.cymetro.wankasportwristlet.adapter.WeekdayChooseAdapter;
import com.cymetro.wankasportwristlet.entity.MyClockEntity;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.ResUtils;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.NumberPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UserAddNewClockActivity extends BaseTitleActivity {

    private static final String UserAddNewClock = "UserAddNewClock";
    int hour = 8;
    int minute = 8;
    TextView tv_weekdays;
    ListView lv_weekday;
    WeekdayChooseAdapter weekdayChooseAdapter;
    LinearLayout ll_chongfuri_choose;

    private NumberPickerView mPickerHour;
    private NumberPickerView mPickerMin;
    /**
     * Pending repeat selection edited by the weekday list; it has eight slots, of which setWeeks
     * reads indices 0 to 6.
     */
    private boolean[] weeksChoosed = new boolean[]{false, false, false, false, false, false, false, false};
    /**
     * Committed repeat days that onRightBtnClick returns; setWeeks points it at the pending array.
     */
    private boolean[] weeks = new boolean[]{false, false, false, false, false, false, false, false};
    List<MyClockEntity> clocks;
    MyClockEntity curClocks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_my_clock);

        // The curClocks extra is present only when editing, so its values must be read before
        // findView, which uses them for the title and the pickers' starting positions.
        clocks = (List<MyClockEntity>) getIntent().getSerializableExtra("clocks");
        curClocks = (MyClockEntity) getIntent().getSerializableExtra("curClocks");
        if (curClocks != null) {
            hour = curClocks.getHour();
            minute = curClocks.getMin();
            weeksChoosed = curClocks.getRepeatStates();
            weeks = curClocks.getRepeatStates();
        }

        findView();
        weekdayChooseAdapter = new WeekdayChooseAdapter(this, weeksChoosed);
        lv_weekday.setAdapter(weekdayChooseAdapter);
        lv_weekday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped row and also the index into the pending array, so row 0
                // toggles slot 0.
                weeksChoosed[arg2] = !weeksChoosed[arg2];
                weekdayChooseAdapter.setWeeksChoosed(weeksChoosed);
                weekdayChooseAdapter.notifyDataSetChanged();
            }
        });
        tv_weekdays.setText(getString(R.string.wanka_155));

        // When editing, setWeeks replaces the default summary text set just above with the loaded
        // days.
        if (curClocks != null) {
            setWeeks();
        }

    }

    private void findView() {
        if (curClocks != null) {
            setTitle(getString(R.string.wanka_156));
        } else {
            setTitle(getResources().getString(R.string.user_add_new_cloc_tianJiaNaoZhong));
        }
        setRigthBtnText(getResources().getString(R.string.finish));
        tv_weekdays = (TextView) findViewById(R.id.tv_weekdays);
        lv_weekday = (ListView) findViewById(R.id.lv_weekday);
        ll_chongfuri_choose = (LinearLayout) findViewById(R.id.ll_chongfuri_choose);
        mPickerHour = (NumberPickerView) FindView.byId(this, R.id.picker_hour);
        mPickerMin = (NumberPickerView) FindView.byId(this, R.id.picker_min);
        initPicker();
    }


    private void initPicker() {
        // Each picker starts at the current hour or minute, 8 and 8 for a new clock.
        mPickerHour.setData(StringPickerHelper.getHourList(),hour);
        mPickerMin.setData(StringPickerHelper.getMinList(),minute);
        mPickerHour.setOnSelectListener(new NumberPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker text is parsed as a decimal number, so "08" becomes 8, and the field
                // always holds the last selected value.
                hour = Integer.valueOf(text);
            }
        });
        mPickerMin.setOnSelectListener(new NumberPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.valueOf(text);
            }
        });
    }

    private List<String> getList(int max) {
        List<String> list = new ArrayList<String>();
        String time = "";
        for (int i = 0; i <= max; i++) {
            time = "";
            if (i < 10) {
                time = "0" + time + i;
            } else {
                time += i;
            }
            list.add(time);
        }
        return list;
    }

    /**
     * A clock matches only when hour, minute and all eight slots of the repeat array are equal;
     * example: 7:30 on Monday differs from 7:30 on Monday and Tuesday.
     */
    private boolean isClockExist(int hour, int min, boolean[] rePeat) {
        for (int i = 0; i < clocks.size(); i++) {
            MyClockEntity temp = clocks.get(i);
            if (hour == temp.getHour() && min == temp.getMin() && Arrays.equals(rePeat, temp.getRepeatStates())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // While the day panel is open the finish button does nothing, so unconfirmed toggles in
        // the pending array are never returned.
        if (ll_chongfuri_choose.getVisibility() == View.GONE) {
            if (isClockExist(hour, minute, weeks)) {
                Ts.t(ResUtils.getString(this, R.string.UserAddNewClockActivity_naozhongYiCunZai));
            } else {
                Intent intent = new Intent();
                intent.putExtra("hour", hour);
                intent.putExtra("minute", minute);
                intent.putExtra("weeksChoosed", weeks);
                // Result code 1 is what UserMyClockFragment.updata checks for both adding and
                // editing.
                setResult(1, intent);
                finish();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chongfuri:
                ll_chongfuri_choose.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_add_week_sure:
                setWeeks();
                break;
        }
    }

    private void setWeeks() {
        String weekDays = "";
        // From here on both fields refer to the same array, so later toggles in the list also
        // change the committed days.
        weeks = weeksChoosed;
        String[] week = getResources().getStringArray(R.array.week);
        boolean iseveryDay = true;
        // Each set day adds its label from R.array.week followed by a space; with slots 1 and 3
        // set, the text is those two labels, each followed by a space.
        for (int i = 0; i < 7; i++) {
            if (weeks[i]) {
                weekDays += week[i] + " ";
            } else {
                iseveryDay = false;
            }
        }
        tv_weekdays.setText(weekDays);
        // All seven set replaces the joined labels with one fixed string; none set restores the
        // default text from onCreate.
        if (iseveryDay) {
            tv_weekdays.setText(getString(R.string.wanka_157));
        } else if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6])
            tv_weekdays.setText(getString(R.string.wanka_155));

        // Hiding the panel lets the finish button act again.
        ll_chongfuri_choose.setVisibility(View.GONE);
    }

    private boolean checkWeeks() {
        for (boolean b : weeks) {
            if (b) {
                return true;
            }
        }

        Calendar cal = Calendar.getInstance();
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int ap = cal.get(Calendar.AM_PM);
        int myhour = cal.get(Calendar.HOUR);
        int myminute = cal.get(Calendar.MINUTE);
        int myCurTime = (ap * 12 + myhour) * 60 + myminute;
        int setCurTime = hour * 60 + minute;
        if (myCurTime > setCurTime) {//设定的时间比现在早明天在设定
            w++;
            if (w > 6) {
                w = 0;
            }
        }
        weeks[w] = true;
        return false;
    }
}
