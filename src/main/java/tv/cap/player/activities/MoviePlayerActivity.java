/*
 * Plays movies from one category list in sequence and remembers where a viewer stopped. onCreate
 * builds the list from the stored category position and the intent extras. playMovie then turns
 * one entry into a single ExoPlayer media item and hands it to playVideo of the parent player
 * activity. Every switch goes through releaseMediaPlayer first, which may save a resume entry
 * before the player is freed. PlayNext and PlayPrevious wrap around the list, while the end of
 * playback advances but replays the last movie instead of wrapping.
 */
package tv.cap.player.activities;

import android.content.Intent;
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
import java.util.stream.Collectors;

import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.dialogFragment.SearchDlgFragment;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.PositionModel;
import tv.cap.player.utils.Utils;

public class MoviePlayerActivity extends VideoPlayerActivity {

    List<MovieModel> vod_models;
    List<CategoryModel> vod_categories;
    /**
     * movie_pos is the index of the playing movie in vod_models, and each method that moves it
     * keeps it between 0 and size minus 1; category_pos comes from preferences, not from the
     * intent.
     */
    int category_pos, movie_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
        // Without a movie_pos extra, playback starts at the first movie of the list.
        movie_pos = getIntent().getIntExtra("movie_pos", 0);
        key = getIntent().getStringExtra("key");
        is_all = getIntent().getBooleanExtra("is_all", false);

        vod_categories = sharedPreferenceHelper.getSharedVodCategoryModels();
        // vod_models is the list that movie_pos, PlayNext, PlayPrevious and playbackStateChanged
        // index into. Its order comes from the current sort key, so a position is only meaningful
        // against a list built with the same key. The stored category position indexes the list
        // without hidden categories, as MovieActivity shows it.
        vod_models = GetRealmModels.getMovieModels(this,
                (is_all)? Constants.all_id:vod_categories.stream().filter(categoryModel -> !categoryModel.isHidden())
                        .collect(Collectors.toList()).get(category_pos).getId(),
                key, Utils.getMovieSortKey(this));

        playMovie(movie_pos);
    }

    @Override
    public void releaseMediaPlayer() {

        if (player == null) return;

        // A resume point is saved only after more than 300000 ms have played and more than 60000
        // ms remain. For a 6000000 ms film stopped at 600000 ms, pro is 600000 * 100 / 6000000 =
        // 10 percent; the product is computed in long, so long films do not overflow it.
        if(player.getContentPosition()>300000 && (player.getContentPosition() + 60000) < player.getDuration()) {
            PositionModel positionModel = new PositionModel();
            positionModel.setName(title);
            positionModel.setPro((int)(player.getContentPosition() * 100 / player.getDuration()));
            positionModel.setTime(player.getContentPosition());
            // checkAddedRecent stores the list with any older entry of the same title removed, and
            // the list is read back only afterwards, so the new entry appears once, at index 0, as
            // the most recent.
            checkAddedRecent(positionModel);
            List<PositionModel> positionModels =  sharedPreferenceHelper.getSharedPreferencePositionModel();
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
    public void checkAddedRecent(PositionModel positionModel) {
        // Removes every stored entry whose name equals the given title and writes the shortened
        // list back; the given model itself is not added here. Removal goes through the iterator
        // so the list can shrink while it is walked.
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        Iterator<PositionModel> itr = positionModels.iterator();
        while (itr.hasNext())
        {
            PositionModel model = itr.next();
            if (model.getName().equals(positionModel.getName())) {
                itr.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
    }

    @Override
    public void showSearchDlgFragment() {
        super.showSearchDlgFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        // When a fragment tagged fragment_search already exists, the method returns without
        // creating and showing a second dialog.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // The dialog gets the first category of the stored list and the video type; choosing a
        // result dismisses it and opens MainInfoActivity with the chosen key, position and is_all
        // set to true.
        SearchDlgFragment searchDlgFragment = SearchDlgFragment.newInstance(vod_categories.get(0), Constants.VIDEO_TYPE);
        searchDlgFragment.setSearchItemClickListener((pos, key) -> {
            Intent intent = new Intent(MoviePlayerActivity.this, MainInfoActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("position", pos);
            intent.putExtra("is_all", true);
            searchDlgFragment.dismiss();
            startActivity(intent);
        });
        searchDlgFragment.show(fm, "fragment_search");
    }

    @Override
    public void PlayNext() {
        // Wraps to the first movie after the last: with 5 movies, position 4 goes to 0. The seek
        // bar is reset before the new item loads.
        if (movie_pos < vod_models.size() - 1) {
            movie_pos++;
        } else {
            movie_pos = 0;
        }
        seekBar.setProgress(0);
        playMovie(movie_pos);
    }

    @Override
    public void PlayPrevious() {
        // Wraps to the last movie before the first: with 5 movies, position 0 goes to 4.
        if (movie_pos > 0) {
            movie_pos--;
        } else {
            movie_pos = vod_models.size() - 1;
        }
        seekBar.setProgress(0);
        playMovie(movie_pos);
    }

    @Override
    public void playbackStateChanged(int state) {
        super.playbackStateChanged(state);

        // At the end of a movie the player is released first, and with less than a minute left no
        // resume point is saved. The position then advances, but at the last movie it stays, so
        // with 3 movies position 2 plays again. The second release inside playMovie returns at
        // once because player is already null.
        if (state == Player.STATE_ENDED) {
            releaseMediaPlayer();
            if (movie_pos < vod_models.size() - 1) {
                movie_pos++;
            }
            playMovie(movie_pos);
        }
    }

    private void playMovie(int pos) {
        // Releasing first lets the outgoing movie save its resume point under the old title,
        // before title is overwritten below.
        releaseMediaPlayer();
        InitMediaItems = new ArrayList<MediaItem>();

        // The URL depends on the stored credentials and on the M3U flag that PlayListActivity sets
        // when a playlist is chosen.
        content_url = Utils.getMovieUrl(vod_models.get(pos),
                sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(),
                sharedPreferenceHelper.getSharedPreferenceISM3U());
        title = vod_models.get(pos).getName();
        txt_name.setText(title);
        image_url = vod_models.get(pos).getStream_icon();

        String mimeType;
        // URI path detection is ExoPlayer-specific.
        Uri uri = Uri.parse(content_url);
        // With an empty override extension the type is inferred from the URI alone; DASH, HLS and
        // SmoothStreaming get their MIME type, while other types give null and leave it unset.
        int type = Util.inferContentType(uri, "");

        mimeType = Util.getAdaptiveMimeTypeForContentType(type);

        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(content_url))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                .setMimeType(mimeType);

        // The list always holds one item; moving between movies rebuilds it here rather than using
        // a playlist inside the player.
        InitMediaItems.add(builder.build());
        playVideo(InitMediaItems);
    }
}
