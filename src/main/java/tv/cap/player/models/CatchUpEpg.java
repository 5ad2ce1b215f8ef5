package tv.cap.player.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.cap.player.utils.Utils;

/** One EPG entry of Xtream get_short_epg / get_simple_data_table; title is base64 as the panel sends it. */
public class CatchUpEpg {
    private String title;
    private String start;
    private String end;

    public String getTitle() {
        // The field stays base64, so it is decoded again on every call.
        return Utils.decode64String(title);
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /** Local start time and title, e.g. "20:00 News". */
    public String getProgramInfo() {
        // Depends on Utils.getLocalTime for the clock part.
        return Utils.getLocalTime(start) + " " + getTitle();
    }

    /** The panel's timeshift URL: server/timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/streamId.ts */
    public String getUrl(String serverUrl, String username, String password, String streamId) {
        Date startDate = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", start);
        Date endDate = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", end);
        // Whole minutes, truncated. For example, 10:00:00 to 11:00:00 gives 3600000 ms / 60000 =
        // 60.
        long minutes = (endDate.getTime() - startDate.getTime()) / 60000;
        // Formatted in the default time zone, so the path's start is local clock time.
        String startText = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.getDefault()).format(startDate);
        return serverUrl + "/timeshift/" + username + "/" + password + "/" + minutes + "/" + startText + "/" + streamId + ".ts";
    }
}
