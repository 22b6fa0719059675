/*
 * Sends feedback from the settings screen. A send with the text box empty is stopped with the
 * wanka_305 toast. A typed message is then sent, and the screen finishes with wanka_306. The
 * backend then holds that one idea with its content. The reply arrives off the main thread, so the
 * test waits for the screen to finish before reading the backend.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.BackendState;

/** Feedback from the settings screen reaches the stand-in (addUserIdea); empty text gives the code's message. */
@RunWith(AppTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        SetsSteps steps = new SetsSteps();
        SetsAboutActivity sets = steps.openSettings();
        sets.findViewById(R.id.ll_suggestion_layout).performClick();
        final FeedbackActivity feedback = (FeedbackActivity) steps.follow(sets);

        // Nothing has been typed yet, so this send gets the wanka_305 toast.
        feedback.findViewById(R.id.base_right_btn).performClick();
        assertEquals(feedback.getString(R.string.wanka_305), ShadowToast.getTextOfLatestToast());

        // The EditText is the first child of the text container.
        ViewGroup text = (ViewGroup) feedback.findViewById(R.id.text);
        ((EditText) text.getChildAt(0)).setText("The step count is great");
        feedback.findViewById(R.id.base_right_btn).performClick();
        assertTrue("no reply", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                return feedback.isFinishing();
            }
        }));
        assertEquals(feedback.getString(R.string.wanka_306), ShadowToast.getTextOfLatestToast());
        JSONArray ideas = BackendState.get().uploads("idea");
        // Exactly one idea is stored, so the empty send uploaded nothing.
        assertEquals(1, ideas.length());
        assertEquals("The step count is great", ideas.getJSONObject(0).getString("content"));
    }
}
