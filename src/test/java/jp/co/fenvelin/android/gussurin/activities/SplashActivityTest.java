/*
 * Launches SplashActivity under Robolectric against MusicServer, whose answer each test sets, and
 * follows it until HomeActivity is started. Every controller created is kept in started so that
 * tearDown can destroy it, after the server has been set back to its normal answer. The tests
 * cover the first download and unpacking of the sounds, a failed or broken download with its retry
 * dialog, leaving and coming back during the download, a later launch that skips the download, and
 * moving favourites out of a version-1 database. Before stepping further, the tests idle the main
 * looper until the donut progress shows, which marks the start of the download.
 */
package jp.co.fenvelin.android.gussurin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import host.MusicServer;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.lib.KNFirebaseUtil;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;
import jp.co.fenvelin.android.gussurin.utils.BackgroundMusicFactory;
import jp.co.fenvelin.android.gussurin.utils.MusicDownloadService;
import jp.co.fenvelin.android.gussurin.utils.SharedConditionFactory;
import jp.co.fenvelin.android.gussurin.utils.SharedPreferenceWrapper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller created by a test, destroyed in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AndroidHost.start();
    }

    @After
    public void tearDown() {
        // Sets the server back to its normal answer first, so a failing answer set by one test is
        // not seen by the next.
        MusicServer.answer();
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        started.add(splash);
        return splash;
    }

    private void waitForHome(ActivityController<SplashActivity> splash) throws Exception {
        // Waits up to thirty seconds for the splash screen to start an activity, then has the host
        // launch HomeActivity from it and tracks that controller too.
        AndroidHost.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 30_000);
        started.add(AndroidHost.launchStarted(splash.get(), HomeActivity.class));
    }

    private int mp3Files() {
        // listFiles returns null when the files directory does not exist yet; that case counts as
        // zero files.
        File[] files = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".mp3"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void firstLaunchDownloadsAndUnpacksTheSoundsThenOpensHome() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        DonutProgress progress = splash.get().findViewById(R.id.donut_progress);
        while (progress.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The progress stays at 0 until the started services run. Once they do, it reaches 100, 46
        // mp3 files are unpacked, the archive is deleted, and the splash screen starts home and
        // finishes.
        assertEquals(0, progress.getProgress());
        AndroidHost.runStartedServices();
        assertEquals(100, progress.getProgress());
        assertEquals(46, mp3Files());
        assertFalse(new File(app.getFilesDir(), MusicDownloadService.ZIP_FILE_NAME01).exists());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash.get()).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aFailedDownloadAsksToRetryOrCancel() throws Exception {
        // A not-found answer brings up the transmission error dialog, and its negative button
        // finishes the splash screen.
        MusicServer.answerNotFound();
        ActivityController<SplashActivity> cancelled = launch();
        AndroidHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10_000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.transmission_error_dialog_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.get().isFinishing());
        cancelled.pause().stop().destroy(); // as Android destroys a finished activity
        // Removed so tearDown does not destroy this controller a second time.
        started.remove(cancelled);

        // With the server down, the new splash screen shows a new error dialog, distinct from the
        // first one. The server is then set to answer normally before retry is clicked, so the
        // retry downloads the archive and reaches home.
        MusicServer.goDown();
        ActivityController<SplashActivity> retried = launch();
        while (retried.get().findViewById(R.id.donut_progress).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle(); // until the new splash has started the download
        }
        AndroidHost.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog, 10_000);
        MusicServer.answer();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForHome(retried);
        assertEquals(46, mp3Files());
    }

    @Test
    public void leavingDuringTheDownloadAndComingBackStillOpensHome() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        while (splash.get().findViewById(R.id.donut_progress).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopping and then restarting the activity in the middle of the download must not lose
        // it: home still opens with all 46 files.
        splash.pause().stop();
        splash.restart().start().resume();
        waitForHome(splash);
        assertEquals(46, mp3Files());
    }

    @Test
    public void aBrokenArchiveAsksToRetryAndKeepsTheAppsOtherFiles() throws Exception {
        // A file the download does not own is created first. After the broken archive it still
        // exists, while the archive file itself has been removed.
        File other = new File(app.getFilesDir(), "other.json");
        app.getFilesDir().mkdirs();
        assertTrue(other.createNewFile());
        MusicServer.answerBroken();
        ActivityController<SplashActivity> splash = launch();
        AndroidHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10_000);
        assertTrue(other.exists());
        assertFalse(new File(app.getFilesDir(), MusicDownloadService.ZIP_FILE_NAME01).exists());

        MusicServer.answer();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForHome(splash);
        assertEquals(46, mp3Files());
    }

    @Test
    public void aLaterLaunchSkipsTheDownloadRefreshesTheConditionsAndStoresTheInstallationId() throws Exception {
        // The first launch completes normally. Clearing the stored key and saving Pink as not
        // installed then shows whether the next launch restores both.
        waitForHome(launch());
        KNFirebaseUtil.setMamabKey(app, null);
        SharedCondition pink = SharedCondition.getConditionById(SharedCondition.Pink);
        pink.setInstalled(false);
        pink.save();

        ActivityController<SplashActivity> later = launch();
        waitForHome(later);
        // The later launch hides the progress because it does not download. It marks Pink as
        // installed again and stores the installation id returned by FirebaseInstallations as the
        // key.
        assertEquals(View.GONE, later.get().findViewById(R.id.donut_progress).getVisibility());
        assertTrue(SharedCondition.checkAppInstalled(app, SharedCondition.Pink));
        Task<String> id = FirebaseInstallations.getInstance().getId();
        AndroidHost.waitUntil(() -> id.isComplete() && KNFirebaseUtil.getMamabKey(app) != null, 10_000);
        assertEquals(id.getResult(), KNFirebaseUtil.getMamabKey(app));
    }

    /** The old app's gussurin.db with its two favourite tables holding these rows. */
    private void oldDatabase(String groups, String musics) {
        // Builds a version-1 database with the two favourite tables; the groups and musics
        // arguments are spliced in as the VALUES lists of the inserts.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("gussurin.db"), null);
        old.execSQL("CREATE TABLE favorite_mucis_groups (_id INTEGER PRIMARY KEY, favorite_musics TEXT, name TEXT)");
        old.execSQL("CREATE TABLE favorite_musics (_id INTEGER PRIMARY KEY, group_id INTEGER, music_id INTEGER, volume INTEGER)");
        old.execSQL("INSERT INTO favorite_mucis_groups VALUES " + groups);
        old.execSQL("INSERT INTO favorite_musics VALUES " + musics);
        old.setVersion(1);
        old.close();
    }

    @Test
    public void anUpgradeCopiesTheOldFavouritesUnderNewIds() throws Exception {
        // Old groups 3 and 5 hold three sounds between them. With first boot saved as false, the
        // launch copies the groups in order under new ids 1 and 2: group 1 keeps both its rows,
        // the second with volume 40, and group 2 gets sound 7.
        oldDatabase("(3, '1,2', '雨の夜'), (5, '7', '海')", "(1, 3, 1, 30), (2, 3, 2, 40), (3, 5, 7, 60)");
        SharedPreferenceWrapper.saveBoolean(app, SharedPreferenceWrapper.KEY_FIRST_BOOT, false);

        waitForHome(launch());
        List<FavoriteMusicGroup> groups = FavoriteMusicGroup.getFavoriteMusicGroupList();
        assertEquals(2, groups.size());
        assertEquals("雨の夜", groups.get(0).getName());
        assertEquals(Long.valueOf(1), groups.get(0).getId());
        assertEquals("1,2", groups.get(0).getFavoriteMusics());
        List<FavoriteMusic> rain = FavoriteMusic.getFavoriteMusics(1L);
        assertEquals(2, rain.size());
        assertEquals(40, rain.get(1).getVolume());
        assertEquals(7, FavoriteMusic.getFavoriteMusics(2L).get(0).getMusicId());
        assertEquals(46, BackgroundMusic.getBackgroundMusicList().size());
    }

    @Test
    public void theRepairMovesMisplacedFavouritesOnceOnALaterLaunch() throws Exception {
        oldDatabase("(3, '1', '雨の夜'), (5, '7', '海')", "(1, 3, 1, 30), (2, 5, 7, 60)");
        // An earlier version copied the groups under new ids but left their sounds on the old ones.
        SharedPreferenceWrapper.saveBoolean(app, SharedPreferenceWrapper.KEY_FIRST_BOOT, false);
        // Builds the state the repair expects: the sound list and conditions exist, groups 1 and 2
        // are saved, but their sound rows still point at old group ids 3 and 5.
        BackgroundMusicFactory.createMusicList();
        SharedConditionFactory.createCondition();
        for (String name : new String[]{"雨の夜", "海"}) {
            FavoriteMusicGroup group = new FavoriteMusicGroup();
            group.setName(name);
            group.save();
        }
        int[][] copied = {{3, 1}, {5, 7}};
        for (int[] row : copied) {
            FavoriteMusic music = new FavoriteMusic();
            music.setGroupId(row[0]);
            music.setMusicId(row[1]);
            music.save();
        }

        // The repair moves sound 1 to group 1 and sound 7 to group 2, then stores its flag as
        // false so it does not run on later launches.
        waitForHome(launch());
        assertEquals(1, FavoriteMusic.getFavoriteMusics(1L).get(0).getMusicId());
        assertEquals(7, FavoriteMusic.getFavoriteMusics(2L).get(0).getMusicId());
        assertFalse(SharedPreferenceWrapper.getBoolean(app, SharedPreferenceWrapper.KEY_FAVORITE_REPAIR, true));
    }
}
