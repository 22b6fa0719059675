/*
 * Manages the current login's family row and the map that links members to it. getFamily ensures a
 * family exists, creating a default family and a default visitor on first access. getMemberList
 * turns map rows into wearable or normal Member objects and leaves visitors out. save compares the
 * incoming family with the stored one: the same id with a larger N sends the member list to the
 * device over BLE, while a new id unbinds the scale and clears the old members and body fat data.
 * saveFamilyMemberJson rebuilds the members from a JSON payload, then saves the family with a
 * broadcast forced.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyDao;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMap;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMapDao;
import com.cymetro.wankasportwristlet.sql.greendao.NormalMember;
import com.cymetro.wankasportwristlet.util.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyManager {

    public static final int DEFAULT_FAMILY_ID = 0;
    public static final int DEFAULT_VISITOR_ID = 0;

    private static FamilyDao getFamilyDao() {
        return DbHelper.getSession().getFamilyDao();
    }

    private static FamilyMemberMapDao getFamilyMemberMapDao() {
        return DbHelper.getSession().getFamilyMemberMapDao();
    }

    /**
     * The member list is read once, in the constructor; members added or removed afterwards are
     * not seen by this object.
     */
    public static class CheckIsFamilyMember {
        private final List<Member> mMemberList;

        public CheckIsFamilyMember() {
            mMemberList = FamilyManager.getMemberList();
        }
        public boolean isFamilyMember(String userId) {
            // A string id is checked as member type 0, the type getMemberList maps to
            // Member.Wanka; Integer.valueOf throws NumberFormatException on non-numeric text.
            return isFamilyMember(0, Integer.valueOf(userId));
        }
        public boolean isFamilyMember(int type, int id) {
            for (Member mem : mMemberList) {
                if (type == mem.getType()
                        && id == mem.getMemberId()) {
                    return true;
                }
            }
            return false;
        }

        public List<Member> getMemberList() {
            return mMemberList;
        }
    }

    /**必须存在一个，没有则新建一个。*/
    public static Family getFamily() {
        // With several rows for the same login id, the first one returned is used.
        List<Family> list = getFamilyDao()
                .queryBuilder()
                .where(
                        FamilyDao.Properties.LoginId.eq(App.getUserId_2())
                ).list();

        Family family;

        if (list != null && list.size() > 0) {
            family = list.get(0);
        } else {
            /**家庭表*/
            family = insertDefaultFamily();  //初始化家庭信息

            /**访客表*/
            insertDefaultVisitor(family.getFamilyId());
        }

        return family;
    }

    public static void clearFamily(String loginId) {
        getFamilyDao()
                .queryBuilder()
                .where(FamilyDao.Properties.LoginId.eq(loginId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static List<Member> getMemberList() {
        List<Member> list = new ArrayList<>();

        Family family = getFamily();
        if (family != null) {
            int familyId = family.getFamilyId();

            List<FamilyMemberMap> familyMemberMapList = getFamilyMemberMapDao()
                    .queryBuilder()
                    .where(
                            FamilyMemberMapDao.Properties.LoginId.eq(App.getUserId_2()),
                            FamilyMemberMapDao.Properties.FamilyId.eq(familyId)
                    ).list();

            for (int i = 0; i < familyMemberMapList.size(); i++) {
                FamilyMemberMap fammap = familyMemberMapList.get(i);
                Member member = null;
                // Type 0 maps to a wearable user and type 1 to a normal member; any other type, or
                // a map row whose member record is missing, leaves member null and the row is
                // skipped.
                switch (fammap.getMemberType()) {
                    case 0:
                        UserInfo wanka = MemberManager.getWanka(fammap.getMemberId());
                        if (wanka != null) {
                            member = new Member.Wanka(wanka, fammap);
                        }
                        break;
                    case 1:
                        NormalMember normal = MemberManager.getNormal(fammap.getMemberId());
                        if (normal != null) {
                            member = new Member.Normal(normal, fammap);
                        }
                        break;
                }
                if (member != null
                        && !member.isVisitor()) {
                    //访客不在里列
                    list.add(member);
                }
            }
        }

        return list;
    }

    public static long save(Family family) {
        return save(family, true, false);
    }

    public static long save(Family newFamily, boolean sendToDev, boolean alwaysSendBroadcast) {
        // getFamily creates a default family when none is stored, so the comparison always has an
        // old family to read.
        Family oldFamily = getFamily();

        L.p("比对N值：", "old:"+oldFamily.getFamilyId()+":"+oldFamily.getUpdateN(), "new:"+newFamily.getFamilyId()+":"+newFamily.getUpdateN());
        boolean send = false;
        if (oldFamily.getFamilyId().equals(newFamily.getFamilyId()) ) {
            //进行N值判断，如果大于老的N值，才发送给设备
            send = newFamily.getUpdateN() > oldFamily.getUpdateN()
                    && sendToDev;
        } else {
            //家庭ID变了。连接的设备要断开。清除家庭成员数据。
            ElectronicScaleActivity.unbindBle();
            // Deletes the old family's member rows except those whose member id equals
            // DEFAULT_VISITOR_ID.
            FamilyManager.clearFamilyMember(oldFamily.getFamilyId());
            BodyFatManager.deleteAll();
        }

        long id = getFamilyDao().insertOrReplace(newFamily);
        if (send) {
            // sent once newFamily is stored: the list carries its N
            BleManager.getInstance().getSendHelper().send_Cheng_UserInfo_todev(MemberManager.getSend_cheng_userinfoList());
        }

        /* 家庭ID、N值或家庭名字变化了也通知刷新 */
        if (alwaysSendBroadcast
                || !oldFamily.getFamilyId().equals(newFamily.getFamilyId())
                || !oldFamily.getUpdateN().equals(newFamily.getUpdateN())
                || !oldFamily.getFamilyName().equals(newFamily.getFamilyName())
                ) {
            // Listeners get the broadcast when it is forced, or when the family id, the N value or
            // the family name differs from the stored family.
            App.getInstance().sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
        }

        return id;
    }

    public static Family insertDefaultFamily() {
        /**我的默认家庭*/
        Family family = new Family(
                null,
                App.getUserId_2(),
                DEFAULT_FAMILY_ID,
                App.getInstance().getString(R.string.default_family),
                App.getUserId_2(),
                0,
                new Date(),
                App.getInstance().getString(R.string.my_default_family),
                "",
                new Date()
        );

        getFamilyDao().insertOrReplace(family);
        return family;
    }

    /**插入默认访客*/
    public static Member insertDefaultVisitor(int familyId) {

        // The visitor is a type 1 (normal) map entry with member id DEFAULT_VISITOR_ID attached to
        // the given family; MemberManager.save writes it together with the NormalMember record.
        FamilyMemberMap fammap = new FamilyMemberMap(null,
                App.getUserId_2(),
                1,
                DEFAULT_VISITOR_ID,
                familyId,
                new Date(),
                App.getInstance().getString(R.string.visitor),
                51f, 49f);

        NormalMember visitor = new NormalMember(null,
                App.getUserId_2(), 0, "", "1991-11-24", 170f, 50f, 0, "guestuser");

        Member member = new Member.Normal(visitor, fammap);

        MemberManager.save(member);

        return member;
    }

    public static void clearFamilyMember(int oldFamilyId) {
        // Because rows whose member id equals DEFAULT_VISITOR_ID are excluded, the default visitor
        // survives when a family's members are cleared.
        getFamilyMemberMapDao()
                .queryBuilder()
                .where(
                        FamilyMemberMapDao.Properties.LoginId.eq(App.getUserId_2()),
                        FamilyMemberMapDao.Properties.FamilyId.eq(oldFamilyId),
                        FamilyMemberMapDao.Properties.MemberId.notEq(DEFAULT_VISITOR_ID)
                )
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void saveFamilyMemberJson(String json) throws JSONException {
        JSONObject jobj = new JSONObject(json);
        JSONObject jobj_family = jobj.getJSONObject("family_info");
        Family family = new Family(jobj_family);
        // Clearing first means members missing from the JSON are gone afterwards. A missing list
        // key makes getJSONArray throw JSONException after this clear has already run.
        clearFamilyMember(family.getFamilyId());

        //添加穿戴用户JSONArray
        JSONArray wankaArray = jobj.getJSONArray("wk_user_list");
        for (int i = 0; i < wankaArray.length(); i++) {
            Member.Wanka wanka = new Member.Wanka(wankaArray.getJSONObject(i), family.getFamilyId());
            MemberManager.save(wanka);
        }

        //添加普通用户JSONArray
        JSONArray memberArray = jobj.getJSONArray("nwk_user_list");
        for (int i = 0; i < memberArray.length(); i++) {
            Member.Normal normal = new Member.Normal(memberArray.getJSONObject(i), family.getFamilyId());
            MemberManager.save(normal);
        }

        // sendToDev and alwaysSendBroadcast are both true, so listeners refresh even when the
        // family row is unchanged.
        save(family, true, true);
    }

}
