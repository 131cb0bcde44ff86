// Starts the stand-in services the app talks to, once per JVM: the socket server
// (socket-host.example:5000) with its stand-in robots, the HTTP stand-ins and the chat cloud
// (EMHub, with each robot's chat client), all over one shared Store seeded from seed.json. Tests
// call start(); the start command runs main.
package standin;

import com.hyphenate.chat.EMHub;
import com.hyphenate.chat.EMRobotPeer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandIns {

    public static final int SOCKET_PORT = 5000;

    private static Store store;
    private static SocketServer socketServer;
    private static final Map<Integer, EMRobotPeer> robotPeers = new HashMap<>();

    public static synchronized void start() {
        if (store != null) return;
        try {
            Store s = Store.load();
            SocketServer server = new SocketServer(s, Integer.getInteger("standin.socketPort", SOCKET_PORT));
            for (StandInRobot.Device d : s.seed().devices) {
                server.addRobot(new StandInRobot(d, s));
            }
            server.start();
            store = s;
            socketServer = server;
            HttpStandIns.start(s);
            startChat(s);
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
    }

    public static synchronized Store store() {
        start();
        return store;
    }

    public static synchronized SocketServer socketServer() {
        start();
        return socketServer;
    }

    /**
     * The chat cloud: the seeded accounts and robots get their chat accounts, each robot its family
     * group (the robot and its members), and each robot's chat client (EMRobotPeer) logs in.
     */
    private static void startChat(Store s) {
        for (Store.Account a : s.seed().accounts)
            EMHub.registerAccount(a.easeName, a.easePsw);
        for (Store.Robot r : s.seed().robots) {
            EMHub.registerAccount(r.easeName, r.easePsw);
            List<String> members = new ArrayList<>();
            for (int uid : r.members)
                if (s.account(uid) != null) members.add(s.account(uid).easeName);
            EMHub.createGroup(r.groupId, r.easeName, members.toArray(new String[0]));
            EMRobotPeer peer = new EMRobotPeer(r.easeName, r.easePsw, r.groupId);
            peer.login();
            robotPeers.put(r.uid, peer);
        }
    }

    /** The chat client of the robot with this uid (logged in to its family group), or null. */
    public static synchronized EMRobotPeer robotPeer(int uid) {
        start();
        return robotPeers.get(uid);
    }

    /** The stand-in robot with this uid, or null. */
    public static StandInRobot robot(int uid) {
        return socketServer().robot(uid);
    }

    /**
     * Start command. Reads admin lines from stdin: online|offline|status|notice|endvideo ROBOT,
     * kick|drop UID, state, quit.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins running; commands: online|offline|status|notice|endvideo <robot>, kick|drop <uid>, state, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            try {
                int id = w.length > 1 ? Integer.parseInt(w[1]) : -1;
                StandInRobot r = socketServer.robot(id);
                switch (w[0]) {
                    case "online": r.setOnline(true); break;
                    case "offline": r.setOnline(false); break;
                    case "status": r.pushStatus(); break;
                    case "notice": r.notice(); break;
                    case "endvideo": r.endVideo(); break;
                    case "kick": socketServer.kick(id); break;
                    case "drop": socketServer.dropConnections(id); break;
                    case "state": {
                        StringBuilder sb = new StringBuilder();
                        socketServer.describe(sb);
                        System.out.print(sb);
                        break;
                    }
                    case "quit": System.exit(0); break;
                    default: System.out.println("unknown command");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        // stdin closed (e.g. run in the background): keep serving.
        Thread.currentThread().join();
    }
}
