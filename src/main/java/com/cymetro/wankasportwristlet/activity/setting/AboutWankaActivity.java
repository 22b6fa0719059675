/*
 * Shows the about screen with its title and the app's version name prefixed by "v"; a failure
 * reading the version is logged and leaves the label unchanged.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.VersionUtils;

public class AboutWankaActivity extends BaseTitleActivity {

    private VersionUtils versionUtils = new VersionUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_wanka);
        setTitle(getString(R.string.wanka_137));
        // The views exist only after setContentView, so the lookups come after it; only tv_version
        // receives text here.
        tv_version=((TextView)this.findViewById(R.id.tv_version));
        about_wanka_info=((TextView)this.findViewById(R.id.about_wanka_info));

        try {
            tv_version.setText("v"+versionUtils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextView tv_version;
    TextView about_wanka_info;
}
