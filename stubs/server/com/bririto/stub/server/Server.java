// Stand-in for the company's business server: HTTP on 127.0.0.1, paths under /bririto, sessions, form and multipart posts, kept uploads.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    public static final String NOT_LOGGED_IN = "您还没有登录，没有权限访问。";
    private static final String SEED_PATH = "stubs/server/com/bririto/stub/server/seed.txt";

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static final class Session {
        public final String id;
        public final Rec emp;
        public final String deviceId;

        Session(String id, Rec emp, String deviceId) {
            this.id = id;
            this.emp = emp;
            this.deviceId = deviceId;
        }
    }

    /** A reply that isn't JSON: an HTML page or a file. */
    public static final class Out {
        final int status;
        final String type;
        final byte[] body;

        Out(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static HttpServer http;
    private static ExecutorService pool;
    private static Store store;
    static final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private static final Map<String, Out> uploads = new LinkedHashMap<String, Out>();
    private static final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private static final List<String> open = new ArrayList<String>();

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in business server at http://127.0.0.1:" + port + "/bririto");
    }

    /** Starts on 127.0.0.1 with a fresh store from the seed; port 0 takes a free port. Returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = loadSeed();
        sessions.clear();
        uploads.clear();
        routes.clear();
        open.clear();
        Core.register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", Server::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public static Store store() {
        return store;
    }

    /** Registers an endpoint by its path after /bririto; "/x/*" matches a prefix, "*.do" a suffix. */
    public static void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** A path (or "/x/*" prefix) answered without a session. */
    static void open(String path) {
        open.add(path);
    }

    static Session newSession(Rec emp, String deviceId) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase(), emp, deviceId);
        sessions.put(s.id, s);
        return s;
    }

    /** Keeps an uploaded file and returns its record {id, fileName, url}; url is the path after /bririto it is served at. */
    static Rec keep(String fileName, String type, byte[] data) {
        String id = store.nextId();
        int dot = fileName.lastIndexOf('.');
        String url = "/upload/" + id + (dot >= 0 ? fileName.substring(dot).toLowerCase() : "");
        String guessed = URLConnection.guessContentTypeFromName(url);
        if (guessed == null) guessed = type == null || type.endsWith("*") ? "application/octet-stream" : type;
        uploads.put(url, new Out(200, guessed, data));
        Rec f = new Rec();
        f.put("id", id);
        f.put("fileName", fileName);
        f.put("url", url);
        return f;
    }

    static Out upload(String path) {
        return uploads.get(path);
    }

    public static Out html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Out(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static Out bytes(String type, byte[] body) {
        return new Out(200, type, body);
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Store loadSeed() throws IOException {
        String path = System.getProperty("bririto.seed");
        InputStream in = path != null ? new FileInputStream(path) : Server.class.getResourceAsStream("seed.txt");
        if (in == null) in = new FileInputStream(new File(SEED_PATH));
        try {
            return Store.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private static Handler route(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) return e.getValue();
            if (k.startsWith("*") && path.endsWith(k.substring(1))) return e.getValue();
        }
        return null;
    }

    private static boolean isOpen(String path) {
        for (String p : open) {
            if (p.equals(path) || (p.endsWith("*") && path.startsWith(p.substring(0, p.length() - 1)))) return true;
        }
        return false;
    }

    private static void handle(HttpExchange ex) {
        Out out;
        String path = ex.getRequestURI().getRawPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (!path.startsWith("/bririto/")) {
                out = json(404, Json.obj("result", false, "msg", "未找到请求的地址：" + path));
            } else {
                path = URLDecoder.decode(path.substring("/bririto".length()), "UTF-8");
                Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
                List<Object[]> parts = new ArrayList<Object[]>();
                form(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/")) {
                    multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim(), params, parts);
                } else if (body.length > 0) {
                    form(new String(body, StandardCharsets.UTF_8), params);
                }
                String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
                if (params.containsKey("JSESSIONID")) sid = params.get("JSESSIONID").get(0);
                synchronized (Server.class) {
                    Handler h = route(path);
                    Session s = sid == null ? null : sessions.get(sid);
                    if (s == null && !isOpen(path)) {
                        out = json(200, Json.obj("result", "failure", "msg", NOT_LOGGED_IN));
                    } else if (h == null) {
                        System.err.println("stand-in server: no endpoint " + path + " " + params.keySet());
                        out = json(404, Json.obj("result", false, "msg", "未找到请求的地址：" + path));
                    } else {
                        Map<String, List<Rec>> files = new LinkedHashMap<String, List<Rec>>();
                        for (Object[] p : parts) {
                            String name = (String) p[0];
                            if (!files.containsKey(name)) files.put(name, new ArrayList<Rec>());
                            files.get(name).add(keep((String) p[1], (String) p[2], (byte[]) p[3]));
                        }
                        Object o = h.handle(new Req(path, store, s, params, files));
                        out = o instanceof Out ? (Out) o : json(200, o);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, Json.obj("result", false, "msg", "服务器处理出错：" + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(out.body);
            os.close();
        } catch (IOException e) {
            System.err.println("stand-in server: reply to " + path + " failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static Out json(int status, Object o) {
        return new Out(status, "application/json;charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String c : header.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("JSESSIONID")) return kv[1];
        }
        return null;
    }

    private static void form(String s, Map<String, List<String>> params) throws IOException {
        if (s == null || s.length() == 0) return;
        for (String pair : s.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(params, k, v);
        }
    }

    /** Parses a multipart body as HttpPostUtil writes it: text values and file names are UTF-8 bytes. */
    private static void multipart(byte[] body, String boundary, Map<String, List<String>> params, List<Object[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int end = indexOf(body, next, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                String type = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                }
                files.add(new Object[] {name, fileName, type, data});
            } else if (name != null) {
                add(params, name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String attr(String head, String key) {
        String k = "; " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) return null;
        int j = head.indexOf('"', i + k.length());
        return j < 0 ? null : head.substring(i + k.length(), j);
    }

    private static void add(Map<String, List<String>> params, String k, String v) {
        if (!params.containsKey(k)) params.put(k, new ArrayList<String>());
        params.get(k).add(v);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
