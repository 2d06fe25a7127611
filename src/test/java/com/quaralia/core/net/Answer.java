package com.quaralia.core.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.plugin.client.PluginClient;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Records the one answer of an asynchronous call; await() runs the main looper until it comes.
 * until() is the tests' one wait on the app.
 */
public class Answer implements ResponseCallback<JsonObject> {

    /**
     * Either callback sets done. On failure, result stays null and code is set.
     */
    public boolean done;
    public JsonObject result;
    public Integer code;
    public String message;

    /** Invokes a plugin path with key, value params and waits for its answer. */
    public static Answer invoke(String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are taken in key, value pairs. An odd count throws on the last key, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginClient.getInstance().invoke(RuntimeEnvironment.getApplication(), path, params, answer);
        return answer.await();
    }

    @Override
    public void onResponse(JsonObject result) {
        this.result = result;
        done = true;
    }

    @Override
    public void onFailure(int errorCode, String message, JsonObject data) {
        this.code = errorCode;
        this.message = message;
        done = true;
    }

    public Answer await() {
        until(() -> done);
        return this;
    }

    /** Runs the main looper for this long, for answers that leave nothing to wait on. */
    public static void runFor(long millis) {
        // Measured in real time, while the looper keeps running.
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper and its clock until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        // Real-time deadline. The condition is checked before the first idle, so a condition that
        // already holds returns at once. Each round advances the looper 20 ms and sleeps 5 ms so
        // other threads can finish. At most 2000 rounds fit in 10 s, which is up to 40 s of looper
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
