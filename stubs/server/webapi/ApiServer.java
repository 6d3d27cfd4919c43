package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the app's web API server (stubs/, see README.md), which can't be had: a small
 * working replacement on loopback. Users and orders live in memory; the products come from a
 * tab-separated data file (id, name, price, description). Each action takes a form post and
 * answers text: "" or a reason for regist, login and modipwd; JSON arrays for products and
 * buylist; an order string for alipay. A data call with an unknown user key answers a text that
 * starts with "error".
 *
 * Run: java stubs/server/webapi/ApiServer.java PORT [PRODUCTS.tsv]
 */
public class ApiServer {
    static class User {
        String key, phonesn, pwd;
    }

    static class Product {
        int id;
        String name, desc;
        BigDecimal price;
    }

    static class Order {
        String recNo, date;
        Product product;
        int status;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, List<Order>> orders = new HashMap<>();
    private final List<Product> products = new ArrayList<>();
    private int lastRecNo = 0;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/products.tsv"));
        System.out.println("web API stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves on loopback at port (0: a free one); stop it with stop(0). */
    public static HttpServer start(int port, Path productFile) throws IOException {
        ApiServer api = new ApiServer();
        for (String line : Files.readAllLines(productFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Product p = new Product();
            p.id = Integer.parseInt(f[0]);
            p.name = f[1];
            p.price = new BigDecimal(f[2]);
            p.desc = f[3];
            api.products.add(p);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String reply;
        switch (ex.getRequestURI().getPath()) {
            case "/regist": reply = regist(p); break;
            case "/login": reply = login(p); break;
            case "/modipwd": reply = modipwd(p); break;
            case "/products": reply = products(p); break;
            case "/alipay": reply = alipay(p); break;
            case "/buylist": reply = buylist(p); break;
            default: reply = null;
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String regist(Map<String, String> p) {
        String name = p.get("username");
        if (users.containsKey(name)) return "用户名已被注册！";
        User u = new User();
        u.key = p.get("key");
        u.phonesn = p.get("phonesn");
        u.pwd = p.get("pwd");
        users.put(name, u);
        return "";
    }

    private String login(Map<String, String> p) {
        User u = users.get(p.get("username"));
        if (u == null || !u.pwd.equals(p.get("pwd"))) return "用户名或密码错误！";
        if (!u.key.equals(p.get("key"))) return "该账号已绑定其他手机！";
        return "";
    }

    /** The user that the key and name name together, or null. */
    private User user(Map<String, String> p) {
        User u = users.get(p.get("username"));
        return u != null && u.key.equals(p.get("key")) ? u : null;
    }

    private String modipwd(Map<String, String> p) {
        User u = user(p);
        if (u == null) return "error: 未知用户";
        if (!u.pwd.equals(p.get("oldpwd"))) return "原密码错误！";
        u.pwd = p.get("newpwd");
        return "";
    }

    private String products(Map<String, String> p) {
        if (user(p) == null) return "error: 未知用户";
        List<String> items = new ArrayList<>();
        for (Product pd : products) {
            items.add("{\"Productid\":" + pd.id + ",\"price\":" + pd.price.toPlainString()
                    + ",\"productName\":" + json(pd.name) + ",\"productNameDesc\":" + json(pd.desc) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    /** Records a pending order and answers the order string that Alipay takes. */
    private String alipay(Map<String, String> p) {
        if (user(p) == null) return "error: 未知用户";
        Product product = null;
        for (Product pd : products) {
            if (String.valueOf(pd.id).equals(p.get("productid"))) product = pd;
        }
        if (product == null) return "error: 没有该套餐";
        Order o = new Order();
        o.recNo = String.format("%010d", ++lastRecNo);
        o.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        o.product = product;
        o.status = 0;
        orders.computeIfAbsent(p.get("username"), k -> new ArrayList<>()).add(o);
        return "out_trade_no=" + o.recNo + "&subject=" + URLEncoder.encode(product.name, StandardCharsets.UTF_8)
                + "&total_amount=" + product.price.toPlainString();
    }

    private String buylist(Map<String, String> p) {
        if (user(p) == null) return "error: 未知用户";
        List<String> items = new ArrayList<>();
        for (Order o : orders.getOrDefault(p.get("username"), new ArrayList<>())) {
            items.add("{\"RecNo\":" + json(o.recNo) + ",\"OrderDate\":" + json(o.date) + ",\"PayValue\":"
                    + o.product.price.toPlainString() + ",\"productName\":" + json(o.product.name)
                    + ",\"OrderStatus\":" + o.status + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
