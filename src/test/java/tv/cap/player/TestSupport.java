package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.XtreamPanel;
import tv.cap.player.activities.PlayListActivity;
import tv.cap.player.activities.VideoPlayerActivity;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;
import tv.cap.player.models.PositionModel;

/** What the tests share: the device, the panel stand-in and the playlist loading behind the licence check. */
public final class TestSupport {
    /**
     * Relative to the working directory the tests run in.
     */
    public static final Path PANEL_DATA = Paths.get("src/test/resources/panel");
    public static final String USER = "user";
    public static final String PASS = "pass";

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's ANDROID_ID, as a device has one. */
    public static void setAndroidId() {
        // A fixed id, so every run looks like the same device.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3e8a21c94b7d06");
    }

    /** Runs the main looper until the condition holds; background work posts back to it. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s with an assertion error, not a hang.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the callbacks that background work has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static XtreamPanel startPanel() throws Exception {
        return XtreamPanel.start(PANEL_DATA, USER, PASS);
    }

    public static String getPhp(XtreamPanel panel, String user, String pass) {
        return panel.url() + "/get.php?username=" + user + "&password=" + pass + "&type=m3u_plus&output=ts";
    }

    /** The app info that MainActivity stores from the playlist server's answer, with these playlists. */
    public static void storeAppInfo(String... urls) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < urls.length; i++) {
            // Ids and names count from 1. Two urls a and b give {"id":"1","name":"List
            // 1","url":"a"},{"id":"2","name":"List 2","url":"b"}. No urls give "urls":[].
            list.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"name\":\"List ")
                    .append(i + 1).append("\",\"url\":\"").append(urls[i]).append("\"}");
        }
        AppInfoModel model = new Gson().fromJson("{\"version_code\":121,\"expired_date\":\"2020-01-01\","
                + "\"has_own_playlist\":true,\"is_trial\":0,\"device_key\":\"702345\",\"urls\":[" + list + "]}", AppInfoModel.class);
        new SharedPreferenceHelper(context()).setSharedPreferenceAppInfo(model);
    }

    /** Stores a resume point for name, as a player leaving it there does. */
    public static void storeResumePoint(String name, long time) {
        PositionModel position = new PositionModel();
        position.setName(name);
        position.setTime(time);
        // Replaces every stored resume point with this one.
        new SharedPreferenceHelper(context()).setSharedPreferencePositionModel(Collections.singletonList(position));
    }

    /** Chooses the first playlist on the Playlists screen and waits for the loader's toast. */
    public static PlayListActivity loadPlaylist(String url) {
        storeAppInfo(url);
        // Reset so the wait below stops at the loader's toast, not an earlier one.
        ShadowToast.reset();
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.play_list);
        shadowOf(grid).performItemClick(0);
        // Any toast ends the wait, success or failure; callers check its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** Loads the panel's playlist and checks that it loaded. */
    public static void loadPanel(XtreamPanel panel) {
        loadPlaylist(getPhp(panel, USER, PASS));
        assertEquals("Reloaded", ShadowToast.getTextOfLatestToast());
    }

    /** The texts of textId in the rows of a list on screen, in order. */
    public static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The texts of the rows once the list has laid out its current adapter. */
    public static List<String> shown(RecyclerView list, int textId) {
        // Reading before layout finishes would return rows of an earlier adapter or an earlier
        // order.
        waitFor(() -> list.getAdapter() != null && !list.isLayoutRequested());
        return names(list, textId);
    }

    /** Taps the row of the list that reads text. */
    public static void clickRow(RecyclerView list, int textId, String text) {
        List<String> names = shown(list, textId);
        if (!names.contains(text)) {
            throw new AssertionError("no row " + text + " in " + names);
        }
        // names was read from the children in order, so its index is the child index.
        list.getChildAt(names.indexOf(text)).performClick();
    }

    /** Picks an order in the activity's sort dialog, as a user does, and waits for the dialog to close. */
    public static void chooseSort(FragmentActivity activity, String order) {
        activity.findViewById(R.id.sort).performClick();
        // The sort dialog fragment is added asynchronously, so it is waited for.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_order") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_order");
        clickRow(dialog.getView().findViewById(R.id.recycler_view), R.id.txt_name, order);
        // Waits until the dialog is gone, so callers read the list after the new order is applied.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_order") == null);
    }

    /** The screen the activity started last, built with the intent it started it with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the activity started a screen other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Once the player knows the length, drags the bar to 80% (5:36 of a 7:00 stream) and leaves the screen. */
    public static void leaveAt80Percent(ActivityController<? extends VideoPlayerActivity> controller) {
        VideoPlayerActivity player = controller.get();
        // Seeking before the duration is known would have no length to scale to.
        waitFor(() -> player.player.getDuration() > 0);
        player.onProgressChanged(player.findViewById(R.id.seekBar), 80, true);
        // Pausing and stopping is how the screen is left.
        controller.pause().stop();
    }

    /** A silent WAV (8 kHz, 8-bit mono) that lasts seconds. */
    public static byte[] silence(int seconds) {
        // 44 header bytes plus 8000 bytes a second (8 kHz × 1 byte × mono). 420 s gives 3360044
        // bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes its first 8 bytes: 36 header bytes plus the data. The fmt fields
        // are PCM (1), 1 channel, 8000 Hz, 8000 bytes/s, block align 1 and 8 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000 * seconds);
        while (wav.hasRemaining()) {
            // 0x80 is the zero level for unsigned 8-bit PCM, so the samples are silent.
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
