/*
 * Opens the points ranking and the points rules from the logged-in user's profile. Three users
 * with set points give a known order. The test checks one's own row, another user's row, and that
 * user's read-only profile. It then checks that the rules text equals the text the service object
 * returns.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import standin.BackendState;

/** The points ranking (one's own place, another user's profile from the list) and the points rules. */
@RunWith(AppTestRunner.class)
public class PointsTest {

    @Test
    public void rankingAndRulesComeFromTheServer() throws Exception {
        // With 120, 40 and 10 points, fay ranks second behind gus.
        BackendState.User fay = Acct.user("fay@example.com", "secret1", "60");
        fay.points = 40;
        BackendState.User gus = Acct.user("gus@example.com", "secret1", "80");
        gus.points = 120;
        gus.profile.put("nickname", "Gus");
        Acct.user("hal@example.com", "secret1", "90").points = 10;
        Acct acct = new Acct();
        acct.logIn(acct.loginScreen(), "fay@example.com", "secret1");
        acct.main.findViewById(R.id.ll1).performClick();
        Activity profile = acct.next(acct.main);
        Acct.click(profile, R.id.ll_ranking_userInfo);
        Activity ranking = acct.next(profile);
        final ListView list = (ListView) ranking.findViewById(R.id.listview);
        // two section headers, one's own row and the three users
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 6;
            }
        });
        // Creates the list's child views so that getChildAt can reach them.
        shadowOf(list).populateItems();
        // The resource is formatted with "%d" as its argument, which leaves a format that
        // String.format fills with the rank 2.
        assertEquals(String.format(ranking.getString(R.string.wanka_258, "%d"), 2), row(list, 1, R.id.tv_remark));
        assertEquals("40", row(list, 1, R.id.tv_points));
        // Row 3 is the first user in the ranking, the one with the most points.
        assertEquals("Gus", row(list, 3, R.id.tv_nickname));
        assertEquals("120", row(list, 3, R.id.tv_points));

        list.performItemClick(list.getChildAt(3), 3, 0);
        Activity other = acct.next(ranking);
        assertEquals("Gus", Launcher.text(other, R.id.tv_nick_userInfo));
        assertEquals("120", Launcher.text(other, R.id.tv_points_userInfo));
        Acct.click(other, R.id.ll_head_userInfo);
        Launcher.idle(1);
        // Tapping the head row on another user's profile starts nothing.
        assertNull("another user's profile can't be edited", shadowOf(other).getNextStartedActivity());

        Acct.click(profile, R.id.ll_rules_userInfo);
        final Activity rules = acct.next(profile);
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The rules text arrives from the server later, so the test waits until it is
                // non-empty.
                return Launcher.text(rules, R.id.tv_content_integralRules).length() > 0;
            }
        });
        assertEquals(new standin.UServiceStandIn().getPointRule(), Launcher.text(rules, R.id.tv_content_integralRules));
    }

    /**
     * Reads the text of one view in the row's child view, so populateItems must have run first.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
