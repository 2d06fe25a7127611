package com.quaralia.ui.component.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Stand-in for the camera QR-code scanner (the camera is a device): the user types the code's text
 * and OK returns it under {@link #SCAN_RESULT}, as a scan would. The stand-in keeps no scan
 * history, so the "showHistory" extra goes unused.
 */
public class ScanCaptureActivity extends FrmBaseActivity {
    /**
     * Request code that go() passes; the fragment matches it in onActivityResult to find the
     * scanned text.
     */
    public static final int REQUEST_CODE = 4113;
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_scan_capture);
        setTitle(getString(R.string.frm_scan_title));
        final EditText input = (EditText) findViewById(R.id.frm_scan_input);
        // Leaving by Back sets no result, so the caller gets RESULT_CANCELED and no data.
        findViewById(R.id.frm_scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned as typed, so an empty field gives RESULT_OK with an empty
                // string rather than a cancel.
                setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, input.getText().toString()));
                finish();
            }
        });
    }

    /**
     * Opens the scanner; the fragment gets the text in onActivityResult under REQUEST_CODE.
     */
    public static void go(Fragment fragment, String showHistory) {
        Intent intent = new Intent(fragment.getActivity(), ScanCaptureActivity.class);
        intent.putExtra("showHistory", showHistory);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
