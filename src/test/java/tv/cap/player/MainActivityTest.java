/*
 * Robolectric tests of MainActivity's licence check against a PlaylistServer started for each
 * test. The server's URL reaches the app through the playlist.server system property, which is
 * cleared afterwards. Each test builds the activity, waits for a dialog fragment by its tag, and
 * presses the exit button, which must finish the activity.
 */
package tv.cap.player;

import static org.junit.Assert.assertTrue;
import static tv.cap.player.TestSupport.waitFor;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlaylistServer;
import tv.cap.player.helper.SharedPreferenceHelper;

/** The start and the licence check against the refusing playlist server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlaylistServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setAndroidId();
        server = PlaylistServer.start();
        // Set after the server starts so the URL has its port. It is cleared in tearDown so it
        // cannot carry over into other tests.
        System.setProperty("playlist.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("playlist.server");
    }

    private static DialogFragment waitForDialog(MainActivity activity, String tag) {
        // The dialog fragment is added asynchronously, so the lookup is retried until it appears.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void refusedLicenceShowsExpiredDialogWithDeviceIdAndKey() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = waitForDialog(activity, "fragment_expired");

        // The key is read from the app info that SharedPreferenceHelper holds, so the dialog must
        // show the same key the app stored.
        String key = new SharedPreferenceHelper(activity).getSharedPreferenceAppInfo().getDevice_key();
        TextView mac = dialog.getView().findViewById(R.id.txt_mac);
        TextView device = dialog.getView().findViewById(R.id.txt_device);
        // endsWith allows for text shown before the value.
        assertTrue(mac.getText().toString().endsWith("5f:3e:8a:21:c9:4b"));
        assertTrue(device.getText().toString().endsWith(key));

        dialog.getView().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsNetworkError() {
        // The server is stopped before the activity is built, so the check has no server to reach.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = waitForDialog(activity, "fragment_error");

        dialog.getView().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
