/*
 * Shows a simple alert dialog from any context by launching an activity that exists only to host
 * it. The static show method packs the title and message resource ids, a click listener and the
 * button string ids into an intent extra set. onCreate reads them back, builds the dialog through
 * DialogUtil and finishes the activity once the dialog is dismissed. Listeners must travel inside
 * the intent, so they derive from the serializable DialogOnClickListener and get their Context
 * from the dialog instead of holding one.
 */
package com.cymetro.wankasportwristlet.activity.thrid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.api.wechat.GlobalWeChat;
import com.cymetro.wankasportwristlet.util.DialogUtil;

import java.io.Serializable;

public class AlertDialogActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
    private AlertDialog mDialog;

    public static void show(int title, int msg, DialogOnClickListener listener, int... buttonStrs) {
        // The application context is not an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // when an activity is started from a non-activity context.
        App.getInstance().startActivity(new Intent(App.getInstance(), AlertDialogActivity.class)
                .putExtra("title", title)
                .putExtra("msg", msg)
                .putExtra("listener", listener)
                .putExtra("buttonStrs", buttonStrs)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to -1, which is handed to DialogUtil unchanged.
        int title = getIntent().getIntExtra("title", -1);
        int msg = getIntent().getIntExtra("msg", -1);
        // The cast holds for intents built by show, because show only accepts
        // DialogOnClickListener, which implements DialogInterface.OnClickListener.
        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) getIntent().getSerializableExtra("listener");
        int[] buttonStrs = getIntent().getIntArrayExtra("buttonStrs");
        mDialog = DialogUtil.builderSimpleDialog(this, title, msg, listener, buttonStrs);

        mDialog.show();
        // Any way the dialog closes (button, back key or outside touch) ends up in onDismiss,
        // which finishes this host activity.
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed while the dialog is still up, it is dismissed here so its
        // window does not outlive the activity.
        if (mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * A no-op base listener that implements Serializable, which is what lets show put it into the
     * intent as an extra.
     */
    public static class DialogOnClickListener implements DialogInterface.OnClickListener, Serializable {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Positive opens the WeChat bind screen. Negative clears the stored union id, which
     * WeChatFragment treats as not logged in and answers by showing its login model.
     */
    public static class WeChatNoSubscribeClickListener extends DialogOnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog's context is the hosting AlertDialogActivity, so the new activity starts
            // from that activity.
            Context context = ((Dialog) dialog).getContext();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    context.startActivity(new Intent(context, ThridPartyOAuthActivity.class)
                            .putExtra(ThridPartyOAuthActivity.PARAM_THRID_PARTY, ThridPartyOAuthActivity.THRID_PARTY_WE_CHAT));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    GlobalWeChat.setUnionId("");
                    break;
            }
        }
    }

    /**
     * Positive reopens the QQ bind screen with PARAM_SHOW_NEXT_PAGER set to false, so
     * QQHealthFragment skips its intro page and shows the bind button directly. Negative only
     * closes the dialog.
     */
    public static class QQTokenErrorClickListener extends DialogOnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context = ((Dialog) dialog).getContext();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    context.startActivity(new Intent(context, ThridPartyOAuthActivity.class)
                            .putExtra(ThridPartyOAuthActivity.PARAM_SHOW_NEXT_PAGER, false)
                            .putExtra(ThridPartyOAuthActivity.PARAM_THRID_PARTY, ThridPartyOAuthActivity.THRID_PARTY_QQ));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }

}
