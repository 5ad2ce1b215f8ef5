/*
 * Runs the app's startup sequence. It sets the locale and full-screen mode and keeps a stored
 * device identifier. It then posts that identifier and the app version to the API, stores the
 * returned app info, and either shows an expiry or no-playlist dialog or starts loading a playlist
 * through the base LoadingActivity. The loading outcome arrives in doNextTask, which opens
 * HomeActivity or shows a network error dialog, and each dialog's reload button restarts the
 * sequence from the API call. On Android 10 and lower, permissions are requested before that first
 * call.
 */
package tv.cap.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.cap.player.activities.HomeActivity;
import tv.cap.player.apps.LoadingActivity;
import tv.cap.player.apps.XtreamPlayerAPP;
import tv.cap.player.dialogFragment.ExpiredDlgFragment;
import tv.cap.player.dialogFragment.NetworkErrorDlgFragment;
import tv.cap.player.dialogFragment.NoPlaylistDlgFragment;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AppInfoModel;
import tv.cap.player.models.PlaylistInformationModel;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

public class MainActivity extends LoadingActivity {

    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Latest app info from the API; the no-playlist dialog's exit button reuses it to load a
     * playlist without asking the API again.
     */
    AppInfoModel appInfoModel;

    /**
     * Dialogs are found again through their fragment tags, not through these fields.
     */
    ExpiredDlgFragment expiredDlgFragment;
    NoPlaylistDlgFragment noPlaylistDlgFragment;
    NetworkErrorDlgFragment networkErrorDlgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout uses resources for the chosen language.
        Utils.setLocale(this, Utils.getLanguageCode(this));
        setContentView(R.layout.activity_main);
        Log.e("is_big","big_size=="+Utils.checkIsBigSizeVersion(this));
        Utils.FullScreenCall(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The identifier is created from the device id only on first launch and reused afterwards,
        // both as the request's mac_address and as the Crashlytics user id.
        if (sharedPreferenceHelper.getSharedPreferenceMacAddress().isEmpty()) {
            sharedPreferenceHelper.setSharedPreferenceMacAddress(Utils.getDeviceId(this));
        }
        // On SDK 29 and lower, CheckSDK23Permission starts the API call itself, either at once or
        // after the permission result arrives.
        if (Build.VERSION.SDK_INT <= 29) {
            CheckSDK23Permission();
        } else {
            new Thread(this::getInitResponse).start();
        }
        FirebaseCrashlytics.getInstance().setUserId(sharedPreferenceHelper.getSharedPreferenceMacAddress());
    }


    private void getInitResponse() {
        // The request body has the shape {"data": {mac_address, app_type, version},
        // "non_encrypted": 1}.
        JSONObject eJson = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("mac_address", sharedPreferenceHelper.getSharedPreferenceMacAddress());
            json.put("app_type", "android");
            json.put("version", BuildConfig.VERSION_NAME);
            eJson.put("data", json);
            eJson.put("non_encrypted", 1);
        } catch (Exception ignore) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), eJson.toString());

        Call<PlaylistInformationModel> callExpiredData = RetroClass.getAPIService(BuildConfig.API_URL).getPlaylistInformation(body);
        callExpiredData.enqueue(new Callback<PlaylistInformationModel>() {
                                    @Override
                                    public void onResponse(@NonNull Call<PlaylistInformationModel> call, @NonNull Response<PlaylistInformationModel> response) {
                                        try {
                                            // A null body or missing data throws here, and so does
                                            // any exception from the checks below. The catch turns
                                            // these into the same network error dialog as a
                                            // transport failure.
                                            appInfoModel = response.body().getData();
                                            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                                            checkExpiredDate(appInfoModel);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showNetworkErrorDlgFragment();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<PlaylistInformationModel> call, @NonNull Throwable t) {
                                        t.printStackTrace();
                                        showNetworkErrorDlgFragment();
                                    }
                                }
        );

    }

    private void checkExpiredDate(AppInfoModel appInfoModel) {
        XtreamPlayerAPP.getInstance().loadVersion();
        // When the server's version code is below the one parsed from VERSION_NAME, the expiry and
        // playlist checks are skipped and loading starts directly.
        if (appInfoModel.getVersionCode() < Utils.parseVersionCode(BuildConfig.VERSION_NAME)) {
            getDataLoading(appInfoModel);
        } else {
            // A missing or unparseable expiry date gives null, which is treated as expired below.
            Date currentDate = Utils.getDateFromString("yyyy-MM-dd", appInfoModel.getExpiredDate());
            if (currentDate != null) {
                if (currentDate.getTime() < System.currentTimeMillis()) {
                    showExpiredDlgFragment();
                } else {
                    // The trial flag passed to the dialog is true only when is_trial equals 1.
                    if (!appInfoModel.getHas_own_playlist()) {
                        showNoPlaylistDlg(appInfoModel.getIs_trial() == 1);
                    } else {
                        getDataLoading(appInfoModel);
                    }
                }
            } else {
                showExpiredDlgFragment();
            }
        }
    }

    private void getDataLoading(AppInfoModel appInfoModel) {
        // The stored index can point past the current list, for example index 3 when the API now
        // returns 2 URLs: 2 - 1 = 1 < 3, so it is reset to 0. With an empty list, get(0) throws.
        // When this runs from onResponse, that exception ends in the network error dialog.
        int lastPlaylistPosition = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        if ((appInfoModel.getUrlList().size() - 1) < lastPlaylistPosition) {
            sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(0);
            lastPlaylistPosition = 0;
        }
        String url = appInfoModel.getUrlList().get(lastPlaylistPosition).getUrl();

        // URLs containing "username" go through the login path and are flagged as not M3U. Every
        // other URL is reloaded as an M3U playlist.
        if (url.contains("username")) {
            sharedPreferenceHelper.setSharedPreferenceISM3U(false);
            goToLogin(url);
        } else {
            sharedPreferenceHelper.setSharedPreferenceISM3U(true);
            reloadM3UData(appInfoModel.getUrlList().get(lastPlaylistPosition).getUrl());
        }
    }

    @Override
    protected void doNextTask(boolean success) {
        if (success) {
            Log.e("success", "success");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("is_url_bad", false);
            startActivity(intent);
            finish();
        } else {
            showNetworkErrorDlgFragment();
        }
    }

    private void showExpiredDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // A fragment with this tag means the dialog is already present, so the method returns
        // without creating a second one.
        Fragment fragmentByTag = fm.findFragmentByTag("fragment_expired");
        if (fragmentByTag != null) {
            fragmentTransaction.remove(fragmentByTag);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        expiredDlgFragment = new ExpiredDlgFragment();
        // Exit closes this activity. Reload repeats the whole API request and check sequence.
        expiredDlgFragment.setOnButtonClickListener(id -> {
            if (id == R.id.btn_exit) {
                finish();
            } else if (id == R.id.btn_reload) {
                new Thread(this::getInitResponse).start();
            }
        });
        expiredDlgFragment.show(fm, "fragment_expired");
    }

    private void showNoPlaylistDlg(boolean isTrial) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragmentByTag = fm.findFragmentByTag("fragment_no_playlist");
        if (fragmentByTag != null) {
            fragmentTransaction.remove(fragmentByTag);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        noPlaylistDlgFragment = NoPlaylistDlgFragment.newInstance(isTrial);
        // Unlike the other dialogs, exit here does not close the screen. It goes on to load a
        // playlist using the cached appInfoModel.
        noPlaylistDlgFragment.setOnButtonClickListener(id -> {
            if (id == R.id.btn_exit) {
                getDataLoading(appInfoModel);
            } else if (id == R.id.btn_reload) {
                new Thread(this::getInitResponse).start();
            }
        });
        noPlaylistDlgFragment.show(fm, "fragment_no_playlist");
    }

    private void showNetworkErrorDlgFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragmentByTag = fm.findFragmentByTag("fragment_error");
        if (fragmentByTag != null) {
            fragmentTransaction.remove(fragmentByTag);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        networkErrorDlgFragment = new NetworkErrorDlgFragment();
        networkErrorDlgFragment.setOnButtonClickListener(id -> {
            if (id == R.id.btn_exit) {
                finish();
            } else if (id == R.id.btn_reload) {
                new Thread(this::getInitResponse).start();
            }
        });
        networkErrorDlgFragment.show(fm, "fragment_error");
    }

    private void CheckSDK23Permission() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsLast = new ArrayList<>();
        // Each permission that is not granted is added to permissionsList. A readable label goes
        // to permissionsLast when addPermission returns false.
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsLast.add("READ / WRITE SD CARD");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsLast.add("READPHONE");

        if (permissionsList.size() > 0) {
            String[] permissionsNeeded = permissionsList.toArray(new String[permissionsList.size()]);
            // The result comes back in onRequestPermissionsResult under request code 124.
            requestPermissions(permissionsNeeded, 124);
        } else {
            new Thread(this::getInitResponse).start();
        }
    }

    /**
     * Returns true when the permission is already granted. Otherwise it queues the permission and
     * returns the platform's rationale flag, which is false on a first request or after the user
     * chose not to be asked again.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The API call starts whatever the user granted or denied, so startup continues even when
        // permissions are refused.
        new Thread(this::getInitResponse).start();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
