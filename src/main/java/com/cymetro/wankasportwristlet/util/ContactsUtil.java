package com.cymetro.wankasportwristlet.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone's address book into UserInfo entries for people not yet stored locally and
 * slices such lists into paged windows, as UserInfo sublists or comma-joined phone strings. It
 * also parses a server JSON array of users into UserInfo entries tagged with family membership.
 */
public class ContactsUtil {
	public static ArrayList<UserInfo> getPhoneContacts(Context context) {
		ArrayList<UserInfo> contactList = new ArrayList<UserInfo>();
		// When App.isForeign() is true, the address book is not read and the returned list is
		// empty.
		if (!App.isForeign()) {
			ContentResolver resolver = context.getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
					null,
					null,
					null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// Columns are read by position in the projection, with 1 as the display name
					// and 2 as the number. A contact with several numbers gives several entries.
					String phoneNumber = phoneCursor.getString(2);
					String contactName = phoneCursor.getString(1);
					if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(contactName)) {
						continue;
					}
					UserInfo contactsEntity = new UserInfo(getRealPhoneNum(phoneNumber), 0, contactName);
					// 如果本地数据库没有这个用户，就加入列表
					if (!UserInfoDao.isContainThisPhone(contactsEntity.getPhone())) {
						contactsEntity.setRelationStatus(10);
						contactList.add(contactsEntity);
					}
				}
				phoneCursor.close();
			}
		}
		return contactList;
	}

	private static String getRealPhoneNum(String righNum) {
		if (righNum.startsWith("+")) {
			// A leading plus is dropped together with the next two characters, then only digits
			// are kept: "+12 345-678" becomes " 345-678" and then "345678".
			righNum = righNum.substring(3);
		}
		StringBuilder phoneBuilder = new StringBuilder();
		for (char c : righNum.toCharArray()) {
			if (c >= '0' && c <= '9') {
				phoneBuilder.append(c);
			}
		}
		return phoneBuilder.toString();
	}

	public static String toString(List<UserInfo> phoneContacts,int counts,int offset) {
		StringBuilder b = new StringBuilder();
		// The window runs from offset for counts entries, clipped at the list end. With 5 entries,
		// offset 3 and counts 4, it covers indices 3 and 4, and an offset at or past the end gives
		// an empty string.
		int end=Math.min(offset+counts, phoneContacts.size());
		for (int i = offset; i < end; i++) {
			b.append(phoneContacts.get(i).getPhone()).append(',');
		}
		if (b.length() > 0) {
			b.deleteCharAt(b.length() - 1);
		}
		return b.toString();
	}
	
	public static List<UserInfo> getSubList(List<UserInfo> src,int counts,int offset){
		List<UserInfo> list=new ArrayList<UserInfo>();
		// Uses the same window rule as toString.
		int end=Math.min(offset+counts, src.size());
		for(int i=offset;i<end;i++){
			list.add(src.get(i));
		}
		return list;
	}

	/**
	 * 把服务器返回的json解析成UserInfo列表
	 * 
	 * @param jsonStr
	 * @throws JSONException
	 */
	public static List<UserInfo> json2UserInfoList(String jsonStr) throws JSONException {
		List<UserInfo> tempList = new ArrayList<UserInfo>();
		JSONArray array = new JSONArray(jsonStr);
		UserInfo u = null;
		JSONObject jsonObj = null;
		// One membership checker serves every entry in the array.
		FamilyManager.CheckIsFamilyMember isFamilyMember=new FamilyManager.CheckIsFamilyMember();
		for (int i = 0; i < array.length(); i++) {
			jsonObj = (JSONObject) array.get(i);
			u = new UserInfo();
			u.setUser_id(jsonObj.getString("username"));
			u.setPhone(jsonObj.getString("phoneNumber"));
			u.setNick(jsonObj.has("nickname") ? jsonObj.getString("nickname") : App.getInstance().getString(R.string.unknown));
			u.setHeadpath(jsonObj.has("icon")?jsonObj.getString("icon"):"");
			u.setGender((jsonObj.has("gender"))?jsonObj.getInt("gender"):0);
			u.setPoints(jsonObj.has("points")?jsonObj.getInt("points"):0);
			u.setSignature(jsonObj.has("signature") ? jsonObj.getString("signature"): "");
			// username, phoneNumber and an integer isFriend are required, and a missing one throws
			// JSONException; the other keys fall back to defaults.
			jsonObj.getInt("isFriend");
			u.setExtra("isFamilyMember", isFamilyMember.isFamilyMember(u.getUser_id()));
			tempList.add(u);
		}
		return tempList;
	}

}
