/*
 * Tests SSO token handling against the server the StandInRule starts for each test. Logging in
 * with each encrypttype must store the access token in AccountManager, and the token and its fetch
 * time in CacheStorage. After the server clock moves on, a native request gets 401, and the expiry
 * prompt's positive button clears the token and opens the login activity.
 */
package com.quaralia.sso.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.sso.R;

import java.net.HttpURLConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    /**
     * Every call here goes to the SSO provider's serverOperation action.
     */
    private static final String PATH = "sso.provider.serverOperation";

    /**
     * A plain rule, not signedIn(), so each test logs in itself.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void loginInEachPasswordFormStoresTokenAndItsTime() throws Exception {
        // The same login has to succeed with each of the three password forms.
        for (String encrypttype : new String[]{"0", "2", "1"}) {
            // Taken before the call, so the stored token time can be bounded from below.
            long before = System.currentTimeMillis();
            Answer answer = Answer.invoke(PATH, "method", "getToken", "loginid", "zhangwei", "password", "Zhang@2024",
                    "encrypttype", encrypttype);
            assertNotNull("form " + encrypttype, answer.result);
            String token = answer.result.get("access_token").getAsString();
            assertEquals(token, AccountManager.getInstance().getToken().optString("access_token"));
            // The cached value contains the token string, not necessarily only the token.
            assertTrue(CacheStorage.get("key_userToken").contains(token));
            // The stored fetch time must be at or after the moment the login began.
            assertTrue(Long.parseLong(CacheStorage.get("key_userGetTokenTime")) >= before);
        }
    }

    @Test
    public void expiredLoginOnANativeRequestPromptsThenLogsOut() throws Exception {
        // Logs in as a second user so this token, not zhangwei's, is the one that expires.
        Answer.invoke(PATH, "method", "getToken", "loginid", "lina", "password", "Lina@2024", "encrypttype", "0");
        // The request needs a live activity to show its dialog on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 8 × 24 × 3600 = 691200, eight days on the server's clock, with nothing actually waited.
        standIn.server.advanceClock(8 * 24 * 3600);
        // A native request meets the expired login, and is answered as the prompt comes up.
        Answer request = new Answer();
        // A native request through SimpleRequest, answered into the request Answer.
        new SimpleRequest(activity, ContactApi.getUserInfo(), request).call();
        // await() blocks until the request answers; 401 is the code for the expired login.
        assertEquals(Integer.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED), request.await().code);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must be the login_expired string.
        assertEquals(activity.getString(R.string.login_expired), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the logout work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The token loses its access_token, and the next started activity is the login screen.
        assertEquals("", AccountManager.getInstance().getToken().optString("access_token"));
        assertEquals("com.quaralia.app.project.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
