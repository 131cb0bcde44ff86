// Part of the stand-in web services (see HttpStandIns): port 5120, told apart by the Host header.
//   linux-api.example  /system/get_matrix.php, show_daily_report.php, get_voice_list.php,
//                      update_voice.php, del_voice.php, update_pic.php, /update/check_update.php,
//                      and /cdata/... (the uploaded voices and avatars)
//   share.example      /wxshare/index.php?url=<video>: the page a WeChat share opens
//   downloads.example  /download/?[type=N&]: the app's download page; /apk/<file>: the packages
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LinuxApi implements HttpHandler {

    static final String BASE = "http://linux-api.example:5120";
    static final String DOWNLOADS = "http://downloads.example:5120";

    /** A backed-up voice clip. */
    static final class Voice {
        String vid;
        int ownerUid;
        int senderUid;
        int senderIsRobot;
        int bindRUid;
        int vlen;
        int msgTime;
        String path;
    }

    private final HttpStandIns web;
    private final List<Voice> voices = new ArrayList<>();
    /** Uploaded files by URL path (/cdata/...). */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private int nextVoice = 1;

    LinuxApi(HttpStandIns web) {
        this.web = web;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        HttpCall call = new HttpCall(exchange);
        HttpStandIns.log(call);
        if ("share.example".equals(call.host)) {
            share(call);
        } else if ("downloads.example".equals(call.host)) {
            downloads(call);
        } else if ("linux-api.example".equals(call.host)) {
            api(call);
        } else {
            call.send(404, "text/plain; charset=UTF-8", ("no such host: " + call.host).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpCall call) throws IOException {
        if (call.path.startsWith("/cdata/")) {
            byte[] data = uploads.get(call.path);
            if (data == null) {
                call.send(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                call.sendFile(HttpCall.mediaType(call.path), data);
            }
            return;
        }
        if (!"POST".equals(call.method)) {
            call.sendJson(HttpStandIns.linuxError(405, "POST only"));
            return;
        }
        switch (call.path) {
            case "/system/get_matrix.php":
                matrix(call);
                break;
            case "/system/show_daily_report.php":
                dailyReport(call);
                break;
            case "/system/get_voice_list.php":
                voiceList(call);
                break;
            case "/system/update_voice.php":
                uploadVoice(call);
                break;
            case "/system/del_voice.php":
                deleteVoices(call);
                break;
            case "/system/update_pic.php":
                uploadPicture(call);
                break;
            case "/update/check_update.php":
                checkUpdate(call);
                break;
            default:
                call.sendJson(HttpStandIns.linuxError(404, "no such api: " + call.path));
        }
    }

    // ---- study ----

    private void matrix(HttpCall call) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("matrix", web.seed.getAsJsonObject("study").getAsJsonArray("matrix"));
        call.sendJson(out);
    }

    private void dailyReport(HttpCall call) throws IOException {
        Integer uid = HttpStandIns.parseInt(call.param("uid"));
        Integer target = HttpStandIns.parseInt(call.param("target_id"));
        if (uid == null || target == null) {
            call.sendJson(HttpStandIns.linuxError(1003, "uid and target_id are required"));
            return;
        }
        String refused = web.sessionCheck(call, uid, "");
        if (refused != null) {
            call.sendJson(HttpStandIns.linuxError(1001, refused));
            return;
        }
        if (!bound(uid, target)) {
            call.sendJson(HttpStandIns.linuxError(1005, "robot " + target + " is not bound to " + uid));
            return;
        }
        JsonElement reports = web.seed.getAsJsonObject("study").getAsJsonObject("reports").get(String.valueOf(target));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("data", reports == null ? new JsonArray() : reports);
        call.sendJson(out);
    }

    private boolean bound(int uid, int robotUid) {
        synchronized (web.store) {
            Store.Robot r = web.store.robot(robotUid);
            return r != null && r.members.contains(uid);
        }
    }

    // ---- voices ----

    private void voiceList(HttpCall call) throws IOException {
        Integer uid = HttpStandIns.parseInt(call.param("uid"));
        Integer start = HttpStandIns.parseInt(call.param("start"));
        Integer size = HttpStandIns.parseInt(call.param("size"));
        if (uid == null || start == null || size == null || start < 0 || size <= 0) {
            call.sendJson(HttpStandIns.linuxError(1003, "uid, start and size are required"));
            return;
        }
        String refused = web.sessionCheck(call, uid, "");
        if (refused != null) {
            call.sendJson(HttpStandIns.linuxError(1001, refused));
            return;
        }
        List<Voice> mine = new ArrayList<>();
        synchronized (voices) {
            for (Voice v : voices) if (v.ownerUid == uid) mine.add(v);
        }
        // newest first
        mine.sort((a, b) -> a.msgTime != b.msgTime ? Integer.compare(b.msgTime, a.msgTime) : b.vid.compareTo(a.vid));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < mine.size() && i < start + size; i++) {
            Voice v = mine.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", v.vid);
            item.put("url", BASE + v.path);
            item.put("bindRUid", v.bindRUid);
            item.put("vlen", v.vlen);
            item.put("msgTime", v.msgTime);
            item.put("sender", v.senderUid);
            item.put("senderIsRobot", v.senderIsRobot);
            item.put("senderHeadUrl", avatarOf(v.senderUid, v.senderIsRobot == 1));
            page.add(item);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("list", page);
        call.sendJson(out);
    }

    private String avatarOf(int uid, boolean robot) {
        synchronized (web.store) {
            if (robot) {
                Store.Robot r = web.store.robot(uid);
                return r == null ? "" : r.avatarUrl;
            }
            Store.Account a = web.store.account(uid);
            return a == null ? "" : a.avatarUrl;
        }
    }

    private void uploadVoice(HttpCall call) throws IOException {
        Integer uid = HttpStandIns.parseInt(call.param("uid"));
        Integer vlen = HttpStandIns.parseInt(call.param("vlen"));
        Integer msgTime = HttpStandIns.parseInt(call.param("msgTime"));
        Integer sender = HttpStandIns.parseInt(call.param("senderUid"));
        Integer senderIsRobot = HttpStandIns.parseInt(call.param("senderIsRobot"));
        Integer robot = HttpStandIns.parseInt(call.param("bindRUid"));
        HttpCall.FilePart file = call.files.get("nfile");
        if (uid == null || vlen == null || msgTime == null || sender == null || senderIsRobot == null
                || robot == null || file == null || file.data.length == 0) {
            call.sendJson(HttpStandIns.linuxError(1003,
                    "nfile, uid, vlen, msgTime, senderUid, senderIsRobot and bindRUid are required"));
            return;
        }
        String refused = web.sessionCheck(call, uid, "");
        if (refused != null) {
            call.sendJson(HttpStandIns.linuxError(1001, refused));
            return;
        }
        if (!bound(uid, robot)) {
            call.sendJson(HttpStandIns.linuxError(1005, "robot " + robot + " is not bound to " + uid));
            return;
        }
        Voice v = new Voice();
        synchronized (voices) {
            v.vid = "v" + web.store.now() + "_" + (nextVoice++);
        }
        v.ownerUid = uid;
        v.senderUid = sender;
        v.senderIsRobot = senderIsRobot == 1 ? 1 : 0;
        v.bindRUid = robot;
        v.vlen = vlen;
        v.msgTime = msgTime;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(msgTime * 1000L));
        v.path = "/cdata/audio/file/" + day + "/" + v.vid + extension(file.fileName, ".wav");
        uploads.put(v.path, file.data);
        synchronized (voices) {
            voices.add(v);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("vid", v.vid);
        out.put("uid", uid);
        out.put("senderUid", v.senderUid);
        out.put("senderIsRobot", v.senderIsRobot);
        out.put("bindRUid", v.bindRUid);
        call.sendJson(out);
    }

    private void deleteVoices(HttpCall call) throws IOException {
        Integer uid = HttpStandIns.parseInt(call.param("uid"));
        if (uid == null) {
            call.sendJson(HttpStandIns.linuxError(1003, "uid is required"));
            return;
        }
        String refused = web.sessionCheck(call, uid, "");
        if (refused != null) {
            call.sendJson(HttpStandIns.linuxError(1001, refused));
            return;
        }
        List<String> vids = new ArrayList<>();
        for (int i = 0; call.param("delObj[" + i + "]") != null; i++) {
            String entry = call.param("delObj[" + i + "]");
            int bar = entry.indexOf('|');
            vids.add(bar < 0 ? entry : entry.substring(0, bar));
        }
        if (vids.isEmpty()) {
            call.sendJson(HttpStandIns.linuxError(1003, "delObj[0] is required"));
            return;
        }
        synchronized (voices) {
            for (String vid : vids) {
                if (find(vid, uid) == null) {
                    call.sendJson(HttpStandIns.linuxError(1004, "no voice " + vid + " of uid " + uid));
                    return;
                }
            }
            for (Iterator<Voice> it = voices.iterator(); it.hasNext(); ) {
                Voice v = it.next();
                if (v.ownerUid == uid && vids.contains(v.vid)) {
                    uploads.remove(v.path);
                    it.remove();
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("error_code", 0);
        out.put("error_desc", "");
        call.sendJson(out);
    }

    private Voice find(String vid, int owner) {
        for (Voice v : voices) if (v.vid.equals(vid) && v.ownerUid == owner) return v;
        return null;
    }

    // ---- avatar ----

    private void uploadPicture(HttpCall call) throws IOException {
        Integer uid = HttpStandIns.parseInt(call.param("uid"));
        Integer isRobot = HttpStandIns.parseInt(call.param("is_robot"));
        HttpCall.FilePart pic = call.files.get("pic");
        if (uid == null || isRobot == null || pic == null || pic.data.length == 0) {
            call.sendJson(HttpStandIns.linuxError(1003, "pic, uid and is_robot are required"));
            return;
        }
        // S1p: the is_robot value sits between the session and rand.
        String refused = web.sessionCheck(call, uid, String.valueOf(isRobot));
        if (refused != null) {
            call.sendJson(HttpStandIns.linuxError(1001, refused));
            return;
        }
        if (pic.data.length > 2 * 1024 * 1024) {
            call.sendJson(HttpStandIns.linuxError(1006, "picture larger than 2 MB"));
            return;
        }
        String ext = extension(pic.fileName, ".jpg");
        if (!HttpCall.mediaType(ext).startsWith("image/")) ext = ".jpg";
        String path = "/cdata/pic/" + uid + "_" + System.currentTimeMillis() + ext;
        String url = BASE + path;
        synchronized (web.store) {
            Store.Account a = web.store.account(uid);
            if (a == null) {
                call.sendJson(HttpStandIns.linuxError(1004, "no user " + uid));
                return;
            }
            uploads.put(path, pic.data);
            a.avatarUrl = url;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("url", url);
        call.sendJson(out);
    }

    private static String extension(String fileName, String fallback) {
        if (fileName == null) return fallback;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.length() - 6) return fallback;
        String ext = fileName.substring(dot).toLowerCase(Locale.ROOT);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : fallback;
    }

    // ---- update check ----

    private void checkUpdate(HttpCall call) throws IOException {
        String pkg = call.param("package_name");
        Integer code = HttpStandIns.parseInt(call.param("version_code"));
        JsonObject latest = update(pkg);
        Map<String, Object> out = new LinkedHashMap<>();
        if (latest == null || code == null) {
            out.put("update", "Error");
            out.put("error_desc", latest == null ? "unknown package " + pkg : "version_code is required");
            call.sendJson(out);
            return;
        }
        boolean newer = code < latest.get("versionCode").getAsInt();
        out.put("update", newer ? "Yes" : "No");
        out.put("new_version", latest.get("versionName").getAsString());
        if (newer) {
            String apk = latest.get("apkFile").getAsString();
            out.put("apk_url", DOWNLOADS + "/apk/" + apk);
            out.put("update_log", latest.get("updateLog").getAsString());
            out.put("new_md5", md5(new File(new File(web.mediaDir, "apk"), apk)));
        }
        call.sendJson(out);
    }

    private JsonObject update(String pkg) {
        for (JsonElement e : web.seed.getAsJsonArray("updates")) {
            if (e.getAsJsonObject().get("packageName").getAsString().equals(pkg)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String md5(File f) throws IOException {
        try {
            return Store.hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- share and downloads ----

    private void share(HttpCall call) throws IOException {
        if (!"/wxshare/index.php".equals(call.path)) {
            call.sendHtml(404, "<!DOCTYPE html><html><body>not found</body></html>");
            return;
        }
        String video = call.rawQueryTail("url");
        if (video == null || video.isEmpty()) {
            call.sendHtml(400, "<!DOCTYPE html><html><body>no video</body></html>");
            return;
        }
        String v = HttpCall.escapeHtml(video);
        call.sendHtml(200, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>分享视频</title></head>\n"
                + "<body><h1>分享视频</h1>\n<video controls width=\"100%\" src=\"" + v + "\"></video>\n"
                + "<p><a href=\"" + v + "\">" + v + "</a></p></body></html>\n");
    }

    private void downloads(HttpCall call) throws IOException {
        if (call.path.startsWith("/apk/")) {
            web.serveMediaFile(call, HttpCall.decode(call.path));
            return;
        }
        if (!"/download/".equals(call.path) && !"/download".equals(call.path)) {
            call.sendHtml(404, "<!DOCTYPE html><html><body>not found</body></html>");
            return;
        }
        String type = call.param("type") == null ? "" : call.param("type");
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>下载</title></head>\n<body>\n");
        int shown = 0;
        for (JsonElement e : web.seed.getAsJsonArray("updates")) {
            JsonObject u = e.getAsJsonObject();
            String forType = u.has("downloadType") ? u.get("downloadType").getAsString() : "";
            if (!forType.equals(type)) continue;
            String apk = DOWNLOADS + "/apk/" + u.get("apkFile").getAsString();
            html.append("<h1>").append(HttpCall.escapeHtml(u.get("packageName").getAsString())).append(' ')
                    .append(HttpCall.escapeHtml(u.get("versionName").getAsString())).append("</h1>\n<pre>")
                    .append(HttpCall.escapeHtml(u.get("updateLog").getAsString())).append("</pre>\n<p><a href=\"")
                    .append(HttpCall.escapeHtml(apk)).append("\">下载</a></p>\n");
            shown++;
        }
        if (shown == 0) html.append("<p>暂无可下载的版本</p>\n");
        html.append("</body></html>\n");
        call.sendHtml(shown == 0 ? 404 : 200, html.toString());
    }
}
