/*
 * Lists a circle's system notices read from ChatMsgDao for the group id in the launching intent,
 * and sends an XMPP IQ when a notice's button is clicked. While the screen is resumed, a broadcast
 * receiver passes "ACTION_REFRESH_INTERFACE" to the handler, which reloads the list and shows a
 * toast.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.CircleNoticeMsgAdapter;
import com.cymetro.wankasportwristlet.adapter.OnAdapterBtnClickListener;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;

import java.util.ArrayList;

/**
 * 系统通知Activity
 * 
 */
public class CircleNoticeActivity extends BaseTitleActivity {
	ListView listView;
	ArrayList<ChatMsgEntity> list;
	CircleNoticeMsgAdapter adapter;
	String groupid;
	int type;
	MyBroadcastReceiver myBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_notice);
		setTitle(getString(R.string.wanka_208));

		
		// getStringExtra gives null when the extra is absent; the value goes straight into both
		// DAO queries.
		groupid = getIntent().getStringExtra("groupid");
		
		findView();
	}
	
	private void refresh(){
		list = ChatMsgDao.getSystemNoticeList(this.groupid);
		// The reloaded list goes into the existing adapter, so the ListView keeps the adapter it
		// got in findView.
		adapter.setData(list);
		
	}

	private void findView() {

		list = ChatMsgDao.getSystemNoticeList(this.groupid);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new CircleNoticeMsgAdapter(this, list);
		listView.setAdapter(adapter);
		adapter.setOnAdapterBtnClickListener(new OnAdapterBtnClickListener() {
			
			@Override
			public void onBtnClick(Object... objects) {
				// Relies on the adapter passing the clicked ChatMsgEntity as the first argument;
				// any other type fails this cast.
				ChatMsgEntity chatMsg = (ChatMsgEntity) objects[0];
				
				// The notice's own id, not groupid, is passed as the IQ's group id, with status
				// 14.
				joinGroupBySelf(chatMsg.getId(),14);
				
			}
		});
		

	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The message code is the hash of the same action string registered in register(),
				// so any sender must use that hash.
				if (msg.what == ("ACTION_REFRESH_INTERFACE".hashCode())) {
					refresh();
					Toast.makeText(CircleNoticeActivity.this, getString(R.string.wanka_209), 3000)
							.show();
					
				}
			};
		};
	}

	public void joinGroupBySelf(String groupId,int status) {
		UsersService_IQ iq = new UsersService_IQ(groupId,status);
		XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is built and registered on each resume and removed on each pause, so
		// refreshes arrive only while the screen is in front.
		register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_REFRESH_INTERFACE");
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
}
