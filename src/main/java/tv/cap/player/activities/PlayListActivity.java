/*
 * Lets the user pick, add and remove playlists tied to the device's MAC address, and loads the
 * chosen one. The grid is filled from the app info kept in shared preferences. Add and remove send
 * JSON to the playlist API and, on success, call refreshPlayListInfo, which fetches the updated
 * app info, stores it and refreshes the grid. changePlayList stores the selected index and then
 * either logs in with a username URL or reloads M3U data, both handled by the LoadingActivity
 * parent. The stored last position links the highlighted row, the reload decision after a change
 * and the row chosen for removal.
 */
package tv.cap.player.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.cap.player.BuildConfig;
import tv.cap.player.R;
import tv.cap.player.adapter.PlayListAdapter;
import tv.cap.player.apps.LoadingActivity;
import tv.cap.player.dialog.AddPlayListDlg;
import tv.cap.player.dialog.DeletePlayListDlg;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.AddPlaylistResponse;
import tv.cap.player.models.AppInfoModel;
import tv.cap.player.models.PlaylistInformationModel;
import tv.cap.player.models.RemovePlaylistResponse;
import tv.cap.player.remote.RetroClass;
import tv.cap.player.utils.Utils;

public class PlayListActivity extends LoadingActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    SimpleDateFormat year_format = new SimpleDateFormat("yyyy-MM-dd");
    SharedPreferenceHelper sharedPreferenceHelper;
    PlayListAdapter adapter;
    AppInfoModel appInfoModel;
    /**
     * playLists is the same URL list as appInfoModel's until a refresh replaces both; grid
     * positions index into it.
     */
    List<AppInfoModel.UrlModel> playLists;
    Button btnAddPlaylist, btnRemovePlaylist;
    RelativeLayout progress_bar;
    ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // App info is read from preferences here, not fetched; the server copy is only loaded
        // after an add or remove.
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        initView();
    }

    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        GridView play_list = findViewById(R.id.play_list);
        play_list.requestFocus();

        playLists = appInfoModel.getUrlList();
        adapter = new PlayListAdapter(this, playLists);
        play_list.setAdapter(adapter);
        play_list.setOnItemClickListener(this);
        // The highlighted row starts at the playlist last chosen in changePlayList.
        int position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        adapter.selectItem(position);
        TextView txt_mac_address = findViewById(R.id.mac_address);
        txt_mac_address.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());
        TextView txt_device_key = findViewById(R.id.device_key);
        txt_device_key.setText(appInfoModel.getDevice_key());

        try {
            Date date1 = year_format.parse(appInfoModel.getExpiredDate());
            // Date.getYear counts from 1900, so the date is shown only for years before 2440; a
            // later year, or a string that does not parse, leaves the field as laid out.
            if (date1.getYear() < 540) {
                TextView txt_expire = findViewById(R.id.txt_expire);
                txt_expire.setText(appInfoModel.getExpiredDate());
            }
        } catch (Exception e) {
        }

        btnAddPlaylist = findViewById(R.id.add_playlist);
        btnAddPlaylist.setOnClickListener(this);
        btnRemovePlaylist = findViewById(R.id.remove_playlist);
        btnRemovePlaylist.setOnClickListener(this);
        progress_bar = findViewById(R.id.progress_bar);
    }

    private void refreshPlayListInfo(int pos) {

        // The device fields are wrapped in a data object and the payload is marked non_encrypted.
        // pos is the index that was added or removed, and it decides below whether the active
        // playlist is reloaded.
        JSONObject jObjData = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            jObjData.put("mac_address", sharedPreferenceHelper.getSharedPreferenceMacAddress());
            jObjData.put("app_type", "android");
            jObjData.put("version", BuildConfig.VERSION_NAME);
            object.put("data", jObjData);
            object.put("non_encrypted", 1);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());

        RetroClass.getAPIService(RetroClass.PLAYLIST_API_URL).getPlaylistInformation(body)
                .enqueue(new Callback<PlaylistInformationModel>() {
                    @Override
                    public void onResponse(Call<PlaylistInformationModel> call, Response<PlaylistInformationModel> response) {
                        try {
                            // A missing body or missing data throws here and lands in the catch,
                            // which only hides the bar and reports the error.
                            appInfoModel = response.body().getData();
                            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);

                            playLists = appInfoModel.getUrlList();
                            adapter.setPlaylists(playLists);
                            // The app reloads into index 0 when only one playlist is left, or when
                            // the changed index is the one currently active, and highlights it.
                            // Otherwise the current selection is kept.
                            if (appInfoModel.getUrlList().size() == 1 || pos == sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition()) {
                                // After the first playlist is added, size becomes 1 and index 0
                                // loads; after removing index 1 while index 1 is active, index 0
                                // loads.
                                changePlayList(0);
                                adapter.selectItem(0);
                            }
                            progress_bar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress_bar.setVisibility(View.GONE);
                            Toast.makeText(PlayListActivity.this, "Something went wrong, please reload the app", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PlaylistInformationModel> call, Throwable t) {
                        progress_bar.setVisibility(View.GONE);
                        Toast.makeText(PlayListActivity.this, "Something went wrong, please reload the app", Toast.LENGTH_SHORT).show();
                        t.printStackTrace();
                        // doNextTask(false) hides the bar again and adds the check-URL error toast
                        // after the generic one.
                        doNextTask(false);
                    }
                });
    }

    private void addPlaylist(String playlist_name, String base_url, String username, String password) {

        JSONObject object = new JSONObject();
        try {
            // The Xtream-style get.php URL is built here, with the credentials URL-encoded.
            // changePlayList later recognises it by the "username" substring and routes it to
            // login instead of M3U parsing.
            String full_url = base_url + "/get.php?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&type=m3u_plus&output=ts";
            // Unlike the refresh request, these fields sit at the top level of the JSON, with no
            // data wrapper and no non_encrypted flag.
            object.put("mac_address", sharedPreferenceHelper.getSharedPreferenceMacAddress());
            object.put("app_type", "android");
            object.put("playlist_name", playlist_name);
            object.put("url", full_url);
        } catch (Exception e) {
        }
        // After a successful add the bar stays visible until the refresh callback hides it.
        progress_bar.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());

        RetroClass.getAPIService(RetroClass.PLAYLIST_API_URL).addPlaylist(body)
                .enqueue(new Callback<AddPlaylistResponse>() {
                    @Override
                    public void onResponse(Call<AddPlaylistResponse> call, Response<AddPlaylistResponse> response) {
                        try {
                            // An HTTP error has no body and throws here; a server "error" status
                            // shows its message.
                            if ("error".equals(response.body().getStatus())) {
                                progress_bar.setVisibility(View.GONE);
                                Toast.makeText(PlayListActivity.this, response.body().getErrorMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(PlayListActivity.this, "Your playlist successfully added and refreshing now", Toast.LENGTH_SHORT).show();
                            // The old size is the index the new playlist will take. With two
                            // playlists and index 1 active, pos is 2, which is neither the active
                            // index nor a one-item list, so the current playlist is not reloaded;
                            // adding the first playlist gives size 1 and loads it.
                            refreshPlayListInfo(appInfoModel.getUrlList().size());

                        } catch (Exception e) {
                            progress_bar.setVisibility(View.GONE);
                            e.printStackTrace();
                            Toast.makeText(PlayListActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddPlaylistResponse> call, Throwable t) {
                        progress_bar.setVisibility(View.GONE);
                        Log.e("response-onFailure", t.toString());
                        Toast.makeText(PlayListActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void removePlaylist(int pos) {


        JSONObject object = new JSONObject();
        try {
            object.put("mac_address", sharedPreferenceHelper.getSharedPreferenceMacAddress());
            object.put("app_type", "android");
            // The server identifies the playlist by the list id of the row at pos.
            object.put("id", playLists.get(pos).getListId());
        } catch (Exception e) {
        }
        progress_bar.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());

        RetroClass.getAPIService(RetroClass.PLAYLIST_API_URL).removePlaylist(body)
                .enqueue(new Callback<RemovePlaylistResponse>() {
                    @Override
                    public void onResponse(Call<RemovePlaylistResponse> call, Response<RemovePlaylistResponse> response) {
                        try {
                            // A server "error" status shows its message.
                            if ("error".equals(response.body().getStatus())) {
                                progress_bar.setVisibility(View.GONE);
                                Toast.makeText(PlayListActivity.this, response.body().getErrorMessage(), Toast.LENGTH_SHORT).show();
                            } else
                                refreshPlayListInfo(pos);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress_bar.setVisibility(View.GONE);
                            Toast.makeText(PlayListActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<RemovePlaylistResponse> call, Throwable t) {
                        // A failed call only logs and hides the bar, with no message to the user.
                        Log.e("response-onFailure", t.toString());
                        progress_bar.setVisibility(View.GONE);
                    }
                });
    }

    private void showAddPlaylistDlg() {
        Dialog addPlayListDlg = new AddPlayListDlg(this, new AddPlayListDlg.DialogUpdateListener() {
            @Override
            public void onAddPlaylist(Dialog dlg, String playlist_name, String base_url, String username, String password) {
                // The dialog closes before the request starts, so the progress bar shows the wait.
                dlg.dismiss();
                addPlaylist(playlist_name, base_url, username, password);
            }

            @Override
            public void onSkipClick(Dialog dlg) {
                dlg.dismiss();
            }
        });
        addPlayListDlg.show();
    }

    /**
     * id is a grid position, passed unchanged to removePlaylist once the user confirms.
     */
    private void showDeletePlaylistDlg(int id) {
        Dialog deletePlaylistDlg = new DeletePlayListDlg(this, new DeletePlayListDlg.DialogUpdateListener() {
            @Override
            public void onSubmitClick(Dialog dlg) {
                dlg.dismiss();
                removePlaylist(id);
            }

            @Override
            public void onSkipClick(Dialog dlg) {
                dlg.dismiss();
            }
        });
        deletePlaylistDlg.show();
    }

    @Override
    protected void doNextTask(boolean success){
        // Both outcomes hide the progress bar; success shows the reloaded message and failure the
        // check-URL error.
        progress_bar.setVisibility(View.GONE);
        if (success){
            Toasty.success(this, R.string.reloaded, Toast.LENGTH_SHORT).show();
        }
        else {
            Toasty.error(this, R.string.pls_check_your_url, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A position past the end of the URL list falls back to 0: with 3 playlists, position 3
        // becomes 0.
        if (appInfoModel.getUrlList().size() - 1 < position) position = 0;
        adapter.selectItem(position);
        changePlayList(position);
    }

    private void changePlayList(int pos) {
        // The index is stored before loading, even when the URL is null, so the stored last
        // position names the chosen row; refreshPlayListInfo compares against it.
        sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(pos);
        String url = appInfoModel.getUrlList().get(pos).getUrl();
        if (url != null) {
            progress_bar.setVisibility(View.VISIBLE);

            // Any URL containing username, such as the get.php URLs built by addPlaylist, goes to
            // login, and other URLs are reloaded as M3U. The ISM3U flag set here is read when
            // movie URLs are built for playback.
            if (url.contains("username")) {
                sharedPreferenceHelper.setSharedPreferenceISM3U(false);
                goToLogin(url);
            } else {
                sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                reloadM3UData(appInfoModel.getUrlList().get(pos).getUrl());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each of the three button ids maps to one action; clicks on other views do nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.add_playlist:
                showAddPlaylistDlg();
                break;
            case R.id.remove_playlist:
                // getFocusedItem gives the highlighted row, which is the active one.
                showDeletePlaylistDlg(adapter.getFocusedItem());
                break;
        }
    }
}
