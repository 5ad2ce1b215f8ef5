/*
 * Drives the Playlists screen under Robolectric against a local playlist server and an
 * XtreamPanel. Both are started fresh for each test and stopped afterwards. setUp points the app
 * at the server through the playlist.server system property, stores the device id and an app info
 * with an empty playlist list, clears recorded toasts, and only then builds the activity and keeps
 * its grid. Server calls answer asynchronously, so after acting through the add helper or the
 * Remove button, tests wait for a toast or a grid count. Rows are read back as UrlModel names.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.cap.player.TestSupport.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.PlaylistServer;
import standin.XtreamPanel;
import tv.cap.player.activities.PlayListActivity;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

/** The Playlists screen adds and removes the device's playlists on the playlist server. */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {
    /**
     * Started in setUp, where its url() becomes the playlist.server property, and stopped in
     * tearDown.
     */
    private PlaylistServer server;
    /**
     * Every playlist the tests add points at this panel's url with the shared test credentials.
     */
    private XtreamPanel panel;
    private PlayListActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // The ANDROID_ID is set before anything asks Utils for the device id.
        TestSupport.setAndroidId();
        server = PlaylistServer.start();
        System.setProperty("playlist.server", server.url());
        // The server, its property and the panel all exist before the activity is built at the end
        // of setUp, so the screen's first calls can already reach them.
        panel = TestSupport.startPanel();
        // As MainActivity stores them: the device id, and the server's answer for a device without playlists.
        new SharedPreferenceHelper(TestSupport.context()).setSharedPreferenceMacAddress(Utils.getDeviceId(TestSupport.context()));
        // With no arguments, storeAppInfo stores an app info whose urls list is empty, so no
        // playlist is stored before a test adds its own.
        TestSupport.storeAppInfo();
        // Toasts left over from earlier tests are cleared, so the waits below see only this test's
        // toasts.
        ShadowToast.reset();
        activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        grid = activity.findViewById(R.id.play_list);
    }

    @After
    public void tearDown() {
        // The property is cleared after both servers stop, so the next test's setUp starts from
        // its own server.
        panel.stop();
        server.stop();
        System.clearProperty("playlist.server");
    }

    /** Opens Add, fills the fields and clicks OK; returns the dialog. */
    private Dialog add(String name, String url, String username, String password) {
        activity.findViewById(R.id.add_playlist).performClick();
        // ShadowDialog.getLatestDialog returns the dialog the Add click just opened; its four
        // fields are filled by id before OK is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.txt_url)).setText(url);
        ((EditText) dialog.findViewById(R.id.txt_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.txt_pass)).setText(password);
        // Nothing is awaited here; callers wait on a toast or on the grid count themselves.
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    private String row(int position) {
        // The position must be below the adapter's count.
        return ((AppInfoModel.UrlModel) grid.getAdapter().getItem(position)).getName();
    }

    @Test
    public void addingTwoPlaylistsThenRemovingOneShowsTheOther() {
        // The only playlist is loaded as soon as the list comes back.
        add("First", panel.url(), TestSupport.USER, TestSupport.PASS);
        // Only the first add waits for the Reloaded toast; the second add is confirmed by the grid
        // count instead.
        waitFor(() -> "Reloaded".equals(ShadowToast.getTextOfLatestToast()));
        add("Second", panel.url(), TestSupport.USER, TestSupport.PASS);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("First", row(0));
        assertEquals("Second", row(1));

        // The focused row is the active one, the first.
        ShadowToast.reset();
        // The toast reset just before makes the wait below match only the Reloaded toast from this
        // removal, not the one left by the first add.
        activity.findViewById(R.id.remove_playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "Reloaded".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Second", row(0));
        // The stored app info is checked as well, so the removal must also change the saved urls
        // list and not only the grid.
        assertEquals("Second", new SharedPreferenceHelper(activity).getSharedPreferenceAppInfo().getUrlList().get(0).getName());
    }

    /** Clicks Remove and OK; waits for the first toast after that. */
    private void remove() {
        ShadowToast.reset();
        activity.findViewById(R.id.remove_playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
    }

    /**
     * Three playlists are added, then tapping position 2 makes Third active and loads it. The
     * first removal deletes Third, which loads First, and the second removal deletes First,
     * leaving Second as the only row.
     */
    @Test
    public void removingTheActivePlaylistThenAnotherRemovesTheOneNowActive() {
        add("First", panel.url(), TestSupport.USER, TestSupport.PASS);
        waitFor(() -> "Reloaded".equals(ShadowToast.getTextOfLatestToast()));
        add("Second", panel.url(), TestSupport.USER, TestSupport.PASS);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        add("Third", panel.url(), TestSupport.USER, TestSupport.PASS);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        ShadowToast.reset();
        // Taps the third row, Third, with no view and with both position and id set to 2.
        grid.performItemClick(null, 2, 2);
        waitFor(() -> "Reloaded".equals(ShadowToast.getTextOfLatestToast()));

        // Removing the active Third loads First, which the next Remove deletes.
        remove();
        // Each remove() waits for a toast, so the second removal starts only after the first has
        // been answered.
        remove();

        assertEquals("Reloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Second", row(0));
    }

    /**
     * The playlist is deleted through the API service before the screen's Remove is pressed, so
     * the server answers that removal with an error. The test then expects the error message as a
     * toast and the progress bar gone.
     */
    @Test
    public void removeAnsweredWithAnErrorShowsItAndHidesTheProgressBar() throws Exception {
        add("First", panel.url(), TestSupport.USER, TestSupport.PASS);
        waitFor(() -> "Reloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The playlist is removed elsewhere before this screen's Remove.
        String body = "{\"mac_address\":\"" + Utils.getDeviceId(activity) + "\",\"id\":\""
                + ((AppInfoModel.UrlModel) grid.getAdapter().getItem(0)).getListId() + "\"}";
        // The body names the device by Utils.getDeviceId and the playlist by the grid row's list
        // id. execute() blocks until the answer arrives, so the deletion is done before remove()
        // runs.
        RetroClass.getAPIService("https://playlist-api.example").removePlaylist(RequestBody.create(MediaType.parse("application/json"), body)).execute();
        remove();

        assertEquals("Playlist not found", ShadowToast.getTextOfLatestToast());
        // GONE, not INVISIBLE, is the expected state after the error.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void emptyFieldAsksAgainAndSendsNothing() throws Exception {
        // The password is empty, so the dialog refuses the input.
        Dialog dialog = add("First", panel.url(), TestSupport.USER, "");

        assertEquals("Please confirm again", ShadowToast.getTextOfLatestToast());
        // The dialog stays open, so the user can correct the field and press OK again.
        assertTrue(dialog.isShowing());
        // The server is asked directly for the device's playlists, with the device id wrapped in a
        // data object. An empty urls list shows that the refused add sent nothing.
        String body = "{\"data\":{\"mac_address\":\"" + Utils.getDeviceId(activity) + "\"}}";
        assertEquals(0, RetroClass.getAPIService("https://playlist-api.example")
                .getPlaylistInformation(RequestBody.create(MediaType.parse("application/json"), body))
                .execute().body().getData().getUrlList().size());
    }
}
