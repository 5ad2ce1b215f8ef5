package tv.cap.player.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import tv.cap.player.BuildConfig;

/**
 * One Retrofit client per base URL: the maker's playlist server and the user's Xtream server.
 * The JVM property "playlist.server" (unset in normal runs) replaces the playlist server's two
 * base URLs, e.g. with a server on the loopback.
 */
public class RetroClass {
    /**
     * Compared against baseUrl, so the override also catches callers passing this constant.
     */
    public static final String PLAYLIST_API_URL = "https://playlist-api.example";
    /**
     * A plain HashMap, guarded by getAPIService being synchronized.
     */
    private static final Map<String, ApiService> services = new HashMap<>();
    private static OkHttpClient client;

    public static synchronized ApiService getAPIService(String baseUrl) {
        // Read on every call, so the property must be set before the first playlist request.
        String playlistServer = System.getProperty("playlist.server");
        if (playlistServer != null && (baseUrl.equals(BuildConfig.API_URL) || baseUrl.equals(PLAYLIST_API_URL)))
            baseUrl = playlistServer;
        // Retrofit rejects a base URL without a trailing "/". This also makes "x" and "x/" share
        // one cache entry.
        if (!baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        ApiService service = services.get(baseUrl);
        if (service == null) {
            // One OkHttpClient for all services, so they share its connection pool.
            if (client == null)
                client = new OkHttpClient();
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread, as on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
            services.put(baseUrl, service);
        }
        return service;
    }
}
