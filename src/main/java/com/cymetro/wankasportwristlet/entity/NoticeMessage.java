package com.cymetro.wankasportwristlet.entity;

/**
 * A notice kept in the user_relation table (UserRelationDao.getAllNoticeMessage): who sent it
 * (fromId), the circle or activity it is about (groupId), its message id, type, text and time.
 */
public class NoticeMessage {

	private String fromId;
	private String groupId;
	private String messageId;
	private int type;
	private String content;
	private String time;

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
