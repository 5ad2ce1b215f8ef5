package tv.cap.player.models;

import java.util.List;

/** The "info" object of Xtream get_series_info. */
public class SeriesInfoModel {
    /**
     * May be absent or an empty list, and both give null below.
     */
    private List<String> backdrop_path;

    /** The first backdrop URL, or null when there is none. */
    public String getBackDropPath() {
        if (backdrop_path == null || backdrop_path.isEmpty())
            return null;
        return backdrop_path.get(0);
    }
}
