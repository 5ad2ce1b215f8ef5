/*
 * Shows series categories with their item counts and keeps one of them as the selected row. Focus
 * (false) and clicks (true) are reported to a callback along with the category and its position.
 * Focus drives the background: a focused row gets the focused drawable and the others turn
 * transparent. setSelectItem moves the selection and can make the next bind of that row request
 * focus; the flag is cleared once any row gains focus.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.cap.player.R;
import tv.cap.player.models.CategoryModel;

public class SeriesCategoryRecyclerAdapter extends RecyclerView.Adapter<SeriesCategoryRecyclerAdapter.SeriesCategoryHolder> {
    Context context;
    List<CategoryModel> series_categories;
    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;
    int selected_position = 0;
    boolean shouldUpdateFocus = false;

    public SeriesCategoryRecyclerAdapter(Context context, List<CategoryModel> series_categories, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.series_categories = series_categories;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SeriesCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeriesCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesCategoryHolder holder, int position) {
        holder.txt_name.setText(series_categories.get(position).getName());
        // Every name is marked selected, whichever category is chosen.
        holder.txt_name.setSelected(true);
        holder.txt_size.setText(String.valueOf(series_categories.get(position).getItems_size()));
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });
        holder.itemView.setOnClickListener(v -> {
            clickFunctionListener.invoke(series_categories.get(position), position, true);
            // A click moves the selection but passes false, so the rebind does not request focus
            // again.
            setSelectItem(position, false);
        });
        if (shouldUpdateFocus && position == selected_position) {
            // requestFocus fires the focus listener, which clears shouldUpdateFocus and notifies
            // the callback. The call below then repaints from the actual focus, so a row that is
            // focused while being rebound reports to the callback again.
            holder.itemView.requestFocus();
        }
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    private void setBackgroundColor(SeriesCategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            shouldUpdateFocus = false;
            CategoryModel categoryModel = series_categories.get(position);
            clickFunctionListener.invoke(categoryModel, position, false);
            holder.itemView.setBackgroundResource(R.drawable.list_item_focused_bg);
        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }
        // While a focus request is still pending, the selected row shows the focused drawable even
        // though it lacks focus, so it looks highlighted before focus arrives.
        if (position == selected_position && shouldUpdateFocus) {
            holder.itemView.setBackgroundResource(R.drawable.list_item_focused_bg);
        }
    }

    @Override
    public int getItemCount() {
        return series_categories == null ? 0 : series_categories.size();
    }

    public void setSelectItem(int position, boolean shouldUpdateFocus) {
        this.shouldUpdateFocus = shouldUpdateFocus;
        int pre_pos = selected_position;
        selected_position = position;
        // The previous row is rebound so that its background is recomputed without the selection.
        if (pre_pos != -1) {
            notifyItemChanged(pre_pos);
        }
        notifyItemChanged(selected_position);
    }

    public class SeriesCategoryHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_size;

        public SeriesCategoryHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_size = itemView.findViewById(R.id.txt_size);
        }
    }
}
