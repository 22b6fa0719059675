/*
 * Logs a new user in and runs the first-login wizard for sex, weight, height and age, driving the
 * pickers with simulated touch drags. It then checks the values the wizard showed against the
 * user's server profile and the app's user info. Finally it reopens the profile screen from the
 * main screen and checks that the same values are shown there.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import standin.BackendState;

/** The first login's wizard (sex, weight, height, age) is saved through XMPP and shown in the profile. */
@RunWith(AppTestRunner.class)
public class FirstLoginTest {

    @Test
    public void wizardSavesSexWeightHeightAndAge() throws Exception {
        // Weight "0" is the state that sends the login into the wizard.
        BackendState.User dan = Acct.user("dan@example.com", "secret1", "0");
        Acct acct = new Acct();
        Activity sex = acct.logIn(acct.loginScreen(), "dan@example.com", "secret1");
        Acct.click(sex, R.id.boy_imageVIew);
        Acct.click(sex, R.id.next_btn);
        Activity weight = acct.next(sex);
        // A 60-pixel drag to the left on the weight picker. The next line records what the picker
        // then shows.
        swipe(weight.findViewById(R.id.pickerView), -60, 0);
        String kg = Launcher.text(weight, R.id.weight_tv);
        Acct.click(weight, R.id.next_btn);
        Activity height = acct.next(weight);
        // The height picker is dragged 60 pixels upward instead.
        swipe(height.findViewById(R.id.pickerView), 0, -60);
        String cm = Launcher.text(height, R.id.height_tv);
        Acct.click(height, R.id.next_btn);
        Activity age = acct.next(height);
        // The age page's second option is expected to give an age of 40, as checked below.
        Acct.click(age, R.id.linear_layout2);
        Acct.click(age, R.id.next_btn);
        // The values are checked only after the last page, so a wrong value still lets the wizard
        // finish first.
        assertEquals("[60, 160]", "[" + kg + ", " + cm + "]");
        assertEquals("CircleofFriendsActivity", acct.waitNext(age).getClass().getSimpleName());

        // Example: in year Y the expected birthday is (Y − 40)-01-01.
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 40) + "-01-01";
        // A boy is stored as gender "0".
        assertEquals("0", dan.profile.getString("gender"));
        assertEquals(kg, dan.profile.getString("weight"));
        assertEquals(cm, dan.profile.getString("height"));
        assertEquals(birthday, dan.profile.getString("birthday"));
        // The app keeps weight as a double, so it is compared with a 0.01 tolerance.
        assertEquals(Double.parseDouble(kg), App.getInstance().getUserInfo().getWeight(), 0.01);

        acct.main.findViewById(R.id.ll1).performClick();
        Activity profile = acct.next(acct.main);
        assertEquals(profile.getString(R.string.boy), Launcher.text(profile, R.id.tv_sex_userInfo));
        assertEquals(cm + " cm", Launcher.text(profile, R.id.tv_height_userInfo));
        // The profile formats weight as a float: "60" becomes "60.0 Kg".
        assertEquals(Float.parseFloat(kg) + " Kg", Launcher.text(profile, R.id.tv_weight_userInfo));
        assertEquals("40", Launcher.text(profile, R.id.tv_age_userInfo));
    }

    /** A finger dragged over a picker. */
    static void swipe(View picker, int dx, int dy) {
        // All events share the down time t, so the picker sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++) {
            // Six moves 10 ms apart, each a sixth of the way along. For dx = −60 the x offsets are
            // −10, −20 … −60.
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 6f, y + dy * step / 6f, 0));
        }
        // The finger lifts at t + 80 at the full offset, after the last move at t + 60.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
