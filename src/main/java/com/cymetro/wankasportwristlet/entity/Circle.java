/*
 * Models one circle (group) as received from the server. The JSON constructor copies the circle's
 * fields and then asks ChatMsgDao for the number of unread messages in it, and transferJSON2List
 * builds a list of circles from a JSON array. As a BaseGroupEntity subclass, Circle is the branch
 * that isCircle selects. equals and hashCode use only the group id, while compareTo orders circles
 * by newest creation time first, then by name. isContainKey lets SearchView match a query against
 * a circle.
 */
package com.cymetro.wankasportwristlet.entity;

import android.annotation.SuppressLint;

import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.SearchView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Circle extends BaseGroupEntity implements Serializable, SearchView.Searchable, Comparable<Circle> {

    private static final long serialVersionUID = 4207894705851842383L;

    /**
     * 是否 初始化 行为 对checkbox的影响
     */
    private boolean havacheck = false;

    /**
     * groupId 群组ID（id）
     */
    private String groupid;
    /**
     * groupName 群名称
     */
    private String groupName;

    /**
     * groupOwner 群拥有者
     */
    private String groupOwner;

    /**
     * groupCreationDate 群组创建时间
     */
    private String createtime;

    /**
     * groupSlogan 群口号
     */
    private String groupSlogan;
    /**
     * userCount 群成员数量
     */
    private int userCount;
    /**
     * groupType 群组类型
     */
    private int groupType;
    /**
     * groupIcon 群组icon
     */
    private String groupIcon;
    /**
     * groupClassify 群组系统分类ID
     */
    private String groupClassify;
    /**
     * groupLabel 群组系统标签
     */
    private String groupLabel;

    /**
     * groupPlace 群组所在地的地址名称
     */
    private String groupPlace;

    /**
     * lat 纬度
     */
    private double lat;
    /**
     * lng 经度
     */
    private double lng;
    /**
     * isHot 主推荐圈子标志
     */
    private String isHot;
    /**
     * updateTime
     */
    private String updateTime;

    /**
     * Unread message count, which the JSON constructor takes from the local chat store rather than
     * from the JSON.
     */
    private int noReadNum;

    @Override
    public boolean isContainKey(String key) {
        // Matching is handed to SearchView.containString over four fields: id, name, slogan and
        // label. The owner, place and classification are not searched.
        return SearchView.containString(key, groupid, groupName, groupSlogan, groupLabel);
    }

    public Circle() {

    }

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type. The catch
     * then leaves that field and every later one at its default, so a missing "groupSlogan" also
     * leaves userCount, the location and noReadNum unset. The unread count is looked up only after
     * every field has parsed.
     */
    public Circle(JSONObject js) {
        try {
            groupid = js.getString("groupId");
            groupName = js.getString("groupName");
            groupOwner = js.getString("groupOwner");
            createtime = js.getString("groupCreationDate");
            groupSlogan = js.getString("groupSlogan");
            userCount = js.getInt("userCount");
            groupType = js.getInt("groupType");
            groupIcon = js.getString("groupIcon");
            groupClassify = js.getString("groupClassify");
            groupLabel = js.getString("groupLabel");
            groupPlace = js.getString("groupPlace");
            lat = js.getDouble("lat");
            lng = js.getDouble("lng");
            isHot = js.getString("isHot");
            updateTime = js.getString("updateTime");
            noReadNum = ChatMsgDao.getCountOfNoReadMsgByGroupId(groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isHavacheck() {
        return havacheck;
    }

    public void setHavacheck(boolean havacheck) {
        this.havacheck = havacheck;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getGroupSlogan() {
        return groupSlogan;
    }

    public void setGroupSlogan(String groupSlogan) {
        this.groupSlogan = groupSlogan;
    }

    /**
     * This override lets a Circle read its own field directly, with no type check or cast.
     */
    @Override
    public int getUserCount() {
        return userCount;
    }


    @Override
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupClassify() {
        return groupClassify;
    }

    public void setGroupClassify(String groupClassify) {
        this.groupClassify = groupClassify;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String getGroupPlace() {
        return groupPlace;
    }

    public void setGroupPlace(String groupPlace) {
        this.groupPlace = groupPlace;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getNoReadNum() {
        return noReadNum;
    }

    public void setNoReadNum(int noReadNum) {
        this.noReadNum = noReadNum;
    }

    /**
     * An element that is not a JSON object is logged and skipped, so the list can be shorter than
     * the array. An element with missing keys is not skipped, because the Circle constructor
     * catches its own error, so it is added partly filled.
     */
    public static ArrayList<Circle> transferJSON2List(JSONArray jsArr) {
        ArrayList<Circle> list = new ArrayList<Circle>();
        for (int i = 0; i < jsArr.length(); i++) {
            try {
                JSONObject obj = jsArr.getJSONObject(i);
                Circle us = new Circle(obj);
                list.add(us);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public int hashCode() {
        // The hash uses only groupid, so it agrees with equals, and a null id hashes to 31*1+0 =
        // 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((groupid == null) ? 0 : groupid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because classes are compared exactly, a subclass of Circle never equals a Circle, even
        // when the ids match.
        if (getClass() != obj.getClass())
            return false;
        Circle other = (Circle) obj;
        // Two circles with null ids are equal. All other fields, such as name or user count, are
        // ignored, so an older copy equals a newer one with the same id.
        if (groupid == null) {
            if (other.groupid != null)
                return false;
        } else if (!groupid.equals(other.groupid))
            return false;
        return true;
    }

    // 按创建时间倒序, 时间相同时按名称排序
    @Override
    @SuppressLint("SimpleDateFormat")
    public int compareTo(Circle other) {
        // A result of -1 puts this circle first, so a newer creation time sorts before an older
        // one. When the times are equal, a null or empty other name puts this first; otherwise
        // names compare in ascending order. Any exception falls through to 0.
        int result = -1;
        try {
            // Both creation times go through TimeUtil.string2Long. Any exception there, including
            // a null other, ends in the catch and returns 0. For example, times 200 for this
            // circle and 100 for the other return -1, so this circle sorts first.
            long iThis = TimeUtil.string2Long(this.getCreatetime());
            long iOther = TimeUtil.string2Long(other.getCreatetime());
            if (iThis > iOther) {
                return result;
            } else if (iThis < iOther) {
                return -result;
            } else {
                boolean thisEmpty = this.getGroupName() == null || "".equals(this.getGroupName());
                if (other.getGroupName() == null || "".equals(other.getGroupName())) {
                    return thisEmpty ? 0 : result;
                }
                // If this name is null or empty and the other's is not, the other goes first.
                if (thisEmpty) {
                    return -result;
                }
                // String order here is case-sensitive, so "Run" sorts before "run" because 'R' is
                // 82 and 'r' is 114.
                return this.getGroupName().compareTo(other.getGroupName());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }
}
