// Stand-in for the app's own server (its /api/... endpoints), which can't be had: a small working
// replacement on the JDK's built-in HTTP server. It keeps real state in memory: users by mobile
// number (or by the third-party ids a caller sends), SMS codes that it makes up and prints on its
// console (its stand-in for the SMS gateway), tokens, call and SMS counters, login devices, orders
// (never paid: billing is a stand-in), referrals, feedback, profile updates and uploads. Static
// data (VIP packages and descriptions, banners, config, channel quota, messages, ranking) comes
// from data.json beside this file. The app's URLs (http://<host>.example:8081/api/...) reach it
// unchanged through the JVM's http.proxyHost/http.proxyPort; it listens on 127.0.0.1 only.
//   alone: mvn -q compile exec:java -Dexec.mainClass=server.ApiServer [-Dserver.port=8081] [-Dserver.accounts=mobile:password,...]
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final Path uploads;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(); // by mobile number or third-party id
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private HttpServer http;
    private int nextUserId = 1;

    public ApiServer() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("uploads");
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        for (String account : System.getProperty("server.accounts", "").split(",")) { // mobile:password, for the password login
            if (account.contains(":")) {
                server.register(account.split(":")[0], account.split(":")[1]);
            }
        }
        int port = server.start(Integer.getInteger("server.port", 8081));
        System.out.println("server on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    /** Listens on 127.0.0.1 (port 0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                byte[] reply = handle(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (NoSuchMethodException e) {
                exchange.sendResponseHeaders(404, -1);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** An account with a password (the app has no screen that sets one). */
    public synchronized void register(String mobile, String password) {
        user(mobile, "mobile");
        passwords.put(mobile, password);
    }

    /** The account as the server keeps it, counters included. */
    public synchronized JSONObject account(String mobile) {
        return users.get(mobile);
    }

    /** The last SMS code sent to a number: what the user reads off the phone. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * Billing completed for one package bought by a user: for tests only, since the app's billing
     * stand-ins never pay. Saves the paid order and extends the user's VIP; returns the order id.
     */
    public synchronized String buyVip(String mobile, int packageId) {
        JSONObject user = users.get(mobile);
        JSONObject order = saveOrder(user, packageId);
        order.put("status", 1);
        LocalDateTime from = user.getIntValue("isVip") == 1 ? LocalDateTime.parse(user.getString("expirationDate"), TIME) : LocalDateTime.now();
        user.put("expirationDate", from.plusDays(order.getIntValue("days")).format(TIME));
        user.put("isVip", 1);
        return order.getString("orderId");
    }

    private synchronized String handle(HttpExchange exchange) throws IOException, NoSuchMethodException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        Map<String, byte[]> files = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
        } else {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        JSONObject user = token == null || token.isEmpty() ? null : tokens.get(token);
        if (user == null && token != null && !token.isEmpty() && !path.matches("/api/(user/(send|smsLogin|login|thirdLogin)|upload)")) {
            return reply(-3, "登录已过期，请重新登录", null); // a stale token: the sign-in calls and the upload take it as no login
        }
        switch (path) {
            case "/api/universal/getBanner":
                return reply(0, "ok", data.get("banners"));
            case "/api/universal/getChannel":
                JSONObject channel = (JSONObject) data.getJSONObject("channel").clone();
                channel.put("channel", p.get("channel"));
                return reply(0, "ok", channel);
            case "/api/universal/getConfig":
                return reply(0, "ok", data.get("config"));
            case "/api/universal/getVipPackage":
                return reply(0, "ok", data.get("vipPackages"));
            case "/api/universal/getVipDesc":
                return reply(0, "ok", data.get("vipDescs"));
            case "/api/universal/getMessage":
                return reply(0, "ok", data.get("messages"));
            case "/api/universal/addFeedBack":
                if (blank(p.get("content"))) {
                    return reply(1, "请输入内容", null);
                }
                JSONObject item = new JSONObject();
                item.put("userId", user == null ? null : user.get("id"));
                item.put("content", p.get("content"));
                item.put("createTime", LocalDateTime.now().format(TIME));
                feedback.add(item);
                System.out.println("[server] feedback: " + item);
                return reply(0, "感谢您的反馈", null);
            case "/api/upload": // the app sends no token with an upload
                if (files.isEmpty()) {
                    return reply(1, "没有文件", null);
                }
                Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
                Path saved = Files.write(uploads.resolve(System.nanoTime() + "-" + Paths.get(file.getKey()).getFileName()), file.getValue());
                return reply(0, "上传成功", saved.toUri().toString());
            case "/api/user/getRankingList":
                List<JSONObject> ranking = data.getJSONArray("ranking").toJavaList(JSONObject.class);
                for (JSONObject u : users.values()) {
                    JSONObject row = new JSONObject();
                    row.put("nickName", u.get("nickName"));
                    row.put("avatar", u.get("avatar"));
                    row.put("callCount", u.getIntValue("callCount"));
                    ranking.add(row);
                }
                ranking.sort((a, b) -> b.getIntValue("callCount") - a.getIntValue("callCount"));
                return reply(0, "ok", ranking);
            case "/api/user/send":
                if (blank(p.get("mobileNumber")) || p.get("mobileNumber").length() != 11) {
                    return reply(1, "手机号格式不正确", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.get("mobileNumber"), code);
                System.out.println("[server] SMS to " + p.get("mobileNumber") + ": 验证码 " + code);
                return reply(0, "验证码已发送", null);
            case "/api/user/smsLogin":
                if (blank(p.get("msgCode")) || !p.get("msgCode").equals(smsCodes.get(p.get("mobileNumber")))) {
                    return reply(1, "验证码错误", null);
                }
                smsCodes.remove(p.get("mobileNumber"));
                return login(user(p.get("mobileNumber"), "mobile"), exchange);
            case "/api/user/login":
                String password = passwords.get(p.get("mobileNumber"));
                if (password == null || !password.equals(p.get("password"))) {
                    return reply(1, "账号或密码错误", null);
                }
                return login(users.get(p.get("mobileNumber")), exchange);
            case "/api/user/thirdLogin":
                String id = blank(p.get("unionId")) ? p.get("openId") : p.get("unionId");
                if (blank(id)) {
                    return reply(1, "缺少第三方账号", null);
                }
                JSONObject third = users.get(id);
                if (third == null) {
                    third = user(id, p.get("loginType"));
                    third.put("mobileNumber", null);
                    third.put("nickName", p.get("nickName"));
                    third.put("avatar", p.get("avatar"));
                    third.put("sex", p.get("sex"));
                }
                return login(third, exchange);
        }
        if (!path.startsWith("/api/")) {
            throw new NoSuchMethodException(path);
        }
        if (user == null) { // the rest are the user's own
            return reply(-3, "请先登录", null);
        }
        switch (path) {
            case "/api/user/userInfo":
                if (user.getIntValue("isVip") == 1 && LocalDateTime.parse(user.getString("expirationDate"), TIME).isBefore(LocalDateTime.now())) {
                    user.put("isVip", 0);
                }
                JSONObject info = (JSONObject) user.clone();
                info.remove("devices");
                return reply(0, "ok", info);
            case "/api/user/deviceList":
                return reply(0, "ok", user.get("devices"));
            case "/api/user/getCount":
                JSONObject count = new JSONObject();
                count.put("leftMinute", data.getIntValue("leftMinute"));
                count.put("callCount", user.getIntValue("callCount"));
                count.put("sendCount", user.getIntValue("sendCount"));
                return reply(0, "ok", count);
            case "/api/user/addCallCount":
            case "/api/user/addSendCount":
                String counter = path.endsWith("CallCount") ? "callCount" : "sendCount";
                user.put(counter, user.getIntValue(counter) + 1);
                return reply(0, "ok", user.get(counter));
            case "/api/user/updateUserInfo":
                for (String field : new String[]{"nickName", "sex", "avatar", "introduction"}) {
                    if (p.containsKey(field)) {
                        user.put(field, p.get(field));
                    }
                }
                return reply(0, "修改成功", null);
            case "/api/user/bindReferrerCode":
                JSONObject referrer = null;
                for (JSONObject u : users.values()) {
                    if (u.getString("referralCode").equals(p.get("referrerCode"))) {
                        referrer = u;
                    }
                }
                if (referrer == null || referrer == user) {
                    return reply(1, "推广码无效", null);
                }
                if (!blank(user.getString("referrerCode"))) {
                    return reply(1, "已绑定推荐人", null);
                }
                user.put("referrerCode", p.get("referrerCode"));
                return reply(0, "绑定成功", null);
            case "/api/order/orderList":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject order : orders.values()) {
                    if (order.get("userId").equals(user.get("id")) && String.valueOf(order.get("status")).equals(p.getOrDefault("status", "1"))) {
                        mine.add(0, order);
                    }
                }
                int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
                int from = Math.min(mine.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size);
                return reply(0, "ok", mine.subList(from, Math.min(mine.size(), from + size)));
            case "/api/order/findOrders":
                List<JSONObject> commission = new ArrayList<>();
                for (JSONObject order : orders.values()) {
                    if (order.getIntValue("status") == 1 && p.getOrDefault("referrerCode", "").equals(order.getString("referrerCode"))
                            && String.valueOf(order.get("commissionStatus")).equals(p.get("commissionStatus"))) {
                        commission.add(order);
                    }
                }
                return reply(0, "ok", commission);
            case "/api/order/saveOrder":
                JSONObject created = saveOrder(user, Integer.parseInt(p.getOrDefault("subjectId", "0")));
                return created == null ? status(false, "套餐不存在") : status(true, created.getString("orderId"));
            case "/api/order/selectOrderByOrderId":
                JSONObject order = orders.get(p.get("orderId"));
                return order == null || !order.get("userId").equals(user.get("id")) ? reply(1, "订单不存在", null) : reply(0, "ok", order);
            case "/api/order/weixinPay":
                JSONObject wx = orders.get(p.get("outTradeNo"));
                if (wx == null || !p.get("totalFee").equals(wx.getBigDecimal("payPrice").movePointRight(2).toBigInteger().toString())) {
                    return status(false, "订单不存在");
                }
                JSONObject prepay = new JSONObject();
                prepay.put("appid", data.getString("wechatAppId"));
                prepay.put("partnerid", data.getString("wechatPartnerId"));
                // This prepay id is made up from the order id here; in WeChat Pay a prepay id
                // comes from WeChat's own unified-order call, so the WeChat app cannot complete a
                // payment with it.
                prepay.put("prepayid", "prepay-" + wx.getString("orderId"));
                prepay.put("package", "Sign=WXPay");
                prepay.put("noncestr", Long.toHexString(random.nextLong()));
                prepay.put("timestamp", System.currentTimeMillis() / 1000);
                // The sign is only a hash of this JSON text, not the signature WeChat Pay defines
                // (an MD5 or HMAC-SHA256 digest over the sorted fields and the merchant key).
                prepay.put("sign", Integer.toHexString(prepay.toJSONString().hashCode()));
                if ("NATIVE".equals(p.get("tradeType"))) {
                    prepay.put("codeUrl", "weixin://wxpay/bizpayurl?pr=" + wx.getString("orderId"));
                }
                return status(true, prepay.toJSONString());
            case "/api/orderPay":
                JSONObject ali = orders.get(p.get("orderId"));
                return ali == null ? status(false, "订单不存在")
                        : status(true, "out_trade_no=" + ali.getString("orderId") + "&total_amount=" + ali.get("payPrice") + "&subject=" + ali.getString("title"));
        }
        throw new NoSuchMethodException(path);
    }

    private JSONObject user(String key, String loginType) {
        JSONObject user = users.get(key);
        if (user == null) {
            user = new JSONObject(new LinkedHashMap<>());
            int id = nextUserId++;
            user.put("id", id);
            user.put("mobileNumber", key);
            user.put("nickName", "用户" + key.substring(Math.max(0, key.length() - 4)));
            user.put("avatar", "");
            user.put("sex", "");
            user.put("loginType", loginType);
            user.put("expirationDate", "");
            user.put("isVip", 0);
            user.put("referralCode", String.format("R%05d", id));
            user.put("referrerCode", "");
            user.put("rewardExpiry", 0);
            user.put("callCount", 0);
            user.put("sendCount", 0);
            user.put("devices", new JSONArray());
            users.put(key, user);
        }
        return user;
    }

    private String login(JSONObject user, HttpExchange exchange) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user);
        String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
        JSONObject device = new JSONObject();
        for (Object known : user.getJSONArray("devices")) {
            device = agent.equals(((JSONObject) known).getString("deviceName")) ? (JSONObject) known : device;
        }
        if (device.isEmpty()) {
            user.getJSONArray("devices").add(device);
        }
        device.put("deviceName", agent);
        device.put("platform", agent.startsWith("okhttp") ? 1 : 0); // okhttp: the Android app
        device.put("lastLoginTime", System.currentTimeMillis());
        return reply(0, "登录成功", token);
    }

    private JSONObject saveOrder(JSONObject user, int packageId) {
        for (Object item : data.getJSONArray("vipPackages")) {
            JSONObject vip = (JSONObject) item;
            if (vip.getIntValue("id") == packageId) {
                JSONObject order = new JSONObject(new LinkedHashMap<>());
                order.put("orderId", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (orders.size() + 1));
                order.put("userId", user.get("id"));
                order.put("title", vip.getString("title"));
                order.put("payPrice", vip.getBigDecimal("priceDecimal"));
                order.put("days", vip.getIntValue("days"));
                order.put("referrerCode", user.getString("referrerCode"));
                order.put("createTime", LocalDateTime.now().format(TIME));
                order.put("status", 0);
                order.put("commissionStatus", 0);
                orders.put(order.getString("orderId"), order);
                return order;
            }
        }
        return null;
    }

    private static String reply(int code, String msg, Object data) {
        JSONObject reply = new JSONObject(new LinkedHashMap<>());
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    /** The order and pay calls' own form: {status, data}. */
    private static String status(boolean status, String data) {
        JSONObject reply = new JSONObject(new LinkedHashMap<>());
        reply.put("status", status);
        reply.put("data", data);
        return reply.toJSONString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Splits a multipart/form-data body into its fields and its files (by file name). */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte: offsets stay byte offsets
        String delimiter = "--" + boundary;
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + delimiter.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                files.put(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content);
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }
}
