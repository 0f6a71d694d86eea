/*
 * The host's part (the tests and the start only, never the app). Robolectric is this app's
 * Android; this does what Android does and Robolectric doesn't: it creates the manifest's
 * providers, hands bindService the real MediaPlayerService binder, runs the services the app
 * starts, launches the activities it starts, lets MediaPlayer take any file, and routes the
 * network to the stand-ins (Network, MusicServer, AdServer).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import jp.co.fenvelin.android.gussurin.MediaPlayerService;
import jp.co.fenvelin.android.gussurin.activities.HomeActivity;
import jp.co.fenvelin.android.gussurin.activities.SplashActivity;

public final class AndroidHost {
    private AndroidHost() {
    }

    /** Call first: before any activity of the app starts. */
    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicServer.start();
        AdServer.start();

        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class),
                    provider.authority);
        }

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        Intent bind = new Intent(app, MediaPlayerService.class);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), binder);
    }

    /**
     * Runs each service the app has started since the last call, through Robolectric's service
     * controllers (an IntentService handles its intent there and then, and Robolectric delivers
     * ResultReceiver results at once). Robolectric records bindService calls as started too: the
     * bound service already runs (start()). As on Android, a service stopped before it ran drops
     * the intents it was started with (ShadowStopService); a stop after it ran changes nothing.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().startCommand(0, 1);
            } else if (type != MediaPlayerService.class) {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Lets the app run, main looper and started services, until the condition holds; fails after
     * the timeout.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there within " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** Starts, as Android would, the activity that the given one has started (null if none). */
    public static <T extends Activity> ActivityController<T> launchStarted(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A user's first launch: SplashActivity downloads the sounds and opens HomeActivity, which is
     * returned resumed, with MediaPlayerService bound. Destroy it when done: its onDestroy closes
     * MediaPlayerServiceManager's binding, which is static.
     */
    public static ActivityController<HomeActivity> launchHome() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 30_000);
        ActivityController<HomeActivity> home = launchStarted(splash.get(), HomeActivity.class);
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The texts the activity's window shows, one per line, in layout order. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof DonutProgress) {
            out.append("DonutProgress: ").append(((DonutProgress) view).getProgress()).append("%\n");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs GraphicsMode NATIVE). */
    public static File snapshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
