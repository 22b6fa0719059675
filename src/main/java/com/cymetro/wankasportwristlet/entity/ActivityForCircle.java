package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.SearchView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity of a circle. The JSON keys are the column names of ActivityForCircleDao; the
 * creator's user id comes as "createUserId" and is held in userId. Role is local only: 1 creator,
 * 3 member, 0 left. Equality and hashing use only uid, as Circle does with groupid.
 */
public class ActivityForCircle extends BaseGroupEntity implements Serializable, SearchView.Searchable, Comparable<ActivityForCircle> {

    private static final long serialVersionUID = -1517318694245416472L;

    /**
     * uid 活动ID
     */
    private String uid;
    /**
     * groupId 所属圈子ID
     */
    private String groupId;
    /**
     * userId 创建者ID
     */
    private String userId;
    private String createTime;
    private String title;
    private String content;
    /**
     * startTime, endTime "yyyy-MM-dd HH:mm:ss"
     */
    private String startTime;
    private String endTime;
    private String icon;
    private String place;
    private int status;
    private String isHot;
    private int userCount;
    private String updateTime;
    /**
     * 本用户在活动中的角色 1 创建者, 3 成员, 0 已退出
     */
    private int role;
    /**
     * Not read from the JSON; counted from the local chat message table.
     */
    private int unreadNum;

    @Override
    public boolean isContainKey(String key) {
        return SearchView.containString(key, uid, title, content);
    }

    public ActivityForCircle() {

    }

    /**
     * Like Circle(JSONObject): a missing or mistyped key stops parsing there, the exception is only
     * printed, and the half-filled object is returned.
     */
    public ActivityForCircle(JSONObject js) {
        try {
            uid = js.getString("uid");
            groupId = js.getString("groupId");
            userId = js.getString("createUserId");
            createTime = js.getString("createTime");
            title = js.getString("title");
            content = js.getString("content");
            startTime = js.getString("startTime");
            endTime = js.getString("endTime");
            icon = js.getString("icon");
            place = js.getString("place");
            status = js.getInt("status");
            isHot = js.getString("isHot");
            userCount = js.getInt("userCount");
            updateTime = js.getString("updateTime");
            unreadNum = ChatMsgDao.getCountOfNoReadMsgByGroupId(uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    @Override
    public int getUserCount() {
        return userCount;
    }

    @Override
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    /**
     * Array entries that are not JSON objects are skipped.
     */
    public static ArrayList<ActivityForCircle> transferJSON2List(JSONArray jsArr) {
        ArrayList<ActivityForCircle> list = new ArrayList<ActivityForCircle>();
        for (int i = 0; i < jsArr.length(); i++) {
            try {
                JSONObject obj = jsArr.getJSONObject(i);
                list.add(new ActivityForCircle(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActivityForCircle other = (ActivityForCircle) obj;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }

    // 按创建时间倒序, 时间相同时按标题排序 (as Circle.compareTo)
    @Override
    public int compareTo(ActivityForCircle other) {
        int result = -1;
        try {
            long iThis = TimeUtil.string2Long(this.getCreateTime());
            long iOther = TimeUtil.string2Long(other.getCreateTime());
            if (iThis > iOther) {
                return result;
            } else if (iThis < iOther) {
                return -result;
            } else {
                boolean thisEmpty = this.getTitle() == null || "".equals(this.getTitle());
                if (other.getTitle() == null || "".equals(other.getTitle())) {
                    return thisEmpty ? 0 : result;
                }
                if (thisEmpty) {
                    return -result;
                }
                return this.getTitle().compareTo(other.getTitle());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityForCircle [uid=" + uid + ", groupId=" + groupId + ", title=" + title
                + ", startTime=" + startTime + ", endTime=" + endTime + ", role=" + role + "]";
    }
}
