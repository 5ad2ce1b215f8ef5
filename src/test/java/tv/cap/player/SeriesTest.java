/*
 * Walks the series screens under Robolectric against an XtreamPanel whose playlist is loaded
 * through TestSupport.loadPanel before each test, so categories, series and episodes are already
 * stored. Tests click through SeriesActivity's category list and grid by row text, build the
 * SeasonActivity from the intent the list started, and from there the SeriesPlayActivity.
 * Assertions read row texts, toasts, stored preferences and the request paths the panel received.
 * tearDown stops the panel and resets RxJavaPlugins, because one test swaps the io scheduler for a
 * TestScheduler.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cap.player.TestSupport.clickRow;
import static tv.cap.player.TestSupport.next;
import static tv.cap.player.TestSupport.shown;
import static tv.cap.player.TestSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import standin.XtreamPanel;
import tv.cap.player.activities.SeasonActivity;
import tv.cap.player.activities.SeriesActivity;
import tv.cap.player.activities.SeriesPlayActivity;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.PositionModel;

/** Series from the category grid through seasons and episodes to the player, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    /**
     * Tests also ask it for the paths it was requested and register extra files for it to serve.
     */
    private XtreamPanel panel;

    @Before
    public void setUp() throws Exception {
        // Loading needs the ANDROID_ID first and then a running panel; loadPanel fails the test
        // unless the Reloaded toast shows.
        TestSupport.setAndroidId();
        panel = TestSupport.startPanel();
        TestSupport.loadPanel(panel);
    }

    @After
    public void tearDown() {
        panel.stop();
        // Removes the io scheduler handler that one test installs, so later tests run on the
        // normal schedulers.
        RxJavaPlugins.reset();
    }

    /** Opens the series of the category grid as a user does. */
    private static SeasonActivity openSeries(String category, String series) {
        // A fresh SeriesActivity is built on each call. clickRow fails the test if the category or
        // the series text is not shown, and next() checks that the started screen is a
        // SeasonActivity.
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        clickRow(list.findViewById(R.id.category_list), R.id.txt_name, category);
        clickRow(list.findViewById(R.id.movie_grid), R.id.movie_name, series);
        return next(list, SeasonActivity.class);
    }

    @Test
    public void seasonsInOrderWithEpisodesAndChosenEpisodePlays() {
        // Season 1's episodes show first, and choosing Season 2 swaps the episode list. Picking
        // that episode makes the player request it from the panel.
        SeasonActivity season = openSeries("Drama", "Harbor Lights");
        assertEquals("Jo Director", ((TextView) season.findViewById(R.id.txt_director)).getText().toString());
        RecyclerView seasons = season.findViewById(R.id.season_list);
        RecyclerView episodes = season.findViewById(R.id.episode_list);
        assertEquals(Arrays.asList("Season 1", "Season 2"), shown(seasons, R.id.movie_name));
        assertEquals(Arrays.asList("S01E01 - Arrival", "S01E02 - Storm"), shown(episodes, R.id.movie_name));

        clickRow(seasons, R.id.movie_name, "Season 2");
        assertEquals(Collections.singletonList("S02E01 - Return"), shown(episodes, R.id.movie_name));

        clickRow(episodes, R.id.movie_name, "S02E01 - Return");
        next(season, SeriesPlayActivity.class);
        // The stream is requested asynchronously, so the panel's request log is polled. The path
        // is built from the credentials, the episode id and its extension.
        waitFor(() -> panel.requests().contains("/series/user/pass/5021.mp4"));
    }

    @Test
    public void resumePointAfterNextIsSavedUnderTheEpisodePlaying() {
        // Both episodes are served as 420-second silent WAVs, so the player has a length to seek
        // in.
        panel.serve("/series/user/pass/5011.mkv", TestSupport.silence(420));
        panel.serve("/series/user/pass/5012.mkv", TestSupport.silence(420));
        SeasonActivity season = openSeries("Drama", "Harbor Lights");
        clickRow(season.findViewById(R.id.episode_list), R.id.movie_name, "S01E01 - Arrival");
        // A controller is kept, rather than using next(), because the test later pauses and stops
        // the screen.
        ActivityController<SeriesPlayActivity> controller =
                Robolectric.buildActivity(SeriesPlayActivity.class, shadowOf(season).getNextStartedActivity()).setup();

        controller.get().findViewById(R.id.image_next).performClick();
        // Seeks to 80%, which is 336 of 420 seconds, then pauses and stops the player before the
        // preferences are read.
        TestSupport.leaveAt80Percent(controller);
        List<PositionModel> saved = new SharedPreferenceHelper(TestSupport.context()).getSharedPreferencePositionModel();
        // Next moved playback from S01E01 to S01E02, so the record must carry the second episode,
        // named as series and episode title joined by " - ".
        assertEquals("Harbor Lights - S01E02 - Storm", saved.get(0).getName());
    }

    @Test
    public void seriesWithoutEpisodesCanNotBePlayed() {
        ShadowToast.reset();
        // Little Rockets has no episodes. The toast arrives only after the fetch, so the test
        // waits for any toast before reading its text, and the season list stays empty.
        SeasonActivity season = openSeries("Kids", "Little Rockets");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This serie can not be played", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) season.findViewById(R.id.season_list)).getAdapter().getItemCount());
    }

    @Test
    public void favouriteTogglePutsSeriesIntoFavorites() {
        SeasonActivity season = openSeries("Drama", "Harbor Lights");
        // The first click adds the series to favourites; the click further down removes it again.
        season.findViewById(R.id.btn_favorite).performClick();
        assertEquals("This series added to favorite", ShadowToast.getTextOfLatestToast());
        // This list is built after the favourite is stored, so its Favorites category can show it.
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.movie_grid);
        clickRow(list.findViewById(R.id.category_list), R.id.txt_name, "Favorites");
        assertEquals(Collections.singletonList("Harbor Lights"), shown(grid, R.id.movie_name));

        season.findViewById(R.id.btn_favorite).performClick();
        assertEquals("This series removed from favorite", ShadowToast.getTextOfLatestToast());
        // Clicking Favorites again on the same list reloads the grid, showing the removal without
        // a new screen.
        clickRow(list.findViewById(R.id.category_list), R.id.txt_name, "Favorites");
        assertEquals(Collections.emptyList(), shown(grid, R.id.movie_name));
    }

    @Test
    public void hiddenCategoryLeavesTheSavedPositionAndTheOpenedSeriesRight() throws Exception {
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        List<String> categories = shown(list.findViewById(R.id.category_list), R.id.txt_name);
        // Selecting the last category saves it as this list's position before Drama is hidden.
        clickRow(list.findViewById(R.id.category_list), R.id.txt_name, categories.get(categories.size() - 1));
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(TestSupport.context());
        for (CategoryModel c : prefs.getSharedSeriesCategoryModels()) {
            if (c.getName().equals("Drama")) {
                // The hidden-category key is the category id followed by its name, with "1" as the
                // value.
                prefs.setSharedPreferenceInvisibleSeriesCategory(new JSONObject().put(c.getId() + c.getName(), "1"));
            }
        }

        list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        // The rebuilt list with Drama hidden is expected to show the first category, not the one
        // selected before.
        assertEquals(categories.get(0), ((TextView) list.findViewById(R.id.txt_category)).getText().toString());
        SeasonActivity season = openSeries("Kids", "Little Rockets");
        assertEquals("Little Rockets", ((TextView) season.findViewById(R.id.txt_name)).getText().toString());
        // Its fetch ends before the next test starts.
        waitFor(() -> "This serie can not be played".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sortReloadsTheShownCategoryNotTheFocusedOne() {
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        RecyclerView categories = list.findViewById(R.id.category_list);
        RecyclerView grid = list.findViewById(R.id.movie_grid);
        clickRow(categories, R.id.txt_name, "Drama");
        // Focus moves to the Kids row without clicking it, so Drama stays the category shown.
        categories.getChildAt(shown(categories, R.id.txt_name).indexOf("Kids")).requestFocus();

        // Sorting must reload Drama, the category shown, whose only series is Harbor Lights, not
        // the focused Kids.
        TestSupport.chooseSort(list, "Order by Z-A");
        assertEquals(Collections.singletonList("Harbor Lights"), shown(grid, R.id.movie_name));
        assertEquals("Drama", ((TextView) list.findViewById(R.id.txt_category)).getText().toString());
    }

    @Test
    public void movingFocusBetweenTilesRebindsNoRow() {
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.movie_grid);
        // At least two tiles are needed for the focus move below.
        assertTrue(shown(grid, R.id.movie_name).size() > 1);
        int[] changed = {0};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // A one-element array lets the anonymous observer change the count, since a
                // captured local must be effectively final.
                changed[0]++;
            }
        });
        grid.getChildAt(0).requestFocus();
        grid.getChildAt(1).requestFocus();
        // Zero range changes means moving focus between tiles rebinds no row.
        assertEquals(0, changed[0]);
    }

    @Test
    public void seriesPositionOutOfRangeClosesTheScreen() {
        // With an empty key and position 9, the intent's position is out of range, so the screen
        // must be finishing right after setup.
        Intent intent = new Intent(TestSupport.context(), SeasonActivity.class).putExtra("key", "").putExtra("position", 9);
        assertTrue(Robolectric.buildActivity(SeasonActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void seasonsFetchedWhileTheScreenWasHiddenAreShownOnReturn() {
        // With a TestScheduler as the io scheduler, the season fetch runs only at
        // triggerActions(), which is placed after the screen is paused and stopped.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        clickRow(list.findViewById(R.id.category_list), R.id.txt_name, "Drama");
        clickRow(list.findViewById(R.id.movie_grid), R.id.movie_name, "Harbor Lights");
        ActivityController<SeasonActivity> controller =
                Robolectric.buildActivity(SeasonActivity.class, shadowOf(list).getNextStartedActivity()).setup();

        controller.pause().stop();
        io.triggerActions();
        // The screen returns through restart, start and resume, the order the platform uses, and
        // must then show the seasons that were fetched while it was stopped.
        controller.restart().start().resume();
        assertEquals(Arrays.asList("Season 1", "Season 2"), shown(controller.get().findViewById(R.id.season_list), R.id.movie_name));
    }

    @Test
    public void leavingAnEpisodeWatchedBeforeKeepsOneResumeRecord() {
        panel.serve("/series/user/pass/5011.mkv", TestSupport.silence(420));
        // A resume point of 310000 ms is stored under the exact name the player uses for this
        // episode.
        TestSupport.storeResumePoint("Harbor Lights - S01E01 - Arrival", 310000);
        SeasonActivity season = openSeries("Drama", "Harbor Lights");
        clickRow(season.findViewById(R.id.episode_list), R.id.movie_name, "S01E01 - Arrival");
        ActivityController<SeriesPlayActivity> controller =
                Robolectric.buildActivity(SeriesPlayActivity.class, shadowOf(season).getNextStartedActivity()).setup();
        // The player opens a dialog because of the stored point; the test cancels it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        TestSupport.leaveAt80Percent(controller);

        List<PositionModel> saved = new SharedPreferenceHelper(TestSupport.context()).getSharedPreferencePositionModel();
        // One record means leaving the episode updated the old record instead of adding a second
        // one.
        assertEquals(1, saved.size());
        // Leaving at 80% of 420 s is 336000 ms, so a time above 320000 shows the new point
        // replaced the stored 310000.
        assertTrue(saved.get(0).getTime() > 320000);
    }
}
