/*
 * A dialog for changing the parental PIN, made of three PIN rows in a RecyclerView. The adapter's
 * callback copies each row's text into codes by row index. btn_ok checks codes against the PIN
 * stored through SharedPreferenceHelper and saves it only if every check passes. btn_cancel only
 * forwards to the listener.
 */
package tv.cap.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import es.dmoral.toasty.Toasty;

import tv.cap.player.R;
import tv.cap.player.adapter.ParentalControlAdapter;
import tv.cap.player.helper.SharedPreferenceHelper;

/**
 * Changes the parental PIN: the current PIN must match the stored one and the new PIN must be
 * entered twice. Both buttons only notify the listener, which must dismiss the dialog.
 */
public class ParentControlDlg extends MyDialog {

    public interface DialogUpdateListener {
        void OnUpdateNowClick(Dialog dialog, int id);
        void OnUpdateSkipClick(Dialog dialog, int id);
    }

    // current, new and confirm PIN, as last reported by the rows
    String[] codes = {"", "", ""};

    public ParentControlDlg(Context context, DialogUpdateListener listener) {
        super(context);
        setContentView(R.layout.dlg_parent_control);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);

        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The label order sets the indexes: 0 is the current PIN, 1 the new one, 2 the
        // confirmation. Each change overwrites its slot, whether or not isComplete is set.
        recycler_view.setAdapter(new ParentalControlAdapter(Arrays.asList("Current PIN", "New PIN", "Confirm PIN"), (code, position, isComplete) -> {
            codes[position] = code;
            return null;
        }));

        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (!codes[0].equals(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                Toasty.error(context, "Current PIN is incorrect.").show();
            } else if (codes[1].length() != 4 || !codes[1].equals(codes[2])) {
                Toasty.error(context, "New PIN and confirmation do not match.").show();
            } else {
                // The PIN is saved before the listener is called, so a listener that reads the PIN
                // sees the new one.
                sharedPreferenceHelper.setSharedPreferencePinCode(codes[1]);
                listener.OnUpdateNowClick(this, v.getId());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> listener.OnUpdateSkipClick(this, v.getId()));
    }
}
