/*
 * Confirmation dialog for deleting a playlist. It forwards its OK and cancel buttons to the
 * caller's listener with this dialog as the argument, and never dismisses itself, so the listener
 * must.
 */
package tv.cap.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import tv.cap.player.R;

public class DeletePlayListDlg extends MyDialog {

    /**
     * Submit and skip both receive the dialog, so the callee can close it.
     */
    public interface DialogUpdateListener {
        void onSubmitClick(Dialog d);
        void onSkipClick(Dialog d);
    }

    public DeletePlayListDlg(Context context, DialogUpdateListener listener) {

        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_delete_play_list);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btn_cancel).setOnClickListener(v -> listener.onSkipClick(this));
        findViewById(R.id.btn_ok).setOnClickListener(v -> listener.onSubmitClick(this));
    }
}
