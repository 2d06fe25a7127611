/*
 * Exercises PluginClient routing of "module.provider.action" paths through Answer.invoke. An
 * unknown module or action answers ERROR_NOT_FOUND, and an unknown method within a known action
 * answers BasePlugin.ERROR_PARAM. The test also checks that the providers registered at
 * application start include the listed modules and that the SM plugin's encryptSM2 output decrypts
 * back to its input.
 */
package com.quaralia.plugin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.core.net.Answer;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.sm.SmCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginClientTest {

    @Test
    public void unknownModuleOrActionAnswersFailure() {
        // The module name itself is unknown.
        Answer noModule = Answer.invoke("nomodule.provider.operation", "method", "encryptSM2");
        assertEquals(Integer.valueOf(PluginClient.ERROR_NOT_FOUND), noModule.code);
        // The sm module exists but has no noaction action; this is the same error code as a
        // missing module, with a null result.
        Answer noAction = Answer.invoke("sm.provider.noaction", "method", "encryptSM2");
        assertEquals(Integer.valueOf(PluginClient.ERROR_NOT_FOUND), noAction.code);
        assertNull(noAction.result);
    }

    @Test
    public void unknownMethodReportsParamError() {
        // The action is found, so an unknown method is reported as a parameter error, not as
        // not-found.
        Answer answer = Answer.invoke("sm.provider.operation", "method", "noSuchMethod", "plaintext", "x");
        assertEquals(Integer.valueOf(BasePlugin.ERROR_PARAM), answer.code);
    }

    /** AppContext, the manifest's application, registers every module's provider at start-up. */
    @Test
    public void theAppRegistersEveryProvider() throws Exception {
        // containsAll lets further providers exist without failing the test.
        assertTrue(PluginClient.getInstance().getProviders().keySet().containsAll(Arrays.asList("ejs.provider",
                "sm.provider", "message.provider", "workplatform.provider", "contact.provider", "sso.provider")));
        Answer answer = Answer.invoke("sm.provider.operation", "method", "encryptSM2", "plaintext", "secret");
        // The plugin returns JSON whose "result" field is the SM2 ciphertext, so SmCrypto.decrypt
        // shows the default key pair is used.
        assertEquals("secret", SmCrypto.decrypt(answer.result.get("result").getAsString()));
    }
}
