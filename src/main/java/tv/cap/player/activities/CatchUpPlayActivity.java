/*
 * Plays catch-up programme recordings for one channel, stepping through a list of guide entries
 * read from shared preferences. onCreate loads the channel, the entry list and the start index
 * from the intent, and hides the subtitle, audio and search buttons. It then hands off to
 * playEvents, which builds one media item from the entry's URL and passes it to the parent player.
 * PlayNext and PlayPrevious move item_pos around the list with wrap-around and reuse that same
 * path.
 */
package tv.cap.player.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

import tv.cap.player.models.CatchUpEpg;
import tv.cap.player.models.SelectedChannel;

public class CatchUpPlayActivity extends VideoPlayerActivity {
    /**
     * Index into catchUpEpgList of the entry now playing; PlayNext and PlayPrevious keep it
     * between 0 and size - 1.
     */
    int item_pos = 0;
    SelectedChannel selectedChannel;
    List<CatchUpEpg> catchUpEpgList;
    CatchUpEpg current_epg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
        item_pos = getIntent().getIntExtra("item_pos", 0);
        catchUpEpgList = sharedPreferenceHelper.getSharedPreferenceCatchUpModels();
        current_epg = catchUpEpgList.get(item_pos);
        image_subtitle.setVisibility(View.GONE);
        image_audio.setVisibility(View.GONE);
        image_search.setVisibility(View.GONE);
        // Repeats the lookup above so that first play and later skips share one path.
        playEvents(item_pos);
    }

    private void playEvents(int pos) {
        current_epg = catchUpEpgList.get(pos);
        txt_name.setText(current_epg.getTitle());
        // The entry assembles the stream URL from the stored server URL, the stored credentials
        // and the channel's stream id.
        content_url = current_epg.getUrl(
                sharedPreferenceHelper.getSharedPreferenceServerUrl(),
                sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(),
                selectedChannel.getStream_id());
        InitMediaItems = new ArrayList<>();
        // The content type is inferred from the URL's path. For types with no adaptive format the
        // mime type is null, so ExoPlayer is left to detect the format itself.
        int contentType = Util.inferContentType(Uri.parse(content_url), "");
        String mimeType = Util.getAdaptiveMimeTypeForContentType(contentType);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(content_url));
        builder.setMediaMetadata(new MediaMetadata.Builder()
                .setTitle(current_epg.getTitle())
                .build());
        builder.setMimeType(mimeType);
        InitMediaItems.add(builder.build());
        playVideo(InitMediaItems);
    }

    @Override
    public void releaseMediaPlayer() {
        if (player == null) {
            return;
        }

        player.release();
        player = null;
        trackSelector = null;
    }

    @Override
    public void playbackStateChanged(int playbackState) {
        super.playbackStateChanged(playbackState);

        // When a programme finishes, the player is released rather than moving on to the next
        // entry.
        if (playbackState == Player.STATE_ENDED) {
            releaseMediaPlayer();
            playerView.onResume();
        }
    }

    @Override
    public void PlayNext() {
        // Wraps around: with three entries, position 2 goes to 0, and PlayPrevious takes 0 back to
        // 2.
        if (item_pos < catchUpEpgList.size() - 1) {
            item_pos++;
        } else {
            item_pos = 0;
        }
        playEvents(item_pos);
    }

    @Override
    public void PlayPrevious() {
        if (item_pos > 0) {
            item_pos--;
        } else {
            item_pos = catchUpEpgList.size() - 1;
        }
        playEvents(item_pos);
    }
}
