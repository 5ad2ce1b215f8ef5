/*
 * Describes a movie that Realm stores and that Gson fills from the panel's VOD list, or that the
 * six-argument constructor builds from an M3U entry with its own url. The favourite flag, the
 * recent flag and recent_mil are the fields changed through setters after loading. is_recent and
 * recent_mil can be written here but have no getters in this class.
 */
package tv.cap.player.models;

import io.realm.RealmObject;

/** A movie (Xtream get_vod_streams item), stored in Realm; is_favorite, is_recent, recent_mil and url are local. */
public class MovieModel extends RealmObject {
    private int num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String added;
    private String category_id;
    private String container_extension;
    private boolean is_favorite;
    private boolean is_recent;
    private long recent_mil;
    private String url;

    public MovieModel() {
    }

    /** A movie of an M3U list. */
    public MovieModel(int num, String name, String stream_id, String stream_icon, String category_id, String url) {
        this.num = num;
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.category_id = category_id;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    /**
     * Returns the container extension the panel reports; M3U movies leave it null, because their
     * constructor never sets it.
     */
    public String getExtension() {
        return container_extension;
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

    public void setRecent_mil(long recent_mil) {
        this.recent_mil = recent_mil;
    }

    public String getUrl() {
        return url;
    }
}
