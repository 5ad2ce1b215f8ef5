/*
 * Runs a live TV screen with a category list, a channel list for the chosen category, an embedded
 * player fragment and program-guide text. onCreate loads the visible categories from shared
 * preferences, builds the views and the brightness and volume bars, fills the channel list and
 * plays its first channel, then builds the category list. Playing a channel goes through
 * playSelectedChannel: it records mStream_id, updates the favorite icon, starts a short delay
 * before fetching the short EPG over Retrofit, and swaps in a new player fragment for the stream
 * URL. Each channel reload reads category_pos, search and the stored sort key and replaces
 * epgChannelList, which all other methods index with channel_pos. One Handler drives both the
 * info-bar hide countdown and the EPG delay, and the pause, stop and destroy callbacks clear it
 * and release the player.
 */
package tv.cap.player.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.Util;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.cap.player.R;
import tv.cap.player.adapter.LiveCategoryRecyclerAdapter;
import tv.cap.player.adapter.LiveChannelRecyclerAdapter;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.apps.LiveVerticalGridView;
import tv.cap.player.components.VerticalSeekBar;
import tv.cap.player.dialog.PinDlg;
import tv.cap.player.dialogFragment.OrderByDlgFragment;
import tv.cap.player.dialogFragment.SearchDlgFragment;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.listener.DoubleClickListener;
import tv.cap.player.models.CatchUpEpg;
import tv.cap.player.models.CatchUpEpgResponse;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.player.LiveVideoPlayerFragment;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    ConstraintLayout main_lay, ly_surface, bottom_lay;
    ImageButton btn_back, btn_close;
    Button btn_favorite, btn_sort, btn_search;
    ImageView image_search, image_resolution, channel_logo, image_fav, brightnessIcon, volumeIcon, btn_previous, btn_next;

    LiveVerticalGridView category_list, channel_list;
    TextView txt_name, channel_name, txt_current_channel,
            txt_current_pro, txt_next_pro, txt_current_epg, txt_next_epg_list;
    LinearLayout programs_lay;

    VerticalSeekBar brightnessBar, volumeBar;

    /**
     * category_pos indexes categoryModels and channel_pos indexes epgChannelList. channel_pos
     * follows the focused or clicked row, so in windowed mode it can point at a channel other than
     * the one playing, which is tracked by mStream_id.
     */
    int category_pos = 0, channel_pos = 0;

    LiveChannelRecyclerAdapter liveChannelRecyclerAdapter;
    LiveCategoryRecyclerAdapter liveCategoryRecyclerAdapter;

    /**
     * Holds only the categories not marked hidden, so adapter positions and category_pos refer to
     * this filtered list.
     */
    List<CategoryModel> categoryModels = new ArrayList<>(); //all
    /**
     * Each reload replaces this list and hands the new one to the adapter through setChannelList.
     * The adapter is first built around the empty initial list.
     */
    List<EPGChannel> epgChannelList = new ArrayList<>(); //depend on right selected category

    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * mStream_id is the stream id of the playing channel, and a click on that same row switches to
     * full screen. search holds the last search text and is reused by every later reload,
     * including category changes and re-sorts.
     */
    String mStream_id, search = "";
    /**
     * While true, the player fills the screen and channel-list clicks and focus changes are
     * ignored by the adapter callback.
     */
    boolean is_full = false;
    View line_view2;

    /**
     * Starts as a plain instance so the release calls in back handling and the lifecycle callbacks
     * have an object before any channel plays. After that it is replaced by each new player
     * fragment.
     */
    LiveVideoPlayerFragment exoPlayerFragment = new LiveVideoPlayerFragment();
    String contentUri;
    Handler handler = new Handler();
    /**
     * Both runnables are rebuilt each time their timer starts, so handler.removeCallbacks with the
     * field removes posts of the latest runnable only.
     */
    Runnable epgTicker, hideInfoTicker;
    /**
     * hide_time counts the one-second ticks left before the bottom info bar hides. epg_time counts
     * the 250 ms ticks left before the EPG request is sent.
     */
    int hide_time, epg_time;
    SearchDlgFragment dlgFragment;
    OrderByDlgFragment orderByDlgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // The hidden flag comes from the stored category models. Filtering here means a hidden
        // category can never be selected by position later.
        categoryModels = sharedPreferenceHelper.getSharedLiveCategoryModels().stream().filter(each -> !each.isHidden()).collect(Collectors.toList());

        // initView must run first because every later init step reads the views it looks up.
        // Channels are loaded before categories so playback starts at once.
        initView();
        initBrightnessControl();
        initVolumeControl();
        initChannels();
        initCategories();
    }

    private void initChannels() {
        // The callback separates three cases: a favorite tap toggles that row's favorite, a click
        // plays the row or goes full screen, and a focus move only updates the channel name, logo
        // and program guide.
        liveChannelRecyclerAdapter = new LiveChannelRecyclerAdapter(this, epgChannelList, (channel, position, isClick, isFavClick) -> {
            if (isFavClick) {
                controlFav(position);
            } else {
                if (isClick) {
                    if (!is_full) {
                        channel_pos = position;
                        if (!epgChannelList.get(position).getStream_id().equalsIgnoreCase(mStream_id)) {
                            playSelectedChannel(position);
                            // playSelectedChannel has just queued the EPG fetch 250 ms ahead.
                            // Removing epgTicker here cancels it, so on these devices a click
                            // updates the name and logo but sends no EPG request.
                            if (!Utils.checkIsBigSizeVersion(this)) {
                                handler.removeCallbacks(epgTicker);
                            }
                        } else {
                            setFull(true);
                        }
                    }
                } else {
                    if (!is_full) {
                        channel_pos = position;
                        // Cancelling the pending fetch before restarting the delay means fast
                        // scrolling sends a request only for a row that keeps focus for 250 ms.
                        handler.removeCallbacks(epgTicker);
                        getEpgTimer();
                    }
                }
            }
            return null;
        });

        channel_list.setAdapter(liveChannelRecyclerAdapter);

        // Big-size builds set a single column on the grid itself, while other builds attach a
        // one-column GridLayoutManager.
        if (Utils.checkIsBigSizeVersion(this)) {
            channel_list.setNumColumns(1);
        } else {
            channel_list.setLayoutManager(new GridLayoutManager(this, 1));
            channel_list.setHasFixedSize(true);
        }

        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);

        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView recyclerView, @Nullable RecyclerView.ViewHolder viewHolder, int position, int subposition) {
                super.onChildViewHolderSelected(recyclerView, viewHolder, position, subposition);
            }
        });

        // With no categories or no channels, nothing plays and mStream_id stays null, so a later
        // click on a channel starts that channel.
        if (categoryModels.size() > 0) {
            // At startup category_pos and channel_pos are both 0, so the first visible category
            // loads and its first channel plays.
            epgChannelList = GetRealmModels.getLiveChannels(this, categoryModels.get(category_pos).getId(), search, Utils.getLiveSortKey(this));
            if (epgChannelList.size() > 0) {
                liveChannelRecyclerAdapter.setChannelList(epgChannelList);
                playSelectedChannel(channel_pos);
                channel_list.requestFocus();
            }
        }
    }

    /**
     * Switches the channel list to another category and highlights its first row, resetting
     * channel_pos to 0. Nothing is played, so the current stream keeps running until a channel is
     * clicked. The caller must pass a valid index into categoryModels.
     */
    private void notifyLiveChannelsChanged(int pos) {
        category_pos = pos;
        channel_pos = 0;

        // The current search text and sort key also apply to the new category, so a search made
        // earlier still filters it.
        epgChannelList = GetRealmModels.getLiveChannels(this, categoryModels.get(pos).getId(), search, Utils.getLiveSortKey(this));

        liveChannelRecyclerAdapter.setChannelList(epgChannelList);
        liveChannelRecyclerAdapter.setSelectItem(0);
    }

    private void initCategories() {
        // Only clicks act. An adult category, as judged by Utils.isAdult on its name, opens a PIN
        // dialog first.
        liveCategoryRecyclerAdapter = new LiveCategoryRecyclerAdapter(this, categoryModels, (categoryModel, position, isClick) -> {
            if (isClick) {
                if (Utils.isAdult(categoryModel.getName())) {
                    new PinDlg(this, (dialog, pinCode) -> {
                        // The PIN is compared without regard to case. On a mismatch the dialog
                        // stays open and a toast is shown, so the user can try again.
                        if (pinCode.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                            dialog.dismiss();
                            notifyLiveChannelsChanged(position);
                        } else
                            Toasty.error(LiveActivity.this, "PinCod is incorrect.").show();

                    }).show();
                } else {
                    notifyLiveChannelsChanged(position);
                }
            }
            // Moving focus without clicking changes nothing: category_pos stays the clicked
            // category, whose channels the list shows.
            return null;
        });

        category_list.setAdapter(liveCategoryRecyclerAdapter);

        if (Utils.checkIsBigSizeVersion(this)) {
            category_list.setNumColumns(1);
        } else {
            category_list.setLayoutManager(new GridLayoutManager(this, 1));
            category_list.setHasFixedSize(true);
        }

        category_list.setLoop(false);
        category_list.setPreserveFocusAfterLayout(true);

        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView recyclerView, @Nullable RecyclerView.ViewHolder viewHolder, int position, int subposition) {
                super.onChildViewHolderSelected(recyclerView, viewHolder, position, subposition);
            }
        });
    }

    /**
     * replace removes any fragment already in the exo_fragment container. commit schedules the
     * swap rather than running it immediately.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.exo_fragment, fragment);
        transaction.commit();
    }

    /**
     * Starts a countdown of about five seconds. The first run happens at once and each later run
     * comes one second after the previous one. Trace: 5→4 at 0 s, 4→3 at 1 s, 3→2 at 2 s, 2→1 at 3
     * s, 1→0 at 4 s, and the bar hides at 5 s. A key press in full screen sets hide_time back to
     * 5, which lengthens the running countdown without posting again.
     */
    private void hideInfoTimer() {
        hide_time = 5;
        hideInfoTicker = () -> {
            Log.e("hide_time", "" + hide_time);
            if (hide_time == 0) {
                bottom_lay.setVisibility(View.GONE);
            } else {
                runNextHideTicker();
            }
        };
        hideInfoTicker.run();
    }

    /**
     * postAtTime uses uptimeMillis, the same clock the Handler schedules by, so the next tick
     * lands one second from now.
     */
    private void runNextHideTicker() {
        hide_time--;
        long time = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideInfoTicker, time);
    }

    /**
     * Updates the channel name and logo at once but delays the network EPG lookup. Does nothing
     * when the list is empty, which also keeps channel_pos from indexing an empty list.
     */
    private void getEpgTimer() {
        if (epgChannelList.size() > 0) {
            // Label format is the channel number, a period, two spaces and the name, for example
            // "12.  News".
            String num_name = epgChannelList.get(channel_pos).getNum() + ".  " + epgChannelList.get(channel_pos).getName();
            channel_name.setText(num_name);
            txt_current_channel.setText(num_name);
            // Glide shows the launcher icon when the icon URL is null, empty or fails to load.
            if (epgChannelList.get(channel_pos).getStream_icon() != null && !epgChannelList.get(channel_pos).getStream_icon().isEmpty()) {
                Glide.with(this).load(epgChannelList.get(channel_pos).getStream_icon()).error(R.mipmap.ic_launcher).into(channel_logo);
            } else {
                Glide.with(this).load(R.mipmap.ic_launcher).into(channel_logo);
            }

            // Trace: with epg_time at 1, the first run decrements it to 0 and posts itself 250 ms
            // ahead, and the second run sees 0 and calls getEpg. Removing epgTicker within that
            // window cancels the request.
            epg_time = 1;
            epgTicker = () -> {
                if (epg_time == 0) {
                    handler.removeCallbacks(epgTicker);
                    getEpg();
                } else {
                    runNextEpgTicker();
                }
            };
            epgTicker.run();
        }
    }

    private void runNextEpgTicker() {
        epg_time--;
        long time = SystemClock.uptimeMillis() + 250;
        handler.postAtTime(epgTicker, time);
    }

    /**
     * Fetches the short EPG for the channel at channel_pos when the delay ends, using the server
     * URL and credentials from shared preferences. Every path, including a thrown exception while
     * building the call, ends in showEpgInfo, with null standing for no data.
     */
    private void getEpg() {
        try {
            String streamId = epgChannelList.get(channel_pos).getStream_id();
            Call<CatchUpEpgResponse> responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                    .get_short_epg(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), streamId);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, where showEpgInfo can touch views.
            responseCall.enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    if (response.body() != null) {
                        if (response.body().getEpg_listings() != null && response.body().getEpg_listings().size() > 0) {
                            showEpgInfo(response.body().getEpg_listings());
                        } else {
                            showEpgInfo(null);
                        }
                    } else {
                        showEpgInfo(null);
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    showEpgInfo(null);
                }
            });
        } catch (Exception e) {
            showEpgInfo(null);
        }
    }

    /**
     * Shows the first entry as the current program and the rest as upcoming ones. Trace with
     * entries A, B and C: both current fields show A, txt_next_pro shows B, and txt_next_epg_list
     * shows "B\nC". Null or empty input clears all four fields.
     */
    private void showEpgInfo(List<CatchUpEpg> epgList) {
        // The response can arrive after the activity has started finishing, and then the views are
        // left alone.
        if (isFinishing()) return;
        if (epgList != null && epgList.size() > 0) {
            CatchUpEpg catchUpEpg = epgList.get(0);
            txt_current_pro.setText(catchUpEpg.getProgramInfo());
            txt_current_epg.setText(catchUpEpg.getProgramInfo());
            // A list with a single entry fills only the current-program fields and clears the
            // next-program ones.
            if (epgList.size() > 1) {
                String nextProgramsList = "";
                for (int i = 1; i < epgList.size(); i++) {
                    CatchUpEpg nextEpg = epgList.get(i);
                    // A newline goes before an entry only when the text built so far is not empty,
                    // so the joined list has no leading newline.
                    nextProgramsList = nextProgramsList + (!nextProgramsList.equals("") ? "\n" : "") + nextEpg.getProgramInfo();
                }
                txt_next_epg_list.setText(nextProgramsList);
                String nextProgram = epgList.get(1).getProgramInfo();
                txt_next_pro.setText(nextProgram);
            } else {
                txt_next_epg_list.setText("");
                txt_next_pro.setText("");
            }
        } else {
            txt_current_epg.setText("");
            txt_next_epg_list.setText("");
            txt_current_pro.setText("");
            txt_next_pro.setText("");
        }
    }

    /**
     * Switches between full-screen and windowed playback by moving three guidelines. The
     * constraints are cloned from the live layout so that only those three percentages change.
     */
    private void setFull(boolean full) {
        this.is_full = full;
        ConstraintSet set = new ConstraintSet();
        set.clone(main_lay);
        if (is_full) {
            set.setGuidelinePercent(R.id.guide_line, 0.0f);
            set.setGuidelinePercent(R.id.guide_line1, 1.0f);
            set.setGuidelinePercent(R.id.guide_line_top, 0.0f);
        } else {
            set.setGuidelinePercent(R.id.guide_line, 0.55f);
            set.setGuidelinePercent(R.id.guide_line1, 0.58f);
            set.setGuidelinePercent(R.id.guide_line_top, 0.14f);
        }
        set.applyTo(main_lay);

        // In full screen the control bar appears and starts its hide countdown, the program panel
        // hides, padding is removed, a double tap on the surface returns to windowed mode, and
        // focus goes to btn_next so the D-pad lands on the bar.
        if (is_full) {
            showChannelControlBar();
            line_view2.setVisibility(View.GONE);
            programs_lay.setVisibility(View.GONE);

            ly_surface.setPadding(0, 0, 0, 0);
            ly_surface.setOnTouchListener(new DoubleClickListener(this, () -> setFull(false)));
            btn_next.requestFocus();
        } else {
            line_view2.setVisibility(View.VISIBLE);
            bottom_lay.setVisibility(View.GONE);
            programs_lay.setVisibility(View.VISIBLE);
            ly_surface.setPadding(Utils.dp2px(this, 10), Utils.dp2px(this, 10), Utils.dp2px(this, 10), Utils.dp2px(this, 10));

            requestChannelFocus();
            channel_list.requestFocus();
        }
    }

    /**
     * Selects the row at channel_pos, and on non-big-size builds also scrolls it into view.
     */
    private void requestChannelFocus() {
        channel_list.setSelectedPosition(channel_pos);
        if (!Utils.checkIsBigSizeVersion(this)) {
            channel_list.setSelectedPosition(channel_pos);
            channel_list.scrollToPosition(channel_pos);
        }
    }

    /**
     * The caller must pass a valid index into epgChannelList. channel_pos is set first because
     * getEpgTimer and requestChannelFocus both read it.
     */
    private void playSelectedChannel(int pos) {
        channel_pos = pos;
        getEpgTimer();
        requestChannelFocus();

        EPGChannel channel = epgChannelList.get(channel_pos);
        mStream_id = channel.getStream_id();
        changeFavIcon(channel.is_favorite());
        // Channels from adult categories are not added to the recent-channel list.
        if (!Utils.isAdult(categoryModels.get(category_pos).getName())) {
            GetRealmModels.setRecentChannel(this, mStream_id);
        }
        contentUri = Utils.getLiveChannelUrl(this, epgChannelList.get(channel_pos));
        List<MediaItem> mediaItems = new ArrayList<>();
        // The MIME type is inferred from the URL, for example a path ending in .m3u8 is treated as
        // HLS. For content that is not adaptive this yields null and the item is built without an
        // explicit type.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(contentUri), ""));
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(contentUri)).setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build()).setMimeType(mimeType);
        mediaItems.add(builder.build());
        // Each play builds a new player fragment, and the field then points at it, so later
        // release calls reach the current player.
        exoPlayerFragment = LiveVideoPlayerFragment.newInstance(mediaItems);
        loadFragment(exoPlayerFragment);
    }

    /**
     * Only key-down events are handled, and unless a case returns true the event still goes on to
     * the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // While in full screen any key press restarts the info-bar countdown from 5.
            if (is_full)
                hide_time = 5;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (is_full) {
                        if (bottom_lay.getVisibility() == View.VISIBLE) {
                            bottom_lay.setVisibility(View.GONE);
                        }
                        setFull(false);
                        channel_list.requestFocus();
                        return true;
                    }
                    // In windowed mode Back releases the player and then passes on to the default
                    // handling, which closes the activity.
                    exoPlayerFragment.releaseMediaPlayer();
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center opens the control bar only when it is hidden, then focuses the
                    // favorite icon.
                    if (is_full && bottom_lay.getVisibility() == View.GONE) {
                        showChannelControlBar();
                        image_fav.requestFocus();
                    }
                    break;

                case KeyEvent.KEYCODE_PROG_GREEN:
                    showSearchDlgFragment();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Pressing up on the first row of either list moves focus to btn_back. It is
                    // made focusable only here, since initView makes it non-focusable so normal
                    // D-pad navigation skips it.
                    if ((channel_list.hasFocus() && channel_pos == 0) || (category_list.hasFocus() && category_list.getSelectedPosition() == 0)) {
                        btn_back.setFocusable(true);
                        btn_back.requestFocus();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_PROG_RED:
                    controlFav(channel_pos);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Stops at the last row instead of wrapping. Example: with 10 channels and channel_pos at 9,
     * it stays 9 and the same channel is loaded again.
     */
    private void playNextChannel() {
        if (channel_pos < epgChannelList.size() - 1) {
            channel_pos++;
        }
        playSelectedChannel(channel_pos);
        channel_list.setSelectedPosition(channel_pos);
        if (!Utils.checkIsBigSizeVersion(this)) {
            channel_list.smoothScrollToPosition(channel_pos);
        }

        // showChannelControlBar starts a hide countdown, and the removeCallbacks below cancels it,
        // so after switching channels the bar stays until another action restarts the timer.
        if (bottom_lay.getVisibility() == View.GONE) {
            showChannelControlBar();
        }
        handler.removeCallbacks(hideInfoTicker);
    }

    private void playPreviousChannel() {
        if (channel_pos > 0) {
            channel_pos--;
        }
        playSelectedChannel(channel_pos);
        channel_list.setSelectedPosition(channel_pos);
        if (!Utils.checkIsBigSizeVersion(this)) {
            channel_list.smoothScrollToPosition(channel_pos);
        }

        if (bottom_lay.getVisibility() == View.GONE) {
            showChannelControlBar();
        }
        handler.removeCallbacks(hideInfoTicker);
    }

    /**
     * Removing the pending ticker first means a repeated call restarts the countdown instead of
     * running two countdowns at once.
     */
    private void showChannelControlBar() {
        bottom_lay.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoTicker);
        hideInfoTimer();
    }

    private void initView() {
        main_lay = findViewById(R.id.main_lay);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // Keeps the back button out of D-pad navigation until an up press from the top of a list
        // makes it focusable.
        btn_back.setFocusable(false);

        btn_favorite = findViewById(R.id.favorite);
        btn_favorite.setOnClickListener(this);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        btn_sort = findViewById(R.id.sort);
        btn_sort.setOnClickListener(this);

        btn_search = findViewById(R.id.search);
        btn_search.setOnClickListener(this);
        // Big-size builds label search and favorite with green and red icons that match the
        // PROG_GREEN and PROG_RED keys in dispatchKeyEvent.
        if (Utils.checkIsBigSizeVersion(this)) {
            btn_search.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_green), null, null, null);
            btn_favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_red), null, null, null);
        }

        image_search = findViewById(R.id.image_search);
        image_search.setOnClickListener(this);

        image_resolution = findViewById(R.id.image_resolution);
        image_resolution.setOnClickListener(this);

        category_list = findViewById(R.id.category_list);

        txt_name = findViewById(R.id.txt_name);
        channel_list = findViewById(R.id.channel_list);

        ly_surface = findViewById(R.id.ly_surface);
        ly_surface.setOnClickListener(this);

        bottom_lay = findViewById(R.id.bottom_lay);
        programs_lay = findViewById(R.id.programs_lay);

        line_view2 = findViewById(R.id.line_view2);

        channel_logo = findViewById(R.id.channel_logo);
        image_fav = findViewById(R.id.image_fav);
        image_fav.setOnClickListener(this);

        btn_previous = findViewById(R.id.btn_previous);
        btn_previous.setOnClickListener(this);

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        channel_name = findViewById(R.id.channel_name);
        txt_current_channel = findViewById(R.id.txt_current_channel);
        txt_current_pro = findViewById(R.id.txt_current_pro);
        txt_next_pro = findViewById(R.id.txt_next_pro);
        txt_current_epg = findViewById(R.id.txt_current_epg);
        txt_next_epg_list = findViewById(R.id.txt_next_epg_list);
    }

    /**
     * The bar's range runs from 0 to the music stream's maximum volume, and its start value is the
     * current volume. On big-size builds the bar is hidden but still set up.
     */
    private void initVolumeControl() {
        volumeBar = findViewById(R.id.volumeBar);
        volumeIcon = findViewById(R.id.volumeIcon);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (Utils.checkIsBigSizeVersion(this)) {
            volumeBar.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.GONE);
        }

        // Set the maximum volume
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
// Set the current progress to the current system volume
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

// Listener on the seek bar (vertical one) for volume management
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without MODIFY_AUDIO_SETTINGS granted, moving the bar only requests that
                // permission, with request code 1, and leaves the volume unchanged.
                if (ContextCompat.checkSelfPermission(
                        LiveActivity.this, android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LiveActivity.this,
                            new String[]{android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
                } else {
                    // Set the system volume to the position of the seek bar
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
     * The bar starts at the system brightness value, but changes apply only to this window's
     * brightness and do not alter the system setting.
     */
    private void initBrightnessControl() {
        brightnessBar = findViewById(R.id.brightnessBar);
        brightnessIcon = findViewById(R.id.brightnessIcon);
        if (Utils.checkIsBigSizeVersion(this)) {
            brightnessBar.setVisibility(View.GONE);
            brightnessIcon.setVisibility(View.GONE);
        }
        // Get the system brightness
        int systemBrightness = Utils.getSystemBrightness(this);

        // Set the seek bar's progress to the system brightness
        brightnessBar.setProgress(systemBrightness);

        // Listener for the brightness seek bar
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Maps progress onto the 0 to 1 window scale by dividing by 255. For example, a
                // progress of 128 gives about 0.50.
                layoutParams.screenBrightness = progress / 255f;
                // Appliquer les nouveaux paramètres à la fenêtre
                getWindow().setAttributes(layoutParams);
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
     * Works as a toggle. When a search dialog is already attached, this call removes it and shows
     * nothing, and the next call opens a fresh one.
     */
    private void showSearchDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        // If a dialog with this tag already exists, it is removed and the call returns without
        // showing a second one.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            ft.commit();
            return;
        }

        // Create and show the dialog.
        dlgFragment = SearchDlgFragment.newInstance(categoryModels.get(category_pos), Constants.CHANNEL_TYPE);
        // The chosen position indexes the list that the same filtered query returns, so the list
        // is reloaded with the new search text before pos is used. The chosen channel plays at
        // once, even in full screen.
        dlgFragment.setSearchItemClickListener((pos, searchStr) -> {
            search = searchStr;
            epgChannelList = GetRealmModels.getLiveChannels(this, categoryModels.get(category_pos).getId(), search, Utils.getLiveSortKey(this));
            liveChannelRecyclerAdapter.setChannelList(epgChannelList);
            liveChannelRecyclerAdapter.setSelectItem(pos);
            playSelectedChannel(pos);
            dlgFragment.dismiss();
        });
        dlgFragment.show(fm, "fragment_search");
    }

    /**
     * Every favorite, search and navigation control routes through this method, and the favorite
     * buttons act on channel_pos, which may be the focused row rather than the playing channel.
     */
    @Override
    public void onClick(View v) {
        Log.e("onClick", "" + v.getId());
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.favorite:
                controlFav(channel_pos);
                break;
            case R.id.image_fav:
                controlFav(channel_pos);
                break;
            case R.id.btn_close:
                setFull(false);
                break;
            case R.id.sort:
                showOrderByDlgFragment();
                break;
            case R.id.search:
                showSearchDlgFragment();
                break;
            case R.id.image_search:
                showSearchDlgFragment();
                break;
            case R.id.image_resolution:
                exoPlayerFragment.showVideoResolutionsList();
                break;
            case R.id.btn_previous:
                playPreviousChannel();
                break;
            case R.id.btn_next:
                playNextChannel();
                break;
            // A tap on the player surface enters full screen from windowed mode, and in full
            // screen it shows the control bar again.
            case R.id.ly_surface:
                if (!is_full) {
                    setFull(true);
                } else
                    showChannelControlBar();
                break;
        }
    }

    private void controlFav(int pos) {
        // Favoriting toggles in storage first. The icon then reads is_favorite from the same
        // channel object. A category without channels has nothing to toggle.
        if (pos >= epgChannelList.size()) return;
        EPGChannel channel = epgChannelList.get(pos);
        GetRealmModels.setFavChannel(this, channel.getStream_id());
        changeFavIcon(channel.is_favorite());
        // Redraws every row so the list shows the changed favorite state.
        liveChannelRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * On big-size builds btn_favorite keeps its red key icon, and only image_fav reflects the
     * state.
     */
    private void changeFavIcon(Boolean is_favorite) {
        Drawable drawable;
        int drawableId;
        if (is_favorite) {
            drawableId = R.drawable.ic_heart;
        } else {
            drawableId = R.drawable.ic_favorite;
        }
        drawable = ContextCompat.getDrawable(this, drawableId);
        if (!Utils.checkIsBigSizeVersion(this)) {
            btn_favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }
        image_fav.setBackgroundResource(drawableId);
    }


    /**
     * Uses the same toggle as the search dialog: an existing sort dialog is removed and nothing
     * new is shown.
     */
    private void showOrderByDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_order");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            ft.commit();
            return;
        }

        // Create and show the dialog.
        orderByDlgFragment = OrderByDlgFragment.newInstance(Constants.CHANNEL_TYPE);
        orderByDlgFragment.setSelectListener((name, sort) -> {

            // The sort key is stored before reloading, because getLiveSortKey reads it back. The
            // selected and the playing channel keep their rows in the reordered list.
            sharedPreferenceHelper.setSharedPreferenceLiveChannelSort(sort);
            // selected is null when channel_pos is past the end, for example with an empty list.
            // Then no stream id equals it and channel_pos keeps its value.
            String selected = channel_pos < epgChannelList.size() ? epgChannelList.get(channel_pos).getStream_id() : null;

            epgChannelList = GetRealmModels.getLiveChannels(this, categoryModels.get(category_pos).getId(), search, Utils.getLiveSortKey(this));
            liveChannelRecyclerAdapter.setChannelList(epgChannelList);
            // When the playing channel is not in this category, no row is highlighted by the loop.
            for (int i = 0; i < epgChannelList.size(); i++) {
                if (epgChannelList.get(i).getStream_id().equals(selected)) channel_pos = i;
                if (epgChannelList.get(i).getStream_id().equals(mStream_id)) liveChannelRecyclerAdapter.setSelectItem(i);
            }
            requestChannelFocus();
        });
        orderByDlgFragment.show(fm, "fragment_order");
    }

    /**
     * Each of pause, destroy and stop releases the player and drops every pending Handler post, so
     * neither the EPG fetch nor the hide countdown fires after the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        exoPlayerFragment.releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exoPlayerFragment.releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        exoPlayerFragment.releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }
}
