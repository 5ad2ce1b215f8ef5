/*
 * Shows playlist entries by name and marks one row as the current selection. getView fills each
 * row from the backing list. selectItem and setPlaylists change the shared state and then ask the
 * list to redraw, so the next getView pass reads the new values.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.cap.player.R;
import tv.cap.player.models.AppInfoModel;

public class PlayListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppInfoModel.UrlModel> data;
    Context context;
    private TextView title;
    /**
     * Index of the marked row. It starts at 0, so the first row shows as active until selectItem
     * is called, and setPlaylists leaves it unchanged when the list is swapped.
     */
    private int selected_pos;
    private ImageView activeState;

    public PlayListAdapter(Context context, List<AppInfoModel.UrlModel> data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        if (row == null) {
            row = inflater.inflate(R.layout.item_playlist, viewGroup, false);

        }
        title = row.findViewById(R.id.txt_name);

        title.setText(data.get(i).getName());
        activeState = row.findViewById(R.id.active_state);
        // The indicator's enabled state is set on every bind, reused or not, so a recycled row
        // never keeps the mark of the position it showed before.
        activeState.setEnabled(i == (selected_pos));
        return row;
    }

    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }

    public void setPlaylists(List<AppInfoModel.UrlModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    
    public int getFocusedItem() {
        // Returns the index last set by selectItem, or 0 if none was set, whether or not that row
        // has focus.
        return selected_pos;
    }

}
