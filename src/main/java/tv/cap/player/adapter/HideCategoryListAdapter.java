/*
 * Lists categories, each with its name and a checkbox that mirrors the category's hidden flag.
 * getView attaches no listener to the checkbox, so a toggle does not reach the list through this
 * class. Callers change an entry with updateItem, which replaces the model and redraws all rows.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import tv.cap.player.R;
import tv.cap.player.models.CategoryModel;

public class HideCategoryListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Both public fields point at the views of the most recently bound row only.
     */
    public TextView tvName;
    public CheckBox checkbox;
    ArrayList<CategoryModel> categories;

    public HideCategoryListAdapter(Context ctx, ArrayList<CategoryModel> categories) {
        this.context = ctx;
        this.categories = categories;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_hide_category_layout, parent, false);
        tvName = vi.findViewById(R.id.category_name_tv);
        // Setting the text view as selected is what lets a text view set up for marquee scroll
        // long names.
        tvName.setSelected(true);
        checkbox = vi.findViewById(R.id.checkbox);
        CategoryModel category = categories.get(position);
        tvName.setText(category.getName());
        checkbox.setChecked(category.isHidden());
        return vi;
    }

    public void updateItem(int pos, CategoryModel model) {
        // pos must lie between 0 and size minus one; otherwise ArrayList.set throws
        // IndexOutOfBoundsException.
        categories.set(pos, model);
        notifyDataSetChanged();
    }
}
