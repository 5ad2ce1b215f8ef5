/*
 * Persists the player's settings and cached lists in one private SharedPreferences file named
 * PREF, and most getters fall back to a fixed default when a key is absent or a read throws.
 * Scalars such as sort choices, language, credentials and server URL are stored directly, while
 * lists and objects are turned into JSON with Gson and parsed back through TypeTokens.
 * Playlist-dependent keys have the static USER_ID appended, which setSharedPreferenceM3U assigns
 * in this class, so scoped keys follow the playlist last set there. Category getters combine three
 * stores: the cached category JSON, an invisible-category JSONObject that flags hidden entries,
 * and item counts from GetRealmModels that drop empty non-custom categories.
 */
package tv.cap.player.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.models.AppInfoModel;
import tv.cap.player.models.CatchUpEpg;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EpisodeModel;
import tv.cap.player.models.PositionModel;
import tv.cap.player.models.SelectedChannel;
import tv.cap.player.utils.Utils;

public class SharedPreferenceHelper {

    /**
     * Single Gson instance, created in the constructor and reused for every JSON write and read in
     * this class.
     */
    Gson gson;

    /**
     * Handle to the private preferences file PREF; every getter and setter goes through it.
     */
    private SharedPreferences settings;
    private static final String PREF_FILE = "PREF";

    /**
     * Suffix appended to playlist-scoped keys; static, so all instances share it. While it is
     * null, string concatenation appends the text null, so vod_category becomes vod_categorynull.
     */
    public static String USER_ID;

    private static final String SERVER_URL = "server_url";
    private static final String EXPIRE_DATE = "expire_date";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String IS_M3U = "is_m3u";
    private static final String M3U_URL = "m3u_url";


    /**
     * Base keys for cached category lists, stored under base + USER_ID; the unsuffixed constants
     * are also what attachItemsSize and getInvisibleCategories compare against.
     */
    private static final String VOD_CATEGORY = "vod_category";
    private static final String LIVE_CATEGORY = "live_category";
    private static final String SERIES_CATEGORY = "series_category";


    private static final String LAST_PLAYLIST_POSITION = "last_playlist_position";
    private static final String LAST_PLAYLIST_DATE = "last_playlist_date";
    private static final String LAST_M3U_DATE = "LastM3uDate";

    /**
     * Keys for JSONObjects whose names mark hidden categories, one per content type, each scoped
     * by USER_ID.
     */
    private static final String INVISIBLE_LIVE_CATEGORIES = "invisible_live_categories";
    private static final String INVISIBLE_VOD_CATEGORIES = "invisible_vod_categories";
    private static final String INVISIBLE_SERIES_CATEGORIES = "invisible_series_categories";

    private static final String LANGUAGE_POSITION = "language_position";
    private static final String TIME_FORMAT = "time_format";

    private static final String LIVE_CHANNEL_SORT = "live_channel_sort";
    private static final String MOVIE_SORT = "movie_sort";
    private static final String SERIES_SORT = "series_sort";

    /**
     * Saved category positions per content type, scoped by USER_ID and clamped on read against the
     * current category count.
     */
    private static final String VOD_CATEGORY_POS = "vod_category_pos";
    private static final String LIVE_CATEGORY_POS = "live_category_pos";
    private static final String SERIES_CATEGORY_POS = "series_category_pos";

    private static final String APP_INFO= "app_info";
    private static final String POSITION_MODEL= "position_model";

	private static final String AUTO_START= "auto_start";
    private static final String PIN_CODE= "pin_code";

	private static final String EXTERNAL_PLAYER = "external_player";
	private static final String CURRENT_EPISODES = "current_movies";

    private static final String LAST_EPG_DATE = "last_epg_date";
    private static final String CATCH_UP_MODELS = "catch_up_models";

    private static final String CHANNEL_POS = "live_channel_pos";

    /**
     * Four keys that together hold the selected channel; they are written and removed as a group
     * and carry no USER_ID suffix.
     */
    private static final String PREF_KEY_CHANNEL_ID = "pref_key_channel_id";
    private static final String PREF_KEY_CHANNEL_NAME = "pref_key_channel_name";
    private static final String PREF_KEY_CHANNEL_LOGO = "pref_key_channel_logo";
    private static final String PREF_KEY_CHANNEL_NUMBER = "pref_key_channel_number";


    /**
     * Kept for the GetRealmModels lookups that count items per category.
     */
    Context context;

    /**
     * Opens the preferences file in MODE_PRIVATE; no key is read here, so each getter uses
     * whatever USER_ID holds at the time it runs.
     */
    public SharedPreferenceHelper(Context context) {
        this.context = context;
        this.gson = new Gson();
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }


    /**
     * Removes the exact key given without adding USER_ID, so a scoped entry needs the suffix
     * included by the caller.
     */
    public void deleteSharedPreference(String key){
        this.settings.edit().remove(key).apply();
    }


    /**
     * Stores the list as JSON under position_model + USER_ID, so each playlist keeps its own
     * positions; besides apply(), commit() writes synchronously before returning.
     */
    public void setSharedPreferencePositionModel(List<PositionModel> mPositionModels)  {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(mPositionModels);
        editor.putString(POSITION_MODEL +USER_ID, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns an empty list when nothing is stored for the current USER_ID or parsing throws, so
     * corrupt JSON reaches callers as an empty list rather than an exception.
     */
    public List<PositionModel> getSharedPreferencePositionModel() {
        try {
            String json = this.settings.getString(POSITION_MODEL +USER_ID, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<PositionModel>>(){}.getType();
            return gson.fromJson(json, type);
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Stored under a fixed key without USER_ID, so one app info object is shared across playlists.
     */
    public void setSharedPreferenceAppInfo(AppInfoModel appInfoModel) {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(appInfoModel);
        editor.putString(APP_INFO, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Unlike the list getters, yields null when the key is absent or the JSON fails to parse, so
     * callers must handle null.
     */
    public AppInfoModel getSharedPreferenceAppInfo() {
        try {
            String json = this.settings.getString(APP_INFO, "");
            if(json == null || json.isEmpty()){
                return null;
            }
            Type type = new TypeToken<AppInfoModel>(){}.getType();
            return gson.fromJson(json, type);
        }catch (Exception e){
            return null;
        }
    }

    public void setSharedPreferenceLiveChannelSort(int id)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(LIVE_CHANNEL_SORT, id);
        editor.apply();
    }

    /**
     * Defaults to 1 when unset; a value of another type under this key makes getInt throw, which
     * also falls back to 1.
     */
    public int getSharedPreferenceLiveChannelSort() {
        try {
            return this.settings.getInt(LIVE_CHANNEL_SORT, 1);
        }catch (Exception e){
            return 1;
        }
    }

    public void setSharedPreferenceMovieSort(int id)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(MOVIE_SORT, id);
        editor.apply();
    }

    /**
     * Movie and series sort both default to 3, unlike the live default of 1.
     */
    public int getSharedPreferenceMovieSort() {
        try {
            return this.settings.getInt(MOVIE_SORT, 3);
        }catch (Exception e){
            return 3;
        }
    }

    public void setSharedPreferenceSeriesSort(int id)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(SERIES_SORT, id);
        editor.apply();
    }

    public int getSharedPreferenceSeriesSort() {
        try {
            return this.settings.getInt(SERIES_SORT, 3);
        }catch (Exception e){
            return 3;
        }
    }

    public void setSharedPreferenceMacAddress(String mac)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(MAC_ADDRESS, mac);
        editor.apply();
    }

    public String getSharedPreferenceMacAddress() {
        try {
            return this.settings.getString(MAC_ADDRESS, "");
        }catch (Exception e){
            return "";
        }
    }

    public void setSharedPreferenceLanguagePosition(int pos){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(LANGUAGE_POSITION, pos);
        editor.apply();
    }

    public int getSharedPreferenceLanguagePosition(){
        try {
            return this.settings.getInt(LANGUAGE_POSITION, 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setSharedPreferenceTimeFormat(int pos){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(TIME_FORMAT, pos);
        editor.apply();
    }

    public int getSharedPreferenceTimeFormat(){
        try {
            return this.settings.getInt(TIME_FORMAT, 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setSharedPreferenceServerUrl(String url)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(SERVER_URL, url);
        editor.apply();
    }

    /**
     * A missing value, a stored null and a failed read all end as an empty string, so callers
     * never receive null.
     */
    public String getSharedPreferenceServerUrl() {
        String s = "";
        try {
            s = this.settings.getString(SERVER_URL, "");
            if(s == null){
                s = "";
            }
        }catch (Exception e){ }
        return s;
    }

    public void setSharedPreferenceExpireDate(long num)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putLong(EXPIRE_DATE, num);
        editor.apply();
    }

    /**
     * Expiry is stored as a long; 0 comes back when nothing was saved or the read failed.
     */
    public long getSharedPreferenceExpireDate() {
        try {
            return this.settings.getLong(EXPIRE_DATE, 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setSharedPreferenceUsername(String s)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(USERNAME, s);
        editor.apply();
    }

    public String getSharedPreferenceUsername() {
        String username = "";
        try {
            username = this.settings.getString(USERNAME, "");
            if(username == null){
                username = "";
            }
        }catch (Exception e){ }
        return username;
    }


    public void setSharedPreferencePassword(String password)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
    }

    public String getSharedPreferencePassword() {
        try {
            String password = this.settings.getString(PASSWORD, "");
            if(password == null){
                return "";
            }
            return password;
        }catch (Exception e){
            return "";
        }
    }

    public void setSharedPreferenceISM3U(boolean bool)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putBoolean(IS_M3U, bool);
        editor.apply();
    }

    public boolean getSharedPreferenceISM3U() {
        try {
            return this.settings.getBoolean(IS_M3U, false);
        }catch (Exception e){
            return false;
        }
    }

    // The user id used to scope per-playlist keys is derived from the m3u domain
    public void setSharedPreferenceM3U(String s)  {
        // Assigning the static USER_ID before the write means every later scoped get or set, in
        // any instance, targets the new playlist's keys.
        USER_ID = Utils.getM3uDomain(s);
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(M3U_URL, s);
        editor.apply();
    }

    /**
     * Reading the URL back does not restore USER_ID; in this class only setSharedPreferenceM3U
     * assigns it.
     */
    public String getSharedPreferenceM3U() {
        try {
            String m3u = this.settings.getString(M3U_URL, "");
            if(m3u == null){
                return "";
            }
            return m3u;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Returns VOD categories with hidden flags set, dropping non-custom ones that have no movies.
     */
    public List<CategoryModel> getSharedVodCategoryModels(){
		return getCategoryModels(VOD_CATEGORY);
    }

    /**
     * Overwrites the whole cached VOD list for the current USER_ID; hidden state lives in a
     * separate store and is reapplied on read.
     */
    public void setSharedVodCategory(List<CategoryModel> categoryModels)  {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(categoryModels);
        editor.putString(VOD_CATEGORY + USER_ID, json);
        editor.apply();
        editor.commit();
    }

    public void setSharedLiveCategory(List<CategoryModel> categoryModels)  {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(categoryModels);
        editor.putString(LIVE_CATEGORY + USER_ID, json);
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedLiveCategoryModels(){
        return getCategoryModels(LIVE_CATEGORY);
    }

    public void setSharedSeriesCategory(List<CategoryModel> categoryModels)  {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(categoryModels);
        editor.putString(SERIES_CATEGORY + USER_ID, json);
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedSeriesCategoryModels(){
        return getCategoryModels(SERIES_CATEGORY);
    }

    /**
     * Always counts items, so non-custom categories with no content are left out.
     */
    private List<CategoryModel> getCategoryModels(String key) {
        return getCategoryModels(key, true);
    }

    /**
     * Reads key + USER_ID, parses it as a CategoryModel list, flags hidden entries and, when
     * emptyCategoriesCondition is true, keeps only custom categories or ones with at least one
     * item; with false every parsed category is returned. Any exception, from parsing or counting,
     * yields an empty list.
     */
    private List<CategoryModel> getCategoryModels(String key, boolean emptyCategoriesCondition) {
        try {
            String json = this.settings.getString(key + USER_ID, "");
            if (json==null || json.isEmpty()) {
                return new ArrayList<>();
            }
            Type type;
            List<CategoryModel> categoryModels;
            categoryModels = new ArrayList<>();
            type = new TypeToken<List<CategoryModel>>() {
            }.getType();
            List<CategoryModel> list = gson.fromJson(json, type);
            // Loaded once before the loop; getInvisibleCategories maps the base key to the
            // matching invisible-categories store.
            JSONObject invisibleCategories = getInvisibleCategories(key);
            if(emptyCategoriesCondition){
                // Counts are written in place on the parsed models, so items_size is filled before
                // the filter below reads it.
                attachItemsSize(key, list);
            }
            list.forEach(
                    model -> {
                        // Hidden entries are matched by id concatenated with name, e.g. id 12 and
                        // name News give the lookup key 12News, so a category whose name changes
                        // is no longer matched as hidden.
                        model.setHidden(
                                invisibleCategories.has(model.getId()+model.getName())
                        );
                        if(emptyCategoriesCondition){
                            // Custom categories are kept whatever their count; others need
                            // items_size above 0, so a live category with zero channels is
                            // dropped.
                            if(Utils.isCustomCategory(model.getId())
                                    ||
                                    (!Utils.isCustomCategory(model.getId())
                                            && model.getItems_size() > 0
                                    )
                            ) {
                                categoryModels.add(model);
                            }
                        } else {
                            categoryModels.add(model);
                        }
                    }
            );
            // Hidden categories are still in the result, marked through setHidden(true).
            return categoryModels;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Sets items_size on each model from the Realm query for its content type and returns the same
     * list. If a query throws mid-loop, earlier models keep their new counts and later ones keep
     * the size parsed from JSON.
     */
    private List<CategoryModel> attachItemsSize(String type, List<CategoryModel> categoryModels) {
        try {
            for(int i = 0; i< categoryModels.size(); i++){
                CategoryModel categoryModel = categoryModels.get(i);
                int size = 0;
                // Compares by reference: callers pass the constant itself, so identity matches;
                // for any other key no branch runs and size stays 0.
                if(type == LIVE_CATEGORY){
                    size = GetRealmModels.getLiveChannels(context, categoryModel.getId(), "", "num").size();
                } else if(type == VOD_CATEGORY){
                    size = GetRealmModels.getMovieModels(context, categoryModel.getId(), "", "num").size();
                } else if(type == SERIES_CATEGORY){
                    // Series counting takes the whole CategoryModel, while live and VOD pass only
                    // its id.
                    size = GetRealmModels.getSeriesModels(context,categoryModel, "", "num").size();
                }
                categoryModel.setItems_size(size);
            }
            return categoryModels;
        }
        catch(Exception e){
            return categoryModels;
        }
    }

    /**
     * Date strings are stored as given, scoped by USER_ID; no format is checked here.
     */
    public void setSharedPreferenceLastPlaylistDate(String date)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(LAST_PLAYLIST_DATE + USER_ID, date);
        editor.apply();
    }

    public String getSharedPreferenceLastPlaylistDate() {
        try {
            String s = this.settings.getString(LAST_PLAYLIST_DATE + USER_ID, "");
            if(s == null || s.isEmpty()){
                return "";
            }
            return s;
        }catch (Exception e){
            return "";
        }
    }

    public void setSharedPreferenceLastM3uDate(String date)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(LAST_M3U_DATE + USER_ID, date);
        editor.apply();
    }

    public String getSharedPreferenceLastM3uDate() {
        try {
            String s = this.settings.getString(LAST_M3U_DATE + USER_ID, "");
            if(s == null || s.isEmpty()){
                return "";
            }
            return s;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Unlike the dates, the position key has no USER_ID suffix, so it is shared across playlists.
     */
    public void setSharedPreferenceLastPlaylistPosition(int num)  {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(LAST_PLAYLIST_POSITION, num);
        editor.apply();
    }

    public void setSharedPreferenceSelectedChannel(SelectedChannel selectedChannel)  {
        SharedPreferences.Editor editor = this.settings.edit();
        // Null clears all four channel keys together, so a later read sees empty strings for every
        // field.
        if(selectedChannel == null){
            editor.remove(PREF_KEY_CHANNEL_ID);
            editor.remove(PREF_KEY_CHANNEL_NUMBER);
            editor.remove(PREF_KEY_CHANNEL_NAME );
            editor.remove(PREF_KEY_CHANNEL_LOGO);
            editor.apply();
            editor.commit();
            return;
        }
        // If any getter throws, apply() is never reached, so none of the four fields is saved and
        // the exception is only printed.
        try {
            editor.putString(PREF_KEY_CHANNEL_ID, selectedChannel.getStream_id());
            editor.putString(PREF_KEY_CHANNEL_LOGO, selectedChannel.getLogo());
            editor.putString(PREF_KEY_CHANNEL_NUMBER, selectedChannel.getChannel_num());
            editor.putString(PREF_KEY_CHANNEL_NAME, selectedChannel.getChannel_name());
            editor.apply();
            editor.commit();
        }
        catch (Exception  e){
         e.printStackTrace();
        }
    }

    /**
     * Missing keys yield a SelectedChannel whose four fields are empty strings, so callers check
     * fields rather than null.
     */
    public SelectedChannel getSharedPreferenceSelectedChannel() {
        try {
            String channel_name = this.settings.getString(PREF_KEY_CHANNEL_NAME, "");
            String channel_logo = this.settings.getString(PREF_KEY_CHANNEL_LOGO, "");
            String channel_id = this.settings.getString(PREF_KEY_CHANNEL_ID, "");
            String channel_num = this.settings.getString(PREF_KEY_CHANNEL_NUMBER, "");
            SelectedChannel selectedChannel = new SelectedChannel();
            selectedChannel.setChannel_name(channel_name);
            selectedChannel.setLogo(channel_logo);
            selectedChannel.setChannel_num(channel_num);
            selectedChannel.setStream_id(channel_id);
            return selectedChannel;
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            return null;
        }
    }

    public int getSharedPreferenceLastPlaylistPosition() {
        try {
            return this.settings.getInt(LAST_PLAYLIST_POSITION, 0);
        }catch (Exception e){
            return 0;
        }
    }


    /**
     * Stores the JSONObject's toString() text under the scoped key; getInvisibleCategories parses
     * it back.
     */
    public void setSharedPreferenceInvisibleVodCategory(JSONObject categories){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(INVISIBLE_VOD_CATEGORIES + USER_ID, categories.toString());
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleLiveCategory(JSONObject categories){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(INVISIBLE_LIVE_CATEGORIES + USER_ID, categories.toString());
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleSeriesCategory(JSONObject categories){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(INVISIBLE_SERIES_CATEGORIES + USER_ID, categories.toString());
        editor.apply();
        editor.commit();
    }


    /**
     * Maps a category base key to its invisible-categories store: VOD and series get their own
     * keys, and any other mode, including LIVE_CATEGORY, falls back to the live key.
     */
    public JSONObject getInvisibleCategories(String mode){
        String key = INVISIBLE_LIVE_CATEGORIES;
        switch (mode){
            case VOD_CATEGORY:
                key = INVISIBLE_VOD_CATEGORIES;
                break;
            case SERIES_CATEGORY:
                key = INVISIBLE_SERIES_CATEGORIES;
                break;
        }
        try{
            String json = this.settings.getString(key + USER_ID, "");
            // An empty or malformed stored string makes the JSONObject constructor throw, which
            // yields an empty object, so no category is hidden.
            return new JSONObject(json);
        }catch (Exception e){
            return new JSONObject();
        }
    }


    public void setSharedPreferenceVodCategoryPos(int pos){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(VOD_CATEGORY_POS + USER_ID, pos);
        editor.apply();
    }

    /**
     * Resets a stale position to 0 when it exceeds the last index of the current VOD list, e.g. a
     * saved 7 with 5 categories returns 0 while 4 is kept. Each call reloads and recounts the
     * categories.
     */
    public int getSharedPreferenceVodCategoryPos(){
        try {
            int pos = this.settings.getInt(VOD_CATEGORY_POS + USER_ID, 0);
            // With an empty list size()-1 is -1, so every non-negative position becomes 0.
            if(pos > getSharedVodCategoryModels().size()-1){
                pos = 0;
            }
            return pos;
        }catch (Exception e){
            return 0;
        }
    }

    public void setSharedPreferenceSeriesCategoryPos(int pos){
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(SERIES_CATEGORY_POS + USER_ID, pos);
        editor.apply();
    }

    /**
     * Same reset as the VOD position, checked against the filtered series list.
     */
    public int getSharedPreferenceSeriesCategoryPos(){
        try {
            int pos = this.settings.getInt(SERIES_CATEGORY_POS + USER_ID, 0);
            if(pos > getSharedSeriesCategoryModels().size()-1){
                pos = 0;
            }
            return pos;
        }catch (Exception e){
            return 0;
        }
    }
	
	
	
	public void setSharedPreferenceAutoStart(boolean status) {
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putBoolean(AUTO_START, status);
		editor.apply();
	}
	public boolean getSharedPreferenceAutoStart() {
		try {
			return this.settings.getBoolean(AUTO_START, false);
		}catch (Exception e){
			return false;
		}
    }

    public void setSharedPreferencePinCode(String pinCode) {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(PIN_CODE, pinCode);
        editor.apply();
    }
    /**
     * Returns 0000 when no pin is saved or the read fails.
     */
    public String getSharedPreferencePinCode() {
        try {
            return this.settings.getString(PIN_CODE, "0000");
        }catch (Exception e){
            return "0000";
        }
    }
	public void setSharedPreferenceExternalPlayer(int num) {
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putInt(EXTERNAL_PLAYER, num);
		editor.apply();
	}
	/**
	 * Returns 0 when no selection has been stored or the read fails.
	 */
	public int getSharedPreferenceExternalPlayer() {
		try {
			return this.settings.getInt(EXTERNAL_PLAYER, 0);
		}catch (Exception e){
			return 0;
		}
    }
    /**
     * Saved under the CURRENT_EPISODES key, which is not scoped by USER_ID, so playlists share and
     * overwrite one list.
     */
    public void setSharedPreferenceCurrentEpisodes(List<EpisodeModel> episodeModels)  {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(episodeModels);
        editor.putString(CURRENT_EPISODES, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Empty list on absence or parse failure, as with the other list getters.
     */
    public List<EpisodeModel> getSharedPreferenceCurrentEpisodes() {
        try {
            String json = this.settings.getString(CURRENT_EPISODES, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<EpisodeModel>>(){}.getType();
            return gson.fromJson(json, type);
        }catch (Exception e){
            return new ArrayList<>();
        }
    }
	
	/**
	 * Scoped by USER_ID, unlike the catch-up list below, which uses one fixed key.
	 */
	public void setSharedPreferenceLastEpgDate(String s) {

        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(LAST_EPG_DATE + USER_ID, s);
        editor.apply();
    }

    /**
     * Returns the stored string unchanged, or an empty string when unset or on a failed read.
     */
    public String getSharedPreferenceLastEpgDate() {
        try {
            return this.settings.getString(LAST_EPG_DATE + USER_ID, "");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Catch-up entries are saved under a fixed key without USER_ID, so a new list replaces the
     * previous one for every playlist.
     */
    public void setSharedPreferenceCatchUpModels(List<CatchUpEpg> arrayList)  {
        SharedPreferences.Editor editor = this.settings.edit();
        String json = this.gson.toJson(arrayList);
        editor.putString(CATCH_UP_MODELS, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Empty list when nothing is stored or the JSON fails to parse as CatchUpEpg entries.
     */
    public List<CatchUpEpg> getSharedPreferenceCatchUpModels() {
        try {
            String json = this.settings.getString(CATCH_UP_MODELS, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List< CatchUpEpg>>(){}.getType();
            return gson.fromJson(json, type);
        }catch (Exception e){
            return new ArrayList<>();
        }
    }
}
