package com.cymetro.wankasportwristlet.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;

/**
 * Contact screen of the TCL build (in place of TechniqueSupportActivity): the service contacts and
 * the way into the list of official phone numbers.
 */
public class ContactUsActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle(getString(R.string.contact_us));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_official_phone:
                startActivity(new Intent(this, OfficialPhoneActivity.class));
                break;
            default:
                break;
        }
    }
}
