package tv.cap.player.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A series episode: from Xtream get_series_info (not stored in Realm), or from an M3U list
 * (stored in Realm with series_name, season_name, category_name and url). Also kept in prefs by Gson.
 */
public class EpisodeModel extends RealmObject {
    @SerializedName("id")
    private String stream_id;
    private String title;
    private String container_extension;
    private String series_name;
    private String season_name;
    private String category_name;
    private String url;
    /** Parsed separately from the episode's "info" object. */
    private EpisodeInfoModel episodeInfoModel;

    public EpisodeModel() {
    }

    /**
     * container_extension and the info object stay null, so these episodes carry only url to reach
     * the stream.
     */
    public EpisodeModel(String stream_id, String title, String series_name, String season_name, String category_name, String url) {
        this.stream_id = stream_id;
        this.title = title;
        this.series_name = series_name;
        this.season_name = season_name;
        this.category_name = category_name;
        this.url = url;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getSeason_name() {
        return season_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null until setEpisodeInfoModel is called, since it is parsed apart from the episode.
     */
    public EpisodeInfoModel getEpisodeInfoModel() {
        return episodeInfoModel;
    }

    public void setEpisodeInfoModel(EpisodeInfoModel episodeInfoModel) {
        this.episodeInfoModel = episodeInfoModel;
    }
}
