// Part of the stand-in web services (see HttpStandIns): port 443 over TLS, told apart by Host.
//   music-proxy.example    /?method=getToken, /?method=getCategory&access_token=T
//   iot-ai.tuling123.com   POST /open/album/top, /open/album/list, /open/audio/list ?access_token=T
//                          (JSON bodies; pages counted from 1)
// The catalogue is the "music" part of web-seed.json. Tokens carry their issue time and an HMAC,
// so they hold across restarts without being stored.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class MusicApi implements HttpHandler {

    private final HttpStandIns web;
    private final JsonObject music;
    private final String mediaBase;

    MusicApi(HttpStandIns web) {
        this.web = web;
        this.music = web.seed.getAsJsonObject("music");
        this.mediaBase = music.get("mediaBase").getAsString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        HttpCall call = new HttpCall(exchange);
        HttpStandIns.log(call);
        if ("music-proxy.example".equals(call.host)) {
            proxy(call);
        } else if ("iot-ai.tuling123.com".equals(call.host)) {
            iot(call);
        } else {
            call.sendJson(status(404, "no such host: " + call.host));
        }
    }

    private static Map<String, Object> status(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", code);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> ok(Object body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 200);
        m.put("body", body);
        return m;
    }

    // ---- tokens ----

    private String sign(String issued) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(web.setting("music.tokenKey", "stand-in").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Store.hex(mac.doFinal(issued.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String issueToken() {
        String issued = Long.toHexString(web.store.now());
        return issued + "." + sign(issued);
    }

    private boolean validToken(String token) {
        if (token == null) return false;
        int dot = token.indexOf('.');
        if (dot <= 0) return false;
        String issued = token.substring(0, dot);
        if (!sign(issued).equals(token.substring(dot + 1))) return false;
        long at;
        try {
            at = Long.parseLong(issued, 16);
        } catch (NumberFormatException e) {
            return false;
        }
        long now = web.store.now();
        return at <= now + 60 && now - at <= web.setting("music.tokenTtl", 7200);
    }

    // ---- music-proxy.example ----

    private void proxy(HttpCall call) throws IOException {
        if (!"/".equals(call.path)) {
            call.sendJson(status(404, "no such path: " + call.path));
            return;
        }
        String method = call.param("method");
        if ("getToken".equals(method)) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("accessToken", issueToken());
            body.put("expiresIn", web.setting("music.tokenTtl", 7200));
            call.sendJson(ok(body));
        } else if ("getCategory".equals(method)) {
            if (!validToken(call.param("access_token"))) {
                call.sendJson(status(401, "invalid token"));
                return;
            }
            List<Map<String, Object>> body = new ArrayList<>();
            for (JsonElement e : music.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", c.get("id").getAsLong());
                item.put("name", c.get("name").getAsString());
                item.put("coverUrl", mediaBase + "/cover/" + c.get("cover").getAsString());
                body.add(item);
            }
            call.sendJson(ok(body));
        } else {
            call.sendJson(status(400, "unknown method: " + method));
        }
    }

    // ---- iot-ai.tuling123.com ----

    private void iot(HttpCall call) throws IOException {
        if (!"POST".equals(call.method)) {
            call.sendJson(status(405, "POST only"));
            return;
        }
        if (!validToken(call.param("access_token"))) {
            call.sendJson(status(401, "invalid token"));
            return;
        }
        JsonObject q = call.json();
        if (q == null || !q.has("size") || !q.has("page")) {
            call.sendJson(status(400, "a JSON body with size and page is required"));
            return;
        }
        int size = q.get("size").getAsInt();
        int page = q.get("page").getAsInt();
        if (size <= 0 || page <= 0) {
            call.sendJson(status(400, "size and page start at 1"));
            return;
        }
        boolean publicOnly = !q.has("scope") || "PUBLIC".equalsIgnoreCase(q.get("scope").getAsString());
        boolean descending = q.has("direction") && "desc".equalsIgnoreCase(q.get("direction").getAsString());
        String title = q.has("title") ? q.get("title").getAsString().toLowerCase(Locale.ROOT) : null;
        switch (call.path) {
            case "/open/album/top": {
                String type = q.has("type") ? q.get("type").getAsString() : "";
                final String key;
                if ("HOTTEST".equals(type)) key = "playCount";
                else if ("LATEST".equals(type)) key = "createTime";
                else {
                    call.sendJson(status(400, "type must be HOTTEST or LATEST"));
                    return;
                }
                List<JsonObject> albums = albums(true, null, null);
                albums.sort(Comparator.comparingLong((JsonObject a) -> -a.get(key).getAsLong())
                        .thenComparingLong(a -> a.get("id").getAsLong()));
                call.sendJson(ok(page(albums, page, size, true)));
                break;
            }
            case "/open/album/list": {
                Long parent = q.has("categoryParentId") ? q.get("categoryParentId").getAsLong() : null;
                if (parent == null && title == null) {
                    call.sendJson(status(400, "categoryParentId or title is required"));
                    return;
                }
                List<JsonObject> albums = albums(publicOnly, parent, title);
                sortById(albums, descending);
                call.sendJson(ok(page(albums, page, size, true)));
                break;
            }
            case "/open/audio/list": {
                Long album = q.has("albumId") ? q.get("albumId").getAsLong() : null;
                if (album == null && title == null) {
                    call.sendJson(status(400, "albumId or title is required"));
                    return;
                }
                List<JsonObject> audios = new ArrayList<>();
                for (JsonElement e : music.getAsJsonArray("audios")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject owner = album(a.get("albumId").getAsLong());
                    if (owner == null || (publicOnly && !"PUBLIC".equals(owner.get("scope").getAsString()))) continue;
                    if (album != null && a.get("albumId").getAsLong() != album) continue;
                    if (title != null && !a.get("name").getAsString().toLowerCase(Locale.ROOT).contains(title)) continue;
                    audios.add(a);
                }
                sortById(audios, descending);
                call.sendJson(ok(page(audios, page, size, false)));
                break;
            }
            default:
                call.sendJson(status(404, "no such path: " + call.path));
        }
    }

    private static void sortById(List<JsonObject> items, boolean descending) {
        Comparator<JsonObject> byId = Comparator.comparingLong(a -> a.get("id").getAsLong());
        items.sort(descending ? byId.reversed() : byId);
    }

    private List<JsonObject> albums(boolean publicOnly, Long parent, String title) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : music.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            if (publicOnly && !"PUBLIC".equals(a.get("scope").getAsString())) continue;
            if (parent != null && a.get("categoryParentId").getAsLong() != parent) continue;
            if (title != null && !a.get("name").getAsString().toLowerCase(Locale.ROOT).contains(title)) continue;
            out.add(a);
        }
        return out;
    }

    private JsonObject album(long id) {
        for (JsonElement e : music.getAsJsonArray("albums")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private String categoryName(long id) {
        for (JsonElement e : music.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() == id) return c.get("name").getAsString();
        }
        return "";
    }

    /** One page (counted from 1) of albums or audios, in the paged envelope. */
    private Map<String, Object> page(List<JsonObject> all, int page, int size, boolean albums) {
        List<Map<String, Object>> content = new ArrayList<>();
        long from = (long) (page - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            JsonObject item = all.get((int) i);
            content.add(albums ? albumItem(item) : audioItem(item));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("number", page);
        body.put("size", size);
        body.put("totalElements", all.size());
        body.put("totalPages", (all.size() + size - 1) / size);
        body.put("content", content);
        return body;
    }

    private Map<String, Object> albumItem(JsonObject a) {
        long id = a.get("id").getAsLong();
        int audios = 0;
        for (JsonElement e : music.getAsJsonArray("audios")) {
            if (e.getAsJsonObject().get("albumId").getAsLong() == id) audios++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", a.get("name").getAsString());
        m.put("picCover", mediaBase + "/cover/" + a.get("cover").getAsString());
        m.put("audioTotal", audios);
        m.put("categoryId", a.get("categoryId").getAsLong());
        m.put("createTime", a.get("createTime").getAsLong());
        m.put("updateTime", a.get("createTime").getAsLong());
        m.put("ageFrom", a.get("ageFrom").getAsInt());
        m.put("ageTo", a.get("ageTo").getAsInt());
        m.put("description", a.get("description").getAsString());
        m.put("tags", new JsonArray());
        return m;
    }

    private Map<String, Object> audioItem(JsonObject a) {
        JsonObject owner = album(a.get("albumId").getAsLong());
        int chapter = 0;
        for (JsonElement e : music.getAsJsonArray("audios")) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("albumId").getAsLong() == a.get("albumId").getAsLong()
                    && other.get("id").getAsLong() < a.get("id").getAsLong()) chapter++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.get("id").getAsLong());
        m.put("name", a.get("name").getAsString());
        m.put("picCover", null);
        m.put("categoryId", owner.get("categoryId").getAsLong());
        m.put("createTime", a.get("createTime").getAsLong());
        m.put("updateTime", a.get("createTime").getAsLong());
        m.put("description", null);
        m.put("authors", new JsonArray());
        m.put("performers", new JsonArray());
        m.put("composers", new JsonArray());
        m.put("lyric", null);
        m.put("downloadUrl", mediaBase + "/audio/" + a.get("file").getAsString());
        m.put("duration", a.get("duration").getAsLong());
        m.put("chapter", chapter);
        m.put("ageFrom", owner.get("ageFrom").getAsInt());
        m.put("ageTo", owner.get("ageTo").getAsInt());
        m.put("categoryName", categoryName(owner.get("categoryParentId").getAsLong()));
        m.put("tags", new JsonArray());
        return m;
    }
}
