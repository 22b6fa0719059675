/*
 * Lets a first-time user pick one of three age bands and turns the choice into a birth date. It
 * sends that date, with the sex, height and weight from the launching Intent, to the server
 * through XMPPIQUtils. The reply comes back as a broadcast to MyBroadcastReceiver, which is built
 * around the handler and is registered only between onResume and onPause. On success,
 * modifySuccess saves the values locally and moves to a screen chosen by LoginAcitivty.login_flag.
 */
package com.cymetro.wankasportwristlet.activity.firstlogin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.activity.LoginAcitivty;
import com.cymetro.wankasportwristlet.activity.circle.CircleofFriendsActivity;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;

import java.util.Calendar;

public class SetYoungActivity extends BaseTitleActivity implements View.OnClickListener {
	private LinearLayout linear_layout1,linear_layout2,linear_layout3;
	private Button lastButton, finishButton;
	private TextView textView1,textView2,textView3;
	private ImageView imageView1,imageView2,imageView3;
	/**
	 * Years subtracted from the current year when Next is tapped. Each option sets 20, 40 or 60,
	 * and 20 matches the first option that init highlights.
	 */
	private int age=20;
	private int sex,height,weight;
	private String yearString="";
	MyBroadcastReceiver myBroadcastReceiver;
	IntentFilter filter = new IntentFilter();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_age);
		// Without the extras, sex is 0, weight 50 and height 170. Sex 0 picks one drawable set;
		// any other value picks the "women_" set.
		sex=getIntent().getIntExtra("sex", 0);
		weight=getIntent().getIntExtra("weight", 50);
		height=getIntent().getIntExtra("height", 170);
		filter.addAction("ACTION_INTENT_MODIFY_PERSONAL_DATA");
		init();
		myBroadcastReceiver = new MyBroadcastReceiver(handler);
	}
	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so each resume registers the receiver once and
		// replies are handled only while the screen is in front.
		registerReceiver(myBroadcastReceiver, filter);
		super.onResume();
	}
	@Override
	protected void onPause() {
		unregisterReceiver(myBroadcastReceiver);
		super.onPause();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages are told apart by the hash code of the action string used in the filter.
			if (msg.what == "ACTION_INTENT_MODIFY_PERSONAL_DATA"
					.hashCode()) {// 接收服务器返回的修改个人资料结果
				// "500" shows a server error toast. "1" and any other string both count as
				// success, and the other string is passed on as the icon argument.
				String result = msg.obj.toString();
				if (result.equals("500")) {
					Toast.makeText(SetYoungActivity.this, R.string.ModifiPersonalDataActivity_serverAbnormal, Toast.LENGTH_SHORT).show();
				}else if (result.equals("1")) {
					modifySuccess(null);
				}else{
					modifySuccess(result);
				}

			}
		};
	};
	/**
	 * Does nothing if the App holds no cached UserInfo. Otherwise it copies the four values into
	 * it, saves it to the database by user id, and clears the cache before leaving.
	 */
	public void modifySuccess(String icon) {
//		个人信息更新到数据库
		UserInfo userInfo = App.getInstance().getUserInfo();
		if (userInfo!=null) {
			userInfo.setHeight(height);
			userInfo.setWeight(weight);
			userInfo.setGender(sex);
			userInfo.setBirthDate(yearString);
			UserInfoDao.updateDBUserInfoAllByUserid(userInfo);
			App.getInstance().clearUserInfo();
			Intent intent = new Intent();
			// With login_flag 3, ElectronicScaleActivity is started with FLAG_ACTIVITY_CLEAR_TOP
			// and request code 3. Otherwise the caller gets result 3 and CircleofFriendsActivity
			// is started with request code 2000.
			if (LoginAcitivty.login_flag == 3) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SetYoungActivity.this,ElectronicScaleActivity.class);
				startActivityForResult(intent, LoginAcitivty.login_flag);
				finish();
			} else {
				intent.setClass(SetYoungActivity.this, CircleofFriendsActivity.class);
				setResult(3);
				finish();
				startActivityForResult(intent, 2000);
			}
		}

	}
	/**
	 * Each option repaints all three images and labels so only one shows red text and a "select2"
	 * image. Back returns result 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_layout1:
			if (sex==0) {
				imageView1.setBackgroundResource(R.drawable.teenagers_select2);
				imageView2.setBackgroundResource(R.drawable.youth_select1);
				imageView3.setBackgroundResource(R.drawable.elderly_unselected1);
			}else {
				imageView1.setBackgroundResource(R.drawable.women_teenagers_select2);
				imageView2.setBackgroundResource(R.drawable.women_youth_unselected1);
				imageView3.setBackgroundResource(R.drawable.women_elderly_unselected1);
			}
			textView1.setTextColor(getResources().getColor(R.color.red));
			textView2.setTextColor(getResources().getColor(R.color.text_frist2));
			textView3.setTextColor(getResources().getColor(R.color.text_frist2));
			age=20;
			break;
		case R.id.linear_layout2:
			if (sex==0) {
				imageView1.setBackgroundResource(R.drawable.teenagers_unselected1);
				imageView2.setBackgroundResource(R.drawable.youth_select2);
				imageView3.setBackgroundResource(R.drawable.elderly_unselected1);
			}else {
				imageView1.setBackgroundResource(R.drawable.women_teenagers_unselected1);
				imageView2.setBackgroundResource(R.drawable.women_youth_select2);
				imageView3.setBackgroundResource(R.drawable.women_elderly_unselected1);
			}
			age=40;
			textView1.setTextColor(getResources().getColor(R.color.text_frist2));
			textView2.setTextColor(getResources().getColor(R.color.red));
			textView3.setTextColor(getResources().getColor(R.color.text_frist2));
			break;
		case R.id.linear_layout3:
			if (sex==0) {
				imageView1.setBackgroundResource(R.drawable.teenagers_unselected1);
				imageView2.setBackgroundResource(R.drawable.youth_select1);
				imageView3.setBackgroundResource(R.drawable.elderly_select2);
			}else {
				imageView1.setBackgroundResource(R.drawable.women_teenagers_unselected1);
				imageView2.setBackgroundResource(R.drawable.women_youth_unselected1);
				imageView3.setBackgroundResource(R.drawable.women_elderly_select2);
			}
			textView1.setTextColor(getResources().getColor(R.color.text_frist2));
			textView2.setTextColor(getResources().getColor(R.color.text_frist2));
			textView3.setTextColor(getResources().getColor(R.color.red));
			age=60;
			break;
		case R.id.last_btn:
			setResult(0);
			finish();
			break;
		case R.id.next_btn:
			// The birth date is the current year minus the chosen age, fixed to 1 January: the
			// middle option in year Y gives (Y-40)-01-01.
			int nian = Calendar.getInstance().get(Calendar.YEAR);
			int year=nian-age;
			yearString=year+"-01-01";
			Log.d("SetYoungActivity", "weight="+weight+"age="+age+"height="+height+"yearString="+yearString);
			// Only weight, sex, height and birth date are filled in. The result arrives later
			// through the broadcast, not as a return value.
			XMPPIQUtils.getInstance().setDialog(this, true)
			.modifyPersonalData("", "", "", ""+weight, 
					"", ""+sex, ""+height, yearString, "", null,
					Constants.loginerEntity.getBtpwd(), "");

			break;
		}
	}
	private void init() {
		linear_layout1=(LinearLayout) findViewById(R.id.linear_layout1);
		linear_layout2=(LinearLayout) findViewById(R.id.linear_layout2);
		linear_layout3=(LinearLayout) findViewById(R.id.linear_layout3);
		lastButton = (Button) findViewById(R.id.last_btn);
		finishButton = (Button) findViewById(R.id.next_btn);
		textView1=(TextView) findViewById(R.id.textView1);
		textView2=(TextView) findViewById(R.id.textView2);
		textView3=(TextView) findViewById(R.id.textView3);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		imageView2=(ImageView) findViewById(R.id.imageView2);
		imageView3=(ImageView) findViewById(R.id.imageView3);
		
		linear_layout1.setOnClickListener(this);
		linear_layout2.setOnClickListener(this);
		linear_layout3.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		if (sex==0) {
			imageView1.setBackgroundResource(R.drawable.teenagers_select2);
			imageView2.setBackgroundResource(R.drawable.youth_select1);
			imageView3.setBackgroundResource(R.drawable.elderly_unselected1);
		}else {
			imageView1.setBackgroundResource(R.drawable.women_teenagers_select2);
			imageView2.setBackgroundResource(R.drawable.women_youth_unselected1);
			imageView3.setBackgroundResource(R.drawable.women_elderly_unselected1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
