/*
 * Stand-in for the servers the app posts to, which can't be had: the portal API (portal.example,
 * api.example: speed-test links and the is_game query), the report API (www.report.example,
 * stats.booster.example), the user-path log (stats.example), and the favicon hosts that
 * util/LatencyTester probes. stubs/hosts points all these names at 127.0.0.1, where this server
 * answers them over plain http. Games come from games.txt beside this file, read on each query.
 *
 * Start: java stubs/portal/PortalServer.java [port]   (from the project root; port 80 by default)
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {

    static final Path GAMES = Path.of("stubs/portal/games.txt");
    static final Path ICON = Path.of("stubs/portal/favicon.ico");

    /** Size of each speed-test download: a common speed-test file size. */
    static final int SPEED_BYTES = 32 << 20;

    /** Per host: the form field that carries the signature, and the text signed before and after "data". */
    static final Map<String, String[]> SIGNING = Map.of(
            "portal.example", new String[]{"v", "", "_SIGN_SALT_PLACEHOLDER"},
            "api.example", new String[]{"v", "", "_SALT_PLACEHOLDER"},
            "www.report.example", new String[]{"sig", "SIGN_PREFIX_PLACEHOLDER", "SIGN_SUFFIX_PLACEHOLDER"},
            "stats.booster.example", new String[]{"sig", "SIG_PREFIX_PLACEHOLDER", "SIG_SUFFIX_PLACEHOLDER"});

    /** Each accepted report and user path, as posted. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static ExecutorService executor;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/view/portal/api.php", ex -> answer(ex, PortalServer::portal));
        server.createContext("/analysis/api.php", ex -> answer(ex, PortalServer::report));
        server.createContext("/user_path.php", ex -> answer(ex, PortalServer::userPath));
        server.createContext("/speed/", PortalServer::speed);
        server.createContext("/favicon.ico", PortalServer::favicon);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("PortalServer listening on 127.0.0.1:" + port);
    }

    /** A handler's reply: HTTP status and body. */
    record Reply(int status, String body) {
    }

    interface Api {
        Reply handle(HttpExchange ex, Map<String, String> form) throws IOException;
    }

    private static void answer(HttpExchange ex, Api api) throws IOException {
        try (ex) {
            Reply reply = api.handle(ex, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(reply.status(), body.length);
            ex.getResponseBody().write(body);
        }
    }

    /** speed_test_address_tmp: two download links on this server; is_game: the posted packages that are games. */
    static Reply portal(HttpExchange ex, Map<String, String> form) throws IOException {
        Reply refused = checkSignature(ex, form);
        if (refused != null) {
            return refused;
        }
        String data = form.get("data");
        String action = field(data, "action");
        if ("speed_test_address_tmp".equals(action)) {
            String base = "http://" + host(ex, true) + "/speed/";
            return new Reply(200, "{\"status\":{\"code\":0},\"data\":{\"link\":[{\"link\":\"" + base + "1\"},{\"link\":\""
                    + base + "2\"}]}}");
        }
        if ("is_game".equals(action)) {
            List<String> games = new ArrayList<>();
            for (String line : Files.readAllLines(GAMES)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    games.add(line.trim());
                }
            }
            Set<String> found = new LinkedHashSet<>();
            String pkgList = field(data, "pkg_list");
            for (String pkg : pkgList == null ? new String[0] : pkgList.split(",")) {
                if (games.contains(pkg.trim())) {
                    found.add("\"" + pkg.trim() + "\"");
                }
            }
            return new Reply(200, "{\"status\":{\"code\":0},\"data\":[" + String.join(",", found) + "]}");
        }
        return new Reply(200, "{\"status\":{\"code\":1,\"msg\":\"unknown action\"}}");
    }

    /** A signed report: kept, and answered "0", which its callers take as sent. */
    static Reply report(HttpExchange ex, Map<String, String> form) {
        Reply refused = checkSignature(ex, form);
        if (refused != null) {
            return refused;
        }
        reports.add(form.get("data"));
        return new Reply(200, "0");
    }

    /** The action chain a new user walked, as comma-separated codes. */
    static Reply userPath(HttpExchange ex, Map<String, String> form) {
        String path = form.get("path");
        if (path == null || !path.matches("-?\\d+(,-?\\d+)*")) {
            return new Reply(400, "bad path");
        }
        reports.add("android_id=" + form.get("android_id") + " path=" + path);
        return new Reply(200, "0");
    }

    /** Null when "data" carries the signature its host expects, else the refusal. */
    static Reply checkSignature(HttpExchange ex, Map<String, String> form) {
        String[] signing = SIGNING.get(host(ex, false));
        String data = form.get("data");
        if (signing == null || data == null) {
            return new Reply(400, "no signed data for this host");
        }
        String sig = form.get(signing[0]);
        if (sig == null || !sig.equalsIgnoreCase(md5(signing[1] + data + signing[2]))) {
            return new Reply(403, "bad signature");
        }
        return null;
    }

    static void speed(HttpExchange ex) throws IOException {
        try (ex) {
            ex.sendResponseHeaders(200, SPEED_BYTES);
            OutputStream out = ex.getResponseBody();
            byte[] chunk = new byte[64 * 1024];
            for (int sent = 0; sent < SPEED_BYTES; sent += chunk.length) {
                out.write(chunk);
            }
        } catch (IOException stoppedReading) {
            // The tester closes the download once it has measured enough.
        }
    }

    static void favicon(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] icon = Files.readAllBytes(ICON);
            ex.getResponseHeaders().set("Content-Type", "image/x-icon");
            ex.sendResponseHeaders(200, icon.length);
            ex.getResponseBody().write(icon);
        }
    }

    /** The Host header, with or without its port. */
    static String host(HttpExchange ex, boolean withPort) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return withPort ? host : host.replaceFirst(":\\d+$", "").toLowerCase();
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A string field of a flat JSON object, such as "data" holds; null when absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
