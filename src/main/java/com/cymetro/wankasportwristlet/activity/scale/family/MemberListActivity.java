/*
 * Shows the family's name and members and lets the user rename the family, pick the current member
 * or delete a member. On each onResume, refreshData rebuilds the list from FamilyManager plus the
 * visitor entry, and a receiver is registered. The receiver's broadcasts and the "modifyFamily"
 * reply are handled in handleMessage, which compares msg.what against the hash codes of those
 * strings. Deletion has two stages: a long-press stores the target in mMember, deleteMember asks
 * the server by XMPP or Hessian depending on member type, and performDeleteMember then runs a
 * family-fetch callback and drops the member's body-fat records. The name field's focus decides
 * whether the screen is in edit mode.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListActivity extends BaseTitleActivity implements MemberListAdapter.OnItemClickListener, Handler.Callback, MemberListAdapter.OnItemLongClickListener, View.OnClickListener {

    private EditText mEtHomeName;
    private RecyclerView mRecyclerView;
    /**
     * The adapter keeps this same list instance, so changes here appear after
     * notifyDataSetChanged; refreshData appends the visitor as the last entry.
     */
    private final List<Member> mMemberList = new ArrayList<>();
    private MemberListAdapter mAdapter;
    private InputMethodManager mInputMethodManager;
    private View mOverlayView;
    private View mContentLayout;
    private MyBroadcastReceiver mReceiver;
    /**
     * Target of the pending delete. onItemLongClick sets it, and deleteMember and
     * performDeleteMember's success callback read it later; a new long-press before a delete
     * finishes replaces it.
     */
    private Member mMember;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        setTitleBgColor(getResources().getColor(R.color.red_scale));

        mEtHomeName = (EditText) findViewById(R.id.et_homename);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mOverlayView = findViewById(R.id.back_black);
        mContentLayout = findViewById(R.id.member_view);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEtHomeName.setText(FamilyManager.getFamily().getFamilyName());

        mEtHomeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // event is checked for null first because IME actions such as DONE arrive here
                // without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    Log.d("rd65","aaa");
                    modifyFamilyInfo();
                }
                // Returning false lets the keyboard's default handling run after the rename
                // request is sent.
                return false;
            }
        });

        showRightImageButton();
        setRightImageBtnBg(R.drawable.add);
        setRigthBtnText(getString(R.string.wanka_59));

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters edit mode: the title's image buttons give way to the text
                // button labelled above, and the overlay is shown over the content.
                if(hasFocus){
                    showRightBtn();
                    dismissRightImageButton();
                    dismissLeftImageButton();
                    mOverlayView.setVisibility(View.VISIBLE);
                    if(!mInputMethodManager.isActive()) {
                        mInputMethodManager.showSoftInput(mEtHomeName,0);
                    }
                }else{
                    // Leaving edit mode resets the text to the stored name, so an unsaved edit is
                    // discarded; after a successful rename FamilyManager already holds the new
                    // name.
                    mEtHomeName.setText(FamilyManager.getFamily().getFamilyName());
                    
                    dismisRightBtn();
                    showRightImageButton();
                    showLeftImageButton();
                    mOverlayView.setVisibility(View.GONE);
                    if(mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(mEtHomeName.getWindowToken(), 0);
                    }
                }
            }
        };

        mEtHomeName.setOnFocusChangeListener(focusChangeListener);
        // Called once by hand so the screen starts in the non-editing state, with the overlay
        // hidden and the image buttons shown.
        focusChangeListener.onFocusChange(mEtHomeName,false);

        mAdapter = new MemberListAdapter(mMemberList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
        mAdapter.setmItemLongClickListener(this);
        // Requested once per creation; only failure is handled here, by showing a message.
        getFamily();
    }

    @Override public void onBackPressed() {
        /**
         * 如果得到焦点则清除焦点
         */
        if (mEtHomeName.hasFocus()) {
            mEtHomeName.clearFocus();
            /**
             * 否则退出
             */
        } else {
            super.onBackPressed();
        }
    }

    @Override public void finish() {
        super.finish();
        // Every close, including the one after picking a member, uses the zoom-out exit animation.
        overridePendingTransition(R.anim.no_anim, R.anim.zoom_out);
    }

    private void refreshData() {
        String familyName = FamilyManager.getFamily().getFamilyName();
        mEtHomeName.setText(familyName);

        mMemberList.clear();
        // This order puts family members first and the visitor last, so with 8 family members the
        // list holds 9 entries.
        mMemberList.addAll(FamilyManager.getMemberList());

        mMemberList.add(MemberManager.getVisitor());

        mAdapter.notifyDataSetChanged();

        for (Member member : mMemberList) {
            if (MemberManager.NO_KNOW_MEMBER_SIGNATURE.equals(member.getSignature())) {
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        // Paired with unregisterReceiver in onPause; a new receiver is created on each resume, and
        // the two calls must stay matched because unregistering a receiver that is not registered
        // throws.
        register();
    }

    @Override protected Handler createHandler() {
        return new Handler(this);
    }

    public void modifyFamilyInfo(){

        try {
            String homeName = mEtHomeName.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces is rejected with a message and
            // no request is sent.
            if (TextUtils.isEmpty(homeName) ) {
                Toast.makeText(this, getString(R.string.ninshujudebunengweikong), Toast.LENGTH_SHORT).show();
            } else {
                Family family = FamilyManager.getFamily();
                JSONObject obj = new JSONObject();
                obj.put("username", App.getUserId_2());
                obj.put("uid", family.getFamilyId());
                obj.put("icon", "");
                obj.put("name", homeName);
                obj.put("signature", family.getSignature());
                // The tag "modifyFamily" is the string whose hashCode handleMessage checks when
                // the reply arrives.
                new HttpRequestAsyncTask().execute(obj.toString(), null, "modifyFamily");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override public boolean handleMessage(Message msg) {

        // msg.what is an int, so each action string is compared by its hashCode; a new message
        // type needs its action added in register() and a branch here.
        if (msg.what == "ACTION_FAMILY_CHANGE".hashCode()) {
            refreshData();
        } else if (msg.what == "modifyFamily".hashCode()) {
            Log.d("rd65",msg.obj.toString());
            // The replies "300", "500" and "time_out" count as failures, and anything else is
            // parsed as the updated family; on failure focus is requested again so the user stays
            // in edit mode to retry.
            if ("300".equals(msg.obj.toString()) || "500".equals(msg.obj.toString())|| "time_out".equals(msg.obj.toString())) {
                Toast.makeText(this, getString(R.string.gengxinjiatingmingshibai), Toast.LENGTH_SHORT).show();
                mEtHomeName.requestFocus();
            } else {
                try {
                    Family f = new Family(new JSONObject(msg.obj.toString()));
                    // Saving before clearFocus matters: the focus listener reloads the text from
                    // FamilyManager, so the field then shows the new name.
                    FamilyManager.save(f);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.gengxinjiatingmingshibai), Toast.LENGTH_SHORT).show();
                    mEtHomeName.requestFocus();
                    // A reply that cannot be parsed counts as a failure, so the field keeps focus
                    // and the success message is skipped.
                    return false;
                }


                mEtHomeName.clearFocus();
                Toast.makeText(this, getString(R.string.xiugaichenggong), Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == "USER_SERVICE_DELETE_FAMILY_MEMBER".hashCode()) {

            msg.obj.toString();
            // For XMPP deletions this broadcast is the server's confirmation, and the local
            // cleanup follows.
            performDeleteMember();

        }
        return false;
    }

    private void register() {
        final IntentFilter filter = new IntentFilter("ACTION_FAMILY_CHANGE");
        filter.addAction("USER_SERVICE_DELETE_FAMILY_MEMBER");
        mReceiver = new MyBroadcastReceiver(mHandler);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override protected void onRightBtnClick() {
        super.onRightBtnClick();
        modifyFamilyInfo();
    }

    @Override
    protected void onRightImageBtnClick() {
        // mMemberList includes the visitor, so 9 entries mean 8 family members: with 8 entries
        // AddMemberActivity opens, with 9 the limit message is shown.
        if(mMemberList.size() < 9) {
            startActivity(new Intent(this, AddMemberActivity.class));
        }else{
            Ts.r(R.string.family_member_over_8_no_can_add);
        }

    }

    @Override public void onClick(View v) {

    }

    @Override
    public void onItemClick(View v, int position) {
        Member member =mMemberList.get(position);
        L.p(member);
        // The member's type and id select it as current before the screen closes.
        MemberManager.setCurMember(member.getType(), member.getMemberId(), true);
        finish();

    }

    private void getFamily() {

        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily() {
            @Override
            public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                super.onFail(c, exceptionMessage);
                Ts.t(getResources().getString(R.string.do_not_get_member_info));
                return  true;

            }
        });
    }

    @Override
    public void onItemLongClick(View v, int position) {
         // The adapter calls this only for members that are neither the visitor nor the logged-in
         // user.
         mMember = mMemberList.get(position);

        DialogUtil.builderSimpleDialog(this,getString(R.string.reminder), getString(R.string.sure_delete_user,mMember.getNickName()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       if(which== DialogInterface.BUTTON_POSITIVE){
                           // Only the positive button starts the delete; any other button leaves
                           // the member in place.
                           deleteMember();
                       }
                    }
                }, new String[]{getString(R.string.delete), getString(R.string.cancel)}).show();
    }

    private void deleteMember() {
        try {


            // Type 0 members are removed by an XMPP request, and its outcome returns as the
            // USER_SERVICE_DELETE_FAMILY_MEMBER broadcast. Type 1 members are removed by a direct
            // Hessian call. Other types do nothing.
            if(mMember.getType() == 0) {
                // service id 31: delete a member from the family
                UsersService_IQ iq =new  UsersService_IQ(31, "" + mMember.getFamilyId(), "" + mMember.getMemberId());
                XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);

            }else if(mMember.getType() == 1){
                // The loading indicator shown here is dismissed on every outcome: after cleanup
                // when the reply is "1", or directly on any other reply or on failure.
                showLoading();
            JSONObject obj = new JSONObject();
            obj.put("username", App.getUserId_2());
            obj.put("user_id", mMember.getMemberId());
            obj.put("family_id", mMember.getFamilyId());
            HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                @Override public String method() throws JSONException {
                    L.p(obj.toString());

                    return HessianUtil.getUService().deleteNwkUserFromFamily(obj.toString());
                }
                @Override public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
                    // Only the reply "1" counts as success.
                    if ("1".equals(result)) {
                        performDeleteMember();
                    } else {
                        dismisLoading();
                    }
                }

                @Override
                public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                    dismisLoading();
                    return false;
                }
            });

        }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void performDeleteMember() {


                // Runs once the server has removed the member. On success, after the base
                // callback, the member's body-fat records are deleted by type and id, so none of
                // their readings remain.
                HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily() {

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
                        super.onSuccess(c, result);
                        // Reads mMember, so it deletes the records of the member chosen by the
                        // most recent long-press.
                        BodyFatManager.deleteBodyFatByTypeId(mMember.getType(),mMember.getMemberId());
                        dismisLoading();
                    }

                    @Override public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                        dismisLoading();
                        return false;
                    }
                });
    }
}
