/*
 * Stand-in for the app's backend, for local runs and tests: one small HTTP server on 127.0.0.1 that
 * answers every API path both halves of the app call (whatever Host they were sent to), in the
 * {code, msg, data} envelope (10000 success, -2 no session), plus the report files, the HTML
 * converter's pages, the news pages and plain images. State is in memory (Backend); the catalogue
 * comes from the JSON files in the data directory. Uses only the JDK.
 *
 *   java -cp <classes> apiserver.ApiServer [port] [dataDir]      (defaults 8080, stubs/apiserver/data)
 *   ApiServer s = ApiServer.start(0, dataDir); ... s.port() ... s.sentCode("13800000000") ... s.stop();
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private interface Handler {
        Object handle(Backend.Call c) throws Exception;
    }

    /** needsSession: answer -2 without one. empty: the data sent with an error, shaped as on success. */
    private static final class Route {
        final boolean needsSession;
        final String empty;
        final Handler handler;

        Route(boolean needsSession, String empty, Handler handler) {
            this.needsSession = needsSession;
            this.empty = empty;
            this.handler = handler;
        }
    }

    private static final String OBJ = "{}", LIST = "[]", STR = "\"\"";
    private static final int MAX_BODY = 50 << 20;

    private final Backend backend;
    private final Path dataDir;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean logRequests;

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        backend = new Backend(dataDir);
        Backend b = backend;
        route("/user/sendcode", false, STR, b::sendCode);
        route("/user/login", false, OBJ, b::login);
        route("/user/get", false, OBJ, b::userGet);
        route("/mine/home", false, OBJ, b::mineHome);
        route("/user/reset", true, STR, b::reset);
        route("/user/feedback", true, OBJ, b::feedback);
        route("/home", false, OBJ, b::home);
        route("/news/list", false, OBJ, b::newsList);
        route("/goods/list", false, OBJ, b::goodsList);
        route("/member/list", false, LIST, b::memberList);
        route("/charge/list", false, LIST, b::chargeList);
        route("/version/upgrade", false, OBJ, b::upgrade);
        route("/paper/upload", true, OBJ, b::upload);
        route("/paper/submitOrder", true, OBJ, b::submitOrder);
        route("/paper/submitReduceOrder", true, OBJ, b::submitReduceOrder);
        route("/reduce/submitReduce", true, OBJ, b::submitReduce);
        route("/reduce/getInfo", true, OBJ, b::reduceInfo);
        route("/account/charge", true, OBJ, b::accountCharge);
        route("/member/pay", true, OBJ, b::memberPay);
        route("/pay/order", true, OBJ, b::payOrder);
        route("/pay/success", true, OBJ, b::paySuccess);
        route("/order/refresh", true, OBJ, b::refreshOrder);
        route("/order/cancel", true, OBJ, b::cancelOrder);
        route("/coupon/charge", true, OBJ, b::redeem);
        route("/user/exchange", true, OBJ, b::redeem);
        route("/coupon/couponlist", true, OBJ, b::couponList);
        route("/paper/orderList", true, OBJ, b::orderList);
        route("/paper/checkList", false, OBJ, b::checkList);
        route("/paper/modifyList", true, OBJ, b::modifyList);
        route("/paper/rechargeList", true, OBJ, b::rechargeList);
        route("/paper/tempReport", true, OBJ, b::tempReport);
        route("/paper/sendReport", true, STR, b::sendReport);
        route("/fileConverter/fileToHtml", false, STR, b::fileToHtml);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    private void route(String path, boolean needsSession, String empty, Handler h) {
        routes.put(path, new Route(needsSession, empty, h));
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the catalogue in dataDir. */
    public static ApiServer start(int port, Path dataDir) {
        try {
            return new ApiServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The verification code /user/sendcode last made for this phone (and printed), or null once used. */
    public String sentCode(String mobile) {
        synchronized (backend) {
            return backend.sentCode(mobile);
        }
    }

    /** The report mails paper/sendReport has "sent" (to, orderId, attachment, bytes, time), oldest first. */
    public List<Map<String, Object>> sentMails() {
        synchronized (backend) {
            return new ArrayList<>(backend.outbox);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/apiserver/data");
        ApiServer s = start(port, data);
        s.logRequests = true;
        System.out.println(s.baseUrl());
        System.out.println("[apiserver] serving " + data.toAbsolutePath().normalize() + "; Ctrl-C stops");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Route route = routes.get(path);
            if (route != null) {
                api(ex, path, route);
            } else {
                staticFile(ex, URLDecoder.decode(path, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void api(HttpExchange ex, String path, Route route) throws IOException {
        int code = Backend.OK, status = 200;
        String msg, data;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            String[] file = new String[1];
            byte[][] fileData = new byte[1][];
            readBody(ex, params, file, fileData);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host.trim());
            synchronized (backend) {
                Backend.Call call = new Backend.Call(params, backend.sessionUser(session(ex)), base, file[0], fileData[0]);
                if (route.needsSession && call.user == null) {
                    code = Backend.NO_SESSION;
                    msg = "请先登录";
                    data = route.empty;
                } else {
                    data = Json.write(route.handler.handle(call));
                    msg = call.msg;
                }
            }
        } catch (Backend.Fail f) {
            code = f.code;
            msg = f.getMessage();
            data = route.empty;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            status = 500;
            msg = "服务器内部错误";
            data = route.empty;
        }
        if (logRequests) System.out.println("[apiserver] " + ex.getRequestMethod() + " " + path + " -> " + code + " " + msg);
        String body = "{\"code\":" + code + ",\"msg\":" + Json.write(msg) + ",\"data\":" + data + "}";
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The ppu from a "PPU" header or a PPU cookie. */
    private static String session(HttpExchange ex) {
        String ppu = ex.getRequestHeaders().getFirst("PPU");
        if (ppu != null && !ppu.isBlank()) return ppu.trim();
        for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : cookies.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equalsIgnoreCase("PPU")) return c.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** Form, JSON (top-level fields) or multipart body into params; the multipart file into file/fileData. */
    private static void readBody(HttpExchange ex, Map<String, String> params, String[] file, byte[][] fileData) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readNBytes(MAX_BODY + 1);
        }
        if (body.length > MAX_BODY) throw new Backend.Fail(Backend.BAD_REQUEST, "文件太大");
        if (body.length == 0) return;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) multipart(body, m.group(1), params, file, fileData);
        } else if (type.contains("json")) {
            Object json;
            try {
                json = Json.parse(new String(body, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Backend.Fail(Backend.BAD_REQUEST, "请求内容不是有效的 JSON");
            }
            if (json instanceof Map) {
                ((Map<?, ?>) json).forEach((k, v) -> params.put(String.valueOf(k), v == null ? ""
                        : v instanceof Map || v instanceof List ? Json.write(v) : Backend.str(v)));
            }
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void decodeForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("(?i)filename\\*?=\"?(?:UTF-8'')?([^\";\\r\\n]*)\"?");

    /** Text parts become params; the part "fileData" (else the first part with a file name) is the file. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, String[] file, byte[][] fileData) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // minus CRLF
            Matcher n = DISPOSITION_NAME.matcher(head), f = DISPOSITION_FILE.matcher(head);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) {
                if (fileData[0] == null || name.equals("fileData")) {
                    String fn = f.group(1);
                    try {
                        fn = URLDecoder.decode(fn.replace("+", "%2B"), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException ignored) {
                        // a name with a bare '%' stays as sent
                    }
                    file[0] = fn;
                    fileData[0] = content;
                }
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Report files, converted pages, news pages, images, and a one-line answer at "/". */
    private void staticFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        String type = "text/html; charset=utf-8";
        synchronized (backend) {
            Backend.StoredFile f = backend.file(path);
            if (f != null) {
                bytes = f.data;
                type = f.type;
            } else if (backend.page(path) != null) {
                bytes = backend.page(path).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/news/[\\w-]+\\.html")) {
                String page = backend.newsPage(path.substring(6, path.length() - 5));
                if (page != null) bytes = page.getBytes(StandardCharsets.UTF_8);
            }
        }
        if (bytes == null && path.matches("/img/[\\w-]+\\.png")) {
            Path img = dataDir.resolve("img").resolve(path.substring(5));
            String name = path.substring(5, path.length() - 4);
            bytes = Files.isRegularFile(img) ? Files.readAllBytes(img)
                    : name.startsWith("avatar") ? Documents.png(120, 120, 0x4A90E2)
                    : Documents.png(750, 300, 0x404040 | (name.hashCode() & 0x7F7F7F) | 0x202020);
            type = "image/png";
        }
        if (bytes == null && path.equals("/")) {
            bytes = "apiserver: stand-in for the app's backend\n".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        if (logRequests) {
            System.out.println("[apiserver] " + ex.getRequestMethod() + " " + path + " -> " + (bytes == null ? 404 : 200));
        }
        if (bytes == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    "{\"code\":404,\"msg\":\"not found\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }
}
