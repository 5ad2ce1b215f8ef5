/*
 * Full-screen dialog that shows the device's stored MAC address and device key, then hands the
 * choice of a retry or exit button back to the host. onCreate sets the full-screen style.
 * onCreateView inflates fragment_expired and fills both text views from SharedPreferenceHelper.
 * Each button dismisses the dialog and then passes its view id to the listener. The host must call
 * setOnButtonClickListener before the user can press a button.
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

public class ExpiredDlgFragment extends DialogFragment {
    Button btn_retry, btn_exit;
    OnButtonClickListener listener;
    TextView txt_mac, txt_device, txt_date;
    SimpleDateFormat format = new SimpleDateFormat("HH:mm EEE dd yyyy");
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built, so the full-screen style is in place
        // when onCreateDialog creates the window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expired, container);
        btn_retry = view.findViewById(R.id.btn_reload);
        btn_exit = view.findViewById(R.id.btn_exit);
        txt_mac = view.findViewById(R.id.txt_mac);
        txt_device = view.findViewById(R.id.txt_device);


        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // No null check follows, so saved app info must exist before this dialog is shown; the
        // getDevice_key call below depends on it.
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();

        txt_mac.setText("Your Tv Mac address is: " + sharedPreferenceHelper.getSharedPreferenceMacAddress());
        txt_device.setText("Your Device Key is: " + appInfoModel.getDevice_key());

        // Both handlers dismiss first and then report R.id.btn_reload or R.id.btn_exit, so one
        // host callback can branch on the id.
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

    /**
     * Only holds the reference; a click with no listener set throws NullPointerException inside
     * the lambda.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
