/*
 * Stand-in for the app's own servers (the Hessian/HTTP services and the XMPP server): the state that both
 * stand-in servers keep while they run, on this machine. Nothing is canned: every answer comes from here.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendState {

    /** A user account: the profile fields are the vCard's JSON keys (username, nickname, email, phoneNumber ...). */
    public static class User {
        public String id;
        public String password;
        public JSONObject profile = new JSONObject();
        public int points;
        public final List<String> friends = new ArrayList<String>();
        /** Band and alarm settings that addUserSetting keeps: type ("1".."6") -> value */
        public final JSONObject settings = new JSONObject();
    }

    public final AtomicInteger ids = new AtomicInteger(10001);
    /** userId -> user */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** phone -> the SMS code last sent to it, and when (ms) */
    public final Map<String, String[]> smsCodes = new LinkedHashMap<String, String[]>();
    /** groupId -> circle JSON (XMPP.md section 6) and its member ids */
    public final Map<String, JSONObject> circles = new LinkedHashMap<String, JSONObject>();
    public final Map<String, List<String>> circleMembers = new LinkedHashMap<String, List<String>>();
    /** activity uid -> activity JSON and its member ids */
    public final Map<String, JSONObject> activities = new LinkedHashMap<String, JSONObject>();
    public final Map<String, List<String>> activityMembers = new LinkedHashMap<String, List<String>>();
    /** userId -> notices sent to that user (the JSON bodies pushed) */
    public final Map<String, JSONArray> notices = new LinkedHashMap<String, JSONArray>();
    /** familyId -> family JSON; the owner's id is the family's login id */
    public final Map<String, JSONObject> families = new LinkedHashMap<String, JSONObject>();
    /** uploads: kind (sport, sleep, gps, bodyfat, share, idea, setting ...) -> what arrived */
    public final Map<String, JSONArray> uploads = new LinkedHashMap<String, JSONArray>();

    /** Stored pictures (avatars, circle, activity and member icons, share photos): name -> bytes, served as <dir>/icons/<name> */
    public final Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
    /** familyId -> its app users (userId -> {username, nick_in_group, weight_h, weight_l} and the family's own weight, height, gender, birthday) */
    public final Map<String, Map<String, JSONObject>> familyWanka = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** familyId -> its members without the app (uid -> the member JSON as Member.Normal reads it) */
    public final Map<String, Map<String, JSONObject>> familyNormal = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** WeChat unionids that the OAuth stand-in gave out -> subscribed to the official account */
    public final Map<String, Boolean> weChatUnionIds = new LinkedHashMap<String, Boolean>();
    /** Points given for each UserpointIQ type */
    public final Map<String, Integer> pointRules = new LinkedHashMap<String, Integer>();
    public static final int MAX_FAMILY_MEMBERS = 8;
    /** An SMS code stays valid this long (ms) */
    public static final long SMS_CODE_LIFE = 10 * 60 * 1000L;

    {
        pointRules.put("goalFinish", 10);
        pointRules.put("shareWX", 5);
        pointRules.put("shareXL", 5);
        pointRules.put("shareTX", 5);
    }

    private static final BackendState INSTANCE = new BackendState();

    public static BackendState get() {
        return INSTANCE;
    }

    public synchronized String newId() {
        return String.valueOf(ids.getAndIncrement());
    }

    /** The user whose id, email or phone number is this login name (lower case, as Smack sends it). */
    public synchronized User findUser(String login) {
        if (login == null) {
            return null;
        }
        String name = login.trim().toLowerCase();
        for (User user : users.values()) {
            if (name.equals(user.id) || name.equalsIgnoreCase(user.profile.optString("email"))
                    || name.equals(user.profile.optString("phoneNumber"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized JSONArray uploads(String kind) {
        JSONArray list = uploads.get(kind);
        if (list == null) {
            list = new JSONArray();
            uploads.put(kind, list);
        }
        return list;
    }

    /** A new account with these profile fields (vCard keys); the id is its login name too. */
    public synchronized User addUser(String password, JSONObject profile) {
        User user = new User();
        user.id = newId();
        user.password = password;
        user.profile = profile;
        try {
            profile.put("username", user.id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        users.put(user.id, user);
        return user;
    }

    /** Keeps a picture and returns its name. */
    public synchronized String saveIcon(byte[] data, String suffix) {
        String name = "i" + newId() + (suffix == null || suffix.isEmpty() ? ".jpg" : suffix);
        icons.put(name, data);
        return name;
    }

    /** Circles a user may own: 3, and one more for every 100 points. */
    public int allowedGroups(User user) {
        return 3 + user.points / 100;
    }

    /** Activities a user may create: 3, and one more for every 50 points. */
    public int allowedActivities(User user) {
        return 3 + user.points / 50;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** The user's family: the one the user owns, else one the user belongs to, else a new one the user owns. */
    public synchronized JSONObject familyOf(String userId) throws JSONException {
        for (JSONObject family : families.values()) {
            if (userId.equals(family.getString("owner"))) {
                return family;
            }
        }
        for (Map.Entry<String, Map<String, JSONObject>> e : familyWanka.entrySet()) {
            if (e.getValue().containsKey(userId)) {
                return families.get(e.getKey());
            }
        }
        User owner = users.get(userId);
        String name = owner == null ? userId : owner.profile.optString("nickname", userId);
        JSONObject family = new JSONObject();
        family.put("uid", newId());
        family.put("name", "Family of " + name);
        family.put("owner", userId);
        family.put("icon", "");
        family.put("signature", "");
        family.put("n", 0);
        family.put("create_time", now());
        family.put("last_update_time", now());
        families.put(family.getString("uid"), family);
        familyWanka.put(family.getString("uid"), new LinkedHashMap<String, JSONObject>());
        familyNormal.put(family.getString("uid"), new LinkedHashMap<String, JSONObject>());
        addWanka(family.getString("uid"), userId);
        return family;
    }

    /** Marks a family changed: its counter N goes up (the scale compares it) and its time is now. */
    public synchronized void touchFamily(JSONObject family) throws JSONException {
        family.put("n", family.getInt("n") + 1);
        family.put("last_update_time", now());
    }

    public synchronized int familySize(String familyId) {
        Map<String, JSONObject> wanka = familyWanka.get(familyId);
        Map<String, JSONObject> normal = familyNormal.get(familyId);
        return (wanka == null ? 0 : wanka.size()) + (normal == null ? 0 : normal.size());
    }

    /** Adds an app user to a family; returns the member JSON, or null when the family is full or unknown. */
    public synchronized JSONObject addWanka(String familyId, String userId) throws JSONException {
        Map<String, JSONObject> wanka = familyWanka.get(familyId);
        if (wanka == null || users.get(userId) == null) {
            return null;
        }
        if (!wanka.containsKey(userId)) {
            if (familySize(familyId) >= MAX_FAMILY_MEMBERS) {
                return null;
            }
            JSONObject member = new JSONObject();
            member.put("username", userId);
            member.put("nick_in_group", users.get(userId).profile.optString("nickname", userId));
            member.put("weight_h", 0);
            member.put("weight_l", 0);
            wanka.put(userId, member);
            touchFamily(families.get(familyId));
        }
        return wankaMember(familyId, userId);
    }

    /** An app user of a family as Member.Wanka reads it: the profile, then what the family set. */
    public synchronized JSONObject wankaMember(String familyId, String userId) throws JSONException {
        JSONObject profile = users.get(userId).profile;
        JSONObject member = new JSONObject();
        member.put("signature", profile.optString("signature"));
        member.put("weight", profile.optDouble("weight", 0));
        member.put("height", profile.optDouble("height", 0));
        member.put("gender", profile.optInt("gender"));
        member.put("nickname", profile.optString("nickname"));
        member.put("birthday", profile.optString("birthday"));
        member.put("icon", profile.optString("icon"));
        JSONObject own = familyWanka.get(familyId).get(userId);
        for (Iterator<String> it = own.keys(); it.hasNext(); ) {
            String key = it.next();
            member.put(key, own.get(key));
        }
        return member;
    }
}
