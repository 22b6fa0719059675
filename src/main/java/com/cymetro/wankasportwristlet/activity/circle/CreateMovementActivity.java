/*
 * Collects the details of a new circle activity (name, description, start and end time, optional
 * picture, invited circles and friends) and submits it over XMPP. onCreate proposes a start
 * rounded to the next five minutes and an end three days later. The pickers and the selection
 * dialog report back through the callback interfaces this class implements. The invite button
 * first asks for the user's activity quota over HTTP. Replies arrive as broadcasts handed to the
 * handler, which either stops at the quota or runs FinishMethod; the creation reply is saved
 * locally and returned to the caller with the new activity's uid.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.XMPP.XmppTool;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.DateFragment;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.HeightOrWeightFragment;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.IntegralRulesActivity;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.NumberFragment;
import com.cymetro.wankasportwristlet.adapter.CreateMovementGrudViewAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.NumberEntity;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.ToastUtils;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMovementActivity extends BaseTitleActivity implements
		View.OnClickListener, BaseGetImageFragment.GetImgInterface, AddCircleOrFriendFragment.GetDataCircleOrFriend,
		NumberFragment.GetNumberInterface {

	private Button button_1, button_2, button_3, button_4;
	private EditText activity_name_edt,activity_info_edt;
	private LinearLayout strattimeLayout, head_layout,add_circle_add_friend_layout;
	private ImageView line_imageView;
	private RelativeLayout gridview_linearlayout;
	private TextView text_activity_info,text_activity_name,
			start_time_tv;
	private GridView gridview_add_circle, gridview_add_friend;
	private String startDate,startTime,endDate,endTime;
	private Button open_circles_btn,add_member_ok, open_friends_btn, invitation_btn;
	CreateMovementGrudViewAdapter circleadapter, friendadapter;
	/**
	 * Circles the user can invite, shared by the grid adapter and the selection dialog;
	 * onGetCircleOrFriend may replace the list with a reordered copy.
	 */
	private ArrayList<Circle> circles = new ArrayList<Circle>();
	private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
	/**
	 * Every checked circle and friend in one mixed list; FinishMethod splits it by type into the
	 * group string and the member string.
	 */
	private ArrayList<Object> updataObjects = new ArrayList<Object>();
	private CircleImageView head_imageView;
	LoadNetDataProgressDialog myProgressDialog;
	private int addType = 0;
	private boolean isheadChange = false;
	/**
	 * Set to true by the start-time controls and false by the end-time controls.
	 */
	private boolean isOnclickStartTime = true;
	NumberEntity yearEntity,monthEntity,dayEntity,hourEntity,minuteEntity;
	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Path of the chosen picture, passed unchanged to createActivity.
	 */
	private String imgFile;
	/**
	 * The circle this activity is created from: it is kept out of the invitable circles and always
	 * goes first in the submitted groupId.
	 */
	private String groupId;//圈子ID
	/**
	 * Holds the earliest allowed start; onGetNumber rejects any picked time before it.
	 */
	Calendar calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_movement);
		myProgressDialog=new LoadNetDataProgressDialog(this);
		// Read before init and before the circle list is filtered, since both the filter and
		// FinishMethod depend on it.
		groupId=getIntent().getStringExtra("groupId");
		calendar=Calendar.getInstance();
		// Rounds the minute up to the next multiple of five, e.g. 12 becomes 15 and 15 becomes 20.
		// At 57 the result is 60, which the lenient Calendar rolls into the next hour.
		calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE)+5)/5*5);
		startDate=addZoo(calendar.get(Calendar.YEAR))+"-"+addZoo(calendar.get(Calendar.MONTH)+1)+"-"+addZoo(calendar.get(Calendar.DAY_OF_MONTH));
		startTime=addZoo(calendar.get(Calendar.HOUR_OF_DAY))+":"+addZoo(calendar.get(Calendar.MINUTE));
		// The default end is the same clock time three days later, e.g. 30 Jan 10:15 becomes 02
		// Feb 10:15, because Calendar carries overflowing days into the next month.
		calendar.set(calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+3);
		endDate=addZoo(calendar.get(Calendar.YEAR))+"-"+addZoo(calendar.get(Calendar.MONTH)+1)+"-"+addZoo(calendar.get(Calendar.DAY_OF_MONTH));
		endTime=addZoo(calendar.get(Calendar.HOUR_OF_DAY))+":"+addZoo(calendar.get(Calendar.MINUTE));
		// Moves the calendar back to the rounded start so it can serve as the lower limit for the
		// start picker.
		calendar.set(calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-3);
		// Must run after the four date and time strings are built, because init writes them onto
		// the buttons and the start label.
		init();
		// Keeps every circle except the one whose id equals groupId.
		circles = CircleDao.obtainAllCircle(0);
		ArrayList<Circle> mycircles=circles;
		circles=new ArrayList<Circle>();
		for (Circle circle : mycircles) {
			if (!circle.getGroupid().equals(groupId)) {
				circles.add(circle);
			}
		}
		userInfos = UserRelationDao.getFriendsRelationList();
		friendadapter = new CreateMovementGrudViewAdapter(
				CreateMovementActivity.this, userInfos, true);
		circleadapter = new CreateMovementGrudViewAdapter(
				CreateMovementActivity.this, circles, true);
		gridview_add_friend.setAdapter(friendadapter);
		gridview_add_circle.setAdapter(circleadapter);
		//未登录
		if (!XmppTool.getInstance().isLogin()) {
			// A user who is not logged in gets a dialog that cannot be dismissed; its positive
			// button closes the screen.
			AlertDialog alertDialog = DialogUtil.builderSimpleDialog(this,
					getString(R.string.wanka_131),
					getString(R.string.wanka_226),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								finish();
							}
						}
					}, new String[]{getString(R.string.wanka_16)});
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	private void init() {
		setTitle(getResources().getString(R.string.create_movement));
		text_activity_info =  (TextView) findViewById(R.id.text_activity_info);
		text_activity_name =  (TextView) findViewById(R.id.text_activity_name);
		start_time_tv = 	(TextView) findViewById(R.id.start_time_tv);
		// The start label and button_1 to button_4 show the defaults computed in onCreate.
		start_time_tv.setText(startDate+" "+startTime);
		strattimeLayout = (LinearLayout) findViewById(R.id.strattimeLayout);
		strattimeLayout.setOnClickListener(this);
		head_layout = (LinearLayout) findViewById(R.id.head_layout);
		head_layout.setOnClickListener(this);
		line_imageView = (ImageView) findViewById(R.id.line_imageView);
		add_circle_add_friend_layout = (LinearLayout) findViewById(R.id.add_circle_add_friend_layout);
		gridview_linearlayout = (RelativeLayout) FindView.byId(this,
				R.id.gridview_linearlayout);
		head_imageView = (CircleImageView) findViewById(R.id.imageView);
		open_circles_btn = 	(Button)findViewById(R.id.open_circles_btn);
		open_circles_btn.setOnClickListener(this);
		add_member_ok=			(Button)findViewById(R.id.add_member_ok);
		add_member_ok.setOnClickListener(this);
		open_friends_btn=			(Button)findViewById(R.id.open_friends_btn);
		open_friends_btn.setOnClickListener(this);
		invitation_btn=		(Button)findViewById(R.id.invitation_btn);
		invitation_btn.setOnClickListener(this);
		button_1= 	(Button)findViewById(R.id.button_1);
		button_1.setOnClickListener(this);
		button_1.setText(startDate);
		button_2= 	(Button)findViewById(R.id.button_2);
		button_2.setOnClickListener(this);
		button_2.setText(startTime);
		button_3= 	(Button)findViewById(R.id.button_3);
		button_3.setOnClickListener(this);
		button_3.setText(endDate);
		button_4= 	(Button)findViewById(R.id.button_4);
		button_4.setOnClickListener(this);
		button_4.setText(endTime);
		activity_name_edt=		(EditText)findViewById(R.id.activity_name_edt);
		activity_name_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many characters remain out of ten, e.g. a 4-character name shows 6;
				// the value goes negative if the field accepts more.
				text_activity_name.setText(""+(10-s.toString().length()));
			}
		});

		activity_info_edt=		(EditText)findViewById(R.id.activity_info_edt);
		activity_info_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same countdown for the description, out of thirty.
				text_activity_info.setText(""+(30-s.toString().length()));
			}
		});
		gridview_add_friend = (GridView) findViewById(R.id.gridview_add_friend);
		gridview_add_friend
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a friend toggles its checked flag. Removing the item and
						// inserting it again at the same index leaves the list order unchanged,
						// and the adapter is then refreshed.
						Object data = userInfos.get(position);
						userInfos.remove(data);
						UserInfo info=(UserInfo) data;
						if (info.isHavacheck()) {
							info.setHavacheck(false);
							updataObjects.remove(data);
						} else {
							info.setHavacheck(true);
							// New selections go to the front of updataObjects, so the most recent
							// pick comes first in the submitted lists.
							updataObjects.add(0, data);
						}
						userInfos.add(position,info);
						friendadapter.notifyDataSetChanged();
					}
				});
		gridview_add_circle = (GridView) findViewById(R.id.gridview_add_circle);
		gridview_add_circle
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same toggle for circles, keeping updataObjects in step with the checked
						// flags.
						Object data = circles.get(position);
						circles.remove(data);
						Circle circle=(Circle) data;
						if (circle.isHavacheck()) {
							circle.setHavacheck(false);
							updataObjects.remove(data);
							
						} else {
							circle.setHavacheck(true);
							updataObjects.add(0, data);
						}
						circles.add(position, circle);
						circleadapter.notifyDataSetChanged();
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_layout:
				// 更换头像的
				hideSoftInput();
				BaseGetImageFragment.show(CreateMovementActivity.this, true);
				break;
			case R.id.strattimeLayout:
				// 开始时间设置
				hideSoftInput();
				// Opening the start picker resets the reference time to now, rounded up to five
				// minutes, so the limit in onGetNumber stays current.
				calendar=Calendar.getInstance();
				calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE)+5)/5*5);
				// Years from this year to twenty years ahead, months 1 to 12, days 1 to 31 (not
				// adjusted per month), hours 0 to 23, minutes 0 to 55 with an extra argument of 5.
				// Each wheel starts at the rounded current value.
				yearEntity=new NumberEntity(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+20, true, calendar.get(Calendar.YEAR));
				monthEntity=new NumberEntity(1, 12, true, calendar.get(Calendar.MONTH)+1);
				dayEntity=new NumberEntity(1, 31, true, calendar.get(Calendar.DAY_OF_MONTH));
				hourEntity=new NumberEntity(0, 23, true, calendar.get(Calendar.HOUR_OF_DAY));
				Log.d("liu", "calendar.get(Calendar.HOUR_OF_DAY)="+calendar.get(Calendar.HOUR_OF_DAY));
				minuteEntity=new NumberEntity(0, 55, true, calendar.get(Calendar.MINUTE),5);
				// The chosen values come back through onGetNumber.
				NumberFragment.show(CreateMovementActivity.this, 3, yearEntity,monthEntity,dayEntity,hourEntity,minuteEntity);
				isOnclickStartTime = true;
				break;
			case R.id.button_2:
				// The picker is given the time with a dot instead of a colon, e.g. 10:15 becomes
				// 10.15.
				String startinitValuedd = startTime.replace(":", ".");
				HeightOrWeightFragment.showWeightCheck(
						CreateMovementActivity.this, 0, 25, startinitValuedd);
				isOnclickStartTime = true;
				break;
			case R.id.button_3:
				DateFragment.showCheck(CreateMovementActivity.this, endDate,0);
				isOnclickStartTime = false;
				break;
			case R.id.button_4:
				String endinitValuedd = endTime.replace(":", ".");
				HeightOrWeightFragment.showWeightCheck(
						CreateMovementActivity.this, 0, 25, endinitValuedd);
				isOnclickStartTime = false;
				break;
			case R.id.add_member_ok:
				// 确认添加
				add_circle_add_friend_layout.setVisibility(View.VISIBLE);
				gridview_linearlayout.setVisibility(View.GONE);
				break;
			case R.id.open_circles_btn:
				// 打开圈子显示
				hideSoftInput();
				// The dialog gets the live list and the space below line_imageView; its result
				// arrives in onGetCircleOrFriend.
				AddCircleOrFriendFragment.showCheck(
						CreateMovementActivity.this, false, circles,
						getAddFregmentHeith(), 1);
				break;
			case R.id.open_friends_btn:
				// 打开好友显示
				hideSoftInput();
				AddCircleOrFriendFragment.showCheck(
						CreateMovementActivity.this, false, userInfos,
						getAddFregmentHeith(), 2);
				break;
			case R.id.invitation_btn:
				// 发起活动动
				if (activity_name_edt.getText().toString().trim().length()<2) {
					// Name and description must each have at least two non-blank characters before
					// the quota is checked.
					Ts.t(R.string.max_lenght_tow_name);
				}else if (activity_info_edt.getText().toString().trim().length()<2) {
					Ts.t(R.string.max_lenght_tow_info);
				}else {
					//判断是否有剩余的活动
					App.getInstance();
					// Creation itself happens only after the quota reply reaches the handler
					// branch for getActivityCount.
					getActivityCount(App.getUserId_2());
				}
				break;

			default:
				break;
		}
	}
	
	
	/**
	 * Height available below the divider line, e.g. a 1920-pixel display with the line at y=600
	 * gives 1320.
	 */
	private int getAddFregmentHeith() {
		int[] location = new int[2];
		line_imageView.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// 获取屏幕的高
		int height = getWindowManager().getDefaultDisplay().getHeight();
		return height - y;
	}

	@Override
	public void onGetImg(File imgFile) {
		// Keeps the path for upload and shows the decoded bitmap straight away.
		this.imgFile=imgFile.getPath();
		head_imageView.setImageBitmap(BitmapFactory.decodeFile(imgFile
				.getPath()));
		isheadChange = true;
	}

	@Override
	public void onGetCircleOrFriend(ArrayList datas) {
		// An empty result changes nothing. Otherwise the type of the first element decides whether
		// the circle or the friend list is replaced.
		if (datas.size() >= 1) {
			//重置
			updataObjects = new ArrayList<Object>();
			Log.d("liu", "datas.size()" + datas.size());
			Object data = datas.get(0);
			Log.d("liu", "datas.size()" + datas.size());
			if (data instanceof Circle) {
				// 压到顶部
				circles=new ArrayList<Circle>();
				for (int i = 0; i < datas.size(); i++) {
					Circle circle=(Circle) datas.get(i);
					if (circle.isHavacheck()) {
						// Checked items move to the front in reverse order of arrival, e.g. [A
						// checked, B, C checked] becomes [C, A, B].
						circles.add(0, circle);
					}else {
						circles.add(circle);
					}
					
				}
				Log.d("liu", "circles,size="+circles.size());
				circleadapter.setDatas(circles);
				circleadapter.notifyDataSetChanged();
			} else if (data instanceof UserInfo) {
				userInfos=new ArrayList<UserInfo>();
				for (int i = 0; i < datas.size(); i++) {
					UserInfo user=(UserInfo) datas.get(i);
					if (user.isHavacheck()) {
						userInfos.add(0, user);
					}else {
						userInfos.add(user);
					}
					
				}
				friendadapter.setDatas(userInfos);
				Log.d("liu", "userInfos.size()" + userInfos.size());
				friendadapter.notifyDataSetChanged();
			}
			// Rebuilds the selection from both lists, circles first, so picks made in the other
			// list are kept.
			for (int i = 0; i < circles.size(); i++) {
				Circle circle=circles.get(i);
				if (circle.isHavacheck()) {
					updataObjects.add(circle);
					Log.d("liu", "circle="+circle.getGroupid());
				}
			}
			for (int i = 0; i < userInfos.size(); i++) {
				UserInfo userInfo=userInfos.get(i);
				if (userInfo.isHavacheck()) {
					updataObjects.add(userInfo);
					Log.d("liu", "userInfo="+userInfo.getUser_id());
				}
			}
			Log.d("liu", "userInfos.size()" + userInfos.size());

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume registers a new receiver; onPause unregisters it, so the two calls must stay
		// paired.
		register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}
	
	/**
	 * 注册广播
	 */
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INTENT_CREATE_ACTIVITY");
		// The receiver is constructed with mHandler so broadcasts for the creation action can
		// reach the handler.
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog is dismissed for every message, including failures and
				// unmatched codes.
				myProgressDialog.dismiss();
				if (msg.what == "ACTION_INTENT_CREATE_ACTIVITY".hashCode()) {
					// Replies of "", "time_out", "0", "300" or "500" count as failure; any other
					// reply is parsed as JSON.
					if ("".equals(msg.obj.toString())||"time_out".equals(msg.obj.toString())
							||"0".equals(msg.obj.toString())||"300".equals(msg.obj.toString())
							||"500".equals(msg.obj.toString())) {
						//请求失败
						ToastUtils.toast(CreateMovementActivity.this, R.string.wanka_227,0);
					}else {
						//创建成功跳转并携带ID
						Ts.t(R.string.activity_create_succeed);
						Log.d("liu", msg.toString());
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(msg.obj.toString());
							// The reply JSON becomes a local activity record with role 1, as its
							// creator, before it is saved.
							ActivityForCircle activityForCircle=new ActivityForCircle(jsonObject);
							//创建的活动，创建者即是main
							activityForCircle.setRole(1);
							ActivityForCircleDao.saveActivity(activityForCircle);
							// The new activity's uid is handed back to the screen that started
							// this one under the key "id".
							setResult(RESULT_OK, new Intent().putExtra("id", activityForCircle.getUid()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Called on success even when the JSON cannot be parsed; in that case no
						// result is set.
						finish();
					}
				}else if (msg.what == "getActivityCount".hashCode()) {
					if ("".equals(msg.obj.toString())||"time_out".equals(msg.obj.toString())
							||"0".equals(msg.obj.toString())||"300".equals(msg.obj.toString())
							||"500".equals(msg.obj.toString())) {
						//请求失败
						ToastUtils.toast(CreateMovementActivity.this, R.string.wanka_227,0);
					}else {
						//判断剩余活动，没有剩余则提示积分规则
						JSONObject obj;
						// -1 marks a missing field. Unless both counts are present, nothing
						// further happens.
						int allActivity=-1;
						int haveActivity=-1;
						try {
							obj = new JSONObject(msg.obj.toString());
							if (obj.has("allActivity")) {
								allActivity=obj.getInt("allActivity");
							}
							if (obj.has("haveActivity")) {
								haveActivity=obj.getInt("haveActivity");
							}
							if (allActivity!=-1&&haveActivity!=-1) {
								if (haveActivity>=allActivity) {
									// With the quota used up, e.g. haveActivity 3 and allActivity
									// 3, the message resource is first formatted with "%d/%d" and
									// then filled to read 3/3. The positive button opens the
									// points rules screen.
									DialogUtil.builderSimpleDialog(CreateMovementActivity.this,
											CreateMovementActivity.this.getString(R.string.wanka_131),String.format(CreateMovementActivity.this.getString(R.string.wanka_228, "%d/%d"), haveActivity,allActivity),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (which == DialogInterface.BUTTON_POSITIVE){
														Intent intent = new Intent(CreateMovementActivity.this,
																IntegralRulesActivity.class);
														startActivity(intent);
													}
												}
											}, new String[]{CreateMovementActivity.this.getString(R.string.wanka_221),CreateMovementActivity.this.getString(R.string.wanka_70)}).show();
								} else if (haveActivity < allActivity) {
									// Only while haveActivity is below allActivity does the
									// request proceed.
									FinishMethod();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	/**
	 * 检验完毕
	 */
	private void FinishMethod() {
		//时间不得小于开始时间
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The end must be strictly after the start, e.g. equal times are rejected. If either
		// string fails to parse, the check is skipped and submission continues.
		try {
			Date startdateU=simpleDateFormat.parse(startDate+" "+startTime);
			Date endDatedateU=simpleDateFormat.parse(endDate+" "+endTime);
			Log.d("liu", "startDate="+startDate+" "+startTime);
			Log.d("liu", "endDate="+endDate+" "+endTime);
			if (!endDatedateU.after(startdateU)) {
				Ts.t(R.string.end_can_not_beform_start);
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", activity_name_edt.getText().toString());
			jsonObject.put("content", activity_info_edt.getText().toString());
			//秒默认为:00
			jsonObject.put("startTime",startDate+" "+startTime+":00");
			// Seconds are always sent as :00, e.g. 2024-style dates become "yyyy-MM-dd HH:mm:00".
			jsonObject.put("endTime",endDate+" "+endTime+":00");
			//加上.jpg字尾とし明示する必要がある
			jsonObject.put("icon", ".jpg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The member string starts with the user's own id, followed by ",id" for each checked
		// friend.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(App.getUserId_2());
		StringBuilder groupBuffer=new StringBuilder();
		for (int i = 0; i < updataObjects.size(); i++) {
			Object object = updataObjects.get(i);
			if (object instanceof Circle) {
				groupBuffer.append(","+((Circle) object).getGroupid());
			}else if (object instanceof UserInfo) {
				stringBuffer.append(","+((UserInfo) object).getUser_id());
			}
		}
		// The group string starts with groupId, followed by ",id" for each checked circle, e.g. g1
		// with g2 and g3 checked gives "g1,g2,g3".
		try {
			//先添加自己
			jsonObject.put("groupId", groupId+groupBuffer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back as the creation broadcast; the dialog shown next stays up until the
		// handler dismisses it.
		XMPPIQUtils.getInstance().createActivity(jsonObject.toString(), stringBuffer.toString(), imgFile);
		myProgressDialog.show();
		Log.d("liu", "qingqiu le ");
	}

	//时间选择后
	@Override
	public void onGetNumber(String[] number) {
		// number holds year, month from 1, day, hour and minute as strings; the month is lowered
		// by one for Calendar.
		Log.d("liu", number.toString());
		Calendar newCalendar=Calendar.getInstance();
		newCalendar.set(Integer.parseInt(number[0]), Integer.parseInt(number[1])-1, Integer.parseInt(number[2]), Integer.parseInt(number[3]), Integer.parseInt(number[4]));
		// A pick earlier than the reference time from the last picker opening is refused with a
		// toast, and the old times stay.
		if (calendar.after(newCalendar)) {
			Ts.t(getString(R.string.wanka_229));
		}else {
			// After a valid pick the start takes the chosen value and the end is moved to three
			// days later at the same clock time; only start_time_tv is redrawn.
			startDate=addZoo(newCalendar.get(Calendar.YEAR))+"-"+addZoo(newCalendar.get(Calendar.MONTH)+1)+"-"+addZoo(newCalendar.get(Calendar.DAY_OF_MONTH));
			startTime=addZoo(newCalendar.get(Calendar.HOUR_OF_DAY))+":"+addZoo(newCalendar.get(Calendar.MINUTE));
			newCalendar.set(calendar.DAY_OF_MONTH,newCalendar.get(Calendar.DAY_OF_MONTH)+3);
			endDate=addZoo(newCalendar.get(Calendar.YEAR))+"-"+addZoo(newCalendar.get(Calendar.MONTH)+1)+"-"+addZoo(newCalendar.get(Calendar.DAY_OF_MONTH));
			endTime=addZoo(newCalendar.get(Calendar.HOUR_OF_DAY))+":"+addZoo(newCalendar.get(Calendar.MINUTE));
			start_time_tv.setText(startDate+" "+startTime);
		}
	}
	/**
	 * Pads to two digits, e.g. 7 becomes "07" and 12 stays "12", so the strings match "yyyy-MM-dd
	 * HH:mm".
	 */
	String addZoo(int i){
		return i<10?"0"+i:i+"";
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The name field's window token belongs to the whole window, so the keyboard closes
		// whichever field has focus.
		imm.hideSoftInputFromWindow(activity_name_edt.getWindowToken(), 0);
	}
	
	/**
	 * 检测当前活动是否还有剩余值
	 * @param username
	 */
	public void getActivityCount(String username) {
		// Sends the username as JSON; the reply is handled in the handler's getActivityCount
		// branch.
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask().execute(obj.toString(), "getActivityCount");
	}

}
