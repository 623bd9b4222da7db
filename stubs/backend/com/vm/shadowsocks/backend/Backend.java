package com.vm.shadowsocks.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the STProxy backend, which can't be had: the HTTP API under /v1.0 and the heartbeat websocket,
 * in memory, seeded from stubs/backend/seed.json. okhttp's MockWebServer serves; this class only dispatches.
 * Tokens come in the header x-auth-token: a package account's (from POST /v1.0/client/user) or a buyer's
 * (from POST /v1.0/user/login). The SMS gateway and the payment services are stand-ins too: the SMS code is
 * written to the log, and an order that balance and coupons don't cover stays unpaid.
 */
public class Backend extends Dispatcher {

    static final long DAY = 24 * 3600 * 1000L;

    private final MockWebServer server = new MockWebServer();
    private final JsonObject seed;
    private final List<JsonObject> lines = new ArrayList<>();
    private final List<JsonObject> buyers = new ArrayList<>();
    private final List<JsonObject> packages = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> recharges = new ArrayList<>();
    private final Map<String, JsonObject> packageTokens = new HashMap<>();
    private final Map<String, JsonObject> buyerTokens = new HashMap<>();
    private final Map<String, Long> lastLineTime = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private long clockOffset;
    private int tradeNo = 2000;
    /** What the backend logged, the SMS gateway's messages among them. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public Backend() throws IOException {
        try (Reader reader = new FileReader("stubs/backend/seed.json", StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        add(lines, seed.getAsJsonArray("lines"));
        add(buyers, seed.getAsJsonArray("buyers"));
        add(packages, seed.getAsJsonArray("packages"));
        add(orders, seed.getAsJsonArray("orders"));
        for (JsonObject p : packages) {
            p.addProperty("dateOffline", now() + p.get("days").getAsLong() * DAY);
        }
        server.setDispatcher(this);
    }

    /** Serves on 127.0.0.1 and the given port (0: any free port); returns the base address for Constant.API_BASE_URL. */
    public String start(int port) throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port);
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088));
    }

    // ---- what a try or a test may change, as the backend's own operators would ----

    /** The backend's clock runs this much ahead from now on. */
    public synchronized void advance(long millis) {
        clockOffset += millis;
    }

    public synchronized void expire(String username) {
        find(packages, "username", username).addProperty("dateOffline", now() - DAY);
    }

    /** Takes a line from whoever holds it. */
    public synchronized void release(int ipId) {
        find(lines, "id", ipId).remove("key");
    }

    public synchronized void publishVersion(String versionCode, String version, boolean force) {
        JsonObject v = seed.getAsJsonObject("version");
        v.addProperty("versionCode", versionCode);
        v.addProperty("version", version);
        v.addProperty("force", force ? "1" : "0");
        v.addProperty("tips", "新版本" + version);
    }

    public synchronized JsonObject pkg(String username) {
        return find(packages, "username", username);
    }

    public synchronized int linesHeld(String username) {
        return usingCount(find(packages, "username", username));
    }

    public synchronized JsonObject buyer(String phone) {
        return find(buyers, "phoneNumber", phone);
    }

    public synchronized List<JsonObject> unpaidOrders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<JsonObject> recharges() {
        return new ArrayList<>(recharges);
    }

    // ---- dispatching ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + url.encodedPath();
        String token = request.getHeader("x-auth-token");
        JsonObject pkg = token == null ? null : packageTokens.get(token);
        JsonObject buyer = token == null ? null : buyerTokens.get(token);
        JsonObject body = request.getBodySize() > 0 ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : null;
        switch (route) {
            case "GET /v1.0/client/ws":
                return new MockResponse().withWebSocketUpgrade(heartbeat);
            case "GET /v1.0/client/version":
                return ok(data(seed.get("version")));
            case "POST /v1.0/client/user":
                return packageLogin(body);
            case "GET /v1.0/stProduct":
                return ok(data(seed.get("products")));
            case "GET /v1.0/location":
                return ok(data(locations(null)));
            case "GET /v1.0/location/game":
                return ok(data(locations(game(intParam(url, "gameId")))));
            case "GET /v1.0/package/order/gameList":
                return ok(data(seed.get("games")));
            case "GET /v1.0/registration/checkPhoneNumber":
                return find(buyers, "phoneNumber", url.queryParameter("phoneNumber")) == null ? ok("") : status(409);
            case "GET /v1.0/registration/captcha":
                return captcha(url.queryParameter("phoneNumber"));
            case "POST /v1.0/registration":
                return register(body);
            case "POST /v1.0/user/login":
                return buyerLogin(body);
        }
        if (route.contains("/client/")) {
            return pkg == null ? status(403) : packageCall(route, url, body, pkg);
        }
        return buyer == null ? status(403) : buyerCall(route, url, body, buyer, token);
    }

    private MockResponse packageCall(String route, HttpUrl url, JsonObject body, JsonObject pkg) {
        switch (route) {
            case "GET /v1.0/client/ip":
                return giveLine(url, pkg);
            case "PUT /v1.0/client/ip":
                JsonObject line = find(lines, "id", intParam(url, "ipId"));
                if (line != null && line.has("key") && line.get("key").getAsString().equals(url.queryParameter("key"))) {
                    line.remove("key");
                }
                return ok("");
            case "GET /v1.0/client/certify":
                JsonObject owner = find(buyers, "phoneNumber", pkg.get("buyer").getAsString());
                return ok(String.valueOf(owner != null && owner.get("certified").getAsBoolean()));
            case "GET /v1.0/client/locationSync":
                JsonObject sync = new JsonObject();
                sync.add("isSync", pkg.get("locationSync"));
                return ok(data(sync));
            case "PUT /v1.0/client/locationSync":
                pkg.add("locationSync", body.get("isSync"));
                return ok("");
            case "GET /v1.0/client/locationBind":
                JsonObject bind = new JsonObject();
                bind.add("locationBind", pkg.get("locationBind"));
                return ok(data(bind));
            case "PUT /v1.0/client/locationBind":
                pkg.add("locationBind", body.get("locationBind"));
                return ok("");
        }
        return status(404);
    }

    private MockResponse buyerCall(String route, HttpUrl url, JsonObject body, JsonObject buyer, String token) {
        String phone = buyer.get("phoneNumber").getAsString();
        switch (route) {
            case "GET /v1.0/user":
                JsonObject user = buyer.deepCopy();
                user.remove("password");
                return ok(data(user)).addHeader("x-auth-token", token);
            case "GET /v1.0/user/package":
                return packageList(url, phone);
            case "GET /v1.0/user/package/order":
                JsonArray unpaid = new JsonArray();
                for (JsonObject order : orders) {
                    if (order.get("buyer").getAsString().equals(phone)) unpaid.add(order);
                }
                return ok(unpaid);
            case "GET /v1.0/package/order/check":
                String name = url.queryParameter("username");
                JsonObject check = new JsonObject();
                check.addProperty("code", find(packages, "username", name) != null ? 409
                        : find(orders, "username", name) != null ? 40901 : 200);
                return ok(check);
            case "POST /v1.0/package/order":
                return order(body, buyer);
            case "POST /v1.0/package/order/repay":
                return repay(body, buyer);
            case "DELETE /v1.0/package/order":
                JsonObject order = find(orders, "tradeNo", url.queryParameter("tradeNo"));
                if (order == null || !order.get("buyer").getAsString().equals(phone)) return status(404);
                orders.remove(order);
                return ok("");
            case "POST /v1.0/package/order/renew":
                return renew(body, buyer);
            case "PUT /v1.0/user/package/gameBind":
                return gameBind(body, phone);
            case "POST /v1.0/recharge":
                return recharge(body, buyer);
            case "GET /v1.0/recharge":
                JsonArray list = new JsonArray();
                for (JsonObject r : recharges) {
                    if (r.get("buyer").getAsString().equals(phone)) list.add(r);
                }
                return ok(data(list));
            case "GET /v1.0/certVerify/init":
                // The certifyId is the first 16 hex digits of an MD5 over phone and certificate
                // number, computed here and not obtained from any identity-verify service, so the
                // same inputs always give the same id.
                return ok(md5(phone + url.queryParameter("certNumber")).substring(0, 16));
            case "GET /v1.0/certVerify/url":
                // The host sits in the .invalid top-level domain, which is reserved never to
                // resolve, so no verification page can be opened from this address.
                return ok("https://certify.invalid/verify?certifyId=" + url.queryParameter("certifyId"));
            case "PUT /v1.0/certVerify/confirm":
                // only the identity-verify service's pass would certify, and none reaches this stand-in
                return buyer.get("certified").getAsBoolean() ? ok("") : status(400);
            case "GET /v1.0/certVerify":
                return ok(buyer.get("certified").getAsBoolean() ? buyer.get("username").getAsString() : "");
        }
        return status(404);
    }

    // ---- package accounts and lines ----

    private MockResponse packageLogin(JsonObject body) {
        JsonObject pkg = find(packages, "username", body.get("username").getAsString());
        if (pkg == null || !pkg.get("password").getAsString().equals(body.get("password").getAsString())) {
            return status(401);
        }
        String token = UUID.randomUUID().toString();
        packageTokens.put(token, pkg);
        JsonObject account = new JsonObject();
        account.addProperty("username", pkg.get("username").getAsString());
        account.addProperty("version", pkg.get("version").getAsString());
        account.addProperty("token", token);
        account.addProperty("usageCount", pkg.get("usageCount").getAsInt());
        account.addProperty("usingCount", usingCount(pkg));
        account.add("dateOfflineForClient", pkg.get("dateOffline"));
        if (pkg.get("version").getAsInt() == 2 || pkg.get("locationSync").getAsBoolean()) {
            account.add("locationList", pkg.get("locationBind"));
        }
        JsonObject game = game(pkg.get("gameId").getAsInt());
        if (game != null) {
            account.add("gameInfo", idName(game.get("id").getAsInt(), game.get("name").getAsString()));
        }
        return ok(data(account));
    }

    private MockResponse giveLine(HttpUrl url, JsonObject pkg) {
        String key = url.queryParameter("key");
        if (pkg.get("dateOffline").getAsLong() < now()) return status(412);
        Long last = lastLineTime.get(key);
        if (last != null && now() - last < 15000) return status(405);
        JsonObject held = null;
        for (JsonObject line : lines) {
            if (line.has("key") && line.get("key").getAsString().equals(key)) held = line;
        }
        if (held == null && usingCount(pkg) >= pkg.get("usageCount").getAsInt()) return status(416);
        List<Integer> cities = new ArrayList<>();
        String location = url.queryParameter("location");
        if (pkg.get("locationSync").getAsBoolean()) {
            for (JsonElement id : pkg.getAsJsonArray("locationBind")) cities.add(id.getAsInt());
        } else if (location != null && !location.isEmpty()) {
            for (String id : location.split(",")) cities.add(Integer.parseInt(id.trim()));
        }
        JsonObject game = game(intParam(url, "gameId"));
        JsonObject chosen = null;
        for (JsonObject line : lines) {
            if (line.has("key") || line == held) continue;
            int city = line.get("location").getAsInt();
            if (!cities.isEmpty() && !cities.contains(city)) continue;
            if (game != null && !contains(game.getAsJsonArray("locations"), city)) continue;
            if (url.queryParameter("hostId") != null && (line.get("hostId").getAsInt() != intParam(url, "hostId")
                    || line.get("lineId").getAsInt() != intParam(url, "lineId"))) continue;
            chosen = line;
            break;
        }
        if (chosen == null) return status(417);
        if (held != null && "1".equals(url.queryParameter("isChange"))) held.remove("key");
        chosen.addProperty("key", key);
        chosen.addProperty("pkg", pkg.get("username").getAsString());
        lastLineTime.put(key, now());
        int id = chosen.get("id").getAsInt();
        JsonObject ip = chosen.deepCopy();
        ip.remove("key");
        ip.remove("pkg");
        ip.addProperty("ipName", cityName(chosen.get("location").getAsInt()) + "-" + chosen.get("lineId").getAsInt());
        ip.addProperty("username", "st" + id);
        ip.addProperty("password", md5("socks" + id).substring(0, 8));
        ip.addProperty("ssPassword", md5("ss" + id).substring(0, 8));
        ip.addProperty("usingCount", usingCount(pkg));
        ip.addProperty("usageCount", pkg.get("usageCount").getAsInt());
        return ok(data(ip));
    }

    private int usingCount(JsonObject pkg) {
        int count = 0;
        for (JsonObject line : lines) {
            if (line.has("key") && line.get("pkg").getAsString().equals(pkg.get("username").getAsString())) count++;
        }
        return count;
    }

    /** The heartbeat: "<key>IpIs<ipId>" while the key holds that line. */
    private final WebSocketListener heartbeat = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            webSocket.send("{\"code\":\"" + heartbeatCode(text) + "\"}");
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        }
    };

    synchronized String heartbeatCode(String text) {
        int at = text.indexOf("IpIs");
        if (at < 0) return "400";
        String key = text.substring(0, at);
        JsonObject pkg = find(packages, "username", key.split(":")[0]);
        if (pkg != null && pkg.get("dateOffline").getAsLong() < now()) return "408";
        JsonObject line = find(lines, "id", Integer.parseInt(text.substring(at + 4).trim()));
        boolean holds = pkg != null && line != null && line.has("key") && line.get("key").getAsString().equals(key);
        return holds ? "200" : "400";
    }

    private JsonArray locations(JsonObject game) {
        JsonArray provinces = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("provinces")) {
            JsonObject province = element.getAsJsonObject().deepCopy();
            JsonArray cities = new JsonArray();
            for (JsonElement c : province.getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                int id = city.get("id").getAsInt();
                if (game != null && !contains(game.getAsJsonArray("locations"), id)) continue;
                int free = 0;
                for (JsonObject line : lines) {
                    if (line.get("location").getAsInt() == id && !line.has("key")) free++;
                }
                city.addProperty("lineNum", free);
                cities.add(city);
            }
            province.add("cities", cities);
            if (cities.size() > 0) provinces.add(province);
        }
        return provinces;
    }

    private String cityName(int id) {
        for (JsonElement province : seed.getAsJsonArray("provinces")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsInt() == id) return city.getAsJsonObject().get("cname").getAsString();
            }
        }
        return "";
    }

    private JsonObject game(int id) {
        for (JsonElement game : seed.getAsJsonArray("games")) {
            if (game.getAsJsonObject().get("id").getAsInt() == id) return game.getAsJsonObject();
        }
        return null;
    }

    // ---- buyers ----

    private MockResponse captcha(String phone) {
        // The six-digit code reaches only the log and standard output, never a phone; a new
        // request for the same number replaces the old code, and register removes it, so each code
        // works once.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        String message = "SMS to " + phone + ": code " + code;
        log.add(message);
        System.out.println(message);
        return ok("");
    }

    private MockResponse register(JsonObject body) {
        String phone = body.get("phoneNumber").getAsString();
        if (find(buyers, "phoneNumber", phone) != null) return status(409);
        if (!body.get("smsCode").getAsString().equals(smsCodes.remove(phone))) return status(400);
        JsonObject buyer = new JsonObject();
        buyer.addProperty("phoneNumber", phone);
        buyer.addProperty("password", body.get("password").getAsString());
        buyer.addProperty("username", "用户" + phone.substring(7));
        buyer.addProperty("imgUrl", "");
        buyer.addProperty("invitationCode", body.get("inviteCode").getAsString());
        buyer.addProperty("userBalance", 0f);
        buyer.addProperty("userReward", 0f);
        buyer.addProperty("dividendRatio", 0f);
        buyer.addProperty("certified", false);
        buyers.add(buyer);
        return ok("");
    }

    private MockResponse buyerLogin(JsonObject body) {
        JsonObject buyer = find(buyers, "phoneNumber", body.get("phoneNumber").getAsString());
        if (buyer == null || !buyer.get("password").getAsString().equals(body.get("password").getAsString())) {
            return status(401);
        }
        String token = UUID.randomUUID().toString();
        buyerTokens.put(token, buyer);
        return ok("").addHeader("x-auth-token", token);
    }

    private MockResponse packageList(HttpUrl url, String phone) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject p : packages) {
            if (p.get("buyer").getAsString().equals(phone)) own.add(p);
        }
        int pageNum = Math.max(1, intParam(url, "pageNum"));
        int pageSize = Math.max(1, intParam(url, "pageSize"));
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(own.size(), pageNum * pageSize); i++) {
            JsonObject p = own.get(i);
            JsonObject item = new JsonObject();
            for (String field : new String[]{"tradeNo", "username", "password", "version", "usageCount", "days", "totalAmount", "dateOffline"}) {
                item.add(field, p.get(field));
            }
            item.addProperty("usingCount", usingCount(p));
            JsonObject game = game(p.get("gameId").getAsInt());
            if (game != null) item.add("gameInfo", idName(game.get("id").getAsInt(), game.get("name").getAsString()));
            JsonArray cities = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("locationBind")) cities.add(idName(id.getAsInt(), cityName(id.getAsInt())));
            item.add("locationList", cities);
            page.add(item);
        }
        JsonObject answer = data(page);
        answer.addProperty("totalNum", own.size());
        answer.addProperty("pageNum", pageNum);
        return ok(answer);
    }

    private MockResponse order(JsonObject body, JsonObject buyer) {
        String username = body.get("username").getAsString();
        if (find(packages, "username", username) != null || find(orders, "username", username) != null) return status(409);
        JsonObject product = product(body.get("productId").getAsInt());
        if (product == null) return status(400);
        int count = body.get("usageCount").getAsInt();
        int version = product.get("version").getAsInt();
        if (count < (version == 2 ? 5 : 1)) return status(400);
        JsonObject order = new JsonObject();
        order.addProperty("tradeNo", "T" + (++tradeNo));
        order.addProperty("buyer", buyer.get("phoneNumber").getAsString());
        order.addProperty("username", username);
        order.addProperty("password", body.get("password").getAsString());
        order.addProperty("version", version);
        order.addProperty("usageCount", count);
        order.addProperty("days", product.get("duration").getAsInt());
        order.addProperty("productId", product.get("id").getAsInt());
        order.addProperty("totalAmount", money(count * unitPrice(product, buyer)));
        if (body.has("gameBind")) order.add("gameBind", body.get("gameBind"));
        return pay(order, buyer, body.get("paySource").getAsInt());
    }

    private MockResponse repay(JsonObject body, JsonObject buyer) {
        JsonObject order = find(orders, "username", body.get("username").getAsString());
        if (order == null || !order.get("buyer").equals(buyer.get("phoneNumber"))) return status(404);
        orders.remove(order);
        return pay(order, buyer, body.get("paySource").getAsInt());
    }

    /** Balance and coupons pay the order when they cover it; else it waits for a payment service. */
    private MockResponse pay(JsonObject order, JsonObject buyer, int paySource) {
        float amount = order.get("totalAmount").getAsFloat();
        if (!spend(buyer, amount)) {
            orders.add(order);
            return paymentText(order.get("tradeNo").getAsString(), amount, paySource);
        }
        JsonObject p = new JsonObject();
        for (String field : new String[]{"username", "password", "version", "usageCount", "days", "tradeNo", "totalAmount", "buyer"}) {
            p.add(field, order.get(field));
        }
        JsonObject gameBind = order.has("gameBind") ? order.getAsJsonObject("gameBind") : null;
        p.addProperty("gameId", gameBind == null ? 0 : gameBind.get("gameId").getAsInt());
        p.add("locationBind", gameBind == null ? new JsonArray() : gameBind.get("locationIdList"));
        p.addProperty("locationSync", false);
        p.addProperty("dateOffline", now() + order.get("days").getAsLong() * DAY);
        packages.add(p);
        return ok("");
    }

    /** Renewal as the renew dialog computes it: more connections share out the remaining time, fewer renew 30 days at least. */
    private MockResponse renew(JsonObject body, JsonObject buyer) {
        JsonObject pkg = find(packages, "username", body.get("username").getAsString());
        JsonObject product = product(body.get("productId").getAsInt());
        if (pkg == null || product == null || !pkg.get("buyer").equals(buyer.get("phoneNumber"))) return status(404);
        int num = body.get("usageCount").getAsInt();
        int originNum = pkg.get("usageCount").getAsInt();
        long end = pkg.get("dateOffline").getAsLong();
        long now = now();
        int day = product.get("duration").getAsInt();
        float price = unitPrice(product, buyer);
        long newEnd;
        float amount;
        if (end > now && num > originNum) {
            newEnd = now + ((end - now) * originNum + DAY * day * (num - originNum)) / num;
            amount = (num - originNum) * price;
        } else if (end > now && num < originNum) {
            newEnd = now + ((end - now) * originNum + DAY * Math.max(day, 30) * num) / num;
            amount = num * price;
        } else {
            newEnd = (end > now ? end : now) + DAY * day;
            amount = num * price;
        }
        amount = money(amount);
        if (!spend(buyer, amount)) {
            return paymentText("R" + (++tradeNo), amount, body.get("paySource").getAsInt());
        }
        pkg.addProperty("usageCount", num);
        pkg.addProperty("dateOffline", newEnd);
        return ok("");
    }

    private MockResponse gameBind(JsonObject body, String phone) {
        JsonObject pkg = find(packages, "username", body.get("username").getAsString());
        JsonObject game = game(body.get("gameId").getAsInt());
        JsonArray cities = body.getAsJsonArray("locationIdList");
        if (pkg == null || game == null || !pkg.get("buyer").getAsString().equals(phone)) return status(404);
        if (cities.size() == 0 || cities.size() > pkg.get("usageCount").getAsInt()) return status(400);
        for (JsonElement city : cities) {
            if (!contains(game.getAsJsonArray("locations"), city.getAsInt())) return status(400);
        }
        pkg.addProperty("gameId", game.get("id").getAsInt());
        pkg.add("locationBind", cities);
        return ok("");
    }

    private MockResponse recharge(JsonObject body, JsonObject buyer) {
        float amount = body.get("amount").getAsFloat();
        if (amount <= 0) return status(400);
        JsonObject r = new JsonObject();
        r.addProperty("tradeNo", "C" + (++tradeNo));
        r.addProperty("buyer", buyer.get("phoneNumber").getAsString());
        r.addProperty("amount", amount);
        r.addProperty("paySource", body.get("paySource").getAsInt());
        r.addProperty("status", 0);
        r.addProperty("createTime", now());
        recharges.add(r);
        return paymentText(r.get("tradeNo").getAsString(), amount, r.get("paySource").getAsInt());
    }

    private boolean spend(JsonObject buyer, float amount) {
        float reward = buyer.get("userReward").getAsFloat();
        float balance = buyer.get("userBalance").getAsFloat();
        if (reward + balance < amount) return false;
        float fromReward = Math.min(reward, amount);
        buyer.addProperty("userReward", money(reward - fromReward));
        buyer.addProperty("userBalance", money(balance - (amount - fromReward)));
        return true;
    }

    /** 402: what the app hands to the Alipay SDK (1) or the WeChat SDK (2) to pay. */
    private MockResponse paymentText(String tradeNo, float amount, int paySource) {
        // Both payment texts below are signed with a bare MD5 over fields of this order and no
        // merchant key, whereas WeChat Pay signs the sorted request fields together with the
        // merchant's API key and Alipay order strings carry an RSA signature, so neither SDK can
        // complete a real payment from them.
        String total = new BigDecimal(Float.toString(amount)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (paySource == 2) {
            JsonObject req = new JsonObject();
            req.addProperty("appid", "wxstproxy");
            req.addProperty("partnerid", "stproxy");
            req.addProperty("prepayid", tradeNo);
            req.addProperty("noncestr", md5(tradeNo).substring(0, 16));
            req.addProperty("timestamp", String.valueOf(now() / 1000));
            req.addProperty("package", "Sign=WXPay");
            req.addProperty("sign", md5(tradeNo + total).toUpperCase());
            return status(402).setBody(req.toString());
        }
        String bizContent = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + total + "\"}";
        return status(402).setBody("app_id=stproxy&method=alipay.trade.app.pay&biz_content=" + bizContent
                + "&sign=" + md5(bizContent));
    }

    private JsonObject product(int id) {
        for (JsonElement data : seed.getAsJsonArray("products")) {
            for (JsonElement item : data.getAsJsonObject().getAsJsonArray("productList")) {
                if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The product's price less the buyer's dividend, as the shop's dialogs show it. */
    private float unitPrice(JsonObject product, JsonObject buyer) {
        float ratio = 1 - buyer.get("dividendRatio").getAsFloat();
        return money(product.get("price").getAsFloat() * (ratio <= 0 ? 1 : ratio));
    }

    // ---- helpers ----

    synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static float money(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    private static void add(List<JsonObject> list, JsonArray array) {
        for (JsonElement element : array) list.add(element.getAsJsonObject());
    }

    private static JsonObject find(List<JsonObject> list, String field, Object value) {
        if (value == null) return null;
        for (JsonObject o : list) {
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) return true;
        }
        return false;
    }

    private static JsonObject idName(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static int intParam(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static MockResponse ok(Object body) {
        return new MockResponse().setResponseCode(200).setBody(body instanceof String ? (String) body : new Gson().toJson(body));
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
