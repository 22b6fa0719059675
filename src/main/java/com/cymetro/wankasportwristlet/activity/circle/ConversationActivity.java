/*
 * Group chat screen for either a circle or an activity group; which one is decided by comparing
 * the intent title with the circle title string. onCreate only takes the group entity from the
 * intent, while onResume reloads messages and group details from the local DAOs through refresh
 * and then registers a broadcast receiver whose messages reach the handler built in createHandler.
 * onPause unregisters that receiver. Sent messages go to the XMPP service, are appended to the
 * in-memory list and are saved locally. Join and quit send UsersService_IQ packets with numeric
 * type codes, and sharing snapshots the header view and finishes on the "uploadSharePhotoByte"
 * handler message.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.adapter.ConversationAdapter;
import com.cymetro.wankasportwristlet.adapter.OnAdapterBtnClickListener;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.CircleImageView;
import com.cymetro.wankasportwristlet.view.KeyboardListenRelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Description:群聊
 */
public class ConversationActivity extends RegisterXmppServiceActivity {
	Button btn_join, btn_quit, btn_send, btn_activity;
	CircleImageView circularImageView1;
	/**
	 * Taken from the intent entity in onCreate; it is the DAO lookup key, the message destination
	 * and the filter for incoming messages.
	 */
	String groupid;
	ConversationAdapter adapter;
	EditText et_send_content;
	ListView listView;
	/**
	 * refresh replaces this list with a fresh DAO query, and the send and receive paths append to
	 * whichever list is current before handing it to the adapter.
	 */
	ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
	RelativeLayout rl_notice, rl_top_info, rl_estop;
	KeyboardListenRelativeLayout root_view;
	TextView tv_circle_title, tv_num_people, tv_groupSlogan, tv_notice_content;
	/**
	 * Latest system notice for the group; btn_join sends its id, and refreshCircleView and the
	 * keyboard listener reload it.
	 */
	ChatMsgEntity curNoticeMsg;
	MyBroadcastReceiver myBroadcastReceiver;

	private TextView tvPleaseJoinGroup;
	private ShareDialog shareDialog;
	/**
	 * Progress dialog shown during the share photo upload; the upload result is handled only while
	 * it is still showing.
	 */
	private SimpleProgressDialog shareMyDialog;
	/**
	 * Path of the snapshot file made by share; it is reused by the upload and by shareResult.
	 */
	private String sharePrctureString;
	BaseGroupEntity baseEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_layout);
		needShowLoading = false;
		shareMyDialog = new SimpleProgressDialog(this, false, getString(R.string.wanka_138), null);
		title = this.getIntent().getStringExtra("title");
		setTitle(this.title);
		this.setRightImageBtnBg(R.drawable.list);
		showRightImageButton();
		findView();

		// The "circle" extra must hold a BaseGroupEntity, or the cast fails; nothing is loaded
		// here, because the first load happens in onResume.
		baseEntity = (BaseGroupEntity) this.getIntent().getSerializableExtra("circle");
		groupid = baseEntity.getID();
	}

	/**
	 * Reloads messages and the fresher group record from the DAO; if the DAO has no record, the
	 * current baseEntity stays. Then it sets up the join, share or activity controls.
	 */
	private void refresh() {
		if (App.getInstance().getString(R.string.TITLE_CIRCLE).equals(this.title)) {
			messages = ChatMsgDao.obtainMessagesByGroupId(this.groupid);
			Circle c = CircleDao.obtainCircleByGroupId(groupid);
			if (c != null) {
				baseEntity = c;
			}
			refreshCircleView();
		} else {
			messages = ChatMsgDao.obtainMessagesByGroupId(this.groupid);
			ActivityForCircle a = ActivityForCircleDao.getActivityById(groupid);
			if (a != null) {
				baseEntity = a;
			}
			refreshActivityForCircleView();

		}
		// All loaded messages are marked read, because the user is now viewing them.
		ChatMsgDao.updateMsgListReadStatusOk(messages);
		adapter.setData(messages);
		// The text set on btn_activity also serves as its mode: the click handler compares the
		// text with the JOIN, SHARE and ACTIVITY strings to decide what to do.
		if (baseEntity.belongThisGroup()) {
			rl_estop.setVisibility(View.GONE);
			if (title.equals(App.getInstance().getString(R.string.TITLE_CIRCLE))) {
				btn_activity.setText(App.getInstance().getString(R.string.BTN_TEXT_ACTIVITY));
			} else
				btn_activity.setText(App.getInstance().getString(R.string.BTN_TEXT_SHARE));
			btn_quit.setVisibility(View.VISIBLE);
			// The creator never sees the quit button; other members do.
			if (baseEntity.isCreater()) {
				btn_quit.setVisibility(View.GONE);
			}
		} else {
			rl_estop.setVisibility(View.VISIBLE);
			tvPleaseJoinGroup.setText(baseEntity.isCircle() ? R.string.please_join_this_circle
					: R.string.please_join_this_activity);
			btn_activity.setText(App.getInstance().getString(R.string.BTN_TEXT_JOIN));

			btn_quit.setVisibility(View.GONE);
		}

	}

	/**
	 * Activity groups have no notice bar, so it is always hidden here.
	 */
	private void refreshActivityForCircleView() {
		UILUtil.displayGroupIco(baseEntity.getMyIcon(), circularImageView1);
		tv_circle_title.setText(baseEntity.getName());
		tv_num_people.setText(baseEntity.getUserCount() + getString(R.string.wanka_201));
		tv_groupSlogan.setText(baseEntity.getContent());
		rl_notice.setVisibility(View.GONE);

	}

	private void refreshCircleView() {

		UILUtil.displayGroupIco(baseEntity.getMyIcon(), circularImageView1);
		tv_circle_title.setText(baseEntity.getName());
		tv_num_people.setText(baseEntity.getUserCount() + getString(R.string.wanka_201));
		tv_groupSlogan.setText(baseEntity.getContent());

		curNoticeMsg = ChatMsgDao.getLastSystemNotice(this.groupid);

		if (curNoticeMsg != null) {
			// The join button is hidden when the notice has isSuccess 2 or was sent by the current
			// user; otherwise it is offered.
			if (curNoticeMsg.getIsSuccess() == 2 || App.getUserId_2().equals(curNoticeMsg.getFrom())) {
				btn_join.setVisibility(View.GONE);
			} else {
				btn_join.setVisibility(View.VISIBLE);
			}
			rl_notice.setVisibility(View.VISIBLE);
			tv_notice_content.setText(curNoticeMsg.getMsg());
		} else {
			rl_notice.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRightImageBtnClick() {
		super.onRightImageBtnClick();
		Intent intent = new Intent(this, CircleDetailActivity.class);
		intent.putExtra("circle", baseEntity);
		startActivity(intent);

	}

	/**
	 * The adapter is created and attached before the header views are looked up; the listeners set
	 * here only read those fields later, when clicked.
	 */
	private void findView() {
		circularImageView1 = (CircleImageView) this.findViewById(R.id.iv_head);
		listView = (ListView) this.findViewById(R.id.listview);
		et_send_content = (EditText) this.findViewById(R.id.et_send_content);
		btn_send = (Button) this.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Input made only of whitespace is ignored; input that isn't blank is sent
				// untrimmed.
				if (!et_send_content.getText().toString().trim().equals("")) {
					// The last argument, user id plus a current timestamp string with
					// milliseconds, serves as the message id.
					ChatMsgEntity entity = new ChatMsgEntity(App.getUserId_2(), groupid, et_send_content.getText()
							.toString(),
							DateTimeUtil.getFormatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"), 0, 2, 0, groupid,
							App.getUserId_2() + DateTimeUtil.getCurrDateTimeStrMill());
					entity.setIsRead(1);
					entity.setIcon(App.getInstance().getUserInfo().getHeadpath());
					// destType is 1 for a circle and 2 for an activity group.
					if (App.getInstance().getString(R.string.TITLE_CIRCLE).equals(title))
						entity.setDestType(1);
					else
						entity.setDestType(2);
					// The message is shown and saved at once, without waiting for the server.
					mXmppConnectionService.sendMessage(entity, groupid);// 发送消息给服务器
					messages.add(entity);
					adapter.setData(messages);
					ChatMsgDao.saveMessage(entity);
					et_send_content.setText("");
				}
			}
		});
		adapter = new ConversationAdapter(this, messages);
		adapter.setOnAdapterBtnClickListener(new OnAdapterBtnClickListener() {
			@Override
			public void onBtnClick(Object... objects) {
				String kind = (String) objects[0];
				// Resends the failed entity as it is and saves it again, so the stored copy
				// reflects the new attempt.
				if ("iv_send_failure".equals(kind)) {
					ChatMsgEntity m = (ChatMsgEntity) objects[1];
					mXmppConnectionService.sendMessage(m, groupid);
					adapter.setData(messages);
					ChatMsgDao.saveMessage(m);
				}
			}
		});
		listView.setAdapter(adapter);
		rl_notice = (RelativeLayout) this.findViewById(R.id.rl_notice);
		rl_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConversationActivity.this, CircleNoticeActivity.class);
				intent.putExtra("groupid", groupid);
				startActivity(intent);
			}
		});
		rl_top_info = (RelativeLayout) this.findViewById(R.id.rl_top_info);
		root_view = (KeyboardListenRelativeLayout) FindView.byId(this, R.id.root_view);
		root_view.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {

				switch (state) {
				// Hiding the notice and header while typing leaves more room for the list.
				case -3: // keyboard shown
					rl_notice.setVisibility(View.GONE);
					rl_top_info.setVisibility(View.GONE);
					invalidateOptionsMenu();
					break;
				case -2: // keyboard hidden

					// The notice is queried again, because it may have changed while the keyboard
					// was up; it is shown only for circles, matching refreshActivityForCircleView.
					curNoticeMsg = ChatMsgDao.getLastSystemNotice(groupid);
					if (curNoticeMsg != null && App.getInstance().getString(R.string.TITLE_CIRCLE).equals(title)) {
						rl_notice.setVisibility(View.VISIBLE);
						tv_notice_content.setText(curNoticeMsg.getMsg());
					} else {
						rl_notice.setVisibility(View.GONE);
					}
					rl_top_info.setVisibility(View.VISIBLE);
					invalidateOptionsMenu();
					break;
				}
			}
		});
		tv_circle_title = (TextView) this.findViewById(R.id.tv_circle_title);
		tv_num_people = (TextView) this.findViewById(R.id.tv_num_people);
		tv_groupSlogan = (TextView) this.findViewById(R.id.tv_groupSlogan);
		tv_notice_content = (TextView) this.findViewById(R.id.tv_notice_content);
		btn_activity = (Button) this.findViewById(R.id.btn_activity);

		btn_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Join uses IQ type 14 for an activity and 13 for a circle; for example, a circle
				// titled screen in JOIN mode sends UsersService_IQ(groupid, 13).
				if (App.getInstance().getString(R.string.BTN_TEXT_JOIN).equals(btn_activity.getText().toString())) {
					if (App.getInstance().getString(R.string.TITLE_ACTIVITY).equals(ConversationActivity.this.title))
						joinGroupBySelf(groupid, 14);
					else if (App.getInstance().getString(R.string.TITLE_CIRCLE).equals(ConversationActivity.this.title))
						joinGroupBySelf(groupid, 13);
				} else if (App.getInstance().getString(R.string.BTN_TEXT_SHARE)
						.equals(btn_activity.getText().toString())) {
					share();
				} else if (App.getInstance().getString(R.string.BTN_TEXT_ACTIVITY)
						.equals(btn_activity.getText().toString())) {
					Intent intent = new Intent(ConversationActivity.this, MovementListActivity.class);
					intent.putExtra("groupid", baseEntity.getID());
					startActivity(intent);
				}
			}
		});
		btn_quit = (Button) this.findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.getInstance().getString(R.string.TITLE_ACTIVITY).equals(ConversationActivity.this.title)) {
					UsersService_IQ iq = new UsersService_IQ(groupid, 16, 0);
					XMPPIQUtils.getInstance().setDialog(ConversationActivity.this).sendIQPacket(iq);
				} else {
					// Quitting a circle lowers the local member count before sending type 15, so a
					// count of 10 becomes 9 at once; quitting an activity sends type 16 and leaves
					// the count as it is.
					baseEntity.setUserCount(baseEntity.getUserCount() - 1);
					UsersService_IQ iq = new UsersService_IQ(groupid, 15, 0);
					XMPPIQUtils.getInstance().setDialog(ConversationActivity.this).sendIQPacket(iq);
				}
			}
		});
		btn_join = (Button) this.findViewById(R.id.btn_join);
		btn_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins using the id of the current notice with type 14, not the id of this group.
				joinGroupBySelf(curNoticeMsg.getId(), 14);
			}
		});
		rl_estop = (RelativeLayout) this.findViewById(R.id.rl_estop);
		tvPleaseJoinGroup = (TextView) FindView.byId(this, R.id.tv_please_join_this_group);
	}

	/**
	 * Uses the two-argument IQ constructor and shows this activity's dialog while the packet is
	 * sent.
	 */
	public void joinGroupBySelf(String groupId, int type) {
		UsersService_IQ iq = new UsersService_IQ(groupId, type);
		XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data is reloaded on every resume, so changes made in other screens appear; register
		// creates a new receiver each time.
		refresh();
		register();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, so this scrolls over the list as it was before refresh
		// reloads it.
		listView.smoothScrollToPosition(listView.getCount() - 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with register in onResume, so the receiver exists only while the screen is in the
		// foreground.
		unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The what codes are compared with the hashCode of the action names registered in
				// register, plus the tag passed to the upload task.
				if (msg.what == "ACTION_INTENT_GET_NEW_MSG".hashCode()) {
					ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
					// Messages for other groups are ignored; matching ones are appended and marked
					// read at once, since they are on screen.
					if (groupid.equals(entity.getGroupId())) {
						messages.add(entity);
						ChatMsgDao.updateMsgReadStatusOk(entity.getId());
						adapter.setData(messages);
					}
				} else if (msg.what == "ACTION_ACCEPT_ACTIVITY_INVITE".hashCode()) {
					ChatMsgEntity notice = (ChatMsgEntity) msg.obj;
					Log.e("liu", "msg.obj=" + msg.obj);
					if (groupid.equals(notice.getGroupId())) {
						curNoticeMsg = notice;
						refreshCircleView();
					}
				} else if (msg.what == "ACTION_REFRESH_INTERFACE".hashCode()) {
					// The value "5" in the bundle's type field means the group has reached its
					// member limit; the screen refreshes in every case.
					int type = (Integer) msg.obj;
					if (type == 16) {
					}
					Bundle ss = msg.getData();
					if (ss != null) {
						String type2 = ss.getString("type");
						if ("5".equals(type2)) {
							Toast.makeText(ConversationActivity.this, R.string.join_circle_people_ceiling,
									Toast.LENGTH_SHORT).show();
						}
					}

					refresh();

				} else if (msg.what == "uploadSharePhotoByte".hashCode()) {

					// A result is acted on only while the progress dialog is still showing.
					if (shareMyDialog != null && shareMyDialog.isShowing()) {
						shareMyDialog.dismiss();
						if (msg.obj != null && !msg.obj.toString().equals("500")) {
							if (!msg.obj.toString().equals("time_out")) {
								if (msg.obj.toString().indexOf("http:") == -1) {
									Toast.makeText(ConversationActivity.this, R.string.time_out, Toast.LENGTH_SHORT)
											.show();
								} else {
									shareDialog.cancel();
									Log.i("liu", msg.toString());

									String textString;
									// Role 1 chooses the wanka_216 text and any other role
									// wanka_217; baseEntity is cast to ActivityForCircle, since
									// share mode is set only outside circle titles.
									if (((ActivityForCircle) baseEntity).getRole() == 1) {
										textString = getString(R.string.wanka_216, ((ActivityForCircle) baseEntity)
												.getName());
									} else {
										textString = getString(R.string.wanka_217, ((ActivityForCircle) baseEntity)
												.getName());
									}
									shareDialog.shareResult(textString, msg.obj.toString(), sharePrctureString);
								}
							}
						} else
							Toast.makeText(ConversationActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	/**
	 * Each call builds a new receiver that forwards to mHandler, replacing the one unregistered in
	 * onPause.
	 */
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INTENT_GET_NEW_MSG");
		intentFilter.addAction("ACTION_ACCEPT_ACTIVITY_INVITE");
		intentFilter.addAction("ACTION_REFRESH_INTERFACE");
		myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	/**
	 * Without an SD card only a toast is shown; otherwise the header view is drawn into its
	 * drawing cache and written to a file for sharing.
	 */
	private void share() {
		if (!ShareDialog.isSDExist()) {
			Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
		} else {
			View clipView = FindView.byId(this, R.id.rl_top_info);
			clipView.setDrawingCacheEnabled(true);
			Bitmap clipBm = clipView.getDrawingCache();

			sharePrctureString = GetImageUtil.bitmap2File(clipBm);

			// The dialog and its listener are created once and reused; the listener reads
			// sharePrctureString when clicked, so it uses the latest snapshot.
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
				shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {

					@Override
					public void onClicker() {
						// Direct share passes an empty link and the local image; otherwise the
						// image is uploaded, and the link arrives later in the handler.
						if (App.isDirectShare()) {
							String textString;
							if (((ActivityForCircle) baseEntity).getRole() == 1) {
								textString = getString(R.string.wanka_216, ((ActivityForCircle) baseEntity).getName());
							} else {
								textString = getString(R.string.wanka_217, ((ActivityForCircle) baseEntity).getName());
							}
							shareDialog.shareResult(textString, "", sharePrctureString);
						} else {
							uploadSharePhoto();
						}
						shareDialog.cancel();
					}
				});
			}
			shareDialog.show();
			// The drawing cache is turned off only after the dialog is shown, once the bitmap has
			// been written to a file.
			clipView.setDrawingCacheEnabled(false);
			System.gc();
		}
	}

	@Override
	public void finish() {
		// Only when the caller passed requestCode 1008 is the possibly refreshed entity given to
		// App for the caller to read.
		if (this.getIntent().getIntExtra("requestCode", 0) == 1008) {
			App.getInstance().setGroupEntity(baseEntity);
		}
		super.finish();
	}

	/**
	 * 上传分享图片
	 */
	public void uploadSharePhoto() {
		// Sends JSON metadata together with the snapshot's bytes; the "uploadSharePhotoByte" tag
		// routes the response back to the handler branch with the same name.
		JSONObject object = new JSONObject();
		shareMyDialog.show();
		try {
			object.put("type", 3);
			object.put("suffix", ".jpg");
			object.put("nickname", App.getInstance().getUserInfo().getNick());
			object.put("username", App.getUserId_2());
			object.put("name", ((ActivityForCircle) baseEntity).getName());
			object.put("time", ((ActivityForCircle) baseEntity).getStartTime());
			object.put("userCount", ((ActivityForCircle) baseEntity).getUserCount());
			object.put("content", ((ActivityForCircle) baseEntity).getContent());

			Bitmap bitmap = BitmapFactory.decodeFile(sharePrctureString);

			new BaseTitleActivity.HttpRequestAsyncTask().execute(object.toString(), BaiduMapUtil.BitmapToBytes(bitmap),
					"uploadSharePhotoByte");
			// The bitmap is recycled right after its bytes have been taken for the task.
			bitmap.recycle();
		} catch (Exception e) {
			// On any failure the dialog is dismissed and a time-out toast is shown, so the screen
			// is not left waiting.
			e.printStackTrace();
			shareMyDialog.dismiss();
			Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the file into an array sized to its length and returns it Base64-encoded with the
	 * DEFAULT flag, which wraps lines.
	 */
	public String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

}
