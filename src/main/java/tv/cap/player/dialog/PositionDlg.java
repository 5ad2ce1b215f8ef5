/*
 * Dialog that shows a playback position, formatted as a timer by Utils, and asks yes or no through
 * the listener. Both buttons and the back key dismiss the dialog and call back with it.
 */
package tv.cap.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tv.cap.player.R;
import tv.cap.player.utils.Utils;

public class PositionDlg extends MyDialog {

    PositionDlgListener listener;
    private TextView txt_position;
    private Button btn_ok;
    private Button btn_cancel;

    /**
     * position goes straight to Utils.milliSecondsToTimer for display, and the dialog keeps no
     * copy of it.
     */
    public PositionDlg(Context context, long position, PositionDlgListener listener) {
        super(context);
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_position);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        txt_position = findViewById(R.id.txt_position);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        String time = Utils.milliSecondsToTimer(position);
        txt_position.setText(time);
        // The buttons dismiss first and notify second, which is the reverse of the back-key path
        // below.
        btn_ok.setOnClickListener((v) -> {
            dismiss();
            listener.OnYesClick(this);
        });

        btn_cancel.setOnClickListener((v) -> {
            dismiss();
            listener.OnNoClick(this);
        });
    }
        public interface PositionDlgListener {
        void OnYesClick(Dialog dialog);
        void OnNoClick(Dialog dialog);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                listener.OnNoClick(this);
                dismiss();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
