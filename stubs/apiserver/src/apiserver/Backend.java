/*
 * Part of the stand-in for the app's backend (see ApiServer): the state and the work behind every
 * endpoint. Everything lives in memory for the life of one server instance; the catalogue (goods,
 * member plans, news, home feed, bean packages, redeemable codes, settings) is read once from the
 * JSON files in the data directory. Callers hold the instance lock (ApiServer synchronizes on it).
 */
package apiserver;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves each app endpoint as a method that takes a Call and returns the data for the reply, or
 * throws Fail to report a numbered error instead. A login hands out a random ppu token that
 * sessionUser maps back to a User. Paper orders follow one path: paperOrder checks the goods and
 * the text, settle prices the order and pays it from a member's free use or from beans, and
 * markPaid then runs makeReport. makeReport stores the PDF, plus a zip for reduce orders, under a
 * random /files/ path, which file, tempReport and fileToHtml later read. Bean and member orders
 * only reach startPayment, which records a payment id and returns signed SDK parameters.
 */
final class Backend {
    static final int OK = 10000, NO_SESSION = -2, BAD_REQUEST = 1001, WRONG_CODE = 1002, NOT_FOUND = 1003,
            CONFLICT = 1004, NOT_PAID = 1005;

    /** An error answer: the envelope gets this code and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One API call as a handler sees it; user is null without a valid session. */
    static final class Call {
        final Map<String, String> params;
        final User user;
        final String base;
        final String fileName;
        final byte[] fileData;
        String msg = "成功";

        Call(Map<String, String> params, User user, String base, String fileName, byte[] fileData) {
            this.params = params;
            this.user = user;
            this.base = base;
            this.fileName = fileName;
            this.fileData = fileData;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    static final class User {
        long id, created, lastLogin, memberBegin, memberEnd;
        String key, phone = "", name = "", openid = "", memberName = "";
        int beans, freeCheck, freeReduce;
        final Set<String> redeemed = new HashSet<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Map<String, Object>> recharges = new ArrayList<>();

        boolean member(long now) {
            return memberEnd > now;
        }
    }

    static final class Coupon {
        long id, created, expires;
        String name, desc, typeid, contentLength;
        boolean used;
    }

    static final class Upload {
        String id, title, author, text, digest;
        long userId;
        int words;
    }

    static final class Order {
        long id, userId, created, paidAt, originFen, realFen;
        String kind; // check, reduce, charge, member
        Map<String, Object> goods, plan;
        String title = "", author = "";
        Upload paper;
        int words, memberstate, beansUsed, chargeBeans;
        int status; // 0 unpaid, 1 paid, -1 cancelled
        Coupon coupon;
        Report report;

        boolean paperOrder() {
            return kind.equals("check") || kind.equals("reduce");
        }
    }

    static final class Report {
        String repetition, pdfPath, zipPath = "";
    }

    static final class StoredFile {
        final String name, type;
        final byte[] data;

        StoredFile(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private static final class SentCode {
        String code;
        long expires;
        int tries;
    }

    private final Path dataDir;
    private final Map<String, Object> settings, home;
    private final List<Map<String, Object>> goods, members, news, charges;
    private final Map<String, Map<String, Object>> codes = new LinkedHashMap<>();

    private final Map<String, SentCode> sentCodes = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> accounts = new HashMap<>(); // "mobile:…", "wechat:…", "qq:…" → user id
    private final Map<String, Long> sessions = new HashMap<>(); // ppu → user id
    private final Map<String, Upload> uploads = new LinkedHashMap<>(); // in upload order
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Long> payments = new HashMap<>(); // payOrderid → order id
    private final Map<String, StoredFile> files = new HashMap<>(); // "/files/<token>/<name>" → file
    private final Map<String, String> pages = new HashMap<>(); // "/html/<name>.html" → page
    private final Map<String, Integer> codeUses = new HashMap<>();
    final List<Map<String, Object>> outbox = new ArrayList<>(); // report mails "sent"
    final List<Map<String, Object>> feedback = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001, nextOrderId = 1000001, nextFileId = 5001, nextCouponId = 1, nextPayment = 1;

    Backend(Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        settings = readObject("settings.json");
        home = readObject("home.json");
        members = readList("members.json");
        news = readList("news.json");
        charges = readList("charges.json");
        for (Map<String, Object> c : readList("codes.json")) codes.put(str(c.get("code")).toUpperCase(Locale.ROOT), c);
        goods = loadGoods();
    }

    // ================================================================ data files

    private Map<String, Object> readObject(String name) throws IOException {
        return Json.parseObject(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> readList(String name) throws IOException {
        return (List<Map<String, Object>>) Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    /**
     * The goods the app bundles (settings.appGoodsFile, when that file exists) or else goods.json.
     * Fields missing from the app's copy are taken from goods.json by goodsId, except that an app
     * entry with its own priceDesc is priced from that text (see settle).
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> loadGoods() throws IOException {
        List<Map<String, Object>> own = (List<Map<String, Object>>) readObject("goods.json").get("listData");
        List<Map<String, Object>> list = own;
        Path app = dataDir.resolve(str(settings.get("appGoodsFile"))).normalize();
        if (!str(settings.get("appGoodsFile")).isEmpty() && Files.isRegularFile(app)) {
            list = (List<Map<String, Object>>) Json.parseObject(Files.readString(app, StandardCharsets.UTF_8)).get("listData");
            for (Map<String, Object> g : list) {
                boolean ownPrice = g.containsKey("price") || !str(g.get("priceDesc")).isEmpty();
                own.stream().filter(o -> str(o.get("goodsId")).equals(str(g.get("goodsId")))).findFirst()
                        .ifPresent(o -> o.forEach((k, v) -> {
                            if (List.of("pic", "jump").contains(k) && "".equals(g.get(k))) g.remove(k); // blank = missing
                            if (!ownPrice || !List.of("price", "unit", "unittype").contains(k)) g.putIfAbsent(k, v);
                        }));
            }
        }
        for (Map<String, Object> g : list) {
            String id = str(g.get("goodsId"));
            if (!g.containsKey("id") && id.matches("\\d+")) g.put("id", Long.parseLong(id));
            if ("".equals(g.get("jump"))) g.remove("jump");
            g.putIfAbsent("jump", "qpaper://jump/check?goodsId=" + enc(id) + "&goodsTitle=" + enc(str(g.get("goodsName")))
                    + "&minwords=" + enc(str(g.get("minwords"))) + "&maxwords=" + enc(str(g.get("maxwords")))
                    + "&type=" + intOf(g.get("type"), 0) + "&source=" + enc(str(g.get("source")))
                    + "&tips=" + enc(str(g.get("tips"))));
        }
        return list;
    }

    private Map<String, Object> findGoods(String goodsId) {
        return goods.stream().filter(g -> str(g.get("goodsId")).equals(goodsId)).findFirst()
                .orElseThrow(() -> new Fail(NOT_FOUND, "商品不存在"));
    }

    private int fenPerBean() {
        return intOf(settings.get("fenPerBean"), 10);
    }

    private int pageSize() {
        return intOf(settings.get("pageSize"), 10);
    }

    // ================================================================ accounts

    User sessionUser(String ppu) {
        Long id = ppu == null ? null : sessions.get(ppu);
        return id == null ? null : users.get(id);
    }

    /** The code /user/sendcode last made for this phone and not yet used, or null. */
    String sentCode(String mobile) {
        SentCode c = sentCodes.get(mobile);
        return c == null ? null : c.code;
    }

    Object sendCode(Call c) {
        String mobile = c.p("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(BAD_REQUEST, "请输入正确的手机号");
        SentCode sc = new SentCode();
        sc.code = String.format("%06d", random.nextInt(1_000_000));
        sc.expires = now() + 1000L * intOf(settings.get("codeTtlSeconds"), 300);
        sentCodes.put(mobile, sc);
        // The code is only printed to the server's standard output and is not delivered to the
        // phone, unlike the SMS message a phone-login service sends; whoever tests phone login
        // reads it from the console or through sentCode.
        System.out.println("[apiserver] SMS to " + mobile + ": verification code " + sc.code);
        c.msg = "验证码已发送";
        return "";
    }

    Object login(Call c) {
        String type = c.p("type").toUpperCase(Locale.ROOT), key, name;
        switch (type) {
            case "MOBILE": {
                String mobile = c.p("mobile");
                SentCode sc = sentCodes.get(mobile);
                if (sc == null || sc.expires < now()) throw new Fail(WRONG_CODE, "验证码已失效，请重新获取");
                if (!sc.code.equals(c.p("code"))) {
                    if (++sc.tries >= 5) sentCodes.remove(mobile);
                    throw new Fail(WRONG_CODE, "验证码错误");
                }
                sentCodes.remove(mobile);
                key = "mobile:" + mobile;
                name = "";
                break;
            }
            case "WECHATCLIENT": {
                // No WeChat server to trade the code with: the code itself names the account.
                if (c.p("code").isEmpty()) throw new Fail(BAD_REQUEST, "微信授权失败");
                key = "wechat:o" + sha256(c.p("code")).substring(0, 27);
                name = "微信用户" + key.substring(key.length() - 4);
                break;
            }
            case "QQCLIENT": {
                // Only checks that both values are non-empty; the access_token is never verified
                // with QQ. A given openid therefore always reaches the same account, whereas QQ
                // Connect's server is what confirms which openid a token belongs to.
                if (c.p("openid").isEmpty() || c.p("access_token").isEmpty()) throw new Fail(BAD_REQUEST, "QQ授权失败");
                key = "qq:" + c.p("openid");
                name = "QQ用户" + key.substring(Math.max(3, key.length() - 4));
                break;
            }
            default:
                throw new Fail(BAD_REQUEST, "不支持的登录方式");
        }
        Long id = accounts.get(key);
        boolean newborn = id == null;
        User u;
        if (newborn) {
            u = new User();
            u.id = nextUserId++;
            u.key = key;
            u.created = now();
            u.name = name;
            if (type.equals("MOBILE")) u.phone = key.substring("mobile:".length());
            else u.openid = key.substring(key.indexOf(':') + 1);
            users.put(u.id, u);
            accounts.put(key, u.id);
        } else {
            u = users.get(id);
        }
        u.lastLogin = now();
        String ppu = randomHex(16);
        sessions.put(ppu, u.id);
        c.msg = "登录成功";
        return obj("ppu", ppu, "unionid", u.openid.isEmpty() ? "" : "u" + sha256(u.key).substring(0, 27), "openid", u.openid,
                "newborn", newborn, "user", userModel(u, c.base));
    }

    private Map<String, Object> userModel(User u, String base) {
        return obj("id", u.id, "name", u.name, "phonenumber", u.phone, "avatar", base + "/img/avatar.png", "gender", 0,
                "registrationtime", u.created, "lastlogintime", u.lastLogin, "status", true, "universityId", "",
                "count", u.beans, "frozencount", 0, "authType", 0, "number", 0);
    }

    Object userGet(Call c) {
        User u = c.user;
        boolean member = u != null && u.member(now());
        return obj("memberstate", member ? 1 : 0, "memberName", member ? u.memberName : "",
                "beanCount", u == null ? 0 : u.beans, "freeCheckNum", member ? u.freeCheck : 0,
                "freeReduceNum", member ? u.freeReduce : 0, "memberEtime", member ? u.memberEnd : 0,
                "memberBetime", member ? u.memberBegin : 0);
    }

    Object mineHome(Call c) {
        Object menu = withBase(settings.get("mineMenu"), c.base);
        User u = c.user;
        if (u == null) return obj("userAccountInfo", null, "userInfo", null, "listData", menu);
        long coupons = u.coupons.stream().filter(k -> couponState(k) == 0).count();
        return obj("userAccountInfo", obj("id", "A" + u.id, "userid", String.valueOf(u.id), "count", u.beans,
                        "coupon", coupons, "frozencount", 0, "addtime", time(u.created), "updatetime", time(now())),
                "userInfo", userModel(u, c.base), "listData", menu);
    }

    /** Account deletion: the user, the sessions, uploads and orders go. */
    Object reset(Call c) {
        User u = c.user;
        users.remove(u.id);
        accounts.remove(u.key);
        sessions.values().removeIf(id -> id == u.id);
        uploads.values().removeIf(f -> f.userId == u.id);
        orders.values().removeIf(o -> o.userId == u.id);
        payments.values().removeIf(id -> !orders.containsKey(id));
        c.msg = "账号已注销";
        return "账号已注销";
    }

    Object feedback(Call c) {
        if (c.p("content").isEmpty()) throw new Fail(BAD_REQUEST, "请填写反馈内容");
        feedback.add(obj("userId", c.user.id, "content", c.p("content"), "contact", c.p("contact"), "time", now()));
        System.out.println("[apiserver] feedback from user " + c.user.id + ": " + c.p("content"));
        c.msg = "感谢您的反馈";
        return obj();
    }

    // ================================================================ catalogue

    Object home(Call c) {
        int page = Math.max(1, intOf(c.p("pageNum"), 1));
        List<Object> list = new ArrayList<>();
        Map<String, Object> newsPage = page(news, page, n -> obj("type", "mainItem", "data", newsRow(n, c.base)));
        if (page == 1) {
            for (Object e : (List<?>) home.get("listData")) {
                if ("news".equals(((Map<?, ?>) e).get("type"))) list.addAll((List<?>) newsPage.get("listData"));
                else list.add(withBase(e, c.base));
            }
        } else {
            list.addAll((List<?>) newsPage.get("listData"));
        }
        return obj("topData", page == 1 ? withBase(home.get("topData"), c.base) : List.of(), "listData", list,
                "lastPage", newsPage.get("lastPage"));
    }

    Object newsList(Call c) {
        return page(news, intOf(c.p("pageNum"), 1), n -> newsRow(n, c.base));
    }

    private Map<String, Object> newsRow(Map<String, Object> n, String base) {
        String id = str(n.get("id"));
        return obj("id", id, "type", "news", "status", "", "orderId", "", "title", str(n.get("title")), "author", "",
                "desc", str(n.get("desc")), "source", str(n.get("source")), "createTime", str(n.get("createTime")),
                "imageUrl", withBase(str(n.get("imageUrl")), base), "color", str(n.get("color")),
                "jump", "qpaper://jump/h5?url=" + enc(base + "/news/" + id + ".html"));
    }

    /** The page /news/<id>.html, or null. */
    String newsPage(String id) {
        for (Map<String, Object> n : news) {
            if (str(n.get("id")).equals(id)) {
                List<String> paragraphs = new ArrayList<>();
                paragraphs.add(str(n.get("source")) + " · " + str(n.get("createTime")));
                for (Object p : (List<?>) n.get("body")) paragraphs.add(str(p));
                return Documents.html(str(n.get("title")), paragraphs);
            }
        }
        return null;
    }

    Object goodsList(Call c) {
        Set<String> types = new HashSet<>();
        for (String t : c.p("type").split(",")) if (!t.isBlank()) types.add(t.trim());
        String source = c.p("source");
        List<Map<String, Object>> list = goods.stream()
                .filter(g -> types.isEmpty() || types.contains(String.valueOf(intOf(g.get("type"), 0))))
                .filter(g -> source.isEmpty() || source.equals(str(g.get("source"))))
                .collect(Collectors.toList());
        return page(list, intOf(c.p("pageNum"), 1), g -> withBase(g, c.base));
    }

    Object memberList(Call c) {
        return withBase(members, c.base);
    }

    Object chargeList(Call c) {
        return charges;
    }

    Object upgrade(Call c) {
        Map<?, ?> v = (Map<?, ?>) settings.get("version");
        String latest = str(v.get("latest")), apk = withBase(str(v.get("apkUrl")), c.base);
        boolean update = !apk.isEmpty() && compareVersions(c.p("appv"), latest) < 0;
        c.msg = update ? "发现新版本 " + latest : "当前已是最新版本";
        return obj("needUpdate", update, "forceUpdate", update ? intOf(v.get("forceUpdate"), 0) : 0, "updateInLocal", true,
                "apkUrl", update ? apk : "", "apkMD5", update ? str(v.get("apkMD5")) : "", "newVersion", update ? latest : "",
                "updateDesc", update ? str(v.get("updateDesc")) : "", "updateTitle", update ? str(v.get("updateTitle")) : "",
                "localSavePath", "");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(k < x.length ? intOf(x[k], 0) : 0, k < y.length ? intOf(y[k], 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // ================================================================ uploads

    Object upload(Call c) {
        if (c.fileData == null) throw new Fail(BAD_REQUEST, "请选择要上传的文件");
        if (c.fileData.length == 0) throw new Fail(BAD_REQUEST, "文件内容为空");
        Documents.Paper paper;
        try {
            paper = Documents.read(c.fileName, c.fileData);
        } catch (IllegalArgumentException | IOException e) {
            throw new Fail(BAD_REQUEST, "暂不支持该文件，请上传 .docx 或 .txt 文件");
        }
        if (paper.text.isEmpty()) throw new Fail(BAD_REQUEST, "未能从文件中读出文字");
        Upload up = newUpload(c.user, paper);
        uploads.put(up.id, up);
        c.msg = "上传成功";
        return obj("fileId", up.id, "id", up.id, "title", up.title, "author", up.author, "wordCount", up.words,
                "content", up.text.substring(0, Math.min(200, up.text.length())), "contentType", "1", "orderId", "",
                "originLink", "");
    }

    private Upload newUpload(User u, Documents.Paper paper) {
        Upload up = new Upload();
        up.id = String.valueOf(nextFileId++);
        up.userId = u.id;
        up.title = paper.title;
        up.author = paper.author;
        up.text = paper.text;
        up.words = Documents.wordCount(paper.text);
        up.digest = sha256(Documents.normalize(paper.text));
        return up;
    }

    // ================================================================ orders

    Object submitOrder(Call c) {
        Order o = paperOrder(c, c.p("goodsId"), -1);
        return submitModel(o, c.base);
    }

    Object submitReduceOrder(Call c) {
        return submitModel(paperOrder(c, c.p("goodsId"), 1), c.base);
    }

    Object submitReduce(Call c) {
        String goodsId = goods.stream().filter(g -> intOf(g.get("type"), 0) == 1).map(g -> str(g.get("goodsId")))
                .findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "暂无降重服务"));
        return reduceBean(paperOrder(c, goodsId, 1), c.base);
    }

    Object reduceInfo(Call c) {
        Order o = ownOrder(c);
        if (!o.paperOrder()) throw new Fail(NOT_FOUND, "订单不存在");
        return reduceBean(o, c.base);
    }

    private Map<String, Object> reduceBean(Order o, String base) {
        return obj("paperId", o.paper.id, "title", o.title, "author", o.author, "wordCount", String.valueOf(o.words),
                "price", "¥" + yuan(o.realFen), "orderInfo", submitModel(o, base));
    }

    /** A check (type 0) or reduce (type 1) order for an uploaded file, or for pasted text (fileId "0"). */
    private Order paperOrder(Call c, String goodsId, int requiredType) {
        User u = c.user;
        Map<String, Object> g = findGoods(goodsId);
        int type = intOf(g.get("type"), 0);
        if (requiredType >= 0 && type != requiredType) throw new Fail(BAD_REQUEST, "该商品不能用于此项服务");
        String fileId = c.p("fileId"), title = c.p("title"), author = c.p("author");
        boolean pasted = fileId.isEmpty() || fileId.equals("0");
        Upload paper;
        if (pasted) {
            if (c.p("content").isEmpty()) throw new Fail(BAD_REQUEST, "请上传论文或粘贴论文内容");
            paper = newUpload(u, new Documents.Paper(c.p("content"), title, author)); // kept once the order is made
        } else {
            paper = uploads.get(fileId);
            if (paper == null || paper.userId != u.id) throw new Fail(NOT_FOUND, "文件不存在，请重新上传");
        }
        if (title.isEmpty()) title = paper.title;
        if (author.isEmpty()) author = paper.author;
        if (title.isEmpty()) throw new Fail(BAD_REQUEST, "请填写论文题目");
        if (title.length() > 100) throw new Fail(BAD_REQUEST, "论文题目不能超过100个字");
        if (author.length() > 15) throw new Fail(BAD_REQUEST, "作者不能超过15个字");
        int min = intOf(g.get("minwords"), 0), max = intOf(g.get("maxwords"), 0);
        if (paper.words < min) throw new Fail(BAD_REQUEST, "论文字数不能少于" + min + "字");
        if (max > 0 && paper.words > max) throw new Fail(BAD_REQUEST, "论文字数不能超过" + max + "字");
        if (pasted) uploads.put(paper.id, paper);
        Order o = newOrder(u, type == 1 ? "reduce" : "check");
        o.goods = g;
        o.paper = paper;
        o.title = title;
        o.author = author;
        o.words = paper.words;
        settle(o, u);
        c.msg = o.status == 1 ? "支付成功" : "下单成功";
        return o;
    }

    private Order newOrder(User u, String kind) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = u.id;
        o.kind = kind;
        o.created = now();
        orders.put(o.id, o);
        return o;
    }

    private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?)");

    /** The first amount (yuan) in a price text such as "3元/千字" or "会员价 ¥2.40/千字", in fen; -1 if none. */
    private static long amountFen(Object text) {
        Matcher m = AMOUNT.matcher(str(text).replaceAll("<[^>]*>", ""));
        return m.find() ? Math.round(Double.parseDouble(m.group(1)) * 100) : -1;
    }

    /**
     * Prices an unpaid check/reduce order and pays it when a member's free use or the bean balance
     * covers it. The unit price is the goods' "price" (fen) or else the amount in its priceDesc, per
     * started thousand words, or per paper when "unittype" is 1 or the priceDesc says 篇. A member
     * with a free use left pays nothing, else the amount in memberpricedesc when there is one; then
     * the best usable coupon takes its percentage off.
     */
    private void settle(Order o, User u) {
        if (o.status != 0 || !o.paperOrder()) return;
        Map<String, Object> g = o.goods;
        long unit = g.get("price") instanceof Number ? ((Number) g.get("price")).longValue() : amountFen(g.get("priceDesc"));
        if (unit < 0) throw new Fail(CONFLICT, "商品暂未定价");
        boolean perPaper = g.containsKey("unittype") ? intOf(g.get("unittype"), 0) == 1 : str(g.get("priceDesc")).contains("篇");
        long units = perPaper ? 1 : Math.max(1, (o.words + 999) / 1000);
        o.originFen = unit * units;
        long fen = o.originFen;
        o.memberstate = 0;
        o.coupon = null;
        boolean check = o.kind.equals("check");
        if (u.member(now())) {
            if ((check ? u.freeCheck : u.freeReduce) > 0) {
                o.memberstate = 1;
                fen = 0;
            } else if (amountFen(g.get("memberpricedesc")) >= 0) {
                o.memberstate = 2;
                fen = Math.min(fen, amountFen(g.get("memberpricedesc")) * units);
            }
        }
        if (fen > 0) {
            Coupon best = null;
            for (Coupon k : u.coupons) {
                boolean fits = couponState(k) == 0 && (k.contentLength.isEmpty() || o.words <= intOf(k.contentLength, 0));
                if (fits && (best == null || intOf(k.desc, 0) > intOf(best.desc, 0))) best = k;
            }
            if (best != null) {
                o.coupon = best;
                fen = fen * (100 - Math.min(100, intOf(best.desc, 0))) / 100;
            }
        }
        o.realFen = fen;
        if (o.memberstate == 1) {
            if (check) u.freeCheck--;
            else u.freeReduce--;
            markPaid(o);
            return;
        }
        int beans = (int) ((fen + fenPerBean() - 1) / fenPerBean());
        if (beans <= u.beans) {
            u.beans -= beans;
            o.beansUsed = beans;
            markPaid(o);
        }
    }

    /**
     * Paper orders are paid here from beans or a member's free use. Bean and member orders would
     * be paid by WeChat or Alipay, whose stand-ins never pay, so nothing marks those paid.
     */
    private void markPaid(Order o) {
        o.status = 1;
        o.paidAt = now();
        if (o.coupon != null) o.coupon.used = true;
        makeReport(o);
    }

    /** Membership from a plan in members.json, added on to a running one. */
    private static void activateMember(User u, Map<String, Object> plan) {
        if (!u.member(now())) u.memberBegin = now();
        u.memberEnd = Math.max(now(), u.memberEnd) + intOf(plan.get("days"), 30) * 86_400_000L;
        u.memberName = str(plan.get("name"));
        u.freeCheck += intOf(plan.get("freeCheckNum"), 0);
        u.freeReduce += intOf(plan.get("freeReduceNum"), 0);
    }

    private Order ownOrder(Call c) {
        Order o = orders.get(longOf(c.p("orderId")));
        if (o == null || o.userId != c.user.id) throw new Fail(NOT_FOUND, "订单不存在");
        return o;
    }

    Object refreshOrder(Call c) {
        Order o = ownOrder(c);
        if (o.status == -1) throw new Fail(CONFLICT, "订单已取消");
        settle(o, c.user);
        c.msg = o.status == 1 ? "支付成功" : "待支付";
        return submitModel(o, c.base);
    }

    Object cancelOrder(Call c) {
        Order o = ownOrder(c);
        if (o.status == 1) throw new Fail(CONFLICT, "订单已支付，不能取消");
        if (o.status == -1) throw new Fail(CONFLICT, "订单已取消");
        o.status = -1;
        c.msg = "订单已取消";
        return obj();
    }

    Map<String, Object> submitModel(Order o, String base) {
        long saved = o.originFen - o.realFen;
        String disc = o.memberstate == 2 ? "会员价" : "";
        if (o.coupon != null) disc += (disc.isEmpty() ? "" : "，") + o.coupon.name;
        return obj("orderId", String.valueOf(o.id), "title", o.title, "author", o.author, "createTime", time(o.created),
                "wordCount", o.words, "memberstate", o.memberstate, "pay", o.status == 1,
                "priceDesc", "¥" + yuan(o.memberstate == 2 ? o.originFen : o.realFen),
                "discountPrice", yuan(o.realFen), "discountPriceStr", "¥" + yuan(o.realFen),
                "discountDesc", o.coupon == null ? "" : o.coupon.name,
                "discountPriceDesc", saved > 0 ? disc + " 已优惠¥" + yuan(saved) : "",
                "orderPayInfo", obj("originPrice", price(o.originFen), "realPrice", price(o.realFen), "beanCount", o.beansUsed,
                        "beanPrice", price((long) o.beansUsed * fenPerBean()),
                        "couponId", o.coupon == null ? "" : String.valueOf(o.coupon.id),
                        "couponPrice", o.coupon == null ? "" : yuan(saved)),
                "goodsInfo", goodsInfo(o, base));
    }

    private Map<String, Object> goodsInfo(Order o, String base) {
        if (o.paperOrder()) return withBase(o.goods, base);
        String name = o.kind.equals("charge") ? "青豆充值 " + o.chargeBeans + "青豆" : str(o.plan.get("name"));
        return obj("goodsId", o.kind, "goodsName", name, "type", o.kind.equals("charge") ? 2 : 3,
                "pic", base + "/img/" + o.kind + ".png", "priceDesc", "¥" + yuan(o.realFen), "memberpricedesc", "",
                "description", "", "tips", "", "source", "", "tag", "", "tagColor", "#FF7A00", "jump", "");
    }

    // ---------------------------------------------------------------- beans, members, payment

    Object accountCharge(Call c) {
        int beans = intOf(c.p("amount"), -1);
        Map<String, Object> pkg = charges.stream().filter(p -> intOf(p.get("beans"), 0) == beans).findFirst()
                .orElseThrow(() -> new Fail(BAD_REQUEST, "没有该充值档位"));
        Order o = newOrder(c.user, "charge");
        o.chargeBeans = beans;
        o.title = "青豆充值";
        o.originFen = o.realFen = Math.round(((Number) pkg.get("price")).doubleValue() * 100);
        c.msg = "下单成功";
        return submitModel(o, c.base);
    }

    Object memberPay(Call c) {
        Map<String, Object> plan = members.stream().filter(m -> str(m.get("id")).equals(c.p("membergoodsid"))).findFirst()
                .orElseThrow(() -> new Fail(NOT_FOUND, "会员套餐不存在"));
        String channel = channel(c);
        Order o = newOrder(c.user, "member");
        o.plan = plan;
        o.title = str(plan.get("name"));
        o.originFen = intOf(plan.get("costPrice"), 0);
        o.realFen = intOf(plan.get("realPrice"), 0);
        return startPayment(o, channel);
    }

    Object payOrder(Call c) {
        Order o = ownOrder(c);
        if (o.status == 1) throw new Fail(CONFLICT, "订单已支付");
        if (o.status == -1) throw new Fail(CONFLICT, "订单已取消");
        return startPayment(o, channel(c));
    }

    private static String channel(Call c) {
        String ch = c.p("channel");
        if (!ch.equals("1") && !ch.equals("2")) throw new Fail(BAD_REQUEST, "请选择支付方式");
        return ch;
    }

    /**
     * Opens a payment for the order: the parameters the WeChat (channel 1) or Alipay (channel 2)
     * SDK would be handed, signed with the local merchant key. Nothing here marks the order paid;
     * no payment provider reports back to this server.
     */
    private Map<String, Object> startPayment(Order o, String channel) {
        String payId = "P" + o.id + String.format("%04d", nextPayment++);
        payments.put(payId, o.id);
        String key = str(settings.get("merchantKey"));
        Map<String, Object> r = obj("channel", Integer.parseInt(channel), "payOrderid", payId, "state", 0, "codeUrl", "",
                "productid", o.goods != null ? str(o.goods.get("goodsId")) : o.kind, "coupon", o.coupon == null ? "" : o.coupon.name);
        if (channel.equals("1")) {
            // The prepayid here is random, whereas WeChat Pay issues it from its own order API.
            // The sign is an HMAC-SHA256 of the key-sorted pairs keyed by merchantKey. WeChat Pay
            // v2 instead appends "&key=" and the key to that string before hashing, so WeChat
            // would not accept this sign.
            Map<String, String> p = new TreeMap<>(Map.of("appid", str(settings.get("wechatAppId")),
                    "partnerid", str(settings.get("wechatPartnerId")), "prepayid", "wx" + randomHex(14),
                    "noncestr", randomHex(16), "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay"));
            String signed = p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            String sign = hex(hmac(key, signed)).toUpperCase(Locale.ROOT);
            r.putAll(obj("appid", p.get("appid"), "parterId", p.get("partnerid"), "prePayId", p.get("prepayid"),
                    "nonceStr", p.get("noncestr"), "timeStamp", p.get("timestamp"), "wxPackage", p.get("package"),
                    "signType", "HMAC-SHA256", "paySign", sign, "payInfoStr", ""));
        } else {
            String subject = o.goods != null ? str(o.goods.get("goodsName")) : o.title;
            // Alipay's app payment accepts only RSA or RSA2 sign types, made with the merchant's
            // private key, so this HMAC-SHA256 sign and sign_type would not pass Alipay's check.
            // The parameter string keeps Alipay's layout: sorted pairs, URL-encoded values, and
            // the sign appended last.
            Map<String, String> p = new TreeMap<>(Map.of("app_id", str(settings.get("alipayAppId")),
                    "biz_content", Json.write(obj("out_trade_no", payId, "total_amount", yuan(o.realFen), "subject", subject,
                            "product_code", "QUICK_MSECURITY_PAY")),
                    "charset", "utf-8", "method", "alipay.trade.app.pay", "sign_type", "HMAC-SHA256",
                    "timestamp", time(now()) + ":00", "version", "1.0"));
            String signed = p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            String sign = Base64.getEncoder().encodeToString(hmac(key, signed));
            r.putAll(obj("payInfoStr", p.entrySet().stream().map(e -> e.getKey() + "=" + enc(e.getValue()))
                    .collect(Collectors.joining("&")) + "&sign=" + enc(sign), "appid", p.get("app_id")));
        }
        return r;
    }

    Object paySuccess(Call c) {
        String id = c.p("orderId");
        Long orderId = payments.get(id);
        Order o = orders.get(orderId != null ? orderId : longOf(id));
        if (o == null || o.userId != c.user.id) throw new Fail(NOT_FOUND, "订单不存在");
        if (o.status != 1) throw new Fail(NOT_PAID, "尚未收到支付结果");
        return obj("orderId", String.valueOf(o.id), "payOrderid", id, "state", 1, "pay", true);
    }

    /** coupon/charge {code} and user/exchange {card}: a code from codes.json, once per account. */
    Object redeem(Call c) {
        String code = (c.p("code").isEmpty() ? c.p("card") : c.p("code")).toUpperCase(Locale.ROOT);
        Map<String, Object> def = codes.get(code);
        if (def == null) throw new Fail(NOT_FOUND, "兑换码无效");
        User u = c.user;
        if (u.redeemed.contains(code)) throw new Fail(CONFLICT, "您已使用过该兑换码");
        int limit = intOf(def.get("limit"), 0);
        if (limit > 0 && codeUses.getOrDefault(code, 0) >= limit) throw new Fail(CONFLICT, "该兑换码已被兑完");
        u.redeemed.add(code);
        codeUses.merge(code, 1, Integer::sum);
        List<String> got = new ArrayList<>();
        int beans = intOf(def.get("beans"), 0);
        if (beans > 0) {
            u.beans += beans;
            u.recharges.add(obj("id", "C" + code, "time", now(), "beans", beans, "priceDesc", "¥0.00", "source", "兑换码"));
            got.add(beans + "青豆");
        }
        if (!str(def.get("member")).isEmpty()) {
            Map<String, Object> plan = members.stream().filter(m -> str(m.get("id")).equals(str(def.get("member"))))
                    .findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "会员套餐不存在"));
            activateMember(u, plan);
            got.add(str(plan.get("name")));
        }
        if (def.get("coupon") instanceof Map) {
            Map<?, ?> k = (Map<?, ?>) def.get("coupon");
            Coupon cp = new Coupon();
            cp.id = nextCouponId++;
            cp.name = str(k.get("name"));
            cp.desc = str(k.get("desc"));
            cp.typeid = str(k.get("typeid"));
            cp.contentLength = str(k.get("contentLength"));
            cp.created = now();
            cp.expires = now() + intOf(k.get("days"), 30) * 86_400_000L;
            u.coupons.add(cp);
            got.add("优惠券“" + cp.name + "”");
        }
        c.msg = "兑换成功，获得" + String.join("和", got);
        return obj();
    }

    /** 0 usable, 1 used, 2 expired. */
    private int couponState(Coupon k) {
        return k.used ? 1 : k.expires < now() ? 2 : 0;
    }

    Object couponList(Call c) {
        int state = intOf(c.p("state"), 0), size = pageSize();
        List<Coupon> list = c.user.coupons.stream().filter(k -> couponState(k) == state).collect(Collectors.toList());
        int pages = Math.max(1, (list.size() + size - 1) / size), p = Math.min(Math.max(1, intOf(c.p("p"), 1)), pages);
        List<Object> rows = list.subList(Math.min(list.size(), (p - 1) * size), Math.min(list.size(), p * size)).stream()
                .map(k -> obj("id", String.valueOf(k.id), "name", k.name, "createTime", time(k.created),
                        "exptime", String.valueOf(k.expires), "desc", k.desc, "state", String.valueOf(couponState(k)),
                        "contentLength", k.contentLength, "typeid", k.typeid))
                .collect(Collectors.toList());
        return obj("currentPage", p, "pages", pages, "total", list.size(), "list", rows);
    }

    // ---------------------------------------------------------------- lists

    private List<Order> ordersOf(User u, Predicate<Order> which) {
        return orders.values().stream().filter(o -> o.userId == u.id && o.status != -1 && which.test(o))
                .sorted(Comparator.comparingLong((Order o) -> o.id).reversed()).collect(Collectors.toList());
    }

    Object orderList(Call c) {
        return page(ordersOf(c.user, o -> true), intOf(c.p("pageNum"), 1), o -> {
            Map<String, Object> gi = goodsInfo(o, c.base);
            return obj("orderId", String.valueOf(o.id), "orderIdStr", String.valueOf(o.id), "goodsName", gi.get("goodsName"),
                    "goodsPic", gi.get("pic"), "status", o.status, "beansDesc", o.kind.equals("charge") ? o.chargeBeans + "青豆"
                            : o.beansUsed > 0 ? "使用" + o.beansUsed + "青豆" : "",
                    "priceDesc", "¥" + yuan(o.realFen), "wordCount", o.words, "source", str(gi.get("source")),
                    "sourcepic", gi.get("pic"), "author", o.author, "type", String.valueOf(gi.get("type")),
                    "tag", o.status == 0 ? "待支付" : "已支付", "tagColor", o.status == 0 ? "#FF7A00" : "#1DB46C",
                    "createTime", time(o.created), "title", o.title, "coupon", o.coupon == null ? "" : o.coupon.name);
        });
    }

    /** Reports of paid check and reduce orders; none without a session (the report tab loads logged out). */
    Object checkList(Call c) {
        List<Order> list = c.user == null ? List.of() : ordersOf(c.user, o -> o.paperOrder() && o.report != null);
        String reduceGoods = goods.stream().filter(g -> intOf(g.get("type"), 0) == 1).map(g -> str(g.get("goodsId")))
                .findFirst().orElse("-1");
        return page(list, intOf(c.p("pageNum"), 1), o -> {
            boolean reduce = o.kind.equals("reduce");
            String id = String.valueOf(o.id), pic = withBase(str(o.goods.get("pic")), c.base);
            return obj("orderId", id, "orderIdStr", id, "checkInfoId", id, "checkInfoIdStr", id, "title", o.title,
                    "author", o.author, "fileid", o.paper.id, "fileIdStr", o.paper.id, "goodsid", str(o.goods.get("goodsId")),
                    "goodsidStr", reduce ? "-1" : reduceGoods, "goodsName", str(o.goods.get("goodsName")),
                    "source", str(o.goods.get("source")), "sourcepic", pic, "status", 2, "type", reduce ? 1 : 0,
                    "tag", reduce ? "降重完成" : "检测完成", "tagColor", "#1DB46C", "repetition", o.report.repetition,
                    "createTime", time(o.created), "reducestate", reduce ? 1 : 0, "realpay", yuan(o.realFen),
                    "ziplink", o.report.zipPath.isEmpty() ? "" : c.base + o.report.zipPath,
                    "jump", "qpaper://jump/document?orderId=" + id + "&title=" + enc(o.title));
        });
    }

    Object modifyList(Call c) {
        return page(ordersOf(c.user, o -> o.kind.equals("reduce")), intOf(c.p("pageNum"), 1), o -> obj(
                "orderId", String.valueOf(o.id), "title", o.title, "author", o.author, "createTime", time(o.created),
                "realpay", yuan(o.realFen), "status", o.report != null ? "2" : "0", "type", "1",
                "jump", (o.report != null ? "qpaper://jump/document?orderId=" : "qpaper://jump/smart?orderId=") + o.id));
    }

    Object rechargeList(Call c) {
        List<Map<String, Object>> list = new ArrayList<>(c.user.recharges);
        java.util.Collections.reverse(list);
        return page(list, intOf(c.p("pageNum"), 1), r -> obj("orderId", r.get("id"), "orderIdStr", r.get("id"),
                "priceDesc", r.get("priceDesc"), "beansDesc", "+" + r.get("beans") + "青豆",
                "createTime", time((Long) r.get("time")), "source", r.get("source")));
    }

    // ================================================================ reports

    /**
     * The report of a paid paper order. Repetition is the share of the paper's sentences (by
     * letters and digits, sentences of 6 or more) that also occur in an earlier upload (not the
     * same text sent again by the same user) or in the news articles, weighted by sentence length.
     */
    private void makeReport(Order o) {
        Map<String, String> corpus = new HashMap<>();
        for (Upload up : uploads.values()) {
            if (up == o.paper) break; // uploads keeps upload order: only earlier ones count
            if (up.userId == o.paper.userId && up.digest.equals(o.paper.digest)) continue; // own paper sent again
            String source = up.userId == o.userId ? "《" + up.title + "》（您此前提交的论文）" : "其他用户此前提交的论文";
            for (String s : Documents.sentences(up.text)) corpus.putIfAbsent(Documents.normalize(s), source);
        }
        for (Map<String, Object> n : news) {
            String source = "《" + str(n.get("title")) + "》（资讯）";
            for (Object p : (List<?>) n.get("body")) {
                for (String s : Documents.sentences(str(p))) corpus.putIfAbsent(Documents.normalize(s), source);
            }
        }
        long total = 0, hit = 0;
        List<String[]> matches = new ArrayList<>();
        int considered = 0;
        for (String s : Documents.sentences(o.paper.text)) {
            String n = Documents.normalize(s);
            if (n.length() < 6) continue;
            considered++;
            total += n.length();
            String src = corpus.get(n);
            if (src != null) {
                hit += n.length();
                matches.add(new String[]{s, src});
            }
        }
        Report r = new Report();
        r.repetition = String.format("%.2f%%", total == 0 ? 0.0 : hit * 100.0 / total);
        boolean reduce = o.kind.equals("reduce");
        String heading = reduce ? "论文降重报告" : "论文检测报告";
        List<String> lines = new ArrayList<>(List.of("报告编号：QT" + o.id, "检测服务：" + str(o.goods.get("goodsName")),
                "论文题目：" + o.title, "作者：" + o.author, "字数：" + o.words,
                "检测时间：" + time(o.paidAt, "yyyy-MM-dd HH:mm:ss"),
                "总重复率：" + r.repetition, "参与比对的句子：" + considered + " 句，其中重复：" + matches.size() + " 句",
                "比对范围：本服务此前收到的其他论文和资讯文章", ""));
        if (matches.isEmpty()) lines.add("未发现重复片段。");
        else lines.add("重复片段：");
        for (int k = 0; k < matches.size(); k++) {
            lines.add((k + 1) + ". " + matches.get(k)[0]);
            lines.add("    来源：" + matches.get(k)[1]);
        }
        if (reduce) lines.addAll(List.of("", "降重说明：重复片段已在附带的标注稿中以【重复】标出，请逐句改写后再次检测。"));
        byte[] pdf = Documents.pdf(heading, lines);
        String token = randomHex(12);
        r.pdfPath = "/files/" + token + "/report_" + o.id + ".pdf";
        files.put(r.pdfPath, new StoredFile("report_" + o.id + ".pdf", "application/pdf", pdf));
        if (reduce) {
            String marked = o.paper.text;
            for (String[] m : matches) marked = marked.replace(m[0], "【重复】" + m[0] + "【/重复】");
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("report_" + o.id + ".pdf", pdf);
            entries.put("marked_" + o.id + ".txt", marked.getBytes(StandardCharsets.UTF_8)); // the paper, repeats marked
            try {
                r.zipPath = "/files/" + token + "/report_" + o.id + ".zip";
                files.put(r.zipPath, new StoredFile("report_" + o.id + ".zip", "application/zip", Documents.zip(entries)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        o.report = r;
    }

    Object tempReport(Call c) {
        Order o = ownOrder(c);
        if (!o.paperOrder()) throw new Fail(NOT_FOUND, "该订单没有报告");
        if (o.report == null) throw new Fail(CONFLICT, "订单未支付，暂无报告");
        return obj("title", o.title + (o.kind.equals("reduce") ? "降重报告" : "检测报告"), "state", 1, "pdfurl", c.base + o.report.pdfPath,
                "zipurl", o.report.zipPath.isEmpty() ? "" : c.base + o.report.zipPath);
    }

    Object sendReport(Call c) {
        String email = c.p("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(BAD_REQUEST, "请输入正确的邮箱地址");
        Order o = ownOrder(c);
        if (o.report == null) throw new Fail(CONFLICT, "报告尚未生成");
        String path = c.p("type").equals("1") && !o.report.zipPath.isEmpty() ? o.report.zipPath : o.report.pdfPath;
        StoredFile f = files.get(path);
        // No mail leaves the server: the outbox entry and the console line are the only record.
        // The attachment is the zip when type is 1 and the order has one, and otherwise the PDF.
        outbox.add(obj("to", email, "orderId", String.valueOf(o.id), "attachment", f.name, "bytes", f.data.length, "time", now()));
        System.out.println("[apiserver] mail to " + email + ": " + f.name + " (" + f.data.length + " bytes, order " + o.id + ")");
        c.msg = "报告已发送至 " + email;
        return "";
    }

    /** POST {fileUrl, outFileName}: an HTML page of a PDF this server serves; data = its URL. */
    Object fileToHtml(Call c) throws IOException {
        String path;
        try {
            path = URI.create(c.p("fileUrl").replace(" ", "%20")).getPath();
        } catch (IllegalArgumentException e) {
            path = "";
        }
        StoredFile f = files.get(path);
        if (f == null) throw new Fail(NOT_FOUND, "无法获取该文件");
        if (!f.type.equals("application/pdf")) throw new Fail(BAD_REQUEST, "只能转换 PDF 文件");
        List<String> lines = Documents.pdfLines(f.data);
        String name = c.p("outFileName").replaceAll("[^\\w-]", "_");
        if (name.isEmpty()) name = f.name.replace(".pdf", "");
        path = "/html/" + name + ".html";
        String title = lines.isEmpty() ? f.name : lines.get(0);
        pages.put(path, Documents.html(title, lines.subList(Math.min(1, lines.size()), lines.size())));
        c.msg = "转换成功";
        return c.base + path;
    }

    StoredFile file(String path) {
        return files.get(path);
    }

    String page(String path) {
        return pages.get(path);
    }

    // ================================================================ helpers

    private <T> Map<String, Object> page(List<T> all, int pageNum, Function<T, Object> row) {
        int size = pageSize(), p = Math.max(1, pageNum), from = Math.min(all.size(), (p - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj("listData", all.subList(from, to).stream().map(row).collect(Collectors.toList()), "lastPage", to >= all.size());
    }

    /** A copy of a data-file value with "{base}" in every string replaced by the server's base URL. */
    @SuppressWarnings("unchecked")
    static <T> T withBase(T v, String base) {
        if (v instanceof String) return (T) ((String) v).replace("{base}", base);
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) v).forEach((k, x) -> m.put(k, withBase(x, base)));
            return (T) m;
        }
        if (v instanceof List) return (T) ((List<Object>) v).stream().map(x -> withBase(x, base)).collect(Collectors.toList());
        return v;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    private static long longOf(String s) {
        return s.matches("\\d{1,18}") ? Long.parseLong(s) : -1;
    }

    static int intOf(Object o, int def) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static Map<String, Object> price(long fen) {
        return obj("amountFen", String.valueOf(fen), "amountYuan", yuan(fen));
    }

    private static String time(long ms) {
        return time(ms, "yyyy-MM-dd HH:mm");
    }

    private static String time(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(ms));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
