/*
 * Models one chat message stored through LitePal's DataSupport, with static factories for option
 * lists, auto-reply text, user text and ask prompts. Each factory sets both the enum type and its
 * int typeValue. getType rebuilds the enum from typeValue alone, so the int is what survives a
 * reload from storage. autoFlag, hasMail and boutEnd are int flags that count as set only when
 * equal to 1.
 */
package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.http.response.AppQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Message extends DataSupport {
    private long msgId;
    /**
     * Kept alongside typeValue, but getType never reads this field; only typeValue decides the
     * reported type.
     */
    private MessageType type;
    private int typeValue;
    private boolean fromMe;//区分接收到的是自定义消息还是自己的消息
    private String msgContent;//文本内容
    private List<AppQuestion> questions;//问题列表
    /**
     * -1 means the message belongs to no question; getRequestQidString then yields "qid--1", while
     * qid 42 yields "qid-42".
     */
    private long qid = -1;//问题id，区分是否同一次问题的文字回复
    private long senderId;
    private int autoFlag; //1.自动回复消息
    private int hasMail; //1.有邮件 其他没有
    private int boutEnd; //1.单次问券结束
    private long uid;
    private long sendTime;
    private boolean showed;

    //选择项
    @JsonIgnore
    public static Message createOptionMessage(List<AppQuestion> questions) {
        // fromMe stays false and sendTime stays 0 here, since this factory sets neither.
        Message message = new Message();
        message.type = MessageType.OPTION;
        message.typeValue = MessageType.OPTION.typeValue;
        message.questions = questions;
        return message;
    }

    //普通文本回复
    @JsonIgnore
    public static Message createAutoReplyTextMessage(String content) {
        Message message = new Message();
        message.type = MessageType.TEXT;
        message.typeValue = MessageType.TEXT.typeValue;
        message.fromMe = false;
        message.msgContent = content;
        // Text messages are stamped with the current wall-clock time in milliseconds at creation.
        message.setSendTimeCurMs();
        return message;
    }

    //用户发送的文本
    @JsonIgnore
    public static Message createUserTextMessage(String content) {
        Message message = new Message();
        message.type = MessageType.TEXT;
        message.typeValue = MessageType.TEXT.typeValue;
        message.fromMe = true;
        message.msgContent = content;
        message.setSendTimeCurMs();
        return message;
    }

    //确认提问消息
    @JsonIgnore
    public static Message createAskMessage() {
        // Like the option factory, this leaves sendTime at 0; the content is set to an empty
        // string rather than left null.
        Message message = new Message();
        message.type = MessageType.ASK;
        message.typeValue = MessageType.ASK.typeValue;
        message.fromMe = false;
        message.msgContent = "";
        return message;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTimeCurMs() {
        sendTime = System.currentTimeMillis();
    }

    /**
     * Builds a new formatter on each call, using the default locale's date-time style, from the
     * millisecond sendTime.
     */
    public String getFormatTime() {
        return SimpleDateFormat.getDateTimeInstance().format(new Date(sendTime));
    }

    public String getRequestQidString() {
        return "qid-" + qid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Derived from typeValue, so a message whose type field was set directly, without setType,
     * still reports the type stored in typeValue.
     */
    @JsonIgnore
    public MessageType getType() {
        //类型存库的时候需要转类型的值
        return MessageType.typeForInt(typeValue);
    }

    @JsonIgnore
    public void setType(MessageType type) {
        // Updates the stored int first so that type and typeValue stay in step; the int is the one
        // persisted.
        typeValue = MessageType.typeValueByType(type);
        this.type = type;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    /**
     * Same field as getMsgContent and setMsgContent; the two accessor pairs are interchangeable.
     */
    public String getContent() {
        return msgContent;
    }

    public void setContent(String content) {
        this.msgContent = content;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<AppQuestion> questions) {
        this.questions = questions;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getAutoFlag() {
        return autoFlag;
    }

    public void setAutoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }

    /**
     * Only the exact value 1 counts; 0, 2 or negative values all read as not auto-reply.
     */
    public boolean isAutoReply(){
        return autoFlag == 1;
    }

    public int getHasMail() {
        return hasMail;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getBoutEnd() {
        return boutEnd;
    }

    /**
     * True only when boutEnd is exactly 1.
     */
    public boolean isBoutEnd(){
        return boutEnd == 1;
    }

    public void setHasMail(int hasMail) {
        this.hasMail = hasMail;
    }

    public void setBoutEnd(int boutEnd) {
        this.boutEnd = boutEnd;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
