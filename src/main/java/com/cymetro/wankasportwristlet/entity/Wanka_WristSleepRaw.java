package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.util.ParseUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.Calendar;

/**
 * One raw sleep record of the band, a row of sourcesleepdata. The band sends them in blocks of
 * data type 0x06 (k x 16 bytes); each record covers one 5-minute interval
 * (CESleepGSensorCfg.rcdMinInterval), and its counts are for that interval.
 *
 * <pre>
 * Offset Size Field                Meaning
 *  0     4    start time           minutes since 1970-01-01 00:00 UTC, little-endian, as in the
 *                                  sport record (TimeUtil.byte2C)
 *  4     2    stepsTotalNum        steps, little-endian
 *  6     1    walkTimes            number of walks
 *  7     1    walkOnceMaxSteps     most steps of one walk
 *  8     1    slopeTotalNum        slope (turn-over) count
 *  9     1    slopeOnceMaxNum      longest run of slopes
 * 10     1    noMotionTotalNum     samples without motion
 * 11     1    xAxisSameTotalNum    samples with an unchanged x axis
 * 12     1    xAxisSameOnceMaxNum  longest run of those
 * 13     1    xAxisSameAvgData     mean x-axis value of those
 * 14     1    devStatus            0 worn, 4 charging (bit 0 is also set by the analysis for
 *                                  still or charging stretches)
 * 15     1    reserveChars         0
 * </pre>
 * All one-byte fields are unsigned. A start time before 2014, or in January 2014 (the band's unset
 * clock), makes parseSleepInfo return null, as Sport_Info_Struct.parseSportInfo does.
 */
public class Wanka_WristSleepRaw {

	String userId;
	long timeMili;// 开始时间, 毫秒
	String startSecsStr;// 开始时间 yyyy-MM-dd HH:mm:ss
	int stepsTotalNum;
	int walkTimes;
	int walkOnceMaxSteps;
	int slopeTotalNum;
	int slopeOnceMaxNum;
	int noMotionTotalNum;
	int xAxisSameTotalNum;
	int xAxisSameOnceMaxNum;
	int xAxisSameAvgData;
	int devStatus;
	int reserveChars;

	public Wanka_WristSleepRaw() {
	}

	public static Wanka_WristSleepRaw parseSleepInfo(byte[] sleepBytes) {
		byte[] minsTo1970 = new byte[4];
		System.arraycopy(sleepBytes, 0, minsTo1970, 0, 4);
		Calendar c = TimeUtil.byte2C(minsTo1970);
		int year = c.get(Calendar.YEAR);
		if (year < 2014 || (year == 2014 && c.get(Calendar.MONTH) == Calendar.JANUARY)) {
			// Error time , skip it.
			return null;
		}
		Wanka_WristSleepRaw raw = new Wanka_WristSleepRaw();
		raw.timeMili = c.getTimeInMillis();
		raw.startSecsStr = TimeUtil.long2String(raw.timeMili);
		raw.stepsTotalNum = ParseUtils.byteToShort2(new byte[]{sleepBytes[4], sleepBytes[5]});
		raw.walkTimes = sleepBytes[6] & 0xff;
		raw.walkOnceMaxSteps = sleepBytes[7] & 0xff;
		raw.slopeTotalNum = sleepBytes[8] & 0xff;
		raw.slopeOnceMaxNum = sleepBytes[9] & 0xff;
		raw.noMotionTotalNum = sleepBytes[10] & 0xff;
		raw.xAxisSameTotalNum = sleepBytes[11] & 0xff;
		raw.xAxisSameOnceMaxNum = sleepBytes[12] & 0xff;
		raw.xAxisSameAvgData = sleepBytes[13] & 0xff;
		raw.devStatus = sleepBytes[14] & 0xff;
		raw.reserveChars = sleepBytes[15] & 0xff;
		return raw;
	}

	/**
	 * The start time in milliseconds, read from startSecsStr, so rows imported from sleep.txt
	 * (which carry no timeMili) give it too.
	 */
	public long getStartSecs() {
		return TimeUtil.string2Long(startSecsStr);
	}

	/**
	 * Hour of day (0-23) of the start time.
	 */
	public int getRawHour() {
		return TimeUtil.long2C(getStartSecs()).get(Calendar.HOUR_OF_DAY);
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getTimeMili() {
		return timeMili;
	}

	public void setTimeMili(long timeMili) {
		this.timeMili = timeMili;
	}

	public String getStartSecsStr() {
		return startSecsStr;
	}

	public void setStartSecsStr(String startSecsStr) {
		this.startSecsStr = startSecsStr;
	}

	public int getStepsTotalNum() {
		return stepsTotalNum;
	}

	public void setStepsTotalNum(int stepsTotalNum) {
		this.stepsTotalNum = stepsTotalNum;
	}

	public int getWalkTimes() {
		return walkTimes;
	}

	public void setWalkTimes(int walkTimes) {
		this.walkTimes = walkTimes;
	}

	public int getWalkOnceMaxSteps() {
		return walkOnceMaxSteps;
	}

	public void setWalkOnceMaxSteps(int walkOnceMaxSteps) {
		this.walkOnceMaxSteps = walkOnceMaxSteps;
	}

	public int getSlopeTotalNum() {
		return slopeTotalNum;
	}

	public void setSlopeTotalNum(int slopeTotalNum) {
		this.slopeTotalNum = slopeTotalNum;
	}

	public int getSlopeOnceMaxNum() {
		return slopeOnceMaxNum;
	}

	public void setSlopeOnceMaxNum(int slopeOnceMaxNum) {
		this.slopeOnceMaxNum = slopeOnceMaxNum;
	}

	public int getNoMotionTotalNum() {
		return noMotionTotalNum;
	}

	public void setNoMotionTotalNum(int noMotionTotalNum) {
		this.noMotionTotalNum = noMotionTotalNum;
	}

	public int getxAxisSameTotalNum() {
		return xAxisSameTotalNum;
	}

	public void setxAxisSameTotalNum(int xAxisSameTotalNum) {
		this.xAxisSameTotalNum = xAxisSameTotalNum;
	}

	public int getxAxisSameOnceMaxNum() {
		return xAxisSameOnceMaxNum;
	}

	public void setxAxisSameOnceMaxNum(int xAxisSameOnceMaxNum) {
		this.xAxisSameOnceMaxNum = xAxisSameOnceMaxNum;
	}

	public int getxAxisSameAvgData() {
		return xAxisSameAvgData;
	}

	public void setxAxisSameAvgData(int xAxisSameAvgData) {
		this.xAxisSameAvgData = xAxisSameAvgData;
	}

	public int getDevStatus() {
		return devStatus;
	}

	public void setDevStatus(int devStatus) {
		this.devStatus = devStatus;
	}

	public int getReserveChars() {
		return reserveChars;
	}

	public void setReserveChars(int reserveChars) {
		this.reserveChars = reserveChars;
	}

	/**
	 * One line of the sleep.txt export (DebugActivity): userId, then the fields in the order
	 * ReadFileFromText reads them back (startSecsStr, stepsTotalNum ... reserveChars).
	 */
	@Override
	public String toString() {
		return userId + "," + startSecsStr + "," + stepsTotalNum + "," + walkTimes + ","
				+ walkOnceMaxSteps + "," + slopeTotalNum + "," + slopeOnceMaxNum + ","
				+ noMotionTotalNum + "," + xAxisSameTotalNum + "," + xAxisSameOnceMaxNum + ","
				+ xAxisSameAvgData + "," + devStatus + "," + reserveChars;
	}
}
