/*
 * Supplies a list view with one text row per language string, taken from a list that can be
 * replaced later. getCount treats a null list as empty. getView reuses a recycled row or inflates
 * item_language, then writes the string at that position. setData swaps the list and asks the view
 * to redraw.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.cap.player.R;

public class ChangeLanguageListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<String> languages;

    /**
     * Holds only the text view of the most recently bound row, since every getView call overwrites
     * it.
     */
    TextView txt_name;

    public ChangeLanguageListAdapter(Context context, List<String> languages) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.languages = languages;
    }

    public int getCount() {
        if (languages == null)
            return 0;
        return languages.size();
    }

    public Object getItem(int position) {
        return languages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_language, parent, false);

        txt_name = vi.findViewById(R.id.txt_name);
        txt_name.setText(languages.get(position));

        return vi;
    }

    /**
     * The list is stored as given, and notifyDataSetChanged makes every visible row call getView
     * again; passing null leaves zero rows.
     */
    public void setData(List<String> strings) {
        this.languages = strings;
        notifyDataSetChanged();
    }
}
