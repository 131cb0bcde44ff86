// Stand-in for com.hyphenate.chat.EMClient of the Hyphenate (Easemob) chat SDK: the app's one
// chat client. It logs in to the stand-in's in-process cloud (EMHub) with a chat account, keeps
// that account's conversations on disk under the app's files directory (hyphenate/<account>/),
// and gives the chat manager and the call manager. login and logout answer through their
// callbacks on the hub thread, as the real SDK answers on its own threads.
package com.hyphenate.chat;

import android.content.Context;
import android.graphics.Bitmap;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static EMClient instance;

    private volatile File rootDir;
    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMCallManager callManager = new EMCallManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    /** This client as the hub sees it. */
    final EMHub.Endpoint endpoint = new EMHub.Endpoint() {
        @Override
        public String account() {
            return currentUser;
        }

        @Override
        public void receive(List<JSONObject> messages) {
            chatManager.onReceived(messages);
        }

        @Override
        public void kicked(int errorCode) {
            closeSession();
            for (EMConnectionListener l : connectionListeners)
                l.onDisconnected(errorCode);
        }

        @Override
        public void incomingCall(EMHub.Call call) {
            // The app answers no calls: an incoming call is refused as busy.
            EMHub.hangUp(call, this, CallError.ERROR_BUSY);
        }

        @Override
        public void callEvent(EMHub.Call call, CallState state, CallError error) {
            callManager.onCallEvent(call, state, error);
        }

        @Override
        public Bitmap cameraFrame() {
            // The phone's camera is a device the stand-in does not have.
            return null;
        }

        @Override
        public void framesChanged() {
            callManager.refreshSurfaces();
        }
    };

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null)
            instance = new EMClient();
        return instance;
    }

    /** Sets the client up; its data goes under the app's files directory. */
    public void init(Context context) {
        rootDir = new File(context.getFilesDir(), "hyphenate");
    }

    /** Stand-in addition: where the files fetched for received messages go, or null when no one is logged in. */
    public File attachmentDir() {
        return chatManager.filesDir();
    }

    File userDir() {
        File root = rootDir;
        String user = currentUser;
        if (root == null || user == null)
            return null;
        return new File(root, EMHub.key(user));
    }

    public void login(String username, String password, EMCallBack callback) {
        EMHub.post(() -> {
            int code;
            if (rootDir == null)
                code = EMError.GENERAL_ERROR;
            else if (username == null || username.trim().isEmpty())
                code = EMError.INVALID_USER_NAME;
            else if (password == null || password.isEmpty())
                code = EMError.INVALID_PASSWORD;
            else if (currentUser != null)
                code = EMError.USER_ALREADY_LOGIN;
            else {
                // The conversations are loaded before the hub hands over messages that waited.
                currentUser = username;
                chatManager.loadAllConversations();
                code = EMHub.login(endpoint, username, password);
                if (code != EMError.EM_NO_ERROR)
                    closeSession();
            }
            if (code == EMError.EM_NO_ERROR) {
                for (EMConnectionListener l : connectionListeners)
                    l.onConnected();
                if (callback != null)
                    callback.onSuccess();
            } else if (callback != null) {
                callback.onError(code, code == EMError.GENERAL_ERROR ? "client not initialised" : "login failed");
            }
        });
    }

    /** unbindToken is accepted for the SDK's form; the stand-in has no push token. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        EMHub.post(() -> {
            if (currentUser == null) {
                if (callback != null)
                    callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
                return;
            }
            EMHub.logout(endpoint);
            closeSession();
            if (callback != null)
                callback.onSuccess();
        });
    }

    private void closeSession() {
        callManager.onSessionClosed();
        chatManager.onSessionClosed();
        currentUser = null;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null && EMHub.isCurrent(endpoint);
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener))
            connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
