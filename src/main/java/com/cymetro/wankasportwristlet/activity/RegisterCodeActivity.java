/*
 * Second step of phone registration. It shows the number from the "userPhone" extra, runs a
 * 60-second countdown during which the resend link ignores clicks, and submits a six-character
 * code. getCode asks Http_FileUtils to send a code, checkCode sends the number and code to
 * HTTP_USERUtils.checkPhoneCode, and resultBack handles both replies. A Timer thread lowers
 * runTime each second and posts it to a main-thread Handler, which updates the label and, at zero,
 * re-enables the link through clearTimer. Result code 3 from the password screen is passed back
 * and closes this screen.
 */
package com.cymetro.wankasportwristlet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.httphessian.HTTP_USERUtils;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.Ts;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class RegisterCodeActivity extends BaseTitleActivity implements DataListener, View.OnClickListener {
	private LinearLayout yanzhen_layout;
	private TextView mTvUserPhone;
	private TextView register_miao_tv;
	private TextView register_get_code_tv;
	private EditText code_edt;
	private String userPhone;
	private Http_FileUtils http_FileUtils;
	private HTTP_USERUtils http_USERUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		userPhone = getIntent().getStringExtra("userPhone");
		http_FileUtils = new Http_FileUtils(this);
		http_USERUtils = new HTTP_USERUtils(this);
		// init must run before runLastTime, which uses register_get_code_tv.
		init();
		// 秒表定时器
		runLastTime();
	}

	private void init() {
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		setTitle(getResources().getString(R.string.register_check_phone_number_code));

		mTvUserPhone = (TextView) findViewById(R.id.user_phone_number_tv);
		register_miao_tv = (TextView) findViewById(R.id.register_miao_tv);
		register_get_code_tv = (TextView) findViewById(R.id.register_get_code_tv);
		code_edt= (EditText) findViewById(R.id.code_edt);
		yanzhen_layout = (LinearLayout) findViewById(R.id.yanzhen_layout);
		
		register_get_code_tv.setOnClickListener(this);
		yanzhen_layout.setOnClickListener(this);

		mTvUserPhone.setText(SpanUtil.getSpanned(R.string.register_have_send_code, userPhone));
	}

	/** 异步任务回调获取服务器数据 */
	@Override
	public void resultBack(Message msg) {
		Log.d("dev", msg.toString());
		switch (msg.what) {
		case 131093:
			// On "1" or "2" the countdown restarts, blocking resend for another 60 seconds.
			if ("1".equals(msg.obj) || "2".equals(msg.obj)) {
				Ts.t(R.string.register_get_code_succeed);
				runLastTime();
			} else if ("0".equals(msg.obj)) {
				Ts.t(R.string.register_get_code_failed);
				runTime = 0;
			} else {
				Ts.t(R.string.time_out);
			}
			break;
			case 131112:
				// obj "1" opens RegisterSetPassworkActivity with userPhone, "2" and "0" show their
				// own toasts, and anything else shows the time-out toast.
				if ("1".equals(msg.obj)) {
					Intent intent = new Intent(this, RegisterSetPassworkActivity.class);
					intent.putExtra("userPhone", userPhone);
					startActivityForResult(intent, 1);
				} else if ("2".equals(msg.obj)) {
					Ts.t(R.string.register_yanzhen_failed);
				} else if ("0".equals(msg.obj)) {
					Ts.t(R.string.register_yanzhen_out_of_date);
				} else {
					Ts.t(R.string.time_out);
				}
				break;
		default:
			break;
		}
	}

	private int runTime = 0;
	private Timer timer;
	private TimerTask timerTask;
	/** 秒表计时器效果 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starting from 60, the first tick after 1 s shows 59, and the tick at 60 s shows 0,
			// which stops the timer and re-enables the link.
			register_miao_tv.setText("" + msg.what);
			if (msg.what == 0) {
				register_get_code_tv.setTextColor(getResources().getColor(R.color.brack));
				clearTimer();
			}
		};
	};

	/** 秒表定时器 */
	private void runLastTime() {
		// Cancels any earlier timer so two countdowns never run together. It also re-attaches the
		// click listener, which is removed again just below.
		clearTimer();
		runTime = 60;
		timer = new Timer();
		// With no listener, the resend link ignores clicks until clearTimer puts the listener
		// back.
		register_get_code_tv.setOnClickListener(null);
		register_get_code_tv.setTextColor(getResources().getColor(R.color.main_textcolor));
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runTime = runTime - 1;
				handler.sendEmptyMessage(runTime);
			}
		};
		// First tick after 1000 ms, then one every 1000 ms.
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_code_tv:
			getCode();
			break;
		case R.id.yanzhen_layout:
			checkCode();
			break;
		}
	}

	/**
	 * Also runs before any timer exists (through runLastTime) and from onDestroy, so both fields
	 * are null-checked.
	 */
	private void clearTimer() {
		register_get_code_tv.setOnClickListener(this);
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	/**
	 * 提交验证验证码
	 */
	private void checkCode() {
		// Exactly six characters after trimming; any other length shows a toast and sends nothing.
		if (code_edt.getText().toString().trim().length() != 6) {
			Ts.t(R.string.register_must_six);
		} else {
			http_USERUtils.checkPhoneCode(userPhone, code_edt.getText().toString().trim());
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		http_FileUtils.BoundPhoneGetCode(userPhone);
	}

	@Override
	protected void onDestroy() {
		clearTimer();
		// Drops countdown messages still queued so handleMessage does not run after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("dev", "resultCode  sex=" + resultCode);
		switch (resultCode) {
		// Passes 3 on to RegisterActivity so it finishes as well.
		case 3:
			setResult(3);
			finish();
			break;
		default:
			break;
		}
	}
}
