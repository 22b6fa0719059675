package com.cymetro.wankasportwristlet.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.cymetro.wankasportwristlet.R;

import java.io.File;

/**
 * Asks whether to share; the share button hands over to the screen (OnSharedBtnListener), which
 * prepares the picture and then calls shareResult to open the system share sheet.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnSharedBtnListener mListener;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_with_alpha);
        mContext = context;
        setContentView(R.layout.share_dialog);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * The share picture is written to external storage first, so sharing needs it mounted.
     */
    public static boolean isSDExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void setOnSharedBtnListener(OnSharedBtnListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                if (mListener != null) {
                    mListener.onClicker();
                }
                break;
            case R.id.btn_cancel:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the text (with the link after it, when there is one) and the picture, when its file
     * exists, through the system share sheet.
     */
    public void shareResult(String text, String url, String imagePath) {
        String content = TextUtils.isEmpty(url) ? text : text + " " + url;
        Intent intent = new Intent(Intent.ACTION_SEND);
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && image.isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.share_to));
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }

    public interface OnSharedBtnListener {
        void onClicker();
    }
}
