/*
 * Lets a caller handle broadcasts by passing a listener object instead of subclassing
 * BroadcastReceiver; the listener is fixed when the receiver is built.
 */
package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that hands each broadcast to its listener.
 */
public class FrmBroadcastReceiver extends BroadcastReceiver {

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }

    private final OnReceiveListener listener;

    public FrmBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed and turns every broadcast into a no-op.
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }
}
