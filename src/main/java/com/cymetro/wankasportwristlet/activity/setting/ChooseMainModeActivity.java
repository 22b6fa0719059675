/*
 * Lets the user pick the main screen mode stored in shared preferences: 1 for phone, 2 for
 * wristband, 3 for scale. On create it reads the saved mode and marks the matching radio image.
 * Each row click redraws the images and saves the new mode immediately, with no confirm step. The
 * scale row is hidden when App.showScale() is false.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

public class ChooseMainModeActivity extends BaseTitleActivity{

    private LinearLayout ll_wristband_mode_setting_main_activity;
    private LinearLayout ll_phone_mode_setting_main_activity;
    private ImageView check_phone_mode;
    private ImageView check_wristband_mode;
    private LinearLayout ll_blescale_mode_setting_main_activity;
    private ImageView check_scale_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_main_mode);
        setTitle(getString(R.string.wanka_112));
        init();
    }

    private void init(){
        check_phone_mode = (ImageView) findViewById(R.id.check_phone_mode);
        check_wristband_mode = (ImageView) findViewById(R.id.check_wristband_mode);
        check_scale_mode = (ImageView) findViewById(R.id.check_scale_mode);
        // All three image views must be found before this call, because checkActivityMode sets
        // backgrounds on each of them. The rows are wired only afterwards.
        checkActivityMode(SharedPreferenceUtils.getInstance().getMainActivityMode());

        ll_wristband_mode_setting_main_activity = (LinearLayout) findViewById(R.id.ll_wristband_mode_setting_main_activity);
        ll_wristband_mode_setting_main_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkActivityMode(2);
                SharedPreferenceUtils.getInstance().setMainActivityMode(2);
            }
        });

        ll_phone_mode_setting_main_activity = (LinearLayout) findViewById(R.id.ll_phone_mode_setting_main_activity);
        ll_phone_mode_setting_main_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkActivityMode(1);
                SharedPreferenceUtils.getInstance().setMainActivityMode(1);
            }
        });

        ll_blescale_mode_setting_main_activity = (LinearLayout) findViewById(R.id.ll_blescale_mode_setting_main_activity);
        ll_blescale_mode_setting_main_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkActivityMode(3);
                SharedPreferenceUtils.getInstance().setMainActivityMode(3);
            }
        });

        // The row is only hidden. A saved mode of 3 is still drawn as selected on its image.
        if( !App.showScale() ){
            ll_blescale_mode_setting_main_activity.setVisibility(View.GONE);
        }
    }

    /**
     * 选中模式
     */
    private void checkActivityMode(int modename){
        // Values 1, 2 and 3 give the selected drawable to exactly one image. Any other value, such
        // as an unset default, changes no background, so the images keep whatever the layout gave
        // them.
        if(modename == 1 ){
            check_phone_mode.setBackgroundResource(R.drawable.rdibtnselect);
            check_wristband_mode.setBackgroundResource(R.drawable.rdibtn_unselect);
            check_scale_mode.setBackgroundResource(R.drawable.rdibtn_unselect);
        }else if(modename == 2 ){
            check_wristband_mode.setBackgroundResource(R.drawable.rdibtnselect);
            check_phone_mode.setBackgroundResource(R.drawable.rdibtn_unselect);
            check_scale_mode.setBackgroundResource(R.drawable.rdibtn_unselect);
        }
        // Tested separately rather than as a further else-if; for 1 or 2 this test simply fails,
        // so the result is the same.
        if(modename == 3 ){
            check_wristband_mode.setBackgroundResource(R.drawable.rdibtn_unselect);
            check_phone_mode.setBackgroundResource(R.drawable.rdibtn_unselect);
            check_scale_mode.setBackgroundResource(R.drawable.rdibtnselect);
        }
    }

}
