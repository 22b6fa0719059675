/*
 * Stores and reads relationship rows in one SQLite table, user_relation, whose integer type column
 * decides what the other columns hold. Person rows put the current user id from App.getUserId_2()
 * in userid and the other person in friendid. Group rows put a group or activity id in userid.
 * Notice rows put an id in userid and the current user in friendid. saveAllRelation picks a writer
 * from a UserInfo's relation status and also calls UserInfoDao, while the readers build UserInfo
 * or NoticeMessage objects back from these rows.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.NoticeMessage;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class UserRelationDao {
	

	public static final String CONTENT1 = "content1";
	public static final String MESSAGE_ID = "messageid";
	public static final String GROUPID_PASS = "groupid_pass";
	public static final String UPDATETIME = "updatetime";
	public static final String BELONGTOID = "belongtoid";
	public static final String CONTENT2 = "content2";
	public static final String SPARE = "spare";
	/**
	 * The constant names differ from the column names they hold, and several queries below spell
	 * the column names out in the SQL text (userid, friendid, type), so renaming a column means
	 * changing both places.
	 */
	public static final String INVITE_ID = "groupid_init";
	public static final String PASS_ID = "friendid";
	public static final String INIT_ID = "userid";
	public static final String Type = "type";
	public static final String TABLE_NAME = "user_relation";
	public static final String ISREADED = "isreaded";

	/**
	 * The key is the three columns userid, friendid and type together, so the same two ids can
	 * have one row for each type. The type column is declared varchar, so the integer codes put
	 * into it are stored as text, which lets queries bind them as strings such as "3".
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS user_relation(" 
			+ INIT_ID + " varchar(25),"
	        + PASS_ID + " varchar(25)," 
	        + INVITE_ID + " varchar(25)," 
	        + GROUPID_PASS + " varchar(25)," 
	        + MESSAGE_ID + " varchar(40),"
	        + CONTENT1 + " varchar(50)," 
	        + CONTENT2 + " varchar(50)," 
	        + BELONGTOID + " varchar(25)," 
	        + UPDATETIME + " varchar(25)," 
			+ Type + " varchar(25)," 
			+ SPARE + " varchar(25)," 
			+ ISREADED + " integer,"
	        +" PRIMARY KEY (userid, friendid,type))";

	
	/**
	 * 保存ID
	 * 
	 * @param friendid
	 */
	private static void saveMessageID(String friendid,String msgId) {
		// The update filters only on the current user and friendid, with no type filter, so every
		// row between the two gets this messageid; saveAllRelation calls it after inserting the
		// type 3 row so that there is a row to update.
		ContentValues values = new ContentValues();
		values.put(MESSAGE_ID, msgId);

		long l = DbHelper.getDb().update(
				TABLE_NAME,
				values,
				INIT_ID + " = ? and " + PASS_ID + " = ?",
				new String[] { App.getUserId_2(), friendid });
	}
	
	/**
	 * 根据好友ID,获取被邀请的消息ID
	 * @param id
	 * @return
	 */
	public static String getBeInvitedMessageIdByFriendId(String id){
		String s = null;
		// Returns null when there is no type 3 row for this friend; the key allows at most one
		// such row, so only the first row is read.
		Cursor cursor = DbHelper.getDb().rawQuery("select " + MESSAGE_ID +" from " + TABLE_NAME +" where " + INIT_ID + " = ? and " + PASS_ID + " = ? and " + Type + " = ?",
				new String[]{App.getUserId_2(),id,"3"});
		if(cursor.moveToNext()){
			s = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
		}
		cursor.close();
		return s;
	}
	
	/**
	 * 保持个人关系(只存好友id + 关系)
	 * @param userId
	 * @param relationType
	 */
	public static void saveRelation(String userId,int relationType){
		ContentValues c = new ContentValues();
		c.put(INIT_ID, App.getUserId_2());
		c.put(PASS_ID, userId);
		c.put(UPDATETIME,"");
		c.put(Type, relationType);
		c.put(BELONGTOID, App.getUserId_2());
		// Unlike the other writers this uses insert, which does not throw on a duplicate key.
		// isreaded is left null here, so getNewFriendsNum, which matches only 0, never counts
		// these rows.
		DbHelper.getDb().insert(TABLE_NAME,
				null, c);
	}
	
	/**
	 * 检查是否是自己的好友
	 * @param friends
	 */
	public static void setFriendRelation(List<UserInfo> friends){
		// Makes one query per user and only changes users it finds as type 0 rows to status 0; the
		// other users keep their status.
		for(UserInfo u : friends){
			if(isMyFriend(u)){
				u.setRelationStatus(0);
			}
		}
	}
	
	/**
	 * 存储个人关系
	 * 
	 * @param ui
	 * @param relationType
	 *            关系
	 */
	public static void saveRelationMan2Man(UserInfo ui,int relationType) {
		String userid = ui.getUser_id();
		// A user with no id is skipped and nothing is written.
		if (userid != null) {
			ContentValues c = new ContentValues();
				c.put(INIT_ID, App.getUserId_2());
				c.put(PASS_ID, userid);
				c.put(UPDATETIME, ui.getModifiedTime());
				c.put(Type, relationType);
				c.put(BELONGTOID, App.getUserId_2());
				// New rows start with isreaded 0, so type 3 rows count in getNewFriendsNum until
				// updateNewFriendsReadStatus changes them.
				c.put(ISREADED, 0);
				// insertOrThrow raises SQLException on a duplicate key; catching it keeps the
				// existing row and only logs the nicknames and type.
				try {
					DbHelper.getDb().insertOrThrow(TABLE_NAME,
							null, c);
				} catch (SQLException e1) {
					Log.e("sql", "该关系已存在:" + App.getInstance().getUserInfo().getNick() + " >>"
						 + ui.getNick() +" :" + relationType);
				}
		}
	}
	
	/**
	 * 存储群组关系
	 * 
	 * @param ui
	 * @param groupId
	 * @param relationType
	 *            关系
	 */
	public static void saveRelationGroup2Man(UserInfo ui,String groupId, int relationType) {
		String userid = ui.getUser_id();
		if (userid != null) {
			ContentValues c = new ContentValues();
			c.put(INIT_ID, groupId);
			// The status decides which id goes in friendid and which in groupid_init. Example:
			// status 5, group "g1", ui id "u2", current user "me" gives userid=g1, friendid=u2,
			// groupid_init=me, and getInvitedUserIdByGroupId("g1") then returns u2. For 7 or 4
			// groupid_init stays null, and any other status leaves both columns unset.
			if(relationType == 9 || relationType == 6){
				c.put(PASS_ID, App.getUserId_2());
				c.put(INVITE_ID, userid);
			}else if(relationType == 8 || relationType == 5){
				c.put(PASS_ID, userid);
				c.put(INVITE_ID, App.getUserId_2());
			}else if(relationType == 7 || relationType == 4){
				c.put(PASS_ID,userid );
			}
			c.put(UPDATETIME, ui.getModifiedTime());
			c.put(Type, relationType);
			c.put(BELONGTOID, App.getUserId_2());
			// The UserInfo signature goes into messageid and its content into content1, and
			// getAllNoticeMessage reads them back as the message id and content of type 9 and 6
			// rows.
			c.put(MESSAGE_ID, ui.getSignature());
			c.put(CONTENT1, ui.getContent());
			try {
				DbHelper.getDb().insertOrThrow(TABLE_NAME,
						null, c);
			} catch (SQLException e1) {
				Log.e("sql", "该关系已存在:" + App.getInstance().getUserInfo().getNick() + " >>"
						 + groupId + ">>" + ui.getNick() +" :" + relationType);
			}
		}
	}
	
	/**
	 * 存储所有关系的list
	 * @param list
	 * @param args
	 */
	public static void saveAllRelationList(List<UserInfo> list,Object...args){
		// The same args go to every element, so all the users share one group id when a status
		// needs it.
		for(int i = 0; i<list.size(); i++){
			saveAllRelation(list.get(i),args);
		}
	}
	
	/**
	 * 存储我所在的圈子列表
	 * @param list
	 */
	public static void saveMyCircleRelationList(ArrayList<Circle> list,Object...args){
		for(int i = 0; i<list.size(); i++){
			BaseGroupEntity c = list.get(i);
			// args[0] must be an Integer, or the cast throws. Each circle is saved with the app's
			// own UserInfo as the person.
			int relationStatus = (Integer)args[0];
			UserRelationDao.saveRelationGroup2Man(App.getInstance().getUserInfo(), c.getID(), relationStatus);
		}
	}
	
	/**
	 * 存储我所在的活动列表(待完成)
	 */
	public static void saveMyActivityRelationList(){
	}
	
	/**
	 * 检查是否是自己的好友
	 * @param ui
	 * @return
	 */
	private static boolean isMyFriend(UserInfo ui){
		boolean b = false;
		// The literal type = 0 matches the text stored in the varchar type column, because SQLite
		// converts the number to text when it compares it with a text column.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from user_relation where userid = ? and type = 0 and friendid = ?",
				new String[]{App.getUserId_2(),ui.getUser_id()});
		if(cursor.moveToNext()){
			b = true;
		}
		cursor.close();
		return b;
	}
	
	/**
	 * 存储所有的关系对象
	 * @param ui
	 */
	public static void saveAllRelation(UserInfo ui,Object...args){
		// Every exception is caught and printed, including a failed cast or a missing args entry.
		// Statuses other than 0, 3, 4, 5, 6, 7, 8 and 9 write nothing. Statuses 3 to 9 need
		// args[0] to be a String.
		try{
			
			if(ui.getRelationStatus() == 0){
				UserInfoDao.saveUserInfo(ui);
				saveRelationMan2Man(ui, 0);
			}else if(ui.getRelationStatus() == 3){
				String groupid = (String)args[0];
				// The insert must come before saveMessageID, because that method only updates rows
				// that already exist.
				saveRelationMan2Man(ui, 3);
				UserInfoDao.saveUserInfo(ui);
				saveMessageID(ui.getUser_id(), groupid);
			}else if(ui.getRelationStatus() == 7 ||ui.getRelationStatus() == 4){
				String groupid = (String)args[0];
				saveRelationGroup2Man(ui, groupid, ui.getRelationStatus());
				UserInfoDao.saveUserInfo(ui);
			}else if(ui.getRelationStatus() == 5 || ui.getRelationStatus() == 8){
				String groupid = (String)args[0];
				saveRelationGroup2Man(ui, groupid, ui.getRelationStatus());
			}else if(ui.getRelationStatus() == 9 || ui.getRelationStatus() == 6){
				String groupid = (String)args[0];
				String userid = (String)args[1];
				saveRelationGroup2Man(ui, groupid, ui.getRelationStatus());
				UserInfoDao.saveUserInfo(ui);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新 新朋友表  中的好友昵称
	 * @param nick
	 * @param id
	 */
	public static void updateNewFriendsNickname(String nick,String id){
		ContentValues values = new ContentValues();
		values.put(CONTENT2, nick);

		// The update filters only on friendid and type 2, with no owner column, so every type 2
		// row for this id gets the nickname.
		long l = DbHelper.getDb().update(
				TABLE_NAME,
				values,
				" friendid = ? and "+Type+" = ?",
				new String[] { id,"2" });
	}
	
	/**
	 * 获取新朋友昵称
	 * @param id
	 */
	public static String getNewFriendsNickName(String id){
		String nick = null;
		Cursor cursor = DbHelper.getDb().rawQuery("select " + CONTENT2 +" from " + TABLE_NAME +" where " + " friendid = ? and " + Type + " = ?",
				new String[]{id,"2"});
		if(cursor.moveToNext()){
			// Index 0 is content2, the only column selected; the result is null when there is no
			// type 2 row.
			nick = cursor.getString(0);
		}
		cursor.close();
		return nick; 
	}
	
	/**
	 * 更新新朋友表中好友的阅读状态
	 * @param i
	 * @param id
	 */
	public static long updateNewFriendsReadStatus(int i,String id){
		ContentValues values = new ContentValues();
		values.put(ISREADED, i);

		// Updates rows of both type 3 and type 2 for this id and returns how many changed, 0 when
		// none match.
		long l = DbHelper.getDb().update(
				TABLE_NAME,
				values,
				" friendid = ? and "+Type+" in (?,?)",
				new String[] { id,"3","2" });
		return l;
	}
	
	/**
	 * 获取未读新朋友数量
	 * @return
	 */
	public static int getNewFriendsNum() {
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select count(*) from " + TABLE_NAME + " where " + INIT_ID + " = ? and " + Type +" =? and " + ISREADED + " = ?", new String[] { App.getUserId_2(), "3","0" });
		int num = 0;
		if(cursor.moveToNext()){
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}
	
	/**
	 * 获取所有非好友人员列表
	 */
	public static ArrayList<UserInfo> getNotRelationList(){
		ArrayList<UserInfo> users;
		// Reads only the current user's rows of types 1, 2 and 3, which getFriendsRelationList
		// (type 0) does not return.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from " +TABLE_NAME +" where " + INIT_ID + " = ? and " + Type + " in (?,?,?)",
				new String[]{App.getUserId_2(),"3","2","1"});
		users = new ArrayList<UserInfo>();
		
		while(cursor.moveToNext()){
			int status = cursor.getInt(cursor.getColumnIndex(Type));
			
			UserInfo u = new UserInfo();
			String friendid = cursor.getString(cursor.getColumnIndex(PASS_ID));
			if(status == 1){
				// For type 1 rows friendid holds a phone number, so it fills phone and leaves
				// user_id empty.
				u.setPhone(friendid);
				u.setRelationStatus(status);
			}else if(status == 2 || status == 3){
				u.setUser_id(friendid);
				u.setRelationStatus(status);
				if(UserInfoDao.isExsit(friendid)){
					// When UserInfoDao has a saved record it replaces the bare object, so the
					// status must be set again on the new object.
					u = UserInfoDao.getUserInfoByID(friendid);
					u.setRelationStatus(status);
				}
				if(status == 2)
				u.setNick(getNewFriendsNickName(u.getUser_id()));
			}
			users.add(u);
		}
		cursor.close();
		return users;
	}

	/**
	 * 获取好友关系
	 * @return List<UserInfo>
	 */
	public static ArrayList<UserInfo> getFriendsRelationList(){
		Log.d("rd62", "获取好友列表数开始");
		Cursor cursor = DbHelper.getDb().rawQuery("select * from " + TABLE_NAME + " where " +INIT_ID+" = ? and " + Type + " = 0",new String[]{App.getUserId_2()});
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		while(cursor.moveToNext()){
			String friendid = cursor.getString(cursor.getColumnIndex(PASS_ID));
			
			// Makes one UserInfoDao lookup for each type 0 row, in the order the cursor returns
			// them.
			UserInfo u = UserInfoDao.getUserInfoByID(friendid);
			list.add(u);
		}
		cursor.close();
		Log.d("rd62", "获取好友列表数量："+list.size());
		return list;
	}
	
	/**
	 * 根据圈子id获取邀请的好友id
	 * @param id
	 * @return
	 */
	public static List<String> getInvitedUserIdByGroupId(String id){
		// belongtoid limits the result to rows the current user saved; types 8 and 5 are the
		// statuses for which saveRelationGroup2Man puts the invited person in friendid.
		Cursor cursor = DbHelper.getDb().rawQuery("select " +PASS_ID + " from " + TABLE_NAME + " where "+INIT_ID+" = ? and " +
				Type+" in ( ?, ?) and "+BELONGTOID+" = ?",new String[]{id,"8","5",App.getUserId_2()});
		List<String> list = new ArrayList<String>();
		while(cursor.moveToNext()){
			list.add(cursor.getString(0));
		}
		cursor.close();
		
		return list;
	}
	
	
	
	/**
	 * 根据活动id，获取活动已经成功参加的 - 邀请的圈子id
	 * @param id
	 */
	public static List<String> getInvitedCircleIdByActivityId(String id){
		List<String> list = new ArrayList<String>();
		// Reads the type 11 rows written by saveActivityInviteCircleRelation, where friendid holds
		// the circle id.
		Cursor cursor = DbHelper.getDb().rawQuery("select " +PASS_ID + " from " + TABLE_NAME + " where "+INIT_ID+" = ? and " +
				Type+" = ? and "+BELONGTOID+" = ?",new String[]{id,"11",App.getUserId_2()});
		
		while(cursor.moveToNext()){
			list.add(cursor.getString(0));
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 保存活动邀请圈子的关系
	 */
	public static void saveActivityInviteCircleRelation(String activityId,String circleId){
		ContentValues values1 = new ContentValues();
		// The activity id goes in userid and the circle id in friendid, so saving the same pair
		// again fails on the key and is only logged.
		values1.put(INIT_ID, activityId);
		values1.put(PASS_ID, circleId);
		values1.put(BELONGTOID, App.getUserId_2());
		values1.put(Type, 11);
		try {
			DbHelper.getDb().insertOrThrow(TABLE_NAME,
					Type, values1);

		} catch (SQLException e) {
			Log.e("sql", "已存在活动邀请圈子的关系：" + activityId
					+ ":" + circleId);
		}
	}
	
	/**
	 * 获取新消息数目
	 * 系统公告成员消息和系统公告
	 * @return
	 */
	public static int getSystemNoticeNum() {
		Cursor cursor = DbHelper.getDb().rawQuery(
				"select count(*) from " + TABLE_NAME + " where " + BELONGTOID + " = ? and " + Type +" in (?,?)", new String[] { App.getUserId_2(), "9","6" });
		int num = 0;
		if(cursor.moveToNext()){
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}
	
	/**
	 * 保持系统通知信息
	 * @param content
	 * @param updatetime
	 * @param msgId
	 * @param type
	 */
	public static void saveSimpleNotice(String id,String content,String updatetime,int type,String msgId){
		// The key here is (id, current user, type), so a second notice with the same id and type
		// is rejected and logged even when its content differs.
		ContentValues values = new ContentValues();
		values.put(BELONGTOID, App.getUserId_2());
		values.put(CONTENT1, content);
		values.put(UPDATETIME, updatetime);
		values.put(MESSAGE_ID, msgId);
		values.put(Type, type);
		values.put(INIT_ID, id);
		values.put(PASS_ID, App.getUserId_2());
		try {
			DbHelper.getDb().insertOrThrow(TABLE_NAME,
					Type, values);

		} catch (SQLException e) {
			Log.e("sql", "已存在该通知消息：" + content);
		}
	}
	
	/**
	 * 获取所有消息公告
	 * @return
	 */
	public static ArrayList<NoticeMessage> getAllNoticeMessage() {
		Cursor cursor = DbHelper.getDb().rawQuery("select * from " +TABLE_NAME +" where " + BELONGTOID + " = ? and " + Type + " in (?,?,?,?)",
				new String[]{App.getUserId_2(),"9","6","12","13"});
		ArrayList<NoticeMessage> list = new ArrayList<NoticeMessage>();
		
		while(cursor.moveToNext()){
			NoticeMessage notice = new NoticeMessage();
			// groupid_init becomes the sender and userid the group, matching where
			// saveRelationGroup2Man stores them for statuses 9 and 6.
			notice.setFromId(cursor.getString(cursor.getColumnIndex(INVITE_ID)));
			notice.setGroupId(cursor.getString(cursor.getColumnIndex(INIT_ID)));
			notice.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
			notice.setType(cursor.getInt(cursor.getColumnIndex(Type)));
			notice.setContent(cursor.getString(cursor.getColumnIndex(CONTENT1)));
			notice.setTime(cursor.getString(cursor.getColumnIndex(UPDATETIME)));
			
			list.add(notice);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询单一关系
	 * @param id
	 * @return
	 */
	public static boolean hasMan2ManRelation(String id,int type){
		boolean hasRelation = false;
		// Filters only on friendid and type, with no owner column, so it finds a row saved under
		// any userid.
		Cursor cursor = DbHelper.getDb().rawQuery("select * from "+TABLE_NAME +" where "+PASS_ID +" = ? and " +Type + " = ?",new String[]{id,String.valueOf(type)});
		if(cursor.moveToNext()){
			hasRelation =true;
		}
		cursor.close();
		return hasRelation;
	}
	
	/**
	 * 解除好友关系
	 * @param id
	 */
	public static void deleteMan2ManRelation(String id,int type){
		DbHelper.getDb().delete(TABLE_NAME,PASS_ID + "=? and " + Type + "=?",new String[]{id,type+""});
	}
	
	/**
	 * 删除群关系
	 * @param userId
	 */
	public static void deleteMan2GroupRelation(String groupId,String userId){
		// Removes every type between this group and user in one call.
		DbHelper.getDb().delete(TABLE_NAME,INIT_ID + "=? and " + PASS_ID + "=?",new String[]{groupId,userId});
		
	}
	
	/**
	 * 更新 群对个人关系
	 * @param id
	 * @param status
	 * @param bool
	 */
	public static void updateGroup2ManRelation(String id,int status,boolean bool){
		// True rewrites the type of the current user's 9 or 6 row to status. Because type is part
		// of the key, the row moves to a new key. False deletes that row instead.
		if(bool){
			ContentValues values = new ContentValues();
			values.put(Type, status);
			long l = DbHelper.getDb().update(
					TABLE_NAME,
					values,
					INIT_ID + " = ? and " + PASS_ID + " = ? and "+Type+" in (?,?)",
					new String[] { id,App.getInstance().getUserId_2(),"9","6" });
		}else{
			DbHelper.getDb().delete(TABLE_NAME, INIT_ID + " = ? and " + PASS_ID +" = ? and " +Type +" in (?,?)", new String[]{id,App.getInstance().getUserId_2(),"9","6"});
		}
	}
	
	/**
	 * 查询是否属于该群
	 * @param groupId
	 * @return
	 */
	public static boolean belongThisGroup(String groupId,String userId){
		boolean b = false; 
		Cursor cursor = DbHelper.getDb().rawQuery("select count(*) from user_relation where " +
				"userid =? and friendid =? and type in (?,?)",new String[]{groupId, userId, "7","4"});
		if(cursor.moveToFirst()){
			if(cursor.getInt(0) > 0){
				b = true;
			}
		}
		cursor.close();
		return b;
	}
	
	/**
	 * 删除表中数据
	 */
	public static void deleteAll() {
		// A null where clause deletes every row, for all users and types.
		DbHelper.getDb().delete(TABLE_NAME,
				null,new String[] {});
	}
	
	/**
	 * 删除所有好友
	 */
	public static void deleteAllMyFriends(){
		try {
			// Reads every friend id first and deletes each one's UserInfoDao record, then deletes
			// the type 0 rows themselves. Any exception is only printed.
			Cursor cursor  = DbHelper.getDb().rawQuery("select friendid from user_relation where userid = ? and type =?",new String[]{App.getUserId_2(),"0"});
			while(cursor.moveToNext()){
				String userid = cursor.getString(0);
				UserInfoDao.deleteUserInfoByID(userid);
			}
			cursor.close();
			DbHelper.getDb().delete(TABLE_NAME,
					Type + " = ? and " + INIT_ID + " = ?", new String[]{"0",App.getUserId_2()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
