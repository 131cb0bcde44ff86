package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The app's wrapper of the Hyphenate chat and call SDK (one instance). The family chat is the
 * group of the current robot (AppState.currentRobot.easeGroup): this class logs the user's chat
 * account in and out, loads that group's history page by page, sends voice messages into it,
 * passes new messages on through messageSubject and the unread count through unreadCountSubject,
 * marks messages read, fetches robot videos and their previews, clears the chat data, and saves
 * a picture of the running video call.
 */
public class EaseHelper {

    private static final String TAG = "EaseHelper";
    private static final boolean logEnabled = true;
    /** Messages per history page. */
    private static final int PAGE_SIZE = 20;
    /** messageSubject code: new messages arrived in the robot's group. */
    public static final int CODE_NEW_MESSAGES = 0;

    /** Local path of a robot video once fetched; {0} is the message id. */
    public static String videoPathTemplate = StorageUtils.getRootDir() + "/video/_{0}.mp4";

    private static EaseHelper instance;

    public static synchronized EaseHelper getInstance() {
        if (instance == null)
            instance = new EaseHelper();
        return instance;
    }

    /** Items of messageSubject: a code (CODE_NEW_MESSAGES) and the messages, oldest first. */
    public static class MessageEvent {
        public final int code;
        public final List<EMMessage> messages;

        public MessageEvent(int code, List<EMMessage> messages) {
            this.code = code;
            this.messages = messages;
        }
    }

    /** True while the chat account is logged in. */
    public volatile boolean loggedIn = false;
    /** True while the chat screen is shown: messages arriving then count as read. */
    public volatile boolean isChatActive = false;
    public final Subject<MessageEvent, MessageEvent> messageSubject = PublishSubject.<MessageEvent>create().toSerialized();
    /** The unread count of the robot's group; the latest value is replayed to new subscribers. */
    public final Subject<Integer, Integer> unreadCountSubject = BehaviorSubject.create(0).toSerialized();

    /** The sends under way, by message id. */
    private final Map<String, BehaviorSubject<Boolean>> sendingStatus = new ConcurrentHashMap<>();
    private boolean listening = false;

    private final EMMessageListener messageListener = this::onMessagesReceived;

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            loggedIn = true;
        }

        @Override
        public void onDisconnected(int errorCode) {
            // Another device took the account, or the account was removed: the session is over.
            if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE || errorCode == EMError.USER_REMOVED) {
                LogUtils.e(logEnabled, TAG, "disconnected:" + errorCode);
                loggedIn = false;
                publishUnreadCount();
            }
        }
    };

    private EaseHelper() {
    }

    /** Sets the SDK up and starts listening for messages; called by BgService.onCreate. */
    public synchronized void init(Context context) {
        EMClient client = EMClient.getInstance();
        client.init(context);
        if (!listening) {
            client.chatManager().addMessageListener(messageListener);
            client.addConnectionListener(connectionListener);
            listening = true;
        }
        loggedIn = client.isLoggedInBefore();
        publishUnreadCount();
    }

    /** Stops listening and ends a running call; on app exit. The login is kept. */
    public synchronized void release() {
        EMClient client = EMClient.getInstance();
        try {
            client.callManager().endCall();
        } catch (EMNoActiveCallException ignored) {
        }
        client.chatManager().removeMessageListener(messageListener);
        client.removeConnectionListener(connectionListener);
        listening = false;
    }

    /**
     * Logs the chat account in (after logging out another account that is in). Emits true when it
     * is in, false when the account or password is refused.
     */
    public Observable<Boolean> login(String account, String password) {
        return Observable.create(subscriber -> {
            EMClient client = EMClient.getInstance();
            if (account == null || account.isEmpty()) {
                emit(subscriber, false);
                return;
            }
            if (client.isLoggedInBefore() && account.equals(client.getCurrentUser())) {
                loggedIn = true;
                emit(subscriber, true);
                return;
            }
            Runnable login = () -> client.login(account, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    loggedIn = true;
                    publishUnreadCount();
                    emit(subscriber, true);
                }

                @Override
                public void onError(int code, String error) {
                    LogUtils.e(logEnabled, TAG, "login:" + code + ":" + error);
                    loggedIn = code == EMError.USER_ALREADY_LOGIN;
                    emit(subscriber, loggedIn);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            if (client.isLoggedInBefore())
                client.logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        failPendingSends();
                        login.run();
                    }

                    @Override
                    public void onError(int code, String error) {
                        emit(subscriber, false);
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            else
                login.run();
        });
    }

    /** Logs the chat account out. Emits true when no account is logged in afterwards. */
    public Observable<Boolean> logout() {
        return Observable.create(subscriber -> {
            EMClient client = EMClient.getInstance();
            if (!client.isLoggedInBefore()) {
                loggedIn = false;
                emit(subscriber, true);
                return;
            }
            client.logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {
                    loggedIn = false;
                    failPendingSends();
                    publishUnreadCount();
                    emit(subscriber, true);
                }

                @Override
                public void onError(int code, String error) {
                    LogUtils.e(logEnabled, TAG, "logout:" + code + ":" + error);
                    loggedIn = client.isLoggedInBefore();
                    emit(subscriber, !loggedIn);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        });
    }

    /**
     * A voice message to the robot's group: durationSec seconds in the file at wavPath; level (the
     * slot chosen while recording, 0-3) goes in the attribute "Expression". "sendType" 2 marks it
     * as being sent. Null when the file does not exist.
     */
    public static EMMessage createVoiceMessage(int durationSec, int level, String wavPath) {
        EMMessage msg = EMMessage.createVoiceSendMessage(wavPath, durationSec, AppState.currentRobot.easeGroup);
        if (msg == null)
            return null;
        msg.setChatType(EMMessage.ChatType.GroupChat);
        if (msg.getFrom() == null || msg.getFrom().isEmpty())
            msg.setFrom(AppState.currentUser.easeAccount);
        msg.setAttribute("Expression", level);
        msg.setAttribute("sendType", 2);
        return msg;
    }

    /**
     * Sends the message; emits true when it arrived at the chat service, false when it did not.
     * "sendType" becomes 0 (sent) or 1 (failed) and is saved with the message. While it is under
     * way getSendingStatus gives its result too.
     */
    public Observable<Boolean> sendMessage(EMMessage message) {
        return Observable.create(subscriber -> {
            if (message == null) {
                subscriber.onError(new IllegalArgumentException("no message"));
                return;
            }
            EMChatManager chat = EMClient.getInstance().chatManager();
            BehaviorSubject<Boolean> status = BehaviorSubject.create();
            sendingStatus.put(message.getMsgId(), status);
            message.setAttribute("sendType", 2);
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    finish(true);
                }

                @Override
                public void onError(int code, String error) {
                    LogUtils.e(logEnabled, TAG, "sendMessage:" + code + ":" + error);
                    finish(false);
                }

                @Override
                public void onProgress(int progress, String info) {
                }

                private void finish(boolean sent) {
                    message.setMessageStatusCallback(null);
                    message.setAttribute("sendType", sent ? 0 : 1);
                    chat.updateMessage(message);
                    sendingStatus.remove(message.getMsgId(), status);
                    status.onNext(sent);
                    status.onCompleted();
                    emit(subscriber, sent);
                }
            });
            chat.sendMessage(message);
        });
    }

    /** The result to come of a send under way, or null when the message is not being sent. */
    public BehaviorSubject<Boolean> getSendingStatus(EMMessage message) {
        return message == null ? null : sendingStatus.get(message.getMsgId());
    }

    /** The newest page of the robot's group, oldest first; null when there is no chat at all. */
    public Observable<List<EMMessage>> loadAllMessages() {
        return Observable.fromCallable(() -> {
            EMConversation conversation = robotConversation();
            if (conversation == null || conversation.getAllMsgCount() == 0)
                return null;
            List<EMMessage> page = new ArrayList<>(conversation.getAllMessages());
            if (page.size() < PAGE_SIZE) {
                String oldest = page.isEmpty() ? null : page.get(0).getMsgId();
                page.addAll(0, conversation.loadMoreMsgFromDB(oldest, PAGE_SIZE - page.size()));
            }
            markStaleSends(page);
            return page.isEmpty() ? null : page;
        });
    }

    /** The page before that message, oldest first; null when there is nothing older. */
    public Observable<List<EMMessage>> loadMoreMessages(String beforeMsgId) {
        return Observable.fromCallable(() -> {
            EMConversation conversation = robotConversation();
            if (conversation == null || beforeMsgId == null)
                return null;
            List<EMMessage> page = conversation.loadMoreMsgFromDB(beforeMsgId, PAGE_SIZE);
            markStaleSends(page);
            return page.isEmpty() ? null : page;
        });
    }

    /** The user opened (played, viewed) the message: it is read and listened to. */
    public void markRead(EMMessage message) {
        if (message == null)
            return;
        boolean changed = !message.isListened() || message.isUnread();
        message.setListened(true);
        message.setUnread(false);
        if (changed)
            EMClient.getInstance().chatManager().updateMessage(message);
        publishUnreadCount();
    }

    /** Every message of the robot's group counts as read. */
    public void clearUnreadCount() {
        EMConversation conversation = robotConversation();
        if (conversation != null)
            conversation.markAllMessagesAsRead();
        publishUnreadCount();
    }

    /** Deletes the local chat: every conversation with its files, recorded voices, fetched videos and previews. */
    public void clearAllData() {
        EMChatManager chat = EMClient.getInstance().chatManager();
        for (String id : chat.getAllConversations().keySet())
            chat.deleteConversation(id, true);
        for (File dir : cacheDirs())
            deleteFiles(dir, null);
        deleteFiles(new File(StorageUtils.getRootPath()), ".webg");
        publishUnreadCount();
    }

    /** Bytes taken by the local chat files (the same files clearAllData deletes). */
    public long getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs())
            size += sizeOf(dir, null);
        size += sizeOf(new File(StorageUtils.getRootPath()), ".webg");
        return size;
    }

    /**
     * A picture of the video at videoUrl, from the preview saved at PathConfig.getWebgPath(msgId)
     * or else from the video's first frame (then saved there). Completes without an item when there
     * is none.
     */
    public Observable<Bitmap> loadPreview(String msgId, String videoUrl) {
        return Observable.create((Subscriber<? super Bitmap> subscriber) -> {
            File preview = new File(PathConfig.getWebgPath(msgId));
            Bitmap bitmap = preview.isFile() ? BitmapFactory.decodeFile(preview.getAbsolutePath()) : null;
            if (bitmap == null && videoUrl != null && !videoUrl.isEmpty()) {
                bitmap = firstFrame(videoUrl);
                if (bitmap != null)
                    saveJpeg(bitmap, preview);
            }
            if (subscriber.isUnsubscribed())
                return;
            if (bitmap != null)
                subscriber.onNext(bitmap);
            subscriber.onCompleted();
        });
    }

    /**
     * Saves what the video call shows of the robot as a JPEG in the screenshot folder under the
     * app's directory, tells the media scanner, and says with a toast whether it worked.
     */
    public void takeScreenshot(Activity activity) {
        File dir = new File(StorageUtils.getRootDir(), "screenshot");
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        boolean saved = EMClient.getInstance().callManager().getVideoCallHelper().takePicture(file.getAbsolutePath());
        LogUtils.i(logEnabled, TAG, "takeScreenshot:" + saved + ":" + file);
        if (saved) {
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            FuncUtils.showToast(activity.getString(R.string.label_screenshot) + activity.getString(R.string.success));
        } else {
            FuncUtils.showToast(activity.getString(R.string.label_screenshot) + activity.getString(R.string.fail));
        }
    }

    //------------------------------------------------------------------------------------------

    /** New messages (SDK thread): those of the robot's group go to messageSubject. */
    private void onMessagesReceived(List<EMMessage> messages) {
        String group = AppState.currentRobot.easeGroup;
        List<EMMessage> ours = new ArrayList<>();
        for (EMMessage m : messages)
            if (group != null && !group.isEmpty() && group.equals(m.conversationId()))
                ours.add(m);
        for (EMMessage m : ours)
            if (m.getType() == EMMessage.Type.VIDEO)
                fetchVideo(m);
        if (!ours.isEmpty()) {
            if (isChatActive) {
                EMConversation conversation = robotConversation();
                if (conversation != null)
                    conversation.markAllMessagesAsRead();
            }
            messageSubject.onNext(new MessageEvent(CODE_NEW_MESSAGES, Collections.unmodifiableList(ours)));
        }
        publishUnreadCount();
    }

    /** Robot videos are fetched to videoPathTemplate as they arrive. */
    private void fetchVideo(EMMessage message) {
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        File target = new File(videoPathTemplate.replace("{0}", message.getMsgId()));
        if (target.isFile())
            return;
        body.setLocalUrl(target.getAbsolutePath());
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                message.setMessageStatusCallback(null);
            }

            @Override
            public void onError(int code, String error) {
                message.setMessageStatusCallback(null);
                LogUtils.e(logEnabled, TAG, "fetchVideo:" + message.getMsgId() + ":" + code + ":" + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    private EMConversation robotConversation() {
        String group = AppState.currentRobot.easeGroup;
        if (group == null || group.isEmpty())
            return null;
        return EMClient.getInstance().chatManager().getConversation(group);
    }

    private void publishUnreadCount() {
        EMConversation conversation = loggedIn ? robotConversation() : null;
        unreadCountSubject.onNext(conversation == null ? 0 : conversation.getUnreadMsgCount());
    }

    /** Own messages left "being sent" by an earlier run (no send under way) are marked failed. */
    private void markStaleSends(List<EMMessage> page) {
        for (EMMessage m : page)
            if (m.direct() == EMMessage.Direct.SEND && m.getIntAttribute("sendType", 0) == 2
                    && !sendingStatus.containsKey(m.getMsgId())) {
                m.setAttribute("sendType", 1);
                EMClient.getInstance().chatManager().updateMessage(m);
            }
    }

    private void failPendingSends() {
        for (BehaviorSubject<Boolean> status : new ArrayList<>(sendingStatus.values())) {
            status.onNext(false);
            status.onCompleted();
        }
        sendingStatus.clear();
    }

    /** The folders of chat files: the SDK's fetched files, recorded voices and fetched videos. */
    private List<File> cacheDirs() {
        List<File> dirs = new ArrayList<>();
        File fetched = EMClient.getInstance().attachmentDir();
        if (fetched != null)
            dirs.add(fetched);
        dirs.add(new File(StorageUtils.getVoiceDir()));
        dirs.add(new File(videoPathTemplate).getParentFile());
        return dirs;
    }

    private static long sizeOf(File dir, String suffix) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isDirectory())
                    size += suffix == null ? sizeOf(f, null) : 0;
                else if (suffix == null || f.getName().endsWith(suffix))
                    size += f.length();
        return size;
    }

    private static void deleteFiles(File dir, String suffix) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isDirectory()) {
                    if (suffix == null)
                        deleteFiles(f, null);
                } else if (suffix == null || f.getName().endsWith(suffix)) {
                    if (!f.delete())
                        LogUtils.e(logEnabled, TAG, "cannot delete " + f);
                }
    }

    private static Bitmap firstFrame(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            else
                retriever.setDataSource(videoUrl);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            LogUtils.e(logEnabled, TAG, "loadPreview:" + videoUrl + ":" + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static void saveJpeg(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory())
            dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            LogUtils.e(logEnabled, TAG, "preview:" + file + ":" + e.getMessage());
        }
    }

    private static <T> void emit(Subscriber<? super T> subscriber, T value) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(value);
            subscriber.onCompleted();
        }
    }
}
