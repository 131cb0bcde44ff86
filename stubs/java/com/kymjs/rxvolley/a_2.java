// Stand-in for RxVolley 1.1.x com.kymjs.rxvolley.RxVolley and its Builder, under the shrunk names the callers use (a_2, a_3).
package com.kymjs.rxvolley;

import com.kymjs.rxvolley.a.d;
import com.kymjs.rxvolley.http.l;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/** The HTTP client: requests are set up and run through {@link a_3}. */
public class a_2 {

    /** GET answers kept for shouldCache requests: URL -> (expiry ms, body). */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    /**
     * Builder: url, params, cache, retry policy, content type, timeout, method; {@link #a()} gives an
     * Observable that sends the request over HttpURLConnection each time it is subscribed (on the
     * subscribing thread) and emits one result. Any HTTP answer or transport failure comes as a
     * result: {@code a()} is true only for a 2xx answer. Not final: callers subclass it in an
     * initializer block.
     */
    public static class a_3 {
        private String url;
        private d params;
        private boolean shouldCache;
        private l retryPolicy;
        private int contentType;      // 0 form, 1 JSON
        private int timeout;          // ms; 0 = not set
        private int cacheMinutes;
        private int method;           // 0 GET, 1 POST

        public a_3() {
        }

        /** url */
        public a_3 a(String url) {
            this.url = url;
            return this;
        }

        /** params (null: no parameters) */
        public a_3 a(d params) {
            this.params = params;
            return this;
        }

        /** shouldCache: keep a GET's 2xx answer for the cacheTime. */
        public a_3 a(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        /** retryPolicy */
        public a_3 a(l retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /** contentType: 0 FORM, 1 JSON */
        public a_3 a(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /** timeout: connect and read timeout in ms */
        public a_3 b(int timeoutMs) {
            this.timeout = timeoutMs;
            return this;
        }

        /** cacheTime in minutes */
        public a_3 c(int minutes) {
            this.cacheMinutes = minutes;
            return this;
        }

        /** httpMethod: 0 GET, 1 POST */
        public a_3 d(int method) {
            this.method = method;
            return this;
        }

        /** getResult */
        public Observable<com.kymjs.rxvolley.c.a_2> a() {
            final Request request = new Request(this);
            return Observable.fromCallable(request::run);
        }
    }

    /** One request's settings, fixed when the Observable is made. */
    private static final class Request {
        private static final int DEFAULT_TIMEOUT_MS = 5000;

        final String url;
        final d params;
        final boolean cache;
        final int contentType;
        final int timeout;
        final long cacheMs;
        final String method;

        Request(a_3 b) {
            if (b.url == null) throw new IllegalArgumentException("no url");
            // This stub accepts only GET (0) and POST (1) and throws for any other code, unlike
            // RxVolley, which, like Volley, also takes codes for PUT, DELETE and other methods.
            if (b.method != 0 && b.method != 1) throw new IllegalArgumentException("unsupported http method " + b.method);
            url = b.url;
            params = b.params;
            contentType = b.contentType;
            method = b.method == 0 ? "GET" : "POST";
            // This stub reads the retry policy only for its timeout and never calls its retry
            // method, so each request gets one attempt. RxVolley, like Volley, asks the policy
            // after a failed attempt whether to try again.
            int policyTimeout = b.retryPolicy != null ? b.retryPolicy.a() : 0;
            timeout = b.timeout > 0 ? b.timeout : policyTimeout > 0 ? policyTimeout : DEFAULT_TIMEOUT_MS;
            cache = b.shouldCache && b.method == 0 && b.cacheMinutes > 0;
            cacheMs = b.cacheMinutes * 60_000L;
        }

        com.kymjs.rxvolley.c.a_2 run() {
            String target = url;
            if (method.equals("GET") && params != null && !params.textFields().isEmpty()) {
                target += (target.indexOf('?') >= 0 ? "&" : "?") + formEncode(params.textFields());
            }
            if (cache) {
                Object[] hit = CACHE.get(target);
                if (hit != null && (Long) hit[0] > System.currentTimeMillis()) return new com.kymjs.rxvolley.c.a_2(true, (byte[]) hit[1]);
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                conn.setRequestProperty("Accept-Encoding", "identity");
                byte[] body = null;
                if (method.equals("POST")) {
                    String boundary = null;
                    if (contentType == 1) {
                        String json = params != null && params.jsonBody() != null ? params.jsonBody() : "";
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        body = json.getBytes(StandardCharsets.UTF_8);
                    } else if (params != null && !params.fileParts().isEmpty()) {
                        boundary = "----standin" + UUID.randomUUID().toString().replace("-", "");
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        body = multipart(boundary);
                    } else {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        body = (params == null ? "" : formEncode(params.textFields())).getBytes(StandardCharsets.UTF_8);
                    }
                }
                if (params != null) {
                    for (Map.Entry<String, String> h : params.extraHeaders().entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = conn.getResponseCode();
                boolean ok = status >= 200 && status < 300;
                byte[] data = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
                if (ok && cache) CACHE.put(target, new Object[]{System.currentTimeMillis() + cacheMs, data});
                return new com.kymjs.rxvolley.c.a_2(ok, data);
            } catch (IOException | RuntimeException e) {
                // No answer (refused, timed out, bad URL, TLS): a failed result, as the callers expect.
                return new com.kymjs.rxvolley.c.a_2(false, new byte[0]);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        private byte[] multipart(String boundary) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> f : params.textFields().entrySet()) {
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n"
                        + "Content-Transfer-Encoding: 8bit\r\n\r\n"
                        + f.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> f : params.fileParts().entrySet()) {
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\"" + f.getValue().getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n"
                        + "Content-Transfer-Encoding: binary\r\n\r\n");
                try (InputStream in = new FileInputStream(f.getValue())) {
                    out.write(readAll(in));
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }

        private static String formEncode(Map<String, String> fields) {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return sb.toString();
        }

        private static byte[] readAll(InputStream in) throws IOException {
            if (in == null) return new byte[0];
            try (InputStream src = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = src.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        }
    }
}
