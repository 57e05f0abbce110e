package stubs;

/*
 * CloudServer: a stand-in for the app's cloud server, for testing only. It is NOT the real server.
 * It accepts the POST requests sent by SyncUpDeviceTask and SyncUpImageTask (the app rewrites the
 * origin https://cloud.example to this server and keeps the path), checks the access key and
 * account, keeps device/scene records in memory and writes uploaded images to a local folder.
 * Listens on 127.0.0.1 only.
 *
 * Run:  java stubs/CloudServer.java [--port 8080] [--username demo] [--password demo]
 *                                   [--images target/cloud-images]
 * In-process (tests): CloudServer.start(0, "demo", "demo", dir) ... record/count/requests ... stop()
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    public static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    static final String UPLOAD_PATH = "/device/image/upload";

    /** One form endpoint: the record kind it touches, whether it deletes, and its key fields. */
    record Route(String kind, boolean delete, List<String> keyFields) {}

    static final Map<String, Route> ROUTES = Map.of(
            "/api/device/wifi/edit", new Route("wifi", false, List.of("macAddress")),
            "/api/device/rf/edit", new Route("rf", false, List.of("macAddress", "addressCode")),
            "/api/scene/add", new Route("scene", false, List.of("sceneId")),
            "/api/scene/wifi/add", new Route("sceneWifi", false, List.of("macAddress", "sceneId")),
            "/api/scene/rf/add", new Route("sceneRf", false, List.of("sceneId", "addressCode")),
            "/api/device/wifi/delete", new Route("wifi", true, List.of("macAddress")),
            "/api/device/rf/delete", new Route("rf", true, List.of("macAddress", "addressCode")),
            "/api/scene/delete", new Route("scene", true, List.of("sceneId")),
            "/api/scene/wifi/delete", new Route("sceneWifi", true, List.of("macAddress", "sceneId")),
            "/api/scene/rf/delete", new Route("sceneRf", true, List.of("sceneId", "addressCode")));

    private final HttpServer server;
    private final String username;
    private final String password;
    private final Path imageDir;
    private final Map<String, Map<String, Map<String, String>>> records = new HashMap<>();
    private int okCount;

    private CloudServer(HttpServer server, String username, String password, Path imageDir) {
        this.server = server;
        this.username = username;
        this.password = password;
        this.imageDir = imageDir;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with access key YOUR_ACCESS_KEY. */
    public static CloudServer start(int port, String username, String password, Path imageDir) throws IOException {
        Files.createDirectories(imageDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        CloudServer cloud = new CloudServer(http, username, password, imageDir);
        http.createContext("/", cloud::handle);
        http.start();
        return cloud;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the record of that kind under that key, or null if absent. */
    public synchronized Map<String, String> record(String kind, String key) {
        Map<String, String> r = records.getOrDefault(kind, Map.of()).get(key);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    public synchronized int count(String kind) {
        return records.getOrDefault(kind, Map.of()).size();
    }

    /** Number of requests answered 200 so far. */
    public synchronized int requests() {
        return okCount;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        String body;
        String note;
        try (InputStream in = ex.getRequestBody()) {
            byte[] data = in.readAllBytes();
            Route route = ROUTES.get(path);
            if (route == null && !UPLOAD_PATH.equals(path)) {
                status = 404; body = error("unknown path"); note = "unknown path";
            } else if (!"POST".equals(ex.getRequestMethod())) {
                status = 405; body = error("POST only"); note = "not POST";
            } else {
                Map<String, String> fields = new LinkedHashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                String parseError = route == null
                        ? parseMultipart(data, contentType, fields, files)
                        : parseForm(data, fields);
                if (parseError != null) {
                    status = 400; body = error(parseError); note = parseError;
                } else if (!ACCESS_KEY.equals(fields.get("accessKey"))
                        || !username.equals(fields.get("username"))
                        || !password.equals(fields.get("password"))) {
                    status = 403; body = error("bad access key or account"); note = "rejected: bad access key or account";
                } else if (route == null) {
                    String[] result = upload(fields, files.get("file"));
                    status = Integer.parseInt(result[0]); body = result[1]; note = result[2];
                } else {
                    String[] result = apply(route, fields);
                    status = Integer.parseInt(result[0]); body = result[1]; note = result[2];
                }
            }
        } catch (RuntimeException | IOException e) {
            status = 500; body = error(String.valueOf(e)); note = "failed: " + e;
        }
        if (status == 200) {
            synchronized (this) {
                okCount++;
            }
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " " + note);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Stores or deletes one record; returns {status, json body, log note}. */
    private synchronized String[] apply(Route route, Map<String, String> fields) {
        String key = key(route, fields);
        if (key == null) {
            return new String[] {"400", error("missing field, need " + route.keyFields()), "missing field, need " + route.keyFields()};
        }
        Map<String, Map<String, String>> kind = records.computeIfAbsent(route.kind(), k -> new HashMap<>());
        if (route.delete()) {
            boolean existed = kind.remove(key) != null;
            return new String[] {"200",
                    "{\"result\":\"deleted\",\"kind\":" + q(route.kind()) + ",\"key\":" + q(key) + ",\"existed\":" + existed + "}",
                    "deleted " + route.kind() + " " + key + (existed ? "" : " (was absent)")};
        }
        Map<String, String> rec = new LinkedHashMap<>(fields);
        rec.remove("accessKey");
        rec.remove("username");
        rec.remove("password");
        kind.put(key, rec);
        return new String[] {"200",
                "{\"result\":\"ok\",\"kind\":" + q(route.kind()) + ",\"key\":" + q(key) + ",\"record\":" + json(rec) + "}",
                "stored " + route.kind() + " " + key + " " + rec};
    }

    /** Key fields joined by "/", or null if one is missing or empty. */
    private static String key(Route route, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : route.keyFields()) {
            String v = fields.get(f);
            if (v == null || v.isEmpty()) {
                return null;
            }
            sb.append(sb.length() == 0 ? "" : "/").append(v);
        }
        return sb.toString();
    }

    /** Writes an uploaded image; returns {status, json body, log note}. */
    private String[] upload(Map<String, String> fields, byte[] file) throws IOException {
        String name = fields.get("imageName");
        if (name == null || name.isEmpty() || file == null || file.length == 0) {
            return new String[] {"400", error("need imageName and file"), "missing imageName or file"};
        }
        if (name.contains("/") || name.contains("\\") || name.contains("..")) {
            return new String[] {"400", error("bad imageName"), "rejected imageName " + name};
        }
        Path target = imageDir.resolve(name);
        Files.write(target, file);
        return new String[] {"200",
                "{\"result\":\"ok\",\"imageName\":" + q(name) + ",\"size\":" + file.length + "}",
                "saved image " + target + " (" + file.length + " bytes)"};
    }

    /** Parses an application/x-www-form-urlencoded body (UTF-8); returns an error text or null. */
    static String parseForm(byte[] data, Map<String, String> fields) {
        String text = new String(data, StandardCharsets.UTF_8);
        try {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            return "bad form encoding";
        }
        return null;
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

    /**
     * Parses a multipart/form-data body: parts with a filename go into files as raw bytes, the
     * others into fields as UTF-8 text. Returns an error text or null.
     */
    static String parseMultipart(byte[] data, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.toLowerCase().startsWith("boundary=")) {
                    boundary = param.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return "expected multipart/form-data with a boundary";
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        if (pos < 0) {
            return "boundary not found";
        }
        pos += delim.length;
        while (pos + 2 <= data.length && !(data[pos] == '-' && data[pos + 1] == '-')) {
            int headStart = pos + 2; // skip CRLF after the delimiter
            int headStop = indexOf(data, headerEnd, headStart);
            if (headStop < 0) {
                return "bad part headers";
            }
            String headers = new String(data, headStart, headStop - headStart, StandardCharsets.UTF_8);
            int contentStart = headStop + headerEnd.length;
            int contentStop = indexOf(data, nextDelim, contentStart);
            if (contentStop < 0) {
                return "unterminated part";
            }
            byte[] content = Arrays.copyOfRange(data, contentStart, contentStop);
            String name = null;
            boolean isFile = false;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    String params = line.substring(line.indexOf(':') + 1);
                    int semi = params.indexOf(';');
                    params = semi < 0 ? "" : params.substring(semi);
                    Matcher m = PART_NAME.matcher(params);
                    if (m.find()) {
                        name = m.group(1);
                    }
                    isFile = params.toLowerCase().contains("filename=");
                }
            }
            if (name != null) {
                if (isFile) {
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = contentStop + nextDelim.length;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String error(String message) {
        return "{\"result\":\"error\",\"message\":" + q(message) + "}";
    }

    private static String json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() == 1 ? "" : ",").append(q(e.getKey())).append(':').append(q(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String user = "demo";
        String pass = "demo";
        String images = "target/cloud-images";
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("missing value for " + opt);
            }
            String value = args[++i];
            switch (opt) {
                case "--port" -> port = Integer.parseInt(value);
                case "--username" -> user = value;
                case "--password" -> pass = value;
                case "--images" -> images = value;
                default -> throw new IllegalArgumentException("unknown option " + opt
                        + " (use --port N --username U --password P --images DIR)");
            }
        }
        CloudServer cloud = start(port, user, pass, Paths.get(images));
        System.out.println("CloudServer stand-in listening on http://127.0.0.1:" + cloud.port()
                + " (user " + user + ", images in " + Paths.get(images).toAbsolutePath() + ")");
    }
}
