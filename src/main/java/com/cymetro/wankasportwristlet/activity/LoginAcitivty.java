/*
 * Login screen that checks the typed account format, asks the XMPP connection service to log in
 * and reacts to codes delivered to its Handler. onCreate reads login_flag; the value 3 selects a
 * translucent background, the scale screen as the destination after success and a finish broadcast
 * on Back. Receivers are registered in onResume and removed in onPause, so they exist only while
 * the screen is in front. The handler's codes 2 and 3 show and hide the progress dialog around
 * each attempt. On success it stores the credentials and chooses the next screen from the user's
 * saved weight.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.circle.CircleofFriendsActivity;
import com.cymetro.wankasportwristlet.activity.firstlogin.SetSexActivity;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.util.LogUtils;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.ToastUtils;
import com.cymetro.wankasportwristlet.util.Util;

import java.util.regex.Pattern;

public class LoginAcitivty extends RegisterXmppServiceActivity implements
        View.OnClickListener {
    LoadNetDataProgressDialog myProgressDialog;
    public static final int requestCode = 2000;
    public static final int GET_LOGINER = 111;

    private EditText user_name_edt, user_pass_word_edt;
    private LinearLayout user_forget_password_layout, user_login_layout;
    private TextView user_register_tv;
    String username, password;
    /**
     * Static and public, so it is shared across instances and overwritten from the intent on every
     * onCreate; it is 0 when the extra is missing.
     */
    public static int  login_flag = 0 ;
    private MyBroadcastReceiver loginMsgReceiver;
    private LogOutClearDataReceiver mLogOutClearDataReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login_flag = getIntent().getIntExtra("intent_send_data",0);
        int backgroundColorResId = login_flag==3?R.color.white_73p:R.color.white;
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(backgroundColorResId)));
        setContentView(R.layout.activity_login);
        init();
        myProgressDialog = new LoadNetDataProgressDialog(this);
        LogUtils.e("login_flag="+login_flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: each resume creates and registers fresh receivers, and the next
        // pause removes them.
        register();
    }

    @Override
    public void onBackPressed() {
        if(login_flag==3){
            // Result code 3 goes back to the caller, and the broadcast asks the electronic scale
            // screen to close as well.
            setResult(login_flag);
            sendBroadcast(new Intent(Constants.ACTION_FINISH_ELECTRONIC_SCALE_ACTIVITY));
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(loginMsgReceiver);
        unregisterReceiver(mLogOutClearDataReceiver);
    }

    private void init() {
        setTitle(getResources().getString(R.string.login));
        setTitleBg(R.drawable.top_bg);
        setLiftImageBtnBg(R.drawable.back);

        user_name_edt = (EditText) findViewById(R.id.user_name_edt);
        user_pass_word_edt = (EditText) findViewById(R.id.user_pass_word_edt);
        user_register_tv = (TextView) findViewById(R.id.user_register_tv);
        user_forget_password_layout = (LinearLayout) findViewById(R.id.user_forget_password_layout);
        user_login_layout = (LinearLayout) findViewById(R.id.user_login_layout);
        user_name_edt.setOnClickListener(this);
        user_pass_word_edt.setOnClickListener(this);
        user_login_layout.setOnClickListener(this);
        user_register_tv.setOnClickListener(this);
        user_forget_password_layout.setOnClickListener(this);

        user_name_edt.setHint(Util.setHintSize(getString(R.string.user_name_hint)));
        user_pass_word_edt.setHint(Util.setHintSize(getString(R.string.user_password_hint)));
        user_pass_word_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key submits exactly like tapping the login button. Returning
                // false leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(user_login_layout);
                }
                return false;
            }
        });
    }

    private void register() {
        // The receiver is built around this activity's handler, the same handler that processes
        // the login outcome codes.
        loginMsgReceiver = new MyBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_MESSAGE");
        registerReceiver(loginMsgReceiver, filter);

        mLogOutClearDataReceiver = new LogOutClearDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Priority 1000, combined with the app broadcast permission, places this receiver high in
        // the order for the ordered LOG_OUT_CLEAR_DATA broadcast.
        intentFilter.setPriority(1000);
        intentFilter.addAction("LOG_OUT_CLEAR_DATA");
        registerReceiver(mLogOutClearDataReceiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean checkUserName(String username) {
        if (App.isForeign()) {
            return Pattern
                    .matches(
                            "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}",
                            username);
        } else {
            boolean result = Pattern
                    .matches(
                            "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}",
                            username)
                    || Pattern.matches("^1\\d{10}$", username);
            return result;
        }
    }

    // 联网查询用户密码
    public void checkLogin(final String username, final String password) {
        // Empty fields are rejected before the format check, each case with its own toast. No
        // progress dialog is shown for either rejection.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.toast(this,
                    R.string.SportWristletLoginActivity_enterUsername,
                    Toast.LENGTH_SHORT);
            return;
        }
        if (!checkUserName(username)) {
            ToastUtils.toast(this, R.string.input_err, Toast.LENGTH_SHORT);
            return;
        }
        Log.d("liu", "username=" + username);
        // The progress dialog goes up before the service call, and each outcome code later posts 3
        // to take it down. The credentials are kept in fields so that the success branch can save
        // them.
        handler.sendEmptyMessage(2);// 进度Dialog
        this.username = username;
        this.password = password;
        mXmppConnectionService.login(username, password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_login_layout:
                // Only the user name is lower-cased, so an e-mail typed with capitals still
                // matches and is sent in lower case. The password is sent exactly as typed.
                String username = user_name_edt.getText().toString()
                        .toLowerCase();
                String password = user_pass_word_edt.getText().toString();
                checkLogin(username, password);
                break;
            case R.id.user_register_tv:
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2);
                break;
            case R.id.user_forget_password_layout:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    class LogOutClearDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("rd65", "logout2");
            // abortBroadcast works only on an ordered broadcast. Here it stops the clear-data
            // broadcast from reaching lower-priority receivers while this screen is resumed.
            abortBroadcast();// 拦截广播
        }
    }

    /**
     * Codes 401, -47, 409 (also 502401) and 502 each show their own failure toast and then hide
     * the progress dialog. 0 is success. 2 and 3 show and hide the progress dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            Log.d("liu", "msg.what=" + msg.what);
            switch (msg.what) {
                case 401:
                    ToastUtils.toast(LoginAcitivty.this, R.string.SportWristletLoginActivity_authenticationFailed,
                            Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);// 销毁Dialog
                    break;
                case -47:
                    ToastUtils.toast(LoginAcitivty.this, R.string.SportWristletLoginActivity_loginFail,
                            Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);// 销毁Dialog
                    break;
                case 409:
                case 502401:// the service's code for "still logged in"
                    ToastUtils.toast(LoginAcitivty.this, R.string.SportWristletLoginActivity_repeatLogin, Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);// 销毁Dialog
                    break;
                case 502:
                    ToastUtils.toast(LoginAcitivty.this, R.string.SportWristletLoginActivity_networkError, Toast.LENGTH_SHORT);
                    handler.sendEmptyMessage(3);// 销毁Dialog
                    break;

                // On success, the credentials saved in checkLogin are stored, and the cached user
                // info is cleared before it is read again.
                case 0:
                    handler.sendEmptyMessage(3);// 销毁Dialog
                    intent = new Intent();
                    ToastUtils.toast(LoginAcitivty.this, getString(R.string.wanka_333), Toast.LENGTH_SHORT);
                    SharedPreferenceUtils.getInstance().setUsernamePassword(username, password);
                    App.getInstance().clearUserInfo();
                    // A weight of exactly 0.0 counts as an unfinished profile and sends the user
                    // to SetSexActivity.
                    if (App.getInstance().getUserInfo().getWeight() == 0.0) {
                        intent.setClass(LoginAcitivty.this, SetSexActivity.class);
                    } else {
                        Log.d("liu", "userId=" + App.getUserId_2());
                        // In the scale flow, this branch starts the scale screen with CLEAR_TOP,
                        // finishes and breaks early, so the Bluetooth step below is skipped on
                        // this path.
                        if (login_flag == 3) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(LoginAcitivty.this, ElectronicScaleActivity.class);
                            startActivityForResult(intent, login_flag);
                            finish();
                            break;
                        } else {
                            intent.setClass(LoginAcitivty.this, CircleofFriendsActivity.class);
                        }
                    }
                    startActivity(intent);
                    finish();
                    // After leaving for the next screen, data transfer is turned on only if
                    // getInstance(1) returns a proxy that reports a working connection.
                    if (BleDeviceProxy.getInstance(1) != null && BleDeviceProxy.getInstance(1).isConnectOk()) {
                        BleManager.getInstance().getSendHelper().setEnableGsDataTrans(true);
                    }
                    break;
                case 2:
                    // The dialog is shown with setLimitBack(true), and case 3 resets it to false
                    // when it dismisses the dialog.
                    myProgressDialog.setLimitBack(true);
                    myProgressDialog.show();// 等待Dialog
                    break;
                case 3:
                    // The isShowing guard makes an extra 3 message harmless, e.g. one arriving
                    // after the dialog is already gone.
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.setLimitBack(false);
                        myProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };
}
