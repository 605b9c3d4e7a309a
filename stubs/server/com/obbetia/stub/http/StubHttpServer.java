/*
 * Stand-in for every outside HTTP(S) server the app calls (they can't be had here): the update
 * servers (update.example, update01.tvcloud.example), the user-ID service (userapi.example), the
 * media catalogue (media-api.example), the programme-list and history services (tvpai.example,
 * history.example), the bind-state service (bind.tvservice.example), device registration
 * (tvos.example), the WAN-address service (members.3322.org), the access-token service
 * (token-api.example), the device/QR-code API over HTTPS (api.weixin.qq.com), the home page
 * (weixin.portal.example) and the crash report server (addressed by IP, any host).
 *
 * Serves HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with a self-signed certificate it makes
 * with keytool; runs trust it through -Djavax.net.ssl.trustStore=<tvpie.stub.tls>/trust.p12.
 * Answers come from the request, from what earlier requests left, and from files in stubs/:
 * stubs/update/ (version files and downloads; tvpie.stub.update may list several folders,
 * searched in order), stubs/catalogue.json (tvpie.stub.catalogue), stubs/portal/.
 * In-process: start()/stop(); command line: main.
 */
package com.obbetia.stub.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpServer {

    /** Path of the crash report upload (HttpUtil.EXCEPTION_ADDR), on whatever address it names. */
    public static final String CRASH_PATH = "/SkyService/rest/common/savePaiTvException";

    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService workers;

    private static final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> registeredDevices = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> authorizedDevices = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private static final List<Map<String, Object>> programmes = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static final Map<String, Long> roomEndTimes = new ConcurrentHashMap<String, Long>();
    private static final AtomicInteger lastHistoryId = new AtomicInteger();
    private static final List<Map<String, String>> histories = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private StubHttpServer() {
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        crashReports.clear();
        registeredDevices.clear();
        authorizedDevices.clear();
        tokens.clear();
        programmes.clear();
        roomEndTimes.clear();
        lastHistoryId.set(0);
        histories.clear();
        workers = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StubHttpServer::handle);
            s.setExecutor(workers);
            s.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        workers.shutdownNow();
        http = null;
        https = null;
    }

    /** The bodies of the crash reports received since start(), oldest first. */
    public static List<String> crashReports() {
        synchronized (crashReports) {
            return new ArrayList<String>(crashReports);
        }
    }

    /** The play-history entries added since start() (their query parameters), oldest first. */
    public static List<Map<String, String>> histories() {
        synchronized (histories) {
            return new ArrayList<Map<String, String>>(histories);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub http: serving on 127.0.0.1:80 and 127.0.0.1:443 (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    // ---- TLS: a self-signed certificate made once with keytool, and a trust store for runs ----

    private static SSLContext serverTls() throws Exception {
        File dir = new File(System.getProperty("tvpie.stub.tls", "target/stub-tls"));
        File serverStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "trust.p12");
        boolean made = !serverStore.exists();
        if (made) {
            dir.mkdirs();
            // "127.0.0.1" also as a DNS name: the old HTTP client checks the name against the
            // address it connected to.
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.weixin.qq.com",
                    "-ext", "SAN=dns:api.weixin.qq.com,dns:localhost,dns:127.0.0.1,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", serverStore.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed making " + serverStore);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(serverStore)) {
            keys.load(in, PASSWORD);
        }
        if (made || !trustStore.exists()) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", keys.getCertificate("stub"));
            try (OutputStream out = new FileOutputStream(trustStore)) {
                trust.store(out, PASSWORD);
            }
        }
        // The JDK's own TLS, set up while no other provider stands first: inside Robolectric
        // Conscrypt is inserted first, and the JDK's TLS classes fail to initialise under it.
        Provider first = Security.getProviders()[0];
        boolean moved = !"SUN".equals(first.getName());
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine();
            return tls;
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    // ---- request dispatch ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply r;
        try {
            r = route(host, path, q, body, ex.getRemoteAddress().getAddress().getHostAddress());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("stub http: " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Reply route(String host, String path, Map<String, String> q, String body, String caller) {
        if (CRASH_PATH.equals(path)) {
            crashReports.add(body);
            System.out.println("stub http: crash report " + body);
            return json(Collections.singletonMap("code", "0000"));
        }
        switch (host) {
            case "update.example":
            case "update01.tvcloud.example":
                return path.startsWith("/nj_apk/") ? file(updateDirs(), path.substring("/nj_apk/".length())) : notFound();
            case "weixin.portal.example":
                return file(new String[] {"stubs/portal"}, path.substring(1));
            case "userapi.example":
                return "base/user/userAction/getAdminUserId".equals(q.get("_r")) ? text("[" + userId(q.get("mac")) + "]") : notFound();
            case "media-api.example":
                if ("aggregation/Api/ShowSource".equals(q.get("_r"))) {
                    return json(showSource(q.get("ids"), q.get("topCate")));
                } else if ("aggregation/Api/ListSegment".equals(q.get("_r"))) {
                    return json(Collections.singletonMap("result", listSegment(q)));
                }
                return notFound();
            case "tvos.example":
                if (!"res/deService/register".equals(q.get("_r"))) {
                    return notFound();
                }
                return text(registeredDevices.add(String.valueOf(q.get("devID"))) ? "1" : "2");
            case "members.3322.org":
                return "/dyndns/getip".equals(path) ? text(caller + "\n") : notFound();
            case "tvpai.example":
                return programmes(path, q, body);
            case "history.example":
                if (!"/history/add".equals(path)) {
                    return notFound();
                }
                histories.add(q);
                return json(Collections.singletonMap("hid", lastHistoryId.incrementAndGet()));
            case "bind.tvservice.example":
                return "/service/rest/wx/checkTxWxBindByTv".equals(path) ? json(Collections.singletonMap("count", bindCount(q.get("tv_id")))) : notFound();
            case "token-api.example":
                if (!"/tvpai/getAccessToken".equals(path) || q.get("token") == null) {
                    return notFound();
                }
                return text(tokens.computeIfAbsent(q.get("token"), k -> randomHex()));
            case "api.weixin.qq.com":
                return deviceApi(path, q, body);
            default:
                return notFound();
        }
    }

    // ---- update servers and home page: files from folders ----

    private static String[] updateDirs() {
        return System.getProperty("tvpie.stub.update", "stubs/update").split(File.pathSeparator);
    }

    private static Reply file(String[] dirs, String name) {
        if (name.isEmpty() || name.contains("/") || name.startsWith(".")) {
            return notFound();
        }
        for (String dir : dirs) {
            File f = new File(dir, name);
            if (f.isFile()) {
                try {
                    String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                            : name.endsWith(".properties") ? "text/plain; charset=utf-8" : "application/octet-stream";
                    return new Reply(200, type, Files.readAllBytes(f.toPath()));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return notFound();
    }

    // ---- user ID: a number derived from the MAC, so the same MAC always gets the same ID ----

    private static long userId(String mac) {
        return 100000 + Math.floorMod(String.valueOf(mac).toLowerCase().hashCode(), 900000);
    }

    // ---- media catalogue ----

    private static JSONObject catalogue() {
        try {
            File f = new File(System.getProperty("tvpie.stub.catalogue", "stubs/catalogue.json"));
            return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** One object per id found under that top category: a title's sources, or a channel's ch_urls. */
    private static List<Object> showSource(String ids, String topCate) {
        JSONObject cat = catalogue();
        List<Object> found = new ArrayList<Object>();
        for (String id : String.valueOf(ids).split(",")) {
            JSONObject e = cat.getJSONObject(id);
            if (e == null || (topCate != null && !topCate.equals(e.getString("topCate")))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("v_id", id);
            m.put("title", e.getString("title"));
            m.put("thumb", e.getString("thumb"));
            m.put("category_name", e.getString("category_name"));
            if (e.containsKey("ch_urls")) {
                List<Object> chUrls = new ArrayList<Object>();
                for (Object url : e.getJSONArray("ch_urls")) {
                    chUrls.add(Collections.singletonMap("ch_url", url));
                }
                m.put("ch_urls", chUrls);
            } else {
                List<Object> sources = new ArrayList<Object>();
                for (Object o : e.getJSONArray("sources")) {
                    JSONObject s = (JSONObject) o;
                    JSONArray episodes = s.getJSONArray("episodes");
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("v_id", id);
                    item.put("vs_id", id + "_" + s.getString("source"));
                    item.put("source", s.getString("source"));
                    item.put("source_name", s.getString("source_name"));
                    item.put("segment", String.valueOf(episodes.size()));
                    item.put("current_segment", String.valueOf(episodes.size()));
                    item.put("title", e.getString("title"));
                    item.put("url", episodes.getJSONObject(0).getString("url"));
                    item.put("thumb", e.getString("thumb"));
                    item.put("category_name", e.getString("category_name"));
                    sources.add(item);
                }
                m.put("sources", sources);
            }
            found.add(m);
        }
        return found;
    }

    /** The episodes of one source of a title, a page of pagesize at a time. */
    private static List<Object> listSegment(Map<String, String> q) {
        List<Object> result = new ArrayList<Object>();
        JSONObject e = catalogue().getJSONObject(String.valueOf(q.get("sid")));
        if (e == null || e.getJSONArray("sources") == null) {
            return result;
        }
        int size = parseInt(q.get("pagesize"), 20);
        int first = parseInt(q.get("page"), 0) * size;
        for (Object o : e.getJSONArray("sources")) {
            JSONObject s = (JSONObject) o;
            if (!s.getString("source").equals(q.get("source"))) {
                continue;
            }
            JSONArray episodes = s.getJSONArray("episodes");
            for (int i = first; i < episodes.size() && i < first + size; i++) {
                JSONObject ep = episodes.getJSONObject(i);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("v_id", q.get("sid"));
                item.put("source", s.getString("source"));
                item.put("index", String.valueOf(i + 1));
                item.put("title", ep.getString("title"));
                item.put("url", ep.getString("url"));
                result.add(item);
            }
        }
        return result;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- programme lists and rooms (tvpai.example) ----

    private static Reply programmes(String path, Map<String, String> q, String body) {
        String base = "/tvpaiservice/rest/wx/";
        if ((base + "addUserPlayEpg").equals(path)) {
            JSONObject in = JSON.parseObject(body);
            if (in == null || in.getString("openid") == null) {
                return json(Collections.singletonMap("code", "0001"));
            }
            // What the request names; title and address filled in from the catalogue; a start
            // time given by the caller, else the time of the add.
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("openId", in.getString("openid"));
            p.put("id", in.getString("id"));
            p.put("room_id", in.getString("room_id"));
            p.put("type", in.getString("media_type"));
            p.put("mac", String.valueOf(in.getString("mac")));
            JSONObject e = catalogue().getJSONObject(String.valueOf(in.getString("id")));
            p.put("tvname", in.containsKey("tvname") || e == null ? in.getString("tvname") : e.getString("title"));
            p.put("pgname", in.getString("pgname"));
            p.put("url", in.containsKey("url") || e == null ? in.getString("url") : firstUrl(e));
            p.put("epgid", in.getString("epgid"));
            p.put("starttime", in.containsKey("starttime") ? in.getString("starttime")
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            programmes.add(p);
            return json(Collections.singletonMap("code", "0000"));
        } else if ((base + "getUserEpgList").equals(path)) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            synchronized (programmes) {
                for (Map<String, Object> p : programmes) {
                    if (p.get("openId").equals(q.get("openid"))) {
                        list.add(p);
                    }
                }
            }
            list.sort((a, b) -> String.valueOf(a.get("starttime")).compareTo(String.valueOf(b.get("starttime"))));
            return json(list);
        } else if ((base + "delUserPlayEpg").equals(path)) {
            int removed = 0;
            synchronized (programmes) {
                for (Iterator<Map<String, Object>> it = programmes.iterator(); it.hasNext(); ) {
                    Map<String, Object> p = it.next();
                    if (p.get("openId").equals(q.get("openid")) && (q.get("mac") == null || q.get("mac").equals(p.get("mac")))) {
                        it.remove();
                        removed++;
                    }
                }
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("code", "0000");
            r.put("deleted", removed);
            return json(r);
        } else if ((base + "updateRoomEndtime").equals(path)) {
            String room = q.get("roomid");
            long length = parseInt(q.get("timelong"), -1);
            if (room == null || length < 0) {
                return json(Collections.singletonMap("code", "0001"));
            }
            roomEndTimes.put(room, System.currentTimeMillis() + length * 1000);
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("code", "0000");
            r.put("endtime", roomEndTimes.get(room));
            return json(r);
        }
        return notFound();
    }

    private static String firstUrl(JSONObject e) {
        if (e.containsKey("ch_urls")) {
            return e.getJSONArray("ch_urls").getString(0);
        }
        return e.getJSONArray("sources").getJSONObject(0).getJSONArray("episodes").getJSONObject(0).getString("url");
    }

    // ---- bind state and the device/QR-code API ----

    private static int bindCount(String tvId) {
        int n = 0;
        for (String mac : authorizedDevices.values()) {
            if (mac.equals(String.valueOf(tvId))) {
                n++;
            }
        }
        return n;
    }

    private static Reply deviceApi(String path, Map<String, String> q, String body) {
        // Any token that token-api.example handed out since start() is accepted, and it stays
        // valid for the whole run. Real access tokens of this API expire after a limited time.
        if (!tokens.containsValue(String.valueOf(q.get("access_token")))) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("errcode", 40001);
            r.put("errmsg", "invalid credential, access_token is invalid");
            return json(r);
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if ("/device/get_stat".equals(path)) {
            r.put("errcode", 0);
            r.put("errmsg", "ok");
            r.put("status", authorizedDevices.containsKey(String.valueOf(q.get("device_id"))) ? 1 : 0);
        } else if ("/device/authorize_device".equals(path)) {
            List<Object> resp = new ArrayList<Object>();
            for (Object o : JSON.parseObject(body).getJSONArray("device_list")) {
                JSONObject d = (JSONObject) o;
                authorizedDevices.put(d.getString("id"), String.valueOf(d.getString("mac")));
                Map<String, Object> one = new LinkedHashMap<String, Object>();
                one.put("base_info", Collections.singletonMap("device_id", d.getString("id")));
                one.put("errcode", 0);
                one.put("errmsg", "ok");
                resp.add(one);
            }
            r.put("resp", resp);
        } else if ("/device/create_qrcode".equals(path)) {
            JSONArray ids = JSON.parseObject(body).getJSONArray("device_id_list");
            List<Object> codes = new ArrayList<Object>();
            for (int i = 0; i < ids.size(); i++) {
                Map<String, Object> one = new LinkedHashMap<String, Object>();
                one.put("device_id", ids.getString(i));
                one.put("ticket", "http://we.qq.com/d/" + ticket(ids.getString(i)));
                codes.add(one);
            }
            r.put("errcode", 0);
            r.put("errmsg", "ok");
            r.put("device_num", codes.size());
            r.put("code_list", codes);
        } else {
            return notFound();
        }
        return json(r);
    }

    /** The same device id always gets the same ticket. */
    private static String ticket(String deviceId) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d).substring(0, 24);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String randomHex() {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
