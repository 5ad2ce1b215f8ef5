/*
 * Lists resolution labels, one text row each, and shows the row at the index given at construction
 * as selected. That index is fixed for the adapter's life: setData swaps the labels and redraws
 * but keeps it.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import tv.cap.player.R;

public class ResolutionListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    ConstraintLayout container;
    List<String> resolutionsList;
    TextView txt_name;
    int selected;

    public ResolutionListAdapter(Context context,List<String> resolutionsList,int selected) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.resolutionsList = resolutionsList;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        if (resolutionsList == null) {
            // A null list yields zero rows, so an adapter built without data shows an empty list
            // until setData supplies one.
            return 0;
        }
        return resolutionsList.size();
    }

    @Override
    public Object getItem(int i) {
        return resolutionsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        if (row == null) {
            row = inflater.inflate(R.layout.item_resolution, viewGroup, false);
        }

        txt_name = row.findViewById(R.id.txt_name);
        txt_name.setText(resolutionsList.get(i));
        // setSelected runs on each bind with true or false, so a reused row drops the selected
        // state of its earlier position.
        txt_name.setSelected(i == selected);
        return row;
    }

    public void setData(List<String> data) {
        this.resolutionsList = data;
        notifyDataSetChanged();
    }
}
