/*
 * Launches the splash screen on a fresh install and checks what first boot writes. That is the
 * sound list, the one default favourite group with its sounds and volumes, and a condition for
 * each colour id. The test waits for the first-boot flag to turn false before reading any of the
 * models.
 */
package jp.co.fenvelin.android.gussurin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.AndroidHost;
import jp.co.fenvelin.android.gussurin.activities.SplashActivity;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;
import jp.co.fenvelin.android.gussurin.utils.MyApplication;
import jp.co.fenvelin.android.gussurin.utils.SharedPreferenceWrapper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchStoresTheSoundsTheDefaultFavouriteAndTheConditions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application class comes from the manifest, and the test depends on it being
        // MyApplication.
        assertTrue(app instanceof MyApplication);
        AndroidHost.start();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The flag reads true when unset, so the wait ends only once first boot has written false.
        // The wait's limit is 10_000.
        AndroidHost.waitUntil(() -> !SharedPreferenceWrapper.getBoolean(app, SharedPreferenceWrapper.KEY_FIRST_BOOT, true), 10_000);

        List<BackgroundMusic> musics = BackgroundMusic.getBackgroundMusicList();
        assertEquals(46, musics.size());
        assertEquals("夜のオルゴール", musics.get(0).getName());
        assertEquals("kosame.mp3", musics.get(45).getMusicResourcePath());

        List<FavoriteMusicGroup> groups = FavoriteMusicGroup.getFavoriteMusicGroupList();
        assertEquals(1, groups.size());
        assertEquals("リラックス", groups.get(0).getName());
        // The group stores its sounds as comma-separated ids, and the two FavoriteMusic rows below
        // match them in the same order.
        assertEquals("17,18", groups.get(0).getFavoriteMusics());
        List<FavoriteMusic> favourites = FavoriteMusic.getFavoriteMusics(groups.get(0).getId());
        assertEquals(2, favourites.size());
        assertEquals(17, favourites.get(0).getMusicId());
        assertEquals(20, favourites.get(0).getVolume());
        assertEquals(18, favourites.get(1).getMusicId());
        assertEquals(50, favourites.get(1).getVolume());

        // Walks every id from Green through Orange inclusive, so each id in that range must have a
        // condition whose colour id is itself.
        for (int colour = SharedCondition.Green; colour <= SharedCondition.Orange; colour++) {
            assertEquals(colour, SharedCondition.getConditionById(colour).getColorId());
        }
        assertFalse(SharedPreferenceWrapper.getBoolean(app, SharedPreferenceWrapper.KEY_FIRST_BOOT, true));
        splash.pause().stop().destroy();
    }
}
