package com.quaralia.app.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaralia.core.net.Answer;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.stubs.server.StandInServer;

import java.util.concurrent.Callable;

/**
 * The stand-in server with zhangwei signed in, and a wait on the main looper.
 */
final class SignedIn {

    private SignedIn() {
    }

    static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        server.pointApp();
        Answer.invoke("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangwei",
                "password", "Zhang@2024", "encrypttype", "0");
        AccountManager.getInstance().setUserInfo("{\"loginid\":\"zhangwei\",\"userguid\":\"u-zhang\"}");
        AccountManager.getInstance().setLoggedIn(true);
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("condition never held", condition.call());
    }
}
