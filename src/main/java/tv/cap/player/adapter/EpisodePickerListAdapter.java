/*
 * Lists episodes as numbered titles with an image, and shows a play icon only on the row whose
 * position equals the index given at construction. Rows are recycled, so each getView call sets
 * the icon visibility, the text and the image again. Without that, a reused row would keep what it
 * showed for an earlier episode.
 */
package tv.cap.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.cap.player.R;
import tv.cap.player.models.EpisodeModel;

public class EpisodePickerListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<EpisodeModel> episodeModelList;
    /**
     * Fixed at construction; nothing in this class changes it, so the play icon stays on the same
     * row.
     */
    int selected_position;

    TextView txt_name;
    ImageView movie_image,image_play;
    String key;

    public EpisodePickerListAdapter(Context context, List<EpisodeModel> episodeModelList,int selected_position) {
        this.context = context;
        this.selected_position = selected_position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.episodeModelList = episodeModelList;
    }

    public int getCount() {
        return episodeModelList.size();
    }

    public Object getItem(int position) {
        return episodeModelList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * getCount reads the list size without a null check, so the list passed in must not be null.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_episode_search, parent, false);

        txt_name = vi.findViewById(R.id.txt_name);
        movie_image = vi.findViewById(R.id.movie_image);
        image_play = vi.findViewById(R.id.image_play);

        // Both branches are needed, because a recycled row may still have the icon VISIBLE from
        // the position it showed before.
        if(position==selected_position){
            image_play.setVisibility(View.VISIBLE);
        }else{
            image_play.setVisibility(View.GONE);
        }

        // The label counts from one: position 0 with the title "Pilot" shows "1 Pilot".
        txt_name.setText((position+1)+" "+episodeModelList.get(position).getTitle());

        // A missing episode info or image value must not break the row; the default background
        // is loaded instead, replacing a recycled row's picture.
        try {
            Glide.with(context).load(episodeModelList.get(position).getEpisodeInfoModel().getMovie_image())
                    .placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(movie_image);
        } catch (Exception ignored) {
            Glide.with(context).load(R.drawable.default_bg).into(movie_image);
        }

        return vi;
    }

    public void setKey(String key) {
        this.key = key;
        notifyDataSetChanged();
    }
}
