/*
 * Carries one chat message for a circle or an activity: sender, receiver, text, timestamp text,
 * direction, send state, read state and media paths, plus two UI flags for playback and
 * read-indicator display. The integer fields hold codes defined by the class constants for
 * direction, send result, read state and destination type. getDate_long turns the stored timestamp
 * text into a number using a pattern that includes milliseconds.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.Serializable;

public class ChatMsgEntity implements Serializable {

    private static final long serialVersionUID = -1112391256857600959L;
    /**
     * Message id; the full constructor fills it from its last argument, msgid.
     */
    String id;

    String from;
    String to;
    String msg;
    /**
     * Timestamp text, which getDate_long parses with the pattern "yyyy-MM-dd HH:mm:ss.SSS".
     */
    String date_text;
    /**
     * Holds MSG_FROM_TYPE_SEND (0), MSG_FROM_TYPE_ACCEPT (1) or MSG_FROM_TYPE_SYSTEM (2).
     */
    int from_type;
    /**
     * Holds one of the MSG_SEND_SUCCESSFUL_* codes: 0 failed, 1 sending, 2 sent.
     */
    int isSuccess;
    /**
     * Holds MSG_READED (1) or MSG_NOT_READED (0).
     */
    int isRead;
    String groupId;
    String icon;


    /**
     * Neither constructor sets this, so it stays 0 until setChatMsgType is called.
     */
    int chatMsgType;
    String bitmapPath;

    private String filePath;

    public final static int MSG_READED = 1;
    public final static int MSG_NOT_READED = 0;
    //消息来从哪
    public final static int MSG_FROM_TYPE_SEND = 0;
    public final static int MSG_FROM_TYPE_ACCEPT = 1;
    public final static int MSG_FROM_TYPE_SYSTEM = 2;

    //消息发送成功与否
    public final static int MSG_SEND_SUCCESSFUL_FAIL = 0;
    public final static int MSG_SEND_SUCCESSFUL_SENDING = 1;
    public final static int MSG_SEND_SUCCESSFUL_OK = 2;

    private String voiceLongTime;

    public final static int DESTTYPE_CIRCLE = 1;
    public final static int DESTTYPE_ACTIVITY = 2;

    /**
     * Holds DESTTYPE_CIRCLE (1) or DESTTYPE_ACTIVITY (2). Neither constructor sets it, so it stays
     * 0 until setDestType is called, and 0 matches neither constant.
     */
    int destType;

    /**
     * This UI state is not transient, so it is serialized together with the message.
     */
    boolean isPlaying = false;

    boolean isReadImageViewisshow = false;

    public ChatMsgEntity() {

    }

    /**
     * This constructor leaves chatMsgType, bitmapPath, filePath, voiceLongTime, destType and icon
     * at their defaults, and the trailing msgid argument fills id.
     */
    public ChatMsgEntity(String from, String to, String msg, String date_text, int from_type, int isSuccess, int isRead, String groupId, String msgid) {
        super();
        this.from = from;
        this.to = to;
        this.msg = msg;
        this.date_text = date_text;
        this.from_type = from_type;
        this.isSuccess = isSuccess;
        this.isRead = isRead;
        this.groupId = groupId;
        this.id = msgid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate_text() {
        return date_text;
    }

    /**
     * The text must follow the fixed millisecond pattern; for any other text, the result is
     * whatever TimeUtil.string2Long returns.
     */
    public long getDate_long() {
        return TimeUtil.string2Long(getDate_text(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public void setDate_text(String date_text) {
        this.date_text = date_text;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getChatMsgType() {
        return chatMsgType;
    }

    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isReadImageViewisshow() {
        return isReadImageViewisshow;
    }

    public void setReadImageViewisshow(boolean isReadImageViewisshow) {
        this.isReadImageViewisshow = isReadImageViewisshow;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVoiceLongTime() {
        return voiceLongTime;
    }

    public void setVoiceLongTime(String voiceLongTime) {
        this.voiceLongTime = voiceLongTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getDestType() {
        return destType;
    }

    public void setDestType(int destType) {
        this.destType = destType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
