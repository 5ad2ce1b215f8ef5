package tv.cap.player.models;

/** Body of the playlist server's playlist_information answer. */
public class PlaylistInformationModel {
    /**
     * Null when the answer has no "data" key.
     */
    private AppInfoModel data;

    public AppInfoModel getData() {
        return data;
    }
}
