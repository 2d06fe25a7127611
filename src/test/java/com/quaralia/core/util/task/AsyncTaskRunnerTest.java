/*
 * Checks that AsyncTaskRunner.execute runs the Callable on a worker thread and delivers its
 * outcome on the main thread. A return value goes to onSuccess and a thrown exception goes to
 * onError. The shared callback writes its result and thread into seen, and Answer.until polls that
 * array until the delivery arrives.
 */
package com.quaralia.core.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quaralia.core.net.Answer;
import com.quaralia.core.util.callback.TaskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskRunnerTest {

    /** What the callback saw, and on which thread. */
    private final Object[] seen = new Object[2];

    /**
     * Both branches record the payload in seen[0] and the calling thread in seen[1]; the tests
     * wait on seen[0] and check seen[1].
     */
    private final TaskCallback<String> callback = new TaskCallback<String>() {
        @Override
        public void onSuccess(String result) {
            seen[0] = result;
            seen[1] = Thread.currentThread();
        }

        @Override
        public void onError(Throwable error) {
            seen[0] = error;
            seen[1] = Thread.currentThread();
        }
    };

    @Test
    public void workRunsInTheBackgroundAndAnswersOnTheMainThread() throws Exception {
        // A one-element array lets the anonymous Callable report the thread it ran on.
        final Thread[] worker = new Thread[1];
        new AsyncTaskRunner().execute(new Callable<String>() {
            @Override
            public String call() {
                worker[0] = Thread.currentThread();
                return "done";
            }
        }, callback);
        // The wait ends only when the callback has stored something, so the asserts below never
        // read an unset slot.
        Answer.until(() -> seen[0] != null);
        assertEquals("done", seen[0]);
        assertEquals(Looper.getMainLooper().getThread(), seen[1]);
        // The callback's thread must differ from the worker's, which shows the result was handed
        // over between threads.
        assertTrue(worker[0] != seen[1]);
    }

    @Test
    public void failureGoesToOnError() throws Exception {
        new AsyncTaskRunner().execute(new Callable<String>() {
            @Override
            public String call() {
                // The thrown exception must reach onError; the message "boom" identifies it there.
                throw new IllegalStateException("boom");
            }
        }, callback);
        Answer.until(() -> seen[0] != null);
        assertEquals("boom", ((Throwable) seen[0]).getMessage());
        // Errors are delivered on the main thread as well, not on the worker thread.
        assertEquals(Looper.getMainLooper().getThread(), seen[1]);
    }
}
