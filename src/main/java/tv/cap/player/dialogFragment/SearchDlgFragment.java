/*
 * Full-screen search over one CategoryModel. Each edit in the text field refilters a
 * SearchListAdapter, and a tapped row is reported to the caller. newInstance stores the category
 * and type that the adapter is built with. afterTextChanged keeps the key field in step with the
 * text box and hands the adapter a lowercased copy. An item click sends the row position and the
 * key as typed to the listener, and the dialog stays open.
 */
package tv.cap.player.dialogFragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tv.cap.player.R;
import tv.cap.player.adapter.SearchListAdapter;
import tv.cap.player.models.CategoryModel;

public class SearchDlgFragment extends DialogFragment {

    SearchListAdapter adapter;
    CategoryModel categoryModel;
    SearchItemClickListener listener;
    EditText et_search;
    ListView search_list;
    int type;
    /**
     * Latest search text with its original casing; it starts empty so a click before any typing
     * still passes a non-null key.
     */
    String key = "";

    public static SearchDlgFragment newInstance(CategoryModel categoryModel, int type) {
        SearchDlgFragment searchFragment = new SearchDlgFragment();
        searchFragment.categoryModel = categoryModel;
        searchFragment.type = type;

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
        View view = inflater.inflate(R.layout.fragment_search, container);
        et_search = view.findViewById(R.id.et_search);
        search_list = view.findViewById(R.id.search_list);

        // The adapter starts with an empty key; later keys arrive only through setKey.
        adapter = new SearchListAdapter(getContext(), categoryModel, "", type);
        search_list.setAdapter(adapter);

        // The position i refers to the list the adapter currently shows, so the receiver needs the
        // key to interpret it. The key is sent as typed, not lowercased, and this handler does not
        // dismiss the dialog.
        search_list.setOnItemClickListener((adapterView, view1, i, l) -> listener.onSearchItemClick(i, key));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so the list is refiltered on each
                // keystroke.
                key = et_search.getText().toString();
                // toLowerCase uses the default locale, so only the adapter's copy of the key is
                // case-folded.
                adapter.setKey(key.toLowerCase());
            }
        });

        return view;
    }

    public interface SearchItemClickListener {
        void onSearchItemClick(int i, String key);
    }

    /**
     * Must be set before a row is tapped; the click lambda calls listener without a null check.
     */
    public void setSearchItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }
}
