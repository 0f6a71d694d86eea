/*
 * Adds executeTask, which runs the task on the shared thread pool instead of the serial default
 * and returns the task.
 */
package com.fenvelin.library.util;

import android.os.AsyncTask;

public abstract class PRAsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public PRAsyncTask<Params, Progress, Result> executeTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

}
