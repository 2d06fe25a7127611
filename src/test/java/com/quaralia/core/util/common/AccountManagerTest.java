/*
 * Tests on the AccountManager singleton. Module names are enabled once a registry is registered
 * under them, and a "|"-joined list counts as enabled if any name in it is. Common parameters put
 * into CacheStorage are read back into typed getters by loadCommonParams(). AppContext.logout()
 * clears the session and opens the login screen. All three tests work through getInstance(), so
 * they act on the same shared object.
 */
package com.quaralia.core.util.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.plugin.BasePluginRegistry;
import com.quaralia.plugin.client.PluginClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void moduleListMeansAnyOfThem() {
        // An empty registry is enough to make "coretestmodule" a registered module name.
        PluginClient.getInstance().register("coretestmodule", new BasePluginRegistry() {
            @Override
            protected void registerPlugins() {
            }
        });
        assertTrue(AccountManager.getInstance().isPluginEnabled("coretestmodule"));
        // In a "|"-separated list one enabled name is enough; "nosuchmodule" is skipped and
        // "coretestmodule" makes the result true.
        assertTrue(AccountManager.getInstance().isPluginEnabled("nosuchmodule|coretestmodule"));
        // Neither name is registered, so the whole list is rejected.
        assertFalse(AccountManager.getInstance().isPluginEnabled("nosuchmodule|othermodule"));
    }

    @Test
    public void initCommonParamsAreReadBackFromTheCache() {
        // The values are put into the cache before loadCommonParams(), which reads them from there
        // and not from a server.
        CacheStorage.put("business-rest-url", "http://127.0.0.1:1/rest/");
        CacheStorage.put("allow-domains", "a.example,b.example");
        CacheStorage.put("auth-mode", "cookie");
        CacheStorage.put("platform-config", "{\"previewurl\":\"http://p.example\"}");
        CacheStorage.put("security-param", "{\"type\":2,\"keys\":[\"k\",\"iv\"]}");
        AccountManager account = AccountManager.getInstance();
        account.loadCommonParams();
        assertEquals("http://127.0.0.1:1/rest/", account.getBusinessRestUrl());
        // The comma-joined "a.example,b.example" comes back split into a two-element array.
        assertArrayEquals(new String[]{"a.example", "b.example"}, account.getAllowDomains());
        assertEquals("cookie", account.getAuthMode());
        assertEquals("http://p.example", account.getPlatformConfig().optString("previewurl"));
        // The JSON string {"type":2,"keys":["k","iv"]} is parsed into a SecurityParam with type 2
        // and the keys array in its original order.
        assertEquals(2, account.getSecurityParam().getType());
        assertArrayEquals(new String[]{"k", "iv"}, account.getSecurityParam().getKeys());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        AccountManager account = AccountManager.getInstance();
        account.setUserInfo("{\"loginid\":\"u1\"}");
        account.setToken(new JSONObject().put("access_token", "t1"));
        account.setLoggedIn(true);
        Application app = RuntimeEnvironment.getApplication();
        // Logout goes through AppContext, not AccountManager, and it is handed the Application as
        // the context that starts the login activity.
        AppContext.getInstance().logout(app);
        assertFalse(account.isLoggedIn());
        // After logout the token and user info are still JSON objects, but they no longer hold
        // their fields, so optString returns "".
        assertEquals("", account.getToken().optString("access_token"));
        assertEquals("", account.getUserInfo().optString("loginid"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.quaralia.app.project.LoginActivity", started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen replaces the old task instead
        // of sitting on top of it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
