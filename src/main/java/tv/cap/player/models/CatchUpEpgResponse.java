/*
 * Gson fills epg_listings from the JSON key of that name, and it stays null when the key is
 * absent.
 */
package tv.cap.player.models;

import java.util.List;

/** Body of Xtream get_short_epg / get_simple_data_table. */
public class CatchUpEpgResponse {
    private List<CatchUpEpg> epg_listings;

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }
}
