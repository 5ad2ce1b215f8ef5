package tv.cap.player.models;

/** Body of the playlist server's add_playlist answer: a status and error_message, as for remove. */
public class AddPlaylistResponse extends RemovePlaylistResponse {
}
