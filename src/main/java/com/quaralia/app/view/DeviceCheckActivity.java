/*
 * Shows a single text page for the device check, filling the device_check_text string with the
 * login id taken from the intent.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Device check after the platform asked for one at login; opens with the login id and password.
 */
public class DeviceCheckActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_text_page);
        setTitle(getString(R.string.device_check_title));
        ((TextView) findViewById(R.id.tv_text)).setText(getString(R.string.device_check_text,
                getIntent().getStringExtra("loginid")));
    }

    /**
     * The extra names used here must match those read back in onCreate.
     */
    public static void go(Context context, String loginid, String pwd) {
        Intent intent = new Intent(context, DeviceCheckActivity.class);
        intent.putExtra("loginid", loginid);
        intent.putExtra("pwd", pwd);
        context.startActivity(intent);
    }
}
