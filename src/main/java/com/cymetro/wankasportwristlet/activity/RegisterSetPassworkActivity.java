/*
 * Last registration step: validates two password entries and sends HTTP_USERUtils.regist a JSON
 * body built from whichever of the "userPhone" or "userEmail" extras arrived. resultBack handles
 * reply 131078. On "1" it sets result 3 and finishes, and the earlier screens pass that result on
 * to close themselves. "0" or "500" shows a server-error toast, and anything else shows a time-out
 * toast.
 */
package com.cymetro.wankasportwristlet.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.httphessian.HTTP_USERUtils;
import com.cymetro.wankasportwristlet.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSetPassworkActivity extends BaseTitleActivity implements DataListener, View.OnClickListener {
	private EditText password1_edt;
	private EditText password2_edt;
	private LinearLayout finish_layout;
	private String userPhone;
	private String userEmail;
	private HTTP_USERUtils http_USERUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_set_password);
		userPhone = getIntent().getStringExtra("userPhone");
		userEmail = getIntent().getStringExtra("userEmail");
		init();
		// Built after init, but only used on a click, so it exists before any use.
		http_USERUtils = new HTTP_USERUtils(this);
	}

	private void init() {
		setTitle(getResources().getString(R.string.register_set_password));

		password1_edt = (EditText) findViewById(R.id.password1_edt);
		password2_edt = (EditText) findViewById(R.id.password2_edt);
		finish_layout = (LinearLayout) findViewById(R.id.finish_layout);
		finish_layout.setOnClickListener(this);
		
		password1_edt.setHint(Util.setHintSize(getString(R.string.resetPwd_input_pwd_hint)));
		password2_edt.setHint(Util.setHintSize(getString(R.string.resetPwd_input_pwdAgain_hint)));
	}

	/** 异步任务回调获取服务器数据 */
	@Override
	public void resultBack(Message msg) {
		Log.d("dev", "注册"+msg.toString());
		switch (msg.what) {
		case 131078:
			if ("1".equals(msg.obj)) {
				Toast.makeText(this, getString(R.string.wanka_148), Toast.LENGTH_SHORT).show();
				// Result 3 must be set before finish so the caller's onActivityResult receives it.
				setResult(3);
				finish();
			} else if ("0".equals(msg.obj)|| "500".equals(msg.obj)) {
				Toast.makeText(this, R.string.register_server_errer, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_layout:
			// The checks run in this order: empty, length outside 6–18 after trimming, then
			// mismatch. For example, "abc" gets the length toast, and "abcdef" with "abcdeg" gets
			// the mismatch toast. Only input that passes all three is sent.
			if (password1_edt.getText().toString().trim().equals("")){
				Toast.makeText(this, R.string.register_password_is_null, Toast.LENGTH_SHORT).show();
			}else if(password1_edt.getText().toString().trim().length()<6||password1_edt.getText().toString().trim().length()>18){
				Toast.makeText(this, R.string.register_password_mast_4_to_10, Toast.LENGTH_SHORT).show();
			}else if(!password1_edt.getText().toString().trim().equals(password2_edt.getText().toString().trim())){
				Toast.makeText(this, R.string.register_password_is_not_common, Toast.LENGTH_SHORT).show();
			}else{
				http_USERUtils.regist(getJSONString(), null);
			}
			break;
		}
	}

	/**
	 *  获取注册Json格式
	 * @return json
	 */
	public String getJSONString() {
		// With only a phone the body is {"phoneNumber":…,"password":…}. With neither extra it is
		// "{}". If both were non-empty, accumulate would turn "password" into a two-element array.
		JSONObject jo = new JSONObject();
		if(userPhone!=null&&!userPhone.equals("")){
			try {
				jo.accumulate("phoneNumber", userPhone);
				jo.accumulate("password", password1_edt.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(userEmail!=null&&!userEmail.equals("")){
			try {
				jo.accumulate("email", userEmail);
				jo.accumulate("password", password1_edt.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo.toString();
	}
}
