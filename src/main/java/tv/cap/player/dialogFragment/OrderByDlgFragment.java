/*
 * Shows the sort options for one content type as a focusable grid, opens with the currently saved
 * sort highlighted, and reports the chosen option. newInstance records categoryType. onCreateView
 * uses it to pick both the option list from Utils and the stored sort index from
 * SharedPreferenceHelper. Picking an item dismisses the dialog and passes the item's name and
 * index to the SelectList listener. A selection listener keeps the selected state on the row that
 * currently has selection.
 */
package tv.cap.player.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.cap.player.R;
import tv.cap.player.adapter.FragmentSelectTitleAdapter;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.LiveVerticalGridView;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.utils.Utils;

/**
 * Full-screen picker for sort order; categoryType CHANNEL_TYPE is live channels, VIDEO_TYPE is
 * movies, and any other value is series.
 */
public class OrderByDlgFragment extends DialogFragment {
    FragmentSelectTitleAdapter adapter;
    private SelectList selectListener;
    private LiveVerticalGridView recyclerView;
    List<String> orderLists = new ArrayList<>();
    int categoryType = 0;
    /**
     * Saved sort index for this category; it only sets the initial selection and is not written
     * back here.
     */
    int position=0;
    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public static OrderByDlgFragment newInstance(int categoryType) {
        OrderByDlgFragment fragment = new OrderByDlgFragment();
        fragment.categoryType = categoryType;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_by, container);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        // Live channels use their own option list and stored sort; the other types share
        // getOrderLists and then read the movie or series sort.
        if (categoryType == Constants.CHANNEL_TYPE) {
            orderLists = Utils.getLiveOrderList();
            position=sharedPreferenceHelper.getSharedPreferenceLiveChannelSort();
        } else {
            orderLists = Utils.getOrderLists(categoryType);
            if (categoryType == Constants.VIDEO_TYPE){
                position=sharedPreferenceHelper.getSharedPreferenceMovieSort();
            }else {
                position=sharedPreferenceHelper.getSharedPreferenceSeriesSort();
            }
        }

        // The reported index becomes the sort value for onSelect, so the order of orderLists must
        // match how the stored sort indexes are read. isClick is ignored, and the callback's
        // return type is a reference type, so the lambda returns null.
        adapter = new FragmentSelectTitleAdapter(requireContext(), orderLists, (name, index, isClick) -> {
            dismiss();
            selectListener.onSelect(name, index);
            return null;
        });

        recyclerView.setAdapter(adapter);

        // Called after setAdapter so that the grid has items at the saved index when it applies
        // the selection.
        recyclerView.setSelectedPosition(position);

        recyclerView.setLoop(false);
        // Leanback option that keeps focus on the selected child when the grid lays itself out
        // again.
        recyclerView.setPreserveFocusAfterLayout(true);
        // One-element array, because the anonymous listener can only capture effectively final
        // locals but must update the last selected row.
        final View[] previousSelectedView = {null};
        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clears the old row before marking the new one, so at most one row shows the
                // selected state. If child is null, the old row is unselected but its reference
                // stays, and clearing it again later does no harm.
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
        return view;
    }

    public interface SelectList {
        void onSelect(String name, int sort);
    }

    /**
     * Must be set before an item is picked, because the adapter callback calls selectListener
     * without a null check.
     */
    public void setSelectListener(SelectList listener) {
        this.selectListener = listener;
    }
}
