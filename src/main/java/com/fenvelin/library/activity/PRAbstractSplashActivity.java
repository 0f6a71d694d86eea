/*
 * Runs a splash screen that stays up for at least 1.5 seconds while subclass work runs in a
 * background task. onCreate records the start time, shows the splash layout and calls
 * onCreateLogic, so subclass setup is done before BackgroundTask starts. The task runs
 * doInBackgroundLogic, sleeps out what is left of the 1.5 seconds, then calls onPostExecuteLogic.
 */
package com.fenvelin.library.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelin.library.R;
import com.fenvelin.library.util.PRAsyncTask;

public abstract class PRAbstractSplashActivity extends AppCompatActivity {

    private long mStartTime = 0;

    /**
     * 以下のabstractメソッドを実装
     */
    abstract public void onCreateLogic(Bundle savedInstanceState);

    // スプラッシュ表示後、非同期で行う処理を記述
    abstract public void doInBackgroundLogic();

    // バックグランド処理後にスプラッシュ画面の解除とかの処理を記述
    abstract public void onPostExecuteLogic();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before anything else, so the minimum display time counts from the start of
        // onCreate.
        mStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pr_activity_splash);

        onCreateLogic(savedInstanceState);

        //バックグランドタスクの実行
        BackgroundTask backgroundTask = new BackgroundTask();
        backgroundTask.executeTask();
    }

    //バックグランドタスクの実装
    private class BackgroundTask extends PRAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // バックグランド処理
            doInBackgroundLogic();

            long diff = System.currentTimeMillis() - mStartTime;
            // スプラッシュ画面を1.5秒間表示する
            if (diff < 1500) {
                try {
                    // Sleeps only the remainder: if the logic finished 400 ms after start this
                    // waits 1100 ms, and at 1500 ms or more there is no wait; an interrupt just
                    // ends the wait early.
                    Thread.sleep(1500 - diff);
                } catch (InterruptedException ignored) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // バックグランド処理後の処理
            onPostExecuteLogic();
        }
    }

}
