/*
 * Checks what loading the panel's playlist through the Playlists screen leaves behind: the server
 * url, credentials, expiry and category lists in preferences; the channels, movies and series in
 * Realm; and the stream URL the API client builds. A refused login must end in the check-URL toast
 * instead. Each test starts its own panel and stops it afterwards.
 */
package tv.cap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.Realm;
import standin.XtreamPanel;
import tv.cap.player.apps.Constants;
import tv.cap.player.apps.XtreamPlayerAPP;
import tv.cap.player.helper.SharedPreferenceHelper;
import tv.cap.player.models.CategoryModel;
import tv.cap.player.models.EPGChannel;
import tv.cap.player.models.MovieModel;
import tv.cap.player.models.SeriesModel;

/** Loading an Xtream Codes playlist through the Playlists screen. */
@RunWith(RobolectricTestRunner.class)
public class XtreamLoadingTest {
    private XtreamPanel panel;

    @Before
    public void setUp() throws Exception {
        TestSupport.setAndroidId();
        panel = TestSupport.startPanel();
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    @Test
    public void loadingFillsPreferencesAndStore() {
        TestSupport.loadPanel(panel);

        SharedPreferenceHelper helper = new SharedPreferenceHelper(TestSupport.context());
        assertEquals(panel.url(), helper.getSharedPreferenceServerUrl());
        assertEquals("user", helper.getSharedPreferenceUsername());
        assertEquals("pass", helper.getSharedPreferencePassword());
        assertNotEquals(0, helper.getSharedPreferenceExpireDate());
        List<CategoryModel> live = helper.getSharedLiveCategoryModels();
        // The live categories start with the entry whose id is Constants.all_id, and the panel's
        // News category is at index 3.
        assertEquals(Constants.all_id, live.get(0).getId());
        assertEquals("News", live.get(3).getName());
        // In the series categories, the favourites entry is at index 1.
        assertEquals(Constants.fav_id, helper.getSharedSeriesCategoryModels().get(1).getId());

        Realm realm = Realm.getDefaultInstance();
        // These counts match the panel data under src/test/resources/panel: five channels, three
        // movies, and series 501 named Harbor Lights.
        assertEquals(5, realm.where(EPGChannel.class).findAll().size());
        assertEquals(3, realm.where(MovieModel.class).findAll().size());
        assertEquals("Harbor Lights", realm.where(SeriesModel.class).equalTo("series_id", "501").findFirst().getName());
        // The live URL is the panel url, then live, user, pass and the stream id, with the
        // extension after a dot.
        assertEquals(panel.url() + "/live/user/pass/101.ts",
                XtreamPlayerAPP.instance.getApiClient().buildLiveStreamURL("user", "pass", "101", "ts"));
    }

    @Test
    public void refusedLoginAsksToCheckTheUrl() {
        // loadPlaylist waits for any toast, so only this text check tells the refused login apart
        // from a successful load.
        TestSupport.loadPlaylist(TestSupport.getPhp(panel, "user", "wrong"));
        assertEquals("Please check your URL", ShadowToast.getTextOfLatestToast());
    }
}
