/*
 * Shows movies as poster tiles with a name. The tile layout is large or phone-sized, depending on
 * the Utils size check. A three-argument callback gets the model, its position, and true on click
 * or false on focus gain. setModelList swaps the list and rebinds every tile. Focus changes scale
 * a tile between 90% and full size.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.cap.player.R;
import tv.cap.player.models.MovieModel;
import tv.cap.player.utils.Utils;

public class MovieRecyclerAdapter extends RecyclerView.Adapter<MovieRecyclerAdapter.MovieHolder> {
    Context context;
    List<MovieModel> modelList;
    Function3<MovieModel, Integer, Boolean, Unit> clickFunctionListener;

    public MovieRecyclerAdapter(Context mContext, List<MovieModel> modelList, Function3<MovieModel, Integer, Boolean, Unit> clickFunctionListener) {
        super();
        this.context = mContext;
        this.clickFunctionListener = clickFunctionListener;
        this.modelList = modelList;
    }

    @Override
    public MovieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen each time a holder is created, using the adapter's stored context
        // for the size check.
        if(Utils.checkIsBigSizeVersion(context)) {
            return new MovieHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child, parent, false));
        }else{
            return new MovieHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child_phone, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(MovieHolder holder, int position) {
        MovieModel model = modelList.get(position);
        holder.txt_name.setText(model.getName());

        // A null or empty URL loads default_bg directly, and a failed remote load also falls back
        // to default_bg.
        if (model.getStream_icon() != null && !model.getStream_icon().isEmpty()) {
            Glide.with(context).load(model.getStream_icon()).error(R.drawable.default_bg).into(holder.image_movie);
        } else {
            Glide.with(context).load(R.drawable.default_bg).error(R.drawable.default_bg).into(holder.image_movie);
        }

        // The focused tile returns to full size and reports itself with false. An unfocused tile
        // shrinks to 90%. The label is marked selected on focus, and losing focus leaves that
        // state unchanged.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                clickFunctionListener.invoke(model, position, false);
                holder.itemView.setScaleX(1.0f);
                holder.itemView.setScaleY(1.0f);
                holder.txt_name.setSelected(true);
            }else {
                holder.itemView.setScaleX(0.9f);
                holder.itemView.setScaleY(0.9f);
            }
        });

        // A click reports the model with true and changes no scale.
        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(model, position, true));
    }

    @Override
    public int getItemCount() {
        return (modelList == null) ? 0 : modelList.size();
    }

    /**
     * Replaces the list reference and redraws every tile.
     */
    public void setModelList(List<MovieModel> list) {
        this.modelList = list;
        notifyDataSetChanged();
    }

    // -------------------------------- Adapter View Holder Class --------------------------------------------

    public class MovieHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_movie;

        public MovieHolder(View itemView) {
            super(itemView);

            // Both tile layouts must provide the movie_name and movie_image ids, because this
            // holder serves either size.
            txt_name = itemView.findViewById(R.id.movie_name);
            image_movie = itemView.findViewById(R.id.movie_image);
        }

    }
}
