package com.quaralia.plugin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.sm.SmCrypto;
import com.quaralia.sm.plugin.SmPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginClientTest {

    /** Records the one answer a call gives. */
    private static class Answer implements ResponseCallback<JsonObject> {
        JsonObject result;
        Integer errorCode;

        @Override
        public void onResponse(JsonObject result) {
            this.result = result;
        }

        @Override
        public void onFailure(int errorCode, String message, JsonObject data) {
            this.errorCode = errorCode;
        }
    }

    @Before
    public void setUp() {
        PluginClient.getInstance().register("sm", new SmPlugin());
    }

    private Answer call(String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginClient.getInstance().invoke(RuntimeEnvironment.getApplication(), path, params, answer);
        return answer;
    }

    @Test
    public void unknownModuleOrActionAnswersFailure() {
        Answer noModule = call("nomodule.provider.operation", "method", "encryptSM2");
        assertEquals(Integer.valueOf(PluginClient.ERROR_NOT_FOUND), noModule.errorCode);
        Answer noAction = call("sm.provider.noaction", "method", "encryptSM2");
        assertEquals(Integer.valueOf(PluginClient.ERROR_NOT_FOUND), noAction.errorCode);
        assertNull(noAction.result);
    }

    @Test
    public void unknownMethodReportsParamError() {
        Answer answer = call("sm.provider.operation", "method", "noSuchMethod", "plaintext", "x");
        assertEquals(Integer.valueOf(BasePlugin.ERROR_PARAM), answer.errorCode);
    }

    @Test
    public void registeredProviderEncryptsSm2() throws Exception {
        assertTrue(PluginClient.getInstance().getProviders().containsKey("sm.provider"));
        Answer answer = call("sm.provider.operation", "method", "encryptSM2", "plaintext", "secret");
        assertEquals("secret", SmCrypto.decrypt(answer.result.get("result").getAsString()));
    }
}
