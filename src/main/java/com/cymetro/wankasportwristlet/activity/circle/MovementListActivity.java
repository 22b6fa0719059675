/*
 * Shows a group's or a friend's activities in two tabs, ongoing and ended, loading them page by
 * page from an HTTP service. getMovement posts a paged JSON request. The handler parses the reply,
 * saves the activities to the local database, and records their ids and the next page number.
 * refreshData then reloads each id from the database and sorts it into not-started, ongoing or
 * ended by comparing its start and end with the server time. The tab fragments are told to redraw
 * from those public lists, and broadcasts received between onResume and onPause trigger the same
 * reload.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Ts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *此类是进入群之后的页面，用于显示群的活动。
 */
public class MovementListActivity extends BaseTitleFragmentActivity
		implements View.OnClickListener {

	private String curTabId = "A";

	private TextView textViewA, textViewB;
	private MyBroadcastReceiver mReceiver;
	private String groupID = "";
	private String TAG_START_FRAGMENT = "ongoing";
	private String TAG_END_FRAGMENT = "end";
	private int endmovementPage = 1;
	private int onGoingmovementPage = 1;
	private int pageRow = 10;
	/**
	 * Rows returned by the last ended-activity page; noMoreData compares this with pageRow.
	 */
	private int newEndMovementForNetRow = 10;// 从网络请求的结束表单，如果小于pagerow就提示没有了
	private int newOngogingMoventForNetRow = 10;// 从网络请求的正在进行表单，如果小于pagerow就提示没有了
	private String friendId = "";
	/**
	 * Server time from the last reply; while it is empty, refreshData falls back to the device
	 * clock.
	 */
	private String systemTime="";// 系统当前时间
	// 在群信息页面点击进入和在好友信息页面点击进入的显示差异
	private List<ActivityForCircle> showActivitys = new ArrayList<ActivityForCircle>();// 用于显示的列表,从
																						// 数据库取Activity
																						// 是根据此List
																						// 取的
	private List<String> showActivitysId = new ArrayList<String>();// 从服务器直接接受到的ActivityID列表，用于获取Activity
	/**
	 * refreshData clears and refills these three lists in place, so anything holding them through
	 * the getters sees the new contents.
	 */
	public ArrayList<ActivityForCircle> endActivitydata = new ArrayList<ActivityForCircle>();// 结束的活动
	public ArrayList<ActivityForCircle> notStartActivitydata = new ArrayList<ActivityForCircle>();// 暂没开始的活动
	public ArrayList<ActivityForCircle> ongoingActivitydata = new ArrayList<ActivityForCircle>();// 正在进行的活动

	public ArrayList<ActivityForCircle> getEndActivitydata() {
		return endActivitydata;
	}

	public ArrayList<ActivityForCircle> getNotStartActivitydata() {
		return notStartActivitydata;
	}

	public ArrayList<ActivityForCircle> getOngoingActivitydata() {
		return ongoingActivitydata;
	}

	private void init() {
		setTitle(getResources().getString(R.string.movement));
		// An empty friend id means the list was opened from a group, and only then is the add
		// button shown for creating an activity.
		if (isFromCircle()) {// 看群的活动列表
			showRightImageButton();
		}
		setRightImageBtnBg(R.drawable.add);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_list);
		mReceiver = new MyBroadcastReceiver(mHandler);
		groupID = getIntent().getStringExtra("groupid");
		friendId = getIntent().getStringExtra("User_id");

		initTabHost();
		init();
		// 第一次加载
		getMovement(1);
		getMovement(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also picks up an id added by onActivityResult, which runs before onResume on return from
		// the create screen.
		refreshData();
		register();
		Log.d("dev", "movement_acticity_onResume");

	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_INTERFACE");
		filter.addAction("ACTION_MESSAGE_COME_REFRESH_INTERFACE");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Handler createHandler() {

		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d("dev", "msg=" + msg.toString());
				try {
					// A message whose payload equals this string only redraws both tabs, without
					// parsing or reloading anything.
					if (getString(R.string.wanka_244).equals(msg.obj)) {
						notifyEndFragmentRefresh();
						notifyOngoingFragmentRefresh();
					} else {
						if (msg.what == "getActivityByGroupId".hashCode()
								|| msg.what == "getFriendActivity".hashCode()) {// 网络请求返回
							JSONObject json = new JSONObject(msg.obj.toString());
							JSONArray array = json.getJSONArray("activity");
							systemTime = json.getString("systemTime");
							Log.d("dev", array.length() + "chang0");
							ArrayList<ActivityForCircle> netActivityList = new ArrayList<ActivityForCircle>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								netActivityList.add(new ActivityForCircle(obj));
							}
							// "isend" 0 marks an ongoing page. The next page to request is the
							// returned pageNum plus one, so "1" gives 2.
							if (json.get("isend").toString().equals("0")) {// 正在进行的活动
								onGoingmovementPage = Integer.parseInt(json
										.getString("pageNum")) + 1;
								// The row count of this page is kept so noMoreData can tell
								// whether a full page came back.
								newOngogingMoventForNetRow = array.length();
								ActivityForCircleDao
										.saveActivitys(netActivityList);// 保存到数据库
								addIdToShowList(netActivityList);
								refreshData();
								notifyOngoingFragmentRefresh();
							} else {
								endmovementPage = Integer.parseInt(json
										.getString("pageNum")) + 1;
								newEndMovementForNetRow = array.length();
								ActivityForCircleDao
										.saveActivitys(netActivityList);// 保存到数据库
								addIdToShowList(netActivityList);
								refreshData();
								notifyEndFragmentRefresh();
							}

						} else if (msg.what == "ACTION_REFRESH_INTERFACE"
								.hashCode()) {// 收到刷新通知，重新刷新布局
							refreshData();
							notifyEndFragmentRefresh();
							notifyOngoingFragmentRefresh();
						} else if (msg.what == "ACTION_MESSAGE_COME_REFRESH_INTERFACE"
								.hashCode()) {// 活动消息到来，刷新数据
							refreshData();
							notifyEndFragmentRefresh();
							notifyOngoingFragmentRefresh();

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Keeps the order of first arrival and skips ids already present, so a repeated page adds no
	 * duplicates.
	 */
	private void addIdToShowList(List<ActivityForCircle> netActivity) {
		for (ActivityForCircle ac : netActivity) {
			if (!showActivitysId.contains(ac.getUid())) {
				showActivitysId.add(ac.getUid());
			}
		}

	}

	/**
	 * 正在进行活动列表已经加载
	 */
	private void notifyOngoingFragmentRefresh() {
		// Sends type 1 with both the ongoing and the not-started lists; the ongoing tab receives
		// both.
		notifyFragmentRefresh(
				getSupportFragmentManager().findFragmentByTag(TAG_START_FRAGMENT),
				1, ongoingActivitydata,
				notStartActivitydata);
	}

	private void notifyEndFragmentRefresh() {
		notifyFragmentRefresh(
				getSupportFragmentManager().findFragmentByTag(TAG_END_FRAGMENT),
				1, endActivitydata);// 通知fragment数据加载完毕
	}

	public boolean isFromCircle() {
		// A null or blank friend id means the group view; any other value means a friend's
		// activities.
		return friendId == null || friendId.trim().equals("");
	}

	/**
	 * 判断是不是没有数据了，告诉用户
	 * 
	 * @param isend
	 *            0 为正在进行的活动，1 为已结束的活动
	 * @return 没有更多数据时为 true
	 */
	public boolean noMoreData(int isend) {
		// Shows a toast and returns true when the last page of that kind had fewer rows than
		// pageRow; for example, 7 rows against 10 means no more data. Any isend other than 0 or 1
		// returns false.
		if (isend == 0) {
			if (newOngogingMoventForNetRow < pageRow) {// 从网络请求的数据小于每页数据时，提示没有更多数据了
				Ts.t(getString(R.string.wanka_245));
			} else {
				return false;
			}
		} else if (isend == 1) {
			if (newEndMovementForNetRow < pageRow) {
				Ts.t(getString(R.string.wanka_245));
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 刷新数据列表，分类为暂没开始的活动，结束的活动，正在进行的活动
	 */
	public void refreshData() {
		// Rebuilt from the id list on each call, reading every activity from the local database
		// rather than from the network replies.
		showActivitys.clear();
		// When viewing one's own list, the own-activity lookup is used and ids it cannot find are
		// skipped. The other branch may add nulls, which the sorting loop skips.
		if (App.getUserId_2().equals(friendId)) {
			// 是自己的活动
			for (String id : showActivitysId) {
				ActivityForCircle ac = ActivityForCircleDao
						.getMyActivityById(id);
				if (ac != null)
					showActivitys.add(ac);
			}
		} else {
			// 是调用方查看看他人的活动列表
			for (String id : showActivitysId) {
				showActivitys
						.add(ActivityForCircleDao.getActivityById(id));
			}
		}
		notStartActivitydata.clear();
		endActivitydata.clear();
		ongoingActivitydata.clear();
		 Date currDate = new Date();// 当前时间
		 // Prefers the server's time, so the classification does not depend on the device clock.
		 if (!TextUtils.isEmpty(systemTime)) {
			 currDate = TimeUtil.string2Date(systemTime);
			 }
		for (ActivityForCircle ac : showActivitys) {
			L.wBug("加载的活动：", ac);
			if (ac != null) {

				Date endcalendar = TimeUtil.string2Date(ac.getEndTime());
				Date stratcalendar = TimeUtil.string2Date(ac.getStartTime());
				// A start after now means not started; otherwise an end before now means ended;
				// anything else is ongoing. For example, with now at 10:00, 11:00–12:00 is not
				// started, 08:00–09:00 is ended, and 09:00–11:00 is ongoing.
				if (stratcalendar.after(currDate)) {
					notStartActivitydata.add(ac);
				} else if (endcalendar.before(currDate)) {
					endActivitydata.add(ac);
				} else {
					ongoingActivitydata.add(ac);
				}
			}
		}

	}

	@Override
	protected void onRightImageBtnClick() {
		Intent intent = new Intent(this, CreateMovementActivity.class);// 新建活动，跳转到建活动页面
		intent.putExtra("groupId", groupID);
		startActivityForResult(intent, 10123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new activity's id is appended here; its data is read from the database when onResume
		// calls refreshData.
		if (resultCode == Activity.RESULT_OK && requestCode == 10123) {
			showActivitysId.add(data.getStringExtra("id"));
		}
	}

	private void initTabHost() {
		FragmentTabHost mTabHost = (FragmentTabHost) FindView.byId(this,
				android.R.id.tabhost);
		// Tab fragments are placed in fl_real_content and tagged with the tab ids, which the
		// notify methods use to find them.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_real_content);
		View viewA = getLayoutInflater().inflate(R.layout.circle_tab, null);
		textViewA = (TextView) viewA.findViewById(R.id.textView1);
		textViewA.setText(R.string.movement_ongoing);// 正在进行的活动标题
		View viewB = getLayoutInflater().inflate(R.layout.circle_tab, null);
		textViewB = (TextView) viewB.findViewById(R.id.textView1);
		textViewB.setText(R.string.movement_end);// 已经结束的活动标题

		mTabHost.addTab(mTabHost.newTabSpec(TAG_START_FRAGMENT)
				.setIndicator(viewA), OngoingActivitiesFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_END_FRAGMENT)
				.setIndicator(viewB), EndActivityFragment.class, null);
		mTabHost.getTabWidget().setDividerDrawable(
				getResources().getDrawable(R.drawable.line_01));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				curTabId = tabId;
				if (TAG_START_FRAGMENT.equals(curTabId)) {
				} else if (TAG_END_FRAGMENT.equals(curTabId)) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * isEnd 0 asks for ongoing activities and any other value asks for ended ones, each with its
	 * own page counter.
	 */
	public void getMovement(int isEnd) {

		JSONObject obj = new JSONObject();

		try {

			obj.put("groupId", groupID);
			obj.put("pageRow", pageRow);
			obj.put("updateTime", "");
			obj.put("username", App.getUserId_2());
			if (isEnd == 0) {
				obj.put("isend", isEnd);
				obj.put("pageNum", onGoingmovementPage);
			} else {
				obj.put("isend", isEnd);
				obj.put("pageNum", endmovementPage);
			}
			Log.d("dev", "json=" + obj.toString());
			// The handler matches replies by the hash code of this method name.
			if (isFromCircle()) {
				new HttpRequestAsyncTask().execute(obj.toString(),
						"getActivityByGroupId");
			} else {// 好友的活动
				// Friend requests add the friend's name and use a different method name.
				obj.put("friendname", friendId);
				new HttpRequestAsyncTask().execute(obj.toString(),
						"getFriendActivity");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知fragment类型
	 * 
	 * @param f
	 *            要通知的fragment，可为null
	 * @param type
	 *            任务的类型
	 * @param obj
	 *            该类型对应的参数
	 */
	private void notifyFragmentRefresh(Fragment f, int type, Object... obj) {
		// A tab fragment not created yet is null and gets no notice; any fragment that is found
		// must implement NotifyFragment.
		if (f != null) {
			((NotifyFragment) f).refresh(type, obj);

		}
	}

}
