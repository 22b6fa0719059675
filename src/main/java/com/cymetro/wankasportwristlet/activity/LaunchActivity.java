/*
 * Splash screen that decides where the app starts. It finishes when opened from the launcher on
 * top of an existing task; otherwise it shows the version and opens the guide page when the guide
 * is due, or the main screen. The static sIsHotLaunch flag makes only the first launch in a
 * process wait 1000 ms. A launch whose "from" extra is "qqhealth" goes straight to main with its
 * extras when the guide is not due.
 */
package com.cymetro.wankasportwristlet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.VersionUtils;

public class LaunchActivity extends Activity {
    TextView tv_version;
    private Handler mHandler;
    private VersionUtils versionUtils = new VersionUtils();

    /**
     * Static, so it lasts as long as the process. The first onCreate sets it to true, and later
     * launches in the same process then skip the delay.
     */
    private static boolean sIsHotLaunch = false;


    @Override
    protected void onNewIntent(Intent intent) {
        L.life();
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.life();
        super.onCreate(savedInstanceState);

        boolean fromQQHealth = "qqhealth".equals(getIntent().getStringExtra("from"));
        // When this preference is true, the delayed step opens GuidePageActivity instead of the
        // main screen.
        final boolean isFirst = SharedPreferenceUtils.getInstance().getLauchShow();

        L.printIntent(getIntent());

        // 当前的 Activity 不为栈底 Activity，则结束，即当用户点击图标，再点击 Back 键，应用自动退出
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // Only launcher MAIN intents are dropped here. Other entries, including the qqhealth
            // one, continue even when this activity is not the task root.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction()) && !fromQQHealth) {
                Log.w("rd72",
                        "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        int delayMs;
        // 同一进程内再次启动时不再延迟显示欢迎界面
        if (sIsHotLaunch) {
            delayMs = 0;
        } else {
            delayMs = 1000;
            sIsHotLaunch = true;
        }

        mHandler = new Handler();
        setContentView(R.layout.activity_launch);


        this.setTitle(this.getString(R.string.wanka_137));

        tv_version = (TextView) findViewById(R.id.tv_version);
        try {
            tv_version.setText("v" + versionUtils.getVersionName(LaunchActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A qqhealth launch with the guide not due opens main at once, with no delay and without
        // posting the runnable.
        if (fromQQHealth && !isFirst) {
            gotoMain(fromQQHealth);
            finish();
        } else {
            Runnable skipToNextActivity = new Runnable() {
                @Override
                public void run() {
                    if (isFirst) {
                        Intent intent = new Intent(LaunchActivity.this, GuidePageActivity.class);
                        startActivity(intent);
                    } else {
                        gotoMain(fromQQHealth);
                    }
                    finish();
                }
            };

            // With a zero delay the runnable runs synchronously inside onCreate instead of being
            // posted.
            if (delayMs == 0) skipToNextActivity.run();
            else mHandler.postDelayed(skipToNextActivity, delayMs);
        }
    }

    private void gotoMain(boolean fromQQHealth) {
        Intent intent = new Intent(this, MainActivity.class);
        if (fromQQHealth) {
            // Only on the qqhealth path. Its intent carries the "from" extra, so getExtras() has
            // content to copy.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        L.life();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        L.life();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        L.life();
        super.onResume();
    }

    @Override
    protected void onPause() {
        L.life();
        super.onPause();
    }

    @Override
    protected void onStop() {
        L.life();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        L.life();
        // Removes the pending delayed runnable, so closing the splash before the second passes
        // does not still open the next screen.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        L.life();
        super.finish();
    }

}
