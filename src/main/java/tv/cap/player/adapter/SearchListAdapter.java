package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.cap.player.R;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.utils.Utils;

/**
 * Search results for one category; pos picks the kind: 0 live channels, 1 movies, 2 series.
 */
public class SearchListAdapter extends BaseAdapter {
    Context context;
    CategoryModel categoryModel;
    /**
     * Any value other than 0, 1 or 2 leaves every list null, giving zero rows and null items.
     */
    int lay_pos;
    List<EPGChannel> epgChannelList;
    List<MovieModel> movieModelList;
    List<SeriesModel> seriesModelList;
    String key;
    LayoutInflater inflater;
    TextView txt_name;

    /**
     * Results are loaded here, on the calling thread, with the sort key stored for that kind.
     */
    public SearchListAdapter(Context context, CategoryModel categoryModel, String key, int pos) {
        this.context = context;
        this.categoryModel = categoryModel;
        this.key = key;
        lay_pos = pos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (pos) {
            case 2:
                // Series lookup takes the whole category model, while the other kinds pass only
                // its id.
                seriesModelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSeriesSortKey(context));
                break;
            case 1:
                movieModelList = GetRealmModels.getMovieModels(context, categoryModel.getId(), key, Utils.getMovieSortKey(context));
                break;
            case 0:
                epgChannelList = GetRealmModels.getLiveChannels(context, categoryModel.getId(), key, Utils.getLiveSortKey(context));
                break;
        }
    }

    @Override
    public int getCount() {
        // Only the list for lay_pos is ever filled, so the same switch must guard every access.
        switch (lay_pos) {
            case 2:
                return seriesModelList.size();
            case 1:
                return movieModelList.size();
            case 0:
                return epgChannelList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        switch (lay_pos) {
            case 2:
                return seriesModelList.get(i);
            case 1:
                return movieModelList.get(i);
            case 0:
                return epgChannelList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        if (row == null) {
            row = inflater.inflate(R.layout.item_search, viewGroup, false);
        }

        // A recycled row is reused as is and only its text is replaced.
        txt_name = row.findViewById(R.id.txt_name);
        switch (lay_pos) {
            case 0:
                txt_name.setText(epgChannelList.get(i).getName());
                break;
            case 1:
                txt_name.setText(movieModelList.get(i).getName());
                break;
            case 2:
                txt_name.setText(seriesModelList.get(i).getName());
                break;
        }
        return row;
    }

    /**
     * Reruns the query for the new key and replaces the list for lay_pos before notifying.
     */
    public void setKey(String key) {
        this.key = key;
        switch (lay_pos) {
            case 2:
                seriesModelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSeriesSortKey(context));
                break;
            case 1:
                movieModelList = GetRealmModels.getMovieModels(context, categoryModel.getId(), key, Utils.getMovieSortKey(context));
                break;
            case 0:
                epgChannelList = GetRealmModels.getLiveChannels(context, categoryModel.getId(), key, Utils.getLiveSortKey(context));
                break;
        }
        notifyDataSetChanged();
    }
}
