package com.quaralia.core.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.plugin.client.PluginClient;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the one answer of an asynchronous call; await() runs the main looper until it comes.
 */
public class Answer implements ResponseCallback<JsonObject> {

    public boolean done;
    public JsonObject result;
    public Integer code;
    public String message;

    /** Invokes a plugin path with key, value params and waits for its answer. */
    public static Answer invoke(String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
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
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no answer came", done);
        return this;
    }
}
