package com.ralrino;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so one long task does not hold up the others.
 */
public class AsyncExecutor {

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
