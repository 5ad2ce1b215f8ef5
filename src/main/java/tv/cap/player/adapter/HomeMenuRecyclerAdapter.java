/*
 * Binds a list of SideMenu entries to menu rows and reports clicks through a two-argument callback
 * with the entry's id and position. The row layout is large or phone-sized, depending on the Utils
 * size check. Focus changes rescale a row and resize its label. The holder caches the name and
 * logo views, so each bind only updates their content.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import tv.cap.player.R;
import tv.cap.player.apps.SideMenu;
import tv.cap.player.utils.Utils;

public class HomeMenuRecyclerAdapter extends RecyclerView.Adapter<HomeMenuRecyclerAdapter.MenuHolder> {

    Context context;
    List<SideMenu> homeLists;
    /**
     * Called on click with the bound entry's id and its adapter position.
     */
    Function2<String, Integer, Unit> clickFunctionListener;

    public HomeMenuRecyclerAdapter(Context mContext, List<SideMenu> homeLists, Function2<String, Integer, Unit> clickFunctionListener) {
        super();
        this.homeLists = homeLists;
        this.clickFunctionListener = clickFunctionListener;
        this.context = mContext;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen each time a holder is created. The size check uses the adapter's
        // stored context, while inflation uses the parent's context.
        if(Utils.checkIsBigSizeVersion(context)) {
            return new HomeMenuRecyclerAdapter.MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
        }else{
            return new HomeMenuRecyclerAdapter.MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_phone, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, final int position) {
        holder.txt_name.setText(homeLists.get(position).getName());
        holder.image_logo.setImageResource(homeLists.get(position).getImage());

        // A focused row shows at full size with a 22sp label. An unfocused row shrinks to 80% with
        // a 20sp label. The label is marked selected only while its row has focus.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                holder.itemView.setScaleX(1.0f);
                holder.itemView.setScaleY(1.0f);
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                holder.txt_name.setSelected(true);
            } else {
                holder.itemView.setScaleX(0.8f);
                holder.itemView.setScaleY(0.8f);
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.txt_name.setSelected(false);
            }
        });

        holder.itemView.setOnClickListener(view -> {
            // The position captured at bind time is used to look up the id, so the callback gets
            // the entry that was shown when the row was bound.
            clickFunctionListener.invoke(homeLists.get(position).getId(), position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing in size().
        return (homeLists == null) ? 0 : homeLists.size();
    }

    public class MenuHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_logo;
        /**
         * The two child views are looked up once per holder and reused on every bind.
         */
        public MenuHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_logo = itemView.findViewById(R.id.image_logo);
        }
    }


}
