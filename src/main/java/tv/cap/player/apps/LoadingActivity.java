/*
 * Fetches a whole playlist on a background thread, saves categories and credentials in
 * preferences, replaces the Realm tables, and reports the outcome through doNextTask. goToLogin
 * and reloadM3UData both save the URL first and then hand a loader to startLoading. loadXtream
 * logs in and pulls categories and streams from the Xtream API. loadM3U parses the list and sorts
 * items into channels, movies and series episodes by their URL path. Both loaders prepend the
 * three synthetic categories and end in store, so each successful load replaces the previously
 * stored playlist.
 */
package tv.cap.player.apps;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;
import m3u.iptv.parser.M3UItem;
import m3u.iptv.parser.M3UParser;
import retrofit2.Response;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.EpisodeModel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.remote.ApiService;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

/**
 * Base of the screens that load a playlist: an Xtream Codes get.php URL through goToLogin, any
 * other URL as an M3U list through reloadM3UData. The work runs off the UI thread and ends in
 * doNextTask on the UI thread.
 */
public abstract class LoadingActivity extends AppCompatActivity {

    /** "Show S01 E02" in an M3U episode title gives the series name and the season. */
    private static final Pattern EPISODE_TITLE = Pattern.compile("(.*?)\\s*[Ss](\\d+)\\s*[Ee](\\d+)");

    /**
     * Runs on the UI thread. It gets false when the loader returned false or threw.
     */
    protected abstract void doNextTask(boolean success);

    /**
     * The URL is saved before login is tried and must carry username and password query
     * parameters.
     */
    protected void goToLogin(String url) {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(this);
        helper.setSharedPreferenceM3U(url);
        startLoading(() -> loadXtream(helper, url));
    }

    protected void reloadM3UData(String url) {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(this);
        helper.setSharedPreferenceM3U(url);
        startLoading(() -> loadM3U(helper, url));
    }

    /**
     * Each call starts a new thread; nothing cancels a running load or stops two loads from
     * overlapping.
     */
    private void startLoading(Callable<Boolean> loader) {
        new Thread(() -> {
            boolean success = false;
            try {
                success = loader.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is copied into a final local so the UI-thread lambda can capture it.
            boolean result = success;
            runOnUiThread(() -> doNextTask(result));
        }).start();
    }

    private boolean loadXtream(SharedPreferenceHelper helper, String url) throws Exception {
        Uri uri = Uri.parse(url);
        String server = uri.getScheme() + "://" + uri.getEncodedAuthority();
        String username = uri.getQueryParameter("username");
        String password = uri.getQueryParameter("password");
        helper.setSharedPreferenceServerUrl(server);
        helper.setSharedPreferenceUsername(username);
        helper.setSharedPreferencePassword(password);
        // The shared ApiClient builds stream URLs from the same server base.
        XtreamPlayerAPP.instance.getApiClient().setUrl(server);

        ApiService api = RetroClass.getAPIService(server);
        JsonObject login = api.login(username, password).execute().body();
        JsonObject userInfo = login == null ? null : login.getAsJsonObject("user_info");
        // A missing or non-JSON body, or an auth value other than 1, is a failed login. If
        // user_info has no auth field, the exception this throws reaches startLoading, which also
        // reports a failure.
        if (userInfo == null || userInfo.get("auth").getAsInt() != 1) {
            return false;
        }
        // The expiry stays 0 when exp_date is absent or not a number.
        long expDate = 0;
        try {
            expDate = userInfo.get("exp_date").getAsLong();
        } catch (Exception ignore) {
            // An unlimited account has no expiry date.
        }
        helper.setSharedPreferenceExpireDate(expDate);
        JsonObject serverInfo = login.getAsJsonObject("server_info");
        // The server clock offset is set only when both fields are present; otherwise the earlier
        // offset is kept.
        if (serverInfo != null && serverInfo.has("timestamp_now") && serverInfo.has("time_now")) {
            Utils.setServerTimeOffset(serverInfo.get("timestamp_now").getAsLong(), serverInfo.get("time_now").getAsString());
        }

        // A null category body still gives the three synthetic categories.
        helper.setSharedLiveCategory(withCustomCategories(body(api.get_live_categories(username, password).execute())));
        helper.setSharedVodCategory(withCustomCategories(body(api.get_vod_categories(username, password).execute())));
        helper.setSharedSeriesCategory(withCustomCategories(body(api.get_series_categories(username, password).execute())));

        List<EPGChannel> channels = body(api.get_live_streams(username, password).execute());
        List<MovieModel> movies = body(api.get_vod_streams(username, password).execute());
        List<SeriesModel> series = body(api.get_series(username, password).execute());
        // Xtream episodes are not listed here; the empty list clears episodes left by an earlier
        // M3U load.
        store(channels, movies, series, new ArrayList<>());
        return true;
    }

    private boolean loadM3U(SharedPreferenceHelper helper, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 status fails before any stored data is touched.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        List<M3UItem> items;
        try (InputStream in = connection.getInputStream()) {
            items = new M3UParser().parse(in);
        }
        // An empty playlist fails and keeps the previously stored playlist.
        if (items.isEmpty()) {
            return false;
        }

        List<M3UItem> channelItems = new ArrayList<>();
        List<M3UItem> movieItems = new ArrayList<>();
        List<M3UItem> seriesItems = new ArrayList<>();
        Map<String, CategoryModel> liveCategories = new LinkedHashMap<>();
        Map<String, CategoryModel> vodCategories = new LinkedHashMap<>();
        Map<String, CategoryModel> seriesCategories = new LinkedHashMap<>();
        List<EPGChannel> channels = new ArrayList<>();
        List<MovieModel> movies = new ArrayList<>();
        Map<String, SeriesModel> series = new LinkedHashMap<>();
        List<EpisodeModel> episodes = new ArrayList<>();
        // Shared by all three kinds, so a channel and a movie with the same file name still get
        // different ids.
        Set<String> ids = new HashSet<>();
        for (M3UItem item : items) {
            String group = item.getGroupTitle() == null ? "" : item.getGroupTitle();
            String id = streamId(item.getUrl(), ids);
            // "/movie/" is tested first, so a URL that contains both segments counts as a movie.
            if (item.getUrl().contains("/movie/")) {
                movieItems.add(item);
                // A repeated group keeps its first position in the linked map; a missing
                // group-title becomes the category "".
                vodCategories.put(group, new CategoryModel(group, group));
                // Ids count from 1 in playlist order.
                movies.add(new MovieModel(movies.size() + 1, item.getTitle(), id, item.getLogo(), group, item.getUrl()));
            } else if (item.getUrl().contains("/series/")) {
                seriesItems.add(item);
                seriesCategories.put(group, new CategoryModel(group, group));
                String seriesName = item.getTitle();
                String seasonName = "Season 1";
                // "Show S01 E02" gives the series "Show" and the season "Season 01"; the leading
                // zero is kept. A title without the pattern becomes its own series in "Season 1".
                Matcher matcher = EPISODE_TITLE.matcher(item.getTitle());
                if (matcher.find()) {
                    seriesName = matcher.group(1);
                    seasonName = "Season " + matcher.group(2);
                }
                // The first episode of a series sets its logo and category, and its id is its
                // 1-based position as a string.
                if (!series.containsKey(seriesName)) {
                    series.put(seriesName, new SeriesModel(series.size() + 1, seriesName, String.valueOf(series.size() + 1), item.getLogo(), group, group));
                }
                episodes.add(new EpisodeModel(id, item.getTitle(), seriesName, seasonName, group, item.getUrl()));
            } else {
                channelItems.add(item);
                liveCategories.put(group, new CategoryModel(group, group));
                channels.add(new EPGChannel(channels.size() + 1, item.getTitle(), id, item.getLogo(), group, item.getUrl()));
            }
        }
        XtreamPlayerAPP.instance.setM3UChannelsItems(channelItems);
        XtreamPlayerAPP.instance.setM3UVideosItems(movieItems);
        XtreamPlayerAPP.instance.setM3USeriesItems(seriesItems);
        // The EPG and catch-up calls take the server and credentials from a stream URL.
        if (!channelItems.isEmpty()) {
            Utils.setPlayListUrl(channelItems.get(0).getUrl(), this);
        }
        helper.setSharedLiveCategory(withCustomCategories(new ArrayList<>(liveCategories.values())));
        helper.setSharedVodCategory(withCustomCategories(new ArrayList<>(vodCategories.values())));
        helper.setSharedSeriesCategory(withCustomCategories(new ArrayList<>(seriesCategories.values())));
        store(channels, movies, new ArrayList<>(series.values()), episodes);
        return true;
    }

    /** The last part of a stream URL without its extension, or the item's position when it is already taken. */
    private static String streamId(String url, Set<String> ids) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (!ids.add(id)) {
            // The suffix is the number of distinct ids recorded so far: after "123" and "124", a
            // second "123" becomes "123_2".
            id = id + "_" + ids.size();
            ids.add(id);
        }
        return id;
    }

    private static <T> List<T> body(Response<List<T>> response) {
        // A null body becomes an empty list, so callers never get null.
        return response.body() == null ? new ArrayList<>() : response.body();
    }

    /** The synthetic All, Favorites and Recently Viewed lists go first, All at index 0. */
    private static List<CategoryModel> withCustomCategories(List<CategoryModel> categories) {
        List<CategoryModel> list = new ArrayList<>();
        list.add(new CategoryModel(Constants.all_id, Constants.All));
        list.add(new CategoryModel(Constants.fav_id, Constants.Favorites));
        list.add(new CategoryModel(Constants.recent_id, Constants.Recently_Viewed));
        list.addAll(categories);
        return list;
    }

    /** Replaces the previous playlist's rows. */
    private static void store(List<EPGChannel> channels, List<MovieModel> movies, List<SeriesModel> series,
                              List<EpisodeModel> episodes) {
        Realm realm = Realm.getDefaultInstance();
        // All four deletes and inserts run in one transaction, so a failure in it leaves the old
        // rows in place.
        realm.executeTransaction(r -> {
            r.delete(EPGChannel.class);
            r.delete(MovieModel.class);
            r.delete(SeriesModel.class);
            r.delete(EpisodeModel.class);
            r.insert(channels);
            r.insert(movies);
            r.insert(series);
            r.insert(episodes);
        });
    }
}
