/*
 * Acts as the application object: onCreate stores itself in a static instance, creates the API
 * client and opens the default Realm with the same database name and options that GetRealmModels
 * uses. It also holds process-wide state that screens read: the landscape screen size, the app's
 * version code, and in-memory lists of parsed M3U channels, videos and series. The last M3U date
 * lives in shared preferences instead of memory, so it outlives the process.
 */
package tv.cap.player.apps;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import jalriren.ApiClient;
import jalriren.Jalriren;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;

import tv.cap.player.helper.SharedPreferenceHelper;

public class XtreamPlayerAPP extends MultiDexApplication {

    /**
     * Set in onCreate and returned by getInstance.
     */
    public static XtreamPlayerAPP instance;
    public static Realm realm;
    /**
     * Defaults for a 1920x1080 landscape screen until loadScreenSize measures the real
     * display.
     */
    public static float SCREEN_HEIGHT = 1080f;
    public static float SCREEN_WIDTH = 1920f;
    private ApiClient apiClient;
    public static int version_code;
    public static long SERVER_OFFSET;
    private List<M3UItem> m3UChannelsItems= new ArrayList<>();
    private List<M3UItem> m3UVideosItems= new ArrayList<>();
    private List<M3UItem> m3USeriesItems= new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        apiClient = Jalriren.newApiClient();
        Realm.init(this);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(Constants.DB_NAME)
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfig);
        // Keeps one Realm open in the static field for the application's lifetime; GetRealmModels
        // opens its own instances from the same configuration.
        realm = Realm.getInstance(realmConfig);
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /*store the real screen size, landscape orientation*/
    public void loadScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        //get the screen size
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        SCREEN_HEIGHT = metrics.heightPixels;
        SCREEN_WIDTH = metrics.widthPixels;
        // Width is forced to be the larger side, so a portrait reading of 1080x1920 is stored as
        // width 1920 and height 1080.
        if(SCREEN_WIDTH < SCREEN_HEIGHT){
            SCREEN_WIDTH = SCREEN_HEIGHT;
            SCREEN_HEIGHT = metrics.widthPixels;
        }
    }

    /*load version code of application from manifest*/
    public void loadVersion(){
        PackageInfo pinfo = null;
        try {
            // Flags of 0 request only basic package info; versionCode is the integer version
            // declared in the manifest.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_code = pinfo.versionCode;
    }
    /**
     * Replaces the calling thread's StrictMode policy with one that permits everything, so disk
     * and network work on that thread is not reported or penalized.
     */
    public void versionCheck(){

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    /**
     * Returns the object set in onCreate; if none is stored yet, it constructs a new one and
     * stores it.
     */
    public static XtreamPlayerAPP getInstance() {
        if(instance==null)
            instance= new XtreamPlayerAPP();
        return instance;
    }


    /**
     * Getters return the stored list itself and setters replace the reference, so changes made
     * through a returned list are seen by later getters.
     */
    public List<M3UItem> getM3UChannelsItems() {
        return m3UChannelsItems;
    }

    public void setM3UChannelsItems(List<M3UItem> m3UChannelsItems) {
        this.m3UChannelsItems = m3UChannelsItems;
    }

    public List<M3UItem> getM3UVideosItems() {
        return m3UVideosItems;
    }

    public void setM3UVideosItems(List<M3UItem> m3UVideosItems) {
        this.m3UVideosItems = m3UVideosItems;
    }

    public List<M3UItem> getM3USeriesItems() {
        return m3USeriesItems;
    }

    public void setM3USeriesItems(List<M3UItem> m3USeriesItems) {
        this.m3USeriesItems = m3USeriesItems;
    }

    /**
     * Reads the last M3U date string from shared preferences on each call; setM3uDate writes it
     * back.
     */
    public String getM3uDate() {
        return new SharedPreferenceHelper(this).getSharedPreferenceLastM3uDate();
    }

    public void setM3uDate(String date) {
        new SharedPreferenceHelper(this).setSharedPreferenceLastM3uDate(date);
    }
}
