package com.quaralia.core.util.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.util.callback.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands the result back on it.
 */
public class AsyncTaskRunner {

    /**
     * An unbounded pool shared by all runners: idle threads are reused, and each extra concurrent
     * task may start a new one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The handler posts to the main looper, so a runner can be built on any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task in the background; the callback (may be null) gets the result or the error on
     * the main thread.
     */
    public <T> void execute(final Callable<T> task, final TaskCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked and unchecked exceptions both go to onError. Errors that are not
                    // Exceptions go to the thread's uncaught-exception handler.
                    final T result = task.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The task still runs and its result is dropped when callback is null.
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }
}
