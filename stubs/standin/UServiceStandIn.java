/*
 * Stand-in for the app's own backend: the Hessian UService (<dir>/spsservice/uservice) - accounts, points,
 * upgrades, feedback, sharing, the family and its scale readings, circles, activities, friends and notices,
 * all kept in BackendState while it runs. JSON text in, JSON text (or a reply code) out, in the shapes the
 * app's parsers read. The calls the app never makes throw.
 */
package standin;

import com.cymetro.wankasportwristlet.wankahessian.UService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UServiceStandIn implements UService {

    private final BackendState state = BackendState.get();

    // ---- helpers ----

    /** Rows of a 1-based page: pageNum 2 with pageRow 15 gives rows 16 to 30; no pageRow gives all. */
    static <T> List<T> page(List<T> all, JSONObject in) {
        int row = in.optInt("pageRow", 0);
        if (row <= 0) {
            return all;
        }
        int from = Math.max(0, (in.optInt("pageNum", 1) - 1) * row);
        return all.subList(Math.min(from, all.size()), Math.min(from + row, all.size()));
    }

    static JSONArray array(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject o : list) {
            array.put(o);
        }
        return array;
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static String nowSeconds() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A user as UserInfo reads it: the profile and the points. */
    private JSONObject userInfo(BackendState.User user) throws JSONException {
        return copy(user.profile).put("username", user.id).put("points", user.points);
    }

    private List<BackendState.User> byPoints(List<BackendState.User> users) {
        List<BackendState.User> sorted = new ArrayList<BackendState.User>(users);
        Collections.sort(sorted, new Comparator<BackendState.User>() {
            @Override
            public int compare(BackendState.User a, BackendState.User b) {
                return a.points != b.points ? b.points - a.points : a.id.compareTo(b.id);
            }
        });
        return sorted;
    }

    private boolean isCircle(String uid) {
        return state.circles.containsKey(uid);
    }

    /** A circle's or an activity's member ids, the owner first. */
    private List<String> memberIds(String uid) {
        List<String> members = isCircle(uid) ? state.circleMembers.get(uid) : state.activityMembers.get(uid);
        JSONObject entity = isCircle(uid) ? state.circles.get(uid) : state.activities.get(uid);
        List<String> ids = new ArrayList<String>();
        if (members == null || entity == null) {
            return ids;
        }
        String owner = entity.optString(isCircle(uid) ? "groupOwner" : "createUserId");
        if (members.contains(owner)) {
            ids.add(owner);
        }
        for (String id : members) {
            if (!id.equals(owner)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private List<BackendState.User> members(String uid) {
        List<BackendState.User> list = new ArrayList<BackendState.User>();
        for (String id : memberIds(uid)) {
            if (state.users.containsKey(id)) {
                list.add(state.users.get(id));
            }
        }
        return list;
    }

    /** A circle or activity with its current member count. */
    private JSONObject withCount(String uid) throws JSONException {
        JSONObject entity = isCircle(uid) ? state.circles.get(uid) : state.activities.get(uid);
        return copy(entity).put("userCount", memberIds(uid).size());
    }

    private List<JSONObject> byCount(List<String> uids) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String uid : uids) {
            list.add(withCount(uid));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("userCount") - a.optInt("userCount");
            }
        });
        return list;
    }

    private static boolean ended(JSONObject activity) {
        String end = activity.optString("endTime");
        return !end.isEmpty() && end.compareTo(nowSeconds()) < 0;
    }

    private static boolean newer(String time, String since) {
        return since.isEmpty() || time.isEmpty() || time.compareTo(since) > 0;
    }

    private JSONArray notices(String userId) {
        JSONArray list = state.notices.get(userId);
        if (list == null) {
            list = new JSONArray();
            state.notices.put(userId, list);
        }
        return list;
    }

    // ---- account ----

    @Override
    public String sendSms(String json) {
        try {
            String phone = new JSONObject(json).getString("phone");
            synchronized (state) {
                if (state.findUser(phone) == null || !BasicApiStandIn.isPhone(phone)) {
                    return "2";
                }
                state.smsCodes.remove(phone);
                return BasicApiStandIn.sendCode(phone);
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** "1" wrong code, "2" expired, "0" done (the new password is set). */
    @Override
    public String findpswBySms(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String phone = in.getString("phone");
            String password = in.getString("newPassword");
            synchronized (state) {
                String check = BasicApiStandIn.checkCode(phone, in.getString("code"));
                BackendState.User user = state.findUser(phone);
                if (user == null || "2".equals(check)) {
                    return "1";
                }
                if ("0".equals(check)) {
                    return "2";
                }
                if (password.isEmpty()) {
                    return "300";
                }
                user.password = password;
                state.smsCodes.remove(phone);
                HessianStandIn.log("password of user " + user.id + " reset by SMS code");
            }
            return "0";
        } catch (JSONException e) {
            return "300";
        }
    }

    /** "0" bad address, "2" not registered, "1" the reset mail is "sent" (kept under uploads "mail" and logged). */
    @Override
    public String findpswByEmail(String json) {
        try {
            String email = new JSONObject(json).getString("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "0";
            }
            synchronized (state) {
                BackendState.User user = state.findUser(email);
                if (user == null) {
                    return "2";
                }
                state.uploads("mail").put(new JSONObject().put("to", email).put("time", BackendState.now())
                        .put("text", "Password reset for user " + user.id));
            }
            HessianStandIn.log("mail to " + email + ": password reset");
            return "1";
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String addUserSetting(String json, int channelId, String regId, String deviceType) {
        // The app sends (userId, setting type, value, update id) here, as to BasicAPI.addUserSetting.
        return new BasicApiStandIn().addUserSetting(json, channelId, regId, deviceType);
    }

    // ---- points ----

    @Override
    public String getPointRanking(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                List<BackendState.User> sorted = byPoints(new ArrayList<BackendState.User>(state.users.values()));
                int row = in.optInt("pageRow", sorted.size());
                int first = Math.max(0, (in.optInt("pageNum", 1) - 1) * row);
                JSONArray list = new JSONArray();
                for (int i = first; i < Math.min(first + row, sorted.size()); i++) {
                    BackendState.User u = sorted.get(i);
                    list.put(new JSONObject().put("icon", u.profile.optString("icon")).put("username", u.id)
                            .put("level", i + 1).put("nickname", u.profile.optString("nickname"))
                            .put("points", u.points));
                }
                return list.toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getMyPointRanking(String json) {
        try {
            String id = new JSONObject(json).getString("username");
            synchronized (state) {
                List<BackendState.User> sorted = byPoints(new ArrayList<BackendState.User>(state.users.values()));
                for (int i = 0; i < sorted.size(); i++) {
                    if (sorted.get(i).id.equals(id)) {
                        return new JSONObject().put("ranking", i + 1).put("points", sorted.get(i).points).toString();
                    }
                }
            }
            return "2";
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getPointRule() {
        StringBuilder text = new StringBuilder("Points:\n");
        for (Map.Entry<String, Integer> rule : state.pointRules.entrySet()) {
            text.append(rule.getKey()).append(": +").append(rule.getValue()).append('\n');
        }
        text.append("Circles you may create: 3, and 1 more for every 100 points.\n");
        text.append("Activities you may create: 3, and 1 more for every 50 points.");
        return text.toString();
    }

    @Override
    public String getMessageCount(String json) {
        try {
            String id = new JSONObject(json).getString("username");
            synchronized (state) {
                return new JSONObject().put("count", notices(id).length()).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    // ---- app ----

    /** The APK and the firmware (code and picture files for K1 4, K1MINI 5, the scale 7) that the server has. */
    @Override
    public String getAppInfoNew(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String appLog = in.optString("appLog").isEmpty() ? "english" : in.optString("appLog");
            String bandLog = in.optString("versionLog").isEmpty() ? "english" : in.optString("versionLog");
            String scaleLog = in.optString("scaleLog").isEmpty() ? "english" : in.optString("scaleLog");
            JSONArray list = new JSONArray();
            list.put(fileEntry(1, "wanka_" + appLog + "_" + HessianStandIn.APP_VERSION + ".apk", HessianStandIn.APP_VERSION,
                    "Version " + HessianStandIn.APP_VERSION + "#Fixes and improvements"));
            String[][] devices = {{"4", "K1_" + bandLog}, {"5", "K1MINI_" + bandLog}, {"7", "SCALE_" + scaleLog}};
            for (String[] dev : devices) {
                for (String part : new String[]{"code", "picture"}) {
                    list.put(fileEntry(Integer.parseInt(dev[0]), dev[1] + "_" + part + "_" + HessianStandIn.FIRMWARE_VERSION + ".bin",
                            HessianStandIn.FIRMWARE_VERSION, "Firmware " + HessianStandIn.FIRMWARE_VERSION + "#Better step counting"));
                }
            }
            return list.toString();
        } catch (JSONException e) {
            return "300";
        }
    }

    private JSONObject fileEntry(int type, String name, String version, String desc) throws JSONException {
        byte[] file = HessianStandIn.file(name);
        return new JSONObject().put("type", type).put("fileName", name).put("updateDesc", desc)
                .put("downloadURL", HessianStandIn.BASE.get() + "/download/" + name)
                .put("pubTime", HessianStandIn.PUB_TIME).put("version", version)
                .put("appVersion", type == 1 ? "" : "3.0.0").put("size", file.length);
    }

    @Override
    public String addUserIdea(String json) {
        try {
            JSONObject in = new JSONObject(json);
            if (in.optString("content").trim().isEmpty()) {
                return "300";
            }
            synchronized (state) {
                state.uploads("idea").put(copy(in).put("time", BackendState.now()));
            }
            return "1";
        } catch (JSONException e) {
            return "300";
        }
    }

    /** Keeps the picture; the reply is its address, which the app shares. */
    @Override
    public String uploadSharePhotoByte(String json, byte[] buf) {
        if (buf == null || buf.length == 0) {
            return "500";
        }
        try {
            JSONObject in = new JSONObject(json);
            String url;
            synchronized (state) {
                String name = state.saveIcon(buf, in.optString("suffix", ".jpg"));
                url = HessianStandIn.BASE.get() + "/icons/" + name;
                state.uploads("share").put(copy(in).put("url", url).put("time", BackendState.now()));
            }
            return url;
        } catch (JSONException e) {
            return "300";
        }
    }

    // ---- family and scale ----

    private JSONObject familyReply(JSONObject family) throws JSONException {
        String fid = family.getString("uid");
        JSONArray wanka = new JSONArray();
        for (String userId : state.familyWanka.get(fid).keySet()) {
            wanka.put(state.wankaMember(fid, userId));
        }
        JSONArray normal = new JSONArray();
        for (JSONObject member : state.familyNormal.get(fid).values()) {
            normal.put(member);
        }
        return new JSONObject().put("family_info", family).put("wk_user_list", wanka).put("nwk_user_list", normal);
    }

    @Override
    public String getMyFamily(String json) {
        try {
            String id = new JSONObject(json).getString("username");
            synchronized (state) {
                if (!state.users.containsKey(id)) {
                    return "2";
                }
                return familyReply(state.familyOf(id)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** user_detail comes as JSON text (member screen) or as an object (scale screen). */
    private static JSONObject detail(JSONObject in) throws JSONException {
        JSONObject detail = in.optJSONObject("user_detail");
        return detail != null ? detail : new JSONObject(in.getString("user_detail"));
    }

    private String icon(byte[] photo, JSONObject detail) {
        String suffix = detail.optString("icon");
        return state.saveIcon(photo, suffix.startsWith(".") ? suffix : ".jpg");
    }

    private static final String[] NORMAL_KEYS = {"nick", "gender", "height", "birthday", "weight", "weight_h", "weight_l", "signature"};
    private static final String[] WANKA_KEYS = {"gender", "height", "birthday", "weight", "weight_h", "weight_l"};

    @Override
    public String modifyUserInFamily(String json, byte[] photo) {
        try {
            JSONObject in = new JSONObject(json);
            JSONObject detail = detail(in);
            synchronized (state) {
                JSONObject family = state.families.get(in.getString("family_id"));
                if (family == null) {
                    return "0";
                }
                String fid = family.getString("uid");
                String id = detail.getString("user_id");
                JSONObject userInfo;
                if (detail.getInt("user_type") == 0) {
                    JSONObject own = state.familyWanka.get(fid).get(id);
                    if (own == null) {
                        return "0";
                    }
                    for (String key : WANKA_KEYS) {
                        if (detail.has(key)) {
                            own.put(key, detail.get(key));
                        }
                    }
                    if (detail.has("nick")) {
                        own.put("nick_in_group", detail.getString("nick"));
                    }
                    if (photo != null) {
                        own.put("icon", icon(photo, detail));
                    }
                    userInfo = state.wankaMember(fid, id);
                } else {
                    JSONObject member = state.familyNormal.get(fid).get(id);
                    if (member == null) {
                        return "0";
                    }
                    for (String key : NORMAL_KEYS) {
                        if (detail.has(key)) {
                            member.put(key, detail.get(key));
                        }
                    }
                    if (photo != null) {
                        member.put("icon", icon(photo, detail));
                    } else if (!detail.optString("icon").isEmpty() && !detail.optString("icon").startsWith(".")) {
                        member.put("icon", detail.getString("icon"));
                    }
                    userInfo = member;
                }
                state.touchFamily(family);
                return new JSONObject().put("family_info", family).put("user_info", userInfo).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String addNwkUserToFamily(String json, byte[] photo) {
        try {
            JSONObject in = new JSONObject(json);
            JSONObject detail = detail(in);
            synchronized (state) {
                JSONObject family = state.families.get(in.getString("family_id"));
                if (family == null) {
                    return "0";
                }
                String fid = family.getString("uid");
                if (state.familySize(fid) >= BackendState.MAX_FAMILY_MEMBERS) {
                    return "5";
                }
                JSONObject member = new JSONObject();
                member.put("uid", Integer.parseInt(state.newId()));
                member.put("nick", detail.optString("nick"));
                member.put("gender", detail.optInt("gender"));
                member.put("height", detail.optDouble("height", 0));
                member.put("birthday", detail.optString("birthday"));
                member.put("weight", detail.optDouble("weight", 0));
                member.put("weight_h", detail.optDouble("weight_h", 0));
                member.put("weight_l", detail.optDouble("weight_l", 0));
                member.put("signature", detail.optString("signature"));
                member.put("icon", photo == null ? "" : icon(photo, detail));
                state.familyNormal.get(fid).put(member.getString("uid"), member);
                state.touchFamily(family);
                return new JSONObject().put("family_info", family).put("nwk_user", member).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String deleteNwkUserFromFamily(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                JSONObject family = state.families.get(in.getString("family_id"));
                if (family == null || state.familyNormal.get(family.getString("uid")).remove(in.getString("user_id")) == null) {
                    return "0";
                }
                state.touchFamily(family);
            }
            return "1";
        } catch (JSONException e) {
            return "300";
        }
    }

    /** {username, uid, icon, name, signature}; only the family's own users may change it. */
    @Override
    public String modifyFamily(String json, byte[] photo) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                JSONObject family = state.families.get(in.getString("uid"));
                if (family == null) {
                    return "0";
                }
                if (!state.familyWanka.get(family.getString("uid")).containsKey(in.optString("username"))) {
                    return "403";
                }
                if (!in.optString("name").trim().isEmpty()) {
                    family.put("name", in.getString("name").trim());
                }
                if (in.has("signature")) {
                    family.put("signature", in.optString("signature"));
                }
                if (photo != null) {
                    family.put("icon", state.saveIcon(photo, ".jpg"));
                } else if (!in.optString("icon").isEmpty()) {
                    family.put("icon", in.getString("icon"));
                }
                state.touchFamily(family);
                return family.toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** Readings (BodyFat JSON) kept under uploads "bodyfat"; one per owner and time. */
    @Override
    public String uploadMeasureItems(String json) {
        try {
            JSONObject in = new JSONObject(json);
            JSONArray items = in.getJSONArray("items");
            synchronized (state) {
                JSONArray list = state.uploads("bodyfat");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = copy(items.getJSONObject(i)).put("family_id", in.opt("family_id"));
                    for (int j = list.length() - 1; j >= 0; j--) {
                        JSONObject old = list.getJSONObject(j);
                        if (old.getInt("owner") == item.getInt("owner") && old.getInt("owner_type") == item.getInt("owner_type")
                                && old.getString("gen_timestamp").equals(item.getString("gen_timestamp"))) {
                            list.remove(j);
                        }
                    }
                    list.put(item);
                }
            }
            return new JSONObject().put("uploadTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return "300";
        }
    }

    /** {user_type, user_id, start_day, end_day}: the member's readings from start_day up to (not including) end_day. */
    @Override
    public String getHealthDayDetail(String json) {
        try {
            JSONObject in = new JSONObject(json);
            List<JSONObject> found = new ArrayList<JSONObject>();
            synchronized (state) {
                JSONArray list = state.uploads("bodyfat");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject r = list.getJSONObject(i);
                    String day = r.getString("gen_timestamp").substring(0, 10);
                    if (r.getInt("owner_type") == in.getInt("user_type") && r.getInt("owner") == in.getInt("user_id")
                            && day.compareTo(in.getString("start_day")) >= 0 && day.compareTo(in.getString("end_day")) < 0) {
                        found.add(r);
                    }
                }
            }
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return a.optString("gen_timestamp").compareTo(b.optString("gen_timestamp"));
                }
            });
            return array(found).toString();
        } catch (JSONException e) {
            return "300";
        }
    }

    // ---- circles and activities ----

    @Override
    public String getLoginInfo(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                BackendState.User me = state.users.get(in.getString("username"));
                if (me == null) {
                    return "2";
                }
                JSONArray friends = new JSONArray();
                for (String id : me.friends) {
                    BackendState.User friend = state.users.get(id);
                    if (friend != null && newer(friend.profile.optString("updateTime"), in.optString("userUpdateTime"))) {
                        friends.put(userInfo(friend));
                    }
                }
                JSONArray groups = new JSONArray();
                for (Map.Entry<String, List<String>> e : state.circleMembers.entrySet()) {
                    JSONObject circle = state.circles.get(e.getKey());
                    if (circle != null && e.getValue().contains(me.id)
                            && newer(circle.optString("updateTime"), in.optString("groupUpdateTime"))) {
                        groups.put(withCount(e.getKey()));
                    }
                }
                return new JSONObject().put("friend", friends).put("myGroup", groups).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getHotGroup(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                return array(page(byCount(new ArrayList<String>(state.circles.keySet())), in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String serachGroup(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String condition = in.optString("condition").trim().toLowerCase(Locale.US);
            synchronized (state) {
                List<String> found = new ArrayList<String>();
                for (JSONObject circle : state.circles.values()) {
                    String text = (circle.optString("groupId") + " " + circle.optString("groupName") + " "
                            + circle.optString("groupSlogan") + " " + circle.optString("groupLabel") + " "
                            + circle.optString("groupClassify") + " " + circle.optString("groupPlace")).toLowerCase(Locale.US);
                    if (text.contains(condition)) {
                        found.add(circle.getString("groupId"));
                    }
                }
                return array(page(byCount(found), in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getHotActivity(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                List<String> open = new ArrayList<String>();
                for (Map.Entry<String, JSONObject> e : state.activities.entrySet()) {
                    if (!ended(e.getValue())) {
                        open.add(e.getKey());
                    }
                }
                return array(page(byCount(open), in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getGroupCount(String json) {
        return ownedCount(json, true);
    }

    @Override
    public String getActivityCount(String json) {
        return ownedCount(json, false);
    }

    /** How many circles (or activities) the user may have and has: {allGroup, haveGroup} / {allActivity, haveActivity}. */
    private String ownedCount(String json, boolean groups) {
        try {
            String id = new JSONObject(json).getString("username");
            synchronized (state) {
                BackendState.User user = state.users.get(id);
                if (user == null) {
                    return "2";
                }
                int have = 0;
                for (JSONObject item : (groups ? state.circles : state.activities).values()) {
                    if (id.equals(item.optString(groups ? "groupOwner" : "createUserId"))) {
                        have++;
                    }
                }
                return groups
                        ? new JSONObject().put("allGroup", state.allowedGroups(user)).put("haveGroup", have).toString()
                        : new JSONObject().put("allActivity", state.allowedActivities(user)).put("haveActivity", have).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** A circle's activities ("groupId" may list several circles, "c1,c2,"), ongoing (isend 0) or ended. */
    @Override
    public String getActivityByGroupId(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String groupId = in.getString("groupId");
            List<String> found = new ArrayList<String>();
            synchronized (state) {
                for (Map.Entry<String, JSONObject> e : state.activities.entrySet()) {
                    for (String g : e.getValue().optString("groupId").split(",")) {
                        if (g.trim().equals(groupId)) {
                            found.add(e.getKey());
                            break;
                        }
                    }
                }
                return activityPage(found, in);
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** The activities that friendname created or joined. */
    @Override
    public String getFriendActivity(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String friend = in.getString("friendname");
            List<String> found = new ArrayList<String>();
            synchronized (state) {
                for (Map.Entry<String, JSONObject> e : state.activities.entrySet()) {
                    if (friend.equals(e.getValue().optString("createUserId")) || memberIds(e.getKey()).contains(friend)) {
                        found.add(e.getKey());
                    }
                }
                return activityPage(found, in);
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    private String activityPage(List<String> uids, JSONObject in) throws JSONException {
        boolean wantEnded = in.optInt("isend") != 0;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String uid : uids) {
            if (ended(state.activities.get(uid)) == wantEnded) {
                list.add(withCount(uid));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("startTime").compareTo(a.optString("startTime"));
            }
        });
        return new JSONObject().put("activity", array(page(list, in))).put("systemTime", nowSeconds())
                .put("isend", in.optInt("isend")).put("pageNum", in.optInt("pageNum", 1)).toString();
    }

    /** A circle's or activity's members, the owner first. */
    @Override
    public String getMember(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (BackendState.User u : members(in.getString("uid"))) {
                    list.add(userInfo(u));
                }
                return array(page(list, in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getGroupOrActivityUsers(String json) {
        try {
            String uid = new JSONObject(json).getString("uid");
            synchronized (state) {
                return new JSONArray(memberIds(uid)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    @Override
    public String getMemberSortByPoint(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (BackendState.User u : byPoints(members(in.getString("uid")))) {
                    list.add(userInfo(u));
                }
                return array(page(list, in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** The user's place (from 1) among the members by points; 0 when not a member. */
    @Override
    public String getRankingGA(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                List<BackendState.User> sorted = byPoints(members(in.getString("uid")));
                int ranking = 0;
                for (int i = 0; i < sorted.size(); i++) {
                    if (sorted.get(i).id.equals(in.getString("username"))) {
                        ranking = i + 1;
                    }
                }
                return new JSONObject().put("ranking", ranking).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    // ---- friends ----

    /** phone: "p1,p2,..." from the contacts; the ones that belong to other users. */
    @Override
    public String getFriendByPhone(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                BackendState.User me = state.users.get(in.optString("username"));
                JSONArray list = new JSONArray();
                for (String phone : in.getString("phone").split(",")) {
                    BackendState.User u = phone.trim().isEmpty() ? null : state.findUser(phone.trim());
                    if (u != null && u != me && phone.trim().equals(u.profile.optString("phoneNumber"))) {
                        list.put(userInfo(u).put("isFriend", me != null && me.friends.contains(u.id) ? 1 : 0));
                    }
                }
                return list.toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** An invitation SMS to a phone: the phone back, "0" bad phone or user, "31" already invited. */
    @Override
    public String sendInvite(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String phone = in.getString("phone");
            String username = in.optString("username");
            synchronized (state) {
                if (!BasicApiStandIn.isPhone(phone) || !state.users.containsKey(username)) {
                    return "0";
                }
                JSONArray invites = state.uploads("invite");
                for (int i = 0; i < invites.length(); i++) {
                    JSONObject old = invites.getJSONObject(i);
                    if (phone.equals(old.getString("phone")) && username.equals(old.getString("username"))) {
                        return "31";
                    }
                }
                invites.put(new JSONObject().put("phone", phone).put("username", username).put("time", BackendState.now()));
            }
            HessianStandIn.log("SMS to " + phone + ": invitation from user " + username);
            return phone;
        } catch (JSONException e) {
            return "300";
        }
    }

    /** Other users whose id, nickname, email or phone contains value. */
    @Override
    public String getUsers(String json) {
        try {
            JSONObject in = new JSONObject(json);
            String value = in.optString("value").trim().toLowerCase(Locale.US);
            synchronized (state) {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (BackendState.User u : state.users.values()) {
                    String text = (u.id + " " + u.profile.optString("nickname") + " " + u.profile.optString("email") + " "
                            + u.profile.optString("phoneNumber")).toLowerCase(Locale.US);
                    if (!u.id.equals(in.optString("username")) && text.contains(value)) {
                        found.add(userInfo(u));
                    }
                }
                return array(page(found, in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    // ---- notices ----

    /** The user's notices made after createTime. */
    @Override
    public String getMessageByUserName(String json) {
        try {
            JSONObject in = new JSONObject(json);
            synchronized (state) {
                JSONArray all = notices(in.getString("username"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject notice = all.getJSONObject(i);
                    String since = in.optString("createTime");
                    if (since.isEmpty() || notice.optString("createTime").compareTo(since) > 0) {
                        found.add(notice);
                    }
                }
                return array(page(found, in)).toString();
            }
        } catch (JSONException e) {
            return "300";
        }
    }

    /** Deletes the notices "id1,id2,..." and echoes the ids. */
    @Override
    public String updateUserMessageByID(String json) {
        try {
            String ids = new JSONObject(json).getString("id");
            List<String> gone = new ArrayList<String>();
            for (String id : ids.split(",")) {
                gone.add(id.trim());
            }
            synchronized (state) {
                for (JSONArray list : state.notices.values()) {
                    for (int i = list.length() - 1; i >= 0; i--) {
                        if (gone.contains(list.getJSONObject(i).optString("id"))) {
                            list.remove(i);
                        }
                    }
                }
            }
            return new JSONObject().put("id", ids).toString();
        } catch (JSONException e) {
            return "300";
        }
    }

    // ---- calls the app never makes ----

    @Override
    public String repsw(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getCode(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getHealthDaySummary(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAppInfo(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUserAllActivity(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String uploadSharePhoto(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateUserPhone(String username, String phone) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFriendInfo(String json) {
        throw new UnsupportedOperationException();
    }
}
