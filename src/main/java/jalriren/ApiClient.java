package jalriren;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client for one Xtream Codes server: builds stream URLs and fetches series info from the server
 * set with setUrl.
 */
public final class ApiClient {
    /**
     * Server base, scheme and host:port without a trailing slash, e.g. "http://host:8080".
     */
    private String url;

    /**
     * Instances are obtained through Jalriren.newApiClient.
     */
    ApiClient() {
    }

    public void setUrl(String baseUrl) {
        this.url = baseUrl;
    }

    public String buildLiveStreamURL(String username, String password, String streamId, String extension) {
        return buildStreamURL("live", username, password, streamId, extension);
    }

    public String buildMovieStreamURL(String username, String password, String streamId, String extension) {
        return buildStreamURL("movie", username, password, streamId, extension);
    }

    public String buildSeriesStreamURL(String username, String password, String streamId, String extension) {
        return buildStreamURL("series", username, password, streamId, extension);
    }

    private String buildStreamURL(String type, String username, String password, String streamId, String extension) {
        return url + "/" + type + "/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    /**
     * Fetches player_api.php?action=get_series_info for the series and returns the response body,
     * the JSON text with "seasons", "info" and "episodes". Network failures throw.
     */
    public String getSeriesInfo(String username, String password, String seriesId) throws Exception {
        // HttpUrl.get throws IllegalArgumentException when url is unset or not a valid http(s)
        // URL. addQueryParameter percent-encodes each value.
        HttpUrl httpUrl = HttpUrl.get(url + "/player_api.php").newBuilder()
                .addQueryParameter("username", username)
                .addQueryParameter("password", password)
                .addQueryParameter("action", "get_series_info")
                .addQueryParameter("series_id", seriesId)
                .build();
        Request request = new Request.Builder().url(httpUrl).build();
        // The body is read inside try-with-resources so the response is closed after the string is
        // taken.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
