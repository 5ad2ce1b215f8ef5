/*
 * Plays the episodes of one season on top of VideoPlayerActivity. The episode list comes from the
 * database in M3U mode and from preferences otherwise. playEpisode releases the current player,
 * builds one MediaItem from the episode URL and passes it to playVideo. Next, previous, a search
 * pick and the end of playback all go back through playEpisode. Releasing the player saves a
 * resume record when enough of the episode was watched, replacing any older record with the same
 * title.
 */
package tv.cap.player.activities;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.dialogFragment.SearchEpisodeDlgFragment;
import tv.cap.player.models.EpisodeModel;
import tv.cap.player.models.PositionModel;
import tv.cap.player.utils.Utils;

public class SeriesPlayActivity extends VideoPlayerActivity {

    /**
     * episode_pos is the index being played or about to be played. selected_position is set by
     * playEpisode and tells the search dialog which episode is current.
     */
    List<EpisodeModel> episodeModels;
    int episode_pos, selected_position;
    String series_name, season_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // episode_pos defaults to 0 when the extra is missing. The series and season names serve
        // the M3U lookup and the M3U resume key.
        episode_pos = getIntent().getIntExtra("episode_pos", 0);
        series_name = getIntent().getStringExtra("series_name");
        season_name = getIntent().getStringExtra("season_name");
        // With M3U the episodes come from the database, looked up by series and season name;
        // otherwise they come from the list stored in preferences.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            episodeModels = GetRealmModels.getEpisodesBySeason(this, series_name, season_name);
        } else {
            episodeModels = sharedPreferenceHelper.getSharedPreferenceCurrentEpisodes();
        }

        playEpisode(episode_pos);
    }

    private void playEpisode(int position) {
        // Release runs first, so the resume record is saved under the previous title before title
        // is overwritten below.
        releaseMediaPlayer();

        selected_position = position;
        title = episodeModels.get(position).getTitle();
        txt_name.setText(title);
        // title is the resume key, saved in releaseMediaPlayer and read by VideoPlayerActivity;
        // with M3U it includes series and season.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            // Series "A", season "S1" and title "E2" give the key "AS1E2", since the parts are
            // joined with no separator.
            title = series_name + season_name + title;
        }
        content_url = Utils.getSeriesUrl(episodeModels.get(position),
                sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(),
                sharedPreferenceHelper.getSharedPreferenceISM3U());
        InitMediaItems = new ArrayList<>();

        // inferContentType reads the URI (the override extension is empty), and
        // getAdaptiveMimeTypeForContentType maps DASH, HLS and SmoothStreaming to their MIME
        // types. It gives null for other content, leaving detection to the player.
        String mime = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(content_url), ""));
        MediaItem.Builder builder = new MediaItem.Builder();

        builder.setUri(Uri.parse(content_url))
                .setMediaMetadata(
                        new MediaMetadata.Builder()
                                .setTitle(episodeModels.get(position).getTitle())
                                .build()
                ).setMimeType(mime);
        InitMediaItems.add(builder.build());
        playVideo(InitMediaItems);
    }

    @Override
    public void releaseMediaPlayer() {
        // With no player there is nothing to save. This also makes the call from playEpisode a
        // no-op right after playbackStateChanged has released.
        if (player == null) {
            return;
        }
        // A record is kept only after more than five minutes of play with more than one minute
        // left. For example, 600000 ms into a 2400000 ms episode saves pro 25 and time 600000,
        // while 2370000 ms into it saves nothing.
        if (player.getContentPosition() > 300000 && player.getContentPosition()+60000 < player.getDuration()) {
            PositionModel positionModel = new PositionModel();
            positionModel.setName(title);
            positionModel.setPro((int)((player.getContentPosition()*100)/player.getDuration()));
            positionModel.setTime(player.getContentPosition());
            // This removes an older record with the same name from the stored list; the reload
            // below reads the stored list again.
            checkAddedRecent(positionModel);
            List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
            // The new record goes to index 0, so the list is newest first.
            positionModels.add(0, positionModel);
            sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
        }
        // The track choices go to the next player and to the saved state.
        trackSelectorParameters = trackSelector.getParameters();
        player.release();
        player = null;
        trackSelector = null;
    }

    @Override
    public void checkAddedRecent(PositionModel model) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        Iterator<PositionModel> iterator = positionModels.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(model.getName())) {
                iterator.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
    }

    @Override
    public void showSearchDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        SearchEpisodeDlgFragment dlgFragment = SearchEpisodeDlgFragment.newInstance(episodeModels, season_name, selected_position);
        // A pick closes the dialog, resets the seek bar and plays the chosen index.
        dlgFragment.setSearchItemClickListener((position) -> {
            dlgFragment.dismiss();
            episode_pos = position;
            seekBar.setProgress(0);
            playEpisode(episode_pos);
        });
        dlgFragment.show(fm, "fragment_search");
    }

    @Override
    public void PlayNext() {
        // After the last episode this wraps to the first.
        if (episode_pos < episodeModels.size()-1) {
            episode_pos++;
        } else {
            episode_pos = 0;
        }
        seekBar.setProgress(0);
        playEpisode(episode_pos);
    }

    @Override
    public void PlayPrevious() {
        // Before the first episode this wraps to the last.
        if (episode_pos > 0) {
            episode_pos--;
        } else {
            episode_pos = episodeModels.size()-1;
        }
        seekBar.setProgress(0);
        playEpisode(episode_pos);
    }

    @Override
    public void playbackStateChanged(int state) {
        super.playbackStateChanged(state);
        if (state == Player.STATE_ENDED) {
            releaseMediaPlayer();
            // Ending the last episode leaves the index unchanged, so that same episode is loaded
            // again by playEpisode.
            if (episode_pos < episodeModels.size() - 1) {
                episode_pos += 1;
            }
            playEpisode(episode_pos);
        }
    }
}
