/*
 * Robolectric tests of DialogHelper.showDialog that use the AlertDialog it returns. Each test
 * clicks a button and idles the main looper so posted work runs. It then checks button texts,
 * visibility, and the labels that record() listeners added to the clicks list.
 */
package com.quaralia.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private Activity activity;
    /**
     * Each entry is a listener's name followed by the which value it got. JUnit makes a new test
     * instance per test method, so the list starts empty in every test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * For example, record("pos") clicked as the positive button adds "pos-1", since
     * BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name + which);
            }
        };
    }

    private AlertDialog twoButtons() {
        return DialogHelper.showDialog(activity, "t", "m", true, "ok", "no", record("pos"), record("neg"));
    }

    @Test
    public void eachButtonCallsItsOwnListener() {
        AlertDialog dialog = twoButtons();
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, work the click posted to the main looper, such as the listener call and
        // the dismiss checked below, may still be pending.
        shadowOf(getMainLooper()).idle();
        assertEquals("pos" + DialogInterface.BUTTON_POSITIVE, clicks.get(0));
        assertFalse(dialog.isShowing());

        // A fresh dialog is needed because the first one was dismissed by its click. clicks.get(1)
        // counts on the positive click having been recorded first.
        twoButtons().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("neg" + DialogInterface.BUTTON_NEGATIVE, clicks.get(1));
        assertEquals(2, clicks.size());
    }

    @Test
    public void emptyTextLeavesTheButtonOut() {
        // An empty negative text, even with a null message and null listeners, must leave that
        // button hidden rather than shown blank.
        AlertDialog dialog = DialogHelper.showDialog(activity, "t", null, false, "ok", "", null, null);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // The overload without button texts gives its one listener to the positive button, with a
        // default label and no negative button.
        AlertDialog single = DialogHelper.showDialog(activity, "t", "m", false, record("ok"));
        assertEquals(View.GONE, single.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("确定", single.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(clicks.contains("ok" + DialogInterface.BUTTON_POSITIVE));
    }
}
