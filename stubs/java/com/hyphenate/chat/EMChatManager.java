// Stand-in for com.hyphenate.chat.EMChatManager of the Hyphenate chat SDK: the logged-in
// account's conversations (loaded from and saved to disk), sending messages through the
// stand-in's hub with the message's status callback, receiving messages from other accounts
// (their voice files and thumbnails are fetched on arrival, as the real SDK does), the message
// listeners, unread counts and attachment downloads.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Reads every conversation of the logged-in account from disk. */
    public synchronized void loadAllConversations() {
        File dir = conversationDir();
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null)
            return;
        for (File f : files) {
            String id = idOf(f);
            if (id != null && !conversations.containsKey(id)) {
                EMConversation c = EMConversation.load(f);
                if (c != null)
                    conversations.put(c.conversationId(), c);
            }
        }
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** The conversation, or null when there is none (or no one is logged in). */
    public synchronized EMConversation getConversation(String id) {
        if (id == null || id.isEmpty() || !client.isLoggedInBefore())
            return null;
        EMConversation c = conversations.get(id);
        if (c == null) {
            File f = fileOf(id);
            if (f != null && f.isFile()) {
                c = EMConversation.load(f);
                if (c != null)
                    conversations.put(id, c);
            }
        }
        return c;
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = getConversation(id);
        if (c == null && createIfNotExists && id != null && !id.isEmpty() && client.isLoggedInBefore()) {
            c = new EMConversation(id, type, fileOf(id));
            conversations.put(id, c);
        }
        return c;
    }

    /** Drops the conversation; with deleteMessages its file and the files fetched for it go too. */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation c = getConversation(id);
        if (c == null)
            return false;
        conversations.remove(id);
        if (deleteMessages) {
            File fetched = filesDir();
            for (EMMessage m : c.all())
                if (m.direct() == EMMessage.Direct.RECEIVE && fetched != null)
                    for (String path : localFiles(m))
                        if (path.startsWith(fetched.getAbsolutePath()))
                            new File(path).delete();
            c.deleteFile();
        }
        return true;
    }

    /**
     * Stores the message in its conversation and sends it; the message's status callback gets the
     * result on the hub thread.
     */
    public void sendMessage(EMMessage msg) {
        msg.setStatus(EMMessage.Status.INPROGRESS);
        if (client.isLoggedInBefore()) {
            msg.setFrom(client.getCurrentUser());
            EMConversation c = getConversation(msg.conversationId(), typeOf(msg), true);
            if (c != null)
                c.add(msg);
        }
        EMHub.post(() -> {
            int code = client.isLoggedInBefore() ? EMHub.send(client.endpoint, msg) : EMError.USER_NOT_LOGIN;
            msg.setStatus(code == EMError.EM_NO_ERROR ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
            updateMessage(msg);
            EMCallBack cb = msg.callback();
            if (cb != null) {
                if (code == EMError.EM_NO_ERROR)
                    cb.onSuccess();
                else
                    cb.onError(code, "send failed: " + code);
            }
        });
    }

    /** Saves the message's attributes and flags. False when it is in no conversation. */
    public boolean updateMessage(EMMessage msg) {
        if (msg == null)
            return false;
        EMConversation c = getConversation(msg.conversationId());
        return c != null && c.replace(msg);
    }

    public synchronized int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : conversations.values())
            n += c.getUnreadMsgCount();
        return n;
    }

    public synchronized void markAllConversationsAsRead() {
        for (EMConversation c : conversations.values())
            c.markAllMessagesAsRead();
    }

    /**
     * Fetches the message's file (the full image or video) to the body's local path; the status
     * callback gets the result on the hub thread.
     */
    public void downloadAttachment(EMMessage msg) {
        EMHub.post(() -> {
            EMCallBack cb = msg.callback();
            if (!(msg.getBody() instanceof EMFileMessageBody)) {
                if (cb != null)
                    cb.onError(EMError.MESSAGE_INVALID, "no file in this message");
                return;
            }
            EMFileMessageBody body = (EMFileMessageBody) msg.getBody();
            if (body.localUrl == null) {
                File dir = filesDir();
                body.localUrl = dir == null ? null : new File(dir, msg.getMsgId() + extension(body.fileName)).getAbsolutePath();
            }
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.DOWNLOADING;
            try {
                if (body.localUrl == null)
                    throw new IOException("not logged in");
                EMHub.download(body.remoteUrl, new File(body.localUrl));
                body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
            } catch (IOException e) {
                body.downloadStatus = EMFileMessageBody.EMDownloadStatus.FAILED;
            }
            updateMessage(msg);
            if (cb != null) {
                if (body.downloadStatus == EMFileMessageBody.EMDownloadStatus.SUCCESSED)
                    cb.onSuccess();
                else
                    cb.onError(EMError.FILE_DOWNLOAD_FAILED, "download failed");
            }
        });
    }

    // ------------------------------------------------------------ stand-in plumbing

    /** Messages from the hub (hub thread): stored, small files fetched, listeners told. */
    void onReceived(List<JSONObject> wires) {
        if (!client.isLoggedInBefore())
            return;
        List<EMMessage> arrived = new ArrayList<>();
        for (JSONObject wire : wires) {
            EMMessage m = EMMessage.receivedCopy(wire);
            EMConversation c = getConversation(m.conversationId(), typeOf(m), true);
            if (c == null || c.contains(m.getMsgId()))
                continue;
            fetchOnArrival(m);
            c.add(m);
            arrived.add(m);
        }
        if (arrived.isEmpty())
            return;
        List<EMMessage> batch = Collections.unmodifiableList(arrived);
        for (EMMessageListener l : listeners)
            l.onMessageReceived(batch);
    }

    synchronized void onSessionClosed() {
        conversations.clear();
    }

    /** Where files fetched for received messages go, or null when no one is logged in. */
    File filesDir() {
        File user = client.userDir();
        return user == null ? null : new File(user, "files");
    }

    private void fetchOnArrival(EMMessage m) {
        if (!(m.getBody() instanceof EMFileMessageBody))
            return;
        EMFileMessageBody body = (EMFileMessageBody) m.getBody();
        File dir = filesDir();
        String ext = extension(body.fileName);
        body.localUrl = new File(dir, m.getMsgId() + ext).getAbsolutePath();
        body.downloadStatus = EMFileMessageBody.EMDownloadStatus.PENDING;
        if (body instanceof EMVoiceMessageBody) {
            try {
                EMHub.download(body.remoteUrl, new File(body.localUrl));
                body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
            } catch (IOException e) {
                body.downloadStatus = EMFileMessageBody.EMDownloadStatus.FAILED;
            }
        } else if (body instanceof EMImageMessageBody) {
            EMImageMessageBody image = (EMImageMessageBody) body;
            image.thumbnailLocalPath = fetchThumb(image.thumbnailUrl, new File(dir, "th_" + m.getMsgId() + ext));
        } else if (body instanceof EMVideoMessageBody) {
            EMVideoMessageBody video = (EMVideoMessageBody) body;
            video.localThumb = fetchThumb(video.thumbnailUrl, new File(dir, "th_" + m.getMsgId() + ".jpg"));
        }
    }

    private static String fetchThumb(String url, File target) {
        if (url == null)
            return null;
        try {
            EMHub.download(url, target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static List<String> localFiles(EMMessage m) {
        List<String> paths = new ArrayList<>();
        if (m.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) m.getBody();
            if (body.localUrl != null) paths.add(body.localUrl);
            if (body instanceof EMImageMessageBody && ((EMImageMessageBody) body).thumbnailLocalPath != null)
                paths.add(((EMImageMessageBody) body).thumbnailLocalPath);
            if (body instanceof EMVideoMessageBody && ((EMVideoMessageBody) body).localThumb != null)
                paths.add(((EMVideoMessageBody) body).localThumb);
        }
        return paths;
    }

    private static EMConversation.EMConversationType typeOf(EMMessage m) {
        return m.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
    }

    private static String extension(String fileName) {
        if (fileName == null)
            return "";
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && dot > fileName.lastIndexOf('/') ? fileName.substring(dot) : "";
    }

    private File conversationDir() {
        File user = client.userDir();
        return user == null ? null : new File(user, "conversations");
    }

    /**
     * Each conversation is kept as its own JSON file in the logged-in user's conversations folder,
     * named by the URL-encoded id plus ".json" (id "a/b" becomes "a%2Fb.json"), whereas the
     * Hyphenate SDK keeps conversations and messages in its local database.
     */
    private File fileOf(String id) {
        File dir = conversationDir();
        if (dir == null)
            return null;
        try {
            return new File(dir, URLEncoder.encode(id, "UTF-8") + ".json");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idOf(File f) {
        String name = f.getName();
        try {
            return URLDecoder.decode(name.substring(0, name.length() - ".json".length()), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }
}
