/*
 * Base for XMPP helpers that drive a shared progress dialog. Callers post message codes to a
 * Handler, and handleMessage shows or dismisses the dialog, or shows a toast, on the thread that
 * created the Handler. Each dialog branch checks the dialog for null first. dismissDialog(String)
 * lets a response handler ask whether the dialog is still waiting on that response's namespace
 * before it is closed.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.ToastUtils;

public class BaseXMPPUtils {

    /**
     * Shared progress dialog; while it is null, show and dismiss requests are dropped.
     */
    protected LoadNetDataProgressDialog dialog;

    /**
     * Codes for msg.what; DIALOG_DISMISS_WITH_TAG also carries a namespace String in msg.obj.
     */
    protected final int DIALOG_DISMISS = 1;
    protected final int DIALOG_SHOW = 2;
    protected final int DIALOG_DISMISS_WITH_TAG = 3;
    protected final int TOAST_CURRENT_LOGOUT=4;

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that builds this
     * object, so dialog calls run there, not on the thread that posts the message.
     */
    protected  Handler handler=new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == DIALOG_SHOW&&dialog !=null){
                // Any exception from show is printed and swallowed, so a failed show does not stop
                // message handling.
                try {
                    dialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (msg.what == DIALOG_DISMISS){
                if (dialog != null) {
                    try {
                        dialog.setLimitBack(false);
                        if (dialog.isShowing())
                            dialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if (msg.what == DIALOG_DISMISS_WITH_TAG){
                if (dialog != null) {
                    try {
                        dialog.setLimitBack(false);
                        if (dialog.isShowing())
                            dialog.dismiss((String) msg.obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if (msg.what == TOAST_CURRENT_LOGOUT){
                // Shows the wanka_332 string with 3000 as the last argument; this branch does not
                // use the dialog.
                ToastUtils.toast(App.getInstance().getApplicationContext(),App.getInstance().getApplicationContext().getString(R.string.wanka_332),3000);
            }
        }
    };

    protected BaseXMPPUtils() {
    }

    /**
     * Posts a plain dismiss, so the dialog is closed on the handler's thread whatever thread calls
     * this.
     */
    public void dismissDialog(){
        if (handler != null)
            handler.sendEmptyMessage(DIALOG_DISMISS);
    }

    /**
     * Returns true when the dialog is in state 1 and waiting on exactly this namespace; nothing is
     * posted, and the caller treats the response as intercepted. Otherwise it posts a tagged
     * dismiss and returns false. With a null dialog or an empty name it does nothing and returns
     * false.
     */
    public boolean dismissDialog(String name){
        if (handler != null && dialog != null && !TextUtils.isEmpty(name)){
            // dialog state 1: the dialog is still waiting for this namespace
            if (dialog.getDialogState() == 1 &&
                    name.equals(dialog.getIqNameSpace())){
                Log.i("rd72","拦截"+dialog.getIqNameSpace());
                return true;
            }else {
                Message msg = Message.obtain();
                msg.obj = name;
                msg.what = DIALOG_DISMISS_WITH_TAG;
                handler.sendMessage(msg);
            }
        }
        return false;
    }
}
