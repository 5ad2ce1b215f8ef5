/*
 * Shows the detail screen for one movie picked on another screen. onCreate rebuilds the same list
 * the caller showed, either all movies filtered by a search key or the stored category's movies,
 * and takes the entry at the passed position. It fills the name, poster and favorite label from
 * that local model. Unless the login is M3U, getMovieInfo then fetches extended info and
 * setModelInfo fills the remaining fields, including the trailer id the trailer button reads.
 * dispatchKeyEvent moves D-pad focus between the back button and the trailer button.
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

import com.bumptech.glide.Glide;
import com.rishabhharit.roundedimageview.RoundedImageView;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.cap.player.R;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.MovieInfoResponse;
import tv.cap.player.models.MovieModel;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

public class MainInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by the server callback; it stays null until the reply arrives, and for M3U logins
     * it is never set.
     */
    MovieInfoResponse movieInfoResponse;
    List<MovieModel> movieModelList;
    MovieModel movieModel;
    List<CategoryModel> categoryModels;
    /**
     * category_pos comes from preferences and movie_pos from the "position" extra; with is_all and
     * key they locate the movie inside the rebuilt list.
     */
    int category_pos = 0, movie_pos = 0;
    boolean is_all = false;
    String key = "";
    /**
     * youtube_trailer stays null until setModelInfo runs, so the trailer button shows the error
     * toast before the info arrives or when no info was loaded.
     */
    String stream_id, youtube_trailer;
    SharedPreferenceHelper sharedPreferenceHelper;
    ImageButton image_back;
    Button btn_trailer, btn_play, btn_favorite;
    TextView txt_name, txt_description, txt_release, txt_length, txt_age, txt_cast, txt_director;
    RatingBar ratingBar;
    RoundedImageView image_movie;
    ImageView image_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_info);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        initView();
        categoryModels = sharedPreferenceHelper.getSharedVodCategoryModels().stream()
                .filter(categoryModel -> !categoryModel.isHidden()).collect(Collectors.toList());
        category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
        // Defaults to 0 when the extra is absent.
        movie_pos = getIntent().getIntExtra("position", 0);
        is_all = getIntent().getBooleanExtra("is_all", false);
        // MovieActivity passes "" when browsing a category and the search keyword when opening
        // from search.
        key = getIntent().getStringExtra("key");
        // The list must be rebuilt with the same id, key and sort key the calling screen used;
        // otherwise movie_pos points at a different movie. For example, position 3 under one sort
        // order can be another movie under a different one.
        if (is_all) {
            movieModelList = GetRealmModels.getMovieModels(this, Constants.all_id, key, Utils.getMovieSortKey(this));
        } else {
            // The stored category position indexes the list with hidden categories filtered out,
            // as the movie screen shows it.
            movieModelList = GetRealmModels.getMovieModels(this, categoryModels.get(category_pos).getId(), key, Utils.getMovieSortKey(this));
        }
        // Throws if movie_pos is outside the rebuilt list, for instance when the stored data
        // changed between screens.
        movieModel = movieModelList.get(movie_pos);
        // stream_id keys the info request and the recent and favorite updates below.
        stream_id = movieModel.getStream_id();
        txt_name.setText(movieModel.getName());
        if (movieModel.isIs_favorite()) {
            btn_favorite.setText(R.string.remove_favorite);
        } else {
            btn_favorite.setText(R.string.add_favorite);
        }
        // If the first Glide call throws synchronously, the default drawable is loaded instead.
        try {
            Glide.with(this).load(movieModel.getStream_icon()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(image_movie);
        } catch (Exception e) {
            Glide.with(this).load(R.drawable.default_bg).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(image_movie);
        }
        // For M3U logins no extended info is requested, so the text fields keep their layout
        // values and youtube_trailer stays null.
        if (!sharedPreferenceHelper.getSharedPreferenceISM3U())
            getMovieInfo();
        // The back button starts unfocusable, so initial D-pad focus lands on the action buttons;
        // dispatchKeyEvent enables it only when moving up from the trailer button.
        image_back.setFocusable(false);
    }

    private void getMovieInfo() {
        // The request uses the stored server URL and credentials. enqueue runs it in the
        // background, and Retrofit on Android delivers the callbacks on the main thread, so
        // setModelInfo can update views.
        Call<MovieInfoResponse> movieInfoResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                .get_vod_info(
                        sharedPreferenceHelper.getSharedPreferenceUsername(),
                        sharedPreferenceHelper.getSharedPreferencePassword(),
                        stream_id
                );
        movieInfoResponseCall.enqueue(new Callback<MovieInfoResponse>() {
            @Override
            public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {
                // body() is null for a non-success response; setModelInfo then throws, and the
                // catch leaves the screen as onCreate set it.
                movieInfoResponse = response.body();
                try {
                    setModelInfo();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<MovieInfoResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Every value comes from movieInfoResponse.getInfo(); an exception part way through leaves the
     * later fields unchanged, because the caller catches it.
     */
    private void setModelInfo() {
        Log.e("setModelInfo", movieInfoResponse.getInfo().toString());
        youtube_trailer = movieInfoResponse.getInfo().getYoutube_trailer();
        txt_description.setText(movieInfoResponse.getInfo().getDescription());
        txt_cast.setText(movieInfoResponse.getInfo().getCast());
        txt_length.setText(movieInfoResponse.getInfo().getDuration());
        txt_director.setText(movieInfoResponse.getInfo().getDirector());
        txt_age.setText(movieInfoResponse.getInfo().getAge());
        txt_release.setText(movieInfoResponse.getInfo().getReleasedate());
        ratingBar.setRating(movieInfoResponse.getInfo().getRating());
        // The backdrop is replaced only when cover_big is non-null and non-empty; otherwise
        // image_bg keeps its layout drawable.
        if (movieInfoResponse.getInfo().getCover_big() != null) {
            if (!movieInfoResponse.getInfo().getCover_big().isEmpty()){
                Glide.with(this).load(movieInfoResponse.getInfo().getCover_big()).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
            }
        }
    }

    /**
     * All clickable views share this activity as their listener, and onClick dispatches by view
     * id.
     */
    private void initView() {
        image_movie = findViewById(R.id.image_movie);
        image_back = findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        image_bg = findViewById(R.id.image_bg);
        btn_trailer = findViewById(R.id.btn_trailer);
        btn_play = findViewById(R.id.btn_play);
        btn_favorite = findViewById(R.id.btn_favorite);
        btn_trailer.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);
        txt_name = findViewById(R.id.txt_name);
        txt_release = findViewById(R.id.txt_release);
        txt_length = findViewById(R.id.txt_length);
        txt_age = findViewById(R.id.txt_age);
        txt_director = findViewById(R.id.txt_director);
        txt_cast = findViewById(R.id.txt_cast);
        txt_description = findViewById(R.id.txt_description);
        ratingBar = findViewById(R.id.rating_bar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // Stores the play time in whole seconds since the epoch, before the player is
                // launched.
                GetRealmModels.setRecentMovies(this, stream_id, System.currentTimeMillis() / 1000);
                // The player gets key, movie_pos and is_all, while the category position stays in
                // preferences, so it can rebuild the same list.
                Intent intentPlayer = new Intent(this, MoviePlayerActivity.class);
                intentPlayer.putExtra("key", key);
                intentPlayer.putExtra("movie_pos", movie_pos);
                intentPlayer.putExtra("is_all", is_all);
                startActivity(intentPlayer);
                break;
            case R.id.btn_favorite:
                // The label is chosen from the favorite state before the toggle, so it shows the
                // state after it. movieModel is the stored object that setFavMovie toggles, so a
                // second press in the same visit reads the new state.
                if (!movieModel.isIs_favorite()) {
                    btn_favorite.setText(R.string.remove_favorite);
                } else {
                    btn_favorite.setText(R.string.add_favorite);
                }
                GetRealmModels.setFavMovie(this, stream_id);
                break;
            case R.id.btn_trailer:
                if (youtube_trailer == null || youtube_trailer.isEmpty())
                    Toasty.error(this, "This movie does not have trailer", Toast.LENGTH_LONG).show();
                else
                    watchYoutubeVideo(this, youtube_trailer);
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * Static and taking a Context, so FLAG_ACTIVITY_NEW_TASK is set on both intents. The app URI
     * is tried first and the web URL is the fallback when no activity handles it.
     */
    public static void watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The manufacturer name is lowercased, so the "amazon" check ignores case; on those
        // devices the web intent is used directly.
        if (Build.MANUFACTURER.toLowerCase().contains("amazon")) {
            context.startActivity(webIntent);
        } else {
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(webIntent);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; key-up events go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the trailer button first makes the back button focusable again and
                    // then moves focus to it. Returning true consumes the key.
                    if (btn_trailer.hasFocus()) {
                        image_back.setFocusable(true);
                        image_back.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the back button makes it unfocusable again, so later D-pad moves
                    // skip it, and focus returns to the trailer button.
                    if (image_back.hasFocus()) {
                        image_back.setFocusable(false);
                        btn_trailer.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // There is no return here, so after finish() the event still reaches super.
                    finish();
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
