/*
 * Full-screen list of one season's episodes, titled with the season name, with one episode marked
 * as selected. newInstance stores the episode list, the title and the selected index, and
 * onCreateView passes them to an EpisodePickerListAdapter. A tapped row sends only its position to
 * the listener, and the dialog is left open for the caller to close.
 */
package tv.cap.player.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import tv.cap.player.R;
import tv.cap.player.adapter.EpisodePickerListAdapter;
import tv.cap.player.models.EpisodeModel;

public class SearchEpisodeDlgFragment extends DialogFragment {

    EpisodePickerListAdapter adapter;
    SearchItemClickListener listener;
    ListView search_list;
    TextView txt_title;
    List<EpisodeModel> data;
    String season_name;
    /**
     * Index the adapter marks as current; 0 unless newInstance passes another value.
     */
    int selected_position = 0;

    public static SearchEpisodeDlgFragment newInstance(List<EpisodeModel> data, String season_name, int selected_position) {
        SearchEpisodeDlgFragment searchFragment = new SearchEpisodeDlgFragment();
        // Stores the caller's list reference, so changes the caller makes to the list before the
        // view is built show up in the adapter.
        searchFragment.data = data;
        searchFragment.season_name = season_name;
        searchFragment.selected_position = selected_position;

        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episode_list, container);
        txt_title = view.findViewById(R.id.title);
        txt_title.setText(season_name);
        search_list = view.findViewById(R.id.list);

        adapter = new EpisodePickerListAdapter(getContext(), data, selected_position);
        search_list.setAdapter(adapter);

        // Reports only the row index, which lines up with data because the adapter is built from
        // that list. The listener must already be set.
        search_list.setOnItemClickListener((adapterView, view1, i, l) -> listener.onSearchItemClick(i));

        return view;
    }

    public interface SearchItemClickListener {
        void onSearchItemClick(int i);
    }

    public void setSearchItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }
}
