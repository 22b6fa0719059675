/*
 * Collects the group avatar in the last step of creating a group and submits the creation request.
 * onCreate writes a bundled default picture to a file and keeps it in myCaptureFile. If onGetImg
 * has delivered a user-picked image, the submit button sends that path; otherwise it sends the
 * default file's path, through XMPPIQUtils.createNewGroup. The receiver is registered in onResume
 * and unregistered in onPause, and it feeds handler. On success, handler returns result code 3 up
 * the chain of creation screens and opens the success screen.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:创建群组时群头像的选择，此类实现了创建群组的提交功能
 */
public class CreateCircleForHeadPortraitActivity extends BaseTitleActivity implements View.OnClickListener, BaseGetImageFragment.GetImgInterface {
    private LinearLayout create_next_layout;

    private CircleImageView imageView;
    /**
     * Path sent as the group avatar. onGetImg sets it to the picked file; if no image was picked,
     * onRightBtnClick sets it to the default file.
     */
    private String imgFile;
    /**
     * Group type passed from the name screen; it defaults to 1 when the extra is missing.
     */
    private int circleType;
    private String circleName;
    /**
     * Set only by onGetImg. While it is false, submitting uses the default avatar file instead of
     * imgFile.
     */
    private boolean haveChangeHead = false;
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Default avatar file written by saveFile during onCreate; its path is read when the user
     * submits without picking an image.
     */
    private File myCaptureFile;
    LoadNetDataProgressDialog myProgressDialog;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every incoming message ends the waiting state, so the progress dialog is dismissed
            // before the message kind is checked.
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            // A message with what 500 only shows the server-error toast; the screen stays open so
            // the user can submit again.
            if (msg.what == 500) {
                Ts.t(R.string.ModifiPersonalDataActivity_serverAbnormal);
            } else if (msg.what == "ACTION_INTENT_CREATE_GROUP".hashCode()) {
                Ts.t(R.string.circle_create_succeed);
                Log.d("circle", "msg.obj.toString()");
                Intent intent = new Intent(CreateCircleForHeadPortraitActivity.this,
                        CreateCircleSucceedActivity.class);
                try {
                    // msg.obj is read as JSON text for a Circle. If parsing throws, the exception
                    // is printed and the intent is sent without a groupid extra.
                    Circle circle = new Circle(new JSONObject(msg.obj.toString()));
                    intent.putExtra("groupid", circle.getGroupid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Result code 3 tells the name screen to close itself and pass 3 on to the type
                // screen. It must be set before finish() so the caller receives it.
                CreateCircleForHeadPortraitActivity.this.setResult(3);

                intent.putExtra("imgFile", imgFile);
                intent.putExtra("circleType", circleType);
                intent.putExtra("circleName", circleName);
                CreateCircleForHeadPortraitActivity.this.finish();
                startActivity(intent);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_headportrait);
        // 初始化加载框
        myProgressDialog = new LoadNetDataProgressDialog(this);

        // 获取前一个界面选择的群组类别和群名称
        circleType = getIntent().getIntExtra("circleType", 1);
        circleName = getIntent().getStringExtra("circleName");
        init();
        // Writes the bundled default group picture as a JPEG named "sign". An IOException here is
        // only printed.
        try {
            saveFile(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.default_head_group), "sign");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Description:初始化控件
     */
    private void init() {
        setTitle(getResources().getString(R.string.circle_shezhi_touxiang));
        // 显示右边的提交按钮
        showRightBtn();
        setRigthBtnText(getResources().getString(R.string.tijiao));

        create_next_layout = (LinearLayout) findViewById(R.id.create_next_layout);
        imageView = (CircleImageView) findViewById(R.id.imageView);

        // 设置监听器
        create_next_layout.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * Description:点击提交按钮，创建群组
     */
    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        if (!haveChangeHead) {// 如果用户没有更改过头像，就用默认头像
            imgFile = myCaptureFile.getPath();
            Log.d("circle", "imgFile=" + imgFile);
        }
        // Starts the request without returning a result. The reply comes back through the
        // ACTION_INTENT_CREATE_GROUP broadcast that handler processes.
        XMPPIQUtils.getInstance().createNewGroup(circleName, circleType,
                App.getUserId_2(), imgFile);
        // Recreates the dialog if it is missing, so show() below always has an instance to
        // display.
        if (myProgressDialog == null) {
            myProgressDialog = new LoadNetDataProgressDialog(this);
        }
        myProgressDialog.show();
    }

    /**
     * Description:处理点击事件
     */
    @Override
    public void onClick(View v) {
        // The avatar image and the next-step layout both open the same image picker.
        switch (v.getId()) {
            case R.id.imageView:
                BaseGetImageFragment.show(this, true);
                break;
            case R.id.create_next_layout:
                BaseGetImageFragment.show(this, true);
                break;
            default:
                break;
        }
    }

    /**
     * Description:处理获取自定义照片的类
     */
    @Override
    public void onGetImg(File imgFile) {
        // Records the picked path, shows the decoded bitmap in the round image view, and marks the
        // avatar as changed so submit uses this file.
        this.imgFile = imgFile.getPath();
        imageView.setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath()));
        haveChangeHead = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and paired with the unregister in onPause,
        // so results arrive only while the screen is in the foreground.
        register();
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Description:注册一个广播接收器
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INTENT_CREATE_GROUP");
        myBroadcastReceiver = new MyBroadcastReceiver(handler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Description:将Bitmap保存到文件
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        // Any existing file with the same name is deleted before writing, so repeated calls
        // overwrite it; myCaptureFile always points at the latest file.
        File dirFile = new File(Constants.image_path);
        if(!dirFile.exists()){
            dirFile.getParentFile().mkdir();
        }
        myCaptureFile = new File(dirFile, fileName);
        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
            myCaptureFile.getParentFile().mkdir();
        } else {
            myCaptureFile.getParentFile().mkdir();
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // JPEG at quality 80; the stream is flushed and closed so the bytes are on disk before the
        // path is used.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        Log.d("circle", myCaptureFile.getPath());
    }

}
