/*
 * Shows a remote-driven replay browser with a category list that keeps only categories that have
 * archived channels, and a five-column grid of those channels. Enter on a category loads its
 * archived channels into the grid. Enter on a channel saves it as the selected channel in shared
 * preferences and opens CatchUpActivity. The adapter callbacks record the highlighted positions in
 * category_pos and channel_pos, and dispatchKeyEvent uses them to move focus between the list, the
 * grid and the top buttons. The sort dialog saves a new sort and reloads the grid.
 */
package tv.cap.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import tv.cap.player.R;
import tv.cap.player.adapter.LiveCategoryRecyclerAdapter;
import tv.cap.player.adapter.LiveGridRecyclerAdapter;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.apps.LiveVerticalGridView;
import tv.cap.player.dialogFragment.OrderByDlgFragment;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.SelectedChannel;
import tv.cap.player.utils.Utils;

public class ReplayActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferenceHelper sharedPreferenceHelper;
    LiveCategoryRecyclerAdapter adapter;
    LiveGridRecyclerAdapter channelAdapter;
    List<CategoryModel> categoryModels;
    ImageButton btn_back;
    Button btn_sort, btn_search, btn_fav;
    LiveVerticalGridView category_list, channel_grid;
    /**
     * Index of the last highlighted category row. It is updated when focus moves, even without
     * Enter, and is read by the left-key jump and by the sort reload.
     */
    int category_pos = 0;
    /**
     * Index of the last highlighted channel. With five columns, values below 5 are the top row and
     * multiples of 5 are the left column. For example, 7 is row 1, column 2.
     */
    int channel_pos = 0;
    OrderByDlgFragment orderByDlgFragment;
    List<EPGChannel> epgChannels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        Utils.FullScreenCall(ReplayActivity.this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The back button stays out of D-pad traversal until DPAD_UP on the first category makes
        // it focusable.
        btn_back.setFocusable(false);
        btn_sort = findViewById(R.id.sort);
        btn_sort.setOnClickListener(this);
        btn_sort.setFocusable(false);
        btn_search = findViewById(R.id.search);
        btn_search.setOnClickListener(this);
        // On the big-size layout the sort button gets the red icon, which pairs with the red key
        // that opens the sort dialog in dispatchKeyEvent.
        if (Utils.checkIsBigSizeVersion(this)) {
            btn_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_red), null, null, null);
            btn_search.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_green), null, null, null);
        }
        btn_fav = findViewById(R.id.favorite);
        btn_fav.setOnClickListener(this);
        category_list = findViewById(R.id.category_list);
        channel_grid = findViewById(R.id.channel_grid);
        categoryModels = sharedPreferenceHelper.getSharedLiveCategoryModels();
        // keep only categories that have archived channels
        categoryModels = categoryModels.stream().filter(categoryModel -> {
            List<EPGChannel> archiveChannels = GetRealmModels.getArchiveChannels(ReplayActivity.this, categoryModel.getId(), Utils.getLiveSortKey(this));
            // A null or empty result drops the category. Each kept category is queried again when
            // its channels are shown.
            return archiveChannels != null && !archiveChannels.isEmpty() && archiveChannels.stream().count() > 0;
        }).collect(Collectors.toList());
        // With no archived categories, neither list gets an adapter and only the buttons are set
        // up.
        if (categoryModels.stream().count() != 0) {
            // Enter loads that category's channels into the grid; plain focus movement only
            // records the position.
            adapter = new LiveCategoryRecyclerAdapter(this, categoryModels, (categoryModel, position, isEnterPressed) -> {
                if (isEnterPressed) {
                    setChannelAdapter(position);
                } else {
                    category_pos = position;
                }
                return null;
            });
            category_list.setAdapter(adapter);
            category_list.setNumColumns(1);
            category_list.setLoop(false);
            category_list.setPreserveFocusAfterLayout(true);
            // A one-element array lets the anonymous listener replace the remembered view.
            View[] previousSelectedView = {null};
            category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // The old row is cleared and the new one marked, so only one row shows as
                    // selected.
                    if (previousSelectedView[0] != null) {
                        previousSelectedView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousSelectedView[0] = child.itemView;
                        previousSelectedView[0].setSelected(true);
                    }
                }
            });
            // The grid starts empty and is filled by setChannelAdapter(0) below. Enter on a
            // channel stores its stream id, icon, name, number as text, an empty string and its id
            // before opening the catch-up screen.
            channelAdapter = new LiveGridRecyclerAdapter(this, new ArrayList<>(), (channel, position, isEnterPressed, isLongPressed) -> {
                if (isEnterPressed) {
                    sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channel.getStream_id(), channel.getStream_icon(), channel.getName(), String.valueOf(channel.getNum()), "", channel.getId()));
                    startActivity(new Intent(ReplayActivity.this, CatchUpActivity.class));
                } else {
                    channel_pos = position;

                }
                return null;
            });
            channel_grid.setAdapter(channelAdapter);
            // Both branches give five columns, which the 5 in the key handling depends on.
            if (Utils.checkIsBigSizeVersion(this)) {
                channel_grid.setNumColumns(5);
            } else {
                channel_grid.setLayoutManager(new GridLayoutManager(this, 5));
                channel_grid.setHasFixedSize(true);
            }
            channel_grid.setLoop(false);
            channel_grid.setPreserveFocusAfterLayout(true);
            View[] previousChannelView = {null};
            channel_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // Same rule as the category list.
                    if (previousChannelView[0] != null) {
                        previousChannelView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousChannelView[0] = child.itemView;
                        previousChannelView[0].setSelected(true);
                    }
                }
            });

            // Shows the first category's channels, matching category_pos starting at 0.
            setChannelAdapter(0);
            category_list.requestFocus();
        }
    }

    /**
     * Loads the archived channels of the category at pos with the current sort key, swaps them
     * into the grid and moves the grid selection back to the first item. It does not change
     * category_pos, which focus movement has already set.
     */
    private void setChannelAdapter(int pos) {
        epgChannels = GetRealmModels.getArchiveChannels(this, categoryModels.get(pos).getId(), Utils.getLiveSortKey(ReplayActivity.this));
        channelAdapter.setChannelList(epgChannels);
        channel_grid.setSelectedPosition(0);
    }

    @Override
    public void onClick(View v) {
        // The search and favorite buttons share this listener but have no case here, so their
        // clicks do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.sort:
                showOrderByDlgFragment();
                break;
        }
    }
    /**
     * Acts as a toggle. If a fragment tagged fragment_order is already present it is removed in a
     * back-stacked transaction; otherwise a new dialog is created and shown under that tag.
     */
    private void showOrderByDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_order");
        if (fragment != null) {
            ft.remove(fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            orderByDlgFragment = OrderByDlgFragment.newInstance(Constants.CHANNEL_TYPE);
            // The chosen sort is saved first so that setModelsOrder reads it through
            // Utils.getLiveSortKey when it requeries.
            orderByDlgFragment.setSelectListener((name, sort) -> {
                sharedPreferenceHelper.setSharedPreferenceLiveChannelSort(sort);
                setModelsOrder();
            });
            orderByDlgFragment.show(fragmentManager, "fragment_order");
        }
    }

    private void setModelsOrder() {
        // Uses category_pos, the last highlighted category, which can differ from the category
        // whose channels are shown if focus moved without Enter being pressed. With no archived
        // categories there is nothing to sort.
        if (categoryModels.isEmpty()) return;
        epgChannels = GetRealmModels.getArchiveChannels(this, categoryModels.get(category_pos).getId(), Utils.getLiveSortKey(ReplayActivity.this));
        channelAdapter.setChannelList(epgChannels);
        channel_grid.setSelectedPosition(0);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are examined; key-up events always go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_PROG_RED:
                    // After opening the dialog the red key still falls through to the default
                    // dispatch.
                    showOrderByDlgFragment();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP on the first category leaves the list for the back button and consumes
                    // the key so the list does not handle it too.
                    if (category_list.hasFocus() && category_pos == 0) {
                        btn_back.setFocusable(true);
                        btn_back.requestFocus();
                        return true;
                    }
                    // UP anywhere in the grid's top row (positions 0 to 4) moves focus to the
                    // search button.
                    if (channel_grid.hasFocus() && channel_pos < 5) {
                        btn_search.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT from the grid's left column returns to the last highlighted category.
                    // For example, position 10 jumps back because 10 % 5 == 0, while 11 moves left
                    // inside the grid.
                    if (channel_grid.hasFocus() && channel_pos % 5 == 0) {
                        adapter.setSelectItem(category_pos, true);
                        category_list.setSelectedPosition(category_pos);
                        return true;
                    }
                    break;
            }
        }
        // Keys not consumed above, including all key-up events, get the normal dispatch.
        return super.dispatchKeyEvent(event);
    }
}
