/*
 * Static helpers with no shared state for the wristband data. They turn a byte into eight bit
 * flags and back, and encode today's date as year minus 2000, month and day. They build JSON
 * arrays from a day's sport or sleep records and look up a contact name by phone number. They also
 * merge a day's sport records into coarser time buckets and read a whole file into memory.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUtils {
    /**
     * Bit i maps to result[i], with bit 0 the least significant. For example, 0x05 gives true,
     * false, true, then five false values. A negative byte still tests bit 7 correctly, because
     * the AND with 0x80 leaves exactly 0x80 when that bit is set.
     */
    public static boolean[] Convert(byte vector) {
        boolean[] result = new boolean[8];
        result[0] = (vector & 0x1) == 1;
        result[1] = (vector & 0x2) == 0x2;
        result[2] = (vector & 0x4) == 0x4;
        result[3] = (vector & 0x8) == 0x8;
        result[4] = (vector & 0x10) == 0x10;
        result[5] = (vector & 0x20) == 0x20;
        result[6] = (vector & 0x40) == 0x40;
        result[7] = (vector & 0x80) == 0x80;
        return result;
    }

    /**
     * Inverse of the method above. The array needs at least 8 entries, and any beyond index 7 are
     * ignored. When result[7] is true the byte comes out negative, for example -128 when only that
     * flag is set.
     */
    public static byte Convert(boolean[] vector) {
        byte result = 0;
        if (vector[0]) {
            result |= 0x01;
        }
        if (vector[1]) {
            result |= 0x02;
        }
        if (vector[2]) {
            result |= 0x04;
        }
        if (vector[3]) {
            result |= 0x08;
        }
        if (vector[4]) {
            result |= 0x10;
        }
        if (vector[5]) {
            result |= 0x20;
        }
        if (vector[6]) {
            result |= 0x40;
        }
        if (vector[7]) {
            result |= 0x80;
        }
        return result;
    }

    /**
     * 获取当前日期
     * 
     * @return {年-2000, 月, 日}
     */
    public static byte[] curDayInfo() {
        Calendar calendar = Calendar.getInstance();

        // The year is stored as an offset from 2000 so it fits in a byte. Calendar.MONTH counts
        // from zero, hence the +1.
        byte year = (byte) (calendar.get(Calendar.YEAR) - 2000);
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) (calendar.get(Calendar.DAY_OF_MONTH));

        byte[] day_bytes = {
                year, month, day
        };
        return day_bytes;
    }

    public static String getMonth(Context mContext, int i) {
        return "";
    }

    public static String getDay(Context mContext, int i) {
        return "";
    }

    /**
     * @param aDaySportData
     * @return
     * @throws JSONException
     */
    @Deprecated
    public static JSONArray getADaySportJsonString(ADaySportData aDaySportData) throws JSONException {

        // Each record becomes an object holding startTime as year-month-day hour:min:sec, plus
        // distance, calories, steps, type and sustain_mins. The objects' JSON text is joined with
        // commas and parsed back into a JSONArray, so an empty list yields an empty array.
        List<Sport_Info_Struct> s = aDaySportData.getAllSportInfoList();
        String result = "[";

        for (int i = 0; i < s.size(); i++) {

            Sport_Info_Struct temp = s.get(i);
            JSONObject jsonObject = new JSONObject();
            String starttime = temp.getYear() + 2000 + "-"
                    + temp.getMonth() + "-"
                    + temp.getDay() + " "
                    + temp.getHour() + ":"
                    + temp.getMin() + ":"
                    + temp.getSecond();
            jsonObject.accumulate("startTime", starttime);
            jsonObject.accumulate("distance", temp.getDistance());
            jsonObject.accumulate("calories", temp.getCalories());
            jsonObject.accumulate("steps", temp.getSteps());
            jsonObject.accumulate("type", temp.getSport_type());
            jsonObject.accumulate("sustain_mins", temp.getSustain_mins());

            result += jsonObject.toString();
            if (i != s.size() - 1) {
                result += ",";
            }
        }

        result += "]";

        return new JSONArray(result);
    }

    /**
     * Same text-joining approach as the sport version, but each object holds only startTime and
     * the sleep type.
     */
    @Deprecated
    public static JSONArray getADaySleepJsonString(ADaySleepData aDaySleepData) throws JSONException {
        List<Sleep_Info_Struct> s = aDaySleepData.getAllSleepInfoList();
        String result = "[";

        for (int i = 0; i < s.size(); i++) {

            Sleep_Info_Struct temp = s.get(i);
            JSONObject jsonObject = new JSONObject();
            String starttime = temp.getYearSub2k() + 2000 + "-"
                    + temp.getMonth() + "-"
                    + temp.getDay() + " "
                    + temp.getHour() + ":"
                    + temp.getMin() + ":"
                    + temp.getSec();
            jsonObject.accumulate("startTime", starttime);
            jsonObject.accumulate("type", temp.getSleep_type());

            result += jsonObject.toString();
            if (i != s.size() - 1) {
                result += ",";
            }
        }

        result += "]";

        return new JSONArray(result);
    }

    public static String getContactNameFromPhoneBook(Context context, String phoneNum) {
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        // Matches Phone.NUMBER exactly, so the same number written in another format is not found.
        // The name from the first matching row is returned, or "" if no row matches.
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] {
                    phoneNum
                }, null);
        if (pCur.moveToFirst()) {
            contactName = pCur
                    .getString(pCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        pCur.close();
        return contactName;
    }

    /**
     * Groups a day's sport records into time buckets and sums each bucket. The span is taken from
     * the first and last records, so the input is expected in time order. When the span is under
     * 60 minutes, the source list object itself is returned rather than a new list.
     */
    public static List<Sport_Info_Struct> getAfterTheMergerSportList(ADaySportData mADaySportData) {
        List<Sport_Info_Struct> mSports_arrayList = new ArrayList<Sport_Info_Struct>();
        // 时间跨度不足60分钟时不合并
        final int MIN_MINUTE = 60;
        try {
            List<Sport_Info_Struct> mAllSports = mADaySportData.getAllSportInfoList();
            int mSportsCount = mAllSports.size();
            if (mAllSports.size() != 0) {
                // 获取总差值
                Sport_Info_Struct mTemp_start = mAllSports.get(0);
                Sport_Info_Struct mTemp_end = mAllSports.get(mAllSports.size() - 1);

                // Span in minutes plus the last record's sustain_mins divided by 60. mDifferent /
                // 60 is integer division, so the Math.ceil below gets a whole number and the
                // bucket width is rounded down. Example: start minute 360, end minute 1200 with
                // sustain 120 gives 1200 + 2 - 360 = 842, so the width is 14.
                int mDifferent = mTemp_end.getAllMinute() + mTemp_end.getSustain_mins() / 60
                        - mTemp_start.getAllMinute();

                // 若小于指定分钟时直接添加
                if (mTemp_end.getAllMinute() - mTemp_start.getAllMinute() < MIN_MINUTE) {
                    mSports_arrayList = mAllSports;
                } else {
                    // 合并间隔（分钟）
                    int mDivide = (int) Math.ceil(mDifferent / 60);
                    Sport_Info_Struct mBase_info = null, mCurr_info = null;
                    for (int i = 0; i < mAllSports.size(); i++) {
                        if (mBase_info == null) {
                            mBase_info = mAllSports.get(0);
                            mCurr_info = new Sport_Info_Struct(mBase_info);
                            mSports_arrayList.add(mCurr_info);
                        } else {
                            // A record less than the width after the current base record's minute
                            // is added into the open bucket. Its calories, distance, steps and
                            // sustain_mins are summed, and the bucket takes the record's sport
                            // type.
                            Sport_Info_Struct item = mAllSports.get(i);
                            if (item.getHour() == 14 && item.getMin() >= 30) {
                                Log.d("merge", "aaa");
                            }
                            /***
                             * 与当前基准记录相差小于合并间隔时进行合并
                             */
                            if (item.getAllMinute() - mBase_info.getAllMinute() < mDivide) {
                                // 直接相加合并
                                mCurr_info.setCalories(mCurr_info.getCalories() + item.getCalories());
                                mCurr_info.setDistance(mCurr_info.getDistance() + item.getDistance());
                                mCurr_info.setSteps(mCurr_info.getSteps() + item.getSteps());
                                mCurr_info.setSport_type(item.getSport_type());
                                mCurr_info.setSustain_mins(mCurr_info.getSustain_mins()
                                        + item.getSustain_mins());

                            } else {
                                // Otherwise this record becomes the new base, and a new
                                // Sport_Info_Struct built from it opens the next bucket.
                                mBase_info = item;
                                mCurr_info = new Sport_Info_Struct(item);
                                mSports_arrayList.add(mCurr_info);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // On any exception, the buckets built so far are returned.
            e.printStackTrace();
        }
        return mSports_arrayList;
    }
    
    /**
     * The buffer is sized from file.length() and filled by a single read call.
     */
    public static byte[] readFile(String fileString) throws Exception {
        File file = new File(fileString);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return buffer;
    }

}
