/*
 * Lists users who are not yet friends and lets the user accept one. onCreate reads phone contacts
 * into localContacts, loads the list from UserRelationDao, marks status-3 entries read, gives
 * status-1 entries their phone-book name and then builds the adapter. Accepting keeps the user in
 * curUser, looks up the invitation message id into msgId and sends a request. When the
 * "com.lvtech.userservice" broadcast reaches the handler, the entry leaves the list, its notice is
 * closed and deleted, the notice count drops and its relation rows are removed.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.ContentResolver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.NewFriendsAdapter;
import com.cymetro.wankasportwristlet.adapter.OnAdapterBtnClickListener;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.SystemNoticeMessage;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.SystemNoticeDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewFriendsActivity extends BaseTitleActivity {
	private PullToRefreshListView listView;
	private ArrayList<UserInfo> friends;
	NewFriendsAdapter adapter;
	LoadNetDataProgressDialog myProgressDialog;
	
	/**
	 * Maps a digits-only phone number to a contact entity holding the phone-book name; it is
	 * filled once in onCreate before the list is loaded.
	 */
	private HashMap<String, UserInfo> localContacts = new HashMap<String, UserInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		setTitle(getString(R.string.wanka_248));
		myProgressDialog = new LoadNetDataProgressDialog(this);
		myProgressDialog.show();
		
		// Any failure while reading contacts is printed and the screen goes on with whatever
		// contacts were read, so the missing names are simply not filled in.
		try {
			getPhoneContacts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		friends = UserRelationDao.getNotRelationList();

		// A status-3 entry is marked read with 1 only in the database; the in-memory object keeps
		// status 3 for this screen. Only status-1 entries get a contact name.
		for (UserInfo u : friends) {

			if (u.getRelationStatus() == 3) {// 未读
				UserRelationDao.updateNewFriendsReadStatus(
						1,
						u.getUser_id());
			} else if (u.getRelationStatus() == 1) {
				// u.getPhone() is looked up as stored, so it matches only if it has the same
				// digits-only form as the keys.
				if (localContacts.containsKey(u.getPhone())) {
					u.setContactsName(localContacts.get(u.getPhone())
							.getContactsName());
				}
			}
		}
		init();
		// All loading above runs synchronously inside onCreate, so the dialog closes only after
		// the adapter is set.
		myProgressDialog.dismiss();
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new NewFriendsAdapter(this, friends);
		listView.setAdapter(adapter);
		adapter.setOnAdapterBtnClickListener(new OnAdapterBtnClickListener() {

			@Override
			public void onBtnClick(Object... objects) {
				// The adapter passes the clicked user as the first argument. It is kept in curUser
				// because the reply handler needs it.
				curUser = (UserInfo) objects[0];
				agreeInvitation(curUser);
			}
		});
	}

	private void agreeInvitation(UserInfo u) {
		// msgId is stored in a field because the handler later closes and deletes the notice with
		// this id.
		msgId = UserRelationDao.getBeInvitedMessageIdByFriendId(u.getUser_id());
		UsersService_IQ iq = new UsersService_IQ(msgId);
		Log.d("rd62", "send message" + iq.toXML());
		XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The message code is compared with the hash code of the action that register()
				// subscribes to.
				if (msg.what == "com.lvtech.userservice".hashCode()) {
					if(curUser != null){
						// Every entry equal to curUser is removed. The i-- keeps the index on the
						// element that moved into the removed slot, so neighbouring duplicates are
						// not skipped.
						for(int i = 0 ; i < friends.size(); i++){
							UserInfo info = friends.get(i);
							if(info.equals(curUser)){
								friends.remove(i);
								i--;
							}
						}
						adapter.setData(friends);
						
						// The notice is first marked processed with the OK operation text, then
						// deleted by the same id, and the notice counter goes down by one.
						SystemNoticeMessage sys = SystemNoticeDao.get(msgId);
						SystemNoticeDao.updateRepeateMessageStatus(sys,
								App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_OK));
						
						SystemNoticeDao.deleteByID(msgId);
						SharedPreferenceUtils
						.getInstance()
						.subtractSystemNoticeNum();
						// Both relation rows for this user are removed, one with type 2 and one
						// with type 3.
						UserRelationDao.deleteMan2ManRelation(curUser.getUser_id(), 2);
						UserRelationDao.deleteMan2ManRelation(curUser.getUser_id(), 3);
					}
				}
			}
		};
	}

	UserInfo curUser;
	private String msgId = "";

	private void getPhoneContacts() {
		ContentResolver resolver = this.getContentResolver();

		// The projection order fixes the column indexes read below: 0 is the contact id, 1 the
		// name and 2 the number.
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER }, null,
				null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNum = phoneCursor.getString(2);
				String name = phoneCursor.getString(1);
				// Rows with no number or no name are skipped. When numbers repeat, the later row
				// overwrites the earlier one in the map.
				if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(name)) {
					continue;
				}

				UserInfo contactsEntity = new UserInfo(getRealPhoneNum(phoneNum),0,name);
				
				contactsEntity.setRelationStatus(10);
				// The key is the cleaned number stored in the entity. onCreate looks users up by
				// their phone against these keys.
				localContacts.put(getRealPhoneNum(phoneNum), contactsEntity);
			}

			phoneCursor.close();
		}
	}
	
	/**
	 * A number starting with "+" loses its first three characters, then only ASCII digits are
	 * kept. Example: "+12 345-678" becomes " 345-678" after substring(3), then "345678"; "(012)
	 * 34" becomes "01234".
	 */
	private String getRealPhoneNum(String phone) {
		String oriPhone;
		if (phone.startsWith("+")) {
			oriPhone = phone.substring(3);
		} else {
			oriPhone = phone;
		}

		StringBuilder sb = new StringBuilder();
		for (char c : oriPhone.toCharArray()) {
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with register() in onResume, so accept replies are handled only while the
		// activity is resumed.
		unregisterReceiver(myBroadcastReceiver);
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lvtech.userservice");
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	MyBroadcastReceiver myBroadcastReceiver;
}
