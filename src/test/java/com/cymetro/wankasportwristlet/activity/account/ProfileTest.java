/*
 * Opens one's own profile from the main screen's header and edits each field in turn. Nickname and
 * introduction are edited on their own screen. Sex, height, weight and age are set through dialogs
 * and pickers. The avatar goes through a gallery pick and a crop, with both results handed back by
 * hand. Each change is checked on the server's profile, or in the app's user info, before the
 * profile is reopened to check what it shows.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.BackendState;

/**
 * One's own profile from the main screen's header, edited field by field (nickname, introduction, sex,
 * height, weight, birthday, the avatar picked from the gallery), each saved on the server and shown again.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void editEachFieldOfTheProfile() throws Exception {
        BackendState.User eve = Acct.user("eve@example.com", "secret1", "70");
        // Starting values, so that each picker step can be checked: 175 cm, 70 kg and 1990-05-05.
        eve.profile.put("height", 175).put("birthday", "1990-05-05");
        Acct acct = new Acct();
        acct.logIn(acct.loginScreen(), "eve@example.com", "secret1");
        acct.main.findViewById(R.id.ll1).performClick();
        Activity profile = acct.next(acct.main);
        assertEquals("175 cm", Launcher.text(profile, R.id.tv_height_userInfo));
        Acct.click(profile, R.id.ll_head_userInfo);
        final Activity modify = acct.next(profile);

        nickOrIntro(acct, modify, R.id.modify_nick_layout, "Evie");
        nickOrIntro(acct, modify, R.id.modify_introduce_layout, "I run at dawn");
        assertEquals("Evie", eve.profile.getString("nickname"));
        assertEquals("I run at dawn", eve.profile.getString("signature"));

        Acct.click(modify, R.id.modify_sex_layout);
        Launcher.idle(1);
        Acct.click(modify, R.id.select_img);
        shows(modify, R.id.modify_sex_tv, modify.getString(R.string.girl));
        assertEquals("1", eve.profile.getString("gender"));

        Acct.click(modify, R.id.modify_height_layout);
        Launcher.idle(1);
        // The test expects one unit per step: 175 + 3 = 178.
        Launcher.drag(modify.findViewById(R.id.NumberPickerView1), 3);
        Acct.click(modify, R.id.ok);
        // The new height appears in the view only after the server answers, so shows waits for it.
        shows(modify, R.id.modify_height_tv, "178 cm");
        assertEquals("178", eve.profile.getString("height"));

        Acct.click(modify, R.id.modify_weight_layout);
        Launcher.idle(1);
        // Two steps down from 70 gives 68.0, shown with one decimal.
        Launcher.drag(modify.findViewById(R.id.NumberPickerView2), -2);
        Acct.click(modify, R.id.ok);
        shows(modify, R.id.modify_weight_tv, "68.0 Kg");
        assertEquals("68.0", eve.profile.getString("weight"));

        Acct.click(modify, R.id.modify_age_layout);
        Launcher.idle(1);
        // One step back on the year picker moves the birthday from 1990-05-05 to 1989-05-05.
        Launcher.drag(modify.findViewById(R.id.NumberPickerView1), -1);
        Acct.click(modify, R.id.ok);
        // The birthday change is awaited in the app's user info rather than in a view.
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1989-05-05".equals(App.getInstance().getUserInfo().getBirthDate());
            }
        });
        assertEquals("1989-05-05", eve.profile.getString("birthday"));

        // the avatar: a picture picked in the gallery, then cropped square
        Acct.click(modify, R.id.touxiang_linearlayout);
        Launcher.idle(1);
        Acct.click(modify, R.id.select_img);
        // The gallery pick is started for a result, so it is taken from the results list.
        Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes of a 400-pixel JPEG under the picked URI so the activity can read
        // the picture.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg(400)));
        // Returns the pick to the screen as the system would, which is expected to start the crop.
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 200-pixel JPEG to the output path the crop asked for, as a cropper would.
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            file.write(jpeg(200));
        }
        // No data intent comes back; the crop result is only the written file.
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, null);
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String icon = eve.profile.optString("icon");
                // The icon starts empty, so the non-empty check keeps two empty values from
                // counting as a match.
                return !icon.isEmpty() && icon.equals(App.getInstance().getUserInfo().getHeadpath());
            }
        });
        // The uploaded picture is stored under the icon name that the profile now holds.
        assertTrue(BackendState.get().icons.containsKey(eve.profile.getString("icon")));

        // The edit screen is closed, and the profile is opened fresh from the main screen.
        modify.finish();
        acct.main.findViewById(R.id.ll1).performClick();
        Activity shown = acct.next(acct.main);
        // The five fields are compared as one string, so a failure shows all of them together.
        assertEquals("[Evie, I run at dawn, " + shown.getString(R.string.girl) + ", 178 cm, 68.0 Kg]", "[" + Launcher.text(shown, R.id.tv_nick_userInfo)
                + ", " + Launcher.text(shown, R.id.tv_signature_userInfo) + ", " + Launcher.text(shown, R.id.tv_sex_userInfo) + ", "
                + Launcher.text(shown, R.id.tv_height_userInfo) + ", " + Launcher.text(shown, R.id.tv_weight_userInfo) + "]");
    }

    /**
     * Opens the text editor for one row, saves the text and waits for the editor to finish.
     */
    private static void nickOrIntro(Acct acct, Activity modify, int row, String text) throws Exception {
        Acct.click(modify, row);
        final Activity edit = acct.next(modify);
        Acct.type(edit, R.id.user_input_edt, text);
        Acct.click(edit, R.id.user_finishi_layout);
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
    }

    /** Waits until the view shows this text. */
    private static void shows(final Activity activity, final int id, final String text) throws Exception {
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Launcher.text(activity, id));
            }
        });
        // Asserts again after the wait, so a timeout fails with both texts shown.
        assertEquals(text, Launcher.text(activity, id));
    }

    /**
     * A square bitmap of one colour, compressed to JPEG at quality 90. Only its size differs
     * between calls.
     */
    static byte[] jpeg(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
