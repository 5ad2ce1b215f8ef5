/*
 * Lists live channels with number, name, logo and favourite mark. It keeps one selected row, whose
 * state combines with focus to pick one of four backgrounds. A four-argument callback gets the
 * channel, its position, a click flag and a fourth flag, which is false in every call here. Clicks
 * also move the selection. setChannelList swaps the whole list and rebinds every row, while
 * setSelectItem redraws only the previously and newly selected rows.
 */
package tv.cap.player.adapter;

import android.annotation.SuppressLint;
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
import kotlin.jvm.functions.Function4;

import tv.cap.player.R;
import tv.cap.player.models.EPGChannel;

public class LiveChannelRecyclerAdapter extends RecyclerView.Adapter<LiveChannelRecyclerAdapter.LiveChannelHolder> {

    Context context;
    List<EPGChannel> epgChannelList;
    Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener;
    /**
     * Index of the selected row. It starts at 0 and is compared with each bound position when a
     * background is chosen.
     */
    int selected_position = 0;

    public LiveChannelRecyclerAdapter(Context context, List<EPGChannel> channels, Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.epgChannelList = channels;
        this.clickFunctionListener = clickFunctionListener;
    }

    @Override
    public LiveChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveChannelHolder holder, @SuppressLint("RecyclerView") int position) {
        final EPGChannel channel = epgChannelList.get(position);
        // Concatenating with an empty string turns the channel number into text for display.
        holder.txt_num.setText("" + channel.getNum());
        holder.txt_name.setText(channel.getName());
        // A null or empty icon URL loads the launcher icon instead. Either way a new load targets
        // the view, so a recycled row does not keep the previous channel's logo.
        if (channel.getStream_icon() != null && !channel.getStream_icon().isEmpty()) {
            Glide.with(context).load(channel.getStream_icon()).into(holder.image_logo);
        } else {
            Glide.with(context).load(R.mipmap.ic_launcher).into(holder.image_logo);
        }
        // GONE lets the hidden favourite mark take no space in the row.
        if (channel.is_favorite()) {
            holder.image_fav.setVisibility(View.VISIBLE);
        } else {
            holder.image_fav.setVisibility(View.GONE);
        }

        // This listener fires on both gaining and losing focus. Each time it reports the channel
        // with the click flag false, then redraws the row's background for the new focus state.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            clickFunctionListener.invoke(channel, position, false, false);
            setBackgroundColor(holder, position, hasFocus);
        });

        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(channel, position, true, false);
            // Selecting after the callback notifies both the old and the new selected row, so
            // their backgrounds are recomputed on rebind.
            setSelectItem(position);
        });
        // Recycled holders keep their last background, so it is recomputed on every bind from the
        // view's actual focus.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    /**
     * Has no focus request, unlike the category adapters. Moving from 3 to 7 notifies row 3 and
     * then row 7, and each is rebound through onBindViewHolder.
     */
    public void setSelectItem(int position) {
        int old_position = selected_position;
        selected_position = position;
        if (old_position != -1) {
            notifyItemChanged(old_position);
        }
        notifyItemChanged(selected_position);
    }

    @Override
    public int getItemCount() {
        return (epgChannelList == null) ? 0 : epgChannelList.size();
    }


    private void setBackgroundColor(LiveChannelHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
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

    /**
     * Replaces the list reference and redraws every row. selected_position is not reset, so the
     * same index stays highlighted in the new list.
     */
    public void setChannelList(List<EPGChannel> list) {
        this.epgChannelList = list;
        notifyDataSetChanged();
    }



    public class LiveChannelHolder extends RecyclerView.ViewHolder {

        TextView txt_num;
        TextView txt_name;
        ImageView image_logo;
        ImageView image_fav;

        public LiveChannelHolder(View itemView) {
            super(itemView);
            txt_num = itemView.findViewById(R.id.txt_num);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_logo = itemView.findViewById(R.id.image_logo);
            image_fav = itemView.findViewById(R.id.image_fav);
        }
    }

}
