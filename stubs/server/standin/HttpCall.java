// Part of the stand-in web services (see HttpStandIns): one HTTP request as the stand-ins read it
// (host, path, query, form, multipart and JSON bodies) and the ways they answer it (JSON, HTML,
// files with byte ranges). Written for com.sun.net.httpserver.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class HttpCall {

    /** One uploaded file part. */
    static final class FilePart {
        final String fileName;
        final byte[] data;

        FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final HttpExchange ex;
    final String method;
    final String host;
    final String path;
    final String rawQuery;
    final byte[] body;
    final Map<String, String> params = new TreeMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();

    HttpCall(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) h = "";
        int colon = h.lastIndexOf(':');
        // The port is cut off only when the last colon follows any ']', so a bracketed IPv6 host
        // such as [::1]:5120 becomes [::1] while a bare [::1] keeps its colons.
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        this.host = h.toLowerCase(Locale.ROOT);
        this.path = ex.getRequestURI().getRawPath();
        this.rawQuery = ex.getRequestURI().getRawQuery();
        this.body = readAll(ex.getRequestBody());
        parseForm(rawQuery, params);
        String type = contentType().toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (type.startsWith("application/x-www-form-urlencoded")
                || (type.isEmpty() && body.length > 0 && body[0] != '{')) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    String contentType() {
        String t = ex.getRequestHeaders().getFirst("Content-Type");
        return t == null ? "" : t.trim();
    }

    String param(String name) {
        return params.get(name);
    }

    /** The request body as a JSON object, or null when it is not one. */
    JsonObject json() {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The raw text after "name=" in the query, undecoded, up to the end (for share links). */
    String rawQueryTail(String name) {
        if (rawQuery == null) return null;
        String key = name + "=";
        if (rawQuery.startsWith(key)) return rawQuery.substring(key.length());
        // The tail runs to the end of the query, so any pairs after the named one come back with
        // it, still encoded.
        int at = rawQuery.indexOf("&" + key);
        return at < 0 ? null : rawQuery.substring(at + 1 + key.length());
    }

    // ---- answers ----

    void sendJson(Object value) throws IOException {
        String text = value instanceof String ? (String) value : GSON.toJson(value);
        send(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void sendHtml(int status, String html) throws IOException {
        send(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    /** Serves bytes as a file: HEAD, Accept-Ranges and single "bytes=" ranges (206 / 416). */
    void sendFile(String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        long len = data.length;
        long from = 0;
        long to = len - 1;
        int status = 200;
        // A Range with a comma, another unit or an unparsable number is ignored and the whole file
        // goes out with 200, as HTTP permits; only a single bytes range is honoured.
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=") && range.indexOf(',') < 0) {
            String spec = range.trim().substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long n = Long.parseLong(spec.substring(1).trim());
                    from = Math.max(0, len - n);
                } else {
                    from = Long.parseLong(spec.substring(0, dash).trim());
                    String end = spec.substring(dash + 1).trim();
                    if (!end.isEmpty()) to = Math.min(len - 1, Long.parseLong(end));
                }
                status = 206;
            } catch (RuntimeException badRange) {
                from = 0;
                to = len - 1;
            }
            if (status == 206 && (from >= len || from > to)) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(416, type, new byte[0]);
                return;
            }
        }
        if (status == 206) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(method);
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
        ex.sendResponseHeaders(status, head ? -1 : (part.length == 0 ? -1 : part.length));
        if (!head && part.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(part);
            }
        }
        ex.close();
    }

    static String mediaType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (n.endsWith(".json")) return "application/json; charset=UTF-8";
        return "application/octet-stream";
    }

    static String escapeHtml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- parsing ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** k=v&k=v; values may come URL-encoded or raw (with [ ] | : ,), so decoding is lenient. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        // Text without % or + is kept as is, and a malformed escape returns the raw text instead
        // of failing, which lets the raw values named above through.
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) return s;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Multipart per RFC 7578, read leniently: a chunk between two boundary lines that carries no
     * Content-Disposition (such as a lone Content-Type line written ahead of a boundary) is
     * skipped, and header lines may come in any order.
     */
    private void parseMultipart(String lowerType) {
        String original = contentType();
        int at = lowerType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = original.substring(at + 9).trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            readPart(start, end);
            pos = next;
        }
    }

    private void readPart(int start, int end) {
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int sepLen = 4;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            sepLen = 2;
        }
        if (headEnd < 0 || headEnd > end) return;
        String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
            name = attribute(line, "name");
            fileName = attribute(line, "filename");
        }
        // A part with no name attribute is dropped; when several Content-Disposition lines appear,
        // the last one wins.
        if (name == null) return;
        int dataStart = headEnd + sepLen;
        int dataEnd = end;
        // One trailing CRLF or LF before the next boundary belongs to the delimiter and is cut
        // from the data.
        if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
        else if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\n') dataEnd -= 1;
        byte[] data = new byte[dataEnd - dataStart];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            files.put(name, new FilePart(fileName, data));
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String line, String key) {
        String lower = line.toLowerCase(Locale.ROOT);
        int from = 0;
        while (true) {
            int at = lower.indexOf(key + "=", from);
            if (at < 0) return null;
            char before = at == 0 ? ' ' : lower.charAt(at - 1);
            if (before == ' ' || before == ';' || before == '\t') {
                int v = at + key.length() + 1;
                if (v < line.length() && line.charAt(v) == '"') {
                    int close = line.indexOf('"', v + 1);
                    return close < 0 ? line.substring(v + 1) : line.substring(v + 1, close);
                }
                int stop = line.indexOf(';', v);
                return (stop < 0 ? line.substring(v) : line.substring(v, stop)).trim();
            }
            from = at + 1;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
