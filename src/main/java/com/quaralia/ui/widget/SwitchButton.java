/*
 * A Switch whose own listener type receives the SwitchButton instead of a CompoundButton, by
 * wrapping that listener in the platform one.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch; its listener hears every change, by touch or by setChecked.
 */
public class SwitchButton extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call goes through the single platform listener slot, so it replaces whatever listener
     * was set before.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // SwitchButton.this is the same object as buttonView but already has the narrower
                // type, so callers need no cast.
                listener.onCheckedChanged(SwitchButton.this, isChecked);
            }
        });
    }
}
