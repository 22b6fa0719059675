/*
 * Shows the signed-in user's profile (avatar, nick, gender, height, weight, age, signature) and
 * lets each part be edited. Avatar, gender, height/weight and birth-date changes are sent at once
 * through XMPPIQUtils.modifyPersonalData, while nick and signature are handed to
 * UserInfoNickAndIntroduceModifyActivity. The server reply comes back as an
 * "ACTION_INTENT_MODIFY_PERSONAL_DATA" broadcast, which MyBroadcastReceiver passes to the handler,
 * and only while the activity is between onResume and onPause. On success, modifySuccess copies
 * the activity's string fields into the shared App user info, redraws the screen and saves it to
 * the database.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.CircleImageView;

import java.io.File;
import java.math.BigDecimal;

/**
 * 修改用户信息
 *
 */
public class UserInfoModifyActivity extends RegisterXmppServiceActivity implements View.OnClickListener,
        DateFragment.GetDate, HeightOrWeightFragment.GetHeightOrWeight, BaseGetImageFragment.GetImgInterface,
        SexFragment.GetSexInterface {
    private LinearLayout touxiang_linearlayout, modify_nick_layout, modify_sex_layout,
            modify_weight_layout, modify_height_layout, modify_age_layout, modify_introduce_layout;
    private CircleImageView touxiang_imageView;
    private TextView statusTv;
    /**
     * Working copies of the profile values, filled by initData and changed by the picker
     * callbacks; modifySuccess parses height and sex as ints and weight as a float, so they must
     * stay numeric strings.
     */
    private String sex, height, weight, Birthday, age, touxiangPaht, introduce, nick;
    /**
     * Starts true so the first initData loads the avatar; initData clears it after loading, and
     * onGetImg sets it again.
     */
    private boolean haveChangeHead = true;
    private TextView modify_nick_tv, modify_sex_tv, modify_height_tv, modify_weight_tv,
            modify_age_tv, modify_introduce_tv;
    MyBroadcastReceiver myBroadcastReceiver;
    IntentFilter filter = new IntentFilter();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Only messages whose what equals the hash code of the action string are handled.
            if (msg.what == "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode()) {
                String result = msg.obj.toString();
                Log.d("liu", "fdsa=" + msg.toString());
                // "500" shows an error and restores every field from the App user info without
                // reloading the avatar. "1" is success with no new avatar. Any other result is
                // taken as the new avatar path and stored as headpath.
                if (result.equals("500")) {
                    Toast.makeText(UserInfoModifyActivity.this,
                            R.string.ModifiPersonalDataActivity_serverAbnormal, Toast.LENGTH_SHORT)
                            .show();
                    haveChangeHead = false;
                    initData(App.getInstance().getUserInfo());
                } else if (result.equals("1")) {
                    modifySuccess(null);
                } else {
                    modifySuccess(result);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_modify);
        init();
        // Only the filter and receiver are built here; registration is tied to onResume and
        // onPause.
        filter.addAction("ACTION_INTENT_MODIFY_PERSONAL_DATA");
        myBroadcastReceiver = new MyBroadcastReceiver(handler);
    }

    private void init() {
        touxiang_imageView = (CircleImageView) findViewById(R.id.touxiang_imageView);
        setTitle(getResources().getString(R.string.user_info));
        touxiang_linearlayout = (LinearLayout) findViewById(R.id.touxiang_linearlayout);
        modify_nick_layout = (LinearLayout) findViewById(R.id.modify_nick_layout);
        modify_sex_layout = (LinearLayout) findViewById(R.id.modify_sex_layout);
        modify_weight_layout = (LinearLayout) findViewById(R.id.modify_weight_layout);
        modify_height_layout = (LinearLayout) findViewById(R.id.modify_height_layout);
        modify_age_layout = (LinearLayout) findViewById(R.id.modify_age_layout);
        modify_introduce_layout = (LinearLayout) findViewById(R.id.modify_introduce_layout);
        touxiang_linearlayout.setOnClickListener(this);
        modify_nick_layout.setOnClickListener(this);
        modify_sex_layout.setOnClickListener(this);
        modify_weight_layout.setOnClickListener(this);
        modify_height_layout.setOnClickListener(this);
        modify_age_layout.setOnClickListener(this);
        modify_introduce_layout.setOnClickListener(this);

        modify_nick_tv = (TextView) findViewById(R.id.modify_nick_tv);
        modify_sex_tv = (TextView) findViewById(R.id.modify_sex_tv);
        modify_height_tv = (TextView) findViewById(R.id.modify_height_tv);
        modify_weight_tv = (TextView) findViewById(R.id.modify_weight_tv);
        modify_age_tv = (TextView) findViewById(R.id.modify_age_tv);
        modify_introduce_tv = (TextView) findViewById(R.id.modify_introduce_tv);

    }

    /**
     * Fills the fields and labels from uInfo with defaults: gender 0 gives boy "0" and any other
     * value gives girl "1", height 0 gives "170", weight 0 gives "50". Other weights are rounded
     * half up to one decimal, so 62.46 shows "62.5 Kg".
     */
    private void initData(UserInfo uInfo) {
        if (uInfo.getGender() == 0) {
            modify_sex_tv.setText(R.string.boy);
            sex = "0";
        } else {
            modify_sex_tv.setText(R.string.girl);
            sex = "1";
        }

        if (uInfo.getHeight() == 0) {
            height = "170";
        } else {
            height = "" + uInfo.getHeight();
        }

        if (uInfo.getWeight() == 0) {
            weight = "50";
        } else {
            float f1 = new BigDecimal((double) uInfo.getWeight()).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue();
            weight = "" + f1;
        }

        if (uInfo.getBirthDate() == null || uInfo.getBirthDate().trim().equals("")
                || uInfo.getBirthDate().indexOf("-") == -1) {
            // Writes the default date back into uInfo itself, which in every call here is the
            // shared App user info.
            uInfo.setBirthDate("1988-08-08");
        }
        Birthday = uInfo.getBirthDate();

        age = "" + uInfo.getAge();
        touxiangPaht = uInfo.getHeadpath();
        introduce = uInfo.getSignature();
        nick = uInfo.getNick();
        modify_nick_tv.setText(uInfo.getNick());
        modify_height_tv.setText(height + " cm");
        modify_weight_tv.setText(weight + " Kg");
        modify_introduce_tv.setText(uInfo.getSignature());
        // Loads the avatar only when the flag is set, then clears it so later refreshes keep the
        // image already shown.
        if (haveChangeHead) {
            UILUtil.displayUserIco(uInfo.getHeadpath(), touxiang_imageView);
            haveChangeHead = false;
        }
        modify_age_tv.setText(age);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @SuppressWarnings("static-access")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touxiang_linearlayout:
                BaseGetImageFragment.show(this, true);
                break;
            case R.id.modify_nick_layout:
                Intent intentNick = new Intent(this, UserInfoNickAndIntroduceModifyActivity.class);
                intentNick.putExtra("type", 0);
                intentNick.putExtra("string", App.getInstance().getUserInfo().getNick());
                startActivity(intentNick);
                break;
            case R.id.modify_sex_layout:
                SexFragment.show(UserInfoModifyActivity.this, true);
                break;
            case R.id.modify_height_layout:
                // Passes the bounds 100 and 250 and the current height string; the choice comes
                // back through onGetWeightOrHeightdata with type 0.
                HeightOrWeightFragment.showHeightCheck(UserInfoModifyActivity.this, 100, 250,
                        height);
                break;
            case R.id.modify_weight_layout:
                HeightOrWeightFragment.showWeightCheck(UserInfoModifyActivity.this, 30, 200,
                        weight);
                break;
            case R.id.modify_age_layout:
                // The picked date and age come back through onGetdate.
                DateFragment.showCheck(UserInfoModifyActivity.this, Birthday, 1);
                break;
            case R.id.modify_introduce_layout:
                Intent intentIntroduce = new Intent(this, UserInfoNickAndIntroduceModifyActivity.class);
                intentIntroduce.putExtra("type", 1);
                intentIntroduce.putExtra("string", App.getInstance().getUserInfo().getSignature());
                startActivity(intentIntroduce);
                break;

        }

    }

    /**
     * Weight is rounded to one decimal again, e.g. "62.46" gives round(624.6) = 625, then 625 /
     * 10.0 = 62.5.
     */
    public void modifySuccess(String icon) {
        UserInfo userInfo = App.getInstance().getUserInfo();
        userInfo.setHeight(Integer.parseInt(height));
        userInfo.setWeight((float) (Math.round(Float.parseFloat(weight) * 10) / 10.0));
        userInfo.setGender(Integer.parseInt(sex));
        userInfo.setNick(nick);
        userInfo.setBirthDate(Birthday);

        userInfo.setSignature(introduce);
        if (icon != null) {
            userInfo.setHeadpath(icon);
        }
        Log.d("liu", "touxiangPaht=" + touxiangPaht);
        // A new avatar is first drawn straight from the local file. The initData call below then
        // sees the flag still set, loads headpath through UILUtil and clears the flag.
        if (haveChangeHead) {
            Log.d("liu", "touxiangPaht=" + touxiangPaht);
            touxiang_imageView.setImageBitmap(BitmapFactory.decodeFile(touxiangPaht));
        }
        initData(userInfo);

        // Saves the updated user info to the local database after the in-memory copy has been
        // changed.
        UserInfoDao.updateDBUserInfoAllByUserid(userInfo);

        Toast.makeText(this, R.string.setting_succeed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        registerReceiver(myBroadcastReceiver, filter);
        // initData clears haveChangeHead whenever it loads the avatar, so the flag is saved here
        // and put back afterwards; the refresh on resume leaves it as it was.
        boolean beifei = haveChangeHead;
        initData(App.getInstance().getUserInfo());
        haveChangeHead = beifei;
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(myBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onGetImg(File imgFile) {
        // Only the avatar-path argument is filled; every other argument is an empty string.
        haveChangeHead = true;
        touxiangPaht = imgFile.getPath();
        XMPPIQUtils.getInstance().setDialog(UserInfoModifyActivity.this, true).modifyPersonalData("", "", "", "", "", "", "", "", "",
                touxiangPaht, "", "");

    }

    @Override
    public void onGetSex(int Sex) {
        sex = Sex + "";
        XMPPIQUtils.getInstance().setDialog(UserInfoModifyActivity.this, true).modifyPersonalData("", "", "", "", "", sex, "", "", "", "", "", "");
    }

    @Override
    public void onGetdate(String textString) {

        Log.d("liu", "textString" + textString);
        if (textString != null) {
            // Expects "date" + "dafecdf" + "age". For example, "1990-05-01dafecdf35" gives
            // Birthday "1990-05-01" and age "35". If the separator is missing or comes first, the
            // previous Birthday is sent.
            if (textString.indexOf("dafecdf") > 0) {
                age = textString.split("dafecdf")[1];
                Birthday = textString.split("dafecdf")[0];
            }
            XMPPIQUtils.getInstance().setDialog(UserInfoModifyActivity.this, true).modifyPersonalData("", "", "", "", "", "", "", Birthday, "", "", "",
                    "");
        }

    }

    @Override
    public void onGetWeightOrHeightdata(String textString, int type) {
        if (textString != null) {
            if (type == 0) {
                height = textString;
            } else {
                weight = textString;
            }
            // Sends both weight and height in their argument positions, whichever of the two was
            // just changed.
            XMPPIQUtils.getInstance().setDialog(this, true).modifyPersonalData("", "", "", weight, "", "", height, "", "", "", "", "");
        }
    }
}
