/*
 * The host's part (the tests and the start only, never the app): on Android a stopService ends
 * only what was started before it, and a start made after it runs. Robolectric keeps starts and
 * stops in two lists apart, so the order between them is lost; this drops the stopped service's
 * starts still waiting to run at the stop itself. robolectric.properties registers it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.List;

@Implements(className = "android.app.ContextImpl")
public class ShadowStopService extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        boolean started = super.stopService(service);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> pending = app.getAllStartedServices();
        app.clearStartedServices();
        for (Intent intent : pending) {
            if (!intent.getComponent().equals(service.getComponent())) {
                super.startService(intent);
            }
        }
        return started;
    }
}
