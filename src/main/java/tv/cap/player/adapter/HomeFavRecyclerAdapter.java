/*
 * Fills one home-screen favourites row from model lookups made at construction, and uses a
 * big-screen or phone layout for each item. Binding takes the list that matches type and loads its
 * icon with Glide, or shows a fallback drawable. A click first records the selection, then calls
 * back with the position, the one matching model (the other two null) and true. Gaining focus
 * calls back with the position, all three models null and false. setFavModels reloads a list
 * later, and the size getters read whichever lists are currently held.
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

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;

import tv.cap.player.R;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.utils.Utils;

/**
 * Home favourites row; type selects which list is used: live channels, movies or series. Any
 * other type shows no rows.
 */
public class HomeFavRecyclerAdapter extends RecyclerView.Adapter<HomeFavRecyclerAdapter.HomeRecyclerViewHolder> {
    /**
     * All three lists start empty, so for types that are never loaded the counts and size getters
     * return 0 rather than failing.
     */
    private List<EPGChannel> epgChannels;
    private List<MovieModel> movieModels;
    private List<SeriesModel> seriesModels;
    private Context context;
    private int type;
    /**
     * selected_pos is the last clicked row and old_pos the one before it; both start at -1.
     */
    int old_pos = -1, selected_pos = -1;
    private Function5<Integer,EPGChannel, MovieModel, SeriesModel,Boolean,Unit> clickListenerFunction;
    SharedPreferenceHelper sharedPreferenceHelper;

    public HomeFavRecyclerAdapter(Context context,int type,
                           Function5<Integer,EPGChannel, MovieModel, SeriesModel,Boolean,Unit> clickListenerFunction) {
        epgChannels = new ArrayList<>();
        movieModels = new ArrayList<>();
        seriesModels = new ArrayList<>();
        this.clickListenerFunction = clickListenerFunction;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        this.type = type;
         this.context = context;
        switch (type) {
            case Constants.CHANNEL_TYPE:
                // The Favorites category argument is passed to the model lookup for live and movie
                // favourites; its meaning is decided there.
                epgChannels = GetRealmModels.getLiveChannels(context, Constants.fav_id,"",Utils.getLiveSortKey(context));
                break;
            case Constants.VIDEO_TYPE:
                movieModels = GetRealmModels.getMovieModels(context, Constants.fav_id,"",Utils.getMovieSortKey(context));
                break;
            case Constants.SERIES_TYPE:
                // Series favourites use the second entry of the series categories stored in shared
                // preferences, not Constants.fav_id. That stored list therefore needs at least two
                // entries, or get(1) throws.
                seriesModels = GetRealmModels.getSeriesModels(context, sharedPreferenceHelper.getSharedSeriesCategoryModels().get(1), "",Utils.getSeriesSortKey(context));
                break;
        }
    }

    @Override
    public HomeRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only movies use the movie layouts; channels and series share the live layouts.
        if (type == Constants.VIDEO_TYPE) {
            // When this check returns true the larger layout is used; otherwise the "_phone"
            // variant is used.
            if (Utils.checkIsBigSizeVersion(context)) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_movie_child, parent, false);
            }
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_movie_child_phone, parent, false);
            }
        } else {
            if (Utils.checkIsBigSizeVersion(context)) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_live_home, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_live_home_phone, parent, false);
            }

        }
        return new HomeRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeRecyclerViewHolder holder,final int position) {
        switch (type) {
            case Constants.CHANNEL_TYPE:
                final EPGChannel epgChannel = epgChannels.get(position);
                // A null or empty icon skips Glide and shows the logo directly. This also clears
                // any image a recycled holder still shows.
                if (epgChannel.getStream_icon() != null && !epgChannel.getStream_icon().equals("")) {
                    Glide.with(context).load(epgChannel.getStream_icon()).placeholder(R.drawable.logo)
                            .error(R.drawable.logo).centerCrop().into(holder.image);
                } else {
                    holder.image.setImageResource(R.drawable.logo);
                }
                // Set on every bind because the layouts may start with the name hidden.
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(epgChannel.getName());
                // The position is captured when the row is bound, and the selection is recorded
                // before the caller hears of the click.
                holder.itemView.setOnClickListener((v)->{
                    selectItem(position);
                    clickListenerFunction.invoke(position, epgChannel, null, null,true);
                });
                break;
            case Constants.VIDEO_TYPE:
                final MovieModel movieModel = movieModels.get(position);
                if (movieModel.getStream_icon() != null && !movieModel.getStream_icon().equals("")) {
                    // The catch handles exceptions thrown while the load is being set up. Failures
                    // during loading are handled by the error drawable instead.
                    try {
                        Glide.with(context).load(movieModel.getStream_icon()).placeholder(R.drawable.default_bg)
                                .error(R.drawable.default_bg).centerCrop().into(holder.image);
                    } catch (Exception e) {
                        holder.image.setImageResource(R.drawable.default_bg);
                    }
                } else {
                    holder.image.setImageResource(R.drawable.default_bg);
                }
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(movieModel.getName());
                holder.itemView.setOnClickListener((v)->{
                    selectItem(position);
                    clickListenerFunction.invoke(position, null, movieModel, null,true);
                });
                break;
            case Constants.SERIES_TYPE:
                final SeriesModel seriesModel = seriesModels.get(position);
                if (seriesModel.getStream_icon() != null && !seriesModel.getStream_icon().equals("")) {
                    try {
                        Glide.with(context).load(seriesModel.getStream_icon()).placeholder(R.drawable.default_bg)
                                .error(R.drawable.default_bg).centerCrop().into(holder.image);
                    } catch (Exception e) {
                        holder.image.setImageResource(R.drawable.default_bg);
                    }
                } else {
                    holder.image.setImageResource(R.drawable.default_bg);
                }
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(seriesModel.getName());
                holder.itemView.setOnClickListener((v)->{
                    selectItem(position);
                    clickListenerFunction.invoke(position, null, null, seriesModel,true);
                });
                break;
        }

        // Replaced on every bind, so a recycled holder reports its new position when it gains
        // focus.
        holder.itemView.setOnFocusChangeListener((itemView, hasFocus) -> setItemUI(hasFocus, holder, position));
        // Both branches set 90% scale, so every row is drawn at the same size whether or not it is
        // selected.
        if(position == selected_pos) {
            holder.itemView.setScaleX(0.9f);
            holder.itemView.setScaleY(0.9f);
        }else{
            holder.itemView.setScaleX(0.9f);
            holder.itemView.setScaleY(0.9f);
        }

    }

    /**
     * Gaining focus calls back with no model and false, which lets the caller tell focus apart
     * from a click. The scale stays at 0.9 either way.
     */
    private void setItemUI(boolean hasFocus,HomeRecyclerViewHolder holder,int position) {
        if(hasFocus){
            clickListenerFunction.invoke(position, null, null, null,false);
            holder.itemView.setScaleX(0.9f);
            holder.itemView.setScaleY(0.9f);
        }else{
            holder.itemView.setScaleX(0.9f);
            holder.itemView.setScaleY(0.9f);
        }
    }


    @Override
    public int getItemCount() {
        switch (type) {
            case Constants.CHANNEL_TYPE:
                return epgChannels.size();
            case Constants.VIDEO_TYPE:
                return movieModels.size();
            case Constants.SERIES_TYPE:
                return seriesModels.size();
            // Any type other than the three known ones gives an empty row.
            default:
                return 0;
        }
    }

    /**
     * Both the previous and the new selection bind again. On the first click old_pos is -1, the
     * starting value.
     */
    public void selectItem(int pos) {
        old_pos = selected_pos;
        selected_pos = pos;
        notifyItemChanged(old_pos);
        notifyItemChanged(selected_pos);
    }

    /**
     * Counts come from the lists as last loaded, whatever this adapter's own type is; a list that
     * was never loaded reports 0.
     */
    public int getFavLiveSize() {
        return epgChannels.size();
    }

    public int getFavMovieSize() {
        return movieModels.size();
    }

    public int getFavSeriesSize() {
        return seriesModels.size();
    }


    /**
     * The argument is a type, not a row position; it reloads that list and redraws everything,
     * even when it differs from this adapter's type.
     */
    public void setFavModels(int modelType) {
        switch (modelType) {
            case Constants.CHANNEL_TYPE:
                epgChannels = GetRealmModels.getLiveChannels(context, Constants.fav_id,"",Utils.getLiveSortKey(context));
                break;
            case Constants.VIDEO_TYPE:
                movieModels = GetRealmModels.getMovieModels(context, Constants.fav_id,"",Utils.getMovieSortKey(context));
                break;
            case Constants.SERIES_TYPE:
                seriesModels = GetRealmModels.getSeriesModels(context, sharedPreferenceHelper.getSharedSeriesCategoryModels().get(1), "",Utils.getSeriesSortKey(context));
                break;
        }
        // Every row redraws, even when the list that was reloaded is not the one this adapter
        // displays.
        notifyDataSetChanged();
    }

    class HomeRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        HomeRecyclerViewHolder(View itemView) {
            super(itemView);
            // All four item layouts must contain the movie_image and movie_name ids, because every
            // holder looks them up whatever the type.
            image = itemView.findViewById(R.id.movie_image);
            name = itemView.findViewById(R.id.movie_name);
        }
    }
}
