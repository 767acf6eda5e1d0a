/*
 * Stand-in for the app's backend (not available): a small working server on 127.0.0.1:18080 with
 * in-memory state, the address the app's root_url names. It answers
 *   POST /api            form fields (url-encoded, or multipart/form-data with files), "action" picks
 *                        the handler; replies {"errno":"0","errmsg":"...","data":{...}}, errno != "0"
 *                        with a Chinese errmsg on failure;
 *   POST /im/...         the IM relay (see ImRelay);
 *   GET  /files/NAME     uploaded files and the school badges;
 *   GET  /protocol.html  the registration terms;
 *   GET  /mp.html        the public account's page;  GET /score.html  the rating page;
 *   GET  /qrcode/download.png, /qrcode/mp.png  QR codes of the download address and of /mp.html;
 *   GET  /download/NAME  the published app update.
 * Actions come from "area" classes in this package, each implementing StandInServer.Area and listed in
 * loadAreas(): each is made once, and its register() adds its handlers with on(action, ...).
 * Runs in the tests' JVM (start(), reset() between tests) or alone (main).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {

    public static final int PORT = 18080;
    public static final String ROOT = "http://127.0.0.1:" + PORT + "/";
    /** The app's own version (versionName): no update is offered until a run publishes another. */
    public static final String APP_VERSION = "1.0.0";

    /** One action: reads the request, changes the Store, returns data (null = {}) or throws Fail. */
    public interface Action {
        JsonObject run(Req req) throws Fail;
    }

    /** A file of actions or of shared state: register() adds its handlers, if any; reset() drops the state it keeps itself. */
    public interface Area {
        default void register() {
        }

        default void reset() {
        }
    }

    /** A refused request: errno (not "0") and the Chinese message the app shows. */
    public static final class Fail extends Exception {
        public final String errno;

        public Fail(String errmsg) {
            this("1", errmsg);
        }

        public Fail(String errno, String errmsg) {
            super(errmsg);
            this.errno = errno;
        }
    }

    /** A file sent in a multipart request, or kept by the server. */
    public static final class Upload {
        public final String filename, contentType;
        public final byte[] bytes;

        public Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A request's fields and files. */
    public static final class Req {
        public final Map<String, String> fields;
        public final Map<String, Upload> files;
        private String message = "";

        Req(Map<String, String> fields, Map<String, Upload> files) {
            this.fields = fields;
            this.files = files;
        }

        /** The field trimmed, "" when absent. */
        public String opt(String key) {
            return raw(key).trim();
        }

        /** The field as sent (passwords), "" when absent. */
        public String raw(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        /** The field trimmed; Fail(errmsg) when absent or empty. */
        public String need(String key, String errmsg) throws Fail {
            String v = opt(key);
            if (v.isEmpty()) {
                throw new Fail(errmsg);
            }
            return v;
        }

        public Upload file(String key) {
            Upload f = files.get(key);
            return f == null || f.bytes.length == 0 ? null : f;
        }

        /** errmsg of a successful reply. */
        public void message(String errmsg) {
            message = errmsg;
        }

        /** The caller, from the login_token (and uid, uuid) that the app adds to every request. */
        public Store.User user() throws Fail {
            String token = opt("login_token");
            Store.User u = token.isEmpty() ? null : Store.byLoginToken(token);
            if (u == null) {
                throw new Fail("2", "登录已失效，请重新登录");
            }
            String uid = opt("uid"), uuid = opt("uuid");
            if (!uid.isEmpty() && !uid.equals(u.uid) || !uuid.isEmpty() && !uuid.equals(u.uuid)) {
                throw new Fail("2", "登录信息不符，请重新登录");
            }
            return u;
        }
    }

    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static final List<Area> AREAS = new ArrayList<>();
    private static final Map<String, Upload> FILES = new HashMap<>();
    private static final String STOP_KEY = "standin.server.stop";
    private static final Runnable stopper = StandInServer::stop;
    private static HttpServer server;
    private static ExecutorService pool;
    private static String version, versionMsg;
    private static byte[] versionFile;
    /** Never reset, so an address once given never names another file. */
    private static long fileSeq;

    static {
        resetVersion();
        loadAreas();
    }

    private StandInServer() {
    }

    public static void main(String[] args) {
        start();
        System.out.println("[standin] 替身服务器已启动：" + ROOT);
    }

    /** Starts listening on 127.0.0.1:18080; does nothing when already started. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        // A server of another class loader (an earlier Robolectric sandbox) gives the port up first.
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
            System.getProperties().put(STOP_KEY, stopper);
        } catch (IOException e) {
            throw new IllegalStateException("替身服务器无法监听 " + ROOT + ": " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            System.getProperties().remove(STOP_KEY, stopper);
        }
    }

    /** Forgets every user, code, file, message and the state of every area; the version goes back to the app's own. */
    public static void reset() {
        synchronized (Store.LOCK) {
            Store.reset();
            FILES.clear();
            resetVersion();
            for (Area a : AREAS) {
                a.reset();
            }
            ImRelay.reset();
        }
    }

    /** The last SMS code "sent" to tel, as the person would read it on the phone; null if none. */
    public static String lastSmsCode(String tel) {
        synchronized (Store.LOCK) {
            return Store.lastSms(tel);
        }
    }

    /** Publishes a newer app version: action app_version then offers it, msg and file at its durl. */
    public static void publishVersion(String ver, String msg) {
        publishVersion(ver, msg, null);
    }

    /** As publishVersion(ver, msg), with the bytes the download serves (null: a small package naming the version). */
    public static void publishVersion(String ver, String msg, byte[] file) {
        synchronized (Store.LOCK) {
            version = ver;
            versionMsg = msg;
            versionFile = file != null ? file : packageFor(ver, msg);
        }
    }

    /** Adds an action; a name taken twice is a mistake in the area files. */
    public static void on(String action, Action handler) {
        if (ACTIONS.putIfAbsent(action, handler) != null) {
            throw new IllegalStateException("action " + action + " registered twice");
        }
    }

    /** The data {key: value} of a reply that holds one thing. */
    public static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    /** The full address of a path on this server. */
    public static String url(String path) {
        return ROOT + path;
    }

    /** Keeps a file and returns its address under /files/. Call under Store.LOCK. */
    public static String saveFile(Upload up) {
        String name = up.filename == null ? "" : up.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        name = ++fileSeq + "_" + (name.isEmpty() ? "file" : name);
        FILES.put(name, up);
        return url("files/" + name);
    }

    static String version() {
        return version;
    }

    static String versionMsg() {
        return versionMsg;
    }

    static String versionUrl() {
        return url("download/app-" + version + ".apk");
    }

    private static void resetVersion() {
        version = APP_VERSION;
        versionMsg = "当前已是最新版本";
        versionFile = null;
    }

    private static byte[] packageFor(String ver, String msg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((ver + "\n" + msg + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A QR code of the text, black on white with its quiet zone, as a PNG of about 200 px. */
    private static byte[] qrCode(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return png(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The image as PNG bytes. */
    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Makes every area of the server and lets it register its actions. */
    private static void loadAreas() {
        AREAS.addAll(Arrays.asList(new AccountActions(), new ChatActions(), new ChatGroups(), new FriendActions(),
                new GroupActions(), new ProfileActions(), new SettingsActions(), new Social(), new SuiyuanActions(),
                new SystemNotices()));
        for (Area a : AREAS) {
            a.register();
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api")) {
                Req req = parse(ex);
                JsonObject reply;
                synchronized (Store.LOCK) {
                    Action a = ACTIONS.get(req.opt("action"));
                    reply = call(a != null ? a : r -> {
                        throw new Fail("未知的请求: " + r.opt("action"));
                    }, req);
                }
                sendJson(ex, reply);
            } else if (path.startsWith("/im/")) {
                sendJson(ex, ImRelay.handle(path.substring(4), parse(ex)));
            } else if (path.startsWith("/files/")) {
                String name = path.substring(7);
                Upload up;
                synchronized (Store.LOCK) {
                    up = FILES.get(name);
                }
                Matcher m = BADGE.matcher(name);
                byte[] badge = up == null && m.matches() ? RefData.badge(m.group(1)) : null;
                if (up != null) {
                    send(ex, 200, contentType(up), up.bytes);
                } else if (badge != null) {
                    send(ex, 200, "image/png", badge);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                }
            } else if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", PAGES.get(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/qrcode/download.png") || path.equals("/qrcode/mp.png")) {
                String text;
                synchronized (Store.LOCK) {
                    text = path.equals("/qrcode/mp.png") ? url("mp.html") : versionUrl();
                }
                send(ex, 200, "image/png", qrCode(text));
            } else if (path.startsWith("/download/")) {
                byte[] file;
                synchronized (Store.LOCK) {
                    file = versionFile != null && versionUrl().endsWith(path) ? versionFile : null;
                }
                if (file != null) {
                    send(ex, 200, "application/vnd.android.package-archive", file);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "没有可下载的更新".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "404".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "服务器内部错误".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    /** Runs an action and wraps the outcome as {"errno","errmsg","data"}. */
    static JsonObject call(Action a, Req req) {
        JsonObject reply = new JsonObject();
        JsonObject data = null;
        try {
            data = a.run(req);
            reply.addProperty("errno", "0");
            reply.addProperty("errmsg", req.message);
        } catch (Fail f) {
            reply.addProperty("errno", f.errno);
            reply.addProperty("errmsg", f.getMessage());
        }
        reply.add("data", data != null ? data : new JsonObject());
        return reply;
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(Upload up) {
        String n = up.filename == null ? "" : up.filename.toLowerCase(Locale.ROOT);
        if (up.contentType != null && !up.contentType.isEmpty() && !up.contentType.startsWith("application/octet-stream")) {
            return up.contentType;
        }
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    /** Query string plus the body: url-encoded form, multipart/form-data or a JSON object. */
    private static Req parse(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, fields);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), fields, files);
            }
        } else if (lower.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        return new Req(fields, files);
    }

    private static void parseForm(String s, Map<String, String> fields) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BADGE = Pattern.compile("xiaohui_(\\w+)\\.png");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    /** Parts as android-async-http's RequestParams writes them: text fields and files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int he = indexOf(data, headEnd, start);
            int next = he < 0 ? -1 : indexOf(data, delim, he + 4);
            if (next < 0) {
                break;
            }
            String head = new String(data, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, he + 4, next);
            Matcher name = PART_NAME.matcher(head), file = PART_FILE.matcher(head), type = PART_TYPE.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1) : "", content));
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static final String PROTOCOL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>用户注册协议</title></head><body>"
            + "<h3>用户注册协议</h3>"
            + "<p>一、注册即表示您同意本协议。您应使用本人手机号注册，并如实填写学籍、籍贯和个人资料。</p>"
            + "<p>二、请妥善保管账号和密码，因您本人原因造成的账号损失由您自行承担。</p>"
            + "<p>三、您发布的内容须遵守法律法规，不得侵犯他人权益；我们有权删除违规内容并限制相关账号。</p>"
            + "<p>四、我们仅为提供服务收集必要的信息，未经您同意不会向第三方公开，法律另有规定的除外。</p>"
            + "<p>五、本协议的修改将在应用内公布，您继续使用即视为接受修改后的协议。</p>"
            + "</body></html>";

    private static final Map<String, String> PAGES = Map.of("/protocol.html", PROTOCOL,
            "/mp.html", page("公众号", "<p>关注公众号，第一时间获取校园活动、新功能和版本更新的消息。</p>"),
            "/score.html", page("评分", "<p>喜欢这个应用吗？请在应用市场给我们评分，您的评价是我们前进的动力。</p>"));

    /** A plain page with a title and its body. */
    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
