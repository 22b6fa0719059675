/*
 * Second step of group creation: reads the group name, checks it, and forwards it together with
 * the type received from the type screen to the avatar screen. When that screen reports result
 * code 3, this screen returns 3 to its own caller and closes, so the whole creation flow unwinds.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;

/**
 * Description:创建群组时输入群名称的界面
 */
public class CreateCircleForNameActivity extends BaseTitleActivity implements View.OnClickListener {

    private int circleType;// 用来保存从上一个界面传过来的群类型

    //控件
    private EditText circle_name_edt;//用来输入群名称
    private LinearLayout create_next_layout;//进入下一步配置群头像的界面

    private String circleName;// 群名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_name);
        // Defaults to 0 when the extra is missing.
        circleType = this.getIntent().getIntExtra("circleType", 0);// 获取上一个界面传过来的群类型
        init();//初始化界面
    }

    /**
     * Description:初始化控件
     */
    private void init() {
        setTitle(getResources().getString(R.string.input_circle_name));
        create_next_layout = (LinearLayout) findViewById(R.id.create_next_layout);
        circle_name_edt = (EditText) findViewById(R.id.circle_name_edt);
        create_next_layout.setOnClickListener(this);// 设置监听器
    }

    /**
     * Description:点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_next_layout:
                // A name that is blank after trimming is rejected with a toast, and the break
                // skips navigation.
                if (circle_name_edt.getText().toString().trim().equals("")) {
                    Toast.makeText(this, R.string.circle_name_connot_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The length check counts the untrimmed text, from 2 to 10 characters inclusive,
                // so surrounding spaces count: "  a" has length 3 and passes.
                if (circle_name_edt.getText().toString().length() >= 2 && circle_name_edt.getText().toString().length() <= 10) {
                    circleName = circle_name_edt.getText().toString();
                } else {
                    Toast.makeText(this, R.string.circle_name_shi_dao_er,//2-10
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent1 = new Intent(this, CreateCircleForHeadPortraitActivity.class);

                intent1.putExtra("circleType", circleType);
                intent1.putExtra("circleName", circleName);
                // Opened for a result so the code 3 from the avatar screen comes back to
                // onActivityResult below.
                startActivityForResult(intent1, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 创建群组结束，通知当前界面关闭
        if (resultCode == 3) {
            // Passes code 3 on to the type screen before closing.
            setResult(3);
            finish();
        }
    }
}
