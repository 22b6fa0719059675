/*
 * Password recovery entry screen, where the user types a phone number or an email address.
 * CheckInput accepts only an email on foreign builds, and either an 11-digit number starting with
 * 1 or an email otherwise. Input containing "@" goes to the email request and anything else goes
 * to the SMS request; each posts a JSON body through HttpRequestAsyncTask. The reply comes back to
 * the handler, keyed by the hashCode of the request name, with a status string in msg.obj. A
 * successful SMS opens ResetPwdBySmsCodeActivity with the phone that was sent, and this screen
 * closes when that screen returns result 256.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.ToastUtils;
import com.cymetro.wankasportwristlet.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 找回密码输入账号界面
 */
public class ForgetPasswordActivity extends BaseTitleFragmentActivity implements
		View.OnClickListener {

	private EditText user_name_edt;
	private LinearLayout sent_code_layout;
	/**
	 * Set by sendSms and read when the SMS reply arrives, so the reset screen gets the number that
	 * was actually submitted, even if the field was edited meanwhile.
	 */
	private String sentPhone;
	
	LoadNetDataProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already false while the base class's onCreate
		// runs.
		needShowLoadFailToast = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		init();
		myProgressDialog = new LoadNetDataProgressDialog(this);
	}

	private void init() {
		setTitle(getResources().getString(R.string.forgrtPwd_title));
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		user_name_edt = (EditText) findViewById(R.id.user_name_edt_forgetPwd);
		user_name_edt.setHint(Util.setHintSize(getString(R.string.forgrtPwd_user_name_hint)));
		sent_code_layout = (LinearLayout) findViewById(R.id.sent_code_layout_forgetPwd);
		sent_code_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sent_code_layout_forgetPwd:
			if(CheckInput()){
				String userName = getInputStr();
				// A valid phone number is all digits, so any input containing "@" can only have
				// passed as an email.
				if(userName.contains("@")) {
					findpswByEmail(userName);
				}else{
				sendSms(userName);
				}
			}
			break;

		default:
			break;
		}
	}
	private String getInputStr() {
		// Trimmed and lower-cased. The SMS reply uses the phone stored when the request was sent.
		return user_name_edt.getText().toString().trim().toLowerCase();
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Matches the hashCode of the name passed as the second argument to
				// HttpRequestAsyncTask in findpswByEmail.
				if (msg.what == "findpswByEmail".hashCode()) {
					Log.e("liu", "msg.obj.toString()="+msg.obj.toString());
					// Status "0" means a format error, "1" means sent (and the screen closes) and
					// "2" means not registered; any other value is reported as a timeout.
					if ("0".equals(msg.obj.toString())) {
						// 邮箱格式错误
						ToastUtils.toast(ForgetPasswordActivity.this,
								ForgetPasswordActivity.this.getString(R.string.wanka_132), Toast.LENGTH_SHORT);
					} else if ("1".equals(msg.obj.toString())) {
						// 邮件发送成功
						ToastUtils.toast(ForgetPasswordActivity.this,
								ForgetPasswordActivity.this.getString(R.string.wanka_133), Toast.LENGTH_SHORT);
						finish();
					} else if ("2".equals(msg.obj.toString())) {
						// 邮箱地址未注册
						ToastUtils.toast(ForgetPasswordActivity.this,
								ForgetPasswordActivity.this.getString(R.string.email_cot_register), Toast.LENGTH_SHORT);
					} else {
						// 网络超时
						ToastUtils.toast(ForgetPasswordActivity.this,
								ForgetPasswordActivity.this.getString(R.string.time_out), Toast.LENGTH_SHORT);
					}
				} else if (msg.what == "sendSms".hashCode()) {
					if ("1".equals(msg.obj.toString())) {
						// 验证码短信发送成功
						ToastUtils.toast(ForgetPasswordActivity.this,
								ForgetPasswordActivity.this.getString(R.string.wanka_134), Toast.LENGTH_SHORT);
						String phone = sentPhone;
						Intent intent = new Intent(ForgetPasswordActivity.this,
								ResetPwdBySmsCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						intent.putExtras(bundle);
						// The progress dialog is shown and then cancelled straight after
						// startActivityForResult returns, so it only appears briefly.
						if(myProgressDialog!=null && !myProgressDialog.isShowing()){
							myProgressDialog.show();
						}
						startActivityForResult(intent, 0x100);
						if(myProgressDialog!=null && myProgressDialog.isShowing()){
							myProgressDialog.cancel();
						}
					} else if ("2".equals(msg.obj.toString())) {
						// 验证码短信发送失败
						ToastUtils.toast(ForgetPasswordActivity.this,
								ForgetPasswordActivity.this.getString(R.string.wanka_135), Toast.LENGTH_SHORT);
					}
				}
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x100 equals 256, so this screen finishes only when the reset screen started for that
		// request returns result code 256.
		if(requestCode ==resultCode && resultCode == 256){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 通过邮箱找回密码
	 */
	private void findpswByEmail(String email) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("email", email);
			// TCL builds add a versionLog field to the email request; other builds send only the
			// email.
			if(App.isTcl()){
				obj.put("versionLog", "TCL");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask().execute(obj.toString(), "findpswByEmail");
	}
	
	/**
	 * 通过手机短信找回密码
	 */
	private void sendSms(String phone) {
		JSONObject obj = new JSONObject();
		try {
			sentPhone = phone;
			obj.put("phone", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the put throws, the exception is printed and the request is still sent with whatever
		// the object holds.
		new HttpRequestAsyncTask().execute(obj.toString(), "sendSms");
	}

	/**
	 * 检查输入是否为手机号或邮箱
	 */
	private boolean CheckInput() {
		boolean result = false;
		String userName = getInputStr();
		// The input is already trimmed, so whitespace alone counts as empty and shows the hint as
		// a toast.
		if ("".equals(userName)) {
			ToastUtils.toast(this, getResources().getString(R.string.forgrtPwd_user_name_hint), Toast.LENGTH_SHORT);
		} else {
			// Foreign builds reject phone numbers; for example "13800138000" passes elsewhere but
			// fails here because it is not an email.
			if(App.isForeign()){
				if (!IsEmail(userName) ) {
					ToastUtils.toast(this, getString(R.string.wanka_136),Toast.LENGTH_SHORT);
					return result;
				}
			}else{
				if( !IsPhoneNumb(userName) && !IsEmail(userName)){
					ToastUtils.toast(this, getString(R.string.wanka_136),Toast.LENGTH_SHORT);
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 验证手机号是否正确
	 */
	private boolean IsPhoneNumb(String number) {
		boolean result = false;
		if (!"".equals(number)) {
			// Requires exactly 11 characters, a leading '1', and only ASCII digits 48 to 57;
			// "13800138000" passes and "1380013800a" fails at the last character.
			if (number.length() == 11) {
				if (number.startsWith("1")) {
					char[] code = number.toCharArray();
					for (int i = 0; i < code.length; i++) {
						if (code[i] < 48 || code[i] > 57)
							return result;
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 邮箱格式验证
	 */
	private boolean IsEmail(String email) {
		boolean result;
		if ("".equals(email)) {
			result = false;
		} else {
			String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(email);
			// matches() requires the whole input to match the pattern; an address that registration
			// accepts passes too.
			result = m.matches() || RegisterActivity.checkEmail(email);
		}
		return result;
	}
	
	@Override
	public void finish() {
		// Cancels the progress dialog, if it is showing, before the activity closes.
		if(myProgressDialog!=null && myProgressDialog.isShowing()){
			myProgressDialog.cancel();
		}
		super.finish();
	}
}
