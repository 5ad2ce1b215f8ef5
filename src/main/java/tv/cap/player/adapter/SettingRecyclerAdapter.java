/*
 * Lists setting names and reports each row that gains focus to a callback with the name and its
 * position. Selection is separate from focus and moves only through selectItem. The bind draws the
 * selected row with a light gray background and bold 22sp text, and the other rows transparent at
 * 20sp.
 */
package tv.cap.player.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import tv.cap.player.R;

public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.SettingHolder> {
    List<String> settingStringList;
    Function2<String, Integer, Unit> clickFunctionListener;
    int selected_pos = 0;

    public SettingRecyclerAdapter(List<String> settingStringList, Function2<String, Integer, Unit> clickFunctionListener) {
        this.settingStringList = settingStringList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder holder, int position) {
        holder.txt_name.setText(settingStringList.get(position));
        // Focus alone does not change selected_pos, so the caller has to call selectItem for the
        // highlight to follow focus.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(settingStringList.get(position), position);
            }
        });
        // Both branches set background, size and typeface, so a recycled holder never keeps the
        // selected styling of another row.
        if (selected_pos == position) {
            holder.itemView.setBackgroundResource(R.color.light_gray);
            holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
            holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.txt_name.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public int getItemCount() {
        return settingStringList == null ? 0 : settingStringList.size();
    }

    public void selectItem(int position) {
        int previousPos = selected_pos;
        selected_pos = position;
        // Both the old and the new row are rebound. For example, moving from 1 to 3 restyles row 1
        // as plain and row 3 as highlighted. If the two positions are equal, the same row is
        // simply rebound twice.
        notifyItemChanged(previousPos);
        notifyItemChanged(selected_pos);
    }

    public class SettingHolder extends RecyclerView.ViewHolder {
        TextView txt_name;

        public SettingHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
