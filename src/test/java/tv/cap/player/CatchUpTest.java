/*
 * Drives the Replay screen against a local panel that is loaded before each test. Picking the News
 * category and then the News One channel opens the catch-up list, which must hold the programmes
 * that have started, with the current one checked. Clicking the second entry opens the player,
 * which must request that programme's timeshift path from the panel, and its next button must move
 * on to the following programme. A second test checks that the category list keeps a category with
 * archived channels and drops one without.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cap.player.TestSupport.clickRow;
import static tv.cap.player.TestSupport.next;
import static tv.cap.player.TestSupport.shown;
import static tv.cap.player.TestSupport.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.XtreamPanel;
import tv.cap.player.activities.CatchUpActivity;
import tv.cap.player.activities.CatchUpPlayActivity;
import tv.cap.player.activities.ReplayActivity;

/** Catch-up from the Replay screen through the programme list to the timeshift stream. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {
    private XtreamPanel panel;
    // the panel's EPG clock is its start rounded down to the minute, which lies between these two
    private long before, after;

    @Before
    public void setUp() throws Exception {
        TestSupport.setAndroidId();
        // before and after bracket startPanel, so the panel's start time lies between them
        // whenever it was taken.
        before = System.currentTimeMillis();
        panel = TestSupport.startPanel();
        after = System.currentTimeMillis();
        TestSupport.loadPanel(panel);
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    @Test
    public void archivedChannelListsPastProgrammesAndPlaysTheChosenOneFromTimeshift() throws Exception {
        // setup() takes the activity through create, start and resume before any rows are clicked.
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class).setup().get();
        RecyclerView categories = replay.findViewById(R.id.category_list);
        RecyclerView channels = replay.findViewById(R.id.channel_grid);
        clickRow(categories, R.id.txt_name, "News");
        clickRow(channels, R.id.movie_name, "News One");

        CatchUpActivity catchUp = next(replay, CatchUpActivity.class);
        ListView list = catchUp.findViewById(R.id.list);
        // Waiting for an adapter lets the EPG request finish before the entries are read.
        waitFor(() -> list.getAdapter() != null);
        // The past programmes and the one on air (marked), not the later ones.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().matches("\\d\\d:\\d\\d Morning News"));
        assertTrue(list.getAdapter().getItem(1).toString().matches("\\d\\d:\\d\\d Weather Today"));
        assertTrue(list.getAdapter().getItem(2).toString().matches("\\d\\d:\\d\\d Midday News"));
        assertEquals(2, list.getCheckedItemPosition());

        // Index 1 is Weather Today, and clicking it should open CatchUpPlayActivity for that
        // programme.
        shadowOf(list).performItemClick(1);
        CatchUpPlayActivity player = next(catchUp, CatchUpPlayActivity.class);

        // Weather Today began 90 minutes before the panel's start and lasts 60 minutes.
        waitFor(() -> panel.requests().contains(weatherToday(before)) || panel.requests().contains(weatherToday(after)));
        // Next from Weather Today must go to Midday News, the entry after it in the list.
        player.findViewById(R.id.image_next).performClick();
        assertEquals("Midday News", ((TextView) player.findViewById(R.id.txt_name)).getText().toString());
    }

    /**
     * Builds the expected path with the credentials user/pass and stream 101: 60 minutes, starting
     * 90 minutes before panelStart in the default time zone. For example, a panelStart of 12:00
     * gives /timeshift/user/pass/60/yyyy-MM-dd:10-30/101.ts. The wait accepts the path built from
     * either bracket time, which covers a minute boundary passing while the panel starts.
     */
    private static String weatherToday(long panelStart) {
        String start = new SimpleDateFormat("yyyy-MM-dd:HH-mm").format(new Date(panelStart - 90 * 60000L));
        return "/timeshift/user/pass/60/" + start + "/101.ts";
    }

    @Test
    public void categoryWithoutArchivedChannelsIsNotListed() {
        // Only the category rows the screen shows are read: XXX Adult must be among them, and
        // Sports, which has no archived channels, must not.
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class).setup().get();
        RecyclerView categories = replay.findViewById(R.id.category_list);
        List<String> names = shown(categories, R.id.txt_name);
        assertTrue(names.contains("XXX Adult"));
        assertFalse(names.contains("Sports"));
    }
}
