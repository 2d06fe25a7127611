/*
 * Shows the file recorded by SendToManager, or the "none" text, on a plain text page, then clears
 * the pending share so that it is shown only once.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Finishes a pending share: shows the shared file and forgets it.
 */
public class SendToActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_text_page);
        setTitle(getString(R.string.sendto_title));
        SendToManager manager = SendToManager.getInstance();
        ((TextView) findViewById(R.id.tv_text)).setText(manager.hasPendingSendTo()
                ? manager.getPendingSendTo() : getString(R.string.sendto_none));
        // Because the share is cleared right after display, opening this page again, or recreating
        // it, shows the none text.
        manager.clearPendingSendTo();
    }

    /**
     * No extras are needed, since the page reads everything from the manager.
     */
    public static void go(Activity activity) {
        activity.startActivity(new Intent(activity, SendToActivity.class));
    }
}
