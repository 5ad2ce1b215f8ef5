/*
 * Settings screen whose rows each open a dialog: parental control, account, clear cache, language
 * and, in production builds only, hiding live, VOD and series categories. BuildConfig.PRODUCTION
 * chooses the layout and also decides whether the hide rows are wired. Hide choices are written
 * back to preferences through one setter per content type. Clearing the cache ends by restarting
 * at MainActivity, and closing the language dialog recreates this screen.
 */
package tv.cap.player.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import tv.cap.player.BuildConfig;
import tv.cap.player.MainActivity;
import tv.cap.player.R;
import tv.cap.player.dialog.AccountDlg;
import tv.cap.player.dialog.ChangeLanguageDlg;
import tv.cap.player.dialog.ClearCacheDlg;
import tv.cap.player.dialog.HideCategoryDlg;
import tv.cap.player.dialog.ParentControlDlg;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    ImageButton btn_back;
    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Production and test builds inflate different layouts. The hide-category rows are looked
        // up only under the same PRODUCTION flag, below.
        setContentView(BuildConfig.PRODUCTION ? R.layout.activity_settings:R.layout.activity_settings_test);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        Utils.FullScreenCall(this);
        initView();
    }

    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(v-> finish());

        findViewById(R.id.parental_control).setOnClickListener(v-> showParentalControlDlg());
        findViewById(R.id.user_account).setOnClickListener(v-> showAccountDlg());
        findViewById(R.id.clear_cache).setOnClickListener( v-> showClearCacheDlg());
        findViewById(R.id.change_language).setOnClickListener(v-> showChangeLanguageDlg());
        if (BuildConfig.PRODUCTION) {
            findViewById(R.id.hide_live_categories).setOnClickListener(v -> showHideLiveCategoryDlg());
            findViewById(R.id.hide_vod_categories).setOnClickListener(v -> showHideVodCategoryDlg());
            findViewById(R.id.hide_series_categories).setOnClickListener(v -> showHideSeriesCategoryDlg());
        }
        // On big-size layouts the settings content is scaled to 1.0 on both axes.
        if (Utils.checkIsBigSizeVersion(this)) {
            LinearLayout content = findViewById(R.id.setting_content);
            content.setScaleY(1.0f);
            content.setScaleX(1.0f);
        }
    }

    private void showChangeLanguageDlg() {
        ChangeLanguageDlg dlg = new ChangeLanguageDlg(this);
        dlg.setOnDismissListener(dialogInterface -> {
            // recreate rebuilds the activity whenever the language dialog is dismissed, so the
            // views are inflated again with current resources.
            recreate();
        });
        dlg.show();
    }

    private void showHideLiveCategoryDlg() {
        // Each hide dialog gets the full stored category list for its type, and its callback saves
        // the chosen categories through the matching setter. Nothing on this screen is refreshed
        // afterwards.
        List<CategoryModel> categoryModels = sharedPreferenceHelper.getSharedLiveCategoryModels();
        HideCategoryDlg dlg = new HideCategoryDlg(this, R.string.hide_live_category, categoryModels, (categories) -> {
            sharedPreferenceHelper.setSharedPreferenceInvisibleLiveCategory(categories);
        });
        dlg.show();
    }

    private void showHideVodCategoryDlg() {
        List<CategoryModel> categoryModels = sharedPreferenceHelper.getSharedVodCategoryModels();
        HideCategoryDlg dlg = new HideCategoryDlg(this, R.string.hide_vod_category, categoryModels, (categories) -> {
            sharedPreferenceHelper.setSharedPreferenceInvisibleVodCategory(categories);
        });
        dlg.show();
    }

    private void showHideSeriesCategoryDlg() {
        List<CategoryModel> categoryModels = sharedPreferenceHelper.getSharedSeriesCategoryModels();
        HideCategoryDlg dlg = new HideCategoryDlg(this, R.string.hide_series_category, categoryModels, (categories) -> {
            sharedPreferenceHelper.setSharedPreferenceInvisibleSeriesCategory(categories);
        });
        dlg.show();
    }

    private void showParentalControlDlg() {
        // Both callbacks only dismiss the dialog, and this screen keeps no state from it.
        ParentControlDlg dlg = new ParentControlDlg(this, new ParentControlDlg.DialogUpdateListener() {
            @Override
            public void OnUpdateNowClick(Dialog dialog, int id) {
                dialog.dismiss();
            }
            @Override
            public void OnUpdateSkipClick(Dialog dialog, int id) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    private void showClearCacheDlg() {
        ClearCacheDlg dlg = new ClearCacheDlg(SettingsActivity.this, new ClearCacheDlg.DialogUpdateListener() {
            @Override
            public void onSubmitClick(Dialog dialog) {
                // The stored PIN is reset before the application data is cleared. finish then
                // starts MainActivity, so the user does not return to this screen.
                sharedPreferenceHelper.setSharedPreferencePinCode("0000");
                Utils.clearApplicationData(SettingsActivity.this);
                dialog.dismiss();
                finish();
                startActivity(new Intent(SettingsActivity.this, MainActivity.class));

            }

            @Override
            public void onSkipClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    private void showAccountDlg() {
        // The account dialog is shown with no listener, so this screen reacts to nothing it does.
        AccountDlg dlg = new AccountDlg(this);
        dlg.show();
    }
}
