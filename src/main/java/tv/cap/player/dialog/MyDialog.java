/*
 * Base dialog for the app's dialogs: it removes the title and keeps the window unfocusable, with
 * immersive flags that hide navigation, until it is shown. Subclasses inherit this setup because
 * their constructors call super first.
 */
package tv.cap.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MyDialog extends Dialog {
    public MyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
    }
    @Override
    public void show() {
        super.show();
        // The flag is cleared only after super.show(), so the window takes focus and key input
        // once it is on screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Both settings are restored on dismiss, which returns the window to its pre-show state if
        // it is shown again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
    }
}
