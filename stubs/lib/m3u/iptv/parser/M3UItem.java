// Stand-in for m3u.iptv.parser.M3UItem, an M3U playlist parser the app was built with that is not on
// the Maven registry used here. One entry of a playlist: its #EXTINF title and attributes, and its URL.
package m3u.iptv.parser;

import java.util.Map;

public class M3UItem {
    private final String title;
    private final String url;
    private final Map<String, String> attributes;

    M3UItem(String title, String url, Map<String, String> attributes) {
        this.title = title;
        this.url = url;
        this.attributes = attributes;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** The tvg-logo attribute, or null. */
    public String getLogo() {
        return attributes.get("tvg-logo");
    }

    /** The group-title attribute, or null. */
    public String getGroupTitle() {
        return attributes.get("group-title");
    }

    /** Any #EXTINF attribute by its exact key (e.g. "tvg-id", "tvg-name"), or null. */
    public String getAttribute(String key) {
        return attributes.get(key);
    }
}
