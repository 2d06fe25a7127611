/*
 * Binds ChangePwdActivity's three password fields to their views by id and clears them in unbind;
 * no click handlers are attached here. unbind may run once: it clears the target reference first,
 * so a second call throws IllegalStateException.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChangePwdActivity_ViewBinding implements Unbinder {
    private ChangePwdActivity target;

    @UiThread
    public ChangePwdActivity_ViewBinding(ChangePwdActivity target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name if the view is missing or is not an
        // EditText.
        target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.et_oldpwd, "field 'etOldPwd'", EditText.class);
        target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.et_newpwd, "field 'etNewPwd'", EditText.class);
        target.etConfirmNewPwd = Utils.findRequiredViewAsType(source, R.id.et_confirmnewpwd, "field 'etConfirmNewPwd'", EditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChangePwdActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etOldPwd = null;
        target.etNewPwd = null;
        target.etConfirmNewPwd = null;
    }
}
