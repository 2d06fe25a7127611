/*
 * Unlocks with a fingerprint, then hands over to the activity passed to go. onCreate puts the lock
 * layout into the base page, checks that the device can read fingerprints, and starts one
 * authentication. Its callback either opens the "next" class and finishes, or updates the hint.
 * The CancellationSignal ties the pending scan to this activity so onDestroy can stop it.
 */
package com.quaralia.ui.component.lockfinger.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Fingerprint unlock; a recognised finger opens the target activity.
 */
public class FingerLoginActivity extends FrmBaseActivity {
    private CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_lock_page);
        setTitle(getString(R.string.frm_finger_title));
        final TextView hint = (TextView) findViewById(R.id.frm_lock_hint);
        // FingerprintManager exists from API 23; below that the manager is null and the page only
        // shows the unavailable text.
        FingerprintManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) getSystemService(FINGERPRINT_SERVICE) : null;
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            hint.setText(R.string.frm_finger_unavailable);
            return;
        }
        hint.setText(R.string.frm_finger_hint);
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // "next" is the Class put in by go; finishing keeps back from returning to the
                // lock.
                startActivity(new Intent(FingerLoginActivity.this, (Class<?>) getIntent().getSerializableExtra("next")));
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // An unrecognised finger leaves the scan running; only the hint changes.
                hint.setText(R.string.frm_finger_failed);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error ends this authentication and none is restarted, so the message stays
                // until the page is opened again.
                hint.setText(errString);
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the device could not scan, since no authentication was started then.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Opens the fingerprint lock; after an unlock it opens next.
     */
    public static void go(Activity activity, Class<?> next) {
        // Class is Serializable, so it can travel as an intent extra.
        activity.startActivity(new Intent(activity, FingerLoginActivity.class).putExtra("next", next));
    }
}
