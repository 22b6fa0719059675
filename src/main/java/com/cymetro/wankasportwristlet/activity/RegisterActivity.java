/*
 * Collects a phone number or email for a new account, checks its format locally, then asks the
 * server whether it is already taken. Check validates the input and calls
 * HTTP_USERUtils.checkPhone or Http_FileUtils.checkEmail. The reply comes back through resultBack
 * as a Message: its what code selects the phone or email branch, and its obj string selects the
 * next screen or a toast. changeRegisterMethod keeps registerByPhone and the visibility of the two
 * input fields in step, and getEditTextString reads whichever field is visible. When a later
 * screen returns result code 3, this activity finishes too.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.httphessian.HTTP_USERUtils;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseTitleActivity implements View.OnClickListener, DataListener {
	private LinearLayout user_register_layout;
	private LinearLayout user_check_phone_or_email_layout;
	private TextView user_check_phone_or_email_tv;
	private EditText user_name_edt_phone;
	private EditText user_name_edt_email;
	private CheckBox agree_agerrment_chb;
	private TextView agree_agreement_tv;
	private Http_FileUtils http_FileUtils;
	HTTP_USERUtils http_USERUtils;
	/**默认为手机注册 */
	private boolean registerByPhone = true;
	/**是否同意使用协议 默认同意*/
	private boolean isAgreeAgreement = true;
	/**
	 * Saved in Check so that resultBack can put the value into the next screen's intent once the
	 * asynchronous reply arrives.
	 */
	private String userPhone;
	private String userEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
		// The helpers are built after init, but they are only used from Check, which runs on a
		// click, so they exist before any use.
		http_FileUtils = new Http_FileUtils(this);
		http_USERUtils= new HTTP_USERUtils(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		setTitle(getResources().getString(R.string.register));
		setTitleBg(R.drawable.top_bg);
		setLiftImageBtnBg(R.drawable.back);
		
		 user_name_edt_phone = (EditText) findViewById(R.id.user_name_edt_phone);
		user_name_edt_email = (EditText) findViewById(R.id.user_name_edt_email);
		 user_register_layout = (LinearLayout) findViewById(R.id.user_register_layout);
		user_check_phone_or_email_layout = (LinearLayout) findViewById(R.id.user_check_phone_or_email_layout);
		agree_agerrment_chb = (CheckBox) findViewById(R.id.agree_agerrment_chb);
		agree_agreement_tv= (TextView) findViewById(R.id.agree_agreement_tv);
		user_check_phone_or_email_tv = (TextView) findViewById(R.id.user_check_phone_or_email_tv);

		user_register_layout.setOnClickListener(this);
		user_check_phone_or_email_layout.setOnClickListener(this);
		agree_agreement_tv.setOnClickListener(this);

		// Mirrors the checkbox into isAgreeAgreement, which Check reads before sending anything.
		agree_agerrment_chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isAgreeAgreement = true;
				} else {
					isAgreeAgreement = false;
				}
			}
		});
		// Sets the box to match the default of true. The listener above is already attached, so
		// the field and the box stay equal.
		agree_agerrment_chb.setChecked(isAgreeAgreement);
		// When App.isForeign() is true, only email registration is offered: the toggle layout is
		// hidden, so the user cannot switch back to phone.
		if(App.isForeign()){
			changeRegisterMethod(false);
			user_check_phone_or_email_layout.setVisibility(View.GONE);
		}else{
			changeRegisterMethod(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register_layout:
				Check();
			break;
		case R.id.user_check_phone_or_email_layout:
			// Flips the mode. From phone (true) it switches to email (false), and the reverse.
			changeRegisterMethod(registerByPhone == true?false:true);
			break;
		case R.id.agree_agreement_tv:
			startActivity(new Intent(RegisterActivity.this,UserAgreementActivity.class));
			break;
		}
	}
	
	private String getEditTextString(){
		return user_name_edt_email.getVisibility() == View.VISIBLE ?user_name_edt_email.getText()
				.toString().trim().toLowerCase():user_name_edt_phone.getText().toString().trim().toLowerCase();
	}

	/**
	 * 判断是否同意使用协议
	 */
	private void Check() {
		if (!isAgreeAgreement) {
			Toast.makeText(this, R.string.register_agree_agreement, Toast.LENGTH_SHORT).show();
		} else {
			// userPhone is stored before validation, but the request is only sent when the whole
			// string is "1" followed by exactly ten digits. "12345678901" passes, while
			// "1234567890" (ten digits) and "22345678901" fail.
			if (registerByPhone) {
				userPhone = getEditTextString();
				if (!Pattern.matches("^1\\d{10}$", userPhone)){
					Toast.makeText(this, R.string.register_phone_ereer, Toast.LENGTH_SHORT).show();
				}else{
					http_USERUtils.checkPhone(getEditTextString());
				}
				
			} else {
				// getEditTextString rereads the field on each call, so the same trimmed,
				// lowercased text is checked, stored and sent.
				if (checkEmail(getEditTextString())) {
					userEmail = getEditTextString();
					http_FileUtils.checkEmail(getEditTextString());
				} else {
					Toast.makeText(this, R.string.register_check_email_type, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 跳转的注册界面
	 * 
	 * @param isPhone 是否为手机注册<br>
	 *            true为手机注册<br>
	 *            false为邮箱注册<br>
	 */
	private void changeRegisterMethod(boolean isPhone) {
		if (!isPhone) {
			registerByPhone = false;
			user_check_phone_or_email_tv.setText(R.string.register_by_phone);
			user_name_edt_phone.setVisibility(View.GONE);
			user_name_edt_email.setVisibility(View.VISIBLE);
		} else {
			registerByPhone = true;
			user_check_phone_or_email_tv.setText(R.string.register_by_email);
			user_name_edt_phone.setVisibility(View.VISIBLE);
			user_name_edt_email.setVisibility(View.GONE);
		}
	}

	/**
	 * 验证邮箱格式是否正确
	 */
	public static boolean checkEmail(String email) {
		boolean flag = false;
		if (email != null && email.length() <= 30) {
			String check = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		}
		return flag;
	}

	@Override
	public void resultBack(Message msg) {
		Log.d("dev",msg.toString());
		switch (msg.what) {
		// obj "false" opens RegisterSetPassworkActivity with userEmail, "true" shows the
		// already-registered toast, and any other value, including null, shows the time-out toast.
		case 131105:
			Log.d("dev",msg.toString()+"哈哈哈哈");
			if ("false".equals(msg.obj)) {
				Intent intent = new Intent(this, RegisterSetPassworkActivity.class);
				intent.putExtra("userEmail", userEmail);
				// Request code 1 is not checked on return; onActivityResult only looks at
				// resultCode.
				startActivityForResult(intent, 1);
			} else if ("true".equals(msg.obj)) {
				Toast.makeText(RegisterActivity.this, R.string.register_your_email_have_register, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
			}
			break;
			// obj "1" or "2" opens RegisterCodeActivity with userPhone, "true" shows the
			// already-registered toast, "0" shows the phone-format toast, and anything else shows
			// the time-out toast.
			case 131111:
				Log.d("dev",msg.toString()+"哈哈哈哈phone");
				if ("1".equals(msg.obj)||"2".equals(msg.obj)) {
					Intent intent = new Intent(this, RegisterCodeActivity.class);
					intent.putExtra("userPhone", userPhone);
					startActivityForResult(intent, 1);
				} else if ("true".equals(msg.obj)) {
					Toast.makeText(RegisterActivity.this, R.string.register_your_phone_have_register, Toast.LENGTH_SHORT).show();
				} else if("0".equals(msg.obj)){
					Toast.makeText(RegisterActivity.this, R.string.register_phone_ereer, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RegisterActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
				}
				
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("dev", "resultCode  sex=" + resultCode);
		// RegisterSetPassworkActivity sets 3 on success and RegisterCodeActivity passes it back,
		// so the whole registration chain closes. Any other code leaves this screen open.
		switch (resultCode) {
		case 3:
			finish();
			break;
		default:
			break;
		}
	}
}
