// Stand-in for the robot device that the socket server relays CC commands to (the app's
// CC_Proto.Cc messages, carried in cmd 201 / 202). It keeps its own state (what it is doing,
// battery, storage, offline files, nickname, notice options, the member it is videoing with) and
// answers from it.
package standin;

import CC_Proto.Cc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInRobot {

    /** The device part of seed.json. */
    public static class Device {
        public int uid;
        public String doing = "idle";
        public String detail = "";
        public int electricity = 100;
        public int storage;
        public int usedstorage;
        public int pageSize = 10;
        public int statusPushSeconds = 60;
        public List<FileEntry> files = new ArrayList<>();
    }

    public static class FileEntry {
        public String uri;
        public String name;
        public int size;
    }

    /** How the robot reaches the server. */
    public interface Link {
        /** A CC message from the robot to one user (toUid) or, with toUid -1, to all its members. */
        void fromRobot(int robotUid, int toUid, int cc, byte[] payload);

        void onlineChanged(int robotUid, boolean online);
    }

    private final Device state;
    private final Store store;
    private Link link;
    private boolean online = true;
    private Cc.EMoveDirection direction = Cc.EMoveDirection.E_Stop;
    private final List<Cc.EMoveDirection> moves = new ArrayList<>();
    private Cc.PB_Play lastPlay;
    private int videoingWith = -1;
    private boolean watchNotice = true;
    private boolean callNotice = true;
    private ScheduledExecutorService timer;

    public StandInRobot(Device state, Store store) {
        this.state = state;
        this.store = store;
        if (state.files == null) state.files = new ArrayList<>();
    }

    public int uid() {
        return state.uid;
    }

    public synchronized void attach(Link link) {
        this.link = link;
        if (timer == null && state.statusPushSeconds > 0) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "standin-robot-" + state.uid);
                t.setDaemon(true);
                return t;
            });
            timer.scheduleAtFixedRate(this::tick, state.statusPushSeconds, state.statusPushSeconds, TimeUnit.SECONDS);
        }
    }

    public synchronized boolean isOnline() {
        return online;
    }

    /** The directions of the move commands (CC 3) received so far, oldest first. */
    public synchronized List<Cc.EMoveDirection> moves() {
        return new ArrayList<>(moves);
    }

    /** The last play command (CC 1) received, or null. */
    public synchronized Cc.PB_Play lastPlay() {
        return lastPlay;
    }

    /** Switches the robot on or off; coming on is announced to the members by the server. */
    public void setOnline(boolean on) {
        Link l;
        synchronized (this) {
            if (online == on) return;
            online = on;
            if (!on) {
                videoingWith = -1;
                direction = Cc.EMoveDirection.E_Stop;
            }
            l = link;
        }
        if (l != null) l.onlineChanged(state.uid, on);
    }

    /** The video call with the current member ends (hang-up happens in the chat SDK, not here). */
    public void endVideo() {
        synchronized (this) {
            if (videoingWith == -1) return;
            videoingWith = -1;
            state.doing = "idle";
            state.detail = "";
        }
        pushStatus();
    }

    /** Sends CC 14, a notice, to every member. */
    public void notice() {
        send(-1, 14, Cc.PB_Notice.newBuilder().build().toByteArray());
    }

    /** Sends CC 5, the status, to every member. */
    public void pushStatus() {
        send(-1, 5, status().toByteArray());
    }

    /** One CC command relayed by the server from member fromUid. */
    public void receive(int fromUid, int cc, byte[] payload) throws Exception {
        switch (cc) {
            case 1: play(Cc.PB_Play.parseFrom(payload)); break;
            case 3: move(Cc.PB_MoveCtrl.parseFrom(payload)); break;
            case 4: send(fromUid, 5, status().toByteArray()); break;
            case 8: send(fromUid, 9, fileList(Cc.PB_GetFileList.parseFrom(payload)).toByteArray()); break;
            case 10: send(fromUid, 110, delete(Cc.PB_DelFile.parseFrom(payload)).toByteArray()); break;
            case 13: options(Cc.PB_Options.parseFrom(payload)); break;
            case 21: send(fromUid, 22, video(fromUid, Cc.PB_VideoRequest.parseFrom(payload)).toByteArray()); break;
            default:
                System.out.println("[standin robot " + state.uid + "] CC " + cc + " ignored");
        }
    }

    private synchronized Cc.PB_PushStatus status() {
        return Cc.PB_PushStatus.newBuilder()
                .setDetail(state.detail)
                .setDoing(state.doing)
                .setElectricity(state.electricity)
                .setStorage(state.storage)
                .setUsedstorage(state.usedstorage)
                .build();
    }

    private void play(Cc.PB_Play play) {
        synchronized (this) {
            lastPlay = play;
            String what = play.getTitle();
            for (FileEntry f : state.files) {
                if (f.uri.equals(play.getLocation())) what = f.name;
            }
            if ("STORY_MACHINE".equals(play.getTitle())) {
                state.doing = "story";
                state.detail = "story machine";
            } else {
                state.doing = "playing";
                state.detail = what.isEmpty() ? play.getLocation() : what;
            }
        }
        pushStatus();
    }

    private void move(Cc.PB_MoveCtrl ctrl) {
        synchronized (this) {
            direction = ctrl.getDirection();
            moves.add(direction);
            if (direction == Cc.EMoveDirection.E_Stop) {
                if (state.doing.equals("moving")) {
                    state.doing = videoingWith == -1 ? "idle" : "video";
                    state.detail = "";
                }
            } else {
                state.doing = "moving";
                state.detail = direction.name();
                if (state.electricity > 0) state.electricity--;
            }
        }
        pushStatus();
    }

    private synchronized Cc.PB_RSPFileList fileList(Cc.PB_GetFileList req) {
        int page;
        try {
            page = Integer.parseInt(req.getNum().trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        int size = Math.max(1, state.pageSize);
        int lastPage = state.files.isEmpty() ? 0 : (state.files.size() - 1) / size;
        Cc.PB_RSPFileList.Builder b = Cc.PB_RSPFileList.newBuilder().setTotal(lastPage).setNum(page);
        for (int i = page * size; i >= 0 && i < state.files.size() && i < (page + 1) * size; i++) {
            FileEntry f = state.files.get(i);
            b.addFileList(Cc.PB_RSPFileList.FileInfo.newBuilder().setUri(f.uri).setName(f.name));
        }
        return b.build();
    }

    private synchronized Cc.PB_DelFileRsp delete(Cc.PB_DelFile req) {
        for (int i = 0; i < state.files.size(); i++) {
            FileEntry f = state.files.get(i);
            if (f.uri.equals(req.getFileUriList())) {
                state.files.remove(i);
                state.usedstorage = Math.max(0, state.usedstorage - f.size);
                return Cc.PB_DelFileRsp.newBuilder().setIsSucceed(true).build();
            }
        }
        return Cc.PB_DelFileRsp.newBuilder().setIsSucceed(false).build();
    }

    private void options(Cc.PB_Options o) {
        synchronized (this) {
            if (o.hasWatchNotice()) watchNotice = Boolean.parseBoolean(o.getWatchNotice());
            if (o.hasCallNotice()) callNotice = Boolean.parseBoolean(o.getCallNotice());
        }
        if (o.hasNickName()) store.setRobotNickname(state.uid, o.getNickName());
    }

    private Cc.PB_VideoRespone video(int fromUid, Cc.PB_VideoRequest req) {
        Cc.PB_VideoRespone rsp;
        boolean changed = false;
        synchronized (this) {
            int asker = req.hasPhoneUid() ? req.getPhoneUid() : fromUid;
            if (videoingWith == -1) {
                videoingWith = asker;
                state.doing = "video";
                state.detail = req.getType() == Cc.VideoType.V_Monitor ? "monitor" : "call";
                changed = true;
                rsp = Cc.PB_VideoRespone.newBuilder().setAccept(true).setIsVideoing(false).setPhoneUid(asker).build();
            } else {
                // Busy: the app calls only when phone_uid is its own uid, otherwise it names the other member.
                rsp = Cc.PB_VideoRespone.newBuilder().setAccept(true).setIsVideoing(true).setPhoneUid(videoingWith).build();
            }
        }
        if (changed) pushStatus();
        return rsp;
    }

    private void tick() {
        synchronized (this) {
            if (!online) return;
            if (!state.doing.equals("idle") && state.electricity > 0) state.electricity--;
        }
        pushStatus();
    }

    private void send(int toUid, int cc, byte[] payload) {
        Link l;
        synchronized (this) {
            if (!online) return;
            l = link;
        }
        if (l != null) l.fromRobot(state.uid, toUid, cc, payload);
    }

    @Override
    public synchronized String toString() {
        return "robot " + state.uid + (online ? " online" : " offline") + ", doing=" + state.doing + " " + state.detail
                + ", battery=" + state.electricity + ", used " + state.usedstorage + "/" + state.storage
                + ", files=" + state.files.size() + ", video=" + videoingWith
                + ", notices watch=" + watchNotice + " call=" + callNotice;
    }
}
