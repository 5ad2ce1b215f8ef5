/*
 * Dialog listing the resolutions from Utils, with the current choice passed to the adapter as
 * position. A click reports the clicked index to the optional listener and then always closes the
 * dialog.
 */
package tv.cap.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.List;

import tv.cap.player.R;
import tv.cap.player.adapter.ResolutionListAdapter;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.utils.Utils;

public class VideoResolutionListDlg extends MyDialog {
    OnItemClickListener listener;
    ResolutionListAdapter adapter;
    ListView resolution_list;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<String> resolutions;
    Context context;

    /**
     * Receives the index in the resolutions list, not a resolution value.
     */
    public interface OnItemClickListener{
        void onClick(int position);
    }

    public VideoResolutionListDlg(Context context, int position) {
        super(context);
        this.context =context;

        setContentView(R.layout.dlg_video_resolution);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        resolution_list = findViewById(R.id.resolution_list);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        resolutions = Utils.getResolutionsList();

        adapter = new ResolutionListAdapter(getContext(), resolutions, position);
        resolution_list.setAdapter(adapter);

        resolution_list.setOnItemClickListener((parent, view, index, id) -> {
            // The listener is optional and set after construction, so a click with no listener set
            // still closes the dialog.
            if (listener!=null)
                listener.onClick(index);

            dismiss();
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
