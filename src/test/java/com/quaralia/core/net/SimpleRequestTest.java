/*
 * Tests SimpleRequest against the signed-in StandInRule server: retrying after a token refresh
 * once the access token has expired, and each failure path reported through onFailure.
 * advanceClock(7201) moves the server clock far enough that calls with the stored token are
 * refused, as the noRefresh case's 401 shows.
 */
package com.quaralia.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.util.common.AccountManager;

import java.net.HttpURLConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    private String accessToken() {
        return AccountManager.getInstance().getToken().optString("access_token");
    }

    @Test
    public void twoCallsWithAnExpiredTokenAreBothRetriedAfterOneRefresh() {
        String oldToken = accessToken();
        String refreshToken = AccountManager.getInstance().getToken().optString("refresh_token");
        // Both requests are started before either is answered; both must succeed, the stored
        // access token must change, and the refresh form must carry the old refresh token.
        standIn.server.advanceClock(7201);
        Answer first = new Answer();
        Answer second = new Answer();
        new SimpleRequest(context, ContactApi.getUserInfo(), first).call();
        new SimpleRequest(context, ContactApi.getUserInfo(), second).call();
        assertEquals("zhangwei", first.await().result.get("loginid").getAsString());
        assertEquals("zhangwei", second.await().result.get("loginid").getAsString());
        assertNotEquals(oldToken, accessToken());
        assertEquals(refreshToken, standIn.server.lastForm("/sso/rest/token").get("refresh_token"));
    }

    @Test
    public void failuresAnswerOnFailure() {
        Answer wrongPassword = new Answer();
        // A wrong old password comes back through onFailure with code 0, the server's message and
        // no result.
        new SimpleRequest(context, ContactApi.editPersonalPwd("wrong", "new"), wrongPassword).call();
        wrongPassword.await();
        assertNull(wrongPassword.result);
        assertEquals(Integer.valueOf(0), wrongPassword.code);
        assertEquals("原密码错误", wrongPassword.message);

        Answer noRequest = new Answer();
        // A null request fails with ERROR_REQUEST before call() returns, so no await is needed.
        new SimpleRequest(context, null, noRequest).call();
        assertEquals(Integer.valueOf(SimpleRequest.ERROR_REQUEST), noRequest.code);

        standIn.server.advanceClock(7201);
        Answer noRefresh = new Answer();
        // With auto refresh off, the expired token yields HTTP 401 instead of a refresh and retry.
        new SimpleRequest(context, ContactApi.getUserInfo(), noRefresh).setAutoRefreshToken(false).call();
        assertEquals(Integer.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED), noRefresh.await().code);
    }
}
