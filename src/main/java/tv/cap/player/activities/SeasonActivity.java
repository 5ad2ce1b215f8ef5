/*
 * Shows one series' details, its seasons and their episodes on a remote-driven screen, and starts
 * playback of a chosen episode. onCreate rebuilds the series list that the incoming position
 * indexes, fills the header views, then loads seasons. In M3U mode it reads them directly from
 * local storage; otherwise startGetSeries fetches and parses the series-info JSON on an IO thread.
 * setSeasonAdapter fills the season row and opens the first season's episodes through
 * setEpisodeAdapter, whose click handler starts SeriesPlayActivity. season_pos is written by both
 * adapters' callbacks and read by dispatchKeyEvent to decide when focus may move up to the back
 * button.
 */
package tv.cap.player.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rishabhharit.roundedimageview.RoundedImageView;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.cap.player.R;
import tv.cap.player.adapter.EpisodeRecyclerAdapter;
import tv.cap.player.adapter.SeasonRecyclerAdapter;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.apps.HorizontalGridView;
import tv.cap.player.apps.LiveVerticalGridView;
import tv.cap.player.apps.XtreamPlayerAPP;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EpisodeInfoModel;
import tv.cap.player.models.EpisodeModel;
import tv.cap.player.models.SeasonModel;
import tv.cap.player.models.SeriesInfoModel;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.utils.Utils;

public class SeasonActivity extends AppCompatActivity implements View.OnClickListener {

    RoundedImageView image_movie;
    TextView txt_name, txt_director, txt_cast, txt_description;
    HorizontalGridView season_list;
    LiveVerticalGridView episode_list;
    ImageButton image_back;
    Button btn_trailer, btn_favorite;
    RatingBar ratingBar;
    ImageView image_bg;

    SeriesModel seriesModel;
    String series_id;
    /**
     * series_pos indexes seriesModelList and category_pos indexes the filtered categoryModelList.
     * season_pos holds the last position reported by either the season or the episode callback.
     */
    int series_pos = 0, category_pos = 0, season_pos = 0;

    List<SeriesModel> seriesModelList;
    List<CategoryModel> categoryModelList;
    /**
     * Filled either from local storage (M3U) or by startGetSeries, which replaces it with a new
     * list on the IO thread.
     */
    List<SeasonModel> seasonModelList;

    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Set only in the non-M3U path, so it stays null in M3U mode; both lifecycle handlers check
     * for null before disposing.
     */
    Disposable seasonsSubscription;
    SeasonRecyclerAdapter seasonRecyclerAdapter;
    EpisodeRecyclerAdapter episodeRecyclerAdapter;
    boolean is_all = false;
    String key = "", series_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season);
        Utils.FullScreenCall(this);

        initView();
        try {
            series_pos = getIntent().getIntExtra("position", 0);
            is_all = getIntent().getBooleanExtra("is_all", false);
            // getStringExtra returns null when the extra is absent, so the "" default is
            // overwritten and null is passed on as the search key.
            key = getIntent().getStringExtra("key");

            sharedPreferenceHelper = new SharedPreferenceHelper(this);
            // Positions come from SeriesActivity's list, which leaves hidden categories out.
            categoryModelList = sharedPreferenceHelper.getSharedSeriesCategoryModels().stream().filter(c -> !c.isHidden()).collect(Collectors.toList());
            category_pos = sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos();

            // In "all" mode the stored category position is ignored and the first visible category
            // is used instead. For example, with category_pos 3 and is_all true, the list is still
            // read from categoryModelList.get(0).
            if (is_all)
                seriesModelList = GetRealmModels.getSeriesModels(this, categoryModelList.get(0), key, Utils.getSeriesSortKey(this));
            else
                seriesModelList = GetRealmModels.getSeriesModels(this, categoryModelList.get(category_pos), key, Utils.getSeriesSortKey(this));

            // An out-of-range position throws here, before seriesModel is set. The catch below
            // then sees null and closes the screen.
            seriesModel = seriesModelList.get(series_pos);

            series_id = seriesModel.getSeries_id();
            series_name = seriesModel.getName();

            txt_name.setText(seriesModel.getName());
            txt_director.setText(seriesModel.getDirector());
            txt_cast.setText(seriesModel.getCast());
            txt_description.setText(seriesModel.getPlot());
            ratingBar.setRating(seriesModel.getRating());

            // The backdrop is requested only when a path exists; otherwise image_bg keeps its
            // layout image. The poster is always requested, with default_bg covering both loading
            // and failure.
            if (seriesModel.getBackDropPath() != null)
                Glide.with(this)
                        .load(seriesModel.getBackDropPath())
                        .error(R.drawable.background)
                        .into(image_bg);

            Glide.with(this)
                    .load(seriesModel.getStream_icon())
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(image_movie);

            if (sharedPreferenceHelper.getSharedPreferenceISM3U()){//m3u
                // Read synchronously on the main thread; a null result leaves both lists without
                // adapters.
                seasonModelList = GetRealmModels.getSeasonBySeries(this, seriesModel);
                if (seasonModelList != null)
                    setSeasonAdapter(seasonModelList);
            }else {
                // startGetSeries runs on the IO scheduler and its list is delivered on the main
                // thread, where views may be touched. startGetSeries catches its own failures and
                // returns an empty list, so a failed fetch reaches setSeasonAdapter as an empty
                // list and shows the error toast.
                seasonsSubscription = Observable.fromCallable(this::startGetSeries)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> Log.e("doOnError", "Throwable " + throwable.getMessage()))
                        .subscribe(this::setSeasonAdapter);
            }

        }catch (Exception e){
            Log.e("catch:e", e.toString());
            // Without a series the screen has nothing to show, and its buttons need one.
            if (seriesModel == null) finish();
        }
        // Keeping the back button unfocusable lets the lists take initial focus. dispatchKeyEvent
        // makes it focusable only on demand.
        image_back.setFocusable(false);
    }

    /**
     * Replaces any previous season adapter. A click records the position and swaps the episode
     * list; a plain selection only records the position.
     */
    private void setSeasonAdapter(List<SeasonModel> seasonModelList) {

        seasonRecyclerAdapter = new SeasonRecyclerAdapter(this, seasonModelList, (seasonModel, pos, is_click) -> {
            if (is_click) {
                season_pos = pos;
                setEpisodeAdapter(seasonModel);
            }else
                season_pos = pos;
            // The callback is a Kotlin function type, so it returns null to stand for Unit.
            return null;
        });
        season_list.setAdapter(seasonRecyclerAdapter);

        // With no seasons the episode list is left without an adapter, and only the toast tells
        // the user.
        if (seasonModelList.size() > 0)
            setEpisodeAdapter(seasonModelList.get(0));
        else
            Toasty.error(SeasonActivity.this, "This serie can not be played", Toast.LENGTH_LONG).show();
    }

    /**
     * Called again on each season click, so every call builds a fresh episode adapter bound to
     * that season's episodes.
     */
    private void setEpisodeAdapter(SeasonModel seasonModel) {
        String season_name = seasonModel.getName();

        episodeRecyclerAdapter = new EpisodeRecyclerAdapter(this, seasonModel.getEpisodeModels(), series_name, season_name, seasonModel.getIcon(), new Function3<EpisodeModel, Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(EpisodeModel episodeModel, Integer pos, Boolean is_click) {
                if (is_click){
                    // Only in API mode is this season's episode list stored in preferences; the
                    // intent itself carries just the position and names. In M3U mode nothing is
                    // stored here.
                    if (!sharedPreferenceHelper.getSharedPreferenceISM3U())
                        sharedPreferenceHelper.setSharedPreferenceCurrentEpisodes(seasonModel.getEpisodeModels());

                    // Recorded before the player starts, so the series is marked recent even if
                    // playback later fails.
                    GetRealmModels.setRecentSeries(SeasonActivity.this, series_id, series_name);

                    Intent intent = new Intent(SeasonActivity.this, SeriesPlayActivity.class);
                    intent.putExtra("episode_pos", pos);
                    intent.putExtra("season_name", season_name);
                    intent.putExtra("series_name", series_name);

                    startActivity(intent);
                }
                // Runs for both selection and click, so season_pos ends up holding the episode
                // position reported here.
                season_pos = pos;
                return null;
            }
        });
        episode_list.setAdapter(episodeRecyclerAdapter);
    }

    /**
     * Called from startGetSeries on the IO thread, so the Glide request is posted to the UI
     * thread. If parsing fails, the error is only logged and any backdrop already set in onCreate
     * stays.
     */
    private void setInfoBackground(JSONObject object){
        try {
            Gson gson = new Gson();
            SeriesInfoModel seriesInfoModel = gson.fromJson(object.toString(), new TypeToken<SeriesInfoModel>() {}.getType());
            if (seriesInfoModel.getBackDropPath() != null) {
                runOnUiThread(() -> {
                    Glide.with(getApplicationContext())
                            .load(seriesInfoModel.getBackDropPath())
                            .into(image_bg);
                });
            }

        }catch (Exception e) {
            Log.e("setInfoBackground", e.toString());
        }
    }

    /**
     * Makes a blocking network call with the stored username and password, so it must stay off the
     * main thread. Every failure path returns an empty list rather than null, which the Rx chain
     * needs.
     */
    private List<SeasonModel> startGetSeries() {
        try {
            Gson gson = new Gson();

            String seriesInfo = XtreamPlayerAPP.instance.getApiClient().getSeriesInfo(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), series_id);

            JSONObject object = new JSONObject(seriesInfo);

            try {
                // If either "seasons" or "info" is missing, the catch at the end returns an empty
                // list, even when episodes are present.
                JSONArray seasonArray = object.getJSONArray("seasons");
                JSONObject infoObject = object.getJSONObject("info");
                setInfoBackground(infoObject);

                seasonModelList = new ArrayList<>();
                // Season metadata is parsed once. Each lookup below then matches episode groups to
                // these entries by season number.
                List<SeasonModel> seasonModels = new ArrayList<>(gson.fromJson(seasonArray.toString(), new TypeToken<List<SeasonModel>>() {}.getType()));
                try {
                    // episodes keyed by season number
                    JSONObject seasonsInfo = object.getJSONObject("episodes");

                    // Each key of the "episodes" object is one season. For example, key "2" is
                    // paired with the metadata entry whose season_number is 2.
                    for (Iterator<String> it = seasonsInfo.keys(); it.hasNext(); ) {
                        String key_season = it.next();

                        // A season with episodes but no metadata entry still appears, as a new
                        // SeasonModel built from its key.
                        SeasonModel seasonModel = getSeasonByKey(new ArrayList<>(seasonModels), key_season);

                        try {
                            JSONArray key_season_data = seasonsInfo.getJSONArray(key_season);
                            List<EpisodeModel> episodeModelList = new ArrayList<>();

                            for (int i = 0; i < key_season_data.length(); i += 1) {
                                try {
                                    JSONObject episodeObject = key_season_data.getJSONObject(i);

                                    // An entry without an "info" object throws at the next line
                                    // and is skipped as a whole, so it never gets a null info
                                    // model.
                                    EpisodeModel episodeModel = gson.fromJson(episodeObject.toString(), EpisodeModel.class);
                                    episodeModel.setEpisodeInfoModel(gson.fromJson(episodeObject.getJSONObject("info").toString(), EpisodeInfoModel.class));
                                    episodeModelList.add(episodeModel);
                                } catch (JSONException ignore) {
                                    // skip malformed episode entries
                                }
                            }

                            seasonModel.setEpisodeModels(episodeModelList);
                            // The total counts only parsed episodes. For example, 10 entries with
                            // one lacking "info" give a total of 9.
                            seasonModel.setTotal(episodeModelList.size());
                        } catch (JSONException ignore) {
                            // skip seasons without an episode array
                        }
                        // Added even if its episode array failed to parse; it then carries only
                        // what the metadata gave it.
                        seasonModelList.add(seasonModel);
                    }
                }catch (JSONException e){
                    // Reached when "episodes" is not an object. The same data is then read as an
                    // array whose indexes are season numbers.
                    e.printStackTrace();
                    // episodes given as an array indexed by season
                    try {
                        JSONArray episodeArray = object.getJSONArray("episodes");

                        for (int index = 0; index < episodeArray.length(); index++) {
                            // Index 0 is matched to season_number 0, index 1 to 1, and so on. For
                            // example, an array of 3 groups is looked up as "0", "1" and "2".
                            SeasonModel seasonModel = getSeasonByKey(new ArrayList<>(seasonModels), "" + index);
                            try {
                                JSONArray seArray = episodeArray.getJSONArray(index);

                                List<EpisodeModel> episodes = new ArrayList<>();

                                for (int i = 0; i < seArray.length(); i += 1) {
                                    try {
                                        JSONObject obj = seArray.getJSONObject(i);

                                        EpisodeModel episode = gson.fromJson(obj.toString(), EpisodeModel.class);
                                        episode.setEpisodeInfoModel(gson.fromJson(obj.getJSONObject("info").toString(), EpisodeInfoModel.class));
                                        episodes.add(episode);
                                    } catch (JSONException ex) {
                                        // skip malformed episode entries
                                    }
                                }

                                seasonModel.setEpisodeModels(episodes);
                                seasonModel.setTotal(episodes.size());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // As above, the season is kept even when its episode group is not an
                            // array.
                            seasonModelList.add(seasonModel);
                        }

                    }catch (JSONException ignore) {}
                }

                // In the array case, if "episodes" is neither an object nor an array, this list is
                // still empty when returned.
                return seasonModelList;

            }catch (JSONException e){
                e.printStackTrace();
                // Reached when "seasons" or "info" is missing or has the wrong type.
                return new ArrayList<>();
            }


        }catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when the request or the top-level JSON parse fails.
        return new ArrayList<>();
    }

    /**
     * Compares the key with the string form of each season_number, and the first match wins when
     * numbers repeat. Callers pass a copy, so the metadata list itself is never changed here.
     */
    private SeasonModel getSeasonByKey(List<SeasonModel> seasons, String key) {
        for (SeasonModel season : seasons) {
            if (key.equals(String.valueOf(season.getSeason_number()))) {
                return season;
            }
        }

        return new SeasonModel(key);
    }

    private void initView() {
        image_movie = findViewById(R.id.image_movie);
        txt_name = findViewById(R.id.txt_name);
        txt_director = findViewById(R.id.txt_director);
        txt_cast = findViewById(R.id.txt_cast);
        txt_description = findViewById(R.id.txt_description);
        image_back = findViewById(R.id.image_back);
        image_bg = findViewById(R.id.image_bg);
        image_back.setOnClickListener(this);

        btn_trailer = findViewById(R.id.btn_trailer);
        btn_favorite = findViewById(R.id.btn_favorite);
        btn_trailer.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);

        ratingBar = findViewById(R.id.rating_bar);
        season_list = findViewById(R.id.season_list);
        // One non-looping row of seasons above one non-looping column of episodes. Both keep focus
        // after a relayout, so adapter swaps do not drop focus.
        season_list.setLoop(false);
        season_list.setNumRows(1);
        season_list.setPreserveFocusAfterLayout(true);

        episode_list = findViewById(R.id.episode_list);
        episode_list.setLoop(false);
        episode_list.setNumColumns(1);
        episode_list.setPreserveFocusAfterLayout(true);
        // A one-slot array lets the anonymous listener remember the last selected item across
        // calls.
        final View[] previousSelectedView = {null};

        episode_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                // Clearing the previous view before marking the new one keeps at most one episode
                // row in the selected state.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // A fetch still in flight is dropped only when the screen is closing; one that is merely
        // hidden goes on, so the lists are filled on return.
        if (isFinishing() && seasonsSubscription != null && !seasonsSubscription.isDisposed())
            seasonsSubscription.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any fetch still running, so its result is not delivered to views of a destroyed
        // activity.
        if (seasonsSubscription != null && !seasonsSubscription.isDisposed())
            seasonsSubscription.dispose();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the episode list jumps to the back button only when season_pos is 0.
                    // In every other case the default focus search handles the key.
                    if (episode_list.hasFocus() && season_pos == 0) {
                        image_back.setFocusable(true);
                        image_back.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the back button returns to the episodes and makes the button
                    // unfocusable again, as it was after onCreate.
                    if (image_back.hasFocus()) {
                        image_back.setFocusable(false);
                        episode_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Finishes explicitly, and the event still goes on to the default handling
                    // below.
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Tries the YouTube app URI scheme and falls back to the web watch page when no activity
     * handles it. Devices whose manufacturer contains "amazon" go straight to the web page.
     * FLAG_ACTIVITY_NEW_TASK allows any Context to start the intents, and the other flags keep the
     * video out of recents and in a cleared task.
     */
    public static void watchYoutubeVideo(Context context, String id){
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if ((Build.MANUFACTURER.toLowerCase()).contains("amazon")) {
            context.startActivity(webIntent);
        }else {
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(webIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_trailer:
                // A null or empty trailer id shows an error instead of opening a player.
                if (seriesModel.getYoutube() == null || seriesModel.getYoutube().isEmpty())
                    Toasty.error(this, "This series does not have trailer", Toast.LENGTH_LONG).show();
                else 
                    watchYoutubeVideo(this, seriesModel.getYoutube());
                break;
            case R.id.btn_favorite:
                // The message is chosen from the favorite flag as read before setFavSeries runs.
                if (seriesModel.isIs_favorite())
                    Toasty.info(this, "This series removed from favorite", Toast.LENGTH_SHORT).show();
                else
                    Toasty.info(this, "This series added to favorite", Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavSeries(this, series_id);
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }
}
