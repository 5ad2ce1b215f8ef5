/*
 * Exit confirmation dialog whose listener is attached after construction through
 * setOnButtonClickListener. Cancel closes the dialog before notifying, while OK only notifies and
 * leaves closing to the listener.
 */
package tv.cap.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import tv.cap.player.R;

public class ExitDlg extends MyDialog
{
    TextView txt_exit;
    Button btn_ok;
    Button btn_cancel;
    /**
     * This must be set before either button is pressed, because both click handlers call it
     * without a null check.
     */
    onButtonClickListener listener;

    public ExitDlg(Context context) {
        super(context);
        setContentView(R.layout.dlg_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_exit = findViewById(R.id.txt_exit);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(v -> {
            listener.onOkClick();
        });

        btn_cancel.setOnClickListener(v -> {
            dismiss();
            listener.onCancelClick();
        });

        // Initial focus goes to OK, so pressing select straight away confirms.
        btn_ok.requestFocus();
    }

    public void setOnButtonClickListener(onButtonClickListener listener) {
        this.listener = listener;
    }

    public interface onButtonClickListener {
        void onOkClick();
        void onCancelClick();
    }

}
