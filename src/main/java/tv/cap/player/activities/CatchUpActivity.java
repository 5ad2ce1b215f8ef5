/*
 * Shows the archive of the channel saved as the selected one in preferences and hands the chosen
 * programme to the player. onCreate reads the channel and credentials from SharedPreferenceHelper,
 * wires the back button and the list, then starts getCatchUpEpg. Retrofit's asynchronous callback
 * passes the listings to showCatchUpEpg, which keeps only started programmes. The click handler
 * relies on catchUpEpgList and the adapter rows sharing the same indexes.
 */
package tv.cap.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.cap.player.R;
import tv.cap.player.apps.XtreamPlayerAPP;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CatchUpEpg;
import tv.cap.player.models.CatchUpEpgResponse;
import tv.cap.player.models.SelectedChannel;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

/**
 * Archived programmes of the channel chosen in ReplayActivity; choosing one plays it in
 * CatchUpPlayActivity.
 */
public class CatchUpActivity extends AppCompatActivity {
    SharedPreferenceHelper sharedPreferenceHelper;
    SelectedChannel selectedChannel;
    ImageButton btn_back;
    TextView txt_name;
    ListView list;
    /**
     * Parallel to the adapter rows: entry i is the programme shown in row i. It stays empty until
     * a response arrives.
     */
    List<CatchUpEpg> catchUpEpgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The selected channel must already be stored, because its name and stream id are read
        // without a null check.
        selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(v -> finish());
        txt_name = findViewById(R.id.txt_name);
        txt_name.setText(selectedChannel.getChannel_name());
        list = findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The player reads the list back from the preferences and plays entry item_pos.
            sharedPreferenceHelper.setSharedPreferenceCatchUpModels(catchUpEpgList);
            Intent intent = new Intent(CatchUpActivity.this, CatchUpPlayActivity.class);
            intent.putExtra("item_pos", position);
            startActivity(intent);
        });
        getCatchUpEpg();
    }

    private void getCatchUpEpg() {
        // The server URL and credentials come from preferences, and the stream id comes from the
        // selected channel.
        Call<CatchUpEpgResponse> responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                .get_simple_data_table(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), selectedChannel.getStream_id());
        responseCall.enqueue(new Callback<CatchUpEpgResponse>() {
            @Override
            public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                // A missing body or listing leaves the list empty, as does a failure, since
                // onFailure does nothing.
                if (response.body() != null && response.body().getEpg_listings() != null) {
                    showCatchUpEpg(response.body().getEpg_listings());
                }
            }

            @Override
            public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {

            }
        });
    }

    private void showCatchUpEpg(List<CatchUpEpg> epgList) {
        // The response can arrive after the screen has closed; the views are then left untouched.
        if (isFinishing()) return;
        // Only programmes that have started are archived; the clock is moved onto the EPG clock
        // as in Utils.findNowEvent.
        long timestamp = System.currentTimeMillis() - XtreamPlayerAPP.SERVER_OFFSET;
        catchUpEpgList = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        for (CatchUpEpg catchUpEpg : epgList) {
            // Start strings must have the form "yyyy-MM-dd HH:mm:ss". A programme starting exactly
            // at the adjusted time is kept, so the one on air is included.
            if (Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", catchUpEpg.getStart()).getTime() <= timestamp) {
                catchUpEpgList.add(catchUpEpg);
                lines.add(Utils.getLocalTime(catchUpEpg.getStart()) + " " + catchUpEpg.getTitle());
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, lines));
        // The programme on air is marked and scrolled to.
        int now_pos = Utils.findNowEvent(catchUpEpgList);
        if (now_pos != -1) {
            list.setItemChecked(now_pos, true);
            list.setSelection(now_pos);
        }
        // Focus is put on the list so the remote's D-pad can move through it at once.
        list.requestFocus();
    }
}
