package tv.cap.player.models;

import java.util.List;

import io.realm.RealmObject;

/** A series (Xtream get_series item), stored in Realm; is_favorite, is_recent and category_name (M3U) are local. */
public class SeriesModel extends RealmObject {
    private int num;
    private String name;
    private String series_id;
    private String cover;
    private String plot;
    private String cast;
    private String director;
    /**
     * Matched by name, so the key is "releaseDate", unlike releasedate in MovieInfo.
     */
    private String releaseDate;
    private String rating;
    private List<String> backdrop_path;
    private String youtube_trailer;
    private String category_id;
    private String category_name;
    private boolean is_favorite;
    private boolean is_recent;

    public SeriesModel() {
    }

    /** A series of an M3U list, made from its episodes. */
    public SeriesModel(int num, String name, String series_id, String cover, String category_id, String category_name) {
        // plot, cast, director, rating and backdrop_path stay null. getRating then returns 0 and
        // getBackDropPath returns null.
        this.num = num;
        this.name = name;
        this.series_id = series_id;
        this.cover = cover;
        this.category_id = category_id;
        this.category_name = category_name;
    }

    public String getName() {
        return name;
    }

    public String getSeries_id() {
        return series_id;
    }

    /**
     * Returns cover under the same getter name that EPGChannel and MovieModel use.
     */
    public String getStream_icon() {
        return cover;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    /** The panel sends the rating as a string, sometimes empty; 0 when it is not a number. */
    public float getRating() {
        // Float.parseFloat throws on null, empty or non-numeric text, and each gives 0.
        try {
            return Float.parseFloat(rating);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getBackDropPath() {
        if (backdrop_path == null || backdrop_path.isEmpty())
            return null;
        return backdrop_path.get(0);
    }

    public String getYoutube() {
        return youtube_trailer;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }
}
