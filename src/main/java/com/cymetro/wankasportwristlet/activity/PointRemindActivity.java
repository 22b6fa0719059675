/*
 * Dialog-styled activity that announces earned points. Every text, the icon and the point count
 * come from intent extras, each with a default, and the OK button closes it. Activities it starts
 * through the two-argument startActivity fade in and out, while its own finish runs with no
 * animation.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;

public class PointRemindActivity extends BaseTitleActivity {


    private TextView tv_contentRemind;
    private ImageView iv_icon;
    private TextView tv_pintsRemind;
    private TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_remind_dialog_layout);
        InitContentView();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        // Applies to every launch routed through this two-argument form.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing transition for this screen.
        overridePendingTransition(0, 0);
    }

    private void InitContentView() {
        Intent intent = getIntent();
        // Without extras, an empty bundle is used, so all the defaults below apply and the points
        // line is hidden.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        //获取传过来的数据
        bundle.getInt("totalPoints", -1);
        int addPoint = bundle.getInt("addPoint", -1);
        int contextStrResId = bundle.getInt("contextStrResId", R.string.points_remind_context);
        int iconResId = bundle.getInt("iconResId", R.drawable.medal_bright);
        int okStrResId = bundle.getInt("okStrResId", R.string.points_remind_ok);


        //初始化控件
        iv_icon = (ImageView) findViewById(R.id.iv_icon_pointsRemind);
        tv_pintsRemind = (TextView) findViewById(R.id.tv_points_pointsRemind);
        tv_contentRemind = (TextView) findViewById(R.id.tv_content_pointsRemind);
        tv_ok = (TextView) findViewById(R.id.tv_ok_pointsRemind);

        //设置事件
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //设置数据
        if (addPoint != -1) {
            // For example, addPoint 5 shows "+ 5" followed by the wanka_43 text.
            tv_pintsRemind.setText(String.format("+ " + "%d" + getString(R.string.wanka_43), +addPoint));
        } else {
            // -1 means no points were passed, so the line is removed from the layout instead of
            // showing a number.
            tv_pintsRemind.setVisibility(View.GONE);
        }
        tv_contentRemind.setText(contextStrResId);
        iv_icon.setImageResource(iconResId);
        tv_ok.setText(okStrResId);


    }

}
