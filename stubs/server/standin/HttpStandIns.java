// Stand-in for the web services the app names by host (none of them reachable from here):
//   linux-api.example:5120     study matrix and report, voice backup, avatar upload, update check
//   share.example:5120         the WeChat share page (same port: told apart by the Host header)
//   downloads.example:5120     the download page and the APK files
//   windows-api.example:8080   SMS verification code, register, reset password, banners, stories
//   music-proxy.example:443    music token and categories (TLS)
//   iot-ai.tuling123.com:443   albums and audios (TLS)
//   media.example:20000        pictures, audio and video files (byte ranges)
// They answer from the shared Store (accounts, sessions, avatars) and from their own state (codes,
// voices, uploads, tokens), seeded from web-seed.json and configured by http.properties.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HttpStandIns {

    private static HttpStandIns running;

    final Store store;
    final Properties config;
    final JsonObject seed;
    final File mediaDir;
    final LinuxApi linuxApi;
    final WindowsApi windowsApi;
    final MusicApi musicApi;
    private final List<HttpServer> servers = new ArrayList<>();

    private HttpStandIns(Store store, Properties config) throws IOException {
        this.store = store;
        this.config = config;
        File seedFile = new File(setting("seed", "stubs/server/standin/web-seed.json"));
        try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            this.seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        this.mediaDir = new File(setting("media.dir", "stubs/server/standin/media"));
        this.linuxApi = new LinuxApi(this);
        this.windowsApi = new WindowsApi(this);
        this.musicApi = new MusicApi(this);
    }

    /** Starts every listener once; later calls do nothing. */
    public static synchronized void start(Store store) {
        if (running != null) return;
        try {
            HttpStandIns s = new HttpStandIns(store, loadConfig());
            s.listen();
            // running is set only after the listeners are opened, so a start whose seed, config or
            // key store fails can be retried by a later call.
            running = s;
        } catch (IOException e) {
            throw new IllegalStateException("web stand-ins did not start", e);
        }
    }

    /** The latest SMS code issued for this phone (11 digits), or null; no SMS goes out. */
    public static String verifyCode(String phone) {
        HttpStandIns s = running;
        return s == null ? null : s.windowsApi.latestCode(phone);
    }

    private static Properties loadConfig() throws IOException {
        Properties p = new Properties();
        File f = new File(System.getProperty("standin.http.config", "stubs/server/standin/http.properties"));
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("standin.http.") && !key.equals("standin.http.config")) {
                p.setProperty(key.substring("standin.http.".length()), System.getProperty(key));
            }
        }
        return p;
    }

    String setting(String key, String fallback) {
        String v = config.getProperty(key);
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    int setting(String key, int fallback) {
        return Integer.parseInt(setting(key, String.valueOf(fallback)));
    }

    private void listen() throws IOException {
        // All listeners share one address, by default whatever linux-api.example resolves to; only
        // the TLS port can be moved by configuration.
        InetAddress bind = InetAddress.getByName(setting("bind", "linux-api.example"));
        open(HttpServer.create(), bind, 5120, linuxApi);
        open(HttpServer.create(), bind, 8080, windowsApi);
        open(HttpServer.create(), bind, 20000, this::media);
        HttpsServer tls = HttpsServer.create();
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        open(tls, bind, setting("tls.port", 443), musicApi);
    }

    private void open(HttpServer server, InetAddress bind, int port, HttpHandler handler) throws IOException {
        try {
            server.bind(new InetSocketAddress(bind, port), 50);
        } catch (IOException e) {
            System.err.println("[web] cannot listen on " + bind.getHostAddress() + ":" + port + " (" + e
                    + ")" + (port < 1024 ? "; ports below 1024 need root or net.ipv4.ip_unprivileged_port_start" : ""));
            // A port that cannot be bound is reported and skipped, so start still succeeds with
            // the remaining listeners.
            return;
        }
        server.createContext("/", exchange -> serve(exchange, handler));
        server.setExecutor(DAEMONS);
        server.start();
        servers.add(server);
        System.out.println("[web] listening on " + bind.getHostAddress() + ":" + port);
    }

    /** Runs one request; any fault becomes a 500 so a client never waits for its timeout. */
    private static void serve(HttpExchange exchange, HttpHandler handler) {
        try {
            handler.handle(exchange);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            exchange.close();
        }
    }

    private SSLContext sslContext() throws IOException {
        char[] password = setting("tls.password", "standin").toCharArray();
        try (InputStream in = new FileInputStream(setting("tls.keystore", "stubs/server/standin.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS key store " + setting("tls.keystore", ""), e);
        }
    }

    /**
     * Daemon threads keep the listeners from holding the JVM open after the tests or main finish.
     */
    private static final ExecutorService DAEMONS = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger n = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "web-stand-in-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    // ---- media.example:20000: the seed media files ----

    private void media(HttpExchange exchange) throws IOException {
        HttpCall call = new HttpCall(exchange);
        log(call);
        serveMediaFile(call, HttpCall.decode(call.path));
    }

    /** Serves a file under the media directory, or answers 404. */
    void serveMediaFile(HttpCall call, String path) throws IOException {
        if (!"GET".equals(call.method) && !"HEAD".equals(call.method)) {
            call.send(405, "text/plain; charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File root = mediaDir.getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        // Both paths are canonical, so a path with ../ that leaves the media directory, or one
        // that names the directory itself, gets 404.
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            call.send(404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.sendFile(HttpCall.mediaType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    // ---- shared checks ----

    /** Error body of the linux-api service (it answers HTTP 200 with success 0). */
    static Map<String, Object> linuxError(int code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", 0);
        m.put("error_code", code);
        m.put("error_desc", desc);
        return m;
    }

    /**
     * Checks an S1 signature: check = md5hex(session + extra + rand + timestamp) for the session
     * the socket login gave uid, with the timestamp near the server clock. Returns null when it
     * holds (or when signatures only log), else the reason.
     */
    String sessionCheck(HttpCall call, int uid, String extra) {
        Store.Session session = store.sessionOf(uid);
        String reason = null;
        String rand = call.param("rand");
        String timestamp = call.param("timestamp");
        String check = call.param("check");
        if (session == null) {
            reason = "no session for uid " + uid;
        } else if (rand == null || timestamp == null || check == null) {
            reason = "timestamp, rand and check are required";
        } else if (!fresh(timestamp, store.now())) {
            reason = "timestamp out of range";
        } else if (!Store.md5Hex(session.key + extra + rand + timestamp).equalsIgnoreCase(check)) {
            reason = "bad check";
        }
        return verdict(call, reason);
    }

    /** Checks an S2 signature: check = md5hex(md5hex(salt) + rand + timestamp). */
    String saltCheck(HttpCall call) {
        String rand = call.param("rand");
        String timestamp = call.param("timestamp");
        String check = call.param("check");
        String reason = null;
        if (rand == null || timestamp == null || check == null) {
            reason = "timestamp, rand and check are required";
        } else if (!fresh(timestamp, System.currentTimeMillis() / 1000)) {
            reason = "timestamp out of range";
        } else {
            String salt = setting("story.salt", "");
            if (!Store.md5Hex(Store.md5Hex(salt) + rand + timestamp).equalsIgnoreCase(check)) reason = "bad check";
        }
        return verdict(call, reason);
    }

    private boolean fresh(String timestamp, long now) {
        try {
            return Math.abs(Long.parseLong(timestamp.trim()) - now) <= setting("signature.window", 300);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String verdict(HttpCall call, String reason) {
        if (reason == null) return null;
        System.out.println("[web] signature refused on " + call.path + ": " + reason);
        // With signature.strict set to false, a failing signature is only logged and the request
        // goes ahead.
        return Boolean.parseBoolean(setting("signature.strict", "true")) ? reason : null;
    }

    static Integer parseInt(String s) {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void log(HttpCall call) {
        StringBuilder sb = new StringBuilder("[web] ").append(call.method).append(' ')
                .append(call.host).append(call.path);
        if (!call.params.isEmpty()) sb.append(" params=").append(call.params.keySet());
        for (Map.Entry<String, HttpCall.FilePart> f : call.files.entrySet()) {
            sb.append(' ').append(f.getKey()).append('=').append(f.getValue().fileName)
                    .append('(').append(f.getValue().data.length).append(" bytes)");
        }
        System.out.println(sb);
    }
}
