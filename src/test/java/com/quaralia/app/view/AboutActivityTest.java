package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();
    private AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(AboutActivity.class);
    }

    @Test
    public void updateCheckReportsTheNewerVersionAndItsDialogOpensTheDownload() throws Exception {
        // The update check runs on creation; once the badge shows, the no-update text must be gone
        // and no dialog opened yet.
        Answer.until(() -> activity.tvBadge.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.tvNoupdate.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.rl_update).performClick();
        Answer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_update_found, "1.1.0"),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's handler has run before the started activity is
        // read.
        shadowOf(activity.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(standIn.server.baseUrl() + "EMP7/download/quaralia-1.1.0.apk", download.getDataString());
    }

    @Test
    public void tenQuickTapsOnTheIconOpenTheConfiguration() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        View icon = activity.findViewById(R.id.iv_icon);
        // Nine taps, each followed by a looper idle, must open nothing and the tenth must open the
        // configuration, so the threshold is exactly ten.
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
