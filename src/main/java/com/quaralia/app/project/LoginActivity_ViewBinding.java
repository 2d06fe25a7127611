/*
 * ButterKnife binding for LoginActivity. The constructor looks up each of the nine views by id in
 * the given source view and assigns it to the matching package-private field.
 * findRequiredViewAsType fails, naming the field in its message, if an id is missing or the view
 * has another type. Bindings must be created after the layout is inflated, because every view is
 * looked up at once. unbind drops the target and nulls every field, so later access to those
 * fields in the activity sees null.
 */
package com.quaralia.app.project;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // The view with id ll_head is cast to RelativeLayout, and adjustHeadLayout relies on
        // RelativeLayout params for it.
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'rlHead'", RelativeLayout.class);
        target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_appname, "field 'tvAppName'", TextView.class);
        target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.tvNameHint = Utils.findRequiredViewAsType(source, R.id.tv_namehint, "field 'tvNameHint'", TextView.class);
        target.tvPwdHint = Utils.findRequiredViewAsType(source, R.id.tv_pwdhint, "field 'tvPwdHint'", TextView.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        target.ivShowPwd = Utils.findRequiredViewAsType(source, R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    }


    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws, because the first call has already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlHead = null;
        target.tvAppName = null;
        target.etLoginid = null;
        target.etPwd = null;
        target.tvNameHint = null;
        target.tvPwdHint = null;
        target.ivClear = null;
        target.ivShowPwd = null;
        target.btnLogin = null;
    }

}
