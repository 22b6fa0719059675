/*
 * Holds one calendar day of sleep records as a list of Sleep_Info_Struct entries and derives
 * durations, display strings and a completeness status from them. Each duration is the gap between
 * the getTime values of consecutive entries, treated as seconds, and is credited to a sleep type.
 * buildData credits each gap to the type of the later entry. The getTotal...Lenth methods credit
 * it to the type of the earlier entry and recompute on every call. Start and end calendars come
 * from the first and last entries, and curDay decides how this object sorts against ADaySportData
 * in compareTo.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

//睡眠
public class ADaySleepData extends BaseEntity implements Serializable{


    /*没有有开始睡眠标记*/
    public static final int SLEEPDATA_NO_BEGIN = 1;
    /*没有有开始睡眠和结束睡眠标记*/
    public static final int SLEEPDATA_NO_BEGINANDEND = 2;
    /*完整的睡眠标记*/
    public static final int SLEEPDATA_NOMAL = 3;
    /*没有有结束睡眠标记*/

    public static final int SLEEPDATA_NO_END = 0;
    /**
     * Only the year, month and day are set, so the time of day stays as it was when the object was
     * created; getCurrentCalendar hands out this same instance.
     */
    private Calendar curDay; //表示哪一天
    /**
     * It is sorted only when it comes through the list constructor; the other constructors leave
     * it as the empty list created here.
     */
    private ArrayList<Sleep_Info_Struct> allSleepInfoList = new ArrayList<Sleep_Info_Struct>();
    /**
     * buildData fills the three totals below, crediting each gap to the type of the entry that
     * ends it; see the example there.
     */
    private int totalWakeUp;//暂时没用
    private int totalShallow;//暂时没用
    private int totalDeep;//暂时没用
    /**
     * buildData sets these from the timestamps of the first and last entries. They stay null for
     * an empty list, and the hour, minute and second getters then return 0.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Holds secs&index keys recorded by judgeIsExistBlock; the first constructor creates it and
     * setBlockFlagSet can replace it.
     */
    private HashSet<String> blockFlagSet;

    /**
     * Starts an empty day: buildData gets an empty list and sets nothing, so the totals stay 0 and
     * the start and end stay null.
     */
    public ADaySleepData(byte yearSub2k, byte month, byte day) {
        this.curDay = Calendar.getInstance();
        curDay.set(Calendar.YEAR, 2000 + yearSub2k);
        curDay.set(Calendar.MONTH, month - 1);
        curDay.set(Calendar.DAY_OF_MONTH, day);
        this.setBlockFlagSet(new HashSet<String>());
        buildData(new ArrayList<Sleep_Info_Struct>());
    }


    /**
     * 此方法只是设置 ADaySleepData
     * 此处只设置了年月日, 没有填充 allSleepInfoList 数据
     *
     * @param yearSub2k
     * @param month
     * @param day
     * @param noUse     仅用于区分构造方法
     */
    public ADaySleepData(byte yearSub2k, byte month, byte day, boolean noUse) {
        // Unlike the first constructor, this one creates no block set.
        this.curDay = Calendar.getInstance();
        curDay.set(Calendar.YEAR, 2000 + yearSub2k);
        curDay.set(Calendar.MONTH, month - 1);
        curDay.set(Calendar.DAY_OF_MONTH, day);
    }

    public ADaySleepData(ArrayList<Sleep_Info_Struct> infolist, byte yearSub2k, byte month, byte day) {
        totalWakeUp = 0;
        totalShallow = 0;
        totalDeep = 0;
        // Sorts the caller's list in place by the natural order of Sleep_Info_Struct and keeps
        // that same list, so later changes by the caller show up here. The sort must come before
        // buildData, which takes the start and end from the first and last positions.
        Collections.sort(infolist);
        setAllSleepInfoList(infolist);

        this.curDay = Calendar.getInstance();
        curDay.set(Calendar.YEAR, 2000 + yearSub2k);
        curDay.set(Calendar.MONTH, month - 1);
        curDay.set(Calendar.DAY_OF_MONTH, day);

        buildData(infolist);

    }


    public String getCurDateTime() {
        return "";
    }


    // 睡眠类型: 0 开始标记, 1 醒, 2 浅睡眠, 3 深睡眠
    public void buildData(ArrayList<Sleep_Info_Struct> infolist) {
        // Adds onto the current totals without resetting them, so a second call on the same object
        // counts the gaps again. Example: entries at 0 (type 0), 600 (type 2) and 1800 (type 3)
        // give totalShallow 600 and totalDeep 1200, because each gap goes to the type of the entry
        // that ends it.
        if (infolist.size() > 0) {
            startCalendar = infolist.get(0).getTimeStampCalendar();
        }
        for (int i = 0; i < infolist.size(); i++) {
            if (i != 0) {
                if (infolist.get(i).getSleep_type() == 1) {
                    totalWakeUp += infolist.get(i).getTime() - infolist.get(i - 1).getTime();
                }
                if (infolist.get(i).getSleep_type() == 2) {
                    totalShallow += infolist.get(i).getTime() - infolist.get(i - 1).getTime();
                }
                if (infolist.get(i).getSleep_type() == 3) {
                    totalDeep += infolist.get(i).getTime() - infolist.get(i - 1).getTime();
                }

            }

            // The totals are written back and the end is taken only at the last index, so an empty
            // list leaves endCalendar untouched.
            if (i == infolist.size() - 1) {
                setTotalWakeUp(totalWakeUp);
                setTotalShallow(totalShallow);
                setTotalDeep(totalDeep);
                endCalendar = infolist.get(i).getTimeStampCalendar();


            }

        }
    }

    /*
	 * 得到睡眠数据的完整性类型
	 * */
    public int getSleepDataStatus() {

        // Only the first and last entries are checked. An empty list gives SLEEPDATA_NOMAL, and a
        // one-entry list is both first and last, so a lone type 3 entry gives
        // SLEEPDATA_NO_BEGINANDEND.
        boolean isNoEnd = false;
        boolean isNoBegin = false;
        for (int i = 0; i < allSleepInfoList.size(); i++) {
            if (i == allSleepInfoList.size() - 1) {
                if (allSleepInfoList.get(i).getSleep_type() == 3) {
                    isNoEnd = true;
                }
            }
            if (i == 0) {
                if (allSleepInfoList.get(i).getSleep_type() != 0) {
                    isNoBegin = true;
                }
            }

        }
        // The order of these checks decides the result: both flags together win over either one
        // alone.
        if (isNoEnd && isNoBegin) {
            return ADaySleepData.SLEEPDATA_NO_BEGINANDEND;
        } else if (isNoBegin) {
            return ADaySleepData.SLEEPDATA_NO_BEGIN;
        } else if (isNoEnd) {
            return ADaySleepData.SLEEPDATA_NO_END;
        }
        return ADaySleepData.SLEEPDATA_NOMAL;
    }

	/*
	 * 计算总睡眠时长（秒）
	 * */

    private int totalSleepLenth;

    /**
     * Sums every gap whose starting entry has type 0 to 3 and caches the sum in totalSleepLenth.
     * Gaps that start at any other type are left out, and fewer than two entries give 0.
     */
    public int getTotalSleepLenth() {
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 0) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 2) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 3) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 1) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        this.totalSleepLenth = lenth;
        return totalSleepLenth;
    }

    /**
     * Works like getTotalSleepLenth except that gaps starting at a type 1 entry are not counted,
     * so the two can store different totals for the same list.
     */
    public void setTotalSleepLenth() {
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 0) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 2) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 3) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        this.totalSleepLenth = lenth;
    }

    /*
     * 显示睡眠时间的长度（分钟）
     * */
    public int getDisplayTime() {
        // Each part is cut to whole minutes before adding, so the sum can fall below the total
        // divided by 60: shallow 90 and deep 90 give 1 + 1 = 2, not 3. The shallow part also
        // counts gaps that start at a type 0 entry.
        int totalSleepTime = 0;
        totalSleepTime += getTotalShallowLenth() / 60;
        totalSleepTime += getTotalDeepLenth() / 60;
        totalSleepTime += getTotalWakeUpLength() / 60;
        return totalSleepTime;
    }

    /*
     * 获取小时数字串，用于界面的显示
     * */
    public String getDisplayTotalHourStr() {
        // For 135 minutes this gives "2", and getDisplayTotalMinuteStr gives "15".
        return getDisplayTime() / 60 + "";
    }

    public String getDisplayTotalMinuteStr() {
        return getDisplayTime() % 60 + "";
    }

    private int totalShallowLenth;

    public int getTotalShallowLenth() {
        // Gaps starting at type 0 count as shallow, as do those starting at type 2. With entries
        // at 0 (type 0), 600 (type 2) and 1800 (type 3) this gives 600 + 1200 = 1800, while
        // getTotalDeepLenth gives 0 because the last entry has no next one.
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 0) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 2) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        totalShallowLenth = lenth;
        return totalShallowLenth;
    }

    /**
     * Makes the same sum as getTotalShallowLenth but stores it without returning it.
     */
    public void setTotalShallowLenth() {
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 0) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            } else if (allSleepInfoList.get(i).getSleep_type() == 2) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        this.totalShallowLenth = lenth;
    }

    private int totalDeepLenth;

    public int getTotalDeepLenth() {
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 3) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        totalDeepLenth = lenth;
        return totalDeepLenth;
    }

    public void setTotalDeepLenth() {
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 3) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        this.totalDeepLenth = lenth;
    }

    private int totalWakeUpLength;

    /**
     * Counts gaps that start at a type 1 entry; a type 1 entry at the very end adds nothing.
     */
    public int getTotalWakeUpLength() {
        int lenth = 0;
        for (int i = 0; i < allSleepInfoList.size() - 1; i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 1) {
                lenth += allSleepInfoList.get(i + 1).getTime() - allSleepInfoList.get(i).getTime();
            }
        }
        this.totalWakeUpLength = lenth;
        return totalWakeUpLength;
    }

    /**
     * 当天醒来次数
     *
     * @return
     */
    public int getTotalWakeUpTimes() {

        // Counts type 1 entries, the last one included, so a wake-up at the end is counted here
        // even though it adds no time to getTotalWakeUpLength.
        int time = 0;
        for (int i = 0; i < allSleepInfoList.size(); i++) {
            if (allSleepInfoList.get(i).getSleep_type() == 1) {
                time++;
            }
        }
        return time;
    }

    /**
     * Returns 0 before any entry has been built, so 0 cannot tell second zero from no data; the
     * other start and end getters work the same way.
     */
    public byte getStartSec() {
        if (startCalendar == null) {
            return 0;
        } else
            return (byte) startCalendar.get(Calendar.SECOND);
    }

    public byte getEndSec() {
        if (endCalendar == null) {
            return 0;
        } else
            return (byte) endCalendar.get(Calendar.SECOND);
    }


    public byte getYearSub2k() {
        if (curDay == null) {
            return 0;
        } else
            return (byte) (curDay.get(Calendar.YEAR) - 2000);

    }

    public byte getMonth() {
        if (curDay == null) {
            return 0;
        } else
            return (byte) (curDay.get(Calendar.MONTH) + 1);
    }

    public byte getDay() {
        if (curDay == null) {
            return 0;
        } else
            return (byte) (curDay.get(Calendar.DAY_OF_MONTH));
    }

    public byte getStartHour() {
        if (startCalendar == null) {
            return 0;
        } else
            return (byte) startCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gives the start as minutes since the epoch, truncated to int. getAllStartSecond,
     * getAllEndMinute and getAllEndSecond work the same way.
     */
    public int getAllStartMinute() {
        if (startCalendar == null) {
            return 0;
        } else
            return (int) (startCalendar.getTimeInMillis() / (60 * 1000l));
    }

    public int getAllStartSecond() {
        if (startCalendar == null) {
            return 0;
        } else
            return (int) (startCalendar.getTimeInMillis() / (1000l));
    }

    public int getAllEndMinute() {
        if (endCalendar == null) {
            return 0;
        } else
            return (int) (endCalendar.getTimeInMillis() / (60 * 1000l));
    }

    public int getAllEndSecond() {
        if (endCalendar == null) {
            return 0;
        } else
            return (int) (endCalendar.getTimeInMillis() / (1000l));
    }

    public byte getStartMin() {
        if (startCalendar == null) {
            return 0;
        } else
            return (byte) startCalendar.get(Calendar.MINUTE);
    }

    public byte getEndHour() {
        if (endCalendar == null) {
            return 0;
        } else
            return (byte) endCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public byte getEndMin() {
        if (endCalendar == null) {
            return 0;
        } else
            return (byte) endCalendar.get(Calendar.MINUTE);
    }

    /**
     * These return the values buildData computed, not the per-call sums of the getTotal...Lenth
     * methods. The two can differ because buildData credits each gap to the later entry's type.
     */
    @Deprecated
    public int getTotalWakeUp() {
        return totalWakeUp;
    }

    public void setTotalWakeUp(int totalWakeUp) {
        this.totalWakeUp = totalWakeUp;
    }

    @Deprecated
    public int getTotalShallow() {
        return totalShallow;
    }

    public void setTotalShallow(int totalShallow) {
        this.totalShallow = totalShallow;
    }

    @Deprecated
    public int getTotalDeep() {
        return totalDeep;
    }

    public void setTotalDeep(int totalDeep) {
        this.totalDeep = totalDeep;
    }

    public ArrayList<Sleep_Info_Struct> getAllSleepInfoList() {
        return allSleepInfoList;
    }

    public void setAllSleepInfoList(ArrayList<Sleep_Info_Struct> allSleepInfoList) {
        this.allSleepInfoList = allSleepInfoList;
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
        // The check and the insert happen together, so each key is reported new at most once per
        // set. The set must exist before this runs.
        boolean isExist = true;
        String blockSecsAndIndexStr = String.format("%s&%s", curBlockSecs, curBlockIndex);
        if (!blockFlagSet.contains(blockSecsAndIndexStr)) {
            isExist = false;
            blockFlagSet.add(blockSecsAndIndexStr);
        }
        return isExist;
    }

    /*
     * 获取总时间的描述语句
     * */
    public String getTotalTimeText() {
        String timeStr = "";
        // Formats the whole total at once, so for shallow 90 and deep 90 seconds it shows 3
        // minutes where getDisplayTime gives 2.
        int totalLenth = getTotalSleepLenth();
        timeStr = timeNum2timeStr(totalLenth);
        return timeStr;
    }

	
	/*
	 * 获取浅睡眠的描述语句
	 * */

    public String getShaddowTimeText() {
        String timeStr = "";
        int totalLenth = getTotalShallowLenth();
        timeStr = timeNum2timeStr(totalLenth);
        return timeStr;
    }

    /*
     * 获取深睡眠的描述语句
     * */
    public String getDeepTimeText() {
        String timeStr = "";
        int totalLenth = getTotalDeepLenth();
        timeStr = timeNum2timeStr(totalLenth);
        return timeStr;
    }

    /*
     * 根据秒数得到友好表现的时间如：2分钟，3小时3分
     * */
    public static String timeNum2timeStr(int totalLenth) {
        StringBuilder showTime = new StringBuilder();

        // Seconds are split into hours and leftover minutes, and leftover seconds are dropped:
        // 3780 gives 1 hour and (3780 / 60) % 60 = 3 minutes. Below one hour only minutes are
        // shown, so 59 gives 0 minutes. The unit words come from the app's string resources, so
        // App must already be initialised.
        if (totalLenth >= 60 * 60) {
            showTime.append(totalLenth / 60 / 60).append(App.getInstance().getResources().getString(R.string.dev_hour))
                    .append((totalLenth / 60) % 60).append(App.getInstance().getResources().getString(R.string.dev_min));

        } else {
            showTime.append((totalLenth / 60)).append(App.getInstance().getResources().getString(R.string.dev_min));
        }
        return showTime.toString();
    }

    /*
     * 判断ADaySleepData是不是今天的
     * */
    public boolean isToday() {
        // Compares against the first three bytes from OtherUtils.curDayInfo, taken as year minus
        // 2000, month and day.
        byte[] date_bytes = OtherUtils.curDayInfo();
        if (getYearSub2k() == date_bytes[0] && getMonth() == date_bytes[1] && getDay() == date_bytes[2]) {
            return true;
        } else {
            return false;
        }
    }

    private void setCalendar(Sleep_Info_Struct spInfo_Struct) {

    }

    @Override
    protected Calendar getCurrentCalendar() {
        // Returns the live curDay, so a caller that changes it changes this object's date.
        return curDay;
    }

    @Override
    public int compareTo(BaseEntity another) {
        int rtn;
        // Newer days sort first because the argument's calendar is compared against this one. On a
        // tie with an ADaySportData this object comes first, which matches ADaySportData.compareTo
        // returning 1 in the same case.
        if (getCurrentCalendar().compareTo(another.getCurrentCalendar()) == 0 && another instanceof ADaySportData) {
            rtn = -1;
        } else {
            rtn = another.getCurrentCalendar().compareTo(getCurrentCalendar());
        }
        return rtn;

    }

    @Override
    public boolean isEmpty() {
        // True with fewer than two entries, or when the counted gaps add up to 0.
        return getTotalSleepLenth() == 0;
    }

    @Override
    public void getData(Http_FileUtils http, String username, String date, int num) {
        http.getSleepLogDetailByNum(username, date, num);
    }

    public String getStartTime() {
        // Needs startCalendar, which is set only after a non-empty list has gone through
        // buildData; getEndTime likewise needs endCalendar.
        return TimeUtil.long2String(startCalendar.getTimeInMillis());
    }

    public String getEndTime() {
        return TimeUtil.long2String(endCalendar.getTimeInMillis());
    }

    public SportSections getSection() {
        // Passes the total sleep length where ADaySportData.getSection passes total distance, and
        // 5 where that method passes 4.
        SportSections section = new SportSections(App.getUserId_2(), "", getStartTime(), getEndTime(), 5, 0, 1, getTotalSleepLenth(), 0, "");
        return section;
    }


}
