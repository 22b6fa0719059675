/*
 * Shows one day's sleep record and lets the user share it. The record comes from the "SleepData"
 * intent extra or, failing that, from SleepDBManager by the "date" extra, and fillInfo and
 * drawView turn it into text fields and a slide-up chart. When the record is today's, a broadcast
 * receiver feeds processHandler, which reloads the current day and redraws while the screen is
 * resumed. Sharing first saves a screenshot of the scroll view to a file. It then either builds
 * the share text at once or uploads the image with HttpRequestAsyncTask, whose reply reaches the
 * handler from createHandler.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.analysis.AnalysisActivity;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.SleepUtil;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.LineChartView;
import com.cymetro.wankasportwristlet.view.RequestDisallowInterceptAbsoluteLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * Screen state is shared through sleepData, which is read by fillInfo, drawView and both share
 * paths, so it must be non-null by the time onResume runs.
 */
public class TodaySleepActivity extends BaseTitleActivity {

    private TextView tv_today_sleep_begintime;

    private TextView tv_today_sleep_endtime;

    private TextView tv_today_sleep_length_hour_unit;
    private TextView tv_today_sleep_length_hour;
    private TextView tv_today_sleep_length_minute;


    private TextView tv_today_deep_sleep_length_hour_unit;
    private TextView tv_today_deep_sleep_length_hour;
    private TextView tv_today_deep_sleep_length_minute;

    private TextView tv_today_light_sleep_length_hour_unit;
    private TextView tv_today_light_sleep_length_hour;
    private TextView tv_today_light_sleep_length_minute;
    private ScrollView mScrollView;

    private TextView tv_today_wakeup_length_hour_unit;
    private TextView tv_today_wakeup_length_hour;
    private TextView tv_today_wakeup_length_minute;

    private TextView tv_today_sleep_times_wakeup;

    private TextView tv_today_sleep_quality_score;
    private TextView tv_today_sleep_complement_percent;
    private RequestDisallowInterceptAbsoluteLayout al_sleep_data_histogram;
    private ImageView ib_left_ico;
    /**
     * One chart helper serves every redraw: it builds the wave view each time and the dotted point
     * overlay once.
     */
    private LineChartView lineChartView = new LineChartView();

    private TextView mTotalDuration;
    private TextView mDeepDuration;
    private TextView mOtherDuration;
    private TextView mNonsense;
    private ImageView mIvBulb;

    /**
     * Set in onCreate and replaced by getNewData on each data-change broadcast; fillInfo and the
     * share code dereference it without a null check.
     */
    private ADaySleepData sleepData;
    /**
     * A new receiver is created on every register() call, and onPause unregisters whichever one
     * this field holds.
     */
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * 分享界面
     */
    private ShareDialog shareDialog;
    /**
     * 截图路径
     */
    private String sharePrctureString;
    /**
     * Date text in "yyyy-MM-dd" form from the intent; it drives the title and the database lookup,
     * and it is forwarded to the sport screen.
     */
    private String date;
    //圈圈
    private SimpleProgressDialog shareMyDialog;
    /**
     * 静态的虚线点
     */
    private View pointView;
    /**
     * 画波浪的view
     */
    private View sleepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_today_sleep_layout);
        shareMyDialog = new SimpleProgressDialog(this, false, getString(R.string.wanka_138), null);
        showRightImageButton();
        setRightImageBtnBg(R.drawable.ico_share);
        needShowLoading = false;
        setTitleBgColor(getResources().getColor(R.color.blue));

        // The title is the localized "today" string only when this text equals today's date in the
        // same pattern; any other value, including null, is used as the title itself.
        date = getIntent().getStringExtra("date");

        sleepData = (ADaySleepData) getIntent().getSerializableExtra("SleepData");
        if (TimeUtil.date2String(new Date(), "yyyy-MM-dd").equals(date)) {
            setTitle(getResources().getString(R.string.jinrishuimian));
        } else {
            setTitle(date);
        }

        // The database is consulted only when no serialized record came with the intent and a date
        // is known; with neither, sleepData stays null.
        if (sleepData == null && date != null) {

            int[] ymd = TimeUtil.string2ymd(date, "yyyy-MM-dd");

            // The year is passed as a byte offset from 2000 and the parsed month is shifted up by
            // one, so for 2016 the first argument is 16.
            sleepData = SleepDBManager.getADaySleepData((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) ymd[2]);

        }

        // Views must be bound here, before onResume calls fillInfo and drawView, which write to
        // them.
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only today's record can change while shown, so only then is the receiver registered;
        // onPause tests the same condition so that each register is paired with an unregister.
        if (sleepData != null && sleepData.isToday()) {
            register();
        }
        // fillInfo runs at once, while drawView defers its work, so the text appears before the
        // chart.
        fillInfo();
        drawView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (sleepData != null && sleepData.isToday()) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }


    /**
     * Reloads the record for the current day, using the year, month and day bytes from
     * OtherUtils.curDayInfo in that order, and replaces whatever record was shown.
     */
    private void getNewData() {
        byte[] date_bytes = OtherUtils.curDayInfo();
        sleepData = SleepDBManager.getADaySleepData(date_bytes[0], date_bytes[1], date_bytes[2]);
    }

    /**
     * The 500 ms delay lets the histogram layout be measured; before layout its width and height
     * read as 0. The chart gets 85% of the height and is placed 15% down. For a 400 px tall layout
     * it is 340 px high at y = 60, x = 1.
     */
    private void drawView() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = al_sleep_data_histogram.getHeight();
                int width = al_sleep_data_histogram.getWidth();
                // Each redraw (every onResume and every broadcast) removes the previous chart
                // first, so charts never stack up.
                if (sleepView != null) {
                    al_sleep_data_histogram.removeView(sleepView);
                }

                sleepView = lineChartView.getView(TodaySleepActivity.this, sleepData, 1, (int) (height * 0.85), width);

                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        1,
                        (int) (height * 0.15)
                );
                al_sleep_data_histogram.addView(sleepView, layoutParams);
                fromDownToUp(sleepView);
                // The dotted overlay is built and added only once per activity and then kept
                // across redraws, spanning the full layout height from 0,0.
                if (pointView == null) {
                    pointView = lineChartView.initLater(getBaseContext(), al_sleep_data_histogram);

                    AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(
                            AbsoluteLayout.LayoutParams.MATCH_PARENT,
                            al_sleep_data_histogram.getHeight(),
                            0, 0
                    );
                    al_sleep_data_histogram.addView(pointView, layoutParams1);
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the main screen is started
        // explicitly.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void fillInfo() {
        sleepData.getStartHour();
        sleepData.getStartMin();

        sleepData.getEndHour();
        sleepData.getEndMin();

        // The begin and end times are shown as hour:minute built from the record's start and end
        // fields.
        tv_today_sleep_begintime.setText(TimeRender.addZero(sleepData.getStartHour()) + ":" + TimeRender.addZero(sleepData.getStartMin()));
        tv_today_sleep_endtime.setText(TimeRender.addZero(sleepData.getEndHour()) + ":" + TimeRender.addZero(sleepData.getEndMin()));

        // Lengths are in seconds, as setTime's divisions by 60 and 3600 show.
        int totalSleepTime = sleepData.getTotalSleepLenth();
        setTime(tv_today_sleep_length_hour, tv_today_sleep_length_hour_unit, tv_today_sleep_length_minute, totalSleepTime);


        int totalDeepLength = sleepData.getTotalDeepLenth();
        setTime(tv_today_deep_sleep_length_hour, tv_today_deep_sleep_length_hour_unit, tv_today_deep_sleep_length_minute, totalDeepLength);


        int totalLightLength = sleepData.getTotalShallowLenth();
        setTime(tv_today_light_sleep_length_hour, tv_today_light_sleep_length_hour_unit, tv_today_light_sleep_length_minute, totalLightLength);


        int wakeupLength = sleepData.getTotalWakeUpLength();
        setTime(tv_today_wakeup_length_hour, tv_today_wakeup_length_hour_unit, tv_today_wakeup_length_minute, wakeupLength);


        int wakeuptime = sleepData.getTotalWakeUpTimes();
        tv_today_sleep_times_wakeup.setText(Integer.toString(wakeuptime));

        int sleepGoal = App.getInstance().getUserInfo().getSleep_goal();
        // Percentage of the user's sleep goal, truncated by integer division. For example, 27000
        // against 28800 gives 2700000 / 28800 = 93. The percent field shows the raw value, while
        // the score field is capped at "100", so 32400 against 28800 shows 112 and 100.
        int gogal = totalSleepTime * 100 / sleepGoal;
        tv_today_sleep_complement_percent.setText(gogal + "");
        tv_today_sleep_quality_score.setText(gogal > 100 ? "100" : gogal + "");

        mTotalDuration.setText(SpanUtil.getSpanned(R.string.total_duration, SpanUtil.getTimeHtmlAbs(totalSleepTime, 23f, "black", 12f, null)));
        mDeepDuration.setText(SpanUtil.getSpanned(R.string.deep_duration, SpanUtil.getTimeHtmlAbs(totalDeepLength, 23f, "black", 12f, null)));
        // The "other" duration is light sleep plus wake time added together.
        mOtherDuration.setText(SpanUtil.getSpanned(R.string.other_duration, SpanUtil.getTimeHtmlAbs(totalLightLength + wakeupLength, 23f, "black", 12f, null)));

        // With no sleep the reminder and bulb are hidden. Otherwise they are shown again.
        if (totalSleepTime == 0) {
            mNonsense.setVisibility(View.GONE);
            mIvBulb.setVisibility(View.GONE);
        } else {
            mNonsense.setVisibility(View.VISIBLE);
            mIvBulb.setVisibility(View.VISIBLE);
            mNonsense.setText(SleepUtil.getReminderStr(totalSleepTime, totalDeepLength, totalLightLength, wakeupLength, wakeuptime));
        }
    }

    /**
     * Shows a length in seconds as hours and minutes. From 3600 up, the hour unit is shown: 5400
     * gives hour "1" and minute "30". Below that, only minutes are written and the unit is hidden:
     * 1500 gives "25".
     */
    private void setTime(TextView hourV, TextView unitV, TextView minuteV, int lenth) {
        if (lenth >= 3600) {
            unitV.setVisibility(View.VISIBLE);
            hourV.setText(((lenth / 60) / 60) + "");
            minuteV.setText(((lenth / 60) % 60) + "");
        } else {
            unitV.setVisibility(View.GONE);
            minuteV.setText(lenth / 60 + "");
        }
    }

    private void findView() {


        tv_today_sleep_begintime = (TextView) findViewById(R.id.tv_today_sleep_begintime);

        tv_today_sleep_endtime = (TextView) findViewById(R.id.tv_today_sleep_endtime);

        tv_today_sleep_length_hour = (TextView) findViewById(R.id.tv_today_sleep_length_hour);
        tv_today_sleep_length_hour_unit = (TextView) findViewById(R.id.tv_today_sleep_length_hour_unit);
        tv_today_sleep_length_minute = (TextView) findViewById(R.id.tv_today_sleep_length_minute);


        tv_today_deep_sleep_length_hour = (TextView) findViewById(R.id.tv_today_deep_sleep_length_hour);
        tv_today_deep_sleep_length_hour_unit = (TextView) findViewById(R.id.tv_today_deep_sleep_length_hour_unit);
        tv_today_deep_sleep_length_minute = (TextView) findViewById(R.id.tv_today_deep_sleep_length_minute);


        tv_today_light_sleep_length_hour = (TextView) findViewById(R.id.tv_today_light_sleep_length_hour);
        tv_today_light_sleep_length_hour_unit = (TextView) findViewById(R.id.tv_today_light_sleep_length_hour_unit);
        tv_today_light_sleep_length_minute = (TextView) findViewById(R.id.tv_today_light_sleep_length_minute);


        tv_today_wakeup_length_hour = (TextView) findViewById(R.id.tv_today_wakeup_length_hour);
        tv_today_wakeup_length_hour_unit = (TextView) findViewById(R.id.tv_today_wakeup_length_hour_unit);
        tv_today_wakeup_length_minute = (TextView) findViewById(R.id.tv_today_wakeup_length_minute);


        tv_today_sleep_times_wakeup = (TextView) findViewById(R.id.tv_today_sleep_times_wakeup);


        tv_today_sleep_quality_score = (TextView) findViewById(R.id.tv_today_sleep_quality_score);
        tv_today_sleep_complement_percent = (TextView) findViewById(R.id.tv_today_sleep_complement_percent);

        mScrollView = FindView.byId(this, R.id.scroll_layout);
        al_sleep_data_histogram = FindView.byId(this, R.id.al_sleep_data_histogram);
        // The histogram layout is given the scroll view that holds it; the same scroll view is the
        // source of the share screenshot.
        al_sleep_data_histogram.setInterceptView(mScrollView);
        mTotalDuration = FindView.byId(this, R.id.tv_sleep_total_duration);
        mDeepDuration = FindView.byId(this, R.id.tv_sleep_deep_duration);
        mOtherDuration = FindView.byId(this, R.id.tv_sleep_other_duration);
        mNonsense = FindView.byId(this, R.id.tv_nonsense);
        mIvBulb = FindView.byId(this, R.id.iv_bulb);

        ib_left_ico = (ImageView) findViewById(R.id.ib_left_ico);

        // The left icon opens the analysis screen with the extras isShowDevOrGps = true and
        // sportOrSleepFlag = 1, fades across, and finishes this screen.
        ib_left_ico.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TodaySleepActivity.this, AnalysisActivity.class);
                intent.putExtra("isShowDevOrGps", true);
                intent.putExtra("sportOrSleepFlag", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.view_alpha_in,
                        R.anim.view_alpha_out);
                finish();
            }
        });
    }

    /**
     * The animation waits for the first pre-draw, when the view's height is known, and slides the
     * view from one height below up to its place over 800 ms. The listener removes itself so it
     * runs once. Returning false cancels that frame, so the chart is not drawn at its final spot
     * before the animation starts.
     */
    private void fromDownToUp(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                view.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, view.getHeight(), 0f);
                translateAnimation.setDuration(800);
                view.startAnimation(translateAnimation);
                return false;
            }
        });

    }


    /**
     * Only the switch_sport id is handled; clicks from any other view fall through the switch with
     * no effect.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_sport:
                // 切换到运动数据界面，带上当前日期
                Intent intent1 = new Intent(this, TodaySportActivity.class);
                intent1.putExtra("date", date);
                startActivity(intent1);
                overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
                finish();
                break;
        }

    }

    @Override
    protected void onRightImageBtnClick() {
        // The screenshot is written to a file, so sharing stops here with a toast when ShareDialog
        // reports no SD card.
        if (!ShareDialog.isSDExist()) {
            Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
            return;
        }

        mScrollView.setDrawingCacheEnabled(true);
        Bitmap bm = mScrollView.getDrawingCache();
        // The cached image is copied onto a white-filled RGB_565 bitmap. That format has no alpha
        // channel, so transparent parts come out white in the saved picture.
        Bitmap clipBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(clipBm);
        c.drawRGB(255, 255, 255);

        c.drawBitmap(bm, 0, 0, new Paint());
        mScrollView.setDrawingCacheEnabled(false);
        sharePrctureString = GetImageUtil.bitmap2File(clipBm);

        mScrollView.setDrawingCacheEnabled(false);

        // The dialog and its listener are created once and reused. The listener reads sleepData at
        // click time, so it uses the latest record.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {

                @Override
                public void onClicker() {
                    // With direct sharing the text is built here and the local image path is
                    // passed with an empty link; otherwise the image is uploaded first and the
                    // text is built when the reply arrives.
                    if (App.isDirectShare()) {
                        shareDialog.cancel();
                        int lenth = sleepData.getTotalSleepLenth();
                        String lineAStr = "";
                        // For 27000 seconds this gives "7", the hour string, "30" and the minute
                        // string; under 3600 seconds it gives only minutes. The goal percentage
                        // below is the same truncated value as in fillInfo, but not capped at 100.
                        if (lenth >= 3600) {
                            lineAStr = ((lenth / 60) / 60) + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                        } else {
                            lineAStr = lenth / 60 + getString(R.string.wanka_39);
                        }
                        int sleepGoal = App.getInstance().getUserInfo().getSleep_goal();
                        int gogal = lenth * 100 / sleepGoal;
                        String textString = getString(R.string.wanka_272, lineAStr, gogal);
                        shareDialog.shareResult(textString, "", sharePrctureString);
                    } else {
                        uploadSharePhoto();
                    }
                }
            });
        }
        shareDialog.show();
        System.gc();
    }

    /**
     * Listens only for the "ACTION_SPORT_DATA_CHANGED" action and forwards it to processHandler
     * through the receiver.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SPORT_DATA_CHANGED");
        myBroadcastReceiver = new MyBroadcastReceiver(processHandler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }


    /**
     * A message is matched by the hash code of the action string, so a refresh happens only when
     * the receiver posts with that same code. drawView is delayed, so fillInfo still finishes
     * first.
     */
    Handler processHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == "ACTION_SPORT_DATA_CHANGED".hashCode()) {
                getNewData();
                drawView();
                TodaySleepActivity.this.fillInfo();
            }
        }
    };

    /**
     * Builds the upload request: type 2, a ".jpg" suffix, the user's nickname and id, and sleep
     * lengths in hours.
     */
    public void uploadSharePhoto() {

        JSONObject object = new JSONObject();
        // The progress dialog stays up until the handler gets the "uploadSharePhotoByte" reply,
        // or until the request fails to start.
        shareMyDialog.show();
        try {
            object.put("type", 2);
            object.put("suffix", ".jpg");
            object.put("nickname", App.getInstance().getUserInfo().getNick());
            object.put("username", App.getUserId_2());

            // Seconds are divided by 3600 as doubles and formatted with one decimal in the default
            // locale, so 27000 becomes "7.5".
            object.put("totalSleepLen", String.format("%.1f", sleepData.getTotalSleepLenth() / 60D / 60D));
            object.put("deepSleepLen", String.format("%.1f", sleepData.getTotalDeepLenth() / 60D / 60D));
            object.put("lightSleepLen", String.format("%.1f", sleepData.getTotalShallowLenth() / 60D / 60D));

            // The saved screenshot is decoded again. Its bytes are computed while the execute
            // arguments are evaluated, before the call, so recycling the bitmap right after
            // execute does not affect what is sent.
            Bitmap bitmap = BitmapFactory.decodeFile(sharePrctureString);
            // 新线程,上传文件二进制流
            new HttpRequestAsyncTask().execute(object.toString(),
                    BaiduMapUtil.BitmapToBytes(bitmap), "uploadSharePhotoByte");
            bitmap.recycle();
            bitmap = null;
        } catch (Exception e) {
            // Any exception while building the request or starting the task closes the progress
            // dialog and shows the share-failed toast.
            e.printStackTrace();
            shareMyDialog.dismiss();
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 文件内容转化为Base64
     */

    public String encodeBase64File(String path) throws Exception {
        // Reads the whole file into one buffer sized by its length in a single read, then returns
        // Base64 text with the DEFAULT flags, which wrap the output into lines.
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Receives the upload reply, keyed by the hash code of "uploadSharePhotoByte". A reply is
     * handled only while the progress dialog is still showing; a late or repeated reply after
     * dismissal is ignored.
     */
    @Override
    protected Handler createHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == "uploadSharePhotoByte".hashCode()) {
                    // 挂起圈圈
                    if (shareMyDialog != null && shareMyDialog.isShowing()) {
                        shareMyDialog.dismiss();
                        // A null result or "500" shows the time-out toast, and "time_out" only
                        // closes the dialog. Any other text without "http:" counts as a failure,
                        // while text with "http:" is used as the shared link.
                        if (msg.obj != null && !msg.obj.toString().equals("500")) {
                            if (!msg.obj.toString().equals("time_out")) {
                                if (msg.obj.toString().indexOf("http:") == -1) {
                                    Toast.makeText(TodaySleepActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                                } else {
                                    // 分享dial消失
                                    shareDialog.cancel();
                                    // The share text is built as in the direct-share listener,
                                    // this time with the returned link as the second argument to
                                    // shareResult.
                                    int lenth = sleepData.getTotalSleepLenth();
                                    String lineAStr = "";
                                    if (lenth >= 3600) {
                                        lineAStr = ((lenth / 60) / 60) + getString(R.string.wanka_38) + lenth / 60 % 60 + getString(R.string.wanka_39);
                                    } else {
                                        lineAStr = lenth / 60 + getString(R.string.wanka_39);
                                    }
                                    int sleepGoal = App.getInstance().getUserInfo().getSleep_goal();
                                    int gogal = lenth * 100 / sleepGoal;
                                    Log.i("liu", msg.toString());
                                    String textString = getString(R.string.wanka_272, lineAStr, gogal);
                                    shareDialog.shareResult(textString, msg.obj.toString(),
                                            sharePrctureString);
                                }
                            }
                        } else {
                            Toast.makeText(TodaySleepActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        };
    }

}
