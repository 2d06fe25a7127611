/*
 * Checks the contact card opened through ContactDetailActivity.go: once by sequenceid alone, and
 * once with an unknown userguid. open takes the intent that go starts from the application context
 * and builds the activity from it, so the tests also cover the extras that go writes.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    @Test
    public void cardBySequenceidShowsTheContact() throws Exception {
        ContactDetailActivity card = open(null, "1003");
        TextView name = (TextView) card.findViewById(R.id.tv_name);
        // The name is filled once the contact loads, so this waits for it before reading the other
        // fields.
        Answer.until(() -> name.getText().length() > 0);
        assertEquals("王芳", name.getText().toString());
        // Department and title are joined by a full-width space.
        assertEquals("市场部　销售经理", ((TextView) card.findViewById(R.id.tv_ou)).getText().toString());
        assertEquals("手机：13800000003", ((TextView) card.findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void unknownContactShowsTheServersText() throws Exception {
        open("u-nobody", null);
        // For an unknown guid the server's own error text is shown as a toast.
        Answer.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("人员不存在", ShadowToast.getTextOfLatestToast());
    }

    private static ContactDetailActivity open(String userguid, String sequenceid) {
        ContactDetailActivity.go(RuntimeEnvironment.getApplication(), userguid, sequenceid);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }
}
