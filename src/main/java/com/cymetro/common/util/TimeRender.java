package com.cymetro.common.util;

import com.cymetro.wankasportwristlet.activity.circle.userinfo.StringPickerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeRender {

    /** Two digits at least: 5 gives "05" (StringPickerHelper.addZero). */
    public static String addZero(int value) {
        return StringPickerHelper.addZero(value);
    }

    /** The time now as "HH:mm". */
    public static String getCurHHMMDateString() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /** "yyyy-MM-dd" split into {year, month, day}. */
    public static String[] getMyBirthday(String birthday) {
        return birthday.trim().split("-");
    }
}
