package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.Answer;
import com.quaralia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        server.pointApp();
        Answer.invoke("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangwei", "password", "Zhang@2024",
                "encrypttype", "0");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void cardBySequenceidShowsTheContact() throws Exception {
        ContactDetailActivity card = open(null, "1003");
        TextView name = (TextView) card.findViewById(R.id.tv_name);
        await(name);
        assertEquals("王芳", name.getText().toString());
        assertEquals("市场部　销售经理", ((TextView) card.findViewById(R.id.tv_ou)).getText().toString());
        assertEquals("手机：13800000003", ((TextView) card.findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void unknownContactShowsTheServersText() throws Exception {
        open("u-nobody", null);
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("人员不存在", ShadowToast.getTextOfLatestToast());
    }

    private static ContactDetailActivity open(String userguid, String sequenceid) {
        ContactDetailActivity.go(RuntimeEnvironment.getApplication(), userguid, sequenceid);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }

    private static void await(TextView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getText().length() == 0) {
            assertTrue("not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
