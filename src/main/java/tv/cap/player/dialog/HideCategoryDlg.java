/*
 * Dialog that lets the user mark categories hidden or shown, and reports the full hidden set after
 * every toggle. A click flips the hidden flag on the model and refreshes that row through the
 * adapter. onClickOk then rebuilds a JSON object of all hidden categories and passes it to the
 * listener.
 */
package tv.cap.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.cap.player.R;
import tv.cap.player.adapter.HideCategoryListAdapter;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;

public class HideCategoryDlg extends MyDialog {
    HideCategoryListAdapter adapter;
    ListView category_list;
    SharedPreferenceHelper sharedPreferenceHelper;
    ArrayList<CategoryModel> categories;
    HideCategoryClickListener listener;
    Context context;
    public interface HideCategoryClickListener{
        void onUpdateCategories(JSONObject hiddenJson);
    }
    /**
     * textId is a string resource for the header. The list is copied into a new ArrayList, but the
     * CategoryModel objects are shared, so toggling hidden here also changes the caller's models.
     */
    public HideCategoryDlg(Context context, int textId, List<CategoryModel> categoryList, HideCategoryClickListener listener) {
        super(context);
        this.context =context;
        this.listener = listener;
        setContentView(R.layout.dlg_hide_category);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = findViewById(R.id.header_text);
        header.setText(textId);

        category_list = findViewById(R.id.category_list);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        categories = new ArrayList<>();
        categories.addAll(categoryList);

        adapter = new HideCategoryListAdapter(getContext(), categories);
        category_list.setAdapter(adapter);


        category_list.setOnItemClickListener((parent, view, position, id) -> {
            CategoryModel categoryModel = categories.get(position);
            boolean isHidden = categories.get(position).isHidden();

            categories.get(position).setHidden(!isHidden);
            adapter.updateItem(position, categoryModel);
            onClickOk();
        });

    }
    /**
     * Keys are the id and the name joined with no separator, each mapped to "1"; a hidden category
     * with id 12 and name News gives the key "12News". An exception while adding one entry drops
     * only that entry. When nothing is hidden, the listener receives an empty object.
     */
    public void onClickOk() {
        JSONObject hiddenCategory = new JSONObject();

        for (CategoryModel categoryModel : categories){
            try {
                if (categoryModel.isHidden())
                    hiddenCategory.put(categoryModel.getId()+categoryModel.getName(), "1");
            } catch (Exception e) {
            }
        }
        listener.onUpdateCategories(hiddenCategory);
    }
}
