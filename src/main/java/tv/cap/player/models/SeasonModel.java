/*
 * Describes a season that Gson builds from the panel's seasons or that is assembled from M3U
 * episodes. The episode list, category_name and total are set afterwards through setters.
 */
package tv.cap.player.models;

import java.util.List;

/** A season: from Xtream get_series_info "seasons", or grouped from M3U episodes. */
public class SeasonModel {
    private int season_number;
    private String name;
    private String cover;
    private String category_name;
    private List<EpisodeModel> episodeModels;
    private int total;

    public SeasonModel() {
    }

    /** A season that appears only as a key of "episodes". */
    public SeasonModel(String key) {
        this.name = "Season " + key;
    }

    public int getSeason_number() {
        return season_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the cover field.
     */
    public String getIcon() {
        return cover;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<EpisodeModel> getEpisodeModels() {
        return episodeModels;
    }

    public void setEpisodeModels(List<EpisodeModel> episodeModels) {
        this.episodeModels = episodeModels;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
