/*
 * Manages the family members of the logged-in account, where each member pairs a profile record
 * with a FamilyMemberMap row. A profile is either a wanka UserInfo (type 0) or a NormalMember
 * (type 1). Every query is scoped to App.getUserId_2(). The current member's type and id are kept
 * in SharedPreferenceUtils and resolved through getMember, falling back to the login user and then
 * to the default visitor (normal member 0). The scale's user list is read from and written back to
 * the family through Send_cheng_userinfo objects.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.entity.Send_cheng_checkcode;
import com.cymetro.wankasportwristlet.entity.Send_cheng_userinfo;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyDao;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMap;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMapDao;
import com.cymetro.wankasportwristlet.sql.greendao.NormalMember;
import com.cymetro.wankasportwristlet.sql.greendao.NormalMemberDao;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.ListUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberManager
{
	//未知成员用来区分的签名
	public static String NO_KNOW_MEMBER_SIGNATURE = "未知成员的口号，用它来区分，设备传上来的，没有昵称的成员~~~~~";
	
	private static FamilyDao getFamilyDao()
	{
		return DbHelper.getSession().getFamilyDao();
	}
	
	private static NormalMemberDao getNormalMemberDao()
	{
		return DbHelper.getSession().getNormalMemberDao();
	}
	private static FamilyMemberMapDao getFamilyMemberMapDao()
	{
		return DbHelper.getSession().getFamilyMemberMapDao();
	}
	
	
	public static FamilyMemberMap getFamilyMemberMap(int type, int memberId)
	{
		return getFamilyMemberMap(type,memberId,-1);
	}
	
	/**
	 * Returns the first matching map row, or whatever ListUtil.getFirstItem gives for an empty
	 * list. The login id condition is always applied, and the family condition only when famiId is
	 * zero or more. The two-argument overload passes -1, so it matches any family.
	 */
	public static FamilyMemberMap getFamilyMemberMap(int type, int memberId,int famiId)
	{
		QueryBuilder<FamilyMemberMap> queryBuilder = getFamilyMemberMapDao().queryBuilder();
		
		WhereCondition condLoginId = FamilyMemberMapDao.Properties.LoginId.eq(App.getUserId_2());
		WhereCondition condMemberType = FamilyMemberMapDao.Properties.MemberType.eq(type);
		WhereCondition condMemberId = FamilyMemberMapDao.Properties.MemberId.eq(memberId);
		WhereCondition condFamilyId = FamilyMemberMapDao.Properties.FamilyId.eq(famiId);
		
		//负数的家庭id表示不按家庭过滤
		WhereCondition[] args;
		if(famiId>=0)
			args = new WhereCondition[]{condMemberId,condMemberType,condFamilyId};
		else
			args = new WhereCondition[]{condMemberId,condMemberType};
		
		List<FamilyMemberMap> l = queryBuilder.where(
				condLoginId,
				args
				).list();
		
		return ListUtil.getFirstItem(l);
	}
	
	public static NormalMember getNormal(int memberId)
	{
		List<NormalMember> l_NormalMember = getNormalMemberDao().queryBuilder().where(
				NormalMemberDao.Properties.LoginId.eq(App.getUserId_2()),
				NormalMemberDao.Properties.MemberId.eq(memberId)
				).list();
		
		return ListUtil.getFirstItem(l_NormalMember);
	}
	
	public static UserInfo getWanka(int memberId)
	{
		return UserInfoDao.getUserInfoByID(String.valueOf(memberId));
	}
	
	/**
	 * Both the NormalMember row and its type-1 map row must exist, otherwise this returns null,
	 * and getMember returns null too.
	 */
	private static Member.Normal getNormalMember(int memberId)
	{	
		NormalMember i = getNormal(memberId);
		FamilyMemberMap familyMemberMap = getFamilyMemberMap(1, memberId);
		if(familyMemberMap==null || i==null)
			return null;
		else
			return new Member.Normal(i, familyMemberMap);
	}
	
	private static Member.Wanka getWankaMember(int memberId)
	{
		UserInfo i = getWanka(memberId);
		FamilyMemberMap familyMemberMap = getFamilyMemberMap(0, memberId);
		
		if(i==null || familyMemberMap==null)
			return null;
		else
			return new Member.Wanka(i,familyMemberMap);
	}
	
	/**
	 * Resolution order is the stored member, then the wanka member for the login id, then the
	 * visitor. If the stored pair no longer resolves, preferences are overwritten with (0, login
	 * id) even when that lookup also fails.
	 */
	public static Member getCurMember()
	{
		int type = SharedPreferenceUtils.getInstance().getCurMemberType();
		int id = SharedPreferenceUtils.getInstance().getCurMemberId();
		Member m = getMember(type, id);
		
		if(m==null)
		{
			type = 0;
			id = Integer.valueOf(App.getUserId_2());
			//保存一下
			SharedPreferenceUtils.getInstance().setCurMember(type, id);
			
			m = getMember(type, id);
			
			if(m==null)
				m = getVisitor();
		}
		return m;
	}
	
	public static boolean setCurMember(int type,int id,boolean needSendToDev)
	{
		boolean curMemberChanged = true;
		// Both snapshots go through getCurMember, so the new value may have been replaced by a
		// fallback when type/id does not resolve. The comparison below reflects the member
		// actually in effect.
		Member oldM = getCurMember();
		SharedPreferenceUtils.getInstance().setCurMember(type, id);
		Member newM = getCurMember();
		
		//要切换给设备
		if (needSendToDev) {
			//切换到了游客
			if(!oldM.isVisitor() && newM.isVisitor())
			{
				BleManager.getInstance().getSendHelper().send_Cheng_Code(new Send_cheng_checkcode(0, 1,
						"0","0"));
			}
			//切换走了游客
			else if (oldM.isVisitor() && !newM.isVisitor()) {
				BleManager.getInstance().getSendHelper().send_Cheng_Code(new Send_cheng_checkcode(2, 0, FamilyManager.getFamily().getFamilyId()+"",
						"0"));
			}
		}

		// Equality is decided by Member.equals, and the family-change broadcast is sent only when
		// it reports a difference.
		curMemberChanged = !oldM.equals(newM);
		
		if(curMemberChanged)
		{
			//当前账号已改变
			App.getInstance().sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
		}
		
		return curMemberChanged;
	}
	
	/**
	 * The visitor is normal member id 0. If it cannot be resolved, FamilyManager inserts a default
	 * one into the current family.
	 */
	public static Member getVisitor()
	{
		Member m = MemberManager.getNormalMember(0);
		if(m==null)
		{
			Family family = FamilyManager.getFamily();
			//如果没默认游客，插入一个
			m = MemberManager.getNormalMember(0);
			if(m==null)
				m = FamilyManager.insertDefaultVisitor(family.getFamilyId());
		}
		
		return m;
	}
	
	//类型 0：万卡成员，1：普通成员
	public static Member getMember(int type,int memberId)
	{
		Member m=null;
		switch (type) {
		case 0:
			m = getWankaMember(memberId);
			break;
		case 1:
			m = getNormalMember(memberId);
			break;
		}
		
		return m;
	}
	
	public static void save(Member member)
	{
		if(member!=null)
		{
			if(member.isVisitor())
			{
				SharedPreferenceUtils.getInstance().setVisitorWeightModifyTime(System.currentTimeMillis());
			}
			
			L.p("保存成员：",member);
			
			// Profile and map rows are written in one transaction so that neither is stored
			// without the other. For a type other than 0 or 1, only the map row is written.
			DbHelper.getSession().runInTx(new Runnable()
			{
				@Override
				public void run()
				{
					switch (member.getType()) {
					case 1:
						getNormalMemberDao().insertOrReplace((NormalMember)member.getInternalObject());
						break;
					case 0:
						UserInfoDao.saveUserInfo((UserInfo)member.getInternalObject());
						break;
					}
					
					//家庭成员保存
					getFamilyMemberMapDao().insertOrReplace(member.getFamilyMemberMap());
				}
			});
			
			// When the login user's own member record is saved, the cached user info in App is
			// cleared and a refresh broadcast is sent.
			if(member.isLoginer())
			{
				//登陆者修改了当前数据
				App.getInstance().clearUserInfo();
				//刷新当前用户信息
				App.getInstance().sendBroadcast(new Intent("ACTION_REFRESH_LOGINER"));
			}
		}
	}
	
	/**
	 * For type 0, only the map row and body-fat data are removed, and the UserInfo record is kept.
	 * Type 1 also deletes the NormalMember row. All deletes run in one transaction and are limited
	 * to the login id.
	 */
	public static void delete(final int type,final int memberId)
	{
		//默认游客不能删除
		if(type==1 && memberId==0)
		{
			return;
		}
		
		DbHelper.getSession().runInTx(new Runnable()
		{
			@Override
			public void run() {
				switch (type) {
				case 1:
					getNormalMemberDao().queryBuilder().where(
							NormalMemberDao.Properties.LoginId.eq(App.getUserId_2()),
							NormalMemberDao.Properties.MemberId.eq(memberId)
							).buildDelete().executeDeleteWithoutDetachingEntities();
					break;
				case 0:
					break;
				}
				getFamilyMemberMapDao().queryBuilder().where(
						FamilyMemberMapDao.Properties.LoginId.eq(App.getUserId_2()),
						FamilyMemberMapDao.Properties.MemberType.eq(type),
						FamilyMemberMapDao.Properties.MemberId.eq(memberId)
						).buildDelete().executeDeleteWithoutDetachingEntities();
				
				//删除体脂测量数据
				BodyFatManager.deleteBodyFatByTypeId(type,memberId);
			}
		});
		
	}
	
	public static List<Send_cheng_userinfo> getSend_cheng_userinfoList()
	{
		List<Send_cheng_userinfo> list = new ArrayList<Send_cheng_userinfo>();
		List<Member> l = FamilyManager.getMemberList();
		
		for (Member member : l) {
			list.add(member.getSend_cheng_userinfo());
		}
		
		return list;
	}
	
	/**
	 * Every matching map row and profile is looked up before clearFamilyMember runs. Clearing
	 * first would discard existing rows that this loop reuses.
	 */
	public static void saveSend_cheng_userinfoList(List<Send_cheng_userinfo> list)
	{
		Family family = FamilyManager.getFamily();
		List<Member> newMemberList = new ArrayList<Member>();
		
		for (Send_cheng_userinfo uInfo : list) {
			
			Member newMember = null; 
			FamilyMemberMap famiMemberMap = getFamilyMemberMap(uInfo.getType(), uInfo.getUser_id(),family.getFamilyId());
			
			if (famiMemberMap == null) {
				// A new map gets the average of the device's weight bounds as its label. For
				// example, high 60 and low 51 give "55.5" followed by the kg string resource.
				famiMemberMap = new FamilyMemberMap(null, 
				App.getUserId_2(), 
				uInfo.getType(), 
				uInfo.getUser_id(),
				family.getFamilyId(), 
				new Date(), 
				(uInfo.getWeight_high()+uInfo.getWeight_low())/2f+App.getInstance().getString(R.string.kg_member), 
				new Float(uInfo.getWeight_high()), 
				new Float(uInfo.getWeight_low()));
			}
			
			switch (uInfo.getType()) {
			case 0:
				UserInfo user = getWanka(uInfo.getUser_id());
				if(user==null)
				{
					// An unknown wanka user becomes a placeholder with the marker signature, the
					// average weight as its weight and a birthday derived from the reported age.
					user = new UserInfo(
							NO_KNOW_MEMBER_SIGNATURE
							, (uInfo.getWeight_high()+uInfo.getWeight_low())/2f, uInfo.getHeight(), uInfo.getSex(), 
							"未知", String.valueOf(uInfo.getUser_id()), TimeUtil.age2Birthday(uInfo.getAge()), "");
				}
				newMember = new Member.Wanka(user, famiMemberMap);
				break;
			case 1:
				NormalMember normal = getNormal(uInfo.getUser_id());
				if(normal==null)
				{
					normal = new NormalMember(null, 
							App.getUserId_2(), 
							uInfo.getUser_id(), 
							"",
							TimeUtil.age2Birthday(uInfo.getAge()), 
							new Float(uInfo.getHeight()), 
							new Float((uInfo.getWeight_high()+uInfo.getWeight_low())/2f), 
							uInfo.getSex(), 
							NO_KNOW_MEMBER_SIGNATURE);
				}
				newMember = new Member.Normal(normal, famiMemberMap);
				break;
			}
			// Records of an unknown type leave newMember null and are dropped. Otherwise the
			// device's weight range, sex, age and height overwrite the stored values.
			if(newMember!=null)
			{
				newMember.setWeightHigh(uInfo.getWeight_high());
				newMember.setWeightLow(uInfo.getWeight_low());
				newMember.setSex(uInfo.getSex());
				newMember.setAge(uInfo.getAge());
				newMember.setHeight(uInfo.getHeight());
				
				newMemberList.add(newMember);
			}
		}
		
		//删除所有的家庭成员
		FamilyManager.clearFamilyMember(family.getFamilyId());
		
		//保存成员
		for (Member m : newMemberList) {
			// Saving each rebuilt member goes through save, which also handles the visitor
			// timestamp and the login-user refresh.
			save(m);
		}
	}
}
