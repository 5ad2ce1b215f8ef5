/*
 * Shows a season's episodes in a RecyclerView, highlights one selected row and reports focus and
 * clicks through the caller's three-argument callback. In M3U mode the episodes are reloaded by
 * series and season name; otherwise the caller's list is used. A click reports the episode and
 * then moves the highlight. The move works by notifying the old and new rows, so only those two
 * bind again and read selected_position.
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
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.EpisodeModel;

public class EpisodeRecyclerAdapter extends RecyclerView.Adapter<EpisodeRecyclerAdapter.EpisodeHolder>{

    boolean is_selected = false;
    /**
     * Starts at 0, so the first row is drawn selected before any click.
     */
    int selected_position=0;
    List<EpisodeModel> modelList;
    String series_name,season_name;
    String image_url;
    Context context;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Receives the episode, its position, and true for a click or false for a focus gain.
     */
    Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener;

    public EpisodeRecyclerAdapter(Context context, List<EpisodeModel> modelList, String series_name, String season_name, String series_image, Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener){
        this.context = context;
        this.season_name = season_name;
        this.series_name = series_name;
        this.image_url = series_image;
        this.clickFunctionListener = clickFunctionListener;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        // In M3U mode the list passed in is ignored and the episodes are read again by series and
        // season name.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()){
            this.modelList = GetRealmModels.getEpisodesBySeason(context,series_name,season_name);

        } else {
            this.modelList = modelList;
        }
    }

    @NonNull
    @Override
    public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        return new EpisodeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
        EpisodeModel episodeModel = modelList.get(position);
        // Removes every occurrence of the series name from the title, then the first " - ". For
        // example, series "Lost" with title "Lost - S01E01" gives " - S01E01" and then "S01E01".
        if(episodeModel.getTitle().contains(series_name)){
            String ep_name = episodeModel.getTitle().replace(series_name,"");
            holder.txt_name.setText(ep_name.replaceFirst(" - ",""));
        } else {
            holder.txt_name.setText(episodeModel.getTitle());
        }
        // Gaining focus only reports the episode with false; it does not move the highlight.
        holder.itemView.setOnFocusChangeListener((v,hasFocus) -> {
            if(hasFocus){
                clickFunctionListener.invoke(episodeModel, position, false);
            }
        });
        // The callback runs before the highlight moves, so the caller sees the click first.
        holder.itemView.setOnClickListener(v -> {
            clickFunctionListener.invoke(episodeModel, position, true);
            setSelectItem(position, true);
        });

        // The background and the selected state are set on every bind, so a recycled holder never
        // keeps another row's highlight.
        holder.itemView.setBackgroundResource(R.drawable.list_item_season_bg);
        holder.itemView.setSelected(position == selected_position);
    }

    /**
     * The previous row binds again without the highlight and the new row binds with it. Clicking
     * the same row twice notifies that row twice.
     */
    private void setSelectItem(int selected_position, boolean is_selected) {
        this.is_selected = is_selected;
        int old_position = this.selected_position;
        this.selected_position = selected_position;
        if (old_position != -1)
            notifyItemChanged(old_position);
        notifyItemChanged(this.selected_position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, for example when the M3U lookup returns null.
        return modelList == null ? 0 : modelList.size();
    }

    public class EpisodeHolder extends RecyclerView.ViewHolder {

        TextView txt_name;

        public EpisodeHolder(@NonNull View itemView) {
            super(itemView);
            this.txt_name = itemView.findViewById(R.id.movie_name);
        }
    }
}
