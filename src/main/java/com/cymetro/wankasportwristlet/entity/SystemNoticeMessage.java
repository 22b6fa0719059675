/*
 * Represents one system notice from the server, such as a friend, circle, activity or family
 * invitation and the replies to them. The JSON constructor copies the server fields, marks the
 * notice unread and then derives the display text with getDisPlayContent. That method reads the
 * type, app string resources and the current user id, and for family removal it also reads local
 * family and member data. getDisPlayTitle and isNeedOperation map the same type codes to a title
 * and to whether the notice still needs a user action. equals and hashCode use only the message
 * id, isRepeatMessage matches notices by type and sender, and compareTo orders notices by
 * createTime.
 */
package com.cymetro.wankasportwristlet.entity;

import android.text.TextUtils;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyMemberMap;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeMessage implements Comparable<SystemNoticeMessage>{

	String title;
	String content;
	/**
	 * Computed once in the JSON constructor; changing type, title or nickname later does not
	 * refresh it.
	 */
	String contentDisplay;
	/**
	 * getDisPlayContent sets this to the completed-operation string when a type 2 or 3 invitation
	 * was created by the current user; otherwise it is left as is.
	 */
	String spare;
	int type;
	String uid;
	int isRead;
	String createUserName;
	/**
	 * Kept as text and parsed through TimeUtil.string2Long only when notices are compared.
	 */
	String createTime;
	/**
	 * "id": xx,  //系统通知消息id
     *     		"type" : 0,//类型
     *     		"content":"xxx",//内容
     *    	 		"createNickname" : "xxx",//昵称
     *     		"createTime":"xxxx-xx-xx xx:xx:xx",//创建时间
     *     		"createUsername":xxxxxxxxxxxxxxx,//创建用 id
     *     		"title":"xx",//标题
     *     		"uid":xx,//公共id (圈子id或其他id)
     *     		"username": "xxxxxxxxxxxx",
	 */
	String username;
	
	
	String createNickname;
	String msgId;
	
	public static final String OPERATION_TYPE_PROCESS_NEED_PROCESS="";//待处理
	
	public SystemNoticeMessage() {
        super();
    }
	public SystemNoticeMessage(JSONObject jsn) {
		// Keys are read in order, and a missing or mistyped key throws JSONException, which is
		// caught here. Fields read before the failure stay filled, later ones stay null or 0, and
		// contentDisplay is not computed, yet the object is still handed back to the caller.
		try {
			this.msgId =jsn.getString("id");
			this.type =jsn.getInt("type");
			this.content=jsn.getString("content");
			this.createNickname =jsn.getString("createNickname");
			this.createTime =jsn.getString("createTime");
			this.createUserName =jsn.getString("createUsername");
			// Every freshly parsed notice starts unread, whatever the server sent.
			this.isRead=0;
			this.title=jsn.getString("title");
			this.uid =jsn.getString("uid");
			this.username=jsn.getString("username");
			// Runs last because it needs type, nickname, title, uid and createUserName. It may
			// also set spare and fill in createNickname.
			contentDisplay=getDisPlayContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getMsgId() {
        return msgId;
    }
	public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

	public String getContent() {
        return content;
    }
	public void setContent(String content) {
        this.content = content;
    }
	
	public String getContentDisplay() {
		return contentDisplay;
	}
	public void setContentDisplay(String contentDisplay) {
		this.contentDisplay = contentDisplay;
	}


	public String getCreateNickname() {
        return createNickname;
    }
	public void setCreateNickname(String createNickname) {
        this.createNickname = createNickname;
    }

	public String getCreateTime() {
        return createTime;
    }
	public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

	public String getCreateUserName() {
        return createUserName;
    }
	public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

	public int getIsRead() {
        return isRead;
    }
	public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

	public String getTitle() {
        return title;
    }
	public void setTitle(String title) {
        this.title = title;
    }

	public int getType() {
        return type;
    }
	public void setType(int type) {
        this.type = type;
    }

	public String getUid() {
        return uid;
    }
	public void setUid(String uid) {
        this.uid = uid;
    }

	public String getUsername() {
        return username;
    }
	public void setUsername(String username) {
        this.username = username;
    }

	public String getSpare() {
		return spare;
	}
	public void setSpare(String spare) {
		this.spare = spare;
	}

	/**
	 * 判定是否为相同消息
	 * @return
	 */
	public boolean isRepeatMessage(SystemNoticeMessage msg){
		// 好友添加(1)只比较创建者，其他类型还需比较 uid
		return type==1&&type==msg.type&&createUserName!=null&&createUserName.equals(msg.createUserName)|| 
		        
		        type==msg.type&&createUserName!=null&&createUserName.equals(msg.createUserName)&&uid!=null&&uid.equals(msg.uid);
	}
	
	/**
	 * 通过type 获得显示内容
	 * @return
	 */
	public String getDisPlayContent(){
		// The local variable shadows the content field, so cases 11 and 12 return the server's own
		// text through this.content. Types 14 to 17 and any unlisted type return the empty string.
		String content="";
		switch (type) {
		case 1://好友添加
			 content=createNickname+App.getInstance().getString(R.string.add_my_to_friend);
			break;
			
		case 2://邀请加入圈子
			// A circle invitation created by the current user reads as a creation notice and marks
			// spare complete; otherwise it reads as an invitation from createNickname.
			if(App.getUserId_2().equals(createUserName)){//如果为自己的
				content=App.getInstance().getString(R.string.gongxininchuangjian)+title+App.getInstance().getString(R.string.quanzichenggong);
				spare=App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_COMPLETE);
				break;
			}else{
			 content=createNickname+App.getInstance().getString(R.string.yaoqingwojiaruzhutiwei)+title+App.getInstance().getString(R.string.wanka_320);
			 break;
			}
		case 3://邀请加入活动（用户间的）
			// Same split as type 2, with the activity wording.
			if(App.getUserId_2().equals(createUserName)){//如果为自己的
				content=App.getInstance().getString(R.string.gongxininchuangjian)+title+App.getInstance().getString(R.string.huodongchenggong);
				spare=App.getInstance().getString(R.string.OPERATION_TYPE_PROCESS_COMPLETE);
				break;
			}else{
			 content=createNickname+App.getInstance().getString(R.string.yaoqingwojiaruzhutiwei)+title+App.getInstance().getString(R.string.wanka_22);
			 break;
			}
		case 4://同意加好友
			 content=createNickname +App.getInstance().getString(R.string.yichengweinindehaoyou);
			break;
			
		case 5://拒绝加好友
			 content=createNickname +App.getInstance().getString(R.string.jujuelenindehaoyouyaoqing);
			break;
			
		case 6://同意参加圈子
			 content=createNickname +App.getInstance().getString(R.string.jiarule)+title+App.getInstance().getString(R.string.wanka_320);
			break;
			
		case 7://拒绝参加圈子
			 content=createNickname +App.getInstance().getString(R.string.jujuejiaru)+title+App.getInstance().getString(R.string.wanka_320);
			break;
			
		case 8://同意参加活动
			 content=createNickname +App.getInstance().getString( R.string.jiarule)+title+App.getInstance().getString(R.string.wanka_22);
			break;
			
		case 9://拒绝参加活动
			 content=createNickname +App.getInstance().getString(R.string.jujuejiaru)+title+App.getInstance().getString(R.string.wanka_22);
			break;
			
		case 10://删除了好友关系
			 content=createNickname +App.getInstance().getString(R.string.shanchulehewodehaoyouguanxi);
			break;
		
		case 11://让某人退出组队
			 content=this.content;
			break;
			
		case 12://让某人退出休闲
			 content=this.content;
			break;

		case 13:
			 content=createNickname +App.getInstance().getString(R.string.jiarule)+title+App.getInstance().getString(R.string.wanka_320);
			break;
			
		case 17:
			content="";
			break;
			
		
		case 14:
			 content="";
			break;
		
		case 15:
			 content="";
			break;
			
		case 16:
			 content="";
			break;
			
		case 30://邀请加入家庭
		    content = createNickname + App.getInstance().getString(R.string.invite_me_join) + title + App.getInstance().getString(R.string.family);
		    break;
		case 31://用户被移出家庭
		    // The real family name is shown only when uid matches the id of the locally stored
		    // family; otherwise the unknown-family string is used.
		    Family oldFamily = FamilyManager.getFamily();
		    String familyName = App.getInstance().getString(R.string.unknown_family);
		    if (uid.equals(oldFamily.getFamilyId() + "")) {
                familyName = oldFamily.getFamilyName();
            }
		    // When the server sends no nickname, the name is looked up in the member map and the
		    // result is kept in createNickname. If createUserName does not parse as an int, the
		    // nickname is left as it is.
		    if (TextUtils.isEmpty(createNickname)) {
		        try {
		            FamilyMemberMap familyMemberMap = MemberManager.getFamilyMemberMap(0, Integer.valueOf(createUserName));
		            if (null != familyMemberMap) {
		                createNickname = familyMemberMap.getNickName();
		            }
		        } catch (NumberFormatException e) {
		            e.printStackTrace();
		        }
            }
		    // The format string takes the nickname and the family name as its two arguments, in
		    // that order.
		    content = App.getInstance().getString(R.string.xxx_t_you_from_xxx, createNickname, familyName);
		    break;
		default:
			 content="";
			break;
		}
		return content;
	}
	
	/**
	 * 通过type 获得显示标题
	 * @return
	 */
	public String getDisPlayTitle(){
		// Unlike getDisPlayContent, any unlisted type falls back to the generic system-message
		// title rather than an empty string.
		String content="";
		switch (type) {
		case 1:
			content=App.getInstance().getString(R.string.TEXT_TYPE_FRIEND);
			break;
			
		case 2:
			content=App.getInstance().getString(R.string.TEXT_TYPE_INVITE_JOIN_CICLE);
			break;
		case 3:
	        content=App.getInstance().getString(R.string.TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_USER);
			break;
			
		case 4:
			content=App.getInstance().getString(R.string.TEXT_TYPE_AGREE_FRIND);
			break;
			
		case 5:
			 content=App.getInstance().getString(R.string.TEXT_TYPE_REJECT_FRIND);
			break;
			
		case 6:
			 content=App.getInstance().getString(R.string.TEXT_TYPE_AGREE_CIRCLE);
			break;
			
		case 7:
			 content=App.getInstance().getString(R.string.TEXT_TYPE_REJECT_CRICLE);
			break;
			
		case 8:
			content=App.getInstance().getString(R.string.TEXT_TYPE_AGREE_ACTIVITY);
			break;
			
		case 9:
			 content=App.getInstance().getString(R.string.TEXT_TYPE_REJECT_ACTIVITY);
			break;
			
		case 10:
			content=App.getInstance().getString(R.string.TEXT_TYPE_DELETE_FRIEND);
			 break;
		
			
		case 11:
			content=App.getInstance().getString(R.string.TEXT_TYPE_CIRCLE_LET_PEOPLE_GO);
			 break;
			
			
		case 12:
			content=App.getInstance().getString(R.string.TEXT_TYPE_ACTIVITY_LET_PEOPLE_GO);
			break;
			
		case 13:
			content=App.getInstance().getString(R.string.TEXT_TYPE_JOIN_CIRCLE_BY_SELF);
			break;
			
		
		case 14:
			 content=App.getInstance().getString(R.string.TEXT_TYPE_JOIN_ACTIVITY_BY_SELF);
			break;
		
		case 15:
			 content=App.getInstance().getString(R.string.TEXT_TYPE_QUIT_CIRCLE_BY_SELF);
			break;
			
		case 16:
			content=App.getInstance().getString(R.string.TEXT_TYPE_QUIT_ACTIVITY_BY_SELF);
			break;
			
		case 17:
			content=App.getInstance().getString(R.string.TEXT_TYPE_INVITE_JOIN_ACTIVITY_TO_CIRCLE);
			break;
			
        case 30:
            content=App.getInstance().getString(R.string.invite_join_family);
            break;
        case 31:
            content=App.getInstance().getString(R.string.family_t_user);
            break;
		default:
			content=App.getInstance().getString(R.string.system_msg);
			break;
		}
		return content;
	}
	
	
	/**
	 * 将 JSONArray 字符串解析为消息列表
	 * @param arr
	 * @return
	 */
	public static ArrayList<SystemNoticeMessage> parseJSONArr(String arr){
		// Never returns null. If arr is not a JSON array the list comes back empty, and an element
		// that is not an object is skipped. Elements with missing keys are still added, partly
		// filled, because the constructor catches its own exception.
		ArrayList<SystemNoticeMessage> list=new ArrayList<SystemNoticeMessage>();
		try {
			JSONArray jsonArr=new JSONArray(arr);
			for (int i =0; i < jsonArr.length(); i++) {
				try {
					JSONObject obj=jsonArr.getJSONObject(i);
					list.add(new SystemNoticeMessage(obj));
				} catch (JSONException e) {
					 e.printStackTrace();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	} 
	int typeOperation=0; //操作的类型
	
	/**
	 * 是否需要处理
	 * @return
	 */
	public boolean isNeedOperation(){
		// Only types 1, 2, 3 and 30, the friend, circle, activity and family invitations, return
		// true. Every reply type and any unknown type return false.
		switch (type) {//其他的必须为完成
		case 1:
		case 2:
		case 3:
            
	    case 30:
			return true;
		case 4:	return false;
		case 5: return false;
		case 6: return false;
		case 7: return false;
		case 8: return false;
		case 9: return false;
		case 10: return false;
		case 11: return false;
		case 12: return false;
		case 13: return false;
		case 14: return false;
		case 15: return false;
		case 16: return false;
		case 17: return false;
		case 31: return false;
		default:break;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses msgId alone, matching equals, so two notices with the same id collapse in a hash
		// set even when their other fields differ.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((msgId == null) ? 0 : msgId.hashCode());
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
		SystemNoticeMessage other = (SystemNoticeMessage) obj;
		// Two notices whose msgId are both null count as equal.
		if (msgId == null) {
			if (other.msgId != null)
				return false;
		} else if (!msgId.equals(other.msgId))
			return false;
		return true;
	}
	
	
	@Override
	public int compareTo(SystemNoticeMessage another) {
		// Sorts descending by createTime. A time that fails to parse sorts after all others.
		try {
			// Newer times come first: if this parses to 2000 and another to 1000, -1 is returned
			// and this sorts ahead.
			long iThis = parseTime(this.getCreateTime());
			long iAnother = parseTime(another.getCreateTime());
			if(iThis>iAnother){
				return -1;
			}else if(iThis<iAnother){
				return 1;
			}else{
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception escapes parseTime's callers, for example when another is
		// null; this notice is then placed first.
		return -1;
	}

	/**
	 * Catches any exception from TimeUtil.string2Long and returns Long.MIN_VALUE, so compareTo
	 * needs no special case for unparsable times.
	 */
	private static long parseTime(String time) {
		try {
			return TimeUtil.string2Long(time);
		} catch (Exception e) {
			e.printStackTrace();
			return Long.MIN_VALUE;
		}
	}
	
}
