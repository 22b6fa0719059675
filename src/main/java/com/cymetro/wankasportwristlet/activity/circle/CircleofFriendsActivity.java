/*
 * Shows a four-tab circle screen (my circles, hot circles, friends, hot activities) and holds the
 * lists that each tab fragment reads through the getters. Stored friends and circles are loaded
 * from the DAOs on a worker thread. An INIT_DATA_OK message then redraws the circle and friend
 * tabs and starts three HTTP requests. Each response comes back to the same handler, keyed by the
 * hash code of its request name, and is parsed, merged into the shared lists and pushed to the
 * matching fragment through NotifyFragment.refresh. A bound XmppConnectionService and registered
 * broadcasts drive the login-state title and later reloads.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XmppConnectionService;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.ListUtil;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.cymetro.wankasportwristlet.view.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈
 *
 */
public class CircleofFriendsActivity extends BaseTitleFragmentActivity
		implements SearchView.SearchCallback {
	/**
	 * Sent as pageRow in every paged request, for hot circles, search results and hot activities.
	 */
	public static final int PAGE_NUM = 15;// 分页时每页加载的数量

	/**
	 * 页面修改标识
	 */
	public final static int INIT_DATA_OK = 1001;
	/**
	 * These type codes are passed as the first argument of NotifyFragment.refresh, so the
	 * receiving fragment can tell a plain redraw, a new page of hot circles, search results, hot
	 * activities and a timeout apart.
	 */
	public final static int REFRESH_BASE = 0;
	public final static int REFRESH_LOAD_HOT_GROUP = 1;// 加载热门圈子
	public final static int REFRESH_LOAD_SEARCH_GROUP = 2;// 加载圈子查询
	public final static int REFRESH_LOAD_HOT_ACTIVITY = 3;// 加载热门活动
	public final static int REFRESH_LOAD_TIME_OUT = 4;// 网络返回超时

	private static final String TAB_FRIENDS = "friends";
	private static final String TAB_CIRCLES = "circle";
	private static final String TAB_HOT_CIRCLES = "hot_circle";
	private static final String TAB_HOT_ACTIVITY = "hot_activity";
	private LinearLayout mRootLayout;
	private TabWidget mTabWidget;// 分页
	private TextView textViewA, textViewB, textViewC, textViewD;

	/**
	 * Tag of the selected tab. It starts as the circles tab, the first tab added, and decides what
	 * the right title button opens.
	 */
	private String curTabId = TAB_CIRCLES;

	private SearchView searchView;

	/** 我的好友列表 */
	ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
	/** 我创建的+我加入的 */
	ArrayList<Circle> myCircles = new ArrayList<Circle>();
	/** 热门圈子列表 */
	ArrayList<Circle> hotCircles = new ArrayList<Circle>();
	/** 圈子查询 */
	ArrayList<Circle> searchCircles = new ArrayList<Circle>();
	/** 热门活动列表 */
	ArrayList<ActivityForCircle> hotActivitys = new ArrayList<ActivityForCircle>();

	/**
	 * Each counter starts at 1 and grows only when a response returns a non-empty page. For
	 * example, a first hot-circle reply of 15 items makes the next request ask for pageNum 2,
	 * while an empty reply leaves it at 2.
	 */
	int pageHotCircle = 1;// 热门圈子当前页数
	int pageSearchCircle = 1;// 查询圈子当前页数
	int pageHotActivity = 1;// 热门活动当前页数

	/**
	 * Counts onStart calls so the first start, already covered by refreshAllData in onCreate, does
	 * not reload twice.
	 */
	private int iRefreshTime = 0;

	private XmppConnectionService mService;
	private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_of_friends);
		Log.d("liu", "circleOfFriendsOcreate");
		// init must run before initTabHost, and the tabs must exist before refreshAllData posts
		// INIT_DATA_OK, otherwise the tag lookups find no fragments.
		init();
		initTabHost();
		needShowLoadFailToast = false;
		setRightImageBtnBg(R.drawable.circle_add);
		showRightImageButton();
		refreshAllData();// 刷新
		// The binding is released in onDestroy, and the title is set once the connection delivers
		// the service.
		bindService(new Intent(this, XmppConnectionService.class), conn, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(conn);
	}

	@Override
	protected boolean isNeedShowLoading() {
		return App.getInstance().isNeedShowLoadingForCircle();
	}

	@Override
	protected void onStart() {
		// Post-increment: the first call sees 0 and skips, and every later start reloads both
		// lists from the database.
		if (iRefreshTime++ > 0) {
			loadFriends();
			loadCircles();
			notifyFragmentRefresh();
		}
		super.onStart();
	}

	public void loadFriends() {
		friends.clear();
		// Index 0 always holds a blank UserInfo ahead of the stored friends, so this list is never
		// empty after loading.
		friends.add(new UserInfo());
		friends.addAll(UserRelationDao.getFriendsRelationList());
	}

	public void loadCircles() {
		myCircles.clear();
		myCircles.addAll(CircleDao.obtainAllCircle(0));
	}

	/**
	 * 通知所有的显示刷新
	 */
	public void notifyFragmentRefresh() {
		// Only the circles and friends tabs are redrawn here; the hot tabs are updated from
		// network responses instead.
		notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(TAB_CIRCLES),
				REFRESH_BASE);
		notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(TAB_FRIENDS),
				REFRESH_BASE);

	}

	/**
	 * 刷新所有fragment的所有数据(所有Fragment必须要在刷新数据后通知用户刷新)
	 */
	public void refreshAllData() {
		// The DAO reads run off the main thread, and the handler message moves the follow-up
		// fragment work back onto the handler's thread.
		new Thread() {
			public void run() {

				loadFriends();
				loadCircles();
				mHandler.sendEmptyMessage(CircleofFriendsActivity.INIT_DATA_OK);
			}
		}.start();

	}

	/**
	 * findFragmentByTag returns null when no fragment with that tag has been added, and then
	 * nothing happens. The cast requires every tab fragment to implement NotifyFragment.
	 */
	private void notifyFragmentRefresh(Fragment fragment, int type, Object... args) {
		if (fragment != null) {
			((NotifyFragment) fragment).refresh(type, args);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		register();
		Log.d("liu", "circleOfonResume");
	}

	/**
	 * 注册广播
	 */
	private void register() {
		// A new receiver is created on every resume and unregistered in onPause, so broadcasts
		// reach mHandler only while the screen is in front. The handler has branches for the hash
		// codes of the first two actions.
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_REFRESH_INTERFACE");
		intentFilter.addAction("ACTION_INTENT_GET_NEW_MSG");
		intentFilter.addAction("ACTION_LOGIN_MESSAGE");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	protected void onRightImageBtnClick() {
		super.onRightImageBtnClick();
		// Only two cases are needed because the tab listener hides this button on both hot tabs.
		if (TAB_FRIENDS.equals(curTabId)) {
			// 转到邀请好友页面
			Intent intent = new Intent(this, InviteFriendsActivity.class);
			startActivity(intent);
		} else if (TAB_CIRCLES.equals(curTabId)) {
			// 转到创建页面
			Intent intent = new Intent(this, CreateCircleForTypeActivity.class);
			startActivity(intent);
		}
	}

	private void init() {
		setTitle(getResources().getString(R.string.item_friend_circle));

		mRootLayout = (LinearLayout) FindView.byId(this, R.id.linear_layout);
	}

	/**
	 * 初始化4个选项卡
	 */
	private void initTabHost() {
		FragmentTabHost mTabHost = (FragmentTabHost) FindView.byId(this, android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_real_content);

		mTabWidget = mTabHost.getTabWidget();

		// 选项卡-好友列表
		View viewA = getLayoutInflater().inflate(R.layout.circle_tab, null);

		textViewA = (TextView) viewA.findViewById(R.id.textView1);
		textViewA.setText(R.string.friend_list);

		// 选项卡-我的圈子
		View viewB = getLayoutInflater().inflate(R.layout.circle_tab, null);

		textViewB = (TextView) viewB.findViewById(R.id.textView1);
		textViewB.setText(R.string.my_circle);

		// 选项卡-热门圈子
		View viewC = getLayoutInflater().inflate(R.layout.circle_tab, null);

		textViewC = (TextView) viewC.findViewById(R.id.textView1);
		textViewC.setText(R.string.hot_circle);

		// 选项卡-热门活动
		View viewD = getLayoutInflater().inflate(R.layout.circle_tab, null);

		textViewD = (TextView) viewD.findViewById(R.id.textView1);
		textViewD.setText(R.string.hot_ancticity);

		// Tabs are added in the order circles, hot circles, friends, hot activity, so the friends
		// indicator (viewA) appears third.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CIRCLES).setIndicator(viewB), MyCircleFragment.class,
				null);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_HOT_CIRCLES).setIndicator(viewC),
				HotCircleFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FRIENDS).setIndicator(viewA),
				MyFriendsListFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec(TAB_HOT_ACTIVITY).setIndicator(viewD),
				HotActivityFragment.class, null);

		mTabHost.getTabWidget().setDividerDrawable(getResources().getDrawable(R.drawable.line_01));
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				curTabId = tabId;
				L.p("切换到:", curTabId);
				if (TAB_FRIENDS.equals(tabId)) {
					showRightImageButton();
				} else if (TAB_CIRCLES.equals(tabId)) {
					showRightImageButton();
				} else if (TAB_HOT_CIRCLES.equals(tabId)) {
					dismissRightImageButton();
				} else if (TAB_HOT_ACTIVITY.equals(tabId)) {
					dismissRightImageButton();
				}
			}
		});
	}

	public void onClick(View v) {

	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to come from XmppConnectionService.MyBinder. The
			// current state sets the title right away instead of waiting for a broadcast.
			mService = ((XmppConnectionService.MyBinder) service).getService();
			changeLoginState(mService.getState());
		}
	};

	/**
	 * 更新登录显示状态
	 * 
	 * @param loginState
	 */
	private void changeLoginState(int loginState) {
		// States 0, 1 and 2 each choose a title string; any other value leaves the title
		// unchanged.
		switch (loginState) {
		case 0:
			setTitle(getString(R.string.wanka_212));
			break;
		case 1:
			setTitle(getString(R.string.wanka_211));
			break;
		case 2:
			setTitle(getString(R.string.wanka_210));
			break;
		default:
			break;
		}
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				L.p("msg.what", msg.what);
				// Maps incoming message codes onto the three login states. 502401 re-reads the
				// state from the service and is ignored until the service has connected.
				switch (msg.what) {
				case -47:
				case 401:
				case 502:
					changeLoginState(0);
					break;
				case -3:
					changeLoginState(1);
					break;
				case 0:
					changeLoginState(2);
					break;
				case 502401:
					if (mService != null) {
						changeLoginState(mService.getState());
					}
					break;
				default:
					break;
				}

				// This chain is separate from the switch above, so codes that reach neither the
				// switch nor a branch here are simply ignored.
				if (msg.what == INIT_DATA_OK) {
					try {
						// 刷新所有fragment(因为获取到数据后，都必须更新所有页面)
						notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
								TAB_CIRCLES), REFRESH_BASE);
						notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
								TAB_FRIENDS), REFRESH_BASE);
						// Three requests start together; their replies may arrive in any order,
						// because each is handled by its own branch below.
						getLoginInfo();
						getHotActivity();// 获得热门活动
						getHotCircle(); // 获取热门圈子
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msg.what == "getLoginInfo".hashCode()) {
					// 获取我的圈子和好友列表数据转换并更新
					try {
						// The literal "time_out" in msg.obj marks a timeout. Any other reply must
						// be a JSON object holding the arrays "friend" and "myGroup", or a
						// JSONException ends this branch before the tabs are redrawn.
						if ("time_out".equals((String) msg.obj)) {
							// 超时处理
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_CIRCLES), REFRESH_LOAD_TIME_OUT);
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_FRIENDS), REFRESH_LOAD_TIME_OUT);
						} else {
							JSONObject jsonObject = new JSONObject((String) msg.obj);

							// 获取更新后的好友JSON串
							JSONArray friend = jsonObject.getJSONArray("friend");
							L.p("friend list", friend);

							// 转换好友列表
							ArrayList<UserInfo> newdata = UserInfo.transferJSON2List(friend, 0);

							// Merge rule: an entry equal to a new one is removed and the new one
							// is appended. Updated users therefore replace stale ones and move to
							// the end, and the list is never cleared.
							for (UserInfo u : newdata) {
								if (friends.contains(u)) {
									friends.remove(u);
								}
								friends.add(u);
							}
							UserRelationDao.saveAllRelationList(friends);
							// 获取更新后的我的圈子JSON串
							JSONArray mycicle = jsonObject.getJSONArray("myGroup");
							ArrayList<Circle> newCircle = Circle.transferJSON2List(mycicle);
							// 先标记为自己的圈子
							UserRelationDao.saveMyCircleRelationList(newCircle, 4);
							for (Circle u : newCircle) {
								if (myCircles.contains(u)) {
									myCircles.remove(u);
								}
								myCircles.add(u);
							}
							// The whole merged list is saved, not only the new entries.
							CircleDao.saveCircles(myCircles);
							// 更新数据
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_CIRCLES), REFRESH_BASE);
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_FRIENDS), REFRESH_BASE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == "getHotActivity".hashCode()) {
					try {
						if ("time_out".equals((String) msg.obj)) {
							// 超时处理
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_HOT_ACTIVITY), REFRESH_LOAD_TIME_OUT);
							// Returning here skips the notify at the end of this branch, so the
							// tab receives only the timeout code.
							return;
						}
						JSONArray groupArray = new JSONArray((String) msg.obj);
						ArrayList<ActivityForCircle> activitys = ActivityForCircle
								.transferJSON2List(groupArray);
						// An empty page adds nothing and keeps the counter, but the tab is still
						// notified with the unchanged list.
						if (activitys.size() > 0) {
							hotActivitys.addAll(activitys);
							pageHotActivity++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyFragmentRefresh(
							getSupportFragmentManager().findFragmentByTag(TAB_HOT_ACTIVITY),
							REFRESH_LOAD_HOT_ACTIVITY, hotActivitys);
				} else if (msg.what == "getHotGroup".hashCode()) {
					try {
						if ("time_out".equals((String) msg.obj)) {
							// 超时处理
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_HOT_CIRCLES), REFRESH_LOAD_TIME_OUT);
							return;
						}
						JSONArray groupArray = new JSONArray((String) msg.obj);
						ArrayList<Circle> circles = Circle.transferJSON2List(groupArray);
						if (circles.size() > 0) {
							hotCircles.addAll(circles);
							pageHotCircle++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					notifyFragmentRefresh(
							getSupportFragmentManager().findFragmentByTag(TAB_HOT_CIRCLES),
							REFRESH_LOAD_HOT_GROUP, hotCircles);
				} else if (msg.what == "serachGroup".hashCode()) {
					try {
						if ("time_out".equals((String) msg.obj)) {
							// 超时处理
							notifyFragmentRefresh(getSupportFragmentManager().findFragmentByTag(
									TAB_HOT_CIRCLES), REFRESH_LOAD_TIME_OUT);
							return;
						}
						JSONArray groupArray = new JSONArray((String) msg.obj);
						ArrayList<Circle> circles = Circle.transferJSON2List(groupArray);
						if (circles.size() > 0) {
							searchCircles.addAll(circles);
							pageSearchCircle++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyFragmentRefresh(
							getSupportFragmentManager().findFragmentByTag(TAB_HOT_CIRCLES),
							REFRESH_LOAD_SEARCH_GROUP, searchCircles);
				} else if (msg.what == "ACTION_REFRESH_INTERFACE".hashCode()) {
					// These broadcast branches reload from the database on the handler's thread
					// rather than through refreshAllData.
					loadFriends();
					loadCircles();
					notifyFragmentRefresh();
				} else if (msg.what == "ACTION_INTENT_GET_NEW_MSG".hashCode()) {
					loadCircles();
					notifyFragmentRefresh();
				}
			}
		};
	}

	public void getLoginInfo() {
		JSONObject obj = new JSONObject();
		try {
			// The body carries the user id and the stored last-update times for circles and users.
			// If a put throws, whatever was already added is still sent.
			obj.put("username", App.getUserId_2());
			String circletime = CircleDao.obtainLastTime();
			obj.put("groupUpdateTime", circletime);// 圈子最后更新的时间
			String userTime = UserInfoDao.obtainLastTime();
			obj.put("userUpdateTime", userTime);// 联系人更新最后时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The second argument is the request name; its hashCode is the msg.what value that the
		// handler's reply branch checks.
		new HttpRequestAsyncTask().execute(obj.toString(), "getLoginInfo");
	}

	/**
	 * Lets a caller choose the page that the next getHotCircle asks for, for example back to 1
	 * before a fresh list.
	 */
	public void SetPageHotCircle(int page) {
		pageHotCircle = page;
	}

	/** 获取热门圈子 */
	public void getHotCircle() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("pageNum", pageHotCircle);
			obj.put("pageRow", PAGE_NUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask().execute(obj.toString(), "getHotGroup");
	}

	public void SetPageSearchCircle(int page) {
		pageSearchCircle = page;
	}

	/**
	 * Uses the current pageSearchCircle value. A new search term needs the page reset through
	 * SetPageSearchCircle, or the request continues from the old page number.
	 */
	public void getSearchGroup(String condition) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("condition", condition);
			obj.put("pageNum", pageSearchCircle);
			obj.put("pageRow", PAGE_NUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask().execute(obj.toString(), "serachGroup");
	}

	public void SetPageHotActivity(int page) {
		pageHotActivity = page;
	}

	/*** 获取热门活动 */
	public void getHotActivity() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", App.getUserId_2());
			obj.put("pageNum", pageHotActivity);
			obj.put("pageRow", PAGE_NUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask().execute(obj.toString(), "getHotActivity");
	}

	/**
	 * Each getter returns the activity's own live list, so a fragment sees later merges and any
	 * change it makes is shared.
	 */
	public ArrayList<UserInfo> getFriends() {
		return friends;
	}

	public ArrayList<Circle> getMyCircles() {
		return myCircles;
	}

	public ArrayList<Circle> getHotCircles() {
		return hotCircles;
	}

	public ArrayList<Circle> getSearchCircles() {
		return searchCircles;
	}

	public ArrayList<ActivityForCircle> getHotActivitys() {
		return hotActivitys;
	}

	@Override
	public void doSearch(String key) {
	}

	@Override
	public void changeSearch(List result, String key) {
	}

	@Override
	public void endSearch(SearchView searchLayout) {
		// Clearing the reference makes the back button fall through to normal navigation.
		searchView = null;
		showTop(false);
	}

	@Override
	public void startSearch(SearchView searchLayout) {
		searchView = searchLayout;
		// Shifts the root layout's top padding at once, without animation.
		hideTop(searchLayout, false);
	}

	/**
	 * 监听返回的BUTTON
	 */
	@Override
	public void onBackPressed() {
		// Result code 1998 is set before either path, so it is set even when back only cancels a
		// running search.
		setResult(1998);
		try {
			if (searchView != null && searchView.isSearching()) {
				searchView.cancel();
			} else {
				setResult(1998);
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTop(boolean anim) {
		if (anim) {
			// Animates the TopPadding property of the root layout's wrapper down to 0 over 500 ms.
			ObjectAnimator oa = ObjectAnimator.ofInt(new ViewWrapper(mRootLayout), "TopPadding", 0);
			oa.setDuration(500);
			oa.start();
		} else {
			new ViewWrapper(mRootLayout).setTopPadding(0);
		}
	}

	/**
	 * The padding is the root wrapper's getRawY minus the search view's. For example, a root at
	 * 200 and a search view at 80 give a padding of 120.
	 */
	private void hideTop(View searchLayout, boolean anim) {
		ViewWrapper vw = new ViewWrapper(mRootLayout);
		ViewWrapper vw1 = new ViewWrapper(searchLayout);
		if (anim) {
			ObjectAnimator oa = ObjectAnimator.ofInt(vw, "TopPadding", vw.getRawY()
					- vw1.getRawY());
			oa.setDuration(500);
			oa.start();
		} else {
			vw.setTopPadding(vw.getRawY() - vw1.getRawY());
		}
	}

	@Override
	protected void onTitleClick() {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 这里判断是否有数据更新
		BaseGroupEntity entity = App.getInstance().getGroupEntity();
		if (entity != null) {
			if (entity instanceof ActivityForCircle) {
				// The tab is redrawn only when ListUtil.replace reports that a matching entry was
				// replaced.
				if (ListUtil.replace(hotActivitys, (ActivityForCircle) entity)) {
					notifyFragmentRefresh(
							getSupportFragmentManager().findFragmentByTag(TAB_HOT_ACTIVITY),
							REFRESH_LOAD_HOT_ACTIVITY, hotActivitys);
				}
			} else if (entity instanceof Circle) {
				// 需要替换
				if (ListUtil.replace(hotCircles, (Circle) entity)) {
					notifyFragmentRefresh(
							getSupportFragmentManager().findFragmentByTag(TAB_HOT_CIRCLES),
							REFRESH_LOAD_HOT_GROUP, hotCircles);
				}

			}
			App.getInstance().setGroupEntity(null);
		}
	}
}
