// Stand-in for the app's socket server (socket-host.example:5000). Frames are
// len(4) | tag(4) | cmd(4) | body, big-endian, len = 8 + body length; bodies are CS_Proto.Cs
// messages (raw bytes for cmds 3, 105 and 508). It keeps accounts, sessions, robots and bindings
// in the shared Store, relays CC commands (cmd 201) to the stand-in robots and brings their
// answers back as cmd 202, and pushes robot online (6), bind change (116), forced logout (5) and
// robot status (202 / CC 5).
package standin;

import CS_Proto.Cs;

import com.google.protobuf.ByteString;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SocketServer implements StandInRobot.Link {

    /** One app connection. */
    public class Conn {
        final Socket socket;
        volatile int uid = -1;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(int tag, int cmd, byte[] body) {
            byte[] frame = new byte[12 + body.length];
            ByteBuffer.wrap(frame).putInt(8 + body.length).putInt(tag).putInt(cmd).put(body);
            // Replies go out a little later: the app files its pending request only after its
            // send has returned, so an instant reply could arrive before it is waited for.
            out.schedule(() -> {
                try {
                    synchronized (this) {
                        OutputStream o = socket.getOutputStream();
                        o.write(frame);
                        o.flush();
                    }
                } catch (IOException e) {
                    close();
                }
            }, replyDelayMs, TimeUnit.MILLISECONDS);
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** One usage report (cmd 404). */
    public static class Report {
        public int uid;
        public String osVersion, function, operation;
        public long opTime;
    }

    private final Store store;
    private final int port;
    private final Map<Integer, StandInRobot> robots = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private final ScheduledExecutorService out = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-socket-out");
        t.setDaemon(true);
        return t;
    });
    private final long replyDelayMs = Long.getLong("standin.replyDelayMs", 30);
    private ServerSocket serverSocket;
    /** When a robot command was last refused (robot offline or not a member), in ms. */
    private volatile long lastRefusal;

    public SocketServer(Store store, int port) {
        this.store = store;
        this.port = port;
    }

    public void addRobot(StandInRobot robot) {
        robots.put(robot.uid(), robot);
        robot.attach(this);
    }

    public StandInRobot robot(int uid) {
        return robots.get(uid);
    }

    public long lastRefusal() {
        return lastRefusal;
    }

    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) return;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("socket-host.example"));
        Thread t = new Thread(this::acceptLoop, "standin-socket-accept");
        t.setDaemon(true);
        t.start();
        System.out.println("[standin socket] listening on " + serverSocket.getInetAddress().getHostAddress() + ":" + port);
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(() -> readLoop(c), "standin-socket-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                int len = in.readInt();
                if (len < 8 || len > 1024 * 1024) throw new IOException("bad length " + len);
                int tag = in.readInt();
                int cmd = in.readInt();
                byte[] body = new byte[len - 8];
                in.readFully(body);
                try {
                    handle(c, tag, cmd, body);
                } catch (Exception e) {
                    System.out.println("[standin socket] cmd " + cmd + " failed: " + e);
                }
            }
        } catch (IOException e) {
            c.close();
        }
    }

    // ---- pushes and admin ----

    /** Closes every connection of uid (or all connections for uid -1) without a word, as a network loss would. */
    public void dropConnections(int uid) {
        for (Conn c : conns) {
            if (uid == -1 || c.uid == uid) c.close();
        }
    }

    /** Forced logout (cmd 5) of every connection of uid; its session ends. */
    public void kick(int uid) {
        store.dropSession(uid);
        for (Conn c : conns) {
            if (c.uid == uid) {
                c.send(0, 5, new byte[0]);
                c.uid = -1;
            }
        }
    }

    private void pushToMembers(int robotUid, int cmd, byte[] body, int exceptUid) {
        Store.Robot r = store.robot(robotUid);
        if (r == null) return;
        List<Integer> members;
        synchronized (store) {
            members = new ArrayList<>(r.members);
        }
        for (Conn c : conns) {
            if (c.uid != -1 && c.uid != exceptUid && members.contains(c.uid)) c.send(0, cmd, body);
        }
    }

    @Override
    public void fromRobot(int robotUid, int toUid, int cc, byte[] payload) {
        byte[] msg = new byte[4 + payload.length];
        ByteBuffer.wrap(msg).putInt(cc).put(payload);
        byte[] body = Cs.PB_GetTrans.newBuilder().setTarget(robotUid).setMsg(ByteString.copyFrom(msg)).build().toByteArray();
        if (toUid == -1) {
            pushToMembers(robotUid, 202, body, -1);
        } else {
            for (Conn c : conns) {
                if (c.uid == toUid) c.send(0, 202, body);
            }
        }
    }

    @Override
    public void onlineChanged(int robotUid, boolean online) {
        if (online) {
            pushToMembers(robotUid, 6, Cs.PB_LoginNotify.newBuilder().setIsRobot(true).setUid(robotUid).build().toByteArray(), -1);
        }
    }

    // ---- requests ----

    private void handle(Conn c, int tag, int cmd, byte[] body) throws Exception {
        switch (cmd) {
            case 1: c.send(tag, 1, login(c, Cs.PB_MLoginReq.parseFrom(body)).toByteArray()); return;
            case 3: return; // ping: nothing to answer
            case 4: c.send(tag, 4, relink(c, Cs.PB_RelinkReq.parseFrom(body)).toByteArray()); return;
            case 305: c.send(tag, 305, Cs.PB_GetTimestampRsp.newBuilder().setTime(store.now()).build().toByteArray()); return;
            default:
        }
        if (c.uid == -1) {
            // Not logged in: an empty answer, which the app reads as "no data".
            System.out.println("[standin socket] cmd " + cmd + " before login");
            c.send(tag, cmd, new byte[0]);
            return;
        }
        byte[] rsp;
        switch (cmd) {
            case 101: rsp = userInfo(Cs.PB_GetUserInfoReq.parseFrom(body)); break;
            case 102: rsp = setUserInfo(c.uid, Cs.PB_SetUserInfoReq.parseFrom(body)); break;
            case 103: rsp = bind(c.uid, Cs.PB_BindRobotReq.parseFrom(body)); break;
            case 105: rsp = boundRobots(c.uid); break;
            case 106: rsp = members(c.uid, Cs.PB_GetBindMListReq.parseFrom(body)); break;
            case 111: rsp = setPassword(c.uid, Cs.PB_SetPswReq.parseFrom(body)); break;
            case 113: rsp = unbind(c.uid, Cs.PB_UnbindRobotReq.parseFrom(body)); break;
            case 117: rsp = joinCode(c.uid, Cs.PB_QueryJoinCodeReq.parseFrom(body)); break;
            case 201: trans(c, tag, Cs.PB_TransMsgReq.parseFrom(body)); return;
            case 302: rsp = setUserKeyValues(c.uid, Cs.PB_SetUserKeyValueReq.parseFrom(body)); break;
            case 303: rsp = getKeyValues(c.uid, Cs.PB_GetUserKeyValueReq.parseFrom(body)); break;
            case 306: rsp = setRobotKeyValues(c.uid, Cs.PB_MSetRUserKeyValueReq.parseFrom(body)); break;
            case 401: rsp = easeAccounts(Cs.PB_EaseAccountReq.parseFrom(body)); break;
            case 404: rsp = report(c.uid, Cs.PB_ReportOpV2Req.parseFrom(body)); break;
            case 508: rsp = ads(); break;
            default:
                System.out.println("[standin socket] unknown cmd " + cmd);
                return;
        }
        c.send(tag, cmd, rsp);
    }

    /** psw = md5hex(time + md5hex(password) + salt); the inner hex may be either case. */
    private static boolean challengeOk(String pswMd5, long time, String salt, String psw) {
        return Store.md5Hex(time + pswMd5.toLowerCase() + salt).equalsIgnoreCase(psw)
                || Store.md5Hex(time + pswMd5.toUpperCase() + salt).equalsIgnoreCase(psw);
    }

    private Cs.PB_MLoginRsp login(Conn c, Cs.PB_MLoginReq req) {
        long now = store.now();
        Cs.PB_MLoginRsp.Builder rsp = Cs.PB_MLoginRsp.newBuilder().setTime(now);
        Store.Account a = store.find(req.getAccount());
        if (a == null) {
            return rsp.setSuccess(false).setErrorCode(103).setErrorDesc("account not found").build();
        }
        if (Math.abs(req.getTime() - now) > 60) {
            return rsp.setSuccess(false).setErrorCode(4).setErrorDesc("clock skew").build();
        }
        String pswMd5;
        synchronized (store) {
            pswMd5 = a.pswMd5;
        }
        if (!challengeOk(pswMd5, req.getTime(), req.getSalt(), req.getPsw())) {
            return rsp.setSuccess(false).setErrorCode(11).setErrorDesc("wrong password").build();
        }
        // The same account elsewhere is logged out.
        for (Conn other : conns) {
            if (other != c && other.uid == a.uid) {
                other.send(0, 5, new byte[0]);
                other.uid = -1;
            }
        }
        Store.Session s = store.issueSession(a.uid, false);
        c.uid = a.uid;
        return rsp.setSuccess(true).setErrorCode(0).setSession(s.key).setUid(a.uid).build();
    }

    private Cs.PB_RelinkRsp relink(Conn c, Cs.PB_RelinkReq req) {
        Store.Session s = store.sessionOf(req.getUid());
        if (s == null || !s.key.equals(req.getSession()) || s.isRobot != req.getIsRobot()) {
            return Cs.PB_RelinkRsp.newBuilder().setSuccess(false).setTime(store.now()).build();
        }
        c.uid = req.getUid();
        return Cs.PB_RelinkRsp.newBuilder().setSuccess(true).setSession(s.key).setTime(store.now()).build();
    }

    private byte[] userInfo(Cs.PB_GetUserInfoReq req) {
        Cs.PB_GetUserInfoRsp.Builder rsp = Cs.PB_GetUserInfoRsp.newBuilder();
        synchronized (store) {
            for (Cs.PB_GetUserInfoReq.PB_User q : req.getQuerysList()) {
                if (q.getIsRobot()) {
                    Store.Robot r = store.robot(q.getUid());
                    if (r == null) continue;
                    rsp.addUidInfos(Cs.PB_GetUserInfoRsp.PB_UserInfo.newBuilder().setIsRobot(true).setUid(r.uid)
                            .setNickname(r.nickname).setUrl(r.avatarUrl).setSex(r.sex));
                } else {
                    Store.Account a = store.account(q.getUid());
                    if (a == null) continue;
                    Cs.PB_GetUserInfoRsp.PB_UserInfo.Builder u = Cs.PB_GetUserInfoRsp.PB_UserInfo.newBuilder()
                            .setIsRobot(false).setUid(a.uid).setNickname(a.nickname).setUrl(a.avatarUrl).setSex(a.sex)
                            .setMobileCode(86).setMobileNum(a.phone).setEmail(a.email == null ? "" : a.email);
                    if (a.defaultRobot > 0) u.setDefaultRobot(a.defaultRobot);
                    rsp.addUidInfos(u);
                }
            }
        }
        return rsp.build().toByteArray();
    }

    private byte[] setUserInfo(int uid, Cs.PB_SetUserInfoReq req) {
        boolean ok = true;
        synchronized (store) {
            Store.Account a = store.account(uid);
            switch (req.getInfoType()) {
                case E_INFO_Sex:
                    try {
                        a.sex = Integer.parseInt(req.getNewInfo());
                    } catch (NumberFormatException e) {
                        ok = false;
                    }
                    break;
                case E_INFO_NickName:
                    a.nickname = req.getNewInfo();
                    break;
                case E_INFO_DefaultRobot:
                    try {
                        Store.Robot r = store.robot(Integer.parseInt(req.getNewInfo()));
                        ok = r != null && r.members.contains(uid);
                        if (ok) a.defaultRobot = r.uid;
                    } catch (NumberFormatException e) {
                        ok = false;
                    }
                    break;
            }
        }
        return Cs.PB_SetUserInfoRsp.newBuilder().setInfoType(req.getInfoType()).setSuccess(ok).build().toByteArray();
    }

    private byte[] bind(int uid, Cs.PB_BindRobotReq req) {
        Store.Robot r = store.robot(req.getUid());
        if (r == null) r = store.robotByJoinCode(req.getJoinCode());
        if (r == null || r.joinCode == null || !r.joinCode.equals(req.getJoinCode())) {
            return Cs.PB_BindRobotRsp.newBuilder().setSuccess(false).setErrorDesc("join code does not match").build().toByteArray();
        }
        synchronized (store) {
            r.members.add(uid);
        }
        pushToMembers(r.uid, 116, Cs.PB_BindChangeNotify.newBuilder().setRUid(r.uid).addMUids(uid).setBinded(true).build().toByteArray(), uid);
        return Cs.PB_BindRobotRsp.newBuilder().setSuccess(true).build().toByteArray();
    }

    private byte[] boundRobots(int uid) {
        Cs.PB_GetBindRListRsp.Builder rsp = Cs.PB_GetBindRListRsp.newBuilder();
        synchronized (store) {
            for (Store.Robot r : store.robotsOf(uid)) {
                rsp.addInfoList(Cs.PB_GetBindRListRsp.RInfo.newBuilder().setUid(r.uid).setNickname(r.nickname).setUrl(r.avatarUrl).setSex(r.sex));
            }
        }
        return rsp.build().toByteArray();
    }

    private byte[] members(int uid, Cs.PB_GetBindMListReq req) {
        Cs.PB_GetBindMListRsp.Builder rsp = Cs.PB_GetBindMListRsp.newBuilder();
        synchronized (store) {
            Store.Robot r = store.robot(req.getUid());
            if (r != null && r.members.contains(uid)) {
                for (int m : r.members) {
                    Store.Account a = store.account(m);
                    if (a == null) continue;
                    rsp.addInfoList(Cs.PB_GetBindMListRsp.MInfo.newBuilder().setUid(a.uid).setNickname(a.nickname).setUrl(a.avatarUrl).setSex(a.sex));
                }
            }
        }
        return rsp.build().toByteArray();
    }

    private byte[] setPassword(int uid, Cs.PB_SetPswReq req) {
        boolean ok;
        synchronized (store) {
            Store.Account a = store.account(uid);
            ok = Math.abs(req.getTime() - store.now()) <= 60 && challengeOk(a.pswMd5, req.getTime(), req.getSalt(), req.getPsw())
                    && req.getNewPsw().length() > 0;
            if (ok) store.setPassword(a.phone, Store.md5Hex(req.getNewPsw()));
        }
        return Cs.PB_SetPswRsp.newBuilder().setSuccess(ok).build().toByteArray();
    }

    private byte[] unbind(int uid, Cs.PB_UnbindRobotReq req) {
        boolean ok;
        int robotUid = req.getUid();
        synchronized (store) {
            Store.Account a = store.account(uid);
            Store.Robot r = store.robot(robotUid);
            ok = r != null && r.members.contains(uid) && Math.abs(req.getTime() - store.now()) <= 60
                    && challengeOk(a.pswMd5, req.getTime(), req.getSalt(), req.getPsw());
            if (ok) {
                r.members.remove(uid);
                if (a.defaultRobot == robotUid) {
                    List<Store.Robot> left = store.robotsOf(uid);
                    a.defaultRobot = left.isEmpty() ? 0 : left.get(0).uid;
                }
            }
        }
        if (ok) {
            pushToMembers(robotUid, 116, Cs.PB_BindChangeNotify.newBuilder().setRUid(robotUid).addMUids(uid).setBinded(false).build().toByteArray(), uid);
        }
        return Cs.PB_UnbindRobotRsp.newBuilder().setSuccess(ok).build().toByteArray();
    }

    private byte[] joinCode(int uid, Cs.PB_QueryJoinCodeReq req) {
        synchronized (store) {
            Store.Robot r = store.robot(req.getUid());
            if (r == null || !r.members.contains(uid) || r.joinCode == null) {
                return Cs.PB_QueryJoinCodeRsp.newBuilder().setSuccess(false).build().toByteArray();
            }
            return Cs.PB_QueryJoinCodeRsp.newBuilder().setSuccess(true).setJoinCode(r.joinCode).build().toByteArray();
        }
    }

    private void trans(Conn c, int tag, Cs.PB_TransMsgReq req) throws Exception {
        StandInRobot robot = robots.get(req.getTarget());
        Store.Robot r = store.robot(req.getTarget());
        boolean member;
        synchronized (store) {
            member = r != null && r.members.contains(c.uid);
        }
        boolean delivered = member && robot != null && robot.isOnline() && req.getMsg().size() >= 4;
        if (!delivered) lastRefusal = System.currentTimeMillis();
        c.send(tag, 201, Cs.PB_TransMsgRsp.newBuilder().setSign(req.getSign()).setSuccess(delivered).build().toByteArray());
        if (delivered) {
            byte[] msg = req.getMsg().toByteArray();
            int cc = ByteBuffer.wrap(msg).getInt();
            byte[] payload = new byte[msg.length - 4];
            System.arraycopy(msg, 4, payload, 0, payload.length);
            robot.receive(c.uid, cc, payload);
        }
    }

    private byte[] setUserKeyValues(int uid, Cs.PB_SetUserKeyValueReq req) {
        Cs.PB_SetUserKeyValueRsp.Builder rsp = Cs.PB_SetUserKeyValueRsp.newBuilder();
        synchronized (store) {
            Store.Account a = store.account(uid);
            for (Cs.PB_SetUserKeyValueReq.PB_Write w : req.getKeyValuesList()) {
                a.keyValues.put(w.getKey(), w.getValue());
                rsp.addKeys(w.getKey());
            }
        }
        return rsp.build().toByteArray();
    }

    private byte[] setRobotKeyValues(int uid, Cs.PB_MSetRUserKeyValueReq req) {
        Cs.PB_MSetRUserKeyValueRsp.Builder rsp = Cs.PB_MSetRUserKeyValueRsp.newBuilder();
        synchronized (store) {
            Store.Robot r = store.robot(req.getRUId());
            if (r != null && r.members.contains(uid)) {
                for (Cs.PB_MSetRUserKeyValueReq.PB_Write w : req.getKeyValuesList()) {
                    r.keyValues.put(w.getKey(), w.getValue());
                    rsp.addKeys(w.getKey());
                }
            }
        }
        return rsp.build().toByteArray();
    }

    /** Robot keys are readable by its members; user keys by the user and those sharing a robot with them. */
    private byte[] getKeyValues(int uid, Cs.PB_GetUserKeyValueReq req) {
        Cs.PB_GetUserKeyValueRsp.Builder rsp = Cs.PB_GetUserKeyValueRsp.newBuilder();
        synchronized (store) {
            for (Cs.PB_GetUserKeyValueReq.PB_Access q : req.getAccessesList()) {
                Map<String, String> kv = null;
                if (q.getIsRobot()) {
                    Store.Robot r = store.robot(q.getUid());
                    if (r != null && r.members.contains(uid)) kv = r.keyValues;
                } else {
                    Store.Account a = store.account(q.getUid());
                    if (a != null && (a.uid == uid || sharesRobot(uid, a.uid))) kv = a.keyValues;
                }
                if (kv != null && kv.containsKey(q.getKey())) {
                    rsp.addAccesses(Cs.PB_GetUserKeyValueRsp.PB_Access.newBuilder().setKey(q.getKey())
                            .setValue(kv.get(q.getKey())).setIsRobot(q.getIsRobot()).setUid(q.getUid()));
                }
            }
        }
        return rsp.build().toByteArray();
    }

    private boolean sharesRobot(int a, int b) {
        for (Store.Robot r : store.robotsOf(a)) {
            if (r.members.contains(b)) return true;
        }
        return false;
    }

    private byte[] easeAccounts(Cs.PB_EaseAccountReq req) {
        Cs.PB_EaseAccountRsp.Builder rsp = Cs.PB_EaseAccountRsp.newBuilder();
        synchronized (store) {
            for (Cs.PB_EaseAccountReq.PB_User q : req.getQuerysList()) {
                if (q.getIsRobot()) {
                    Store.Robot r = store.robot(q.getUid());
                    if (r == null) continue;
                    Cs.PB_EaseAccountRsp.PB_EaseAccount.Builder e = Cs.PB_EaseAccountRsp.PB_EaseAccount.newBuilder()
                            .setIsRobot(true).setUid(r.uid).setName(r.easeName).setPsw(r.easePsw);
                    if (r.groupId != null) e.setGroupId(r.groupId);
                    rsp.addEaseAccounts(e);
                } else {
                    Store.Account a = store.account(q.getUid());
                    if (a == null) continue;
                    rsp.addEaseAccounts(Cs.PB_EaseAccountRsp.PB_EaseAccount.newBuilder()
                            .setIsRobot(false).setUid(a.uid).setName(a.easeName).setPsw(a.easePsw));
                }
            }
        }
        return rsp.build().toByteArray();
    }

    private byte[] report(int uid, Cs.PB_ReportOpV2Req req) {
        Report r = new Report();
        r.uid = uid;
        r.osVersion = req.getOsVersion();
        r.function = req.getFunction();
        r.operation = req.getOperation();
        r.opTime = req.getOpTime();
        reports.add(r);
        System.out.println("[standin socket] report uid " + uid + ": " + r.function + " " + r.operation);
        return Cs.PB_ReportOpV2Rsp.newBuilder().setSuccess(true).build().toByteArray();
    }

    private byte[] ads() {
        Cs.PB_GETADRsp.Builder rsp = Cs.PB_GETADRsp.newBuilder();
        for (String ad : store.ads()) {
            rsp.addAdData(Cs.PB_GETADRsp.PB_ADData.newBuilder().setAdInfo(ad));
        }
        return rsp.build().toByteArray();
    }

    public void describe(StringBuilder sb) {
        for (Conn c : conns) sb.append("connection ").append(c.socket.getRemoteSocketAddress()).append(" uid ").append(c.uid).append('\n');
        for (StandInRobot r : robots.values()) sb.append(r).append('\n');
        sb.append("reports: ").append(reports.size()).append('\n');
    }
}
