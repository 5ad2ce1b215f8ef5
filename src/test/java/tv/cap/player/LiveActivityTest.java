/*
 * Robolectric tests of the live TV screen against an XtreamPanel loaded before each test. setUp
 * builds one LiveActivity through its controller, and tests either drive it or build their own.
 * The helpers look up the category and channel RecyclerViews and idle the main looper, so pending
 * adapter updates and clicks are applied before rows are read or counted. Playback is checked by
 * the stream paths the panel records, which carry the user, the password and the stream id. Tests
 * wait for these paths because the requests arrive asynchronously.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cap.player.TestSupport.waitFor;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.time.Duration;
import java.util.Collections;

import standin.XtreamPanel;
import tv.cap.player.activities.LiveActivity;
import tv.cap.player.helper.SharedPreferenceHelper;

/** Live TV behind the licence check, after the panel's playlist has loaded. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private XtreamPanel panel;
    /**
     * Kept so that a test can take the same activity through pause, stop, restart and resume.
     */
    private ActivityController<LiveActivity> controller;
    /**
     * A test replaces this when it changes preferences before building its own activity.
     */
    private LiveActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setAndroidId();
        panel = TestSupport.startPanel();
        TestSupport.loadPanel(panel);
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        // Idling after the lookup finishes any pending layout and adapter changes before the
        // caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Clicks the row of the list whose name reads text, as a user taps it. */
    private void clickRow(int listId, String text) {
        TestSupport.clickRow(list(listId), R.id.txt_name, text);
        // Idles again so the click's effects, such as a new channel list or a playback start, are
        // applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rowName(int position) {
        // The row at position must be laid out, because findViewHolderForAdapterPosition returns
        // null for one that is not.
        RecyclerView.ViewHolder holder = list(R.id.channel_list).findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.txt_name)).getText().toString();
    }

    private int channelCount() {
        // Counts adapter items, not laid-out children, so rows that are off screen are included.
        return list(R.id.channel_list).getAdapter().getItemCount();
    }

    @Test
    public void chosenChannelOfCategoryIsRequestedWithCredentials() {
        // The first channel of the first category (All, by name) plays on opening.
        waitFor(() -> panel.requests().contains("/live/user/pass/101.ts"));

        // News holds two channels. Choosing News Two must request stream 102 with user and pass in
        // the path.
        clickRow(R.id.category_list, "News");
        assertEquals(2, channelCount());
        clickRow(R.id.channel_list, "News Two");
        waitFor(() -> panel.requests().contains("/live/user/pass/102.ts"));
    }

    @Test
    public void channelOfAnotherCategoryPlaysWhenTheFirstIsHiddenAndNothingPlays() throws Exception {
        // One live category is marked hidden, in the app's own stored key form, before a second
        // activity is built, so that activity starts without it.
        new SharedPreferenceHelper(TestSupport.context()).setSharedPreferenceInvisibleLiveCategory(new JSONObject().put("2000All", "1"));
        activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        clickRow(R.id.category_list, "News");
        clickRow(R.id.channel_list, "News Two");
        waitFor(() -> panel.requests().contains("/live/user/pass/102.ts"));
    }

    @Test
    public void channelPlaysAgainWhenTheScreenComesBack() {
        waitFor(() -> panel.requests().contains("/live/user/pass/101.ts"));
        // Counts the requests made so far, so the wait below needs one more after the screen
        // returns and not just the request from opening.
        int requests = Collections.frequency(panel.requests(), "/live/user/pass/101.ts");
        // Runs the lifecycle that leaving the screen and coming back produces.
        controller.pause().stop().restart().resume();
        waitFor(() -> Collections.frequency(panel.requests(), "/live/user/pass/101.ts") > requests);
    }

    @Test
    public void sortKeepsTheShownCategoryAndTheSelectedChannel() {
        clickRow(R.id.channel_list, "Sport One");
        // Focus moves to the adult category without a click.
        RecyclerView categories = list(R.id.category_list);
        categories.getChildAt(TestSupport.names(categories, R.id.txt_name).indexOf("XXX Adult")).requestFocus();

        TestSupport.chooseSort(activity, "Name");
        // The count stays at the five channels of the category shown before the focus moved,
        // whereas the adult category would show only one.
        assertEquals(5, channelCount());
        activity.findViewById(R.id.favorite).performClick();
        clickRow(R.id.category_list, "Favorites");
        assertEquals("Sport One", rowName(0));
    }

    @Test
    public void fullScreenPlaysNextChannelAndBackReturnsToLists() {
        waitFor(() -> panel.requests().contains("/live/user/pass/101.ts"));
        // Clicking the surface switches to full screen, which hides the programme panel.
        activity.findViewById(R.id.ly_surface).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.programs_lay).getVisibility());

        // Next moves playback from stream 101 to 102.
        activity.findViewById(R.id.btn_next).performClick();
        waitFor(() -> panel.requests().contains("/live/user/pass/102.ts"));

        // Back leaves full screen: the programme panel returns and the bottom controls are hidden.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.programs_lay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_lay).getVisibility());
    }

    @Test
    public void favouriteToggleMovesChannelIntoFavorites() {
        // Marks the playing channel, News One, as a favourite. It then shows up as the only
        // Favorites row.
        activity.findViewById(R.id.favorite).performClick();
        clickRow(R.id.category_list, "Favorites");
        assertEquals(1, channelCount());
        assertEquals("News One", rowName(0));

        // The red key toggles the favourite off. Favorites is clicked again so the channel list is
        // rebuilt.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        clickRow(R.id.category_list, "Favorites");
        assertEquals(0, channelCount());
        // The empty category has nothing to toggle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        assertEquals(0, channelCount());
    }

    @Test
    public void adultCategoryOpensOnlyOnTheRightPin() {
        // The adult category asks for a PIN. 1234 is wrong while the PIN is still 0000, so the
        // dialog stays open and the five channels shown before remain.
        clickRow(R.id.category_list, "XXX Adult");
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText text = pin.findViewById(R.id.txt_pin);

        text.setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();
        assertTrue(pin.isShowing());
        assertEquals(5, channelCount());

        text.setText("0000");
        pin.findViewById(R.id.btn_ok).performClick();
        assertFalse(pin.isShowing());
        assertEquals(1, channelCount());
        assertEquals("Night Club", rowName(0));
    }

    @Test
    public void epgLinesShowDecodedTitles() {
        // The EPG is fetched once the playing channel has stayed selected for a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView current = activity.findViewById(R.id.txt_current_pro);
        TextView next = activity.findViewById(R.id.txt_next_pro);
        // endsWith allows for whatever the line shows before the title. The next line is only
        // checked once the current one has been filled.
        waitFor(() -> current.getText().toString().endsWith(" Midday News"));
        assertTrue(next.getText().toString().endsWith(" Evening News"));
    }
}
