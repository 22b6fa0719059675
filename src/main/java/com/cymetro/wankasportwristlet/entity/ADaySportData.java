/*
 * Holds one day of sport records, with the date kept as separate bytes, start and end hour and
 * minute, and totals for steps, distance and calories. The list constructor fills it in one go: it
 * sums steps but takes distance and calories from the last entry. addSportBlocksToList fills it
 * piece by piece instead, skipping any block whose secs&index key was already seen and summing
 * both steps and calories. Equality and hash use only the date. compareTo orders days newest
 * first, with sport after sleep on the same day.
 */
package com.cymetro.wankasportwristlet.entity;

import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.XMPP.IQ.UserpointIQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

public class ADaySportData extends BaseEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    private byte yearSub2k;
    private byte month;
    private byte day;
    private byte startHour;
    private byte startMin;
    private byte endHour;
    private byte endMin;
    private int totalSteps;
    private int totalDistance;
    private int totalCalories;
    private ArrayList<Sport_Info_Struct> allSportInfoList = new ArrayList<Sport_Info_Struct>();

    /**
     * Only the date constructor or setBlockFlagSet creates this set; addSportBlocksToList needs it
     * before the first block arrives.
     */
    private HashSet<String> blockFlagSet;

    /**
     * Starts an empty day for block-by-block filling; the totals and the start and end times stay
     * 0 until blocks arrive.
     */
    public ADaySportData(byte yearSub2k, byte month, byte day) {
        this.yearSub2k = yearSub2k;
        this.month = month;
        this.day = day;
        allSportInfoList = new ArrayList<Sport_Info_Struct>();
        this.setBlockFlagSet(new HashSet<String>());
    }

    /**
     * Needs a non-empty list, since the last entry is read before the loop.
     */
    public ADaySportData(ArrayList<Sport_Info_Struct> infolist) {
        totalSteps = 0;
        totalDistance = 0;
        totalCalories = 0;

        // Today's date is only a starting value. The loop overwrites it with each entry's date, so
        // the date of the last entry is what remains.
        byte[] date_bytes = OtherUtils.curDayInfo();
        yearSub2k = date_bytes[0];
        month = date_bytes[1];
        day = date_bytes[2];


        // Distance and calories are taken from the last entry, not summed, while steps are summed
        // over all entries.
        Sport_Info_Struct spTemp = infolist.get(infolist.size() - 1);
        totalDistance = spTemp.getDistance();
        totalCalories = spTemp.getCalories();
        for (int i = 0; i < infolist.size(); i++) {
            if (i == 0) {
                setStartHour(infolist.get(i).getHour());
                setStartMin(infolist.get(i).getMin());
            }
            yearSub2k = infolist.get(i).getYear();
            month = infolist.get(i).getMonth();
            day = infolist.get(i).getDay();
            totalSteps += infolist.get(i).getSteps();
            // Entries keep their input order; this constructor does not sort them.
            allSportInfoList.add(infolist.get(i));
            if (i == infolist.size() - 1) {
                setTotalSteps(totalSteps);
                setTotalDistance(totalDistance);
                setTotalCalories(totalCalories);
                setEndHour(infolist.get(i).getHour());
                setEndMin(infolist.get(i).getMin());
            }

        }

        //通过xmpp-iq发送完成每日运动目标的标志
        try {
            // Runs after the totals are final. Any exception here, including from the shared
            // preference or XMPP calls, is caught so the object is still built.
            if (isToday() && totalSteps >= UserInfo.GOAL_DEFAULT_SPORT && SharedPreferenceUtils.getInstance().IsFirstTimeFinishGpsSportGoalInToday()) {
                XMPPIQUtils.getInstance().sendIQPacket(new UserpointIQ("goalFinish"));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * 日期格式为 3月9日 => 3.9
     */
    public String getCurDateTime() {
        return month + "." + day;
    }

    public byte getYearSub2k() {
        return yearSub2k;
    }

    public void setYearSub2k(byte yearSub2k) {
        this.yearSub2k = yearSub2k;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public byte getStartMin() {
        return startMin;
    }

    public void setStartMin(byte startMin) {
        this.startMin = startMin;
    }

    public byte getEndHour() {
        return endHour;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public byte getEndMin() {
        return endMin;
    }

    public void setEndMin(byte endMin) {
        this.endMin = endMin;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public ArrayList<Sport_Info_Struct> getAllSportInfoList() {
        return allSportInfoList;
    }

    public void setAllSportInfoList(ArrayList<Sport_Info_Struct> allSportInfoList) {
        this.allSportInfoList = allSportInfoList;
    }


    public HashSet<String> getBlockFlagSet() {
        return blockFlagSet;
    }

    public void setBlockFlagSet(HashSet<String> blockFlagSet) {
        this.blockFlagSet = blockFlagSet;
    }

    /*
    * 方法作用：
    * 通过两个参数判断当前块数据是否已存在
    * 执行逻辑：
    *  字符串拼接规则为 blockSecs&blockIndex (值之间用 & 拼接)
    *
    * 1. 如果不存在, 则把拼接字符串放进集合并返回 false
    * 2. 如果已存在, 则直接返回 true
    * */
    private boolean judgeIsExistBlock(int curBlockSecs, int curBlockIndex) {
        boolean isExist = true;
        String blockSecsAndIndexStr = String.format("%s&%s", curBlockSecs, curBlockIndex);
        if (!blockFlagSet.contains(blockSecsAndIndexStr)) {
            isExist = false;
            blockFlagSet.add(blockSecsAndIndexStr);
        }
        return isExist;
    }

    /*
    * 把一块 Sport_Info_Struct 数据加入当天列表, 已存在的块会被忽略;
    * 同时累加步数和卡路里, 并更新开始与结束时分
    * */
    public void addSportBlocksToList(ArrayList<Sport_Info_Struct> put_sub_children_in_blocks, int curBlockSecs, int curBlockIndex) {
        // A repeated block returns before anything changes, so its steps and calories are not
        // counted twice.
        if (judgeIsExistBlock(curBlockSecs, curBlockIndex)) {
            Log.i("bleDataDebug", "运动数据里 已存在相同的 blocks， 去掉这块块数据");
            return;
        }
        // The start is set only when the list was empty, so a later block with earlier times does
        // not move it back, although the sort below still puts that block's entries first. The
        // block must not be empty.
        if (allSportInfoList.size() == 0) {
            Log.i("bleDataDebug", "当 allSportInfoList 为空时, 增加blocks时把第一个 Sport_Info_Struct 的时分，赋值给 startHour startMin");
            Sport_Info_Struct firstSport_Info_Struct = put_sub_children_in_blocks.get(0);
            startHour = firstSport_Info_Struct.hour;
            startMin = firstSport_Info_Struct.min;
        }
        // Calories are summed here, unlike in the list constructor, which takes them from the last
        // entry; blocks never change totalDistance.
        for (Sport_Info_Struct sportInfoStructObj : put_sub_children_in_blocks) {
            allSportInfoList.add(sportInfoStructObj);
            totalSteps += sportInfoStructObj.getSteps();
            totalCalories += sportInfoStructObj.getCalories();

        }
        // Sorting by the natural order of Sport_Info_Struct puts entries from out-of-order blocks
        // in place.
        Collections.sort(allSportInfoList);

        // 把 blocks 最后一个 Sport_Info_Struct 的时分赋值给 endHour endMin
        Sport_Info_Struct lastSport_Info_Struct = put_sub_children_in_blocks.get(put_sub_children_in_blocks.size() - 1);
        // The end time moves only forward, so a block that arrives late does not pull it back.
        if (lastSport_Info_Struct.hour * 60 + lastSport_Info_Struct.min >= endHour * 60 + endMin) {
            // Because endHour starts at 0, the first block's end is always taken. After that, an
            // end of 8:30 (510) is kept when a block ends at 8:15 (495).
            endHour = lastSport_Info_Struct.hour;
            endMin = lastSport_Info_Struct.min;
        }

    }

    @Override
    public String toString() {
        return "ADaySportData [yearSub2k=" + yearSub2k + ", month=" + month + ", day=" + day + ", startHour=" + startHour
                + ", startMin=" + startMin + ", endHour=" + endHour + ", endMin=" + endMin + ", totalSteps=" + totalSteps
                + ", totalDistance=" + totalDistance + ", totalCalories=" + totalCalories + ", allSportInfoList=" + allSportInfoList
                + ", blockFlagSet=" + blockFlagSet + "]";
    }


    @Override
    protected Calendar getCurrentCalendar() {
        // Creates a new Calendar on each call. The date fields are set; the time of day is set to
        // midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, yearSub2k + 2000);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Override
    public int compareTo(BaseEntity another) {
        int result;
        // On the same day an ADaySleepData sorts before this one. Otherwise newer dates come
        // first, because the argument is compared against this object.
        if (getCurrentCalendar().compareTo(another.getCurrentCalendar()) == 0 && another instanceof ADaySleepData) {
            result = 1;
        } else {
            result = another.getCurrentCalendar().compareTo(
                    getCurrentCalendar());
        }
        return result;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is built from the date alone, matching equals, so two objects for the same day
        // count as duplicates in a hash set whatever their records.
        result = prime * result + day;
        result = prime * result + month;
        result = prime * result + yearSub2k;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ADaySportData other = (ADaySportData) obj;
        // Records and totals are ignored; only the date decides equality.
        if (day != other.day)
            return false;
        if (month != other.month)
            return false;
        if (yearSub2k != other.yearSub2k)
            return false;
        return true;
    }


    public boolean isToday() {
        byte[] date_bytes = OtherUtils.curDayInfo();
        if (yearSub2k == date_bytes[0] && month == date_bytes[1] && day == date_bytes[2]) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isEmpty() {
        // A day that has records but zero steps also counts as empty.
        return getTotalSteps() == 0;
    }

    @Override
    public void getData(Http_FileUtils http, String username, String date, int num) {
        http.getExerciseLogDetailByNum(username, date, num);
    }

    public int getTotalTime() {
        int lenth = 0;
        // Sums getSustain_mins over all entries and gives it in seconds, as its readers take it;
        // an empty list gives 0.
        for (int i = 0; i < allSportInfoList.size(); i++) {
            lenth += allSportInfoList.get(i).getSustain_mins();
        }
        return lenth * 60;
    }

    public String getStartTime() {
        // Built from the stored date plus the start hour and minute, with seconds and milliseconds
        // zeroed. getEndTime does the same with the end fields, and both use hour and minute 0 for
        // a day with no data.
        Calendar c = Calendar.getInstance();
        c.set(yearSub2k + 2000, month - 1, day, startHour, startMin, 0);
        c.set(Calendar.MILLISECOND, 0);
        return TimeUtil.long2String(c.getTimeInMillis());
    }

    public String getEndTime() {
        Calendar c = Calendar.getInstance();
        c.set(yearSub2k + 2000, month - 1, day, endHour, endMin, 0);
        c.set(Calendar.MILLISECOND, 0);
        return TimeUtil.long2String(c.getTimeInMillis());
    }

    public SportSections getSection() {
        // Passes total calories and total distance; ADaySleepData.getSection puts its sleep length
        // in the distance slot.
        SportSections section = new SportSections(App.getUserId_2(), "", getStartTime(), getEndTime(), 4, getTotalCalories(), 1, getTotalDistance(), 0, "");
        return section;
    }

}
