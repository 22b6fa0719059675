/*
 * Imports sleep records from sleep.txt in the "db" cache directory into the sleep table, one
 * comma-separated line per record, each tagged with the current user id.
 */
package com.cymetro.wankasportwristlet.util;

import android.util.Log;

import com.cymetro.common.util.StorageUtils;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ReadFileFromText {
	/**
	 * 将缓存目录中sleep.txt的睡眠数据读取到数据表中
     */
	public static void readFileFromTextToSourceSleep(){
		try {
			BufferedReader bis = new BufferedReader(
					new FileReader(new File(
					StorageUtils.getCacheDir("db"),"sleep.txt")));// 建立一个输入流对象
			while (true) {
				String text = bis.readLine();
				if(text == null) {
					break;
				}
				String[] result = text.split(",");
				// A per-line try: a bad number or short line skips only that line and reading
				// continues.
				try {
					// A line needs more than seven fields to be tried, and field 0 is never read.
					// Fields 1 to 12 are used, so a line of 8 to 12 fields throws
					// ArrayIndexOutOfBoundsException before addSleep and is dropped by the catch
					// below.
					if(result.length>7) {
						Wanka_WristSleepRaw sleepRaw = new Wanka_WristSleepRaw();
						sleepRaw.setUserId(App.getUserId_2());
						sleepRaw.setStartSecsStr(result[1].trim());
						sleepRaw.setStepsTotalNum(Integer.parseInt(result[2].trim()));
						sleepRaw.setWalkTimes(Integer.parseInt(result[3].trim()));
						sleepRaw.setWalkOnceMaxSteps(Integer.parseInt(result[4].trim()));
						sleepRaw.setSlopeTotalNum(Integer.parseInt(result[5].trim()));
						sleepRaw.setSlopeOnceMaxNum(Integer.parseInt(result[6].trim()));
						sleepRaw.setNoMotionTotalNum(Integer.parseInt(result[7].trim()));
						sleepRaw.setxAxisSameTotalNum(Integer.parseInt(result[8].trim()));
						sleepRaw.setxAxisSameOnceMaxNum(Integer.parseInt(result[9].trim()));
						sleepRaw.setxAxisSameAvgData(Integer.parseInt(result[10].trim()));
						sleepRaw.setDevStatus(Integer.parseInt(result[11].trim()));
						sleepRaw.setReserveChars(Integer.parseInt(result[12].trim()));
						Log.e("liu", "sleep data="+sleepRaw.toString());
						SourceSleepDBManager.addSleep(sleepRaw);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			bis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
