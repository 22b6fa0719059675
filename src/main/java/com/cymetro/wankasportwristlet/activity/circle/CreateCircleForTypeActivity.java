/*
 * First step of group creation: the user picks one of three group types and must accept the user
 * agreement. On entry, if XmppTool reports the user is not logged in, a dialog that cannot be
 * dismissed any other way offers only a button that closes the screen. Pressing next posts the
 * user id to the server as "getGroupCount". The handler built in createHandler then reads the
 * owned and allowed group counts. At the limit it shows a dialog pointing to
 * IntegralRulesActivity; below the limit it opens the name screen with the chosen type. Result
 * code 3 coming back from the later steps closes this screen.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XmppTool;
import com.cymetro.wankasportwristlet.activity.UserAgreementActivity;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.IntegralRulesActivity;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:创建群的第一步，设置群类型
 */
public class CreateCircleForTypeActivity extends BaseTitleActivity implements View.OnClickListener {

    //控件
    private LinearLayout linear_layout1, linear_layout2, linear_layout3, create_next_layout;
    private ImageView imageView1, imageView2, imageView3;
    private TextView agree_agreement_tv; // 用户协议
    private CheckBox agree_agerrment_chb; // 是否同意用户协议
    LoadNetDataProgressDialog myProgressDialog;

    /**
     * Starts at 0, matching the first option. Clicking the three layouts sets it to 0, 1 or 2, and
     * it is passed on to the name screen.
     */
    private int circleType = 0;// 群类型
    /**
     * Mirrors the agreement checkbox. It starts true, and init ticks the box to match.
     */
    private boolean isAgreeAgreement = true; // 用户使用协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_type);
        // 初始化控件
        init();
        // When not logged in, the dialog is made non-cancelable and ignores outside touches. Its
        // only button finishes the screen, so the user cannot stay here logged out.
        if (!XmppTool.getInstance().isLogin()) {
            AlertDialog alertDialog = DialogUtil.builderSimpleDialog(
                    CreateCircleForTypeActivity.this,
                    getString(R.string.wanka_131), getString(R.string.wanka_218),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                CreateCircleForTypeActivity.this.finish();
                            }
                        }
                    }, new String[]{getString(R.string.wanka_16)});
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Description:处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_next_layout:
                // The group count is requested only while the agreement is accepted; otherwise a
                // toast asks the user to accept it.
                if (isAgreeAgreement) {
                    getGroupCount(App.getInstance().getUserInfo().getUser_id());
                } else {
                    Toast.makeText(this, R.string.register_agree_agreement,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linear_layout1:
                // The chosen option gets the create_circle_type2 background and the other two get
                // create_circle_type1, so exactly one looks selected.
                imageView1.setBackgroundResource(R.drawable.create_circle_type2);
                imageView2.setBackgroundResource(R.drawable.create_circle_type1);
                imageView3.setBackgroundResource(R.drawable.create_circle_type1);
                circleType = 0;
                break;
            case R.id.linear_layout2:
                imageView1.setBackgroundResource(R.drawable.create_circle_type1);
                imageView2.setBackgroundResource(R.drawable.create_circle_type2);
                imageView3.setBackgroundResource(R.drawable.create_circle_type1);
                circleType = 1;
                break;
            case R.id.linear_layout3:
                imageView1.setBackgroundResource(R.drawable.create_circle_type1);
                imageView2.setBackgroundResource(R.drawable.create_circle_type1);
                imageView3.setBackgroundResource(R.drawable.create_circle_type2);
                circleType = 2;
                break;
            case R.id.agree_agreement_tv:
                Intent intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 最终的提交信息，被该界面受到，关闭当前界面
        if (resultCode == 3) {
            // Also covers the name screen relaying 3 after a group has been created, which ends
            // the flow on this screen.
            finish();
        }
    }

    /**
     * Description:初始化控件
     */
    private void init() {
        setTitle(getResources().getString(R.string.check_circle_type));
        linear_layout1 = (LinearLayout) findViewById(R.id.linear_layout1);
        linear_layout2 = (LinearLayout) findViewById(R.id.linear_layout2);
        linear_layout3 = (LinearLayout) findViewById(R.id.linear_layout3);
        create_next_layout = (LinearLayout) findViewById(R.id.create_next_layout);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        linear_layout1.setOnClickListener(this);
        linear_layout2.setOnClickListener(this);
        linear_layout3.setOnClickListener(this);
        create_next_layout.setOnClickListener(this);

        agree_agreement_tv = (TextView) findViewById(R.id.agree_agreement_tv);
        agree_agreement_tv.setOnClickListener(this);
        agree_agerrment_chb = (CheckBox) findViewById(R.id.agree_agerrment_chb);
        // Keeps isAgreeAgreement in step with the checkbox, which onClick reads before requesting
        // the count.
        agree_agerrment_chb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isAgreeAgreement = true;
                        } else {
                            isAgreeAgreement = false;
                        }
                    }
                });
        // Ticks the box to match the initial true value, so the agreement starts accepted.
        agree_agerrment_chb.setChecked(isAgreeAgreement);
        myProgressDialog = new LoadNetDataProgressDialog(this);
    }

    @Override
    protected Handler createHandler() {
        // Returned to the base class as this screen's handler; it reacts only to messages whose
        // what equals the hash code of "getGroupCount".
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == "getGroupCount".hashCode()) {
                    // An empty reply, "time_out", "0", "300" or "500" is treated as a failed
                    // request: one toast is shown and nothing else happens.
                    if (("").equals(msg.obj.toString())
                            || ("time_out").equals(msg.obj.toString())
                            || ("0").equals(msg.obj.toString())
                            || ("300").equals(msg.obj.toString())
                            || ("500").equals(msg.obj.toString())) {
                        ToastUtils.toast(CreateCircleForTypeActivity.this, getString(R.string.wanka_219),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        // -1 marks a key absent from the reply. If either count is missing,
                        // neither branch below runs and the click has no visible effect.
                        int allGroup = -1;
                        int haveGroup = -1;
                        if (obj.has("allGroup")) {
                            allGroup = obj.getInt("allGroup");
                        }
                        if (obj.has("haveGroup")) {
                            haveGroup = obj.getInt("haveGroup");
                        }

                        if (allGroup != -1 && haveGroup != -1) {
                            // At or over the limit the dialog is shown.
                            // getString(R.string.wanka_220, "%d/%d") places the pattern into the
                            // resource wherever it takes an argument, and String.format then fills
                            // in the counts. For example, haveGroup 5 and allGroup 5 give "5/5".
                            if (haveGroup >= allGroup) {
                                // 群数量已达上限
                                DialogUtil.builderSimpleDialog(
                                        CreateCircleForTypeActivity.this,
                                        CreateCircleForTypeActivity.this
                                                .getString(R.string.wanka_131),
                                        String.format(CreateCircleForTypeActivity.this.getString(R.string.wanka_220, "%d/%d"), haveGroup, allGroup),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int which) {
                                                // Only the positive button, labelled with wanka_221,
                                                // opens IntegralRulesActivity; the other button just
                                                // closes the dialog.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    Intent intent = new Intent(CreateCircleForTypeActivity.this, IntegralRulesActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        }, new String[]{
                                                CreateCircleForTypeActivity.this
                                                        .getString(R.string.wanka_221),
                                                CreateCircleForTypeActivity.this
                                                        .getString(R.string.wanka_70)})
                                        .show();
                            } else if (haveGroup < allGroup) {// 可以创建群
                                // Below the limit, for example haveGroup 2 and allGroup 5, the
                                // name screen opens with the chosen type.
                                Intent intent = new Intent(CreateCircleForTypeActivity.this, CreateCircleForNameActivity.class);
                                intent.putExtra("circleType", circleType);
                                // startActivityForResult returns without waiting, so the dialog is
                                // shown and then cancelled within this same handler call.
                                if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                                    myProgressDialog.show();
                                }
                                startActivityForResult(intent, 1);
                                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                                    myProgressDialog.cancel();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or non-integer counts are only printed; the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    /**
     * Builds a body {"username": id} and sends it as a "getGroupCount" request. A failure in put
     * is only printed, and the body is still sent.
     */
    public void getGroupCount(String username) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the request off the main thread; the reply is handled by the handler from
        // createHandler.
        new HttpRequestAsyncTask().execute(obj.toString(),
                "getGroupCount");
    }

    @Override
    public void finish() {
        // Cancels a dialog that is still showing so it does not stay attached to the closing
        // screen's window.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }
        super.finish();
    }

}
