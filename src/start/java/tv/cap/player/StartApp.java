/*
 * Runs the app under Robolectric on a TV-sized landscape screen. Unless start.server says
 * otherwise, it first starts a local playlist server and points the app at it through the
 * playlist.server property. It then sets a fixed device id, builds MainActivity and polls the main
 * looper for up to 30 seconds until a dialog fragment with a live dialog appears. The dialog's tag
 * and visible texts go to standard output, and the activity window with the dialog drawn over it
 * is saved as target/start.png.
 */
package tv.cap.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PlaylistServer;

/**
 * The start command (see README): starts the playlist server's stand-in, then the app as the host
 * does (XtreamPlayerAPP, then MainActivity) on a TV-sized screen, waits for MainActivity's answer,
 * prints the dialog's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // start.server defaults to "true"; any value other than "true" (ignoring case) skips the
        // server and leaves server null.
        PlaylistServer server = Boolean.parseBoolean(System.getProperty("start.server", "true")) ? PlaylistServer.start() : null;
        // Without the stand-in, a closed port on this machine.
        System.setProperty("playlist.server", server != null ? server.url() : "http://127.0.0.1:1");
        // The id is set before MainActivity is built, so any read of ANDROID_ID during setup sees
        // it; the android.id property overrides the default.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("android.id", "5f3e8a21c94b7d06"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment shown = null;
        // Each pass runs the queued main-thread work, including Retrofit callbacks, and then scans
        // the fragments; the sleep gives network threads time between passes. If several dialogs
        // are showing, the last one found wins.
        for (long end = System.currentTimeMillis() + 30000; shown == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    shown = (DialogFragment) fragment;
                }
            }
            Thread.sleep(50);
        }
        if (shown == null) {
            throw new AssertionError("MainActivity showed no answer");
        }
        System.out.println("Screen: " + shown.getTag());
        Dialog dialog = shown.getDialog();
        View decor = dialog.getWindow().getDecorView();
        printTexts(decor);

        View root = activity.getWindow().getDecorView();
        // The dialog is laid out at the activity window's size so that it shares the window's
        // coordinates and, drawn after the root, lies over it in one image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        decor.draw(canvas);
        File out = new File("target/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each visible TextView's text indented by two
     * spaces. Children of a hidden ViewGroup are still visited, and they print when their own
     * visibility is VISIBLE.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
