package com.rensara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's server requests off the main thread, several at once.
 */
public class EGTurAsyncTask {
    /**
     * Cached pool: no thread limit, and threads idle for 60 seconds end, so tasks never wait for a
     * free one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runAsyncParallel(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Called when an SDK screen is destroyed. A request's callback runs on its worker thread and
     * reaches the UI through runOnUiThread, so nothing of this class waits on the main thread to
     * be dropped.
     */
    public static void handlerRemove() {
    }
}
