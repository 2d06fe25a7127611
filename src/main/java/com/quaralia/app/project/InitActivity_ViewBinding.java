/*
 * ButterKnife binding for InitActivity. The constructor finds the logo view and the root layout by
 * id and assigns them to the activity's package-private fields. findRequiredViewAsType fails if a
 * view is missing or has the wrong type. unbind clears both fields.
 */
package com.quaralia.app.project;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.project.utils.LogoFrameView;

public class InitActivity_ViewBinding implements Unbinder
{
    private InitActivity target;

    @UiThread
    public InitActivity_ViewBinding(InitActivity target, View source)
    {
        this.target = target;
        target.ivTop = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'ivTop'", LogoFrameView.class);
        target.lyRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'lyRoot'", LinearLayout.class);
    }


    @Override
    @CallSuper
    public void unbind()
    {
        InitActivity target = this.target;
        // Unbinding twice throws, because the first call drops the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivTop =  null;
        target.lyRoot = null;
    }

}
