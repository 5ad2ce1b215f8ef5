/*
 * Full-screen dialog with reload and continue buttons that shows the stored MAC address and device
 * key, plus a trial end date when the dialog was created in trial mode. Create it with newInstance
 * so the trial flag is set. onCreateView reads the app info and uses it for both the trial line
 * and the device key line. Each button dismisses the dialog and then reports a view id to the
 * listener.
 */
package tv.cap.player.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tv.cap.player.R;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;

public class NoPlaylistDlgFragment extends DialogFragment {
    Button btn_reload, btn_continue;
    OnButtonClickListener listener;
    TextView txt_mac, txt_device, txt_trial;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Set only by newInstance and kept in a plain field, not in the arguments Bundle, so an
     * instance that the system recreates through the no-arg constructor reads false.
     */
    boolean is_trial = false;

    public static NoPlaylistDlgFragment newInstance(boolean is_trial) {
        NoPlaylistDlgFragment noPlaylistDlgFragment = new NoPlaylistDlgFragment();
        noPlaylistDlgFragment.is_trial = is_trial;
        return noPlaylistDlgFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_playlist, container);
        txt_trial = view.findViewById(R.id.txt_trial);
        txt_mac = view.findViewById(R.id.txt_mac);
        txt_device = view.findViewById(R.id.txt_device);
        btn_reload = view.findViewById(R.id.btn_reload);
        // The continue button is the layout's btn_exit view, and its click is reported as
        // R.id.btn_exit.
        btn_continue = view.findViewById(R.id.btn_exit);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();


        // Shows the MAC address value alone, with no leading label.
        txt_mac.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());
        // In trial mode the line shows the expiry date exactly as getExpiredDate returns it;
        // otherwise GONE removes it from the layout, so it takes up no space.
        if (is_trial) {
            txt_trial.setVisibility(View.VISIBLE);
            txt_trial.setText("Your application trial will be ended at " + appInfoModel.getExpiredDate());
        } else {
            txt_trial.setVisibility(View.GONE);
        }
        // appInfoModel is used without a null check in both the trial branch and here, so app info
        // must already be stored.
        txt_device.setText("Your Device Key is: " + appInfoModel.getDevice_key());

        btn_reload.setOnClickListener(v -> {
            dismiss();
            listener.onButtonClick(R.id.btn_reload);
        });

        btn_continue.setOnClickListener(v -> {
            dismiss();
            listener.onButtonClick(R.id.btn_exit);
        });

        return view;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int main_btn);
    }

    /**
     * Must be set before any button is pressed; otherwise the click handlers throw
     * NullPointerException.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
