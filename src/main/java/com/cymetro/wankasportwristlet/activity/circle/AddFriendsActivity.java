/*
 * Lets the user pick contacts to invite into a group. The list comes from the serialized
 * "contacts" extra; taps toggle each entry between the full list and a horizontal strip of
 * selections, and a search box filters what the main list shows. Confirming joins the selected
 * user ids with commas and sends them in a `UsersService_IQ` together with the title, type, group
 * id and nickname. A receiver for "ACTION_REFRESH_INTERFACE" is registered in `onResume` and
 * removed in `onPause`. When the handler from `createHandler` sees that action, it updates
 * relation data and closes the screen. Type 30 gives a red title and a zoom-out exit.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.adapter.AddFriendsAdapter;
import com.cymetro.wankasportwristlet.adapter.AddFriendsSelectedAdapter;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.HorizontalListView;
import com.cymetro.wankasportwristlet.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友
 */
public class AddFriendsActivity extends BaseTitleActivity {

    Button btn_sure;

    ListView lv_allpeople;

    HorizontalListView lv_selected_people;

    /**
     * Overwritten in `onCreate` from the "type" extra, which defaults to 2. The handler uses 2 and
     * 3 to pick a relation status, and 30 changes the title colour and exit animation.
     */
    int type = 3;

    AddFriendsAdapter mAddFriendsAdapter;
    AddFriendsSelectedAdapter mAddFriendsSelectedAdapter;
    String groupid;
    String title;
    String nickname;//发送者的昵称
    /**
     * Every contact passed in; the search filters it, and the refresh handler updates its relation
     * status.
     */
    ArrayList<UserInfo> friendList;
    ArrayList<UserInfo> selectedList;
    MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.wanka_194));
        setContentView(R.layout.activity_add_friends_layout);
        type = getIntent().getIntExtra("type", 2);
        title = getIntent().getStringExtra("title");
        groupid = getIntent().getStringExtra("groupid");
        nickname = getIntent().getStringExtra("nickname");
        friendList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("contacts");
        selectedList = new ArrayList<>();

        if (type == 30) {
            setTitleBgColor(getResources().getColor(R.color.red_scale));
        }
        findView();
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == "ACTION_REFRESH_INTERFACE".hashCode()) {
                    Toast.makeText(AddFriendsActivity.this, getString(R.string.wanka_195), Toast.LENGTH_SHORT).show();
                    // When the broadcast carries type 30, the local database is left alone and the
                    // screen just closes.
                    if (msg.getData().getInt("type", -1) != 30) {//类型30时数据库不更新
                        // Every contact in `friendList`, selected or not, gets status 5 for type 2
                        // or 8 for type 3. Other types leave the statuses as they are.
                        for (UserInfo info : friendList) {
                            if (type == 2) {
                                info.setRelationStatus(5);
                            } else if (type == 3) {
                                info.setRelationStatus(8);
                            }
                        }
                        // Saves only the selected users with the group id, and only when the
                        // contact list is not empty.
                        if (friendList.size() > 0) {
                            //将状态保存到本地/更新状态及用户信息
                            UserRelationDao.saveAllRelationList(selectedList, groupid);
                        }
                    }
                    finish();
                }
            }
        };
    }

    @Override
    public void finish() {
        super.finish();
        // Type 30 screens exit with a zoom-out animation instead of the default transition.
        if (type == 30) {
            overridePendingTransition(R.anim.no_anim, R.anim.zoom_out);
        }
    }

    private void findView() {

        lv_allpeople = (ListView) findViewById(R.id.lv_allpeople);
        mAddFriendsAdapter = new AddFriendsAdapter(this, friendList);
        lv_allpeople.setAdapter(mAddFriendsAdapter);

        lv_allpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the adapter, whose data `changeSearch` replaces,
                // rather than by indexing `friendList`.
                UserInfo info = (UserInfo) mAddFriendsAdapter.getItem(position);
                // Membership is tested with `indexOf`, so a second tap removes the user and clears
                // the checked flag. Both adapters are then refreshed so the list and the strip
                // agree.
                if (selectedList.indexOf(info) != -1) {//如果已选列表存在用户，删除已选表中用户
                    selectedList.remove(info);
                    info.setHavacheck(false);
                } else {//如果已选列表不存在用户，加入已选表中用户
                    selectedList.add(info);
                    info.setHavacheck(true);
                }
                mAddFriendsAdapter.notifyDataSetChanged();
                mAddFriendsSelectedAdapter.setData(selectedList);
            }
        });

        lv_selected_people = (HorizontalListView) findViewById(R.id.lv_selected_people);
        mAddFriendsSelectedAdapter = new AddFriendsSelectedAdapter(this, selectedList);
        lv_selected_people.setAdapter(mAddFriendsSelectedAdapter);

        // 邀请好友加入
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteFriendsJoinGroup();
            }
        });

        // Searches over `friendList` and shows the result in the main list; the selection list is
        // not affected by filtering.
        SearchView.simple(this, friendList, new SearchView.SimpleSearchCallback<UserInfo>(null) {
            @Override
            public void changeSearch(List<UserInfo> result, String key) {
                super.changeSearch(result, key);
                mAddFriendsAdapter.setData(result);
            }
        }).setSearchHint(getString(R.string.wanka_196));

    }

    /**
     * 加好友，要发个IQ请求
     */
    private void addFriend(UserInfo u) {
        //加好友的IQ包
        UsersService_IQ iq = new UsersService_IQ(u.getUser_id(), App.getInstance().getUserInfo().getNick(), App.getUserId_2());
        // Sends a friend request IQ with the target's user id and the current user's nickname and
        // id. `setDialog(this)` passes this activity to `XMPPIQUtils` before the send.
        Log.d("rd62", "send message" + iq.toXML());
        XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
    }

    /**
     * 邀请好友加入
     */
    private void inviteFriendsJoinGroup() {
        // Joins the selected ids, for example 12 and 34 become "12,34," and then "12,34" once the
        // trailing comma is cut.
        StringBuilder users = new StringBuilder();
        for (UserInfo i : selectedList) {
            users.append(i.getUser_id()).append(',');
        }
        if (users.length() > 0) {
            users.setLength(users.length() - 1);
            //加好友到组里的IQ包
            UsersService_IQ iq = new UsersService_IQ(title, users.toString(), type, groupid, nickname);
            XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
        } else {
            // With no one selected nothing is sent, and the user only sees a hint.
            Ts.t(getString(R.string.wanka_197));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers a new receiver on each resume; `onPause` unregisters it, so the screen reacts
        // to the broadcast only while in the foreground.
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
        // The receiver is built around `mHandler`; `createHandler` in this class returns the
        // handler that reacts to "ACTION_REFRESH_INTERFACE".
        myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }
}
