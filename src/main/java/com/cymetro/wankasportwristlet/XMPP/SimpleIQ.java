package com.cymetro.wankasportwristlet.XMPP;

import com.cymetro.wankasportwristlet.XMPP.IQ.Base_IQ;

/**
 * The requests of XMPPIQUtils that have no IQ class of their own. Each one is sent in the
 * namespace whose provider reads the reply; getNameSpaceStart returns it for the dialog.
 * Children are added in call order, as in Base_IQ.
 */
public class SimpleIQ extends Base_IQ {

    private static final String PREFIX = "com.lvtech.";

    private SimpleIQ(String name, Type type) {
        setType(type);
        setXmlns(PREFIX + name);
    }

    /**
     * 0, 1, 2 rank of that kind; 3 roster; 4 groups; 5 vcard; 6 unread comments; 12 goal.
     */
    public SimpleIQ(int what) {
        this(what == 3 ? "roster" : what == 4 ? "group" : what == 5 ? "vcard"
                : what == 6 ? "sharecomment" : what == 12 ? "goal" : "rank", Type.GET);
        if (what <= 2) {
            setElementValue("type", String.valueOf(what));
        }
    }

    /**
     * Creates a circle; the reply comes as type "group".
     */
    public SimpleIQ(String groupName, int groupType, String userId, String iconPath) throws Exception {
        this("group", Type.SET);
        setElementValue("type", "group");
        setElementValue("groupName", groupName);
        setElementValue("groupType", String.valueOf(groupType));
        setElementValue("userId", userId);
        setIcon(iconPath);
    }

    /**
     * Creates an activity for the users "me,f1,..."; the reply comes as type "activity".
     */
    public SimpleIQ(String activityInfo, String users, String iconPath) throws Exception {
        this("group", Type.SET);
        setElementValue("type", "activity");
        setElementValue("activityInfo", activityInfo);
        setElementValue("users", users);
        setIcon(iconPath);
    }

    /**
     * Modifies personal data; an empty value leaves that item unchanged. The file at filePath
     * goes as the Base64 head icon.
     */
    public SimpleIQ(String nickname, String signature, String phoneNumber, String weight, String sportsType,
                    String gender, String height, String birthday, String suffix, String filePath, String btPsd,
                    String provinceId) throws Exception {
        this("userinfo", Type.SET);
        setElementValue("type", String.valueOf(Userinfo_IQProvider.modify_personal_data));
        setElementValue("nickname", nickname);
        setElementValue("signature", signature);
        setElementValue("phoneNumber", phoneNumber);
        setElementValue("weight", weight);
        setElementValue("sportsType", sportsType);
        setElementValue("gender", gender);
        setElementValue("height", height);
        setElementValue("birthday", birthday);
        setElementValue("suffix", suffix);
        setIcon(filePath);
        setElementValue("btPsd", btPsd);
        setElementValue("provinceId", provinceId);
    }

    /**
     * 1 members of a group; 2 leave a group; 10 upload exercise; 14 upload sleep.
     */
    public SimpleIQ(String value, int what) {
        this(what == 1 ? "groupuser" : what == 2 ? "group" : what == 10 ? "exercise" : "sleep",
                what == 1 ? Type.GET : Type.SET);
        if (what == 1 || what == 2) {
            if (what == 2) {
                setElementValue("type", "exit");
            }
            setElementValue("groupId", value);
        } else {
            setElementValue("content", value);
        }
    }

    /**
     * 4 group name; 5 add members; 6 remove members; 7 group slogan; 13 update goals.
     */
    public SimpleIQ(String first, String second, int what) {
        this(what == 4 ? "groupName" : what == 7 ? "groupSlogan" : what == 13 ? "goal" : "groupuser", Type.SET);
        if (what == 13) {
            setElementValue("userGoal", first);
            setElementValue("sportGoal", second);
            return;
        }
        setElementValue("groupId", first);
        if (what == 5 || what == 6) {
            setElementValue("oper", what == 5 ? "add" : "del");
        }
        setElementValue(what == 4 ? "groupName" : what == 7 ? "groupSlogan" : "users", second);
    }

    /**
     * 1 seven days of exercise; 2 seven days of sleep; 3 a user's info; 4 delete a comment.
     */
    public SimpleIQ(int what, String id) {
        this(what == 1 ? "exLogInfo" : what == 2 ? "sleepInfo" : what == 3 ? "userinfo" : "sharecomment.del",
                what == 4 ? Type.SET : Type.GET);
        if (what == 3) {
            setElementValue("type", String.valueOf(Userinfo_IQProvider.get_personal_info));
        }
        setElementValue(what == 4 ? "commentId" : "userId", id);
    }

    /**
     * A page of 2 shares, 3 sleep records or 11 exercise records; any other third value is the
     * last mood id seen.
     */
    public SimpleIQ(int pageNum, int pageCount, int what) {
        this(what == 2 ? "share" : what == 3 ? "sleep" : what == 11 ? "exercise" : "mood", Type.GET);
        setPage(pageNum, pageCount);
        if (what != 2 && what != 3 && what != 11) {
            setElementValue("lastId", String.valueOf(what));
        }
    }

    /**
     * A page of broadcasts.
     */
    public SimpleIQ(int pageNum, int pageCount, String id) {
        this("broadcast", Type.GET);
        setPage(pageNum, pageCount);
        setElementValue("id", id);
    }

    /**
     * Publishes a broadcast.
     */
    public SimpleIQ(String content, double location) {
        this("broadcast", Type.SET);
        setElementValue("content", content);
        setElementValue("location", String.valueOf(location));
    }

    /**
     * Comments a share.
     */
    public SimpleIQ(String comment) {
        this("sharecomment", Type.SET);
        setElementValue("comment", comment);
    }

    /**
     * Uploads the location.
     */
    public SimpleIQ(double longitude, double latitude) {
        this("location", Type.SET);
        setElementValue("longitude", String.valueOf(longitude));
        setElementValue("latitude", String.valueOf(latitude));
    }

    /**
     * A page of the history logs of a date.
     */
    public SimpleIQ(int page, int perRecode, String date, int what) {
        this("logs", Type.GET);
        setPage(page, perRecode);
        setElementValue("date", date);
    }

    /**
     * Adds a share, with the picture at iconPath.
     */
    public SimpleIQ(int detailsType, int detailsValue, String croute, int crouteSource, String groupIdOrUserId,
                    String iconPath) throws Exception {
        this("share", Type.SET);
        setElementValue("detailsType", String.valueOf(detailsType));
        setElementValue("detailsValue", String.valueOf(detailsValue));
        setElementValue("croute", croute);
        setElementValue("crouteSource", String.valueOf(crouteSource));
        setElementValue("uid", groupIdOrUserId);
        setIcon(iconPath);
    }

    private void setPage(int pageNum, int pageCount) {
        setElementValue("pageNum", String.valueOf(pageNum));
        setElementValue("pageCount", String.valueOf(pageCount));
    }

    /**
     * No path gives an empty icon element; otherwise the file goes Base64-encoded.
     */
    private void setIcon(String path) throws Exception {
        setElementValue("icon", path == null || path.length() == 0 ? "" : encodeBase64File(path));
    }

    public String getNameSpaceStart() {
        return getXmlns();
    }

    @Override
    public CharSequence getChildElementXML() {
        return queryElement.asXML();
    }
}
