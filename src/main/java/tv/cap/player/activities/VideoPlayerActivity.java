/*
 * Plays a list of media items full screen with ExoPlayer, steered by touch or by a remote's D-pad
 * through a custom overlay (vod_info) instead of the built-in controller. playVideo builds a track
 * selector and player from the saved or default selection parameters, after the items pass the
 * download-tracker lookup and the cleartext, storage and DRM checks. seekToPosition then offers to
 * resume from a stored position, prepares the player and starts the progress updates. One Handler
 * runs two self-rescheduling tasks: hideInfoTicker counts down to hide the overlay, and
 * mUpdateTimeTask refreshes the time labels and seek bar each second. Every restart removes the
 * pending task before posting again, so only one chain of each runs, and the lifecycle callbacks
 * clear both tasks.
 */
package tv.cap.player.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import es.dmoral.toasty.Toasty;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import tv.cap.player.R;
import tv.cap.player.components.VerticalSeekBar;
import tv.cap.player.dialog.PositionDlg;
import tv.cap.player.dialog.VideoResolutionListDlg;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.PositionModel;
import tv.cap.player.player.DemoUtil;
import tv.cap.player.player.DownloadTracker;
import tv.cap.player.utils.Utils;

public class VideoPlayerActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Bundle key under which onSaveInstanceState stores the track selector parameters and onCreate
     * reads them back.
     */
    public static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    public static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Installed in onCreate as the process-wide default CookieHandler; ACCEPT_ORIGINAL_SERVER
        // keeps only cookies set by the server that answered the request.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // Media
    public DataSource.Factory dataSourceFactory;
    /**
     * Stays null until playVideo builds it, and most controls below check for null first, so a
     * button pressed before playback starts does nothing.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;

    /**
     * Kept across player rebuilds and activity recreation; on a fresh start the text renderer is
     * disabled, so subtitles stay off until the user picks a track.
     */
    public DefaultTrackSelector.Parameters trackSelectorParameters;

    // Video Properties
    public List<MediaItem> mediaItems;
    /**
     * Reference to the track groups that onTracksChanged last handled; playVideo resets it to null
     * for each new player so the first groups count as new.
     */
    public TrackGroupArray lastSeenTrackGroupArray;
    String key = "";
    /**
     * Seconds for the next seek. Each seek adds 10 and then resets it to 0, so every press moves
     * exactly 10 s.
     */
    long seekSeconds = 0;
    boolean is_all = false;
    /**
     * List handed to playVideo from onResume.
     */
    List<MediaItem> InitMediaItems = new ArrayList<>();
    /**
     * Shared by hideInfoTicker and mUpdateTimeTask; removeCallbacksAndMessages(null) in the
     * lifecycle methods cancels both at once.
     */
    Handler handler = new Handler();
    /**
     * Last entry picked in the resolution dialog, passed back to it when it opens again: 0 fill, 1
     * fit, higher a fixed aspect ratio.
     */
    int resolutionIndex = 0;

    // Components
    AspectRatioFrameLayout ly_player_view;
    StyledPlayerView playerView;
    GifImageView progress_bar;
    ImageView def_lay;
    TextView txt_start_time, txt_end_time, txt_name;
    SeekBar seekBar;
    ImageView image_previous,
            image_rewind,
            image_play,
            image_forward,
            image_next,
            image_audio,
            image_subtitle,
            image_search, image_resolution;
    ImageButton btn_close;
    View vod_info;
    VerticalSeekBar volumeBar;
    ImageView volumeIcon;
    VerticalSeekBar brightnessBar;
    ImageView brightnessIcon;
    SharedPreferenceHelper sharedPreferenceHelper;

    String content_url, title, image_url;

    /**
     * Seconds left before the overlay hides; set to 5 by hideInfoTimer and counted down by
     * runNextHideTicker.
     */
    int hide_time;

    /**
     * A new lambda is made on each hideInfoTimer call. removeCallbacks matches by instance, so
     * callers must remove the old one before calling it again, or two chains would both count
     * hide_time down.
     */
    Runnable hideInfoTicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds the views, wires click and focus listeners, styles subtitles, installs the cookie
        // handler and restores the track parameters. The player itself is built later, from
        // onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        ly_player_view = findViewById(R.id.ly_player_view);
        progress_bar = findViewById(R.id.progress_bar);
        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time = findViewById(R.id.txt_end_time);
        txt_name = findViewById(R.id.txt_name);

        seekBar = findViewById(R.id.seekBar);
        // Progress runs in percent, 0 to 100, which matches position = duration * progress / 100
        // in onProgressChanged.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        image_previous = findViewById(R.id.image_previous);
        image_rewind = findViewById(R.id.image_rewind);
        image_play = findViewById(R.id.image_play);
        image_forward = findViewById(R.id.image_forward);
        image_subtitle = findViewById(R.id.image_subtitle);
        image_audio = findViewById(R.id.image_audio);
        image_next = findViewById(R.id.image_next);

        image_previous.setOnClickListener(this);
        image_rewind.setOnClickListener(this);
        image_play.setOnClickListener(this);
        image_forward.setOnClickListener(this);
        image_next.setOnClickListener(this);
        image_audio.setOnClickListener(this);
        image_subtitle.setOnClickListener(this);

        image_play.setOnFocusChangeListener(this);
        image_previous.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);
        image_subtitle.setOnFocusChangeListener(this);
        image_audio.setOnFocusChangeListener(this);

        image_search = findViewById(R.id.image_search);
        image_search.setOnClickListener(this);
        image_search.setOnFocusChangeListener(this);

        image_resolution = findViewById(R.id.image_resolution);
        image_resolution.setOnClickListener(this);
        image_resolution.setOnFocusChangeListener(this);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_close.setOnFocusChangeListener(this);

        vod_info = findViewById(R.id.info);
        // player
        playerView = findViewById(R.id.player_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The built-in controller is switched off so that only the vod_info overlay and
        // dispatchKeyEvent control playback.
        playerView.setUseController(false);
        // Styles embedded in the stream are ignored, and cues are drawn as white text with a
        // transparent background, window and edge.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT,
                Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(captionStyle);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        // The handler is process-wide, so it is set only when a different one is installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Restored parameters keep the track choices made before recreation; otherwise text tracks
        // start disabled.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ this)
                    .setRendererDisabled(C.TRACK_TYPE_TEXT, true)
                    .build();
        }

        def_lay = findViewById(R.id.def_lay);
        key = getIntent().getStringExtra("key");
        is_all = getIntent().getBooleanExtra("is_all", false);

        // A tap on the video toggles the overlay. Showing it moves focus to play and restarts the
        // 5-second hide countdown.
        ly_player_view.setOnClickListener(v -> {
            if (vod_info.getVisibility() == View.GONE) {
                vod_info.setVisibility(View.VISIBLE);
                image_play.requestFocus();
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
            } else {
                vod_info.setVisibility(View.GONE);
            }
        });
        initVolumeControl();
        initBrightnessControl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The player's current choices, or those kept when it was released.
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS,
                trackSelector != null ? trackSelector.getParameters() : trackSelectorParameters);
    }

    /**
     * Binds the vertical bar to the music stream. Its max and starting value come from
     * AudioManager, so one step of the bar is one volume step.
     */
    private void initVolumeControl() {
        volumeBar = findViewById(R.id.volumeBar);
        volumeIcon = findViewById(R.id.volumeIcon);
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // On big-size devices the bar and icon are hidden but stay wired.
        if (Utils.checkIsBigSizeVersion(VideoPlayerActivity.this)){
            volumeBar.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.GONE);
        }
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The permission is checked on every change. If it is missing, a request with code
                // 1 is made and this change is not applied to the stream.
                if (ContextCompat.checkSelfPermission(VideoPlayerActivity.this,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    ActivityCompat.requestPermissions(VideoPlayerActivity.this,
                            new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                            1);
                } else {
                    // Flags 0 set the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Sets this window's brightness only, not the system setting; the bar starts at the value
     * Utils.getSystemBrightness returns.
     */
    private void initBrightnessControl() {
        brightnessBar = findViewById(R.id.brightnessBar);
        brightnessIcon = findViewById(R.id.brightnessIcon);

        if (Utils.checkIsBigSizeVersion(VideoPlayerActivity.this)){
            brightnessBar.setVisibility(View.GONE);
            brightnessIcon.setVisibility(View.GONE);
        }

        brightnessBar.setProgress(Utils.getSystemBrightness(this));

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // screenBrightness takes 0.0 to 1.0, so progress is divided by 255: 255 gives 1.0
                // and 51 gives 0.2.
                params.screenBrightness = progress / 255.0f;
                getWindow().setAttributes(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Runs the ticker at once, and each run decrements and posts the next one a second later.
     * Trace: runs at 0 s (5→4), 1 s, 2 s, 3 s and 4 s (1→0), and at 5 s it sees 0 and hides the
     * overlay, so the overlay stays about 5 s after the last restart.
     */
    private void hideInfoTimer() {
        hide_time = 5;
        hideInfoTicker = () -> {
            if (hide_time == 0) {
                vod_info.setVisibility(View.GONE);
            } else {
                runNextHideTicker();
            }
        };
        hideInfoTicker.run();
    }

    private void runNextHideTicker() {
        hide_time--;
        // postAtTime uses the uptime clock, so the target is built from uptimeMillis rather than
        // wall time.
        long nextNotificationTime = SystemClock.uptimeMillis() + /*millisPerTick=*/1000;
        handler.postAtTime(hideInfoTicker, nextNotificationTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On SDK 23 and below, setup runs on every resume, paired with the teardown in onPause.
        // Above that, it runs only while no player exists, paired with onStop, so playback set up
        // earlier is not rebuilt on each resume.
        if (Util.SDK_INT <= 23 || player == null) {
            playVideo(InitMediaItems);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            // Drops any pending hide and progress ticks so neither touches the views while the
            // activity is in the background.
            handler.removeCallbacksAndMessages(null);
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
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the teardown for every SDK level, because onPause and onStop each act on only
        // one range.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through the home button gets the same teardown before the superclass is told.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Rewind and forward also restart the hide countdown so the overlay
        // stays up while seeking; the other buttons leave it alone.
        switch (v.getId()) {
            case R.id.image_previous:
                PlayPrevious();
                break;
            case R.id.image_rewind:
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
                seekRewind();
                break;
            case R.id.image_play:
                PlayOrPause();
                break;
            case R.id.image_forward:
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
                seekForward();
                break;
            case R.id.image_next:
                PlayNext();
                break;
            case R.id.image_search:
                showSearchDlgFragment();
                break;
            case R.id.image_resolution:
                showVideoResolutionsList();
                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.image_audio:
                showAudioTracksList();
                break;
            case R.id.image_subtitle:
                showSubTracksList();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles playWhenReady and sets the icon to the action the next press performs: the play icon
     * while paused and the pause icon while playing. It does nothing when there is no player.
     */
    private void PlayOrPause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                image_play.setImageResource(R.drawable.ic_play);
            } else {
                player.setPlayWhenReady(true);
                image_play.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Always jumps 10 s ahead, because seekSeconds is reset to 0 after each use. Example: at
     * 30000 ms in a 60000 ms item it seeks to 40000. Only an item shorter than 10 s jumps to 5 ms
     * before its end.
     */
    private void seekForward() {
        if (player != null) {
            long current = player.getCurrentPosition();
            long total = player.getDuration();
            seekSeconds += 10;
            if (total < (seekSeconds * 1000)) {
                player.seekTo(total - 5);
            } else {
                player.seekTo(current + (seekSeconds * 1000));
            }
            seekSeconds = 0;
        }
    }

    /**
     * Moves 10 s back. Example: at 25000 ms it seeks to 15000; at 7000 ms, less than 10 s in, it
     * seeks to 1 ms.
     */
    private void seekRewind() {
        if (player != null) {
            long current = player.getCurrentPosition();
            seekSeconds += 10;
            if (current < (seekSeconds * 1000)) {
                player.seekTo(1);
            } else {
                player.seekTo(current - (seekSeconds * 1000));
            }
            seekSeconds = 0;
        }
    }

    /**
     * Opens ExoPlayer's track dialog for audio. Before any player exists, trackSelector is null
     * and the exception lands in the catch, which shows the same "No Audio" error as a missing
     * mapping.
     */
    private void showAudioTracksList() {
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_AUDIO);
                // True when the renderer at that index is a video renderer, or is an audio
                // renderer while no video tracks are mapped. The value only decides whether the
                // dialog allows adaptive selections.
                boolean mayDisableAudio = rendererType == C.TRACK_TYPE_VIDEO
                        || (rendererType == C.TRACK_TYPE_AUDIO
                        && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                TrackSelectionDialogBuilder builder =
                        new TrackSelectionDialogBuilder(this, "Audio Track", trackSelector, C.TRACK_TYPE_AUDIO);
                builder.setAllowAdaptiveSelections(mayDisableAudio);
                Dialog dialog = builder.build();
                // On dismiss the window is made non-focusable again and the navigation bar is
                // re-hidden in sticky immersive mode.
                dialog.setOnDismissListener(dialogInterface -> {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                });
                // The window is non-focusable while it is shown so that the immersive system UI
                // flags stay in force, and the flag is cleared after show so the remote can move
                // through the list.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                dialog.show();
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                Toasty.error(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toasty.error(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens ExoPlayer's track dialog for the first text renderer. A null mapping or any exception,
     * including a missing trackSelector, shows "No Subtitle".
     */
    private void showSubTracksList() {
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (mappedTrackInfo != null) {
                // The dialog takes a renderer index: the first renderer of text type.
                int rendererIndex = 0;
                // If no renderer has text type, the loop runs past the last index, and the
                // exception that results lands in the catch below.
                while (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_TEXT) {
                    rendererIndex++;
                }
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                // After the loop, rendererType is always the text type, so this is true only when
                // no video tracks are mapped.
                boolean mayDisableAudio = rendererType == C.TRACK_TYPE_VIDEO
                        || (rendererType == C.TRACK_TYPE_TEXT
                        && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                TrackSelectionDialogBuilder builder =
                        new TrackSelectionDialogBuilder(this, "Subtitle Track", trackSelector, rendererIndex);
                builder.setAllowAdaptiveSelections(mayDisableAudio);
                Dialog dialog = builder.build();
                dialog.setOnDismissListener(dialogInterface -> {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                });
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                dialog.show();
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                Toasty.error(getApplicationContext(), "No Subtitle", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toasty.error(getApplicationContext(), "No Subtitle", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Moving focus onto any transport, audio or subtitle button restarts the countdown, so
        // browsing with the D-pad keeps the overlay up. Search, resolution and close register here
        // too but are not listed, so focusing them does not restart it.
        switch (view.getId()) {
            case R.id.image_previous:
            case R.id.image_rewind:
            case R.id.image_play:
            case R.id.image_forward:
            case R.id.image_next:
            case R.id.image_subtitle:
            case R.id.image_audio:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags and key presses seek. Progress set by mUpdateTimeTask arrives with
        // fromUser false and is ignored here. The update task is removed and started again from
        // the new position, as a key press on the bar brings no stop-tracking call. Example: 25 on
        // a 120000 ms item seeks to 30000 ms.
        if (player != null && fromUser) {
            handler.removeCallbacks(mUpdateTimeTask);
            seekBar.setProgress(progress);
            int position = (int) (player.getDuration() * progress / 100);
            player.seekTo(position);
            txt_start_time.setText(Utils.milliSecondsToTimer(position));
            updateProgressBar();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the position Utils.progressToTimer derives from the bar, updates the start
        // label and starts the update task again from there.
        if (player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            player.seekTo(currentPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();
        }
    }

    /**
     * Each tick writes the duration and position labels and sets the bar percentage. setProgress
     * from here reaches onProgressChanged with fromUser false, so it never seeks.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // update timer progress again
            try {
                if (player != null) {
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();
                    txt_end_time.setText(Utils.milliSecondsToTimer(totalDuration));
                    txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));
                    // Updating progress bar
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    // Only an exact 99 ends the chain; any other value, 100 included, keeps it
                    // running, and updateProgressBar starts it again after a seek.
                    seekBar.setProgress(progress);

                    // Running this again after 1 second
                    if (progress != 99) {
                        handler.postDelayed(this, 1000);
                    } else {
                        handler.removeCallbacks(mUpdateTimeTask);
                    }
                } else {
                    // With no player the task keeps polling each second instead of stopping.
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                // A failure while reading the player resets the bar to 0 and retries in a second.
                seekBar.setProgress(0);
                // Running this again after 1 second
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shows the GIF spinner while buffering and hides it once ready; idle and ended states leave
     * it as it is.
     */
    public void playbackStateChanged(int playbackState) {

        if (playbackState == Player.STATE_READY) {
            progress_bar.setVisibility(View.GONE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only renderer errors caused by decoder initialization get a specific message; every other
     * error gets error_generic. Example: no codecInfo, no query failure and a secure decoder
     * required gives error_no_secure_decoder with the MIME type.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Forwards state changes to playbackStateChanged. On error it hides the spinner and shows the
     * def_lay placeholder, which playVideo hides again on the next attempt.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(int state) {
            playbackStateChanged(state);
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            releaseMediaPlayer();
            progress_bar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
        }

        @SuppressWarnings("ReferenceEquality")
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
            // The reference comparison is deliberate: the unsupported-track toasts fire once for
            // each new TrackGroupArray, not on every track change.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Builds the player only when none exists; an existing player just gets the new items. Either
     * way it ends in seekToPosition, which prepares playback.
     */
    public void playVideo(List<MediaItem> mediaItem) {
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        releaseMediaPlayer();
        if (player == null) {
            mediaItems = createMediaItems(mediaItem);
            // An empty result means either empty input or that createMediaItems aborted on a
            // cleartext, storage-permission or DRM check, so no player is built.
            if (mediaItems.isEmpty()) {
                return;
            }

            // Passed through to DemoUtil.buildRenderersFactory as its preferExtensionDecoders
            // argument.
            boolean preferExtensionDecoders = true;
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(this, preferExtensionDecoders);
            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(this);
            // Applies the saved or default parameters, so text stays disabled unless a restored
            // state chose otherwise.
            trackSelector.setParameters(trackSelectorParameters);
            // Reset so onTracksChanged treats the new player's first track groups as new.
            lastSeenTrackGroupArray = null;

            player =
                    new SimpleExoPlayer.Builder(this, renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector)
                            .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                }
            });

            // With handleAudioFocus true, the player requests audio focus itself and reacts when
            // it is lost.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // Fill is the starting mode, matching resolutionIndex 0 in the resolution dialog.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        }

        // resetPosition true starts at the default position of the first item; seekToPosition may
        // move it afterwards.
        player.setMediaItems(mediaItems, true);
        seekToPosition();
    }


    /**
     * Applies the picked entry: 0 fills the view, 1 fits it, and both set ratio 0 so the frame
     * layout does not constrain the size. Higher indexes pin the frame to a width/height ratio,
     * for example 16:9 = 1.7777778, and any entry not matched falls back to 1.5.
     */
    private void showVideoResolutionsList() {
        final VideoResolutionListDlg resolutionListDlg = new VideoResolutionListDlg(VideoPlayerActivity.this, resolutionIndex);
        resolutionListDlg.setOnItemClickListener(index -> {
            resolutionIndex = index;
            List<String> resolutions = Utils.getResolutionsList();
            if (index == 0) {
                setAspectRatio(0);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else if (index == 1) {
                setAspectRatio(0);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else if (index > 1) {
                String resolution = resolutions.get(index);
                if (resolution == "16:9") {
                    setAspectRatio(1.7777778F);
                } else if (resolution == "16:10") {
                    setAspectRatio(1.6F);
                } else if (resolution == "4:3") {
                    setAspectRatio(1.3333334F);
                } else {
                    setAspectRatio(1.5F);
                }
            }
        });
        resolutionListDlg.show();
    }

    private void setAspectRatio(float defaultAspectRatio) {
        ly_player_view.setAspectRatio(defaultAspectRatio);
    }

    public void releaseMediaPlayer() {
    }

    /**
     * Swaps each item the download tracker knows for one that points at the downloaded copy, with
     * its id, URI, cache key, MIME type, stream keys and DRM key set id, while keeping the item's
     * DRM request headers. Other items pass unchanged and order is kept. checkNotNull throws for
     * an item without playbackProperties.
     */
    private static List<MediaItem> createMediaItems(
            List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> range = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            DownloadRequest downloadRequest =
                    downloadTracker.getDownloadRequest(Assertions.checkNotNull(item.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item));
                range.add(builder.build());
            } else {
                range.add(item);
            }
        }
        return range;
    }

    /**
     * Checks the converted items in order, and the first failing check returns an empty list for
     * the whole batch. Cleartext and DRM failures also show a toast and finish the activity; a
     * storage permission request returns empty without finishing.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        // Media.
        List<MediaItem> range = createMediaItems(mediaItems, DemoUtil.getDownloadTracker(this));
        for (int i = 0; i < range.size(); i++) {
            MediaItem item = range.get(i);
            if (!Util.checkCleartextTrafficPermitted(item)) {
                showToast(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, item)) {
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(item.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                // DRM playback needs API 18 or later; after that, the item's scheme UUID must also
                // be supported by the device.
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    finish();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    finish();
                    return Collections.emptyList();
                }
            }
        }
        return range;
    }

    /**
     * Returns null when the item has no DRM configuration, which leaves the builder's license
     * headers unset.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        MediaItem.DrmConfiguration drmConfiguration = item.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }

    /**
     * Plain Android toast, used for player and setup errors, while the track dialogs use Toasty.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up a stored position for the title, where -1 means none. When one exists, the dialog
     * asks first: yes seeks to it before prepare, and no prepares from the start. Every path shows
     * the overlay, restarts the hide countdown and restarts the update task.
     */
    private void seekToPosition() {
        if (getCurrentPosition(title) != -1) {
            new PositionDlg(this, getCurrentPosition(title), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    dialog.dismiss();
                    player.seekTo(VideoPlayerActivity.this.getCurrentPosition(title));
                    player.prepare();
                    vod_info.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                    // The pending update task is removed before updateProgressBar posts a new one,
                    // so two chains never refresh the bar at once.
                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    dialog.dismiss();
                    player.prepare();
                    vod_info.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            }).show();
        } else {
            player.prepare();
            vod_info.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    private void updateButtonVisibility() {
    }

    public void showSearchDlgFragment() {
    }

    /**
     * Handles key-down events only. A first left or right press while the overlay is hidden just
     * shows it and focuses the seek bar; once it is visible, the keys fall through to normal
     * dispatch, where the seek bar turns them into fromUser seeks.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (vod_info.getVisibility() == View.GONE) {
                        vod_info.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        seekBar.requestFocus();
                        return true;
                    }
                    break;
                // Center while hidden shows the overlay with focus on play and consumes the key;
                // while visible it falls through so the focused button gets the press.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (vod_info.getVisibility() == View.GONE) {
                        vod_info.setVisibility(View.VISIBLE);
                        image_play.requestFocus();
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        return true;
                    }
                    break;
                // Play/pause always toggles and shows the overlay, and then still falls through to
                // super.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlayOrPause();
                    vod_info.setVisibility(View.VISIBLE);
                    image_play.requestFocus();
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                    break;
                // Back first hides a visible overlay and consumes the key. With the overlay hidden
                // it finishes the activity, and the event still goes on to super.
                case KeyEvent.KEYCODE_BACK:
                    if (vod_info.getVisibility() == View.VISIBLE) {
                        vod_info.setVisibility(View.GONE);
                        return true;
                    } else {
                        releaseMediaPlayer();
                        finish();
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void PlayNext() {
    }

    public void PlayPrevious() {
    }

    public void checkAddedRecent(PositionModel item) {
    }

    /**
     * Schedules the first update tick after 100 ms; callers remove any pending tick first.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Returns the time of the first saved entry whose name matches the title, ignoring case, so a
     * saved "Movie" matches the title "movie". It returns -1 when none match, which includes a
     * null title, since equalsIgnoreCase(null) is false.
     */
    private long getCurrentPosition(String title) {
        for (PositionModel position :
                sharedPreferenceHelper.getSharedPreferencePositionModel()) {
            if (position.getName().equalsIgnoreCase(title)) {
                return position.getTime();
            }
        }
        return -1;
    }
}
