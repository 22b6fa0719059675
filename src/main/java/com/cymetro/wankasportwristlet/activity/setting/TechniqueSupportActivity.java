/*
 * Shows the technical support screen: onCreate inflates its layout and sets the localized title,
 * and onClick closes the activity whichever view was tapped.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;

/**
 * @功能   技术支持界面
 */
public class TechniqueSupportActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.technique_support_layout);
          setTitle(getResources().getString(R.string.TechniqueSupportActivity_jiShuZhiCHi));
    }

    public void onClick(View view) {
        finish();
    }

}
