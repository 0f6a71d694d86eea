/*
 * Robolectric tests for the library's base pieces: taps that step the tutorial overlay through its
 * targets, the thread and order of the two splash screens' hooks and the minimum time they wait,
 * and Util's install-status strings and update-message version along with ApplicationFactory's app
 * list. The splash subclasses share the static STEPS list and the posted time with the test
 * thread, so STEPS is cleared before each run.
 */
package com.fenvelin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenvelin.library.activity.PRAbstractSplashActivity;
import com.fenvelin.library.fragment.PRAbstractSplashFragment;
import com.fenvelin.library.util.ApplicationFactory;
import com.fenvelin.library.util.MyCompanyApplication;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRTutorialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class PRBasesTest {

    @Test
    public void tutorialStepsThroughItsTargetsAndHidesAfterTheLast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        Button first = new Button(activity);
        Button second = new Button(activity);
        row.addView(first);
        row.addView(second);
        parent.addView(row);
        activity.setContentView(parent);
        // Runs the pending layout pass so both buttons have hit rects before any tap.
        shadowOf(Looper.getMainLooper()).idle();

        PRTutorialView tutorial = new PRTutorialView(activity);
        tutorial.setParent(parent);
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger outside = new AtomicInteger();
        // Each inside listener counts its call and returns false; the first step's outside
        // listener throws, so the test fails if a tap on the first button is taken as outside it.
        tutorial.add(first, "はじめにここ", () -> inside.incrementAndGet() < 0, () -> {
            throw new AssertionError("the first step is over");
        }, 0);
        // The second step's outside listener counts and returns true, and the tutorial is then
        // expected to stay on that step.
        tutorial.add(second, "つぎにここ", () -> inside.incrementAndGet() < 0, () -> outside.incrementAndGet() > 0, 100);
        tutorial.show();
        // show attaches the overlay to the parent given by setParent.
        assertEquals(parent, tutorial.getParent());

        // a tap counts once the step is drawn; inside the first target moves to the second
        AndroidHost.waitUntil(() -> tap(tutorial, first, 0) && inside.get() == 1, 5_000);
        // outside the second, its listener keeps the step
        AndroidHost.waitUntil(() -> tap(tutorial, second, parent.getHeight() - 1) && outside.get() == 1, 5_000);
        assertEquals(parent, tutorial.getParent());
        AndroidHost.waitUntil(() -> tap(tutorial, second, 0) && inside.get() == 2, 5_000);
        // After the inside tap on the last target, the overlay has removed itself from its parent.
        assertNull(tutorial.getParent());
    }

    /** Taps the tutorial over the target's centre, or at the given height when it is not 0. */
    private static boolean tap(PRTutorialView tutorial, View target, int y) {
        Rect rect = new Rect();
        target.getHitRect(rect);
        // Sends only ACTION_DOWN with times and meta state 0, so the overlay has to react to the
        // down event alone.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), y != 0 ? y : rect.centerY(), 0));
        // Always true, so it can come first in a waitUntil condition and the tap is repeated until
        // the counter changes.
        return true;
    }

    /**
     * Written from the main and worker threads while the test thread reads it, hence a
     * copy-on-write list.
     */
    private static final List<String> STEPS = new CopyOnWriteArrayList<>();
    /**
     * Time of the latest step; volatile so the test thread sees the worker's or main thread's
     * write.
     */
    private static volatile long posted;

    private static void step(String name) {
        // The suffix records which thread ran the hook, so the assert can check that the
        // background hook runs off the main thread.
        STEPS.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
        posted = System.currentTimeMillis();
    }

    public static class Splash extends PRAbstractSplashActivity {
        @Override
        public void onCreateLogic(Bundle savedInstanceState) {
            step("create");
        }

        @Override
        public void doInBackgroundLogic() {
            step("background");
        }

        @Override
        public void onPostExecuteLogic() {
            step("post");
        }
    }

    public static class SplashFragment extends PRAbstractSplashFragment {
        @Override
        public void onPreExecuteLogic() {
            step("pre");
        }

        @Override
        public void doInBackgroundLogic() {
            step("background");
        }

        @Override
        public void onPostExecuteLogic() {
            step("post");
        }
    }

    @Test
    public void splashesRunTheirLogicThenWaitTheirMinimumTime() throws Exception {
        STEPS.clear();
        long before = System.currentTimeMillis();
        // setup takes the activity through create, start and resume, which starts its background
        // work.
        Robolectric.buildActivity(Splash.class).setup();
        AndroidHost.waitUntil(() -> STEPS.size() == 3, 5_000);
        assertEquals(List.of("create main", "background worker", "post main"), STEPS);
        // posted is when the post hook ran, so 1500 ms or more after the start shows the activity
        // waits that long before posting.
        assertTrue(posted - before >= 1500);

        STEPS.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        before = System.currentTimeMillis();
        // commitNow attaches the fragment right away, so its work starts after before was taken.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SplashFragment()).commitNow();
        AndroidHost.waitUntil(() -> STEPS.size() == 3, 5_000);
        assertEquals(List.of("pre main", "background worker", "post main"), STEPS);
        // The fragment waits at least 1000 ms, less than the activity.
        assertTrue(posted - before >= 1000);
    }

    @Test
    public void utilTellsInstallStatusesAndTheUpdateMessageVersion() {
        Context app = RuntimeEnvironment.getApplication();
        // With nothing installed every digit is 0: twelve digits in the first string, ten in the
        // second.
        assertEquals("000000000000", Util.getAppInstallStatus(app));
        assertEquals("0000000000", Util.getMyAppInstallStatus(app));
        install("com.iaine.pregnancy");
        install("jp.co.fenvelin.android.gussurinbaby");
        // Each installed package sets one digit to 1: the first package sets the second digit of
        // the twelve, the second package sets the last of the ten.
        assertEquals("010000000000", Util.getAppInstallStatus(app));
        assertEquals("0000000001", Util.getMyAppInstallStatus(app));
        assertEquals("Installed", Util.isInstalledwithStringReturn(app, "com.iaine.pregnancy"));
        assertEquals("None", Util.isInstalledwithStringReturn(app, "org.amd.baby"));

        // After init the stored version is "0" and the check is false; after set it holds the
        // app's version code, 1 in this environment, and the check is true.
        Util.initUpdateMessageVersionCode();
        assertEquals("0", Util.getUpdateMessageVersionCode());
        assertFalse(Util.checkUpdateMessageVersionCode(app));
        Util.setUpdateMessageVersionCode(app);
        assertEquals("1", Util.getUpdateMessageVersionCode());
        assertTrue(Util.checkUpdateMessageVersionCode(app));

        List<MyCompanyApplication> apps = ApplicationFactory.createApplicationList();
        // Ten entries, as many as the digits of getMyAppInstallStatus; the last entry is the
        // package whose install set the last digit above.
        assertEquals(10, apps.size());
        assertEquals("妊娠なう jp.co.fenvelin.android.ninshin", apps.get(0).getName() + " " + apps.get(0).getPackageName());
        assertEquals("ぐっすリンベビー jp.co.fenvelin.android.gussurinbaby", apps.get(9).getName() + " " + apps.get(9).getPackageName());
    }

    private static void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // A package info with only its name is enough for the install checks above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
