package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The feedback page of platforms before 7.2 (later ones have a web page for it).
 */
public class FeedbackActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.feedback_title));
    }

    /**
     * Takes no extras; the page sets only its title.
     */
    public static void go(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
