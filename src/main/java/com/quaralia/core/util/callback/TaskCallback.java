package com.quaralia.core.util.callback;

/**
 * Result of a background task, delivered on the main thread.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    /**
     * Receives the task's failure instead of a result.
     */
    void onError(Throwable error);
}
