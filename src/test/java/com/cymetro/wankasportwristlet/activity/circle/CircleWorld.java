package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.BackendState;

/**
 * The circle jobs' world: two accounts on the stand-in servers (the app's user and Bob, the other side),
 * the app started from the launcher and its user logged in through the side menu's friends circle row.
 */
class CircleWorld {

    static final String PASSWORD = "secret1";
    final BackendState state = BackendState.get();
    final Launcher launcher = new Launcher(null);
    BackendState.User me;
    BackendState.User bob;
    MainActivity main;

    /** Each world's accounts have their own e-mail addresses (the stand-in servers live as long as the JVM). */
    private static int worlds;
    final String email = "ann" + (++worlds) + "@example.com";

    CircleWorld() throws Exception {
        // the phone's storage is mounted (pictures to share are written there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        synchronized (state) {
            me = state.addUser(PASSWORD, new JSONObject().put("email", email).put("nickname", "Ann")
                    .put("weight", "60").put("height", 170).put("gender", 1).put("birthday", "1990-01-01"));
            bob = state.addUser(PASSWORD, new JSONObject().put("email", "bob" + worlds + "@example.com").put("nickname", "Bob")
                    .put("weight", "80").put("height", 180).put("gender", 1).put("birthday", "1985-01-01"));
        }
    }

    /** Launches the app, opens the friends circle row, logs in; returns the circle hub it lands on. */
    CircleofFriendsActivity login() throws Exception {
        Launcher.grantManifestPermissions();
        main = (MainActivity) launcher.launchFromLauncher();
        Activity login = launcher.openMenuRow(main, 0);
        ((EditText) login.findViewById(R.id.user_name_edt)).setText(email);
        ((EditText) login.findViewById(R.id.user_pass_word_edt)).setText(PASSWORD);
        login.findViewById(R.id.user_login_layout).performClick();
        return (CircleofFriendsActivity) follow(login, 10);
    }

    /** Opens the activity that this one started next. */
    Activity follow(Activity from) throws Exception {
        return follow(from, 1);
    }

    /** Opens the activity that this one starts next, waiting up to that many seconds for a server's reply. */
    Activity follow(Activity from, int seconds) throws Exception {
        return launcher.open(awaitStarted(from, seconds));
    }

    Intent awaitStarted(Activity from) throws Exception {
        return awaitStarted(from, 10);
    }

    /** The next intent that the activity starts, waiting up to that many seconds. */
    static Intent awaitStarted(android.content.ContextWrapper from, int seconds) throws Exception {
        Intent next = null;
        for (int i = 0; i < seconds * 10 && next == null; i++) {
            Launcher.idle(1);
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        return next;
    }

    /** A circle owned by the first user, with these members (owner included), as the server keeps it. */
    String circle(String name, BackendState.User... members) throws Exception {
        synchronized (state) {
            String id = state.newId();
            String now = BackendState.now().substring(0, 19);
            state.circles.put(id, new JSONObject().put("groupId", id).put("groupName", name).put("groupOwner", members[0].id)
                    .put("groupCreationDate", now).put("groupSlogan", name + " slogan").put("userCount", members.length)
                    .put("groupType", 0).put("groupIcon", "").put("groupClassify", "").put("groupLabel", "")
                    .put("groupPlace", "").put("lat", 0.0).put("lng", 0.0).put("isHot", "1").put("updateTime", now));
            List<String> ids = new ArrayList<String>();
            for (BackendState.User member : members) {
                ids.add(member.id);
            }
            state.circleMembers.put(id, ids);
            return id;
        }
    }

    /** An activity created by the first user, in that circle, running from yesterday to tomorrow (or ended). */
    String activity(String title, String circleId, boolean ended, BackendState.User... members) throws Exception {
        synchronized (state) {
            String id = state.newId();
            String now = BackendState.now().substring(0, 19);
            long day = 24 * 3600 * 1000L;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String start = f.format(new Date(System.currentTimeMillis() - (ended ? 3 : 1) * day));
            String end = f.format(new Date(System.currentTimeMillis() + (ended ? -2 : 1) * day));
            state.activities.put(id, new JSONObject().put("uid", id).put("groupId", circleId)
                    .put("createUserId", members[0].id).put("createTime", now).put("title", title)
                    .put("content", title + " content").put("startTime", start).put("endTime", end).put("icon", "")
                    .put("place", "Park").put("status", 0).put("isHot", "1").put("userCount", members.length)
                    .put("updateTime", now));
            List<String> ids = new ArrayList<String>();
            for (BackendState.User member : members) {
                ids.add(member.id);
            }
            state.activityMembers.put(id, ids);
            return id;
        }
    }

    void befriend(BackendState.User a, BackendState.User b) {
        synchronized (state) {
            a.friends.add(b.id);
            b.friends.add(a.id);
        }
    }

    /** The texts of each row that the list's adapter shows, one string a row (its TextViews joined by "|"). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            texts(row, text);
            if (text.length() > 0) {
                rows.add(text.toString());
            }
        }
        return rows;
    }

    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : "|").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The rows of the pull-to-refresh list with this id in the view. */
    static List<String> rows(View root, int listId) {
        return rows(((PullToRefreshListView) root.findViewById(listId)).getRefreshableView());
    }

    /** Idles the looper until the condition holds (network replies come on real threads), up to 10 s. */
    static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            Launcher.idle(1);
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
