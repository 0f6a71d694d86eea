/*
 * Drives HomeActivity's sound tab under Robolectric. The home screen is launched through
 * AndroidHost before each test and destroyed through the same controller after it. Each test acts
 * on real views (pager grids, the play/stop and clear buttons, dialogs) and then checks both the
 * views and the MediaPlayerService held by MediaPlayerServiceManager. Clicks post their work to
 * the main looper, so every action is followed by idle() or idleFor(...) before anything is
 * asserted; idleFor also moves the looper's clock, which is how the timer and the delayed tutorial
 * are reached. Pages are found by the id of their first sound, not by pager position, because a
 * page far from the current one is not attached and cannot be found.
 */
package jp.co.fenvelin.android.gussurin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.AndroidHost;
import jp.co.fenvelin.android.gussurin.activities.HomeActivity;
import jp.co.fenvelin.android.gussurin.adapter.MusicPagerAdapter;
import jp.co.fenvelin.android.gussurin.fragments.SettingFragment;
import jp.co.fenvelin.android.gussurin.fragments.WebViewFragment;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;
import jp.co.fenvelin.android.gussurin.utils.SharedPreferenceWrapper;
import jp.co.fenvelin.android.gussurin.views.IndicatorView;
import jp.co.fenvelin.android.gussurin.views.PopupSeekBar;

/** HomeActivity's sound tab, with MediaPlayerService bound as the app binds it. */
@RunWith(RobolectricTestRunner.class)
public class SoundTabTest {
    /**
     * Kept so close() can take the same activity through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity activity;

    /**
     * Starts the host first, then launches the home screen and keeps its activity for view
     * lookups.
     */
    @Before
    public void launch() throws Exception {
        AndroidHost.start();
        home = AndroidHost.launchHome();
        activity = home.get();
    }

    @After
    public void close() {
        // Destroys the activity after each test, so no test sees views, fragments or dialogs left
        // by the one before.
        home.pause().stop().destroy();
    }

    /**
     * Runs every task already due on the main looper without moving its clock; work posted with a
     * delay needs idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever the manager holds at the time of the call. After
     * MediaPlayerServiceManager.close() the app's own buttons report that the service could not be
     * reached.
     */
    private static MediaPlayerService service() {
        return MediaPlayerServiceManager.getService();
    }

    /**
     * The return type is inferred from the assignment, so a wrong id or view type fails with a
     * ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The grid of the pager page whose first sound has this id. */
    private GridView page(int firstMusicId) {
        // Searches the whole window, so it returns null when no attached grid starts with that
        // sound, as page(1) does once the pager has jumped to its last page.
        return find(activity.getWindow().getDecorView(), firstMusicId);
    }

    /**
     * Depth-first search that tests a view before its children and returns the first match in
     * child order; a grid whose first item has another id is passed over without searching its
     * children.
     */
    private static GridView find(View view, int firstMusicId) {
        if (view instanceof GridView && ((BackgroundMusic) ((GridView) view).getItemAtPosition(0)).getMusicId() == firstMusicId) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = find(((ViewGroup) view).getChildAt(i), firstMusicId);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /**
     * Passes the cell view at that child index together with the same position, then idles so the
     * work the click posts has run before the caller asserts.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
    }

    /**
     * A cell marks its sound as playing through the selected state of its grid_image child, not
     * through the cell itself.
     */
    private static boolean selected(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.grid_image).isSelected();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads a TextView inside the dialog of the DialogFragment with that tag; it fails with a
     * NullPointerException if no such fragment is showing.
     */
    private String text(String dialogTag, int id) {
        return ((TextView) ((DialogFragment) fragment(dialogTag)).getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void gridPlaysASoundAtTheBarsVolumeStopsItOnASecondTapAndRefusesASixth() {
        ViewPager pager = view(R.id.music_pager);
        IndicatorView indicator = view(R.id.indicator);
        // The full list gives 6 pages, while the first 18 sounds alone give 2, which is 9 sounds a
        // page: 46 sounds make 5 full pages of 9 (45 sounds) plus a sixth that holds only sound
        // 46.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, new MusicPagerAdapter(activity.getSupportFragmentManager(), BackgroundMusic.getBackgroundMusicList().subList(0, 18)).getCount());
        assertEquals(6, indicator.getNumOfViews());
        assertEquals(9, page(1).getCount());
        // Jumping without smooth scrolling moves the indicator to 5 at once, attaches the last
        // page and detaches the first one, so page(1) is null.
        pager.setCurrentItem(5, false);
        idle();
        assertEquals(5, indicator.getPosition());
        assertEquals(1, page(46).getCount());
        assertNull(page(1));
        pager.setCurrentItem(0, false);
        idle();
        GridView grid = page(1);
        assertEquals("夜のオルゴール", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());

        // Tapping the second cell plays sound 2; the three seconds of clock let playback that
        // starts after a delay count as playing.
        tap(grid, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(service().isPlayingMusic(2));
        assertTrue(selected(grid, 1));
        // The volume popup is added as the last child of the page root, after the grid; moving its
        // bar to 90 sets the volume of the only playing sound to 90.
        ViewGroup pageRoot = (ViewGroup) grid.getParent();
        PopupSeekBar popup = (PopupSeekBar) pageRoot.getChildAt(pageRoot.getChildCount() - 1);
        popup.getSeekBar().setProgress(90);
        assertEquals(90, (int) service().getPlayingMusics().get(0).getVolume());

        // A second tap on the same cell stops the sound, clears its selection and removes the
        // popup, so the page root holds only its grid again.
        tap(grid, 1);
        assertFalse(service().playingMusic(2));
        assertFalse(selected(grid, 1));
        assertEquals(1, pageRoot.getChildCount());

        // Sound 2 was stopped above, so these six taps try six new sounds. Only five are added;
        // the sixth, sound 6, is refused with the limit toast and its cell stays unselected.
        for (int position = 0; position < 6; position++) {
            tap(grid, position);
        }
        assertEquals(5, service().getAddedMusicCount());
        assertFalse(service().playingMusic(6));
        assertFalse(selected(grid, 5));
        assertEquals(activity.getString(R.string.music_add_limit_text), ShadowToast.getTextOfLatestToast());

        // With the service closed, a tap on the second page's grid and a click on each of the
        // three buttons all show the service-failure toast. ShadowToast.reset() before each click
        // makes sure the assertion sees that button's own toast.
        MediaPlayerServiceManager.close();
        tap(page(10), 0);
        assertEquals(activity.getString(R.string.music_add_limit_get_service_failed), ShadowToast.getTextOfLatestToast());
        for (int button : new int[]{R.id.clear_button, R.id.music_play_stop_button, R.id.timer_button}) {
            ShadowToast.reset();
            view(button).performClick();
            idle();
            assertEquals(activity.getString(R.string.music_add_limit_get_service_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aLockedSoundOpensItsConditionsDialogWithShareOrTheStorePage() {
        // Saving both conditions as not installed locks the sounds they unlock, so their cells get
        // a lock icon.
        for (int colour : new int[]{SharedCondition.Green, SharedCondition.Pink}) {
            SharedCondition condition = SharedCondition.getConditionById(colour);
            condition.setInstalled(false);
            condition.save();
        }
        ViewPager pager = view(R.id.music_pager);
        // Page 2 starts at sound 19 (2 × 9 + 1). Its first cell holds only its content view, while
        // its third cell has a second child, the lock icon.
        pager.setCurrentItem(2);
        idle();
        GridView grid = page(19);
        assertEquals(1, ((FrameLayout) grid.getChildAt(0)).getChildCount());
        View lock = ((FrameLayout) grid.getChildAt(2)).getChildAt(1);
        assertEquals(R.mipmap.lock_icon_01, shadowOf(((ImageView) lock).getDrawable()).getCreatedFromResId());

        // Clicking the lock opens the "release_dialog" fragment listing the sounds the condition
        // unlocks. The height check makes sure the listed text fits inside its view.
        lock.performClick();
        idle();
        assertTrue(text("release_dialog", R.id.condition_text).contains("「ひぐらし」「水琴窟」「ハープ」「秒針」\nの4つの音"));
        TextView condition = ((DialogFragment) fragment("release_dialog")).getDialog().findViewById(R.id.condition_text);
        assertTrue(condition.getLayout().getHeight() <= condition.getHeight());
        // The Green condition's button shares: it starts a chooser and then counts Green as done,
        // so checkAppInstalled turns true.
        assertEquals(activity.getString(R.string.release_dialog_button_share), text("release_dialog", R.id.button));
        ((DialogFragment) fragment("release_dialog")).getDialog().findViewById(R.id.button).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(SharedCondition.checkAppInstalled(activity, SharedCondition.Green));

        // Page 3 starts at sound 28. The Pink condition's dialog offers a download, and its button
        // opens the store page of that app's package.
        pager.setCurrentItem(3);
        idle();
        assertEquals(2, ((FrameLayout) page(28).getChildAt(0)).getChildCount()); // one lock, however often the cell was bound
        ((FrameLayout) page(28).getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertTrue(text("release_dialog", R.id.condition_text).contains("「ラブ育」"));
        assertEquals(activity.getString(R.string.release_dialog_button_download), text("release_dialog", R.id.button));
        ((DialogFragment) fragment("release_dialog")).getDialog().findViewById(R.id.button).performClick();
        idle();
        assertEquals("market://details?id=jp.co.fenvelin.android.love_iku_note",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // with no store app installed, the button tells so instead of crashing
        shadowOf(activity.getApplication()).checkActivities(true);
        ((FrameLayout) page(28).getChildAt(0)).getChildAt(1).performClick();
        // The lock is clicked again, because the button click above has closed the dialog.
        idle();
        ((DialogFragment) fragment("release_dialog")).getDialog().findViewById(R.id.button).performClick();
        idle();
        assertEquals(activity.getString(R.string.release_dialog_store_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSoundWhoseFileCannotBeOpenedIsNotAdded() {
        // The third sound on the first page is given a data source that throws IOException when it
        // is opened. The path is built as the music directory plus the sound's resource path, the
        // same way the player's source is built, so the registered source matches.
        BackgroundMusic missing = (BackgroundMusic) page(1).getItemAtPosition(2);
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity,
                Uri.parse(new CommonUtils(activity).getMusicDir() + missing.getMusicResourcePath())), new IOException("missing"));
        tap(page(1), 2);
        assertFalse(service().playingMusic(missing.getMusicId()));
    }

    @Test
    public void playStopPausesAndRestartsEverySoundAndClearRemovesThemAll() {
        // Collects every MediaPlayer created during the test, so that after clear each one can be
        // checked to have reached the END state.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GridView grid = page(1);
        CheckBox playStop = view(R.id.music_play_stop_button);
        // Starting and then stopping sound 1 leaves nothing playing, and the play/stop box shows
        // checked; once sounds 1 and 4 play it is unchecked.
        tap(grid, 0);
        tap(grid, 0);
        assertTrue(playStop.isChecked());
        tap(grid, 0);
        tap(grid, 3);
        assertFalse(playStop.isChecked());

        // The first click pauses both sounds and checks the box; the second click restarts both.
        playStop.performClick();
        idle();
        assertTrue(playStop.isChecked());
        assertFalse(service().isPlayingMusic(1) || service().isPlayingMusic(4));
        playStop.performClick();
        idle();
        assertTrue(service().isPlayingMusic(1) && service().isPlayingMusic(4));

        // Clear removes every added sound, puts every created player in the END state, and leaves
        // the grid's cells unselected when it is looked up again.
        view(R.id.clear_button).performClick();
        idle();
        assertEquals(0, service().getAddedMusicCount());
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        grid = page(1);
        assertFalse(selected(grid, 0) || selected(grid, 3));
    }

    @Test
    public void timerDialogShowsTheTimerSetsItAndPausesEverySoundWhenItRunsOut() {
        // a sound longer than the timer: looping a short one over hours of idling never ends
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3 * 60 * 60 * 1000, 0));
        // Sound 1 plays before the timer dialog opens; the dialog title then shows a 180-minute
        // timer that the test never set.
        tap(page(1), 0);
        View timer = view(R.id.timer_button);
        timer.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("タイマー：180分に設定中", title(dialog.getWindow().getDecorView()));
        // Item 0 clears the timer, which the service then reports as 0.
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(0, service().getTimer());

        timer.performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.timer_no_set_text), title(dialog.getWindow().getDecorView()));
        // Item 3 sets 90 minutes, kept by the service in seconds: 90 × 60 = 5400. After 89 minutes
        // of clock the sound still plays; one more minute pauses it.
        dialog.getListView().performItemClick(null, 3, 0);
        idle();
        assertEquals(90 * 60, service().getTimer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89));
        assertTrue(service().isPlayingMusic(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(service().isPlayingMusic(1));
    }

    /** The dialog's custom title: the first text its window shows. */
    private static String title(View view) {
        // Depth-first search that returns the first shown, non-empty TextView, or null when the
        // window has none.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = title(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void hardwareVolumeBarFollowsAndSetsTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = view(R.id.hardware_volume);
        // The bar's range is the music stream's full range. A volume-changed broadcast moves the
        // bar to the stream's level, and moving the bar sets the stream without any idling.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertEquals(3, bar.getProgress());
        bar.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void shareOffersTheChooserAndOpensTheShareConditionsSounds() {
        // Green is saved as not installed, so sharing has a condition to unlock.
        SharedCondition condition = SharedCondition.getConditionById(SharedCondition.Green);
        condition.setInstalled(false);
        condition.save();
        view(R.id.share_button).performClick();
        idle();
        // The chooser wraps an ACTION_SEND intent carrying the share text. Afterwards Green counts
        // as done, and the "release_complete" dialog names the four sounds it unlocks.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(SharedCondition.checkAppInstalled(activity, SharedCondition.Green));
        assertTrue(text("release_complete", R.id.complete_text).startsWith("「ひぐらし」「水琴窟」「ハープ」「秒針」\nの4つの音"));
    }

    @Test
    public void musicTutorialShowsOnceOnTheFirstPage() {
        // One second after launch the "recommend" tutorial is showing, and its preference flag is
        // already stored as false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment tutorial = (DialogFragment) fragment("recommend");
        assertNotNull(tutorial);
        assertFalse(SharedPreferenceWrapper.getBoolean(activity, SharedPreferenceWrapper.KEY_SHOW_MUSIC_TUTORIAL, true));
        ((AlertDialog) tutorial.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Selecting the sound tab again and waiting two seconds does not bring the tutorial back,
        // because the stored flag is now false.
        view(R.id.tab_sound).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(fragment("recommend"));
    }

    @Test
    public void presentsShowTheUnseenCountOpenTheWebScreenOrTheBrowserAndBackClosesIt() throws Exception {
        View button = view(R.id.present_button);
        // The present button appears only once the presents have loaded, so the test waits up to
        // ten seconds for it to become visible.
        AndroidHost.waitUntil(() -> button.getVisibility() == View.VISIBLE, 10_000);
        TextView mark = view(R.id.new_mark);
        // The badge counts 3 unseen presents and is drawn above the button, which needs a higher
        // Z.
        assertEquals("3", mark.getText().toString());
        assertTrue(mark.getZ() > button.getZ());
        button.performClick();
        idle();
        View list = view(R.id.balloon_back);
        assertEquals(View.VISIBLE, list.getVisibility());

        ListView presents = view(R.id.present_list);
        // Opening the first present lowers the count to 2 and shows its page in a WebViewFragment
        // tagged "web", with the address passed in the "args_url" argument. Back closes only that
        // screen and hides the list; the activity keeps running.
        presents.performItemClick(presents.getChildAt(0), 0, 0);
        idle();
        assertEquals("2", mark.getText().toString());
        assertTrue(fragment("web") instanceof WebViewFragment);
        assertEquals("https://ads.example/present/p1", fragment("web").getArguments().getString("args_url"));
        activity.onBackPressed();
        idle();
        assertNull(fragment("web"));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());

        // The second present lowers the count to 1 and opens its address outside the app, without
        // adding a "web" fragment.
        presents.performItemClick(presents.getChildAt(1), 1, 0);
        idle();
        assertEquals("1", mark.getText().toString());
        assertNull(fragment("web"));
        assertEquals("https://ads.example/present/p2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void soundTabComesFirstBackPopsStackedScreensAndTheSettingTabReplacesIt() {
        assertTrue(view(R.id.tab_sound).isSelected());
        // The favourite list is stacked over the sound tab, so back removes only that list and the
        // activity keeps running.
        view(R.id.favorite_button).performClick();
        idle();
        assertNotNull(fragment("favorite_list"));
        activity.onBackPressed();
        idle();
        assertNull(fragment("favorite_list"));
        assertFalse(activity.isFinishing());

        CheckBox playStop = view(R.id.music_play_stop_button);
        // The setting tab replaces the sound tab, and its selected state moves with it.
        view(R.id.tab_setting).performClick();
        idle();
        assertTrue(fragment("tab_setting") instanceof SettingFragment);
        assertNull(fragment("tab_sound"));
        service().removeMusic(1); // the service tells its listener that nothing plays
        assertFalse(playStop.isChecked()); // the gone tab is not told
        assertEquals(Collections.singletonList(fragment("tab_setting")), activity.getSupportFragmentManager().getFragments()); // no page outlives its pager
        assertTrue(view(R.id.tab_setting).isSelected());
        assertFalse(view(R.id.tab_sound).isSelected());
        // With no stacked screen left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
