package com.quaralia.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.sso.plugin.SsoPluginRegistry;
import com.quaralia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        server.pointApp();
        PluginClient.getInstance().register("sso", new SsoPluginRegistry());
        Answer.invoke("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangwei",
                "password", "Zhang@2024", "encrypttype", "0");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String accessToken() {
        return AccountManager.getInstance().getToken().optString("access_token");
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        String oldToken = accessToken();
        server.advanceClock(7201);
        Answer answer = new Answer();
        new SimpleRequest(context, ContactApi.getUserInfo(), answer).call();
        assertEquals("zhangwei", answer.await().result.get("loginid").getAsString());
        assertNotEquals(oldToken, accessToken());
    }

    @Test
    public void failuresAnswerOnFailure() {
        Answer wrongPassword = new Answer();
        new SimpleRequest(context, ContactApi.editPersonalPwd("wrong", "new"), wrongPassword).call();
        wrongPassword.await();
        assertNull(wrongPassword.result);
        assertEquals(Integer.valueOf(0), wrongPassword.code);
        assertEquals("原密码错误", wrongPassword.message);

        Answer noRequest = new Answer();
        new SimpleRequest(context, null, noRequest).call();
        assertEquals(Integer.valueOf(SimpleRequest.ERROR_REQUEST), noRequest.code);

        server.advanceClock(7201);
        Answer noRefresh = new Answer();
        new SimpleRequest(context, ContactApi.getUserInfo(), noRefresh).setAutoRefreshToken(false).call();
        assertEquals(Integer.valueOf(401), noRefresh.await().code);
    }
}
