/*
 * Stand-in for the SDK's own server (not part of the SDK): the sign-in and billing server that the
 * SDK talks to cannot be had, so this plain in-memory server answers the same calls on 127.0.0.1
 * only, so that the project's code can run in tests and in the example. It keeps accounts, tokens,
 * bound devices, verification codes, orders, pay notifications and crash uploads in memory and
 * computes every answer from what was sent. It never contacts any other address.
 *
 * Answers are HTTP 200 with JSON SGResult {code, result, reason}; code 0 is success. The error codes
 * are those that plugin/account/ServerResponseCode.kt and OrderPayManager.kt handle; their meaning
 * here is this stand-in's choice: -4 token invalid or expired, 1001 unknown account, 1002 wrong
 * password, 1003 email already in use, 1004 device not bound, 1006 third-party account already
 * bound, 1007 device already bound to another account, 3004 wrong or expired verification code,
 * 2009 unknown product; -2 marks a request that lacks a parameter or names an unknown order.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class SdkServer {

    public static final int DEFAULT_PORT = 18080;

    /** One crash upload: the form fields and the "files" parts (file name -> bytes) in order. */
    public static final class CrashUpload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static final class Account {
        long uid;
        long cpUid;
        String showName = "";
        String email;
        String password;
    }

    /** An error answer: route() turns it into SGResult {code, reason}. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String reason) {
            super(reason, null, false, false);
            this.code = code;
        }
    }

    private static final class Token {
        String id;
        long uid;
        long appId;
        String deviceId;
        long createTime;
        long expireTime;
        boolean newUser;
    }

    private static final long CODE_LIFETIME_SECONDS = 600;
    private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final List<String> countryCodes;
    private final Set<String> products = new HashSet<>();
    private long tokenLifetimeSeconds = 7 * 24 * 3600;
    private long nextUid = 100001;
    private long nextTrade = 1;

    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Long> guestByDevice = new HashMap<>();
    private final Map<String, Long> uidByEmail = new HashMap<>();
    private final Map<String, Long> uidByThirdParty = new HashMap<>();
    private final Map<String, long[]> boundDevices = new HashMap<>(); // device -> {uid, auth type}
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // email -> {code, expiry seconds}
    private final Set<Long> verifiedForReset = new HashSet<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> payNotifications = new ArrayList<>();
    private final List<Map<String, String>> savedChannelOrders = new ArrayList<>();
    private final List<CrashUpload> crashUploads = new ArrayList<>();

    private SdkServer(int port, List<String> countryCodes, Collection<String> productIds) throws IOException {
        this.countryCodes = new ArrayList<>(countryCodes);
        this.products.addAll(productIds);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with no country codes and no known products. */
    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port, List.of(), List.of());
    }

    public static SdkServer start(int port, List<String> countryCodes, Collection<String> productIds)
            throws IOException {
        return new SdkServer(port, countryCodes, productIds);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void addProduct(String productId) {
        products.add(productId);
    }

    public synchronized void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** The last verification code sent to this email (there is no mail), or null. */
    public synchronized String lastCode(String email) {
        String[] code = codes.get(email);
        return code == null ? null : code[0];
    }

    /** Orders by trade number, each with the fields it was created from. */
    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<>(orders);
    }

    public synchronized List<Map<String, String>> payNotifications() {
        return new ArrayList<>(payNotifications);
    }

    public synchronized List<Map<String, String>> savedChannelOrders() {
        return new ArrayList<>(savedChannelOrders);
    }

    public synchronized List<CrashUpload> crashUploads() {
        return new ArrayList<>(crashUploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readBody(exchange);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            Object answer;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                CrashUpload upload = parseMultipart(body, contentType);
                answer = path.equals("/function/crash") ? crash(upload) : null;
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
                answer = route(path, params);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        }
    }

    private synchronized Object route(String path, Map<String, String> p) {
        try {
            if (path.startsWith("/account/bindThirdPartyAccount/")) {
                return bindThirdParty(path.substring(path.lastIndexOf('/') + 1), p);
            }
            switch (path) {
                case "/account/deviceBoundState": return deviceBoundState(p);
                case "/account/guestLogin": return guestLogin(p);
                case "/account/userInfo": return loginResult(validToken(p));
                case "/account/channelAccountLogin": return channelLogin(p);
                case "/account/emailAccountLogin": return emailLogin(p);
                case "/account/emailAccountReg": return emailRegister(p);
                case "/account/getVerificationCode": return sendCode(p);
                case "/account/checkVerificationCode": return checkCode(p);
                case "/account/resetPassword": return resetPassword(p);
                case "/account/bindEmailAccount": return bindEmail(p);
                case "/account/logout": return logout(p);
                case "/pay/order": return order(p);
                case "/pay/channelPayNotify": return payNotify(p);
                case "/pay/saveChannelOrderId": return saveChannelOrderId(p);
                case "/function/channelParams":
                    return map("code", 0, "msg", "success", "data", map("countryCode", countryCodes));
                default: return null;
            }
        } catch (Refusal refusal) {
            return result(refusal.code, null, refusal.getMessage());
        }
    }

    private Object deviceBoundState(Map<String, String> p) {
        long[] bound = boundDevices.get(p.getOrDefault("device_id", ""));
        check(bound != null, 1004, "device not bound");
        return result(0, map("relate_type", bound[1]), "success");
    }

    private Object guestLogin(Map<String, String> p) {
        String device = p.getOrDefault("android_id", p.getOrDefault("device_id", ""));
        check(!device.isEmpty(), -2, "android_id missing");
        Long uid = guestByDevice.get(device);
        long[] bound = boundDevices.get(device);
        check(bound == null || uid != null && bound[0] == uid, 1007, "device already bound to another account");
        Account account = uid == null ? newAccount("Guest " + nextUid) : accounts.get(uid);
        guestByDevice.put(device, account.uid);
        return loginResult(newToken(account, p, uid == null));
    }

    private Object channelLogin(Map<String, String> p) {
        String key = p.get("app_type") + ":" + p.getOrDefault("uid", "");
        check(p.containsKey("app_type") && !p.getOrDefault("uid", "").isEmpty(), -2, "app_type or uid missing");
        Long uid = uidByThirdParty.get(key);
        Account account = uid == null ? newAccount(p.getOrDefault("name", "")) : accounts.get(uid);
        uidByThirdParty.put(key, account.uid);
        return loginResult(newToken(account, p, uid == null));
    }

    private Object emailLogin(Map<String, String> p) {
        Account account = accountByEmail(p);
        check(account.password.equals(p.get("password")), 1002, "wrong password");
        return loginResult(newToken(account, p, false));
    }

    private Object emailRegister(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        check(!email.isEmpty() && !p.getOrDefault("password", "").isEmpty(), -2, "email or password missing");
        check(!uidByEmail.containsKey(email), 1003, "email already registered");
        Account account = newAccount(email);
        account.email = email;
        account.password = p.get("password");
        uidByEmail.put(email, account.uid);
        return loginResult(newToken(account, p, true));
    }

    private Object sendCode(Map<String, String> p) {
        Account account = accountByEmail(p);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account.email, new String[] {code, String.valueOf(now() + CODE_LIFETIME_SECONDS)});
        return result(0, null, "success");
    }

    private Object checkCode(Map<String, String> p) {
        Account account = accountByEmail(p);
        String[] code = codes.get(account.email);
        check(code != null && code[0].equals(p.get("code")) && Long.parseLong(code[1]) >= now(), 3004,
                "verification code wrong or expired");
        codes.remove(account.email);
        verifiedForReset.add(account.uid);
        return result(0, userInfoOf(account), "success");
    }

    private Object resetPassword(Map<String, String> p) {
        Account account = accountByUid(p);
        check(verifiedForReset.remove(account.uid), 3004, "verification code not checked");
        account.password = p.getOrDefault("new_pw", "");
        return result(0, null, "success");
    }

    private Object bindEmail(Map<String, String> p) {
        Account account = accountByUid(p);
        String email = p.getOrDefault("email", "");
        check(!email.isEmpty() && !p.getOrDefault("password", "").isEmpty(), -2, "email or password missing");
        check(account.email == null && !uidByEmail.containsKey(email), 1003, "email already in use");
        bindDevice(p.get("device_id"), account.uid, 2);
        account.email = email;
        account.showName = email;
        account.password = p.get("password");
        uidByEmail.put(email, account.uid);
        return result(0, null, "success");
    }

    /** The bind maps name the third-party id facebook_id (Facebook) or google_user_id (Google). */
    private Object bindThirdParty(String authType, Map<String, String> p) {
        Account account = accountByUid(p);
        String thirdUid = p.getOrDefault("facebook_id", p.getOrDefault("google_user_id", ""));
        check(!thirdUid.isEmpty() && parseLong(authType) > 0, -2, "auth type or third-party id missing");
        Long owner = uidByThirdParty.get(authType + ":" + thirdUid);
        check(owner == null || owner == account.uid, 1006, "third-party account already bound");
        bindDevice(p.get("device_id"), account.uid, parseLong(authType));
        uidByThirdParty.put(authType + ":" + thirdUid, account.uid);
        return result(0, null, "success");
    }

    private Object logout(Map<String, String> p) {
        check(tokens.remove(p.getOrDefault("access_token", "")) != null, -4, "access token invalid");
        return result(0, null, "success");
    }

    private Object order(Map<String, String> p) {
        Token token = validToken(p);
        check(products.contains(p.getOrDefault("goods_id", "")), 2009, "no such product");
        String tradeNo = String.format("%d%06d", System.currentTimeMillis(), nextTrade++);
        orders.put(tradeNo, p);
        Map<String, Object> info = map("code", "0", "msg", "success", "channelUid", String.valueOf(token.uid),
                "tradeNo", tradeNo, "channelTradeNo", null, "extInfo", null);
        return result(0, map("orderInfo", info), "success");
    }

    private Object payNotify(Map<String, String> p) {
        payNotifications.add(p);
        check(orders.containsKey(p.getOrDefault("order_id", "")), -2, "unknown order");
        return result(0, null, "success");
    }

    private Object saveChannelOrderId(Map<String, String> p) {
        savedChannelOrders.add(p);
        return result(0, null, "success");
    }

    private synchronized Object crash(CrashUpload upload) {
        crashUploads.add(upload);
        return result(0, new ArrayList<>(upload.files.keySet()), "success");
    }

    private static void check(boolean ok, int code, String reason) {
        if (!ok) {
            throw new Refusal(code, reason);
        }
    }

    private Account accountByEmail(Map<String, String> p) {
        Long uid = uidByEmail.get(p.getOrDefault("email", ""));
        check(uid != null, 1001, "account does not exist");
        return accounts.get(uid);
    }

    private Account accountByUid(Map<String, String> p) {
        Account account = accounts.get(parseLong(p.get("uid")));
        check(account != null, 1001, "account does not exist");
        return account;
    }

    /** Binds the device (if sent) to uid with the auth type; 1007 when bound to another account. */
    private void bindDevice(String device, long uid, long authType) {
        long[] bound = device == null ? null : boundDevices.get(device);
        check(bound == null || bound[0] == uid, 1007, "device already bound to another account");
        if (device != null && !device.isEmpty()) {
            boundDevices.putIfAbsent(device, new long[] {uid, authType});
        }
    }

    private Account newAccount(String showName) {
        Account account = new Account();
        account.uid = nextUid++;
        account.cpUid = account.uid + 1_000_000;
        account.showName = showName;
        accounts.put(account.uid, account);
        return account;
    }

    /** The token named by access_token; -4 unless it is known, unexpired and belongs to the uid sent. */
    private Token validToken(Map<String, String> p) {
        Token token = tokens.get(p.getOrDefault("access_token", ""));
        check(token != null && token.expireTime > now() && token.uid == parseLong(p.get("uid")), -4,
                "access token invalid or expired");
        return token;
    }

    private Token newToken(Account account, Map<String, String> p, boolean newUser) {
        Token token = new Token();
        token.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        token.uid = account.uid;
        token.appId = Math.max(parseLong(p.get("app_id")), 0);
        token.deviceId = p.getOrDefault("device_id", "");
        token.createTime = now();
        token.expireTime = token.createTime + tokenLifetimeSeconds;
        token.newUser = newUser;
        tokens.put(token.id, token);
        return token;
    }

    /** SGResult<LoginResult>; createTime and expireTime are in seconds, as UserUtil compares them. */
    private Object loginResult(Token token) {
        Account account = accounts.get(token.uid);
        Map<String, Object> accessToken = map("appId", token.appId, "uid", token.uid, "cpUid", account.cpUid,
                "createTime", token.createTime, "deviceId", token.deviceId, "expireTime", token.expireTime,
                "id", token.id, "newUser", token.newUser);
        return result(0, map("access_token", accessToken, "userinfo", userInfoOf(account), "certification", ""),
                "success");
    }

    private static Map<String, Object> userInfoOf(Account account) {
        return map("uid", account.uid, "cpUid", account.cpUid, "showName", account.showName, "phone", 0,
                "extData", null);
    }

    private static Map<String, Object> result(int code, Object result, String reason) {
        return map("code", code, "result", result, "reason", reason);
    }

    /** An ordered map from alternating keys and values; values may be null. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: parts with a file name go to files, others to fields. */
    private CrashUpload parseMultipart(byte[] body, String contentType) {
        CrashUpload upload = new CrashUpload();
        String boundary = contentType.replaceFirst("(?i).*boundary=\"?([^\";]+).*", "$1");
        // ISO-8859-1 maps every byte to one char and back, so file bytes survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                upload.files.put(fileName.group(1), data);
            } else if (name.find()) {
                String value = new String(data, StandardCharsets.UTF_8);
                // A part written by a JSON converter carries a quoted string.
                if (headers.toLowerCase().contains("json") && value.startsWith("\"")) {
                    value = gson.fromJson(value, String.class);
                }
                upload.fields.put(name.group(1), value);
            }
        }
        return upload;
    }
}
