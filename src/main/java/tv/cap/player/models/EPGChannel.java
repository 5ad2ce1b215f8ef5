/*
 * Describes a live channel that Realm persists and that Gson fills from the panel's stream list by
 * its raw JSON key names, using the no-argument constructor. The six-argument constructor builds a
 * channel from an M3U list instead: it carries its own playback url and leaves the EPG id and
 * archive flag unset. Only the favourite and recent flags have setters, so they are the only state
 * changed through this class after loading.
 */
package tv.cap.player.models;

import io.realm.RealmObject;

/** A live channel (Xtream get_live_streams item), stored in Realm; is_favorite, is_recent and url are local. */
public class EPGChannel extends RealmObject {
    private int num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String epg_channel_id;
    private String category_id;
    private String tv_archive;
    private boolean is_favorite;
    private boolean is_recent;
    private String url;

    public EPGChannel() {
    }

    /** A channel of an M3U list. */
    public EPGChannel(int num, String name, String stream_id, String stream_icon, String category_id, String url) {
        this.num = num;
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.category_id = category_id;
        this.url = url;
    }

    public int getNum() {
        return num;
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
     * Returns the EPG channel id, not stream_id, which is what the stream getter returns.
     */
    public String getId() {
        return epg_channel_id;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_recent() {
        return is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public String getUrl() {
        return url;
    }
}
