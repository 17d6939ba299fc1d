// Stand-in for the app's own backend server, which cannot be had: an in-memory server on the JDK's
// com.sun.net.httpserver that does the work of the 49 API paths of cn.melrerix.app.constant.ApiConstants
// (under /api/), the WeChat OAuth paths of the WeChat sign-in stand-in (/sns/oauth2/access_token,
// /sns/userinfo, /sns/auth), the Alipay / WeChat-pay notify callbacks (/notify/alipay, /notify/wxpay),
// uploaded images (/files/<name>) and an SMS gateway stand-in that prints each code to the console.
// Reference data: /server/data.json on the class path. Start alone: java server.StubServer [port].
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public static final int DEFAULT_PORT = 8089;
    private static final int MAX_RECEIVERS = 5;
    private static final long DAY = 86_400_000L;
    private static final long SMS_TTL = 10 * 60_000L;

    // ------------------------------------------------------------------ entities
    private static final class User {
        int id;
        String phone, password, nick = "", avatar = "", name = "", deviceToken = "", oauthId;
        int authStatus = -1;
        double balance;
        // lawyer profile (ADD_LAWYER)
        String cardId = "", lawFirm = "", province = "", city = "", district = "", voucher = "";
        List<Integer> industryIds = new ArrayList<>();
        int workYear;
        final List<Integer> favDemands = new ArrayList<>(), favLawyers = new ArrayList<>(); // newest first
    }

    private static final class Receiving {
        final int lawyerId;
        int status; // 0 volunteered, 1 not chosen, 2 designated

        Receiving(int lawyerId) {
            this.lawyerId = lawyerId;
        }
    }

    private static final class Demand {
        int id, userId, typeId, rank, status, quality, speed, manner;
        String title, description, province, city, district, content = "";
        double budget;
        boolean isPost, isPay;
        long finishTime, created;
        List<String> images = new ArrayList<>();
        final List<Receiving> receivers = new ArrayList<>();

        int designated() {
            for (Receiving r : receivers) if (r.status == 2) return r.lawyerId;
            return 0;
        }

        Receiving receiver(int userId) {
            for (Receiving r : receivers) if (r.lawyerId == userId) return r;
            return null;
        }
    }

    private record Record(int userId, double amount, double balance, int type, String description, long time) {
    }

    private static final class Court {
        int id;
        String name = "", phone = "", address = "", province = "", city = "", district = "";
    }

    private static final class Contact {
        int id, courtId;
        String province = "", city = "", district = "", department = "", duty = "", office = "",
                workerName = "", phone = "", avatar = "";
        long created;
    }

    private static final class Order {
        String tradeNo, prepayId;
        int demandId, typeId;
        double amount;
        boolean paid;
    }

    private record Sms(String code, long expires) {
    }

    private record WxToken(String openid, String unionid, String nickname) {
    }

    /** A business failure: answered as the envelope with the 2-digit code NN. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ state
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private volatile boolean verbose;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>(); // phone#type
    private final Map<String, String> lastSms = new HashMap<>(); // phone -> last code sent
    private final List<Map<String, Object>> industries = new ArrayList<>();
    private final List<Map<String, Object>> demandTypes = new ArrayList<>();
    private final Map<Integer, Demand> demands = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<Integer, Court> courts = new LinkedHashMap<>();
    private final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> courtFeedbacks = new ArrayList<>();
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Req.Part> files = new HashMap<>();
    private final Map<String, WxToken> wxTokens = new HashMap<>();
    private Map<String, Object> version = new LinkedHashMap<>();
    private int nextUserId = 10001, nextDemandId = 1, nextCourtId = 1, nextContactId = 1, nextFileId = 1;

    // ------------------------------------------------------------------ life cycle
    private StubServer(int port) throws IOException {
        loadData();
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on localhost:port (0 = any free port) and returns it running. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://localhost:PORT, the root of /files, /notify and /sns. */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    /** The value for ApiConstants.BASE_URL (system property api.base.url): http://localhost:PORT/api */
    public String getBaseUrl() {
        return getUrl() + "/api";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.verbose = true;
        System.out.println("StubServer listening on " + s.getBaseUrl()
                + "  (run the app with -Dapi.base.url=" + s.getBaseUrl() + ")");
    }

    // ------------------------------------------------------------------ test support
    /** The SMS gateway stand-in: the last verification code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Test support: the user id registered for this phone, or 0. */
    public synchronized int userIdByPhone(String phone) {
        User u = byPhone(phone);
        return u == null ? 0 : u.id;
    }

    /**
     * Test support only (the app has no top-up): sets a user's balance, logged as an account record
     * so the wallet (newest record's Balance) and GET_USER_INFO agree.
     */
    public synchronized void setBalance(int userId, double amount) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        double delta = r2(amount - u.balance);
        move(u, delta, delta >= 0 ? 1 : 2, "余额调整（测试）");
    }

    /** Test support: the latest court contact feedback received, or null. */
    public synchronized Map<String, Object> lastCourtFeedback() {
        return courtFeedbacks.isEmpty() ? null : courtFeedbacks.get(courtFeedbacks.size() - 1);
    }

    /** Sets the version CHECK_UPDATE answers (by default versionCode 1, "1.0": no update). */
    public synchronized void setVersion(int versionCode, String versionName, String fileUrl,
                                        String updateDescript, boolean mandatoryUpgrade) {
        version = map("VersionCode", versionCode, "VersionName", versionName, "FileUrl", fileUrl,
                "UpdateDescript", updateDescript, "MandatoryUpgrade", mandatoryUpgrade);
    }

    // ------------------------------------------------------------------ data file
    private void loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/data.json")) {
            if (in == null) throw new IOException("/server/data.json is not on the class path");
            JsonObject d = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : d.getAsJsonArray("industries")) industries.add(plain(e));
            for (JsonElement e : d.getAsJsonArray("demandTypes")) demandTypes.add(plain(e));
            demandTypes.sort(Comparator.comparingInt(t -> ((Number) t.get("Sort")).intValue()));
            version = plain(d.get("version"));
            long now = now();
            for (JsonElement e : d.getAsJsonArray("courts")) {
                JsonObject o = e.getAsJsonObject();
                Court c = new Court();
                c.id = nextCourtId++;
                c.name = str(o, "CourtName");
                c.phone = str(o, "PhoneNumber");
                c.address = str(o, "Address");
                c.province = str(o, "Province");
                c.city = str(o, "City");
                c.district = str(o, "District");
                courts.put(c.id, c);
                for (JsonElement ce : o.getAsJsonArray("contacts")) {
                    JsonObject co = ce.getAsJsonObject();
                    Contact k = new Contact();
                    k.id = nextContactId++;
                    k.courtId = c.id;
                    k.province = c.province;
                    k.city = c.city;
                    k.district = c.district;
                    k.workerName = str(co, "WorkerName");
                    k.department = str(co, "Department");
                    k.duty = str(co, "Duty");
                    k.office = str(co, "Office");
                    k.phone = str(co, "PhoneNumber");
                    k.created = now;
                    contacts.put(k.id, k);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> plain(JsonElement e) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            JsonElement v = x.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                double dv = v.getAsDouble();
                m.put(x.getKey(), dv == Math.rint(dv) ? (Object) (int) dv : (Object) dv);
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                m.put(x.getKey(), v.getAsBoolean());
            } else {
                m.put(x.getKey(), v.isJsonNull() ? "" : v.getAsString());
            }
        }
        return m;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    // ------------------------------------------------------------------ HTTP
    private void addRoutes() {
        routes.put("user/logon", this::logon);
        routes.put("user/register", this::register);
        routes.put("user/forgotPassword", this::forgotPassword);
        routes.put("user/sendSms", this::sendSms);
        routes.put("user/unionLogon", this::unionLogon);
        routes.put("user/bindOauthUserLogon", this::bindOauth);
        routes.put("user/getUserInfo", r -> map("UserInfo", account(me(r))));
        routes.put("user/getUserInfos", this::userInfos);
        routes.put("user/updateUserInfo", this::updateUserInfo);
        routes.put("user/addFeedback", this::addFeedback);
        routes.put("account/getRecords", this::records);
        routes.put("account/addWithdrawDeposit", this::withdraw);
        routes.put("lawyer/getAllIndustry", r -> map("IndustryInfo", industries));
        routes.put("lawyer/addLawyer", this::addLawyer);
        routes.put("lawyer/getLawyer", this::getLawyer);
        routes.put("lawyer/getLawyerList", this::lawyerList);
        routes.put("demand/getDemandTypeList", r -> demandTypes);
        routes.put("demand/getDemandList", this::demandList);
        routes.put("demand/getDemand", this::getDemand);
        routes.put("demand/addDemand", r -> saveDemand(r, false));
        routes.put("demand/updateDemand", r -> saveDemand(r, true));
        routes.put("demand/cancelDemand", this::cancelDemand);
        routes.put("demand/getMyDemand", this::myDemands);
        routes.put("demand/getMyResolveDemand", this::myResolveDemands);
        routes.put("demand/resolveDemand", this::resolveDemand);
        routes.put("demand/cancelResolveDemand", this::cancelResolve);
        routes.put("demand/designateDemandReceivingUser", this::designate);
        routes.put("demand/demandPay", this::demandPay);
        routes.put("demand/acceptDemand", this::payByBalance);
        routes.put("demand/demandComplete", this::complete);
        routes.put("demand/evaluateDemand", this::evaluate);
        routes.put("favorite/getDemandFavoriteList", this::favDemandList);
        routes.put("favorite/addDemandFavorite", r -> favDemand(r, 1));
        routes.put("favorite/deleteDemandFavorite", r -> favDemand(r, -1));
        routes.put("favorite/isDemandFavorite", r -> favDemand(r, 0));
        routes.put("favorite/getLawyerFavoriteList", this::favLawyerList);
        routes.put("favorite/addLawyerFavorite", r -> favLawyer(r, 1));
        routes.put("favorite/deleteLawyerFavorite", r -> favLawyer(r, -1));
        routes.put("favorite/isLawyerFavorite", r -> favLawyer(r, 0));
        routes.put("court/addCourt", r -> saveCourt(r, false));
        routes.put("court/updateCourt", r -> saveCourt(r, true));
        routes.put("court/getThinkData", this::thinkData);
        routes.put("court/getThinkKeyWord", this::thinkKeyWord);
        routes.put("court/getCourtContactsList", this::courtContacts);
        routes.put("court/addCourtContact", r -> saveContact(r, false));
        routes.put("court/updateCourtContact", r -> saveContact(r, true));
        routes.put("court/addCourtContactsFeedback", this::courtFeedback);
        routes.put("file/uploadImage", this::upload);
        routes.put("app/checkUpdate", r -> new LinkedHashMap<>(version));
    }

    private void handle(HttpExchange ex) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Map<String, String> headers = Map.of();
        try {
            Req r = new Req(ex);
            headers = r.outHeaders;
            String p = r.path;
            if (verbose) System.out.println("[StubServer] " + r.method + " " + p + " " + r.params.keySet());
            if (p.startsWith("/files/")) {
                Req.Part f;
                synchronized (this) {
                    f = files.get(p.substring(7));
                }
                if (f == null) {
                    status = 404;
                    out = json(envelope("109900000", "not found", null));
                } else {
                    type = f.contentType;
                    out = f.data;
                }
            } else if (p.equals("/notify/alipay")) {
                type = "text/plain; charset=utf-8";
                synchronized (this) {
                    out = alipayNotify(r).getBytes(StandardCharsets.UTF_8);
                }
            } else if (p.equals("/notify/wxpay")) {
                type = "text/xml; charset=utf-8";
                synchronized (this) {
                    out = wxpayNotify(r).getBytes(StandardCharsets.UTF_8);
                }
            } else if (p.contains("/sns/")) {
                synchronized (this) {
                    out = json(wechat(p.substring(p.indexOf("/sns/") + 1), r));
                }
            } else {
                String key = p.startsWith("/api/") ? p.substring(5) : p.substring(1);
                Function<Req, Object> f = routes.get(key);
                if (f == null) {
                    status = 404;
                    out = json(envelope("109900000", "no such path: " + p, null));
                } else {
                    Map<String, Object> env;
                    try {
                        Object result;
                        synchronized (this) {
                            result = f.apply(r);
                        }
                        env = envelope("100000000", "success", result);
                    } catch (Fail fail) {
                        env = fail.code.equals("08") ? envelope("108100000", "need login", null)
                                : envelope("1000000" + fail.code, "error " + fail.code, null);
                    }
                    out = json(env);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = json(envelope("109900000", String.valueOf(e), null));
            if (verbose) e.printStackTrace();
        }
        try {
            headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.getResponseHeaders().set("Content-Type", type);
            // One exchange a connection: the app's client would otherwise reuse a connection that this server may
            // have closed meanwhile.
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private Map<String, Object> envelope(String code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", map("StatusCode", code, "StatusMessage", message));
        m.put("Date", date(now()));
        m.put("Version", "1.0");
        if (result != null) m.put("Result", result);
        return m;
    }

    // ------------------------------------------------------------------ helpers
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** .NET JSON date as DateUtil parses it: /Date(epoch-ms)/ */
    private static String date(long ms) {
        return "/Date(" + ms + ")/";
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static Fail fail(String code) {
        return new Fail(code);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<Integer> ints(String csv) {
        Set<Integer> s = new LinkedHashSet<>();
        for (String p : csv.split(",")) {
            try {
                if (!p.trim().isEmpty()) s.add((int) Double.parseDouble(p.trim()));
            } catch (NumberFormatException ignored) {
                // not a number: no filter value
            }
        }
        return s;
    }

    private static boolean match(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    /** The page pageNum (1-based) of pageSize items and whether more follow. */
    private static <T> List<T> page(List<T> all, Req r, int defSize, boolean[] hasMore) {
        int size = r.getInt("pageSize", defSize);
        if (size <= 0) size = defSize;
        int num = Math.max(1, r.getInt("pageNum", 1));
        int from = Math.min(all.size(), (num - 1) * size);
        int to = Math.min(all.size(), from + size);
        hasMore[0] = all.size() > to;
        return new ArrayList<>(all.subList(from, to));
    }

    private User me(Req r) {
        Integer id = tokens.get(r.credential);
        User u = id == null ? null : users.get(id);
        if (u == null) throw fail("08");
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private User byOauth(String oauthId) {
        for (User u : users.values()) if (oauthId.equals(u.oauthId)) return u;
        return null;
    }

    private static String shown(User u) {
        return u.name.isEmpty() ? u.nick : u.name;
    }

    private Demand demand(Req r) {
        Demand d = demands.get(r.getInt("demandId", 0));
        if (d == null) throw fail("01");
        return d;
    }

    /** Changes a balance and logs it; type 1 income, 2 expense. */
    private void move(User u, double delta, int type, String description) {
        u.balance = r2(u.balance + delta);
        records.add(new Record(u.id, Math.abs(r2(delta)), u.balance, type, description, now()));
    }

    // ------------------------------------------------------------------ accounts
    private Map<String, Object> account(User u) {
        int published = 0, resolved = 0;
        for (Demand d : demands.values()) {
            if (d.userId == u.id) published++;
            if (d.receiver(u.id) != null) resolved++;
        }
        return map("UserId", u.id, "AuthStatus", u.authStatus, "NickName", u.nick, "AvatarUrl", u.avatar,
                "Name", u.name, "Phone", u.phone, "Balance", u.balance, "DemandCount", published,
                "ResolveDemandCount", resolved, "IsAdmin", false);
    }

    /** Issues a token in the Credential response header and answers the account. */
    private Map<String, Object> login(Req r, User u) {
        String token = hex(16);
        tokens.put(token, u.id);
        r.outHeaders.put("Credential", token);
        if (r.has("deviceToken")) u.deviceToken = r.get("deviceToken");
        return account(u);
    }

    private User newUser(String phone, String password, String nick) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = password;
        u.nick = nick;
        users.put(u.id, u);
        return u;
    }

    private boolean codeOk(String phone, int type, String code) {
        Sms s = smsCodes.get(phone + "#" + type);
        return s != null && s.code().equals(code) && now() < s.expires();
    }

    private Object sendSms(Req r) {
        int type = r.getInt("verificationType", 0);
        String phone = r.get("phone");
        if (phone.isEmpty() || type < 1 || type > 3) throw fail("02");
        if (type == 1 && byPhone(phone) != null) throw fail("01");
        if (type == 2 && byPhone(phone) == null) throw fail("03");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        smsCodes.put(phone + "#" + type, new Sms(code, now() + SMS_TTL));
        lastSms.put(phone, code);
        System.out.println("[StubServer SMS] to " + phone + ": 验证码 " + code + " (type " + type + ", 10 分钟内有效)");
        return null;
    }

    private Object register(Req r) {
        String phone = r.get("phone");
        if (phone.isEmpty() || byPhone(phone) != null) throw fail("01");
        if (!codeOk(phone, 1, r.get("verificationCode"))) throw fail("02");
        smsCodes.remove(phone + "#1");
        return login(r, newUser(phone, r.get("password"), phone));
    }

    private Object logon(Req r) {
        User u = byPhone(r.get("phone"));
        if (u == null || u.password == null || !u.password.equals(r.get("password"))) throw fail("01");
        return login(r, u);
    }

    private Object forgotPassword(Req r) {
        String phone = r.get("phone");
        User u = byPhone(phone);
        if (u == null) throw fail("01");
        if (!codeOk(phone, 2, r.get("verificationCode"))) throw fail("02");
        smsCodes.remove(phone + "#2");
        u.password = r.get("password");
        return null;
    }

    private Object unionLogon(Req r) {
        User u = r.has("oauthId") ? byOauth(r.get("oauthId")) : null;
        if (u == null) throw fail("01");
        return login(r, u);
    }

    private Object bindOauth(Req r) {
        String phone = r.get("phone"), oauthId = r.get("oauthId");
        if (phone.isEmpty() || oauthId.isEmpty() || !codeOk(phone, 3, r.get("code"))) throw fail("03");
        User u = byPhone(phone), owner = byOauth(oauthId);
        if (owner != null && owner != u) throw fail("01");
        if (u != null && u.oauthId != null && !u.oauthId.equals(oauthId)) throw fail("02");
        smsCodes.remove(phone + "#3");
        if (u == null) u = newUser(phone, null, r.has("nikeName") ? r.get("nikeName") : phone);
        u.oauthId = oauthId;
        return login(r, u);
    }

    private Object userInfos(Req r) {
        me(r);
        List<Object> list = new ArrayList<>();
        for (int id : ints(r.get("userIds"))) {
            User u = users.get(id);
            if (u != null) list.add(map("UserId", u.id, "Name", shown(u), "NickName", u.nick, "AvatarUrl", u.avatar));
        }
        return map("list", list);
    }

    private Object updateUserInfo(Req r) {
        User u = me(r);
        if (r.has("nikeName")) u.nick = r.get("nikeName");
        if (r.has("faceImage")) u.avatar = r.get("faceImage");
        return null;
    }

    private Object addFeedback(Req r) {
        User u = me(r);
        feedbacks.add(map("UserId", u.id, "Email", r.get("email"), "Content", r.get("content"), "DateCreated", date(now())));
        return null;
    }

    // ------------------------------------------------------------------ money
    private Object records(Req r) {
        User u = me(r);
        int type = r.getInt("recordtype", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record x = records.get(i);
            if (x.userId() != u.id || (type == 1 && x.type() != 1) || (type == 2 && x.type() == 1)) continue;
            all.add(map("Amount", x.amount(), "Balance", x.balance(), "Description", x.description(),
                    "TradeTime", date(x.time()), "Type", x.type()));
        }
        boolean[] more = new boolean[1];
        List<Map<String, Object>> list = page(all, r, 10, more);
        return map("HasMore", more[0], "list", list);
    }

    private Object withdraw(Req r) {
        User u = me(r);
        double amount = r2(r.getDouble("amount"));
        if (!(amount > 0) || amount > u.balance) throw fail("01");
        move(u, -amount, 2, "提现到支付宝 " + r.get("alipayAccount"));
        withdrawals.add(map("UserId", u.id, "Amount", amount, "AlipayAccount", r.get("alipayAccount"),
                "Name", r.get("name"), "State", "pending", "DateCreated", date(now())));
        return null;
    }

    private Object payByBalance(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (d.userId != u.id) throw fail("01");
        if (d.status != 0 && d.status != 1) throw fail("02");
        if (d.isPay) throw fail("03");
        if (u.balance < d.budget) throw fail("04");
        move(u, -d.budget, 2, "支付任务：" + d.title);
        d.isPay = true;
        return null;
    }

    private Object demandPay(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (d.userId != u.id || d.status == -2) throw fail("01");
        if (d.isPay) throw fail("02");
        int typeId = r.getInt("typeId", 0);
        if (typeId != 1 && typeId != 2) throw fail("04");
        Order o = new Order();
        o.tradeNo = "M" + d.id + "-" + hex(6);
        // WeChat Pay's prepay id comes from its unified-order call on WeChat's servers. Here it is
        // "wx" plus 28 random hex characters made locally, and only this server's order map knows
        // it.
        o.prepayId = "wx" + hex(14);
        o.demandId = d.id;
        o.typeId = typeId;
        o.amount = d.budget;
        orders.put(o.tradeNo, o);
        String content;
        if (typeId == 2) {
            String subject = d.title.replaceAll("[&=\"]", " ");
            String unsigned = "partner=\"2088000000000000\"&seller_id=\"pay@melrerix.cn\"&out_trade_no=\"" + o.tradeNo
                    + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\""
                    + String.format("%.2f", o.amount) + "\"&notify_url=\"" + getUrl() + "/notify/alipay"
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            // Alipay's sign_type RSA means a Base64 RSA signature over the unsigned string, made
            // with the merchant's private key. Here sign is the SHA-256 hex digest of that string,
            // so no RSA key is involved and Alipay's own verification would not accept it.
            content = unsigned + "&sign=\"" + sha256(unsigned) + "\"&sign_type=\"RSA\"";
        } else {
            String nonce = hex(16), ts = String.valueOf(now() / 1000);
            // WeChat Pay signs the app's pay request with MD5 or HMAC-SHA256 over the sorted
            // key=value pairs plus the merchant key. Here sign is the first 32 hex characters of
            // SHA-256 over prepayId, nonce and timestamp, upper-cased. The appid and partnerid
            // that follow are fixed values.
            String sign = sha256(o.prepayId + nonce + ts).substring(0, 32).toUpperCase();
            content = "appid=wx0000000000000000&partnerid=1900000109&prepayid=" + o.prepayId
                    + "&package=Sign=WXPay&noncestr=" + nonce + "&timestamp=" + ts + "&sign=" + sign
                    + "&out_trade_no=" + o.tradeNo + "&notify_url=" + getUrl() + "/notify/wxpay";
        }
        return map("Content", content);
    }

    /** The provider's asynchronous notice that an order was paid: the demand becomes paid. */
    private void markPaid(Order o) {
        o.paid = true;
        Demand d = demands.get(o.demandId);
        if (d != null && d.status != -2 && r2(d.budget) == r2(o.amount)) d.isPay = true;
    }

    /** Alipay notify: form parameters out_trade_no, trade_status (TRADE_SUCCESS / TRADE_FINISHED), total_fee. */
    private String alipayNotify(Req r) {
        Order o = orders.get(r.get("out_trade_no"));
        String st = r.get("trade_status");
        // Alipay's notifications carry sign and sign_type, which the receiver checks against
        // Alipay's public key. Here no signature is read, so any request naming a known Alipay
        // trade number with a success status marks the order paid. For example,
        // out_trade_no=M3-abcdef123456 with trade_status=TRADE_SUCCESS and no total_fee passes.
        if (o == null || o.typeId != 2 || !(st.equals("TRADE_SUCCESS") || st.equals("TRADE_FINISHED"))) return "fail";
        if (r.has("total_fee") && r2(r.getDouble("total_fee")) != r2(o.amount)) return "fail";
        markPaid(o);
        return "success";
    }

    /** WeChat-pay notify: XML body (or form) with out_trade_no or prepay_id, result_code SUCCESS, total_fee in fen. */
    private String wxpayNotify(Req r) {
        Map<String, String> p = new HashMap<>(r.params);
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>").matcher(r.body);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        Order o = orders.get(p.getOrDefault("out_trade_no", ""));
        if (o == null) {
            for (Order x : orders.values()) if (x.prepayId.equals(p.get("prepay_id"))) o = x;
        }
        String ok = "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg></xml>";
        String no = "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[invalid]]></return_msg></xml>";
        // WeChat Pay's notify XML carries return_code, result_code and a sign that the receiver
        // verifies with the merchant key. Here sign is never read and a missing result_code counts
        // as SUCCESS. A body naming only the out_trade_no (or prepay_id) of a WeChat order is
        // therefore enough.
        if (o == null || o.typeId != 1 || !"SUCCESS".equals(p.getOrDefault("result_code", "SUCCESS"))) return no;
        if (p.containsKey("total_fee") && !p.get("total_fee").equals(String.valueOf(Math.round(o.amount * 100)))) return no;
        markPaid(o);
        return ok;
    }

    // ------------------------------------------------------------------ lawyers
    private List<String> industryNames(User u) {
        List<String> names = new ArrayList<>();
        for (int id : u.industryIds) {
            for (Map<String, Object> i : industries) {
                if (((Number) i.get("IndustryId")).intValue() == id) names.add((String) i.get("IndustryName"));
            }
        }
        return names;
    }

    /** {quality, speed, manner, avgGraded, totalTrading} of a lawyer, from the demands they finished. */
    private double[] stats(User u) {
        int rated = 0, trading = 0;
        double q = 0, s = 0, m = 0;
        for (Demand d : demands.values()) {
            if (d.designated() != u.id) continue;
            if (d.status == 20 || d.status == 21) trading++;
            if (d.status == 21) {
                rated++;
                q += d.quality;
                s += d.speed;
                m += d.manner;
            }
        }
        if (rated > 0) {
            q /= rated;
            s /= rated;
            m /= rated;
        }
        return new double[]{q, s, m, (q + s + m) / 3, trading};
    }

    /** A lawyer card: integer scores for lists (LawyerAPIModel), doubles for the detail. */
    private Map<String, Object> lawyer(User u, boolean intScores) {
        double[] st = stats(u);
        Map<String, Object> m = map("LawyerId", u.id, "Name", shown(u), "AttorneyCardID", u.cardId,
                "LawFirm", u.lawFirm, "Province", u.province, "City", u.city, "District", u.district,
                "FaceImage", u.avatar, "PhoneNumber", u.phone, "IndustryArr", industryNames(u),
                "WorkYear", u.workYear, "TotalTrading", (int) st[4], "AvgGraded", Math.round(st[3] * 10) / 10.0);
        String[] keys = {"Quality", "Speed", "Manner"};
        for (int i = 0; i < 3; i++) m.put(keys[i], intScores ? (Object) (int) Math.round(st[i]) : (Object) r2(st[i]));
        return m;
    }

    private Object addLawyer(Req r) {
        User u = me(r);
        String card = r.get("attorneyCardId");
        if (!card.matches("\\d{17}")) throw fail("01");
        Set<Integer> ids = ints(r.get("industrys"));
        if (ids.isEmpty() || ids.size() > 4) throw fail("02");
        for (int id : ids) {
            boolean child = false;
            for (Map<String, Object> i : industries) {
                child |= ((Number) i.get("IndustryId")).intValue() == id && ((Number) i.get("PrentIndustryId")).intValue() != 0;
            }
            if (!child) throw fail("02");
        }
        if (u.authStatus > 0 || r.get("name").isEmpty() || r.get("province").isEmpty() || r.get("city").isEmpty()) {
            throw fail("03");
        }
        for (User o : users.values()) if (o != u && card.equals(o.cardId)) throw fail("04");
        u.name = r.get("name");
        u.province = r.get("province");
        u.city = r.get("city");
        u.district = r.get("district");
        u.cardId = card;
        u.lawFirm = r.get("lawFirm");
        u.voucher = r.get("voucherPhotoUrl");
        u.industryIds = new ArrayList<>(ids);
        int year = Integer.parseInt(card.substring(5, 9)), thisYear = LocalDate.now().getYear();
        u.workYear = year >= 1950 && year <= thisYear ? thisYear - year : 0;
        u.authStatus = 1; // reviewed at once: valid card, industries, region, card not used by another user
        return null;
    }

    private Object getLawyer(Req r) {
        me(r);
        User u = users.get(r.getInt("userId", 0));
        if (u == null || u.cardId.isEmpty()) throw fail("01");
        return map("Lawyer", lawyer(u, false));
    }

    private List<Object> lawyerPage(List<User> all, Req r, int defSize, boolean[] more) {
        List<Object> list = new ArrayList<>();
        for (User u : page(all, r, defSize, more)) list.add(lawyer(u, true));
        return list;
    }

    private Object lawyerList(Req r) {
        Set<Integer> inds = ints(r.get("industrys"));
        List<User> all = new ArrayList<>();
        for (User u : users.values()) {
            if (u.authStatus <= 0 || !match(r.get("province"), u.province) || !match(r.get("city"), u.city)
                    || !match(r.get("district"), u.district)) continue;
            if (!inds.isEmpty() && u.industryIds.stream().noneMatch(inds::contains)) continue;
            all.add(u);
        }
        int score = r.getInt("scoresort", 0), years = r.getInt("yearsort", 0);
        Comparator<User> c = (a, b) -> 0;
        if (score == 1 || score == 2) {
            Comparator<User> byScore = Comparator.comparingDouble(u -> stats(u)[3]);
            c = score == 1 ? byScore.reversed() : byScore;
        }
        if (years == 1 || years == 2) {
            Comparator<User> byYear = Comparator.comparingInt(u -> u.workYear);
            c = c.thenComparing(years == 1 ? byYear.reversed() : byYear);
        }
        all.sort(c.thenComparingInt(u -> u.id));
        boolean[] more = new boolean[1];
        List<Object> list = lawyerPage(all, r, 20, more);
        return map("HasMore", more[0], "LawyerList", list);
    }

    private Object favLawyer(Req r, int op) {
        User u = me(r);
        int id = r.getInt("lawyerId", 0);
        if (op == 0) return map("IsFavorite", u.favLawyers.contains(id));
        User l = users.get(id);
        if (l == null || l.authStatus <= 0) throw fail("01");
        u.favLawyers.remove((Integer) id);
        if (op > 0) u.favLawyers.add(0, id);
        return null;
    }

    private Object favLawyerList(Req r) {
        User u = me(r);
        List<User> all = new ArrayList<>();
        for (int id : u.favLawyers) {
            User l = users.get(id);
            if (l != null && l.authStatus > 0) all.add(l);
        }
        boolean[] more = new boolean[1];
        List<Object> list = lawyerPage(all, r, 10, more);
        return map("HasMore", more[0], "LawyerList", list);
    }

    // ------------------------------------------------------------------ demands
    private String typeName(int typeId) {
        for (Map<String, Object> t : demandTypes) {
            if (((Number) t.get("TypeId")).intValue() == typeId) return (String) t.get("TypeName");
        }
        return null;
    }

    private Map<String, Object> demandOut(Demand d) {
        User p = users.get(d.userId);
        List<Object> rl = new ArrayList<>();
        for (Receiving rv : d.receivers) {
            User l = users.get(rv.lawyerId);
            rl.add(map("LawyerId", l.id, "Name", shown(l), "AttorneyCardID", l.cardId, "PhoneNumber", l.phone,
                    "Province", l.province, "City", l.city, "District", l.district, "FaceImage", l.avatar,
                    "WorkYear", l.workYear, "ReceivingStatus", rv.status, "IndustryArr", industryNames(l)));
        }
        int finishDay = (int) Math.max(0, (d.finishTime - now()) / DAY); // whole days left, as the detail counts them
        return map("DemandId", d.id, "Title", d.title, "TypeId", d.typeId, "DemandTypeName", typeName(d.typeId),
                "UserId", d.userId, "UserName", shown(p), "AvatarUrl", p.avatar, "PhoneNumber", p.phone,
                "Content", d.content, "Description", d.description, "BudgetAmount", d.budget,
                "FinishTime", date(d.finishTime), "FinishDay", finishDay, "DateCreated", date(d.created),
                "Province", d.province, "City", d.city, "District", d.district, "Status", d.status,
                "ResidueCount", Math.max(0, MAX_RECEIVERS - d.receivers.size()), "IsPost", d.isPost,
                "IsPay", d.isPay, "Rank", d.rank, "Quality", d.quality, "Speed", d.speed, "Manner", d.manner,
                "Images", new ArrayList<>(d.images), "ReceivingLawyerList", rl);
    }

    private Map<String, Object> demandPage(List<Demand> all, Req r) {
        boolean[] more = new boolean[1];
        List<Object> list = new ArrayList<>();
        for (Demand d : page(all, r, 10, more)) list.add(demandOut(d));
        return map("HasMore", more[0], "DemandList", list);
    }

    private static List<Demand> newestFirst(List<Demand> l) {
        l.sort(Comparator.comparingInt((Demand d) -> d.id).reversed());
        return l;
    }

    private Object demandList(Req r) {
        Set<Integer> statuses = ints(r.get("status")), paid = ints(r.get("budgetStatus")), types = ints(r.get("demandTypeIds"));
        List<Demand> all = new ArrayList<>();
        for (Demand d : demands.values()) {
            if (statuses.isEmpty() ? d.status == -2 : !statuses.contains(d.status)) continue;
            if (!paid.isEmpty() && !paid.contains(d.isPay ? 0 : 1)) continue;
            if (!types.isEmpty() && !types.contains(d.typeId)) continue;
            if (!match(r.get("province"), d.province) || !match(r.get("city"), d.city)
                    || !match(r.get("district"), d.district)) continue;
            all.add(d);
        }
        newestFirst(all);
        String sort = r.get("budgetSort");
        if (sort.equals("1")) all.sort(Comparator.comparingDouble((Demand d) -> d.budget).reversed());
        if (sort.equals("2")) all.sort(Comparator.comparingDouble((Demand d) -> d.budget));
        return demandPage(all, r);
    }

    private Object getDemand(Req r) {
        me(r);
        return map("Demand", demandOut(demand(r)));
    }

    /** ADD_DEMAND and UPDATE_DEMAND (owner, while unpaid and not cancelled). */
    private Object saveDemand(Req r, boolean update) {
        User u = me(r);
        Demand d;
        if (update) {
            d = demand(r);
            if (d.userId != u.id) throw fail("02");
            if (d.isPay || d.status == -2) throw fail("03");
        } else {
            d = new Demand();
        }
        int typeId = r.getInt("demandTypeId", 0);
        double budget = r.getDouble("budgetAmount");
        LocalDate finish;
        try {
            finish = LocalDate.parse(r.get("finishTime").length() > 10 ? r.get("finishTime").substring(0, 10) : r.get("finishTime"));
        } catch (RuntimeException e) {
            throw fail("01");
        }
        if (typeName(typeId) == null || !(budget > 0) || r.get("title").isEmpty()) throw fail("01");
        d.title = r.get("title");
        d.province = r.get("province");
        d.city = r.get("city");
        d.district = r.get("district");
        d.typeId = typeId;
        d.rank = r.get("rank").equals("1") ? 1 : 0;
        d.budget = r2(budget + (d.rank == 1 ? 99 : 0));
        d.description = r.get("description");
        d.finishTime = finish.atTime(23, 59, 59).toInstant(ZoneOffset.ofHours(8)).toEpochMilli();
        d.isPost = r.getBool("isPost");
        d.images = new ArrayList<>();
        for (String s : r.get("images").split(",")) if (!s.trim().isEmpty()) d.images.add(s.trim());
        if (!update) {
            d.id = nextDemandId++;
            d.userId = u.id;
            d.created = now();
            demands.put(d.id, d);
        }
        return map("DemandId", d.id);
    }

    private Object cancelDemand(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (d.userId != u.id) throw fail("01");
        if (d.status != 0 && d.status != 1) throw fail("02");
        if (!d.receivers.isEmpty()) throw fail("03");
        d.status = -2;
        if (d.isPay) {
            d.isPay = false;
            move(u, d.budget, 1, "任务关闭退款：" + d.title);
        }
        return null;
    }

    private Object myDemands(Req r) {
        User u = me(r);
        int st = r.getInt("status", -1);
        List<Demand> all = new ArrayList<>();
        for (Demand d : demands.values()) if (d.userId == u.id && (st == -1 || d.status == st)) all.add(d);
        return demandPage(newestFirst(all), r);
    }

    private Object myResolveDemands(Req r) {
        User u = me(r);
        int st = r.getInt("status", -1);
        List<Demand> all = new ArrayList<>();
        for (Demand d : demands.values()) if (d.receiver(u.id) != null && (st == -1 || d.status == st)) all.add(d);
        return demandPage(newestFirst(all), r);
    }

    /** A verified lawyer takes one of the demand's places ("抢单"). */
    private Object resolveDemand(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (u.authStatus <= 0) throw fail("05");
        if (d.userId == u.id) throw fail("02");
        if (d.receiver(u.id) != null) throw fail("04");
        if (d.status == 1 || d.receivers.size() >= MAX_RECEIVERS) throw fail("03");
        if (d.status != 0) throw fail("02");
        d.receivers.add(new Receiving(u.id));
        if (d.receivers.size() >= MAX_RECEIVERS) d.status = 1;
        return null;
    }

    private Object cancelResolve(Req r) {
        User u = me(r);
        Demand d = demand(r);
        Receiving rv = d.receiver(u.id);
        if (rv == null) throw fail("03");
        if (rv.status == 2 || (d.status != 0 && d.status != 1)) throw fail("02");
        d.receivers.remove(rv);
        if (d.status == 1) d.status = 0;
        return null;
    }

    private Object designate(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (d.userId != u.id) throw fail("03");
        if (!d.isPay) throw fail("05");
        if ((d.status != 0 && d.status != 1) || d.designated() != 0) throw fail("02");
        Receiving chosen = d.receiver(r.getInt("receivingUserId", 0));
        if (chosen == null) throw fail("04");
        for (Receiving rv : d.receivers) rv.status = rv == chosen ? 2 : 1;
        d.status = 2;
        return null;
    }

    /** The publisher confirms the work: the budget goes to the designated lawyer. */
    private Object complete(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (d.userId != u.id) throw fail("04");
        if (!d.isPay) throw fail("03");
        if (d.designated() == 0) throw fail("05");
        if (d.status != 2) throw fail("02");
        d.status = 20;
        move(users.get(d.designated()), d.budget, 1, "任务收入：" + d.title);
        return null;
    }

    private Object evaluate(Req r) {
        User u = me(r);
        Demand d = demand(r);
        if (d.userId != u.id) throw fail("04");
        if (d.status == 21) throw fail("03");
        if (d.status != 20) throw fail("02");
        d.quality = Math.max(1, Math.min(5, r.getInt("quality", 5)));
        d.speed = Math.max(1, Math.min(5, r.getInt("speed", 5)));
        d.manner = Math.max(1, Math.min(5, r.getInt("manner", 5)));
        d.content = r.get("content");
        d.status = 21;
        return null;
    }

    private Object favDemand(Req r, int op) {
        User u = me(r);
        int id = r.getInt("demandId", 0);
        if (op == 0) return map("IsFavorite", u.favDemands.contains(id));
        if (!demands.containsKey(id)) throw fail("01");
        u.favDemands.remove((Integer) id);
        if (op > 0) u.favDemands.add(0, id);
        return null;
    }

    private Object favDemandList(Req r) {
        User u = me(r);
        List<Demand> all = new ArrayList<>();
        for (int id : u.favDemands) all.add(demands.get(id));
        return demandPage(all, r);
    }

    // ------------------------------------------------------------------ courts
    private List<Contact> contactsIn(Req r, boolean withDuty) {
        List<Contact> l = new ArrayList<>();
        for (Contact k : contacts.values()) {
            Court c = courts.get(k.courtId);
            if (match(r.get("province"), k.province) && match(r.get("city"), k.city)
                    && match(r.get("courtName"), c.name) && match(r.get("department"), k.department)
                    && (!withDuty || match(r.get("duty"), k.duty))) l.add(k);
        }
        return l;
    }

    /** The next picker level: court names, then a court's departments, then a department's posts. */
    private Object thinkData(Req r) {
        Set<String> out = new LinkedHashSet<>();
        if (!r.has("courtName")) {
            for (Court c : courts.values()) {
                if (match(r.get("province"), c.province) && match(r.get("city"), c.city)) out.add(c.name);
            }
        } else {
            for (Contact k : contactsIn(r, false)) out.add(r.has("department") ? k.duty : k.department);
        }
        out.remove("");
        return map("ThinkData", new ArrayList<>(out));
    }

    private Object thinkKeyWord(Req r) {
        String kw = r.get("keyword").toLowerCase();
        Set<String> out = new LinkedHashSet<>();
        if (!kw.isEmpty()) {
            for (Contact k : contactsIn(r, true)) {
                for (String s : new String[]{k.workerName, courts.get(k.courtId).name, k.department, k.duty, k.phone}) {
                    if (s.toLowerCase().contains(kw) && out.size() < 20) out.add(s);
                }
            }
        }
        return map("ThinkList", new ArrayList<>(out));
    }

    private Object courtContacts(Req r) {
        String kw = r.get("keyWord").toLowerCase();
        List<Contact> all = new ArrayList<>();
        for (Contact k : contactsIn(r, true)) {
            String hay = String.join("\n", k.workerName, courts.get(k.courtId).name, k.department, k.duty, k.office, k.phone);
            if (kw.isEmpty() || hay.toLowerCase().contains(kw)) all.add(k);
        }
        all.sort(Comparator.comparingInt((Contact k) -> k.courtId).thenComparingInt(k -> k.id));
        boolean[] more = new boolean[1];
        List<Map<String, Object>> groups = new ArrayList<>();
        Map<String, Object> group = null;
        for (Contact k : page(all, r, 20, more)) {
            Court c = courts.get(k.courtId);
            if (group == null || !group.get("CourtId").equals(c.id)) {
                group = map("CourtId", c.id, "CourtName", c.name, "PhoneNumber", c.phone, "Address", c.address,
                        "CourtContactList", new ArrayList<>());
                groups.add(group);
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) group.get("CourtContactList");
            list.add(map("CourtContactsId", k.id, "WorkerName", k.workerName, "Department", k.department,
                    "Duty", k.duty, "Office", k.office, "PhoneNumber", k.phone.isEmpty() ? "0000-00000000" : k.phone,
                    "CourtName", c.name, "Province", k.province, "City", k.city, "District", k.district,
                    "AvatarUrl", k.avatar, "DateCreated", date(k.created)));
        }
        return map("HasMore", more[0], "CourtContactsList", groups);
    }

    private Object saveCourt(Req r, boolean update) {
        me(r);
        Court c;
        if (update) {
            c = courts.get(r.getInt("courtId", 0));
            if (c == null) throw fail("01");
        } else {
            if (!r.has("courtName")) throw fail("01");
            c = new Court();
            c.id = nextCourtId++;
            courts.put(c.id, c);
        }
        if (r.has("courtName")) c.name = r.get("courtName");
        if (r.has("phoneNumber")) c.phone = r.get("phoneNumber");
        if (r.has("address")) c.address = r.get("address");
        return map("CourtId", c.id);
    }

    private Court courtNamed(Req r) {
        for (Court c : courts.values()) {
            if (c.name.equals(r.get("courtName")) && match(r.get("province"), c.province) && match(r.get("city"), c.city)) return c;
        }
        Court c = new Court();
        c.id = nextCourtId++;
        c.name = r.get("courtName");
        c.province = r.get("province");
        c.city = r.get("city");
        courts.put(c.id, c);
        return c;
    }

    private Object saveContact(Req r, boolean update) {
        me(r);
        Contact k;
        if (update) {
            k = contacts.get(r.getInt("courtContactId", 0));
            if (k == null) throw fail("01");
        } else {
            if (!r.has("courtName") || !r.has("workerName")) throw fail("01");
            k = new Contact();
            k.id = nextContactId++;
            k.created = now();
            contacts.put(k.id, k);
        }
        if (r.has("courtName")) {
            Court c = courtNamed(r);
            k.courtId = c.id;
            k.province = c.province;
            k.city = c.city;
            k.district = c.district;
        }
        if (r.has("province")) k.province = r.get("province");
        if (r.has("city")) k.city = r.get("city");
        if (r.has("phoneNumber")) k.phone = r.get("phoneNumber");
        if (r.has("workerName")) k.workerName = r.get("workerName");
        if (r.has("department")) k.department = r.get("department");
        if (r.has("duty")) k.duty = r.get("duty");
        if (r.has("office")) k.office = r.get("office");
        return map("CourtContactsId", k.id);
    }

    private Object courtFeedback(Req r) {
        User u = me(r);
        if (!r.has("content") && !r.has("images")) throw fail("02");
        courtFeedbacks.add(map("UserId", u.id, "CourtContactsId", r.getInt("courtContactsId", 0),
                "Content", r.get("content"), "Images", r.get("images"), "Status", "pending", "DateCreated", date(now())));
        return null;
    }

    // ------------------------------------------------------------------ files and version
    private Object upload(Req r) {
        me(r);
        Req.Part f = r.files.get("picFile");
        if (f == null || f.data.length == 0) throw fail("01");
        String ext = f.contentType.toLowerCase().contains("png") ? ".png" : ".jpg";
        String name = "img" + (nextFileId++) + "-t" + r.getInt("type", 0) + ext;
        files.put(name, f);
        return map("url", getUrl() + "/files/" + name);
    }

    // ------------------------------------------------------------------ WeChat OAuth (sign-in stand-in)
    /** Answers in WeChat's own field names; codes issued by the WeChat sign-in stand-in start with "wxcode-". */
    private Map<String, Object> wechat(String path, Req r) {
        switch (path) {
            case "sns/oauth2/access_token": {
                String code = r.get("code");
                // WeChat's own endpoint also needs appid, secret and grant_type, and it accepts
                // each code only once within a few minutes. Here only code is read, and it is
                // never used up. The openid and unionid come from hashing the code's suffix, so
                // repeating one code gives a new token each time but always the same openid.
                // "wxcode-" alone, with nothing after it, is refused with 40029.
                if (!code.startsWith("wxcode-") || code.length() == 7) return map("errcode", 40029, "errmsg", "invalid code");
                String who = code.substring(7);
                String openid = "o" + sha256("openid:" + who).substring(0, 27);
                WxToken t = new WxToken(openid, "u" + sha256("unionid:" + who).substring(0, 27),
                        "微信用户" + openid.substring(openid.length() - 4));
                String token = hex(24);
                // The token is kept for the whole run. expires_in says 7200 seconds, but nothing
                // ever expires the token. The refresh_token is not stored, so a refresh request
                // falls to the default case and gets 40066, whereas WeChat would exchange it for a
                // new token.
                wxTokens.put(token, t);
                return map("access_token", token, "expires_in", 7200, "refresh_token", hex(24), "openid", openid,
                        "scope", "snsapi_userinfo", "unionid", t.unionid());
            }
            case "sns/userinfo": {
                WxToken t = wxTokens.get(r.get("access_token"));
                if (t == null || !t.openid().equals(r.get("openid"))) {
                    return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
                }
                // Unlike WeChat, which returns the user's chosen nickname, avatar URL and region,
                // this answers a nickname built from the last four characters of the openid, an
                // empty headimgurl, and an empty province and city.
                return map("openid", t.openid(), "nickname", t.nickname(), "sex", 0, "language", "zh_CN",
                        "province", "", "city", "", "country", "CN", "headimgurl", "", "privilege", new ArrayList<>(),
                        "unionid", t.unionid());
            }
            case "sns/auth": {
                if (!r.has("access_token")) return map("errcode", 41001, "errmsg", "access_token missing");
                WxToken t = wxTokens.get(r.get("access_token"));
                if (t == null) return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
                if (!t.openid().equals(r.get("openid"))) return map("errcode", 40003, "errmsg", "invalid openid");
                return map("errcode", 0, "errmsg", "ok");
            }
            default:
                return map("errcode", 40066, "errmsg", "invalid url");
        }
    }
}
