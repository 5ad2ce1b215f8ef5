// Stand-in for an Xtream Codes panel: an HTTP server on the loopback serving player_api.php (login and
// the actions the app uses), get.php (the same data as an M3U plus list) and the live, movie, series and
// timeshift stream paths (a few bytes each, or a body given with serve) from the JSON files of a data
// folder, recording every request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class XtreamPanel {

    private final HttpServer server;
    private final Path dataDir;
    private final String username;
    private final String password;
    // EPG offsets are minutes from this moment (the start, rounded down to the minute).
    private final long startMillis;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

    private XtreamPanel(Path dataDir, String username, String password, int port) throws IOException {
        this.dataDir = dataDir;
        this.username = username;
        this.password = password;
        long now = System.currentTimeMillis();
        startMillis = now - now % 60000;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static XtreamPanel start(Path dataDir, String username, String password) throws IOException {
        return new XtreamPanel(dataDir, username, password, 0);
    }

    public static XtreamPanel start(Path dataDir, String username, String password, int port) throws IOException {
        return new XtreamPanel(dataDir, username, password, port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves body at the stream path, in place of the few bytes. */
    public void serve(String path, byte[] body) {
        bodies.put(path, body);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        XtreamPanel panel = start(Path.of(args[0]), args[1], args[2], port);
        System.out.println(panel.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            Map<String, String> params = parseQuery(query);
            if (path.equals("/player_api.php")) {
                send(ex, 200, "application/json; charset=utf-8", playerApi(params));
            } else if (path.equals("/get.php")) {
                if (!authorized(params.get("username"), params.get("password")))
                    send(ex, 401, null, "");
                else
                    send(ex, 200, "audio/x-mpegurl; charset=utf-8", m3u());
            } else {
                stream(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String user, String pass) {
        return username.equals(user) && password.equals(pass);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null)
            return params;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private String playerApi(Map<String, String> params) throws IOException {
        if (!authorized(params.get("username"), params.get("password")))
            return "{\"user_info\":{\"auth\":0}}";
        String action = params.get("action");
        if (action == null)
            return login();
        switch (action) {
            case "get_live_categories":
            case "get_live_streams":
            case "get_vod_categories":
            case "get_vod_streams":
            case "get_series_categories":
            case "get_series":
                return filter(readArray(action + ".json"), params.get("category_id")).toString();
            case "get_series_info":
                return entry(readObject("get_series_info.json"), params.get("series_id")).toString();
            case "get_vod_info":
                return entry(readObject("get_vod_info.json"), params.get("vod_id")).toString();
            case "get_short_epg":
                return epg(params.get("stream_id"), params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 4, true);
            case "get_simple_data_table":
                return epg(params.get("stream_id"), Integer.MAX_VALUE, false);
            default:
                return "[]";
        }
    }

    private String login() {
        long now = System.currentTimeMillis();
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("password", password);
        user.addProperty("auth", 1);
        user.addProperty("status", "Active");
        // The expiry is always 30 days after this login request, not a stored expiry for the
        // account as a real panel would report. So it moves forward on every login.
        user.addProperty("exp_date", String.valueOf(now / 1000 + 30L * 24 * 3600));
        user.addProperty("is_trial", "0");
        user.addProperty("max_connections", "1");
        JsonObject info = new JsonObject();
        info.addProperty("url", "127.0.0.1");
        info.addProperty("port", String.valueOf(server.getAddress().getPort()));
        info.addProperty("server_protocol", "http");
        info.addProperty("timezone", TimeZone.getDefault().getID());
        info.addProperty("timestamp_now", now / 1000);
        info.addProperty("time_now", format(now));
        JsonObject answer = new JsonObject();
        answer.add("user_info", user);
        answer.add("server_info", info);
        return answer.toString();
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private JsonArray readArray(String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.exists(file))
            return new JsonArray();
        return JsonParser.parseString(Files.readString(file)).getAsJsonArray();
    }

    private JsonObject readObject(String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.exists(file))
            return new JsonObject();
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return "";
        return o.get(key).getAsString();
    }

    private static JsonArray filter(JsonArray items, String categoryId) {
        if (categoryId == null)
            return items;
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (text(item.getAsJsonObject(), "category_id").equals(categoryId))
                result.add(item);
        }
        return result;
    }

    private static JsonElement entry(JsonObject all, String id) {
        JsonElement e = id == null ? null : all.get(id);
        return e == null ? new JsonObject() : e;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private String epg(String streamId, int limit, boolean shortEpg) throws IOException {
        String channelId = "";
        for (JsonElement e : readArray("get_live_streams.json")) {
            if (text(e.getAsJsonObject(), "stream_id").equals(streamId))
                channelId = text(e.getAsJsonObject(), "epg_channel_id");
        }
        List<long[]> times = new ArrayList<>();
        List<JsonObject> items = new ArrayList<>();
        JsonElement list = streamId == null ? null : readObject("epg.json").get(streamId);
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                // Programme times are the start moment plus offsets in minutes, so the guide
                // shifts with each server start instead of carrying fixed broadcast times. For
                // example, start_offset -30 with duration 60 runs from 30 minutes before the start
                // to 30 minutes after.
                long start = startMillis + o.get("start_offset").getAsLong() * 60000;
                long end = start + o.get("duration").getAsLong() * 60000;
                int i = 0;
                while (i < times.size() && times.get(i)[0] <= start)
                    i++;
                times.add(i, new long[]{start, end});
                items.add(i, o);
            }
        }
        long now = System.currentTimeMillis();
        JsonArray listings = new JsonArray();
        for (int i = 0; i < items.size() && listings.size() < limit; i++) {
            long start = times.get(i)[0];
            long end = times.get(i)[1];
            if (shortEpg && end <= now)
                continue;
            JsonObject o = items.get(i);
            JsonObject l = new JsonObject();
            l.addProperty("id", streamId + String.format("%03d", i + 1));
            l.addProperty("epg_id", streamId);
            l.addProperty("title", b64(text(o, "title")));
            l.addProperty("lang", "en");
            l.addProperty("start", format(start));
            l.addProperty("end", format(end));
            l.addProperty("description", b64(text(o, "description")));
            l.addProperty("channel_id", channelId);
            l.addProperty("start_timestamp", String.valueOf(start / 1000));
            l.addProperty("stop_timestamp", String.valueOf(end / 1000));
            if (!shortEpg) {
                l.addProperty("now_playing", start <= now && now < end ? 1 : 0);
                l.addProperty("has_archive", end <= now ? 1 : 0);
            }
            listings.add(l);
        }
        JsonObject answer = new JsonObject();
        answer.add("epg_listings", listings);
        return answer.toString();
    }

    private static Map<String, String> categoryNames(JsonArray categories) {
        Map<String, String> names = new HashMap<>();
        for (JsonElement e : categories)
            names.put(text(e.getAsJsonObject(), "category_id"), text(e.getAsJsonObject(), "category_name"));
        return names;
    }

    private static void extinf(StringBuilder sb, String id, String name, String logo, String group, String url) {
        sb.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" tvg-name=\"").append(name)
                .append("\" tvg-logo=\"").append(logo).append("\" group-title=\"").append(group)
                .append("\",").append(name).append('\n').append(url).append('\n');
    }

    /**
     * The type and output query parameters of get.php are ignored here. Live entries always point
     * at .ts paths, whereas a real panel also honours output=m3u8.
     */
    private String m3u() throws IOException {
        String prefix = "/" + username + "/" + password + "/";
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        Map<String, String> live = categoryNames(readArray("get_live_categories.json"));
        for (JsonElement e : readArray("get_live_streams.json")) {
            JsonObject o = e.getAsJsonObject();
            extinf(sb, text(o, "epg_channel_id"), text(o, "name"), text(o, "stream_icon"),
                    live.getOrDefault(text(o, "category_id"), ""), url() + "/live" + prefix + text(o, "stream_id") + ".ts");
        }
        Map<String, String> vod = categoryNames(readArray("get_vod_categories.json"));
        for (JsonElement e : readArray("get_vod_streams.json")) {
            JsonObject o = e.getAsJsonObject();
            extinf(sb, "", text(o, "name"), text(o, "stream_icon"), vod.getOrDefault(text(o, "category_id"), ""),
                    url() + "/movie" + prefix + text(o, "stream_id") + "." + text(o, "container_extension"));
        }
        Map<String, String> series = categoryNames(readArray("get_series_categories.json"));
        JsonObject infos = readObject("get_series_info.json");
        for (JsonElement e : readArray("get_series.json")) {
            JsonObject s = e.getAsJsonObject();
            JsonElement info = infos.get(text(s, "series_id"));
            if (info == null || !info.getAsJsonObject().has("episodes") || !info.getAsJsonObject().get("episodes").isJsonObject())
                continue;
            for (Map.Entry<String, JsonElement> season : info.getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                for (JsonElement ep : season.getValue().getAsJsonArray()) {
                    JsonObject o = ep.getAsJsonObject();
                    String seasonNumber = o.has("season") ? text(o, "season") : season.getKey();
                    String title = String.format("%s S%02d E%02d", text(s, "name"),
                            Integer.parseInt(seasonNumber), Integer.parseInt(text(o, "episode_num")));
                    extinf(sb, "", title, text(s, "cover"), series.getOrDefault(text(s, "category_id"), ""),
                            url() + "/series" + prefix + text(o, "id") + "." + text(o, "container_extension"));
                }
            }
        }
        return sb.toString();
    }

    private void stream(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        boolean vod = parts.length == 5 && (parts[1].equals("live") || parts[1].equals("movie") || parts[1].equals("series"));
        boolean timeshift = parts.length == 7 && parts[1].equals("timeshift");
        if (!vod && !timeshift) {
            send(ex, 404, null, "");
            return;
        }
        if (!authorized(parts[2], parts[3])) {
            send(ex, 401, null, "");
            return;
        }
        // One MPEG-TS null packet, unless a body was given for the path.
        byte[] bytes = new byte[188];
        Arrays.fill(bytes, (byte) 0xFF);
        bytes[0] = 0x47;
        bytes[1] = 0x1F;
        bytes[2] = (byte) 0xFF;
        bytes[3] = 0x10;
        bytes = bodies.getOrDefault(path, bytes);
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".ts") ? "video/mp2t" : "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null)
            ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
