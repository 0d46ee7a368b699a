// Stand-in for the app's own server: an in-memory HTTP server answering every call the app makes
// (form POSTs, the multipart picture upload, the overlay's JSON body and the two scoreboard pages).
// Point the app at it with the "server" and "overlay_server" preferences, both "http://127.0.0.1:PORT/".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreServer {
    /** One endpoint: answers a request with the JSON object to send back. */
    interface Handler { JSONObject handle(Req r) throws Exception; }

    /** A parsed request: form, query and multipart text fields, uploaded files, raw body and caller. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Store.Picture> files = new HashMap<>();
        String path, body = "", base;
        Long user;

        String opt(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k) {
            String v = opt(k);
            if (v.isEmpty()) throw new Store.Fail("missing field: " + k);
            return v;
        }
        long needLong(String k) {
            try { return Long.parseLong(need(k)); } catch (NumberFormatException e) { throw new Store.Fail("bad field: " + k); }
        }
        long optLong(String k, long def) {
            try { return opt(k).isEmpty() ? def : Long.parseLong(opt(k)); } catch (NumberFormatException e) { throw new Store.Fail("bad field: " + k); }
        }
        JSONObject needJson(String k) {
            try { return new JSONObject(need(k)); } catch (JSONException e) { throw new Store.Fail("bad field: " + k + " is not a JSON object"); }
        }
        /** A search field the app URL-encodes before form-encoding it, decoded once more. */
        String key(String k) {
            try { return URLDecoder.decode(opt(k), "UTF-8").trim(); } catch (Exception e) { return opt(k); }
        }
        /** The caller's user id; the call fails without a valid auth_token. */
        long user() {
            if (user == null) throw new Store.Fail("auth_token missing: log in first");
            return user;
        }
    }

    final Store store = new Store();
    final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ScoreServer(int port, Path tournaments) throws IOException {
        store.loadTournaments(tournaments);
        Accounts.register(this);
        Matches.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port), with tournaments from stubs/server/tournaments.json or ./tournaments.json. */
    public static ScoreServer start(int port) throws IOException {
        Path p = Paths.get("stubs", "server", "tournaments.json");
        return start(port, Files.exists(p) ? p : Paths.get("tournaments.json"));
    }

    public static ScoreServer start(int port, Path tournamentsFile) throws IOException {
        return new ScoreServer(port, tournamentsFile);
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** The value for both the "server" and the "overlay_server" preference. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    /** A copy of everything stored (users without passwords, teams with members, matches, mails, ...). */
    public JSONObject state() { synchronized (store) { return store.snapshot(); } }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        ScoreServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("ScoreServer listening on " + s.getBaseUrl());
    }

    void route(String path, Handler h) { routes.put(path, h); }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath().replaceFirst("^/index\\.php", "");
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            parseForm(ex.getRequestURI().getRawQuery(), r);
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), r);
            else r.body = new String(body, StandardCharsets.UTF_8);
            if (r.path.startsWith("/scoreboard/") || r.path.startsWith("/album/")) {
                Object[] page;
                synchronized (store) { page = Pages.page(store, r); }
                send(ex, (Integer) page[0], (String) page[1], (byte[]) page[2]);
                return;
            }
            String key = r.path.startsWith("/api/cricket/matches") ? "cricket/matches" : r.path.replaceFirst("^/api/", "");
            Handler h = routes.get(key);
            JSONObject out;
            synchronized (store) {
                try {
                    if (h == null) throw new Store.Fail("unknown endpoint " + r.path);
                    String token = r.opt("auth_token");
                    if (!token.isEmpty()) {
                        r.user = store.tokens.get(token);
                        if (r.user == null) throw new Store.Fail("invalid auth_token: it has expired or was logged out");
                    }
                    out = h.handle(r);
                } catch (Store.Fail f) {
                    out = Store.o("status", -1, "reason", f.getMessage());
                } catch (JSONException e) {
                    out = Store.o("status", -1, "reason", "bad JSON: " + e.getMessage());
                }
            }
            send(ex, h == null ? 404 : 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    ("{\"status\":-1,\"reason\":" + JSONObject.quote("server error: " + e) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String s, Req r) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: text parts become fields, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String file = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").replaceFirst("^.*/", "");
                String mime = head.matches("(?s).*Content-Type: *([^\r\n;]+).*") ? head.replaceFirst("(?s).*Content-Type: *([^\r\n;]+).*", "$1") : "application/octet-stream";
                r.files.put(name, new Store.Picture(file, mime, data.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                r.p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
