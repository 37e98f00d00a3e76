package com.helpshift.util.threading.worker;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the Helpshift SDK's background worker: one thread with a Looper that runs the
 * submitted tasks in order.
 */
public final class BackgroundWorker {

    private static BackgroundWorker instance;

    private final Handler handler;

    private BackgroundWorker() {
        HandlerThread thread = new HandlerThread("hs-background-worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized BackgroundWorker getInstance() {
        if (instance == null) {
            instance = new BackgroundWorker();
        }
        return instance;
    }

    public void submit(Runnable task) {
        handler.post(task);
    }
}
