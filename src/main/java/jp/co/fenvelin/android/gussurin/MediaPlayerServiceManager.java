/*
 * Process-wide static holder for the connection to MediaPlayerService. start binds with
 * BIND_AUTO_CREATE, the connection callback stores the service and notifies one listener, and
 * getService returns it, or null before the connection is made and after close. close unbinds,
 * stops the service and forgets the instance.
 */
package jp.co.fenvelin.android.gussurin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MediaPlayerServiceManager {
    /**
     * Set only in onServiceConnected, so callers must wait for connected before using it.
     */
    private static MediaPlayerService mBoundService;
    private static MediaPlayerServiceManager mManager;

    private static ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((MediaPlayerService.MediaPlayerServiceBinder)service).getService();

            if (mListener != null) {
                mListener.connected();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    private static OnServiceListener mListener;
    private static Intent serviceIntent;
    private static Context mContext;
    private static boolean isBind;

    /**
     * The instance is created once, but every call binds again with the same connection.
     */
    public static MediaPlayerServiceManager start(Context context) {
        if (mManager == null) {
            mManager = new MediaPlayerServiceManager(context);
        }
        doBindService();

        return mManager;
    }

    /**
     * The context is kept in a static field and used for all later binds and for close.
     */
    private MediaPlayerServiceManager(Context context) {
        mContext = context;
    }

    private static void doBindService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(mContext, MediaPlayerService.class);
        }

        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        isBind = true;
    }

    private static void doUnbindService() {
        if (isBind) {
            mContext.unbindService(mConnection);
        }
    }

    public static void close() {
        doUnbindService();

        // stopService uses the intent built on the first bind, so close needs start to have run.
        mContext.stopService(serviceIntent);

        mManager = null;
        mBoundService = null;
    }

    public static MediaPlayerService getService() {
        return mBoundService;
    }

    public static void setListener(OnServiceListener listener) {
        mListener = listener;
    }

    public interface OnServiceListener{
        void connected();
    }
}
