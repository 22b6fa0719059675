/*
 * Runs the screen where the user types a numeric code on an on-screen keypad and sends it over BLE
 * to the scale device held by `BleManager.getInstance().Cheng_getDeviceProxy()`. `onClick` builds
 * `pwdString` and shows it with a decimal point before the last digit. `onRightBtnClick` sends the
 * code with the family id and shows a progress dialog. Broadcast results reach `handler` through
 * `MyBroadcastReceiver`. On success the handler stores the device address under slot 3 and
 * finishes with result 1002. After the third failure, or whenever the device disconnects, `stop()`
 * clears that slot, resets the proxy and closes the screen.
 */
package com.cymetro.wankasportwristlet.activity.bluetoothcheng;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Send_cheng_checkcode;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.view.MyProgressDialog;

import java.util.Random;
import java.util.Timer;

/**
 * 秤的验证码输入
 */
public class VerificationCodeChengActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Shows how many attempts remain; it is made visible only when a code is rejected.
     */
    TextView errnum_text;

    /**
     * Shows `pwdString` formatted as a number with one decimal place, for example "0.0", "0.5" or
     * "65.3".
     */
    TextView textView1;//密码文本

    ImageView imageView1;

    ImageView imageView2;

    ImageView imageView3;

    ImageView imageView4;

    ImageView imageView5;

    ImageView imageView6;

    ImageView imageView7;

    ImageView imageView8;

    ImageView imageView9;

    ImageView imageView0;
    ImageView imageViewc;//清除
    ImageView imageViewd;//删除

    Button btn;


    /**
     * Built around `handler`, which matches each incoming `msg.what` against the hash code of an
     * action name registered in `onCreate`.
     */
    MyBroadcastReceiver broadcastReceiver;//广播接收器
    MyProgressDialog myprogressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册广播接收器
        errnum = 3;
        // The handler recognises only these four actions, by comparing their `String.hashCode()`
        // values with `msg.what`.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INTENT_CHENG_BLUECONNFAILES");
        intentFilter.addAction("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS");
        intentFilter.addAction("ACTION_BOUND_CHENG_PWD_SEND_FAIL");
        intentFilter.addAction("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
        broadcastReceiver = new MyBroadcastReceiver(handler);
        registerReceiver(broadcastReceiver, intentFilter);

        setContentView(R.layout.verificationcode_layout_cheng);
        setTitle(getString(R.string.wanka_274));
        findViews();
        // Later lifecycle methods and `stop()` call methods on `deviceProxy` without a null check,
        // so they rely on it being set here.
        deviceProxy = BleManager.getInstance().Cheng_getDeviceProxy();
        myprogressdialog = new MyProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is removed only on back press, in `stop()` or in `onDestroy`; `onPause`
        // does nothing, so a disconnect while the screen is paused still triggers `stop()`.
        deviceProxy.registerDeviceListener(bleDeviceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back also runs `stop()`, which clears the saved address for slot 3 and resets
        // the proxy, so any binding in progress is dropped.
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
        stop();
    }

    @Override
    public void onDestroy() {
        // Nulls the handler before unregistering the receiver that was built with it.
        handler = null;
        unregisterReceiver(broadcastReceiver);
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
        if ((myprogressdialog != null) && myprogressdialog.isShowing()) {
            myprogressdialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    Timer timer;

    Random random = new Random();

    int showtime = 30;
    BleDeviceProxy deviceProxy = null;

    /**
     * 停止
     */
    private void stop() {
        // Stores an empty address for slot 3, the same slot that a successful verification writes
        // to in the handler.
        SharedPreferenceUtils.getInstance().setBlueToothAddress(3, "");
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
        deviceProxy.reset();
        Log.d("liu", "stop()");
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // An empty code only shows a hint. Otherwise the dialog stays up until the handler
        // receives the success or failure broadcast and dismisses it.
        if (pwdString.trim().equals("")) {
            Toast.makeText(this, R.string.please_code_cheng, Toast.LENGTH_SHORT).show();
        } else {
            myprogressdialog.show();
            BleManager.getInstance()
            .getSendHelper().send_Cheng_Code(new Send_cheng_checkcode(1, 0, "" + FamilyManager.getFamily().getFamilyId(), pwdString));
        }
    }

    /**
     * 设备断开时停止
     */
    private BleDeviceProxy.BleDeviceListener bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {

        @Override
        public void writeDataToDeviceTimeout(BleDeviceProxy proxy) {

        }

        @Override
        public void writeDataToDeviceFinish(BleDeviceProxy proxy, boolean isSuccess) {

        }

        @Override
        public void deviceDisconnected(BleDeviceProxy proxy) {
            // The only listener callback with behaviour: losing the device connection abandons
            // verification through `stop()`.
            stop();
        }

        @Override
        public void deviceConnecting(BleDeviceProxy proxy) {

        }

        @Override
        public void deviceConnectOk(BleDeviceProxy proxy) {

        }

        @Override
        public void didRecvDataFromDevice(BleDeviceProxy proxy, byte[] data) {

        }

        @Override
        public void bleDeviceFound(BleDeviceProxy proxy, BluetoothDevice device) {

        }
    };

    /**
     * Remaining attempts. With 3, the first failure shows 2 and the second shows 1. The third
     * failure finds `errnum` at 1, which fails `errnum > 1`, so `stop()` runs instead.
     */
    int errnum = 3;

    private void findViews() {
        setRigthBtnText(getResources().getString(R.string.wanka_75));

        errnum_text = (TextView) findViewById(R.id.errnum_text);
        textView1 = (TextView) findViewById(R.id.textView1);//密码文本
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        imageView5 = (ImageView) findViewById(R.id.imageView5);
        imageView6 = (ImageView) findViewById(R.id.imageView6);
        imageView7 = (ImageView) findViewById(R.id.imageView7);
        imageView8 = (ImageView) findViewById(R.id.imageView8);
        imageView9 = (ImageView) findViewById(R.id.imageView9);
        imageView0 = (ImageView) findViewById(R.id.imageView0);
        imageViewc = (ImageView) findViewById(R.id.imageViewc);//清除
        imageViewd = (ImageView) findViewById(R.id.imageViewd);//删除

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView8.setOnClickListener(this);
        imageView9.setOnClickListener(this);
        imageView0.setOnClickListener(this);
        imageViewc.setOnClickListener(this);
        imageViewd.setOnClickListener(this);
    }

    /**
     * Holds only the digits entered so far, never more than four, and never with a leading zero.
     */
    String pwdString = "";

    @Override
    public void onClick(View arg0) {

        // Clear and delete are handled before the length check, so they still work when four
        // digits are already entered.
        switch (arg0.getId()) {
            case R.id.imageViewc://清除
                pwdString = "";
                break;

            case R.id.imageViewd://删除
                // Delete removes the last character; with one character or none the code simply
                // becomes empty.
                if (pwdString.trim().length() <= 1) {
                    pwdString = "";
                } else {
                    pwdString = pwdString.substring(0, pwdString.trim().length() - 1);
                }
                break;

            default:
                break;
        }
        // A digit press on a four-character code shows a hint instead of appending, so "1234"
        // displays as "123.4" and cannot grow.
        if (pwdString.length() > 3) {
            Toast.makeText(this, R.string.zhen_que_tizhong, Toast.LENGTH_SHORT).show();
        } else {
            switch (arg0.getId()) {

                case R.id.imageView1:
                    pwdString = pwdString + "1";
                    break;
                case R.id.imageView2:
                    pwdString = pwdString + "2";
                    break;

                case R.id.imageView3:
                    pwdString = pwdString + "3";
                    break;

                case R.id.imageView4:
                    pwdString = pwdString + "4";
                    break;

                case R.id.imageView5:
                    pwdString = pwdString + "5";
                    break;

                case R.id.imageView6:
                    pwdString = pwdString + "6";
                    break;

                case R.id.imageView7:
                    pwdString = pwdString + "7";
                    break;
                case R.id.imageView8:
                    pwdString = pwdString + "8";
                    break;
                case R.id.imageView9:
                    pwdString = pwdString + "9";
                    break;
                case R.id.imageView0:
                    // A leading zero is ignored, and the method returns before the display is
                    // refreshed.
                    if (pwdString.trim().length() == 0) {
                        return;
                    }
                    pwdString = pwdString + "0";
                    break;
                default:
                    break;
            }

            // Puts the decimal point before the last digit: "" gives "0.0", "7" gives "0.7", and
            // "653" gives "65.3".
            if (pwdString.length() == 0) {
                textView1.setText("0.0");
            } else if (pwdString.length() == 1) {
                textView1.setText("0." + pwdString);
            } else {
                String textString = pwdString.substring(0, pwdString.length() - 1) + "." + pwdString.substring(pwdString.length() - 1, pwdString.length());
                textView1.setText(textString);
            }
        }


    }

    /**
     * 处理广播传递的消息
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // A connection failure closes the screen without `stop()`, so the stored address and
            // the proxy are left unchanged.
            if (msg.what == "ACTION_INTENT_CHENG_BLUECONNFAILES".hashCode()) {
                finish();

            } else if (msg.what == "ACTION_BOUND_CHENG_PWD_SEND_SUCCESS".hashCode()) {

                myprogressdialog.dismiss();

                Intent intent = new Intent(VerificationCodeChengActivity.this, BluetoothSearchChengActivity.class);
                // The caller receives result code 1002 when this activity finishes.
                setResult(1002, intent);

                // When there is no current member, or the member is a visitor, a second code
                // packet is sent with the fixed values shown.
                if (MemberManager.getCurMember() == null || MemberManager.getCurMember().isVisitor()) {
                    BleManager.getInstance().getSendHelper().send_Cheng_Code(new Send_cheng_checkcode(0, 1, "0", "0"));
                }

                SharedPreferenceUtils.getInstance().setHaveChengCode(false);
                // The address is copied only when proxy instance 3 still holds a device; otherwise
                // slot 3 keeps its previous value.
                BluetoothDevice device = BleDeviceProxy.getInstance(3).getDevice();
                if (device != null) {
                    SharedPreferenceUtils.getInstance().setBlueToothAddress(3, device.getAddress());
                }
                finish();

            } else if (msg.what == "ACTION_BOUND_CHENG_PWD_SEND_FAIL".hashCode()) {

                if ((myprogressdialog != null) && myprogressdialog.isShowing()) {
                    myprogressdialog.dismiss();
                }
                // Each failure until the last lowers the count and shows it between the two string
                // resources. The last failure abandons the binding through `stop()`.
                if (errnum > 1) {
                    errnum--;
                    errnum_text.setText(getResources().getString(R.string.check_err) + errnum + getResources().getString(R.string.ci_num));
                    errnum_text.setVisibility(View.VISIBLE);
                } else {
                    stop();
                }

            } else if (msg.what == "ACTION_CHENG_INTENT_BLUECONNSUCCESS".hashCode()) {

            } else {

            }
            switch (msg.what) {

                default:
                    break;
            }

        }

    };

}
