/*
 * Static helpers for a media player: pixel and time conversion, date formatting, stream URL
 * building, sort and language keys read from stored preferences, and checks for a television-class
 * device. XtreamPlayerAPP.SERVER_OFFSET is shared state: setServerTimeOffset writes it, and
 * getLocalTime and findNowEvent read it to move between server and device time, so the offset
 * should be set before those are called. Stream URLs come either from the item itself (M3U
 * playlists) or from the app's API client, using credentials that setPlayListUrl stores in
 * SharedPreferenceHelper.
 */
package tv.cap.player.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.google.common.base.Splitter;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import tv.cap.player.R;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.XtreamPlayerAPP;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CatchUpEpg;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.EpisodeModel;
import tv.cap.player.models.MovieModel;

public class Utils {

    /**
     * isAdult checks whether the lowercased text contains any of these, so entries must stay
     * lowercase to ever match.
     */
    public static String[] adultTextArray = new String[]{"porn", "xxx", "adult", "18+", "19+"};
    /**
     * isCustomCategory tests whether a name contains one of these ids, not whether it equals one.
     */
    public static String[] customCategories = new String[]{Constants.all_id, Constants.fav_id, Constants.recent_id};
    /**
     * Shared by formatTime(long, boolean): "HH" gives 0–23, while "hh" gives 1–12 with no AM/PM
     * marker.
     */
    public static SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat clock12Format = new SimpleDateFormat("hh:mm");

    public static int dp2px(Context context, int dipVal)
    {
        // applyDimension returns a float and the cast truncates: 10 dp at density 1.5 gives 15,
        // but 3 dp gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipVal, context.getResources().getDisplayMetrics());
    }



    public static String getM3uDomain(String domain_url_port){
        try {
            return domain_url_port.replaceAll(":", "").replaceAll("/", "").replaceAll("\\.", "").replaceAll("\\?", "").replaceAll("=", "").replaceAll("\\&","");
        }
        catch (Exception e)
        {
            return domain_url_port;
        }
    }

    /**
     * Sets the window flags first, then the decor view flags. IMMERSIVE without STICKY means a
     * swipe brings the navigation bar back, and it stays until this method runs again.
     */
    public static void FullScreenCall(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The name is given in the language itself, so "de" yields "Deutsch" whatever the device
     * locale.
     */
    public static String getLanguageNameFromCode(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayName(locale);
    }


    public static int getSystemBrightness(Context context) {
        // Returned when the setting is missing. Otherwise the value is on the platform's 0–255
        // brightness scale.
        int brightness = 50;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return brightness;
    }

    /**
     * Writing system settings needs the WRITE_SETTINGS permission to be granted. Without it the
     * platform throws a SecurityException, which is not caught here.
     */
    public static void setSystemBrightness(Context context, int brightness){
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Uses the first 12 characters of ANDROID_ID and groups them in colon-separated pairs. For
     * example, "0123456789abcdef" gives "01:23:45:67:89:ab".
     */
    public static  String getDeviceId(Context context) {
        String android_id_string = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String macAddress = android_id_string.substring(0, 12);
        // Twelve characters give six pairs. The loop adds a colon after each one, and only the
        // final colon is removed below.
        Iterable<String> result = Splitter.fixedLength(2).split(macAddress);
        final StringBuilder stringBuilder = new StringBuilder();
        for(final String current : result){
            stringBuilder.append(current).append(":");
        }
        return removeTrailingColon(stringBuilder.toString());
    }

    public static String removeTrailingColon(String s) {
        // Removes at most one trailing colon. Null and empty strings are returned unchanged.
        if (s != null && s.length() > 0 && s.charAt(s.length()-1)==':') {
            s = s.substring(0, s.length()-1);
        }
        return s;
    }

    /**
     * Returns "" when the input does not match inputFormat. Both sides use the device's default
     * locale.
     */
    public static String formatDateFromString(String inputFormat, String outputFormat, String inputDate) {

        SimpleDateFormat srcFormat = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat dstFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());
        Date parsed;
        String outputDate = "";
        try {
            parsed = srcFormat.parse(inputDate);
            outputDate = dstFormat.format(parsed);
        } catch (ParseException e) {
        }

        return outputDate;
    }

    public static Date getDateFromString(String inputFormat, String inputDate) {
        // Left as the current time when parsing fails, so callers always get a Date and never
        // null.
        Date date = new Date();
        SimpleDateFormat sdf =new SimpleDateFormat(inputFormat,Locale.getDefault());
        try {
            date=sdf.parse(inputDate);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Turns a server "yyyy-MM-dd HH:mm:ss" string into device time. With an offset of 3,600,000
     * ms, a program starting at 10:00 displays as 11:00.
     */
    public static String getLocalTime(String inputDate){
        Date date = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",inputDate);

        long diff = date.getTime() + XtreamPlayerAPP.SERVER_OFFSET;

        return Utils.getDateFromMillisecond("HH:mm",diff);
    }

    public static String getDateFromMillisecond(String outputFormat, long milliSeconds){

        SimpleDateFormat dstFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());

        return dstFormat.format(new Date(milliSeconds));
    }

    public static String decode64String(String data){
        try {
           // DEFAULT accepts padded Base64 containing line breaks. Invalid input raises
           // IllegalArgumentException, which the catch turns into "".
           return new String( android.util.Base64.decode(data, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String formatTime(Date date){

        // Includes the AM/PM marker and uses the default locale, unlike the shared formatters
        // above.
        SimpleDateFormat sdf=new SimpleDateFormat("hh:mm a");
        return sdf.format(date);
    }

    /**
     * Selects one of the two shared formatters. A new formatter is not built per call.
     */
    public static String formatTime(long millis, boolean use12h){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        if (use12h)
            return clock12Format.format(calendar.getTime());

        return clockFormat.format(calendar.getTime());
    }

    /**
     * The server timestamp is in seconds, so it is scaled to milliseconds before subtracting the
     * parsed EPG creation time. For 1,000 s against a parsed 940,000 ms, the offset is 60,000. If
     * parsing fails, the previous offset is kept.
     */
    public static void setServerTimeOffset(long xtream_time_stamp, String epg_create_timestamp){
        try {
            Date date = Constants.stampFormat.parse(epg_create_timestamp);
            XtreamPlayerAPP.SERVER_OFFSET = xtream_time_stamp * 1000 - date.getTime();
            Log.e("offset",XtreamPlayerAPP.SERVER_OFFSET+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a full stream URL into credentials and a server base, then stores them in preferences
     * and the API client. Any exception, such as a malformed URL, is printed and swallowed.
     */
    public  static void setPlayListUrl(String realPlayListUrl, Context context){

        try {
            SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
            URL url = new URL(realPlayListUrl);

            // getFile() starts with "/", so element 0 is always empty. For "/user/pass/1.ts" the
            // username is at 1. With a leading "/live" segment everything shifts by one. The
            // password, the last segment read, is stored first, so a path too short for it
            // throws before any setting changes.
            String[] dataArray = url.getFile().split("/");
            if (url.getFile().startsWith("/live/")) {
                helper.setSharedPreferencePassword(dataArray[3]);
                helper.setSharedPreferenceUsername(dataArray[2]);
            } else {
                helper.setSharedPreferencePassword(dataArray[2]);
                helper.setSharedPreferenceUsername(dataArray[1]);
            }
            // Only the scheme and host:port are kept as the API base.
            XtreamPlayerAPP.instance.getApiClient().setUrl(url.getProtocol() + "://" + url.getAuthority());
            helper.setSharedPreferenceServerUrl(url.getProtocol() + "://" + url.getAuthority());
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Falls back to the app's internal files directory only when external storage is both
     * unmounted and removable. Otherwise it returns the shared external storage root.
     */
    public static File getDefaultAssetsPath(Context context) {
        File baseFile;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                &&  isExternalStorageRemovable())
            baseFile = context.getFilesDir();
        else
            baseFile = getExternalDir(context);

        return baseFile;
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalDir(Context context) {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * M3U playlists carry a URL for each channel. Otherwise the URL is built from the stored
     * username and password with a "ts" container.
     */
    public static String getLiveChannelUrl(Context context, EPGChannel epgChannel){
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        if (helper.getSharedPreferenceISM3U()){
            return epgChannel.getUrl();
        }
        return XtreamPlayerAPP.instance.getApiClient().buildLiveStreamURL(helper.getSharedPreferenceUsername(), helper.getSharedPreferencePassword(), epgChannel.getStream_id(), "ts");
    }

    /**
     * The container extension comes from the model. The credentials are passed in rather than read
     * from preferences.
     */
    public static String getMovieUrl(MovieModel movieModel,String username,String password, boolean isM3u){

        if (isM3u) {
            return movieModel.getUrl();
        }

        return XtreamPlayerAPP.instance.getApiClient().buildMovieStreamURL(username,password,movieModel.getStream_id(),movieModel.getExtension());

    }

    public static String getSeriesUrl(EpisodeModel episodeModel, String username, String password, boolean isM3u){
        if (isM3u){
            return episodeModel.getUrl();
        }

        return XtreamPlayerAPP.instance.getApiClient().buildSeriesStreamURL(username,password,episodeModel.getStream_id(),episodeModel.getContainer_extension());

    }

    /**
     * 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, formatted as "1:2:05". Minutes are not
     * zero-padded, and the hours part appears only when it is above zero. Zero gives "0:00", while
     * negative input gives "00:00".
     */
    public static String milliSecondsToTimer(long milliSeconds){
        if (milliSeconds < 0) {
            return "00:00";
        }
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliSeconds / (1000*60*60));
        int minutes = (int)(milliSeconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliSeconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }
    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public static int progressToTimer(int progress, long totalDuration) {
        int currentDuration;
        totalDuration = (int) (totalDuration / 1000);
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    public static int findNowEvent(List<CatchUpEpg> catchUpEpgs){
        // Subtracting the offset moves device time back into server time, so it can be compared
        // with the server's EPG strings.
        long timestamp = System.currentTimeMillis() - XtreamPlayerAPP.SERVER_OFFSET;
        if (catchUpEpgs!=null) {
            for (int i = 0; i < catchUpEpgs.size(); i++){
                CatchUpEpg catchUpEpg = catchUpEpgs.get(i);
                // A start or end string that fails to parse becomes the current device time.
                Date startDate = getDateFromString("yyyy-MM-dd HH:mm:ss",catchUpEpg.getStart());
                Date endDate = getDateFromString("yyyy-MM-dd HH:mm:ss",catchUpEpg.getEnd());
                // Both bounds are inclusive, and the first match wins. The method returns -1 for a
                // null list or when nothing matches.
                if (startDate.getTime() <= timestamp && endDate.getTime()>= timestamp){
                    return i;
                }
            }
        }
        return -1;

    }



    /**
     * Treats the cache directory's parent as the app data directory and empties every entry except
     * "lib". Subdirectories survive but are emptied.
     */
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if  (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    // Deletes a file, or the contents of a directory (the directory itself is kept)
    public static boolean deleteFile(File dir) {
        // A null argument counts as success.
        boolean success = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String aChildren : children) {
                    // The recursive call comes before "&&" so that one failure does not
                    // short-circuit deletion of the remaining children.
                    success = deleteFile(new File(dir, aChildren)) && success;
                }
            } else {
                success = dir.delete();
            }
        }
        return success;
    }

    /**
     * The list index is the position stored in preferences. Positions 0–3 must line up with the
     * cases in getMovieSortKey and getSeriesSortKey.
     */
    public static List<String> getOrderLists(int type){
        List<String> sortList = new ArrayList<>();
        if (type == Constants.VIDEO_TYPE)
            sortList.add("Order By Added");
        else
            sortList.add("Order By Released");
        sortList.add("Order by A-Z");
        sortList.add("Order by Z-A");
        sortList.add("Order Default");
        return sortList;
    }

    public static String getOrderByLabel(Context context, int type){
        List<String> sortLists = getOrderLists(type);
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        int curPos = 0;
        if (type == Constants.VIDEO_TYPE)
            curPos = helper.getSharedPreferenceMovieSort();
        else
            curPos = helper.getSharedPreferenceSeriesSort();
        // The stored position must be 0–3, because any other value is outside this four-item list.
        return sortLists.get(curPos);
    }

    public static List<String> getLiveOrderList(){
        List<String> sortList = new ArrayList<>();
        sortList.add("Name");
        sortList.add("Number");
        return sortList;
    }

    /**
     * Position 0 ("Name" in getLiveOrderList) maps to "name", and any other position maps to
     * "num".
     */
    public static String getLiveSortKey(Context context){
        String sort = "name";
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        int order = sharedPreferenceHelper.getSharedPreferenceLiveChannelSort();
        if (order!=0)
            sort = "num";
        return sort;
    }

    public static String getMovieSortKey(Context context){

        String sort = "num";
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        int order = sharedPreferenceHelper.getSharedPreferenceMovieSort();
        // A-Z (1) and Z-A (2) both map to "name", so the key alone does not carry the direction.
        // Unknown positions keep the default "num".
        switch (order)
        {
            case 0:
                sort = "added";
                break;
            case 1:
            case 2:
                sort = "name";
                break;
            case 3:
                sort = "num";
                break;
        }

        return sort;
    }

    public static String getSeriesSortKey(Context context){
        String sort = "num";
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        int order = sharedPreferenceHelper.getSharedPreferenceSeriesSort();
        // Follows the same mapping as movies, except that position 0 sorts by "releaseDate".
        switch (order)
        {
            case 0:
                sort = "releaseDate";
                break;
            case 1:
            case 2:
                sort = "name";
                break;
            case 3:
                sort = "num";
                break;
        }
        return sort;
    }

    /**
     * Index order must match getLanguageCode: 0 is English and so on through 7, Turkish.
     */
    public static List<String> getLanguageList(Context context){
        List<String> langNameList = new ArrayList<>();
        langNameList.add(context.getString(R.string.english));
        langNameList.add(context.getString(R.string.arabic));
        langNameList.add(context.getString(R.string.germany));
        langNameList.add(context.getString(R.string.spanish));
        langNameList.add(context.getString(R.string.france));
        langNameList.add(context.getString(R.string.italian));
        langNameList.add(context.getString(R.string.portugal));
        langNameList.add("Turkish");

        return langNameList;
    }

    public static List<String> getResolutionsList(){
        List<String> ratioList = new ArrayList<>();
        ratioList.add("Fill");
        ratioList.add("Default");
        ratioList.add("16:9");
        ratioList.add("16:10");
        ratioList.add("4:3");
        ratioList.add("3:2");
        return ratioList;
    }

    public static String getLanguageCode(Context context) {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        // Positions with no case, including 0, fall through to "en".
        switch (helper.getSharedPreferenceLanguagePosition()){
            case 1:
                return "ar";
            case 2:
                return "de";
            case 3:
                return "es";
            case 4:
                return "fr";
            case 5:
                return "it";
            case 6:
                return "pt";
            case 7:
                return "tr";
        }
        return "en";
    }

    /**
     * Changes both the JVM default locale and the activity's resource configuration, so strings
     * looked up afterwards use the new language.
     */
    public static void setLocale(Activity activity, String languageCode)
    {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        android.content.res.Resources resources = activity.getResources();
        android.content.res.Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Checks run in order, and the first true check wins: UI mode service, HDMI switch state,
     * configuration uiMode, manufacturer, then model.
     */
    public static boolean checkIsBigSizeVersion(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if(uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }

        if (isHdmiSwitchSet()) {
            return true;
        }

        if (checkIsTelevision(context)){
            return true;
        }

        if (isAmazon()){
            return true;
        }

        if (isFireTV()){
            return true;
        }


        return false;
    }

    private static boolean checkIsTelevision(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        if ( (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }



    public static boolean isHdmiSwitchSet() {
        // Tries this sysfs path first, then the second one. A missing file, a non-integer or any
        // read error gives false, and only a state above zero gives true.
        File f = new File("/sys/devices/virtual/switch/hdmi/state");

        if (!f.exists()) {
            f = new File("/sys/class/switch/hdmi/state");
            if (!f.exists()) {
                return false;
            }
        }

        try {
            Scanner scanner = new Scanner(f);
            int state = scanner.nextInt();
            scanner.close();
            return state > 0;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean isAmazon(){
        // Lowercasing makes the manufacturer match case-insensitive.
        return android.os.Build.MANUFACTURER.toLowerCase().contains("amazon");
    }

    public static boolean isFireTV(){
        String modelNo = Build.MODEL;
        // Unlike isAmazon, this match is case-sensitive.
        return modelNo.contains("AFT");
    }

    public static Boolean isNull(String string){
        // True for null or empty input.
        return string == null || string.isEmpty() || string== "";
    }

    public static long parseVersionCode(String code){
        // Removes the dots and reads the digits: "1.2.3" gives 123. "1.10" and "1.1.0" both give
        // 110. Any other non-digit throws NumberFormatException.
        return Long.parseLong(code.replaceAll("\\.",""));
    }

    public static boolean isAdult(String str){
        boolean adult = false;
        // Every keyword is tested even after a match. "XXX Movies" is lowercased and matches
        // "xxx", so the result is true.
        for (String s: adultTextArray){
            if(str.toLowerCase().contains(s))
                adult = true;
        }
        return adult;
    }

    public static boolean isCustomCategory(String str){
        boolean isCustom= false;
        // Containment means any name that includes one of the ids is treated as custom.
        for (String s: customCategories){
            if(str.toLowerCase().contains(s))
                isCustom = true;
        }
        return  isCustom;
    }


}
