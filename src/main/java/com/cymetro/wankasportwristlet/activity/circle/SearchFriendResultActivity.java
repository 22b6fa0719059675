/*
 * Shows user search results grouped into sections and turns a tap on a user into either a friend
 * request or a family invitation sent as an XMPP IQ. Intent extras pick the mode. The plain mode
 * runs one network-wide search on the passed key. The join-family/add-friend mode loads friends
 * and phone contacts locally, filters them as the user types, asks the server for matching users,
 * and asks a remote service which contacts are app users. Every result list lives in mTypeList,
 * which the adapter renders and the search methods and shared Handler clear and refill. The
 * adapter's loading count goes up before a remote request and down when its result or failure is
 * handled.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.ContactsUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.EmptyRecyclerView;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In join mode the sections appear in friend, contacts, all order; plain mode has only the all
 * section.
 */
public class SearchFriendResultActivity extends BaseTitleActivity {
    private EmptyRecyclerView mRecyclerView;

    UserInfoListAdapter mAdapter;
    /**
     * Holds one list per type key; adapter positions are mapped back to items through it, so it
     * must stay the same object the adapter was built with.
     */
    UserInfoListAdapter.TypeList mTypeList;
    /**
     * Used only in plain mode, as the one-off network search key.
     */
    String mKey = "";

    private ArrayList<UserInfo> mFriendList;
    private ArrayList<UserInfo> mPhoneContacts;

    private EditText mEtSearch;
    private View mSearchLayout;
    private TextView mEmptyView;

    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * True selects the join-family/add-friend mode. False shows a single network-wide result set
     * for mKey.
     */
    private boolean isJoinFamilyOrAddFriend;
    /**
     * One of the FAMILY_SHOW_* values. It only affects behaviour in join mode, where it decides
     * which sections are searched and whether the search box is shown.
     */
    private int mFamilyShow;
    /**
     * These strings are used as section keys for TypeList and as keys of sType2TitleId, not as
     * displayed text.
     */
    public static final String TYPE_ALL = "The whole network search results";
    public static final String TYPE_FRIEND = "My Friends";
    public static final String TYPE_CONTACTS = "My Contacts";

    /**
     * Maps each section key to the string resource used as its title.
     */
    public static final Map<String, Integer> sType2TitleId = new HashMap<>();
    public static final int FAMILY_SHOW_ALL = 0;
    public static final int FAMILY_SHOW_FRIEND = 1;
    public static final int FAMILY_SHOW_CONTACTS = 2;

    static {
        sType2TitleId.put(TYPE_FRIEND, R.string.search_type_friend);
        sType2TitleId.put(TYPE_CONTACTS, R.string.search_type_contacts);
        sType2TitleId.put(TYPE_ALL, R.string.search_type_all);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_result);
        mKey = getIntent().getStringExtra("key");
        isJoinFamilyOrAddFriend = getIntent().getBooleanExtra("isJoinFamilyOrAddFriend", false);
        mFamilyShow = getIntent().getIntExtra("FAMILY_SHOW", FAMILY_SHOW_ALL);
        if (isJoinFamilyOrAddFriend) {
            mTypeList = new UserInfoListAdapter.TypeList(TYPE_FRIEND, TYPE_CONTACTS, TYPE_ALL);
        } else {
            mTypeList = new UserInfoListAdapter.TypeList(TYPE_ALL);
        }
        // Order matters: setTitle reads mSearchLayout and mEmptyView, which findView assigns, and
        // the receiver is registered only after the views and lists exist.
        findView();
        setTitle();
        register();
    }

    /**
     * Only FAMILY_SHOW_ALL in join mode shows the search box, hides the title view and opens the
     * keyboard. The friend and contacts variants swap in their own title and empty text. Plain
     * mode shows the search-result title with the default empty text.
     */
    private void setTitle() {
        View tvTitle = findViewById(R.id.titleView);
        boolean showSearch = false;
        String title = "", empty = getString(R.string.no_result);
        if (isJoinFamilyOrAddFriend) {
            setTitleBgColor(getResources().getColor(R.color.red_scale));
            // There is no default branch, so an unknown mode value keeps an empty title, the
            // generic empty text and a hidden search box.
            switch (mFamilyShow) {
                case FAMILY_SHOW_ALL:
                    showSearch = true;
                    break;
                case FAMILY_SHOW_FRIEND:
                    title = getString(R.string.add_wanka_friend);
                    empty = getString(R.string.no_wanka_friend);
                    break;
                case FAMILY_SHOW_CONTACTS:
                    title = getString(R.string.add_contacts);
                    empty = getString(R.string.contacts_have_not_wanka_user);
                    break;
            }
        } else {
            title = getString(R.string.search_result);
        }

        mSearchLayout.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(showSearch ? View.GONE : View.VISIBLE);
        setTitle(title);
        mEmptyView.setText(empty);

        if (showSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate; the receiver field is set there before this can run.
        unregisterReceiver(myBroadcastReceiver);
    }

    private void findView() {
        mAdapter = new UserInfoListAdapter(mTypeList);

        mRecyclerView = (EmptyRecyclerView) findViewById(R.id.listView);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the position up in mTypeList and ignores any item that is not a UserInfo.
                Object item = mTypeList.getItem(position);
                if (item instanceof UserInfo) {
                    UserInfo entity = (UserInfo) item;
                    if (isJoinFamilyOrAddFriend) {
                        inviteJoinFamily(entity.getUser_id());
                    } else {
                        inviteAddFriend(entity);
                    }

                }
            }
        });
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mSearchLayout = findViewById(R.id.search_layout);

        if (isJoinFamilyOrAddFriend) {
            //0.在页面中搜索，进入之前不需要加载框
            needShowLoading = false;
            //1.在本地查询所有好友，标记是否为家庭成员
            mFriendList = UserRelationDao.getFriendsRelationList();
            FamilyManager.CheckIsFamilyMember checker = new FamilyManager.CheckIsFamilyMember();
            // The family flag is computed once here. searchFriend reuses these same objects, so
            // filtered friends keep the flag without another lookup.
            for (UserInfo userInfo : mFriendList) {

                userInfo.setExtra("isFamilyMember", checker.isFamilyMember(userInfo.getUser_id()));
            }

            //2.读取通讯录联系人
            mPhoneContacts = ContactsUtil.getPhoneContacts(this);

            //3.搜索提交
            mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME search action is consumed. A non-empty query runs with no
                    // delay, which also cancels any pending typed search, and the keyboard is then
                    // hidden.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 搜索功能（发送搜索请求等）
                        String string = v.getText().toString().trim();
                        if (!TextUtils.isEmpty(string)) {
                            postSearch(string, 0);
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            mEtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String string = s.toString().trim();
                    // Clearing the box triggers no search, so the last results stay on screen.
                    if (!TextUtils.isEmpty(string)) {
                        postSearch(string, 1000);
                    }
                }
            });
            //4.只显示好友或联系人时，直接显示全部
            if (mFamilyShow != FAMILY_SHOW_ALL) {
                search("");
            }

        } else {
            searchAll(mKey, false);
        }

    }

    /**
     * Reads postSearchKey when it runs, not when posted, so the newest key is always the one
     * searched.
     */
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            search(postSearchKey);
        }
    };
    private String postSearchKey = "";

    /**
     * Debounces searches: each call cancels the pending runnable and reschedules it. Example:
     * typing "ab" then "abc" within a second runs a single search for "abc" about 1000 ms after
     * the last keystroke.
     */
    private void postSearch(String searchKey, long delayMillis) {
        postSearchKey = searchKey;
        mHandler.removeCallbacks(mSearchRunnable);
        mHandler.postDelayed(mSearchRunnable, delayMillis);
    }

    /**
     * Friend filtering finishes synchronously, so the notify at the end shows it at once. Network
     * and contact results notify again from their own callbacks. Contacts are skipped when
     * App.isForeign() is true.
     */
    private void search(String key) {
        switch (mFamilyShow) {
            case FAMILY_SHOW_ALL:
                searchAll(key, true);
                searchFriend(key);
                if (!App.isForeign()) {
                    searchContacts(key);
                }
                break;
            case FAMILY_SHOW_FRIEND:
                searchFriend(key);
                break;
            case FAMILY_SHOW_CONTACTS:
                searchContacts(key);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void searchAll(String key, boolean showProgressBar) {
        // Only the in-page search raises the loading count here; the initial plain-mode call
        // passes false.
        if (showProgressBar) mAdapter.changeLoadingCount(1);
        // Old network results are cleared before the request so stale users are not shown while
        // waiting.
        mTypeList.getType(TYPE_ALL).getList().clear();
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("value", key);
            // Requests only the first page of 10 rows, so at most ten users are listed for the
            // whole-network section.
            jsb.put("pageNum", 1);
            jsb.put("pageRow", 10);
            jsb.put("username", App.getUserId_2());
            // The "getUsers" tag matches the handler branch that compares msg.what with
            // "getUsers".hashCode().
            new HttpRequestAsyncTask().execute(jsb.toString(), "getUsers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the cached friend list in place, with no network call.
     */
    private void searchFriend(String key) {
        List<UserInfo> list = mTypeList.getType(TYPE_FRIEND).getList();
        list.clear();
        for (UserInfo userInfo : mFriendList) {
            if (userInfo.isContainKey(key)) {
                list.add(userInfo);
            }
        }
    }

    /**
     * Filters contacts locally, then sends their phones to the server to learn which are app
     * users. When no contact matches, the serialized string is empty, no request is made and the
     * section stays cleared.
     */
    private void searchContacts(String key) {
        mTypeList.getType(TYPE_CONTACTS).getList().clear();
        List<UserInfo> tempList = new ArrayList<>();
        for (UserInfo userInfo : mPhoneContacts) {
            if (userInfo.isContainKey(key)) {
                tempList.add(userInfo);
            }
        }

        final String phoneStr = ContactsUtil.toString(tempList, Integer.MAX_VALUE, 0);
        if (!TextUtils.isEmpty(phoneStr)) {
            // Raised only when a request is actually sent; onSuccess and onFail each lower it
            // once.
            mAdapter.changeLoadingCount(1);
            HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                @Override
                public String method() throws JSONException {
                    JSONObject obj = new JSONObject();
                    obj.put("phone", phoneStr);
                    obj.put("username", App.getUserId_2());
                    L.p("上传的联系人列表：", obj.toString());
                    return HessianUtil.getUService().getFriendByPhone(obj.toString());
                }

                @Override
                public void onSuccess(HessianThreadHelper.Callback callback, String result) throws JSONException {
                    List<UserInfo> list = mTypeList.getType(TYPE_CONTACTS).getList();
                    // The list is cleared again on arrival because an earlier search may have
                    // filled it in the meantime; the reply handled last is the one shown.
                    list.clear();

                    List<UserInfo> tempList = ContactsUtil.json2UserInfoList(result);
                    FamilyManager.CheckIsFamilyMember checker = new FamilyManager.CheckIsFamilyMember();
                    for (int i = 0; i < tempList.size(); i++) {
                        UserInfo user = tempList.get(i);
                        user.setExtra("isFamilyMember", checker.isFamilyMember(user.getUser_id()));
                        // Maps each returned user back to the local contact with the same phone.
                        // The contact's name becomes the nick and the server nickname moves into
                        // the signature after the wanka_xx prefix. Example: a contact saved as
                        // "Mom" whose account nick is "Ann" shows as "Mom" with the signature
                        // prefix followed by "Ann".
                        for (UserInfo contacts : mPhoneContacts) {
                            if (contacts.getPhone().equals(user.getPhone())) {
                                user.setSignature(getString(R.string.wanka_xx) + user.getNick());
                                user.setNick(contacts.getContactsName());
                                break;
                            }
                        }
                    }
                    list.addAll(tempList);
                    mAdapter.changeLoadingCount(-1);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public boolean onFail(HessianThreadHelper.Callback callback, String exceptionMessage) {
                    mAdapter.changeLoadingCount(-1);
                    mAdapter.notifyDataSetChanged();
                    return false;
                }
            });
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                try {
                    // Message kinds are told apart by comparing what with the hash codes of the
                    // tag and action strings.
                    if (msg.what == "getUsers".hashCode()) {
                        String string = (String) msg.obj;
                        // Fields missing from a user object fall back to defaults: the unknown
                        // string for nickname, "" for icon and signature, and 0 for gender and
                        // points. A missing "username" throws and lands in the catch below.
                        JSONArray arr = new JSONArray(string);

                        FamilyManager.CheckIsFamilyMember checker = new FamilyManager.CheckIsFamilyMember();
                        List<UserInfo> tempList = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            UserInfo u = new UserInfo();
                            JSONObject o = arr.getJSONObject(i);
                            u.setUser_id(o.getString("username"));
                            u.setNick(o.has("nickname") ? o.getString("nickname") : App.getInstance().getString(R.string.unknown));
                            u.setHeadpath(o.has("icon") ? o.getString("icon") : "");
                            u.setGender(o.has("gender") ? o.getInt("gender") : 0);
                            u.setPoints(o.has("points") ? o.getInt("points") : 0);
                            u.setSignature(o.has("signature") ? o.getString("signature") : "");

                            // The family flag is only needed in join mode, where taps send family
                            // invitations.
                            if (isJoinFamilyOrAddFriend) {
                                u.setExtra("isFamilyMember", checker.isFamilyMember(u.getUser_id()));
                            }
                            tempList.add(u);
                        }
                        // Replaces the whole network section with the parsed page.
                        List<UserInfo> list = mTypeList.getType(TYPE_ALL).getList();
                        list.clear();
                        list.addAll(tempList);

                        mAdapter.changeLoadingCount(-1);
                        mAdapter.notifyDataSetChanged();

                    } else if (msg.what == "com.lvtech.userservice".hashCode()) {//加好友回调
                        // Drops the accepted user from the network results, saves them locally and
                        // updates their nickname in the relation table.
                        String userid = (String) msg.obj;
                        UserInfo cur = removeUserInfoFromList(userid);
                        if (cur != null) {
                            UserRelationDao.updateNewFriendsNickname(cur.getNick(), cur.getUser_id());
                        }
                    } else if (msg.what == ACTION_REFRESH_INTERFACE.hashCode()) {//发邀请回调
                        // Type 30 is the same value inviteJoinFamily puts in its IQ. A userId of
                        // "6" shows the is_family_member toast instead of removing anyone.
                        if (msg.getData().getInt("type", -1) == 30) {
                            String userId = msg.getData().getString("userId");
                            if ("6".equals(userId)) {
                                Ts.t(R.string.is_family_member);
                            } else {

                                // Removes the invited user from every section so they cannot be
                                // invited twice; i-- re-checks the index that shifted down after a
                                // removal.
                                for (UserInfoListAdapter.Type type : mTypeList.getTypeList()) {
                                    List<UserInfo> list = type.getList();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getUser_id().equals(userId)) {
                                            list.remove(i);
                                            i--;
                                        }
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Lowers the loading count so a broken user list does not leave the progress
                    // indicator running.
                    e.printStackTrace();
                    mAdapter.changeLoadingCount(-1);
                    mAdapter.notifyDataSetChanged();
                }

            }

            // Scans the whole network list and keeps the last match. Only that one object is
            // removed and saved, and the adapter is refreshed even when nothing matched.
            private UserInfo removeUserInfoFromList(String userid) {
                UserInfo cur = null;
                List<UserInfo> list = mTypeList.getType(TYPE_ALL).getList();
                for (UserInfo u : list) {
                    if (u.getUser_id().equals(userid)) {
                        cur = u;
                    }
                }
                if (cur != null) {
                    list.remove(cur);
                    UserInfoDao.saveUserInfo(cur);
                }
                mAdapter.notifyDataSetChanged();
                return cur;
            }
        };
    }


    private void inviteAddFriend(UserInfo entity) {
        // The IQ carries the target user id, this user's nick and this user's id; the dialog is
        // bound to this activity before sending.
        UsersService_IQ iq = new UsersService_IQ(entity.getUser_id(), App.getInstance().getUserInfo().getNick(), App.getUserId_2());
        Log.d("rd62", "send message" + iq.toXML());
        XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
    }

    private void inviteJoinFamily(String userId) {
        Family family = FamilyManager.getFamily();

        // Carries the family name and id, the invitee, type 30 and this user's nick; the handler
        // watches for type 30 to update the list.
        UsersService_IQ workService_iq_request = new UsersService_IQ(
                family.getFamilyName(),
                userId, 30, family.getFamilyId() + "",
                App.getInstance().getUserInfo().getNick());
        XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(workService_iq_request);
    }

    /**
     * Registered as a receiver action and also compared by hash code in the handler, so both uses
     * must keep the same text.
     */
    private final static String ACTION_REFRESH_INTERFACE = "ACTION_REFRESH_INTERFACE";

    /**
     * Listens for the friend-add action and the refresh action; the receiver is built with
     * mHandler, whose branches compare msg.what with the hash codes of these action strings.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lvtech.userservice");
        intentFilter.addAction(ACTION_REFRESH_INTERFACE);
        myBroadcastReceiver = new MyBroadcastReceiver(mHandler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the zoom-out exit animation applies, and only in join mode.
        if (isJoinFamilyOrAddFriend)
            overridePendingTransition(R.anim.no_anim, R.anim.zoom_out);
    }


}
