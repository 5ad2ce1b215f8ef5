package tv.cap.player.models;

/** Body of the playlist server's add_playlist answer. */
public class AddPlaylistResponse {
}
