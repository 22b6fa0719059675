/*
 * Turns one day's raw wristband records into sleep-state blocks and stores them. sleepDataAnalysis
 * loads the day's records and flags long static or charging runs. It then walks the records from
 * the highest index down to find naps with begin and end tests, splits each nap into state blocks
 * with sleepOneNapAnalysis, and keeps naps of at least 60 minutes. napArrayAnalysis picks the
 * night-time naps, widens them with close neighbours, trims charging edges and joins short gaps,
 * and getRealSleepData replaces the date's stored rows. All steps share the singleton's record
 * list, nap list and open nap, and nap positions are indices into that record list.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

import android.content.Intent;
import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.common.util.MyLog;
import com.cymetro.common.util.StorageUtils;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepArithmeticUtils {
	public static final boolean SLEEP_TEST=false;
	public static final int SHORTEST_TIME=4;//最短正确时间
	/**
	 * Records loaded by the latest sleepDataAnalysis call; every nap position and every helper
	 * that scans raw data indexes into this list.
	 */
	List<Wanka_WristSleepRaw> gSleepRawDataArray;
	/**
	 * Naps found by the latest call; it is cleared at the start of each call, so lists returned
	 * earlier by getgNapArray change too.
	 */
	List<CENapDataStruct> gNapArray;
	/**
	 * Nap being built across loop iterations; it is replaced by a new object each time a nap is
	 * closed.
	 */
	CENapDataStruct pCurNap;
	public static final String SLEEP_CUT_OUT_TIME=" 16:00:00";

	private static final int SB_MAX_STEP_NUM = 10;
	private static final int SE_MAX_STEP_NUM = 15;
	/**
	 * Bit in devStatus that marks a record as charging or long static; findAllStaticNew sets it.
	 */
	private static final int DEV_CHARGIN_STATUS = 1;
	/**
	 * Largest allowed gap between a record's x-axis average and the run's first average for the
	 * record to join that run.
	 */
	private static final int ERROR_XAXISSAMEAVGDATA = 4;

	private static SleepArithmeticUtils instance = null;

	private SleepArithmeticUtils() {
	}

	/**
	 * Lazy creation under the class lock; sleepDataAnalysis is synchronized on this single
	 * instance, so two analyses never run at once.
	 */
	public static synchronized SleepArithmeticUtils getInstance() {
		if (instance == null) {
			instance = new SleepArithmeticUtils();
		}
		return instance;
	}

	/**
	 * ORs stateEnum into the block's state, adds 0x10000 when the record has bit 1 of devStatus,
	 * and moves the block start to the record. It returns the combined state, which callers keep
	 * as preState so the next record can compare both the state bit and the charging bit.
	 */
	private int sleep_Add_2_State(CESleepStateStruct pSleepStateItem,
			int stateEnum, Wanka_WristSleepRaw pCurRawDataItem) {
		pSleepStateItem.setSleepState(pSleepStateItem.getSleepState()
				| stateEnum);
		if ((pCurRawDataItem.getDevStatus() & DEV_CHARGIN_STATUS) != 0) // 是否在充电
		{
			pSleepStateItem
					.setSleepState(pSleepStateItem.getSleepState() | 0x10000);
		}
		int preState = pSleepStateItem.getSleepState();
		pSleepStateItem.setStartSec(pCurRawDataItem.getStartSecs());
		return preState;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<CENapDataStruct> getgNapArray() {
		return gNapArray;
	}

	/*
	 * 获取x轴平均值相近的连续数据块
	 */
	public List<TheSameUnit> getStaticFromList(List<Wanka_WristSleepRaw> list) {
		// One million is the "no baseline yet" marker; the first record with x-axis data replaces
		// it with that record's average.
		int cash = 1 * 1000000;
		int begin = 0;
		int end = 0;
		List<TheSameUnit> theSameUnit = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Wanka_WristSleepRaw entity = list.get(i);
			// A record with no x-axis same-counts counts as moving. It closes the open run if the
			// run spans at least two records, and it restarts begin and end at this record.
			if (entity.getxAxisSameTotalNum() == 0
					&& entity.getxAxisSameOnceMaxNum() == 0) {
				// 说明在移动
				if (end > begin) {
					TheSameUnit unit = new TheSameUnit();
					unit.begin = begin;
					unit.end = end;
					unit.value = cash;
					theSameUnit.add(unit);
				}
				begin = i;
				end = begin;
			} else {
				// Sets the baseline only if no run has started yet.
				if (cash == 1 * 1000000) {// 尚未记录基准值
					begin = i;
					cash = entity.getxAxisSameAvgData();
				} else {
					// Example: baseline 120 and average 122 differ by 2, which is under 4, so the
					// record extends the run; an average of 125 would close it.
					if (Math.abs(cash - entity.getxAxisSameAvgData()) < ERROR_XAXISSAMEAVGDATA) {
						end = i;
						// A run that reaches the last record is emitted here, because no later
						// record will close it.
						if (end == list.size() - 1) {// 一直比较到最后
							TheSameUnit unit = new TheSameUnit();
							unit.begin = begin;
							unit.end = end;
							unit.value = cash;
							theSameUnit.add(unit);
						}
					} else {// 相差太大
						// When the average differs too much, the run is emitted only if it covers
						// more than one record, and this record becomes the new baseline.
						if (end > begin) {
							TheSameUnit unit = new TheSameUnit();
							unit.begin = begin;
							unit.end = end;
							unit.value = cash;
							theSameUnit.add(unit);
						}
						begin = i;
						cash = entity.getxAxisSameAvgData();
					}
				}
			}
		}
		return theSameUnit;
	}

	/**
	 * 找出长时间静止或充电的数据段，并给其中的数据加上充电/静置标志
	 * 
	 * @param list
	 */
	public void findAllStaticNew(List<Wanka_WristSleepRaw> list) {
		// Looks for two kinds of runs in one pass. A static run is a record whose no-motion count
		// is above the threshold and whose x-axis same-count is above 17. A charging run is a
		// record whose devStatus equals 4. When a run ends, its index range is saved, and at the
		// end every record in every saved range gets bit 1 ORed into devStatus.
		List<TheSameUnit> theSameUnit = new ArrayList<>();// dataBegin, dataEnd;
		// static
		int staticNum = 0;
		// charg
		int devStatusNum = 0;
		int i = 0;
		// The no-motion threshold is one higher for the "wankast" device version.
		int noMotionNum = 18;
		if (App.deviceVersionLog.equals("wankast")) {
			noMotionNum = 19;
		}
		for (i = 0; i < list.size(); i++) {
			Wanka_WristSleepRaw entity = list.get(i);
			// static
			if (! (entity.getNoMotionTotalNum() > noMotionNum && entity
					.getxAxisSameTotalNum() > 17)) {
				// 不是固定严重点就累计dataBegin到dataEnd的长度
				if (staticNum > 15) {
					// The range is end-exclusive and includes the record that broke the run.
					// Example: 16 static records at indices 4..19 are broken at i=20, which gives
					// begin 4 and end 21.
					TheSameUnit unit = new TheSameUnit();
					unit.end = i + 1;
					unit.begin = i - staticNum;
					theSameUnit.add(unit);
				}
				staticNum = 0;
			} else {
				staticNum++;
			}
			// charg
			if (entity.getDevStatus() == 4) {
				devStatusNum++;
			} else {
				if (devStatusNum > 6) {
					TheSameUnit unit = new TheSameUnit();
					unit.end = i + 1;
					unit.begin = i - devStatusNum;
					theSameUnit.add(unit);
				}
				devStatusNum = 0;
			}
		}

		// Runs still open when the loop ends are closed at list.size(), without an extra record.
		if (staticNum > 15) {
			TheSameUnit unit = new TheSameUnit();
			unit.end = i;
			unit.begin = i - staticNum;
			theSameUnit.add(unit);
		}

		if (devStatusNum > 6) {
			TheSameUnit unit = new TheSameUnit();
			unit.end = i;
			unit.begin = i - devStatusNum;
			theSameUnit.add(unit);
		}

		// Ranges may overlap; ORing the flag twice has no extra effect.
		for (TheSameUnit unit : theSameUnit) {
			for (int j = unit.begin; j < unit.end; j++) {
				Wanka_WristSleepRaw tSleepRaw = list.get(j);
				tSleepRaw.setDevStatus((tSleepRaw.getDevStatus() | 1));

			}
		}

	}

	/*
	 * 1.求连续相同块。2.大于16个点以上的块认为是长时间不活动的固定块。
	 * 
	 * @param list
	 */
	public List<TheSameUnit> findAllStatic(List<Wanka_WristSleepRaw> list) {
		// Builds runs with getStaticFromList. Runs spanning 4 or more indices are merged when they
		// are next to each other, and a shorter run breaks the chain. Runs whose span is over 16
		// are kept, and their records' devStatus is overwritten with 1.
		List<TheSameUnit> theSameUnit = getStaticFromList(list);
		TheSameUnit cashUnit = null;
		List<TheSameUnit> last = new ArrayList<>();
		if (theSameUnit != null && theSameUnit.size() > 1) {
			for (TheSameUnit unit : theSameUnit) {
				// A short run resets cashUnit, so the runs on either side of it are never merged.
				if (unit.end - unit.begin < 4) {
					cashUnit = null;
					continue;
				}
				if (cashUnit == null) {
					cashUnit = unit;
					last.add(cashUnit);
				} else {
					// Merges only when the next run starts right after the current merged run's
					// end index.
					if (cashUnit.end == unit.begin - 1)
						cashUnit.end = unit.end;
					else {
						cashUnit = unit;
						last.add(cashUnit);
					}
				}
			}
		} else if (theSameUnit != null && theSameUnit.size () > 0) {
			// With exactly one run, it is kept only if it covers more than 4 records.
			if(theSameUnit.get(0).getSampNum() > 4) {
				last.addAll(theSameUnit) ;
			}
		}

		List<TheSameUnit> lastCash = new ArrayList<>();
		for (TheSameUnit same : last) {
			// Span counts end minus begin. Example: begin 10 and end 27 gives 17, which passes.
			if (same.end - same.begin > 16)
				lastCash.add(same);
		}
		for (TheSameUnit unit : lastCash) {
			for (int i = unit.begin; i < unit.end; i++) {
				// The end index is excluded here, while getSampNum counts it.
				list.get(i).setDevStatus(1);
			}
		}
		return lastCash;
	}

	// 判断1h的规律数据是否为睡眠开始
	public boolean isSleepNewBeginST(List<Wanka_WristSleepRaw> list) {
		// Every record in the block must be unflagged and quiet. The first record may have higher
		// slope values than the rest (slopeOnceMax < 20 and slopeTotal < 50, against < 15 and < 40
		// later). An empty list returns true.
		int i = 0;
		for (Wanka_WristSleepRaw entity : list) {
			try {
				if ((entity.getDevStatus() & 1) == 1) {
					return false;
				}
				// i counts the records that have passed, so only the first record gets the looser
				// limits. A record that throws is printed and skipped without advancing i.
				if ((i == 0
						&& entity.getWalkOnceMaxSteps() < 20
						&& entity.getStepsTotalNum() < 20
						&& entity.getSlopeOnceMaxNum() < 20
						&& entity.getSlopeTotalNum() < 50
						&& entity.getNoMotionTotalNum() > 12)

						|| (i > 0 && entity.getWalkOnceMaxSteps() < 20
								&& entity.getStepsTotalNum() < 20
								&& entity.getSlopeOnceMaxNum() < 15
								&& entity.getSlopeTotalNum() < 40
								&& entity.getNoMotionTotalNum() > 14)) {
					i++;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// 判断1h的规律数据是否为睡眠开始
	public boolean isSleepBegin(List<Wanka_WristSleepRaw> list) {
		// Same test for other device versions: walkOnceMax must be under 13 and there is no
		// slope-total limit. slopeOnceMax must be under 30 for the first record and under 20 for
		// later ones.
		int i = 0;
		try {
			list.size();
			// On an empty list, get(0) throws, the outer catch runs, and the method returns false.
			app_sleep_gsensor_cfg_judge(list.get(0).getRawHour());
			for (Wanka_WristSleepRaw entity : list) {
				try {
					if ((entity.getDevStatus() & 1) == 1) {
						return false;
					}
					if ((i == 0
							&& entity.getWalkOnceMaxSteps() < 13
							&& entity.getStepsTotalNum() < 20
							&& entity.getSlopeOnceMaxNum() < 30
							&& entity.getNoMotionTotalNum() > 12)

							|| (i > 0 && entity.getWalkOnceMaxSteps() < 13
									&& entity.getStepsTotalNum() < 20
									&& entity.getSlopeOnceMaxNum() < 20
									&& entity.getNoMotionTotalNum() > 14)) {
						i++;
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 判断该条数据是否为睡眠结束
	public boolean isSleepNewEnd(Wanka_WristSleepRaw pCurRawDataItem) {
		Wanka_WristSleepRaw entity = pCurRawDataItem;
		// All five quiet limits met means the person is still asleep; exceeding any one of them
		// ends the nap.
		if (entity.getWalkOnceMaxSteps() <= 30
				&& entity.getStepsTotalNum() <= 60
				&& entity.getSlopeTotalNum() <= 120
				&& entity.getSlopeOnceMaxNum() <= 40
				&& entity.getNoMotionTotalNum() >= 4) {
			return false;
		}
		Log.e("sleepdev", "entity  time=" + entity.getStartSecsStr());
		return true;
	}

	// 根据第一条可读数据判断是否为睡眠结束
	public boolean isSleepEnd(List<Wanka_WristSleepRaw> list) {
		// Decides from the first record alone: it ends sleep if it is flagged or breaks any quiet
		// limit. Only a record that throws lets the loop move on to the next one, and an empty
		// list returns false.
		try {
			list.size();
			app_sleep_gsensor_cfg_judge(list.get(0).getRawHour());
			for (int i = 0; i < list.size(); i++) {
				try {
					Wanka_WristSleepRaw entity = list.get(i);
					if (i == 0 && (entity.getDevStatus() & 1) == 1) {
						return true;
					}
					if (entity.getWalkOnceMaxSteps() <= 30
							&& entity.getStepsTotalNum() <= 60
							&& entity.getSlopeTotalNum() <= 120
							&& entity.getSlopeOnceMaxNum() <= 40
							&& entity.getNoMotionTotalNum() >= 4)
					{
						return false;
					} else {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private CESleepGSensorCfg app_sleep_gsensor_cfg_judge(int hour) {
		// Maps the hour of day to a config type. Hours 0–6 give 3, 20–23 give 2, 7–9 give 1, and
		// 10–19 give 0. Example: hour 8 gives type 1.
		int type = 0;
		if (hour <= 6)
			type = 3;
		else if (hour >= 20)
			type = 2;
		else if (hour > 6 && hour <= 9)
			type = 1;
		CESleepGSensorCfg gsConfig = new CESleepGSensorCfg(type);
		return gsConfig;
	}

	private CESleepNapAnalysisCfg judgeSleepTimeStamp(int gTime) {
		// Same hour-to-type mapping as app_sleep_gsensor_cfg_judge, but it builds a
		// CESleepNapAnalysisCfg.
		int type = 0;
		if (gTime <= 6)
			type = 3;
		else if (gTime >= 20)
			type = 2;
		else if (gTime > 6 && gTime <= 9)
			type = 1;

		CESleepNapAnalysisCfg gsensorConfig = new CESleepNapAnalysisCfg(type);
		return gsensorConfig;
	}

	Calendar curProcessDate;

	/**
	 * Returns 0 in every case. A nap that is still open when the loop stops is never added to
	 * gNapArray, and pCurNap keeps it.
	 */
	public synchronized int sleepDataAnalysis(String date) {
		this.curProcessDate = DateTimeUtil.getCalendar(date, "yyyy-MM-dd");
		// gSleepRawDataArray must be replaced before findAllStaticNew and the loop, because both
		// work on the new day's records.
		this.gSleepRawDataArray = SourceSleepDBManager.getSleepInfoByDate(date);
		List<Wanka_WristSleepRaw> beginCaches = new ArrayList<Wanka_WristSleepRaw>();
		List<Wanka_WristSleepRaw> endCaches = new ArrayList<Wanka_WristSleepRaw>();

		if (gNapArray == null) {
			gNapArray = new ArrayList<CENapDataStruct>();
		}
		gNapArray.clear();
		final int sleepRawDataNum = gSleepRawDataArray.size();
		// 求x轴规律，将一天的数据切分为多个时间段。
		findAllStaticNew(gSleepRawDataArray);
		// 正式处理一天的睡眠数据
		int rawItemNum = 0;
		// pCurNap is created only when it is null, so a nap left open by an earlier call is kept.
		if (pCurNap == null) {
			pCurNap = new CENapDataStruct();
		}
		// Walks from the last index to the first. Begin positions are therefore higher indices
		// than end positions, and sleepOneNapAnalysis counts down between them.
		for (rawItemNum = 0; rawItemNum < sleepRawDataNum; rawItemNum++) {
			Wanka_WristSleepRaw pCurRawDataItem = gSleepRawDataArray
					.get(sleepRawDataNum - 1 - rawItemNum);
			app_sleep_gsensor_cfg_judge(pCurRawDataItem.getRawHour());
			if (pCurNap.getNapBeginFlag() != 1) {
				beginCaches.clear();
				// Stops when fewer than BEGIN_SAMP_NUM + 1 records remain, so the block below
				// never reads past index 0.
				if (sleepRawDataNum - rawItemNum - 1 <= CESleepGSensorCfg.BEGIN_SAMP_NUM) {
					break;
				}
				// 取BEGIN_SAMP_NUM条数据作为睡眠开始的判断块
				for (int i = rawItemNum; i < CESleepGSensorCfg.BEGIN_SAMP_NUM
						+ rawItemNum; i++) {
					beginCaches.add(gSleepRawDataArray.get(sleepRawDataNum - 1
							- i));
				}
				// The device version chooses which begin test judges the block.
				if (App.deviceVersionLog.equals("wankast")) {
					boolean isBegin = isSleepNewBeginST(beginCaches);
					if (isBegin) {// 是睡眠开始时间，计算对应的rawDataPos,补眠开始
						pCurNap.setNapBeginFlag(1); // Nap开始标志位
						pCurNap.setBeginRawDataPos(sleepRawDataNum - 1
								- rawItemNum); // 本次补眠在原始数组中的起始位置
						pCurNap.setStartSec(pCurRawDataItem.getStartSecs());
						pCurNap.setStartSecString(pCurRawDataItem
								.getStartSecsStr());
						// Together with the loop's ++, this skips past the whole judged block, so
						// the next record checked is just beyond it.
						rawItemNum += CESleepGSensorCfg.BEGIN_SAMP_NUM;
					}
				} else {
					boolean isBegin = isSleepBegin(beginCaches);
					if (isBegin) {// 是睡眠开始时间，计算对应的rawDataPos,补眠开始
						pCurNap.setNapBeginFlag(1); // Nap开始标志位
						pCurNap.setBeginRawDataPos(sleepRawDataNum - 1
								- rawItemNum); // 本次补眠在原始数组中的起始位置
						pCurNap.setStartSec(pCurRawDataItem.getStartSecs());
						pCurNap.setStartSecString(pCurRawDataItem
								.getStartSecsStr());
						rawItemNum += CESleepGSensorCfg.BEGIN_SAMP_NUM;
					}
				}
			} else {// 睡眠开始了就判断睡眠的结束时间;
				endCaches.clear();
				// The end test runs only on an unflagged record that is not the last one; a
				// flagged record or the last record closes the nap in the else branch.
				if (sleepRawDataNum - rawItemNum - 1 > 0
						&& ((pCurRawDataItem.getDevStatus() & 1) == 0)) {
					Wanka_WristSleepRaw endSleepRaw = gSleepRawDataArray
							.get(sleepRawDataNum - 1 - rawItemNum);
					boolean isEnd = isSleepNewEnd(endSleepRaw);
					if (isEnd) {
						// 正常结束睡眠的时间，往前推一段数据，防止滤掉真正有可能的睡眠
						pCurRawDataItem = gSleepRawDataArray
								.get(sleepRawDataNum
										- 1
										- (CESleepGSensorCfg.END_SAMP_NUM
												+ rawItemNum - 1));
						// Moves the end END_SAMP_NUM - 1 records further on, so sleep that may
						// still continue past the noisy record is kept.
						rawItemNum = CESleepGSensorCfg.END_SAMP_NUM
								+ rawItemNum - 1;
						pCurNap.setEndRawDataPos(sleepRawDataNum - 1
								- rawItemNum); // 本次补眠在原始数组中的结束位置
						// If the chosen end record is flagged, the end moves one index back toward
						// the nap, to the last record before the flagged one.
						if ((pCurRawDataItem.getDevStatus() & 1) != 0) {// chagin前，多加一条数据
							int index = gSleepRawDataArray
									.indexOf(pCurRawDataItem);
							if (index + 1 < gSleepRawDataArray.size() - 1)
								pCurRawDataItem = gSleepRawDataArray
										.get(index + 1);
							pCurNap.setEndRawDataPos(index + 1);

						}

						pCurNap.setNapEndFlag(1); // Nap结束标志位
						pCurNap.setEndSec(pCurRawDataItem.getStartSecs());
						pCurNap.setEndSecString(pCurRawDataItem
								.getStartSecsStr());
						// Start and end values are treated as milliseconds. Example: 28,800,000 ms
						// difference / 1000 / 60 = 480 minutes.
						pCurNap.setSleepTotalMin((int) ((pCurNap.getEndSec() - pCurNap
								.getStartSec()) / 1000 / 60)); // 睡眠总时长单位:分钟
						sleepOneNapAnalysis(pCurNap); // 调用补眠分析函数进行細化处理
						
						// Naps shorter than 60 minutes are dropped, but pCurNap is still reset, so
						// scanning goes on.
						if(isNapCorrect(pCurNap)){
							// 小于一小时的睡眠不存
							gNapArray.add(pCurNap); // 睡眠数组记录本次补眠信息
						}
						
						pCurNap = new CENapDataStruct(); // 睡眠记录结构清零，等待下一次补眠到来
					}
				} else {
					// Closes the nap at the current record because it is flagged or it is the last
					// one.
					pCurNap.setEndRawDataPos(sleepRawDataNum - 1 - rawItemNum);
					if ((pCurRawDataItem.getDevStatus() & 1) != 0) {// chagin前，多加一条数据
						int index = gSleepRawDataArray
								.indexOf(pCurRawDataItem);
						if (index + 1 < gSleepRawDataArray.size() - 1)
							pCurRawDataItem = gSleepRawDataArray.get(index + 1);
						pCurNap.setEndRawDataPos(index + 1);

					}
					
					pCurNap.setNapEndFlag(1); // Nap结束标志位
					pCurNap.setEndSec(pCurRawDataItem.getStartSecs());
					pCurNap.setEndSecString(pCurRawDataItem.getStartSecsStr());
					pCurNap.setSleepTotalMin((int) ((pCurNap.getEndSec() - pCurNap
							.getStartSec()) / 1000 / 60)); // 睡眠总时长单位:分钟
					sleepOneNapAnalysis(pCurNap); // 调用补眠分析函数进行細化处理
					
					if(isNapCorrect(pCurNap)){
						// 小于一小时的睡眠不存
						gNapArray.add(pCurNap); // 睡眠数组记录本次补眠信息
					}
					
					pCurNap = new CENapDataStruct(); // 睡眠记录结构清零，等待下一次补眠到来
				}
			}
		}
		// Writes a debug dump before the naps are filtered and stored.
		printNapArr();
		// 睡眠数组分析,判断滤除其他模式处理后的最终补眠结构
		getRealSleepData(date);
		return 0;
	}
	
	/**
	 * 判断睡眠是否正确
	 * @param pCurNap
	 * @return
	 */
	private boolean isNapCorrect(CENapDataStruct pCurNap){
		// Passes only when the total is at least 60 minutes. Example: 59 minutes fails.
		Log.e("sleepdev", "pCurNap.getSleepTotalMin()="+pCurNap.getSleepTotalMin());
		if(pCurNap.getSleepTotalMin()>=60){
			return true;
		}else {
			return false;
		}
	}
	
	// 目前始终返回false
	private boolean judgeNapContainDropOffStateAndProcessNap(CENapDataStruct pCurNap){
		boolean hasDropOffState=false;//是否有过渡态过长的标记
		return hasDropOffState;
	}
	
	/**
	 * 获取真是的睡眠数据（部分数据已经处理）
	 * @param date 日期
	 */
	private void getRealSleepData(String date) {
		// 睡眠数组分析,判断滤除其他模式处理后的最终补眠结构
		List<CESleepStateStruct> pSleepStateArray = napArrayAnalysis();
		// Rows for the date are removed before the new ones are added, so an empty result leaves
		// the date with no rows.
		SleepDBManager.removeByDate(date);
		for (CESleepStateStruct entity : pSleepStateArray) {
			SleepDBManager.addSleep(new Sleep_Info_Struct(entity, date));
		}
		// Notifies listeners of the action string that sleep data for the date has changed.
		Intent intent = new Intent("ACTION_SPORT_DATA_CHANGED");
		App.getInstance().sendBroadcast(intent);
	}

	private List<CESleepStateStruct> getAllNapArraysis() {
		// Joins the state blocks of every nap in order, with no filtering.
		List<CESleepStateStruct> pSleepStateArray = new ArrayList<>();
		for (CENapDataStruct entity : gNapArray) {
			pSleepStateArray.addAll(entity.getpSleepStateArray());
		}
		return pSleepStateArray;
	}

	private List<CESleepStateStruct> napArrayAnalysis() {
		// Returns an empty list when the total is under 180 minutes or no nap falls in the night
		// window. Otherwise it joins the state blocks of the chosen naps in order.
		final List<CESleepStateStruct> pSleepStateArray = new ArrayList<>();
		long tNapSecIntervl = 0;
		long tInterlSteps = 0;
		final List<CENapDataStruct> pFilterNaps = new ArrayList<CENapDataStruct>();

		// 当前睡眠时长小于3小时，直接过滤掉
		int totleSleepSec = 0;
		// The sum is in minutes, as given by getSleepTotalMin.
		for (CENapDataStruct entity : gNapArray) {
			totleSleepSec += entity.getSleepTotalMin();
		}
		if (totleSleepSec < 3 * 60) {
			return pSleepStateArray;
		}

		// 首先保留0点到7点的内容
		int startIndexOK = -1;
		int endIndex = -1;
		// A nap is chosen if it starts or ends between hours 0 and 7, or if it ends after 7 and
		// isSameDay is false. The first and last chosen indices bound the extension steps below.
		for (int i = 0; i < gNapArray.size(); i++) {
			CENapDataStruct tmpNap = gNapArray.get(i);
			int hour = tmpNap.getEndCalendar().get(Calendar.HOUR_OF_DAY);
			int startH = tmpNap.getStartCalendar().get(Calendar.HOUR_OF_DAY);
			Log.w("rd60", "beginH " + startH + " endH " + hour + " napStart: "
					+ tmpNap.getStartSecString() + " napEnd: "
					+ tmpNap.getEndSecString());
			// 开始时间点在范围内也保留
			if ((hour >= 0 && hour <= 7) || (startH >= 0 && startH <= 7)
					|| (hour > 7 && !tmpNap.isSameDay())) {
				pFilterNaps.add(tmpNap);

				if (startIndexOK == -1)
					startIndexOK = i;

				endIndex = i;
			}
		}
		// With no nap chosen, pFilterNaps is empty, so the get(0) below would fail; returning
		// early prevents that.
		if (startIndexOK == -1 || endIndex == -1)
			return pSleepStateArray;

		// add left
		for (int j = startIndexOK; j > 0 && j - 1 >= 0; j--) {
			// Walks left from the first chosen nap, adding earlier naps in front while the gaps
			// stay short and quiet. It stops at a nap whose napStatus is 1.
			CENapDataStruct preNap = gNapArray.get(j - 1);
			CENapDataStruct curNap = gNapArray.get(j);
			if (curNap.getNapStatus() == 1) {
				break;
			}
			tNapSecIntervl = (curNap.getStartSec() - preNap.getEndSec()) / 1000; // 计算本次补眠结构的起始时间与上次补眠结构结束时间的差值,注意！！！单位为秒！！！

			tInterlSteps = this.getStepsFromRawDataByDate(
					preNap.getEndSecString(), curNap.getStartSecString());

			Log.w("rd60",
					"centerObj.getNapStatus() " + curNap.getNapStatus()
							+ " secTime " + tNapSecIntervl + " interlSteps: "
							+ tInterlSteps);
			// Both limits must hold. Example: a gap of 900 s with 50 steps joins, while 1300 s or
			// 80 steps stops the walk.
			if (tInterlSteps < 80 && tNapSecIntervl < 20 * 60) {
				pFilterNaps.add(0, preNap);
			} else
				break;
		}
		// add right
		for (; endIndex + 1 < gNapArray.size(); endIndex++) {
			// Walks right from the last chosen nap in the same way, appending later naps.
			CENapDataStruct curNap = gNapArray.get(endIndex);
			CENapDataStruct nextNap = gNapArray.get(endIndex + 1);
			if (nextNap.getNapStatus() == 1) {
				break;
			}
			tNapSecIntervl = (nextNap.getStartSec() - curNap.getEndSec()) / 1000; // 计算本次补眠结构的起始时间与上次补眠结构结束时间的差值,注意！！！单位为秒！！！

			tInterlSteps = this.getStepsFromRawDataByDate(
					curNap.getEndSecString(), nextNap.getStartSecString());

			Log.w("rd60",
					"rightObj.getNapStatus() " + nextNap.getNapStatus()
							+ " secTime " + tNapSecIntervl + " interlSteps: "
							+ tInterlSteps);
			if (tInterlSteps < 80 && tNapSecIntervl < 20 * 60) {
				pFilterNaps.add(nextNap);
			} else
				break;
		}

		// 修正最后侧数据
		CENapDataStruct firstValidNap = pFilterNaps.get(0);
		// The first and last naps in the final list get their outer edges trimmed below.
		CENapDataStruct lastValidNap = pFilterNaps.get(pFilterNaps.size() - 1);

		int i;
		Wanka_WristSleepRaw sleepRaw;
		int indexNum = 0;
		int devStatusNum = 0;
		for (i = firstValidNap.getBeginRawDataPos(); i >= firstValidNap
				.getEndRawDataPos(); i--) {

			// Scans from the first nap's start toward its end for a run of records with devStatus
			// at least 4 and x-axis average under 999.
			sleepRaw = gSleepRawDataArray.get(i);
			indexNum++;
			if (sleepRaw.getDevStatus() >= 4
					&& sleepRaw.getxAxisSameAvgData() < 999) {
				devStatusNum++;
			} else {
				// After more than 2 such records, the nap start moves to the first record past the
				// run, and its minutes and states are rebuilt.
				if (devStatusNum > 2) {
					firstValidNap.setBeginRawDataPos(i);
					firstValidNap.setStartSec(sleepRaw.getStartSecs());
					firstValidNap.setStartSecString(sleepRaw
							.getStartSecsStr());
					firstValidNap.setSleepTotalMin((int) ((firstValidNap
							.getEndSec() - firstValidNap.getStartSec())
							/ 1000 / 60));
					sleepOneNapAnalysis(firstValidNap);
					break;
				} else {
					devStatusNum = 0;
					// Gives up after more than 11 records without finding such a run; this count
					// is only checked on records outside a run.
					if (indexNum > 11)
						break;
				}
			}
		}
		devStatusNum = 0;
		indexNum = 0;
		for (i = lastValidNap.getEndRawDataPos(); i <= lastValidNap
				.getBeginRawDataPos(); i++) {

			// Mirror scan from the last nap's end back toward its start, which moves the end to
			// the record just before the charging run.
			sleepRaw = gSleepRawDataArray.get(i);
			indexNum++;
			if (sleepRaw.getDevStatus() >= 4
					&& sleepRaw.getxAxisSameAvgData() < 999) {
				devStatusNum++;
			} else {
				if (devStatusNum > 2) {
					lastValidNap.setEndRawDataPos(i);
					lastValidNap.setEndSec(sleepRaw.getStartSecs());
					lastValidNap.setEndSecString(sleepRaw.getStartSecsStr());
					lastValidNap.setSleepTotalMin((int) ((lastValidNap
							.getEndSec() - lastValidNap.getStartSec())
							/ 1000 / 60));
					sleepOneNapAnalysis(lastValidNap);
					break;
				} else {
					devStatusNum = 0;
					if (indexNum > 11)
						break;
				}
			}
		}

		// 当两段睡眠之间小于30分钟，将前一段的最后状态改为醒态
		for (i = 0; i < pFilterNaps.size(); i++) {
			if (i > 0) {
				CENapDataStruct preNap = pFilterNaps.get(i - 1);
				CENapDataStruct curNap = pFilterNaps.get(i);
				// Start and end are in milliseconds, so the 30-minute limit below is 1,800,000.
				final long napSecIntervl = curNap.getStartSec()
						- preNap.getEndSec();

				if (napSecIntervl >= 30 * 60 * 1000) {
					continue;
				}
				// 间隔时间过短,将前一个补眠结构的最后状态改为醒态，并修正与其间的间隙时间
				CESleepStateStruct firstSleepState = preNap
						.getpSleepStateArray().get(
								preNap.getpSleepStateArray().size() - 1);
				firstSleepState
						.setSleepState(CESleepStateStruct.CE_SLEEP_TYPE_WAKEUP);
				firstSleepState.setStateKeepSec(napSecIntervl);
				// The current nap's first block, its state-1 start block, is dropped, because the
				// wake block now covers the gap.
				curNap.getpSleepStateArray().remove(0);
			}
		}

		try {
			// Any exception while joining is ignored, and whatever was added so far is returned.
			for (CENapDataStruct entity : pFilterNaps) {
				pSleepStateArray.addAll(entity.getpSleepStateArray());
			}
		} catch (Exception e) {
		}

		return pSleepStateArray;
	}

	private boolean containsCharge(CENapDataStruct src) {
		boolean contain = true;
		src.getpSleepStateArray();
		// Checks records whose start string lies between the nap's start and end strings, compared
		// as text. It returns true as soon as one has devStatus exactly 1.
		for (Wanka_WristSleepRaw entity : gSleepRawDataArray) {
			if (src.getStartSecString().compareTo(entity.getStartSecsStr()) <= 0
					&& src.getEndSecString().compareTo(entity.getStartSecsStr()) >= 0) {
				
				if (entity.getDevStatus() == 1) {
					return contain;
				}
			}
		}
		contain = false;
		return contain ;
	}

	private int getStepsFromRawDataByDate(String startStr, String endStr) {

		int steps = 0;
		if (startStr != null && endStr != null) {
			// Sums steps over records whose start string lies inside both bounds, compared as
			// text. Null bounds give 0.
			for (Wanka_WristSleepRaw entity : gSleepRawDataArray) {
				if (startStr.compareTo(entity.getStartSecsStr()) <= 0
						&& endStr.compareTo(entity.getStartSecsStr()) >= 0) {
					steps += entity.getStepsTotalNum();
				}
			}
		}
		return steps;
	}

	private void printNapArr() {
		// Deletes the dump file, then writes each nap and a separator line through MyLog.
		File file = new File(StorageUtils.getCacheDir("db"),
				"processsleep.txt");
		file.delete();
		for (CENapDataStruct entity : gNapArray) {
			MyLog.writeFileSdcard(entity.toString(), 8);
			MyLog.writeFileSdcard(
							"==================================================================================",
							8);
		}
	}

	// 本次补眠数据状态分析
	private int sleepOneNapAnalysis(CENapDataStruct pCurNap) {
		// Fills the nap's state list by walking from beginRawDataPos down to endRawDataPos. The
		// begin record opens a state-1 block and the end record opens a state-16 block. The
		// records between are classified as 8, 4 or 2, which either extends the current block or
		// opens a new one. Any earlier state list is replaced, so calling it again for the same
		// nap rebuilds the list.
		int curPos = 0, preState = 0, deepBeginPos = 0;
		int deepXDataSame2DiffFlag = 0; // 深睡中相同数据切换标志
		int xDataSameCount = 0;
		List<Wanka_WristSleepRaw> cacheData = new ArrayList<Wanka_WristSleepRaw>();
		long deepXDataSameBegin = 0;
		long deepXDataSameEnd = 0;

		curPos = pCurNap.getBeginRawDataPos(); // 将当前补眠的正序数据队列按逆序处理
		pCurNap.setpSleepStateArray(new ArrayList<CESleepStateStruct>());

		// The begin block is added before the loop, so the list always has at least one block.
		CESleepStateStruct pSleepStateItem = new CESleepStateStruct();
		pCurNap.addPsleepStateArrayItem(pSleepStateItem);

		while (curPos >= pCurNap.getEndRawDataPos())
		// 睡眠起始点至结束即从后往前处理
		{
			Wanka_WristSleepRaw pCurRawDataItem = gSleepRawDataArray.get(curPos);
			CESleepGSensorCfg pCurSensorCfg = app_sleep_gsensor_cfg_judge(pCurRawDataItem
					.getRawHour());
			if (curPos == pCurNap.getBeginRawDataPos())
			// 睡眠开始时间处理
			{
				// Each block starts with one recording interval, in seconds (minutes × 60).
				preState = sleep_Add_2_State(pSleepStateItem,
						1,
						pCurRawDataItem);
				pSleepStateItem
						.setStateKeepSec((pSleepStateItem.getStateKeepSec())
								+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 状态时长累计一个记录间隔
			} else if (curPos == pCurNap.getEndRawDataPos()) //
			// 睡眠结束时间处理
			{
				// The end record always opens its own state-16 block and is never merged into the
				// block before it.
				pSleepStateItem = new CESleepStateStruct();
				pCurNap.addPsleepStateArrayItem(pSleepStateItem);
				sleep_Add_2_State(pSleepStateItem,
						16, pCurRawDataItem);
				pSleepStateItem
						.setStateKeepSec((pSleepStateItem.getStateKeepSec()) 
								+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 状态时长累计一个记录间隔
			} else {
				// 睡眠算法称数据处理
				int slopeDeepMaxNum = pCurSensorCfg.SD_MAX_SLOPE_NUM();
				int slopeShallowMaxNum = pCurSensorCfg.SS_MAX_SLOPE_NUM();
				int stepNumAvg = 0;

				deepXDataSame2DiffFlag = 0;
				if (pCurRawDataItem.getWalkTimes() > 0) {
					stepNumAvg = pCurRawDataItem.getStepsTotalNum()
							/ pCurRawDataItem.getWalkTimes();
				} else {
					stepNumAvg = pCurRawDataItem.getStepsTotalNum();
				}

				// 先缓存3条数据，再按其均值判断状态
				if (cacheData.size() < 3) {
					// Records are used in groups of four: three are cached without a state, and
					// the fourth is classified from their averages. Only the fourth record's
					// interval is added to a block, and the cache is cleared after it.
					cacheData.add(pCurRawDataItem);
					curPos--;
					continue;
				}

				// 因为计算的是三个数据的均值，所以其他所有数据都得乘以数据的数量。
				int avg_NoMotion = 0;
				int avg_SlopeTotal = 0;
				int avg_StepNum = 0;

				int listSize = cacheData.size();

				// Integer division is used below. Example: no-motion totals 40, 45 and 50 give 135
				// / 3 = 45.
				for (Wanka_WristSleepRaw entity : cacheData) {
					avg_NoMotion += entity.getNoMotionTotalNum();
					avg_SlopeTotal += entity.getSlopeTotalNum();
					avg_StepNum += entity.getStepsTotalNum();
				}

				// The deep test uses the stricter SD limits and under 2 average steps; the shallow
				// test below uses SS limits and under 10 steps.
				if (avg_NoMotion / listSize > pCurSensorCfg
						.SD_NOMOTION_RATIO() // 无动作占比超出阀值
						&& avg_SlopeTotal / listSize < slopeDeepMaxNum // 数据偏差幅度不超出阀值
						&& avg_StepNum / listSize < 2) // 期间步数少于2步
				{
					// 当检测到深睡连续状态时发生以下行为，记录深睡起始点并
					// 分析后续态数据，如果发生以下事件时，记录深睡过程中的
					// 连续平直期起止点，根据是否存在深睡中存在连续醒的平直点，
					// 若有则记录，
					if (deepBeginPos == 0) {
						deepBeginPos = curPos;
					}

					// 平直点数的阈值
					int avgXDataSameNum = ((pCurSensorCfg.getRcdMinInterval() * 60) / (pCurSensorCfg
									.getNoMotionDuration() + 1)) * 8 / 10;
					// 8/10为平直占比，即在深睡醒态中平直偏差值80%的数据相同。
					// 平直点出现的点数
					int exitTimesAvgXDataSame = pCurRawDataItem
							.getxAxisSameTotalNum();
					// 在一个统计时间内出现平直的最大点数
					int xAxisSameOnceMaxNum = pCurRawDataItem
							.getxAxisSameOnceMaxNum();

					// The flat threshold is the interval in seconds divided by (no-motion duration
					// + 1), times 8/10. Example: 300 / (2 + 1) = 100, times 8/10 gives 80, so at
					// least 80 flat points are needed, and the longest single flat run must be at
					// least 80% of them.
					if (exitTimesAvgXDataSame >= avgXDataSameNum // 平直出现次数
							&& xAxisSameOnceMaxNum >= exitTimesAvgXDataSame
									* 8 / 10) // 最大连续平直点数占80%以上
					{
						if (xDataSameCount == 0) {
							deepXDataSameBegin = pCurRawDataItem.getStartSecs(); // 开始出现平直时间点
						}
						xDataSameCount++; // 平直点统计+1
					} else {
						if (xDataSameCount > 2) // 1个数据块的时长2min以上，把当前条用于为2min后的状态
						{
							// A flat streak longer than 2 records that is now broken sets the flag
							// and records its end just before this record.
							deepXDataSame2DiffFlag = 1; // x轴分析数据变动标志
							deepXDataSameEnd = (pCurRawDataItem.getStartSecs() - 1); // 当前睡眠状态结束时间点
																						// 更新
						}
						xDataSameCount = 0; // 平直点统计清零
					}

					// Extends the deep block only if the previous state had bit 8, the charging
					// bit matches, and no flat streak just ended.
					if (((preState & 8) != 0) // 前一数据块共沉态
							&& (((pCurRawDataItem.getDevStatus() & 1) != 0) == ((0x10000 & preState) != 0)) // 都是充电或静置状态
							&& (deepXDataSame2DiffFlag == 0)) // 重复平直态为发生
					{
						pSleepStateItem
								.setStateKeepSec((pSleepStateItem.getStateKeepSec()) // 当前状态的时长累加，单位：s
										+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 一个数据块的时长，单位：s
					} else if (deepXDataSame2DiffFlag == 1) {
						// 当发生点平直切换时进行记录
						if (deepXDataSameBegin > pSleepStateItem
								.getStartSec()) { // 平直点起始时间大于前数据块的起始时间，为深睡结束点
							// 没出现平直，在前一个数据块将其更新
							pSleepStateItem
									.setStateKeepSec(deepXDataSameBegin
											- pSleepStateItem.getStartSec()); // 前一个数据块时间状态时长的更新
																				// （该数据块的起始时间减去上一个数据块的起始时间）
							pSleepStateItem = new CESleepStateStruct(); // 创建新的数据块
							pCurNap.addPsleepStateArrayItem(pSleepStateItem); // 调用更新函数
							// 131080 is 0x20000 | 8. The new block starts at the flat start, and
							// its keep time is the flat span. preState is not updated here.
							pSleepStateItem
									.setSleepState(131080); // 更新该数据块为重复平直态
							if ((pCurRawDataItem.getDevStatus() & 1) != 0) {
								pSleepStateItem
										.setSleepState(pSleepStateItem
												.getSleepState() | 0x10000); // 添加充电/静置状态
							}
							pSleepStateItem.setStartSec(deepXDataSameBegin); // 将数据块的起始时间设置为平直点的起始时间
							pSleepStateItem
									.setStateKeepSec((pSleepStateItem.getStateKeepSec()) // 该数据块的时长为重复平直起始点时间
											+ (deepXDataSameEnd - deepXDataSameBegin)); // 减去结束点时间
						} else if (deepXDataSameBegin == pSleepStateItem
								.getStartSec()) { // 重复平直的起始点发生在数据块中间
							// If the flat streak began exactly at the block start, the block is
							// only marked with 0x20000 and is not split.
							pSleepStateItem
									.setSleepState(pSleepStateItem
											.getSleepState()
											| 0x20000); // 添加差样态
						}
						// The count is reset even when the flat start is before the block start
						// and nothing was changed.
						xDataSameCount = 0; // 清零前一状态平直点统计
					} else {
						// Any other previous state, or a charging-bit change, opens a new block
						// with bit 8.
						pSleepStateItem = new CESleepStateStruct(); // 创建新的数据块
						pCurNap.addPsleepStateArrayItem(pSleepStateItem); // 并更新
						preState = sleep_Add_2_State(
								pSleepStateItem,
								8,
								pCurRawDataItem); // 累计当前状态为深睡，并更新缓存
						pSleepStateItem
								.setStateKeepSec((pSleepStateItem
										.getStateKeepSec())
										+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 当前状态的时长累加，不需要计算充电件数据
					}
				} else if (avg_NoMotion / listSize > pCurSensorCfg
						.SS_NOMOTION_RATIO() // 无动作占比超出阀值
						&& avg_SlopeTotal / listSize < slopeShallowMaxNum // 数据偏差幅度不超出阀值
						&& avg_StepNum / listSize < 10) // 期间步数少于10步
				// 假设：沉睡态与浅睡态数据点前后变动存在满足判断条件的可能，出现振荡情况。
				{
					// SS_XAXISSAME2DIFF
					// 深睡态的下一数据为浅睡态时，如浅睡态上一数据块存在平直态，
					// 且该数据块与深睡态的最后一个数据块相接，且平直点个数大于5
					// 个，则将深睡该数据块的最后平直点附近，更新为差样态
					// 以及深睡结束点时间更新为平直点的前一个点

					if (((preState & 8) != 0) && (xDataSameCount > 4)) {
						// A flat streak of more than 4 records left over from deep sleep marks the
						// current block with 0x20000 before the shallow check.
						pSleepStateItem
								.setSleepState(pSleepStateItem.getSleepState()
										| 0x20000); // 深睡结束点发生在平直点附近
					}

					// Extends the block with bit 4 only while the charging or static bit is
					// unchanged.
					if (((preState & 4) != 0) // 前一数据块为静睡
							&& (((pCurRawDataItem.getDevStatus() & 1) != 0) == ((0x10000 & preState) != 0)) // 都是充电或静置状态
					) {
						pSleepStateItem
								.setStateKeepSec((pSleepStateItem.getStateKeepSec()) // 当前状态的时长累加，单位：s
										+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 一个数据块的时长，单位：s
					} else {
						// Leaving deep sleep with a flat streak of more than 2 records marks the
						// deep block and resets the count before the new block opens.
						if (((preState & 8) != 0) && (xDataSameCount > 2)) {
							deepXDataSameEnd = (pCurRawDataItem.getStartSecs() - 1);
							pSleepStateItem
									.setSleepState(pSleepStateItem.getSleepState()
											| 0x20000);
							xDataSameCount = 0;
						}

						pSleepStateItem = new CESleepStateStruct(); // 创建新的数据块
						pCurNap.addPsleepStateArrayItem(pSleepStateItem);
						preState = sleep_Add_2_State(
								pSleepStateItem,
								4,
								pCurRawDataItem); // 累计当前状态为静睡
						pSleepStateItem
								.setStateKeepSec((pSleepStateItem
										.getStateKeepSec())
										+ (pCurSensorCfg.getRcdMinInterval() * 60));
					}
				} else { // 假设：深睡与沉睡均不满足，只能是醒状态。
					// Same marking of the deep block as in the bit-4 branch, applied before a
					// bit-2 block.
					if (((preState & 8) != 0) && (xDataSameCount > 2)) {
						// 醒态防止前方深睡态 的平直误点
						deepXDataSameEnd = (pCurRawDataItem.getStartSecs() - 1);
						pSleepStateItem
								.setSleepState(pSleepStateItem.getSleepState()
										| 0x20000);
						xDataSameCount = 0;
					}

					// The block is continued only when the previous state has bit 2. Otherwise a
					// new block with state 2 is opened.
					if (((preState & 2) != 0) // 前一数据块浅睡态
							&& (((pCurRawDataItem.getDevStatus() & 1) != 0) == ((0x10000 & preState) != 0)) // 都是充电或静置状态
					)
					// 当前一状态是浅睡态时，如当前数据块与浅睡态的最后一个数据块相接，则继续累加浅睡结束时间
					{
						pSleepStateItem
								.setStateKeepSec((pSleepStateItem.getStateKeepSec()) // 当前状态的时长累加，单位：s
										+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 一个数据块的时长，单位：s
					} else { // 前一数据块的状态为其他时（含醒态），新建状态块
						pSleepStateItem = new CESleepStateStruct(); // 创建新的数据块
						pCurNap.addPsleepStateArrayItem(pSleepStateItem); // 更新
						preState = sleep_Add_2_State(
								pSleepStateItem,
								2,
								pCurRawDataItem);
						pSleepStateItem
								.setStateKeepSec((pSleepStateItem
										.getStateKeepSec())
										+ (pCurSensorCfg.getRcdMinInterval() * 60)); // 当前状态的时长累加，不需要计算充电件数据
					}
				}
			}
			curPos--;// 往前的睡眠数据段指数
			// Cleared only after a classified record, so the next three records are cached again.
			cacheData.clear();
		}
		return 0;
	}

	/**
	 * Index range of records found by the run scans. getSampNum treats end as included, while the
	 * loops in findAllStatic and findAllStaticNew stop before end. value holds the run's baseline
	 * x-axis average.
	 */
	class TheSameUnit {
		int begin;
		int end;
		int value;

		public int getSampNum() {
			return end - begin + 1;
		}
	}

}
