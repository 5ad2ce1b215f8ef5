/*
 * Lists movie categories with item counts and keeps a selected index plus a pending focus request
 * that setSelectItem sets. A click reports the category through a three-argument callback with
 * true and selects the row. A focus gain reports it with false from inside setBackgroundColor,
 * which also draws the focused or transparent background. A selected row has no drawable of its
 * own: it shows the focused background only while a focus request is pending.
 */
package tv.cap.player.adapter;

import android.annotation.SuppressLint;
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

public class MovieCategoryRecyclerAdapter extends RecyclerView.Adapter<MovieCategoryRecyclerAdapter.MovieCategoryHolder> {
    Context context;
    List<CategoryModel> vod_categories;
    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;
    int selected_position = 0;
    /**
     * Set by setSelectItem. It is cleared only when a row's background is drawn while that row has
     * focus.
     */
    boolean shouldUpdateFocus = false;

    public MovieCategoryRecyclerAdapter(Context mContext, List<CategoryModel> vod_categories, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        super();
        this.context = mContext;
        this.vod_categories = vod_categories;
        this.clickFunctionListener = clickFunctionListener;
    }


    @Override
    public MovieCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_category, parent, false));
    }

    @Override
    public void onBindViewHolder(MovieCategoryHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.txt_name.setText(vod_categories.get(position).getName());
        holder.txt_name.setSelected(true);
        holder.txt_size.setText("" + vod_categories.get(position).getItems_size());

        // Focus changes only go to setBackgroundColor. The false-flag callback for a focus gain is
        // fired from there.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(vod_categories.get(position), position, true);
            setSelectItem(position, false);
        });

        // The flag is not cleared here. requestFocus triggers the focus listener, and its
        // setBackgroundColor call clears the flag.
        if (selected_position == position && shouldUpdateFocus) {
            holder.itemView.requestFocus();
        }
        // Runs on every bind, so a row that is still focused when it is rebound reports itself to
        // the callback again with false.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    private void setBackgroundColor(MovieCategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // A focus gain on any row clears the pending request, not only on the selected row.
            shouldUpdateFocus = false;
            CategoryModel model = vod_categories.get(position);
            clickFunctionListener.invoke(model, position, false);

            holder.itemView.setBackgroundResource(R.drawable.list_item_focused_bg);
        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }
        // Example: after setSelectItem(4, true), an unfocused row 4 still draws the focused
        // background until some row gains focus and clears the flag.
        if (position == selected_position && shouldUpdateFocus) {
            holder.itemView.setBackgroundResource(R.drawable.list_item_focused_bg);
        }
    }

    @Override
    public int getItemCount() {
        return (vod_categories == null) ? 0 : vod_categories.size();
    }

    /**
     * Stores the focus request, then notifies the old and the new selected row so both are
     * rebound. Reselecting the same index notifies it twice, and an old index of -1 is skipped.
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


    public class MovieCategoryHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        TextView txt_size;

        public MovieCategoryHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_size = itemView.findViewById(R.id.txt_size);
        }
    }
}
