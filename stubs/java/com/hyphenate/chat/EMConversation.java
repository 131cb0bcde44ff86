// Stand-in for com.hyphenate.chat.EMConversation of the Hyphenate chat SDK: the messages with one
// account or in one group, in time order, kept in a JSON file under the logged-in account's
// directory. getAllMessages gives the messages loaded so far (at first the newest one);
// loadMoreMsgFromDB loads older pages from the file.
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat
    }

    private final String id;
    private final EMConversationType type;
    private final File file;
    private final List<EMMessage> messages = new ArrayList<>();
    /** Index of the oldest loaded message. */
    private int windowStart;

    EMConversation(String id, EMConversationType type, File file) {
        this.id = id;
        this.type = type;
        this.file = file;
    }

    /** Reads a conversation file; null when it cannot be read. */
    static EMConversation load(File file) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            EMConversation c = new EMConversation(json.getString("id"),
                    EMConversationType.valueOf(json.optString("type", EMConversationType.Chat.name())), file);
            JSONArray list = json.optJSONArray("messages");
            if (list != null)
                for (int i = 0; i < list.length(); i++)
                    c.messages.add(EMMessage.fromJson(list.getJSONObject(i)));
            c.windowStart = Math.max(0, c.messages.size() - 1);
            return c;
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    /** The loaded messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(windowStart, messages.size()));
    }

    /**
     * Up to pageSize messages older than startMsgId (or the newest ones when it is null), oldest
     * first; they count as loaded from then on. Empty when there are none.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = indexOf(startMsgId);
            if (end < 0)
                return Collections.emptyList();
        }
        int start = Math.max(0, end - Math.max(0, pageSize));
        windowStart = Math.min(windowStart, start);
        return new ArrayList<>(messages.subList(start, end));
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages)
            if (m.isUnread())
                n++;
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        boolean changed = false;
        for (EMMessage m : messages)
            if (m.isUnread()) {
                m.setUnread(false);
                changed = true;
            }
        if (changed)
            save();
    }

    public synchronized void markMessageAsRead(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0 && messages.get(i).isUnread()) {
            messages.get(i).setUnread(false);
            save();
        }
    }

    /** The message, or null. */
    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        int i = indexOf(msgId);
        if (i < 0)
            return null;
        EMMessage m = messages.get(i);
        if (markAsRead && m.isUnread()) {
            m.setUnread(false);
            save();
        }
        return m;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            messages.remove(i);
            if (windowStart > i)
                windowStart--;
            save();
        }
    }

    public synchronized void clearAllMessages() {
        messages.clear();
        windowStart = 0;
        save();
    }

    // ------------------------------------------------------------ stand-in plumbing

    synchronized boolean contains(String msgId) {
        return indexOf(msgId) >= 0;
    }

    /** Adds the message in time order; a message with the same id is replaced instead. */
    synchronized void add(EMMessage msg) {
        if (indexOf(msg.getMsgId()) >= 0) {
            replace(msg);
            return;
        }
        int at = messages.size();
        while (at > 0 && messages.get(at - 1).getMsgTime() > msg.getMsgTime())
            at--;
        messages.add(at, msg);
        if (at < windowStart)
            windowStart++;
        save();
    }

    /** Stores the message's current state under its id. False when it is not here. */
    synchronized boolean replace(EMMessage msg) {
        int i = indexOf(msg.getMsgId());
        if (i < 0)
            return false;
        messages.set(i, msg);
        save();
        return true;
    }

    synchronized List<EMMessage> all() {
        return new ArrayList<>(messages);
    }

    synchronized void deleteFile() {
        if (file != null)
            file.delete();
    }

    private int indexOf(String msgId) {
        if (msgId == null)
            return -1;
        for (int i = messages.size() - 1; i >= 0; i--)
            if (msgId.equals(messages.get(i).getMsgId()))
                return i;
        return -1;
    }

    private void save() {
        if (file == null)
            return;
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("type", type.name());
            JSONArray list = new JSONArray();
            for (EMMessage m : messages)
                list.put(m.toJson());
            json.put("messages", list);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory())
                dir.mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
