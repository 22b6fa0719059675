/*
 * Lists the members of a circle or activity ranked by points, 25 per page, with the viewer's own
 * ranking fetched separately into the adapter. Pulling from the bottom fetches the next page and
 * appends it, tapping a row opens that user's profile, and a long press lets the creator remove a
 * member through an XMPP IQ. Server replies and the delete and user-service broadcasts arrive in
 * one handler, keyed by the hash code of the request or action name. The currMember and
 * removingMember fields hold the user an IQ was sent for until the matching broadcast comes back.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.wankasportwristlet.adapter.CircleMemberAdapter;
import com.cymetro.wankasportwristlet.adapter.OnAdapterBtnClickListener;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMemberActivity extends BaseTitleActivity {

	private PullToRefreshListView listView;
	CircleMemberAdapter adapter;
	BaseGroupEntity baseEntity;
	ArrayList<UserInfo> members = new ArrayList<>();
	/**
	 * Next page number to request; it starts at 1 and goes up by one after each page reply is
	 * parsed.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_member);
		baseEntity = (BaseGroupEntity) getIntent().getSerializableExtra(
				"circle");
		setTitle(baseEntity.isCircle() ? getString(R.string.wanka_202) : getString(R.string.wanka_203));
		findView();
		// Both requests are sent at once and may be answered in either order; the ranking branch
		// redraws rows only if data is already present.
		getRankingGA();
		getMemberSortByPoint();
	}

	private void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pulling up from the end triggers a refresh, which loads the next page instead of
		// reloading the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMemberSortByPoint();
			}
		});
		adapter = new CircleMemberAdapter(this,
				((baseEntity != null && baseEntity.isCircle()) ? getString(R.string.wanka_320) : getString(R.string.wanka_22)),
				members);
		adapter.setOnBtnClickListener(new OnAdapterBtnClickListener() {
			@Override
			public void onBtnClick(Object... objects) {
				// The adapter passes the clicked UserInfo as the first argument; it is kept in
				// currMember so the "com.lvtech.userservice" broadcast can store that user's
				// nickname.
				UserInfo u = (UserInfo) objects[0];
				currMember = u;
				UsersService_IQ iq = new UsersService_IQ(u.getUser_id(), App.getInstance().getUserInfo().getNick(),
						App.getUserId_2());
				Log.d("rd62", "send message" + iq.toXML());
				XMPPIQUtils.getInstance().setDialog(CircleMemberActivity.this).sendIQPacket(iq);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No row opens while the self rank is 0, which the ranking branch sets on any
				// failure, or while the rank is 1 and the adapter holds a single item.
				if (adapter.GetSelfRankIndex() == 0) {
					return;
				}
				else if (adapter.GetSelfRankIndex() == 1 && adapter.GetDataSize() == 1) {
					return;
				}
				// List positions are offset by four from members indices, so position 4 opens
				// members.get(0) and lower positions open nothing.
				if (position < 4) {
					return;
				}
				final int realPosition = position - 4;
				//跳转到用户信息界面
				final UserInfo userInfo = members.get(realPosition);
				//如果不是自己，则可弹转
				if (!userInfo.getUser_id().equals(App.getUserId_2())) {
					Intent intent = new Intent(CircleMemberActivity.this, UserInfoActivity.class);
					intent.putExtra("userinfo", userInfo);
					startActivity(intent);
				}
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
										   final long id) {
				if (adapter.GetSelfRankIndex() == 0) {
					return false;
				}
				else if (adapter.GetSelfRankIndex() == 1 && adapter.GetDataSize() == 1) {
					return false;
				}
				if (position < 4) {
					return false;
				}
				final int realPosition = position - 4;
				// Same four-row offset as a tap.
				final UserInfo userInfo = members.get(realPosition);
				//创建者权限
				if (baseEntity.isCreater()) {
					// The creator cannot remove themselves.
					if (userInfo.getUser_id().equals(App.getUserId_2())) {
						return false;
					}
					DialogUtil.builderSimpleDialog(CircleMemberActivity.this, getString(R.string.wanka_204), getString(R.string.wanka_205) +
							userInfo.getNick() + getString(R.string.wanka_206),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// The member is recorded before the IQ is sent, so the
											// later delete broadcast knows which row to drop.
											removingMember = userInfo;
											// Code 11 is sent for a circle and 12 for an activity,
											// together with the group id and the member's user id.
											int i = baseEntity.isCircle() ? 11 : 12;
											UsersService_IQ iq = new UsersService_IQ(i,
													baseEntity.getID()
													, userInfo.getUser_id()
											);
											XMPPIQUtils.getInstance().setDialog(CircleMemberActivity.this).sendIQPacket(iq);
											break;
									}
								}
							}, new String[]{
							getString(R.string.wanka_207), getString(R.string.wanka_70)
					}).show();
					// Returning true consumes the long press, so the tap listener does not also
					// open the profile.
					return true;
				}
				return false;
			}
		});
	}

	private UserInfo currMember;
	private UserInfo removingMember;

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == "com.lvtech.userservice".hashCode()) {
					// Saves the nickname of the user last chosen through the adapter button.
					UserRelationDao.updateNewFriendsNickname(currMember.getNick(), currMember.getUser_id());
				} else if (msg.what == "getMemberSortByPoint".hashCode()) {
					// Ends the pull spinner when this reply came from a pull.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					try {
						JSONArray jsArr = new JSONArray((String) msg.obj);
						// New rows are appended to the existing list, each built with the entity's
						// relation type parsed as an integer, and the whole list then goes to
						// UserRelationDao.setFriendRelation; the page counter advances even when a
						// page is empty.
						members.addAll(UserInfo.transferJSON2List(jsArr, Integer.valueOf(baseEntity.getRelationType())));
						UserRelationDao.setFriendRelation(members);
						page++;
						if (members != null && members.size() > 0) {
							adapter.setData(members);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == "USER_SERVICE_DELETE_CIRCLE_MEMBER".hashCode()) {
					L.p("删除了圈子成员" + msg.obj);
					// The broadcast carries a group id; a row is removed only when it matches this
					// entity and a removal is pending, and clearing removingMember means a
					// repeated broadcast removes nothing.
					if (baseEntity.getID().equals(msg.obj.toString()) && removingMember != null) {
						members.remove(removingMember);
						removingMember = null;
						adapter.setData(members);
					}
				} else if (msg.what == "USER_SERVICE_DELETE_ACTIVITY_MEMBER".hashCode()) {
					L.p("删除了活动成员" + msg.obj);
					if (baseEntity.getID().equals(msg.obj.toString()) && removingMember != null) {
						members.remove(removingMember);
						removingMember = null;
						adapter.setData(members);
					}
				} else if (msg.what == "getRankingGA".hashCode()) {
					try {
						JSONObject jsObj = new JSONObject(msg.obj.toString());
						if (jsObj.has("ranking") && !jsObj.isNull("ranking")) {
							// The viewer's rank, which decides whether rows respond to taps and
							// long presses.
							adapter.SetSelfRankIndex(jsObj.getInt("ranking"));
							if (adapter.GetDataSize() > 0) {
								adapter.notifyDataSetChanged();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, including a reply that is not valid JSON, resets the rank
						// to 0, which turns off row taps and long presses.
						adapter.SetSelfRankIndex(0);
					}
				}

			}
		};
	}

	private void getMemberSortByPoint() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", baseEntity.getID());
			obj.put("pageNum", page);
			// Pages hold 25 members; pageNum is the running page counter.
			obj.put("pageRow", 25);
			new HttpRequestAsyncTask().execute(obj.toString(), "getMemberSortByPoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getRankingGA() {
		try {
			JSONObject obj = new JSONObject();
			// Asks for the current user's ranking within this group.
			obj.put("username", App.getUserId_2());
			obj.put("uid", baseEntity.getID());
			new HttpRequestAsyncTask().execute(obj.toString(), "getRankingGA");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver for the two delete actions and the user-service action is registered on
		// each resume and unregistered in onPause, so these broadcasts are not handled while the
		// screen is paused.
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("USER_SERVICE_DELETE_ACTIVITY_MEMBER");
		filter.addAction("USER_SERVICE_DELETE_CIRCLE_MEMBER");
		filter.addAction("com.lvtech.userservice");
		registerReceiver(myBroadcastReceiver, filter);
	}

	private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}
}
