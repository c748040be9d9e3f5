/*
 * Stand-in for the bike server, which can't be had here: a small working replacement on loopback
 * (JDK's built-in HTTP server) for the endpoints the app calls. It answers from the data file
 * beside it (bikes, racks, fences, places) and keeps what it is sent: each request's headers
 * uk/sk/ver/model, the uploaded files, the charges and the log queries. Requests without what an
 * endpoint needs get an error answer; the account's uploads need a user's key (uk).
 */
package bikeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BikeServer {
    public static final String DATA_FILE = "stubs/bikeserver/data.json";

    private final HttpServer server;
    private final JSONObject data;
    private final List<Map<String, String>> headers = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final List<JSONObject> charges = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private BikeServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port with the data file beside this class. */
    public static BikeServer start() throws IOException, JSONException {
        return new BikeServer(DATA_FILE);
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address the app's PRE_VERSION_URL takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /** The uk/sk/ver/model headers of each request, oldest first. */
    public List<Map<String, String>> headers() {
        synchronized (headers) {
            return new ArrayList<>(headers);
        }
    }

    public Map<String, byte[]> files() {
        synchronized (files) {
            return new LinkedHashMap<>(files);
        }
    }

    public List<JSONObject> charges() {
        synchronized (charges) {
            return new ArrayList<>(charges);
        }
    }

    /** Each query the logger endpoint was sent, decoded into its key=value pairs. */
    public List<Map<String, String>> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> seen = new HashMap<>();
        for (String name : new String[]{"uk", "sk", "ver", "model"}) {
            seen.put(name, exchange.getRequestHeaders().getFirst(name));
        }
        headers.add(seen);
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        int status = 200;
        String answer;
        try {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            readRequest(exchange, form, parts);
            if (path.startsWith("vehicle")) {
                answer = vehicle(form);
            } else if (path.startsWith("region")) {
                answer = region(form);
            } else if (path.startsWith("account")) {
                answer = account(form, parts, seen.get("uk"));
            } else if (path.startsWith("payment")) {
                answer = payment(form);
            } else if (path.startsWith("logger")) {
                answer = logger(exchange.getRequestURI().getRawQuery());
            } else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                send(exchange, 200, files.get(path.substring(6)));
                return;
            } else {
                throw new IllegalArgumentException("no such endpoint: " + path);
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            answer = error(e.getMessage());
        }
        send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    private String vehicle(Map<String, String> form) throws JSONException {
        String t = required(form, "t");
        double[] box = bounds(required(form, "bounds"));
        JSONArray list;
        if (t.equals("geonear")) {
            list = inside(data.getJSONArray("bikes"), box);
        } else if (t.equals("racklist")) {
            list = inside(data.getJSONArray("racks"), box);
        } else {
            throw new IllegalArgumentException("unknown t: " + t);
        }
        return new JSONObject().put("errcode", 0).put("data", list).toString();
    }

    private String region(Map<String, String> form) throws JSONException {
        String t = required(form, "t");
        if (t.equals("map.search")) {
            String q = required(form, "q").toLowerCase();
            int limit = Integer.parseInt(required(form, "limit"));
            JSONArray places = data.getJSONArray("places");
            JSONArray found = new JSONArray();
            for (int i = 0; i < places.length() && found.length() < limit; i++) {
                if (places.getJSONObject(i).getString("display_name").toLowerCase().contains(q)) {
                    found.put(places.getJSONObject(i));
                }
            }
            return new JSONObject().put("data", found.toString()).toString();
        } else if (t.equals("fences")) {
            return new JSONObject().put("errcode", 0).put("data", data.getJSONArray("fences")).toString();
        } else if (t.equals("map.route")) {
            double[] from = point(required(form, "from"));
            double[] to = point(required(form, "to"));
            // Along the streets' grid: north-south first, then east-west.
            JSONArray route = new JSONArray()
                    .put(new JSONArray().put(from[0]).put(from[1]))
                    .put(new JSONArray().put(to[0]).put(from[1]))
                    .put(new JSONArray().put(to[0]).put(to[1]));
            return new JSONObject().put("errcode", 0).put("data", route).toString();
        }
        throw new IllegalArgumentException("unknown t: " + t);
    }

    private String account(Map<String, String> form, Map<String, byte[]> parts, String userKey) throws JSONException {
        String t = required(form, "t");
        if (!t.equals("update") && !t.equals("uploadauthenticationimage")) {
            throw new IllegalArgumentException("unknown t: " + t);
        }
        if (userKey == null || userKey.isEmpty()) {
            return new JSONObject().put("errcode", 1).put("message", "not signed in").toString();
        }
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            return new JSONObject().put("errcode", 1).put("message", "no file").toString();
        }
        String name = files.size() + 1 + ".jpg";
        files.put(name, file);
        if (t.equals("update")) {
            return new JSONObject().put("errcode", 0).toString();
        }
        return new JSONObject().put("errcode", 0).put("data", baseUrl() + "files/" + name).toString();
    }

    private String payment(Map<String, String> form) throws JSONException {
        if (!"charge".equals(required(form, "t"))) {
            throw new IllegalArgumentException("unknown t: " + form.get("t"));
        }
        JSONObject charge = new JSONObject()
                .put("id", charges.size() + 1)
                .put("channel", required(form, "channel"))
                .put("amount", Integer.parseInt(required(form, "amount")))
                .put("type", required(form, "type"));
        charges.add(charge);
        return new JSONObject().put("errcode", 0).put("data", charge).toString();
    }

    private String logger(String query) throws JSONException {
        if (query == null || query.isEmpty()) {
            throw new IllegalArgumentException("no log");
        }
        Map<String, String> pairs = new HashMap<>();
        readPairs(query, pairs);
        logs.add(pairs);
        return new JSONObject().put("errcode", 0).toString();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("errcode", 1).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"errcode\":1}";
        }
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    /** "swlat,swlng;nelat,nelng" as {swlat, swlng, nelat, nelng}. */
    private static double[] bounds(String text) {
        String[] corners = text.split(";");
        if (corners.length != 2) {
            throw new IllegalArgumentException("bad bounds: " + text);
        }
        double[] sw = point(corners[0]);
        double[] ne = point(corners[1]);
        return new double[]{sw[0], sw[1], ne[0], ne[1]};
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException("bad point: " + text);
        }
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static JSONArray inside(JSONArray items, double[] box) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double lat = item.getDouble("lat");
            double lng = item.getDouble("lng");
            if (lat >= box[0] && lng >= box[1] && lat <= box[2] && lng <= box[3]) {
                found.put(item);
            }
        }
        return found;
    }

    private static void readRequest(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> parts) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, parts);
        } else {
            readPairs(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    private static void readPairs(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body on its boundary: text fields go to form, file parts to parts. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> parts) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headersStart = start + marker.length + 2;
            int next = indexOf(body, marker, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = partHeaders.indexOf("name=\"") + 6;
            String name = partHeaders.substring(nameAt, partHeaders.indexOf('"', nameAt));
            int contentStart = headersEnd + 4;
            byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (partHeaders.contains("filename=")) {
                parts.put(name, content);
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
