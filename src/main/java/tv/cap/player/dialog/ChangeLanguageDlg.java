/*
 * Dialog listing the languages from Utils in a ListView. Picking one stores the choice in shared
 * preferences, applies the locale to the owning activity and closes the dialog.
 */
package tv.cap.player.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.List;

import tv.cap.player.R;
import tv.cap.player.adapter.ChangeLanguageListAdapter;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.utils.Utils;

public class ChangeLanguageDlg extends MyDialog {

    ListView languages_list;
    ChangeLanguageListAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<String> languages;

    Context context;
    /**
     * The context passed here must be an Activity, because the item click handler casts it to one.
     */
    public ChangeLanguageDlg(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dlg_change_language);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        languages_list = findViewById(R.id.languages_list);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        languages = Utils.getLanguageList(getContext());

        adapter = new ChangeLanguageListAdapter(getContext(), languages);
        languages_list.setAdapter(adapter);

        languages_list.setOnItemClickListener((parent, view, position, id) -> {
            // The row id reported by the adapter is saved, not the list position, and it is
            // written before the locale is applied.
            sharedPreferenceHelper.setSharedPreferenceLanguagePosition((int) id);
            Utils.setLocale((Activity) this.context,  Utils.getLanguageCode(context));
            dismiss();
        });
    }
}
