// Stand-in for the app's backend (its hosts can't be reached here): a small working server on
// 127.0.0.1 with one handler per /api/... path the app calls, data kept in memory (Store).
package com.symevik.remes.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** A handler for one path; returns the object to send back as JSON. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Runs after a path's handler answered without an error (e.g. to notify other users). */
    public interface After {
        void handle(Req req, Object answer) throws Exception;
    }

    /** Thrown by a handler to answer with an error code and message. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: form/query params, headers and uploaded files. */
    public class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public String token;

        Req(String path) {
            this.path = path;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user, or answers "600" (unknown token). */
        public Map<String, Object> user() {
            Map<String, Object> u = store.userByToken(token);
            if (u == null) {
                throw new Fail("600", "登录已失效，请重新登录");
            }
            return u;
        }

        /** The signed-in user or null for a visitor. */
        public Map<String, Object> userOrNull() {
            return store.userByToken(token);
        }

        public String need(String name, String msg) {
            String v = p(name);
            if (v.isEmpty()) {
                throw new Fail("400", msg);
            }
            return v;
        }
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<After>> afters = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;
    private final java.util.concurrent.ExecutorService workers = java.util.concurrent.Executors.newFixedThreadPool(4);
    private GroupRoom room;
    /** The mail host (SMTP) the app's EmailSender is pointed at; tests read what it received. */
    public MailServer mail;

    public StubServer() {
        store = new Store(this);
        Api.registerAll(this);
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public void after(String path, After hook) {
        afters.computeIfAbsent(path, k -> new java.util.ArrayList<>()).add(hook);
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(workers);
        http.start();
        room = GroupRoom.start(this);
        mail = new MailServer().start();
        System.setProperty("remes.mail.port", String.valueOf(mail.port()));
        System.out.println("stub server at " + url());
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            workers.shutdown();
            room.stop();
            try {
                mail.stop();
            } catch (IOException ignored) {
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app at this server (the remes.server setting). */
    public StubServer install() {
        System.setProperty("remes.server", url());
        System.setProperty("remes.mail.port", String.valueOf(mail.port()));
        return this;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/files/")) {
            byte[] data = store.files.get(path.substring(7));
            send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
            return;
        }
        Req req = new Req(path);
        req.token = ex.getRequestHeaders().getFirst("Access-Token");
        parseForm(req, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            parseForm(req, new String(body, StandardCharsets.UTF_8));
        }
        Route route = routes.get(path.replaceFirst("/+$", ""));
        Object answer;
        if (route == null) {
            System.out.println("stub server: no handler for " + path);
            send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        try {
            synchronized (store) {
                answer = route.handle(req);
                for (After hook : afters.getOrDefault(path.replaceFirst("/+$", ""), List.of())) {
                    hook.handle(req, answer);
                }
            }
        } catch (Fail f) {
            answer = result(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            answer = result("500", String.valueOf(e), null);
        }
        send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    public static Map<String, Object> result(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        return result("200", "success", data);
    }

    public static Map<String, Object> ok() {
        return result("200", "success", null);
    }

    /** A list answer in the usual {code, msg, data: [...]} shape. */
    public static Map<String, Object> okList(List<?> rows) {
        return ok(rows);
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(Req req, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                req.fileNames.put(name, fileName);
            } else {
                req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    /** Starts a server on its own, for trying the app by hand. */
    public static void main(String[] args) throws IOException {
        new StubServer().start();
    }
}
