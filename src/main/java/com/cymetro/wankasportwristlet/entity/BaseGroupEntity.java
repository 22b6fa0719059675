/*
 * Gives circles and circle activities one shared set of accessors, so callers can read a name,
 * text, id, member count, icon and relation info without knowing which kind they hold. Each method
 * tests isCircle, which is an instanceof check on Circle, then casts this to Circle or else to
 * ActivityForCircle. A subclass that is not a Circle must therefore be an ActivityForCircle, or
 * the cast throws ClassCastException. Saving and membership checks go to the circle, activity or
 * user-relation DAO that matches the kind.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;

import java.io.Serializable;

/**
 * 统一圈子和活动的获取内容的方法
 *
 */
public class BaseGroupEntity implements Serializable {

    private static final long serialVersionUID = -4463840023245696385L;

    public String getName() {
        String name;
        if (isCircle()) {
            Circle circle = (Circle) this;
            name = circle.getGroupName();
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            name = activity.getTitle();
        }
        return name;
    }

    public String getContent() {
        String content;
        if (isCircle()) {
            Circle circle = (Circle) this;
            content = circle.getGroupSlogan();
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            content = activity.getContent();
        }
        return content;
    }

    /**
     * 获取圈子id 活动UID
     */
    public String getID() {
        String id;
        if (isCircle()) {
            Circle circle = (Circle) this;
            id = circle.getGroupid();
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            id = activity.getUid();
        }
        return id;
    }

    public int getUserCount() {
        int usercount;
        if (isCircle()) {
            Circle circle = (Circle) this;
            usercount = circle.getUserCount();
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            usercount = activity.getUserCount();
        }
        return usercount;
    }

    public void setUserCount(int usercount) {
        if (isCircle()) {
            Circle circle = (Circle) this;
            circle.setUserCount(usercount);
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            activity.setUserCount(usercount);
        }
    }

    /**
     * 更新圈子 或 活动 到数据库
     */
    public void updateEntityToDb() {
        // A circle goes through an update call on its DAO, while an activity goes through a save
        // call on its own DAO, so the two branches are maintained separately.
        if (isCircle()) {
            Circle circle = (Circle) this;
            CircleDao.updateCircle(circle);
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            ActivityForCircleDao.saveActivity(activity);
        }
    }


    //    GROUP_RELATION = 4//群关系
    //    ACTIVITY_RELATION = 7//活动关系
    public int getRelationType() {
        // The code is chosen by kind alone and is never read from the entity's fields.
        return isCircle() ? 4 : 7;
    }


    public String getGroupModifyType() {
        // The tag text depends only on the kind: "group" for a circle and "activity" for anything
        // else.
        return isCircle() ? "group" : "activity";
    }

    public String getMyIcon() {
        String myIcon;
        if (isCircle()) {
            Circle circle = (Circle) this;
            myIcon = circle.getGroupIcon();
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            myIcon = activity.getIcon();
        }
        return myIcon;
    }

    public boolean isCircle() {
        return this instanceof Circle;
    }

    /**
     * Membership is decided in two ways. For a circle, the stored user relations are queried with
     * this circle's id and the current user id from App. For an activity, only the role held on
     * the entity counts: roles 1, 2 and 3 mean a member, and any other value, such as 0, means
     * not.
     */
    public boolean belongThisGroup() {
        boolean belong = false;
        if (isCircle()) {
            belong = UserRelationDao.belongThisGroup(getID(), App.getUserId_2());
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            int role = activity.getRole();
            if (role == 1 || role == 2 || role == 3) {
                belong = true;
            }
        }
        return belong;
    }

    /**
     * A circle's creator is found by comparing the current user id with the owner id, so a null
     * owner gives false. An activity's creator is the user whose role is 1, so roles 2 and 3 count
     * as members here but not as the creator.
     */
    public boolean isCreater() {
        boolean isCreater = false;
        if (this instanceof Circle) {
            Circle circle = (Circle) this;
            if (App.getUserId_2().equals(circle.getGroupOwner())) {
                isCreater = true;
            }
        } else {
            ActivityForCircle activity = (ActivityForCircle) this;
            if (activity.getRole() == 1) {
                isCreater = true;
            }
        }
        return isCreater;
    }


}
