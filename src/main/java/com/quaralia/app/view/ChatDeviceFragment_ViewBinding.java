/*
 * Attaches a debouncing click listener to the computer row that calls clickComputer, and keeps the
 * row so unbind can remove that listener. unbind may run once; clearing target first makes a
 * second call throw IllegalStateException.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChatDeviceFragment_ViewBinding implements Unbinder {
    private ChatDeviceFragment target;

    private View viewComputer;

    @UiThread
    public ChatDeviceFragment_ViewBinding(final ChatDeviceFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_computer, "method 'clickComputer'");
        viewComputer = view;
        // Repeat taps are ignored until the listener's posted re-enable step has run.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickComputer();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ChatDeviceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        viewComputer.setOnClickListener(null);
        viewComputer = null;
    }
}
