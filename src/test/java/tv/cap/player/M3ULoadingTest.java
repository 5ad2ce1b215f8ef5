/*
 * Robolectric tests that load a plain M3U playlist and check that the live, movie, series and
 * replay screens fill from it. The list is fetched from the XtreamPanel's get.php and republished
 * by a second local HTTP server at a path without credentials. setUp starts the panel but does not
 * load it, so each test loads its own list through TestSupport.loadPlaylist and reads the outcome
 * from the latest toast. The helpers idle the main looper before reading a RecyclerView, read each
 * row's text by adapter position, and click a row by its text.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.XtreamPanel;
import tv.cap.player.activities.LiveActivity;
import tv.cap.player.activities.MovieActivity;
import tv.cap.player.activities.ReplayActivity;
import tv.cap.player.activities.SeasonActivity;
import tv.cap.player.activities.SeriesActivity;
import tv.cap.player.activities.SeriesPlayActivity;
import tv.cap.player.dialog.PositionDlg;
import tv.cap.player.helper.SharedPreferenceHelper;

/** Loading a plain M3U list through the Playlists screen. */
@RunWith(RobolectricTestRunner.class)
public class M3ULoadingTest {
    private XtreamPanel panel;
    /**
     * The second server, created only by serveList. tearDown stops it with no delay when it was
     * created.
     */
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        TestSupport.setAndroidId();
        panel = TestSupport.startPanel();
    }

    @After
    public void tearDown() {
        panel.stop();
        if (files != null) {
            files.stop(0);
        }
    }

    /** Serves the panel's get.php list at a URL without "username", as a plain M3U playlist. */
    private String serveList() throws Exception {
        byte[] list;
        // The list is fetched once and held as bytes, so every request to the second server
        // returns the same body.
        try (InputStream in = new URL(TestSupport.getPhp(panel, TestSupport.USER, TestSupport.PASS)).openStream()) {
            list = in.readAllBytes();
        }
        // Binds to loopback on port 0 so the system picks a free port, which is read back below to
        // build the URL. A backlog of 0 takes the system default.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/list.m3u", ex -> {
            // Sends the exact length, so the client reads a body of fixed length.
            ex.sendResponseHeaders(200, list.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(list);
            }
        });
        files.start();
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/list.m3u";
    }

    private static RecyclerView list(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    /** The texts of a list's rows, trimmed. */
    private static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = list(activity, listId);
        List<String> names = new ArrayList<>();
        // Walks adapter positions, so every row must be laid out; a row that is not bound gives a
        // null holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            names.add(text.getText().toString().trim());
        }
        return names;
    }

    /** Clicks the row whose text reads name, as a user taps it. */
    private static void click(Activity activity, int listId, int textId, String name) {
        // indexOf returns -1 for a name that is absent, so the name must be one of the rows shown.
        int i = rows(activity, listId, textId).indexOf(name);
        list(activity, listId).findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedListFillsTheScreensByGroup() throws Exception {
        // A successful load is reported by the Reloaded toast.
        TestSupport.loadPlaylist(serveList());
        assertEquals("Reloaded", ShadowToast.getTextOfLatestToast());
        // The EPG and catch-up calls take the server and credentials from a stream URL.
        SharedPreferenceHelper helper = new SharedPreferenceHelper(TestSupport.context());
        assertEquals(panel.url(), helper.getSharedPreferenceServerUrl());
        assertEquals(TestSupport.USER, helper.getSharedPreferenceUsername());

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        click(live, R.id.category_list, R.id.txt_name, "News");
        assertEquals(Arrays.asList("News One", "News Two"), rows(live, R.id.channel_list, R.id.txt_name));

        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
        click(movies, R.id.category_list, R.id.txt_name, "Comedy");
        assertEquals(Arrays.asList("Laugh Lines"), rows(movies, R.id.movie_grid, R.id.movie_name));

        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        click(series, R.id.category_list, R.id.txt_name, "Drama");
        click(series, R.id.movie_grid, R.id.movie_name, "Harbor Lights");
        // The series click starts SeasonActivity, and its intent is passed on so the season screen
        // opens the chosen series.
        Intent intent = shadowOf(series).getNextStartedActivity();
        SeasonActivity seasons = Robolectric.buildActivity(SeasonActivity.class, intent).setup().get();
        // Both seasons are listed, with the first season's episodes shown as the screen opens.
        assertEquals(Arrays.asList("Season 01", "Season 02"), rows(seasons, R.id.season_list, R.id.movie_name));
        assertEquals(Arrays.asList("S01 E01", "S01 E02"), rows(seasons, R.id.episode_list, R.id.movie_name));

        // The list has no catch-up: Replay shows no category, and sorting there keeps the screen.
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class).setup().get();
        TestSupport.chooseSort(replay, "Number");
        assertEquals(0, list(replay, R.id.category_list).getChildCount());
    }

    @Test
    public void episodeLeftPastFiveMinutesOffersToResume() throws Exception {
        // The episode's stream is 420 seconds of silence, so leaving at 80% stops at 336 s, which
        // is past five minutes (300 s).
        panel.serve("/series/user/pass/5011.mkv", TestSupport.silence(420));
        TestSupport.loadPlaylist(serveList());
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        click(series, R.id.category_list, R.id.txt_name, "Drama");
        click(series, R.id.movie_grid, R.id.movie_name, "Harbor Lights");
        SeasonActivity seasons = TestSupport.next(series, SeasonActivity.class);
        click(seasons, R.id.episode_list, R.id.movie_name, "S01 E01");
        // Plays the episode and leaves it at 80%, so a resume point is saved for S01 E01.
        TestSupport.leaveAt80Percent(
                Robolectric.buildActivity(SeriesPlayActivity.class, shadowOf(seasons).getNextStartedActivity()).setup());

        // Opening the same episode again must offer the saved position in a PositionDlg.
        click(seasons, R.id.episode_list, R.id.movie_name, "S01 E01");
        TestSupport.next(seasons, SeriesPlayActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PositionDlg);
    }

    @Test
    public void listAnswering404AsksToCheckTheUrl() {
        // The panel does not serve this path, so loading fails with the message asking to check
        // the URL.
        TestSupport.loadPlaylist(panel.url() + "/missing.m3u");
        assertEquals("Please check your URL", ShadowToast.getTextOfLatestToast());
    }
}
