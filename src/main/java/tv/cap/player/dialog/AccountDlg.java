/*
 * Account-information dialog that reads the stored app info and the stored MAC address from shared
 * preferences and shows them. The device key and the MAC come from storage, while the status and
 * expiry lines are fixed text.
 */
package tv.cap.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import tv.cap.player.R;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;

public class AccountDlg extends MyDialog {
    TextView txt_mac, txt_expire, txt_active, txt_device;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    SimpleDateFormat expired_format = new SimpleDateFormat("dd-MMM-yyyy");

    public AccountDlg(Context context) {
        super(context);

        setContentView(R.layout.dlg_account);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        // The stored app info must exist, because its device key is read a few lines down without
        // a null check.
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();

        txt_mac = findViewById(R.id.mac);
        txt_active = findViewById(R.id.txt_active);
        txt_expire = findViewById(R.id.txt_expire);
        txt_device = findViewById(R.id.txt_device);

        txt_device.setText(appInfoModel.getDevice_key());
        txt_mac.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());

        txt_active.setText("Active");
        txt_expire.setText("Forever");
    }

}
