/*
 * Runs the dialog on a Robolectric activity and checks three things: it shows its message, its
 * frame animation is running, and the callback's timeArrive fires once the given seconds have
 * passed on the main looper. It also checks that dismissing the dialog drops the pending timeout.
 * Time passes only when the test idles the looper, so each timeout check depends on exactly how
 * many seconds have been idled.
 */
package com.cymetro.common.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import com.cymetro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The waiting dialog that every network call shows: common R's fixed numbers, its animation and its timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleProgressDialogTest {

    @Test
    public void showsAnimatedTextAndReportsTimeoutUnlessDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The counter is a one-element array so the anonymous callback can increment it; a plain
        // local int cannot be changed from inside that class.
        final int[] timeouts = {0};
        SimpleProgressDialog.DialogBackCallback callback = new SimpleProgressDialog.DialogBackCallback() {
            public void dialogBack(SimpleProgressDialog arg) { }
            public void timeArrive() { timeouts[0]++; }
        };
        SimpleProgressDialog dialog = new SimpleProgressDialog(activity, true, "Syncing", callback);
        // 5 is the timeout in seconds: the looper steps below first stop one second short of it
        // and then reach it.
        dialog.show(5);
        assertTrue(dialog.isShowing());
        assertEquals("Syncing", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        AnimationDrawable frames = (AnimationDrawable) dialog.findViewById(R.id.iv_waiting_dialog_show).getBackground();
        assertTrue(frames.isRunning());

        // Four seconds in, the 5-second mark has not been reached, so the count is still 0. One
        // more second reaches it and the count becomes 1.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, timeouts[0]);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, timeouts[0]);

        // The second show also gets 5 seconds, but dismiss comes before any time passes. After 10
        // more seconds the count is still 1, which shows that dismiss dropped the pending timeout.
        dialog.show("Again", 5);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, timeouts[0]);
        // the hand-written com.cymetro.common.R and the generated one agree
        assertEquals(com.cymetro.wankasportwristlet.R.layout.running_animation_layout, R.layout.running_animation_layout);
    }
}
