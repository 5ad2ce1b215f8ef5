/*
 * Shows category titles in a RecyclerView and displays the literal "*" as "All". Text turns white
 * while a row has focus and black otherwise. A click passes the title, its position and true to
 * the caller's callback. A row whose position equals selected_pos takes focus when it is bound.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.cap.player.R;

public class FragmentSelectTitleAdapter extends RecyclerView.Adapter<FragmentSelectTitleAdapter.CategoryListViewHolder> {

    private List<String> datas;
    Context context;
    /**
     * Starts at -1, which matches no position, so at first no row requests focus during binding.
     */
    private int selected_pos = -1;
    Function3<String, Integer, Boolean, Unit> clickListenerFunction;

    public FragmentSelectTitleAdapter(Context context, List<String> datas, Function3<String, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.datas = datas;
        this.clickListenerFunction = clickListenerFunction;
    }

    @Override
    public FragmentSelectTitleAdapter.CategoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
        return new FragmentSelectTitleAdapter.CategoryListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FragmentSelectTitleAdapter.CategoryListViewHolder holder, final int position) {
        String category_name = datas.get(position);
        // Only the exact string "*" becomes "All"; any other title is shown unchanged.
        if(category_name.equalsIgnoreCase("*")){
            holder.txt_name.setText("All");
        }else {
            holder.txt_name.setText(datas.get(position));
        }
        // The colour changes only on focus changes, so a freshly bound row keeps its layout colour
        // until its first focus change.
        holder.itemView.setOnFocusChangeListener((itemView, hasFocus) -> {
            if(hasFocus) {
                holder.txt_name.setTextColor(Color.parseColor("#ffffff"));
            }else{
                holder.txt_name.setTextColor(Color.parseColor("#000000"));
            }
        });
        // Uses the position captured at bind time and reads the list when the click happens, so
        // the title sent is whatever the list holds at that index then.
        holder.itemView.setOnClickListener(v -> clickListenerFunction.invoke(datas.get(position), position, true));
        if(selected_pos == position){
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class CategoryListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout main_lay;
        private TextView txt_name;

        public CategoryListViewHolder(final View view) {
            super(view);
            main_lay = view.findViewById(R.id.main_lay);
            txt_name = view.findViewById(R.id.txt_name);
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
