// Stand-in for the shop's HTTP server, used by tests and the start command: in-memory state, seed data and endpoint logic.
package com.evdatec.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

final class Shop {
  static final int PAGE = 10;
  static final long DAY = 86_400_000L;
  static final Gson GSON = new Gson();

  /** An answer with a code other than 200; msg is what the app toasts. */
  @SuppressWarnings("serial")
  static final class Fail extends RuntimeException {
    final int code;
    Fail(int code, String msg) { super(msg); this.code = code; }
  }

  static Fail fail(String msg) { return new Fail(400, msg); }

  static final class FilePart { String name, type; byte[] data; }

  /** One request: query, form and multipart text fields merged; uploaded files; the token header. */
  static final class Req {
    final Map<String, String> p; final List<FilePart> files; final String token;
    String msg = "操作成功";
    Req(Map<String, String> p, List<FilePart> files, String token) { this.p = p; this.files = files; this.token = token == null ? "" : token; }
    String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    boolean has(String k) { return !s(k).isEmpty(); }
    long n(String k) {
      try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { throw fail("参数错误：" + k); }
    }
    int page() { return has("page") ? (int) Math.max(1, n("page")) : 1; }
  }

  // ---- catalogue and content, as read from shop-seed.json
  static class Category { long id; String c_name; Long advert_id; }
  static class Spec { long id; String name; double price; long stock; }
  static class Good {
    long id, c_id, stock, advanceBegintime, advanceEndtime; int look_number, single = 1, reserveCount;
    String name, desc = "", step = "", video_url = "", advanceSale = "0";
    double current_price, original_price; long[] presale;
    List<Spec> format; List<Map<String, String>> flavoring = new ArrayList<>(), material = new ArrayList<>();
    List<Cmt> comments = new ArrayList<>();
    boolean plain; // the seed gave no specs: one spec "标准" stands for the goods, and orders show g_type "0"
  }
  static class Advert { long id; int type; String content_url = "", video = ""; }
  static class Cmt { long id, pid; String by, content, time; List<String> images = new ArrayList<>(); }
  static class Foodie { long id; int look_number; String desc, info, time, video = ""; List<Cmt> comments = new ArrayList<>(); }
  static class Msg { long id; String title, msg_desc, content, push_time; }
  static class Notice { long id; String title, content; }
  static class Show {
    long id; int look_type; String by, content, end_content = "", time;
    List<String> urls = new ArrayList<>(); Set<String> likes = new HashSet<>(); List<Cmt> comments = new ArrayList<>();
  }
  static class Post { long id; int look; String by, title, time; List<Map<String, String>> content; List<Cmt> comments = new ArrayList<>(); }
  static class SeedUser { String username, mobile, password, nickname, slogan = ""; }
  static class Seed {
    String hotline, wechat, ruleText, userTip, versionContent; double freightExpress, freightOwn, freightLimit;
    Map<String, String> courier, aboutUs; List<SeedUser> users; Map<String, List<Category>> categories;
    List<Good> goods; Map<String, List<Cmt>> goodsComments; List<Long> vanilla; List<Advert> adverts; List<Notice> notices;
    List<String> hotWords, startPage; List<Foodie> foodie; List<Msg> messages; List<Show> shows; List<Post> posts;
  }

  // ---- per-user state and orders (money in cents; 1 silver = 1 cent)
  static class Line { long id, gid, spec; int number; }
  static class Addr { long id; int status; String name, phone, city, info, number; }
  static class Coupon { long id, c_id, worth, amount, begin, end; int type, status; }
  static class U {
    long id, spent, seenCmt; int sex, silver; String username, mobile, password, nickname, avatar, slogan = "", birthday = "", openid;
    List<Map<String, Object>> silverLog = new ArrayList<>(); List<Line> cart = new ArrayList<>();
    LinkedHashSet<Long> house = new LinkedHashSet<>(); LinkedHashMap<Long, String> record = new LinkedHashMap<>();
    List<Addr> addrs = new ArrayList<>(); List<Coupon> coupons = new ArrayList<>();
  }
  static class OLine { long gid, spec, price; int number; String name, fname, advanceSale; }
  static class Order {
    long id, subtotal, freight, coupon, silver, total; int comment_status, pay_type = 1, delivery_type;
    String no, by, status = "0", time, name, phone, address, remarks, deliveryTime, courier_id = "";
    boolean courier; Coupon usedCoupon; List<OLine> lines;
  }
  /** One entry of the goods JSON of compute_on and create_order. */
  static class GoodsReq { Long gid, type_id, shopcarId; Integer number; }

  final String base;
  final Seed seed;
  final Map<Long, Good> goods = new LinkedHashMap<>();
  final Map<Long, Category> cats = new HashMap<>();
  final Map<String, U> users = new LinkedHashMap<>();
  final Map<String, U> tokens = new HashMap<>();
  final Map<String, String[]> sms = new HashMap<>();
  final Map<String, String> wxCodes = new HashMap<>();
  final Set<String> openids = new HashSet<>();
  final List<Order> orders = new ArrayList<>();
  final List<String> feedback = new ArrayList<>();
  final Map<String, FilePart> uploads = new HashMap<>();
  final Map<String, Function<Req, Object>> routes = new HashMap<>();
  final Random rnd = new Random();
  long seq = 10000, userSeq = 1000;
  String version = "1.3.5";

  Shop(String base) {
    this.base = base;
    seed = GSON.fromJson(new InputStreamReader(Shop.class.getResourceAsStream("/shop-seed.json"), StandardCharsets.UTF_8), Seed.class);
    for (SeedUser s : seed.users) user(s.mobile, s.password, s.nickname, s.username).slogan = s.slogan;
    seed.categories.values().forEach(l -> l.forEach(c -> cats.put(c.id, c)));
    long now = System.currentTimeMillis() / 1000;
    for (Good g : seed.goods) {
      if (g.format == null) { g.plain = true; Spec s = new Spec(); s.name = "标准"; s.price = g.current_price; s.stock = g.stock; g.format = List.of(s); }
      for (int i = 0; i < g.format.size(); i++) g.format.get(i).id = g.id * 100 + i + 1;
      if (g.presale != null) { g.advanceSale = "1"; g.advanceBegintime = now + g.presale[0] * 86400; g.advanceEndtime = now + g.presale[1] * 86400; }
      g.look_number = (int) (g.id % 97) + 3;
      goods.put(g.id, g);
    }
    seed.goodsComments.forEach((id, l) -> l.forEach(c -> { c.id = ++seq; c.pid = Long.parseLong(id); goods.get(c.pid).comments.add(c); }));
    for (int i = 0; i < seed.adverts.size(); i++) seed.adverts.get(i).id = i + 1;
    for (Foodie f : seed.foodie) f.comments.forEach(c -> { c.id = ++seq; c.pid = f.id; });
    for (Show s : seed.shows) s.comments.forEach(c -> { c.id = ++seq; c.pid = s.id; });
    for (Post p : seed.posts) p.comments.forEach(c -> { c.id = ++seq; c.pid = p.id; });
    routes();
  }

  // ---- helpers
  static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
  static String now() { return time(System.currentTimeMillis()); }
  static long cents(double yuan) { return Math.round(yuan * 100); }
  static double yuan(long cents) { return cents / 100.0; }
  static String money(long cents) { return String.format(Locale.US, "%.2f", cents / 100.0); }
  static String hex() { return UUID.randomUUID().toString().replace("-", ""); }

  static <T> T find(Collection<T> l, Predicate<T> p, String notFound) {
    return l.stream().filter(p).findFirst().orElseThrow(() -> fail(notFound));
  }

  static <T> List<Object> all(Collection<T> l, Predicate<T> p, Function<T, Object> f) {
    return l.stream().filter(p).map(f).collect(Collectors.toList());
  }

  /** Page {@code page} (from 1) of {@code size} entries. */
  static <T> List<Object> pg(List<T> l, int page, int size, Function<T, Object> f) {
    int from = (page - 1) * size;
    return from >= l.size() ? new ArrayList<>() : all(l.subList(from, Math.min(l.size(), from + size)), x -> true, f);
  }

  static <T> List<Object> pg(List<T> l, Req r, Function<T, Object> f) { return pg(l, r.page(), PAGE, f); }

  static <T> List<T> where(Collection<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }

  static <T> List<T> newest(Collection<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }

  String url(String name) { return name == null ? "" : name.isEmpty() || name.startsWith("http") ? name : base + "/files/" + name; }
  List<Object> urls(List<String> names) { return all(names, x -> true, this::url); }

  static Object ok(Req r, String msg) { r.msg = msg; return null; }

  private void on(String key, Function<Req, Object> f) { routes.put(key, f); }

  synchronized Object call(String method, String path, Req r) {
    Function<Req, Object> f = routes.get(method + " " + path);
    if (f != null) return f.apply(r);
    boolean other = routes.containsKey(("GET".equals(method) ? "POST " : "GET ") + path);
    throw new Fail(other ? 405 : 404, other ? "请求方式错误" : "接口不存在");
  }

  /** The token's user, else the user named by the username param. */
  U who(Req r) {
    U u = tokens.get(r.token);
    return u != null ? u : users.get(r.s("username"));
  }

  U me(Req r) {
    U u = who(r);
    if (u == null) throw new Fail(401, "请先登录");
    return u;
  }

  U byMobile(String mobile) { return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null); }

  U user(String mobile, String password, String nickname, String username) {
    if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
    if (byMobile(mobile) != null) throw fail("该手机号已注册");
    U u = new U();
    u.id = ++userSeq; u.username = username != null ? username : "u" + u.id; u.mobile = mobile; u.password = password;
    u.nickname = nickname; u.avatar = "avatar-" + u.username + ".png";
    long now = System.currentTimeMillis();
    coupon(u, 1, 1, 500, 0, now - DAY, now + 30 * DAY);
    coupon(u, 2, 2, 2000, 10000, now - DAY, now + 30 * DAY);
    coupon(u, 3, 1, 300, 0, now - 30 * DAY, now - DAY);
    silver(u, 1000, "新用户赠送");
    users.put(u.username, u);
    return u;
  }

  private void coupon(U u, long id, int type, long worth, long amount, long begin, long end) {
    Coupon c = new Coupon();
    c.id = id; c.c_id = ++seq; c.type = type; c.worth = worth; c.amount = amount; c.begin = begin; c.end = end;
    u.coupons.add(c);
  }

  private void silver(U u, long n, String why) {
    if (n == 0) return;
    u.silver += n;
    u.silverLog.add(m("id", ++seq, "content", why, "number", Math.abs(n), "type", n < 0 ? 0 : 1, "time", now()));
  }

  String token(U u) { String t = hex(); tokens.put(t, u); return t; }

  int grade(U u) {
    return count(u, o -> o.status.equals("3")) == 0 ? 1 : u.spent < 50000 ? 2 : u.spent < 200000 ? 3 : u.spent < 500000 ? 4 : 5;
  }

  /** Grade{discount, grade, total}: total is the count (grade 1) or the money still to spend for the next grade. */
  Map<String, Object> gradeJson(U u) {
    int g = grade(u);
    long left = g == 1 ? 100 : g == 2 ? 50000 - u.spent : g == 3 ? 200000 - u.spent : g == 4 ? 500000 - u.spent : 0;
    return m("discount", new double[]{1, 1, 0.98, 0.95, 0.9, 0.85}[g], "grade", g, "total", yuan(left));
  }

  long count(U u, Predicate<Order> p) { return orders.stream().filter(o -> o.by.equals(u.username) && p.test(o)).count(); }

  boolean usable(Coupon c) { return c.status == 0 && c.end > System.currentTimeMillis(); }

  Map<String, Object> userJson(U u, String token) {
    return m("id", String.valueOf(u.id), "username", u.username, "nickname", u.nickname, "mobile", u.mobile,
        "avatar", url(u.avatar), "token", token, "score", u.spent / 100, "sex", u.sex, "birthday", u.birthday,
        "slogan", u.slogan, "money", u.silver, "order_comment", count(u, o -> o.status.equals("3") && o.comment_status == 0),
        "order_Uncollected", count(u, o -> o.status.equals("2")), "order_pay", count(u, o -> o.status.equals("0")),
        "msgCount", commentsOnMine(u).stream().filter(c -> ((Cmt) c[0]).id > u.seenCmt).count(),
        "coupon", u.coupons.stream().filter(this::usable).count(),
        "fabulous", seed.shows.stream().filter(s -> s.by.equals(u.username)).mapToLong(s -> s.likes.size()).sum(),
        "grade", String.valueOf(grade(u)), "hotline", seed.hotline, "wechatId", seed.wechat);
  }

  Good good(long id) { Good g = goods.get(id); if (g == null) throw fail("商品不存在"); return g; }

  /** Spec {@code id} of g; 0 means its first. */
  static Spec spec(Good g, long id) { return id == 0 ? g.format.get(0) : find(g.format, s -> s.id == id, "规格不存在"); }

  String cname(long cid) { Category c = cats.get(cid); return c == null ? "" : c.c_name; }

  List<String> images(Good g) { return List.of(url("g" + g.id + "-1.png"), url("g" + g.id + "-2.png")); }

  long stock(Good g) { return g.format.stream().mapToLong(s -> s.stock).sum(); }

  /** Good, Vanilla and the list fields of GoodDetail. */
  Map<String, Object> goodJson(Good g) {
    return m("id", g.id, "name", g.name, "desc", g.desc, "cname", cname(g.c_id), "c_id", g.c_id, "image_url", images(g),
        "small_image_url", url("g" + g.id + "-s.png"), "look_number", String.valueOf(g.look_number),
        "current_price", g.current_price, "original_price", g.original_price, "stock", stock(g) > 0,
        "advanceSale", g.advanceSale, "video_url", url(g.video_url), "video_img", url("g" + g.id + "-v.png"));
  }

  List<Good> inCategory(long cid) { return where(goods.values(), g -> g.c_id == cid); }

  Map<String, Object> cartJson(Line l) {
    Good g = goods.get(l.gid);
    Spec s = spec(g, l.spec);
    return m("id", l.id, "g_id", g.id, "type", s.id, "number", l.number, "name", g.name, "fname", s.name, "image_url", images(g),
        "current_price", money(cents(s.price)), "price", money(cents(s.price)), "selected", false, "advanceSale", g.advanceSale,
        "goods_status", 1, "stock", s.stock);
  }

  Line line(U u, long id) { return find(u.cart, l -> l.id == id, "购物车中没有该商品"); }

  Map<String, Object> cmtJson(Cmt c) {
    U a = users.get(c.by);
    return m("id", c.id, "pid", c.pid, "username", c.by, "account", c.by, "nickname", a == null ? "" : a.nickname,
        "avatar", a == null ? "" : url(a.avatar), "content", c.content, "time", c.time, "image_url", urls(c.images),
        "img", c.images.isEmpty() ? "" : url(c.images.get(0)));
  }

  /** Adds a comment by u on item pid to l and answers it as the one-element list the app prepends. */
  Object comment(U u, long pid, List<Cmt> l, Req r) {
    if (!r.has("content")) throw fail("请输入评论内容");
    Cmt c = new Cmt();
    c.id = ++seq; c.pid = pid; c.by = u.username; c.content = r.s("content"); c.time = now();
    l.add(c);
    r.msg = "评论成功";
    return List.of(cmtJson(c));
  }

  List<Object> commentPage(List<Cmt> l, Req r) { return pg(newest(l), r, this::cmtJson); }

  /** Comments by others on u's shows and posts, each with the item's cover image, newest first. */
  List<Object[]> commentsOnMine(U u) {
    List<Object[]> l = new ArrayList<>();
    for (Show s : seed.shows) if (s.by.equals(u.username))
      for (Cmt c : s.comments) if (!c.by.equals(u.username)) l.add(new Object[]{c, cover(s)});
    for (Post p : seed.posts) if (p.by.equals(u.username))
      for (Cmt c : p.comments) if (!c.by.equals(u.username))
        l.add(new Object[]{c, url(p.content.stream().map(x -> x.get("img")).filter(Objects::nonNull).findFirst().orElse(""))});
    l.sort((a, b) -> Long.compare(((Cmt) b[0]).id, ((Cmt) a[0]).id));
    return l;
  }

  String cover(Show s) { return s.urls.isEmpty() ? "" : url(s.urls.get(s.look_type == 3 && s.urls.size() > 1 ? 1 : 0)); }

  Show show(long id) { return find(seed.shows, s -> s.id == id, "秀啦不存在"); }

  Map<String, Object> showJson(Show s) {
    U a = users.get(s.by);
    return m("avatar", url(a.avatar), "content", s.content, "content_url", urls(s.urls), "end_content", s.end_content,
        "fabulous_number", s.likes.size(), "look_type", s.look_type, "id", s.id, "nickname", a.nickname, "push_time", s.time,
        "account", s.by);
  }

  Post post(long id) { return find(seed.posts, p -> p.id == id, "帖子不存在"); }

  /** Yuzhi and YuzhiDetail. */
  Map<String, Object> postJson(Post p) {
    U a = users.get(p.by);
    return m("avatar", url(a.avatar), "comment_number", p.comments.size(), "id", p.id, "look_number", String.valueOf(p.look),
        "nickname", a.nickname, "time", p.time, "title", p.title, "account", p.by,
        "content", all(p.content, x -> true, x -> m("img", x.get("img") == null ? null : url(x.get("img")), "text", x.get("text"))));
  }

  Foodie foodie(long id) { return find(seed.foodie, f -> f.id == id, "内容不存在"); }

  Map<String, Object> foodieJson(Foodie f) {
    return m("comment_number", f.comments.size(), "desc", f.desc, "info", f.info, "id", f.id, "look_number", String.valueOf(f.look_number),
        "time", f.time, "video_url", url(f.video), "coverImg", url("foodie" + f.id + ".png"));
  }

  Map<String, Object> msgJson(Msg x) {
    return m("id", x.id, "title", x.title, "push_time", x.push_time, "content", x.content, "image_url", url("msg" + x.id + ".png"), "msg_desc", x.msg_desc);
  }

  Map<String, Object> addrJson(Addr a) {
    return m("id", a.id, "name", a.name, "phone", a.phone, "city", a.city, "info", a.info, "status", a.status, "number", a.number);
  }

  Addr addr(U u, long id) { return find(u.addrs, a -> a.id == id, "地址不存在"); }

  /** Sets a's fields from the form; status 1 (or being the only candidate) makes it the one default. */
  void fillAddr(Addr a, Req r, U u) {
    a.name = r.s("name"); a.phone = r.s("phone"); a.city = r.s("city"); a.info = r.s("info"); a.number = r.s("number");
    if (a.name.isEmpty() || a.phone.isEmpty() || a.city.isEmpty() || a.info.isEmpty()) throw fail("请填写完整的收货信息");
    if (!a.phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
    a.status = r.s("status").equals("1") || u.addrs.stream().noneMatch(x -> x != a && x.status == 1) ? 1 : 0;
    if (a.status == 1) u.addrs.forEach(x -> { if (x != a) x.status = 0; });
  }

  Map<String, Object> couponJson(Coupon c) {
    return m("id", c.id, "c_id", c.c_id, "type", c.type, "worth", yuan(c.worth), "amount", yuan(c.amount),
        "begin_time", time(c.begin), "end_time", time(c.end), "checked", false);
  }

  Map<String, Object> orderGoods(Order o, OLine l) {
    return m("g_id", l.gid, "g_type", goods.get(l.gid).plain ? "0" : l.fname, "fName", l.fname, "id", o.lines.indexOf(l) + 1L,
        "image_url", images(goods.get(l.gid)), "name", l.name, "number", l.number, "o_id", String.valueOf(o.id),
        "price", yuan(l.price), "g_type_id", l.spec, "advanceSale", l.advanceSale);
  }

  static int paid(Order o) { return "123".contains(o.status) ? 1 : 0; }

  Map<String, Object> orderJson(Order o) {
    return m("comment_status", o.comment_status, "goods", orderGoods(o, o.lines.get(0)), "id", o.id, "order_number", o.no,
        "order_status", o.status, "pay_status", paid(o), "status", paid(o), "time", o.time, "total", money(o.total));
  }

  Map<String, Object> orderDetail(Order o) {
    Map<String, String> c = seed.courier;
    return m("order_number", o.no, "time", o.time, "delivery_type", o.delivery_type, "pay_type", o.pay_type, "courier_id", o.courier_id,
        "courier_user", o.courier ? m("name", c.get("name"), "avatar", url("courier.png"), "number", c.get("number"), "phone", c.get("phone")) : null,
        "coupon", yuan(o.coupon), "silver", yuan(o.silver), "total", yuan(o.total), "status", paid(o),
        "subtotal", yuan(o.subtotal), "name", o.name, "phone", o.phone, "address", o.address,
        "goods", all(o.lines, x -> true, l -> orderGoods(o, l)), "order_status", o.status,
        "comment_status", o.comment_status, "remarks", o.remarks, "deliveryTime", o.deliveryTime, "freightPrice", yuan(o.freight));
  }

  Order order(U u, String no) { return find(orders, o -> o.no.equals(no) && o.by.equals(u.username), "订单不存在"); }

  /** Prices of the goods JSON of compute_on and create_order, with freight, coupon and silver deductions (in cents). */
  static final class Calc { List<OLine> lines = new ArrayList<>(); List<Long> cartIds = new ArrayList<>(); long sub, freight, left, limit, coupon, silver, total; Coupon c; int delivery; }

  Calc calc(U u, Req r) {
    Calc c = new Calc();
    GoodsReq[] req;
    try { req = GSON.fromJson(r.s("goods"), GoodsReq[].class); } catch (RuntimeException e) { throw fail("商品参数错误"); }
    if (req == null || req.length == 0) throw fail("请选择商品");
    for (GoodsReq q : req) {
      if (q.gid == null || q.number == null || q.number <= 0) throw fail("商品参数错误");
      Good g = good(q.gid);
      Spec s = spec(g, q.type_id == null ? 0 : q.type_id);
      if (q.number > s.stock) throw fail("库存不足：" + g.name);
      OLine l = new OLine();
      l.gid = g.id; l.spec = s.id; l.number = q.number; l.price = cents(s.price); l.name = g.name; l.fname = s.name; l.advanceSale = g.advanceSale;
      c.lines.add(l);
      c.sub += l.price * l.number;
      if (q.shopcarId != null) c.cartIds.add(q.shopcarId);
    }
    c.delivery = r.s("delivery_type").equals("2") ? 2 : 1;
    c.limit = cents(seed.freightLimit);
    boolean free = c.sub >= c.limit;
    c.freight = free ? 0 : cents(c.delivery == 2 ? seed.freightOwn : seed.freightExpress);
    c.left = free ? 0 : c.limit - c.sub;
    if (r.has("coupon_id")) {
      long id = r.n("coupon_id");
      c.c = find(u.coupons, x -> x.c_id == id && usable(x), "优惠券不可用");
      if (c.sub < c.c.amount) throw fail("未满足优惠券使用条件：满" + money(c.c.amount) + "元可用");
      c.coupon = Math.min(c.c.worth, c.sub);
    }
    if (r.s("silver_status").equals("1")) c.silver = Math.min(u.silver, c.sub + c.freight - c.coupon);
    c.total = c.sub + c.freight - c.coupon - c.silver;
    return c;
  }

  void restock(Order o, int sign) { for (OLine l : o.lines) spec(goods.get(l.gid), l.spec).stock += sign * l.number; }

  // ---- SMS codes, one per (mobile, event); nothing is sent: the code is logged and readable through ShopServer.smsCode
  void sendSms(Req r, String event) {
    String mobile = r.s("mobile");
    if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
    String code = String.format("%06d", rnd.nextInt(1_000_000));
    sms.put(mobile + "/" + event, new String[]{code, String.valueOf(System.currentTimeMillis())});
    System.out.println("[sms] mobile=" + mobile + " event=" + event + " code=" + code);
    r.msg = "验证码已发送";
  }

  void checkSms(String mobile, String event, String code) {
    String[] v = sms.get(mobile + "/" + event);
    if (v == null || !v[0].equals(code) || System.currentTimeMillis() - Long.parseLong(v[1]) > 600_000) throw fail("验证码错误");
  }

  static <T> T parse(String json, Type t, String bad) {
    try { return GSON.fromJson(json, t); } catch (RuntimeException e) { throw fail(bad); }
  }

  private void routes() {
    // ---- catalogue and content
    on("GET /api/goods", r -> pg(inCategory(r.n("cId")), r, this::goodJson));
    on("GET /api/index/pinGoods", r -> pg(inCategory(r.n("id")), r, this::goodJson));
    on("GET /api/index/dishGoods", r -> pg(inCategory(r.n("id")), r, this::goodJson));
    on("GET /api/index/search", r -> pg(where(goods.values(), g -> (g.name + g.desc + cname(g.c_id)).toLowerCase().contains(r.s("name").toLowerCase())),
        r, this::goodJson));
    on("GET /api/index/category", r -> seed.categories.get("category"));
    on("GET /api/index/pincategory", r -> seed.categories.get("pincategory"));
    on("GET /api/index/dish", r -> seed.categories.get("dish"));
    on("GET /api/index/qingshi_category", r -> seed.categories.get("qingshi"));
    on("GET /api/index/SearchKeyword", r -> all(seed.hotWords, w -> true, w -> m("id", seed.hotWords.indexOf(w) + 1L, "keyword", w)));
    on("GET /api/index/notice", r -> seed.notices);
    on("GET /api/index/vanilla", r -> pg(seed.vanilla, r.page(), r.has("count") ? (int) Math.max(1, r.n("count")) : PAGE,
        id -> goodJson(goods.get(id))));
    on("GET /api/index/foodie", r -> pg(seed.foodie, r, this::foodieJson));
    on("GET /api/index/foodieIinfo", r -> { Foodie f = foodie(r.n("id")); f.look_number++; return foodieJson(f); });
    on("GET /api/index/foodieComment", r -> commentPage(foodie(r.n("id")).comments, r));
    on("GET /api/index/foodieInsert", r -> { Foodie f = foodie(r.n("id")); return comment(me(r), f.id, f.comments, r); });
    on("GET /api/system/advert", r -> all(seed.adverts, a -> a.type == r.n("type"), a -> m("id", a.id, "type", a.type,
        "content_image", url("advert" + a.id + ".png"), "content_video", url(a.video), "content_url", a.content_url)));
    on("GET /api/system/startPage", r -> urls(seed.startPage));
    on("GET /api/system/aboutUs", r -> m("title", seed.aboutUs.get("title"), "content", seed.aboutUs.get("content"), "logo", url("logo.png"),
        "hotline", seed.hotline, "wechat", seed.wechat, "version", version));
    on("GET /api/system/message", r -> all(seed.messages, x -> true, this::msgJson));
    on("GET /api/system/msgInfo", r -> msgJson(find(seed.messages, x -> x.id == r.n("id"), "消息不存在")));
    on("GET /api/user/get_sysmsg", r -> pg(seed.messages, r, this::msgJson));
    on("GET /api/system/ruleText", r -> m("content", seed.ruleText));
    on("GET /api/system/userTip", r -> m("content", seed.userTip));
    on("GET /api/system/get_version", r -> m("newversion", version,
        "packagesize", String.format(Locale.US, "%.1fKB", ShopServer.apk(version).length / 1024.0),
        "content", seed.versionContent, "downloadurl", url("evdatec-" + version + ".apk")));
    on("POST /api/common/upload", r -> {
      if (r.files.isEmpty()) throw fail("请选择文件");
      List<String> l = new ArrayList<>();
      for (FilePart f : r.files) {
        String ext = f.name != null && f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = "up" + (++seq) + ext;
        uploads.put(name, f);
        l.add(url(name));
      }
      r.msg = "上传成功";
      return m("url", l);
    });

    // ---- goods detail, collection, footprints
    on("GET /api/goods/detail", r -> {
      Good g = good(r.n("id"));
      U u = who(r);
      g.look_number++;
      Map<String, Object> d = goodJson(g), gr = u == null ? null : gradeJson(u);
      d.putAll(m("content", g.desc, "step", g.step, "c_name", cname(g.c_id), "house", u != null && u.house.contains(g.id) ? 1 : 0,
          "grade", gr == null ? null : m("grade", "" + gr.get("grade"), "total", "" + gr.get("total"), "discount", "" + gr.get("discount")),
          "format", all(g.format, s -> true, s -> m("id", s.id, "name", s.name, "price", money(cents(s.price)), "stock", s.stock)),
          "flavoring", g.flavoring, "material", g.material, "advanceBegintime", g.advanceBegintime, "advanceEndtime", g.advanceEndtime,
          "reserveCount", String.valueOf(g.reserveCount), "single", g.single, "stock", stock(g)));
      return d;
    });
    on("POST /api/goods/save_house", r -> {
      U u = me(r);
      long id = good(r.n("goodsId")).id;
      boolean on = !u.house.remove(id);
      if (on) u.house.add(id);
      r.msg = on ? "收藏成功" : "已取消收藏";
      return m("house", on ? 1 : 0);
    });
    on("GET /api/goods/goodsComment", r -> all(newest(good(r.n("id")).comments), c -> true, this::cmtJson));
    on("GET /api/personal/house", r -> pg(newest(me(r).house), r, id -> goodJson(goods.get(id))));
    on("GET /api/personal/recordInc", r -> {
      U u = who(r);
      long id = good(r.n("id")).id;
      if (u != null) { u.record.remove(id); u.record.put(id, now()); }
      return null;
    });
    on("GET /api/personal/record", r -> {
      U u = me(r);
      return pg(newest(u.record.keySet()), r, id -> {
        Map<String, Object> j = goodJson(goods.get(id));
        j.putAll(m("g_id", id, "time", u.record.get(id)));
        return j;
      });
    });
    on("POST /api/personal/del_record", r -> { me(r).record.clear(); r.msg = "已清空"; return List.of(); });

    // ---- cart: number is a signed delta on the line shopcarId, or on the line of the same goods and spec
    on("GET /api/cart/cartList/list", r -> all(newest(me(r).cart), l -> true, this::cartJson));
    on("POST /api/cart/add", r -> {
      U u = me(r);
      long n = r.n("number");
      Line line;
      if (r.has("shopcarId")) line = line(u, r.n("shopcarId"));
      else {
        Good g = good(r.n("gid"));
        Spec s = spec(g, r.n("type"));
        if (n <= 0) throw fail("数量有误");
        line = u.cart.stream().filter(l -> l.gid == g.id && l.spec == s.id).findFirst().orElse(new Line());
        line.gid = g.id; line.spec = s.id;
      }
      n += line.number;
      if (n <= 0) { u.cart.remove(line); return ok(r, "已移出购物车"); }
      if (n > spec(goods.get(line.gid), line.spec).stock) throw fail("库存不足");
      if (line.id == 0) { line.id = ++seq; u.cart.add(line); }
      line.number = (int) n;
      r.msg = "添加成功";
      return m("id", line.id, "number", line.number);
    });
    on("GET /api/cart/del", r -> { U u = me(r); u.cart.remove(line(u, r.n("id"))); return ok(r, "删除成功"); });
    on("GET /api/cart/priceSum", r -> {
      List<String> ids = Arrays.asList(r.s("ids").replace(" ", "").split(","));
      return money(me(r).cart.stream().filter(l -> ids.contains(String.valueOf(l.id)))
          .mapToLong(l -> cents(spec(goods.get(l.gid), l.spec).price) * l.number).sum());
    });

    // ---- accounts
    on("GET /api/sms/sendRegister", r -> {
      String event = r.has("event") ? r.s("event") : "register";
      if (event.equals("register") && byMobile(r.s("mobile")) != null) throw fail("该手机号已注册");
      sendSms(r, event);
      return "";
    });
    on("GET /api/sms/sendForgetPwd", r -> {
      if (byMobile(r.s("mobile")) == null) throw fail("该手机号未注册");
      sendSms(r, "resetpwd");
      return "";
    });
    on("GET /api/sms/check", r -> { checkSms(r.s("mobile"), r.s("event"), r.s("captcha")); return ok(r, "验证成功"); });
    on("POST /api/user/register", r -> {
      String mobile = r.s("mobile");
      checkSms(mobile, "register", r.s("captcha"));
      if (r.s("password").length() < 6) throw fail("密码不能少于6位");
      U u = user(mobile, r.s("password"), "用户" + mobile.substring(7), null);
      sms.remove(mobile + "/register");
      r.msg = "注册成功";
      return userJson(u, token(u));
    });
    on("POST /api/user/resetpwd", r -> {
      U u = byMobile(r.s("mobile"));
      if (u == null) throw fail("该手机号未注册");
      checkSms(u.mobile, "resetpwd", r.s("captcha"));
      if (r.s("newPwd").length() < 6) throw fail("密码不能少于6位");
      u.password = r.s("newPwd");
      sms.remove(u.mobile + "/resetpwd");
      return ok(r, "密码已重置");
    });
    on("POST /api/user/login", r -> {
      r.msg = "登录成功";
      if (r.s("type").equals("2")) {
        // A real WeChat login exchanges the code with WeChat's OAuth service for an openid. This
        // stub calls no outside service and only knows codes put into wxCodes beforehand, each
        // usable once since it is removed here.
        String openid = wxCodes.remove(r.s("code"));
        if (openid == null) throw fail("微信授权失败");
        U u = users.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
        if (u != null) return m("bindMobile", true, "userinfo", userJson(u, token(u)));
        U ghost = new U();
        ghost.username = ""; ghost.nickname = "微信用户"; ghost.mobile = ""; ghost.avatar = "";
        Map<String, Object> info = userJson(ghost, "");
        info.putAll(m("id", "", "wechatId", openid));
        return m("bindMobile", false, "userinfo", info);
      }
      if (!r.has("mobile")) throw fail("请输入手机号");
      U u = byMobile(r.s("mobile"));
      if (u == null) throw fail("账号不存在");
      if (u.password == null || !u.password.equals(r.s("password"))) throw fail("密码错误");
      return userJson(u, token(u));
    });
    on("POST /api/user/bind_mobile_for_register", r -> {
      String mobile = r.s("mobile"), openid = r.s("openid");
      if (!openids.contains(openid)) throw fail("微信授权已失效，请重新登录");
      checkSms(mobile, "third", r.s("captcha"));
      if (users.values().stream().anyMatch(x -> openid.equals(x.openid))) throw fail("该微信已绑定其他手机号");
      U u = byMobile(mobile);
      if (u == null) u = user(mobile, null, "微信用户" + mobile.substring(7), null);
      if (u.openid != null) throw fail("该手机号已绑定其他微信");
      u.openid = openid;
      sms.remove(mobile + "/third");
      return ok(r, "绑定成功");
    });
    on("GET /api/personal/information", r -> { U u = me(r); return userJson(u, tokens.get(r.token) == u ? r.token : ""); });
    on("POST /api/personal/editInfo", r -> {
      U u = me(r);
      boolean nick = r.p.containsKey("nickname"), slogan = r.p.containsKey("slogan");
      if (!(r.has("avatar") || r.has("sex") || nick || slogan || r.has("birthday"))) throw fail("没有要修改的内容");
      if (r.has("sex") && !r.s("sex").matches("[12]")) throw fail("性别有误");
      if (nick && !r.has("nickname")) throw fail("昵称不能为空");
      if (r.has("avatar")) u.avatar = r.s("avatar");
      if (r.has("sex")) u.sex = (int) r.n("sex");
      if (nick) u.nickname = r.s("nickname");
      if (slogan) u.slogan = r.s("slogan");
      if (r.has("birthday")) u.birthday = r.s("birthday");
      return ok(r, "修改成功");
    });
    on("POST /api/personal/feedback", r -> {
      if (!r.has("content")) throw fail("请输入反馈内容");
      U u = who(r);
      feedback.add((u == null ? "" : u.username) + ": " + r.s("content"));
      return ok(r, "感谢您的反馈");
    });
    on("GET /api/personal/grade", r -> gradeJson(me(r)));
    on("GET /api/personal/silver", r -> { U u = me(r); return m("money", u.silver, "log", pg(newest(u.silverLog), r, x -> x)); });
    on("GET /api/personal/Coupon", r -> {
      long type = r.n("type"), now = System.currentTimeMillis();
      return all(me(r).coupons, type == 0 ? this::usable : type == 1 ? c -> c.status == 1 : c -> c.status == 0 && c.end <= now, this::couponJson);
    });

    // ---- addresses
    on("GET /api/personal/addressList", r -> all(me(r).addrs, a -> true, this::addrJson));
    on("POST /api/personal/default", r -> {
      U u = me(r);
      Addr a = addr(u, r.n("id"));
      u.addrs.forEach(x -> x.status = x == a ? 1 : 0);
      r.msg = "设置成功";
      return all(u.addrs, x -> true, this::addrJson);
    });
    on("POST /api/personal/addAddress", r -> {
      U u = me(r);
      Addr a = new Addr();
      fillAddr(a, r, u);
      a.id = ++seq;
      u.addrs.add(a);
      r.msg = "添加成功";
      return addrJson(a);
    });
    on("POST /api/personal/editAddress", r -> { U u = me(r); fillAddr(addr(u, r.n("id")), r, u); return ok(r, "保存成功"); });
    on("POST /api/personal/del_address", r -> {
      U u = me(r);
      u.addrs.remove(addr(u, r.n("adId")));
      if (!u.addrs.isEmpty() && u.addrs.stream().noneMatch(x -> x.status == 1)) u.addrs.get(0).status = 1;
      return ok(r, "删除成功");
    });
    on("GET /api/orderpay/address", r -> me(r).addrs.stream().filter(a -> a.status == 1).findFirst().map(this::addrJson).orElse(null));

    // ---- orders and payment: statuses "0" unpaid, "1" paid (待配送), "2" shipped, "3" received, "4" cancelled
    on("POST /api/orderpay/init_order", r -> {
      U u = me(r);
      return m("couponCount", u.coupons.stream().filter(this::usable).count(),
          "sliver", m("all_silver", String.valueOf(u.silver), "deduction_silver", money(u.silver)),
          "grade", m("grade", String.valueOf(grade(u))));
    });
    on("GET /api/orderpay/compute_on", r -> {
      Calc c = calc(me(r), r);
      return m("subtotal", yuan(c.sub), "freightPrice", yuan(c.freight), "totalFreightPriceLimit", yuan(c.limit),
          "freightPriceLimit", yuan(c.left), "coupon", yuan(c.coupon), "silver", yuan(c.silver), "total", yuan(c.total));
    });
    on("POST /api/orderpay/create_order", r -> {
      U u = me(r);
      Calc c = calc(u, r);
      Addr a = find(u.addrs, x -> String.valueOf(x.id).equals(r.s("address_id")), "请选择收货地址");
      Order o = new Order();
      o.id = ++seq;
      o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
      o.by = u.username; o.time = now(); o.lines = c.lines; o.delivery_type = c.delivery;
      o.subtotal = c.sub; o.freight = c.freight; o.coupon = c.coupon; o.silver = c.silver; o.total = c.total;
      o.name = a.name; o.phone = a.phone; o.address = a.city + " " + a.info;
      o.remarks = r.s("remarks"); o.deliveryTime = r.s("deliveryTime");
      restock(o, -1);
      u.cart.removeIf(l -> c.cartIds.contains(l.id));
      if (c.c != null) { c.c.status = 1; o.usedCoupon = c.c; }
      silver(u, -c.silver, "订单抵扣 " + o.no);
      orders.add(o);
      r.msg = "下单成功";
      return m("order_number", o.no);
    });
    on("POST /api/orderpay/pay", r -> {
      Order o = order(me(r), r.s("order_number"));
      if (!o.status.equals("0")) throw fail("订单不是待付款状态");
      String type = r.s("pay_type"), nonce = hex(), ts = String.valueOf(System.currentTimeMillis() / 1000);
      if (!type.equals("1") && !type.equals("2")) throw fail("请选择支付方式");
      o.pay_type = Integer.parseInt(type);
      Map<String, Object> pay = m("package", "", "appid", "", "noncestr", "", "partnerid", "", "payResult", o.total == 0,
          "prepayid", "", "sign", "", "timestamp", "");
      // Only a zero total is marked paid by this stub. Any other total leaves the order unpaid and
      // returns payment fields whose sign and prepay id are random hex, not values signed for a
      // real WeChat or Alipay payment.
      if (o.total == 0) { o.status = "1"; r.msg = "支付成功"; }
      else if (type.equals("2")) pay.putAll(m("noncestr", nonce, "timestamp", ts, "sign", "app_id=2021000000000000&method=alipay.trade.app.pay"
          + "&out_trade_no=" + o.no + "&total_amount=" + money(o.total) + "&timestamp=" + ts + "&sign=" + hex()));
      else pay.putAll(m("package", "Sign=WXPay", "appid", "wx0000000000000000", "noncestr", nonce, "partnerid", "1900000109",
          "prepayid", "wx" + hex(), "sign", hex().toUpperCase(), "timestamp", ts));
      return pay;
    });
    on("POST /api/orderpay/cancel", r -> {
      U u = me(r);
      Order o = order(u, r.s("order_number"));
      if (!o.status.equals("0")) throw fail("只有待付款的订单可以取消");
      o.status = "4";
      restock(o, 1);
      if (o.usedCoupon != null) o.usedCoupon.status = 0;
      silver(u, o.silver, "订单取消退回 " + o.no);
      return ok(r, "订单已取消");
    });
    on("POST /api/orderpay/comfirm", r -> {
      U u = me(r);
      Order o = order(u, r.s("order_number"));
      if (!o.status.equals("2")) throw fail("订单不是待收货状态");
      o.status = "3";
      u.spent += o.total;
      silver(u, o.total / 100, "确认收货奖励 " + o.no);
      return ok(r, "已确认收货");
    });
    on("POST /api/orderpay/comment", r -> {
      U u = me(r);
      Order o = order(u, r.s("order_number"));
      if (!o.status.equals("3")) throw fail("订单完成后才能评价");
      if (o.comment_status == 1) throw fail("订单已评价");
      List<String> imgs = new ArrayList<>();
      for (String s : r.s("image_url").split(",")) if (!s.trim().isEmpty()) imgs.add(s.trim());
      for (OLine l : o.lines) {
        List<Cmt> cs = goods.get(l.gid).comments;
        comment(u, l.gid, cs, r);
        cs.get(cs.size() - 1).images = imgs;
      }
      o.comment_status = 1;
      return ok(r, "评价成功");
    });
    on("GET /api/personal/order", r -> {
      U u = me(r);
      int t = (int) r.n("type");
      if (t < 0 || t > 5) throw fail("参数错误：type");
      String st = new String[]{"", "0", "2", "3", "1", "3"}[t];
      return pg(where(newest(orders), o -> o.by.equals(u.username) && o.status.startsWith(st)
          && (t != 5 || o.comment_status == 0)), r, this::orderJson);
    });
    on("GET /api/personal/orderInfo", r -> {
      U u = me(r);
      return orderDetail(find(orders, o -> o.id == r.n("id") && o.by.equals(u.username), "订单不存在"));
    });

    // ---- shows (placard): index by page, keyword, or an author's username (then unpaged)
    on("GET /api/placard/index", r -> pg(where(newest(seed.shows), s -> (!r.p.containsKey("username") || s.by.equals(r.s("username")))
        && (s.content + s.end_content + users.get(s.by).nickname).contains(r.s("keyword"))),
        r.page(), r.has("page") ? PAGE : Integer.MAX_VALUE, this::showJson));
    on("GET /api/user/get_user_list", r -> all(users.values(), u -> r.has("nickname") && u.nickname.contains(r.s("nickname")), u -> userJson(u, "")));
    on("GET /api/placard/info", r -> {
      Show s = show(r.n("id"));
      U u = who(r);
      Map<String, Object> j = showJson(s);
      j.putAll(m("comment_number", s.comments.size(), "fabulous", u != null && s.likes.contains(u.username) ? 1 : 0, "account", s.by));
      return j;
    });
    on("GET /api/placard/fabulousInc", r -> {
      U u = me(r);
      Show s = show(r.n("id"));
      boolean like = r.s("type").equals("1");
      if (like) s.likes.add(u.username); else s.likes.remove(u.username);
      r.msg = like ? "点赞成功" : "已取消点赞";
      return m("fabulous_number", s.likes.size());
    });
    on("POST /api/placard/comment", r -> { Show s = show(r.n("pid")); return comment(me(r), s.id, s.comments, r); });
    on("GET /api/placard/commentList", r -> commentPage(show(r.n("id")).comments, r));
    on("GET /api/placard/delComment", r -> {
      U u = me(r);
      Show s = show(r.n("pid"));
      Cmt c = find(s.comments, x -> x.id == r.n("id"), "评论不存在");
      if (!c.by.equals(u.username)) throw new Fail(403, "只能删除自己的评论");
      s.comments.remove(c);
      return ok(r, "删除成功");
    });
    on("GET /api/placard/delete", r -> {
      Show s = show(r.n("id"));
      if (!s.by.equals(me(r).username)) throw new Fail(403, "只能删除自己发布的内容");
      seed.shows.remove(s);
      return ok(r, "删除成功");
    });
    on("POST /api/placard/add", r -> {
      U u = me(r);
      int type = (int) r.n("look_type");
      if (type < 1 || type > 3) throw fail("参数错误：look_type");
      String cu = r.s("content_url");
      List<String> l = cu.startsWith("[") ? parse(cu, new TypeToken<List<String>>() {}.getType(), "参数错误：content_url")
          : Arrays.stream(cu.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
      if (type != 1 && l.isEmpty()) throw fail("请上传图片或视频");
      if (type == 1 && !r.has("content")) throw fail("请输入内容");
      Show s = new Show();
      s.id = ++seq; s.by = u.username; s.look_type = type; s.content = r.s("content"); s.end_content = r.s("end_content");
      s.time = now(); s.urls = l;
      seed.shows.add(s);
      r.msg = "发布成功";
      return m("id", s.id);
    });
    on("GET /api/personal/show", r -> {
      U u = me(r);
      return pg(where(newest(seed.shows), s -> s.by.equals(u.username)), r, this::showJson);
    });
    on("GET /api/user/get_comment", r -> {
      U u = me(r);
      List<Object[]> l = commentsOnMine(u);
      if (r.page() == 1 && !l.isEmpty()) u.seenCmt = Math.max(u.seenCmt, ((Cmt) l.get(0)[0]).id);
      return pg(l, r, x -> {
        Map<String, Object> j = cmtJson((Cmt) x[0]);
        j.put("img", x[1]);
        return j;
      });
    });

    // ---- posts (yuzhi)
    on("GET /api/yuzhi/index", r -> pg(newest(seed.posts), r, this::postJson));
    on("GET /api/yuzhi/info", r -> { Post p = post(r.n("id")); p.look++; return postJson(p); });
    on("GET /api/yuzhi/commentList", r -> commentPage(post(r.n("id")).comments, r));
    on("POST /api/yuzhi/comment", r -> { Post p = post(r.n("pid")); return comment(me(r), p.id, p.comments, r); });
    on("POST /api/yuzhi/add", r -> {
      U u = me(r);
      if (!r.has("title")) throw fail("请输入标题");
      List<Map<String, String>> content = parse(r.s("content"), new TypeToken<List<Map<String, String>>>() {}.getType(), "内容格式错误");
      if (content == null || content.isEmpty()) throw fail("请输入内容");
      Post p = new Post();
      p.id = ++seq; p.by = u.username; p.title = r.s("title"); p.time = now(); p.content = content;
      seed.posts.add(p);
      r.msg = "发布成功";
      return m("id", p.id);
    });
    on("POST /api/yuzhi/delete", r -> {
      Post p = post(r.n("id"));
      if (!p.by.equals(me(r).username)) throw new Fail(403, "只能删除自己发布的内容");
      seed.posts.remove(p);
      return ok(r, "删除成功");
    });
    on("GET /api/personal/placard", r -> {
      U u = me(r);
      return pg(where(newest(seed.posts), p -> p.by.equals(u.username)), r, this::postJson);
    });
  }
}
