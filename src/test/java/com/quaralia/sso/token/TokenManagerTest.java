package com.quaralia.sso.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quaralia.core.net.Answer;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.sm.plugin.SmPlugin;
import com.quaralia.sso.R;
import com.quaralia.sso.plugin.SsoPluginRegistry;
import com.quaralia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    private static final String PATH = "sso.provider.serverOperation";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        server.pointApp();
        PluginClient.getInstance().register("sso", new SsoPluginRegistry());
        PluginClient.getInstance().register("sm", new SmPlugin());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void loginInEachPasswordFormStoresTokenAndItsTime() throws Exception {
        for (String encrypttype : new String[]{"0", "2", "1"}) {
            long before = System.currentTimeMillis();
            Answer answer = Answer.invoke(PATH, "method", "getToken", "loginid", "zhangwei", "password", "Zhang@2024",
                    "encrypttype", encrypttype);
            assertNotNull("form " + encrypttype, answer.result);
            String token = answer.result.get("access_token").getAsString();
            assertEquals(token, AccountManager.getInstance().getToken().optString("access_token"));
            assertTrue(CacheStorage.get("key_userToken").contains(token));
            assertTrue(Long.parseLong(CacheStorage.get("key_userGetTokenTime")) >= before);
        }
    }

    @Test
    public void wrongPasswordAnswersTheServersText() {
        Answer answer = Answer.invoke(PATH, "method", "getToken", "loginid", "zhangwei", "password", "nope",
                "encrypttype", "0");
        assertNull(answer.result);
        assertEquals("用户名或密码错误", answer.message);
        assertEquals("", CacheStorage.get("key_userToken"));
    }

    @Test
    public void refreshRefusedWithCurrentTokenPromptsThenLogsOut() throws Exception {
        Answer.invoke(PATH, "method", "getToken", "loginid", "lina", "password", "Lina@2024", "encrypttype", "0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.advanceClock(8 * 24 * 3600);
        Map<String, String> params = new HashMap<>();
        params.put("method", "refreshToken");
        params.put("isforce", "1");
        params.put("isautologout", "1");
        PluginClient.getInstance().invoke(activity, PATH, params, new Answer());
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.login_expired), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AccountManager.getInstance().getToken().optString("access_token"));
        assertEquals("com.quaralia.app.project.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
