package tv.cap.player.models;

/** Body of Xtream get_vod_info; only its "info" object is read. */
public class MovieInfoResponse {
    /**
     * Null when the panel answers without an "info" object.
     */
    private MovieInfo info;

    public MovieInfo getInfo() {
        return info;
    }

    public static class MovieInfo {
        private String description;
        private String cast;
        private String duration;
        private String director;
        private String age;
        private String releasedate;
        private String rating;
        private String cover_big;
        private String youtube_trailer;

        public String getDescription() {
            return description;
        }

        public String getCast() {
            return cast;
        }

        public String getDuration() {
            return duration;
        }

        public String getDirector() {
            return director;
        }

        public String getAge() {
            return age;
        }

        public String getReleasedate() {
            return releasedate;
        }

        /** The panel sends the rating as a string or a number, sometimes empty; 0 when it is not a number. */
        public float getRating() {
            // Float.parseFloat throws on null as well as on empty or non-numeric text, and all of
            // these give 0. For example, "7.5" gives 7.5 and "" gives 0.
            try {
                return Float.parseFloat(rating);
            } catch (Exception e) {
                return 0;
            }
        }

        public String getCover_big() {
            return cover_big;
        }

        public String getYoutube_trailer() {
            return youtube_trailer;
        }

    }
}
