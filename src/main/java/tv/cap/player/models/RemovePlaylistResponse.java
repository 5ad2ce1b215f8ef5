/*
 * Gson reads status and error_message here, and AddPlaylistResponse extends this class, so both
 * answers share these two fields.
 */
package tv.cap.player.models;

import com.google.gson.annotations.SerializedName;

/** Body of the playlist server's remove_playlist answer. */
public class RemovePlaylistResponse {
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
