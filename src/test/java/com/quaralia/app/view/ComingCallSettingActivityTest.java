/*
 * Runs the incoming-call caller display from its switch to the floating window. The switch turns
 * on only after the organisation is synced, the phone permissions are granted and overlays are
 * allowed. The test then broadcasts phone state changes and hands each recorded service start to a
 * PhoneService it builds itself. click and callState idle the main looper so that handlers and
 * receivers have run before the next assertion. tearDown destroys the service and hides the
 * window, so neither carries into another test.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.service.PhoneService;
import com.quaralia.app.widget.PhoneFloatWindow;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.storage.CacheStorage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComingCallSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInRule standIn = StandInRule.signedIn();
    /**
     * Set only once the test builds the service; it stays null if the test fails before that
     * point.
     */
    private ServiceController<PhoneService> service;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        PhoneFloatWindow.hide(app);
    }

    /** A click; its handlers (dialog buttons, the click debouncer) run on the main looper. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void callState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // Always the same number, which the synced directory links to the contact checked below.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withTheSwitchOnARingingCallFromASyncedNumberShowsTheCaller() throws Exception {
        final ComingCallSettingActivity activity = Robolectric.setupActivity(ComingCallSettingActivity.class);
        // Before any sync the switch refuses with a toast and stays off.
        click(activity.findViewById(R.id.tb_btn));
        assertEquals(activity.getString(R.string.coming_call_no_syn), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.tbOpenFile.isChecked());

        click(activity.findViewById(R.id.rl_syn_org));
        // Confirming the sync dialog starts the sync; a non-empty sync time marks it as done.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Answer.until(() -> activity.tvSynTime.getText().length() > 0);
        // A ringing call while the switch is off starts no service.
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        click(activity.findViewById(R.id.tb_btn));
        assertTrue(activity.tbOpenFile.isChecked());
        // The switch state is stored as "1" under the coming-call key.
        assertEquals("1", CacheStorage.get(AppContextHolder.getComingCallKey()));

        callState(TelephonyManager.EXTRA_STATE_RINGING);
        // Robolectric records the service start instead of running it, so the test creates the
        // service from that intent and delivers the start command itself.
        service = Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        Answer.until(() -> PhoneFloatWindow.isShowing());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The newest window view is the float window, which shows the caller's name and department
        // on two lines.
        assertEquals("李娜\n研发部", ((TextView) windows.get(windows.size() - 1)).getText().toString());

        callState(TelephonyManager.EXTRA_STATE_IDLE);
        // The idle state gives a second start to the same service with start id 2, and that start
        // must hide the window.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Answer.until(() -> !PhoneFloatWindow.isShowing());
    }
}
