/*
 * Runs the app's home screen, with its favourites list, sound tab and settings tab, through
 * clicks, touches and dialog buttons. It reads the results from the models, the playing service
 * and Robolectric's shadows. Each test starts a new HomeActivity through AndroidHost and destroys
 * it afterwards. idle runs the main looper for half a second after each action, so posted work and
 * dialogs appear. The default group, sound 17 at 20 and sound 18 at 50, is the starting data the
 * first two tests rely on. The sound tab's pages are found as GridViews inside the pager, and the
 * page that starts at sound id 1 is taken as the first.
 */
package jp.co.fenvelin.android.gussurin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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

import com.fenvelin.library.core.PRNoHeaderWebFragment;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AndroidHost;
import jp.co.fenvelin.android.gussurin.activities.HomeActivity;
import jp.co.fenvelin.android.gussurin.activities.MyWebActivity;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;
import jp.co.fenvelin.android.gussurin.views.PopupSeekBar;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndSettingsTest {
    /**
     * Controller for the screen under test, built before each test and destroyed after it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void launch() throws Exception {
        AndroidHost.start();
        home = AndroidHost.launchHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the sound tutorial shows first
    }

    @After
    public void close() {
        home.pause().stop().destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        home.get().findViewById(id).performClick();
        idle();
    }

    private ListView openFavourites() {
        click(R.id.favorite_button);
        // Rows are read from the list view of the fragment added under the favorite_list tag.
        return home.get().getSupportFragmentManager().findFragmentByTag("favorite_list").getView().findViewById(android.R.id.list);
    }

    @Test
    public void aTapPlaysAGroupInPlaceOfWhatPlaysAndOkOnALongPressDeletesIt() throws Exception {
        // Position 0 of the first page is sound 1, which starts at volume 100.
        tapSound(0);
        MediaPlayerService service = MediaPlayerServiceManager.getService();
        assertEquals("[1:100]", playing(service));
        ListView list = openFavourites();
        // The list has one header row above the groups, so the first group is child 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(home.get().getString(R.string.favorite_header_text), ((TextView) list.getChildAt(0)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("リラックス", ((TextView) row.findViewById(R.id.favorite_group_name)).getText().toString());
        GridView grid = row.findViewById(R.id.favorite_group_music_container);
        assertEquals(2, grid.getChildCount());

        // a long press only asks: lifting the finger plays nothing
        longPress(row.findViewById(R.id.click_view));
        // Cancel keeps the group and leaves sound 1 playing on its own.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, FavoriteMusicGroup.getFavoriteMusicGroupList().size());
        assertEquals("[1:100]", playing(service));

        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so their states can be counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // After two taps in a row, sound 1 has been replaced, not joined, by the group's two
        // sounds. Exactly two of the new players end up started.
        row.findViewById(R.id.click_view).performClick();
        row.findViewById(R.id.click_view).performClick();
        idle();
        assertEquals("[17:20, 18:50]", playing(service));
        assertEquals(2, players.stream().filter(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED).count());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.playing_check).getVisibility());
        assertEquals(Arrays.asList(17, 18), selectedSounds());
        // With the service closed, a tap cannot reach it and only shows a toast.
        MediaPlayerServiceManager.close();
        list.getChildAt(1).findViewById(R.id.click_view).performClick();
        assertEquals(home.get().getString(R.string.music_add_limit_get_service_failed), ShadowToast.getTextOfLatestToast());

        FavoriteMusicGroup group = FavoriteMusicGroup.getFavoriteMusicGroupList().get(0);
        // A long click opens the same dialog directly, without the touch sequence.
        list.getChildAt(1).findViewById(R.id.click_view).performLongClick();
        idle();
        assertEquals(home.get().getString(R.string.favorite_dialog_delete_text), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(FavoriteMusicGroup.getFavoriteMusicGroupList().isEmpty());
        // Deleting the group also deletes its FavoriteMusic rows.
        assertTrue(FavoriteMusic.getFavoriteMusics(group.getId()).isEmpty());
        // Only the header row is left in the adapter.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aGroupSkipsASoundThatCannotBeOpenedAndAPlayersErrorShowsAToast() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The group's first sound, 17, whose file is made to fail when opened.
        FavoriteMusic missing = FavoriteMusic.getFavoriteMusics(FavoriteMusicGroup.getFavoriteMusicGroupList().get(0).getId()).get(0);
        // The shadow throws this IOException whenever a player's data source is set to this URI,
        // built from the music directory and the sound's resource path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(home.get(),
                Uri.parse(new CommonUtils(home.get()).getMusicDir() + missing.getMusicResourcePath())), new IOException("missing"));
        ListView list = openFavourites();
        list.getChildAt(1).findViewById(R.id.click_view).performClick();
        idle();
        assertEquals("[18:50]", playing(MediaPlayerServiceManager.getService()));

        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals(home.get().getString(R.string.music_add_limit_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAFavouriteNeedsPlayingSoundsAndANameThenStoresTheGroup() throws Exception {
        ListView list = openFavourites();
        // With nothing playing, adding is refused with a dialog and the add fragment is not shown.
        click(R.id.add_favorite_button);
        assertEquals("曲を選択してください", message());
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("favorite_add"));
        press(DialogInterface.BUTTON_POSITIVE);

        // Closes the favourites list to get back to the sound tab.
        click(R.id.close_button);
        // Positions 5 and 7 play as sounds 6 and 8. The first is turned down to 30 and the second
        // keeps 100.
        tapSound(5).setProgress(30);
        tapSound(7);
        list = openFavourites();
        click(R.id.add_favorite_button);
        GridView grid = home.get().findViewById(R.id.music_grid_view);
        // The add screen lists exactly the two playing sounds.
        assertEquals(2, grid.getChildCount());
        assertEquals("小川", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
        assertEquals("風", ((TextView) grid.getChildAt(1).findViewById(R.id.grid_text)).getText().toString());

        click(R.id.save_button);
        // Saving without a name shows a dialog and stores nothing, so the group count stays at
        // one.
        assertEquals(home.get().getString(R.string.favorite_dialog_empty_title_text), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, FavoriteMusicGroup.getFavoriteMusicGroupList().size());

        ((EditText) home.get().findViewById(R.id.favorite_group_title)).setText("昼寝");
        click(R.id.save_button);
        FavoriteMusicGroup group = FavoriteMusicGroup.getFavoriteMusicGroupList().get(1);
        assertEquals("昼寝", group.getName());
        // Ids are stored with the last tapped sound first, "8,6", and the volumes follow that
        // order: 100 for sound 8, 30 for sound 6.
        assertEquals("8,6", group.getFavoriteMusics());
        List<FavoriteMusic> sounds = FavoriteMusic.getFavoriteMusics(group.getId());
        assertEquals(2, sounds.size());
        assertEquals(100, sounds.get(0).getVolume());
        assertEquals(30, sounds.get(1).getVolume());
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("favorite_add"));
        // Header plus two groups, so the new group is child 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("昼寝", ((TextView) list.getChildAt(2).findViewById(R.id.favorite_group_name)).getText().toString());
        assertEquals(home.get().getString(R.string.favorite_add_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenTermsAndPrivacyOverTheContentAndQAndAInTheWebActivity() throws Exception {
        click(R.id.tab_setting);
        ListView settings = home.get().findViewById(R.id.setting_list);
        assertEquals(3, settings.getChildCount());
        // The first two settings rows open these pages in this order.
        String[] urls = {"https://app.example/terms", "https://app.example/privacy"};
        for (int i = 0; i < urls.length; i++) {
            settings.performItemClick(settings.getChildAt(i), i, i);
            idle();
            // The page is a PRNoHeaderWebFragment placed over the activity's content, and its view
            // is the WebView itself.
            Fragment web = home.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertTrue(web instanceof PRNoHeaderWebFragment);
            assertEquals(urls[i], shadowOf((WebView) web.getView()).getLastLoadedUrl());
            // Back removes the fragment and the settings list shows again.
            home.get().onBackPressed();
            idle();
            assertNull(home.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
            assertTrue(settings.isShown());
        }

        settings.performItemClick(settings.getChildAt(2), 2, 2);
        // The third row starts MyWebActivity; it does not add a fragment.
        ActivityController<MyWebActivity> qa = AndroidHost.launchStarted(home.get(), MyWebActivity.class);
        assertEquals("Q&A", ((TextView) qa.get().findViewById(R.id.pr_title)).getText().toString());
        WebView page = qa.get().findViewById(R.id.pr_web);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        String url = shadowOf(page).getLastLoadedUrl();
        // Everything after this prefix is the URL-encoded device information.
        String prefix = "https://qa.example/lp/app_qa?appName=sleep_baby&address=support%40mail.example&deviceInfo=";
        assertTrue(url, url.startsWith(prefix));
        String device = URLDecoder.decode(url.substring(prefix.length()), "UTF-8");
        // The decoded text holds one "Key: value" line per item, and two of those lines are
        // checked.
        assertTrue(device, device.contains("AppName: ぐっすリン\n") && device.contains("OSVersion: 35\n"));
        qa.pause().stop().destroy();
    }

    /**
     * Turns the playing sounds into sorted "id:volume" strings, such as "[17:20, 18:50]", so the
     * comparison does not depend on the service's order.
     */
    private String playing(MediaPlayerService service) {
        List<String> out = new ArrayList<>();
        for (FavoriteMusic music : service.getPlayingMusics()) {
            out.add(music.getMusicId() + ":" + music.getVolume());
        }
        Collections.sort(out);
        return out.toString();
    }

    /**
     * Collects every GridView under the view, depth-first, into grids and returns that same list.
     */
    private List<GridView> pages(View view, List<GridView> grids) {
        if (view instanceof GridView) {
            grids.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), grids);
            }
        }
        return grids;
    }

    /** Taps the sound at that place of the sound tab's first page; returns its volume bar. */
    private SeekBar tapSound(int position) {
        for (GridView page : pages(home.get().findViewById(R.id.music_pager), new ArrayList<>())) {
            // The page whose first item is sound 1 is taken as the first page of the pager.
            if (((BackgroundMusic) page.getItemAtPosition(0)).getMusicId() == 1) {
                page.performItemClick(page.getChildAt(position), position, position);
                idle();
                ViewGroup base = (ViewGroup) page.getParent();
                // The page's volume bar is the last child of the page's parent.
                return ((PopupSeekBar) base.getChildAt(base.getChildCount() - 1)).getSeekBar();
            }
        }
        throw new AssertionError("no first page");
    }

    /** The sounds the sound tab's pages show selected. */
    private List<Integer> selectedSounds() {
        List<Integer> ids = new ArrayList<>();
        for (GridView page : pages(home.get().findViewById(R.id.music_pager), new ArrayList<>())) {
            for (int i = 0; i < page.getChildCount(); i++) {
                if (page.getChildAt(i).findViewById(R.id.grid_image).isSelected()) {
                    // Child indexes count only visible rows, so the first visible position is
                    // added to get the adapter position.
                    ids.add(((BackgroundMusic) page.getItemAtPosition(page.getFirstVisiblePosition() + i)).getMusicId());
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private void longPress(View view) {
        // Both events share this down time, so the view sees one gesture.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits 200 ms past the long-press timeout, so the long click fires before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private String message() {
        // Reads the message text of the newest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
