/*
 * Edits either the nick (extra "type" 0) or the signature (type 1), starting from the text in
 * extra "string" and showing how many characters are left. Tapping the finish layout sends the
 * text through modifyPersonalData and shows a progress dialog. The reply broadcast reaches the
 * handler through MyBroadcastReceiver. On success the text is written into the App user info,
 * saved to the database, and the activity finishes.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 修改昵称 个人介绍
 *
 */
public class UserInfoNickAndIntroduceModifyActivity extends RegisterXmppServiceActivity implements View.OnClickListener {

    MyBroadcastReceiver myBroadcastReceiver;
    IntentFilter filter = new IntentFilter();
    private LinearLayout user_finishi_layout;
    private EditText user_input_edt;
    private TextView number;
    private int type = 0;
    /**
     * The default of 10 is replaced in onCreate, which sets 30 for both types.
     */
    private int maxtextL = 10;
    /**
     * Holds the starting text, then the text last sent; modifySuccess stores this value, not the
     * current contents of the edit box.
     */
    private String updatString;
    private MyProgressDialog myProgressDialog;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // The dialog is dismissed for any message, before its what is checked.
            myProgressDialog.dismiss();
            if (msg.what == "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode()) {
                String result = msg.obj.toString();
                if (result.equals("500")) {
                    Toast.makeText(UserInfoNickAndIntroduceModifyActivity.this,
                            R.string.ModifiPersonalDataActivity_serverAbnormal, Toast.LENGTH_SHORT)
                            .show();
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
        setContentView(R.layout.activity_modify_nick_introduce);
        myProgressDialog = new MyProgressDialog(this);
        filter.addAction("ACTION_INTENT_MODIFY_PERSONAL_DATA");
        myBroadcastReceiver = new MyBroadcastReceiver(handler);
        type = getIntent().getIntExtra("type", 0);
        // The length of this string is read below, so the extra must be present.
        updatString = getIntent().getStringExtra("string");
        init();
        if (type == 0) {
            maxtextL = 30;
            setTitle(getResources().getString(R.string.user_modify_nick));
        } else {
            maxtextL = 30;
            setTitle(getResources().getString(R.string.user_modify_introduce));
        }
        // Appends the length limit to any filters already on the field instead of replacing them.
        // The starting text was set in init, before this limit, so it is not cut.
        ArrayList<InputFilter> filters =
                new ArrayList<>(Arrays.asList(user_input_edt.getFilters()));
        filters.add(new InputFilter.LengthFilter(maxtextL));
        user_input_edt.setFilters(filters.toArray(new InputFilter[filters.size()]));
        // Keeps the counter from going negative when the starting text is longer than the limit,
        // e.g. 35 characters against 30 shows "0".
        if ((maxtextL - updatString.length()) < 0) {
            number.setText("0");
        } else {
            number.setText((maxtextL - updatString.length()) + "");
        }

    }

    private void init() {
        user_finishi_layout = (LinearLayout) findViewById(R.id.user_finishi_layout);
        user_finishi_layout.setOnClickListener(this);
        user_input_edt = (EditText) findViewById(R.id.user_input_edt);
        number = (TextView) findViewById(R.id.number);
        user_input_edt.setText(updatString);
        user_input_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the limit minus the current length, e.g. 12 characters with a limit of 30
                // shows "18".
                number.setText((maxtextL - s.toString().length()) + "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_finishi_layout:
                String editTextString;
                if (type == 0) {

                    // A nick made only of whitespace is refused and nothing is sent.
                    if (user_input_edt.getText().toString().trim().length() == 0) {
                        Toast.makeText(this, R.string.nick_can_not_null, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        editTextString = user_input_edt.getText().toString();
                        updatString = editTextString;
                        XMPPIQUtils.getInstance().setDialog(UserInfoNickAndIntroduceModifyActivity.this, true)
                                .modifyPersonalData(
                                        editTextString, "", "", "", "", "", "", "", "", "",
                                        "", "");
                    }

                } else {
                    if (user_input_edt.getText().toString().trim().length() == 0) {
                        // An empty or whitespace-only signature is sent as two spaces.
                        editTextString = "  ";
                    } else {
                        editTextString = user_input_edt.getText().toString();
                    }
                    XMPPIQUtils.getInstance().setDialog(UserInfoNickAndIntroduceModifyActivity.this, true)
                            .modifyPersonalData(
                                    "", editTextString, "", "", "", "", "", "", "", "", "", "");
                    updatString = editTextString;

                }
                // The dialog is shown after the request is started, and it stays up until the
                // handler receives a message.
                myProgressDialog.show();
            default:
                break;
        }
    }

    public void modifySuccess(String icon) {

        // Type decides which field gets updatString: 1 sets the signature, and anything else sets
        // the nick.
        if (type == 1) {
            App.getInstance().getUserInfo().setSignature(updatString);
        } else {
            App.getInstance().getUserInfo().setNick(updatString);
        }
        UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
        Toast.makeText(this, R.string.setting_succeed, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onResume() {
        // While the activity is paused, no receiver is registered, so reply broadcasts sent then
        // are not received here.
        registerReceiver(myBroadcastReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(myBroadcastReceiver);
        super.onPause();
    }
}
