/*
 * Shows the user's daily, weekly and monthly summaries as a bar chart with a grid of figures under
 * it, switching between sport and sleep for wristband data or showing GPS sport records. onCreate
 * picks day, week and month holders and a summary helper for one source, and each onResume starts
 * LoadDataAsyncTask, which rebuilds the holders and then redraws the chart and grid from
 * currHolder. Chart callbacks, the arrow buttons and the sport/sleep toggle move between holders
 * or open detail screens. Sharing saves a snapshot of a view to a file, builds a text and uploads
 * both, with the reply handled in createHandler. Broadcasts registered between onResume and
 * onPause trigger reloads and drive a progress overlay.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.devsport.TodaySleepActivity;
import com.cymetro.wankasportwristlet.activity.devsport.TodaySportActivity;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.sql.greendao.DaySummary;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.sql.table.DaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.GpsDaySummaryManager;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SleepUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.TouchHelper;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements BarChartView.DataCallback, so the chart reports bar selection through onItemSelected
 * and bar taps through onItemClick.
 */
public class AnalysisActivity extends RegisterXmppServiceActivity implements BarChartView.DataCallback {

    /**
     * Created in init, registered in each onResume and unregistered in onPause, so broadcasts
     * reach it only while the screen is in the foreground.
     */
    private BroadcastReceiver mReceiver;
    private GridView mGridView;
    private ArrayAdapter<String> mGridViewAdapter;
    private BarChartView mChart;
    private TouchHelper mTouchHelper;
    private View mActionBar;
    private ScrollView mScrollView;
    /**
     * Holds the flag value from before the last setSportOrSleepFlag call.
     * changeColorForSwitchSportOrSleep compares it with sportOrSleepFlag to decide whether the
     * colour transitions still have to run, and then brings it level again.
     */
    private int sportOrSleepFlagOld;
    private ImageButton switchSportSleep;
    private ImageButton switchLeft;
    private ImageButton switchRight;
    private View clipView;
    /**
     * Always one of dayHolder, weekHolder or monthHolder. The adapter, the arrows, the chart
     * callbacks and share read it without a null check, so init sets it through switchDayWeekMonth
     * before the grid gets its adapter.
     */
    private BarDataHolder currHolder;
    private TextView mNonsense;
    private ImageView mIvBulb;
    /**
     * Chosen once in onCreate; the raw type lets device and GPS summaries share the same loading
     * path.
     */
    private ISummary.Helper helper;
    /**
     * True for wristband data, false for GPS records; the intent default is true.
     */
    private boolean isShowDevOrGps;
    /**
     * 0 selects the sport view and 1 the sleep view, in the chart, the grid, the title and the
     * progress overlay.
     */
    private int sportOrSleepFlag = 0;
    /**
     * Lets only the first LoadDataAsyncTask show the loading indicator, so later reloads on resume
     * or on a data broadcast run without it.
     */
    private boolean isFirstLoadDataFlag = true;
    /**
     * Progress values from the percent broadcast, kept apart for sleep and sport so the overlay
     * can show whichever mode is active.
     */
    private int sleepPercent = 0;
    private int sportsPercent = 0;
    /**
     * Start and end of the period on screen, both today with the time cleared until a holder
     * replaces them. switchDayWeekMonth hands this range to the incoming holder so it can open at
     * the matching bar.
     */
    private Date[] currDateRange = new Date[]{TimeUtil.getNowDateNoHMS(), TimeUtil.getNowDateNoHMS()};
    //分享功能需要的变量
    Object shareData;
    private ShareDialog shareDialog;
    /**
     * Progress dialog for the upload; the result handler acts only while it is showing, and the
     * catch in uploadSharePhoto dismisses it.
     */
    private SimpleProgressDialog shareMyDialog;
    /**
     * Path of the snapshot file written by uploadSharePhoto, reused when the result handler passes
     * the image to the share dialog.
     */
    private String sharePrctureString;
    /**
     * Set in uploadSharePhoto and read again by the result handler to choose between the sport and
     * the sleep text.
     */
    private int shareType = 0;    //0运动分享，1睡眠分享
    //算数组数据用
    private BarDataHolder dayHolder;
    private BarDataHolder weekHolder;
    private BarDataHolder monthHolder;
    private ProgressBar pro_bar;
    private TextView loading_textView;
    private LinearLayout loading_ll;
    /**
     * What codes for updatePercenthandler; it reacts to dismisLoadingLL and updataLoadingLL.
     */
    public static final int showLoadingLL = 1000;
    public static final int dismisLoadingLL = 1001;
    public static final int updataLoadingLL = 1002;
    /**
     * Built with the no-argument constructor while the activity is being created, so its messages
     * run on the main thread and may touch views.
     */
    Handler updatePercenthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismisLoadingLL) {
                //隐藏动画
                if (loading_ll.getVisibility() == View.VISIBLE) {
                    loading_ll.setVisibility(View.GONE);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(1000);
                    // Shrinks from full size to nothing around the view's centre (0.5 of its own
                    // width and height) while fading out over the same second.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(1000);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    loading_ll.startAnimation(animationSet);
                }
            } else if (msg.what == updataLoadingLL) {
                // Re-reads the stored percentage for the current mode, so a mode switch shows the
                // other mode's progress.
                updataPercent();
            }
        }
    };


    /**
     * 后台生成日、周、月柱状图数据，完成后刷新界面
     */
    class LoadDataAsyncTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (isFirstLoadDataFlag) {
                isFirstLoadDataFlag = false;
                showLoading();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //生成算数组数据
            helper.generateDaySummary();
            BarDataTimeHelper.generateData(dayHolder, weekHolder, monthHolder, helper);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Redrawing with currHolder itself keeps the user's level; because currHolder is not
            // null, switchDayWeekMonth first copies its current date range, so the rebuilt holder
            // opens at the same period.
            dismisLoading();
            //加载完数据
            switchDayWeekMonth(currHolder);
            // Passing false makes any pending colour flip instant (zero duration) instead of
            // animated after a reload.
            changeColorForSwitchSportOrSleep(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        getIntentData();
    }

    /**
     * Missing extras fall back to wristband data and the sport view.
     */
    private void getIntentData() {
        isShowDevOrGps = getIntent().getBooleanExtra("isShowDevOrGps", true);
        setSportOrSleepFlag(getIntent().getIntExtra("sportOrSleepFlag", 0));//默认运动
        L.p("isShowDevOrGps", isShowDevOrGps, "sportOrSleepFlag", sportOrSleepFlag);
    }


    /**
     * Keeps the previous value so changeColorForSwitchSportOrSleep can detect a real change and
     * flip the background transitions exactly once.
     */
    private void setSportOrSleepFlag(int sportOrSleepFlag) {
        this.sportOrSleepFlagOld = this.sportOrSleepFlag;
        this.sportOrSleepFlag = sportOrSleepFlag;
    }

    /**
     * 翻转运动和睡眠的开关
     */
    private void reverseSportOrSleepFlag() {
        // Any value other than 1 becomes 1 and 1 becomes 0, so 0 goes to 1 and 1 back to 0. The
        // message that follows refreshes the overlay for the newly active mode.
        setSportOrSleepFlag(this.sportOrSleepFlag == 1 ? 0 : 1);
        updatePercenthandler.sendEmptyMessage(updataLoadingLL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        getIntentData();
        shareMyDialog = new SimpleProgressDialog(this, false, getString(R.string.wanka_138), null);
        needShowLoading=false;
        // Wristband data reads DaySummary rows through DaySummaryManager, GPS data reads
        // GpsDaySummary rows through GpsDaySummaryManager, each with holder classes of the
        // matching kind.
        if (isShowDevOrGps) {

            dayHolder = new DayDevBarDataHolder();
            weekHolder = new WeekDevBarDataHolder();
            monthHolder = new MonthDevBarDataHolder();
            helper = new ISummary.Helper<DaySummary>() {
                @Override
                public List<DaySummary> getAllSummary() {
                    return DaySummaryManager.getAllDaySummary(-1, true);
                }

                @Override
                public DaySummary newSummary(Date x) {
                    return DaySummaryManager.newEmptyDaySummary(x);
                }

                @Override
                public void generateDaySummary() {
                    DaySummaryManager.generateDaySummary();
                }
            };
        } else {
            dayHolder = new DayGpsBarDataHolder();
            weekHolder = new WeekGpsBarDataHolder();
            monthHolder = new MonthGpsBarDataHolder();
            helper = new ISummary.Helper<GpsDaySummary>() {
                @Override
                public List<GpsDaySummary> getAllSummary() {
                    return GpsDaySummaryManager.getAllDaySummary(-1);
                }

                @Override
                public GpsDaySummary newSummary(Date x) {
                    return GpsDaySummaryManager.newEmptyDaySummary(x);
                }

                @Override
                public void generateDaySummary() {
                    GpsDaySummaryManager.generateDaySummary();
                }
            };
        }
        // Must run after the holders exist, because init calls switchDayWeekMonth(dayHolder).
        init();
    }

    /**
     * GPS records get one title whatever the flag; wristband data gets one title for sport and
     * another for sleep.
     */
    private void setTitle() {
        if (isShowDevOrGps) {
            if (sportOrSleepFlag == 0) {
                setTitle(getString(R.string.wanka_175));
            } else {
                setTitle(getString(R.string.wanka_176));
            }
        } else {

            setTitle(getString(R.string.gps_sport_record));
        }
    }

    /**
     * Looks up the views, links grid touches to the chart, builds the broadcast receiver and draws
     * the day holder before the adapter is attached.
     */
    private void init() {
        setTitle();
        showRightImageButton();
        setRightImageBtnBg(R.drawable.ico_share);
        mGridView = FindView.byId(this, R.id.gv_show_data);
        mChart = FindView.byId(this, R.id.bar_chart);
        mActionBar = FindView.byId(this, R.id.base_titleView_top);
        mScrollView = FindView.byId(this, R.id.scrollview);
        switchSportSleep = FindView.byId(this, R.id.ib_switch_sport_sleep);
        switchLeft = FindView.byId(this, R.id.ib_left_ico);
        switchRight = FindView.byId(this, R.id.ib_right_ico);
        clipView = FindView.byId(this, R.id.clip_view);
        mNonsense = FindView.byId(this, R.id.tv_nonsense);
        mIvBulb = FindView.byId(this, R.id.iv_bulb);
        pro_bar = (ProgressBar) this.findViewById(R.id.pro_bar);
        loading_textView = (TextView) this.findViewById(R.id.loading_textView);
        loading_ll = (LinearLayout) this.findViewById(R.id.loading_ll);
        // The toggle is hidden for GPS data, so there the flag changes only through the intent.
        switchSportSleep.setVisibility(isShowDevOrGps ? View.VISIBLE : View.GONE);

        //设置GridView 和 ChartView滑动交错
        mTouchHelper = new TouchHelper(new TouchHelper.TouchCallback() {
            @Override
            public boolean onDown(MotionEvent ev) {
                mChart.setInterceptViewGroup(null);
                return false;
            }

            @Override
            public boolean onUp(MotionEvent ev, float dx, float dy) {
                mChart.setInterceptViewGroup(mScrollView);
                return false;
            }
        });
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchHelper.onTouchEvent(event);
                // Grid touches go straight to the chart and its result is returned, so a drag over
                // the figures acts like a drag on the chart.
                return mChart.dispatchTouchEvent(event);
            }
        });
        // changeColorForSwitchSportOrSleep casts this background, and the chart's, to
        // TransitionDrawable, so both must stay transition drawables.
        mActionBar.setBackgroundResource(R.drawable.analysis_red_blue_transition);
        mChart.setInterceptViewGroup(mScrollView);
        mGridViewAdapter = new GridViewAdapter(this);
        mReceiver = new MyBroadcastReceiver(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is compared with the hashCode of the same action strings that
                // register() filters on. A data change reloads only for wristband data; GPS
                // records ignore it.
                if (msg.what == "ACTION_SPORT_DATA_CHANGED".hashCode()) {
                    if (isShowDevOrGps) {
                        new LoadDataAsyncTask().executeLocal();
                    }
                } else if (msg.what == "ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT".hashCode()) {
                    // obj carries the percentage as an Integer and arg1 says which mode it belongs
                    // to; another arg1 stores nothing, but the overlay is refreshed anyway.
                    int result = (Integer) msg.obj;
                    int type = msg.arg1;//0 运动进度，1 睡眠进度
                    if (type == 0) {
                        sportsPercent = result;
                    } else if (type == 1) {
                        sleepPercent = result;
                    }
                    updataPercent();
                }
            }
        });
        mChart.setDataCallback(this);
        // Sets currHolder before setAdapter, because the adapter's getCount dereferences
        // currHolder.
        switchDayWeekMonth(dayHolder);
        changeColorForSwitchSportOrSleep(false);
        mGridView.setAdapter(mGridViewAdapter);
    }


    /**
     * The left arrow moves to a coarser level (day to week, week to month) and the right arrow to
     * a finer one (month to week, week to day); on the day level the right arrow opens the detail
     * screen. On month, the left arrow does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_ico:
                //点击左小箭头
                if (currHolder.getTimeHelper() instanceof WeekTimeHelper) {//现在是周，点完了显示月数据
                    switchDayWeekMonth(monthHolder);
                } else if (currHolder.getTimeHelper() instanceof DayTimeHelper) {//现在是日，点完了显示周数据
                    switchDayWeekMonth(weekHolder);
                } else if (currHolder.getTimeHelper() instanceof DayTimeHelper) {//现在是日，点完了进入详情
                    gotoAnalysisDetailActivity(false);
                }
                break;
            case R.id.ib_switch_sport_sleep:
                //切换运动或睡眠
                switchSportSleep();
                break;
            case R.id.ib_right_ico:
                //点击右小箭头
                if (currHolder.getTimeHelper() instanceof MonthTimeHelper) {//现在是月，点完了显示周数据
                    switchDayWeekMonth(weekHolder);
                } else if (currHolder.getTimeHelper() instanceof WeekTimeHelper) {//现在是周，点完了显示日数据
                    switchDayWeekMonth(dayHolder);
                } else if (currHolder.getTimeHelper() instanceof DayTimeHelper) {//现在是日，点完了进入详情
                    // false as the origin means only wristband data opens a screen here; GPS opens
                    // its list only from a bar tap.
                    gotoAnalysisDetailActivity(false);
                }
                break;
        }
    }


    /**
     * 判断是否要显示小灯泡，只有在手表设备数据，并且是睡眠，并且有数据的情况下显示
     */
    private void judgeShowRemainder() {
        boolean canShowR = false;    //是否可以显示
        if (currHolder != null
                && currHolder instanceof DevBarDataHolder
                && sportOrSleepFlag == 1
                && currHolder.getPosition() != -1) {
            // The cast depends on device holders keeping DaySummary rows in their list.
            DaySummary temp = (DaySummary) currHolder.getDaySummaryList().get(currHolder.getPosition());
            int count = currHolder.getDayCount();
            if (temp.getSleepDuration() != 0) {
                mNonsense.setText(SleepUtil.getReminderStr(
                        (int) temp.getSleepDuration() / count,
                        temp.getSleepDeepDuration() / count,
                        temp.getSleepShallowDuration() / count,
                        temp.getSleepWakeupDuration() / count,
                        temp.getSleepWakeupTimes() / count));
                canShowR = true;
            }
        } else {
            canShowR = false;
        }
        mNonsense.setVisibility(canShowR ? View.VISIBLE : View.GONE);
        mIvBulb.setVisibility(canShowR ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the outgoing holder's date range before swapping. The new holder's getPosition
     * receives that range and the chart opens at the position it returns. The arrow icons come
     * from drawable levels the holder supplies.
     */
    private void switchDayWeekMonth(BarDataHolder barDataHolderNew) {
        if (currHolder != null) {
            currDateRange = currHolder.getCurrShowDateRange();
        }
        currHolder = barDataHolderNew;
        switchLeft.getBackground().setLevel(barDataHolderNew.getLeftIco());
        switchRight.getBackground().setLevel(barDataHolderNew.getRightIco());
        // The chart gets the sport or sleep flag before the new data arrives, so it draws the
        // matching series.
        mChart.setN(sportOrSleepFlag);
        mChart.setNewData(barDataHolderNew.getBarData()
                , barDataHolderNew.getBarWidth()
                , barDataHolderNew.getPosition(currDateRange[0], currDateRange[1]));
        // The grid and the reminder both read the holder's position, so both refresh after the
        // swap.
        mGridViewAdapter.notifyDataSetChanged();
        judgeShowRemainder();
    }

    /**
     * The flag is flipped first so changeColorForSwitchSportOrSleep sees old and new differ and
     * runs the 500 ms transition. The chart and grid then redraw the same holder for the other
     * mode.
     */
    private void switchSportSleep() {
        reverseSportOrSleepFlag();
        changeColorForSwitchSportOrSleep(true);
        mChart.setN(sportOrSleepFlag);
        mChart.notifyDataSetChanged();
        mGridViewAdapter.notifyDataSetChanged();
        judgeShowRemainder();
    }

    /**
     * reverseTransition toggles the drawable's direction, so it runs only when the flag really
     * changed; updating the old flag afterwards makes repeat calls leave the backgrounds alone.
     * For example, old 0 and new 1 with isForward true animate both backgrounds over 500 ms and
     * set old to 1. Label colours and the toggle level are set on every call.
     */
    private void changeColorForSwitchSportOrSleep(boolean isForward) {
        setTitle();
        if (sportOrSleepFlagOld == sportOrSleepFlag) {
        } else {
            ((TransitionDrawable) mChart.getBackground()).reverseTransition(isForward ? 500 : 0);
            ((TransitionDrawable) mActionBar.getBackground()).reverseTransition(isForward ? 500 : 0);
            sportOrSleepFlagOld = sportOrSleepFlag;
        }
        mChart.setxLabelColorStateList(getResources().getColorStateList(sportOrSleepFlag == 0 ?
                R.color.text_gray_red_select_selector : R.color.text_gray_blue_select_selector));
        // Level 0 or 1 selects the toggle's sport or sleep look.
        switchSportSleep.getBackground().setLevel(sportOrSleepFlag);
    }

    /**
     * 让标题不可以点击
     */
    @Override
    protected void onTitleClick() {
    }

    @Override
    protected void onRightImageBtnClick() {
        share();
    }

    /**
     * 进入详细数据列表
     */
    private void gotoDataList() {
        Intent intent = new Intent(this, AnalysisDetailActivity.class);
        Date[] date = currHolder.getCurrShowDateRange();
        intent.putExtra("isSportOrSleep", sportOrSleepFlag);
        intent.putExtra("isShowDevOrGps", isShowDevOrGps);
        intent.putExtra("start", date[0]);
        intent.putExtra("end", date[1]);
        intent.putExtra("timeRangeStr", currHolder.getBarData().getX(currHolder.getPosition()));
        startActivity(intent);
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }


    /**
     * Built with no items and layout id 0; getCount and getView take everything from currHolder
     * instead. The count is 0 when no bar is selected.
     */
    class GridViewAdapter extends ArrayAdapter<String> {
        public GridViewAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            return currHolder.getPosition() == -1 ? 0 : currHolder.getShowDateSize(sportOrSleepFlag);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent and cast to TextView below, so the item layout's root
                // must be a TextView.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_data_bar_grid_view, null);
            }
            TextView textView = (TextView) convertView;
            // The holder supplies a format and its arguments for this cell; the result goes
            // through Html.fromHtml, so the format may contain markup.
            textView.setText(
                    Html.fromHtml(
                            String.format(currHolder.getShowDateFormat(sportOrSleepFlag, position)
                                    , currHolder.getShowDateArray(sportOrSleepFlag, position))
                    ));
            return convertView;
        }


    }


    /**
     * Stores the chart's selection in the current holder, which the grid, the reminder and share
     * all read.
     */
    @Override
    public void onItemSelected(int position) {
        L.p("选中：", position);
        if (currHolder != null) {
            currHolder.setPosition(position);
        }
        mGridViewAdapter.notifyDataSetChanged();
        judgeShowRemainder();
    }

    @Override
    public void onItemClick(int position) {
        if (currHolder.getTimeHelper() instanceof MonthTimeHelper) {
            switchDayWeekMonth(weekHolder);
        } else if (currHolder.getTimeHelper() instanceof WeekTimeHelper) {
            switchDayWeekMonth(dayHolder);
        } else if (currHolder.getTimeHelper() instanceof DayTimeHelper) {
            onItemSelected(position);
            gotoAnalysisDetailActivity(true);
        }
    }


    /**
     * Wristband data opens the sport or the sleep day screen with the range start formatted as
     * yyyy-MM-dd. GPS data opens the record list, but only when the call came from a bar tap.
     */
    private void gotoAnalysisDetailActivity(boolean isFromBarItemClick) {
        if (isShowDevOrGps) {
            if (sportOrSleepFlag == 0) {
                //进入详细数据Activity
                Intent intent = new Intent(this, TodaySportActivity.class);
                intent.putExtra("date", TimeUtil.date2String(currHolder.getCurrShowDateRange()[0], "yyyy-MM-dd"));
                startActivity(intent);
                overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
            } else if (sportOrSleepFlag == 1) {
                //进入详细数据睡眠Activity
                Intent intent = new Intent(this, TodaySleepActivity.class);
                intent.putExtra("date", TimeUtil.date2String(currHolder.getCurrShowDateRange()[0], "yyyy-MM-dd"));
                startActivity(intent);
                overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
            }
        } else {
            if (isFromBarItemClick) {
                gotoDataList();
            }
        }
    }

    /**
     * Reloads on every resume so data changed elsewhere shows up, then registers for broadcasts
     * and refreshes the overlay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new LoadDataAsyncTask().executeLocal();
        register();
        updatePercenthandler.sendEmptyMessage(updataLoadingLL);
    }

    /**
     * Must stay paired with the unregisterReceiver call in onPause.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SPORT_DATA_CHANGED");
        filter.addAction("ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }


    /**
     * 分享功能
     */
    private void share() {
        if (!ShareDialog.isSDExist()) {
            Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
            return;
        }
        //没有选中的数据时不分享
        if (currHolder.getPosition() == -1) {
            return;
        }
        // Captures the selected summary now; later reads in the result handler use this object.
        shareData = currHolder.getDaySummaryList().get(currHolder.getPosition());
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
                @Override
                public void onClicker() {


                    uploadSharePhoto();
                }
            });
        }
        shareDialog.show();
    }

    //分享功能需要的方法
    public void uploadSharePhoto() {
        JSONObject object = new JSONObject();
        // Only the upload path shows the dialog, and the result handler acts only while it is
        // showing, so in direct mode the upload reply is ignored.
        if (!App.isDirectShare()) {
            //直接分享就不需要
            shareMyDialog.show();
        }
        clipView.setDrawingCacheEnabled(true);
        Bitmap bm = clipView.getDrawingCache();
        //创建一个和背景一样大小的图片
        Bitmap clipBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
        //创建一个画布
        Canvas canvas = new Canvas(clipBm);
        //在画布上画出背景
        canvas.drawRGB(255, 255, 255);
        //在画布上画位图
        canvas.drawBitmap(bm, 0, 0, new Paint());
        sharePrctureString = GetImageUtil.bitmap2File(clipBm);
        clipBm.recycle();

        clipView.setDrawingCacheEnabled(false);
        System.gc();
        if (App.isDirectShare()) {
            //直接分享
            shareDialog.cancel();
            // Sleep text is chosen only for a DaySummary outside the sport view; GPS data always
            // gets sport text.
            shareType = (shareData instanceof DaySummary && sportOrSleepFlag != 0) ? 1 : 0;
            String textString = "";
            // 0运动分享,1睡眠分享
            if (shareType == 0) {
                if (shareData instanceof DaySummary) {
                    DaySummary daySummary = (DaySummary) shareData;//今天数据
                    String totalTimeString = currHolder.getTimeHelper().getDateStrForShare(daySummary.getDate());//时间标题
                    int totalDay = currHolder.getDayCount();//总天数
                    // One day uses the single-day template; more days use averages by integer
                    // division, so 70003 steps over 7 days gives 10000.
                    if (totalDay == 1)
                        textString = getString(R.string.wanka_178,
                                totalTimeString,
                                daySummary.getSportStep(), //今天步数
                                UnitHelper.toDistanceForDev(daySummary.getDistance()), //今天距离
                                UnitHelper.toCalorieForDev(daySummary.getCalorie())); //今天卡路里
                    else
                        textString = getString(R.string.wanka_179,
                                totalTimeString,
                                daySummary.getSportStep() / totalDay,//平均步数
                                UnitHelper.toDistanceForDev(daySummary.getDistance() / totalDay),//平均距离
                                UnitHelper.toCalorieForDev(daySummary.getCalorie() / totalDay));//平均卡路里

                } else if (shareData instanceof GpsDaySummary) {
                    GpsDaySummary daySummary = (GpsDaySummary) shareData;
                    String totalTimeString = currHolder.getTimeHelper().getDateStrForShare(daySummary.getDate());//时间标题
                    String timeString;
                    int lenth = daySummary.getSportDuration();
                    int totalDay = currHolder.getDayCount();//总天数
                    if (totalDay == 1) {
                        // Seconds become hours plus minutes from 3600, whole minutes from 60, "0"
                        // for zero and "1" for 1 to 59. For example, 3725 gives 1 hour and 2
                        // minutes (3725/3600 = 1, 3725/60 = 62, 62 % 60 = 2), and 45 gives 1
                        // minute.
                        if (lenth >= 3600) {
                            timeString = lenth / 60 / 60 + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                        } else {
                            if (lenth >= 60) {
                                timeString = lenth / 60 + getString(R.string.wanka_39);
                            } else {
                                if (lenth == 0) {
                                    timeString = "0" + getString(R.string.wanka_39);
                                } else {
                                    timeString = "1" + getString(R.string.wanka_39);
                                }
                            }
                        }
                        // Distance and calorie are divided by 1000.0, with two and one decimals; a
                        // distance of 5230 prints as 5.23.
                        textString = getString(R.string.wanka_180,
                                totalTimeString,
                                String.format("%.2f", ((daySummary.getDistance() / 1000.0))),//距离
                                timeString,//运动时长
                                String.format("%.1f", (daySummary.getCalorie() / 1000.0)));//卡路里


                    } else {//平均数据
                        // The average is taken in whole seconds before formatting; 4200 over 7
                        // days gives 600, shown as 10 minutes.
                        int pingjunlenth = lenth / totalDay;
                        if (pingjunlenth >= 3600) {
                            timeString = pingjunlenth / 60 / 60 + getString(R.string.wanka_38) + pingjunlenth / 60 % 60 + getString(R.string.wanka_39);
                        } else {
                            if (pingjunlenth >= 60) {
                                timeString = pingjunlenth / 60 + getString(R.string.wanka_39);
                            } else {
                                if (pingjunlenth == 0) {
                                    timeString = "0" + getString(R.string.wanka_39);
                                } else {
                                    timeString = "1" + getString(R.string.wanka_39);
                                }
                            }
                        }
                        textString = getString(R.string.wanka_181, totalTimeString
                                , String.format("%.2f", (daySummary.getDistance() / totalDay / 1000.0))
                                , timeString
                                , String.format("%.1f", (daySummary.getCalorie() / totalDay / 1000.0)));

                    }
                }
            } else {
                if (shareData instanceof DaySummary) {
                    DaySummary daySummary = (DaySummary) shareData;//今天数据
                    // Sleep time has no round-up to one minute, so under 60 seconds shows 0
                    // minutes.
                    int lenth = (int) daySummary.getSleepDuration();
                    String totalTimeString = currHolder.getTimeHelper().getDateStrForShare(daySummary.getDate());//时间标题
                    String timeString;
                    if (currHolder.getDayCount() == 1) {
                        if (lenth >= 3600) {
                            timeString = lenth / 60 / 60 + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                        } else {

                            timeString = lenth / 60 + getString(R.string.wanka_39);
                        }
                        int sleepGoal = App.getInstance().getUserInfo().getSleep_goal();
                        // Percent of the user's sleep goal with integer division: 25200 against a
                        // goal of 28800 gives 87.
                        int gogal = (int) ((lenth * 100) / sleepGoal);//达标
                        textString = getString(R.string.wanka_182, totalTimeString
                                , timeString, gogal);
                    } else {
                        String totalTime;
                        if (lenth >= 3600) {
                            totalTime = lenth / 60 / 60 + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                        } else {
                            totalTime = lenth / 60 + getString(R.string.wanka_39);
                        }
                        // A day count of 0 is treated as 1 so the average never divides by zero.
                        int pingjunLenth = (lenth) / ((currHolder.getDayCount() == 0) ? 1
                                : currHolder.getDayCount());
                        if (pingjunLenth >= 3600) {
                            timeString = pingjunLenth / 60 / 60 + getString(R.string.wanka_38) + pingjunLenth / 60 % 60 + getString(R.string.wanka_39);
                        } else {
                            timeString = pingjunLenth / 60 + getString(R.string.wanka_39);
                        }
                        textString = getString(R.string.wanka_183
                                , totalTimeString
                                , timeString
                                , timeString);
                    }
                }
            }
            if (textString.equals("")) {
                return;
            }
            shareDialog.shareResult(textString, "", sharePrctureString);
        }

        // Always runs after the snapshot, in direct and upload mode alike, and sends the nickname,
        // the user id, the file suffix and the summary figures.
        try {
            object.put("nickname", App.getInstance().getUserInfo().getNick());//昵称
            object.put("username", App.getUserId_2());//用户Id
            object.put("suffix", ".jpg");
            if (shareData instanceof DaySummary) {
                DaySummary daySummary = (DaySummary) shareData;
                if (sportOrSleepFlag == 0) {
                    shareType = 0;
                    // Whole minutes, with any positive time under a minute counted as 1. The day
                    // average then divides those minutes, so 150 seconds over 3 days gives 2 / 3 =
                    // 0.
                    int time = daySummary.getSportDuration() / 60;
                    if (time <= 0) {
                        if (daySummary.getSportDuration() > 0) {
                            time = 1;
                        } else {
                            time = 0;
                        }
                    }
                    object.put("type", 1); //分享的类型，1运动，2睡眠
                    object.put("min", time / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()));//运动时间
                    object.put("distance", String.format("%.2f", (daySummary.getDistance()
                            / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()) / 1000.0)));//运动距离
                    // The "date" key carries the day count, not a date.
                    object.put("date", currHolder.getDayCount());//天数
                } else {
                    shareType = 1;
                    object.put("type", 2); //分享的类型，1运动，2睡眠

                    //平均睡眠
                    object.put("totalSleepLen", String.format("%.1f", (daySummary.getSleepDuration()
                            / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()) / 60. / 60.)));//总睡眠时长
                    object.put("deepSleepLen", String.format("%.1f", (daySummary.getSleepDeepDuration()
                            / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()) / 60. / 60.)));//深睡时长
                    object.put("lightSleepLen", String.format("%.1f", (daySummary.getSleepShallowDuration()
                            / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()) / 60. / 60.)));//浅睡时长
                }
            } else if (shareData instanceof GpsDaySummary) {
                GpsDaySummary gpsDaySummary = (GpsDaySummary) shareData;
                shareType = 0;
                int time = gpsDaySummary.getSportDuration() / 60;
                if (time <= 0) {
                    if (gpsDaySummary.getSportDuration() > 0) {
                        time = 1;
                    } else {
                        time = 0;
                    }
                }
                object.put("type", 1); //分享的类型，1运动，2睡眠
                object.put("min", time / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()));//平均运动时间
                object.put("distance", String.format("%.2f", (gpsDaySummary.getDistance()
                        / ((currHolder.getDayCount() == 0) ? 1 : currHolder.getDayCount()) / 1000.0)));//平均运动距离
                object.put("date", currHolder.getDayCount());//天数
            }

            Log.i("share", object.toString());
            // The file just written is read back, turned into bytes and uploaded under the tag
            // "uploadSharePhotoByte", whose hashCode is the what value createHandler matches.
            Bitmap bitmap = BitmapFactory.decodeFile(sharePrctureString);
            new BaseTitleActivity.HttpRequestAsyncTask().execute(object.toString(), BaiduMapUtil.BitmapToBytes(bitmap), "uploadSharePhotoByte");
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            shareMyDialog.dismiss();
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == "uploadSharePhotoByte".hashCode()) {
                    if (shareMyDialog != null && shareMyDialog.isShowing()) {
                        Log.i("share", msg.toString());
                        shareMyDialog.dismiss();
                        if (msg.obj == null || msg.obj.toString().equals("500")) {
                            Toast.makeText(AnalysisActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                        } else {
                            if (msg.obj.toString().equals("time_out")) {
                                //超时不做处理
                            } else {
                                if (!(msg.obj.toString().indexOf("http:") == -1)) {
                                    shareDialog.cancel();
                                    String textString = "";
                                    // 0运动分享,1睡眠分享
                                    if (shareType == 0) {
                                        if (shareData instanceof DaySummary) {
                                            DaySummary daySummary = (DaySummary) shareData;//今天数据
                                            String totalTimeString = currHolder.getTimeHelper().getDateStrForShare(daySummary.getDate());//时间标题
                                            int totalDay = currHolder.getDayCount();//总天数
                                            if (totalDay == 1)
                                                textString = getString(R.string.wanka_178,
                                                        totalTimeString,
                                                        daySummary.getSportStep(), //今天步数
                                                        UnitHelper.toDistanceForDev(daySummary.getDistance()), //今天距离
                                                        UnitHelper.toCalorieForDev(daySummary.getCalorie())); //今天卡路里
                                            else
                                                textString = getString(R.string.wanka_179,
                                                        totalTimeString,
                                                        daySummary.getSportStep() / totalDay,//平均步数
                                                        UnitHelper.toDistanceForDev(daySummary.getDistance() / totalDay),//平均距离
                                                        UnitHelper.toCalorieForDev(daySummary.getCalorie() / totalDay));//平均卡路里

                                        } else if (shareData instanceof GpsDaySummary) {
                                            GpsDaySummary daySummary = (GpsDaySummary) shareData;
                                            String totalTimeString = currHolder.getTimeHelper().getDateStrForShare(daySummary.getDate());//时间标题
                                            String timeString;
                                            int lenth = daySummary.getSportDuration();
                                            int totalDay = currHolder.getDayCount();//总天数
                                            if (totalDay == 1) {
                                                if (lenth >= 3600) {
                                                    timeString = lenth / 60 / 60 + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                                                } else {
                                                    if (lenth >= 60) {
                                                        timeString = lenth / 60 + getString(R.string.wanka_39);
                                                    } else {
                                                        if (lenth == 0) {
                                                            timeString = "0" + getString(R.string.wanka_39);
                                                        } else {
                                                            timeString = "1" + getString(R.string.wanka_39);
                                                        }
                                                    }
                                                }
                                                textString = getString(R.string.wanka_180,
                                                        totalTimeString,
                                                        String.format("%.2f", ((daySummary.getDistance() / 1000.0))),//距离
                                                        timeString,//运动时长
                                                        String.format("%.1f", (daySummary.getCalorie() / 1000.0)));//卡路里

                                            } else {//平均数据
                                                int pingjunlenth = lenth / totalDay;
                                                if (pingjunlenth >= 3600) {
                                                    timeString = pingjunlenth / 60 / 60 + getString(R.string.wanka_38) + pingjunlenth / 60 % 60 + getString(R.string.wanka_39);
                                                } else {
                                                    if (pingjunlenth >= 60) {
                                                        timeString = pingjunlenth / 60 + getString(R.string.wanka_39);
                                                    } else {
                                                        if (pingjunlenth == 0) {
                                                            timeString = "0" + getString(R.string.wanka_39);
                                                        } else {
                                                            timeString = "1" + getString(R.string.wanka_39);
                                                        }
                                                    }
                                                }
                                                textString = getString(R.string.wanka_181, totalTimeString
                                                        , String.format("%.2f", (daySummary.getDistance() / totalDay / 1000.0))
                                                        , timeString
                                                        , String.format("%.1f", (daySummary.getCalorie() / totalDay / 1000.0)));

                                            }
                                        }
                                    } else {
                                        if (shareData instanceof DaySummary) {
                                            DaySummary daySummary = (DaySummary) shareData;//今天数据
                                            int lenth = (int) daySummary.getSleepDuration();
                                            String totalTimeString = currHolder.getTimeHelper().getDateStrForShare(daySummary.getDate());//时间标题
                                            String timeString;
                                            Log.i("share", msg.toString());
                                            if (currHolder.getDayCount() == 1) {
                                                if (lenth >= 3600) {
                                                    timeString = lenth / 60 / 60 + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                                                } else {

                                                    timeString = lenth / 60 + getString(R.string.wanka_39);
                                                }
                                                int sleepGoal = App.getInstance().getUserInfo().getSleep_goal();
                                                int gogal = (int) ((lenth * 100) / sleepGoal);//达标
                                                textString = getString(R.string.wanka_182, totalTimeString
                                                        , timeString, gogal);
                                            } else {
                                                String totalTime;
                                                if (lenth >= 3600) {
                                                    totalTime = lenth / 60 / 60 + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                                                } else {
                                                    totalTime = lenth / 60 + getString(R.string.wanka_39);
                                                }
                                                int pingjunLenth = (lenth) / ((currHolder.getDayCount() == 0) ? 1
                                                        : currHolder.getDayCount());
                                                if (pingjunLenth >= 3600) {
                                                    timeString = pingjunLenth / 60 / 60 + getString(R.string.wanka_38) + pingjunLenth / 60 % 60 + getString(R.string.wanka_39);
                                                } else {
                                                    timeString = pingjunLenth / 60 + getString(R.string.wanka_39);
                                                }
                                                textString = getString(R.string.wanka_183
                                                        , totalTimeString
                                                        , timeString
                                                        , timeString);
                                            }
                                        }
                                    }

                                    // The reply string goes to the dialog with the text and the
                                    // snapshot path.
                                    if (!textString.equals("")) {
                                        shareDialog.shareResult(textString, msg.obj.toString(), sharePrctureString);
                                    }
                                } else {
                                    Toast.makeText(AnalysisActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Uses the active mode's percentage. Values 1 to 99 set the bar and label and make the overlay
     * visible, 100 shows the full bar and dismisses one second later, and anything else dismisses
     * at once. For example, a sport value of 40 sets the bar to 40 and ends the label with "40%".
     */
    private void updataPercent() {
        if (sportOrSleepFlag == 0) {

            if (sportsPercent > 0 && sportsPercent < 100) {
                pro_bar.setProgress(sportsPercent);
                loading_textView.setText(getString(R.string.wanka_184) + sportsPercent + "%");
                if (loading_ll.getVisibility() == View.GONE) {
                    loading_ll.setVisibility(View.VISIBLE);
                }
            } else if (sportsPercent == 100) {
                pro_bar.setProgress(sportsPercent);
                loading_textView.setText(getString(R.string.wanka_184) + sportsPercent + "%");
                updatePercenthandler.sendEmptyMessageDelayed(dismisLoadingLL, 1000);

            } else {
                updatePercenthandler.sendEmptyMessage(dismisLoadingLL);
            }
        } else {
            if (sleepPercent > 0 && sleepPercent < 100) {
                pro_bar.setProgress(sleepPercent);
                loading_textView.setText(getString(R.string.wanka_185) + sleepPercent + "%");
                if (loading_ll.getVisibility() == View.GONE) {
                    loading_ll.setVisibility(View.VISIBLE);
                }
            } else if (sleepPercent == 100) {
                pro_bar.setProgress(sleepPercent);
                loading_textView.setText(getString(R.string.wanka_185) + sleepPercent + "%");
                updatePercenthandler.sendEmptyMessageDelayed(dismisLoadingLL, 1000);
            } else {
                updatePercenthandler.sendEmptyMessage(dismisLoadingLL);
            }
        }
    }
}
