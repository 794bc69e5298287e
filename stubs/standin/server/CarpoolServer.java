// Stand-in for the app's backend (which cannot be had): an in-memory HTTP server on 127.0.0.1 (JDK HttpServer, Gson)
// answering every route the app calls with {status, info, data}. Seed data comes from seed.json next to this
// class; images under /img/RRGGBB_WxH.png are solid PNGs drawn here.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CarpoolServer {
    /** Rules: finish radius around the trip's end, match radius for a driver's matched list, page size,
     *  a new passenger's score, fare = base + per km (yuan); a finished trip gives the passenger 1 point per yuan. */
    static final double FINISH_M = 1000, MATCH_M = 3000, FARE_BASE = 5, FARE_KM = 2;
    static final int PAGE = 5, NEW_SCORE = 100;
    static final String JSON = "application/json; charset=utf-8", PROP = "carpool.server.port";
    static final String[] PICS = {"xingshizheng_pic", "jiashizheng_pic", "renche_pic", "shangyebaoxian_pic", "jiaoqiangbaoxian_pic"};
    static final Pattern IMG = Pattern.compile("/img/([0-9a-fA-F]{6})_(\\d{1,4})x(\\d{1,4})\\.png");
    static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static HttpServer server;
    private static int port;
    private static JsonObject seed;
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();

    static class User {
        String uid, phone, pwd, type, name, sex, idNo, head, token, hx, verified, wx = "", cancelDay = "";
        int score, cancels;
        long cents;
        List<Integer> stars = new ArrayList<>();
        Map<String, String> car;
        JsonObject addr;
    }

    static class Trip {
        String id, uid, yy, sName, eName, time, num, dist, money;
        double sLng, sLat, eLng, eLat;
        boolean driver, deleted, finished;
    }

    /** A passenger trip joined to a driver (and the driver's trip, or none for a taken reservation); it is the
     *  order (oid) from the driver's confirmation on. status 2 waiting, 3 confirmed, 5 finished, 6 commented. */
    static class Match {
        String pt, dt, driver, oid;
        int status;
    }

    static final Map<String, User> users = new LinkedHashMap<>(), byPhone = new HashMap<>(), byToken = new HashMap<>();
    static final Map<String, Trip> trips = new LinkedHashMap<>();
    static final List<Match> matches = new ArrayList<>();
    static final Map<String, List<JsonObject>> msgs = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<JsonObject> exlog = new ArrayList<>(), withdrawals = new ArrayList<>(), feedback = new ArrayList<>();
    static int seq = 1000;

    /** Starts the server once per JVM (0 = any free port) and records the port in System property carpool.server.port;
     *  a server already answering on that property's port (e.g. started from another class loader) is reused. */
    public static synchronized int start(int p) {
        if (server != null) return port;
        String old = System.getProperty(PROP);
        if (old != null && answers(Integer.parseInt(old))) return Integer.parseInt(old);
        try {
            seed = JsonParser.parseReader(new InputStreamReader(CarpoolServer.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
            s.createContext("/", CarpoolServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "carpool-server");
                t.setDaemon(true);
                return t;
            }));
            Thread t = new Thread(s::start); // started from a daemon thread, so its dispatcher thread is a daemon too
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
            port = s.getAddress().getPort();
            System.setProperty(PROP, String.valueOf(port));
            return port;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last sms code sent to this phone (any purpose), or null. Kept in a System property so that every class
     *  loader of the JVM (Robolectric sandboxes) sees it. */
    public static String smsCode(String phone) {
        return System.getProperty("carpool.sms." + phone);
    }

    /** For tests: POSTs form fields (key, value, key, value, ...) to a route of the running server; returns the body. */
    public static String call(String path, String... kv) {
        try {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                b.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], UTF_8)).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty(PROP) + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(b.toString().getBytes(UTF_8));
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("CarpoolServer listening on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        if (server != null) Thread.currentThread().join();
    }

    static boolean answers(int p) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- transport

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/img/")) {
                byte[] b = img(path);
                send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
                return;
            }
            if (path.startsWith("/uploads/")) {
                byte[] b;
                synchronized (LOCK) {
                    b = files.get(path.substring(9));
                }
                if (b == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
                return;
            }
            if (path.startsWith("/api/article/index/flag/")) {
                JsonObject a = seed.getAsJsonObject("articles").getAsJsonObject(path.substring(24));
                if (a == null) {
                    send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(UTF_8));
                    return;
                }
                String t = a.get("title").getAsString();
                StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                        + " content=\"width=device-width\"><title>" + t + "</title></head><body><h3>" + t + "</h3>");
                for (String line : a.get("body").getAsString().split("\n")) h.append("<p>").append(line).append("</p>");
                send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(UTF_8));
                return;
            }
            Map<String, String> f = new HashMap<>() { // an absent field reads as ""
                @Override
                public String get(Object k) {
                    return getOrDefault(k, "");
                }
            };
            Map<String, byte[]> up = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), f);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(ct, in, f, up);
            else form(new String(in, UTF_8), f);
            JsonObject r;
            synchronized (LOCK) {
                r = route(path, f, up);
            }
            if (r == null) send(ex, 404, JSON, GSON.toJson(reply(404, "没有这个接口", null)).getBytes(UTF_8));
            else send(ex, 200, JSON, GSON.toJson(r).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, GSON.toJson(reply(500, "服务器错误", null)).getBytes(UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: text parts go to f, file parts (with a filename) to up, by part name. */
    static void multipart(String ct, byte[] in, Map<String, String> f, Map<String, byte[]> up) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher m = PART_NAME.matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) up.put(m.group(1), val.getBytes(ISO_8859_1));
            else f.put(m.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
        }
    }

    /** A solid PNG for /img/RRGGBB_WxH.png, written by hand (8-bit RGB, one zlib stream). */
    static byte[] img(String path) throws IOException {
        Matcher m = IMG.matcher(path);
        if (!m.matches()) return null;
        int rgb = Integer.parseInt(m.group(1), 16), w = Math.max(1, Integer.parseInt(m.group(2))), h = Math.max(1, Integer.parseInt(m.group(3)));
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) d.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject reply(int status, String info, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info == null ? "" : info);
        if (data != null) o.add("data", el(data));
        return o;
    }

    static JsonObject ok(String info, Object data) {
        return reply(0, info, data);
    }

    static JsonObject err(String info) {
        return reply(1, info, null);
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** An object from key, value pairs; values become strings, except booleans and an Integer "status". */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if ("status".equals(kv[i]) && kv[i + 1] instanceof Integer) o.addProperty("status", (Integer) kv[i + 1]);
            else if (kv[i + 1] != null) o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static String url(String p) {
        return p == null ? "" : p.startsWith("/") ? "http://127.0.0.1:" + port + p : p;
    }

    static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double dbl(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String yuan(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    static long cents(String yuan) {
        return Math.round(dbl(yuan, 0) * 100);
    }

    static String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Catalog name for an id; a value that is no id (a name the app could not match) finds none. */
    static String name(JsonArray list, String v) {
        JsonObject o = find(list, v);
        return o == null ? "" : s(o, "name");
    }

    static <T> List<T> page(List<T> all, Map<String, String> f) {
        int from = Math.min(all.size(), (Math.max(1, num(f.get("page"), 1)) - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static JsonObject paged(List<JsonObject> all, Map<String, String> f) {
        List<JsonObject> p = page(all, f);
        return obj("is_end_page", p.isEmpty() || p.get(p.size() - 1) == all.get(all.size() - 1), "list", p);
    }

    // ---------------------------------------------------------------- state helpers

    static void newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
    }

    static void msg(User u, String text) {
        msgs.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(obj("content", text, "add_time", now()));
    }

    static boolean code(String phone, String purpose, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone + "|" + purpose));
    }

    /** Stores an uploaded file; returns its path under /uploads/ or null when there is none. */
    static String save(byte[] b) {
        if (b == null || b.length == 0) return null;
        String n = id() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
        files.put(n, b);
        return "/uploads/" + n;
    }

    static String star(User u) {
        if (u.stars.isEmpty()) return "5";
        double sum = 0;
        for (int s : u.stars) sum += s;
        return String.valueOf(Math.round(sum / u.stars.size()));
    }

    static String sexText(String sex) {
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
    }

    static JsonObject user(User u) {
        JsonObject o = obj("token", u.token, "uid", u.uid, "user_type", u.type, "name", u.name, "sex", u.sex,
                "head_pic", url(u.head), "id_no", u.idNo, "phone", u.phone, "score", u.score, "balance", yuan(u.cents),
                "hx_pass", u.hx, "star", star(u));
        if (u.car != null) {
            JsonObject c = new JsonObject();
            u.car.forEach(c::addProperty);
            o.add("car_info", c);
        }
        return o;
    }

    static Match active(String pt) {
        for (Match m : matches) if (m.pt.equals(pt)) return m;
        return null;
    }

    static int status(Trip t) {
        if (!t.driver) {
            Match m = active(t.id);
            return m == null ? 0 : m.status;
        }
        if (t.finished) return 5;
        for (Match m : matches) if (t.id.equals(m.dt) && m.status >= 3) return 3;
        return 0;
    }

    /** Seats of a driver trip taken by waiting and confirmed passengers, leaving out one match. */
    static int used(Trip d, Match except) {
        int n = 0;
        for (Match m : matches) if (m != except && d.id.equals(m.dt) && m.status < 5) n += num(trips.get(m.pt).num, 1);
        return n;
    }

    static List<Trip> newest() {
        List<Trip> all = new ArrayList<>(trips.values());
        Collections.reverse(all);
        return all;
    }

    /** Open passenger trips (not deleted, no driver yet), newest first; yy "0"/"1" or null for both; near = a
     *  driver trip whose end they must share (within MATCH_M), or null. */
    static List<JsonObject> openTrips(String yy, Trip near) {
        List<JsonObject> rows = new ArrayList<>();
        for (Trip t : newest()) {
            if (t.driver || t.deleted || active(t.id) != null || yy != null && !yy.equals(t.yy)) continue;
            if (near == null || meters(t.eLat, t.eLng, near.eLat, near.eLng) <= MATCH_M) rows.add(ptrip(t, null));
        }
        return rows;
    }

    static Trip current(User u) {
        for (Trip t : newest()) if (t.driver && t.uid.equals(u.uid) && !t.deleted && !t.finished) return t;
        return null;
    }

    /** A passenger trip as the driver sees it (TripCBean), with its match if any. */
    static JsonObject ptrip(Trip t, Match m) {
        User p = users.get(t.uid);
        return obj("trip_id", t.id, "order_id", m == null ? "" : m.oid, "status", m == null ? 0 : m.status, "is_yy", t.yy,
                "start_address", t.sName, "end_address", t.eName, "start_date", t.time, "num", t.num, "money", t.money,
                "distance", t.dist, "uid", p.uid, "nick_name", p.name, "head_pic", url(p.head), "sex", sexText(p.sex),
                "phone", p.phone, "star", star(p));
    }

    /** A driver (and the driver's trip d, or none) as the passenger sees it (TripCDBean / TripSBean). */
    static JsonObject dtrip(Trip d, User dr, String id, int status) {
        Map<String, String> car = dr.car == null ? new HashMap<>() : dr.car;
        return obj("trip_id", id, "status", status, "start_address", d == null ? "" : d.sName, "end_address", d == null ? "" : d.eName,
                "start_date", d == null ? "" : d.time, "num", d == null ? "" : d.num, "uid", dr.uid, "nick_name", dr.name,
                "head_pic", url(dr.head), "sex", sexText(dr.sex), "star", star(dr), "start", star(dr), "phone", dr.phone,
                "car_model", (car.getOrDefault("car_brand", "") + " " + car.getOrDefault("car_model", "")).trim(),
                "car_code", car.getOrDefault("car_code", ""));
    }

    static JsonObject dtrip(Match m) {
        return dtrip(m.dt == null ? null : trips.get(m.dt), users.get(m.driver), m.dt == null ? m.oid : m.dt, m.status);
    }

    static Match order(String oid, User u) {
        for (Match m : matches) {
            if (m.oid != null && m.oid.equals(oid) && (m.driver.equals(u.uid) || trips.get(m.pt).uid.equals(u.uid))) return m;
        }
        return null;
    }

    /** The orders finished together: all orders on the same driver trip, or this one alone. */
    static List<Match> group(Match m) {
        List<Match> g = new ArrayList<>();
        for (Match x : matches) if (x == m || m.dt != null && m.dt.equals(x.dt) && x.oid != null) g.add(x);
        return g;
    }

    static String way(Trip t) {
        return "（" + t.sName + " → " + t.eName + "，" + t.time + "）";
    }

    // ---------------------------------------------------------------- routes

    static JsonObject route(String path, Map<String, String> f, Map<String, byte[]> up) {
        User u = byToken.get(f.get("token"));
        String phone = f.get("phone").trim(), pwd = f.get("password");
        switch (path) {
            case "/api/common/smsend": {
                String reg = f.get("is_register");
                if (phone.isEmpty()) return err("请输入手机号");
                if ("1".equals(reg) && byPhone.containsKey(phone)) return err("该手机号已注册");
                if ("0".equals(reg) && !byPhone.containsKey(phone)) return err("该手机号未注册");
                // Nothing is sent to the phone here, where a real SMS service would deliver the
                // code as a text message. The code is only stored for the check, put in a System
                // property and printed to standard output.
                String c = String.format("%06d", RND.nextInt(1000000));
                codes.put(phone + "|" + reg, c);
                System.setProperty("carpool.sms." + phone, c);
                System.out.println("[sms] " + phone + " <- 您的验证码是" + c + "（is_register=" + reg + "）");
                return ok("验证码已发送", null);
            }
            case "/api/register/step1": {
                String type = f.get("user_type");
                if (phone.isEmpty()) return err("请输入手机号");
                if (byPhone.containsKey(phone)) return err("该手机号已注册");
                if (!code(phone, "1", f.get("verify_code"))) return err("验证码错误");
                if (pwd.isEmpty()) return err("请输入密码");
                if (!type.equals("1") && !type.equals("2")) return err("请选择注册类型");
                codes.remove(phone + "|1");
                User n = new User();
                n.uid = id();
                n.phone = phone;
                n.pwd = pwd;
                n.type = type;
                n.name = f.get("name");
                n.sex = f.getOrDefault("sex", "0");
                n.idNo = f.get("id_no");
                n.score = type.equals("1") ? NEW_SCORE : 0;
                n.hx = UUID.randomUUID().toString().substring(0, 8);
                String head = save(up.get("head_pic"));
                n.head = head != null ? head : "/img/bdc3c7_120x120.png";
                users.put(n.uid, n);
                byPhone.put(phone, n);
                newToken(n);
                msg(n, "欢迎注册拼车出行");
                return ok("注册成功", user(n));
            }
            case "/api/login/index": {
                User n = byPhone.get(phone);
                if (n == null) return err("该手机号未注册");
                if (!n.pwd.equals(pwd)) return reply(230, "密码不正确", null);
                newToken(n);
                return ok("登录成功", user(n));
            }
            case "/api/login/resetpwd": {
                User n = byPhone.get(phone);
                if (n == null) return err("该手机号未注册");
                if (!code(phone, "0", f.get("verify_code"))) return err("验证码错误");
                if (pwd.isEmpty()) return err("请输入新密码");
                codes.remove(phone + "|0");
                n.pwd = pwd;
                return ok("密码重置成功", null);
            }
            case "/api/common/upload_pic": {
                String p = save(up.isEmpty() ? null : up.values().iterator().next());
                return p == null ? err("请选择图片") : ok("上传成功", obj("show_pic", url(p)));
            }
            case "/api/common/getcartype":
                return ok("", seed.get("cartype"));
            case "/api/common/getcustomermobile":
                return ok("", seed.get("kefu"));
            case "/api/common/getbanner": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("banners")) l.add(obj("pic", url(e.getAsString())));
                return ok("", l);
            }
            case "/api/common/getnotice": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("notices")) l.add(obj("content", e.getAsString()));
                return ok("", l);
            }
            case "/api/withdraw/getbanklist": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("banks")) {
                    JsonObject b = e.getAsJsonObject();
                    l.add(obj("id", s(b, "id"), "name", s(b, "name"), "ico", url(s(b, "ico"))));
                }
                return ok("", l);
            }
            case "/api/mall/index": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("mall")) l.add(item(e.getAsJsonObject()));
                return ok("", paged(l, f));
            }
            case "/api/mall/view": {
                JsonObject it = find(seed.getAsJsonArray("mall"), f.get("id"));
                return it == null ? err("商品不存在") : ok("", item(it));
            }
            default:
        }
        if (u == null) {
            return path.startsWith("/api/") ? reply(40, "登录已失效，请重新登录", null) : null;
        }
        boolean drv = "2".equals(u.type);
        switch (path) {
            case "/api/uc/getcuruserinfo":
                return ok("", user(u));
            case "/api/uc/getmyway": {
                if (!drv) return ok("", seed.get("destinations"));
                JsonArray a = new JsonArray();
                a.add(seed.get("route"));
                return ok("", a);
            }
            case "/api/uc/edit": {
                String name = f.get("name").trim();
                if (name.isEmpty()) return err("请输入姓名");
                u.name = name;
                u.sex = f.getOrDefault("sex", u.sex);
                u.idNo = f.getOrDefault("id_no", u.idNo);
                String head = save(up.get("head_pic"));
                if (head != null) u.head = head;
                return ok("修改成功", user(u));
            }
            case "/api/register/step3":
            case "/api/uc/edit_car": {
                if (!drv) return err("只有司机可以填写车辆资料");
                if (f.get("car_code").isEmpty()) return err("请输入您的车牌号");
                JsonObject ct = seed.getAsJsonObject("cartype");
                JsonArray models = new JsonArray();
                for (JsonElement b : ct.getAsJsonArray("car_model")) models.addAll(b.getAsJsonObject().getAsJsonArray("son_list"));
                Map<String, String> c = new LinkedHashMap<>();
                c.put("driving_age", name(ct.getAsJsonArray("driving_age"), f.get("driving_age")));
                c.put("car_code", f.get("car_code"));
                c.put("car_brand", name(ct.getAsJsonArray("car_model"), f.get("car_model")));
                c.put("car_model", name(models, f.get("car_series")));
                c.put("car_color", name(ct.getAsJsonArray("car_color"), f.get("car_color")));
                c.put("car_year", name(ct.getAsJsonArray("car_year"), f.get("car_year")));
                c.put("is_insurance", "1".equals(f.get("is_insurance")) ? "1" : "0");
                for (String k : PICS) c.put(k, f.get(k));
                u.car = c;
                return path.endsWith("step3") ? ok("提交成功", new JsonObject()) : ok("修改成功", user(u));
            }
            case "/api/uc/modifypwd": {
                if (!u.pwd.equals(pwd)) return err("原密码不正确");
                String np = f.get("new_password");
                if (np.isEmpty()) return err("请输入新密码");
                u.pwd = np;
                return ok("密码修改成功", null);
            }
            case "/api/uc/msglist": {
                List<JsonObject> l = new ArrayList<>(msgs.getOrDefault(u.uid, new ArrayList<>()));
                Collections.reverse(l);
                return ok("", obj("list", l));
            }
            case "/api/uc/verify_phone_code": {
                if (!code(u.phone, "0", f.get("verify_code"))) return err("验证码错误");
                codes.remove(u.phone + "|0");
                u.verified = u.phone;
                return ok("验证成功", null);
            }
            case "/api/uc/changephone": {
                if (!u.phone.equals(u.verified)) return err("请先验证原手机号");
                if (phone.isEmpty()) return err("请输入新手机号");
                if (byPhone.containsKey(phone)) return err("该手机号已注册");
                if (!code(phone, "1", f.get("verify_code"))) return err("验证码错误");
                if (pwd.isEmpty()) return err("请输入密码");
                codes.remove(phone + "|1");
                byPhone.remove(u.phone);
                u.phone = phone;
                u.pwd = pwd;
                u.verified = null;
                byPhone.put(phone, u);
                return ok("手机号修改成功", null);
            }
            case "/api/uc/bind_wx":
                u.wx = f.get("open_id");
                return ok("授权成功", null);
            case "/api/uc/is_bind_wx":
                return u.wx.isEmpty() ? err("未绑定微信") : ok("已绑定微信", null);
            case "/api/trip/add": {
                Trip t = new Trip();
                t.uid = u.uid;
                t.driver = drv;
                t.yy = "1".equals(f.get("is_yy")) ? "1" : "0";
                t.sName = f.get("start_name").trim();
                t.eName = f.get("end_name").trim();
                t.time = f.get("start_time").trim();
                t.num = f.get("num").trim();
                t.sLng = dbl(f.get("s_lng"), Double.NaN);
                t.sLat = dbl(f.get("s_lat"), Double.NaN);
                t.eLng = dbl(f.get("e_lng"), Double.NaN);
                t.eLat = dbl(f.get("e_lat"), Double.NaN);
                if (t.sName.isEmpty() || t.eName.isEmpty()) return err("请选择起点和终点");
                if (Double.isNaN(t.sLng + t.sLat + t.eLng + t.eLat)) return err("位置信息有误");
                if (num(t.num, 0) < 1) return err("请选择人数");
                if (t.time.isEmpty()) return err("请选择出发时间");
                double d = dbl(f.get("distance"), meters(t.sLat, t.sLng, t.eLat, t.eLng));
                t.dist = String.valueOf(Math.round(d));
                t.money = String.format(Locale.US, "%.2f", FARE_BASE + FARE_KM * d / 1000);
                t.id = id();
                trips.put(t.id, t);
                return drv ? ok("发布成功", obj("is_santch_list", openTrips(null, t).size())) : ok("发布成功", new JsonArray());
            }
            case "/api/trip/trip_list": {
                String id = f.get("id");
                if (id.isEmpty()) {
                    Trip d = current(u);
                    if (d == null) return err("");
                    List<JsonObject> rows = new ArrayList<>();
                    for (Match m : matches) if (d.id.equals(m.dt)) rows.add(ptrip(trips.get(m.pt), m));
                    return ok("", obj("trip_id", d.id, "start_address", d.sName, "end_address", d.eName, "start_date", d.time,
                            "num", d.num, "passenger_list", rows));
                }
                Trip t = trips.get(id);
                if (t == null || t.deleted || !t.uid.equals(u.uid)) return err("行程不存在");
                Match m = active(t.id);
                List<JsonObject> rows = new ArrayList<>();
                if (m != null && m.status >= 3) rows.add(dtrip(m));
                else for (Trip d : newest()) {
                    if (d.driver && !d.deleted && !d.finished) rows.add(dtrip(d, users.get(d.uid), d.id, m != null && d.id.equals(m.dt) ? 2 : 0));
                }
                return ok("", obj("money", t.money, "start_address", t.sName, "end_address", t.eName, "start_date", t.time,
                        "num", t.num, "status", status(t), "passenger_list", rows));
            }
            case "/api/trip/mytrip": {
                List<JsonObject> rows = new ArrayList<>();
                String yy = "1".equals(f.get("is_yy")) ? "1" : "0";
                for (Trip t : newest()) {
                    if (t.uid.equals(u.uid) && !t.deleted && t.yy.equals(yy)) {
                        rows.add(obj("trip_id", t.id, "sex", u.sex, "start_address", t.sName, "end_address", t.eName,
                                "start_date", t.time, "num", t.num, "money", t.money, "status", status(t)));
                    }
                }
                return ok("", paged(rows, f));
            }
            case "/api/trip/delete_trip": {
                Trip t = trips.get(f.get("id"));
                if (t == null || t.deleted || !t.uid.equals(u.uid)) return err("行程不存在");
                if (status(t) >= 3) return err("行程已确认，不能删除");
                t.deleted = true;
                matches.removeIf(m -> m.pt.equals(t.id) || t.id.equals(m.dt));
                return ok("删除成功", null);
            }
            case "/api/trip/req_trip": {
                String tripId = f.get("trip_id"), toTripId = f.get("to_trip_id");
                if (!drv) {
                    Trip p = trips.get(tripId), d = trips.get(toTripId);
                    if (p == null || p.deleted || !p.uid.equals(u.uid)) return err("行程不存在");
                    if (d == null || !d.driver || d.deleted || d.finished) return err("司机的行程不存在");
                    if (active(p.id) != null) return err("该行程已在等待确认或已有司机接单");
                    if (used(d, null) + num(p.num, 1) > num(d.num, 0)) return err("司机的座位不足");
                    Match m = new Match();
                    m.pt = p.id;
                    m.dt = d.id;
                    m.driver = d.uid;
                    m.status = 2;
                    matches.add(m);
                    msg(users.get(d.uid), "乘客" + u.name + "申请加入您的行程" + way(p));
                    return ok("已申请加入，等待司机确认", null);
                }
                Trip p = trips.get(toTripId), d = "1".equals(f.get("is_yy")) ? null : current(u); // a reservation is an order of its own
                if (p == null || p.deleted || p.driver) return err("乘客的行程不存在");
                Match m = active(p.id);
                if (m != null && (m.status != 2 || !m.driver.equals(u.uid))) return err("该行程已被接单");
                Trip dd = m != null ? trips.get(m.dt) : d;
                if (dd != null && used(dd, m) + num(p.num, 1) > num(dd.num, 0)) return err("您的座位不足");
                if (m == null) {
                    m = new Match();
                    m.pt = p.id;
                    m.dt = d == null ? null : d.id;
                    m.driver = u.uid;
                    matches.add(m);
                }
                m.status = 3;
                m.oid = id();
                msg(users.get(p.uid), "司机" + u.name + "已确认您的行程" + way(p) + "，请及时支付");
                msg(u, "您已接单：乘客" + users.get(p.uid).name + way(p));
                return ok("已确认", null);
            }
            case "/api/trip/cancel_trip": {
                String id = f.get("id");
                Match m = null;
                for (Match x : matches) {
                    if (x.status < 5 && (drv ? x.driver.equals(u.uid) && (id.equals(x.pt) || id.equals(x.oid))
                            : trips.get(x.pt).uid.equals(u.uid) && (id.equals(x.dt) || id.equals(x.oid) || id.equals(x.pt)))) m = x;
                }
                if (m == null) return err("没有可以取消的行程");
                if (!drv && m.status >= 3) {
                    String day = LocalDate.now().toString();
                    if (!day.equals(u.cancelDay)) {
                        u.cancelDay = day;
                        u.cancels = 0;
                    }
                    if (u.cancels >= 3) return err("每天只可取消三次");
                    u.cancels++;
                }
                matches.remove(m);
                Trip p = trips.get(m.pt);
                msg(users.get(drv ? p.uid : m.driver), (drv ? "司机" : "乘客") + u.name + "取消了行程" + way(p));
                return ok("取消成功", null);
            }
            case "/api/trip/snatch_list":
                return ok("", paged(openTrips("0", null), f));
            case "/api/trip/appointment_list":
                return ok("", paged(openTrips("1", null), f));
            case "/api/trip/getsnatchorder": {
                Trip d = current(u);
                return ok("", d == null ? new JsonArray() : el(openTrips(null, d)));
            }
            case "/api/order/index": {
                List<JsonObject> rows = new ArrayList<>();
                for (int i = matches.size() - 1; i >= 0; i--) {
                    Match m = matches.get(i);
                    Trip p = trips.get(m.pt), t = drv && m.dt != null ? trips.get(m.dt) : p;
                    if (m.oid == null || !(drv ? m.driver : p.uid).equals(u.uid)) continue;
                    rows.add(obj("order_id", m.oid, "status", m.status, "start_address", t.sName, "end_address", t.eName,
                            "start_date", t.time, "num", t.num));
                }
                return ok("", page(rows, f));
            }
            case "/api/order/view": {
                Match m = order(f.get("order_id"), u);
                if (m == null) return err("订单不存在");
                Trip p = trips.get(m.pt), d = m.dt == null ? null : trips.get(m.dt);
                if (!drv) return ok("", obj("mytrip_info", ptrip(p, m), "othertrip_info", dtrip(m)));
                Trip t = d != null ? d : p;
                List<JsonObject> rows = new ArrayList<>();
                for (Match x : group(m)) rows.add(ptrip(trips.get(x.pt), x));
                return ok("", obj("mytrip_info", obj("trip_id", t.id, "start_address", t.sName, "end_address", t.eName,
                        "start_date", t.time, "num", t.num, "status", m.status), "trip_info_list", rows));
            }
            case "/api/order/pay": {
                Trip p = trips.get(f.get("trip_id"));
                Match m = p == null ? null : active(p.id);
                if (m == null || !p.uid.equals(u.uid) || m.status != 3) return err("没有待支付的订单");
                if ("2".equals(f.get("pay_type"))) {
                    // These WeChat payment fields are made up here: mch_id is fixed, prepay_id is
                    // built from the order id and the clock, and sign is STANDIN plus the order
                    // id. For WeChat app payment, a real backend gets prepay_id from WeChat's
                    // order API and signs the fields with the merchant key, so WeChat would not
                    // accept these.
                    return ok("", obj("result", obj("mch_id", "1900000109", "prepay_id", "wx" + m.oid + System.currentTimeMillis(),
                            "nonce_str", UUID.randomUUID().toString().replace("-", ""), "timeStamp", System.currentTimeMillis() / 1000,
                            "sign", "STANDIN" + m.oid, "trade_type", "APP")));
                }
                // The sign in this order string is the fixed text standin rather than a signature
                // computed over the fields, so a payment provider would refuse it.
                return ok("", obj("order_string", "out_trade_no=" + m.oid + "&total_amount=" + p.money + "&subject=拼车车费&sign=standin"));
            }
            case "/api/order/order_finish": {
                Match m = order(f.get("order_id"), u);
                if (m == null || !m.driver.equals(u.uid)) return err("订单不存在");
                if (m.status >= 5) return err("行程已结束");
                Trip d = m.dt == null ? null : trips.get(m.dt), end = d != null ? d : trips.get(m.pt);
                double far = meters(dbl(f.get("lat"), 0), dbl(f.get("lng"), 0), end.eLat, end.eLng);
                if (!(far <= FINISH_M)) return reply(20, "请到达终点后，再结束行程。", null);
                long sum = 0;
                for (Match x : group(m)) {
                    if (x.status >= 5) continue;
                    Trip p = trips.get(x.pt);
                    User pu = users.get(p.uid);
                    long c = cents(p.money);
                    x.status = 5;
                    sum += c;
                    pu.score += c / 100;
                    msg(pu, "您的行程" + way(p) + "已结束，获得" + c / 100 + "积分，请对司机进行评价");
                }
                if (d != null) {
                    d.finished = true;
                    matches.removeIf(x -> d.id.equals(x.dt) && x.status == 2);
                }
                u.cents += sum;
                msg(u, "行程已结束，收入" + yuan(sum) + "元已计入余额");
                return ok("行程已结束", null);
            }
            case "/api/order/comment": {
                Match m = order(f.get("order_id"), u);
                if (m == null || drv) return err("订单不存在");
                if (m.status == 6) return err("您已评价过该订单");
                if (m.status != 5) return err("行程结束后才能评价");
                String c = f.get("content").trim();
                if (c.isEmpty()) return err("请填写评价内容");
                int star = Math.max(0, Math.min(5, num(f.get("star"), 5)));
                m.status = 6;
                users.get(m.driver).stars.add(star);
                msg(users.get(m.driver), "乘客" + u.name + "评价了您：" + star + "星，" + c);
                return ok("评价成功", null);
            }
            case "/api/order/cannel_order": {
                Trip p = trips.get(f.get("trip_id"));
                Match m = p == null || !p.uid.equals(u.uid) ? null : active(p.id);
                if (m == null || m.status >= 4) return err("订单不能取消");
                matches.remove(m);
                msg(users.get(m.driver), "乘客" + u.name + "取消了订单" + way(p));
                return ok("订单已取消", null);
            }
            case "/api/mall/exchange_check":
            case "/api/mall/exchange": {
                JsonObject it = find(seed.getAsJsonArray("mall"), f.get("id"));
                if (it == null) return err("商品不存在");
                int n = Math.max(1, num(f.get("num"), 1)), need = num(s(it, "score"), 0) * n;
                if (u.score < need) return reply(3, "您的积分不足，无法兑换商品", null);
                if (path.endsWith("check")) return ok("", u.addr == null ? new JsonArray() : u.addr);
                String name = f.get("name").trim(), area = f.get("area").trim(), addr = f.get("address").trim();
                if (name.isEmpty() || phone.isEmpty() || addr.isEmpty()) return err("请填写完整的收货信息");
                u.score -= need;
                it.addProperty("sale_num", String.valueOf(num(s(it, "sale_num"), 0) + n));
                u.addr = obj("name", name, "phone", phone, "area", area, "address", addr);
                exlog.add(obj("uid", u.uid, "logo", url(s(it, "cover_img")), "description", s(it, "title"), "score", need, "num", n,
                        "name", name, "phone", phone, "address", (area + " " + addr).trim(), "add_time", now()));
                msg(u, "您已成功兑换" + s(it, "title") + "，消耗" + need + "积分");
                return ok("兑换成功", obj("cur_score", u.score));
            }
            case "/api/mall/exchangelog": {
                List<JsonObject> rows = new ArrayList<>();
                for (int i = exlog.size() - 1; i >= 0; i--) if (s(exlog.get(i), "uid").equals(u.uid)) rows.add(exlog.get(i));
                return ok("", paged(rows, f));
            }
            case "/api/withdraw/index": {
                if (find(seed.getAsJsonArray("banks"), f.get("bank_id")) == null) return err("请选择发卡银行");
                if (f.get("bank_no").trim().isEmpty()) return err("请输入银行卡号");
                long c = cents(f.get("money"));
                if (c <= 0) return err("请输入正确的提现金额");
                if (c > u.cents) return err("提现金额不能大于账户余额（" + yuan(u.cents) + "元）");
                u.cents -= c;
                withdrawals.add(obj("uid", u.uid, "bank_id", f.get("bank_id"), "bank_no", f.get("bank_no"), "money", yuan(c), "add_time", now()));
                msg(u, "提现申请已提交：" + yuan(c) + "元");
                return ok("提现申请已提交", null);
            }
            case "/api/feedback/index": {
                String c = f.get("content").trim();
                if (c.isEmpty()) return err("请输入反馈内容");
                feedback.add(obj("uid", u.uid, "content", c, "add_time", now()));
                return ok("感谢您的反馈", null);
            }
            default:
                return null;
        }
    }

    static JsonObject item(JsonObject it) {
        return obj("id", s(it, "id"), "cover_img", url(s(it, "cover_img")), "title", s(it, "title"), "sale_num", s(it, "sale_num"),
                "score", s(it, "score"), "content", s(it, "content"));
    }
}
