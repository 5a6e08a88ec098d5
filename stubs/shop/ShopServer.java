// Replacement for the app's shop server (NetworkUtils.HOST, https://api.shop.example/API), which
// can't be had: a small working server for every route NetworkUtils calls
// (/API/weixin/Mobile/index.php?m=X&a=Y, GET query or form-encoded POST body, "sessionkey" as a
// parameter), answering in the JSON shapes NetworkUtils and JSONHelper parse, and for the images,
// pages and update file it hands out. Its state is in memory, seeded at start from
// stubs/shop/shop-data.json (relative to the working directory; -Dshop.data=FILE or a second
// argument overrides it); nothing is written back. Verify codes are printed to stdout.
//
// The app reaches it as a proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and the same
// PORT as -Dhttps.proxyHost/-Dhttps.proxyPort), so every host the app names (api.shop.example,
// shop.example, ...) lands here: plain requests as they come, and CONNECT tunnels, whose TLS it
// ends with a key it makes at start with the JDK's keytool (target/shop-server.p12, certificate
// target/shop-server.pem, which a client must trust; see certificate()).
// Start by hand: java -cp CLASSES:android-all.jar shop.ShopServer [port [data-file]]  (port 8089)
// From code: ShopServer.start(0) picks a free port; getPort(), stop().
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

    private static final String BASE = "http://api.shop.example";
    private static final String ALL_BRANDS = "全部品牌";
    private static final String[] LOGIN_MODULES = {"Cart", "Order", "Address", "Hong", "Weixinpay"};

    /** The version code CheckUpdate answers; starts at the data file's and a test may raise it. */
    public volatile int versionCode;
    /** The force flag CheckUpdate answers (1 forces the update); starts at the data file's, 0 when absent. */
    public volatile int force;
    /** The home page's notice (gg); starts at the data file's and a test may take it away (null). */
    public volatile JSONObject notice;

    /** Made once per process by tls(): the key the CONNECT tunnels' TLS ends with, and its certificate. */
    private static SSLContext tls;
    private static Certificate certificate;

    private final ServerSocket proxy;
    private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final JSONObject data;
    private final byte[] png;
    private final Map<Integer, JSONObject> cats = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> goods = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> promotions = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> news = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> hongKinds = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, String> prepays = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Random random = new Random();
    private Map<String, String> params;
    private long nextId = 1000;

    private static class User {
        int id;
        int points;
        String mobile;
        String nickname;
        long defaultAddress;
        final List<JSONObject> coupons = new ArrayList<>();
        final List<JSONObject> addresses = new ArrayList<>();
        final List<CartLine> cart = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();
        final List<JSONObject> pointsLog = new ArrayList<>();
    }

    private static class CartLine {
        final long rec;
        final int goodsId;
        int qty;

        CartLine(long rec, int goodsId, int qty) {
            this.rec = rec;
            this.goodsId = goodsId;
            this.qty = qty;
        }
    }

    /** The chosen cart lines of a settlement or an order, with their sums. */
    private class Bill {
        final List<CartLine> lines = new ArrayList<>();
        double goods;
        double market;
        int shippingAll;
        double missing;
        int shipping;
        JSONObject hong;
        double hongMoney;
        boolean conditionMet = true;

        double total() {
            return money(goods + shippingAll);
        }

        double due() {
            return Math.max(0, money(total() - hongMoney));
        }
    }

    public static ShopServer start(int port) throws IOException {
        return start(port, System.getProperty("shop.data", "stubs/shop/shop-data.json"));
    }

    public static ShopServer start(int port, String dataFile) throws IOException {
        try {
            return new ShopServer(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), port);
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ShopServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("shop server listening on 127.0.0.1:" + server.getPort()
                + " (HTTP and HTTPS proxy for " + BASE + "; -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getPort() + "; trust target/shop-server.pem)");
    }

    private ShopServer(String json, int port) throws IOException, JSONException {
        data = new JSONObject(json);
        versionCode = data.getJSONObject("version").getInt("code");
        force = data.getJSONObject("version").optInt("force");
        notice = data.getJSONObject("home").optJSONObject("gg");
        loadCategories(data.getJSONArray("categories"), 0);
        index(data.getJSONArray("goods"), goods);
        index(data.getJSONArray("promotions"), promotions);
        index(data.getJSONArray("news"), news);
        index(data.getJSONArray("hong_kinds"), hongKinds);
        JSONArray seedUsers = data.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            seedUser(seedUsers.getJSONObject(i));
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0xFF8A3D);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        https.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignore) {
        }
        for (Socket socket : tunnels) {
            close(socket);
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** The certificate of the key the CONNECT tunnels' TLS ends with: a client trusts it to reach the app's hosts. */
    public static synchronized Certificate certificate() throws IOException {
        tls();
        return certificate;
    }

    /**
     * Makes the key once per process with the JDK's keytool, for the hosts the app names, into
     * target/shop-server.p12, and writes its certificate to target/shop-server.pem.
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        File store = new File("target", "shop-server.p12");
        store.getParentFile().mkdirs();
        Files.deleteIfExists(store.toPath());
        String password = UUID.randomUUID().toString();
        ProcessBuilder keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.shop.example", "-ext", "SAN=dns:api.shop.example,dns:shop.example,dns:www.shop.example",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass:env", "SHOP_STORE_PASS")
                .redirectErrorStream(true);
        keytool.environment().put("SHOP_STORE_PASS", password);
        try {
            Process process = keytool.start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            certificate = keys.getCertificate("shop");
            Files.write(Paths.get("target", "shop-server.pem"), ("-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
            tls = context;
            return tls;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException("cannot make the TLS key", e);
        }
    }

    /** The proxy port: each connection is a tunnel to the plain server, or after CONNECT to the TLS one. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                tunnels.add(client);
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void tunnel(Socket client) {
        Socket server = null;
        try {
            InputStream in = client.getInputStream();
            String line = readLine(in);
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // the CONNECT request's headers
                }
                server = new Socket("127.0.0.1", https.getAddress().getPort());
                tunnels.add(server);
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                server = new Socket("127.0.0.1", http.getAddress().getPort());
                tunnels.add(server);
                server.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            final Socket to = server;
            Future<?> back = pool.submit(() -> pump(to, client));
            pump(client, server);
            back.get();
        } catch (Exception e) {
            // the client or the server went away
        } finally {
            close(client);
            close(server);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /** Copies from one socket to the other until the first ends, then ends the other's output. */
    private void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            close(to);
        }
    }

    private void close(Socket socket) {
        if (socket != null) {
            tunnels.remove(socket);
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** The last verify code issued for this mobile number, or null. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** Logs the mobile number in (creating its user when new) and returns a new session key. */
    public synchronized String login(String mobile) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user(mobile));
        return key;
    }

    public synchronized int cartQuantity(String sessionKey, int goodsId) {
        User u = sessions.get(sessionKey);
        CartLine line = u == null ? null : line(u, goodsId);
        return line == null ? 0 : line.qty;
    }

    public synchronized int points(String mobile) {
        User u = users.get(mobile);
        return u == null ? 0 : u.points;
    }

    /** The user's orders, newest first, each in the order_detail "order" shape. */
    public synchronized List<JSONObject> orders(String mobile) {
        User u = users.get(mobile);
        return u == null ? new ArrayList<JSONObject>() : new ArrayList<>(u.orders);
    }

    /** The user's coupons in the Hong index shape. */
    public synchronized JSONArray coupons(String mobile) throws JSONException {
        User u = users.get(mobile);
        return u == null ? new JSONArray() : couponsJson(u);
    }

    /** The user's addresses as the Address list answers them: address_id (default) and address_list. */
    public synchronized JSONObject addressBook(String mobile) throws JSONException {
        User u = users.get(mobile);
        return u == null ? null : addressBook(u);
    }

    /** Feedback texts in the order they arrived. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---------------------------------------------------------------- seeding

    private void loadCategories(JSONArray list, int parent) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            cats.put(c.getInt("id"), new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("parent", parent));
            if (c.has("children")) {
                loadCategories(c.getJSONArray("children"), c.getInt("id"));
            }
        }
    }

    private static void index(JSONArray list, Map<Integer, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            into.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
    }

    private void seedUser(JSONObject s) throws JSONException {
        User u = user(s.getString("mobile"));
        u.nickname = s.getString("nickname");
        u.points = s.getInt("points");
        long now = now();
        JSONArray list = s.getJSONArray("coupons");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = addCoupon(u, hongKinds.get(list.getJSONObject(i).getInt("hid")), now - 10 * 86400);
            c.put("status", list.getJSONObject(i).optBoolean("used") ? 1 : 0);
        }
        list = s.getJSONArray("addresses");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            JSONObject address = new JSONObject().put("address_id", nextId++);
            updateAddress(address, a.getString("province"), a.getString("city"), a.getString("district"),
                    a.getString("address"), a.getString("tel"), a.getString("consignee"), a.getInt("gender"));
            u.addresses.add(address);
            if (a.optBoolean("default")) {
                u.defaultAddress = address.getLong("address_id");
            }
        }
        list = s.getJSONArray("orders");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            List<int[]> lines = new ArrayList<>();
            double sum = 0;
            for (int j = 0; j < o.getJSONArray("goods").length(); j++) {
                JSONArray line = o.getJSONArray("goods").getJSONArray(j);
                lines.add(new int[]{line.getInt(0), line.getInt(1)});
                sum += goods.get(line.getInt(0)).getDouble("shop_price") * line.getInt(1);
            }
            long added = now - o.getInt("days_ago") * 86400L;
            JSONObject order = newOrder(u, o.getInt("pay_id"), lines, address(u, u.defaultAddress), shippingFor(sum), 0, 0,
                    o.getString("note"), o.getString("best_time"), added);
            int os = o.getInt("order_status");
            int ps = o.getInt("pay_status");
            int ss = o.getInt("shipping_status");
            order.put("pay_time", ps == 1 ? added + 600 : 0).put("shipping_time", ss >= 1 ? added + 3600 : 0)
                    .put("ok_time", ss == 2 ? added + 7200 : 0).put("qx_time", os == 2 ? added + 1800 : 0);
            state(order, os, ps, ss);
            u.orders.add(order);
        }
        list = s.getJSONArray("points_log");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            u.pointsLog.add(0, logEntry(p.getString("name"), p.getInt("points"), now - p.getInt("days_ago") * 86400L));
        }
    }

    private User user(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.id = users.size() + 1;
            u.mobile = mobile;
            u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            users.put(mobile, u);
        }
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                send(ex, 200, "image/png", png);
            } else if (path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        ("EGOU APK version " + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/news/") && path.endsWith(".html") && news.containsKey(pageId(path))) {
                JSONObject n = news.get(pageId(path));
                send(ex, 200, "text/html; charset=utf-8", page(n.getString("name"), n.getString("html")));
            } else if (path.startsWith("/goods/") && path.endsWith(".html") && goods.containsKey(pageId(path))) {
                JSONObject g = goods.get(pageId(path));
                send(ex, 200, "text/html; charset=utf-8", page(g.getString("name"), goodsContent(g)));
            } else if (path.endsWith("/index.php")) {
                params = new HashMap<>();
                parse(uri.getRawQuery(), params);
                parse(new String(body, StandardCharsets.UTF_8), params);
                JSONObject answer = route(param("m"), param("a"), sessions.get(param("sessionkey")));
                if (answer == null) {
                    send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static int pageId(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
        return name.matches("\\d+") ? Integer.parseInt(name) : -1;
    }

    private static byte[] page(String title, String html) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private int intParam(String name) {
        return (int) longParam(name);
    }

    private long longParam(String name) {
        String value = param(name).trim();
        return value.matches("-?\\d+") ? Long.parseLong(value) : 0;
    }

    // ---------------------------------------------------------------- routes

    private JSONObject route(String m, String a, User u) throws Exception {
        boolean needsLogin = Arrays.asList(LOGIN_MODULES).contains(m) || ("User".equals(m) && !"contact".equals(a));
        if (needsLogin && u == null) {
            return reply(-100, "请先登录");
        }
        switch (m + "." + a) {
            case "Mobile.verif": {
                String mobile = param("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return reply(-1, "手机号码格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[shop] verify code for " + mobile + ": " + code);
                return ok("验证码已发送");
            }
            case "Login.dologin": {
                String code = codes.get(param("mobile"));
                if (code == null || !code.equals(param("pwd"))) {
                    return reply(-1, "验证码错误");
                }
                return ok("登录成功").put("sessionkey", login(param("mobile")));
            }
            case "Login.logout":
                sessions.remove(param("sessionkey"));
                return ok("已退出登录");
            case "Index.index":
                return categories(intParam("cat_id"));
            case "Goods.goods_list":
                return categoryGoods(intParam("id"), null, 0, u);
            case "Goods.list1":
                return categoryGoods(intParam("cat_id"), param("brand"), intParam("sort"), u);
            case "Goods.search":
                return search(param("keyword").trim(), u);
            case "Goods.detail":
                return detail(intParam("id"), u);
            case "Activity.index":
                return "1".equals(param("edition")) ? home(u) : oldHome(u);
            case "Activity.goods_list":
                return promotion(intParam("id"), u);
            case "Activity.special_new": {
                JSONObject n = news.get(intParam("id"));
                if (n == null) {
                    return reply(-1, "文章不存在").put("info", new JSONObject());
                }
                return ok().put("info", new JSONObject().put("name", n.getString("name"))
                        .put("content", BASE + "/news/" + n.getInt("id") + ".html"));
            }
            case "Cart.add":
                return addToCart(u, intParam("id"), intParam("number"));
            case "Cart.count_cart":
                return ok().put("count", cartCount(u));
            case "Cart.cart_list":
                return cartList(u);
            case "Cart.checkids": {
                Bill b = bill(u, param("ids"), 0);
                return ok().put("old_price", b.market).put("now_price", b.goods).put("chajia", money(b.market - b.goods));
            }
            case "Cart.index":
                return settlement(u, bill(u, param("ids"), longParam("hids")));
            case "Cart.order_done":
                return orderDone(u, bill(u, param("ids"), longParam("hids")));
            case "Order.order_list": {
                if (u.orders.isEmpty()) {
                    return reply(-1, "您还没有订单");
                }
                JSONArray list = new JSONArray();
                for (JSONObject o : u.orders) {
                    list.put(orderListJson(o));
                }
                return ok().put("order_list", list);
            }
            case "Order.order_detail": {
                JSONObject o = order(u, longParam("order_id"));
                return o == null ? reply(-1, "订单不存在") : ok().put("order", o);
            }
            case "Order.order_forbit":
                return cancelOrder(u, order(u, longParam("order_id")));
            case "Order.affirm_received": {
                JSONObject o = order(u, longParam("order_id"));
                if (o == null || o.getInt("shipping_status") != 1) {
                    return reply(-1, "订单尚未发货");
                }
                o.put("ok_time", now());
                state(o, o.getInt("order_status"), o.getInt("pay_status"), 2);
                return ok("确认收货成功");
            }
            case "Order.delete_order": {
                JSONObject o = order(u, longParam("id"));
                if (o == null) {
                    return reply(-1, "订单不存在");
                }
                if (o.getInt("shipping_status") != 2 && o.getInt("order_status") != 2 && o.getInt("order_status") != 3) {
                    return reply(-2, "该订单不能删除");
                }
                u.orders.remove(o);
                return ok("订单已删除");
            }
            case "Weixinpay.weixinapi":
                return wechatPayData(order(u, longParam("order_id")));
            case "Weixinpay.done": {
                JSONObject o = order(u, longParam("order_id"));
                if (o == null) {
                    return reply(-1, "订单不存在");
                }
                if (prepays.containsKey(o.getLong("order_id")) && "未付款".equals(o.getString("status"))) {
                    o.put("pay_time", now());
                    state(o, 1, 1, o.getInt("shipping_status"));
                }
                return ok().put("order_status", o.getInt("order_status"));
            }
            case "Address.address":
                return u.addresses.isEmpty() ? reply(0, "暂无收货地址") : addressBook(u);
            case "Address.edit_address": {
                JSONObject address = address(u, longParam("id"));
                return address == null ? reply(-1, "地址不存在") : ok().put("address", address);
            }
            case "Address.update_address":
                return saveAddress(u);
            case "Address.deleteaddress": {
                JSONObject address = address(u, longParam("address_id"));
                if (address == null) {
                    return reply(-1, "地址不存在");
                }
                u.addresses.remove(address);
                if (u.defaultAddress == address.getLong("address_id")) {
                    u.defaultAddress = u.addresses.isEmpty() ? 0 : u.addresses.get(0).getLong("address_id");
                }
                return ok("地址已删除");
            }
            case "Address.set_default": {
                JSONObject address = address(u, longParam("address_id"));
                if (address == null) {
                    return reply(-1, "地址不存在");
                }
                u.defaultAddress = address.getLong("address_id");
                return ok("已设为默认地址");
            }
            case "Hong.index":
                return ok().put("hong_list", couponsJson(u));
            case "Hong.get_hong":
                return exchangeHong(u, hongKinds.get(intParam("id")), intParam("number"));
            case "User.points": {
                JSONArray list = new JSONArray();
                for (JSONObject k : hongKinds.values()) {
                    list.put(new JSONObject().put("id", k.getInt("id")).put("points", k.getInt("points"))
                            .put("number", k.getInt("number")).put("condition", k.get("condition"))
                            .put("end", k.getString("end")).put("title", k.getString("title")).put("money", k.getDouble("money")));
                }
                return ok().put("points", u.points).put("hong_list", list);
            }
            case "User.duihuan":
                return ok().put("points", u.points).put("points_list", new JSONArray(u.pointsLog));
            case "User.personal": {
                int usable = 0;
                for (JSONObject c : u.coupons) {
                    usable += usable(c) ? 1 : 0;
                }
                return ok().put("user_info", new JSONObject().put("username", u.nickname)
                        .put("picture", BASE + "/images/avatar/" + u.id + ".png").put("points", u.points).put("hong_count", usable));
            }
            case "User.add_opinion": {
                if (param("content").trim().isEmpty()) {
                    return reply(-1, "请填写反馈内容");
                }
                feedback.add(param("content"));
                return ok("感谢您的反馈");
            }
            case "User.contact":
                return ok().put("content", data.getString("about"));
            case "Download.CheckUpdate":
                return new JSONObject().put("version_code", versionCode)
                        .put("update_log", data.getJSONObject("version").getString("log")).put("force", force)
                        .put("download_url", BASE + "/download/egou-" + versionCode + ".apk");
            default:
                return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return ok("成功");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("flag", 1).put("message", message);
    }

    private static JSONObject reply(int flag, String message) throws JSONException {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    // ---------------------------------------------------------------- catalogue

    private List<JSONObject> children(int parent) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : cats.values()) {
            if (c.getInt("parent") == parent) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether category catId is the category ancestor or lies below it. */
    private boolean within(int catId, int ancestor) throws JSONException {
        for (JSONObject c = cats.get(catId); c != null; c = cats.get(c.getInt("parent"))) {
            if (c.getInt("id") == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject catJson(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getInt("id")).put("cat_name", c.getString("name"));
    }

    private JSONObject categories(int catId) throws JSONException {
        List<JSONObject> level1 = children(0);
        JSONObject top = catId > 0 ? cats.get(catId) : level1.get(0);
        while (top != null && top.getInt("parent") != 0) {
            top = cats.get(top.getInt("parent"));
        }
        if (top == null) {
            return reply(-1, "分类不存在");
        }
        JSONArray catList = new JSONArray();
        for (JSONObject c : level1) {
            catList.put(catJson(c));
        }
        JSONArray child = new JSONArray();
        for (JSONObject c2 : children(top.getInt("id"))) {
            JSONArray list = new JSONArray();
            for (JSONObject c3 : children(c2.getInt("id"))) {
                list.put(catJson(c3).put("thumb_new", BASE + "/images/cat/" + c3.getInt("id") + ".jpg"));
            }
            child.put(catJson(c2).put("list", list));
        }
        return ok().put("now_cat", top.getInt("id")).put("cat_list", catList).put("child", child);
    }

    private JSONObject categoryGoods(int catId, String brand, final int sort, User u) throws JSONException {
        JSONObject cat = cats.get(catId);
        if (cat == null) {
            return reply(-1, "分类不存在");
        }
        boolean anyBrand = brand == null || brand.isEmpty() || "null".equals(brand) || ALL_BRANDS.equals(brand);
        Set<String> brands = new LinkedHashSet<>();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            if (within(g.getInt("cat"), catId)) {
                brands.add(g.getString("brand"));
                if (anyBrand || brand.equals(g.getString("brand"))) {
                    list.add(g);
                }
            }
        }
        if (sort >= 1 && sort <= 4) {
            final String key = sort <= 2 ? "shop_price" : "sales";
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int c = Double.compare(a.optDouble(key), b.optDouble(key));
                    return sort % 2 == 1 ? -c : c;
                }
            });
        }
        JSONArray brandList = new JSONArray().put(new JSONObject().put("brand", ALL_BRANDS));
        for (String b : brands) {
            brandList.put(new JSONObject().put("brand", b));
        }
        JSONArray siblings = new JSONArray();
        for (JSONObject c : children(cat.getInt("parent"))) {
            siblings.put(catJson(c));
        }
        return ok().put("now_cat", new JSONObject().put("cat_id", catId).put("cat_name", cat.getString("name")))
                .put("cat_list", siblings).put("brand", brandList).put("goods_list", goodsArray(list, u));
    }

    private JSONObject search(String keyword, User u) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            if (!keyword.isEmpty() && (g.getString("name").contains(keyword) || g.getString("brand").contains(keyword))) {
                list.add(g);
            }
        }
        return list.isEmpty() ? reply(-1, "没有找到相关商品") : ok().put("goods_list", goodsArray(list, u));
    }

    private JSONObject detail(int id, User u) throws JSONException {
        JSONObject g = goods.get(id);
        if (g == null) {
            return reply(-1, "商品不存在");
        }
        JSONArray images = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            images.put(new JSONObject().put("img_url", BASE + "/images/goods/" + id + "_" + i + ".jpg"));
        }
        JSONObject info = goodsJson(g, u).put("shipping", String.valueOf(g.getInt("shipping")))
                .put("brand", g.getString("brand")).put("place", g.getString("place")).put("size", g.getString("size"))
                .put("note", g.getString("note")).put("content", goodsContent(g))
                .put("content_url", BASE + "/goods/" + id + ".html").put("image_list", images);
        return ok().put("goods_info", info);
    }

    /** The goods' description: its note, place and size, its picture, then the data file's "html" if it has one. */
    private static String goodsContent(JSONObject g) throws JSONException {
        return "<p>" + g.getString("note") + "</p><p>产地：" + g.getString("place") + "　规格：" + g.getString("size")
                + "</p><img src=\"/images/desc/" + g.getInt("id") + ".jpg\"/>" + g.optString("html");
    }

    /** One goods item as every goods list of the app reads it. */
    private JSONObject goodsJson(JSONObject g, User u) throws JSONException {
        int id = g.getInt("id");
        CartLine line = u == null ? null : line(u, id);
        return new JSONObject().put("id", id).put("goods_name", g.getString("name"))
                .put("shop_price", g.getDouble("shop_price")).put("market_price", g.getDouble("market_price"))
                .put("original_img", BASE + "/images/goods/" + id + ".jpg").put("goods_number", g.getInt("stock"))
                .put("cart", line == null ? 0 : line.qty);
    }

    private JSONArray goodsArray(List<JSONObject> list, User u) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject g : list) {
            array.put(goodsJson(g, u));
        }
        return array;
    }

    private List<JSONObject> goodsOf(JSONArray ids) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(goods.get(ids.getInt(i)));
        }
        return list;
    }

    // ---------------------------------------------------------------- home page and promotions

    private JSONArray banners() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray banners = data.getJSONObject("home").getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            list.put(new JSONObject().put("ad_id", b.getInt("id")).put("ad_image", BASE + "/images/banner/" + b.getInt("id") + ".jpg")
                    .put("ad_link", b.getString("link")).put("type", b.getInt("type")).put("value", b.getInt("value")));
        }
        return list;
    }

    /** A promotion as a home-page entry: id, name, thumb. */
    private JSONObject promotionEntry(int id) throws JSONException {
        return new JSONObject().put("id", id).put("name", promotions.get(id).getString("name"))
                .put("thumb", BASE + "/images/promo/" + id + ".jpg");
    }

    private JSONArray promotionEntries(String key) throws JSONException {
        JSONArray ids = data.getJSONObject("home").getJSONArray(key);
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            list.put(promotionEntry(ids.getInt(i)));
        }
        return list;
    }

    private JSONObject home(User u) throws JSONException {
        JSONObject home = data.getJSONObject("home");
        JSONArray topics = home.getJSONArray("topics");
        JSONArray topic = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONArray groups = promotions.get(topics.getInt(i)).getJSONArray("groups");
            List<JSONObject> list = new ArrayList<>();
            for (int j = 0; j < groups.length(); j++) {
                list.addAll(goodsOf(groups.getJSONObject(j).getJSONArray("goods")));
            }
            topic.put(promotionEntry(topics.getInt(i)).put("shop", goodsArray(list, u)));
        }
        return ok().put("gg", notice).put("goods_list", goodsArray(goodsOf(home.getJSONArray("hot")), u))
                .put("ad_list", banners()).put("fk", promotionEntries("function_keys")).put("topic", topic);
    }

    private JSONObject oldHome(User u) throws JSONException {
        return ok().put("goods_list", goodsArray(goodsOf(data.getJSONObject("home").getJSONArray("hot")), u))
                .put("ad_list", banners()).put("activity_list", promotionEntries("function_keys"));
    }

    private JSONObject promotion(int id, User u) throws JSONException {
        JSONObject p = promotions.get(id);
        if (p == null) {
            return reply(-1, "活动不存在");
        }
        String image = BASE + "/images/promo/" + id;
        JSONObject answer = ok().put("info", new JSONObject().put("name", p.getString("name")).put("bgcolor", p.getString("bgcolor"))
                .put("thumb", image + ".jpg").put("header", image + "_header.jpg").put("footer", image + "_footer.jpg"));
        if (!p.has("groups")) {
            return answer.put("goods_list", goodsArray(goodsOf(p.getJSONArray("goods")), u));
        }
        JSONArray names = new JSONArray();
        JSONArray groups = new JSONArray();
        for (int i = 0; i < p.getJSONArray("groups").length(); i++) {
            JSONObject g = p.getJSONArray("groups").getJSONObject(i);
            names.put(g.getString("name"));
            groups.put(new JSONObject().put("name", g.getString("name")).put("shop", goodsArray(goodsOf(g.getJSONArray("goods")), u)));
        }
        return answer.put("name", names).put("goods_list", groups);
    }

    // ---------------------------------------------------------------- cart

    private static CartLine line(User u, int goodsId) {
        for (CartLine line : u.cart) {
            if (line.goodsId == goodsId) {
                return line;
            }
        }
        return null;
    }

    private static int cartCount(User u) {
        int count = 0;
        for (CartLine line : u.cart) {
            count += line.qty;
        }
        return count;
    }

    private JSONObject addToCart(User u, int goodsId, int number) throws JSONException {
        JSONObject g = goods.get(goodsId);
        if (g == null) {
            return reply(-1, "商品不存在");
        }
        if (number > g.getInt("stock")) {
            return reply(-2, "库存不足");
        }
        CartLine line = line(u, goodsId);
        if (number <= 0) {
            u.cart.remove(line);
        } else if (line == null) {
            u.cart.add(new CartLine(nextId++, goodsId, number));
        } else {
            line.qty = number;
        }
        return ok().put("count", cartCount(u));
    }

    /** One cart line as the cart list and the settlement read it; original_img is relative, the app prefixes a host. */
    private JSONObject cartLineJson(User u, CartLine line) throws JSONException {
        JSONObject g = goods.get(line.goodsId);
        return new JSONObject().put("rec_id", line.rec).put("shop_id", 1).put("user_id", u.id).put("session_id", 0)
                .put("goods_id", line.goodsId).put("goods_sn", String.format("EG%06d", line.goodsId))
                .put("goods_name", g.getString("name")).put("original_img", "/images/goods/" + line.goodsId + ".jpg")
                .put("market_price", g.getDouble("market_price")).put("goods_price", g.getDouble("shop_price"))
                .put("shop_price", g.getDouble("shop_price")).put("goods_number", line.qty).put("number", g.getInt("stock"))
                .put("shipping", String.valueOf(g.getInt("shipping"))).put("rec_type", 0).put("is_shipping", 0)
                .put("youfei_price", 0).put("shipping_fee", 0).put("xiangou", 0);
    }

    private JSONObject cartList(User u) throws JSONException {
        if (u.cart.isEmpty()) {
            return reply(-1, "购物车还是空的");
        }
        JSONObject answer = ok();
        for (int type = 1; type <= 5; type++) {
            JSONArray list = new JSONArray();
            for (CartLine line : u.cart) {
                if (goods.get(line.goodsId).getInt("shipping") == type) {
                    list.put(cartLineJson(u, line));
                }
            }
            answer.put("count" + type, new JSONObject().put("count", list.length()).put("cart_list", list));
        }
        return answer;
    }

    private int shippingFor(double goodsSum) throws JSONException {
        JSONObject s = data.getJSONObject("shipping");
        return goodsSum >= s.getDouble("free_from") ? 0 : s.getInt("fee");
    }

    /** The cart lines named by ids (comma separated rec ids) with their sums and the coupon hid, if usable. */
    private Bill bill(User u, String ids, long hid) throws JSONException {
        Bill b = new Bill();
        for (String id : ids.split(",")) {
            for (CartLine line : u.cart) {
                if (id.trim().equals(String.valueOf(line.rec)) && !b.lines.contains(line)) {
                    JSONObject g = goods.get(line.goodsId);
                    b.lines.add(line);
                    b.goods += g.getDouble("shop_price") * line.qty;
                    b.market += g.getDouble("market_price") * line.qty;
                    b.shipping = Math.max(b.shipping, g.getInt("shipping"));
                }
            }
        }
        b.goods = money(b.goods);
        b.market = money(b.market);
        b.shippingAll = shippingFor(b.goods);
        b.missing = b.shippingAll > 0 ? money(data.getJSONObject("shipping").getDouble("free_from") - b.goods) : 0;
        for (JSONObject c : u.coupons) {
            if (hid > 0 && c.getLong("id") == hid && usable(c)) {
                b.hong = c;
                b.conditionMet = b.total() >= c.getDouble("condition");
                b.hongMoney = b.conditionMet ? c.getDouble("money") : 0;
            }
        }
        return b;
    }

    private JSONObject settlement(User u, Bill b) throws JSONException {
        if (b.lines.isEmpty()) {
            return reply(-1, "请选择要结算的商品");
        }
        JSONArray list = new JSONArray();
        for (CartLine line : b.lines) {
            list.put(cartLineJson(u, line));
        }
        JSONObject answer = ok();
        JSONObject address = address(u, u.defaultAddress);
        if (address != null) {
            answer.put("address", address);
        }
        return answer.put("shipping_fee", b.missing).put("shipping", b.shipping).put("cart_list", list)
                .put("newprice", b.goods).put("old_price", b.market).put("shipping_all", b.shippingAll)
                .put("goods_amount", b.total()).put("jiesheng_all", money(b.market - b.goods + b.hongMoney))
                .put("time1", LocalDate.now().toString()).put("time2", LocalDate.now().plusDays(1).toString())
                .put("time3", LocalDate.now().plusDays(2).toString());
    }

    // ---------------------------------------------------------------- orders

    private JSONObject newOrder(User u, int payId, List<int[]> lines, JSONObject address, int shippingFee, double hong,
                                long hongId, String note, String bestTime, long added) throws JSONException {
        long id = nextId++;
        JSONArray orderGoods = new JSONArray();
        double sum = 0;
        for (int[] line : lines) {
            JSONObject g = goods.get(line[0]);
            double amount = money(g.getDouble("shop_price") * line[1]);
            sum += amount;
            orderGoods.put(new JSONObject().put("id", line[0]).put("goods_name", g.getString("name"))
                    .put("goods_number", line[1]).put("goods_price", g.getDouble("shop_price")).put("amount", amount));
        }
        sum = money(sum);
        JSONObject o = new JSONObject().put("order_id", id)
                .put("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date(added * 1000)) + id)
                .put("goods_amount", sum).put("shipping_fee", shippingFee).put("hong", hong).put("hong_id", hongId)
                .put("need_pay_amount", Math.max(0, money(sum + shippingFee - hong))).put("pay_id", payId)
                .put("consignee", address.getString("consignee")).put("mobile", address.getString("tel"))
                .put("province", address.getString("province_mobile")).put("city", address.getString("city_mobile"))
                .put("district", address.getString("district_mobile")).put("address", address.getString("address"))
                .put("note", note).put("best_time", bestTime).put("add_time", added).put("pay_time", 0)
                .put("shipping_time", 0).put("ok_time", 0).put("qx_time", 0).put("order_goods", orderGoods);
        return state(o, 0, 0, 0);
    }

    /** Sets the three status numbers and the status text the app's order screens filter on. */
    private static JSONObject state(JSONObject o, int orderStatus, int payStatus, int shippingStatus) throws JSONException {
        String status = orderStatus == 2 ? "已取消" : orderStatus == 3 ? "已无效" : orderStatus == 4 ? "已退货"
                : shippingStatus == 2 ? "交易成功" : shippingStatus == 1 ? "已发货"
                : payStatus == 1 || o.getInt("pay_id") == 10 ? "未发货" : "未付款";
        return o.put("order_status", orderStatus).put("pay_status", payStatus).put("shipping_status", shippingStatus)
                .put("status", status);
    }

    private static JSONObject orderListJson(JSONObject o) throws JSONException {
        JSONArray images = new JSONArray();
        int count = 0;
        JSONArray lines = o.getJSONArray("order_goods");
        for (int i = 0; i < lines.length(); i++) {
            images.put(new JSONObject().put("original_img", BASE + "/images/goods/" + lines.getJSONObject(i).getInt("id") + ".jpg"));
            count += lines.getJSONObject(i).getInt("goods_number");
        }
        return new JSONObject().put("order_id", o.getLong("order_id")).put("status", o.getString("status"))
                .put("order_status", String.valueOf(o.getInt("order_status")))
                .put("shipping_status", String.valueOf(o.getInt("shipping_status")))
                .put("pay_status", String.valueOf(o.getInt("pay_status"))).put("add_time", o.getLong("add_time"))
                .put("goods_amount", o.getDouble("goods_amount")).put("order_count", count).put("pay_id", o.getInt("pay_id"))
                .put("goods_img", images);
    }

    private static JSONObject order(User u, long orderId) throws JSONException {
        for (JSONObject o : u.orders) {
            if (o.getLong("order_id") == orderId) {
                return o;
            }
        }
        return null;
    }

    private JSONObject orderDone(User u, Bill b) throws JSONException {
        if (b.lines.isEmpty()) {
            return reply(-3, "请选择要结算的商品");
        }
        JSONObject address = address(u, longParam("address_id"));
        if (address == null) {
            return reply(-4, "请添加收货地址");
        }
        List<int[]> lines = new ArrayList<>();
        for (CartLine line : b.lines) {
            if (line.qty > goods.get(line.goodsId).getInt("stock")) {
                return reply(-1, goods.get(line.goodsId).getString("name") + "库存不足");
            }
            lines.add(new int[]{line.goodsId, line.qty});
        }
        if (longParam("hids") > 0 && b.hong == null) {
            return reply(-5, "优惠券不可用");
        }
        if (!b.conditionMet) {
            return reply(-2, "该订单不满足代金券使用条件");
        }
        int payId = intParam("pay_id");
        JSONObject o = newOrder(u, payId, lines, address, b.shippingAll, b.hongMoney, b.hong == null ? 0 : b.hong.getLong("id"),
                param("note"), param("best_time"), now());
        for (CartLine line : b.lines) {
            JSONObject g = goods.get(line.goodsId);
            g.put("stock", g.getInt("stock") - line.qty).put("sales", g.getInt("sales") + line.qty);
            u.cart.remove(line);
        }
        if (b.hong != null) {
            b.hong.put("status", 1);
        }
        u.orders.add(0, o);
        boolean free = b.due() <= 0;
        if (free) {
            o.put("pay_time", now());
        }
        state(o, free || payId == 10 ? 1 : 0, free ? 1 : 0, 0);
        return (free || payId == 10 ? reply(2, "下单成功") : ok("下单成功")).put("order_id", o.getLong("order_id"));
    }

    private JSONObject cancelOrder(User u, JSONObject o) throws JSONException {
        if (o == null || o.getInt("pay_status") == 1 || o.getInt("shipping_status") != 0 || o.getInt("order_status") >= 2) {
            return reply(-1, "该订单不能取消");
        }
        JSONArray lines = o.getJSONArray("order_goods");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject g = goods.get(lines.getJSONObject(i).getInt("id"));
            int n = lines.getJSONObject(i).getInt("goods_number");
            g.put("stock", g.getInt("stock") + n).put("sales", g.getInt("sales") - n);
        }
        for (JSONObject c : u.coupons) {
            if (c.getLong("id") == o.getLong("hong_id")) {
                c.put("status", 0);
            }
        }
        o.put("qx_time", now());
        state(o, 2, o.getInt("pay_status"), 0);
        return ok("订单已取消");
    }

    private JSONObject wechatPayData(JSONObject o) throws Exception {
        if (o == null || !"未付款".equals(o.getString("status"))) {
            return reply(-1, "订单无法支付");
        }
        String prepay = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        long time = now();
        prepays.put(o.getLong("order_id"), prepay);
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((prepay + nonce + time).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        return ok().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "1230000109").put("prepay", prepay)
                .put("noncestr", nonce).put("package", "Sign=WXPay").put("time", String.valueOf(time))
                .put("sign", sign.toString());
    }

    // ---------------------------------------------------------------- addresses

    private static JSONObject address(User u, long addressId) throws JSONException {
        for (JSONObject a : u.addresses) {
            if (a.getLong("address_id") == addressId) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject updateAddress(JSONObject a, String province, String city, String district, String address,
                                            String tel, String consignee, int gender) throws JSONException {
        return a.put("province_mobile", province).put("city_mobile", city).put("district_mobile", district)
                .put("address", address).put("tel", tel).put("consignee", consignee).put("gender", gender);
    }

    private static JSONObject addressBook(User u) throws JSONException {
        return ok().put("address_id", u.defaultAddress).put("address_list", new JSONArray(u.addresses));
    }

    private JSONObject saveAddress(User u) throws JSONException {
        JSONObject a;
        if (longParam("address_id") > 0) {
            a = address(u, longParam("address_id"));
            if (a == null) {
                return reply(-1, "地址不存在");
            }
        } else {
            a = new JSONObject().put("address_id", nextId++);
            u.addresses.add(a);
            if (u.defaultAddress == 0) {
                u.defaultAddress = a.getLong("address_id");
            }
        }
        updateAddress(a, param("province"), param("city"), param("district"), param("address"), param("tel"), param("consignee"), intParam("gender"));
        return ok("地址已保存").put("address_id", a.getLong("address_id"));
    }

    // ---------------------------------------------------------------- coupons and points

    private static long endOf(String day) {
        return LocalDate.parse(day).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 1;
    }

    private JSONObject addCoupon(User u, JSONObject kind, long dateline) throws JSONException {
        JSONObject c = new JSONObject().put("id", nextId++).put("shop_id", 1).put("user_id", u.id).put("hid", kind.getInt("id"))
                .put("dateline", dateline).put("status", 0).put("condition", kind.getDouble("condition"))
                .put("end", endOf(kind.getString("end"))).put("title", kind.getString("title"))
                .put("money", kind.getDouble("money"));
        u.coupons.add(c);
        return c;
    }

    private static boolean usable(JSONObject coupon) throws JSONException {
        return coupon.getInt("status") == 0 && coupon.getLong("end") >= now();
    }

    private static JSONArray couponsJson(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : u.coupons) {
            list.put(c.put("lose", usable(c) ? 0 : 1));
        }
        return list;
    }

    private static JSONObject logEntry(String name, int points, long time) throws JSONException {
        return new JSONObject().put("int_name", name).put("add_time", String.valueOf(time)).put("interial", points);
    }

    private JSONObject exchangeHong(User u, JSONObject kind, int number) throws JSONException {
        if (kind == null || number <= 0) {
            return reply(-1, "兑换失败");
        }
        if (endOf(kind.getString("end")) < now()) {
            return reply(-2, "现金券已过期");
        }
        if (kind.getInt("number") < number) {
            return reply(-3, "现金券数量不足");
        }
        int cost = kind.getInt("points") * number;
        if (u.points < cost) {
            return reply(-4, "积分余额不足");
        }
        u.points -= cost;
        kind.put("number", kind.getInt("number") - number);
        for (int i = 0; i < number; i++) {
            addCoupon(u, kind, now());
        }
        u.pointsLog.add(0, logEntry("兑换" + kind.getString("title") + "×" + number, -cost, now()));
        return ok("兑换成功");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
