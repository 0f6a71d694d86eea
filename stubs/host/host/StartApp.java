/*
 * The start (README): runs the app in its host, Robolectric, from SplashActivity as a user's first
 * launch does, on a phone-sized screen, with the host's part and the stand-ins. It prints what
 * each screen shows and saves a PNG of it under target/.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import jp.co.fenvelin.android.gussurin.activities.HomeActivity;
import jp.co.fenvelin.android.gussurin.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone-sized screen
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AndroidHost.start();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        show(splash.get(), "splash");
        AndroidHost.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 60_000);
        show(splash.get(), "splash-downloaded");

        ActivityController<HomeActivity> home = AndroidHost.launchStarted(splash.get(), HomeActivity.class);
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        show(home.get(), "home");
    }

    private static void show(Activity activity, String name) throws Exception {
        File png = AndroidHost.snapshot(activity, new File("target/screens/" + name + ".png"));
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.print(AndroidHost.describe(activity));
    }
}
