/*
 * Shows series posters with names, using a larger or a phone item layout depending on what Utils
 * reports for the device. Focus resizes the cards: the focused card is full size with its name
 * visible, and a card that loses focus is drawn at 90 percent. Focus and clicks go to a callback
 * with the series, its position and a click flag (false on focus, true on click). setSelectItem
 * can ask the next bind of a row to take focus, and setModelList swaps the data and redraws every
 * row.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.cap.player.R;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.utils.Utils;

public class SeriesRecyclerAdapter extends RecyclerView.Adapter<SeriesRecyclerAdapter.SeriesHolder> {
    Context context;
    List<SeriesModel> modelList;
    SharedPreferenceHelper sharedPreferenceHelper;
    Function3<SeriesModel, Integer, Boolean, Unit> clickFunctionListener;
    boolean shouldUpdateFocus = false;
    int selected_position = 0;

    public SeriesRecyclerAdapter(Context context, List<SeriesModel> modelList, Function3<SeriesModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.clickFunctionListener = clickFunctionListener;
        this.modelList = modelList;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
    }

    @NonNull
    @Override
    public SeriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (Utils.checkIsBigSizeVersion(context)) {
            return new SeriesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child, parent, false));
        } else {
            return new SeriesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child_phone, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesHolder holder, int position) {
        SeriesModel seriesModel = modelList.get(position);
        holder.txt_name.setText(seriesModel.getName());
        // A null or empty icon URL loads the default background instead, and the error drawable
        // covers a URL that fails to load. Loading into the holder's image view on each bind
        // replaces Glide's earlier request for that view.
        if (seriesModel.getStream_icon() == null || seriesModel.getStream_icon().isEmpty()) {
            Glide.with(context).load(R.drawable.default_bg).error(R.drawable.default_bg).into(holder.image_movie);
        } else {
            Glide.with(context).load(seriesModel.getStream_icon()).error(R.drawable.default_bg).into(holder.image_movie);
        }
        // A recycled holder may have been shrunk for the series it showed before.
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            // Runs on both gain and loss of focus and clears any pending focus request, without
            // rebinding the row.
            shouldUpdateFocus = false;
            if (hasFocus) {
                clickFunctionListener.invoke(seriesModel, position, false);
                holder.itemView.setScaleX(1.0f);
                holder.itemView.setScaleY(1.0f);
                // The name becomes visible on focus and stays visible after focus leaves, because
                // the else branch only rescales.
                holder.txt_name.setVisibility(View.VISIBLE);
                holder.txt_name.setSelected(true);
            } else {
                holder.itemView.setScaleX(0.9f);
                holder.itemView.setScaleY(0.9f);
            }
        });
        // Rebinding the chosen row with the flag set moves focus there. For example,
        // setSelectItem(5, true) rebinds row 5, which requests focus, and its focus listener then
        // clears the flag.
        if (shouldUpdateFocus && position == selected_position) {
            holder.itemView.requestFocus();
        }
        // Clicks only notify the callback. They do not change selected_position or focus.
        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(seriesModel, position, true));
    }

    @Override
    public int getItemCount() {
        return modelList == null ? 0 : modelList.size();
    }

    public void setModelList(List<SeriesModel> seriesModelList) {
        this.modelList = seriesModelList;
        notifyDataSetChanged();
    }

    public void setSelectItem(int position, boolean shouldUpdateFocus) {
        this.shouldUpdateFocus = shouldUpdateFocus;
        // Only the new row is rebound. The bind reads selected_position only to decide whether to
        // request focus, so the old row has no highlight to clear.
        selected_position = position;
        notifyItemChanged(position);
    }

    public class SeriesHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_movie;

        public SeriesHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.movie_name);
            image_movie = itemView.findViewById(R.id.movie_image);
        }
    }
}
