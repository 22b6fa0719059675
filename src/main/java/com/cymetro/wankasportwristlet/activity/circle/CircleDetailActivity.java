/*
 * Shows the details of a circle or an activity passed in the "circle" intent extra, including
 * name, icon, slogan, member count, creator and a strip of member heads. It also offers invite,
 * edit and photo buttons, which are hidden when the user is not a member or not the creator. Each
 * onResume reloads the entity from the local database, redraws the fields and asks the server for
 * two lists: a screen-sized first page of members and the full set of member ids. Server replies
 * and the group-change broadcast arrive in the handler from createHandler, keyed by the hash code
 * of the request or action name.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.GroupModify_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.MemberAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.view.CircleImageView;
import com.cymetro.wankasportwristlet.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailActivity extends BaseTitleActivity implements BaseGetImageFragment.GetImgInterface, View.OnClickListener {
	/**
	 * Starts as the serialized extra and is replaced in refresh by the database copy when one
	 * exists; for activities it is cast to ActivityForCircle.
	 */
	BaseGroupEntity baseGroup;
	CircleImageView circularImageView1;
	TextView tv_creater_and_manager;
	TextView tv_circle_title, tv_groupSlogan;
	Button btn_edit_circle_info, btn_invite_friend;
	TextView tv_circle_detail_num_people;
	UserInfo creater;
	/**
	 * Replaced wholesale by each "getMember" reply, whose first element is taken as the creator.
	 */
	ArrayList<UserInfo> members = new ArrayList<>();
	HorizontalListView memberHeadLayout;
	TextView tv_tab_member;
	// 专门给用户判断是否显示加好友选项的 屏蔽已经添加过的用户
	List<String> membersUserIdList = new ArrayList<>();
	ImageView iv_photo_big;
	Button btn_add_photo;
	MemberAdapter memberHeadAdapter;
	RelativeLayout rl_circle_member;
	/**
	 * Copied from baseGroup in init and used as the key for every database lookup and server
	 * request here.
	 */
	String groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);
		// Views are looked up before baseGroup is read, which works because the button listeners
		// read baseGroup only when clicked.
		findView();
		baseGroup = (BaseGroupEntity) getIntent().getSerializableExtra("circle");
		init();

	}

	private void init() {
		if (baseGroup.isCircle()) {
			setTitle(getString(R.string.wanka_198));//圈子信息

		} else {
			setTitle(getString(R.string.wanka_199));//活动信息
			tv_tab_member.setText(getString(R.string.wanka_200));//参与成员
			findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
			// Drops the seconds from the stored time, so a value in yyyy-MM-dd HH:mm:ss form is
			// shown as yyyy-MM-dd HH:mm.
			String start = TimeUtil.string2String(((ActivityForCircle) baseGroup).getStartTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
			String end = TimeUtil.string2String(((ActivityForCircle) baseGroup).getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
			((TextView) findViewById(R.id.acticity_start_time)).setText(start);
			((TextView) findViewById(R.id.acticity_end_time)).setText(end);
		}
		// Hiding the invite button here also lets getMember request one more member, since pageRow
		// subtracts one only while the button is visible.
		if (!baseGroup.belongThisGroup()) {
			btn_invite_friend.setVisibility(View.GONE);//不是这个圈子的就隐藏
		}
		groupId = baseGroup.getID();

	}

	private void refresh() {
		if (baseGroup.isCircle()) {
			// If the database has no row for this id, the entity already held is kept and
			// displayed.
			Circle c = CircleDao.obtainCircleByGroupId(groupId);
			if (c != null)
				baseGroup = c;
		} else {
			ActivityForCircle c = ActivityForCircleDao.getActivityById(groupId);
			if (c != null)
				baseGroup = c;
		}
		try {
			UILUtil.displayGroupIco(baseGroup.getMyIcon(), circularImageView1);
			UILUtil.displayGroupIco(baseGroup.getMyIcon(), iv_photo_big);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_circle_title.setText(baseGroup.getName());
		tv_circle_detail_num_people.setText(baseGroup.getUserCount() + getString(R.string.wanka_201));//人
		tv_groupSlogan.setText(baseGroup.getContent());

		// A new adapter is bound over the current members list on every refresh, so the head strip
		// is rebuilt each time the screen resumes.
		memberHeadAdapter = new MemberAdapter(this, members);
		memberHeadLayout = (HorizontalListView) findViewById(R.id.lvh_member);
		memberHeadLayout.setAdapter(memberHeadAdapter);
		memberHeadLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any head opens the full member list, the same as the onClick branch for
				// rl_circle_member.
				onClick(rl_circle_member);
			}
		});
		if (!baseGroup.isCreater()) {//如果不是创建人，则不能修改信息
			btn_add_photo.setVisibility(View.GONE);
			btn_edit_circle_info.setVisibility(View.GONE);
		}


	}

	private void findView() {

		tv_tab_member = (TextView) findViewById(R.id.tv_tab_member);
		btn_invite_friend = (Button) findViewById(R.id.btn_invite_friend);
		btn_invite_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Circles and activities open different invite screens with type 2 or 3; the
				// activity screen also gets the start time and the activity's group id.
				if (baseGroup.isCircle()) {
					intent.setClass(CircleDetailActivity.this, AddFriendsActivity.class);
					intent.putExtra("type", 2);
				} else {
					intent.setClass(CircleDetailActivity.this, InviteCircleAddFriendForMovementActicity.class);
					intent.putExtra("type", 3);
					intent.putExtra("startTime", ((ActivityForCircle) baseGroup).getStartTime());
					intent.putExtra("group_Id", ((ActivityForCircle) baseGroup).getGroupId());
				}
				//用户名，圈子？活动 名字
				// id, 用户昵称
				intent.putExtra("title", baseGroup.getName());
				intent.putExtra("groupid", groupId);
				intent.putExtra("nickname", App.getInstance().getUserInfo().getNick());
				ArrayList<UserInfo> list = UserRelationDao.getFriendsRelationList();
				// Drops friends who are already members, using the ids from the last
				// "getGroupOrActivityUsers" reply; i-- re-checks the same index after a removal
				// shifts the next friend into it. With friends [A, B, C] where A and B are
				// members, A is removed at i=0, B then sits at 0 and is removed too, leaving [C].
				// Before that reply arrives the id list is empty and no friend is filtered.
				for (int i = 0; i < list.size(); i++) {
					if (membersUserIdList.contains(list.get(i).getUser_id())) {
						list.remove(i);
						i--;
					}
				}
				intent.putExtra("contacts", list);
				startActivity(intent);
			}
		});

		circularImageView1 = (CircleImageView) findViewById(R.id.iv_head);
		tv_creater_and_manager = (TextView) findViewById(R.id.tv_creater_and_manager);
		tv_circle_title = (TextView) findViewById(R.id.tv_circle_title);
		tv_circle_detail_num_people = (TextView) findViewById(R.id.tv_cicle_detail_num_people);
		tv_groupSlogan = (TextView) findViewById(R.id.tv_groupSlogan);
		btn_edit_circle_info = (Button) findViewById(R.id.btn_edit_circle_info);
		btn_edit_circle_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleDetailActivity.this, ModifyCircleInfoActivity.class);
				intent.putExtra("circle", baseGroup);
				startActivity(intent);
			}
		});
		tv_creater_and_manager = (TextView) findViewById(R.id.tv_creater_and_manager);
		iv_photo_big = (ImageView) findViewById(R.id.iv_photo_big);
		btn_add_photo = (Button) findViewById(R.id.btn_add_photo);
		btn_add_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen image comes back through onGetImg.
				BaseGetImageFragment.show(CircleDetailActivity.this, true);
			}
		});
		rl_circle_member = (RelativeLayout) findViewById(R.id.rl_circle_member);
	}

	@Override
	public void onGetImg(File imgFile) {
		// The picked image is shown at once from the file, then its path is sent in a
		// GroupModify_IQ whose modify type comes from the entity.
		iv_photo_big.setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath()));
		GroupModify_IQ iq = new GroupModify_IQ(groupId, imgFile.getPath(), baseGroup.getGroupModifyType());
		XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Member page reply as a JSON array of users; an empty result leaves the
					// creator name and head strip unchanged.
					if (msg.what == "getMember".hashCode()) {
						JSONArray jsArr = new JSONArray((String) msg.obj);
						members = UserInfo.transferJSON2List(jsArr);
						if (members != null && members.size() > 0) {
							creater = members.get(0);
							tv_creater_and_manager.setText(creater.getNick());
							memberHeadAdapter.setData(members);
						}
					} else if (msg.what == "ACTION_INTENT_CHANGE_GROUPPASSWORD".hashCode()) {
						//刷新界面
						refresh();
						// After the group-change broadcast the entity is reloaded from the
						// database and both member lists are requested again.
						getMember(groupId);
					} else if (msg.what == "getGroupOrActivityUsers".hashCode()) {
						// Reply holding every member's user id. The count is written to the
						// database only when the number of ids differs from the previous list; on
						// the first reply that list is empty, so any non-empty reply updates it.
						JSONArray array = new JSONArray(msg.obj.toString());
						List<String> temp = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							temp.add(array.getString(i));
						}
						if (membersUserIdList.size() != temp.size()) {
							baseGroup.setUserCount(temp.size());
							baseGroup.updateEntityToDb();
							tv_circle_detail_num_people.setText(baseGroup.getUserCount() + getString(R.string.wanka_201));//人
						}
						membersUserIdList.clear();
						membersUserIdList.addAll(temp);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void getMember(String id) {
		// Also fetches the full id list, handled in the "getGroupOrActivityUsers" branch of the
		// handler.
		getGroupOrActivityUsers(id);
		// Number of 80dp heads that fit across the screen after a 12dp margin on each side, by
		// integer division; if dp2px(12.0F) gives 36 on a 1080px-wide screen and the dimension is
		// 240px, that is (1080 - 72) / 240 = 4.
		int maxHeadNum = (getResources().getDisplayMetrics().widthPixels - Util.dp2px(12.0F) * 2) / getResources().getDimensionPixelOffset(R.dimen.common_measure_80dp);
		// One fewer member is requested while the invite button is visible, so the example above
		// asks for 3.
		int pageRow = maxHeadNum - (btn_invite_friend.getVisibility() == View.VISIBLE ? 1 : 0);
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", id);
			obj.put("pageNum", 1);
			obj.put("pageRow", pageRow);
			// Only the first page is fetched; the reply is handled in the "getMember" branch of
			// the handler.
			new HttpRequestAsyncTask().execute(obj.toString(), "getMember");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getGroupOrActivityUsers(String uid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			new HttpRequestAsyncTask().execute(obj.toString(), "getGroupOrActivityUsers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the entity, texts and member lists are re-read
		// each time.
		refresh();
		getMember(groupId);
		// Registered here and unregistered in onPause, so group-change broadcasts are handled only
		// while the screen is in the foreground, with a new receiver each time.
		register();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}

	MyBroadcastReceiver myBroadcastReceiver;

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INTENT_CHANGE_GROUPPASSWORD");
		// The receiver is given mHandler, whose ACTION_INTENT_CHANGE_GROUPPASSWORD branch handles
		// this action.
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		// Only the member row is handled; it passes the current entity on to CircleMemberActivity.
		switch (v.getId()) {
			case R.id.rl_circle_member:
				Intent intent = new Intent(this, CircleMemberActivity.class);
				intent.putExtra("circle", baseGroup);
				startActivity(intent);
				break;
		}
	}
}
