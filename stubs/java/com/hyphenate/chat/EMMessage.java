// Stand-in for com.hyphenate.chat.EMMessage of the Hyphenate chat SDK: one chat message (text,
// image, video or voice) with its sender, receiver (an account, or a group id for group chat),
// time, read/listened flags, send status and extension attributes. The stand-in stores messages
// as JSON on disk and carries them between accounts through EMHub in the same form.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, VOICE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private static final AtomicLong lastId = new AtomicLong();

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private boolean unread;
    private boolean listened;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private transient volatile EMCallBack callback;

    private EMMessage() {
    }

    /** Ids are unique in this process and grow with time: milliseconds * 1000 + a counter. */
    static String newMsgId() {
        long now = System.currentTimeMillis() * 1000;
        while (true) {
            long last = lastId.get();
            long next = Math.max(now, last + 1);
            if (lastId.compareAndSet(last, next))
                return Long.toString(next);
        }
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage msg = new EMMessage();
        msg.type = type;
        msg.msgId = newMsgId();
        msg.msgTime = System.currentTimeMillis();
        msg.from = EMClient.getInstance().getCurrentUser();
        msg.direct = Direct.SEND;
        return msg;
    }

    private static EMMessage createSendMessage(EMMessageBody body, String to) {
        EMMessage msg = createSendMessage(body.type());
        msg.body = body;
        msg.to = to;
        return msg;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return createSendMessage(new EMTextMessageBody(content), username);
    }

    /** Null when the file does not exist. */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        if (filePath == null || !new File(filePath).isFile())
            return null;
        return createSendMessage(new EMVoiceMessageBody(new File(filePath), timeLength), username);
    }

    /** Null when the file does not exist. */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        if (filePath == null || !new File(filePath).isFile())
            return null;
        // sendOriginalImage is ignored in this stub, so the body always points at the file exactly
        // as given. In the SDK, passing false makes it compress the image before sending.
        return createSendMessage(new EMImageMessageBody(new File(filePath)), username);
    }

    /** Null when the video file does not exist. */
    public static EMMessage createVideoSendMessage(String videoFilePath, String imageThumbPath, int timeLength, String username) {
        File video = videoFilePath == null ? null : new File(videoFilePath);
        if (video == null || !video.isFile())
            return null;
        return createSendMessage(new EMVideoMessageBody(videoFilePath, imageThumbPath, timeLength, video.length()), username);
    }

    public Type getType() {
        return type;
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

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    /**
     * This setter is package-private here, so only code in com.hyphenate.chat can change a
     * message's status. The SDK's setStatus is public, so apps can set the status themselves, for
     * example back to CREATE before sending a message again.
     */
    void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
        this.type = body.type();
    }

    /** The conversation the message belongs to: the group for group chat, else the other account. */
    public String conversationId() {
        if (chatType == ChatType.GroupChat)
            return to;
        return direct == Direct.SEND ? to : from;
    }

    public synchronized void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public synchronized int getIntAttribute(String key, int defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object v = attributes.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack callback() {
        return callback;
    }

    synchronized JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("msgId", msgId);
            json.put("from", from);
            json.put("to", to);
            json.put("msgTime", msgTime);
            json.put("type", type.name());
            json.put("chatType", chatType.name());
            json.put("direct", direct.name());
            json.put("status", status.name());
            json.put("unread", unread);
            json.put("listened", listened);
            JSONObject attrs = new JSONObject();
            for (Map.Entry<String, Object> e : attributes.entrySet())
                attrs.put(e.getKey(), e.getValue());
            json.put("attributes", attrs);
            JSONObject b = new JSONObject();
            body.write(b);
            json.put("body", b);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static EMMessage fromJson(JSONObject json) {
        EMMessage msg = new EMMessage();
        msg.msgId = json.optString("msgId");
        msg.from = EMMessageBody.str(json, "from");
        msg.to = EMMessageBody.str(json, "to");
        msg.msgTime = json.optLong("msgTime");
        msg.type = Type.valueOf(json.optString("type"));
        msg.chatType = ChatType.valueOf(json.optString("chatType", ChatType.Chat.name()));
        msg.direct = Direct.valueOf(json.optString("direct", Direct.SEND.name()));
        msg.status = Status.valueOf(json.optString("status", Status.CREATE.name()));
        msg.unread = json.optBoolean("unread");
        msg.listened = json.optBoolean("listened");
        JSONObject attrs = json.optJSONObject("attributes");
        if (attrs != null) {
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String key = it.next();
                msg.attributes.put(key, attrs.opt(key));
            }
        }
        msg.body = EMMessageBody.create(msg.type);
        JSONObject b = json.optJSONObject("body");
        msg.body.read(b == null ? new JSONObject() : b);
        return msg;
    }

    /** The copy the receiving account gets: received, unread, not listened, no local files yet. */
    static EMMessage receivedCopy(JSONObject wire) {
        EMMessage msg = fromJson(wire);
        msg.direct = Direct.RECEIVE;
        msg.status = Status.SUCCESS;
        msg.unread = true;
        msg.listened = false;
        return msg;
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ",from:" + from + ",to:" + to + "," + body + "}";
    }
}
