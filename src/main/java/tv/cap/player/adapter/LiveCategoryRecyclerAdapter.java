/*
 * Shows live-TV categories with their item counts and tracks one selected row alongside the
 * focused row. Both states together pick one of four backgrounds for each row. Focus gains and
 * clicks go through a three-argument callback, whose Boolean is true for a click. A click also
 * makes that row the selected one. Callers can use setSelectItem to ask for the selected row to
 * take focus the next time it is bound, which moves focus from code.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.cap.player.R;
import tv.cap.player.models.CategoryModel;

public class LiveCategoryRecyclerAdapter extends RecyclerView.Adapter<LiveCategoryRecyclerAdapter.LiveCategoryHolder> {
    Context context;
    List<CategoryModel> categoryModelList;
    /**
     * Receives the row's model, its position, and whether the event was a click (true) or a focus
     * gain (false).
     */
    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;
    /**
     * Starts at 0, so the first row draws as selected before any click.
     */
    int selected_position = 0;
    /**
     * When true, binding the selected row pulls focus onto it once; clicks reset it to false.
     */
    boolean shouldUpdateFocus = false;

    public LiveCategoryRecyclerAdapter(Context mContext, List<CategoryModel> categoryModelList, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        super();
        this.categoryModelList = categoryModelList;
        this.clickFunctionListener = clickFunctionListener;
        this.context = mContext;
    }

    @Override
    public LiveCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_category, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveCategoryHolder holder, final int position) {
        final CategoryModel model = categoryModelList.get(position);
        holder.txt_name.setText(model.getName());
        holder.txt_name.setSelected(true);

        // Concatenating with an empty string turns the count into text, so setText does not treat
        // an int as a resource id.
        holder.txt_size.setText("" + model.getItems_size());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            // Gaining focus fires the callback with false, so focusing a row reports it.
            if (hasFocus) {
                clickFunctionListener.invoke(model, position, false);
            }
            setBackgroundColor(holder, position, hasFocus);
        });
        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(model, position, true);
            // The row becomes selected without a focus request. This rebinds the old and new
            // selected rows so their backgrounds change.
            setSelectItem(position, false);
        });

        // The flag is cleared before requesting focus, so later rebinds of this row do not pull
        // focus back to it.
        if (shouldUpdateFocus && selected_position == position) {
            shouldUpdateFocus = false;
            holder.itemView.requestFocus();
        }
        // Recycled holders keep the background of their last row, so it is recomputed on every
        // bind from the view's actual focus.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    /**
     * Draws the four focus and selection states.
     */
    private void setBackgroundColor(LiveCategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // Example: with selected_position 2, a focused row 2 gets the focused-and-selected
            // drawable and a focused row 5 gets the plain focused one.
            if (position == selected_position) {
                holder.itemView.setBackgroundResource(R.drawable.list_item_focused_and_selected_bg);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.list_item_focused_bg);
            }
        } else {
            if (position == selected_position) {
                holder.itemView.setBackgroundResource(R.drawable.list_item_selected_bg);
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (categoryModelList == null) ? 0 : categoryModelList.size();
    }

    /**
     * Stores the focus request first, then notifies both the previous and the new selected row so
     * each is rebound and redrawn. For example, moving from 3 to 7 notifies 3 and then 7, while
     * reselecting 3 notifies row 3 twice. The old row is skipped only when it was -1.
     */
    public void setSelectItem(int position, boolean shouldUpdateFocus) {
        this.shouldUpdateFocus = shouldUpdateFocus;
        int old_position = selected_position;
        selected_position = position;
        if (old_position != -1) {
            notifyItemChanged(old_position);
        }
        notifyItemChanged(selected_position);
    }


    public class LiveCategoryHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        TextView txt_size;

        public LiveCategoryHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_size = itemView.findViewById(R.id.txt_size);
        }
    }
}
