/*
 * Shows a pinned-header list of activity records for each day in a date range, one header per day,
 * newest day first. onCreate reads the range, the title text and two mode flags from the launching
 * Intent. It then starts a background task that builds a day list and a per-day record map, and
 * init() sets the title and binds the list to an AnalysisDetailAdapter that holds the same list
 * and map objects. When the task finishes, it fills those shared collections on the UI side and
 * refreshes the adapter. Tapping a row opens the detail screen that matches the record's type.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.devsport.TodaySleepActivity;
import com.cymetro.wankasportwristlet.activity.devsport.TodaySportActivity;
import com.cymetro.wankasportwristlet.activity.history.HistoryGpsDetailActivity;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.pinnedheader.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisDetailActivity extends BaseTitleActivity {

    private PinnedHeaderListView mListView;
    private AnalysisDetailAdapter mAdapter;

    private Date startDate;
    private Date endDate;

    /**
     * Kept so onDestroy can cancel the load if it is still running.
     */
    private MyAsyncTask<Void, Void, Void> generateAsyncTask;

    /**
     * When false, only phone GPS records are loaded; when true, device data is added according to
     * isSportOrSleep.
     */
    private boolean isShowDevOrGps;

    /**
     * Both collections are shared by reference with the adapter, so they are only filled in place
     * and never reassigned.
     */
    private List<Date> mDateList = new ArrayList<>();
    private Map<Date, List<SportSections>> mSectionMap = new HashMap<>();
    private String timeRangeStr;
    /**
     * 0 loads sport, 1 loads sleep, and any other value, including the default 3, loads the
     * combined set.
     */
    private int isSportOrSleep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_detail);
        startDate = (Date) getIntent().getSerializableExtra("start");
        endDate = (Date) getIntent().getSerializableExtra("end");
        // Line breaks in the range text become dashes so it fits in the one-line title.
        timeRangeStr = getIntent().getStringExtra("timeRangeStr").replace('\n', '-');
        isSportOrSleep = getIntent().getIntExtra("isSportOrSleep", 3);
        isShowDevOrGps = getIntent().getBooleanExtra("isShowDevOrGps", false);
        L.p(startDate, endDate);

        //开启异步线程初始
         generateAsyncTask = new GenerateAsyncTask().executeLocal();
        // init() creates mAdapter, which onPostExecute needs in order to refresh the list.
        init();
    }

    /**
     * Builds its results in its own temporary list and map off the UI thread. It copies them into
     * the adapter's collections only in onPostExecute, so the list never shows a partly built set
     * of days.
     */
    private class GenerateAsyncTask extends MyAsyncTask<Void, Void, Void> {

        private List<Date> tempDateList = new ArrayList<>();
        private Map<Date, List<SportSections>> tempSectionMap = new HashMap<>();


        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            // Walks backwards from endDate in 24-hour steps while still at or after startDate, so
            // days come out newest first. For example, an end of Wednesday 00:00 and a start of
            // Monday 00:00 gives Wednesday, Tuesday, Monday.
            for (Date tempDate = endDate; tempDate.getTime() >= startDate
                    .getTime(); tempDate = new Date(
                    tempDate.getTime() - 1000 * 60 * 60 * 24)) {
                tempDateList.add(tempDate);
            }
            for (Date date : tempDateList) {
                // Checked once per day, so a cancel from onDestroy ends the loop between database
                // reads.
                if (isCancelled()) return null;
                List<SportSections> sectionsList = new ArrayList<>();
                if (isShowDevOrGps) {
                    // The device helpers insert at index 0, so each later call lands in front. In
                    // the sport branch the day's list reads device sport, then GPS records; in the
                    // combined branch it reads device sport, device sleep, then GPS records.
                    if (isSportOrSleep == 0) {
                        //运动，包括设备运动和手机运动
                        addGpsSection(sectionsList, date);
                        addDevSportSection(sectionsList, date);
                    } else if (isSportOrSleep == 1) {
                        //睡眠
                        addDevSleepSection(sectionsList, date);
                    } else {
                        //综合
                        addGpsSection(sectionsList, date);
                        addDevSleepSection(sectionsList, date);
                        addDevSportSection(sectionsList, date);
                    }
                } else {
                    //手机运动
                    addGpsSection(sectionsList, date);
                }
                // Every date gets an entry, even an empty list, which the adapter's per-section
                // count relies on.
                tempSectionMap.put(date, sectionsList);
            }
            L.p("生成运动详细数据耗时", TimeUtil.deltaTime(startTime));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, and merging into the existing collections instead of
            // replacing them keeps the adapter's references valid before notifyDataSetChanged.
            mSectionMap.putAll(tempSectionMap);
            mDateList.addAll(tempDateList);
            mAdapter.notifyDataSetChanged();
            dismisLoading();
        }

        @Override
        protected void onCancelled() {
            L.p("取消载入数据");
        }
    }

    private void addDevSleepSection(List<SportSections> sectionsList, Date date) {
        int[] ymd = TimeUtil.date2ymd(date);
        // The database key is the year as an offset from 2000, the month value from date2ymd plus
        // one, and the day, each cast to a byte; for 2016 the year byte is 16.
        ADaySleepData aDaySleepData = SleepDBManager.getADaySleepData((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) ymd[2]);
        // Inserted at the front of the day's list rather than appended.
        sectionsList.add(0, aDaySleepData.getSection());
    }

    private void addDevSportSection(List<SportSections> sectionsList, Date date) {
        int[] ymd = TimeUtil.date2ymd(date);
        ADaySportData aDaySportData = SportDBManager.getADaySportData((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) ymd[2]);
        sectionsList.add(0, aDaySportData.getSection());
    }

    private void addGpsSection(List<SportSections> sectionsList, Date date) {
        // GPS records are looked up by the day formatted as yyyy-MM-dd and appended in the order
        // they are returned.
        List<SportSections> aDayGpsData = SportSectionsDao.getADayGpsData(TimeUtil.date2String(date, "yyyy-MM-dd"));
        sectionsList.addAll(aDayGpsData);
    }

    private void init() {
        StringBuilder title = new StringBuilder();
        // The title is the range in brackets followed by a label, chosen with the same three-way
        // split on isSportOrSleep as the loader.
        title.append("(" + timeRangeStr + ")");
        if (isSportOrSleep == 0) {
            title.append(getString(R.string.wanka_186));
        } else if (isSportOrSleep == 1) {
            title.append(getString(R.string.wanka_187));
        } else {
            title.append(getString(R.string.wanka_188));
        }
        setTitle(title.toString());
        mListView = FindView.byId(this, R.id.list);
        mAdapter = new AnalysisDetailAdapter(mDateList, mSectionMap);
        mListView.setAdapter(mAdapter);
        // Shown while the day list is empty, which is the case until the background task has
        // finished.
        mListView.setEmptyView(FindView.byId(this,R.id.empty_view));
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // section indexes the day list and position indexes that day's records, matching
                // how the adapter counted them.
                Date date = mDateList.get(section);
                SportSections sportSections = mSectionMap.get(date).get(position);
                Intent intent = new Intent();
                // Types 1 to 3 open the GPS detail screen with the whole record. Type 4 opens that
                // day's device sport screen and type 5 that day's sleep screen, both given the day
                // as yyyy-MM-dd.
                switch (sportSections.getType()) {
                    case 1:
                    case 2:
                    case 3:
                        intent.putExtra("data", sportSections);
                        intent.setClass(AnalysisDetailActivity.this, HistoryGpsDetailActivity.class);
                        break;
                    case 4:
                        intent.putExtra("date", TimeUtil.date2String(date, "yyyy-MM-dd"));
                        intent.setClass(AnalysisDetailActivity.this, TodaySportActivity.class);
                        break;
                    case 5:
                        intent.putExtra("date", TimeUtil.date2String(date, "yyyy-MM-dd"));
                        intent.setClass(AnalysisDetailActivity.this, TodaySleepActivity.class);
                        break;
                    default:
                        break;
                }
                startActivity(intent);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
        loadData();
    }

    private void loadData() {

    }

    @Override
    protected void onDestroy() {
        // Cancels only a task that is still in the RUNNING state.
        if (generateAsyncTask.getStatus() == MyAsyncTask.Status.RUNNING)
            generateAsyncTask.cancel(true);
        super.onDestroy();
    }
}
