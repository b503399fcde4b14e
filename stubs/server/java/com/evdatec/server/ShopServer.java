// Stand-in for the shop's HTTP server, used by tests and the start command: HTTP plumbing, served files and the Java API for tests.
package com.evdatec.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.*;

/**
* In-memory shop server on 127.0.0.1: {@code ShopServer s = ShopServer.start(0); s.url(); ... s.stop();}.
* Answers {code, msg, data} (code 200 = success); files (generated images, uploads, the APK) under /files/.
*/
public final class ShopServer {
  private static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private static final Map<String, byte[]> APKS = new HashMap<>();

  private final HttpServer http;
  private final ExecutorService pool;
  private final String url;
  private final Shop shop;

  private ShopServer(HttpServer http, ExecutorService pool) {
    this.http = http;
    this.pool = pool;
    url = "http://127.0.0.1:" + http.getAddress().getPort();
    shop = new Shop(url);
  }

  /** Binds 127.0.0.1 on {@code port} (0 = a free port) and starts serving. */
  public static ShopServer start(int port) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
    ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
    ShopServer s = new ShopServer(http, pool);
    http.createContext("/", ex -> {
      try { s.handle(ex); } catch (Throwable t) { t.printStackTrace(); } finally { ex.close(); }
    });
    http.setExecutor(pool);
    http.start();
    return s;
  }

  /** "http://127.0.0.1:PORT", no trailing slash. */
  public String url() { return url; }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  // ---- test hooks

  /** The last SMS code sent to mobile for event ("register", "resetpwd", "third"), or null. */
  public String smsCode(String mobile, String event) {
    synchronized (shop) { String[] v = shop.sms.get(mobile + "/" + event); return v == null ? null : v[0]; }
  }

  /** Registers a WeChat auth code (single use, as WeChat's) standing for openid at /api/user/login type=2. */
  public void wechatCode(String code, String openid) {
    synchronized (shop) { shop.wxCodes.put(code, openid); shop.openids.add(openid); }
  }

  /** The version get_version reports (default "1.3.5"); its APK is served at the reported downloadurl. */
  public void setVersion(String version) { synchronized (shop) { shop.version = version; } }

  public String version() { synchronized (shop) { return shop.version; } }

  /** Creates an account (with the new-user coupons and 1000 silver); returns its username. */
  public String createUser(String mobile, String password, String nickname) {
    synchronized (shop) { return shop.user(mobile, password, nickname, null).username; }
  }

  /** A new token for the account of mobile, as a password login would give. */
  public String login(String mobile) {
    synchronized (shop) { return shop.token(Objects.requireNonNull(shop.byMobile(mobile), "no account " + mobile)); }
  }

  /** Order numbers of a user, oldest first. */
  public List<String> orderNumbers(String username) {
    synchronized (shop) { List<String> l = new ArrayList<>(); shop.orders.forEach(o -> { if (o.by.equals(username)) l.add(o.no); }); return l; }
  }

  /** The order's status "0".."4". */
  public String orderStatus(String orderNumber) { synchronized (shop) { return order(orderNumber).status; } }

  /** Marks an unpaid order paid ("0" → "1", 待配送); /pay itself never completes a payment. */
  public void markPaid(String orderNumber) { move(orderNumber, "0", "1"); }

  /** Ships a paid order ("1" → "2", 待收货), with a courier (own delivery) or a tracking number (express). */
  public void ship(String orderNumber) {
    synchronized (shop) {
      Shop.Order o = move(orderNumber, "1", "2");
      o.courier = o.delivery_type == 2;
      o.courier_id = o.courier ? "" : "SF" + o.id;
    }
  }

  private final Set<String> failNext = Collections.synchronizedSet(new HashSet<>());

  /** The next call to path answers code 500 "服务器错误", as a failing server would. */
  public void failNext(String path) { failNext.add(path); }

  /** Feedback received, each "username: content". */
  public List<String> feedback() { synchronized (shop) { return new ArrayList<>(shop.feedback); } }

  private Shop.Order order(String no) {
    return shop.orders.stream().filter(o -> o.no.equals(no)).findFirst().orElseThrow(() -> new IllegalArgumentException("no order " + no));
  }

  private Shop.Order move(String no, String from, String to) {
    synchronized (shop) {
      Shop.Order o = order(no);
      if (!o.status.equals(from)) throw new IllegalStateException("order " + no + " is " + o.status + ", not " + from);
      o.status = to;
      return o;
    }
  }

  /** Starts on the given port (default 8080) and prints the URL; stops on Ctrl-C. */
  public static void main(String[] args) throws IOException {
    ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    System.out.println("Shop stand-in listening on " + s.url() + "  (seeded account 13800000000 / 123456)");
  }

  // ---- HTTP

  private void handle(HttpExchange ex) throws IOException {
    String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
    System.out.println("[shop] " + method + " " + path);
    if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
    Map<String, String> p = new LinkedHashMap<>();
    List<Shop.FilePart> files = new ArrayList<>();
    form(ex.getRequestURI().getRawQuery(), p);
    byte[] body = ex.getRequestBody().readAllBytes();
    String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
    if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
    else if (ct.startsWith("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
    Shop.Req r = new Shop.Req(p, files, ex.getRequestHeaders().getFirst("token"));
    int status = 200;
    Map<String, Object> env;
    try {
      if (failNext.remove(path)) throw new Shop.Fail(500, "服务器错误");
      Object data = shop.call(method, path, r);
      env = Shop.m("code", 200, "msg", r.msg, "data", data);
    } catch (Shop.Fail f) {
      env = Shop.m("code", f.code, "msg", f.getMessage(), "data", null);
      if (f.code == 404 || f.code == 405) status = f.code;
    } catch (RuntimeException e) {
      e.printStackTrace();
      env = Shop.m("code", 500, "msg", "服务器错误", "data", null);
      status = 500;
    }
    send(ex, status, "application/json; charset=utf-8", JSON.toJson(env).getBytes(StandardCharsets.UTF_8));
  }

  private void serveFile(HttpExchange ex, String name) throws IOException {
    Shop.FilePart up;
    String version;
    synchronized (shop) { up = shop.uploads.get(name); version = shop.version; }
    if (up != null) send(ex, 200, up.type != null ? up.type : Objects.toString(URLConnection.guessContentTypeFromName(name), "application/octet-stream"), up.data);
    else if (name.equals("evdatec-" + version + ".apk")) send(ex, 200, "application/vnd.android.package-archive", apk(version));
    else if (name.endsWith(".png")) send(ex, 200, "image/png", png(name.hashCode() & 0xFFFFFF | 0x404040));
    else if (name.endsWith(".mp4")) send(ex, 200, "video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
    else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
  }

  private static void form(String s, Map<String, String> into) {
    if (s != null) for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
    }
  }

  /** Parts with a filename become files, the others text fields. */
  private static void multipart(byte[] body, String boundary, Map<String, String> fields, List<Shop.FilePart> files) {
    byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = {'\r', '\n', '\r', '\n'};
    byte[] b = new byte[body.length + 2];
    b[0] = '\r'; b[1] = '\n';
    System.arraycopy(body, 0, b, 2, body.length);
    for (int at = indexOf(b, delim, 0), next; at >= 0; at = next) {
      int head = indexOf(b, crlf2, at + delim.length);
      next = indexOf(b, delim, at + delim.length);
      if (next < 0 || head < 0 || head > next) break;
      String headers = new String(b, at + delim.length, head - at - delim.length, StandardCharsets.UTF_8);
      byte[] data = Arrays.copyOfRange(b, head + 4, next);
      String name = attr(headers, " name"), filename = attr(headers, "filename");
      if (filename == null) { if (name != null) fields.put(name, new String(data, StandardCharsets.UTF_8)); continue; }
      Shop.FilePart f = new Shop.FilePart();
      f.name = filename; f.data = data; f.type = attr(headers, "Content-Type");
      files.add(f);
    }
  }

  private static String attr(String headers, String key) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)" + key + "(=\"|: *)([^\"\r\n;]*)").matcher(headers);
    return m.find() ? m.group(2) : null;
  }

  private static int indexOf(byte[] a, byte[] b, int from) {
    outer:
    for (int i = from; i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ---- generated files

  /** An 8x8 single-colour PNG. */
  static byte[] png(int rgb) throws IOException {
    ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
    for (int i = 0; i < 8 * 25; i++) raw.write(i % 25 == 0 ? 0 : rgb >> (16 - (i % 25 - 1) % 3 * 8) & 255);
    try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
    out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
    chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
    chunk(out, "IDAT", z.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    DataOutputStream d = new DataOutputStream(out);
    byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    d.writeInt(data.length);
    d.write(t);
    d.write(data);
    d.writeInt((int) crc.getValue());
  }

  /** A small zip standing in for the APK of version (not installable). */
  static synchronized byte[] apk(String version) {
    return APKS.computeIfAbsent(version, v -> {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      try (ZipOutputStream z = new ZipOutputStream(b)) {
        z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        z.write(("<manifest package=\"com.evdatec\" versionName=\"" + v + "\"/>\n").getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) { throw new UncheckedIOException(e); }
      return b.toByteArray();
    });
  }
}
