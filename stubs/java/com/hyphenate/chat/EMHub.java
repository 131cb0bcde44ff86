// Stand-in for the Hyphenate (Easemob) cloud, which the real SDK reaches over the network: an
// in-process hub that the stand-in's clients (EMClient, EMRobotPeer) log in to. It keeps the
// accounts and their passwords, the groups and their members, who is logged in, messages waiting
// for accounts that are offline, the uploaded attachment files, and the calls in progress. All of
// its deliveries and call signalling run in order on one daemon thread ("em-hub").
// The stand-in services and tests register the accounts and groups (registerAccount,
// createGroup, addGroupMember) as the app's server does with the real cloud.
package com.hyphenate.chat;

import android.graphics.Bitmap;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class EMHub {

    /** One logged-in client or peer. Every method is called on the hub thread. */
    interface Endpoint {
        String account();

        void receive(List<JSONObject> messages);

        void kicked(int errorCode);

        void incomingCall(Call call);

        void callEvent(Call call, CallState state, CallError error);

        /** The endpoint's own camera picture, or null when it has none. */
        Bitmap cameraFrame();

        /** The picture the other side of a call shows has changed. */
        void framesChanged();
    }

    /** A video call between two accounts. */
    static final class Call {
        final String id;
        final Endpoint caller;
        final String calleeAccount;
        Endpoint callee;
        boolean accepted;
        boolean ended;
        boolean callerVoicePaused, callerVideoPaused, calleeVoicePaused, calleeVideoPaused;

        Call(String id, Endpoint caller, String calleeAccount) {
            this.id = id;
            this.caller = caller;
            this.calleeAccount = calleeAccount;
        }

        Endpoint other(Endpoint e) {
            return e == caller ? callee : caller;
        }

        boolean voicePaused(Endpoint e) {
            return e == caller ? callerVoicePaused : calleeVoicePaused;
        }

        boolean videoPaused(Endpoint e) {
            return e == caller ? callerVideoPaused : calleeVideoPaused;
        }
    }

    private static final class Group {
        final String owner;
        final Set<String> members = new LinkedHashSet<>();

        Group(String owner) {
            this.owner = owner;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, Endpoint> online = new HashMap<>();
    private static final Map<String, List<JSONObject>> offline = new HashMap<>();
    private static final List<Call> calls = new ArrayList<>();
    private static ExecutorService thread;
    private static File storeDir;

    private EMHub() {
    }

    static String key(String account) {
        return account == null ? "" : account.trim().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- registry

    /** Creates the account, or sets its password when it exists. */
    public static void registerAccount(String account, String password) {
        if (key(account).isEmpty())
            throw new IllegalArgumentException("empty account");
        synchronized (LOCK) {
            passwords.put(key(account), password == null ? "" : password);
        }
    }

    public static boolean hasAccount(String account) {
        synchronized (LOCK) {
            return passwords.containsKey(key(account));
        }
    }

    /** Removes the account; a client logged in with it is logged out (USER_REMOVED). */
    public static void removeAccount(String account) {
        Endpoint ep;
        synchronized (LOCK) {
            passwords.remove(key(account));
            offline.remove(key(account));
            for (Group g : groups.values())
                g.members.remove(key(account));
            ep = online.get(key(account));
        }
        if (ep != null)
            kick(ep, EMError.USER_REMOVED);
    }

    /** Creates the group (or adds to it when it exists) with the owner and the members in it. */
    public static void createGroup(String groupId, String owner, String... members) {
        if (groupId == null || groupId.isEmpty())
            throw new IllegalArgumentException("empty group id");
        synchronized (LOCK) {
            Group g = groups.get(groupId);
            if (g == null) {
                g = new Group(key(owner));
                groups.put(groupId, g);
            }
            if (!key(owner).isEmpty())
                g.members.add(key(owner));
            if (members != null)
                for (String m : members)
                    if (!key(m).isEmpty())
                        g.members.add(key(m));
        }
    }

    public static boolean addGroupMember(String groupId, String account) {
        synchronized (LOCK) {
            Group g = groups.get(groupId);
            return g != null && !key(account).isEmpty() && g.members.add(key(account));
        }
    }

    public static boolean removeGroupMember(String groupId, String account) {
        synchronized (LOCK) {
            Group g = groups.get(groupId);
            return g != null && g.members.remove(key(account));
        }
    }

    /** The members (lower case), or an empty list when there is no such group. */
    public static List<String> groupMembers(String groupId) {
        synchronized (LOCK) {
            Group g = groups.get(groupId);
            return g == null ? Collections.<String>emptyList() : new ArrayList<>(g.members);
        }
    }

    public static boolean isOnline(String account) {
        synchronized (LOCK) {
            return online.containsKey(key(account));
        }
    }

    /** Where uploaded attachments are kept (default: a new temporary directory). */
    public static synchronized void setStoreDir(File dir) {
        storeDir = dir;
    }

    /** Logs every client out and forgets all accounts, groups, queued messages and calls. */
    public static void reset() {
        List<Endpoint> eps;
        synchronized (LOCK) {
            eps = new ArrayList<>(online.values());
            passwords.clear();
            groups.clear();
            offline.clear();
            for (Call c : calls)
                c.ended = true;
            calls.clear();
        }
        for (Endpoint ep : eps)
            kick(ep, EMError.USER_REMOVED);
    }

    // ---------------------------------------------------------------- thread

    private static volatile Thread hubThread;

    static synchronized void post(Runnable task) {
        if (thread == null) {
            thread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "em-hub");
                t.setDaemon(true);
                hubThread = t;
                return t;
            });
        }
        thread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /** Runs the task on the hub thread and waits for its result (inline when already there). */
    static <T> T await(Callable<T> task) {
        if (Thread.currentThread() == hubThread) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        post(future);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException | TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- sessions

    /** Runs on the hub thread. EM_NO_ERROR, USER_NOT_FOUND or USER_AUTHENTICATION_FAILED. */
    static int login(Endpoint ep, String account, String password) {
        Endpoint previous;
        List<JSONObject> waiting;
        synchronized (LOCK) {
            String pw = passwords.get(key(account));
            if (pw == null)
                return EMError.USER_NOT_FOUND;
            if (!pw.equals(password))
                return EMError.USER_AUTHENTICATION_FAILED;
            previous = online.put(key(account), ep);
            waiting = offline.remove(key(account));
        }
        if (previous != null && previous != ep) {
            endCalls(previous);
            previous.kicked(EMError.USER_LOGIN_ANOTHER_DEVICE);
        }
        if (waiting != null && !waiting.isEmpty()) {
            List<JSONObject> batch = waiting;
            post(() -> {
                if (isCurrent(ep))
                    ep.receive(batch);
                else
                    synchronized (LOCK) {
                        offline.computeIfAbsent(key(ep.account()), k -> new ArrayList<>()).addAll(0, batch);
                    }
            });
        }
        return EMError.EM_NO_ERROR;
    }

    static void logout(Endpoint ep) {
        synchronized (LOCK) {
            if (online.get(key(ep.account())) == ep)
                online.remove(key(ep.account()));
        }
        endCalls(ep);
    }

    static boolean isCurrent(Endpoint ep) {
        synchronized (LOCK) {
            return ep.account() != null && online.get(key(ep.account())) == ep;
        }
    }

    private static void kick(Endpoint ep, int reason) {
        post(() -> {
            synchronized (LOCK) {
                if (online.get(key(ep.account())) == ep)
                    online.remove(key(ep.account()));
            }
            endCalls(ep);
            ep.kicked(reason);
        });
    }

    // ---------------------------------------------------------------- messages

    /**
     * Runs on the hub thread: uploads the message's files, then hands a copy to every receiver
     * (each member of the group but the sender, or the one account) that is logged in, and keeps it
     * for the others until they log in. Returns an EMError code.
     */
    static int send(Endpoint from, EMMessage msg) {
        List<String> receivers = new ArrayList<>();
        synchronized (LOCK) {
            if (online.get(key(from.account())) != from)
                return EMError.USER_NOT_LOGIN;
            String to = msg.getTo();
            if (to == null || to.isEmpty())
                return EMError.MESSAGE_INVALID;
            if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
                Group g = groups.get(to);
                if (g == null)
                    return EMError.GROUP_INVALID_ID;
                if (!g.members.contains(key(from.account())))
                    return EMError.GROUP_NOT_JOINED;
                for (String m : g.members)
                    if (!m.equals(key(from.account())))
                        receivers.add(m);
            } else {
                if (!passwords.containsKey(key(to)))
                    return EMError.USER_NOT_FOUND;
                receivers.add(key(to));
            }
        }
        msg.setFrom(from.account());
        int uploaded = upload(msg.getBody());
        if (uploaded != EMError.EM_NO_ERROR)
            return uploaded;
        JSONObject wire = msg.toJson();
        List<Endpoint> now = new ArrayList<>();
        synchronized (LOCK) {
            for (String r : receivers) {
                Endpoint ep = online.get(r);
                if (ep != null)
                    now.add(ep);
                else
                    offline.computeIfAbsent(r, k -> new ArrayList<>()).add(wire);
            }
        }
        for (Endpoint ep : now)
            ep.receive(Collections.singletonList(wire));
        return EMError.EM_NO_ERROR;
    }

    private static int upload(EMMessageBody body) {
        if (!(body instanceof EMFileMessageBody))
            return EMError.EM_NO_ERROR;
        EMFileMessageBody file = (EMFileMessageBody) body;
        try {
            if (file.localUrl != null && new File(file.localUrl).isFile())
                file.remoteUrl = store(new File(file.localUrl));
            else if (file.remoteUrl == null)
                return EMError.FILE_NOT_FOUND;
            if (body instanceof EMImageMessageBody) {
                EMImageMessageBody image = (EMImageMessageBody) body;
                String thumb = image.thumbnailLocalPath;
                image.thumbnailUrl = thumb != null && new File(thumb).isFile() ? store(new File(thumb)) : file.remoteUrl;
            } else if (body instanceof EMVideoMessageBody) {
                EMVideoMessageBody video = (EMVideoMessageBody) body;
                String thumb = video.localThumb;
                if (thumb != null && new File(thumb).isFile())
                    video.thumbnailUrl = store(new File(thumb));
            }
            return EMError.EM_NO_ERROR;
        } catch (IOException e) {
            return EMError.FILE_UPLOAD_FAILED;
        }
    }

    private static String store(File source) throws IOException {
        File dir;
        synchronized (EMHub.class) {
            if (storeDir == null)
                storeDir = Files.createTempDirectory("em-hub-files").toFile();
            dir = storeDir;
        }
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File target = new File(dir, UUID.randomUUID() + "-" + source.getName());
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.toURI().toString();
    }

    /** Fetches an uploaded file (a file: or http: URL) to the given path. */
    static void download(String remoteUrl, File target) throws IOException {
        if (remoteUrl == null)
            throw new IOException("no remote file");
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("cannot create " + parent);
        File part = new File(target.getPath() + ".part");
        try (InputStream in = new URL(remoteUrl).openStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- calls

    static Call activeCall(Endpoint ep) {
        synchronized (LOCK) {
            for (Call c : calls)
                if (!c.ended && (c.caller == ep || c.callee == ep))
                    return c;
            return null;
        }
    }

    /** Checks and places a call at once; start(call) begins its signalling. */
    static Call dial(Endpoint caller, String to) throws HyphenateException {
        Call call;
        synchronized (LOCK) {
            if (online.get(key(caller.account())) != caller)
                throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
            if (key(to).isEmpty())
                throw new HyphenateException(EMError.INVALID_USER_NAME, "no account to call");
            if (key(to).equals(key(caller.account())))
                throw new HyphenateException(EMError.INVALID_USER_NAME, "cannot call yourself");
            if (activeCall(caller) != null)
                throw new HyphenateException(EMError.CALL_BUSY, "a call is already in progress");
            call = new Call(UUID.randomUUID().toString(), caller, to);
            calls.add(call);
        }
        return call;
    }

    /** Starts the signalling of a placed call on the hub thread. */
    static void start(Call call) {
        post(() -> ring(call));
    }

    private static void ring(Call call) {
        if (call.ended)
            return;
        call.caller.callEvent(call, CallState.CONNECTING, CallError.ERROR_NONE);
        Endpoint callee;
        CallError refused = null;
        synchronized (LOCK) {
            callee = online.get(key(call.calleeAccount));
            if (callee == null)
                refused = CallError.ERROR_UNAVAILABLE;
            else if (activeCall(callee) != null)
                refused = CallError.ERROR_BUSY;
            else
                call.callee = callee;
            if (refused != null) {
                call.ended = true;
                calls.remove(call);
            }
        }
        if (refused != null) {
            call.caller.callEvent(call, CallState.DISCONNECTED, refused);
            return;
        }
        callee.incomingCall(call);
        if (!call.ended)
            call.caller.callEvent(call, CallState.CONNECTED, CallError.ERROR_NONE);
    }

    /** The callee takes the call. */
    static void answer(Call call) {
        post(() -> {
            if (call.ended || call.accepted)
                return;
            call.accepted = true;
            call.callee.callEvent(call, CallState.ACCEPTED, CallError.ERROR_NONE);
            call.caller.callEvent(call, CallState.ACCEPTED, CallError.ERROR_NONE);
        });
    }

    /** The call ends from one side (by); the other side is told DISCONNECTED with the reason. */
    static void hangUp(Call call, Endpoint by, CallError reason) {
        synchronized (LOCK) {
            if (call.ended)
                return;
            call.ended = true;
            calls.remove(call);
        }
        Endpoint other = call.other(by);
        if (other != null)
            post(() -> other.callEvent(call, CallState.DISCONNECTED, reason));
    }

    /** One side stops or restarts sending its voice or video; the other side is told. */
    static void pause(Call call, Endpoint by, boolean video, boolean paused) {
        synchronized (LOCK) {
            if (call.ended)
                return;
            if (by == call.caller) {
                if (video) call.callerVideoPaused = paused;
                else call.callerVoicePaused = paused;
            } else {
                if (video) call.calleeVideoPaused = paused;
                else call.calleeVoicePaused = paused;
            }
        }
        Endpoint other = call.other(by);
        CallState state = video ? (paused ? CallState.VIDEO_PAUSE : CallState.VIDEO_RESUME)
                : (paused ? CallState.VOICE_PAUSE : CallState.VOICE_RESUME);
        if (other != null)
            post(() -> other.callEvent(call, state, CallError.ERROR_NONE));
    }

    /** The network of one side (by) changes; NETWORK_DISCONNECTED also ends the call. */
    static void network(Call call, Endpoint by, CallState state) {
        synchronized (LOCK) {
            if (call.ended)
                return;
            if (state == CallState.NETWORK_DISCONNECTED) {
                call.ended = true;
                calls.remove(call);
            }
        }
        Endpoint other = call.other(by);
        if (other != null)
            post(() -> other.callEvent(call, state, CallError.ERROR_TRANSPORT));
    }

    /** What the viewer sees of the other side of its call: null before ACCEPTED or while paused. */
    static Bitmap frameFor(Endpoint viewer) {
        Call call = activeCall(viewer);
        if (call == null || !call.accepted)
            return null;
        Endpoint other = call.other(viewer);
        if (other == null || call.videoPaused(other))
            return null;
        return other.cameraFrame();
    }

    /** The source's camera picture changed: the other side of its call redraws. */
    static void frameChanged(Endpoint source) {
        Call call = activeCall(source);
        if (call != null && call.other(source) != null)
            call.other(source).framesChanged();
    }

    private static void endCalls(Endpoint ep) {
        Call call;
        while ((call = activeCall(ep)) != null)
            hangUp(call, ep, CallError.ERROR_TRANSPORT);
    }
}
