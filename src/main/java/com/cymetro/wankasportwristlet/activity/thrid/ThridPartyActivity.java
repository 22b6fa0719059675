/*
 * Lists the third-party services. Clicking the QQ health row or the WeChat sport row opens
 * ThridPartyOAuthActivity with the matching party constant.
 */
package com.cymetro.wankasportwristlet.activity.thrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.wankasportwristlet.R;

public class ThridPartyActivity extends BaseTitleFragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_thrid_party_activity);
        setTitle(R.string.thrid_parth_service);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qq_health:
                // The literal "thridParty" is the same key as
                // ThridPartyOAuthActivity.PARAM_THRID_PARTY, which that activity reads to choose
                // its fragment.
                startActivity(new Intent(this, ThridPartyOAuthActivity.class)
                        .putExtra("thridParty", ThridPartyOAuthActivity.THRID_PARTY_QQ));
                break;
            case R.id.ll_we_chat_sport:
                startActivity(new Intent(this, ThridPartyOAuthActivity.class)
                        .putExtra("thridParty", ThridPartyOAuthActivity.THRID_PARTY_WE_CHAT));
                break;
        }
    }
}
