/*
 * StubServer: a small local HTTP server standing in for every "*.example" host the app talks to
 * (api.example, sdata.example, data.example, data.anime-site.example, img.anime-site.example,
 * web.example, site.example, app.example, vparse.example, media.example...). It answers by path,
 * whatever the host, and also accepts proxy-style requests ("GET http://api.example/... HTTP/1.1"),
 * so setting the JVM's http.proxyHost/http.proxyPort to it (see startAndSetProxy()) sends every
 * http:// URL of the app here while the app's URLs stay as they are. Only plain http is served.
 * JDK only (a ServerSocket; one request per connection), plus Gson. Request lines may carry raw,
 * unencoded UTF-8 (the app puts Chinese search keys into URLs as they are): bytes are taken as
 * UTF-8 whether percent-encoded or not.
 *
 * Every answer is computed from one data file, /stubserver/catalog.json on the class path
 * (stubs/stubserver/catalog.json in the tree): vods with their play lists, categories, focus
 * slides, recommended ids, settings and the update entry. Tests may change the served settings
 * and update entry at runtime (setSetting, setUpdateVersion).
 *
 * Run it alone (prints the port, runs until killed; use it as an HTTP proxy):
 *   mvn -B -q compile exec:java -Dexec.mainClass=stubserver.StubServer
 * then e.g. curl http://127.0.0.1:PORT/appdata/cate.php
 *      or   curl -x 127.0.0.1:PORT 'http://api.example/appdata/search.php?type=new&key=&page=1&pagesize=20'
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

    /** Size of every served .mp4 file; size and count of the .ts segments of every .m3u8. */
    public static final int MEDIA_SIZE = 256 * 1024;
    public static final int SEGMENT_SIZE = 188 * 200;
    public static final int SEGMENTS = 4;


    private final ServerSocket serverSocket;
    private final ExecutorService executor;
    private final JsonObject catalog;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Expanded vods (as served) in catalog order, by id. */
    private final Map<Integer, JsonObject> vods = new LinkedHashMap<Integer, JsonObject>();
    /** Every play of the catalog by its id: kind and media. */
    private final Map<Long, PlayInfo> plays = new HashMap<Long, PlayInfo>();
    private JsonObject settings;
    private JsonObject update;
    private volatile long mediaDelayMillis = 0;
    private boolean proxySet;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static final class PlayInfo {
        final JsonObject vod;
        final JsonObject play;
        final String kind;
        final String media;

        PlayInfo(JsonObject vod, JsonObject play, String kind, String media) {
            this.vod = vod;
            this.play = play;
            this.kind = kind;
            this.media = media;
        }
    }

    private StubServer(int port, JsonObject catalog) throws IOException {
        this.catalog = catalog;
        this.settings = catalog.getAsJsonObject("settings").deepCopy();
        this.update = catalog.getAsJsonObject("update").deepCopy();
        expandVods();
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 100);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::acceptLoop, "stubserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // ------------------------------------------------------------------ API

    /** Starts a server on a port chosen by the OS. */
    public static StubServer start() {
        return start(0);
    }

    /** Starts a server on the given port (0: chosen by the OS). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, loadCatalog());
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /**
     * Starts a server and points the JVM's http proxy at it (http.proxyHost=127.0.0.1,
     * http.proxyPort=port), so every http:// URL the app names reaches it. https goes to it too, so
     * that no library's https call (the X5 SDK's logging) leaves this machine. stop() undoes this.
     */
    public static StubServer startAndSetProxy() {
        StubServer s = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        // CONNECT is not tunnelled, unlike an HTTP proxy, which answers a CONNECT with 200 and
        // then relays raw bytes. A request line such as "CONNECT api.example:443 HTTP/1.1" has no
        // "://", so its path stays "api.example:443". handle then finds no known suffix in that
        // name and sends the 404 page, so an https call through this proxy fails here.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.port()));
        s.proxySet = true;
        return s;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
        if (proxySet && String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Sets one int of setting.php (e.g. "launchADTime", 0). */
    public synchronized void setSetting(String key, int value) {
        settings.addProperty(key, value);
    }

    /** Back to the catalog's settings. */
    public synchronized void resetSettings() {
        settings = catalog.getAsJsonObject("settings").deepCopy();
    }

    /** Sets the version update.php offers (e.g. "2.0"); the apk url follows it. */
    public synchronized void setUpdateVersion(String version) {
        update.addProperty("version", version);
    }

    /** Back to the catalog's update entry. */
    public synchronized void resetUpdate() {
        update = catalog.getAsJsonObject("update").deepCopy();
    }

    /** Delay after each 16 KiB written of media/apk bodies, to make downloads slow (0: none). */
    public void setMediaDelayMillis(long millis) {
        mediaDelayMillis = millis;
    }

    /** Every request seen so far, as "METHOD target" (target as sent: absolute when proxied). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The bytes served for every .mp4 (for comparing a downloaded file). */
    public static byte[] mediaBytes() {
        return mp4Bytes();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port);
        System.out.println("StubServer listening on 127.0.0.1:" + s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ catalog

    private static JsonObject loadCatalog() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/catalog.json");
        if (in == null) {
            File f = new File("stubs/stubserver/catalog.json");
            if (!f.exists()) throw new IOException("catalog.json not found on class path nor in stubs/stubserver");
            in = new FileInputStream(f);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private String host(String name) {
        return catalog.getAsJsonObject("hosts").get(name).getAsString();
    }

    /** Builds the served Vod objects (fields of model/Vod, PlayList, Play) from the catalog. */
    private void expandVods() {
        for (JsonElement e : catalog.getAsJsonArray("vods")) {
            JsonObject src = e.getAsJsonObject();
            int vodId = src.get("id").getAsInt();
            String title = src.get("title").getAsString();
            JsonObject vod = new JsonObject();
            for (Map.Entry<String, JsonElement> f : src.entrySet()) {
                if (!f.getKey().equals("playList")) vod.add(f.getKey(), f.getValue().deepCopy());
            }
            JsonArray lists = new JsonArray();
            JsonArray srcLists = src.has("playList") ? src.getAsJsonArray("playList") : new JsonArray();
            for (int li = 0; li < srcLists.size(); li++) {
                JsonObject sl = srcLists.get(li).getAsJsonObject();
                String source = sl.get("playType").getAsString();
                String listKind = str(sl, "kind", "mp4");
                String listMedia = str(sl, "media", "mp4");
                List<String[]> eps = new ArrayList<String[]>(); // title, kind, media
                if (sl.has("plays")) {
                    for (JsonElement pe : sl.getAsJsonArray("plays")) {
                        JsonObject p = pe.getAsJsonObject();
                        eps.add(new String[]{p.get("playTitle").getAsString(), str(p, "kind", listKind), str(p, "media", listMedia)});
                    }
                } else if (sl.has("titles")) {
                    for (JsonElement t : sl.getAsJsonArray("titles")) eps.add(new String[]{t.getAsString(), listKind, listMedia});
                } else {
                    String fmt = str(sl, "titleFormat", "第%d集");
                    int n = sl.get("episodes").getAsInt();
                    for (int i = 1; i <= n; i++) eps.add(new String[]{String.format(fmt, i), listKind, listMedia});
                }
                JsonArray playArr = new JsonArray();
                for (int i = 0; i < eps.size(); i++) {
                    long id = vodId * 1000L + (li + 1) * 100L + (i + 1);
                    String kind = eps.get(i)[1];
                    String key;
                    if (kind.equals("mp4")) key = host("parse") + "?id=" + id + "&type=" + source;
                    else if (kind.equals("webParse")) key = host("parse") + "page.php?id=" + id;
                    else key = host("web") + "play.php?id=" + id;
                    JsonObject play = new JsonObject();
                    play.addProperty("id", id);
                    play.addProperty("vodId", vodId);
                    play.addProperty("vodTitle", title);
                    play.addProperty("playKey", key);
                    play.addProperty("playTitle", eps.get(i)[0]);
                    play.addProperty("playType", kind);
                    playArr.add(play);
                    plays.put(id, new PlayInfo(vod, play, kind, eps.get(i)[2]));
                }
                JsonObject list = new JsonObject();
                list.addProperty("playType", source);
                list.addProperty("playListName", str(sl, "playListName", source));
                list.add("plays", playArr);
                lists.add(list);
            }
            vod.add("playList", lists);
            vods.put(vodId, vod);
        }
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    // ------------------------------------------------------------------ HTTP

    /** A parsed request: target may be absolute ("http://host/path?q", proxy form) or "/path?q". */
    private static final class Req {
        String method;
        String target;
        String path;
        Map<String, String> query;
        final Map<String, String> headers = new HashMap<String, String>();
    }

    /** A response; body[off, off+len) is sent. */
    private static final class Resp {
        int code = 200;
        String type;
        byte[] body = new byte[0];
        int off;
        int len;
        boolean slow;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                executor.execute(() -> serve(s));
            } catch (IOException e) {
                if (serverSocket.isClosed()) return;
            } catch (RuntimeException e) {
                return; // executor shut down
            }
        }
    }

    /** One request per connection (answers carry "Connection: close"). */
    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            Req req = readRequest(in);
            if (req == null) return;
            Resp resp;
            try {
                resp = handle(req);
            } catch (Exception e) {
                resp = text(req, 500, "text/plain; charset=UTF-8", "stub server error: " + e);
            }
            write(out, req, resp);
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
            if (b.size() > 65536) throw new IOException("line too long");
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Req readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.trim().isEmpty()) return null;
        line = line.trim();
        int sp1 = line.indexOf(' ');
        int sp2 = line.lastIndexOf(' ');
        if (sp1 < 0) return null;
        Req r = new Req();
        r.method = line.substring(0, sp1).toUpperCase(Locale.ROOT);
        // the target is everything between method and version, so stray spaces survive
        r.target = (sp2 > sp1 && line.substring(sp2 + 1).startsWith("HTTP/")) ? line.substring(sp1 + 1, sp2).trim()
                : line.substring(sp1 + 1).trim();
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        String cl = r.headers.get("content-length");
        // Only a Content-Length body is skipped. A body sent with Transfer-Encoding: chunked is
        // left unread. No request body is ever used, and the connection serves just this one
        // request, so the unread bytes are dropped when the socket closes.
        if (cl != null) { // a body is not used; skip it
            long n = Long.parseLong(cl.trim());
            while (n > 0) {
                long k = in.skip(n);
                if (k <= 0) break;
                n -= k;
            }
        }
        // raw bytes >= 0x80 (unencoded UTF-8) and spaces become %XX, then everything is decoded as UTF-8
        StringBuilder t = new StringBuilder();
        for (byte b : r.target.getBytes(StandardCharsets.ISO_8859_1)) {
            int c = b & 0xFF;
            if (c <= 0x20 || c >= 0x7F) t.append(String.format("%%%02X", c));
            else t.append((char) c);
        }
        String target = t.toString();
        r.target = new String(r.target.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int scheme = target.indexOf("://");
        if (scheme > 0 && scheme < 8) { // absolute form (proxy request): drop scheme and authority
            int slash = target.indexOf('/', scheme + 3);
            int qm = target.indexOf('?', scheme + 3);
            if (slash < 0 || (qm >= 0 && qm < slash)) slash = qm;
            target = slash < 0 ? "/" : (target.charAt(slash) == '?' ? "/" + target.substring(slash) : target.substring(slash));
        }
        int q = target.indexOf('?');
        // The path also goes through URLDecoder, so a '+' in it turns into a space. In a URI path,
        // '+' stands for itself.
        r.path = decode(q < 0 ? target : target.substring(0, q));
        r.query = parseQuery(q < 0 ? null : target.substring(q + 1));
        return r;
    }

    private void write(OutputStream out, Req req, Resp resp) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(resp.code).append(' ').append(reason(resp.code)).append("\r\n");
        if (resp.type != null) h.append("Content-Type: ").append(resp.type).append("\r\n");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        h.append("Content-Length: ").append(resp.len).append("\r\n");
        // Every answer closes the connection. HTTP/1.1 keeps a connection open by default, so a
        // client expecting to reuse it has to reconnect for each request.
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        int chunk = 16 * 1024;
        for (int o = resp.off; o < resp.off + resp.len; o += chunk) {
            out.write(resp.body, o, Math.min(chunk, resp.off + resp.len - o));
            long delay = mediaDelayMillis;
            if (resp.slow && delay > 0) {
                out.flush();
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            default: return code >= 500 ? "Internal Server Error" : "Status";
        }
    }

    // ------------------------------------------------------------------ dispatch

    private Resp handle(Req req) {
        // The method is only logged here. HEAD, POST and every other method get the same answer a
        // GET would, body included, and write always sends that body. In HTTP, an answer to HEAD
        // carries the headers only.
        requests.add(req.method + " " + req.target);
        String path = req.path;
        Map<String, String> q = req.query;
        String name = path.substring(path.lastIndexOf('/') + 1);
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".php")) {
            return php(req, lower, q);
        } else if (name.isEmpty()) {
            if (q.containsKey("id")) return parse(req, q.get("id"));
            return html(req, 200, "StubServer", "<p>" + esc(catalog.get("about").getAsString()) + "</p>");
        } else if (lower.endsWith(".mp4")) {
            return bytes(req, "video/mp4", mp4Bytes(), true);
        } else if (lower.endsWith(".m3u8")) {
            return m3u8(req, path);
        } else if (lower.endsWith(".ts")) {
            return bytes(req, "video/mp2t", tsBytes(), true);
        } else if (lower.matches(".*\\.(png|jpg|jpeg|gif|webp)")) {
            return bytes(req, "image/png", png(48, 48, path.hashCode()), false);
        } else if (lower.endsWith(".apk")) {
            return bytes(req, "application/vnd.android.package-archive", apkBytes(), true);
        }
        return html(req, 404, "404", "<p>Not found: " + esc(path) + "</p>");
    }

    private Resp php(Req req, String name, Map<String, String> q) {
        switch (name) {
            case "setting.php": {
                JsonObject s;
                synchronized (this) { s = settings.deepCopy(); }
                return json(req, ok(s));
            }
            case "update.php": {
                JsonObject u;
                synchronized (this) { u = update.deepCopy(); }
                String version = u.get("version").getAsString();
                u.addProperty("url", u.get("url").getAsString().replace("{version}", version));
                try {
                    u.addProperty("version", Double.valueOf(version)); // the app reads getDouble
                } catch (NumberFormatException ignored) {
                }
                return json(req, ok(u));
            }
            case "recommend.php": {
                JsonObject d = new JsonObject();
                d.add("focus", catalog.getAsJsonArray("focus").deepCopy());
                d.add("cate", catalog.getAsJsonArray("categories").deepCopy());
                JsonArray v = new JsonArray();
                for (JsonObject o : recommended()) v.add(o);
                d.add("vod", v);
                return json(req, ok(d));
            }
            case "cate.php":
                return json(req, ok(catalog.getAsJsonArray("categories").deepCopy()));
            case "search.php":
                return search(req, q);
            case "vod.php": {
                JsonObject vod = vodById(q.get("id"));
                if (vod == null) {
                    return json(req, fail("影片不存在"));
                } else {
                    JsonArray a = new JsonArray();
                    a.add(vod);
                    return json(req, ok(a));
                }
            }
            case "about.php":
                return html(req, 200, "关于我们", "<p>" + esc(catalog.get("about").getAsString()) + "</p><p>当前版本："
                        + esc(q.getOrDefault("version", "")) + "</p>");
            case "notice.php":
                return html(req, 200, "本站公告", "<p>" + esc(catalog.get("notice").getAsString()) + "</p>");
            case "feedback.php":
                return html(req, 200, "意见反馈", "<form action=\"feedback.php\" method=\"get\">"
                        + "<textarea name=\"msg\"></textarea><input type=\"submit\" value=\"提交\"></form>");
            case "comment.php":
            case "appcontent.php": {
                JsonObject vod = vodById(q.get("id"));
                if (vod == null) {
                    return html(req, 404, "影片不存在", "<p>影片不存在</p>");
                }
                String t = vod.get("title").getAsString();
                if (name.equals("comment.php")) {
                    return html(req, 200, t + " 评论", "<h1>《" + esc(t) + "》评论</h1><p>暂无评论，快来抢沙发吧！</p>");
                } else {
                    return html(req, 200, t + " 简介", "<h1>" + esc(t) + "</h1><p>" + esc(str(vod, "status", ""))
                            + "</p><p>地区：" + esc(str(vod, "area", "")) + "</p><p>标签：" + esc(str(vod, "tag", ""))
                            + "</p><p>" + esc(str(vod, "content", "")) + "</p>");
                }
            }
            case "pagead.php":
                return html(req, 200, "广告", "<div class=\"ad\" data-type=\"" + esc(q.getOrDefault("type", ""))
                        + "\">广告位 " + esc(q.getOrDefault("type", "")) + "</div>");
            case "page.php": { // a webParse play: a page holding the video
                PlayInfo p = playById(q.get("id"));
                if (p == null) {
                    return html(req, 404, "404", "<p>视频不存在</p>");
                }
                return html(req, 200, playTitle(p), "<h1>" + esc(playTitle(p)) + "</h1><video src=\""
                        + host("media") + p.play.get("id").getAsLong() + ".mp4\" controls></video>");
            }
            case "play.php": { // a web play: a page the app just shows
                PlayInfo p = playById(q.get("id"));
                if (p == null) {
                    return html(req, 404, "404", "<p>视频不存在</p>");
                }
                return html(req, 200, playTitle(p), "<h1>" + esc(playTitle(p)) + "</h1><p>在线观看</p><video src=\""
                        + host("media") + p.play.get("id").getAsLong() + ".mp4\" controls></video>");
            }
            default:
                return html(req, 404, "404", "<p>Not found: " + esc(name) + "</p>");
        }
    }

    // ------------------------------------------------------------------ answers

    private Resp search(Req req, Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        String key = q.getOrDefault("key", "").trim();
        int page = Math.max(1, intParam(q.get("page"), 1));
        int size = Math.max(1, intParam(q.get("pagesize"), 20));
        List<JsonObject> found = new ArrayList<JsonObject>();
        JsonObject cateFields = catalog.getAsJsonObject("cateFields");
        if (type.equals("search")) {
            String k = key.toLowerCase(Locale.ROOT);
            for (JsonObject v : vods.values()) {
                if (v.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)) found.add(v);
            }
        } else if (type.equals("tag")) {
            List<String> keys = words(key, "[,，\\s]+");
            for (JsonObject v : vods.values()) {
                List<String> tags = words(str(v, "tag", ""), "\\s+");
                for (String k : keys) {
                    if (tags.contains(k)) {
                        found.add(v);
                        break;
                    }
                }
            }
        } else if (type.equals("id")) {
            for (String id : words(key, "[,\\s]+")) {
                JsonObject v = vodById(id);
                if (v != null && !found.contains(v)) found.add(v);
            }
        } else if (type.equals("new")) {
            found.addAll(vods.values());
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
                }
            });
        } else if (type.equals("recommend") || type.equals("hot")) {
            found.addAll(recommended());
        } else if (cateFields.has(type)) {
            String field = cateFields.get(type).getAsString();
            for (JsonObject v : vods.values()) {
                if (key.equals(str(v, field, ""))) found.add(v);
            }
        } else {
            return json(req, fail("未知的类型：" + type));
        }
        int total = found.size();
        int totalPage = (total + size - 1) / size;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) data.add(found.get(i));
        JsonObject o = ok(data);
        o.addProperty("totalPage", totalPage);
        o.addProperty("currentPage", page);
        return json(req, o);
    }

    /** A play key of kind mp4 (or an id of parseExtra): {"type":..,"url":..} of its media. */
    private Resp parse(Req req, String id) {
        id = id.trim();
        String media = null;
        JsonObject extra = catalog.getAsJsonObject("parseExtra");
        if (extra.has(id)) {
            media = extra.get(id).getAsString();
        } else {
            PlayInfo p = playById(id);
            if (p != null && p.kind.equals("mp4")) media = p.media;
        }
        if (media == null) {
            return json(req, fail("解析失败"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("type", media);
        d.addProperty("url", host("media") + id + "." + media);
        return json(req, ok(d));
    }

    private Resp m3u8(Req req, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String base = host("media") + name.substring(0, name.length() - ".m3u8".length());
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) sb.append("#EXTINF:10.0,\n").append(base).append("-").append(i).append(".ts\n");
        sb.append("#EXT-X-ENDLIST\n");
        return bytes(req, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    private List<JsonObject> recommended() {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonElement e : catalog.getAsJsonArray("recommend")) {
            JsonObject v = vods.get(e.getAsInt());
            if (v != null) r.add(v);
        }
        return r;
    }

    private JsonObject vodById(String id) {
        try {
            return vods.get(Integer.valueOf(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private PlayInfo playById(String id) {
        try {
            return plays.get(Long.valueOf(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String playTitle(PlayInfo p) {
        return p.vod.get("title").getAsString() + " " + p.play.get("playTitle").getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("data", msg);
        return o;
    }

    // ------------------------------------------------------------------ responses

    private Resp json(Req req, JsonObject o) {
        return text(req, 200, "application/json; charset=UTF-8", gson.toJson(o));
    }

    private Resp html(Req req, int code, String title, String body) {
        return text(req, code, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>");
    }

    private Resp text(Req req, int code, String type, String s) {
        Resp r = new Resp();
        r.code = code;
        r.type = type;
        r.body = s.getBytes(StandardCharsets.UTF_8);
        r.len = r.body.length;
        return r;
    }

    /** Binary body with Accept-Ranges and "bytes=N-" requests (206, or 416 past the end). */
    private Resp bytes(Req req, String type, byte[] b, boolean slow) {
        Resp r = new Resp();
        r.type = type;
        r.body = b;
        r.slow = slow;
        r.headers.put("Accept-Ranges", "bytes");
        int total = b.length;
        int start = 0;
        String range = req.headers.get("range");
        if (range != null) {
            // Only the first number of a "bytes=N-M" header is read. For example, "bytes=100-199"
            // on a .mp4 gives 206 with "Content-Range: bytes 100-262143/262144" and the whole rest
            // of the file, whereas HTTP would send bytes 100 to 199 only. A list such as
            // "bytes=0-99,200-" is served from 0 to the end. A suffix range "bytes=-500" leaves an
            // empty number, so parseInt throws and serve answers 500 instead of the last 500
            // bytes.
            start = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
            if (start >= total) {
                r.code = 416;
                r.headers.put("Content-Range", "bytes */" + total);
                r.len = 0;
                return r;
            }
            r.code = 206;
            r.headers.put("Content-Range", "bytes " + start + "-" + (total - 1) + "/" + total);
        }
        r.off = start;
        r.len = total - start;
        return r;
    }

    // ------------------------------------------------------------------ generated files

    /** An ftyp box, then an mdat box of deterministic filler; MEDIA_SIZE bytes. */
    private static byte[] mp4Bytes() {
        byte[] b = new byte[MEDIA_SIZE];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, b, 0, head.length);
        int mdat = MEDIA_SIZE - head.length;
        b[24] = (byte) (mdat >>> 24);
        b[25] = (byte) (mdat >>> 16);
        b[26] = (byte) (mdat >>> 8);
        b[27] = (byte) mdat;
        b[28] = 'm';
        b[29] = 'd';
        b[30] = 'a';
        b[31] = 't';
        for (int i = 32; i < b.length; i++) b[i] = (byte) (i * 31 + (i >>> 8));
        return b;
    }

    /** MPEG-TS null packets (sync byte 0x47, PID 0x1FFF). */
    private static byte[] tsBytes() {
        byte[] b = new byte[SEGMENT_SIZE];
        for (int p = 0; p < SEGMENT_SIZE; p += 188) {
            b[p] = 0x47;
            b[p + 1] = 0x1F;
            b[p + 2] = (byte) 0xFF;
            b[p + 3] = (byte) (0x10 | ((p / 188) & 0x0F));
            for (int i = 4; i < 188; i++) b[p + i] = (byte) 0xFF;
        }
        return b;
    }

    /** Any bytes, starting like a zip; MEDIA_SIZE of them, so a slowed apk download takes a while. */
    private static byte[] apkBytes() {
        byte[] b = new byte[MEDIA_SIZE];
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        for (int i = 4; i < b.length; i++) b[i] = (byte) i;
        return b;
    }

    /** A w*h RGB PNG in a colour taken from seed, with a darker border. */
    static byte[] png(int w, int h, int seed) {
        int r = 80 + (seed & 0x7F), g = 80 + ((seed >>> 8) & 0x7F), bl = 80 + ((seed >>> 16) & 0x7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean border = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
                raw.write(border ? r / 2 : r);
                raw.write(border ? g / 2 : g);
                raw.write(border ? bl / 2 : bl);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >>> 8), (byte) w, 0, 0, (byte) (h >>> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ------------------------------------------------------------------ helpers

    /** Query parameters, percent-decoded as UTF-8 ("+" is a space). */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), decode(eq < 0 ? "" : part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%'
        }
    }

    private static List<String> words(String s, String sep) {
        List<String> r = new ArrayList<String>();
        for (String w : s.trim().split(sep)) if (!w.isEmpty()) r.add(w);
        return r;
    }

    private static int intParam(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
