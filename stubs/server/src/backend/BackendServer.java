/*
 * Stand-in for the app's backend (stubs/README.md lists the routes). Plain JDK: it answers every
 * URL the app builds (config chain, ApiConfig templates, storage) from data.json and the request,
 * and appends what the app reports (ringtone requests, download/view counts, metrics) as JSON lines
 * to <recordDir>/records.jsonl. Run: java stubs/server/src/backend/BackendServer.java [port] [host]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
  private final Map<String, Object> data;
  private final Path recordDir;
  private final String defaultCountry;
  /** Download/set reports received while running, added to the data file's counts. */
  private final Map<String, Integer> extraDownloads = new ConcurrentHashMap<>();

  private BackendServer(Map<String, Object> data, Path recordDir) {
    this.data = data;
    this.recordDir = recordDir;
    String country = System.getProperty("backend.country", System.getenv("BACKEND_COUNTRY"));
    this.defaultCountry = (country == null || country.isEmpty() ? str(data.get("defaultCountry")) : country)
        .toUpperCase(Locale.ROOT);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    String host = args.length > 1 ? args[1] : "127.0.0.2";
    Path dataFile = Paths.get(setting("backend.data", "BACKEND_DATA", "stubs/server/data.json"));
    Path recordDir = Paths.get(setting("backend.records", "BACKEND_RECORDS",
        dataFile.toAbsolutePath().getParent().resolve("records").toString()));
    start(host, port, dataFile, recordDir);
    System.out.println("Backend stand-in on http://" + host + ":" + port + "/ data=" + dataFile
        + " records=" + recordDir.resolve("records.jsonl"));
  }

  /** Starts the server on its own threads; stop it with server.stop(0). */
  @SuppressWarnings("unchecked")
  public static HttpServer start(String host, int port, Path dataFile, Path recordDir) throws IOException {
    Map<String, Object> data = (Map<String, Object>) new JsonReader(Files.readString(dataFile)).value();
    BackendServer backend = new BackendServer(data, recordDir);
    HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/", backend::handle);
    server.setExecutor(Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "backend-stand-in");
      t.setDaemon(true);
      return t;
    }));
    server.start();
    return server;
  }

  private static String setting(String property, String env, String fallback) {
    String value = System.getProperty(property, System.getenv(env));
    return value == null || value.isEmpty() ? fallback : value;
  }

  // ---- dispatch ----

  private void handle(HttpExchange ex) throws IOException {
    int status = 200;
    try {
      String path = ex.getRequestURI().getRawPath();
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      if ("POST".equals(ex.getRequestMethod())) {
        q.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      }
      String host = ex.getRequestHeaders().getFirst("Host");
      if (host == null) host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
      String base = "http://" + host + "/";
      int rest = path.lastIndexOf("/rest/");
      if (path.endsWith("/check.txt")) {
        status = send(ex, 200, "text/plain", "ok\n".getBytes(StandardCharsets.UTF_8));
      } else if (path.contains("/ringstorage/") || path.contains("/ringtonestorage/")) {
        String file = decode(path.substring(path.indexOf("storage/") + "storage/".length()));
        Map<String, Object> ring = find(list("ringtones"), "path", file);
        status = ring == null ? send(ex, 404, "text/plain", new byte[0])
            : send(ex, 200, "audio/wav", wav(str(ring.get("id"))));
      } else if (path.startsWith("/images/")) {
        String file = decode(path.substring(1));
        boolean known = find(list("collections"), "image", file) != null || find(list("apps"), "icon", file) != null;
        status = known ? send(ex, 200, "image/png", png(file)) : send(ex, 404, "text/plain", new byte[0]);
      } else if (path.matches("/configstorage(eu|asia)?/config\\.json")) {
        status = json(ex, config(base, null));
      } else if (path.matches("/configstorage(eu|asia)?/defaultdata\\.json")) {
        status = json(ex, defaultData(null, "1"));
      } else if (path.equals("/config/override.json")) {
        // An override exists only when data.json carries one; otherwise the app moves on.
        Object override = data.get("override");
        status = override == null ? send(ex, 200, "application/json", new byte[0])
            : json(ex, config(base, map(override)));
      } else if (rest >= 0) {
        status = api(ex, path.substring(rest + "/rest/".length()), q, base);
      } else {
        status = send(ex, 404, "text/plain", new byte[0]);
      }
    } catch (Exception e) {
      e.printStackTrace();
      status = send(ex, 500, "text/plain", new byte[0]);
    } finally {
      ex.close();
      Map<String, Object> line = new LinkedHashMap<>();
      line.put("method", ex.getRequestMethod());
      line.put("uri", ex.getRequestURI().toString());
      line.put("status", status);
      append("access.jsonl", line);
    }
  }

  private int api(HttpExchange ex, String route, Map<String, String> q, String base) throws IOException {
    String country = country(q);
    String[] parts = route.split("/", 2);
    String arg = parts.length > 1 ? decode(parts[1]) : "";
    switch (parts[0]) {
      case "country":
        return send(ex, 200, "text/plain", country.getBytes(StandardCharsets.UTF_8));
      case "defaultdata":
        return json(ex, defaultData(q.containsKey("country") ? country : null, q.getOrDefault("page", "1")));
      case "featured":
        return ringtones(ex, sorted(available(country), byNumber("listens")), q);
      case "trending":
        return ringtones(ex, sorted(available(country), trendingOrder()), q);
      case "list":
        if ("suggestion".equals(arg)) return ringtones(ex, suggest(available(country), q.getOrDefault("key", "")), q);
        return ringtones(ex, search(available(country), q.getOrDefault("key", "")), q);
      case "search":
        if (q.containsKey("id")) return ringtones(ex, inCollection(available(country), q.get("id")), q);
        return ringtones(ex, search(available(country), q.getOrDefault("tag", "")), q);
      case "collection":
        return ringtones(ex, inCollection(available(country), arg), q);
      case "collections":
        return json(ex, envelope(collections(country, base)));
      case "keywords":
        return json(ex, envelope(keywords(country)));
      case "moreapps":
        return json(ex, envelope(apps(base)));
      case "notify":
        return json(ex, envelope(notifies(country, q.getOrDefault("type", "none"), q.getOrDefault("done", ""))));
      case "clientinfo":
        return json(ex, originStorage(base, q, country));
      case "ringtone":
        return ringtones(ex, byId(available(country), arg), q);
      case "view":
        record("view", q);
        return ringtones(ex, byId(available(country), q.getOrDefault("id", "")), q);
      case "count":
        record("download", q);
        extraDownloads.merge(q.getOrDefault("id", ""), 1, Integer::sum);
        return ringtones(ex, byId(available(country), q.getOrDefault("id", "")), q);
      case "request":
        record("ringtoneRequest", q);
        return json(ex, status("received"));
      case "feedback":
      case "moreappclick":
      case "monitor":
        record(parts[0], q);
        return json(ex, status("received"));
      default:
        return send(ex, 404, "text/plain", new byte[0]);
    }
  }

  // ---- answers ----

  /** Config chain answer: a JsonSetting whose commonInfo points every URL back at this server. */
  private Map<String, Object> config(String base, Map<String, Object> override) {
    Map<String, Object> info = new LinkedHashMap<>(map(data.get("settings")));
    info.put("server", base + "rest/");
    info.put("storage", base + "ringstorage/");
    info.put("serverNtf", base + "rest/");
    info.put("serverNtfV2", base + "rest/");
    info.put("serverClt", base + "rest/");
    info.put("countryCodeURL", base + "rest/country");
    info.put("urlDefaultInfo", base + "rest/defaultdata");
    String host = base.substring(0, base.length() - 1);
    info.put("checkStorage", "OT:" + host);
    info.put("checkServer", "OT:" + host);
    info.put("endpointMnt", base + "rest/monitor");
    info.put("lastUpdate", lastUpdate());
    if (override != null) info.putAll(override);
    Map<String, Object> setting = new LinkedHashMap<>();
    setting.put("commonInfo", info);
    return setting;
  }

  /** JsonSetting whose serverInfo holds the default list for one country (or every country) plus "OT". */
  private Map<String, Object> defaultData(String country, String page) {
    Set<String> countries = new LinkedHashSet<>();
    if (country != null) {
      countries.add(country);
    } else {
      for (Map<String, Object> r : list("ringtones")) {
        for (Object c : (List<?>) r.get("countries")) if (!"*".equals(c)) countries.add(str(c));
      }
    }
    countries.remove("OT");
    List<Object> serverInfo = new ArrayList<>();
    serverInfo.add(defaultSettings("OT", page));
    for (String c : countries) serverInfo.add(defaultSettings(c, page));
    Map<String, Object> setting = new LinkedHashMap<>();
    setting.put("serverInfo", serverInfo);
    return setting;
  }

  private Map<String, Object> defaultSettings(String country, String page) {
    int size = ((Number) data.getOrDefault("defaultListSize", 10)).intValue();
    List<Object> rings = new ArrayList<>();
    for (Map<String, Object> r : limit(sorted(available(country), downloadOrder()), 0, size)) {
      Map<String, Object> ring = new LinkedHashMap<>();
      ring.put("id", r.get("id"));
      ring.put("name", r.get("name"));
      ring.put("path", r.get("path"));
      rings.add(ring);
    }
    Map<String, Object> settings = new LinkedHashMap<>();
    settings.put("country", country);
    settings.put("pageId", page);
    settings.put("ringtones", rings);
    return settings;
  }

  private Map<String, Object> originStorage(String base, Map<String, String> q, String country) {
    Set<String> folders = new LinkedHashSet<>();
    for (Map<String, Object> r : list("ringtones")) {
      String path = str(r.get("path"));
      if (path.contains("/")) folders.add(path.substring(0, path.indexOf('/')));
    }
    String lang = q.getOrDefault("lang", "en_" + country);
    Map<String, Object> origin = new LinkedHashMap<>();
    origin.put("folderSupport", String.join(",", folders));
    origin.put("storageNCVN", base + "ringstorage/");
    origin.put("storageOrigin", base + "ringtonestorage/");
    origin.put("lang", lang.substring(0, Math.max(0, lang.indexOf('_') + 1)) + country);
    return origin;
  }

  private int ringtones(HttpExchange ex, List<Map<String, Object>> rings, Map<String, String> q) throws IOException {
    int offset = number(q.get("offset"), 0);
    int size = number(q.get("size"), rings.size());
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> r : limit(rings, offset, size)) {
      Map<String, Object> ring = new LinkedHashMap<>();
      ring.put("id", r.get("id"));
      ring.put("name", r.get("name"));
      ring.put("url", r.get("path"));
      ring.put("count", String.valueOf(downloads(r)));
      out.add(ring);
    }
    return json(ex, envelope(out));
  }

  private List<Object> collections(String country, String base) {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> c : list("collections")) {
      int count = inCollection(available(country), str(c.get("id"))).size();
      if (count == 0) continue;
      Map<String, Object> col = new LinkedHashMap<>(c);
      col.put("image", base + c.get("image"));
      col.put("count", count);
      out.add(col);
    }
    return out;
  }

  /** One entry whose "keyword" is the comma list of data keywords that find something here. */
  private List<Object> keywords(String country) {
    List<String> found = new ArrayList<>();
    for (Object k : list("keywords")) {
      if (!search(available(country), str(k)).isEmpty()) found.add(str(k));
    }
    Map<String, Object> entry = new LinkedHashMap<>();
    entry.put("keyword", String.join(", ", found));
    List<Object> out = new ArrayList<>();
    out.add(entry);
    return out;
  }

  private List<Object> apps(String base) {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> a : list("apps")) {
      Map<String, Object> app = new LinkedHashMap<>(a);
      app.put("icon", base + a.get("icon"));
      out.add(app);
    }
    return out;
  }

  /** Notifications for the country, of the asked type ("none" = all), leaving out the done ids. */
  private List<Object> notifies(String country, String type, String done) {
    Set<String> doneIds = new LinkedHashSet<>(List.of(done.split(",")));
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> n : list("notifications")) {
      String countries = "," + str(n.get("countries")).replace(" ", "") + ",";
      if (!countries.contains(",*,") && !countries.contains("," + country + ",")) continue;
      if (!"none".equals(type) && !type.equals(n.get("type"))) continue;
      if (doneIds.contains(str(n.get("id")))) continue;
      out.add(n);
    }
    return out;
  }

  // ---- ringtone selection ----

  private List<Map<String, Object>> available(String country) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> r : list("ringtones")) {
      List<?> countries = (List<?>) r.get("countries");
      if (countries.contains("*") || countries.contains(country)) out.add(r);
    }
    return out;
  }

  /**
   * A list key: "newworldwide"/"newringtone" = newest first, "downworldwide"/"topdown" = most
   * downloaded first, a collection's name or hashtag = that collection, else a token search over
   * name, tags and folder (best match first).
   */
  private List<Map<String, Object>> search(List<Map<String, Object>> rings, String rawKey) {
    String key = rawKey.trim().toLowerCase(Locale.ROOT);
    if (key.startsWith("#")) key = key.substring(1);
    if (key.equals("newworldwide") || key.equals("newringtone")) return sorted(rings, newOrder());
    if (key.equals("downworldwide") || key.equals("topdown")) return sorted(rings, downloadOrder());
    for (Map<String, Object> c : list("collections")) {
      if (key.equalsIgnoreCase(str(c.get("name"))) || key.equalsIgnoreCase(str(c.get("hashtag")))) {
        return inCollection(rings, str(c.get("id")));
      }
    }
    String[] tokens = key.split("[^\\p{L}\\p{N}]+");
    Map<Map<String, Object>, Integer> scores = new HashMap<>();
    for (Map<String, Object> r : rings) {
      String text = searchText(r);
      int score = 0;
      for (String token : tokens) if (!token.isEmpty() && text.contains(token)) score++;
      if (score > 0) scores.put(r, score);
    }
    List<Map<String, Object>> out = new ArrayList<>(scores.keySet());
    out.sort(Comparator.<Map<String, Object>>comparingInt(scores::get).reversed().thenComparing(downloadOrder()));
    return out;
  }

  /** Names or tags containing the typed text; names starting with it first, then by listens. */
  private List<Map<String, Object>> suggest(List<Map<String, Object>> rings, String rawKey) {
    String key = rawKey.trim().toLowerCase(Locale.ROOT);
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> r : rings) if (searchText(r).contains(key)) out.add(r);
    Comparator<Map<String, Object>> prefix = Comparator.comparing(
        r -> !str(r.get("name")).toLowerCase(Locale.ROOT).startsWith(key));
    out.sort(prefix.thenComparing(byNumber("listens")));
    return out;
  }

  private List<Map<String, Object>> inCollection(List<Map<String, Object>> rings, String collectionId) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> r : rings) if (((List<?>) r.get("collections")).contains(collectionId)) out.add(r);
    return sorted(out, downloadOrder());
  }

  private List<Map<String, Object>> byId(List<Map<String, Object>> rings, String id) {
    List<Map<String, Object>> out = new ArrayList<>();
    Map<String, Object> r = find(rings, "id", id);
    if (r != null) out.add(r);
    return out;
  }

  private String searchText(Map<String, Object> r) {
    StringBuilder text = new StringBuilder(str(r.get("name"))).append(' ').append(r.get("path"));
    for (Object tag : (List<?>) r.get("tags")) text.append(' ').append(tag);
    return text.toString().toLowerCase(Locale.ROOT);
  }

  private int downloads(Map<String, Object> r) {
    return ((Number) r.get("downloads")).intValue() + extraDownloads.getOrDefault(str(r.get("id")), 0);
  }

  private Comparator<Map<String, Object>> downloadOrder() {
    return Comparator.<Map<String, Object>>comparingInt(this::downloads).reversed();
  }

  private static Comparator<Map<String, Object>> byNumber(String field) {
    return Comparator.<Map<String, Object>>comparingDouble(r -> ((Number) r.get(field)).doubleValue()).reversed();
  }

  private static Comparator<Map<String, Object>> newOrder() {
    return Comparator.<Map<String, Object>, String>comparing(r -> str(r.get("date"))).reversed();
  }

  /** Listens per day of age, age counted up to the newest date in the data (plus a week). */
  private Comparator<Map<String, Object>> trendingOrder() {
    LocalDate newest = LocalDate.ofInstant(Instant.ofEpochMilli(lastUpdate()), ZoneOffset.UTC);
    return Comparator.<Map<String, Object>>comparingDouble(r -> {
      long age = ChronoUnit.DAYS.between(LocalDate.parse(str(r.get("date"))), newest) + 7;
      return ((Number) r.get("listens")).doubleValue() / age;
    }).reversed();
  }

  private long lastUpdate() {
    String newest = "1970-01-01";
    for (Map<String, Object> r : list("ringtones")) {
      if (str(r.get("date")).compareTo(newest) > 0) newest = str(r.get("date"));
    }
    return LocalDate.parse(newest).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
  }

  private static List<Map<String, Object>> sorted(List<Map<String, Object>> rings, Comparator<Map<String, Object>> order) {
    List<Map<String, Object>> out = new ArrayList<>(rings);
    out.sort(order);
    return out;
  }

  private static List<Map<String, Object>> limit(List<Map<String, Object>> rings, int offset, int size) {
    int from = Math.min(Math.max(offset, 0), rings.size());
    return rings.subList(from, Math.min(rings.size(), from + Math.max(size, 0)));
  }

  /** The country of "lang=en_US"; "OT" or none gives the server's default country. */
  private String country(Map<String, String> q) {
    String lang = q.getOrDefault("lang", "");
    String country = q.containsKey("country") ? q.get("country") : lang.contains("_") ? lang.substring(lang.indexOf('_') + 1) : "";
    country = country.trim().toUpperCase(Locale.ROOT);
    return country.length() != 2 || country.equals("OT") ? defaultCountry : country;
  }

  // ---- records ----

  private void record(String kind, Map<String, String> q) {
    Map<String, Object> line = new LinkedHashMap<>();
    line.put("time", Instant.now().toString());
    line.put("kind", kind);
    line.putAll(q);
    append("records.jsonl", line);
  }

  private synchronized void append(String file, Map<String, Object> line) {
    try {
      Files.createDirectories(recordDir);
      Files.writeString(recordDir.resolve(file), JsonWriter.write(line) + "\n", StandardCharsets.UTF_8,
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // ---- generated files ----

  /** About 3 s of 8 kHz 8-bit mono PCM: three notes picked from the ringtone id. */
  static byte[] wav(String id) {
    int rate = 8000;
    int noteLength = rate;
    int seed = Math.abs(id.hashCode());
    byte[] pcm = new byte[noteLength * 3];
    for (int note = 0; note < 3; note++) {
      double freq = 220 * Math.pow(2, ((seed >> (note * 4)) % 24) / 12.0);
      for (int i = 0; i < noteLength; i++) {
        double envelope = Math.min(1, Math.min(i, noteLength - i) / 400.0);
        double sample = Math.sin(2 * Math.PI * freq * i / rate) * envelope;
        pcm[note * noteLength + i] = (byte) (128 + Math.round(sample * 100));
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
    writeInt(out, 36 + pcm.length, 4);
    out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
    writeInt(out, 16, 4);
    writeInt(out, 1, 2); // PCM
    writeInt(out, 1, 2); // mono
    writeInt(out, rate, 4);
    writeInt(out, rate, 4); // byte rate
    writeInt(out, 1, 2); // block align
    writeInt(out, 8, 2); // bits per sample
    out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
    writeInt(out, pcm.length, 4);
    out.writeBytes(pcm);
    return out.toByteArray();
  }

  private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
    for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
  }

  /** A 64x64 single-colour PNG, the colour taken from the file name. */
  static byte[] png(String name) {
    int size = 64;
    int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
    byte[] raw = new byte[size * (1 + size * 3)];
    for (int y = 0; y < size; y++) {
      for (int x = 0; x < size; x++) {
        int at = y * (1 + size * 3) + 1 + x * 3;
        raw[at] = (byte) (rgb >> 16);
        raw[at + 1] = (byte) (rgb >> 8);
        raw[at + 2] = (byte) rgb;
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw);
    deflater.finish();
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    while (!deflater.finished()) zipped.write(buffer, 0, deflater.deflate(buffer));
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    for (int v : new int[] {size, size}) for (int i = 3; i >= 0; i--) header.write(v >> (8 * i));
    header.writeBytes(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    chunk(out, "IHDR", header.toByteArray());
    chunk(out, "IDAT", zipped.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
    byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(typeBytes);
    crc.update(body);
    for (long v : new long[] {body.length}) for (int i = 3; i >= 0; i--) out.write((int) (v >> (8 * i)));
    out.writeBytes(typeBytes);
    out.writeBytes(body);
    long c = crc.getValue();
    for (int i = 3; i >= 0; i--) out.write((int) (c >> (8 * i)));
  }

  // ---- helpers ----

  private static Map<String, Object> envelope(List<Object> items) {
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("data", items);
    return out;
  }

  private static Map<String, Object> status(String value) {
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("status", value);
    return out;
  }

  private static int json(HttpExchange ex, Object value) throws IOException {
    return send(ex, 200, "application/json; charset=utf-8", JsonWriter.write(value).getBytes(StandardCharsets.UTF_8));
  }

  private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
    if (!head && body.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(body);
      }
    }
    return status;
  }

  @SuppressWarnings("unchecked")
  private List<Map<String, Object>> list(String key) {
    return (List<Map<String, Object>>) data.getOrDefault(key, new ArrayList<>());
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> map(Object value) {
    return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
  }

  private static Map<String, Object> find(List<Map<String, Object>> items, String field, String value) {
    for (Map<String, Object> item : items) if (value.equals(str(item.get(field)))) return item;
    return null;
  }

  private static String str(Object value) {
    return value == null ? "" : value.toString();
  }

  private static int number(String value, int fallback) {
    try {
      return Integer.parseInt(value.trim());
    } catch (Exception e) {
      return fallback;
    }
  }

  private static String decode(String value) {
    return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new LinkedHashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return q;
  }

  /** Minimal JSON reader: objects (LinkedHashMap), arrays, strings, numbers (Long/Double), booleans, null. */
  static final class JsonReader {
    private final String s;
    private int i;

    JsonReader(String s) {
      this.s = s;
    }

    Object value() {
      skip();
      char c = s.charAt(i);
      if (c == '{') {
        Map<String, Object> m = new LinkedHashMap<>();
        i++;
        skip();
        if (s.charAt(i) == '}') {
          i++;
          return m;
        }
        while (true) {
          skip();
          String key = string();
          skip();
          expect(':');
          m.put(key, value());
          skip();
          if (s.charAt(i++) == '}') return m;
        }
      }
      if (c == '[') {
        List<Object> l = new ArrayList<>();
        i++;
        skip();
        if (s.charAt(i) == ']') {
          i++;
          return l;
        }
        while (true) {
          l.add(value());
          skip();
          if (s.charAt(i++) == ']') return l;
        }
      }
      if (c == '"') return string();
      if (s.startsWith("true", i)) {
        i += 4;
        return Boolean.TRUE;
      }
      if (s.startsWith("false", i)) {
        i += 5;
        return Boolean.FALSE;
      }
      if (s.startsWith("null", i)) {
        i += 4;
        return null;
      }
      int start = i;
      while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
      String num = s.substring(start, i);
      if (num.isEmpty()) throw new IllegalArgumentException("Bad JSON at " + start);
      return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
      expect('"');
      StringBuilder b = new StringBuilder();
      while (true) {
        char c = s.charAt(i++);
        if (c == '"') return b.toString();
        if (c != '\\') {
          b.append(c);
          continue;
        }
        char e = s.charAt(i++);
        switch (e) {
          case 'n': b.append('\n'); break;
          case 't': b.append('\t'); break;
          case 'r': b.append('\r'); break;
          case 'b': b.append('\b'); break;
          case 'f': b.append('\f'); break;
          case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
          default: b.append(e);
        }
      }
    }

    private void expect(char c) {
      if (s.charAt(i++) != c) throw new IllegalArgumentException("Expected " + c + " at " + (i - 1));
    }

    private void skip() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }
  }

  /** Minimal JSON writer for the reader's types. */
  static final class JsonWriter {
    static String write(Object value) {
      StringBuilder b = new StringBuilder();
      write(b, value);
      return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
      if (v == null) {
        b.append("null");
      } else if (v instanceof Map) {
        b.append('{');
        boolean first = true;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
          if (!first) b.append(',');
          first = false;
          write(b, String.valueOf(e.getKey()));
          b.append(':');
          write(b, e.getValue());
        }
        b.append('}');
      } else if (v instanceof List) {
        b.append('[');
        boolean first = true;
        for (Object item : (List<?>) v) {
          if (!first) b.append(',');
          first = false;
          write(b, item);
        }
        b.append(']');
      } else if (v instanceof Number || v instanceof Boolean) {
        b.append(v);
      } else {
        b.append('"');
        for (char c : v.toString().toCharArray()) {
          if (c == '"' || c == '\\') b.append('\\').append(c);
          else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
          else b.append(c);
        }
        b.append('"');
      }
    }
  }
}
