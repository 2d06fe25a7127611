/*
 * Tests the change-password screen. save fills the old, new and confirm fields, then clicks the
 * first right button of the navigation bar. Bad input must be rejected with toasts before any
 * request, which the test checks by finding no form recorded for PATH. A good change must send
 * both passwords SM-encrypted and show a MessageDialog. Its button must then end the session and
 * open LoginActivity.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.app.R;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.sm.SmCrypto;
import com.quaralia.ui.widget.dialog.MessageDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    private static final String PATH = "/rest/editPersonalPwd";

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();
    private ChangePwdActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(ChangePwdActivity.class);
    }

    private void save(String oldPwd, String newPwd, String confirmPwd) {
        activity.etOldPwd.setText(oldPwd);
        activity.etNewPwd.setText(newPwd);
        activity.etConfirmNewPwd.setText(confirmPwd);
        activity.getNbViewHolder().nbRightTvs[0].performClick();
    }

    @Test
    public void badInputStopsBeforeAnyRequest() throws Exception {
        // Checked in this order: an empty confirmation, then a confirmation that differs from the
        // new password, then a new password equal to the old one.
        save("Zhang@2024", "Zhang@2025", "");
        assertEquals(activity.getString(R.string.pwd_confirm_new), ShadowToast.getTextOfLatestToast());
        save("Zhang@2024", "Zhang@2025", "Zhang@202");
        assertEquals(activity.getString(R.string.pwd_notsame_error), ShadowToast.getTextOfLatestToast());
        save("Zhang@2024", "Zhang@2024", "Zhang@2024");
        assertEquals(activity.getString(R.string.pwd_same_error), ShadowToast.getTextOfLatestToast());
        // Twenty idles with 10 ms real sleeps give any stray request time to arrive before the
        // test asserts that none did.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(standIn.server.lastForm(PATH));
    }

    @Test
    public void goodChangeReachesTheServerEncryptedAndLogsOut() throws Exception {
        // The spaces around the new password are trimmed, so the server receives exactly
        // Zhang@2025.
        save("Zhang@2024", " Zhang@2025 ", "Zhang@2025");
        Answer.until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Map<String, String> form = standIn.server.lastForm(PATH);
        // The form value differs from the plain text yet decrypts to it, so the password travels
        // encrypted.
        assertNotEquals("Zhang@2024", form.get("oldpwd"));
        assertEquals("Zhang@2024", SmCrypto.decrypt(form.get("oldpwd")));
        assertEquals("Zhang@2025", SmCrypto.decrypt(form.get("newpwd")));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the message ends the session and opens the login screen.
        dialog.findViewById(R.id.frm_msg_button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.quaralia.app.project.LoginActivity", next.getComponent().getClassName());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
