/*
 * Stand-in for the app's own XMPP server, part 2: the custom IQs (namespaces com.lvtech.*, XMPP.md section 3)
 * worked on BackendState, their replies (section 4: compact, <type> before <response>) and the pushes that
 * go with them (section 5), stored as notices too.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class XmppCustomIqs {

    /** Members a circle or an activity holds at most ("5" = full). */
    static final int MAX_MEMBERS = 200;

    private final BackendState state = BackendState.get();

    /** The children of the reply's query element for one request. */
    String handle(BackendState.User me, String ns, XmppStandIn.El q, String iqType) {
        String name = ns.substring("com.lvtech.".length());
        synchronized (state) {
            try {
                if (name.equals("vcard")) {
                    return response(vcard(me).toString());
                } else if (name.equals("userinfo")) {
                    return userInfo(me, q);
                } else if (name.equals("group")) {
                    return group(me, q);
                } else if (name.equals("groupName")) {
                    return response(modifyGroup(me, q));
                } else if (name.equals("activityrecommend")) {
                    return response(inviteByActivity(me, q));
                } else if (name.equals("userservice")) {
                    return userService(me, q);
                } else if (name.equals("userpoint")) {
                    return userPoint(me, q.childText("type"));
                } else if ("set".equals(iqType)) {
                    // the requests no live code sends: what they carry is kept, the reply is empty
                    JSONObject upload = new JSONObject().put("username", me.id).put("time", now());
                    for (XmppStandIn.El kid : q.kids) {
                        upload.put(kid.name, kid.text.toString());
                    }
                    state.uploads("xmpp." + name).put(upload);
                }
                return "";
            } catch (Exception e) {
                XmppStandIn.log(name + " failed: " + e);
                return typed(q.childText("type"), "500");
            }
        }
    }

    /** The member ids of a chat room: an activity for destType 2, else a circle; a copy, or null. */
    List<String> membersOf(String groupId, int destType) {
        synchronized (state) {
            List<String> members = members(destType != 2).get(groupId);
            if (members == null) {
                members = members(destType == 2).get(groupId);
            }
            return members == null ? null : new ArrayList<String>(members);
        }
    }

    private static String response(String text) {
        return "<response>" + XmppStandIn.esc(text) + "</response>";
    }

    private static String typed(String type, String text) {
        return (type == null ? "" : "<type>" + XmppStandIn.esc(type) + "</type>") + response(text);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static List<String> split(String list) {
        List<String> ids = new ArrayList<String>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (id.trim().length() > 0 && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private String nick(BackendState.User user) {
        return user.profile.optString("nickname");
    }

    /** A Base64 picture (Android's Base64.DEFAULT wraps lines) kept as an icon; its name. */
    private String saveIcon(String base64, String suffix) {
        return state.saveIcon(Base64.getMimeDecoder().decode(base64), suffix);
    }

    // ---- the user's own data

    /** The vCard JSON that Vcard_IQProvider saves; a new account has no weight yet (0: first-login screens). */
    private JSONObject vcard(BackendState.User me) throws JSONException {
        JSONObject p = me.profile;
        double weight;
        try {
            weight = Double.parseDouble(p.optString("weight", "0"));
        } catch (NumberFormatException e) {
            weight = 0;
        }
        return new JSONObject().put("username", me.id).put("equipment", p.optString("equipment"))
                .put("icon", p.optString("icon")).put("height", p.optInt("height")).put("email", p.optString("email"))
                .put("nickname", p.optString("nickname")).put("phoneNumber", p.optString("phoneNumber"))
                .put("points", me.points).put("sportsType", p.optString("sportsType")).put("gender", p.optInt("gender"))
                .put("signature", p.optString("signature"))
                .put("goal", p.optString("goal", "{\"sleepGoal\":28800,\"exGoal\":10000}"))
                .put("userType", p.optInt("userType")).put("weight", String.valueOf(weight))
                .put("birthday", p.optString("birthday"));
    }

    /** A user as others see him (UserInfo(JSONObject)). */
    private JSONObject publicUser(BackendState.User user) throws JSONException {
        JSONObject p = user.profile;
        return new JSONObject().put("username", user.id).put("nickname", p.optString("nickname"))
                .put("icon", p.optString("icon")).put("gender", p.optInt("gender")).put("points", user.points)
                .put("signature", p.optString("signature")).put("height", p.optInt("height"))
                .put("weight", p.optDouble("weight", 0)).put("phoneNumber", p.optString("phoneNumber"))
                .put("updateTime", p.optString("updateTime", now()));
    }

    /** type 1: modify personal data ("" = unchanged): "1", or the new head icon's name; type 0: a user's info. */
    private String userInfo(BackendState.User me, XmppStandIn.El q) throws JSONException {
        String type = q.childText("type");
        if (!"1".equals(type)) {
            BackendState.User user = state.users.get(q.childText("userId"));
            return typed(type, user == null ? "0" : publicUser(user).toString());
        }
        String phone = q.childText("phoneNumber");
        BackendState.User other = empty(phone) ? null : state.findUser(phone);
        if (other != null && other != me) {
            return typed(type, "500");
        }
        String[] keys = {"nickname", "signature", "phoneNumber", "weight", "sportsType", "gender", "height", "birthday",
                "btPsd", "provinceId"};
        for (String key : keys) {
            if (!empty(q.childText(key))) {
                me.profile.put(key, q.childText(key));
            }
        }
        me.profile.put("updateTime", now());
        String icon = q.childText("icon");
        if (empty(icon)) {
            return typed(type, "1");
        }
        String name = saveIcon(icon, q.childText("suffix"));
        me.profile.put("icon", name);
        return typed(type, name);
    }

    /** UserpointIQ: the points of that rule, pushed as type 20. */
    private String userPoint(BackendState.User me, String type) throws JSONException {
        Integer add = state.pointRules.get(type);
        if (add == null) {
            return typed(type, "0");
        }
        me.points += add;
        JSONObject content = new JSONObject().put("type", type).put("totalPoints", me.points).put("addPoint", add);
        XmppStandIn.push(me.id, null, new JSONObject().put("type", 20).put("content", content.toString()));
        return typed(type, String.valueOf(me.points));
    }

    // ---- circles and activities

    private Map<String, JSONObject> groups(boolean circle) {
        return circle ? state.circles : state.activities;
    }

    private Map<String, List<String>> members(boolean circle) {
        return circle ? state.circleMembers : state.activityMembers;
    }

    private String owner(JSONObject group, boolean circle) {
        return group.optString(circle ? "groupOwner" : "createUserId");
    }

    private String title(JSONObject group, boolean circle) {
        return group.optString(circle ? "groupName" : "title");
    }

    private boolean isMember(boolean circle, String id, String userId) {
        List<String> members = members(circle).get(id);
        return members != null && members.contains(userId);
    }

    /** Adds or removes a member and keeps userCount and updateTime. */
    private void setMember(boolean circle, String id, String userId, boolean in) throws JSONException {
        List<String> members = members(circle).get(id);
        if (members == null) {
            members = new ArrayList<String>();
            members(circle).put(id, members);
        }
        members.remove(userId);
        if (in) {
            members.add(userId);
        }
        groups(circle).get(id).put("userCount", members.size()).put("updateTime", now());
    }

    private int owned(boolean circle, String userId) {
        int count = 0;
        for (JSONObject group : groups(circle).values()) {
            if (userId.equals(owner(group, circle))) {
                count++;
            }
        }
        return count;
    }

    /** com.lvtech.group: type group (create a circle), activity (create an activity), exit. */
    private String group(BackendState.User me, XmppStandIn.El q) throws JSONException {
        String type = q.childText("type");
        String icon = q.childText("icon");
        String id;
        if ("exit".equals(type)) {
            id = q.childText("groupId");
            if (!isMember(true, id, me.id)) {
                return typed(type, "0");
            }
            setMember(true, id, me.id, false);
            return typed(type, id);
        }
        if ("group".equals(type)) {
            if (empty(q.childText("groupName"))) {
                return typed(type, "100");
            }
            if (owned(true, me.id) >= state.allowedGroups(me)) {
                return typed(type, "300");
            }
            id = state.newId();
            String now = now();
            JSONObject circle = new JSONObject().put("groupId", id).put("groupName", q.childText("groupName"))
                    .put("groupOwner", me.id).put("groupCreationDate", now).put("groupSlogan", "").put("userCount", 0)
                    .put("groupType", Integer.parseInt(q.childText("groupType")))
                    .put("groupIcon", empty(icon) ? "" : saveIcon(icon, ".jpg")).put("groupClassify", "")
                    .put("groupLabel", "").put("groupPlace", "").put("lat", 0.0).put("lng", 0.0).put("isHot", "0")
                    .put("updateTime", now);
            state.circles.put(id, circle);
            setMember(true, id, me.id, true);
            return typed(type, circle.toString());
        }
        if (!"activity".equals(type)) {
            return typed(type, "500");
        }
        JSONObject info = new JSONObject(q.childText("activityInfo"));
        if (empty(info.optString("title"))) {
            return typed(type, "100");
        }
        if (owned(false, me.id) >= state.allowedActivities(me)) {
            return typed(type, "300");
        }
        List<String> circles = new ArrayList<String>();
        for (String circleId : split(info.optString("groupId"))) {
            if (state.circles.containsKey(circleId)) {
                circles.add(circleId);
            }
        }
        id = state.newId();
        String now = now();
        JSONObject activity = new JSONObject().put("uid", id).put("groupId", circles.isEmpty() ? "" : circles.get(0))
                .put("createUserId", me.id).put("createTime", now).put("title", info.getString("title"))
                .put("content", info.optString("content")).put("startTime", info.optString("startTime"))
                .put("endTime", info.optString("endTime")).put("icon", empty(icon) ? "" : saveIcon(icon, ".jpg"))
                .put("place", info.optString("place")).put("status", 0).put("isHot", "0").put("userCount", 0)
                .put("updateTime", now);
        state.activities.put(id, activity);
        setMember(false, id, me.id, true);
        for (String user : split(q.childText("users"))) {
            invite(me, nick(me), false, id, user);
        }
        for (String circleId : circles) {
            postActivity(me, circleId, activity);
        }
        return typed(type, activity.toString());
    }

    /** com.lvtech.groupName: a circle's or activity's name, slogan/content and icon; the whole JSON back. */
    private String modifyGroup(BackendState.User me, XmppStandIn.El q) throws JSONException {
        String text = q.childText("groupInfo");
        JSONObject info = text == null
                ? new JSONObject().put("groupId", q.childText("groupId")).put("groupName", q.childText("groupName"))
                : new JSONObject(text);
        boolean circle = text == null || "group".equals(q.childText("type"));
        JSONObject group = groups(circle).get(info.optString(circle ? "groupId" : "uid"));
        if (group == null) {
            return "0";
        }
        if (!me.id.equals(owner(group, circle))) {
            return "500";
        }
        String[] keys = circle ? new String[]{"groupName", "groupSlogan"} : new String[]{"title", "content"};
        for (String key : keys) {
            if (!empty(info.optString(key))) {
                group.put(key, info.getString(key));
            }
        }
        String icon = q.childText("icon");
        if (!empty(icon)) {
            group.put(circle ? "groupIcon" : "icon", saveIcon(icon, ".jpg"));
        }
        group.put("updateTime", now());
        return group.toString();
    }

    /** com.lvtech.activityrecommend: posts the activity into the circles (type 17) and invites the friends (type 3). */
    private String inviteByActivity(BackendState.User me, XmppStandIn.El q) throws JSONException {
        String id = q.childText("activityId");
        JSONObject activity = state.activities.get(id);
        if (activity == null) {
            return "0";
        }
        String nickname = empty(q.childText("nickname")) ? nick(me) : q.childText("nickname");
        for (String circleId : split(q.childText("groupId"))) {
            if (isMember(true, circleId, me.id)) {
                postActivity(me, circleId, activity);
            }
        }
        for (String user : split(q.childText("users"))) {
            invite(me, nickname, false, id, user);
        }
        return id;
    }

    /** Type 17 to every member of the circle, the poster too (it shows in the circle's chat). */
    private void postActivity(BackendState.User me, String circleId, JSONObject activity) throws JSONException {
        JSONObject body = new JSONObject().put("type", 17).put("activityId", activity.getString("uid"))
                .put("groupId", circleId).put("title", activity.getString("title"))
                .put("activityStartTime", activity.optString("startTime")).put("username", me.id);
        for (String member : state.circleMembers.get(circleId)) {
            XmppStandIn.push(member, me.id, body);
        }
    }

    // ---- notices and com.lvtech.userservice

    /** A notice with all UserMsg keys. */
    private JSONObject noticeBody(int type, String to, BackendState.User from, String nickname, String uid,
                                  String title, Object content) throws JSONException {
        return new JSONObject().put("id", state.newId()).put("type", type).put("username", to)
                .put("content", content).put("isRead", 0).put("isOperation", 0).put("createUsername", from.id)
                .put("createNickname", nickname).put("uid", uid).put("title", title).put("createTime", now());
    }

    /** A notice kept for the receiver (Hessian getMessageByUserName lists them) and pushed. */
    private void notice(int type, String to, BackendState.User from, String nickname, String uid, String title,
                        Object content) throws JSONException {
        JSONObject notice = noticeBody(type, to, from, nickname, uid, title, content);
        JSONArray list = state.notices.get(to);
        if (list == null) {
            list = new JSONArray();
            state.notices.put(to, list);
        }
        list.put(notice);
        XmppStandIn.push(to, from.id, notice);
    }

    private JSONObject findNotice(String userId, String id) throws JSONException {
        JSONArray list = state.notices.get(userId);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Group count pushes (6, 8, 13 ... 19) to the other members; username is the member who came or went. */
    private void tellMembers(int type, boolean circle, String id, BackendState.User from, String userId)
            throws JSONException {
        JSONObject group = groups(circle).get(id);
        for (String member : members(circle).get(id)) {
            if (!member.equals(from.id) && !member.equals(userId)) {
                JSONObject body = noticeBody(type, member, from, nick(from), id, title(group, circle), "");
                XmppStandIn.push(member, from.id, body.put("username", userId));
            }
        }
    }

    private void invite(BackendState.User me, String nickname, boolean circle, String id, String userId)
            throws JSONException {
        if (state.users.containsKey(userId) && !isMember(circle, id, userId)) {
            notice(circle ? 2 : 3, userId, me, nickname, id, title(groups(circle).get(id), circle), "");
        }
    }

    private String userService(BackendState.User me, XmppStandIn.El q) throws JSONException {
        String oper = q.childText("oper");
        String type = q.childText("type");
        int t = Integer.parseInt(type);
        String uid = q.childText("uid");
        String users = q.childText("users");
        String nickname = empty(q.childText("nickname")) ? nick(me) : q.childText("nickname");
        String text;
        if ("inviteUser".equals(oper)) {
            text = t == 1 ? inviteFriend(me, nickname, users) : t == 30 ? inviteFamily(me, nickname, uid, users)
                    : inviteToGroup(me, nickname, t == 2, uid, users);
        } else if ("userResponse".equals(oper)) {
            text = accept(me, t, uid);
        } else if ("enter".equals(oper)) {
            text = enter(me, t == 13, uid);
        } else if ("quit".equals(oper)) {
            text = quit(me, t == 15, uid);
        } else if ("tuser".equals(oper)) {
            text = t == 10 ? removeFriend(me, users) : t == 31 ? removeFromFamily(me, uid, users)
                    : removeMember(me, t == 11, uid, users);
        } else {
            text = "500";
        }
        return typed(type, text);
    }

    private String inviteFriend(BackendState.User me, String nickname, String userId) throws JSONException {
        if (!state.users.containsKey(userId)) {
            return "0";
        }
        if (userId.equals(me.id) || me.friends.contains(userId)) {
            return "100";
        }
        notice(1, userId, me, nickname, me.id, "", "");
        return userId;
    }

    private String inviteToGroup(BackendState.User me, String nickname, boolean circle, String id, String users)
            throws JSONException {
        if (!groups(circle).containsKey(id)) {
            return "0";
        }
        if (!isMember(circle, id, me.id)) {
            return "500";
        }
        for (String user : split(users)) {
            invite(me, nickname, circle, id, user);
        }
        return id;
    }

    /** Accepting a notice: 4 friend, 6 circle, 8 activity, 32 family, 0 any other (only marked done). */
    private String accept(BackendState.User me, int type, String msgId) throws JSONException {
        JSONObject notice = findNotice(me.id, msgId);
        if (notice == null) {
            return "0";
        }
        notice.put("isRead", 1).put("isOperation", 1);
        String uid = notice.getString("uid");
        if (type == 4) {
            BackendState.User friend = state.users.get(notice.getString("createUsername"));
            if (friend == null) {
                return "0";
            }
            if (!me.friends.contains(friend.id)) {
                me.friends.add(friend.id);
                friend.friends.add(me.id);
                notice(4, friend.id, me, nick(me), me.id, "", publicUser(me));
            }
            return friend.id;
        }
        if (type == 6 || type == 8) {
            boolean circle = type == 6;
            JSONObject group = groups(circle).get(uid);
            if (group == null) {
                return "0";
            }
            if (!isMember(circle, uid, me.id)) {
                if (members(circle).get(uid).size() >= MAX_MEMBERS) {
                    return "100";
                }
                setMember(circle, uid, me.id, true);
                tellMembers(type, circle, uid, me, me.id);
            }
            return group.toString();
        }
        if (type == 32) {
            return joinFamily(me, uid);
        }
        return msgId;
    }

    private String enter(BackendState.User me, boolean circle, String id) throws JSONException {
        JSONObject group = groups(circle).get(id);
        if (group == null) {
            return "0";
        }
        if (!isMember(circle, id, me.id)) {
            if (members(circle).get(id).size() >= MAX_MEMBERS) {
                return "5";
            }
            setMember(circle, id, me.id, true);
            tellMembers(circle ? 13 : 14, circle, id, me, me.id);
        }
        return group.toString();
    }

    private String quit(BackendState.User me, boolean circle, String id) throws JSONException {
        if (!isMember(circle, id, me.id)) {
            return "0";
        }
        setMember(circle, id, me.id, false);
        tellMembers(circle ? 15 : 16, circle, id, me, me.id);
        return id;
    }

    private String removeFriend(BackendState.User me, String friendId) throws JSONException {
        BackendState.User friend = state.users.get(friendId);
        if (friend == null || !me.friends.contains(friendId)) {
            return "0";
        }
        me.friends.remove(friendId);
        friend.friends.remove(me.id);
        notice(10, friendId, me, nick(me), me.id, "", "");
        return friendId;
    }

    /** The owner removes a member: a notice 11/12 to that member, 18/19 to the others. */
    private String removeMember(BackendState.User me, boolean circle, String id, String userId) throws JSONException {
        JSONObject group = groups(circle).get(id);
        if (group == null || !isMember(circle, id, userId)) {
            return "0";
        }
        if (!me.id.equals(owner(group, circle)) || me.id.equals(userId)) {
            return "500";
        }
        setMember(circle, id, userId, false);
        String title = title(group, circle);
        notice(circle ? 11 : 12, userId, me, nick(me), id, title,
                nick(me) + " removed you from " + (circle ? "the circle " : "the activity ") + title);
        tellMembers(circle ? 18 : 19, circle, id, me, userId);
        return id;
    }

    // ---- families (BackendState.families, familyWanka, familyNormal)

    /** A family as getMyFamily gives it and FamilyManager.saveFamilyMemberJson reads it. */
    private JSONObject familyJson(String familyId) throws JSONException {
        JSONArray wanka = new JSONArray();
        for (String userId : state.familyWanka.get(familyId).keySet()) {
            wanka.put(state.wankaMember(familyId, userId));
        }
        JSONArray normal = new JSONArray();
        for (JSONObject member : state.familyNormal.get(familyId).values()) {
            normal.put(member);
        }
        return new JSONObject().put("family_info", state.families.get(familyId)).put("wk_user_list", wanka)
                .put("nwk_user_list", normal);
    }

    /** True when the user is in a family with someone else (then he can't join another one). */
    private boolean inFamilyWithOthers(String userId) throws JSONException {
        for (String familyId : state.families.keySet()) {
            if ((state.familyWanka.get(familyId).containsKey(userId)
                    || userId.equals(state.families.get(familyId).getString("owner")))
                    && state.familySize(familyId) > 1) {
                return true;
            }
        }
        return false;
    }

    /** Family pushes 41..47 (FamilyMsg) to the family's app users but one. */
    private void tellFamily(int type, String familyId, String userId, String except) throws JSONException {
        JSONObject body = new JSONObject().put("type", type).put("family_id", Integer.parseInt(familyId))
                .put("user_id", Integer.parseInt(userId))
                .put("user_type", 0).put("extra_finfo", state.families.get(familyId));
        if (state.familyWanka.get(familyId).containsKey(userId)) {
            body.put("extra_uinfo", state.wankaMember(familyId, userId));
        }
        for (String member : state.familyWanka.get(familyId).keySet()) {
            if (!member.equals(except)) {
                XmppStandIn.push(member, except, body);
            }
        }
    }

    private String inviteFamily(BackendState.User me, String nickname, String familyId, String userId)
            throws JSONException {
        JSONObject family = state.families.get(familyId);
        if (family == null || !state.users.containsKey(userId) || !state.familyWanka.get(familyId).containsKey(me.id)) {
            return "0";
        }
        if (state.familyWanka.get(familyId).containsKey(userId) || inFamilyWithOthers(userId)) {
            return "6";
        }
        notice(30, userId, me, nickname, familyId, family.getString("name"), "");
        return userId;
    }

    /** Joins the family of the invite; the user's own family of one is given up. "5" = full. */
    private String joinFamily(BackendState.User me, String familyId) throws JSONException {
        if (!state.families.containsKey(familyId) || inFamilyWithOthers(me.id)) {
            return "0";
        }
        if (!state.familyWanka.get(familyId).containsKey(me.id)) {
            if (state.familySize(familyId) >= BackendState.MAX_FAMILY_MEMBERS) {
                return "5";
            }
            for (Iterator<String> it = state.families.keySet().iterator(); it.hasNext(); ) {
                String id = it.next();
                if (me.id.equals(state.families.get(id).getString("owner"))) {
                    it.remove();
                    state.familyWanka.remove(id);
                    state.familyNormal.remove(id);
                }
            }
            state.addWanka(familyId, me.id);
            tellFamily(41, familyId, me.id, me.id);
        }
        return familyJson(familyId).toString();
    }

    /** The owner removes an app user from the family (or one leaves it); the user gets notice 31 with his own new family. */
    private String removeFromFamily(BackendState.User me, String familyId, String userId) throws JSONException {
        JSONObject family = state.families.get(familyId);
        if (family == null || !state.familyWanka.get(familyId).containsKey(userId)) {
            return "0";
        }
        String owner = family.getString("owner");
        if (owner.equals(userId) || !(me.id.equals(owner) || me.id.equals(userId))) {
            return "500";
        }
        state.familyWanka.get(familyId).remove(userId);
        state.touchFamily(family);
        tellFamily(43, familyId, userId, me.id);
        JSONObject own = state.familyOf(userId);
        notice(31, userId, me, nick(me), familyId, family.getString("name"),
                familyJson(own.getString("uid")).toString());
        return familyId;
    }
}
