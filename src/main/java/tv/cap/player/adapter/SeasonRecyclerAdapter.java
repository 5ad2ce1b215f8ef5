/*
 * Binds season names into a RecyclerView and reports focus and clicks through a three-argument
 * callback: the season, its position, and true for a click or false for focus. A click also moves
 * the highlight, and setSelectItem redraws both the old and the new row so onBindViewHolder
 * reapplies the selected state to each.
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
import tv.cap.player.models.SeasonModel;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter<SeasonRecyclerAdapter.SeasonHolder> {
    Context context;
    List<SeasonModel> modelList;
    Function3<SeasonModel,Integer, Boolean, Unit> clickFunctionListener;
    boolean is_selected = false;
    /**
     * Highlighted row. It starts at 0, so the first season shows as selected before any click.
     */
    int selected_position = 0;

    public SeasonRecyclerAdapter(Context context, List<SeasonModel> modelList, Function3<SeasonModel,Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.modelList = modelList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SeasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonHolder holder, int position) {
        holder.txt_name.setText(modelList.get(position).getName());
        // Listeners are replaced on every bind and capture the position of that bind, which is the
        // index they report to the callback.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){
                clickFunctionListener.invoke(modelList.get(position),position,false);
            }
        });
        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(modelList.get(position),position,true);
            setSelectItem(position,true);
        });
        holder.itemView.setBackgroundResource(R.drawable.list_item_season_bg);
        // The selected state comes only from selected_position. For example, clicking row 2 while
        // row 0 is selected rebinds row 0 with false and row 2 with true.
        holder.itemView.setSelected(position == selected_position);
    }

    private void setSelectItem(int position,boolean focus){
        is_selected = focus;
        int pre_pos = selected_position;
        selected_position = position;
        if (pre_pos != -1){
            notifyItemChanged(pre_pos);
        }
        notifyItemChanged(selected_position);
    }

    @Override
    public int getItemCount() {
        return modelList == null ? 0:modelList.size();
    }

    public class SeasonHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        public SeasonHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.movie_name);
        }
    }
}
