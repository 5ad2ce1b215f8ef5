// Stand-in for the app maker's playlist server (BuildConfig.API_URL and the playlist API URL): an HTTP
// server on the loopback that keeps each device's playlists in memory (add, remove, list) and ALWAYS
// REFUSES THE LICENCE: every playlist_information answer carries an expiry date before today and a
// version code not lower than the app's, so the app's expiry check runs and fails.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistServer {

    // Utils.parseVersionCode("1.2.1"): the app skips its expiry check when the answer is lower.
    private static final long APP_VERSION_CODE = 121;

    private final HttpServer server;
    private final Map<String, List<String[]>> playlists = new HashMap<>();
    private int nextId = 1;

    private PlaylistServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlaylistServer start() throws IOException {
        return new PlaylistServer(0);
    }

    public static PlaylistServer start(int port) throws IOException {
        return new PlaylistServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        PlaylistServer s = start(port);
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/api/playlist_information") && !path.equals("/api/add_playlist")
                    && !path.equals("/api/remove_playlist")) {
                send(ex, 404, "");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "");
                return;
            }
            JsonObject body;
            try (InputStream in = ex.getRequestBody()) {
                body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "");
                return;
            }
            String answer;
            synchronized (this) {
                if (path.equals("/api/playlist_information"))
                    answer = playlistInformation(body);
                else if (path.equals("/api/add_playlist"))
                    answer = addPlaylist(body);
                else
                    answer = removePlaylist(body);
            }
            if (answer == null)
                send(ex, 400, "");
            else
                send(ex, 200, answer);
        } finally {
            ex.close();
        }
    }

    private static String text(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive())
            return null;
        return o.get(key).getAsString();
    }

    private String playlistInformation(JsonObject body) {
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        String mac = text(data, "mac_address");
        if (mac == null)
            return null;
        long versionCode = APP_VERSION_CODE;
        String version = text(data, "version");
        if (version != null) {
            try {
                versionCode = Math.max(versionCode, Long.parseLong(version.replaceAll("\\.", "")));
            } catch (NumberFormatException ignore) {
            }
        }
        JsonArray urls = new JsonArray();
        for (String[] p : playlists.getOrDefault(mac, new ArrayList<>())) {
            JsonObject u = new JsonObject();
            u.addProperty("id", p[0]);
            u.addProperty("name", p[1]);
            u.addProperty("url", p[2]);
            urls.add(u);
        }
        JsonObject info = new JsonObject();
        info.addProperty("version_code", versionCode);
        // Always before today: this stand-in never grants a licence.
        info.addProperty("expired_date", LocalDate.now().minusDays(1).toString());
        info.addProperty("has_own_playlist", urls.size() > 0);
        info.addProperty("is_trial", 0);
        info.addProperty("device_key", String.format("%06d", Math.floorMod(mac.hashCode(), 1000000)));
        info.add("urls", urls);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", info);
        return answer.toString();
    }

    private String addPlaylist(JsonObject body) {
        String mac = text(body, "mac_address");
        String name = text(body, "playlist_name");
        String url = text(body, "url");
        if (mac == null || name == null || url == null)
            return null;
        playlists.computeIfAbsent(mac, k -> new ArrayList<>()).add(new String[]{String.valueOf(nextId++), name, url});
        return "{\"status\":\"success\"}";
    }

    private String removePlaylist(JsonObject body) {
        String mac = text(body, "mac_address");
        String id = text(body, "id");
        if (mac == null || id == null)
            return null;
        List<String[]> list = playlists.get(mac);
        if (list != null && list.removeIf(p -> p[0].equals(id)))
            return "{\"status\":\"success\"}";
        return "{\"status\":\"error\",\"error_message\":\"Playlist not found\"}";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0)
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
