/*
 * Shows the user's system notices, lets them act on one (accept a friend request or an invitation)
 * or delete notices, and keeps the local SystemNoticeDao store in step with the server. Server
 * queries and deletions go through HttpRequestAsyncTask, and accept actions are sent as XMPP IQ
 * packets. All results come back to the one Handler from createHandler(), which reloads the list
 * and updates the adapter. A broadcast receiver is registered in onResume and unregistered in
 * onPause, so XMPP results only reach the screen while it is visible. The field curMsg links a
 * button press to the later result, and is cleared once that result is applied.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.OnAdapterBtnClickListener;
import com.cymetro.wankasportwristlet.adapter.SystemNoticeMsgAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.SystemNoticeMessage;
import com.cymetro.wankasportwristlet.sql.table.SystemNoticeDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.Ts;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemNoticeActivity extends BaseTitleActivity {
    /**
     * Working copy of the notices the adapter shows. It is replaced wholesale by reloads from
     * SystemNoticeDao, and merged in place with server results in the getMessageByUserName branch.
     */
    SystemNoticeMsgAdapter adapter;
    ArrayList<SystemNoticeMessage> list;//消息列表
    ListView listView;
    MyBroadcastReceiver myBroadcastReceiver;

    int type;
    /**
     * The notice whose action button was pressed most recently. Each result branch of the handler
     * applies its outcome to this notice and resets it to null, so only one pending action is
     * tracked at a time; a second press before a reply replaces it.
     */
    SystemNoticeMessage curMsg = null;

    public static final int PAGE_ROW = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_notice);
        setTitle(getString(R.string.inform));
        findView();
        setRigthBtnText(getString(R.string.wanka_250));
        showRightBtn();

    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // With nothing listed there is nothing to delete, so only a toast is shown. This guard
        // also means getAllIds only runs on a non-empty list.
        if (list == null || list.size() == 0) {
            Toast.makeText(this, getString(R.string.wanka_251), Toast.LENGTH_SHORT).show();
        } else {
            DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131),
                    getString(R.string.wanka_252),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button sends the bulk deletion. Local rows are
                            // removed later, when the server reply reaches the
                            // updateUserMessageByID branch of the handler.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                updateUserMessageByID(getAllIds());
                            }
                        }
                    }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
        }
    }

    /**
     * Reloads every stored notice and hands the new list to the adapter; the list field is
     * reassigned, so later lookups use the fresh list.
     */
    private void refresh() {
        list = SystemNoticeDao.getAll();
        adapter.setData(list);
    }

    private void findView() {
        // The list is loaded before the adapter is built, because the adapter and the long-click
        // handler both read it by position.
        list = SystemNoticeDao.getAll();
        listView = (ListView) findViewById(R.id.listview);
        adapter = new SystemNoticeMsgAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.setOnAdapterBtnClickListener(new OnAdapterBtnClickListener() {
            @Override
            public void onBtnClick(Object... obj) {
                // The adapter passes the clicked notice as the first argument. It is remembered in
                // curMsg so the asynchronous result can be matched to it.
                final SystemNoticeMessage n = (SystemNoticeMessage) obj[0];
                curMsg = n;
                // Type 1 goes through agreeInvitation, which looks up the message id of the stored
                // invitation from the creator's user name. Every other type is sent through
                // agreeInvite with a request type.
                if (n.getType() == 1) {
                    agreeInvitation(n.getCreateUserName());
                } else {
                    // Notice type to request type: 3 becomes 8, 2 becomes 6, 30 becomes 32, and
                    // any other value is sent as 0.
                    int  type = 0;
                    if (n.getType() == 3) {
                        type = 8;
                    } else if (n.getType() == 2) {
                        type = 6;
                    }else if (n.getType() == 30) {
                        type = 32;
                    }
                    final String msgId = n.getMsgId();
                    final int finalType = type;
                    // Request type 32 asks the user to confirm with a dialog built from the notice
                    // title and creator nickname. The other types are sent at once.
                    if (type == 32) {
                        DialogUtil.builderSimpleDialog(SystemNoticeActivity.this, SystemNoticeActivity.this.getString(R.string.join_xx) + n.getTitle(),
                                String.format(SystemNoticeActivity.this.getString(R.string.yes_or_no_join_new_family), n.getCreateNickname(), n.getTitle()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            agreeInvite(finalType, msgId);
                                        }
                                    }
                                }, new String[]{SystemNoticeActivity.this.getString(R.string.join), SystemNoticeActivity.this.getString(R.string.cancel)}).show();
                    } else {
                        agreeInvite(finalType, msgId);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                try {
                    // The item position indexes the list field directly, since the adapter is fed
                    // that same list. The catch also absorbs an out-of-range position.
                    final SystemNoticeMessage msg = list.get(position);

                    String btnText = getString(R.string.wanka_207);
                    // A notice that needs an action and has an empty spare field gets a different
                    // label on the destructive button. The action is still the same deletion.
                    if (msg.isNeedOperation() && "".equals(msg.getSpare())) {
                        btnText = getString(R.string.wanka_253);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SystemNoticeActivity.this)
                            .setTitle(getString(R.string.wanka_131))
                            .setPositiveButton(getString(R.string.wanka_70),
                                    null)
                            .setNegativeButton(btnText,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The notice is deleted locally first, then the server
                                            // is asked to delete it, and the view reloads from the
                                            // store without waiting for the reply.
                                            SystemNoticeDao.deleteByID(msg.getMsgId());
                                            updateUserMessageByID(msg.getMsgId());
                                            list = SystemNoticeDao.getAll();
                                            adapter.setData(list);
                                        }
                                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Every stored notice is marked as read once the screen has been built.
        SystemNoticeDao.updateAllMsgReadStatusOk();

    }

    /**
     * 同意加入
     */
    private void agreeInvite(int type, String msgId) {
        // The IQ packet carries the request type and the notice id. The XMPPIQUtils instance is
        // given this activity for its dialog before sending.
        UsersService_IQ iq = new UsersService_IQ(type, msgId);
        XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);// 发送
    }

    /**
     * 更新消息处理状态
     */
    public void updateMessageOperateStatus(SystemNoticeMessage msg, String status) {

        // Every listed notice that isRepeatMessage reports as a duplicate of msg gets the status
        // in its spare field. Only those matches are written back, so unrelated rows are left
        // untouched in storage.
        ArrayList<SystemNoticeMessage> data = new ArrayList<SystemNoticeMessage>();
        for (SystemNoticeMessage m : list) {
            if (m.isRepeatMessage(msg)) {
                m.setSpare(status);
                data.add(m);
            }
        }
        SystemNoticeDao.saveAll(data);

    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each branch matches msg.what against the String hashCode of an action name
                // registered in register(), or of a request name passed to HttpRequestAsyncTask.
                if (msg.what == String.valueOf("com.lvtech.userservice").hashCode()) {//添加
                    if (curMsg != null) {
                        // An accepted friend request marks its duplicates as processed, drops the
                        // notice itself, reloads, and lowers the unread notice count by one.
                        updateMessageOperateStatus(curMsg, App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_OK));
                        SystemNoticeDao.deleteByID(curMsg.getMsgId());
                        list = SystemNoticeDao.getAll();
                        adapter.setData(list);
                        SharedPreferenceUtils.getInstance().subtractSystemNoticeNum();

                        try {
                            // Relations of types 2 and 3 with the request's creator are removed.
                            // Failures are logged and do not stop curMsg from being cleared.
                            UserRelationDao.deleteMan2ManRelation(curMsg.getCreateUserName(), 2);
                            UserRelationDao.deleteMan2ManRelation(curMsg.getCreateUserName(), 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        curMsg = null;
                    }
                } else if (msg.what == String.valueOf("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL").hashCode()) {//xmpp请求处理失败
                    if (curMsg != null) {
                        // On failure the notice is kept, with its spare set to the failure status,
                        // so the row can show that the action did not go through.
                        curMsg.setSpare(App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_FAIL));
                        SystemNoticeDao.save(curMsg);
                        adapter.setData(list);
                        curMsg = null;
                    }
                } else if (msg.what == String.valueOf("ACTION_REFRESH_INTERFACE").hashCode()) {//xmpp请求处理成功
                    if (curMsg != null) {
                        try {

                            // For request type 32, a reply text of 5 means joining failed. The
                            // notice is still deleted, but the notice count is not decreased and
                            // no success toast is shown.
                            if (msg.getData().getInt("type", -1) == 32 && "5".equals(msg.getData().getString("text"))) {//服务器返回错误码5，加入失败
                                Ts.t(R.string.add_failed_member_pass_8);
                                SystemNoticeDao.deleteByID(curMsg.getMsgId());
                                refresh();
                            } else {
                                updateMessageOperateStatus(curMsg, App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_OK));
                                SystemNoticeDao.deleteByID(curMsg.getMsgId());
                                SharedPreferenceUtils.getInstance().subtractSystemNoticeNum();
                                refresh();
                                Toast.makeText(SystemNoticeActivity.this, getString(R.string.wanka_209), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        }
                        // Cleared even when the block above throws, so a stale notice is never
                        // reused for the next result.
                        curMsg = null;
                    }

                } else if (msg.what == String.valueOf("getMessageByUserName").hashCode()) {
                    // 300 and 500 are treated as error replies and only trigger a toast; the
                    // payload is still passed to parseJSONArr.
                    if ("300".equals(msg.obj.toString()) || "500".equals(msg.obj.toString())) {
                        Toast.makeText(SystemNoticeActivity.this, getString(R.string.wanka_254),
                                Toast.LENGTH_SHORT).show();
                    }
                    ArrayList<SystemNoticeMessage> al = SystemNoticeMessage.parseJSONArr(msg.obj.toString());
                    // Server entries replace equal local entries, which moves them to the end of
                    // the list. For friend requests (type 1) the local spare value is kept, so a
                    // processed status survives the refresh and only one copy remains.
                    for (SystemNoticeMessage entity : al) {
                        if (list.contains(entity)) {
                            if (entity.getType() == 1) {//对于好友请求，需要保留spare字段，且只能存在一条
                                entity.setSpare(list.get(list.indexOf(entity)).getSpare());
                            }
                            list.remove(entity);
                        }
                        list.add(entity);
                    }
                    adapter.setData(list);
                    // The newest createTime is stored, so the next getMessageByUserName call sends
                    // it as the query time.
                    setLastUpdateTime(list);
                    SystemNoticeDao.saveAll(list);
                    SystemNoticeDao.updateAllMsgReadStatusOk();

                } else if (msg.what == String.valueOf("updateUserMessageByID").hashCode()) {
                    if ("300".equals(msg.obj.toString()) || "500".equals(msg.obj.toString())) {
                        Toast.makeText(SystemNoticeActivity.this, getString(R.string.wanka_255),
                                Toast.LENGTH_SHORT).show();
                    }
                    try {
                        // The reply echoes the comma-separated ids, and each one is deleted
                        // locally. A bare error code is not a JSON object, so parsing throws and
                        // the list is left as it was.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String[] ids = jsonObject.getString("id").split(",");
                        for (int i = 0; i < ids.length; i++)
                            SystemNoticeDao.deleteByID(ids[i]);
                        list = SystemNoticeDao.getAll();
                        // The unread count is reset to the number of remaining notices instead of
                        // being decremented, which corrects any earlier drift.
                        SharedPreferenceUtils.getInstance().setSystemNoticeNum(list.size());//重新设置显示的消息数目
                        adapter.setData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Finds the largest createTime by String.compareTo, so the comparison is by text, not by
     * parsed time. With an empty list, the starting value is what gets saved.
     */
    public void setLastUpdateTime(ArrayList<SystemNoticeMessage> list) {
        String maxTime = "";
        for (SystemNoticeMessage msg : list) {
            if (msg.getCreateTime().compareTo(maxTime) > 0) {
                maxTime = msg.getCreateTime();
            }
        }
        SharedPreferenceUtils.getInstance().setSystemNoticeUpdateTime(maxTime);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering before the fetch means XMPP broadcasts are handled while the request is
        // running. A new receiver is created on every resume and released in onPause.
        register();
        getMessageByUserName();// 获取数据
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myBroadcastReceiver);
    }

    private void register() {// 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_INTERFACE");
        intentFilter.addAction("com.lvtech.userservice");
        intentFilter.addAction("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL");
        myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
        registerReceiver(myBroadcastReceiver, intentFilter);

    }

    /**
     * 查询条件：username、createTime
     *
     * @Des获取数据
     */
    private void getMessageByUserName() {
        JSONObject obj = new JSONObject();
        try {
            // Only notices newer than the saved update time are requested. setLastUpdateTime
            // advances that time after each merge.
            String time = SharedPreferenceUtils.getInstance().getSystemNoticeUpdateTime();

            obj.put("username", App.getUserId_2());
            obj.put("createTime", time);
            new HttpRequestAsyncTask().execute(obj.toString(), "getMessageByUserName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Des 系统消息批量删除
     */
    private void updateUserMessageByID(String ids) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", ids);
            // The server deletion runs asynchronously. Its reply arrives in the handler under the
            // hashCode of the same request name.
            new HttpRequestAsyncTask().execute(obj.toString(), "updateUserMessageByID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every listed id with commas and drops the trailing comma, so ids 7 and 9 give 7,9. The
     * list must not be empty, because the cut would then use an end index of -1.
     */
    private String getAllIds() {
        StringBuilder sb = new StringBuilder();
        for (SystemNoticeMessage msg : list) {
            sb.append(msg.getMsgId()).append(',');
        }
        return sb.subSequence(0, sb.length() - 1).toString();
    }


    /**
     * @Des :同意添加好友
     */
    private void agreeInvitation(String id) {
        // The invitation message id is looked up in UserRelationDao by the friend's user name, not
        // taken from the notice itself.
        UsersService_IQ iq = new UsersService_IQ(UserRelationDao.getBeInvitedMessageIdByFriendId(id));
        Log.d("rd62", "send message" + iq.toXML());
        XMPPIQUtils.getInstance().setDialog(SystemNoticeActivity.this).sendIQPacket(iq);// 发送
    }
}
