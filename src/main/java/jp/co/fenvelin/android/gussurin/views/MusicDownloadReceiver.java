package jp.co.fenvelin.android.gussurin.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * It is broadcast only from MusicDownloadService's IOException path, so every
 * delivery calls failed() whatever the intent contains.
 */
public class MusicDownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_MUSIC_DOWNLOAD_FINISH = "jp.co.fenvelin.android.gussurin.action." +
            "DOWNLOAD_FINISHED";

    private OnDownloadFinishListener mListener;

    public MusicDownloadReceiver(OnDownloadFinishListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.failed();
    }

    public interface OnDownloadFinishListener {
        void failed();
    }
}
