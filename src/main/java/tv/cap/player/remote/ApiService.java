/*
 * Declares the Retrofit calls to two servers. Three POST endpoints on the playlist server each
 * take a ready-built RequestBody. The panel's player_api.php endpoints each pass username and
 * password as query parameters. The panel calls fix their action in the path's query string, and
 * Retrofit appends the credentials after it, so get_live_streams requests
 * player_api.php?action=get_live_streams&username=u&password=p. All paths are relative and resolve
 * against the base URL the client was built with.
 */
package tv.cap.player.remote;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import tv.cap.player.models.AddPlaylistResponse;
import tv.cap.player.models.CatchUpEpgResponse;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.MovieInfoResponse;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.PlaylistInformationModel;
import tv.cap.player.models.RemovePlaylistResponse;
import tv.cap.player.models.SeriesModel;

/** The maker's playlist server (POST JSON) and the Xtream Codes panel (player_api.php). */
public interface ApiService {

    /**
     * The caller builds the JSON body, and Retrofit sends the RequestBody as given.
     */
    @POST("api/playlist_information")
    Call<PlaylistInformationModel> getPlaylistInformation(@Body RequestBody body);

    @POST("api/add_playlist")
    Call<AddPlaylistResponse> addPlaylist(@Body RequestBody body);

    @POST("api/remove_playlist")
    Call<RemovePlaylistResponse> removePlaylist(@Body RequestBody body);

    /**
     * With no action parameter, the answer is read as an untyped JsonObject rather than a model
     * class.
     */
    @GET("player_api.php")
    Call<JsonObject> login(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_categories")
    Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_categories")
    Call<List<CategoryModel>> get_vod_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series_categories")
    Call<List<CategoryModel>> get_series_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_streams")
    Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_streams")
    Call<List<MovieModel>> get_vod_streams(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series")
    Call<List<SeriesModel>> get_series(@Query("username") String username, @Query("password") String password);

    /**
     * This call and get_simple_data_table share one response type, a wrapper whose entries carry
     * base64 titles.
     */
    @GET("player_api.php?action=get_short_epg")
    Call<CatchUpEpgResponse> get_short_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

    @GET("player_api.php?action=get_simple_data_table")
    Call<CatchUpEpgResponse> get_simple_data_table(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

    @GET("player_api.php?action=get_vod_info")
    Call<MovieInfoResponse> get_vod_info(@Query("username") String username, @Query("password") String password, @Query("vod_id") String vod_id);
}
