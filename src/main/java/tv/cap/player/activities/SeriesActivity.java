/*
 * Shows series for remote (D-pad) use: a one-column list of visible series categories beside a
 * five-column grid of the series in the current category. Categories are read from preferences
 * with hidden ones removed. Clicking a category reloads the grid from the database and stores its
 * index in preferences, where the next start and the sort dialog read it back. dispatchKeyEvent
 * moves focus between the grid, the category list, the back button and the sort button, and the
 * program keys open the search and sort dialogs. Picking a series or a search result opens
 * SeasonActivity with a key, a position and an is_all flag.
 */
package tv.cap.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.stream.Collectors;

import tv.cap.player.R;
import tv.cap.player.adapter.SeriesCategoryRecyclerAdapter;
import tv.cap.player.adapter.SeriesRecyclerAdapter;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.apps.LiveVerticalGridView;
import tv.cap.player.dialogFragment.OrderByDlgFragment;
import tv.cap.player.dialogFragment.SearchDlgFragment;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.utils.Utils;

/**
 * The back, search, sort and favorite buttons all register this activity as their click listener,
 * and onClick dispatches on the view id.
 */
public class SeriesActivity extends AppCompatActivity implements View.OnClickListener {
    LiveVerticalGridView series_category;
    Button btn_fav, btn_sort, btn_search;
    TextView txt_category;
    ImageButton btn_back;
    LiveVerticalGridView series_grid;
    SharedPreferenceHelper sharedPreferenceHelper;

    SeriesRecyclerAdapter seriesRecyclerAdapter;
    SeriesCategoryRecyclerAdapter seriesCategoryRecyclerAdapter;
    List<CategoryModel> series_categories;
    List<SeriesModel> seriesModels;
    SearchDlgFragment dlgFragment;
    OrderByDlgFragment orderByDlgFragment;

    /**
     * category_pos indexes the filtered series_categories and holds the last clicked or reported
     * category. series_pos is the grid index from the last non-click callback. dispatchKeyEvent
     * bases its edge checks on both.
     */
    int category_pos = 0;
    int series_pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        series_category = findViewById(R.id.category_list);
        series_grid = findViewById(R.id.movie_grid);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // Back starts unfocusable so D-pad movement does not land on it. dispatchKeyEvent makes it
        // focusable only when Up is pressed on the first category.
        btn_back.setFocusable(false);

        btn_sort = findViewById(R.id.sort);
        btn_sort.setOnClickListener(this);

        btn_search = findViewById(R.id.search);
        btn_search.setOnClickListener(this);

        // Passes SERIES_TYPE to getOrderByLabel; the same type is passed to
        // OrderByDlgFragment.newInstance and SearchDlgFragment.newInstance.
        btn_sort.setText(Utils.getOrderByLabel(this, Constants.SERIES_TYPE));
        // On big-size layouts the sort and search buttons get the ic_red and ic_green icons,
        // matching KEYCODE_PROG_RED and KEYCODE_PROG_GREEN, which dispatchKeyEvent maps to the
        // same two dialogs.
        if (Utils.checkIsBigSizeVersion(this)) {
            btn_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_red), null, null, null);
            btn_search.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_green), null, null, null);
        }
        btn_fav = findViewById(R.id.favorite);
        btn_fav.setOnClickListener(this);

        txt_category = findViewById(R.id.txt_category);
        txt_category.setSelected(true);

        series_categories = sharedPreferenceHelper.getSharedSeriesCategoryModels();
        // The stream builds a new list. Every index in this activity, whether saved, clicked or
        // passed to dialogs, refers to this filtered list and not to the stored one.
        series_categories = series_categories.stream().filter(categoryModel -> !categoryModel.isHidden()).collect(Collectors.toList());
        // The saved position may refer to a category that is now hidden, so it can point to
        // another category; one past the end of the filtered list falls back to the first.
        category_pos = sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos();
        if (category_pos >= series_categories.size()) category_pos = 0;
        // With clicked true the grid is reloaded for that category. With clicked false only the
        // index is recorded, so Left from the grid's first column can return to it without
        // changing the grid.
        seriesCategoryRecyclerAdapter = new SeriesCategoryRecyclerAdapter(this, series_categories, (categoryModel, pos, clicked) -> {
            if (clicked) {
                category_pos = pos;
                setSeriesAdapter(pos);
            } else {
                category_pos = pos;
            }
            return null;
        });
        series_category.setAdapter(seriesCategoryRecyclerAdapter);

        // Big-size builds use the grid view's own column count and the others use a one-column
        // GridLayoutManager, so the list is a single column in both cases.
        if (Utils.checkIsBigSizeVersion(this)) {
            series_category.setNumColumns(1);
        } else {
            series_category.setLayoutManager(new GridLayoutManager(this,1));
            series_category.setHasFixedSize(true);
        }
        series_category.setLoop(false);
        series_category.setPreserveFocusAfterLayout(true);
        // The one-element array lets the anonymous listener replace the remembered view, since
        // captured locals must be effectively final. Each new selection clears the previous view's
        // selected state before marking the new child, so only one row shows as selected.
        final View[] previousSelectedCategoryView = {null};
        series_category.setOnChildViewHolderSelectedListener(new androidx.leanback.widget.OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedCategoryView[0] != null) {
                    previousSelectedCategoryView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedCategoryView[0] = child.itemView;
                    previousSelectedCategoryView[0].setSelected(true);
                }
            }
        });

        if (Utils.checkIsBigSizeVersion(this)) {
            // Five columns here must match the % 5 and < 5 checks in dispatchKeyEvent. Those
            // checks treat indexes 0, 5, 10 and so on as the left edge and 0 to 4 as the top row.
            series_grid.setNumColumns(5);
        } else {
            series_grid.setLayoutManager(new GridLayoutManager(this, 5));
            series_grid.setHasFixedSize(true);
        }
        series_grid.setLoop(false);
        series_grid.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedSeriesView = {null};
        series_grid.setOnChildViewHolderSelectedListener(new androidx.leanback.widget.OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedSeriesView[0] != null) {
                    previousSelectedSeriesView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedSeriesView[0] = child.itemView;
                    previousSelectedSeriesView[0].setSelected(true);
                }
            }
        });
        // Runs after both views are configured. It needs at least one visible category, since
        // setSeriesAdapter calls get(pos).
        setSeriesAdapter(category_pos);

        series_category.setSelectedPosition(category_pos);
        series_category.requestFocus();
    }

    /**
     * Queries the database for the category at pos with an empty search string and the current
     * sort key. It then saves pos as the category index, shows the category name and sets a new
     * adapter on the grid. The saved index is what the sort listener reloads later.
     */
    private void setSeriesAdapter(int pos) {
        seriesModels = GetRealmModels.getSeriesModels(this, series_categories.get(pos), "", Utils.getSeriesSortKey(this));
        sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(pos);

        txt_category.setText(series_categories.get(pos).getName());
        seriesRecyclerAdapter = new SeriesRecyclerAdapter(this, seriesModels, (model, position, clicked) -> {
            if (clicked) {
                // These extras are an empty key, the clicked grid index and is_all false. The
                // search path passes the typed key and the isAll argument instead.
                Intent intent = new Intent(SeriesActivity.this, SeasonActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("position", position);
                intent.putExtra("is_all", false);
                startActivity(intent);
            } else {
                series_pos = position;
            }
            return null;
        });
        series_grid.setAdapter(seriesRecyclerAdapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is inspected. Returning true consumes the key, while break hands it to
        // the default dispatch, which moves focus normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (series_grid.hasFocus()) {
                        // series_pos 10 gives 10 % 5 == 0, the leftmost column, so selection jumps
                        // to the saved category. series_pos 7 is in column 2, so the default
                        // handling moves left within the grid.
                        if (series_pos %5 == 0) {
                            seriesCategoryRecyclerAdapter.setSelectItem(category_pos, true);
                            series_category.setSelectedPosition(category_pos);
                            return true;
                        }
                    } else if (series_category.hasFocus()) {
                        // Left inside the category list is consumed, so focus cannot leave the
                        // list on that side.
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (series_category.hasFocus()) {
                        // Up on category 0 would otherwise find no target. Focus goes to back,
                        // which is made focusable first because it starts unfocusable.
                        if (category_pos == 0) {
                            btn_back.setFocusable(true);
                            btn_back.requestFocus();
                            return true;
                        }
                    } else if (series_grid.hasFocus()) {
                        // Indexes 0 to 4 form the top row of five, and Up from any of them goes to
                        // the sort button.
                        if (series_pos < 5) {
                            btn_sort.requestFocus();
                            return true;
                        }
                    }
                    break;
                // The program keys open dialogs but are not consumed, so the event still reaches
                // super.dispatchKeyEvent.
                case KeyEvent.KEYCODE_PROG_GREEN:
                    showSearchDlgFragment(0, true);
                    break;
                case KeyEvent.KEYCODE_PROG_RED:
                    showOrderByDlgFragment();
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
            default:
                break;
        }
    }

    /**
     * The category_pos parameter hides the field. Both callers pass 0 and true, so the dialog is
     * built around the first visible category. When a fragment tagged fragment_search already
     * exists, the method returns without showing another.
     */
    private void showSearchDlgFragment(int category_pos, boolean isAll) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        dlgFragment = SearchDlgFragment.newInstance(series_categories.get(category_pos), Constants.SERIES_TYPE);
        // The chosen result's position and the typed key go to SeasonActivity together with the
        // isAll value captured from this call.
        dlgFragment.setSearchItemClickListener((pos, key) -> {
            Intent intent = new Intent(this, SeasonActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("position", pos);
            intent.putExtra("is_all", isAll);
            startActivity(intent);
        });
        dlgFragment.show(fm, "fragment_search");
    }

    /**
     * An existing fragment_order dialog makes the method return before a second one is created.
     */
    private void showOrderByDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_order");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        orderByDlgFragment = OrderByDlgFragment.newInstance(Constants.SERIES_TYPE);
        // Saves the chosen sort, updates the button label and reloads only the category the grid
        // shows (the one setSeriesAdapter saved, not the focused one) into the existing adapter.
        orderByDlgFragment.setSelectListener((name, sort) -> {
            sharedPreferenceHelper.setSharedPreferenceSeriesSort(sort);
            btn_sort.setText(Utils.getOrderByLabel(this, Constants.SERIES_TYPE));
            seriesModels = GetRealmModels.getSeriesModels(this, series_categories.get(sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos()), "", Utils.getSeriesSortKey(this));
            seriesRecyclerAdapter.setModelList(seriesModels);
        });
        orderByDlgFragment.show(fm, "fragment_order");
    }

}
