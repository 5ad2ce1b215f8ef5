/*
 * Robolectric tests drive the Home menu and the Settings dialogs against an XtreamPanel that is
 * started and loaded before each test and stopped after it. Each test builds its activities fresh
 * and clicks views by id. It reads results back through SharedPreferenceHelper, through the
 * shadow's next started activity, or by waiting on the latest dialog. The PIN and hidden-category
 * tests then build a LiveActivity to check what its lists show. The Settings change must therefore
 * be made before that activity is built.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cap.player.TestSupport.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.XtreamPanel;
import tv.cap.player.activities.HomeActivity;
import tv.cap.player.activities.LiveActivity;
import tv.cap.player.activities.MovieActivity;
import tv.cap.player.activities.PlayListActivity;
import tv.cap.player.activities.ReplayActivity;
import tv.cap.player.activities.SeriesActivity;
import tv.cap.player.activities.SettingsActivity;
import tv.cap.player.dialog.ClearCacheDlg;
import tv.cap.player.dialog.HideCategoryDlg;
import tv.cap.player.dialog.ParentControlDlg;
import tv.cap.player.dialog.PinDlg;
import tv.cap.player.helper.SharedPreferenceHelper;

/** Jobs 4 and 10: the Home menu, and the Settings dialogs for the PIN, hidden categories and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    /**
     * Each test gets its own panel, which is started and loaded in setUp and stopped in tearDown
     * so no server outlives a test.
     */
    private XtreamPanel panel;
    /**
     * Reads the same preferences the dialogs write, so the assertions see the PIN that the app
     * stored.
     */
    private SharedPreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        // The device id is set first, then the panel is started and its playlist loaded, so every
        // activity built later finds the data already in place.
        TestSupport.setAndroidId();
        panel = TestSupport.startPanel();
        TestSupport.loadPanel(panel);
        prefs = new SharedPreferenceHelper(TestSupport.context());
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    /**
     * Runs the full lifecycle so the rows are laid out and clickable, and returns a new instance
     * on each call.
     */
    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the dialog of a Settings row. */
    private static <T extends Dialog> T openDialog(SettingsActivity settings, int row, Class<T> type) {
        // The click shows the dialog asynchronously. The wait therefore needs the latest dialog to
        // be both of the requested type and showing, so the cast below cannot pick up an earlier
        // dialog.
        settings.findViewById(row).performClick();
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each pair maps a menu view id to the activity its click must start.
        // getNextStartedActivity takes one intent per call, so every click has to be checked
        // before the next one.
        Object[][] items = {
                {R.id.menu_live, LiveActivity.class}, {R.id.menu_movie, MovieActivity.class},
                {R.id.menu_series, SeriesActivity.class}, {R.id.menu_replay, ReplayActivity.class},
                {R.id.menu_playlist, PlayListActivity.class}, {R.id.settings, SettingsActivity.class},
                {R.id.refresh, MainActivity.class}};
        for (Object[] item : items) {
            home.findViewById((Integer) item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Refresh starts again from MainActivity and leaves Home.
        assertTrue(home.isFinishing());
    }

    /**
     * Fills the dialog's three code rows in adapter order (current, new, confirm) and presses OK.
     * It waits for all three rows first, because they may not be laid out yet when the dialog
     * opens.
     */
    private static void enterCodes(ParentControlDlg dialog, String current, String fresh, String confirm) {
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 3);
        String[] codes = {current, fresh, confirm};
        for (int i = 0; i < 3; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_parent)).setText(codes[i]);
        }
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void newPinNeedsTheCurrentOneAndThenOpensAnAdultCategory() {
        SettingsActivity settings = settings();
        ParentControlDlg dialog = openDialog(settings, R.id.parental_control, ParentControlDlg.class);
        // A wrong current code leaves the stored PIN at the default 0000 and keeps the dialog open
        // for another try.
        enterCodes(dialog, "1111", "1234", "1234");
        assertEquals("0000", prefs.getSharedPreferencePinCode());
        assertTrue(dialog.isShowing());

        // With the right current code, the new PIN is stored and the dialog closes.
        enterCodes(dialog, "0000", "1234", "1234");
        assertEquals("1234", prefs.getSharedPreferencePinCode());
        assertFalse(dialog.isShowing());

        // A LiveActivity built afterwards has to ask for the new PIN. The adult channel only
        // appears once 1234 is accepted.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        RecyclerView categories = live.findViewById(R.id.category_list);
        RecyclerView channels = live.findViewById(R.id.channel_list);
        TestSupport.clickRow(categories, R.id.txt_name, "XXX Adult");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PinDlg);
        PinDlg pin = (PinDlg) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.txt_pin)).setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();

        assertFalse(pin.isShowing());
        waitFor(() -> TestSupport.names(channels, R.id.txt_name).contains("Night Club"));
    }

    @Test
    public void theRowWhoseCodeFieldHasFocusShowsItsArrow() {
        ParentControlDlg dialog = openDialog(settings(), R.id.parental_control, ParentControlDlg.class);
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 3);
        // Each of the first two rows is focused in turn. The focused row's arrow must be visible
        // and the other two rows' arrows invisible.
        for (int focused = 0; focused < 2; focused++) {
            View field = rows.getChildAt(focused).findViewById(R.id.et_parent);
            field.requestFocus();
            assertTrue(field.isFocused());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == focused ? View.VISIBLE : View.INVISIBLE, rows.getChildAt(i).findViewById(R.id.image_arrow).getVisibility());
            }
        }
    }

    @Test
    public void hiddenCategoryLeavesTheLiveList() {
        SettingsActivity settings = settings();
        HideCategoryDlg dialog = openDialog(settings, R.id.hide_live_categories, HideCategoryDlg.class);
        ListView list = dialog.findViewById(R.id.category_list);
        // The Sports position is found by asking the adapter for each row's view, because a
        // ListView has no view holders to search by text.
        int sports = 0;
        while (!((TextView) list.getAdapter().getView(sports, null, list).findViewById(R.id.category_name_tv)).getText().toString().equals("Sports")) {
            sports++;
        }
        // Clicking the row hides that category. The effect is checked through a new LiveActivity
        // built after the click.
        shadowOf(list).performItemClick(sports);

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        RecyclerView categories = live.findViewById(R.id.category_list);
        // Waiting for News shows that the category list has loaded, so the absence of Sports is
        // not just a list that is still empty.
        waitFor(() -> TestSupport.names(categories, R.id.txt_name).contains("News"));
        assertFalse(TestSupport.names(categories, R.id.txt_name).contains("Sports"));
    }

    @Test
    public void clearCacheResetsThePinAndStartsAgain() throws Exception {
        // A non-default PIN and a fresh cache file give the clearing something to undo.
        // createNewFile must return true, so the file is new and its later absence proves the
        // cache was cleared.
        prefs.setSharedPreferencePinCode("1234");
        File cached = new File(TestSupport.context().getCacheDir(), "cached");
        assertTrue(cached.createNewFile());
        SettingsActivity settings = settings();
        ClearCacheDlg dialog = openDialog(settings, R.id.clear_cache, ClearCacheDlg.class);
        dialog.findViewById(R.id.btn_ok).performClick();

        // Clearing resets the PIN to 0000, deletes the cache file, finishes Settings and starts
        // again at MainActivity.
        assertEquals("0000", prefs.getSharedPreferencePinCode());
        assertFalse(cached.exists());
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
