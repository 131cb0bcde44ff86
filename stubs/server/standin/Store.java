// Stand-in for the back end's shared account store: the users, robots, bindings and sessions
// that the socket server (socket-host.example:5000) and the HTTP services (windows-api.example,
// linux-api.example) both see. Seeded from seed.json beside this file; kept in memory.
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** A user account. Passwords are kept as lowercase md5hex(plain), which is what Regist sends. */
    public static class Account {
        public int uid;
        public String phone;          // 11 digits, no country code
        public String pswMd5;
        public String nickname = "";
        public String avatarUrl = "";
        public int sex;
        public String email = "";
        public int defaultRobot;      // 0 = none
        public String easeName;
        public String easePsw;
        public Map<String, String> keyValues = new LinkedHashMap<>();
    }

    /** A robot as the server knows it (its device state lives in StandInRobot). */
    public static class Robot {
        public int uid;
        public String nickname = "";
        public String avatarUrl = "";
        public int sex;
        public String joinCode;
        public String easeName;
        public String easePsw;
        public String groupId;
        public Set<Integer> members = new LinkedHashSet<>();
        public Map<String, String> keyValues = new LinkedHashMap<>();
    }

    public static class Session {
        public int uid;
        public boolean isRobot;
        public String key;
        public long issuedAt;        // server seconds
    }

    /** The shape of seed.json. */
    public static class Seed {
        public List<Account> accounts = new ArrayList<>();
        public List<Robot> robots = new ArrayList<>();
        public List<StandInRobot.Device> devices = new ArrayList<>();   // the robots' own state
        public List<String> ads = new ArrayList<>();
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Robot> robots = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final List<String> ads = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private int nextUid = 100;

    public Store(Seed seed) {
        this.seed = seed;
        for (Account a : seed.accounts) {
            if (a.keyValues == null) a.keyValues = new LinkedHashMap<>();
            accounts.put(a.uid, a);
            nextUid = Math.max(nextUid, a.uid + 1);
        }
        for (Robot r : seed.robots) {
            if (r.members == null) r.members = new LinkedHashSet<>();
            if (r.keyValues == null) r.keyValues = new LinkedHashMap<>();
            robots.put(r.uid, r);
            nextUid = Math.max(nextUid, r.uid + 1);
        }
        if (seed.ads != null) ads.addAll(seed.ads);
    }

    /** Reads the seed file: -Dstandin.seed, else stubs/server/standin/seed.json under the working dir. */
    public static Store load() {
        String path = System.getProperty("standin.seed", "stubs/server/standin/seed.json");
        File f = new File(path);
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(r, Seed.class));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed not readable: " + f.getAbsolutePath(), e);
        }
    }

    public Seed seed() {
        return seed;
    }

    /** The server clock, in Unix seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- accounts ----

    private static String bare(String phone) {
        if (phone == null) return null;
        int plus = phone.indexOf('+');
        return plus >= 0 ? phone.substring(plus + 1) : phone;
    }

    /** Creates an account; null if the phone is taken. pswMd5 = md5hex(plain password). */
    public synchronized Account register(String phone, String pswMd5) {
        if (find(phone) != null) return null;
        Account a = new Account();
        a.uid = nextUid++;
        a.phone = bare(phone);
        a.pswMd5 = pswMd5.toLowerCase();
        a.nickname = a.phone;
        a.easeName = "user" + a.uid;
        a.easePsw = randomHex(8);
        accounts.put(a.uid, a);
        return a;
    }

    /** By phone, with or without a "86+" prefix; or by email. */
    public synchronized Account find(String phoneOrEmail) {
        String p = bare(phoneOrEmail);
        for (Account a : accounts.values()) {
            if (p != null && (p.equals(a.phone) || phoneOrEmail.equalsIgnoreCase(a.email))) return a;
        }
        return null;
    }

    public synchronized Account account(int uid) {
        return accounts.get(uid);
    }

    public synchronized boolean setPassword(String phone, String pswMd5) {
        Account a = find(phone);
        if (a == null) return false;
        a.pswMd5 = pswMd5.toLowerCase();
        return true;
    }

    // ---- robots and bindings ----

    public synchronized Robot robot(int uid) {
        return robots.get(uid);
    }

    public synchronized List<Robot> robotsOf(int userUid) {
        List<Robot> out = new ArrayList<>();
        for (Robot r : robots.values()) if (r.members.contains(userUid)) out.add(r);
        return out;
    }

    public synchronized void setRobotNickname(int robotUid, String nickname) {
        Robot r = robots.get(robotUid);
        if (r != null) r.nickname = nickname;
    }

    public synchronized Robot robotByJoinCode(String code) {
        for (Robot r : robots.values()) if (r.joinCode != null && r.joinCode.equals(code)) return r;
        return null;
    }

    // ---- sessions ----

    public synchronized Session issueSession(int uid, boolean isRobot) {
        Session s = new Session();
        s.uid = uid;
        s.isRobot = isRobot;
        s.key = randomHex(16);
        s.issuedAt = now();
        sessions.put(uid, s);
        return s;
    }

    public synchronized Session sessionOf(int uid) {
        return sessions.get(uid);
    }

    public synchronized Session sessionByKey(String key) {
        for (Session s : sessions.values()) if (s.key.equals(key)) return s;
        return null;
    }

    public synchronized void dropSession(int uid) {
        sessions.remove(uid);
    }

    // ---- ads ----

    public synchronized List<String> ads() {
        return new ArrayList<>(ads);
    }

    /** Replaces the ad rules that cmd 508 sends (tests; the seed gives the first ones). */
    public synchronized void setAds(List<String> rules) {
        ads.clear();
        ads.addAll(rules);
    }

    // ---- helpers ----

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
