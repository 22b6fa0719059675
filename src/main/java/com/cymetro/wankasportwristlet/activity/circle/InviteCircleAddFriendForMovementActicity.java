/*
 * Lets the user pick circles and friends to invite to an activity, sends one invite request, and
 * records the invitations locally once the reply arrives. Circles come from the local database,
 * minus the one the caller names, and friends come from the launching intent. Each grid tap
 * toggles an item's checked flag and adds or removes its name in a comma-separated summary shown
 * on screen. The button gathers the checked ids into an IQ packet. The confirmation comes back as
 * a broadcast, which the handler turns into saved relations before closing the screen.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.InviteByMovement_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.CreateMovementGrudViewAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *	邀请圈子与好友参加活动
 *
 */
public class InviteCircleAddFriendForMovementActicity extends RegisterXmppServiceActivity implements View.OnClickListener{
	private Button invitation_btn;
	private GridView gridview_friend,gridview_circle;
	CreateMovementGrudViewAdapter circleAdapter,friendAdapter;
	private TextView hava_check_tv;
	private ArrayList<UserInfo> friendArrayList = new ArrayList<UserInfo>();
	private ArrayList<Circle> circleArrayList = new ArrayList<Circle>();
	/**
	 * Comma-separated names of checked friends and circles, in tap order; it is only display text,
	 * since onClick reads the ids from the checked flags.
	 */
	private String inviteString = "";
	private String movementID = "";			//活动id
	private String movementNameString = "";	//活动名称
	private String startTime  ;
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_circle_and_friend_for_movement);
		setTitle(getResources().getString(R.string.invite_chengyuan));
		ArrayList<Circle> mycircleArrayList = CircleDao.obtainAllCircle(0);
		circleArrayList = new ArrayList<Circle>();
		// Circles whose group id equals the "group_Id" extra are left out of the grid; a null
		// extra keeps every circle because equals returns false.
		String group_idString = getIntent().getStringExtra("group_Id");
		for (Circle circle : mycircleArrayList) {
			if(!circle.getGroupid().equals(group_idString))
				circleArrayList.add(circle);
		}
		// The same list object backs friendAdapter, so checked flags set on it show in the grid
		// and are read again in onClick and the handler.
		friendArrayList =	 (ArrayList<UserInfo>) getIntent().getSerializableExtra("contacts");
		movementID =getIntent().getStringExtra("groupid");
		movementNameString = getIntent().getStringExtra("title");
		nickname = getIntent().getStringExtra("nickname");
		startTime =getIntent().getStringExtra("startTime");
		circleAdapter = new CreateMovementGrudViewAdapter(this, circleArrayList);
		friendAdapter = new CreateMovementGrudViewAdapter(this, friendArrayList);
		// init must run first because initGridview attaches listeners to the grids that init looks
		// up.
		init();
		initGridview();
	}

	private void init() {
		invitation_btn = (Button) findViewById(R.id.invitation_btn);
		invitation_btn.setOnClickListener(this);
		hava_check_tv = (TextView) findViewById(R.id.hava_check_tv);
		gridview_friend = (GridView) findViewById(R.id.gridview_friend);
		gridview_circle = (GridView) findViewById(R.id.gridview_circle);
		gridview_circle.setAdapter(circleAdapter);
		gridview_friend.setAdapter(friendAdapter);
	}

	private void initGridview() {
		gridview_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped entry is taken out and put back at the same index after its flag
				// flips, so the grid order is kept and notifyDataSetChanged only redraws it.
				Object obj = friendArrayList.get(arg2);
				friendArrayList.remove(obj);
				if(obj instanceof UserInfo){
					UserInfo userInfo = (UserInfo)obj;
					if(userInfo.isHavacheck()){
						userInfo.setHavacheck(false);
						// Only the one whole entry equal to the nick is removed. For "a,b,c",
						// removing "a" gives "b,c".
						inviteString = removeEntry(inviteString, userInfo.getNick());
					}else{
						userInfo.setHavacheck(true);
						// An empty summary takes the name alone, so the string never starts with a
						// comma.
						if(inviteString.equals("")){
							inviteString = userInfo.getNick();
						}else{
							inviteString  = inviteString + ","+userInfo.getNick();
						}
					}
					friendArrayList.add(arg2, userInfo);
				}
				friendAdapter.notifyDataSetChanged();
				// The summary is converted to half-width characters before being rendered as HTML
				// text.
				hava_check_tv.setText(Html.fromHtml(ToDBC(inviteString)));
			}
		});
		gridview_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Same toggle as the friend grid, but keyed on the circle's group name.
				Object obj = circleArrayList.get(arg2);
				circleArrayList.remove(obj);
				if(obj instanceof Circle){
					Circle circle = (Circle)obj;
					if(circle.isHavacheck()){
						circle.setHavacheck(false);
						inviteString = removeEntry(inviteString, circle.getGroupName());
					}else{
						circle.setHavacheck(true);
						if(inviteString.equals("")){
							inviteString = circle.getGroupName();
						}else{
							inviteString  = inviteString + ","+circle.getGroupName();
						}
					}
					circleArrayList.add(arg2, circle);
				}
				circleAdapter.notifyDataSetChanged();
				hava_check_tv.setText(Html.fromHtml(ToDBC(inviteString)));
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitation_btn:
			// Only entries whose checked flag is set contribute, each id followed by a comma.
			StringBuilder friendId = new StringBuilder();
			for (UserInfo i : friendArrayList) {
				if(i.isHavacheck()){
					friendId.append(i.getUser_id()).append(',');
				}
			}
			StringBuilder circleId = new StringBuilder();
			for (Circle i : circleArrayList) {
				if(i.isHavacheck()){
					circleId.append(i.getGroupid()).append(',');
				}
			}

			// With nothing checked, no request is sent and a toast is shown instead.
			if(friendId.length()>0||circleId.length()>0){
				if(friendId.length()>0)
					friendId.substring(0,friendId.length()-1);
				if(circleId.length()>0)
					circleId.substring(0,circleId.length()-1);
				// The IQ carries the circle ids, the activity id, name and start time, the current
				// user's nick and the friend ids, and it is sent with this screen passed to
				// setDialog.
				InviteByMovement_IQ iq = new InviteByMovement_IQ(circleId.toString(),movementID,movementNameString,startTime,App.getInstance().getUserInfo().getNick(),friendId.toString());
				XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
			}else{
				Toast.makeText(InviteCircleAddFriendForMovementActicity.this, R.string.invite_not_check, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * A new receiver is created on every resume and unregistered on pause, so one is registered
	 * while the screen is in the foreground.
	 */
	MyBroadcastReceiver myBroadcastReceiver;
	@Override
	protected void onResume() {
		super.onResume();
		register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INTENT_INVITE_FOR_MOVEMENT");
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		// The receiver is given mHandler, whose handleMessage checks msg.what against the hash
		// code of this same action string.
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On confirmation, a relation is saved for every circle still checked, and every
				// checked friend gets relation status 8 before being saved. The screen then
				// closes.
				if(msg.what == "ACTION_INTENT_INVITE_FOR_MOVEMENT".hashCode()){
					Toast.makeText(InviteCircleAddFriendForMovementActicity.this, getString(R.string.wanka_195), 3000).show();

					Iterator<Circle> iterator = circleArrayList.iterator();
					while(iterator.hasNext()){
						Circle c = iterator.next();
						if(c.isHavacheck()){
							UserRelationDao.saveActivityInviteCircleRelation(movementID, c.getID());
						}
					}
					Iterator<UserInfo> iterator2 = friendArrayList.iterator();
					while(iterator2.hasNext()){
						UserInfo u = iterator2.next();
						if(u.isHavacheck()){
							u.setRelationStatus(8);
							UserRelationDao.saveAllRelation(u,movementID);
						}
					}

					finish();
				}
			}
		};
	}



	/**
	 * Rebuilds the list without the first entry that equals name exactly, and a limit of -1 keeps
	 * empty entries in place. Removing "b" from "ab,b,b" gives "ab,b": the partial match "ab"
	 * stays and only one "b" goes. An empty list gives an empty string.
	 */
	private static String removeEntry(String list, String name) {
		StringBuilder sb = new StringBuilder();
		boolean removed = false;
		boolean first = true;
		for (String s : list.split(",", -1)) {
			if (!removed && s.equals(name)) {
				removed = true;
				continue;
			}
			if (!first)
				sb.append(',');
			sb.append(s);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		// Works on a char copy. Char 12288 becomes 32, and each char strictly between 65280 and
		// 65375 is lowered by 65248; for example 65313 becomes 65, 'A'. All other chars pass
		// through unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

}
