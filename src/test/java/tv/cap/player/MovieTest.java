/*
 * Robolectric tests of the movie path, from the category grid through the details screen filled
 * from get_vod_info to MoviePlayerActivity playing the panel's stream. Each test gets an
 * XtreamPanel loaded in setUp. Each screen is reached through the intent the previous one started,
 * and playback is checked by waiting for the stream path the panel records. Resume points live in
 * SharedPreferenceHelper, so tests store one before opening a movie or read the saved list after
 * leaving it. The player tests pause before the screen shows, then idle the main looper for set
 * durations so the label catches up with the player.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cap.player.TestSupport.chooseSort;
import static tv.cap.player.TestSupport.clickRow;
import static tv.cap.player.TestSupport.next;
import static tv.cap.player.TestSupport.shown;
import static tv.cap.player.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.XtreamPanel;
import tv.cap.player.activities.MainInfoActivity;
import tv.cap.player.activities.MovieActivity;
import tv.cap.player.activities.MoviePlayerActivity;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.PositionModel;

/** Movies from the category grid through the details to the player, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    private XtreamPanel panel;

    @Before
    public void setUp() throws Exception {
        TestSupport.setAndroidId();
        panel = TestSupport.startPanel();
        TestSupport.loadPanel(panel);
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the movie of the category grid as a user does and waits for its get_vod_info details. */
    private MainInfoActivity openMovie(String category, String movie) {
        // Built fresh on each call, so openMovie can be used twice in one test.
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
        clickRow(movies.findViewById(R.id.category_list), R.id.txt_name, category);
        clickRow(movies.findViewById(R.id.movie_grid), R.id.movie_name, movie);
        MainInfoActivity info = next(movies, MainInfoActivity.class);
        // The details arrive after the activity starts, so a filled description marks them as
        // loaded.
        waitFor(() -> !text(info, R.id.txt_description).isEmpty());
        return info;
    }

    @Test
    public void movieOfCategoryShowsVodInfoAndPlaysItsStream() {
        MainInfoActivity info = openMovie("Action", "Night Chase");

        assertEquals("Night Chase", text(info, R.id.txt_name));
        assertEquals("A chase through a sleeping city.", text(info, R.id.txt_description));
        assertEquals("Eve Actor", text(info, R.id.txt_cast));
        assertEquals("Dee Director", text(info, R.id.txt_director));
        assertEquals("01:30:00", text(info, R.id.txt_length));
        assertEquals("16", text(info, R.id.txt_age));
        assertEquals("2020-10-15", text(info, R.id.txt_release));
        // The rating is compared as a float with a tolerance of 0.01.
        assertEquals(6.4f, ((RatingBar) info.findViewById(R.id.rating_bar)).getRating(), 0.01f);

        info.findViewById(R.id.btn_play).performClick();
        next(info, MoviePlayerActivity.class);
        waitFor(() -> panel.requests().contains("/movie/user/pass/1002.mkv"));
    }

    @Test
    public void storedResumePointAsksAndResumesThere() {
        // A stored resume point of 600000 ms (10:00) makes Play show the position dialog before
        // any stream is requested.
        TestSupport.storeResumePoint("Fast Road", 600000);
        MainInfoActivity info = openMovie("Action", "Fast Road");

        info.findViewById(R.id.btn_play).performClick();
        MoviePlayerActivity player = next(info, MoviePlayerActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("10:00", ((TextView) dialog.findViewById(R.id.txt_position)).getText().toString());
        // No stream request has been made yet, because playback waits for the dialog's answer.
        assertFalse(panel.requests().contains("/movie/user/pass/1001.mp4"));

        dialog.findViewById(R.id.btn_ok).performClick();
        // OK seeks to the stored 600000 ms, and only then is the stream requested.
        assertEquals(600000, player.player.getCurrentPosition());
        waitFor(() -> panel.requests().contains("/movie/user/pass/1001.mp4"));
    }

    @Test
    public void leavingAMovieWatchedBeforeKeepsOneResumeRecord() {
        // A 420 s silent stream makes leaving at 80% stop at 336 s, which is past the stored 310
        // s.
        panel.serve("/movie/user/pass/1001.mp4", TestSupport.silence(420));
        TestSupport.storeResumePoint("Fast Road", 310000);
        MainInfoActivity info = openMovie("Action", "Fast Road");
        info.findViewById(R.id.btn_play).performClick();
        ActivityController<MoviePlayerActivity> controller =
                Robolectric.buildActivity(MoviePlayerActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        // Cancel turns down the stored point before playback starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        TestSupport.leaveAt80Percent(controller);

        List<PositionModel> saved = new SharedPreferenceHelper(TestSupport.context()).getSharedPreferencePositionModel();
        assertEquals(1, saved.size());
        // A time above 320000 ms shows the single record holds the new point, not the stored
        // 310000.
        assertTrue(saved.get(0).getTime() > 320000);
    }

    @Test
    public void chosenSortOrderReordersTheGrid() {
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
        RecyclerView grid = movies.findViewById(R.id.movie_grid);
        // The grid as it first shows, before any sort has been chosen.
        assertEquals(Arrays.asList("Fast Road", "Night Chase", "Laugh Lines"), shown(grid, R.id.movie_name));
        // A category highlighted but not chosen leaves the grid's category as it is.
        RecyclerView categories = movies.findViewById(R.id.category_list);
        categories.getChildAt(shown(categories, R.id.txt_name).indexOf("Comedy")).requestFocus();

        // Z-A orders the names in descending order, and the sort label shows the chosen option.
        chooseSort(movies, "Order by Z-A");
        assertEquals(Arrays.asList("Night Chase", "Laugh Lines", "Fast Road"), shown(grid, R.id.movie_name));
        assertEquals("Order by Z-A", ((TextView) movies.findViewById(R.id.sort)).getText().toString());

        // A-Z orders the same three names in ascending order.
        chooseSort(movies, "Order by A-Z");
        assertEquals(Arrays.asList("Fast Road", "Laugh Lines", "Night Chase"), shown(grid, R.id.movie_name));
    }

    @Test
    public void trailerButtonOpensTheTrailerOrSaysThereIsNone() {
        MainInfoActivity info = openMovie("Action", "Fast Road");
        info.findViewById(R.id.btn_trailer).performClick();
        // Fast Road has a trailer id, which is opened as a vnd.youtube URI with ACTION_VIEW.
        Intent trailer = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("vnd.youtube:trailer1001", trailer.getDataString());

        // Laugh Lines has no trailer, so no activity starts and a toast says so instead.
        MainInfoActivity comedy = openMovie("Comedy", "Laugh Lines");
        comedy.findViewById(R.id.btn_trailer).performClick();
        assertNull(shadowOf(comedy).getNextStartedActivity());
        assertEquals("This movie does not have trailer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenCategoryBeforeTheChosenOneLeavesItsMoviesRight() throws Exception {
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
        // Comedy is chosen first, so its position is stored before the category ahead of it is
        // hidden.
        clickRow(movies.findViewById(R.id.category_list), R.id.txt_name, "Comedy");
        // Comedy stays stored as the fifth category, one past the list once Action is hidden.
        new SharedPreferenceHelper(TestSupport.context())
                .setSharedPreferenceInvisibleVodCategory(new JSONObject().put("10Action", "1"));

        // The details and stream must be those of Laugh Lines (stream 1003), not those of whatever
        // sits at the stored position in the shortened list.
        MainInfoActivity info = openMovie("Comedy", "Laugh Lines");
        assertEquals("Laugh Lines", text(info, R.id.txt_name));
        info.findViewById(R.id.btn_play).performClick();
        next(info, MoviePlayerActivity.class);
        waitFor(() -> panel.requests().contains("/movie/user/pass/1003.mp4"));
    }

    /** Opens Fast Road, a 7:00 silent stream, pauses it and waits until the player knows its length and tracks. */
    private ActivityController<MoviePlayerActivity> playFastRoadPaused() {
        // Fast Road is served as 420 s of silence, which is 7:00.
        panel.serve("/movie/user/pass/1001.mp4", TestSupport.silence(420));
        MainInfoActivity info = openMovie("Action", "Fast Road");
        info.findViewById(R.id.btn_play).performClick();
        ActivityController<MoviePlayerActivity> controller =
                Robolectric.buildActivity(MoviePlayerActivity.class, shadowOf(info).getNextStartedActivity()).create();
        // Paused before it shows: the host's audio output takes the whole buffer at once, and a
        // playing player then stops as stuck.
        MoviePlayerActivity player = controller.get();
        player.findViewById(R.id.image_play).performClick();
        // The remaining lifecycle steps run after the pause click, as setup would run them, but
        // with the click in between.
        controller.start().postCreate(null).resume().visible();
        // The length and the mapped tracks must both be known before the subtitle and seek
        // controls are used.
        waitFor(() -> player.player.getDuration() > 0 && player.trackSelector.getCurrentMappedTrackInfo() != null);
        return controller;
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text, returning null
     * if there is none. It finds dialog entries that have no id of their own.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void subtitlesTurnedOffStayOffWhenTheScreenIsRecreated() {
        ActivityController<MoviePlayerActivity> controller = playFastRoadPaused();
        MoviePlayerActivity player = controller.get();
        int text = 0;
        // Finds the index of the text renderer, which is the one that turning subtitles off
        // disables.
        while (player.player.getRendererType(text) != C.TRACK_TYPE_TEXT) {
            text++;
        }
        player.findViewById(R.id.image_subtitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks None in the subtitle list and confirms with the dialog's positive button.
        withText(dialog.getWindow().getDecorView(), "None").performClick();
        dialog.findViewById(android.R.id.button1).performClick();
        // Idles so the track selection is applied before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.trackSelector.getParameters().getRendererDisabled(text));

        // Recreated as the system does it: the state saved at stop goes to a new instance.
        Bundle state = new Bundle();
        // The state is saved after stop, as the system does it. The bundle then goes to create on
        // a new instance built with the same intent.
        controller.pause().stop().saveInstanceState(state);
        MoviePlayerActivity recreated = Robolectric.buildActivity(MoviePlayerActivity.class, player.getIntent()).create(state).get();
        assertTrue(recreated.trackSelector.getParameters().getRendererDisabled(text));
    }

    @Test
    public void timeLabelFollowsThePlayerAfterTheBarIsDraggedOrStepped() {
        MoviePlayerActivity player = playFastRoadPaused().get();
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Dragged to the middle (3:30), then 10 s on: the label follows the player again.
        player.onStartTrackingTouch(bar);
        // Tracking starts and stops around the change so the bar handles it as a user's drag.
        player.onProgressChanged(bar, 50, true);
        player.onStopTrackingTouch(bar);
        player.findViewById(R.id.image_forward).performClick();
        // Two seconds of idle let the label pick up the player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3:40", text(player, R.id.txt_start_time));

        // A D-pad step on the bar (5%, to 3:59), then 10 s on.
        bar.requestFocus();
        // The bar holds whole percents. At 3:40 (220 of 420 s) the progress is 52, and the step
        // makes it 57. 57% of 420 s is 239.4 s, shown as 3:59, and 10 s on gives 4:09.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        player.findViewById(R.id.image_forward).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("4:09", text(player, R.id.txt_start_time));
    }
}
