package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private StandInServer server;
    private AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.start();
        activity = Robolectric.setupActivity(AboutActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void updateCheckReportsTheNewerVersionAndItsDialogOpensTheDownload() throws Exception {
        SignedIn.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.tvBadge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.tvNoupdate.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.rl_update).performClick();
        SignedIn.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_update_found, "1.1.0"),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "EMP7/download/quaralia-1.1.0.apk", download.getDataString());
    }

    @Test
    public void tenQuickTapsOnTheIconOpenTheConfiguration() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        View icon = activity.findViewById(R.id.iv_icon);
        for (int i = 0; i < 9; i++) {
            icon.performClick();
            shadowOf(activity.getMainLooper()).idle();
        }
        assertNull(app.getNextStartedActivity());
        icon.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(ConfigActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
