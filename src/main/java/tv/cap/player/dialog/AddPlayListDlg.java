/*
 * Dialog that collects a playlist name, server URL, username and password, and hands them to a
 * listener supplied by the caller. Both buttons only call back with this dialog, so closing it is
 * left to the listener.
 */
package tv.cap.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import tv.cap.player.R;
import tv.cap.player.helper.SharedPreferenceHelper;

public class AddPlayListDlg extends MyDialog {
    EditText txt_playlist_name, txt_url, txt_username, txt_pass;
    DialogUpdateListener listener;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Each callback receives the dialog itself, so the caller can dismiss it after saving or
     * skipping.
     */
    public interface DialogUpdateListener {
        void onAddPlaylist(Dialog d, String playlist_name, String server_url, String username, String password);
        void onSkipClick(Dialog d);
    }

    public AddPlayListDlg(Context context, DialogUpdateListener listener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        setContentView(R.layout.dlg_add_playlist);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_playlist_name = findViewById(R.id.txt_name);
        txt_playlist_name.requestFocus();
        txt_url = findViewById(R.id.txt_url);
        txt_username = findViewById(R.id.txt_username);
        txt_pass = findViewById(R.id.txt_pass);

        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            listener.onSkipClick(this);
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            onSubmit();
        });
    }

    /**
     * Each field is read as typed, without trimming, so a field holding only spaces passes the
     * check. If any of the four is empty, a short toast is shown and the listener is not called,
     * which leaves the dialog open for correction.
     */
    private void onSubmit() {
        String playlist_name = txt_playlist_name.getText().toString();
        String url = txt_url.getText().toString();
        String username = txt_username.getText().toString();
        String pass = txt_pass.getText().toString();

        if(playlist_name.isEmpty() || url.isEmpty() || username.isEmpty() || pass.isEmpty()) {
            Toast.makeText(getContext(), "Please confirm again", Toast.LENGTH_SHORT).show();
            return;
        }

        listener.onAddPlaylist(this, playlist_name, url, username, pass);

    }
}
