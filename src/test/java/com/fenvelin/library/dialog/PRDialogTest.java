/*
 * Robolectric tests for the library's dialogs: the review dialog, governed by the launch count in
 * system row 4, the install time in row 3 and the reviewed flag in row 5; the review dialog
 * fragment, whose buttons store in shared preferences when it may show again; the mamabiyori
 * dialog, which opens the app or its store page; and the text advertisement that a local ad server
 * supplies, whose shows are counted in system row 3000.
 */
package com.fenvelin.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvelin.library.activity.PRWebActivity;
import com.fenvelin.library.core.PRSystemDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import host.AdServer;
import host.AndroidHost;
import host.Network;
import jp.co.fenvelin.android.gussurin.R;

@RunWith(RobolectricTestRunner.class)
public class PRDialogTest {
    /**
     * One day in milliseconds, used to move stored times into the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click so work the button posts has run before the asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void reviewDialogShowsAfter15LaunchesAnd5DaysAndStoresItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        // Five days since install meet the day condition, so only the launch count decides below.
        db.updateSystem(3L, String.valueOf(System.currentTimeMillis() - 5 * DAY));
        // Each call counts one launch: calls 1 to 14 return false, the 15th returns true and
        // leaves 15 in row 4.
        for (int launch = 1; launch < 15; launch++) {
            assertFalse(PRReviewDialog.show(activity, "ぐっすリン"));
        }
        assertTrue(PRReviewDialog.show(activity, "ぐっすリン"));
        assertEquals("15", db.selectSystem(4L));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("ぐっすリンをご利用いただきありがとうございます！\nこのアプリは"));

        // later: the count and the days start again
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("0", db.selectSystem(4L));
        db.updateSystem(4L, "20");
        // Row 4 is 20, but the install time has been reset too, so the dialog still does not show.
        assertFalse(PRReviewDialog.show(activity, "ぐっすリン"));

        // An install time of 0 is far more than five days back, so the high count now shows the
        // dialog.
        db.updateSystem(3L, "0");
        assertTrue(PRReviewDialog.show(activity, "ぐっすリン"));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.fenvelin.android.gussurin",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The positive button opens the store page and marks row 5 reviewed; after that show
        // returns false whatever the count and days.
        assertEquals("true", db.selectSystem(5L));
        assertFalse(PRReviewDialog.show(activity, "ぐっすリン"));

        db.updateSystem(5L, "false");
        assertTrue(PRReviewDialog.show(activity, "ぐっすリン"));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button marks the app reviewed too, so the dialog never returns either.
        assertEquals("true", db.selectSystem(5L));
    }

    @Test
    public void reviewDialogFragmentButtonsStoreWhenItMayShowAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(PRReviewDialogFragment.PREF, 0);
        AtomicInteger questions = new AtomicInteger();
        // With empty preferences there is no close time or hide mark, so the dialog may show.
        assertTrue(PRReviewDialogFragment.canShow(activity));

        Dialog dialog = showReview(activity, questions);
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
        // Closing stores the close time and blocks showing; moving it back a day plus a second
        // lets it show again.
        assertFalse(PRReviewDialogFragment.canShow(activity));
        prefs.edit().putLong(PRReviewDialogFragment.KEY_REVIEW_CLOSE_TIME_MILLIS, System.currentTimeMillis() - DAY - 1000).commit();
        assertTrue(PRReviewDialogFragment.canShow(activity));

        for (int button : new int[]{R.id.support_button, R.id.requeset_button, R.id.hide_button}) {
            // Cleared before each button so an earlier close time does not decide the result.
            prefs.edit().clear().commit();
            dialog = showReview(activity, questions);
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(PRReviewDialogFragment.canShow(activity));
        }
        assertEquals("market://details?id=jp.co.fenvelin.android.gussurin", shadowOf(activity).getNextStartedActivity().getDataString());
        // Across the three buttons exactly one store intent was started and the listener was
        // called once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, questions.get());
    }

    @Test
    public void aRestoredReviewDialogShowsWithoutItsListenerAndANoStoreSupportTellsTheUser() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        showReview(controller.get(), new AtomicInteger());
        // Recreation rebuilds the activity and the fragment manager restores the dialog, but the
        // listener set through setListener is not restored; its button still dismisses and blocks
        // showing.
        controller.recreate();
        idle();
        Dialog dialog = ((PRReviewDialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.requeset_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PRReviewDialogFragment.canShow(controller.get()));

        // From here any intent that no activity handles fails, so opening the store shows the
        // toast below.
        shadowOf(controller.get().getApplication()).checkActivities(true);
        showReview(controller.get(), new AtomicInteger()).findViewById(R.id.support_button).performClick();
        assertEquals("開けるアプリが見つかりません", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog showReview(FragmentActivity activity, AtomicInteger questions) {
        PRReviewDialogFragment review = new PRReviewDialogFragment();
        // Counts each call of the listener.
        review.setListener(questions::incrementAndGet);
        review.show(activity.getSupportFragmentManager(), null);
        idle();
        return review.getDialog();
    }

    @Test
    public void mamabiyoriShowsTheMessageOfItsModeAndOpensTheAppOrItsStorePage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StringBuilder told = new StringBuilder();
        PRMamabiyoriFragment.Listener listener = new PRMamabiyoriFragment.Listener() {
            public void onClickOk() {
                told.append("ok ");
            }

            public void onClickShow() {
                told.append("show ");
            }
        };
        // Without the app installed, show opens its store page with the referrer set through
        // setFrom, calls onClickShow and dismisses.
        Dialog dialog = showMamabiyori(activity, PRMamabiyoriFragment.MODE_NINSHIN, listener);
        assertEquals(activity.getString(R.string.pr_mamabiyori_ninshin), message(dialog));
        dialog.findViewById(R.id.show).performClick();
        assertEquals("market://details?id=jp.co.fenvelin.android.ninshin&referrer=gussurin",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        dialog = showMamabiyori(activity, PRMamabiyoriFragment.MODE_IKUJI, listener);
        assertEquals(activity.getString(R.string.pr_mamabiyori_ikuji), message(dialog));
        // Close calls onClickOk, which adds "ok" to told.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        // installed, it opens the app
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName("jp.co.fenvelin.android.ninshin", "jp.co.fenvelin.android.ninshin.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter for the package makes the app openable, so show now starts its main
        // activity instead of the store.
        pm.addIntentFilterForActivity(main, launcher);
        showMamabiyori(activity, PRMamabiyoriFragment.MODE_NINSHIN, listener).findViewById(R.id.show).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals("show ok show ", told.toString());
    }

    private static Dialog showMamabiyori(FragmentActivity activity, int mode, PRMamabiyoriFragment.Listener listener) {
        PRMamabiyoriFragment fragment = new PRMamabiyoriFragment();
        fragment.setMode(mode);
        fragment.setFrom("gussurin");
        fragment.setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), null);
        idle();
        return fragment.getDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pr_mamabiyori_message)).getText().toString();
    }

    @Test
    public void textAdvertiseShowsThePopupAdOrReportsNoDialog() throws Exception {
        AndroidHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        AtomicInteger result = new AtomicInteger(-1);
        // The callback fires once the ad request, which runs off the main thread, has finished,
        // hence the wait.
        PRTextAdvertiseDialog.show(activity, result::set, -1, -1, -1);
        AndroidHost.waitUntil(() -> result.get() != -1, 10_000);
        assertEquals(PRTextAdvertiseDialog.ONFINISH_SHOW_TEXTAD, result.get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("お知らせ", shadowOf(dialog).getTitle().toString());
        assertEquals("ぐっすり眠れる新しい音が届きました。", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ads.example/campaign/sleep", web.getStringExtra("url"));
        assertEquals(R.style.PRWebActivity, web.getIntExtra("theme", 0));
        // Opening the ad starts PRWebActivity with the ad URL and theme as extras and raises the
        // show counter in row 3000 from 0 to 1.
        assertEquals("1", db.selectSystem(3000L));

        // showOnce waits 30 minutes after the last show
        PRTextAdvertiseDialog.showOnce(activity, result::set, -1, -1, -1);
        assertEquals("1", db.selectSystem(3000L));
        // Row 3001 holds the last show time; 31 minutes back lets showOnce try again.
        db.updateSystem(3001L, String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000));
        result.set(-1);
        Network.setDown(AdServer.HOST, true);
        try {
            PRTextAdvertiseDialog.showOnce(activity, result::set, -1, -1, -1);
            AndroidHost.waitUntil(() -> result.get() != -1, 10_000);
        } finally {
            Network.setDown(AdServer.HOST, false);
        }
        assertEquals(PRTextAdvertiseDialog.ONFINISH_NO_DIALOD, result.get());
        // The counter rises to 2 even though the ad server was down and no dialog appeared: the
        // latest dialog is still the first one.
        assertEquals("2", db.selectSystem(3000L));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // a two-part version name leaves the app version out of the request
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
        result.set(-1);
        PRTextAdvertiseDialog.show(activity, result::set, -1, -1, -1);
        AndroidHost.waitUntil(() -> result.get() != -1, 10_000);
        // With the shorter version name the request still gets an ad and the dialog shows.
        assertEquals(PRTextAdvertiseDialog.ONFINISH_SHOW_TEXTAD, result.get());
    }
}
