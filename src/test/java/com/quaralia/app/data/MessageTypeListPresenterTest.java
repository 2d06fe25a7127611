/*
 * Checks, with a signed-in server rule, that the message type list and the settings for one type
 * set isenable both in the app's own copy and on the server. The list and the settings are checked
 * one after the other, and the server is asked directly after each change.
 */
package com.quaralia.app.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.message.db.MessageDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageTypeListPresenterTest {

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    /**
     * Closes the message database after every test.
     */
    @After
    public void tearDown() throws Exception {
        MessageDatabase.close();
    }

    @Test
    public void typesAndTypeSettingsKeepTheEnableFlagAsTheOppositeOfNoDisturb() {
        Context context = RuntimeEnvironment.getApplication();
        MessageTypeListPresenter types = new MessageTypeListPresenter(context);
        Answer loaded = new Answer();
        types.loadTypes(loaded);
        // Each Answer is awaited before its results are read, because loadTypes and the setters
        // finish asynchronously.
        loaded.await();
        int mail = 0;
        // Finds the index of the mail type; if mail were absent, get would run past the end and
        // throw IndexOutOfBoundsException.
        while (!"mail".equals(types.getTypes().get(mail).get("typeid"))) {
            mail++;
        }
        Answer noDisturb = new Answer();
        // The assertions that follow expect a call with false to leave isenable at 0, both in the
        // list and on the server.
        types.setTypeNoDisturb(false, mail, noDisturb);
        noDisturb.await();
        // The fallback -1 makes a missing or non-numeric value fail this check instead of passing
        // as 0.
        assertEquals(0, NumberUtil.parseInt(types.getTypes().get(mail).get("isenable"), -1));
        assertEquals(0, serverEnable());

        // Settings for the same type, chosen by the typeid extra in the same way an Intent would
        // carry it.
        MessageTypeSettings settings = new MessageTypeSettings(context, new Intent().putExtra("typeid", "mail"));
        Answer notify = new Answer();
        // setEnabled(true) must bring isenable back to 1, both in the settings object and on the
        // server.
        settings.setEnabled(true, notify);
        notify.await();
        assertEquals(1, settings.getEnable());
        assertEquals(1, serverEnable());
    }

    /**
     * Reads the server's current flag for mail through the serverOperation provider, so the check
     * does not depend on the presenters' own copies.
     */
    private static int serverEnable() {
        return Answer.invoke("message.provider.serverOperation", "method", "getEnableAndTop", "typeid", "mail")
                .result.get("isenable").getAsInt();
    }
}
