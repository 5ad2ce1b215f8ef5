package tv.cap.player.models;

import com.google.gson.annotations.SerializedName;

/** Body of the playlist server's add_playlist answer. */
public class AddPlaylistResponse {
    private String status;
    @SerializedName("error_message")
    private String errorMessage;

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
