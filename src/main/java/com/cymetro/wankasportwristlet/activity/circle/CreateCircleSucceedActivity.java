/*
 * Shows the confirmation screen after a circle is created, using the avatar path, group id, name
 * and type read from the launching intent. It offers three actions: open the edit screen, invite
 * friends, or share. Sharing crops the top part of a view into a picture file. That picture is
 * then either shared directly, or uploaded first and shared once the handler gets back a reply
 * containing "http:". The picture path in sharePrctureString is shared by share(),
 * uploadSharePhoto() and the handler, so share() must run before the other two.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.view.CircleImageView;
import com.cymetro.wankasportwristlet.view.ViewWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 创建群组成功页面
 */
public class CreateCircleSucceedActivity extends BaseTitleActivity implements
        View.OnClickListener {

    private LinearLayout create_next_layout;
    private LinearLayout invite_friend_layout;
    private TextView circle_type_tv;
    private ShareDialog shareDialog;// 分享
    /**
     * Written by share() and read when the picture is decoded for upload and again when the
     * handler shares the result.
     */
    private String sharePrctureString;// 分享图片路径
    /**
     * Shown during the upload; the handler acts on an upload reply only while this dialog is still
     * showing.
     */
    private SimpleProgressDialog shareMyDialog;

    private String imgFile;// 头像路径
    private CircleImageView imageVie;
    private String groupid;// 群组ID
    private String circleName;// 群组名称
    /**
     * Values 0, 1 and 2 pick the type label; the handling for other values differs between the
     * label and the share text.
     */
    private int circleType;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_succeed);
        // Created before init so that uploadSharePhoto and the handler can always use it.
        shareMyDialog = new SimpleProgressDialog(this, false,
                getString(R.string.wanka_138), null);
        imgFile = this.getIntent().getStringExtra("imgFile");
        groupid = this.getIntent().getStringExtra("groupid");
        circleName = this.getIntent().getStringExtra("circleName");
        // If the extra is missing, the type falls back to 1, which is the second label.
        circleType = this.getIntent().getIntExtra("circleType", 1);
        init();
        needShowLoading = false;
    }

    private void init() {
        setTitle(getResources()
                .getString(R.string.circle_create_succeed_activity));

        create_next_layout = (LinearLayout) findViewById(R.id.create_next_layout);
        invite_friend_layout = (LinearLayout) findViewById(R.id.invite_friend_layout);
        create_next_layout.setOnClickListener(this);
        invite_friend_layout.setOnClickListener(this);
        imageVie = (CircleImageView) findViewById(R.id.imageView);
        // BitmapFactory.decodeFile returns null when the path is null or cannot be decoded, which
        // leaves the avatar empty.
        imageVie.setImageBitmap(BitmapFactory.decodeFile(imgFile));

        circle_type_tv = (TextView) findViewById(R.id.circle_type_tv);
        // A value outside 0 to 2 matches no case, so the text view keeps its layout text.
        switch (circleType) {
            case 0:
                circle_type_tv.setText(getResources().getString(
                        R.string.hu_wai_yun_dong));
                break;
            case 1:
                circle_type_tv.setText(getResources().getString(
                        R.string.xing_qu_yun_dong));
                break;
            case 2:
                circle_type_tv.setText(getResources().getString(
                        R.string.tong_cheng_yun_dong));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.create_next_layout:// 完成

                Intent circleIntent = new Intent(this,
                        ModifyCircleInfoActivity.class);
                // Passes the circle record looked up locally by group id, so the edit screen
                // starts from the stored data.
                circleIntent.putExtra("circle",
                        CircleDao.obtainCircleByGroupId(groupid));
                startActivity(circleIntent);
                break;

            case R.id.invite_friend_layout:// 邀请好友
                intent = new Intent(this, AddFriendsActivity.class);
                intent.putExtra("groupid", groupid);
                intent.putExtra("title", circleName);
                intent.putExtra("nickname",
                        App.getInstance().getUserInfo().getNick());

                // The whole local friend list goes in as a serializable extra under "contacts".
                ArrayList<UserInfo> list = UserRelationDao
                        .getFriendsRelationList();

                intent.putExtra("contacts", list);
                this.startActivity(intent);
                break;
            case R.id.share_circle:
                share();
                break;

        }
    }


    // 显示分享对话框
    private void share() {
        // Sharing writes a picture file, so without external storage only a toast is shown and
        // nothing is cropped.
        if (!ShareDialog.isSDExist()) {
            Toast.makeText(CreateCircleSucceedActivity.this,
                    R.string.not_sd_card, Toast.LENGTH_SHORT).show();
        } else {
            View clipView = FindView.byId(this, R.id.clip_view);
            View line = FindView.byId(this, R.id.line);
            // Enabling the drawing cache makes getDrawingCache return a bitmap of the view's
            // current content; it is turned off again once the dialog is shown.
            clipView.setDrawingCacheEnabled(true);
            Bitmap bm = clipView.getDrawingCache();
            int[] relativeXY = ViewWrapper.getRelativeXY(clipView, line);
            int width = clipView.getWidth();
            int height = relativeXY[1];
            // RGB_565 has no alpha channel and uses two bytes per pixel, half of what ARGB_8888
            // needs.
            Bitmap clipBm = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            Canvas c = new Canvas(clipBm);
            Rect src = new Rect(0, 0, width, height);
            // Using the same source and destination rectangle copies the top region at 1:1 scale
            // with no scaling.
            c.drawBitmap(bm, src, src, new Paint());
            sharePrctureString = GetImageUtil.bitmap2File(clipBm);

            // The dialog and its listener are built once and reused. The listener reads
            // sharePrctureString when it is clicked, so it always uses the most recently cropped
            // picture.
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
                shareDialog
                        .setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {
                            @Override
                            public void onClicker() {
                                // A direct share passes an empty link together with the local
                                // picture. Otherwise the picture is uploaded first to get a link.
                                if (App
                                        .isDirectShare()) {

                                    String circTypeString = null;
                                    // Type 0 maps to the first string, type 1 to the second, and
                                    // any other value to the third. The chosen text is then
                                    // formatted into the wanka_225 template.
                                    if (circleType==0) {
                                        circTypeString =getString(R.string.wanka_222);

                                    }else if (circleType==1) {
                                        circTypeString = getString(R.string.wanka_223);
                                    }else {
                                        circTypeString = getString(R.string.wanka_224);
                                    }
                                    String textString = getString(R.string.wanka_225, circTypeString);
                                    shareDialog.shareResult(
                                            textString,"",
                                            sharePrctureString);

                                } else {
                                    uploadSharePhoto();
                                }
                                // The dialog is cancelled on both paths. On the upload path the
                                // handler later calls shareResult on this same dialog.
                                shareDialog.cancel();

                            }
                        });
            }
            shareDialog.show();

            clipView.setDrawingCacheEnabled(false);
            System.gc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传分享图片
     */
    public void uploadSharePhoto() {

        /*********************** 设置Json数据 *************************************************************************************************************************/
        JSONObject map = new JSONObject();
        shareMyDialog.show();
        try {

            // The upload always sends type 4, the ".jpg" suffix, an empty slogan and a userCount
            // of 1, along with the user and circle names.
            map.put("type", 4);
            map.put("suffix", ".jpg");
            map.put("nickname", App.getInstance().getUserInfo().getNick());
            map.put("username", App.getUserId_2());
            map.put("name", circleName);
            map.put("slogan", "");
            map.put("userCount", 1);

            // Decodes the cropped file back into a bitmap so it can be turned into bytes for the
            // request.
            Bitmap bitmap = BitmapFactory.decodeFile(sharePrctureString);


            // The last argument is the tag whose hash code the handler compares against msg.what.
            new HttpRequestAsyncTask().execute(map.toString(),BaiduMapUtil.BitmapToBytes(bitmap),
                    "uploadSharePhotoByte");
            // Arguments, including the byte array, are evaluated before execute runs, so the
            // bitmap is no longer needed and can be recycled straight away.
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or starting the request hides the progress dialog so the
            // screen is not left blocked.
            shareMyDialog.dismiss();
        }

    }


    /**
     * Reads the whole file into a buffer sized by its length and returns it as Base64 text. The
     * DEFAULT flag inserts line breaks into the output.
     */
    public String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }


    /**
     * 处理上传分享图片的结果
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reacts only to messages tagged with the hash code of the same string passed to
                // the upload task.
                if (msg.what == "uploadSharePhotoByte".hashCode()) {
                    // If the dialog was already dismissed, a later message with the same tag is
                    // ignored.
                    if (shareMyDialog != null && shareMyDialog.isShowing()) {
                        shareMyDialog.dismiss();
                        Log.d("liu", msg.toString());
                        // A null reply or "500" shows the timeout toast. "time_out" only dismisses
                        // the dialog. Any other text is used as a link only if it contains
                        // "http:"; otherwise it also shows the timeout toast.
                        if (msg.obj != null && !msg.obj.toString().equals("500")) {
                            if (!msg.obj.toString()
                                    .equals("time_out")) {
                                if (msg.obj.toString().indexOf("http:") == -1) {
                                    Toast.makeText(
                                            CreateCircleSucceedActivity.this,
                                            R.string.time_out,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    shareDialog.cancel();
                                    Log.i("liu", msg.toString());

                                    String circTypeString = null;
                                    // Uses the same type-to-text mapping as the direct share path,
                                    // so both paths produce the same message.
                                    if (circleType==0) {
                                        circTypeString =getString(R.string.wanka_222);

                                    }else if (circleType==1) {
                                        circTypeString = getString(R.string.wanka_223);
                                    }else {
                                        circTypeString = getString(R.string.wanka_224);
                                    }

                                    String textString = getString(R.string.wanka_225, circTypeString);
                                    // The reply text is passed as the share link, together with
                                    // the local picture path from share().
                                    shareDialog.shareResult(textString,
                                            msg.obj.toString(),
                                            sharePrctureString);
                                }
                            }

                        } else {
                            Toast.makeText(CreateCircleSucceedActivity.this,
                                    R.string.time_out,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        };
    }

}
