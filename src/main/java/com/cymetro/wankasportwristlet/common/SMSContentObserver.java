/*
 * A ContentObserver that recounts inbox messages whose type is 1 and status is -1 on each change
 * to the SMS provider. It stores the new count in SharedPreferenceUtils and calls
 * App.SMSNotificationLimit(1000) when the count has risen. For example, with 3 stored and 4
 * counted, 4 is saved and the call is made. If messages are deleted and the count drops to 2, then
 * 2 is saved with no call, so the next arrival (3 > 2) triggers again.
 */
package com.cymetro.wankasportwristlet.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

public class SMSContentObserver extends ContentObserver {
    /**
     * Reassigned by every onChange and closed in its finally block.
     */
    private Cursor cursor = null;
    private Context currentcContext;
    private int preID = -1;
    private SMSInterface smsInterface = null;
    private Handler handler = new Handler();
    public SMSContentObserver(Handler handler, Context context) {
        super(handler);
        currentcContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        try {
            Log.d("luxian", "sms DB change");
            // count(*) returns a single aggregate row, so the sort order has no effect on the
            // value read.
            cursor = currentcContext.getContentResolver().query(
                    Uri.parse("content://sms/inbox"),
                    new String[]{"count(*)"},
                    "type=? and status=?", new String[]{1 + "", -1 + ""},
                    "date desc");
            if (cursor != null) {
                cursor.moveToFirst();
                // isFirst() is true only if moveToFirst found a row; with no row, nothing is
                // stored.
                if (cursor.isFirst()) {
                    int count = -1;
                    if (cursor.isNull(0))
                        count = -1;
                    else
                        count = cursor.getInt(0);
                    int oldnum = SharedPreferenceUtils.getInstance().getSmsRevNum();
                    // The new count is saved before comparing, so each increase triggers at most
                    // once, and a drop lowers the baseline.
                    SharedPreferenceUtils.getInstance().setSmsRevNum(count);
                    if (count > oldnum) {
                        App.SMSNotificationLimit(1000);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the query is logged; the stored count stays as it was.
            e.printStackTrace();
            Log.d("luxian", "sms DB exception" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Callback type for an unread-SMS reminder; it is held through SetSMSInterface.
     */
    public interface SMSInterface {
        public void UnReadSMSRemind();
    }
    public void SetSMSInterface(SMSInterface smsInterface){
        this.smsInterface = smsInterface;
    }
}
