/*
 * Plays a list of media items passed in through newInstance in an ExoPlayer view with no on-screen
 * controls. A GIF spinner shows while buffering and an image placeholder shows after an error.
 * onCreateView sets up the views, the process-wide cookie handler and the track selector
 * parameters, then calls playVideo. playVideo checks and rewrites the items, builds a fresh
 * SimpleExoPlayer and prepares it. The lifecycle callbacks and the player listener free the player
 * through releaseMediaPlayer, and onResume rebuilds it whenever player is null.
 * showVideoResolutionsList lets the user choose between fill, fit and fixed aspect ratios for the
 * video container.
 */
package tv.cap.player.player;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import tv.cap.player.R;
import tv.cap.player.dialog.VideoResolutionListDlg;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.utils.Utils;

public class LiveVideoPlayerFragment extends Fragment {


    View view;
    PlayerView playerView;
    GifImageView progress_bar;
    /**
     * Null whenever no player exists; onResume tests this to decide whether to rebuild.
     */
    public SimpleExoPlayer player;
    /**
     * playVideo reads this list each time it builds a player. An instance made with the no-arg
     * constructor keeps this empty list, so playVideo returns without building a player.
     */
    List<MediaItem> InitMediaItems = new ArrayList<>();

    // Saved instance state keys.
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    private DataSource.Factory dataSourceFactory;
    /**
     * The checked and possibly rewritten copy of the items, which is what the player is actually
     * given.
     */
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector trackSelector;
    /**
     * Outlives each player, so a rebuilt player gets the same selection rules as the one before
     * it.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Installed as the JVM-wide default cookie handler, so it affects every HttpURLConnection in
     * the process, not just this player.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Keeps a reference to the caller's list in the InitMediaItems field.
     */
    public static LiveVideoPlayerFragment newInstance(List<MediaItem> mediaItems) {
        LiveVideoPlayerFragment fragment = new LiveVideoPlayerFragment();
        fragment.InitMediaItems = mediaItems;
        return fragment;
    }

    ImageView def_lay;
    /**
     * Last option picked in the resize dialog. Index 0 (fill) matches the resize mode set in
     * onCreateView.
     */
    int resolutionIndex=0;

    AspectRatioFrameLayout aspectFragment;
    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view =inflater.inflate(R.layout.fragment_live_player, container, false);

        playerView = view.findViewById(R.id.player_view);
        aspectFragment = view.findViewById(R.id.aspectFragment);

        playerView.setUseController(false);
        def_lay = view.findViewById(R.id.def_lay);

        // Makes the hardware volume keys adjust the media stream while this fragment's activity is
        // in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        progress_bar = view.findViewById(R.id.progress_bar);
        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        // Only replaces the default when it is not already this manager, so repeated view creation
        // does not keep reinstalling it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        // The track selector parameters must be set before playVideo runs, because playVideo
        // applies them to the new track selector.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            DefaultTrackSelector.ParametersBuilder builder =
                    new DefaultTrackSelector.ParametersBuilder(/* context= */ requireContext());

            // Disable the renderer at index C.TRACK_TYPE_TEXT (3).
            trackSelectorParameters = builder.setRendererDisabled(C.TRACK_TYPE_TEXT, true).build();
        }
        playVideo(InitMediaItems);

        return view;
    }

    /**
     * An aspect ratio of zero or less leaves AspectRatioFrameLayout unconstrained, so the resize
     * mode alone decides the layout.
     */
    private void setAspectRatio(float aspectRatio) {
            aspectFragment.setAspectRatio(aspectRatio);
    }



    @Override
    public void onResume() {
        super.onResume();
        // onPause or onStop released the player; coming back builds it again.
        if (player == null) {
            playVideo(InitMediaItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can be paused yet still visible in multi-window mode, so release
        // happens in onPause only up to API 23 and in onStop after that.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Safe to call again after onPause or onStop have already released, because
        // releaseMediaPlayer returns early when player is null.
        releaseMediaPlayer();
    }



        /**
         * Releasing first means player is always null at the check below, so every call builds a
         * new player rather than reusing one. If validation yields no items, the method returns
         * and leaves player null.
         */
        private void playVideo(List<MediaItem> mediaItems) {

        // Hides the error placeholder that onPlayerError shows, so a retry starts with a clean
        // view.
        if (def_lay != null && def_lay.getVisibility() == View.VISIBLE){
            def_lay.setVisibility(View.GONE);
        }

            releaseMediaPlayer();
        if (player == null) {
            this.mediaItems = createMediaItems(mediaItems);
            if (this.mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(requireContext(), true);
            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(requireContext());
            trackSelector.setParameters(trackSelectorParameters);
            player =
                    new SimpleExoPlayer.Builder(requireContext(), renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector)
                            .build();

            // The listener drives the spinner and placeholder; EventLogger only writes playback
            // events to the log.
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // Passing true lets the player request and give up audio focus on its own.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            // Set before prepare, so playback starts as soon as the first item is ready.
            player.setPlayWhenReady(true);

            playerView.setPlayer(player);
        }


        // Resetting the position starts at the first item's default position, not at any earlier
        // playback point.
        player.setMediaItems(this.mediaItems, /* resetPosition= */ true);
        player.prepare();
    }

    /** Returns the given media items, replacing downloaded ones with their download requests. */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        // The output keeps the input's order and size; only items with a download request are
        // replaced.
        List<MediaItem> result = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            // Throws if an item has no playback properties, which aborts the whole list.
            MediaItem.PlaybackProperties playbackProperties =
                    Assertions.checkNotNull(item.playbackProperties);
            DownloadRequest downloadRequest =
                    downloadTracker.getDownloadRequest(playbackProperties.uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon();
                // The download request's id, URI, cache key, MIME type, stream keys and DRM key
                // set id replace the item's own. The DRM license headers come from the item's
                // original DRM configuration.
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item));
                result.add(builder.build());
            } else {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The checks stop at the first failing item and return an empty list, so one bad item rejects
     * the entire playlist and playVideo builds no player.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        List<MediaItem> validMediaItems =
                createMediaItems(mediaItems, DemoUtil.getDownloadTracker(requireContext()));
        for (int i = 0; i < validMediaItems.size(); i++) {
            MediaItem item = validMediaItems.get(i);

            if (!Util.checkCleartextTrafficPermitted(item)) {

                return Collections.emptyList();
            }
            // Returns true when a storage permission request was just started for a local item.
            // Playback is then skipped for this call.
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ getActivity(), item)) {
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration =
                    Assertions.checkNotNull(item.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {

                // Framework DRM needs API 18, and the device must also support the item's crypto
                // scheme UUID.
                if (Util.SDK_INT < 18) {
                    releaseMediaPlayer();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    releaseMediaPlayer();
                    return Collections.emptyList();
                }
            }
        }
        return validMediaItems;
    }

    /**
     * Returns null when the item has no DRM configuration. It expects playbackProperties to be
     * non-null, which the static createMediaItems has already checked.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        MediaItem.DrmConfiguration drmConfiguration =
                item.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }



    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Falls back to the generic message for any error that is not a renderer failure, or
            // that does not come from decoder initialization.
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // With no codecInfo, no decoder was picked. The message then says whether
                    // querying the decoders failed, a secure decoder was needed, or no decoder
                    // exists for the MIME type. With codecInfo present, a chosen decoder failed to
                    // start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The integer is always 0; only the message string varies.
            return Pair.create(0, errorString);
        }
    }



    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(int state) {
            // The spinner appears on buffering and disappears once ready, so it tracks each
            // rebuffer during live playback.
            if (state == Player.STATE_READY) {
                progress_bar.setVisibility(View.GONE);
            }

            else  if (state == Player.STATE_BUFFERING) {
                progress_bar.setVisibility(View.VISIBLE);
            }
            else  if (state == Player.STATE_ENDED) {
                // The end of the stream frees the player. The next onResume finds player null and
                // starts playback again from InitMediaItems.
                releaseMediaPlayer();
                playerView.onResume();
            }

        }


        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // After an error the player is freed and the placeholder image replaces the spinner.
            releaseMediaPlayer();
            progress_bar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }








    /**
     * Can be called any number of times; after the first call player is null and later calls do
     * nothing. The track selector parameters are kept for the next build.
     */
    public void releaseMediaPlayer(){

        if (player != null) {
            // Stopping before release halts loading and output before the player's resources are
            // freed.
            player.stop();
            player.release();

            player = null;
            // Nulling the track selector along with the player means the next playVideo creates
            // both again.
            trackSelector = null;
        }
    }


    public void showVideoResolutionsList(){
        // The current choice is passed in so the dialog can show which option is selected.
        VideoResolutionListDlg playerResolutionDlg = new VideoResolutionListDlg(getContext(),resolutionIndex);
        playerResolutionDlg.setOnItemClickListener(index -> {
            resolutionIndex = index;
            // Option indexes line up with this list. Indexes 0 and 1 only switch the resize mode,
            // and higher indexes look up a ratio string.
            List<String> resolutionsList= Utils.getResolutionsList();
            if(index==0){
                // Clearing the fixed ratio lets FILL stretch the video over the whole view.
                setAspectRatio(0);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
            else if(index==1){
                setAspectRatio(0);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
            else if (index>1){
                // For example "4:3" gives 4/3f, about 1.333. Any string not matched below falls
                // back to 3:2, which is 1.5. A negative index matches no branch and changes
                // nothing, though it is still stored in resolutionIndex.
                String resolutionRatio= resolutionsList.get(index);
                if("16:9".equals(resolutionRatio)){
                    setAspectRatio(16/9f);
                }
                else if("16:10".equals(resolutionRatio)){
                    setAspectRatio(16/10f);
                }
                else if("4:3".equals(resolutionRatio)){
                    setAspectRatio(4/3f);
                }
                else {
                    setAspectRatio(3/2f);
                }
            }
        });
        playerResolutionDlg.show();
    }

}
