/*
 * Shows the main menu, routes each tile to its activity, and displays today's date and the account
 * expiry date. onCreate picks a layout by build type, loads the stored app info and remembers the
 * current language code, and initView wires the click handlers. onResume compares that code with
 * the current one and recreates the screen if the language changed. The back key opens an exit
 * confirmation instead of leaving, and doNextTask reports the result of the parent's loading work
 * with a toast.
 */
package tv.cap.player.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import tv.cap.player.BuildConfig;
import tv.cap.player.MainActivity;
import tv.cap.player.R;
import tv.cap.player.apps.LoadingActivity;
import tv.cap.player.dialog.AccountDlg;
import tv.cap.player.dialog.ChangeLanguageDlg;
import tv.cap.player.dialog.ExitDlg;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;
import tv.cap.player.utils.Utils;

public class HomeActivity extends LoadingActivity {
    SharedPreferenceHelper sharedPreferenceHelper;

    AppInfoModel appInfoModel;
    String languageCode;
    SimpleDateFormat year_format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Production builds use the full home layout. Other builds load a test layout, where the
        // movie and series tiles open the account and language dialogs instead.
        if (BuildConfig.PRODUCTION) {
            setContentView(R.layout.activity_home);
        } else {
            setContentView(R.layout.activity_home_test);
        }
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        languageCode = Utils.getLanguageCode(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String current_languageCode = Utils.getLanguageCode(this);
        // Recreating reloads the layout and its strings in the newly chosen language; an unchanged
        // code skips it.
        if (!Objects.equals(languageCode, current_languageCode)) {
            recreate();
        }
    }

    private void showExitDlg() {
        ExitDlg exitDlg = new ExitDlg(this);
        exitDlg.setOnButtonClickListener(new ExitDlg.onButtonClickListener() {
            @Override
            public void onOkClick() {
                exitDlg.dismiss();

                // Confirming terminates the process through System.exit and killProcess; the
                // remaining steps exclude the first app task from recents and remove the task.
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());

                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                    if (tasks != null && tasks.size() > 0) tasks.get(0).setExcludeFromRecents(true);
                }
                finishAndRemoveTask();
            }

            @Override
            public void onCancelClick() {
            }
        });
        exitDlg.show();
    }

    private void initView() {
        findViewById(R.id.menu_live).setOnClickListener(v -> {
            startActivity(new Intent(this, LiveActivity.class));
        });
        // Refresh finishes this screen before starting MainActivity, so home does not stay beneath
        // it on the back stack.
        findViewById(R.id.refresh).setOnClickListener(v -> {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        });

        findViewById(R.id.menu_playlist).setOnClickListener(v -> {
            startActivity(new Intent(this, PlayListActivity.class));
        });
        findViewById(R.id.settings).setOnClickListener(v -> {
            startActivity(new Intent(this, SettingsActivity.class));
        });
        findViewById(R.id.menu_movie).setOnClickListener(v -> {
            if (BuildConfig.PRODUCTION) {
                startActivity(new Intent(this, MovieActivity.class));
            } else {
                showAccountDlg();
            }
        });
        findViewById(R.id.menu_replay).setOnClickListener(v -> {
            startActivity(new Intent(this, ReplayActivity.class));
        });
        findViewById(R.id.menu_series).setOnClickListener(v -> {
            if (BuildConfig.PRODUCTION) {
                startActivity(new Intent(this, SeriesActivity.class));
            } else {
                showChangeLanguageDlg();
            }
        });

        TextView txt_current_date = findViewById(R.id.txt_current_date);
        txt_current_date.setText(year_format.format(new Date()));
        // An expiry value of 0 is treated as no expiry date, which leaves the layout's default
        // text. Any other value is in seconds, and multiplying by 1000L converts it to
        // milliseconds in long arithmetic so large values do not overflow int.
        if (sharedPreferenceHelper.getSharedPreferenceExpireDate() != 0) {
            TextView txt_expire = findViewById(R.id.txt_expire);
            txt_expire.setText(year_format.format(new Date(sharedPreferenceHelper.getSharedPreferenceExpireDate() * 1000L)));
        }

        // When Utils.checkIsBigSizeVersion is true, the menu content is scaled by 1.6 on both axes
        // instead of loading another layout.
        if (Utils.checkIsBigSizeVersion(this)) {
            LinearLayout content = findViewById(R.id.home_content);
            content.setScaleX(1.6f);
            content.setScaleY(1.6f);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed and opens the exit dialog; key-up events and all
        // other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    showExitDlg();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showAccountDlg() {
        AccountDlg dlg = new AccountDlg(this);
        dlg.show();
    }

    private void showChangeLanguageDlg() {
        ChangeLanguageDlg dlg = new ChangeLanguageDlg(this);
        // Recreating on dismiss applies any language picked in the dialog; it runs even when the
        // dialog is closed without a change.
        dlg.setOnDismissListener(dialog -> {
            recreate();
        });
        dlg.show();
    }

    @Override
    protected void doNextTask(boolean success) {
        if (success) {
            Toasty.success(this, R.string.reloaded, Toast.LENGTH_SHORT).show();
        } else {
            Toasty.error(this, R.string.pls_check_your_url, Toast.LENGTH_SHORT).show();
        }
    }
}
