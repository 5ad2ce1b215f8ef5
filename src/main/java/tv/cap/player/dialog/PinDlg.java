/*
 * PIN entry dialog that passes the trimmed text to the listener when OK is pressed. It neither
 * checks the PIN nor closes itself; the listener receives the dialog and decides both.
 */
package tv.cap.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tv.cap.player.R;

public class PinDlg extends MyDialog implements View.OnClickListener{

    private DlgPinListener listener;
    private String pin_code;
    private Button btn_ok;
    private EditText txt_pin;


    public PinDlg(Context context, DlgPinListener listener)
    {
        super(context);
        this.listener = listener;
        setContentView(R.layout.pin);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_ok = findViewById(R.id.btn_ok);
        txt_pin = findViewById(R.id.txt_pin);
        txt_pin.requestFocus();

        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The class is its own click handler, so the view id picks the button; only OK is
        // registered.
        if (v.getId() == R.id.btn_ok)
        {
            // Surrounding spaces are removed, so input made only of spaces arrives as an empty
            // string.
            pin_code = txt_pin.getText().toString().trim();
            listener.OnYesClick(this, pin_code);
        }
    }

    public interface DlgPinListener
    {
        void OnYesClick(Dialog dialog, String pin_code);
    }
}
