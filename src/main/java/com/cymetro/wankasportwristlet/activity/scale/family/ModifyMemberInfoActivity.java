/*
 * Edits an existing family member or creates a new one, showing nickname, sex, age, height, weight
 * and head image, then saving them locally or through Hessian remote calls. onCreate takes the
 * member from MemberManager.getCurMember() when the "isModify" extra is true, or builds a fresh
 * Member.Normal otherwise, and init() fills the views from it. Height, weight and birthday live as
 * view tags through the setX/getX pairs, so the picker fragment callbacks and saveMemberInfo share
 * them through the views rather than through fields. Deleting a type 0 member sends an XMPP IQ
 * whose reply comes back as a broadcast routed to handleMessage, while a type 1 member is deleted
 * by a direct remote call; both paths end in performDeleteMember.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.DateFragment;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.HeightOrWeightFragment;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.SexFragment;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.FileUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改家庭成员信息
 */
public class ModifyMemberInfoActivity extends BaseTitleActivity implements View.OnClickListener, BaseGetImageFragment.GetImgInterface, Handler.Callback, DateFragment.GetDate, HeightOrWeightFragment.GetHeightOrWeight, SexFragment.GetSexInterface {

    ImageView mIvHead;
    EditText mEtNickname;
    TextView mEtSex;
    TextView mEtAge;
    TextView mEtWeight;
    TextView mEtHeight;
    private InputMethodManager mInputMethodManager;
    private Member mMember;
    /**
     * True when editing an existing member and false when creating one; it picks the title,
     * whether the delete button shows, and which remote call saveMemberInfo makes.
     */
    private boolean mModify;
    View mBtnSave;
    /**
     * Image chosen through onGetImg; null means no new head image was picked, and saveMemberInfo
     * branches on that.
     */
    private File mHeadFile;
    private View mBtnDelete;
    /**
     * Registered in register() from onCreate and unregistered in onDestroy, so the two must stay
     * paired.
     */
    private MyBroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_member_info);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A missing extra defaults to true, so the screen edits the current member unless the
        // caller passes false.
        mModify = getIntent().getBooleanExtra("isModify", true);
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        setLiftImageBtnBg(R.drawable.btn_close);
        setRightImageBtnBg(R.drawable.btn_save);
        showRightImageButton();
        if (mModify)
            mMember = MemberManager.getCurMember();
        else {
            //新添加一个成员的信息
            mMember = new Member.Normal(
                    App.getUserId_2(),
                    FamilyManager.getFamily().getFamilyId(),
                    -1,
                    "",
                    0,
                    170f,
                    "1991-11-24",
                    50f,
                    0,
                    0,
                    "",
                    ""
            );
        }
        // init() reads mMember, so the member must be chosen above before it runs.
        init();
        register();
    }

    private void init() {
        setTitle(mModify ? getResources().getString(R.string.modify_member_info) : getResources().getString(R.string.create_member));
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mEtSex = (TextView) findViewById(R.id.et_xingbie);
        mEtHeight = (TextView) findViewById(R.id.et_height);
        mEtAge = (TextView) findViewById(R.id.et_age);
        mEtWeight = (TextView) findViewById(R.id.et_weight);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnDelete = findViewById(R.id.btn_delete);
        //临时旅客不可以修改昵称
        mEtNickname.setEnabled(!mMember.isVisitor());
        mEtNickname.setText(mMember.getNickName());
        // Sex 0 is shown as boy and any other value as girl.
        mEtSex.setText(mMember.getSex() == 0 ? R.string.boy : R.string.girl);
        // These setters also store the raw value as a tag, which the pickers and saveMemberInfo
        // read back, so they must run before any click can read a tag.
        setHeight(mMember.getHeight());
        setBirthday(mMember.getBirthday());
        UILUtil.displayUserIcoForScales(mMember.getHeadIco(), mIvHead);

        setWeight(mMember.getWeight());
        // Hidden when creating a member, for visitors, and for the member that is the logged-in
        // user.
        mBtnDelete.setVisibility(!mModify || mMember.isVisitor() || mMember.isLoginer() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.zoom_out);
    }

    @Override
    protected void onRightImageBtnClick() {
        // The title bar save button takes the same path as btn_save.
        onClick(mBtnSave);
    }

    @Override
    public void onClick(View v) {
        try {
            // Every click first drops focus from the nickname field and hides its soft keyboard if
            // it is showing.
            if (mInputMethodManager.isActive(mEtNickname)) {
                mEtNickname.clearFocus();
                mInputMethodManager.hideSoftInputFromWindow(mEtNickname.getWindowToken(), 0);
            }
            switch (v.getId()) {
                case R.id.iv_head:
                case R.id.tv_head_edit:
                    BaseGetImageFragment.show(this, true);
                    break;
                case R.id.btn_save:
                case R.id.iv_save:
                    saveMemberInfo();
                    break;
                case R.id.iv_close:
                    onBackPressed();
                    break;
                case R.id.ll_xingbie:
                    SexFragment.show(this, true);
                    break;
                case R.id.ll_age:
                    DateFragment.showCheck(this, getBirthday(), 1);
                    break;
                case R.id.ll_height:
                    // Height picker spans 100 to 250 and starts at the current value with no
                    // decimals, e.g. 170.0 becomes "170"; the weight picker spans 1 to 200 with
                    // one decimal, e.g. 50 becomes "50.0".
                    HeightOrWeightFragment.showHeightCheck(this, 100, 250, String.format("%1$.0f", getHeight()));
                    break;
                case R.id.ll_weight:
                    HeightOrWeightFragment.showWeightCheck(this, 1, 200, String.format("%1$.1f", getWeight()));
                    break;
                case R.id.btn_delete:
                    // deleteMember runs only when the positive button is pressed; cancelling does
                    // nothing.
                    DialogUtil.builderSimpleDialog(this, getResources().getString(R.string.delete_member), getResources().getString(R.string.is_delete_member), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                        deleteMember();
                                }
                            }
                            , new String[]{getResources().getString(R.string.wanka_205),
                            getResources().getString(R.string.MainActivity_quXiao)}
                    ).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteMember() {
        try {
            // Type 0 sends IQ code 31 with the family and member ids as strings, and the result
            // arrives later through the broadcast handled in handleMessage; type 1 calls
            // deleteNwkUserFromFamily directly; any other type does nothing.
            if (mMember.getType() == 0) {
                UsersService_IQ iq = new UsersService_IQ(31, mMember.getFamilyId() + "", mMember.getMemberId() + "");
                XMPPIQUtils.getInstance().setDialog(this).sendIQPacket(iq);
            }
            else if (mMember.getType() == 1) {
                showLoading();
                final JSONObject obj = new JSONObject();
                obj.put("username", App.getUserId_2());
                obj.put("user_id", mMember.getMemberId());
                obj.put("family_id", mMember.getFamilyId());
                HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                    @Override
                    public String method() throws JSONException {
                        L.p(obj.toString());
                        return HessianUtil.getUService().deleteNwkUserFromFamily(obj.toString());
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
                        // Only the result "1" proceeds to the local cleanup; any other string goes
                        // through onFail, which just hides the loading view.
                        if ("1".equals(result)) {
                            performDeleteMember();
                        } else {
                            onFail(c, result);
                        }
                    }

                    @Override
                    public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                        dismisLoading();
                        return false;
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveMemberInfo() throws JSONException {
        String nickName;
        final Float height;
        final String birthday;
        final Float weight;
        final int sex;
        final JSONObject obj;
        try {
            // All reads happen inside this try, so any exception, such as a missing height or
            // weight tag failing the Float cast, shows input_err and returns before the member is
            // touched.
            nickName = mEtNickname.getText().toString().trim();
            height = getHeight();
            birthday = getBirthday();
            weight = getWeight();
            // Sex is read back from the displayed text: 0 when it equals the boy string, else 1.
            sex = getString(R.string.boy).equals(mEtSex.getText().toString()) ? 0 : 1;
            if (TextUtils.isEmpty(nickName)) {
                Ts.t(getResources().getString(R.string.input_nick));
                return;
            }
            // Only a visitor may carry either visitor nickname; everyone else is refused.
            if (!mMember.isVisitor() && (nickName.equals(getString(R.string.visitor_zh)) || nickName.equals(getString(R.string.visitor_en)))) {
                Ts.t(R.string.nick_name_cannt_visitor);
                return;
            }
        } catch (Exception e) {
            Ts.t(R.string.input_err);
            return;
        }

        // The member is changed in place before the remote call, so mMember keeps the new values
        // even if that call fails.
        mMember.setNickName(nickName);
        mMember.setHeight(height);
        mMember.setBirthday(birthday);
        mMember.setWeight(weight);
        mMember.setSex(sex);

        showLoading();
        obj = new JSONObject();
        // Built after the setters so it holds the new values; it is stored as a string, not as a
        // nested object.
        final JSONObject memberObj = mMember.getJSONObject();
        obj.put("user_detail", memberObj.toString());
        obj.put("username", App.getUserId_2());
        obj.put("family_id", mMember.getFamilyId());
        if (mModify) {
            // Visitors are saved only locally, with no remote call; a picked head image is stored
            // as a file URI, and ACTION_FAMILY_CHANGE tells listeners the family changed.
            if (mMember.isVisitor()) {
                //本地用户的话要存储一下头像
                if (mHeadFile != null)
                    mMember.setHeadIco(Uri.fromFile(mHeadFile).toString());
                MemberManager.save(mMember);
                sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
                finish();
            } else {
                // obj holds a string snapshot of memberObj, so after adding the old icon the entry
                // must be put again or the change would be lost.
                if (mHeadFile == null) {
                    //没设置头像的话设置上传原来的头像
                    memberObj.put("icon", mMember.getHeadIco());
                    obj.put("user_detail", memberObj.toString());
                }
                HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                    @Override
                    public String method() throws JSONException {
                        L.p(obj.toString());
                        return HessianUtil.getUService().modifyUserInFamily(obj.toString(), FileUtil.getByteArray(mHeadFile));
                    }

                    @Override
                    public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
                        // The reply carries family_info and user_info; the member is rebuilt as
                        // Member.Wanka for type 0 or Member.Normal for type 1, and both member and
                        // family are saved before closing.
                        JSONObject rootObj = new JSONObject(result);
                        Family re_family = new Family(rootObj.getJSONObject("family_info"));
                        Member member = null;
                        if (mMember.getType() == 0) {
                            member = new Member.Wanka(rootObj.getJSONObject("user_info"), re_family.getFamilyId());
                        } else if (mMember.getType() == 1) {
                            member = new Member.Normal(rootObj.getJSONObject("user_info"), re_family.getFamilyId());
                        }
                        MemberManager.save(member);
                        FamilyManager.save(re_family);
                        dismisLoading();
                        finish();
                    }

                    @Override
                    public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                        dismisLoading();
                        return false;
                    }
                });
            }
        } else {
            HessianThreadHelper.run(new HessianThreadHelper.Callback() {
                @Override
                public String method() throws JSONException {

                    L.p(obj.toString());
                    return HessianUtil.getUService().addNwkUserToFamily(obj.toString(), FileUtil.getByteArray(mHeadFile));
                }

                @Override
                public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
                    // After the toast, onFail hides the loading view; any other result is parsed
                    // as JSON carrying family_info and nwk_user.
                    if ("5".equals(result)) {
                        //添加用户数已经到上限
                        Ts.t(R.string.add_failed_member_pass_8);
                        onFail(c, result);
                    } else {
                        JSONObject rootObj = new JSONObject(result);
                        Family re_family = new Family(rootObj.getJSONObject("family_info"));
                        Member member = new Member.Normal(rootObj.getJSONObject("nwk_user"), re_family.getFamilyId());

                        MemberManager.save(member);
                        FamilyManager.save(re_family);
                        dismisLoading();
                        finish();
                    }
                }

                @Override
                public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                    dismisLoading();
                    return false;
                }
            });
        }
    }

    @Override
    public void onGetImg(File imgFile) {
        // Shows the preview now and keeps the file so saveMemberInfo can store or upload it.
        mIvHead.setImageURI(Uri.fromFile(imgFile));
        mHeadFile = imgFile;
    }

    @Override
    protected Handler createHandler() {
        // The handler's Callback is this activity, so its messages are dispatched to
        // handleMessage.
        return new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Matches messages whose what is the hash code of the same action string registered in
        // register().
        if (msg.what == "USER_SERVICE_DELETE_FAMILY_MEMBER".hashCode()) {
            msg.obj.toString();
            performDeleteMember();
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void performDeleteMember() {
        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily() {
            @Override
            public void onSuccess(HessianThreadHelper.Callback c, String result) throws JSONException {
                // The superclass handling runs first; then this member's body fat records are
                // deleted by its type and id before the screen closes.
                super.onSuccess(c, result);
                //删除体脂记录
                BodyFatManager.deleteBodyFatByTypeId(mMember.getType(), mMember.getMemberId());
                dismisLoading();
                finish();
            }

            @Override
            public boolean onFail(HessianThreadHelper.Callback c, String exceptionMessage) {
                dismisLoading();
                return false;
            }
        });
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        // The receiver is given mHandler and listens only for the delete-member action, which
        // leads to handleMessage.
        mReceiver = new MyBroadcastReceiver(mHandler);
        filter.addAction("USER_SERVICE_DELETE_FAMILY_MEMBER");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onGetWeightOrHeightdata(String textString, int type) {
        // Type 0 is height, 1 is weight, and other types are ignored; non-numeric text makes
        // parseFloat throw NumberFormatException.
        if (type == 0) {
            setHeight(Float.parseFloat(textString));
        } else if (1 == type) {
            setWeight(Float.parseFloat(textString));

        }
    }

    @Override
    public void onGetdate(String textString) {
        // Only the text before the first "dafecd" is kept as the birthday.
        setBirthday(textString.split("dafecd")[0]);
    }

    @Override
    public void onGetSex(int sex) {
        // Only the label changes; saveMemberInfo later reads the sex back from this text.
        mEtSex.setText(sex == 0 ? R.string.boy : R.string.girl);
    }

    private void setBirthday(String birthday) {
        // The label shows the age from TimeUtil.birthday2Age, while the tag keeps the raw birthday
        // string that getBirthday returns trimmed.
        mEtAge.setText(getString(R.string.xx_year, TimeUtil.birthday2Age(birthday)));
        mEtAge.setTag(birthday);
    }

    private String getBirthday() {
        return mEtAge.getTag().toString().trim();
    }

    private void setHeight(float height) {
        // The float is boxed into a Float tag, and getHeight casts it back, so the tag must be set
        // only through this method.
        mEtHeight.setText(getString(R.string.xx_cm, height));
        mEtHeight.setTag(height);
    }

    private float getHeight() {
        return (Float) mEtHeight.getTag();
    }

    private void setWeight(float weight) {
        // Same tag scheme as height: getWeight casts the tag back to Float.
        mEtWeight.setText(getString(R.string.xx_kg, weight));
        mEtWeight.setTag(weight);
    }

    private float getWeight() {
        return (Float) mEtWeight.getTag();
    }
}
