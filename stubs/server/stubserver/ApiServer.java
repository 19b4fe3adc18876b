/*
 * Replacement for the app's VPN cloud API (cloud/api/*: login, token refresh, user, points, missions,
 * gifts, regions and their VPN profiles, speed-test upload URLs, the wish wall), which can't be had
 * here. Paths /vpn/v1/...; the app's API host setting (cloud config cm_vpn/cloud_production_api_host)
 * is this server's origin. State lives in memory; regions, codes, gifts, points and wishes come from
 * data/api.json. Sign-in is a plain stand-in: a device UUID is an account, nothing else is checked.
 *
 * Every call must carry the client headers; X-RequestTime must be near this machine's clock and
 * X-AuthKey must equal the app's RequestSigner digest (SHA-256 of time, URI, "" and token; there is
 * no secret). Calls other than login and refresh need a live bearer token, else 401 (the app then
 * refreshes). Errors answer {"message": m, "detail_error": {"code": c, "message": m}} with the detail
 * codes below.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer implements HttpHandler {
    static final String DATA_FILE = "stubs/server/stubserver/data/api.json";

    // detail codes
    static final int NOT_FOUND = 0;
    static final int BAD_REQUEST = 1;
    static final int BAD_SIGNATURE = 2;
    static final int BAD_SYSTEM_TIME = 3;
    static final int CHECKED_IN_TODAY = 100;
    static final int CHECK_IN_DATE_PASSED = 101;
    static final int AD_INVALID = 110;
    static final int AD_DAILY_LIMIT = 111;
    static final int CODE_INVALID = 120;
    static final int CODE_USED = 121;
    static final int CODE_OWN = 122;
    static final int NOT_ENOUGH_POINTS = 130;
    static final int GIFT_NOT_FOUND = 170;
    static final int GIFT_CLAIMED = 171;

    private static final Pattern ROUTE = Pattern.compile("/vpn/v1/([a-z_]+)(?:/([^/]+))?(?:/([^/]+))?");

    private final JsonObject data;
    private final Gson gson = new Gson();
    private final Map<String, User> usersByUuid = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, User> usersByInviteCode = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<Integer, Long> wishProgress = new HashMap<>();

    public ApiServer() {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        for (JsonElement w : data.getAsJsonArray("wishes")) {
            wishProgress.put(w.getAsJsonObject().get("id").getAsInt(), w.getAsJsonObject().get("progress").getAsLong());
        }
    }

    /** Ends every access token given so far, as their lifetime running out would. */
    public synchronized void expireTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = 0;
        }
    }

    static final class User {
        String uid;
        String uuid;
        String inviteCode;
        String registerTime;
        int trialQuota;
        int gainedQuota;
        int invitedUser;
        int invitedUserGained;
        int signinDays;
        int longestSigninDays;
        String lastSigninDate;
        boolean redeemedInvite;
        final Set<String> promoCodes = new HashSet<>();
        final Set<String> gifts = new HashSet<>();
        final Map<String, Integer> gainedOn = new HashMap<>();
        final Map<String, Integer> adsOn = new HashMap<>();

        int total() {
            return trialQuota + gainedQuota;
        }

        void gain(String date, int points) {
            gainedQuota += points;
            gainedOn.merge(date, points, Integer::sum);
        }
    }

    static final class Session {
        final User user;
        long expiresAt;

        Session(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(CloudConfigServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = route(exchange, body);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = e.status == 401 ? "" : errorBody(e);
        } catch (Exception e) {
            status = 500;
            answer = errorBody(new ApiError(500, BAD_REQUEST, String.valueOf(e)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private String route(HttpExchange exchange, String body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        checkClient(exchange);
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) {
            throw new ApiError(404, NOT_FOUND, "no such call: " + path);
        }
        String what = m.group(1);
        String id = m.group(2);
        String action = m.group(3);
        if ("POST".equals(method) && "login".equals(what) && "uuid".equals(id)) {
            return login(CloudConfigServer.parseQuery(body).get("uuid"));
        }
        if ("POST".equals(method) && "token".equals(what) && "refresh".equals(id)) {
            return refresh(json(body).getAsJsonObject());
        }
        User user = authenticate(exchange);
        if ("GET".equals(method)) {
            boolean shadowsocks = "SS".equals(exchange.getRequestHeaders().getFirst("X-ServerType"));
            if ("user".equals(what) && id != null) {
                if (!id.equals(user.uid)) {
                    throw new ApiError(403, BAD_REQUEST, "not your user");
                }
                // The invite counters are news: the user answer resets them once it has carried them.
                String answer = userJson(user, true).toString();
                user.invitedUser = 0;
                user.invitedUserGained = 0;
                return answer;
            } else if ("missions".equals(what)) {
                return missions(user, date(query(exchange, "date")));
            } else if ("regions".equals(what)) {
                return regions(shadowsocks);
            } else if ("region".equals(what) && id != null) {
                return regionConfig(user, id, shadowsocks);
            } else if ("speedtest".equals(what) && "upload_info".equals(id)) {
                return uploadInfo(exchange);
            } else if ("wishlist".equals(what)) {
                return wishList();
            }
        } else if ("POST".equals(method)) {
            if ("user".equals(what) && "quota".equals(id) && "delete".equals(action)) {
                return deleteQuota(user, json(body).getAsJsonObject());
            } else if ("mission".equals(what) && "checkin".equals(id)) {
                return checkIn(user, date(string(json(body), "request_date")));
            } else if ("mission".equals(what) && "ad".equals(id)) {
                JsonObject request = json(body).getAsJsonObject();
                return adReward(user, date(string(request, "request_date")), request.get("multiple"));
            } else if ("mission".equals(what) && "registration".equals(id) && action != null) {
                return registration(user, date(string(json(body), "request_date")), action);
            } else if ("gift".equals(what) && id != null) {
                return gift(user, id);
            } else if ("wish".equals(what) && "batchDonate".equals(id)) {
                return donate(user, json(body).getAsJsonArray());
            } else if ("wish".equals(what) && id != null && "donate".equals(action)) {
                JsonObject one = json(body).getAsJsonObject();
                one.addProperty("wish_id", id);
                JsonArray list = new JsonArray();
                list.add(one);
                return donate(user, list);
            }
        }
        throw new ApiError(404, NOT_FOUND, "no such call: " + method + " " + path);
    }

    // ---- client headers, signature, token

    private void checkClient(HttpExchange exchange) throws ApiError {
        Map<String, String> h = new HashMap<>();
        for (String name : new String[] {"X-RequestTime", "X-AuthKey", "X-Channel", "X-ClientVersion", "X-Platform", "X-MCC"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, BAD_REQUEST, "missing header " + name);
            }
            h.put(name, value);
        }
        long time;
        try {
            time = Long.parseLong(h.get("X-RequestTime"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, BAD_REQUEST, "bad X-RequestTime");
        }
        if (Math.abs(System.currentTimeMillis() / 1000L - time) > data.get("max_clock_skew_seconds").getAsLong()) {
            throw new ApiError(400, BAD_SYSTEM_TIME, "the device's time is wrong");
        }
        String token = bearer(exchange);
        String expected = sign(h.get("X-RequestTime"), exchange.getRequestURI().toString(), "", token == null ? "" : token);
        if (!expected.equals(h.get("X-AuthKey"))) {
            throw new ApiError(403, BAD_SIGNATURE, "bad X-AuthKey");
        }
    }

    static String sign(String timestamp, String uri, String body, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((timestamp + "\n" + uri + "\n" + body + "\n" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    private User authenticate(HttpExchange exchange) throws ApiError {
        Session session = sessions.get(bearer(exchange));
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            throw new ApiError(401, BAD_REQUEST, "token expired");
        }
        return session.user;
    }

    private JsonObject issueTokens(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, System.currentTimeMillis() + data.get("token_lifetime_seconds").getAsLong() * 1000L));
        refreshTokens.put(refreshToken, user);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("refresh_token", refreshToken);
        return o;
    }

    // ---- account

    private String login(String uuid) throws ApiError {
        if (uuid == null || uuid.trim().isEmpty()) {
            throw new ApiError(400, BAD_REQUEST, "no uuid");
        }
        User user = usersByUuid.get(uuid);
        boolean newUser = user == null;
        if (newUser) {
            user = new User();
            user.uuid = uuid;
            user.uid = String.valueOf(100000 + usersByUid.size());
            user.inviteCode = sign("", uuid, "", "").substring(0, 8).toUpperCase();
            user.registerTime = LocalDate.now().toString();
            user.trialQuota = data.get("trial_quota").getAsInt();
            usersByUuid.put(uuid, user);
            usersByUid.put(user.uid, user);
            usersByInviteCode.put(user.inviteCode, user);
        }
        JsonObject o = issueTokens(user);
        o.addProperty("new_user", newUser);
        o.add("user", userJson(user, true));
        return o.toString();
    }

    private String refresh(JsonObject token) throws ApiError {
        User user = refreshTokens.remove(string(token, "refresh_token"));
        if (user == null) {
            throw new ApiError(401, BAD_REQUEST, "unknown refresh token");
        }
        return issueTokens(user).toString();
    }

    private JsonObject userJson(User u, boolean withSignin) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("invite_code", u.inviteCode);
        o.addProperty("register_time", u.registerTime);
        o.addProperty("trial_quota", u.trialQuota);
        o.addProperty("gained_quota", u.gainedQuota);
        o.addProperty("trial_time", 0f);
        o.addProperty("gained_time", 0f);
        o.addProperty("invited_user", u.invitedUser);
        o.addProperty("invited_user_gained", u.invitedUserGained);
        if (withSignin) {
            o.addProperty("signin_days", u.signinDays);
            o.addProperty("longest_signin_days", u.longestSigninDays);
            o.addProperty("last_signin_date", u.lastSigninDate);
            o.add("signin_points", data.get("signin_points"));
        }
        return o;
    }

    private String deleteQuota(User user, JsonObject request) throws ApiError {
        int quota = positive(request.get("quota"), BAD_REQUEST);
        if (user.total() < quota) {
            throw new ApiError(400, NOT_ENOUGH_POINTS, "not enough points");
        }
        user.gainedQuota -= quota;
        return userJson(user, false).toString();
    }

    // ---- points

    private int checkInPoints(int day) {
        JsonArray points = data.getAsJsonArray("signin_points");
        return points.get(Math.min(Math.max(day, 1), points.size()) - 1).getAsInt();
    }

    /** The streak day a check-in on date makes (or made, when the user checked in that day). */
    private int streakDayOn(User user, LocalDate date) {
        if (user.lastSigninDate == null) {
            return 1;
        }
        LocalDate last = LocalDate.parse(user.lastSigninDate);
        if (last.equals(date)) {
            return user.signinDays;
        }
        return last.plusDays(1).equals(date) ? user.signinDays + 1 : 1;
    }

    private String checkIn(User user, LocalDate date) throws ApiError {
        if (user.lastSigninDate != null) {
            LocalDate last = LocalDate.parse(user.lastSigninDate);
            if (last.equals(date)) {
                throw new ApiError(400, CHECKED_IN_TODAY, "already checked in today");
            } else if (date.isBefore(last)) {
                throw new ApiError(400, CHECK_IN_DATE_PASSED, "already checked in on a later day");
            }
        }
        user.signinDays = streakDayOn(user, date);
        user.longestSigninDays = Math.max(user.longestSigninDays, user.signinDays);
        user.lastSigninDate = date.toString();
        return gained(user, date.toString(), checkInPoints(user.signinDays));
    }

    private String registration(User user, LocalDate date, String code) throws ApiError {
        String key = code.trim().toUpperCase();
        JsonElement promo = data.getAsJsonObject("promo_codes").get(key);
        if (promo != null) {
            if (!user.promoCodes.add(key)) {
                throw new ApiError(400, CODE_USED, "code already used");
            }
            return gained(user, date.toString(), promo.getAsInt());
        }
        User inviter = usersByInviteCode.get(key);
        if (inviter == null) {
            throw new ApiError(400, CODE_INVALID, "no such code");
        } else if (inviter == user) {
            throw new ApiError(400, CODE_OWN, "own invite code");
        } else if (user.redeemedInvite) {
            throw new ApiError(400, CODE_USED, "already invited");
        }
        int points = data.get("invite_points").getAsInt();
        user.redeemedInvite = true;
        inviter.invitedUser++;
        inviter.invitedUserGained += points;
        inviter.gain(date.toString(), points);
        return gained(user, date.toString(), points);
    }

    private String adReward(User user, LocalDate date, JsonElement multipleValue) throws ApiError {
        int multiple = positive(multipleValue, AD_INVALID);
        if (multiple < 1 || multiple > data.get("ad_max_multiple").getAsInt()) {
            throw new ApiError(400, AD_INVALID, "bad multiple");
        }
        int ads = user.adsOn.getOrDefault(date.toString(), 0);
        if (ads >= data.get("ad_daily_max").getAsInt()) {
            throw new ApiError(400, AD_DAILY_LIMIT, "no more ad rewards today");
        }
        user.adsOn.put(date.toString(), ads + 1);
        return gained(user, date.toString(), data.get("ad_points").getAsInt() * multiple);
    }

    private String gift(User user, String id) throws ApiError {
        JsonElement points = data.getAsJsonObject("gifts").get(id);
        if (points == null) {
            throw new ApiError(404, GIFT_NOT_FOUND, "no such gift");
        } else if (!user.gifts.add(id)) {
            throw new ApiError(400, GIFT_CLAIMED, "gift already claimed");
        }
        return gained(user, LocalDate.now().toString(), points.getAsInt());
    }

    private static String gained(User user, String date, int points) {
        user.gain(date, points);
        JsonObject o = new JsonObject();
        o.addProperty("gained_quota", points);
        return o.toString();
    }

    private String missions(User user, LocalDate date) {
        JsonObject o = userJson(user, false);
        o.addProperty("today_gained_quota", user.gainedOn.getOrDefault(date.toString(), 0));
        JsonArray list = new JsonArray();
        int[][] missions = {
                {1, checkInPoints(streakDayOn(user, date))},
                {2, data.get("invite_points").getAsInt()},
                {3, data.get("ad_points").getAsInt()}};
        for (int[] mission : missions) {
            JsonObject item = new JsonObject();
            item.addProperty("mid", mission[0]);
            item.addProperty("quota", mission[1]);
            list.add(item);
        }
        o.add("missions", list);
        return o.toString();
    }

    // ---- regions, speed test

    private String regions(boolean shadowsocksOnly) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (shadowsocksOnly && !region.has("ss_profile")) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "name", "phone_country_code", "iso_code", "quality", "quota", "free_count_new", "free_count_loyal"}) {
                item.add(key, region.get(key));
            }
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("rec_region", data.get("rec_region"));
        o.add("region", list);
        return o.toString();
    }

    private String regionConfig(User user, String id, boolean shadowsocks) throws ApiError {
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (region.get("id").getAsString().equals(id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", user.uid);
                // a region marked bad_login gives a login its VPN server refuses (no password)
                o.addProperty("pwd", region.has("bad_login") ? "" : sign(user.uuid, id, "", "").substring(0, 16));
                o.addProperty("region", id);
                o.addProperty("ovpn", data.get("ovpn_template").getAsString().replace("{ip}", region.get("ip").getAsString()));
                for (String key : new String[] {"ip", "download_limit", "upload_limit", "ss_profile", "udp_relay"}) {
                    if (region.has(key) && (shadowsocks || !"ss_profile".equals(key))) {
                        o.add(key, region.get(key));
                    }
                }
                return o.toString();
            }
        }
        throw new ApiError(404, NOT_FOUND, "no such region");
    }

    /** The upload endpoint of the speed-test replacement (SpeedTestServer) on this same server. */
    private static String uploadInfo(HttpExchange exchange) {
        String region = exchange.getRequestHeaders().getFirst("X-Region");
        JsonArray urls = new JsonArray();
        urls.add("http://" + exchange.getRequestHeaders().getFirst("Host") + "/speedtest/upload?region="
                + (region == null ? "default" : region));
        JsonObject o = new JsonObject();
        o.add("upload_urls", urls);
        return o.toString();
    }

    // ---- wish wall

    private String wishList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("wishes")) {
            JsonObject wish = e.getAsJsonObject().deepCopy();
            wish.addProperty("progress", wishProgress.get(wish.get("id").getAsInt()));
            list.add(wish);
        }
        JsonObject o = new JsonObject();
        o.add("min_donate_quota", data.get("min_donate_quota"));
        o.add("wishlist", list);
        return o.toString();
    }

    /** All donations of a request or none: each wish must be open and each amount at least the minimum. */
    private String donate(User user, JsonArray donations) throws ApiError {
        int sum = 0;
        for (JsonElement e : donations) {
            JsonObject d = e.getAsJsonObject();
            JsonObject wish = wish(string(d, "wish_id"));
            int quota = positive(d.get("quota"), BAD_REQUEST);
            if (wish.get("type").getAsInt() != 0 || quota < data.get("min_donate_quota").getAsInt()) {
                throw new ApiError(400, BAD_REQUEST, "wish closed or amount too small");
            }
            sum += quota;
        }
        if (user.total() < sum) {
            throw new ApiError(400, NOT_ENOUGH_POINTS, "not enough points");
        }
        for (JsonElement e : donations) {
            JsonObject d = e.getAsJsonObject();
            wishProgress.merge(wish(string(d, "wish_id")).get("id").getAsInt(), d.get("quota").getAsLong(), Long::sum);
        }
        user.gainedQuota -= sum;
        JsonObject o = new JsonObject();
        o.addProperty("gained_quota", user.gainedQuota);
        o.addProperty("trial_quota", user.trialQuota);
        return o.toString();
    }

    private JsonObject wish(String id) throws ApiError {
        for (JsonElement e : data.getAsJsonArray("wishes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, NOT_FOUND, "no such wish");
    }

    // ---- parsing

    private static JsonElement json(String body) throws ApiError {
        try {
            JsonElement e = new JsonParser().parse(body);
            if (e.isJsonObject() || e.isJsonArray()) {
                return e;
            }
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(400, BAD_REQUEST, "bad body");
    }

    private static String string(JsonElement o, String key) {
        JsonElement e = o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int positive(JsonElement e, int code) throws ApiError {
        try {
            int value = e.getAsInt();
            if (value >= 0) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(400, code, "bad amount");
    }

    private static LocalDate date(String text) throws ApiError {
        try {
            return LocalDate.parse(text);
        } catch (RuntimeException e) {
            throw new ApiError(400, BAD_REQUEST, "bad date");
        }
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        return CloudConfigServer.parseQuery(exchange.getRequestURI().getRawQuery()).get(key);
    }

    private String errorBody(ApiError e) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", e.code);
        detail.addProperty("message", e.getMessage());
        JsonObject o = new JsonObject();
        o.addProperty("message", e.getMessage());
        o.add("detail_error", detail);
        return gson.toJson(o);
    }
}
