/*
 * Lets a user set a new password with an SMS code for the phone number passed in the launching
 * intent. A Timer posts a message every second from the moment the page opens. The handler from
 * createHandler turns each message into a disabled button showing the remaining seconds, and
 * re-enables the button once the count falls below zero. The two server calls go through
 * HttpRequestAsyncTask with a tag string, and the handler picks the reply branch by comparing
 * msg.what with that tag's hash code. A reset that ends in the final branch returns result 256 and
 * closes the page.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.ToastUtils;
import com.cymetro.wankasportwristlet.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 短信修改密码页面
 */
public class ResetPwdBySmsCodeActivity extends BaseTitleFragmentActivity implements
        View.OnClickListener {

    private EditText smsCode_edt, pwd_edt, second_pwd_edt;
    private Button get_smsCode_btn;
    private LinearLayout finish_layout;
    /**
     * Stays empty when the intent has no "phone" extra, and then both requests send an empty phone
     * value.
     */
    private String phoneNumb = "";

    /**
     * Message codes for the countdown; they share the handler with the two request tags, so they
     * must not equal those tags' hash codes.
     */
    private final int UPDATE_COYNTDOWN_TIME = 0x100;
    private final int UPDATE_BUTTON_STATUS = 0x101;
    private final int COUNTDOWN_CYCLE_TIME = 1000;
    /**
     * 600 ticks of COUNTDOWN_CYCLE_TIME milliseconds, so a full countdown lasts about ten minutes.
     */
    private final int COUNTDOWN_MAX = 10 * 60;
    /**
     * Read on the timer thread and decremented on the handler's thread; set back to COUNTDOWN_MAX
     * when an SMS request gets reply "1".
     */
    private int iTime = COUNTDOWN_MAX;
    Timer countDownTimer = new Timer();

    TimerTask countDownTask = new TimerTask() {

        @Override
        public void run() {
            try {
                // While the count is zero or more, each tick asks for a countdown update. Once it
                // is negative, every later tick asks to re-enable the button, so that message
                // repeats each second until the count is reset.
                if (iTime >= 0) {
                    mHandler.sendEmptyMessage(UPDATE_COYNTDOWN_TIME);
                } else {
                    mHandler.sendEmptyMessage(UPDATE_BUTTON_STATUS);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_by_sms);
        init();
    }

    private void init() {
        setTitle(getResources().getString(R.string.resetPwd_title));
        setTitleBg(R.drawable.top_bg);
        setLiftImageBtnBg(R.drawable.back);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle.containsKey("phone")) {
            phoneNumb = bundle.getString("phone");
        }
        smsCode_edt = (EditText) findViewById(R.id.sms_code_resetPwdBySms);
        pwd_edt = (EditText) findViewById(R.id.pwd_resetPwdBySms);
        second_pwd_edt = (EditText) findViewById(R.id.second_pwd_resetPwdBySms);
        get_smsCode_btn = (Button) findViewById(R.id.get_smsCode_resetPwdBySms);
        finish_layout = (LinearLayout) findViewById(R.id.finish_resetPwdBySms);
        get_smsCode_btn.setOnClickListener(this);
        finish_layout.setOnClickListener(this);
        // Starts at once with no delay and runs for the life of the page, so the button is locked
        // through a first countdown even before any code is sent; onDestroy cancels it.
        countDownTimer.schedule(countDownTask, 0, COUNTDOWN_CYCLE_TIME);


        pwd_edt.setHint(Util.setHintSize(getString(R.string.resetPwd_input_pwd_hint)));
        second_pwd_edt.setHint(Util.setHintSize(getString(R.string.resetPwd_input_pwdAgain_hint)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_smsCode_resetPwdBySms:// 发送验证码

                sendSms(phoneNumb);

                break;
            case R.id.finish_resetPwdBySms:

                // Sends only when every field passes; otherwise CheckInput has already shown the
                // reason.
                if (CheckInput()) {
                    // The trimmed password is what the server receives, the same value that passed
                    // the length check.
                    String pwd = pwd_edt.getText().toString().trim();

                    String smsCode = smsCode_edt.getText().toString().trim();

                    findPswBySms(phoneNumb, pwd, smsCode);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {

                // The request task is started with this same tag string, and the branch matches on
                // that tag's hash code in msg.what, with the reply text read from msg.obj.
                if (msg.what == ("sendSms").hashCode()) {
                    if ("1".equals(msg.obj.toString())) {
                        ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_134), 0);
                        // Restarting the count makes the next tick disable the button again for
                        // another ten minutes.
                        iTime = COUNTDOWN_MAX;
                    } else if ("2".equals(msg.obj.toString())) {
                        ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_135), 0);
                    }
                } else if (msg.what == ("findpswBySms").hashCode()) {
                    if ("1".equals(msg.obj.toString())) {
                        ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_149), 0);
                    } else if ("2".equals(msg.obj.toString())) {
                        ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_150), 0);
                    } else if (!LOADING_TIME_OUT.equals(msg.obj.toString())) {
                        // Any other server reply is success (a time-out already showed its toast).
                        // The page returns result code 256 and closes.
                        ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_151), 0);
                        setResult(256);
                        finish();
                    }

                } else if (msg.what == UPDATE_COYNTDOWN_TIME) {
                    get_smsCode_btn.setEnabled(false);
                    // The post-decrement shows the current value before lowering it. The first
                    // tick shows 600, and the tick showing 0 leaves iTime at -1, so the following
                    // tick restores the button.
                    get_smsCode_btn.setText(String.format("%d" + getString(R.string.wanka_152), iTime--));
                } else if (msg.what == UPDATE_BUTTON_STATUS) {
                    get_smsCode_btn.setEnabled(true);
                    get_smsCode_btn.setText(getResources().getString(R.string.resetPwd_get_smsCode));
                }
            }
        };
    }

    private void sendSms(String phone) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tagged "sendSms" so the handler can route the reply to the SMS branch.
        new HttpRequestAsyncTask().execute(obj.toString(), "sendSms");
    }

    private void findPswBySms(String phone, String newPassword, String code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", phone);
            obj.put("newPassword", newPassword);
            obj.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tagged "findpswBySms"; the handler's branch for this tag decides whether the page
        // closes.
        new HttpRequestAsyncTask().execute(obj.toString(), "findpswBySms");
    }

    /**
     * 检查验证码、两次输入密码不为空，密码必须为6-18位
     */
    private boolean CheckInput() {
        // Checks run in order (code, password, length, repeat, match) and stop at the first
        // failure with one toast. Inputs are trimmed first, so " 12345 " counts as 5 characters
        // and fails the 6 to 18 rule.
        boolean bReturn = false;
        String smsCode = smsCode_edt.getText().toString().trim();
        if (("").equals(smsCode)) {
            ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getResources().getString(R.string.resetPwd_input_smsCode_hint), 0);
            return bReturn;
        } else {
            String pwd = pwd_edt.getText().toString().trim();
            if (("").equals(pwd)) {
                ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getResources().getString(R.string.resetPwd_input_pwd_hint), 0);
                return bReturn;
            } else {
                if (pwd.length() < 6 || pwd.length() > 18) {
                    ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_153), 0);
                    return bReturn;
                } else {

                    String second_pwd = second_pwd_edt.getText().toString().trim();

                    if (("").equals(second_pwd)) {
                        ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getResources().getString(R.string.resetPwd_input_pwdAgain_hint), 0);
                        return bReturn;
                    } else {
                        if (!pwd.equals(second_pwd)) {
                            ToastUtils.toast(ResetPwdBySmsCodeActivity.this, getString(R.string.wanka_154), 0);
                            return bReturn;
                        } else {
                            bReturn = true;
                        }
                    }
                }
            }
        }

        return bReturn;
    }

    @Override
    protected void onDestroy() {
        // Cancelling both stops any further messages from being posted to the handler after the
        // page is gone.
        countDownTask.cancel();
        countDownTimer.cancel();
        super.onDestroy();
    }

}
