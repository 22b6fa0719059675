/*
 * Shows the phone's contacts one page of 20 at a time and lets the user either send an invite or
 * send a friend request to a contact who already has an account. Each page is appended to
 * showContacts and its numbers are posted to the server. The reply drops contacts who are already
 * friends and stores the user id and nickname on the other matched ones. The adapter's button
 * sends an invite when a contact has no user id and a friend request otherwise. HTTP replies and
 * the friend-request broadcast all reach one handler, which tells them apart by the hash code of
 * their tag.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.InviteFriendsAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.ContactsUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	邀请好友界面
 */
public class InviteFriendsActivity extends BaseTitleActivity {
	InviteFriendsAdapter adapter;
	private PullToRefreshListView listView;
	private SearchView mSearchView;
	String allTelephoneStr;
	/**
	 * Contact whose button was pressed last; the invite reply reads its phone, and AddFriend reads
	 * its user id.
	 */
	UserInfo  curPeople;
	/**
	 * localContacts holds every phone contact, while showContacts holds only the pages loaded so
	 * far, minus removed entries, and is what the adapter displays.
	 */
	ArrayList<UserInfo> localContacts , showContacts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		setTitle(getString(R.string.wanka_231));
		showContacts = new ArrayList<UserInfo>();
		localContacts =  ContactsUtil.getPhoneContacts(this);
		init();
		// Page 0 is loaded and queried only when App.isForeign() is false.
		if(!App.isForeign())
			getFriendByPhone(getContactStr(page));
	}
	/**
	 * Index of the last page a pull refresh has completed; it only advances in the
	 * getFriendByPhone reply.
	 */
	int page = 0;
	private void init() {
		adapter = new InviteFriendsAdapter(this, showContacts);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pulling up from the bottom of the list requests the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 给ListView设置滑动监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("rd62", "" + refreshView.getState());
				// page + 1 is requested here, but page itself only advances when the reply ends
				// the refresh.
				getFriendByPhone(getContactStr(page + 1));
			}
		});
		listView.setAdapter(adapter);
		adapter.setOnBtnClickListener(new InviteFriendsAdapter.OnBtnClickListener() {
			@Override
			public void OnClick(UserInfo entity) {
				curPeople = entity;
				// A contact with no user id gets an invite, and one with a user id gets a friend
				// request.
				if(TextUtils.isEmpty(entity.getUser_id())){
					sendInvite(entity.getPhone());
				}else{
					AddFriend();
				}

			}
		});
		mSearchView = (SearchView)FindView.byId(this, R.id.search_view);
		mSearchView.setSearchCallback(new SearchView.SimpleSearchCallback<SearchView.Searchable>(null){
			public void doSearch(String key) {
				super.doSearch(key);
				if("".equals(mSearchView.getText())){
					Toast.makeText(InviteFriendsActivity.this, getString(R.string.wanka_232), Toast.LENGTH_SHORT).show();
				}else{
					// The flag stops repeated searches from opening the result screen more than
					// once; onResume clears it.
					if(!isStartSearchResult){
						Intent intent = new Intent(InviteFriendsActivity.this, SearchFriendResultActivity.class);
						intent.putExtra("key", key.trim());
						InviteFriendsActivity.this.startActivity(intent);
						isStartSearchResult=true;
					}

				}
			}
		});
		mSearchView.setSearchHint(getString(R.string.wanka_233));

	}
	private static final int REQUEST_UNIT_NUM = 20;
	/**
	 * Appends up to 20 contacts starting at page*20 (page 2 starts at 40) to showContacts, and
	 * returns a string built from localContacts with the same count and offset, to be sent to the
	 * server.
	 */
	public String getContactStr(int page){
		showContacts.addAll(ContactsUtil.getSubList(localContacts,REQUEST_UNIT_NUM,page*REQUEST_UNIT_NUM));
		return ContactsUtil.toString(localContacts,REQUEST_UNIT_NUM,page*REQUEST_UNIT_NUM);

	}
	@Override
	protected Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				L.p("返回：", msg.obj);
				if(msg.what == "getFriendByPhone".hashCode()){
					JSONArray obj;
					try {
						// Only a reply to a pull refresh advances page, so after the first load at
						// 0 the next pull asks for page 1.
						if(listView.isRefreshing()){
							listView.onRefreshComplete();
							page++;
						}
						obj = new JSONArray((String)msg.obj);
						for(int i=0;i<obj.length();i++){
							JSONObject et = (JSONObject)obj.get(i);
							String username = et.getString("username");
							String phoneNumber = et.getString("phoneNumber");
							int isFriend = et.getInt("isFriend");
							String nickname = et.getString("nickname");
							// Server entries are matched to displayed contacts by phone number,
							// and numbers not found in showContacts are skipped.
							UserInfo ui = getUserInfoFromContacts(phoneNumber);
							if(ui == null){
								Log.d("rd62", "cc");
								continue;
							}
							// isFriend 1 removes the contact from the list. Otherwise the user id
							// and nickname are stored on it, which switches its button to a friend
							// request.
							if(isFriend==1){
								int old = showContacts.size();
								showContacts.remove(ui);
							}else{
								if(!TextUtils.isEmpty(nickname)){
									Log.d("rd62", "nickname" + nickname);
								}
								ui.setUser_id(username);
								ui.setNick(nickname);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// setData also runs after a JSON error, so the newly appended page is still
					// shown.
					adapter.setData(showContacts);
				}else if(msg.what == "sendInvite".hashCode()){
					Log.d("rd62", msg.obj+"");
					// "0", "31", and either "500" or "300" each show their own message. Any other
					// reply is taken as the invited phone number: that contact leaves the list,
					// and a relation with value 1 is saved for curPeople's phone.
					if("0".equals(msg.obj)){
						Toast.makeText(InviteFriendsActivity.this, getString(R.string.wanka_234), Toast.LENGTH_SHORT).show();
					}else if("31".equals(msg.obj)){
						Toast.makeText(InviteFriendsActivity.this, getString(R.string.wanka_235), Toast.LENGTH_SHORT).show();
					}else if("500".equals(msg.obj) || "300".equals(msg.obj)){
						Toast.makeText(InviteFriendsActivity.this, getString(R.string.wanka_236), Toast.LENGTH_SHORT).show();
					}else{
						String phone  = (String)msg.obj;
						removeShowListPeopleByPhone(phone);
						adapter.setData(showContacts);
						UserRelationDao.saveRelation(curPeople.getPhone(), 1);
					}
				}else if(msg.what == "com.lvtech.userservice".hashCode()){
					// The broadcast carries a user id. The last contact with that id is removed,
					// the list is refreshed, and the removed contact's nick is saved under that
					// id.
					String userid = (String) msg.obj;
					UserInfo cur = null;
					for(UserInfo u : showContacts){
						if(userid.equals(u.getUser_id())){
							cur = u;
						}
					}
					if(cur!=null){
						showContacts.remove(cur);
					}
					adapter.setData(showContacts);
					if(cur!=null){
						UserRelationDao.updateNewFriendsNickname(cur.getNick(), cur.getUser_id());
					}
				}
			};
		};
	}
	/**
	 * Builds a new list instead of removing in place, so the new showContacts must be passed to
	 * the adapter again.
	 */
	private void removeShowListPeopleByPhone(String phone) {
		ArrayList<UserInfo> cash= new ArrayList<UserInfo>();
		for(UserInfo u:showContacts ){
			if(!phone.equals(u.getPhone())){
				cash.add(u);
			}
		}
		showContacts = cash;
	}
	/**
	 * Searches only the loaded contacts and returns the first one with an equal phone, or null.
	 */
	private UserInfo getUserInfoFromContacts(String phone){
		for(UserInfo info:showContacts){
			if(phone.equals(info.getPhone())){
				return info;
			}
		}
		return null;
	}
	private void AddFriend(){
		// The request names the chosen contact's user id, the current user's nick, and the user id
		// from App.getUserId_2().
		UsersService_IQ iq = new UsersService_IQ(curPeople.getUser_id(), App.getInstance().getUserInfo().getNick(), App.getUserId_2());
		Log.d("rd62", "send message"+ iq.toXML());
		XMPPIQUtils.getInstance().setDialog(InviteFriendsActivity.this).sendIQPacket(iq);
	}
	/**
	 * Posts the phone and the user's own id as JSON; the "sendInvite" tag selects the matching
	 * branch in the handler.
	 */
	private void sendInvite(String phonenum){
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", phonenum);
			obj.put("username",App.getUserId_2());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpRequestAsyncTask().execute(obj.toString(),"sendInvite");
	}
	/**
	 * 将通讯录列表传入服务器进行查询
	 * @param telStr
	 */
	private void getFriendByPhone(String telStr){
		// When there are no numbers to send, nothing is posted. During a pull, the spinner is
		// stopped after one second and a message is shown.
		if(TextUtils.isEmpty(telStr)){
			if(listView.isRefreshing()){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						Toast.makeText(InviteFriendsActivity.this, getString(R.string.wanka_237), Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			}
			return ;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", telStr);
			obj.put("username",App.getUserId_2());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.p("上传的联系人列表：",obj.toString());
		new HttpRequestAsyncTask().execute(obj.toString(),"getFriendByPhone");
	}
	/**
	 * Registered on every resume and unregistered on pause, so the handler only gets the broadcast
	 * while the screen is in the foreground.
	 */
	MyBroadcastReceiver myBroadcastReceiver;
	@Override
	protected void onResume() {
		super.onResume();
		register();
		isStartSearchResult = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}

	boolean isStartSearchResult = false;
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		// The handler matches this action by its hash code and expects a user id in msg.obj.
		intentFilter.addAction("com.lvtech.userservice");
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

}
