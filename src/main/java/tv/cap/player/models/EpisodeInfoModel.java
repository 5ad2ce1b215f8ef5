package tv.cap.player.models;

/** The "info" object of an episode in Xtream get_series_info. */
public class EpisodeInfoModel {
    /**
     * Null when the episode's info has no movie_image.
     */
    private String movie_image;

    public String getMovie_image() {
        return movie_image;
    }
}
