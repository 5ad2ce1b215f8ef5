/*
 * Looks up search matches for one category and one kind of content and shows their names in rows.
 * The constructor and setKey run the same per-type query through GetRealmModels, passing the key
 * and a sort key read from Utils at that moment. They store the result in the one list that
 * belongs to type, and getCount, getItem and getView then read that list. Series queries pass the
 * whole category, while movie and channel queries pass only its id.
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
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.GetRealmModels;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.SeriesModel;
import tv.cap.player.utils.Utils;

/**
 * Search results for one category; type picks the kind: live channels, movies or series.
 */
public class SearchListAdapter extends BaseAdapter {
    Context context;
    CategoryModel categoryModel;
    /**
     * Any value other than the three types leaves every list null, giving zero rows and null items.
     */
    int type;
    List<EPGChannel> epgChannelList;
    List<MovieModel> movieModelList;
    List<SeriesModel> seriesModelList;
    String key;
    LayoutInflater inflater;
    TextView txt_name;

    public SearchListAdapter(Context context, CategoryModel categoryModel, String key, int type) {
        this.context = context;
        this.categoryModel = categoryModel;
        this.key = key;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The query runs here, so rows are available as soon as the adapter is built, before any
        // setKey call.
        switch (type) {
            case Constants.SERIES_TYPE:
                seriesModelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSeriesSortKey(context));
                break;
            case Constants.VIDEO_TYPE:
                movieModelList = GetRealmModels.getMovieModels(context, categoryModel.getId(), key, Utils.getMovieSortKey(context));
                break;
            case Constants.CHANNEL_TYPE:
                epgChannelList = GetRealmModels.getLiveChannels(context, categoryModel.getId(), key, Utils.getLiveSortKey(context));
                break;
        }
    }

    @Override
    public int getCount() {
        // Only the list for type is ever filled, so the same switch must guard every access.
        switch (type) {
            case Constants.SERIES_TYPE:
                return seriesModelList.size();
            case Constants.VIDEO_TYPE:
                return movieModelList.size();
            case Constants.CHANNEL_TYPE:
                return epgChannelList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        switch (type) {
            case Constants.SERIES_TYPE:
                return seriesModelList.get(i);
            case Constants.VIDEO_TYPE:
                return movieModelList.get(i);
            case Constants.CHANNEL_TYPE:
                return epgChannelList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so the id of a given title changes whenever setKey returns a
        // different set or order of results.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        if (row == null) {
            row = inflater.inflate(R.layout.item_search, viewGroup, false);
        }

        txt_name = row.findViewById(R.id.txt_name);
        // The cases are in a different order than in getCount and getItem but map each type to the
        // same list. Any other type leaves the row's text as it was when inflated or recycled.
        switch (type) {
            case Constants.CHANNEL_TYPE:
                txt_name.setText(epgChannelList.get(i).getName());
                break;
            case Constants.VIDEO_TYPE:
                txt_name.setText(movieModelList.get(i).getName());
                break;
            case Constants.SERIES_TYPE:
                txt_name.setText(seriesModelList.get(i).getName());
                break;
        }
        return row;
    }

    /**
     * Reruns the query for the new key and replaces the list for type before notifying.
     */
    public void setKey(String key) {
        this.key = key;
        // The sort key is fetched again from Utils on each call rather than kept from
        // construction, so each new query uses the value current at that time.
        switch (type) {
            case Constants.SERIES_TYPE:
                seriesModelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSeriesSortKey(context));
                break;
            case Constants.VIDEO_TYPE:
                movieModelList = GetRealmModels.getMovieModels(context, categoryModel.getId(), key, Utils.getMovieSortKey(context));
                break;
            case Constants.CHANNEL_TYPE:
                epgChannelList = GetRealmModels.getLiveChannels(context, categoryModel.getId(), key, Utils.getLiveSortKey(context));
                break;
        }
        notifyDataSetChanged();
    }
}
