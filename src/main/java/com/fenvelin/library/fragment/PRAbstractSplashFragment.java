/*
 * Shows a splash layout and, once attached, runs subclass work off the main thread while holding
 * the splash for at least one second. onAttach records the start time and starts a task. The task
 * calls the three abstract hooks in order: pre-work on the main thread, background work followed
 * by padding sleep, then post-work back on the main thread.
 */
package com.fenvelin.library.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvelin.library.R;
import com.fenvelin.library.util.PRAsyncTask;

public abstract class PRAbstractSplashFragment extends Fragment {
    private long mStartTime = 0L;

    // レイアウト(スプラッシュ用)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pr_activity_splash, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The time is taken before the task starts, so the one-second minimum includes the
        // background work itself.
        mStartTime = System.currentTimeMillis();
        BackgroundTask task = new BackgroundTask();
        task.executeTask();
    }

    // 最低1秒は待つ
    private class BackgroundTask extends PRAsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            onPreExecuteLogic();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            doInBackgroundLogic();

            long sleep = 1000L;
            long now = System.currentTimeMillis();
            if (now - mStartTime < sleep) {
                try {
                    // Pads out the rest of the second. For example, work taking 300 ms sleeps 700
                    // ms, and work taking 1200 ms skips the sleep. An interrupt ends the wait
                    // early.
                    Thread.sleep(sleep - (now - mStartTime));
                } catch (InterruptedException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onPostExecuteLogic();
        }
    }

    // バックグランド処理
    public abstract void doInBackgroundLogic();

    // 直前処理
    public abstract void onPreExecuteLogic();

    // 初期化後処理
    public abstract void onPostExecuteLogic();
}
