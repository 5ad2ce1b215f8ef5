/*
 * Full-screen dialog with reload and exit buttons that shows the stored MAC address and, when
 * saved app info exists, the device key. Everything is read from SharedPreferenceHelper once, in
 * onCreateView. Each button dismisses the dialog and then reports its view id to the listener
 * registered through setOnButtonClickListener, which must be set before a click.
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

import java.text.SimpleDateFormat;

import tv.cap.player.R;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;

public class NetworkErrorDlgFragment extends DialogFragment {
    Button btn_retry, btn_exit;
    OnButtonClickListener listener;
    TextView txt_mac, txt_device;
    SimpleDateFormat format = new SimpleDateFormat("HH:mm EEE dd yyyy");
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        // May be null here, for example before any app info has been stored; the branch below
        // handles that case.
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        btn_retry = view.findViewById(R.id.btn_reload);
        btn_exit = view.findViewById(R.id.btn_exit);
        txt_mac = view.findViewById(R.id.txt_mac);
        txt_device = view.findViewById(R.id.txt_device);


        txt_mac.setText("Your Tv Mac Address is: " + sharedPreferenceHelper.getSharedPreferenceMacAddress());
        // Without this guard getDevice_key would throw when no app info is stored.
        if (appInfoModel != null) {
            txt_device.setText("Your Device Key is: " + appInfoModel.getDevice_key());
        } else {
            // Clears the field so no label appears without a value after it.
            txt_device.setText("");
        }


        // Dismissal happens before the callback, so the host's handler runs with the dialog
        // already closing and may open another one.
        btn_retry.setOnClickListener(v -> {
            dismiss();
            listener.onButtonClick(R.id.btn_reload);
        });

        btn_exit.setOnClickListener(v -> {
            dismiss();
            listener.onButtonClick(R.id.btn_exit);

        });
        return view;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int main_btn);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
