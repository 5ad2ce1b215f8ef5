/*
 * Holds the device-licence data that Gson reads from the playlist server's answer: a version code,
 * the expiry text, whether the device has its own playlist, a trial flag, a device key and the
 * saved playlists. Fields without @SerializedName are matched by their own JSON key names.
 */
package tv.cap.player.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The playlist server's answer data (device licence and playlists); also stored in prefs as "app_info". */
public class AppInfoModel {
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("expired_date")
    private String expiredDate;
    private boolean has_own_playlist;
    /**
     * The trial flag is read as a number, not a boolean.
     */
    private int is_trial;
    private String device_key;
    @SerializedName("urls")
    private List<UrlModel> urlList;

    public int getVersionCode() {
        return versionCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public boolean getHas_own_playlist() {
        return has_own_playlist;
    }

    public int getIs_trial() {
        return is_trial;
    }

    public String getDevice_key() {
        return device_key;
    }

    public List<UrlModel> getUrlList() {
        return urlList;
    }

    /**
     * One saved playlist, with its JSON "id" read into listId.
     */
    public static class UrlModel {
        @SerializedName("id")
        private String listId;
        private String name;
        private String url;

        public String getListId() {
            return listId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
