/*
 * Lazily created singleton that holds three executors: a single thread that runs disk work in
 * submission order, a three-thread pool for network work, and a main-thread executor that posts to
 * a Handler on the main looper.
 */
package com.bytedance.ugame.framework.module.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's thread pools: disk work, network work and the main thread.
 */
public class AppExecutors {
    /**
     * Volatile is needed for the double-checked locking below, so a thread that reads a non-null
     * value also sees a fully constructed instance.
     */
    private static volatile AppExecutors instance;

    private final Executor diskIO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once; more wait in the pool's queue.
     */
    private final Executor networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The command is always posted, never run inline, so it runs on a later loop pass even
            // when execute is called on the main thread.
            handler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
