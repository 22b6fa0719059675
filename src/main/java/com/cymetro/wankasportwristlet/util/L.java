/*
 * Static logging front end with two gates. ww prints through LogUtil.print at level 3 (the value
 * of Log.DEBUG) only when the log_file_all resource is true. pp prints at Log.INFO only when
 * log_i_rd72 is true. Apart from pActivityLifecycle, which does nothing, every other method
 * forwards to one of these two gates. The three flags are read once from boolean resources when
 * the class first loads, so App.getInstance() must already return the running application by then.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Intent;
import android.util.Log;

import com.cymetro.common.obfuscate.KeepMember;
import com.cymetro.common.util.LogUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

@KeepMember
public class L {
    public static final boolean Log_I = App.getInstance().getResources().getBoolean(R.bool.log_i_rd72);
    public static final boolean LOG_FILE_ALL = App.getInstance().getResources().getBoolean(R.bool.log_file_all);
    public static final boolean LOG_FILE_XMPP = App.getInstance().getResources().getBoolean(R.bool.log_file_xmpp);

    @KeepMember
    public static void ww(Object... strs) {
        if (LOG_FILE_ALL) {
            LogUtil.print("", 3, true, 5, strs);
        }
    }

    @KeepMember
    public static void pp(Object... strs) {
        if (Log_I) {
            LogUtil.print("", Log.INFO, false, 5, strs);
        }
    }

    @KeepMember
    public static void w(Object... strs) {
        ww(strs);
    }

    @KeepMember
    public static void p(Object... strs) {
        pp(strs);
    }

    public static void life() {
        pp();
    }

    public static void life(Object... strs) {
        pp(strs);
    }

    public static void pHttp(Object... strs) {
        pp(strs);
    }

    public static void wGps(Object... strs) {
        ww(strs);
    }

    public static void wBug(Object... strs) {
        ww(strs);
    }

    public static void wSpeed(Object... strs) {
        ww(strs);
    }

    public static void wUpload(Object... strs) {
        ww(strs);
    }

    public static void wSensor(Object... strs) {
        ww(strs);
    }

    public static void pActivityLifecycle(Object... strs) {
    }

    public static void printIntent(Intent intent) {
        // The intent is turned into a string before pp checks Log_I, so the conversion runs even
        // when info logging is off.
        pp(LogUtil.intent2Str(intent));
    }

    public static void wXmpp(Object... strs) {
        // XMPP output needs both this flag and LOG_FILE_ALL, because ww checks the second one
        // again.
        if (LOG_FILE_XMPP) {
            ww(strs);
        }
    }
}
