/*
 * Shows the movie browser: a left list of the non-hidden VOD categories stored in preferences, and
 * a five-column grid of the chosen category's movies in the current sort order. Confirming a
 * category reloads the grid and stores its position; adult categories need a PIN first.
 * MainInfoActivity reads that stored position to rebuild the same list, and confirming a movie
 * opens that screen with its grid position. Buttons or the red and green keys open the sort and
 * search dialog fragments. dispatchKeyEvent routes D-pad focus among the category list, the grid,
 * the back button and the sort button.
 */
package tv.cap.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.stream.Collectors;

import tv.cap.player.R;
import tv.cap.player.adapter.MovieCategoryRecyclerAdapter;
import tv.cap.player.adapter.MovieRecyclerAdapter;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.apps.LiveVerticalGridView;
import tv.cap.player.dialog.PinDlg;
import tv.cap.player.dialogFragment.OrderByDlgFragment;
import tv.cap.player.dialogFragment.SearchDlgFragment;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.utils.Utils;

public class MovieActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both lists are LiveVerticalGridView. On the big-size version their columns are set with
     * setNumColumns; otherwise a GridLayoutManager sets them.
     */
    LiveVerticalGridView movie_category_list, movie_grid;
    Button btn_sort, btn_search, btn_fav;
    TextView txt_category;
    ImageButton btn_back;
    List<CategoryModel> vod_categories;
    List<MovieModel> movieModels;
    /**
     * category_pos follows the highlighted category row and can differ from the category whose
     * movies are shown, which is the one stored in preferences. movie_pos follows the highlighted
     * grid cell for the key handling.
     */
    int category_pos = 0, movie_pos = 0;
    SharedPreferenceHelper sharedPreferenceHelper;
    SearchDlgFragment dlgFragment;
    OrderByDlgFragment orderByDlgFragment;
    MovieCategoryRecyclerAdapter adapter;
    MovieRecyclerAdapter movieRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        movie_category_list = findViewById(R.id.category_list);
        movie_grid = findViewById(R.id.movie_grid);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // Starts unfocusable so D-pad focus stays in the lists; dispatchKeyEvent enables it when
        // moving up from the first category.
        btn_back.setFocusable(false);
        btn_sort = findViewById(R.id.sort);
        btn_sort.setOnClickListener(this);
        btn_search = findViewById(R.id.search);
        btn_search.setOnClickListener(this);
        btn_sort.setText(Utils.getOrderByLabel(this, Constants.VIDEO_TYPE));
        // On the big-size version, red and green icons mark the buttons that the red and green
        // remote keys also trigger in dispatchKeyEvent.
        if (Utils.checkIsBigSizeVersion(this)) {
            btn_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_red),
                    null, null, null);
            btn_search.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_green),
                    null, null, null
            );
        }
        btn_fav = findViewById(R.id.favorite);
        btn_fav.setOnClickListener(this);
        txt_category = findViewById(R.id.txt_category);
        // A TextView only scrolls a marquee while it is selected, so this lets a long category
        // name scroll if the layout enables it.
        txt_category.setSelected(true);

        // GET CATEGORY MODELS FROM SHARED PREFERENCE
        vod_categories = sharedPreferenceHelper.getSharedVodCategoryModels().stream().filter(categoryModel -> {
            return !categoryModel.isHidden();
        }).collect(Collectors.toList());
        category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
        // The stored position indexes this filtered list; past its end (categories hidden since)
        // the first category is shown.
        if (category_pos >= vod_categories.size()) {
            category_pos = 0;
        }

        // CATEGORY LEFT SIDE
        adapter = new MovieCategoryRecyclerAdapter(this, vod_categories, (model, position, selected) -> {
            if (selected) {
                // GO TO MOVIE GRID SIDE
                if (!Utils.isAdult(model.getName())) {
                    category_pos = position;
                    setMovieAdapter(category_pos);
                } else {
                    // Adult categories require the PIN code
                    new PinDlg(this, (dialog, pin) -> {
                        // The PIN is compared without regard to case. A wrong PIN shows a toast
                        // and keeps the dialog open for another try.
                        if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                            dialog.dismiss();
                            category_pos = position; // ASSIGN CATEGORY POSITION
                            setMovieAdapter(category_pos);
                        } else {
                            Toasty.error(this, "PinCod is incorrect.", Toast.LENGTH_SHORT).show();
                        }
                    }).show();
                }
            } else {
                // Highlighting only moves category_pos; the grid and the stored position still
                // belong to the last confirmed category.
                category_pos = position;
            }
            return null;
        });
        movie_category_list.setAdapter(adapter);
        if (Utils.checkIsBigSizeVersion(this)) {
            movie_category_list.setNumColumns(1);
        } else {
            movie_category_list.setLayoutManager(new GridLayoutManager(this, 1));
            movie_category_list.setHasFixedSize(true);
        }
        movie_category_list.setLoop(false);
        movie_category_list.setPreserveFocusAfterLayout(true);
        // The one-element array lets the anonymous listener change a local value: the old row is
        // cleared and the new one marked selected; a null child (empty list) just clears it.
        View[] previousSelectedView = {null};
        movie_category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                View previousView = previousSelectedView[0];
                if (previousView != null) {
                    previousView.setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        // MOVIE GRID
        if (Utils.checkIsBigSizeVersion(this)) {
            // The five columns must match the movie_pos < 5 and movie_pos % 5 checks in
            // dispatchKeyEvent; changing one needs changing both.
            movie_grid.setNumColumns(5);
        } else {
            movie_grid.setLayoutManager(new GridLayoutManager(this, 5));
            movie_grid.setHasFixedSize(true);
        }
        movie_grid.setLoop(false);
        movie_grid.setPreserveFocusAfterLayout(true);
        // Same one-element array pattern as the category list, applied to grid cells.
        View[] previousSelectedGridView = {null};
        movie_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                View previousView = previousSelectedGridView[0];
                if (previousView != null) {
                    previousView.setSelected(false);
                }
                if (child != null) {
                    previousSelectedGridView[0] = child.itemView;
                    previousSelectedGridView[0].setSelected(true);
                }
            }
        });
        // Restores the last chosen category.
        setMovieAdapter(category_pos);
        // The restored row is highlighted and focused, so D-pad input starts from it.
        movie_category_list.setSelectedPosition(category_pos);
        movie_category_list.requestFocus();
    }

    /**
     * The parameter shadows the field. The query uses an empty search key and the current sort,
     * and the position is saved so MainInfoActivity can rebuild this exact list. Each call
     * replaces the grid adapter.
     */
    private void setMovieAdapter(int category_pos) {
        movieModels = GetRealmModels.getMovieModels(this, vod_categories.get(category_pos).getId(), "", Utils.getMovieSortKey(this));
        sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(category_pos);
        txt_category.setText(vod_categories.get(category_pos).getName());
        movieRecyclerAdapter = new MovieRecyclerAdapter(this, movieModels, (model, position, selected) -> {
            if (selected) {
                // GO TO MOVIE DETAIL PAGE
                Intent intent = new Intent(this, MainInfoActivity.class);
                // An empty key and is_all false tell MainInfoActivity to rebuild this category's
                // list, so the grid position picks the same movie there.
                intent.putExtra("key", "");
                intent.putExtra("position", position);
                intent.putExtra("is_all", false);
                startActivity(intent);
            } else {
                // Kept for dispatchKeyEvent, which uses it to tell when the highlight is on the
                // grid's top row or left column.
                movie_pos = position;
            }
            return null;
        });
        movie_grid.setAdapter(movieRecyclerAdapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the first category enables and focuses the back button without
                    // consuming the key. Up from the grid's top row (positions 0 to 4) moves focus
                    // to the sort button and consumes the key.
                    if (movie_category_list.hasFocus() && category_pos == 0) {
                        btn_back.setFocusable(true);
                        btn_back.requestFocus();
                    } else if (movie_grid.hasFocus() && movie_pos < 5) {
                        btn_sort.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the grid's first column returns focus to the highlighted category;
                    // for example, position 10 gives 10 % 5 == 0. Left inside the category list is
                    // consumed so focus does not leave it.
                    if (movie_grid.hasFocus() && movie_pos % 5 == 0) {
                        adapter.setSelectItem(category_pos, true);
                        movie_category_list.setSelectedPosition(category_pos);
                        return true;
                    } else if (movie_category_list.hasFocus()) {
                        return true;
                    }
                    break;
                // After the dialog opens, the red and green keys still fall through to super.
                case KeyEvent.KEYCODE_PROG_RED: // KEY SORT
                    showOrderByDlgFragment();
                    break;
                case KeyEvent.KEYCODE_PROG_GREEN: // KEY SEARCH
                    showSearchDlgFragment(0, true);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.search:
                showSearchDlgFragment(0, true);
                break;
            case R.id.sort:
                showOrderByDlgFragment();
                break;
        }
    }

    /**
     * Both callers pass 0, so the fragment gets the first category. isForVOD is forwarded as
     * is_all, so a picked result opens MainInfoActivity over the all-movies list filtered by the
     * keyword. If a fragment with this tag already exists, the method returns without showing
     * another.
     */
    private void showSearchDlgFragment(int category_pos, boolean isForVOD) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }
        dlgFragment = SearchDlgFragment.newInstance(vod_categories.get(category_pos), Constants.VIDEO_TYPE);
        dlgFragment.setSearchItemClickListener((pos, keyword) -> {
            Intent intent = new Intent(this, MainInfoActivity.class);
            intent.putExtra("key", keyword);
            // pos is the position in the search results, which MainInfoActivity reproduces from
            // Constants.all_id, the keyword and the current sort.
            intent.putExtra("position", pos);
            intent.putExtra("is_all", isForVOD);
            startActivity(intent);
        });
        dlgFragment.show(fm, "fragment_search");
    }

    private void showOrderByDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // As with search, an existing fragment with this tag makes the method return without
        // showing a second dialog.
        Fragment prev = fm.findFragmentByTag("fragment_order");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }
        orderByDlgFragment = OrderByDlgFragment.newInstance(Constants.VIDEO_TYPE);
        // The new sort is saved first, because getMovieSortKey reads it back from preferences. The
        // category on show (the stored position; category_pos follows the highlight) is then
        // re-queried and the existing adapter is updated in place.
        orderByDlgFragment.setSelectListener((name, sort) -> {
            sharedPreferenceHelper.setSharedPreferenceMovieSort(sort);
            btn_sort.setText(Utils.getOrderByLabel(this, Constants.VIDEO_TYPE));
            movieModels = GetRealmModels.getMovieModels(this, vod_categories.get(sharedPreferenceHelper.getSharedPreferenceVodCategoryPos()).getId(), "", Utils.getMovieSortKey(this));
            movieRecyclerAdapter.setModelList(movieModels);
        });
        orderByDlgFragment.show(fm, "fragment_order");
    }
}
