// Stand-in for the app's backend server, which cannot be had here: a small HTTP server on this
// machine (the JDK's com.sun.net.httpserver) answering every "api/..." path the app calls, each
// answer computed from the request and the data it holds in memory. It speaks the app's protocol:
// form values of the secured paths arrive RSA-encrypted (it holds the private key of the app's
// public key), and their replies carry "data" signed as "objKey". Billing answers unpaid.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribenia.codee.maker.a.SignUtils;
import com.pribenia.codee.maker.a.UrlWhitelist;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public class BackendServer {

    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAM5vN063+xXsXE1C/Ni4ytGyxP5e5Apr55BzF/WKrkOGkC5ehVM9N8oymUXBR7nWwUdR4SkbSdcSB4l6u8+N5QATKAFn7iu+Cf9lxsysO1CDL3J5cMGF08SZI2Cj4T6VKfoPjfzD2c0sW8j//ZWLhsuNduDwQKNlLpqNNM2rdPHvAgMBAAECgYAdh9+6apZIG2upf8uKOIaHEKhJQot5CYOdmzantlgvKmObcS5oax79KqzYw4lTsUAtSC4fbRsXNv84sFkym/f7VNDLmaR5nL0TdnZpw9KLdj7RjL/U8nsfGe2Zbku1JkUzrV+00MwnzR5y3ujhrrfUGEjvhPo2iLEaMOx8M8No0QJBAOM3v4DVrN97hK0HWO3YGQlMfKMViySjtKBXip8p83ch49ofRMBFHvTdpXOyabOs7hwXXq0QP8uTAGtAeMmnOp8CQQDolYDKYZUtXubnNUpQVKVI2JprPxmSemM3y5NuPKiHHnKIjRd9bSJJsKV/WSGdQZe3zdJx49Aoic5jCK0AXFaxAkA+zhMGBooBQAAdX7GKFLhe5KBy56qNVx6/T1NGyW69mEWF7iyvxKtY3cc04rTq8Drk0uTdi2dG2vw7qRd6DdpbAkAW1k8uEATYzp+3hhkE6DrOe042R5zYMCI74UZZpaUal1fBprDuxN+AAtNNPNA7I6ylBJWsTyUqRdW5DaoHBgoRAkBHuqzdZ48Z4EqjS7+sTHTnI9+ebdKA3Eh3riNnjP9QwIOrkIQSunK1BQ9cLf0TKbRZH8bThmvlm1V+BkxdO4Tk";
    private static final Gson GSON = new Gson();

    /** The newest version this server offers. */
    public volatile int latestVersionCode = 174;
    private static final String LATEST_VERSION_NAME = "1.7.4";

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> adConfigs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1000);

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + port + "/";
        server.createContext("/", this::handle);
        for (String channel : new String[]{"xiaomi", "vivo", "huawei", "oppo", "honor", "baidu", "tecent", "three"}) {
            adConfigs.put("com.pribenia.codee.maker." + channel, adConfig(channel));
        }
    }

    /** Starts the server on the port given (default 18473, the app's server setting). */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 18473);
        backend.start();
        System.out.println("Backend stand-in listening on " + backend.baseUrl);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject adConfig(String channel) {
        JsonObject config = new JsonObject();
        config.addProperty("adAppId", "5" + Math.abs(channel.hashCode() % 1000000));
        config.addProperty("splashCodeId", "splash-" + channel);
        config.addProperty("videoCodeId", "video-" + channel);
        config.addProperty("dialogCodeId", "dialog-" + channel);
        config.addProperty("bannerCodeId", "banner-" + channel);
        // Ads go off on a channel whose field names the running version (1.7.3).
        for (String field : new String[]{"xiaomi", "vivo", "huawei", "oppo", "honor", "baidu", "tencent", "three"}) {
            config.addProperty(field, "1.0.0");
        }
        config.addProperty("closeAd", 0);
        config.addProperty("vacationNormal", 1);
        config.addProperty("adGeneralMode", 1);
        config.addProperty("isShowSplashAd", 0);
        config.addProperty("umengId", "umeng-" + channel + "-key");
        return config;
    }

    /** A stored user, or null. */
    public JsonObject user(String username) {
        return users.get(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("m/")) {
                servePage(exchange, path.substring(2));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("api/uploadImage")) {
                reply(exchange, upload(exchange, body));
                return;
            }
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            boolean secured = UrlWhitelist.isWhitelistedUrl(baseUrl + path);
            if (secured) {
                form.replaceAll((name, value) -> decrypt(value));
            }
            JsonObject answer = answer(path, form);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (secured && answer.has("obj") && answer.get("code").getAsInt() == 200) {
                String data = answer.remove("obj").toString();
                answer.addProperty("data", data);
                answer.addProperty("objKey", SignUtils.sign(data));
            }
            reply(exchange, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        switch (path) {
            case "api/queryAdIdByPackage": {
                JsonObject config = adConfigs.get(form.getOrDefault("packageName", ""));
                if (config == null) return result(201, "no ad config for this package");
                JsonObject answer = config.deepCopy();
                answer.addProperty("code", 200);
                answer.addProperty("status", 1);
                return answer;
            }
            case "api/switch/getSwitchValueByParam": {
                JsonObject data = new JsonObject();
                data.addProperty("payReferer", "https://pay." + form.getOrDefault("channel", "") + ".example/");
                data.addProperty("if_need_vip", true);
                JsonObject answer = result(200, "ok");
                answer.add("data", data);
                return answer;
            }
            case "api/appIsRenew": {
                int versionCode = Integer.parseInt(form.getOrDefault("versionCode", "0"));
                if (versionCode >= latestVersionCode) return result(201, "已是最新版本");
                JsonObject obj = new JsonObject();
                obj.addProperty("appName", "Codee Maker");
                obj.addProperty("apkUrl", baseUrl + "m/apk/codee-maker-" + LATEST_VERSION_NAME + ".apk");
                obj.addProperty("renewContent", "修复已知问题，提升扫码速度");
                obj.addProperty("versionName", LATEST_VERSION_NAME);
                obj.addProperty("isRenew", 0);
                JsonObject answer = result(200, "ok");
                answer.add("obj", obj);
                return answer;
            }
            case "api/doRegisterOnNew": {
                String username = form.getOrDefault("username", "");
                if (username.isEmpty()) return result(0, "账号不能为空");
                if (users.containsKey(username)) return result(1, "账号已存在");
                JsonObject user = new JsonObject();
                user.addProperty("id", String.valueOf(nextUserId.incrementAndGet()));
                user.addProperty("username", username);
                user.addProperty("password", form.getOrDefault("pwd", ""));
                user.addProperty("nickName", form.getOrDefault("nickName", username));
                user.addProperty("loginType", form.getOrDefault("loginType", "1"));
                user.addProperty("isVip", 0);
                users.put(username, user);
                return withUser(user);
            }
            case "api/doLoginOnNew": {
                JsonObject user = users.get(form.getOrDefault("username", ""));
                if (user == null || !user.get("password").getAsString().equals(form.get("pwd"))) {
                    return result(0, "账号或密码错误");
                }
                return withUser(user);
            }
            case "api/updatePswOnNew": {
                JsonObject user = users.get(form.getOrDefault("username", ""));
                if (user == null || !user.get("password").getAsString().equals(form.get("oldPsw"))) {
                    return result(0, "旧密码错误");
                }
                user.addProperty("password", form.getOrDefault("newPsw", ""));
                return withUser(user);
            }
            case "api/userIsVip": {
                for (JsonObject user : users.values()) {
                    if (user.get("id").getAsString().equals(form.get("userId"))) return withUser(user);
                }
                return result(0, "用户不存在");
            }
            case "api/updateVip": {
                // No payment reaches this server, so no order is ever paid.
                return result(0, "订单未支付");
            }
            case "api/queryVipPriceByKey": {
                JsonArray goods = new JsonArray();
                String[][] plans = {{"月度会员", "18", "30"}, {"年度会员", "68", "120"}, {"永久会员", "98", "198"}};
                for (String[] plan : plans) {
                    JsonObject good = new JsonObject();
                    good.addProperty("productName", plan[0]);
                    good.addProperty("productPrice", plan[1]);
                    good.addProperty("productOriginalPrice", plan[2]);
                    goods.add(good);
                }
                JsonObject answer = result(200, "ok");
                answer.addProperty("isWechatAppPay", 1);
                answer.add("obj", goods);
                return answer;
            }
            case "api/getPolicyInfo": {
                JsonObject obj = new JsonObject();
                obj.addProperty("channelId", form.getOrDefault("channelId", ""));
                obj.addProperty("pageUrl", "policy/" + form.getOrDefault("channelId", "0") + ".html");
                JsonObject answer = result(200, "ok");
                answer.add("obj", obj);
                return answer;
            }
            case "api/saveContact": {
                if (form.getOrDefault("content", "").isEmpty()) return result(0, "反馈内容为空");
                synchronized (feedback) {
                    feedback.add(new HashMap<>(form));
                }
                return result(200, "ok");
            }
            default:
                return null;
        }
    }

    private JsonObject withUser(JsonObject user) {
        JsonObject answer = result(200, "ok");
        JsonObject obj = user.deepCopy();
        obj.remove("password");
        answer.add("obj", obj);
        return answer;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** Keeps an uploaded file (multipart, field "file") and answers its address. */
    private JsonObject upload(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return result(0, "no file");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--" + type.substring(at + 9));
        if (start < 0 || end <= start) return result(0, "no file");
        String name = "uploads/" + (files.size() + 1) + ".png";
        files.put(name, text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        JsonObject answer = result(200, "ok");
        answer.addProperty("obj", baseUrl + "m/" + name);
        return answer;
    }

    private void servePage(HttpExchange exchange, String page) throws IOException {
        byte[] bytes = files.get(page);
        String type = "image/png";
        if (bytes == null && page.startsWith("policy/")) {
            bytes = ("<html><head><meta charset=\"utf-8\"></head><body><h2>隐私政策</h2><p>渠道 "
                    + page.substring(7).replace(".html", "") + "</p><p id=\"notice\"></p><script>"
                    + "function setCompany(n){}function textModify(n){}function setVipContent(t){}"
                    + "function setNotice(t){document.getElementById('notice').textContent=t;}</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Reverses RsaUtils.encrypt: Base64 of 128-byte RSA blocks. */
    public static String decrypt(String value) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getDecoder().decode(value);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += 128) {
                out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not encrypted with the app's key", e);
        }
    }
}
