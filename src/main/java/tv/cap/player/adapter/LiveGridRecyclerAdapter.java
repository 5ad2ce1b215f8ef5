/*
 * Shows live channels as tiles with a name and a logo. The tile layout is large or phone-sized,
 * depending on the Utils size check. A four-argument callback reports focus gains as (false,
 * false), clicks as (true, false) and long presses as (false, true). setChannelList replaces the
 * list and rebinds every tile. The adapter keeps no selection state.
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
import tv.cap.player.utils.Utils;

public class LiveGridRecyclerAdapter extends RecyclerView.Adapter<LiveGridRecyclerAdapter.LiveChannelHolder> {

    Context context;
    List<EPGChannel> epgChannelList;
    Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener;


    public LiveGridRecyclerAdapter(Context context, List<EPGChannel> channels, Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.epgChannelList = channels;
        this.clickFunctionListener = clickFunctionListener;
    }

    @Override
    public LiveChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen each time a holder is created, using the adapter's stored context
        // for the size check.
        if(Utils.checkIsBigSizeVersion(context)) {
            return new LiveChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_home, parent, false));
        }else{
            return new LiveChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_home_phone, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(LiveChannelHolder holder, @SuppressLint("RecyclerView") int position) {
        final EPGChannel channel = epgChannelList.get(position);
        holder.txt_name.setText(channel.getName());
        // A remote icon shows the launcher icon while it loads and if loading fails. A null or
        // empty URL loads the launcher icon directly.
        if (channel.getStream_icon() != null && !channel.getStream_icon().isEmpty()) {
            Glide.with(context).load(channel.getStream_icon())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.image_logo);
        } else {
            Glide.with(context).load(R.mipmap.ic_launcher).into(holder.image_logo);
        }

        // Only focus gains are reported. Losing focus does nothing here.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                clickFunctionListener.invoke(channel, position, false, false);
            }
        });

        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(channel, position, true, false);
        });
        // Returning true marks the long press as handled, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(view -> {
            clickFunctionListener.invoke(channel, position, false, true);
            return true;
        });

    }

    @Override
    public int getItemCount() {
        return (epgChannelList == null) ? 0 : epgChannelList.size();
    }


    /**
     * Replaces the list reference and redraws every tile.
     */
    public void setChannelList(List<EPGChannel> list) {
        this.epgChannelList = list;
        notifyDataSetChanged();
    }



    public class LiveChannelHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        ImageView image_logo;

        public LiveChannelHolder(View itemView) {
            super(itemView);
            // Both tile layouts must provide the movie_name and movie_image ids, because the
            // holder reads them for either size.
            txt_name = itemView.findViewById(R.id.movie_name);
            image_logo = itemView.findViewById(R.id.movie_image);
        }
    }

}
