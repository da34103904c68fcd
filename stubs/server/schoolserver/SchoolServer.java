// A small stand-in of the school server that the app talks to, for tests and the start command.
// This file: HTTP on loopback: POST /pisc/json/... (signature, token, {"code","msg","data"}),
// upload/upload (multipart), GET /files/<key>, GET /pages/... and the web host's /xtia/ and /app/ (tiny HTML for the web views).
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import schoolserver.Api.Fail;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

public final class SchoolServer {
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private static final Map<String, String> TITLES = Map.of("notice", "通知", "track", "轨迹", "banner", "活动", "live", "直播", "integral", "积分说明", "download", "新版本下载");
  /** The app's pages on its web host: path, then the routes after its "#/". */
  private static final Map<String, Map<String, String>> WEB = Map.of("/xtia/", Map.of("user_rule", "用户协议", "increment_rule", "增值协议", "integral_rule", "积分说明"),
      "/app/", Map.of("about_us", "关于我们"));
  private static final String BRIDGE = "<script>function setup(b){b.registerHandler('APP_EVENT_NOTICE',function(d,cb){cb('ok');});}"
      + "if(window.WebViewJavascriptBridge)setup(WebViewJavascriptBridge);"
      + "else document.addEventListener('WebViewJavascriptBridgeReady',function(){setup(WebViewJavascriptBridge);},false);</script>";
  private final HttpServer http;
  private final String seed = System.getProperty("schoolserver.seed", "stubs/server/seed.json");
  private Api api;

  /** Starts a server on 127.0.0.1:port with the state of the seed file (system property schoolserver.seed). */
  public static SchoolServer start(int port) throws IOException { return new SchoolServer(port); }

  private SchoolServer(int port) throws IOException {
    api = new Api(School.load(seed));
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public void stop() { http.stop(0); }

  /** Re-seeds all state (tokens, uploads and codes too) from the seed file. */
  public synchronized void reset() {
    try { api = new Api(School.load(seed)); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  /** The last code common/captcha sent to tel, or null. */
  public synchronized String lastCaptcha(String tel) { return api.s.sentCodes.get(tel); }

  /** The push binding that user/bundle last recorded for the account with tel. */
  public synchronized Map<String, String> binding(String tel) { return new HashMap<>(api.s.byTel(tel).binding); }

  public static void main(String[] args) throws Exception {
    start(18080);
    System.out.println("[schoolserver] http://127.0.0.1:18080/ teacher 13800000000 / 123456");
    Thread.currentThread().join();
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getRawPath(), get = ex.getRequestMethod().equals("GET") ? path : "";
      byte[] body = ex.getRequestBody().readAllBytes(), out;
      String base = "http://" + Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + http.getAddress().getPort());
      if (ex.getRequestMethod().equals("POST") && path.startsWith("/pisc/json/")) {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api(ex, path.substring(11), body, base)).getBytes(UTF_8));
      } else if (get.startsWith("/files/") && (out = file(URLDecoder.decode(path.substring(7), UTF_8))) != null) {
        String head = new String(out, 0, Math.min(out.length, 12), ISO_8859_1);
        send(ex, 200, head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg"
            : head.endsWith("WAVE") ? "audio/wav" : "application/octet-stream", out);
      } else if (get.startsWith("/pages/")) send(ex, 200, "text/html; charset=utf-8", page(path.substring(7), base).getBytes(UTF_8));
      else if (WEB.containsKey(get)) send(ex, 200, "text/html; charset=utf-8", web(WEB.get(get)).getBytes(UTF_8));
      else send(ex, 404, "text/plain", "not found".getBytes());
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
    } finally {
      ex.close();
    }
  }

  private synchronized Map<String, Object> api(HttpExchange ex, String name, byte[] body, String base) {
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    School s = api.s;
    Map<String, String> f = new HashMap<>();
    decodeForm(ex.getRequestURI().getRawQuery(), f);
    if (type.startsWith("application/x-www-form-urlencoded")) decodeForm(new String(body, UTF_8), f);
    String token = ex.getRequestHeaders().getFirst("token"), userId = token == null ? null : s.tokens.get(token);
    try {
      // the app's signature: fields decoded + secretkey, keys sorted, key+value joined, "#" + encoded path, MD5 hex
      TreeMap<String, String> sig = new TreeMap<>(f);
      sig.put("secretkey", s.secretKey);
      String plain = sig.entrySet().stream().map(e -> e.getKey() + e.getValue()).collect(joining()) + "#/pisc/json/" + name;
      if (!School.md5(plain).equalsIgnoreCase(ex.getRequestHeaders().getFirst("signature"))) throw new Fail("0003", "签名错误");
      if (userId == null && !Api.OPEN.contains(name)) throw new Fail("0002", "Token校验失败");
      Object data = name.equals("upload/upload") ? upload(s, type, body) : api.call(name, f, base, s.user(userId));
      return Api.map("code", "0000", "msg", "成功", "data", data);
    } catch (Fail e) {
      return Api.map("code", e.code, "msg", e.getMessage(), "data", null);
    } catch (RuntimeException e) {
      return Api.map("code", "0001", "msg", "请求错误: " + e, "data", null);
    }
  }

  /** Multipart upload: the part that carries a filename is stored under a new key (with the file's extension). */
  private static Object upload(School s, String type, byte[] body) {
    if (!type.contains("boundary=")) throw Api.fail("需要 multipart 请求");
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
    for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
      int h = part.indexOf("\r\n\r\n");
      Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
      if (!m.find()) continue;
      String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()), fn = m.group(1);
      String key = s.nextId("f") + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "").toLowerCase() : "");
      s.files.put(key, data.getBytes(ISO_8859_1));
      return Api.map("key", key);
    }
    throw Api.fail("没有上传文件");
  }

  /** An upload, or for a seed-* key a stand-in: a silent 3 s WAV or a 1-pixel PNG. */
  private synchronized byte[] file(String key) throws IOException {
    byte[] data = api.s.files.get(key);
    if (data != null || !key.startsWith("seed-")) return data;
    if (!key.endsWith(".wav")) return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOInn0VAAMgAcwZNb1mAAAAAElFTkSuQmCC");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[24000]), new AudioFormat(8000, 8, 1, true, false), 24000), AudioFileFormat.Type.WAVE, out);
    return out.toByteArray();
  }

  /** notice/<id> (with the APP_EVENT_NOTICE bridge handler), track/<studentId>, banner/<n>, live, integral, download. */
  private synchronized String page(String name, String base) {
    String[] p = name.split("/", 2);
    String arg = p.length > 1 ? p[1] : "", body;
    School s = api.s;
    if (p[0].equals("notice")) body = s.notices.stream().filter(n -> n.noticeId.equals(arg)).map(n -> "<p>" + esc(n.content) + "</p><p>" + esc(n.signature) + "</p>"
        + n.images.stream().map(k -> "<img width=\"100%\" src=\"" + (k.startsWith("http") ? k : base + "/files/" + k) + "\">").collect(joining()))
        .findFirst().orElse("") + BRIDGE;
    else body = "<p>" + esc(s.school) + " " + esc(arg) + "</p>";
    String title = TITLES.getOrDefault(p[0], "页面");
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
        + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
  }

  /** One section per route; the page's #/<route> shows its section. */
  private synchronized String web(Map<String, String> routes) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
        + "<style>section{display:none}section:target{display:block}</style></head><body>" + routes.entrySet().stream().map(r -> "<section id=\"/" + r.getKey()
        + "\"><h3>" + r.getValue() + "</h3><p>" + esc(api.s.school) + " " + r.getValue() + "</p></section>").collect(joining()) + "</body></html>";
  }

  private static String esc(String v) { return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

  private static void decodeForm(String s, Map<String, String> into) {
    if (s != null) for (String kv : s.split("&")) if (!kv.isEmpty()) {
      int i = kv.indexOf('=');
      into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, data.length);
    ex.getResponseBody().write(data);
  }
}
