package com.quaralia.core.net;

import com.quaralia.core.util.common.AccountManager;
import com.quaralia.stubs.server.StandInServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A test rule: the stand-in server, started with the app pointed at it; signedIn() also signs
 * zhangwei in. The server stops
 * after the test.
 */
public class StandInRule extends ExternalResource {

    /**
     * Public so tests can drive the server directly, for example advancing its clock.
     */
    public StandInServer server;
    private boolean signIn;

    public static StandInRule signedIn() {
        StandInRule rule = new StandInRule();
        rule.signIn = true;
        return rule;
    }

    @Override
    protected void before() throws IOException {
        server = new StandInServer();
        server.start();
        // Runs only after start(), so the app is pointed at a server that is already listening.
        server.pointApp();
        if (signIn) {
            signIn("zhangwei", "Zhang@2024");
        }
    }

    /** Signs a user in as the login screen leaves them (token, user, logged-in flag). */
    public static void signIn(String loginId, String password) {
        // Same order as the login screen: token first, then the user info, then the logged-in
        // flag.
        Answer.invoke("sso.provider.serverOperation", "method", "getToken", "loginid", loginId,
                "password", password, "encrypttype", "0");
        AccountManager.getInstance().setUserInfo(
                Answer.invoke("contact.provider.serverOperation", "method", "getUserInfo").result.toString());
        AccountManager.getInstance().setLoggedIn(true);
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (IOException e) {
            // after() cannot declare checked exceptions, so a failed stop is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
