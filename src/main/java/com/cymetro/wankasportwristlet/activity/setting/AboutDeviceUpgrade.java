/*
 * Downloads two firmware images over HTTP and then pushes them to the connected device over
 * Bluetooth, reporting progress and the outcome to the user. onCreate checks the intent extras and
 * picks the device kind, then calls readyToStart. readyToStart needs a live BLE link and a network
 * before download starts a worker thread. getFileFromServer fetches the code image, calls itself
 * for the picture image, and finally routes message 3 through the handler, whose update hands both
 * byte arrays to BlueTeethChatUtils.updateOTA. Transfer progress, completion and link-loss
 * messages then reach the same handler, and upDataingType, cur_upgrade_statu, isBLEConclose and
 * isActivityBack decide which steps still run.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.ota.BleEntity;
import com.cymetro.wankasportwristlet.bluetooth.ota.BlueTeethChatUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.entity.UpDateEntity;
import com.cymetro.wankasportwristlet.util.ResUtils;
import com.cymetro.wankasportwristlet.util.ToastUtils;
import com.cymetro.wankasportwristlet.view.MyProgressDialog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.IllegalFormatConversionException;

public class AboutDeviceUpgrade extends BaseTitleActivity {
    public static final int DEVICEINSTALL = 3;
    public static final int DEVICEUPGRADE = 2;

    /**
     * Shared by the download setup, the download loop (as pd) and the OTA phase; update() replaces
     * it with a new instance before the device transfer starts.
     */
    ProgressDialog progressDialog;
    /**
     * Wait dialog shown and hidden through DOWNLOAD_FILE_START and DOWNLOAD_FILE_END while the two
     * files download.
     */
    MyProgressDialog dialog;
    /**
     * Downloaded images; update() proceeds only when both are non-empty.
     */
    byte[] codeData;
    byte[] picData;
    /**
     * Download descriptors taken from the code.bin and pic.bin extras; both are required, or the
     * screen closes at once.
     */
    UpDateEntity codeEntity;
    UpDateEntity picEntity;
    Dev_Info_Struct dev;
    /**
     * Target version text, shown in the header and, after success, turned into the device's high
     * and low version bytes.
     */
    String shebeiString;
    String shebei_updateinfo_forWeb;


    /**
     * 下载中
     */
    protected static final int DOWNLOAD_FILE_START = 0x1002;
    /**
     * 下载完成
     */
    protected static final int DOWNLOAD_FILE_END = 0x1003;
    // 程序终止
    protected static final int STOP = 0x00;
    // 程序继续
    protected static final int NEXT = 0x01;

    private boolean isActivityBack = false;// 是否是退出页面

    private boolean isBLEConclose = false;
    /**
     * Starts at 2 and drops by one for each finished transfer part in message 2; only reaching 0
     * schedules the success path, and link loss before then is reported as failure.
     */
    private int cur_upgrade_statu = 2;// 0为升级成功，其他为错误代码
    private MyBroadcastReceiver myBroadcastReceiver;

    MyBroadcastReceiver broadcastReceiver;
    /**
     * Ensures the failure toast and finish happen once, even if both failure broadcasts arrive.
     */
    private boolean isFristFailueToast = true;
    /**
     * Frame position at which the previous part finished; it is added to the current position so
     * the bar keeps rising across both parts.
     */
    int oldFrameP;
    int progress;
    /**
     * Selects the BleDeviceProxy instance; stays 1 unless the model is SCALE.
     */
    int devKind = 1;

    /**
     * Queued messages run on the main looper, but getFileFromServer also calls handleMessage
     * directly from the download thread for message 3. Broadcast actions are matched by the
     * hashCode of the action string, and all other what values go to the switch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
                isBLEConclose = false;

            } else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()
                    || msg.what == "ACTION_INTENT_CHENG_BLUECONNFAILES"
                    .hashCode()) {

                Log.d("rd71", "cur_upgrade_statu=" + cur_upgrade_statu);
                isBLEConclose = true;
                // Dismiss errors are swallowed so that the failure handling below still runs.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }

                // Marking the run failed stops message 3 from starting the OTA step if the
                // downloads finish after the link dropped.
                upDataingType = 3;

                // A disconnect after both parts have finished (cur_upgrade_statu 0) is not treated
                // as failure; otherwise the toast and finish happen only for the first such
                // broadcast.
                if (cur_upgrade_statu != 0 && isFristFailueToast) {
                    Toast.makeText(AboutDeviceUpgrade.this,
                            R.string.AboutDeviceUpgrade_shebei_updata_failue,
                            Toast.LENGTH_SHORT).show();
                    isFristFailueToast = false;
                    finish();
                }

            } else {
                switch (msg.what) {


                    case NEXT:
                        // msg.obj carries the progress value as text; parseInt throws on anything
                        // else.
                        int count = Integer.parseInt(msg.obj.toString());
                        progressDialog.setProgress(count);
                        break;

                    // msg.obj is the text "FrameCnt-FrameP-total". While FrameP < FrameCnt, the
                    // bar shows (oldFrameP + FrameP) / total of its max; for example, oldFrameP
                    // 80, FrameP 20, total 120 and max 100 give 83.
                    case 2:
                        String reuslt  = (String)msg.obj;
                        int FrameCnt = Integer.parseInt(reuslt.split("-")[0]);
                        int FrameP = Integer.parseInt(reuslt.split("-")[1]);
                        int ataAllSize = Integer.parseInt(reuslt.split("-")[2]);
                        Log.d("rd65", "rd65 = count ="+ reuslt +
                                " oldframep=" +
                                oldFrameP);

                        if(FrameP < FrameCnt){
                            double p = (double)(oldFrameP+FrameP) /
                                    (double)ataAllSize;

                            progressDialog.setProgress((int)(progressDialog.getMax()*
                                            p));
                        }
                        else{
                            // A part has finished, so its final frame position becomes the offset
                            // for the next part.
                            if(oldFrameP!=FrameP) {
                                oldFrameP = FrameP;
                            }

                            // Starting from 2, the first finished part leaves 1 and the second
                            // reaches 0.
                            cur_upgrade_statu--;
                            if (cur_upgrade_statu == 0) {
                                // STOP and a closed-link flag keep message 3 from starting another
                                // OTA run; the 2000 ms delay leaves the final progress visible
                                // before the STOP case reports success.
                                upDataingType = STOP;

                                isBLEConclose = true;
                                retuerDailogIsShow = true;
                                handler.sendEmptyMessageDelayed(STOP, 2000);
                            }

                        }

                        break;
                    case 3:
                        // Starts the OTA step only when the link is up and the run has neither
                        // failed (3) nor finished (STOP). The type becomes 2 so the back dialog
                        // knows the device transfer is running.
                        if (!isBLEConclose && upDataingType != 3 && upDataingType != STOP) {
                            Log.d("rd71", "upDataingType=" + upDataingType
                                    + "update();");
                            upDataingType = 2;
                            update();
                        }
                        break;
                    case STOP:
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }

                        ToastUtils.toast(
                                AboutDeviceUpgrade.this,
                                ResUtils.getString(AboutDeviceUpgrade.this,
                                        R.string.AboutDeviceUpgrade_shengjiChengGong), 0);
                        // For a three-byte version string such as "1.5", the byte values of its
                        // first and third characters become the stored high and low versions;
                        // other lengths leave the versions unchanged.
                        byte[] b = shebeiString.getBytes();
                        if (b.length == 3) {
                            dev.setDevSWHighVer(b[0]);
                            dev.setDevSWLowVer(b[2]);
                        }
                        // Result code 4097 is set only on this path; every other exit finishes
                        // without setting a result.
                        setResult(4097);
                        finish();
                        break;
                    case DOWNLOAD_FILE_START:
                        dialog.show();
                        break;

                    case DOWNLOAD_FILE_END:
                        dialog.dismiss();
                        break;

                    // Sent by the download thread when any download step throws; it resets the
                    // bar, reports the network error and closes.
                    case 10000:
                        try {
                            progressDialog.setProgress(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(AboutDeviceUpgrade.this,
                                R.string.AboutDeviceUpgrade_netbreak,
                                Toast.LENGTH_SHORT).show();
                        upDataingType = 3;
                        finish();
                        break;
                }
            }

        }

        ;
    };

    /**
     * 更新类型0 未开始 1 下载 2更新 3 更新失败
     */
    private int upDataingType = STOP;
    /**
     * Set once the back-confirmation dialog has been shown, and by the success path; while true,
     * update() does not show its progress dialog.
     */
    private boolean retuerDailogIsShow = false;

    /**
     * Screen-bright wake lock held from onResume to onPause, so the screen stays on during a
     * download or transfer; each resume creates and acquires a new lock that the next pause
     * releases.
     */
    PowerManager.WakeLock wl;
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyTag");
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_device_promotion);
        // Created before the extras check because onDestroy calls isShowing on it even after the
        // early finish.
        progressDialog = new ProgressDialog(this);

        codeEntity = (UpDateEntity) getIntent().getSerializableExtra("code.bin");
        picEntity = (UpDateEntity) getIntent().getSerializableExtra("pic.bin");

        // Without both images, the device's forced-upgrade flag is cleared and the screen closes
        // with no result set.
        if (codeEntity == null || picEntity == null) {
            Toast.makeText(this,getString(R.string.wanka_292),Toast.LENGTH_SHORT).show();
            dev = (Dev_Info_Struct) getIntent().getSerializableExtra("devinfo");
            if (dev != null) {
                dev.setNeedForceUpgrade(false);
            }
            finish();
            return;
        }

        // From here devinfo must be present, because getShebeiString is called on it without a
        // null check.
        dev = (Dev_Info_Struct) getIntent().getSerializableExtra("devinfo");
        shebeiString = dev.getShebeiString();

        shebei_updateinfo_forWeb = dev.getShebei_updateinfo_forWeb();

        dialog = new MyProgressDialog(this);

        init();

        register();

        // Tells the Bluetooth layer that an OTA screen is active; onDestroy, and confirming back
        // during the transfer, clear it again.
        BlueTeethChatUtils.getInstance().setIsCurrentInterfaceIsOTAUpgrade(true);

        // K1 and K1MINI select kind 1 and SCALE selects kind 3; any other model keeps the default
        // 1 without calling setDevKind.
        if("K1".equals(dev.getDevModel()) || "K1MINI".equals(dev.getDevModel()))
        {
            devKind = 1;
            BlueTeethChatUtils.getInstance().setDevKind(devKind);
        }
        else if("SCALE".equals(dev.getDevModel()))
        {
            devKind = 3;
            BlueTeethChatUtils.getInstance().setDevKind(devKind);
        }

        readyToStart();
    }

    /**
     * Routes link success and failure broadcasts to the handler; onDestroy unregisters the
     * receiver.
     */
    private void register() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter(
                "ACTION_INTENT_UPDATE_APP");
        intentFilter.addAction("ACTION_INTENT_BLUECONNFAILES");
        intentFilter
                .addAction("ACTION_INTENT_BLUECONNSUCCESS");
        intentFilter
                .addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
        myBroadcastReceiver = new MyBroadcastReceiver(handler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Appends the new version to the label's existing text, then shows the release notes and the
     * code image's publish date.
     */
    private void init() {
        setTitle(getResources().getString(R.string.shebeishengji));

        TextView tv_device_new_version = ((TextView) findViewById(R.id.tv_device_new_version));

        String Version = tv_device_new_version.getText().toString().trim()
                + shebeiString;
        tv_device_new_version.setText(Version);

        TextView about_device_updata_info = ((TextView) findViewById(R.id.about_device_updata_info));
        about_device_updata_info.setText(shebei_updateinfo_forWeb);


        TextView publishDate = ((TextView) findViewById(R.id.tv_device_publish_time));
        publishDate.setText(getResources().getString(R.string.fabushijiandevice)
                + codeEntity.getPublishDate());

    }

    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * With a BLE link, the per-run state is reset before the network check, so a retry starts the
     * part countdown and failure toast afresh; without a link or network, it toasts and closes.
     */
    private void readyToStart() {
        if (BleDeviceProxy.getInstance(devKind)
                .isConnectOk()) {
            cur_upgrade_statu = 2;
            isFristFailueToast = true;
            isBLEConclose = false;
            isActivityBack = false;

            if (isConnect(this)) {
                download();
            } else {
                Toast.makeText(
                        this,
                        R.string.AboutDeviceUpgrade_netbreak,
                        Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {
            Toast.makeText(
                    this,
                    ResUtils.getString(this,
                            R.string.AboutDeviceUpgrade_lanyaweilianjie),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    int times = 1;

    /**
     * The download button reruns the checks; download() starts nothing while a run is active and
     * only reshows its progress.
     */
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.btn_download_new_device: {
                readyToStart();
            }
            break;
        }
    }


    private void download() {


        try {
            // A new download starts only from STOP (not started) or 3 (failed); type 1, set here,
            // is what the handler and back dialog read as downloading.
            if (upDataingType == STOP || upDataingType == 3) {
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(ResUtils.getString(this,
                        R.string.AboutAppUpgrade_zhengZaiXiaZai));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgress(0);
                upDataingType = 1;

                /*
                 * 下载固件
                 */
                new Thread() {
                    // Network I/O runs off the main thread; this one thread fetches both images
                    // because getFileFromServer chains the second call itself.
                    public void run() {
                        super.run();
                        try {

                            // 开始下载，显示等待框
                            handler.sendEmptyMessage(DOWNLOAD_FILE_START);
                            getFileFromServer(codeEntity.getUrl(),
                                    progressDialog, times);
                            // 下载完毕，关闭等待框
                            handler.sendEmptyMessage(DOWNLOAD_FILE_END);

                        } catch (Exception e) {
                            // Any download failure marks the run failed, posts message 10000 for
                            // the user-visible error, and resets the BLE proxy.
                            upDataingType = 3;
                            e.printStackTrace();
                            try {
                                progressDialog.dismiss();

                            } catch (Exception e1) {

                            }
                            handler.sendEmptyMessage(10000);
                            if(BleDeviceProxy.getInstance(devKind) != null) {
                                BleDeviceProxy.getInstance(devKind).reset();
                            }
                            finish();
                        }

                    }
                }.start();
            } else if (upDataingType == NEXT) {
                // 网络准备启动
                if (!progressDialog.isShowing()) {
                    // A download is already running, so its progress is reshown instead of
                    // starting another.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                Toast.makeText(this,
                        R.string.AboutDeviceUpgrade_shebei_xiazaiing,
                        Toast.LENGTH_SHORT).show();

            } else if (upDataingType == 2) {
                // 网络准备结束
                if (!progressDialog.isShowing()) {
                    // The device transfer is running, so the button only reshows its progress.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
                Toast.makeText(this,
                        R.string.AboutDeviceUpgrade_shebei_updataing,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if(BleDeviceProxy.getInstance(devKind) != null) {
                BleDeviceProxy.getInstance(devKind).reset();
            }
            finish();
            e.printStackTrace();
        }

    }

    /**
     * Can be reached from the download thread through the direct handleMessage call, so all dialog
     * work is posted to the UI thread.
     */
    private void update() {

        runOnUiThread(new Runnable() {


            @Override
            public void run() {
                Log.d("rd71", "开始ota升级");
                // A fresh dialog replaces the download one, running from 0 to 100 for the
                // frame-based progress of message 2.
                progressDialog = new ProgressDialog(AboutDeviceUpgrade.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgress(0);
                progressDialog.setMessage(ResUtils.getString(AboutDeviceUpgrade.this,
                        R.string.AboutAppUpgrade_shebeishengjizhong));

                // Not shown once the back dialog has appeared, because retuerDailogIsShow is never
                // reset.
                if (!retuerDailogIsShow) {
                    progressDialog.show();
                }

                // Both images must hold at least one byte; otherwise the upgrade is reported
                // failed, the BLE proxy reset and the screen closed.
                if (codeData != null && codeData.length > 0 && picData != null && picData.length > 0) {

                    BlueTeethChatUtils.getInstance().updateOTA(new BleEntity(null, codeData, picData));

                } else {
                    Toast.makeText(AboutDeviceUpgrade.this, R.string.AboutDeviceUpgrade_shebei_updata_failue, Toast.LENGTH_SHORT).show();

                    if(BleDeviceProxy.getInstance(devKind) != null) {
                        BleDeviceProxy.getInstance(devKind).reset();
                    }
                    AboutDeviceUpgrade.this.finish();

                }


            }
        });
    }


    /**
     * 下载文件
     *
     * @param path
     *            网络地址
     * @throws Exception
     *             异常
     */
    public void getFileFromServer(String path, ProgressDialog pd, int times)
            throws Exception {

        Log.d("rd62", path);
        // Reads the whole body into memory. Call 1 handles the code image and chains a call with
        // times 2 for the picture image, which then triggers the OTA step.
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        InputStream is = null;
        BufferedInputStream bis = null;
        byte[] myByte;
        try {
            conn.setConnectTimeout(5000);

            // 获取到文件的大小
            int ifileLength = conn.getContentLength();
            // A content length of -1 (unknown) starts from an empty buffer that grows in the loop.
            myByte = new byte[Math.max(ifileLength, 0)];
            pd.setMax(ifileLength); // 设置进度条的最大刻度为文件的长度
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);

            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {

                // A link loss or a confirmed back press stops reading early and falls through to
                // the storing steps below.
                if (isBLEConclose || isActivityBack) {

                    break;
                }

                // Grows to double the size or to exactly what is needed, whichever is larger; with
                // an unknown length, reads of 1024, 1024 and 500 bytes grow it 0, 1024, 2048,
                // 4096.
                if (total + len > myByte.length) {
                    myByte = Arrays.copyOf(myByte, Math.max(myByte.length * 2, total + len));
                }
                System.arraycopy(buffer, 0, myByte, total, len);

                total += len;
                // 获取当前下载量
                pd.setProgress(total);

                // Sizes in MiB for the label; for example, 524288 of 2097152 bytes gives
                // "0.50M/2.00M".
                float all = ifileLength * 1.0f / 1024.0f / 1024.0f;
                float percent = total * 1.0f / 1024.0f / 1024.0f;
                try {
                    pd.setProgressNumberFormat(String.format("%.2fM/%.2fM", percent, all));
                } catch (IllegalFormatConversionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Trims spare capacity when more bytes arrived than announced; the 4096-byte buffer
            // above becomes 2548 bytes.
            if (total > ifileLength) {
                myByte = Arrays.copyOf(myByte, total);
            }
        } finally {
            // Streams are closed and the connection dropped even if reading throws, before the
            // exception reaches the thread's catch.
            try {
                if (bis != null) bis.close();
                if (is != null) is.close();
            } finally {
                conn.disconnect();
            }
        }

        // times 2 marks the second file; message 3 is dispatched by calling handleMessage
        // directly, so it runs on this download thread rather than through the queue.
        if (times == 2) {
            try {
                progressDialog.dismiss();

            } catch (Exception e) {

            }
            picData = myByte;
            Message msg = new Message();
            msg.what = 3;
            Log.d("rd71", "开始发送升级信息");
            handler.handleMessage(msg);
        } else {
            // First file done: reset the bar and fetch the picture image recursively on the same
            // thread.
            codeData = myByte;
            progressDialog.setProgress(0);
            getFileFromServer(picEntity.getUrl(), progressDialog, 2);
            Log.d("liu", "picEntity.getUrl()=" + picEntity.getUrl());
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no link broadcast reaches the handler after the dialogs are
        // nulled below.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

        }

        progressDialog = null;
        dialog = null;



        // Clears the OTA flag set in onCreate whenever the activity is destroyed.
        BlueTeethChatUtils.getInstance().setIsCurrentInterfaceIsOTAUpgrade(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens a confirmation dialog instead of leaving; held-key repeats go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            reteurDailog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void reteurDailog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(ResUtils.getString(this,
                R.string.MainActivity_tishi));
        dialog.setMessage(ResUtils.getString(
                this,
                R.string.AboutDeviceUpgrade_shebei_shiFouTuiChuChengXu));
        dialog.setPositiveButton(ResUtils.getString(
                this,
                R.string.MainActivity_queDing),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Leaving during a download marks the run failed, and leaving during the
                        // device transfer clears the OTA flag early; isActivityBack then stops any
                        // read loop still running.
                        if (upDataingType == NEXT) {
                            upDataingType = 3;

                        } else if (upDataingType == 2) {

                            BlueTeethChatUtils.getInstance().setIsCurrentInterfaceIsOTAUpgrade(false);
                            Log.d("rd71", "掉用了BlueToothSendQueue.getInstance().clearQueue();");

                        }
                        Log.d("rd71", "upDataingType11=" + upDataingType);
                        if (upDataingType != STOP) {
                            Log.d("rd71", "upDataingType22=" + upDataingType);
                        }
                        isActivityBack = true;
                        finish();
                    }
                });
        dialog.setNegativeButton(
                ResUtils.getString(this, R.string.MainActivity_quXiao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Cancel reshows the progress dialog while a download or transfer is
                        // active.
                        if (upDataingType == NEXT || upDataingType == 2) {
                            progressDialog.show();

                        }
                        retuerDailogIsShow = true;
                    }
                });

        dialog.show();
        retuerDailogIsShow = true;

    }

    /**
     * 判断是否有网络
     */
    public static boolean isConnect(Context context) {
        // True only when an active network reports both isConnected and state CONNECTED; a missing
        // service, no active network or any exception gives false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

}
