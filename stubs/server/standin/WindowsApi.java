// Part of the stand-in web services (see HttpStandIns): windows-api.example:8080.
//   /RobotService/GetVerifyCode, Regist, FindPassword, GetBannerContent?type=N
//   /StoryService/GetCategorys, GetAlbum (signed with the story salt from http.properties)
// No SMS goes out: a code is printed on the console and kept for HttpStandIns.verifyCode(phone).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class WindowsApi implements HttpHandler {

    /** An issued SMS verification code. */
    static final class Code {
        String code;
        long issuedAt;    // seconds
        boolean used;
    }

    private final HttpStandIns web;
    private final Map<String, Code> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    WindowsApi(HttpStandIns web) {
        this.web = web;
    }

    String latestCode(String phone) {
        synchronized (codes) {
            Code c = codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        HttpCall call = new HttpCall(exchange);
        HttpStandIns.log(call);
        if (!"windows-api.example".equals(call.host)) {
            call.sendJson(error(404, "no such host: " + call.host));
            return;
        }
        switch (call.path) {
            case "/RobotService/GetVerifyCode":
                verifyCode(call);
                break;
            case "/RobotService/Regist":
                register(call);
                break;
            case "/RobotService/FindPassword":
                resetPassword(call);
                break;
            case "/RobotService/GetBannerContent":
                banners(call);
                break;
            case "/StoryService/GetCategorys":
                storyCategories(call);
                break;
            case "/StoryService/GetAlbum":
                storyAlbums(call);
                break;
            default:
                call.sendJson(error(404, "no such api: " + call.path));
        }
    }

    private static Map<String, Object> error(int code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("error_code", code);
        m.put("error_desc", desc);
        m.put("ext_info", "");
        return m;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("error_code", 0);
        m.put("error_desc", "");
        m.put("ext_info", "");
        return m;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    // ---- accounts ----

    private void verifyCode(HttpCall call) throws IOException {
        String phone = call.param("phoneNum");
        if (!isPhone(phone)) {
            call.sendJson(error(400, "phoneNum must be 11 digits"));
            return;
        }
        long now = web.store.now();
        Code c;
        synchronized (codes) {
            Code last = codes.get(phone);
            if (last != null && !last.used && now - last.issuedAt < web.setting("verify.interval", 60)) {
                call.sendJson(error(429, "a code was sent less than " + web.setting("verify.interval", 60) + " s ago"));
                return;
            }
            c = new Code();
            String fixed = web.setting("verify.fixedCode", "");
            c.code = fixed.isEmpty() ? String.format("%06d", random.nextInt(1000000)) : fixed;
            c.issuedAt = now;
            codes.put(phone, c);
        }
        System.out.println("[web] SMS verification code for " + phone + ": " + c.code);
        call.sendJson(ok());
    }

    /** Takes the code if it is the one issued for phone, unused and not expired. */
    private boolean consume(String phone, String code) {
        synchronized (codes) {
            Code c = codes.get(phone);
            if (c == null || c.used || code == null || !c.code.equals(code.trim())
                    || web.store.now() - c.issuedAt > web.setting("verify.ttl", 600)) {
                return false;
            }
            c.used = true;
            return true;
        }
    }

    private void register(HttpCall call) throws IOException {
        String phone = call.param("phoneNum");
        String password = call.param("password");
        if (!isPhone(phone) || password == null || !password.matches("[0-9a-fA-F]{32}")
                || !"1".equals(call.param("accountType"))) {
            call.sendJson(error(400, "phoneNum, password (md5) and accountType=1 are required"));
            return;
        }
        if (web.store.find(phone) != null) {
            call.sendJson(error(0, "this phone is already registered"));
            return;
        }
        if (!consume(phone, call.param("verifyCode"))) {
            call.sendJson(error(404, "verification code error"));
            return;
        }
        Store.Account a = web.store.register(phone, password);
        if (a == null) {
            call.sendJson(error(0, "this phone is already registered"));
            return;
        }
        System.out.println("[web] registered " + phone + " as uid " + a.uid);
        call.sendJson(ok());
    }

    private void resetPassword(HttpCall call) throws IOException {
        String phone = call.param("phoneNum");
        String password = call.param("password");
        if (!isPhone(phone) || password == null || !password.matches("[0-9a-fA-F]{32}")) {
            call.sendJson(error(400, "phoneNum and password (md5) are required"));
            return;
        }
        if (web.store.find(phone) == null) {
            call.sendJson(error(103, "no account for this phone"));
            return;
        }
        if (!consume(phone, call.param("verifyCode"))) {
            call.sendJson(error(404, "verification code error"));
            return;
        }
        web.store.setPassword(phone, password);
        call.sendJson(ok());
    }

    // ---- banners and stories ----

    private void banners(HttpCall call) throws IOException {
        Integer type = HttpStandIns.parseInt(call.param("type"));
        JsonArray out = new JsonArray();
        for (JsonElement e : web.seed.getAsJsonArray("banners")) {
            if (type == null || e.getAsJsonObject().get("type").getAsInt() == type) out.add(e);
        }
        call.sendJson(out);
    }

    private void storyCategories(HttpCall call) throws IOException {
        String refused = web.saltCheck(call);
        if (refused != null) {
            call.sendJson(storyError(refused));
            return;
        }
        call.sendJson(story(web.seed.getAsJsonObject("story").getAsJsonArray("categories")));
    }

    private void storyAlbums(HttpCall call) throws IOException {
        String refused = web.saltCheck(call);
        Integer category = HttpStandIns.parseInt(call.param("categoryId"));
        if (refused != null || category == null) {
            call.sendJson(storyError(refused != null ? refused : "categoryId is required"));
            return;
        }
        JsonArray albums = new JsonArray();
        for (JsonElement e : web.seed.getAsJsonObject("story").getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            if (album.get("CategoryId").getAsInt() == category) albums.add(album);
        }
        call.sendJson(story(albums));
    }

    private static Map<String, Object> story(JsonArray data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("error_desc", "");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> storyError(String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("error_desc", desc);
        m.put("data", null);
        return m;
    }
}
